/*
 * Carries an integer error code and reports it as the Counter count, so getCount returns the code.
 */
package com.cmcm.ad.data.error;

import com.cmcm.ad.engine.ad.load.Counter;

public final class ErrorResult implements Counter {
    private int code = 0;

    public ErrorResult(int code) {
        this.code = code;
    }

    @Override
    public final int getCount() {
        return this.code;
    }
}
