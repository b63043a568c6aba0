/*
 * Renders one chat thread in a RecyclerView and places each message on the right or left depending
 * on who wrote it. The constructor stores the context and the message list. RecyclerView then
 * calls onCreateViewHolder to inflate row_message_chat, onBindViewHolder to fill it, and
 * getItemCount for the list size. Every bind reads the stored login JSON from preferences through
 * CommonUtils and Gson, and that parsed object both picks the side and supplies the avatar.
 * Avatars are Base64 text that is decoded to bytes, loaded by Glide as a 100 by 100 bitmap and
 * shown cropped to a circle.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.model.MessageChatModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.ApiResponse;

import java.util.List;

public class MessageChatAdapter extends RecyclerView.Adapter<MessageChatAdapter.ViewHolder> {
    /**
     * Messages in display order; the adapter holds the caller's list reference, so the caller must
     * call one of the adapter's notify methods after changing it.
     */
    private List<MessageChatModel> list;
    private Context context;

    public MessageChatAdapter(Context context, List<MessageChatModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Parsed again on every bind, so a change to the stored login data shows on the next bind;
        // Gson returns null for a missing preference and throws on invalid JSON, and the field
        // reads below need a non-null result.
        ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        final MessageChatModel messageChatModel = list.get(position);

        int replyByID = messageChatModel.createdByUserId;

        // userID is a string parsed to an int, so it must hold a valid integer; for example userID
        // "42" with createdByUserId 42 takes this own-message branch, and any other creator id
        // takes the else branch.
        if (Integer.parseInt(loginResponse.userID) == replyByID) {
            // Own messages fill the tvOther* views inside llRight; null or empty content and dates
            // become empty text.
            holder.tvOtherMessage.setText(TextUtils.isEmpty(messageChatModel.content) ? "" : messageChatModel.content);
            holder.tvOtherTime.setText(TextUtils.isEmpty(messageChatModel.createdDate) ? "" : messageChatModel.createdDate);
            // Both containers are set on every bind because holders are recycled, and a holder
            // last bound to the other side would otherwise keep that side visible.
            holder.llLeft.setVisibility(View.GONE);
            holder.llRight.setVisibility(View.VISIBLE);

            // Null, empty and the literal text "null" in any case are skipped, and then
            // ivUserPhoto is not set in this bind.
            if (loginResponse.studentProfile.studentPicture != null && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("") && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, and the
                    // catch below turns that into the placeholder image.
                    byte[] decodedString = Base64.decode(loginResponse.studentProfile.studentPicture, Base64.DEFAULT);
                    // Glide loads the decoded bytes as a bitmap sized to 100 by 100 and hands it
                    // to the target below instead of setting it directly.
                    Glide.with(context)
                            .load(decodedString)
                            .asBitmap()
                            .override(100, 100)
                            .into(new BitmapImageViewTarget(holder.ivUserPhoto) {
                                @Override
                                protected void setResource(final Bitmap resource) {
                                    // The target's setResource is overridden so the bitmap is
                                    // wrapped in a circular RoundedBitmapDrawable before it
                                    // reaches the ImageView.
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.ivUserPhoto.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    holder.ivUserPhoto.setImageResource(R.mipmap.place_holder);
                    e.printStackTrace();
                }
            }
        } else {
            holder.tvUserMessage.setText(TextUtils.isEmpty(messageChatModel.content) ? "" : messageChatModel.content);
            holder.tvUserTime.setText(TextUtils.isEmpty(messageChatModel.createdDate) ? "" : messageChatModel.createdDate);

            holder.llRight.setVisibility(View.GONE);
            holder.llLeft.setVisibility(View.VISIBLE);

            // The other party's avatar comes from the class teacher photo in the login profile,
            // not from the message, so every received message in a thread shows the same picture.
            if (loginResponse.studentProfile.classTeacherPhoto != null && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("") && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("null")) {
                try {
                    byte[] decodedString = Base64.decode(loginResponse.studentProfile.classTeacherPhoto, Base64.DEFAULT);
                    Glide.with(context)
                            .load(decodedString)
                            .asBitmap()
                            .placeholder(R.mipmap.place_holder)
                            .override(100, 100)
                            .into(new BitmapImageViewTarget(holder.ivOtherPhoto) {
                                @Override
                                protected void setResource(final Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.ivOtherPhoto.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.ivOtherPhoto.setImageResource(R.mipmap.place_holder);
                }
            } else {
                // With no usable teacher photo the placeholder is set explicitly, so a recycled
                // holder does not keep an earlier avatar.
                holder.ivOtherPhoto.setImageResource(R.mipmap.place_holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the eight child views once per inflated row so binds avoid repeated findViewById
     * calls; an id missing from row_message_chat leaves its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOtherMessage, tvOtherTime, tvUserMessage, tvUserTime;
        private ImageView ivOtherPhoto, ivUserPhoto;
        private LinearLayout llLeft, llRight;

        public ViewHolder(final View view) {
            super(view);
            tvOtherMessage = (TextView) view.findViewById(R.id.tvOtherMessage);
            tvUserMessage = (TextView) view.findViewById(R.id.tvUserMessage);
            tvOtherTime = (TextView) view.findViewById(R.id.tvOtherTime);
            tvUserTime = (TextView) view.findViewById(R.id.tvUserTime);
            ivOtherPhoto = (ImageView) view.findViewById(R.id.ivOtherPhoto);
            ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            llLeft = (LinearLayout) view.findViewById(R.id.llLeft);
            llRight = (LinearLayout) view.findViewById(R.id.llRight);
        }
    }
}
