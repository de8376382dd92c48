/*
 * Plays the video whose address arrives in the "myUrl" intent extra in a VideoView with a
 * MediaController, themed by the active plugin's user interface. onCreate shows a progress dialog
 * and starts preparing the stream. onPrepared closes that dialog, swaps in a combined error
 * listener, attaches size and buffering listeners and starts playback. The progressDialog field is
 * shared by showProgress, onPrepared and onDestroy.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.upcode.R;

/**
 * Activity that wraps the mediacontroller and video element.
 * 
 */
public class MyVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	VideoView videoHolder;
	MediaController mediaController;
	PluginUserInterface theme;
	/**
	 * One dialog per instance; showProgress reuses it while it is
	 * showing.
	 */
	TintProgressDialog progressDialog;
	private String videoUrl;
	private static final String TAG = "MyVideoPlayerActivity";
	private final static boolean DEBUG = false;


	void showProgress(String message){
		// A dialog already on screen only gets its message changed; otherwise a new one is built
		// and shown.
		if(progressDialog != null && progressDialog.isShowing()){
			Logger.log(DEBUG, TAG,
			"ShowProgress update progressDialog message");
			progressDialog.setMessage(message);
		}else{
			Logger.log(DEBUG, TAG,
			"ShowProgress new progressDialog");
			progressDialog = new TintProgressDialog(this, android.R.style.Theme_Panel,theme);
			progressDialog.setMessage(message);
			// The back key can cancel the dialog but a touch outside cannot; a cancel is passed to
			// VideoCancelListener.
			progressDialog.setCancelable(true); 
			progressDialog.setCanceledOnTouchOutside(false); 
			progressDialog.setOnCancelListener(new VideoCancelListener(this));
			progressDialog.show();
		}

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing before the activity goes away, then drops the
		// reference.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.log(DEBUG, TAG,
		"!!!onConfigurationChanged!!!!");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		theme = PluginController.getInstance().getActivePluginUserInterface("MyVideoPlayerA onCreate");
		// Hide Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_myvideoplayer_activity);
		Bundle extras = getIntent().getExtras();
		Logger.log(DEBUG, TAG,
		"MyVideoPlayerActivity start");
		if (extras != null) {
			videoUrl = extras.getString("myUrl");
		}
		setContentView(R.layout.plugin_ui_myvideoplayer_activity);
		// The dialog stays up until onPrepared dismisses it.
		this.showProgress("Loading video...");

		videoHolder = (VideoView) findViewById(R.id.PluginMyVideoView);
		mediaController = new MediaController(this);
		// Puts the video surface above the activity's window.
		videoHolder.setZOrderOnTop(true);
		videoHolder.setVideoURI(Uri.parse(videoUrl));

		mediaController.setMediaPlayer(videoHolder);     
		mediaController.setAnchorView(videoHolder);
		mediaController.setEnabled(true);
  
		mediaController.setPadding(0, 0, 0, 0);
		videoHolder.setMediaController(mediaController);

		videoHolder.setOnCompletionListener(this);
		videoHolder.setOnPreparedListener(this);
		// Until onPrepared runs, errors go only to this VideoErrorListener.
		videoHolder.setOnErrorListener(new VideoErrorListener(this));
	}

	@Override
	public void onPrepared(MediaPlayer holder) {
		 Logger.log(DEBUG, TAG,
		 "onPrepared");
		 if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// set Error Listener
		final MediaPlayer.OnErrorListener logListener = new ErrorLogListener(this);
		final MediaPlayer.OnErrorListener noticeListener = new ErrorNoticeListener(this);
		final MediaPlayer.OnErrorListener viewListener = new VideoErrorListener(this);
		// Every error is logged first. The view listener is asked only when the notice listener
		// returns false, so a true from the notice listener becomes the result and the view
		// listener is never called.
		videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				logListener.onError(mp, what, extra);
				return noticeListener.onError(mp, what, extra) || viewListener.onError(mp, what, extra);
			}
		});
		holder.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
		holder.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
		Logger.log(DEBUG, TAG,
			"videoHolder.start()");
				// Playback starts on the prepared player passed in, not through the VideoView.
				holder.start();
	}
}
