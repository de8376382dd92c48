/*
 * Holds an index, a variable name, a value and a selected value, converting the index text to an
 * int on construction.
 */
package fi.elratix.plugin;

public class IndexVariable {
    private static final String TAG = "IndexVariable";
    private static final boolean DEBUG = false;

    public int index;
    public String variable;
    public String value;
    public String selectedValue;

    public IndexVariable(String index, String variable, String value, String selectedValue) {
        Logger.log(DEBUG, TAG, "index: " + index + " variable: " + variable + " value:" + value + " selectedValue:" + selectedValue);

        // Throws NumberFormatException unless index is decimal int text; e.g. "3" gives 3.
        this.index = Integer.parseInt(index);
        this.variable = variable;
        this.value = value;
        this.selectedValue = selectedValue;
    }

}
