/*
 * Lays out one month of an attendance calendar as day cells for a BaseAdapter-backed grid and
 * colors each day by its attendance status. The constructor stores today's day of month and then
 * calls printMonth, which fills the cell list with padding days of the previous month, the days of
 * the shown month, and padding days of the next month. Each cell is encoded as a
 * day-COLOR-Month-year string. getView splits that string back apart and pads the day to two
 * digits. It then subtracts the count of leading padding cells from the position to find the
 * cell's entry in the attendance list, and that entry's status picks the background.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.niit.parentapp.R;
import com.niit.parentapp.model.GridCellModal;
import com.niit.parentapp.webApi.AttandenceMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class GridCellAdapter extends BaseAdapter {

    private static final String tag = "GridCellAdapter";
    private final Context _context;
    private final List<GridCellModal> list;
    private static final int DAY_OFFSET = 1;
    private final String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final String[] months = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
            30, 31};

    private int month, year;
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "dd-MMM-yyyy");
    private int daysInMonth;
    private int currentDayOfMonth;
    private int currentWeekDay;
    private TextView gridcell;
    private TextView num_events_per_day;
    private boolean isClicked = false;
    private TextView tv_marked;
    /**
     * Number of previous-month padding cells added by printMonth. getView subtracts it from a grid
     * position to get an index into attandenceMonths, so it must be counted before any cell is
     * drawn.
     */
    private int previousdaysCount;
    /**
     * Built once in the constructor by findNumberOfEventsPerMonth and keyed by the day text of a
     * cell.
     */
    private final HashMap<String, Integer> eventsPerMonthMap;

    /**
     * Per-day attendance entries for the shown month, read by index in getView: entry 0 belongs to
     * day 1, entry 1 to day 2, and so on.
     */
    private final List<AttandenceMonth> attandenceMonths;

    public GridCellAdapter(Context context, int textViewResourceId, int month, int year, int currentMonth, int currentYear, List<AttandenceMonth> attandenceMonths) {
        super();
        this._context = context;
        // The month and year fields hold today's month and year, while the month and year
        // arguments choose the month shown. printMonth compares the two to tell whether today
        // falls in the shown month.
        this.month = currentMonth;
        this.year = currentYear;
        this.list = new ArrayList<>();
        this.attandenceMonths = attandenceMonths;
        // Calendar instance to get the date information
        Calendar calendar = Calendar.getInstance();
        // Set Current Day and Week Day
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        // The day of month stored just above must be set before printMonth runs, because
        // printMonth compares every day number of the shown month with it to choose the BLUE cell.
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        // Print Month
        printMonth(month, year);
        // Find Number Of Events
        eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    private String getMonthAsString(int i) {
        // The index is 0-based, so callers pass a 1-based month minus one: 0 gives January and 11
        // gives December.
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        // Returns the non-leap length; printMonth adds the leap day for February itself.
        return daysOfMonth[i];
    }

    public String getItem(int position) {
        // Returns the encoded cell string, such as 7-WHITE-March followed by a hyphen and the
        // year.
        return list.get(position).getCalenderdates();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Builds the grid cells for the given month, padded with days of the
     * previous and next month to fill whole weeks.
     *
     * @param mm month, 1-based
     * @param yy year
     */
    private void printMonth(int mm, int yy) {

        String currentMonth = getMonthAsString(mm - 1);
        // Starts from the non-leap length; in leap years February is raised to 29 below.
        daysInMonth = getNumberOfDaysOfMonth(mm - 1);

        GregorianCalendar cal = new GregorianCalendar(yy, mm - 1, 1);
        GridCellModal gridcell;
        int leftDays;
        int nextMonth;
        // 0-based index of the previous month
        int prevMonth;
        int prevYearValue;
        int nextYearValue;
        // January wraps back to December (index 11) of the previous year, and December rolls
        // forward to January of the next year. Every other month keeps the same year on both
        // sides.
        if (mm == 12) {
            prevMonth = mm - 2;
            leftDays = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 1;
            prevYearValue = yy;
            nextYearValue = yy + 1;
        } else if (mm == 1) {
            prevMonth = 11;
            leftDays = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = mm + 1;
            prevYearValue = yy - 1;
            nextYearValue = yy;
        } else {
            prevMonth = mm - 2;
            leftDays = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = mm + 1;
            prevYearValue = yy;
            nextYearValue = yy;
        }


        // Compute how much days requires before the
        // current month starts.
        int firstDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Check leap year with invariants
        if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
            // In a leap year, February itself gets 29 days. For March, the previous-month padding
            // counts back from 29 instead of 28.
            if (mm == 2) {
                ++daysInMonth;
            } else if (mm == 3) {
                ++leftDays;
            }

        }
        // Previous month days
        for (int i = 0; i < firstDay; i++) {
            String previousMonth = getMonthAsString(prevMonth);
            // Counts back so the padding ends on the previous month's last day. DAY_OF_WEEK is 1
            // for Sunday, so a month starting on Wednesday gives firstDay 3, and with a 30-day
            // previous month the cells read 28, 29, 30. A month starting on Sunday gets no
            // padding.
            int leftDay = leftDays - firstDay + 1 + i;
            Log.d(tag, "PREV MONTH:= " + prevMonth + " => "
                    + previousMonth + " "
                    + String.valueOf(leftDay));
            String calendarDate = leftDay + "-GREY-" + getMonthAsString(prevMonth) + "-" + prevYearValue;
            gridcell = new GridCellModal(calendarDate, false, true, true);
            previousdaysCount++;
            list.add(gridcell);

        }

        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            Log.d(currentMonth, i + " " + getMonthAsString(mm - 1) + " "
                    + yy);
            // A fresh Calendar is set to this date only so its weekday can be read. The second
            // GridCellModal argument is true exactly when this date is a Sunday.
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.set(Calendar.YEAR, yy);
            dayCalendar.set(Calendar.MONTH, mm - 1);
            dayCalendar.set(Calendar.DAY_OF_MONTH, i);
            // The match is on the day number alone, so it also hits in months other than today's.
            // The check below then changes only the last constructor argument, which is false when
            // the shown month and year are today's.
            if (i == getCurrentDayOfMonth()) {
                String date = i + "-BLUE-" + getMonthAsString(mm - 1) + "-" + yy;
                if (((this.month - 1) == (mm - 1)) && (this.year == yy)) {
                    if (dayCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        gridcell = new GridCellModal(date, true, false, false);
                        list.add(gridcell);
                    } else {
                        gridcell = new GridCellModal(date, false, false, false);
                        list.add(gridcell);
                    }

                } else {
                    if (dayCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        gridcell = new GridCellModal(date, true, false, true);
                        list.add(gridcell);
                    } else {
                        gridcell = new GridCellModal(date, false, false, true);
                        list.add(gridcell);
                    }

                }


            } else {
                String date = i + "-WHITE-" + getMonthAsString(mm - 1) + "-" + yy;
                if (dayCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    gridcell = new GridCellModal(date, true, false, true);
                    list.add(gridcell);
                } else {
                    gridcell = new GridCellModal(date, false, false, true);
                    list.add(gridcell);
                }
            }


        }

        // Next month days, until the last week is full
        for (int i = 0; i < list.size() % 7; i++) {

            // Next-month padding is numbered from 1 in the month after the shown one, using the
            // year that was rolled over after December.
            String date = (i + 1) + "-GREY-" + getMonthAsString(nextMonth - 1) + "-" + nextYearValue;
            gridcell = new GridCellModal(date, false, true, true);
            list.add(gridcell);
        }
    }

    /**
     * Number of events per day of the given month; no events are tracked,
     * so the map is always empty.
     *
     * @param year
     * @param month
     * @return
     */
    private HashMap<String, Integer> findNumberOfEventsPerMonth(int year,
                                                                int month) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        return map;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A recycled view is reused as given; a new cell layout is inflated only when the view is
        // null.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.screen_gridcell, parent, false);
        }

        // The gridcell field is overwritten on every getView call, so afterwards it refers to the
        // most recently bound cell.
        gridcell = view.findViewById(R.id.calendar_day_gridcell);
        tv_marked = view.findViewById(R.id.tv_marked);

        gridcell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridcell.setBackgroundColor(Color.WHITE);

            }
        });

        // Splitting day-COLOR-Month-year on hyphens gives the day at index 0, the color marker at
        // 1, the month name at 2 and the year at 3.
        String[] day_color = list.get(position).getCalenderdates().split("-");
        String theday = day_color[0];
        String themonth = day_color[2];
        String theyear = day_color[3];
        // With the always-empty map this block is skipped, and no event count is written.
        if ((!eventsPerMonthMap.isEmpty()) && (eventsPerMonthMap != null)) {
            if (eventsPerMonthMap.containsKey(theday)) {
                num_events_per_day = view.findViewById(R.id.calendar_day_gridcell);
                Integer numEvents = eventsPerMonthMap.get(theday);
                num_events_per_day.setText(numEvents.toString());
            }
        }


        // Padding cells from neighboring months show no number.
        if (list.get(position).isExtradays) {
            gridcell.setText("");
        } else if (list.get(position).isSunday()) {
            // Single-digit days are padded, so 5 shows as 05.
            if (theday.length() == 1) {
                gridcell.setText("0" + theday);
            } else {
                gridcell.setText(theday);
            }
            gridcell.setBackgroundColor(ContextCompat.getColor(_context, R.color.transparent));
        } else {
            if (theday.length() == 1) {
                gridcell.setText("0" + theday);
            } else {
                gridcell.setText(theday);
            }

            try {
                // Subtracting previousdaysCount turns a grid position into a 0-based day index:
                // with 3 padding cells, position 3 is day 1 and reads entry 0. Status values 0 to
                // 4 each select the drawable named below, and other values set a transparent
                // background. A list shorter than the month throws IndexOutOfBoundsException for
                // the later days; the catch prints it, and those cells keep their current
                // background.
                if (attandenceMonths.get(position - previousdaysCount).status == 1) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_first_half));
                } else if(attandenceMonths.get(position-previousdaysCount).status == 2){
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_second_half));
                } else if (attandenceMonths.get(position - previousdaysCount).status == 3) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_absent));
                } else if (attandenceMonths.get(position-previousdaysCount).status == 4) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_leave));
                }else if(attandenceMonths.get(position-previousdaysCount).status == 7 && (list.get(position).isSunday())){
                    gridcell.setBackgroundColor(ContextCompat.getColor(_context, R.color.transparent));
                }else if (attandenceMonths.get(position-previousdaysCount).status == 8){
                    gridcell.setBackgroundColor(ContextCompat.getColor(_context, R.color.transparent));
                }else if(attandenceMonths.get(position-previousdaysCount).status == 5){
                    gridcell.setBackgroundColor(ContextCompat.getColor(_context, R.color.transparent));
                }else if (attandenceMonths.get(position-previousdaysCount).status == 0){
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_present));
                }else {
                    gridcell.setBackgroundColor(ContextCompat.getColor(_context, R.color.transparent));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The tag drops the color marker, giving day-Month-year.
        gridcell.setTag(theday + "-" + themonth + "-" + theyear);

        if (list.get(position).isSelected) {
            tv_marked.setVisibility(View.GONE);
        } else {
            tv_marked.setVisibility(View.GONE);
        }



        gridcell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks on padding cells are ignored.
                if (list.get(position).isExtradays) {

                } else {
                    // Every cell except the clicked one gets isSelected true, and the clicked one
                    // gets false. notifyDataSetChanged then redraws all cells so getView applies
                    // the flags.
                    for (int i = 0; i < list.size(); i++) {
                        if (position == i) {
                            list.get(i).isSelected = false;
                        } else {
                            list.get(i).isSelected = true;
                        }
                    }

                    notifyDataSetChanged();
                }

            }
        });

        return view;
    }



    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    /**
     * Set from Calendar.DAY_OF_WEEK, so 1 is Sunday and 7 is Saturday.
     */
    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }
}
