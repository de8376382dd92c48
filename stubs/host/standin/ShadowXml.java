package standin;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Host set-up for Robolectric (not app code): android.util.Xml.parse runs on the native Expat
 * parser, which Robolectric lacks. This shadow parses with the namespace-aware JDK parser instead.
 * Enabled for every test by "shadows=standin.ShadowXml" in src/test/resources/robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			parse(new InputSource(new StringReader(xml)), contentHandler);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
		XMLReader reader;
		try {
			reader = new NamespaceAwareSAXParserFactory().newSAXParser().getXMLReader();
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		}
		reader.setContentHandler(contentHandler);
		reader.parse(source);
	}
}
