/*
 * Wraps a native library for decoding and encoding codes. The library is loaded once for the
 * class, and the constructor checks whether the native side reports support. decode chooses 1D or
 * non-1D decoding from AppUtils.decodeMode, passes decodeInfo to the native call, and reports the
 * outcome to the listener. nativeAvailable and stopRequested are static, so all instances share
 * them.
 */
package fi.elratix.upcode;

import android.content.Context;

public class UpCodeEngineThreaded {

	private static final String TAG = "UpCodeEngineThreaded";
	private static final boolean DEBUG = false;

	private Context context;
	private int frameWidth;
	private int frameHeight;
	private int frameStride;
	/**
	 * The same object goes into every decode call and to the listener, so a later decode can
	 * change what a listener already received.
	 */
	public UpCodeDecodeInformation decodeInfo = new UpCodeDecodeInformation();
	
	String lastText;
	private byte[] yuvBuffer = null;
	private byte[] rgbBuffer = null;
	int[] results  = new int[8];
	
	private boolean initialized = false;
	private boolean running = false;


	Thread workerThread = null;

	private native int YUVtoRGB(byte[] in, byte[] out, int width, int height);
	private native String nativeDecode(byte[] imagedata, int imagesize, int width, int height, int rotation, int[] size, boolean decode1D, int group, UpCodeDecodeInformation info);
	private native int isNativeSupported();	
	private native int releaseEngine();
	private native int decodeInformation( UpCodeDecodeInformation uinfo );
	private native int makeDatamatrixCode( String data, byte[] bytes, int three, int w, int h );

		static {
			try { 
		        System.loadLibrary("native-lib");
				nativeAvailable = true;
			} catch (Throwable e ) {
				nativeAvailable = false;
			}
			stopRequested = false;
		} 

	int mode;
	static boolean nativeAvailable;
	static boolean stopRequested;

	public void stop() {
		// The flag is static, so one call sets it for every instance.
		stopRequested = true;
	}
	
	public UpCodeEngineThreaded(Context context, int mode ) {
		this.context = context;
		initialized = true;
		this.mode = mode;
		try {
			int supported = isNativeSupported();
			// Any result other than 1 clears the shared flag for all instances.
			if ( supported != 1 ) nativeAvailable = false;
		} catch (Exception e) {
			nativeAvailable = false;
		}
	}

	public void convertYuvToRgb( byte[] yuv, byte[] rgb, int width, int height ) {
		YUVtoRGB( yuv, rgb, width, height );
	}
	
	public int encodeDatamatrix( String data, byte[] bytes, int three, int w, int h ) {
		int status =  makeDatamatrixCode( data, bytes, three, w, h );
		return status;
	}
	
	public String decode( byte[] data, int imageWidth, int imageHeight, String format, int rotation, DecodeListener listener ) {
		int size[] = new int[8];
		 String ret = null;
		try {
			if ( AppUtils.decodeMode == DecodeMode.Decode1D ) {
				// Both branches make the same call except for the decode1D flag.
				ret = nativeDecode( data, data.length, imageWidth, imageHeight, 32, size, true, rotation, decodeInfo );
			} else { 
				ret = nativeDecode( data, data.length, imageWidth, imageHeight, 32, size, false, rotation, decodeInfo );
			}
			// A null result reports status -1 with empty text and no info. A decoded string
			// reports status 0 with the text and decodeInfo. Exceptions are swallowed, so the
			// caller only sees ret.
			if ( ret == null ) {
				if ( listener != null ) listener.onCodeDecoded(this, -1, "",null );
			} else {
				if ( listener != null ) listener.onCodeDecoded(this, 0, ret, decodeInfo);
			}
		} catch (Exception e ) {
		}
		return ret;
	}

	public int getMode() {
		return mode;
	}
	
	public boolean isRunning() {
		return running;
	}
	
}
