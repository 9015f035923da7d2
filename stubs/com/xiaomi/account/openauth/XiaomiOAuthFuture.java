/*
 * Stand-in for the Xiaomi account OpenAuth SDK's future (sign-in service, not served): holds the
 * result of a XiaomiOAuthorize flow.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {

    private final V result;

    XiaomiOAuthFuture(V result) {
        this.result = result;
    }

    /**
     * Blocks until the flow ends and returns its result.
     */
    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        return result;
    }
}
