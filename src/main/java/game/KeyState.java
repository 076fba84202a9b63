/*
 * Turns key codes into bit masks and tracks input across update calls. push buffers masks in a
 * six-slot ring; each update takes a replayed step, the next queued mask, or heldKeys when the
 * queue is empty. It then sets newKeys to the bits that are on now but were off before, and marks
 * a double press when the same new mask repeats within three later updates. isHeld and isPressed
 * query this state, and reset clears all of it, including GameConfig.count.
 */
package game;

import java.util.Vector;

public final class KeyState {

    /**
     * Both game codes and digit character codes map to the same bits: 2 and 56 ('8') both give
     * 0x2. Unlisted codes give 0.
     */
    public static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
            case -1:
                return 0x80000;
            case 1:
            case 50:
                return 0x1;
            case 2:
            case 56:
                return 0x2;
            case 3:
            case 52:
                return 0x4;
            case 4:
            case 54:
                return 0x8;
            case 5:
            case 53:
                return 0x40000;
            case 6:
                return 0x10000;
            case 35:
                return 0x8000;
            case 42:
                return 0x4000;
            case 48:
                return 0x10;
            case 49:
                return 0x20;
            case 51:
                return 0x80;
            case 55:
                return 0x800;
            case 57:
                return 0x2000;
            case 77:
                return 0x20000;
        }

        return 0;
    }

    /**
     * Clears the key state and empties the queue, so any buffered presses are dropped.
     */
    public static void reset()
    {
        keyState = 0;
        newKeys = 0;
        doubleKeys = 0;
        lastKeys = 0;
        frameCount = 0;
        heldKeys = 0;
        GameConfig.count = 0;

        for (int i = 0; i < 6; i++)
        {
            keyQueue[i] = 0;
        }

        queueHead = 0;
        queueTail = 0;
    }

    /**
     * Replay steps stored as strings; update treats the first four elements as the current step
     * and removes them when it finishes.
     */
    private static Vector replayQueue = new Vector();
    public static boolean replaying;

    // Queues key entries to replay, four values per step: key, op, delay, count
    public static void startReplay(int[] steps)
    {
        // Steps are appended, so the array length should be a multiple of four; starting a replay
        // during another extends it.
        replaying = true;
        for (int i = 0; i < steps.length; i++)
        {
            replayQueue.addElement(String.valueOf(steps[i]));
        }
    }

    public static boolean anyKeyPressed() {
        return newKeys != 0;
    }

    private static int[] keyQueue = new int[6];
    private static int queueHead;
    private static int queueTail;

    public static boolean push(int key) {
        // One slot stays empty to tell full from empty, so at most five keys wait. With head 0 and
        // tail 5, (5+1)%6 is 0 and the push is refused.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }

        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    public static void update()
    {
    	int new_key; // 新按的键
    	if (replaying)
        {
            // An empty queue ends the replay; state 8 is restored only when it was the previous
            // state.
            if (replayQueue.size() == 0)
            {
                replaying = false;
                if (CGame.prevState == 8)
                {
                    CGame.setState(CGame.prevState);
                }
                return;
            }

            int delay = Integer.parseInt((String) replayQueue.elementAt(2)); // delay
            int op = Integer.parseInt((String) replayQueue.elementAt(1)); // op
            int count = Integer.parseInt((String) replayQueue.elementAt(3)); // count
            int key = Integer.parseInt((String) replayQueue.elementAt(0)); // key

            // Unknown key indices give -1, which sets every bit.
            switch (key)
            {
                case 0:
                    new_key = 0x10;
                    break;
                case 1:
                    new_key = 0x20;
                    break;
                case 2:
                    new_key = 0x1;
                    break;
                case 3:
                    new_key = 0x80;
                    break;
                case 4:
                    new_key = 0x4;
                    break;
                case 5:
                    new_key = 0x40000;
                    break;
                case 6:
                    new_key = 0x8;
                    break;
                case 7:
                    new_key = 0x800;
                    break;
                case 8:
                    new_key = 0x2;
                    break;
                case 9:
                    new_key = 0x2000;
                    break;
                case 10:
                    new_key = 0x4000;
                    break;
                case 11:
                    new_key = 0x8000;
                    break;
                default:
                    new_key = -1;
                    break;
            }

            if (op == 2)
            {
                keyState &= ~new_key;
            }

            // Trace of step {2, 1, 3, 0}: mask 0x1 stays on while the stored delay drops 3→2→1→0,
            // then goes off and the step is removed. A count above 0 instead resets the keys and
            // decrements count on each update before removal.
            if (delay == 0)
            {
                new_key &= ~new_key;
                if (count > 0)
                {
                    KeyState.reset();
                    replayQueue.removeElementAt(3);
                    replayQueue.insertElementAt(String.valueOf(count - 1), 3);
                    return;
                }
                replayQueue.removeElementAt(3);
                replayQueue.removeElementAt(2);
                replayQueue.removeElementAt(1);
                replayQueue.removeElementAt(0);
            }
            else if (delay > 0)
            {
                delay--;
                replayQueue.removeElementAt(2);
                replayQueue.insertElementAt(String.valueOf(delay), 2);
            }
            newKeys = ~keyState & new_key;
            keyState = new_key;
        }
        else
        {
            // With nothing queued, heldKeys, set by other code, stands for the keys held now.
            if (queueTail == queueHead)
            {
                new_key = heldKeys;
            }
            else
            {
                new_key = keyQueue[queueHead];
                queueHead = (queueHead + 1) % 6;
            }
            newKeys = ~keyState & new_key;
            keyState = new_key;
        }

        frameCount++;
        if (newKeys != 0)
        {
            // frameCount counts updates since the last fresh press, so a repeat of the same mask
            // while it is 1 to 3 counts as a double press. lastKeys is then cleared, so a third
            // press starts a new cycle.
            if ((lastKeys != 0) && (frameCount < 4) && (lastKeys == newKeys))
            {
                doubleKeys = newKeys;
                lastKeys = 0;
            }
            else
            {
                frameCount = 0;
                doubleKeys = 0;
                lastKeys = newKeys;
            }
        }
        else if (doubleKeys != 0)
        {
            doubleKeys = 0;
        }
    }

    public static boolean isHeld(int key_code){
        return (keyState & key_code) != 0;
    }

    public static boolean isPressed(int key_code){
        // A key code of 0 asks whether no new key was pressed in this update.
        return (key_code == 0 && newKeys == 0) ? true : (newKeys & key_code) != 0;
    }

    private static int keyState;
    private static int newKeys;
    private static int doubleKeys;
    private static int lastKeys;
    private static int frameCount;

    public static int heldKeys;
}
