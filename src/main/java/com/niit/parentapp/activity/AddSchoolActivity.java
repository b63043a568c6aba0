/*
 * Handles first-time school registration: the user enters a school URL and nickname, and Submit
 * validates them and derives and saves a service base URL. It then sends the URL to the server,
 * and on a 200 reply stores the school locally and opens login. The Add button only shows a
 * work-in-progress toast. The "From" intent extra decides whether the radio group and back arrow
 * are shown, and getIds must run before setListener because it assigns the clickable views.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.database.DbHelper;
import com.niit.parentapp.model.School;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;
import com.niit.parentapp.webApi.WebRequest;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSchoolActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private TextView tvSubmit, tvAdd;
    private ImageView ivLeft;
    private EditText etAddSchool,etNickName;
    private Pattern p;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scool);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context=this;
        getIds();
        setListener();
    }

    private void setListener() {
        tvSubmit.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    /**
     * Both header icons start invisible. When launched from splash the radio group is hidden and
     * back stays invisible; any other "From" value shows both the group and the back arrow.
     */
    private void getIds() {
        etAddSchool = (EditText)findViewById(R.id.etAddSchool);
        etNickName = (EditText)findViewById(R.id.etNickName);
        // Same emoji and symbol filter as on the add-more screen, with caps of 100 characters for
        // the URL and 20 for the nickname.
        etAddSchool.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(100)});
        etNickName.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(20)});
        tvSubmit = (TextView)findViewById(R.id.tvSubmit);
        tvAdd = (TextView)findViewById(R.id.tvAdd);
        TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
        ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ImageView ivRight = (ImageView)findViewById(R.id.ivRight);
        RadioGroup rgSchoolSel = (RadioGroup)findViewById(R.id.rgSchoolSel);

        ivLeft.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.INVISIBLE);

        tvHeader.setText(R.string.school_login);
        if(getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.splash))){
            rgSchoolSel.setVisibility(View.GONE);
        }else{
            rgSchoolSel.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvAdd:
                CommonUtils.Toast(context, getString(R.string.work_inprogress));
                break;
            case R.id.tvSubmit:
                // Validation and the request start are wrapped so that an exception is printed
                // instead of ending the app.
                try {
                    if ((checkValidation())) {
                        getToSaveBaseUrl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

    }

    /**
     * <p>Method to save the base URl.</p>
     */
    private void getToSaveBaseUrl() {
        // set base url here.
        String schoolName = etAddSchool.getText().toString().trim();
        CommonUtils.savePreferencesString(context, "school_URL_rad", schoolName);
        String[] splitUrl = schoolName.split("/");
        if (splitUrl.length >= 3) {
            WebRequest.BASE_URL = splitUrl[0].trim() + "/" + splitUrl[1] + "/" + splitUrl[2] + "/mobileappservice/Api/";
            CommonUtils.savePreferencesString(context, "base_URL", WebRequest.BASE_URL);
            System.out.println("Base Url::;" + WebRequest.BASE_URL);
            callvalidateSchoolUrl();
        } else {
            Snackbar.make(tvAdd, R.string.enter_correct_url, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * <p>to validate the school url and nick name.</p>
     *
     * @return true if all filed are valid otherwise false.
     */
    private boolean checkValidation() {
        // The same three checks in the same order as on the add-more screen; only the first
        // failing one is reported.
        if (etAddSchool.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etAddSchool, R.string.enter_call_url, Snackbar.LENGTH_SHORT).show();
            etAddSchool.setFocusable(true);
            etAddSchool.setSelection(0);
            return false;
        }else if (!CommonUtils.isValidUrl(etAddSchool.getText().toString().trim())) {
            Snackbar.make(etNickName, R.string.valid_school_url, Snackbar.LENGTH_SHORT).show();
            etAddSchool.setFocusable(true);
            return false;
        } else if (etNickName.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etNickName, R.string.valid_nick_name, Snackbar.LENGTH_SHORT).show();
            etNickName.setFocusable(true);
            etNickName.setSelection(0);
            return false;
        }
        return true;
    }

    /**
     * <p>Method to call to save school url. </p>
     */

    private void callvalidateSchoolUrl() {
        // Shows a progress dialog, logs the request body and target URL, then sends the trimmed
        // URL asynchronously.
        final ProgressDialog dialog = ProgressDialog.show(AddSchoolActivity.this, "", getString(R.string.school_check));
        RequestApi requestApi = new RequestApi();
        requestApi.schoolURL = etAddSchool.getText().toString().trim();
        Call<ApiResponse> apiResponseCall = APIExecutor.getApiService().callAddSchool(requestApi);
        System.out.println(getString(R.string.request_data)+ new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url)+ apiResponseCall.request().url().toString());
        apiResponseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> apiResponseCall, Response<ApiResponse> response) {
                System.out.println(getString(R.string.api_data)+ new Gson().toJson(response.body()));
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    // A 500 reply shows a toast only when the server sent a message.
                    if (response.body().responseCode == 500 && response.body().responseMessage!= null) {
                        CommonUtils.showToast(context, response.body().responseMessage);
                    }
                    // On success the URL is saved as "schoolUrl" and the row is inserted. An
                    // insert exception is only printed, so login still opens with From=addSchool
                    // and this screen finishes either way.
                    if (response.body().responseCode == 200) {
                        DbHelper db = new DbHelper(context);
                        School school = new School();
                        school.name = etAddSchool.getText().toString();
                        CommonUtils.savePreferencesString(AddSchoolActivity.this, "schoolUrl", etAddSchool.getText().toString().trim());
                        school.nickname = etNickName.getText().toString();
                        if (response.body().schoolPhoto != null)
                            school.schoolImage = response.body().schoolPhoto.toString();
                        try {
                            db.insertToTable(school);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("From","addSchool");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A reply with no body shows a server-not-responding snackbar anchored to the
                    // Add button.
                    try {
                        Snackbar.make(tvAdd, getString(R.string.server_not_responding), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> apiResponseCall, Throwable t) {
                // On a network or parse failure the dialog is closed before asking for a correct
                // URL.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Snackbar.make(tvAdd, R.string.enter_correct_url, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Drops any inserted text that contains a surrogate or OTHER_SYMBOL character and accepts
     * everything else unchanged.
     */
    InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };
}
