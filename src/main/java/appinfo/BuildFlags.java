/*
 * Reports whether the running app is a release build, computed once from the installed
 * application's debuggable flag.
 */
package appinfo;

import android.content.pm.ApplicationInfo;

import m.lottegfr.kway.MainApplication;

/**
 * Build kind of the running app: a release build is one installed as not debuggable.
 */
public final class BuildFlags {
    /**
     * Evaluated when the class loads, so MainApplication.getInstance() must already return the
     * application the first time this field is read.
     */
    public static final boolean isRelease = (MainApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
}
