/*
 * Hosts one task fragment inside a dialog-style frame, chosen in onCreate from the "task" and
 * "FragmentId" extras, and hands the outcome back to the caller. Every outcome uses setResult with
 * the task type's code as the result code. Fragments report through the PluginViewCallback
 * methods, which put a "result" extra and finish. The back key either cancels the task, cancels
 * the whole event after an optional confirmation, or is swallowed while a video is shown. A camera
 * result for a form is stored in the active plugin, and then the form is rebuilt.
 */
package fi.elratix.plugin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import fi.elratix.plugin.PluginException;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.StatusCodes;
import fi.elratix.plugin.TaskType;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.view.TaskFragments.AttachFileFragment;
import fi.elratix.plugin.view.TaskFragments.FormFragment;
import fi.elratix.plugin.view.TaskFragments.ImageFragment;
import fi.elratix.plugin.view.TaskFragments.InputTextFragment;
import fi.elratix.plugin.view.TaskFragments.OutboxFragment;
import fi.elratix.plugin.view.TaskFragments.RecordAudioFragment;
import fi.elratix.plugin.view.TaskFragments.ScreenMessageFragment;
import fi.elratix.plugin.view.TaskFragments.SendFileFragment;
import fi.elratix.plugin.view.TaskFragments.WWWTaskFragment;
import fi.elratix.upcode.R;

public class DialogForFragmentActivity extends FragmentActivity implements PluginViewCallback, OnlineStateListener {
	private static final String TAG = "FrameForFragmentActivity";
	private static final boolean DEBUG = false;

	/**
	 * Read from the "task" extra in onCreate; it stays null for the outbox or when there are no
	 * extras. onTitleChanged and onItemSelected read its type directly, so they expect it to be
	 * set.
	 */
	PluginTask task = null;
	FragmentManager fragmentManager = null;
	/**
	 * Assigned in onCreate and used by the callbacks, the dialog builders and the media query, so
	 * they depend on onCreate having run first.
	 */
	DialogForFragmentActivity self = null;
	int fragmentId;
	boolean online = false;
	/**
	 * Stays -1 only when the intent has no extras; Bundle.getInt without a default gives 0 when
	 * "myAction" is absent. onKeyDown compares it with the ShowVideo code.
	 */
	int action = -1;
	PluginUserInterface colorScheme;

	public DialogForFragmentActivity() {
		Logger.log(DEBUG, TAG, "start");
	}

	/**
	 * Sets both cancel flags, so the caller can tell that the whole event is abandoned. With no
	 * task, no result is set and the caller gets the default cancelled result with no data.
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

	/**
	 * Like cancelEvent, but sets only "cancelTask", so just the current task is dropped.
	 */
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
	 * Hides the soft keyboard from whichever view has focus, because the window is about to close.
	 * It then returns the string under "result", with the task type's code as the result code.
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


	/**
	 * Same path as onTitleChanged, but the returned string is the selected item's result field.
	 */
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


	/**
	 * Network changes after registration are ignored, so online reflects only the state returned
	 * when the activity last resumed.
	 */
	@Override
	public void onStateChanged(boolean onLine) {

	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the first row's value. It
	 * returns an empty string for a null URI, for an empty or null cursor, or when any exception
	 * is thrown (the exception is logged). managedQuery leaves the cursor to the activity's
	 * lifecycle, so it is not closed here.
	 */
	private String getRealPathFromUri(final Uri contentUri) {
		Logger.log(DEBUG, TAG, "getRealPathFromURI start");

		String result = "";
		if (contentUri != null) {
			try {
				final String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
				final Cursor cursor = self.managedQuery(contentUri, proj, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					result = cursor.getString(column_index);
				}
			} catch (Exception e) {
				Logger.log(DEBUG, TAG, "getRealPathFromURI "+e.getMessage());	
			}
		}

		return result;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		Logger.log(DEBUG, TAG, "onActivityResult");
		// Only a successful code101 result for a form task reaches the camera handling. A code101
		// success for any other task type does nothing, and super is not called.
		if (requestCode == StatusCodes.code101 && resultCode == RESULT_OK) {
			if (task.getTaskType2() == TaskType.InputFormTask)  {
				Logger.log(DEBUG, TAG, "InputFormTask Activity.RESULT_OK");

				this.runOnUiThread(new ShowImageRunnable(this));

				// The cast relies on the frame holding the FormFragment that onCreate added for
				// form tasks.
				FormFragment ff = (FormFragment)fragmentManager.findFragmentById(R.id.plugin_fragment_frame);
				Uri uri = ff.getCameraUri();
				String tag = ff.getCameraTag();

				// An empty camera tag means there is nowhere to store the photo, so only the form
				// is rebuilt.
				if (tag.length() > 0) {
					if ( PluginController.getInstance().hasActivePlugin() ) {
						try {
							PluginController.getInstance().getActivePlugin().storeTextResult(tag, getRealPathFromUri(uri));
						} catch (PluginException e) {
							Logger.log(DEBUG, TAG, "onActivityResult Catch "+e.getMessage());
						}
					}
				}

				// The form is rebuilt from the task after the path is stored, so the new fragment
				// starts from the stored value.
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				FormFragment mf = FormFragment.newInstance(task);
				fragmentTransaction.replace(R.id.plugin_fragment_frame, mf); 
				fragmentTransaction.commit();
			}
		} else {
			// Every other result replaces the frame with a FormFragment whatever the task type.
			// The result is then forwarded to super, which dispatches it to the fragments.
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			FormFragment mf = FormFragment.newInstance(task);
			fragmentTransaction.replace(R.id.plugin_fragment_frame, mf); 

			fragmentTransaction.commit();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		self = this;
		
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_dialogfragment_frame_activity);

		fragmentManager = getSupportFragmentManager();
		getWindow().setFormat(PixelFormat.RGBA_8888);

    	colorScheme = PluginController.getInstance().getActivePluginUserInterface("DialogForFragment onCreate");
    	
		
		final Bundle bundle = getIntent().getExtras();
		final LinearLayout ll = (LinearLayout)findViewById(R.id.PluginFragmentLayout);

		// Without extras no fragment is added and task stays null. A fragment already found under
		// fragmentId, for example one restored with the activity, also means nothing new is added.
		if (bundle != null) {
			fragmentId = bundle.getInt("FragmentId", R.id.PluginMessageFragmentLayout);		
			Fragment f = this.fragmentManager.findFragmentById(fragmentId);
			task = (PluginTask)bundle.get("task");
			action = bundle.getInt("myAction");

			if (f == null && task == null && fragmentId == R.id.outbox_view_fragment) {
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Logger.log(DEBUG, TAG, "DialogForFragment");
				final OutboxFragment mmf = new OutboxFragment();
				fragmentTransaction.replace(R.id.plugin_fragment_frame, mmf);
				fragmentTransaction.commit();
			} else {
				if (f == null && task != null) {
					// The task's width becomes the layout's minimum width in pixels, so the dialog
					// is at least that wide.
					ll.setMinimumWidth(task.getWidth()); 
					final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					if (task.getTaskType() == TaskType.Test1Task) {
						Logger.log(DEBUG, TAG, "DialogForFragment test1task");

						final OutboxFragment mmf = new OutboxFragment();
						fragmentTransaction.replace(R.id.plugin_fragment_frame, mmf); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.ScreenMessageTask) {
						ScreenMessageFragment mf = ScreenMessageFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, mf); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.InputTextTask) {
						InputTextFragment itf = InputTextFragment.createWithTask(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, itf); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.InputFormTask) {
						FormFragment mf = FormFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, mf); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.AttachFileTask) {
						AttachFileFragment aff = AttachFileFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, aff); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.ShowImageTask || task.getTaskType() == TaskType.GenerateCodeTask) {
						ImageFragment itf = ImageFragment.createWithTask(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, itf); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.AudioTask) {
						RecordAudioFragment rf = RecordAudioFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, rf); 
						fragmentTransaction.commit();
 
					} else if (task.getTaskType() == TaskType.SendFileTask) {
						SendFileFragment sff = SendFileFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, sff); 
						fragmentTransaction.commit();

					} else if (task.getTaskType() == TaskType.WWWTask) {
						WWWTaskFragment www = WWWTaskFragment.newInstance(task);
						fragmentTransaction.replace(R.id.plugin_fragment_frame, www); 
						fragmentTransaction.commit();

					} else  {
						fragmentTransaction.commit();
					}
				}
			}
		}

		// Two different colours give a top-to-bottom gradient from the first colour to the second.
		// Equal colours are drawn as a plain fill. This step runs whether or not extras were
		// present.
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


	@SuppressWarnings("unused")
	@Override
	public boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
		Logger.log(DEBUG, TAG, "onKeyDown " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.log(DEBUG, TAG, "KeyEvent.KEYCODE_BACK");

			// While a video action is active, the back key is consumed and the activity stays
			// open.
			if (action == TaskType.ShowVideo.getCode()) {
				Logger.log(DEBUG, TAG, "onKeyDown ShowVideo");
				return true;
			}

			// For a panel task with output, a non-cancellable dialog shows the task's input
			// params: yes cancels the whole event, and no only closes the dialog. A panel task
			// without output cancels the event at once. Any other case, including a null task,
			// cancels just the task.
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

			// Back-key handling ends here without calling super.onKeyDown.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginController.getNetworkState().unregisterListener(PluginController.getInstance().getActivePluginId(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers under the active plugin's id while resumed; onPause removes the registration.
		// The returned value is the online state at the moment of registration.
		online = PluginController.getNetworkState().registerListener(PluginController.getInstance().getActivePluginId(), this);
		Logger.log(DEBUG, TAG, "onResume, online state: " + online);
	}
}
