/*
 * Shows the student's photo galleries in a vertical list and loads them from the gallery API one
 * page at a time. onCreate sends the request for page 0, then attaches an adapter over the shared
 * `list`. When the user scrolls, the scroll listener calls loadMoreItems, which advances
 * currentPage and sends another request. A page-0 response replaces the list's contents; later
 * pages are merged into it. Each successful response also stores pagination values, and maxPages
 * decides whether scrolling loads anything more.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.GalleryAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.EndlessRecyclerViewScrollListener;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.ImageModel;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft;
    private TextView tvHeader, tvNodata;
    private Context context;
    private RecyclerView rvGallery;
    private GalleryAdapter mAdapter;
    /**
     * The callback changes this list in place and then calls notifyDataSetChanged on mAdapter,
     * which was built with this same list.
     */
    private List<ImageModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean isLastPage, isLoading;
    /**
     * currentPage counts from 0 and is sent as pageNumber. While maxPages is still 0, `page <
     * maxPages` is false for any non-negative page, so no further page loads until a response sets
     * it.
     */
    private int currentPage = 0, maxPages = 0;
    /**
     * These ints go to the scroll listener by value when it is built (0 and 5). Later values
     * parsed from pagination are stored here but never reach that listener.
     */
    private int totalImagesCount = 0, visibleThreshold = 5;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        context = this;
        // The screen is locked to portrait only when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setId();
        setListener();

        // The call is enqueued, so its callback arrives on the main thread after onCreate returns,
        // by which time mAdapter and scrollListener exist.
        apiGetGalleryList(true);

        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvGallery.setLayoutManager(linearLayoutManager);
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new GalleryAdapter(context, list);
        rvGallery.setAdapter(mAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, visibleThreshold, totalImagesCount) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.i("ScrollPage", "PAGE: " + page);
                // This gate is what stops paging: once page reaches maxPages from the last
                // response, scrolling requests nothing more.
                if (page < maxPages)
                    loadMoreItems();
            }
        };
        rvGallery.addOnScrollListener(scrollListener);

    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
    }

    private void setId() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        rvGallery = (RecyclerView) findViewById(R.id.rvGallery);
        tvHeader.setText(getString(R.string.gallery));
        ivRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
        }
    }


    /**
     * Builds the request from the stored login JSON, the student_id and schoolUrl preferences, and
     * currentPage. isLoadingFirst only decides whether an empty result shows the no-data text and
     * whether a failure rolls the page back.
     */
    private void apiGetGalleryList(boolean isLoadingFirst) {

        ProgressDialog pDailog = new ProgressDialog(GalleryActivity.this);
        pDailog.setMessage(getString(R.string.please_wait));
        pDailog.show();
        pDailog.setCanceledOnTouchOutside(false);
        ApiResponse response = new Gson().fromJson(CommonUtils.getPreferences(GalleryActivity.this, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        requestApi.userID = response.userID;
        requestApi.schoolID = response.schoolID;
        // student_id is stored as a string; Long.valueOf throws NumberFormatException if it is not
        // numeric.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(GalleryActivity.this, "student_id"));
        requestApi.sessionID = response.studentProfile.sessionID;
        requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
        requestApi.pageNumber = currentPage;
        Call<ApiResponse> call = APIExecutor.getApiService().callGalleryList(requestApi);
        call.enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                isLoading = false;
                try {
                    if (pDailog != null) {
                        pDailog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On later pages this collects the galleries that are not yet on screen; on page 0
                // it stays empty.
                List<ImageModel> imageDescList = new ArrayList<>();
                if (response.body() != null) {
                    if (response.body().responseCode == 200) {
                        if (response.body().photogalleryList != null && response.body().photogalleryList.size() > 0) {
                            if (currentPage == 0) {
                                if (list != null && list.size() > 0)
                                    list.clear();
                                list.addAll(response.body().photogalleryList);
                            } else {
                                imageDescList.addAll(response.body().photogalleryList);
                                // Photos of galleries already shown are merged into them; only new galleries are appended
                                if (list != null) {
                                    for (ImageModel responseGallery : response.body().photogalleryList) {
                                        for (ImageModel model : list) {
                                            // Gallery IDs are compared ignoring case. Example: if
                                            // the list holds A and B and page 1 returns B (two
                                            // photos) and C, B gains two photos and only C stays
                                            // in imageDescList to be appended.
                                            if (responseGallery.galleryID.equalsIgnoreCase(model.galleryID)) {
                                                model.photoList.addAll(responseGallery.photoList);
                                                imageDescList.remove(responseGallery);
                                            }
                                        }
                                    }
                                }
                            }
                            // Adds nothing after a page-0 response, because imageDescList is only
                            // filled in the later-page branch.
                            list.addAll(imageDescList);
                            mAdapter.notifyDataSetChanged();

                            try {
                                // The pagination values arrive as strings. If any parse fails, the
                                // catch keeps the earlier values, and values parsed before the
                                // failure still apply.
                                totalImagesCount = Integer.parseInt(response.body().pagination.totalRecords);
                                maxPages = Integer.parseInt(response.body().pagination.maxPages);
                                visibleThreshold = Integer.parseInt(response.body().pagination.visibleThreshold);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty later page changes nothing on screen; only an empty first
                            // load shows the no-data text.
                            if (isLoadingFirst)
                                tvNodata.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any responseCode other than 200 shows the server's message in a short
                        // Snackbar anchored to the header.
                        Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed later page takes currentPage and the scroll listener back, so the next
                // scroll asks for this page again.
                if (!isLoadingFirst) {
                    currentPage -= 1;
                    scrollListener.loadFailed();
                }
                try {
                    // isLoading is cleared on failure as well as on success.
                    isLoading = false;
                    if (pDailog != null) {
                        pDailog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadMoreItems() {
        // The page number is raised before the request, so pageNumber carries the next page. If
        // that request fails, onFailure lowers it again.
        currentPage += 1;
        Log.i("currentPage", "PAGE: " + currentPage);
        apiGetGalleryList(false);
    }
}
