/*
 * Runs on the UI thread after a decode to redraw the camera activity's plugin logo with false,
 * logging any failure at level 6 instead of letting it propagate.
 */
package fi.elratix.upcode;

import fi.elratix.plugin.Logger;

class DecodeReadyTask implements Runnable
{
    final ActivationThread thread;

    DecodeReadyTask(ActivationThread thread)
    {
        this.thread = thread;
    }

    public void run()
    {
        try
        {
            this.thread.cameraActivity.drawPluginLogo(false);
        }
        catch(Exception ex)
        {
            Logger.log(false, "UpCodeController", "UpCodeDecodeReady " + ex.getMessage(), 6, true);
        }
    }
}
