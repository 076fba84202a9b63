/*
 * Runs the title menu as static state: the byte state picks which screen updateMenu, render and
 * onPointerPressed handle. State 0 is the item list, 1 and 3 hand off to CArchive, 4 is the sound
 * setting, 5 a help image, 6 paged text, and 8 a confirm screen. Choosing an item saves
 * lastItemIndex, and backToMenu and resetSelection restore it when a screen returns to state 0.
 * load must run before rendering state 0, because it builds the animator that release later drops.
 * The class also drives the scrolling story intro, draws the opening boxes and sliding cursors
 * described by menuRects, and keeps two item tables keyed by id string.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.sms.cm.CMSMS;

public final class MainMenu {
   /**
    * Built once by load; it plays animation 0, then 1, then holds 2, and the item list is drawn
    * only during 2.
    */
   private static Animator animator;
   static Image helpImage;
   /**
    * Set by drawBox once the box reaches full height; nothing in this class clears it.
    */
   public static boolean boxOpened;
   private static ResourceFile[] resFiles;
   private static int itemIndex;
   private static Image backImage;
   /**
    * Marks the sound screen's second step, where confirm applies the choice.
    */
   private static boolean bFocused;
   private static byte state;
   private static int lastItemIndex;
   private static Image menuTextImage;
   /**
    * True right after a selection move or load. render skips the highlight for one frame and
    * clears it, and updateMenu ignores list keys until then, so the list takes at most one move
    * per rendered frame.
    */
   private static boolean bIdle;
   private static int wonderStep;
   private static Image selectImage;
   private static byte storyStep;
   private static Image storyImage;
   private static byte fadeState;
   private static int storyScroll;
   private static int storyTextHeight;
   private static String[] menuItems;
   private static Image[] wonderImages;
   /**
    * Height of each label strip in menuTextImage and the list row spacing.
    */
   private static int itemHeight;
   /**
    * Cycles through 1, 2, 3 and 0 to pick a 25 px frame of selectImage.
    */
   private static byte selectFrame;
   /**
    * Index 0 means sound on, because updateMenu sets soundOn to itemIndex == 0.
    */
   private static final String[] soundOptions = new String[]{"声音开启", "声音关闭"};
   private static int pageCount;
   /**
    * Current half height of the opening box; it starts at 8 and grows in drawBox.
    */
   public static int boxHalfHeight;
   private static int boxFillColor;
   private static int boxOuterColor;
   private static int boxInnerColor;
   public static byte cursorOffset;
   /**
    * When cursorOffset equals cursorTarget, drawCursor restarts the slide at -2 for id 327680 or 2
    * for id 327681; otherwise it steps the offset toward 0.
    */
   public static byte cursorTarget;
   /**
    * One group per menu id; drawBox and drawCursor read elements 1 to 4 of each rect as x, y,
    * width and height.
    */
   private static int[][][] menuRects;
   private static short fadeAlpha;
   public static Hashtable itemCountTable;
   public static Hashtable recordTable;

   /**
    * Key 10 steps forward and key 5 steps back, wrapping around, and empty or null labels are
    * skipped. With 7 items, index 6 moving forward gives 0.
    */
   private static int moveSelection(String[] items, int index) {
      if (KeyState.isPressed(10)) {
         index = (index + 1) % items.length;

         while(items[index] == null || items[index].equals("")) {
            index = (index + 1) % items.length;
         }

         bIdle = true;
      } else if (KeyState.isPressed(5)) {
         index = (index - 1 + items.length) % items.length;

         while(items[index] == null || items[index].equals("")) {
            index = (index - 1) % items.length;
         }

         bIdle = true;
      }

      return index;
   }

   public static void load() {
      itemIndex = 0;
      bIdle = true;
      // The resource file and animator are built only on the first load or after release; the
      // images reload on every call.
      if (resFiles == null) {
         resFiles = new ResourceFile[1];
      }

      if (animator == null) {
         ResourceFile.load("/bin/res.bin", new int[]{0}, resFiles, CGame.resourceSlots);
         animator = new Animator(resFiles[0]);
      }

      animator.setAnim(0);
      animator.anchorX = 0;
      animator.anchorY = 0;
      // Anchors the animator at 200,120, the centre of the 400×240 area the other screens draw
      // into.
      animator.setAnchorX(200);
      animator.setAnchorY(120);
      menuTextImage = GfxUtil.loadImage("MMchar", menuTextImage);
      selectImage = GfxUtil.loadImage("Mselect", selectImage);
   }

   public static void onPointerPressed(CGame game, int x, int y) {
      int index;
      switch(state) {
      case 0:
         for(index = 0; index < menuItems.length; ++index) {
            // Each row's tap area is 33 px tall at 30 px spacing, so neighbouring rows overlap by
            // 3 px. A tap on the selected row sends key 5 to the game, and a tap on any other row
            // only selects it.
            if (GfxUtil.isInside(x, y, 143, index * 30 + 18, 253, index * 30 + 51)) {
               if (index == itemIndex) {
                  game.keyPressed(5);
               } else {
                  itemIndex = index;
               }
            }
         }
         break;
      case 1:
      case 3:
         CArchive.handlePointerTap(game, x, y);
         break;
      case 4:
         // The bottom-right corner turns sound off and the bottom-left corner turns it on; both
         // return to the list.
         if (GfxUtil.isInside(x, y, new short[]{350, 190, 400, 240})) {
            CGame.soundOn = false;
            MusicPlayer.stop();
            backToMenu();
         } else if (GfxUtil.isInside(x, y, new short[]{0, 190, 60, 240})) {
            CGame.soundOn = true;
            MusicPlayer.play(8, -1);
            backToMenu();
         }
         break;
      case 5:
      case 6:
         if (GfxUtil.isInside(x, y, new short[]{350, 190, 400, 240})) {
            game.keyPressed(77);
         }
         break;
      case 7:
      case 8:
         // On states 7 and 8, the bottom-left corner sends key 6 and the bottom-right sends key
         // 77.
         if (GfxUtil.isInside(x, y, new short[]{0, 184, 60, 240})) {
            game.keyPressed(6);
         } else if (GfxUtil.isInside(x, y, new short[]{340, 184, 400, 240})) {
            game.keyPressed(77);
         }
         break;
      default:
         break;
      }

   }

   public static void render(Graphics g) {
      switch(state) {
      case 0:
         CGame.paintBackground(g, 0);
         // ResourceFile.slots is pointed at the game's slot table before the animator draws.
         ResourceFile.slots = CGame.resourceSlots;
         animator.render(g);
         animator.update();
         // checkKey(4) ends each intro animation: 0 moves on to 1, 1 moves on to 2, and 2 holds.
         if (animator.current == 0 && animator.checkKey(4)) {
            animator.setAnim(1);
         } else if (animator.current == 1 && animator.checkKey(4)) {
            animator.setAnim(2);
         }

         if (animator.current == 2) {
            if (!bIdle) {
               // Cuts row itemIndex out of the label image and centres it at x 201, 30 px lower
               // per row.
               g.drawRegion(menuTextImage, 0, itemIndex * itemHeight, menuTextImage.getWidth(), itemHeight, 0, 201, itemIndex * 30 + 30, 3);
               if (++selectFrame % 4 == 0) {
                  selectFrame = 0;
               }

               // Two selector frames flank the label, one at 200 - width + 10 and one at width +
               // 200 - 35.
               g.drawRegion(selectImage, selectFrame * 25, 0, 25, 25, 0, 200 - menuTextImage.getWidth() + 10, itemIndex * 30 + 20, 20);
               g.drawRegion(selectImage, selectFrame * 25, 0, 25, 25, 0, menuTextImage.getWidth() + 200 - 35, itemIndex * 30 + 20, 20);
            }

            bIdle = false;
         }
         break;
      case 1:
      case 3:
         CGame.paintBackground(g, 0);
         CGame.paintHud(g);
         CArchive.paintArchive(g);
         break;
      case 4:
         CGame.paintBackground(g, 0);
         g.drawImage(CGame.imgMusic, 200, 120, 3);
         break;
      case 5:
      case 6:
         CGame.paintBackground(g, 0);
         if (state == 5) {
            g.drawImage(helpImage, 0, 0, 0);
         } else {
            if (itemIndex >= pageCount || itemIndex < 0) {
               // Brings the page index back into range, e.g. pageCount 3 and itemIndex -1 give
               // page 2.
               itemIndex = (itemIndex + pageCount) % pageCount;
            }

            int first = itemIndex * 7;

            for(int line = 0; line < 7 && first + line < CGame.pages.length; ++line) {
               GfxUtil.drawText(g, CGame.pages[first + line], 200, line * 23 + 50, 33, 16777215, -1);
            }

            // The arrows hide on the first and last page.
            if (itemIndex != 0) {
               GfxUtil.drawText(g, "<<", 186, 200, 40, 8421504, 16777215);
            }

            if (itemIndex != pageCount - 1) {
               GfxUtil.drawText(g, ">>", 214, 200, 36, 8421504, 16777215);
            }

            g.drawImage(backImage, 400, 240, 40);
         }
         break;
      case 8:
         CGame.paintBackground(g, 0);
         g.drawImage(null, 0, 0, 0);
         break;
      default:
         break;
      }

   }

   public static final void drawMenuButton(Graphics g, int type) {
      drawBox(g, getMenuRects(type)[0]);
   }

   public static final void drawBox(Graphics g, int[] part) {
      // The box is centred on the middle of the rect, extends 4 px past each side and is
      // boxHalfHeight * 2 tall, with a translucent fill and two outlines.
      GfxUtil.fillTranslucentRect(g, part[1] - 4, part[2] + part[4] / 2 - boxHalfHeight - 2, part[3] + 8, boxHalfHeight << 1, boxFillColor);
      g.setColor(boxOuterColor);
      g.drawRect(part[1] - 4 - 1, part[2] + part[4] / 2 - boxHalfHeight - 2 - 1, part[3] + 8 + 1, (boxHalfHeight << 1) + 1);
      g.setColor(boxInnerColor);
      g.drawRect(part[1] - 4, part[2] + part[4] / 2 - boxHalfHeight - 2, part[3] + 8 - 1, (boxHalfHeight << 1) - 1);
      // the box grows open step by step until it reaches its full height
      if (boxHalfHeight < part[4] >> 1) {
         // For a rect 60 tall the target is 30: the half height goes 8, 24, then is clamped to 30,
         // and the following call sets boxOpened.
         boxHalfHeight += 16;
         boxHalfHeight = boxHalfHeight < part[4] >> 1 ? boxHalfHeight : part[4] >> 1;
      } else {
         boxOpened = true;
      }

   }

   /**
    * Stores the item under its id string, replacing any earlier item with that id; always returns
    * true.
    */
   public static boolean registerRecord(GameItem item) {
      recordTable.put(String.valueOf(item.getId()), item);
      return true;
   }

   /**
    * Adds quantity to counts[2] of the first stored item that isSameItem matches; otherwise the
    * item starts at quantity and is stored under its id. The short counter wraps past 32767.
    */
   public static boolean addItem(GameItem item, int quantity) {
      Enumeration keys = itemCountTable.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         GameItem existing = (GameItem)itemCountTable.get(key);
         if (GameItem.isSameItem(existing, item)) {
            existing.counts[2] += quantity;
            return true;
         }
      }

      item.counts[2] = (short)quantity;
      itemCountTable.put(String.valueOf(item.getId()), item);
      return true;
   }

   public static final int[][] getMenuRects(int id) {
      int[][] rects;
      switch(id) {
      // Ids 327680 to 327683 select groups 0 to 3, and any other id gives null.
      case 327680:
         rects = menuRects[0];
         break;
      case 327681:
         rects = menuRects[1];
         break;
      case 327682:
         rects = menuRects[2];
         break;
      case 327683:
         rects = menuRects[3];
         break;
      default:
         rects = null;
      }

      return rects;
   }

   public static void release() {
      if (resFiles != null) {
         int[] ids = new int[]{0};
         ResourceFile[] files = resFiles;
         ResourceSlot[] slots = CGame.resourceSlots;
         // One bit per slot: slot 70 is bit 6 of word 1. Slots marked by the released file are
         // released in the second loop.
         long[] used = new long[slots.length / 64 + 1];

         int i;
         for(i = 0; i < ids.length; ++i) {
            if (files[ids[i]] != null) {
               files[ids[i]].markUsed(used);
               files[ids[i]].release();
            }
         }

         for(i = 0; i < slots.length; ++i) {
            if ((used[i / 64] & 1L << i % 64) != 0L) {
               slots[i].release();
            }
         }
      }

      resFiles = null;
      // Dropping the animator makes the next load rebuild it.
      animator = null;
      System.gc();
      menuTextImage = null;
   }

   public static void renderStory(Graphics g) {
      CGame.paintBackground(g, 0);
      switch(storyStep) {
      case 0:
         // Text starts at y 120 and rises one pixel per frame inside a box 80 tall, and the drawn
         // height comes back for the end check.
         storyTextHeight = GfxUtil.drawWrappedText(g, "\u8bdd\u8bf4\u5927\u7ea6\u572860\u5e74\u524d\uff0c\u89e3\u653e\u521d\u671f\u7684\u9999\u6e2f\u90a3\u65f6\u5019\u8fd8\u662f\u4e00\u4e2a\u521a\u521a\u5174\u8d77\u7684\u57ce\u5e02\uff0c\u7531\u4e8e\u4e00\u5927\u6279\u6dd8\u91d1\u8005\u6d8c\u5165\uff0c\u9999\u6e2f\u7684\u6cbb\u5b89\u975e\u5e38\u52a8\u4e71\uff0c\u6211\u4eec19\u5c81\u7684\u529f\u592b\u5c11\u5e74\u963f\u9f99\u548c\u4ed6\u53ef\u7231\u7684\u59b9\u59b9\u4e5f\u8e0f\u4e0a\u4e86\u53bb\u9999\u6e2f\u7684\u65c5\u9014\u2026\u2026", 120 - ++storyScroll, new short[]{-1, 20, 140, 360, 80}, 17, 16764536);
         g.drawImage(CGame.dialogCover, 200, 140, 17);
         // The cover is drawn again at the bottom, rotated 180 degrees by transform 3.
         g.drawRegion(CGame.dialogCover, 0, 0, CGame.dialogCover.getWidth(), CGame.dialogCover.getHeight(), 3, 200, 220, 33);
         // Once the scroll reaches the text height minus the 80 px box, the story moves to step 1
         // and the fade starts.
         if (storyScroll >= storyTextHeight - 80) {
            storyScroll = 0;
            storyStep = 1;
            fadeState = 1;
         }

         g.drawImage(storyImage, 200, 60, 3);
         break;
      case 1:
         CGame.switchScreen(0);
         break;
      default:
         break;
      }

      switch(fadeState) {
      case 1:
         // Alpha falls by 5 each frame and goes into the top byte of the overlay colour, so 255
         // reaches below zero after 52 frames and the fade stops.
         fadeAlpha -= 5;
         if (fadeAlpha >= 0) {
            GfxUtil.fillTranslucentRect(g, 0, 0, 400, 240, fadeAlpha << 24);
         } else {
            fadeState = -1;
         }
         break;
      default:
         break;
      }

   }

   public static void drawCursor(Graphics g, int id) {
      // Uses the second rect of the id, so only groups 0 and 1, which have two rects, fit here.
      int[] part = getMenuRects(id)[1];
      switch(id) {
      case 327680:
         if (cursorOffset == cursorTarget) {
            cursorOffset = -2;
         } else {
            cursorOffset = ++cursorOffset < 0 ? cursorOffset : 0;
         }
         break;
      case 327681:
         cursorOffset = cursorOffset == cursorTarget ? 2 : --cursorOffset > 0 ? cursorOffset : 0;
         break;
      default:
         break;
      }

      int w = part[3] >> 1;
      // Slides by whole half widths: with width 103, w is 51 and offset -2 moves the image 102 px
      // left. Anchor 36 is bottom-left and 17 is top-centre.
      g.drawImage(CGame.musicBackground, part[1] + cursorOffset * w, part[2] + part[4], 36);
      int left = part[1] + w;
      GfxUtil.drawText(g, CGame.musicTitle, w * cursorOffset + left, part[2], 17, CGame.textColor, -1);
   }

   public static void updateMenu() {
      switch(state) {
      case 0:
         if (!bIdle) {
            itemIndex = moveSelection(menuItems, itemIndex);
            // Items 0 and 1 open the archive in mode 0 or 1, except on a debug build running in
            // the emulator, where only a console message is printed.
            if (KeyState.isPressed(327680)) {
               switch(itemIndex) {
               case -7:
                  lastItemIndex = itemIndex;
                  state = 7;
                  System.currentTimeMillis();
                  wonderImages = new Image[2];
                  wonderStep = 0;
                  wonderImages[0] = GfxUtil.loadImage(new StringBuffer().append("wonder").append(1).toString(), wonderImages[0]);
                  break;
               case -3:
                  GameConfig.openUrl(GameConfig.recommendUrl);
                  break;
               case 0:
                  if (!CGame.debugBuild || !CGame.isEmulator()) {
                     CArchive.mode = 0;
                     lastItemIndex = itemIndex;
                     state = 1;
                     CGame.resetGame();
                     CArchive.resetPage();
                     break;
                  }

                  System.out.println("请在真机上运行！");
                  break;
               case 1:
                  if (!CGame.debugBuild || !CGame.isEmulator()) {
                     CArchive.mode = 1;
                     lastItemIndex = itemIndex;
                     state = 3;
                     CGame.resetGame();
                     CArchive.resetPage();
                     break;
                  }

                  System.out.println("请在真机上运行！");
                  break;
               case 2:
                  CMSMS.moreGame();
                  break;
               case 3:
                  lastItemIndex = itemIndex;
                  state = 4;
                  // The sound screen opens on the current setting.
                  itemIndex = CGame.soundOn ? 0 : 1;
                  break;
               case 4:
                  lastItemIndex = itemIndex;
                  state = 6;
                  String text = CGame.resourceTexts[0];
                  CGame.pages = null;
                  CGame.pages = GfxUtil.wrapText(text, Fonts.FONT_BOLD, 380);
                  // Rounds up to 7 lines per page: 15 lines give 14 / 7 + 1 = 3 pages.
                  pageCount = (CGame.pages.length - 1) / 7 + 1;
                  itemIndex = 0;
                  if (backImage == null) {
                     backImage = GfxUtil.loadImage("back", backImage);
                  }
                  break;
               case 5:
                  lastItemIndex = itemIndex;
                  state = 5;
                  if (helpImage == null) {
                     helpImage = GfxUtil.loadImage("help", helpImage);
                  }
                  break;
               case 6:
                  lastItemIndex = itemIndex;
                  CMSMS.exitGame();
                  break;
               default:
                  break;
               }
            }
         }
         break;
      case 1:
      case 3:
         CArchive.updateFrame();
         break;
      case 4:
         if (!bFocused) {
            // Moving the selection changes soundOn at once; the first confirm only focuses, and
            // back leaves without touching the music.
            itemIndex = moveSelection(soundOptions, itemIndex);
            CGame.soundOn = itemIndex == 0;
            if (KeyState.isPressed(327680)) {
               bFocused = true;
            } else if (KeyState.isPressed(131072)) {
               backToMenu();
            }
         } else if (KeyState.isPressed(327680)) {
            if (CGame.soundOn) {
               MusicPlayer.play(8, -1);
            } else {
               MusicPlayer.stop();
            }

            backToMenu();
            bFocused = false;
         } else if (KeyState.isPressed(131072)) {
            bFocused = false;
         }
         break;
      case 5:
      case 6:
         // Back returns to the list and drops the wrapped pages, and keys 8 and 4 turn pages
         // within bounds.
         if (KeyState.isPressed(131072)) {
            state = 0;
            CGame.pages = null;
            itemIndex = lastItemIndex;
         }

         if (KeyState.isPressed(8)) {
            if (itemIndex < pageCount - 1) {
               ++itemIndex;
            }
         } else if (KeyState.isPressed(4) && itemIndex > 0) {
            --itemIndex;
         }
         break;
      case 8:
         // Key state is cleared before the game is destroyed or before returning to the list.
         if (KeyState.isPressed(327680)) {
            KeyState.reset();
            CGame.destroyGame();
         }

         if (KeyState.isPressed(131072)) {
            KeyState.reset();
            state = 0;
            itemIndex = lastItemIndex;
         }
         break;
      default:
         break;
      }

   }

   public static void resetSelection() {
      itemIndex = lastItemIndex;
      state = 0;
   }

   /**
    * Leaves storyScroll untouched; updateStory and renderStory zero it themselves when the step
    * advances.
    */
   public static void resetStory() {
      storyImage = null;
      storyStep = 0;
   }

   public static void loadStoryAssets() {
      storyImage = GfxUtil.loadImage("story_1", storyImage);
      CGame.dialogCover = GfxUtil.loadImage("dialogCover", CGame.dialogCover);
   }

   public static void updateStory() {
      // Key 16 skips ahead: the fade restarts from full, the scroll clears and the step advances,
      // so any step above 0 switches to screen 0.
      if (KeyState.isPressed(16)) {
         fadeAlpha = 255;
         fadeState = 1;
         storyScroll = 0;
         ++storyStep;
      }

      if (storyStep > 0) {
         CGame.switchScreen(0);
      }

   }

   private static void backToMenu() {
      itemIndex = lastItemIndex;
      state = 0;
   }

   static {
      // The order matches the item numbers 0 to 6 handled in updateMenu.
      menuItems = new String[]{"开始游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出"};
      wonderImages = new Image[2];
      itemHeight = 30;
      selectFrame = 0;
      pageCount = 0;
      boxHalfHeight = 8;
      boxFillColor = -485687252;
      boxOuterColor = 16777215;
      boxInnerColor = 2434103;
      cursorOffset = 0;
      cursorTarget = 100;
      menuRects = new int[][][]{{{-1, 8, 178, 384, 60}, {-1, 2, 160, 103, 16}}, {{-1, 8, 178, 384, 60}, {-1, 295, 160, 103, 16}}, {{-1, 0, 182, 400, 58}, {-1, 0, 166, 16, 16}}, {{-1, 14, 80, 372, 80}}};
      fadeAlpha = 255;
      itemCountTable = new Hashtable();
      recordTable = new Hashtable();
   }
}
