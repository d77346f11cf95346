// Stand-in for the host portal's property of a resource definition, read from the portal's data file.
package com.axemble.vdoc.sdk.impl;

import com.axemble.vdoc.sdk.interfaces.ILibrary;
import com.axemble.vdoc.sdk.interfaces.IList;
import com.axemble.vdoc.sdk.interfaces.IProperty;

public class PortalProperty implements IProperty {

    private String name;
    private String label;
    private int type;
    private int indexType;
    private boolean collection;
    private String defaultValue;
    private String list;
    private DisplaySettings displaySettings = new DisplaySettings();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    @Override
    public boolean isCollection() {
        return collection;
    }

    @Override
    public boolean hasList() {
        return list != null;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getIndexType() {
        return indexType;
    }

    public IList getList(ILibrary library) {
        return ((Portal.Library) library).lists.stream()
                .filter(optionList -> list.equals(optionList.getName())).findFirst().orElse(null);
    }
}
