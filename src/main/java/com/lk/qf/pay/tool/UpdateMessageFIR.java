/*
 * Holds update details for serialization. The static strings name JSON keys, and PATH maps to
 * "install_url" although the field is update_url.
 */
package com.lk.qf.pay.tool;

import java.io.Serializable;

public class UpdateMessageFIR implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public int version;
    public String update_url;
    public String versionShort;
    public String changelog;
    public static String NAME = "name";
    public static String VERSION = "version";
    public static String PATH = "install_url";
    public static String VERSIONSHORT = "versionShort";
    public static String CHANGELOG = "changelog";
}
