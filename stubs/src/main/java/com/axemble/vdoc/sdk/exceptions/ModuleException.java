// Stand-in for the host portal's module error.
package com.axemble.vdoc.sdk.exceptions;

public class ModuleException extends Exception {
}
