// Stand-in for the host portal's library module error.
package com.axemble.vdoc.sdk.exceptions;

public class LibraryModuleException extends ModuleException {
}
