package game;

import javax.microedition.lcdui.Font;

public final class Fonts {

    /** The font of every text the game draws. */
    public static final Font FONT_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}
