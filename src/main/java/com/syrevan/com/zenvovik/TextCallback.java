/*
 * Callback that receives either a text result or an error string.
 */
package com.syrevan.com.zenvovik;

public interface TextCallback {
    void onText(final String text);

    void onError(final String error);
}
