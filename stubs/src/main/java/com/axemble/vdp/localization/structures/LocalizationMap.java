// Stand-in for the host portal's translations: the "localization" bundle, else the key itself.
package com.axemble.vdp.localization.structures;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizationMap {

    public static String getString(String key, String language, boolean useDefault) {
        try {
            return ResourceBundle.getBundle("localization", new Locale(language)).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
