// Stand-in for the host portal's context of a user.
package com.axemble.vdoc.sdk.interfaces;

import com.axemble.vdoc.directory.domain.User;

public interface IContext {

    User getUser();
}
