/*
 * Runs the save-slot screen and moves the game in play to and from three records of one record
 * store. resetPage reads each slot's saved screen for paintArchive; updateFrame and
 * handlePointerTap move the selection and, on a choice, either save into the slot and start the
 * story (mode 0) or load a used slot (mode 1). Each store access opens the store, tops it up to
 * three records and closes it again.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The three save slots, records 1 to 3 of one record store; an empty record is an unused slot.
 * A slot holds the screen, stats, money, the equipped id, achievement records, skillData and the
 * inventory.
 */
public final class CArchive {

    static final String STORE = "archive";
    static final int SLOTS = 3;

    /** 0 new game, 1 continue. */
    public static byte mode;
    private static int selected;
    /** The slot of the game in play. */
    static int slot;
    /** Per slot, its screen, or -1 when unused. */
    private static int[] screens = new int[SLOTS];

    /**
     * Must run before the screen is shown, since paintArchive and the continue check read screens;
     * a slot's first byte is the screen that save writes first.
     */
    public static void resetPage() {
        selected = 0;
        for (int i = 0; i < SLOTS; i++) {
            byte[] data = read(i);
            screens[i] = data == null ? -1 : data[0];
        }
    }

    public static void updateFrame() {
        if (KeyState.isPressed(0x1)) {
            // Adding SLOTS keeps the operand non-negative: from slot 0, (0 + 3 - 1) % 3 = 2, which
            // wraps to the last slot.
            selected = (selected + SLOTS - 1) % SLOTS;
        } else if (KeyState.isPressed(0x2)) {
            selected = (selected + 1) % SLOTS;
        } else if (KeyState.isPressed(0x50000)) {
            // A new game overwrites the chosen slot at once, whether it is used or not; continue
            // ignores a choice of an empty slot.
            if (mode == 0) {
                slot = selected;
                save();
                CGame.setState(CGame.STATE_STORY);
            } else if (screens[selected] != -1) {
                slot = selected;
                load(read(selected));
            }
        } else if (KeyState.isPressed(0x20000)) {
            MainMenu.resetSelection();
        }
    }

    public static void paintArchive(Graphics g) {
        GfxUtil.drawText(g, mode == 0 ? "新游戏" : "继续游戏", 200, 20, Graphics.HCENTER | Graphics.TOP, 0xffcc77, -1);
        for (int i = 0; i < SLOTS; i++) {
            int top = 60 + i * 44;
            g.setColor(i == selected ? 0xabe53c : 0x606060);
            g.drawRect(100, top, 200, 36);
            String text = "存档" + (i + 1) + "  " + (screens[i] == -1 ? "空" : "第" + (screens[i] + 1) + "关");
            GfxUtil.drawText(g, text, 200, top + 18, Graphics.HCENTER | Graphics.VCENTER, 0xffffff, -1);
        }
    }

    /** A tap on a slot selects it, and on the selected one chooses it. */
    public static void handlePointerTap(CGame game, int x, int y) {
        for (int i = 0; i < SLOTS; i++) {
            // Slot i spans x 100 to 300 and y 60 + 44i to 96 + 44i, the boxes paintArchive draws,
            // so a tap hits at most one slot.
            if (GfxUtil.isInside(x, y, 100, 60 + i * 44, 300, 96 + i * 44)) {
                if (i == selected) {
                    // Goes through the canvas's keyPressed, the same path a hardware key takes, so
                    // updateFrame's key handling makes the choice.
                    game.keyPressed(5);
                } else {
                    selected = i;
                }
            }
        }
        // 77 is the code toMask gives the right soft key (-7), so a tap in this bottom-right
        // corner acts as back.
        if (GfxUtil.isInside(x, y, 340, 200, 400, 240)) {
            game.keyPressed(77);
        }
    }

    /** Writes the game in play to its slot. */
    public static void save() {
        // This field order is the record layout that load reads back; a field added or moved here
        // must change there too.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            PlayerStats p = CGame.player;
            out.writeByte(CGame.screen);
            for (int i = 0; i < p.stats.length; i++) {
                out.writeShort(p.stats[i]);
            }
            out.writeInt(p.money);
            out.writeShort(p.equipped);
            for (int i = 0; i < p.unlocked.length; i++) {
                out.writeBoolean(p.unlocked[i]);
                out.writeBoolean(p.rewardPaid[i]);
            }
            for (int i = 0; i < p.records.length; i++) {
                out.writeInt(p.records[i]);
            }
            for (int i = 0; i < CGame.skillData.length; i++) {
                out.writeShort(CGame.skillData[i]);
            }
            // The count tells load how many type, id, quantity triples follow.
            out.writeShort(MainMenu.itemCountTable.size());
            for (Enumeration e = MainMenu.itemCountTable.elements(); e.hasMoreElements();) {
                GameItem item = (GameItem) e.nextElement();
                out.writeShort(item.counts[0]);
                out.writeShort(item.counts[1]);
                out.writeShort(item.counts[2]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            RecordStore store = open();
            // Slots 0 to 2 live in records 1 to 3. On any failure the exception is printed and the
            // slot keeps its old record.
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void load(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            PlayerStats p = CGame.player;
            // The screen is read first but entered last, so stats, items and skills are in place
            // before switchScreen builds the screen.
            int screen = in.readByte();
            for (int i = 0; i < p.stats.length; i++) {
                p.stats[i] = in.readShort();
            }
            p.money = in.readInt();
            p.equip(in.readShort());
            for (int i = 0; i < p.unlocked.length; i++) {
                p.unlocked[i] = in.readBoolean();
                p.rewardPaid[i] = in.readBoolean();
            }
            for (int i = 0; i < p.records.length; i++) {
                p.records[i] = in.readInt();
            }
            for (int i = 0; i < CGame.skillData.length; i++) {
                CGame.skillData[i] = in.readShort();
            }
            for (int n = in.readShort(); n > 0; n--) {
                // Arguments are evaluated left to right, so the three shorts are taken as type, id
                // and quantity in the order save wrote them.
                GameItem item = GameItem.createItem(in.readShort(), in.readShort());
                MainMenu.addItem(item, in.readShort());
            }
            // On an exception the fields read so far stay set and no screen starts.
            CGame.switchScreen(screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The slot's record, or null when it is unused. */
    private static byte[] read(int i) {
        try {
            RecordStore store = open();
            // RMS returns null for a record that holds no data, as the ones open adds do; an empty
            // array also counts as unused.
            byte[] data = store.getRecord(i + 1);
            store.closeRecordStore();
            return data != null && data.length > 0 ? data : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static RecordStore open() throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        // A new store numbers its records from 1, so topping it up to three makes ids 1 to 3 exist
        // for getRecord and setRecord.
        while (store.getNumRecords() < SLOTS) {
            store.addRecord(null, 0, 0);
        }
        return store;
    }
}
