package jp.co.lanvebex.android.extoragelink.view;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.thumb.ThumbLoader;

public class ItemContacts2 extends RecyclerView.ViewHolder implements View.OnClickListener
{
	private final ImageView _view_thumb;
	private final TextView  _view_name;
	private final CheckBox  _view_check;
    private Listener        _listener;


	public ItemContacts2(LayoutInflater inflater, ViewGroup parent)
	{
		super(inflater.inflate(R.layout.item_contacts_2, parent, false));
		_view_thumb =      itemView.findViewById(R.id.thumb);
		_view_name  =      itemView.findViewById(R.id.name);
		_view_check = itemView.findViewById(R.id.check);

        // Taps on the box do not reach the row, so the box needs its own listener. The CheckBox
        // toggles itself on that tap before onClick runs.
        _view_check.setOnClickListener(this);
        itemView.setOnClickListener(this);
	}


    @Override
    public void onClick(View view)
    {
        if (_listener != null)
        {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // changing, and that value is passed on as is.
            _listener.onItemClick(getAdapterPosition());
        }
    }


	public void setData(String name, Uri path)
	{
		_view_name.setText(name);
        ThumbLoader.load(_view_thumb, path);
	}

	
	public void setListener(Listener listener)
	{
		_listener = listener;
	}

	
	public void check(boolean check)
	{
	    _view_check.setChecked(check);
	}


	public interface Listener
	{
        void onItemClick(int position);
	}
}
