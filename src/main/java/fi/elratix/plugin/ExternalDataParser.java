/*
 * Parses an ExternalData XML document through SAX callbacks into a fresh ExternalDataStore. It
 * records CodeRange entries found under ValidCodeRanges and file entries found under files.
 * startElement empties the shared text buffer and sets the nesting flags, and characters appends
 * text to that buffer. endElement reads the buffer for start and end values and, when a CodeRange
 * closes, hands the collected range to the store. Callers read dataStore and version after
 * parsing; dataStore stays null if no ExternalData element was seen.
 */
package fi.elratix.plugin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ExternalDataParser extends DefaultHandler {


    /**
     * A new store is made at each ExternalData start tag, so a second such element drops what the
     * first one collected.
     */
    public ExternalDataStore dataStore;

    private boolean inExternalData;
    private boolean inFiles;
    private boolean inValidCodeRanges = false;
    private boolean inCodeRange = false;

    /**
     * Holds only the text since the latest start tag, because startElement empties it; for
     * <start>100</start> it holds "100" when endElement sees start.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private String rangeId;
    private String rangePrefix;
    private String rangeStart;
    private String rangeEnd;
    /**
     * Stays "-1" only when no ExternalData element appears; if that element has no ver attribute,
     * getValue gives null and version becomes null.
     */
    public String version = "-1";

    private int dataId;
    private String dataKey;

    public ExternalDataParser(int dataId, String dataKey) {
        this.dataId = dataId;
        this.dataKey = dataKey;
    }

    /**
     * Returns -1 for any text Long.parseLong rejects, including null, so "42" gives 42 and "4x"
     * gives -1; a real -1 looks the same.
     */
    public long parseLongOrMinusOne(String value) {
        long ret = -1;
        try {
            ret = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
    }

    public void endElement(String uri, String localName,
                           String qName)
            throws SAXException {
        // Matching uses localName, which SAX leaves empty unless the parser is namespace aware,
        // and ignores case.
        if (localName.equalsIgnoreCase("ExternalData")) {
            inExternalData = false;
        } else if (inExternalData) {
            if (localName.equalsIgnoreCase("ValidCodeRanges")) {
                inValidCodeRanges = false;
            } else if (inValidCodeRanges) {
                // Start and end text is captured only inside a CodeRange, so same-named tags
                // elsewhere under ValidCodeRanges are ignored.
                if (inCodeRange) {
                    if (localName.equalsIgnoreCase("start")) {
                        rangeStart = textBuffer.toString();
                    } else if (localName.equalsIgnoreCase("end")) {
                        rangeEnd = textBuffer.toString();
                    }
                }
                if (localName.equalsIgnoreCase("CodeRange")) {
                    // A range missing start or end is not stored.
                    if (rangeStart != null && rangeEnd != null) {
                        dataStore.addCodeRange(rangeId, rangePrefix, rangeStart, rangeEnd);
                    }
                    inCodeRange = false;
                }
            } else if (localName.equalsIgnoreCase("files")) {
                inFiles = false;
            }
        }
    }

    /**
     * Prints the message to standard output and does not rethrow, as do fatalError and warning.
     */
    public void error(SAXParseException exception)
            throws SAXException {
        System.out.println("error     : "
                + exception.getMessage());
    }

    public void fatalError(SAXParseException exception)
            throws SAXException {
        System.out.println("fatalError: "
                + exception.getMessage());
    }

    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        textBuffer.setLength(0);
        if (localName.equalsIgnoreCase("ExternalData")) {
            version = attributes.getValue("ver");
            inExternalData = true;
            dataStore = new ExternalDataStore();
        } else if (inExternalData) {
            if (localName.equalsIgnoreCase("ValidCodeRanges")) {
                inValidCodeRanges = true;
            } else if (inValidCodeRanges) {
                if (localName.equalsIgnoreCase("CodeRange")) {
                    inCodeRange = true;
                    rangeId = attributes.getValue("id");
                    rangePrefix = attributes.getValue("prefix");
                    // Cleared here so values from the previous CodeRange cannot carry over into
                    // this one.
                    rangeStart = null;
                    rangeEnd = null;
                }
            } else if (localName.equalsIgnoreCase("files")) {
                inFiles = true;
            } else if (inFiles) {
                if (localName.equalsIgnoreCase("file")) {
                    // Each file element passes its attribute strings, null where absent, together
                    // with the constructor's dataId and dataKey.
                    dataStore.addFile(attributes.getValue("id"), attributes.getValue("mime"), attributes.getValue("size"), attributes.getValue("encrypted"), dataId, dataKey);
                }
            }
        }
    }

    public void warning(SAXParseException exception)
            throws SAXException {
        System.out.println("warning   : " + exception.getMessage());
    }
}
