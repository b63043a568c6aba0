/*
 * Shows the student's infirmary records as a paged list inside InfirmaryActivity. When the view is
 * created, it highlights the infirmary tab and requests a page of eight rows. Each response
 * appends its IllnessList rows to a shared list, rebuilds the adapter over that list, and uses the
 * server's pagination values to show or hide the "see more" label. Tapping that label requests the
 * page after currentPageNumber, so rows pile up in the order their responses arrive.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.InfirmaryActivity;
import com.niit.parentapp.adapter.InfirmaryAdapter;
import com.niit.parentapp.model.InfirmaryModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfirmaryFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private InfirmaryAdapter mAdapter;
    private View rowView;
    private RecyclerView rvInfirmary;
    private TextView tvSeeMore, tvNodata;
    private ArrayList<InfirmaryModel> list;
    /**
     * currentPageNumber starts at 1 and is then replaced by the page number in each response,
     * while previousMaxPageNumber holds the server's page count.
     */
    private int currentPageNumber = 1, previousMaxPageNumber = 0;

    public InfirmaryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here is the hosting activity, which setId casts to InfirmaryActivity,
        // so any other host would throw ClassCastException.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowView = inflater.inflate(R.layout.infirmary_fragment, null);

        // A fresh list is made each time the view is created, so rows loaded for an earlier view
        // are not kept.
        list = new ArrayList<>();
        setId();
        setListener();
        apiInfirmary(currentPageNumber);
        return rowView;
    }

    private void setListener() {
        tvSeeMore.setOnClickListener(this);
    }

    private void setId() {
        rvInfirmary = (RecyclerView) rowView.findViewById(R.id.rvInfirmary);
        tvSeeMore = (TextView) rowView.findViewById(R.id.tv_seeMore);
        tvNodata = (TextView) rowView.findViewById(R.id.tvNodata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvInfirmary.setLayoutManager(layoutManager);
        // Both labels start hidden, and the first response decides whether either one appears.
        tvSeeMore.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        ((InfirmaryActivity) context).tvInfirmary.setBackgroundResource(R.drawable.red_rectangular_shape);
        ((InfirmaryActivity) context).tvVaccination.setBackgroundResource(R.color.transparent);

    }

    /**
     * Shows a blocking progress dialog that either callback dismisses. If no login data is stored,
     * the call is sent with an unfilled RequestApi. student_id must be stored as a decimal number,
     * or Long.valueOf throws.
     */
    private void apiInfirmary(final int pageNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        final ApiResponse loginapiResponse = new Gson().fromJson(
                CommonUtils.getPreferences(context,
                        "loginResponseData"),
                ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.pageNumber = pageNumber;
            requestApi.pageSize = 8;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetInfirmary(requestApi);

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
                    if (apiResponseResponse.body().pagination != null) {
                        // The pagination strings are parsed here. With maxPages "3" and pageNumber
                        // "1", the label is shown; with pageNumber "3", it is hidden. If
                        // pageNumber is above maxPages, neither branch runs and the label keeps
                        // its state.
                        previousMaxPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }
                    // A missing or empty IllnessList hides "see more" and shows the no-data label,
                    // even when earlier pages are already listed.
                    if (apiResponseResponse.body().IllnessList != null && apiResponseResponse.body().IllnessList.size() > 0) {
                        list.addAll(apiResponseResponse.body().IllnessList);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set over the whole accumulated list on each response, so
                    // all rows are rebound, not just the new page.
                    mAdapter = new InfirmaryAdapter(context, list);
                    rvInfirmary.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure only the dialog is dismissed. The list, labels and page counters stay
                // as they were.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_seeMore:
                // Asks for the page after the last one the server reported, so after page 1 a tap
                // requests page 2.
                apiInfirmary(currentPageNumber + 1);
                break;
        }
    }
}
