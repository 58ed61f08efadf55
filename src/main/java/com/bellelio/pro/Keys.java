/*
 * Shared constants: relative temp and config folder paths, content-type labels, and quoted field
 * and record separator strings.
 */
package com.bellelio.pro;

public class Keys {

    public static final String LOCALPATH = "../temp/";
    public static final String LOCALPATH_PROPERTIES = "../config/";
    
    public static String blog = "Blog";
    public static String forum = "Forum";
    public static String wiki = "Wiki";
    public static String gallery = "Gallery";
    public static String activities = "Activities";
    public static String status = "Status";
    
    public static final String FIELD_SEPARATOR = "'****HFN**HFN**'";
    public static final String ITEM_EOL = "'**HFN******HFN'";
}
