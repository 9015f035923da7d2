/*
 * Stand-in for the Cocos2d-x engine's render view (org.cocos2dx.lib.Cocos2dxGLSurfaceView).
 * A plain view where the game would render: no GL context, it keeps the requested EGL config and
 * takes touches like any view.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    private int[] eglConfig;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                                    int depthSize, int stencilSize) {
        eglConfig = new int[] {redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public int[] getEGLConfig() {
        return eglConfig;
    }
}
