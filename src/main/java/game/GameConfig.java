/*
 * Holds the game's saved progress and the SMS charge flow. Constructing it first reads a bundled
 * binary resource of length-prefixed tables, then restores progress from the record store and gets
 * the charge singleton; the static methods see default values until then. requestCharge records
 * which of six charge kinds is pending and may switch the game to state 19. checkSendResult is
 * then polled: it sends the SMS once per request, and on send state 100 or 101 grants or reverts
 * the matching reward. saveRecord and loadRecord write and read the same field order, so they must
 * change together.
 */
package game;

import com.letang.framework.plugin.cz.LTCharge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import lt.sms.cm.CMSMS;

public final class GameConfig {

    private static String browserUrl;
    private static String sDataPath = "/bin/l1.bin";
    public static final boolean[] RELIVE_SEND_SMS_INFO = { true, true, false, true, false, true };
    /**
     * Replaced by loadData with an array whose length comes from the resource.
     */
    private static String[] strTexts = new String[6];
    private static int[] indexs = new int[6];
    /**
     * Replaced by loadData; requestCharge indexes it by charge kind, so the resource must supply
     * an entry for every kind that is requested.
     */
    public static boolean[] boolValid = new boolean[6];

    /**
     * Charge kinds; each value is stored in reliveFlag and selects the branch in checkSendResult
     * and the slot in boolValid, cleared and stars.
     */
    private static final byte FLAG_EXPLORE = 0;
    private static final byte FLAG_DIVED = 1;
    private static final byte FLAG_GODSEEDS = 2;
    private static final byte FLAG_GAIN_POINT = 3;
    private static final byte FLAG_HOLDVIP = 4;
    private static final byte FLAG_SMSMENU = 5;

    /**
     * Kind of the pending charge: set by requestCharge and read by checkSendResult when the send
     * result arrives.
     */
    private static byte reliveFlag = 0;

    /**
     * One slot per charge kind, set after a successful send and saved; with bln true,
     * requestCharge skips state 19 for a kind already set.
     */
    public static boolean[] cleared = new boolean[6];
    /**
     * Zeroed per kind by requestCharge when bln is false; saved as one byte per slot.
     */
    private static byte[] stars = new byte[6];
    private static String recordName = "record";	// 游戏记录名称
    private static int score = 0;

    /** 左 */
    private static int keyLeft = 6;
    /** 攻击 */
    private static int keyFire = 77;

    public static String recommendUrl = null;	// 周边游戏的Url

    /**
     * True means the next checkSendResult call sends the SMS. It is cleared after sending so that
     * repeated polling does not send again, and set back on a 100 or 101 result or on a new
     * request.
     */
    private static boolean send = true;
    public static int count = 0;
    public static boolean blnSend = false;

    /**
     * Resource tables are read before saved progress, then the charge singleton is obtained.
     */
    public GameConfig() {
        this.loadData();

        this.loadRecord();

        LTCharge.getInstance();
    }

    // Each byte of the text is XORed with every byte of the key in turn
    private static final String xorDecode(String arg1, String arg2) {
        byte[] arrByte1 = arg1.getBytes();
        byte[] arrByte2 = arg2.getBytes();

        for (int i = 0; i < arrByte1.length; i++) {
            for (int j = 0; j < arrByte2.length; j++) {
                arrByte1[i] = (byte)(arrByte2[j] ^ arrByte1[i]);
            }
        }
        return new String(arrByte1);
    }

    // Save Archive
    public static void saveRecord() {
        // If opening fails, the store is created with a one-byte placeholder record, so that
        // record id 1, the first id RMS assigns, exists for the setRecord below.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, false);
        } catch (Exception e) {
        }
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(recordName, true);
                byte[] tmp = new byte[1];
                store.addRecord(tmp, 0, 1);
            } catch (Exception e) {
            }
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(output);

            try {

                // 关卡等信息
                int l = cleared.length;
                int i;

                // 通关情况
                for (i = 0; i < l; i++) {
                    dos.writeBoolean(cleared[i]);
                }

                // 星级情况
                for (i = 0; i < l; i++) {
                    dos.writeByte(stars[i]);
                }

                dos.writeInt(score);

                // 技能信息
                for (i = 0; i < CGame.skillData.length; i++) {
                    if (CGame.skillFlags[i] == 0) {
                        dos.writeShort(CGame.skillData[i]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Closing flushes the data stream into the byte array before it is taken.
            dos.close();

            byte[] data = output.toByteArray();

            // Replaces record 1 as a whole with the new snapshot.
            store.setRecord(1, data, 0, data.length);
            output.close();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nothing happens beyond storing the kind and rearming send when boolValid[flag] is false.
     * With bln true, the game enters state 19 only if that kind is not yet cleared: flag 2 with
     * cleared[2] true stays in the current state. With bln false, the kind's stars are zeroed and
     * state 19 is always entered.
     */
    public static void requestCharge(byte flag, boolean bln)
    {
        reliveFlag = flag;
        // Drops buffered input so the key that caused the request does not carry into the next
        // state.
        KeyState.reset();
        send = true;

        if(boolValid[reliveFlag])
        {
            if(bln)
            {
                if(!cleared[flag]){
                    CGame.setState((byte) 19);
                }
            }
            else
            {
                stars[reliveFlag] = 0;
                CGame.setState((byte) 19);
            }
        }

    }

    /**
     * Touches inside menu regions (28,4) and (28,5) become key codes 6 and 77, which
     * KeyState.keyCodeToMask turns into 0x10000 and 0x20000.
     */
    public static void pointerPressed(CGame game, int x, int y)
    {
        if (MenuRenderer.isPointInside(28, 4, x, y))
        {
            game.keyPressed(keyLeft);
        }
        else if (MenuRenderer.isPointInside(28, 5, x, y))
        {
            game.keyPressed(keyFire);
        }
    }

    /*
	 * 打开网页
	 * @param url 网页地址
	 */
    public static void openUrl(String url){
        // Null or empty URLs are ignored.
        if(url == null || "".equals(url)){
            return;
        }
        browserUrl = url;
        KeyState.reset();

        if (browserUrl != null && !"".equals(browserUrl)) {
            KeyState.reset();
            // Sets CGame.running to false, hands the URL to the MIDlet's platformRequest, then
            // waits 200 ms; any exception is only printed.
            CGame.running = false;
            try {
                CMIDlet.instance.platformRequest(browserUrl);
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送短信结束
     */
    public static void checkSendResult()
    {
        count = Math.abs(count);
        count = 0;

        // The SMS goes out once per request; later polls only read the send state.
        if (send) {
            CMSMS.sendSMS(true, false, "000");
            send = false;
        }

        int state = CMSMS.getSendState();

        // State 100: the reward for the pending kind is applied. Most kinds return to the previous
        // state; HOLDVIP sets flags, unlocks, equips and goes to state 4 instead.
        if(state == 100)
        {
            KeyState.reset();
            switch (reliveFlag) {
                case FLAG_EXPLORE:
                {
                    CGame.setState(CGame.prevState);
                    CGame.skillData[7] = 1;
                    break;
                }
                case FLAG_DIVED:
                {
                    // Resets the first four members, so members needs at least four entries.
                    for (int i = 0; i < 4; i++) {
                        CGame.player.members[i].setCooldown(0);
                        CGame.player.members[i].setCharge(0);
                    }

                    CGame.player.stats[33] +=  20;

                    CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_GODSEEDS:
                {
                    CGame.player.addMoney(50000);
                    MainMenu.addItem(GameItem.createItem((short) 1, (short) 42), 20);

                    CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_GAIN_POINT:
                {
                	 CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_HOLDVIP:
                {
                    // The flag changes here are the inverse of those in the 101 branch below.
                    Stage.timer = 200;
                    CGame.player.setFlag(8192);
                    CGame.player.clearFlag(16);
                    CGame.player.clearFlag(8);

                    CGame.player.unlock((byte) 7);
                    CGame.player.equip((short) 0);

                    CGame.setState((byte) 4);
                    break;
                }
                case FLAG_SMSMENU:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }

                default :
                	break;
            }
            KeyState.reset();
            
            // Every success, including an unknown kind, marks that kind cleared and saves at once
            // so the reward persists.
            cleared[reliveFlag] = true;
            
            saveRecord();
            send = true;
        } else if (state == 101) {
            switch (reliveFlag) {
                case FLAG_EXPLORE:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_DIVED:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }

                case FLAG_GODSEEDS:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_GAIN_POINT:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }
                case FLAG_HOLDVIP:
                {
                    CGame.player.clearFlag(8192);
                    CGame.player.setFlag(16);
                    CGame.player.setFlag(8);
                    CGame.setState((byte) 5);
                    break;
                }
                case FLAG_SMSMENU:
                {
                    CGame.setState(CGame.prevState);
                    break;
                }

                default :
                    break;
            }
            KeyState.reset();
            send = true;
        }
    }

    /**
     * Load archive
     */
    private static void loadRecord() {
        // Reads only if the store exists. Fields come back in saveRecord's order; a short record
        // throws, and the values read before the failure remain.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, false);
        } catch (Exception e) {
        }
        if (store != null) {
            try {
                byte[] data = store.getRecord(1);
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(data));

                for (int i = 0; i < cleared.length; i++) {
                    cleared[i] = dis.readBoolean();
                }

                for (int i = 0; i < stars.length; i++) {
                    stars[i] = dis.readByte();
                }

                score = dis.readInt();

                // 技能信息
                for (int i = 0; i < CGame.skillData.length; i++) {
                    if (CGame.skillFlags[i] == 0) {
                        CGame.skillData[i] = dis.readShort();
                    }
                }

                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The resource is a strict sequence of sections, each an int count followed by that many
     * entries. Every section must be read in order even when discarded. Only indexs, boolValid,
     * strTexts and recommendUrl are kept.
     */
    private static void loadData()
    {
        DataInputStream dis = new DataInputStream(GfxUtil.openResource(sDataPath));
        try {
            int len = dis.readInt();
            System.out.println("number len ="+len);
            String[] strXorNumbers = new String[len];
            for (int i = 0; i < len; i++) {
                strXorNumbers[i] = dis.readUTF();
                System.out.println("number="+strXorNumbers[i]);
            }

            len = dis.readInt();
            String[] strXorPwds;
            System.out.println("password len ="+len);
            strXorPwds = new String[len];
            String[] strNumbers = new String[len];
            for (int i = 0; i < len; i++) {
                strXorPwds[i] = dis.readUTF();
                // Pairs the i-th password with the i-th number, so there must be no more passwords
                // than numbers.
                strNumbers[i] = xorDecode(strXorNumbers[i], strXorPwds[i]);
            }

            len = dis.readInt();
            System.out.println("chanel len ="+len);
            String[] strXorChannels = new String[len];
            for (int i = 0; i < len; i++) {
                strXorChannels[i] = dis.readUTF();
                System.out.println("chanel="+strXorChannels[i]);
            }

            len = dis.readInt();
            String[] strXorContents = new String[len];
            System.out.println("contents len ="+len);
            for (int i = 0; i < len; i++) {
                strXorContents[i] = dis.readUTF();
                System.out.println("contents["+i+"]="+strXorContents[i]);
            }

            len = dis.readInt();
            int[] price = new int[len];
            System.out.println("price len ="+len);
            for (int i = 0; i < len; i++) {
                price[i] = dis.readInt();
                System.out.println("price["+i+"]" + " = " +price[i] + " ");
            }

            len = dis.readInt();
            indexs = new int[len];
            System.out.println("" + len);
            for (int i = 0; i < len; i++) {
                indexs[i] = dis.readInt();
                System.out.println(""+ i +"]" + " = " + indexs[i] + " ");
            }

            len = dis.readInt();
            int[] doIndex = new int[len];
            System.out.println("doIndex len ="+len);
            for (int i = 0; i < len; i++) {
                doIndex[i] = dis.readInt();
                System.out.println("doIndex["+i+"]" + " = " + doIndex[i] + " ");
            }

            len = dis.readInt();
            boolValid = new boolean[len];
            System.out.println("boolValid len = "+len);
            for (int i = 0; i < len; i++) {
                boolValid[i] = dis.readBoolean();
                System.out.println("VALID["+i+"]"+ "="+boolValid[i]);
            }

            len =  dis.readInt();
            int[][][] RESULT = new int[len][][];
            System.out.println("RESULT len ="+len);
            for (int i = 0; i < RESULT.length; i++) {
                // Each RESULT entry has its own int row count, and each row holds two ints.
                RESULT[i] = new int[dis.readInt()][2];
                for (int j = 0; j < RESULT[i].length; j++) {
                    for (int k = 0; k < RESULT[i][j].length; k++) {
                        RESULT[i][j][k] = dis.readInt();
                        System.out.print("RESULT["+i+"]"+ "["+j +"]" + "["+k+"] =" +RESULT[i][j][k] + "   ");
                    }
                }
            }

            len = dis.readInt();
            String[] strServices = new String[len];
            System.out.println("strServices len ="+len);
            for(int i=0;i<strServices.length;i++)
            {
                strServices[i]=dis.readUTF();
                System.out.println("strServices["+i+"]="+strServices[i]);
            }

            len = dis.readInt();
            String[] strUpdate = new String[len];
            System.out.println("strUpdate len ="+len);
            for(int i=0;i<strUpdate.length;i++)
            {
                strUpdate[i]=dis.readUTF();
                System.out.println("strUpdate["+i+"]="+strUpdate[i]);
            }

            len = dis.readInt();
            strTexts = new String[len];
            System.out.println("texts len ="+len);
            for (int i = 0; i < strTexts.length; i++) {
                strTexts[i]=dis.readUTF();
                System.out.println("texts["+i+"]="+strTexts[i]);
            }

            len = dis.readInt();
            String[] strRecommand = new String[len];
            System.out.println("strRecommand len ="+len);
            for(int i=0;i<strRecommand.length;i++)
            {
                strRecommand[i]=dis.readUTF();
                System.out.println("strRecommand["+i+"]="+strRecommand[i]);
                // Entries starting with '#' become null; an empty entry throws at charAt(0) and
                // ends loading.
                if(strRecommand[i].charAt(0) == '#')
                    strRecommand[i] = null;
            }
            // Needs at least four entries; entry 3 may be null because of the '#' rule.
            recommendUrl = strRecommand[3];

            // The final int is read only to be printed.
            len = dis.readInt();
            System.out.println("CHANNEL_FLAG=======" + len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
