/*
 * Collects Plugin elements found inside a PublicPlugins element into a new list, skipping any that
 * equal an entry in the set passed to the constructor. Only the attributes id, code, name and desc
 * are read; element text is ignored. plugins stays null until a PublicPlugins start tag is seen,
 * and each such tag starts a fresh list.
 */
package fi.elratix.plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PublicPluginsParser extends DefaultHandler {

    private static final String TAG = "ListOfPublicPluginsParser";
    private static final boolean debug = false;
    Boolean insidePublicPlugins = false;
    public ArrayList plugins;
    public LinkedHashSet existingPlugins;

    public PublicPluginsParser(LinkedHashSet oldPlugins) {
        existingPlugins = oldPlugins;
        Logger.log(debug, TAG, "ListOfPublicPluginsParser");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so a missing
     * or non-numeric id becomes -1, as does a real -1.
     */
    public static int parseIntOrMinusOne(String value) {
        int ret = -1;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void endElement(String uri, String localName,
                           String qName)
            throws SAXException {
        if (insidePublicPlugins && localName.equalsIgnoreCase("PublicPlugins")) {
            // this will make all following not to be inserted into local structure
            insidePublicPlugins = false;
        }
    }

    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {

        // Plugin elements count at any depth below PublicPlugins, and any that come after its end
        // tag are ignored.
        if (insidePublicPlugins) {
            if (localName.equalsIgnoreCase("Plugin")) {

                int iid = parseIntOrMinusOne(attributes.getValue("id"));
                Logger.log(debug, TAG, "startElement, pluginid: " + iid);
                PluginListItem item = new PluginListItem(attributes.getValue("code"),
                        iid, attributes.getValue("name"),
                        attributes.getValue("desc"), null);
                // contains relies on PluginListItem equality, so that class decides which fields
                // make a match.
                if (existingPlugins.contains(item)) {
                    Logger.log(debug, TAG, "startElement, contains plugin: " + iid);
                } else {
                    Logger.log(debug, TAG, "startElement, NOT contain plugin: " + iid);
                    plugins.add(item);
                }
            }
        } else {
            if (localName.equalsIgnoreCase("PublicPlugins")) {
                insidePublicPlugins = true;
                plugins = new ArrayList();
            }
        }
    }
}
