/*
 * Home dashboard for the selected student: a profile card, a three-column grid of dashboard
 * sections, and a notification badge in the activity's header. Each resume loads the dashboard
 * once and starts a Timer that polls the notification count, and onStop cancels that Timer. Both
 * requests are built the same way, from the login response stored as JSON in preferences plus the
 * student id, school URL and session values stored beside it. The profile card stays invisible
 * until a dashboard response with code 200 fills it.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.HomeAdapter;
import com.niit.parentapp.eventmodel.NotificationEvent;
import com.niit.parentapp.model.DashBord;
import com.niit.parentapp.model.HomeSectionType;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private ImageView ivProfile;
    private ImageView ivRight;
    /**
     * tvNotificationCount is the badge in the activity's layout, looked up in getIds, and the
     * polling callback is the only code here that writes to it.
     */
    private TextView tvQualification, tvName, tvSection, tvAdminNo, tvNotificationCount, tvInter, tvIntra;
    private CardView card_view;
    private TextView tvHeader;
    private TextView session;
    private String studentID;
    private Intent intent;
    private boolean isSibling;
    /**
     * Created in onResume and cancelled in onStop. A cancelled Timer cannot schedule again, so
     * each resume needs a new one.
     */
    private Timer timer;
    public boolean isCareerFragVisible;
    private int counter = 0;
    List<HomeSectionType> homeSectionTypes;
    RecyclerView rv_data_types;
    private HomeAdapter homeAdapter;


    public HomeFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home, container, false);
        getIds(view);

        // Kept hidden so an empty profile card is not shown before the dashboard response fills
        // it.
        card_view.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is created on every resume and cancelled in onStop. A pause without a stop
        // keeps the one before, so that is cancelled first, and only one poller runs.
        if (timer != null) {
            timer.cancel();
        }
        // scheduleAtFixedRate with a delay of 0 runs the first poll at once. Each tick runs on the
        // Timer's own background thread, where callbackGroundApi only builds and enqueues the
        // Retrofit call.
        timer = new Timer();

        // Polls the notification count every 40 seconds
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        callbackGroundApi();
                    }
                },
                0, 40000);
        // Only the dashboard load checks the network. The poller is started either way.
        if (CommonUtils.isNetworkAvailable(context)) {
            callDashBord();
        } else {
            CommonUtils.showToast(context, getString(R.string.check_your_internet));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Looks up views from two places: the fragment's layout, and the activity's layout for
     * ivRight, tvNotificationCount and tvHeader. Since the activity's views are shared with other
     * screens, this method also sets the header title and shows ivRight.
     */
    private void getIds(View view) {

        rv_data_types = view.findViewById(R.id.rv_data_types);
        // The dashboard sections are laid out three per row.
        rv_data_types.setLayoutManager(new GridLayoutManager(context, 3));
        ivProfile = view.findViewById(R.id.ivProfile);
        ivRight = getActivity().findViewById(R.id.ivRight);
        tvNotificationCount = getActivity().findViewById(R.id.tvNotificationCount);
        tvName = view.findViewById(R.id.tvName);
        tvHeader = getActivity().findViewById(R.id.tvHeader);
        tvQualification = view.findViewById(R.id.tvQualification);
        tvSection = view.findViewById(R.id.tvSection);
        tvAdminNo = view.findViewById(R.id.tvAdminNo);
        session = view.findViewById(R.id.tvSessionNo);
        card_view = view.findViewById(R.id.card_view);
        tvHeader.setText(R.string.home);
        ivRight.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Fills the session label right away from preferences, then requests the dashboard and fills
     * the profile card and grid when the response arrives. The progress dialog blocks the screen
     * until either callback dismisses it.
     */
    private void callDashBord() {
        counter++;
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        final ApiResponse loginapiResponse = new Gson().fromJson(
                CommonUtils.getPreferences(context,
                        "loginResponseData"),
                ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            requestApi.deviceType = "1";
            // student_id must be stored as a decimal number, or Long.valueOf throws
            // NumberFormatException.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            String finalDateToDisplay = CommonUtils.getPreferences(context, "SAVE_SESSION_VALUE");

            String strDate = CommonUtils.getPreferencesString(context, "start_date");
            String endDate = CommonUtils.getPreferencesString(context, "end_date");

            Log.i("Home Satrt", "" + strDate);
            Log.i("Home End", "" + endDate);

            // Both stored dates are split on "/" before the saved session is checked, but index 2
            // is read only when no session was saved. In that case each date needs at least three
            // parts, and the third part of each becomes the "start-end" label.
            String[] startDateParts = strDate.split("/");
            String[] endDateParts = endDate.split("/");

            // Without a saved session, show the years of the start and end dates
            if (finalDateToDisplay.equals("")) {
                finalDateToDisplay = startDateParts[2] + "-" + endDateParts[2];

            }
            // A failure while setting the label is only logged, so the dashboard request still
            // goes out.
            try {
                session.setText(finalDateToDisplay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If no login data is stored, the call is sent with an unfilled RequestApi and the session
        // label is left unchanged.
        Call<ApiResponse> call;
        call = APIExecutor.getApiService().callDashBordtData(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> apiResponseResponse) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (apiResponseResponse.body() != null) {
                    // Only a body whose responseCode is 200 fills the card. Any other code leaves
                    // it in its current visibility.
                    if (apiResponseResponse.body().responseCode == 200) {
                        card_view.setVisibility(View.VISIBLE);
                        // String.valueOf turns a null admissionNumber into the text "null" rather
                        // than null, so the first branch is taken and the check below blanks that
                        // text.
                        tvAdminNo.setText((String.valueOf(apiResponseResponse.body().admissionNumber) != null
                                ? String.valueOf(apiResponseResponse.body().admissionNumber) : ""));
                        tvQualification.setText(String.valueOf(apiResponseResponse.body().qualification));
                        tvSection.setText(context.getString(R.string.sec) + apiResponseResponse.body().section);
                        tvName.setText(apiResponseResponse.body().studentName);
                        if (tvAdminNo.getText().toString().equals("null")) {
                            tvAdminNo.setText("");
                        }

                        // The picture comes from the stored login response, not from the dashboard
                        // body. A null, empty or literal "null" value shows the placeholder.
                        if (loginapiResponse.studentProfile.studentPicture != null
                                && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("")
                                && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                            try {
                                // Base64.decode throws IllegalArgumentException on malformed
                                // input, and the catch below then shows the placeholder. Glide
                                // decodes the bytes to a bitmap, and the overridden setResource
                                // wraps it in a circular drawable before showing it.
                                byte[] decodedString = Base64.decode(loginapiResponse.studentProfile.studentPicture, Base64.DEFAULT);
                                Glide.with(context).load(decodedString).asBitmap().into(new BitmapImageViewTarget(ivProfile) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ivProfile.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                ivProfile.setImageResource(R.mipmap.place_holder);
                            }
                        } else {
                            ivProfile.setImageResource(R.mipmap.place_holder);
                        }
                        // The grid is replaced only when the list has entries. Otherwise the
                        // previous adapter, if any, stays in place.
                        if (apiResponseResponse.body().dashboardList != null && apiResponseResponse.body().dashboardList.size() > 0) {
                            setUiData(apiResponseResponse.body().dashboardList);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure the admission number is cleared, and the rest of the card keeps
                // whatever it last showed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                tvAdminNo.setText("");
            }

        });
    }

    /**
     * Each call installs a new HomeAdapter, which replaces the grid's whole contents.
     */
    private void setUiData(List<DashBord> dashbordList) {
        homeAdapter = new HomeAdapter(context, dashbordList);
        rv_data_types.setAdapter(homeAdapter);
    }

    public void onEventMainThread(NotificationEvent notificationEvent) {
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on the Timer thread each 40-second tick. It reads preferences and builds the request
     * there, then enqueues the call, whose callbacks Retrofit delivers on Android's main thread,
     * so the badge can be updated from them.
     */
    private void callbackGroundApi() {
        ApiResponse loginapiResponse = new Gson().fromJson(
                CommonUtils.getPreferences(context,
                        "loginResponseData"),
                ApiResponse.class);

        RequestApi requestApi = new RequestApi();

        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            requestApi.deviceType = "1";
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            // The device token is added only when one is stored. Otherwise the request goes
            // without it.
            if (CommonUtils.getPreferences(context, "deviceToken") != null) {
                requestApi.deviceToken = CommonUtils.getPreferences(context, "deviceToken");
            }
        }

        Call<ApiResponse> call;
        call = APIExecutor.getApiService().callNotification(requestApi);


        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> apiResponseResponse) {
                if (apiResponseResponse.body() != null) {
                    if (apiResponseResponse.body().responseCode == 200) {
                        // notificationCount is a string that must parse as an integer. "0" hides
                        // the badge, and any other value such as "5" is shown exactly as received.
                        if (Integer.parseInt(apiResponseResponse.body().notificationCount) == 0) {
                            tvNotificationCount.setVisibility(View.INVISIBLE);
                        } else {
                            tvNotificationCount.setText(apiResponseResponse.body().notificationCount);
                            tvNotificationCount.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }

        });


    }

}
