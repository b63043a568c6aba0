/*
 * Shows one static text screen, privacy or support, chosen by whether the launching intent carries
 * a Privacy extra. onCreate sets the header and requests the matching content type once. The
 * screenData items in the response are added to list and written into tvText. The back icon closes
 * the screen through onBackPressed.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class PrivacyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft;
    private TextView tvHeader, tvText;

    private Context context;
    /**
     * Collects the screenData items from the response; only the last item's text stays on screen.
     */
    private ArrayList<StaticModel> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        context = this;
        list=new ArrayList<>();
        setIds();
        setListener();
        // Only whether the extra is present matters, not its value; any other launch falls back to
        // support with content type 3.
        if (getIntent().hasExtra("Privacy")){
            tvHeader.setText(R.string.privacy);
            getStaticContentApi(2);
        }else {
            tvHeader.setText(R.string.support);
            getStaticContentApi(3);

        }
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);


    }

    private void setIds() {
        ivLeft = findViewById(R.id.ivLeft);
        tvHeader = findViewById(R.id.tvHeader);
        tvText = findViewById(R.id.tvText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                // Ends the activity the same way the system back key does.
                onBackPressed();
                break;
        }
    }

  /*
     This method for get support and privacy static content
   */

    private void getStaticContentApi(int contentType) {
        // Dismissed in both callbacks.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        String loginResponse = CommonUtils.getPreferences(context, "loginResponseData");
        // When no login JSON is stored, Gson returns null and the request goes out with only
        // default field values.
        ApiResponse apiResponse = new Gson().fromJson(loginResponse, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiResponse != null) {
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            // The stored student id must be numeric, or Long.valueOf throws NumberFormatException.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            // 2 for the privacy screen, 3 for support, as chosen in onCreate.
            requestApi.contentType = contentType;
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetStaticContent(requestApi);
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
                    // A missing or empty screenData leaves list unchanged, so the loop below does
                    // nothing and tvText keeps its layout text.
                    if (response.body().screenData != null && response.body().screenData.size() >0){
                        list.addAll(response.body().screenData);
                    }
                    // Each pass overwrites tvText, so with items A and B the screen ends up
                    // showing B's contentData; null or empty content is shown as an empty string.
                    for (int i=0;i<list.size() ; i++){

                        tvText.setText(TextUtils.isEmpty(list.get(i).contentData)? "": list.get(i).contentData);
                    }



                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The failure text goes only to standard output; the screen shows nothing new.
                if (t.getMessage() != null) {
                    System.out.println(getString(R.string.failure) + t.getMessage());
                }


            }
        });

    }
}
