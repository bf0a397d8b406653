/*
 * A plain static set of selected URIs with no active flag. select adds or removes a URI and posts
 * a ContentSelect event only when the set changes. clear empties the set without any event. The
 * Connector presents the set through SelectContent as always active and ignores item time.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;

/**
 * 選択サーバー
 */
public class SelectServer3 {

    //######################################################################
    private static final Set<Uri> _uris = new HashSet<>();

    //######################################################################
    public static boolean clear() {

        // No event is posted for the URIs removed here.
        _uris.clear();

        return true;
    }

    //######################################################################
    public static boolean select(Uri uri, boolean select) {

        boolean result = true;

        if (select) {

            // Returns false with no event when the URI is already in the set; removing an absent
            // URI below behaves the same way.
            if (_uris.add(uri)) {
                EventServer.post(
                        new EventSelect.ContentSelect(
                                uri,
                                true));
            } else {

                result = false;
            }

        } else {

            if (_uris.remove(uri)) {
                EventServer.post(
                        new EventSelect.ContentSelect(
                                uri,
                                false));
            } else {

                result = false;
            }
        }

        return result;
    }


    //######################################################################
    public static boolean isSelected(Uri uri) {

        return _uris.contains(uri);
    }

    //######################################################################
    public static Collection<Uri> getUris() {

        // The view blocks changes through the caller but follows later select and clear calls.
        return Collections.unmodifiableCollection(_uris);
    }

    public static int getCount() {

        return _uris.size();
    }


    //######################################################################
    public static SelectContent getConnector() {

        return new Connector();
    }

    private static class Connector implements SelectContent {

        @Override
        public boolean isSelected(Uri uri, long time) {
            // Item time is ignored; membership alone decides.
            return SelectServer3.isSelected(uri);
        }

        @Override
        public Collection<Uri> getUris() {
            return SelectServer3.getUris();
        }

        @Override
        public int getCount() {
            return SelectServer3.getCount();
        }

        @Override
        public boolean isActive() {
            // Reports active even when the set is empty, unlike SelectServer1's connector.
            return true;
        }
    }
}
