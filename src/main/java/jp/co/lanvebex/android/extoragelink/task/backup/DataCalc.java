/*
 * Holds the immutable results filled in by the calc tasks; the constructors are package-private,
 * so only classes in this package create them.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

public class DataCalc {

    // Data
    public static class Contacts {

        // Field
        public final int count; // 選択件数

        // Constructor
        Contacts(int count) {
            this.count = count;
        }

    }

    public static class Media {

        // Field
        public final int count; // 選択件数
        public final int pict;  // 画像件数
        public final int movie; // 動画件数
        public final int music; // 音楽件数

        public final long select; // 選択サイズ
        /**
         * Filled from the list's own byte total, while select sums only the selected items.
         */
        public final long full;   // 全体サイズ
        /**
         * Null when the external storage capacity could not be read.
         */
        public final Long free;   // 空きサイズ

        // Constructor
        Media(int count, int pict, int movie, int music, long select, long full, Long free) {
            this.count = count;
            this.pict = pict;
            this.movie = movie;
            this.music = music;
            this.select = select;
            this.full = full;
            this.free = free;
        }

    }

}
