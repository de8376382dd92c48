/*
 * Public fields grouped into sizes, histogram levels, product details, colours, and code size and
 * type; per its comment, the native engine fills them in.
 */
package fi.elratix.upcode;

/**
 * Structure for decoder information filled in by the native engine.
 */
public class UpCodeDecodeInformation {

	public int decodeW;
	public int decodeH;
	public int barcodemaxW;
	public int barcodemaxH;
	
	public int high;
	public int low;
	public int[] histogram;
	
	public int totalCodes;
	public String manufacturer;
	public String product;
	public String country;

	public String sensorColor;
	public float sensor_value;

	public String foregroundColor;
	public String backgroundColor;

	public int codeSize;
	public int codeType;
	

}
