/*
 * Names four progress dialog actions, each tied to a fixed int code from 12000 to 12003 that
 * getCode returns.
 */
package fi.elratix.plugin;

public enum ProgressDialogAction {
    ShowProgressDialog(12000),
    DismissProgressDialogChangeToInstalledAndRefreshList(12001),
    DismissProgressDialogAndRefresh(12002),
    UpdateProgressMessageText(12003);

    private final int code;

    ProgressDialogAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
