/*
 * Shows a live camera preview for barcode scanning and for photo capture requested by plugin
 * tasks, with a bottom bar, a top plugin ribbon, 1D/2D decode toggles, zoom and flash controls.
 * onCreate turns string intent extras into boolean flags and starts a background thread that reads
 * remote settings from the intent's data Uri. Each onResume builds a new CameraPreview, sets up
 * the bars from those flags and the active plugin, and registers a broadcast receiver; onPause
 * undoes all of this in the same pairs. The decode mode lives in two places: the instance bitmask
 * decodeMode and the static AppUtils.decodeMode that the toggle buttons and overlays follow.
 * Plugin and outbox callbacks arrive through PluginListener and OutboxListener and only redraw the
 * ribbon or the outbox badge.
 */
package fi.elratix.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MenuType;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.FeedbackType;
import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxListener;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginLauncher;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.plugin.PluginListener;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.plugin.StateDrawables;
import fi.elratix.plugin.TaskType;
import fi.elratix.plugin.TopTitleStyle;
import fi.elratix.plugin.state.PluginInstallInfo;
import fi.elratix.plugin.view.FrameForFragmentActivity;
import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.plugin.view.SelectionActivity;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.BaseActivity;
import fi.elratix.upcode.DecodeMode;
import fi.elratix.upcode.MenuScreenActivity;
import fi.elratix.upcode.OutboxImageView;
import fi.elratix.upcode.R;
import fi.elratix.upcode.settingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * New generation camera preview,
 * to be used in plugin tasks and scanning at least.
 *
 */

public class CameraActivityNew extends BaseActivity implements Camera.PictureCallback, PluginListener, OutboxListener {

    public static String cameraAccessFailed = "CAMERA_ACCESS_FAILED";

    /**
     * Passed as the first argument of every Logger call in this class.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "CameraActivityNew";
    protected boolean readyForCapture;
    /**
     * Starts as ModeAuto or ModeMacro depending on AppUtils.afEnabled; setFlashMode switches it to
     * and from ModeFlash, and onResume reads it to choose autofocus, macro or flash on the new
     * preview.
     */
    private CameraMode cameraMode;

    /**
     * Broadcast by onPictureTaken with the image bytes under PHOTO_EXTRA; onResume adds it to the
     * photoReceiver filter, so this activity's own receiver gets the picture.
     */
    public static String PHOTO_ACTION = "fi.elratix.upcode.PHOTO_MESSAGE";
    public static String PHOTO_EXTRA = "PHOTO";
    /**
     * onCreate reads these keys as strings; a flag turns on only when the lowercased value equals
     * VALUE_YES, so "YES" or "Yes" count but "y" does not. EXTRA_CAMERA_SOUND is the reverse and
     * only VALUE_NO turns sound off. EXTRA_DECODE_MODE is read as an int, and EXTRA_PREVIEW_SIZE
     * as two numbers joined by ";".
     */
    public static String EXTRA_LANDSCAPE = "Landscape";
    public static String EXTRA_TAKE_PICTURE = "TakePicture";
    public static String EXTRA_PREVIEW_SIZE = "PreferredPictureSize";
    public static String EXTRA_ENGINE_TEST = "EngineTest";
    public static String EXTRA_FRONT_CAMERA = "FrontCamera";
    public static String EXTRA_CAMERA_SOUND = "CameraSound";
    public static String EXTRA_DISABLE_BAR = "DisableBar";
    public static String EXTRA_INFO_TEXT = "InfoText";
    public static String EXTRA_SCAN_2D_TASK = "Scan2DTask";
    public static String EXTRA_DECODE_MODE = "DecodeMode";
    /**
     * Bit flags for decodeMode: 2D is bit value 1, 1D is bit value 2, and MODE_BOTH below is their
     * union, 3.
     */
    public static int MODE_2D_ONLY = 1;
    public static int MODE_1D_ONLY = 1 << 1;
    public static String VALUE_YES = "yes";
    public static String VALUE_NO = "no";
    public static String NO_CAMERA = "NO CAMERA";
    public static int MODE_BOTH = MODE_2D_ONLY | MODE_1D_ONLY;

    /**
     * Created in onCreate; onInfo and onAction send it the DismissDialog code to close a progress
     * dialog.
     */
    protected ProgressDialogHandler dialogHandler;

    /**
     * layoutOverlays returns at once while previewWidth still holds its default 0.
     */
    int previewWidth, previewHeight;
    /**
     * layoutOverlays reads these fields; layoutPreview declares locals of the same names, so it
     * leaves these fields unchanged.
     */
    int screenWidth, screenHeight;
    CameraPreview cameraPreview;
    /**
     * Null-checked before each invalidate, so decode mode changes are safe before an overlay view
     * exists.
     */
    OverlayView overlayView;
    View overlayLayout;
    SeekBar zoomBar;
    ImageView zoomIcon;
    ImageView flashIcon;
    ImageView overlay2d, overlay1dLeft, overlay1dRight;
    Canvas canvas;
    private Bitmap previewBitmap;
    /**
     * Defaults to MODE_BOTH, can be replaced by EXTRA_DECODE_MODE in onCreate and overridden again
     * in onResume by the active plugin's flags.
     */
    int decodeMode = MODE_BOTH;
    boolean engineTestMode = false;
    boolean landscape = false;
    boolean pictureCapture = false;
    boolean frontCamera = false;
    boolean cameraSound = true;
    boolean disableBar = false;
    boolean scan2dTask = false;
    String infoText = null;
    /**
     * Both entries are 0 unless EXTRA_PREVIEW_SIZE holds "a;b"; the pair is handed unchanged to
     * each new CameraPreview.
     */
    int[] previewSize = new int[2];
    /**
     * True between a capture request and onPictureTaken; if the activity pauses in between,
     * onPause clears it and restores the picture button images.
     */
    boolean takingPicture = false;
    /**
     * Toggled by OnClickZoom through setZoomVisible and passed to each new CameraPreview in
     * onResume.
     */
    boolean zoomVisible = false;
    /**
     * Stays 0 until setZoomMax runs; onResume resets zoom only once it is positive, and
     * setZoomVisible uses a quarter of it as the default zoom.
     */
    int maxZoom = 0;

    /**
     * SharedPreferences key written by saveLastZoom and read by getLastUsedZoom; a stored 0 counts
     * as no saved zoom.
     */
    public static final String lastUsedZoomKey = "LAST_USED_ZOOM";
    private static final int NO_ZOOM = 0;

    /**
     * Lets anonymous Runnables and helper calls refer to the activity without a qualified this.
     */
    final CameraActivityNew self = this;

    /**
     * Looked up only in drawPluginLogo while a plugin is active, so it stays null otherwise;
     * onCountChanged and onOutboxChanged check for that.
     */
    private OutboxImageView outboxView = null;

    private LinearLayout topTitleLayout = null;

    // last active plugin list item, started from the camera bar
    private PluginListItem lastActivePlugin = null;

    /**
     * Uses the application context, so the toast does not hold a reference to this activity;
     * loadRemoteSettings calls it from a UI-thread Runnable.
     */
    private void showToast(String text, int duration) {
        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    /**
     * onClick method of camera bar 1D/2D ScanMode button for 1D
     *
     * @param view button context
     */
    public void OnClickDecodeMode1D(View view) {
        // Overlays are resized before the global mode changes, and the 2D button is deselected so
        // only one button of the pair shows as selected.
        layoutOverlays(true);
        ((ImageView) findViewById(R.id.decode_mode_2d)).setSelected(false);
        view.setSelected(true);
        // This static mode is what onResume checks to pick the selected button, so the user's
        // choice carries over to the next resume.
        AppUtils.decodeMode = fi.elratix.upcode.DecodeMode.Decode1D;
        if (null != overlayView) {
            overlayView.invalidate();
        }
    }

    /**
     * onClick method of camera bar 1D/2D ScanMode button for 2D
     *
     * @param view button context
     */
    public void OnClickDecodeMode2D(View view) {
        layoutOverlays(false);
        ((ImageView) findViewById(R.id.decode_mode_1d)).setSelected(false);
        view.setSelected(true);
        AppUtils.decodeMode = fi.elratix.upcode.DecodeMode.Decode2D;
        if (null != overlayView) {
            overlayView.invalidate();
        }
    }

    /**
     * onClick method of camera bar flash button
     *
     * @param view button context
     */
    public void OnClickFlashMode(View view) {
        // Flash turns on unless the mode is already ModeFlash; turning it off puts the mode back
        // to Auto or Macro according to AppUtils.afEnabled.
        setFlashMode(!(cameraMode == CameraMode.ModeFlash));
    }

    /**
     * onClick method of camera bar Last Active Plugin button
     *
     * @param view button context
     */
    public void OnClickLastActivePlugin(View view) {
        Intent intent = new Intent(this, SelectionActivity.class);
        // The id comes from the list item stored in onResume from
        // PluginController.getPluginListItem().
        intent.putExtra("startLastActivePlugin", lastActivePlugin.itemId);
        startActivity(intent);
    }

    /**
     * onClick method of camera bar Menu button
     *
     * @param view button context
     */
    public void OnClickMenu(View view) {
        Intent intent = new Intent(this, MenuScreenActivity.class);
        startActivity(intent);
    }

    /**
     * onClick method of camera bar Plugins button
     *
     * @param view button context
     */
    public void OnClickPlugins(View view) {
        Intent intent = new Intent(this, SelectionActivity.class);
        startActivity(intent);
    }

    /**
     * onClick method of camera bar Zoom button
     *
     * @param view button context
     */
    public void OnClickZoom(View view) {
        setZoomVisible(!zoomVisible);
    }

    /**
     * onClick method of camera bar picture button
     *
     * @param view button context
     */
    public void OnClickTakePicture(View view) {
        // The flag is set before the request so onPause can restore the button if the activity
        // pauses first; this activity is passed as the Camera.PictureCallback, so the result
        // arrives in onPictureTaken.
        takingPicture = true;
        cameraPreview.takePicture(null, null, this);
    }

    /**
     * Sizes the three overlay images from the view size and the camera preview size, comparing
     * view width with preview height, so the preview size is treated as rotated by 90 degrees
     * against the view. In 2D mode with a 1080x1920 view, a 1920x1080 preview, previewWidth 800
     * and previewHeight 600, both ratios are 1.0: the centre box is 400x300 and each side overlay
     * is 1080/2 - 400/2 = 340, so 340+400+340 spans the width. In 1D mode the box collapses to
     * width 0 and each side overlay gets half the scaled screen width.
     */
    public void layoutOverlays(boolean only1d) {
        if (previewWidth == 0)
            return;

        if (only1d) {
            overlay2d.setVisibility(View.INVISIBLE);
            overlay2d.getLayoutParams().width = 0;
            double ratio = (double) cameraPreview.getWidth() / cameraPreview.getPreviewSize().height;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The int cast applies before the division by 2, so the halving is integer division.
            int noOverlayWidth = (int) (screenWidth * ratio) / 2;

            overlay1dLeft.getLayoutParams().width = noOverlayWidth;
            overlay1dRight.getLayoutParams().width = noOverlayWidth;

        } else {
            overlay2d.setVisibility(View.VISIBLE);

            int camW = cameraPreview.getWidth();
            int camH = cameraPreview.getHeight();

            // Calculate actual displayed preview area
            double ratioHeight = (double) camH / cameraPreview.getPreviewSize().width;
            double ratioWidth = (double) camW / cameraPreview.getPreviewSize().height;

            int camWActual = (int) ((previewWidth * ratioWidth) / 2);
            int camHActual = (int) ((previewHeight * ratioHeight) / 2);

            overlay2d.getLayoutParams().width = camWActual;
            overlay2d.getLayoutParams().height = camHActual;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int noOverlayWidth = (int) (screenWidth * ratioWidth) / 2 - camWActual / 2;

            overlay1dLeft.getLayoutParams().width = noOverlayWidth;
            overlay1dRight.getLayoutParams().width = noOverlayWidth;
        }
        // The layout params were changed in place, so requestLayout is needed for the new sizes to
        // take effect on the next layout pass.
        overlay2d.requestLayout();
        overlay1dLeft.requestLayout();
        overlay1dRight.requestLayout();
    }

    /**
     * Draws plugin logo and name in top ribbon, hides ribbon if no plugin active.
     */
    public void drawPluginLogo(boolean pluginLayer) {
        Logger.debug(DEBUG, TAG, "drawPluginLogo");
        try {
            // The ribbon is drawn only while a plugin is active; otherwise it is made INVISIBLE,
            // which still keeps its space in the layout.
            if (PluginController.getInstance().hasActivePlugin()) {

                PluginItem activePlugin = PluginController.getInstance().getActivePlugin();
                PluginUserInterface pUI = activePlugin.getUiState();
                TopTitleStyle tts = activePlugin.getTopTitleUi();

                topTitleLayout = (LinearLayout) findViewById(R.id.toptitle);
                topTitleLayout.setVisibility(View.VISIBLE);

                Bitmap indicator = BitmapFactory.decodeResource(this.getResources(), fi.elratix.upcode.R.drawable.plugin_top_title_arrow);
                ImageView imgv = (ImageView) findViewById(R.id.toptitle_arrows);

                // The tinted arrow appears only outside a 2D scan task and only when the plugin
                // has a main menu; otherwise the arrow is removed and the ribbon stops taking
                // clicks, which matches the scan2dTask guard in onClickTopTitle.
                if (!scan2dTask && activePlugin.hasMenu(MenuType.Mainmenu)) {
                    imgv.setImageBitmap(PluginController.tintBitmap(indicator, pUI));
                } else {
                    imgv.setVisibility(View.GONE);
                    topTitleLayout.setClickable(false);
                }

                // The ribbon background, icon and title all come from the plugin's TopTitleStyle,
                // and the background is tinted with the plugin UI's background color.
                tts.applyStateBackground(topTitleLayout, self, pUI.getBackgroundColor());
                tts.applyIcon((ImageView) findViewById(R.id.toptitle_image));
                tts.applyTitle((TextView) findViewById(R.id.toptitle_text));

                outboxView = (OutboxImageView) findViewById(R.id.toptitle_outbox);
                PluginHelper.setViewBackground(
                        outboxView,
                        StateDrawables.createResourceStateDrawable(fi.elratix.upcode.R.drawable.mail, self.getBaseContext())
                );

                // This method only ever makes the outbox icon visible: it needs a positive item
                // count and no 2D scan task.
                if (outboxView.loadItemCounts("CameraActivity") > 0 && !scan2dTask) {
                    outboxView.setVisibility(View.VISIBLE);
                }
            } else {
                topTitleLayout = (LinearLayout) findViewById(R.id.toptitle);
                topTitleLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exc) {
            // Any failure is only logged, so the ribbon can be left partly drawn.
            Logger.error(DEBUG, TAG, "drawPluginLogo catch " + exc.getMessage(), Log.ERROR);
        }
    }

    /**
     * When the front camera is wanted but none opens, it falls back to Camera.open(), the default
     * back-facing camera. Both failures are swallowed, so the result can be null.
     */
    public Camera openCamera(boolean wantedFront) {
        Camera c = null;
        if (wantedFront)
            c = openFrontCamera();
        if (null == c) {
            try {
                c = Camera.open();
            } catch (Exception e) {
            }
        }
        return c;
    }

    @Override
    public void onInfo(String txt) {
        // Only closes any open progress dialog; the text is just logged.
        Logger.debug(DEBUG, TAG, "onError txt: " + txt);
        if (dialogHandler != null) {
            dialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
        }
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }

    @Override
    public void onCountChanged(int count) {
        Logger.debug(DEBUG, TAG, "got new item count without done or deleted items: " + count);
        // The badge exists only after drawPluginLogo ran with an active plugin.
        if (null != outboxView) {
            outboxView.setItemCount(count);
        }
    }

    @Override
    public void onItemUpdated(long id) {
    }

    /**
     * Makes the frame fill the screen, gives the preview the full screen height and a width that
     * keeps the preview's aspect ratio, then centres it horizontally. Screen 1080x1920 with
     * preview 1280x720: ratio 1920/1280 = 1.5, width 720*1.5 = 1080, offset 0. With preview
     * 640x480: ratio 3.0, width 1440, offset (1080-1440)/2 = -180, so 180 px is cut off on each
     * side.
     */
    public void layoutPreview(Camera.Size previewSize) {

        FrameLayout cameraFrame = (FrameLayout) findViewById(R.id.camera_preview);

        ViewGroup.LayoutParams params = cameraFrame.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // the frame fills the full screen; the preview keeps full screen height
        // and gets the width that matches the preview aspect ratio
        double refAspectRatio = (double) screenHeight / (double) previewSize.width;
        params.height = screenHeight;
        params.width = screenWidth;
        cameraFrame.setLayoutParams(params);

        // adjust native picture size to ratio of reference size
        params = cameraPreview.getLayoutParams();
        params.width = (int) ((double) previewSize.height * refAspectRatio);
        params.height = metrics.heightPixels;
        cameraPreview.setLayoutParams(params);

        int deltaOffsetH = (metrics.widthPixels - params.width) / 2;
        cameraPreview.setX(deltaOffsetH);
    }

    public void setFlashMode(boolean enabled) {
        if (enabled) {
            cameraMode = CameraMode.ModeFlash;
            // An additive half-alpha yellow filter marks the flash icon as on; clearColorFilter
            // below removes it.
            flashIcon.setColorFilter(new PorterDuffColorFilter( Color.argb(128,255,255,0) , PorterDuff.Mode.ADD ));
        } else {
            cameraMode = AppUtils.afEnabled ? CameraMode.ModeAuto : CameraMode.ModeMacro;
            flashIcon.clearColorFilter();
        }
        // cameraMode is updated before the camera call, so getCameraMode already gives the new
        // mode while the flash is being changed.
        cameraPreview.setFlash(enabled);
    }

    @Override
    public void onSendProgress(int countCompleted) {
    }

    /**
     * Showing the bar restores the saved zoom or, when none is saved, a quarter of maxZoom
     * (maxZoom 60 gives 15). Hiding it sets the camera to zoom 0 but leaves the saved value alone.
     */
    public void setZoomVisible(boolean visible) {
        if (visible) {
            zoomVisible = true;
            zoomBar.setVisibility(View.VISIBLE);
            zoomIcon.setColorFilter(new PorterDuffColorFilter( Color.argb(128,255,255,0) , PorterDuff.Mode.ADD ));
            int zoom = getLastUsedZoom();
            if (zoom == 0) {
                zoom = maxZoom / 4;
            }
            zoomBar.setProgress(zoom);
            cameraPreview.setZoom(zoom);
        } else {
            zoomVisible = false;
            zoomBar.setVisibility(View.INVISIBLE);
            zoomIcon.clearColorFilter();
            cameraPreview.setZoom(0);
        }
    }

    @Override
    public void onItemAdded(OutboxItem item) {
    }

    /**
     * The zoom button is made visible only here, once the maximum zoom is known.
     */
    public void setZoomMax(int max) {
        maxZoom = max;
        zoomBar.setMax(max);
        findViewById(R.id.camera_mode_zoom).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction(MessageType type, ActivationState state, int pluginItemId) {


        Logger.debug(DEBUG, TAG, "onStateChanged state " + state + " pluginItemId: " + pluginItemId);
        if (state == ActivationState.DEACTIVE || state == ActivationState.ACTIVE) {

            if (dialogHandler != null) {
                dialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    drawPluginLogo(false);
                }
            });
        }
    }

    private int getLastUsedZoom() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getInt(lastUsedZoomKey, 0);
    }

    protected void startPreview() {
        cameraPreview.startPreview();
    }

    protected void stopPreview() {
        cameraPreview.stopPreview(false);
    }

    @Override
    public void onSendStatusChanged(int state) {
    }

    /**
     * Opens the active plugin's main menu; inside a 2D scan task the ribbon does nothing. Launch
     * errors are only logged.
     */
    public void onClickTopTitle(View view) {
        Logger.debug(DEBUG, TAG, "OnClickTopTitle");
        if (PluginController.getInstance().hasActivePlugin() && !scan2dTask) {
            try {
                PluginLauncher.start(self, MenuType.Mainmenu, null);
            } catch (Exception e) {
                Logger.debug(DEBUG, TAG, "PluginStarter start catch " + e.getMessage());
            }
        }
    }

    public void onClickTopTitleLogout(View view) {
        Logger.debug(DEBUG, TAG, "OnClickTopTitle_logout");
    }

    /**
     * Opens the outbox fragment in a host activity that picks the fragment from the FragmentId
     * extra; this only happens while a plugin is active.
     */
    public void onClickTopTitleOutbox(View view) {
        Logger.debug(DEBUG, TAG, "OnClickTopTitle_outbox");

        if (PluginController.getInstance().hasActivePlugin()) {
            try {

                Logger.debug(DEBUG, TAG, "Start outbox fragment from button");

                Intent intent = new Intent(self, FrameForFragmentActivity.class);

                intent.putExtra("FragmentId", R.id.outbox_view_fragment);

                startActivity(intent);

            } catch (Exception exc) {
                Logger.error(DEBUG, TAG, "outbox launch catch " + exc.getMessage(), Log.ERROR);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws when the content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        boolean granted = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        // requestPermissions returns at once; setup goes on while the permission dialog is shown.
        if (!granted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }

        setContentView(R.layout.activity_camera);

        // Remote settings are read over the network, so they are loaded off the UI thread;
        // loadRemoteSettings posts its view changes back itself.
        new Thread(new Runnable() {
            public void run() {
                loadRemoteSettings();
            }
        }).start();

        dialogHandler = new ProgressDialogHandler(self);

        cameraMode = AppUtils.afEnabled ? CameraMode.ModeAuto : CameraMode.ModeMacro;
        zoomIcon = (ImageView) findViewById(R.id.camera_mode_zoom);
        flashIcon = (ImageView) findViewById(R.id.camera_mode_flash);
        overlay2d = (ImageView) findViewById(R.id.overlay_2d);
        overlay1dLeft = (ImageView) findViewById(R.id.overlay_1d_left);
        overlay1dRight = (ImageView) findViewById(R.id.overlay_1d_right);
        overlayLayout = findViewById(R.id.camera_overlays_layout);
        zoomBar = (SeekBar) findViewById(R.id.zoom_seekBar);
        zoomBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.upcode_yellow), PorterDuff.Mode.SRC_IN);
        zoomBar.getThumb().setColorFilter(getResources().getColor(R.color.upcode_yellow), PorterDuff.Mode.SRC_IN);
        // Each seek bar change goes to a listener that holds this activity.
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekListener(self));
        Bundle extras = getIntent().getExtras();
        // Reset to 0 so a missing or malformed size extra leaves the camera's own choice.
        previewSize[0] = previewSize[1] = 0;
        if (extras != null) {
            String temp = extras.getString(EXTRA_LANDSCAPE);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                landscape = true;
            temp = extras.getString(EXTRA_TAKE_PICTURE);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                pictureCapture = true;
            temp = extras.getString(EXTRA_ENGINE_TEST);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                engineTestMode = true;
            temp = extras.getString(EXTRA_FRONT_CAMERA);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                frontCamera = true;
            temp = extras.getString(EXTRA_CAMERA_SOUND);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_NO) == 0)
                cameraSound = false;
            temp = extras.getString(EXTRA_DISABLE_BAR);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                disableBar = true;
            temp = extras.getString(EXTRA_SCAN_2D_TASK);
            if (temp != null && temp.toLowerCase(AppUtils.locale).compareTo(VALUE_YES) == 0)
                scan2dTask = true;
            temp = extras.getString(EXTRA_INFO_TEXT);
            Logger.debug(DEBUG, TAG, "info text is " + temp);

            // infoText is null when the extra is absent; onResume then shows a single space.
            infoText = (temp == null ? null : temp);

            // containsKey keeps MODE_BOTH when the key is absent. If the key is present but holds
            // something other than an int, getInt returns 0: no bit is set, the toggles are hidden
            // in onResume, and AppUtils.decodeMode stays as it was.
            if (extras.containsKey(EXTRA_DECODE_MODE)) {
                decodeMode = extras.getInt(EXTRA_DECODE_MODE);
            }
            temp = extras.getString(EXTRA_PREVIEW_SIZE);
            if (temp != null && temp.toLowerCase(AppUtils.locale).contains(";")) {
                // "640;480" gives {640, 480}, and any parts after the second are ignored. A
                // non-numeric part makes Integer.parseInt throw NumberFormatException, which is
                // not caught in onCreate.
                previewSize[0] = Integer.parseInt(temp.split(";")[0]);
                previewSize[1] = Integer.parseInt(temp.split(";")[1]);
            }
        }
        Logger.debug(DEBUG, TAG, "landscape: " + landscape);
        Logger.debug(DEBUG, TAG, "pictureCapture: " + pictureCapture);
        Logger.debug(DEBUG, TAG, "engineTest: " + engineTestMode);
        Logger.debug(DEBUG, TAG, "frontCamera: " + frontCamera);
        Logger.debug(DEBUG, TAG, "disableBar: " + disableBar);
        Logger.debug(DEBUG, TAG, "infoText: " + infoText);
        Logger.debug(DEBUG, TAG, "cameraSound: " + cameraSound);
        Logger.debug(DEBUG, TAG, "scan2dTask: " + scan2dTask);

        if (null != extras) {

            int pluginToStartId = extras.getInt("PLUGINTOSTART", -1);

            // Only positive ids activate a plugin; -1 stands for a missing extra. The Handler is
            // created here on the main thread, so it is bound to the main looper.
            if (pluginToStartId > 0) {
                Logger.debug(DEBUG, TAG, "try to activate plugin " + pluginToStartId);

                Handler handlerForUi = new Handler();

                AppUtils.activatePlugin(pluginToStartId, handlerForUi);
            }
        }

        // Keeps the display on while this window is visible, so the screen does not dim while
        // scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // not in use on this activity
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.debug(DEBUG, TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Inside a 2D scan task, Back and Menu both finish with the task's result code and a
     * USERCANCEL extra instead of RESULT_CANCELED. Otherwise a first Back press finishes a photo
     * capture or defers to AppUtils.handleBackKey, and Menu opens the menu screen. A repeated Back
     * press fails the first test and is not Menu, so it goes to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(DEBUG, TAG, "onKeyDown start");
        if (scan2dTask && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            Logger.debug(DEBUG, TAG, "onKeyDown: is ScanTask");
            Intent intent = new Intent();
            intent.putExtra("USERCANCEL", true);
            self.setResult(TaskType.Scan2DTask.getCode(), intent);
            finish();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (pictureCapture) {
                // no photo: the task gets a cancel result
                finish();
                return true;
            }
            return AppUtils.handleBackKey(self);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(CameraActivityNew.this, MenuScreenActivity.class);
            startActivity(intent);
            return true;
        } else {
            Logger.debug(DEBUG, TAG, "onKeyDown: other keys " + keyCode);
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it receives decode-ready,
     * size-changed and photo broadcasts only while the activity is resumed.
     */
    private BroadcastReceiver photoReceiver = new ScanResultReceiver(this);

    @Override
    protected void onPause() {
        Logger.debug(DEBUG, TAG, "onPause");
        super.onPause();
        // The steps here mirror onResume: the activity is detached, the outbox listener is
        // removed, the camera is released, the preview view is removed and the receiver is
        // unregistered.
        AppUtils.detachActivity(this);

        try {
            if (PluginController.getInstance().hasActivePlugin()) {
                PluginItem activePlugin = PluginController.getInstance().getActivePlugin();
                activePlugin.removeOutboxListener(this);
            }
        } catch (Exception exc) {
            Logger.error(DEBUG, TAG, "onPause catch " + exc.getMessage(), Log.ERROR);
        }

        // A capture that was still pending gets its button images restored, because onPictureTaken
        // may never arrive once the camera is released.
        if (takingPicture) {
            takingPicture = false;
            ImageButton pictureIcon = (ImageButton) findViewById(R.id.camera_bar_imagebutton);
            pictureIcon.setBackgroundResource(R.drawable.camera_drawable);
            pictureIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bar_camera));
        }
        if (null != cameraPreview) cameraPreview.releaseCamera();
        FrameLayout fl = (FrameLayout) findViewById(R.id.camera_preview);
        // onResume adds a new CameraPreview every time; without clearing the frame here, each
        // resume would stack another preview on top.
        fl.removeAllViews();
        Logger.debug(DEBUG, TAG, "onPause registerReceiver");
        unregisterReceiver(photoReceiver);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Logger.debug(DEBUG, TAG, "onPictureTaken");
        // data can be null; it is only checked for logging and is still put into the broadcast as
        // it is.
        if (null != data) Logger.debug(DEBUG, TAG, "onPictureTaken data: " + data.length);
        takingPicture = false;
        Intent messageI = new Intent(PHOTO_ACTION);
        messageI.putExtra(PHOTO_EXTRA, data);
        ImageButton pictureIcon = (ImageButton) findViewById(R.id.camera_bar_imagebutton);
        pictureIcon.setBackgroundResource(R.drawable.camera_drawable);
        pictureIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bar_camera));

        Logger.debug(DEBUG, TAG, "sendBroadcast NOW");
        // The photoReceiver filter includes PHOTO_ACTION, so this broadcast also reaches this
        // activity while it is resumed.
        sendBroadcast(messageI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.attachActivity(self);
        takingPicture = false;
        // Orientation is set on every resume from the landscape extra; portrait is the default.
        if (landscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout barCamera = (LinearLayout) findViewById(R.id.bar_camera_background_layout);
        LinearLayout barMenu = (LinearLayout) findViewById(R.id.bar_menu_background_layout);
        LinearLayout barPlugins = (LinearLayout) findViewById(R.id.bar_plugin_background_layout);
        LinearLayout barLastActive = (LinearLayout) findViewById(R.id.bar_lastactive_plugin_background_layout);

        LinearLayout bar = (LinearLayout) findViewById(R.id.camera_bar);


        // Photo capture shows only the camera button and hides the plugin, menu and decode-mode
        // controls; the last-active-plugin button is left as the layout defines it.
        if (pictureCapture) {
            Logger.debug(DEBUG, TAG, "pictureCapture true -> barCameraLayout visible");
            barCamera.setVisibility(View.VISIBLE);
            barPlugins.setVisibility(View.GONE);
            barMenu.setVisibility(View.GONE);

            ((LinearLayout) findViewById(R.id.decode_mode_layout)).setVisibility(View.GONE);
        } else {
            barCamera.setVisibility(View.GONE);

            // The plugins button shows only when at least one plugin exists. The last-active
            // plugin is stored, but its button is still hidden.
            if (PluginController.getInstance().getPluginCount(self) > 0) {
                barPlugins.setVisibility(View.VISIBLE);
            } else {
                barPlugins.setVisibility(View.GONE);
            }

            barMenu.setVisibility(View.VISIBLE);

            lastActivePlugin = PluginController.getInstance().getPluginListItem();

            barLastActive.setVisibility(View.GONE);
        }


        // Hidden until the new preview reports flash support a few steps below.
        flashIcon.setVisibility(View.GONE);

        if (PluginController.getInstance().hasActivePlugin()) {
            try {
                PluginItem activePlugin = PluginController.getInstance().getActivePlugin();
                // The plugin's flags override the intent: user-flagged without a top ribbon forces
                // 2D, a top ribbon without the user flag forces 1D, and both or neither keep the
                // current decodeMode.
                if (activePlugin.isUserFlagged() && !activePlugin.isTopRibbonEnabled()) {
                    AppUtils.decodeMode = fi.elratix.upcode.DecodeMode.Decode2D;
                    decodeMode = MODE_2D_ONLY;
                }
                if (activePlugin.isTopRibbonEnabled() && !activePlugin.isUserFlagged()) {
                    decodeMode = MODE_1D_ONLY;
                    AppUtils.decodeMode = fi.elratix.upcode.DecodeMode.Decode1D;
                }

                activePlugin.addOutboxListener(this);
            } catch (Exception exc) {
                Logger.error(DEBUG, TAG, "onResume catch " + exc.getMessage(), Log.ERROR);
            }
        }

        // Deactivation is requested before drawPluginLogo, so the ribbon is drawn after the
        // request.
        if (AppUtils.messageOnStart) {
            AppUtils.deactivatePlugin(MessageType.Other, "on start not probably needed");
        }
        try {
            drawPluginLogo(false);
        } catch (Exception exc) {
            Logger.error(DEBUG, TAG, "onStart catch " + exc.getMessage(), Log.ERROR);
        }


        // Without camera hardware, no preview is built and cameraPreview keeps its old value (null
        // on the first resume); onTouchEvent checks for that.
        if (hasCameraHardware(this)) {
            cameraPreview = new CameraPreview(this, openCamera(frontCamera), zoomVisible, frontCamera, previewSize, engineTestMode);
            // When flash is supported, setFlashMode(false) runs first, so cameraMode is Auto or
            // Macro at the checks below and the flash starts off after each resume.
            if (cameraPreview.isFlashSupported()) {
                flashIcon.setVisibility(View.VISIBLE);
                setFlashMode(false);
            }
            if (cameraMode == CameraMode.ModeAuto) {
                cameraPreview.setAutoMode();
            } else if (cameraMode == CameraMode.ModeFlash) {
                cameraPreview.setAutoMode();
                cameraPreview.setFlash(true);
            } else if (cameraMode == CameraMode.ModeMacro) {
                cameraPreview.setMacroMode();
            }
            // maxZoom is still 0 on the first resume; on later resumes this hides the zoom bar and
            // sets the new camera to zoom 0.
            if (maxZoom > 0) {
                setZoomVisible(false);
            }
            FrameLayout cameraFrame = (FrameLayout) findViewById(R.id.camera_preview);
            FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            cameraPreview.setLayoutParams(previewParams);
            cameraFrame.addView(cameraPreview);

            TextView textView = (TextView) findViewById(R.id.camera_infotext);
            textView.setText((infoText == null) ? " " : infoText);

            LinearLayout decodeModeLayout = (LinearLayout) findViewById(R.id.decode_mode_layout);
            // A single bit hides the toggles and forces the global mode: 2 gives Decode1D and 1
            // gives Decode2D. A value with extra bits, such as 7, passes both tests and ends as
            // Decode2D because that test runs last; MODE_BOTH keeps the user's last choice.
            if (decodeMode != MODE_BOTH) {
                decodeModeLayout.setVisibility(View.GONE);
                if ((decodeMode & MODE_1D_ONLY) == MODE_1D_ONLY) {
                    AppUtils.decodeMode = DecodeMode.Decode1D;
                }
                if ((decodeMode & MODE_2D_ONLY) == MODE_2D_ONLY) {
                    AppUtils.decodeMode = DecodeMode.Decode2D;
                }
            }
            ImageView mode2D = (ImageView) findViewById(R.id.decode_mode_2d);
            ImageView mode1D = (ImageView) findViewById(R.id.decode_mode_1d);
            // Any mode other than Decode1D selects the 2D button.
            if (AppUtils.decodeMode == DecodeMode.Decode1D) {
                mode2D.setSelected(false);
                mode1D.setSelected(true);
            } else {
                mode1D.setSelected(false);
                mode2D.setSelected(true);
            }
            if (disableBar) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout.
                bar.setVisibility(View.INVISIBLE);
            }
            if (null != overlayView) {
                overlayView.invalidate();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CameraExtras.ACTION_DECODE_READY);
        filter.addAction(CameraExtras.ACTION_SIZE_CHANGED);
        filter.addAction(PHOTO_ACTION);

        Logger.debug(DEBUG, TAG, "onResume registerReceiver");
        // Balanced by unregisterReceiver in onPause; the preview's decode and size broadcasts and
        // the photo broadcast all reach the same receiver.
        registerReceiver(photoReceiver, filter);
    }

    @Override
    public void onStop() {
        Logger.debug(DEBUG, TAG, "onStop");

        super.onStop();
        Logger.debug(DEBUG, TAG, "onStop end");
    }

    /**
     * PackageManager.FEATURE_CAMERA reports a camera facing away from the screen; a front-only
     * device does not have it.
     */
    public static boolean hasCameraHardware(Context context) {
        Logger.debug(DEBUG, TAG, "checkCameraHardware");
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns the first front-facing camera that opens; a front camera that fails to open is
     * skipped in favour of the next one, and any other error returns null. The camera count and
     * info calls exist only from API level 9.
     */
    @TargetApi(9)
    private Camera openFrontCamera() {
        Camera c = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        c = Camera.open(camIdx);
                        break;
                    } catch (RuntimeException ignore) {
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return c;
    }

    final void vibrateAndPlayShutter() {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 500 ms in every ringer mode; the shutter sound below plays only in
            // normal mode.
            v.vibrate(500);
            AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            if (aManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && aManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                MediaPlayer _shootMP = MediaPlayer.create(this, R.raw.snapsound);
                // A completion listener built with this activity is attached before start.
                _shootMP.setOnCompletionListener(new ReleasePlayerListener(this));
                AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Both channels get the same value, twice the music stream's current volume index.
                float vol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) * 2;
                _shootMP.setVolume(vol, vol);
                _shootMP.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * apply() writes asynchronously, and getLastUsedZoom reads the value back under the same key;
     * saving 0 has the same effect as saving nothing.
     */
    final void saveLastZoom(int zoom) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(lastUsedZoomKey, zoom);
        editor.apply();
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so focus is requested once per touch at the touch
        // point, and only after a preview exists.
        if (event.getAction() == 0) {
            if (null != cameraPreview) cameraPreview.focusAt(event.getX(), event.getY());
        }
        // Returns false, so the touch counts as not consumed.
        return false;
    }

    /**
     * Downloads the text behind the intent's data Uri. A line equal to "1d" in any case switches
     * to 1D, and a line "DEFAULT_1D_PROVIDER:abc" saves "abc" (the text after the 20-character
     * prefix) as the EAN server and shows a toast. When the intent has no data Uri, getData()
     * returns null and the exception is swallowed, so nothing changes; network errors end the same
     * way.
     */
    private void loadRemoteSettings() {
        try {
            if(getIntent().getData().getEncodedPath() != null) {
                Uri data = getIntent().getData();
                URL u = new URL(data.toString());
                // try-with-resources closes the reader and its stream even when reading fails.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()))) {

                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        if (inputLine.compareToIgnoreCase("1d") == 0) {
                            AppUtils.decodeMode = DecodeMode.Decode1D;
                            // Sets the global mode at once on this thread, then goes through the
                            // 1D click handler on the UI thread, because resizing the overlays and
                            // selecting the buttons touch views.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    OnClickDecodeMode1D(findViewById(R.id.decode_mode_1d));
                                }
                            });
                        }
                        if (inputLine.startsWith("DEFAULT_1D_PROVIDER:")) {
                            final String ppn = inputLine.substring(20);
                            // The reader thread saves the setting itself; only the toast is posted
                            // to the UI thread.
                            settingsActivity.saveEanServer(ppn, this);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    self.showToast(getString(R.string.ean_default_set) + ppn, Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(String decodeResult, FeedbackType ft, PluginInstallInfo piInfo) {
    }

    @Override
    public void onOutboxChanged() {
        Logger.debug(DEBUG, TAG, "outbox changed, reload item counts");
        if (null != outboxView) {
            // Reloads all counts when the outbox changes; the long result is narrowed to int for
            // the badge.
            outboxView.setAllItemCount((int) outboxView.loadItemCounts(TAG));
        }
    }
}
