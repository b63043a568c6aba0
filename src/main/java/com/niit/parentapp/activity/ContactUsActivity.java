// Contact us: the school's photo, address, phone numbers and e-mail from ContactUs/GetContact.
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
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the contact details once, when the screen is created. Each address, phone, landline and
 * e-mail row is hidden when its value is missing.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLeft, ivImage;
    private TextView tvHeader, tvAddress, tvPhone, tvLandLine, tvEmail;
    private LinearLayout llAddress, llPhone, llLandLine, llEmail;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        context = this;

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setIds();
        setListener();
        getContactUsApi();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
    }

    private void setIds() {
        tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        // The right header icon has no use here and is only hidden.
        ImageView ivRight = findViewById(R.id.ivRight);
        ivImage = findViewById(R.id.ivImage);
        tvAddress = findViewById(R.id.tvAddress);
        tvPhone = findViewById(R.id.tvPhone);
        tvLandLine = findViewById(R.id.tvLandLine);
        tvEmail = findViewById(R.id.tvEmail);
        llAddress = findViewById(R.id.llAddress);
        llPhone = findViewById(R.id.llPhone);
        llLandLine = findViewById(R.id.llLandLine);
        llEmail = findViewById(R.id.llEmail);
        tvHeader.setText(R.string.contact_us);
        ivRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered for clicks, so only that id needs to be handled.
        if (view.getId() == R.id.ivLeft) {
            onBackPressed();
        }
    }

    private void getContactUsApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        // The contact call sends just the common student fields.
        RequestApi requestApi = CommonUtils.studentRequest(context);

        Call<ApiResponse> call = APIExecutor.getApiService().callContactUsApi(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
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
                    System.out.println(getString(R.string.response) + new Gson().toJson(response.body()));
                    // Code 200 fills the rows and photo. Any other code shows the server's message
                    // and leaves the rows as the layout defines them.
                    if (response.body().responseCode == 200) {
                        showContact(response.body());
                    } else {
                        Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Unlike onResponse, this dismiss is not wrapped in a try block.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
            }
        });
    }

    private void showContact(ApiResponse contact) {
        // Each row is set on its own, so a missing value hides only its own row.
        setField(llAddress, tvAddress, contact.address);
        setField(llPhone, tvPhone, contact.phoneNo);
        setField(llLandLine, tvLandLine, contact.landlineNumber);
        setField(llEmail, tvEmail, contact.emailId);

        // The photo arrives as a Base64 string; a null or empty one shows the placeholder instead.
        if (contact.schoolPhoto != null && !contact.schoolPhoto.equalsIgnoreCase("")) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input. The catch
                // below then leaves ivImage as it was, without a placeholder.
                byte[] imageAsBytes = Base64.decode(contact.schoolPhoto, Base64.DEFAULT);
                Glide.with(context)
                        .load(imageAsBytes)
                        .asBitmap()
                        .into(new BitmapImageViewTarget(ivImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                // setCircular crops the bitmap to a circle within the view.
                                circularBitmapDrawable.setCircular(true);
                                ivImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ivImage.setImageResource(R.mipmap.place_holder);
        }
    }

    // A row is shown only when the server sent its value.
    private void setField(LinearLayout row, TextView field, String value) {
        // TextUtils.isEmpty is true for both null and "", so either hides the row.
        if (TextUtils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            field.setText(value);
            row.setVisibility(View.VISIBLE);
        }
    }
}
