/*
 * Builds a scrollable form from a task's item list and writes what the user entered back as
 * session or resource values. onCreateView parses the task's input items into rows, one
 * LinearLayout each, and parses its output items into a lookup list. Each row's tag holds an
 * "index:value" string, and the change listeners get the row layout. When the OK button or a
 * closebutton row is clicked, or storeValues is called, handleItems reads every row tag in order.
 * applyOutputTag then sends each value to the variable named by the output item with the same
 * index. onAttach must run before onActivityCreated, and onCreateView must fill outputItems before
 * any tag is applied.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.StatusCodes;
import fi.elratix.plugin.StateDrawables;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.IndexVariable;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

public class FormFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private final static String TAG = "FormFragment";

	private final static boolean DEBUG = false;
	
	private final static String TRUE_STRING = "true";

	private final static String FALSE_STRING = "false";

	/**
	 * Set from the activity's base context in onCreateView; the row builders use it, so they only
	 * work after that point.
	 */
	Context context;

	/**
	 * Written by the takeimage click handler just before the camera is launched, and read back
	 * through getCameraUri.
	 */
	Uri cameraUri;

	/**
	 * Output variable name for the pending camera capture; it is empty when no output item shares
	 * the takeimage row's index.
	 */
	String cameraTag;

	PluginUserInterface userInterface;
	
	Button button;

	PluginTask task;
	
	TextView textView;
	
	String label;
	
	PluginViewCallback listener;
	
	LinearLayout.LayoutParams itemParams;
	
	LinearLayout.LayoutParams dividerParams;
	
	LinearLayout mainLayout;
	
	LinearLayout footerLayout;
	
	ScrollView scrollView;
	
	TextView headerView;
	
	Button okButton;
	
	EditText editText;
	
	ArrayList<IndexVariable> inputItems;

	ArrayList settings;
	
	ArrayList<IndexVariable> outputItems;
	
	boolean closePressed = false;
	
	boolean readOnly = false;

	boolean enabled = true;

	FormFragment parent = null;

	/**
	 * Row layouts in display order. Unparsed-input and unparsed-output rows are added first, then
	 * one row per sorted input item; handleItems walks the same list.
	 */
	ArrayList<LinearLayout> itemViews = new ArrayList<LinearLayout>();

	long taskId = -1;

	String startValue = "";
	
	/**
	 * The name is resolved in package fi.elratix.upcode. An unknown name gives id 0, for which
	 * getDrawable throws Resources.NotFoundException.
	 */
	private int getDrawableMinWidth(String name)
	{
		int id = getResources().getIdentifier(name, "drawable", "fi.elratix.upcode");

		Drawable bd = getResources().getDrawable(id);
		
		return bd.getMinimumWidth();
	}

	/**
	 * The task travels in the arguments Bundle under "task", and onCreateView reads it back with
	 * the same key, so PluginTask has to be Serializable.
	 */
	public static FormFragment newInstance(PluginTask t)
	{
		Logger.log(DEBUG, TAG, "FormFragment newInstance");

		Bundle args = new Bundle();
		args.putSerializable("task", t);

		FormFragment newFr = new FormFragment();
		newFr.setArguments(args);
		return newFr;
	}

	public static void init()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// listener is only assigned in onAttach, so this relies on attach having run first;
		// onShown is called before the superclass method.
		listener.onShown();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.log(DEBUG, TAG, "onActivityResult");
		
		// Only the request code is passed on; resultCode and data are not used here before the
		// superclass call.
		getActivity().runOnUiThread(new ToastRunnable(this, requestCode));
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public Uri getCameraUri()
	{
		return cameraUri;
	}

	public String getCameraTag()
	{
		return cameraTag;
	}

	public void onCameraResult(int requestCode, int resultCode, Intent data)
	{
		Logger.log(DEBUG, TAG, "onCameraResult requestCode" + requestCode);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		Logger.log(DEBUG, TAG, "onAttach");
		
		
		// The activity must implement PluginViewCallback; a failed cast is rethrown with a message
		// naming the activity.
		try
		{
			listener = (PluginViewCallback)activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
		}
		
		Logger.log(DEBUG, TAG, "onAttach done");
	}
	
	public void storeValues()
	{
		Logger.log(DEBUG, TAG, "FragmentClosed STORE SAVE VALUES");
		
		// Unlike onClick, this does not check or set closePressed, so it can store values again
		// after the form was closed by a click.
		handleItems();	
	}
	
	/**
	 * Parse output tag from generic string
	 * 
	 * @param tag
	 */
	private void applyOutputTag(String tag)
	{
		// Rows built without a tag, such as spacer and closebutton rows, reach here as null and
		// are skipped.
		if (tag == null || tag.length() <= 0)
			return;

		Logger.log(DEBUG, TAG, "SetOutput tag: " + tag);
		String[] data = AppUtils.PAIR_SPLITTER.split(tag);

		// Only the first colon splits the tag, so the value may itself contain colons: "3:a:b"
		// gives index 3 and value "a:b".
		int sep = tag.indexOf(":");

		if (sep > -1)
		{
			String idStr  = tag.substring(0, sep);
			String valStr = tag.substring(sep + 1, tag.length());
			// A non-numeric index makes parseInt throw NumberFormatException, which is not caught
			// in this method or in handleItems.
			int  index = Integer.parseInt(idStr);
			
			// Every output item with a matching index is updated, not only the first. For "3:red"
			// and an output item with index 3 and value "color", the call is
			// setSessionOrResource("color", "red"). An empty value, as in "3:", writes nothing.
			for (IndexVariable var : outputItems)
			{
				if (var.index == index)
				{
					if (var.value != null && var.value.length() > 0 && valStr != null && valStr.length() > 0)
					{
						Logger.log(DEBUG, TAG, "set " + var.value);
						Logger.log(DEBUG, TAG, "set " + data[1]);
						PluginController.getInstance().setSessionOrResource(var.value, valStr);
					}
				}
			}
		}
	}

	/**
	 * Handle form items input by user
	 */
	private void handleItems()
	{
		Logger.log(DEBUG, TAG, "do items: " + itemViews.size());
		
		// Tags are applied in itemViews order, so if two rows share an index the later row's value
		// is written last.
		for (int i = 0; i < itemViews.size(); i++)
		{
			Logger.log(DEBUG, TAG, "handle output: " + i);

			String tag;
			
			try
			{
				LinearLayout layout = (LinearLayout)itemViews.get(i);
				tag  = (String)layout.getTag();
				Logger.log(DEBUG, TAG, "got tag: " + tag);
			} catch (Exception e)
			{
				Logger.logLevel(DEBUG, TAG, "getting tag failed" + e.getMessage(), Log.ERROR);
				// A failed tag read ends the whole pass, so rows after the failing one are not
				// stored.
				return;
			}
			applyOutputTag(tag);
		}
	}
		
	/**
	 * Stores the form values and notifies the listener; only the first click is handled.
	 */
	@Override
	public void onClick(View view)
	{
		Logger.log(DEBUG, TAG, "FragmentClosed STORE SAVE VALUES");
		
		if (closePressed)
		{
			Logger.log(DEBUG, TAG, "Close button already pressed, do nothing");
			return;
		}
		
		// Nothing here resets this flag. Any later click, from the OK button or from any
		// closebutton row (all use this listener), is ignored.
		closePressed = true;
		
		handleItems();

		// Values are stored before the listener hears of the close, so the session already holds
		// them when onTitleChanged runs.
		listener.onTitleChanged("");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		
		Logger.log(DEBUG, TAG, "onItemSelected " + parent.getClass().toString());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		Logger.log(DEBUG, TAG, "onNothingSelected " + parent.getClass().toString());
	}


	private void initViews()
	{

	}

    


	/**
	 * StateListDrawable uses the first state set that matches, so checked shows the green ball and
	 * the negated state covers every unchecked case.
	 */
	public static StateListDrawable createBallDrawable(Context context)
	{
		Bitmap greenBall = BitmapFactory.decodeResource(context.getResources(),R.drawable.green_ball);
		Bitmap grayBall = BitmapFactory.decodeResource(context.getResources(),R.drawable.gray_ball);
		StateListDrawable bd = new StateListDrawable();
		BitmapDrawable pressed = new BitmapDrawable(context.getResources(), greenBall);
		BitmapDrawable unpressed = new BitmapDrawable(context.getResources(), grayBall);

		// Add State Pairs Here
		bd.addState(new int[] { android.R.attr.state_checked }, pressed);
		bd.addState(new int[] { -android.R.attr.state_checked }, unpressed);
		return bd;
	}

	/**
	 * Two layers: a rounded gradient background inset 5 px on each side, and on top a copy clipped
	 * from the left. A SeekBar drives the clip through the drawable's level, so the visible width
	 * of the top gradient follows the progress.
	 */
	private Drawable createProgressDrawable(int from, int to, int background)
	{
		int[] colors = new int[2];
		colors[0] = from;
		colors[1] = to;
		
		// The gradient runs bottom to top from "from" to "to". The background gradient below also
		// starts at "from" but ends at "background".
		GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		progress.setCornerRadius(50f);
		ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		colors = new int[2];
		colors[0] = from;
		colors[1] = background;
		
		GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		bgDrawable.setCornerRadius(50f);
		
		InsetDrawable scaleDrawable = new InsetDrawable(bgDrawable, 5, 5, 5, 5);
		
		Drawable[] layers = new Drawable[2];
		layers[0] = scaleDrawable;
		layers[1] = progressClip;

		LayerDrawable progressBarDrawable = new LayerDrawable(layers);
	
		return progressBarDrawable;
	}
	
	
	private static StateListDrawable createCheckDrawable(Context context)
	{
		Bitmap checkmark = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_small);
		// Both bitmaps are 10 px wider and taller than the checkmark, which leaves a 5 px margin
		// on each side. A 20x20 checkmark gives a 30x30 box with the icon drawn at (5,5).
		Bitmap checked = Bitmap.createBitmap(checkmark.getWidth() + 10, checkmark.getHeight() + 10, Bitmap.Config.ARGB_8888);
		Bitmap unchecked = Bitmap.createBitmap(checkmark.getWidth() + 10, checkmark.getHeight() + 10, Bitmap.Config.ARGB_8888);

		drawBorder(checked, 5);
		drawBitmapOnto(checked, checkmark, 5);

		// The unchecked box gets the same white fill and border but no icon, so the two states
		// differ only by the checkmark.
		drawBorder(unchecked, 5);

		StateListDrawable bd = new StateListDrawable();
		BitmapDrawable uncheckedDrawable = new BitmapDrawable(context.getResources(), unchecked);
		BitmapDrawable checkedDrawable = new BitmapDrawable(context.getResources(), checked);

		// Add State Pairs Here
		bd.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		bd.addState(new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
		return bd;
	}
	
	private LinearLayout createTextItem(IndexVariable input, int fontSize, int fontColour)
	{
		Logger.log(DEBUG, TAG, "do textbox");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(dividerParams);
		// textbox entries carry no value for the output list
		layout.setTag(Integer.toString(input.index) + ":");

		TextView inputText = new TextView(context);

		// label text
		inputText.setLayoutParams(dividerParams);
		// Replaces the two characters backslash and n, as they appear in the decoded text, with
		// the platform line separator.
		inputText.setText(PluginHelper.urlDecode(input.value).replace("\\n",System.getProperty("line.separator")));
		inputText.setTextColor(fontColour);
		inputText.setTextSize(fontSize);

		layout.addView(inputText);

		return layout;
	}

	private LinearLayout createSeekBarItem(IndexVariable input, int fontSize, int fontColour)
	{
		Logger.log(DEBUG, TAG, "do seekBar");
		LinearLayout layout = new LinearLayout(context);

		layout.setLayoutParams(itemParams);

		Logger.log(DEBUG, TAG, "input value: " + input.value);
		Logger.log(DEBUG, TAG, "selected value: " + input.selectedValue);

		// input.value is a comma separated list:
		// thumb drawable name,min,max,step
		// input.selectedValue defines the default selected
		String[] data = input.value.split(",");

		// Defaults used when the value does not have exactly four fields: range 0 to 10, step 1,
		// and an empty thumb name.
		int min = 0;
		int max = 10;
		int step = 1;
		String thumbDrawable = "";

		if (data.length == 4)
		{
			thumbDrawable = data[0];
			min = Integer.parseInt(data[1]);
			max = Integer.parseInt(data[2]);
			step = Integer.parseInt(data[3]);

		}

		int selected;

		if (input.selectedValue.length() > 0)
		{
			selected = Integer.parseInt(input.selectedValue);
		} else
		{
			Logger.log(DEBUG, TAG, "count selected: min " + min + " max " + max);
			// Without a stored selection the midpoint is used; min 10 and max 50 give 30.
			selected = ((min + max) / 2);
			Logger.log(DEBUG, TAG, "count selected: " + selected);
		}

		// The bar runs from 0 to levels, so its progress is the offset from min. With min 10 and
		// max 50: a selection of 30 gives progress 20. A selection of 5 is below min and gives 0.
		// A selection of 70 is capped at 40.
		int levels = max - min;
		
		if (selected < min)
			selected = 0;
		else
		{
			selected -= min;
			if (selected > levels)
				selected = levels;
		}

		Logger.log(DEBUG, TAG, "Selected is set to " + selected);
		
		TableRow.LayoutParams local = new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f);
		local.weight = 7f;
		
		TextView inputText = new TextView(context);

		// label text
		inputText.setLayoutParams(local);
		
		// The label shows the real value, offset plus min, so progress 20 with min 10 displays 30.
		inputText.setText(String.valueOf(selected + min));
		inputText.setTextColor(fontColour);
		inputText.setTextSize(fontSize);

		SeekBar seekBar = new SeekBar(context);
		seekBar.setMax(levels);
		// Progress colours come from the active user interface: the foreground to text box
		// gradient is the filled part, and the button colour is the background end.
		seekBar.setProgressDrawable(createProgressDrawable(userInterface.getForegroundColor(), userInterface.getTextBoxColor(), userInterface.getButtonColor()));

		// The thumb name comes from the first field of the value and is looked up as a drawable
		// resource.
		int dwWidth = getDrawableMinWidth(thumbDrawable);
		
		Drawable thumb = loadScaledDrawable(thumbDrawable, context); 
		
		seekBar.setThumb(thumb);
		seekBar.setProgress(selected);
		seekBar.setVisibility(View.VISIBLE);
		seekBar.setBackgroundColor(userInterface.getBackgroundColor());

		LinearLayout.LayoutParams local1 = new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f);
		local1.weight = 3f;

		
		// Half the thumb's minimum width is used as padding on each side, so the thumb is not cut
		// off at either end of the track.
		seekBar.setPadding(dwWidth / 2, 0, dwWidth / 2, 0);
		
		seekBar.setLayoutParams(local1);

		// The step is only handed to SeekBarListener; the bar itself moves in steps of 1 between 0
		// and levels.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, step, min, layout, input, inputText));

		layout.addView(inputText);

		layout.addView(seekBar);

		return layout;
	}

	private Drawable loadScaledDrawable(String name, Context context)
	{
		int id = getResources().getIdentifier(name, "drawable", "fi.elratix.upcode");
		
		// Two tones are blended from the button colour with arguments 75 and 200 and passed with
		// the resource id to build the thumb's state drawable.
		int light = userInterface.blendButton(75);
		int darkness = userInterface.blendButton(200);
		
		return StateDrawables.createTwoToneStateDrawable(id, light, darkness, context);
	}


	private LinearLayout createSpacerItem(IndexVariable input, int fontSize, int fontColour)
	{
		LinearLayout layout = new LinearLayout(context);

		// value defines the dimension
		int space = Integer.parseInt(PluginHelper.urlDecode(input.value));

		LinearLayout.LayoutParams local = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, space, 1f);
		
		// No tag is set on this row, so handleItems reads null and applyOutputTag skips it.
		layout.setLayoutParams(local);

		View spacer = new View(context);

		spacer.setLayoutParams(new LinearLayout.LayoutParams(PluginHelper.invalidId(), PluginHelper.invalidId()));

		layout.addView(spacer);
		
		return layout;
	}

	private LinearLayout createButtonItem(IndexVariable input, int fontSize, int fontColour)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(itemParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TableRow.LayoutParams local = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

		Button button = new Button(context);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(local);
		button.setText(PluginHelper.urlDecode(input.value));
		// The button's existing background is multiplied by the theme button colour rather than
		// replaced.
		button.getBackground().setColorFilter(userInterface.getButtonColor(), PorterDuff.Mode.MULTIPLY);
		// Shares onClick with the OK button, so clicking this stores the form the same way.
		button.setOnClickListener(this);

		layout.addView(button);
		
		return layout;
	}

	private LinearLayout createErrorItem(IndexVariable input, int fontSize, int fontColour)
	{
		Logger.log(DEBUG, TAG, "input value or variable is null");

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(itemParams);
		// If an output item has index 0 and a non-empty name, this row writes the text "null" to
		// it when the form is stored.
		layout.setTag(Integer.toString(0) + ":null");
		TextView inputText = new TextView(context);
		inputText.setText("error in item");
		layout.addView(inputText);

		return layout;
	}
	
	private StateListDrawable createSelectorDrawable(int activated, int unactivated)
	{
		StateListDrawable drawable = new StateListDrawable();
		
		GradientDrawable unactivatedDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]
		{ unactivated, unactivated });
		unactivatedDraw.setShape(GradientDrawable.RECTANGLE);

		GradientDrawable activatedDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]
		{ activated, activated });
		activatedDraw.setShape(GradientDrawable.RECTANGLE);

		// Add State Pairs Here

		drawable.addState(new int[]
		{ android.R.attr.state_pressed }, activatedDraw);
		drawable.addState(new int[]
		{ android.R.attr.state_focused }, activatedDraw);
		drawable.addState(new int[] {}, unactivatedDraw);

		return drawable;
	}

	private LinearLayout createRadioItem(IndexVariable input, int fontSize, int fontColour)
	{
		int color = -16777216;
		
		Logger.log(DEBUG, TAG, "do checkbox");

		LinearLayout layout = new LinearLayout(context);

		layout.setLayoutParams(itemParams);

		// Starts with "nothing selected" so that a value is written for this index even if the
		// user never picks an option.
		layout.setTag(Integer.toString(input.index) + ":nothing selected");

		// value is comma separated list of options
		String[] options  = input.value.split(",");
		String selected   = PluginHelper.urlDecode(input.selectedValue);
		
		// Buttons get ids 0, 1, 2… in option order; rsID stays -1 when no option matches the
		// decoded selection, and then nothing is checked.
		int rdID = 0;
		int rsID = -1;
		
		RadioGroup ll = new RadioGroup(context);
		ll.setLayoutParams(dividerParams);

		PluginHelper.setRadioGroupBackground(ll, context.getResources().getDrawable(R.drawable.radiobuttongroup));
		
		for (String option : options)
		{
			RadioButton rb = new RadioButton(context);

			String extracted = option.trim();
			String decoded   = PluginHelper.urlDecode(extracted);
			
			rb.setText(decoded);

			rb.setTextColor(color);
			rb.setTextSize(fontSize);

			rb.setButtonDrawable(createBallDrawable(context));

			rb.setId(rdID);
			
			// The decoded selection is compared with the decoded option text. If
			// two options match, the last one wins.
			if (selected.equals(decoded))
				rsID = rdID;
			
			// The listener gets the raw option text (before trim and decode) together with the row
			// layout whose tag is stored later.
			rb.setOnCheckedChangeListener(new TagCheckListener(this, layout, input, option));

			ll.addView(rb);
			rdID++;
		}
		
		if (rsID > -1)
			ll.check(rsID);
		
		layout.addView(ll);

		return layout;
	}
	
	private LinearLayout createCheckboxItem(IndexVariable input, int fontSize, int fontColour, int color)
	{
		Logger.log(DEBUG, TAG, "do checkbox");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(itemParams);
		
		// The default tag is "index:false", and it becomes "index:true" below when the stored
		// selection decodes to "true" in any letter case.
		layout.setTag(Integer.toString(input.index) + ":false");

		CheckBox checkBox = new CheckBox(context);
		// label from value
		checkBox.setText(PluginHelper.urlDecode(input.value));

		checkBox.setTextColor(fontColour);
		checkBox.setTextSize(fontSize);
		
	    checkBox.setButtonDrawable(createCheckDrawable(context));

		if (PluginHelper.urlDecode(input.selectedValue).equalsIgnoreCase(TRUE_STRING))
		{
			// The check state is set before the listener is attached, so this initial state does
			// not reach FormCheckListener; the tag is set directly instead.
			checkBox.setChecked(true);
			layout.setTag(Integer.toString(input.index) + ":true");
		}

		checkBox.setOnCheckedChangeListener(new FormCheckListener(this, layout, input));

		layout.addView(checkBox);

		return layout;
	}
	
	/**
	 *  View construction
	 *  Constructs main view and items from input parameters 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.plugin_ui_taskfragments_form_fragment, container, false);

		// The context must be set before any row builder runs, since they all create views with
		// it.
		context = super.getActivity().getBaseContext();
		
		task = (PluginTask) this.getArguments().getSerializable("task");
		
		userInterface = PluginController.getInstance().getActivePluginUserInterface("FormFragment onCreateView");
		
		view.setBackgroundColor(Color.TRANSPARENT);
		
		initViews();
		
		try
		{
			userInterface.getTextColor();
			int color = userInterface.getTextBoxColor();

			String buttonLabel = "  OK  ";

			// Both parameter sets must exist before the row builders run; they differ only in
			// bottom margin, 20 for item rows and 5 for dividers.
			itemParams = new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f);
			itemParams.bottomMargin = 20;

			dividerParams = new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f);
			dividerParams.bottomMargin = 5;
			
			if (task != null)
			{
				taskId = task.getId();
				
				// The task's output params text is the OK button label; an empty label hides the
				// button below.
				buttonLabel = task.getOutputParams();
	
				int textSize = task.getParamSize(0);
				int fontColour = task.getParamColor(0);
				
				readOnly = task.getPanel();

				Logger.log(DEBUG, TAG, "start with : " + task.getInputsText());
				
				inputItems = new ArrayList<IndexVariable>();
				String input = task.getInputsText();
		        // parseItems returns the text it could not parse. That remainder gets a second
		        // pass after resource replacement and URL decoding, and anything still left is
		        // shown as an error row.
		        String trimmed = PluginHelper.parseItems(inputItems, input, view.getContext());
				
				if (trimmed.length() > 0)
				{
					String processed = PluginController.getInstance().replaceGetResources(trimmed);
					String decoded   = PluginHelper.urlDecode(processed);
					trimmed = PluginHelper.parseItems(inputItems, decoded, view.getContext()).trim();
										
					if (trimmed.length() > 0)
					{
						Logger.logLevel(DEBUG, TAG, "INPUT Not handled : " + trimmed, Log.ERROR);

						// This row goes into itemViews before any real item, so it appears at the
						// top of the form. Its tag "0:null" is treated like the one from
						// createErrorItem.
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(itemParams);
						layout.setTag(Integer.toString(0) + ":null");
						TextView inputText = new TextView(view.getContext());
						inputText.setText("Input not handled: " + trimmed);
						inputText.setTextSize(textSize);
						inputText.setTextColor(fontColour);
						layout.addView(inputText);
						itemViews.add(layout);
					}
				}
				// Rows are built in the order set by ValueComparator, not in the order the items
				// appear in the task text.
				Collections.sort(inputItems, new ValueComparator(this));
        
				// placeholder for output items
				outputItems = new ArrayList<IndexVariable>();
				String output = task.getInputParamsText();
				// The output items are not shown as rows; they only map an index to the variable
				// name used by applyOutputTag and findOutputValue.
				trimmed = PluginHelper.parseItems(outputItems, output, view.getContext());

				if (trimmed.length() > 0)
				{
					String decoded = PluginHelper.urlDecode(PluginController.getInstance().replaceGetResources(trimmed));
					trimmed = PluginHelper.parseItems(outputItems, decoded, view.getContext());
					if (trimmed.length() > 0)
					{
						Logger.logLevel(DEBUG, TAG, "OUTPUT Not handled : " + trimmed, Log.ERROR);
						
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(itemParams);
						layout.setTag(Integer.toString(0) + ":null");
						TextView inputText = new TextView(view.getContext());
						inputText.setText("Output not handled: " + trimmed);
						inputText.setTextSize(textSize);
						inputText.setTextColor(fontColour);
						layout.addView(inputText);
						itemViews.add(layout);
					}
				}	
			}
		
			mainLayout = (LinearLayout) view.findViewById(R.id.pluginFormFragmentMainlayout);

			settings = task.getMenuParams(context);

			String decodedMenu = PluginController.getInstance().replaceGetResources(task.getMenuParamsText());
			decodedMenu = PluginHelper.urlDecode(decodedMenu);
			
			// This replaces the list from getMenuParams above; only the decoded menu text is
			// searched for the settings.
			settings = PluginHelper.parseKeyValues(decodedMenu);
			
			String keepScreenOn = PluginHelper.findValueOrDefault(settings,"KeepScreenOn", "false");
			
			// Matched exactly, so only the lowercase "true" turns the setting on.
			if (keepScreenOn.equals("true"))
			{
				Logger.log(DEBUG, TAG, "setKeepScreenOn");
				mainLayout.setKeepScreenOn(true);
			}

			scrollView = (ScrollView) view.findViewById(R.id.pluginFormFragmentScrollView);

			String status = PluginHelper.findValueOrDefault(settings,"ShowScrollBar", "false"); 

			if (status.equals(TRUE_STRING))
			{
				// Keeps the scroll bar shown instead of letting it fade out.
				scrollView.setScrollbarFadingEnabled(false);
			}
			
			okButton = (Button) view.findViewById(R.id.pluginformFragmentbutton);
			
			if (buttonLabel.length() > 0)
			{
				okButton.setText(PluginHelper.urlDecode(buttonLabel));
				okButton.getBackground().setColorFilter(userInterface.getButtonColor(), PorterDuff.Mode.MULTIPLY);
				okButton.setOnClickListener(this);
			} else
			{
				okButton.setVisibility(View.GONE);
			}
			LinearLayout layout;
			
			for (IndexVariable input : inputItems)
			{
				// Size and colour are looked up per item index, while the error rows above use the
				// values for index 0.
				int textSize = task.getParamSize(input.index);
				int fontColour = task.getParamColor(input.index);
				
				Logger.log(DEBUG, TAG, "using font color " + Integer.toHexString(fontColour));
	
				// A missing value or type gives an error row instead of failing in the type checks
				// below.
				if (input.value == null || input.variable == null)
				{
					layout = createErrorItem(input, textSize, fontColour);
				}
				else if (input.variable.equalsIgnoreCase("textbox"))
				{
					layout = createTextItem(input, textSize, fontColour);
				}
				else if (input.variable.equalsIgnoreCase("spacer"))
				{
					layout = createSpacerItem(input, textSize, fontColour);
				}
				else if (input.variable.equalsIgnoreCase("closebutton"))
				{
					layout = createButtonItem(input, textSize, fontColour);
				}
				else if (input.variable.equalsIgnoreCase("inputtext"))
				{
					Logger.log(DEBUG, TAG, "do inputtext");
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);

					layout.setOrientation(LinearLayout.VERTICAL);

					TextView label = new TextView(view.getContext());

					// Starts as "index:" with an empty value, which applyOutputTag skips until the
					// tag changes.
					layout.setTag(input.index + ":");

					label.setLayoutParams(itemParams);
					label.setText(PluginHelper.urlDecode(input.value));
					label.setTextColor(fontColour);
					label.setTextSize(textSize);

					EditText editText = new EditText(view.getContext());

					editText.setTextSize(textSize);

					editText.setBackgroundColor(color);
					editText.setTextColor(fontColour);

					editText.setLayoutParams(itemParams);
					// The prefilled text is set before the watcher is attached, so it does not
					// reach EditTextWatcher. The tag stays "index:" and nothing is stored for
					// this row unless the text changes afterwards.
					editText.setText(PluginHelper.urlDecode(input.selectedValue));
					editText.addTextChangedListener(new EditTextWatcher(this, layout, input));

					layout.addView(label);
					layout.addView(editText);
				}
				else if (input.variable.equalsIgnoreCase("inputpassword"))
				{
					Logger.log(DEBUG, TAG, "do inputpassword");
					layout = new LinearLayout(view.getContext());

					layout.setLayoutParams(itemParams);

					layout.setOrientation(LinearLayout.VERTICAL);

					TextView label = new TextView(view.getContext());
					layout.setTag(Integer.toString(input.index) + ":");

					label.setLayoutParams(itemParams);
					label.setText(PluginHelper.urlDecode(input.value));
					label.setTextColor(fontColour);
					label.setTextSize(textSize);

					EditText editText = new EditText(view.getContext());
					// The input type and transformation hide the typed text. The prefilled text
					// and the watcher follow the same order as the inputtext branch.
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					editText.setTextColor(fontColour);

					editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editText.setTextSize(textSize);

					editText.setLayoutParams(itemParams);
					editText.setText(PluginHelper.urlDecode(input.selectedValue));
					editText.setBackgroundColor(color);
					editText.addTextChangedListener(new PasswordTextWatcher(this, layout, input));

					layout.addView(label);
					layout.addView(editText);
				}
				else if (input.variable.equalsIgnoreCase("edittext"))
				{
					Logger.log(DEBUG, TAG, "do edittext");

					layout = new LinearLayout(view.getContext());
					// No tag is set on this row, so handleItems reads null and skips it unless a
					// tag is set later. The editable text starts from input.value, not from
					// selectedValue.
					layout.setLayoutParams(itemParams);

					layout.setOrientation(LinearLayout.VERTICAL);

					EditText editText = new EditText(view.getContext());

					editText.setTextSize(textSize);
					editText.setText(PluginHelper.urlDecode(input.value));
					editText.setTextColor(fontColour);
					editText.setBackgroundColor(color);
					
					editText.setLayoutParams(itemParams);
					editText.addTextChangedListener(new EditTextWatcher(this, layout, input));
					layout.addView(editText);
				}
				else if (input.variable.equalsIgnoreCase("dropdown"))
				{
					Logger.log(DEBUG, TAG, "do dropdown");
					layout = new LinearLayout(view.getContext());

					layout.setLayoutParams(itemParams);

					layout.setTag(Integer.toString(input.index) + ":nothing selected");

					// The whole value is decoded before splitting, and each item is decoded again
					// below.
					String[] items = PluginHelper.urlDecode(input.value).split(",");
					ArrayList<String> values = new ArrayList<String>();

					for (String item : items)
					{
						Logger.log(DEBUG, TAG, "add item to dropdown: " + PluginHelper.urlDecode(item));
						
						values.add(PluginHelper.urlDecode(item));
					}
					Spinner spinner = new Spinner(view.getContext());

					spinner.setBackgroundColor(color);
					spinner.setClickable(true);

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, values);
					adapter.setDropDownViewResource(R.layout.plugin_ui_taskfragments_form_spinner);
					
					spinner.setAdapter(adapter);

					// set the selection using index
					String selected = PluginHelper.urlDecode(input.selectedValue);

					int pos = 0;

					// The first entry whose trimmed text equals the decoded selection is chosen.
					// With no match the spinner stays at position 0 while the tag still reads
					// "nothing selected".
					for (String value : values)
					{
						if (selected.equals(value.trim()))
						{
							spinner.setSelection(pos);
							break;
						}

						pos++;
					}

					spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, layout, input, values, fontColour, textSize, color));
					
					layout.addView(spinner);
				}
				else if (input.variable.equalsIgnoreCase("checkbox"))
				{
					layout = createCheckboxItem(input, textSize, fontColour, color);
				} 
				else if (input.variable.equalsIgnoreCase("radiobutton"))
				{
					layout = createRadioItem(input, textSize, fontColour);
				} 
				else if (input.variable.equalsIgnoreCase("image"))
				{
					Logger.log(DEBUG, TAG, "do image");
		
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					layout.setTag(input.index + ":");
		
					// getIdentifier returns 0 when no drawable has this name.
					int res = getResources().getIdentifier(input.value, "drawable", "fi.elratix.upcode");
					ImageView image = new ImageView(view.getContext());
		
					image.setImageResource(res);
		
					layout.addView(image);
				} 
				else 
					if (input.variable.equalsIgnoreCase("thumbnail"))
				{
					Logger.log(DEBUG, TAG, "do thumbnail " + input.index);

					layout = new LinearLayout(view.getContext());

					layout.setLayoutParams(itemParams);
					layout.setTag(Integer.toString(input.index) + ":");

					if (input.value != null && input.value.length() != 0)
					{
						try
						{
							Logger.log(DEBUG, TAG, "input.value: " + input.value);

							ExifInterface exif = new ExifInterface(PluginHelper.urlDecode(input.value));
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
							
							// Use BitmapFactory.Options to downscale the target image
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Set inJustDecodeBounds to true since we don't want the actual
							// bitmap, just the bounds
							options.inJustDecodeBounds = true;
							// With inJustDecodeBounds only the size is read into outWidth and
							// outHeight; no pixels are loaded.
							BitmapFactory.decodeFile(PluginHelper.urlDecode(input.value), options);
							
							// get aspect ratio
							float sw = options.outWidth;
							float sh = options.outHeight;
							float aspectRatio = (sw/sh);
							// The height keeps the aspect ratio at a fixed width of 200. A
							// 1600x1200 photo has ratio about 1.333 and gives height 150.
							int height = (int)(200.0f/aspectRatio);

							options = new BitmapFactory.Options();
							int sample = 1;
							// Doubles the sample size while half the current sampled width is
							// still at least 200. For width 1600 this gives 2, 4 and then 8, so
							// about 200 px are decoded before the exact scale below.
							while (sw / (sample * 2) >= 200) { sample *= 2; }
							options.inSampleSize = sample;
							options.inDither = false; // Disable Dithering mode
							options.inPurgeable = true;
							options.inInputShareable = true;
							options.inScaled = false;
							options.inTempStorage = new byte[16 * 1024];

							Bitmap bt = BitmapFactory.decodeFile(PluginHelper.urlDecode(input.value), options);

							Bitmap target = Bitmap.createScaledBitmap(bt, 200, height, false);

							ImageView image = new ImageView(view.getContext());

							Matrix matrix = new Matrix();

							// The EXIF orientation is applied after scaling. A 90 or 270 degree
							// turn swaps the sides, so a 200x150 thumbnail becomes 150x200.
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) 
							{
								matrix.postRotate(90);
								target = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
								matrix.postRotate(180);
								target = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
								matrix.postRotate(270);
								target = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
							}   

							image.setImageBitmap(target);
							layout.addView(image);
						} catch (Exception e)
						{
							Logger.log(DEBUG, TAG, "e: " + e.getMessage());

							TextView inputText = new TextView(view.getContext());
							inputText.setTextSize(textSize);
							inputText.setTextColor(fontColour);
							inputText.setText("error in image");
							layout.addView(inputText);
						}
					} else
					{
						Logger.log(DEBUG, TAG, "input.value is null ");

						int res = getResources().getIdentifier("delete", "drawable", "fi.elratix.upcode");
						ImageView image = new ImageView(view.getContext());
						image.setImageResource(res);
						layout.addView(image);
					}

					itemViews.add(layout);
					Logger.log(DEBUG, TAG, "done thumbnail");
					// This branch adds its row itself and skips the shared add at the end of the
					// loop; reaching that add as well would put the row in itemViews twice.
					continue;
				} 
				else 
					if (input.variable.equalsIgnoreCase("onlineimage"))
				{
					Logger.log(DEBUG, TAG, "do onlineimage");

					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					layout.setTag(input.index + ":");

					ImageView image = new ImageView(view.getContext());

					// A non-numeric value throws NumberFormatException, which reaches the outer
					// catch and stops the form build.
					long resourceId = Long.parseLong(input.value);

					ImageLoader.showItemImage(image, PluginController.getInstance().getActivePluginId(), resourceId, view.getContext());

					layout.addView(image);
				} 
				else 
					if (input.variable.equalsIgnoreCase("takeimage"))
				{
					Logger.log(DEBUG, TAG, "do takeimage");
					
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					layout.setTag(input.index + ":");

					TextView inputText = new TextView(view.getContext());

					inputText.setText(PluginHelper.urlDecode(input.value));
					inputText.setTextSize(textSize);
					inputText.setTextColor(fontColour);

					int res = getResources().getIdentifier("camera", "drawable", "fi.elratix.upcode");
					inputText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(res), null, null, null);

					PluginHelper.setViewBackground(inputText, createSelectorDrawable(userInterface.getForegroundColor(),0));

					// output variable that receives the captured image
					final String tag = findOutputValue(input.index);
					
					inputText.setOnClickListener(new View.OnClickListener()
					{ 
						@Override
						public void onClick(View v)
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

							// A MediaStore row is created first so the camera can write the image
							// to its Uri; the Uri and the output name stay in fields so the
							// activity can read them through the getters.
							cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							cameraTag = tag;

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							Logger.log(DEBUG, TAG, "FormFragment Launch Camera");
							// Started through the activity rather than the fragment, so the result
							// with code101 is delivered to the activity's onActivityResult.
							getActivity().startActivityForResult(intent, StatusCodes.code101);
						}
					});

					layout.addView(inputText);
				} 
				else if (input.variable.equalsIgnoreCase("weblink"))
				{
					Logger.log(DEBUG, TAG, "do weblink");
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					layout.setTag(input.index + ":");

					TextView textView = new TextView(view.getContext());

					// input.value contains link text and url
					String[] data = input.value.split(",");

					// With fewer than two fields the row stays empty but keeps its "index:" tag.
					if (data.length > 1)
					{
						String linkText = data[0];
						final String link = data[1];

						textView.setLayoutParams(itemParams);
						textView.setText(linkText);
						textView.setTextSize(textSize);
						textView.setTextColor(fontColour);
						textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
						textView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									String url = URLDecoder.decode(link, "UTF-8");

									Intent I = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

									startActivity(I);
								} catch (Exception e)
								{
									// A failure to decode or open the link, for example when no
									// app handles ACTION_VIEW, is only logged.
									Logger.logLevel(DEBUG, TAG,"open uri exception " + e.getMessage(), Log.ERROR);
								}
							}
						});

						layout.addView(textView);
					}
				} 
				else if (input.variable.equalsIgnoreCase("webimagelink"))
				{
					Logger.log(DEBUG, TAG, "do webimagelink");
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					layout.setTag(input.index + ":");

					// input.value contains resource drawable name and url
					String[] data = input.value.split(",");

					if (data.length > 1)
					{
						String resourceName = data[0];
						final String link = data[1];

						// The first field names a drawable resource, and the image opens the
						// second field as a URL just like weblink.
						int res = getResources().getIdentifier(resourceName, "drawable", "fi.elratix.upcode");

						ImageView image = new ImageView(view.getContext());

						image.setImageResource(res);
						
						PluginHelper.setViewBackground(image, createSelectorDrawable(userInterface.getForegroundColor(),0));
						
						image.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									String url = URLDecoder.decode(link, "UTF-8");

									Intent I = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

									startActivity(I);
								} catch (Exception e)
								{
									Logger.logLevel(DEBUG, TAG,"open uri exception " + e.getMessage(), Log.ERROR);
								}
							}
						});

						layout.addView(image);
					}
				} 
				else if (input.variable.equalsIgnoreCase("separator"))
				{
					TableRow.LayoutParams local = new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f);
		
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(local);
					layout.setTag(input.index + ":");
		
					int separatorColour;
					
					try
					{
						 // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB";
						 // anything else falls back to the fixed colour below.
						 separatorColour = Color.parseColor(input.value);
					} catch (IllegalArgumentException iae) 
					{
						separatorColour = -16777216;  
					}
					
					layout.setBackgroundColor(separatorColour);
					// The row has no child, so this minimum height of 5 is what makes the coloured
					// line visible.
					layout.setMinimumHeight(5);
					
				} else if (input.variable.equalsIgnoreCase("seekbar"))
				{
					layout = createSeekBarItem(input, textSize, fontColour);
				} else
				{
					layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(itemParams);
					// Unknown types keep their raw value in the tag, so storing the form writes it
					// to any matching output item: index 7 with value "foo" gives the tag "7:foo".
					layout.setTag(input.index + ":" + input.value);
					TextView inputText = new TextView(view.getContext());
					
					inputText.setText("unknown item " + input.index + " " + input.variable);
					layout.addView(inputText);
				}
	
				itemViews.add(layout);
			}
			
			// Rows are attached only after the loop ends, so an exception while building any row
			// makes the catch below return the view with no rows shown.
			for (LinearLayout item : itemViews)
			{
				mainLayout.addView(item);
			}

			

		} catch (Exception e)
		{
			Logger.logLevel(DEBUG, TAG,"error " + e.getMessage(), Log.ERROR);
		}

		return view;
	}

	private String findOutputValue(int index)
	{
		// The first output item with the index wins; an empty string means there is none.
		for (IndexVariable var : outputItems)
		{
			if (var.index == index)
			{
				return var.value;
			}
		}
	
		return "";
	}	

	private static void drawBorder(Bitmap bitmap, int width)
	{

		Paint paint = new Paint();

		Canvas canvas = new Canvas(bitmap);

		paint.setColor(Color.WHITE);
		// The whole bitmap is filled white before the border, so the area inside the frame is
		// opaque.
		canvas.drawPaint(paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);

		paint.setColor(Color.BLACK);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A stroke is centred on the rectangle's edge, so about half of the width is drawn outside
		// the bitmap and cut off.
		canvas.drawRect(rect, paint);
	}
	
	private static void drawBitmapOnto(Bitmap bg, Bitmap icon, int x) 
	{
		Paint paint = new Paint();
        Canvas canvas = new Canvas(bg);
        
        // The same offset is used on both axes, which centres the icon when the background is 2*x
        // larger in each dimension.
        canvas.drawBitmap(icon, x, x, paint);
	}
}
