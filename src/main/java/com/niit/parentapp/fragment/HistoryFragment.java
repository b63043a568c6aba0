/*
 * Shows the student's library borrowing history as a paged list. When the view is created, it
 * highlights the history tab on the hosting LibraryActivity and requests page 1. Each response
 * appends its rows to a shared list, rebuilds the adapter over that list, and uses the server's
 * pagination values to decide whether the "see more" label appears. Tapping that label requests
 * the page after currentPageNumber, so pages pile up in the list in the order their responses
 * arrive. Each request is built from the login response and other values stored in preferences.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.LibraryActivity;
import com.niit.parentapp.adapter.LibraryHistoryAdapter;
import com.niit.parentapp.model.HistoryBookModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View view;
    private RecyclerView rvHistoryList;
    private LibraryHistoryAdapter mAdapter;
    private ImageView ivRight;
    private TextView tvSeeMore, tvNodata;
    /**
     * currentPageNumber holds the page number the server last reported, not the one last asked
     * for, and previousMaxPageNumber holds the server's page count. For example, after a response
     * with pageNumber "2" and maxPages "3", the label is shown and a tap asks for page 3.
     */
    private int currentPageNumber = 1, previousMaxPageNumber = 0;
    private ArrayList<HistoryBookModel> list;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here is the hosting activity, and manageTabText casts it to
        // LibraryActivity, so any other host would throw ClassCastException.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_issued_book, container, false);
        // The list is recreated on every view creation, so returning to this fragment starts again
        // from an empty list and page 1.
        list = new ArrayList<>();
        // Resetting this makes the first request and later "see more" taps count from page 1
        // again.
        currentPageNumber = 1;

        setIds();
        setListener();
        manageTabText();
        apiBookHistory(currentPageNumber);
        return view;
    }


    /**
     * Sets the backgrounds on the activity's public tab views directly: the history tab gets the
     * highlight shape and the reserve and issued-books tabs get a transparent background.
     */
    private void manageTabText() {
        ((LibraryActivity) context).tvHistory.setBackgroundResource(R.drawable.red_rectangular_shape);
        ((LibraryActivity) context).tvReserve.setBackgroundResource(R.color.transparent);
        ((LibraryActivity) context).tvIssuedBooks.setBackgroundResource(R.color.transparent);
    }

    private void setListener() {
        tvSeeMore.setOnClickListener(this);
    }

    private void setIds() {
        rvHistoryList = (RecyclerView) view.findViewById(R.id.rvIssuedBookList);
        tvSeeMore = (TextView) view.findViewById(R.id.tv_seeMore);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // ivRight is in the activity's layout, not this fragment's, so it is found through
        // getActivity() and hidden while this screen shows.
        ivRight = getActivity().findViewById(R.id.ivRight);
        ivRight.setVisibility(View.INVISIBLE);

        // Both labels start hidden, and the first response decides whether either one appears.
        tvSeeMore.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        rvHistoryList.setLayoutManager(layoutManager);
    }


    /**
     * Shows a blocking progress dialog that either callback dismisses. If no login data is stored,
     * the call is still sent with an unfilled RequestApi.
     */
    private void apiBookHistory(final int pageNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        final ApiResponse loginapiResponse = new Gson().fromJson(
                CommonUtils.getPreferences(context,
                        "loginResponseData"),
                ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            // student_id must be stored as a decimal number, or Long.valueOf throws
            // NumberFormatException before any call is made.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.pageNumber = pageNumber;
            requestApi.pageSize = 10;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetBookHistory(requestApi);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> apiResponseResponse) {
                try {
                    // The dismiss is wrapped so that a failure to dismiss is only logged and the
                    // response is still handled.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (apiResponseResponse.body() != null) {
                    if (apiResponseResponse.body().pagination != null) {
                        // The pagination fields arrive as strings and are parsed here. With
                        // maxPages "4" and pageNumber "1", the label is shown; with pageNumber
                        // "4", it is hidden. If pageNumber is above maxPages, neither branch runs
                        // and the label keeps its state.
                        previousMaxPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }
                    // A missing or empty page hides "see more" and shows the no-data label, even
                    // when earlier pages are already in the list.
                    if (apiResponseResponse.body().libraryHistory != null && apiResponseResponse.body().libraryHistory.size() > 0) {
                        list.addAll(apiResponseResponse.body().libraryHistory);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set over the whole accumulated list on each response, so
                    // every row is rebound, not just the new page.
                    mAdapter = new LibraryHistoryAdapter(context, list);
                    rvHistoryList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure only the dialog is dismissed. The list, labels and page counters are
                // left as they were.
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
                // Asks for the page after the last one the server confirmed, so a tap after page 2
                // requests page 3.
                apiBookHistory(currentPageNumber + 1);
                break;
        }

    }
}
