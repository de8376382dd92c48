package standin;

import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Robolectric (not app code): Robolectric has no RenderScript runtime, so an
 * android.renderscript.Allocation holds no data there. This shadow keeps the bytes of the two
 * members CameraPreview's YuvToRgbRunnable calls, copyFrom(byte[]) and copyTo(byte[]);
 * ShadowScriptIntrinsicYuvToRGB converts between two of them. Enabled in robolectric.properties.
 */
@Implements(Allocation.class)
public class ShadowAllocation {

	byte[] data = new byte[0];

	@Implementation
	protected void copyFrom(byte[] d) {
		data = d.clone();
	}

	@Implementation
	protected void copyTo(byte[] d) {
		System.arraycopy(data, 0, d, 0, Math.min(data.length, d.length));
	}
}
