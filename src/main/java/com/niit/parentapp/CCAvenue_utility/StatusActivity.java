/*
 * Shows the outcome of a payment after the web payment screen. onCreate reads the transaction
 * status, order, receipt, month, source screen and session id from the launching intent and, when
 * online, sends them with the stored login data to the save-payment API. When the call ends,
 * TransactionStatus shows a dialog with the server's message or a connection message; a response
 * without a body shows nothing. The dialog's OK button posts a FeeModel(1) event, then finishes
 * the activities returned by the getInstance calls of the screens that led here, and finally this
 * activity.
 */
package com.niit.parentapp.CCAvenue_utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.DetailsFeeActivity;
import com.niit.parentapp.eventmodel.FeeModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to show status of transaction
 */

public class StatusActivity extends Activity {


    private TextView tvHeader;
    private ImageView ivLeft;
    private String tranStatus, orderID, receiptNo, month;
    private Context context;

    /**
     * Stays 0 when the intent carries no paymentSessionId extra.
     */
    private int paymentSessionId = 0;

    private String from = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        context = this;
        getIds();
        if (getIntent() != null) {

            tranStatus = getIntent().getStringExtra("transation_status");
            orderID = getIntent().getStringExtra("order_id");
            receiptNo = getIntent().getStringExtra("receipt_id");
            month = getIntent().getStringExtra("month");
            from = getIntent().getStringExtra("FROM_SCREEN");
            paymentSessionId = getIntent().getIntExtra("paymentSessionId",0);
        }

        // Offline, nothing is saved and no status dialog appears; only the toast informs the user,
        // and the screen stays open.
        if (CommonUtils.isOnline(context)) {
            SavePaymentApi(tranStatus);
        } else {
            Toast.makeText(context, "There is no internet connection available.", Toast.LENGTH_LONG).show();
        }
    }

    private void getIds() {

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);

        tvHeader.setText("Transaction Status");
        ivLeft.setVisibility(View.INVISIBLE);
    }


    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Save response of payment api for ccAvenue
     *
     * @param status transaction status to save
     */
    private void SavePaymentApi(String status) {
        Gson gson;
        // Dismissed in both callbacks below.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        gson = new Gson();
        // Login data is stored as JSON in preferences; if it is absent, the request goes out with
        // RequestApi's default field values.
        com.niit.parentapp.webApi.ApiResponse loginApiResponse = gson.fromJson(CommonUtils.getPreferences(context, "loginResponseData"), com.niit.parentapp.webApi.ApiResponse.class);
        RequestApi req = new RequestApi();
        if (loginApiResponse != null) {
            req.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            req.schoolID = loginApiResponse.schoolID;
            req.userID = loginApiResponse.userID;
            req.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));

            req.sessionID = paymentSessionId;
            req.orderID = orderID;
            req.status = status;
            req.receiptID = receiptNo;
            try {
                // A missing or non-numeric month leaves req.month at its default instead of
                // stopping the request.
                req.month = Integer.parseInt(month);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.e("request", "request only" + req);
        Call<ApiResponse> call = APIExecutor.getApiService().callSavePaymentApi(req);
        Log.e("url", "request url" + call);
        System.out.println(getString(R.string.request) + new Gson().toJson(req));
        System.out.println(getString(R.string.url) + call.request().url().toString());

        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they may build and show dialogs.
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
                Log.i("CCA", "" + response.body());

                // Retrofit gives a null body for non-2xx responses; then only the progress dialog
                // closes and the user gets no prompt on this screen.
                if (response.body() != null) {
                    TransactionStatus(response.body().responseMessage);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
                // Any transport failure shows the same connectivity message, whatever the cause.
                TransactionStatus(getString(R.string.check_your_internet));
            }
        });
    }

    /**
     * Show transaction status message alert dialog
     *
     * @param status message to show
     */
    public void TransactionStatus(String status) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog m_Dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_Dialog.setCanceledOnTouchOutside(true);
        m_Dialog.setCancelable(true);
        m_Dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        m_Dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = m_Dialog.getWindow().getAttributes();
        // Darkens the window behind to 0.75; the dim takes effect through FLAG_DIM_BEHIND.
        lp.dimAmount = 0.75f;
        m_Dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.getWindow();
        m_Dialog.getWindow().setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_tranaction_status, null);
        m_Dialog.setContentView(view);


        TextView tvContent = (TextView) view.findViewById(R.id.tvStatus);
        tvContent.setText(status);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Dialog.dismiss();
                // Subscribers receive the FeeModel(1) event before the payment screens close.
                EventBus.getDefault().post(new FeeModel(1));
                // from holds the source screen code from the intent: "PG017" closes
                // WebViewActivity, "PG025" closes EzeeWebViewActivity, and other codes close
                // neither.
                if(from.equalsIgnoreCase("PG017")){
                    WebViewActivity.getInstance().finish();
                }else if(from.equalsIgnoreCase("PG025")){
                    EzeeWebViewActivity.getInstance().finish();
                }
                DetailsFeeActivity.getInstance().finish();
                finish();
            }
        });


        m_Dialog.show();
        // Set after show, this overrides the earlier true, so outside taps no longer close the
        // dialog. Back still closes it because it is cancelable, and that path skips the OK
        // handler and its event.
        m_Dialog.setCanceledOnTouchOutside(false);

    }
}
