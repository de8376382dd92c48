/*
 * Three sending item constants, each paired with a fixed int code from 4000 to 4002 that getCode
 * returns.
 */
package fi.elratix.plugin;

public enum SendingItemCode {
    SendingItem(4000),
    SendingItemRefresh(4001),
    update(4002);

    private final int code;

    private SendingItemCode(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
