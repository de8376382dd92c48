/*
 * Runs off the UI thread to build a text dump of the active plugin's state and hand it to the
 * activity's handler, which clears or appends to the debug text view. It first sends what -1 to
 * clear the view. Next comes one message with the session and resource variables as "name <value>"
 * lines, then one with the current menu's active event and its tasks, and last it asks the
 * activity to dump each root menu item. The handler takes messages in send order, so the clear
 * lands before any appended text. Without an active plugin nothing is sent, and any exception is
 * logged and ends the dump.
 */
package fi.elratix.plugin.view;

import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.MenuLevel;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginEvent;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginVariable;

import java.util.ArrayList;
import java.util.LinkedHashSet;

class DebugSessionThread extends Thread
{
	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final DebugActivity activity;

	// CONSTRUCTOR START ////////////////////////////////
	/**
	 * Dump Thread that will dump the data to upper textview
	 */
	DebugSessionThread(final DebugActivity activity_)
	{
		super();
		this.activity = activity_;
	}

	@Override
	public void run()
	{

		// Only the task lines use the platform separator; every other line break here is a literal
		// \n.
		final String CR = System.getProperty("line.separator");

		try
		{

			// Start Data fields
			if(PluginController.getInstance().hasActivePlugin())
			{
				// Clear
				activity.handler.sendEmptyMessage(-1);

				final PluginItem pi = PluginController.getInstance().getActivePlugin();

				StringBuilder debugBuilder = new StringBuilder();

				// Session dumping
				debugBuilder.append("Sessions:");
				debugBuilder.append("\n");

				LinkedHashSet ehs = pi.getExternalDataSet();
				for(Object eho : ehs)
				{
					final PluginVariable pv = (PluginVariable)eho;
					debugBuilder.append(pv.name + " " + "<" + pv.value + ">");
					debugBuilder.append("\n");
				}

				// Resources dumping
				debugBuilder.append("\n\n");
				debugBuilder.append("Resources:");
				debugBuilder.append("\n");

				ehs = pi.getOutboxSet();
				for(Object eho : ehs)
				{
					final PluginVariable pv = (PluginVariable)eho;
					debugBuilder.append(pv.name + " " + "<" + pv.value + ">");
					debugBuilder.append("\n");
				}

				Handler handler = activity.handler;
				Message msg;

				// A what of 0 means append, because the handler appends obj for any what other
				// than -1.
				msg = handler.obtainMessage(0, debugBuilder.toString());
				handler.sendMessage(msg);

				// End Data fields

				// Start Menu Data
				debugBuilder = new StringBuilder();
				// With no active event the builder stays empty, and an empty string is still sent,
				// which appends nothing.
				if(pi.getCurrentMenu().hasActiveEvent())
				{
					final PluginEvent pe = pi.getCurrentMenu().getActiveEvent();
					debugBuilder.append("*** current menu has event " + pe.getEventName() + " menuitemCreatedId: " + pe.menuItemCreatedId);

					final ArrayList<PluginTask> tasks = pe.getTasks();
					for(PluginTask task : tasks)
					{
						final String temp = "        Task: " + task.getId() + " " + task.getName() + " " + task.getTaskType2() + " " + PluginHelper.urlDecode(task.getInputsText());
						debugBuilder.append(CR + temp);
					}

				}

				handler = activity.handler;

				msg = handler.obtainMessage(0, debugBuilder.toString());
				handler.sendMessage(msg);
				// End Menu Data

				// Start Options Data
				final MenuLevel menuItems = pi.getCurrentMenu().rootLevel;
				final ArrayList<PluginMenuItem> lmi = menuItems.getMenuItems();
				for(PluginMenuItem mi : lmi)
				{
					// Unlike the text above, this call runs directly on this background thread,
					// not through the handler.
					activity.dumpMenuItem(mi, menuItems.getMenuLevel());
				}
				// End Options Data
			}
			// End Data fields

		}
		catch(Exception e)
		{
			Logger.logWithLevel(false, "DebugActivity", "onResume catch " + e.getMessage(), 6);
		}

	}

}
