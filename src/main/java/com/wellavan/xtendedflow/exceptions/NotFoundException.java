/*
 * An HttpException fixed to HTTP status 404, carrying the caller's message.
 */
package com.wellavan.xtendedflow.exceptions;

import javax.servlet.http.HttpServletResponse;

public class NotFoundException extends HttpException {

    public NotFoundException(String message) {
        super(HttpServletResponse.SC_NOT_FOUND, message);
    }
}
