/*
 * Holds one menu as a tree: rootLevel, whose level id both constructors set to -1, contains
 * PluginMenuItem objects that each carry their own sub-level, and items with position -2 are kept
 * apart in a flat list. Items are attached either by matching their position to a level id
 * (addMenuItem) or to a parent item's id (addOrReplaceMenuItems), and most lookups walk the tree
 * depth-first and stop at the first match. Events can be attached to single items or set as the
 * menu's active event, and gotNewId records that a new one arrived until resetGotNewId clears it.
 * Listing methods sort with Collections.sort, so the items' own ordering decides the order
 * returned.
 */
package fi.elratix.plugin;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PluginMenu {
	private static final boolean VERBOSE = false;

	private static final String TAG = "Menu";
	public long id;
	public String name;
	public int color = Color.WHITE;
	private String title = "";

	/**
	 * Tree root; because its level id is -1, items with position -1 land directly here in
	 * addMenuItem and addOrReplaceMenuItems.
	 */
	public MenuLevel rootLevel = new MenuLevel();
	public boolean isDefault;
	public MenuType type;

	/**
	 * Items with position -2, kept outside the tree so that tree walks never visit them.
	 */
	private ArrayList unassignedItems = new ArrayList();
	
	/**
	 * Plain number parsed from the dMode text; 0 when none was given.
	 */
	private int displayMode = 0;
	public int columnCount = 3;

	/**
	 * Set through setMenuEvent; hasActiveEvent treats an event with id -1 the same as no event.
	 */
	private PluginEvent activeEvent;

	/**
	 * Set by setMenuEvent when called with gotNew true, and cleared only by resetGotNewId.
	 */
	private boolean gotNewId = false;

	/**
	 * Parses every setting from text. A non-numeric id becomes -1 and an unparseable color keeps
	 * white, but mType must name a MenuType constant, and non-empty column count or display mode
	 * text must be a whole number, otherwise the constructor throws. A null or unknown style
	 * leaves the root level's default style.
	 */
	public PluginMenu(String idValue, String mName, String mType, String style,String defaultMenu,String mColor,String mColumnCount,String dMode,String mtitle) {
		rootLevel.setMenuLevel(-1);
		try {
			id = Long.valueOf(idValue);
		}
		catch (NumberFormatException e){
			id = -1;
		}
		
		name = mName;
		type = MenuType.valueOf(mType);
		Logger.log(VERBOSE, TAG, "New menu "+id+" "+name);
		
		if (style != null){
			if (style.equalsIgnoreCase("ListView")){
				rootLevel.setStyle(ViewType.ListView);
			}
			else if (style.equalsIgnoreCase("GridView")){
				rootLevel.setStyle(ViewType.GridView);
			}
			else if (style.equalsIgnoreCase("WebView")){
				rootLevel.setStyle(ViewType.WebView);
			}
		}
		
		if (defaultMenu != null && defaultMenu.length()>0){
			// Only the text true, in any case, makes the menu default; any other text leaves it
			// false.
			if (defaultMenu.equalsIgnoreCase("true")){
				isDefault = true;
			}
		}
		if (mColor != null && mColor.length()>0){
			try {
			color = Color.parseColor(mColor);
			}
			catch (IllegalArgumentException e){
				
			}
		}
		
		if (mColumnCount != null && mColumnCount.length()>0){
			columnCount = Integer.parseInt(mColumnCount);
		}
		if (dMode != null && dMode.length()>0){
			displayMode  = Integer.parseInt(dMode);
		}
		if (mtitle != null && mtitle.length()>0){
			title = mtitle;
			}
	}
	
	/**
	 * Empty menu with only the root level id set; id stays 0 and type stays null.
	 */
	public PluginMenu() {
		rootLevel.setMenuLevel(-1);

	}
	public String getTitle(){
		return title;
	}
	public PluginEvent getActiveEvent(){
		Logger.log(VERBOSE, TAG, "get event for menu");
		return activeEvent;
	}
	public int getDisplayMode(){
		return displayMode;
	}
	
	public boolean isGotNewId() {
		return gotNewId;
	}

	public boolean hasActiveEvent(){
		if (activeEvent!=null && activeEvent.getId() != -1){
			return true;
		}
		return false;
	}
	/*
	 *  Menu Items
	 */
	
	public boolean hasRootItem(long parentId){
		// Checks only the root level's own items, comparing their position (the parent id), not
		// their item id.
		boolean result = false;
		
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			if (mItem.position == parentId){
				result = true;
				break;
			}			
		}
		return result;
	}
	
	public boolean removeItem(PluginMenuItem target){
		Logger.log(VERBOSE, TAG, "removeItem "+target.getItemId());
		return rootLevel.removeMenuItem(target);
	}
	
	/**
	 * Removes every item anywhere in the tree whose index value equals menuId and returns how many
	 * were removed.
	 */
	public int removeMenuItems(long menuId){
		Logger.log(VERBOSE, TAG, "removeMenuItems "+menuId);
		int removed= removeMenuItemsRecursive(rootLevel,menuId);
		Logger.log(VERBOSE, TAG, "removedItems count : "+removed);
		return removed;
	}
	
	private int removeMenuItemsRecursive(MenuLevel menulevel ,long menuId){
		int removedCount = 0;
		Iterator<PluginMenuItem> iter = menulevel.getMenuItems().iterator();
		
		while(iter.hasNext()){
			PluginMenuItem targetItem = iter.next();
			if (targetItem.getIndexValue() == menuId){
				// Removing through the iterator keeps the loop valid; a removed item's sub-items
				// go with it and are neither searched nor counted.
				iter.remove();
				removedCount++;
			}
			else {
				removedCount += removeMenuItemsRecursive(targetItem.getSubItems(),menuId);
			}
		}
		return removedCount;
	}
	
	/**
	 * Depth-first search by item id in which only the first match is marked as parsed. An id of -1
	 * also sets forceRefresh, and the search still runs.
	 */
	public void updateMenuItemStatus(long menuItemId,boolean isVirtual){
		boolean updateResult = false;
		if (menuItemId == -1){
			forceRefresh = true;
		}
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			if (mItem.getItemId() == menuItemId){
				mItem.markOnlineContentParsed("updatemenuitemsStatusForActivePlugin");
				updateResult = true;
				break;
			}
			
			// The sub-tree result replaces updateResult on each pass, so the loop stops as soon as
			// one sub-tree reports a match.
			updateResult = updateStatusRecursive(mItem.getSubItems(),menuItemId,isVirtual);
			
			if (updateResult){
				break;
			}
		}	
	}
	
	/**
	 * Same search as updateMenuItemStatus below one level; it returns true once an item was
	 * marked, so the callers stop looking.
	 */
	private boolean updateStatusRecursive(MenuLevel menuLevel,long menuItemId,boolean isVirtual){
		boolean mOk = false;
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) menuLevel.getMenuItems()) {
			if (mItem.getItemId() == menuItemId){
				mItem.markOnlineContentParsed("updateMenuItemStatusForActivePlugin");
				mOk = true;
				break;
			}
			
			mOk = updateStatusRecursive(mItem.getSubItems(),menuItemId,isVirtual);
			
			if (mOk){
				break;
			}
		}	
		return mOk;
		
	}
	
	public long getRootLevelId(){
		return rootLevel.getMenuLevel() ;
	}
	
	public void resetGotNewId() {
		gotNewId=false;
	}

	/**
	 * Set by updateMenuItemStatus for id -1; nothing in this class clears it.
	 */
	public boolean forceRefresh = false;
	
	/**
	 * Looks only at root-level items and returns the position of the one with the given item id,
	 * or -1 when none matches.
	 */
	public long getParentId(long itemId){
		long result = -1;
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			if (mItem.getItemId() == itemId){
				result = mItem.position;
				break;
			}
		}
		Logger.log(VERBOSE,TAG, "return "+result);
		return result;
	}

	/**
	 * Only root-level items are searched; an id not found there changes nothing.
	 */
	public void setEventForItem(long menuItemId,PluginEvent event){
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			if (mItem.getItemId() == menuItemId){
				mItem.setEvent(event);
				break;
			}
		}
	}
	
	/**
	 * activeEvent must not be null, because it is activated and, with gotNew, written to before
	 * being kept.
	 */
	public void setMenuEvent(PluginEvent activeEvent, boolean gotNew) {
		if (gotNew){
			// the warning is written to the new event; there may be no event to replace
			activeEvent.log("addEventForMenu - WARNING  -   gotNewId set to true ");
			gotNewId = true;
		}
		
		this.activeEvent = activeEvent;
		activeEvent.activate();
		Logger.log(VERBOSE, TAG, "addEventForMenu, old was: "+this.activeEvent.getId()+" new is "+ activeEvent.getId());
	}

	/**
	 * Puts the event on the item with id menuId that sits directly in the level whose id is
	 * requestId; returns false when either one is not found.
	 */
	public boolean addEventForMenuItem(long menuId,long requestId,PluginEvent pEvent){
		Logger.log(VERBOSE, TAG, "addEventForMenuItem start from root level, menuitemid "+menuId + " eventid"+pEvent.getId());
		boolean result = false;

		result = addEventRecursive(menuId,requestId,pEvent,rootLevel);

		return result;
	}
	/**
	 * Checks the start level first, then for each item its sub-level directly before recursing
	 * into it, and stops at the first level where the item was found. Below the start level, a
	 * level with the right id but no matching item does not end the search.
	 */
	private boolean addEventRecursive(long menuId,long requestId,PluginEvent pEvent, MenuLevel startLevel){
		boolean mOk = false;
		Logger.log(VERBOSE, TAG, "addEventForMenuItem, check level "+startLevel.getMenuLevel());
		if (startLevel.getMenuLevel() == requestId){
			mOk=addEventToItems(menuId,requestId,pEvent,startLevel.getMenuItems());
			return mOk;
		} else {
			for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) startLevel.getMenuItems()) {
				if (mItem.getSubItems().getMenuLevel() == requestId){
					mOk = addEventToItems(menuId, requestId, pEvent, mItem.getSubItems().getMenuItems());
				}
				else {
					mOk = addEventRecursive(menuId, requestId, pEvent, mItem.getSubItems());
				}
				if (mOk){
					break;
				}
			}

			return mOk;
		}
	}

	/**
	 * Sets the event on the first item in the list that has the given id.
	 */
	private boolean addEventToItems(long menuId,long requestId,PluginEvent pEvent, ArrayList mItems){
		boolean mOk = false;
		Logger.log(VERBOSE,TAG, "addEventForMenuItem, event should be in these menuitems");

		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) mItems) {
			Logger.log(VERBOSE,TAG, "check mitem "+mItem.getItemId() + " p:"+mItem.position);
			if (mItem.getItemId() == menuId){
				Logger.log(VERBOSE,TAG, "Found! add event");
				mItem.setEvent(pEvent);
				mOk = true;
				break;
			}
		}
		return mOk;
	}


	public MenuType getType(){
		return type;
	}


	/**
	 * Adds the item to the first level, searched depth-first from startLevel, whose level id
	 * equals the item's position. Example: position -1 matches the root at once, while position 12
	 * goes under whichever sub-level has id 12. Returns false when no level matches.
	 */
	private boolean addItemRecursive(MenuLevel startLevel,PluginMenuItem mItem){
		boolean mOk = false;
		if (startLevel.getMenuLevel() == mItem.position){
			startLevel.addMenuItem(mItem);
			return true;
		}
		else {
			for (PluginMenuItem mItem2 : (ArrayList<PluginMenuItem>) startLevel.getMenuItems()) {
				mOk=addItemRecursive(mItem2.getSubItems(),mItem);
				if (mOk){
					break;
				}
			}
			return mOk;
		}
	}
	
	/**
	 * Unlike addItemRecursive, this matches the position against item ids, so the item becomes a
	 * sub-item of the item whose id equals its position. An equal item in any list visited on the
	 * way is removed first, so a re-sent item replaces its old copy; if no parent is found, the
	 * item is added nowhere.
	 */
	private boolean placeItemUnderParent(ArrayList<PluginMenuItem> mainList,PluginMenuItem mItem){
		boolean mOk = false;
		
		if (mainList.contains(mItem)){
			mainList.remove(mItem);
		}
		
		for (PluginMenuItem mItem2 : mainList) {
			if (mItem2.getItemId() == mItem.position){
				mItem2.getSubItems().addMenuItem(mItem);
				mOk = true;
				break;
			}
			mOk=placeItemUnderParent(mItem2.getSubItems().getMenuItems(),mItem);
			if (mOk){
				break;
			}
		}
		return mOk;
	}
	
	/**
	 * Any exception thrown while placing the item is caught and logged, and the method then
	 * returns false.
	 */
	public boolean addMenuItem(PluginMenuItem mItem){
		Logger.log(VERBOSE, TAG, "********* AddMENUITEM " + mItem.getItemId() + " p: " + mItem.position + "**************");
		boolean addResult = false;
		try {
			// position -2 marks items without a parent
			if (mItem.position == -2){
				unassignedItems.add(mItem);
				addResult = true;
			}			
			else {
				addResult = addItemRecursive(rootLevel,mItem);
			}
		}
		catch (Exception e){
			Logger.log(VERBOSE, TAG, "AddMenuItem catch : " + e.getMessage());
		}
		
		return addResult;
	}
	
	/**
	 * Position -1 goes straight onto the root level without removing an earlier copy, -2 goes to
	 * the unassigned list, and any other position is matched to a parent item id; items whose
	 * parent is missing are left out of the tree.
	 */
	public void addOrReplaceMenuItems(String source,ArrayList newItems){
		Logger.log(VERBOSE, TAG, "AddOrReplaceMenuItems, count: "+newItems.size());
		
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) newItems) {
			if (mItem.position == -1){
				rootLevel.addMenuItem(mItem);
			}
			else if (mItem.position == -2){
				unassignedItems.add(mItem);
			}
			else {
				placeItemUnderParent(rootLevel.getMenuItems(),mItem);
			}
		}
		
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			mItem.logTree();
		}
	}
	
	/**
	 * Depth-first search in which an item must both have the id and pass isTextMatching. An item
	 * with the id that fails the text check is not returned, but its sub-items are still searched.
	 */
	private PluginMenuItem findItemById(long mId,ArrayList mItems){
		PluginMenuItem foundItem = null;
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) mItems) {
			if (mItem.getItemId() == mId && mItem.isTextMatching()){
				Logger.log(VERBOSE, TAG, "return mitem "+mItem.getItemId());
				foundItem = mItem;
				break;
			}
			if (mItem.getSubItems().getMenuItems().size()>0){
				foundItem = findItemById(mId,mItem.getSubItems().getMenuItems());
				if (foundItem != null){
					Logger.log(VERBOSE, TAG, "return mitem2 "+foundItem.getItemId());
					break;
				}
			}
		}
		return foundItem;
	}
	/**
	 * Same search as findItemById, started from the root level; returns null when nothing matches.
	 */
	public PluginMenuItem findMenuItem(long mId){
		PluginMenuItem foundItem = null;
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			Logger.log(VERBOSE,TAG, "check mitem "+mItem.getItemId() + " and id:"+id);
			if (mItem.getItemId() == mId && mItem.isTextMatching()){
				Logger.log(VERBOSE, TAG, "return mitem2 "+mItem.getItemId());
				foundItem = mItem;
				break;
			}
			if (mItem.getSubItems().getMenuItems().size()>0){
				foundItem = findItemById(mId,mItem.getSubItems().getMenuItems());
				if (foundItem != null){
					Logger.log(VERBOSE,  TAG, "return mitem2 "+foundItem.getItemId());
					break;
				}
			}
		}
		return foundItem;
	}

	/**
	 * Returns the level whose direct items include the item with id mId, searching depth-first
	 * from mLevel, or null.
	 */
	private MenuLevel findLevelContaining(MenuLevel mLevel,long mId){
		MenuLevel foundLevel = null;
		Logger.log(VERBOSE,TAG, "findMenulevel, check "+mLevel.getMenuLevel());
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) mLevel.getMenuItems()) {
			if (mItem.getItemId() == mId ){
				Logger.log(VERBOSE, TAG, "return level "+mLevel.getMenuLevel()  +" items: "+mLevel.describeMenu());
				foundLevel = mLevel;
				break;
			}
			foundLevel = findLevelContaining(mItem.getSubItems(),mId);
			if (foundLevel != null){
				Logger.log(VERBOSE,  TAG, "return level "+foundLevel.getMenuLevel()  +" items: "+foundLevel.describeMenu());
				break;
			}
		}
		
		if (foundLevel == null){
			Logger.log(VERBOSE, TAG, "return null");
		}
		
		return foundLevel;
	}

	/**
	 * Finds the level holding the item whose id equals mId, and while that level is a WebView,
	 * repeats the lookup with that level's own id, so WebView levels are skipped. Example: mId 7
	 * found in WebView level 3 leads to a search for item 3; if item 3 sits in level -1, level -1
	 * is returned.
	 */
	private MenuLevel findPreviousWebviewLevel(MenuLevel mLevel,long mId){
		MenuLevel previousLevel = findLevelContaining(mLevel,mId);
		if (previousLevel!=null){
			if (previousLevel.getStyle("findPreviousMenuLevelForWebview")==ViewType.WebView){
				Logger.log(VERBOSE, TAG, "Found level was webview, we need to get it's previous level...");
				previousLevel = findPreviousWebviewLevel(mLevel, previousLevel.getMenuLevel());
			}
		}
		return previousLevel;
	}
	
	
	/**
	 * Passes the level's own id as an item id, so the result is the level holding an item with
	 * that id. When nothing is found it returns a fresh MenuLevel rather than null.
	 */
	public MenuLevel findPreviousLevel(MenuLevel mLevel){
		MenuLevel previousLevel ;
		Logger.log(VERBOSE, TAG, "try to find previous level");
		if (rootLevel != null){
			Logger.log(VERBOSE, TAG, "try to find previous level using menulevel: "+mLevel.getMenuLevel());
			previousLevel = findPreviousWebviewLevel(rootLevel,mLevel.getMenuLevel());
			if (previousLevel != null){
				Logger.log(VERBOSE, TAG, "findPreviousLevel found level "+previousLevel.getMenuLevel()  +" items: "+previousLevel.describeMenu());
			}
			else {
				previousLevel = new MenuLevel();
				Logger.logWithLevel(VERBOSE,TAG, "findPreviousLevel not found level, return new menulevel",Log.ERROR);
			}
		}
		else {
			previousLevel = new MenuLevel();
		}
		return previousLevel;
	}
	
	/**
	 * Collects, from the whole tree, items with position parentId and the given type that pass
	 * isTextMatching. The sub-items of an item that matches are not searched.
	 */
	private ArrayList getChildItems(long parentId,ArrayList ItemsList,UiElementType typeOfItem){
		
		ArrayList result = new ArrayList();
		
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) ItemsList) {
			if (mItem.getPosition() == parentId && mItem.itemType == typeOfItem && mItem.isTextMatching()){
				result.add(mItem);
			}
			else {
				if (mItem.getSubItems().getMenuItems().size()>0){
					result.addAll(getChildItems(parentId,mItem.getSubItems().getMenuItems(),typeOfItem));
				}
			}
		}
		
		Logger.log(VERBOSE,TAG, "getItems, parent level: "+parentId +" has " +result.size() + " items");
		return result;
	}
	
	/**
	 * Builds a pre-order list of every item in the given list and its sub-trees; null entries are
	 * skipped.
	 */
	private ArrayList flattenItems(ArrayList mItems){
		ArrayList result = new ArrayList();
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) mItems) {
			if (mItem != null){
				Logger.log(VERBOSE,TAG, "found mitem "+mItem.getItemId()+" p:"+mItem.position);
				result.add(mItem);
				if ( mItem.getSubItems().getMenuItems().size()>0){
					result.addAll(flattenItems(mItem.getSubItems().getMenuItems()));
				}
			}
			else Logger.log(VERBOSE,TAG,"mitem is null");
		}
		return result;
	}
	
	/**
	 * Matches are searched across the whole tree, so items with the given parent position are
	 * found at any depth.
	 */
	public ArrayList getItems(long parentId,UiElementType typeOfItem,String filter){
		Logger.log(VERBOSE, TAG, "getitems parentid "+parentId + " type: "+typeOfItem);
		ArrayList result = new ArrayList();
		
		ArrayList foundItems = getChildItems(parentId, rootLevel.getMenuItems(),typeOfItem);
		
		Logger.log(VERBOSE,TAG, "getitems found"+foundItems.size() + " items");
		// Sorting needs PluginMenuItem to be Comparable. The result is sorted, not in tree order.
		Collections.sort(foundItems);
		
	
		return foundItems;
	}
	
	/**
	 * Every item in the tree, flattened and then sorted, so the tree order is lost.
	 */
	public ArrayList getMenuItems(){
		Logger.log(VERBOSE, TAG, "getMenuItems");
		ArrayList result = new ArrayList();
		
		ArrayList foundItems = flattenItems(rootLevel.getMenuItems());
		
		Logger.log(VERBOSE,TAG, "getitems found"+foundItems.size() + " items");
		Collections.sort(foundItems);
	
		return foundItems;
	}


	/**
	 * Finds the level that holds items with position parentId and returns that level's item list
	 * after sorting it; returns an empty list when no such level exists.
	 */
	public ArrayList getSiblingItems(long parentId){
		ArrayList result = new ArrayList();

		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			if (mItem.position == parentId){
				if (rootLevel.getMenuItems()!=null){Collections.sort(rootLevel.getMenuItems());}

				return rootLevel.getMenuItems();
			}
			else {
				// A root item without that position has its sub-tree searched before the next root
				// item is checked, so a deeper level can be returned even when a later root item
				// would match.
				ArrayList found = findSiblingsInLevel(mItem.getSubItems(), parentId);
				if (!found.isEmpty()){
					return found;
				}
			}
		}
		return result;
	}

	/**
	 * Depth-first search below mLevel; returns a new empty list when no item with position
	 * parentId exists.
	 */
	private ArrayList findSiblingsInLevel(MenuLevel mLevel, long parentId){
		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) mLevel.getMenuItems()) {
			if (mItem.position == parentId){
				Collections.sort(mLevel.getMenuItems());
				return mLevel.getMenuItems();
			}
			ArrayList found = findSiblingsInLevel(mItem.getSubItems(), parentId);
			if (!found.isEmpty()){
				return found;
			}
		}
		return new ArrayList();
	}
	/**
	 * Sorts the root level's item list before logging and returning it.
	 */
	public ArrayList getRootLevelMenuItems(){
		Logger.log(VERBOSE,TAG,"getRootLevelMenuItems");

		if (rootLevel.getMenuItems()!=null){Collections.sort(rootLevel.getMenuItems());}

		for (PluginMenuItem mItem : (ArrayList<PluginMenuItem>) rootLevel.getMenuItems()) {
			Logger.log(VERBOSE,TAG,"getRootLevelMenuItems "+mItem.getItemId() + " "+ mItem.getName());
		}

		return rootLevel.getMenuItems();
	}


}
