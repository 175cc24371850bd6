/*
 * Exception that carries the HTTP status code, which callers such as the lobby error branch check
 * for 401.
 */
package com.gardatia.lanbox;

public final class HttpStatusException extends Exception {
    public final int statusCode;

    public HttpStatusException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
