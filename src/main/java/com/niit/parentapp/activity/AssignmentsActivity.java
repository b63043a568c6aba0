// Assignments: a month grid marking the days assignments were given; a tap on a marked day lists that day's assignments.
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.GridItemClickListener;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.AssignmentAdapter;
import com.niit.parentapp.adapter.GridCellAssignmentAdapter;
import com.niit.parentapp.model.Assignment;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.AssignmentMonth;
import com.niit.parentapp.webApi.RequestApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one month at a time, with month and year kept 1-based. Each move of the month fetches that
 * month's calendar from the server. A tap on a grid cell fetches the assignments for that day.
 */
public class AssignmentsActivity extends AppCompatActivity implements View.OnClickListener, GridItemClickListener {

    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Locale.ENGLISH keeps the month abbreviation in English on any device locale. The result is a
     * two-digit day, the short month name and a four-digit year, joined by hyphens.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    private Context context;
    private GridView calendarView;
    private TextView currentMonth, tvHeader, tvNodata;
    private ImageView prevMonth, nextMonth, ivLeft;
    private RecyclerView rvAssignment;
    private AssignmentAdapter assignmentAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     * A new list object would leave the adapter showing stale rows.
     */
    private final List<Assignment> assignmentList = new ArrayList<>();
    /**
     * Replaced whenever a month's response arrives; it holds the day entries passed to the grid
     * adapter.
     */
    private List<AssignmentMonth> assignmentMonthList = new ArrayList<>();
    /**
     * month runs 1 to 12. todayMonth and todayYear are fixed when the screen is created and let
     * the grid adapter mark the current month.
     */
    private int month, year, todayMonth, todayYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignments);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January becomes 1 here; the reverse shift is done
        // wherever a Calendar is set.
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayYear = calendar.get(Calendar.YEAR);
        month = todayMonth;
        year = todayYear;

        // Must run before the listeners are set, because it assigns the views they are attached
        // to.
        setIds();
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        // The first month shown is the current one.
        callAssignmentCalendar();
    }

    private void setIds() {
        calendarView = findViewById(R.id.calendar);
        currentMonth = findViewById(R.id.currentmonth);
        prevMonth = findViewById(R.id.prevMonth);
        nextMonth = findViewById(R.id.nextMonth);
        ivLeft = findViewById(R.id.ivLeft);
        tvHeader = findViewById(R.id.tvHeader);
        tvNodata = findViewById(R.id.tvNodata);
        rvAssignment = findViewById(R.id.rvAssignment);
        rvAssignment.setLayoutManager(new LinearLayoutManager(context));
        // One adapter for the life of the screen, bound to assignmentList.
        assignmentAdapter = new AssignmentAdapter(context, assignmentList);
        rvAssignment.setAdapter(assignmentAdapter);
        tvHeader.setText(R.string.assignments);
    }

    @Override
    public void onClick(View v) {
        if (v == prevMonth) {
            // Moving back from January wraps to December of the year before: month 1, year Y
            // becomes month 12, year Y-1.
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            // month and year change before the request; the grid and heading are redrawn only when
            // a 200 response arrives.
            callAssignmentCalendar();
        }
        if (v == nextMonth) {
            // Only December is above 11, so month 12, year Y becomes month 1, year Y+1.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            callAssignmentCalendar();
        }
        if (v == ivLeft) {
            onBackPressed();
        }
    }

    private void showMonth(List<AssignmentMonth> list) {
        // A missing list from the server is treated as a month with no marked days.
        assignmentMonthList = list != null ? list : new ArrayList<AssignmentMonth>();
        Calendar calendar = Calendar.getInstance();
        // month - 1 turns the 1-based month back into Calendar's 0-based form; day 1 is enough for
        // the "MMMM yyyy" heading.
        calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate, calendar.getTime()));
        // A new grid adapter is built for every month, so no day state carries over from the last
        // one.
        calendarView.setAdapter(new GridCellAssignmentAdapter(context, R.id.calendar_day_gridcell, month, year,
                todayMonth, todayYear, assignmentMonthList, this));
        // The day list belongs to the month shown before.
        assignmentList.clear();
        assignmentAdapter.notifyDataSetChanged();
        tvNodata.setVisibility(View.GONE);
    }

    private void callAssignmentCalendar() {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.please_wait));
        // studentRequest supplies the common request fields; only month and year are added for
        // this call.
        RequestApi request = CommonUtils.studentRequest(context);
        request.month = month;
        request.year = year;

        Call<ApiResponse> call = APIExecutor.getApiService().callGetAssignmentCalendar(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        System.out.println(getString(R.string.url) + call.request().url().toString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    // The dismiss is wrapped so that a failure there cannot stop the response from
                    // being handled.
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Retrofit gives a null body for a non-success HTTP status, so such a reply leaves
                // the screen as it was.
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    // Only code 200 redraws the month; any other code shows the server's message
                    // and keeps the old grid.
                    if (response.body().responseCode == 200) {
                        showMonth(response.body().assignmentMonthList);
                    } else {
                        Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A network failure only closes the dialog; the previous month's grid stays on
                // screen.
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * position is the day's index in the month, row the day's assignmentStatus, col the day of month.
     */
    @Override
    public void onGridItemClickListener(int position, int row, int col) {
        Calendar calendar = Calendar.getInstance();
        // col is the tapped day of the month, so col 5 in month 3 sets Calendar month 2, day 5 of
        // the shown year.
        calendar.set(year, month - 1, col);
        callAssignmentList(dayFormat.format(calendar.getTime()));
    }

    private void callAssignmentList(String assignmentDate) {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.please_wait));
        RequestApi request = CommonUtils.studentRequest(context);
        // Only the date is added here; month and year are not sent for the day list.
        request.assignmentDate = assignmentDate;

        Call<ApiResponse> call = APIExecutor.getApiService().callGetAssignmentList(request);
        System.out.println(getString(R.string.request) + new Gson().toJson(request));
        System.out.println(getString(R.string.url) + call.request().url().toString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    // The list is cleared on every reply with a body, so an absent assignmentList
                    // shows the no-data text instead of the previous day's rows.
                    assignmentList.clear();
                    if (response.body().assignmentList != null) {
                        assignmentList.addAll(response.body().assignmentList);
                    }
                    assignmentAdapter.notifyDataSetChanged();
                    tvNodata.setVisibility(assignmentList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A row's Save asked for the storage permission; once granted, that save goes on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode is not checked, so a grant from any request resumes the adapter's
            // pending save. A denial leaves that save pending without running it.
            assignmentAdapter.savePending();
        }
    }
}
