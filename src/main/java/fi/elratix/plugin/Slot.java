package fi.elratix.plugin;

/**
 * Position and size inside the owning TextBlock; the owner is fixed at construction.
 */
public class Slot {
	final TextBlock owner;
	public int position;
	public int size;
	
	public Slot(TextBlock owner, int position, int size) {
		this.owner = owner;
		this.position = position;
		this.size = size;
	}
}
