package com.gardelor.stub;

import com.gardelor.stub.StubServer.Call;
import com.gardelor.stub.StubServer.Endpoint;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in's content area: /content (countries, TLD categories, news, FAQ, additional services)
 * and the message of the day. The TLD catalogue (tlds.json), countries, news, FAQ, services and
 * the message are seed files; other areas read the catalogue through tld and categories.
 */
final class ContentArea {

	/** The TLD catalogue by name, in file order. */
	static final Map<String, JSONObject> tlds = new LinkedHashMap<String, JSONObject>();
	/** Categories: catid, name and the TLD names in order. */
	static JSONArray categories;
	private static JSONArray countries;
	private static JSONArray news;
	private static JSONObject message;
	private static JSONArray faq;
	private static JSONArray additionalservices;

	private ContentArea() {
	}

	static JSONObject tld(String name) {
		return tlds.get(name);
	}

	static void register() throws Exception {
		JSONObject catalogue = new JSONObject(StubServer.data("tlds.json"));
		JSONArray list = catalogue.getJSONArray("tlds");
		for (int i = 0; i < list.length(); i++) {
			tlds.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
		}
		categories = catalogue.getJSONArray("categories");
		countries = new JSONArray(StubServer.data("countries.json"));
		news = new JSONArray(StubServer.data("news.json"));
		message = new JSONObject(StubServer.data("messageoftheday.json"));
		faq = new JSONArray(StubServer.data("faq.json"));
		additionalservices = new JSONArray(StubServer.data("additionalservices.json"));

		StubServer.endpoint("/content/getapplicationdata", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				return StubServer.ok(new JSONObject().put("countries", countries));
			}
		});

		// Each category with its TLDs in the name form: name, description and coordinates.
		StubServer.endpoint("/content/tldsincategories", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				JSONArray answer = new JSONArray();
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					JSONArray names = category.getJSONArray("tlds");
					JSONArray entries = new JSONArray();
					for (int j = 0; j < names.length(); j++) {
						JSONObject tld = tld(names.getString(j));
						JSONObject entry = new JSONObject().put("name", tld.getString("name")).put("description", tld.getString("description"));
						if (tld.has("latitude")) {
							entry.put("latitude", tld.getDouble("latitude")).put("longitude", tld.getDouble("longitude"));
						}
						entries.put(entry);
					}
					answer.put(new JSONObject().put("catid", category.getInt("catid")).put("name", category.getString("name")).put("tlds", entries));
				}
				return StubServer.ok(new JSONObject().put("categories", answer));
			}
		});

		StubServer.endpoint("/content/fetchnews", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				return StubServer.ok(new JSONObject().put("news", news));
			}
		});

		// The FAQ tree: categories without description, answers with it, children by parentid.
		StubServer.endpoint("/content/faq", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				return StubServer.ok(new JSONObject().put("faq", faq));
			}
		});

		StubServer.endpoint("/content/additionalservices", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				return StubServer.ok(new JSONObject().put("services", additionalservices));
			}
		});

		StubServer.endpoint("/general/messageoftheday", new Endpoint() {
			@Override
			public JSONObject answer(Call call) throws Exception {
				return StubServer.ok(new JSONObject().put("message", message));
			}
		});
	}
}
