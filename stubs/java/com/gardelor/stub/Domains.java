package com.gardelor.stub;

import com.gardelor.stub.StubServer.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in's domain registry, shared by the search/cart/order area and the portfolio area: who
 * owns which domain, keyed by the full domain name, each with its data in the form that
 * /user/getuserdomains answers (domainid, domainname, domaintyp, status, order date, redirect,
 * mails, subdomains, NTLD data), and the reserved names. Seeded from domains.json. Callers that
 * change an entry's data lock Domains.class.
 */
public final class Domains {

	public static final int TLD = 1;
	public static final int NTLD = 2;

	/** One registered domain or new-TLD pre-order. */
	public static final class Domain {
		public final User owner;
		public final JSONObject data;

		Domain(User owner, JSONObject data) {
			this.owner = owner;
			this.data = data;
		}

		public int id() {
			return data.optInt("domainid");
		}

		public int typ() {
			return data.optInt("domaintyp");
		}
	}

	private static final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();
	/** Full domain names that nobody may order. */
	private static final Set<String> reserved = new HashSet<String>();
	private static int nextId = 5001;

	private Domains() {
	}

	/** Reads domains.json: {"domains":[{owner, domainname, domaintyp, ...overrides}], "reserved":[names]}. */
	static synchronized void load() throws Exception {
		JSONObject seed = new JSONObject(StubServer.data("domains.json"));
		JSONArray list = seed.getJSONArray("domains");
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			JSONObject ntldphase = entry.optJSONObject("ntldphase");
			Domain domain = add(StubServer.user(entry.getString("owner")), entry.getString("domainname"), entry.getInt("domaintyp"),
					ntldphase, entry.optString("price", "0,00"));
			entry.remove("owner");
			for (java.util.Iterator<String> keys = entry.keys(); keys.hasNext();) {
				String key = keys.next();
				domain.data.put(key, entry.get(key));
			}
		}
		JSONArray names = seed.getJSONArray("reserved");
		for (int i = 0; i < names.length(); i++) {
			reserved.add(names.getString(i));
		}
	}

	public static synchronized Domain get(String name) {
		return domains.get(name.toLowerCase());
	}

	public static synchronized boolean isReserved(String name) {
		return reserved.contains(name.toLowerCase());
	}

	/** The user's domains of one type (0: all), in order of registration. */
	public static synchronized List<Domain> of(User owner, int typ) {
		List<Domain> list = new ArrayList<Domain>();
		for (Domain domain : domains.values()) {
			if (domain.owner == owner && (typ == 0 || domain.typ() == typ)) {
				list.add(domain);
			}
		}
		return list;
	}

	/** The user's domain with this id, or null. */
	public static synchronized Domain byId(User owner, int id) {
		for (Domain domain : domains.values()) {
			if (domain.owner == owner && domain.id() == id) {
				return domain;
			}
		}
		return null;
	}

	public static synchronized Domain remove(String name) {
		return domains.remove(name.toLowerCase());
	}

	/**
	 * Registers a domain for its owner, ordered now: a TLD domain with the template redirect and no
	 * mails or subdomains, or (with its phase) a new-TLD pre-order, not bound, binding possible.
	 */
	public static synchronized Domain add(User owner, String name, int typ, JSONObject ntldphase, String price) throws Exception {
		JSONObject data = new JSONObject().put("domainid", nextId++).put("domainname", name.toLowerCase()).put("domaintyp", typ);
		if (typ == TLD) {
			data.put("domainstatus", 4).put("orderdatum", System.currentTimeMillis() / 1000).put("redirecttyp", 3)
					.put("ownmxrecords", 0).put("mails", new JSONArray()).put("subdomains", new JSONArray())
					.put("mailcatchall", new JSONObject().put("status", 2).put("target", "")).put("wildcardsubdomainstatus", 2);
		} else {
			data.put("ntldstatus", 1).put("binding", 2).put("isbindingpossible", 1).put("ntldphase", ntldphase)
					.put("price", price).put("bindingtext", "Mit der Bindung wird die Vorbestellung verbindlich und kostet " + price + " €.");
		}
		Domain domain = new Domain(owner, data);
		domains.put(name.toLowerCase(), domain);
		return domain;
	}
}
