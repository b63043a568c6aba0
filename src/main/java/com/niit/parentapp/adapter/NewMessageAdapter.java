/*
 * Builds the rows of a swipeable message list, where each row has a content view that opens the
 * thread and a side view that deletes it. The SwipAdapter base class receives the context, and
 * this subclass supplies the two views for each position through generateLeftView and
 * generateRightView, along with count and item lookups. Both the avatar choice and the delete
 * request depend on the login JSON stored in preferences. A delete sends a request through
 * APIExecutor's service, and the row is removed from the shared list and the adapter notified only
 * after a response carrying a body.
 */
package com.niit.parentapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.MessageChatActivity;
import com.niit.parentapp.model.MessageModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SwipAdapter;
import com.niit.parentapp.utils.SwipeRevealLayout;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewMessageAdapter extends SwipAdapter {

    private final LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, so removals made in apiDeleteListItem
     * are also visible to the caller.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();
    private final Context context;

    public NewMessageAdapter(Context context,List<MessageModel> list)
    {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    protected View generateLeftView(int position, View convertView)
    {
        // convertView is ignored and a new row is inflated on every call, so nothing from another
        // position carries over; the holder is a local object and is not attached to the view.
        ViewHolderForm viewHolderForm = new ViewHolderForm();
           View view = inflater.inflate(R.layout.row_new_message, null);
           // The view is inflated with a null parent, so the root's XML layout params are dropped
           // and match-parent params are set here by hand.
           view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
           viewHolderForm.llMessage = (LinearLayout) view.findViewById(R.id.llMessage);
           viewHolderForm.tvComments = (TextView) view.findViewById(R.id.tv_messages);
           viewHolderForm.tvCurrentTime = (TextView) view.findViewById(R.id.tv_currenttime);
           viewHolderForm.tvUserName = (TextView) view.findViewById(R.id.tv_UserName);
           viewHolderForm.civUser = (ImageView) view.findViewById(R.id.civ_user);
           viewHolderForm.llRowMessg = (LinearLayout) view.findViewById(R.id.llRowMessg);
           final MessageModel messageModel = list.get(position);

        final ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);

         // Rows alternate colours: even positions are white and odd ones lite_gray, so position 3
         // gives 3 % 2 = 1 and lite_gray.
         if(position % 2 == 0){
             viewHolderForm.llMessage.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
         } else {
            viewHolderForm.llMessage.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
         }

        int replyByID = messageModel.createdByUserId;

        // Uses the same test as the chat rows: the parsed login userID is compared with the
        // message creator, a match shows the student picture and anything else shows the class
        // teacher photo, both in civUser.
        if (Integer.parseInt(loginResponse.userID) == replyByID) {
            if (loginResponse.studentProfile.studentPicture != null && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("") && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                try {
                    // Malformed Base64 throws IllegalArgumentException, which is caught below to
                    // fall back to the placeholder; unlike the chat rows, no size override is
                    // applied.
                    byte[] decodedString = Base64.decode(loginResponse.studentProfile.studentPicture, Base64.DEFAULT);
                    Glide.with(context)
                            .load(decodedString)
                            .asBitmap()
                            .into(new BitmapImageViewTarget(viewHolderForm.civUser) {
                                @Override
                                protected void setResource(final Bitmap resource) {
                                    // Crops the loaded bitmap into a circle before it is shown.
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolderForm.civUser.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    viewHolderForm.civUser.setImageResource(R.mipmap.place_holder);
                    e.printStackTrace();
                }
            }
        } else {
            if (loginResponse.studentProfile.classTeacherPhoto != null && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("") && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("null")) {
                try {
                    byte[] decodedString = Base64.decode(loginResponse.studentProfile.classTeacherPhoto, Base64.DEFAULT);
                    Glide.with(context)
                            .load(decodedString)
                            .asBitmap()
                            .placeholder(R.mipmap.place_holder)
                            .into(new BitmapImageViewTarget(viewHolderForm.civUser) {
                                @Override
                                protected void setResource(final Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolderForm.civUser.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolderForm.civUser.setImageResource(R.mipmap.place_holder);
                }
            } else {
                viewHolderForm.civUser.setImageResource(R.mipmap.place_holder);
            }
        }

        // subjectName fills the name slot, and null or empty text fields become empty strings.
        viewHolderForm.tvUserName.setText(TextUtils.isEmpty(messageModel.subjectName) ? "" : messageModel.subjectName);
        viewHolderForm.tvCurrentTime.setText(TextUtils.isEmpty(messageModel.entryDate) ? "" : messageModel.entryDate);
        viewHolderForm.tvComments.setText(TextUtils.isEmpty(messageModel.content) ? "" : messageModel.content);
        String replyID = messageModel.createdForUserID;

        // The whole llMessage area is the tap target. The extras carry the message id and its
        // created-for user into MessageChatActivity, and FLAG_ACTIVITY_CLEAR_TOP finishes any
        // activities above an existing instance of it in the task.
        viewHolderForm.llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent messageChatPage = new Intent(context, MessageChatActivity.class);
               messageChatPage.putExtra("message_id",messageModel.appMessageID);
                messageChatPage.putExtra("created_For_User_ID",messageModel.createdForUserID);
               messageChatPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               context.startActivity(messageChatPage);
            }
        });
        return view;
    }

    @Override
    protected View generateRightView(int position, View convertView) {
     ViewHolderForm viewHolderForm = new ViewHolderForm();
     View view = inflater.inflate(R.layout.row_new_delete,null);
        // The delete view is a quarter of the screen width and as tall as the row; for example, a
        // 1080 px wide screen gives 270 px.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth /4, LinearLayout.LayoutParams.MATCH_PARENT));
        viewHolderForm.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        viewHolderForm.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message id is read from the list when tapped, and the position is passed on
                // so the response handler removes that same index.
                apiDeleteListItem(list.get(position).appMessageID,position);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the list size as its ID.
        return list.size();
    }

    /**
     * Posts the delete for one message and removes the row at position once the server answers
     * with a body; a progress dialog covers the screen meanwhile and is dismissed on both
     * outcomes.
     */
    private void apiDeleteListItem(int messageId, final int position)
    {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        final ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        // The request fields are filled only when the stored login parses; otherwise the call is
        // still made with whatever defaults RequestApi has.
        if(loginResponse != null)
        {
            requestApi.userID = loginResponse.userID;
            requestApi.schoolID = loginResponse.schoolID;
            // Long.valueOf throws NumberFormatException when student_id is missing or not numeric,
            // and that happens before any request is sent.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.appMessageID = messageId;
        }

        // Building the Call sends nothing; the enqueue below runs it asynchronously and reports
        // back through the callback.
        final Call<ApiResponse> messageModelCall = APIExecutor.getApiService().callGetDeleteMessage(requestApi);

        // Logs the request body and the resolved URL to standard output.
        System.out.println(context.getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(context.getString(R.string.url) + messageModelCall.request().url().toString());

        messageModelCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(final Call<ApiResponse> call, final Response<ApiResponse> response) {
             // Dismissal is wrapped so an exception from the dialog cannot stop the list update
             // that follows.
             try {
                 if (progressDialog != null)
                     progressDialog.dismiss();
             }catch (Exception e){
                 e.printStackTrace();
             }
                // Retrofit leaves body() null for non-2xx responses, so a body here marks success;
                // notifyDataSetChanged then redraws every row, which also recomputes the
                // alternating colours for the shifted positions.
                if (response.body() != null) {
                    System.out.println(context.getString(R.string.api_data) + new Gson().toJson(response.body()));
                          list.remove(position);
                          notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(final Call<ApiResponse> call, final Throwable t) {
            try{
                if (progressDialog != null)
                    progressDialog.dismiss();
            }catch (Exception exception){
                exception.printStackTrace();
            }

            }
        });
    }

    /**
     * Holds the looked-up child views for one generated view; each generate call creates its own
     * instance and fills only the fields that call uses.
     */
    class ViewHolderForm
   {
      private LinearLayout llMessage,llRowMessg;
      private View ivDelete;
      private TextView tvCurrentTime,tvUserName,tvComments;
      private ImageView civUser;
      private LinearLayout ll_delete;
      private FrameLayout flFrame;
      private SwipeRevealLayout swipeLayout;

   }
}
