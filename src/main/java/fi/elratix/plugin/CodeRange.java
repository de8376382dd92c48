/*
 * Describes one code matcher for list items. It is either a single start code cut out of a raw
 * string (isRange false), or a start and end code pair (isRange true). A pair can also carry an
 * external id and code. Only the range constructors set rangeEnd, so a null rangeEnd marks a
 * single code.
 */
package fi.elratix.plugin;

public class CodeRange {
	private static final String TAG = "UpCodeCode";
	private static final boolean DEBUG = false;
	boolean isRange; 
	String rangeStart;
	String rangeEnd;
	String externalId;
	String externalCode;
	
	CodeRange(String code) {
		Logger.log(DEBUG, TAG, "We have new coderange with MCODE " + code);
		// The start code is the text before the first ';', so "AB;C" gives "AB". Without a ';' the
		// first seven characters are taken, so "M12345678" gives "M123456", and a string shorter
		// than seven throws StringIndexOutOfBoundsException.
		int endOfStartCode = code.indexOf(";");
		if(endOfStartCode == -1) {
			rangeStart = code.substring(0, 7);
			Logger.log(DEBUG, TAG, "mcode " + rangeStart);
		} else {
			rangeStart = code.substring(0, endOfStartCode);
			Logger.log(DEBUG, TAG, "; mcode " + rangeStart);
		}
		
		isRange = false;
	}
	
	CodeRange(String rangeStart, String rangeEnd) {
		Logger.log(DEBUG, TAG, "We have new coderange with short number code rangeStart:" + rangeStart + " rangeEnd:" + rangeEnd);
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		isRange = true;
	}
	
	CodeRange(String externalId, String externalCode, String rangeStart, String rangeEnd) {
		Logger.log(DEBUG, TAG, "We have externalData range id: " + externalId + " rangeStart:" + rangeStart + " rangeEnd:" + rangeEnd);
		this.externalId = externalId;
		this.externalCode = externalCode;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		isRange = true;
	}
}
