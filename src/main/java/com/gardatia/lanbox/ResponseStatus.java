package com.gardatia.lanbox;

public final class ResponseStatus {
    /**
     * Shared instance with a null transactionId and code 0.
     */
    public static final ResponseStatus EMPTY = new ResponseStatus(null, 0);
    public final String transactionId;
    public final int code;
    public ResponseStatus(String transactionId, int code) {
        this.code = code;
        this.transactionId = transactionId;
    }
}
