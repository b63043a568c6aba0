/*
 * Shows the user's message threads in a paged list and opens the compose screen. Pages of eight
 * are fetched by apiMessageList and appended to messageData. The server's pagination numbers
 * decide whether the See more text is shown, and a tap on it asks for the next page. onResume
 * clears the list and reloads page 1 unless a ReserveModel event has set the count flag to a
 * non-zero value.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.MessageAdapter;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.MessageModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private RecyclerView rvMessage;
    private MessageAdapter mAdapter;
    private TextView tvSeeMore;
    private ImageView ivLeft, ivRight;
    private ArrayList<MessageModel> messageData;
    /**
     * Page last reported by the server. It starts at 1 and is overwritten from
     * pagination.pageNumber on each response, so See more asks for this value plus one.
     */
    private int currentPageNumber = 1;
    /**
     * Page count from pagination.maxPages, compared with currentPageNumber to show or hide See
     * more.
     */
    private int previousMaxPageNumber = 0; // Max pages
    private TextView tvNodata;
    /**
     * Reload flag for onResume: 0 lets it clear the list and fetch page 1, and any other value
     * skips that. Only onEventMainThread sets it.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        context = this;
        // Registration is needed for onEventMainThread to receive ReserveModel posts on the main
        // thread, also while another screen is in front; onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        messageData = new ArrayList<>();
        getId();
        setListener();
        rvMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // mAdapter is still null here. The first adapter is built in apiMessageList once a
        // response arrives.
        rvMessage.setAdapter(mAdapter);
        rvMessage.setNestedScrollingEnabled(false);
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
        tvSeeMore.setVisibility(View.GONE);
        tvHeader.setText(getString(R.string.message));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight: {
                // Login data is read again from preferences on each tap. The compose screen opens
                // only when a non-empty class teacher name is stored; otherwise a short Snackbar
                // is shown.
                ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
                if (loginData.studentProfile.classTeacherName != null && !loginData.studentProfile.classTeacherName.equalsIgnoreCase(""))  {
                    Intent intent = new Intent(context, ComposeMesaageActivity.class);
                    // If a compose screen is already in the task, the screens above it are closed
                    // rather than another copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Snackbar.make(tvSeeMore, R.string.no_teacher_abailable1, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.tv_seeMore:
                // Asks for the page after the last one the server reported; its rows are appended,
                // not swapped in.
                apiMessageList(currentPageNumber + 1);
                break;
        }
    }

    /**
     * Api call for use Message List
     */

    private void apiMessageList(int pageNumber) {
        // Shows a blocking dialog, then requests one page of message headers for the stored user,
        // school, student and session. With no stored login data the request goes out with empty
        // fields. Both callbacks dismiss the dialog, and a failure leaves the list and See more as
        // they were.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginData != null) {
            requestApi.userID = loginData.userID;
            requestApi.schoolID = loginData.schoolID;
            // student_id must be stored as numeric text, or Long.valueOf throws.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginData.studentProfile.sessionID;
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
                        // Example: maxPages 3 with pageNumber 1 shows See more, and pageNumber 3
                        // hides it. A pageNumber above maxPages leaves the visibility unchanged.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }

                    }


                    // A null or empty page hides See more and shows the no-data text. A non-empty
                    // page is added after the rows already held.
                    if (response.body().listCommunicationHeaderDetail != null && response.body().listCommunicationHeaderDetail.size() > 0) {
                        messageData.addAll(response.body().listCommunicationHeaderDetail);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }

                    rvMessage.setNestedScrollingEnabled(false);
                    // Every successful response builds a new adapter over the whole accumulated
                    // list.
                    mAdapter = new MessageAdapter(context, messageData);
                    rvMessage.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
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
        // Clears and refetches page 1 only when the flag allows it.
        if (count == 0) {
            try {
                messageData.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvNodata.setVisibility(View.GONE);
            // onResume also runs right after onCreate, so this is the screen's first load as well.
            apiMessageList(1);
        }
    }

    public void onEventMainThread(ReserveModel event) {
        // The chat screen in this document posts 1 when it is created and 0 before it sends.
        // Returning from a chat without a send therefore skips the reload, and returning after a
        // send triggers it.
        count = event.isClick;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
