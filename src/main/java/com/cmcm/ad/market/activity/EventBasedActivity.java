package com.cmcm.ad.market.activity;

/**
 * Base of the market pages that take part in event handling; a page that does not clears
 * eventEnabled in onCreate.
 */
public class EventBasedActivity extends GATrackedBaseActivity {
    protected boolean eventEnabled = true;
}
