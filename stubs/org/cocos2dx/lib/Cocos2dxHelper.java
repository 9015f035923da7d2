/*
 * Stand-in for the Cocos2d-x engine helper (org.cocos2dx.lib.Cocos2dxHelper, customised build).
 * terminateProcess ends the game process in the engine; here every process shares one process, so
 * it finishes the engine activity that process would have held.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxHelper {

    public static void terminateProcess() {
        Context context = Cocos2dxActivity.getContext();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
