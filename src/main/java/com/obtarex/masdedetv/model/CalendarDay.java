package com.obtarex.masdedetv.model;

/**
 * One day of the site's calendar, as ResponseCalendar carries it.
 */
public class CalendarDay {
}
