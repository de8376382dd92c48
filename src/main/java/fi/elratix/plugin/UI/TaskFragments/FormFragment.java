/*
 * Builds a form screen from a serialized Task and writes the user's answers into app variables
 * when the form closes. newInstance stores the task in the fragment arguments, and onCreateView
 * reads it back. onCreateView parses the task's input and output definitions into FormItem lists
 * and turns each input item into one LinearLayout row kept in itemLayouts. Each row can carry a
 * String tag of the form id:value; saveValues walks the rows and hands each tag to setOutput,
 * which finds the output item with the same id and stores the value under the variable that output
 * item names. The host activity must implement FragmentViewListener, is told through it when a
 * button closes the form, and receives the camera results started from takeimage rows.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.FormItem;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.RequestCodes;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Acts as click listener for the submit button and for every closebutton row, so any of them saves
 * and closes; its spinner callbacks only log, because each dropdown row gets its own
 * DropdownListener.
 */
public class FormFragment extends Fragment implements OnClickListener,OnItemSelectedListener {
	private static final String TAG = "FormFragment";
	private static final boolean DEBUG = false;
	LinearLayout rootLayout;
	LinearLayout mainLayout;
	ScrollView scrollView;
	TextView titleView;
	Button submitButton;
	Button closeButton;
	TextView infoView;
	EditText editText;
	Context context;
	/**
	 * Filled from the task's input string, then sorted with FormItemComparator; one row is built
	 * per entry in that order.
	 */
	ArrayList inputItems;
	/**
	 * Output definitions: when an entry's id matches a row tag, its value is used as the name of
	 * the AppState variable that receives the row's value, and takeimage reads it through
	 * getValueById.
	 */
	ArrayList outputItems;
	String label;
	/**
	 * Set only when a takeimage row is clicked: the MediaStore entry the camera is asked to write
	 * into, paired with imageTag, the output value looked up for that row's id.
	 */
	Uri imageUri;
	String imageTag;
		
	boolean singleUse=false;
	boolean enabled =true;
	
	Task task ;
	ArrayList settings;
	FormFragment parentFragment = null;
	/**
	 * Rows in display order; error rows for unparsed input or output text come first because they
	 * are added before the item loop runs, and the String tag of each row is what saveValues
	 * reads.
	 */
	ArrayList itemLayouts = new ArrayList();                              
	long taskId = -1 ;
	String resultText = "";

	
	/**
	 * Pressed and focused states fill with chancolor and every other state with cambcolor.
	 * StateListDrawable uses the first entry whose states match, so the empty state set, which
	 * matches anything, must be added last or it would hide the other two. Callers pass the
	 * highlight color and 0, so an idle view is transparent and a touched one is highlighted.
	 */
	private StateListDrawable createStateDrawable(int chancolor, int cambcolor) {
	    StateListDrawable states = new StateListDrawable();
	        
	    GradientDrawable blend = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { cambcolor, cambcolor });
	    blend.setShape(GradientDrawable.RECTANGLE);
	        
	    GradientDrawable focused = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { chancolor, chancolor });
	    focused.setShape(GradientDrawable.RECTANGLE);
	        
	    //when state is pressed choose focused
	    states.addState(new int[] { android.R.attr.state_pressed }, focused); 
	    //gain focus and choose focused
	    states.addState(new int[] { android.R.attr.state_focused }, focused); 
	    //when nothing happens default to blend
	    states.addState(new int[] { }, blend);
	    return states;
	}

	
	/**
	 * The task goes into a Bundle under the key task, which onCreateView reads back with
	 * getArguments, so Task has to be Serializable for putSerializable.
	 */
	public static FormFragment newInstance(Task task) {
		DebugLog.log(DEBUG,TAG,"FormFragment newInstance");
		
		FormFragment f = new FormFragment();
		Bundle args = new Bundle();
		args.putSerializable("task", task);
		f.f(args);
		return f;
	}	
		

	/**
	 * Writes the current row values into app variables without telling the listener, unlike
	 * onClick, which also reports the close.
	 */
	public void closeFragment() {
		DebugLog.log(DEBUG,TAG,"FragmentClosed STORE SAVE VALUES");
		saveValues();	
	}

	FragmentViewListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.log(DEBUG,TAG,"onAttach");
		try {
			listener = (FragmentViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
		}
		DebugLog.log(DEBUG,TAG,"onAttach done");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		DebugLog.log(DEBUG,TAG,"onActivityResult");
	
			super.onActivityResult(requestCode, resultCode, data);
		
	}

	public void onCameraResult(int requestCode, int resultCode, Intent data) {    
		DebugLog.log(DEBUG,TAG,"onCameraResult requestCode" + requestCode);

	}
	
	public Uri getImageUri() {
		return imageUri;
	}

	public String getImageTag() {
		return imageTag;
	}
	@Override
	public void d(Bundle savedState) {
		// Notifies the listener that the form exists before the superclass call runs.
		listener.onFormCreated();
		super.d(savedState);
	}
	
	private void setupViews(){
	}
	
	@Override
	public void onClick(View v) {
		DebugLog.log(DEBUG,TAG,"FragmentClosed STORE SAVE VALUES");
		saveValues();	
		listener.onFormClosed("");
	}
		
	public static void doNothing() {
		// do nothing

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plugin_ui_taskfragments_form_fragment, container,false);
		context = getActivity().getBaseContext();
		task = (Task) getArguments().getSerializable("task");
		
		// A color of 0 is fully transparent, so whatever lies behind the fragment shows through.
		view.setBackgroundColor(0);
		
		setupViews();
		
		try{
			LinearLayout.LayoutParams paramsColumn = null;
			String submitText = "  OK  ";

			// -1 marks a size that has not been chosen yet; it becomes 20 below when nothing else
			// sets it.
			int textSize = -1;
			int textColor = AppState.getTextColor();
			// Rows span the full width with a 20 pixel gap below; the label params further down
			// use only 5 pixels so a text label sits close to what follows.
			paramsColumn = new TableRow.LayoutParams(PluginUtils.getFillWidth(),LayoutParams.WRAP_CONTENT,1.0f);
			paramsColumn.bottomMargin = 20;
			
			LinearLayout.LayoutParams paramsColumnLabel = null;
			paramsColumnLabel = new TableRow.LayoutParams(PluginUtils.getFillWidth(),LayoutParams.WRAP_CONTENT,1.0f);
			paramsColumnLabel.bottomMargin = 5;

			if(task!=null){
				taskId = task.getId();
				submitText = task.buttonText;
				textSize = task.getTextSize(0);
				// The task reports -1 for an unset size, so 20 is used instead.
				if(textSize == -1){ textSize = 20; }
				textColor = task.getTextColor(0);

				singleUse = task.isSingleUse();
				DebugLog.log(DEBUG,TAG, "start with : " + task.getInputs() );

				inputItems = new ArrayList();
				String inputValues = task.getInputs();
				
				// parseItems adds each item it recognises to inputItems and returns the text it
				// could not handle. That remainder gets a second pass after AppState variables are
				// replaced and the text is decoded, and whatever still remains is shown to the
				// user as an error row.
				String processedValues = PluginUtils.parseItems( inputItems, inputValues, view.getContext());
				if(processedValues.length() > 0){
					processedValues = AppState.replaceVariables(processedValues, view.getContext());
					processedValues = PluginUtils.decode(processedValues);
					processedValues = PluginUtils.parseItems(inputItems,processedValues, view.getContext()).trim();

					if(processedValues.length() > 0){
						DebugLog.log(DEBUG,TAG, "INPUT Not handled : " + processedValues, DebugLog.ERROR);
						LinearLayout errorMessage = new LinearLayout(view.getContext());
						errorMessage.setLayoutParams(paramsColumn);
						// The tag keeps the id:value shape so setOutput can split it like any
						// other row tag.
						errorMessage.setTag("0:null");
	
						TextView itemText = new TextView(view.getContext());
						itemText.setText("Input not handled: " + processedValues);
						itemText.setTextSize(textSize);
						itemText.setTextColor(textColor);
	
						errorMessage.addView(itemText);	
	
						itemLayouts.add(errorMessage);	
					}
				}
					
				// sort input items
				Collections.sort(inputItems, new FormItemComparator(this));
				
				outputItems = new ArrayList();
				
				String outputValues = task.getOutputs();
				
				// Same two-pass parse as for the inputs, this time filling outputItems.
				processedValues = PluginUtils.parseItems( outputItems, outputValues, view.getContext());
				if(processedValues.length() > 0){
					processedValues = AppState.replaceVariables(processedValues, view.getContext());
					processedValues = PluginUtils.decode(processedValues);
					processedValues = PluginUtils.parseItems(outputItems,processedValues, view.getContext());
					if(processedValues.length() > 0){
						DebugLog.log(DEBUG,TAG, "OUTPUT Not handled : " + processedValues, DebugLog.ERROR);
						LinearLayout errorMessage = new LinearLayout(view.getContext());
						errorMessage.setLayoutParams(paramsColumn);
						errorMessage.setTag("0:null");

						TextView itemText = new TextView(view.getContext());
						itemText.setText("Output not handled: " + processedValues);
						itemText.setTextSize(textSize);
						itemText.setTextColor(textColor);

						errorMessage.addView(itemText);	

						itemLayouts.add(errorMessage);	
					}
				}
					
				
				
			}
			if(textSize == -1 ){
				textSize = 20;
			}
			
			mainLayout =  (LinearLayout) view.findViewById(R.id.pluginFormFragmentMainlayout);
			settings = task.loadSettings(context);
			// GET SETTINGS from task item
			settings = PluginUtils.parseSettings( PluginUtils.decode(AppState.replaceVariables(task.getSettings(), view.getContext())) );

			// KEEP SCREEN ON
			if(PluginUtils.getSetting( settings, "KeepScreenOn", "false").equals("true")){
				DebugLog.log(DEBUG,TAG, "setKeepScreenOn");
				mainLayout.setKeepScreenOn(true);
			}
			
			scrollView =  (ScrollView) view.findViewById(R.id.pluginFormFragmentScrollView);								

			// SCROLL BAR
			if(PluginUtils.getSetting( settings, "ShowScrollBar", "false").equals("true")){
				// Keeps the scroll bar visible instead of letting it fade after scrolling.
				scrollView.setScrollbarFadingEnabled(false);
			}
			
			// BUTTON
			submitButton =  (Button) view.findViewById(R.id.pluginformFragmentbutton);

			// An empty button text from the task hides the submit button, leaving closebutton rows
			// as the only in-form way to save and close.
			if(submitText.length() > 0){
				submitButton.setText(PluginUtils.decode(submitText));
				// MULTIPLY tints the existing button background with the app's button color rather
				// than replacing it, so the platform's shape and pressed look remain.
				submitButton.getBackground().setColorFilter(AppState.getButtonColor(), PorterDuff.Mode.MULTIPLY);
				submitButton.setOnClickListener(this);
			} else {
				submitButton.setVisibility(View.GONE);
			}

			// Each input item produces exactly one row, chosen by a case-insensitive match on its
			// type; an item missing its value or type still gets an error row.
			for (Iterator iterator = inputItems.iterator(); iterator.hasNext();) {
				// handle items
				FormItem input = (FormItem) iterator.next();
				if( input.value != null && input.type != null){

					/*
					 * handle TextBox FormItem
					 */
					if(input.type.equalsIgnoreCase("textbox")){
						DebugLog.log(DEBUG,TAG, "do textbox");
						LinearLayout itemLayout = new LinearLayout(view.getContext());
						itemLayout.setLayoutParams(paramsColumnLabel);
						// The tag's value part is empty, so setOutput sets no variable for a plain
						// text row.
						itemLayout.setTag(input.id + ":" );
		
						TextView itemText = new TextView(view.getContext());
						itemText.setLayoutParams(paramsColumnLabel);
						itemText.setText(PluginUtils.decode(input.value));
						itemText.setTextColor(textColor);
						itemText.setTextSize(textSize);
						itemLayout.addView(itemText);	
						itemLayouts.add(itemLayout);
					/*
					 * handle CloseButton FormItem
					 */
						
					} else				
					if(input.type.equalsIgnoreCase("closebutton")){
	
						LinearLayout itemLayout = new LinearLayout(view.getContext());
						itemLayout.setLayoutParams(paramsColumn);
						itemLayout.setOrientation(LinearLayout.VERTICAL);
						itemLayout.setGravity(Gravity.CENTER);

						// WRAP_CONTENT keeps the button as wide as its text, centered in the
						// full-width row.
						TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
						Button button = new Button(view.getContext());
						button.setGravity(Gravity.CENTER);
						button.setLayoutParams(buttonParams);
						button.setText(PluginUtils.decode(input.value));
						button.getBackground().setColorFilter(AppState.getButtonColor(), PorterDuff.Mode.MULTIPLY);
						// Same listener as the submit button, so this button saves and closes the
						// form; its row has no tag, and setOutput ignores the resulting null.
						button.setOnClickListener(this);
		
						itemLayout.addView(button);	

						itemLayouts.add(itemLayout);
						} else
					/*
					 * handle InputText FormItem
					 */
		
					if(input.type.equalsIgnoreCase("inputtext")){
						DebugLog.log(DEBUG,TAG, "do inputtext");
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setOrientation(LinearLayout.VERTICAL);
		
						TextView itemText = new TextView(view.getContext());
						// The tag starts with an empty value; the InputTextWatcher gets this
						// layout and the item, and whatever tag the layout holds at close time is
						// what saveValues stores.
						layout.setTag(input.id + ":" );
						itemText.setTextSize(textSize);
						itemText.setLayoutParams(paramsColumn);
						itemText.setText(PluginUtils.decode(input.value));
						itemText.setTextColor(textColor);
						itemText.setTextSize(textSize);
		
		
						EditText itemEditText = new EditText(view.getContext());
						itemEditText.setTextSize(textSize);
						itemEditText.setLayoutParams(paramsColumn);
						// The label shows the item's value and the field starts with its
						// initialValue, both decoded.
						itemEditText.setText(PluginUtils.decode(input.initialValue));
						// add onchange event
						
						itemEditText.addTextChangedListener(new InputTextWatcher(this, layout, input));
		
						layout.addView(itemText);			
	
						layout.addView(itemEditText);	
						
		
						itemLayouts.add(layout);	
					} else
					if(input.type.equalsIgnoreCase("edittext")){
						DebugLog.log(DEBUG,TAG, "do edittext");
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setOrientation(LinearLayout.VERTICAL);
		
						EditText itemEditText = new EditText(view.getContext());
						itemEditText.setTextSize(textSize);
						// Unlike inputtext there is no label here: value is the starting text of
						// the field itself.
						itemEditText.setText(PluginUtils.decode(input.value));	
						itemEditText.setTextColor(textColor);
						itemEditText.setLayoutParams(paramsColumn);
						
						itemEditText.addTextChangedListener(new EditTextWatcher(this, layout, input));
		
						layout.addView(itemEditText);	
		
						itemLayouts.add(layout);	
					} else
					if(input.type.equalsIgnoreCase("dropdown")){
						DebugLog.log(DEBUG,TAG, "do dropdown");
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						// Until a selection is recorded the tag value is the text nothing
						// selected, which setOutput stores like any other non-empty value.
						layout.setTag(input.id + ":" + "nothing selected" );
		
						String separator = ",";
		
						// Options come from splitting value on commas, and each part is decoded
						// after the split.
						String messageValues[] = input.value.split(separator);
		
						ArrayList items = new ArrayList();
						for(String item: messageValues){
							DebugLog.log(DEBUG,TAG, "add item to dropdown: " + PluginUtils.decode(item));
							items.add( PluginUtils.decode( item ));
						}
		
		
						Spinner itemSpinner = new Spinner(view.getContext());
						itemSpinner.setClickable(true);
		
						ArrayAdapter adapter = new ArrayAdapter(view.getContext(),android.R.layout.simple_spinner_item, items);
						adapter.setDropDownViewResource(R.layout.plugin_ui_taskfragments_form_spinner);
						itemSpinner.setAdapter(adapter);
						
						String selectedValue = PluginUtils.decode(input.initialValue);
						
						// Selects the first option whose trimmed text equals the decoded
						// initialValue: for options a, b, c and initialValue b, count reaches 1
						// and the spinner starts on b. With no match the spinner stays on its
						// first entry.
						int count = 0;
						for(Iterator c = items.iterator(); c.hasNext();){
							String item = (String) c.next();
							if(selectedValue.equals(item.trim())){
								itemSpinner.setSelection(count);
								break;
							}
							count++;
						}
		
						
						
						itemSpinner.setOnItemSelectedListener(new DropdownListener(this,layout,input,items));
						
		
						layout.addView(itemSpinner);	
		
						itemLayouts.add(layout);	
					} else
					if(input.type.equalsIgnoreCase("checkbox")){
						DebugLog.log(DEBUG,TAG, "do checkbox");
						LinearLayout itemLayout = new LinearLayout(view.getContext());
						itemLayout.setLayoutParams(paramsColumn);
						// The tag value is the text true or false, so a box that is never touched
						// still stores its starting state on close.
						itemLayout.setTag(input.id + ":" + false);
						
						CheckBox checkBox = new CheckBox(view.getContext());
		
						checkBox.setText(input.value);
						checkBox.setTextColor(textColor);
						checkBox.setTextSize(textSize);
		
						// Any capitalisation of true in initialValue starts the box checked, and
						// the tag is rewritten to match.
						if(PluginUtils.decode(input.initialValue).equalsIgnoreCase("true")){
							checkBox.setChecked(true);
							itemLayout.setTag(input.id + ":" + true);
						}
		
						checkBox.setOnCheckedChangeListener(new CheckBoxListener(this,itemLayout,input));
		
						itemLayout.addView(checkBox);	
		
						itemLayouts.add(itemLayout);	
					} else
					if(input.type.equalsIgnoreCase("radiobutton")){
						DebugLog.log(DEBUG,TAG, "do checkbox");
						LinearLayout itemLayout = new LinearLayout(view.getContext());
						itemLayout.setLayoutParams(paramsColumn);
						itemLayout.setTag(input.id + ":" + "nothing selected" );
		
						String separator = ",";
		
						String messageValues[] = input.value.split(separator);
						String selectedValue =  PluginUtils.decode(input.initialValue);
		
						RadioGroup newRadioGroup = new RadioGroup(view.getContext());
						RadioButton newRadioButton;
						// check if selection
						int selectedId = -1;
						// Each radio button gets its position as view id, 0 for the first option,
						// so check can select it by that number; when several options match
						// initialValue the last one wins, because the loop does not stop early.
						int value = 0;
						for(String item: messageValues){
							newRadioButton = new RadioButton(view.getContext());
							String itemValue = item.trim();
							newRadioButton.setText(itemValue);
							newRadioButton.setTextColor(textColor);
							newRadioButton.setTextSize(textSize);
							newRadioButton.setId(value);
							// The display text is trimmed but not decoded, while the comparison
							// decodes it; the listener receives the untrimmed part.
							if(selectedValue.equals(PluginUtils.decode(itemValue)) ){
								selectedId = value;
							}
							newRadioButton.setOnCheckedChangeListener(new RadioButtonListener(this,itemLayout,input,item));
							newRadioGroup.addView(newRadioButton);	
							value++;
						}
						// check if something is in selectedValue, if yes selected that radiobutton
						if(selectedId > -1){
							newRadioGroup.check(selectedId);
						}
						itemLayout.addView(newRadioGroup);	
						itemLayouts.add(itemLayout);	
					} else 
					if(input.type.equalsIgnoreCase("image")){
						DebugLog.log(DEBUG,TAG, "do image" );
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":"  );
						
						// getIdentifier looks up a drawable whose name is the item's value in the
						// app package and returns 0 when no such drawable exists.
						int id = getResources().getIdentifier(
								input.value, "drawable", "fi.elratix.upcode");
						
						ImageView imageView = new ImageView(view.getContext());
						imageView.setImageResource(id);
						layout.addView(imageView);	
						itemLayouts.add(layout);	
					} else 
					if(input.type.equalsIgnoreCase("thumbnail")){
						DebugLog.log(DEBUG,TAG, "do thumbnail " + input.id );
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":" );
						
						// value is the image file path once decoded; an empty value shows the
						// delete drawable instead of a thumbnail.
						if(input.value != null && input.value.length() != 0){
							try {
								DebugLog.log(DEBUG,TAG,"input.value: "+ input.value);
								ExifInterface ei = new ExifInterface(PluginUtils.decode(input.value));
								int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

								final int MAX_IMAGE_SIZE = 200; // Maximum size for image
			
								// get dimensions of thumb
								BitmapFactory.Options optionsCheck = new BitmapFactory.Options();
								// With inJustDecodeBounds only the width and height are read, so
								// this first pass allocates no pixel memory.
								optionsCheck.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(PluginUtils.decode(input.value), optionsCheck);
								int width = optionsCheck.outWidth; 
								int height = optionsCheck.outHeight;
								// ratio keeps the aspect: a 1600 by 1200 photo gives 1.333, and
								// with the width fixed at 200 the height becomes 150.
								float ratio = (float) width / (float) height;
								
								width = MAX_IMAGE_SIZE;
								height = (int) ((float) width / (float) ratio);
	
								BitmapFactory.Options options = new BitmapFactory.Options();
								int sample = 1;
								// Doubles the sample size while half the sampled width still
								// reaches 200, so the decoded bitmap is never narrower than 200:
								// for a width of 1600 the sample goes 1, 2, 4, 8 and stops because
								// 1600 / 16 = 100, decoding at 200 wide.
								while (optionsCheck.outWidth / (sample * 2) >= MAX_IMAGE_SIZE) { sample *= 2; }
								options.inSampleSize = sample;
								options.inDither=false;                     
								options.inPurgeable=true;                  
								options.inInputShareable=true;              
								options.inScaled = false;
								options.inTempStorage=new byte[16 * 1024]; 
	
								Bitmap bitmap = BitmapFactory.decodeFile(PluginUtils.decode(input.value), options);
								
								// The target size comes from the stored pixels before any
								// rotation, so after a 90 degree turn a 200 by 150 thumbnail
								// becomes 150 by 200.
								bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
								ImageView imageView = new ImageView(view.getContext());
								// EXIF orientations 6, 3 and 8 mean the stored image must be
								// turned 90, 180 and 270 degrees clockwise to appear upright; any
								// other value is drawn as stored.
								if (orientation == 6) {
									Matrix matrix = new Matrix();
									matrix.postRotate(90);
									bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
								} else if(orientation == 3) {
									Matrix matrix = new Matrix();
									matrix.postRotate(180);
									bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
								} else if(orientation == 8) { 
									Matrix matrix = new Matrix();
									matrix.postRotate(270);
										bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
								}
	
								imageView.setImageBitmap(bitmap);
								layout.addView(imageView);	
							} catch (Exception e) {
								DebugLog.log(DEBUG,TAG, "e: " + e.getMessage() );
								TextView itemText = new TextView(view.getContext());
								itemText.setTextSize(textSize);
								itemText.setTextColor(textColor);
		
								itemText.setText("error in image");
								layout.addView(itemText);
							}
						} else {
							DebugLog.log(DEBUG,TAG,"input.value is null ");
							int idd = getResources().getIdentifier(
									"delete", "drawable", "fi.elratix.upcode");
							ImageView imageView = new ImageView(view.getContext());
							imageView.setImageResource(idd);
							layout.addView(imageView);	
						}
						
						itemLayouts.add(layout);			
						DebugLog.log(DEBUG,TAG,"done thumbnail");
					} else
					if(input.type.equalsIgnoreCase("onlineimage")){
						DebugLog.log(DEBUG,TAG,"do onlineimage" );
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":"  );
						ImageView imageView = new ImageView(view.getContext());
						
						// value must be a numeric image id; parseLong throws otherwise, and the
						// outer catch then stops building the whole form.
						long imageId = Long.parseLong(input.value);
						ImageLoader.loadImage(imageView, AppState.getServer().baseUrl, imageId, view.getContext());

						
						layout.addView(imageView);	
						itemLayouts.add(layout);	
					} else 
					if(input.type.equalsIgnoreCase("takeimage")){
						DebugLog.log(DEBUG,TAG,"do takeimage");
						
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":" );
					
						TextView itemText = new TextView(view.getContext());
						itemText.setText(input.value);
						itemText.setTextSize(textSize);
						itemText.setTextColor(textColor);
						
						int id = getResources().getIdentifier("camera", "drawable", "fi.elratix.upcode");	
				        Drawable cameraImage = context.getResources().getDrawable(id);  
	
				        // show the camera icon left of the text
				        itemText.setCompoundDrawablesWithIntrinsicBounds( cameraImage, null, null, null);  

				        // Highlights the text while it is pressed or focused and leaves it
				        // transparent otherwise.
				        PluginUtils.setBackground(itemText, createStateDrawable(AppState.getHighlightColor(), 0));
				        
				        // Looked up once while building: the value of the output item with the
				        // same id, or an empty string when there is none. It is captured so the
				        // click handler can pass it on through imageTag.
				        final String tag = getValueById(input.id);
				        
				        itemText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								
							    // Inserts an empty entry into external image storage and keeps its
							    // Uri, which EXTRA_OUTPUT then asks the camera to write the photo
							    // into.
							    ContentValues values = new ContentValues();
							    values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
							    imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								
								imageTag = tag;
				                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
				                // Started on the activity, so the CAMERA result arrives in the
				                // activity's onActivityResult, which can read getImageUri and
				                // getImageTag to find the photo and the value this row passed.
				                getActivity().startActivityForResult(intent,
				                         RequestCodes.CAMERA);
						 }});
	    				
				        layout.addView(itemText);
	
						itemLayouts.add(layout);	
					} else
					if(input.type.equalsIgnoreCase("weblink")){
						DebugLog.log(DEBUG,TAG,"do weblink");
						
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":" );

						TextView itemText = new TextView(view.getContext());
						
						String separator = ",";
						// value holds title,link; only the first two comma parts are used, and
						// with fewer than two the row is added empty. The link is URL-decoded only
						// after the split, so a comma written as %2C stays inside the link.
						final String messageValues[] = input.value.split(separator);
						
						if(messageValues.length > 1){
							String title = messageValues[0];
							final String link = messageValues[1];
							itemText.setLayoutParams(paramsColumn);
							itemText.setText(title);
							itemText.setTextSize(textSize);
							itemText.setTextColor(textColor);
							itemText.setPaintFlags(itemText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
							itemText.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
				    					// URLDecoder also turns + into a space, so a literal plus
				    					// in the link has to be written as %2B.
				    					String url = URLDecoder.decode(link, "UTF-8");
										
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(intent);
									} catch (Exception e) {
										// A bad encoding, or no app able to open the link, is only
										// logged and the form stays open.
										DebugLog.log(DEBUG,TAG,"open uri exception "+ e.getMessage(),DebugLog.ERROR);
									} 
							 }

								});
		    				 
							layout.addView(itemText);
						}
						itemLayouts.add(layout);	
					} else
					if(input.type.equalsIgnoreCase("webimagelink")){
						DebugLog.log(DEBUG,TAG,"do webimagelink");
						
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						layout.setTag(input.id + ":" );

						String separator = ",";
						// value holds a drawable name and a link separated by a comma, split and
						// decoded the same way as weblink.
						final String messageValues[] = input.value.split(separator);
						
						if(messageValues.length > 1){
							String image = messageValues[0];
							final String link = messageValues[1];

							int id = getResources().getIdentifier(
									image, "drawable", "fi.elratix.upcode");
							ImageView imageView = new ImageView(view.getContext());
							imageView.setImageResource(id);
							PluginUtils.setBackground(imageView, createStateDrawable(AppState.getHighlightColor(), 0));

				

							imageView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
				    					String url = URLDecoder.decode(link, "UTF-8");
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(intent);
									} catch (Exception e) {
										DebugLog.log(DEBUG,TAG,"open uri exception "+ e.getMessage(),DebugLog.ERROR);
									} 
							 }

								});
							 
							layout.addView(imageView);	
						}
						itemLayouts.add(layout);	
					} else
	
					if(input.type.equalsIgnoreCase("separator")){
						
						TableRow.LayoutParams coustomParam = null;
						// Same full-width params as the other rows but without a bottom margin, so
						// separators sit flush against the row above.
						coustomParam = new TableRow.LayoutParams(PluginUtils.getFillWidth(),LayoutParams.WRAP_CONTENT,1.0f);
						
						LinearLayout separator = new LinearLayout(view.getContext());
						separator.setLayoutParams(coustomParam);
						separator.setTag(input.id + ":" );
		
						
		
						int color = Color.BLACK;
						try{
							// value is a color string for parseColor, such as #FF0000 or a name
							// like red; anything it cannot parse leaves the line black.
							color =  Color.parseColor(input.value);
						} catch(IllegalArgumentException iae ){
							// do nothing, color = Black
						}
						separator.setBackgroundColor(color);
						// With no children the row takes this minimum, so the line is 5 pixels
						// tall whatever the screen density.
						separator.setMinimumHeight(5);
		
						itemLayouts.add(separator);	
					} else {
						// ITEM not handled
						
						LinearLayout layout = new LinearLayout(view.getContext());
						layout.setLayoutParams(paramsColumn);
						// The raw value is kept in the tag, so an unknown item still stores it on
						// close: id 7 with value abc gives the tag 7:abc, saved if an output item
						// has id 7.
						layout.setTag(input.id + ":" + input.value);
		
						TextView itemText = new TextView(view.getContext());
						itemText.setText("unknown item");
		
						layout.addView(itemText);	
		
						itemLayouts.add(layout);	
					}
				} else {
					DebugLog.log(DEBUG,TAG,"input value or variable is null");
					LinearLayout layout = new LinearLayout(view.getContext());
					layout.setLayoutParams(paramsColumn);
					layout.setTag("0:null" );

					TextView itemText = new TextView(view.getContext());
					itemText.setText("error in item");

					layout.addView(itemText);

					itemLayouts.add(layout);
				}
			}
							
			
			// Rows reach the screen only here, after every item has been built, in the order they
			// were added.
			for (Iterator iterator = itemLayouts.iterator(); iterator.hasNext();) {
				LinearLayout item = (LinearLayout) iterator.next();
	
				mainLayout.addView(item);
			}
			
			
		} catch (Exception e) {
			DebugLog.log(DEBUG,TAG,"error " + e.getMessage(), DebugLog.ERROR);
		}
		return view;
	}
	
	/**
	 * Returns the value of the first output item with a matching id, or an empty string if none
	 * matches; outputItems must already be filled, which onCreateView does before building rows.
	 */
	private String getValueById( int id){
		
		String value = "";
		for (Iterator iterator = outputItems.iterator(); iterator.hasNext();) {
			FormItem currentItem = (FormItem) iterator.next();
			if(currentItem.id == id){
				value = currentItem.value;
				break;
			}				
		}
		
		return value;
	}

	/**
	 * Splits the tag at its first colon: 3:hello gives id 3 and value hello, and 3:a:b gives value
	 * a:b. Every output item with id 3 and a non-empty value receives it through
	 * AppState.setVariable, using the output item's value as the variable name. An empty part
	 * after the colon, as in 3:, sets nothing, and a null or empty tag is skipped.
	 */
	private void setOutput(String idAndValue){
		if(idAndValue != null && idAndValue.length() > 0){
			DebugLog.log(DEBUG,TAG, "SetOutput tag: " + idAndValue);
	
			final String messageValues[] = AppState.SEPARATOR.split(idAndValue);
			int pos = idAndValue.indexOf(":");
		
			if(pos > -1){
				String idStr = idAndValue.substring(0, pos);
				String value = idAndValue.substring(pos+1, idAndValue.length());
				
				int id = Integer.parseInt(idStr);
				
				for (Iterator iterator = outputItems.iterator(); iterator.hasNext();) {
					FormItem currentItem = (FormItem) iterator.next();
					
					if(currentItem.id == id){
						if(currentItem.value != null && currentItem.value.length() > 0 ){
							if( value != null && value.length() > 0){
								DebugLog.log(DEBUG,TAG, "set " + currentItem.value );
								DebugLog.log(DEBUG,TAG, "set " + messageValues[1] );
								
								 AppState.setVariable( currentItem.value, value);
							}
						}
					}
				}			
			}
		}
	}
	
	/**
	 * Hands every row's tag to setOutput in display order, so when two rows map to the same output
	 * id the later row's value is the one left in the variable. A tag that cannot be read as a
	 * String ends the method there, and later rows are not saved.
	 */
	private void saveValues(){
		DebugLog.log(DEBUG,TAG,"do items: " + itemLayouts.size() );
		// get output
		for (int i = 0;  i < itemLayouts.size(); i++) {
			
			DebugLog.log(DEBUG,TAG,"handle output: " + i );
			String tag;
			try {
				tag = (String) ((LinearLayout) itemLayouts.get(i)).getTag();
				DebugLog.log(DEBUG,TAG,"got tag: " + tag );
			} catch (Exception e) {
				DebugLog.log(DEBUG,TAG,"getting tag failed" + e.getMessage(), DebugLog.ERROR);
				return;
			}
			
			setOutput(tag);
		}


	}


	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		DebugLog.log(DEBUG,TAG, "onItemSelected " + parent.getClass().toString());
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		DebugLog.log(DEBUG,TAG, "onNothingSelected " + parent.getClass().toString());
	};
		
}
