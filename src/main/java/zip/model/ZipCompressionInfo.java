/*
 * Mutable holder that pairs a file name with a compression method and a compression level. The
 * fields are plain ints and a String with no validation, so the numbers read 0 and the name reads
 * null until their setters run.
 */
package zip.model;

public class ZipCompressionInfo
{
    private int compressionLevel;
    private int compressionMethod;
    private String fileName;
    
    public int getCompressionLevel() {
        return this.compressionLevel;
    }
    
    public int getCompressionMethod() {
        return this.compressionMethod;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public void setCompressionLevel(final int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }
    
    public void setCompressionMethod(final int compressionMethod) {
        this.compressionMethod = compressionMethod;
    }
    
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
}
