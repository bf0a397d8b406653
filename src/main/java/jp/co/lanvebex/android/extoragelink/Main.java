/*
 * Single activity hosting the drawer, the toolbar and a fragment stack. In onCreate it starts the
 * USB device SDK init; only when that init reports completion does it post to the main thread to
 * place the first fragment, style the toolbar and start tracking fragments. Started fragments that
 * declare a theme set the _theme, _noback and _navi fields, and setView turns these into toolbar
 * colour, navigation icon and drawer lock. Back and home presses use the same flags. While Effect
 * reports busy, every touch is swallowed. The USB manager is a shared instance, created on demand,
 * whose receiver is registered only while the activity is resumed.
 */
package jp.co.lanvebex.android.extoragelink;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogVersion;
import jp.co.lanvebex.android.extoragelink.fragment.Fragments;
import jp.co.lanvebex.android.extoragelink.fragment.License;
import jp.co.lanvebex.android.extoragelink.fragment.NaviInfo;
import jp.co.lanvebex.android.extoragelink.fragment.NaviMenu;
import jp.co.lanvebex.android.extoragelink.fragment.Setup;
import jp.co.lanvebex.android.extoragelink.fragment.Top;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountUsb;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.notice.NoticeServer;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class Main extends AppCompatActivity implements NaviMenu.Listener {

	///////////////////////////////////////////////////////////////////////////

	private Toolbar _view_toolbar;
	private TextView _view_title;
	private DrawerLayout _view_drawer;

	/**
	 * These three fields come from the most recently started fragment that has a theme, and
	 * setView reads them. Until such a fragment starts they keep their defaults, 0 and false.
	 */
	private int _theme;
	private boolean _navi, _noback;

	private Handler mHandler = null;
	public static int battery_kakunin = 5;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Each new activity instance starts a fresh debug log.
		DbgMgr.delLogFile();
		DbgMgr.output( "Main.onCreate" );

		// The SDK callback may arrive off the main thread, so the fragment and view work is posted
		// through this handler.
		mHandler = new Handler();
		if ( USBFileMgr.getInst() == null ){
			USBFileMgr.createNew( this );
		}
		// setFragment, setView and the lifecycle callback registration happen only here. The
		// fragment stack stays empty until the SDK reports onEnd.
		USBFileMgr.getInst().initDeviceSDK( this, true, new USBFileMgr.OnInitDeviceSDKResultListener() {
			@Override
			public void onEnd() {
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						setFragment();
						setView();
						getSupportFragmentManager().registerFragmentLifecycleCallbacks( _fragment, false );
					}
				});
			}
		} );

		// The back listener list must exist before the fragments below try to register with Back.
		Back.create( this );
		MountUsb.await( getIntent() );

		setContentView( R.layout.main );
		_view_toolbar = findViewById( R.id.toolbar );
		_view_title = findViewById( R.id.title );
		_view_drawer = findViewById( R.id.drawer );

		UtilActivity.setRecent( this, R.string.app_name, R.mipmap.icon_app, UtilStyle.getColor( this, null, R.attr.colorRecent, 0 ) );
		setSupportActionBar( _view_toolbar );
		// Keeps the drawer's own views from taking focus.
		_view_drawer.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );

		UtilFragment.set( this, R.id.navi_info, NaviInfo.newInstance(), false );
		UtilFragment.set( this, R.id.navi_menu, NaviMenu.newInstance(), false );

		NoticeServer.createChannel(this);
		NoticeServer.showRequestNotification(this);
	}

	@Override
	protected void onDestroy() {
		if ( USBFileMgr.getInst() != null ) {
			USBFileMgr.getInst().onDestroy();
		}
		// _fragment is unregistered even if the SDK callback never registered it.
		getSupportFragmentManager().unregisterFragmentLifecycleCallbacks( _fragment );
		Back.destroy( this );
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DbgMgr.output( "Main.onNewIntent" );

		// A new intent, for example a device attach, re-runs the SDK init with false instead of
		// true. If a granted accessory exists, the manager is initialised and the external mount
		// URI is set to the mount root on success, or cleared to null on failure. Otherwise the
		// manager is reset.
		MountUsb.await( intent );
		if ( USBFileMgr.getInst() == null ){
			USBFileMgr.createNew( this );
		}
		USBFileMgr.getInst().initDeviceSDK( this, false, new USBFileMgr.OnInitDeviceSDKResultListener() {
			@Override
			public void onEnd() {
				if ( USBFileMgr.getInst().existGrantedAccessory() ) {
					USBFileMgr.getInst().initMgr( new USBFileMgr.OnDevPermit() {
						@Override
						public void onPermission( boolean mgrInitResult, int requestCode ) {
							if ( mgrInitResult ) {
								MountExternal.seturi( USBFileMgr.getInst().getMountPointRootUri() );
							} else {
								MountExternal.seturi( null );
							}
						}
					} );
				} else {
					USBFileMgr.getInst().reset();
				}
			}
		} );
	}

	@Override
	protected void onPause() {
		// The receiver is unregistered here and registered again in onResume, so USB broadcasts
		// reach it only while the activity is in the foreground.
		if (USBFileMgr.getInst()!= null ) {
			USBFileMgr.getInst().unRegisterReceiver(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (USBFileMgr.getInst()!= null ) {
			USBFileMgr.getInst().registerReceiver(this);
		}
	}
	/**
	 * Because super is not called, the framework saves no fragment or view state, and a recreated
	 * activity starts from a blank stack.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		// 状態は保存しない
	}

	@Override
	public void onBackPressed() {
		// Order matters here. A fragment with NoBack blocks the key entirely. Next, registered
		// fragment listeners may consume it. Only then does the default back behaviour run.
		if ( _noback ) {
			return;
		}
		if ( Back.dispatch( this ) ) {
			return;
		}
		super.onBackPressed();
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// The home button opens the drawer on navi screens. Otherwise it acts as back, unless back
		// is blocked, in which case it returns false so the event is not consumed.
		if ( item.getItemId() == android.R.id.home ) {
			if ( _navi ) {
				_view_drawer.openDrawer( GravityCompat.START );
				return true;
			}
			if ( !_noback ) {
				super.onBackPressed();
				return true;
			}
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onNaviMenuSelected( int idRes ) {
		// The format entry only closes the drawer.
		if ( idRes == R.string.navi_menu_setting ) {
			UtilFragment.open( this, R.id.stack, Setup.newInstance(), false, _view_drawer );
			_view_drawer.closeDrawer( GravityCompat.START );
		} else if( idRes == R.string.navi_menu_format ) {
			_view_drawer.closeDrawer( GravityCompat.START );
		} else if( idRes == R.string.navi_menu_help ) {
			Uri url = Uri.parse( getString( R.string.help_url ) );
			UtilActivity.start( this, new Intent( Intent.ACTION_VIEW, url ) );
			_view_drawer.closeDrawer( GravityCompat.START );
		} else if( idRes == R.string.privacy_policy) {
			Uri url = Uri.parse( getString( R.string.privacy_policy_url ) );
			UtilActivity.start( this, new Intent( Intent.ACTION_VIEW, url ) );
			_view_drawer.closeDrawer( GravityCompat.START );
		} else if( idRes == R.string.eula) {
			Uri url = Uri.parse( getString( R.string.eula_url ) );
			UtilActivity.start( this, new Intent( Intent.ACTION_VIEW, url ) );
			_view_drawer.closeDrawer( GravityCompat.START );
		} else if( idRes == R.string.navi_menu_version ) {
			UtilDialog.show( this, DialogVersion.newInstance() );
			_view_drawer.closeDrawer( GravityCompat.START );
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		// When busy is true the method returns true, so the touch counts as handled and never
		// reaches any view.
		boolean busy = Effect.isBusy();
		return !busy ? super.dispatchTouchEvent( ev ) : busy;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void setTitle( int titleId ) {
		// The framework title is cleared so that only the custom title TextView shows the text.
		super.setTitle( null );
		_view_title.setText( titleId );
	}

	@Override
	public void setTitle( CharSequence title ) {
		super.setTitle( null );
		_view_title.setText( title );
	}

	///////////////////////////////////////////////////////////////////////////

	private void setView() {
		// Colours come from a context built with the current fragment's theme, so each screen can
		// recolour the toolbar and status bar. The drawer stays locked closed unless the screen
		// allows navi.
		Context context = UtilStyle.getContext( this, _theme );
		int colorPrimary = UtilStyle.getColor( context, null, R.attr.colorPrimary, 0 );
		Drawable icon = getIcon( _view_toolbar.getContext(), _navi, _noback );
		_view_toolbar.setBackgroundColor( colorPrimary );
		_view_toolbar.setNavigationIcon( icon );
		_view_drawer.setStatusBarBackgroundColor( colorPrimary );
		_view_drawer.setDrawerLockMode( _navi ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
	}

	private void setFragment() {
		// Until the license is agreed, the license screen replaces the top screen as the root.
		if (SettingLicense.isAgreed()) {
			UtilFragment.set( this, R.id.stack, Top.newInstance(), false );
		}
		else {
			UtilFragment.set( this, R.id.stack, License.newInstance(), false );
		}
	}

	/**
	 * Returns the drawer arrow on navi screens and the theme's up indicator when back is allowed.
	 * Otherwise it returns null, which removes the navigation icon.
	 */
	private static Drawable getIcon( Context context, boolean navi, boolean noback ) {
		Drawable icon = null;
		if ( navi ) {
			icon = new DrawerArrowDrawable( context );
		} else if ( !noback ) {
			icon = UtilStyle.getDrawable( context, null, R.attr.homeAsUpIndicator );
		}
		return icon;
	}

	/**
	 * Fragments without a theme leave the current flags and styling as they are. Only themed
	 * fragments change the toolbar and back behaviour.
	 */
	private final FragmentManager.FragmentLifecycleCallbacks _fragment = new FragmentManager.FragmentLifecycleCallbacks() {

		@Override
		public void onFragmentStarted( FragmentManager fm, Fragment f ) {
			if ( Fragments.hasTheme( f ) ) {
				_theme = Fragments.getTheme( f );
				_noback = Fragments.hasFeature( f, Fragments.NoBack.class );
				_navi = Fragments.hasFeature( f, Fragments.Navi.class );
				setView();
			}
		}

	};

}
