/*
 * Shows the student's currently issued library books in a list that grows ten at a time.
 * onCreateView inflates the layout, finds the views through setIds, highlights the issued-books
 * tab on the host LibraryActivity and requests a page. Each response appends its books to the
 * shared list and rebuilds the adapter over it. Each response also copies the server's pagination
 * into currentPageNumber and previousMaxPageNumber. Tapping see more requests the page after
 * currentPageNumber, so the next page number always comes from the last response received.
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

import com.niit.parentapp.R;
import com.niit.parentapp.activity.LibraryActivity;
import com.niit.parentapp.adapter.LibraryIssuedBookAdapter;
import com.niit.parentapp.model.IssuedBookModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The books issued to the student now, a page at a time with "see more"; HistoryFragment's twin.
 */
public class IssuedBooksFragment extends Fragment implements View.OnClickListener {
    /**
     * Saved in onAttach and used for dialogs, request building and the adapter; manageTabText also
     * casts it to LibraryActivity.
     */
    private Context context;
    private View view;
    private RecyclerView rvIssuedBookList;
    private LibraryIssuedBookAdapter mAdapter;
    private ImageView ivRight;
    private TextView tvSeeMore, tvNodata;
    /**
     * currentPageNumber starts at 1 and is then overwritten by the server's pageNumber;
     * previousMaxPageNumber holds the server's maxPages and stays 0 until a response with
     * pagination arrives.
     */
    private int currentPageNumber = 1, previousMaxPageNumber = 0;
    /**
     * Accumulates every page received since the view was created, in arrival order.
     */
    private ArrayList<IssuedBookModel> list;

    public IssuedBooksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_issued_book, container, false);
        // A fresh list on each view creation, so a recreated view starts empty and refills from
        // the next response.
        list = new ArrayList<>();

        setIds();
        tvSeeMore.setOnClickListener(this);
        manageTabText();
        // currentPageNumber is 1 only on the first creation; a recreated view requests whatever
        // page the last response reported.
        apiIssuedBooks(currentPageNumber);
        return view;
    }

    /**
     * Marks Issued Books as the selected tab with the red background and clears Reserve and
     * History; the host must be a LibraryActivity exposing those three views.
     */
    private void manageTabText() {
        ((LibraryActivity) context).tvIssuedBooks.setBackgroundResource(R.drawable.red_rectangular_shape);
        ((LibraryActivity) context).tvReserve.setBackgroundResource(R.color.transparent);
        ((LibraryActivity) context).tvHistory.setBackgroundResource(R.color.transparent);
    }

    private void setIds() {
        rvIssuedBookList = (RecyclerView) view.findViewById(R.id.rvIssuedBookList);
        tvSeeMore = (TextView) view.findViewById(R.id.tv_seeMore);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        // ivRight belongs to the activity's layout, not this fragment's, and is hidden while this
        // tab is shown.
        ivRight = getActivity().findViewById(R.id.ivRight);
        ivRight.setVisibility(View.INVISIBLE);
        // Both stay hidden until the first response decides whether more pages or a no-data
        // message apply.
        tvSeeMore.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        rvIssuedBookList.setLayoutManager(new LinearLayoutManager(context));
    }

    private void apiIssuedBooks(final int pageNumber) {
        // Modal dialog that is dismissed in both the response and the failure callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        RequestApi requestApi = CommonUtils.studentRequest(context);
        requestApi.pageNumber = pageNumber;
        // Pages are ten books each.
        requestApi.pageSize = 10;

        Call<ApiResponse> call = APIExecutor.getApiService().callGetIssuuedList(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> apiResponseResponse) {
                progressDialog.dismiss();
                if (apiResponseResponse.body() != null) {
                    if (apiResponseResponse.body().pagination != null) {
                        // Example: maxPages "3" and pageNumber "1" shows see more; after two taps
                        // the server reports page 3 of 3, the values match and see more is hidden.
                        previousMaxPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(apiResponseResponse.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }
                    // A missing or empty page hides see more, shows the no-data text and leaves
                    // the list unchanged.
                    if (apiResponseResponse.body().libraryIssued != null && apiResponseResponse.body().libraryIssued.size() > 0) {
                        list.addAll(apiResponseResponse.body().libraryIssued);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                    // Rebuilt over the entire accumulated list on every response rather than being
                    // notified of the added rows.
                    mAdapter = new LibraryIssuedBookAdapter(context, list);
                    rvIssuedBookList.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Only the dialog is dismissed, so list, page counters and see more keep their
                // state and another tap asks for the same next page.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_seeMore) {
            // Asks for the page after the one the server last reported, not after the one last
            // requested.
            apiIssuedBooks(currentPageNumber + 1);
        }
    }
}
