// Stand-in for the host portal's option list of a library, read from the portal's data file.
package com.axemble.vdoc.sdk.impl;

import com.axemble.vdoc.sdk.interfaces.IList;

import java.util.ArrayList;
import java.util.List;

public class PortalOptionList implements IList {

    private String name;
    private String label;
    private List<Option> options = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getType() {
        return 800;
    }

    public List<Option> getOptions() {
        return options;
    }

    public static class Option {

        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }
    }
}
