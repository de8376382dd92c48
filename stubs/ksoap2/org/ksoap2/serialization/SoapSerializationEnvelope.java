/*
 * Builds the outgoing call as a UTF-8 request document and parses a reply with the JDK DOM parser
 * into bodyIn, which getResponse throws or unwraps.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry here): writes the
 * SOAP 1.1 envelope of the outgoing SoapObject and reads the reply's Body into bodyIn - the first
 * element in it as a SoapObject (leaf children as SoapPrimitive), or a SoapFault.
 */
public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public String encodingStyle;
	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;

	/**
	 * The version argument is ignored here, unlike ksoap2, which uses it to choose the envelope
	 * namespace.
	 */
	public SoapSerializationEnvelope(int version) {
		// only SOAP 1.1 (110), the version the app asks for
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** The request document; with dotNet the parameters are in the method's namespace, as .NET services expect. */
	public byte[] createRequest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"" + ENV + "\"><soap:Body");
		if (encodingStyle != null) {
			sb.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append("><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			String name = bodyOut.names.get(i);
			sb.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.getProperty(i)))).append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply document into bodyIn. */
	public void parseResponse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("invalid SOAP reply: " + e.getMessage(), e);
		}
		NodeList bodies = root.getElementsByTagNameNS("*", "Body");
		Element first = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
		if (first == null) {
			throw new IOException("SOAP reply has no Body content");
		}
		if ("Fault".equals(first.getLocalName())) {
			NodeList fs = first.getElementsByTagNameNS("*", "faultstring");
			bodyIn = new SoapFault((fs.getLength() > 0 ? fs.item(0) : first).getTextContent());
		} else {
			bodyIn = read(first);
		}
	}

	private static Object read(Element e) {
		if (firstElement(e) == null) {
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		}
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				so.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return so;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
