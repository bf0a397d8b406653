/*
 * Keeps the ordered list of image paths with their path types, plus the index of the one being
 * shown. load and save carry the list across activities in Intent extras: a count under "num",
 * then "file"+i and "type"+i for each entry, then the current index. AppData fills the list and
 * ImageLoader reads entries and size by index.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ImageFileList {

	private int mCurrentIndex = 0;
	private List<ImageFile> mList = new ArrayList<ImageFile>();

	public boolean load(Intent intent)
	{
		if(intent != null)
		{
			mList.clear();
			// A missing "num" extra gives 0, so the list is cleared and left empty, while the
			// index is still read.
			int num = intent.getIntExtra("num", 0);
			ImageFile imageFile = null;
			String keyfile = null;
			int type = 0;
			int cnt = 0;
			for(cnt = 0;cnt < num;cnt++)
			{
				keyfile = "file" + cnt;
				String file = intent.getStringExtra(keyfile);
				// A missing type defaults to 0, a plain path that ImageLoader decodes with
				// decodeFile.
				type = intent.getIntExtra("type" + cnt, 0);
				imageFile = new ImageFile(file,type);
				mList.add(imageFile);
			}
			// The index is stored as given and is not checked against the list size.
			mCurrentIndex = intent.getIntExtra("mCurrentIndex",0);
		}
		return false;
	}

	public boolean save(Intent intent)
	{
		if(intent != null)
		{
			int size = mList.size();
			intent.putExtra("num", size);

			int cnt = 0;
			for(cnt = 0;cnt < size;cnt++)
			{
				String keyfile = "file" + cnt;
				ImageFile imageFile = mList.get(cnt);
				if(imageFile != null)
				{
					// Entries with a null path are skipped here but still counted in "num", so
					// load recreates them with a null path.
					if(imageFile.getFile() != null)
					{
						intent.putExtra(keyfile, imageFile.getFile());
						intent.putExtra("type" + cnt, imageFile.getType());
					}
				}
			}
			intent.putExtra("mCurrentIndex",mCurrentIndex);
		}
		return false;
	}

	public void clear()
	{
		mCurrentIndex = 0;
		mList.clear();
	}

	public int size()
	{
		return mList.size();
	}

	//-----------------------
	//Add
	//-----------------------
	public boolean add(ImageFile imageFile)
	{
		boolean reBool = false;
		// A null item is refused and returns false, so these add methods never put a null entry in
		// the list.
		if(imageFile != null) reBool = mList.add(imageFile);
		return reBool;
	}

	public boolean add(String file)
	{
		return add(new ImageFile(file));
	}

	public boolean add(String file, int type)
	{
		return add(new ImageFile(file,type));
	}

	//-----------------------
	//Get
	//-----------------------
	public ImageFile getImageFile(int index)
	{
		ImageFile reImageFile = null;
		// Out-of-range indices, negatives included, return null instead of throwing;
		// getImageFilePath and ImageLoader.addBmpBuf rely on that.
		if(index >= 0 && index < size())
		{
			reImageFile = mList.get(index);
		}
		return reImageFile;
	}

	public String getImageFilePath(int index)
	{
		String reStr = null;
		ImageFile file = getImageFile(index);
		if(file != null) reStr = file.getFile();
		return reStr;
	}

	//-----------------------
	//CurrentIndex
	//-----------------------
	public void setCurrentIndex(int index){mCurrentIndex = index;}
	public int getCurrentIndex(){return mCurrentIndex;}


	//================================
	//イメージリストのアイテム
	//================================
	public static class ImageFile
	{
		private String mPath = null;
		/**
		 * 0 for a plain file path, or PATHTYPE_PATH_MLFS for a USB path.
		 */
		private int mType = 0;

		public ImageFile(){}
		public ImageFile(String path)
		{
			setFile(path);
		}

		public ImageFile(String path,int type)
		{
			setFile(path,type);
		}

		//--type は変更無し。
		public void setFile(String file)
		{
			mPath = file;
		}

		public void setFile(String file, int type)
		{
			mPath = file;
			mType = type;
		}

		public String getFile(){return mPath;}
		public int getType(){return mType;}
	}
}
