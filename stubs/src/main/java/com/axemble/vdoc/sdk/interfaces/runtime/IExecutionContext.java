// Stand-in for the host portal's context of one HTTP request.
package com.axemble.vdoc.sdk.interfaces.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

public interface IExecutionContext {

    IRequest getRequest();

    IResponse getResponse();

    Locale getLocale();

    interface IRequest {

        String getParameter(String name);

        Object getNativeRequest();

        Object getAttribute(String name);

        InputStream getInputStream() throws IOException;
    }

    interface IResponse {

        void setContentType(String contentType);

        void setStatus(int status);

        void sendError(int status, String message) throws IOException;

        OutputStream getOutputStream() throws IOException;

        PrintWriter getWriter() throws IOException;
    }
}
