/*
 * Sends HTTP requests for the payment flow and returns response bodies as strings, through three
 * separate paths. makeServiceCall uses the Apache client with form-encoded parameters, retries
 * itself while the body is empty, and leaves a trace string in shared preferences.
 * callWorkingKeyUrl issues a bare GET or POST with no parameters. getServiceResponse uses
 * HttpsURLConnection, builds the query or request body with getQuery, and reads either the success
 * or the error stream through readStream. makeServiceCall and callWorkingKeyUrl both write and
 * return the public response field, so a failed call can return the text a previous call left
 * there.
 */
package com.niit.parentapp.CCAvenue_utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.niit.parentapp.utils.SharedPrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

/**
 * htp Request handler class
 * Performs  actual Request and gets response
 */
public class ServiceHandler {
    /**
     * GET and POST select the branch in makeServiceCall and callWorkingKeyUrl; getServiceResponse
     * takes its method as a string instead.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int SC_BAD_REQUEST = 400;
    /**
     * Connect timeout in milliseconds (20 seconds), set only on getServiceResponse connections and
     * nowhere on the Apache client paths.
     */
    private static final int CONNECTION_TIMEOUT = 20000;
    private static final String TAG = "ServiceClass";
    /**
     * Shared result slot: makeServiceCall and callWorkingKeyUrl assign it and return it. Recursive
     * retries in makeServiceCall hand their result back to the outer call only through this field.
     */
    public String response = null;

    /***
     * Method  is use for make service call.
     * @param url url of the service
     * @param method it has GET tag or POST tag
     * @param params List<NameValuePair> parameters
     * @param context context used to store the call trace
     * @param count number of attempts made so far
     * @return String response string
     */



    public String makeServiceCall(final String url, int method, List<NameValuePair> params, Context context,int count) {
        // msg gathers a trace of the steps reached, the status code, any exception text and the
        // attempt count, and is saved to preferences at the end.
        String msg = "url-> "+url +" -> "+params;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;
            httpClient.getParams().setParameter(HttpProtocolParams.USER_AGENT,"Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");

            if (method == POST) {
                msg = msg + " -> inside post ";
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    // The parameter list becomes a form-encoded request body; with null params the
                    // POST is sent without a body.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }



                msg = msg +" -> before execute ";
                httpResponse = httpClient.execute(httpPost);
                msg = msg +" -> after execute ";

                if (httpResponse !=null &&  httpResponse.getStatusLine()!=null) {

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    msg = msg +" ->code  "+httpResponse.getStatusLine().getStatusCode();

                }



            } else if (method == GET) {
                if (params != null) {

                    // Parameters are percent-encoded as UTF-8 and appended after "?", e.g. [a=1,
                    // b=x y] gives url?a=1&b=x+y.
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    String getUrl = "";
                    getUrl = getUrl.concat(url).concat("?").concat(paramString);

                    HttpGet httpGet = new HttpGet(getUrl);
                    httpResponse = httpClient.execute(httpGet);


                } else {
                    HttpGet httpGet = new HttpGet(url);
                    httpResponse = httpClient.execute(httpGet);
                }
            }
            // Reached only when execute returned; an exception jumps to the catch blocks and
            // leaves response as it was.
            this.response = EntityUtils.toString(httpResponse.getEntity());

            if  (this.response==null) {
                this.response ="";
            }

        } catch (UnsupportedEncodingException e) {
            msg = msg +" -> exception UnsupportedEncodingException "+e.getMessage();
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            msg = msg +" exception ClientProtocolException "+e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            msg = msg +" -> exception IOException "+e.getMessage();
            e.printStackTrace();
        }
        catch (Exception e) {
            msg = msg +"  -> exception Exception "+e.getMessage();
            e.printStackTrace();
        }



        // An empty body counts as failure: count is incremented and the call repeats while count
        // is at most 6. Starting from 0, a call that keeps failing runs 7 times in all (counts 0
        // to 6) and then gives up with an empty string. The retry's result lands in this.response,
        // which this frame returns.
        if (TextUtils.isEmpty(this.response)) {
            this.response = "";
            ++count;
            if (count <= 6) {
                //recursively call serviceCall
                makeServiceCall(url, method, params,context,count);
            }

        }


        msg = msg  + "  -> count "+count;
        // Each recursive frame saves its own trace here, and outer frames save after their inner
        // ones return, so the stored value ends as the outermost call's trace.
        SharedPrefUtils.saveData(context,"PREF_CCAVENUE_RSA_RESPONSE_CODE",msg+"");


        return this.response;
    }


    /**
     * Fetches workingKeyURL with no body or parameters and returns its body. Unlike
     * makeServiceCall it neither retries nor treats an empty body specially, and on a caught
     * exception it returns the response field unchanged.
     */
    public String callWorkingKeyUrl(String workingKeyURL, int method){
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();


            httpclient.getParams().setParameter(HttpProtocolParams.USER_AGENT,"Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");

            HttpResponse httpResponse = null;
            if(method == POST){
                HttpPost httpPost = new HttpPost(workingKeyURL);
                httpResponse = httpclient.execute(httpPost);


            } else if (method == GET) {
                HttpGet httpGet = new HttpGet(workingKeyURL);
                httpResponse = httpclient.execute(httpGet);

            }
            response = EntityUtils.toString(httpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

        return response;

    }


    /***
     * Method is use to get service response.
     * @param url url of the service
     * @param method it has GET tag or POST tag
     * @param hashMap paramas of the service
     * @return String response string, or null on failure
     */


    public String getServiceResponse(String url, String method, HashMap<String, String> hashMap) {
        Log.e("ServiceCall","url "+url);

        HttpsURLConnection conn = null;

        try {
            // Only the method strings GET and POST are handled, case-insensitively. Any other
            // value leaves conn null, the resulting exception is caught, and null is returned.
            if (method.equalsIgnoreCase("POST")) {
                URL requestUrl = new URL(url);
                conn = (HttpsURLConnection) requestUrl.openConnection();
            } else if (method.equalsIgnoreCase("GET")) {
                // GET sends the parameters in the URL; an empty map still yields a trailing "?".
                String urlWithQuery = url+"?"+getQuery(hashMap);
                URL requestUrl = new URL(urlWithQuery);
                conn = (HttpsURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");
                conn.setRequestMethod("GET");
            }

            if (method.equalsIgnoreCase("POST")) {


                // POST connections get their own SSLContext, initialised with the default key and
                // trust managers (the null arguments) and a fresh SecureRandom, and installed only
                // on this connection.
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(null, null, new SecureRandom());
                conn.setSSLSocketFactory(context.getSocketFactory());
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");
                conn.setRequestMethod(method);

                conn.setDoInput(true);
                // setDoOutput(true) must precede getOutputStream, which carries the form body
                // below.
                conn.setDoOutput(true);
                /**
                 * Verify Host connection (this connection only)
                 */
                conn.setHostnameVerifier(new HostVerifier());

                /**
                 * Writes hash map to connection
                 */
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body uses the same key=value&... encoding as a GET query.
                writer.write(getQuery(hashMap));
                writer.flush();
                writer.close();
                os.close();
            }

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            int status = conn.getResponseCode();



            Log.e("STATUS","status code "+status);

            /***
             * Reading input and error stream
             */

            return readStream(status >= HttpURLConnection.HTTP_BAD_REQUEST ? new BufferedInputStream(conn.getErrorStream()) : new BufferedInputStream(conn.getInputStream()));


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs on every path; when conn is null, the exception from disconnect is
                // swallowed here.
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Method to read stream data
     * @param in stream to read
     * @return String result
     */

    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));


            String line = "";

            // Line breaks are dropped, so a body "a\nb" comes back as "ab". If reading fails
            // midway, the text read so far is returned.
            while ((line = reader.readLine()) != null) {

                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Method to get Query string
     * @param params base params
     * @return String
     * @throws UnsupportedEncodingException
     */

    private String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs follow HashMap iteration order, which is unspecified. Keys and values are
        // form-encoded, e.g. {q=a b} becomes q=a+b, and an empty map gives an empty string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Class to verify host
     */

    public class HostVerifier implements HostnameVerifier {

        /**
         * Installed only on POST connections in getServiceResponse, where it takes the place of
         * the default check, so every other host is refused even with a valid certificate.
         */
        @Override
        public boolean verify(String hostName, SSLSession session) {

            Log.i(TAG, "HOST NAME " + hostName);
            // The listed host is approved only when its certificate names it.
            if (hostName.contentEquals("203.0.113.10")
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session)) {
                Log.i(TAG, "Approving certificate for host " + hostName);
                return true;
            } else {
                return false;
            }
        }
    }
}
