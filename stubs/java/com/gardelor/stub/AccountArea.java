package com.gardelor.stub;

import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;
import com.gardelor.stub.StubServer.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in's account area: /general (register, login, the mailed verification link) and /user.
 * Seed users come from users.json.
 */
final class AccountArea {

	/** Verification tokens from the mailed links. */
	private static final Map<String, User> verifications = new ConcurrentHashMap<String, User>();

	private AccountArea() {
	}

	static void register() throws Exception {
		JSONArray seed = new JSONArray(StubServer.data("users.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject entry = seed.getJSONObject(i);
			StubServer.addUser(entry.getString("email"), entry.getString("password"), entry.getBoolean("verified"),
					entry.getJSONObject("user"), entry);
		}

		// An unverified account; its password and a verification link go out by mail.
		StubServer.endpoint("/general/register", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				JSONObject p = call.params;
				String email = p.getString("email").trim();
				if (email.indexOf('@') < 1 || p.getString("lastname").isEmpty()) {
					return StubServer.answer(StubServer.INVALID_PARAMETER);
				}
				synchronized (AccountArea.class) {
					if (StubServer.user(email) != null) {
						return StubServer.answer(StubServer.EMAIL_REGISTERED);
					}
					JSONObject data = new JSONObject();
					for (String key : new String[]{"company", "title", "firstname", "lastname", "street", "city", "country"}) {
						data.put(key, p.optString(key));
					}
					data.put("zip", p.optString("zipcode"));
					data.put("phone", p.optString("phonenumber"));
					data.put("salutation", p.optInt("salutation", 1));
					data.put("newsletterpost", 2);
					data.put("newslettermail", 3);
					data.put("payment", new JSONObject().put("activetyp", 0).put("is_sepa_active", 1));
					String password = StubServer.newPassword();
					User user = StubServer.addUser(email, password, false, data, new JSONObject());
					String token = StubServer.newToken();
					verifications.put(token, user);
					StubServer.mail(email, "Ihre Registrierung", "Passwort: " + password + "\nLink: " + call.baseUrl + "/general/verify?token=" + token);
				}
				return StubServer.ok(new JSONObject());
			}
		});

		// The link from the registration mail verifies the account.
		StubServer.page("/general/verify", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				User user = query == null || !query.startsWith("token=") ? null : verifications.remove(query.substring(6));
				if (user == null) {
					StubServer.send(exchange, 404, "text/html; charset=UTF-8", "<p>Unbekannter Link</p>");
					return;
				}
				user.verified = true;
				StubServer.send(exchange, 200, "text/html; charset=UTF-8", "<p>E-Mail-Adresse " + user.email + " bestätigt</p>");
			}
		});

		// Binds the user to the session; the answer carries the user object.
		StubServer.endpoint("/general/login", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				User user = StubServer.user(call.params.getString("email"));
				if (user == null || !user.password.equals(call.params.getString("password"))) {
					return StubServer.answer(StubServer.WRONG_CREDENTIALS);
				}
				if (!user.verified) {
					return StubServer.answer(StubServer.EMAIL_NOT_VERIFIED);
				}
				call.session.user = user;
				return StubServer.ok(new JSONObject().put("user", user.json()));
			}
		});

		StubServer.endpoint("/user/getuserdata", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				User user = call.user();
				if (user == null) {
					return StubServer.answer(StubServer.SESSION_INVALID);
				}
				return StubServer.ok(new JSONObject().put("user", user.json()));
			}
		});

		// A new password goes out by mail.
		StubServer.endpoint("/user/resetpassword", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				User user = StubServer.user(call.params.getString("email"));
				if (user == null) {
					return StubServer.answer(StubServer.UNKNOWN_EMAIL);
				}
				user.password = StubServer.newPassword();
				StubServer.mail(user.email, "Ihr neues Passwort", "Passwort: " + user.password);
				return StubServer.ok(new JSONObject());
			}
		});
	}
}
