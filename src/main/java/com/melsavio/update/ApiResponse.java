/*
 * Pairs an HTTP status code with the body bytes that execute produced.
 */
package com.melsavio.update;

public final class ApiResponse {
    public int statusCode;
    public byte[] body;
    public ApiResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
