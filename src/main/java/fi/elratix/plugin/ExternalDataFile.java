/*
 * Describes one downloaded data file: its id, target name, size, MIME type, format and whether it
 * is encrypted, and derives the storage files for it. The three file getters build a name from the
 * id (the bare id for the stored file, or the id plus ".decrypted" or ".decoded" plus an extension
 * taken from the MIME type) and pass it to PluginHelper with the size and target name. decrypt()
 * or setPath() records the usable path and marks the file decrypted; until one of them runs,
 * getPath() returns null and isDecrypted() returns false.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ExternalDataFile {
	private static final boolean DEBUG = false;
	private static final String TAG = "ExternalDataFile";
	
    private String id;
    private String fileName;
    private int size;
    private String mimeType;
    private String format;
    
    private boolean encrypted = false;
    private boolean decrypted = false;
    
    private String path;
 
    public ExternalDataFile(String id,
        String contentType,
        String contentFormat,
        String encrypted,
        int contentLength, 
        String target) {
        this.id = id;
        fileName = target;
        size  = contentLength;
        mimeType = contentType;
        format = contentFormat;   
        
        // Any value other than exactly "false" (the check is case-sensitive), such as "FALSE" or
        // "yes", marks the file encrypted.
        if  (encrypted.equals("false")) {
            this.encrypted = false;
        } 
       
        else {
            this.encrypted = true;
        }
        
        this.decrypted = false;
    }

    private String getFileName() {
		return fileName;
	}

    public void deleteDecryptedFile(Context context) throws PluginException {
    	// An unencrypted file never gets a decrypted copy, so there is nothing to delete; the
    	// boolean result of delete() is ignored.
    	if (this.encrypted == false) { 
    		return;
    	}
    	
    	File f = this.getDecryptedFile(context);

    	if (f.exists()) {
			f.delete();	
		}
    }
    
    public boolean isDecrypted()  {
        return this.decrypted;
    }
     
    public File getDecodedFile(Context c) throws PluginException {
    	return PluginHelper.getPreferredSdCardFile(c, "externalData", this.id + ".decoded" 
        		+ getFileExtension(), getSize() ,this.getFileName());
   	}
    
    public File getEncryptedFile(Context c) throws PluginException {

   		return PluginHelper.getPreferredSdCardFile(c, "externalData", 
   			this.id,
   			getSize(), this.getFileName());

    }

    public String getFileExtension() {
    	MimeTypeMap mime = MimeTypeMap.getSingleton();
    	
    	// MimeTypeMap returns null for a type it does not know, which gives an empty extension;
    	// "image/png" gives ".png", so id "a1" yields "a1.decrypted.png".
    	String ext = mime.getExtensionFromMimeType(this.mimeType);
    	if (ext == null)
    		return "";
    	return "." + ext;
    }
     
    public String getId()  {
        return this.id;
    }
     
    public String getMimeType()  {
        return this.mimeType;
    }
    
    public String getPath() {
    	Logger.debug(DEBUG, TAG, "id:"+this.id+ " getPath " + path);
    	
        return path;
    }
     
    public int getSize()  {
        return this.size;
    }

    /**
     * @return the format
     */
    public String getFormat() {
    	return this.format;
    }

    public File getDecryptedFile(Context c) throws PluginException {

    	return PluginHelper.getPreferredSdCardFile(c, "externalData", this.id +
    		".decrypted" + getFileExtension(), getSize(), getFileName());
    }
    
    public boolean isDatabase(){
    	// Compares the MIME type itself, not a file extension, with "db", ignoring case.
    	if (mimeType.equalsIgnoreCase("db")) return true;
    	return false;
    }
    
    public boolean isEncrypted()  {
        return this.encrypted;
    }

    // uses the stored file as is and marks it decrypted
    public void decrypt(Context context) throws PluginException  {	    	
    	File f = this.getEncryptedFile(context);
		
    	this.path = f.getAbsolutePath();
    	this.decrypted = true;
    }
    
    public void setPath(String path) {
    	Logger.debug(DEBUG, TAG, "id:"+this.id+ " setPath " + path);
    	this.path = path;
    	this.decrypted = true;
    }

}
