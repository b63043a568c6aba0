/*
 * Lists notifications for the stored student, ten per page, in a RecyclerView backed by
 * notificationModelList. onCreate requests page 1 when the network is available and shows a toast
 * otherwise, then attaches the adapter. Each successful response appends its page to that same
 * list and notifies the adapter. The pagination values the server returns set currentPageNumber
 * and previousMaxPageNumber, which decide whether see more is shown and which page it requests
 * next.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.NotificationAdapter;
import com.niit.parentapp.model.NotificationModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***
 * This Class for display Notification List
 */

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft, ivRight;
    private RecyclerView rvNotification;
    private NotificationAdapter mAdapter;
    private Context context;
    /**
     * The adapter receives this same list instance, so adding items here and calling
     * notifyDataSetChanged is enough to display them.
     */
    private final List<NotificationModel> notificationModelList = new ArrayList<>();
    private TextView tvSeeMore, tvNodata;
    /**
     * Starts at 1 for the first request and then follows the page number the server reports.
     */
    private int currentPageNumber = 1;
    private int previousMaxPageNumber = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context = this;
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // setId must run before setListner and before the adapter is attached, since both use the
        // views it binds.
        setId();
        setListner();
        if (CommonUtils.isNetworkAvailable(context)) {

            // Catches exceptions thrown while the request is built, such as a non-numeric stored
            // student id, so that onCreate still goes on to attach the adapter.
            try {
                apiNotificationList(currentPageNumber);   // Run Api to get the first page of notifications
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.showToast(context, getString(R.string.check_your_internet));
        }
        rvNotification.setNestedScrollingEnabled(false);
        // The adapter is attached after enqueue. Retrofit on Android delivers callbacks on the
        // main thread, so onResponse cannot run before onCreate returns, and mAdapter is already
        // set by then.
        mAdapter = new NotificationAdapter(NotificationActivity.this, notificationModelList);
        rvNotification.setAdapter(mAdapter);

    }

    /***
     * This method for api notification list
     */
    private void apiNotificationList(int pageNumber) {
        String loginResponse = CommonUtils.getPreferences(this, "loginResponseData");
        ApiResponse apiResponse = new Gson().fromJson(loginResponse, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiResponse != null) {
            // The device type and token are sent with the request; the token is added only when
            // one is stored.
            requestApi.deviceType = "1";
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
            if (CommonUtils.getPreferences(context, "deviceToken") != null) {
                requestApi.deviceToken = CommonUtils.getPreferences(context, "deviceToken");
            }
            requestApi.pageNumber = pageNumber;
            // Ten notifications per page.
            requestApi.pageSize = 10;
        }
        // Shown once the request is built, so a bad stored student id leaves no dialog open.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        Call<ApiResponse> call = APIExecutor.getApiService().callNotificationList(requestApi);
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
                    if (response.body().pagination != null) {
                        // Example: maxPages 4 with pageNumber 1 shows see more, and pageNumber 4
                        // hides it; a reported page above maxPages leaves it unchanged. parseInt
                        // throws on non-numeric strings.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);

                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }
                    // A page with no items shows the no-data text, leaves earlier items in place
                    // and does not change see more here.
                    if (response.body().notificationList != null && response.body().notificationList.size() > 0) {
                        rvNotification.setNestedScrollingEnabled(false);
                        notificationModelList.addAll(response.body().notificationList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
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

    private void setListner() {
        ivLeft.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
    }

    /**
     * Find all views
     */
    private void setId() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        tvSeeMore = findViewById(R.id.tv_seeMore);
        tvNodata = findViewById(R.id.tvNodata);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        rvNotification = findViewById(R.id.rvNotification);
        // INVISIBLE hides the right icon but keeps its space in the header layout.
        ivRight.setVisibility(View.INVISIBLE);
        tvHeader.setText(getString(R.string.notifications));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvNotification.setLayoutManager(linearLayoutManager);
        tvSeeMore.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                // This is for back press
                finish();
                break;
            // See more is visible only while the reported page is below maxPages, so the next page
            // requested is currentPageNumber plus one, and its items are appended.
            case R.id.tv_seeMore:
                // here for handle pagination
                apiNotificationList(currentPageNumber + 1);
                break;

        }
    }
}
