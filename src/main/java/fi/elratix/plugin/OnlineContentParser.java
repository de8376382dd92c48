/*
 * SAX handler that turns one online-content document into plugin menu items, events, tasks,
 * session values and resources for the menu item the RunItem callback points at. startElement
 * builds objects and pushes each Menuitem id onto parentStack; endElement pops that id and
 * attaches finished events. endDocument then hands the collected items to PluginController. Two
 * flags select what is read: inside OnlineMenu it reads Menuitem, Event and Task, and inside
 * OnlineValues it reads Session and Resource. Callers read the public got-flags, skippedItems,
 * resourceVersion and elementInfo afterwards.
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

import fi.elratix.upcode.AppUtils;
import fi.elratix.plugin.view.ProgressDialogHandler;

/**
 * OnlineContentParser Parses online menu(s) + online values + resources 
 * 
 *
 */
public class OnlineContentParser extends DefaultHandler
{
	private final static String LOG_TAG = "OnlineContentParser";
	private final static boolean DEBUG = false;
	
	private StringBuffer text = new StringBuffer();
	/**
	 * Event id known before parsing, taken from the callback's eventStart; endDocument compares it
	 * with the root event's id to decide whether that event counts as new.
	 */
	private long lastEventId = -1;
    /**
     * Menu item id taken from the callback's eventEnd. A non-root event met at top level, after
     * menu items exist, is attached to the item with this id.
     */
    private long expectedMenuId = -1;
	boolean inOnlineMenu = false;
	boolean inOnlineValues = false;
	
	Context context;
	public long resourceVersion = 0;  // of the server 
	/**
	 * Baseline version that an incoming OnlineValues timestamp must exceed before resources are
	 * collected.
	 */
	private long localResourceVersion = 0;
	
	private long lastMenuItemId = -1;
	
	/**
	 * Created only when OnlineValues carries a newer timestamp. While it is null, Resource
	 * elements are ignored and nothing is handed over at the end.
	 */
	ArrayList resources;
	public boolean gotOnlineMenu = false;
	public boolean gotOnlineValues = false;
	public String elementInfo = "";
	String menuTitle = "";
	
	private long rootMenuId;												// Current menu item id
	private ArrayList< PluginMenuItem > menuItems;								// Menuitems from onlinecontent
	
	ArrayList parentStack = new ArrayList();								// Add new parent item when entering new menuitem, removed when done
	PluginTask currentTask;
	PluginEvent currentEvent;
	/**
	 * Event seen at top level before any menu item was read; endDocument attaches it to the active
	 * item whose id equals rootMenuId.
	 */
	PluginEvent pendingEvent;
	PluginEvent rootEvent;													// Set if online plugin starts with event (not menuitem)
	UserAccount menuSource;
	public int menuItemCount = 0;
	public int eventCount = 0;
	public int taskCount = 0;
	public String skippedItems = "";
	long timestamp;
	ProgressDialogHandler listener;
	
	{
		menuItems = new ArrayList< PluginMenuItem >();
	}
	
	/**
	 * Reads the current menu id, expected menu id, event baseline, timestamp and account from
	 * runItem.callback, so runItem and its callback must not be null.
	 */
	public OnlineContentParser( String title, RunItem runItem, Context context, ProgressDialogHandler handler )
	{
		this.menuTitle = title;
		this.context = context;
		this.menuSource = runItem.callback.userAccount;
		this.timestamp = runItem.callback.eventStart;
		rootMenuId = runItem.callback.menuItemId;			// current menuid
		expectedMenuId = runItem.callback.eventEnd;			// next menu id expected
		
		lastEventId = runItem.callback.eventStart;
		
		Logger.log( DEBUG, LOG_TAG,"OnlineMenuParser contructor end");
		
		listener = handler;
	}

	/**
	 * Chooses the menu item an event belongs to. Inside a Menuitem, the event goes to the item
	 * whose id is on top of parentStack. At top level it becomes rootEvent when its parent is -1,
	 * pendingEvent when no items exist yet, and otherwise goes to the item whose id equals
	 * expectedMenuId. When no id matches, it is attached nowhere.
	 */
	private void attachEvent( PluginEvent e )
	{
		if( parentStack.size() == 0 )
		{
			// Event attached to rootMenu
			if( e.getParentId() == -1 )		// This is top level event
			{
				rootEvent = e;
				return;
			}
			else
			if( menuItems.isEmpty() )
			{
				pendingEvent = e;
				return;
			}
			else
			{
				// Save to delegate event
				for( PluginMenuItem mitem : menuItems )
				{
					if( mitem.getItemId() == expectedMenuId )
					{
						mitem.setEvent(e);
						break;
					}
				}
			}
		}
		else
		{
			for( PluginMenuItem mitem : menuItems )
			{
				// Only the first item with a matching id receives the event, because of the break.
				if( mitem.getItemId() == (Long)parentStack.get( parentStack.size() - 1))
				{
					mitem.setEvent(e);
					break;
				}
			}
		}
	}
	
	/**
	 * Missing or non-numeric ids come back as -1, because Long.parseLong throws
	 * NumberFormatException for both null and bad text and the catch keeps the default. Example:
	 * "12" gives 12, while null or "x" gives -1.
	 */
	private long parseId( String id )
	{
		long value = -1;
		try
		{
        	value = Long.parseLong( id );
        }
		catch( NumberFormatException e )
		{}
		
		return value;
	}
	
	/**
	 * Deletes every item whose index value equals the given id from the list returned by
	 * getActivePluginItems. Removal goes through the iterator so the loop can keep walking the
	 * same list.
	 */
	private void removeTaskItems( long taskItemId )
	{
		PluginController dec = PluginController.getInstance();
		ArrayList<PluginMenuItem> as = dec.getActivePluginItems();
		 
		for ( Iterator< PluginMenuItem > iter = as.iterator(); iter.hasNext(); ) 
        {
			PluginMenuItem mi = iter.next();

            if( mi.getIndexValue() == taskItemId )
            {
            	Logger.log( DEBUG, LOG_TAG, "DeleteItemsCreatedByTask deletes menuitem " + mi.getItemId() + " " + mi.getName() );
            	iter.remove();
            }
        }
	}
	
	/* 
	 * Check if we accept this menuitem
	 * We can accept a new menulevel if length >= parentlevel and it has same menu- numbers at the beginning
	 */
	private static boolean isValidMenuItem( long parentId, long somethingLikeParent )
	{
		// Parent -1 accepts any item. Otherwise the child's decimal digits must begin with the
		// parent's: parent 12 accepts 12, 120 and 1203, but rejects 2 (shorter) and 130 (different
		// prefix).
		if( parentId == -1 )
		{
			Log.i( "OnlineMenuParser", "validateMenuItem parent -1 true");
			return true;
		}
		else
		{
			String parentStr = String.valueOf( parentId );
			String childStr = String.valueOf( somethingLikeParent );
			
			if( childStr.length() < parentStr.length() )
			{
				// Child item is smaller than parent -> can't be valid
				Logger.log( DEBUG, LOG_TAG, "validateMenuItem online item lenght can't be smaller than parent, false");
				
				return false;
			}
			
			int len = parentStr.length();
			
			// parentSub is always the whole parent string, since len is its own length; only the
			// child is trimmed.
			String parentSub = parentStr.substring( 0, len );
			String childSub = childStr.substring( 0, len );
			
			if( parentSub.equals( childSub ))
			{
				// match -> online menuitem is valid for us, 
				Logger.log( DEBUG, LOG_TAG, "validateMenuItem true");
				return true;
			}
			else
			{
				Logger.log( DEBUG, LOG_TAG, "validateMenuItem else false");
				return false;
			}
		}
	}	

	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		text.append(ch, start, length);
	}
	
	public long getLastMenuItemId()
	{
		return lastMenuItemId;
	}

	/**
	 * Runs after the whole document. When an OnlineMenu ended, it first removes active items whose
	 * index value is rootMenuId, then applies rootEvent and pendingEvent, and finally installs
	 * menuItems as the active plugin list. Missing OnlineMenu or OnlineValues sections are only
	 * logged.
	 */
	public void endDocument() throws SAXException 
	{
		Logger.log( DEBUG, LOG_TAG, "We got " + menuItems.size() + " menuitems");
		
		if( gotOnlineMenu )
		{
			{
				Logger.log( DEBUG, LOG_TAG, "endDocument GOT ONLINEMENU");
				
               	removeTaskItems( rootMenuId );
            	
                // Root event for this menu online content exists
                if( rootEvent != null )
                {
                	boolean newEvent = false;
                
                	// Example: a baseline of 40 and a root event id of 41 give newEvent true, so
                	// the display mode is set with the event marked new; equal ids pass false.
                	if( lastEventId != rootEvent.getId() )
                	{
                		newEvent = true;
              		
                		Logger.log( DEBUG, LOG_TAG, "Got new event id ( was : " + lastEventId + " ) now ( " + rootEvent.getId() + ") , so it's ok to run event again" );
                	}
                	
                	PluginController.getInstance().setPluginDisplayMode( rootEvent , newEvent );
                }
                
                if( pendingEvent != null )
                {
					Logger.log( DEBUG, LOG_TAG, "menuitem " + rootMenuId + " gets new event ");
                    
					try
					{
	            		PluginController dec = PluginController.getInstance();
	            		
	            		// pendingEvent goes to every active item whose id equals rootMenuId. Any
	            		// exception during the walk is logged, and the rest of endDocument still
	            		// runs.
	            		for(PluginMenuItem mitem: (ArrayList<PluginMenuItem>) dec.getActivePluginItems() )
	            		{
	            			Logger.log( DEBUG, LOG_TAG, "Check mitem " + mitem.getItemId() );
	            			if( mitem.getItemId() == rootMenuId )
	            			{
	            				Logger.log( DEBUG, LOG_TAG, "Found mitem " + mitem.getItemId() + " now add event " + pendingEvent.getId() );
	            				mitem.setEvent(pendingEvent);
	            			}
	            		}
					}
					catch(Exception e )
					{
						Logger.logWithPriority( DEBUG, LOG_TAG, "DeleteEvent catch " + e.getMessage(), Log.ERROR);
					}
                }
                
				Logger.log( DEBUG, LOG_TAG, "Add " + menuItems.size() + " menuitems" );
				PluginController.getInstance().setActivePluginList( menuTitle + " OnlineMenuParser, endDocument gotOnlineMenu true", menuItems );
			}
			
		}
		else
		{
			Logger.log( DEBUG, LOG_TAG, "endDocument ERROR GETTING ONLINEMENU");
		}
		
		if( !gotOnlineValues )
		{
			Logger.log( DEBUG, LOG_TAG, "endDocument ERROR GETTING ONLINEVALUES");
		}
		
		super.endDocument();
	}	// end endDocument

	/**
	 * Closing tags drive state changes. OnlineMenu sets gotOnlineMenu and leaves menu mode; a
	 * closing Menuitem pops its id from parentStack; a closing Event attaches currentEvent; a
	 * closing OnlineValues hands any collected resources to the controller with menuSource.
	 */
	@SuppressWarnings("unchecked")
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		if( AppUtils.isDebugMode() )
		{
			Logger.log( DEBUG, LOG_TAG, "endElement " + localName + " " + text.toString());
		}
		
		if( localName.equalsIgnoreCase("OnlineMenu"))
		{
			Logger.log( DEBUG, LOG_TAG, "OnlineMenu Done");
			gotOnlineMenu = true;
			inOnlineMenu = false;								// End of online menu(s)
		}
		else
		if( inOnlineMenu )
		{
			if ( localName.equalsIgnoreCase("Menuitem"))
			{
				// Pops unconditionally, matching the push made for every Menuitem start, accepted
				// or not, so the stack depth follows element nesting.
				parentStack.remove( parentStack.size() - 1 );
			}
			else
			if( localName.equalsIgnoreCase("Event"))
			{
				attachEvent( currentEvent );						// Attach event to its menu item
			}
		}
		
		// Checked separately from the menu branch, so a closing OnlineValues is handled whichever
		// mode the parser is in.
		if( localName.equalsIgnoreCase("OnlineValues"))
		{
			gotOnlineValues = true;
			inOnlineValues = false;											// End of plugin values
			if( resources != null )											// null if server has same/older resources .. no need to add them
			{
				for( PluginVariable var : (ArrayList< PluginVariable >)resources )
				{
					Logger.log( DEBUG, LOG_TAG, "we got resource: " + var.name + " " + var.value );
				}
				Logger.log( DEBUG, LOG_TAG, "insert " + resources.size() + " resource items");
				PluginController.getInstance().setActivePluginItems(resources, menuSource );
			}
		}
	}
	
	public void error(SAXParseException exception) throws SAXException 
	{
		Logger.log( DEBUG, LOG_TAG, "error error error : " + exception.getMessage());
		super.error(exception);
	}
	
	/**
	 * Resets the text buffer and records the element name and attributes in elementInfo, then
	 * dispatches by mode. OnlineMenu turns on menu mode, and elements inside it build menu items,
	 * events and tasks. OnlineValues compares its timestamp, and elements inside it set session
	 * values or collect resources.
	 */
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException 
    {
    	Logger.log( DEBUG, LOG_TAG, "startElement " + localName);
    	
		text.setLength(0);
    	
		// Example: an Event element with eventid 7 and parent -1 yields "<Event> 0:eventid=7
		// 1:parent=-1 ".
		elementInfo = "<" + localName + "> ";
		{
			int len = atts.getLength();
		
			for(int i=0;i<len;i++)
			{
				elementInfo += i + ":" + atts.getLocalName(i)+"="+atts.getValue(i) + " ";
			}
		}
		
		Logger.log( DEBUG, LOG_TAG, "startElement " + elementInfo);
		if( AppUtils.isDebugMode() )
		{
			String attributeText = "";
			int len = atts.getLength();
			
			for(int i=0;i<len;i++)
			{
				attributeText += "name: " + atts.getLocalName(i) + " value: " + atts.getValue(i) + " " ;
			}
			Logger.log( DEBUG, LOG_TAG, "startElement " + localName + " " + attributeText );
		}
		
		
		if( localName.equalsIgnoreCase("OnlineMenu"))
		{
			Logger.log( DEBUG, LOG_TAG, "new OnlineMenu");
			skippedItems = "";
			inOnlineMenu = true;
			inOnlineValues = false;
		}
		else
		if( inOnlineMenu )
		{
			if ( localName.equalsIgnoreCase("Menuitem"))
			{
				// Absent attributes reach the constructor as null, and a missing or bad menuitemid
				// or parent becomes -1 through parseId.
				PluginMenuItem mitem = new PluginMenuItem( context, 
						atts.getValue("icon"),
						parseId(atts.getValue("menuitemid")), 
						atts.getValue("menuitemtxt"), 
						parseId(atts.getValue("parent")),						// Parent value 
						atts.getValue("font"), 
						rootMenuId, 
						atts.getValue("onlineicon"),
						atts.getValue("type"),
						atts.getValue("backgroundcolor"),
						atts.getValue("online"),
						atts.getValue("style"),
						atts.getValue("condition"),
						atts.getValue("parameters") 
						);

				// Accept this menuitem? 
				long level = 0;
				// Top-level items are checked against rootMenuId; nested ones are checked against
				// the id of the enclosing Menuitem on parentStack.
				if( parentStack.size() == 0 )
				{
					level = rootMenuId;
				}
				else
				{
					level = (Long)parentStack.get( parentStack.size() - 1 );
				}
				
				// Validation uses the item's position, not its id. Rejected ids are appended to
				// skippedItems, separated by spaces.
				if( isValidMenuItem( level, mitem.position ) )
				{
					menuItems.add( mitem );
				}
				else
				{
					Logger.logWithPriority( DEBUG, LOG_TAG, "We don't accept new menuitem " + mitem.getItemId() + " " + mitem.getName() + " for parent menuitem " + rootMenuId, Log.ERROR);
					skippedItems += mitem.getItemId() + " ";
				}
				// Pushed even when the item was rejected, so the closing Menuitem pop stays
				// balanced and nested items are checked against this id.
				parentStack.add( parseId(atts.getValue("menuitemid")));					// Menuitemid becomes parent of nested items
			}
			else
			if ( localName.equalsIgnoreCase("Event") )
			{
				// Kept in currentEvent until its closing tag attaches it; Task elements seen in
				// between are added to it.
				currentEvent = new PluginEvent( 
						parseId(atts.getValue("eventid")), 
						atts.getValue("eventname"), 
						atts.getValue("helptext"), 
						parseId(atts.getValue("parent")),
						rootMenuId
						);
			}
			else
			if ( localName.equalsIgnoreCase("Task"))
			{
				currentTask = new PluginTask( 
						context,
						parseId(atts.getValue("taskid")), 
						atts.getValue("name"), 
						atts.getValue("action"), 
						atts.getValue("required"),
						atts.getValue("canceltext"),
						atts.getValue("input"),
						atts.getValue("output"),
						atts.getValue("outbox"),
						atts.getValue("webservice"),
						atts.getValue("font"),
						atts.getValue("confirmation"),
						atts.getValue("confirmationtxt"),
						atts.getValue("parameters"),
						atts.getValue("displaymode"),
						atts.getValue("buttontext")
						);
				
				// A Task must come after an Event start, since it is added to currentEvent.
				currentEvent.addTask( currentTask );
			}
		}	
		else
		if( localName.equalsIgnoreCase("OnlineValues"))
		{
			// Also clears skippedItems, so after a values section the field no longer lists menu
			// items skipped earlier.
			inOnlineValues = true;
			skippedItems = "";
			
			Logger.log( DEBUG, LOG_TAG, "is Resources");
			String timestampStr = atts.getValue("timestamp");
			
			// A missing or non-numeric timestamp stays at localResourceVersion, so it counts as not
			// newer.
			long timestamp = localResourceVersion;
			if( timestampStr != null )
			{
				try
				{
					timestamp = Long.parseLong(timestampStr);
				}
				catch( NumberFormatException e )
				{
					Logger.log( DEBUG, LOG_TAG, "bad timestamp: " + timestampStr );
				}
			}
			Logger.log( DEBUG, LOG_TAG, "got version: " + timestamp + " we had version " + localResourceVersion );
			// Resources are collected only when a timestamp is present and greater than
			// localResourceVersion. With a baseline of 0, "15" starts a new list and sets
			// resourceVersion to 15, while "0", "abc" or a missing attribute keep the old version
			// and create no list.
			if( timestampStr != null && timestamp > localResourceVersion )
			{
				Logger.log( DEBUG, LOG_TAG, "we get new resources!!" );
				resources = new ArrayList();
				inOnlineValues = true;
				resourceVersion = timestamp;
			}
			else
			{
				resourceVersion = localResourceVersion;
				Logger.log( DEBUG, LOG_TAG, "Server has older or same resources, don't update!!!" );
			}
		}
		else 
		if( inOnlineValues )
		{
			if( localName.equalsIgnoreCase("Session"))
			{
				String variable = atts.getValue("variable"); 
				String value = atts.getValue("value");
					
				Logger.log( DEBUG, LOG_TAG, "we got session: " + variable + " " + value );
				PluginController dec = PluginController.getInstance();
				// Session values are applied at once, whether or not the resources are newer.
				dec.setSessionValue( variable, value );						// Set application value for online plugin
			}
			else
			if( localName.equalsIgnoreCase("Resource"))
			{
				String variable = atts.getValue("variable"); 
				String value = atts.getValue("value");
					
				// Resources are kept only when the list was created for a newer timestamp.
				if( resources != null )
				{
					resources.add( new PluginVariable( variable, value ));
				}
			}
		}
        
    }
    
} // end class OnlineContentParser
