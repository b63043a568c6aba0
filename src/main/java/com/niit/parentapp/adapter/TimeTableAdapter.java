/*
 * Renders a weekly timetable as rows, each with a period time, six day subjects from Monday to
 * Saturday, and either a Roman-numeral period number or a lunch banner for rows whose period is
 * "Break". Tapping a day's card opens a dimmed, cancellable dialog with that day's teacher,
 * subject and the row's time. IntegerToRomanNumeral is a static helper that bind uses to turn the
 * numeric period into its label.
 */
package com.niit.parentapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.model.TimeTableModel;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.MyViewholder> {
    private Context context;
    private LayoutInflater inflater;
    ArrayList<TimeTableModel> list;
    /**
     * Holds only the most recently inflated row view and is overwritten on every
     * onCreateViewHolder call.
     */
    private View view;
    /**
     * Set to false when a Break row is bound, and nothing in this class sets it back to true.
     */
    private boolean isRealposition = true;

    public TimeTableAdapter(Context context, ArrayList<TimeTableModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewholder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = inflater.inflate(R.layout.row_timetable, viewGroup, false);
        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder( MyViewholder viewholder, final int position)
    {
        final TimeTableModel timeTable = list.get(position);
        StringTokenizer st = null;
        if (timeTable.time != null)
        {
            try
            {
                // Splits on every dash, so "9:00-9:45" yields the tokens "9:00" and "9:45".
                st = new StringTokenizer(timeTable.time, "-");
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }
        }

        // st is only used when time is non-empty, so a null time never reaches nextToken. The
        // output for "9:00-9:45" is "(9:00 -\n9:45)"; a time without a dash, "9:00", gives "(9:00 -\n)".
        viewholder.tvPeriodTime.setText(TextUtils.isEmpty(timeTable.time) ? "" : "(" + st.nextToken() + " -" + "\n" + (st.hasMoreTokens() ? st.nextToken() : "") + ")");
        // Null or empty subjects become empty strings so recycled rows are cleared.
        viewholder.tvSub1.setText(TextUtils.isEmpty(timeTable.mon) ? "" : timeTable.mon);
        viewholder.tvSub2.setText(TextUtils.isEmpty(timeTable.tues) ? "" : timeTable.tues);
        viewholder.tvSub3.setText(TextUtils.isEmpty(timeTable.wed) ? "" : timeTable.wed);
        viewholder.tvSub4.setText(TextUtils.isEmpty(timeTable.thur) ? "" : timeTable.thur);
        viewholder.tvSub5.setText(TextUtils.isEmpty(timeTable.fri) ? "" : timeTable.fri);
        viewholder.tvSub6.setText(TextUtils.isEmpty(timeTable.sat) ? "" : timeTable.sat);
        // The comparison ignores case, so "break" and "BREAK" also match. It hides the number and
        // time block and shows the lunch_time string, a space, then the raw time, for example
        // "9:00-9:45".
        if ("Break".equalsIgnoreCase(timeTable.period))
        {
            isRealposition = false;
            viewholder.tvlunch.setVisibility(View.VISIBLE);
            viewholder.tvSrNO.setVisibility(View.GONE);
            viewholder.tvtime.setVisibility(View.GONE);
            viewholder.tvlunch.setText(context.getString(R.string.lunch_time) + " " + (TextUtils.isEmpty(timeTable.time) ? "" : timeTable.time));
        }
        else
        {
            String numString = null;
            try
            {
                // A numeric period becomes its numeral, for example "4" gives "IV". A non-numeric
                // period such as "A" falls to the catch and shows nothing, and a number outside 1
                // to 3999 shows the helper's invalid-value text.
                numString = IntegerToRomanNumeral(Integer.parseInt(timeTable.period));
            }
            catch (NumberFormatException e1)
            {
                e1.printStackTrace();
                numString = "";
            }

            viewholder.tvlunch.setVisibility(View.GONE);
            viewholder.tvtime.setVisibility(View.VISIBLE);
            viewholder.tvSrNO.setVisibility(View.VISIBLE);
            // The number is shown only when the row has a Monday subject; otherwise the cell is
            // blank.
            viewholder.tvSrNO.setText(TextUtils.isEmpty(timeTable.mon) ? "" : numString);

        }
        // Each card passes its own day's teacher and subject along with the row's shared time, so
        // the six listeners differ only in which day fields they read.
        viewholder.cvSub1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.monPeriodTeacher, timeTable.mon, timeTable.time);
            }
        });
        viewholder.cvSub2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.tuesPeriodTeacher, timeTable.tues, timeTable.time);
            }
        });
        viewholder.cvSub3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.wedPeriodTeacher, timeTable.wed, timeTable.time);
            }
        });
        viewholder.cvSub4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.thurPeriodTeacher, timeTable.thur, timeTable.time);
            }
        });
        viewholder.cvSub5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.friPeriodTeacher, timeTable.fri, timeTable.time);
            }
        });
        viewholder.cvSub6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(timeTable.satPeriodTeacher, timeTable.sat, timeTable.time);
            }
        });
    }

    /**
     * Builds a new dialog on every tap. It uses a translucent no-title theme, is dismissed by back
     * or an outside tap, spans the full width, is centred, and dims what lies behind it to 0.75.
     */
    private void showDialog(String teacherName, String subjectName, String timePeriod)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must run before setContentView, because Android rejects window feature requests after
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        // Inflated with a null parent, so the dialog layout's root layout parameters are not
        // applied.
        final View mView = inflater.inflate(R.layout.dialog_time_table, null);
        mDialog.setContentView(mView);
        TextView tvName = mView.findViewById(R.id.tvName);
        tvName.setText(teacherName);
        TextView tvsub = mView.findViewById(R.id.tvsub);
        tvsub.setText(subjectName);
        ImageView ivCancle = mView.findViewById(R.id.ivCancle);
        TextView tvTime=(TextView)mView.findViewById(R.id.tvTime);
        tvTime.setText(timePeriod);
        // The close icon dismisses only this dialog instance, which the listener captures.
        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * tvtime is a LinearLayout grouping the period number and time, hidden as a whole on Break
     * rows.
     */
    public class MyViewholder extends RecyclerView.ViewHolder {
        private final LinearLayout tvtime;
        private final TextView tvlunch;
        private   TextView tvSrNO;
        private final TextView tvPeriodTime, tvSub1, tvSub2, tvSub3, tvSub4, tvSub5, tvSub6;
        private final CardView cvSub1, cvSub2, cvSub3, cvSub4, cvSub5, cvSub6;

        public MyViewholder(View itemView) {
            super(itemView);
            tvSrNO =  (TextView) itemView.findViewById(R.id.tvSrNO);
            tvtime = (LinearLayout) itemView.findViewById(R.id.tvtime);
            tvlunch = (TextView) itemView.findViewById(R.id.tvlunch);
            tvPeriodTime = (TextView) itemView.findViewById(R.id.tvPeriodTime);
            tvSub1 = (TextView) itemView.findViewById(R.id.tvSub1);
            tvSub2 = (TextView) itemView.findViewById(R.id.tvSub2);
            tvSub3 = (TextView) itemView.findViewById(R.id.tvSub3);
            tvSub4 = (TextView) itemView.findViewById(R.id.tvSub4);
            tvSub5 = (TextView) itemView.findViewById(R.id.tvSub5);
            tvSub6 = (TextView) itemView.findViewById(R.id.tvSub6);
            cvSub1 = (CardView) itemView.findViewById(R.id.cvSub1);
            cvSub2 = (CardView) itemView.findViewById(R.id.cvSub2);
            cvSub3 = (CardView) itemView.findViewById(R.id.cvSub3);
            cvSub4 = (CardView) itemView.findViewById(R.id.cvSub4);
            cvSub5 = (CardView) itemView.findViewById(R.id.cvSub5);
            cvSub6 = (CardView) itemView.findViewById(R.id.cvSub6);
        }
    }

    /**
     * Converts greedily: it repeatedly subtracts the largest value that still fits, including the
     * subtractive pairs 900, 400, 90, 40, 9 and 4. For example, 1994 gives M (994 left), CM (94
     * left), XC (4 left), then IV, producing "MCMXCIV". Inputs outside 1 to 3999 return a fixed
     * message instead of a numeral.
     */
    public static String IntegerToRomanNumeral(int input) {
        if (input < 1 || input > 3999)
            return "Invalid Roman Number Value";
        String s = "";
        while (input >= 1000) {
            s += "M";
            input -= 1000;
        }
        while (input >= 900) {
            s += "CM";
            input -= 900;
        }
        while (input >= 500) {
            s += "D";
            input -= 500;
        }
        while (input >= 400) {
            s += "CD";
            input -= 400;
        }
        while (input >= 100) {
            s += "C";
            input -= 100;
        }
        while (input >= 90) {
            s += "XC";
            input -= 90;
        }
        while (input >= 50) {
            s += "L";
            input -= 50;
        }
        while (input >= 40) {
            s += "XL";
            input -= 40;
        }
        while (input >= 10) {
            s += "X";
            input -= 10;
        }
        while (input >= 9) {
            s += "IX";
            input -= 9;
        }
        while (input >= 5) {
            s += "V";
            input -= 5;
        }
        while (input >= 4) {
            s += "IV";
            input -= 4;
        }
        while (input >= 1) {
            s += "I";
            input -= 1;
        }
        return s;
    }

}
