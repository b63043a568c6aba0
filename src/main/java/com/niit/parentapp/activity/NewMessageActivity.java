/*
 * Shows the stored student's message headers, fetched eight per page from the server, and opens
 * the compose screen from the right header icon. Each onResume clears messageData and reloads page
 * 1, unless a ReserveModel event received over EventBus has set count to a non-zero value. Every
 * successful response appends its page to messageData and then builds a new NewMessageAdapter over
 * the whole list. The server's pagination fields decide whether the see-more text is offered for
 * the next page.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.MessageAdapter;
import com.niit.parentapp.adapter.NewMessageAdapter;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.MessageModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SwipListView;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewMessageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvSeeMore, tvNodata;
    private SwipListView swipListView;
    private RecyclerView rvMessage;
    private MessageAdapter mAdapte;
    private NewMessageAdapter mNewAdapter;


    private Context context;
    /**
     * Page number last reported by the server; see more requests this value plus one.
     */
    private int currentPageNumber = 1;
    /**
     * Highest page number the server reported; it is compared with currentPageNumber to show or
     * hide see more.
     */
    private int previousMaxPageNumber = 0;
    /**
     * Holds every page fetched since the last reload in onResume, so later pages are added after
     * the earlier ones.
     */
    private ArrayList<MessageModel> messageData;
    /**
     * Set from each ReserveModel event; any non-zero value stops onResume from clearing and
     * reloading the list.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        context = this;
        // Registered here so that ReserveModel events can update count before the next onResume;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        messageData = new ArrayList<>();
        // Views must be bound before setListener, which attaches click handlers to them.
        getId();
        setListener();

    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
    }

    private void getId() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        tvSeeMore = findViewById(R.id.tv_seeMore);
        tvNodata = findViewById(R.id.tvNodata);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.add);
        rvMessage = findViewById(R.id.rvMessage);
        // Stays hidden until a response reports that more pages exist.
        tvSeeMore.setVisibility(View.GONE);
        swipListView = findViewById(R.id.swipListView);
        tvHeader.setText(getString(R.string.message));
        swipListView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                Intent intent = new Intent(context, ComposeMesaageActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a compose activity already in the task is brought
                // forward and the activities above it are finished, instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_seeMore:
                // The new page is appended rather than replacing the list, because messageData is
                // cleared only in onResume.
                apiMessageList(currentPageNumber + 1);
                break;
        }
    }

    private void apiMessageList(int pageNumber) {
        // The dialog is dismissed in both callbacks, so it stays up until the request ends.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        String loginResponse = CommonUtils.getPreferences(context, "loginResponseData");
        // The login data is stored as JSON; when none is stored, Gson returns null and the request
        // is sent without ids or paging fields.
        ApiResponse apiResponse = new Gson().fromJson(loginResponse, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiResponse != null) {
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            // The stored student id must be a decimal number, or Long.valueOf throws
            // NumberFormatException.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.pageNumber = pageNumber;
            requestApi.pageSize = 8;
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetMessageHeader(requestApi);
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
                        // Pagination values arrive as strings, and parseInt throws on non-numeric
                        // text. For example, maxPages 3 with pageNumber 2 shows see more and
                        // pageNumber 3 hides it; a pageNumber above maxPages leaves the visibility
                        // as it was.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);

                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }
                    // A missing or empty list, even on a later page, hides see more and shows the
                    // no-data text, while earlier items stay in messageData.
                    if (response.body().listCommunicationHeaderDetail != null && response.body().listCommunicationHeaderDetail.size() > 0) {

                        messageData.addAll(response.body().listCommunicationHeaderDetail);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);

                        tvNodata.setVisibility(View.VISIBLE);
                    }

                    swipListView.setNestedScrollingEnabled(false);

                    // A new adapter is created on every response, over the full accumulated list.
                    mNewAdapter = new NewMessageAdapter(context, messageData);
                    swipListView.setAdapter(mNewAdapter);
                    mNewAdapter.notifyDataSetChanged();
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

    @Override
    protected void onResume() {
        super.onResume();
        // count starts at 0, so the first resume after onCreate always loads page 1.
        if (count==0) {
            try {
                messageData.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvNodata.setVisibility(View.GONE);
            // The cleared list starts again from page 1; "see more" then follows the page the
            // server reports.
            apiMessageList( 1);
        }
    }


 /*
    This method for get Click
  */
    public void onEventMainThread(ReserveModel event) {
        // EventBus calls this method on the main thread because of its onEventMainThread name, the
        // same thread on which onResume reads count.
        count=event.isClick;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so EventBus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
