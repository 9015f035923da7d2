/*
 * Keeps the application Context in a static field set by the constructor, which also initializes
 * VastConfig. It starts VAST XML parsing by posting a parse task that carries a new parser, the
 * XML and the listener.
 */
package com.cmcm.ad.data.vast;

import android.content.Context;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.engine.ad.AdItem;

public final class VastManager {
    public static String tag = "VastParser";

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public VastManager(Context context) {
        VastManager.context = context;
        VastConfig.init(context);
    }

    public static void request(AdItem ai, final String dataXml, VastXmlParser.ParseListener listener) {
        VastXmlParser vt = new VastXmlParser();
        vt.request = ai;
        // A null ad item skips this invoke, but parsing is still posted.
        if (vt.request != null) {
            AdRequestManager.getInstance().invoke(1, VastXmlParser.buildAdData(vt.request, ""));
        }
        BackgroundThread.post(new XmlParseTask(vt, dataXml, listener));
    }
}
