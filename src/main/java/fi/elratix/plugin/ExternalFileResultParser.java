/*
 * SAX handler that copies the text inside a getPluginExternalFileResult element into the file
 * given at construction. startElement opens a FileWriter when that element begins, characters
 * writes each text chunk while inside it, and endElement flushes and closes the writer and, if no
 * write failed, publishes the absolute path in filePath. Callers check filePath after parsing: it
 * stays empty when opening, writing or closing failed.
 */
package fi.elratix.plugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Writes the text content of the getPluginExternalFileResult element to a file
 * 
 */

public class ExternalFileResultParser extends DefaultHandler {
	private static final boolean DEBUG = false;
	private static final String TAG = "ExternalDataFileParser";
	
	ByteArrayOutputStream  buffer = new ByteArrayOutputStream(); 
	
	private boolean inData = false;
	
	/**
	 * An empty string means that no file was written successfully.
	 */
	public String filePath = ""; // for external file return path/filename
	
	FileWriter writer = null;
	File file;
	private boolean writeFailed = false;
	
	public ExternalFileResultParser(File file) {
		this.file = file;
	}
    
    @Override
     public void characters(char[] ch, int start, int length) {
    	// SAX may split text into several calls, so each chunk is appended as it arrives. Write
    	// failures are recorded so that filePath is not set.
    	if (inData) {
    		try {
    			writer.write(ch, start, length);
    		}
    		catch (Exception e) {
    			writeFailed = true;
    		}
   		}
    	
     }

     @Override
     public void endElement(String nameSpaceURI, String localName, String qName) throws SAXException {
    	Logger.debug(DEBUG, TAG, "endElement localName " + localName);
    	
    	 // Matching uses localName, which SAX fills only when namespace processing is on, and
    	 // ignores case.
    	 if (localName.equalsIgnoreCase("getPluginExternalFileResult")) {
    		 inData = false;
    		 Logger.debug(DEBUG, TAG, "got our data, now close file");
    		 try {    	    
    			 writer.flush();
    			 writer.close();
    			 if (this.file.exists()) {
    				 Logger.debug(DEBUG, TAG, "File " + file.getAbsolutePath()  + " exists !");
    			 }
    			 // filePath is set only after flush and close succeed, so an exception from either
    			 // one also leaves it empty.
    			 if (!writeFailed) filePath = file.getAbsolutePath();
    			 Logger.debug(DEBUG, TAG, " file written  " + filePath);
    		 }
    		 catch(Exception e) {
      			 Logger.debug(DEBUG, TAG, " write file failed " + e.getMessage());
    		 }
     	 }
    	 
    	 
     }

     @Override
     public void error(SAXParseException e) throws SAXException {
      System.out.println("error     : " + e.getMessage());
     }

     @Override
     public void fatalError(SAXParseException e) throws SAXException {
      System.out.println("fatalError: " + e.getMessage());
      // Closes any open writer so the file handle is released when parsing cannot continue; an
      // error from close is ignored.
      if (writer != null) {
       try {
        writer.close();
       }
       catch (Exception ex) {
       }
      }
     }

     @Override
     public void startElement(
       String namespaceURI, 
       String localName, 
       String qName, 
       Attributes attributes) throws SAXException {
    	 
    	 Logger.debug(DEBUG, TAG, "startElement localName " + localName);

    	 if (localName.equalsIgnoreCase("getPluginExternalFileResult")) { 
    		 inData = true;
    		 Logger.debug(DEBUG, TAG, "ourdata: true");
    		 try {    	    
    	  		 // If the FileWriter cannot be created, the exception is swallowed; without a
    	  		 // writer, later writes throw and set writeFailed, so filePath stays empty.
    	  		 writeFailed = false;
    	  		 writer = new FileWriter(file);
    		 }
    		 catch(Exception e) {
    		 }
    	}
     }

     @Override
     public void warning(SAXParseException e) throws SAXException {
      System.out.println("warning   : " + e.getMessage());
     }
    }
