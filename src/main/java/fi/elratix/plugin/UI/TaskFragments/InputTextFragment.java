/*
 * Asks the user for a line or block of text under a label, and sends the entered text to the host
 * activity when the button is pressed. onCreateView reads the label, hint, line count, colours and
 * button label from the task, and uses defaults when there is no task. It also attaches a
 * TextChangeWatcher that is given this fragment. The button starts disabled, and onClick sends the
 * public text field. The host must implement FragmentViewListener, which is told when the fragment
 * is ready.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class InputTextFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = "InputTextFragment";
	private static final boolean DEBUG = false;
	String title;

	FragmentViewListener listener;

	Button button;
	TextView label;
	EditText editText;
	LinearLayout layout;
	Context context;
	public Task task;
	/**
	 * The value sent on click; it starts empty, and the methods in this class only read it.
	 */
	public String text = "";

	public static InputTextFragment newInstance(Task task) {
		DebugLog.log(DEBUG, TAG, "FormFragment newInstance");
		InputTextFragment fragment = new InputTextFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Puts transparency into the alpha byte above newColor, so 75 with 0x123456 gives 0x4B123456.
	 * newColor must carry no alpha bits, and transparency must stay below 128 for parseInt to
	 * succeed.
	 */
	public int makeColor(int newColor, int transparency) {
		String transparencyHex = Integer.toHexString(transparency);
		String colorWithAlpha = transparencyHex + "000000";

		int retColor = (Integer.parseInt(colorWithAlpha, 16)) + newColor;
		return retColor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.log(DEBUG, TAG, "onCreateView start");

		context = super.getActivity().getBaseContext();

		task = (Task) getArguments().getSerializable("task");

		View view = inflater.inflate(
				R.layout.plugin_ui_taskfragments_inputtext_fragment, container,
				false);
		view.setBackgroundColor(Color.TRANSPARENT);

		// Defaults used when the fragment has no task: an OK label, one line and no hint.
		String buttonTitle = "  OK  ";
		int textColor = AppState.getTextColor();
		ArrayList inputs = null;
		int fontSize = -1;
		String lines = "1";
		String hintText = "";

		if (task != null) {
			inputs = task.getInputs(context);
			ArrayList settings = task.getSettings(context);
			lines = PluginUtils.getSetting(settings, "lines", "1");
			buttonTitle = task.buttonLabel;
			hintText = task.getHint();
			hintText = PluginUtils.translate(hintText);
			fontSize = task.getTextSize(0);
			int defaultTextColor = task.getTextColor(0);
			// A value of -1 means the task sets no colour, which keeps the app text colour.
			if (defaultTextColor != -1)
				textColor = defaultTextColor;

			layout = (LinearLayout) view
					.findViewById(R.id.plugininputtextfragmentlayout);

			// keep screen on setting
			String keepScreenOn = PluginUtils.getSetting(settings,
					"KeepScreenOn", "false");
			if (keepScreenOn.equals("true")) {
				DebugLog.log(DEBUG, TAG, "setKeepScreenOn");
				layout.setKeepScreenOn(true);
			}

		}

		label = (TextView) view
				.findViewById(R.id.plugininputtextfragmenttextView);
		label.setText(PluginUtils.translate(PluginUtils.getSetting(inputs, "input")));
		label.setTextColor(textColor);
		if (fontSize != -1)
			label.setTextSize(fontSize);

		button = (Button) view.findViewById(R.id.plugininputtextfragmentbutton);
		if (buttonTitle.length() > 0) {
			button.setText(PluginUtils.translate(buttonTitle));
			button.getBackground().setColorFilter(AppState.getButtonColor(),
					PorterDuff.Mode.MULTIPLY);
			button.setOnClickListener(this);
			// The button starts disabled, and nothing in onCreateView enables it.
			button.setEnabled(false);
		} else
			button.setVisibility(View.GONE);

		editText = (EditText) view
				.findViewById(R.id.plugininputtextfragmenteditText);
		editText.setTextColor(textColor);
		// lines must be numeric. Above 1, the box gets that minimum height and its text starts at
		// the top instead of being centred vertically.
		int pLines = Integer.parseInt(lines);
		if (pLines > 1) {
			editText.setMinLines(pLines);
			editText.setGravity(Gravity.TOP);
		}
		editText.setHint(PluginUtils.translate(hintText));
		// The hint uses the text colour with alpha 75 (0x4B).
		editText.setHintTextColor(makeColor(
				textColor & 0x00FFFFFF, 75));
		editText.setBackgroundColor(AppState.getEditBackgroundColor());

		editText.addTextChangedListener(new TextChangeWatcher(this));

		return view;
	}

	/**
	 * The host activity must implement FragmentViewListener; a failed cast is rethrown with a
	 * message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.log(DEBUG, TAG, "onAttach");

		// bind to Activity
		try {
			listener = (FragmentViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement FragmentViewListener");
		}
		DebugLog.log(DEBUG, TAG, "onAttach done");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// tell the activity the fragment is ready
		listener.onFragmentReady();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends text as it stands at the moment of the click.
	 */
	@Override
	public void onClick(View v) {
		DebugLog.log(DEBUG, TAG, "onClick");
		listener.sendResult(text);
	}

}
