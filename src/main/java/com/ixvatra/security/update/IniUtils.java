package com.ixvatra.security.update;

/**
 * Rules for reading the update ini files: the switch values, and which data_info.ini section
 * describes the download of a file.
 */
public class IniUtils {

    /**
     * The number in a switch value; 0 when it is missing or not a number.
     */
    public static int parseSwitchValue(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Switch value under key in the [version] section.
     */
    public static int getSwitch(DesFileParser ini, String key) {
        return parseSwitchValue(ini.getValue("version", key));
    }

    /**
     * Section of data_info.ini used to check an update of a file, by the same rule the updater
     * uses.
     */
    public static String getPatchSection(DesFileParser dataInfo, String id, String localVersion) {
        if (DataUpdateManager.getInstance().usesNewFormat()) {
            return getFileSectionNew(dataInfo, id, localVersion);
        }
        return getFileSection(dataInfo, id, localVersion);
    }

    /**
     * Old format: one section per file, named by the file id, holding the whole file.
     */
    public static String getFileSection(DesFileParser dataInfo, String id, String localVersion) {
        return id;
    }

    /**
     * New format: a patch from the installed version sits in section "id_localVersion"; without
     * one the whole-file section "id" is used.
     */
    public static String getFileSectionNew(DesFileParser dataInfo, String id, String localVersion) {
        String patch = id + "_" + localVersion;
        if (dataInfo.getValue(patch, "path") != null) {
            return patch;
        }
        return id;
    }
}
