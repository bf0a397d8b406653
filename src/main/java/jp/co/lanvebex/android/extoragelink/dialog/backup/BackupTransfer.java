/*
 * Backs up media and/or contacts through a task list, in a dialog that switches between a message
 * panel, a name-conflict panel and a rename panel. It opens on the message panel. A positive
 * button reaching onPanelAction starts the list, whose entries depend on which arguments are
 * non-null. Media items are listed, then copied one by one by a TransferList that calls back here
 * for each item, each request and each name conflict; contacts are transferred after that. The
 * outcome is kept in _result and sent to the parent on dismiss, while progressCanceled stops any
 * further requests once cancel has run.
 */
package jp.co.lanvebex.android.extoragelink.dialog.backup;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer2;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskEnd;
import jp.co.lanvebex.android.extoragelink.task.TaskList;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.TransferList;
import jp.co.lanvebex.android.extoragelink.task.backup.ContactsCount;
import jp.co.lanvebex.android.extoragelink.task.backup.ContactsTransfer;
import jp.co.lanvebex.android.extoragelink.task.backup.MediaCount;
import jp.co.lanvebex.android.extoragelink.task.backup.MediaList;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer1;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer2;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer3;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer4;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer5;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.PanelMsg;
import jp.co.lanvebex.android.extoragelink.view.PanelTransfer1;
import jp.co.lanvebex.android.extoragelink.view.PanelTransfer2;

public class BackupTransfer
	extends DialogTask
	implements
		TaskList.Listener, TaskServer.Listener<Task>,
		TransferList.Listener<ContentItem>,
		PanelMsg.Listener, PanelTransfer1.Listener, PanelTransfer2.Listener,
		DialogInterface.OnClickListener
{

	/**
	 * Set only by cancel(); once true, onTaskRequest and onTransferRequest refuse new work and
	 * onTaskEnd shows the canceled message.
	 */
	private boolean progressCanceled = false;
	private static class Argument
	{
		static final String MEDIA = "media";
		static final String CONTACTS = "contacts";
	}

	public static class Media
			implements Serializable
	{
		final SelectServer2.Connector select;


		public Media (final SelectServer2.Connector select)
		{
			this.select = select;
		}

	}

	/**
	 * Has no fields: a non-null instance alone switches on the contacts steps.
	 */
	public static class Contacts
			implements Serializable
	{
	}


	public static BackupTransfer newInstance (final Media media, final Contacts contacts)
	{
		final Bundle args = new Bundle();
		args.putSerializable( Argument.MEDIA, media );
		args.putSerializable( Argument.CONTACTS, contacts );

		final BackupTransfer dialog = new BackupTransfer();
		dialog.setArguments( args );
		return dialog;
	}


	private final TaskList _tasks = new TaskList( this );
	private final TransferList<ContentItem> _transfers = new TransferList<ContentItem>( this );
	private Media _media;
	private Contacts _contacts;
	private ContentList _list;
	/**
	 * Captured when the dialog is created and saved by complete() on success, so the recorded
	 * backup time is the start time.
	 */
	private long _time;
	private PanelMsg _view_1;
	private PanelTransfer1 _view_2;
	private PanelTransfer2 _view_3;
	/**
	 * Stays null until the start button is pressed or the list ends; onDismiss reports only a
	 * non-null value.
	 */
	private Integer _result;
	private int _count1, _count2;


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		final Bundle args = getArguments();
		_media = (Media)args.getSerializable( Argument.MEDIA );
		_contacts = (Contacts)args.getSerializable( Argument.CONTACTS );

		_time = System.currentTimeMillis();
		// Only builds the task order; nothing runs until the user confirms on the message panel.
		_tasks.reset();

		// Keeps the screen on during the backup; the flag is cleared when the list ends or when
		// the negative button is pressed.
		getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}


	@Override	//DialogTask
	protected void onCreateDialog (AlertDialog dialog)
	{
		final View view = View.inflate( dialog.getContext(), R.layout.backup_transfer, null );
		_view_1 = (PanelMsg)view.findViewById( R.id.view_1 );
		_view_2 = (PanelTransfer1)view.findViewById( R.id.view_2 );
		_view_3 = (PanelTransfer2)view.findViewById( R.id.view_3 );
		setActive( _view_1 );
		_view_1.setMsg( R.string.backup_transfer_msg_1 );
		_view_1.setListener( this );
		_view_2.setListener( this );
		_view_3.setListener( this );

		dialog.setTitle( R.string.backup_transfer );
		dialog.setView( view );
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, getString( R.string.dialog_yes ), this );
		dialog.setButton( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_no ), this );
		dialog.setCanceledOnTouchOutside( false );
	}

	@Override
	public void onDismiss (DialogInterface dialog)
	{
		super.onDismiss( dialog );

		// response hands the final result code to the parent fragment.
		if ( _result != null ) {
			response( getParentFragment(), _result.intValue() );
		}

		// Closes the content list from MediaList so it is not held after the dialog goes away.
		if ( _list != null ) {
			_list.close();
			_list = null ;
		}
	}


	@Override	//TaskList.Listener
	public void onTaskReset (List<Class<?>> tasks)
	{
		// Counts come first so progress totals are known before any transfer. With only contacts
		// the order is ContactsCount, ContactsTransfer, TaskEnd, and _count1 stays 0.
		if  ( _media != null ) {
			tasks.add( MediaCount.class );
		}
		if  ( _contacts != null ) {
			tasks.add( ContactsCount.class );
		}
		if  ( _media != null ) {
			tasks.add( MediaList.class );
		}
		if  ( _contacts != null ) {
			tasks.add( ContactsTransfer.class );
		}
		tasks.add( TaskEnd.class );
	}

	@Override	//TaskList.Listener
	public boolean onTaskRequest (Class<?> task)
	{
		if ( progressCanceled ) {
			return false;
		}

		boolean result = false ;
		if ( MediaCount.class.equals( task ) ) {
			result = TaskServer.request( new MediaCount( _media.select.getAfter() ), this );
		} else if ( ContactsCount.class.equals( task ) ) {
			result = TaskServer.request( new ContactsCount(), this );
		} else if ( MediaList.class.equals( task ) ) {
			result = TaskServer.request( new MediaList( _media.select.getAfter() ), this );
		} else if ( ContactsTransfer.class.equals( task ) ) {
			// Contacts progress continues from the media count, out of the combined total.
			result = TaskServer.request( new ContactsTransfer( new TaskList.Progress( _count1, _count1 + _count2 ) ), this );
		} else if ( TaskEnd.class.equals( task ) ) {
			result = TaskServer.request( new TaskEnd( 500L ), this );
		}
		if ( result ) {
			// While a task runs, the negative button is enabled and labelled Cancel.
			enable( DialogInterface.BUTTON_NEGATIVE, true );
			update( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_cancel ) );
			progress( Progress.HORIZONTAL2 );
		}

		return result;
	}

	@Override	//TaskList.Listener
	public void onTaskEnd (int result)
	{
		progress( null );
		// Recorded on every end, including after cancel, so onDismiss can report it.
		_result = Integer.valueOf( result );
		if(progressCanceled) {
			setActive( _view_1 );
			_view_1.setMsg( R.string.canceled_msg );
			update( DialogInterface.BUTTON_POSITIVE, null );
			update( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_close ) );
			getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		} else {
			// On success, the backup time is saved and the dialog closes; on failure, the message
			// panel shows an error, the positive button's label is cleared and the negative button
			// reads Close.
			if ( result == Task.Result.SUCCESS ) {
				complete();
				close();
			} else {
				setActive( _view_1 );
				_view_1.setMsg( R.string.backup_transfer_msg_2 );
				update( DialogInterface.BUTTON_POSITIVE, null );
				update( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_close ) );
			}
			getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		}
	}


	private void onTaskEnd (final MediaCount task)
	{
		_count1 = task.count();
		_tasks.request();
	}

	private void onTaskEnd (final ContactsCount task)
	{
		_count2 = task.count();
		_tasks.request();
	}

	private void onTaskEnd (final MediaList task)
	{
		ContentList list = task.list();
		// A null list cancels the task list with the task's own result, and the following request
		// lets the list reach its end.
		if ( list != null ) {
			_list = list;
			// Media transfer progress runs from 0 out of the combined count, the same range that
			// ContactsTransfer continues from.
			_transfers.progress( 0, _count1 + _count2 );
			_transfers.request( TransferList.Action.NORMAL );
		} else {
			_tasks.cancel( task.result() );
			_tasks.request();
		}
	}

	private void onTaskEnd (final ContactsTransfer task)
	{
		// Only a failed contacts transfer cancels the list; either way the next entry is
		// requested.
		if ( task.result() != Task.Result.SUCCESS ) {
			_tasks.cancel( task.result() );
		}
		_tasks.request();
	}

	@Override	//TaskServer.Listener<Task>
	public void onTaskEnd (final Task task)
	{
		if ( task instanceof MediaCount ) {
			onTaskEnd( (MediaCount)task );
		} else if ( task instanceof ContactsCount	) {
			onTaskEnd( (ContactsCount)task );
		} else if ( task instanceof MediaList ) {
			onTaskEnd( (MediaList)task );
		} else if ( task instanceof TaskTransfer ) {
			// Transfer task ends go to the TransferList, which moves to the next item or finishes
			// through onTransferEnd.
			_transfers.end( (TaskTransfer)task );
		} else if ( task instanceof ContactsTransfer ) {
			onTaskEnd( (ContactsTransfer)task );
		} else {
			_tasks.request();
		}
	}


	@Override	//TransferList.Listener
	public ContentItem onTransferItem (int index)
	{
		// Indexes outside the list, or the absence of a list, give null.
		return (_list != null && index >= 0 && index < _list.count())
			? _list.get( index ) :null ;
	}

	@Override	//TransferList.Listener
	public boolean onTransferRequest (TransferList.Action action, ContentItem media, TaskList.Progress progress)
	{
		DbgMgr.output( "BackupTransfer.onTransferRequest" );
		if ( progressCanceled ) {
			return false;
		}
		boolean result = false ;

		final Uri uri = media.uri();
		final String type = media.type();
		final long time = media.time();
		final Uri target = StorageExternal.getTarget( type, null );

		DbgMgr.output( "uri = " + uri );
		DbgMgr.output( "type = " + type );
		DbgMgr.output( "time = " + time );
		DbgMgr.output( "target = " + target );

		// Items the connector does not select for their uri and time are forced to SKIP, so they
		// still pass through a task with the shared progress object.
		if ( ! _media.select.isSelected( uri, time ) ) {
			action = TransferList.Action.SKIP;
		}

		// Each action maps to one transfer task: NORMAL to TaskTransfer1, REPLACE to 2, RENAME to
		// 3, EDIT to 4 with the name typed in the rename panel, and SKIP to 5.
		if ( action == TransferList.Action.NORMAL ) {
			result = TaskServer.request( new TaskTransfer1( target, TaskTransfer.Mode.BACKUP, uri, progress ), this );
		} else if ( action == TransferList.Action.REPLACE ) {
			result = TaskServer.request( new TaskTransfer2( target, TaskTransfer.Mode.BACKUP, uri, progress ), this );
		} else if ( action == TransferList.Action.RENAME ) {
			result = TaskServer.request( new TaskTransfer3( target, TaskTransfer.Mode.BACKUP, uri, progress ), this );
		} else if ( action == TransferList.Action.EDIT ) {
			result = TaskServer.request( new TaskTransfer4( target, _view_3.getName(), TaskTransfer.Mode.BACKUP, uri, progress ), this );
		} else if ( action == TransferList.Action.SKIP ) {
			result = TaskServer.request( new TaskTransfer5( TaskTransfer.Mode.BACKUP, 1, progress ), this );
		}
		if ( result ) {
			progress( Progress.HORIZONTAL2 );
		}

		return result;
	}

	@Override	//TransferList.Listener
	public boolean onTransferConfirm (int reason, ContentItem media, String name)
	{
		// Progress is hidden while the user decides; true is returned only for the two reasons
		// that show a panel, and false for any other reason.
		progress( null );
		boolean result = false ;
		if ( reason == TaskTransfer.Result.EXISTS_NAME ) {
			// The conflict panel has its own choices, so the dialog's positive label is cleared
			// and only Cancel remains.
			setActive( _view_2 );
			_view_2.setName( name );
			update( DialogInterface.BUTTON_POSITIVE, null );
			update( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_cancel ) );
			result = true;
		} else if ( reason == TaskTransfer.Result.EDIT_NAME ) {
			// The rename panel needs confirming, so the positive button reads OK and is forwarded
			// to that panel in onClick.
			setActive( _view_3 );
			_view_3.setName( name );
			update( DialogInterface.BUTTON_POSITIVE, getString( R.string.dialog_ok ) );
			update( DialogInterface.BUTTON_NEGATIVE, getString( R.string.dialog_cancel ) );
			result = true;
		}
		return result;
	}

	@Override	//TransferList.Listener
	public void onTransferEnd (int result)
	{
		// Content observers are notified after the media pass; a failure cancels the list, and the
		// request moves on to contacts or the end.
		ContentServer.notify( getActivity() );

		if ( result != Task.Result.SUCCESS ) {
			_tasks.cancel( result );
		}
		_tasks.request();
	}


	@Override	//PanelMsg.Listener
	public void onPanelAction (PanelMsg view, int button)
	{
		if ( button == DialogInterface.BUTTON_POSITIVE ) {
			// Pressing Yes on the message panel sets _result to 0, so a dismiss from here on
			// reports a value, and then starts the first task.
			_result = Integer.valueOf( 0 );
			_tasks.request();
		}
	}

	@Override	//PanelTransfer1.Listener
	public void onPanelAction (PanelTransfer1 view, TransferList.Action action, boolean auto)
	{
		// The chosen action is applied to the current item and, if auto is set, also handed to
		// auto.
		_transfers.request( action );
		if ( auto ) {
			_transfers.auto( action );
		}
	}

	@Override	//PanelTransfer2.Listener
	public void onPanelAction (PanelTransfer2 view)
	{
		_transfers.request( TransferList.Action.EDIT );
	}


	@Override	//DialogInterface.OnClickListener
	public void onClick (DialogInterface dialog, int which)
	{
		if ( which == DialogInterface.BUTTON_POSITIVE ) {
			// The positive button acts only on the message panel and the rename panel; the
			// conflict panel leaves it without a label.
			if ( isActive( _view_1 ) ) {
				_view_1.action( DialogInterface.BUTTON_POSITIVE );
			} else if ( isActive( _view_3 ) ) {
				_view_3.action();
			}
		} else {
			// Any other button clears the keep-screen-on flag and cancels.
			getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			cancel();
		}
	}

	@Override
	protected void cancel()
	{
		// The flag is set before super.cancel runs, so callbacks triggered during cancellation
		// already see it.
		progressCanceled = true;
		super.setProgressIgnore(true);
		super.cancel();
	}


	private void complete ()
	{
		// Only the parts that were part of this backup get their time updated.
		if ( _media != null ) {
			SettingBackup.setMedia( _time );
		}
		if ( _contacts != null ) {
			SettingBackup.setContacts( _time );
		}
	}


	private void setActive (View target)
	{
		// isActive relies on visibility to tell which of the three panels setActive chose.
		UtilView.toggle( target, _view_1, _view_2, _view_3 );
	}


	private static boolean isActive (View target)
	{
		return target.getVisibility() == View.VISIBLE;
	}




}
