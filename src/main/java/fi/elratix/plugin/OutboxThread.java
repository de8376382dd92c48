/*
 * Worker loop that sends queued outbox items one at a time for one user index. On each pass where
 * sending is allowed and no send is in progress, it takes the next item from the outbox, sends it
 * synchronously and reports the result back, then sleeps. It ends once no item is left, the outbox
 * goes offline, or the outbox's user index changes.
 */
package fi.elratix.plugin;

class OutboxThread implements Runnable {
	final PluginOutbox controller;
	final int index;
	final String label;
	
	OutboxThread(PluginOutbox controller,int index, String label) {
		this.index=index;
		this.label=label;
		this.controller=controller;
	}
	@Override
	public void run() {
		Logger.log(false, "PluginOutbox","outbox thread running");

		PluginOutbox.initialized = true;
		// Comparing index with outboxUserId lets a thread started for an earlier user stop on its
		// next pass after the outbox switches users.
		while(PluginOutbox.initialized && controller.online && index==controller.outboxUserId) {
			Logger.log(false, "PluginOutbox","LOOP running outbox..... "+label+" delay: "+controller.sendDelayMs);
			if(PluginOutbox.running) {
				ResponseItem ret;
				Logger.log(false, "PluginOutbox","statusSending:"+controller.sending+" online:"+controller.online);

				if(controller.sending == false ) {
					Logger.log(false, "PluginOutbox","run - online");
					final OutboxItem nextrunItem = controller.findNextItem("runOutbox + "+label);
					
					if(nextrunItem != null) {
						// The flag is set here but never cleared by this loop, so later passes
						// only wait until something else resets it.
						controller.sending = true;
						Logger.log(false, "PluginOutbox","NOTIFY SENDING ITEM  "+nextrunItem.timestamp);
						controller.sendingItemId = nextrunItem.timestamp;
						controller.resultListener.notifyItemChanged(nextrunItem.timestamp);
						Logger.log(false, "PluginOutbox","SEND ITEM in thread  "+nextrunItem.timestamp);
						ret = controller.sendItem(nextrunItem);
						Logger.log(false, "PluginOutbox","SEND ITEM in thread DONE "+nextrunItem.timestamp+" result "+ret.result);
						nextrunItem.setResult(ret);
						
						controller.onSendResult(nextrunItem,index);

						Logger.log(false, "PluginOutbox","run item should be done");
					} else {
						Logger.log(false, "PluginOutbox","Can't find items, return item is null");
						Logger.log(false, "PluginOutbox","set keepRunning to false");
						// Clearing the static flag ends this loop after the sleep below.
						PluginOutbox.initialized = false;
						controller.sendDelayMs = 500;						
					}
				} else {
					Logger.log(false, "PluginOutbox","statusSending true");
					controller.sendDelayMs = 1000;
				}
				
				try {
					Logger.log(false, "PluginOutbox","wait now delay "+controller.sendDelayMs);
					Thread.sleep(controller.sendDelayMs);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop carries on and rechecks its
					// conditions.
					e.printStackTrace();
				}
			} else {
				Logger.log(false, "PluginOutbox","run - sending is in pause, running event or something");
				try {
					Logger.log(false, "PluginOutbox","wait 5000 msec");
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.log(false, "PluginOutbox","keepRunning false close thread!!! for: "+index);
	}
}
