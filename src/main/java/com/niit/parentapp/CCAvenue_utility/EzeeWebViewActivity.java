/*
 * Runs one payment through an external gateway inside a WebView, using the order, billing and
 * gateway details passed in the launching intent. On create it sends a rendering request to the
 * URL in the intent. When that request succeeds, it reports the returned transaction id to the
 * backend and loads the returned pay URL. A WebViewClient watches each finished page, and once the
 * gateway's response handler page appears it reads that page's HTML, turns its txn_status text
 * into a status message and opens StatusActivity. Every step appends a marker to the shared trace
 * `sb`, which onDestroy uploads when the network is available.
 */
package com.niit.parentapp.CCAvenue_utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.niit.parentapp.R;
import com.niit.parentapp.model.EzeepayResponse;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;
import com.niit.parentapp.webApi.RequestApiForEzeePay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EzeeWebViewActivity extends Activity {
    ServiceHandler sh;

    private ProgressDialog dialog;
    private Intent mainIntent;
    private String encVal;
    private String html;
    private String vResponse;
    /**
     * Set from the response handler page's HTML just before the status screen is started.
     */
    private String status = "";
    private String reciptID = null;
    private int month;
    private Context context;
    /**
     * Read from the intent, defaulting to 0. It is sent to StatusActivity and used as sessionID
     * when the transaction id is recorded.
     */
    private int paymentSessionId = 0;

    /**
     * Trace markers: each one starts with a newline, so every entry appended to `sb` begins on its
     * own line of the uploaded log.
     */
    String RENDERING_API_REQUEST_PARAMETER = "\nRENDERING_API_REQUEST_PARAMETER";
    String ANDROID_COMES_TO_EZEEPAY_WEBVIEW_PAYMENT_PAGE = "\nANDROID_COMES_TO_EzeePay_WEBVIEW_PAYMENT_PAGE";
    String GETTING_ENCRYPTED_VALUE = "\nGETTING_ENCRYPTED_VALUE";
    String RENDERING_DONE = "\nRENDERING_DONE";
    String RENDERING_IN_PROGRESS_START_IN_BACKGROUND = "\nRENDERING_IN_PROGRESS_START_IN_BACKGROUND";
    String INITIAL_RENDING_FAIL = "\nINITIAL_RENDING_FAIL";
    String GET_FINAL_PAGE_LOADED_URL = "\nGET_FINAL_PAGE_LOADED_URL";
    String GET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT = "\nGET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT";
    String GET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS = "\nGET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS";
    String AFTER_PAYMENT_FROM_CCAVENUE_HTML_COMES_FROM_BACKEND = "\nAFTER_PAYMENT_FROM_EzeePay_HTML_COMES_FROM_BACKEND";
    String DATA_SEND_TO_PAYMENT_STATUS_SCREEN = "\nDATA_SEND_TO_PAYMENT_STATUS_SCREEN";
    String GET_FINAL_PAGE_LOADING_ERROR = "\nGET_FINAL_PAGE_LOADING_ERROR ";
    String GETTING_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU = "\nGETTING_DECRYPTED_DATA_THAT_IS_READY_FOR_EzeePay";
    String GETTING_FAIL_DECRYPTED_DATA_THAT_IS_READY_FOR_CCAVENU_INSIDE_CATCH = "\nGETTING_FAIL_DECRYPTED_DATA_THAT_IS_READY_FOR_EzeePay_INSIDE_CATCH";
    String PLAYMENT_LOADING_PAGE_INITIATE = "\nPLAYMENT_LOADING_PAGE_INITIATE";
    String PLAYMENT_LOADING_PAGE_INITIATE_FAIL = "\nPLAYMENT_LOADING_PAGE_INITIATE_FAIL";

    String finaHtml = "";
    /**
     * Assigned in onCreate, so it holds whichever instance of this activity was created last.
     * getInstance casts it back.
     */
    public static Activity webViewActivity;
    /**
     * Trace log appended from onCreate, the network callbacks and the WebView callbacks, and
     * uploaded as `level` in onDestroy.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        mainIntent = getIntent();
        webViewActivity = this;
        paymentSessionId = mainIntent.getIntExtra("paymentSessionId", 0);
        // mainIntent must already be assigned here, because callezeePayAPI reads all its extras
        // from it.
        callezeePayAPI();

    }

    public void showToast(String toast) {
        Toast.makeText(EzeeWebViewActivity.this, "Toast: " + toast, Toast.LENGTH_LONG).show();
    }


    /**
     * Converts HTML to trimmed plain text, for example "<p>Hi</p>" becomes "Hi". Which marker is
     * appended depends only on the SDK branch taken: N and above use FROM_HTML_MODE_LEGACY, older
     * levels use the one-argument form.
     */
    public String stripHtml(String html) {
        String text;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
            sb.append(PLAYMENT_LOADING_PAGE_INITIATE + " " + text);
            return text;
        } else {
            text = Html.fromHtml(html).toString().trim();
            sb.append(PLAYMENT_LOADING_PAGE_INITIATE_FAIL + " " + text);
            return text;
        }
    }

    /**
     * Returns whatever activity onCreate last stored, cast to this class.
     */
    public static EzeeWebViewActivity getInstance() {
        return (EzeeWebViewActivity) webViewActivity;
    }

    @Override
    protected void onDestroy() {
        System.out.println(">>>>>>>>>>>>> ccavenue >>>>" + sb);
        // The trace is uploaded only when a network is available at destroy time. Otherwise it is
        // only printed above.
        if (CommonUtils.isNetworkAvailable(EzeeWebViewActivity.this))
            callSendResponseLogAPI();
        super.onDestroy();
    }

    /**
     * Builds a log request from the login data stored as JSON in preferences, the intent extras
     * and the accumulated trace. The request is fire-and-forget: both callbacks are empty, so
     * failures are not reported.
     */
    private void callSendResponseLogAPI() {
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(EzeeWebViewActivity.this, "loginResponseData")
                , ApiResponse.class);
        RequestApi api = new RequestApi();
        String orderId = "", amount = "", postback_url = "", vendor_code = "";
        orderId = mainIntent.getStringExtra("order_id");
        postback_url = mainIntent.getStringExtra("cancel_url");
        // Concatenating with "" turns a missing order_id extra into the text "null" rather than a
        // null field.
        api.orderID = orderId + "";
        api.postback_url = postback_url;
        Log.i("Ezepay save log", "" + postback_url);
        if (mainIntent != null) {
            amount = mainIntent.getStringExtra("amount");
            vendor_code = mainIntent.getStringExtra("vendor_info");
        }
        api.amount = amount;
        api.vendor_code = vendor_code;
        api.response = finaHtml;
        api.level = sb.toString();
        api.userID = loginData.userID;
        api.schoolID = loginData.schoolID;
        // Long.valueOf throws NumberFormatException if the stored student_id is not a plain
        // number.
        api.studentID = Long.valueOf(CommonUtils.getPreferences(EzeeWebViewActivity.this, "student_id"));
        api.sessionID = loginData.studentProfile.sessionID;
        api.schoolURL = CommonUtils.getPreferences(EzeeWebViewActivity.this, "schoolUrl");


        Call<ApiResponse> call = APIExecutor.getApiService().callSaveResponseLog(api);
        System.out.println(getString(R.string.request) + new Gson().toJson(api));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
            }
        });


    }

    /**
     * Shows a progress dialog and builds the gateway request from intent extras and preferences.
     * It appends the request to the trace without its auth key, then enqueues it to the URL from
     * the transaction_url extra. The callbacks close the dialog on both outcomes.
     */
    private void callezeePayAPI() {
        final String message = getString(R.string.please_wait);
        final ProgressDialog progressDialog = ProgressDialog.show(EzeeWebViewActivity.this, "", message);
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(EzeeWebViewActivity.this, "loginResponseData")
                , ApiResponse.class);

        RequestApiForEzeePay apiForEzeePay = new RequestApiForEzeePay();
        String orderid = "", amount = "", schoolId = "";

        // The cancel_url extra is sent to the gateway as the postback URL.
        String postback_url = mainIntent.getStringExtra("cancel_url");
        Log.i("Ezepay api url", "" + postback_url);

        sb.append(ANDROID_COMES_TO_EZEEPAY_WEBVIEW_PAYMENT_PAGE);

        orderid = mainIntent.getStringExtra("order_id");
        String auth_key = "";
        String platform_type = "Mobile";
        String firstname = "";
        String email = "", phone = "", pay_category = "School Fee", owner_id = "", rendering_url = "";
        if (mainIntent != null) {
            amount = mainIntent.getStringExtra("amount");
            auth_key = mainIntent.getStringExtra("working_key_url");
            firstname = mainIntent.getStringExtra("billing_name");
            email = mainIntent.getStringExtra("billing_email_id");
            phone = mainIntent.getStringExtra("billing_number");
            schoolId = mainIntent.getStringExtra("school_id");
            System.out.println(">>>>>>>>>>> scholID" + mainIntent.getStringExtra("school_id") + " " + schoolId);
            String schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            System.out.println(">>>>>>>>>>> schoolUrl " + schoolUrl);
            String[] parts = schoolUrl.split("/");
            // owner id is the last path segment of the school URL
            owner_id = schoolUrl.substring(schoolUrl.lastIndexOf("/") + 1);
        }


        apiForEzeePay.amount = amount;
        apiForEzeePay.auth_key = auth_key;
        apiForEzeePay.firstname = firstname;
        apiForEzeePay.email = email;
        apiForEzeePay.phone = phone;
        apiForEzeePay.pay_category = pay_category;
        apiForEzeePay.platform_type = platform_type;
        apiForEzeePay.school_id = schoolId;
        apiForEzeePay.owner_id = owner_id;
        apiForEzeePay.order_id = orderid;
        apiForEzeePay.postback_url = postback_url;
        rendering_url = mainIntent.getStringExtra("transaction_url");
        Gson gson = new Gson();
        // The request as logged and traced, without its auth key.
        JsonObject loggedRequest = gson.toJsonTree(apiForEzeePay).getAsJsonObject();
        loggedRequest.remove("auth_key");
        String reuestJson = gson.toJson(loggedRequest);
        Log.i("Rendring", "Api request" + reuestJson);
        sb.append(RENDERING_API_REQUEST_PARAMETER + reuestJson);
        sb.append(RENDERING_IN_PROGRESS_START_IN_BACKGROUND);
        Call<ApiResponse> call = APIExecutor.getApiService().callEzeePayApi(rendering_url, apiForEzeePay);
        System.out.println(getString(R.string.request) + reuestJson);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                // The dismiss is wrapped in try so that a failing dismiss cannot stop the response
                // handling below.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("Rendring", "Api request" + new Gson().toJson(response.body()));
                sb.append(RENDERING_DONE + postback_url);
                // A null body, such as from an error status code, only logs the HTTP code. A body
                // whose status is not "Success" is ignored, so no page is loaded in either case.
                if (response.body() != null) {
                    if (response.body().status!= null && response.body().status.equalsIgnoreCase("Success")) {
                        EzeepayResponse ezeepayResponse = new EzeepayResponse();
                        ezeepayResponse = response.body().data;

                        String payUrl = ezeepayResponse.getPay_url();
                        String txn_id = ezeepayResponse.getTxn_id();
                        Log.i("url pay url", txn_id);
                        // The transaction id is recorded with the backend before the pay page
                        // loads. That call shows its own progress dialog.
                        callUpdateTxnId(ezeepayResponse.getTxn_id(), payUrl);


                        WebView webview = (WebView) findViewById(R.id.webview);
                        WebSettings webSettings = webview.getSettings();
                        // JavaScript is enabled so the gateway pages can run and
                        // evaluateJavascript can later read the handler page.
                        webSettings.setJavaScriptEnabled(true);
                        webview.loadUrl(payUrl);
                        /* WebViewClient to track url */
                        webview.setWebViewClient(new WebViewClient() {



                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(webview, url);

                                System.out.println("url >>>>>>>>>>>>>>>> " + url);
                                sb.append(GET_FINAL_PAGE_LOADED_URL + " " + url);

                                // A case-insensitive substring match, including the "?", so only
                                // handler URLs that carry a query string count as the final page.
                                if (url.toLowerCase().indexOf("/ezeepayresponsehandler.aspx?") != -1) {
                                    sb.append(GET_FINAL_PAGE_LOADED_DATA_THAT_IS_READY_TO_UPDATE_PAYMENT);
                                    // The handler page is hidden so the user does not see the raw
                                    // response page while it is read.
                                    webview.setVisibility(View.INVISIBLE);
                                    // The callback receives the script's result as a JSON-encoded
                                    // string literal, so the HTML arrives quoted and escaped.
                                    webview.evaluateJavascript("(function(){return window.document.body.outerHTML})();", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String html) {
                                            Log.e("HTML STRING", "" + html);
                                            sb.append(AFTER_PAYMENT_FROM_CCAVENUE_HTML_COMES_FROM_BACKEND + " " + html);

                                            // The checks run in this order, so a page containing
                                            // several txn_status values is classed by the first
                                            // match: FAILED, then SUCCESS, then ABORTED. Any other
                                            // page is classed as unknown.
                                            if (html.contains("txn_status = FAILED")) {
                                                status = getString(R.string.transaction_declined);
                                            } else if (html.contains("txn_status = SUCCESS")) {
                                                status = getString(R.string.transaction_success);
                                            } else if (html.contains("txn_status = ABORTED")) {
                                                status = getString(R.string.transaction_cancelled);
                                            } else {
                                                status = getString(R.string.status_not_known);
                                            }
                                            sb.append(DATA_SEND_TO_PAYMENT_STATUS_SCREEN + " status " + status + " paymentSessionId " + paymentSessionId);
                                            String orderid = "";
                                            String receiptid = "";
                                            String month = "";
                                            if (mainIntent != null) {
                                                orderid = mainIntent.getStringExtra("order_id");
                                                receiptid = mainIntent.getStringExtra("receiptID");
                                                month = mainIntent.getStringExtra("month");
                                            }
                                            // The status screen is given the order, receipt and
                                            // month straight from the launching intent's extras.
                                            Intent intent = new Intent(EzeeWebViewActivity.this, StatusActivity.class);
                                            intent.putExtra("transation_status", status);
                                            intent.putExtra("paymentSessionId", paymentSessionId);
                                            intent.putExtra("order_id", mainIntent.getStringExtra("order_id"));
                                            intent.putExtra("receipt_id", mainIntent.getStringExtra("receiptID"));
                                            intent.putExtra("month", mainIntent.getStringExtra("month"));

                                            intent.putExtra("FROM_SCREEN", "PG025");
                                            startActivity(intent);


                                        }

                                    });
                                } else {
                                    // Any page other than the handler page is shown, so the user
                                    // can work through the gateway's own pages.
                                    sb.append(GET_FINAL_PAGE_LOADED_DATA_THAT_IS_NOT_FOR_PAYMNET_STATUS);
                                    webview.setVisibility(View.VISIBLE);
                                }
                            }
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                                sb.append(GET_FINAL_PAGE_LOADING_ERROR);
                                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                } else {
                    Log.i("Error code", "" + response.code());
                    sb.append("Payment url not found error code" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                // Network or conversion failure: the marker records that rendering never started,
                // and no page is loaded.
                sb.append(INITIAL_RENDING_FAIL);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
            }
        });
    }

    /**
     * Records the gateway's transaction id with the backend, along with the order, vendor, user,
     * student and payment session. The amount comes from the pay_amount preference, not from the
     * intent. If no login data is stored, the request is sent with all fields unset.
     */
    private void callUpdateTxnId(String txnID, String payUrl) {
        // Reads month as an int extra, defaulting to 0 when absent or of another type.
        month = getIntent().getIntExtra("month", 0);
        String message = getString(R.string.please_wait);
        final ProgressDialog progressDialog = ProgressDialog.show(EzeeWebViewActivity.this, "", message);
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData")
                , ApiResponse.class);
        RequestApi api = new RequestApi();
        if (loginData != null) {
            String amount = "";
            amount = CommonUtils.getPreferencesString(EzeeWebViewActivity.this, "pay_amount");
            api.orderID = mainIntent.getStringExtra("order_id");
            api.amount = amount;
            api.vendor_code = mainIntent.getStringExtra("vendor_info");
            api.response = "";
            api.request = "";
            api.level = "";
            api.entry_date = "";
            api.userID = loginData.userID;
            api.schoolID = loginData.schoolID;
            api.studentID = Long.valueOf(CommonUtils.getPreferences(EzeeWebViewActivity.this, "student_id"));
            api.sessionID = paymentSessionId;
            // Always sends page 1 with the request.
            api.pageNumber = 1;
            api.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            api.txn_id = txnID;
        }
        Log.i("Data", new Gson().toJson(api));
        Call<ApiResponse> call = APIExecutor.getApiService().callUpdateTxnId(api);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response.body() != null && response.body().responseCode != 200) {
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
            }
        });
    }


}
