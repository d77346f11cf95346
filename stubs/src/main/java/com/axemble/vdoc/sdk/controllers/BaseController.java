// Stand-in for the host portal's base class of controllers.
package com.axemble.vdoc.sdk.controllers;

import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext.IRequest;
import com.axemble.vdoc.sdk.modules.IWorkflowModule;
import com.axemble.vdocportal.security.JaasSecurityHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseController {

    public abstract void parseRequest(IRequest request) throws IOException;

    public abstract IExecutionContext doProcess(IExecutionContext executionContext) throws IOException;

    protected void checkSecurity(IRequest request) {
        ((HttpServletRequest) request.getNativeRequest()).setAttribute("controller.security",
                new Result("error", "Authentication is required"));
    }

    protected IWorkflowModule getWorkflowModule() {
        return JaasSecurityHandler.LOGGED_ON_USER::get;
    }

    public static class Result {

        private final String status;
        private final String message;

        public Result(String status, String message) {
            this.status = status;
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
