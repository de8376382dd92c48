/*
 * Collects identifiers for one plugin run: the response item and run code from the constructor,
 * then account, event, menu and menu item details copied in by setters. Each setter ignores a null
 * argument and logs instead.
 */
package fi.elratix.plugin;

public class PluginRunInfo {
   
    private static final String TAG = "RunItemInfo";
    private static final boolean debug = false;
    /**
     * -1 marks that setMenuItem has not stored an item; the other numeric fields start at 0.
     */
    public long menuItemId = -1; 
    public long menuItemFlags ;
    public String eventName;
    public long eventStart;
    public long eventEnd;
    public long menuId;

    public ResponseItem plugin;
    public UserAccount userAccount;
    public PluginTask runData;
    public int runCode;

    public PluginRunInfo(ResponseItem resp,int code) {
        plugin = resp;
        runCode = code;
    }

    public void setUserAccount(UserAccount value) {
        if (value!=null)
            userAccount = value;
        else Logger.log(debug,TAG,"UserAccount is null");
    }
    
    /**
     * eventStart receives the event id and eventEnd receives its menuItemCreatedId.
     */
    public void setEvent(PluginEvent e) {
        if (e!=null) {
            eventStart = e.getId();
            eventEnd = e.menuItemCreatedId;
            eventName = e.getEventName();
        }
        else Logger.log(debug,TAG,"event is null");
    }
    
    public void setCurrentMenu(PluginMenu current) {
        if (current!=null)
            menuId = current.id;
        else Logger.log(debug,TAG,"currentMenu is null");
    }

    public void setMenuItem(PluginMenuItem mi) {
        if (mi!=null) {
            menuItemId = mi.getItemId();
            // menuItemFlags is filled from the item's position.
            menuItemFlags = mi.getPosition();
        }
        else Logger.log(debug,TAG,"menuitem is null");
    }
}
