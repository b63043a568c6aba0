// Stand-in for the chart library, written for this app: the axis of bar labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private int labelsToSkip;
    private float labelRotationAngle;

    /** The chart draws its labels under the bars whatever the position. */
    public void setPosition(XAxisPosition position) {
    }

    /**
     * This is ignored here, while MPAndroidChart keeps the spacing between labels.
     */
    public void setSpaceBetweenLabels(int characters) {
    }

    /** Draws every (count + 1)-th label. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public void setLabelRotationAngle(float degrees) {
        labelRotationAngle = degrees;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
