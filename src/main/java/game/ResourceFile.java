package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite set of the pack: its animations, each a list of frames. A frame is
 * {slot, sx, sy, w, h, ox, oy, key, boxCount, boxes...}: the region (sx, sy, w, h) of the slot's
 * image drawn at (ox, oy) from the anchor, a key number, and boxes {l, t, r, b} from the anchor.
 * <p>
 * The pack (a DataInputStream): short slot count, each slot's image name (UTF); short file
 * count, then each file as int length and short anim count, each anim as short frame count and
 * its frames.
 */
public final class ResourceFile {

    /** The slot table that drawing reads. */
    public static ResourceSlot[] slots;

    private short[][][] anims;

    private ResourceFile(DataInputStream in) throws IOException {
        anims = new short[in.readShort()][][];
        for (int a = 0; a < anims.length; a++) {
            anims[a] = new short[in.readShort()][];
            for (int f = 0; f < anims[a].length; f++) {
                short[] head = new short[9];
                for (int i = 0; i < 9; i++) {
                    head[i] = in.readShort();
                }
                short[] frame = new short[9 + head[8] * 4];
                System.arraycopy(head, 0, frame, 0, 9);
                for (int i = 9; i < frame.length; i++) {
                    frame[i] = in.readShort();
                }
                anims[a][f] = frame;
            }
        }
    }

    /** Reads files[id] for each of ids from the pack, loading each image slot it uses once. */
    public static void load(String path, int[] ids, ResourceFile[] files, ResourceSlot[] slots) {
        DataInputStream in = new DataInputStream(GfxUtil.openResource(path));
        try {
            String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            int count = in.readShort();
            for (int id = 0; id < count; id++) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == id) {
                        ResourceFile file = new ResourceFile(new DataInputStream(new ByteArrayInputStream(body)));
                        files[id] = file;
                        long[] used = new long[slots.length / 64 + 1];
                        file.markUsed(used);
                        for (int s = 0; s < slots.length; s++) {
                            if ((used[s / 64] & 1L << s % 64) != 0L) {
                                if (slots[s] == null) {
                                    slots[s] = new ResourceSlot(names[s]);
                                }
                                slots[s].load();
                            }
                        }
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sets the bit of each slot that this file draws from, 64 slots per long. */
    public void markUsed(long[] bits) {
        for (int a = 0; a < anims.length; a++) {
            for (int f = 0; f < anims[a].length; f++) {
                int slot = anims[a][f][0];
                bits[slot / 64] |= 1L << slot % 64;
            }
        }
    }

    public void release() {
        anims = new short[0][][];
    }

    public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        short[] f = anims[anim][frame];
        Image image = slots[f[0]] == null ? null : slots[f[0]].image;
        if (image == null) {
            return;
        }
        if (flip) {
            g.drawRegion(image, f[1], f[2], f[3], f[4], Sprite.TRANS_MIRROR, x - f[5] - f[3], y + f[6], Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawRegion(image, f[1], f[2], f[3], f[4], Sprite.TRANS_NONE, x + f[5], y + f[6], Graphics.LEFT | Graphics.TOP);
        }
    }

    public int getFrameCount(int anim) {
        return anims[anim].length;
    }

    public int getKey(int anim, int frame) {
        return anims[anim][frame][7];
    }

    public int getBoxCount(int anim, int frame) {
        return anims[anim][frame][8];
    }

    /** Box i of the frame, {l, t, r, b} from the anchor, mirrored when flip is set. */
    public short[] getBox(int anim, int frame, int i, boolean flip) {
        short[] f = anims[anim][frame];
        int at = 9 + i * 4;
        if (flip) {
            return new short[]{(short) -f[at + 2], f[at + 1], (short) -f[at], f[at + 3]};
        }
        return new short[]{f[at], f[at + 1], f[at + 2], f[at + 3]};
    }
}
