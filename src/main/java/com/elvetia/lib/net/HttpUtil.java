/*
 * Performs blocking HTTP GET and form-encoded POST requests with Apache HttpClient. A success
 * becomes a map holding both the raw body text and its parsed JSONObject, and a failure becomes an
 * FOSError code. Both request methods get their client from getHttpClient, which sets 55-second
 * timeouts, a five-connection thread-safe pool and an https scheme backed by a TLS socket factory.
 * Callers such as HttpRequestTask check the returned Object's type to tell success from error.
 */
package com.elvetia.lib.net;

import com.elvetia.lib.FOSError;
import com.elvetia.lib.util.FOSAWLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * getHttpClient returns this when it is set; otherwise it configures a new client.
     */
    private static HttpClient sharedClient = null;

    /**
     * Only status 200 with a body that parses as a JSON object succeeds. Other statuses,
     * unparseable bodies and I/O failures all map to error 2002. The body is decoded as UTF-8
     * whatever charset the response declares.
     */
    public static Object httpGet2(String url) {
        FOSAWLogger.logD(" httpGet() ");

        Object result = null;
        try {
            HttpGet httpRequest = new HttpGet(url);

            HttpClient httpclient = getHttpClient();

            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                String strResult = new String(bytes, "UTF-8");
                FOSAWLogger.logD(" response ");
                JSONObject jsonObject = new JSONObject(strResult);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("jsonObject", jsonObject);
                map.put("rawJSONString", strResult);
                result = map;
            } else {
                result = new FOSError(2002);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(2002);
        } catch (IOException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(2002);
        }
        return result;
    }

    /**
     * HTTP POST
     *
     * @param url    url
     * @param params post params
     * @return a Map with the response, or an FOSError
     */
    @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
    public static Object httpPost2(String url, Map<String, Object> params) {
        FOSAWLogger.logD(" httpPost() ");

        Object result = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            HttpClient httpClient = getHttpClient();
            // Allows redirect chains that revisit a URL, set on whichever client getHttpClient
            // returned.
            httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Each value is sent as its toString(); a null value throws NullPointerException,
            // which none of the catch blocks below handle, so it reaches the caller.
            List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>(params.size());
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();

                BasicNameValuePair item = new BasicNameValuePair(entry.getKey(), entry.getValue().toString());
                args.add(item);
            }
            httpPost.setEntity(new UrlEncodedFormEntity(args, "utf-8"));
            HttpResponse response = httpClient.execute(httpPost);
            if (null == response) {
                result = new FOSError(2002);
            } else {
                // Non-200 statuses give 2002, but a 200 body that is not valid JSON gives 1007,
                // unlike httpGet2. In that case the raw string already stored is discarded because
                // result is replaced with the error.
                if (response.getStatusLine().getStatusCode() == 200) {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    String strResult = new String(bytes, "UTF-8");
                    result = new HashMap<String, Object>();
                    FOSAWLogger.logD(" response ");
                    ((Map) result).put("rawJSONString", strResult);

                    JSONObject root = new JSONObject(strResult);
                    ((Map) result).put("jsonObject", root);
                } else {
                    result = new FOSError(2002);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(1007);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(2002);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(2002);
        } catch (IOException e) {
            e.printStackTrace();
            FOSAWLogger.logE(e.getMessage());
            result = new FOSError(2002);
        }

        return result;
    }

    /**
     * Synchronized, so concurrent first calls build clients one at a time. The connection-manager
     * wait, connect and read timeouts are all 55 s, and at most five connections are pooled, five
     * per route.
     */
    private static synchronized HttpClient getHttpClient() {
        HttpClient httpClient = null;

        if (sharedClient == null) {
            BasicHttpParams params = new BasicHttpParams();

            ConnManagerParams.setTimeout(params, 55 * 1000);
            ConnManagerParams.setMaxTotalConnections(params, 5);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));

            HttpConnectionParams.setConnectionTimeout(params, 55 * 1000);
            HttpConnectionParams.setSoTimeout(params, 55 * 1000);

            try {
                // An empty key store of the platform's default type is loaded with null stream and
                // password and handed to the socket factory's superclass; the sockets themselves
                // come from the factory's own SSLContext.
                KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustedStore.load(null, null);

                SSLSocketFactory socketFactory = new TlsSocketFactory(trustedStore);
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                // Version and charset are set inside the try, so the fallback client below lacks
                // them if an earlier TLS step throws.
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Ports 80 and 443 are used when a URL gives none.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", socketFactory, 443));

                ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

                httpClient = new DefaultHttpClient(connectionManager, params);
            } catch (Exception e) {
                e.printStackTrace();
                httpClient = new DefaultHttpClient(params);
            }
        } else {
            httpClient = sharedClient;
        }
        return httpClient;
    }

    /**
     * Sends socket creation through its own SSLContext instead of the parent's, while keeping the
     * parent's hostname-verifier setting.
     */
    private static class TlsSocketFactory extends SSLSocketFactory {
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore keyStore)
                throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(keyStore);

            // default trust managers: server certificates are checked against the system store
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // A socket layered over an existing connection is checked against the requested host,
            // and verify throws on a mismatch, so such a socket is never returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
