// Stand-in for the host portal: loads users and libraries from an XML file and hands each HTTP request to the controller.
package com.axemble.vdoc.sdk.impl;

import com.axemble.vdoc.directory.domain.User;
import com.axemble.vdoc.sdk.interfaces.IContext;
import com.axemble.vdoc.sdk.interfaces.ILibrary;
import com.axemble.vdoc.sdk.interfaces.IResourceDefinition;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext.IRequest;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext.IResponse;
import com.axemble.vdoc.sdk.modules.ILibraryModule;
import com.axemble.vdocportal.security.JaasSecurityHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.wellavan.xtendedflow.controllers.XtendedFlowController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Portal implements ILibraryModule {

    public static Portal current;

    private List<User> users = new ArrayList<>();
    private List<Library> libraries = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1])).join();
    }

    public static Server start(int port, File file) throws Exception {
        XStream xStream = new XStream(new PureJavaReflectionProvider());
        xStream.allowTypesByWildcard(new String[] {"com.axemble.**"});
        xStream.alias("portal", Portal.class);
        xStream.alias("user", User.class);
        xStream.alias("library", Library.class);
        xStream.alias("option-list", PortalOptionList.class);
        xStream.alias("option", PortalOptionList.Option.class);
        xStream.alias("resource-definition", ResourceDefinition.class);
        xStream.alias("property", PortalProperty.class);
        current = (Portal) xStream.fromXML(file);

        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                new XtendedFlowController().doProcess(new Exchange(request, response));
            }
        }), "/*");
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        return server;
    }

    public User findUser(String login) {
        return users.stream().filter(user -> login.equals(user.getLogin())).findFirst().orElse(null);
    }

    @Override
    public IContext getLoggedOnUserContext() {
        return JaasSecurityHandler.LOGGED_ON_USER::get;
    }

    @Override
    public List<? extends IResourceDefinition> getResourceDefinitions(IContext context, ILibrary library) {
        String login = context.getUser().getLogin();
        return ((Library) library).resourceDefinitions.stream()
                .filter(definition -> definition.readers == null || definition.readers.contains(login)).collect(Collectors.toList());
    }

    @Override
    public Object getElementByProtocolURI(String protocolURI) {
        return libraries.stream().filter(library -> protocolURI.equals(library.protocolURI)).findFirst().orElse(null);
    }

    static class Library implements ILibrary {

        private String protocolURI;
        List<PortalOptionList> lists = new ArrayList<>();
        private List<ResourceDefinition> resourceDefinitions = new ArrayList<>();
    }

    static class ResourceDefinition implements IResourceDefinition {

        private String name;
        private String label;
        private String protocolURI;
        private List<PortalProperty> properties = new ArrayList<>();
        private List<String> readers;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getProtocolURI() {
            return protocolURI;
        }

        @Override
        public List<PortalProperty> getProperties() {
            return properties;
        }
    }

    private static class Exchange implements IExecutionContext, IRequest, IResponse {

        private final HttpServletRequest request;
        private final HttpServletResponse response;

        Exchange(HttpServletRequest request, HttpServletResponse response) {
            this.request = request;
            this.response = response;
        }

        @Override
        public IRequest getRequest() {
            return this;
        }

        @Override
        public IResponse getResponse() {
            return this;
        }

        @Override
        public Locale getLocale() {
            return request.getLocale();
        }

        @Override
        public String getParameter(String name) {
            return request.getParameter(name);
        }

        @Override
        public Object getNativeRequest() {
            return request;
        }

        @Override
        public Object getAttribute(String name) {
            return request.getAttribute(name);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return request.getInputStream();
        }

        @Override
        public void setContentType(String contentType) {
            response.setContentType(contentType);
        }

        @Override
        public void setStatus(int status) {
            response.setStatus(status);
        }

        @Override
        public void sendError(int status, String message) throws IOException {
            response.sendError(status, message);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return response.getOutputStream();
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            return response.getWriter();
        }
    }
}
