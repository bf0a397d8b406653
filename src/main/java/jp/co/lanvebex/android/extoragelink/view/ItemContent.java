/*
 * Abstract view-holder base that keeps the bound ContentItem and a Listener. It turns the row's
 * click and long click into listener calls that carry this holder and the item, and leaves drawing
 * to subclasses. setData stores the item and then calls onSet; select forwards to onSelect. Both
 * are final, so subclasses hook in only through the two abstract methods.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

public abstract class ItemContent extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    private       ContentItem _data;
    private final Context     _context;
    private       Listener    _listener;


    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ItemContent(View view)
    {
        super(view);
        _context = view.getContext();

        view.setOnClickListener    (this);
        view.setOnLongClickListener(this);
    }


    /**
     * The boolean returned by onItemClick is ignored here.
     */
    @Override
    public final void onClick(View view)
    {
        if (_listener != null)
        {
            _listener.onItemClick(this, _data);
        }
    }


    /**
     * Returns false when no listener is set, so the long click is not consumed; otherwise the
     * listener's answer decides.
     */
    @Override
    public final boolean onLongClick(View view)
    {
        return _listener != null && _listener.onItemLongClick(this, _data);
    }


    public Context getContext()
    {
        return _context;
    }

    public ContentItem getData()
    {
        return _data;
    }


    /**
     * The item is stored before onSet, so getData called inside onSet already returns the new
     * item.
     */
    public final void setData(ContentItem data)
    {
        _data = data;
        onSet(data);
    }

    public final void setListener(Listener listener)
    {
        _listener = listener;
    }

    /**
     * Both flags go straight to the subclass; anime tells it whether the change should be
     * animated.
     */
    public final void select(boolean select, boolean anime)
    {
        onSelect(select, anime);
    }


    protected abstract void onSet   (ContentItem data);
    protected abstract void onSelect(boolean select, boolean anime);


    public interface Listener
    {
        boolean onItemClick(ItemContent holder, ContentItem data);
        boolean onItemLongClick(ItemContent holder, ContentItem data);
    }
}
