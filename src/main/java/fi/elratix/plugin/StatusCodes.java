/*
 * Numeric status codes 100 to 107 and an unset marker of -123, kept as public static fields that
 * are not final and whose names carry their values.
 */
package fi.elratix.plugin;

public class StatusCodes {
    public static int code100 = 100;
    public static int code101 = 101;
    public static int code102 = 102;
    public static int code103 = 103;
    public static int code104 = 104;
    public static int code105 = 105;
    public static int code106 = 106;
    public static int code107 = 107;

    public static long unsetValue = -123;
}
