/*
 * Gives every caller the same AnnoDataMgr, built once at class load.
 */
package com.belrozo.annotate;

public class AnnoUtil {
    private static final AnnoDataMgr sAnnoDataMgr = new AnnoDataMgr();

    public static AnnoDataMgr getAnnoDataMgr() {
        return sAnnoDataMgr;
    }
}
