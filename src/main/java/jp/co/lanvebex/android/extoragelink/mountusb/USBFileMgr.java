package jp.co.lanvebex.android.extoragelink.mountusb;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.lanvebex.android.extoragelink.util.UtilStream;
import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.fs.TransferSetting;
import jp.co.calvero.io.File;

public class USBFileMgr
{ 		
	/**
	 * Result callback for initMgr: the first value is true only when the mode reached MODE_AOA,
	 * and the kind is the mMode value at that moment.
	 */
	public interface OnDevPermit
	{
	    public void onPermission(boolean result, int kind);
	}

	public interface OnUsbDevPermit
	{
		public void onReceive(UsbDevice device);
	}


    private Context mContext		  = null;
    private CommandMgr mCommandMgr	  = null;
    private OnDevPermit mOnDevPermit = null;
    /**
     * Becomes MODE_AOA only inside initMLFS, and goes back to MODE_UNKNOWN when no usable mount
     * point is found, at the start of each COMMAND_AOASDK_INITED, or on reset().
     */
    private int mMode = Def.MODE_UNKNOWN;
    private AOADev mAOADev = null;
    private String mMountPointRootPath = null;
    /**
     * Keeps File.init from running again while it is set; the initMgr worker thread clears it
     * before posting its command, so every init cycle rebuilds the MLFS driver.
     */
    private boolean mInitMlfs = false;
    private LocalHttpServer mLocalHttpServer = null;
    private LocalHttpServer mLocalHttpServer2 = null;
    private AOAMountChecker mAOAMountChecker = null;
    private ActionAOAFile mActionAOAFile = null;    
    /**
     * Time of the last initDeviceSDK call; initMgr uses it to shorten the wait it passes on when
     * the SDK was started long ago.
     */
    private long mInitDevSdkTime = 0;

    //シングルトン
    private static USBFileMgr mInstance = null;
    /**
     * Returns null until createNew has run; each createNew replaces the shared instance.
     */
    public  static USBFileMgr getInst()									{return mInstance;}
    public  static void       createNew(Context context)				{mInstance = new USBFileMgr(context);}
    public  static void       createNew(Context context, boolean fLibrary)	{mInstance = new USBFileMgr(context, fLibrary);}
    public USBFileMgr(Context context)
    {
    	initClass(context, true);
    }
    public USBFileMgr(Context context, boolean fLibrary)
    {
    	initClass(context, fLibrary);
    }
	/**
	 * mOnCommandListener is a field initializer, so it is already set when this runs and
	 * CommandMgr gets a non-null listener.
	 */
	private void initClass(Context context, boolean fLibrary)
	{
		mContext = context;

		//コマンド管理クラス
	    mCommandMgr = new CommandMgr(mOnCommandListener);

	    //AOA状態監視クラス
	    mAOAMountChecker = new AOAMountChecker(getContext());
	    mAOAMountChecker.init();

	    //AOAファイル管理クラス
	    mActionAOAFile = new ActionAOAFile(getContext());
	    
	    //HTTPサーバー
        if(mLocalHttpServer == null) mLocalHttpServer = new LocalHttpServer(LOCALSERVER_PORT);
        // With fLibrary false both servers are built but not started; the one-argument constructor
        // passes true. A failed start is only logged and construction goes on.
        if(fLibrary)
        {
			try
			{
				mLocalHttpServer.start();
	        }
	        catch(Exception ex)
	        {
	    	   DbgMgr.output("Exception! LocalHttpServer.start  "+ex);
	        }
        }
	    
	    //HTTPサーバー (2つ目)
	    if(mLocalHttpServer2 == null) mLocalHttpServer2 = new LocalHttpServer(12564);
        if(fLibrary)
        {
			try
			{
				mLocalHttpServer2.start();
	        }
	        catch(Exception ex)
	        {
	    	   DbgMgr.output("Exception! LocalHttpServer2.start  "+ex);
	        }
        }
	}
	public void setMountCheckUri(Uri mountCheckUri)
	{
		mAOAMountChecker.set(mountCheckUri);
	}
    public void onDestroy()
    {
    }
	
    //---UstorageDeviceInstanceの初期化----
    private OnUsbDevPermit mOnUsbDevPermit = new OnUsbDevPermit()
    {
    	public void onReceive(UsbDevice device) 
    	{
    		if(mOnDevPermit != null) mOnDevPermit.onPermission(true, 1);
    	}
    };
    
	private OnDevPermit mOnDevPermit_initMgrListener = null; 
	private long mExecuteTime = 0; 
	/**
	 * True for 3000 ms after the last initMgr call or permission callback; for example, a call at
	 * time T still counts as running at T+2999. The command handler sets mExecuteTime to 0, which
	 * ends the window at once.
	 */
	public boolean isExecute_initMgr()
	{
		return (mExecuteTime + 3000 > System.currentTimeMillis());
	}
	public void initMgr(OnDevPermit listener)
	{
		DbgMgr.output("■■■■■■■　USBFileMgr.initMgr");
		mExecuteTime = System.currentTimeMillis();

		this.mOnDevPermit_initMgrListener = listener;
		
		//SDK初期化時間と現在時刻から待ち時間を算出する
		long wait = 4000 - (int)(System.currentTimeMillis() - mInitDevSdkTime);
		if(wait < 0)
		{
			wait = 1;
		}
		if(wait > 4000)
		{
			wait = 4000;
		}
		// When MLFS is already initialized the extra value passed to sendCommand is 1, not the
		// computed wait.
		final int limit = mInitMlfs ? 1 : (int)wait;
		
        UstorageDeviceInstance instance = UstorageDeviceInstance.getInstance();
        // When init returns true, the command is posted at once with the current permission state;
        // otherwise the result comes through onReceive on a new thread.
        if(instance.init(getContext(), new UstorageDeviceInstance.OnAoaPermissionListener()
		{
			public void onReceive()
			{
				mExecuteTime = System.currentTimeMillis();//コマンドが実行中である確認用
				
				final int timeout = limit;
				new Thread()
				{
					public void run()
					{

				   		// Polls every 10 ms, at most 500 times (about 5 s), until getBlockNum
				   		// turns positive; it gives up silently, and the status is only logged.
				   		if(existGrantedAccessory())
				   		{
					   		//デバイスが初期化できたかチェック
					   		long block = 0;
					   		int limit = 500;
					   		getAOADev().updateDeviceStatus();
					   		while(block <= 0 && limit > 0)
					   		{
					   			try
					   			{
					   				Thread.sleep(10); 
					   			}
					   			catch(Exception ex)
					   			{ 
					   				
					   			}
					   			block = getAOADev().getBlockNum();
					   			int status = getAOADev().getDeviceStatus();
					   			int lun = getAOADev().getLun();
					    		limit--;
					    		DbgMgr.output("■ block = "+block+"    limit = "+limit+"   state = "+status+"     lun = "+lun);
					   		}
				   		} else
				   		{
				    		DbgMgr.output("■ existGrantedAccessory->false");
				   		}
				   		
				   		// Permission is checked again after the polling. The result, not the
				   		// earlier check, decides whether the handler mounts.
				   		boolean isUsbMode = existGrantedAccessory(); 
				   		mInitMlfs = false;
				   		
				   		//後処理はonCommandListenerにて
				        sendCommand(Def.COMMAND_AOASDK_INITED, isUsbMode?1:0, 0,null,timeout);
					}
				}.start();
				
			}
        })) 
        {
        	sendCommand(Def.COMMAND_AOASDK_INITED, (existGrantedAccessory())?1:0, 0, null, limit);
        }
	}

	/**
	 * A null UsbManager leaves accessory null, and the && short-circuit then stops hasPermission
	 * from being called on null.
	 */
	public boolean existGrantedAccessory() 
	{
        UsbAccessory accessory = null;
        UsbManager usbmanager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        if (usbmanager != null) 
        {
            accessory = getConnectedUsbAccessory(getContext());
        }
        return ((accessory != null) && (usbmanager.hasPermission(accessory)));
    }

    //---MLFSの初期化----
	private void initMLFS(Context context, final AOADev aoaDev)
	{
		DbgMgr.output("initMLFS");
        //MLFS初期化
        if(!mInitMlfs)
        {
        	DbgMgr.output("initMLFS - 1");
            int blocksize	= aoaDev.getBlockSize();
			if (blocksize <= 0) 
			{
				// A non-positive block size falls back to 512, so MAX_TRANSFER becomes 1024 × 512
				// = 524288.
				blocksize = 512;
			}
            AOAScsiCmd scsi = new AOAScsiCmd("aoadevice"); 		//dummyパラメータ指定
		    scsi.setAOADev(aoaDev);
		    
        	//██ここから MLFSドライバ初期化 
            ScsiCmd[] scsiCmdList = {scsi};
            File.setUnsupportFS(28);
            TransferSetting.MAX_TRANSFER = 1024 * blocksize;
            File.init(scsiCmdList);
            //██ここまで MLFS初期化 
            mMountPointRootPath = null;
            mInitMlfs = true;
        }

		// Set before the mount point is confirmed; the failure branch below puts it back.
		mMode = Def.MODE_AOA;
        
        //Mount位置取得
        for(int limit=3; (mMountPointRootPath == null) && limit > 0; limit--) 
        {
		    String[] pointlist = File.getMountPath();
		    DbgMgr.output("initMLFS  - pointlist = "+pointlist+"  len=pointlist.length");
		    if(pointlist != null && pointlist.length > 0) mMountPointRootPath = pointlist[0];
		    else
		    {
				try
				{
			    	Thread.sleep(50);
				}
				catch(Exception e)
				{
				}
		    }
        }
	    //MountPoint pointlist[0]が初期化後 mlfsマウント後にすぐ取得できない場合がある  -> for文で回しリトライ
        if(mMountPointRootPath == null)
        {
        	DbgMgr.output("□□□□ error initMLFS mMountPointRootPath==null");
        }else
        {
        	File topdir = new File(mMountPointRootPath);
        	DbgMgr.output("topdir.canWrite() = "+topdir.canWrite());
        	DbgMgr.output("topdir.canRead() = "+topdir.canRead());
        	// A root that cannot be both read and written counts as not mounted.
        	if(!topdir.canWrite() || !topdir.canRead()) mMountPointRootPath = null;
        }
        
	    if(mMountPointRootPath != null)
	    {
	    	setMountCheckUri(getUri(new File(mMountPointRootPath)));
	    }
	    else
	    {
	    	// Clearing mInitMlfs here means the next initMLFS call runs File.init again.
	    	mMode = Def.MODE_UNKNOWN;
	    	mInitMlfs = false;
	    	setMountCheckUri(null);
	    }
	}
	/**
	 * Clears only this object's state; the next initMLFS then runs File.init again.
	 */
	public void reset()
	{
		mMode = Def.MODE_UNKNOWN;
		mMountPointRootPath = null;
    	mInitMlfs = false;
	}
	//---関数----
	public Context getContext()
	{
		return mContext;
	}
	
	public int getMode()
	{
		return mMode;
	}

	public boolean isEnable()
	{
		return mMode == Def.MODE_AOA;
	}
	/**
	 * Goes through getMountPointRootPath, so a null cache first triggers a fresh mount-path query.
	 */
	public boolean isMounted()
	{
		String mountPoint = getMountPointRootPath();
		return (mountPoint != null)?new File(mountPoint).exists():false;
	}
	/**
	 * Fills the cache lazily from the first entry of File.getMountPath; once filled, it stays
	 * until reset() or initMLFS clears it.
	 */
	public String getMountPointRootPath()
	{
		if(mMountPointRootPath == null){
			 String[] pointlist = File.getMountPath();
			 if(pointlist != null && pointlist.length > 0){
				 mMountPointRootPath = pointlist[0];
			 }
		}
		return mMountPointRootPath;
	}
	public Uri getMountPointRootUri()
	{
		String mountPoint = getMountPointRootPath();
		return (mountPoint != null)?getUri(new File(mountPoint)):null;
	}
   
	public AOADev getAOADev()
	{
		return mAOADev;
	}
    public boolean isConnectedAOA()
    {
		UsbAccessory accessory = USBFileMgr.getConnectedUsbAccessory(mContext);
		return accessory != null;
    }
    public ActionAOAFile getActionAOAFile()
    {
    	return mActionAOAFile;
    }
	
    public boolean isInitMlfs()
    {
    	return mInitMlfs;
    }
    public void setInitMlfs(boolean fInit)
    {
    	mInitMlfs = fInit;
    }
    
	/**
	 * Returns null when the context or the UsbManager is null.
	 */
	public static UsbAccessory getConnectedUsbAccessory(Context context)
	{
        if(context != null){
	        UsbManager usbmanager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
	        if(usbmanager != null){
	            return UstorageDeviceInstance.acceptAOADeviceInfo(usbmanager);
	        }
        }
        return null;
	}
	public static final int LOCALSERVER_PORT = 12563;
    public static Uri getUriRoot()
    {
    	return Uri.parse(getUriRootPath());
    }
	private static String getUriRootPath()
	{
		return "content://mlfs/";
	}
    public static Uri getUri(File file)
    {
    	if(file != null){
    		String path = file.getAbsolutePath();
    		if(path.length()>0)
    		{
    			return Uri.parse("content://mlfs"+path);
    		}
    	}
    	return null;
    }
    /**
     * Returns null unless the parent is a directory and filename passes Funcs.checkStr.
     */
    public static Uri getUri(File file, String filename)
    {
    	if(file == null || !file.isDirectory() || !Funcs.checkStr(filename)) return null;
    	return getUri(new File(file, filename));
    }
	public static boolean isExist(Uri uri)
	{
		return isExist(USBFileMgr.create(uri));
	}
	/**
	 * Besides the file existing, the singleton and its AOADev must be present with a device status
	 * above 0.
	 */
	public static boolean isExist(File file)
	{
		return		(file != null) 
					&& file.exists()
					&& getInst() != null 
					&& getInst().getAOADev() != null
					&& getInst().getAOADev().getDeviceStatus() > 0;
					
	}
	public static File create(Uri uri)
	{
		String path = getAbsPath(uri);
		return Funcs.checkStr(path)?new File(path):null; 
	}
	public static String getAbsPath(Uri uri)
	{
		if(uri != null && isMlfs(uri))
		{
			//"content://mlfs" (14文字) 以降をパスとする
			String path = uri.toString().substring(14);
			return (path.length() <= 0)?"/":path;
		}
		return null;
	}
	/**
	 * The prefix must start at index 0; getMLFSPath below accepts it anywhere.
	 */
	public static boolean isMlfs(Uri uri)
	{
		return uri != null && uri.toString().indexOf("content://mlfs") == 0;
	}
	public static boolean isMlfs(String url)
	{
		return url != null && url.indexOf("content://mlfs") == 0;
	}
	//----
	public static String getMLFSPath(Uri uri)
	{
		return (uri != null)?getMLFSPath(uri.toString()):null;
	}
	public static String getMLFSPath(String url)
	{
		if(url != null)
		{
			int index = url.indexOf("content://mlfs");
			return (index >= 0)?url.substring(index + 14):null;
		}else
		{
			return null;
		}
	}
	public static String getLocalServerURL(Uri uri)
	{
		return getLocalServerURL(uri,LOCALSERVER_PORT);
	}
	public static String getLocalServerURL(Uri uri, int port)
	{
		return USBFileMgr.isMlfs(uri)?LocalHttpServer.getUrlForLocalServer(uri,port):null;
	}
	//----
	public static String getUriStringFromUrl(String url, boolean fLocalServerUrl)
	{
		String uriString = null;
	    if(Funcs.checkStr(url))
	    {
	    	if(fLocalServerUrl)
	    	{
	    		//ローカルサーバーのURL部分を削除
		        String prefix = LocalHttpServer.getUrlForLocalServer(null,0);
		        if(prefix != null && url.indexOf(prefix) == 0)
		        {
		        	url = url.substring(prefix.length());
		        	if(Funcs.checkStr(url))
		        	{
		        		uriString = url;
		        	}else
		        	{
		        		//--検索対象外---失敗させる
		        	}
		        }else
		        {
		        	//--検索対象外---失敗させる
		        }
	    	}else{
	    		uriString = (url.indexOf("/") == 0)?url.substring(1):url; 
	    	}
	    }
        return uriString;
	}
	/**
	 * Starts the copy on its own thread and returns before it finishes.
	 */
	public static void copyFile(String localFile, Uri uriLocalFile, Uri uriMlfsDir)
	{
		CopyFileThread thread = new CopyFileThread();
		thread.mInternalFile = localFile;
		thread.mUriInternalFile = uriLocalFile;
		thread.mUriFolder = uriMlfsDir;
		thread.start();
	}
	/**
	 * Copies only from a non-MLFS source into an MLFS folder. The write is still attempted when
	 * createNewFile returns false.
	 */
	private static class CopyFileThread extends Thread
	{
		public String mInternalFile = null;
		public Uri mUriInternalFile = null;
		public Uri mUriFolder = null;
		
		public void run()
		{
			DbgMgr.output("CopyFileThread-run--start");
			try
			{
				DbgMgr.output("CopyFileThread-run--mInternalFile = "+mInternalFile);
				DbgMgr.output("CopyFileThread-run--mUriInternalFile = "+mUriInternalFile);
				DbgMgr.output("CopyFileThread-run--mUriFolder = "+mUriFolder);
				if(mInternalFile != null)
				{
					String filename = new java.io.File(mInternalFile).getName();
				    if(filename != null && mUriInternalFile != null && mUriFolder != null)
				    {
					    if(isMlfs(mUriFolder) && !isMlfs(mUriInternalFile))
					    {
					    	File folder = create(mUriFolder);
					    	if(folder != null)
					    	{
					    		File newFile = new File(folder, filename);
					    		if(!newFile.createNewFile())
				    			{
					    			DbgMgr.output("CopyFileThread-run--ERROR! createNewFile");
					    		}
						    	Uri fileUri = getUri(newFile); 
								DbgMgr.output("CopyFileThread-run--write -> " +
									UtilStream.write(
											USBFileMgr.getInst().getContext().getContentResolver(), 
											fileUri, mUriInternalFile, 
											newFile.getName(), 0L));
					    	}
					    }
				    }
				}
			}catch(Exception ex)
			{
				DbgMgr.output("CopyFileThread-run--Exception! "+ex);
			}finally
			{
				DbgMgr.output("CopyFileThread-run--finally");
				// The local file is deleted whether the copy succeeded, failed or was skipped.
				if(mInternalFile != null)
				{
					new java.io.File(mInternalFile).delete();
				}
			}
			DbgMgr.output("CopyFileThread-run--end");
		}
	}

	/**
	 * Only the first call creates an AOADev. The handle attach always runs on its own thread,
	 * alongside the rest of this method.
	 */
	public void initDeviceSDK(Context context, final boolean fSynchronize, final OnInitDeviceSDKResultListener listener)
	{
		//AOADev
		if(mAOADev == null){
			mAOADev = new AOADev(getContext());
		}
		
		//デバイスハンドルのアタッチを試みる
		new Thread()
		{
			public void run()
			{
				UstorageDeviceInstance.getInstance().tryAttachDeviceHandle(context, null);
			}
		}.start();

		if(fSynchronize)
		{
	        //AOA
			//以下ライブラリをロードする initDeviceCommandDll("")
			String dllPath = "";
			getAOADev().initDeviceCommandDll(dllPath); 
			getAOADev().updateDeviceStatus();
			DbgMgr.output("initDeviceSDK,run---getDeviceStatus = "+getAOADev().getDeviceStatus());
			DbgMgr.output("initDeviceSDK,run---getBlockNum = "+getAOADev().getBlockNum());
		}
		// initMgr measures its 4000 ms budget from this time; in synchronous mode that is after
		// the status update.
		mInitDevSdkTime = System.currentTimeMillis();
		// With fSynchronize the listener's onEnd runs here only; otherwise the thread below calls it.
		if(fSynchronize)
		{				
			if(listener != null)
			{
				listener.onEnd();
			}
		}
		
		
		// Started in both modes, but with fSynchronize true it does nothing.
		new Thread()
		{
			public void run()
			{
				if(!fSynchronize)
				{
					if(existGrantedAccessory())
					{
						//デバイスが初期化できたかチェック
						long block = 0;
						int limit = 500;
				   		getAOADev().updateDeviceStatus();
						// Same bounded 500 × 10 ms poll as in initMgr; onEnd follows whether or
						// not blocks appeared.
						while(block <= 0 && limit > 0)
						{
							try
							{
								Thread.sleep(10); 
							}
							catch(Exception ex)
							{ 
								
							}
							block = getAOADev().getBlockNum();
							int state = getAOADev().getDeviceStatus();
							int lun = getAOADev().getLun();
				    		limit--;
				    		DbgMgr.output("block = "+block+"    limit = "+limit+"   state = "+state+"     lun = "+lun);
						}
					}
				}
				if(!fSynchronize && listener != null)
				{
					listener.onEnd();
				}
			}
		}.start();
	}
	
	public interface OnInitDeviceSDKResultListener
	{
		public void onEnd();
	}

	public void registerReceiver(Context context)
	{
		UstorageDeviceInstance.getInstance().registerReceiver(context);
	}
	public void unRegisterReceiver(Context context)
	{
		UstorageDeviceInstance.getInstance().unRegisterReceiver(context);
	}

	//フォルダ内の名前一覧 (ゴミ箱フォルダは除外)
	public static String[] list(File file)
	{
		File[] files = file.listFiles();
		if(files != null && files.length > 0)
		{
			ArrayList<String> names = new ArrayList<String>();
			for(File child : files)
			{
				if(child != null)
				{
					String name = child.getName();
					if(name != null && (!child.isDirectory() || !name.equals("$RECYCLE.BIN")))
					{
						names.add(name);
					}
				}
			}
			if(names.size() > 0)
			{
				return names.toArray(new String[names.size()]);
			}
		}
		return new String[0];
	}


	//---コマンド----
	public void sendCommand(int command)
	{
		sendCommand(command, 0, 0, null, 0);
	}
	public void sendCommand(int command, int arg1)
	{
		sendCommand(command, arg1, 0, null, 0);
	}
	public void sendCommand(int command, int arg1, int arg2)
	{
		sendCommand(command, arg1, arg2, null, 0);
	}
	/**
	 * Dropped silently when mCommandMgr is null.
	 */
	public void sendCommand(int command, int arg1, int arg2, Object param, int extra)
	{
		if(mCommandMgr != null) mCommandMgr.sendCommand(command, arg1, arg2, param, extra);
	}
	public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener()
	{

		public void onExecute(int what, int arg1, int arg2, Object obj)
		{
			switch(what)
			{
				case Def.COMMAND_SHOWTOAST:
				{
					if(obj != null)
					{
						// The toast command expects a String payload; a null payload shows
						// nothing.
						String msg = (String)obj;
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show(); 
					}
					break;
				}		
				case Def.COMMAND_AOASDK_INITED:
				{
					getAOADev().updateDeviceStatus();
					DbgMgr.output("getDeviceStatus = "+getAOADev().getDeviceStatus());
					DbgMgr.output("getBlockNum = "+getAOADev().getBlockNum());
					DbgMgr.output("getLun = "+getAOADev().getLun());
		
					boolean isUsbMode = (arg1 != 0);
			        // Resetting to MODE_UNKNOWN first means a run without permission, or a failed
			        // mount, reports false to the listener.
			        mMode = Def.MODE_UNKNOWN;
		            if(isUsbMode) 
		            {
		            	//MLFS初期化
		            	initMLFS(mContext, getInst().getAOADev());
		            }
		            
		            
					// The listener gets one report and is then cleared, so a later command without
					// a new initMgr reports to no one.
					if(mOnDevPermit_initMgrListener != null) 
					{
						mOnDevPermit_initMgrListener.onPermission(mMode == Def.MODE_AOA, mMode);
				    	mOnDevPermit_initMgrListener = null;
					}
					
					//初期化コマンド再実行チェックに最小限の時間を設定する
			    	mExecuteTime = 0;
			    	
					break;
				}
			}
		}
	};
}
