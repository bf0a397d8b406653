/*
 * Computes backup data for media and contacts as a sequence of background tasks and reports the
 * result to the parent fragment. onActivityCreated reads the Media and Contacts arguments and
 * starts a TaskList whose order is fixed in onTaskReset. Each task's end stores its output and
 * requests the next entry, so both counts are known before the two calc tasks build their progress
 * ranges. When the list finishes, the dialog closes, a toast appears on failure, and the collected
 * data goes to a parent that implements Listener.
 */
package jp.co.lanvebex.android.extoragelink.dialog.backup;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.select.content.SelectBackup;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer2;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskEnd;
import jp.co.lanvebex.android.extoragelink.task.TaskList;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.backup.ContactsCalc;
import jp.co.lanvebex.android.extoragelink.task.backup.ContactsCount;
import jp.co.lanvebex.android.extoragelink.task.backup.DataCalc;
import jp.co.lanvebex.android.extoragelink.task.backup.MediaCalc;
import jp.co.lanvebex.android.extoragelink.task.backup.MediaCount;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

public class BackupCalc
	extends DialogTask
	implements TaskList.Listener, TaskServer.Listener<Task>
{
	
	
	
	
	private static class Argument
	{
		static final String MEDIA = "media";
		static final String CONTACTS = "contacts";
	}
	
	
	/**
	 * Either argument is null when its calc task never ended, for example after an earlier step
	 * failed.
	 */
	public interface Listener {
		abstract void onBackupCalcd (final DataCalc.Media media, final DataCalc.Contacts contacts);
	}
	
	
	/**
	 * Serializable so it can travel in the argument Bundle; select supplies the media selection
	 * for MediaCalc.
	 */
	public static class Media
		implements Serializable
	{
		final SelectServer2.Connector select;
		
		
		public Media (final SelectServer2.Connector select)
		{
			this.select = select;
		}
		
	}
	
	
	public static class Contacts
		implements Serializable
	{
		/**
		 * Passed unchanged to ContactsCalc.
		 */
		final long after;
		
		
		public Contacts (final long after)
		{
			this.after = after;
		}
		
	}
	
	
	
	
	public static BackupCalc newInstance (final Media media, final Contacts contacts)
	{
		final Bundle args = new Bundle();
		args.putSerializable( Argument.MEDIA, media );
		args.putSerializable( Argument.CONTACTS, contacts );
		
		final BackupCalc dialog = new BackupCalc();
		dialog.setArguments( args );
		return dialog;
	}
	
	
	private final TaskList _tasks = new TaskList( this );
	private Media _media;
	private Contacts _contacts;
	/**
	 * _count1 comes from MediaCount and _count2 from ContactsCount; their sum is the progress
	 * total for both calc steps.
	 */
	private int _count1, _count2;
	private DataCalc.Media _data1;
	private DataCalc.Contacts _data2;
	
	
	@Override
	protected void onCreateDialog (AlertDialog dialog)
	{
		dialog.setTitle( R.string.backup_calc );
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated( savedInstanceState );
		final Bundle args = getArguments();
		_media = (Media)args.getSerializable( Argument.MEDIA );
		_contacts = (Contacts)args.getSerializable( Argument.CONTACTS );

		// reset fills the task order through onTaskReset, and request starts the first entry.
		_tasks.reset();
		_tasks.request();
	}
	
	
	@Override	//TaskList.Listener
	public void onTaskReset (List<Class<?>> tasks)
	{
		tasks.add( MediaCount.class );
		tasks.add( ContactsCount.class );
		tasks.add( MediaCalc.class );
		tasks.add( ContactsCalc.class );
		tasks.add( TaskEnd.class );
	}
	
	@Override	//TaskList.Listener
	public boolean onTaskRequest (Class<?> task)
	{
		boolean result = false ;
		
		Task staff = null ;
		if ( MediaCount.class.equals( task ) ) {
			staff = new MediaCount( 0L );
		} else if ( ContactsCount.class.equals( task ) ) {
			staff = new ContactsCount();
		} else if ( MediaCalc.class.equals( task ) ) {
			// Media progress starts at 0 and contacts progress at _count1, both out of _count1 +
			// _count2; with 30 media and 10 contacts the total is 40 and contacts run from 30 to
			// 40.
			staff = new MediaCalc( new SelectBackup( _media.select.getSelect() ), new TaskList.Progress( 0, _count1 + _count2 ) );
		} else if ( ContactsCalc.class.equals( task ) ) {
			staff = new ContactsCalc( _contacts.after, new TaskList.Progress( _count1, _count1 + _count2 ) );
		} else if ( TaskEnd.class.equals( task ) ) {
			staff = new TaskEnd( 500L );
		}
		if ( staff != null ) {
			// The horizontal progress bar is shown only when the server accepts the task;
			// otherwise false is returned for this entry.
			if ( TaskServer.request( staff, this ) ) {
				progress( Progress.HORIZONTAL );
				result = true;
			}
		}
		
		return result;
	}
	
	@Override	//TaskList.Listener
	public void onTaskEnd (int result)
	{
		progress( null );
		close();
		
		// On failure a toast is shown, but the listener is still called below with whatever data
		// was gathered.
		if ( result != Task.Result.SUCCESS ) {
			UtilPopup.toast( this, R.string.backup_calc_msg );
		}
		
		// If the parent does not implement Listener, the cast gives null and nothing is reported.
		Listener listener = UtilClass.cast( getParentFragment(), Listener.class );
		if ( listener != null ) {
			listener.onBackupCalcd( _data1, _data2 );
		}
	}
	
	
	private void onTaskEnd (final MediaCount task)
	{
		_count1 = task.count();
		_tasks.request();
	}
	
	private void onTaskEnd (final ContactsCount task)
	{
		_count2 =  task.count();
		_tasks.request();
	}
	
	
	@Override	//TaskServer.Listener<Task>
	public void onTaskEnd (final Task task)
	{
		// Every branch ends in a request, so the list advances after each task; TaskEnd falls into
		// the last branch.
		if ( task instanceof MediaCount ) {
			onTaskEnd( (MediaCount)task );
		} else if ( task instanceof ContactsCount	) {
			onTaskEnd( (ContactsCount)task );
		} else if ( task instanceof MediaCalc ) {
			_data1 = ((MediaCalc)task).data();
			_tasks.request();
		} else if ( task instanceof ContactsCalc ) {
			_data2 = ((ContactsCalc)task).data();
			_tasks.request();
		} else {
			_tasks.request();
		}
	}
	
	
	
	
}
