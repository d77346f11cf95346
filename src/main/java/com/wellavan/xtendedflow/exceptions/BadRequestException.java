package com.wellavan.xtendedflow.exceptions;

public class BadRequestException extends HttpException {

    public BadRequestException() {
        this("Bad request");
    }

    public BadRequestException(String message) {
        super(400, message);
    }
}
