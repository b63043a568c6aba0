/*
 * Lets a parent send a typed message to the student's class teacher. onCreate shows the teacher
 * name from the stored login data and loads the message types into the spinner, adding a "Type"
 * hint as the last entry. The item listener keeps selectedItemId in step with the chosen type.
 * Send runs isValidate and then posts the message. A sent message and a back exit each post a
 * ReserveModel on the default EventBus, 0 after sending and 1 on back, and then close the
 * activity.
 */
package com.niit.parentapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.CustomSpinnerAdapter;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.SpinnerListModal;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComposeMesaageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvSend, tvHeader, tvTeacherName;
    private Context context;
    private ImageView ivLeft;
    private Spinner hsTypeComp;
    private EditText etMessage;
    /**
     * list holds the message-type objects. spinnerList holds their names in the same order plus
     * the "Type" hint, so spinner position i matches list index i for every real entry.
     */
    private List<String> spinnerList;
    private List<SpinnerListModal> list;
    private CustomSpinnerAdapter spinnerAdapter;
    /**
     * messageTypeId of the chosen type; it stays 0 until a real entry is selected.
     */
    private int selectedItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_mesaage);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = ComposeMesaageActivity.this;
        list = new ArrayList<>();
        spinnerList = new ArrayList<>();
        setIds();
        setListener();
        apigetSpinerList();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    private void setIds() {
        etMessage = (EditText) findViewById(R.id.etMessage);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        hsTypeComp = (Spinner) findViewById(R.id.hsTypeComp);

        tvHeader.setText(R.string.composemessage);
        // Reads the login response saved in preferences. The teacher name shown here is the value
        // isValidate checks later.
        ApiResponse loginDetails = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        tvTeacherName.setText(loginDetails.studentProfile.classTeacherName);
        hsTypeComp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry is the "Type" hint, which has no message type behind it
                if (position != list.size()) {
                    selectedItemId = list.get(position).messageTypeId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.tvSend:
                if (isValidate()) {
                    getComposeMessagApi();
                }
                break;

        }
    }

    /**
     * Checks, in order, for a teacher name, a chosen type and a non-blank message. The first
     * failure shows its snackbar and returns, so each tap shows at most one message.
     */
    private boolean isValidate() {
        if (tvTeacherName.getText().toString().trim().equalsIgnoreCase("") || tvTeacherName.getText().toString().trim().equalsIgnoreCase("Teacher Name")) {
            Snackbar.make(etMessage, R.string.no_teacher_abailable, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // INVALID_POSITION covers a spinner with no adapter, as when the type list never loaded;
        // the "Type" text covers the hint entry.
        if (hsTypeComp.getSelectedItemPosition() == AdapterView.INVALID_POSITION || hsTypeComp.getSelectedItem().toString().equals("Type")) {
            Snackbar.make(etMessage, R.string.please_select_type, Snackbar.LENGTH_SHORT).show();
            etMessage.setFocusable(true);
            return false;
        }

        if (etMessage.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etMessage, R.string.please_enter_msg, Snackbar.LENGTH_SHORT).show();
            etMessage.setFocusable(true);
            return false;
        }
        return true;
    }

    /**
     * Sends the message to the class teacher, with the text in subjectName and the chosen type in
     * messageTypeId. Any non-null body counts as sent: it posts ReserveModel(0) and closes the
     * screen. On failure only the progress dialog closes, and the screen stays open for another
     * try.
     */
    private void getComposeMessagApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        ApiResponse loginDetails = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        if (loginDetails != null) {
            request.userID = loginDetails.userID;
            request.schoolID = loginDetails.schoolID;
            request.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            request.sessionID = loginDetails.studentProfile.sessionID;
            request.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            request.createdForUserId = loginDetails.studentProfile.classTeacherId;
            request.subjectName = etMessage.getText().toString();
            request.messageTypeId = selectedItemId;
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callSaveSubjectApi(request);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissal is wrapped so that an exception thrown there does not stop the result
                // handling below.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    EventBus.getDefault().post(new ReserveModel(0));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new ReserveModel(1));
        finish();
    }


    /**
     * Shows the message in a full-width, centred dialog with a 0.75 dim behind it. The later
     * setCanceledOnTouchOutside(false) overrides the earlier true, so only back or OK close it,
     * and OK also runs onBackPressed.
     */
    private void showDialog(String message) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View mDialogView = inflater.inflate(R.layout.dialog_success, null);
        mDialog.setContentView(mDialogView);
        mDialog.setCanceledOnTouchOutside(false);
        TextView tvMessage = (TextView) mDialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        TextView tvOk = (TextView) mDialogView.findViewById(R.id.tvOK);
        ImageView ivCancle = (ImageView) mDialogView.findViewById(R.id.ivCancle);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                onBackPressed();
            }
        });
        mDialog.show();
    }

    /**
     * Loads the message types for the spinner. Names are copied into spinnerList in list order and
     * "Type" is added last. With three types, the names sit at positions 0-2 and the hint at 3,
     * the index the listener compares with list.size().
     */
    private void apigetSpinerList() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        ApiResponse loginDetails = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        if (loginDetails != null) {
            request.userID = loginDetails.userID;
            request.schoolID = loginDetails.schoolID;
            request.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            request.sessionID = loginDetails.studentProfile.sessionID;
            request.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");

        }
        Call<ApiResponse> call = APIExecutor.getApiService().callSpinnerListApi(request);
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
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    if (response.body().listCommunicationMsgType != null && response.body().listCommunicationMsgType.size() > 0) {
                        list.addAll(response.body().listCommunicationMsgType);
                        spinnerList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            spinnerList.add(list.get(i).messageTypeName);
                        }
                        spinnerList.add("Type");
                        spinnerAdapter = new CustomSpinnerAdapter(context, R.layout.spiner_layout, spinnerList);
                        hsTypeComp.setAdapter(spinnerAdapter);
                        // Sets the first selection from the adapter's count rather than position
                        // 0, so the first real type is not chosen in advance.
                        hsTypeComp.setSelection(spinnerAdapter.getCount());

                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Failure only closes the dialog. The spinner is then left without an adapter, so
                // isValidate reports that no type is selected.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
