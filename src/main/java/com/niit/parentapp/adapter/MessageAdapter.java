/*
 * Lists message threads in a RecyclerView with a swipe-to-reveal delete view and opens
 * MessageChatActivity for a tapped row. On each bind, onBindViewHolder reads the stored login
 * response from preferences to choose the avatar and the class teacher id. It also ties the row's
 * SwipeRevealLayout to the ViewBinderHelper under its position. Tapping the revealed delete view
 * calls apiDeleteListItem, which sends the delete request through Retrofit. Once a response with a
 * body arrives, it removes that row from the shared list and notifies the adapter.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.MessageChatActivity;
import com.niit.parentapp.model.MessageModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SwipeRevealLayout;
import com.niit.parentapp.utils.ViewBinderHelper;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
	private Context context;
	private List<MessageModel> list = new ArrayList<>();
	private ViewBinderHelper binderHelper = new ViewBinderHelper();
	/**
	 * Rewritten on every bind from the stored class teacher id; the row click listener reads this
	 * field when tapped, not a per-row copy.
	 */
	private String teacherId;

	public MessageAdapter(Context context, List<MessageModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Parsed again for every row from the loginResponseData preference; the code below needs
		// its userID to parse as an int and its studentProfile to be present.
		ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);

		final MessageModel messageModel = list.get(position);
		teacherId = loginResponse.studentProfile.classTeacherId;
		// Swipe state is keyed by the position as a string; the delete handler closes the layout
		// under the key built from getAdapterPosition.
		binderHelper.bind(holder.swipeLayout, String.valueOf(position));

		holder.bind(position);
		binderHelper.setOpenOnlyOne(true);

		if (position % 2 == 0) {
			holder.flFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		} else {
			holder.flFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
		}

		// Messages created by the logged-in user show the student's picture and others show the
		// class teacher's photo. A picture counts as absent if it is null, empty or the text null
		// in any case. Only the teacher branch sets place_holder when no photo exists.
		if (Integer.parseInt(loginResponse.userID) == messageModel.createdByUserId) {
			if (loginResponse.studentProfile.studentPicture != null && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("") && !loginResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
				try {
					byte[] decodedString = Base64.decode(loginResponse.studentProfile.studentPicture, Base64.DEFAULT);
					// The stored picture is decoded from Base64 to bytes; Glide loads them as a
					// bitmap, and setResource wraps the result in a circular RoundedBitmapDrawable
					// before showing it.
					Glide.with(context).load(decodedString).asBitmap().into(new BitmapImageViewTarget(holder.civUser) {
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(context.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							holder.civUser.setImageDrawable(circularBitmapDrawable);
						}
					});

				} catch (Exception e) {
					holder.civUser.setImageResource(R.mipmap.place_holder);
					e.printStackTrace();
				}
			}

		} else {
			if (loginResponse.studentProfile.classTeacherPhoto != null && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("") && !loginResponse.studentProfile.classTeacherPhoto.equalsIgnoreCase("null")) {
				try {
					byte[] decodedString = Base64.decode(loginResponse.studentProfile.classTeacherPhoto, Base64.DEFAULT);
					Glide.with(context).load(decodedString).asBitmap().placeholder(R.mipmap.place_holder).into(new BitmapImageViewTarget(holder.civUser) {
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(context.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							holder.civUser.setImageDrawable(circularBitmapDrawable);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					holder.civUser.setImageResource(R.mipmap.place_holder);
				}
			} else {
				holder.civUser.setImageResource(R.mipmap.place_holder);
			}
		}


		holder.tvUserName.setText(TextUtils.isEmpty(messageModel.subjectName) ? "" : messageModel.subjectName);
		holder.tvCurrentTime.setText(TextUtils.isEmpty(messageModel.entryDate) ? "" : messageModel.entryDate);
		holder.tvComments.setText(!TextUtils.isEmpty(messageModel.content) ? messageModel.content : "");

		final String createdForUserID = messageModel.createdForUserID;

		// A tap passes the thread's appMessageID and the teacher id with surrounding whitespace
		// trimmed.
		holder.flFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, MessageChatActivity.class);
				intent.putExtra("message_id", messageModel.appMessageID);
				intent.putExtra("created_For_User_ID", teacherId.trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		private final LinearLayout llRowMessg;
		private TextView tvComments, tvCurrentTime, tvUserName;
		private ImageView civUser;
		private SwipeRevealLayout swipeLayout;
		private View ivDelete;
		private LinearLayout flFrame;


		public ViewHolder(View convertView) {
			super(convertView);
			tvComments = convertView.findViewById(R.id.tv_messages);
			tvCurrentTime = convertView.findViewById(R.id.tv_currenttime);
			tvUserName = convertView.findViewById(R.id.tv_UserName);
			civUser = convertView.findViewById(R.id.civ_user);
			ivDelete = convertView.findViewById(R.id.iv_delete);
			swipeLayout = convertView.findViewById(R.id.swipe_layout);
			flFrame = convertView.findViewById(R.id.flFrame);
			llRowMessg = convertView.findViewById(R.id.llRowMessg);
		}


		/**
		 * The handler reads getAdapterPosition at tap time rather than a bound position, so after
		 * earlier removals it still points at the row's current index.
		 */
		public void bind(final int position) {

			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					binderHelper.closeLayout(String.valueOf(getAdapterPosition()));
					// getAdapterPosition is -1 while the row is being removed or a layout change is
					// pending; such a tap deletes nothing.
					if (getItemCount() != 0 && getAdapterPosition() != RecyclerView.NO_POSITION) {
						apiDeleteListItem(list.get(getAdapterPosition()).appMessageID, getAdapterPosition());
					}
				}
			});
		}
	}

	/**
	 * Shows a progress dialog, builds a RequestApi from the stored login response and preferences,
	 * and sends the delete asynchronously. The position is the one read when delete was tapped and
	 * is used to drop the row after the server answers.
	 */
	private void apiDeleteListItem(final int appMessageID, final int position) {
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
		ApiResponse loginResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);

		RequestApi requestApi = new RequestApi();
		if (loginResponse != null) {
			requestApi.userID = loginResponse.userID;
			requestApi.schoolID = loginResponse.schoolID;
			// Long.valueOf throws NumberFormatException unless the student_id preference holds a
			// decimal number, so that preference must be set before any delete.
			requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
			requestApi.sessionID = loginResponse.studentProfile.sessionID;
			requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
			requestApi.appMessageID = appMessageID;
		}


		Call<ApiResponse> call = APIExecutor.getApiService().callGetDeleteMessage(requestApi);
		System.out.println(context.getString(R.string.request) + new Gson().toJson(requestApi));
		System.out.println(context.getString(R.string.url) + call.request().url().toString());
		call.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				try {
					// The dialog is dismissed on both success and failure; an exception from
					// dismiss is only logged.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any response with a body counts as success, whatever its contents. The row is
				// then removed at the captured position, and any exception from the removal, such
				// as an IndexOutOfBoundsException if the list shrank meanwhile, is swallowed.
				if (response.body() != null) {
					try {
						list.remove(position);
						notifyItemRemoved(position);
					} catch (Exception e) {

					}

				}
			}

			// On failure only the dialog is closed; the row stays in the list.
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
}
