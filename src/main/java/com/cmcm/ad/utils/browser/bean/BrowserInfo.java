/*
 * Holds a private key and value string pair, both initialized to empty strings.
 */
package com.cmcm.ad.utils.browser.bean;

public final class BrowserInfo {

    private String key = "";
    private String value = "";

}
