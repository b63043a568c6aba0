/*
 * Shows the circulars for one circular id in a list, loaded from the server five at a time, with a
 * See More control for the next page. onCreate reads the id from the intent, starts the first page
 * request and then attaches an adapter over circularList. Each reply appends to that shared list,
 * notifies the adapter and updates the page counters that decide whether See More is shown. A tap
 * on See More asks for the page after the last one received. A granted storage permission is
 * passed back to the adapter so a pending save can go on.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.CircularSubjectAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.Circular;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CircularSubjectActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView   ivLeft;
    private TextView tvNodata,tvSeeMore;
    private Context context;
    private RecyclerView rvCircularSubject;
    private boolean isInitiallyScrolled;
    /**
     * Shared with the adapter; replies add to this same list and the adapter is only notified,
     * never replaced.
     */
    private final List<Circular> circularList = new ArrayList<>();
    private CircularSubjectAdapter mAdapter;
    private int circularID,currentPageNumber = 1,maxPageNumber = 10,previousMaxPageNumber=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_subject);
        context = this;

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setID();
        setListners();

        // A missing extra reads as 0, and an id of 0 sends no request, so the list stays empty.
        if(getIntent()!=null && getIntent().getIntExtra("circularID",0)!=0){
            circularID = getIntent().getIntExtra("circularID",0);
            apiCircularSubjects(getIntent().getIntExtra("circularID",0),currentPageNumber);
        }
        // The adapter is set after the request is started. This works because the reply is
        // delivered on the main thread and cannot be handled before onCreate returns.
        mAdapter = new CircularSubjectAdapter(context,circularList);
        rvCircularSubject.setAdapter(mAdapter);

    }


    private void apiCircularSubjects(int circularID,int page) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);

        RequestApi requestApi = new RequestApi();

        // Without saved login data the request goes out with only its default field values.
        if (loginResponse != null) {
            requestApi.circularID = circularID;
            requestApi.userID = loginResponse.userID;
            requestApi.schoolID = loginResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.pageNumber = page;
            // The page size is fixed at 5, so each page adds at most five rows.
            requestApi.pageSize = 5;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callCircularList(requestApi);

        call.enqueue(new retrofit2.Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response.body() != null) {
                    if(response.body().pagination!=null){
                        // maxPages and pageNumber arrive as strings. For example, maxPages "3"
                        // with pageNumber "1" shows See More, and pageNumber "3" hides it.
                        previousMaxPageNumber =Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        if(currentPageNumber==previousMaxPageNumber){
                            tvSeeMore.setVisibility(View.GONE);
                        }else if(previousMaxPageNumber>currentPageNumber){
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }

                    if(response.body().circularList!=null){
                        // Pages are appended, not replaced, so earlier rows stay above the new
                        // ones.
                        circularList.addAll(response.body().circularList);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // A reply without a list shows the no-data text, whichever page was asked
                        // for.
                        tvNodata.setVisibility(View.VISIBLE);

                    }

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


    private void setID(){
        TextView tvHeader = findViewById(R.id.tvHeader);
        tvNodata = findViewById(R.id.tvNodata);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);
        tvSeeMore = findViewById(R.id.tv_seeMore);
        rvCircularSubject = findViewById(R.id.rv_circulars_subject);

        tvHeader.setText(getString(R.string.circulars));
        ivRight.setVisibility(View.INVISIBLE);
        // Kept hidden until a reply with pagination reports more pages.
        tvSeeMore.setVisibility(View.INVISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rvCircularSubject.setLayoutManager(mLayoutManager);
    }

    private void setListners(){
        ivLeft.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tv_seeMore:
                // See More only becomes visible after a reply has set currentPageNumber, so this
                // asks for the page right after the last one received.
                apiCircularSubjects(circularID,currentPageNumber+1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is treated alike, and only the first grant result is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A row's Save asked for the storage permission; once granted, that save goes on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mAdapter.savePending();
        }
    }
}
