/*
 * Stand-in for the Xiaomi account OpenAuth SDK's XiaomiOAuthResults (sign-in service, not
 * served): either an authorization code or an error message.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String code;
    private final String errorMessage;

    private XiaomiOAuthResults(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    static XiaomiOAuthResults code(String code) {
        return new XiaomiOAuthResults(code, null);
    }

    static XiaomiOAuthResults error(String message) {
        return new XiaomiOAuthResults(null, message);
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
