/*
 * Walks every item BackupServer1 returns for time 0 and counts the ones SelectBackup marks as
 * selected. It adds up their bytes and splits them into image, video and audio counts. It then
 * pairs this with the list's byte total and the external storage's free space in a DataCalc.Media.
 * Progress is reported after each item, offset from the progress passed in, and any exception
 * leaves the result FAILED with its message.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer1;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentType;
import jp.co.lanvebex.android.extoragelink.select.content.SelectBackup;
import jp.co.lanvebex.android.extoragelink.storage.StorageCapacity;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class MediaCalc extends Task {

    // Field
    private final SelectBackup _select;
    private final int _max;

    private int _current;

    private DataCalc.Media _data; // データ量

    // Constructor
    public MediaCalc(SelectBackup select, TaskList.Progress progress) {
        _select = select;
        _max = progress.max;
        _current = progress.current;
    }

    // Public
    public DataCalc.Media data() {
        return _data;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        try {
            // データ量を算出
            DataCalc.Media media = calc(context, this, _select);

            // イベント通知
            if (media != null) {
                _data = media;
                result(Result.SUCCESS);
            } else {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            msg(e.getMessage());
        }
    }

    // Private
    private void progress(int step) {
        // Offsets from the starting progress: with 5 of 10 given, items 1, 2 and 3 report 6, 7 and
        // 8 of 10.
        progress(_current + step, _max);
    }

    // Static
    private static DataCalc.Media calc(Context context,
                                       MediaCalc progress,
                                       SelectBackup select) {
        int select_count = 0;
        long select_bytes = 0;
        int pict_count = 0;
        int video_count = 0;
        int audio_count = 0;

        // 選択アイテムを取得
        ContentList list = null;
        try {
            // A fixed time of 0 is passed; which items count is decided per item by isSelected
            // below.
            list = BackupServer1.query(context, 0L);

            // 1アイテムずつ確認
            for (int i = 0; i < list.count(); i++) {
                ContentItem item = list.get(i);
                Uri content_uri = item.uri();
                String type = item.type();
                long modify_time = item.time();
                long bytes = item.bytes();

                // 選択アイテムをカウント
                if (select.isSelected(content_uri, modify_time)) {
                    select_count++;
                    select_bytes += bytes;

                    // タイプ毎に数をカウント
                    if (ContentType.isImage(type)) {
                        pict_count++;
                    } else if (ContentType.isVideo(type)) {
                        video_count++;
                    } else if (ContentType.isAudio(type)) {
                        audio_count++;
                    }
                }

                // イベント通知
                progress.progress(i + 1);
            }

            // アイテムのバイト数を取得
            long full_bytes = list.bytes();

            // 外部ストレージの空き容量を取得
            Long free_bytes = getFree(context);

            return new DataCalc.Media(select_count, pict_count, video_count, audio_count, select_bytes, full_bytes, free_bytes);
        } finally {
            // The list is closed on both success and failure; the null check covers a query that
            // threw before assigning it.
            if (list != null) {
                list.close();
            }
        }
    }

    private static Long getFree(Context context) {
        StorageCapacity data = StorageExternal.getCapacity(context);
        // Null when the capacity is unavailable, and DataCalc.Media keeps it as a null free size.
        return data != null ? data.free : null;
    }

}
