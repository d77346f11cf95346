// Stand-in for the host portal's resource definition of a library.
package com.axemble.vdoc.sdk.interfaces;

import java.util.List;

public interface IResourceDefinition {

    String getName();

    String getLabel();

    String getProtocolURI();

    List<? extends IProperty> getProperties();
}
