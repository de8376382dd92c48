/*
 * Describes one plugin task built from text settings: its type, a web service command, parameter
 * strings held as LanguageText, a display mode and several true/false flags. Parameter strings
 * become PluginVariable lists through parseParameters after passing through PluginController's
 * replaceGetResources, and a ColorRules store supplies color and size per field. The long
 * constructor fills everything through the setters, and their order matters because
 * setUiModeFromText reads the task type and the auto-start flag set before it.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import fi.elratix.upcode.AppUtils;

public class PluginTask implements Serializable {
	private static final String TAG = "Task";
	private static final long serialVersionUID = -8740924066426516443L;
	private static final boolean VERBOSE = false;

	private long id;
	private WebService command;
	private String title = "";



	/**
	 * Done flag: markDone sets it and isDone reads it.
	 */
	private boolean isAutoStart = false;

	private boolean isPanel = false;
	/**
	 * Filled by setTitle; read by getInputParamsText and getInputParams(Context).
	 */
	private String inputText = "";

	/**
	 * Set from the auto-start text by setAutoStart and read by isAutoStartTask.
	 */
	private boolean isFullScreenOnly = false;
	private boolean isHidden = false;

	private String description = "";
	/**
	 * Parameter text read by getMenuParams and getWidth.
	 */
	private String menuParams = "";

	/**
	 * FullScreen until setUiMode or setUiModeFromText changes it.
	 */
	public PluginViewMode uiMode = PluginViewMode.FullScreen;

	private ColorRules paramsStore = new ColorRules();


	private TaskType taskType;

	public boolean isRunning = false;

    /**
     * outputParams feeds getOutputText, while resultParams feeds getOutputParams.
     */
    LanguageText outputParams = new LanguageText();
    LanguageText inputParams= new LanguageText();
    LanguageText inputsParams = new LanguageText();
    LanguageText resultParams = new LanguageText();
    /**
     * Stays -1 until setResultCode receives a number.
     */
    private int resultCode = -1;

	/**
	 * Builds a task with the given id and type; a null name keeps the empty title.
	 */
	public PluginTask(Context appContext, Long taskId, TaskType taskType,String name) {
		this.id = taskId;

		this.taskType = taskType;
		if (name != null){
			this.title = name;
		}

	}
	
	/**
	 * Same as the constructor above, but parses the type from text through parseTaskType.
	 */
	public PluginTask(Context appContext, Long taskId, String typevalue,String name) {
		this.id = taskId;

		this.taskType = parseTaskType(typevalue);
		if (name != null){
			this.title = name;
		}

	}

	/**
	 * Enum.valueOf throws for null as well as for unknown names, and the catch returns None in
	 * both cases.
	 */
	private TaskType parseTaskType(String typevalue){
		TaskType mTaskType = TaskType.None;
		try {
			mTaskType = TaskType.valueOf(typevalue);

			// Test9Task is handled as OnlineContentTask
			if (mTaskType == TaskType.Test9Task) {
				mTaskType= TaskType.OnlineContentTask;
			}
		} catch (Exception e) {
			// unknown values stay None
		}
		return mTaskType;
	}

	/**
	 * Fills every setting from text through the setters below, in an order that matters for the UI
	 * mode.
	 */
	public PluginTask(Context appContext, Long taskId, String name,
			String typeStr, String panel, String params,String plugData, String outputURI,
			String screenStr,String commandStr,String scriptStr,String hidden, String outParams,
			String uiDimensions, String uiModetxt, String resultParams) {
		this.id = taskId;

		this.taskType = parseTaskType(typeStr);
		if (name != null){
			this.title = name;
		}
		
		setPanel(panel);
		setInputParams(params);
		setInputsParams(plugData);
		// outputURI is stored by setTitle as the input text, not as the title.
		setTitle(outputURI);
		setParamsStore(scriptStr);
		// screenStr decides the flag that isAutoStartTask reads.
		setAutoStart(screenStr);
		setCommand(commandStr);
		setHidden(hidden);
		setOutputParams(outParams);
		setMenuParams(uiDimensions);
		// Must stay after the type is parsed and after setAutoStart, because it checks the type
		// and, for SendFileTask, isAutoStartTask.
		setUiModeFromText(uiModetxt);
		setResultParams(resultParams);
		
		Logger.log(VERBOSE, TAG, "New TASK, ID: "+taskId);
	}

	public String getInputParamsText() {
		return inputText;
	}

	/**
	 * Parses the text stored by setTitle; a null or empty text gives an empty list, not the single
	 * input entry parseParameters would make.
	 */
	public ArrayList getInputParams(Context appContext) {
		ArrayList list = new ArrayList();
		if (inputText != null && inputText.length() > 0) {
			list = parseParameters(PluginController.getInstance().replaceGetResources(this.inputText));
		}
		return list;
	}
	/**
	 * Same as getInputParams(Context), but for the menu parameter text.
	 */
	public ArrayList getMenuParams(Context appContext) {
		ArrayList list = new ArrayList();
		if (menuParams != null && menuParams.length() > 0) {
			list = parseParameters(PluginController.getInstance().replaceGetResources(this.menuParams));
		}
		return list;
	}

	public String getMenuParamsText() {
		return menuParams;
	}


	/*
	 * accessors
	 */
	public Boolean getPanel() {
		return isPanel;
	}

	public boolean isDone() {
		return isAutoStart;
	}

	public String getNotImplemented() {
		return "Not implemented";
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public boolean hasUi() {
		return uiMode != PluginViewMode.NoUI;
	}

	public WebService getCommand() {
		return command;
	}

	public String getDescription() {
		return description;
	}

	
	/**
	 * True when the input parameter text for the current locale is non-empty.
	 */
	public boolean hasOutput() {
		return  (inputParams.getLocaleText().length() >0);
	}
	public boolean isCommandReady() {
		boolean result = false;

		// command stays null when setCommand got null or fewer than three fields.
		if (command != null && command.isValid()) {
			result = true;
		}

		return result;
	}

	public boolean isHiddenTask() {
		return isHidden;
	}

	public void setResultCode(String responseCode) {
		try {
			this.resultCode = Integer.parseInt(responseCode);
		}
		catch(Exception e){
			// result code keeps its default
		}
	}

	public void markDone() {
		isAutoStart = true;
	}

	public boolean isAutoStartTask() {
		return isFullScreenOnly;
	}

	public void setResultParams(String newValue) {
		resultParams = new LanguageText();
		resultParams.setText(newValue);
	}

	public void setInputParams(String inParams) {
		inputParams = new LanguageText();
		inputParams.setText(inParams);
	}
	
	public void setHidden(String hidden){
		if (hidden != null){
			if (hidden.equalsIgnoreCase("true")){
				isHidden = true;
			}
		}
	}
	
	public void setOutputParams(String outParams){
		outputParams = new LanguageText();
		outputParams.setText(outParams);
	}

	/**
	 * A null mode changes nothing; SendFileTask keeps a UI only when isAutoStartTask is false, and
	 * every type not listed gets NoUI.
	 */
	public void setUiMode(PluginViewMode uiMode) {
		
		if (uiMode != null){
			// only task types that show something keep the requested mode
			 if (taskType == TaskType.ScreenMessageTask || 
					 taskType == TaskType.WWWTask ||
					 taskType == TaskType.AudioTask ||
					 taskType == TaskType.InputTextTask ||
					 taskType == TaskType.InputFormTask ||
					 taskType == TaskType.ShowImageTask ||
					 taskType == TaskType.GenerateCodeTask ||
					 (taskType == TaskType.SendFileTask && !isAutoStartTask()) ||
					 taskType == TaskType.AttachFileTask ||
					 taskType == TaskType.Test1Task ||
					 taskType == TaskType.WaitTask ){
				 this.uiMode = uiMode;
			 }
			 else {
				 this.uiMode = PluginViewMode.NoUI;				 
			 }
		}
	}
	/**
	 * Case-insensitive: PanelMode gives Panel, Dialog gives Dialog and any other text gives
	 * FullScreen, but only for the listed types. Example: dialog on a WWWTask gives Dialog, while
	 * on an unlisted type it gives NoUI. A null text leaves the mode unchanged.
	 */
	public void setUiModeFromText(String uiModeText) {
		if (uiModeText != null){
			 if (taskType == TaskType.ScreenMessageTask || 
					 taskType == TaskType.WWWTask ||
					 taskType == TaskType.AudioTask ||
					 taskType == TaskType.InputTextTask ||
					 taskType == TaskType.InputFormTask ||
					 taskType == TaskType.ShowImageTask ||
					 taskType == TaskType.GenerateCodeTask ||
					 (taskType == TaskType.SendFileTask && !isAutoStartTask()) ||
					 taskType == TaskType.AttachFileTask ||
					 taskType == TaskType.Test1Task ||
					 taskType == TaskType.WaitTask ){
				 
				 if (uiModeText.equalsIgnoreCase("PanelMode")){
						this.uiMode = PluginViewMode.Panel;
					}
					else if (uiModeText.equalsIgnoreCase("Dialog")){
						this.uiMode = PluginViewMode.Dialog;
					}
					else {
						this.uiMode = PluginViewMode.FullScreen;
					}
			 }
			 else {
				 this.uiMode = PluginViewMode.NoUI;				 
			 }
		}
	}


	/**
	 * ColorRules parses the text; getParamColor and getParamSize read the result by field id.
	 */
	public void setParamsStore(String storeParams) {
		this.paramsStore.parse(storeParams);
	}

	public void setInputsParams(String inputsParams){
		this.inputsParams = new LanguageText();
		this.inputsParams.setText(inputsParams);
	}
	/**
	 * As in setHidden and setPanel, only the text true, in any case, sets the flag, and nothing
	 * here clears it.
	 */
	public void setAutoStart(String autoStart) {
		if (autoStart != null){
			if (autoStart.equalsIgnoreCase("true")){
				isFullScreenOnly = true;
			}
		}
	}

	public void setTitle(String title) {
		if (title != null){
			this.inputText = title;
		}
	}
	
	public void setMenuParams(String menuParams) {
		if (menuParams != null){
			this.menuParams = menuParams;
		}
	}
	


	public void setPanel(String panel) {
		if (panel != null){
			if (panel.equalsIgnoreCase("true")){
				isPanel = true;
			}
		}
	}

	/**
	 * Non-null text is kept as the description even when parsing fails. With at least three split
	 * fields, the first three build the WebService and the whole array is passed on for
	 * parameters; fewer fields leave command unchanged. Exceptions are logged, not thrown.
	 */
	public void setCommand(String command) {
		String[] tmpItem;
		if (command != null) {
			description = command;
			try {
				tmpItem = AppUtils.ITEM_SPLITTER.split(command);
				if (tmpItem.length >= 3) {
					this.command = new WebService(tmpItem[0],
							tmpItem[1], tmpItem[2], null);
					this.command.addParamsFromLines(tmpItem);
				}
			} catch (Exception e) {
				Log.e(TAG, "e: "+e.getMessage());
			}
		}
	}

	public TaskType getTaskType2() {
		return taskType;
	}

	/**
	 * Reads resultParams, while getOutputText reads outputParams.
	 */
	public String getOutputParams() {
		return resultParams.getLocaleText();
	}

	public String getInputParams() {
		return inputParams.getLocaleText();
	}

	public String getOutputText() {
		return outputParams.getLocaleText();
	}

	/**
	 * Uses the width parameter from the menu parameter text, or else the screen width minus 100,
	 * e.g. 980 on a screen 1080 wide. Integer.parseInt throws when the width value is not a
	 * number.
	 */
	public int getWidth() {
		String mWidth = PluginHelper.findValueOrDefault(parseParameters(PluginController.getInstance().replaceGetResources(this.menuParams)), "width",
				String.valueOf(AppUtils.getScreenWidth() - 100));
		return Integer.parseInt(mWidth);
	}

	public int getParamColor(final int fieldId) {
		return paramsStore.getColor(fieldId);
	}

	public int getParamSize(final int fieldId) {
		return paramsStore.getSize(fieldId);
	}

	public String getInputsText(){
		return inputsParams.getLocaleText();
	}

	public long getId() {
		return id;
	}

	public String[] getInputsSplit() {
		return AppUtils.ITEM_SPLITTER.split(inputsParams.getLocaleText());
	}

	/**
	 * Returns an empty list when the inputs text for the current locale is null or empty.
	 */
	public ArrayList getInputsList(Context appContext){
		ArrayList list = new ArrayList();
		String plugData = inputsParams.getLocaleText();
		Logger.log(VERBOSE,TAG,"getInputsList, input: "+plugData);
		if (plugData != null && plugData.length()>0){
			list = parseParameters(PluginController.getInstance().replaceGetResources(plugData));
		}
		return list;
	}

	/**
	 * Splits the text into items, keeps only items that split into exactly two parts, trimmed as
	 * name and value, and drops the others. Null input is treated as an empty string.
	 */
	private static ArrayList parseParameters(String parametersString){		
		Logger.log(VERBOSE,TAG,"parseParametersString: " + parametersString);
		ArrayList paramList = new ArrayList();
		String tmpString = ""; 
		if (parametersString != null){
			tmpString = parametersString;
		}
		String[] splittedStrings = AppUtils.ITEM_SPLITTER.split(tmpString);
		
		for (String singleCommand : splittedStrings){
			Logger.log(VERBOSE,TAG,"splitted item: "+singleCommand);
			// split each item into key and value
			String[] commandSplitted = AppUtils.PAIR_SPLITTER.split(singleCommand);
			
			if (commandSplitted.length ==2){
				paramList.add(new PluginVariable(commandSplitted[0].trim(),commandSplitted[1].trim()));
			}
		}
		
		// without key-value pairs the whole string becomes the "input" value
		if (paramList.size() ==0 ){
			paramList.add(new PluginVariable("input",tmpString));
		}
		return paramList;
	}


	public int getResultCode() {
		return resultCode;
	}

	public String getName() {
		return title;
	}

}
