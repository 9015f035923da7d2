/*
 * Compares two epoch-millisecond times by year, month and day of month in the default Calendar's
 * time zone, so 23:59 and 00:01 of the next local day give false even though they are two minutes
 * apart.
 */
package com.alterel.security.util;

import java.util.Calendar;
import java.util.Date;

public final class SameDayChecker {
  public static boolean isSameDay(long time1, long time2) {
    Date date1 = new Date(time1);
    Date date2 = new Date(time2);
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    return (sameYear && sameMonth && sameDay);
  }
}
