/*
 * Shows a paged list of school activities for the stored student. Creation binds the views and
 * requests page 1; tapping the see-more text requests the page after the current one. Each reply
 * records the server's page number and page count, then appends the new items to one shared list.
 * It then stamps every item with the last expand state the adapter reported and rebuilds the
 * adapter over the whole list. The back arrow closes the screen.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.ExpendableItemClick;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.ActivitiesAdapter;
import com.niit.parentapp.model.ActivitiesModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitiesActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLeft;
    private TextView tvSeeMore, tvNodata;
    private RecyclerView rvActivities;
    private ActivitiesAdapter mAdapter;
    private List<ActivitiesModel> list;
    private Context context;
    private LinearLayoutManager mManager;
    private Parcelable state;
    /**
     * Both values are set from the reply's pagination block, so the page number advances only when
     * a reply arrives, not when see-more is tapped.
     */
    private int currentPageNumber = 1, previousMaxPageNumber = 0;
    /**
     * Holds the last expand state reported by the adapter's callback; it is copied onto every item
     * when the next page arrives.
     */
    private boolean isChecked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        list = new ArrayList<>();
        setId();
        setListener();
        apiActivityList(currentPageNumber);
        if (state != null){
            mManager.onRestoreInstanceState(state);
        }

    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
    }

    private void setId() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);

        tvSeeMore = findViewById(R.id.tv_seeMore);
        tvNodata = findViewById(R.id.tvNodata);
        rvActivities = findViewById(R.id.rvActivities);
        rvActivities.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mManager = new LinearLayoutManager(context);
        // This manager replaces the one set just above.
        rvActivities.setLayoutManager(mManager);

        ivRight.setVisibility(View.INVISIBLE);
        // See-more stays hidden until a reply reports more pages than the current one.
        tvSeeMore.setVisibility(View.GONE);
        tvHeader.setText(R.string.activity);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivLeft) {
            finish();
        } else if (id == R.id.tv_seeMore) {
            // Asks for the page after the last one the server confirmed.
            apiActivityList(currentPageNumber + 1);
        }
    }

    /**
     * The parameter shadows the field of the same name, so the reply handler writes the field
     * through ActivitiesActivity.this.
     */
    private void apiActivityList(int currentPageNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        RequestApi requestApi = new RequestApi();
        ApiResponse apiResponse = new Gson().fromJson(CommonUtils.getPreferences(this, "loginResponseData"), ApiResponse.class);

        if (apiResponse != null) {
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            // Long.valueOf throws NumberFormatException unless the saved student id is numeric;
            // with no saved login data, the request is sent without any of these fields, including
            // the page.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
            requestApi.pageNumber = currentPageNumber;
            requestApi.pageSize = 8;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetActivity(requestApi);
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
                        // Pagination values arrive as strings, and parseInt throws on anything
                        // non-numeric. For example, maxPages "3" with pageNumber "1" shows
                        // see-more, at page 3 it is hidden, and a page above the maximum leaves it
                        // unchanged.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        ActivitiesActivity.this.currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        if (ActivitiesActivity.this.currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > ActivitiesActivity.this.currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }

                    // An empty or missing item list hides see-more and shows the no-data text even
                    // on a later page, while earlier items stay in the list.
                    if (response.body().activityList != null && response.body().activityList.size() > 0) {
                        list.addAll(response.body().activityList);

                        // The loop covers the whole list, so the stored expand state also resets
                        // items from earlier pages.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).isClicked = isChecked;
                        }
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built on every reply over the same list, so it holds all
                    // pages loaded so far.
                    mAdapter = new ActivitiesAdapter(ActivitiesActivity.this, new ExpendableItemClick() {
                        @Override
                        public void oneEpandableClickListener(boolean isCheck) {
                            isChecked = isCheck;
                        }
                    }, list);

                    rvActivities.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed request only closes the dialog; the list, page number and see-more
                // visibility stay as they were.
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
}
