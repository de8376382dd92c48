/*
 * Turns the tasks of one plugin event into an ordered list of RunItems, one per task, each
 * carrying a fragment, an Intent or, for online menu tasks, just a flag. setTaskRunner must be
 * called first, because the event path reads the outbox, plugin id, user account and current menu
 * from that runner and puts the last three into one PluginRunInfo shared by every item. A task's
 * type picks its branch, and its menu parameters then pick between camera, gallery, file-system
 * and in-app camera variants. Image and video paths first insert a MediaStore row whose Uri is
 * stored on the item and handed to the capture as its output.
 */
package fi.elratix.plugin;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.TaskFragments.AttachFileFragment;
import fi.elratix.plugin.view.TaskFragments.FormFragment;
import fi.elratix.plugin.view.TaskFragments.ImageFragment;
import fi.elratix.plugin.view.TaskFragments.InputTextFragment;
import fi.elratix.plugin.view.TaskFragments.OutboxFragment;
import fi.elratix.plugin.view.TaskFragments.RecordAudioFragment;
import fi.elratix.plugin.view.TaskFragments.ScreenMessageFragment;
import fi.elratix.plugin.view.TaskFragments.SendFileFragment;
import fi.elratix.plugin.view.TaskFragments.WWWTaskFragment;
import fi.elratix.plugin.view.WaitTaskActivity;
import fi.elratix.upcode.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// creates new ArrayList containing RunItems for actions 
// based on tasks with instruction types and some user settings
public class RunItemListCreator  {
	

	
	private static final String TAG = "RunItemListCreator";
	private static final boolean DEBUG = false;
	
	/**
	 * Parameter values are matched against these lowercase strings with equals in the attach-file
	 * branch but with equalsIgnoreCase in the Scan2D and image branches, so a value of True takes
	 * effect only in the latter.
	 */
	private static final String TRUE_VALUE = "true";
	private static final String FALSE_VALUE = "false";
	
	Context context;
	MenuActivity menuActivity;
	PluginUserInterface menuHelper;
	/**
	 * Null until setTaskRunner is called; createRunItems dereferences it for every event that is
	 * neither skipped nor null.
	 */
	PluginItem taskRunner;

	
	public RunItemListCreator(Context context, MenuActivity activity)  {
		this.context = context;
		menuActivity = activity;
	}

	
	/**
	 * Returns a new list that is empty when skipEvent is set (checked before the null test) or
	 * when plevent is null; otherwise it holds one RunItem per task in task order. item may be
	 * null, and it only affects the flag of online menu tasks.
	 */
	public ArrayList createRunItems(PluginEvent plevent, boolean skipEvent, PluginMenuItem item) throws PluginException {
		ArrayList tasksIntent = new ArrayList();
		
		if (skipEvent) {
			Logger.log(DEBUG, TAG, "skipEvent true");
		} else if (plevent == null) {
			Logger.logWithLevel(DEBUG, TAG, "runMenuItem event is null", 6);
		} else {
			
			plevent.start("runEvent");
			
			ArrayList tasks = plevent.getTasks();
			
			taskRunner.setOutboxValue("Event is run");
			// The task summary is only concatenated in debug mode, so the string building is
			// skipped otherwise.
			if (AppUtils.isDebugMode()) {
				String longString = "";        
				for(int x=0; x < tasks.size(); x++) {
					PluginTask t = (PluginTask) tasks.get(x);
					String str = "\nid: " + t.getId() + " name: " + t.getName() + " action: " + t.getTaskType2();

					longString += str;
				}
				Logger.log(DEBUG, TAG, "runMenuItem - Number of tasks : " + tasks.size() + "*** We have tasks: \n" + longString + " \n***");
			}
			
			int pluginId = taskRunner.getPluginId();
			
			UserAccount user = taskRunner.getUserAccountOrCreate();
	    
			// The same PluginRunInfo instance becomes the callback of every RunItem built from
			// this event.
			PluginRunInfo params = new PluginRunInfo(null, pluginId);
			params.setEvent(plevent);
			params.setMenuItem(item);
			params.setCurrentMenu(taskRunner.getCurrentMenu());
			params.setUserAccount(user);
	
			// run each task
			for(int x=0; x < tasks.size(); x++) {
	
				PluginTask task = (PluginTask) tasks.get(x);
		
				Logger.log(DEBUG, TAG,  "new Task " + task.getId() + " " + task.getTaskType2()  + " input: " + task.getInputsText() + " output: " + task.getInputParamsText() + " params: " + task.getMenuParamsText());
				
				RunItem runitem = new RunItem(context);
				runitem.setItem(task);
				runitem.setCallback(params);
				
				TaskType type = task.getTaskType();
				// Online menu tasks get no fragment or Intent, only a flag. It is true when the
				// menu item shows online status and its online content is parsed, or when there is
				// no menu item, the event's parent id is -1 and the current menu forces a refresh.
				// It is false in every other case, such as an item that shows status but is not
				// yet parsed.
				if (type == TaskType.OnlineMenuTask2) {
					
					boolean flag = false;
					
					if (item != null && (item.showOnlineStatus == true && item.isOnlineContentParsed())) {
						flag = true;
					} else if (item == null && plevent.getParentId() == -1 && taskRunner.getCurrentMenu().forceRefresh) {
						flag=true;
						Logger.log(DEBUG, TAG,  "OnlineMenuTask2 menu's event ");
					} 
					
					Logger.log(DEBUG, TAG,  "new task");
					Logger.log(DEBUG, TAG,  "task input: " + task.getInputsText());
					Logger.log(DEBUG, TAG,  "task id: " + task.getId());
					
					runitem.setItemFlag(flag);
					
					Logger.log(DEBUG, TAG,  "new task added as runitem");
					
				} else if (type == TaskType.WWWTask) {
			
					runitem.setData(WWWTaskFragment.newInstance(task));
			
					Logger.log(DEBUG, TAG,  "new WWWTask done");
					
				} else if (type == TaskType.ScreenMessageTask) {
		
					ScreenMessageFragment fragment = ScreenMessageFragment.newInstance(task);
					runitem.setData(fragment);
		
				} else if (type == TaskType.InputTextTask) {
					
					Logger.log(DEBUG, TAG,  "-------- add new run item InputTextTask "  + task.getId());
					
					InputTextFragment fragment = InputTextFragment.createWithTask(task);
					runitem.setData(fragment);

				} else if (type == TaskType.InputFormTask) {
		
					FormFragment fragment = FormFragment.newInstance(task);
					runitem.setData(fragment);
			
		
				} else if (type == TaskType.ShowImageTask || task.getTaskType() == TaskType.GenerateCodeTask) {
					
					ImageFragment fragment = ImageFragment.createWithTask(task);
					runitem.setData(fragment);
					

				} else if (type == TaskType.AudioTask) {

					RecordAudioFragment fragment = RecordAudioFragment.newInstance(task);
					
					runitem.setData(fragment);
		
				} else if (type == TaskType.SendFileTask) {
					Logger.log(DEBUG,TAG,"SendFileTask");
		
					Logger.log(DEBUG, TAG,  "new SendFileTask " +  task.isAutoStartTask());
					SendFileFragment fragment = null;
		
					// An auto-start send task gets no fragment, so its RunItem is added with no
					// data set.
					if (!task.isAutoStartTask()) {
						fragment = SendFileFragment.newInstance(task);
						runitem.setData(fragment);
						
					}
		
					Logger.log(DEBUG, TAG,  "new SendFileTask done");
		
				} else if (type == TaskType.AttachFileTask) {
		
					Logger.log(DEBUG, TAG,  "ATTACHFILETASK");
		
					// The name is the time in milliseconds, so a clock reading of 1234 gives
					// 1234.jpg; it only titles the MediaStore row.
					Date date = new Date();
					String imageFileName = "" + date.getTime() + ".jpg";
							
					Intent taskintent3;
					
					ArrayList menuParams = task.getMenuParams(context);
		
					// useCamera and useMediaCallery default to true and useFileSystem to false, so
					// a task without these parameters gets the combined camera-and-gallery
					// chooser; with all three false, no branch below sets data.
					String useCamera = PluginHelper.findValueOrDefault(menuParams, "useCamera",TRUE_VALUE);
					String useMedia = PluginHelper.findValueOrDefault(menuParams, "useMediaCallery",TRUE_VALUE);
					String useFileSystem= PluginHelper.findValueOrDefault(menuParams, "useFileSystem", FALSE_VALUE);

					String typeStr = "image/*";
					String galleryType= PluginHelper.urlDecode(PluginHelper.findValueOrDefault(menuParams, "GalleryType",typeStr));
					
					
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, imageFileName);
					values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
					Uri imageUri = null;
					
					try {
						// The MediaStore row is inserted even when the file system or gallery path
						// is taken later. A failed insert is logged and no camera intents are
						// offered.
						imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
						runitem.setImageUri(imageUri);
						
					} catch (Exception ex) {
						Logger.log(DEBUG, TAG,  "can't create imageUri " + ex.getMessage());
					}
					
		
					// The file-system option takes precedence over the camera and gallery
					// settings.
					if (useFileSystem.equals(TRUE_VALUE)) {
		
						// use file system to attach file		
						runitem.setData(AttachFileFragment.newInstance(task));
						
					} else {
		
						if (useCamera.equals(TRUE_VALUE) && useMedia.equals(TRUE_VALUE) ) {
							
							List<Intent> cameraIntents = new ArrayList<Intent>();
						    Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						    PackageManager packageManager = context.getPackageManager();
						    // Camera apps are listed only when the MediaStore Uri exists, so after
						    // a failed insert the chooser offers the gallery alone.
						    List<ResolveInfo> listCam = imageUri != null ? packageManager.queryIntentActivities(captureIntent, 0) : new ArrayList<ResolveInfo>();
						    for(ResolveInfo res : listCam) {
						        String packageName = res.activityInfo.packageName;
						        // Each camera app gets its own explicit copy of the capture
						        // Intent, and all copies point at the same output Uri.
						        Intent intent = new Intent(captureIntent);
						        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
						        intent.setPackage(packageName);
						        intent.putExtra(MediaStore.EXTRA_OUTPUT, runitem.getImageUri());
						        cameraIntents.add(intent);
						    }
		    
						    
		    
							Intent photoPickerIntent = new Intent();
							photoPickerIntent.setType(galleryType);
		
							photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		
							Intent chooserIntent = Intent.createChooser(photoPickerIntent,"Valitse source");
							// Camera Intents appear as extra entries beside the gallery picker in
							// the system chooser, and myaction tags the chooser with the attach
							// task's code.
							chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
							chooserIntent.putExtra("myaction", TaskType.AttachFileTask.getCode());
		
		
							runitem.setData(chooserIntent);
		
						} else if (useMedia.equals(TRUE_VALUE)) {
		
							Intent photoPickerIntent = new Intent();
							photoPickerIntent.setType(galleryType);
		
							photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		
							photoPickerIntent.putExtra("myaction", TaskType.AttachFileTask.getCode());
		
					   		runitem.setData(photoPickerIntent);
		
						} else if (useCamera.equals(TRUE_VALUE)) {
	             
							// In camera-only mode, several camera apps open a chooser and exactly
							// one is launched directly. None, which includes the case of a failed
							// MediaStore insert, falls back to the file attach fragment.
							List<Intent> cameraIntents = new ArrayList<Intent>();
						    Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						    PackageManager packageManager = context.getPackageManager();
						    List<ResolveInfo> listCam = imageUri != null ? packageManager.queryIntentActivities(captureIntent, 0) : new ArrayList<ResolveInfo>();
						    for(ResolveInfo res : listCam) {
						        String packageName = res.activityInfo.packageName;
						        Intent intent = new Intent(captureIntent);
						        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
						        intent.setPackage(packageName);
						        intent.putExtra(MediaStore.EXTRA_OUTPUT, runitem.getImageUri());
						        cameraIntents.add(intent);
						    }
	
						    if (cameraIntents.size() > 1) {
						    	 // The chooser wraps an empty Intent, with the camera Intents
						    	 // supplied as its initial choices.
						    	 Intent chooserIntent = Intent.createChooser(new Intent(),"Valitse:");
							     chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
	
							     chooserIntent.putExtra("myaction", TaskType.AttachFileTask.getCode());
	
								 runitem.setData(chooserIntent);
		
							}else if (cameraIntents.size() == 1) {
	
								taskintent3 = cameraIntents.get(0);
		
					   		 	taskintent3.putExtra("myaction", TaskType.AttachFileTask.getCode());
								runitem.setData(taskintent3);
								
							}else {
								
								runitem.setData(AttachFileFragment.newInstance(task));
							}
						}
					}
		
				} else if (type == TaskType.Test1Task) {
					Logger.log(DEBUG, TAG,  "RunItemListCreator test1task");
		
					// Test1Task shows the outbox fragment rather than a task-specific view.
					OutboxFragment outboxFragment = new OutboxFragment();
					runitem.setData(outboxFragment);
		
				} else if (type == TaskType.TipAFriendTask || type == TaskType.Test7Task) {
		
					// An sms: Uri with no recipient opens a message whose body is the task's input
					// value, URL-decoded; TipAFriendTask and Test7Task share this path.
					Intent taskintent1 = new Intent( Intent.ACTION_VIEW, Uri.parse( "sms:" ) ) ;
					taskintent1.putExtra( "sms_body", PluginHelper.urlDecode(PluginHelper.findValue(task.getInputsList(context), "input")));
		
					runitem.setData(taskintent1);
		
				} else if (type == TaskType.WaitTask) {
		
					Intent taskintent4 = new Intent(context, WaitTaskActivity.class);
          // The whole task is put as an extra, so PluginTask must be Serializable or Parcelable
          // for this to compile.
          taskintent4.putExtra("task", task);
          
        	taskintent4.putExtra("myaction", TaskType.WaitTask.getCode());
		
					runitem.setData(taskintent4);
		
				} else if (type == TaskType.Scan2DTask) {
					
					Intent taskintent5 = new Intent(context, CameraActivityNew.class);
		
					taskintent5.putExtra(CameraActivityNew.EXTRA_SCAN_2D_TASK, CameraActivityNew.VALUE_YES);
					taskintent5.putExtra(CameraActivityNew.EXTRA_DISABLE_BAR, CameraActivityNew.VALUE_YES);
		
					ArrayList menuParams = task.getMenuParams(context);
	
					String infoTextDefault = task.getName();
					
					// camerasound defaults to true and FrontCamera to false, both compared
					// case-insensitively; infoText falls back to the task name.
					String playSound = PluginHelper.findValueOrDefault(menuParams, "camerasound","true");
		
					String cameraFrontNew = PluginHelper.findValueOrDefault(menuParams, "FrontCamera",FALSE_VALUE);
	
					String infoText = PluginHelper.findValueOrDefault(menuParams, "infoText",infoTextDefault);
		
					taskintent5.putExtra(CameraActivityNew.EXTRA_INFO_TEXT, infoText);
					Logger.log(DEBUG, TAG,  "set infotext: " + infoText);
		
					if (playSound.equalsIgnoreCase(TRUE_VALUE)) {
						taskintent5.putExtra(CameraActivityNew.EXTRA_CAMERA_SOUND, CameraActivityNew.VALUE_YES);
					}
	
					if (cameraFrontNew.equalsIgnoreCase(TRUE_VALUE)) {
						taskintent5.putExtra(CameraActivityNew.EXTRA_FRONT_CAMERA, CameraActivityNew.VALUE_YES);
					}
		
		
					runitem.setData(taskintent5);
					
				} else if (type == TaskType.ImageTask) {
					
					Logger.log(DEBUG, TAG,  "new ImageTask");
					Date date = new Date();
					String imageFileName = "" + date.getTime() + ".jpg";
							
					ArrayList menuParams = task.getMenuParams(context);
		
					String cameraType = PluginHelper.findValueOrDefault(task.getMenuParams(context), "cameraType","device");
		
					String cameraFront = PluginHelper.findValueOrDefault(menuParams, "FrontCamera",FALSE_VALUE);
		
					// MaxImageWidth, which is -1 when absent, is stored as the task's result code
					// before any Intent is built, even when the camera type builds none.
					String imageSize = PluginHelper.findValueOrDefault(menuParams, "MaxImageWidth", "-1");
					task.setResultCode(imageSize);
		
					ArrayList inputParams = task.getInputsList(context);
		
					// Only the device and upcode camera types, in any letter case, build a capture
					// Intent; any other value leaves the RunItem without data.
					if (cameraType.equalsIgnoreCase("device") || cameraType.equalsIgnoreCase("upcode")) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, imageFileName);
						values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
						Uri imageUri = null;
						try {
							imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
							runitem.setImageUri(imageUri);
						} catch (Exception ex) {
							Logger.log(DEBUG, TAG,  "can't create imageUri " + ex.getMessage());
						}
			
				 		Intent taskintent6 = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
				 		// The input parameter names the image and defaults to the time-based file
				 		// name.
				 		String name = PluginHelper.findValueOrDefault(inputParams, "input", imageFileName);
	
					 	taskintent6.putExtra("input", name );
				 		taskintent6.putExtra("myaction", TaskType.ImageTask.getCode());
				 		// These extras copy task fields under fixed keys: myoutput is the input
				 		// params text, outbox is the auto-start flag, confirmationtxt is the
				 		// output text, confirmation is the hidden flag and required is the panel.
				 		taskintent6.putExtra("myoutput", task.getInputParamsText());
				 		taskintent6.putExtra("outbox", task.isAutoStartTask());
	
				 		taskintent6.putExtra("confirmationtxt", task.getOutputText());
				 		taskintent6.putExtra("confirmation", task.isHiddenTask());
				 		taskintent6.putExtra("required", task.getPanel());
		
				 		// Points the capture at the MediaStore row inserted above, through the Uri
				 		// stored on the RunItem.
				 		taskintent6.putExtra( MediaStore.EXTRA_OUTPUT, runitem.getImageUri() );
		
						taskintent6.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
		
						if (cameraType.equalsIgnoreCase("upcode")) {
							// the app's own camera takes the photo into the same image Uri
							taskintent6.setClass(context, CameraActivityNew.class);
							taskintent6.putExtra(CameraActivityNew.EXTRA_TAKE_PICTURE, "YES");
	
							// FrontCamera is only added for the in-app camera.
							if (cameraFront.equalsIgnoreCase(TRUE_VALUE)) {
								taskintent6.putExtra(CameraActivityNew.EXTRA_FRONT_CAMERA, CameraActivityNew.VALUE_YES);
							}
						}
		
						runitem.setData(taskintent6);
					}
					
					Logger.log(DEBUG, TAG,  "new ImageTask done");
		
				} else if (type == TaskType.VideoTask) {
		
					Logger.log(DEBUG, TAG,  "new VideoTask");
					Date date = new Date();
					// Video files are named like images but end in .3gp.
					String videoFileName = "" + date.getTime() + ".3gp";
		
					ArrayList inputParams = task.getInputsList(context);
		
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.TITLE, videoFileName);
					values.put(MediaStore.Video.Media.DESCRIPTION, "Video capture by camera");
		
					// This insert has no try block, so a failure here propagates out of
					// createRunItems and discards the items built so far.
					Uri videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					runitem.setImageUri(videoUri);
			
					Intent taskintent7;
			 	 	taskintent7 = new Intent( android.provider.MediaStore.ACTION_VIDEO_CAPTURE );
		
			 	 	String name = PluginHelper.findValueOrDefault(inputParams, "input", videoFileName);
		
		    	 	taskintent7.putExtra("input", name );
					// The video capture Intent uses the same extras and keys as the image capture
					// Intent.
					taskintent7.putExtra("myaction", TaskType.VideoTask.getCode());
					taskintent7.putExtra("myoutput", task.getInputParamsText());
					taskintent7.putExtra("outbox", task.isAutoStartTask());
			
					taskintent7.putExtra("confirmationtxt", task.getOutputText());
					taskintent7.putExtra("confirmation", task.isHiddenTask());
					taskintent7.putExtra("required", task.getPanel());
			
					runitem.setData(taskintent7);
		
					Logger.log(DEBUG, TAG,  "new VideoTask done");
		
				}
					
				
				// Every task reaches this point, so the list holds exactly one RunItem per task;
				// types without a branch above get items that carry no data.
				Logger.log(DEBUG, TAG,  "Add RUN ITEM to tasksIntent, " + runitem.item.getId() + " " + runitem.item.getTaskType());
				
				tasksIntent.add(runitem);
			}
		
		}
		// return run items
		return tasksIntent;
	}
	
	
	public Uri getUri() {
		return null;
	}
	
	/**
	 * Supplies the runner that createRunItems reads; set it before the first event that is neither
	 * skipped nor null.
	 */
	public void setTaskRunner(PluginItem instance) {
		taskRunner = instance;
	}


}
