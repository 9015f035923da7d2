/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.utils.action;

import java.util.HashMap;

/**
 * Click actions the app registers for views of the SDK's screens, by view id name; none are
 * registered by default.
 */
public final class ButtonActionMap {

    public final HashMap<String, Object> clickActions = new HashMap<>();

    private ButtonActionMap() {
    }

    public static final class Holder {
        public static final ButtonActionMap INSTANCE = new ButtonActionMap();
    }
}
