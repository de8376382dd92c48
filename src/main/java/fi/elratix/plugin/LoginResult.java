/*
 * Maps each login outcome to a fixed integer code, 14000 through 14007 in declaration order, read
 * back through getCode.
 */
package fi.elratix.plugin;

public enum LoginResult {

	SuccessfulLogin(14000),
	InvalidUser(14001),
	InvalidUserAndErrMessage(14002),
	InvalidWebService(14003),
	ResponseFailed(14004),
	Offline(14005),
	ValidityFailed(14006),
	UserCanceled(14007);

	
	private final int code;
	
	private LoginResult(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	
}
