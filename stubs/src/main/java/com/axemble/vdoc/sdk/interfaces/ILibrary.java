// Stand-in for the host portal's library.
package com.axemble.vdoc.sdk.interfaces;

public interface ILibrary {
}
