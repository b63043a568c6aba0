/*
 * Shows the school's about page. On creation it locks the orientation when the resource flag says
 * so, binds its views and sends one static-content request built from the saved login data. The
 * asynchronous reply appends its screen items to a list, shows the top layout when there is at
 * least one item, and writes each item's text and decoded photo into the same text and image
 * views. The back arrow is the only click the activity handles.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.model.StaticModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivLeft, ivSchoolImage;
    private TextView tvContent;
    private Context context;
    /**
     * Replies are appended to this list and nothing clears it.
     */
    private ArrayList<StaticModel> list;
    /**
     * Hidden in setIds and shown only after a reply brings a non-empty item list, so an empty or
     * failed reply leaves it invisible.
     */
    private LinearLayout llTopLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        list = new ArrayList<>();

        // Views must be bound before the request is sent, because the reply callback writes into
        // them.
        setIds();
        setListener();
        getStaticContentApi();
    }

    private void setListener(){
        ivLeft.setOnClickListener(this);
    }

    private void setIds() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        tvContent = findViewById(R.id.tvContent);
        ivLeft = findViewById(R.id.ivLeft);
        ivSchoolImage = findViewById(R.id.ivSchoolImage);
        llTopLayout = findViewById(R.id.llTopLayout);
        tvHeader.setText(R.string.aboutschool);
        llTopLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivLeft) {
            onBackPressed();
        }
    }

    private void getStaticContentApi() {
        // The dialog is dismissed in both callbacks, so it stays up only while the request is
        // pending.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        RequestApi requestApi = new RequestApi();
        // The login reply was stored as JSON under this key; if it parses to null, the fields
        // below are skipped and the request goes out without them.
        ApiResponse apResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);

        if (apResponse != null) {
            requestApi.userID = apResponse.userID;
            requestApi.schoolID = apResponse.schoolID;
            // Long.valueOf throws NumberFormatException unless the stored student id is a numeric
            // string.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            // The saved login data must include studentProfile, or this dereference fails.
            requestApi.sessionID = apResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.contentType = 1;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetStaticContent(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + call.request().url().toString());

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    // Any exception from dismissing is printed and swallowed, so the reply is
                    // still processed.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    System.out.println(getString(R.string.response) + new Gson().toJson(response.body()));
                    if (response.body().screenData != null) {
                        if (response.body().screenData.size() > 0){
                            list.addAll(response.body().screenData);
                            llTopLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Every item writes to the same text and image views, so with two items the
                    // second item's text replaces the first's.
                    for (int i = 0; i < list.size(); i++) {
                        // Null or empty content becomes an empty string, so the view is cleared
                        // rather than keeping older text.
                        String content = TextUtils.isEmpty(list.get(i).contentData) ? "" : list.get(i).contentData;
                        tvContent.setText(content);

                        // The photo arrives as a Base64 string; a null or empty value selects the
                        // placeholder image instead.
                        if (list.get(i).schoolPhoto != null && !list.get(i).schoolPhoto.equalsIgnoreCase("")){

                            try {
                                // Malformed Base64 makes decode throw; the catch below only prints
                                // the error and leaves the image view as it was.
                                byte[] imageAsBytes = Base64.decode(list.get(i).schoolPhoto, Base64.DEFAULT);

                                Glide.with(AboutUsActivity.this.context)
                                        .load(imageAsBytes)
                                        .asBitmap()
                                        .into(new BitmapImageViewTarget(ivSchoolImage){
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // The decoded bitmap is wrapped in a circular
                                                // drawable, so the school photo shows as a round
                                                // image.
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                ivSchoolImage.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }else {
                            ivSchoolImage.setImageResource(R.mipmap.place_holder);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure the dialog is closed and the message is printed; the top layout stays
                // hidden and no retry is made.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
            }
        });

    }
}
