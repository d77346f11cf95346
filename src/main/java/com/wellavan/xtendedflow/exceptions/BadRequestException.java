/*
 * An HttpException fixed to status 400, with a default message when none is given.
 */
package com.wellavan.xtendedflow.exceptions;

import javax.servlet.http.HttpServletResponse;

public class BadRequestException extends HttpException {

    public BadRequestException() {
        this("Bad request");
    }

    public BadRequestException(String message) {
        super(HttpServletResponse.SC_BAD_REQUEST, message);
    }
}
