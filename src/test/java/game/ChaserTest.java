/*
 * Checks the rules of Chaser on screen 0, built from Stage.SCREENS: sprites 0 to 2 are chasers, 3
 * is an enemy and 4 is a pickup. Each test holds the game so the loop stays between frames, then
 * calls update, onHit and takeHit by hand. The attacker helper builds a bare Sprite whose
 * timers[6] is the attack that onHit adds to the damage.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules of Chaser's comments, run on screen 0 with the loop held between frames. */
public class ChaserTest {

    /**
     * Set again by every screenZero, because a new game replaces the sprites.
     */
    private Chaser chaser;
    private Enemy enemy;
    private Pickup pickup;

    @Before
    public void started() throws Exception {
        start();
    }

    /** A new game on screen 0; called holding the game, so that the loop waits. */
    private void screenZero() {
        CGame.resetGame();
        CGame.switchScreen(0);
        chaser = (Chaser) CGame.getSprite(0);
        enemy = (Enemy) CGame.getSprite(3);
        pickup = (Pickup) CGame.getSprite(4);
    }

    /**
     * hitCount is its hit in the combo, which decides between the hurt states.
     */
    private static Sprite attacker(int attack, int hitCount) {
        Sprite s = new Sprite();
        s.timers[6] = (short) attack;
        s.hitCount = hitCount;
        return s;
    }

    private static void place(Sprite s, int x, int y) {
        s.data[8] = (short) x;
        s.data[9] = (short) y;
    }

    @Test
    public void hitsCostTheAttackersAttackPlusTheDamageAndPickTheHurtState() {
        synchronized (game) {
            screenZero();
            chaser.timers[13] = 0;
            // Chaser 0 has 300 hit points, and 50 attack plus 100 damage leaves 150. With
            // timers[13] at 0, hit 1 of a combo gives state 4 and hit 2 gives state 5.
            assertTrue(chaser.onHit(attacker(50, 1), 100));
            assertEquals(300 - 150, chaser.timers[2]);
            assertEquals(4, chaser.data[3]);
            chaser.setState((short) 2);
            chaser.onHit(attacker(0, 2), 10);
            assertEquals(5, chaser.data[3]);
            // With timers[13] at 100 the hit gives state 8. Points go 150, 140, 130, then 250 more
            // sends them below 0, into state 6.
            chaser.timers[13] = 100;
            chaser.onHit(attacker(0, 1), 10);
            assertEquals(8, chaser.data[3]);
            chaser.onHit(attacker(50, 1), 200);
            assertEquals(6, chaser.data[3]);
        }
    }

    @Test
    public void aWaitingChaserWakesWhenHitAndOtherwiseAfterItsWait() {
        synchronized (game) {
            screenZero();
            Chaser waiting = (Chaser) CGame.getSprite(1);
            // Chaser 0 has no wait and chases at once, while chaser 1 waits 45 frames. A hit ends
            // the wait early, into state 1.
            assertEquals(0, waiting.data[3]);
            assertEquals(2, chaser.data[3]);
            waiting.onHit(attacker(0, 1), 10);
            assertEquals(1, waiting.data[3]);
            Chaser late = (Chaser) CGame.getSprite(2);
            // Chaser 2 waits 90. Each update counts timers[14] down by one, so updates 1 to 89
            // leave it standing and update 90 reaches 0 and starts the chase.
            for (int i = 1; i < 90; i++) {
                late.update();
                assertEquals(0, late.data[3]);
            }
            late.update();
            assertEquals(2, late.data[3]);
        }
    }

    @Test
    public void aChaserWithMinusOneHitPointsIsNeverHit() {
        synchronized (game) {
            screenZero();
            // At -1 hit points the chaser cannot be attacked, and a hit changes neither its points
            // nor its state.
            chaser.timers[2] = -1;
            assertFalse(chaser.canBeAttacked());
            chaser.onHit(attacker(50, 1), 100);
            assertEquals(-1, chaser.timers[2]);
            assertEquals(2, chaser.data[3]);
        }
    }

    @Test
    public void aHurtChaserTakesThreeHitsInARowAtMost() {
        synchronized (game) {
            screenZero();
            chaser.timers[13] = 0;
            // Each takeHit costs 1 point. After three in a row it is left in state 4 and can no
            // longer be attacked.
            for (int i = 0; i < 3; i++) {
                assertTrue(chaser.canBeAttacked());
                chaser.takeHit(attacker(0, 1), 1);
            }
            assertEquals(4, chaser.data[3]);
            assertFalse(chaser.canBeAttacked());
        }
    }

    @Test
    public void theReturnEndsAtHomeOrAfterFourFailedSteps() {
        synchronized (game) {
            screenZero();
            chaser.setFlag(2048);
            chaser.markCount = 1;
            chaser.homeFacing = 0;
            // Placed 10 px from home and marked, it must be home within three updates, facing
            // homeFacing, with the mark and markCount cleared.
            place(chaser, chaser.x + 10, chaser.y);
            chaser.setState((short) 100);
            for (int i = 0; i < 3 && chaser.data[3] == 100; i++) {
                chaser.update();
            }
            assertEquals(0, chaser.data[3]);
            assertEquals(chaser.x, chaser.data[8]);
            assertEquals(0, chaser.data[15]);
            assertFalse(chaser.hasFlag(2048));
            assertEquals(0, chaser.markCount);

            // A home at -500 is beyond the bounds, so every step fails. The fourth failed update
            // gives up, back in state 0 with stuckCount 4.
            chaser.x = -500;
            chaser.stuckCount = 0;
            place(chaser, -58, chaser.y);
            chaser.setState((short) 100);
            for (int i = 0; i < 3; i++) {
                chaser.update();
                assertEquals(100, chaser.data[3]);
            }
            chaser.update();
            assertEquals(0, chaser.data[3]);
            assertEquals(4, chaser.stuckCount);
        }
    }

    @Test
    public void aBeatenChaserWalksOffAndIsHidden40PxPastTheEdge() {
        synchronized (game) {
            screenZero();
            // State 7 walks it left from x 10. It stays in play until it is more than 40 px past
            // the left edge, then it is hidden and cannot be hit.
            place(chaser, 10, 170);
            chaser.setState((short) 7);
            while (chaser.data[8] >= CGame.bounds[0] - 40) {
                assertFalse(chaser.hasFlag(8192));
                chaser.update();
            }
            assertTrue(chaser.hasFlag(8192));
            assertFalse(chaser.hasFlag(16) || chaser.hasFlag(8));
            assertFalse(chaser.canBeAttacked());
        }
    }

    @Test
    public void aChasingChaserTurnsPastAnEdgeOntoThePlayersRow() {
        synchronized (game) {
            screenZero();
            place(CGame.player, 200, 150);
            // Placed 21 px past the left edge and facing left, one update turns it right and onto
            // the player's row at y 150. Past the right edge it turns left.
            place(chaser, CGame.bounds[0] - 21, 200);
            chaser.facing = 0;
            chaser.updateLayout();
            chaser.update();
            assertEquals(1, chaser.data[15]);
            assertEquals(150, chaser.data[9]);
            place(chaser, CGame.bounds[2] + 21, 200);
            chaser.update();
            assertEquals(0, chaser.data[15]);
        }
    }

    /** Runs the chaser into state 3 until its attack frames check what it touches. */
    private void attackAt(int x, int y) {
        // Starts 5 px right of the target. timers[1] is forced to 1, and at most 12 updates run
        // while the attack lasts.
        place(chaser, x + 5, y);
        chaser.setState((short) 3);
        chaser.timers[1] = 1;
        for (int i = 0; i < 12 && chaser.data[3] == 3; i++) {
            chaser.update();
        }
    }

    @Test
    public void anAttackHoldsThePlayerKnocksAnEnemyAndDamagesAPickup() {
        synchronized (game) {
            screenZero();
            place(CGame.player, 100, 150);
            place(enemy, 300, 80);
            place(pickup, 300, 220);
            attackAt(100, 150);
            // The held player is in state 25 and loses the chaser's 50 attack from stats[2].
            // Moving him to row 40 keeps the next attacks off him.
            assertEquals(25, CGame.player.data[3]);
            assertEquals(500 - 50, CGame.player.stats[2]);
            place(CGame.player, 100, 40);

            attackAt(300, 80);
            // The enemy is knocked into state 15 and loses 250 of its 400 points. The pickup stays
            // in state 0 but is taken out of play.
            assertEquals(15, enemy.data[3]);
            assertEquals(400 - 250, enemy.timers[2]);

            attackAt(300, 220);
            assertEquals(0, pickup.data[3]);
            assertTrue(pickup.hasFlag(8192));
        }
    }
}
