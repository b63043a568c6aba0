/*
 * Lets a signed-in parent change their password. The screen takes an old, a new and a confirm
 * entry, checks the new one against a password policy whose rules are each switched on by a stored
 * preference flag, and then sends the change to the server. setId reads the flags once. Both
 * doValidation and getStringForPolicy read them, so the hint dialog lists the same rules the
 * checks apply. A tap on the change button hides the keyboard and runs doValidation; only when
 * every enabled rule passes does callChangePassword build the request from the stored login data.
 * On a 200 reply it saves the new password and closes the screen.
 */
package com.niit.parentapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the hint dialog so the OK button's listener can dismiss it; each tap on the hint
     * builds a new dialog and replaces this reference.
     */
    private Dialog mDialog;
    private ImageView ivLeft;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private TextView tvChangePassword, tvHint;
    private Context context;
    private String PASSWORD_PATTREN = "^(?=.{8,20}$)(?=[^A-Za-z]*[A-Za-z])(?=[^0-9]*[0-9])(?:([\\w\\d*/,:<>!~@#$%^&()+=?()])\\1?(?!\\1))+$";
    private String PASSWORD_PATTREN_IDENTICAL_3_DIGIT_CHARACTER_PASS = "(?i)(?:([a-z0-9])\\\\1{2,})*";
    /**
     * Two lookaheads require at least one digit and one ASCII letter anywhere in the text; for
     * example "pass1word" matches and "password" does not.
     */
    private String PASSWORD_PATTREN_ALPHA_NUMERIC = "^.*(?=.*\\d)(?=.*[a-zA-Z]).*$";

    private Snackbar snackbar;
    /**
     * Policy switches loaded in setId. doValidation enforces them and getStringForPolicy describes
     * them, so turning a flag on or off changes both the checks and the hint text.
     */
    private boolean isMinCheck, isMaxCheck, isAlphaNumericCheck, isFirstLastAlphabetCheck,
            isExistUserNameCheck,isPreviousConsecutiveCharCheck,isIdenticalCheck,isHistoryCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setId();
        setListener();

    }

    private void setId() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);

        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvHint = findViewById(R.id.tvHint);

        tvHeader.setText(getString(R.string.change_password));
        ivRight.setVisibility(View.INVISIBLE);

        // The flags are read only once, when the screen is set up, so a preference changed while
        // this screen is open takes effect only when the activity is created again.
        isMinCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "MIN_PASS_LENGTH_PREF_IS_AVAILABLE");
        isMaxCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "MAX_PASS_LENGTH_PREF_IS_AVAILABLE");
        isAlphaNumericCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_ALPHA_NUMERIC_MSG_PREF_IS_AVAILABLE");
        isFirstLastAlphabetCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE");
        isExistUserNameCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE");
        isIdenticalCheck= CommonUtils.getPreferencesBoolean(getApplicationContext(),"PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE");
        isPreviousConsecutiveCharCheck=CommonUtils.getPreferencesBoolean(getApplicationContext(),"PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE");
        isHistoryCheck= CommonUtils.getPreferencesBoolean(getApplicationContext(),"PASSWORD_HISTORY_CHECK_PREF_IS_AVAILABLE");

    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvHint.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;

            case R.id.tvHint:
                dialogPasswordHint(context);
                break;

            case R.id.tvChangePassword:
                CommonUtils.hide_keyboard(this);
                // Validation runs first, so the request is only sent for input that passes every
                // enabled rule.
                if (doValidation()) {
                    callChangePassword();
                }
                break;
        }
    }


    private boolean doValidation() {
        String userNameFromSHPref= CommonUtils.getPreferencesString(this,"user_name");
        // index of the last character of the trimmed new password
        int position=etNewPassword.getText().toString().trim().length()-1;
        // The maximum length is stored as text. When it is absent or not a number, parseInt throws
        // NumberFormatException and the limit stays 0.
        String max_pass_length =CommonUtils.getPreferencesString(getApplicationContext(),"CORE_PSWD_LENGHT_MAX");
        int max_pass_length_int = 0;
        try{
            max_pass_length_int=     Integer.parseInt(max_pass_length);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }


        // The length cap is put on the two fields during validation, so it takes hold from the
        // first tap of the change button rather than when the screen opens.
        if(isMaxCheck) {
            CommonUtils.setEditTextMaxLength(etNewPassword, max_pass_length_int);
            CommonUtils.setEditTextMaxLength(etConfirmPassword, max_pass_length_int);
        }
        // Checks run in a fixed order. The first failure shows its message, focuses the field and
        // returns false, so later rules never see input an earlier rule rejected. Once the new
        // password is known to be non-empty after trimming, the charAt(0) and charAt(position)
        // calls below stay in range.
        if (etOldPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etOldPassword.requestFocus();
            snackbar.make(tvChangePassword, R.string.error_old_password, Snackbar.LENGTH_LONG).show();
            return false;
        } else if (etNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etNewPassword.requestFocus();
            snackbar.make(tvChangePassword, R.string.error_new_password, Snackbar.LENGTH_LONG).show();
            return false;
        }

        else if (isMinCheck && etNewPassword.getText().toString().trim().length()<8) {
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.requestFocus();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if (!isMinCheck && etNewPassword.getText().toString().trim().length()<4) {
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.requestFocus();
            etNewPassword.setFocusable(true);
            return false;
        }

        else if (isFirstLastAlphabetCheck  && Character.isDigit(etNewPassword.getText().toString().trim().charAt(0))){
            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if (isFirstLastAlphabetCheck  && !Character.isLetter(etNewPassword.getText().toString().trim().charAt(0))){
            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if(isIdenticalCheck  && CommonUtils.isNewPassHave3IdenticalLetterOrDigit(etNewPassword.getText().toString().trim())){
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            etNewPassword.requestFocus();
            return false;
        }

        else if (isAlphaNumericCheck && !etNewPassword.getText().toString().trim().matches(PASSWORD_PATTREN_ALPHA_NUMERIC)) {
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            etNewPassword.requestFocus();
            return false;
        }
        else if (isFirstLastAlphabetCheck  && Character.isDigit(etNewPassword.getText().toString().trim().charAt(position))){
            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if (isFirstLastAlphabetCheck  && !Character.isLetter(etNewPassword.getText().toString().trim().charAt(position))){
            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if (isExistUserNameCheck  && etNewPassword.getText().toString().contains(userNameFromSHPref)){

            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }
        else if(isPreviousConsecutiveCharCheck  && CommonUtils.isNewPassHave3ConsecutiveSameValueAsOfOld(etOldPassword.getText().toString().trim(),etNewPassword.getText().toString().trim())){
            etNewPassword.requestFocus();
            snackbar.make(etNewPassword, R.string.PleSeeHint, Snackbar.LENGTH_SHORT).show();
            etNewPassword.setFocusable(true);
            return false;
        }

        else if (etConfirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etConfirmPassword.requestFocus();
            snackbar.make(tvChangePassword, R.string.error_confirm_new_password, Snackbar.LENGTH_LONG).show();
            return false;
        }

        else if (isMinCheck && etConfirmPassword.getText().toString().trim().length() < 8) {
            snackbar.make(etConfirmPassword, R.string.PleEnt8CharConfrm, Snackbar.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            etConfirmPassword.setFocusable(true);
            return false;
        }
        else if (!isMinCheck && etConfirmPassword.getText().toString().trim().length() < 4) {
            snackbar.make(etConfirmPassword, R.string.PleEnt4CharConfrm, Snackbar.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            etConfirmPassword.setFocusable(true);
            return false;
        }

        else if (!etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString().trim())) {
            etConfirmPassword.requestFocus();
            snackbar.make(tvChangePassword, R.string.error_dont_match_password, Snackbar.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Sends the change request. The stored login JSON and the student_id preference must be
     * present, since fields of the parsed response and Long.valueOf are used on them directly.
     */
    private void callChangePassword() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

        ApiResponse response = new Gson().fromJson(CommonUtils.getPreferences(this, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        requestApi.userID = response.userID;
        requestApi.schoolID = response.schoolID;
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
        requestApi.sessionID = response.studentProfile.sessionID;

        // Both passwords are sent exactly as typed, although validation looked at trimmed text.
        requestApi.oldPassword = etOldPassword.getText().toString();
        requestApi.newPassword = etNewPassword.getText().toString();

        requestApi.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");

        Call<ApiResponse> call = APIExecutor.getApiService().callChangePassword(requestApi);

        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be updated here directly.
        call.enqueue(new retrofit2.Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));

                    // The server's message is shown for any response code; only 200 counts as
                    // success.
                    snackbar.make(tvChangePassword, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    if (response.body().responseCode == 200) {
                        // On success the new password is saved under SAVE_PASSWORD before the
                        // screen closes. The toast is shown after finish because a toast stays
                        // visible once the activity is gone.
                        CommonUtils.savePreferencesString(context, "SAVE_PASSWORD", etNewPassword.getText().toString());
                        finish();
                        CommonUtils.showToast(context,response.body().responseMessage);

                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }


    private void dialogPasswordHint(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // A translucent, title-less theme with a full-screen window lets the dialog layout sit
        // centred over a dimmed screen.
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Together with FLAG_DIM_BEHIND, this dims the activity behind the dialog by 0.75.
        params.dimAmount = 0.75f;

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = mDialog.getWindow();
        window.setAttributes(params);

        View view = mLayoutInflater.inflate(R.layout.dialog_password_hint, null);
        mDialog.setContentView(view);

        TextView tvOK = view.findViewById(R.id.tvOK);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvUserPolicy = view.findViewById(R.id.tvUserPolicy);
        Resources res = getResources();
        // Fills the username_hint format string with the numbers 6 and 20.
        String userPolicy = String.format(res.getString(R.string.username_hint), 6, 20);
        tvMessage.setText(getStringForPolicy());
        tvUserPolicy.setText(userPolicy);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }


    /**
     * Builds the numbered rule list for the hint. The length rule is always item 1, and each
     * enabled flag after it takes the next number. For example, with only the alphanumeric and
     * history flags on, the text is "1. ...8 characters", "2. ...alphabetic and one numeric", "3.
     * ...last 4 passwords".
     */
    private String getStringForPolicy() {
        StringBuilder policy_msg = new StringBuilder();
        int incrementor = 1;
        if (isMinCheck) {
            policy_msg.append(incrementor + ". " + "Password should be minimum of 8 characters." + "\n");
        } else {
            policy_msg.append(incrementor + "." + "Password should be minimum of 4 characters." + "\n");
        }
        incrementor++;
        if (isAlphaNumericCheck) {
            policy_msg.append(incrementor + ". " + "Password should contain one alphabetic and one numeric character." + "\n");
            incrementor++;
        }
        if (isFirstLastAlphabetCheck) {
            policy_msg.append(incrementor + "." + "Password should begin and end with an alphabet." + "\n");
            incrementor++;
        }
        if (isIdenticalCheck) {
            policy_msg.append(incrementor + ". " + "Password should not have more than 2 identical consecutive characters." + "\n");
            incrementor++;
        }
        if (isPreviousConsecutiveCharCheck) {
            policy_msg.append(incrementor + ". " + "Maximum consecutive identical character from any position in the previous password should not be more than 3." + "\n");
            incrementor++;
        }
        if (isExistUserNameCheck) {
            policy_msg.append(incrementor + ". " + "Password should not contain User id(User name) as part of password." + "\n");
            incrementor++;
        }
        // isHistoryCheck is read only here, so it changes the hint text alone; doValidation has no
        // matching check.
        if (isHistoryCheck) {
            policy_msg.append(incrementor + ". " + "Password should be different from last 4 passwords." + "\n");
        }

        return policy_msg.toString();
    }


}
