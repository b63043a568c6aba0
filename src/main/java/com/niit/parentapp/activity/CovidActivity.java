// COVID questionnaire: the questions from Questionnaire/GetQuestionnaireList, answered and saved with Questionnaire/SaveQuestionnaireList.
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

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.CovidQAdapter;
import com.niit.parentapp.model.CovidQuestion;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the questionnaire once on creation. The adapter records each answer in the question's
 * state. Submit checks every question is answered, then sends the whole list and closes the screen
 * on success.
 */
public class CovidActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLeft;
    private TextView tvHeader, tvSubmit;
    private RecyclerView rvQuestion;
    private Context context;
    private CovidQAdapter mAdapter;
    // The adapter keeps this same list; responses fill it in place.
    private final List<CovidQuestion> questionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid);
        context = this;

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setIds();
        setListener();
        // Built after setIds, because rvQuestion must be assigned first; it wraps questionList so
        // later fills show without a new adapter.
        mAdapter = new CovidQAdapter(context, questionList);
        rvQuestion.setAdapter(mAdapter);
        getQuestionnaireApi();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private void setIds() {
        tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);
        rvQuestion = findViewById(R.id.rvQuestion);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvHeader.setText(R.string.covid_menu);
        ivRight.setVisibility(View.INVISIBLE);
        rvQuestion.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.tvSubmit:
                // Nothing is sent unless isValidate passes.
                if (isValidate()) {
                    saveQuestionnaireApi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every question must have an answer; the first unanswered one is scrolled to.
     */
    private boolean isValidate() {
        // An empty list means nothing has loaded, so submit does nothing and shows no message.
        if (questionList.isEmpty()) {
            return false;
        }
        // Checked in list order, so the earliest unanswered question is the one scrolled to and
        // the check stops there.
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).state == CovidQuestion.STATE.no_selected) {
                rvQuestion.scrollToPosition(i);
                Snackbar.make(tvSubmit, R.string.covid_answer_all, Snackbar.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void getQuestionnaireApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        RequestApi requestApi = CommonUtils.studentRequest(context);
        // The questionnaire request sends only the common student fields.
        Call<ApiResponse> call = APIExecutor.getApiService().getQuestionnaireList(requestApi);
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
                    // Only a non-empty list replaces the current questions. An empty or missing
                    // list shows the server's message if one came, and keeps what was already
                    // shown.
                    if (response.body().questionnaire != null && response.body().questionnaire.size() > 0) {
                        questionList.clear();
                        questionList.addAll(response.body().questionnaire);
                        mAdapter.notifyDataSetChanged();
                    } else if (response.body().responseMessage != null) {
                        Snackbar.make(tvSubmit, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed load leaves the list empty, so a later submit does nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(getString(R.string.failure) + t.getMessage());
            }
        });
    }

    private void saveQuestionnaireApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        // The adapter records the choice in state only; Response is what the server reads.
        for (CovidQuestion question : questionList) {
            // Copied for every question just before sending, so changes made after an earlier
            // failed submit are also sent.
            question.setResponse(question.state);
        }
        RequestApi requestApi = CommonUtils.studentRequest(context);
        // The whole list is sent, answered state and all, as the response payload.
        requestApi.questionnaireResponse = questionList;
        Call<ApiResponse> call = APIExecutor.getApiService().saveQuestionnaireList(requestApi);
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
                    // The message is shown for any code. On 200 the screen also finishes, and the
                    // toast repeats the message because the snackbar closes along with the
                    // activity.
                    Snackbar.make(tvSubmit, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    if (response.body().responseCode == 200) {
                        finish();
                        CommonUtils.showToast(context, response.body().responseMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A network failure keeps the answers on screen, so the user can press submit
                // again.
                Snackbar.make(tvSubmit, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
