package fi.elratix.plugin;

import java.util.LinkedHashSet;

import fi.elratix.upcode.AppUtils;

public class PluginResourceStore {
	private static final boolean DEBUG = false;
	private static final String TAG = "PluginResource";
	
	/**
	 * Iteration follows insertion order.
	 */
	private LinkedHashSet<PluginVariable> variables = new LinkedHashSet<PluginVariable>();


	 
	/**
	 * @return the variables
	 */
	public LinkedHashSet<PluginVariable> getVariables() {
		return variables;
	}

	public void clearVariables(){
		Logger.debug(DEBUG, TAG, "RemoveLoadedVariables");
		this.variables.clear();
	}

	/**
	 * split variables and values and pass each pair to the plugin controller
	 * 
	 * a null value is treated as empty
	 * 
	 * @param var
	 * @param value
	 */
	public void putVariables(String var, String value) {
		 if (value == null) value = "";
			// Names and values are paired by index. With two names and one value, the second name
			// gets "". Extra values are dropped.
			String[] vars = AppUtils.ITEM_SPLITTER.split(var);
			String[] vals = AppUtils.ITEM_SPLITTER.split(value);

			String valu;
		for (int i = 0; i < vars.length;i++) {
			valu="";
			if (vals.length > i)
				valu = PluginHelper.urlEncode(vals[i]);
			
			PluginController.getInstance().setPluginVariable(vars[i], valu);
			
		}
	}

	/**
	 * add to existing 
	 *
	 * Add session variables, an existing equal variable is replaced
	 *
	 * @param combinedVariable
	 * @param combinedValue
	 */
	public void addSessionVariables(String combinedVariable, 
		String combinedValue){

		// Timing is only used for the log line.
		Long start = System.currentTimeMillis();
		
		if (combinedValue == null) combinedValue = "";
		String[] vars = AppUtils.ITEM_SPLITTER.split(combinedVariable);
		String[] vals = AppUtils.ITEM_SPLITTER.split(combinedValue);

		PluginVariable var;
		String value = "";

		for (int i = 0; i < vars.length;i++) {
			value = "";
			if (vals.length > i){
				value = (PluginHelper.urlEncode(vals[i]));
			}

			var = new PluginVariable(vars[i], value);

			// Removing first moves an existing variable to the end. A plain add of an element
			// already present keeps its old position and its old value.
			if (variables.contains(var)){
				Logger.debug(DEBUG, TAG,"SessionList contains variable " + var.value);
				variables.remove(var);
			}

			variables.add(var);
		}

		Long end = System.currentTimeMillis();
		
		Long time = end - start;

		Logger.debug(DEBUG, TAG, "add variable: " + combinedVariable
			+ " and value: <" + combinedValue+ "> took:"+time);
		
	}
	
}
