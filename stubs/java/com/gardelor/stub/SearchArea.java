package com.gardelor.stub;

/**
 * Stand-in's search, cart and order area: /domains/searchdomain, /domains/cardupdate,
 * /order/orderdomains and /content/tldinfos, computed from the catalogue (ContentArea) and the
 * domain registry (Domains).
 */
final class SearchArea {

	private SearchArea() {
	}

	static void register() throws Exception {
		Domains.load();
	}
}
