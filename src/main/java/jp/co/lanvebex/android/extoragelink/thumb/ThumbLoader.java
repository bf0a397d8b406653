/*
 * Loads list and grid thumbnails into ImageViews with Picasso, or sets a fixed icon chosen from
 * the content type. Images on the local HTTP server are fetched through ImgDownloader, which reads
 * them over an AOAInputStream. Other images go through ImgDownloader2 and the ContentResolver, and
 * everything else uses Picasso's own loading. Both downloaders first read only the image bounds to
 * pick a downscale factor against the thumbnail size, then decode the bitmap. The thumbnail size
 * is kept in static state that init must set before any load runs. The two Picasso instances are
 * also static, created lazily and shared by every view.
 */
package jp.co.lanvebex.android.extoragelink.thumb;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentType;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.mountusb.AOAInputStream;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.LocalHttpServer;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilDisplay;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;
import jp.co.calvero.io.File;

public class ThumbLoader {

	/*
	 * サムネイルのサイズ取得
	 */
	private static Size getThumbSize(Point display) {

		// 一覧系では画面の1/5のサイズ
		int size = (display.x < display.y) ? display.x : display.y;
		// For example, a 1080x1920 display gives min 1080 / 5 = 216, so thumbnails are 216x216.
		size = size / 5;			
		return new Size(size, size);
	}

	public static void init(Application context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Measured once from the real display size. load and both calcInSampleSize methods read
		// _thumb, so init has to run before any thumbnail request.
		_thumb = getThumbSize(UtilDisplay.getRealSize(display));
	}



	/*
	 * 読込み
	 */
	public static void load(
			ImageView imageView,
			Uri uri,
			String type,
			Kind kind) {

		// 読込み中画像を消去
		imageView.setBackground(null);
		// Clearing both layers first, and then cancelling, keeps a reused view from briefly
		// showing its previous item or receiving that item's late result.
		imageView.setImageDrawable(null);

		// 前回分のキャンセル
		cancel(imageView);

		// Only images, and videos whose URI is in the media store, start an asynchronous load.
		// Every other case sets a fixed icon right away. GRID views get an empty placeholder,
		// while LIST views get a type icon.
		if (ContentType.isDir(type)) {
			// フォルダはそのアイコン
			imageView.setImageResource(R.drawable.icon_folder);
		} else if (ContentType.isImage(type)) {
			// 画像サムネイル
			load(
					imageView,
					uri,
					(kind == Kind.GRID) ? R.drawable.icon_empty: R.drawable.icon_pict_1,
					type);
			

		} else if (ContentType.isVideo(type)) {
			// 動画のサムネイル
			if (ContentUri.isMedia(uri)) {
				// フォルダ以外では読込み
				load(
						imageView,
						uri,
						(kind == Kind.GRID) ? R.drawable.icon_empty : R.drawable.icon_movie_1,
						type);
			} else {
				// フォルダ内は自動生成サムネイル
				imageView.setImageResource((kind == Kind.GRID) ? R.drawable.icon_movie_2 : R.drawable.icon_movie_1);
			}
		} else if (ContentType.isAudio(type)) {
			// 音楽アイコン
			imageView.setImageResource(R.drawable.icon_music);
		} else if (ContentType.isText(type)) {
			// TXTアイコン
			imageView.setImageResource(R.drawable.icon_txt);
		} else if (ContentType.isPDF(type)) {
			// PDFアイコン
			imageView.setImageResource(R.drawable.icon_pdf);
		} else if (ContentType.isXLS(type)) {
			// XLSアイコン
			imageView.setImageResource(R.drawable.icon_xls);
		} else {
			// その他不明ファイル
			imageView.setImageResource(R.drawable.icon_file);
		}
	}



	/*
	 * 読込み
	 */
	public static void load(ImageView imageView, Uri uri) {

		// 読込み中画像を消去
		imageView.setBackground(null);
		imageView.setImageDrawable(null);

		// 前回分のキャンセル
		cancel(imageView);

		// A null URI shows the empty icon without starting any request.
		if (uri != null) {
			// サムネイル読込み
			load(imageView, uri, R.drawable.icon_empty, null);

		} else {
			// ダミーを表示
			imageView.setImageResource(R.drawable.icon_empty);
		}
	}
	
	public static void cancel(ImageView imageView) {
		Picasso.with(imageView.getContext())
		.cancelRequest(imageView);
	}

	/*
	 * 読込み
	 */
	private static void load(
			ImageView imageView,
			Uri uri,
			int placeholder,
			String type) {

		// 読み込み
		RequestCreator creat;

		// This branch is tested before the type, so a local-server URI always goes through
		// ImgDownloader, whatever its type. The instance is built once, with the first caller's
		// context, and then reused.
		if (USBFileMgr.isMlfs(uri)) {
			// ローカルHttpサーバーからの画像読込み
			String url = USBFileMgr.getLocalServerURL(uri);
			DbgMgr.output("Picasso:load  " + url );
			if (_picassoInstance == null) _picassoInstance = new Picasso.Builder( imageView.getContext() ).downloader(new ImgDownloader()).build();
			creat = _picassoInstance.load(url);

		} else if (ContentType.isImage(type)) {
			// ContentResolver経由での画像読込み
			if (_picassoInstance2 == null) _picassoInstance2 = new Picasso.Builder( imageView.getContext() ).downloader(new ImgDownloader2(imageView.getContext())).build();
			// The prefix gives the request an http form so that Picasso passes it to
			// ImgDownloader2, which strips the prefix off again.
			creat = _picassoInstance2.load(SCHEME_DUMMY + uri.toString());

		} else {
			// Picassoによる自動抽出
			creat = Picasso.with(imageView.getContext()).load(uri);
		}

		// サムネイルのサイズ指定
		creat.resize(_thumb.getWidth(), _thumb.getHeight());


		// 回転処理
		if (ContentUri.isDocument(uri)) {
			// ドキュメントプロバイダ経由の画像
			creat.rotate(UtilFile.rotationForImage(imageView.getContext(),
					uri));
		} else if (USBFileMgr.isMlfs(uri)) {
			// ローカルHttpサーバー経由の画像
			creat.transform(new RotateTransformation(imageView.getContext(),
					uri, creat));
		}

		// サムネイル成功時のみ短形で抜き出す
		creat.centerCrop();

		// 読込み中とエラー画像
		if (placeholder != 0) {
			// The same drawable is used while loading and on error, so a failed load leaves the
			// placeholder icon in place.
			creat.placeholder(placeholder);
			creat.error(placeholder);
		}

		// 表示する
		creat.into(imageView);
	}




	//
	// ローカルHttpサーバー経由の画像読込み
	//
	public static class ImgDownloader implements Downloader {
		@Override
		public Response load(Uri uri, int networkPolicy) throws IOException {
			// Works out the stream path and the downscale factor from the URI, then decodes
			// straight from the AOAInputStream. A null URI, a null path, an exception or a null
			// bitmap all end in the IOException below, which Picasso treats as a failed load.
			DbgMgr.output("ImgDownloader.load "+uri);


			Bitmap bm = null;
			AOAInputStream aoaStream;
			
			// create new
			if (uri != null)
				try {
					String url = getAoaStreamUrl(uri);
					int pow = calcInSampleSize(uri);


					if (url != null) {

						aoaStream = new AOAInputStream(url);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// pow is the smallest divisor that fits the thumbnail. For a 4000x3000
						// image and a 216 thumbnail, pow is 19 and inSampleSize is 20. A lookup
						// that fails leaves pow at 1, which gives 2.
						options.inSampleSize = pow+1;				
						bm = BitmapFactory.decodeStream(aoaStream, null, options);
						aoaStream.close();
						if (bm != null) {
							// The false flag tells Picasso the bitmap did not come from its disk
							// cache.
							return new Response(bm, false);
						}
						if (bm != null) {
							bm.recycle();
						}
					}
				} catch (Exception e) {
				}

			throw new IOException("error");
		}

		@Override
		public void shutdown() {
		}
	}



	//
	// ContentResolver経由の画像読込み
	//
	public static class ImgDownloader2 implements Downloader {

		private Context mContext;

		public ImgDownloader2(Context context) {
			mContext = context;
		}

		@Override
		public Response load(Uri uri, int networkPolicy) throws IOException {
			Uri targetUri = null;
			String path;
			int pow = 0;

			if (uri != null) {
				targetUri = uri;
				path = uri.toString();

				// Only URIs built with SCHEME_DUMMY carry the prefix. Any other URI is used as it
				// stands.
				if (path.indexOf(SCHEME_DUMMY) == 0) {
					// ダミーを削って画像のタアドレスを特定
					path = path.substring(SCHEME_DUMMY.length());
					targetUri = Uri.parse(path);
				}
				// Bitmapサイズを抑えるための縮小指定
				pow = calcInSampleSize2(mContext, targetUri);
			}

			// create new
			if (uri != null)
				try {

					// A fresh stream is opened here because calcInSampleSize2 already used up its
					// own stream reading the bounds.
					InputStream in = mContext.getContentResolver()
							.openInputStream(targetUri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = pow + 1;
					Bitmap bm = BitmapFactory.decodeStream(in, null, options);
					try {
						in.close();
					} catch (Exception e) {
						DbgMgr.output("Exception! ImgDownloader2 in.close " + e);
					}
					if (bm != null) {
						return new Response(bm, false);
					}
					if (bm != null) {
						bm.recycle();
					}
				} catch (Exception e) {
					DbgMgr.output("Exception! ImgDownloader2 decodeStream " + e);
				}

			throw new IOException("error");
		}

		@Override
		public void shutdown() {
		}
	}



	/*
	 * ローカルHttpサーバー経由のURLを取得
	 */
	private static String getAoaStreamUrl(Uri uri) {
		// Returns the part of the URI after LocalHttpServer.URL_ROOT_LOCALSERVE, starting at the
		// first "/" after it, URL-decoded as UTF-8. It returns null when the prefix or the slash
		// is missing, when Funcs.checkStr rejects the tail, or when decoding fails.
		String aoaStreamUrl = null;

		// ローカルサーバーのルート以降のtail部分を取り出す
		// Uriは正確に文字比較が出来ないのでstringとする
		if (uri != null) {
			String path = uri.toString();

			// ローカルサーバー対応？
			if (path.indexOf(LocalHttpServer.URL_ROOT_LOCALSERVE) == 0) {
				// The search starts at the end of the root, so a "/" inside the root itself is
				// never matched.
				int index = path.indexOf("/", LocalHttpServer.URL_ROOT_LOCALSERVE.length());
				if (index >= 0) {
					// 先頭の"/"を含める
					aoaStreamUrl = path.substring(index);
					if (Funcs.checkStr(aoaStreamUrl)) {
						try {
							aoaStreamUrl = URLDecoder.decode(aoaStreamUrl, "UTF-8");
						} catch (Exception e) {
							return null;
						}
					} else {
						aoaStreamUrl = null;
					}
				}
			}
		}

		return aoaStreamUrl;
	}



	/*
	 * ローカルHttpサーバー経由でのBitmap縮小値を取得
	 */
	private static int calcInSampleSize(Uri uri) {
		// Stays 1 for URIs that aren't on the local server, and for any failure while reading the
		// bounds.
		int pow = 1;

		if (USBFileMgr.isMlfs(uri)) {
			try {
				File file = USBFileMgr.create(uri); 
				if (file != null) {

					// Bitmap を生成せずサイズ情報だけ欲しい場合
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					AOAInputStream aoaStream = new AOAInputStream(file);
					// With inJustDecodeBounds set, only outWidth and outHeight are filled in and
					// no pixels are allocated.
					BitmapFactory.decodeStream(aoaStream, null, options);
					aoaStream.close();
					
					
					// サムネイルのサイズに収まる縮小値を取得
					int w = options.outWidth;
					int h = options.outHeight;
					int count = 0;

					// Tries divisors 1, 2, 3 and so on until both sides fit. For 4000x3000 against
					// 216, 4000/18 = 222 is still too wide, while 4000/19 = 210 and 3000/19 = 157
					// both fit, so the result is 19.
					while (true) {
						count++;
						w = options.outWidth / count;
						h = options.outHeight / count;
						if (w <= _thumb.getWidth() && h <= _thumb.getHeight())
							break;
					}
					pow = count;
				}
			} catch (Exception e) {
			}
		}

		return pow;
	}



	/*
	 * ContentResolver経由でのBitmap縮小値を取得
	 */
	private static int calcInSampleSize2(Context context, Uri uri) {

		// Works the same way as calcInSampleSize, but reads the bounds through the
		// ContentResolver. The stream is closed in finally on every path.
		int pow = 1;
		if (uri != null) {
			// Bitmap を生成せずサイズ情報だけ欲しい場合
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				// サムネイルのサイズに収まる縮小値を取得
				int w = options.outWidth;
				int h = options.outHeight;
				int count = 0;
				while (true) {
					count++;
					w = options.outWidth / count;
					h = options.outHeight / count;
					if (w <= _thumb.getWidth() &&
						h <= _thumb.getHeight()) {
						break;
					}
				}
				pow = count;

			} catch (Exception e) {
				DbgMgr.output("Exception! decodeStream " + e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					DbgMgr.output("Exception! in.close " + e);
				}
			}
		}

		return pow;
	}



	//
	// 共通
	//

	private static Size					_thumb;
	/**
	 * Created lazily inside load and kept for the life of the process.
	 */
	private static Picasso				_picassoInstance		= null;
	private static Picasso				_picassoInstance2		= null;



	// 変換種類
	public enum Kind {
		LIST,		// リスト系画像
		/**
		 * Chooses the placeholder: GRID uses the empty icon, while LIST uses the image or movie
		 * icon.
		 */
		GRID,		// グリッド系画像
	}



	// DUMMYアドレス
	static final String	SCHEME_DUMMY =	"http://dummy.";


	//
	// 回転用の外部クラス
	//
	public static class RotateTransformation implements Transformation {

		private Context					mContext;
		private Uri						mUri;
		private RequestCreator			mCreator;

		public RotateTransformation(Context context, Uri uri, RequestCreator creator) {
			mContext = context;
			mUri = uri;
			mCreator = creator;
		}

		@Override
		public String key() {
			// Picasso adds this key to its cache key. It is the same fixed string for every URI.
			return "rotatetrans";
		}

		@Override
		public Bitmap transform(Bitmap source) {


			DbgMgr.output("transform*************** - start");
			DbgMgr.output("transform***************  w/h = " + source.getWidth() + "  /  " + source.getHeight());

			if (USBFileMgr.isMlfs(mUri)) {
				// LocalServer経由の画像の場合

				// 回転
				float rotation = UtilFile.rotationForImageAoa(mContext, mUri);
				DbgMgr.output("transform***************  rotation = " + rotation);

				// A zero rotation returns the source untouched.
				if (rotation != 0) {

					Matrix mat = new Matrix();
					mat.postRotate(rotation);

					try {
						// 回転
						Bitmap newBitmap =							
								Bitmap.createBitmap(source,0,0, source.getWidth(), source.getHeight(), mat, true);

						if (newBitmap != null) {
							// A Picasso transformation that returns a new bitmap must recycle the
							// source itself. When no new bitmap is made, the source is returned
							// instead.
							source.recycle();
							source = newBitmap;
						}
					} catch (Exception e) {

						// If the rotation fails, the unrotated source is returned.
						DbgMgr.output("transform***************  exception!  " + e);

					}
				}		
			}

			DbgMgr.output("transform*************** - end");
			return source;
		}
	}


}
