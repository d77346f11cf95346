// Stand-in for the host portal's library module.
package com.axemble.vdoc.sdk.modules;

import com.axemble.vdoc.sdk.exceptions.LibraryModuleException;
import com.axemble.vdoc.sdk.exceptions.ModuleException;
import com.axemble.vdoc.sdk.interfaces.IContext;
import com.axemble.vdoc.sdk.interfaces.ILibrary;
import com.axemble.vdoc.sdk.interfaces.IResourceDefinition;

import java.util.List;

public interface ILibraryModule {

    IContext getLoggedOnUserContext();

    List<? extends IResourceDefinition> getResourceDefinitions(IContext context, ILibrary library) throws LibraryModuleException;

    Object getElementByProtocolURI(String protocolURI) throws ModuleException;
}
