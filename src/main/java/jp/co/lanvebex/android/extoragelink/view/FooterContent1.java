/*
 * Selection footer, hidden when created, with delete, edit and select-all buttons. Their clicks
 * all go to one Listener through a shared onClick that branches on the view id. setData shows or
 * hides the footer with an animation, enables delete and edit only when something is selected, and
 * shows the selected count. It also switches the select-all button's label.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class FooterContent1 extends FrameLayout implements View.OnClickListener
{
	private final View     _view_delete;
	private final View     _view_edit;
	private final TextView _view_count;
	private final Button   _view_selall;
	private       Listener _listener;
	
	
	public FooterContent1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.footer_content_1, this);
		_view_delete = findViewById(R.id.delete);
		_view_edit   = findViewById(R.id.edit);
		_view_count  = findViewById(R.id.count);
		_view_selall = findViewById(R.id.selectall);
		// Keeps the label exactly as written in the resources instead of upper-casing it.
		_view_selall.setAllCaps(false);
		_view_delete.setOnClickListener(this);
		_view_edit.setOnClickListener(this);
		_view_selall.setOnClickListener(this);

		// 初期状態は非表示
		setVisibility(GONE);
	}


	/**
	 * Every branch checks the listener first, so clicks before setListener do nothing.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.delete)
		{
			if (_listener != null)
			{
				_listener.onFooterDelete();
			}
		}
		else if (id == R.id.edit)
		{
			if (_listener != null)
			{
                _listener.onFooterEdit();
			}
		}
        else if (id == R.id.selectall)
        {
            if (_listener != null)
            {
                _listener.onSelAll();
            }
        }
	}


	public interface Listener
	{
		void onFooterDelete();
		void onFooterEdit();
        /**
         * One callback serves both labels of the button, so the listener has to work out which one
         * applies. Example: select 2 of all 3 shows select-all, while 3 of 3, or 0 of an empty
         * list, shows deselect-all.
         */
        void onSelAll();
	}

	
	public void setListener(Listener listener)
	{
		_listener = listener;
	}

	
	// 表示/非表示
	// 選択数
	// リスト数
	public void setData(boolean show, int select, int all)
	{
		// 表示/非表示
		UtilView.show2(this, show ? VISIBLE : GONE, show ? R.anim.footer_in : R.anim.footer_out);

		// 削除/編集のボタンの活性状態を設定
		_view_delete.setEnabled(select > 0);
		// Any positive count enables both buttons; a count of 0 or less disables them.
		_view_edit.  setEnabled(select > 0);

		// 選択数を設定
		_view_count.setText(getResources().getString(R.string.footer_content_1, select));

		// 全選択/全解除ボタン切換え
		_view_selall.setText(select >= all ? R.string.deselectall : R.string.selectall);
	}
}
