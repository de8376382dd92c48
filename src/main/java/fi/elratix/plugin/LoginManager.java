/*
 * Checks a username and password against a web service, or against offline user data, and turns
 * the reply into a LoginResult. validUsernameAndPassword sends the joined credentials as the
 * single "input" parameter, splits the reply with AppUtils.ITEM_SPLITTER into a UserAccount
 * holding a salted password hash, and stores it through PluginController. The result goes back
 * both as the return value and as a Message to the optional handler. Calling setUserCanceled(true)
 * before the reply is handled makes the method drop the reply and report UserCanceled.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;

import fi.elratix.upcode.AesCrypto;
import fi.elratix.upcode.AppUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginManager {

    private static final String TAG = "Login";

    private static final boolean DEBUG = false;

    /**
     * validUsernameAndPassword doesn't reset this, so once set it affects later calls until
     * setUserCanceled(false).
     */
    private boolean userCanceled = false;

    public void setUserCanceled(boolean canceled) {
        this.userCanceled = canceled;
    }

    public LoginResult validUsernameAndPassword(String authenticationMode, ConnectionState connectionState, Handler h, WebService ws, String username, String password, String userId) {

        // Stays SuccessfulLogin only when a reply carries a non-zero user id with at least three
        // fields.
        LoginResult loginResult = LoginResult.SuccessfulLogin;

        String errorStr = "";

        Logger.debug(DEBUG, TAG, "DEBUGSTRING, caller: " + authenticationMode);

        if (username == null) {

            Logger.debug(DEBUG, TAG, "validUsernameAndPassword: username is null");
        } else {

            Logger.debug(DEBUG, TAG, "validUsernameAndPassword: username is " + username);
        }

        if (password == null) {

            Logger.debug(DEBUG, TAG, "validUsernameAndPassword: password is null");
        } else {

            Logger.debug(DEBUG, TAG, "validUsernameAndPassword: password is set");
        }

        try {

            // && binds tighter than ||, so an Offline login goes ahead even when ws is null or
            // invalid.
            if (ws != null && ws.isValid() || connectionState == ConnectionState.Offline) {

                // With username " user1 " and password "pw" the input is "user1|pw", and an empty
                // password sends only "user1". Only the input is trimmed, so the account keeps
                // the name untrimmed. The account, and so its database row, keeps only a salted
                // hash of the password.
                String input = password == null || password.length() == 0 ? username.trim() : username.trim() + "|" + password.trim();
                UserAccount ll = new UserAccount();
                ll.setToken(username);
                ll.password = password == null ? null : hashPassword(password);

                // An offline login may come without a web service
                if (ws != null) {
                    // Clearing first makes "input" the only parameter sent, whatever an earlier
                    // call left on this service.
                    ws.clearParams();
                    ws.addParam("input", input);
                }

                ResponseItem responseItem = null;

                if (connectionState == ConnectionState.Offline) {

                    Logger.debug(DEBUG, TAG, "get item from offline file");

                    responseItem = PluginController.getInstance().getOfflineUserItem(username, password);
                } else {

                    Logger.debug(DEBUG, TAG, "Start SoapHandler.getSoapResponse");

                    SoapHandler soapHandler = PluginController.getInstance().getWebServices();

                    // The current time in milliseconds serves as the request id.
                    long id = System.currentTimeMillis();

                    responseItem = soapHandler.getSoapResponse(id, ws, h, "");

                    Logger.debug(DEBUG, TAG, "Got result SoapHandler.getSoapResponse");
                }

                if (!userCanceled) {

                    String result = "";

                    if (responseItem != null) {

                        result = responseItem.result;
                        Logger.debug(DEBUG, TAG, "Got response " + result);
                    }

                    // An Offline login with an empty result falls to the else branch as
                    // InvalidUser, while an Online one with an empty result is ResponseFailed.
                    if (result.length() != 0 || connectionState != ConnectionState.Offline) {

                        if (result.length() == 0) {

                            PluginController.getInstance().writeLog("Login validusernameandpassword server response length is 0");
                            loginResult = LoginResult.ResponseFailed;
                        } else {

                            // Fields: user id, two account values and an optional user level
                            String[] tokens = AppUtils.ITEM_SPLITTER.split(result);

                            // Tokens [42, alice, x] give name 42, nickname alice, extraInfo x and
                            // user level -1; a fourth token sets the level, and five or more keep
                            // -1.
                            if (tokens.length >= 3 && !tokens[0].equalsIgnoreCase("0")) {

                                Logger.debug(DEBUG, TAG, "Set user: " + tokens[0] + " " + tokens[1] + " " + tokens[2]);

                                ll.name = tokens[0];

                                ll.nickname = tokens[1];

                                ll.extraInfo = tokens[2];

                                String userLevel = "-1";

                                if (tokens.length == 4) {

                                    userLevel = tokens[3];
                                }

                                ll.userLevel = userLevel;

                                Logger.debug(DEBUG, TAG, "Set user account : " + ll.name + " " + ll.nickname + " " + ll.extraInfo + " username: " + ll.getToken() + " password: ***" + " userlevel: " + ll.userLevel);

                                // When the caller's userId differs from the server's, the account
                                // is not stored, yet loginResult stays SuccessfulLogin.
                                if (userId != null && !userId.equals(ll.name)) {

                                    Logger.debug(DEBUG, TAG, "We can't update user to database because our userid is different from server got");
                                    Logger.debug(DEBUG, TAG, "userId: " + userId);
                                    Logger.debug(DEBUG, TAG, "account.userid: " + ll.name);
                                } else {

                                    Logger.debug(DEBUG, TAG, "validUsernameAndPassword UPDATE OR ADD USER");

                                    PluginController.getInstance().setAccount(ll);
                                }

                                Logger.debug(DEBUG, TAG, "updateOrAddLoggedInUserActivePlugin done");

                            } else if (tokens.length == 2 && tokens[0].equalsIgnoreCase("0")) {

                                PluginController.getInstance().writeLog("Login validusernameandpassword server response userid is 0 case 1");

                                loginResult = LoginResult.InvalidUserAndErrMessage;
                                errorStr = tokens[1];
                            } else if (tokens.length == 1 && tokens[0].equalsIgnoreCase("0")) {

                                PluginController.getInstance().writeLog("Login validusernameandpassword server response userid is 0 case 2");

                                loginResult = LoginResult.InvalidUser;
                            } else {

                                // This also catches replies such as [0, a, b] or any other shape
                                // not matched above.
                                PluginController.getInstance().writeLog("Login validusernameandpassword server response else case");

                                loginResult = LoginResult.ResponseFailed;
                                // responseItem is non-null here, because a non-empty result can
                                // only come from it.
                                errorStr = responseItem.errorString;
                            }
                        }
                    } else {

                        PluginController.getInstance().writeLog("PluginLogintype Offline user don't found");
                        loginResult = LoginResult.InvalidUser;
                    }
                } else {

                    Logger.debug(DEBUG, TAG, "Login userCancel TRUE SO DONT HANDLE RESULT");

                    loginResult = LoginResult.UserCanceled;

                    PluginController.getInstance().writeLog("usercanceled login");
                }
            } else {

                loginResult = LoginResult.InvalidWebService;

                PluginController.getInstance().writeLog("Login validusernameandpassword ws address error");
            }
        } finally {

            // The handler gets the result also when the login failed with an exception
            if (h != null) {

                int code = loginResult.getCode();

                Logger.debug(DEBUG, TAG, "updateOrAddLoggedInUserActivePlugin login handler with result " + code);

                // what carries the LoginResult code and obj the error text, which is "" unless a
                // server or offline error supplied one.
                Message m = new Message();
                m.what = code;
                m.obj = errorStr;

                h.sendMessage(m);
            }
        }

        return loginResult;
    }

    /** "salt:hash" in hex, PBKDF2 with a random 16-byte salt. */
    private static String hashPassword(String password) {
        try {
            // Each call draws a new salt, so hashing the same password twice gives different
            // strings.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10000 iterations and a 256-bit key give a 32-byte hash, so the stored string is 32
            // hex salt characters, a colon and 64 hex hash characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return AesCrypto.bytesToHex(salt) + ":" + AesCrypto.bytesToHex(hash);
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so the login call fails instead of
            // storing an account without a hash.
            throw new RuntimeException(e);
        }
    }
}
