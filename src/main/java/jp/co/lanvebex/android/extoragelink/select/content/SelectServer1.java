/*
 * Process-wide selection mode held in static state: an active flag and the set of selected URIs.
 * Selecting a URI switches the mode on, and emptying the set switches it off. Every switch clears
 * the set and posts an event carrying the URIs held before. Each actual add or remove posts a
 * ContentSelect event. activeForDelete toggles the same flag but posts a delete-specific event,
 * and the Connector exposes this state through SelectContent.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;

public class SelectServer1 {

    //######################################################################
    private static boolean _active = false;

    // active が切り替わる時 uris はクリアされる
    private static final Set<Uri> _uris = new HashSet<>();

    //######################################################################
    public static boolean active(boolean active) {

        boolean result = false;

        // Calling with the current state changes nothing and returns false.
        if (_active != active) {
            // Copied before clearing so the event can report what was selected when the mode
            // changed.
            Set<Uri> old = new HashSet<>(_uris);
            _uris.clear();

            _active = active;
            EventServer.post(new EventSelect.ContentActive(active, old));

            result = true;
        }

        return result;
    }

    //######################################################################
    public static boolean activeForDelete(boolean active) {

        boolean result = false;

        // Same flag as active(), so a delete-mode switch also ends or starts the normal mode.
        if (_active != active) {
            Set<Uri> old =new HashSet<>(_uris);
            _uris.clear();

            _active = active;
            EventServer.post(
                    new EventSelect.ContentActiveForDelete(
                            active,
                            old));

            result = true;
        }

        return result;
    }


    //######################################################################
    public static boolean select(Uri uri, boolean select) {

        boolean result = true;

        if (select) {
            // If the mode was off, this clears the set and posts ContentActive before the
            // ContentSelect for this URI.
            active(true);

            if (_uris.add(uri)) {
                EventServer.post(
                        new EventSelect.ContentSelect(
                                uri,
                                true));
            } else {
                // The URI was already selected, so no event is posted.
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

            // Even a failed removal turns the mode off when the set is empty; for example, after
            // active(true), select(u, false) returns false yet still deactivates the mode.
            if (_uris.size() <= 0)
                active(false);
        }

        return result;
    }

    //######################################################################
    public static boolean isActive() {

        return _active;
    }

    public static boolean isSelected(Uri uri) {

        return _uris.contains(uri);
    }

    //######################################################################
    public static Collection<Uri> getUris() {

        return Collections.unmodifiableCollection(_uris);
    }

    public static int getCount() {

        return _uris.size();
    }

    //######################################################################
    public static SelectContent getConnector() {

        // Each call returns a new stateless Connector; every Connector reads the same static
        // state.
        return new Connector();
    }

    private static class Connector implements SelectContent {
        @Override
        public boolean isActive() {
            return SelectServer1.isActive();
        }

        @Override
        public boolean isSelected(Uri uri, long time) {
            // Item time is ignored; only membership in the shared set counts.
            return SelectServer1.isSelected(uri);
        }

        @Override
        public Collection<Uri> getUris() {
            return SelectServer1.getUris();
        }

        @Override
        public int getCount() {
            return SelectServer1.getCount();
        }
    }
}
