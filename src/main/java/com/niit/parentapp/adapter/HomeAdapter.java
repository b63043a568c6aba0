/*
 * Shows the home dashboard as a grid of tiles, one per DashBord entry. Each tile is matched by its
 * dashboardItem label, compared case-insensitively against string resources. Binding uses that
 * label to pick the caption, background colour and icon. A tap uses the same label to pick which
 * activity to start. Every tap first needs a network connection. The transport tile also calls the
 * route API and opens RouteDetailsActivity only from the response callback, adding tracking extras
 * when the response enables tracking.
 */
package com.niit.parentapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.ActivitiesActivity;
import com.niit.parentapp.activity.AssignmentsActivity;
import com.niit.parentapp.activity.BarChartActivity;
import com.niit.parentapp.activity.CalendarActivity;
import com.niit.parentapp.activity.CircularsActivity;
import com.niit.parentapp.activity.DisciplineActivity;
import com.niit.parentapp.activity.ExaminationActivity;
import com.niit.parentapp.activity.FeesActivity;
import com.niit.parentapp.activity.GalleryActivity;
import com.niit.parentapp.activity.InfirmaryActivity;
import com.niit.parentapp.activity.LibraryActivity;
import com.niit.parentapp.activity.MessageActivity;
import com.niit.parentapp.activity.RouteDetailsActivity;
import com.niit.parentapp.activity.TimeTableActivity;
import com.niit.parentapp.model.DashBord;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.RecyclerViewHolders> {
    /**
     * Kept by reference from the constructor, so the caller's list is what getItemCount and every
     * bind read.
     */
    private List<DashBord> typeList;
    /**
     * Used for resources, toasts and startActivity. No intent sets FLAG_ACTIVITY_NEW_TASK, so this
     * should be an Activity context.
     */
    private Context context;
    int[] image = {R.mipmap.icon6, R.mipmap.icon5, R.mipmap.icon4, R.mipmap.icon3, R.mipmap.dis, R.mipmap.icon};

    public HomeAdapter(Context context, List<DashBord> typeList) {
        this.typeList = typeList;
        this.context = context;
    }

    @Override
    public HomeAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the layout params come from the
        // RecyclerView while leaving attachment to it.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_latest, parent, false);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {

        // Only the caption is swapped to the fees string. Click and styling checks below still
        // compare the raw dashboardItem, so their matches are unaffected.
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.fee_amount))) {
            holder.tvDesc.setText(context.getString(R.string.fees));
        } else {
            holder.tvDesc.setText(typeList.get(position).dashboardItem);
        }

        // A new listener is attached on every bind and captures this bind's position. A recycled
        // view therefore always dispatches for the item it currently shows. The connectivity check
        // applies to all tiles, so nothing opens while offline.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showToast(context, context.getString(R.string.check_your_internet));
                    return;
                }

                // The first matching branch wins, and a label matching none does nothing. Because
                // labels are compared with getString results, they must equal the resource text
                // for the current locale. FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing
                // instance of the target in the task, clearing the activities above it rather than
                // stacking a copy.
                if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.assignment))) {
                    Intent intent = new Intent(context, AssignmentsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.time_table))) {
                    Intent intent = new Intent(context, TimeTableActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.discipline))) {
                    Intent intent = new Intent(context, DisciplineActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.circulars_home))) {
                    Intent intent = new Intent(context, CircularsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.attendance_Home))) {
                    Intent intent = new Intent(context, BarChartActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.fee_amount))) {
                    Intent intent = new Intent(context, FeesActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Writes an empty string under this key before starting the fees screen, so a
                    // session chosen on an earlier visit is not carried into this one.
                    SharedPrefUtils.saveData(context, "FEE_SELECTED_SESSION_ID", "");
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.calendar_menu))) {

                    Intent intent = new Intent(context, CalendarActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.photo_gallery_menu))) {

                    Intent intent = new Intent(context, GalleryActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.activity_menu))) {

                    Intent intent = new Intent(context, ActivitiesActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.discipline_menu))) {

                    Intent intent = new Intent(context, DisciplineActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.examination_menu))) {

                    Intent intent = new Intent(context, ExaminationActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.library_menu))) {

                    Intent intent = new Intent(context, LibraryActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.infirmary_menu))) {

                    Intent intent = new Intent(context, InfirmaryActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.calendar_menu))) {

                    Intent intent = new Intent(context, CalendarActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.transport_menu))) {
                    // Starts nothing directly. The route call is asynchronous, and
                    // RouteDetailsActivity is launched from its callback.
                    if(CommonUtils.isNetworkAvailable(context))
                        callRouteApi();
                    else
                        CommonUtils.showToast(context, context.getString(R.string.check_your_internet));
                } else if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.communication_menu))) {
                    // Unlike the other branches, the flag is added in a separate statement; the
                    // resulting intent is the same.
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

        // These checks are independent ifs, not else-ifs, and none resets the view first. A label
        // with no block here keeps whatever background and icon the recycled view last had. A new
        // dashboard label needs both a style block here and a click branch above.
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.assignment))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.light_yellow));
            holder.ivImage.setImageResource(R.mipmap.icon4);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.time_table))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_blue));
            holder.ivImage.setImageResource(R.mipmap.icon);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.discipline))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.light_slaty));
            holder.ivImage.setImageResource(R.mipmap.dis);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.circulars_home))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.aqua_blue));
            holder.ivImage.setImageResource(R.mipmap.icon5);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.attendance_Home))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.light_purple));
            holder.ivImage.setImageResource(R.mipmap.icon6);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.fee))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.light_red));
            holder.ivImage.setImageResource(R.mipmap.icon3);
        }

        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.calendar_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.calendar_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon11);
        }

        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.photo_gallery_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.gallery_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon7);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.activity_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.activity_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon13);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.examination_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.examination_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.library_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.library_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon10);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.infirmary_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.infirmary_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon8);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.communication_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.communication_color));
            holder.ivImage.setImageResource(R.mipmap.menuicon12);
        }
        if (typeList.get(position).dashboardItem.equalsIgnoreCase(context.getString(R.string.transport_menu))) {
            holder.llOuter.setBackgroundColor(ContextCompat.getColor(context, R.color.transport_color));
            holder.ivImage.setImageResource(R.mipmap.icon2);
        }

    }

    @Override
    public int getItemCount() {
        // The tile count equals the list size. An empty list shows no tiles.
        return this.typeList.size();
    }


    /**
     * Finds the child views once per inflated view, so binding does no lookups.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView tvDesc;
        public ImageView ivImage;
        public LinearLayout llCardOuter;
        public RelativeLayout llOuter;

        /**
         * The item layout must contain tv_desc, iv_icon and a RelativeLayout with id ll_outer, or
         * these casts fail.
         */
        public RecyclerViewHolders(View itemView) {
            super(itemView);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            llOuter = (RelativeLayout) itemView.findViewById(R.id.ll_outer);
        }
    }

    /**
     * Shows a modal progress dialog, builds the route request and sends it asynchronously. Both
     * callbacks close the dialog before doing anything else. The request is built from the login
     * response stored as JSON in preferences.
     */
    private void callRouteApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "",
                context.getString(R.string.please_wait));

        Gson gson = new Gson();
        ApiResponse loginResponse = null;
        loginResponse = gson.fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        // If no stored login data parses, the request is sent with RequestApi's default field
        // values.
        if (loginResponse != null) {
            requestApi.userID = loginResponse.userID;
            requestApi.schoolID = loginResponse.schoolID;
            // The student_id preference must hold a decimal number string, because Long.valueOf
            // throws NumberFormatException otherwise.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = loginResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
        }

        // enqueue returns at once. On Android, Retrofit delivers onResponse and onFailure on the
        // main thread, so the dialog, toasts and startActivity can be called directly.
        APIExecutor.getApiService().callRouteList(requestApi).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissing can throw if the window that showed the dialog has already gone.
                // Catching it keeps the rest of the callback running.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retrofit gives a null body for unsuccessful HTTP responses and for empty bodies;
                // both end in the server-not-responding toast.
                if (response.body() != null) {
                    String strIsTracking = response.body().gpsDesk;
                    String strUrlTracking = response.body().gpsDeskUrl;
                    String routeID = response.body().routeid;
                    String routeNumber = response.body().routeNo;
                    // Tracking extras are added only when gpsDesk is "1" (any case) and routeid is
                    // non-empty. For example, gpsDesk "1" with routeid "12" passes ROUTE_NO and
                    // GPS_DESK_URL. gpsDesk "0", or an empty routeid, opens the same screen with
                    // no extras. routeid is only tested; it is never passed on.
                    if (!TextUtils.isEmpty(strIsTracking) && strIsTracking.equalsIgnoreCase("1") && !TextUtils.isEmpty(routeID)) {
                        Intent intent = new Intent(context, RouteDetailsActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ROUTE_NO", routeNumber);
                        intent.putExtra("GPS_DESK_URL", strUrlTracking);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RouteDetailsActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                } else {
                    CommonUtils.showToast(context, context.getString(R.string.server_not_responding));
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
                // Reached on network errors or when the response cannot be converted to
                // ApiResponse.
                CommonUtils.showToast(context, context.getString(R.string.server_not_responding));
            }
        });
    }

}
