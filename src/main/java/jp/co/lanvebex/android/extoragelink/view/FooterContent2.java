/*
 * Footer with a single folder-add control that is hidden when created. A click on it calls
 * onFooterFolderAdd if a listener is set. setData shows or hides the footer through UtilView.show2
 * with the footer_in or footer_out animation.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class FooterContent2 extends FrameLayout implements View.OnClickListener
{
	private Listener _listener;
	
	
	public FooterContent2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.footer_content_2, this);
		// This is the only view given the click listener, so onClick needs only the one id check.
		findViewById(R.id.folder_add).setOnClickListener(this);

		// 初期状態は非表示
		setVisibility(GONE);
	}


	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.folder_add)
		{
			if (_listener != null)
			{
				_listener.onFooterFolderAdd();
			}
		}
	}


	public interface Listener
	{
		void onFooterFolderAdd();
	}

	
	public void setListener(Listener listener)
	{
		_listener = listener;
	}

	
	/**
	 * true makes it VISIBLE with footer_in; false makes it GONE with footer_out.
	 */
	public void setData(boolean show)
	{
		UtilView.show2(this, show ? VISIBLE : GONE, show ? R.anim.footer_in : R.anim.footer_out);
	}


}
