/*
 * Wraps the Apache HttpClient for GET, JSON POST, image-stream GET and certificate-check calls,
 * and keeps the client, the request in flight and the results in static fields shared across
 * threads. Each do* method sets inrequestProc and starts a task on a new thread. The matching
 * polling method (getMetodResponse, getVerifyMetodResponse or postMetodResponse) then sleeps until
 * inrequestProc drops, a cancel arrives or a tick limit is reached, and returns the shared result
 * field. httpCancelRequest aborts whichever request field is set and shuts down the client's
 * connection manager. Every new request replaces client, getRequest or postRequest, so a cancel
 * acts on the latest one.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

import com.huawei.ahdp.permission.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * <h3>类名: </h3> HttpMethod
 * globalhttp请求接口
 */
public class HttpMethod {
    private static final String TAG = "HttpMethod";
    /**
     * Result returned by getMetodResponse, which overwrites it with "http cancel" or "time out"
     * when the wait ends by cancel or tick limit.
     */
    public static volatile String getResponse = null;
    /**
     * Result returned by postMetodResponse, which overwrites it with "http cancel" or "time out"
     * in the same way.
     */
    public static volatile String postResponse = null;
    /**
     * Request in flight for get, getVerifyCode and verifyCer; held in a field so httpCancelRequest
     * can abort it from another thread, and nulled once execute returns or throws.
     */
    static HttpGet getRequest = null;
    static HttpPost postRequest = null;
    /**
     * Last client built by any request method; httpCancelRequest shuts down its connection
     * manager.
     */
    private static HttpClient client = null;
    /**
     * Stays null until init runs, so add and clear do nothing before then.
     */
    static ArrayList<DeviceUtils> requestList = null;
    /**
     * Set true by every do* method before its thread starts; the polling loops keep sleeping while
     * it is true.
     */
    static volatile boolean inrequestProc = false;
    /**
     * Set by httpCancelRequest only while a request is flagged running; the polling loops stop on
     * it and reset it to false.
     */
    private static volatile boolean isCancel = false;
    /**
     * Content stream of the latest verify-code response, returned by getVerifyMetodResponse and
     * closed by disconnectCodeConn.
     */
    static InputStream inputStream=null;
    public static void add(DeviceUtils tr) {
        if (requestList != null) {
            requestList.add(tr);
        }
    }

    public static void clear() {
        if (requestList != null) {
            requestList.clear();
        }
    }

    /**
     * The flag is raised before the thread starts, so a poll that begins right after this call
     * sees the request as running rather than returning at once.
     */
    public static void doGetMethod(String url, Context context) {
        GetRequestTask getRequestTask = new GetRequestTask(url, context);
        inrequestProc = true;
        new Thread(getRequestTask).start();
    }

    public static void doGetVerifyCodeMethod(String url, Context context) {
        VerifyCodeTask verifyCodeTask = new VerifyCodeTask(url, context);
        inrequestProc = true;
        new Thread(verifyCodeTask).start();
    }

    public static void doPostMethod(String url, String json) {
        doPostMethod(url, json, null);
    }

    public static void doPostMethod(String url, String json, Context context) {
        PostRequestTask postRequestTask = new PostRequestTask(url, json, context);
        inrequestProc = true;
        new Thread(postRequestTask).start();

    }

    public static void doVerityMethod(String url) {
        VerifyCertTask verifyCertTask = new VerifyCertTask(url);
        inrequestProc = true;
        new Thread(verifyCertTask).start();
    }

    public static String get(String URI_WS) {
        return get(URI_WS, null);
    }

    /**
     * Returns the body decoded as UTF-8, or "" for a URL without the "http" prefix, a bad URI, or
     * a protocol, host or null-pointer failure. It returns "6033" for any SSLException and "time
     * out" for any other IOException; a failure while reading the body leaves "".
     */
    public static String get(String URI_WS, Context context) {
        String ret = "";
        // The check is case-sensitive, and "https" URLs also pass it.
        if (URI_WS.startsWith("http")) {
            // Stored in the static field so httpCancelRequest can shut down its connection
            // manager.
            client = getNewHttpClient(context);
            getRequest = new HttpGet();
            try {
                getRequest.setURI(new URI(URI_WS));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return ret;
            }
            HttpResponse response = null;
            try {
                response = client.execute(getRequest);
                getRequest = null;
            } catch (ClientProtocolException e) {
                getRequest = null;
                e.printStackTrace();
                return ret;
            } catch (UnknownHostException e) {
                getRequest = null;
                e.printStackTrace();
                return ret;
            } catch (NullPointerException e) {
                getRequest = null;
                Log.i(TAG, "java.lang.NullPointerException. Exception: " + e.getMessage());
                return ret;

            } catch (javax.net.ssl.SSLException e) {
                Log.e(TAG, "SSLException: " + e.toString());
                if (e.toString().contains("hostname in certificate didn't match")) {
                    ret = "6033";
                }
                ret = "6033";
                return ret;

            }
            catch (IOException e) {
                getRequest = null;
                e.printStackTrace();
                return "time out";
            }
            // response is non-null here because every failed execute path has already returned.
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    ret = EntityUtils.toString(entity, "utf-8");
                }
            }
            catch (org.apache.http.ParseException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return ret ;
        }else{
            return ret;
        }
    }
    public static HttpClient getHttpClientVag() {
        return getHttpClientVag(null);
    }

    /**
     * <p>描述: </p> 设置协议的公共参数
     */
    public static HttpClient getHttpClientVag(Context context) {
        // Registers plain sockets for http on port 80 and SSLSocketFactoryVag over an empty key
        // store with strict hostname checks for https on port 443, pooled by a thread-safe
        // connection manager; any exception during setup falls back to a plain DefaultHttpClient.
        DefaultHttpClient client;
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initializes an empty key store; the store must be loaded before
            // the socket factory can use it.
            keyStore.load(null, null);
            final SSLSocketFactory factory = new SSLSocketFactoryVag(keyStore, context);
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // 设置公共参数
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));

            // A thread-safe manager is used because httpCancelRequest may shut it down from a
            // thread other than the one running execute.
            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            client = new DefaultHttpClient(ccm, httpParams);
        } catch (final Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Sleeps 100 ms per tick for up to 100 ticks, about 10 s. If inrequestProc is still true after
     * tick 100, num is 100, the result becomes "time out" and the request is cancelled; a cancel
     * during the wait gives "http cancel"; otherwise getResponse is returned as it stands.
     */
    public static String getMetodResponse() {
        int num = 0;
        // Cleared first so a cancel left over from an earlier call does not end this wait at once.
        isCancel = false;
        while (true) {
            if (inrequestProc == true && num < 100 && !isCancel) {
                num++;
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }
        if (isCancel) {
            getResponse = "http cancel";
            isCancel = false;

        }
        if (num >= 100) {
            getResponse = "time out";
            httpCancelRequest();
            // httpCancelRequest sets isCancel because inrequestProc is still true, so it is
            // cleared again for the next poll.
            isCancel = false;
        }

        return getResponse;
    }

    /**
     * <p>描述: </p> 设置协议的公共参数
     */
    public static HttpClient getNewHttpClient(Context context) {
        // Built the same way as getHttpClientVag, but with SSLSocketFactoryEx, which is given the
        // context.
        DefaultHttpClient client;
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            final SSLSocketFactory factory = new SSLSocketFactoryEx(keyStore,context);
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // 设置公共参数
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));

            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            client = new DefaultHttpClient(ccm, httpParams);
        } catch (final Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Returns the raw entity stream, also kept in inputStream and left open for the caller. It
     * returns null for a URL without the "http" prefix, a bad URI or any execute failure.
     */
    public static InputStream getVerifyCode(String URI_WS, Context context) {
        InputStream content = null;

        if (URI_WS.startsWith("http")) {
            client = getNewHttpClient(context);
            getRequest = new HttpGet();
            try {
                getRequest.setURI(new URI(URI_WS));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return content;
            }
            HttpResponse response = null;
            try {
                response = client.execute(getRequest);
                getRequest = null;
            } catch (ClientProtocolException e) {
                getRequest = null;
                e.printStackTrace();
                return content;
            } catch (UnknownHostException e) {
                getRequest = null;
                e.printStackTrace();
                return content;
            } catch (IOException e) {
                getRequest = null;
                e.printStackTrace();
                return content;
            }
            try {
                // 获取输入流
                HttpEntity entity = response.getEntity();
                // A response without an entity throws a NullPointerException here, which the
                // generic catch absorbs, so content stays null.
                inputStream = entity.getContent();

                content = inputStream;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        } else {
            return content;
        }
    }

    /**
     * Uses the same 10 s poll as getMetodResponse, cancels the request when the limit is reached,
     * and returns inputStream in every case.
     */
    public static InputStream getVerifyMetodResponse() {
        int num = 0;
        isCancel = false;
        while (true) {
            if (inrequestProc == true && num < 100 && !isCancel) {
                num++;
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }
        if (num >= 100) {
            httpCancelRequest();
            isCancel = false;
        }
        return inputStream;
    }

    /**
     * Flags a cancel only while a request is running, aborts whichever request field is still set
     * and then shuts down the client's connection manager; any exception is logged and dropped.
     */
    public static void httpCancelRequest() {
        try {
            if (inrequestProc == true) {
                isCancel = true;
            }
            if (postRequest != null) {
                if (!postRequest.isAborted()) {
                    postRequest.abort();
                    postRequest = null;
                }
            }
            if (getRequest != null) {
                if (!getRequest.isAborted()) {
                    getRequest.abort();
                    getRequest = null;
                }
            }
            // The client field is not cleared, but every request method builds a fresh client
            // before its next use.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Log.e("", "" + e);
        }
    }

    /**
     * Closes the image stream of the last verify-code request, which gives its connection back.
     */
    public static void disconnectCodeConn() {
        try {
            if (inputStream != null) {
                inputStream.close();
                // Nulled so a repeated call does nothing.
                inputStream = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Creates the list and starts RequestQueueTask on its own thread; calling it again replaces
     * the list.
     */
    public static void init() {
        requestList = new ArrayList<DeviceUtils>();
        RequestQueueTask requestQueueTask = new RequestQueueTask();
        new Thread(requestQueueTask).start();
    }

    /**
     * Sends the JSON as a UTF-8 body with JSON Accept and Content-type headers. It returns the
     * body, "6033" for any SSLException, or "" for any other failure and for a URL without the
     * "http" prefix.
     */
    public static String post(String URI_WS, String JSON, Context context) {

        String ret = "";
        // "https" is tested first because it also starts with "http"; plain http uses a default
        // client without the custom socket factory.
        if (URI_WS.startsWith("https")) {
            client = getNewHttpClient(context);
        } else {
            if (URI_WS.startsWith("http")) {
                client = new DefaultHttpClient();
            } else {
                return ret;
            }
        }
        try {
            postRequest = new HttpPost(URI_WS);
            StringEntity entity = new StringEntity(JSON, "UTF-8");
            postRequest.setEntity(entity);
            postRequest.setHeader("Accept", "application/json");
            postRequest.setHeader("Content-type", "application/json");
            HttpResponse response = client.execute(postRequest);
            postRequest = null;
            ret = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            postRequest = null;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            postRequest = null;
            e.printStackTrace();
        } catch (javax.net.ssl.SSLException e) {
            postRequest = null;
            e.printStackTrace();
            ret =  "6033";
        }catch (IOException e) {
            postRequest = null;
            e.printStackTrace();
        } catch (org.apache.http.ParseException e) {
            postRequest = null;
            e.printStackTrace();
        } catch (Exception e) {
            postRequest = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sleeps 300 ms per tick for up to 400 ticks, about 120 s, then reports "http cancel" or "time
     * out" the same way as getMetodResponse.
     */
    public static String postMetodResponse() {
        int num = 0;
        isCancel = false;
        while (true) {
            if (inrequestProc == true && num < 400 && !isCancel) {
                num++;
                try {
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }
        if (isCancel) {
            postResponse = "http cancel";
            isCancel = false;
        }
        if (num >= 400) {
            postResponse = "time out";
            httpCancelRequest();
            isCancel = false;
        }
        return postResponse;
    }

    /**
     * Returns true only when execute completes without throwing; the status code and body are not
     * read. It builds its client through getHttpClientVag with a null context.
     */
    public static boolean verifyCer(String preURI) {
        boolean ret = false;
        client = getHttpClientVag();
        if (client != null) {
            getRequest = new HttpGet();
            if (getRequest != null) {
                try {
                    getRequest.setURI(new URI(preURI));
                } catch (URISyntaxException e) {
                    return ret;
                }
                try {
                    client.execute(getRequest);
                    getRequest = null;
                    ret = true;
                } catch (ClientProtocolException e) {

                }catch (SSLPeerUnverifiedException e){
                    Log.e(TAG, e.toString());
                }
                catch (javax.net.ssl.SSLException e) {
                    Log.e(TAG, e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
