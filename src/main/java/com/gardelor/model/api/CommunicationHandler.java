/*
 * Turns each API operation into an asynchronous request. A static fetch method builds a parameter
 * map from its arguments, picks a Communication identifier and a sub-URL, and gives them to a new
 * private instance. That instance's buildRequest disables the callback's actions and starts a
 * CommunicationTask with the parameters, sub-URL, identifier and callback. From Honeycomb on,
 * tasks run on one static thread pool shared by the whole process. Every fetch method returns
 * true; an exception caught while building or starting a request goes to callback.dataError and is
 * not thrown.
 */
package com.gardelor.model.api;

import android.os.Build;

import com.gardelor.model.data.Card;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.CatchAllStatus;
import com.gardelor.model.enums.Degree;
import com.gardelor.model.enums.DomainTyp;
import com.gardelor.model.enums.NTLDPhase;
import com.gardelor.model.enums.NewsletterMail;
import com.gardelor.model.enums.NewsletterPost;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.enums.WildcardSubdomainStatus;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationHandler {

    /**
     * Request kind handed to the task with the callback. It is fixed per instance, and each fetch
     * method creates a new handler, so one instance serves exactly one request.
     */
    private Communication identifier;
    /**
     * Gets disableActions before the task starts and is passed on to the task. The static fetch
     * methods also send it every exception they catch.
     */
    private IDataAvailable callback;

    /**
     * Sizing follows ThreadPoolExecutor rules: up to 5 threads take tasks directly, further tasks
     * wait in the 10-slot queue, and only a full queue makes the pool add threads up to 128. Extra
     * threads that stay idle for KEEP_ALIVE seconds end. Example: 20 tasks submitted at once give
     * 5 on core threads, 10 queued and 5 on new threads. Past 138 pending tasks the default policy
     * rejects with RejectedExecutionException.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    /**
     * Names worker threads "AsyncTask #1", "AsyncTask #2" and so on. The atomic counter keeps
     * names distinct when the pool creates threads concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The bound of 10 is what lets the pool grow past its core size; an unbounded queue would keep
     * it at 5 threads.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * Static and public, so all handlers share one pool and other code may submit to it too.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Private, so instances are made only by the static fetch methods below.
     */
    private CommunicationHandler(Communication identifier, IDataAvailable callback) {
        this.identifier = identifier;
        this.callback = callback;
    }

    /**
     * params may be null, as the parameterless fetch methods pass it. The task receives its
     * arguments in the order params, sub-URL, identifier, callback.
     */
    public void buildRequest(String suburl, Map<String, Object> params)
            throws IOException {
        // Runs on the calling thread before the task is started, so actions are already disabled
        // by the time any work begins.
        callback.disableActions();
        // The shared pool is used only from Honeycomb on; older versions start the task through
        // execute without THREAD_POOL_EXECUTOR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new CommunicationTask().executeOnExecutor(THREAD_POOL_EXECUTOR, params, suburl,
                    identifier, callback);
        else
            new CommunicationTask().execute(params, suburl, identifier, callback);
    }

    /**
     * Passes a null map. The true result says nothing about success; an IOException from
     * buildRequest is reported through dataError.
     */
    public static boolean fetchGetSession(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_SESSION, callback)
                    .buildRequest("/general/getsession", null);
        } catch (IOException e) {

            callback.dataError(e);
        }
        return true;
    }

    /**
     * Sends an empty map. If News.getLatestNews throws SQLException, no request is started and the
     * exception goes to dataError.
     */
    public static boolean fetchGetNews(IDataAvailable callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            News.getLatestNews();
            new CommunicationHandler(Communication.FETCH_NEWS, callback)
                    .buildRequest("/content/fetchnews", params);
        } catch (IOException e) {
            callback.dataError(e);
        } catch (SQLException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Parameterless request with a null map, like fetchGetSession.
     */
    public static boolean fetchGetTLDsInCategories(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_TLDS_IN_CATEGORIES, callback)
                    .buildRequest("/content/tldsincategories", null);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * tlds must be non-null; a null list throws NullPointerException, which is not caught, since
     * only IOException is handled. Example: detailed=true with TLDs named de and com gives
     * detailedinfos=1 and tlds=["de","com"], with names in list order.
     */
    public static boolean fetchGetTLDInfos(IDataAvailable callback, List<TLD> tlds, boolean detailed) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (detailed)
                params.put("detailedinfos", 1);
            else
                params.put("detailedinfos", 0);
            JSONArray tldArray = new JSONArray();
            // Only each TLD's name is sent, not the object itself.
            for (TLD tld : tlds)
                tldArray.put(tld.name);
            params.put("tlds", tldArray);
            new CommunicationHandler(Communication.FETCH_TLD_INFOS, callback)
                    .buildRequest("/content/tldinfos", params);
            // This return and the one after the catch both yield true, so a caller cannot tell
            // from the result whether the request started.
            return true;
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Uses the same TLD name array as fetchGetTLDInfos. domainname is put unchanged, null
     * included, since HashMap accepts null values.
     */
    public static boolean fetchSearchDomains(IDataAvailable callback, List<TLD> tlds, String domainname) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainname", domainname);
            JSONArray tldArray = new JSONArray();
            for (TLD tld : tlds)
                tldArray.put(tld.name);
            params.put("tlds", tldArray);
            new CommunicationHandler(Communication.FETCH_SEARCH_DOMAINS, callback)
                    .buildRequest("/domains/searchdomain", params);
            return true;
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Email and password are put as given, with no null check.
     */
    public static boolean fetchLogin(IDataAvailable callback, String email, String password) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("password", password);
            new CommunicationHandler(Communication.FETCH_LOGIN, callback)
                    .buildRequest("/general/login", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * Catches Exception rather than IOException because JSONObject.put declares JSONException; any
     * failure while building orders ends in dataError with no request sent. Example: {"a.de": 9.5}
     * becomes orders=[{"domain":"a.de","price":9.5}]. Entry order follows the map's key iteration.
     */
    public static boolean fetchOrderDomains(IDataAvailable callback, Map<String, Double> domains) {
        try {
            Map<String, Object> params = new HashMap<>();
            JSONArray orderArray = new JSONArray();
            for (String key : domains.keySet()) {
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("domain", key);
                jsonOb.put("price", domains.get(key));
                orderArray.put(jsonOb);
            }
            params.put("orders", orderArray);
            new CommunicationHandler(Communication.FETCH_ORDER_DOMAINS, callback)
                    .buildRequest("/order/orderdomains", params);
            return true;
        } catch (Exception e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * cardItems must be non-null. Only each card's domainname is sent.
     */
    public static boolean fetchCardUpdates(IDataAvailable callback, List<Card> cardItems) {
        try {
            Map<String, Object> params = new HashMap<>();
            JSONArray domainArray = new JSONArray();
            for (Card cardItem : cardItems)
                domainArray.put(cardItem.domainname);
            params.put("domains", domainArray);
            // The string "1" is sent here, not the number 1.
            params.put("debitdate", "1");
            new CommunicationHandler(Communication.FETCH_CARD_UPDATE, callback)
                    .buildRequest("/domains/cardupdate", params);
            return true;
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    public static boolean fetchFAQ(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_FAQ, callback)
                    .buildRequest("/content/faq", null);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * contenttyp is the constant 1 on every call.
     */
    public static boolean fetchGetApplicationData(IDataAvailable callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("contenttyp", 1);
            new CommunicationHandler(Communication.FETCH_GET_APPLICATION_DATA, callback)
                    .buildRequest("/content/getapplicationdata", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * A null email is put as null, not omitted.
     */
    public static boolean fetchResetPassword(IDataAvailable callback, String email) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("email", email);
            new CommunicationHandler(Communication.FETCH_RESET_PASSWORD, callback)
                    .buildRequest("/user/resetpassword", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    public static boolean fetchGetUserData(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_USER_DATA, callback)
                    .buildRequest("/user/getuserdata", null);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    public static boolean fetchMsgOfTheDay(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_MSG_OF_THE_DAY, callback)
                    .buildRequest("/general/messageoftheday", null);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Unlike the change methods, this always sends all eleven keys: a null string becomes "" and a
     * null salutation becomes 1. title is sent as a string, while salutation is sent as its
     * intValue.
     */
    public static boolean fetchRegister(IDataAvailable callback, String email, String company, Degree salutation, String title, String firstname
            , String lastname, String street, String zipcode, String city, String country, String phonenumber) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (email != null)
                params.put("email", email);
            else
                params.put("email", "");
            if (company != null)
                params.put("company", company);
            else
                params.put("company", "");
            if (title != null)
                params.put("title", title);
            else
                params.put("title", "");
            if (firstname != null)
                params.put("firstname", firstname);
            else
                params.put("firstname", "");
            if (lastname != null)
                params.put("lastname", lastname);
            else
                params.put("lastname", "");
            if (street != null)
                params.put("street", street);
            else
                params.put("street", "");
            if (zipcode != null)
                params.put("zipcode", zipcode);
            else
                params.put("zipcode", "");
            if (city != null)
                params.put("city", city);
            else
                params.put("city", "");
            if (country != null)
                params.put("country", country);
            else
                params.put("country", "");
            if (phonenumber != null)
                params.put("phonenumber", phonenumber);
            else
                params.put("phonenumber", "");
            if (salutation != null)
                params.put("salutation", salutation.intValue());
            else
                params.put("salutation", 1);
            new CommunicationHandler(Communication.FETCH_REGISTER, callback)
                    .buildRequest("/general/register", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Null arguments are left out of the map rather than sent as "", so only given fields are
     * included; with all arguments null, an empty map is sent. Enum arguments go as their
     * intValue, and mobil goes under the key "mobile".
     */
    public static boolean fetchChangeUserData(IDataAvailable callback,
                                              Degree salutation,
                                              String title,
                                              String street,
                                              String zipcode,
                                              String city,
                                              String country,
                                              String phonenumber,
                                              String mobil,
                                              String fax,
                                              NewsletterMail mail, NewsletterPost post) {

        try {
            Map<String, Object> params = new HashMap<>();
            if (title != null)
                params.put("title", title);
            if (street != null)
                params.put("street", street);
            if (zipcode != null)
                params.put("zipcode", zipcode);
            if (city != null)
                params.put("city", city);
            if (country != null)
                params.put("country", country);
            if (phonenumber != null)
                params.put("phonenumber", phonenumber);
            if (mobil != null)
                params.put("mobile", mobil);
            if (fax != null)
                params.put("fax", fax);
            if (salutation != null)
                params.put("salutation", salutation.intValue());
            if (mail != null)
                params.put("newslettermail", mail.intValue());
            if (post != null)
                params.put("newsletterpost", post.intValue());
            new CommunicationHandler(Communication.FETCH_CHANGE_USER_DATA, callback)
                    .buildRequest("/user/changeuserdata", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * A null email leaves the map empty, and the request is still sent.
     */
    public static boolean fetchChangeEMail(IDataAvailable callback, String email) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (email != null)
                params.put("email", email);
            new CommunicationHandler(Communication.FETCH_CHANGE_EMAIL_DATA, callback)
                    .buildRequest("/user/changeemail", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Same rule as fetchChangeUserData: each of the five fields is sent only when non-null.
     */
    public static boolean fetchChangeAdditionaldata(IDataAvailable callback, String identitycardnumber, String birthday, String icmnumber, String handelregnr,
                                                    String ustid) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (identitycardnumber != null)
                params.put("identitycardnumber", identitycardnumber);
            if (birthday != null)
                params.put("birthday", birthday);
            if (icmnumber != null)
                params.put("icmnumber", icmnumber);
            if (handelregnr != null)
                params.put("handelregnr", handelregnr);
            if (ustid != null)
                params.put("ustid", ustid);
            new CommunicationHandler(Communication.FETCH_CHANGE_USER_ADDON, callback)
                    .buildRequest("/user/changeadditionaldata", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Each bank field is optional; null ones are left out.
     */
    public static boolean fetchElvPayment(IDataAvailable callback, String accowner, String bankcode, String accnumber) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (accowner != null)
                params.put("accowner", accowner);
            if (bankcode != null)
                params.put("bankcode", bankcode);
            if (accnumber != null)
                params.put("accnumber", accnumber);
            new CommunicationHandler(Communication.FETCH_ELV_PAYMENT, callback)
                    .buildRequest("/payment/changeelvpayment", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * The four string fields are left out when null, but both flags are always sent: checked as
     * "self" or "different", confirmation as 1 or 0. Keys here use hyphens, unlike the other
     * methods.
     */
    public static boolean fetchSEPAPayment(IDataAvailable callback, String sepa_owner, String sepa_bic, String sepa_iban, String sepa_signature,
                                           boolean checked, boolean confirmation) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (sepa_owner != null)
                params.put("sepa-owner", sepa_owner);
            if (sepa_iban != null)
                params.put("sepa-iban", sepa_iban);
            if (sepa_bic != null)
                params.put("sepa-bic", sepa_bic);
            if (sepa_signature != null)
                params.put("sepa-signature", sepa_signature);
            params.put("sepa-portfolio-isowner", checked ? "self" : "different");
            params.put("sepa-confirmation", confirmation ? 1 : 0);
            new CommunicationHandler(Communication.FETCH_SEPA_PAYMENT, callback)
                    .buildRequest("/payment/changeelvpayment", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * Parameterless request with a null map.
     */
    public static boolean fetchStartIPaymentTransaction(IDataAvailable callback) {
        try {
            new CommunicationHandler(Communication.FETCH_START_IPAYMENT_TRANSACTION, callback)
                    .buildRequest("/payment/startipaymenttransaction", null);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * transactionId is sent boxed as an Integer under transaction_id.
     */
    public static boolean fetchCheckIPaymentCallback(IDataAvailable callback, int transactionId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("transaction_id", transactionId);
            new CommunicationHandler(Communication.FETCH_CHECK_IPAYMENT_CALLBACK, callback)
                    .buildRequest("/payment/checkipaymentcallback", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * All three values are put as given, nulls included.
     */
    public static boolean fetchChangePassword(IDataAvailable callback, String oldPassword
            , String newPassword, String userid) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("oldpassword", oldPassword);
            params.put("newpassword", newPassword);
            params.put("userid", userid);
            new CommunicationHandler(Communication.FETCH_CHANGE_USER_PASSWORD, callback)
                    .buildRequest("/user/changepassword", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * Both filters are optional; with neither given, an empty map is sent.
     */
    public static boolean fetchGetUserDomains(IDataAvailable callback, DomainTyp typ, Integer domainid) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (typ != null)
                params.put("domaintyp", typ.intValue());
            if (domainid != null)
                params.put("domainid", domainid);
            new CommunicationHandler(Communication.FETCH_GET_USER_DOMAINS, callback)
                    .buildRequest("/user/getuserdomains", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * domainid must be numeric text: "42" becomes 42, but "abc" throws NumberFormatException,
     * which is not caught and leaves the method before any request starts. typ must be non-null,
     * since its intValue is read.
     */
    public static boolean fetchSaveRedirect(IDataAvailable callback, String domainid, String sub,
                                            RedirectTyp typ, String redirectUrl, String frame_pagetitle,
                                            String frame_searchkeywords, String description, String faviconurl) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("sub", sub);
            params.put("redirecttyp", typ.intValue());
            params.put("redirecturl", redirectUrl);
            // The four frame fields are sent only for RedirectTypFrame, nested as a map under
            // "frame"; for every other type they are ignored.
            if (typ == RedirectTyp.RedirectTypFrame) {
                Map<String, Object> frame = new HashMap<String, Object>();
                frame.put("pagetitle", frame_pagetitle);
                frame.put("searchkeywords", frame_searchkeywords);
                frame.put("description", description);
                frame.put("faviconurl", faviconurl);
                params.put("frame", frame);
            }
            new CommunicationHandler(Communication.FETCH_SAVE_REDIRECT, callback)
                    .buildRequest("/domainconfig/saveredirect", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * domainid is parsed as in fetchSaveRedirect; alias and target are sent unchanged.
     */
    public static boolean fetchSaveMailRedirect(IDataAvailable callback, String domainid, String alias, String target) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("alias", alias);
            params.put("target", target);
            new CommunicationHandler(Communication.FETCH_SAVE_MAIL_REDIRECT, callback)
                    .buildRequest("/domainconfig/savemailredirect", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * A non-numeric domainid throws before the request, as in fetchSaveRedirect.
     */
    public static boolean fetchDeleteMailRedirect(IDataAvailable callback, String domainid, String alias) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("alias", alias);
            new CommunicationHandler(Communication.FETCH_DELETE_MAIL_REDIRECT, callback)
                    .buildRequest("/domainconfig/deletemailredirect", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * status must be non-null because its intValue is read before the request; targetaddress may
     * be null.
     */
    public static boolean fetchSaveCatchall(IDataAvailable callback, String domainid,
                                            CatchAllStatus status, String targetaddress) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("status", status.intValue());
            params.put("targetaddress", targetaddress);
            new CommunicationHandler(Communication.FETCH_SAVE_CATCHALL, callback)
                    .buildRequest("/domainconfig/savecatchall", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * domainid is parsed to an int, and sub is sent as given.
     */
    public static boolean fetchDeleteSubdomain(IDataAvailable callback, String domainid, String sub) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("sub", sub);
            new CommunicationHandler(Communication.FETCH_DELETE_SUBDOMAIN, callback)
                    .buildRequest("/domainconfig/deletesubdomain", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * This status is converted with getInt, not intValue as the other enums here; a null status
     * throws before any request.
     */
    public static boolean fetchSaveWildcardSubdomain(IDataAvailable callback, String domainid, WildcardSubdomainStatus status) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("wildcardsubdomainstatus", status.getInt());
            new CommunicationHandler(Communication.FETCH_SAVE_WILDCARDSUBDOMAINSTATUS, callback)
                    .buildRequest("/domainconfig/savewildcardsubdomain", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;
    }

    /**
     * phase must be non-null; getInt on null throws NullPointerException, which is not caught.
     */
    public static boolean fetchDeleteNTLD(IDataAvailable callback, String domainid, NTLDPhase phase) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            params.put("phase", phase.getInt());
            new CommunicationHandler(Communication.FETCH_DELETE_PHASE, callback)
                    .buildRequest("/domainconfig/deletentld", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * Only the parsed domainid is sent.
     */
    public static boolean fetchBindNTLD(IDataAvailable callback, String domainid) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("domainid", Integer.parseInt(domainid));
            new CommunicationHandler(Communication.FETCH_BIND_NTLD, callback)
                    .buildRequest("/domainconfig/bindntld", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * Sends an empty map, where the other parameterless fetches pass null.
     */
    public static boolean fetchAdditionalServices(IDataAvailable callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            new CommunicationHandler(Communication.FETCH_ADDITIONAL_SERVICES, callback)
                    .buildRequest("/content/additionalservices", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }

    /**
     * platform and environment are the same constants on every call; only token and appversion
     * vary.
     */
    public static boolean fetchRegisterDevice(IDataAvailable callback, String token, String version) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("platform", 2);
            params.put("environment", "live");
            params.put("appversion", version);
            new CommunicationHandler(Communication.FETCH_REGISTER_PUSH, callback)
                    .buildRequest("/push-notification/registerdevice", params);
        } catch (IOException e) {
            callback.dataError(e);
        }
        return true;

    }
}
