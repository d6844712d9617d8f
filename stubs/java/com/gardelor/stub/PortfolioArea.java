package com.gardelor.stub;

import com.gardelor.stub.Domains.Domain;
import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in's portfolio area: /user/getuserdomains and /domainconfig/*. Each domain's configuration
 * (redirect, mails, catch-all, subdomains, wildcard, new-TLD binding) lives in its Domains entry,
 * in the form getuserdomains answers, and only the session user's own domains are served.
 * Redirect kinds are stored by meaning as the answer numbers (header 1, frame 2, template 3,
 * hiding 5); requests number them header 1, frame 2, hiding 3, template 5.
 */
final class PortfolioArea {

	static final int DOMAIN_UNKNOWN = 200;
	static final int SUBDOMAIN_EXISTS = 201;
	static final int SUBDOMAIN_UNKNOWN = 202;
	static final int ALIAS_UNKNOWN = 203;
	static final int BINDING_NOT_POSSIBLE = 204;
	static final int ALIAS_CREATED = 410;
	static final int ALIAS_UPDATED = 411;

	private static final String ADDRESS = "[a-z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}";

	/** A domainconfig change on one of the session user's domains of the given type; it answers a code. */
	private abstract static class Change implements Endpoint {
		private final int typ;

		Change(int typ) {
			this.typ = typ;
		}

		@Override
		public JSONObject answer(Call call) throws Exception {
			if (call.user() == null) {
				return StubServer.answer(StubServer.SESSION_INVALID);
			}
			synchronized (Domains.class) {
				Domain domain = Domains.byId(call.user(), call.params.getInt("domainid"));
				if (domain == null || domain.typ() != typ) {
					return StubServer.answer(DOMAIN_UNKNOWN);
				}
				return StubServer.answer(change(domain, call.params));
			}
		}

		abstract int change(Domain domain, JSONObject p) throws Exception;
	}

	private PortfolioArea() {
	}

	static void register() throws Exception {
		// The user's domains, of one type and or with one id when asked.
		StubServer.endpoint("/user/getuserdomains", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				if (call.user() == null) {
					return StubServer.answer(StubServer.SESSION_INVALID);
				}
				JSONArray list = new JSONArray();
				synchronized (Domains.class) {
					for (Domain domain : Domains.of(call.user(), call.params.optInt("domaintyp"))) {
						if (!call.params.has("domainid") || call.params.getInt("domainid") == domain.id()) {
							list.put(new JSONObject(domain.data.toString()));
						}
					}
				}
				return StubServer.ok(new JSONObject().put("domains", list));
			}
		});

		// The domain's or a subdomain's redirect; the template kind with an unknown sub adds the subdomain.
		StubServer.endpoint("/domainconfig/saveredirect", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				int kind = new int[]{0, 1, 2, 5, 0, 3}[Math.max(0, Math.min(p.getInt("redirecttyp"), 5))];
				String url = p.isNull("redirecturl") ? "" : p.getString("redirecturl");
				if (kind == 0 || kind != 3 && !url.matches("https?://[^\\s]+\\.[^\\s]+")) {
					return StubServer.INVALID_PARAMETER;
				}
				JSONObject target = domain.data;
				if (!p.isNull("sub")) {
					String sub = p.getString("sub");
					target = find(domain.data.getJSONArray("subdomains"), "sub", sub);
					if (target == null && kind != 3) {
						return SUBDOMAIN_UNKNOWN;
					}
					if (target == null) {
						if (!sub.matches("[a-z0-9]([a-z0-9-]*[a-z0-9])?")) {
							return StubServer.INVALID_PARAMETER;
						}
						target = new JSONObject().put("sub", sub);
						domain.data.getJSONArray("subdomains").put(target);
					}
				}
				target.put("redirecttyp", kind);
				target.remove("frame");
				target.put("redirecturl", kind == 3 ? "" : url);
				if (kind == 2) {
					target.put("frame", p.getJSONObject("frame"));
				}
				return StubServer.OK;
			}
		});

		// Adds the alias (410) or changes its target (411).
		StubServer.endpoint("/domainconfig/savemailredirect", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				String alias = p.getString("alias").trim().toLowerCase();
				String target = p.getString("target").trim().toLowerCase();
				if (!alias.matches("[a-z0-9._-]+") || !target.matches(ADDRESS)) {
					return StubServer.INVALID_PARAMETER;
				}
				String address = alias + "@" + domain.data.getString("domainname");
				JSONObject mail = find(domain.data.getJSONArray("mails"), "address", address);
				if (mail != null) {
					mail.put("target", target);
					return ALIAS_UPDATED;
				}
				domain.data.getJSONArray("mails").put(new JSONObject().put("address", address).put("target", target));
				return ALIAS_CREATED;
			}
		});

		StubServer.endpoint("/domainconfig/deletemailredirect", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				String address = p.getString("alias").trim().toLowerCase() + "@" + domain.data.getString("domainname");
				return remove(domain.data.getJSONArray("mails"), "address", address) ? StubServer.OK : ALIAS_UNKNOWN;
			}
		});

		// On with a target address; off keeps the old target.
		StubServer.endpoint("/domainconfig/savecatchall", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				int status = p.getInt("status");
				JSONObject catchall = domain.data.getJSONObject("mailcatchall");
				if (status == 1) {
					String target = p.isNull("targetaddress") ? "" : p.getString("targetaddress").trim().toLowerCase();
					if (!target.matches(ADDRESS)) {
						return StubServer.INVALID_PARAMETER;
					}
					catchall.put("target", target);
				} else if (status != 2) {
					return StubServer.INVALID_PARAMETER;
				}
				catchall.put("status", status);
				return StubServer.OK;
			}
		});

		StubServer.endpoint("/domainconfig/deletesubdomain", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				return remove(domain.data.getJSONArray("subdomains"), "sub", p.getString("sub")) ? StubServer.OK : SUBDOMAIN_UNKNOWN;
			}
		});

		StubServer.endpoint("/domainconfig/savewildcardsubdomain", new Change(Domains.TLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				int status = p.getInt("wildcardsubdomainstatus");
				if (status != 1 && status != 2) {
					return StubServer.INVALID_PARAMETER;
				}
				domain.data.put("wildcardsubdomainstatus", status);
				return StubServer.OK;
			}
		});

		// Deletes the pre-order of the phase given, unless it is bound.
		StubServer.endpoint("/domainconfig/deletentld", new Change(Domains.NTLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				if (p.getInt("phase") != domain.data.getJSONObject("ntldphase").getInt("phaseid")) {
					return StubServer.INVALID_PARAMETER;
				}
				if (domain.data.optInt("binding") == 1) {
					return BINDING_NOT_POSSIBLE;
				}
				Domains.remove(domain.data.getString("domainname"));
				return StubServer.OK;
			}
		});

		StubServer.endpoint("/domainconfig/bindntld", new Change(Domains.NTLD) {
			@Override
			int change(Domain domain, JSONObject p) throws Exception {
				if (domain.data.optInt("isbindingpossible") != 1 || domain.data.optInt("binding") == 1) {
					return BINDING_NOT_POSSIBLE;
				}
				domain.data.put("binding", 1).put("isbindingpossible", 2);
				return StubServer.OK;
			}
		});
	}

	/** The entry of the list whose key has the value, or null. */
	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean remove(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}
}
