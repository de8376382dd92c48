/*
 * Runs one web-service task off the UI thread and reports its outcome to the owning EventHandler's
 * messageHandler, or reports a cancel when the user interrupts first. interrupt and run's finally
 * block share the cancelled and reported flags under reportLock, and the one that takes the lock
 * first decides whether run reports. A reporting run may store the result in a session or resource
 * and may show an error dialog or toast, then dismisses the progress dialog.
 */
package fi.elratix.plugin;

class WebServiceThread extends Thread {

    final EventHandler owner;
    final long taskId;
    final RunItem request;
    /**
     * Set only under reportLock, by interrupt; run reads it there to decide whether to report.
     */
    boolean cancelled = false;
    private final Object reportLock = new Object();
    /**
     * True once run's finally block has claimed the report; interrupt reads it so it does not send
     * a second outcome.
     */
    private boolean reported = false;

    WebServiceThread(EventHandler eventHandler, long mTaskId, RunItem mRequest) {
        owner = eventHandler;
        taskId = mTaskId;
        request = mRequest;
    }

    @Override
    public void interrupt() {
        Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask ProgressThread interrupt");
        boolean report;
        // Reading reported and setting cancelled in one locked step means one of two things. If
        // run has already claimed the report, interrupt only cancels the connection; otherwise run
        // will see cancelled and stay silent.
        synchronized (reportLock) {
            report = !reported;
            cancelled = true;
        }
        // Called on every interrupt, even after the result has been reported.
        PluginController.getInstance().getWebServices().cancelConnection(taskId, "runActivePluginDoWebServiceTask interrupt");

        Logger.debug(false, "EventHandler", "interrupt user cancel true ");

        if (!report) {
            Logger.debug(false, "EventHandler", "interrupt after result already reported");
        } else if (request.item.getPanel()) {
            Logger.debug(false, "EventHandler", "interrupt user cancel true, required task");
            owner.messageHandler.sendEmptyMessage(PluginMessageCode.CANCELEVENT.getCode());
        } else {
            Logger.debug(false, "EventHandler", "interrupt user cancel true, NOT required task");
            owner.messageHandler.sendEmptyMessage(PluginMessageCode.OK.getCode());
        }

        // super.interrupt sets the thread's interrupt flag only after the messages are queued.
        super.interrupt();
    }

    @Override
    public boolean isInterrupted() {
        Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask ProgressThread isInterrupted");

        return super.isInterrupted();
    }

    @Override
    public void run() {

        // Stays an empty response if runWebServiceTask throws OutOfMemoryError, so the finally
        // block still has an object to inspect.
        ResponseItem responseItem = new ResponseItem();

        try {
            responseItem = PluginController.getInstance().runWebServiceTask(taskId, request, owner.menuActivity, owner.menuActivity.progressDialogHandler);
            Logger.debug(false, "EventHandler", "THIS: result " + responseItem.result);
        } catch (OutOfMemoryError e) {

            Logger.debug(false, "EventHandler", "OutOfMemoryError " + e.getMessage());
        } finally {

            Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask DONE HANDLE RESULT");

            // Claims the report unless interrupt has already set cancelled.
            synchronized (reportLock) {
                reported = !cancelled;
            }
            if (reported) {
                Logger.debug(false, "EventHandler", "userCancel FALSE, Do something..");

                // Online-menu tasks with an error also get an alert dialog, sent through eventView
                // with the response attached to the request's callback; the outcome message below
                // is still sent.
                if (((request.item.getTaskType() == TaskType.OnlineMenuTask2) || (request.item.getTaskType() == TaskType.OnlineMenuTask)) && responseItem.hasError()) {
                    Logger.debug(false, "EventHandler", "new alertbox:");
                    request.callback.plugin = responseItem;
                    owner.eventView.sendMessage(owner.eventView.obtainMessage(ProgressMessage.showDialog.getCode(), request));
                    Logger.debug(false, "EventHandler", "new alertbox show");
                }
                Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask in finally got responseCode: " + responseItem.responseCode + " and error " + responseItem.errorString + " and result: " + responseItem.result);

                // Success here means no error or a response code of 0, so an error that has code 0
                // still takes this path.
                if (!responseItem.hasError() || (responseItem.responseCode == 0)) {
                    if (request.item.getInputParamsText() != null) {
                        Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask " + request.item.getId() + " set result " + responseItem.result);

                        // A plain OnlineMenuTask result is not stored; OnlineMenuTask2 and other
                        // types store it when input parameters exist.
                        if (request.item.getTaskType() == TaskType.OnlineMenuTask) {
                            Logger.debug(false, "EventHandler", "skip set result for OnlineMenuTask");
                        } else {
                            owner.pluginManager.applySessionOrResource(request.item.getInputParamsText(), responseItem.result);
                        }
                    }

                    if (request.item.getTaskType() == TaskType.OnlineMenuTask) {
                        Logger.debug(false, "EventHandler", "done OnlineMenuTask");

                        // For OnlineMenuTask the literal result "ERROR" is handled like a failed
                        // request: required tasks cancel the event, and optional ones continue
                        // with an error.
                        if (responseItem.result.equals("ERROR")) {

                            if (request.item.getPanel()) {
                                // required task
                                Logger.debug(false, "EventHandler", "user cancel true, required task");
                                owner.messageHandler.sendEmptyMessage(PluginMessageCode.CANCELEVENT.getCode());
                            } else {
                                // optional task
                                Logger.debug(false, "EventHandler", "user cancel true, NOT required task");
                                owner.messageHandler.sendEmptyMessage(PluginMessageCode.CONTINUEWITHERROR.getCode());
                            }
                        } else {
                            owner.messageHandler.sendEmptyMessage(PluginMessageCode.OK.getCode());
                        }
                    } else {
                        owner.messageHandler.sendEmptyMessage(PluginMessageCode.OK.getCode());
                    }
                } else {
                    // The error is shown as a toast on the UI thread, and the outcome then follows
                    // the panel flag: required tasks cancel, optional ones continue with an error.
                    owner.menuActivity.runOnUiThread(new ResponseToastRunnable(this, responseItem));

                    if (request.item.getPanel()) {
                        owner.messageHandler.sendEmptyMessage(PluginMessageCode.CANCELEVENT.getCode());
                    } else {
                        owner.messageHandler.sendEmptyMessage(PluginMessageCode.CONTINUEWITHERROR.getCode());
                    }
                }

                // Sent only when this thread reports; the cancelled path sends no dismiss message.
                owner.menuActivity.progressDialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
                Logger.debug(false, "EventHandler", "runActivePluginDoWebServiceTask end");
            } else {
                Logger.debug(false, "EventHandler", "userCancel TRUE, Do nothing");
            }
        }
    }
}
