// Stand-in for the host portal's property of a resource definition.
package com.axemble.vdoc.sdk.interfaces;

public interface IProperty {

    String getName();

    String getLabel();

    DisplaySettings getDisplaySettings();

    boolean isCollection();

    boolean hasList();

    Object getDefaultValue();

    int getType();

    int getIndexType();

    class DisplaySettings {

        private boolean mandatory;
        private int maxChars;
        private String type;
        private int nbOfRows;
        private int size;

        public boolean isMandatory() {
            return mandatory;
        }

        public int getMaxChars() {
            return maxChars;
        }

        public String getType() {
            return type;
        }

        public int getNbOfRows() {
            return nbOfRows;
        }

        public int getSize() {
            return size;
        }
    }
}
