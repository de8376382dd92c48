/*
 * Displays a text message taken from a Task, with an optional button that ends the fragment.
 * newInstance stores the task under the key task in an arguments Bundle. a(LayoutInflater, ...)
 * reads it back to pick the message, text size, color, button label and keep-screen-on setting.
 * The host activity must implement FragmentViewListener, which is told when the fragment is ready
 * and when the button is pressed.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class ScreenMessageFragment extends Fragment implements View.OnClickListener
{
	
	private static final String TAG = "ScreenMessageFragment";
	private static final boolean DEBUG = false;
	
	Task task;
	
	Button okButton;
	TextView messageView;
	
	boolean hasOkButton;
	
	String message;
	LinearLayout layout;
	
	FragmentViewListener listener;
	
	Context context;
	
	public ScreenMessageFragment()
	{
	}
	
	public static ScreenMessageFragment newInstance(Task task)
	{
		DebugLog.log(DEBUG,TAG, "FormFragment newInstance");
		
		ScreenMessageFragment me = new ScreenMessageFragment();
		
		Bundle arguments = new Bundle();

		// The same key, task, is read back in a(LayoutInflater, ...).
		arguments.putSerializable("task", task);
		    
		me.f(arguments);	
			
		return me;
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{				
		context = super.r().getBaseContext();
		task = ((Task)o().getSerializable("task"));
		
		View view = inflater.inflate(R.layout.plugin_ui_taskfragments_screenmessage_fragment, container, false);
		
		view.setBackgroundColor(0);	
		
		
		// A text size of -1 keeps the layout's size; the color stays the AppState text color
		// unless the task gives one other than -1.
		int textSize = -1;
		int colorId = AppState.getTextColor();
		String label = "";
		ArrayList inputItems;
		ArrayList control;
		
		if (task != null)
		{			
			inputItems = task.getInputItems(context);
			control = task.getControlItems(context);
			label = task.buttonLabel;
			textSize = task.getTextSize(0);
			
			int newColorId = task.getTextColor(0);
			
			if (newColorId != -1)
				colorId = newColorId;
			
			hasOkButton = task.hasOkButton();
			
			// The message is the unescaped input item of the task.
			message = PluginUtils.unescape(PluginUtils.getValue(inputItems, "input"));
			
			layout = (LinearLayout) view.findViewById(R.id.PluginMessageFragmentLayout);
			
			String keepScreenOn = PluginUtils.getValue(control, "KeepScreenOn", "false");
		
			// Only the exact string true in the KeepScreenOn control item keeps the screen on
			// while the layout is shown.
			if (keepScreenOn.equals("true"))
			{
				DebugLog.log(DEBUG, TAG, "setKeepScreenOn");
				layout.setKeepScreenOn(true);
			}
		}
		else
		{
			// Without a task, a placeholder text is shown and the empty label hides the button.
			message = "default text for screen message";
			textSize = -1;
			label = "";
		}
		
		okButton = (Button)view.findViewById(R.id.PluginEventTaskMessage_OKButton);
		
		
		// The button is shown, tinted with the AppState button color, only when the label is
		// non-empty.
		if (label.length() > 0)
		{
			okButton.getBackground().setColorFilter(AppState.getButtonColor(), PorterDuff.Mode.MULTIPLY);
			okButton.setText(PluginUtils.unescape(label));
			okButton.setOnClickListener(this);
		}
		else
		{
			okButton.setVisibility(Button.GONE);
		}
		
		messageView = (TextView)view.findViewById(R.id.PluginEventTaskMessage_MessageTextView);
		if( textSize != -1)
			messageView.setTextSize(textSize);
		
		messageView.setTextColor(colorId);
		// Each pair of literal characters backslash and n becomes a real line break, so a message
		// holding that pair between two words shows them on two lines.
		message = message.replace("\\n", System.getProperty("line.separator"));
		messageView.setText(message);
				
		return view;
	}
	
	@Override
	public void a(Activity activity)
	{
		super.a(activity);
		try
		{			
			// The host activity must implement FragmentViewListener; otherwise a
			// ClassCastException naming it is thrown.
			listener = (FragmentViewListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
		}
	}

	@Override
	public void d(Bundle b)
	{
		// listener is set in a(Activity), so that must have run before this call.
		listener.onFragmentReady();
		super.d(b);
	}

	@Override
	public void onClick(View v)
	{
		// Ends the fragment with an empty result.
		listener.onFragmentFinished("");
	}
	
}
