/*
 * Answers a JSON request that names a library with a JSON description of that library's resource
 * definitions, their properties and any option lists. doProcess first logs the caller in; for an
 * anonymous caller it may build an error from the authentication outcome or from checkSecurity,
 * write it as JSON through XStream and stop. Otherwise it demands the exact parameters
 * module=library, cmd=view and flowmode=json, then processJSONRequest reads the body and
 * processJSONViewRequest validates header, scope and definition before the getJSON* helpers build
 * the nested reply. HttpExceptions become HTTP error statuses in doProcess, while JSON failures
 * yield a JSON error object written as the normal body.
 */
package com.wellavan.xtendedflow.controllers;

import com.axemble.security.AuthenticationErrorMessage;
import com.axemble.vdoc.directory.domain.User;
import com.axemble.vdoc.sdk.Modules;
import com.axemble.vdoc.sdk.controllers.BaseController;
import com.axemble.vdoc.sdk.exceptions.LibraryModuleException;
import com.axemble.vdoc.sdk.exceptions.ModuleException;
import com.axemble.vdoc.sdk.flow.commands.impl.common.beans.ResultError;
import com.axemble.vdoc.sdk.impl.PortalOptionList;
import com.axemble.vdoc.sdk.impl.PortalOptionList.Option;
import com.axemble.vdoc.sdk.impl.PortalProperty;
import com.axemble.vdoc.sdk.interfaces.ILibrary;
import com.axemble.vdoc.sdk.interfaces.IList;
import com.axemble.vdoc.sdk.interfaces.IProperty;
import com.axemble.vdoc.sdk.interfaces.IResourceDefinition;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext.IRequest;
import com.axemble.vdoc.sdk.interfaces.runtime.IExecutionContext.IResponse;
import com.axemble.vdoc.sdk.modules.ILibraryModule;
import com.axemble.vdoc.sdk.utils.Logger;
import com.axemble.vdocportal.security.JaasSecurityHandler;
import com.axemble.vdp.localization.structures.LocalizationMap;
import com.wellavan.xtendedflow.exceptions.BadRequestException;
import com.wellavan.xtendedflow.exceptions.HttpException;
import com.wellavan.xtendedflow.exceptions.NotFoundException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * parseRequest is left empty, so all parameter reading happens in doProcess.
 */
public class XtendedFlowController extends BaseController {
    
    private static final Logger LOG = Logger.getLogger(XtendedFlowController.class);  
    
    /**
     * Names of the request parameters; doProcess accepts only one combination of their values,
     * compared case-sensitively, and a missing parameter reads as null and so fails the check with
     * 400.
     */
    private static final String PARAM_NAME_MODULE = "module";
    private static final String PARAM_NAME_COMMAND = "cmd";
    private static final String PARAM_NAME_FLOW_MODE = "flowmode";
    
    private static final String PARAM_VALUE_MODULE_LIBRARY = "library";
    private static final String PARAM_VALUE_COMMAND_VIEW = "view";
    private static final String PARAM_VALUE_FLOW_MODE_JSON = "json";
    
    private static final String JSON_ELEMENT_NAME_SCOPE_LIBRARY = "library";
    /**
     * Keys starting with "@" hold scalar values on each JSON object, while plain keys such as
     * "properties", "list" and "values" hold nested structures.
     */
    private static final String JSON_ATTRIBUT_NAME_NAME = "@name";
    private static final String JSON_ATTRIBUT_NAME_LABEL = "@label";
    
    /**
     * Returned by the three code-to-label mappers for any code they do not list.
     */
    private static final String TYPE_KEY_UNKNOWN = "UNKNOWN";
    
    /**
     * Request attribute that doProcess reads after checkSecurity and uses only when it holds a
     * BaseController.Result.
     */
    private static final String CONTROLLER_SECURITY = "controller.security";
    
    @Override
    public void parseRequest(IRequest request) throws IOException {}
    
    @Override
    public IExecutionContext doProcess(IExecutionContext executionContext) throws IOException {
        IRequest request = executionContext.getRequest();
        IResponse response = executionContext.getResponse();
        HttpServletRequest nativeRequest = (HttpServletRequest)request.getNativeRequest();
        
        String module = request.getParameter(PARAM_NAME_MODULE);
        String command = request.getParameter(PARAM_NAME_COMMAND);
        String flowMode = request.getParameter(PARAM_NAME_FLOW_MODE);
        
        // The login runs on every call, and the steps below only decide whether an anonymous user
        // may go on.
        User user = JaasSecurityHandler.doSdkLogin (nativeRequest).getUser();
        
        if (user.isAnonymous ()) 
        {
            // An error message recorded by the security handler takes precedence over
            // checkSecurity and is localized into the language of the request's locale.
            AuthenticationErrorMessage errorMessage = JaasSecurityHandler.getAuthenticationErrorMessage(nativeRequest);
            ResultError result = null;
            if (errorMessage != null)
            {
                result = new ResultError("error", LocalizationMap.getString(errorMessage.getMessage(), executionContext.getLocale().getLanguage(), false));
            }
            else
            {
                // If checkSecurity leaves no Result in the attribute, result stays null and the
                // anonymous user continues to the normal request handling below.
                checkSecurity(request);
                if (request.getAttribute(CONTROLLER_SECURITY) != null && request.getAttribute(CONTROLLER_SECURITY) instanceof BaseController.Result)
                {
                    Result resultBaseController = (Result)request.getAttribute(CONTROLLER_SECURITY);
                    result = new ResultError(resultBaseController.getStatus(), resultBaseController.getMessage());
                }
            }
            if (result != null)
            {
                // The error goes straight to the raw output stream as XStream JSON; no HTTP status
                // is set on this path.
                serializeError(result, response.getOutputStream());
                return executionContext;
            }
        }
        
        try{
            // All three parameters are checked before the body is read, so any mismatch gives 400
            // without touching the input stream.
            if ( !PARAM_VALUE_MODULE_LIBRARY.equals(module) 
              || !PARAM_VALUE_COMMAND_VIEW.equals(command) 
              || !PARAM_VALUE_FLOW_MODE_JSON.equals(flowMode)  )
            {
                throw new BadRequestException();
            }
            processJSONRequest(request, response);
        }
        catch (HttpException e) {
            // The exception's code is used both as the status and in sendError, for example 404
            // when the library cannot be found.
            LOG.error(e);
            response.setStatus(e.getErrorCode());
            response.sendError(e.getErrorCode(), e.getMessage());
        }
        
        return executionContext;
    }

    private void processJSONRequest(IRequest request, IResponse response) throws IOException, HttpException {
        // Set first so that the JSON error object written after a JSONException also carries this
        // content type.
        response.setContentType("application/json");
        JSONObject jsonResponse = null;
        try {
            
            // The body must be a JSON object with a "view" member; a missing "view" is a 400
            // rather than a JSON error object.
            JSONObject jsonRequest = readJSONObjectFromInputStream(request.getInputStream());
            JSONObject view = jsonRequest.optJSONObject("view");
            if (view == null) {
                throw new BadRequestException("Unable to read view element");
            }
            jsonResponse = processJSONViewRequest(view);
        }
        catch (JSONException e) {
            try {
                jsonResponse = new JSONObject();
                jsonResponse.put("type", "error");
                jsonResponse.put("message", "Unable to read request's body");
                LOG.error("Unable to read request's body", e);
            }
            catch (JSONException ex) {
                LOG.error(ex);
            }
        }
        
        // try-with-resources closes the response writer after the single write.
        try (PrintWriter writer = response.getWriter()) {
            writer.write(jsonResponse.toString());
            writer.flush();
        }
    }

    private JSONObject readJSONObjectFromInputStream(InputStream in) throws JSONException, IOException {
        // The body is always decoded as UTF-8, whatever charset the request declares.
        try(BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"))){
            String inputStr;
            StringBuilder responseStrBuilder = new StringBuilder();
            // Lines are joined without separators, so "{\n\"view\":{}\n}" becomes "{\"view\":{}}";
            // this only drops whitespace between JSON tokens.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            // An empty body gives "" here, which the JSONObject constructor rejects with a
            // JSONException.
            return new JSONObject(responseStrBuilder.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private JSONObject processJSONViewRequest(JSONObject view) throws JSONException, HttpException {
        JSONObject response = new JSONObject();
        
        JSONObject header = view.optJSONObject("header");
        
        if (header == null) {
            throw new BadRequestException("Unable to read header");
        }
        
        // The library is resolved before the definition is checked, so a request with both an
        // unknown library and a bad definition gets 404, not 400.
        ILibrary iLibrary = getLibraryScope(header);
        if (iLibrary == null) {
            throw new NotFoundException("Unable to find library");
        }
        
        JSONObject definition = header.optJSONObject("definition");
        if (definition == null) {
            throw new BadRequestException("Unable to read the definition element");
        }
        
        String defClass = definition.optString("@class");
        // @class must equal the fully qualified name of the IResourceDefinition interface; any
        // other value, or none, is a 400.
        if (StringUtils.isBlank(defClass) || !IResourceDefinition.class.getName().equals(defClass)) {
            throw new BadRequestException("Unable to read the definition's class element");
        }
        
        try {
            JSONObject respView = new JSONObject();
            JSONObject respHeader = new JSONObject();
            // The reply header echoes the login of the user the workflow module reports as logged
            // on.
            respHeader.put("@login", getWorkflowModule().getLoggedOnUser().getLogin());
            respView.put("header", respHeader);
            
            JSONObject respBody = new JSONObject();
            JSONArray jsonResourceDefinitions = new JSONArray();
            // Definitions are fetched in the logged-on user's context, and the reply keeps the
            // order of the returned list.
            List<IResourceDefinition> resourceDefinitions = 
                    (List<IResourceDefinition>) Modules.getLibraryModule().getResourceDefinitions(Modules.getLibraryModule().getLoggedOnUserContext(), iLibrary);
            
            for(IResourceDefinition resourceDefinition : resourceDefinitions) {
                jsonResourceDefinitions.put(getJSONResourceDefinition(resourceDefinition, iLibrary));
            }
            
            respBody.put("resource-definition", jsonResourceDefinitions);
            respView.put("body", respBody);
            response.put("view", respView);
        }
        catch (LibraryModuleException e) {
            LOG.error(e);
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return response;
    }

    private ILibrary getLibraryScope(JSONObject header) throws JSONException {
        JSONObject scopes = header.optJSONObject("scopes");
        ILibrary iLibrary = null;
        if (scopes != null) {
            JSONObject libraryScope = scopes.optJSONObject(JSON_ELEMENT_NAME_SCOPE_LIBRARY);
            if (libraryScope != null) {
                String libraryProtocoleUri = libraryScope.optString("@protocol-uri");
                iLibrary = getLibrary(libraryProtocoleUri);
            }
        }
        return iLibrary;
    }

    @SuppressWarnings("unchecked")
    private JSONObject getJSONResourceDefinition(IResourceDefinition resourceDefinition, ILibrary iLibrary) throws JSONException {
        JSONObject jsonResourceDefinition = new JSONObject();
        jsonResourceDefinition.put(JSON_ATTRIBUT_NAME_NAME, resourceDefinition.getName());
        jsonResourceDefinition.put(JSON_ATTRIBUT_NAME_LABEL, resourceDefinition.getLabel());
        jsonResourceDefinition.put("@protocol-uri", resourceDefinition.getProtocolURI());
        List<IProperty> properties = (List<IProperty>) resourceDefinition.getProperties();
        
        //Optional property, Add only if non null or non empty
        if (properties != null && !properties.isEmpty()) {
            JSONArray jsonProperties = new JSONArray();
            for(IProperty iProperty : properties) {
                jsonProperties.put(getJSONProperty(iProperty, iLibrary));
            }
            jsonResourceDefinition.put("properties", jsonProperties);
        }
        return jsonResourceDefinition;
    }
    
    private JSONObject getJSONProperty(IProperty iProperty, ILibrary iLibrary) throws JSONException {
        JSONObject jsonProperty = new JSONObject();
        jsonProperty.put(JSON_ATTRIBUT_NAME_NAME, iProperty.getName());
        jsonProperty.put(JSON_ATTRIBUT_NAME_LABEL, iProperty.getLabel());
        // Display settings supply the mandatory flag, maximum characters, display type, row count
        // and size, each copied under its own "@" key.
        jsonProperty.put("@mandatory", iProperty.getDisplaySettings().isMandatory());
        jsonProperty.put("@max-length", iProperty.getDisplaySettings().getMaxChars());
        jsonProperty.put("@display-type", iProperty.getDisplaySettings().getType());
        jsonProperty.put("@row-number", iProperty.getDisplaySettings().getNbOfRows());
        jsonProperty.put("@width", iProperty.getDisplaySettings().getSize());
        jsonProperty.put("@selection-multiple", iProperty.isCollection());
        // Only PortalProperty instances can resolve their list, and they need the library as
        // context; a null list leaves out the "list" key.
        if(iProperty instanceof PortalProperty && iProperty.hasList()) {
           IList iList = ((PortalProperty) iProperty).getList(iLibrary);
           if (iList != null) {
               jsonProperty.put("list", getJsonList(iList));
           }
        }
        jsonProperty.put("@defaultValue", iProperty.getDefaultValue());
        // The numeric type and index type codes are written as labels through the mapping methods
        // below.
        jsonProperty.put("@type", getPropertyTypeFromInt(iProperty));
        jsonProperty.put("@index-type", getIndexTypeFromInt(iProperty));
        return jsonProperty;
    }

    private JSONObject getJsonList(IList iList) throws JSONException {
        JSONObject jsonList = new JSONObject();
        jsonList.put(JSON_ATTRIBUT_NAME_NAME, iList.getName());
        jsonList.put(JSON_ATTRIBUT_NAME_LABEL, iList.getLabel());
        jsonList.put("@type", getListTypeFromInt(iList));
        // Only option lists expand their entries into "values"; other list kinds carry just name,
        // label and type.
        if (iList instanceof PortalOptionList) {
            JSONArray jsonValues = new JSONArray();
            for (Object opt : ((PortalOptionList)iList).getOptions()) {
                // Entries that are not Option instances are skipped, so "values" may be shorter
                // than the option collection.
                if (opt instanceof Option) {
                    Option option = (Option)opt;
                    JSONObject value = new JSONObject();
                    value.put("@key", option.getKey());
                    value.put("@value", option.getText());
                    jsonValues.put(value);
                }
            }
            jsonList.put("values", jsonValues);
        }
        return jsonList;
    }

    /**
     * Maps the property's type code to a label, for example 3 gives "STRING" and an unlisted code
     * such as 1 gives "UNKNOWN".
     */
    private String getPropertyTypeFromInt(IProperty iProperty) {
        String type;
        switch (iProperty.getType()) {
            case 2:
              type = "NUMBER";
              break;
            case 3:
              type = "STRING";
              break;
            case 4:
              type = "DATE";
              break;
            default:
              type = TYPE_KEY_UNKNOWN;
         }
        return type;
    }

    /**
     * Maps the index type code the same way: 1, 2 and 3 give labels, and 0 or any other code gives
     * "UNKNOWN".
     */
    private String getIndexTypeFromInt(IProperty iProperty) {
        String indexType;
        switch (iProperty.getIndexType()) {
            case 1:
              indexType = "KEYWORD";
              break;
            case 2:
              indexType = "TEXT";
              break;
            case 3:
              indexType = "BOTH";
              break;
            default:
              indexType = TYPE_KEY_UNKNOWN;
         }
        return indexType;
    }

    private String getListTypeFromInt(IList iList) {
        String listType;
        switch (iList.getType()) {
            // Codes run from 800 to 804 but 801 is not listed, so it maps to "UNKNOWN".
            case 800:
              listType = "OPTION";
              break;
            case 802:
              listType = "EXTERNAL";
              break;
            case 803:
              listType = "STORAGE";
              break;
            case 804:
              listType = "PORTAL";
              break;
            default:
              listType = TYPE_KEY_UNKNOWN;
         }
        return listType;
    }

    /**
     * A ModuleException is logged and turns into a null return, which processJSONViewRequest
     * reports as 404.
     */
    private ILibrary getLibrary(String libraryProtocoleUri) {
        ILibrary iLibrary = null;
        try {
            ILibraryModule libraryModule = Modules.getLibraryModule();
            iLibrary = (ILibrary) libraryModule.getElementByProtocolURI(libraryProtocoleUri);
        } catch (ModuleException e) {
            LOG.error("Unable to find library for protocol-uri : " + libraryProtocoleUri, e);
        }
        return iLibrary;
    } 
    
    private void serializeError(ResultError result, OutputStream os)
    {
        serializeError(result, os, "UTF-8");
    }    
    
    /**
     * The two-argument overload always passes "UTF-8", and an UnsupportedEncodingException is only
     * logged, leaving the response body empty.
     */
    private void serializeError(ResultError result, OutputStream os, String encoding)
    {    
        XStream xStream = getXStreamSerializer();
        try {
            xStream.toXML(result, new OutputStreamWriter(os,encoding));
        } catch (UnsupportedEncodingException e) {
            LOG.error("Error in XtendedFlownController serialize method : "+e.toString(), e);
        } 
    }

    private XStream getXStreamSerializer()
    {
        // JsonHierarchicalStreamDriver makes XStream write JSON instead of XML, NO_REFERENCES
        // writes repeated objects in full instead of as references, and processAnnotations applies
        // ResultError's XStream annotations; a new instance is built on each call.
        XStream xStream = new XStream(new JsonHierarchicalStreamDriver());
        xStream.setMode(XStream.NO_REFERENCES);
        xStream.processAnnotations(ResultError.class);
        return xStream;
    }
}
