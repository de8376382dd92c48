/*
 * Describes one queued outgoing item: its type, target web service, payload and file name, a retry
 * counter with its limit, delete mode, status and last response. The full constructor stamps the
 * item with the current local wall-clock time in milliseconds. It also turns "true" strings into
 * the manualOutbox and sendAsync flags. Both delete-mode setters and save end in logItem, which
 * reads webService, so an item built with the empty constructor needs webService set before any of
 * them is called.
 */
package fi.elratix.plugin;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OutboxItem {
	private static final String TAG = "OutboxItem";
	private static final boolean DEBUG = false;
	public long timestamp;
	/**
	 * getTimeToSend subtracts this from the current local time; 0 leaves that time unchanged.
	 */
	public long timeOffset = 0;
	public OutboxType type = OutboxType.None;
	public String content = "";
	public String messageContent = "noContent";									// content of message
	public String fileName = "noFileName";
	public String code = "noCode";
	public String userId = "";
	/**
	 * Default retry limit for items built with the empty constructor; the full constructor
	 * overwrites it with its sendCount argument.
	 */
	public int sendCountLimit = 3;
	public int sendCount = 0;
	public WebService webService;
	public String wsName = "";
	public String wsDescription = "";
	public String successMessage = "Item done successfully..";
	public String doneMessage = "Item done successfully";
	public boolean sendAsync = false;
	public String wsUrl = "";
	public String wsMethod = "";
	public DeleteMode deleteMode = DeleteMode.Delete;
	public boolean manualOutbox = false;
	public boolean ignored = false;
	public OutboxStatus status = OutboxStatus.defaultcase;
	/**
	 * Starts as an empty ResponseItem, and setResult calls hasError on its argument before storing
	 * it, so getResult does not return null.
	 */
	private ResponseItem result = new ResponseItem();
	
	public OutboxItem() {
		
	}

    public OutboxItem(OutboxType outboxtype, WebService webService, String messageContent, String fileName, int sendCount, String manualOutbox, String sendAsync) {
        super();
        long unixTime = new Date().getTime();
        // getOffset includes daylight saving at that instant, so timestamp is local wall-clock
        // time counted in epoch milliseconds. At UTC+2, a time of 1,000,000 ms becomes 1,000,000 +
        // 7,200,000 = 8,200,000.
        int utcOffset = TimeZone.getDefault().getOffset(unixTime);
        long timestamp = unixTime+utcOffset;
        Logger.log(DEBUG, TAG, "offset: " + utcOffset +" so new id for outbox item is " + timestamp);
        this.timestamp = timestamp;
        this.type = outboxtype;
        this.webService = webService;

        // Null or empty input keeps the "noContent" default; fileName below keeps "noFileName" in
        // the same way.
        if(messageContent !=null && messageContent.length()>0) {
            this.messageContent = messageContent;
        }

        if(fileName !=null && fileName.length()>0) {
			this.fileName = fileName;
        }

		// Only a case-insensitive "true" sets the flag; null, empty or any other text leaves it
		// false. The same holds for sendAsync below.
		if(manualOutbox !=null && manualOutbox.length()>0 && manualOutbox.equalsIgnoreCase("true")) {
			this.manualOutbox = true;
        }

		if(sendAsync !=null && sendAsync.length()>0 && sendAsync.equalsIgnoreCase("true")) {
			this.sendAsync = true;
        }

		// The sendCount argument becomes the retry limit, while the counter itself restarts at
		// zero.
		this.sendCountLimit = sendCount;
		this.sendCount = 0;
    }

    public ResponseItem getResult() {
		return result;
	}

    /**
     * Returns the current local time minus timeOffset, on the same shifted scale as timestamp;
     * with a timeOffset of 60,000 the result lies one minute in the past.
     */
    public long getTimeToSend() {
		long unixTime = new Date().getTime();
		int utcOffset = TimeZone.getDefault().getOffset(unixTime);
		long localTimeUtc = unixTime + utcOffset;
		long timertime = localTimeUtc - this.timeOffset;
		return timertime;
	}

    /**
     * Formats timestamp as day/month/year hour:minute, padding only the minutes, so 7 minutes
     * prints as "07". Calendar months start at 0, hence the +1. A timestamp of 0 or less yields an
     * empty string.
     */
    public String getFormattedTime() {
        StringBuilder builder = new StringBuilder();
        if(timestamp>0) {
            Date date = new Date(timestamp);
            // timestamp already holds the zone offset, so it is read as UTC to show local time once.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            builder.append(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH)+1) + "/" + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":");
            int minutes = cal.get(Calendar.MINUTE);
            if(minutes < 10) {
                builder.append("0" + minutes);
            } else {
                builder.append(minutes);
            }
        }
        return builder.toString();
    }

    /**
     * Throws NullPointerException when webService has not been set.
     */
    public String getWebServiceDescription() {
		return webService.getUrl() + " " + webService.getNamespace() + " " + webService.getMethodName();
	}

    /**
     * Only writes the item to the log, with an empty prefix; nothing is stored.
     */
    public void save(boolean logToFile) {
        String logMessage = "";
        logItem(logToFile, logMessage);
    }

    /**
     * The type is printed as its ordinal, so reordering OutboxType changes the logged numbers.
     */
    public void logItem(boolean logToFile, String prefix) {
        Logger.log(logToFile, TAG, prefix +
                        "\nitem: \n FileName:" + this.fileName +
                        "\n Content:" + this.messageContent+
                        "\n WS:" + this.getWebServiceDescription()+
                        "\n Send count:" + this.sendCount+
                        "\n type:" + this.type.ordinal()+
                        "\n userid: " + this.webService.userid+
                        "\n useUseridWhenSending: " + this.webService.useUseridWhenSending +
                        "\n timestamp: " + this.timestamp+
                        "\n Status: " + this.status+
                        "\n manualOutbox: " + this.manualOutbox+
                        "\n useTimeStampWhenSending: " + this.webService.useTimeStampWhenSending+
                        "\n messageDeleteMode: " + this.deleteMode
        );
    }

    public void setDeleteMode(String mode) {
		try {
			Logger.log(DEBUG, TAG, "setMessageDeleteMode <"+mode+">");
		} catch (NumberFormatException e) {
			Logger.log(DEBUG, TAG, "setMessageDeleteMode catch: "+e.getMessage());
			save(DEBUG);
			return;
		}

		// valueOf needs the exact, case-sensitive constant name. An unknown name or null throws,
		// the exception is swallowed and deleteMode stays as it was; the item is still logged.
		try {
			deleteMode = DeleteMode.valueOf(mode);
		} catch (Exception e) {

		}
		save(DEBUG);
	}

    /**
     * The string is an index into DeleteMode's declaration order, so "0" selects the first
     * constant. Non-numeric text throws NumberFormatException and an out-of-range index throws
     * ArrayIndexOutOfBoundsException. Both reach the caller before anything is logged.
     */
    public void setDeleteModeIndex(String deletemode) {
		int index = Integer.parseInt(deletemode);
		deleteMode = DeleteMode.values()[index];
		save(DEBUG);
	}

    /**
     * An error result sets status to error, but a later result without an error does not reset it.
     */
    public void setResult(ResponseItem result) {
		if(result.hasError()) {
			status = OutboxStatus.error;
		}
		this.result = result;
	}

    /**
     * Raises sendCount up to sendCountLimit and never lowers it: a count of 1 with a limit of 3
     * becomes 3, and a count of 5 stays 5.
     */
    public void ensureMinSendCount() {
        if(this.sendCount < this.sendCountLimit) {
            this.sendCount = this.sendCountLimit;
        }
    }
}
