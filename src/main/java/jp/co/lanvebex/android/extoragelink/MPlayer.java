package jp.co.lanvebex.android.extoragelink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.velbemex.android.extoragelink.R;

/**
 * Plays the local-server URL of a device video (Intent.EXTRA_STREAM, a String) when no other
 * player takes it.
 */
public class MPlayer extends Sub {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Uri url = Uri.parse(getIntent().getStringExtra(Intent.EXTRA_STREAM));
		// The URL's only path segment is the content uri, form-encoded (a space as '+'), whose last
		// segment is the file name.
		setTitle(Uri.parse(Uri.decode(url.getEncodedPath().substring(1).replace('+', ' '))).getLastPathSegment());
		VideoView view_video = new VideoView(this);
		view_video.setMediaController(new MediaController(this));
		ViewGroup view_stack = findViewById(R.id.stack);
		view_stack.addView(view_video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		view_video.setVideoURI(url);
		view_video.start();
	}

}
