/*
 * SAX handler that searches a user list for one set of credentials and leaves the matching entry's
 * fields in result. startElement resets the text buffer and sets the flags, characters collects
 * text, and endElement splits a finished user's text into fields and compares name and password.
 * The caller reads result after parsing; it stays empty when nothing matched.
 */
package fi.elratix.plugin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import fi.elratix.upcode.AppUtils;

/**
 * Looks up one user in a <userlist> by name and password. Matching ignores case for the name only.
 */
public class OfflineLoginParser extends DefaultHandler 
{
	private final static String LOG_TAG = "OfflineLoginDataParser";
	private final static boolean DEBUG = false;
	
	/**
	 * Holds only the text read since the most recent start tag, because startElement clears it.
	 */
	private StringBuffer text = new StringBuffer();
	private boolean inUserList = false;
	private boolean inUser = false;
	private String userName;
	private String password;
	
	public String result = "";
	
	public OfflineLoginParser( String userName, String password )
	{
		this.userName = userName;
		this.password = password;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		if( inUser )
		{
			inUser = false;
			
			String s = text.toString();
			// An entry needs at least five fields: field 1 is compared with the name ignoring case
			// and field 2 with the password exactly. Example: fields A, bob, pw, X, Y with name
			// BOB and password pw give result "A|X|Y"; entries with fewer than five fields are
			// skipped.
			String [] parts = AppUtils.ITEM_SPLITTER.split( s );
			
			if( parts.length >= 5 )
			{
				if( parts[1].equalsIgnoreCase(userName) && parts[2].equals(password))
				{
					Logger.log( DEBUG, LOG_TAG, "Found item" );
					result = parts[0] + "|" + parts[3] + "|" + parts[4];
					Logger.log( DEBUG, LOG_TAG, "So result is: " + result );
					inUserList = false;											// Match found, stop reading users
				}
			}
		}
		else 
		if ( localName.equalsIgnoreCase("userlist"))
		{
			inUserList = false;												// Reached end of user list
		}
	}

	@Override
	public void error(SAXParseException exception) throws SAXException 
	{
    	// Parse problems are printed to standard output instead of being rethrown.
    	System.out.println("error     : " + exception.getMessage());
    }

	@Override
	public void fatalError(SAXParseException exception) throws SAXException 
	{
    	System.out.println("fatalError: " + exception.getMessage());
    }
	
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException 
    {
        // Reset the text
        text.setLength(0);

        // Once inUserList is false, whether after a match or after the closing userlist tag, later
        // user elements are not examined until another userlist starts.
        if( inUserList )
        {
           	if( localName.equalsIgnoreCase("user") )
			{	
                inUser = true;
             }
        }
        else
        if( localName.equalsIgnoreCase("userlist") )
        {
        	inUserList = true;
        }
    }

    
	@Override 
    public void warning(SAXParseException exception) throws SAXException 
	{
    	System.out.println("warning   : " + exception.getMessage());    	
    }		
}
