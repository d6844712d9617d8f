package com.gardelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the registrar's server (and the host of the payment provider's stand-in): the
 * JDK's HTTP server with TLS on port 443 and plain http on port 80 (the DEV environment), reached
 * through stubs/hosts. It keeps sessions and users in memory, seeds its data from the files in
 * stub.data and writes mail to the log file stub.maillog and to standard output.
 *
 * Protocol: POST of a JSON object (the parameters plus "sessionid" and "apiversion"); the answer
 * is {"code":N,"result":{"code":N,...}} or, for list endpoints, {"code":N,"result":[...]}.
 * Each area (AccountArea, ContentArea, PushArea, ...) registers its routes in its register method.
 */
public final class StubServer {

	public static final int OK = 1;
	public static final int SESSION_INVALID = 100;
	public static final int WRONG_CREDENTIALS = 101;
	public static final int UNKNOWN_EMAIL = 102;
	public static final int EMAIL_REGISTERED = 103;
	public static final int INVALID_PARAMETER = 104;
	public static final int WRONG_OLD_PASSWORD = 105;
	public static final int EMAIL_NOT_VERIFIED = 106;

	/** A JSON endpoint: computes the answer from the call and the server's state. */
	public interface Endpoint {
		JSONObject answer(Call call) throws Exception;
	}

	/** One JSON request: its parameters, its session and the base URL it was sent to. */
	public static final class Call {
		public final JSONObject params;
		public final Session session;
		public final String baseUrl;

		Call(JSONObject params, Session session, String baseUrl) {
			this.params = params;
			this.session = session;
			this.baseUrl = baseUrl;
		}

		/** The session's logged-in user, or null. */
		public User user() {
			return session.user;
		}
	}

	/** A session of one server environment (its host name); other environments do not know it. */
	public static final class Session {
		public final String id;
		final String host;
		public volatile User user;

		Session(String id, String host) {
			this.id = id;
			this.host = host;
		}
	}

	public static final class User {
		public final int id;
		public volatile String email;
		public volatile String password;
		public volatile boolean verified;
		/** The user object as the app's UserData.sync reads it, without userid. */
		public final JSONObject data;

		User(int id, String email, String password, boolean verified, JSONObject data) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.verified = verified;
			this.data = data;
		}

		/** The user object of login and getuserdata answers. */
		public synchronized JSONObject json() throws JSONException {
			JSONObject user = new JSONObject(data.toString());
			user.put("userid", String.valueOf(id));
			// Each contact field that the contact screen edits is a string, empty when unset.
			for (String key : new String[]{"title", "street", "zip", "city", "phone", "mobile", "fax"}) {
				user.put(key, user.optString(key));
			}
			return user;
		}
	}

	private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private static final Map<String, HttpHandler> pages = new ConcurrentHashMap<String, HttpHandler>();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Users by lower-case e-mail address. */
	static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextUserId = 1000;

	private StubServer() {
	}

	/**
	 * Starts the servers once per JVM. Robolectric may load this class in several sandboxes, each
	 * with its own statics, so the guard is a system property: a later call, from any class
	 * loader, does nothing (the state stays with the first loader).
	 */
	public static void start() {
		if (System.getProperties().putIfAbsent("stub.server.started", "true") != null) {
			return;
		}
		try {
			Files.deleteIfExists(mailLog());
			AccountArea.register();
			Domains.load();
			ContentArea.register();
			SearchArea.register();
			PushArea.register();
			PaymentArea.register();
			PortfolioArea.register();

			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			};
			// Listens where the hosts file puts the app's server, so runs with other hosts files can share the machine.
			java.net.InetAddress address = java.net.InetAddress.getByName("app.registrar.example");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			for (HttpServer server : new HttpServer[]{https, http}) {
				server.createContext("/", handler);
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}
				}));
				server.start();
			}
			System.out.println("[stub] registrar server on https :443 and http :80");
		} catch (Exception e) {
			System.getProperties().remove("stub.server.started");
			throw new IllegalStateException("Stand-in server could not start", e);
		}
	}

	/** Registers a JSON endpoint under its path. */
	public static void endpoint(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Registers a plain page (a link from a mail, a provider form) under its path. */
	public static void page(String path, HttpHandler handler) {
		pages.put(path, handler);
	}

	/** {"code":1,"result":{"code":1,...result}} */
	public static JSONObject ok(JSONObject result) throws JSONException {
		return answer(OK, result);
	}

	/** An answer without payload, as every error code gets. */
	public static JSONObject answer(int code) throws JSONException {
		return answer(code, new JSONObject());
	}

	public static JSONObject answer(int code, JSONObject result) throws JSONException {
		result.put("code", code);
		return new JSONObject().put("code", code).put("result", result);
	}

	/** {"code":N,"result":[...]} for the list endpoints. */
	public static JSONObject list(int code, JSONArray result) throws JSONException {
		return new JSONObject().put("code", code).put("result", result);
	}

	/** A seed file from stub.data. */
	public static String data(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), file)), StandardCharsets.UTF_8);
	}

	public static String newToken() {
		return Long.toString(Math.abs(random.nextLong()), 36);
	}

	/** A password as mailed to new users and on reset. */
	public static String newPassword() {
		return newToken().substring(0, 8);
	}

	public static synchronized User addUser(String email, String password, boolean verified, JSONObject data) {
		User user = new User(nextUserId++, email.trim(), password, verified, data);
		users.put(user.email.toLowerCase(), user);
		return user;
	}

	public static User user(String email) {
		return email == null ? null : users.get(email.trim().toLowerCase());
	}

	/** Writes a mail to the log file and standard output; its lines are "Label: value". */
	public static synchronized void mail(String to, String subject, String text) {
		String mail = "To: " + to + "\nSubject: " + subject + "\n" + text + "\n.\n";
		System.out.print("[stub mail]\n" + mail);
		try {
			Files.write(mailLog(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The value after "label: " in the last mail to the address, or null. Reads the log file, so
	 * it works from every class loader.
	 */
	public static synchronized String mailed(String to, String label) throws IOException {
		if (!Files.exists(mailLog())) {
			return null;
		}
		List<String> lines = Files.readAllLines(mailLog(), StandardCharsets.UTF_8);
		String value = null;
		boolean inMail = false;
		for (String line : lines) {
			if (line.startsWith("To: ")) {
				inMail = line.substring(4).equalsIgnoreCase(to);
			} else if (inMail && line.startsWith(label + ": ")) {
				value = line.substring(label.length() + 2);
			}
		}
		return value;
	}

	private static Path mailLog() {
		return Paths.get(System.getProperty("stub.maillog", "target/mail.log"));
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("stub.storepass").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		try {
			store.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static Session newSession(String host) {
		Session session = new Session(newToken() + newToken(), host);
		sessions.put(session.id, session);
		return session;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			HttpHandler page = pages.get(path);
			if (page != null) {
				page.handle(exchange);
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			boolean getSession = path.equals("/general/getsession");
			if ((endpoint == null && !getSession) || !"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 404, "text/plain", "not found: " + path);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
			JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			JSONObject answer;
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (getSession) {
				answer = ok(new JSONObject().put("sessionid", newSession(host).id));
			} else {
				Session session = sessions.get(params.optString("sessionid"));
				session = session == null || session.host.equals(host) ? session : null;
				String base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host;
				try {
					answer = session == null ? answer(SESSION_INVALID) : endpoint.answer(new Call(params, session, base));
				} catch (JSONException e) {
					// a missing or mistyped parameter
					answer = answer(INVALID_PARAMETER);
				}
			}
			send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	/** Reads a request body fully. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int l;
		while ((l = in.read(buffer)) != -1) {
			out.write(buffer, 0, l);
		}
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
