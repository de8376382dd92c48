/*
 * Mutable set of six independent boolean flags: directory, encrypted, symlink, UTF-8, data
 * descriptor and Zip64. Each starts false, since only its setter assigns it. The class sets no
 * link between them, so for example isDirectory and isSymlink may both return true.
 */
package zip.model;

public class ZipFlags
{
    private boolean directory;
    private boolean encrypted;
    private boolean symlink;
    private boolean utf8;
    private boolean dataDescriptor;
    private boolean zip64;
    
    public boolean isDataDescriptor() {
        return this.dataDescriptor;
    }
    
    public boolean isDirectory() {
        return this.directory;
    }
    
    public boolean isEncrypted() {
        return this.encrypted;
    }
    
    public boolean isSymlink() {
        return this.symlink;
    }
    
    public boolean isUtf8() {
        return this.utf8;
    }
    
    public boolean isZip64() {
        return this.zip64;
    }
    
    public void setDataDescriptor(final boolean dataDescriptor) {
        this.dataDescriptor = dataDescriptor;
    }
    
    public void setDirectory(final boolean directory) {
        this.directory = directory;
    }
    
    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }
    
    public void setSymlink(final boolean symlink) {
        this.symlink = symlink;
    }
    
    public void setUtf8(final boolean utf8) {
        this.utf8 = utf8;
    }
    
    public void setZip64(final boolean zip64) {
        this.zip64 = zip64;
    }
}
