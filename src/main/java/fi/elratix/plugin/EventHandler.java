/*
 * Runs the tasks of a plugin menu item's event one after another, keeping a cursor into a list of
 * run items. runEvent builds the list with RunItemListCreator and calls runNextTask. runNextTask
 * removes the previous task's fragment, moves the cursor on, skips a task marked by an IF result,
 * and posts the next item to the UI thread, where confirmToRunTask may ask the user before the
 * activity runs it. When a task finishes, handleTaskResult passes its codes to TaskResultHandler,
 * and the mode it returns picks the next step: go on, cancel, load in the background, open a local
 * file, or special handling for audio, IF branching and jumping to another menu item. Cancelling
 * empties the list and resets the cursor and the skip id, and run-state messages go to
 * EventRunHandler.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.MyAlertBoxHandler;
import fi.elratix.plugin.view.TaskFragments.FormFragment;
import fi.elratix.plugin.view.TintAlertDialogBuilder;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the state of one running event at a time: the run item list, the cursor, the skip id and
 * the running menu item; starting a new event clears the previous one's list.
 */
public class EventHandler {

    private static final String TAG = "EventHandler";
    /**
     * Passed as the first argument of every Logger call in this class.
     */
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    /**
     * Active plugin; fetched in the constructor and fetched again at the start of each runEvent,
     * and used for menu items, resource replacement, session values and the outbox name.
     */
    PluginItem pluginManager;
    /**
     * Host activity, used for UI thread posting, the fragment manager, the progress handler, the
     * progress view and the event end and cancel callbacks.
     */
    MenuActivity menuActivity;
    public MyAlertBoxHandler eventView;
    PluginUserInterface pluginUserInterface;
    /**
     * Menu item whose event is running; set only through setRunningMenuItem, and null when no
     * event is running, which getRunningMenuItemId reports as 0.
     */
    private PluginMenuItem runningMenuItem;
    private final static String FALSE_STRING = "false";
    /**
     * Compared case-insensitively with the skipEvent menu parameter of a RunMenuItemTask.
     */
    private final static String TRUE_STRING = "true";

    // Run items of the current event
    private final ArrayList runItems = new ArrayList();
    // Position of the current run item
    private int eventPosition = -1;
    // Keeps the id of task that we want to skip
    private void setSkipTaskId(long id, String caller) {
        Logger.debug(DEBUG, TAG, "setSkipTaskId " + id + " debug: " + caller);
        // Only one id is kept, so a later IF task replaces an earlier pending skip.
        skipTaskId = id;
    }

    /**
     * -1 means no task is to be skipped; runNextTask compares each next item's task id with this
     * value.
     */
    private long skipTaskId = -1;

    /**
     * Cleared at the start of every runNextTask call.
     */
    public boolean eventRunning = false;

    // This is for debugging
    private int runNextTaskCount = 0;
    /**
     * Receives the RUN, STOP, SHOWTOPPROGRESS and HIDETOPPROGRESS message codes sent from this
     * class.
     */
    EventRunHandler messageHandler = new EventRunHandler(this);
    /**
     * Set and cleared only by lockUi and unlockUi, together with the progress view's visibility,
     * and shown in getStatus.
     */
    private boolean uiLocked = false;
    /**
     * Copied from the event in runEvent and cleared when setRunningMenuItem is called with id 0.
     */
    private boolean eventStarted = false;

    /**
     * getActivePlugin can throw PluginException, which is passed on to the caller, and a plugin
     * without a user interface is rejected the same way, so a constructed handler always has
     * eventView and pluginUserInterface set.
     */
    public EventHandler(MenuActivity parent) throws PluginException {
        Logger.debug(DEBUG, TAG, "new eventHandler");
        this.menuActivity = parent;
        pluginManager = PluginController.getInstance().getActivePlugin();
        pluginUserInterface = pluginManager.getPluginUserInterface();
        if (pluginUserInterface != null) {eventView = new MyAlertBoxHandler(this, pluginUserInterface);
        } else {throw new PluginException("null pluginUserInterface");}
    }

    public void startBackgroundTask(RunItem runitem) {startLoadingTask(runitem);}

    /**
     * Dispatches on resultCode compared with task type codes: audio playback, IF branching, or a
     * jump to another menu item. Any other code does nothing here, so the event waits until
     * something else calls runNextTask.
     */
    private void handleSpecialTaskResult(Context context, RunItem runitem, int requestCode, int resultCode, Intent resultIntent) {

        PluginTask lastTask = runitem.getItem();
        if (resultCode == TaskType.PlayAudioTask.getCode()) {
            // We if allowed, play audio if possible
            Logger.debug(DEBUG, TAG, "PlayAudioTask done");
            AudioManager audioManager;
            audioManager = (AudioManager)menuActivity.getSystemService(Activity.AUDIO_SERVICE);
            // Ringer modes 0 and 1 are the AudioManager silent and vibrate modes, so audio plays
            // only in normal ringer mode.
            if ((audioManager.getRingerMode() == 0)
                    || (audioManager.getRingerMode() == 1)) {Logger.debug(DEBUG, TAG, "Silent mode, don't play audio");} else { MediaPlayer mp = new MediaPlayer(); try {
                Logger.debug(DEBUG, TAG, "Start playing audio file");
                ArrayList inputs = lastTask.getInputsList(menuActivity);
                // The source is the URL-decoded value of the task's "input" entry.
                String media_source = PluginHelper.urlDecode(PluginHelper.findValue(inputs, "input"));
                mp.setDataSource(media_source);
                // prepare() runs synchronously on the calling thread before the listeners are set
                // and playback starts.
                mp.prepare();
                mp.setLooping(false);
                mp.setVolume(1, 1);
                mp.setOnErrorListener(new PlayAudioErrorListener(this));
                mp.setOnCompletionListener(new PlayAudioCompletionListener(this));
                mp.start();
            } catch (Exception e) {mp.release(); runNextTask(RunNextTaskMode.CancelEvent, "PlayAudioTask catch"); return;}
            }
            // The event moves on as soon as playback starts, and also in silent mode; it does not
            // wait for the completion listener.
            runNextTask(RunNextTaskMode.NormalNext, "onActivityResult normal case");
        } else if (resultCode == TaskType.IFTask.getCode()) {
            PluginTask currentTask = lastTask;
            if (currentTask != null) {
                long tid = currentTask.getId();
                Logger.debug(DEBUG, TAG, "***** IFTASK EXECUTING***** " + "\ntask: " + currentTask.getId() + " name:"
                        + currentTask.getName() + "\ninput string: " + currentTask.getInputsText() + "\ninput got re: "
                        + pluginManager.replaceGetResources(currentTask.getInputsText()) + "\noutput string: "
                        + currentTask.getInputParamsText() + "\noutput got re: "
                        + pluginManager.replaceGetResources(currentTask.getInputParamsText()));

                ArrayList inputs = currentTask.getInputsList(menuActivity);
                String result;
                // IF check case
                String ifcase;
                String match;
                String ifelse;
                // By default don't skip anything
                setSkipTaskId(-1, "if task starts, clear old value");
                // Task to continue from after the IF case
                long newtaskId = -1;
                ifcase = PluginHelper.findValue(inputs, "if");
                Logger.debug(DEBUG, TAG, "ifcase : " + ifcase);
                // A missing "result" entry gives an empty string, which is still written out by
                // applySessionOrResource below.
                result = PluginHelper.findValueOrDefault(inputs, "result", "");
                // Only a case containing "=" is evaluated; any other case leaves the cursor alone
                // and only shows a toast on the UI thread.
                boolean rb = ifcase.contains("=");
                if (rb) {
                    // True case: "match" is the task to jump to and "else" is the task to skip;
                    // the false case swaps the roles. For example, with "a=a", match 12 and else
                    // 15, the next task run is 12 and task 15 is skipped the first time it comes
                    // up next.
                    if (ifTaskCompare(ifcase)) {
                        match = PluginHelper.findValue(inputs, "match");
                        // An empty or non-numeric value leaves newtaskId at -1;
                        // setEventPositionByTaskId then finds no task unless one has id -1, so the
                        // event goes on with the task after the IF task.
                        if (match.length() > 0 && AppUtils.isNumeric(match)) {
                            newtaskId = Long.parseLong(match);
                        } else {
                            Logger.debug(DEBUG, TAG, "TRUE - No numeric value for newtaskId"
                                    + match);
                        }
                        ifelse = PluginHelper.findValue(inputs, "else");
                        if (ifelse.length() > 0 && AppUtils.isNumeric(ifelse)) {
                            setSkipTaskId(Long.parseLong(ifelse), "else case, match ok");
                        } else {
                            Logger.debug(DEBUG, TAG, "TRUE - No numeric value for skipTaskId"
                                    + ifelse);
                        }
                        Logger.debug(DEBUG, TAG, "IFTASK TRUE CASE, truecase: " + newtaskId + " elsecase: "
                                + getSkipTaskId());
                    } else {
                        ifelse = PluginHelper.findValue(inputs, "else");
                        if (ifelse.length() > 0 && AppUtils.isNumeric(ifelse)) {
                            newtaskId = Long.parseLong(ifelse);
                        } else {
                            Logger.debug(DEBUG, TAG, "FALSE - No numeric value for newtaskId"
                                    + ifelse);
                        }
                        match = PluginHelper.findValue(inputs, "match");
                        if (match.length() > 0 && AppUtils.isNumeric(match)) {
                            setSkipTaskId(Long.parseLong(match), "else case, else ok");
                        } else {
                            Logger.debug(DEBUG, TAG, "FALSE - No numeric value for skipTaskId"
                                    + getSkipTaskId());
                        }
                        Logger.debug(DEBUG, TAG, "IFTask - else case - Do case: " + newtaskId
                                + " Skip: " + getSkipTaskId());
                    }
                    String debug = "If task " + currentTask.getId()
                            + " sets new event position with taskId: " + newtaskId;
                    // Sets the cursor one before the target, because runNextTask moves the cursor
                    // forward before it reads the next item.
                    setEventPositionByTaskId(debug, newtaskId);
                } else {
                    long finalTid = tid;
                    String ifcase1 = ifcase;
                    menuActivity.runOnUiThread(new IfCaseToastRunnable(this, finalTid, ifcase1));
                }
                // Runs in both branches, writing the result string to the names given in the
                // task's input params.
                pluginManager.applySessionOrResource(currentTask.getInputParamsText(), result);
            }
            // Only reached with a non-null task or after it; the jump set above takes effect here.
            runNextTask(RunNextTaskMode.NormalNext, "onActivityResult normal case");
        } else if (resultCode == TaskType.RunMenuItemTask.getCode()) {
            Logger.debug(DEBUG, TAG, "--------------- RUNMENUITEMTASK -------------------- ");
            String mparams;
            PluginTask lasttask;
            lasttask = lastTask;
            if (lasttask != null) {
                ArrayList menuinputs = lasttask.getInputsList(menuActivity);
                ArrayList menuparams = lasttask.getMenuParams(menuActivity);
                mparams = PluginHelper.findValue(menuinputs, "input");
                // Defaults to "false", so the hidden flag is set only when the menu params say so.
                String skipEvent = PluginHelper.findValueOrDefault(menuparams, "skipEvent", "false");
                boolean isHiddenTask = skipEvent.equalsIgnoreCase(TRUE_STRING);
                if (isHiddenTask) {
                    Logger.debug(DEBUG, TAG, "RunMenuItemTask skip event");
                }
                // "-1" reruns the current selection: runSelectedMenuItem with a null item makes
                // runMenuItem use the current menu's active event.
                if (mparams.equalsIgnoreCase("-1")) {
                    Logger.debug(DEBUG, TAG, "RunMenuItemTask if -1");
                    runSelectedMenuItem(context, null, isHiddenTask);
                } else if (mparams.equalsIgnoreCase("BACK")) {
                    Logger.debug(DEBUG, TAG, "RunMenuItemTask BACK CASE");
                    // Neither this branch nor the "-1" branch calls runNextTask here.
                    menuActivity.navigateToPreviousLevel();
                } else {
                    Logger.debug(DEBUG, TAG, "RunMenuItemTask ELSE");
                    try {
                        // A value that is not a number cancels the event in the catch below.
                        long menuitemId = Long.parseLong(mparams);
                        PluginMenuItem runMenuItem = pluginManager.getMenuItem(menuitemId);
                        Logger.debug(DEBUG, TAG, "2 after runnextTask");
                        if (runMenuItem != null) {
                            Logger.debug(DEBUG, TAG, "3 Start a new mitem " + runMenuItem.getItemId() + " " + runMenuItem.getName());
                        }
                        // The thread is started even when getMenuItem returned null; the null item
                        // is passed on as it is.
                        new Thread(new IconLoadRunnable(this, context, runMenuItem, isHiddenTask)).start();
                    } catch (NumberFormatException e) {
                        Logger.debug(DEBUG, TAG, "can't convert <" + mparams + "> to long");
                        runNextTask(RunNextTaskMode.CancelEvent, "runmenuitem task catch");
                    }
                }
            } else {
                Logger.debug(DEBUG, TAG, "RUNMENUITEMTASK TASK IS NULL");
            }
        }
    }

    /**
     * Reads the file name from the current task, not from the runItem argument; without a current
     * task no dialog is shown and no thread is started.
     */
    private void openLocalContent(RunItem runItem) {
        ItemInfo itemvalues;
        PluginTask curTask = getCurrentTask();
        if (curTask != null) {
            ArrayList inputs = curTask.getInputsList(menuActivity);
            String localFileName = PluginHelper.urlDecode(PluginHelper.findValue(inputs, "input"));
            itemvalues = new ItemInfo();
            itemvalues.index = android.R.style.Theme_Panel;
            itemvalues.subtitle = "Opening local content...";
            itemvalues.visible = false;
            itemvalues.enabled = false;
            // The dialog is requested through the activity's progress handler with the ItemInfo as
            // the message object.
            Message showDialogMessage = menuActivity.progressDialogHandler.obtainMessage(
                    ProgressMessage.showDialog.getCode(), itemvalues);
            menuActivity.progressDialogHandler.sendMessage(showDialogMessage);
            new Thread(new OpenFileRunnable(this, localFileName)).start();
        }
    }

    /**
     * Linear search; the first run item whose task id matches wins. Example: a target at index 3
     * sets the cursor to 2, and getNextRunItem then moves it to 3. When no id matches, the cursor
     * is left unchanged.
     */
    private void setEventPositionByTaskId(String debug, long idOfTaskWeWantToRunNext) {
        int i = -1;
        for (RunItem runitem : (ArrayList<RunItem>) runItems) {
            i++;
            PluginTask task = runitem.item;
            if (task.getId() == idOfTaskWeWantToRunNext) {
                eventPosition = i - 1;
                return;
            }
        }
    }

    /**
     * Examples: "none=x" is true because the left side is "none"; "a=a" is true; "=none" is true
     * because the empty side becomes "none"; "=a" is false; "a=b=a" is false because it splits
     * into three parts.
     */
    private boolean ifTaskCompare(String ifcaseString) {
        boolean result;
        String separator = "=";
        String[] parts = ifcaseString.split(separator);
        // "=".split("=") gives an empty array, so this case is checked before parts[0] is read.
        if (ifcaseString.length() == 1 && ifcaseString.equalsIgnoreCase("=")) {
            result = true;
        } else if (parts[0].equals("none")) {
            result = true;
        } else {
            if (parts.length == 2) {
                // An empty side counts as "none", so "=none" and "none=" compare equal; "a="
                // splits to one part, since trailing empty strings are dropped, and is false.
                if (parts[0].length() == 0) {parts[0] = "none";}
                if (parts[1].length() == 0) {parts[1] = "none";}
                if (parts[0].equals(parts[1])) {result = true;
                } else {result = false;}
            } else {result = false;}
        }
        Logger.debug(DEBUG, TAG, "ifTaskCompare using case <" + ifcaseString
                + "> returns <" + result + ">");
        return result;
    }

    /**
     * Builds a debug text of the run list, marking the cursor row with "->". With more than 10
     * items only the cursor row and its two neighbours are listed; for example, with 12 items and
     * cursor 5, rows 4, 5 and 6 are listed.
     */
    private String getStatus() {
        String tasks = "";
        Logger.debug(DEBUG, TAG, "logCurrent, tasksIntent has " + runItems.size() + " items:");
        int i = 0;
        for (RunItem runItem : (ArrayList<RunItem>) runItems) {
            if (runItem.item != null) {
                if (eventPosition == i) {
                    tasks = tasks + "\n" + "->";
                } else if (runItems.size() > 10
                        && (eventPosition == i + 1 || eventPosition == i - 1)) {
                    tasks = tasks + "\n";
                } else if (runItems.size() > 10) {
                    i++;
                    continue;
                } else if (runItems.size() <= 10) {tasks = tasks + "\n";}
                tasks = tasks + i + " id: " + runItem.item.getId() + " name: "
                        + runItem.item.getName() + " action: " + runItem.item.getTaskType2();
            } else {tasks = tasks + "\n" + i + " we have null task in RunItem list";}
            i++;
        }
        String status = "runningMenuItemId: " + getRunningMenuItemId() + "\neventPosition: " + eventPosition
                + "\nUILOCKED: " + uiLocked + "\nTasks: " + tasks;
        return status;
    }

    /**
     * A hidden task asks for confirmation first: yes runs it through the activity, no either
     * cancels the event (required task) or moves to the next task; a task that is not hidden runs
     * at once.
     */
    final void confirmToRunTask(RunItem runitem) {
        Logger.debug(DEBUG, TAG, "start confirmToRunTask");
        if (runitem == null) {Logger.log(DEBUG, TAG, "confirmToRunTask runitem is null", Log.ERROR);}
        PluginTask task = runitem.item;
        // Copied into final locals so the dialog listeners can use them after this method returns.
        final boolean isUiTask = task.hasUi();
        Logger.debug(DEBUG, TAG, "confirmToRunTask task id: " + task.getId() + " type:"
                + task.getTaskType());
        boolean isHiddenTask = task.isHiddenTask();
        String text = task.getOutputText();
        // The panel flag marks a required task; hasRunningRequiredTask and isCurrentTaskWaiting
        // read the same flag.
        final boolean panel = task.getPanel();
        // Any exception while building the dialog or running the item is shown through
        // TaskErrorToast on the UI thread, and the cursor is not moved.
        try {
            Logger.debug(DEBUG, TAG, "confirmToRunTask in try");
            if (isHiddenTask) {
                Logger.debug(DEBUG, TAG, "confirmToRunTask confirmation");
                TintAlertDialogBuilder dialog = new TintAlertDialogBuilder(menuActivity, pluginUserInterface);
                dialog.setIcon(new BitmapDrawable(menuActivity.getResources(), pluginUserInterface.getIcon()));
                dialog.setCancelable(false);
                dialog.setMessage(text);
                dialog.setPositiveButton(menuActivity.getResources().getString(R.string.yes),
                                         new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int id) {
                                                 menuActivity.runRunItem(runitem, isUiTask);
                                             }
                                         });
                dialog.setNegativeButton(menuActivity.getResources().getString(R.string.no),
                                         new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int id) {
                                                 dialog.cancel();
                                                 String action;
                                                 RunNextTaskMode runNextTaskMode;
                                                 if (panel) {
                                                     Logger.debug(DEBUG, TAG, "PluginRequestCodeTask required and canceled");
                                                     runNextTaskMode = RunNextTaskMode.CancelEvent;
                                                     runNextTask(runNextTaskMode, "User selected no for confirmation to run task "
                                                                 + task.getId() + " " + task.getTaskType2());
                                                 } else {
                                                     action = "PluginRequestCodeTask not required so don't cancel event just go to next";
                                                     Logger.debug(DEBUG, TAG, action);
                                                     runNextTaskMode = RunNextTaskMode.NormalNext;
                                                     runNextTask(runNextTaskMode, action);
                                                 }
                                             }
                                         });
                dialog.create().show();
            } else {menuActivity.runRunItem(runitem, isUiTask);}
        } catch (Exception e) {menuActivity.runOnUiThread(new TaskErrorToast(this, task, e));}
    }

    private int getEventPosition() {return eventPosition;}

    /**
     * Moves the cursor forward before reading. At the end the cursor stays one past the last
     * index; with 3 items, position 2 becomes 3, null is returned, and getCurrentRunItem also
     * returns null from then on.
     */
    private RunItem getNextRunItem(String caller) {
        Logger.debug(DEBUG, TAG, "getNextRunItem " + caller + " changes eventposion +1, caller: " + caller);
        this.eventPosition++;
        if (eventPosition < runItems.size()) {
            Logger.debug(DEBUG, TAG, "getNextRunItem eventPosition is now " + eventPosition);
            return (RunItem) runItems.get(eventPosition);
        } else {
            return null;
        }
    }

    /**
     * Replaces any current run list with the tasks of the given event and starts its first task; a
     * null event is still passed to the list creator.
     */
    public void runEvent(PluginEvent event, boolean isHiddenTask, PluginMenuItem _runningMenuItem) {
    	try {
            pluginManager = PluginController.getInstance().getActivePlugin();
    		pluginUserInterface = pluginManager.getPluginUserInterface();
    	} catch (PluginException ex) {
            Logger.debug(DEBUG, TAG, "");
            // Without an active plugin the old list is not cleared; runNextTask just moves on in
            // it.
            runNextTask(RunNextTaskMode.NormalNext, "No activePlugin " + ex.getMessage());
            return;
        }

        long _runningMenuItemId = -1;
        if (_runningMenuItem != null) {
            _runningMenuItemId = _runningMenuItem.getItemId();
        }

		// Clearing sets the cursor to -1 and records the menu item, so the first runNextTask reads
		// index 0.
		this.clearRunItems("runEvent started, clear items", _runningMenuItem, _runningMenuItemId);

        // RUN is sent before the list is built; if building fails below, the method returns with
        // an empty list and no task is started.
        messageHandler.sendEmptyMessage(PluginMessageCode.RUN.getCode());

        RunItemListCreator runItemListCreator1 = new RunItemListCreator(menuActivity, menuActivity);
        runItemListCreator1.setTaskRunner(pluginManager);
        try {
            runItems.addAll(runItemListCreator1.createRunItems(event, isHiddenTask, _runningMenuItem));
        } catch (PluginException e) {
            Logger.debug(DEBUG, TAG, "Error creating task list for event " + e.getMessage());
            return;
        }

        if (event != null) {
            Logger.debug(DEBUG, TAG, "** EVENTS TASKS ADDED TO tasksIntent ********************* "
                    + runItems.size() + " tasksIntents count, Start running ******************* ");
            // Only a non-null event updates eventStarted; otherwise it keeps the value set by
            // clearRunItems.
            this.eventStarted = event.isStarted();
        }
        Logger.debug(DEBUG, TAG, "");
        runNextTask(RunNextTaskMode.NormalNext, "runEvent - runMenuItem call, start first task");
    }

    /**
     * Picks the event to run: with no menu item, the current menu's active event if it has one;
     * otherwise the item's own event, or null. runEvent is called in every case.
     */
    public void runMenuItem(PluginMenuItem menuitem, boolean isHiddenTask) {
    	Logger.debug(DEBUG, TAG, "runMenuItem, menuitem: "
                + (menuitem == null ? "null" : menuitem.getItemId() + " " + menuitem.getName()));
        PluginEvent event = null;
    	if (menuitem == null) {
    		if ((pluginManager.getCurrentMenu().hasActiveEvent())) {
                event = pluginManager.getCurrentMenu().getActiveEvent();
    		}
    	} else if (menuitem.hasEvent()) {
    		Logger.debug(DEBUG, TAG, "runMenuItem - Get event for menuitem " + menuitem.getItemId());
    	    event = menuitem.getEvent();
    	} else {Logger.debug(DEBUG, TAG, "runMenuItem - Get event for menuitem " + menuitem.getItemId() + ", it has no event");}
        if (event == null) {
            Logger.debug(DEBUG, TAG, "Event is null");
        } else {
            Logger.debug(DEBUG, TAG, "runMenuItem - menuitems event id " + event.getId());
            Logger.debug(DEBUG, TAG, "runMenuItem end " + (menuitem == null ? "null" : menuitem.getItemId() + " " + menuitem.getName()));
        }
        Logger.debug(DEBUG, TAG, "runMenuItem Run event ");
        runEvent(event, isHiddenTask, menuitem);
    }

    private long getSkipTaskId() {return skipTaskId;}

    /**
     * An id of 0, as passed by stopRun and cancelEvent, also clears eventStarted.
     */
    private void setRunningMenuItem(long runningMenuItemId, PluginMenuItem menuIt,  String debug) {
        Logger.debug(
                DEBUG,
                TAG,
                menuIt != null ? "setRunningMenuItemId " + menuIt.getItemId()
                        : "setRunningMenuItemId menuitem is null");
        if (runningMenuItemId == 0) {
            this.eventStarted = false;
        }
        this.runningMenuItem = menuIt;
    }

    /**
     * Unlike cancelEvent, this keeps form output values and does not call onEventCanceled. It is
     * used when a new event is about to be started.
     */
    private void stopRun() {
        // Clears the skip id and the list and sends STOP, but does not call the activity's end or
        // cancel callbacks.
        setSkipTaskId(-1, "cancel event, so initial value -1");
        clearRunItems("runNextTask, cancelEvent", null, 0);
        messageHandler.sendEmptyMessage(PluginMessageCode.STOP.getCode());
    }


    /**
     * Called to start an event's first task and after each task ends. The mode can cancel the
     * event first; after that the cursor moves on and the event either ends, skips a task or runs
     * the next one.
     */
    void runNextTask(RunNextTaskMode runNextTaskMode, String caller) {
        Logger.debug(DEBUG, TAG, "runNextTask"
                + "-THIS IS CALLED WHEN EVENTS FIRST TASK IS STARTED OR TASK IS DONE/CLOSED, RunNextTaskMode: "
                + runNextTaskMode + "caller: " + caller);
        if (AppUtils.isDebugMode()) {
            Logger.debug(DEBUG, TAG, "RUNNEXTTASK UI LOCKED: " + isUiLocked() + " EventPosition:"
                    + getEventPosition());
            Logger.debug(DEBUG, TAG, "We have called runNextTask " + runNextTaskCount
                    + " times");
            Logger.debug(DEBUG, TAG, "in runNextTask ** EVENT HANDLER STATUS: " + getStatus());
            runNextTaskCount++;
        }
        PluginMenuItem drawMenuItem = null;
        this.eventRunning = false;
        // Kept before setRunningMenuItem clears the field below, so the end callbacks still
        // receive the finished menu item.
        drawMenuItem = runningMenuItem;
        if (okToRunNextTask(runNextTaskMode)) {
            Logger.debug(DEBUG, TAG, "okToRunNextTask true, launch next task");
            // Read before the cursor moves, so it is the task that just ended, or null when the
            // first task is about to start.
            RunItem previous_runItem = getCurrentRunItem();
            // this is the true case. we are going to run the first task
            if (previous_runItem == null) {Logger.debug(DEBUG, TAG, "runNextTask FIRST TASK!!!");}
            RunItem nextrunItem = getNextRunItem(
                    "runNextTask want's next item");
            // case that all tasks in chain are done
            if (nextrunItem == null) {
                Logger.debug(DEBUG, TAG, "runNextTask - nextrunItem is null");
                // End of event: no run item is left after the cursor.
                pluginManager.setOutboxName("runNextTask event end");
                setSkipTaskId(-1, "runNextTask - next run item is null, set initial value -1");
                if (pluginManager != null) {
                    messageHandler.sendEmptyMessage(PluginMessageCode.STOP.getCode());
                    setRunningMenuItem(0, null, "menuitem end runnning");
                    if (drawMenuItem == null) {
                        Logger.debug(DEBUG, TAG, "runNextTask - drawMenuItem is null");
                    } else {
                        Logger.debug(DEBUG, TAG, "runNextTask - drawMenuItem hasOnlineContent: "
                                + drawMenuItem.showOnlineStatus);
                        Logger.debug(DEBUG, TAG, "runNextTask - drawMenuItem onlineContentParsed: "
                                + drawMenuItem.isOnlineContentParsed());
                    }
                    // The online menu callback is used only when the finished task was an
                    // OnlineMenuTask2 and the menu item shows online status; all other endings use
                    // onEventEnded.
                    if (previous_runItem == null || drawMenuItem == null
                            || !drawMenuItem.showOnlineStatus
                            || previous_runItem.item.getTaskType2() != TaskType.OnlineMenuTask2) {
                        Logger.debug(DEBUG, TAG, "runNextTask - else case next eventEnded");
                        menuActivity.onEventEnded(drawMenuItem, "runNextTask else case");
                    } else {
                        Logger.debug(DEBUG, TAG, "runNextTask - previous_runItem.task.getAction() : "
                                + previous_runItem.item.getTaskType2());
                        menuActivity.onEventEndedOnlineMenu(drawMenuItem, "nextrunitem is null");
                    }
                    // A new id on the current menu reruns the current selection; the null context
                    // makes runSelectedMenuItem skip its confirmation dialog.
                    if (pluginManager.getCurrentMenu().isGotNewId()) {
                        if (AppUtils.isDebugMode()) {menuActivity.runOnUiThread(new OnlineMenuNotifier(this));}
                        Logger.debug(DEBUG, TAG,
                                "runNextTask - set newid to false and run menus event or menuitems event");
                        pluginManager.getCurrentMenu().resetGotNewId();
                        runSelectedMenuItem(null, null, false);
                    } else {Logger.debug(DEBUG, TAG, "NO new id");}
                } else {
                    Logger.log(DEBUG, TAG, "runNextTask - do nothing activeplugin is null ???",
                            Log.ERROR);
                }
                // Skip task if so
            } else if ((nextrunItem.item.getId() == getSkipTaskId()) && (getSkipTaskId() != -1)) {
                // Skip this task!
                Logger.debug(DEBUG, TAG, "runNextTask - Let's skip this event id: "
                        + nextrunItem.item.getId());
                // The skip is used up before the recursive call, so only one task is skipped, and
                // the recursion advances past it.
                setSkipTaskId(-1, "task skipped ok, now set to -1");
                runNextTask(RunNextTaskMode.NormalNext, "skipping task");
                // Here is the basic case: start next tasklist
            } else {
                Logger.debug(DEBUG, TAG, "runNextTask - else, confirmToRunTask, we have runitem next confirmToRunTask query");
                if (menuActivity == null) {Logger.log(DEBUG, TAG, "runNextTask - parent is null ", Log.ERROR);}
                Logger.debug(DEBUG, TAG, "runNextTask - nextrunItem.task id: " + nextrunItem.item.getId() + " type:"
                        + nextrunItem.item.getTaskType());
                // The next item is handed to the UI thread, where it may show dialogs and run the
                // task.
                menuActivity.runOnUiThread(new NextTaskRunnable(this, nextrunItem));
            }
        } else {
            Logger.debug(DEBUG, TAG, "runNextTask - okToRunNextTask false");
        }
    }

    /**
     * Runs the event of the selected menu item; a task that is still running is closed first.
     */
    public void runSelectedMenuItem(final Context context, PluginMenuItem menuItem, boolean isHiddenTask) {
        // Final copy so the dialog's yes listener can pass the same item to the repeated call.
        final PluginMenuItem wantedMenuItem = menuItem;
        Logger.debug(DEBUG, TAG, "START runSelectedMenuItem skipEvent " + isHiddenTask);
        if (wantedMenuItem != null) {
            if (AppUtils.isDebugMode()) {
                Logger.debug(DEBUG, TAG, "runSelectedMenuItem " + wantedMenuItem.getItemId() + " " + wantedMenuItem.getName()
                        + " " + wantedMenuItem.getSubItems().getStyle("runSelectedMenuItem debug"));
            }
        }
        // A running task is closed first. A required task with a cancel text asks the user, and
        // the dialog's yes button calls this method again after the close; otherwise the selected
        // item starts once the running task is closed.
        boolean start = true;
        // Is there currently a task running?
        start = !(hasCurrentTask());
        // A task is still current, so it must be closed before the selected item can start.
        if (!start) {
            Logger.debug(DEBUG, TAG, "checkIfWeAreAlreadyRunningMenuItem true - "
                    + "menuitem is running do return because we have a dialog running");
            // A required task with a cancel text asks the user first,
            // otherwise the running task is closed right away
            if (hasRunningRequiredTask() && context != null) {
                if (getCurrentTask().hasOutput()) {
                    Logger.debug(DEBUG, TAG,
                            "checkIfWeAreAlreadyRunningMenuItemWithRequiredTask has cancel text");
                    TintAlertDialogBuilder dialog = new TintAlertDialogBuilder(context, pluginUserInterface);
                    dialog.setCancelable(false);
                    dialog.setMessage(getCurrentTask().getInputParams());
                    dialog.setPositiveButton(context.getResources().getString(R.string.yes),
                                             new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog,
                                                                     int id) {
                                                     // Close the running task first
                                                     handleTaskResult(context, RunNextTaskMode.CloseMenuItem_TaskResultHandler, StatusCodes
                                                         .code101, getCurrentTask().getTaskType().getCode(), null);
                                                     // Now as the running task has been closed, run the selected menu item
                                                     runSelectedMenuItem(context, wantedMenuItem, isHiddenTask);
                                                 }
                                             });
                    dialog.setNegativeButton(context.getResources().getString(R.string.no),
                                             new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog,
                                                                     int id) {
                                                     dialog.cancel();
                                                 }
                                             });
                    dialog.create().show();
                    // While the dialog is open the task is still current, so the check below does
                    // not start the item; the yes button calls this method again.
                    start = false;
                } else {
                    Logger.debug(DEBUG, TAG,
                            "checkIfWeAreAlreadyRunningMenuItemWithRequiredTask has no text");
                    // Closing goes through handleTaskResult with the close mode and code101, the
                    // same path as the dialog's yes button.
                    this.handleTaskResult(context, RunNextTaskMode.CloseMenuItem_TaskResultHandler, StatusCodes.code101, getCurrentTask()
                            .getTaskType().getCode(), null);
                }
            } else {
                this.handleTaskResult(context, RunNextTaskMode.CloseMenuItem_TaskResultHandler, StatusCodes.code101, getCurrentTask()
                        .getTaskType().getCode(), null);
            }
        } else {
            Logger.debug(DEBUG, TAG,
                    "runSelectedMenuItem online check passed, and no menuitems currently running -> Basic case ");
        }
        // Checked again after the close: the item starts only if closing left no current task. If
        // the result handler moved the event to another task, nothing starts.
        start = !(hasCurrentTask());
        if (start) {
            Logger.debug(DEBUG, TAG, "runSelectedMenuItem so runMenuItem");
            runMenuItem(wantedMenuItem, isHiddenTask);
        }
    }

    /**
     * Sends a message to the run handler instead of changing views directly.
     */
    public void showTopProgress(boolean doit) {
        if (doit) {messageHandler.sendEmptyMessage(PluginMessageCode.SHOWTOPPROGRESS.getCode());
        } else {messageHandler.sendEmptyMessage(PluginMessageCode.HIDETOPPROGRESS.getCode());}
    }

    public void setProgressVisible(boolean visible) {
        // Changes the view directly, unlike showTopProgress.
        if (visible) {menuActivity.progressSpot.setVisibility(View.VISIBLE);
        } else {menuActivity.progressSpot.setVisibility(View.INVISIBLE);}
    }

    /**
     * Load backend task asynchronously.
     */
    void startLoadingTask(RunItem runitem) {
        Logger.debug(DEBUG, TAG, "runActivePluginDoWebServiceTask set uilocked true and visible");
        // The current time in milliseconds is used as the worker thread's id.
        long callWebServiceThreadId = System.currentTimeMillis();
        ItemInfo itemvalues = new ItemInfo();
        itemvalues.index = android.R.style.Theme_Light_Panel;
        itemvalues.subtitle = "Loading... ";
        itemvalues.visible = false;
        itemvalues.enabled = true;
        // The dialog is requested through the activity's handler, with the ItemInfo as the message
        // object.
        Message showDialogMessage = new Message();
        showDialogMessage.what = ProgressMessage.showDialog.getCode();
        showDialogMessage.obj = itemvalues;
        menuActivity.progressDialogHandler.sendMessage(showDialogMessage);
        // The thread is stored on the activity and started at once; it is given this handler and
        // the run item.
        menuActivity.workerThread = new WebServiceThread(this, callWebServiceThreadId, runitem);
        menuActivity.workerThread.start();
    }

    public void cancelCurrentRunItem(String caller) {
        Logger.debug(DEBUG, TAG, "cancelCurrentRunItem");
        // Stores the current form's values and stops the event without the cancel callback; see
        // okToRunNextTask.
        runNextTask(RunNextTaskMode.CancelEventButStartNewOne, caller);
        Logger.debug(DEBUG, TAG, "cancelCurrentRunItem done");
    }

    public void lockUi() {
        uiLocked = true;
        menuActivity.progressSpot.setVisibility(View.VISIBLE);
    }

    public void unlockUi() {
        uiLocked = false;
        menuActivity.progressSpot.setVisibility(View.INVISIBLE);
    }

    /**
     * A required task is one whose panel flag is set.
     */
    public boolean hasRunningRequiredTask() {
        return ((getCurrentTask() != null) && (getCurrentTask().getPanel()));
    }

    public boolean hasCurrentTask() {return (getCurrentTask() != null);}

    /**
     * prerequisites are that event is running and current task requests required input
     */
    public boolean isCurrentTaskWaiting() {
        // Same test as hasRunningRequiredTask, with explicit checks on the cursor range and on
        // null entries.
        boolean result = false;
        if ((runItems != null) && (eventPosition != -1) && eventPosition < runItems.size()) {
            if ((runItems.get(eventPosition) != null)
                    && (((RunItem)runItems.get(eventPosition)).item != null)) {result = ((RunItem)runItems.get(eventPosition)).item
                    .getPanel();}
        }
        return result;
    }

    /**
     * The cursor goes back to -1 so the next getNextRunItem reads index 0.
     */
    public void clearRunItems(String caller, PluginMenuItem menuItem, long menuItem_id) {
        this.eventPosition = -1;
        setRunningMenuItem(menuItem_id, menuItem, "clearRunItems sets to " + menuItem_id);
        runItems.clear();
    }

    /**
     * First removes the current run item's fragment, if it has one. Then the mode decides: the two
     * cancel modes stop the event and return false, so runNextTask does not move the cursor; any
     * other mode returns true.
     */
    private boolean okToRunNextTask(RunNextTaskMode runNextTaskMode) {
        Logger.debug(DEBUG, TAG, "1 okToRunNextTask start");
        RunItem current = getCurrentRunItem();
        // we remove current tasks data objects here from the
        // backstack
        if (current != null) {
            if (current.data != null) {
                Logger.debug(DEBUG, TAG, "okToRunNextTask, currentRunItem not null");
                // Any task fragment (a Fragment subclass) is removed.
                if (current.data instanceof Fragment) {
                    Logger.debug(DEBUG, TAG, "okToRunNextTask, is fragment type, so remove");
                    Fragment fm = (Fragment)current.data;
                    if (fm != null) {
                        Logger.debug(DEBUG, TAG, "call fragment ondetach");
                        androidx.fragment.app.FragmentTransaction t = menuActivity.fragmentManager
                                .beginTransaction();
                        t.remove(fm);
                        t.commit();
                    } else {Logger.debug(DEBUG, TAG, "framgent null");}
                } else {Logger.debug(DEBUG, TAG, "okToRunNextTask, currentRunItem object " +
                        "class is not a fragment");}
            }
        }
        Logger.debug(DEBUG, TAG,
                "2 okToRunNextTask, check cancelEventButStartNewOne or cancelEvent()");
        if (runNextTaskMode == RunNextTaskMode.CancelEventButStartNewOne) {
            Logger.debug(DEBUG, TAG, "WE ARE DOING CANCEL EVENT BUT START A NEW ONE!");
            RunItem currentRunItem = current;
            if (currentRunItem != null) {
                if (currentRunItem.data != null) {
                    // getClass() matches FormFragment exactly, so the values of a FormFragment
                    // subclass are not stored.
                    if (currentRunItem.data.getClass() == FormFragment.class) {
                        Logger.debug(DEBUG, TAG,
                                "runNextTask cancelEventButStartNewOne if case formFragment");
                        FormFragment fform = (FormFragment)currentRunItem.data;
                        fform.storeValues();
                    } else {
                        Logger.debug(DEBUG, TAG,
                                "runNextTask cancelEventButStartNewOne case: " + currentRunItem.data.getClass());
                    }
                } else {
                    Logger.log(DEBUG, TAG,
                            "runNextTask cancelEventButStartNewOne else case",
                            Log.ERROR);
                }
            } else {
                Logger.log(DEBUG, TAG,
                        "runNextTask cancelEventButStartNewOne else case",
                        Log.ERROR);
            }
            // Stops without clearing form output values, unlike cancelEvent.
            stopRun();
            Logger.debug(DEBUG, TAG, "okToRunNextTask CancelEventButStartNewOne return false");
            return false;
        } else if (runNextTaskMode == RunNextTaskMode.CancelEvent) {
            cancelEvent();
            Logger.debug(DEBUG, TAG, "okToRunNextTask CancelEvent return false");
            return false;
        } else {
            Logger.debug(DEBUG, TAG,
                    "3 okToRunNextTask NO cancel requests, return ok true ");
            return true;
        }
    }

    /**
     * Clears form outputs while the task is still current, before clearRunItems removes it. The
     * activity is told about the cancel unless the menu level's style is WebView.
     */
    private void cancelEvent() {
        clearInputOutputValues();
        Logger.debug(DEBUG, TAG, "WE ARE DOING CANCEL EVENT!");
        Logger.debug(DEBUG, TAG, "eventHandler.cancelEvent() CANCEL current event run");
        setSkipTaskId(-1, "cancel event so initial value -1");
        Logger.debug(DEBUG, TAG, "Cancel event run ");
        clearRunItems("runNextTask, cancelEvent", null, 0);
        Logger.debug(DEBUG, TAG, "call setParentLevel debug runNextTask 1");
        messageHandler.sendEmptyMessage(PluginMessageCode.STOP.getCode());
        if (menuActivity.menuLevel.getStyle("cancelEventLogic") != ViewType.WebView) {
            menuActivity.onEventCanceled("okToRunNextTask cancel event");
        } else {Logger.debug(DEBUG, TAG, "Cancel event but in webview");}
        if (AppUtils.isDebugMode()) {menuActivity.runOnUiThread(new CancelEventToastRunnable(this));}
    }

    /**
     * For an InputFormTask, collects the output variables from its input params and writes an
     * empty string to each. Text the first parse leaves over has its resources replaced, is
     * URL-decoded and is parsed into the same list.
     */
    private void clearInputOutputValues() {
        PluginTask task = getCurrentTask();
        if (task != null) {
            if (task.getTaskType2() == TaskType.InputFormTask) {
                ArrayList<IndexVariable> inputlist_ = new ArrayList<>();
                String r_ = PluginHelper.parseItems(inputlist_, task
                        .getInputParamsText(), menuActivity);
                if (r_.length() > 0) {
                    String subinputs = PluginHelper.urlDecode(pluginManager
                            .replaceGetResources(r_));
                    String rr1 = PluginHelper.parseItems(inputlist_, subinputs, menuActivity);
                    if (rr1.length() > 0) {
                        Logger.debug(DEBUG, TAG, "There is still something that we don't "
                                + "count as input:" + rr1);
                    }
                }
                Iterator it = inputlist_.iterator();
                while (it.hasNext()) {
                    IndexVariable x = (IndexVariable)it.next();
                    if (x.value != null) {
                        Logger.debug(DEBUG, TAG, "Set output.value (" + x.value + ") to empty");
                        pluginManager.applySessionOrResource(x.value, "");
                    }
                }
            }
        }
    }

    public Context getContext() {return menuActivity;}

    /**
     *  @return the currentRunItem
     */
    public RunItem getCurrentRunItem() {
        // Null before the first task (cursor -1) and after the last one (cursor at or past the
        // list size).
        RunItem eventHandlerActualIntent = null;
        if (eventPosition < runItems.size()) {
            if (eventPosition > -1) {
                eventHandlerActualIntent = (RunItem) runItems.get(eventPosition);
            } else {Logger.debug(DEBUG, TAG, "getCurrentRunItem null");}
        } else {Logger.debug(DEBUG, TAG, "getCurrentRunItem null");}
        return eventHandlerActualIntent;
    }

    public PluginRunInfo getCurrentRunItemMenu() {
        PluginRunInfo m = null;
        if (eventPosition < runItems.size()) {
            // The callback of the current run item, or null when the cursor is outside the list.
            if (eventPosition > -1) {m = ((RunItem) runItems.get(eventPosition)).callback;}
        }
        return m;
    }

    public PluginTask getCurrentTask() {
        PluginTask eventHandlerActualTask = null;
        if (eventPosition < runItems.size()) {
            // Same bounds as getCurrentRunItem, returning the item's task.
            if (eventPosition > -1) {eventHandlerActualTask = ((RunItem) runItems.get(eventPosition)).item;}
        }
        return eventHandlerActualTask;
    }

    public PluginMenuItem getRunningMenuItem() {return runningMenuItem;}

    public long getRunningMenuItemId() {
        if (runningMenuItem == null) {
            return 0;
        } else {
            return runningMenuItem.getItemId();
        }
    }

    /**
     * Builds a TaskResultHandler for the current run item; the mode it returns picks the next
     * step. If the handler throws, the event is cancelled.
     */
    public void handleTaskResult(Context context, RunNextTaskMode runNextTaskMode,
                                 int requestCode, int resultCode, Intent resultIntent) {
        Logger.debug(DEBUG, TAG, "handleTaskResult requestCode " + requestCode + " resultCode " + resultCode);
        TaskResultHandler result = new TaskResultHandler(menuActivity, getCurrentRunItem());
        result.setRequestCode(requestCode);
        result.setResultCode(resultCode);
        result.setResultIntent(resultIntent);
        RunNextTaskMode runNextTaskType = RunNextTaskMode.NormalNext;

        // Closing a form task stores its values before the result is handled; this expects a
        // current task.
        if ((runNextTaskMode == RunNextTaskMode.CloseMenuItem_TaskResultHandler)
                && (getCurrentTask().getTaskType2() == TaskType.InputFormTask)) {
            Logger.debug(DEBUG, TAG, "STORE INPUTFORM VALUES!!!!!!!!");
            RunItem run = getCurrentRunItem();
            if (run.data.getClass() == FormFragment.class) {
                Logger.debug(DEBUG, TAG, "Tell formfragment it's closed");
                FormFragment fform = (FormFragment)run.data;
                fform.storeValues();
            }
        }
        try {
            runNextTaskType = result.handleActivityResult(runNextTaskMode);
            Logger.debug(DEBUG, TAG, "handleTaskResult result return mode type " + runNextTaskType);
        } catch (Exception e) {
            runNextTask(RunNextTaskMode.CancelEvent, "CancelEvent TaskResultHandler catch " + e.getMessage());
            return;
        }
        // The mode returned by the result handler decides what happens next. A mode not listed
        // here does nothing, and the event waits. A close request closes the running task.
        if (runNextTaskType == RunNextTaskMode.NormalNext
                || runNextTaskType == RunNextTaskMode.CancelEvent) {
            Logger.debug(DEBUG, TAG, "<-1-> handleTaskResult normalNext or CancelEvent");
            runNextTask(runNextTaskType, "handleTaskResult not bgr mode, might be normal or cancelEvent");
        } else if (runNextTaskType == RunNextTaskMode.NormalBgr) {
            Logger.debug(DEBUG, TAG, "<-2-> handleTaskResult NormalBgr");
            startLoadingTask(getCurrentRunItem());
        } else if (runNextTaskType == RunNextTaskMode.SpecialCase) {
            Logger.debug(DEBUG, TAG, "<-3-> handleTaskResult SpecialCase");
            handleSpecialTaskResult(context, getCurrentRunItem(), requestCode, resultCode,
                    resultIntent);
        } else if (runNextTaskType == RunNextTaskMode.NormalBgrOpenFile) {
            Logger.debug(DEBUG, TAG, "<-4-> handleTaskResult NormalBgrOpenFile");
            openLocalContent(getCurrentRunItem());
        } else if (runNextTaskMode == RunNextTaskMode.CloseMenuItem_TaskResultHandler) {
            cancelCurrentRunItem("handleTaskResult close running task");
        }
    }

    /**
     * True only after runEvent copied a started flag from a non-null event, and false again after
     * the running menu item is set with id 0.
     */
    public boolean isEventStarted() {return this.eventStarted; }

    public boolean isUiLocked() {return uiLocked;}
}
