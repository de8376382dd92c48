/*
 * Stop-button handler for AudioFragment: it stops the chronometer and re-enables the start button.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.view.View;

class RecordAudioFragment$2 implements View.OnClickListener {
    final AudioFragment fragment;

    RecordAudioFragment$2(AudioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.chronometer.stop();
        this.fragment.startButton.setEnabled(true);
        this.fragment.stopButton.setEnabled(false);
        this.fragment.startButton.requestFocus();
        this.fragment.updateRecordingUi();
        // The recording is finished before its file path is reported to the listener as the
        // fragment's result.
        this.fragment.finishRecording();
        this.fragment.listener.onFragmentFinished(this.fragment.outputFile.getAbsolutePath());
    }
}
