/*
 * Sends credit card details together with gateway session fields as a URL-encoded form POST and
 * reports a result code to an IDataAvailable callback. fetchIPayment copies the required session
 * keys out of a JSON object, adds the card fields and hands the map to buildRequest, which starts
 * an AsyncTask. The task posts the form off the UI thread without following redirects and reads
 * the body as text. It scans that text for marker strings, and onPostExecute then delivers either
 * a JSONObject with a code or the caught exception back on the UI thread.
 */
package com.gardelor.model.api;

import android.net.ParseException;
import android.os.AsyncTask;

import com.gardelor.debug.Debug;
import com.gardelor.model.enums.CCTyp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class IPaymentHandler {

    /**
     * Tags the delivered result so the callback can tell which request it answers; both fields are
     * only handed on to the task.
     */
    private Communication identifier;
    private IDataAvailable callback;

    private IPaymentHandler(Communication identifier, IDataAvailable callback) {
        this.identifier = identifier;
        this.callback = callback;
    }

    /**
     * Returns true in every case. Failures while building the parameters, such as a key missing
     * from ipaymentData, go to callback.dataError instead.
     */
    public static boolean fetchIPayment(IDataAvailable callback, JSONObject ipaymentData, String cc_owner, String cc_number,
            String cc_month, String cc_year, String cc_checkcode, CCTyp type) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();

            String[] ipaymentKeys = new String[]{"transaction_id", "use_datastorage", "datastorage_reuse_method", "ipayment_session_id", "trx_securityhash", "silent",
                "return_paymentdata_details", "noparams_on_redirect_url"};

            // Each of these keys must be present in ipaymentData, since JSONObject.get throws for
            // a missing key. The values keep their JSON types, which doInBackground later converts
            // or casts.
            for (String key : ipaymentKeys) {
                params.put(key, ipaymentData.get(key));
            }

            params.put("addr_name", cc_owner);
            params.put("cc_number", cc_number);
            params.put("cc_expdate_month", cc_month);
            params.put("cc_expdate_year", cc_year);
            params.put("cc_checkcode", cc_checkcode);
            // Maps the card type to the gateway's label; a CCTyp value not listed here leaves
            // cc_typ out of the form.
            switch (type) {
                case CCTypVisa:
                    params.put("cc_typ", "VisaCard");
                    break;
                case CCTypMastercard:
                    params.put("cc_typ", "MasterCard");
                    break;
                case CCTypAmex:
                    params.put("cc_typ", "AmexCard");
                    break;
                case CCTypDiner:
                    params.put("cc_typ", "DinersClubCard");
                    break;
            }

            IPaymentHandler handler = new IPaymentHandler(Communication.FETCH_IPAYMENT, callback);
            handler.buildRequest(ipaymentData.getString("post_url"), params);
            return true;
        } catch (Exception e) {
            callback.dataError(e);
        }

        return true;
    }

    /**
     * The four arguments are positional and doInBackground reads them back by index 0 to 3, so
     * their order here must match.
     */
    public void buildRequest(String url, Map<String, Object> params) throws IOException {
        new IPaymentHandlerTask().execute(params, url, identifier, callback);
    }

    private class IPaymentHandlerTask extends AsyncTask<Object, Void, Object> {
        private static final String LOG_TAG = "CommunicationTask";

        private Communication identifier;
        private IDataAvailable callback;

        /**
         * Runs off the UI thread; exceptions raised inside the try become the return value so
         * onPostExecute can route them to dataError.
         */
        @Override
        protected Object doInBackground(Object... params) {
            Map<String, Object> req_params = (Map<String, Object>) params[0];
            String url = (String) params[1];
            identifier = (Communication) params[2];
            callback = (IDataAvailable) params[3];

            Object o;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                if (params != null) {
                    for (String key : req_params.keySet()) {
                        // Integers are turned into text and every other value is cast to String,
                        // so a Boolean or other JSON type raises ClassCastException, which ends up
                        // as the task's error result; a null value passes the cast.
                        if (req_params.get(key) instanceof Integer) {
                            nameValuePairs.add(new BasicNameValuePair(key, req_params.get(key).toString()));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair(key, (String) req_params.get(key)));
                        }
                    }
                }
                Debug.log(LOG_TAG, Debug.line);
                Debug.log(LOG_TAG, "Identifier: " + identifier);
                Debug.log(LOG_TAG, "Request-Body: ");
                Debug.log(LOG_TAG, Debug.line);
                
                URI uri = new URI(url);

                HttpPost post = new HttpPost(uri);
                post.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                post.addHeader("Accept-Charset", "UTF-8");
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpClient client = getNewHttpClient();

                // Redirects are not followed, so the body read below is the first response rather
                // than a redirect target.
                HttpClientParams.setRedirecting(client.getParams(), false);
                HttpResponse result = client.execute(post);

                // Newlines and tabs are removed so the marker and substring searches below work on
                // one line of text.
                String response = getResponseBody(result.getEntity()).replace("\n", "").replace("\t", "");

                Debug.log(LOG_TAG, Debug.line);
                Debug.log(LOG_TAG, "Status: " + result.getStatusLine());
                Debug.log(LOG_TAG, "Response: " + response);

                JSONObject object = new JSONObject();

                // The markers are checked in this order and the first match wins; if none is
                // found, an empty JSONObject is still delivered as success data.
                if (response.indexOf("ipaymentsilenterror") != -1) {
                    // The code lies between "errorcode=" (10 characters, hence +10) and
                    // "&ret_fatalerror=". For "...errorcode=123&ret_fatalerror=..." this yields
                    // "123". If the end marker is missing, indexOf returns -1 and substring
                    // throws, which the catch turns into an error result.
                    String errorCode = response.substring(response.indexOf("errorcode=") + 10, response.indexOf("&ret_fatalerror="));
                    object.put("code", errorCode);
                } else if (response.indexOf("ipaymentcoreerror") != -1) {
                    object.put("code", "unknown");
                } else if (response.indexOf("ipaymentredirect") != -1) {
                    object.put("code", "1");
                }

                o = object;
            } catch (Exception e) {
                o = e;
            }

            return o;
        }

        /**
         * Runs on the UI thread; enableActions is called before either outcome is delivered.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            callback.enableActions();
            if (result instanceof JSONObject) {
                callback.dataAvailable(identifier, (JSONObject) result);
            } else {
                callback.dataError((Exception) result);
            }
        }

    }

    /**
     * Builds a client that registers only the https scheme on port 443 with strict hostname
     * checking; if any step throws, a default client is returned instead.
     */
    private HttpClient getNewHttpClient() {
        DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Reads the whole entity into a String in 1024-character chunks. A null entity is rejected, a
     * null content stream gives an empty string, and a declared length above Integer.MAX_VALUE is
     * rejected. Without a charset in Content-Type the bytes are decoded as ISO-8859-1, and the
     * reader is closed in finally even when reading fails.
     */
    private static String getResponseBody(final HttpEntity entity) throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }

        return buffer.toString();
    }

    /**
     * Obtains character set of the entity, if known.
     *
     * @param entity must not be null
     * @return the character set, or null if not found
     * @throws ParseException if header elements cannot be parsed
     * @throws IllegalArgumentException if entity is null
     */
    private static String getContentCharSet(final HttpEntity entity) throws ParseException {

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {

            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                // Only the first element of the Content-Type header is inspected; for "text/html;
                // charset=UTF-8" this returns "UTF-8".
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

}
