/*
 * Integer IDs shared by the viewer: phase and subphase numbers for MainMgr, command IDs passed
 * through AppData.sendCommand, and the path type tag stored in ImageFileList entries.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

public class AppStatics {

	//----------------
	//PhaseID
	//----------------
	public static final int PHASE_UNKNOWN = 0;
	public static final int PHASE_IMAGEVIEW = 100;

	//----------------
	//SubPhaseID
	//----------------
	public static final int SUBPHASE_UNKNOWN = 0;

	//----------------
	//Thread command
	//----------------
	public static final int THREADCOMMAND_UNKNOWN = 0;

	//----------------
	//UICommandID
	//----------------
	public static final int COMMAND_UNKNOWN = 0;
	public static final int COMMAND_INITAPP = 100;
	public static final int COMMAND_INITPHASEMGR = 110;	//各フェーズマネージャーの初期化コマンド

	/**
	 * ImageLoader opens entries of this type with the jp.co.calvero.io File and stream classes
	 * instead of BitmapFactory.decodeFile.
	 */
	public static final int PATHTYPE_PATH_MLFS = 1;		//パスタイプ mlfs(usb)



}
