/*
 * Builds the cells of one month's calendar grid and binds them to views for an Android grid. The
 * constructor removes duplicate attendance entries, then printMonth fills the cell list once: grey
 * cells from the previous month up to the first weekday, one cell per day of the month, then grey
 * cells from the next month. getView splits each cell's day-COLOR-Month-year string and paints a
 * drawable from the attendance entry at the cell's position minus the leading-cell count. It also
 * reports clicks to the listener. That offset, previousdaysCount, is set by printMonth and read by
 * getView and the click handler.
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
import com.niit.parentapp.webApi.AttandenceMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class GridCellCalanderAdapter extends BaseAdapter {
    private static final int DAY_OFFSET = 1;
    private static final String tag = "GridCellAdapter";
    private final String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final String[] months =
            {"January", "February", "March", "April", "May", "June", "July", "August", "September",
                    "October", "November", "December"};
    private final int[] daysOfMonth =
            {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Cells in grid order, filled only by printMonth during construction; getCount and getItem
     * read it.
     */
    private final List<GridCellModal> list;
    private final Context _context;
    private final HashMap<String, Integer> eventsPerMonthMap;
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Number of leading previous-month cells. It is subtracted from a grid position to get the
     * index into calendarEventList, so the month's first day maps to index 0.
     */
    private int previousdaysCount;
    private int daysInMonth;
    private int currentDayOfMonth;
    private int currentWeekDay;
    private TextView gridcell;
    private TextView num_events_per_day;
    private int month;
    private int year;
    private TextView tv_marked;
    private boolean isClicked=false;
    /**
     * Attendance entries with no repeated dayKey, in the order each key first appeared.
     */
    private List<AttandenceMonth> calendarEventList;
    private GridItemClickListener listener;


    /**
     * month (1 to 12) and year pick the month drawn, while currentMonth and currentYear go into
     * the month and year fields. Today's day of month is stored before printMonth runs because
     * printMonth compares each day against it. The listener is only called from cell clicks.
     */
    public GridCellCalanderAdapter(Context context, int textViewResourceId,
                                   int month, int year, int currentMonth, int currentYear, List<AttandenceMonth> list, GridItemClickListener listener) {
        super();
        this._context = context;
        this.listener = listener;
        this.month = currentMonth;
        this.year = currentYear;
        this.list = new ArrayList<>();
        this.calendarEventList = removeDuplicateItem(list);

        Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

        printMonth(month, year);

        eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);


    }

    /**
     * Keys entries by dayKey in a LinkedHashMap, so a later entry with the same key replaces the
     * earlier value but keeps the earlier position. For example, keys 1, 2, 1 give two entries,
     * with the second value for key 1 listed first.
     */
    private List<AttandenceMonth> removeDuplicateItem(List<AttandenceMonth> list) {
        List<AttandenceMonth> uniqueEvents=new ArrayList<>();
        Map<Integer,AttandenceMonth> uniqueEventsMap = new LinkedHashMap<>();
        for (AttandenceMonth event: list) {
            uniqueEventsMap.put(event.dayKey,event);
        }
        uniqueEvents.addAll(uniqueEventsMap.values());

        return uniqueEvents;
    }

    /**
     * Indexes from 0; values outside 0 to 11 throw ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    /**
     * Returns the cell's day-COLOR-Month-year string rather than a model object.
     */
    public String getItem(int position) {
        return list.get(position).getCalenderdates();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Prints Month
     */
    private void printMonth(int mm, int yy) {
        // The month tables are indexed from 0, so month 3 (March) reads index 2.
        int mm1 = mm - 1;
        String month = getMonthAsString(mm1);
        daysInMonth = getNumberOfDaysOfMonth(mm1);

        GregorianCalendar cal = new GregorianCalendar(yy, mm1, 1);
        int prevYear = 0;
        int prevMonth = 0;
        int nextYear = 0;
        int nextMonth = 0;
        int prevMonthDays = 0;
        // December and January wrap the neighbouring month and year. For example, mm 1 of 2025
        // gives previous month December 2024 and next month February 2025.
        if (mm1 == 11) {
            prevMonth = mm1 - 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);

            nextMonth = 0;
            prevYear = yy;
            nextYear = yy + 1;
        } else if (mm1 == 0) {
            prevMonth = 11;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);

            prevYear = yy - 1;
            nextYear = yy;
            nextMonth = 1;
        } else {
            prevMonth = mm1 - 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);

            nextMonth = mm1 + 1;
            nextYear = yy;
            prevYear = yy;
        }

        // Weekday offset of the first day of the month
        int currentMonthDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // The table holds 28 for February. A leap year adds a day to February when it is drawn, or
        // to the previous-month count when March is drawn.
        boolean leapYear = cal.isLeapYear(cal.get(Calendar.YEAR));

        if (leapYear) {
            if (mm == 2) {
                ++daysInMonth;
            } else if (mm == 3) {
                ++prevMonthDays;
            }
        }

        // One grey cell per weekday before the 1st, counting back from the previous month's last
        // day. For March 2024 the 1st is a Friday, so currentMonthDay is 5, prevMonthDays is 29
        // and the cells are 25 to 29 February.
        for (int i = 0; i < currentMonthDay; i++) {

            String previousMonth = getMonthAsString(prevMonth);
            int day = prevMonthDays - currentMonthDay + 1 + i;
            Log.d(tag, "PREV MONTH:= " + prevMonth + " => " + previousMonth + " " + String.valueOf(day));

            String event = String.valueOf(day) + "-" + "GREY" + "-" + getMonthAsString(prevMonth) + "-" + prevYear;
            GridCellModal gridCellModal = new GridCellModal(event, false, true,true);

            previousdaysCount = previousdaysCount + 1;
            list.add(gridCellModal);
        }

        for (int i = 1; i <= daysInMonth; i++) {
            Log.d(month, String.valueOf(i) + " " + getMonthAsString(mm1) + " " + yy);
            // Only the day number is compared, so the day matching today's day of month is tagged
            // BLUE in whichever month is drawn.
            if (i == getCurrentDayOfMonth()) {
                String event = String.valueOf(i) + "-" + "BLUE" + "-" + getMonthAsString(mm1) + "-" + yy;
                Log.e("tag",mm1  + "==" + this.month);
                // Constructor arguments month and year choose the month that is drawn. The fields
                // this.month and this.year come from currentMonth and currentYear, and only decide
                // whether today's cell gets the third flag as false.
                if (this.month-1==mm1 && this.year==yy) {

                    GridCellModal gridCellModal = new GridCellModal(event, false, false,false);
                    list.add(gridCellModal);
                }
                else {
                    GridCellModal gridCellModal = new GridCellModal(event, false, false,true);
                    list.add(gridCellModal);
                }

            } else {
                String event = String.valueOf(i) + "-" + "WHITE" + "-" + getMonthAsString(mm1) + "-" + yy;

                GridCellModal gridCellModal = new GridCellModal(event, false, false,true);
                list.add(gridCellModal);
            }
        }

        for (int i = 0; i < list.size() % 7; i++) {
            Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
            // Trailing cells count up from 1 and use the next month and year chosen above.
            String event = String.valueOf(i + 1) + "-" + "GREY" + "-" + getMonthAsString(nextMonth) + "-" + nextYear;
            GridCellModal gridCellModal = new GridCellModal(event, false, true,true);
            list.add(gridCellModal);

        }
    }

    /**
     * Always returns an empty map.
     */
    private HashMap<String, Integer> findNumberOfEventsPerMonth(int year, int month) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        return map;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // Inflates only when no recycled row is passed in; a recycled row is reused and its views
        // are overwritten below.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.screen_gridcell, parent, false);
        }

        // Get a reference to the Day gridcell
        gridcell = row.findViewById(R.id.calendar_day_gridcell);
        tv_marked = row.findViewById(R.id.tv_marked);


        // Cell strings have the form day-COLOR-Month-year, so index 1 holds the colour tag and is
        // not read here.
        String[] day_color = list.get(position).getCalenderdates().split("-");
        String theday = day_color[0];
        String themonth = day_color[2];
        String theyear = day_color[3];


        // Set the Day GridCell
        if ((!eventsPerMonthMap.isEmpty()) && (eventsPerMonthMap != null)) {
            if (eventsPerMonthMap.containsKey(theday)) {
                num_events_per_day = (TextView) row.findViewById(R.id.calendar_day_gridcell);
                Integer numEvents = eventsPerMonthMap.get(theday);
                num_events_per_day.setText(numEvents.toString());
            }
        }


        // Cells created with isExtradays set show no text.
        if (list.get(position).isExtradays) {

            gridcell.setText("");
        } else {
            // Set the color of the Text View for
            // any events that occur
            gridcell.setText(theday);
            // Status 1, 2 and 3 each select a drawable, and any other status sets the transparent
            // colour. An index outside the list, such as a position before previousdaysCount,
            // throws and is caught, so the background is not set.
            try {
                if (calendarEventList.get(position - previousdaysCount ).status == 1) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_leave));
                } else if (calendarEventList.get(position - previousdaysCount ).status == 2) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_event_two));
                } else if (calendarEventList.get(position - previousdaysCount ).status == 3) {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.drawable.circle_event_three));
                }else {
                    gridcell.setBackground(ContextCompat.getDrawable(_context, R.color.transparent));

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            gridcell.setText(theday);
        }
        // Tag the GridCell with its date
        gridcell.setTag(theday + "-" + themonth + "-" + theyear);



        // isSelected hides the marker view; every other cell shows it.
        if (list.get(position).isSelected) {
            tv_marked.setVisibility(View.GONE);
        } else {
            tv_marked.setVisibility(View.VISIBLE);
        }

        gridcell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    int pos = 0;
                    int status = 3;
                try {
                     pos = position - previousdaysCount;
                    // A cell with no matching entry (such as a leading blank) keeps status 3 and
                    // is not reported.
                    status  = calendarEventList.get(pos).status;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reports the list index, its status and the day number parsed from the cell text.
                if (status!=3) {

                    listener.onGridItemClickListener(pos, status, Integer.valueOf(theday));

                }
            }
        });
        return row;
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }
}
