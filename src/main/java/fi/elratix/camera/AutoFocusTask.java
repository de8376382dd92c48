/*
 * Timer task that starts one autofocus pass; setAutoMode schedules it every 4000 ms when
 * continuous video focus is unsupported.
 */
package fi.elratix.camera;

import java.util.TimerTask;

class AutoFocusTask extends TimerTask {
    final CameraPreview preview;

    AutoFocusTask(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        this.preview.triggerAutoFocus();
    }
}
