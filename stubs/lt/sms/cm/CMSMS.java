/*
 * Stand-in for the operator's SMS billing SDK, which no package registry serves. No message is
 * sent: a request is answered 101 (not paid) unless a test's own call has marked it paid.
 */
package lt.sms.cm;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.MIDletBridge;

public final class CMSMS {

    public static final int STATE_PAID = 100;
    public static final int STATE_NOT_PAID = 101;

    private static int sendState = 0;
    private static boolean paid = false;

    /** Takes one billing request; its answer is read with getSendState. */
    public static void sendSMS(boolean confirm, boolean silent, String code) {
        sendState = paid ? STATE_PAID : STATE_NOT_PAID;
    }

    /** 0 before any request, then the answer to the last one. */
    public static int getSendState() {
        return sendState;
    }

    /** For tests only: the answer that the following requests get. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void moreGame() {
        System.out.println("CMSMS: there is no operator portal here; more games are not available.");
    }

    /** Ends the running MIDlet as the phone would: destroyApp, then notifyDestroyed. */
    public static void exitGame() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }
}
