/*
 * Declares five int constants, 1 through 5, which any implementing type inherits.
 */
package zip.errors;

public interface ErrorCodes
{
    public static final int CODE_FIVE = 5;
    public static final int CODE_FOUR = 4;
    public static final int CODE_ONE = 1;
    public static final int CODE_THREE = 3;
    public static final int CODE_TWO = 2;
}
