/*
 * A TabLayout whose tabs can each get a custom view with an icon and a text label. setTab fills
 * one existing tab by index.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.tabs.TabLayout;

import jp.co.velbemex.android.extoragelink.R;

// コンテントのタブ
public class TabsContent extends TabLayout {

    // コンストラクタ
    public TabsContent(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);
    }

    // タブ設定
    public void setTab(int index, @DrawableRes int icon, @StringRes int text) {

        TabLayout.Tab tab = getTabAt(index);
        // getTabAt returns null for an index with no tab, so an index out of range does nothing
        // rather than throwing.
        if (tab != null) {
            // Inflated without a parent, because setCustomView attaches it to the tab. A later
            // call for the same index replaces the earlier view.
            View view = View.inflate(getContext(), R.layout.tab_content, null);

            ImageView view_icon = view.findViewById(R.id.icon);
            TextView view_text = view.findViewById(R.id.text);

            view_icon.setImageResource(icon);
            view_text.setText(text);

            tab.setCustomView(view);
        }
    }

}
