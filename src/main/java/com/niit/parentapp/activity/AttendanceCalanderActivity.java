/*
 * Shows a student's attendance for one month as a calendar grid, kept within the school session
 * whose start and end dates are stored in preferences. onCreate reads the session bounds and the
 * starting month and year from the intent, then fetches that month. The arrow taps in onClick move
 * the shown month inside the session bounds and fetch again. Each request is built from the saved
 * login response and sent with Retrofit. The callback either builds the first grid through
 * setDataCalender or redraws it through setGridCellAdapterToDate, then fills the counters and sets
 * which arrow is visible.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.GridCellAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.AttandenceMonth;
import com.niit.parentapp.webApi.RequestApi;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class AttendanceCalanderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * DateFormat pattern for the header: the full month name followed by a four-digit year.
     */
    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Set once, on the first load, by setDataCalender. pastmonth/pastyear are one month and one
     * year before the first shown date, and futuremonth/futureyear one month and one year after
     * it. onClick compares the shown month and year to them to stop moving.
     */
    public int pastyear,pastmonth,futureyear,futuremonth;
    int yearr,currentmonth,currentyear;
    private GridCellAdapter adapter;
    private Calendar _calendar;
    /**
     * Shown month (1–12) and year. onClick changes them before it sends the request, and the
     * callback reads them back to draw the grid.
     */
    private int month, year;
    private final DateFormat dateFormatter = new DateFormat();
    private Calendar calendar;
    private GridView calendarView;
    private TextView sun, mon, tue, wed, thu, fri, sat, tvweek;
    private TextView currentMonth;
    /**
     * Session ID from the last successful response. onClick's guard checks compare it against the
     * shown year.
     */
    private int monthdate, sesionId;
    private AttandenceMonth model;
    private ImageView nextMonth, prevMonth, ivLeft, ivCenter;
    private TextView tvHeader, tvPresent, tvFirstHalf, tvSecondHalf, tvAbsent, tvLeave,tvDate,tvMonth,tvYear;
    private LinearLayout llCalender,llMain;
    /**
     * Month and year of the first load. They are passed unchanged to every GridCellAdapter,
     * including those built after arrow taps.
     */
    int staticCurrentMOnth, staticCurrentYear;
    private String tag;
    private Context context;
    /**
     * Separate from currentyear: this one is reset to the device's calendar year at the start of
     * every request, and the first load overrides it with selectYear.
     */
    private int currentYear;
    private int selectYear;
    private boolean isFirstClict;
    private int sessionEndMonth;
    private int sessionStartMonth;
    private int sessionStartYear;
    private int sessionEndYear;
    /**
     * Month sent to the API. On the first load it comes from the intent and may exceed 12;
     * setDataCalender folds that into the next year.
     */
    private int sessionmonth;
    private int attndanceMonth;
    private int monthCurrentInt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_calander);
        // Locks the screen to portrait only when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        model=new AttandenceMonth();
        context=this;
        String sessionStartDate=CommonUtils.getPreferencesString(context,"start_date");
        String sessionEndDate=CommonUtils.getPreferencesString(context,"end_date");
        // The dates are split on "/", with index 1 read as the month and index 2 as the year, so a
        // day/month/year string is expected. A missing part or a non-number throws here.
        String[] parts=sessionStartDate.split("/");
        String[] endParts=sessionEndDate.split("/");

        sessionStartMonth=Integer.parseInt(parts[1]);
        sessionStartYear=Integer.parseInt(parts[2]);
        sessionEndMonth=Integer.parseInt(endParts[1]);

        sessionEndYear=Integer.parseInt(endParts[2]);

       
        Log.i("Date", "Session Start year------------>" + sessionStartYear);
        Log.i("Date", "Session End year------------>" + sessionEndYear);

        setIds();
        setListener();
        // Both extras default to 0 when absent.
        if (getIntent() != null) {
            sessionmonth = getIntent().getIntExtra("CalendarIndex", 0);
            selectYear=getIntent().getIntExtra("select_year",0);
        } else {

           currentmonth= calendar.get(Calendar.MONTH) + 1;
           sessionmonth=currentmonth;

        }

        // The first fetch passes false, so the callback builds the calendar with setDataCalender
        // instead of only redrawing it.
        if (CommonUtils.isOnline(context)) {
            callAttandenceCallendarData(sessionmonth, false);

        } else
            Toast.makeText(context, R.string.check_your_internet, Toast.LENGTH_SHORT).show();

    }

    /**
     * Month values above 12 roll into the next year: 14 becomes month 2 of currentYear + 1. Before
     * this call, callAttandenceCallendarData sets currentYear to selectYear, so that value is the
     * base.
     */
    private void setDataCalender(int month, List<AttandenceMonth> list,int sesionId) {

        _calendar = Calendar.getInstance(Locale.getDefault());
        if (month > 12) {
            this.month = month-12;
            this.year=currentYear+1;

        } else {
            this.month = month;
            this.year=currentYear;
        }
        staticCurrentMOnth = this.month;
        staticCurrentYear = year;
        currentmonth =staticCurrentMOnth;
        currentyear=staticCurrentYear;
        yearr=currentyear;
        int currentDay = _calendar.get(Calendar.DAY_OF_MONTH);
        // These bounds are computed only here. With month 12 and year Y, futuremonth reaches 13,
        // so the check below turns it into month 1 and raises futureyear to Y + 2.
        pastmonth = (this.month - 1);
        pastyear = (this.year - 1);
        futureyear = (this.year + 1);
        futuremonth = (this.month + 1);
        if (futuremonth == 13) {
            futureyear++;
            futuremonth = 1;
        }
        // Calendar months are zero based, hence month - 1; the day is set to the 1st, which every
        // month has, so the header formats this month's name.
        _calendar.set(currentyear, (this.month - 1), 1);
        currentMonth.setText(DateFormat.format(dateTemplate,
                _calendar.getTime()));
        // The grid cells get the attendance list for the shown month and mark days from it.
        adapter = new GridCellAdapter(context, R.id.calendar_day_gridcell, this.month, this.year,staticCurrentMOnth,staticCurrentYear,list);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);


    }


    private void setListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    /**
     * The calendar stays invisible until a response with a body arrives.
     */
    private void setIds() {
        calendarView = findViewById(R.id.calendar);
        prevMonth = findViewById(R.id.prevMonth);
        currentMonth = findViewById(R.id.currentmonth);
        nextMonth = findViewById(R.id.nextMonth);
        ivLeft = findViewById(R.id.ivLeft);
        tvHeader = findViewById(R.id.tvHeader);
        llCalender = findViewById(R.id.llCalender);
        tvPresent = findViewById(R.id.tvPresent);
        tvFirstHalf = findViewById(R.id.tvFirstHalf);
        tvSecondHalf = findViewById(R.id.tvSecondHalf);
        tvAbsent = findViewById(R.id.tvAbsent);
        tvLeave = findViewById(R.id.tvLeave);

        llCalender.setVisibility(View.INVISIBLE);
        tvHeader.setText(R.string.attendance);

    }

    @Override
    public void onClick(View v) {

        // Moving back works only when the shown year is the session's start or end year. In the
        // start year, the shown month must be after the start month. In the end year, the shown
        // month must be at most the end month. Any other year leaves the tap without effect.
        if (v == prevMonth) {

            if(sessionStartYear<=year) {

                if (year == sessionStartYear) {
                    if (sessionStartMonth < month) {
                        // The two empty branches below are stop conditions. They match the
                        // one-year-back bound from setDataCalender, or month 4 when pastmonth is
                        // at most 4 and the year equals sesionId.
                        if (pastyear == year && pastmonth == month) {

                        }
                        else if(pastmonth <= 4 && month == 4 && year == sesionId){

                        }
                        else {

                            // January steps back to December of the previous year. Only this path
                            // changes the fields and sends the request with isArrowTap true.
                            if (this.month <= 1) {
                                this.month = 12;
                                this.year--;

                            } else {
                                this.month--;

                            }
                            currentmonth = this.month;
                            currentyear=year;
                            sessionmonth=this.month;
                            callAttandenceCallendarData(sessionmonth, true);
                        }
                    }

                } else if (year == sessionEndYear ) {
                    // The same back-step applies in the session's end year, up to and including
                    // its end month.
                    if (month <= sessionEndMonth) {
                        if (pastyear == year && pastmonth == month) {

                        }
                        else if(pastmonth <= 4 && month == 4 && year == sesionId){

                        }
                        else {

                            if (this.month <= 1) {
                                this.month = 12;
                                this.year--;
                            } else {
                                this.month--;
                            }
                            currentmonth = this.month;
                            currentyear=year;
                            sessionmonth=this.month;

                            callAttandenceCallendarData(sessionmonth, true);

                        }
                    }
                }
            }
        }

        if (v == nextMonth) {

            // Before the end year, moving forward needs the shown month to be at least the
            // session's start month. In the end year, the shown month must be below the end month.
            // For a session from month 4 of Y to month 3 of Y+1: December of Y steps to January of
            // Y+1, then January to February. March of Y+1 does not move.
            if(year<sessionEndYear) {

                if(month>= sessionStartMonth) {

                    // Stop conditions matching the one-year-ahead bound, or month 3 when
                    // futuremonth is below 3 and the year is sesionId + 1.
                    if (futureyear == year && futuremonth == month) {

                    } else if(futuremonth < 3 && month == 3 && year == sesionId + 1){

                    }
                    else {

                        // December rolls over to January of the next year.
                        if (this.month > 11) {
                            this.month = 1;
                            this.year++;
                        } else {
                            this.month++;
                        }
                        currentmonth = this.month;
                        currentyear=year;
                        sessionmonth=this.month;

                        callAttandenceCallendarData(sessionmonth,true);
                    }
                }

            } else if (year == sessionEndYear) {

                if(month<sessionEndMonth) {

                    if (futureyear == year && futuremonth == month) {

                    }
                    else if(futuremonth < 3 && month == 3 && year == sesionId + 1){

                    } else {

                        if (this.month > 11) {
                            this.month = 1;
                            this.year++;
                        } else {
                            this.month++;
                        }
                        currentmonth = this.month;
                        currentyear=year;
                        sessionmonth=this.month;

                        callAttandenceCallendarData(sessionmonth, true);
                    }
                }
            }

        }
        // The left header icon closes the screen like the back button.
        if (v == ivLeft) {
            onBackPressed();
        }
    }

    /**
     * Called only after arrow taps. The count argument is not read.
     */
    private void setGridCellAdapterToDate(int month, int year,int count,List<AttandenceMonth> attandenceMonthList) {

        // The first-load month and year are passed alongside the newly shown ones.
        adapter = new GridCellAdapter(context, R.id.calendar_day_gridcell, month, year,staticCurrentMOnth,staticCurrentYear,attandenceMonthList);
        // The header is formatted from the same calendar, again with a zero-based month and the 1st.
        _calendar.set(year, (month-1), 1);
        currentMonth.setText(DateFormat.format(dateTemplate,
                _calendar.getTime()));
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);

    }

    /**
     * isArrowTap is false only for the first load from onCreate, which takes the year from the
     * intent; arrow taps pass true and send the field currentyear.
     */
    private void callAttandenceCallendarData(int sessionmonth,boolean isArrowTap) {
        // The dialog is dismissed in both onResponse and onFailure.
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.please_wait));

       currentYear = Calendar.getInstance().
                get(Calendar.YEAR);
        Gson gson = new Gson();
        // The login response is stored as JSON in preferences, and Gson turns it back into an
        // ApiResponse to supply the user, school and session IDs.
        String loginResponseData = CommonUtils.getPreferences(context, "loginResponseData");

        ApiResponse loginData = gson.fromJson(loginResponseData, ApiResponse.class);
        final RequestApi attandenceRequest = new RequestApi();
        // If no login data is stored, the request is still sent with its fields unset.
        if (loginData != null) {
            attandenceRequest.userID = loginData.userID;
            attandenceRequest.schoolID = loginData.schoolID;
            // Long.valueOf throws NumberFormatException if the stored student ID is not a number.
            attandenceRequest.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            attandenceRequest.sessionID = loginData.studentProfile.sessionID;
            attandenceRequest.month = sessionmonth;
            attandenceRequest.schoolUrl=CommonUtils.getPreferences(context,"schoolUrl");

            Log.i("Change year", "--------------"+currentyear);
            // The first load sends the intent's year. Arrow taps send the currentyear field that
            // onClick just set. For months below 4, currentYear is also raised by one.
            if(!isArrowTap){
                attandenceRequest.year=selectYear;
                currentYear=selectYear;
            }
            else if(sessionmonth>=4) {
                Log.i("Change year", "--------------"+currentyear);
               // For months 4 and later the year sent is the one onClick set.
               attandenceRequest.year = currentyear;
            }


            else
            {
                // Months 1–3 send the same currentyear field.
                attandenceRequest.year=currentyear;

                currentYear = currentYear + 1;
            }

        }


// The request is queued with enqueue, so onCreate and onClick return at once and the callback
// finishes the work.
Call<ApiResponse> call = APIExecutor.getApiService().callAttandenceMonthwise(attandenceRequest);
                System.out.println(getString(R.string.request) + new Gson().toJson(attandenceRequest));
                System.out.println(getString(R.string.url) + call.request().url().toString());
                call.enqueue(new retrofit2.Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Any exception thrown while dismissing the dialog is printed and ignored,
                        // so the response is still handled.
                        try {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A null body only dismisses the dialog: the calendar stays as it was.
                        if (null != response.body()) {
                            llCalender.setVisibility(View.VISIBLE);
                            System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));

                            // Codes other than 200 show the server's message in a Snackbar and
                            // leave the grid and counters as they were.
                            if (response.body().responseCode == 200) {
                                model.attendanceMonth=response.body().attendanceMonth;
                                sesionId = attandenceRequest.sessionID;
                                // isArrowTap chooses between the full first-load setup and a
                                // redraw that uses the month and year already updated by onClick.
                                if (!isArrowTap) {

                                    setDataCalender(sessionmonth,model.attendanceMonth,attandenceRequest.sessionID);
                                    isFirstClict = true;

                                }

                                else {
                                    // month and year here are the fields onClick changed just
                                    // before the request.
                                    setGridCellAdapterToDate(month,year,0,model.attendanceMonth);


                                }
                                tvPresent.setText(response.body().presentCount + getString(R.string.present));
                                tvAbsent.setText(response.body().absentCount + getString(R.string.abbsent));
                                tvLeave.setText(response.body().leaveCount + getString(R.string.leave));
                                tvFirstHalf.setText(response.body().firsthalfCount + getString(R.string.ist_half));
                                tvSecondHalf.setText(response.body().secondhalfCount + getString(R.string.secnd_half));

                                // In the session's start year, only the back arrow is changed, and
                                // it shows while the month is after the start month. In other
                                // years only the forward arrow is changed, and it shows while
                                // sessionStartMonth > month + 1. With a start month of 4: month 1
                                // gives 4 > 2, so it shows; month 3 gives 4 > 4, so it hides.
                                if (sessionStartYear== year) {
                                    if(sessionStartMonth<month) {
                                        prevMonth.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        prevMonth.setVisibility(View.INVISIBLE);
                                    }

                                }else{
                                    if((sessionStartMonth) >(month+1)){
                                        nextMonth.setVisibility(View.VISIBLE);
                                    }else{
                                        nextMonth.setVisibility(View.INVISIBLE);
                                    }
                                }







                            } else {
                                Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // On failure the dialog is dismissed and nothing else happens: no message
                        // is shown and the grid is not changed.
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


    }
