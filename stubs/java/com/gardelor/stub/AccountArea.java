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
 * Stand-in's account area: /general (register, login, the mailed verification link), /user
 * (profile, e-mail change with its mailed confirmation link, additional data, password) and the
 * ELV/SEPA bank data of /payment/changeelvpayment. Seed users come from users.json.
 */
final class AccountArea {

	/** Verification tokens from the mailed links. */
	private static final Map<String, User> verifications = new ConcurrentHashMap<String, User>();
	/** Confirmation tokens of e-mail changes: the user and the new address. */
	private static final Map<String, Object[]> emailChanges = new ConcurrentHashMap<String, Object[]>();
	private static int nextMandate = 1;

	private AccountArea() {
	}

	static void register() throws Exception {
		JSONArray seed = new JSONArray(StubServer.data("users.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject entry = seed.getJSONObject(i);
			StubServer.addUser(entry.getString("email"), entry.getString("password"), entry.getBoolean("verified"),
					entry.getJSONObject("user"));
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
					data.put("additionaldata", new JSONObject().put("identitiycardnumber", "").put("birthday", "")
							.put("icmnumber", "").put("handelregnr", "").put("ustid", ""));
					String password = StubServer.newPassword();
					User user = StubServer.addUser(email, password, false, data);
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

		// Request names differ from the user object's: zipcode -> zip, phonenumber -> phone.
		StubServer.endpoint("/user/changeuserdata", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				String[][] keys = {{"title", "title"}, {"street", "street"}, {"zipcode", "zip"}, {"city", "city"},
						{"country", "country"}, {"phonenumber", "phone"}, {"mobile", "mobile"}, {"fax", "fax"}};
				synchronized (user) {
					for (String[] key : keys) {
						if (call.params.has(key[0])) {
							user.data.put(key[1], call.params.getString(key[0]));
						}
					}
					for (String key : new String[]{"salutation", "newslettermail", "newsletterpost"}) {
						if (call.params.has(key)) {
							user.data.put(key, call.params.getInt(key));
						}
					}
				}
				return StubServer.ok(new JSONObject());
			}
		});

		// The new address waits for the link mailed to it; until then it is email_in_validation.
		StubServer.endpoint("/user/changeemail", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				String email = call.params.getString("email").trim();
				if (email.indexOf('@') < 1) {
					return StubServer.answer(StubServer.INVALID_PARAMETER);
				}
				if (StubServer.user(email) != null) {
					return StubServer.answer(StubServer.EMAIL_REGISTERED);
				}
				synchronized (user) {
					user.data.put("email_in_validation", email);
				}
				String token = StubServer.newToken();
				emailChanges.put(token, new Object[]{user, email});
				StubServer.mail(email, "Neue E-Mail-Adresse", "Link: " + call.baseUrl + "/user/confirmemail?token=" + token);
				return StubServer.ok(new JSONObject());
			}
		});

		StubServer.page("/user/confirmemail", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				Object[] change = query == null || !query.startsWith("token=") ? null : emailChanges.remove(query.substring(6));
				if (change == null) {
					StubServer.send(exchange, 404, "text/html; charset=UTF-8", "<p>Unbekannter Link</p>");
					return;
				}
				User user = (User) change[0];
				synchronized (user) {
					StubServer.users.remove(user.email.toLowerCase());
					user.email = (String) change[1];
					StubServer.users.put(user.email.toLowerCase(), user);
					user.data.remove("email_in_validation");
				}
				StubServer.send(exchange, 200, "text/html; charset=UTF-8", "<p>E-Mail-Adresse " + user.email + " bestätigt</p>");
			}
		});

		// The answer's key is spelled identitiycardnumber, as UserData reads it; birthday is yyyyMMdd.
		StubServer.endpoint("/user/changeadditionaldata", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				JSONObject p = call.params;
				if (p.has("birthday") && !p.getString("birthday").matches("(\\d{8})?")) {
					return StubServer.answer(StubServer.INVALID_PARAMETER);
				}
				synchronized (user) {
					JSONObject add = user.data.optJSONObject("additionaldata");
					if (add == null) {
						user.data.put("additionaldata", add = new JSONObject());
					}
					if (p.has("identitycardnumber")) {
						add.put("identitiycardnumber", p.getString("identitycardnumber"));
					}
					for (String key : new String[]{"birthday", "icmnumber", "handelregnr", "ustid"}) {
						if (p.has(key)) {
							add.put(key, p.getString(key));
						}
					}
				}
				return StubServer.ok(new JSONObject());
			}
		});

		// Checks the session user's old password; userid, when sent, must be that user's.
		StubServer.endpoint("/user/changepassword", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				String userid = call.params.optString("userid", null);
				if (userid != null && !userid.equals("null") && !userid.equals(String.valueOf(user.id))) {
					return StubServer.answer(StubServer.INVALID_PARAMETER);
				}
				if (!user.password.equals(call.params.getString("oldpassword"))) {
					return StubServer.answer(StubServer.WRONG_OLD_PASSWORD);
				}
				String password = call.params.getString("newpassword");
				if (password.length() < 6) {
					return StubServer.answer(StubServer.INVALID_PARAMETER);
				}
				user.password = password;
				return StubServer.ok(new JSONObject());
			}
		});

		// ELV (account number and bank code) or, with sepa- keys, a SEPA mandate; bad bank data is 300.
		StubServer.endpoint("/payment/changeelvpayment", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				JSONObject p = call.params;
				JSONObject payment = new JSONObject().put("activetyp", 2);
				if (p.has("sepa-iban")) {
					String iban = p.getString("sepa-iban").replace(" ", "").toUpperCase();
					String bic = p.optString("sepa-bic").trim();
					if (!validIban(iban) || !bic.matches("[A-Za-z0-9]{8}([A-Za-z0-9]{3})?")
							|| p.optString("sepa-owner").trim().isEmpty() || p.optInt("sepa-confirmation") != 1) {
						return StubServer.answer(BANK_DATA_INVALID);
					}
					payment.put("sepa-owner", p.getString("sepa-owner")).put("sepa-iban", iban).put("sepa-bic", bic)
							.put("sepa-signature", p.optString("sepa-signature"))
							.put("sepa-portfolio-isowner", "self".equals(p.optString("sepa-portfolio-isowner")) ? 1 : 0)
							.put("sepa-mandatenr", "M-" + user.id + "-" + nextMandate++)
							.put("sepa-creditor-id", "DE98ZZZ09999999999").put("sepa-confirmation-type", 1)
							.put("sepa-mandate-confirmation-date", new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()));
				} else {
					String bankcode = p.optString("bankcode").trim();
					String number = p.optString("accnumber").trim();
					if (p.optString("accowner").trim().isEmpty() || !bankcode.matches("\\d{8}") || !number.matches("\\d{1,10}")) {
						return StubServer.answer(BANK_DATA_INVALID);
					}
					payment.put("accowner", p.getString("accowner")).put("bankcode", bankcode).put("accnumber", number);
				}
				setPayment(user, payment);
				return StubServer.ok(new JSONObject());
			}
		});
	}

	static final int BANK_DATA_INVALID = 300;

	/** Replaces the user's payment data, keeping the SEPA feature flag. */
	static void setPayment(User user, JSONObject payment) throws Exception {
		synchronized (user) {
			JSONObject old = user.data.optJSONObject("payment");
			payment.put("is_sepa_active", old == null ? 1 : old.optInt("is_sepa_active", 1));
			user.data.put("payment", payment);
		}
	}

	/** ISO 13616: two letters, two check digits, the rest moved behind and taken mod 97. */
	private static boolean validIban(String iban) {
		if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
			return false;
		}
		String moved = iban.substring(4) + iban.substring(0, 4);
		int rest = 0;
		for (char c : moved.toCharArray()) {
			int value = Character.digit(c, 36);
			rest = (value > 9 ? rest * 100 + value : rest * 10 + value) % 97;
		}
		return rest == 1;
	}

	/** An endpoint for the session's logged-in user; without one it answers 100. */
	abstract static class UserEndpoint implements Endpoint {
		@Override
		public JSONObject answer(Call call) throws Exception {
			User user = call.user();
			return user == null ? StubServer.answer(StubServer.SESSION_INVALID) : answer(call, user);
		}

		abstract JSONObject answer(Call call, User user) throws Exception;
	}
}
