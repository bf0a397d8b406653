/*
 * List row for a contacts file. It shows the item name without its last four characters, plus a
 * contact count that VCardCounter reports back later. setData shows a placeholder count and asks
 * VCardCounter for the count of the item's uri and time, with this holder as the listener.
 * onVCardCounter then writes either the formatted count or the unknown string. A tap on the row
 * passes the bound item to the Listener.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.vcard.VCardCounter;

public class ItemContacts1 extends RecyclerView.ViewHolder implements VCardCounter.Listener, View.OnClickListener
{
	// データ
	private ContentItem _data;

	// リスナー
	private Listener _listener;
	
	// 項目ビュー
	private final Context  _context;
	private final TextView _view_name;
	private final TextView _view_number;
	
	
	public ItemContacts1(LayoutInflater inflater, ViewGroup parent)
	{
		super(inflater.inflate(R.layout.item_contacts_1, parent, false));
		// The row's context, used for the string lookups and for the VCardCounter request.
		_context     = itemView.getContext();
		_view_name   = itemView.findViewById(R.id.name);
		_view_number = itemView.findViewById(R.id.number);

        itemView.setOnClickListener(this);
	}


	/**
	 * A null number is shown as the unknown string; any other value goes through the
	 * item_contacts_1_number format.
	 */
	@Override
	public void onVCardCounter(Uri uri, Integer number)
	{
		if (number != null)
		{
			_view_number.setText(getNumber(_context, number));
		}
		else
		{
			_view_number.setText(R.string.unknown);
		}
	}


    /**
     * Passes the item from the last setData call, or null if the row is tapped before any setData.
     */
    @Override
    public void onClick(View view)
    {
        if (_listener != null)
        {
            _listener.onItemClick(_data);
        }
    }


	public void setData(ContentItem item)
	{
	    _data = item;

		// Drops the last four characters, so "abcdefgh" shows as "abcd". A name shorter than four
		// characters makes substring throw.
		_view_name.  setText(item.name().substring(0, item.name().length() - 4));

		// 件数を取得するまでの間のデフォルトの表示
		_view_number.setText(_context.getString(R.string.restore_contacts_def_count));

		// 連絡先の件数を要求する。
		// 結果はリスナー経由で得られる。
		VCardCounter.request(_context, item.uri(), item.time(), this);
	}

	
	public void setListener(Listener listener)
	{
		_listener = listener;
	}


	// ==========
	 // ヘルパー
	// ==========

	private static CharSequence getNumber(Context context, int number)
	{
		return context.getResources().getString(R.string.item_contacts_1_number, number);
	}


	// ==========================
	 // リスナーインターフェース
	// ==========================

	public interface Listener
	{
        void onItemClick(ContentItem data);
	}


	// ==============
	 // フォーマット
	// ==============

	private static class Format
	{
		static final SimpleDateFormat NAME  = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
	}

}
