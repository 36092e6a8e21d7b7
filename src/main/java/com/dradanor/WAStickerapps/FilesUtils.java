/*
 * Finds a pack's identifier from the files of a folder that a pack was unzipped into.
 */
package com.dradanor.WAStickerapps;

import java.io.File;

public class FilesUtils {
    /**
     * The identifier of the pack unzipped in dir: the base name of its .json file, "" when there
     * is none.
     */
    public static String getActualIDOfPack(String dir) {
        // list() gives null when dir is not a readable folder, and the result is then "". File
        // order is not fixed, so with several .json files any one may win; a folder holding
        // abc.json gives abc.
        String[] nombres = new File(dir).list();
        if (nombres != null) {
            for (String nombre : nombres) {
                if (nombre.endsWith(".json")) {
                    return nombre.substring(0, nombre.length() - ".json".length());
                }
            }
        }
        return "";
    }
}
