/*
 * Calls a named function in the Cocos game script by evaluating a small JavaScript snippet on the
 * GL thread. The event name and argument are escaped before being placed inside double-quoted JS
 * strings. When a Callback2 is supplied, it is stored in JavaHandler under the event name. The
 * script can then answer through JavaHandler.onCallback. The Cocos activity is captured once, when
 * the singleton is created. If there was no activity at that moment, every later call does
 * nothing.
 */
package com.melratec.game.jsbridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class JsCaller {

    private Cocos2dxActivity activity;

    private JsCaller() {
        // This is read once. If JsCaller is created before a Cocos activity exists, activity stays
        // null.
        activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    public final void callJs(final String event,final String arg, final JavaHandler.Callback2 invokeCallBack) {
        if(activity == null) {
            return;
        }

        // The script engine is reached only from the GL thread, so the work is queued there.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // setTimeout defers the bridge call until after the current script turn.
                final String jsFormat = "setTimeout(function(){\n" +
                        "   window.CocosJavascriptBridge.callFunctiontoJs(\"%s\",\"%s\")\n" +
                        "});";
                // A null argument comes back from escapeJs as null, which String.format writes as
                // the text "null".
                String func = String.format(jsFormat, escapeJs(event) , escapeJs(arg));

                if(invokeCallBack != null) {
                    // The callback is registered before the script runs, so a reply keyed by this
                    // event can find it.
                    JavaHandler.getInstance().addOnCallBack(event, invokeCallBack);
                }

                Cocos2dxJavascriptJavaBridge.evalString(func);
            }
        });
    }

    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public final static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, which is also when the Cocos activity is
         * captured.
         */
        private static JsCaller instance = new JsCaller();

        public static JsCaller getInstance(){
            return instance;
        }
    }
}
