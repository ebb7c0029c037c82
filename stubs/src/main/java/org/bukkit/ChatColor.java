// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit;

public enum ChatColor {
    ;

    public static final char COLOR_CHAR = '\u00A7';

    /** Turns each altColorChar followed by a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar))
                + "(?=[0-9A-Fa-fK-Ok-oRrXx])", String.valueOf(COLOR_CHAR));
    }
}
