package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is served by no registry here): POSTs the envelope
 * to the URL over HttpURLConnection (so the JVM's proxy settings apply) with the SOAPAction header,
 * and reads the reply into the envelope. A reply that is neither HTTP 200 nor a SOAP Fault throws.
 * With debug set, the exchange is printed.
 */
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequest();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setFixedLengthStreamingMode(request.length);
			OutputStream os = c.getOutputStream();
			os.write(request);
			os.close();
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] reply = in == null ? new byte[0] : in.readAllBytes();
			if (debug) {
				System.out.println("HttpTransportSE " + url + "\n> " + new String(request, "UTF-8") + "\n< " + code + " " + new String(reply, "UTF-8"));
			}
			try {
				envelope.parseResponse(new ByteArrayInputStream(reply));
			} catch (IOException e) {
				if (code == HttpURLConnection.HTTP_OK) {
					throw e;
				}
			}
			if (code != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP request failed, HTTP status: " + code);
			}
		} finally {
			c.disconnect();
		}
	}
}
