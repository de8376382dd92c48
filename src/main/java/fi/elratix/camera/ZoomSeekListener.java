/*
 * Applies zoom seek bar moves to the camera preview and saves the value; changes made in code
 * rather than by the user are ignored, so setting the bar programmatically does not re-apply zoom.
 */
package fi.elratix.camera;

import android.widget.SeekBar;

class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CameraActivityNew activity;

    ZoomSeekListener(CameraActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.activity.cameraPreview.setZoom(progress);
            this.activity.saveLastZoom(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
