/*
 * SAX handler for an OnlineValues document. Session elements are applied at once through
 * PluginController.setSessionValue. Resource elements are collected and, when OnlineValues closes,
 * handed to setActivePluginItems for the resource owner. Resources are collected only when the
 * element's timestamp parses and exceeds the known version, so older or equal data leaves the
 * active items unchanged. A progress message with the running item count goes out at most once per
 * second.
 */
package fi.elratix.plugin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.upcode.AppUtils;

/**
 * This parser reads online values xml
 * It also reads Session elements
 * 
 * sample:
 * 
 * <OnlineValues timestamp="...">
 *   <Resource variable="image/1" value="..."/>
 *   <Session variable="balance" value="6.55"/>
 * </OnlineValues>
 */
public class OnlineValuesParser extends DefaultHandler implements ErrorHandler {
	private static final String TAG = "ResourceParser";
	private static final boolean DEBUG = false;
	
	private final static String ONLINE_VALUES_ELEMENT = "OnlineValues";

	 private final static String SESSION_ELEMENT = "Session";
	 private final static String RESOURCE_ELEMENT = "Resource";

	ProgressDialogHandler handler = null;
	int pluginItemId=0;
	boolean inOnlineValues=false;

	public long version = 0;

	/**
	 * Stays null unless the timestamp is newer; a null list suppresses both collecting and
	 * publishing resources.
	 */
	ArrayList<PluginVariable> resources = null;
	/**
	 * Starts at 0 and is not changed here, so any positive timestamp counts as newer.
	 */
	private long currentVersion=0;
	
	long lastProgressTime = System.currentTimeMillis();
	int itemCount = 0;

	UserAccount resourceOwner;
	
	PluginEvent fileRecord;
	PluginTask dataSource;

	public OnlineValuesParser(UserAccount resourceOwner,ProgressDialogHandler progressDialogHandler, int pluginItemId) {
		this.handler = progressDialogHandler;
		this.pluginItemId = pluginItemId;
		this.resourceOwner = resourceOwner;
		itemCount = 0;
	}
	
	@Override
	 public void characters(char[] ch, int start, int length) {
	 }

	 @Override
	 public void endElement(String nameSpaceURI, String localName, String qName) {
		 if (AppUtils.isDebugMode()) Logger.debug(DEBUG, TAG, "endElement " + localName);
		 
		 if (inOnlineValues && localName.equalsIgnoreCase(ONLINE_VALUES_ELEMENT)) {
			 Logger.debug(DEBUG, TAG, "parsing end" );
			 // Null means the timestamp was missing, unparseable or not newer, so no items are
			 // replaced.
			 if (resources != null){
				
				 for (PluginVariable var : resources){
					 Logger.debug(DEBUG, TAG, "we got resource: " + var.name + " " + var.value );
				 }
				 
				 Logger.debug(DEBUG, TAG, "insert " + resources.size() + " resource items" );
				 PluginController.getInstance().setActivePluginItems(resources,resourceOwner);
			 }
			 
			 Logger.debug(DEBUG, TAG, "version: " + version );
			inOnlineValues = false;
		 }
	 }

	 @Override
	 public void error(SAXParseException e) throws SAXException {
		 // Parse errors are logged at level 6, the value of Log.ERROR, and are not rethrown.
		 Logger.log(DEBUG, TAG, e.getMessage(), 6); 
	 }

	 @Override
	 public void fatalError(SAXParseException e) throws SAXException {
		 Logger.log(DEBUG, TAG, e.getMessage(), 6); 
		 
	 }

	
	 @Override
	 public void startElement(
	   String namespaceURI, 
	   String localName, 
	   String qName, 
	   Attributes attributes) {
		 
		 if (AppUtils.isDebugMode()) {
			 // for debugging
		   String tmp = "";
		   int attrCount = attributes.getLength();
		   for (int i=0; i<attrCount; i++) {
		    tmp += "name: " + attributes.getLocalName(i) + " value: " + attributes.getValue(i) + " ";
		   }
		   Logger.debug(DEBUG,  TAG, "startElement "+localName+" "+tmp);
		 }

	  // Session and Resource are matched at any depth below OnlineValues, and every nested
	  // element, whatever its name, counts toward itemCount.
	  if (inOnlineValues) {
		  itemCount++;

           // A message goes out only when more than 1000 ms have passed since the last one; for
           // example, 40 elements after 1.2 s send "Handle value..40".
           if (System.currentTimeMillis() - lastProgressTime > 1000) {
	        	lastProgressTime = System.currentTimeMillis();
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(ProgressMessage.sendingProgress.getCode(), "Handle value.." + itemCount));

				}
           }
		
		if (localName.equalsIgnoreCase(SESSION_ELEMENT)){
			String variable = attributes.getValue("variable");
			String value = attributes.getValue("value");
			
			Logger.debug(DEBUG, TAG, "we got session: " + variable + " " + value  );
			 // Session values are applied even when the resources are not newer, because only the
			 // Resource branch checks the resources list.
			 PluginController.getInstance().setSessionValue(variable, value);
		}

		if (localName.equalsIgnoreCase(RESOURCE_ELEMENT)){
			String variable = attributes.getValue("variable");
			String value = attributes.getValue("value");
	
			if (this.resources != null) this.resources.add(new PluginVariable(variable, value));
			}
	  	}
	  
	  else {
		  if (localName.equalsIgnoreCase(ONLINE_VALUES_ELEMENT)) {
			inOnlineValues = true;
			 Logger.debug(DEBUG, TAG, "is Resources");
			 String timestamp = attributes.getValue("timestamp");
			 long resourceVersion = currentVersion;
			 // A non-numeric timestamp is logged and leaves resourceVersion at currentVersion,
			 // which then fails the newer test.
			 if (timestamp != null) {
				 try {
					 resourceVersion = Long.parseLong(timestamp);
				 } catch (NumberFormatException e) {
					 Logger.debug(DEBUG, TAG, "bad timestamp: " + timestamp );
				 }
			 }
			 Logger.debug(DEBUG, TAG, "got version: " + resourceVersion + " we had version " + currentVersion );
			 // Example: timestamp "1500" with currentVersion 0 creates a fresh list and sets
			 // version to 1500; "abc" or a missing timestamp keeps version at 0 and resources at
			 // null.
			 if (timestamp != null &&
					 (resourceVersion > currentVersion)) {
				 Logger.debug(DEBUG, TAG, "we get new resources!!" );
				 resources =  new ArrayList<PluginVariable>();
					
				inOnlineValues = true;
				
				version = Long.parseLong(timestamp);
			 }
			 else {
				 version = this.currentVersion;
				 Logger.debug(DEBUG, TAG, "Server has older or same resources, don't update!!!" );
			 }
		 }
	  }
	 }

	 @Override
	 public void warning(SAXParseException e) throws SAXException {
		 Logger.log(DEBUG, TAG, e.getMessage(), 5); 
	 }
}
