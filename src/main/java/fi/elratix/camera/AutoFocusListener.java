/*
 * Receives the result of a tap-to-focus autofocus run, logs whether it succeeded, and then hands
 * focus control back to the preview's automatic mode.
 */
package fi.elratix.camera;

import android.hardware.Camera;
import android.util.Log;

class AutoFocusListener implements Camera.AutoFocusCallback {
    final CameraPreview preview;

    AutoFocusListener(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d("CameraPreview", success ? "autoFocus succeeded" : "autoFocus failed");
        this.preview.setAutoMode();
    }
}
