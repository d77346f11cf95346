// Stand-in for the host portal's list of a library.
package com.axemble.vdoc.sdk.interfaces;

public interface IList {

    String getName();

    String getLabel();

    int getType();
}
