/*
 * Draws the menu's pieces: a trailing cursor, item slots, stat and progress bars, digit strings,
 * clipped scrolling text, a banner and a bouncing slide-in panel. Each piece is placed at a
 * rectangle from Camera.getRect(layout, id), turned into screen coordinates by subtracting
 * Camera.offsetX/offsetY. The cursor trail, scroll offsets and slide fields are static state that
 * carries over between calls, so those methods are meant to be called once per frame. Digits come
 * from strips of 7-pixel cells indexed by (char - '0').
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuRenderer
{
	/**
	 * drawStatsPanel adds this to bonusStats[7] when the item's props[7] is non-zero and this is
	 * not zero, and its sign picks '-' or '+'.
	 */
	public static short scrollOffset = 0;
	
	/**
	 * Pixel shift used by drawScrollingText; it grows by 3 per scrolling call and wraps to minus
	 * the clip width once past the bold string width.
	 */
	private static int textScrollOffset = 0;
	/**
	 * Read once when the class initialises, so later changes to CGame.avatarIndex do not reach it
	 * unless it is assigned again.
	 */
	static ResourceFile currentAvatar = CGame.avatars[CGame.avatarIndex];
	static Image[] mouseFrames = new Image[4];
    /**
     * Red cells are drawn for stats that would drop and green cells for stats that would rise (see
     * drawSignedNumber).
     */
    private static Image redDigitImage = GfxUtil.loadImage("UI_shuzired");
    private static Image greenDigitImage = GfxUtil.loadImage("UI_shuzigreen");
	private static short[] equipStats;
	/**
	 * Screen positions of the four trail frames, kept between calls and starting at 0,0, so the
	 * first calls ease in from the top-left corner.
	 */
	public static int[] frameX;
	public static int[] frameY;

	static 
	{
		// the cursor image is a horizontal strip of equally wide frames
		Image temp = GfxUtil.loadImage("mouse");
		// The strip holds four frames side by side, e.g. a 64-pixel strip gives 16-pixel frames.
		int frameWidth = temp.getWidth() / 4;
		int frameHeight = temp.getHeight();
		for (int i = 0; i < mouseFrames.length; i++) 
			mouseFrames[i] = Image.createImage(temp, frameWidth*i, 0, frameWidth, frameHeight, Sprite.TRANS_NONE);
		equipStats = new short[34];
		frameX = new int[4];
		frameY = new int[4];
	}
	
	// Each frame eases halfway towards the one before it; the first follows the target rectangle's corner.
	public static void updateFrames( Graphics g, int layout, int id )
	{
		short rect[] = Camera.getRect( layout, id );
		// Runs from the last frame down, so each frame chases where the frame before it stood at
		// the end of the previous call, which spreads the trail out.
		for (int i = mouseFrames.length -1; i>=0; i--)
		{
			// Drawn before moving, so what shows is the position reached on the previous call.
			g.drawImage(mouseFrames[i], frameX[i], frameY[i], Graphics.LEFT | Graphics.TOP);
			
			// The first frame's target is the right and bottom edges of the rectangle, in screen
			// coordinates.
			int targetX = (rect[0] + rect[2] - Camera.offsetX);
			int targetY = (rect[1] + rect[3] - Camera.offsetY);
			if (i!= 0)
			{
				targetX = frameX[i - 1];
				targetY = frameY[i - 1];
			}
			
			if (frameX[i]!=targetX)
			{
				frameX[i]+= (targetX - frameX[i] )/2;
				// Halving alone stalls once the gap is 1, because 1/2 is 0, so the frame snaps
				// there. From 0 towards 20: 10, 15, 17, 18, 19, then snaps to 20.
				if ((targetX - frameX[i] )/2==0)
					frameX[i]=targetX;
			}
			if (frameY[i]!= targetY)
			{
				frameY[i]+= (targetY - frameY[i] )/2;
				if ((targetY - frameY[i] )/2==0)
					frameY[i]= targetY;
			}
			
		}
	}
	
	/**
	 * Slide state for updateSlide. When slideReady is true, the next call restarts the slide from
	 * off screen.
	 */
	private static int slideX = 0;
	private static int slideY = 0;
	private static int slideCount = 0;
	private static int slideStep = 0;
	private static int slideVelX = 0;
	private static int slideVelY = 0;
	private static int slideAccelX = 10;
	private static int slideAccelY = 10;
	private static boolean slideReady = true;
	public static void drawItemSlot(Graphics g, int layout, int id, int itemId) {
		if (itemId == -1) {
			return;
		}
		// Items are looked up by the decimal string of their id. Both the highlight rectangle and
		// the icon come from layout 2.
		GameItem gi = (GameItem) MainMenu.itemCountTable.get(String.valueOf(itemId));
		if (gi.props[7] != 0) {
			short[] rc = Camera.getRect(2, id);
			g.setColor(0xffce78);
			g.fillRect(rc[0] - Camera.offsetX, rc[1] - Camera.offsetY, rc[2], rc[3]);
		}
		MenuRenderer.drawAvatar(g, 2, id, gi.getIcon());
	}
	public static void drawProgressBar(Graphics g, int layout, int id, int progressed, int total) {
		short[] rc = Camera.getRect(layout, id);
		int blank = 2;
		// Multiplies before dividing to keep precision. A 102-pixel rect with 25 of 100 gives y =
		// top + 25. A total of 0 throws ArithmeticException.
		int drawY = rc[1] - Camera.offsetY + (rc[3] - blank)
				* progressed / total;
		g.setColor(0xffffff);
		g.drawImage(CGame.sliderImage, rc[0] - Camera.offsetX,
				drawY, Graphics.LEFT | Graphics.TOP);
	}
		
	public static void fillTranslucentQuad(Graphics g, int unused, int x, int y, int w, int h, int transparency) {
		// Maps a percentage to the top (alpha) byte with zero colour bits, i.e. black. For
		// example, 50 gives 127 << 24 = 0x7F000000.
		int alpha = transparency * 255 / 100 << 24;
		DirectUtils.getDirectGraphics(g).fillPolygon(new int[] { x, x + w, x + w, x },
				0, new int[] { y, y, y + h, y + h }, 0, 4, alpha);
	}
	
	private static short lastRect[] = new short[4];
	public static void drawStatBar(Graphics g, int layout, int id, int full, int percent, int colorHp, int colorHpBg, int blank, boolean big) {
		lastRect = Camera.getRect(layout, id);

		int x = lastRect[0] + 3 - Camera.offsetX;
		int y = lastRect[1] + 6 - Camera.offsetY;
		// percent is a width in pixels. Taking 2 off keeps the bar inside the 1-pixel white
		// border: full 50 and percent 30 give 28 filled pixels, then 20 background pixels, with 1
		// border pixel on each side.
		if (percent > 2)
			percent -= 2;
		
		g.setColor(16777215);
		g.fillRect(x, y, full, 5);
		g.setColor(colorHp);
		g.fillRect(x + 1, y + 1, percent, 3);
		g.setColor(colorHpBg);
		g.fillRect(x + 1 + percent, y + 1, full - percent - 2, 3);	
	}
	public static void drawNumber(Graphics g, Image image, int stretch,
			int num, int x, int y, int anchor) {
		String s = String.valueOf(num);
		// Ten equal cells across the image. Each character picks cell (char - '0'), so only digit
		// characters map to a cell.
		int width = image.getWidth() / 10;
		for (int i = 0; i < s.length(); i++) {
			g.drawRegion(image, (s.charAt(i) - 48) * width, 0, width, image
					.getHeight(), 0, x + i * width, y, Graphics.LEFT
					| Graphics.TOP);
		}
	}
	
	public static void drawSelectionMarker(Graphics g, int value, int layout, int id, boolean isSmall) 
	{
		lastRect = Camera.getRect(layout, id);
		// Small markers sit 3 pixels right and 4 pixels down inside the rectangle.
		drawNumberValue(g, value, (isSmall ? lastRect[0] + 3: lastRect[0]) - Camera.offsetX, (isSmall ? lastRect[1] + 4: lastRect[1]) - Camera.offsetY);
	}
	
	public static void drawNumberValue(Graphics g, int num, int x, int y) {
		// Negative values are shown as 0.
		String s = String.valueOf(num < 0 ? 0 : num);
		
		int i = 0;
		int width;
		for (width = 7; i < s.length(); i++)
		{
			int val = (s.charAt(i) - 48);
			g.drawRegion(CGame.digitImage, val * width, 0, width, 7, 0, x + i * width, y, Graphics.LEFT | Graphics.TOP);
		}
	}
		public static final void drawClippedScrollText(Graphics g, String text, Rect rect, int color, int trim)
	{
		// Skips null text and text that is the same object as the empty literal.
		if ((text == null) || (text == ""))
		{
			return;
		}
		if (!lastText.equals(text))
		{
			// New text starts half the rect width to the right of the left edge.
			textScrollX = (short)-(rect.width / 2);
			
			lastText = text;
		}
		// The caller's clip is saved here and restored at the end, so the narrowed clip lasts only
		// for this draw.
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		
    	g.setClip(rect.x, rect.y, rect.width - 3, rect.height);
		GfxUtil.drawText(g, text, rect.x - textScrollX + 1, rect.y, 20, 60159, -1);
		
		textScrollX = (short)(textScrollX + 3);
		// Once the text has moved past its bold width, it re-enters from the right edge.
		if (textScrollX > Fonts.FONT_BOLD.stringWidth(text))
		{
			textScrollX = (short)-rect.width;
		}
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	
	public static void drawStatsPanel(Graphics g, GameItem epItem, int rect, int id, boolean text) {
		MenuRenderer.drawMarker(g, CGame.player.stats[3], 2, 39);
		MenuRenderer.drawMarker(g, CGame.player.stats[5], 2, 40);
		MenuRenderer.drawSelectionMarker(g, CGame.player.stats[6], 2, 41, true);
		MenuRenderer.drawSelectionMarker(g, CGame.player.stats[7], 2, 42, true);
		MenuRenderer.drawSelectionMarker(g, CGame.player.bonusStats[7], 2, 43, true);
		MenuRenderer.drawSelectionMarker(g, CGame.player.stats[8], 2, 44, true);
		
		if (epItem == null || text) {
			return;
		}
		
		equipStats = null;
		equipStats = CGame.player.computeStats(epItem);
			
		int yOffset = 45;
		int numEquipStats = 0;
		// Only stats 3, 5, 6, 7 and 8 are compared. The counter goes up for each of them even when
		// unchanged, so every stat keeps its own row. Rows 45 to 48 and 50 line up with ids 39 to
		// 42 and 44, six ids lower.
		for (int i = 0; i < 34; i++) {
			if (i == 3 || i == 5 || i == 6 || i == 7 || i == 8) {
				if (equipStats[i] != CGame.player.stats[i]) {
					// The label shows the new value, not the difference: a stat going from 10 to
					// 12 is drawn as "+12".
					String label = new StringBuffer().append(equipStats[i] < CGame.player.stats[i] ? '-' : '+').append(equipStats[i]).toString();
					int offset = yOffset + (numEquipStats == 4 ? 5 : numEquipStats);
					MenuRenderer.drawSignedNumber(g, label, 2, offset);
				}
				numEquipStats++;
			}
		}
		if (epItem.getProps()[7] != 0 && scrollOffset != 0) {
			// Goes into id 49, the row beside the bonus stat at id 43.
			MenuRenderer.drawSignedNumber(g, new StringBuffer().append(scrollOffset < 0 ? '-' : '+').append(CGame.player.bonusStats[7] + scrollOffset).toString(), 2, yOffset + 4);
		}
	}
	
	public static void drawBanner(Graphics g, String text) {
		// A 40-pixel band from y 100 to 140, with two-pixel lines along both edges. Anchor 0x3 is
		// HCENTER|VCENTER, which centres the text at 200,120.
		GfxUtil.fillTranslucentRect(g, 0, 100, 400, 40, 0xd0292429);
		g.setColor(0xabe53c);
		g.drawLine(0, 100, 400, 100);
		g.drawLine(0, 101, 400, 101);
		g.drawLine(0, 139, 400, 139);
		g.drawLine(0, 140, 400, 140);
		GfxUtil.drawText(g, text, 200, 120, 0x3, 0xFFCC77, -1);
	}
	
	public static void drawTextAt(Graphics g, String text, int layout, int id) {
		lastRect = Camera.getRect(layout, id);
		MenuRenderer.drawSmallText(g, text, lastRect[0] - Camera.offsetX, lastRect[1] - Camera.offsetY);		
	}
	
	public static void drawScrollingText(Graphics g, String text, int layout, int id, int colorGreen, int clipW) {
		// The clip rectangle always comes from layout 21, id 4.
		short[] r = Camera.getRect( 21, 4 );
		Rect rc = new Rect(r[0] - Camera.offsetX, r[1] - Camera.offsetY, r[2], r[3]);
		if (text == null || text == "") {
			return;
		}
		boolean scroll = false;
		if (!text.equals(scrollText))
		{
			scrollText = text;
			scrollStart = System.currentTimeMillis();
		}
		// After the text changes, it stays still for 1500 ms. After that it scrolls only if the
		// estimate of 12 pixels per character is wider than the rect.
		if (System.currentTimeMillis() - scrollStart >= 1500L)
		{
			scroll = text.length() * 12 > rc.width;
		}
		int offset = scroll ? textScrollOffset : 0;
		
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		g.setClip(rc.x, rc.y, rc.width - 3, rc.height);
		GfxUtil.drawText(g, text, rc.x - offset, rc.y, 
				20, colorGreen, -1);
	    if (scroll)
	    {
	    	textScrollOffset += 3;
	    	if (textScrollOffset > Fonts.FONT_BOLD.stringWidth(text))
	    	{
	    		textScrollOffset = -rc.width;
	    	}
	    }
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	
	/**
	 * Both scrolling-text methods use this saved clip, and it is valid only within a single call.
	 */
	private static int savedClipX;
	private static int savedClipY;
	private static int savedClipWidth;
	private static int savedClipHeight;
	private static short textScrollX = 0;
	private static String lastText = "";
	private static String scrollText = "";
	private static long scrollStart;
	public static boolean isPointInsideAt(int layoutA, int idA, int layoutB, int idB, int x, int y)
	{
		short[] rectA = Camera.getRect( layoutA, idA);
		short[] rectB = Camera.getRect( layoutB, idB);
		// The point is made relative to rectB's raw origin, then tested against rectA in screen
		// coordinates.
		int relX = x - rectB[0];
		int relY = y - rectB[1];
		short left = rectA[0];
		int top = rectA[1] - Camera.offsetY;
		int right = rectA[2] + rectA[0] - Camera.offsetX;
		return GfxUtil.isInside(relX, relY, left - Camera.offsetX, top, right, rectA[1] + rectA[3] - Camera.offsetY);
	}
	
	public static boolean isPointInside(int layout, int id, int x, int y)
	{
		short[] rect = Camera.getRect( layout, id);
		short left = rect[0];
		int top = rect[1] - Camera.offsetY;
		int right = rect[2] + rect[0] - Camera.offsetX;
		// GfxUtil.isInside takes the right and bottom edges, not the width and height.
		return GfxUtil.isInside(x, y, left - Camera.offsetX, top, right, rect[1] + rect[3] - Camera.offsetY);
	}
	
	// Slides the panel in from off screen with a bounce; returns true once it has settled.
	public static boolean updateSlide(Graphics g, int layout, int id, int borderW, int accelX, int accelY) {
		// Always reads id 1. Starting offsets: a rect 200 pixels tall gives slideY = 100 - 400 =
		// -300.
		short[] r = Camera.getRect(layout, 1);
		if (slideReady == true) {
			slideX = r[2] / 2 - 240;
			slideY = r[3] / 2 - 400;
			slideCount = 0;
			slideStep = 0;
			slideReady = false;
			slideVelX = 0;
			slideAccelX = accelX;
			slideVelY = 0;
			slideAccelY = accelY;
		}
		// A vertical slide takes precedence. With accel 10, the speed grows 0, 10, 20… until the
		// panel passes 0. There it bounces back up at -12 pixels per call and falls again.
		if (accelY != 0)
		{
			AchievementNotifier.drawAt(g, layout, 0, slideY);
			// Settling is checked after drawing, so the final frame shows the panel at 0. The
			// reset lets the next call start a fresh slide.
			if (slideY == 0)
			{
				slideReady = true;
				return true;
			}
			slideY += slideVelY;
			slideVelY += slideAccelY;
			// The sound plays whenever the next step would reach or pass 0.
			if (slideY + slideVelY >= 0) {
				CGame.playEffect(3, 400);
			}
			if (slideY > 0)
			{
				// Overshoots smaller than 4 pixels snap to exactly 0, so the next call ends the
				// slide.
				if (slideY < 4) {
					slideY = 0;
				}
				slideVelY = -12;
			}
		}
		else if (accelX != 0)
		{
			AchievementNotifier.drawAt(g, layout, slideX, 0);
			if (slideX == 0)
			{
				slideReady = true;
				return true;
			}
			slideX += slideVelX;
			slideVelX += slideAccelX;
			if (slideX + slideVelX >= 0) {
				CGame.playEffect(3, 400);
			}
			// Unlike the vertical branch, landing exactly on 0 also sets the bounce speed, though
			// the next call returns true first.
			if (slideX >= 0)
			{
				if (slideX < 4) {
					slideX = 0;
				}
				slideVelX = -12;
			}
		}
		return false;
	}
	
	public static void drawAvatar(Graphics g, int layout, int id, int avatarId) {
		if (avatarId == -1) {
			return;
		}
		lastRect = Camera.getRect(layout, id);
		// Avatars are drawn at the centre of the rectangle, and -1 means an empty slot.
		int x = lastRect[0] + lastRect[2] / 2 - Camera.offsetX;
		int y = lastRect[1] + lastRect[3] / 2 - Camera.offsetY;

		currentAvatar.drawFrame(g, avatarId, 0, x, y, false);
	}
	public static void drawSmallText(Graphics g, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			// Spaces are not drawn but still use up a 7-pixel step. A '/' uses the 5-pixel cell at
			// x 70.
			if (s.charAt(i) == 32)
				continue;
			g.drawRegion(CGame.digitImage, s.charAt(i) == 47 ? 70 : 
				(s.charAt(i) - 48) * 7, 0, s.charAt(i) == 47 ? 5 : 7, 7, 0, x + i * 7, y,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	private static void drawSignedNumber(Graphics g, String s, int layout, int id) {
		lastRect = Camera.getRect(layout, id);
		int x = lastRect[0] + 3 - Camera.offsetX;
		int y = lastRect[1] + 4 - Camera.offsetY;
		Image dimage;
		
		// The cell at x 70 of the chosen strip stands in for the sign character. The digits follow
		// from index 1.
		if (s.charAt(0) == '-') {
			dimage = MenuRenderer.redDigitImage;
			g.drawRegion(dimage, 70, 0, 7, 7, 0, x, y, 20);
			
		} else {
			dimage = greenDigitImage;
			g.drawRegion(dimage, 70, 0, 7, 7, 0, x, y, 20);
		}
		int i = 1;
		int width;
		for (width = 7; i < s.length(); i++)
		{
			int val = (s.charAt(i) - 48);
			g.drawRegion(dimage, val * width, 0, width, 7, 0, x + i * width, y, 20);
		}
	}

	private static void drawMarker(Graphics g, int value, int layout, int id) {
		// Same as drawSelectionMarker, but with no inset.
		drawSelectionMarker(g, value, layout, id, false);
	}
	
}
