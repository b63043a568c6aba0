/*
 * Runs a paged library book search for the selected student and lists the results as reserved-book
 * rows. A search tap checks that at least one of the three fields is filled, saves the trimmed
 * texts, clears the shared list and requests page 1. Each see-more tap requests the next page with
 * the same saved terms, so results build up in one list. onResume runs only when the count from
 * EventBus is 0: it empties the list and reruns the search from page 1 if any field still has
 * text. The network callback appends the results, decides whether see-more shows, collapses the
 * search panel and binds a fresh adapter.
 */
package com.niit.parentapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.LibraryActivity;
import com.niit.parentapp.adapter.ReservedAdapter;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.SearchModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One click listener serves the search button, see-more and the activity's ivRight icon, and
 * onClick dispatches on the view id.
 */
public class ReserveFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Set in onAttach and cast to LibraryActivity for the tab backgrounds and to Activity for
     * hiding the keyboard, so the host must be a LibraryActivity or those casts throw.
     */
    private Context context;
    private TextView tvNodata, tvSearchBook, tvSearchEditor, tvSearchAuthor, tvAllSearch, tvSeeMore;
    private EditText etBookName, etEditor, etAuthor;
    private RecyclerView rvHistoryList;
    private LinearLayout llSearch;
    /**
     * Every adapter built here wraps this list and the network callback appends to it. A new
     * search clears it, and so does onResume when count is 0.
     */
    private ArrayList<SearchModel> list;
    private ImageView ivRight;
    /**
     * Both are filled from the response pagination. totalRecords is compared with the accumulated
     * list size to decide when see-more hides.
     */
    private int max = 0, totalRecords;

    private ReservedAdapter mAdapter;
    private int current;
    private LinearLayoutManager mlayout;
    /**
     * One-based; reset to 1 by a new full search or a resumed search, and incremented before each
     * "see more" request.
     */
    private int currentPageNumber = 1;
    /**
     * 3 for a search started from the button and 1 for one rerun by onResume. It is passed on to
     * apiBookSearch.
     */
    private int type;
    /**
     * Together with the two fields below, these hold the trimmed terms of the last search, so a
     * see-more request repeats the same query with only the page changed.
     */
    private String searchBook = "", bookName;
    private String searchKeyword = "";
    private String searchAuthor = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_history, container, false);
        // Must exist before setIds, which binds an adapter to it.
        list = new ArrayList<>();
        setIds();
        manageTabText();
        setListener();
        setTextChangeListener();
        // Registering here means onEventMainThread can update count before onResume reads it; each
        // new view registers again, and onDestroyView unregisters.
        EventBus.getDefault().register(this);
        current = mlayout.findLastVisibleItemPosition();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the next onCreateView can register this
        // instance again.
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {
        tvSearchBook.setOnClickListener(this);
        tvSearchEditor.setOnClickListener(this);
        tvSearchAuthor.setOnClickListener(this);
        tvAllSearch.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        ivRight.setOnClickListener(this);


    }

    /**
     * Highlights the reserve tab in the host LibraryActivity and clears the history and
     * issued-books tabs, reading those views directly off the activity.
     */
    private void manageTabText() {
        ((LibraryActivity) context).tvHistory.setBackgroundResource(R.color.transparent);
        ((LibraryActivity) context).tvReserve.setBackgroundResource(R.drawable.red_rectangular_shape);
        ((LibraryActivity) context).tvIssuedBooks.setBackgroundResource(R.color.transparent);
    }

    private void setIds() {
        rvHistoryList = view.findViewById(R.id.rvHistoryList);
        llSearch = view.findViewById(R.id.llSearch);
        etBookName = view.findViewById(R.id.etBookName);
        etEditor = view.findViewById(R.id.etEditor);
        etAuthor = view.findViewById(R.id.etAuthor);
        tvSearchBook = view.findViewById(R.id.tvSearchBook);
        tvSearchEditor = view.findViewById(R.id.tvSearchEditor);
        tvSearchAuthor = view.findViewById(R.id.tvSearchAuthor);
        tvAllSearch = view.findViewById(R.id.tvAllSearch);
        tvSeeMore = view.findViewById(R.id.tv_seeMore);
        tvNodata = view.findViewById(R.id.tvNodata);
        // ivRight belongs to the activity's layout rather than this fragment's view, so it is
        // looked up through getActivity(). The colour filter and visibility set below stay on the
        // activity.
        ivRight = getActivity().findViewById(R.id.ivRight);

        mlayout = new LinearLayoutManager(context);
        rvHistoryList.setLayoutManager(mlayout);
        // An empty adapter is bound at once, so the RecyclerView has one before any search
        // returns.
        rvHistoryList.setAdapter(new ReservedAdapter(context, list));
        ivRight.setColorFilter(Color.parseColor("#ffffff"));
        llSearch.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        tvSeeMore.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        rvHistoryList.setNestedScrollingEnabled(false);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Example: with only the author filled, validation passes, searchBook and
            // searchKeyword become empty strings, and page 1 is requested.
            case R.id.tvAllSearch:
                if (isValidateAll()) {
                    currentPageNumber = 1;
                    searchAuthor = etAuthor.getText().toString().trim();
                    searchBook = etBookName.getText().toString().trim();
                    searchKeyword = etEditor.getText().toString().trim();
                    CommonUtils.hide_keyboard((Activity) context);
                    tvNodata.setVisibility(View.GONE);
                    type = 3;
                    try {
                        // Clearing before the call makes a new search replace the earlier results
                        // instead of extending them, because the callback only appends.
                        list.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    apiBookSearch(currentPageNumber, type, searchBook, searchKeyword, searchAuthor);
                }
                break;
            case R.id.tv_seeMore:
                // Example: after a search loads page 1, the first tap requests page 2 with the
                // same saved terms and type.
                currentPageNumber++;
                rvHistoryList.setNestedScrollingEnabled(false);
                apiBookSearch(currentPageNumber, type, searchBook, searchKeyword, searchAuthor);
                break;
            // Reopens the search panel and button, which the response callback hides after each
            // result.
            case R.id.ivRight:
                llSearch.setVisibility(View.VISIBLE);
                tvAllSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fails only when all three trimmed fields are empty, so any one non-blank field is enough.
     * setFocusable(true) makes the book field focusable but does not move focus to it.
     */
    private boolean isValidateAll() {

        if (etAuthor.getText().toString().trim().equalsIgnoreCase("") && etEditor.getText().toString().trim().equalsIgnoreCase("") && etBookName.getText().toString().trim().equalsIgnoreCase("")) {

            Snackbar.make(etBookName, R.string.please_enter_at_least_one_type, Snackbar.LENGTH_SHORT).show();
            etBookName.setFocusable(true);
            return false;
        }
        return true;
    }

    private boolean isValidateBook() {

        if (etBookName.getText().toString().trim().equalsIgnoreCase("")) {

            Snackbar.make(etBookName, R.string.enter_name, Snackbar.LENGTH_SHORT).show();
            etBookName.setFocusable(true);
            return false;
        }
        return true;
    }


    private boolean isValidateAuthor() {

        if (etAuthor.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etAuthor, R.string.enter_author, Snackbar.LENGTH_SHORT).show();
            etAuthor.setFocusable(true);
            return false;
        }
        return true;
    }

    private boolean isValidateEditor() {

        if (etEditor.getText().toString().trim().equalsIgnoreCase("")) {

            Snackbar.make(etEditor, R.string.editor_name, Snackbar.LENGTH_SHORT).show();
            etEditor.setFocusable(true);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();
        // count is 0 at first and afterwards holds the last isClick from a ReserveModel event. Any
        // non-zero value leaves the list and the panel as they are on resume.
        if (count == 0) {
            try {
                list.clear();
                // A new adapter over the emptied list is bound, so the view shows no rows until
                // the rerun returns.
                mAdapter = new ReservedAdapter(context, list);
                rvHistoryList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                tvSeeMore.setVisibility(View.GONE);
                tvNodata.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // If any field still has text, the search reruns from page 1, since the list was
            // cleared above.
            if (!etBookName.getText().toString().trim().equals("") || !etEditor.getText().toString().trim().equals("") || !etAuthor.getText().toString().trim().equals("")) {
                llSearch.setVisibility(View.GONE);
                tvAllSearch.setVisibility(View.GONE);
                type = 1;
                searchAuthor = etAuthor.getText().toString().trim();
                searchBook = etBookName.getText().toString().trim();
                searchKeyword = etEditor.getText().toString().trim();
                currentPageNumber = 1;
                apiBookSearch(currentPageNumber, type, searchBook, searchKeyword, searchAuthor);
            }
        }

    }

    //***  Api call Book Search ***//
    private void apiBookSearch(int pageNumber, int type, String searchBook, String searchKeyword, String searchAuthor) {

        // Shown before the request and dismissed in both callbacks, so the screen is blocked while
        // the call is in flight.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        // Login data is stored as JSON in preferences. If it is absent, Gson returns null and the
        // request is sent with only its default field values.
        final ApiResponse loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            // The stored student_id must parse as a long, or Long.valueOf throws before any call
            // is made.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.bookName = searchBook;
            requestApi.keyword = searchKeyword;
            requestApi.authorName = searchAuthor;
            requestApi.pageNumber = pageNumber;
            // Ten rows per page. With totalRecords 25, pages 1 to 3 bring the list to 10, 20 and
            // 25 rows, and see-more hides once the size equals 25.
            requestApi.pageSize = 10;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetLibrarySearch(requestApi);
        System.out.println(context.getString(R.string.response) + new Gson().toJson(requestApi));
        System.out.println(context.getString(R.string.url) + call.request().url().toString());
        // On Android, Retrofit delivers these callbacks on the main thread, so views are updated
        // directly.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                System.out.println(context.getString(R.string.response) + new Gson().toJson(response.body()));
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {

                    System.out.println(context.getString(R.string.api_data) + new Gson().toJson(response.body()));
                    ApiResponse searchResponse = response.body();
                    // Integer.parseInt needs numeric pagination strings. Without pagination,
                    // totalRecords keeps its previous value, which is 0 before any response.
                    if (searchResponse.pagination != null) {
                        max = Integer.parseInt(searchResponse.pagination.maxPages);
                        totalRecords = Integer.parseInt(searchResponse.pagination.totalRecords);
                    }


                    if (searchResponse.librarySearch != null && searchResponse.librarySearch.size() > 0) {

                        list.addAll(searchResponse.librarySearch);
                        // See-more hides only on exact equality, and the list counts every page
                        // loaded since the last clear.
                        if (list.size() == totalRecords) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }


                    llSearch.setVisibility(View.GONE);
                    tvAllSearch.setVisibility(View.GONE);
                    ivRight.setVisibility(View.VISIBLE);
                    // After each page, a new adapter over the same list replaces the previous one.
                    mAdapter = new ReservedAdapter(context, list);
                    rvHistoryList.setAdapter(mAdapter);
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

    private void setTextChangeListener() {

    }

    /**
     * Written by onEventMainThread and read by onResume. A value of 0 means the list is reset on
     * resume.
     */
    private int count = 0;

    /**
     * EventBus calls this on the main thread for each posted ReserveModel while the fragment is
     * registered, based on the onEventMainThread method name.
     */
    public void onEventMainThread(ReserveModel reserveModel) {

        count = reserveModel.isClick;
    }

    public void onScrollStateChanged(int newState) {

    }

}
