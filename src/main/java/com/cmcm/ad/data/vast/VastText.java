package com.cmcm.ad.data.vast;

/**
 * Element text of a VAST document.
 */
public final class VastText {

    /**
     * The text without surrounding whitespace and without a CDATA wrapper; null stays null.
     */
    public static String clean(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
            s = s.substring(9, s.length() - 3).trim();
        }
        return s;
    }
}
