/*
 * Shows the class timetable for the current student and session. onCreate can lock the screen to
 * portrait, prepares an empty list and the RecyclerView, then sends one request built from the
 * saved login JSON and student ID. The listTimeTable rows from the response are appended to the
 * list and handed to a new TimeTableAdapter. A failed call only closes the progress dialog.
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
import com.niit.parentapp.adapter.TimeTableAdapter;
import com.niit.parentapp.model.TimeTableModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeTableActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ImageView ivLeft;
    private RecyclerView rvTimeTable;
    /**
     * Created in onCreate before the request, so the adapter gets a non-null list even when the
     * server returns no rows.
     */
    private ArrayList<TimeTableModel> list;
    private TimeTableAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        // The portrait_only flag comes from resources, so it can differ between device
        // configurations; when it is false, rotation is left to the system.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        list = new ArrayList<>();
        context = this;
        setIds();
        setListener();
        apiTimeTable();
    }


    private void setListener() {
        ivLeft.setOnClickListener(this);
    }

    private void setIds() {
        rvTimeTable = findViewById(R.id.rvTimeTable);
        // The layout manager is set before any adapter is attached, since RecyclerView lays out no
        // rows without one.
        LinearLayoutManager llManager = new LinearLayoutManager(context);
        rvTimeTable.setLayoutManager(llManager);
        TextView tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);

        tvHeader.setText(R.string.timeTable);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
        }
    }


    private void apiTimeTable() {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "", this.getString(R.string.please_wait));

        String loginResponseData = CommonUtils.getPreferences(context, "loginResponseData");
        ApiResponse loginApiResponse = new Gson().fromJson(loginResponseData, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if(loginApiResponse != null){
            requestApi.userID = loginApiResponse.userID;
            requestApi.schoolID = loginApiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            // The session ID comes from the saved profile, which SwitchSessionActivity rewrites
            // when the user picks another session.
            requestApi.sessionID = loginApiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
        }
        Call<ApiResponse> timeTableCall = APIExecutor.getApiService().callTimeTable(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + timeTableCall.request().url().toString());


        timeTableCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Any exception from dismissing the dialog is only printed, so it cannot stop the
                // list from being shown.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {

                    // An empty or missing listTimeTable still builds the adapter, just with no
                    // rows.
                    if (response.body().listTimeTable != null && response.body().listTimeTable.size() > 0)
                        list.addAll(response.body().listTimeTable);
                    // A new adapter is created and attached on each response rather than updating
                    // an existing one.
                    mAdapter = new TimeTableAdapter(context, list);
                    rvTimeTable.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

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
}
