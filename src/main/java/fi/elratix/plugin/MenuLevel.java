/*
 * Collects the items of one menu level and answers questions about them: whether any can be shown,
 * whether the level is the top one, and a text dump for logging. Adding replaces an equal item and
 * resorts; removal matches by item id.
 */
package fi.elratix.plugin;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each MenuLevel holds:
 * 
 * 1) The ArrayList< PluginMenuItem > of menu items
 * 2) The menu level value
 * 3) The view style, ListView by default
 *
 */
public class MenuLevel
{
	private final static String LOG_TAG = "MenuLevel";
	private final static boolean DEBUG = false;
	
	/**
	 * Kept sorted by PluginMenuItem's natural ordering after every add.
	 */
	private ArrayList< PluginMenuItem > menuItems;
	
	private long menuLevel;
	private ViewType style;
	
	public MenuLevel()
	{
		menuItems = new ArrayList< PluginMenuItem >();
		style = ViewType.ListView;
		menuLevel = StatusCodes.unsetValue;
	}
	
	public void addMenuItem( PluginMenuItem mitem )
	{
		Logger.log(DEBUG, LOG_TAG, "AddMenuItem mitem "+mitem.getItemId() + " p:" + mitem.position );
		
		if( menuItems != null )
		{
			// Removing an equal item first keeps one copy per item: re-adding an item whose equal
			// is already present replaces it, and then the whole list is resorted.
			if( menuItems.contains(mitem))
			{
				menuItems.remove( mitem );
			}
			
			menuItems.add( mitem );
			Collections.sort( menuItems );
		}
	}

	public boolean hasValidMenuItem()
	{
		if( menuItems != null )
		{
			for( PluginMenuItem mi : menuItems )
			{
				// Only buttons, labels and separators count; a level holding only other types
				// reports false, as does an empty one.
				if( mi.itemType == UiElementType.Button || mi.itemType == UiElementType.Label || mi.itemType == UiElementType.Separator )
				{
					Logger.log( DEBUG, LOG_TAG, "We have one menuitem thats valid for listview or gridview -> return TRUE" );
					return true;
				}
			}
		}
		return false;
	}
	
	public ArrayList<PluginMenuItem> getMenuItems()
	{
		return menuItems;
	}

	public long getMenuLevel()
	{
		Logger.log( DEBUG, LOG_TAG, "getMenuLevel : " + menuLevel );
		return menuLevel;
	}

	public ViewType getStyle(String defaultStyle)
	{
		return style;
	}

	public boolean isTopLevel() 
	{
		if( menuLevel == -123 )
		{
			return true;
		}
		return false;
		
	}
	
	public String describeMenu()
	{
		// Example with level 5, style ListView and items 3 and 8: "ParentLevel 5\nstyle:
		// ListView\nMenuItems count: 2\nMenuItem: 3\nMenuItem: 8".
		String s = "ParentLevel " + menuLevel + "\n";
		s += "style: " + style;
		if( menuItems == null )
		{
			return s + "\nNo menuitems"; 
		}
		else
		{
			s += "\nMenuItems count: "  + menuItems.size();
			for( PluginMenuItem mitem : menuItems )
			{
				s += "\nMenuItem: " + mitem.getItemId();
			}			
		}
		
		return s;
	}

	public boolean removeMenuItem(PluginMenuItem menuItem) 
	{
		// Presence is tested with equals, but the element removed is the first one with the same
		// item id. Breaking right after the remove keeps the for-each from touching the modified
		// list again.
		if( menuItems.contains( menuItem ))
		{
			Logger.log( DEBUG, LOG_TAG, "remove mitem" + menuItem.getName());
			
			for ( PluginMenuItem mitem : menuItems )
	        {
	            if(  menuItem.getItemId() == mitem.getItemId() )
	            {
	            	menuItems.remove( mitem );
	            	break;
	            }
	        }
			return true;
		}
		else
		{
			Logger.log( DEBUG, LOG_TAG, "Menu doesn't contain menuitem" +  menuItem.getName());
			return false;
		}
	}
	
	public void setMenuLevel( long parentLevel)
	{
		this.menuLevel = parentLevel;
	}
	

	public void setStyle(ViewType myStyle) 
	{
		Logger.log( DEBUG, LOG_TAG, "set style " + myStyle + " for parentLevel " + this.menuLevel );
		
		this.style = myStyle;
	}

}
