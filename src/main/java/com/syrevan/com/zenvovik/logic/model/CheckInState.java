/*
 * Snapshot of the check-in panel: the day list, today's and tomorrow's entries, and display flags.
 * The constructor makes it visible and unlocked, and scrollToToday starts false.
 */
package com.syrevan.com.zenvovik.logic.model;

import java.util.List;

public final class CheckInState {

    public List<CheckInDay> days;
    public CheckInDay today;
    public CheckInDay tomorrow;
    public boolean visible;
    public boolean locked;
    public boolean scrollToToday;

    public CheckInState(List<CheckInDay> days, CheckInDay today, CheckInDay tomorrow) {
        // The list is kept by reference, so later edits by the caller show here.
        this.days = days;
        this.today = today;
        this.tomorrow = tomorrow;
        visible = true;
        locked = false;
    }
}
