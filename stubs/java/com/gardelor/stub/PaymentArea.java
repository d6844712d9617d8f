package com.gardelor.stub;

import com.gardelor.stub.AccountArea.UserEndpoint;
import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the card payment provider (a billing service, host pay.example) and the server's
 * side of it: /payment/startipaymenttransaction hands out a transaction and the provider's
 * post_url, the provider's form post answers as IPaymentHandler reads it, and
 * /payment/checkipaymentcallback reports whether the transaction was paid.
 *
 * The provider declines every card (ipaymentsilenterror, code 5000) unless a test's own call of
 * acceptCards(true) switched it to accept (a system property, so it holds in every sandbox); then
 * it checks the card (owner, number, type, expiry, check code) and marks the transaction paid.
 */
public final class PaymentArea {

	private static final String ACCEPT = "stub.payment.accept";
	private static final int TRANSACTION_UNKNOWN = 301;
	private static final int PAYMENT_PENDING = 302;

	/** A provider transaction; state is null while pending, then "paid" or "failed". */
	private static final class Transaction {
		final int id;
		final User user;
		final String sessionId = StubServer.newToken();
		final String hash = StubServer.newToken();
		volatile String state;

		Transaction(int id, User user) {
			this.id = id;
			this.user = user;
		}
	}

	private static final Map<Integer, Transaction> transactions = new ConcurrentHashMap<Integer, Transaction>();
	private static int nextTransaction = 4711;

	private PaymentArea() {
	}

	/** Switches the provider to check and accept cards (true) or to decline every card (false). */
	public static void acceptCards(boolean accept) {
		System.setProperty(ACCEPT, String.valueOf(accept));
	}

	static void register() {
		StubServer.endpoint("/payment/startipaymenttransaction", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				Transaction t;
				synchronized (PaymentArea.class) {
					t = new Transaction(nextTransaction++, user);
				}
				transactions.put(t.id, t);
				return StubServer.ok(new JSONObject().put("transaction_id", t.id).put("use_datastorage", "1")
						.put("datastorage_reuse_method", "1").put("ipayment_session_id", t.sessionId)
						.put("trx_securityhash", t.hash).put("silent", "1").put("return_paymentdata_details", "1")
						.put("noparams_on_redirect_url", "1").put("post_url", "https://pay.example/ipayment/form"));
			}
		});

		StubServer.endpoint("/payment/checkipaymentcallback", new UserEndpoint() {
			@Override
			JSONObject answer(Call call, User user) throws Exception {
				Transaction t = transactions.get(call.params.getInt("transaction_id"));
				if (t == null || t.user != user) {
					return StubServer.answer(TRANSACTION_UNKNOWN);
				}
				return "paid".equals(t.state) ? StubServer.ok(new JSONObject()) : StubServer.answer(PAYMENT_PENDING);
			}
		});

		StubServer.page("/ipayment/form", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				String body;
				try {
					body = answer(form);
				} catch (RuntimeException e) {
					body = "<a href=\"https://pay.example/ipaymentcoreerror\">Fehler</a>";
				}
				StubServer.send(exchange, 200, "text/html; charset=UTF-8", body);
			}
		});
	}

	/** The provider's answer page to a form post. */
	private static String answer(Map<String, String> form) {
		Transaction t = transactions.get(Integer.parseInt(form.get("transaction_id")));
		int error = 0;
		if (t == null || !t.sessionId.equals(form.get("ipayment_session_id")) || !t.hash.equals(form.get("trx_securityhash"))
				|| t.state != null) {
			error = 5006;
		} else if (!Boolean.getBoolean(ACCEPT)) {
			error = 5000;
		} else {
			error = cardError(form);
		}
		if (t != null && error != 5006) {
			t.state = error == 0 ? "paid" : "failed";
		}
		if (error != 0) {
			return "<a href=\"https://app.registrar.example/payment/ipaymentsilenterror?errorcode=" + error
					+ "&ret_fatalerror=0&ret_errormsg=declined\">Weiter</a>";
		}
		String number = form.get("cc_number").replace(" ", "");
		String month = form.get("cc_expdate_month");
		String year = form.get("cc_expdate_year");
		int typ = cardType(number);
		try {
			AccountArea.setPayment(t.user, new JSONObject().put("activetyp", 1).put("cardowner", form.get("addr_name"))
					.put("cardnumber", "************" + number.substring(number.length() - 4))
					.put("cardvalid", (month.length() == 1 ? "0" + month : month) + "/" + year.substring(year.length() - 2))
					.put("cctyp", typ));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return "<a href=\"https://app.registrar.example/payment/ipaymentredirect?trx=" + t.id + "\">Weiter</a>";
	}

	/** 0 for a valid card, else the provider's error code. */
	private static int cardError(Map<String, String> form) {
		String owner = form.get("addr_name");
		String number = form.get("cc_number") == null ? "" : form.get("cc_number").replace(" ", "");
		if (owner == null || owner.trim().isEmpty()) {
			return 5005;
		}
		if (!number.matches("\\d{13,19}") || !luhn(number)) {
			return 5001;
		}
		String[] types = {null, "VisaCard", "MasterCard", "AmexCard", "DinersClubCard"};
		int typ = cardType(number);
		if (typ == 0 || !types[typ].equals(form.get("cc_typ"))) {
			return 5004;
		}
		String month = form.get("cc_expdate_month");
		String year = form.get("cc_expdate_year");
		if (month == null || year == null || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) {
			return 5002;
		}
		int m = Integer.parseInt(month);
		int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
		Calendar now = Calendar.getInstance();
		if (m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
			return 5002;
		}
		String code = form.get("cc_checkcode");
		if (code == null || !code.matches(typ == 3 ? "\\d{4}" : "\\d{3}")) {
			return 5003;
		}
		return 0;
	}

	/** The app's card type numbers (CCTyp): 1 Visa, 2 Mastercard, 3 Amex, 4 Diners; 0 unknown. */
	private static int cardType(String number) {
		if (number.startsWith("4")) {
			return 1;
		}
		if (number.matches("5[1-5].*|2[2-7].*")) {
			return 2;
		}
		if (number.matches("3[47].*")) {
			return 3;
		}
		if (number.matches("3(0[0-5]|[68]).*")) {
			return 4;
		}
		return 0;
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
