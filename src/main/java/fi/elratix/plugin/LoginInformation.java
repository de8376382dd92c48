/*
 * Holds one user's login data: name, password, token, user level and user id as LanguageText
 * values, plus a login type, a remembered flag and an optional WebService account. Setters take
 * plain strings and parse or wrap them, and getters hand back each text through getLocaleText.
 */
package fi.elratix.plugin;

import fi.elratix.upcode.AppUtils;

public class LoginInformation {

    private static final String TAG = "LoginInformation";

    private static final boolean DEBUG = false;

    private boolean remembered = false;
    private boolean valid = false;
    LanguageText username = new LanguageText();
    LanguageText password = new LanguageText();
    LanguageText token = new LanguageText();
    LanguageText userLevel = new LanguageText();
    LanguageText userId = new LanguageText();

    /**
     * Online unless setLoginType is given the Offline name.
     */
    private ConnectionState loginType = ConnectionState.Online;

    private WebService account;

    public String getUserId() {

        return userId.getLocaleText();
    }

    public String getPassword() {

        return password.getLocaleText();
    }

    public String getUsername() {

        return username.getLocaleText();
    }

    public boolean isValid() {
        return valid;
    }

    public String getUserLevel() {

        return userLevel.getLocaleText();
    }

    public ConnectionState getLoginType() {

        Logger.debug(DEBUG, TAG, "LoginType : " + loginType);

        return loginType;
    }

    public String getToken() {

        return token.getLocaleText();
    }

    public WebService getAccount() {

        return account;
    }

    public boolean isRemembered() {
        return remembered;
    }

    /**
     * Only a case-insensitive "true" changes the flag, and nothing here sets it back to false, so
     * "false" or "yes" leave it as it was.
     */
    public void setRemembered(String remembered) {
        if (remembered.equalsIgnoreCase("true")) {

            this.remembered = true;
        }
    }

    public void setUserId(String userId) {

        // Each text setter puts in a fresh LanguageText, so an old instance someone else holds is
        // not changed.
        this.userId = new LanguageText();
        this.userId.setText(userId);
    }

    public void setPassword(String password) {

        this.password = new LanguageText();
        this.password.setText(password);
    }

    public void setUsername(String username) {

        this.username = new LanguageText();
        this.username.setText(username);
    }

    public void setUserLevel(String userLevel) {

        this.userLevel = new LanguageText();
        this.userLevel.setText(userLevel);
    }

    public void setLoginType(String loginType) {

        if (loginType != null) {

            // "offline" in any case gives Offline and any other non-null string gives Online,
            // while null keeps the current type.
            this.loginType = loginType.equalsIgnoreCase(ConnectionState.Offline.name()) ? ConnectionState.Offline : ConnectionState.Online;
        }
    }

    public void setToken(String token) {

        this.token = new LanguageText();
        this.token.setText(token);
    }

    public void setAccount(String account) {

        if (account != null) {

            String[] tokens = AppUtils.ITEM_SPLITTER.split(account);

            // With fewer than three fields the previous account is kept unchanged.
            if (tokens.length >= 3) {

                // The first three fields build the service, and then the whole array goes to
                // addParamsFromLines.
                this.account = new WebService(tokens[0], tokens[1], tokens[2], null);
                this.account.addParamsFromLines(tokens);
            }
        }
    }

}
