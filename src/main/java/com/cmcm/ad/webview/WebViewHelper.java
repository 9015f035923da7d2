/*
 * Declares an empty final class with no fields or methods.
 */
package com.cmcm.ad.webview;

public final class WebViewHelper {
}
