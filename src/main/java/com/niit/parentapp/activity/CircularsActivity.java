/*
 * Shows a school's circulars for the logged-in student in two modes, current circulars (type 0)
 * and history by month (type 1). The Current and History tabs, See more and the month spinner set
 * the mode, month and page, then call callCircularActivity. That method builds a request from the
 * stored login data and fetches one page of ten circulars. Its response handler fills currentList
 * or previousList, puts the matching adapter on the single RecyclerView and, for history, shows
 * See more while the server reports more pages. The type, selectedMonth and page fields are shared
 * by the click handlers, the spinner listener and the response handler.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.CircularsAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.HintSpinner;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.Circular;
import com.niit.parentapp.webApi.RequestApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircularsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvHeader, tvCurrent, tvHistory, tvSeeMore, tvNodata;
    private FrameLayout flMonthList;
    private HintSpinner hsMonthName;
    private ImageView ivLeft, ivRight;
    private RecyclerView rvCirculars;
    private LinearLayoutManager linearLayoutManager;
    private Context context;
    /**
     * Screen mode: 0 for current circulars, 1 for monthly history. onClick changes it, and the
     * spinner listener fetches only while it is 1.
     */
    int type = 0;
    /**
     * Each list is bound to its own adapter, created once in onCreate. The response handler clears
     * and refills these lists in place and swaps the adapters on the RecyclerView.
     */
    private ArrayList<Circular> currentList, previousList;
    private CircularsAdapter currentAdapter, previousAdapter;
    /**
     * Month number sent with history requests. It is set from the spinner position and reused by
     * the History tab and See more.
     */
    public int selectedMonth;
    /**
     * Stays false until a month is picked in history mode, so the first History tap only shows the
     * month list and sends no request.
     */
    public boolean enableHistoryOption;
    private int todayMonth;
    /**
     * Nothing in this class advances it, so current mode always asks for page 1.
     */
    private int currentPageNumber = 1;
    /**
     * Page number and page count last reported in the server's pagination block; they decide
     * whether See more is shown.
     */
    private int previousPageNumber = 1, previousMaxPageNumber = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circulars);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = CircularsActivity.this;
        setId();
        setListener();
        currentList = new ArrayList<>();
        previousList = new ArrayList<>();
        // Formats today as dd/MM/yyyy and takes the middle field, which is the month as 1-12.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = mdFormat.format(calendar.getTime());
        String[] currentDate = strDate.split("/");
        todayMonth = Integer.parseInt(currentDate[1]);

        previousAdapter = new CircularsAdapter(context, previousList);
        currentAdapter = new CircularsAdapter(context, currentList);

        // Loads the first page of current circulars on start; type is still 0 here.
        callCircularActivity(type, 0, currentPageNumber);

        ArrayAdapter<String> monthList = new ArrayAdapter<>(context, R.layout.spiner_layout, getResources().getStringArray(R.array.month_list));
        monthList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hsMonthName.setAdapter(monthList);

        hsMonthName.setSelection(0);
        hsMonthName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tvNodata.setVisibility(View.INVISIBLE);
                // Selections made while type is 0 are ignored.
                if (type == 1) {
                    tvNodata.setVisibility(View.GONE);
                    enableHistoryOption = true;
                    // Month list starts at April; values past December wrap to January-March
                    selectedMonth = (position + 3) % 12 + 1;


                    // Worked example: position 0 gives (0+3)%12+1 = 4, position 8 gives 11%12+1 =
                    // 12, and position 9 gives 12%12+1 = 1. Each pick clears the history list and
                    // requests page 1 of that month.
                    if (selectedMonth == 13) {
                        previousList.clear();
                        callCircularActivity(type, 1, 1);
                    } else if (selectedMonth == 14) {
                        previousList.clear();
                        callCircularActivity(type, 2, 1);
                    } else if (selectedMonth == 15) {
                        previousList.clear();
                        callCircularActivity(type, 3, 1);
                    } else {
                        previousList.clear();
                        callCircularActivity(type, selectedMonth, 1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setListener() {
        tvHistory.setOnClickListener(this);
        tvCurrent.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        flMonthList.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    private void setId() {
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        rvCirculars = (RecyclerView) findViewById(R.id.rv_circulars);
        linearLayoutManager = new LinearLayoutManager(context);
        rvCirculars.setLayoutManager(linearLayoutManager);
        tvSeeMore = (TextView) findViewById(R.id.tv_seeMore);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        hsMonthName = (HintSpinner) findViewById(R.id.hs_monthName);
        flMonthList = (FrameLayout) findViewById(R.id.fl_monthList);

        tvHeader.setText(R.string.circular);
        tvSeeMore.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.tvCurrent:
                // Switching to current mode resets selectedMonth to 4, the month for spinner
                // position 0. It then hides the month list and See more and reloads the first page
                // of current circulars.
                type = 0;
                selectedMonth = 4;
                tvNodata.setVisibility(View.GONE);
                tvCurrent.setBackgroundResource(R.drawable.bg_rounded_theme_color);
                tvHistory.setBackgroundResource(R.drawable.bg_rounded_light_green);
                flMonthList.setVisibility(View.GONE);
                tvSeeMore.setVisibility(View.GONE);
                // Calendar.MONTH is zero-based, so this value is one less than todayMonth; it is
                // only logged.
                Calendar calendar = Calendar.getInstance();
                int currentMonth = calendar.get(Calendar.MONTH);
                Log.e("current month", String.valueOf(currentMonth));
                try {

                    previousList.clear();
                    callCircularActivity(type, 0, currentPageNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvHistory:
                tvNodata.setVisibility(View.GONE);
                // Resets the spinner to its first entry. A history request runs here only if a
                // month was picked earlier, and it reuses selectedMonth and the last history page.
                hsMonthName.setSelection(0);
                type = 1;
                if (enableHistoryOption)
                    callCircularActivity(type, selectedMonth, previousPageNumber);
                tvCurrent.setBackgroundResource(R.drawable.bg_rounded_light_green);
                tvHistory.setBackgroundResource(R.drawable.bg_rounded_theme_color);
                flMonthList.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_seeMore:
                // Asks for the next history page of the same month. The handler then replaces
                // previousList with that page and takes previousPageNumber from the response.
                callCircularActivity(1, selectedMonth, previousPageNumber + 1);
                break;
        }
    }

    /**
     * Builds the request from the stored login response and the student_id and schoolUrl
     * preferences, and asks for pageSize 10. The month is sent only when type is 1. Both callbacks
     * dismiss the progress dialog; on failure the lists and the no-data text stay as they were.
     */
    private void callCircularActivity(int type, int selectedMonth, int pageNumber) {
        tvNodata.setVisibility(View.GONE);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        ApiResponse loginDetails = new Gson().fromJson(CommonUtils.getPreferences(CircularsActivity.this, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        request.userID = loginDetails.userID;
        request.schoolID = loginDetails.schoolID;
        request.studentID = Long.valueOf(CommonUtils.getPreferences(CircularsActivity.this, "student_id"));
        request.sessionID = loginDetails.studentProfile.sessionID;
        request.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
        if (type == 1) {
            request.month = selectedMonth;
        }
        request.pageSize = 10;
        request.type = type;
        request.pageNumber = pageNumber;
        Call<ApiResponse> call = APIExecutor.getApiService().callMainCircularList(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        System.out.println(context.getString(R.string.url) + call.request().url().toString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                if (response.body() != null && response.body().circularList != null && response.body().circularList.size() > 0) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    // This type is the method parameter, not the field, so the branch follows the
                    // mode the request was made for even if the user switched tabs since.
                    if (type == 0) {
                        currentList.clear();
                        currentList.addAll(response.body().circularList);
                        // Current results always replace the whole list, and See more stays hidden
                        // because paging is used only in history mode.
                        rvCirculars.setAdapter(currentAdapter);
                        tvSeeMore.setVisibility(View.GONE);
                    } else if (type == 1) {
                        previousList.clear();
                        previousList.addAll(response.body().circularList);
                        if (response.body().pagination != null) {
                            // Both pagination values arrive as strings. With pageNumber 2 and
                            // maxPages 3, See more stays visible; with 3 and 3 it is hidden.
                            previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                            previousPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                            if (previousPageNumber == previousMaxPageNumber)
                                tvSeeMore.setVisibility(View.GONE);
                            else if (previousMaxPageNumber > previousPageNumber)
                                tvSeeMore.setVisibility(View.VISIBLE);
                        }
                        rvCirculars.setAdapter(previousAdapter);
                    }
                } else {

                    // Empty or missing result: history mode shows an emptied list, while current
                    // mode leaves the RecyclerView as it is. Both modes then show the no-data
                    // text.
                    if (type == 1) {
                        previousList.clear();
                        rvCirculars.setAdapter(previousAdapter);
                    }
                    tvNodata.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the no-data text each time the screen comes back to the foreground; a pending
        // response may show it again.
        tvNodata.setVisibility(View.GONE);
    }
}
