/*
 * Pulls the text of one result element, named after the web service method plus "Result", out of a
 * SAX stream. startElement turns recording on and, for Bytes output, makes the plugin folder and
 * opens a FileWriter. characters then streams text into that writer or appends it to a string
 * buffer. endElement stops recording and either closes the file and sets filePath or copies the
 * buffer into resultData, which callers read once parsing ends. Output types other than Bytes and
 * XmlString record nothing.
 */
package fi.elratix.plugin;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Collects the text of the "<method>Result" element, either into a file or into a string
public class ExternalDataFileParser extends DefaultHandler {
    private int pluginId;
    private String fileName;
    /**
     * True only between the start and end tags of the result element, so text anywhere else is
     * skipped.
     */
    private boolean recording = false;
    /**
     * Stays "" unless the output type is XmlString and the end tag was reached.
     */
    public String resultData = "";
    private String resultElement = "";
    private String resultBuffer = "";
    /**
     * Opened in startElement for Bytes output and closed in endElement, or in fatalError when
     * parsing fails.
     */
    FileWriter writer = null;
    /**
     * Set by a failed open or write, reset at each result start tag, and checked at the end tag so
     * a partly written file never sets filePath.
     */
    private boolean writeFailed = false;
    File directory = null;
    private ResourceValueType outputType;
    /**
     * Null until a Bytes file is closed with no recorded write failure.
     */
    public String filePath;

    public ExternalDataFileParser(WebService ws, String fileName, ResourceValueType outputType, int pluginId) {
        super();
        // For method GetFile the element is GetFileResult, and the match ignores case, so
        // getfileresult also matches.
        resultElement = ws.getMethodName() + "Result";
        this.fileName = fileName;
        this.outputType = outputType;
        this.pluginId = pluginId;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (recording) {
            try {
                if (outputType == ResourceValueType.Bytes) {
                    writer.write(ch, start, length);
                } else if (outputType == ResourceValueType.XmlString) {
                    // SAX may split one text node over several characters calls, so each chunk is
                    // appended to what came before.
                    resultBuffer = resultBuffer + String.copyValueOf(ch, start, length);
                }
            } catch (Exception e) {
                writeFailed = true;
                Log.e("ExternalDataFileParser", " write failed " + e.getMessage());
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (localName.equalsIgnoreCase(resultElement)) {

            recording = false;

            if (outputType == ResourceValueType.Bytes) {

                try {
                    // Must build the same path that startElement opened, because it becomes the
                    // reported filePath.
                    String path = Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder()
                            + "/" + pluginId + "/" + fileName;
                    // If the writer never opened, writer is null and flush throws; the catch logs
                    // it and filePath stays null.
                    writer.flush();
                    writer.close();
                    // Throwing here reuses the catch below, so a partial file is only logged and
                    // filePath is not set.
                    if (writeFailed) {
                        throw new java.io.IOException("file was not fully written");
                    }
                    filePath = path;
                    Log.i("ExternalDataFileParser", " file written  " + filePath);
                } catch (Exception e) {
                    Log.e("ExternalDataFileParser", " write file failed " + e.getMessage());
                }
            } else if (outputType == ResourceValueType.XmlString) {
                resultData = resultBuffer;
            }
        }
    }

    @Override
    public void error(SAXParseException err) throws SAXException {
        System.out.println("SoapResponseParser error     : " + err.getMessage());
    }

    @Override
    public void fatalError(SAXParseException err) throws SAXException {
        System.out.println("SoapResponseParser fatalError: " + err.getMessage());
        // Closes a file opened at the start tag when parsing stops before the end tag, so
        // endElement never runs and filePath stays unset.
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                Log.e("ExternalDataFileParser", " close file failed " + e.getMessage());
            }
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        if (localName.equalsIgnoreCase(resultElement)) {
            Log.i("SoapResponseParser", "ourdata: true");
            recording = true;

            if (outputType == ResourceValueType.Bytes) {

                directory = new File(Environment.getExternalStorageDirectory().toString(), "/" + PluginHelper.getPluginsFolder()
                        + "/" + pluginId);
                // If the folder can't be made, the FileWriter below throws and writeFailed records
                // it.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Cleared for each new result element so an earlier failure doesn't mark this file
                // as partial.
                writeFailed = false;
                try {
                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder() +
                            "/" + pluginId + "/" + fileName);
                    // Any earlier file of that name is removed first; the delete result is only
                    // logged.
                    if (file.exists()) {
                        Log.i("PluginController", "deleted file before writing");
                        Log.i("PluginController", (file.delete() ? "deleted" : "not deleted"));
                    }
                    writer = new FileWriter(Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder()
                            + "/" + pluginId + "/" + fileName);
                } catch (Exception e) {
                    writeFailed = true;
                    Log.e("SoapResponseParser2", "e: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void warning(SAXParseException err) throws SAXException {
        System.out.println("SoapResponseParser warning   : " + err.getMessage());
    }
}
