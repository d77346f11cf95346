/*
 * Runs the stub portal for the whole class and checks the controller end to end over real HTTP.
 * Each test calls post, which sends a JSON body with an optional Basic sign-in, asserts the status
 * code and returns the response text. The server sits in a static field that startPortal sets
 * before any test and stopPortal stops after all of them, and post reads the bound port from it.
 * Expected values depend on the users and libraries read from stubs/portal.xml.
 */
package com.wellavan.xtendedflow.controllers;

import static org.junit.Assert.assertEquals;

import com.axemble.vdoc.sdk.impl.Portal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.codehaus.jettison.json.JSONObject;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XtendedFlowControllerTest {

    private static final String VIEW = "module=library&cmd=view&flowmode=json";
    private static final String BODY = "{\"view\":{\"header\":{\"scopes\":{\"library\":{\"@protocol-uri\":\"uri://library/Contracts\"}},"
            + "\"definition\":{\"@class\":\"com.axemble.vdoc.sdk.interfaces.IResourceDefinition\"}}}}";

    private static Server server;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 lets Jetty bind any free port; post reads the real one back from the server's
        // connector.
        server = Portal.start(0, new File("stubs/portal.xml"));
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        server.stop();
    }

    @Test
    public void viewsTheLibraryForASignedInUser() throws Exception {
        JSONObject view = new JSONObject(post(VIEW, BODY, "jdoe:secret", 200)).getJSONObject("view");
        assertEquals("jdoe", view.getJSONObject("header").getString("@login"));
        assertEquals(1, view.getJSONObject("body").getJSONArray("resource-definition").length());
        JSONObject definition = view.getJSONObject("body").getJSONArray("resource-definition").getJSONObject(0);
        JSONObject status = definition.getJSONArray("properties").getJSONObject(0);
        // Compares the whole serialized object, so key order as well as every value must match.
        assertEquals("{\"@name\":\"status\",\"@label\":\"Status\",\"@mandatory\":true,\"@max-length\":64,\"@display-type\":\"text\","
                + "\"@row-number\":1,\"@width\":40,\"@selection-multiple\":false,\"list\":{\"@name\":\"Status\",\"@label\":\"Status\","
                + "\"@type\":\"OPTION\",\"values\":[{\"@key\":\"draft\",\"@value\":\"Draft\"},{\"@key\":\"signed\",\"@value\":\"Signed\"}]},"
                + "\"@defaultValue\":\"draft\",\"@type\":\"STRING\",\"@index-type\":\"KEYWORD\"}", status.toString());
        JSONObject signedOn = definition.getJSONArray("properties").getJSONObject(2);
        assertEquals("DATE", signedOn.getString("@type"));
        assertEquals("BOTH", signedOn.getString("@index-type"));
    }

    @Test
    public void refusesBadRequests() throws Exception {
        post("module=library&cmd=edit&flowmode=json", BODY, "jdoe:secret", 400);
        post(VIEW, BODY.replace("IResourceDefinition", "IProperty"), "jdoe:secret", 400);
        post(VIEW, BODY.replace("uri://library/Contracts", "uri://library/Unknown"), "jdoe:secret", 404);
        // A body that is not JSON still answers 200, with an error object in the body instead of
        // an error status.
        assertEquals("{\"type\":\"error\",\"message\":\"Unable to read request's body\"}", post(VIEW, "{view", "jdoe:secret", 200));
    }

    @Test
    public void refusesCallersNotSignedIn() throws Exception {
        // Missing or wrong credentials also answer 200; the refusal is only in the body.
        assertEquals("{\"result\": {\n  \"status\": \"error\",\n  \"message\": \"Authentication is required\"\n}}", post(VIEW, BODY, null, 200));
        assertEquals("{\"result\": {\n  \"status\": \"error\",\n  \"message\": \"Wrong login or password\"\n}}", post(VIEW, BODY, "jdoe:wrong", 200));
    }

    private static String post(String query, String body, String credentials, int expectedStatus) throws IOException {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/?" + query).openConnection();
        // With doOutput set, writing the body turns the default GET into a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (credentials != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(expectedStatus, connection.getResponseCode());
        // HttpURLConnection throws from getInputStream for 4xx and 5xx codes, so those bodies are
        // read from the error stream.
        InputStream in = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body makes it throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
