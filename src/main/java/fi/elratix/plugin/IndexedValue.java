/*
 * Pairs an integer index with an OnlineStateListener, both public and mutable.
 */
package fi.elratix.plugin;

public  class IndexedValue {
	public int index;
	public OnlineStateListener task;
	
	public IndexedValue(int index, OnlineStateListener task) {
		this.index = index;
		this.task = task;
	}
}
