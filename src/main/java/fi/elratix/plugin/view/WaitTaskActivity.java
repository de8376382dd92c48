/*
 * Shows a message and a 0 to 100 progress bar, then starts a WaitTaskProgressRunnable on a new
 * thread with this activity. The message and wait time come from the inputs of the PluginTask
 * passed as the task extra.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class WaitTaskActivity extends Activity {
	String message = "default text";
	/**
	 * Holds the waittime input widened to float, with 5000 passed to findIntValue as its default.
	 */
	float waitTime = 5000; // default value
	TextView messageText;
	ProgressBar progressBar;
	String taskName;
	boolean initialized = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_task);
		progressBar = (ProgressBar)findViewById(R.id.waitprogressBar1);
		Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	PluginTask mTask = (PluginTask)extras.get("task");
        	ArrayList options = mTask.getInputsList(this);
        	// When extras are present, the message falls back to an empty string, not the field's
        	// "default text".
        	message = PluginHelper.findValueOrDefault(options, "message", "");
    		waitTime = PluginHelper.findIntValue(options, "waittime", 5000); 
    		
        }
        messageText = (TextView)findViewById(R.id.waittextView1);
		messageText.setText(message);
		// Fields and views are set before the thread starts, so the runnable finds them ready.
		initialized = true;
        progressBar.setProgress(0);
        progressBar.setMax(100);
        new Thread(new WaitTaskProgressRunnable(this)).start();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_wait_task, menu);
		return true;
	}

}
