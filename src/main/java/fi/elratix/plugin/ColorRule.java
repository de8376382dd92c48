/*
 * Holds one size and color entry of a ColorRules set, found by its key.
 */
package fi.elratix.plugin;

import java.io.Serializable;

public class ColorRule implements Serializable {
	private static final long serialVersionUID = 6755300811130163070L;
	final ColorRules owner;
	public int size;
	public int color;
	// set negative value for default
	public int key;
	
	/**
	 * With key -1, a lookup matches this rule only for index -1.
	 */
	public ColorRule(ColorRules owner, int size, int color) {
		this.owner = owner;
		this.key = -1;
		this.size = size;
		this.color = color;
	}
	
	public ColorRule(ColorRules owner, int index,  int size, int color) {
		this.owner = owner;
		this.size = size;
		this.color = color;
		this.key = index;
	}
}
