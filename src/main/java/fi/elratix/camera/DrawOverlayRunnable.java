/*
 * Runnable that draws the plugin logo on the activity, passing true; any exception is caught and
 * logged so the thread running it carries on.
 */
package fi.elratix.camera;

import fi.elratix.plugin.Logger;

class DrawOverlayRunnable implements Runnable {
    final CameraActivityNew activity;

    DrawOverlayRunnable(CameraActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.drawPluginLogo(true);
        } catch (Exception e) {
            Logger.log(false, "CameraActivityNew", "onStateChanged drawPluginLogo/drawOutbox" + e.getMessage(), 6, true);
        }
    }
}
