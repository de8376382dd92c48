package fi.elratix.camera;

import android.content.Intent;
import android.util.DisplayMetrics;

import fi.elratix.plugin.Logger;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.DeviceInfo;
import fi.elratix.upcode.UpCodeEngineThreaded;

/**
 * The camera's intent keys, and the frame decoder CameraPreview feeds: each frame goes to the
 * decode engine on a worker thread, one at a time; the first code found is broadcast with
 * ACTION_DECODE_READY and the decoder then stops taking frames.
 */
public class CameraExtras
{
	private static final String TAG = "CameraExtras";
	private static final boolean DEBUG = false;

	public static final String ACTION_DECODE_READY = "fi.elratix.camera.DECODE_READY";
	public static final String ACTION_SIZE_CHANGED = "fi.elratix.camera.SIZE_CHANGED";
	/**
	 * EXTRA_KEY holding EXTRA_VALUE marks a broadcast as coming from this decoder.
	 */
	public static final String EXTRA_KEY = "fi.elratix.camera.SOURCE";
	public static final String EXTRA_VALUE = "CameraExtras";
	public static final String EXTRA_CODE = "CODE";
	public static final String EXTRA_CODE_TYPE = "CODE_TYPE";
	public static final String EXTRA_PREVIEW_WIDTH = "PREVIEW_WIDTH";
	public static final String EXTRA_PREVIEW_HEIGHT = "PREVIEW_HEIGHT";
	public static final String EXTRA_SCREEN_WIDTH = "SCREEN_WIDTH";
	public static final String EXTRA_SCREEN_HEIGHT = "SCREEN_HEIGHT";

	private final CameraActivityNew activity;
	private final UpCodeEngineThreaded engine;
	private volatile boolean paused = false;
	private volatile boolean busy = false;
	private int frameWidth = 0;
	private int frameHeight = 0;

	public CameraExtras(CameraActivityNew activity)
	{
		this.activity = activity;
		engine = new UpCodeEngineThreaded(activity, 0);
	}

	public boolean isReady()
	{
		return !paused && !busy;
	}

	public void pause()
	{
		paused = true;
	}

	public void release()
	{
		paused = true;
	}

	/**
	 * Takes an RGBA frame unless a decode is still running; the frame is copied, since the
	 * preview reuses its buffer.
	 */
	public void decodeFrame(byte[] rgba, final boolean frontCamera, final int width, final int height)
	{
		if (!isReady()) return;
		busy = true;
		if (width != frameWidth || height != frameHeight)
		{
			frameWidth = width;
			frameHeight = height;
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			Intent sizeIntent = new Intent(ACTION_SIZE_CHANGED);
			sizeIntent.putExtra(EXTRA_PREVIEW_WIDTH, width);
			sizeIntent.putExtra(EXTRA_PREVIEW_HEIGHT, height);
			sizeIntent.putExtra(EXTRA_SCREEN_WIDTH, metrics.widthPixels);
			sizeIntent.putExtra(EXTRA_SCREEN_HEIGHT, metrics.heightPixels);
			activity.sendBroadcast(sizeIntent);
		}
		final byte[] frame = rgba.clone();
		new Thread(new Runnable()
		{
			public void run()
			{
				String code = engine.decode(frame, width, height, "RGBA", 0, null);
				DeviceInfo.ff = frontCamera;
				DeviceInfo.imageWidth = width;
				DeviceInfo.imageHeight = height;
				DeviceInfo.imageFormat = "RGBA";
				DeviceInfo.scanWidth = engine.decodeInfo.decodeW;
				DeviceInfo.scanHeight = engine.decodeInfo.decodeH;
				DeviceInfo.scanMaxWidth = engine.decodeInfo.barcodemaxW;
				DeviceInfo.scanMaxHeight = engine.decodeInfo.barcodemaxH;
				DeviceInfo.scan2Total++;
				if (code != null && code.length() > 0 && !paused)
				{
					paused = true;
					DeviceInfo.scan2Count++;
					Logger.log(DEBUG, TAG, "decoded " + code + " type " + engine.decodeInfo.codeType);
					AppUtils.decodeInformation = engine.decodeInfo;
					Intent intent = new Intent(ACTION_DECODE_READY);
					intent.putExtra(EXTRA_KEY, EXTRA_VALUE);
					intent.putExtra(EXTRA_CODE, code);
					intent.putExtra(EXTRA_CODE_TYPE, engine.decodeInfo.codeType);
					activity.sendBroadcast(intent);
				}
				busy = false;
			}
		}).start();
	}
}
