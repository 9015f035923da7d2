package com.cmcm.ad.data.vast;

/**
 * Why a VAST parse failed: a code for the report and a message.
 */
public final class VastError {
    public static final VastError EXCEPTION_ERROR = new VastError(100, "exception while parsing");
    public static final VastError UNKNOWN_ERROR = new VastError(900, "unknown error");
    public static final VastError XML_NO_AD_DATA_ERROR = new VastError(301, "no ad data in the xml");
    public static final VastError WRAPPER_LIMIT_ERROR = new VastError(302, "too many wrappers");
    public static final VastError NO_MEDIA_URL_ERROR = new VastError(401, "no media url");
    public static final VastError LOAD_ERROR = new VastError(301, "vast url load failed");

    public final int code;
    public final String message;

    private VastError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The same error with the exception's message.
     */
    public VastError fromException(Exception e) {
        return new VastError(code, e == null ? message : message + ": " + e.getMessage());
    }

    @Override
    public String toString() {
        return "VastError{" + code + ", " + message + "}";
    }
}
