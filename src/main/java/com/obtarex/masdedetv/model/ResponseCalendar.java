/*
 * Wraps a CalendarDay array under one result field, which is null until set.
 */
package com.obtarex.masdedetv.model;

public class ResponseCalendar {
    private CalendarDay[] result;

    public CalendarDay[] getResult() {
        return result;
    }

    public void setResult(CalendarDay[] result) {
        this.result = result;
    }
}
