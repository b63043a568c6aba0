// First log-in: the parent sets a new password (and may change the user name) under the school's password policy.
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
import com.niit.parentapp.webApi.ChangePasswordReq;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the user name and the new password, checks them against the policy switches read in setId,
 * and sends them to the new-user change-password call together with the old password and user id
 * that come in with the intent.
 */
public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are inclusive bounds on the trimmed user name, used by doValidation and in the hint
     * dialog's user line: "abc12" (5 characters) is rejected and "abcdef" (6) passes.
     */
    private static final int USER_NAME_MIN = 6;
    private static final int USER_NAME_MAX = 20;

    private Dialog mDialog;
    private ImageView ivLeft;
    private EditText etUserName, etNewPassword, etConfirmPassword;
    private TextView tvCreatePassword, tvHint;
    private Context context;
    /**
     * The two lookaheads require at least one digit and at least one ASCII letter somewhere in the
     * text. For example, "abcdefgh" fails, while "abc1defg" and "1abcdefg" both match.
     */
    private String PASSWORD_PATTREN_ALPHA_NUMERIC = "^.*(?=.*\\d)(?=.*[a-zA-Z]).*$";

    /**
     * Both values are read from the starting intent. userId must hold a decimal long, because
     * callCreatePassword parses it with Long.parseLong, which throws NumberFormatException on null
     * or on any other text.
     */
    private String userId, oldPassword;
    /**
     * Each flag switches one rule in doValidation and one line in getStringForPolicy.
     * isHistoryCheck is used only for the hint line. The flags are read once per creation, so
     * preference changes made while the screen is open are not seen.
     */
    private boolean isMinCheck, isMaxCheck, isAlphaNumericCheck, isFirstLastAlphabetCheck,
            isExistUserNameCheck, isPreviousConsecutiveCharCheck, isIdenticalCheck, isHistoryCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        context = this;

        // A boolean resource decides per configuration whether the screen is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        userId = getIntent().getStringExtra("userId");
        oldPassword = getIntent().getStringExtra("oldPassword");
        // setId must run before setListener, because the listeners attach to views that setId
        // finds.
        setId();
        setListener();
    }

    private void setId() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);

        etUserName = findViewById(R.id.etUserName);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        tvCreatePassword = findViewById(R.id.tvCreatePassword);
        tvHint = findViewById(R.id.tvHint);

        tvHeader.setText(getString(R.string.create_password));
        ivRight.setVisibility(View.INVISIBLE);
        // The user name comes pre-filled from the intent and can still be edited. The trimmed text
        // in the field at send time is the value that is validated and sent.
        etUserName.setText(getIntent().getStringExtra("user_name"));

        isMinCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "MIN_PASS_LENGTH_PREF_IS_AVAILABLE");
        isMaxCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "MAX_PASS_LENGTH_PREF_IS_AVAILABLE");
        isAlphaNumericCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_ALPHA_NUMERIC_MSG_PREF_IS_AVAILABLE");
        isFirstLastAlphabetCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE");
        isExistUserNameCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE");
        isIdenticalCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE");
        isPreviousConsecutiveCharCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE");
        isHistoryCheck = CommonUtils.getPreferencesBoolean(getApplicationContext(), "PASSWORD_HISTORY_CHECK_PREF_IS_AVAILABLE");
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvHint.setOnClickListener(this);
        tvCreatePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon, the hint link and the create button have this listener. Any other id
        // falls through with no action.
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;

            case R.id.tvHint:
                dialogPasswordHint(context);
                break;

            case R.id.tvCreatePassword:
                CommonUtils.hide_keyboard(this);
                // The request is sent only when doValidation returns true. Each failure has
                // already shown its own message.
                if (doValidation()) {
                    callCreatePassword();
                }
                break;
        }
    }

    /**
     * Same checks and order as ChangePasswordActivity, with the user name first and the old
     * password taken from the log-in screen.
     */
    private boolean doValidation() {
        String userName = etUserName.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        // This is the index of the last character. On an empty password it is -1, but the empty
        // case returns before any check that reads charAt(position).
        int position = newPassword.length() - 1;
        // The configured maximum is not checked as a rule. It is applied as an input limit on both
        // password fields. A missing or non-numeric preference leaves the value at 0, and that 0
        // is passed on unchanged.
        if (isMaxCheck) {
            int max_pass_length_int = 0;
            try {
                max_pass_length_int = Integer.parseInt(CommonUtils.getPreferencesString(getApplicationContext(), "CORE_PSWD_LENGHT_MAX"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            CommonUtils.setEditTextMaxLength(etNewPassword, max_pass_length_int);
            CommonUtils.setEditTextMaxLength(etConfirmPassword, max_pass_length_int);
        }

        // The chain stops at the first failing rule, so only one message shows at a time and focus
        // moves to the field at fault. User name rules come first, then new-password rules, then
        // the confirm field.
        if (userName.equalsIgnoreCase("")) {
            return showError(etUserName, R.string.enter_username);
        } else if (userName.length() < USER_NAME_MIN || userName.length() > USER_NAME_MAX) {
            return showError(etUserName, R.string.create_password_user_name_length);
        } else if (newPassword.equalsIgnoreCase("")) {
            return showError(etNewPassword, R.string.error_new_password);
        } else if (isMinCheck && newPassword.length() < 8) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (!isMinCheck && newPassword.length() < 4) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isFirstLastAlphabetCheck && !Character.isLetter(newPassword.charAt(0))) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isIdenticalCheck && CommonUtils.isNewPassHave3IdenticalLetterOrDigit(newPassword)) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isAlphaNumericCheck && !newPassword.matches(PASSWORD_PATTREN_ALPHA_NUMERIC)) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isFirstLastAlphabetCheck && !Character.isLetter(newPassword.charAt(position))) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isExistUserNameCheck && etNewPassword.getText().toString().contains(userName)) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (isPreviousConsecutiveCharCheck && oldPassword != null
                && CommonUtils.isNewPassHave3ConsecutiveSameValueAsOfOld(oldPassword.trim(), newPassword)) {
            return showError(etNewPassword, R.string.PleSeeHint);
        } else if (etConfirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
            return showError(etConfirmPassword, R.string.error_confirm_new_password);
        } else if (isMinCheck && etConfirmPassword.getText().toString().trim().length() < 8) {
            return showError(etConfirmPassword, R.string.PleEnt8CharConfrm);
        } else if (!isMinCheck && etConfirmPassword.getText().toString().trim().length() < 4) {
            return showError(etConfirmPassword, R.string.PleEnt4CharConfrm);
        } else if (!etConfirmPassword.getText().toString().equals(newPassword)) {
            return showError(etConfirmPassword, R.string.error_dont_match_password);
        }
        return true;
    }

    /**
     * The method moves focus to the given field and shows the message anchored to the create
     * button. It always returns false, so each rule can end with return showError(...).
     */
    private boolean showError(EditText field, int message) {
        field.requestFocus();
        Snackbar.make(tvCreatePassword, message, Snackbar.LENGTH_LONG).show();
        return false;
    }

    private void callCreatePassword() {
        // The blocking progress dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

        ChangePasswordReq request = new ChangePasswordReq();
        request.oldPassword = oldPassword;
        // The new password is sent exactly as typed, while the user name is sent trimmed.
        request.newPassword = etNewPassword.getText().toString();
        // The school address comes from the preference saved earlier under "schoolUrl".
        request.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
        request.userName = etUserName.getText().toString().trim();
        request.userID = Long.parseLong(userId);

        Call<ApiResponse> call = APIExecutor.getApiService().callChangePasswordForNewUser(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        // Retrofit delivers these callbacks on the Android main thread, so they can update views
        // directly.
        call.enqueue(new retrofit2.Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // A null body, as Retrofit returns for a non-2xx reply, only dismisses the dialog
                // and shows nothing. Otherwise the server's message is shown whatever its code.
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    Snackbar.make(tvCreatePassword, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    // Only a body code of 200 closes the screen. The toast repeats the message
                    // because the snackbar disappears when the activity finishes.
                    if (response.body().responseCode == 200) {
                        finish();
                        CommonUtils.showToast(context, response.body().responseMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The failure callback covers network errors and replies that cannot be parsed,
                // and shows a fixed message.
                Snackbar.make(tvCreatePassword, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each tap builds a new dialog and keeps it in mDialog so the OK listener can dismiss it. A
     * touch outside the dialog also cancels it.
     */
    private void dialogPasswordHint(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);

        // The dialog window fills the screen, and the activity behind it is dimmed to 75% through
        // FLAG_DIM_BEHIND.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The Android API requires requestWindowFeature to be called before setContentView, which
        // is why it comes here.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(params);

        View view = mLayoutInflater.inflate(R.layout.dialog_password_hint, null);
        mDialog.setContentView(view);

        TextView tvOK = view.findViewById(R.id.tvOK);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvUserPolicy = view.findViewById(R.id.tvUserPolicy);
        Resources res = getResources();
        tvMessage.setText(getStringForPolicy());
        // The user-policy line is filled with the same bounds that doValidation enforces, 6 and
        // 20.
        tvUserPolicy.setText(String.format(res.getString(R.string.username_hint), USER_NAME_MIN, USER_NAME_MAX));

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * The method builds a numbered list with one line per enabled rule. The minimum-length line is
     * always first and reads 8 or 4 according to isMinCheck. For example, with only the
     * alphanumeric and history flags set, the list reads 1 minimum length, 2 alphanumeric, 3 last
     * 4 passwords.
     */
    private String getStringForPolicy() {
        StringBuilder policy_msg = new StringBuilder();
        int incrementor = 1;
        if (isMinCheck) {
            policy_msg.append(incrementor + ". " + "Password should be minimum of 8 characters." + "\n");
        } else {
            policy_msg.append(incrementor + ". " + "Password should be minimum of 4 characters." + "\n");
        }
        // The counter moves past the minimum-length line, which is always present. Each later line
        // advances it only when that line is added.
        incrementor++;
        if (isAlphaNumericCheck) {
            policy_msg.append(incrementor + ". " + "Password should contain one alphabetic and one numeric character." + "\n");
            incrementor++;
        }
        if (isFirstLastAlphabetCheck) {
            policy_msg.append(incrementor + ". " + "Password should begin and end with an alphabet." + "\n");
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
        if (isHistoryCheck) {
            // This is the last line, so the counter is not advanced.
            policy_msg.append(incrementor + ". " + "Password should be different from last 4 passwords." + "\n");
        }
        return policy_msg.toString();
    }
}
