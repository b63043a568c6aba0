/*
 * Shows one student's profile. On view creation it hides the details frame and photo, then builds
 * a profile request from the saved login response and preferences. It sends that request
 * asynchronously while a progress dialog is shown. When a body returns, it reveals the views,
 * draws the photo from the saved login data as a circle (or shows a placeholder), and fills the
 * text fields from the response. The context saved in onAttach is used throughout; this works
 * because onAttach runs before onCreateView.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfileFragment extends Fragment {

    /**
     * Root of the inflated layout; getIds looks up every view through it, so it must be set before
     * getIds runs.
     */
    private View rowView;
    private TextView tvStudentName, tvEnorlNo, tvStandard, tvSection, tvRollNo, tvDOB, tvParentNumber, tvAddress;
    private ImageView civProfileImage;
    private Context mContext;
    private LinearLayout llFrame;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the
        // fragment manager attaches the returned view.
        rowView = inflater.inflate(R.layout.fragment_student_profile, null);
        getIds();
        // Must follow getIds, because the request's callback writes into the views found there.
        callMyProfile();
        return rowView;
    }

    private void getIds() {
        civProfileImage = rowView.findViewById(R.id.civProfileImage);
        tvEnorlNo = rowView.findViewById(R.id.tvEnorlNO);
        tvStudentName = rowView.findViewById(R.id.tvStudentName);
        tvStandard = rowView.findViewById(R.id.tvStandard);
        tvSection = rowView.findViewById(R.id.tvSection);
        tvRollNo = rowView.findViewById(R.id.tvRollNo);
        tvDOB = rowView.findViewById(R.id.tvDOB);
        tvParentNumber = rowView.findViewById(R.id.tvParentNumber);
        tvAddress = rowView.findViewById(R.id.tvAddress);
        llFrame = rowView.findViewById(R.id.ll_frame);
        // Both stay hidden until a response with a body arrives, so a failed call leaves them
        // invisible rather than showing empty labels.
        llFrame.setVisibility(View.INVISIBLE);
        civProfileImage.setVisibility(View.INVISIBLE);
    }

    private void callMyProfile() {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait));
        // The saved login JSON supplies the user, school and session identifiers and also the
        // photo used later; it is read once and captured by the callback.
        final ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);

        RequestApi requestApi = new RequestApi();
        requestApi.deviceType = "1";
        requestApi.userID = loginapiResponse.userID;
        requestApi.schoolID = loginapiResponse.schoolID;
        // The student_id preference must hold a decimal number, or Long.valueOf throws
        // NumberFormatException before any request is sent.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(mContext, "student_id"));
        requestApi.sessionID = loginapiResponse.studentProfile.sessionID;

        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");
        APIExecutor.getApiService().callStudentProfile(requestApi).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Any exception from dismiss is printed so the response is still handled.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    llFrame.setVisibility(View.VISIBLE);
                    civProfileImage.setVisibility(View.VISIBLE);
                    // The photo counts as missing when it is null, empty, or the text "null" in
                    // any letter case; then the placeholder is shown instead.
                    if (loginapiResponse.studentProfile.studentPicture != null && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("") &&
                            !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                        try {
                            // The Base64 photo comes from the stored login data, not from this
                            // response; invalid Base64 makes decode throw, which is caught below
                            // and leaves the image view unchanged.
                            byte[] decodedString = Base64.decode(loginapiResponse.studentProfile.studentPicture, Base64.DEFAULT);

                            Glide.with(mContext).
                                    load(decodedString)
                                    .asBitmap().into(new BitmapImageViewTarget(civProfileImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    civProfileImage.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        civProfileImage.setImageResource(R.mipmap.place_holder);
                    }
                    // The text comes from the profile response, while the photo above came from
                    // the stored login data.
                    setUiData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure only the dialog is closed; the frame and photo stay invisible.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setUiData(ApiResponse apiResponse) {
        if (apiResponse != null) {
            tvStudentName.setText(apiResponse.studentName);
            tvStandard.setText(apiResponse.standard);
            tvSection.setText(apiResponse.section);
            tvRollNo.setText(apiResponse.rollNumber);
            tvDOB.setText(apiResponse.dateOfBirth);
            tvEnorlNo.setText(apiResponse.enrollmentNo);
            tvParentNumber.setText(apiResponse.parentMobileNumber);
            tvAddress.setText(apiResponse.address);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so mContext is already set when callMyProfile shows the dialog
        // and reads preferences.
        mContext = context;
    }
}
