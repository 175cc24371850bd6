package com.gardatia.lanbox;

public final class ResponseStatus {
    /**
     * Shared instance with a null message and code 0.
     */
    public static final ResponseStatus EMPTY = new ResponseStatus(null, 0);
    public final String message;
    public final int code;
    public ResponseStatus(String message, int code) {
        this.code = code;
        this.message = message;
    }
}
