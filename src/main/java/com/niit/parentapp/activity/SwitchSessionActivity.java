/*
 * Lets the user pick an academic session and makes it the current one. On start it reads the login
 * data saved in preferences, asks the server for the student's session list, fills a spinner with
 * it and preselects the session stored in the saved profile. On submit it writes the chosen
 * session ID back into the saved login JSON and stores the session label. It also rewrites the
 * year parts of the saved start and end dates to match, then opens MenuActivity and closes itself.
 * The preferences store is shared state, and so is sessionList, which setSession reads by spinner
 * position.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.model.SessionResponse;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchSessionActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLeft;
    private Spinner spinner;
    private List<SessionResponse> sessionList;
    private Context context;
    private ArrayAdapter<SessionResponse> adapter;
    private Button btnSubmit;
    private ImageView ivImage;
    private TextView tvLandLine;
    /**
     * Built up by string concatenation in setSession and then saved as the new start_date; it
     * starts empty so the first piece has nothing before it.
     */
    private String startSessionYear = "";
    private String endSessionYear = "";
    /**
     * key and Value hold the Key and Value of the chosen SessionResponse; setSession parses key as
     * the numeric session ID and splits Value on "-" into two years.
     */
    private String key = "", Value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_session);
        context = this;
        // Views must be looked up before listeners are set and before the request whose response
        // fills the spinner.
        setIds();
        setListener();
        getSessionListApi();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void setIds() {
        TextView tvHeader = findViewById(R.id.tvHeader);
        ivLeft = findViewById(R.id.ivLeft);
        spinner = findViewById(R.id.spinner);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvHeader.setText(R.string.select_session);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                setSession();
                break;
        }
    }

    private void getSessionListApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "", this.getString(R.string.please_wait));
        // The request is built from the saved login JSON; if nothing is saved, Gson gives null and
        // the request goes out with RequestApi's default field values.
        String loginResponseData = CommonUtils.getPreferences(context, "loginResponseData");
        ApiResponse loginApiResponse = new Gson().fromJson(loginResponseData, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if(loginApiResponse != null){
            requestApi.userID = loginApiResponse.userID;
            requestApi.schoolID = loginApiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = 0;
            requestApi.pageNumber = 6;
            requestApi.schoolURL = CommonUtils.getPreferences(context, "schoolUrl");
        }
        Call<List<SessionResponse>> listCall = APIExecutor.getApiService().callUserGetSession(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + listCall.request().url());

        // enqueue runs the call off the main thread and Retrofit delivers the callbacks back on
        // it, so the spinner can be filled directly in onResponse.
        listCall.enqueue(new Callback<List<SessionResponse>>() {
            @Override
            public void onResponse(Call<List<SessionResponse>> call, Response<List<SessionResponse>> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // A null body, for example on an HTTP error status, leaves sessionList null
                    // and the spinner empty.
                    if (response.body() != null) {

                        System.out.println(getString(R.string.response) + new Gson().toJson(response.body()));

                        sessionList = response.body();

                        setValueToSpinner();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<SessionResponse>> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null) {
                    System.out.println(getString(R.string.failure) + t.getMessage());
                }
            }
        });
    }

    /**
     * Shows each session through its toString in a simple list row, then preselects the entry
     * whose Key, parsed as an integer, equals the sessionID in the saved profile; keys that are
     * not numbers are skipped and the first match wins.
     */
    private void setValueToSpinner() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sessionList);
        spinner.setAdapter(adapter);
        String studentProfileResponse = CommonUtils.getPreferences(this ,"loginResponseData");
        ApiResponse apiResponse = new Gson().fromJson(studentProfileResponse,ApiResponse.class);
        int sessionId = apiResponse.studentProfile.sessionID;
        try {
            for (int i = 0; i < sessionList.size(); i++) {
                try {
                    if (Integer.parseInt(sessionList.get(i).Key) == sessionId) {
                        final int finalI = i;
                        // The selection is posted so it runs after the spinner has taken in the
                        // new adapter rather than during this same pass.
                        spinner.post(new Runnable() {
                            public void run() {
                                spinner.setSelection(finalI);
                            }
                        });
                        break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setSession() {

        try {
            // If the list is empty or was never loaded this throws, the catch only prints it, and
            // the key field keeps its previous value, which is empty on first use.
            int selectedItemPosition = spinner.getSelectedItemPosition();

            key = sessionList.get(selectedItemPosition).Key;
            Value = sessionList.get(selectedItemPosition).Value;

            Log.i("Date", "Key----> " + key);
            Log.i("Date", "Value----> " + Value);

        }catch (Exception e){
            e.printStackTrace();
        }

        String responseData = CommonUtils.getPreferences(this, "loginResponseData");
        ApiResponse data = new Gson().fromJson(responseData, ApiResponse.class);
        // This local int shadows the key field, so the field is read as this.key; a failed parse
        // leaves the local at 0.
        int key = 0;
        try {
            key = Integer.parseInt(this.key);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // A session ID of 0 means nothing valid was chosen: no preference is changed, but the
        // screen still moves on to the menu.
        if(key != 0){
            // Saving the edited profile back under loginResponseData makes screens that read
            // studentProfile.sessionID from it, such as the timetable request, use the new
            // session.
            data.studentProfile.sessionID = key;
            CommonUtils.savePreferencesString(this, "SAVE_SESSION_VALUE", Value);
            CommonUtils.savePreferencesString(SwitchSessionActivity.this, "loginResponseData", new Gson().toJson(data));
            CommonUtils.savePreferencesString(this ,"SAVE_SESSION_FOR_PDF", Value);

            // Index 0 is taken as the start year and index 1 as the end year, so Value must
            // contain a hyphen.
            String[] arrSessionSplitted = Value.split("-");


            String startYear = CommonUtils.getPreferencesString(this,"start_date");
            String endYear = CommonUtils.getPreferencesString(this,"end_date");

            // The stored dates are split on "/" and index 2 is treated as the year; for example
            // start_date "01/04/2019" with Value "2021-2022" becomes ["01","04","2021"].
            String[] arrStartSplited = startYear.split("/");
            String[] arrEndSplited = endYear.split("/");

            // replace the year part of the stored dates with the years of the chosen session
            arrStartSplited[2] = arrSessionSplitted[0];
            arrEndSplited[2] = arrSessionSplitted[1];

            // Rejoins the parts with "/" after every part except index 2, so the example above
            // yields "01/04/2021".
            for(int i = 0 ;i < arrStartSplited.length; i++){

                if(i == 2)
                    startSessionYear = startSessionYear+arrStartSplited[i];
                else
                    startSessionYear = startSessionYear+arrStartSplited[i]+"/" ;
            }

            for(int i = 0 ;i < arrEndSplited.length; i++){

                if(i == 2)
                    endSessionYear = endSessionYear+arrEndSplited[i];
                else
                    endSessionYear = endSessionYear+arrEndSplited[i]+"/" ;
            }

            Log.i("Date Start Year" ,"---------------->"+startSessionYear);
            Log.i("Date End Year" ,"------------------->"+endSessionYear);

            CommonUtils.savePreferencesString(this ,"start_date" , startSessionYear);
            CommonUtils.savePreferencesString(this ,"end_date" , endSessionYear);
        }
        // Reached whether or not the session changed; finish removes this screen so Back does not
        // return to it.
        Intent intent = new Intent(SwitchSessionActivity.this, MenuActivity.class);
        intent.putExtra("home_screen", "login_screen");
        startActivity(intent);
        finish();

    }

}
