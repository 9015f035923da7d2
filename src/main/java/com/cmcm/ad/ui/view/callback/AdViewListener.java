package com.cmcm.ad.ui.view.callback;

/**
 * Callback from an ad view. One overload carries an int action code.
 */
public interface AdViewListener {
    /**
     * 普通的action
     */
    void onAction();

    /**
     * 带有参数的action
     * @param action
     */
    void onAction(int action);
}
