/*
 * Completion screen that RestoreContacts opens when the restore task ends with RESULT_OK. It sets
 * its title in onStart, and a tap on the close view passes a Runnable to UtilView.open that pops
 * the fragment stack through UtilFragment.close.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class RestoreComp extends Fragment implements Fragments.Restore, Fragments.NoBack, View.OnClickListener {

    public static Fragment newInstance() {
        return new RestoreComp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.restore_comp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        View view_close = view.findViewById(R.id.close);

        // Uses the same colorBack2 background as the Restore start screen.
        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack2, 0));

        view_close.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.restore_comp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.close) {
            // The pop is deferred into the Runnable handed to UtilView.open instead of running
            // directly inside the click.
            UtilView.open(v, true, new Runnable() {
                @Override
                public void run() {
                    UtilFragment.close(getFragmentManager(), true);
                }
            });
        }
    }
}
