/*
 * Checked exception that carries an int error code alongside the usual message and cause.
 * Constructors that take no code set it to -1, so getErrorCode returns -1 unless a code was passed
 * explicitly. Constructors that take a code store any int unchanged.
 */
package zip.errors;

public class ZipException extends Exception
{
    private static final long serialVersionUID = 1L;
    private int errorCode;
    
    public ZipException() {
        this.errorCode = -1;
    }
    
    public ZipException(final String s) {
        super(s);
        this.errorCode = -1;
    }
    
    public ZipException(final String s, final int errorCode) {
        super(s);
        this.errorCode = errorCode;
    }
    
    public ZipException(final String s, final Throwable t) {
        super(s, t);
        this.errorCode = -1;
    }
    
    public ZipException(final String s, final Throwable t, final int errorCode) {
        super(s, t);
        this.errorCode = errorCode;
    }
    
    public ZipException(final Throwable t) {
        super(t);
        this.errorCode = -1;
    }
    
    public ZipException(final Throwable t, final int errorCode) {
        super(t);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
}
