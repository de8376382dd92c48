/*
 * Turns the result of a finished task into plugin state and tells the menu screen how to go on.
 * The host calls setRequestCode, setResultCode and setResultIntent, then handleActivityResult,
 * which reads those fields together with the run item and task given to the constructor. It
 * branches on the request code and then on the result code, which is either an Android result or a
 * TaskType code. Most branches write one value to the active plugin through
 * applySessionOrResource; some launch or finish screens. It returns a RunNextTaskMode that is the
 * incoming mode unless a branch replaces it.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.TaskFragments.FormFragment;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.CodeType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/*This class contains the handling code for the results coming to activity for each task*/
public class TaskResultHandler {
    private static final String TAG = "TaskResultHandler";

    /**
     * Passed as the first argument of most Logger calls here; the image-scaling logs pass true
     * instead, so this flag does not cover them.
     */
    private static final boolean DEBUG_TRACE = false;
    private static final boolean DEBUG_DUMP = false;
    private static final String TRUE_STRING = "true";
    /**
     * Written to the outputs of OnlineMenuTask and OnlineContentTask before their online check,
     * and used as the default of the manualOutbox property of UpdateOnlineValueTask.
     */
    private static final String FALSE_STRING = "false";

    /**
     * Intent the finished task handed back, set through setResultIntent and possibly null. The
     * AttachFileTask branch under RESULT_OK sets it to null after reading it, so a later call on
     * the same handler sees null unless the setter runs again.
     */
    private Intent resultIntent;
    /**
     * Host screen, used here for fragment transactions, system services, the content resolver,
     * launching other menu items, posting runnables to the UI thread and finishing.
     */
    MenuActivity activity;
    /**
     * Task of the run item, taken from taskData in the constructor. It stays null when taskData is
     * null, which is why many branches check it before use.
     */
    private PluginTask currentTask;

    /**
     * Selects the branch taken under request code code101: -1 and 0 are the Android RESULT_OK and
     * RESULT_CANCELED values, and the other tested values are TaskType codes. Set through
     * setResultCode; the value stays for later calls.
     */
    int resultCode;
    /**
     * Run item of the task. This class reads and writes its dismissed flag, description, image URI
     * and data, and reads its task and callback.
     */
    private RunItem taskData;

    /**
     * Only code103 and code101 take a branch; any other request code leaves the incoming mode in
     * place, though the code102 result check above still runs.
     */
    private int requestCode;

    /**
     * taskData may be null; then currentTask stays null and nothing is logged. Both fields are set
     * once here, while the three codes come later through the setters.
     */
    public TaskResultHandler(MenuActivity activity, RunItem taskData) {
        this.activity = activity;
        this.taskData = taskData;
        if (taskData != null) {
            this.currentTask = taskData.getItem();
            Logger.log(DEBUG_TRACE,TAG, "New TaskResultHandler for task "+currentTask.getId()+" "+currentTask.getName());
        }
    }

    /**
     * Resolves a content URI to a file path by querying the media DATA column through the activity
     * and reading the first row. A null URI, a null or empty cursor, or any exception, which is
     * only logged, leaves the result as "". Callers rely on this: they test length() or build a
     * File from the result.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Logger.log(DEBUG_TRACE,TAG, "getRealPathFromURI start");
        String result = "";
        try {
            if (contentUri != null) {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};

                Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index;
                    // getCount() > 0 makes sure moveToFirst lands on a row; only that first row is
                    // read, even if the query returns more.
                    if (cursor.getCount() > 0) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // missing; the catch below turns that into an empty result.
                        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        result = cursor.getString(column_index);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(DEBUG_TRACE,TAG, "getRealPathFromURI " + e.getMessage());
        }
        return result;
    }


    /**
     * Dispatches on requestCode and resultCode, both set before the call. Outputs go to the active
     * plugin under names taken from the task's parameters. The mode returned is
     * CloseMenuItem_TaskResultHandler after a launch or finish, CancelEvent when a required
     * capture is missing or a main menu item is launched, NormalBgr for the online and web-service
     * tasks that go on in the background, SpecialCase or NormalNext in a few branches, and
     * otherwise the incoming mode.
     */
    public RunNextTaskMode handleActivityResult(RunNextTaskMode incomingTaskMode) throws PluginException {

        Logger.log(DEBUG_TRACE, TAG, "onActivityResult start, requestCode: " + requestCode + " resultCode:" + resultCode);

        // Fetched once per call; every output write in this method goes through it as
        // applySessionOrResource(output name, value).
        PluginItem theActivePlugin = PluginController.getInstance().getActivePlugin();

        RunNextTaskMode thisRunNextTaskMode = incomingTaskMode; // unless a task changes it, the incoming mode is passed on

        // This mode is only produced by this method, in the launch, close and deactivate branches,
        // so getting it as input returns at once without reading any result.
        if (incomingTaskMode == RunNextTaskMode.CloseMenuItem_TaskResultHandler) {
            Logger.logPriority(DEBUG_TRACE, TAG, "THIS IS ERROR, CLOSE MENUITEM MODE SHOULD ONLY BE RETURNED FROM HERE", 6);
            return incomingTaskMode;
        } else {
            // Checked before the request code and whatever it is. The toast shows the long extra
            // "crash", which Bundle.getLong gives as 0 when the key is absent.
            if (resultCode == StatusCodes.code102) {
                Bundle bundle = resultIntent.getExtras();
                if (bundle != null) {
                    Long d = bundle.getLong("crash");
                    Toast.makeText(activity, "ErrorCode " + d, Toast.LENGTH_LONG).show();
                }
            }

            // code103 only switches the mode to NormalNext; no result data is read.
            if (requestCode == StatusCodes.code103) {
                Logger.log(DEBUG_TRACE, TAG, "requestCode == PluginEnums.PluginOpenExtFile");
                Logger.log(DEBUG_TRACE, TAG, "Close progressDialogHandler");
                thisRunNextTaskMode = RunNextTaskMode.NormalNext;

            } else if (requestCode == StatusCodes.code101) {
                // Either cancel extra marks the run item dismissed; neither changes the returned
                // mode. Missing extras default to false, so an intent without them only reaches
                // the log line.
                if (resultIntent != null) {
                    boolean handleTaskCancel = resultIntent.getBooleanExtra("cancelTask", false);
                    boolean handleEventCancel = resultIntent.getBooleanExtra("cancelEvent", false);

                    if (handleTaskCancel) {
                        Logger.log(DEBUG_TRACE, TAG, "Task CANCELED but event can continue");
                        taskData.dismissed = true;
                    }

                    if (handleEventCancel) {
                        Logger.log(DEBUG_TRACE, TAG, "CANCEL EVENT");
                        taskData.dismissed = true;
                    } else {
                        Logger.log(DEBUG_TRACE, TAG, "Task RUN and event can continue");
                    }
                }

                // Three outcomes when an intent is present: a user cancel on a task whose
                // getPanel() is true cancels the event without writing, a user cancel otherwise
                // writes "", and a normal result is written, parsed first when asked. With no
                // intent at all the empty result is written.
                if (resultCode == TaskType.Scan2DTask.getCode()) {
                    if (currentTask != null) {
                        String result = "";
                        if (resultIntent != null) {
                            result = resultIntent.getStringExtra("Scan2DTask");

                            /*check if user cancelled*/
                            boolean isUserCancelled = resultIntent.getBooleanExtra("USERCANCEL", false);
                            if (isUserCancelled && currentTask.getPanel()) {
                                thisRunNextTaskMode =  RunNextTaskMode.CancelEvent;
                            } else if (isUserCancelled && !currentTask.getPanel()) { // no save output must be empty
                                result = "";
                                theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), result);
                            } else {
                                // The default is "true", so the scanned text is passed through
                                // AppUtils.parseProfCode unless the menu parameters set
                                // parseProfCode to another value; the comparison ignores case.
                                boolean parseProfCode = PluginHelper.findValueOrDefault(currentTask.getMenuParams(activity), "parseProfCode", "true").equalsIgnoreCase("true");
                                if (parseProfCode) {
                                    result = AppUtils.parseProfCode(result);
                                }
                                theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), result);
                            }
                        } else {
                            theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), result);
                        }
                    }
                } else if (resultCode == TaskType.PlayAudioTask.getCode() || resultCode == TaskType.IFTask.getCode()) {
                    // No output is written for these two codes; only the mode changes.
                    thisRunNextTaskMode =  RunNextTaskMode.SpecialCase;
                } // audio task should record string and mp3 path stored
                else if (resultCode == TaskType.AudioTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "--------------- AudioTask --------------------");
                    if (currentTask == null) {
                        Logger.log(DEBUG_TRACE, TAG, "eventHandler.getCurrentRunItemTask() CANT BE NULL HERE");
                    }
                    if (resultIntent != null) {
                        String result = resultIntent.getStringExtra("result"); // path to file returned
                        taskData.description = result;
                    }
                    if (currentTask != null) {
                        Logger.log(DEBUG_TRACE, TAG, "AudioTask stored " + taskData.description);
                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), taskData.description);
                    }
                }
                else if (resultCode == -1) { // resultok
                    if(currentTask.getTaskType() == TaskType.InputFormTask){
                        Logger.log(DEBUG_TRACE, TAG, "InputFormTask Activity.RESULT_OK");

                        // The fragment in the task frame is cast to FormFragment; its camera URI
                        // is stored on the run item and its camera tag names the output the
                        // resolved photo path goes to.
                        FormFragment ff = (FormFragment) activity.getSupportFragmentManager().findFragmentById(activity.taskFrameLayout.getId());
                        taskData.setImageUri(ff.getCameraUri());

                        String imageoutput = ff.getCameraTag();
                        // An empty camera tag means no output name, so nothing is written.
                        if (imageoutput.length() > 0) {
                            theActivePlugin.applySessionOrResource(imageoutput, getRealPathFromUri(taskData.getImageUri()) );
                        }
                        // The frame's fragment is replaced with a fresh FormFragment for the same
                        // task, which shows the form again, and the mode becomes SpecialCase.
                        androidx.fragment.app.FragmentTransaction ftnew = activity.fragmentManager.beginTransaction();
                        ftnew.replace(activity.taskFrameLayout.getId(), FormFragment.newInstance(currentTask));
                        ftnew.commit();
                        thisRunNextTaskMode =  RunNextTaskMode.SpecialCase;
                    }
                    else if(currentTask.getTaskType() == TaskType.AttachFileTask){
                        String externalUriAsString = "";

                        Logger.log(DEBUG_TRACE, TAG, "ATTACHFILETASK get data");
                        // Starts as camera: with no intent or no data URI the photo is the one at
                        // the run item's reserved image URI. With a data URI, only the
                        // ACTION_IMAGE_CAPTURE action counts as camera; a null or other action
                        // means a picked file.
                        boolean isCamera = true;
                        if (resultIntent != null && resultIntent.getData() != null) {
                            String myAction = resultIntent.getAction();
                            if (myAction == null) {
                                Logger.log(DEBUG_TRACE, TAG, "action null");
                                isCamera = false;
                            } else {
                                Logger.log(DEBUG_TRACE, TAG, "action not null");
                                isCamera = myAction.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                            }
                        }
                        if (isCamera) {
                            Logger.log(DEBUG_TRACE, TAG, "isCamera true");
                            externalUriAsString = getRealPathFromUri(taskData.getImageUri());
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "isCamera false imageUri delete, we have data");

                            Logger.log(DEBUG_TRACE, TAG, "content resolver, delete uri");
                            // A picked file replaces the camera capture, so the entry reserved at
                            // the run item's image URI is removed through the content resolver
                            // before the picked URI is resolved.
                            int rows = activity.getContentResolver().delete(taskData.getImageUri(), null, null);
                            Logger.log(DEBUG_TRACE, TAG, "content resolver, delete uri, rows: " + rows);

                            if (resultIntent != null) {
                                Uri uri = resultIntent.getData();
                                externalUriAsString = getRealPathFromUri(uri);
                            }
                        }
                        Logger.log(DEBUG_TRACE, TAG, "TEST:"+externalUriAsString) ;
                        resultIntent = null;
                        // Written after resultIntent is cleared; the path was already copied into
                        // externalUriAsString.
                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), externalUriAsString);
                    }
                    else {
                        Logger.log(DEBUG_TRACE, TAG, "resultcode -1 , should only mean take picture is done");
                        // taskData.data is cast to Intent; its extras give "myaction", a TaskType
                        // code that getInt reads as 0 when absent, and "myoutput", the output
                        // name. Without extras nothing is written.
                        Bundle bundle = ((Intent)taskData.data).getExtras();
                        if (bundle == null) {
                            Logger.log(DEBUG_TRACE, TAG, "no extras else check this!!!");
                        } else {
                            int action = bundle.getInt("myaction");
                            Logger.log(DEBUG_TRACE, TAG, "action is " + action);
                            String output = bundle.getString("myoutput");
                            // For audio the saved file comes from the result intent's data URI;
                            // its resolved path is written only when an output name is set.
                            if (action == TaskType.AudioTask.getCode()) {

                                Uri savedUri = resultIntent.getData();
                                Logger.log(DEBUG_TRACE, TAG, "audioTask savedUri " + savedUri.toString());
                                if (output.length() > 0) {
                                    theActivePlugin.applySessionOrResource(output, getRealPathFromUri(savedUri));
                                }
                            } else if (action == TaskType.ImageTask.getCode() || action == TaskType.VideoTask.getCode()) {
                                if(action == TaskType.VideoTask.getCode()){
                                    Logger.log(DEBUG_TRACE, TAG, "--------------- VideoTask handle--------------------");
                                }
                                Uri savedUri;

                                // Same camera detection as the attach case: no intent or no data
                                // URI keeps the reserved URI, otherwise the action must be
                                // ACTION_IMAGE_CAPTURE.
                                boolean isCamera = true;

                                if (resultIntent != null && resultIntent.getData() != null) {
                                    String myAction = resultIntent.getAction();
                                    if (myAction == null) {
                                        isCamera = false;
                                    } else {
                                        Logger.log(DEBUG_TRACE, TAG, "myAction: " + myAction + " compared to " + MediaStore.ACTION_IMAGE_CAPTURE);
                                        isCamera = myAction.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                                    }
                                }
                                if (isCamera) {
                                    savedUri = taskData.getImageUri();
                                } else {
                                    Logger.log(DEBUG_TRACE, TAG, "content resolver, delete uri");
                                    // For a picked file the result URI is used and the reserved
                                    // entry is removed, so only one media entry remains for the
                                    // task.
                                    savedUri = resultIntent.getData();
                                    int rows = activity.getContentResolver().delete(taskData.getImageUri(), null, null);
                                    Logger.log(DEBUG_TRACE, TAG, "content resolver, delete uri, rows: " + rows);
                                }

                                // Starts as the resolved original path; the scaling below replaces
                                // it with the scaled copy's path, and whichever value it holds at
                                // the end is written.
                                String tmpExternalUri = getRealPathFromUri(savedUri);
                                PluginTask task = taskData.item;
                                if(task != null) {
                                    try {
                                        File oldFile = new File(tmpExternalUri);
                                        // The task's result code is used as the largest width in
                                        // pixels; a negative value such as -1 turns scaling off,
                                        // and a photo no wider than the limit is left alone.
                                        int maxImageWidth = task.getResultCode();
                                        if(maxImageWidth>-1) {
                                            Bitmap bit1 = BitmapFactory.decodeFile(tmpExternalUri);
                                            int oldWidth = bit1.getWidth();

                                            // scale down to the maximum width, keeping the aspect ratio
                                            if (oldWidth > maxImageWidth) {
                                                // Height keeps the aspect ratio and is truncated by
                                                // the int cast. For a 4000 by 3000 photo with a
                                                // limit of 1000 the ratio is 4000 / 3000 = 1.333, so
                                                // the height is 1000 / 1.333 = 750.
                                                int newHeight = (int) (maxImageWidth / (((float) oldWidth) / (bit1.getHeight())));
                                                // The last argument turns bitmap filtering off for
                                                // the scale.
                                                Bitmap bit2 = Bitmap.createScaledBitmap(bit1, maxImageWidth, newHeight, false);
                                                Logger.log(true, TAG, "new bitmap w:" + bit2.getWidth() + " h:" + bit2.getHeight());
                                                // Copy goes to the app's internal files directory,
                                                // named after the original plus plugin id and width,
                                                // so a file photo.jpg with plugin id p and limit
                                                // 1000 becomes photo.jpg_p_1000.jpg.
                                                File newFile = new File(activity.getFilesDir(), oldFile.getName() + "_" + theActivePlugin.getPluginId() + "_" + maxImageWidth + ".jpg");
                                                FileOutputStream fos = new FileOutputStream(newFile);
                                                try {
                                                    // JPEG at quality 90; the finally block closes the
                                                    // stream even when compress throws.
                                                    bit2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                                } finally {
                                                    fos.close();
                                                }
                                                tmpExternalUri = newFile.getAbsolutePath();
                                                Logger.log(true, TAG, "old file size " + oldFile.length());
                                                Logger.log(true, TAG, "new file size " + newFile.length());
                                                // copy the orientation of the original image to the scaled one
                                                try {
                                                    // Orientation is read from the original and copied
                                                    // only when the tag exists; an EXIF failure is
                                                    // logged and the scaled file is kept as it is.
                                                    String oldOr = new ExifInterface(oldFile.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION);
                                                    if (oldOr != null) {
                                                        ExifInterface newExif = new ExifInterface(tmpExternalUri);
                                                        newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldOr);
                                                        newExif.saveAttributes();
                                                    }
                                                } catch (Exception e) {
                                                    Logger.log(true, TAG, "Exif failed " + e.getMessage());
                                                }

                                                // A camera original is removed only after its EXIF
                                                // orientation has been read; a picked file is kept.
                                                // The return value of delete is ignored, so a file
                                                // that cannot be deleted stays on disk.
                                                if (isCamera) {
                                                    oldFile.delete();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure in decoding, scaling or writing lands here
                                        // and is only logged. decodeFile gives null for a file it
                                        // cannot decode, and getWidth then throws. The output
                                        // below gets whichever path tmpExternalUri held at that
                                        // point.
                                        Logger.log(true, TAG, "catch " + e.getMessage());
                                    }
                                }
                                theActivePlugin.applySessionOrResource(output, tmpExternalUri);

                                // Checked after the output is written: a task whose getPanel() is
                                // true cancels the event when there is no saved URI or it resolves
                                // to an empty path.
                                if ((savedUri == null || getRealPathFromUri(savedUri).length() == 0) && task.getPanel()) {
                                    Logger.log(DEBUG_TRACE, TAG, "onActivityResult imagetask is required but image taken is null -> CANCEL");
                                    thisRunNextTaskMode =  RunNextTaskMode.CancelEvent;
                                }
                            }
                        }
                    }
                } else if (resultCode == 0) { // something was canceled
                    // Only a data object whose class is exactly Intent is handled; the check uses
                    // getClass() equality, so a subclass of Intent or another type goes to the log
                    // branch.
                    Object o = (taskData != null) ? taskData.data : null;
                    if (o != null && o.getClass() == Intent.class) {
                        Bundle bundle = ((Intent) taskData.data).getExtras();
                        if (bundle != null) {
                            int action = bundle.getInt("myaction");
                            // For image, video and attach actions the media entry reserved for the
                            // capture is removed, since the capture was cancelled.
                            if (action == TaskType.ImageTask.getCode() || action == TaskType.VideoTask.getCode() || action == TaskType.AttachFileTask.getCode()) {
                                if(taskData.getImageUri() != null) {
                                    Logger.log(DEBUG_TRACE, TAG, "ImageTask or VideoTask cancel, so content resolver, delete uri");
                                    int rows = activity.getContentResolver().delete(taskData.getImageUri(), null, null);
                                    Logger.log(DEBUG_TRACE, TAG, "content resolver, delete uri, rows: " + rows);
                                }
                                File imageFile = null;
                                Boolean isRequired = false;
                                // The path is resolved from the reserved URI after that removal;
                                // any exception while building the File is swallowed.
                                try {
                                    File externalFile = new File(getRealPathFromUri(taskData.getImageUri()));
                                    imageFile = externalFile;
                                } catch (Exception e) {
                                }
                                // The event is cancelled when the task is required and no file is
                                // left at the path resolved from the reserved URI.
                                if (!imageFile.exists() && currentTask.getPanel())
                                    isRequired = true;
                                if (isRequired) {
                                    Logger.log(DEBUG_TRACE, TAG, "onActivityResult imagetask is required but image taken is null -> CANCEL");
                                    thisRunNextTaskMode =  RunNextTaskMode.CancelEvent;
                                } else {
                                    Logger.log(DEBUG_TRACE, TAG, "onActivityResult no file but imagetask/videotask is NOT required, ok");
                                }
                            } else {
                                Logger.log(DEBUG_TRACE, TAG, "******************** TODO HANDLE CANCEL CASE ********************");
                            }
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "TODO handle cancel case");
                        }
                    } else {
                        Logger.log(DEBUG_TRACE, TAG, "TODO handle this case????, canceled but no data in eventHandler");
                    }
                } else if (resultCode == TaskType.LaunchMainmenuItem.getCode()) {
                    if (currentTask != null) {
                        ArrayList taskParams = currentTask.getInputsList(activity);

                        String targetMenuItemId = PluginHelper.findValueOrDefault(taskParams, "MenuitemId", "-1");
                        String skipEventStr = PluginHelper.findValueOrDefault(taskParams, "skipEvent", "false");
                        String jumpEventId = PluginHelper.findValueOrDefault(taskParams, "eventid", "-1");

                        thisRunNextTaskMode =  RunNextTaskMode.CancelEvent;
                        Logger.log(DEBUG_TRACE, TAG, "<<<<<<<<< LaunchMainmenuItem");
                        Logger.log(DEBUG_TRACE, TAG, "finish called");
                        Logger.log(DEBUG_TRACE, TAG, "set current menu to main menu, using menuitemid" + targetMenuItemId);
                        if (theActivePlugin.hasMenuTypeWithTag(MenuType.Mainmenu, "MenuActivity LaunchMainmenuItem task")) {

                            Logger.log(DEBUG_TRACE, TAG, "Now find menuitem to launch");

                            boolean skipEvent = false;
                            // skipEvent is true only for the text "true" in any letter case; any
                            // other value, including the default, keeps it false.
                            if (skipEventStr.equalsIgnoreCase("true")) {
                                Logger.log(DEBUG_TRACE, TAG, "skipEvent true");
                                skipEvent = true;

                            } else {
                                Logger.log(DEBUG_TRACE, TAG, "skipEvent false");
                            }
                            Logger.log(DEBUG_TRACE, TAG, "finally run selected menuitem");

                            activity.launchTask("-1", targetMenuItemId, skipEvent, jumpEventId);
                            thisRunNextTaskMode = RunNextTaskMode.CloseMenuItem_TaskResultHandler;
                        }
                    }
                } else if (resultCode == TaskType.OutboxItemStatusTask.getCode()) {

                    if (currentTask != null) {
                        // The action property defaults to "set". "set" copies the status input,
                        // default "Default", into the activity's styleName; "get" writes the
                        // plugin's first outbox item as text; any other action only logs.
                        String action = PluginHelper.findValueOrDefault(currentTask.getMenuParams(activity), "action", "set");
                        if (action.equalsIgnoreCase("set")) {
                            ArrayList taskParams = currentTask.getInputsList(activity);
                            activity.styleName = PluginHelper.findValueOrDefault(taskParams, "status", "Default");
                        } else if (action.equalsIgnoreCase("get")) {
                            OutboxStatus ret = null;
                            ret = theActivePlugin.getOutboxFirstItem();
                            theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), ret.toString());
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "error get or set missing");
                        }
                    } else {
                        Logger.log(DEBUG_TRACE, TAG, "OutboxReturnTask has no task or missing outboxitemId ");
                    }
                } else if (resultCode == TaskType.OutboxReturnTask.getCode()) {
                    // The activity's result is set before it finishes; the mode is left as it came
                    // in.
                    activity.setResultWithAction();
                    activity.finishActivity();
                } else if (resultCode == TaskType.TipAFriendTask.getCode()) {

                } else if (resultCode == TaskType.ShowImageTask.getCode() || resultCode == TaskType.GenerateCodeTask.getCode() || resultCode == TaskType.WaitTask.getCode()) {
                    // Finished display, code and wait tasks have nothing to store; only a log line
                    // is written.
                    Logger.log(DEBUG_TRACE, TAG, "Showimagetask done");
                } else if (resultCode == TaskType.ScreenMessageTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "ScreenMessageTask done");
                } else if (resultCode == TaskType.WWWTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "wwwTask done");
                } else if (resultCode == TaskType.CloseMenuTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "CloseMenuTask");
                    // The screen is finished and the close mode returned, so the caller knows this
                    // menu item is over.
                    activity.finishActivity();
                    thisRunNextTaskMode =  RunNextTaskMode.CloseMenuItem_TaskResultHandler;
                } else if (resultCode == TaskType.DeactivatePluginTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "CloseMenuTask");
                    activity.finishActivity();
                    // Like CloseMenuTask, but the plugin is also deactivated through AppUtils with
                    // MessageType.Other after the screen is finished.
                    AppUtils.deactivate(MessageType.Other);
                    thisRunNextTaskMode =  RunNextTaskMode.CloseMenuItem_TaskResultHandler;
                } else if (resultCode == TaskType.MathTask.getCode()) {
                    // Two inputs are combined by the action property, plus by default, and the
                    // result is written with resultDecimals places. For value1 "7", value2 "2",
                    // action divide and resultDecimals "1" the output is "3.5".
                    Logger.log(DEBUG_TRACE, TAG, "MATHTASK " + currentTask.getId() + " FULL INPUT STRING : <" + currentTask.getInputsText()+">");

                    ArrayList taskParams = currentTask.getInputsList(activity);

                    String value1 = PluginHelper.findValue(taskParams, "value1");
                    String value2 = PluginHelper.findValue(taskParams, "value2");

                    Logger.log(DEBUG_TRACE, TAG, "MATHTASK value1 : <" + value1+">");
                    Logger.log(DEBUG_TRACE, TAG, "MATHTASK value2 : <" + value2+">");

                    ArrayList outputParams = currentTask.getMenuParams(activity);
                    String action = PluginHelper.findValueOrDefault(outputParams, "action", "plus");
                    String resultDecimals = PluginHelper.findValueOrDefault(outputParams, "resultDecimals", "0");

                    float a = 0;
                    float b = 0;

                    String returnValue = "";
                    try {
                        // Each value is parsed as a long and stored in a float; an empty value
                        // keeps 0. When parsing throws, the operand being parsed keeps 0, and if
                        // that is the first one the second is not parsed either.
                        if (value1.length() > 0) { // default = 0;
                            a = Long.parseLong(value1);
                        }
                        if (value2.length() > 0) { // default = 0;
                            b = Long.parseLong(value2);
                        }
                    } catch (NumberFormatException e) {
                        Logger.logFull(false, TAG, "MathTask e: " + e.getMessage(), 6, false);
                    }
                    try {
                        float result;
                        if (action.equalsIgnoreCase("minus")) {
                            result = a - b;
                        } else if (action.equalsIgnoreCase("multiply")) {
                            result = a * b;
                        } else if (action.equalsIgnoreCase("divide")) {
                            // Float division does not throw on a zero divisor: 5 / 0 gives
                            // Infinity and 0 / 0 gives NaN, and those are then formatted as text.
                            result = a / b;
                        } else { // plus
                            result = a + b;
                        }

                        String formatedOutput;
                        // Each branch builds the pattern "%.<resultDecimals>f", so "2" gives two
                        // places, for example 3.5 becomes "3.50". String.format uses the default
                        // locale, so the decimal separator follows the device.
                        if (resultDecimals.equalsIgnoreCase("0")) {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        } else if (resultDecimals.equalsIgnoreCase("1")) {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        } else if (resultDecimals.equalsIgnoreCase("2")) {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        } else if (resultDecimals.equalsIgnoreCase("3")) {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        } else if (resultDecimals.equalsIgnoreCase("4")) {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        } else {
                            formatedOutput = String.format("%." + resultDecimals + "f", (float) result);
                        }
                        returnValue = formatedOutput;
                    } catch (Exception e) {
                        // A resultDecimals value that is not a valid precision makes String.format
                        // throw; the exception message is then written as the output.
                        returnValue = e.getMessage();
                    }
                    Logger.log(DEBUG_TRACE, TAG, "MATHTASK result : <" + returnValue + "> save to output: <"+currentTask.getInputParamsText()+">");
                    theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), returnValue);
                } else if (resultCode == TaskType.LaunchTask.getCode()) {
                    if (currentTask != null) {
                        // Menu id, menu item id, skipEvent and event id are read with "-1",
                        // "false" and "-1" as defaults, then the target is launched and the close
                        // mode returned.
                        ArrayList taskParams = currentTask.getInputsList(activity);
                        String targetMenuId = PluginHelper.findValueOrDefault(taskParams, "menuid", "-1");
                        String targetMenuItemId = PluginHelper.findValueOrDefault(taskParams, "menuitemid", "-1");
                        String skipEventStr = PluginHelper.findValueOrDefault(taskParams, "skipEvent", "false");
                        String jumpEventId = PluginHelper.findValueOrDefault(taskParams, "eventid", "-1");

                        boolean skipEvent = skipEventStr.equalsIgnoreCase("true");

                        activity.launchTask(targetMenuId, targetMenuItemId, skipEvent, jumpEventId);
                        thisRunNextTaskMode = RunNextTaskMode.CloseMenuItem_TaskResultHandler;
                    }
                } else if (resultCode == TaskType.LaunchMenuTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "LaunchMenuTask");
                    // Only the menu id is read; the launch passes "-1" for the item and the event
                    // and false for skipEvent.
                    if (currentTask != null) {
                        ArrayList taskParams = currentTask.getInputsList(activity);
                        String targetMenuId = PluginHelper.findValueOrDefault(taskParams, "MenuId", "-1");
                        Logger.log(DEBUG_TRACE, TAG, "LAUNCHMENUTASK " + targetMenuId);
                        activity.launchTask(targetMenuId, "-1", false, "-1");
                        thisRunNextTaskMode = RunNextTaskMode.CloseMenuItem_TaskResultHandler;
                    }
                } else if (resultCode == TaskType.RunMenuItemTask.getCode()) {

                    Logger.log(DEBUG_TRACE, TAG, "--------------- RUNMENUITEMTASK -------------------- ");
                    // The mode becomes SpecialCase and nothing is written.
                    thisRunNextTaskMode =  RunNextTaskMode.SpecialCase;
                } else if (resultCode == TaskType.AttachFileTask.getCode()) { // handle file or uri
                    PluginTask task = taskData.getItem();
                    String externalUriAsString = "";
                    String internalPath = "";


                    // Unlike the RESULT_OK path, a null intent counts as camera here and a
                    // non-null intent with a null action counts as picked even when it carries no
                    // data URI.
                    boolean isCamera = true;
                    if (resultIntent == null) {
                        isCamera = true;
                    } else {
                        String myAction = resultIntent.getAction();
                        if (myAction == null) {
                            isCamera = false;
                        } else {
                            isCamera = myAction.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    Uri savedUri;
                    if (isCamera) {
                        savedUri = taskData.getImageUri();
                    } else {
                        savedUri = (resultIntent == null) ? null : resultIntent.getData();
                    }
                    // A non-empty description on the run item is written as the file path; only
                    // when it is empty is the chosen URI's raw path used, without any MediaStore
                    // lookup.
                    if (taskData.description.length() > 0) {
                        Logger.log(DEBUG_TRACE,TAG, "Must be old attachfile task");
                        externalUriAsString = task.getInputParamsText();
                        internalPath = taskData.description;

                    } else {
                        String realPathFromURI = savedUri.getPath(); // absolute file name
                        externalUriAsString = task.getInputParamsText();
                        internalPath = realPathFromURI;
                    }
                    theActivePlugin.applySessionOrResource(externalUriAsString, internalPath);

                } else if (resultCode == TaskType.LogoutTask.getCode()) {
                    // The exit property defaults to "true" and is handed to SetOnlineFlagTask,
                    // which runs on the UI thread with this handler.
                    ArrayList templist = currentTask.getMenuParams(activity);
                    String exit = PluginHelper.findValueOrDefault(templist, "exit", "true");
                    activity.runOnUiThread(new SetOnlineFlagTask(this, exit));
                } else if (resultCode == TaskType.InputFormTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "InputFormTask");

                }
                else if (resultCode == TaskType.TimeTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "TimeTask");
                    if (currentTask != null) {
                        // The current time is written either through the format given in the
                        // "input" parameter or, when that is empty, as milliseconds since the
                        // epoch. With input "HH:mm" at 14:05 local time the output is "14:05";
                        // without it the output is a number such as "1700000000000".
                        Date now = new Date();
                        long time = now.getTime();
                        Logger.log(DEBUG_TRACE, TAG, "time: " + time);
                        ArrayList taskParams = currentTask.getInputsList(activity);
                        String querydata = PluginHelper.findValue(taskParams, "input");
                        //the format of your date
                        String timeAsString = "";
                        if (querydata.length() > 0) {
                            Logger.log(DEBUG_TRACE, TAG, "use format: " + querydata);
                            SimpleDateFormat sdf = new SimpleDateFormat(querydata);
                            sdf.setTimeZone(TimeZone.getDefault());
                            timeAsString = sdf.format(now).toString();
                        } else {
                            // The offset is computed only for the log; the written value is the
                            // plain millisecond count.
                            int offset = TimeZone.getDefault().getOffset(time);
                            Logger.log(DEBUG_TRACE, TAG, "offset: " + offset);
                            timeAsString = String.valueOf(time);
                            Logger.log(DEBUG_TRACE, TAG, "timeAsString: " + timeAsString);
                        }
                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), timeAsString);
                    }
                }
                else if (resultCode == TaskType.InputTextTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "--------------- INPUTTEXTTASK --------------------");

                    if (resultIntent != null) {
                        String result = resultIntent.getStringExtra("result");
                        taskData.description = result;
                    }

                    if (currentTask != null) {
                        // A null or empty output name skips the write; the description still takes
                        // the result extra when an intent is present.
                        if (currentTask.getInputParamsText() != null && currentTask.getInputParamsText().length() > 0) {
                            theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), taskData.description);
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "Skip output");
                        }
                    }
                } else if (resultCode == TaskType.GpsTask.getCode()) {
                    // As for ImeiTask, no screen runs for this task: the task is the run item's own.
                    PluginTask task = currentTask;
                    if (task != null) {
                        // An empty Criteria sets no requirements, and getBestProvider with true
                        // chooses only among enabled providers.
                        Criteria criteria = new Criteria();
                        String resultLocation = "";
                        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        // Uses the last known location of the best enabled provider. The
                        // output is "not found" when that provider has no cached fix and
                        // "noGps" when no provider is enabled. Otherwise it looks like
                        // "provider: gps lat: 1.5 long: 2.25".
                        String provider = locationManager.getBestProvider(criteria, true);
                        if (provider != null) {
                            Location location = locationManager.getLastKnownLocation(provider);
                            if (location == null) {
                                resultLocation = "not found";
                            } else {
                                resultLocation = "provider: " + provider + " lat: " + location.getLatitude() + " long: " + location.getLongitude();
                            }
                        } else {
                            resultLocation = "noGps";
                        }
                        theActivePlugin.applySessionOrResource(task.getInputParamsText(), resultLocation);
                    }

                } else if (resultCode == TaskType.ImeiTask.getCode()) {

                    // No screen runs for this task, so it comes back without a start intent:
                    // the task is the run item's own.
                    PluginTask task = currentTask;
                    if (task != null) {
                        TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        // The device id from TelephonyManager is written to the task's output.
                        String deviceId = mngr.getDeviceId();
                        theActivePlugin.applySessionOrResource(task.getInputParamsText(), deviceId);
                    }
                }
                else if (resultCode == TaskType.OpenFileTask.getCode()) {
                    // Only the mode changes; no result data is read.
                    thisRunNextTaskMode =  RunNextTaskMode.NormalBgrOpenFile;
                } else if (resultCode == TaskType.SetUrlForWebViewTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "SetUrlForWebViewTask ");
                    if (currentTask != null) {
                        ArrayList t = currentTask.getMenuParams(activity);
                        // type defaults to "url" and ProgressBar to "top". The task's input text
                        // goes through downloadExternalFile and then URL decoding, and the result
                        // goes to the activity as a URL or as HTML data; any other type leaves the
                        // web view unchanged.
                        String tmpType = PluginHelper.findValueOrDefault(t, "type", "url");

                        String progressbar = PluginHelper.findValueOrDefault(t, "ProgressBar", "top");
                        String content = currentTask.getInputsText();
                        String content3 = PluginHelper.urlDecode(theActivePlugin.downloadExternalFile(content));
                        if (tmpType.equalsIgnoreCase("url")) {
                            Logger.log(DEBUG_TRACE, TAG, "SetUrlForWebViewTask url");
                            activity.runItemOnUiThread(ContentSourceType.Url, activity, content3, progressbar, t);
                        } else if (tmpType.equalsIgnoreCase("htmlData")) {
                            Logger.log(DEBUG_TRACE, TAG, "SetUrlForWebViewTask htmlData");
                            activity.runItemOnUiThread(ContentSourceType.HtmlData, activity, content3, progressbar, t);
                        }
                    } else {
                        Logger.logPriority(DEBUG_TRACE, TAG, "SetUrlForWebViewTask error in task, task is null", 6);
                    }
                } else if (resultCode == TaskType.SetSessionTask.getCode() ||
                        resultCode == TaskType.MenuItemSelectedTask.getCode())
                {
                    if (currentTask != null) {
                        ArrayList t = currentTask.getMenuParams(activity);
                        ArrayList t2 = currentTask.getInputsList(activity);
                        // An empty KeepScreenOn property leaves the screen setting alone; "true"
                        // posts EnableDataRunnable and any other non-empty value posts
                        // HideRunnable to the UI thread.
                        String keepOn = PluginHelper.findValueOrDefault(t, "KeepScreenOn", "");
                        if (keepOn.length() > 0) {
                            if (keepOn.equalsIgnoreCase("true")) {
                                Logger.log(DEBUG_TRACE, TAG, "setKeepScreenOn");
                                activity.runOnUiThread(new EnableDataRunnable(this));
                            } else {
                                activity.runOnUiThread(new HideRunnable(this));
                            }
                        }
                        // The URL-decoded "input" parameter is written to the task's output for
                        // both task types.
                        String result2 = PluginHelper.findValue(t2, "input");
                        result2 = PluginHelper.urlDecode(result2);
                        Logger.log(DEBUG_TRACE, TAG, "SetSessionTask - output: " + currentTask.getInputParamsText() + " set content: " + result2);

                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), result2);
                    } else {
                        Logger.logPriority(DEBUG_TRACE, TAG, "SetSessionTask task is null!!!", 6);
                    }
                } else if (resultCode == TaskType.SubstringTask.getCode()) {
                    if (currentTask != null) {
                        ArrayList params = currentTask.getInputsList(activity);
                        String input = PluginHelper.findValueOrDefault(params, "value", "");
                        input = PluginHelper.urlDecode(input);
                        // start defaults to 0 and end to the input length. For "ABCDEFG" with
                        // start 2 and end 99, end is limited to 7 and the output is "CDEFG".
                        int start = PluginHelper.findIntValue(params, "start", 0);
                        int end = PluginHelper.findIntValue(params, "end", input.length());
                        String result = "";

                        // A start past the end is moved to the end, so start 5 with end 3 gives an
                        // empty result instead of an exception.
                        start = start > end ? end : start;

                        try {
                            int realEndPos = end > input.length() ? input.length() : end;

                            // A negative start still throws; the catch leaves the result empty,
                            // and that empty value is written.
                            result = input.substring(start, realEndPos);
                        } catch (IndexOutOfBoundsException e) {
                            Logger.log(DEBUG_TRACE, TAG, "SubstringTask " + e.getMessage());
                        }
                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), result);
                    }
                } else if (resultCode == TaskType.SendFileTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "SendFileTask handle");

                    if (resultIntent != null) {
                        String result = resultIntent.getStringExtra("result");
                        taskData.description = result;
                    }

                    if (currentTask != null) {

                        // A result is written as the output only for a task that is not an
                        // auto-start task and whose result starts with neither "-" nor "ERROR";
                        // otherwise the plugin's showMenuTask is called with the image store's
                        // result string.
                        if (!currentTask.isAutoStartTask() && !taskData.description.startsWith("-") && !taskData.description.startsWith("ERROR")) {
                            Logger.log(DEBUG_TRACE, TAG, "SendFileTask sendToOutbox");

                            theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), taskData.description);
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "SendFileTask sendToOutbox, task useoutbox true or result starts with -");
                            String plugindir = theActivePlugin.getImageStore().result;
                            Logger.log(DEBUG_TRACE, TAG, "SendFileTask sendToOutbox, use userid " + plugindir);

                            theActivePlugin.showMenuTask(currentTask, activity, plugindir);

                            Logger.log(DEBUG_TRACE, TAG, "SendFileTask sendToOutbox done");
                        }
                    } else {
                        Logger.logPriority(DEBUG_TRACE, TAG, "onActivityResult SendFileTask task is null", 6);
                    }
                    Logger.log(DEBUG_TRACE, TAG, "onActivityResult SendFileTask end");

                } else if (resultCode == TaskType.OnlineMenuTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "OnlineMenuTask start");


                    if (taskData != null) {
                        // "false" is written before the online check, so the output holds it until
                        // replaced: by "offline" right away, or after the background run that
                        // NormalBgr asks for.
                        theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), FALSE_STRING);


                        if (!activity.online) {
                            activity.runOnUiThread(new OnlineOnlyToastTask(this));
                            String valueFromBgr = "offline";
                            theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), valueFromBgr); // set output anyway if offline
                        } else {
                            Logger.log(DEBUG_TRACE, TAG, "OnlineMenuTask - task " + taskData.item.getId() + " eventXml" + taskData.callback.eventName);
                            thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                        }
                    }
                } else if (resultCode == TaskType.OnlineMenuTask2.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "OnlineMenuTask2 start");
                    if (taskData != null) {
                        // A task already marked running is left alone; otherwise its output is
                        // cleared and the mode asks for a background run, without checking whether
                        // the activity is online.
                        if (taskData.item.isRunning) {
                            Logger.log(DEBUG_TRACE, TAG, "* Skip this task");
                        } else {
                            theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), "");
                            thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                        }
                    }

                } else if (resultCode == TaskType.OnlineContentTask.getCode()) {
                    // Same handling as OnlineMenuTask: write "false", then "offline" with a toast
                    // when offline, or NormalBgr when online.
                    theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), FALSE_STRING);

                    if (!activity.online) {
                        activity.runOnUiThread(new OnlineOnlyToastTask(this));

                        String valueFromBgr = "offline";
                        theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), valueFromBgr); // set output anyway if offline
                    } else {
                        thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                    }
                } else if (resultCode == TaskType.GetOnlineValuesTask.getCode()) {
                    if (taskData != null) {
                        // Only the mode changes; the values are fetched later in the background
                        // run.
                        thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                    }
                } else if (resultCode == TaskType.UpdateOnlineValueTask.getCode()) {
                    if (taskData != null) {

                        ArrayList taskParams = taskData.item.getInputsList(activity);
                        String variable = PluginHelper.findValueOrDefault(taskParams, "variable", "");
                        String value = PluginHelper.findValueOrDefault(taskParams, "value", "");
                        String type = PluginHelper.findValueOrDefault(taskParams, "type", "session");
                        ArrayList taskProperties = taskData.item.getMenuParams(activity);
                        // maxsendcount defaults to 1, and manualOutbox to "false"; both are used
                        // only on the auto-start path.
                        int maxSendCount = Integer.parseInt(PluginHelper.findValueOrDefault(taskProperties, "maxsendcount", "1"));
                        String manualOutbox = PluginHelper.findValueOrDefault(taskProperties, "manualOutbox", FALSE_STRING);

                        // Nothing happens unless variable is non-empty and the plugin gives an
                        // account and the task has a command.
                        if (variable.length() > 0) {
                            UserAccount acc = theActivePlugin.getUserAccountOrCreate();

                            if (acc != null && taskData.item.getCommand() != null) {
                                if (taskData.item.isAutoStartTask()) { // if outbox true always
                                    // The outbox content is pipe-separated key:value pairs.
                                    // Variable "score", value "10", user "u1", type "session" and
                                    // values version 3 give
                                    // "variable:score|value:10|userid:u1|type:session|clientTimestamp:3".
                                    String content = "variable:" + variable
                                            + "|value:" + value
                                            + "|userid:" + acc.getName()
                                            + "|type:" + type
                                            + "|clientTimestamp:" + String.valueOf(acc.getOnlineValuesVersion());

                                    theActivePlugin.addOutboxItem(taskData.item.getCommand(), maxSendCount, manualOutbox, content, acc.getName());

                                } else {
                                    // Not an auto-start task: offline writes the offlineMessage
                                    // property, default "", as the output; online asks for a
                                    // background run instead.
                                    if (!activity.online) { // just take value from task attribute
                                        String offlineValue = PluginHelper.findValueOrDefault(taskProperties, "offlineMessage", "");
                                        Logger.log(DEBUG_TRACE, TAG, "UpdateOnlineValueTask " + taskData.item.getId() + " offline just set output");

                                        theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), offlineValue);
                                    } else { // send directly
                                        Logger.log(DEBUG_TRACE, TAG, "UpdateOnlineValueTask " + taskData.item.getId() + " online so run wstask ");
                                        thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                                    }
                                }
                            }
                        }
                    }
                } else if (resultCode == TaskType.RangeTask.getCode()) {
                    if (currentTask != null) {
                        ArrayList taskParams = currentTask.getInputsList(activity);

                        String code = PluginHelper.findValueOrDefault(taskParams, "code", "");
                        String range = PluginHelper.findValueOrDefault(taskParams, "range", "");
                        boolean checkRange = range.length() > 0;
                        String subrange = PluginHelper.findValueOrDefault(taskParams, "subrange", "");
                        boolean checkSubRange = subrange.length() > 0;
                        String matchValue = PluginHelper.findValueOrDefault(taskParams, "match", "");
                        String noMatchValue = PluginHelper.findValueOrDefault(taskParams, "nomatch", "");


                        // location is the index of the character compared in one-value mode and is
                        // parsed with Integer.parseInt; the default "0" selects the first
                        // character.
                        String location = PluginHelper.findValueOrDefault(taskParams, "location", "0");

                        String checkOneValue = PluginHelper.findValueOrDefault(taskParams, "checkOneValue", "");

                        boolean checkOneValueBool = checkOneValue.length() > 0;

                        // value written to the output, the match value once a check succeeds
                        String noMatch = noMatchValue;

                        Logger.log(DEBUG_TRACE, TAG, "code " + code);
                        Logger.log(DEBUG_TRACE, TAG, "range " + range);
                        Logger.log(DEBUG_TRACE, TAG, "subrange " + subrange);
                        Logger.log(DEBUG_TRACE, TAG, "match " + matchValue);
                        Logger.log(DEBUG_TRACE, TAG, "nomatch " + noMatchValue);

                        // One-value mode compares a single character of the code with
                        // checkOneValue. For code "ABC", location "1" and checkOneValue "B" the
                        // match value is written; an index at or past the code's length keeps the
                        // nomatch value.
                        if (checkOneValueBool) {
                            int position = Integer.parseInt(location);
                            if (code.length() > position) {
                                String singleCharacter = String.valueOf(code.substring(position).charAt(0));

                                if (singleCharacter.equals(checkOneValue)) {
                                    noMatch = matchValue;
                                }
                            }
                        } else {

                            boolean checkRangeMatch = false;
                            boolean checkSubRangeMatch = false;

                            if (AppUtils.isRangeCode(code)) {
                                // The range check needs a seven-character range starting with 'M'
                                // that equals the first seven characters of the code, for example
                                // a range "M123456" matches code "M123456789".
                                if (checkRange && range.length() == 7 && range.charAt(0) == 'M') {
                                    if (code.length() >= 7) {

                                        if (code.substring(0, 7).equals(range)) {
                                            Logger.log(DEBUG_TRACE, TAG, "rangeMatch");
                                            checkRangeMatch = true;
                                        }
                                    }
                                }
                                // A subrange must hold exactly one ";" split into a low and a high
                                // part; the code after its first seven characters is tested
                                // against them with AppUtils.isInRange.
                                if (checkSubRange && subrange.contains(";")) {
                                    if (code.length() > 7) {
                                        String lastpartofcode = code.substring(7, code.length());
                                        Logger.log(DEBUG_TRACE, TAG, "lastpartofcode " + lastpartofcode);
                                        String[] rows = subrange.split(";");
                                        if (rows.length == 2) {
                                            if (AppUtils.isInRange(rows[0], rows[1], lastpartofcode)) {
                                                Logger.log(DEBUG_TRACE, TAG, "subrangeMatch");

                                                checkSubRangeMatch = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // For a code that is not a range code only AppUtils.checkOtherCode
                                // runs; both match flags stay false, so the output is the nomatch
                                // value.
                                AppUtils.checkOtherCode(code);
                            }

                            // Every requested check must pass: with both range and subrange given
                            // both must match, with one given only that one counts, and with
                            // neither the nomatch value is written.
                            if (checkRange && checkSubRange) {
                                if (checkRangeMatch && checkSubRangeMatch) {
                                    Logger.log(DEBUG_TRACE, TAG, "checkrange && checksubrange true");
                                    noMatch = matchValue; // all requested checks returned true
                                } else {
                                    Logger.log(DEBUG_TRACE, TAG, "checkrange && checksubrange false");
                                    noMatch = noMatchValue;
                                }
                            } else if (checkRange) {
                                if (checkRangeMatch) {
                                    Logger.log(DEBUG_TRACE, TAG, "checkrange true");
                                    noMatch = matchValue;
                                } else {
                                    Logger.log(DEBUG_TRACE, TAG, "checkrange false");
                                    noMatch = noMatchValue;
                                }
                            } else if (checkSubRange) {
                                if (checkSubRangeMatch) {
                                    Logger.log(DEBUG_TRACE, TAG, "checksubrange true");
                                    noMatch = matchValue;
                                } else {
                                    Logger.log(DEBUG_TRACE, TAG, "checksubrange false");
                                    noMatch = noMatchValue;
                                }
                            } else {
                                Logger.log(DEBUG_TRACE, TAG, "nomatch and  error in task");
                                noMatch = noMatchValue;
                            }
                        }


                        theActivePlugin.applySessionOrResource(currentTask.getInputParamsText(), noMatch);
                    }
                } else if (resultCode == TaskType.DoUpCodeTask.getCode()) {
                    if (currentTask != null) {
                        // The URL-decoded "input" parameter is passed to AppUtils.processCodeUrl
                        // as a Datamatrix code, then the screen is finished; the mode is left as
                        // it came in.
                        ArrayList taskParams = currentTask.getInputsList(activity);
                        String parameter = PluginHelper.findValue(taskParams, "input");
                        parameter = PluginHelper.urlDecode(parameter);

                        Logger.log(DEBUG_TRACE, TAG, "doUpCodeTask add codetype to parameter");
                        CodeType tmpAutoUpcode = CodeType.Datamatrix;
                        AppUtils.processCodeUrl(activity, parameter, false, tmpAutoUpcode, null, 0);


                        Logger.log(DEBUG_TRACE, TAG, "<<<<<<<<< FINISH doUpCodeTask");
                        activity.finishActivity();
                    }
                } else if (resultCode == TaskType.Test4Task.getCode()) {


                    if (taskData != null) {
                        // Only the mode changes, asking for a background run.
                        thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                    }
                } else if (resultCode == TaskType.WsTask.getCode()) {
                    Logger.log(DEBUG_TRACE, TAG, "WsTask");

                    if (taskData != null) {

                        ArrayList attributes = taskData.item.getMenuParams(activity);
                        // The offlineMessage property, default "", is the output used when the
                        // device is offline.
                        String offlineValue = PluginHelper.findValueOrDefault(attributes, "offlineMessage", "");

                        // An auto-start task goes to the plugin's showMenuTask with the callback
                        // account's name and writes nothing here. Otherwise, offline writes the
                        // offline message, and online clears the output and asks for a background
                        // run.
                        if (taskData.item.isAutoStartTask()) {
                            Logger.log(DEBUG_TRACE, TAG, "WSTask " + taskData.item.getId() + ", outbox true");

                            theActivePlugin.showMenuTask(taskData.item, activity, taskData.callback.userAccount.getName());
                        } else {
                            if (!activity.online) { // just take value from task attribute
                                Logger.log(DEBUG_TRACE, TAG, "WSTask offline " + taskData.item.getId() + " offline just set output");
                                theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), offlineValue);
                            } else { // send directly
                                theActivePlugin.applySessionOrResource(taskData.item.getInputParamsText(), "");
                                Logger.log(DEBUG_TRACE, TAG, "WSTask online normal case " + taskData.item.getId() + " online so run wstask ");
                                thisRunNextTaskMode = RunNextTaskMode.NormalBgr;
                            }
                        }
                    }
                } else {
                    // An unrecognised result code shows a toast on the UI thread, is logged, and
                    // leaves the mode as it came in.
                    activity.runOnUiThread(new UnknownCodeToast(this));
                    Logger.log(DEBUG_TRACE, TAG, "unknown resultcode: " + resultCode);
                }
            }

        }
        Logger.log(DEBUG_TRACE, TAG, "return thisRunNextTaskMode " + thisRunNextTaskMode);
        // The incoming mode, unless one of the branches above replaced it.
        return thisRunNextTaskMode;
    }


    /**
     * May be null; most branches check for that before reading extras.
     */
    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    /**
     * Must be set before handleActivityResult; the value persists across calls on the same
     * handler.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Must be set before handleActivityResult; together with requestCode it selects the branch
     * taken.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
