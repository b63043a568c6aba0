/*
 * Lists a student's vaccination records in pages of eight in a RecyclerView hosted by
 * InfirmaryActivity, whose tab labels it restyles to mark vaccinations as selected. The first page
 * is requested from onCreateView. Each response updates the page counters from its pagination
 * block, appends its records to a shared list and binds a fresh adapter. The See more label
 * requests the page after the last one received and is hidden once the last page or an empty page
 * arrives. An empty first result shows the no-data label instead.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.InfirmaryActivity;
import com.niit.parentapp.adapter.VaccinationAdapter;
import com.niit.parentapp.model.VaccinationModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VaccinationFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rvInfirmary;
    private Context context;
    private View view;
    private TextView tvSeeMore, tvNodata;
    /**
     * Accumulates records across every page received; it is recreated in onCreateView, so a new
     * view starts from an empty list.
     */
    private ArrayList<VaccinationModel> list;
    private VaccinationAdapter mAdapter;
    /**
     * Page number reported by the latest response; it starts at 1 so the first request asks for
     * page 1, and onClick requests one past it.
     */
    private int currentPageNumber = 1;
    /**
     * Page count from the latest pagination block, compared with currentPageNumber to decide
     * whether See more is shown.
     */
    private int previousMaxPageNumber = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.infirmary_fragment, null);
        list = new ArrayList<>();
        setIds();
        setListener();
        apiVaccination(currentPageNumber);
        return view;
    }

    private void setListener() {
        tvSeeMore.setOnClickListener(this);
    }

    private void setIds() {
        rvInfirmary = view.findViewById(R.id.rvInfirmary);
        tvSeeMore = view.findViewById(R.id.tv_seeMore);
        tvNodata = view.findViewById(R.id.tvNodata);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvInfirmary.setLayoutManager(layoutManager);
        tvSeeMore.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        ((InfirmaryActivity) context).tvInfirmary.setBackgroundResource(R.color.transparent);
        ((InfirmaryActivity) context).tvVaccination.setBackgroundResource(R.drawable.red_rectangular_shape);
    }

    private void apiVaccination(int page) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        final ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        // Without saved login data the request is still sent, carrying only the values RequestApi
        // starts with.
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            // The student_id preference must hold a decimal number, or Long.valueOf throws
            // NumberFormatException.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));

            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.pageNumber = page;
            requestApi.pageSize = 8;
        }

        APIExecutor.getApiService().callGetvaccination(requestApi).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    if (response.body().pagination != null) {
                        // Both values arrive as strings and are parsed. For example, maxPages 3
                        // and pageNumber 1 show See more, and a later pageNumber 3 hides it. A
                        // pageNumber above maxPages leaves the label's visibility unchanged.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }

                    // An empty page shows "no data" only when no earlier page is listed.
                    if (response.body().VaccinationList != null && response.body().VaccinationList.size() > 0) {
                        list.addAll(response.body().VaccinationList);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        if (list.isEmpty())
                            tvNodata.setVisibility(View.VISIBLE);
                    }
                    // A new adapter over the same growing list is set on each response, so the
                    // RecyclerView shows every page received so far.
                    mAdapter = new VaccinationAdapter(context, list);
                    rvInfirmary.setAdapter(mAdapter);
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seeMore:
                // currentPageNumber changes only when a response arrives, so two taps before then
                // both request the same page.
                apiVaccination(currentPageNumber + 1);
                break;
        }
    }
}
