/*
 * Hosts a task's fragment in a full-screen frame and reports the outcome to the caller through
 * setResult, with the task type's code as the result code. onCreate adds a fragment only for the
 * outbox, reached with no task and the outbox fragment id, or for a Test1Task. Every other task
 * type commits an empty transaction. The callbacks, the cancel helpers, the back-key rules and the
 * network registration follow the same pattern as DialogForFragmentActivity. onActivityResult
 * rebuilds a FormFragment whenever a task is present.
 */
package fi.elratix.plugin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fi.elratix.plugin.OnlineStateListener;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.TaskType;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.view.TaskFragments.FormFragment;
import fi.elratix.plugin.view.TaskFragments.OutboxFragment;
import fi.elratix.upcode.R;

public class FrameForFragmentActivity extends FragmentActivity implements PluginViewCallback, OnlineStateListener {
	private static final String TAG = "FrameForFragmentActivity";
	private static final boolean DEBUG = false;

	/**
	 * Null for the outbox or when there are no extras. onTitleChanged and onItemSelected read its
	 * type without checking, so they expect it to be set.
	 */
	PluginTask task = null;
	FragmentManager fragmentManager = null;
	FrameForFragmentActivity self = null;
	int fragmentId;
	boolean online = false;
	int action = -1;
	PluginUserInterface colorScheme;

	public FrameForFragmentActivity() {
		Logger.log(DEBUG, TAG, "start");
	}

	
	/**
	 * Sets both "cancelTask" and "cancelEvent". When task is null no result is set, so the caller
	 * gets the default cancelled result.
	 */
	private void cancelEvent() {
		final Intent intent = new Intent();
		intent.putExtra("cancelTask", true);
		intent.putExtra("cancelEvent", true);
		if (task != null) {
			setResult(task.getTaskType().getCode(), intent);
		}
		
		Logger.log(DEBUG, TAG, "cancelEvent finish");
		this.finish();
	}

	private void cancelTask() {
		final Intent intent = new Intent();
		intent.putExtra("cancelTask", true);
		if (task != null) {
			setResult(task.getTaskType().getCode(), intent);
		}

		Logger.log(DEBUG, TAG, "cancelTask finish");
		this.finish();
	}

	
	/**
	 * Hides the soft keyboard for the focused view before finishing with "result" set.
	 * onItemSelected does the same with the item's result field.
	 */
	@Override
	public void onTitleChanged(String result) {
		Logger.log(DEBUG, TAG, "CloseButtonPressed with result "+result);

		final InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (self.getCurrentFocus()!=null) {
			imm.hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(), 0);
		}

		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(task.getTaskType().getCode(), intent);
		self.finish();
	}
	
	
	@Override
	public void onItemSelected(ResponseItem item) {
		Logger.log(DEBUG, TAG, "CloseButtonPressed with result "+item);

		final InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (self.getCurrentFocus()!=null) {
			imm.hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(), 0);
		}

		Intent intent = new Intent();
		intent.putExtra("result", item.result);
		setResult(task.getTaskType().getCode(), intent);
		self.finish();
	}
	
	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onShown() {
		Logger.log(DEBUG, TAG, "onFragmentActivityCreated");
	}


	@Override
	public void onStateChanged(boolean onLine) {

	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		Logger.log(DEBUG, TAG, "onActivityResult");
		// With a task, every result replaces the frame with a new FormFragment built from it. The
		// outbox has no task: its fragment gets the result through super.
		if (task != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			FormFragment mf = FormFragment.newInstance(task);
			fragmentTransaction.replace(R.id.plugin_fragment_frame, mf); 
			
			fragmentTransaction.commit();
		}
		// super runs in both cases, so fragments still receive the result after the form is
		// replaced.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		self = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_fragment_frame_activity);

		fragmentManager = getSupportFragmentManager();
		getWindow().setFormat(PixelFormat.RGBA_8888);

    	colorScheme = PluginController.getInstance().getActivePluginUserInterface("FrameForFragmentActivity onCreate");
    	
		
		final Bundle bundle = getIntent().getExtras();

		// The extras are read only when present. fragmentId falls back to the message layout id,
		// and a fragment already found under it means no new one is added.
		if (bundle != null) {
			fragmentId = bundle.getInt("FragmentId", R.id.PluginMessageFragmentLayout);		
			Fragment f = fragmentManager.findFragmentById(fragmentId);
			task = (PluginTask)bundle.get("task");
			action = bundle.getInt("myAction");

			if (f == null && task == null && fragmentId == R.id.outbox_view_fragment) {
				Logger.log(DEBUG, TAG, "BACKSTACK Entry count: " + fragmentManager.getBackStackEntryCount());
				// Pops at most two back-stack entries; each pop is applied at once, and pending
				// transactions are flushed after it. The outbox replacement is built between the
				// two pops but commits only after both, so it lands on the back stack as it stands
				// after those pops.
				fragmentManager.popBackStackImmediate();
				fragmentManager.executePendingTransactions();
				Logger.log(DEBUG, TAG, "now BACKSTACK Entry count: " + fragmentManager.getBackStackEntryCount());
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Logger.log(DEBUG, TAG, "FrameForFragment");
				final OutboxFragment mmf = new OutboxFragment();
				fragmentTransaction.replace(R.id.plugin_fragment_frame, mmf);
				fragmentManager.popBackStackImmediate();
				fragmentManager.executePendingTransactions();
				Logger.log(DEBUG, TAG, "next commitAllowingStateLoss");
				fragmentTransaction.commit();
			} else {
				// Only Test1Task gets a fragment, an OutboxFragment; for other types the commit is
				// empty and the frame stays blank.
				if (f == null && task != null) {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					if (task.getTaskType() == TaskType.Test1Task) {
						Logger.log(DEBUG, TAG, "FrameForFragment test1task");

						final OutboxFragment mmf = new OutboxFragment();
						fragmentTransaction.replace(R.id.plugin_fragment_frame, mmf); 
					}
					fragmentTransaction.commit();
				}
			}
		}

		final LinearLayout ll = (LinearLayout)findViewById(R.id.PluginFragmentLayout);
		// Two different colours give a top-to-bottom gradient; equal colours are drawn as a plain
		// fill. The layout is looked up here, after the fragment setup.
		if ( colorScheme.getBackgroundColor() != colorScheme.getBackgroundColor2() ) {
			final GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { colorScheme.getBackgroundColor(), colorScheme.getBackgroundColor2() });
			shape.setShape(GradientDrawable.RECTANGLE);

			PluginHelper.setViewBackground(ll, shape);
		} else {
			ll.setBackgroundColor(colorScheme.getBackgroundColor());
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.plugin_message, menu);
		return true;
	}
	
    @Override
    protected void onDestroy() {
    	Logger.log(DEBUG, TAG, "onDestroy");
    	super.onDestroy();
    }
    
	@SuppressWarnings("unused")
	@Override
	public boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
		Logger.log(DEBUG, TAG, "onKeyDown " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.log(DEBUG, TAG, "KeyEvent.KEYCODE_BACK");

			// Returning true here keeps the activity open while a video action is active.
			if (action == TaskType.ShowVideo.getCode()) {
				Logger.log(DEBUG, TAG, "onKeyDown ShowVideo");
				return true;
			}

			// A panel task with output asks for confirmation, showing the task's input params: yes
			// cancels the whole event, and no closes only the dialog. A panel task without output
			// cancels the event directly. Otherwise, including a null task, only the task is
			// cancelled.
			if (task != null && task.getPanel()) {
				if (task.hasOutput()) {
					final TintAlertDialogBuilder ad = new TintAlertDialogBuilder(self, colorScheme);
					ad.setCancelable(false);
					ad.setMessage(task.getInputParams());
					ad.setPositiveButton(self.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							cancelEvent();
						}
					});
					ad.setNegativeButton(self.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
					ad.create().show();
				} else {
					Logger.log(DEBUG, TAG, "onKeyDown cancel text length zero, just cancel");
					cancelEvent();
				}
			} else {
				cancelTask();
			}

			// The back key never reaches super.onKeyDown once it is handled here.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onStop() {
    	Logger.log(DEBUG, TAG, "onStop");
    	
    	super.onStop();
    }
	
	@Override
	protected void onPause() {
		Logger.log(DEBUG, TAG, "onPause");
		super.onPause();
		PluginController.getNetworkState().unregisterListener(PluginController.getInstance().getActivePluginId(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The registration lasts only while the activity is resumed, because onPause unregisters
		// it. onStateChanged ignores later updates, so online holds the state returned here.
		online = PluginController.getNetworkState().registerListener(PluginController.getInstance().getActivePluginId(), this);
		Logger.log(DEBUG, TAG, "onResume, online state: " + online);
	}
}
