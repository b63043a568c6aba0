/*
 * One calendar grid cell holding a date string and three flags, all four set through the
 * constructor.
 */
package com.niit.parentapp.model;

public class GridCellModal {
    private String calenderdates;
    private boolean isSunday;
    /**
     * isExtradays and isSelected are public, so callers can change them directly as well as
     * through the accessors; isSunday is private and changes only through setIsSunday.
     */
    public boolean isExtradays;
    public boolean isSelected;


    public GridCellModal(String calenderdates, boolean isSunday, boolean isExtradays , boolean isSelected) {
        this.calenderdates = calenderdates;
        this.isSunday = isSunday;
        this.isExtradays = isExtradays;
        this.isSelected = isSelected;
    }

    public String getCalenderdates() {
        return calenderdates;
    }

    public void setCalenderdates(String calenderdates) {
        this.calenderdates = calenderdates;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public void setIsSunday(boolean isSunday) {
        this.isSunday = isSunday;
    }

    public boolean isExtradays() {
        return isExtradays;
    }

    public void setIsExtradays(boolean isExtradays) {
        this.isExtradays = isExtradays;
    }

    /**
     * No setter exists for isSelected; it changes only through the constructor or the public
     * field.
     */
    public boolean isSelected() {
        return isSelected;
    }
}
