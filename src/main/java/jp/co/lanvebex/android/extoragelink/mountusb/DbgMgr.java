/*
 * Debug helpers for logging and toasts. output and output2 either send a line to Logcat under a
 * fixed tag or append it to a text file in the external storage root, chosen by two private flags.
 * With DBGLOG false, output, output2 and delLogFile return without doing anything; dbg and
 * showToast do not check the flags.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/* --------------------------------------------------------------------------- */

public class DbgMgr
{
	private static boolean DBGLOG;
	private static boolean DBGLOG_FILE;

	/* ------------------------------------------------------------------- */
	public static String getCurrentTime()
	{
		// Milliseconds since the epoch, as text.
		return  "" + System.currentTimeMillis();
	}

	public static void outputTime()
	{
		output(getCurrentTime());
	}

	/* ------------------------------------------------------------------- */
	public static void dbg(String str)
	{
		Log.d("EXtorage", str);
	}
	/* ------------------------------------------------------------------- */

	public static void delLogFile() {

		if (!DBGLOG) return;

		try
		{
			File file = new File(Environment.getExternalStorageDirectory(),
				"" + "_EXtorageLinkLog.txt"
			);

			file.delete();

		} catch(Exception e)
		{
		}
	}

	public static void output(String str)
	{
		if(!DBGLOG) return;

		if (!DBGLOG_FILE)
		{
			dbg(str);
		} else
		{
			try
			{
				File file = new File(Environment.getExternalStorageDirectory(),
					"" + "_EXtorageLinkLog.txt"
					);

				// The file is opened, appended to and closed for each line, so every line reaches
				// the file before the call returns. Any failure, such as missing storage access,
				// is dropped, so logging never throws into callers.
				FileWriter fw = new FileWriter(file.getAbsolutePath(), true);
				PrintWriter pw = new PrintWriter(new BufferedWriter(fw));

				pw.println(str);
				pw.flush();
				pw.close();
				fw.close();

			} catch(Exception e)
			{
			}
		}
    }
	/* ------------------------------------------------------------------- */
	public static void output2(String str)
	{
		if(!DBGLOG) return;

		if (!DBGLOG_FILE)
		{
			dbg(str);
		} else
		{
			try
			{
				// Writes to a second log file, which delLogFile leaves in place.
				File file = new File(Environment.getExternalStorageDirectory(),
						"" + "_EXtorageLinkLog2.txt"
				);

				FileWriter fw = new FileWriter(file.getAbsolutePath(), true);
				PrintWriter pw = new PrintWriter(new BufferedWriter(fw));

				pw.println(str);
				pw.close();
				fw.close();

			} catch(Exception e)
			{
			}
		}
	}

	public static void showToast(Context context, String message){
		// A null message shows nothing; Toast needs a thread with a Looper, normally the main one.
		if(message != null){
			// 画面下部にメッセージを表示
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
