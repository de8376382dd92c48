/*
 * Reads a server reply in which a Response element wraps result fields, and keeps each field for
 * the getters. Text is gathered between tags: startElement empties the buffer and characters
 * appends to it, so each field's end tag sees only its own text. Field tags are matched
 * case-insensitively and only while inside Response. The Response start tag also records its ver
 * attribute. Fields are never reset, so one parser object serves one document.
 */
package fi.elratix.plugin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class OutboxResponseParser extends DefaultHandler {
    private static final String TAG = "OutboxResponseParser";
    private static final boolean DEBUG = false;
    private static final boolean TRACE = false;
    private static String RESPONSE_TAG = "Response";

    private boolean resultOk;
    private String resultValue;
    private String message;
    private String messageTitle;
    private String messageTitleWhenDone;
    private String messageWhenDone;
    private StringBuffer textBuffer = new StringBuffer();

    private boolean inResponse = false;
    /**
     * Stays Long.MAX_VALUE when no TimeStamp arrives or its text is not a number.
     */
    private long timeStamp = Long.MAX_VALUE;
    /**
     * Is -1 when the tag is absent, and setMenuItemId sets it back to -1 on text that does not
     * parse.
     */
    private long menuItemId = -1;
    /**
     * Keeps "-1" when no Response element is seen, and becomes null when Response has no ver
     * attribute.
     */
    public String responseVersion = "-1";

    private void setMenuItemId(String menuItemId) {
        try {
            this.menuItemId = Long.parseLong(menuItemId);
        } catch (NumberFormatException e) {
            Logger.log(DEBUG, TAG, "Invalid menuitem id");
            this.menuItemId = -1;
        }

    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    private void setMessageTitleWhenDone(String messageTitleWhenDone) {
        this.messageTitleWhenDone = messageTitleWhenDone;
    }

    private void setMessageWhenDone(String messageWhenDone) {
        this.messageWhenDone = messageWhenDone;
    }

    private void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    private void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    /**
     * Text that does not parse leaves the previous value, so the default or an earlier TimeStamp
     * survives.
     */
    private void setTimeStamp(String time) {
        try {
            this.timeStamp = Long.parseLong(time);
        } catch (NumberFormatException e) {
            Logger.log(DEBUG, TAG, "Invalid timestamp");
        }

    }

    public long getMenuItemId() {
        return this.menuItemId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.textBuffer.append(ch, start, length);
    }

    public String getMessageTitleWhenDone() {
        return messageTitleWhenDone;
    }

    public String getMessageWhenDone() {
        return messageWhenDone;
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // The Response end tag closes the section, so field tags after it are ignored.
        if (localName.equalsIgnoreCase(RESPONSE_TAG)) {
            this.inResponse = false;
        } else if (this.inResponse) {
            if (localName.equalsIgnoreCase("TimeStamp")) {
                this.setTimeStamp(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("Result")) {
                // Only the text "true" in any letter case sets the flag; "false", "1" or a padded
                // " true " leave it false. The flag is never set back, so a later false Result
                // does not clear an earlier true one.
                if (this.textBuffer.toString().toLowerCase().equals("true")) {
                    this.setResultOk(true);
                }
            } else if (localName.equalsIgnoreCase("ResultValue")) {
                this.setResultValue(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("MessageTitle")) {
                this.setMessageTitle(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("Message")) {
                this.setMessage(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("MessageTitleWhenDone")) {
                this.setMessageTitleWhenDone(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("MessageWhenDone")) {
                this.setMessageWhenDone(this.textBuffer.toString());
            } else if (localName.equalsIgnoreCase("menuitemid")) {
                this.setMenuItemId(this.textBuffer.toString());
            }

        }
    }

    /**
     * Errors and warnings are swallowed here, whereas DefaultHandler's fatalError would rethrow
     * the exception.
     */
    @Override
    public void error(SAXParseException exception) throws SAXException {
    }

    public String getResultValue() {
        return resultValue;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.textBuffer.setLength(0);
        if (localName.equalsIgnoreCase(RESPONSE_TAG)) {
            this.responseVersion = attributes.getValue("ver");
            this.inResponse = true;
        }

    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
    }
}
