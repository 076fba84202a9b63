package game;

import javax.microedition.lcdui.Image;

/** One image of the pack, loaded once and shared by every sprite set that draws from it. */
public final class ResourceSlot {

    public final String name;
    public Image image;

    public ResourceSlot(String name) {
        this.name = name;
    }

    public void load() {
        image = GfxUtil.loadImage(name, image);
    }

    public void release() {
        image = null;
    }
}
