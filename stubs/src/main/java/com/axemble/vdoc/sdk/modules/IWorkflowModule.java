// Stand-in for the host portal's workflow module.
package com.axemble.vdoc.sdk.modules;

import com.axemble.vdoc.directory.domain.User;

public interface IWorkflowModule {

    User getLoggedOnUser();
}
