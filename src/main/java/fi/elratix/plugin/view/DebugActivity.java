/*
 * Shows a scrollable black-on-white text view for debug output and starts a DebugSessionThread
 * each time the activity resumes. dumpMenuItem walks a PluginMenuItem tree depth-first. It builds
 * one text block per item, holding the item's tasks with their URL-decoded input text. Each block
 * goes through the shared handler as message 0, with the string as the message object.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.widget.TextView;

import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.upcode.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DebugActivity extends Activity {
	private static final String TAG = "DebugActivity";
	private static final boolean DEBUG = false;
	
	TextView debugTextView = null;
	
	/**
	 * Created with this activity and shared by every dumpMenuItem call, including the recursive
	 * ones; each dump reaches it as what 0 with the text in obj.
	 */
	final Handler handler = new DebugLogHandler(this);
	
	
	// Posts a text dump of the menu item and its tasks, then recurses into its sub-items
	final void dumpMenuItem(PluginMenuItem mi, long level) {
		// The block starts with a line separator and a row of asterisks, so consecutive items stay
		// visually apart in the output.
		String dbg = System.getProperty("line.separator") +
		
		"********************" + System.getProperty("line.separator") +
			"menuLevel <" + level + ">" + System.getProperty("line.separator") +
			"MenuItem: " + mi.getItemId() + " txt: " + mi.getName() + " p:" + mi.position;
		

		if (mi.getEvent() != null) {
			Iterator<PluginTask> tasks = mi.getEvent().getTasks().iterator();
			while ( tasks.hasNext() ) {
				PluginTask task = tasks.next();
				dbg += System.getProperty("line.separator") +
					"        Task: " + task.getId() + " " + task.getName() + " " + task.getTaskType2() + " "
					+ PluginHelper.urlDecode(task.getInputsText());
			}
		}

		// The item's block is queued before its children are visited, so a parent's text is sent
		// ahead of all of its sub-items' text.
		handler.sendMessage(handler.obtainMessage(0, dbg));
		
		ArrayList<PluginMenuItem> arl = mi.getSubItems().getMenuItems();
		Iterator<PluginMenuItem> subItems = arl.iterator();
		while ( subItems.hasNext() ) {
			PluginMenuItem subItem = subItems.next();
			// Children get the sub-item list's own level rather than level + 1, so menuLevel comes
			// from the tree's stored level.
			dumpMenuItem(subItem, mi.getSubItems().getMenuLevel());
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);

		debugTextView = (TextView)findViewById(R.id.debugTextView);
		debugTextView.setBackgroundColor(Color.WHITE);
		debugTextView.setTextColor(Color.BLACK);
		debugTextView.setMovementMethod(new ScrollingMovementMethod());
		debugTextView.setText("");
		
		debugTextView.setOnLongClickListener(new ExitOnLongClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_debug, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		// A new thread is started on every resume, so leaving and returning to the activity starts
		// another one; nothing here stops the earlier thread.
		DebugSessionThread st = new DebugSessionThread(this);
		st.start();
		super.onResume();
	}


}
