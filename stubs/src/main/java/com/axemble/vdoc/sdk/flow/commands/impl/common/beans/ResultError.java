// Stand-in for the host portal's error result, serialized by XStream.
package com.axemble.vdoc.sdk.flow.commands.impl.common.beans;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("result")
public class ResultError {

    private final String status;
    private final String message;

    public ResultError(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
