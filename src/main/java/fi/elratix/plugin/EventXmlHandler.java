/*
 * Builds one PluginEvent from SAX parse events. An Event element creates a new event and turns
 * inEvent on, each Task element met while it is on becomes a PluginTask added to that event, and
 * the closing Event element turns it off. Numeric attributes go through the parse-or-default
 * helpers. After parsing, getEvent returns the event from the last Event element seen, or null if
 * there was none.
 */
package fi.elratix.plugin;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventXmlHandler extends DefaultHandler {
	private static final String TAG = "PluginXmlHandler";
	private static final boolean DEBUG = false;

	/**
	 * True only between the start and end of an Event element; Task elements outside it and Event
	 * elements nested inside it are ignored.
	 */
	boolean inEvent = false;
	private Context context;

	public EventXmlHandler(Context mContext) {
		context = mContext;
	}

	private PluginEvent currentEvent;
	private PluginTask currentTask;

	/**
	 * This helper and parseLongOrDefault return -1 for text that does not parse, including null
	 * from a missing attribute, because parseInt and parseLong throw NumberFormatException for
	 * null; e.g. "42" gives 42 and "abc" gives -1.
	 */
	public int parseIntOrDefault(String s) {
		int result = -1;
		try {
			result = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
		}
		return result;
	}

	public long parseLongOrDefault(String s) {
		long result = -1;
		try {
			result = Long.parseLong(s);
		} catch (NumberFormatException nfe) {
		}
		return result;
	}

	public PluginEvent getEvent() {
		return currentEvent;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("Event")) {
			inEvent = false;
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		int length = attributes.getLength();
		String atregString = "";
		for (int i = 0; i < length; i++) {
			atregString += attributes.getLocalName(i) + ":" + attributes.getValue(i) + " ";
		}
		Logger.log(DEBUG, TAG, "startElement " + localName + " " + atregString);
		if (inEvent) {
			if (localName.equals("Task")) {
				currentTask = new PluginTask(context, parseLongOrDefault(attributes.getValue("taskid")),
						attributes.getValue("name"), attributes.getValue("action"),
						attributes.getValue("required"), attributes.getValue("canceltext"),
						attributes.getValue("input"), attributes.getValue("output"),
						attributes.getValue("outbox"), attributes.getValue("webservice"),
						attributes.getValue("font"), attributes.getValue("confirmation"),
						attributes.getValue("confirmationtxt"), attributes.getValue("parameters"),
						attributes.getValue("displaymode"), attributes.getValue("buttontext"));
				currentEvent.addTask(currentTask);
			}
		} else {
			if (localName.equals("Event")) {
				inEvent = true;
				currentEvent = new PluginEvent(parseLongOrDefault(attributes.getValue("eventid")),
						attributes.getValue("eventname"), attributes.getValue("helptext"),
						parseLongOrDefault(attributes.getValue("parent")), parseLongOrDefault(attributes.getValue("parent")));
				currentEvent.init();
			}
		}

	}
}
