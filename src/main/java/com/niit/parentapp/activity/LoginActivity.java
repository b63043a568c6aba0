/*
 * Runs the parent app's login screen: the user picks a school, enters a user name and password,
 * and can log in, request a forgotten password, add another school or view a password hint.
 * onCreate finds the views, fills the school radio group from the local database, wires the click
 * listeners and writes fixed preference values. Picking a school stores its URL and points
 * WebRequest.BASE_URL at that school's service. A login goes from the login call to the
 * password-policy call and then to loginNavigation, which chooses the next screen from the
 * response's changePwdCount.
 */
package com.niit.parentapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.database.DbHelper;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.model.School;
import com.niit.parentapp.model.SessionResponse;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.LoginRequestApi;
import com.niit.parentapp.webApi.RequestApi;
import com.niit.parentapp.webApi.WebRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etPassword;
    private TextView tvLogin, tvErrorEmail, tvErrorPassword;
    private TextView tvForgetPassword, tvAdd, tvHint;
    private Context context;
    private TextView tvHeader;
    private Dialog mDialog;
    private ImageView ivLeft, ivRight, ivImage;
    private RadioGroup rgSchoolSel;
    /**
     * Schools read from DbHelper in setData; each radio button is added in this list's order, so a
     * button's index in rgSchoolSel is also its index here.
     */
    List<School> schoolNameList;
    private String getData;
    /**
     * Holds the view id of the checked radio button, which setData sets to the school's database
     * id.
     */
    private int radioButtonID;
    /**
     * Static, so the last selected index is shared by every instance of this activity; it is set
     * by the radio group's listener and read right after.
     */
    private static int idx;
    /**
     * Only assigned when navigating to the dashboard in loginNavigation.
     */
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Locks the screen to portrait only where the resource flag is true, so other
        // configurations may still rotate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = LoginActivity.this;
        // getIds must run before setData and setListeners, because both use the views it finds and
        // setData fills the radio group it sets up.
        getIds();
        setData();
        setListeners();
        // Each of these preference keys is written with a fixed value every time this screen is
        // created, whatever was stored before.
        CommonUtils.saveStringPreferences(context,"Where","login");
        CommonUtils.saveStringPreferences(context,"no_finished","no_finished");
        CommonUtils.saveStringPreferences(context,"no_delivery","no_delivery");
        CommonUtils.saveStringPreferences(context,"no","no");
        CommonUtils.saveStringPreferences(context,"false","false");
        CommonUtils.saveStringPreferences(context,"no_click_picture","no_click_picture");
        CommonUtils.saveStringPreferences(context,"no_deliver","no_deliver");



    }

    /**
     * Shows the selected school's logo from a Base64 string; a null or empty string, or a failure
     * thrown by the Glide call, leaves the app logo showing instead.
     */
    private void setSchoolImage(String schoolImage) {
        if (schoolImage != null && !schoolImage.equalsIgnoreCase("")) {
            // Base64.DEFAULT accepts standard Base64, so the server must send the image bytes in
            // that form.
            byte[] decodedString = Base64.decode(schoolImage, Base64.DEFAULT);
            try {
                // Glide decodes the raw bytes as a bitmap off the main thread and sets it on
                // ivImage when ready.
                Glide.with(context).load(decodedString).asBitmap().into(ivImage);
            } catch (Exception e) {
                e.printStackTrace();
                ivImage.setImageResource(R.mipmap.logo);
            }

        } else {
            ivImage.setImageResource(R.mipmap.logo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the password each time the screen comes back, for example after returning from
        // the create or change password screens, while the user name is kept.
        etPassword.setText("");
        etEmail.requestFocus();
        try {
            // Checking the saved id fires the radio group's listener, which restores the school
            // URL, logo and BASE_URL for that school; an id with no matching button leaves nothing
            // checked.
            int radid = CommonUtils.getIntPreferences(context, "radio_button_id");
            rgSchoolSel.check(radid);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the views, pre-fills the user name from preferences, chooses the school group's state
     * from the "From" extra and installs the school selection listener and the user name filters.
     */
    private void getIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.login));
        tvErrorEmail = (TextView) findViewById(R.id.tvErrorEmail);
        tvErrorPassword = (TextView) findViewById(R.id.tvErrorPassword);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forgot_password);
        etEmail = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        rgSchoolSel = (RadioGroup) findViewById(R.id.rgSchoolSel);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        ivRight.setVisibility(View.INVISIBLE);
        ivLeft.setVisibility(View.INVISIBLE);
        // Pre-fills the last user name saved by a login or forgot-password attempt.
        etEmail.setText(CommonUtils.getPreferencesString(this, "user_name"));



        // The "From" extra is compared with string resources; every branch leaves the school group
        // visible, and the add-more-school case also empties the user name field.
        if (getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.add_school_login))) {
            rgSchoolSel.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.add_more_school))) {
            rgSchoolSel.setVisibility(View.VISIBLE);
            etEmail.setText("");

        } else if (getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.logout))) {
            etEmail.setText(CommonUtils.getPreferencesString(this,"user_name"));
            rgSchoolSel.setVisibility(View.VISIBLE);
        } else {
            rgSchoolSel.setVisibility(View.VISIBLE);
        }

        // Fires whenever the checked school changes, including the programmatic check in onResume,
        // and is the only place here that sets the school URL and BASE_URL.
        rgSchoolSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                radioButtonID = radioGroup.getCheckedRadioButtonId();
                // The child index, not the view id, selects the school, which relies on setData
                // adding buttons in schoolNameList order.
                idx = radioGroup.indexOfChild(radioGroup.findViewById(radioButtonID));
                String schoolUrl = schoolNameList.get(idx).name;
                String schoolImage = schoolNameList.get(idx).schoolImage;

                // The login, forgot-password and policy requests all read this stored URL, so a
                // school must be chosen before those calls carry the right value.
                CommonUtils.savePreferencesString(context, "schoolUrl", schoolUrl);
                setSchoolImage(schoolImage);

                // Build the API base URL from the scheme and host of the selected school URL
                String[] splitUrl = schoolUrl.split("/");
                WebRequest.BASE_URL = splitUrl[0].trim() + "/" + splitUrl[1] + "/" + splitUrl[2] + "/mobileappservice/Api/";
                // Stores the derived base URL so it can be read again from preferences.
                CommonUtils.savePreferencesString(context, "base_URL", WebRequest.BASE_URL);
                System.out.println("Base Url::;" + WebRequest.BASE_URL);
            }


        });

        // The first filter drops emoji and symbol input, and the LengthFilter caps the user name
        // at 50 characters.
        etEmail.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
    }


    private void setListeners() {
        tvAdd.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvHint.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the add and hint actions need no input, while login and forgot
     * password run checkValidation first and catch any exception thrown while starting the
     * request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                CommonUtils.hide_keyboard(LoginActivity.this);
                Intent intentAdd = new Intent(context, AddMoreSchoolActivity.class);
                intentAdd.putExtra("From", "login");
                startActivity(intentAdd);
                break;

            case R.id.tvHint:
                dialogPasswordHint(context);
                break;

            case R.id.tv_forgot_password:
                CommonUtils.hide_keyboard(LoginActivity.this);
                // "Forget" only requires a user name, because any value other than "Login" takes
                // the user-name-only branch of checkValidation.
                if (checkValidation("Forget")) {
                    try {
                        callForgetPasswordApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.tv_login:
                CommonUtils.hide_keyboard(LoginActivity.this);
                // Login requires both a user name and a password that are not blank after
                // trimming.
                if (checkValidation("Login")) {
                    try {

                        callLoginApi();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Second step of a successful login: fetches the school's password policy, stores it as
     * preferences, then hands the original login response to loginNavigation; a null body or
     * failure shows a message and leaves the user on this screen.
     */
    private void callChangePolicyCall(Response<ApiResponse> loginResponse) {
        final ProgressDialog progressDialog;
        progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.please_wait));
        RequestApi requestAPI = new RequestApi();
        // The school id comes from the login response, so this call cannot be made before the
        // login call succeeds.
        requestAPI.schoolID = loginResponse.body().schoolID;
        requestAPI.schoolUrl = CommonUtils.getPreferences(LoginActivity.this, "schoolUrl");
        Call<List<SessionResponse>> call = APIExecutor.getApiService().callPasswordPolicyApi(requestAPI);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestAPI));
        call.enqueue(new Callback<List<SessionResponse>>() {
            @Override
            public void onResponse(Call<List<SessionResponse>> call, Response<List<SessionResponse>> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Before reading the policy list, the listed flags are reset to false and the
                // minimum length to "4", so a key missing from the response falls back to those
                // defaults.
                if (response.body() != null) {
                    List<SessionResponse> policy = response.body();
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "MAX_PASS_LENGTH_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "MIN_PASS_LENGTH_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_ALPHA_NUMERIC_MSG_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE", false);
                    CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE", false);
                    // "4" is the minimum length used when the policy does not turn on
                    // PASSWORD_MINIMUM_LENGHT.
                    CommonUtils.saveStringPreferences(LoginActivity.this, "PASSWORD_MINIMUM_LENGHT", "4");

                    for (int k = 0; k < policy.size(); k++) {

                        // The maximum length is stored as the server's value, while the other keys
                        // only act when their value is "1".
                        if (policy.get(k).Key.equals("CORE_PSWD_LENGHT_MAX")) {
                            CommonUtils.saveStringPreferences(LoginActivity.this, "CORE_PSWD_LENGHT_MAX", policy.get(k).Value);
                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "MAX_PASS_LENGTH_PREF_IS_AVAILABLE", true);
                        }

                        // A value of "1" means the minimum-length rule is on, and the stored
                        // minimum becomes "8" instead of any number from the server.
                        if (policy.get(k).Key.equals("PASSWORD_MINIMUM_LENGHT") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.saveStringPreferences(LoginActivity.this, "PASSWORD_MINIMUM_LENGHT", "8");
                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "MIN_PASS_LENGTH_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_ALPHA_NUMERIC") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_ALPHA_NUMERIC_MSG_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_FIRST_LAST_ALPHABET") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_EXIST_USERNAME") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_IDENTICAL_CHAR") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_CONSECUTIVE_CHAR") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE", true);
                        }

                        if (policy.get(k).Key.equals("PASSWORD_HISTORY_CHECK") && policy.get(k).Value.equalsIgnoreCase("1")) {

                            CommonUtils.savePreferencesBoolean(LoginActivity.this, "PASSWORD_HISTORY_CHECK_PREF_IS_AVAILABLE", true);
                        }
                    }

                    // Navigation only happens after the policy preferences are written, so the
                    // screens that follow can read them.
                    loginNavigation(loginResponse);

                } else {
                    Snackbar.make(tvHeader, getString(R.string.server_not_responding), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<SessionResponse>> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Snackbar.make(tvAdd, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the user name, password, stored school URL and device token to the forgot-password
     * service; a 200 response shows the server's message in a dialog, and other codes show it in a
     * Snackbar if present.
     */
    private void callForgetPasswordApi() {

        final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.please_wait));
        final LoginRequestApi loginRequestApi = new LoginRequestApi();
        loginRequestApi.schoolUrl = CommonUtils.getPreferences(LoginActivity.this, "schoolUrl");
        loginRequestApi.userName = etEmail.getText().toString();
        loginRequestApi.password = etPassword.getText().toString();
        loginRequestApi.deviceToken = CommonUtils.getPreferences(LoginActivity.this, "deviceToken");
        // Device type "1" is sent as a fixed value with every login and forgot-password request.
        loginRequestApi.deviceType = "1";


        // Saves the typed user name so it is pre-filled next time, even if the request fails.
        CommonUtils.savePreferencesString(this, "user_name",etEmail.getText().toString());

        Call<ApiResponse> call = APIExecutor.getApiService().callForgetPasswordApi(loginRequestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null body, as with a non-2xx HTTP status or an unparsable reply, is reported
                // as the server not responding.
                if (response.body() != null) {
                    if (response.body().responseCode == 200) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage(response.body().responseMessage);
                        // The dialog cannot be dismissed by back or outside touches, only by its
                        // OK button.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        if (response.body().responseMessage != null) {
                            Snackbar.make(tvAdd, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Snackbar.make(tvHeader, getString(R.string.server_not_responding), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                        Snackbar.make(tvAdd, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First step of login: builds the request from the fields and stored preferences and, when the
     * server returns code 200, goes on to the password-policy call rather than navigating
     * directly.
     */
    private void callLoginApi() {
        final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.please_wait));
        final LoginRequestApi loginRequestApi = new LoginRequestApi();
        loginRequestApi.deviceType = "1";
        loginRequestApi.password = etPassword.getText().toString();
        loginRequestApi.userName = etEmail.getText().toString();

        // The untrimmed user name is saved before the call; loginNavigation later overwrites it
        // with the trimmed value on success.
        CommonUtils.savePreferencesString(this,"user_name",etEmail.getText().toString());

        loginRequestApi.schoolUrl = CommonUtils.getPreferences(LoginActivity.this, "schoolUrl");
        loginRequestApi.deviceToken = CommonUtils.getPreferences(LoginActivity.this, "deviceToken");
        Call<ApiResponse> call = APIExecutor.getApiService().callLoginApi(loginRequestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    // responseCode is the server's own status inside the body, separate from the
                    // HTTP status.
                    if (response.body().responseCode == 200) {
                        callChangePolicyCall(response);
                    } else {
                        if (response.body().responseMessage != null) {
                            Snackbar.make(tvAdd, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Snackbar.make(tvHeader, getString(R.string.server_not_responding), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                        Snackbar.make(tvAdd, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Chooses the next screen from changePwdCount: 0 opens CreatePasswordActivity without saving
     * the session, -100 saves the session and opens ChangePasswordActivity, and any other value
     * saves it and opens the dashboard.
     */
    private void loginNavigation(Response<ApiResponse> response) {

        // Zero sends the user to create a password, passing the user name, user id and the
        // password just typed as the old password; this activity stays on the back stack.
        if (response.body().changePwdCount == 0) {
            //Calling create password activity
            Intent intent = new Intent(LoginActivity.this, CreatePasswordActivity.class);
            intent.putExtra("user_name", etEmail.getText().toString());
            intent.putExtra("userId", response.body().userID);
            intent.putExtra("oldPassword", etPassword.getText().toString());
            startActivity(intent);
        } else {

            // The whole login response is kept as JSON, and the fields below are also stored on
            // their own for direct reads.
            CommonUtils.savePreferencesString(this, "loginResponseData", new Gson().toJson(response.body()));

            CommonUtils.savePreferencesString(LoginActivity.this, "student_id", String.valueOf(response.body().studentProfile.studentID));

            CommonUtils.savePreferencesString(this, "Notification_status", String.valueOf(response.body().studentProfile.notificationStatus));

            // Session dates are reformatted by CommonUtils.changedFormat to the dd/MM/yyyy pattern
            // before being stored.
            CommonUtils.savePreferencesString(this, "start_date", CommonUtils.changedFormat(response.body().studentProfile.sessionStartDate,"dd/MM/yyyy"));

            CommonUtils.savePreferencesString(this, "end_date", CommonUtils.changedFormat(response.body().studentProfile.sessionEndDate,"dd/MM/yyyy"));

            CommonUtils.savePreferencesString(this, "teacher_id", response.body().studentProfile.classTeacherId);

            // Stores the trimmed user name and the typed password after a successful login.
            CommonUtils.savePreferencesString(LoginActivity.this, "user_name", etEmail.getText().toString().trim());
            CommonUtils.savePreferencesString(LoginActivity.this, "SAVE_PASSWORD", etPassword.getText().toString());

            /* changePwdCount of -100 means the password must be changed first */
            if (response.body().changePwdCount == -100) {
                // This activity is not finished here, so going back from the change-password
                // screen returns to the login form.
                startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
            } else {
                //Calling dashboard activity
                intent = new Intent(LoginActivity.this, MenuActivity.class);
                // The extra tells MenuActivity it was opened from the login screen.
                intent.putExtra("home_screen", "login_screen");
                startActivity(intent);
                // Finishing removes the login screen so back from the dashboard does not return to
                // it.
                finish();
            }
        }

    }

    /**
     * Returns true when input is enough for the chosen action; on failure it shows a Snackbar on
     * the empty field, focuses it and returns false, checking the user name before the password.
     */
    private boolean checkValidation(String btnCheck) {
        if (btnCheck.equals("Login")) {
            if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                Snackbar.make(etEmail, R.string.enter_username, Snackbar.LENGTH_SHORT).show();
                etEmail.setFocusable(true);
                etEmail.requestFocus();
                return false;
            } else if (etPassword.getText().toString().trim().equalsIgnoreCase("")) {
                Snackbar.make(etPassword, R.string.enter_password, Snackbar.LENGTH_SHORT).show();
                etPassword.requestFocus();
                etPassword.setFocusable(true);
                return false;
            } else {
                return true;
            }
        } else {
            if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                Snackbar.make(etEmail, R.string.enter_username, Snackbar.LENGTH_SHORT).show();
                etEmail.setFocusable(true);
                etEmail.requestFocus();
                return false;

            } else {
                return true;
            }

        }

    }

    /**
     * Rebuilds the school radio group from the database, one button per stored school, and records
     * which button matches the saved "school_URL_rad" URL so onResume can check it.
     */
    private void setData() {

        DbHelper db = new DbHelper(context);
        // Clears any earlier list before it is replaced by a new read from the table.
        if (schoolNameList != null && schoolNameList.size() > 0) {
            schoolNameList.clear();
        }
        schoolNameList = db.fetchFromTable();

        if (schoolNameList != null && schoolNameList.size() > 0) {
            // Removes old buttons so a rebuild does not add duplicates; with no stored schools the
            // group is left as it is.
            if (rgSchoolSel.getViewTreeObserver() != null) {
                rgSchoolSel.removeAllViews();
            }

            for (int i = 0; i < schoolNameList.size(); i++) {

                AppCompatRadioButton rdbtn = new AppCompatRadioButton(this);
                rdbtn.setText(schoolNameList.get(i).nickname);
                // The school's id string becomes the button id, which onResume later passes to
                // check(), so ids must parse as integers.
                rdbtn.setId(Integer.valueOf(schoolNameList.get(i).id));
                rdbtn.setPadding(5, 5, 5, 5);
                rdbtn.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.black));
                // Both the unchecked and checked states use colorPrimaryDark, so the button tint
                // does not change with the selection.
                rdbtn.setSupportButtonTintList(new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                                ContextCompat.getColor(this, R.color.colorPrimaryDark)
                        }
                ));

                // Only a school whose URL equals the saved value, ignoring case, updates the
                // stored radio button id; with no match the earlier stored id stays.
                if (schoolNameList.get(i).name.equalsIgnoreCase(CommonUtils.getPreferencesString(context, "school_URL_rad"))) {
                    CommonUtils.saveIntPreferences(context, "radio_button_id", Integer.valueOf(schoolNameList.get(i).id));
                }
                rgSchoolSel.addView(rdbtn);

            }
        }
    }

    /**
     * Shows the password hint layout in a full-screen, translucent dialog with a dimmed
     * background; a touch outside or its OK button closes it.
     */
    private void dialogPasswordHint(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        // The dialog is kept in a field so the OK listener can dismiss it.
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View dialogView = li.inflate(R.layout.dialog_password_hint, null);
        mDialog.setContentView(dialogView);
        TextView btnOK = (TextView) dialogView.findViewById(R.id.tvOK);

        // OK only dismisses the dialog.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // Rejects emoji and other symbol characters typed into the user name field
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range start to end, which holds the newly typed or pasted
            // text.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                // Emoji outside the basic plane arrive as surrogate pairs, and many other symbols
                // are OTHER_SYMBOL, so either type rejects the input.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // An empty string replaces the whole inserted text, so one bad character drops
                    // the full paste.
                    return "";
                }
            }
            // Null accepts the input unchanged.
            return null;
        }
    };
}
