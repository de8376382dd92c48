/*
 * Holds the outcome of one request, namely the response code, result text and error string, along
 * with the time since the item was created. hasError decides success from these fields, and the
 * log helpers cut long results to about 500 characters.
 */
package fi.elratix.plugin;

public class ResponseItem {
	private static final boolean DEBUG = false;
	private static final String TAG = "ResponseItem";
	
	/**
	 * Stays -1 until set, which hasError treats as an error.
	 */
	public int responseCode = -1;
	public String result = "";
	public String errorString = "";
	private long startTime;
	
	  public ResponseItem() {
		  startTime = System.currentTimeMillis();
	  }

		/**
		 * @return milliseconds since this item was created
		 */
		public long getElapsedTime() {
			return System.currentTimeMillis() - startTime;
		}
	  
	/**
	 * Results longer than 500 characters are cut to the first 499 characters plus "...".
	 */
	public String toLogString() {
		return "ResponseCode: " + this.responseCode + 
		" errorString: " + this.errorString + 
		" result: " + (this.result.length()>500?this.result.substring(0,499) + "...":this.result);
	}
	  
	public boolean hasError() {
		
		Logger.debug(DEBUG, TAG, "responseCode: " + responseCode + 
				" result:"+(result.length()>500?result.substring(0,500):result) +
				" errorString: "+ errorString);

		// 12345 with an empty errorString is not an error
		if (responseCode == 12345 && this.errorString.length() == 0){
			return false;
		}

		else if (this.errorString != null && this.errorString.length() > 0 ){

			Logger.debug(DEBUG, TAG, "errorString.length() > 0 " + errorString);
			
			return true;
		} 
		else if (responseCode == 200){

			Logger.debug(DEBUG, TAG, "else false");
			return false;
		}
		else{
			Logger.debug(DEBUG, TAG, "responseCode!=200");
			return true;
		}

	}
	  

	  public void logResponse() {
		Logger.info(DEBUG, TAG, "ResponseCode: " + this.responseCode + " result: " +
			(result.length() > 500 ? result.substring(0, 499):result) );
	  }
}
