/*
 * Decodes images from the file list on a background thread and keeps a three-slot bitmap buffer
 * around the current index for the view. The UI side calls setCurrentIndex, which raises a request
 * flag. LoadThread polls that flag every 300 ms, clears it and runs bufferRead, which loads every
 * file when there are three or fewer, and otherwise keeps the current, next and previous files and
 * evicts the rest. Each slot records the file index it holds, and getCurrentBmp, getNextBmp and
 * getPrevBmp find slots by that index with wrap-around. start and stop follow AppData's resume and
 * pause.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.util.ArrayList;

import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.calvero.io.File;
import jp.co.calvero.io.FileInputStream;

//======================
//Imageローダー
//別スレッドを持つ
//======================
public class ImageLoader
{

	public static final int BMPTYPE_UNKNOWN = 0;
	public static final int BMPTYPE_CURRENT = 100;
	public static final int BMPTYPE_NEXT = 101;

	public static final int BMPTYPE_PREV = 103;

	private AppData mAppData = null;
	private LoadThread mLoadThread = null;
	/**
	 * Holds the index being buffered while bufferRead runs, and -1 afterwards.
	 */
	private int mLockIndex = -1; //負値以外はlock状態

	private int mCurrentIndex = -1;
	private boolean mReqChangeCurrentIndex = false; //true:CurrentIndexの変更が要求されている
													//設定はmainスレッドから、読は->mLoadThread
													//読み取り時にfalseへ

	private ImgInfo mImgInfoTmp = new ImgInfo();

	/**
	 * Scratch list of the file indices the buffer should hold, one per slot: the current index,
	 * then mNumBufNext-1 following, then mNumBufPrev preceding.
	 */
	private int[] mBufferReadIndexList = null;
	private int mNumBufPrev = -1;
	private int mNumBufNext = -1;

	private BmpBufList mBmpBufList = new BmpBufList();

	//クラス
	public static class ImgInfo
	{
		public Bitmap mBmp = null;
		public Bitmap mBmpThumb = null;
		public int mOrgWidth = 0;
		public int mOrgHeight = 0;
	}

	//----------------
	//バッファ
	//----------------
	private class BmpBufData
	{
		public Bitmap mBitmap = null;		//mBitmapが存在する場合はmBitmapが優先
		public Bitmap mBitmapThumb = null;
		public int mIndex = -1;				//FileIndex
		public int mOrgWidth = 0; 			//原寸の幅
		public int mOrgHeight = 0;			//原寸の高さ
		public int mRotation = 0;			//回転角度(度) 0...変更なし

		/**
		 * Frees both bitmaps and marks the slot empty with index -1, which the free-slot search in
		 * addBmpBuf and search_byIndex depend on.
		 */
		public void release()
		{
			releaseBmp();
			releaseBmpThumb();
			mIndex = -1;
		}

		public void releaseBmp()
		{
			if(mBitmap != null)
			{
				try
				{
					// recycle frees the pixel memory at once; any exception is swallowed so the
					// reference is still cleared.
					mBitmap.recycle();
				}
				catch(Exception ex){}
				mBitmap = null;
			}
		}
		public void  releaseBmpThumb()
		{
			if(mBitmapThumb != null)
			{
				try
				{
					mBitmapThumb.recycle();
				}
				catch(Exception ex){}
				mBitmapThumb = null;
			}
		}

	}

	//----------------
	//バッファリスト
	//----------------
	@SuppressWarnings("serial")
	private class BmpBufList extends ArrayList<BmpBufData>
	{
		public BmpBufList()
		{

		}

		/**
		 * Linear search for the slot holding this file index; returns its position, or -1 if none.
		 * Searching for -1 returns the first empty slot.
		 */
		public int search_byIndex(int index)
		{
			int reInt = -1;
			int cnt = 0;
			int size = size();
			BmpBufData data = null;
			for(cnt = 0;cnt < size;cnt++)
			{
				data = get(cnt);
				if(data != null)
				{
					if(data.mIndex == index)
					{
						reInt = cnt;
						break;
					}
				}
			}
			return reInt;
		}

		public BmpBufData get_byIndex(int index)
		{
			// On a miss the position is -1, which the bounds-checked get turns into null.
			return get(search_byIndex(index));
		}

		/**
		 * Returns null for out-of-range positions instead of throwing as ArrayList.get does, so a
		 * -1 from a failed search does no harm.
		 */
		public BmpBufData get(int index){
			BmpBufData reData = null;
			if(index >= 0 && index < size())
			{
				reData = super.get(index);
			}
			return reData;
		}
	}

	//======================
	//Init
	//======================

	public ImageLoader(AppData appdata)
	{
		mAppData = appdata;

		//リストを作成
		mBmpBufList.add(new BmpBufData());
		mBmpBufList.add(new BmpBufData());
		mBmpBufList.add(new BmpBufData());

		// Two slots look ahead (current and next) and the rest look behind: with three slots,
		// mNumBufPrev = 3 - 2 = 1.
		mNumBufNext = 2;
		mNumBufPrev = mBmpBufList.size() - mNumBufNext;
		mBufferReadIndexList = new int[mBmpBufList.size()];
	}

	//----------------------
	//ローダースレッド開始
	//----------------------
	public boolean start()
	{
		boolean reBool = false;
		// A new LoadThread replaces mLoadThread on each start; returns false if a thread is
		// already executing or starting it throws.
		if(isExecuting() == false)
		{
			try
			{
				mLoadThread = new LoadThread();
				mLoadThread.start();
				reBool = true;
			}
			catch(Exception ex){reBool = false;}
		}
		return reBool;
	}

	//----------------------
	//ローダースレッド停止、停止要求
	//----------------------
	public void stop()
	{
		if(isExecuting())
		{
			// Stopping only makes a request: the flag ends the run loop and interrupt cuts the
			// sleep short, but a decode in progress finishes first. The reference is dropped
			// without waiting for the thread.
			mLoadThread.mReqQuit = true;
			mLoadThread.interrupt();
			mLoadThread = null;
		}
	}

	/* ---------------------------------------------
	 * ロードスレッドの実行状態を返す。
	 * --------------------------------------------- */
	public boolean isExecuting() {
		// mExecuteFlag is true only from the start to the end of run; after stop the null
		// reference alone makes this false.
		return (mLoadThread != null && mLoadThread.mExecuteFlag);
	}


	//----------------------
	//CurrentIndex
	//----------------------
	public int getCurrentIndex()
	{
		return mCurrentIndex;
	}

	public void setCurrentIndex(int index)
	{
		// Setting the same index raises no request, so nothing is reloaded. A change raises the
		// request even while bufferRead runs, which ends bufferRead's second loading loop at its
		// next slot.
		if(mCurrentIndex != index)
		{
			mCurrentIndex = index;
			mReqChangeCurrentIndex = true;
		}
	}

	public boolean getReqChangeCurrentIndex()
	{
		return mReqChangeCurrentIndex;
	}

	public void setReqChangeCurrentIndex(boolean flag)
	{
		mReqChangeCurrentIndex = flag;
	}

	//----------------------
	//Currentのビットマップを取得
	//----------------------
	public Bitmap getCurrentBmp()
	{
		Bitmap reBmp = null;
		// Prefers the full bitmap and falls back to the thumbnail; returns null when no slot holds
		// the current file. The shared mImgInfoTmp carries the result.
		if(getTypeBmp(ImageLoader.BMPTYPE_CURRENT,mImgInfoTmp))
		{
			if(mImgInfoTmp.mBmp != null) reBmp = mImgInfoTmp.mBmp;
			else reBmp = mImgInfoTmp.mBmpThumb;
		}
		return reBmp;
	}

	public Bitmap getNextBmp()
	{
		Bitmap reBmp = null;
		if(getTypeBmp(ImageLoader.BMPTYPE_NEXT,mImgInfoTmp))
		{
			if(mImgInfoTmp.mBmp != null) reBmp = mImgInfoTmp.mBmp;
			else reBmp = mImgInfoTmp.mBmpThumb;
		}
		return reBmp;
	}

	public Bitmap getPrevBmp()
	{
		Bitmap reBmp = null;
		if(getTypeBmp(ImageLoader.BMPTYPE_PREV,mImgInfoTmp))
		{
			if(mImgInfoTmp.mBmp != null) reBmp = mImgInfoTmp.mBmp;
			else reBmp = mImgInfoTmp.mBmpThumb;
		}
		return reBmp;
	}

	//----------------------
	//Typeのビットマップを取得
	//
	//----------------------
	public boolean getTypeBitmap(int type, ImgInfo imgInfo)
	{
		return getTypeBmp(type, imgInfo);
	}

	//----------------------
	//Typeのビットマップを取得
	//
	//----------------------
	private boolean getTypeBmp(int type, ImgInfo imgInfo)
	{
		boolean reBool = false;
		if(imgInfo != null)
		{
			int index = type2Index(type);
			BmpBufData bufData = mBmpBufList.get_byIndex(index);
			if(bufData != null)
			{
				imgInfo.mBmp = bufData.mBitmap;
				imgInfo.mBmpThumb = bufData.mBitmapThumb;
			    imgInfo.mOrgWidth = bufData.mOrgWidth;
			    imgInfo.mOrgHeight = bufData.mOrgHeight;
				reBool = true;
			}
		}
		return reBool;
	}

	//----------------
	//Type をIndexに変換
	//----------------
	private int type2Index(int type)
	{
		int reInt = -1;
		ImageFileList fileList = mAppData.getImageFileList();
		int size = fileList.size();
		// Wraps at both ends. Example with 5 files: current 4 gives NEXT 5, which is above 4, so
		// 0; current 0 gives PREV -1, so 4. Unknown types give -1.
		switch(type)
		{
		case BMPTYPE_CURRENT:
			reInt = mCurrentIndex;
			break;
		case BMPTYPE_NEXT:
			reInt = mCurrentIndex + 1;
			if(reInt > size - 1) reInt = 0;
			break;
		case BMPTYPE_PREV:
			reInt = mCurrentIndex - 1;
			if(reInt < 0) reInt = size - 1;
			break;
		}
		return reInt;
	}

	//----------------
	//指定indexのビットマップを解放する。
	//----------------
	public synchronized void deleteBmp(int index)
	{
		// index is a slot position, not a file index; out-of-range values are ignored because the
		// bounds-checked get returns null.
		BmpBufData bufData = mBmpBufList.get(index);
		if(bufData != null)
		{
			bufData.release();
		}
	}

	//----------------
	//全てのビットマップを解放する。
	//----------------
	public synchronized void deleteAllBmp()
	{
		int cnt = 0;
		int size = mBmpBufList.size();
		BmpBufData bufData = null;
		for(cnt = 0;cnt < size;cnt++)
		{
			bufData = mBmpBufList.get(cnt);
			if(bufData != null)
			{
				bufData.release();
			}
		}
	}

	//----------------
	//指定indexのビットマップを読み込む。
	//----------------
	public synchronized int addBmpBuf(int bufIndex, int srcIndex, boolean flagThumb)
	{
		// Returns the slot position filled, or -1 when no slot is free, srcIndex is out of range,
		// the path is empty, or the image bounds cannot be read.
		int reIndex = -1;

		//bufIndexが負値の場合は空いているbufIndexを探す
		int cnt = 0;
		// A negative bufIndex means the caller found no slot already holding srcIndex, so the
		// first slot with mIndex -1 is taken.
		if(bufIndex < 0)
		{
			int size = mBmpBufList.size();
			for(cnt = 0;cnt < size;cnt++)
			{
				if(mBmpBufList.get(cnt).mIndex < 0)
				{
					bufIndex = cnt;
					break;
				}
			}
		}

		BmpBufData bufData = mBmpBufList.get(bufIndex);
		if(bufData != null)
		{
			ImageFileList imageFileList = mAppData.getImageFileList();
			ImageFileList.ImageFile imageFile = imageFileList.getImageFile(srcIndex);
			if(imageFile != null)
			{
				String fn = imageFile.getFile();
				if(Funcs.isVoidStr(fn) == false)
				{
					//準備
					if(flagThumb == true)
					{
						//bufData.mBmpThumb -> null
						bufData.releaseBmpThumb();
					}
					else
					{
						//bufData.mBmp -> null
						bufData.releaseBmp();
					}

					//----------------
					//GetBounds
					//----------------
			    	BitmapFactory.Options opt = new BitmapFactory.Options();
			    	// The first pass decodes only the header, to get the full size without
			    	// allocating pixels.
			    	opt.inJustDecodeBounds = true;
			    	FileInputStream fis = null;
			    	int boundWidth = 0;
			    	int boundHeight = 0;
			    	try
					{
			    		if(imageFile.getType() == AppStatics.PATHTYPE_PATH_MLFS)
			    		{
				    		File file = createMLFSFileFromPath(fn);
				    		if(file != null)
				    		{
				    			fis = new FileInputStream(file);
				    			BitmapFactory.decodeStream(fis, null, opt);
				    			fis.close();
				    		}
			    		}
			    		else
			    		{
			    			BitmapFactory.decodeFile(fn, opt);
			    		}
			    		// A zero width or height means the file was not decoded as an image; at
			    		// this point the slot's bitmap of that kind has already been released.
			    		if(opt.outWidth == 0 || opt.outHeight == 0)
			    		{
			    			return reIndex;
			    		}
			    		else
			    		{
			    			boundWidth = opt.outWidth;
			    			boundHeight = opt.outHeight;
			    		}
					}
					catch(Exception e)
					{
						return reIndex;
					}

					//----bufDataに追記----
			    	bufData.mOrgWidth = opt.outWidth;
			    	bufData.mOrgHeight = opt.outHeight;

					//----------------
					//準備
					//----------------
					int reqWidth = 1920;
					int reqHeight = 1920;
					if(flagThumb == true)
					{
						reqWidth = 100;
						reqHeight = 100;
					}

					//縮小率を求める。
					int scaleW = 1;
					// Finds the smallest integer divisor that brings both sides within the limit.
					// Example: 4000x3000 against 1920 gives 4000/2=2000, still too wide, then
					// 4000/3=1333, so 3. BitmapFactory rounds inSampleSize down to a power of two,
					// so 2 is used.
					while(boundWidth / scaleW > reqWidth || boundHeight / scaleW > reqHeight)
					{
						scaleW++;
					}

					//bitmapを読み込む
					Bitmap bmp = null;
			    	opt.inJustDecodeBounds = false;
					opt.inSampleSize = scaleW;
			    	int orientation = 0;
					// Retries with a larger sample size while the decode returns null, up to
					// inSampleSize 9; an initial scale of 10 or more gets one attempt. The MLFS
					// branch also leaves the loop on any exception.
					do
					{

						//----Read bmp-----
						if(imageFile.getType() == AppStatics.PATHTYPE_PATH_MLFS)
			    		{
							File file = createMLFSFileFromPath(fn);
							if(file != null)
							{
								try
								{
									fis = new FileInputStream(file);

									bmp = BitmapFactory.decodeStream(fis, null, opt);
					    			fis.close();


					    			// The file is reopened because the first stream was consumed
					    			// and closed by the decode, and ExifInterface reads the
					    			// orientation tag from the start.
					    			fis = new FileInputStream(file);
									//----------------
									//回転 (Exifの向き情報)
									//----------------
									ExifInterface exif_int = new ExifInterface(fis);
									// Only 90, 180 and 270 are applied; mirrored or missing
									// orientations leave 0.
									int exifOrientation = exif_int.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
									switch(exifOrientation)
									{
									case ExifInterface.ORIENTATION_ROTATE_90:
										orientation = 90;
										break;
									case ExifInterface.ORIENTATION_ROTATE_180:
										orientation = 180;
										break;
									case ExifInterface.ORIENTATION_ROTATE_270:
										orientation = 270;
										break;
									}


					    			fis.close();
					    			if(orientation != 0)
					    			{
					    				bmp = rotateImage(bmp, orientation);
					    			}
								}
								catch(Exception e)
								{
									// The stream is closed and the loop is left; bmp may then be
									// null, or a decoded bitmap that was not rotated.
									try { if(fis != null) fis.close(); } catch(Exception ex) {}
									break;
								}
							}
			    		}
			    		else
			    		{
			    			// Plain paths skip the Exif step, so their rotation stays 0.
			    			bmp = null;
			    			try
			    			{
			    				bmp = BitmapFactory.decodeFile(fn, opt);
			    			}
			    			catch(Exception e){}
			    		}
		    			opt.inSampleSize++;//読み込めない場合は縮小率を上げて再試行
					}while(bmp == null && opt.inSampleSize < 10);


					//----
					if(flagThumb == true)
					{
						// bmp may be null after all retries. The slot still records srcIndex, and
						// the null-bitmap check in bufferRead sends it back for another try on a
						// later pass.
						bufData.mBitmapThumb = bmp;
					}
					else
					{
						bufData.mBitmap = bmp;
					}
					bufData.mIndex = srcIndex;
					bufData.mRotation = orientation;

					//
					reIndex = bufIndex;
				}
			}
		}
		return reIndex;
	}

	//---回転---
	private static Bitmap rotateImage(Bitmap src,int rotate)
	{
	    // Returns a rotated copy and recycles the source only when the copy was made; on any
	    // exception the original is returned unrotated.
	    Bitmap bmpReturn = src;
	    try
	    {
	    	Matrix matrix = new Matrix();
	    	matrix.postRotate(rotate);
	        Bitmap cvBitmap = Bitmap.createBitmap(src,0,0,src.getWidth(), src.getHeight(),matrix,true);
	        if(cvBitmap != null)
	        {
	            src.recycle();
	            bmpReturn = cvBitmap;
	        }
	    }
	    catch (Exception e)
	    {
	    }

	    return bmpReturn;
	}

	//----------------
	//Path から MLFS用ファイルを生成
	//----------------
	private File createMLFSFileFromPath(String path)
	{
		// Builds a File from the jp.co.calvero.io package, not java.io, so MLFS paths are opened
		// through that library.
		return new File(path);
	}


	//======================
	//Loader Thread
	//======================
	public class LoadThread extends Thread
	{
		/**
		 * Written only by this thread; isExecuting reads it from other threads.
		 */
		public boolean mExecuteFlag = false;
		/**
		 * Set by stop from another thread; checked by the run loop and between file loads in
		 * bufferRead.
		 */
		public boolean mReqQuit = false;

		@Override
		public void run()
		{
			mExecuteFlag = true;
			long sleepTime = 300;
			int srcIndex = 0;

			// Polls every 300 ms. A request that arrives during bufferRead skips the sleep and is
			// handled on the next pass.
			while(mReqQuit == false)
			{
				if(getReqChangeCurrentIndex() == true)
				{
					// The flag is cleared before the index is read, so an index set meanwhile
					// raises the flag again.
					setReqChangeCurrentIndex(false);
					srcIndex = getCurrentIndex();
					bufferRead(srcIndex);
				}
				if(getReqChangeCurrentIndex() == false)
				{
					if(mReqQuit == false) sleeping(sleepTime);
				}
			}
			mExecuteFlag = false;
		}

		//==========================
		//指定インデックスからバッファ構成に成るように読み込み
		//
		//==========================
		private void bufferRead(int srcIndex)
		{
			mLockIndex = srcIndex;

			int numImageFile = mAppData.getImageFileList().size();
			int numBufList = mBmpBufList.size();

			//----mBuf > List Fullbuffer case----
			if(numImageFile <= numBufList)
			{
				//全てのbitmapを読み込む
				int cntList = 0;
				int bufIndex = -1;
				int fileIndex = -1;
				BmpBufData bufData = null;
				// With no more files than slots (three here), every file is loaded once and
				// nothing is evicted; a new file gets an empty slot through the -1 path in
				// addBmpBuf. This branch does not stop on a new index request.
				for(cntList = 0;cntList < numImageFile;cntList++)
				{
					if(mReqQuit == true)
					{
						break;
					}
					fileIndex = cntList;
					//fileIndexに対応するbufIndexを探す。(既に読み込まれている可能性がある）
					bufIndex = mBmpBufList.search_byIndex(fileIndex);
					bufData = mBmpBufList.get(bufIndex);
					if(bufData == null || bufData.mBitmap == null)
					{//読み込み開始
						addBmpBuf(bufIndex,fileIndex,false);
					}
				}
			}

			//----
			else
			{
				int cntIndexList = 0;
				int fileIndex = -1;
				int bufIndex = -1;
				int cnt = 0;
				//indexlistを生成
				fileIndex = srcIndex;
				// Example with 10 files and current 9: the next part gives 9, 0 and the previous
				// part adds 8. With current 0 the list is 0, 1, 9.
				for(cnt = 0;cnt < mNumBufNext;cnt++)
				{
					mBufferReadIndexList[cntIndexList++] = fileIndex;
					fileIndex++;

					if(fileIndex > (numImageFile - 1)) fileIndex = 0;
				}

				//prev fileIndex
				fileIndex = srcIndex;
				fileIndex--;
				for(cnt = 0;cnt < mNumBufPrev;cnt++)
				{
					if(fileIndex < 0) fileIndex = numImageFile - 1;
					mBufferReadIndexList[cntIndexList++] = fileIndex;
					fileIndex--;
				}

				//bufferListから余分なものを消去する。
				int cntL = 0;
				BmpBufData bufData = null;
				int cntR = 0;
				// Slots whose file index is not in the wanted list are released first, so
				// addBmpBuf finds free slots. Empty slots (-1) never match and are released again
				// with no effect.
				for(cntL = 0;cntL < numBufList;cntL++)
				{
					bufData = mBmpBufList.get(cntL);
					if(bufData != null)
					{//Check
						for(cntR = 0;cntR < mBufferReadIndexList.length;cntR++)
						{
							if(bufData.mIndex == mBufferReadIndexList[cntR])
							{
								break;
							}
						}
						//Delete!
						if(cntR >= mBufferReadIndexList.length)
						{
							deleteBmp(cntL);
						}
					}
				}

				int cntindex = 0;
				// Slots load in list order (current, then next, then previous), so the shown image
				// is ready first.
				for(cntindex = 0;cntindex < mBufferReadIndexList.length;cntindex++)
				{
					if(mReqQuit == false)
					{
						if(getReqChangeCurrentIndex() == false)
						{//buffer済みかどうか判定

							//１＞fileIndexに対応するbufIndexを探す。(既に読み込まれている可能性がある）
							fileIndex = mBufferReadIndexList[cntindex];
							bufIndex = mBmpBufList.search_byIndex(fileIndex);
							bufData = mBmpBufList.get(bufIndex);
							if(bufData == null || bufData.mBitmap == null)
							{//読み込み開始
								addBmpBuf(bufIndex,fileIndex,false);
							}
						}
						else
						{//currentindexが変更された場合は、丸めずにすぐループを脱出する。
							break;
						}
					}
					else
					{
						break;
					}
				}
			}

			mLockIndex = -1;
		}


		//----------------
		//Sleep
		//----------------
		private void sleeping(long sleepTime)
		{
			try
			{
				// An interrupt from stop ends the sleep early and is swallowed; the loop then sees
				// mReqQuit.
				if(sleepTime > 0) sleep(sleepTime);
			}
			catch(Exception ex){}
		}
	}

}
