/*
 * Deferred step that logs the queued task's id and type, then hands the run item to the event
 * handler's confirmToRunTask.
 */
package fi.elratix.plugin;

class NextTaskRunnable implements Runnable {
	final EventHandler handler;
	final RunItem item;
	
	NextTaskRunnable(EventHandler handler,RunItem item) {
		this.handler = handler;
		this.item = item;
	}
	@Override
	public void run() {
		Logger.log(false, "EventHandler","runNextTask - call in ui thread confirmToRunTask nextrunItem.task id: " + item.item.getId() + " type:"+item.item.getTaskType());
		handler.confirmToRunTask(item);
	}
}
