/*
 * Sends SOAP 1.1 requests over HTTP POST to plugin web services and turns the replies into
 * ResponseItem objects, decoded byte arrays or files on disk. Most request paths build the
 * envelope by string concatenation: the method element holds each parameter as a CDATA element,
 * then os and devicedetails elements, then optional timestamp and userid elements. Two paths use
 * the ksoap2 library instead. The instance paths register their HttpURLConnection in the shared
 * connections list under a caller-supplied timestamp, so cancelConnection can disconnect it from
 * another thread, and each of them calls closeConnection with that timestamp at the end. Progress
 * goes out as Messages on an optional Handler, and most failures are recorded in the ResponseItem
 * instead of being thrown.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.Base64Codec;
import fi.elratix.upcode.UserRole;

/**
 * The only instance state is the connection registry, so one instance can serve several requests
 * at once if each request uses its own timestamp key; closeConnection and cancelConnection act on
 * the first entry with a matching key.
 */
public class SoapHandler {
	private static final String TAG = "SoapHandler";
	/**
	 * Passed as the first argument of each Logger call in this class.
	 */
	private static final boolean LOG_ENABLED = false;
	private static final boolean LOG_TO_FILE = false;
	/**
	 * Raw list of ChunkConnection entries, created lazily by addConnection. It is read and changed
	 * only inside the synchronized methods addConnection, closeConnection and cancelConnection, so
	 * every access holds this instance's monitor.
	 */
	ArrayList connections;

	/**
	 * Appended to ws.getUrl() in the HttpURLConnection paths; the ksoap2 path in soapCallKsoap
	 * uses the URL as given.
	 */
	private static final String WSDL_SUFFIX = "?WSDL";

	public SoapHandler() {

	}
	
	/**
	 * Disconnects and unregisters the first entry whose startOffset equals the given timestamp. A
	 * timestamp with no entry, or a list that was never created, is a no-op, so calling this twice
	 * for one request does no harm.
	 */
	private synchronized void closeConnection(long connectionStartTimestamp) {
		if (connections == null) {
			return;
		}
		ChunkConnection chunkConnection = null;
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			ChunkConnection chunkConnection2 = (ChunkConnection) iterator.next();
			if (chunkConnection2.startOffset == connectionStartTimestamp) {
				chunkConnection = chunkConnection2;
				Logger.debug(LOG_ENABLED, TAG, "CloseConnectionAndRemoveFromList found item "+chunkConnection.startOffset);
				break;
			}
		}
		// Removal happens after the loop has ended, so the list is not changed while its iterator
		// is in use.
		if (chunkConnection != null) {
			chunkConnection.connection.disconnect();
			boolean removed = connections.remove(chunkConnection);
			Logger.debug(LOG_ENABLED, TAG, "CloseConnectionAndRemoveFromList connection "+chunkConnection.startOffset+" removed "+ removed);
		}
	}
	
	/**
	 * Appends a new entry without checking for an existing one with the same timestamp, so
	 * duplicate keys give duplicate entries that closeConnection removes one at a time.
	 */
	private synchronized void addConnection(long timestamp, HttpURLConnection connection) {
		if (connections == null) {
			connections = new ArrayList();
		}
		connections.add(new ChunkConnection(this, timestamp, connection));
		// The loop below only logs the current list contents.
		int i=0;
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			ChunkConnection chunkConnection2 = (ChunkConnection) iterator.next();
			Logger.debug(LOG_ENABLED, TAG, i+" add Connection "+chunkConnection2.startOffset);
			i++;
		}
	}
	/**
	 * Opens the POST connection used by getSoapResponseUsingPost, registers it under the
	 * timestamp, applies the WebService timeout and connects. The caller writes the body and reads
	 * the reply.
	 */
	private HttpURLConnection openConnection2(long timestamp, WebService ws) throws IOException {
		ws.logDetails();

		HttpURLConnection connection = null;
		// This is a process-wide system property, so it turns off connection reuse for every later
		// HttpURLConnection in the app, not just this one.
		System.setProperty("http.keepAlive", "false");
		
		URL url = new URL(ws.getUrl()+WSDL_SUFFIX); 
		Logger.debug(LOG_ENABLED, TAG, "next URL openConnection");
		connection = (HttpURLConnection) url.openConnection();

		// Registered before connect() so that cancelConnection can abort a request that is still
		// connecting.
		addConnection(timestamp, connection);

		int timeout = ws.getTimeout();
		
		// Only a positive timeout is applied, to both read and connect. Otherwise the connection
		// keeps the platform defaults, and the else branch only writes a log line.
		if (timeout > 0) {
			Logger.debug(LOG_ENABLED, TAG, "using timeout "+timeout);
			connection.setReadTimeout(timeout);			
			connection.setConnectTimeout(timeout);
		} else {
			Logger.debug(LOG_ENABLED, TAG, "using timeout "+10000);
		}
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("SOAPAction", ws.getSoapAction());
		// An IOException from connect is only logged and the connection is still returned. The
		// caller's getOutputStream then tries to connect again and throws if the failure persists.
		try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

			Logger.debug(LOG_ENABLED, TAG, "next connection connect");
			connection.connect();
		} catch(IOException e) {
			Logger.debug(LOG_ENABLED, TAG, "CATCH "+e.getMessage());
		}

		return connection;
	}

	/**
	 * Builds the full envelope text for getSoapResponseUsingPost. Parameter values sit inside
	 * CDATA, so characters such as < or & in a value need no escaping, while parameter names, the
	 * method name and the namespace go in unescaped. Example: method getPublicPlugins with no
	 * params and both flags false gives <soap:Body><getPublicPlugins
	 * xmlns="..."><os>OS:Android|...</os><devicedetails>Model:...</devicedetails></getPublicPlugins></soap:Body>.
	 */
	private static String createSoapEnvelope(WebService ws, String pluginVersion) {
		String timestamp = "";
		// Uses ws.timestamp, not the timestamp that keys the connection.
		if (ws.useTimeStampWhenSending) {
			timestamp += "<timestamp>"+ws.timestamp+"</timestamp>";
		}
		if (ws.useUseridWhenSending) {
			timestamp += "<userid>"+ws.userid+"</userid>";
		}
				
		String soapData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Body>" +
				"<"+ws.getMethodName()+" xmlns=\""+ws.getNamespace()+"\">";
		// The raw collection is cast unchecked, so a params element that is not a PluginVariable
		// throws ClassCastException inside this loop.
		for (PluginVariable param : (Collection<PluginVariable>) ws.getParams()) {
			soapData += "<"+param.name+"><![CDATA["+param.value+"]]></"+param.name+">";
			Logger.debug(LOG_ENABLED, TAG, "Variable : "+param.name+" and Value :"+param.value);
		}
		// Unlike the other envelope builders, this one passes pluginVersion so the os text can end
		// with |PV:<version>. The closing method tag is split across this line and the next, which
		// adds the final >.
		soapData += "<os>"+buildOsInfo(pluginVersion)+"</os><devicedetails>"+getDeviceDetails()+"</devicedetails>"+timestamp+"</"+ws.getMethodName();
		soapData += "></soap:Body></soap:Envelope>";

		Logger.verbose(LOG_ENABLED,TAG, "createSoapEnvelope WE SEND Soap: "+soapData);
		
		return soapData;
	}

	/**
	 * Posts an envelope, lets ExternalDataFileParser handle the reply and expose the path of the
	 * file it wrote, then Base64-decodes that file block by block into filepath + ".decoded.jpg"
	 * and returns that new path. It is static, so the connection is never registered and cannot be
	 * cancelled. On any exception it returns the undecoded filepath instead, which is still empty
	 * if the failure came before parsing finished.
	 */
	public static String downloadFile(WebService ws, String itemId, int filetype) {
		String filepath = "";
		String decodedFile;
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(ws.getUrl()+WSDL_SUFFIX).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("SOAPAction", ws.getSoapAction());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

			String soapData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Body>" +
					"<"+ws.getMethodName()+" xmlns=\""+ws.getNamespace()+"\">";
			for (PluginVariable param : (Collection<PluginVariable>) ws.getParams()) {
				soapData += "<"+param.name+"><![CDATA["+param.value+"]]></"+param.name+">";
			}
			// This envelope uses getOsInfo(), so it has no PV segment, and it carries no timestamp
			// or userid elements.
			soapData += "<os>"+getOsInfo()+"</os><devicedetails>"+getDeviceDetails()+"</devicedetails></"+ws.getMethodName();
			soapData += "></soap:Body></soap:Envelope>";
			OutputStream outputStream = connection.getOutputStream();
			Writer writer = new OutputStreamWriter(outputStream);
			writer.write(soapData);
			writer.flush();
			writer.close();

			// Process the response
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();

			ExternalDataFileParser myXMLHandler = new ExternalDataFileParser(ws, itemId, ResourceValueType.Bytes, filetype);

			reader.setContentHandler(myXMLHandler);
			InputSource myInputSource = new InputSource(connection.getInputStream());
			// Forces UTF-8 decoding of the reply bytes, whatever encoding the XML declaration
			// names.
			myInputSource.setEncoding("UTF-8");
			reader.parse(myInputSource);
			filepath = myXMLHandler.filePath;

			decodedFile = filepath+".decoded.jpg";

			File inFile = new File(filepath);
			long fileSize = inFile.length();
			FileInputStream in = new FileInputStream(filepath);
			FileOutputStream out = null;
			try {
			out = new FileOutputStream(decodedFile);
			
			// The block is capped at 250000 bytes, or the file length if that is smaller. 250000
			// is divisible by 4, so each full block ends on a Base64 four-character boundary and
			// can be decoded on its own.
			int size = 250000;
			if (fileSize < size) {
				size = (int) fileSize;
			}
			byte[] imgData = new byte[size];
			int i=0;
			while (in.read(imgData) > 0) {
				
				Logger.debug(LOG_ENABLED, TAG, "downloadFile looping the decode count: "+i+" read "+imgData.length);
				byte[] decodedImg = Base64Codec.decode(imgData);
				out.write(decodedImg);
				// When fewer than a block's worth of bytes remain, the next buffer shrinks to
				// exactly the rest. Example with a 600000-byte file: blocks of 250000 and 250000,
				// then available() is 100000, so the buffer becomes 100000. After that available()
				// is 0, the zero-length read returns 0 and the loop stops.
				int available = in.available();
				if (available < size) {
					imgData = new byte[available];
				}
				i++;
			}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}

		} catch (Exception ex) {
			Logger.error(LOG_ENABLED, TAG, "downloadFile "+ex.getMessage(), 6);
			decodedFile = filepath;
		} finally {
			// Runs on success and failure so the static connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return decodedFile;
	}

	/**
	 * Comma-separated Key:value pairs taken from android.os.Build, sent as the devicedetails
	 * element in every request.
	 */
	private static String getDeviceDetails() {
		return "Model:"+Build.MODEL+","+
				"Version:"+Build.VERSION.RELEASE+","+
				"Brand:"+Build.BRAND+","+
				"ManuFacturer:"+Build.MANUFACTURER;

	}

	/**
	 * Same as buildOsInfo with an empty version, so the |PV: segment is left out.
	 */
	private static String getOsInfo() {
		
		return buildOsInfo("");
	}

	/**
	 * Builds a pipe-separated string such as OS:Android|N:<nationality>|C:<clientId>|P:<platform>.
	 * It adds |APV:<app version> when a plugin is active, and |PV:1.2 when pluginVersion is "1.2".
	 * pluginVersion must not be null, because length() is called on it.
	 */
	private static String buildOsInfo(String pluginVersion) {
		String nationality = AppUtils.nationality;
		String platform = AppUtils.platform;
		String result = "OS:Android|N:"+nationality+"|C:"+AppUtils.clientId+"|P:"+platform;
		if (PluginController.getInstance().hasActivePlugin()) {
			// If getAppVersion throws, the concatenation is never assigned, so the APV segment is
			// left out and the rest of the string is still returned.
			try {
				result += "|APV:"+PluginController.getInstance().getActivePlugin().getAppVersion();
			} catch (Exception e) {
				Logger.error(LOG_ENABLED, TAG, "getOs catch "+e.getMessage(), 6);
			}
		}
		if (pluginVersion.length() > 0) {
			result += "|PV:"+pluginVersion;
		}
		return result;		
	}

	/**
	 * Chooses one of three fixed endpoint addresses by user role: Developer, Sales, or any other
	 * role including null. The returned addresses already end with the WSDL query.
	 */
	private static String getServiceUrl() {
		UserRole ur = AppUtils.getUserRole();
		return ur == UserRole.Developer ? "http://plugin.service.example/plugin/dev/pluginws/PluginWs.asmx?WSDL" : ur == UserRole.Sales ? "http://plugin.service.example/plugin/sales/pluginws/PluginWs.asmx?WSDL" : "http://plugin.service.example/plugin/pluginws/PluginWs.asmx?WSDL";
	}
	
	/**
	 * Maps the image type to a server method name and a pixel size, which is sent as the height
	 * property. Logo and LoginScreenImage use 80% of the screen width, so 1080 pixels gives 864. A
	 * type not listed here leaves the method empty and the size 0. When PluginController reports
	 * offline, it returns null without any request.
	 */
	public static byte[] getPluginByteArray(int pluginId, long objectId, ImageType type) {
		Logger.debug(LOG_ENABLED, TAG, "getPluginByteArray, type: "+type);
		int width = 0;
		String method = "";
		if (type == ImageType.Logo) {
			width = (int) (AppUtils.getScreenWidth() *0.8f);
			method = "getPluginLogoByteArray";
		} else if (type == ImageType.Icon) {
			width = AppUtils.getIconSize();
			method = "getPluginIconByteArray";
		} else if (type == ImageType.Image) {
			width = AppUtils.getImageSize();
			method = "getPluginImageByteArray";
		} else if (type == ImageType.LoginScreenImage) {
			width = (int) (AppUtils.getScreenWidth() *0.8f);
			method = "getPluginImageByteArray";
		} else if (type == ImageType.MenuItemIcon) {
			width = AppUtils.getIconSize();
			method = "getPluginMenuitemIconByteArray";
		} else if (type == ImageType.LogoutItemIcon) {
		width = AppUtils.getIconSize();
		method = "getPluginTopTitleLogoutIconByteArray";
		} 
		if (PluginController.checkOnline("SoapHandler, getPluginByteArray")) {
			return soapGetByteArray(pluginId, method, "http://www.service.example/", width, objectId);
		}
		Logger.error(LOG_ENABLED, TAG, "return null offline", 6);
		return null;
	}

	
	/**
	 * An objectId of -1 makes soapGetByteArray leave out the menuitemid property.
	 */
	public static byte[] getPluginByteArrayDefault(int pluginId, ImageType type) {
		return getPluginByteArray(pluginId, -1, type);
	}

	/**
	 * Makes a ksoap2 call whose SOAP action is the namespace followed by the method name, then
	 * Base64-decodes the first property of the reply body. It returns null on a SOAP fault, an
	 * empty reply, a failed decode or any exception; none of these reach the caller as exceptions.
	 */
	private static byte[] soapGetByteArray(int pluginId, String METHOD_NAME, String NAMESPACE, int width, long objectId) {
		String SOAP_ACTION = NAMESPACE+METHOD_NAME;
		byte[] decodedString = null;

		try {
			Logger.trace(LOG_ENABLED, TAG, "soapGetByteArray\nMETHOD_NAME : "+METHOD_NAME+"\nSOAP_ACTION: "+NAMESPACE+METHOD_NAME+"\nNAMESPACE: "+NAMESPACE+"\nURL: "+getServiceUrl()+"\nos: "+getOsInfo()+"\ndevicedetails: "+getDeviceDetails()+"\npluginId: "+pluginId+"\nmenuItemId: "+objectId+"\nheight: "+width, false);
			SoapObject request = null;
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("pluginid", pluginId);
			// -1 marks a default request, which has no menu item id.
			if (objectId != -1) {
				request.addProperty("menuitemid", objectId);
			}
			request.addProperty("height", width);
			request.addProperty("os", getOsInfo());
			request.addProperty("devicedetails", getDeviceDetails());
			SoapSerializationEnvelope envelope = null;

			envelope = new SoapSerializationEnvelope(110); //SoapEnvelope.VER11

			envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
			envelope.setOutputSoapObject(request);

			// Makes ksoap2 write the request in the form .NET ASMX services expect.
			envelope.dotNet = true;

			try
			{
				HttpTransportSE androidHttpTransport = new HttpTransportSE(getServiceUrl()); 

				if (AppUtils.getUserRole() == UserRole.Developer) {
					// In developer role the transport keeps request and response dumps, which
					// helps when reading logs.
					androidHttpTransport.debug = true;
				}

				androidHttpTransport.call(SOAP_ACTION, envelope);

				Object response = envelope.bodyIn;
				String encodedString = "";

				// A server fault leaves encodedString empty, so the method ends by returning null.
				if (response instanceof SoapFault) {
					SoapFault error1 = (SoapFault)response; 
					Logger.debug(LOG_ENABLED, TAG, "soapGetByteArray fault: "+error1.faultstring);

				} else {
					// The classes are compared exactly, so a subclass of SoapObject or
					// SoapPrimitive matches neither branch and the result stays empty.
					if (response.getClass() == SoapObject.class) {
						SoapObject resultData = (SoapObject)response;
						if(resultData.getPropertyCount()!=0){
							encodedString = resultData.getProperty(0).toString();
						}
					} else if (response.getClass() == SoapPrimitive.class) {
						encodedString = ((SoapPrimitive) response).toString();
					}
				}

				if (encodedString != null && encodedString.length() > 0) {
					decodedString = Base64.decode(encodedString);
					if (decodedString == null) {
						Logger.error(LOG_ENABLED, TAG, "Base64 imageData is null", 6);
					}
				} else {
					Logger.debug(LOG_ENABLED, TAG, "soapGetByteArray - result null or length 0");
				}
			}
			catch (Exception localException1){
				localException1.printStackTrace();
				Logger.error(LOG_ENABLED, TAG, "getPluginByteArray failed, exception "+localException1.getMessage(), 6);
			}
		}catch (Exception ex){
			Logger.error(LOG_ENABLED, TAG, "getPluginByteArray failed, exception "+ex.getMessage(), 6);
		}
		Logger.debug(LOG_ENABLED, TAG, decodedString == null ? "getPluginByteArray return null imagedata" : "getPluginByteArray return ok imagedata");
		return decodedString;
	}

	/**
	 * Sends the parameters, os and devicedetails through ksoap2 and returns the first property of
	 * the reply as text. If the call throws, the exception text is stored as both result and
	 * errorString, and the reply is still read from the envelope. If that read throws too, for
	 * example because there is no body or the body is a fault, the stored result is returned.
	 */
	private static String soapCallKsoap(WebService ws, ResponseItem soapResponse, String pluginVersion) {
		String result = "";
		SoapObject request = new SoapObject(ws.getNamespace(), ws.getMethodName());
		for (PluginVariable param : (Collection<PluginVariable>) ws.getParams()) {
			request.addProperty(param.name, param.value);
		}
		request.addProperty("os", getOsInfo());
		request.addProperty("devicedetails", getDeviceDetails());
		SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(110);
		envelope2.setOutputSoapObject(request);
		envelope2.dotNet = true;
		String callError;
		try
		{
			HttpTransportSE androidHttpTransport = new HttpTransportSE(ws.getUrl());

			if (AppUtils.getUserRole() == UserRole.Developer) {
				androidHttpTransport.debug = true;
			}

			androidHttpTransport.call(ws.getSoapAction(), envelope2);
			callError = "";
		}
		catch (Exception localException1)
		{
			callError = localException1.toString();
			soapResponse.result = callError;
			soapResponse.errorString = callError;
			ws.logDetails();
		}
		try {
			Object response = envelope2.getResponse();
			if (response.getClass() == SoapObject.class) {
				SoapObject resultData = (SoapObject)response;
				// responseCode becomes 0 only when a SoapObject or SoapPrimitive reply was read;
				// otherwise it keeps ResponseItem's initial value.
				soapResponse.responseCode = 0;
				if(resultData.getPropertyCount()!=0){
					Object pres = resultData.getProperty(0);
					result = pres.toString();
				}
			} else if (response.getClass() == SoapPrimitive.class) {
				SoapPrimitive resultData = (SoapPrimitive)response;
				soapResponse.responseCode = 0;
				
				result = resultData.toString();
			} else {
				// Any other reply type returns callError, which is the empty string when the call
				// itself succeeded.
				result = callError;
			}
		}
		catch (Exception e) {
			Logger.debug(LOG_ENABLED, TAG, "catch a "+e.getMessage());
			result = soapResponse.result;
		}
		return result;
	}

	/**
	 * Handles the Default and Post transports. It opens and registers the connection, writes the
	 * envelope, reads the whole HTTP 200 body into memory with progress messages, then hands it to
	 * parseSoapResult to extract and unescape the Result element. Other status codes put the error
	 * body into errorString, and thrown failures go through setErrorResponse with code -1.
	 * closeConnection runs after every outcome the catch blocks handle.
	 */
	private ResponseItem getSoapResponseUsingPost(long timestamp, WebService ws, ResponseItem soapResponse, String pluginVersion, Handler handler) {
		Logger.debug(LOG_ENABLED, TAG, "getSoapResponseUsingPost");
		StringBuilder allData = null;
		try	{
			// A null handler is allowed; sendProgressMessage skips messages when it is null, so
			// this only logs.
			if (handler == null) {
				Logger.error(LOG_ENABLED, TAG, "handler == null", 6);
			}
			HttpURLConnection connection = openConnection2(timestamp, ws);
			String data = createSoapEnvelope(ws, pluginVersion);
			writeSoapToOutputStream(connection, data);
			sendProgressMessage(ProgressMessage.sendingProgress.getCode(), 0, "Connecting...", handler);

			Logger.debug(LOG_ENABLED, TAG, "1 next get connection.getResponseCode()");
			soapResponse.responseCode = connection.getResponseCode();
			Logger.debug(LOG_ENABLED, TAG, "soapResponse.responseCode:  "+soapResponse.responseCode);
			// Held as a double so the progress ratios are computed in floating point; it is -1
			// when the server sends no Content-Length.
			double contentLength = connection.getContentLength();
			Logger.debug(LOG_ENABLED, TAG, "CONTENT LENGTH : "+contentLength+" AND MEMORY : "+PluginHelper.getFreeMemory()+" **** OK ****");
			// Only logs; the body is read in full regardless.
			if (contentLength > PluginHelper.getFreeMemory()) {
				Logger.debug(LOG_ENABLED, TAG, "NOT ENOUGH MEMORY TO HANDLE THIS");
			}
			Logger.debug(LOG_ENABLED, TAG, "connection.getContentLength():  "+contentLength);
			// Never set to false, so the read loop ends only at end of stream.
			boolean receiving = true;
			
			if (soapResponse.responseCode == 200) {
				InputStream in = connection.getInputStream();

				InputStreamReader isr = new InputStreamReader(in, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				allData = new StringBuilder();
				char[] charData = new char[1024];
				int read;
				double totalRead = 0.0;

				// With an unknown length a single indeterminate message with percent -1 is sent,
				// and handleProgressInfo sends nothing per chunk.
				if (contentLength == -1) {
					// undetermined content length
					sendProgressMessage(ProgressMessage.sendingProgress.getCode(), -1, "Receiving..", handler);
				}

				while(receiving &&  (read = reader.read(charData)) != -1) {
					totalRead += read;
					allData.append(charData, 0, read);

					// lastProgress is always passed as 0, so every 1024-character chunk whose
					// percentage is not 0 posts a message. totalRead counts decoded characters
					// while contentLength counts bytes, so multi-byte UTF-8 text keeps the figure
					// below 100.
					handleProgressInfo(totalRead, contentLength, handler, 0, "Receiving ");
				}
				Logger.debug(LOG_ENABLED, TAG, "Got data, Next handle soap result parse:");
				
				parseSoapResult(timestamp, allData,  handler, ws, soapResponse, contentLength);
			} else {
				// getErrorStream can return null when the server sent no error body. The reader
				// then throws NullPointerException, which ends in the generic catch with code -1.
				InputStream in = connection.getErrorStream();
				InputStreamReader isr = new InputStreamReader(in, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				
				String line;
				StringBuilder Errdata = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					Errdata.append(line);
				}
				Logger.error(LOG_ENABLED, TAG, "Errdata: "+Errdata, 6);
				// For example "500 Internal Server Error <body text>", with no ERROR: prefix on
				// this path.
				soapResponse.errorString = soapResponse.responseCode+" "+connection.getResponseMessage()+" "+Errdata;
			}
		} catch (OutOfMemoryError e) {
			Logger.debug(LOG_ENABLED, TAG, "catch ClosedByInterruptException "+e.getMessage());
			setErrorResponse(soapResponse, "OutOfMemoryError", e.getMessage());
		} catch (ClosedByInterruptException e) {
			Logger.debug(LOG_ENABLED, TAG, "catch ClosedByInterruptException "+e.getMessage());
			setErrorResponse(soapResponse, "ClosedByInterruptException", e.getMessage());
		} catch (SocketTimeoutException ste) {
			Logger.error(LOG_ENABLED, TAG, "SocketTimeoutException catch callwebservice cause: "+ste.getCause()+" msg: "+ste.getMessage(), 6);
			setErrorResponse(soapResponse, "SocketTimeoutException", ste.getMessage());
		} catch (ConnectTimeoutException cte) {
			Logger.error(LOG_ENABLED, TAG, "ConnectTimeoutException catch callwebservice cause: "+cte.getCause()+" msg: "+cte.getMessage(), 6);
			setErrorResponse(soapResponse, "ConnectTimeoutException", cte.getMessage());
		} catch (Exception e) {
			Logger.error(LOG_ENABLED, TAG, "x catch callwebservice cause: "+e.getCause()+" msg: "+e.getMessage(), 6);
			setErrorResponse(soapResponse, "Exception", e.getMessage());
		} 
		Logger.debug(LOG_ENABLED, TAG, "---------- getSoapResponse DONE ---------- ");
		// Unregisters the connection once the request is finished, whether it succeeded or not.
		closeConnection(timestamp);
		return soapResponse;

	}

	/**
	 * Converts bytes read into a whole percentage, for example 3072 of 10240 gives 30, and posts
	 * it with the text plus the number, as in "Receiving 30". Nothing is sent when contentLength
	 * is -1 or when the percentage equals lastProgress.
	 */
	private static void handleProgressInfo(double totalRead,
			double contentLength, Handler handler,
			int lastProgress, String messageText) {

		Logger.debug(LOG_ENABLED, TAG, "handleProgressInfo, full: "+totalRead+" contentlength: "+contentLength+" mypro: "+lastProgress+" text: "+messageText);
		if (contentLength != -1) {
			int dialogProgress = (int) (100 * (totalRead / contentLength));
			if (lastProgress != dialogProgress) {
				Logger.debug(LOG_ENABLED, TAG, "handleProgressInfo percent "+dialogProgress);
				sendProgressMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(), dialogProgress, messageText+dialogProgress, handler);
			}
		}
	}

	/**
	 * Reduces the raw reply to the inner Result element with trimReceivedData, unescapes &gt; and
	 * then &lt;, and stores the text in soapResponse.result. Other entities such as &amp; stay as
	 * written. Replies over 100000 characters are edited in place in the builder with progress
	 * messages; smaller ones go through String.replace. The caller's builder is left empty in both
	 * cases.
	 */
	private static ResponseItem parseSoapResult(long timestamp,
			StringBuilder allData, Handler handler,
			WebService ws, ResponseItem soapResponse, double contentLength) {
		Logger.debug(LOG_ENABLED, TAG, "parseSoapResult");
		allData = trimReceivedData(timestamp, allData, ws);

		Logger.debug(LOG_ENABLED, TAG, "handle soap result 1: allData.length: " + allData.length());

		int lastProPercent = 0;
		// The threshold is in characters of the trimmed data, not the original byte count.
		if (allData.length() > 100000) {
			int realResultStartsAt = 0;
			realResultStartsAt = allData.indexOf("&gt;");
			while (realResultStartsAt > -1) {
				allData.replace(realResultStartsAt, realResultStartsAt+4, ">");
				realResultStartsAt = allData.indexOf("&gt;", realResultStartsAt);
				if (handler != null) {
					// The match position in the trimmed, shrinking buffer is scaled against the
					// original byte length, so progress is approximate. Example: position 400000
					// with a length of 1000000 gives 20 for the &gt; pass, and the &lt; pass adds
					// 50, giving 70. When indexOf returns -1 the small negative ratio truncates to
					// 0.
					int newProPercent = (int) ((((double) (realResultStartsAt) / (double) contentLength) * (double) 50));
					if (lastProPercent != newProPercent) {
						sendProgressMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(), newProPercent, "Handling received content: "+newProPercent, handler);
						lastProPercent = newProPercent;
					}
				}				
			}
			realResultStartsAt = allData.indexOf("&lt;");
			while (realResultStartsAt > -1) {
				allData.replace(realResultStartsAt, realResultStartsAt+4, "<");
				realResultStartsAt = allData.indexOf("&lt;", realResultStartsAt);
				if (handler != null) {
					int newProPercent = (int) ((((double) (realResultStartsAt) / (double) contentLength) * (double) 50))+50;
					if (lastProPercent != newProPercent) {
						sendProgressMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(), newProPercent, "Handling received content: "+newProPercent, handler);
						lastProPercent = newProPercent;
					}
				}				
			}

			soapResponse.result = allData.toString();
		} else { // pieni datan kasittely
			Logger.debug(LOG_ENABLED, TAG, "USING STRING REPLACE, allData.length: "+allData.length());

			String tempDataAsString = allData.toString();
			if (AppUtils.isDebugMode()) Logger.verbose(LOG_ENABLED, TAG, allData.toString());
			// The builder is cleared at once because the String copy now holds the data. This also
			// means the preview check below finds length 0 on this branch.
			allData.setLength(0);		
			tempDataAsString = tempDataAsString.replace("&gt;", ">").replace("&lt;", "<");
			soapResponse.result = tempDataAsString;
			Logger.debug(LOG_ENABLED, TAG, "soapResponse.result: "+soapResponse.result);

		}

		// Only the large-data branch still has content here, so only it logs the preview.
		int len = allData.length();
		if (len > 500) {
			Logger.debug(LOG_ENABLED, TAG, "First 500 after : "+allData.substring(0, 500-1));
		}

		Logger.debug(LOG_ENABLED, TAG, "handle soap result 3");

		// Empties the caller's builder; the result lives only in soapResponse.result from here on.
		allData.setLength(0);
		Logger.debug(LOG_ENABLED, TAG, "set alldata to 0");
		
		return soapResponse;
	}

	/**
	 * Posts a Message with what set to the progress code, arg1 set to the percent and obj set to
	 * the text. It is handled on the handler's own thread. A null handler only logs.
	 */
	private static void sendProgressMessage(int msg, int percent, String text, Handler handler) {
		if (handler != null) {
			Message m = new Message();
			m.obj = text;
			m.what = msg;
			m.arg1 = percent;
			
			Logger.debug(LOG_ENABLED, TAG, "Create msg : "+ m.what+" text:"+(String)m.obj+" percent: "+m.arg1);
			handler.sendMessage(m);
		} else {
			Logger.debug(LOG_ENABLED, TAG, "Handler is null ,"+msg+" text:"+text+" percent: "+percent);
		}
	}

	/**
	 * Marks a failed request: result empty, code -1, and errorString such as
	 * ERROR:SocketTimeoutException_Read timed out, or just ERROR:<class> when the message is null.
	 */
	private void setErrorResponse(ResponseItem soapResponse,
			String classParam, String message) {

		soapResponse.result = "";
		soapResponse.responseCode = -1;
		soapResponse.errorString = message != null ? "ERROR:"+classParam+"_"+message : "ERROR:"+classParam;
	}

	/**
	 * Cuts the builder down to the text between <methodResult> and the last </methodResult>. For
	 * method foo, ...<fooResult>abc</fooResult>... becomes abc. A missing start tag or a null ws
	 * empties the builder. When ws is non-null, allData must be non-null.
	 */
	private static StringBuilder trimReceivedData(long timestamp, StringBuilder allData, WebService ws) {
		if (allData != null) {
			Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData, allData length "+allData.length());
		} else {
			Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData allData is null");
		}
		if (ws == null) {
			Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData ws is null");
			if (allData == null) {
				allData = new StringBuilder();
			} else {
				allData.setLength(0);
			}
			 
		} else {
			String soapResultStartContains = "<"+ws.getMethodName()+"Result>";
			// The start tag must match exactly, with no prefix or attributes, or the whole reply
			// is discarded.
			int soapResultStartPoint = allData.indexOf("<"+ws.getMethodName()+"Result>");
			if (soapResultStartPoint > -1) {
				Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData start point is  "+soapResultStartPoint);
				allData.delete(0, (soapResultStartPoint+soapResultStartContains.length()));
				// The last closing tag is used, so nested content with the same tag name is kept.
				// If the closing tag is missing, lastIndexOf gives -1 and delete throws, which the
				// caller's catch turns into an error response.
				soapResultStartPoint = allData.lastIndexOf("</"+ws.getMethodName()+"Result>");
				Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData end point is  "+soapResultStartPoint);
				allData.delete(soapResultStartPoint, allData.length());
			} else {
				allData.setLength(0);
			}
			Logger.debug(LOG_ENABLED, TAG, timestamp+" trimReceivedData allData: <"+allData.toString()+">");
		}
		return allData;
	}


	/**
	 * Writes the envelope and closes the request body; the request is complete only after the
	 * close, and getResponseCode follows it. The writer uses the platform default charset, UTF-8
	 * on Android, which matches the Content-type header.
	 */
	private static void writeSoapToOutputStream(HttpURLConnection connection,
			String data)	
					throws IOException {
		Logger.debug(LOG_ENABLED, TAG, "writeSoapToOutputStream");
		OutputStream outputStream = connection.getOutputStream();
		Writer writer = new OutputStreamWriter(outputStream);
		writer.write(data);

		writer.flush();
		writer.close();
		Logger.debug(LOG_ENABLED, TAG, "writeSoapToOutputStream done");
	}

	/**
	 * Disconnects the first connection registered under the timestamp so the request thread's
	 * pending I/O fails and reaches its own catch. The entry stays in the list until that thread
	 * calls closeConnection. The text argument is used only in the log.
	 */
	public synchronized void cancelConnection(long timestamp, String text) {
		Logger.debug(LOG_ENABLED, TAG, text+" wants to CancelConnection");

		if (connections == null) {
			return;
		}
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			ChunkConnection chunkConnection = (ChunkConnection) iterator.next();
			if (timestamp == chunkConnection.startOffset) {
				chunkConnection.connection.disconnect();
				Logger.debug(LOG_ENABLED, TAG, "CancelConnection disconnect done "+timestamp);
				break;
			}
		}

	}

	/**
	 * Builds a WebService for the plugin service from a PluginCommand and runs it through
	 * getSoapResponse. The caller's item list is copied first, so adding the input parameter never
	 * changes it. A null or unlisted command leaves the method name empty.
	 */
	public ResponseItem callWebService(long timestamp,
			PluginCommand type, String param, ArrayList itemList,
			Handler handler, String pluginVersion) throws PluginException {

        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // Looper.myLooper() is null on threads without a looper, and equals then returns false, so
        // plain worker threads pass this check.
        if(mainLooper.equals(myLooper))
        { // Detected UI thread
        	Logger.debug(LOG_ENABLED, TAG, "onActivityResult UI thread");
            throw new PluginException("UI THREAD");
        }


		Logger.debug(LOG_ENABLED, TAG, "onActivityResult NON UI");

		String methodName = "";
		if (itemList == null) {
			Logger.error(LOG_ENABLED, TAG, "dowebservice, ITEMS IS NULL", 6);
		}
		
		Logger.debug(LOG_ENABLED, TAG, "dowebservice, type: "+type);
		ArrayList items = new ArrayList();
		if (itemList != null) {
			items.addAll(itemList);
		}
		
		int timeout = -1;
		if (type == PluginCommand.getPluginVersionFromInstallationCode) {
			items.add(new PluginVariable("input", param));
			methodName = "getPluginVersionFromInstallationCode";
			// This command alone gets a fixed 4000 ms timeout.
			timeout = 4000;
		} else if (type == PluginCommand.installPluginFromInstallationCode) {
			items.add(new PluginVariable("input", param));
			methodName = "installPluginFromInstallationCode";
		} else if (type == PluginCommand.installPlugin) {
			items.add(new PluginVariable("input", param));
			methodName = "installPlugin";
		} else if (type == PluginCommand.getPublicPlugins) {
			methodName = "getPublicPlugins";
		} else if (type == PluginCommand.externalDataPluginScan) {
			items.add(new PluginVariable("input", param));
			// Requires an active plugin user; a null account throws NullPointerException out of
			// this method. userid is added only when the email is non-empty.
			UserAccount activeUserAccount = PluginController.getInstance().getActivePluginUser();
			String email = activeUserAccount.email;
			if (email != null && email.length() > 0) {
				items.add(new PluginVariable("userid", activeUserAccount.email));
			}
			methodName = "externalDataPluginScan";
		} else if (type == PluginCommand.OfflinePluginScan) {
			items.add(new PluginVariable("input", param));
			methodName = "offlinePluginScan";
		} else if (type == PluginCommand.getExternalDataXml) {
			Logger.debug(LOG_ENABLED, TAG, "dowebservice getExternalDataXml");
			methodName = "getExternalDataXml";
		}
		
		String namespace = "http://www.service.example/";
		WebService ws = new WebService(getServiceUrl(), namespace, methodName, items);

		// A non-positive value leaves the WebService's own timeout unchanged.
		if (timeout > 0) {
			ws.setTimeout(timeout);
		}
				
		ResponseItem soapResponse = getSoapResponse(timestamp, ws, handler, pluginVersion);

		return soapResponse;
	}

	/**
	 * Chooses the transport: Default and Post go through getSoapResponseUsingPost, and KSoap goes
	 * through soapCallKsoap, whose return value overwrites result in the same ResponseItem that
	 * already holds its error fields. Any other type returns a fresh ResponseItem with only a log
	 * line.
	 */
	public ResponseItem getSoapResponse(long timestamp, WebService ws, Handler handler, String pluginVersion) {
		Logger.debug(LOG_ENABLED, TAG, "Plugin version: "+pluginVersion);
		ws.logDetails();

		ResponseItem soapResponse = new ResponseItem(); 

		if (ws.getConnectionType() == TransportType.Default ||
				ws.getConnectionType() == TransportType.Post) {
			soapResponse = getSoapResponseUsingPost(timestamp, ws, soapResponse, pluginVersion, handler);
		} else {
			if (ws.getConnectionType() == TransportType.KSoap) {
				soapResponse.result = soapCallKsoap(ws, soapResponse, pluginVersion);
			} else {
				Logger.error(LOG_ENABLED, TAG, "PluginWSConnectionType not yet supported", 6);
			}
		}
		Logger.debug(LOG_ENABLED, TAG, "***** it took :"+soapResponse.getElapsedTime()+" ms for method "+ws.getMethodName());
		soapResponse.logResponse();
		return soapResponse;
		
	}

	/**
	 * Posts the envelope and, on HTTP 200, parses the reply straight from the network stream with
	 * OnlineMenuParser instead of buffering it the way getSoapResponseUsingPost does. For
	 * OnlineMenuTask it records gotmenu or timeout on the plugin, and skipped menu items are shown
	 * on the UI thread. activePluginDoWebServiceTask and plugin must be non-null, because the
	 * timeout handlers call them outside any try.
	 */
	public ResponseItem getSoapResponseAndParse(long timestamp, WebService ws, int timeoutMillis, ProgressDialogHandler handler, PluginTask activePluginDoWebServiceTask,
			long objectId, long objectId2, Activity activity, String pluginVersion, long totalDeletedItems, long totalNewItems, long totalUpdatedItems, int sortSettings, UserAccount activePluginUser, PluginItem plugin) {
		ResponseItem soapResponse = new ResponseItem();
		if (ws != null) {
			String methodName = ws.getMethodName();
			Logger.debug(LOG_ENABLED, TAG, "2 *************** getSoapResponseAndParse"+"\nMETHOD_NAME : "+methodName+"\nSOAP_ACTION: "+ws.getSoapAction()+"\nNAMESPACE: "+ws.getNamespace()+"\nURL: "+ws.getUrl()+"\nConnection type: "+ws.getConnectionType()+"\nuserid: "+ws.userid+"\nuseUseridWhenSending: "+ws.useUseridWhenSending+"\ntimestamp: "+timestamp+"\nuseTimeStampWhenSending: "+ws.useTimeStampWhenSending);
			Long timeBeforeCall = System.currentTimeMillis();

			try	{
				HttpURLConnection connection = null;
				System.setProperty("http.keepAlive", "false");
				connection = (HttpURLConnection) new URL(ws.getUrl()+WSDL_SUFFIX).openConnection();

				addConnection(timestamp, connection);
				
				if (timeoutMillis > 0) {
					Logger.debug(LOG_ENABLED, TAG, "using timeout "+timeoutMillis);
					connection.setReadTimeout(timeoutMillis);			
					connection.setConnectTimeout(timeoutMillis);
				} else {
					Logger.debug(LOG_ENABLED, TAG, "using timeout "+10000);
				}

				connection.setDoOutput(true);
				connection.setDoInput(true);
		        connection.setRequestProperty("SOAPAction", ws.getSoapAction());
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

				connection.connect();

				String data = "";

				String timeStamp = "";
				// Uses the timestamp argument, which is also the connection key, rather than
				// ws.timestamp as createSoapEnvelope does.
				if (ws.useTimeStampWhenSending) {
					timeStamp += "<timestamp>"+timestamp+"</timestamp>";
				}
				
				if (ws.useUseridWhenSending) {
					timeStamp += "<userid>"+ws.userid+"</userid>";
				}
				
				data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
						"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Body>" +
						"<"+ws.getMethodName()+" xmlns=\""+ws.getNamespace()+"\">";
				for (PluginVariable param : (Collection<PluginVariable>) ws.getParams()) {
					data += "<"+param.name+"><![CDATA["+param.value+"]]></"+param.name+">";
					Logger.debug(LOG_ENABLED, TAG, "Variable : "+param.name+" and Value :"+param.value);
				}
				data += "<os>"+getOsInfo()+"</os><devicedetails>"+getDeviceDetails()+"</devicedetails>"+timeStamp+"</"+ws.getMethodName();
				data += "></soap:Body></soap:Envelope>";
				
				Logger.verbose(LOG_ENABLED, TAG, "WE SEND Soap: "+data);
				try {
					OutputStream outputStream = connection.getOutputStream();
					Writer writer = new OutputStreamWriter(outputStream);
					writer.write(data);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					Logger.debug(LOG_ENABLED, TAG, "getOutputStream catch: "+e.getMessage()+" "+e.getCause());
					// Rethrown so that the outer catch clauses classify the failure and set the
					// error response.
					throw e;
				}

				Logger.debug(LOG_ENABLED, TAG, "Got result, next parsing, time in millis: "+(System.currentTimeMillis() - timeBeforeCall));
				sendProgressMessage(ProgressMessage.sendingProgress.getCode(), 0, "Connecting...", handler);

				Logger.debug(LOG_ENABLED, TAG, "2 next get connection.getResponseCode()");
				soapResponse.responseCode = connection.getResponseCode();
				Logger.debug(LOG_ENABLED, TAG, "***** getResponseCode takes:"+(System.currentTimeMillis() - timeBeforeCall)+" ms for method "+ws.getMethodName());
				Logger.debug(LOG_ENABLED, TAG, "soapResponse.responseCode:  "+soapResponse.responseCode);
				double contentLength = connection.getContentLength();
				Logger.debug(LOG_ENABLED, TAG, "CONTENT LENGTH : "+contentLength+" AND MEMORY : "+PluginHelper.getFreeMemory()+" **** OK ****");
				Logger.debug(LOG_ENABLED, TAG, "connection.getContentLength():  "+contentLength);
				if (soapResponse.responseCode == HttpURLConnection.HTTP_OK) {
					InputStream soapResultStream = connection.getInputStream();

					// The stream is wrapped together with the handler and content length, then
					// decoded as UTF-8 for the SAX parser.
					ProgressFilterInputStream is = new ProgressFilterInputStream(soapResultStream, handler, contentLength, "activePluginParseOnlineMenu2"+" parse from stream", activity);
					InputStreamReader isreader = new InputStreamReader(is, "UTF-8");
					InputSource ins = new InputSource(isreader);

					// A parse failure sets code -1 through setErrorResponse, replacing the 200
					// already stored.
					try {
						XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						Logger.debug(LOG_ENABLED, TAG, "new onlinemenu parser");
						long taskId = activePluginDoWebServiceTask.getId();
						Context baseContext = activity.getBaseContext();
						OnlineMenuParser myXMLHandler = new OnlineMenuParser("PluginController-activePluginDoWebServiceTask", taskId, objectId, objectId2, baseContext, totalDeletedItems, totalNewItems, totalUpdatedItems, handler);
						xmlReader.setContentHandler(myXMLHandler);

						Logger.debug(LOG_ENABLED, TAG, "start onlinemenu parsing");
						xmlReader.parse(ins);
						Logger.debug(LOG_ENABLED, TAG, "onlinemenu parsing done");
						if (myXMLHandler.gotOnlineMenu) {
							if (activePluginDoWebServiceTask.getTaskType() == TaskType.OnlineMenuTask) {
								plugin.setOnlineMenuStatus(activePluginDoWebServiceTask.getInputParamsText(), "gotmenu");
							}
							if (activePluginDoWebServiceTask.getTaskType() == TaskType.OnlineMenuTask2) {
								Logger.debug(LOG_ENABLED, TAG, "wrote online menu to file");
							}
							Logger.debug(LOG_ENABLED, TAG, "Parsing ended and we got onlinemenu");
							if (myXMLHandler.skippedItems.length() > 0) {
								String message = "Not accepted menuitems: "+myXMLHandler.skippedItems;
								// This method runs on a worker thread, so the runnable is posted
								// to the activity's UI thread.
								activity.runOnUiThread(new SoapToastRunnable(this, activity, message));
							}
						} else {
							Logger.debug(LOG_ENABLED, TAG, "Error in onlinemenu");
						}
						Logger.debug(LOG_ENABLED, TAG, "Parsing ended");
					} catch (Exception e) {
						Logger.error(LOG_ENABLED, TAG, "Exception "+e.getMessage(), 6);
						setErrorResponse(soapResponse, "Exception", e.getMessage());
					}
				} else {
					InputStream soapResultErrorStream = connection.getErrorStream();
					InputStreamReader isr = new InputStreamReader(soapResultErrorStream, "UTF-8");
					BufferedReader reader = new BufferedReader(isr);
					String line;
					StringBuilder Errdata = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						Errdata.append(line);
					}
					Logger.error(LOG_ENABLED, TAG, "Errdata: "+Errdata, 6);
					soapResponse.errorString = soapResponse.responseCode+" "+connection.getResponseMessage()+" "+Errdata;
				}
			} catch (OutOfMemoryError e) {
				Logger.debug(LOG_ENABLED, TAG, "catch ClosedByInterruptException "+e.getMessage());
				setErrorResponse(soapResponse, "OutOfMemoryError", e.getMessage());
			} catch (ClosedByInterruptException e) {
				Logger.debug(LOG_ENABLED, TAG, "catch ClosedByInterruptException "+e.getMessage());
				setErrorResponse(soapResponse, "ClosedByInterruptException", e.getMessage());
			} catch (SocketTimeoutException ste) {
				Logger.error(LOG_ENABLED, TAG, "SocketTimeoutException catch callwebservice cause: "+ste.getCause()+" msg: "+ste.getMessage(), 6);
				setErrorResponse(soapResponse, "SocketTimeoutException", ste.getMessage());

				// The timeout status is recorded only for OnlineMenuTask; other task types get
				// just the error response.
				if (activePluginDoWebServiceTask.getTaskType() == TaskType.OnlineMenuTask) {
					plugin.setOnlineMenuStatus(activePluginDoWebServiceTask.getInputParamsText(), "timeout");
				}
			} catch (ConnectTimeoutException cte) {
				Logger.error(LOG_ENABLED, TAG, "ConnectTimeoutException catch callwebservice cause: "+cte.getCause()+" msg: "+cte.getMessage(), 6);
				setErrorResponse(soapResponse, "ConnectTimeoutException", cte.getMessage());

				if (activePluginDoWebServiceTask.getTaskType() == TaskType.OnlineMenuTask) {
					plugin.setOnlineMenuStatus(activePluginDoWebServiceTask.getInputParamsText(), "timeout");
				}
			} catch (Exception e) {
				Logger.error(LOG_ENABLED, TAG, "catch callwebservice cause: "+e.getCause()+" msg: "+e.getMessage(), 6);
				setErrorResponse(soapResponse, "Exception", e.getMessage());
			} 

			Logger.debug(LOG_ENABLED, TAG, "---------- getSoapResponse DONE ---------- ");
			Logger.debug(LOG_ENABLED, TAG, "***** it took :"+(System.currentTimeMillis() - timeBeforeCall)+" ms for method "+ws.getMethodName());
			if (soapResponse.result.length() > 500) {
				Logger.verbose(LOG_ENABLED, TAG, "ResponseCode: "+soapResponse.responseCode+" result: "+soapResponse.result.substring(0, 499));
			} else {
				Logger.verbose(LOG_ENABLED, TAG, "ResponseCode: "+soapResponse.responseCode+" result: "+soapResponse.result);	
			}	
		} else {
			Logger.debug(LOG_ENABLED, TAG, "ws is empty, return empty");
		}
		// Runs even when ws is null, so any connection registered under this timestamp is closed
		// then as well.
		closeConnection(timestamp);
		return soapResponse;
	}

	/**
	 * Streams the raw HTTP 200 body, with no parsing, into filesPluginFile and reports percent
	 * progress. timestamp_req, when positive, is used as both read and connect timeout in
	 * milliseconds. A null ws or a non-POST transport sends nothing and returns an empty
	 * ResponseItem. Other status codes only log, so the caller must check responseCode.
	 */
	public ResponseItem getSoapResponseToFile(long timestamp, File filesPluginFile, WebService ws2, int timestamp_req, ProgressDialogHandler handler2) { 
		ResponseItem soapResponse = new ResponseItem(); 
		
		Logger.debug(LOG_ENABLED, TAG, "3 *************** getSoapResponseToFile"+(ws2 == null ? "" : "\nMETHOD_NAME : "+ws2.getMethodName()+"\nSOAP_ACTION: "+ws2.getSoapAction()+"\nNAMESPACE: "+ws2.getNamespace()+"\nURL: "+ws2.getUrl()+"\nConnection type: "+ws2.getConnectionType()+"\nuserid: "+ws2.userid+"\nuseUseridWhenSending: "+ws2.useUseridWhenSending+"\nuseTimeStampWhenSending: "+ws2.useTimeStampWhenSending)+"\ntimestamp: "+timestamp);
		Long timeBeforeCall = System.currentTimeMillis();

		if (ws2 != null && (ws2.getConnectionType() == TransportType.Default || ws2.getConnectionType() == TransportType.Post)) {
			try	{
				HttpURLConnection connection = null;
				System.setProperty("http.keepAlive", "false");
				connection = (HttpURLConnection) new URL(ws2.getUrl()+WSDL_SUFFIX).openConnection();

				addConnection(timestamp, connection);
				
				if (timestamp_req > 0) {
					Logger.debug(LOG_ENABLED, TAG, "using timeout "+timestamp_req);
					connection.setReadTimeout(timestamp_req);			
					connection.setConnectTimeout(timestamp_req);
				} else {
					Logger.debug(LOG_ENABLED, TAG, "using timeout "+10000);
				}

				connection.setDoOutput(true);
				connection.setDoInput(true);
		        connection.setRequestProperty("SOAPAction", ws2.getSoapAction());
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

				connection.connect();

				String timeStamp = "";
				if (ws2.useTimeStampWhenSending) {
					timeStamp += "<timestamp>"+timestamp+"</timestamp>";
				}
				
				if (ws2.useUseridWhenSending) {
					timeStamp += "<userid>"+ws2.userid+"</userid>";
				}
				
				
				String data = "";
				data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
						"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Body>" +
						"<"+ws2.getMethodName()+" xmlns=\""+ws2.getNamespace()+"\">";
				for (PluginVariable param : (Collection<PluginVariable>) ws2.getParams()) {
					data += "<"+param.name+"><![CDATA["+param.value+"]]></"+param.name+">";
					Logger.debug(LOG_ENABLED, TAG, "Variable : "+param.name+" and Value :"+param.value);

				}
				data += "<os>"+getOsInfo()+"</os><devicedetails>"+getDeviceDetails()+"</devicedetails>"+timeStamp+"</"+ws2.getMethodName();
				data += "></soap:Body></soap:Envelope>";

				Logger.verbose(LOG_ENABLED, TAG, "WE SEND Soap: "+data);
				try {
					OutputStream outputStream = connection.getOutputStream();
					Writer writer = new OutputStreamWriter(outputStream);
					writer.write(data);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					Logger.debug(LOG_ENABLED, TAG, "getOutputStream catch: "+e.getMessage()+" "+e.getCause());
					throw e;
				}

				Logger.debug(LOG_ENABLED, TAG, "Got result, next parsing, time in millis: "+(System.currentTimeMillis() - timeBeforeCall));
				sendProgressMessage(ProgressMessage.sendingProgress.getCode(), 0, "Connecting...", handler2);

				Logger.debug(LOG_ENABLED, TAG, "3 next get connection.getResponseCode()");
				soapResponse.responseCode = connection.getResponseCode();
				Logger.debug(LOG_ENABLED, TAG, "***** getResponseCode takes:"+(System.currentTimeMillis() - timeBeforeCall)+" ms for method "+ws2.getMethodName());
				Logger.debug(LOG_ENABLED, TAG, "soapResponse.responseCode:  "+soapResponse.responseCode);
				double contentLength = connection.getContentLength();
				Logger.debug(LOG_ENABLED, TAG, "connection.getContentLength():  "+contentLength);

				OutputStream finalFile;
				if (soapResponse.responseCode == HttpURLConnection.HTTP_OK) {
					InputStream soapResultStream = connection.getInputStream();

					// The file is opened for overwrite only after a 200 status, so an error reply
					// leaves any earlier file as it was. A failure mid-stream leaves a partial
					// file.
					finalFile = new BufferedOutputStream(new FileOutputStream(filesPluginFile, false));
					try {
						byte[] charData = new byte[1024];
						int read;
						double totalRead = 0.0;
						int myPro = 0;

						while ((read = soapResultStream.read(charData)) != -1) {
							totalRead += read;
							// For example, 51200 of 102400 bytes gives 50; a message is sent only
							// when the whole percentage changes.
							int dialogProgress = (int) (100 * (totalRead / contentLength));
							if (handler2 != null && myPro != dialogProgress) {
								sendProgressMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(), dialogProgress, "Receiving.. "+dialogProgress, handler2);
								myPro = dialogProgress;
							}
							finalFile.write(charData, 0, read);
						}
						finalFile.flush();
					} finally {
						finalFile.close();
					}
				} else {
					Logger.debug(LOG_ENABLED, TAG, "error getting file");
				}
	
			} catch (Exception e2) {
				Logger.error(LOG_ENABLED, TAG, "catch callwebservice cause: "+e2.getCause()+" msg: "+e2.getMessage(), 6);
				
				// responseCode keeps whatever value it had when the exception was thrown.
				soapResponse.result = "";
				soapResponse.errorString = e2.getMessage();
			}
			Logger.debug(LOG_ENABLED, TAG, "---------- getSoapResponseToFile DONE ---------- ");
		}
					
		closeConnection(timestamp);
		return soapResponse;
	}

	/**
	 * Uploads cachedFile as Base64 text inside a fileData CDATA element, streaming the body in
	 * chunks while it is encoded. timestamp is the connection key, and timestamp_req is written as
	 * the timestamp element. The text of the Result element is returned with &gt; and &lt;
	 * unescaped, and failures set errorString with an ERROR: prefix.
	 */
	public ResponseItem sendFileWithWS(long timestamp, long timestamp_req, WebService ws2, String resourceId, File cachedFile, Handler handler2) {
		ResponseItem soapResponse = new ResponseItem();
		HttpURLConnection connection = null;

		OutputStream outputStream = null;
		OutputStreamWriter writer = null;
		try {
			Logger.debug(LOG_ENABLED, TAG, "4 *************** sendFileWithWS\nMETHOD_NAME : "+ws2.getMethodName()+"\nSOAP_ACTION: "+ws2.getSoapAction()+"\nNAMESPACE: "+ws2.getNamespace()+"\nURL: "+ws2.getUrl()+"\nConnection type: "+ws2.getConnectionType()+"\nuserid: "+ws2.userid+"\nuseUseridWhenSending: "+ws2.useUseridWhenSending+"\nuseTimeStampWhenSending: "+ws2.useTimeStampWhenSending);
			Long timeBeforeCall = System.currentTimeMillis();

			URL url = new URL(ws2.getUrl()+WSDL_SUFFIX); 
			connection = (HttpURLConnection) url.openConnection();

			addConnection(timestamp, connection);

			// stream the request body instead of buffering the whole upload
			connection.setChunkedStreamingMode(0);

			// The 50 second timeouts apply only when a handler is given; otherwise the platform
			// defaults remain.
			if (handler2 != null) {
				Logger.debug(LOG_ENABLED, TAG, "using timeout "+50000);
				connection.setReadTimeout(50000);
				connection.setConnectTimeout(50000);
			}

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("SOAPAction", ws2.getSoapAction());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			connection.connect();

			String timeStamp = "";
			if (ws2.useTimeStampWhenSending) {
				timeStamp += "<timestamp>"+timestamp_req+"</timestamp>";
			}
			
			if (ws2.useUseridWhenSending) {
				timeStamp += "<userid>"+ws2.userid+"</userid>";
			}
			
			// resourceId is URL-decoded and placed unescaped in the filename element.
			String now = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"+ws2.getMethodName()+" xmlns=\""+ws2.getNamespace()+"\"><filename>"+PluginHelper.urlDecode(resourceId)+"</filename> + <fileData><![CDATA[";
			String end = "]]></fileData> + <os>"+getOsInfo()+"</os><devicedetails>"+getDeviceDetails()+"</devicedetails>"+timeStamp+"</"+ws2.getMethodName()+"></soap:Body></soap:Envelope>";

			outputStream = connection.getOutputStream();
			Logger.debug(LOG_ENABLED, TAG, "now we send: "+now+"TheData"+end);
			writer = new OutputStreamWriter(outputStream);
			writer.write(now);

			// 3000 is a multiple of 3, so each full block encodes to exactly 4000 Base64
			// characters with no padding, and joining the block encodings equals encoding the
			// whole file. Only the last block can end with =.
			byte[] b = new byte[3000];

			long filesize = cachedFile.length();
			
			// An empty file ends the call here with ERROR:Filesize0, after the envelope head was
			// written but before any file data.
			if (filesize == 0) {
				soapResponse.errorString = "ERROR:Filesize0";
				closeConnection(timestamp);
				return soapResponse;
			}
			 
			FileInputStream fis = new FileInputStream(cachedFile);
			try {
			int read;
			int pro = 0;
			double i = 0;
			while ((read = fis.read(b)) >= 0) {
				if (handler2 != null) {
					// Progress counts the blocks already written: 3000 * i * 100 / filesize. For a
					// 9000-byte file that gives 0, 33 and 66 for the three blocks, and 100 is sent
					// after the loop.
					double now3 = (b.length*i*100);
					int newPro = (int) (now3/filesize); 
                    Logger.debug(LOG_ENABLED, TAG, "now:"+now3+" i:"+i+" filesize:"+filesize+" pro:"+newPro);
                    if (pro != newPro) {
                    	sendProgressMessage(ProgressMessage.sendingProgress.getCode(), newPro, "", handler2);
                        pro = newPro;
					}
				}
				i++;
				// The last block is trimmed to read bytes so stale data from the previous block is
				// not encoded.
				writer.write(Base64.encode(read < b.length ? Arrays.copyOf(b, read) : b));
			}
			} finally {
				fis.close();
			}

			writer.write(end);
			writer.flush();
			writer.close();

			if (handler2 != null) {
				sendProgressMessage(ProgressMessage.sendingProgress.getCode(), 100, "100", handler2);
			}
			Logger.debug(LOG_ENABLED, TAG, "Got result, next parsing, time in millis: "+(System.currentTimeMillis() - timeBeforeCall));

			// Asked only after the writer is closed, so the complete chunked body has been sent.
			soapResponse.responseCode = connection.getResponseCode();
			Logger.debug(LOG_ENABLED, TAG, "connection.getContentLength():  "+(float) connection.getContentLength());
			if (soapResponse.responseCode == 200) {
				InputStream in = connection.getInputStream();
				InputStreamReader isr = new InputStreamReader(in, "UTF-8");
				BufferedReader br2 = new BufferedReader(isr);
				StringBuilder allData = new StringBuilder();
				String line;
				while ((line = br2.readLine()) != null) {
					allData.append(line);
					Logger.verbose(LOG_ENABLED, TAG, "allData size: "+allData.length());
				}
				Logger.verbose(LOG_ENABLED, TAG, "allData we got before parsing : \n\n"+allData);
				String resultStartTag = "<"+ws2.getMethodName()+"Result>";
				int resultStart = allData.indexOf(resultStartTag);
				int resultEnd = allData.lastIndexOf("</"+ws2.getMethodName()+"Result>");
				// If the Result tags are missing, the substring bounds are invalid and the
				// exception ends in the generic catch as an ERROR: response.
				soapResponse.result = allData.substring(resultStart + resultStartTag.length(), resultEnd).replace("&gt;", ">").replace("&lt;", "<");
			} else {
				StringBuilder Errdata = new StringBuilder();
				String line = null;
				BufferedReader br3 = new BufferedReader(
						new InputStreamReader(connection.getErrorStream(), "UTF-8"));
				while((line = br3.readLine()) != null){
					Errdata.append(line);
				}
				Logger.error(LOG_ENABLED, TAG, "Errdata: "+Errdata, 6);

				// This path prefixes the status with ERROR:, unlike getSoapResponseUsingPost.
				soapResponse.errorString = "ERROR:"+soapResponse.responseCode+" "+connection.getResponseMessage()+" "+Errdata;
				Long elapsed = System.currentTimeMillis() - timeBeforeCall;
				Logger.debug(LOG_ENABLED, TAG, "***** it took :"+elapsed+" ms for method "+ws2.getMethodName());
				Logger.verbose(LOG_ENABLED, TAG, "ResponseCode: "+soapResponse.responseCode+" Soap result :"+soapResponse.result);
			}

			} catch (ClosedByInterruptException e) {
				Logger.debug(LOG_ENABLED, TAG, "catch ClosedByInterruptException "+e.getMessage());
				soapResponse.result = "";
				soapResponse.errorString = e.getMessage();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Logger.error(LOG_ENABLED, TAG, "dowebservice - Out Of Memory error"+e.getMessage(), 6);		
				soapResponse.errorString = "ERROR:OutOfMemory";
			} catch (Exception e2) {
				Logger.error(LOG_ENABLED, TAG, "catch callwebservice "+e2.getMessage(), 6);
				soapResponse.result = "";
				soapResponse.errorString = "ERROR:"+e2.getMessage();
			}
			
			Logger.debug(LOG_ENABLED, TAG, "Sending done "+soapResponse.toLogString());
			
			// Unregisters the upload connection on every outcome the catch clauses handle; the
			// empty-file return calls it separately.
			closeConnection(timestamp);			
			Logger.debug(LOG_ENABLED, TAG, "***** it took :"+soapResponse.getElapsedTime()+" ms for method "+ws2.getMethodName());
			
			return soapResponse;
			
	}
	
}
