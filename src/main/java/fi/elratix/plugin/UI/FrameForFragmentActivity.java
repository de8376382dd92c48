/*
 * Hosts one task's UI as a fragment inside a single frame and reports back to the caller through
 * the activity result. onCreate reads the fragment id and the task from the intent extras. When no
 * fragment is present yet, it chooses one by the task's action. A fragment later calls
 * onCloseButtonPressed, whose result string is returned with the action ordinal as result code.
 * The back key cancels either the task alone or the task and its event, sometimes after a yes/no
 * dialog, and while resumed the activity is registered with the outbox observer registry.
 */
package fi.elratix.plugin.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.OutboxObserverRegistry;
import fi.elratix.plugin.OutboxStateListener;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.TaskAction;
import fi.elratix.plugin.UI.TaskFragments.AudioFragment;
import fi.elratix.plugin.UI.TaskFragments.SendFileFragment;
import fi.elratix.plugin.UI.TaskFragments.AttachFileFragment;
import fi.elratix.plugin.UI.TaskFragments.FormFragment;
import fi.elratix.plugin.UI.TaskFragments.ImageFragment;
import fi.elratix.plugin.UI.TaskFragments.InputTextFragment;
import fi.elratix.plugin.UI.TaskFragments.OutboxFragment;
import fi.elratix.plugin.UI.TaskFragments.ScreenMessageFragment;
import fi.elratix.plugin.UI.TaskFragments.WWWTaskFragment;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

public class FrameForFragmentActivity extends FragmentActivity implements FragmentViewListener, OutboxStateListener {
 
	static 	private final String TAG = "FrameForFragmentActivity";
	static	private final boolean DEBUG = false;
		
	public FrameForFragmentActivity() {
		DebugLog.log(DEBUG, TAG, "start");
	}	

	FragmentManager fragmentManager;
			
	/**
	 * Set to this in onCreate and used by the close callback and the back-key dialog as the
	 * activity reference.
	 */
	FrameForFragmentActivity activity = null;		
	
	/**
	 * The task being shown; it stays null when the outbox is opened by fragment id alone.
	 */
	Task task;
 
	/**
	 * Fragment id looked up in onCreate, taken from the FragmentId extra.
	 */
	int fragmentId;
	
	/**
	 * Online state returned by the outbox registry on each resume; false until the first onResume.
	 */
	boolean online = false;
	
	/**
	 * Puts both cancelTask and cancelEvent as true in the result. The result code is the task
	 * action's ordinal, so the caller can tell which kind of task ended. With no task, no result
	 * code is set before finish.
	 */
	void cancelTaskAndEvent() {	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cancelTask", true);	
		returnIntent.putExtra("cancelEvent", true);				
		if ( task != null)
			setResult(task.getAction().ordinal(), returnIntent);
			
		finish();
	}

	/**
	 * Same as cancelTaskAndEvent but sets only the cancelTask extra, leaving cancelEvent absent
	 * from the result.
	 */
	private void cancelTask() {	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cancelTask", true);					
		if ( task != null)
			setResult(task.getAction().ordinal(), returnIntent);
		
		finish();		
	}
	
	@Override
	public void onFragmentActivityCreated() {
		DebugLog.log(DEBUG, TAG, "onFragmentActivityCreated");
	}
	
	@Override
	public void onVisibilityChanged(boolean isNowVisible) {
	}
	
	@Override 
    public void onCloseButtonPressed(String result) {
		DebugLog.log(DEBUG, TAG, "CloseButtonPressed with result " + result);
		
		// The soft keyboard is hidden only when some view has focus, since the window token comes
		// from that view.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if ( activity.getCurrentFocus() != null )
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);		
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", result);
		// The action ordinal serves as the result code here too, matching the two cancel paths,
		// with the fragment's string under the result extra.
		setResult(task.getAction().ordinal(), returnIntent);
		finish();
	}
	
 
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log(DEBUG, TAG, "onActivityResult");
		// Whatever activity returned, the frame is given a new FormFragment for the current task,
		// so a child activity's return always lands back on a form.
		FragmentTransaction transaction = fragmentManager.a();
		transaction.b(R.id.plugin_fragment_frame, FormFragment.newInstance(task));
		transaction.i();
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
   
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		activity = this;
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_fragment_frame_activity);
		fragmentManager = getSupportFragmentManager();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Falls back to PluginMessageFragmentLayout when the FragmentId extra is missing.
			fragmentId = bundle.getInt("FragmentId", R.id.PluginMessageFragmentLayout);
			// A fragment already found under that id means onCreate adds nothing new.
			Fragment lastFragment = fragmentManager.findFragmentById(fragmentId);
			task = (Task)bundle.get("task");
						
			// An outbox request carries no task, so OutboxFragment is chosen by fragment id alone;
			// this check comes before the next branch, which reads task's action.
			if ( (lastFragment == null) && (task == null) && ( fragmentId == R.id.outbox_view_fragment) ) {
				FragmentTransaction transaction = fragmentManager.a();
				transaction.b(R.id.plugin_fragment_frame, new OutboxFragment());
				transaction.i();
			} else if (lastFragment == null) {
				FragmentTransaction transaction = fragmentManager.a();
				// Each action maps to one fragment: ShowImageTask and GenerateCodeTask share
				// ImageFragment, and Test1Task shows the outbox. An action not listed adds
				// nothing, though i() is still called on the transaction.
				if (task.getAction() == TaskAction.ScreenMessageTask) {				
					transaction.b(R.id.plugin_fragment_frame, ScreenMessageFragment.newInstance(task));
				} else if (task.getAction() == TaskAction.InputTextTask) {
					transaction.b(R.id.plugin_fragment_frame, InputTextFragment.newInstance(task));
				} else if (task.getAction() == TaskAction.InputFormTask) {
					transaction.b(R.id.plugin_fragment_frame, FormFragment.newInstance(task));
				} else if ((task.getAction() == TaskAction.ShowImageTask) || (task.getAction() == TaskAction.GenerateCodeTask)) {
					transaction.b(R.id.plugin_fragment_frame, ImageFragment.newInstance(task));		
				} else if (task.getAction() == TaskAction.WWWTask) {
					transaction.b(R.id.plugin_fragment_frame, WWWTaskFragment.newInstance(task));		
				} else if (task.getAction() == TaskAction.AttachFileTask) {
					transaction.b(R.id.plugin_fragment_frame, AttachFileFragment.newInstance(task));
				} else if (task.getAction() == TaskAction.AudioTask) {
					transaction.b(R.id.plugin_fragment_frame, AudioFragment.newInstance(task));	
				} else if (task.getAction() == TaskAction.SendFileTask) {
					transaction.b(R.id.plugin_fragment_frame, SendFileFragment.newInstance(task));					
				} else if (task.getAction() == TaskAction.Test1Task) {
					transaction.b(R.id.plugin_fragment_frame, new OutboxFragment());
				}
		
				transaction.i();
			}
		}
				
		/* Gradient background when the two colors differ, else a solid color */
        LinearLayout messageLayout = (LinearLayout)findViewById(R.id.PluginFragmentLayout);            
        
        // Colors are compared as int values, so any difference, including alpha, selects the
        // gradient.
        if ( AppState.getBackgroundColor() != AppState.getBackgroundEndColor() ) {      
        	
        	GradientDrawable mGrad = new GradientDrawable( 
        			GradientDrawable.Orientation.TOP_BOTTOM,
        			new int[] { AppState.getBackgroundColor(), AppState.getBackgroundEndColor() } ); 
        	mGrad.setShape(GradientDrawable.RECTANGLE); 
        	
        	PluginUtils.setBackground(messageLayout, mGrad);
        	
        } else {
        	
        	messageLayout.setBackgroundColor(AppState.getBackgroundColor());            	         	
        }
        
        // keep keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);            
  
    }   
	
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.plugin_message, menu);
    	return true;
    }
	
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown and the method returns false after handling it; every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	
        	// Only a required task can cancel its whole event; a missing or optional task cancels
        	// just itself.
        	if ( ( task != null ) && task.isRequired()) {
        		
        		// A non-empty cancelText is shown as a question: yes cancels task and event, while
        		// no only closes the dialog and leaves the task on screen. Empty text cancels
        		// without asking.
        		if ( task.cancelText.length() > 0) {
        			
        			AlertDialogBuilder alert = new AlertDialogBuilder(activity);  
        			// Not cancelable, so the user has to pick yes or no to leave the dialog.
        			alert.setCancelable(false);        			
        		
        			alert.setColors(AppState.getBackgroundColor(), AppState.getActivePlugin().getDialogTheme());
            		 
        			alert.setMessageText(task.cancelText);
                                                         
        			alert.setYesButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
     
        				public void onClick(DialogInterface dialog, int id) {
        					cancelTaskAndEvent();
        				}
        			});
            	 
        			alert.setNoButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
     
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        				}
        			});
            	 
        			alert.build().show();        			
        			
        		} else {        			
        			DebugLog.log(DEBUG, TAG, "onKeyDown cancel text length zero, just cancel");
            		cancelTaskAndEvent();
        		}
        		
			} else {
				cancelTask();
			}
      	    	 
        	return false; 
        }
        
        return super.onKeyDown(keyCode, event);
    }


	@Override
	protected void onPause() {
		super.onPause();		
		// Pairs with the register call in onResume, using the same active plugin id and this
		// listener.
		OutboxObserverRegistry.getInstance().unregister(AppState.getActivePlugin().pluginId, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register returns a boolean, which is kept in online and logged.
		online = OutboxObserverRegistry.getInstance().register(AppState.getActivePlugin().pluginId, this);
		DebugLog.log(DEBUG, TAG, "onResume, online state: " + online);
	}	
	
}
