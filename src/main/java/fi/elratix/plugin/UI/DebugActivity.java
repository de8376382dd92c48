/*
 * Shows a read-only dump of the active plugin's structure. onCreate builds one text string from
 * the current menu's event and its tasks, then from every menu item with its event and that
 * event's tasks. It puts the string into a scrollable white-on-transparent TextView. Nothing
 * rebuilds the text after creation, so it reflects the state at the moment the activity opened.
 */
package fi.elratix.plugin.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.widget.TextView;

import fi.elratix.plugin.ActivePlugin;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.PluginEvent;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class DebugActivity extends Activity {

	TextView debugTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug); 
		
		debugTextView = (TextView) findViewById(R.id.debugTextView);
		
		debugTextView.setBackgroundColor(Color.TRANSPARENT);
		debugTextView.setTextColor(Color.WHITE);		
	
		// Make the TextView scrollable	
		debugTextView.setMovementMethod(new ScrollingMovementMethod());
		
		// Stays empty when no plugin is active, so the view then shows only the header lines.
		String logData = "";
		
		ActivePlugin plugin = AppState.getActivePlugin();
		if ( plugin != null ) {
			// The current menu's event, if any, is listed first, marked with asterisks, ahead of
			// the full menu item listing.
			if ( AppState.getActivePlugin().getCurrentMenu().hasEvent() ) {
				PluginEvent event = AppState.getActivePlugin().getCurrentMenu().getEvent();	    			
	    		logData += "*** current menu has event " + event.getEventId();
	    		ArrayList<Task> tasks = event.getTasks();
	    		for ( Task task : tasks ) {
	    			// Each task line is indented eight spaces and shows the task id, event id,
	    			// name and its data turned into text by PluginUtils.toText.
	    			String taskLine = "        Task: " + task.getTaskId() + " " + task.getEventId() + " " + task.getName() + " " + PluginUtils.toText(task.getData());
	    				logData = logData + System.getProperty("line.separator") + taskLine;
	    		}
			}
			
		
			ArrayList<PluginMenuItem> menuItems = plugin.getMenuItems();
			for ( PluginMenuItem mi : menuItems ) {
				// Lines are joined with the platform line separator, so the result nests as
				// MenuItem, then a four-space Event line, then eight-space Task lines, with
				// priorities shown after "p:".
				logData = logData + System.getProperty("line.separator") + "MenuItem: " + mi.id + " " + mi.name + " " + mi.type  + " p:" + mi.priority;
				if (mi.hasEvent()) {
					String eventLine = "    Event: " + mi.getEvent().getEventId() + " " + mi.getEvent().getName() + " p:" + mi.getEvent().getPriority();
					logData = logData + System.getProperty("line.separator") + eventLine;
	    		
					ArrayList<Task> tasks = mi.getEvent().getTasks();
    			
					for ( Task task : tasks ) {
						String taskLine = "        Task: " + task.getTaskId() + " " + task.getEventId() + " " + task.getName() + " " + PluginUtils.toText(task.getData());
						logData = logData + System.getProperty("line.separator") + taskLine;
					}				
				}
			}
		}
		
		// Three leading line breaks push the "Debug info:" header down before the collected log
		// text.
		debugTextView.setText(System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + "Debug info:" + System.getProperty("line.separator") + logData);    	    
		
	    // A long press is handed to DebugTextLongClickListener, which receives this activity.
	    debugTextView.setOnLongClickListener(new DebugTextLongClickListener(this));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_debug, menu);
		return true;
	}

}
