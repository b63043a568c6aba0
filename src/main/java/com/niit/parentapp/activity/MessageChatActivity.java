/*
 * Runs one chat thread: it loads messages twenty at a time, lets the user pull down for further
 * pages, and sends new text to the server. The message_id and created_For_User_ID extras pick the
 * thread. Fetched pages are inserted at the top of the list, and a reply that reports page 1
 * clears the list first. A sent message is appended locally only after the server answers with
 * code 200. ReserveModel posts tell the message list screen whether to reload on return, and
 * ChatEvent posts trigger a silent page-1 reload.
 */
package com.niit.parentapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.MessageChatAdapter;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.ChatEvent;
import com.niit.parentapp.model.MessageChatModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageChatActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private RecyclerView rvMessageChat;
    private MessageChatAdapter mAdapter;
    /**
     * Rows in display order, with later-fetched pages at the top. The adapter is built over this
     * list, and each change here is followed by notifyDataSetChanged.
     */
    private final List<MessageChatModel> list = new ArrayList<>();
    /**
     * Local copy of the message being sent. sendMessage builds it and the send callback appends it
     * on success; one field serves every send.
     */
    private MessageChatModel message;
    private EditText etMessage;
    private TextView tvSend,tvLodeMore;
    private int previousMaxPageNumber = 1;
    /**
     * Base for pull-to-refresh, which requests this value plus one. Each chat response first adds
     * 1 to it and then, when pagination is present, replaces it with the server's pageNumber.
     */
    private int currentPageNumber = 1;
    private int maxPageNumber = 10;
    private BroadcastReceiver broadcastReceiver;
    private TextView tvHeader,tvSend1;
    private TextView tvNotificationCount;
    private ImageView ivLeft,ivRight;
    /**
     * Stays 0 when the message_id extra is absent or 0, and createUserID then stays null. Both are
     * put into requests as they are.
     */
    private int messageID;
    private String createUserID;
    private boolean isProgressBar = true;
    private SwipeRefreshLayout swiperefresh;
    private TextView tvSeeMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);

        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
        // Sets a live message list screen's count flag to 1, so its onResume skips the page-1
        // reload if the user comes back without sending.
        EventBus.getDefault().post(new ReserveModel(1));

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context =this;
        // createUserID is read only when a non-zero message_id is present.
        if (getIntent() != null && getIntent().getIntExtra("message_id",0)!=0) {
            messageID = getIntent().getIntExtra("message_id",0);
            createUserID = getIntent().getStringExtra("created_For_User_ID");
        }
        getIds();
        setListener();
        setAdapter();
        // First load, which shows a progress dialog and scrolls to the last row.
        apiChatMessage(messageID, createUserID,currentPageNumber,true);

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is checked untrimmed, so spaces alone bring up tvSend, and sendMessage
                // then rejects them with a toast. Only tvSend has a click listener.
                if (etMessage.getText().toString().equals("")) {
                    tvSend1.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                } else {
                    tvSend.setVisibility(View.VISIBLE);
                    tvSend1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvMessageChat.setLayoutManager(layoutManager);
        mAdapter = new MessageChatAdapter(this,list);
        rvMessageChat.setAdapter(mAdapter);
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvLodeMore.setOnClickListener(this);
    }

    /***
     * Get Ids
     */
    private void getIds() {
        rvMessageChat =findViewById(R.id.rvMessageChat);
        etMessage =findViewById(R.id.etMessage);
        tvSend =findViewById(R.id.tvSend);
        tvSend1 = findViewById(R.id.tvSend1);
        tvHeader =findViewById(R.id.tvHeader);
        tvNotificationCount =findViewById(R.id.tvNotificationCount);
        tvLodeMore =findViewById(R.id.tvLodeMore);
        ivLeft =findViewById(R.id.ivLeft);
        ivRight =findViewById(R.id.ivRight);
        ivRight.setImageResource(R.mipmap.ref);
        ivRight.setPadding(0 ,0 ,10 ,0);
        // filter is a field initialised with the instance, so it already exists when getIds runs.
        etMessage.setFilters(new InputFilter[] { filter });
        tvNotificationCount.setVisibility(View.GONE);
        ivRight.setVisibility(View.VISIBLE);
        swiperefresh =findViewById(R.id.swiperefresh);
        // Login data must be stored at this point; the header shows its class teacher name.
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        tvHeader.setText(loginData.studentProfile.classTeacherName);

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-down asks for the page after currentPageNumber, with no dialog.
                        // Its rows go above those already shown, and the list is not scrolled.
                        apiChatMessage(messageID, createUserID,currentPageNumber+1,false);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.ivRight:
                // Refreshes the first page with a progress dialog and scrolls to the newest
                // message.
                apiChatMessage(messageID, createUserID,1,true);
                break;
            case R.id.tvSend:
                sendMessage();
                break;
        }
    }
    /**
     * Builds a local MessageChatModel stamped with the device time and the user's ID, then sends
     * the trimmed text. Blank or whitespace-only input only shows a toast.
     */
    private void sendMessage() {
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        if (!etMessage.getText().toString().trim().equalsIgnoreCase("")) {

            Calendar cal = Calendar.getInstance();
            // The pattern gives a two-digit day, a short month name, a four-digit year and 12-hour
            // time with an AM/PM marker, in the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String formattedDate = sdf.format(cal.getTime());
            message = new MessageChatModel();
            message.createdDate = formattedDate;
            message.content=etMessage.getText().toString().trim();
            // userID must be numeric text, or parseInt throws before any request is made.
            message.createdByUserId=Integer.parseInt(loginData.userID);
            String msg = etMessage.getText().toString().trim();
            apiSendChateMessage(messageID, createUserID,msg);

            // Cleared right away; a failed or rejected send puts the text back.
            etMessage.setText("");
        }else{
            Toast.makeText(context,getString(R.string.please_enter_message),Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * Api call for chat message list
     */
    private void apiChatMessage(int appMessageID, String createdForUserId,int currentPageNumber,boolean isProgress) {
        // Requests one page of twenty chat messages. isProgress controls the progress dialog and,
        // on success, the scroll to the last row. The parameter currentPageNumber shadows the
        // field of the same name; only the callbacks change the field.
        if(isProgress) {
            CommonUtils.showProgressDialog(context);
        }
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginData != null) {
            requestApi.userID = loginData.userID;
            requestApi.schoolID = loginData.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginData.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.createdForUserId = createdForUserId;
            requestApi.appMessageID = appMessageID;
            requestApi.pageNumber = currentPageNumber;
            requestApi.pageSize = 20;
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetChatMessage(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + call.request().url().toString());

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(final Call<ApiResponse> call, final Response<ApiResponse> response) {
                // This runs on every reply, even one with an error code, before the body is
                // checked.
                MessageChatActivity.this.currentPageNumber = MessageChatActivity.this.currentPageNumber+1;
                CommonUtils.disMissProgressDialog(context);
                swiperefresh.setRefreshing(false);
                if (response.body() != null && response.body().responseCode == 200 ) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    if (response.body().pagination != null) {
                        try {
                            previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                            // If either value is not numeric, the exception is printed and the
                            // field keeps the value incremented above.
                            MessageChatActivity.this.currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        } catch (NumberFormatException e) {
                            try {
                                e.printStackTrace();
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                            }

                        }
                    }

                    if (response.body().listcommunicationMsgDetail != null) {
                        // Only the server's pageNumber can bring the field back to 1, which is
                        // what makes a page-1 reply replace the list instead of adding to it.
                        // Example: the field is 3, ivRight requests page 1, and the reply says
                        // pageNumber 1, so the list is cleared and refilled with that page.
                        if(MessageChatActivity.this.currentPageNumber==1){
                            list.clear();
                        }
                        // Each page goes in at index 0 in the order the server sent it, so a
                        // pulled-down page appears above the rows already shown.
                        list.addAll(0, response.body().listcommunicationMsgDetail);
                            mAdapter.notifyDataSetChanged();
                            if(isProgress) {
                                rvMessageChat.scrollToPosition(list.size() - 1);
                            }
                            rvMessageChat.setNestedScrollingEnabled(false);

                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                // A failure leaves the list and the page field unchanged.
                CommonUtils.disMissProgressDialog(context);
                swiperefresh.setRefreshing(false);

            }

        });
    }


    /**
     * Rejects input containing surrogate (emoji) or other-symbol characters
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning an empty string drops the whole inserted chunk, not just the rejected
            // characters, and returning null accepts it unchanged. Example: pasting text that
            // holds one emoji inserts nothing, because the emoji is a surrogate pair.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Sends the text for the thread given by appMessageID and createdForUserId. With login data
     * present it first posts ReserveModel(0), so the message list screen reloads page 1 when
     * resumed, whether or not the send succeeds.
     */
    private void apiSendChateMessage(int appMessageID, String createdForUserId, String content) {
        ApiResponse loginData = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();

        if (loginData != null) {
            requestApi.userID = loginData.userID;
            requestApi.schoolID = loginData.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginData.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.createdForUserId = createdForUserId;// user id
            requestApi.appMessageID = appMessageID;//message id
            requestApi.content= content;// send
            EventBus.getDefault().post(new ReserveModel(0));
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetSendChateMressage(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + call.request().url().toString());

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(final Call<ApiResponse> call, final Response<ApiResponse> response) {
                if (response.body() != null && response.body().responseCode == 200) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    if (response.body().pagination != null) {
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                    }

                    // Appends the locally built message, not the server's copy, and only when the
                    // server accepted it. A failed or rejected send is not shown.
                    list.add(message);
                    mAdapter.notifyDataSetChanged();
                    rvMessageChat.scrollToPosition(mAdapter.getItemCount() - 1);
                    etMessage.setText("");
                } else {
                    // The toast shows the server's responseMessage when a body came back, and the
                    // generic not-responding text otherwise.
                    Toast.makeText(context, response.body() != null ? response.body().responseMessage : getString(R.string.server_not_responding), Toast.LENGTH_SHORT).show();
                    etMessage.setText(content);
                }}

            @Override
            public void onFailure(final Call<ApiResponse> call, final Throwable t) {
                Toast.makeText(context, getString(R.string.server_not_responding), Toast.LENGTH_SHORT).show();
                etMessage.setText(content);
            }
        });
    }


    /**
     * A ChatEvent reloads the first page silently, without a dialog or scroll.
     */
    public void onEventMainThread(ChatEvent event) {
        // Because page 1 is requested, a reply with pagination clears the list before refilling
        // it.
        apiChatMessage(messageID, createUserID,1,false);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
