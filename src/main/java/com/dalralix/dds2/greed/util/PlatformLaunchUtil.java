/*
 * Decides from the running process whether the application was started from a standalone
 * installation, using a boolean system property and the presence of a launcher class.
 */
package com.dalralix.dds2.greed.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformLaunchUtil {
  private static final Logger LOGGER = LoggerFactory.getLogger(PlatformLaunchUtil.class);

    /**
     * Either signal is enough; the class is probed only when the property is not true. Any
     * exception from reading the property is ignored.
     */
    public static boolean isStandAlone() {
        boolean isStandAlone = false;
    	try {
          isStandAlone = Boolean.getBoolean("exe4j.isInstall4j");
          if (isStandAlone) {
            return true;
          }
        } catch (Exception e) {
        }

        try {
            Class.forName("com.dalralix.launcher.PlatformFileAppender");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return isStandAlone;
    }

  /**
   * Reads the system property alone; an unset property gives false.
   */
  public static boolean launchedFromStandAloneInstallation() {
    boolean standAloneInstallation = false;

    try {
      standAloneInstallation = Boolean.getBoolean("exe4j.isInstall4j");
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }

    return standAloneInstallation;

  }
}
