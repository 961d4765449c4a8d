package com.ixtevan.VOFiles;

/**
 * The server's answer to the version check: version_code is the current app version as a decimal
 * integer string (Gson fills it from the JSON key of the same name).
 */
public class VoVersionCheck {

    private String version_code;

    public String getVersion_code() {
        return version_code;
    }
}
