/*
 * Reports when mount state has settled. await posts the Listener itself through EventServer; the
 * subscriber, on the main thread, asks TaskServer to run a Wait task that does nothing and, when
 * the task ends, passes MountFolder.isMount() to the listener. init must have registered the
 * subscriber before await, or the posted listener reaches no handler.
 */
package jp.co.lanvebex.android.extoragelink.mount;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * USBデバイス及びマウントを待ちます。
 * <p>USB及びマウント後の遅延処理を中継します。
 */
public class MountWaiter
{
	/**
	 * 待機リクエストを受け取ります。
	 */
	private static final Object _event = new Object()
	{
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(Listener listener)
		{
			// Any Listener posted on the bus lands here, not only those passed through await.
			wait2(listener);
		}
	};

	/**
	 * 初期化。
	 */
	public static void init()
	{
		EventServer.register(_event);
	}

	/**
	 * 完了を通知するリスナー。
	 */
	public interface Listener
	{
		void onMountStabled(boolean mount);
	}

	/**
	 * USBデバイスの遷移を待ちます。
	 * @param listener リスナー。
	 */
	public static void await(@NonNull Listener listener)
	{
		wait1(listener);
	}

	/**
	 * USBデバイスの遷移を待ちます。
	 * @param listener リスナー。
	 */
	private static void wait1(@NonNull Listener listener)
	{
		EventServer.post(listener);
	}

	/**
	 * マウント後の遷移を待ちます。
	 * @param listener リスナー。
	 */
	private static void wait2(@NonNull Listener listener)
	{
		boolean result = TaskServer.request
		(
			new Wait()
		,	new TaskServer.Listener<Wait>()
			{
				@Override
				public void onTaskEnd(@NonNull Wait task)
				{
					end(listener);
				}
			}
		);
		// If TaskServer refuses the task, the listener is still answered at once, so every
		// accepted listener gets exactly one callback.
		if (!result)
		{
			//予約に失敗した場合は直ちに終了を通知する。
			end(listener);
		}
	}

	/**
	 * USBデバイスの遷移待ちの終了を通知します。
	 * @param listener リスナー。
	 */
	private static void end(@NonNull Listener listener)
	{
		// The value is read at the moment of the callback, so it reflects the folder map then, not
		// when await was called.
		listener.onMountStabled(MountFolder.isMount());
	}

	/**
	 * 何もしないものを定義します。
	 */
	private static class Wait extends Task
	{

		@Override
		protected void onExecute(@NonNull Context context)
		{
			// Succeeds at once; it serves only as an entry that TaskServer runs before the
			// listener is told.
			result(Result.SUCCESS);
		}
	}

}
