/*
 * Checked exception with an optional message and no other state or behavior.
 */
package fi.elratix.upcode.util;

public class UtilException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public UtilException() {
    }
    
    public UtilException(final String s) {
        super(s);
    }
}
