/*
 * Shows a message and a progress bar while a background thread runs. onCreate reads the message
 * and waittime from the Task in the launching intent's extras, falling back to 5000 for waittime,
 * and fills the text view. It then sets the bar to 0 of 100, marks the activity ready, and starts
 * a thread running a TaskRunnable built with this activity.
 */
package fi.elratix.plugin.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class WaitTaskActivity extends Activity {

	  ProgressBar progressBar;
	  String message = "default text";
	  float waittime = 5000;
	  boolean ready = false;
	  TextView messageView;
	  String taskName;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wait_task);
    this.progressBar = ((ProgressBar)findViewById(R.id.waitprogressBar1));
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      Task task = (Task)bundle.get("task");
      ArrayList params = task.getParameters(this);
      this.message = PluginUtils.getString(params, "message", "");
      // Without extras, the field defaults "default text" and 5000 stay in place. A task that
      // lacks the message parameter shows an empty string instead.
      this.waittime = PluginUtils.getNumber(params, "waittime", 5000);
    }
    this.messageView = ((TextView)findViewById(R.id.waittextView1));
    this.messageView.setText(this.message);
    this.ready = true;
    this.progressBar.setProgress(0);
    this.progressBar.setMax(100);
    new Thread(new TaskRunnable(this)).start();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_wait_task, menu);
    return true;
  }

}
