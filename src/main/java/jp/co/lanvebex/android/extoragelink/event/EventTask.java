/*
 * Holds task-status events for the bus: Busy carries a count, Progress an int current out of max,
 * and Progress2 a long current and max plus a name.
 */
package jp.co.lanvebex.android.extoragelink.event;

public class EventTask {
    public static class Busy {
        // ----- 処理中 -----
        public final int count;

        public Busy(int count) {
            this.count = count;
        }
    }

    public static class Progress {
        public final int current;
        public final int max;

        public Progress(int current, int max) {
            this.current = current;
            this.max = max;
        }
    }

    /**
     * The long fields hold values beyond int range, which Progress cannot carry.
     */
    public static class Progress2 {
        public final long current;
        public final long max;
        public final String name;

        public Progress2(long current, long max, String name) {
            this.current = current;
            this.max = max;
            this.name = name;
        }
    }

}
