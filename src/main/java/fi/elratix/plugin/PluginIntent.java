/*
 * Holds one plugin action: a keyword mapped to an ActionType, plus value, data and title strings
 * exposed through getters.
 */
package fi.elratix.plugin;

import java.util.ArrayList;

public class PluginIntent {

    ActionType action;
    String value;
    String data;
    String title;
    ArrayList extras;

    /**
     * The keyword is matched without regard to case against call, sms, text, copy, www and upcode,
     * so "SMS" gives ActionType.SMS. Any other keyword leaves action null, and extras always
     * starts null.
     */
    public PluginIntent(String action, String value, String data, String title) {
        if (action.toLowerCase().compareTo("call") == 0)
            this.action = ActionType.CALL;
        else if (action.toLowerCase().compareTo("sms") == 0)
            this.action = ActionType.SMS;
        else if (action.toLowerCase().compareTo("text") == 0)
            this.action = ActionType.TEXT;
        else if (action.toLowerCase().compareTo("copy") == 0)
            this.action = ActionType.COPY;
        else if (action.toLowerCase().compareTo("www") == 0)
            this.action = ActionType.WWW;
        else if (action.toLowerCase().compareTo("upcode") == 0)
            this.action = ActionType.UPCODE;
        this.value = value;
        this.title = title;
        this.data = data;
        this.extras = null;
    }

    public ActionType getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
