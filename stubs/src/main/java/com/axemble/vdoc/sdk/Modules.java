// Stand-in for the host portal's module registry.
package com.axemble.vdoc.sdk;

import com.axemble.vdoc.sdk.impl.Portal;
import com.axemble.vdoc.sdk.modules.ILibraryModule;

public class Modules {

    public static ILibraryModule getLibraryModule() {
        return Portal.current;
    }
}
