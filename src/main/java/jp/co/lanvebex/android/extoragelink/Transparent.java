/*
 * Base for activities without the shared sub layout; on creation it only sets the recent-tasks
 * entry to the app name, icon and colorRecent theme colour, as Sub does.
 */
package jp.co.lanvebex.android.extoragelink;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public abstract class Transparent extends FragmentActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		UtilActivity.setRecent(this, R.string.app_name, R.mipmap.icon_app, UtilStyle.getColor(this, null, R.attr.colorRecent, Color.TRANSPARENT));
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
	}

}
