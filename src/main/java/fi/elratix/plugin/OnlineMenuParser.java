/*
 * Parses an XML stream with SAX and acts only on elements nested inside an OnlineMenu element.
 * Each Menuitem becomes a PluginMenuItem, kept only when it passes the prefix check against its
 * parent. Each Event becomes a PluginEvent, and the Task elements that follow it are added to that
 * event. openMenuItems works as a stack of the Menuitem ids currently open: startElement pushes an
 * id and endElement pops it. When an Event closes, it is attached to the innermost open item, or
 * else to the menu. endDocument hands the collected events and items to the active plugin, but
 * only if a closing OnlineMenu tag was seen.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.upcode.AppUtils;

// オンラインのメニューを読み込むためのクラス
public class OnlineMenuParser extends DefaultHandler {
	
	private static final String TAG = "OnlineMenuParser";
	private static final boolean DEBUG = false;
	
	/**
	 * Stack of Long menu item ids for the Menuitem elements currently open; the last entry is the
	 * innermost one.
	 */
	ArrayList openMenuItems;
	PluginEvent currentEvent;
	PluginTask currentTask;

	/**
	 * Cleared at every start tag and filled by characters, so it only ever holds text read since
	 * the most recent element began.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	String menuName;
	/**
	 * Takes the event id given to the constructor; endDocument compares it with the parsed menu
	 * event to decide whether that event runs again.
	 */
	private long lastEventId = -1;
	PluginEvent menuEvent;
	PluginEvent menuItemEvent;
	boolean inOnlineMenu;

	/**
	 * Stays -1 in the shown code and is returned as is by getParentId.
	 */
	private long parentId = -1;

	public boolean gotOnlineMenu;	
	public String lastTag;
	
	public int eventCount;
	public int menuItemCount;
	public int taskCount;
	
	/**
	 * Root parent id, used for the prefix check whenever no Menuitem is open; it is also passed
	 * into every created item and event.
	 */
	private long parentMenuItemId = 0;
	/**
	 * Passed along with menuItemEvent to the current menu in endDocument.
	 */
	private long menuIdValue = 0;
	/**
	 * Space-separated ids of menu items rejected by the prefix check; reset at each OnlineMenu
	 * start tag.
	 */
	public String skippedItems;
	
	ProgressDialogHandler callback;
	long eventId;
	Context context;
	
	private ArrayList menuItems;
			
	/**
	 * The fields are first reset to defaults and then the ids and context from the arguments are
	 * stored. newTaskId and newLastEventId are only logged.
	 */
	public OnlineMenuParser(String newName, long newTaskId, long newEventId, long newParentId,Context context, long menuItemParentId, long menuIdValue, long newLastEventId, ProgressDialogHandler callback) {
		skippedItems = "";
		this.inOnlineMenu = false;
		textBuffer = new StringBuffer();
		menuItems = new ArrayList();
		openMenuItems = new ArrayList();
		menuName = newName;
		lastTag = "";
		parentId = -1;	
		eventCount = 0;
		gotOnlineMenu = false;
		menuItemCount = 0;
		taskCount = 0;
		lastEventId = -1;
		this.parentMenuItemId = 0;
		this.menuIdValue = 0;
		
		Logger.log(DEBUG,TAG,"OnlineMenuParser contructor " + newName + " taskid:" + newTaskId + " eventId:" + newEventId+ " menuitemId:" + menuItemParentId + " menuId:" + newLastEventId);		
		// 與えられたコンテキストなどをメンバーに代入
		this.context = context;
		eventId = newEventId;
		this.parentMenuItemId = menuItemParentId;
		this.menuIdValue = menuIdValue;
		// 引数として与えられたEventIdをメンバーに代入
		lastEventId = eventId;

		Logger.log(DEBUG,TAG,"OnlineMenuParser contructor end");		
		// コールバックに、ProgressDialogHandlerを代入
		this.callback = callback;
	}
	
	/**
	 * Chooses the target for a finished event. With an open Menuitem, the event goes to the first
	 * accepted item whose id equals the innermost open id. If that item was rejected by the prefix
	 * check, nothing matches and the event is dropped. With no open Menuitem, a parent of -1 makes
	 * it the menu event and any other parent makes it the menu item event.
	 */
	private void addEventForMenuItem(PluginEvent event) {
		if(openMenuItems.size() != 0) {
			Logger.log(DEBUG,TAG,"addEventForMenuItem add event for menuitem that is in onlinemenu");
			Iterator iter = menuItems.iterator();
			// menuItems内の要素を1つずつ調査	
			while(iter.hasNext()) {
				PluginMenuItem mItem = (PluginMenuItem) iter.next();
				// the event belongs to the first menuitem matching the innermost open menuitem
				if(mItem.getItemId() == ((Long) openMenuItems.get(openMenuItems.size() -1 ))) {
					mItem.setEvent(event);
					break;
				}
			}
		} else {
			Logger.log(DEBUG,TAG,"addEventForMenuItem openMenuItems.size() == 0");
			// parseId yields -1 for a missing or non-numeric parent attribute, so such an event
			// counts as belonging to the menu itself.
			if(event.getParentId() == -1) {
				Logger.log(DEBUG,TAG,"addEventForMenuItem add event for menu");						
				Log.i(TAG,"Added event  " + event.getId()  + " for current menu, currentEventId: " + eventId );
				menuEvent = event;
			} else {
				Logger.log(DEBUG,TAG,"addEventForMenuItem openMenuItems.size() == 0 and parent is not -1 -> add event for menuitem: " + parentMenuItemId);
				Logger.log(DEBUG,TAG,"addEventForMenuItem else");
				menuItemEvent = event;
			}
		}
	}
			
	// check if accept menuitem as submenu or background menu
	public static boolean isPrefixMatch(long prefixId,long itemId) {
		// Accept all
		if (prefixId == -1)
			return true;

		// get as strings
		String strPrefix = String.valueOf(prefixId);
		// The check compares decimal strings. With prefix 12, item 1234 gives "12" equal to "12",
		// which is accepted. Item 2134 gives "21", which is rejected. Item 5 is shorter than the
		// prefix, so it is rejected at once.
		String strItem = String.valueOf(itemId);
		// prefix longer than text
		if (strItem.length() < strPrefix.length()) {
			return false;
		}
		// Do we have same prefix or not
		if (strPrefix.equals(strItem.substring(0, strPrefix.length())))
			return true;
		return false;
	}	

	/**
	 * Returns -1 both for a null value, since Long.parseLong throws NumberFormatException on null,
	 * and for text that is not a number; a real id of -1 cannot be told apart from these.
	 */
	public long parseId(String id) {
		long value = -1;
		try {
			value = (long) Long.parseLong(id);
		} catch (NumberFormatException e) {
			return -1;
		}

		return value;
	}

	public long getParentId() {
		return parentId;
	}
	


	@Override
	public void characters(char ch[], int start, int length) throws SAXException {	
		// SAX may split one text run across several calls, so the text is appended rather than
		// replaced.
		textBuffer.append(ch,start,length );				
		
	}



	@Override
	public void endDocument() throws SAXException {

		Logger.log(DEBUG,TAG,"We got " + menuItems.size() + " menuitems");
        // gotOnlineMenu is only set by a closing OnlineMenu tag; a document without one updates
        // nothing.
        if(gotOnlineMenu) {
			Logger.log(DEBUG,TAG,"endDocument GOT ONLINEMENU, remove items created by " + parentMenuItemId);

			PluginController.getInstance().getPluginStatus(parentMenuItemId);

			//if there is some event to be executed
			if(menuEvent != null) {
			      boolean runEvent = false;
			      // Example: lastEventId 7 with a parsed menu event 7 hands the event over with
			      // runEvent false, while event 8 would give runEvent true.
			      if(lastEventId != menuEvent.getId()) {
                      runEvent = true;
	            	  Logger.log(DEBUG,TAG,"Got new event id ( was : " + lastEventId + " ) now ( " + menuEvent.getId() + ") , so it's ok to run event again");
	              }		              
	              
	              // Failures while reaching the active plugin's current menu are only logged, so
	              // the item list below is still set.
	              try {
	            	  PluginController controller = PluginController.getInstance();
	            	  PluginMenu parser = controller.getActivePlugin().getCurrentMenu();
	            	  
	            	  parser.setMenuEvent(menuEvent, runEvent);		            	  
				  } catch (Exception e2) {
						Logger.log(DEBUG,TAG,"1 catch : " + e2.getMessage());		            		            	  
				  }
			}
			
			// if there is some event to be executed, set this eventForMenuItem for corresponding menuitem
			if(menuItemEvent != null) {
				try {
					PluginController controller = PluginController.getInstance();
		        	PluginMenu parser = controller.getActivePlugin().getCurrentMenu();					
			    	parser.addEventForMenuItem(parentMenuItemId,menuIdValue,menuItemEvent);
				} catch (Exception e2) {
					Logger.log(DEBUG,TAG,"2 catch : " + e2.getMessage());					
				}		            	  
			} else {
            	Logger.log(DEBUG,TAG,"eventForMenuItem is null");					
			}
			
			Logger.log(DEBUG,TAG,"Add " + menuItems.size() + " menuitems");					
			// The first argument is a descriptive label built from menuName; menuItems holds only
			// the items that passed the prefix check.
			PluginController.getInstance().setActivePluginList(menuName + " OnlineMenuParser, endDocument gotOnlineMenu true" , menuItems);
		} else {
			Logger.log(DEBUG,TAG,"endDocument ERROR GETTING ONLINEMENU");					
		}
		super.endDocument();
		
	}
	

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {		
		
		// The OnlineMenu check comes before the inOnlineMenu check, so the closing tag is
		// recognised even though it ends the section.
		if (localName.equalsIgnoreCase("OnlineMenu")) {
			Logger.log(DEBUG,TAG,"OnlineMenu Done");											
			
			
			gotOnlineMenu = true;
			inOnlineMenu = false;
		} else if (inOnlineMenu) { // In OnlineMenu			
			
			if (localName.equalsIgnoreCase("Menuitem")) {
				// Pops the id that startElement pushed for this Menuitem; the pushes and pops stay
				// balanced because rejected items are pushed too.
				openMenuItems.remove(openMenuItems.size() -1 );
				} else if (localName.equalsIgnoreCase("Event")) {
					Logger.log(DEBUG,TAG,"addEventForMenuItem *********");					
					// Attaching at the close tag means every Task read inside the Event has
					// already been added to currentEvent.
					addEventForMenuItem(currentEvent);
				}		
			} 		
	}


	
	
	@Override
	public void error(SAXParseException e) throws SAXException {		
		Logger.log(DEBUG,TAG,"error error error : " + e.getMessage());
		super.error(e);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		
		// Clears text from the previous element so characters collects only this element's text.
		textBuffer.setLength(0);
		// lastTag records the tag name and every attribute as index:name=value, and is used in the
		// log lines below.
		lastTag = "<" + localName + "> ";
		for(int i=0;i< atts.getLength();i++ )
			lastTag += i + ":" + atts.getLocalName(i) + "=" + atts.getValue(i) + " ";
		if(AppUtils.isDebugMode()) {		
			String tmp2 = "";
			for(int i=0;i< atts.getLength();i++ )
				tmp2 += "name: " + atts.getLocalName(i) + " value: " + atts.getValue(i) + " ";			
			
			Logger.log(DEBUG,TAG,"startElement " + localName  + " "  + tmp2  );
		}
		
		// Parse OnlineMenu Item
		if (localName.equalsIgnoreCase("OnlineMenu")) {			
			Logger.log(DEBUG,TAG,"new OnlineMenu");
			skippedItems = "";
			
			inOnlineMenu = true;

		} else {
			// Elements outside an OnlineMenu section are ignored, including Menuitem, Event and
			// Task.
			if(!inOnlineMenu) {					
				// Not in OnlineMenu, skip it
			}  else  if (localName.equalsIgnoreCase("Menuitem")) { //
				Logger.log(DEBUG,TAG,"startElement in Menuitem " + lastTag);								
				
				PluginMenuItem item = new PluginMenuItem(context,
						// icon
					atts.getValue("icon"),
						// MenuItemId
					parseId(atts.getValue("menuitemid")),
						// name
					atts.getValue("menuitemtxt"),
						// parent
					parseId(atts.getValue("parent")),
						// font
					atts.getValue("font"),						
						// parentMenuItem
					parentMenuItemId,
						// OnlineIcon
					atts.getValue("onlineicon"),
						// Type	
					atts.getValue("type"), 
					 	// background
					 atts.getValue("backgroundcolor"),						 
					 	// OnlineState			
					 atts.getValue("online"),
					 	// Style			
					 atts.getValue("style"),
					 	// condition			
					 atts.getValue("condition"),
					 	// parameters			
					 atts.getValue("parameters")						 
					);
				// the menuitem we add must be submenu of parentMenuItem
				long parentMenuItemId;
				// The parent for the prefix check is the innermost open Menuitem, or the root
				// parent id when none is open. This local variable shadows the field of the same
				// name.
				if(openMenuItems.size() == 0) {
					parentMenuItemId = this.parentMenuItemId;
				} else {
					parentMenuItemId = (Long) openMenuItems.get(openMenuItems.size() -1);				
				}
				
				//handle the update only if prefixmatch
				if (isPrefixMatch(parentMenuItemId,item.position)) {	
					menuItems.add(item);
				} else {
					Logger.logWithLevel(DEBUG, TAG, "We don't accept new menuitem " + item.getItemId() + " " + item.getName() + " for parent menuitem " + this.parentMenuItemId,Log.ERROR);
					skippedItems += item.getItemId() + " ";
				}		
				
				// The id is pushed whether or not the item was accepted, so endElement always has
				// an entry to pop for this Menuitem.
				openMenuItems.add(parseId(atts.getValue("menuitemid")));
			} else if(localName.equalsIgnoreCase("Event")) { // エレメントがEventの時eventId、event名などを取得
				Logger.log(DEBUG,TAG,"startElement in event " + lastTag);					
				
				// A missing eventid or parent attribute becomes -1 through parseId. The event is
				// tied to the root parent id, not to the innermost open item.
				long eventId = parseId(atts.getValue("eventid"));
				String eventName = atts.getValue("eventname");
				long parent = parseId(atts.getValue("parent"));
				String helpText = atts.getValue("helptext");
			    currentEvent = new PluginEvent(eventId, eventName,helpText,parent,this.parentMenuItemId);
			    currentEvent.init();
			} else if(localName.equalsIgnoreCase("Task")) { // <Task>
				
				PluginTask item = new PluginTask(context,
					
					// id
					parseId(atts.getValue("taskid")),
					// name
					atts.getValue("name"),
					// action
					atts.getValue("action"),
					// required
					atts.getValue("required"),
					// cancel text
					atts.getValue("canceltext"),			
					// input
					atts.getValue("input"),			
					// output  
					atts.getValue("output"),						
					// outbox
					atts.getValue("outbox"),	
					// webservice
					atts.getValue("webservice"),
					// font 
					atts.getValue("font"),	
					// confirmation type
					atts.getValue("confirmation"),
					// confirmation text
					atts.getValue("confirmationtxt"),				
					// parameters
					atts.getValue("parameters"),
					// displaymode
					atts.getValue("displaymode"),					
					// button text
					atts.getValue("buttontext")

					);
				// The task is added to whichever Event element was started most recently.
				currentTask = item;
				currentEvent.addTask(item);
			}		
		}		
	}
}
