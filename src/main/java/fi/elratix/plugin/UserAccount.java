/*
 * Holder for an account's details, token and flags, with fields that code in the package reads
 * directly. Accounts are compared by name alone.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;

public class UserAccount {
    private static final String TAG = "UserAccount";
    private static final boolean DEBUG = false;

    String name = "";
    String email;
    String nickname;
    private String token;
    String extraInfo;
    long onlineValuesVersion = 0;
    /**
     * Starts false; only markExternalDataDownloaded and unmarkExternalDataDownloaded change it.
     */
    private boolean externalDataDownloaded = false;
    Bitmap image;
    long updateTime;
    String extra;
    String password;
    String userLevel;

    public UserAccount() {
    }

    /**
     * The last argument goes into extraInfo, and the extra field is left null.
     */
    public UserAccount(String name, String email, String nickname, String extra) {
        this.name = name;
        this.email = email;
        this.nickname = nickname;
        this.extraInfo= extra;
    }

    public String getEmail() {
        return this.email;
    }

    public String getNickname() {
        return this.nickname;
    }

    public long getOnlineValuesVersion() {
        Logger.log(DEBUG, TAG, "return onlineValuesVersion: " + onlineValuesVersion);
        return onlineValuesVersion;
    }

    public String getName() {
        return this.name;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Two accounts are equal when their names compare as 0, which matches hashCode's use of the
     * name. equals throws NullPointerException if either name is null, while hashCode gives 0 for
     * a null name.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof UserAccount)) {
            return false;
        }
        return ((UserAccount) object).name.compareTo(this.name) == 0;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public boolean isExternalDataDownloaded() {
        Logger.log(DEBUG, TAG, "isExternalDataDownloaded " + externalDataDownloaded);
        return externalDataDownloaded;
    }

    public void markExternalDataDownloaded() {
        externalDataDownloaded = true;
    }

    public void unmarkExternalDataDownloaded() {
        externalDataDownloaded = false;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
