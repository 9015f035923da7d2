/*
 * Stand-in for the Xiaomi account OpenAuth SDK's authentication exception (sign-in service, not
 * served).
 */
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {

    public XMAuthericationException(String message) {
        super(message);
    }
}
