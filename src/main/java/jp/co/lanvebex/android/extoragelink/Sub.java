/*
 * Base activity for the app's secondary screens: it inflates one shared layout with a status
 * strip, toolbar and title view, and routes back, home and touch handling. onCreate must run
 * before setTitle, since it assigns the views that the title and inset handlers write to.
 * Back.create in onCreate is paired with Back.destroy in onDestroy, and Back.dispatch is offered
 * each back-key press first.
 */
package jp.co.lanvebex.android.extoragelink;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public abstract class Sub extends AppCompatActivity implements View.OnApplyWindowInsetsListener {

	private View _view_status;
	private TextView _view_title;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Back.create(this);
		setContentView(R.layout.sub);
		{
			_view_status = findViewById(R.id.status);
			View view_content = findViewById(R.id.content);
			Toolbar view_toolbar = findViewById(R.id.toolbar);
			_view_title = findViewById(R.id.title);
			UtilActivity.setRecent(this, R.string.app_name, R.mipmap.icon_app, UtilStyle.getColor(this, null, R.attr.colorRecent, Color.TRANSPARENT));
			setSupportActionBar(view_toolbar);
			view_content.setOnApplyWindowInsetsListener(this);
			view_toolbar.setNavigationIcon(UtilStyle.getDrawable(view_toolbar.getContext(), null, R.attr.homeAsUpIndicator));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
	}

	@Override
	protected void onDestroy() {
		Back.destroy(this);
		super.onDestroy();
	}

	@Override
	public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		// The status strip grows to at least the top system inset, e.g. a 63 px status bar gives a
		// strip at least 63 px tall; the insets then go on to the view's own handling.
		_view_status.setMinimumHeight(insets.getSystemWindowInsetTop());
		return v.onApplyWindowInsets(insets);
	}

	@Override
	public void onBackPressed() {
		if(Back.dispatch(this)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
			case android.R.id.home: {
				// Goes straight to the default back handling, so the toolbar's up arrow skips
				// Back.dispatch.
				super.onBackPressed();
				result = true;
			} break;
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While Effect.isBusy() is true, every touch is reported as consumed and never reaches the
		// views.
		boolean result = Effect.isBusy();
		if(!result) {
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Clearing the framework title keeps the toolbar from showing it; the text goes to the
		// custom title view instead.
		super.setTitle(null);
		_view_title.setText(title);
	}

	@Override
	public void setTitle(int id) {
		super.setTitle(null);
		_view_title.setText(id);
	}

}
