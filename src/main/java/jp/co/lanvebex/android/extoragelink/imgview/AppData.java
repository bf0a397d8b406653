/*
 * Holds the shared state of the image viewer screen and routes its lifecycle calls and commands.
 * The constructor reads the file list from the activity's intent, widens a single mlfs path into
 * every image in that folder, and creates the loader, the command manager and MainMgr. The
 * activity forwards resume and pause, which start and stop the loader thread around MainMgr's own
 * hooks. Commands go through CommandMgr to the listener, which first offers each one to the
 * current phase manager. If COMMAND_INITAPP is not consumed there, the listener builds the view,
 * points the loader at the list's current index, starts the main loop and requests the image view
 * phase.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.mountusb.CommandMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.calvero.io.File;

public class AppData {

	private ImageViewActivity mActivity = null;
	private FrameView mFrameView = null;
	private CommandMgr mCommandMgr = null;
	private ImageLoader mImageLoader = null;
	private int mCurrentPageNo = 0;
	/**
	 * Set true only when COMMAND_INITAPP reaches the listener's own handling; isInit reports it.
	 */
	private boolean mFlagInit = false;
	private MainMgr mMainMgr = null;

	/**
	 * Filled once from the launching intent in the constructor; ImageLoader reads paths and size
	 * from it by index.
	 */
	private ImageFileList mImageFileList = null;

	//----------------
	//Init
	//----------------

	public AppData(ImageViewActivity activ)
	{
		mActivity = activ;

		mImageLoader = new ImageLoader(this);

		// The listener field initialiser runs before the constructor body, so mOnCommandListener
		// is already non-null here.
		mCommandMgr = new CommandMgr(mOnCommandListener);

		mMainMgr = new MainMgr(this);

		// The list must be loaded before setupImageFileList runs, because that method only acts
		// when exactly one entry came in.
		mImageFileList = new ImageFileList();
		mImageFileList.load(activ.getIntent());
		setupImageFileList();

		//USBFileMgrの準備
		if(USBFileMgr.getInst() == null) USBFileMgr.createNew(getContext(), false);

	}

	//----------------
	//Start
	//----------------

	public void start()
	{

	}

	//----------------
	//Resume
	//----------------

	public void resume()
	{
		// The loader thread is restarted on each resume because pause stops it; start does nothing
		// while a thread is still executing.
		getImageLoader().start();
		getMainMgr().onResume();					//MainMgrのonResume
	}

	/* ---------------------------------------------
	 * Stop
	 * --------------------------------------------- */
	public void stop() {

	}

	//----------------
	//Pause
	//----------------

	public void pause()
	{
		// The reverse of resume: MainMgr is paused before the loader thread is asked to stop.
		getMainMgr().onPause();	//MainMgrのonPause
		getImageLoader().stop();
	}


	//----------------
	//Destroy
	//----------------

	public void destroy()
	{

	}

	//----------------
	//backkeyの有効を返す。
	//----------------
	public boolean backKey()
	{
		return true;
	}



	//=======================
	//Common method
	//=======================

	public MainMgr getMainMgr(){return mMainMgr;}
	public int getCurrentPageNo(){return mCurrentPageNo;}

	public Context getContext(){return mActivity;}
	public ImageLoader getImageLoader(){return mImageLoader;}

	public boolean isInit(){return mFlagInit;}

	public FrameView getFrameView(){return mFrameView;}

	public ImageFileList getImageFileList(){return mImageFileList;}

	public void showView()
	{
		// FrameView is built here, not in the constructor, so getFrameView returns null until
		// COMMAND_INITAPP has been handled.
		if(mActivity != null)
		{

			mFrameView = new FrameView(mActivity, this);
			mActivity.setContentView(mFrameView);
		}
	}

	//========================
	//リストは一つ、パス名が/mlfs/で始まるなら同じフォルダ内のファイルを探して追加する。
	//========================
	private void setupImageFileList()
	{
		// A list of two or more is kept as given. Example: one entry in an mlfs folder holding
		// a.jpg, b.txt and c.png, with c.png opened, gives [a.jpg, c.png] in listFiles order and
		// current index 1.
		if(mImageFileList.size() == 1)
		{
			String path = mImageFileList.getImageFilePath(0);
			if(USBFileMgr.isMlfs(path))
			{
				// Clearing also resets the current index to 0, which stays if the opened file is
				// not matched during the scan.
				mImageFileList.clear();
				String pathMlfs = USBFileMgr.getMLFSPath(path);
				File mlfsFolder = new File(pathMlfs);
				// The scan covers the parent folder of the opened file, so its siblings can be
				// browsed.
				mlfsFolder = mlfsFolder.getParentFile();

				File[] files = mlfsFolder.listFiles();
				int cnt = 0;
				int lastImageFileIndex = 0;
				String fn = null;
				String mtype = null;
				if(files != null)
				{
					for(cnt = 0;cnt < files.length;cnt++)
					{
						File file = files[cnt];
						if(file.isFile())
						{
							fn = file.getAbsolutePath();
							mtype = Funcs.getMimeType(fn);
							if(mtype != null)
							{
								mtype = mtype.toLowerCase();
								// Keeps only MIME types starting with "image", compared after
								// lowercasing; files with no known type are skipped.
								if(mtype.indexOf("image") == 0)
								{//画像は追加
									mImageFileList.add(file.getAbsolutePath(), AppStatics.PATHTYPE_PATH_MLFS);

									// The opened file is matched by absolute path so the viewer
									// starts on it rather than on the first image.
									if(pathMlfs.equals(file.getAbsolutePath()))
									{
										lastImageFileIndex = mImageFileList.size() - 1;
									}

								}
							}
						}
					}
				}

				mImageFileList.setCurrentIndex(lastImageFileIndex);
			}
		}
	}

	//=======================
	//Command method
	//=======================

	public void sendCommand(int cid)
	{
		sendCommand(cid, 0, 0, null, 0);
	}

	public void sendCommand(int cid, int par1, int par2)
	{
		sendCommand(cid,par1, par2, null,0);
	}

	public void sendCommand(int cid, int par1, int par2, Object object, int data2)
	{
		// Every overload ends here, with unused parameters set to 0 or null.
		if(mCommandMgr != null) mCommandMgr.sendCommand(cid,par1, par2, object, data2);
	}

	//=======================
	//コマンドリスナー
	//=======================
	private CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener()
	{
		// A non-zero return from the current phase manager's onCommand consumes the command and
		// skips the default handling below.
		public void onExecute(int cid, int subPhaseID, int stopPhaseID, Object object)
		{
			//MainMgrのCurrentPhaseMgrのonCommandをこのスレッド上で呼ぶ
			if(getMainMgr() != null && getMainMgr().getCurrentPhaseMgr() != null)
			{
				//呼ばれたメソッドが0以外を返せば処理完了
				if(getMainMgr().getCurrentPhaseMgr().onCommand(cid, subPhaseID, stopPhaseID) != 0)
				{
					return; //処理完了
				}
			}

			// Order matters: the view exists and mFlagInit is set before the main loop starts. The
			// loader begins at index -1, so any list index differs and raises its change request,
			// and the restarted thread buffers around the opened image.
			if(cid == AppStatics.COMMAND_INITAPP)
			{
				showView();	//画面表示
				mFlagInit = true;

				getImageLoader().setCurrentIndex(getImageFileList().getCurrentIndex());
				getImageLoader().start();


				getMainMgr().startMainLoopThread();	//別スレッドでのメイン処理開始


				//最初のフェーズへ
				getMainMgr().reqChangePhase(AppStatics.PHASE_IMAGEVIEW);	//メインルーチン処理を開始する。
			}

		}
	};

}
