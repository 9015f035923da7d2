/*
 * Check-in day for display. It copies day and coins from a CheckInItem and adds signed and claimed
 * flags, both false until set. status and reason are not copied.
 */
package com.syrevan.com.zenvovik.logic.model;

public final class CheckInDay extends CheckInItem {

    public boolean signed = false;
    public boolean claimed = false;

    public CheckInDay(CheckInItem src) {
        super(src.day, src.coins);
    }


    @Override
    public final String toString() {
        return "{ day= " + this.day + ", coins=" + this.coins + ", signed=" + (this.signed ? "true" : "false") + " }";
    }
}
