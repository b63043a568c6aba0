/*
 * Shows a student's profile and lets the user edit the e-mail, phone and address on it.
 * onCreateView binds the views, wires the clicks and requests the profile; the response callback
 * reveals the root layout, loads the student photo from the login response stored in preferences,
 * and fills the views in setUiData. tvEditProfile switches between view and edit modes using both
 * isClicked and its own label. Saving goes through checkValidation, which calls callPudateProfile
 * only when every field passes. emailId, mobileNo and address keep the last server values, so
 * cancel or a failed save can restore the fields from them.
 */
package com.niit.parentapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.ChangePasswordActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private TextView tvChangePassword, tvName, tvClass, tvFatherName, tvMotherName, tvAdmissionNo, tvSection,
            tvBloodGroup, tvHouse, tvPickupRoute, tvPickupTime,
            tvDropRoute, tvDropTime, tvTransportIncharge, tvBusNo, tvTeacherName, tvEmployeeCode, tvTeacherMobile,
            tvTeacherEmail, tvEditProfile,tvCancel;
    private EditText tvEmail, tvPhone, tvAddress,edPageUp;
    private ImageView ivProfilePic, ivTeacherImage;
    private View rowView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
     * when callMyProfile shows its dialog.
     */
    private Context mContext;
    private LinearLayout llRoot;
    private ScrollView ScrollViewItem;
    /**
     * True while the contact fields are read-only, so the next edit click enters edit mode.
     * checkValidation also writes it to steer onClick after a save attempt.
     */
    private boolean isClicked = true;
    /**
     * Null until setUiData or a successful update stores them.
     */
    private String emailId, mobileNo, address;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowView = inflater.inflate(R.layout.activity_my_profile, null);
        setId();
        setListener();
        // setId must run first, because setListener and callMyProfile use the views it binds.
        callMyProfile();
        return rowView;
    }

    private void setListener() {
        tvChangePassword.setOnClickListener(this);
        tvEditProfile.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }


    private void setId() {
        ivProfilePic = (ImageView) rowView.findViewById(R.id.ivProfilePic);
        tvChangePassword = (TextView) rowView.findViewById(R.id.tvChangePassword);
        tvName = (TextView) rowView.findViewById(R.id.tvName);
        tvClass = (TextView) rowView.findViewById(R.id.tvClass);
        tvFatherName = (TextView) rowView.findViewById(R.id.tvFatherName);
        tvMotherName = (TextView) rowView.findViewById(R.id.tvMotherName);
        tvAdmissionNo = (TextView) rowView.findViewById(R.id.tvAdmissionNo);
        tvSection = (TextView) rowView.findViewById(R.id.tvSection);

        tvCancel = (TextView) rowView.findViewById(R.id.tvCancel);

        tvBloodGroup = (TextView) rowView.findViewById(R.id.tvBloodGroup);
        tvHouse = (TextView) rowView.findViewById(R.id.tvHouse);
        tvEmail = (EditText) rowView.findViewById(R.id.tvEmail);
        tvPhone = (EditText) rowView.findViewById(R.id.tvPhone);

        edPageUp = (EditText) rowView.findViewById(R.id.edPageUp);


        tvAddress = (EditText) rowView.findViewById(R.id.tvAddress);
        tvPickupRoute = (TextView) rowView.findViewById(R.id.tvPickupRoute);
        tvPickupTime = (TextView) rowView.findViewById(R.id.tvPickupTime);
        tvDropRoute = (TextView) rowView.findViewById(R.id.tvDropRoute);
        tvDropTime = (TextView) rowView.findViewById(R.id.tvDropTime);
        tvTransportIncharge = (TextView) rowView.findViewById(R.id.tvTransportIncharge);
        tvBusNo = (TextView) rowView.findViewById(R.id.tvBusNo);
        ivTeacherImage = (ImageView) rowView.findViewById(R.id.ivTeacherImage);
        tvTeacherName = (TextView) rowView.findViewById(R.id.tvTeacherName);
        tvEmployeeCode = (TextView) rowView.findViewById(R.id.tvEmployeeCode);
        tvTeacherMobile = (TextView) rowView.findViewById(R.id.tvTeacherMobile);
        tvTeacherEmail = (TextView) rowView.findViewById(R.id.tvTeacherEmail);
        tvEditProfile = (TextView) rowView.findViewById(R.id.tvEditProfile);
        llRoot = (LinearLayout) rowView.findViewById(R.id.ll_root);

        ScrollViewItem = (ScrollView) rowView.findViewById(R.id.ScrollView);


        // Stays hidden until a profile response arrives with a body. A null body or a failed call
        // leaves the screen blank.
        llRoot.setVisibility(View.INVISIBLE);
        // Disabled here. onAttachFragment later makes it focusable when it scrolls the page back
        // to the top.
        edPageUp.setEnabled(false);
        // filter is a field initializer, so it already exists when this runs from onCreateView.
        // The address is also capped at 100 characters.
        tvAddress.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Discards edits by restoring the last server values and returns to read-only mode.
            case R.id.tvCancel:
                CommonUtils.hide_keyboard((Activity) mContext);
                tvEmail.setText(emailId);
                tvPhone.setText(mobileNo);
                tvAddress.setText(address);

                tvEmail.setEnabled(false);
                tvPhone.setEnabled(false);
                tvAddress.setEnabled(false);
                tvCancel.setVisibility(View.GONE);
                tvEditProfile.setText(R.string.edir_profile);
                isClicked=true;
                break;

            case R.id.tvChangePassword:
                CommonUtils.hide_keyboard((Activity) mContext);
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            // Trace from read-only mode: the label is not save_profile and isClicked is true, so
            // edit mode opens and isClicked becomes false. On the next click the label is
            // save_profile, so checkValidation runs first. If it fails, isClicked is true and the
            // edit branch below runs again, keeping the fields editable. If it passes, isClicked
            // is false, so the else branch closes edit mode while the update request is in flight.
            case R.id.tvEditProfile:
                CommonUtils.hide_keyboard((Activity) mContext);
                // Compares against the label text rather than isClicked, so only a click while the
                // label reads save_profile triggers validation.
                if (tvEditProfile.getText().toString().trim().equalsIgnoreCase(mContext.getString(R.string.save_profile)))
                    checkValidation();
                if (isClicked) {

                    tvEditProfile.setText(mContext.getString(R.string.save_profile));
                    tvEmail.setEnabled(true);
                    tvPhone.setEnabled(true);
                    tvAddress.setEnabled(true);
                    isClicked = false;
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    tvEmail.setEnabled(false);
                    tvPhone.setEnabled(false);
                    tvAddress.setEnabled(false);
                    tvEditProfile.setText(R.string.edir_profile);
                    isClicked = true;
                    tvCancel.setVisibility(View.GONE);
                }
                break;

        }

    }

    /**
     * Loads the profile for the stored student. The login response JSON saved in preferences
     * supplies the user, school and session IDs and the student picture.
     */
    private void callMyProfile() {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.please_wait));

        // The stored JSON must include studentProfile, because its sessionID and picture are read
        // without a null check.
        final ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);

        RequestApi requestApi = new RequestApi();
        requestApi.userID = loginapiResponse.userID;
        requestApi.schoolID = loginapiResponse.schoolID;
        // The stored student_id must parse as a long. Long.valueOf throws on a non-numeric or
        // missing value.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(mContext, "student_id"));
        requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");

        Call<ApiResponse> call = APIExecutor.getApiService().callMyProfile(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissal has its own try block, so a failure to close the dialog is only logged
                // and the profile is still shown.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    llRoot.setVisibility(View.VISIBLE);
                    // Empty text, the literal "null" and a null value all fall through to the
                    // placeholder image.
                    if (loginapiResponse.studentProfile.studentPicture != null && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("")
                            && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                        try {
                            // A malformed Base64 string makes decode throw
                            // IllegalArgumentException. The catch below then shows the placeholder
                            // instead.
                            byte[] decodedString = Base64.decode(loginapiResponse.studentProfile.studentPicture, Base64.DEFAULT);
                            Glide.with(mContext).load(decodedString).asBitmap().into(new
                                    BitmapImageViewTarget(ivProfilePic) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // Wraps the decoded bitmap so it draws as a circle
                                            // inside ivProfilePic.
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            ivProfilePic.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        } catch (Exception e) {
                            ivProfilePic.setImageResource(R.mipmap.place_holder);
                            e.printStackTrace();
                        }
                    } else {
                        ivProfilePic.setImageResource(R.mipmap.place_holder);
                    }
                    setUiData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each section of the response is checked for null separately, so a missing section leaves its
     * views with their layout defaults.
     */
    private void setUiData(ApiResponse body) {
        if (body != null) {
            if (body.personalInfo != null) {
                tvName.setText(body.personalInfo.studentName);
                tvClass.setText(body.personalInfo.className);
                tvFatherName.setText(body.personalInfo.fatherName);
                tvMotherName.setText(body.personalInfo.motherName);
                tvAdmissionNo.setText(body.personalInfo.admissionNumber);
                tvSection.setText(body.personalInfo.section);
                tvBloodGroup.setText(body.personalInfo.bloodGroup);
                tvHouse.setText(body.personalInfo.house);
            }
            if (body.correspondenceInfo != null) {
                tvEmail.setText(body.correspondenceInfo.emailID);
                tvPhone.setText(body.correspondenceInfo.mobileNo);
                tvAddress.setText(body.correspondenceInfo.address);

                // Kept as the restore point for cancel and for a failed save.
                emailId = body.correspondenceInfo.emailID;
                mobileNo = body.correspondenceInfo.mobileNo;
                address = body.correspondenceInfo.address;
            }
            if (body.classteacherInfo != null) {
                tvTeacherName.setText(body.classteacherInfo.classTeacherName);
                tvEmployeeCode.setText(body.classteacherInfo.employeeCode);
                tvTeacherMobile.setText(body.classteacherInfo.mobileNo);
                tvTeacherEmail.setText(body.classteacherInfo.emailID);
                // The teacher photo comes from the stored login response, not from this profile
                // response, so the preference is parsed again here.
                ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);

                if (loginapiResponse.studentProfile.classTeacherPhoto != null && !loginapiResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("")
                        && !loginapiResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("null")) {

                    try {
                        byte[] decodedString = Base64.decode(loginapiResponse.studentProfile.classTeacherPhoto, Base64.DEFAULT);
                        // The placeholder shows while Glide decodes the bytes. The circular target
                        // then replaces it, the same way as for the student photo.
                        Glide.with(mContext)
                                .load(decodedString)
                                .asBitmap()
                                .placeholder(R.mipmap.place_holder)
                                .into(new BitmapImageViewTarget(ivTeacherImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ivTeacherImage.setImageDrawable(circularBitmapDrawable);
                                    }


                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ivTeacherImage.setImageResource(R.mipmap.place_holder);
                    }
                } else {
                    ivTeacherImage.setImageResource(R.mipmap.place_holder);
                }

            }

            if (body.transportInfo != null) {
                tvPickupRoute.setText(body.transportInfo.pickupRoute);
                tvPickupTime.setText(body.transportInfo.pickupTime);
                tvDropRoute.setText(body.transportInfo.dropRoute);
                tvDropTime.setText(body.transportInfo.dropTime);
                tvTransportIncharge.setText(body.transportInfo.transportIncharge);
                tvBusNo.setText(body.transportInfo.busNo);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    // Rejects surrogate (emoji) and other-symbol characters in the address field
    private final InputFilter filter = new InputFilter() {
        // If any character in the inserted range is a surrogate or other symbol, returning ""
        // drops the whole insertion. For example, pasting "Flat 2 😀" inserts nothing, because the
        // emoji's surrogate chars match. Returning null accepts the text unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Checks the fields in a fixed order and reports only the first failure, focusing that field.
     * Every check uses trimmed text.
     */
    private void checkValidation() {
        // Defaults to true so that onClick, which runs after this returns, keeps edit mode open
        // when validation fails.
        isClicked = true;
        if (tvEmail.getText().toString().trim().equals("")) {
            Snackbar.make(tvEmail, R.string.enter_email, Snackbar.LENGTH_SHORT).show();
            tvEmail.requestFocus();
        } else if (!CommonUtils.isValidEmail(tvEmail.getText().toString().trim())) {
            Snackbar.make(tvEmail, R.string.enter_valid_email, Snackbar.LENGTH_SHORT).show();
            tvEmail.requestFocus();
        } else if (tvPhone.getText().toString().trim().equals("")) {
            Snackbar.make(tvPhone, R.string.enter_phone, Snackbar.LENGTH_SHORT).show();
            tvPhone.requestFocus();
        } else if (tvPhone.getText().toString().trim().length() < 8) {
            Snackbar.make(tvPhone, R.string.enter_valid_phone, Snackbar.LENGTH_SHORT).show();
            tvPhone.requestFocus();
        } else if (tvAddress.getText().toString().trim().equals("")) {
            Snackbar.make(tvAddress, R.string.enter_address, Snackbar.LENGTH_SHORT).show();
            tvAddress.requestFocus();
        } else {
            // False makes onClick leave edit mode, and the save request is sent.
            isClicked = false;
            callPudateProfile();
        }
    }


    /**
     * Sends the trimmed contact fields with the same stored IDs that callMyProfile uses. The
     * fields are already read-only when this runs.
     */
    private void callPudateProfile() {

        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                getString(R.string.please_wait));

        final ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        requestApi.userID = loginapiResponse.userID;
        requestApi.schoolID = loginapiResponse.schoolID;
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(mContext, "student_id"));
        requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
        requestApi.address = tvAddress.getText().toString().trim();
        requestApi.emailID = tvEmail.getText().toString().trim();
        requestApi.mobileNo = tvPhone.getText().toString().trim();
        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");

        Call<ApiResponse> call = APIExecutor.getApiService().callUpdateMyProfile(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success the fields and the restore values both take the server's echo. A null
                // value shows as empty text, but it is stored as null.
                if (response.body() != null) {
                    tvEmail.setText(response.body().emailId != null ? response.body().emailId : "");
                    tvPhone.setText(response.body().mobileNo != null ? response.body().mobileNo : "");
                    tvAddress.setText(response.body().address != null ? response.body().address : "");
                    emailId = response.body().emailId;
                    mobileNo = response.body().mobileNo;
                    address = response.body().address;
                } else {
                    // Not saved: the fields show the values last loaded again.
                    tvEmail.setText(emailId);
                    tvPhone.setText(mobileNo);
                    tvAddress.setText(address);
                    Snackbar.make(tvEmail, R.string.server_not_responding, Snackbar.LENGTH_SHORT).show();
                }
            }

            // A transport failure restores the last server values, just like a missing body.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Not saved: the fields show the values last loaded again.
                tvEmail.setText(emailId);
                tvPhone.setText(mobileNo);
                tvAddress.setText(address);
                // Uses the serverNotResponding string resource, which is separate from the
                // server_not_responding resource used when the body is missing.
                Snackbar.make(tvEmail, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        ScrollViewItem.fullScroll(View.FOCUS_UP);
        edPageUp.setFocusable(true);
    }
}
