/*
 * Shows the camera preview on a surface and feeds usable frames to a decoder. When the surface
 * changes, surfaceChanged picks a preview size near 640x480, applies picture size, orientation and
 * focus settings, builds a fresh CameraExtras decoder and starts the preview. onPreviewFrame keeps
 * the latest NV21 frame and posts YuvToRgbRunnable to the main thread, which converts it with
 * RenderScript and passes RGBA bytes to the decoder; the released, changing and converting flags
 * gate that path. Focus runs in continuous mode or by a Timer that calls triggerAutoFocus; taps go
 * through focusAt, and AutoFocusListener restores the automatic mode afterwards.
 */
package fi.elratix.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.upcode.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static final String TAG = "CameraPreview";
	private static final long AUTO_FOCUS_INTERVAL_MS = 4000L;
	private static final int FOCUS_AREA_SIZE = 300;
	private static final String TIMEOUT_FRAMES_KEY = "TIMEOUT_FRAMES";
	private static final boolean LOG_FRAMES = false;
	private static final boolean ENABLE_TIMEOUT = false;
	private static final boolean ENABLE_ZOOM = false;
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;
	/**
	 * Time of the previous frame in milliseconds, read and then updated by updateFps to measure
	 * the gap between frames.
	 */
	long lastFrameTime;
	SurfaceHolder holder;
	Camera camera;
	/**
	 * Set once the camera is released or the surface is gone; triggerAutoFocus, focusAt and
	 * onPreviewFrame do nothing while it is true, and surfaceCreated clears it.
	 */
	boolean released;
	/**
	 * True while surfaceChanged reconfigures the camera, so onPreviewFrame drops frames during
	 * that time.
	 */
	private boolean changing;
	/**
	 * Replaced on every surfaceChanged; the old instance is released before the new one is built.
	 */
	CameraExtras decoderView;
	private TextView debugText;
	/**
	 * Periodic autofocus timer, created by setAutoMode when continuous video focus is unsupported;
	 * stopPreview, surfaceCreated on failure and surfaceDestroyed cancel it.
	 */
	private Timer focusTimer;
	boolean debugEnabled = false;
	boolean frontCamera = false;
	/**
	 * Must not be null: surfaceChanged reads the first element on every call. A zero first element
	 * means use the last supported picture size; otherwise the first two elements give the wanted
	 * size.
	 */
	int[] pictureSizeHint = null;
	Camera.Size previewSize;
	CameraActivityNew activity;
	/**
	 * RGBA output of the conversion, four bytes per pixel of the chosen preview size, allocated in
	 * surfaceChanged.
	 */
	byte[] rgbBuffer = null;
	/**
	 * Latest frame from onPreviewFrame; the array is kept by reference until YuvToRgbRunnable
	 * reads it.
	 */
	byte[] yuvBuffer = null;
	/**
	 * True while YuvToRgbRunnable runs; onPreviewFrame posts no new work while it is set.
	 */
	boolean converting = false;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	final RenderScript renderScript;
	ScriptIntrinsicYuvToRGB yuvToRgb;
	/*
	 * Set AutoFocusCallback to receive callbacks after autoFocus
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
	/**
	 * One shared runnable instance, posted again for each accepted frame.
	 */
	private Runnable yuvConvertTask = new YuvToRgbRunnable(this);

	/**
	 * Starts one autofocus pass without a callback; called from the focus Timer's thread, and any
	 * exception is swallowed so the next tick simply tries again.
	 */
	public void triggerAutoFocus() {
		if (camera != null) {
			if (!released) {
				try {
					camera.autoFocus(null);
				} catch (Exception exc) {
				}
			}
		}
	}

	/**
	 * Switches to single-shot auto focus, sets a 300-unit square focus area around the view point
	 * with weight 1000 when the device supports focus areas, and starts autofocus with
	 * AutoFocusListener, which returns to the automatic mode when done. On any failure it returns
	 * to the automatic mode at once.
	 */
	public void focusAt(float x, float y) {
		if (camera != null) {
			if (!released) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					if (parameters.getMaxNumFocusAreas() > 0) {
						parameters.setFocusAreas(Collections.singletonList(new Camera.Area(focusRect(x, y), 1000)));
					}
					camera.setParameters(parameters);
					camera.autoFocus(autoFocusCallback);
				} catch (Exception e) {
					setAutoMode();
				}
			}
		}
	}

	// Maps a view coordinate to the camera's -1000..1000 focus area space
	private Rect focusRect(float x, float y) {
		Rect touchRect;
		int centerX;
		int left;
		int top;
		int centerY;
		int rectangularSide;

		// Scales view pixels to -1000..1000; a point at 0.75 of the width gives 0.75 * 2000 - 1000
		// = 500.
		centerX = Float.valueOf(x / getWidth() * 2000.0F - 1000.0F).intValue();
		centerY = Float.valueOf(y / getHeight() * 2000.0F - 1000.0F).intValue();
		// focus areas are in sensor coordinates: undo the display rotation and the front camera's mirror
		for (int angle = getDisplayOrientation(activity, getCameraId()); angle > 0; angle -= 90) {
			// Each 90 degrees turns the point a quarter: (x, y) becomes (y, -x). With orientation
			// 90, a tap at the top centre (0, -1000) ends at (-1000, 0).
			int sensorX = centerY;
			centerY = -centerX;
			centerX = sensorX;
		}
		if (frontCamera) {
			centerX = -centerX;
		}

		rectangularSide = FOCUS_AREA_SIZE;
		// The clamp returns the left or top edge, keeping the whole 300-wide square inside
		// -1000..1000.
		left = clampFocusCoord(centerX, rectangularSide);
		top = clampFocusCoord(centerY, rectangularSide);
		touchRect = new Rect(left, top, left +  rectangularSide, top + rectangularSide);

		return touchRect;
	}

	/**
	 * Returns the lower edge of a span of length side centred on coordinate, pushed back inside
	 * -1000..1000. With side 300: 100 gives -50; 900 would reach 1050, so it gives 700; -950 gives
	 * -1000.
	 */
	private int clampFocusCoord(int coordinate, int side)
	{
		int result;
		//
		result = coordinate;
		if (Math.abs(coordinate) + side / 2 >1000) {
			if (coordinate > 0) {
				result = 1000 - side;
			} else {
				result = -1000;
			}
		} else {
			result = coordinate - side / 2;
		}
		return result;
	}

	public CameraExtras getDecoderView() {
		return decoderView;
	}

	public Camera.Size getPreviewSize()
	{
		return previewSize;
	}

	public boolean isDecoderReady() {
		return decoderView.isReady();
	}

	/**
	 * Keeps the last five per-frame rates packed one byte each in fpsHistory and shows their
	 * average. A 40 ms gap gives 1000 / 40 = 25 fps. Until five frames have passed, the zero slots
	 * pull the average down.
	 */
	void updateFps() {
		long now = System.currentTimeMillis();
		int sampleFps = 1000 / (int)(now - lastFrameTime);
		// Older samples move up one byte and the newest goes in the lowest byte, keeping only its
		// low 8 bits; the loop below reads just the lowest five bytes.
		fpsHistory = (fpsHistory << 8) | (sampleFps & 0xFF);
		int avg = 0;
		for (int i = 0; i < 5; ++i) {
			long sample = (fpsHistory >> (i * 8)) & 0xFF;
			avg += (int) sample;
		}
		avg = avg / 5;
		debugText.setText(previewSize.width+"x"+previewSize.height+" "+avg+"fps (N)");
		Log.d("asdf", previewSize.width+"x"+previewSize.height+" "+avg+"fps");
		lastFrameTime = now;
	}

	long fpsHistory = 0;

	/**
	 * Turns the flash off, detaches the frame callback and stops the preview before releasing;
	 * released is set before camera.release() so focus calls and frame handling stop using the
	 * camera. A failure to apply the flash setting is only logged, so the release still happens.
	 */
	public void releaseCamera()
	{
		if(camera != null) {
			Camera.Parameters parameters;
			try {
				parameters = camera.getParameters();
				if (CameraActivityNew.hasFlash(getContext())) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(parameters);
			} catch (RuntimeException exc) {
				Logger.info(false, "CameraPreview", "freeMemory setParameters, catch " + exc.getMessage());
			}
			camera.setPreviewCallback(null);
			camera.stopPreview();
			released = true;
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns the rotation to pass to setDisplayOrientation for the current screen rotation. Back
	 * camera: sensor 90, screen 90 gives (90 - 90 + 360) % 360 = 0. Front camera: sensor 270,
	 * screen 0 gives 270, then (360 - 270) % 360 = 90 to undo the mirror. A rotation value outside
	 * the four cases counts as 0.
	 */
	public int getDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo cameraInfo;
		int orientation = 0;
		int targetOrientation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		int cameraOrientation;
		int result;

		cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		switch (targetOrientation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
			cameraOrientation = cameraInfo.orientation;
			result = (cameraOrientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			orientation =  (cameraInfo.orientation - degrees + 360) % 360;
			result = orientation;
		}

		return result;
	}

	/**
	 * Index of the first camera facing the way frontCamera asks for; falls back to 0 when none
	 * matches.
	 */
	private int getCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int wanted = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return i;
			}
		}
		return 0;
	}

	public boolean isFlashSupported()
	{
		return CameraActivityNew.hasFlash(getContext());
	}

	/**
	 * False when there is no camera or when the focus mode list is null or empty.
	 */
	public boolean isMacroSupported()
	{
		Camera.Parameters parameters;
		boolean result;
		//
		result = false;
		if (camera != null) {
			parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().size() > 0) {
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Applies the automatic setup: continuous video focus when offered, otherwise a Timer that
	 * starts autofocus at once and then every 4000 ms; also auto white balance when supported and
	 * flash off. Called at the end of surfaceChanged and after each tap focus.
	 */
	public void setAutoMode()
	{
		Camera.Parameters parameters;
		//
		if (camera != null) {
			parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().size() > 0
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else {
				// no continuous focus: trigger autofocus periodically instead
				if (focusTimer != null) {
					// Cancelling the previous timer keeps repeated calls from stacking timers.
					focusTimer.cancel();
				}
				focusTimer = new Timer();
				focusTimer.schedule(new AutoFocusTask(this), 0L, 4000L);
			}
			if (parameters.getSupportedWhiteBalance() != null && parameters.getSupportedWhiteBalance().size() > 0) {
				if (parameters.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				}
			}
			if (CameraActivityNew.hasFlash(getContext())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException exc) {
				Logger.info(false, "CameraPreview", "setAutoMode setParameters, catch " + exc.getMessage());
			}
		}
	}

	/**
	 * Calls Camera.setDisplayOrientation(int) through reflection; if the lookup or the call fails,
	 * the exception is swallowed and nothing else happens.
	 */
	protected void setCameraDisplayOrientation(Camera camera, int angle)
	{
		Method downPolymorphic;
		if (camera != null) {
			try {
				downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]{Integer.TYPE});
				if (downPolymorphic != null)
					downPolymorphic.invoke(camera, new Object[]{Integer.valueOf(angle)});
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Takes over an already opened camera and prepares the RenderScript NV21-to-RGBA converter.
	 * The camera is configured and started only once the surface reports its size in
	 * surfaceChanged.
	 */
	public CameraPreview(CameraActivityNew activity_, Camera cameraNew, boolean zoomEnabled, boolean frontCamera_, int[] pictureSizeHint_, boolean debugEnabled_)
	{
		super(activity_);
		activity = activity_;
		renderScript = RenderScript.create(activity_);
		yuvToRgb = ScriptIntrinsicYuvToRGB.create (
				renderScript, Element.U8_4(renderScript));
		camera = cameraNew;
		frontCamera = frontCamera_;
		pictureSizeHint = pictureSizeHint_;
		debugEnabled = debugEnabled_;
		// The activity layout must already contain debugText; it is hidden whatever debugEnabled
		// says.
		debugText = (TextView)activity.findViewById(R.id.debugText);
		debugText.setVisibility(View.GONE);

		released = false;
		Runtime.getRuntime().availableProcessors();
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Reconfigures the camera for the new surface: preview size, NV21 format, picture size,
	 * orientation and focus, then replaces the decoder and restarts the preview. changing stays
	 * true through the work so onPreviewFrame drops frames meanwhile; the early return with no
	 * camera leaves changing true.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder_, int format, int width, int height)
	{
		changing = true;
		Camera.Parameters parameters;
		if (camera == null) {
			return;
		}
		parameters = camera.getParameters();
		// pick the supported preview size closest to 640x480 pixels
		int bestWidth = 0;
		int bestHeight = 0;
		int bestScore = Integer.MAX_VALUE;
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size someSize : previewSizes) {
			// The score is the pixel-count distance from 640 * 480 = 307200: 800x600 scores 172800
			// and 320x240 scores 230400, so 800x600 wins; on a tie the earlier size is kept.
			int score = Math.abs(someSize.width * someSize.height - PREVIEW_WIDTH * PREVIEW_HEIGHT);
			if (score < bestScore) {
				bestScore = score;
				bestWidth = someSize.width;
				bestHeight = someSize.height;
			}
		}
		parameters.setPreviewSize(bestWidth, bestHeight);
		camera.setParameters(parameters);
		// Four bytes per pixel for the RGBA output, e.g. 640 * 480 * 4 = 1228800.
		rgbBuffer = new byte[bestWidth * bestHeight * 4];
		parameters.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(parameters);
		parameters.getPreviewFormat();
		previewSize = parameters.getPreviewSize();
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		// A hint matches in either orientation, and without a match the picture size is left
		// unchanged; a zero width hint takes the last supported size instead.
		if (pictureSizeHint[0] != 0) {
			for (int i = 0; i < pictureSizes.size(); ++i) {
				if (pictureSizes.get(i).width == pictureSizeHint[0] && pictureSizes.get(i).height == pictureSizeHint[1] || pictureSizes.get(i).width == pictureSizeHint[1] && pictureSizes.get(i).height == pictureSizeHint[0]) {
					int matchWidth = pictureSizes.get(i).width;
					int matchHeight = pictureSizes.get(i).height;
					parameters.setPictureSize(matchWidth, matchHeight);
					break;
				}
			}
		} else {
			parameters.setPictureSize(pictureSizes.get(pictureSizes.size() - 1).width, pictureSizes.get(pictureSizes.size() - 1).height);
		}
		camera.setParameters(parameters);
		// The mode chosen at the end re-applies focus settings; setAutoMode replaces this macro
		// setting only when continuous video focus is supported.
		if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().size() > 0) {
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			}
		}
		setCameraDisplayOrientation(camera, getDisplayOrientation(activity, getCameraId()));
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException exc) {
			Logger.info(false, "CameraPreview", "surfaceChanged setParameters, catch " + exc.getMessage());
		}
		// The old decoder is released before a new one is built for the new preview size.
		if (decoderView != null) {
			decoderView.release();
			decoderView = null;
		}
		decoderView = new CameraExtras(activity);
		// start preview with new settings
		camera.startPreview();
		// Passes the chosen preview size to the activity for layout, then forwards the zoom
		// maximum when zoom is supported.
		activity.layoutPreview(previewSize);
		if (parameters.isZoomSupported()) {
			int maxZoom = parameters.getMaxZoom();
			activity.setZoomMax(maxZoom);
		}
		if (activity.getCameraMode() == CameraMode.ModeMacro) {
			setMacroMode();
		} else {
			setAutoMode();
		}
		changing = false;
	}

	/**
	 * Accepts a frame only when a decoder exists and the camera is neither released, reconfiguring
	 * nor busy converting; other frames are dropped. Accepted frames are converted on the main
	 * thread through mainHandler.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoderView != null &&
				!released &&
				!changing &&
				!converting) {
			yuvBuffer = data;
			mainHandler.post(yuvConvertTask);
		}
	}

	/**
	 * Same as setAutoMode but with macro focus when supported and no focus timer; it does not
	 * cancel a timer already started by setAutoMode.
	 */
	public void setMacroMode()
	{
		Camera.Parameters parameters;
		//
		if (camera != null) {
			parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().size() > 0) {
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				}
			}
			if (parameters.getSupportedWhiteBalance() != null && parameters.getSupportedWhiteBalance().size() > 0) {
				if (parameters.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				}
			}
			if (CameraActivityNew.hasFlash(getContext())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException exc) {
				Logger.info(false, "CameraPreview", "setMacroMode setParameters, catch " + exc.getMessage());
			}
		}
	}

	public void startPreview()
	{
		camera.startPreview();
	}

	/**
	 * The timer is cancelled first so no autofocus tick reaches a stopped camera; with release
	 * true the camera is then handed to releaseCamera.
	 */
	public void stopPreview(boolean release) {
		if (camera == null) {
			return;
		}
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		camera.stopPreview();
		if (release) {
			releaseCamera();
		}
	}

	public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback)
	{
		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
	}

	/**
	 * Torch mode keeps the flash lit continuously; nothing happens without a camera or flash
	 * hardware.
	 */
	public void setFlash(boolean active)
	{
		Camera.Parameters parameters;
		//
		if (camera != null) {
			if (CameraActivityNew.hasFlash(getContext())) {
				parameters = camera.getParameters();
				parameters.setFlashMode(active ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException exc) {
					Logger.info(false, "CameraPreview", "setFlash setParameters, catch " + exc.getMessage());
				}
			}
		}
	}

	/**
	 * value is a zoom index from 0 up to the maximum forwarded through setZoomMax; any
	 * RuntimeException from reading or applying parameters is only logged.
	 */
	public void setZoom(int value)
	{
		Camera.Parameters parameters;

		try {
			parameters = camera.getParameters();
			parameters.setZoom(value);
			camera.setParameters(parameters);
		} catch (RuntimeException exc) {
			Logger.info(false, "CameraPreview", "setZoom setParameters, catch " + exc.getMessage());
		}
	}

    /*
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     * Update SurfaceView for drawing - setPreviewDisplay(holder)
     */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Clears released so frames and focus calls resume, then attaches the surface and this
		// frame callback. If attaching fails the camera is released and set to null, after which
		// the methods that check for null do nothing.
		released = false;
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
		} catch (IOException exception) {
			if (focusTimer != null) {
				focusTimer.cancel();
				focusTimer = null;
			}
			released = true;
			camera.release();
			camera = null;
		}
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder1) {
		// Marks the camera unusable and stops focus and decoding, but leaves the camera open;
		// stopPreview(true) or releaseCamera does the release.
		released = true;
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		if (decoderView != null) {
			decoderView.pause();
		}
	}
}
