package com.ixtano.gbz.standin.server;

import org.bson.BsonArray;
import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's servers, which cannot be reached here: the version-check server
 * (server.example:8080, header cmd 7), the data-source server (data-service.example:8080, cmd 9
 * cache rules and cmd 10 uninstalled apps), the install-need list (www.update-server.example
 * /transmitdata?datatime=...), the recommended-app lists (www.softrecommend.example
 * /recommendxml?id=channel) and the icons those lists name (any host, /icons/NAME.png).
 *
 * It is a small HTTP/1.1 server on 127.0.0.1 that the app reaches as its HTTP proxy (the JVM's
 * http.proxyHost/http.proxyPort), so requests come with absolute-form targets and are dispatched
 * on host, path and the 17-byte header's cmd. Every answer is computed from the request and the
 * data files in stubs/server/data (or -Dstandin.data=DIR).
 *
 * Binary replies: the 17-byte header (big-endian: stx u8 | ver u16 | cmd u16 | len u32 |
 * seqno u32 | ext u32; cmd and seqno echo the request) followed by a BSON document.
 * Start alone: java -cp ... com.ixtano.gbz.standin.server.StandInServer [port]
 */
public final class StandInServer {

	private static final int HEADER = 17;
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	private final File data;
	private final ServerSocket socket;

	private StandInServer(File data, int port) throws IOException {
		this.data = data;
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "standin-server");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) over the data directory. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data")), port);
	}

	/** Starts a server and makes it the JVM's HTTP proxy, so the app's connections reach it. */
	public static StandInServer startAsProxy() throws IOException {
		StandInServer server = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	private boolean held;

	/** While held, requests are read but not answered, as from a slow server. */
	public synchronized void hold(boolean on) {
		held = on;
		notifyAll();
	}

	private synchronized void awaitRelease() {
		while (held) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stop() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on 127.0.0.1:" + server.port() + " over " + server.data);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread t = new Thread(() -> serve(client), "standin-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ---- HTTP ----

	private static final class Request {
		String method;
		String host;
		String path;
		String query = "";
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			Request req = read(in);
			if (req == null) {
				return;
			}
			awaitRelease();
			Reply reply;
			try {
				reply = dispatch(req);
			} catch (RuntimeException e) {
				reply = text(400, e.toString());
			}
			String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Bad Request";
			String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\n"
					+ "Content-Type: " + reply.type + "\r\n"
					+ "Content-Length: " + reply.body.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(head.getBytes(StandardCharsets.ISO_8859_1));
			all.write(reply.body);
			OutputStream out = c.getOutputStream();
			out.write(all.toByteArray());
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1 && ch != '\n') {
			if (ch != '\r') {
				b.write(ch);
			}
		}
		if (ch == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** The target is everything between the first space and the last " HTTP/": the app sends a raw space in its query. */
	private static Request read(InputStream in) throws IOException {
		String first = line(in);
		if (first == null || first.indexOf(' ') < 0 || first.lastIndexOf(" HTTP/") < 0) {
			return null;
		}
		Request req = new Request();
		req.method = first.substring(0, first.indexOf(' '));
		String target = first.substring(first.indexOf(' ') + 1, first.lastIndexOf(" HTTP/"));
		String h;
		while ((h = line(in)) != null && !h.isEmpty()) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
		}
		req.host = req.headers.getOrDefault("host", "");
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			req.host = slash < 0 ? target.substring(7) : target.substring(7, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		req.path = q < 0 ? target : target.substring(0, q);
		req.query = q < 0 ? "" : target.substring(q + 1);
		String length = req.headers.get("content-length");
		if (length != null) {
			byte[] body = new byte[Integer.parseInt(length)];
			int off = 0;
			while (off < body.length) {
				int n = in.read(body, off, body.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			req.body = body;
		}
		return req;
	}

	private static String param(Request req, String name) {
		for (String pair : req.query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private Reply dispatch(Request req) {
		String host = req.host.toLowerCase(Locale.ROOT);
		if ("GET".equals(req.method) && req.path.startsWith("/icons/")) {
			return icon(req.path.substring("/icons/".length()));
		}
		if ("POST".equals(req.method) && (host.equals("server.example:8080") || host.equals("data-service.example:8080"))) {
			if (req.body.length < HEADER) {
				return text(400, "no protocol header");
			}
			ByteBuffer header = ByteBuffer.wrap(req.body, 0, HEADER);
			header.get();
			header.getShort();
			int cmd = header.getShort();
			int len = header.getInt();
			int seqno = header.getInt();
			if (len != req.body.length) {
				return text(400, "header len " + len + " but " + req.body.length + " bytes");
			}
			BsonDocument asked = new RawBsonDocument(req.body, HEADER, req.body.length - HEADER);
			BsonDocument answer;
			if (host.startsWith("server.example") && cmd == 7) {
				answer = version(asked);
			} else if (host.startsWith("data-service.example") && cmd == 9) {
				answer = cacheRules();
			} else if (host.startsWith("data-service.example") && cmd == 10) {
				answer = uninstalledApps();
			} else {
				return text(404, "no cmd " + cmd + " on " + host);
			}
			return binary(cmd, seqno, answer);
		}
		if ("GET".equals(req.method) && host.equals("www.update-server.example") && req.path.equals("/transmitdata")) {
			String datatime = param(req, "datatime");
			if (datatime == null) {
				return text(400, "no datatime");
			}
			return list(new File(data, "installneed.txt"), datatime, host);
		}
		if ("GET".equals(req.method) && host.equals("www.softrecommend.example") && req.path.equals("/recommendxml")) {
			String id = param(req, "id");
			if (id == null || !id.matches("[0-9]+")) {
				return text(400, "no channel id");
			}
			String datatime = param(req, "datatime");
			return list(new File(data, "recommend-" + id + ".txt"), datatime == null ? "0" : datatime, host);
		}
		return text(404, "nothing at " + req.method + " " + host + req.path);
	}

	// ---- replies ----

	private static Reply text(int status, String message) {
		return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply binary(int cmd, int seqno, BsonDocument doc) {
		BasicOutputBuffer buf = new BasicOutputBuffer();
		new BsonDocumentCodec().encode(new BsonBinaryWriter(buf), doc, EncoderContext.builder().build());
		byte[] body = buf.toByteArray();
		ByteBuffer out = ByteBuffer.allocate(HEADER + body.length);
		out.put((byte) '\t').putShort((short) 2).putShort((short) cmd).putInt(HEADER + body.length)
				.putInt(seqno).putInt(0).put(body);
		return new Reply(200, "application/octet-stream", out.array());
	}

	private Reply icon(String name) {
		File f = new File(new File(data, "icons"), name);
		if (!name.matches("[A-Za-z0-9_.-]+\\.png") || !f.isFile()) {
			return text(404, "no icon " + name);
		}
		return new Reply(200, "image/png", readBytes(f));
	}

	/** cmd 7: the latest version, its address and features; res "1" when the asker sent no app version. */
	private BsonDocument version(BsonDocument asked) {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File(data, "version.properties").toPath())) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BsonDocument doc = new BsonDocument();
		BsonValue ver = asked.get("ver");
		if (ver == null || !ver.isString() || !ver.asString().getValue().matches("[0-9]+")) {
			return doc.append("res", new BsonString("1"));
		}
		doc.append("res", new BsonString("0"));
		doc.append("ver", new BsonString("v=" + p.getProperty("version") + ";u=" + p.getProperty("address")));
		doc.append("feature", new BsonString(String.join("$", p.getProperty("features").split("\\s*\\|\\s*"))));
		return doc;
	}

	/** cmd 9: the cache rules, one tab-separated line each: packName, softName, type, featurePath[, file paths…]. */
	private BsonDocument cacheRules() {
		BsonArray list = new BsonArray();
		for (String[] f : rows(new File(data, "appcache.txt"), 4)) {
			BsonDocument item = new BsonDocument()
					.append("packName", new BsonString(f[0]))
					.append("softName", new BsonString(f[1]))
					.append("type", new BsonString(f[2]))
					.append("featurePath", new BsonString(f[3]));
			BsonArray files = new BsonArray();
			for (int i = 4; i < f.length; i++) {
				files.add(new BsonDocument("path", new BsonString(f[i])).append("type", new BsonString("1")));
			}
			list.add(item.append("fileList", files));
		}
		return new BsonDocument("res", new BsonString("0")).append("list", list);
	}

	/** cmd 10: apps that leave files behind when uninstalled: packName, softName. */
	private BsonDocument uninstalledApps() {
		BsonArray list = new BsonArray();
		for (String[] f : rows(new File(data, "uninstalled.txt"), 2)) {
			list.add(new BsonDocument("packName", new BsonString(f[0])).append("softName", new BsonString(f[1])));
		}
		return new BsonDocument("res", new BsonString("0")).append("list", list);
	}

	/**
	 * An app list as the XML the app parses. The data file starts with "updated: yyyy-MM-dd
	 * HH:mm:ss", then one tab-separated line per app: title, content, icon, downurl, apkname,
	 * filesize; the icons are named on the asked host. result is 0 (the asker's copy is current, no items) when the datatime asked is not
	 * older than the list; "0" as datatime means the asker has no copy.
	 */
	private Reply list(File file, String datatime, String host) {
		if (!file.isFile()) {
			return text(404, "no list " + file.getName());
		}
		List<String> lines = readLines(file);
		String updated = lines.get(0).replaceFirst("^updated:\\s*", "");
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME, Locale.ROOT);
		boolean current;
		try {
			current = !"0".equals(datatime) && !sdf.parse(datatime).before(sdf.parse(updated));
		} catch (ParseException e) {
			return text(400, "bad datatime " + datatime);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
		xml.append("<result>").append(current ? 0 : 1).append("</result>\n");
		if (!current) {
			for (String[] f : rows(lines.subList(1, lines.size()), 6)) {
				xml.append("<item><title>").append(esc(f[0])).append("</title><content>").append(esc(f[1]))
						.append("</content><picurl>http://").append(host).append("/icons/").append(esc(f[2]))
						.append("</picurl><downurl>").append(esc(f[3])).append("</downurl><apkname>")
						.append(esc(f[4])).append("</apkname><filesize>").append(esc(f[5]))
						.append("</filesize></item>\n");
			}
		}
		xml.append("</items>\n");
		return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- data files ----

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readBytes(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> readLines(File f) {
		try {
			return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String[]> rows(File f, int min) {
		return rows(readLines(f), min);
	}

	private static List<String[]> rows(List<String> lines, int min) {
		List<String[]> out = new ArrayList<>();
		for (String l : lines) {
			if (l.trim().isEmpty() || l.startsWith("#")) {
				continue;
			}
			String[] f = l.split("\t");
			if (f.length < min) {
				throw new IllegalStateException("short data line: " + l);
			}
			out.add(f);
		}
		return out;
	}
}
