/*
 * Runs a payment through a gateway page inside a WebView and hands the outcome to StatusActivity.
 * On create, a background task posts the access code and order id to a key URL, strips the reply
 * to text and, if that text is usable, encrypts the amount, currency and student merchant
 * parameters with it. Back on the UI thread the task builds the billing form, adds the encrypted
 * value and posts it into the WebView. When a page whose URL contains /crh.aspx finishes loading,
 * its body HTML is read back, checked against the values that were sent and mapped to a status
 * message. Each step appends a marker to the shared builder sb, which onDestroy prints and sends
 * to the backend along with the final HTML.
 */
package com.niit.parentapp.CCAvenue_utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends Activity {
    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * instance of this activity.
     */
    public static Activity webViewActivity;
    ServiceHandler sh;
    private ProgressDialog dialog;
    private Context context;
    private Intent mainIntent;
    private String vResponse, encVal;
    private String html, status = "";
    private String reciptID = null;
    private int paymentSessionId = 0;
    /**
     * Each marker starts with a newline, so every step appears on its own line in the sb trail.
     * onPostExecute also looks for INITIAL_RENDING_FAIL in that trail to decide whether to close
     * the screen.
     */
    String ANDROID_COMES_TO_CC_AVENUE_WEBVIEW_PAYMENT_PAGE = "\nANDROID_COMES_TO_CC_AVENUE_WEBVIEW_PAYMENT_PAGE";
    String GETTING_ENCRYPTED_VALUE = "\nGETTING_ENCRYPTED_VALUE";
    String RENDERING_DONE = "\nRENDERING_DONE";
    String RENDERING_IN_PROGRESS_START_IN_BACKGROUND =
            "\nRENDERING_IN_PROGRESS_START_IN_BACKGROUND";
    String INITIAL_RENDING_FAIL =
            "\nINITIAL_RENDING_FAIL";
    String GET_FINAL_PAGE_LOADED_URL =
            "\nGET_FINAL_PAGE_LOADED_URL";
    String GET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT =
            "\nGET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT";
    String GET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS =
            "\nGET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS";
    String AFTER_PAYMENT_FROM_CCAVENUE_HTML_COMES_FROM_BACKEND =
            "\nAFTER_PAYMENT_FROM_CCAVENUE_HTML_COMES_FROM_BACKEND";
    String DATA_SEND_TO_PAYMENT_STATUS_SCREEN =
            "\nDATA_SEND_TO_PAYMENT_STATUS_SCREEN";
    String GET_FINAL_PAGE_LOADING_ERROR =
            "\nGET_FINAL_PAGE_LOADING_ERROR ";
    String GETTING_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU =
            "\nGETTING_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU ";
    String GETTING_FAIL_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU_INSIDE_CATCH =
            "\nGETTING_FAIL_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU_INSIDE_CATCH";
    String PLAYMENT_LOADING_PAGE_INITIATE =
            "\nPLAYMENT_LOADING_PAGE_INITIATE";
    String PLAYMENT_LOADING_PAGE_INITIATE_FAIL =
            "\nPLAYMENT_LOADING_PAGE_INITIATE_FAIL";


    /**
     * Holds the body HTML read from the result page. It stays empty if that page never loads, and
     * callSendResponseLogAPI sends it as the response field.
     */
    String finaHtml = "";
    /**
     * Step trail appended from both the background thread and the UI thread. AsyncTask runs
     * doInBackground before onPostExecute, so those appends happen one after another.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        mainIntent = getIntent();
        Log.i("Bundle data", "" + mainIntent.toString());
        webViewActivity = this;
        // Resets this preference to empty, so any value that onDestroy appends to the log was
        // stored after this attempt began.
        SharedPrefUtils.saveData(this, "PREF_CCAVENUE_RSA_RESPONSE_CODE",
                "");
        // Starts the chain: onPreExecute shows the dialog, doInBackground prepares encVal, and
        // onPostExecute loads the gateway page.
        new RenderView().execute();
    }

    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns an HTML reply into trimmed plain text, using the flagged fromHtml on API 24 and above
     * and the older overload below that. It returns "" for null input or when parsing throws, so
     * the caller never gets null. Example: "<p> key </p>" becomes "key".
     */
    public String stripHtml(String html) {
        if (html != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String data = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
                    sb.append(PLAYMENT_LOADING_PAGE_INITIATE + " " + data);
                    return data;
                } else {
                    String data = Html.fromHtml(html).toString().trim();
                    sb.append(PLAYMENT_LOADING_PAGE_INITIATE + " " + data);
                    return data;
                }
            } catch (Exception ex) {
                sb.append(PLAYMENT_LOADING_PAGE_INITIATE_FAIL);
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The cast is needed because the static field is typed as Activity. The result is null until
     * onCreate has run once.
     */
    public static WebViewActivity getInstance() {
        return (WebViewActivity) webViewActivity;
    }

    private class RenderView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(WebViewActivity.this);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                // Showing a dialog on a finishing activity can throw, so it is only shown while
                // the activity is still active.
                if (WebViewActivity.this != null && !WebViewActivity.this.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            sh = new ServiceHandler();
            sb.append(ANDROID_COMES_TO_CC_AVENUE_WEBVIEW_PAYMENT_PAGE);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Defaults to 0 when the extra is absent. It is read here on the background thread and
            // later passed to StatusActivity.
            paymentSessionId = mainIntent.getIntExtra("paymentSessionId", 0);
            params.add(new BasicNameValuePair("access_code", mainIntent.getStringExtra("access_code"))); //Access Code String
            params.add(new BasicNameValuePair("order_id", mainIntent.getStringExtra("order_id")));
            Log.i("Params", "---->" + params.toString());
            // Missing extras become the literal text "null" through string concatenation. Example:
            // a key URL ending in "?x=1" with vendor_info "V1" gives "?x=1&vcode=V1".
            String url = mainIntent.getStringExtra("rsa_key_url") + "&vcode=" + mainIntent.getStringExtra("vendor_info");
            String vResponse = sh.makeServiceCall(url, ServiceHandler.POST,
                    params, getApplicationContext(), 0);

            // Because stripHtml never returns null, an empty string is what marks a failed or
            // missing reply.
            String vRSAKey = stripHtml(vResponse);      // will contain RSA Key
            Log.i("CCResponse", "-------------->" + vRSAKey);

            // Encryption goes ahead only when the stripped reply is non-empty and contains no
            // "ERROR". Otherwise the fail marker is logged, encVal stays null, and onPostExecute
            // closes the activity.
            if (!ServiceUtility.chkNull(vRSAKey).equals("")
                    && ServiceUtility.chkNull(vRSAKey).toString().indexOf("ERROR") == -1) {
                sb.append(RENDERING_IN_PROGRESS_START_IN_BACKGROUND);
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams("amount", mainIntent.getStringExtra("amount")));
                vEncVal.append(ServiceUtility.addToPostParams("currency", mainIntent.getStringExtra("currency")));
                String studentName = mainIntent.getStringExtra("student_name");
                String admissionNumber = mainIntent.getStringExtra("admission_number");
                String classSectionId = mainIntent.getStringExtra("class_section_id");
                // The three values are joined with no separator. For example, "Asha", "A12" and
                // "7" give "Asha" + "A12" + "7" = "AshaA127", and any missing extra contributes
                // "null".
                String result = studentName+admissionNumber+classSectionId;
                vEncVal.append(ServiceUtility.addToPostParams("merchant_param", mainIntent.getStringExtra("student_name")));
                vEncVal.append(ServiceUtility.addToPostParams("merchant_param1", result));
                vEncVal.append(ServiceUtility.addToPostParams("merchant_param2", mainIntent.getStringExtra("admission_number")));
                vEncVal.append(ServiceUtility.addToPostParams("merchant_param3", mainIntent.getStringExtra("class_section_id")));
                vEncVal.append(ServiceUtility.addToPostParams("merchant_param4", mainIntent.getStringExtra("student_id")));

                // Drops the last character of the joined pairs before encrypting; at least one
                // pair is always appended, so the string is never empty. The stripped key reply is
                // passed as the key.
                encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), vRSAKey);        //encrypt the parameters with the RSA key
            }else {
                sb.append(INITIAL_RENDING_FAIL);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sb.append(RENDERING_DONE);
            // The fail marker written in doInBackground is the only signal passed between the two
            // threads. When it is present, the activity finishes before any WebView setup.
            if (sb.toString().contains(INITIAL_RENDING_FAIL)) {
                finish();
                return;
            }

            final WebView webview = (WebView) findViewById(R.id.webview);
            // JavaScript must be on for evaluateJavascript to return the page body below.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    sb.append(GET_FINAL_PAGE_LOADED_URL + " " + url);

                    // Only a URL containing "/crh.aspx" is treated as the result page. Every other
                    // page is shown to the user so they can complete payment.
                    if (url.indexOf("/crh.aspx") != -1) {
                        sb.append(GET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT);
                        // The result page is hidden while its HTML is read and the status screen
                        // opens.
                        webview.setVisibility(View.INVISIBLE);
                        // The WebView passes the script's result JSON-encoded, so the markup
                        // arrives as a quoted string with escaped characters.
                        webview.evaluateJavascript("(function(){return window.document.body.outerHTML})();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String html) {
                                Log.e("HTML STRING", "" + html.indexOf("order_id"));
                                // The response must echo the values that were sent, otherwise it was tampered with
                                boolean tampering = false;
                                // All five values must appear in the form "name = value". For
                                // example, order_id "1001" requires the text "order_id = 1001". A
                                // single missing value sets tampering.
                                if (!(html.contains("order_id = " + mainIntent.getStringExtra("order_id"))
                                        && html.contains("merchant_param4 = " + mainIntent.getStringExtra("student_id"))
                                        && html.contains("merchant_param2 = " + mainIntent.getStringExtra("admission_number"))
                                        && html.contains("merchant_param3 = " + mainIntent.getStringExtra("class_section_id"))
                                        && html.contains("mer_amount = " + mainIntent.getStringExtra("amount")))
                                        ) {
                                    tampering = true;
                                }

                                sb.append(AFTER_PAYMENT_FROM_CCAVENUE_HTML_COMES_FROM_BACKEND + " " + html);
                                finaHtml = html;
                                // Checks run in order and the first match wins. Text with none of
                                // the three statuses maps to status_not_known.
                                if (html.contains("order_status = Failure")) {
                                    status = getString(R.string.transaction_declined);
                                } else if (html.contains("order_status = Success")) {
                                    status = getString(R.string.transaction_success);
                                } else if (html.contains("order_status = Aborted")) {
                                    status = getString(R.string.transaction_cancelled);
                                } else {
                                    status = getString(R.string.status_not_known);
                                }
                                // Applied last, so a tampering result replaces whatever
                                // order_status produced, including Success.
                                if (tampering) {
                                    status = "Transaction interrupted due to parameter tampering.";
                                }
                                sb.append(DATA_SEND_TO_PAYMENT_STATUS_SCREEN + " "
                                        + "status " + status + " paymentSessionId " + paymentSessionId);
                                if (mainIntent != null) {
                                    String orderID = mainIntent.getStringExtra("order_id");
                                    String receiptID = mainIntent.getStringExtra("receiptID");
                                    String month = mainIntent.getStringExtra("month");
                                    sb.append(DATA_SEND_TO_PAYMENT_STATUS_SCREEN + " "
                                            + "orderID " + orderID + " receiptId " + receiptID + " month " + month);
                                }
                                // Starts StatusActivity without finishing this one. Its onDestroy,
                                // and with it the log upload, runs only when the activity is later
                                // destroyed.
                                Intent transIntent = new Intent(WebViewActivity.this, StatusActivity.class);
                                transIntent.putExtra("transation_status", status);
                                transIntent.putExtra("paymentSessionId", paymentSessionId);
                                transIntent.putExtra("order_id", mainIntent.getStringExtra("order_id"));
                                transIntent.putExtra("receipt_id", mainIntent.getStringExtra("receiptID"));
                                transIntent.putExtra("month", mainIntent.getStringExtra("month"));
                                transIntent.putExtra("FROM_SCREEN", "PG017");
                                startActivity(transIntent);

                            }
                        });
                    }else {
                        sb.append(GET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS);
                        webview.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    sb.append(GET_FINAL_PAGE_LOADING_ERROR);
                    Toast.makeText(getApplicationContext(), "Oh no! " + description,
                            Toast.LENGTH_SHORT).show();
                }
            });

            // Built on the UI thread from intent extras. enc_val is added only when doInBackground
            // set encVal.
            StringBuffer params = new StringBuffer();
            params.append(ServiceUtility.addToPostParams("access_code", mainIntent.getStringExtra("access_code")))
                    .append(ServiceUtility.addToPostParams("merchant_id", mainIntent.getStringExtra("merchant_id")))
                    .append(ServiceUtility.addToPostParams("order_id", mainIntent.getStringExtra("order_id")))
                    .append(ServiceUtility.addToPostParams("redirect_url", mainIntent.getStringExtra("redirect_url")))
                    .append(ServiceUtility.addToPostParams("cancel_url", mainIntent.getStringExtra("cancel_url")))
                    .append(ServiceUtility.addToPostParams("billing_name", mainIntent.getStringExtra("billing_name")))
                    .append(ServiceUtility.addToPostParams("billing_address", mainIntent.getStringExtra("billing_address")))
                    .append(ServiceUtility.addToPostParams("billing_city", mainIntent.getStringExtra("billing_city")))
                    .append(ServiceUtility.addToPostParams("billing_state", mainIntent.getStringExtra("billing_state")))
                    .append(ServiceUtility.addToPostParams("billing_country", mainIntent.getStringExtra("billing_country")))
                    .append(ServiceUtility.addToPostParams("billing_zip_code", mainIntent.getStringExtra("billing_zip_code")))
                    .append(ServiceUtility.addToPostParams("billing_number", mainIntent.getStringExtra("billing_number")))
                    .append(ServiceUtility.addToPostParams("billing_email_id", mainIntent.getStringExtra("billing_email_id")))
                    .append(ServiceUtility.addToPostParams("split_data", mainIntent.getStringExtra("split_data")));
            if (encVal != null) {
                sb.append(GETTING_ENCRYPTED_VALUE + " " + encVal);
                // The encrypted value is URL-encoded so its characters survive as form data.
                params.append(ServiceUtility.addToPostParams("enc_val", URLEncoder.encode(encVal)));
            }
            // Removes the final character, the same step as in doInBackground; the string is never
            // empty because pairs are always appended.
            String vPostParams = params.substring(0, params.length() - 1);
            try {
                sb.append(GETTING_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU + " vPostParams " + vPostParams);
                Log.e("UrlParams", vPostParams);
                // Posting the form starts the page loads that onPageFinished watches. A thrown
                // exception is logged and shown as a toast, and the activity stays open.
                webview.postUrl(Constants.TRANS_URL, EncodingUtils.getBytes(vPostParams, "BASE64"));
            } catch (Exception e) {
                sb.append(GETTING_FAIL_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU_INSIDE_CATCH + " " + e.getMessage());
                showToast("Exception occured while opening webview.");
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Prints the whole step trail before the upload adds the preference line.
        System.out.println(">>>>>>>>>>>>> ccavenue >>>>" + sb);

        // The log is sent only when a network is available; otherwise the trail is only printed.
        if (CommonUtils.isNetworkAvailable(this)) {
            sb.append("\nAppConstants.PREF_CCAVENUE_RSA_RESPONSE_CODE -> "+SharedPrefUtils.getStringData(this, "PREF_CCAVENUE_RSA_RESPONSE_CODE"));
            callSendResponseLogAPI();
        }
        // Dismisses a dialog that is still showing, so it does not outlive its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Collects identity data from saved preferences and the trail from this activity, then posts
     * them with callSaveResponseLog.
     */
    private void callSendResponseLogAPI() {
        ApiResponse apiResponse;
        String loginData = CommonUtils.getPreferences(this, "loginResponseData");
        Gson gson = new Gson();
        // Requires the stored login JSON to parse to an ApiResponse with a studentProfile, because
        // userID, schoolID and sessionID are read from it below.
        apiResponse = gson.fromJson(loginData, ApiResponse.class);
        String vendor_code = "";
        String amount = "";
        RequestApi requestApi = new RequestApi();
        // Order id, amount and vendor code come from the starting intent when it is present;
        // otherwise amount and vendor code stay "".
        if (mainIntent != null) {
            requestApi.orderID = mainIntent.getStringExtra("order_id");
            amount = mainIntent.getStringExtra("amount");
            vendor_code = mainIntent.getStringExtra("vendor_info");
        }
        requestApi.amount = amount;//keep amount here from payment intent screen
        requestApi.vendor_code = vendor_code;
        requestApi.response = finaHtml;
        requestApi.level = sb.toString();

        requestApi.userID = apiResponse.userID; //user ID
        requestApi.schoolID = apiResponse.schoolID; //school id
        // The student_id preference must hold a decimal number, because Long.valueOf throws
        // otherwise.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
        requestApi.sessionID = apiResponse.studentProfile.sessionID; //session id
        requestApi.schoolURL = CommonUtils.getPreferences(this, "schoolUrl"); //selected school url

        Call<ApiResponse> apiResponseCall = APIExecutor.getApiService().callSaveResponseLog(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));

        // The call is queued asynchronously, so onDestroy returns without waiting for it.
        apiResponseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {


            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {


            }
        });
    }
}
