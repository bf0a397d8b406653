/*
 * Footer that wraps a single ButtonCard. Clicks on the card reach the Listener through
 * UtilView.open, and the text and enabled state of the card are set through this view.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class FooterButton extends FrameLayout implements View.OnClickListener
{
	private final ButtonCard _view_button;
	private       Listener   _listener;
	
	
	public FooterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.footer_button, this);
		_view_button = findViewById(R.id.button);
		_view_button.setOnClickListener(this);
	}

	
	/**
	 * A click with no listener set is dropped. The lambda reads _listener when UtilView.open runs
	 * it, not at the moment of the click.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.button)
		{
			if (_listener != null)
			{
                UtilView.open(view, true, () -> _listener.onFooterClick());
			}
		}
	}


	public interface Listener
	{
		void onFooterClick();
	}

	
	public void setListener(Listener listener)
	{
		_listener = listener;
	}

	
	public void setText(CharSequence text)
	{
		_view_button.setText(text);
	}

	public void setText(@StringRes int resId)
	{
		_view_button.setText(resId);
	}
	
	
	/**
	 * Only the inner card is disabled, so it stops delivering clicks while the footer view itself
	 * keeps its own enabled state.
	 */
	public void setActive(boolean active)
	{
		_view_button.setEnabled(active);
	}

}
