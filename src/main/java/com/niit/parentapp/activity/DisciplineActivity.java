/*
 * Shows a student's discipline records in a vertical list with two tabs, Recent (request type 0)
 * and Previous (type 1). onCreate binds the views and loads the Recent tab. Each tab tap restyles
 * both tabs, hides the no-data label and sends a new request. The request is built from the login
 * response JSON kept in preferences, plus the stored student id and school URL, and Retrofit
 * delivers the answer asynchronously. Every outcome replaces the RecyclerView adapter, so the
 * answer that arrives last is the one shown, and empty or failed answers reveal the no-data label.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.DisciplineAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.Discipline;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisciplineActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvRecent, tvPrevious, tvHeader, tvNodata;
    private ImageView ivLeft;
    private LinearLayoutManager mManager;
    private RecyclerView rvDiscipline;
    private Context context;
    /**
     * Replaced by the server's list whenever a response carries at least one record.
     */
    private List<Discipline> recentDsciplineList;
    private List<Discipline> disciplineList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discipline);
        // portrait_only is a boolean resource, so each resource configuration decides whether
        // rotation is locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        getIds();
        disciplineList = new ArrayList<>();
        recentDsciplineList = new ArrayList<>();
        setListener();
        // Loads the Recent list (type 0) without touching tab backgrounds or the no-data label,
        // which keep their layout values.
        apiDisciplineList(0);
    }

    private void setListener() {
        tvRecent.setOnClickListener(this);
        tvPrevious.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    private void getIds() {
        tvRecent = (TextView) findViewById(R.id.tvRecent);
        tvPrevious = (TextView) findViewById(R.id.tvPrevious);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        rvDiscipline = (RecyclerView) findViewById(R.id.rvDiscipline);
        // Vertical and not reversed, so records appear top to bottom in server order.
        rvDiscipline.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tvHeader.setText(getString(R.string.discipline));

    }

    @Override
    public void onClick(View view) {
        // Each tab case gives one tab the red shape and the other a transparent background, so one
        // tab looks selected. The label is hidden first because only an empty or failed result
        // shows it again.
        switch (view.getId()) {
            case R.id.tvRecent:
                tvRecent.setBackgroundResource(R.drawable.red_rectangular_shape);
                tvPrevious.setBackgroundResource(R.color.transparent);
                tvNodata.setVisibility(View.GONE);
                apiDisciplineList(0);
                break;
            case R.id.tvPrevious:
                tvRecent.setBackgroundResource(R.color.transparent);
                tvPrevious.setBackgroundResource(R.drawable.red_rectangular_shape);
                tvNodata.setVisibility(View.GONE);
                apiDisciplineList(1);
                break;
            case R.id.ivLeft:
                finish();
                break;
        }
    }


    /**
     * type 0 asks for recent records and 1 for previous ones, matching the tab taps. The progress
     * dialog is final so both callbacks can dismiss it.
     */
    private void apiDisciplineList(int type) {
        final ProgressDialog progressDialog = ProgressDialog.show(
                DisciplineActivity.this, "", getString(R.string.please_wait));
        String loginResponseData = CommonUtils.getPreferences(this, "loginResponseData");
        Gson gson = new Gson();
        ApiResponse apiResponse = gson.fromJson(loginResponseData, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        // Without a stored login response the request goes out with RequestApi's default fields.
        // Otherwise the student_id preference must hold a number, since Long.valueOf throws
        // NumberFormatException on anything else.
        if (apiResponse != null) {
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.type = type;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callDisciplineList(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissal sits in try/catch because dismissing a dialog whose window is already
                // detached can throw.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty body, like a failed call, empties the list and shows the no-data label,
                // so rows of the other tab do not stay under this one.
                if (response.body() == null) {
                    rvDiscipline.setAdapter(new DisciplineAdapter(context, new ArrayList<Discipline>()));
                    tvNodata.setVisibility(View.VISIBLE);
                } else {
                    // A list with records is kept and shown. A null or empty list shows the
                    // no-data label, while the adapter still receives that list as it is.
                    if (response.body().disciplineList != null && response.body().disciplineList.size() > 0) {
                        for (int i = 0; i < response.body().disciplineList.size(); i++) {
                        }
                        recentDsciplineList = response.body().disciplineList;
                    } else {
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                    rvDiscipline.setAdapter(new DisciplineAdapter(context, response.body().disciplineList));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    // Guarded as in onResponse: the activity may already be gone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears rows left by the other tab, as a null body does.
                rvDiscipline.setAdapter(new DisciplineAdapter(context, new ArrayList<Discipline>()));
                tvNodata.setVisibility(View.VISIBLE);
            }
        });
    }
}
