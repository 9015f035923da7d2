/*
 * Carries the confirmation's chosen position back; AdActionHandler continues only on position 1.
 */
package com.cmcm.ad.adhandlelogic.impls;

public interface DialogResultCallback {
    void onDialogResult(int position);
}
