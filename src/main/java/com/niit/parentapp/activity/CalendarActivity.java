// School calendar: a month grid marking holidays and events, moved within the session; a tap on a day lists its events.
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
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
import com.niit.parentapp.adapter.CalendarEventAdapter;
import com.niit.parentapp.adapter.GridCellCalanderAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.AttandenceMonth;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one month at a time, but only months from the session's first month to its last. Each
 * month's events come from the server. A tapped day lists the events nested in that day's entry.
 */
public class CalendarActivity extends AppCompatActivity implements View.OnClickListener, GridItemClickListener {

    private static final String dateTemplate = "MMMM yyyy";
    private Context context;
    private GridView calendarView;
    private TextView currentMonth, tvHeader, tvNodata;
    private ImageView prevMonth, nextMonth, ivLeft;
    private RecyclerView rvEvents;
    private CalendarEventAdapter eventAdapter;
    /**
     * Shared with eventAdapter and refilled in place, so the adapter always sees the current day's
     * events.
     */
    private final List<AttandenceMonth> eventList = new ArrayList<>();
    /**
     * The month's day entries. Each has a dayKey (day of month) and a nested attendanceMonth list
     * of events.
     */
    private List<AttandenceMonth> calendarEventList = new ArrayList<>();
    private int month, year, todayMonth, todayYear;
    /**
     * sessionStart and sessionEnd are month counts in the same units as shown(), so bounds checks
     * are plain integer comparisons.
     */
    private int sessionStartMonth, sessionStartYear, sessionEndMonth, sessionEndYear, sessionStart, sessionEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        // Session dates are "dd/MM/yyyy", as LoginActivity and SwitchSessionActivity save them.
        String[] parts = CommonUtils.getPreferencesString(context, "start_date").split("/");
        String[] endParts = CommonUtils.getPreferencesString(context, "end_date").split("/");
        // Index 1 is the month and index 2 the year; the day at index 0 is not used, so the
        // session bounds are whole months.
        sessionStartMonth = Integer.parseInt(parts[1]);
        sessionStartYear = Integer.parseInt(parts[2]);
        sessionEndMonth = Integer.parseInt(endParts[1]);
        sessionEndYear = Integer.parseInt(endParts[2]);
        // For example, month 4 of year 2000 gives 2000 * 12 + 4 = 24004.
        sessionStart = sessionStartYear * 12 + sessionStartMonth;
        sessionEnd = sessionEndYear * 12 + sessionEndMonth;

        Calendar calendar = Calendar.getInstance();
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayYear = calendar.get(Calendar.YEAR);
        month = todayMonth;
        // Starts on today; the checks below move it inside the session when today falls outside.
        year = todayYear;
        // A session of other years (SwitchSessionActivity) opens on its nearest month to today.
        if (shown() < sessionStart) {
            month = sessionStartMonth;
            year = sessionStartYear;
        } else if (shown() > sessionEnd) {
            month = sessionEndMonth;
            year = sessionEndYear;
        }

        setIds();
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        callCalendarEvents();
    }

    private void setIds() {
        calendarView = findViewById(R.id.calendar);
        currentMonth = findViewById(R.id.currentMonth);
        prevMonth = findViewById(R.id.prevMonth);
        nextMonth = findViewById(R.id.nextMonth);
        ivLeft = findViewById(R.id.ivLeft);
        tvHeader = findViewById(R.id.tvHeader);
        tvNodata = findViewById(R.id.tvNodata);
        rvEvents = findViewById(R.id.rvEvents);
        rvEvents.setLayoutManager(new LinearLayoutManager(context));
        eventAdapter = new CalendarEventAdapter(context, eventList);
        rvEvents.setAdapter(eventAdapter);
        tvHeader.setText(R.string.calendar_menu);
    }

    // Months counted from year 0, to compare the shown month with the session's first and last.
    private int shown() {
        // Consecutive months always differ by 1, even across a year boundary: month 12 of year Y
        // gives 12Y + 12, and month 1 of year Y + 1 gives 12Y + 13.
        return year * 12 + month;
    }

    @Override
    public void onClick(View v) {
        // The back arrow moves only while the shown month is after the session's first month, so
        // navigation never leaves the session.
        if (v == prevMonth && shown() > sessionStart) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            callCalendarEvents();
        }
        // Likewise the forward arrow stops at the session's last month.
        if (v == nextMonth && shown() < sessionEnd) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            callCalendarEvents();
        }
        if (v == ivLeft) {
            onBackPressed();
        }
    }

    private void showMonth(List<AttandenceMonth> list) {
        // The list is stored as sent; the day-tap handler searches it later.
        calendarEventList = list;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate, calendar.getTime()));
        calendarView.setAdapter(new GridCellCalanderAdapter(context, R.id.calendar_day_gridcell, month, year,
                todayMonth, todayYear, calendarEventList, this));
        // INVISIBLE rather than GONE hides an arrow at a session bound while keeping the header
        // layout in place.
        prevMonth.setVisibility(shown() > sessionStart ? View.VISIBLE : View.INVISIBLE);
        nextMonth.setVisibility(shown() < sessionEnd ? View.VISIBLE : View.INVISIBLE);
        // The day list belongs to the month shown before.
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        tvNodata.setVisibility(View.GONE);
    }

    private void callCalendarEvents() {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.please_wait));
        RequestApi request = CommonUtils.studentRequest(context);
        request.month = month;
        request.year = year;

        // The request carries the shown month and year on top of the common student fields.
        Call<ApiResponse> call = APIExecutor.getApiService().callGetCalendarEvent(request);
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
                    // Only code 200 redraws the grid and arrows; otherwise the server's message is
                    // shown and the old month stays.
                    if (response.body().responseCode == 200) {
                        showMonth(response.body().calendarEventList);
                    } else {
                        Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed call only closes the dialog, so the grid keeps the month that was last
                // loaded.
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
     * position is the day's index in the month, row its status, col the day of month.
     */
    @Override
    public void onGridItemClickListener(int position, int row, int col) {
        // A day's events come nested in its entry; the grid keeps the last entry of a repeated day.
        List<AttandenceMonth> events = null;
        for (AttandenceMonth day : calendarEventList) {
            // col is the day of month and is matched against each entry's dayKey.
            if (day.dayKey == col) {
                events = day.attendanceMonth;
            }
        }
        // The list is cleared first, so a day with no entry, or an entry with no events, shows the
        // no-data text.
        eventList.clear();
        if (events != null) {
            eventList.addAll(events);
        }
        eventAdapter.notifyDataSetChanged();
        tvNodata.setVisibility(eventList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
