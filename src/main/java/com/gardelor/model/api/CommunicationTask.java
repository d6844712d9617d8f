package com.gardelor.model.api;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.gardelor.debug.Debug;
import com.gardelor.model.DBHandler;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AdditionalService;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.CardInfo;
import com.gardelor.model.data.Country;
import com.gardelor.model.data.FAQ;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.TLDTLDCategory;
import com.gardelor.model.data.UserData;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.model.exception.VerifyEMailException;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts one request as a JSON object to Debug.getServerURL() + suburl, with the session id and the
 * API version, and hands the whole JSON answer to the callback on the main thread after syncing
 * it into the database. A missing or expired session is fetched first (and the request retried
 * once); an unverified account gives VerifyEMailException.
 */
public class CommunicationTask extends AsyncTask<Object, Void, Object> {
	private static final String LOG_TAG = "CommunicationTask";

	/**
	 * Result codes of the answer's code field. optInt gives 0 when the field is missing, and 0
	 * matches none of them.
	 */
	private static final int CODE_OK = 1;
	private static final int CODE_SESSION_INVALID = 100;
	private static final int CODE_EMAIL_NOT_VERIFIED = 106;

	/**
	 * Session fetches run one at a time, so parallel first requests share one new session.
	 */
	private static final Object sessionLock = new Object();

	/**
	 * Created lazily by getHttpClient and shared by every task of the process.
	 */
	private static HttpClient client;

	/**
	 * Set in doInBackground and read again in onPostExecute on the main thread.
	 */
	private Communication identifier;
	private IDataAvailable callback;

	/**
	 * The four execute arguments are read by position: params map (may be null), sub-URL,
	 * Communication, callback.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		@SuppressWarnings("unchecked")
		Map<String, Object> req_params = (Map<String, Object>) params[0];
		String suburl = (String) params[1];
		identifier = (Communication) params[2];
		callback = (IDataAvailable) params[3];

		// Every failure is returned rather than thrown, so onPostExecute can hand it to dataError.
		try {
			// ENV_FAKE and unknown environments have no server.
			if (Debug.getServerURL().length() == 0) {
				throw new IOException("No server URL for environment " + Debug.env);
			}
			JSONObject answer;
			// The session is stored under the lock, so a getSession waiting for the lock finds it
			// and fetches no second one.
			if (identifier == Communication.FETCH_SESSION) {
				synchronized (sessionLock) {
					answer = post(suburl, req_params, null);
					storeSession(answer);
				}
			} else {
				// Passing null never forces a fetch: a stored id is used as it is.
				String session = getSession(null);
				answer = post(suburl, req_params, session);
				if (answer.optInt("code") == CODE_SESSION_INVALID) {
					// Only one retry. getSession(session) fetches again only when the stored id is
					// still the one that failed; if another task already replaced it, that newer
					// id is used.
					answer = post(suburl, req_params, getSession(session));
				}
			}

			int code = answer.optInt("code");
			if (code == CODE_EMAIL_NOT_VERIFIED) {
				// Returned rather than thrown, so it reaches the callback through dataError.
				return new VerifyEMailException("E-mail address not verified");
			}
			// Endpoints answering a list have no result code of their own to show.
			if (code != CODE_OK && !(answer.opt("result") instanceof JSONObject)) {
				throw new IOException("Server code " + code + " for " + suburl);
			}
			// Only an OK answer is synced. An object result with another code is returned to the
			// callback unsynced.
			if (code == CODE_OK) {
				sync(answer.get("result"), req_params);
			}
			return answer;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// This runs before dataAvailable or dataError, on success and on failure alike.
		callback.enableActions();
		if (result instanceof JSONObject) {
			callback.dataAvailable(identifier, (JSONObject) result);
		} else {
			// Anything that is not a JSONObject came from the catch in doInBackground or is the
			// VerifyEMailException.
			callback.dataError((Exception) result);
		}
	}

	/**
	 * Returns the stored session id, fetching a new one when none is stored or when the stored one
	 * is the expired id given.
	 */
	private String getSession(String expired) throws Exception {
		synchronized (sessionLock) {
			String session = AppState.getAppState().sessionId;
			// With expired null, any stored id is kept. A new one is fetched only when none is
			// stored or when it equals the id that failed.
			if (session == null || session.equals(expired)) {
				session = storeSession(post("/general/getsession", null, null));
			}
			return session;
		}
	}

	/**
	 * Throws when result or sessionid is missing, before AppState is touched.
	 */
	private static String storeSession(JSONObject answer) throws Exception {
		String session = answer.getJSONObject("result").getString("sessionid");
		AppState state = AppState.getAppState();
		state.sessionId = session;
		state.save();
		return session;
	}

	private JSONObject post(String suburl, Map<String, Object> params, String session) throws Exception {
		JSONObject body = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				// JSONObject.put with a null value removes the key, so null is sent as JSON null
				// instead.
				if (value == null) {
					value = JSONObject.NULL;
				} else if (value instanceof Map) {
					// Nested maps become JSON objects. Every other value is put as it is.
					value = new JSONObject((Map<?, ?>) value);
				}
				body.put(entry.getKey(), value);
			}
		}
		// Put after the params, so it overrides a sessionid key in params. The same holds for
		// apiversion.
		if (session != null) {
			body.put("sessionid", session);
		}
		body.put("apiversion", Debug.getApiVersion());

		Debug.log(LOG_TAG, Debug.line);
		Debug.log(LOG_TAG, "Identifier: " + identifier);
		Debug.log(LOG_TAG, "Request-Body: " + body);

		HttpPost post = new HttpPost(new URI(Debug.getServerURL() + suburl));
		post.addHeader("Accept-Charset", "UTF-8");
		post.setEntity(new StringEntity(body.toString(), ContentType.create("application/json", "UTF-8")));
		HttpResponse result = getHttpClient().execute(post);
		// The HTTP status is only logged. A body that is not a JSON object throws when it is
		// parsed below.
		String response = EntityUtils.toString(result.getEntity(), "UTF-8");

		Debug.log(LOG_TAG, "Status: " + result.getStatusLine());
		Debug.log(LOG_TAG, "Response: " + response);
		return new JSONObject(response);
	}

	/**
	 * Writes the answer into the database before the callback reads it.
	 */
	private void sync(Object resultOb, Map<String, Object> request) throws Exception {
		// A list result or a plain value has nothing to sync.
		if (!(resultOb instanceof JSONObject)) {
			return;
		}
		JSONObject result = (JSONObject) resultOb;
		switch (identifier) {
			case FETCH_NEWS: {
				JSONArray news = result.optJSONArray("news");
				for (int i = 0; news != null && i < news.length(); i++) {
					News.syncNews(news.getJSONObject(i));
				}
				// The refresh date is saved even when the answer holds no news array.
				AppState state = AppState.getAppState();
				state.lastNewsRefresh = new Date();
				state.save();
				break;
			}
			case FETCH_TLDS_IN_CATEGORIES: {
				syncCategories(result.optJSONArray("categories"));
				AppState state = AppState.getAppState();
				state.lastTLDsRefresh = new Date();
				state.save();
				break;
			}
			case FETCH_TLD_INFOS: {
				JSONArray tlds = result.optJSONArray("tlds");
				for (int i = 0; tlds != null && i < tlds.length(); i++) {
					TLD.syncTLD(tlds.getJSONObject(i));
				}
				clearTLDCaches();
				break;
			}
			case FETCH_FAQ: {
				JSONArray faqs = result.optJSONArray("faq");
				for (int i = 0; faqs != null && i < faqs.length(); i++) {
					FAQ.syncFAQ(faqs.getJSONObject(i));
				}
				break;
			}
			case FETCH_GET_APPLICATION_DATA: {
				JSONArray countries = result.optJSONArray("countries");
				for (int i = 0; countries != null && i < countries.length(); i++) {
					Country.syncCountry(countries.getJSONObject(i));
				}
				break;
			}
			case FETCH_LOGIN:
			case FETCH_USER_DATA:
				if (result.has("user")) {
					UserData.sync(result.getJSONObject("user"));
				}
				break;
			case FETCH_GET_USER_DOMAINS: {
				Set<String> ids = new HashSet<String>();
				JSONArray domains = result.optJSONArray("domains");
				for (int i = 0; domains != null && i < domains.length(); i++) {
					UserDomain.syncDomain(domains.getJSONObject(i));
					ids.add(domains.getJSONObject(i).getString("domainid"));
				}
				// The answer holds all of the user's domains of the type asked for: rows it lacks (a
				// deleted pre-order, another user's domain) go.
				for (UserDomain domain : DBHandler.getSharedInstance().getUserDomainDao().queryForAll()) {
					// Nothing is deleted when a single domain was asked for. With domaintyp, only
					// rows of that type go. The request value must be an Integer, as equals
					// against the boxed intValue() is false for a Long or a String.
					if (!request.containsKey("domainid") && !ids.contains(domain.domainid) && (!request.containsKey("domaintyp")
							|| request.get("domaintyp").equals(domain.domaintyp.intValue()))) {
						domain.delete();
					}
				}
				break;
			}
			case FETCH_ADDITIONAL_SERVICES: {
				JSONArray services = result.optJSONArray("services");
				for (int i = 0; services != null && i < services.length(); i++) {
					AdditionalService.syncAdditionalService(services.getJSONObject(i));
				}
				break;
			}
			case FETCH_CARD_UPDATE: {
				JSONArray domains = result.optJSONArray("domains");
				for (int i = 0; domains != null && i < domains.length(); i++) {
					JSONObject entry = domains.getJSONObject(i);
					Card card = Card.getCardByDomain(entry.getString("domain"));
					// Only rows in the cart are updated; an unknown domain gives an empty Card.
					if (card.domainname != null) {
						card.update(entry);
					}
				}
				if (result.has("debitdate")) {
					CardInfo.setDebitDate(result.getString("debitdate"));
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Each category with its TLDs (name entries); links to TLDs no longer delivered are removed.
	 */
	private static void syncCategories(JSONArray categories) throws Exception {
		Dao<TLDTLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDTLDCategoryDao();
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject categoryOb = categories.getJSONObject(i);
			TLDCategory category = TLDCategory.syncTLDCategory(categoryOb);
			Set<String> names = new HashSet<String>();
			JSONArray tlds = categoryOb.optJSONArray("tlds");
			for (int j = 0; tlds != null && j < tlds.length(); j++) {
				TLD tld = TLD.syncTLD(tlds.getJSONObject(j));
				TLDTLDCategory.saveConnection(category, tld);
				names.add(tld.name);
			}
			// Only the links of this category are checked, compared by TLD name.
			for (TLDTLDCategory link : dao.queryForEq("category_id", category.id)) {
				if (!names.contains(link.tld)) {
					TLDTLDCategory.removeConnection(category, TLD.getTLDByName(link.tld));
				}
			}
		}
		// Cleared once after all categories, not per category.
		clearTLDCaches();
	}

	/**
	 * Drops the cached TLD list and the saved category lists, so screens read the synced rows.
	 */
	private static void clearTLDCaches() {
		TempHandler.setCachedTLDs(null);
		// Both saved variants of every category list are dropped.
		for (TLDCategoryID cat : TLDCategoryID.values()) {
			TempHandler.saveList(null, cat, true);
			TempHandler.saveList(null, cat, false);
		}
	}

	/**
	 * One shared client for https on 443 (strict host names) and http on 80 (the DEV server).
	 */
	private static synchronized HttpClient getHttpClient() {
		// Synchronized, so parallel tasks create only one client.
		if (client == null) {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sf, 443));
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 30 s to connect, 60 s of silence while reading.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			// More than the handler pool's five core threads, so parallel requests do not queue.
			ccm.setDefaultMaxPerRoute(16);
			client = new DefaultHttpClient(ccm, params);
		}
		return client;
	}
}
