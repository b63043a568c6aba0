/*
 * Collects a name, email and message from the parent and posts them as feedback. Tapping send runs
 * isValidate, which stops at the first failing field with a Snackbar and moves focus there. Only
 * when every check passes does getFeedbackApi build a request from the stored login data, student
 * id and school URL, show a progress dialog and enqueue the call. The Retrofit callback dismisses
 * the progress dialog and passes the server's message to showDialog. showDialog's status flag
 * decides whether the OK button leaves the screen or keeps the user on the form.
 */
package com.niit.parentapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLeft;
    private TextView tvSendFeed;
    private EditText etName;
    private EditText etEmail;
    private EditText etMessage;
    private LinearLayout llFrame;
    private TextView tvHeader, tvTeacherName;
    /**
     * The activity itself, set in onCreate before any view or dialog work that needs it.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        // setIds must run before setListener, because setListener attaches click listeners to the
        // views that setIds looks up.
        setIds();
        setListener();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvSendFeed.setOnClickListener(this);
    }

    private void setIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMessage = (EditText) findViewById(R.id.etMessage);
        tvSendFeed = (TextView) findViewById(R.id.tvSendFeed);
        llFrame = (LinearLayout) findViewById(R.id.llFrame);
        tvHeader.setText(getString(R.string.feedback));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.tvSendFeed:
                if (isValidate()) {
                    // An exception thrown while building the request, before it is enqueued, lands
                    // here and is only printed; the user sees no message.
                    try {
                        getFeedbackApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method used for validation for Name, Email and Message field.
     **/
    private boolean isValidate() {
        // Each check trims first, so whitespace-only input counts as empty; the first failure
        // shows its Snackbar, focuses that field and returns false without testing later fields.
        if (etName.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etName, R.string.please_enter_name,
                    Snackbar.LENGTH_SHORT).show();
            etName.requestFocus();
            etName.setFocusable(true);
            return false;
        } else if (Character.isDigit(etName.getText().toString().trim().charAt(0))) {
            Snackbar.make(etName, R.string.please_enter_valid_name,
                    Snackbar.LENGTH_SHORT).show();
            etName.requestFocus();
            etName.setFocusable(true);
            return false;
        } else if (etName.getText().toString().trim().length() < 2) {
            Snackbar.make(etName, R.string.please_enter_valid_name,
                    Snackbar.LENGTH_SHORT).show();
            etName.requestFocus();
            etName.setFocusable(true);
            return false;
        } else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etEmail, R.string.please_enter_email,
                    Snackbar.LENGTH_SHORT).show();
            etEmail.requestFocus();
            etEmail.setFocusable(true);
            return false;
        } else if (!CommonUtils.isValidEmail(etEmail.getText().toString().trim())) {
            Snackbar.make(etEmail, R.string.enter_valid_email,
                    Snackbar.LENGTH_SHORT).show();
            etEmail.requestFocus();
            etMessage.setFocusable(true);
            return false;
        } else if (etMessage.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etMessage, R.string.enter_message,
                    Snackbar.LENGTH_SHORT).show();
            etMessage.requestFocus();
            etMessage.setFocusable(true);
            return false;
        }
        // Reached only when name, email and message have all passed.
        return true;
    }

    /**
     * method for hit feedback send Api
     **/
    private void getFeedbackApi() {
        // The login response is kept in preferences as JSON text and parsed back here to supply
        // the user, school and session ids.
        ApiResponse response = new Gson().fromJson(
                CommonUtils.getPreferences(context, "loginResponseData"),
                ApiResponse.class);
        RequestApi request = new RequestApi();
        // Without parsed login data, the request goes out with RequestApi's default field values.
        if (response != null) {
            request.userID = response.userID;
            request.schoolID = response.schoolID;
            // Long.valueOf throws NumberFormatException if "student_id" is missing or not numeric;
            // the caller catches it, before the progress dialog is shown.
            request.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            request.sessionID = response.studentProfile.sessionID;
            request.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            // Name, message and email are sent as typed, untrimmed, while validation looked at
            // trimmed copies.
            request.name = etName.getText().toString();
            request.message = etMessage.getText().toString();
            request.emailID = etEmail.getText().toString();
        }

        // Shown only after the request is built, so an exception while building it leaves no
        // progress dialog open.
        final ProgressDialog progressDialog = ProgressDialog.show(
                context, "", getString(R.string.please_wait));
        Call<ApiResponse> call = APIExecutor.getApiService().callGetFeedbackSend(request);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                try {
                    // Dismissal is wrapped so that a failure there is only printed and the result
                    // dialog still appears.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no parsed body, no dialog appears; the closed progress dialog is the only
                // sign that the call finished.
                if (response.body() != null) {
                    // A responseCode of 200 passes status 1, so OK leaves the screen; any other
                    // code passes 0 and keeps the form open.
                    if (response.body().responseCode == 200) {
                        showDialog(response.body().responseMessage, 1);

                    } else {
                        showDialog(response.body().responseMessage, 0);
                    }

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A network or parsing failure is only printed to standard output; the user sees
                // the progress dialog close and nothing else.
                if (t.getMessage() != null)
                    System.out.println(FeedbackActivity.this.getString(R.string.failure) + t.getMessage());
            }
        });
    }

    /**
     * Builds a centered, full-width dialog that dims the screen behind it by 0.75 and shows
     * result; a status of 1 marks a successful send.
     */
    private void showDialog(String result, final int status) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The no-title feature must be requested before setContentView, since Android rejects
        // window features once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View mView = mInflater.inflate(
                R.layout.dialog_success, null);
        mDialog.setContentView(mView);
        // This overrides the earlier true, so touching outside no longer closes the dialog; the
        // back key still can, because the dialog stays cancelable.
        mDialog.setCanceledOnTouchOutside(false);

        TextView tvMessage = (TextView) mView.findViewById(R.id.tvMessage);
        tvMessage.setText(result);

        TextView btnDone = (TextView) mView.findViewById(R.id.tvOK);
        ImageView ivCancel = (ImageView) mView.findViewById(R.id.ivCancle);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the dialog closes, onBackPressed leaves the screen, and the three
                // fields are then cleared.
                if (status == 1) {
                    mDialog.dismiss();
                    onBackPressed();
                    etEmail.setText("");
                    etName.setText("");
                    etMessage.setText("");

                } else {
                    // On failure, only the email field is cleared; name and message stay for
                    // another try.
                    mDialog.dismiss();
                    etEmail.setText("");
                }
            }
        });

        mDialog.show();
    }
}
