package com.velmeno.www.kingsports.ModalClasses;

/**
 * The newest version of the app, under the database node "version_details".
 */
public class VersionDetails {

    private int versionCode;
    private boolean strict;

    public VersionDetails() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
