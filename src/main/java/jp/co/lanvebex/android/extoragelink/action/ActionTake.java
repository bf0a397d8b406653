/*
 * Lets the user take a photo or a video and routes the capture result back. menu shows the two
 * choices. start launches TakePhoto into the external pictures Uri or TakeVideo into the external
 * movies Uri, each with its own request code. finish dispatches the later result by that same
 * code.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.take.TakePhoto;
import jp.co.lanvebex.android.extoragelink.take.TakeVideo;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;

public class ActionTake {

    /**
     * Offers photo or video; the choice reaches the fragment's DialogMenu.Listener, which calls
     * start.
     */
    public static boolean menu(Fragment fragment) {
        // Neither entry carries data. start tells them apart by item.id, compared against the same
        // string resources added here.
        DialogMenu.Items items = new DialogMenu.Items();
        items.add(R.string.action_take_photo, true, null);
        items.add(R.string.action_take_video, true, null);
        UtilDialog.show(fragment, DialogMenu.newInstance(fragment.getString(R.string.top_take), items));
        return true;
    }

    /**
     * Returns the Uri given by the launched capture, or null when the id matches neither entry and
     * nothing is started.
     */
    public static Uri start(Fragment fragment, DialogMenu.Item item) {
        if (item.id == R.string.action_take_photo) {
            return TakePhoto.start(fragment, StorageExternal.getPictures(), Request.PHOTO);
        }

        if (item.id == R.string.action_take_video) {
            return TakeVideo.start(fragment, StorageExternal.getMovies(), Request.VIDEO);
        }

        return null;
    }

    /**
     * Returns true once the result is handed to the matching finisher. PHOTO2 goes to
     * TakePhoto.finish2. Any other code returns false without handling the result.
     */
    public static boolean finish(Context context, int requestId, int resultCode, Uri uri) {
        if (requestId == Request.PHOTO) {
            TakePhoto.finish(context, resultCode, uri);
            return true;
        }

        if (requestId == Request.VIDEO) {
            TakeVideo.finish(context, resultCode, uri);
            return true;
        }

        if (requestId == Request.PHOTO2) {
            TakePhoto.finish2(context, resultCode, uri);
            return true;
        }

        return false;
    }

    /**
     * Request codes passed to the capture starters and matched again in finish; each must be
     * distinct for the dispatch to work.
     */
    private static final class Request {

        static final int PHOTO = 3;
        static final int VIDEO = 4;
        static final int PHOTO2 = 5;
    }
}
