/*
 * Holds one history row: a type number, a price string and the scanned data. HistoryAdapter reads
 * these package-private fields directly and may rewrite data.
 */
package fi.elratix.upcode;

public class HistoryItem
{
	int type;
	String data;
	String price;

	public HistoryItem(int type, String price, String data)
	{
		this.type = type;
		this.price = price;
		this.data = data;
	}
}
