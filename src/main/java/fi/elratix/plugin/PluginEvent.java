package fi.elratix.plugin;

import java.util.ArrayList;

/**
 * One event: the ordered task list of a menu, a menu item or a general event. menuItemCreatedId is
 * the menu item the event was created for (the parent, or the item that requested online content).
 */
public class PluginEvent {
	private static final String TAG = "Event";
	private static final boolean DEBUG = false;

	private long id;
	private String name = "";
	private String helptext = "";
	private long parentId;
	public long menuItemCreatedId;

	private ArrayList<PluginTask> tasks = new ArrayList<PluginTask>();

	private boolean started = false;

	public PluginEvent(long id, String name, String helptext, long parentId, long menuItemCreatedId) {
		this.id = id;
		if (name != null) {
			this.name = name;
		}
		if (helptext != null) {
			this.helptext = helptext;
		}
		this.parentId = parentId;
		this.menuItemCreatedId = menuItemCreatedId;
	}

	public void init() {
		Logger.log(DEBUG, TAG, "New EVENT, ID: " + id + " " + name + " parent: " + parentId);
	}

	public void addTask(PluginTask task) {
		tasks.add(task);
	}

	public ArrayList<PluginTask> getTasks() {
		return tasks;
	}

	public long getId() {
		return id;
	}

	public String getEventName() {
		return name;
	}

	public long getParentId() {
		return parentId;
	}

	/**
	 * The helptext, "" when the event has none.
	 */
	public String getMessage() {
		return helptext;
	}

	public void start(String caller) {
		Logger.log(DEBUG, TAG, "start event " + id + " caller: " + caller);
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Makes the event runnable again as a new one: it counts as not started until start is called.
	 */
	public void activate() {
		started = false;
	}

	public void log(String message) {
		Logger.log(DEBUG, TAG, "event " + id + " " + name + ": " + message);
	}
}
