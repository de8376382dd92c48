/*
 * Answers HTTP requests on the loopback address from files in a data folder. POSTs are parsed as
 * SOAP calls and routed by path to the plugin service or to a per-service web service; the string
 * result is wrapped in a SOAP envelope, escaped as text, or inserted as elements for Task input
 * under /ws/raw/. Other requests serve the server list, product pages, and settings and image
 * files. Uploads and logged calls are written under the received folder. Online values are kept in
 * memory per service under a lock on the values map. A Fault or an unparsable request gets a SOAP
 * Fault with status 500, and any other failure gets a plain-text 500.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the servers the app talks to, none of which can be had here: the plugin service
 * (plugin.service.example, SOAP), the EAN server list and product pages (www.acme.example), remote
 * settings, images, and the web services a plugin's XML names (login, online menus, online values,
 * uploads). Every answer is worked out from the request and the data folder (stubs/server/data):
 * plugins/*.xml (the plugins offered; "${port}" in them becomes this server's port), images/,
 * ws/&lt;service&gt;/{users.xml, values.xml, onlinemenu/}, externaldata.xml, operators.txt, products.txt,
 * settings/. A login service called without input answers with its user list (users.xml).
 * A plugin names its web services as http://127.0.0.1:${port}/ws/&lt;service&gt;.asmx; under /ws/raw/ an
 * online menu comes back as elements, not as text (for XDoc:true and the ...ToFile paths).
 * What the app uploads goes to a folder given at start. The fixed hosts reach it through the JVM
 * settings http.proxyHost=127.0.0.1 / http.proxyPort=&lt;port&gt;.
 *
 * On its own: java stubs/server/standin/StandInServer.java &lt;port&gt; [dataDir] [receivedDir]
 */
public class StandInServer {

	private static final Pattern WS_PATH = Pattern.compile("/ws/(raw/)?([\\w-]+)(\\.asmx)?/?");

	private final Path data;
	private final Path received;
	private final int port;
	/** Online values per service: "Session|name" or "Resource|name" to value, and a version that each update raises. */
	private final Map<String, Map<String, String>> values = new HashMap<>();
	private final Map<String, Long> versions = new HashMap<>();

	private StandInServer(Path data, Path received, int port) {
		this.data = data;
		this.received = received;
		this.port = port;
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free one) and returns its port. */
	public static int start(int port, Path data, Path received) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StandInServer server = new StandInServer(data.toAbsolutePath().normalize(), received.toAbsolutePath(), http.getAddress().getPort());
		Files.createDirectories(received);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server.port;
	}

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"),
				args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("standin-received"));
		System.out.println("stand-in server on 127.0.0.1:" + port + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST")) {
				soap(ex, path, ex.getRequestBody().readAllBytes());
			} else {
				get(ex, path, ex.getRequestURI().getRawQuery());
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	// ---- plain HTTP: EAN server list, product pages, remote settings, images

	private void get(HttpExchange ex, String path, String query) throws IOException {
		if (path.equals("/1d/operators.asp")) {
			// each server's name closed by ';', then a closing field: their count
			List<String> names = lines(data.resolve("operators.txt"));
			String list = names.stream().map(l -> l + ";").collect(Collectors.joining()) + names.size();
			reply(ex, 200, "text/plain; charset=utf-8", (list + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/1d/product.asp")) {
			product(ex, query);
		} else if (path.startsWith("/settings/")) {
			file(ex, data.resolve("settings"), path.substring(10));
		} else if (path.startsWith("/img/")) {
			file(ex, data.resolve("images"), path.substring(5));
		} else {
			reply(ex, 404, "text/plain", ("no such page " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A product page for an EAN code: /1d/product.asp?provider=..&amp;code=.. (the provider is one of operators.txt). */
	private void product(HttpExchange ex, String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String code = q.getOrDefault("code", "");
		for (String line : lines(data.resolve("products.txt"))) {
			String[] f = line.split("\\|");
			if (f.length >= 3 && f[0].equals(code)) {
				String page = "<html><body><h1>" + f[1] + "</h1><p>" + f[2] + "</p><p>EAN " + code + " from " + q.getOrDefault("provider", "") + "</p></body></html>";
				reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		reply(ex, 404, "text/html; charset=utf-8", ("<html><body>Unknown product " + code + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, Path dir, String name) throws IOException {
		Path f = dir.resolve(name).normalize();
		if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
			reply(ex, 404, "text/plain", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getFileName().toString();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8";
		reply(ex, 200, type, type.startsWith("image") ? Files.readAllBytes(f) : withPort(f).getBytes(StandardCharsets.UTF_8));
	}

	// ---- SOAP

	private static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	private void soap(HttpExchange ex, String path, byte[] body) throws IOException {
		String method = "", ns = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			Node bodyEl = root.getElementsByTagNameNS("*", "Body").item(0);
			Element call = bodyEl == null ? null : firstElement(bodyEl);
			if (call == null) {
				throw new Fault("no SOAP call in the request");
			}
			method = call.getLocalName();
			ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			Map<String, String> params = new LinkedHashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String result;
			boolean raw = false;
			Matcher ws = WS_PATH.matcher(path);
			if (path.matches("/plugin/(dev/|sales/)?pluginws/PluginWs\\.asmx")) {
				result = pluginService(method, params);
			} else if (ws.matches()) {
				result = webService(ws.group(2), method, params);
				raw = ws.group(1) != null && params.getOrDefault("input", "").contains("<Task ");
			} else {
				throw new Fault("no service at " + path);
			}
			String content = raw ? result.replaceFirst("^<\\?xml[^>]*\\?>", "") : result.replace("<", "&lt;").replace(">", "&gt;");
			reply(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + content
					+ "</" + method + "Result></" + method + "Response>"));
		} catch (Fault | org.xml.sax.SAXException e) {
			String msg = String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			reply(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + msg + "</faultstring></soap:Fault>"));
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static byte[] envelope(String inner) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ inner + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	// ---- the plugin service

	private String pluginService(String method, Map<String, String> p) throws IOException, Fault {
		String input = p.getOrDefault("input", "").trim();
		switch (method) {
			case "installPluginFromInstallationCode":
				return stripDeclaration(plugin(input, false));
			case "installPlugin":
				return stripDeclaration(plugin(input, true));
			case "getPluginVersionFromInstallationCode":
				return tag(plugin(input, false), "Version");
			case "getPublicPlugins":
				StringBuilder sb = new StringBuilder("<PublicPlugins>");
				for (String xml : plugins()) {
					if (tag(xml, "Plugintype").equalsIgnoreCase("public")) {
						sb.append("<Plugin id=\"").append(tag(xml, "PluginId")).append("\" code=\"").append(tag(xml, "InstallationCode"))
								.append("\" name=\"").append(tag(xml, "Pluginname")).append("\" desc=\"").append(tag(xml, "Pluginname")).append("\"/>");
					}
				}
				return sb.append("</PublicPlugins>").toString();
			case "getExternalDataXml":
				Path external = data.resolve("externaldata.xml");
				if (!Files.isRegularFile(external)) {
					throw new Fault("no external data");
				}
				return stripDeclaration(withPort(external)).trim();
			case "offlinePluginScan":
			case "externalDataPluginScan":
				append(received.resolve("scans.txt"), method + " " + input + " " + p.getOrDefault("userid", ""));
				return "messageToUser:Scanned " + input.replaceAll("[|:]", " ") + "|menuitemid:-1";
			default:
				if (method.startsWith("getPlugin") && method.endsWith("ByteArray")) {
					String kind = method.substring(9, method.length() - 9).toLowerCase();
					String name = kind + (p.containsKey("menuitemid") ? "_" + p.get("menuitemid") : "") + ".png";
					Path f = data.resolve("images").resolve(p.getOrDefault("pluginid", "-1").trim()).resolve(name);
					return Files.isRegularFile(f) ? Base64.getEncoder().encodeToString(Files.readAllBytes(f)) : "";
				}
				throw new Fault("unknown method " + method);
		}
	}

	private List<String> plugins() throws IOException {
		List<String> list = new ArrayList<>();
		try (Stream<Path> files = Files.list(data.resolve("plugins"))) {
			for (Path f : files.sorted().collect(Collectors.toList())) {
				if (f.toString().endsWith(".xml")) {
					list.add(withPort(f));
				}
			}
		}
		return list;
	}

	/** The plugin whose installation code is the code (any case), or with byRange also the one whose code range holds it. */
	private String plugin(String code, boolean byRange) throws IOException, Fault {
		for (String xml : plugins()) {
			if (tag(xml, "InstallationCode").equalsIgnoreCase(code)) {
				return xml;
			}
		}
		if (byRange) {
			for (String xml : plugins()) {
				for (String entry : tag(xml, "Coderange").split(",")) {
					if (entry.startsWith("M") ? code.startsWith(entry.split(";")[0]) : entry.contains(";") && inRange(code, entry.split(";"))) {
						return xml;
					}
				}
			}
		}
		throw new Fault("no plugin for code " + code);
	}

	/** Numeric codes compare by length, then digit by digit. */
	private static boolean inRange(String code, String[] range) {
		return range.length == 2 && code.matches("\\d+") && compare(range[0], code) <= 0 && compare(code, range[1]) <= 0;
	}

	private static int compare(String a, String b) {
		return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String stripDeclaration(String xml) {
		return xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "");
	}

	// ---- web services named in a plugin's XML: /ws/<service>.asmx (/ws/raw/... puts online menus in as elements)

	private String webService(String service, String method, Map<String, String> p) throws IOException, Fault {
		Path dir = data.resolve("ws").resolve(service);
		String input = p.getOrDefault("input", "");
		if (p.containsKey("fileData")) {
			String name = Paths.get(p.getOrDefault("filename", "upload").trim()).getFileName().toString();
			Path f = received.resolve(service).resolve(name);
			Files.createDirectories(f.getParent());
			Files.write(f, Base64.getMimeDecoder().decode(p.get("fileData").trim()));
			return stored(p, "file " + name);
		}
		if (input.contains("<Task ")) {
			Matcher m = Pattern.compile("<Task [^>]*?input=\"([^\"]*)\"").matcher(input);
			Path f = dir.resolve("onlinemenu").resolve((m.find() ? m.group(1) : "").replaceAll("[^\\w.-]", "_") + ".xml");
			return Files.isRegularFile(f) ? withPort(f).trim() : "ERROR";
		}
		if (p.containsKey("variable") || p.containsKey("clientTimestamp")) {
			return onlineValues(service, dir, p);
		}
		if (method.toLowerCase().contains("login")) {
			return p.containsKey("input") ? login(dir, input) : userList(dir);
		}
		if (p.containsKey("file")) {
			Path f = data.resolve("images").resolve(p.get("file").trim()).normalize();
			return f.startsWith(data.resolve("images")) && Files.isRegularFile(f) ? Base64.getEncoder().encodeToString(Files.readAllBytes(f)) : "ERROR";
		}
		if (method.equals("Echo")) {
			return "Hello " + p.getOrDefault("name", "").trim();
		}
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			line.append(e.getKey()).append('=').append(e.getValue().trim()).append(' ');
		}
		Path log = received.resolve(service).resolve(method + ".log");
		Files.createDirectories(log.getParent());
		append(log, line.toString().trim());
		return stored(p, "item " + lines(log).size());
	}

	/**
	 * The outbox reads a plain key:value reply, or, for assured items sent with their timestamp, Response XML.
	 * A request that names a menuitemid gets it back: the user is to act on that menu item.
	 */
	private static String stored(Map<String, String> p, String what) {
		String menuItem = p.getOrDefault("menuitemid", "-1").trim();
		if (p.containsKey("timestamp")) {
			return "<TimeStamp>" + p.get("timestamp").trim() + "</TimeStamp><Result>true</Result><Message>Stored " + what
					+ "</Message><MessageTitle>Stored</MessageTitle><menuitemid>" + menuItem + "</menuitemid>";
		}
		return "messageToUser:Stored " + what + "|menuitemid:" + menuItem;
	}

	/** users.xml holds &lt;userlist&gt;&lt;user&gt;id|name|password|display name|details[|level]&lt;/user&gt;... */
	private static String login(Path dir, String input) throws IOException {
		String[] in = input.split("\\|", 2);
		String user = in[0].trim(), password = in.length > 1 ? in[1].trim() : "";
		Path users = dir.resolve("users.xml");
		Matcher m = Pattern.compile("<user>(.*?)</user>", Pattern.DOTALL).matcher(Files.isRegularFile(users) ? new String(Files.readAllBytes(users), StandardCharsets.UTF_8) : "");
		while (m.find()) {
			String[] f = m.group(1).trim().split("\\|");
			if (f.length >= 5 && f[1].equalsIgnoreCase(user)) {
				return f[2].equals(password) ? f[0] + "|" + f[3] + "|" + f[4] + (f.length > 5 ? "|" + f[5] : "") : "0|Wrong password for " + user;
			}
		}
		return "0";
	}

	/** The login service called without input: its user list, which the app keeps for offline logins. */
	private static String userList(Path dir) throws IOException {
		Path users = dir.resolve("users.xml");
		return Files.isRegularFile(users) ? new String(Files.readAllBytes(users), StandardCharsets.UTF_8).trim() : "<userlist/>";
	}

	private String onlineValues(String service, Path dir, Map<String, String> p) throws IOException {
		synchronized (values) {
			Map<String, String> v = values.get(service);
			if (v == null) {
				v = new LinkedHashMap<>();
				Path seed = dir.resolve("values.xml");
				if (Files.isRegularFile(seed)) {
					Matcher m = Pattern.compile("<(Session|Resource) variable=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(withPort(seed));
					while (m.find()) {
						v.put(m.group(1) + "|" + m.group(2), m.group(3));
					}
				}
				values.put(service, v);
				versions.put(service, 1L);
			}
			String variable = p.getOrDefault("variable", "").trim();
			if (variable.length() > 0) {
				String type = p.getOrDefault("type", "session").trim().equalsIgnoreCase("resource") ? "Resource" : "Session";
				v.put(type + "|" + variable, p.getOrDefault("value", "").trim());
				versions.put(service, versions.get(service) + 1);
			}
			StringBuilder sb = new StringBuilder("<OnlineValues timestamp=\"" + versions.get(service) + "\">");
			for (Map.Entry<String, String> e : v.entrySet()) {
				String[] k = e.getKey().split("\\|", 2);
				sb.append('<').append(k[0]).append(" variable=\"").append(k[1]).append("\" value=\"").append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>");
			}
			return sb.append("</OnlineValues>").toString();
		}
	}

	// ---- files

	private String withPort(Path f) throws IOException {
		return new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("${port}", String.valueOf(port));
	}

	private static List<String> lines(Path f) throws IOException {
		if (!Files.isRegularFile(f)) {
			return new ArrayList<>();
		}
		return Files.readAllLines(f, StandardCharsets.UTF_8).stream().map(String::trim).filter(l -> l.length() > 0).collect(Collectors.toList());
	}

	private static synchronized void append(Path f, String line) throws IOException {
		Files.write(f, (line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
