package fi.elratix.plugin;

/**
 * Text size and color of the owning TextBlock; the owner is fixed at construction.
 */
public class Slot {
	final TextBlock owner;
	public int size;
	public int color;
	
	public Slot(TextBlock owner, int size, int color) {
		this.owner = owner;
		this.size = size;
		this.color = color;
	}
}
