/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.raven.appconfig;

import java.io.File;

/**
 * The folder in the user's home directory where an application keeps its data.
 */
public class ApplicationUserHome {

    private final String appName;

    /**
     * @param appName the application's name, e.g. "taverna-2.4.0"
     */
    public ApplicationUserHome(String appName) {
        this.appName = appName;
    }

    /**
     * @return the hidden folder named after the application in the user's home
     */
    public File getAppUserHome() {
        return new File(System.getProperty("user.home"), "." + appName);
    }
}
