// One instalment's fee lines and receipt; for a payable one, the gateway choice and Pay, which opens the gateway screen.
package com.niit.parentapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.CCAvenue_utility.Constants;
import com.niit.parentapp.CCAvenue_utility.EzeeWebViewActivity;
import com.niit.parentapp.CCAvenue_utility.WebViewActivity;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.FeeDetailsListAdapter;
import com.niit.parentapp.adapter.VendorListAdapter;
import com.niit.parentapp.adapter.VendorSelectListener;
import com.niit.parentapp.constants.AppConstants;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.PaymentGatewayResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen loads the fee lines of one instalment and shows the receipt when the server returns
 * one. If the server reports a gateway, it then lists the vendors. Pay asks the school server to
 * open an order for the chosen vendor and starts that vendor's web screen with the order's data.
 */
public class DetailsFeeActivity extends AppCompatActivity implements View.OnClickListener, VendorSelectListener {
    /**
     * This holds the most recently created instance of this screen, set in onCreate and returned
     * by getInstance.
     */
    private static Activity detailsFeeActivity;
    private Context context;
    private RecyclerView rvFeeDetails, rvVendor;
    private TextView tvTotalAmount, tvNodata, tvPay, tvReceiptNo, tvPaidDate, tvPaidFee, tvMop;
    private LinearLayout llReceipt, llPayment;
    /**
     * receiptID, month and paymentSessionId come from the intent. They go into both the details
     * request and the order request, and are passed on to the gateway screen.
     */
    private String receiptID;
    private int month;
    private int paymentSessionId;
    /**
     * amount is filled from the details reply, and vendorCode by the vendor adapter's callback.
     * vendorCode is null until some vendor row reports itself.
     */
    private String amount;
    private String vendorCode;

    public static Activity getInstance() {
        return detailsFeeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_fee);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        detailsFeeActivity = this;
        context = this;
        // "installment" carries the row's receipt id ("0" for an unpaid one).
        receiptID = getIntent().getStringExtra(AppConstants.INSTALLMENT);
        // A missing month or session id becomes 0.
        month = getIntent().getIntExtra(AppConstants.MONTH, 0);
        paymentSessionId = getIntent().getIntExtra(AppConstants.PAYMENT_SESSION_ID, 0);
        setIds();
        // Without a network the screen stays empty after the toast. Nothing here retries the
        // request.
        if (CommonUtils.isNetworkAvailable(context)) {
            getFeeDetailApi();
        } else {
            CommonUtils.showToast(context, getString(R.string.check_your_internet));
        }
    }

    private void setIds() {
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        rvFeeDetails = (RecyclerView) findViewById(R.id.rvFeeDetails);
        rvVendor = (RecyclerView) findViewById(R.id.rvVendor);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        tvPay = (TextView) findViewById(R.id.tvPay);
        tvReceiptNo = (TextView) findViewById(R.id.tvReceiptNo);
        tvPaidDate = (TextView) findViewById(R.id.tvPaidDate);
        tvPaidFee = (TextView) findViewById(R.id.tvPaidFee);
        tvMop = (TextView) findViewById(R.id.tvMop);
        llReceipt = (LinearLayout) findViewById(R.id.llReceipt);
        llPayment = (LinearLayout) findViewById(R.id.llPayment);
        tvHeader.setText(R.string.payment_fee_details);
        rvFeeDetails.setLayoutManager(new LinearLayoutManager(this));
        rvVendor.setLayoutManager(new LinearLayoutManager(this));
        ivLeft.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    /** The fields every request here carries: user, school, student, the instalment's session and the school address. */
    /** The student request on the session whose fees are shown. */
    private RequestApi studentRequest() {
        RequestApi request = CommonUtils.studentRequest(context);
        // The student request's session is replaced with the instalment's session, so every call
        // made from this screen refers to that session.
        request.sessionID = paymentSessionId;
        return request;
    }

    private void getFeeDetailApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        RequestApi request = studentRequest();
        // The receipt id and the month pick out the instalment whose lines are returned.
        request.receiptID = receiptID;
        request.month = month;
        Call<ApiResponse> call = APIExecutor.getApiService().callFeesDetails(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();
                ApiResponse body = response.body();
                // A null body, or a missing or empty fee list, shows the no-data text and stops.
                // In that case the receipt block and the gateway lookup are never reached.
                if (body == null || body.feeDetailList == null || body.feeDetailList.isEmpty()) {
                    tvNodata.setVisibility(View.VISIBLE);
                    return;
                }
                rvFeeDetails.setAdapter(new FeeDetailsListAdapter(context, body.feeDetailList));
                // The total is kept as the server's own string and sent back unchanged as the
                // order amount.
                amount = body.amount;
                tvTotalAmount.setText(body.amount);
                // The receipt block is shown only when the reply carries a receipt number. An
                // empty date stays empty, and any other date is reformatted to dd/MM/yyyy.
                if (!TextUtils.isEmpty(body.receiptNo)) {
                    llReceipt.setVisibility(View.VISIBLE);
                    tvReceiptNo.setText(body.receiptNo);
                    tvPaidDate.setText(TextUtils.isEmpty(body.date) ? "" : CommonUtils.changedFormat(body.date, "dd/MM/yyyy"));
                    tvPaidFee.setText(body.paidFee);
                    tvMop.setText(body.mop);
                }
                // The vendor list is requested only when the server flags a configured gateway.
                // That means Pay can appear only in that case.
                if (body.IsPaymentGatewayConfigured) {
                    getGatewayListApi();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                CommonUtils.showToast(context, getString(R.string.server_not_responding));
            }
        });
    }

    private void getGatewayListApi() {
        Call<List<PaymentGatewayResponse>> call = APIExecutor.getApiService().callPaymentGatwayListApi(studentRequest());
        call.enqueue(new Callback<List<PaymentGatewayResponse>>() {
            @Override
            public void onResponse(Call<List<PaymentGatewayResponse>> call, Response<List<PaymentGatewayResponse>> response) {
                // On a null or empty vendor list, both the payment block and Pay stay hidden.
                if (response.body() != null && !response.body().isEmpty()) {
                    llPayment.setVisibility(View.VISIBLE);
                    tvPay.setVisibility(View.VISIBLE);
                    // Binding row 0 checks it, which reports the first vendor through onVendorSelection.
                    rvVendor.setAdapter(new VendorListAdapter(context, response.body(), DetailsFeeActivity.this));
                }
            }

            @Override
            public void onFailure(Call<List<PaymentGatewayResponse>> call, Throwable t) {
                CommonUtils.showToast(context, getString(R.string.server_not_responding));
            }
        });
    }

    @Override
    public void onVendorSelection(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvPay:
                // The order call is made only when a network is available. Otherwise a toast is
                // shown and nothing is sent.
                if (CommonUtils.isNetworkAvailable(context)) {
                    getPaymentDataApi();
                } else {
                    CommonUtils.showToast(context, getString(R.string.check_your_internet));
                }
                break;
            default:
                break;
        }
    }

    /** Opens an order for the chosen vendor on the school server, then starts that vendor's screen. */
    private void getPaymentDataApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        RequestApi request = studentRequest();
        request.receiptID = receiptID;
        request.month = month;
        request.vendor_code = vendorCode;
        // This is the total kept from the details reply, not a value the user entered.
        request.amount = amount;
        Call<ApiResponse> call = APIExecutor.getApiService().callPaymentGatwayGetDataApi(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();
                ApiResponse body = response.body();
                // A null body shows a fixed message, and a non-200 code shows the server's
                // message. Only a 200 reply goes on to open a gateway screen.
                if (body == null) {
                    CommonUtils.showToast(context, getString(R.string.server_not_responding));
                } else if (body.responseCode != 200) {
                    CommonUtils.showToast(context, body.responseMessage);
                } else {
                    startGateway(body);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                CommonUtils.showToast(context, getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * The target screen is chosen by vendorCode. Each constant is compared with equals on the
     * constant's side, so a null vendorCode reaches the final branch. That branch returns without
     * a screen or a message, and the progress dialog is already gone by then.
     */
    private void startGateway(ApiResponse order) {
        Intent intent;
        if (AppConstants.PUT_EXTRA.CCAVENUE.equals(vendorCode)) {
            intent = new Intent(context, WebViewActivity.class);
            // WebViewActivity posts its form to TRANS_URL, not to an extra.
            Constants.TRANS_URL = order.transactionURL;
            // These extras are read only by the CCAvenue branch's screen.
            intent.putExtra("access_code", order.accessCode);
            intent.putExtra("merchant_id", order.merchantID);
            intent.putExtra("currency", order.currency);
            intent.putExtra("redirect_url", order.cancelURL);
            intent.putExtra("rsa_key_url", order.rsaKeyURL);
            intent.putExtra("billing_address", order.billingAddress);
            intent.putExtra("billing_city", order.billingCity);
            intent.putExtra("billing_state", order.billingState);
            intent.putExtra("billing_country", order.billingCountry);
            intent.putExtra("billing_zip_code", order.billingZipCode);
            intent.putExtra("split_data", order.Split_data);
            intent.putExtra("student_name", order.studentname);
            intent.putExtra("admission_number", order.admissionno);
            intent.putExtra("class_section_id", order.classsectionid);
            intent.putExtra("student_id", order.studentid);
        } else if (AppConstants.PUT_EXTRA.EZEEPAY.equals(vendorCode)) {
            intent = new Intent(context, EzeeWebViewActivity.class);
            // EzeeWebViewActivity reads the amount of its UpdateTxnId call from this preference.
            CommonUtils.savePreferencesString(context, AppConstants.PAY_AMOUNT, order.amount);
            // The school id comes from the log-in reply stored in preferences, so this branch
            // depends on that stored reply being present.
            ApiResponse login = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
            intent.putExtra("transaction_url", order.transactionURL);
            intent.putExtra("working_key_url", order.workingKeyURL);
            intent.putExtra("school_id", String.valueOf(login.schoolID));
        } else {
            return;
        }
        // These extras are set for both gateway screens.
        intent.putExtra("vendor_info", vendorCode);
        intent.putExtra("order_id", order.orderID);
        intent.putExtra("amount", order.amount);
        intent.putExtra("cancel_url", order.cancelURL);
        intent.putExtra("billing_name", order.billingName);
        intent.putExtra("billing_number", order.mobileNumber);
        intent.putExtra("billing_email_id", order.emailID);
        intent.putExtra("receiptID", receiptID);
        // The gateway screens and StatusActivity read month as a String.
        intent.putExtra("month", String.valueOf(month));
        // Unlike month, the session id is passed as an int.
        intent.putExtra("paymentSessionId", paymentSessionId);
        startActivity(intent);
    }
}
