// Stand-in for the chart library, written for this app: a view drawing one bar per entry and reporting the tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Bars stand in slots of equal width, one slot per x label, and grow from the left axis minimum;
 * the left axis alone scales them and the right axis draws its line only.
 */
public class BarChart extends View {

    private static final float BAR_SHARE = 0.7f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    private BarData data;
    private OnChartValueSelectedListener listener;
    private float extraBottomOffset;
    private float min, max;
    private int slots;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    // What the chart does not have: description, grid background, shadows, values on the bars,
    // zoom and animation (the bars are drawn at full height at once).

    public void setDescription(String description) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setScaleMinima(float x, float y) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateY(int durationMillis) {
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Works out the axis range, the number of slots and the rectangle the bars stand in. */
    private boolean prepare() {
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float dataMin = 0, dataMax = 1;
        slots = data.getXVals().size();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        min = axisLeft.getAxisMinimum(dataMin);
        max = Math.max(axisLeft.getAxisMaximum(dataMax), min + 1);
        float left = dp(8), top = dp(8);
        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setTextSize(dp(axisLeft.getTextSize()));
            left += Math.max(paint.measureText(label(min)), paint.measureText(label(max))) + dp(4);
            top += paint.getTextSize() / 2;
        }
        content.set(getPaddingLeft() + left, getPaddingTop() + top, getWidth() - getPaddingRight() - dp(8),
                getHeight() - getPaddingBottom() - labelBand() - dp(extraBottomOffset));
        return slots > 0 && content.width() > 0 && content.height() > 0;
    }

    /** Height under the bars taken by the x labels, turned by the rotation angle. */
    private float labelBand() {
        paint.setTextSize(dp(xAxis.getTextSize()));
        float width = 0;
        for (String s : data.getXVals()) {
            width = Math.max(width, paint.measureText(String.valueOf(s)));
        }
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        return (float) (Math.abs(Math.sin(angle)) * width + Math.abs(Math.cos(angle)) * paint.getTextSize()) + dp(6);
    }

    private float yFor(float value) {
        return content.bottom - (Math.max(min, Math.min(max, value)) - min) / (max - min) * content.height();
    }

    /** Puts into bar the rectangle of entry e of the data set at setIndex. */
    private void barRect(int setIndex, BarEntry e) {
        float slot = content.width() / slots;
        float width = slot * BAR_SHARE / data.getDataSets().size();
        float left = content.left + slot * e.getXIndex() + slot * (1 - BAR_SHARE) / 2 + width * setIndex;
        bar.set(left, yFor(e.getVal()), left + width, content.bottom);
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, the stub draws nothing at all. The library's chart instead paints its
        // no-data message in the empty view.
        if (!prepare()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp(1));
        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                barRect(s, sets.get(s).getEntryForIndex(i));
                paint.setColor(sets.get(s).getColor(i));
                canvas.drawRect(bar, paint);
            }
        }
        drawAxisLine(canvas, axisLeft, content.left, content.top, content.left, content.bottom);
        drawAxisLine(canvas, axisRight, content.right, content.top, content.right, content.bottom);
        drawAxisLine(canvas, xAxis, content.left, content.bottom, content.right, content.bottom);
        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(dp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            int count = axisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = min + (max - min) * i / (count - 1);
                canvas.drawText(label(value), content.left - dp(4), yFor(value) + paint.getTextSize() / 3, paint);
            }
        }
        if (xAxis.isDrawLabelsEnabled()) {
            float y = content.bottom + labelBand() / 2;
            float slot = content.width() / slots;
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            List<String> labels = data.getXVals();
            for (int i = 0; i < labels.size(); i += xAxis.getLabelsToSkip() + 1) {
                float x = content.left + slot * (i + 0.5f);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(String.valueOf(labels.get(i)), x, y + paint.getTextSize() / 3, paint);
                canvas.restore();
            }
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    /** A tap selects the bar whose column it falls in, anywhere between the top and the x axis. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return data != null;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || !prepare()) {
            return super.onTouchEvent(event);
        }
        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                BarEntry e = sets.get(s).getEntryForIndex(i);
                barRect(s, e);
                if (event.getX() >= bar.left && event.getX() <= bar.right
                        && event.getY() >= content.top && event.getY() <= content.bottom) {
                    // The tapped bar is only reported to the listener and nothing marks it on
                    // screen. The library, by contrast, draws a highlight over the selected bar.
                    if (listener != null) {
                        listener.onValueSelected(e, s, new Highlight(e.getXIndex()));
                    }
                    return true;
                }
            }
        }
        if (listener != null) {
            listener.onNothingSelected();
        }
        return true;
    }
}
