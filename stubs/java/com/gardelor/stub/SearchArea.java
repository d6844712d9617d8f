package com.gardelor.stub;

import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in's search, cart and order area: /domains/searchdomain, /domains/cardupdate,
 * /order/orderdomains and /content/tldinfos, computed from the catalogue (ContentArea) and the
 * domain registry (Domains). A name is taken when a user owns it or it is reserved; prices come
 * from the catalogue; a TLD with an "ntldphase" in the catalogue takes free pre-orders only.
 */
final class SearchArea {

	static final int FREE = 501;
	static final int REGISTERED = 502;
	static final int SYNTAX_ERROR = 503;
	static final int PREORDERED = 504;
	static final int RESERVED = 505;
	static final int NOT_ALLOWED = 506;
	static final int WRONG_PRICE = 510;

	private SearchArea() {
	}

	/** The categories a catalogue name stands in: SOCIAL (8) and TRADEMARKS (9) are registries, not TLDs. */
	private static boolean isRegistry(String tld) throws Exception {
		for (int i = 0; i < ContentArea.categories.length(); i++) {
			JSONObject category = ContentArea.categories.getJSONObject(i);
			int catid = category.getInt("catid");
			if ((catid == 8 || catid == 9) && category.getJSONArray("tlds").toString().contains("\"" + tld + "\"")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The state of one name as search and cart see it: domain, tld, code and, when free, the price
	 * (none and the phase for a new TLD before its start, which only takes pre-orders).
	 */
	static JSONObject check(String label, String tldName) throws Exception {
		String name = label + "." + tldName;
		JSONObject entry = new JSONObject().put("domain", name).put("tld", tldName);
		JSONObject tld = ContentArea.tld(tldName);
		Domains.Domain owned = Domains.get(name);
		int code;
		if (!label.matches("[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?")) {
			code = SYNTAX_ERROR;
		} else if (tld == null) {
			code = NOT_ALLOWED;
		} else if (isRegistry(tldName)) {
			code = owned != null || Domains.isReserved(name) ? REGISTERED : FREE;
		} else if (owned != null) {
			code = owned.typ() == Domains.TLD ? REGISTERED : PREORDERED;
		} else if (Domains.isReserved(name)) {
			code = RESERVED;
		} else {
			code = FREE;
			entry.put("description", tld.getString("description")).put("promoted", tld.optInt("promoted") == 1);
			JSONObject phase = tld.optJSONObject("ntldphase");
			if (phase == null) {
				entry.put("price", tld.getDouble("price")).put("priceperiod", tld.getInt("priceperiod"));
			} else {
				entry.put("ntldphase", phase.getInt("phaseid")).put("ntldphaseinfo", phase.getString("description") + " ab " + phase.getString("startdate"));
			}
		}
		return entry.put("code", code);
	}

	/** The price an order must name: the catalogue's, 0 for a pre-order. */
	private static double price(JSONObject tld) throws Exception {
		return tld.has("ntldphase") ? 0 : tld.getDouble("price");
	}

	static void register() throws Exception {
		// One entry per requested TLD.
		StubServer.endpoint("/domains/searchdomain", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				String label = call.params.getString("domainname").trim().toLowerCase();
				JSONArray tlds = call.params.getJSONArray("tlds");
				JSONArray result = new JSONArray();
				for (int i = 0; i < tlds.length(); i++) {
					result.put(check(label, tlds.getString(i)));
				}
				return StubServer.list(StubServer.OK, result);
			}
		});

		// The cart's items with their current state; a pre-order keeps its phase and price 0.
		StubServer.endpoint("/domains/cardupdate", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				JSONArray names = call.params.getJSONArray("domains");
				JSONArray domains = new JSONArray();
				for (int i = 0; i < names.length(); i++) {
					String name = names.getString(i).toLowerCase();
					int dot = name.indexOf('.');
					JSONObject entry = check(dot < 0 ? name : name.substring(0, dot), dot < 0 ? "" : name.substring(dot + 1));
					if (entry.has("ntldphase")) {
						entry.put("price", 0.0).put("priceperiod", 1);
					}
					domains.put(entry);
				}
				String debitdate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 14 * 86400000L));
				return StubServer.ok(new JSONObject().put("domains", domains).put("debitdate", debitdate));
			}
		});

		// Orders each free domain at its catalogue price for the logged-in user.
		StubServer.endpoint("/order/orderdomains", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				if (call.user() == null) {
					return StubServer.list(StubServer.SESSION_INVALID, new JSONArray());
				}
				JSONArray orders = call.params.getJSONArray("orders");
				JSONArray result = new JSONArray();
				for (int i = 0; i < orders.length(); i++) {
					String name = orders.getJSONObject(i).getString("domain").toLowerCase();
					int dot = name.indexOf('.');
					String tldName = dot < 0 ? "" : name.substring(dot + 1);
					JSONObject tld = ContentArea.tld(tldName);
					int code;
					synchronized (Domains.class) {
						code = check(dot < 0 ? name : name.substring(0, dot), tldName).getInt("code");
						if (code == FREE && Math.abs(orders.getJSONObject(i).getDouble("price") - price(tld)) > 0.001) {
							code = WRONG_PRICE;
						} else if (code == FREE) {
							JSONObject phase = tld.optJSONObject("ntldphase");
							Domains.add(call.user(), name, phase == null ? Domains.TLD : Domains.NTLD, phase,
									String.format(java.util.Locale.GERMANY, "%.2f", tld.getDouble("price")));
							code = StubServer.OK;
						}
					}
					result.put(new JSONObject().put("domain", name).put("code", code));
				}
				return StubServer.list(StubServer.OK, result);
			}
		});

		// Prices of the catalogue's TLDs; with detailedinfos also their texts, services, country and second levels.
		StubServer.endpoint("/content/tldinfos", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				JSONArray names = call.params.getJSONArray("tlds");
				JSONArray tlds = new JSONArray();
				for (int i = 0; i < names.length(); i++) {
					JSONObject tld = ContentArea.tld(names.getString(i));
					if (tld == null) {
						continue;
					}
					String name = tld.getString("name");
					JSONObject entry = new JSONObject().put("tld", name).put("price", tld.getDouble("price"))
							.put("priceperiod", tld.getInt("priceperiod")).put("promoted", tld.optInt("promoted"));
					if (call.params.optInt("detailedinfos") == 1) {
						entry.put("subtitle", tld.getString("description")).put("domainlength", "3 bis 63 Zeichen")
								.put("description", "<p>Domains unter ." + name + " (" + tld.getString("description") + ")</p>")
								.put("services", new JSONArray());
						JSONArray secondlevel = new JSONArray();
						for (JSONObject other : ContentArea.tlds.values()) {
							if (other.getString("name").endsWith("." + name)) {
								secondlevel.put(new JSONObject().put("tld", other.getString("name")).put("price", other.getDouble("price"))
										.put("priceperiod", other.getInt("priceperiod")));
							}
						}
						entry.put("secondlevel", secondlevel);
						// Details the catalogue holds (aktionstext, services, country, special, ...) win.
						JSONObject info = tld.optJSONObject("info");
						for (Iterator<String> keys = info == null ? null : info.keys(); keys != null && keys.hasNext();) {
							String key = keys.next();
							entry.put(key, info.get(key));
						}
					}
					tlds.put(entry);
				}
				return StubServer.ok(new JSONObject().put("tlds", tlds));
			}
		});
	}
}
