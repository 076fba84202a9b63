/*
 * Drives an enemy sprite through a state machine whose current state sits in data[3]. setState
 * saves the previous state, zeroes stateDuration, refreshes layout, flip and frame, and rerolls
 * timers[1], which every moveStep call here uses as its step size. update advances the animation
 * on frame ticks, runs the handler for the current state, and then applies vertical velocity
 * unless the latest attackNearby sweep struck something. onHit takes health out of timers[2] and
 * picks a reaction state, and canBeAttacked gates which hits land. reset has to run before update
 * or onHit, because it allocates the timers array that setState writes.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Sprite {
   /**
    * One row per state 0 to 8, each holding the frame that updateFrame passes to setFrame; states
    * 1 and 6 share frame 1.
    */
   private static short[][] aFrameTable = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}};
   /**
    * Set by attackNearby when its latest sweep struck anything, and kept until the next sweep;
    * while true, update skips the vertical velocity step.
    */
   private boolean bHeld = false;

   /**
    * Shared by states 4 and 5: the chaser keeps stepping in its facing direction data[15] and
    * returns to chase state 2 once the state reports done.
    */
   private void updateHurt() {
      if (this.isDone()) {
         this.setState((short)2);
      }

      this.moveStep(this.data[15], this.timers[1], this.timers[1]);
   }

   /**
    * Tests the player and then every listed sprite against this chaser's bounds, needing the
    * target not flagged 8192, attackable, in range and with an overlapping hit box. The player is
    * turned toward the chaser, put in state 25 and hit for 0. An Enemy is put in state 15 and hit
    * for 200, and a Pickup is only hit for 200. Returns whether anything was struck.
    */
   private boolean attackNearby() {
      // Cleared first so a sweep that hits nothing releases the hold from the previous sweep.
      this.bHeld = false;
      short[] bounds = this.getBounds();
      if (CGame.player != null && !CGame.player.hasFlag(8192) && CGame.player.canBeAttacked() && this.isInRange(CGame.player) && GfxUtil.rectsIntersect(bounds, CGame.player.getHitBox())) {
         CGame.player.facing = this.facingToward(CGame.player.data[8], this.data[8]);
         CGame.player.setState((short)25);
         CGame.player.onHit(this, 0);
         this.bHeld = true;
      }

      for(int i = 0; i < CGame.spriteCount; ++i) {
         // getSprite can yield null for an id, so the null check below comes before any flag test.
         Sprite sprite = CGame.getSprite(CGame.spriteIds[i]);
         if (sprite != null && !sprite.hasFlag(8192) && sprite.canBeAttacked() && this.isInRange(sprite) && GfxUtil.rectsIntersect(bounds, sprite.getHitBox())) {
            if (sprite instanceof Enemy) {
               sprite.facing = this.facingToward(sprite.data[8], this.data[8]);
               sprite.setState((short)15);
               sprite.onHit(this, 200);
               this.bHeld = true;
            }

            if (sprite instanceof Pickup) {
               sprite.facing = this.facingToward(sprite.data[8], this.data[8]);
               sprite.onHit(this, 200);
               this.bHeld = true;
            }
         }
      }

      return this.bHeld;
   }

   @Override
   public final void reset() {
      // A fresh array zeroes every counter, and it must exist before setState below, which writes
      // timers[1].
      this.timers = new short[15];
      this.facing = this.data[15];
      this.animFrame = this.data[16];
      // timers[6] is the bonus this chaser adds when it is the attacker in another sprite's onHit;
      // timers[2] is health, and timers[3] keeps its starting value.
      this.timers[6] = this.data[22];
      this.timers[2] = this.data[21];
      this.timers[3] = this.timers[2];
      // timers[13] is the percent chance onHit uses to pick state 8.
      this.timers[13] = this.data[23];
      this.timers[14] = this.data[24];
      // A zero timers[14] starts the chaser straight in chase state 2 instead of idle state 0.
      if (this.timers[14] == 0) {
         this.setState((short)2);
      } else {
         this.setState((short)0);
      }

   }

   @Override
   public final void render(Graphics g, int offsetX, int offsetY) {
      ResourceFile panel = this.getPanel();
      if (panel != null) {
         // The last argument mirrors the frame when the starting frame data[16] is 0.
         panel.drawFrame(g, this.data[7], this.pos[0], offsetX, offsetY, this.data[16] == 0);
         if (!this.hasFlag(8192)) {
            this.drawOverlay(g, offsetX, offsetY - 50);
         }
      }

   }

   @Override
   public final void setState(short state) {
      // prevState must be read before data[3] is overwritten.
      this.prevState = this.data[3];
      this.data[3] = state;
      this.stateDuration = 0;
      this.updateLayout();
      this.updateFlip();
      this.updateFrame();
      // The new step size also drives the edge wrap in updateChase, which only runs while
      // timers[1] is positive.
      this.timers[1] = (short)this.randomStep();
   }

   @Override
   public final void setBounds(short[] bounds) {
      super.setBounds(bounds);
   }

   @Override
   public final boolean update() {
      // A frozen chaser neither counts time nor moves.
      if (!this.isFrozen()) {
         // Counts updates since the last setState; updateChase waits until this passes 3 before
         // moving.
         ++this.stateDuration;
         if (this.isFrameTick()) {
            this.advanceAnim();
         }

         switch(this.data[3]) {
         case 1:
            if (this.isDone()) {
               this.setState((short)2);
            }
            break;
         case 2:
            this.updateChase();
            break;
         case 3:
            // The attack sweep fires only on a frame tick once the animation is done, and feedback
            // shows when the current frame has more than one box.
            if (this.isFrameTick() && this.isAnimDone()) {
               if (CGame.spriteSets[this.data[6]].getBoxCount(this.data[7], this.pos[0]) > 1) {
                  CGame.showFeedback(2, 1200);
               }

               this.attackNearby();
            }

            if (this.isDone()) {
               this.setState((short)2);
            }

            this.moveStep(this.data[15], this.timers[1], this.timers[1]);
            break;
         case 4:
            this.updateHurt();
            break;
         case 5:
            this.updateHurt();
            break;
         case 6:
            if (this.isDone()) {
               this.setState((short)7);
            }
            break;
         case 7:
            // The leaving state forces facing 0 and keeps walking until it is 40 px past either
            // horizontal bound.
            this.animFrame = 0;
            this.facing = 0;
            this.updateLayout();
            this.updateFlip();
            this.moveStep(this.data[15], this.timers[1], this.timers[1]);
            // once off screen the chaser is hidden and disabled
            if (this.data[8] < CGame.bounds[0] - 40 || this.data[8] > CGame.bounds[2] + 40) {
               // Flag 8192 makes onHit return false, and clearing flags 16 and 8 makes
               // canBeAttacked false.
               this.setFlag(8192);
               this.clearFlag(16);
               this.clearFlag(8);
            }
            break;
         case 8:
            if (this.isDone()) {
               this.setState((short)2);
            }
            break;
         case 100:
            this.updateReturn();
            break;
         default:
            break;
         }

         // Vertical velocity is applied only on frame ticks and never while something is held.
         if (this.isFrameTick() && !this.bHeld) {
            this.pos[1] += this.getVelocity();
         }
      }

      // Always false, whatever state ran.
      return false;
   }

   @Override
   public final boolean onHit(Sprite attacker, int damage) {
      if (this.hasFlag(8192)) {
         return false;
      } else {
         // A negative health value skips the damage, but the hit still reports true. Example:
         // health 300, attacker timers[6] 50 and damage 200 leave 50, so a reaction state follows;
         // the same hit again gives -200 and state 6.
         if (this.timers[2] >= 0) {
            this.timers[2] -= attacker.timers[6] + damage;
            if (this.timers[2] <= 0) {
               this.setState((short)6);
            } else if (this.data[3] == 0) {
               this.setState((short)1);
            } else {
               this.facing = this.facingToward(this.data[8], attacker.data[8]);
               this.updateFlip();
               if (GfxUtil.chance(this.timers[13], 100)) {
                  this.setState((short)8);
               } else if (attacker.getHitCount() < 2) {
                  this.setState((short)4);
               } else {
                  this.setState((short)5);
               }
            }
         }

         return true;
      }
   }

   @Override
   public final byte[][] getCollisionMask() {
      return null;
   }

   @Override
   public final boolean canBeAttacked() {
      // Health exactly -1 shuts out hits. Before reset timers is null, so this check is skipped.
      if (this.timers != null && this.timers[2] == (short)-1) {
         return false;
      } else {
         // States 1, 6 and 7 can't be hit, and states 4 and 5 can only be hit while getHits()
         // exceeds getMaxHits() by less than 3.
         return this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.data[3] != 1 && this.data[3] != 6 && this.data[3] != 7 && (this.data[3] != 4 || this.getHits() - this.getMaxHits() < 3) && (this.data[3] != 5 || this.getHits() - this.getMaxHits() < 3);
      }
   }

   @Override
   public final void updateChase() {
      if (this.isFrameTick() && this.isAnimDone()) {
         this.attackNearby();
      }

      if (this.stateDuration > 3) {
         this.moveStep(this.data[15], this.timers[1], this.timers[1]);
      }

      // The player box is 10 px wide and reaches 20 px above the player's y, and the chaser box is
      // 30 by 20 centred on it. An overlap gives a 10% chance to attack, and there is a 1% chance
      // on every call regardless.
      if (GfxUtil.rectsIntersect(new short[]{(short)(CGame.player.data[8] - 5), (short)(CGame.player.data[9] - 20), (short)(CGame.player.data[8] + 5), CGame.player.data[9]}, new short[]{(short)(this.data[8] - 15), (short)(this.data[9] - 10), (short)(this.data[8] + 15), (short)(this.data[9] + 10)}) && GfxUtil.chance(10, 100) || GfxUtil.chance(1, 100)) {
         this.setState((short)3);
      }

      // wrap around at the screen edges on the player's row
      if (this.timers[1] > 0) {
         // 20 px past the left bound the chaser turns to facing 1, and 20 px past the right bound
         // it turns to facing 0; either way it jumps to the player's row data[9].
         if (this.data[8] < CGame.bounds[0] - 20) {
            this.animFrame = 1;
            this.facing = 1;
            this.updateLayout();
            this.updateFlip();
            this.data[9] = CGame.player.data[9];
         } else if (this.data[8] > CGame.bounds[2] + 20) {
            this.animFrame = 0;
            this.facing = 0;
            this.updateLayout();
            this.updateFlip();
            this.data[9] = CGame.player.data[9];
         }
      }

   }

   @Override
   public final void updateFrame() {
      if (this.data[3] == 100) {
         // State 100 uses frame 2 directly, since the table only covers states 0 to 8.
         super.setFrame((short)2);
      } else {
         super.setFrame(aFrameTable[this.data[3]][0]);
      }

   }

   @Override
   public final void updateReturn() {
      int dir;
      // Walks back toward the home point (x, y), settling x before y. It heads 1 while left of
      // home, 0 while right, 3 while above and 2 while below, and defaults to 1 once at home.
      if (this.data[8] < this.x) {
         dir = 1;
      } else if (this.data[8] > this.x) {
         dir = 0;
      } else if (this.data[9] < this.y) {
         dir = 3;
      } else if (this.data[9] > this.y) {
         dir = 2;
      } else {
         dir = 1;
      }

      // Facing and layout are rebuilt only on a change of direction.
      if (dir != this.data[15]) {
         this.setFacing((short)dir);
         this.animFrame = this.frameFor((short)dir);
         this.updateLayout();
      }

      // A false result from moveStep counts as a blocked step.
      if (!this.moveStep(this.data[15], 0, 0)) {
         ++this.stuckCount;
      }

      // snap to the home position when it was passed
      switch(this.data[15]) {
      case 0:
         // Direction 0 is chosen only while right of home, so a last x below home means the step
         // overshot and x snaps back; the other cases mirror this.
         if (this.lastX < this.x) {
            this.data[8] = this.x;
         }
         break;
      case 1:
         if (this.lastX > this.x) {
            this.data[8] = this.x;
         }
         break;
      case 2:
         if (this.lastY < this.y) {
            this.data[9] = this.y;
         }
         break;
      case 3:
         if (this.lastY > this.y) {
            this.data[9] = this.y;
         }
         break;
      default:
         break;
      }

      // Gives up after 4 blocked steps or ends on reaching home, restoring idle state 0 and the
      // home facing. Flag 2048, if set, is cleared and markCount drops by exactly one.
      if (this.stuckCount >= 4 || this.data[8] == this.x && this.data[9] == this.y) {
         this.setState((short)0);
         this.setFacing(this.homeFacing);
         this.animFrame = this.frameFor(this.homeFacing);
         this.updateLayout();
         if (this.hasFlag(2048)) {
            this.clearFlag(2048);
            --this.markCount;
         }
      }

   }
}
