/*
 * SAX handler that builds a PluginItem from a plugin definition document, reading only elements
 * inside a Plugin element. startElement switches a section state (BaseInformation, Codes, Menu, a
 * top-level Event and so on) and reads attribute-driven parts. endElement copies each element's
 * collected text into the plugin according to that state and returns to None on the section's own
 * end tag. Menus keep a stack of open menu items so nested events attach to the right owner, and a
 * finished menu or top-level event is handed to the plugin when it closes. Parse errors are only
 * logged.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PluginXmlHandler extends DefaultHandler implements ErrorHandler {
	private final static String TAG = "PluginXmlHandler";
	private final static boolean DEBUG = false;
	
	/**
	 * Collects the character data of the element being read; cleared at every start tag and read
	 * at the end tag.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	
	/**
	 * Section currently being parsed; None means between sections, where a start tag may open a
	 * new one.
	 */
	ScreenComponent state = ScreenComponent.None;
	MenuType eventMode = MenuType.None;
	
	private boolean inPlugin = false;
	
	/**
	 * Replaced by the style attribute of each Menu start tag, which is null when that attribute is
	 * absent.
	 */
	String menuStyle = "Listview";
	boolean enabled = false;
	int currentMenuIndex = -1;
	
	private Context context; 

	/**
	 * Public copies of the local names of the most recent start tag and end tag respectively.
	 */
	public String elementName = "";
	public String currentElement = "";
	
	/**
	 * Menu being built and its innermost open menu item; both are dropped when the Menu end tag
	 * hands the menu to the plugin.
	 */
	private PluginMenu currentMenu;
	private PluginMenuItem currentMenuItem;
	
	/**
	 * Event and task under construction; a task is added to whichever event was opened last,
	 * inside a menu or at top level.
	 */
	private PluginEvent currentEvent;
	private PluginTask currentTask;
	
	/**
	 * Result of parsing, created on the Plugin start tag, so a second Plugin element would replace
	 * it.
	 */
	public PluginItem plugin;
	
	/**
	 * Ids (boxed as Long) of the Menuitem elements still open, innermost last; empty means an
	 * Event belongs to the menu itself.
	 */
	ArrayList menuItemIds = new ArrayList();
	
	// Open Menuitem objects, in step with menuItemIds.
	private ArrayList openMenuItems = new ArrayList();
	
	public PluginXmlHandler(Context context, boolean enabled) {
		super();

		this.context = context;
		this.enabled = enabled;		
	}


	// Returns -1 when the text is not a number
	public int parseInt(String str) {
		// Integer.parseInt also throws NumberFormatException for null and for surrounding
		// whitespace, so a missing attribute or text such as " 12" gives -1 too, and a real -1
		// cannot be told apart from these.
		int ret = -1;

		try {
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}

		return ret;
	}
	
	// Returns -1 when the text is not a number
	public long parseLong(String str) {
		// Same rules as parseInt: null, empty or padded text such as "7 " gives -1.
		long ret = -1;

		try {
			ret = Long.parseLong(str);
		} catch (NumberFormatException e) {
		}

		return ret;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)  {	
		// SAX may deliver one element's text in several chunks, so chunks are appended rather than
		// stored.
		textBuffer.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		Logger.log(DEBUG,TAG,"endElement "+localName+" "+textBuffer.toString());
		this.currentElement = localName;
		
		// Cleared before the inPlugin check, so the Plugin end tag itself goes through no section
		// branch and anything after it is ignored.
		if(localName.equals("Plugin")) {
			inPlugin = false;
		}
		if(inPlugin) {
			// Each section branch first matches its own end tag to return to None; any other end
			// tag in it is a field whose text is stored on the plugin.
			if(state == ScreenComponent.BaseInformation) {
				if(localName.equals("BaseInformation")) {
					state = ScreenComponent.None;
				} else if(localName.equals("PluginId")) {
					// Example: <PluginId>12</PluginId> stores 12, while a newline or spaces around
					// the number store -1, since the buffer is not trimmed.
					plugin.setPluginId(parseInt(textBuffer.toString()));
				} else if(localName.equals("Pluginname")) {
					plugin.setPluginName(textBuffer.toString());
				}else if(localName.equals("Version")) {
					plugin.setWebServiceKey(textBuffer.toString());
				}else if(localName.equals("Validity")) {
					plugin.setDateString(textBuffer.toString());
				} else if(localName.equals("ExternalData")) {
					plugin.setHasExternalData(textBuffer.toString());
				} else if(localName.equals("OnlineValues")) {
					plugin.setEnabledFlag(textBuffer.toString());
				} else if(localName.equals("Automatic")) {
					plugin.setExpiryFlag(textBuffer.toString());
				} else if(localName.equals("Plugintype")) {
					plugin.setAppVersion(textBuffer.toString());
				} else if(localName.equals("Webserviceaddress")) {
					plugin.setLoginSessionId(textBuffer.toString());
				} else if(localName.equals("GenerateStartupIcon")) {
					plugin.setHasOnlineLogin(textBuffer.toString());
				} else if(localName.equals("OnlineValues")) {
					plugin.setEnabledFlag(textBuffer.toString());
				} else if(localName.equals("OnlineValuesWebserviceaddress")) {
					plugin.setLoginCredentials(textBuffer.toString());
				}  else if(localName.equals("OutboxSendOrder")) {
					plugin.setScanModeName(textBuffer.toString());
				}else {
					Logger.log(DEBUG,TAG,"End BaseInformation - Not supported: "+localName);
				}
			} else if(state == ScreenComponent.Codes) {
				if(localName.equals("Codes")) {
					state = ScreenComponent.None;
				}
				else if(localName.equals("allCodes")) {
					plugin.setAllCodes(textBuffer.toString());
				} else if(localName.equals("InstallFromCoderange")) {
					plugin.setUseOnlineValues(textBuffer.toString());
				} else if(localName.equals("PlgAction")) {
					plugin.setScanMode(textBuffer.toString());
				} else if(localName.equals("Coderange")) {
					plugin.setUserName(textBuffer.toString());
					plugin.setCodeRanges(textBuffer.toString());
				} else if(localName.equals("InstallationCode")) {
					plugin.setNameLabel(textBuffer.toString());
				} else {
					Logger.log(DEBUG,TAG,"End Codes - Not supported: "+localName);
				}
			} else if(state == ScreenComponent.UIBaseInformation) {
				if(localName.equals("UIBaseInformation")) {
					state = ScreenComponent.None;
				} else if(localName.equals("BackgroundColor")) {
					plugin.setUiText(textBuffer.toString());				
				} else if(localName.equals("ForegroundColor")) {
					plugin.setUiTitle(textBuffer.toString());
				} else if(localName.equals("TextColor")) {
					plugin.setUiTextColorValue(textBuffer.toString());
				} else if(localName.equals("TextboxColor")) {
					plugin.setUiHint(textBuffer.toString());
				} else if(localName.equals("ButtonColor")) {
					plugin.setUiTextColor(textBuffer.toString());
				} else if(localName.equalsIgnoreCase("Image")) {
					plugin.setNeedsOnlineValues(textBuffer.toString());
				} else {
					Logger.log(DEBUG,TAG,"End UIBaseInformation - Not supported: "+localName);
				}
			} else if(state == ScreenComponent.SplashScreen) {
				if(localName.equals("SplashScreen")) {
					state = ScreenComponent.None;
				} else if(localName.equals("Logo")) {
					plugin.setLoadingFlag(textBuffer.toString());
				} else if(localName.equals("Text")) {
					plugin.setUiBackground(textBuffer.toString());
				} else if(localName.equals("TimeOut")) {
					// The timeout text is stored as a number, -1 when it does not parse.
					plugin.setUiPadding(parseInt(textBuffer.toString()));
				} else {
					Logger.log(DEBUG,TAG,"End SplashScreen - Not supported: "+localName);
				}
			} else if(state == ScreenComponent.Login) {
				if(localName.equals("LoginInformation")) {
					state = ScreenComponent.None;
				}  else if(localName.equals("Active")) {
					plugin.setRibbonText(textBuffer.toString());
				} else if(localName.equals("Type")) {
					plugin.setSessionValue(textBuffer.toString());
				} else if(localName.equals("Webservice")) {
					plugin.setSessionCode(textBuffer.toString());
				} else if(localName.equals("Messagetxt")) {
					plugin.setSessionState(textBuffer.toString());
				} else if(localName.equals("Usernametxt")) {
					plugin.setSessionToken(textBuffer.toString());
				} else if(localName.equals("Passwordtxt")) {
					plugin.setSessionName(textBuffer.toString());
				} else if(localName.equals("Buttontxt")) {
					plugin.setRibbonColor(textBuffer.toString());
				} else if(localName.equals("Errortxt")) {
					plugin.setCodeRangeFlag(textBuffer.toString());
				} else {
					Logger.log(DEBUG,TAG,"End LoginInformation - Not supported: "+localName);
				}
			} else if(state == ScreenComponent.TopTitle) {
				if(localName.equals("TopTitle")) {
					state = ScreenComponent.None;
					Logger.log(DEBUG,TAG,"TopTitle closed");
				} 
			} else if(state == ScreenComponent.TopRibbon) {
				if(localName.equals("TopRibbon")) {
					state = ScreenComponent.None;
					Logger.log(DEBUG,TAG,"TopRibbon closed");
				} 
			} else if(state == ScreenComponent.BottomRibbon) {
				if(localName.equals("BottomRibbon")) {
					state = ScreenComponent.None;
					Logger.log(DEBUG,TAG,"BottomRibbon closed");
				} 
			}  else if(state == ScreenComponent.Menu) {
				// Menu, Event and Menuitem are checked as separate ifs; any end tag matches at
				// most one of them.
				if(localName.equals("Menu")) {
					// The finished menu goes to the plugin first, then the references are dropped
					// so a later Menu starts clean.
					plugin.replaceMenu(currentMenu);
					currentMenu = null;
					currentMenuItem = null;
					state = ScreenComponent.None;
				}
				if(localName.equals("Event")) {
					Logger.log(DEBUG,TAG,"end event "+menuItemIds.size());
					// No open Menuitem means the event sits directly under the Menu and becomes
					// the menu's own event.
					if(menuItemIds.size() == 0) {
						Logger.log(DEBUG,TAG,"EVENT END Add Event to menu");
						currentMenu.setMenuEvent(currentEvent, false);						
					} else if(currentMenuItem == null) {
						Logger.logLevel(DEBUG,TAG,"openMenuItems size is not 0, but menuitem is null -> error",Log.ERROR);
					} else if(currentEvent.getParentId() == currentMenuItem.getItemId()) {
						Logger.log(DEBUG,TAG,"Add event for menuitem");
						currentMenuItem.setEvent(currentEvent);
					} else {
						Logger.logLevel(DEBUG,TAG,"Something wrong with parsing logic...",Log.ERROR);
					}
				}
				if(localName.equals("Menuitem")) {
					// Pops the closed item from both stacks and makes its enclosing item current
					// again, or null at the top level of the menu.
					menuItemIds.remove(menuItemIds.size()-1);
					openMenuItems.remove(openMenuItems.size()-1);
					currentMenuItem = openMenuItems.isEmpty() ? null
							: (PluginMenuItem) openMenuItems.get(openMenuItems.size()-1);
				}
			}  else if(state == ScreenComponent.GeneralEvent) {
				// A top-level event is added to the plugin only when it closes, after all its
				// tasks have been read.
				if(localName.equals("Event")) {
					state = ScreenComponent.None;
					plugin.addEvent(currentEvent);
				}
			} else {
				// None and any unlisted state end here, so end tags between sections are only
				// logged.
				Logger.log(DEBUG,TAG,"End - Not supported: "+localName);
			}
			
			
			
		}
	}
	
	

	@Override
	public void error(SAXParseException e) throws SAXException {
		// Recoverable errors are only logged and nothing is rethrown, so this handler itself does
		// not stop the parse.
		Logger.logLevel(DEBUG,TAG,"PluginXmlHandler Error "+e.getMessage(),Log.ERROR);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		// Also only logged; no exception is raised from here.
		Logger.logLevel(DEBUG,TAG,"PluginXmlHandler Fatalerror "+e.getMessage(),Log.ERROR);
	}

	
	@Override
	public void startElement(final String uri, final String localName, final String qName, Attributes attributes)
	        throws SAXException {
		// Clearing here means an element's text at its end tag is only what follows the last start
		// tag inside it: for <A>x<B>y</B>z</A>, the buffer at the end of A holds "yz".
		textBuffer.setLength(0);
		
		this.elementName = localName;
		
		// The attribute pairs are joined only for the debug log line.
		int len = attributes.getLength();
		String text = "";
		
		for(int i=0;i<len;i++) {
			text+=attributes.getLocalName(i)+":"+attributes.getValue(i)+" ";
		}		
		Logger.log(DEBUG,TAG,"startElement "+localName+" "+text);
		// Outside a Plugin element only the Plugin start tag is acted on.
		if(inPlugin) {
			// Only the Menu and top-level Event states handle child tags here; every other state,
			// including the field sections, falls to the else branch below.
			if(state == ScreenComponent.Menu) {
				if(localName.equals("Menuitem")) {
					// The same new object becomes the current item, is stored on the menu and is
					// pushed onto the open-item stack, so later events compare against its id.
					PluginMenuItem item = 
					currentMenuItem = new PluginMenuItem(context,						
						attributes.getValue("icon"),
						parseLong(attributes.getValue("menuitemid")),
						attributes.getValue("menuitemtxt"),
						parseLong(attributes.getValue("parent")),
						attributes.getValue("font"),
						parseLong(attributes.getValue("parent")),
						attributes.getValue("onlineicon"),
						attributes.getValue("type"),
						attributes.getValue("backgroundcolor"),
						attributes.getValue("online"),
						attributes.getValue("style"),
                        attributes.getValue("condition"),
                        attributes.getValue("parameters")						
					);
					// Every item, nested or not, is added to the menu itself; nesting is tracked
					// only by the two stacks.
					currentMenu.addMenuItem(item);
					
					// Pushed in step with openMenuItems so endElement can pop both together.
					menuItemIds.add(parseLong(attributes.getValue("menuitemid")));
					openMenuItems.add(item);
					
				} else if(localName.equals("Event")) {
					Logger.log(DEBUG,TAG,"new event "+attributes.getValue("eventid"));
					
					// An Event inside a menu keeps the Menu state; where it attaches is decided at
					// its end tag.
					currentEvent = 
					new PluginEvent(
							parseLong(attributes.getValue("eventid")),
							attributes.getValue("eventname"),
							attributes.getValue("helptext"),
							parseLong(attributes.getValue("parent")),
							parseLong(attributes.getValue("parent"))
							);
				} else if(localName.equals("Task")) {
					currentTask = 
							new PluginTask(
								context,
								parseLong(attributes.getValue("taskid")),
								attributes.getValue("name"),
								attributes.getValue("action"),
								attributes.getValue("required"),
								attributes.getValue("canceltext"),
								attributes.getValue("input"),
								attributes.getValue("output"),
								attributes.getValue("outbox"),
								attributes.getValue("webservice"),
								attributes.getValue("font"),
								attributes.getValue("confirmation"),
								attributes.getValue("confirmationtxt"),
								attributes.getValue("parameters"),
		                        attributes.getValue("displaymode"),
		                        attributes.getValue("buttontext")
								);
					// The task joins the event opened most recently in this menu.
					currentEvent.addTask(currentTask);
				}
			} else if(state == ScreenComponent.GeneralEvent) {
				if(localName.equals("Task")) {
					currentTask = 
							new PluginTask(
								context,
								parseLong(attributes.getValue("taskid")),
								attributes.getValue("name"),
								attributes.getValue("action"),
								attributes.getValue("required"),
								attributes.getValue("canceltext"),
								attributes.getValue("input"),
								attributes.getValue("output"),
								attributes.getValue("outbox"),
								attributes.getValue("webservice"),
								attributes.getValue("font"),
								attributes.getValue("confirmation"),
								attributes.getValue("confirmationtxt"),
								attributes.getValue("parameters"),
		                        attributes.getValue("displaymode"),
		                        attributes.getValue("buttontext")
								);

					currentEvent.addTask(currentTask);
					
				}
			} else {
				if(localName.equals("Menu")) {
					state = ScreenComponent.Menu;

					menuStyle = attributes.getValue("style");
					
					currentMenu = 
							new PluginMenu(
								attributes.getValue("menuid"),
								attributes.getValue("name"),
								attributes.getValue("type"),
								menuStyle,
								
								null,
								null,
								
								attributes.getValue("columns"),
								attributes.getValue("columnheight"),
								attributes.getValue("closeAction")
								);
								
				}  else if(localName.equals("BaseInformation")) {
					state = ScreenComponent.BaseInformation;
				} else if(localName.equals("Event")) {
					// A top-level Event opens GeneralEvent, which collects tasks until its end tag
					// adds the event to the plugin.
					state = ScreenComponent.GeneralEvent;
					Logger.log(DEBUG,TAG,"new event "+attributes.getValue("eventid"));
					currentEvent = 
					new PluginEvent(
							parseLong(attributes.getValue("eventid")),
							attributes.getValue("eventname"),
							attributes.getValue("helptext"),
							parseLong(attributes.getValue("parent")),
							parseLong(attributes.getValue("parent"))
							);
					
				} else {
					if(localName.equals("TopTitle")) {
						state = ScreenComponent.TopTitle;
						// Title settings are read here from attributes; the section state then
						// only waits for the end tag.
						plugin.addTopTitle(
								context,
								attributes.getValue("active"),
								attributes.getValue("font"),
								attributes.getValue("text"),
								attributes.getValue("backgroundcolor1"),
								attributes.getValue("backgroundcolor2"),
								attributes.getValue("logoutactive"),
								attributes.getValue("logouticon"),
								attributes.getValue("logoutonlineicon"),
								attributes.getValue("logouttitle"),
								attributes.getValue("logoutmessage"),
								attributes.getValue("logoutfont"),
								attributes.getValue("showicon")
						);
					} else if(localName.equals("TopRibbon")) {
						state = ScreenComponent.TopRibbon;
						plugin.addTopRibbon(
								context,
								attributes.getValue("active"),
								attributes.getValue("backgroundcolor1"),
								attributes.getValue("backgroundcolor2"),
								attributes.getValue("visibleitems")
						);
					} else if(localName.equals("BottomRibbon")) {
						state = ScreenComponent.BottomRibbon;
						plugin.addBottomRibbon(
								context,
								attributes.getValue("active"),
								attributes.getValue("backgroundcolor1"),
								attributes.getValue("backgroundcolor2"),
								attributes.getValue("visibleitems")
						);
					}  else if(localName.equals("Codes"))  {
						state = ScreenComponent.Codes;
					} else if(localName.equals("UIBaseInformation"))  {
						state = ScreenComponent.UIBaseInformation;
					} else if(localName.equals("LoginInformation"))  {
						state = ScreenComponent.Login;
					} else if(localName.equals("SplashScreen"))  {
						state = ScreenComponent.SplashScreen;
					} else {
						// Child tags of the field sections, such as PluginId, also arrive here and
						// are only logged; their values are read at endElement.
						Logger.logLevel(DEBUG,TAG,"Tag not handled: "+localName,Log.INFO);
					}
				}
			}
		} else {
			if(localName.equals("Plugin")) {
				inPlugin = true;
				
				// The two mark calls run before any child element is read, so everything parsed
				// later comes after them.
				plugin = new PluginItem(context);
				plugin.markTopTitleEnabled();
				plugin.markTopRibbonEnabled();
			}
		}
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		Logger.logLevel(DEBUG,TAG,"PluginXmlHandler Warning "+e.getMessage(),Log.WARN);
	}
	
}
