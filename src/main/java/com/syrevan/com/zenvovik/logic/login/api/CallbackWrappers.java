/*
 * Wraps the listener types from AccountCallbacks so a response handler can report results without
 * knowing which thread the caller wants. Every wrapper forwards failures through the shared
 * ErrorCallbackWrapper and successes through its own onSuccess. When a Handler is set, the call is
 * posted to it; otherwise the delegate is called inline. A null delegate turns every callback into
 * a no-op.
 */
package com.syrevan.com.zenvovik.logic.login.api;

import android.os.Handler;

public final class CallbackWrappers {

    // Delivers callbacks on the given handler, or directly when there is none.
    public static class ErrorCallbackWrapper implements AccountCallbacks.ErrorCallback {
        /**
         * Package-private. The subclasses keep their own copy with a narrower type, because this
         * reference only exposes onFailure.
         */
        AccountCallbacks.ErrorCallback delegate;
        private Handler handler;

        public ErrorCallbackWrapper(AccountCallbacks.ErrorCallback delegate, Handler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        /**
         * Declared final so subclasses cannot change how failures are delivered. Code and message
         * are final parameters, so the posted Runnable sees the values from the time of the call.
         */
        @Override
        public final void onFailure(final int code, final String message) {
            if (delegate != null) {
                if (handler == null) {
                    delegate.onFailure(code, message);
                    return;
                }
                // Handler.post queues the call on the handler's looper thread, so the listener
                // runs later, not before this method returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onFailure(code, message);
                    }
                });
            }
        }
    }

    public static final class LoginCallbackWrapper extends ErrorCallbackWrapper implements AccountCallbacks.LoginCallback {
        /**
         * The same object as the base delegate, held as a LoginCallback so onSuccess can pass the
         * Account.
         */
        AccountCallbacks.LoginCallback delegate5;
        /**
         * Shadows the base field with the same value that was given to super.
         */
        private Handler handler;

        public LoginCallbackWrapper(AccountCallbacks.LoginCallback delegate, Handler handler) {
            super(delegate, handler);
            this.delegate5 = delegate;
            this.handler = handler;
        }

        @Override
        public final void onSuccess(final Account account) {
            // Checks its own copy of the delegate, so a null delegate ignores success just as the
            // base ignores failure.
            if (delegate5 == null) {
                return;
            }
            if (handler == null) {
                delegate5.onSuccess(account);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate5.onSuccess(account);
                }
            });
        }
    }

    public static final class LogoutCallbackWrapper extends ErrorCallbackWrapper implements AccountCallbacks.LogoutCallback {
        AccountCallbacks.LogoutCallback delegate6;
        private Handler handler;

        public LogoutCallbackWrapper(AccountCallbacks.LogoutCallback delegate, Handler handler) {
            super(delegate, handler);
            this.delegate6 = delegate;
            this.handler = handler;
        }

        @Override
        public final void onSuccess() {
            if (delegate6 == null) {
                return;
            }
            if (handler == null) {
                delegate6.onSuccess();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate6.onSuccess();
                }
            });
        }
    }

    public static final class SidCallbackWrapper extends ErrorCallbackWrapper implements AccountCallbacks.SidCallback {
        AccountCallbacks.SidCallback delegate4;
        private Handler handler;

        public SidCallbackWrapper(AccountCallbacks.SidCallback delegate, Handler handler) {
            super(delegate, handler);
            this.delegate4 = delegate;
            this.handler = handler;
        }

        @Override
        public final void onSuccess(final String sid) {
            if (delegate4 == null) {
                return;
            }
            if (handler == null) {
                delegate4.onSuccess(sid);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate4.onSuccess(sid);
                }
            });
        }
    }

}
