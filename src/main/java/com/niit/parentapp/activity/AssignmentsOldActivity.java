/*
 * Shows a student's assignments in two modes: current (type 0, dated today) and history (type 1,
 * dated a day chosen from the past 61 days). Choosing a mode or a day requests the subject list.
 * setUiData turns that list into subject tabs and selects the first one, and the subject tab
 * listener then requests page 1 of assignments for that subject and day. Results are appended to
 * assignmentList and shown through AssignmentAdapter, and in history mode a see-more control
 * fetches the next page. The click handlers, tab listeners and network callbacks share the fields
 * type, pageNumber, dates and SubjectListItem, and tab positions serve as indexes into dates and
 * SubjectListItem.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.niit.parentapp.GridItemClickListener;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.AssignmentAdapter;
import com.niit.parentapp.adapter.GridCellCalanderAdapter;
import com.niit.parentapp.model.Assignment;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.AttandenceMonth;
import com.niit.parentapp.webApi.RequestApi;
import com.niit.parentapp.webApi.Subjectdata;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click listener for the back, mode and see-more views, and as the grid listener
 * handed to GridCellCalanderAdapter.
 */
public class AssignmentsOldActivity extends AppCompatActivity implements View.OnClickListener, GridItemClickListener {

    /**
     * Formats the date sent with both the subject and the assignment requests as a two-digit day,
     * a short month name and a four-digit year.
     */
    DateFormat dateFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
    private TextView tvHeader, currentMonth, tvCurrent, tvHistory, tvSeemore, tvNodata;
    private RecyclerView rvAssignment;
    private ImageView ivLeft;
    /**
     * Holds the subjects from the last subject response; entry i matches subject tab i, so a tab
     * position picks the subjectID to request.
     */
    private java.util.List<Subjectdata> SubjectListItem;
    private int staticCurrentMOnth, staticCurrentYear;
    /**
     * type is 0 in current mode and 1 in history mode and is sent with every assignment request;
     * pageNumber holds the page the server last reported as loaded.
     */
    private int futuremonth, pastmonth, currentmonth, futureyear, pastyear, currentyear, type, year, month, date, pageNumber;
    public boolean enableHistoryOption;
    private GridView calendarView;
    private GridCellCalanderAdapter adapter;// adapter instance
    /**
     * assignmentList is the list handed to mAdapter; it is cleared and appended in place, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<Assignment> assignmentList, list;
    private AssignmentAdapter mAdapter;
    private static final String dateTemplate = "MMMM yyyy";
    private Calendar _calendar;
    private TabLayout tabLayout, tabLayoutMonth;

    /**
     * Mirrors type; onClick sets both together and passes this one to callSubjectList.
     */
    private int subjectType=0;
    /**
     * Dates of the history day tabs, newest first; entry i belongs to day tab i.
     */
    List<Date> dates;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignments);
        Log.i("Open Assignment", "--------------------->");
        // To lock activity in portrait mode
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        _calendar = Calendar.getInstance(Locale.getDefault());
        currentyear = _calendar.get(Calendar.YEAR);
        currentmonth = _calendar.get(Calendar.MONTH);
        getIds();
        setListener();
        SubjectListItem = new ArrayList<>();
        assignmentList = new ArrayList<>();
        mAdapter = new AssignmentAdapter(this, assignmentList);
        rvAssignment.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvAssignment.setAdapter(mAdapter);
        // The day tabs are built before any mode is chosen, because history requests index dates
        // by the selected day tab.
        loadDataTabMonth();
        // Day tabs stay hidden until history mode is chosen.
        tabLayoutMonth.setVisibility(View.GONE);
        // Starting in current mode fires the first subject request; Retrofit delivers its response
        // later on the main thread, so the subject tab listener below is registered before
        // setUiData can select a tab.
        tvCurrent.performClick();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tvNodata.setVisibility(View.GONE);
                // Today's date is used in current mode and the selected day's date in history
                // mode; page 1 starts a new list, so the old rows are cleared first.
                if (type == 0) {
                    assignmentList.clear();
                    // This guard keeps a tab position from being looked up in an empty subject
                    // list.
                    if (SubjectListItem.size() > 0)
                        callAssignMentLIst(type, dateFormat1.format(System.currentTimeMillis()), SubjectListItem.get(tab.getPosition()).subjectID, 1);
                } else {
                    assignmentList.clear();
                    if (SubjectListItem.size() > 0)
                        callAssignMentLIst(type, dateFormat1.format(dates.get(tabLayoutMonth.getSelectedTabPosition()).getTime()), SubjectListItem.get(tab.getPosition()).subjectID, 1);
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds the calendar grid for a 1-based month and moves _calendar to that month, keeping its
     * day of month; for example, month 3 sets Calendar month index 2.
     */
    private void setGridCellAdapterToDate(int month, int year, List<AttandenceMonth> attandenceMonthList) {
        adapter = new GridCellCalanderAdapter(this, R.id.calendar_day_gridcell, month, year,
                staticCurrentMOnth, staticCurrentYear, attandenceMonthList,this);

        _calendar.set(year, month - 1, _calendar.get(Calendar.DAY_OF_MONTH));
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
    }

    /**
     * Returns every day from dateString1 back to dateString2, both ends included, newest first;
     * both strings have to match EEE-dd-MMM-yyyy to be parsed.
     */
    private List<Date> getDates(String dateString1, String dateString2) {
        ArrayList<Date> dates = new ArrayList<Date>();
        DateFormat df1 = new SimpleDateFormat("EEE-dd-MMM-yyyy");
        Date date = null, date1 = null;
        try {
            date = df1.parse(dateString1);
            date1 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date1);
        // cal3 is the same object as cal1, so the walk also moves cal1.
        Calendar cal3 = cal1;
        // Walk backwards day by day from the first date down to the second
        while (!cal3.before(cal2)) {
            dates.add(cal3.getTime());
            cal3.add(Calendar.DATE, -1);
        }
        return dates;
    }

    private void loadDataTabMonth() {
        // Output of date_formate2 is parsed by getDates and split on '-' below, so the resource
        // has to yield the EEE-dd-MMM-yyyy pattern.
        DateFormat formatter = new SimpleDateFormat(getString(R.string.date_formate2));
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        // The range runs from yesterday back to 61 days ago with both ends included, which gives
        // 61 day tabs, tab 0 being yesterday.
        calendarFrom.add(Calendar.DAY_OF_MONTH, -1);
        calendarTo.add(Calendar.DAY_OF_MONTH, -61);
        dates = getDates(formatter.format(calendarFrom.getTime()), formatter.format(calendarTo.getTime()));
        for (Date d : dates) {
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_tab, null);
            // The dash-separated parts put weekday, day and month on three lines; the year part is
            // not shown.
            String str[] = formatter.format(d).split("-");
            tv.setText(str[0] + "\n" + str[1] + "\n" + str[2]);
            tabLayoutMonth.addTab(tabLayoutMonth.newTab().setCustomView(tv));
        }
        // TabLayout selects the first tab added, so pos is 0 here; the listener is attached
        // afterwards, so this first selection sends no request.
        int pos = tabLayoutMonth.getSelectedTabPosition();
        TextView tvTemp = (TextView) tabLayoutMonth.getTabAt(pos).getCustomView();
        tvTemp.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tabLayoutMonth.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a day reloads the subjects for that day; setUiData then selects the
                // first subject, which loads its assignments for the day.
                tvNodata.setVisibility(View.GONE);
                TextView tvTemp = (TextView) tab.getCustomView();
                tvTemp.setTextColor(ContextCompat.getColor(AssignmentsOldActivity.this, R.color.colorPrimary));
                try {
                    assignmentList.clear();
                    callSubjectList(subjectType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected day tabs go back to white, so only the selected one stays
                // highlighted.
                TextView tvTemp = (TextView) tab.getCustomView();
                tvTemp.setTextColor(ContextCompat.getColor(AssignmentsOldActivity.this, R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvCurrent.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvSeemore.setOnClickListener(this);
    }

    /**
     * ivRight only needs hiding, so it stays local; see-more stays hidden until a history page
     * reports that more pages remain.
     */
    private void getIds() {
        calendarView = findViewById(R.id.calendar);
        currentMonth = findViewById(R.id.currentmonth);
        ivLeft = findViewById(R.id.ivLeft);
        ImageView ivRight = findViewById(R.id.ivRight);
        tvHeader = findViewById(R.id.tvHeader);
        tvCurrent = findViewById(R.id.tvCurrent);
        tvSeemore = findViewById(R.id.tvSeemore);
        tvNodata = findViewById(R.id.tvNodata);
        tvHistory = findViewById(R.id.tvHistory);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayoutMonth = findViewById(R.id.tabLayoutMonth);
        rvAssignment = findViewById(R.id.rvAssignment);

        tvSeemore.setVisibility(View.GONE);
        ivRight.setVisibility(View.INVISIBLE);
        tvHeader.setText(getString(R.string.assignments));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvCurrent:
                // Current mode drops the subject tabs at once, while history mode leaves them
                // until setUiData replaces them.
                tabLayout.removeAllTabs();
                tvCurrent.setBackgroundResource(R.drawable.bg_rounded_theme_color);
                tvHistory.setBackgroundResource(R.drawable.bg_rounded_light_green);
                type = 0;
                subjectType=0;
                tabLayoutMonth.setVisibility(View.GONE);
                tvNodata.setVisibility(View.GONE);
                try {
                    assignmentList.clear();
                    // The list is cleared before the request, so no rows from the previous mode
                    // remain while it runs.
                    callSubjectList(subjectType);
                } catch (Exception e) {
                    tvNodata.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                break;
            case R.id.tvHistory:
                tvCurrent.setBackgroundResource(R.drawable.bg_rounded_light_green);
                tvHistory.setBackgroundResource(R.drawable.bg_rounded_theme_color);
                type = 1;
                subjectType=1;
                // The history request uses whichever day tab is selected, which is tab 0 until the
                // user picks another.
                tabLayoutMonth.setVisibility(View.VISIBLE);
                tvNodata.setVisibility(View.GONE);
                try {
                    callSubjectList(subjectType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This clear runs before the subject response arrives, since the call above is
                // only queued.
                if (assignmentList != null && assignmentList.size() > 0) {
                    assignmentList.clear();
                }
                break;


            case R.id.tvSeemore:
                // Requests the page after the last one loaded for the selected day and subject;
                // setAssginMentLIst appends it below the rows already shown.
                if (SubjectListItem.size() > 0)
                    callAssignMentLIst(type, dateFormat1.format(dates.get(tabLayoutMonth.getSelectedTabPosition()).getTime()), SubjectListItem.get(tabLayout.getSelectedTabPosition()).subjectID, pageNumber + 1);
                break;
            default:
                break;
        }
    }

    /**
     * The type parameter hides the field of the same name. The request date is today in current
     * mode and the selected day in history mode.
     */
    private void callSubjectList(int type) {
        // User, school and session ids come from the stored login JSON, while student_id and
        // schoolUrl come from separate preferences.
        ApiResponse response = new Gson().fromJson(CommonUtils.getPreferences(this
                , "loginResponseData"), ApiResponse.class);
        RequestApi body = new RequestApi();
        body.userID = response.userID;
        body.schoolID = response.schoolID;
        body.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
        body.sessionID = response.studentProfile.sessionID;
        body.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
        body.type = type;
        body.date = dateFormat1.format(type == 0 ? System.currentTimeMillis() : dates.get(tabLayoutMonth.getSelectedTabPosition()).getTime());

        Call<ApiResponse> call = APIExecutor.getApiService().callSubjectList(body);
        // The request body and URL are printed to standard output.
        System.out.println(getString(R.string.request) + new Gson().toJson(body));
        System.out.println(getString(R.string.url) + call.request().url().toString());

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                // A response without a body leaves the current tabs and list unchanged.
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    setUiData(response.body());
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Replaces the subject tabs with the new list. The tabs are added unselected, and selecting the
     * first fires the subject listener, which loads subject 0 with page 1 for the mode's day.
     */
    private void setUiData(ApiResponse body) {
        SubjectListItem.clear();
        if (body.subjectList != null && body.subjectList.size() > 0) {
            tvNodata.setVisibility(View.GONE);
            SubjectListItem.addAll(body.subjectList);
            tabLayout.removeAllTabs();
            for (int i = 0; i < body.subjectList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(body.subjectList.get(i).subjectName), false);
            }
            assignmentList.clear();
            if (SubjectListItem.size() > 0) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.getTabAt(0).select();
            }
        } else {
            // With no subjects the tabs are hidden and the adapter is refreshed, so the already
            // cleared list shows as empty.
            SubjectListItem.clear();
            tabLayout.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of up to ten assignments for a subject and date; the reply is appended, so
     * callers clear assignmentList before asking for page 1.
     */
    private void callAssignMentLIst(int type, String date, int subjectID, int pageNumber) {
        // The dialog is captured by the callback and closed on both success and failure; an
        // exception from dismiss is only printed.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        ApiResponse response = new Gson().fromJson(CommonUtils.getPreferences(this
                , "loginResponseData"), ApiResponse.class);
        RequestApi body = new RequestApi();
        body.userID = response.userID;
        body.schoolID = response.schoolID;
        body.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
        body.sessionID = response.studentProfile.sessionID;
        body.type = type;
        body.date = date;
        body.subjectID = subjectID;
        body.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
        body.pageNumber = pageNumber;
        body.pageSize = 10;
        Call<ApiResponse> call = APIExecutor.getApiService().callGetAssginMentList(body);
        System.out.println(getString(R.string.request) + new Gson().toJson(body));
        System.out.println(getString(R.string.url) + call.request().url().toString());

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

                    // Only a body whose responseCode is 200 reaches the list; any other code is
                    // dropped without a message.
                    if (response.body().responseCode == 200) {
                        setAssginMentLIst(response.body());
                    }
                } else {
                    // Retrofit gives a null body for an unsuccessful HTTP status, so the status
                    // message is shown instead.
                    Snackbar.make(tvHeader, response.message(), Snackbar.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Appends a page instead of replacing the list, which lets see-more stack pages; an empty page
     * shows the no-data text even when earlier rows remain.
     */
    private void setAssginMentLIst(ApiResponse body) {
        if (body != null) {
            if (body.assignmentList != null && body.assignmentList.size() > 0) {
                assignmentList.addAll(body.assignmentList);
                mAdapter.notifyDataSetChanged();
                if (body.pagination != null) {
                    // maxPages is the number of pages and pageNumber the page just
                    // loaded; "see more" shows while pages remain.
                    int maxPages = Integer.parseInt(body.pagination.maxPages);
                    pageNumber = Integer.parseInt(body.pagination.pageNumber);
                // For example, with maxPages 3 and pageNumber 1, see-more shows; after page 3
                // loads, 3 equals 3 and it hides. Current mode always hides it, and if pagination
                // is null its state is left as it was.
                if(type==1) {
                    if (maxPages == pageNumber) {
                        tvSeemore.setVisibility(View.GONE);
                    } else if (maxPages > pageNumber) {
                        tvSeemore.setVisibility(View.VISIBLE);
                    }
                }else {
                    tvSeemore.setVisibility(View.GONE);
                }
                }
            } else {
                tvNodata.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGridItemClickListener(int position, int row, int col) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any requestCode is handled alike, and only the first grant result decides.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A row's Save asked for the storage permission; once granted, that save goes on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mAdapter.savePending();
        }
    }
}
