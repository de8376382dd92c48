/*
 * Checked exception that keeps the text it was built with, with or without a cause, returns it
 * from getMessage and passes it to Logger on creation.
 */
package fi.elratix.plugin;

public class PluginException extends Exception {
	private static final long serialVersionUID = 2281510482018990788L;
	private static final String TAG = "PluginException";
	private static final boolean VERBOSE = false;

	private String message;

	public PluginException(String info) {
		super(info);
		message = info;
		Logger.log(VERBOSE, TAG, "PluginException " + info);
	}

	public PluginException(String info, Throwable e) {
		super (info,e);
		message = info;
		Logger.log(VERBOSE, TAG, "PluginException " + info);
	}

	@Override
	public String getMessage() {
		return message;
	}
}
