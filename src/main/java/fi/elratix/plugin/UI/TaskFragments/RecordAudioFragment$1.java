/*
 * Start-button handler for AudioFragment: it swaps which button is enabled, restarts the
 * chronometer from zero and starts recording.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.os.SystemClock;
import android.view.View;

class RecordAudioFragment$1 implements View.OnClickListener {
    /**
     * The fragment whose buttons, chronometer and recording this listener drives.
     */
    final AudioFragment fragment;

    RecordAudioFragment$1(AudioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startButton.setEnabled(false);
        this.fragment.stopButton.setEnabled(true);
        this.fragment.stopButton.requestFocus();
        // Failures while starting the chronometer or recording restore the start button and
        // disable the stop button.
        try {
            // Basing the chronometer on the current elapsedRealtime makes it count up from zero.
            this.fragment.chronometer.setBase(SystemClock.elapsedRealtime());
            this.fragment.chronometer.start();
            this.fragment.startRecording();
        } catch (Exception e) {
            this.fragment.chronometer.stop();
            this.fragment.startButton.setEnabled(true);
            this.fragment.stopButton.setEnabled(false);
        }
    }
}
