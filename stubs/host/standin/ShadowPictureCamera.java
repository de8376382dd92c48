package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Host stand-in for Robolectric (not app code): the still picture of the device's camera.
 * Robolectric's ShadowCamera hands the JPEG callback of takePicture an empty array at once; on a
 * device the picture arrives later. This shadow keeps the JPEG callback of takePicture, and
 * invokeJpegCallback hands it the JPEG the device took, as the device would. Everything else
 * is ShadowCamera's. Enabled in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	private Camera.PictureCallback jpeg;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		this.jpeg = jpeg;
	}

	/** The device's part after takePicture: the JPEG to its callback; fails when no picture was asked for. */
	public void invokeJpegCallback(byte[] data) {
		if (jpeg == null) {
			throw new IllegalStateException("takePicture was not called");
		}
		jpeg.onPictureTaken(data, camera);
		jpeg = null;
	}
}
