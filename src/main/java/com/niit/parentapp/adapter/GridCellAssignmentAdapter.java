/*
 * Lays out one month as day cells for a BaseAdapter-backed grid and highlights the days that carry
 * an assignment event. The constructor first removes events that repeat a day key and stores
 * today's day of month. It then builds the cell list from previous-month padding, the shown
 * month's days and next-month padding, each encoded as a day-COLOR-Month-year string. getView
 * turns a grid position into a day number by subtracting the count of leading padding cells, looks
 * up that day's event, and draws a circle when its assignmentStatus is 1. Tapping such a cell
 * moves the selected circle to it and reports the day to the GridItemClickListener.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.niit.parentapp.GridItemClickListener;
import com.niit.parentapp.R;
import com.niit.parentapp.model.GridCellModal;
import com.niit.parentapp.webApi.AssignmentMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GridCellAssignmentAdapter extends BaseAdapter {

    private static final String tag = "GridCellAssignmentAdapter";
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
     * Number of previous-month padding cells. getView and the click handler use it to turn a grid
     * position into a day number.
     */
    private int previousdaysCount;
    /**
     * Status of the last clicked cell. It is shared by every cell's click handler and rewritten on
     * each click.
     */
    private int status;
    private GridItemClickListener listener;
    /**
     * Cell view that currently shows the selected circle; a later click on another event day
     * restores it to the plain event circle.
     */
    private View lastSelectedView;

    private final HashMap<String, Integer> eventsPerMonthMap;

    /**
     * Holds at most one event per dayKey, as left by removeDuplicateItem.
     */
    private List<AssignmentMonth> calendarEventList;

    public GridCellAssignmentAdapter(Context context, int textViewResourceId, int month, int year, int currentMonth, int currentYear, List<AssignmentMonth> calendarEvents, GridItemClickListener listener) {
        super();
        this._context = context;
        this.listener = listener;
        this.month = currentMonth;
        this.year = currentYear;
        this.list = new ArrayList<>();
        // Deduplication runs first, so eventOfDay finds at most one event for any day.
        this.calendarEventList = removeDuplicateItem(calendarEvents);
        // Calendar instance to get the date information
        Calendar calendar = Calendar.getInstance();
        // Set Current Day and Week Day
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        // Today's day must be stored before printMonth runs, because printMonth compares every day
        // number of the shown month with it.
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        // Print Month
        printMonth(month, year);
        // Find Number Of Events
        eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    // Keeps the last entry for each day key, in first-seen order
    private List<AssignmentMonth> removeDuplicateItem(List<AssignmentMonth> calendarEvents) {
        // Events with dayKey 3, 5 and 3 give two entries, ordered 3 then 5, and the entry for 3 is
        // the later of the two. A null list gives an empty list.
        List<AssignmentMonth> uniqueEvents = new ArrayList<>();
        Map<Object, AssignmentMonth> linkedHashMap = new LinkedHashMap<>();
        if (calendarEvents != null) {
            for (final AssignmentMonth eventCalendarModal : calendarEvents) {
                linkedHashMap.put(eventCalendarModal.dayKey, eventCalendarModal);
            }
        }
        uniqueEvents.addAll(linkedHashMap.values());
        return uniqueEvents;
    }

    private String getMonthAsString(int i) {
        // The index is 0-based: 0 gives January and 11 gives December.
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        // Returns the non-leap length; printMonth adds the leap day for February.
        return daysOfMonth[i];
    }

    public String getItem(int position) {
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
        // forward to January of the next year.
        if (mm == 12) {
            prevMonth = mm - 2;
            leftDays = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 1;
            prevYearValue = yy;
            nextYearValue = yy + 1;
        }else if (mm == 1) {
            prevMonth = 11;
            leftDays = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = mm + 1;
            prevYearValue = yy - 1;
            nextYearValue = yy;
        }
        else {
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
            // In a leap year, February gets 29 days, and March's previous-month padding counts
            // back from 29.
            if (mm == 2) {
                ++daysInMonth;
            } else if (mm == 3) {
                ++leftDays;
            }

        }
        // Previous month days
        for (int i = 0; i < firstDay; i++) {
            String previousMonth = getMonthAsString(prevMonth);
            // Ends the padding on the previous month's last day: a month starting on Wednesday
            // gives firstDay 3, and after a 31-day month the cells read 29, 30, 31.
            int leftDay = leftDays - firstDay + 1 + i;
            Log.d(tag, "PREV MONTH:= " + prevMonth + " => "
                    + previousMonth + " "
                    + String.valueOf(leftDay));
            String calendarDate = leftDay + "-GREY-" + getMonthAsString(prevMonth) + "-" + prevYearValue;
            gridcell = new GridCellModal(calendarDate, false, true,true);
            // Subtracted in getView to map a grid position to the day of the month shown, whose
            // event is looked up by its day key.
            previousdaysCount++;
            list.add(gridcell);

        }

        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            Log.d(currentMonth, i + " " + getMonthAsString(mm - 1) + " "
                    + yy);
            // Today's day number gets the BLUE marker in whichever month is shown. The last
            // constructor argument is false only when the shown month and year are today's.
            if (i == getCurrentDayOfMonth()) {
                String date = i + "-BLUE-" + getMonthAsString(mm - 1) + "-" + yy;

                Log.e("tag", (mm-1) +"=="+(this.month));
                if (((this.month - 1) == (mm - 1)) && (this.year == yy)) {
                    gridcell = new GridCellModal(date, false, false,false);
                    list.add(gridcell);
                } else {
                    gridcell = new GridCellModal(date, false, false,true);
                    list.add(gridcell);
                }

            } else {
                String date = i + "-WHITE-" + getMonthAsString(mm - 1) + "-" + yy;
                gridcell = new GridCellModal(date, false, false,true);
                list.add(gridcell);
            }


        }

        // Next month days, until the last week is full
        for (int i = 0; i < list.size() % 7; i++) {

            Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth - 1));
            // Numbered from 1 in the following month, using the year that was rolled over after
            // December.
            String date = (i + 1) + "-GREY-" + getMonthAsString(nextMonth - 1) + "-" + nextYearValue;
            gridcell = new GridCellModal(date, false, true,true);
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

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.screen_gridcell, parent, false);
        }

        gridcell = view.findViewById(R.id.calendar_day_gridcell);
        tv_marked = view.findViewById(R.id.tv_marked);

        // Splitting day-COLOR-Month-year on hyphens gives the day at index 0, the month name at 2
        // and the year at 3.
        String[] day_color = list.get(position).getCalenderdates().split("-");
        String theday = day_color[0];
        String themonth = day_color[2];
        String theyear = day_color[3];
        if ((!eventsPerMonthMap.isEmpty()) && (eventsPerMonthMap != null)) {
            if (eventsPerMonthMap.containsKey(theday)) {
                num_events_per_day = view.findViewById(R.id.calendar_day_gridcell);
                Integer numEvents = eventsPerMonthMap.get(theday);
                num_events_per_day.setText(numEvents.toString());
            }
        }

        // Padding cells from neighboring months show no number and get no event lookup.
        if (list.get(position).isExtradays) {
            gridcell.setText("");
        } else {
             gridcell.setText(theday);

            try {
                // The event is looked up by its day key; a day without one gets no circle.
                AssignmentMonth event = eventOfDay(position - previousdaysCount + 1);
                // The day is position minus previousdaysCount plus 1, so with 3 padding cells
                // position 3 is day 1 and position 7 is day 5. A missing event, or any status
                // other than 1, gives a transparent background.
                if (event != null && event.assignmentStatus == 1){
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_event_two));
                }else {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.color.transparent));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            gridcell.setText(theday);
        }

        // The tag drops the color marker, giving day-Month-year.
        gridcell.setTag(theday + "-" + themonth + "-" + theyear);

        // The marker is hidden while isSelected is true and shown otherwise.
        if (list.get(position).isSelected) {
            tv_marked.setVisibility(View.GONE);
        } else {
            tv_marked.setVisibility(View.VISIBLE);
        }

        gridcell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                 try {
                     // A cell without an event, such as a blank of another month, gets status 0,
                     // so it neither reports nor looks selected.
                     AssignmentMonth event = eventOfDay(position - previousdaysCount + 1);
                     status = event != null ? event.assignmentStatus : 0;
                 }catch (Exception e){
                     e.printStackTrace();
                 }
                 // Only a day whose event has status 1 reacts. The earlier selected view gets the
                 // plain event circle back and this view takes the selected circle. The listener
                 // then receives the 0-based day index, the status, and the day number parsed from
                 // the cell text.
                 if (status == 1){
                   if (lastSelectedView != null){
                       lastSelectedView.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_event_two));
                   }
                   lastSelectedView = v;
                   v.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_event_selected));
                   listener.onGridItemClickListener(position-previousdaysCount,status,Integer.valueOf(theday));
                }

            }
        });

        return view;
    }

    /** The event whose dayKey is this day of the month shown, or null. */
    private AssignmentMonth eventOfDay(int day) {
        // Linear scan that returns the first event whose dayKey equals the day; after
        // deduplication there is at most one.
        for (AssignmentMonth event : calendarEventList) {
            if (event.dayKey == day) {
                return event;
            }
        }
        return null;
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        // Set from Calendar.DAY_OF_WEEK, so 1 is Sunday and 7 is Saturday.
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }
}
