/*
 * Identifies the host operating system and data model once, at class initialization, as a bit
 * flag. It answers platform and Java-runtime questions from that flag and from JVM system
 * properties. The OS tests mask CURRENT_PLATFORM against grouped flags, and the Java checks parse
 * the specification version as a number. Two methods start external processes, a shell pipeline
 * over /etc/lsb-release on Linux and java -version through cmd on Windows; they read the output
 * and destroy the process before returning.
 */
package org.ixvanix.installer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;

public class PlatformUtil {
    // 32, 64bit platform constants
    public static final int UNKNOWN         = 0;
    /**
     * Each platform gets its own single bit, so platforms can be OR-ed into the group masks below
     * and tested with a bitwise AND; UNKNOWN, being zero, matches no group.
     */
    public static final int LINUX_32        = 1 << 0;
    public static final int LINUX_64        = 1 << 2;
    public static final int WINDOWS_32      = 1 << 3;
    public static final int WINDOWS_64      = 1 << 4;
    public static final int MACOS_32        = 1 << 5;
    public static final int MACOS_64        = 1 << 6;
    public static final int UBUNTU_32       = 1 << 7;
    public static final int UBUNTU_64       = 1 << 8;

    /**
     * A platform is in a group when its bit is set in the mask. GENERIC_LINUX already contains
     * both Ubuntu bits, so OR-ing it with GENERIC_UBUNTU in isLinux gives the same mask, 389
     * (1|4|128|256).
     */
    public static final int GENERIC_LINUX   = LINUX_32 | LINUX_64 | UBUNTU_32 | UBUNTU_64;
    public static final int GENERIC_WINDOWS = WINDOWS_32 | WINDOWS_64;
    public static final int GENERIC_MACOS   = MACOS_32 | MACOS_64;
    public static final int GENERIC_UBUNTU  = UBUNTU_32 | UBUNTU_64;


    /**
     * Compared as strings with the sun.arch.data.model property, which is read as text such as
     * "64".
     */
    public static final String DATA_MODEL_32 = "32";
    public static final String DATA_MODEL_64 = "64";

    /**
     * Lower-case prefix of the version line from java -version, matched only after the line itself
     * is lower-cased.
     */
    private static final String JAVA_VERSION_MSG = "java version";

    /**
     * Evaluated once when the class is initialized. On an OS or data model that getCurrentPlatform
     * rejects, it throws and the class fails to initialize, so every static member depends on a
     * supported platform.
     */
    public static final int CURRENT_PLATFORM = getCurrentPlatform();
    public static final String CURRENT_CHARSET = System.getProperty("sun.jnu.encoding");
    /**
     * Lower-cased so the contains checks in isInstalledOpenJDK ignore case; JAVA_VERSION is later
     * parsed as a number by isUnderJava8 and isJava9.
     */
    public static final String JRE_NAME = System.getProperty("java.runtime.name").toLowerCase();
    public static final String JVM_NAME = System.getProperty("java.vm.name").toLowerCase();
    public static final String JAVA_VERSION = System.getProperty("java.specification.version").toLowerCase();
    public static final String JAVA_SIX = "1.6";
    public static final String JAVA_EIGHT = "1.8";
    /**
     * The minimum version: isUnderJava8 compares it numerically, and isCorrectJavaSystemPath
     * compares it as a three-character string.
     */
    private static final String SUPPORT_JAVA_VERSION = JAVA_EIGHT;

    /**
     * Builds a multi-line report with one "label : value" line per property; a missing property is
     * concatenated as the text null.
     */
    public static String getPlatformInfo() {

        String info = "";

        info += "OS Name            : " + System.getProperty("os.name") + "\n";
        info += "OS Version         : " + System.getProperty("os.version") + "\n";
        info += "Data Model         : " + System.getProperty("sun.arch.data.model") + "\n";

        // The contents of /etc/lsb-release are added only when the platform is exactly LINUX_32,
        // not for the other Linux flags.
        if (CURRENT_PLATFORM == LINUX_32) {
            String filePath = "/etc/lsb-release";
            info += FileUtil.readAllTextFromFile(filePath, true) + "\n";
        }

        info += "java runtime name  : " + System.getProperty("java.runtime.name") + "\n";
        info += "java vm name       : " + System.getProperty("java.vm.name") + "\n";
        info += "java vm version    : " + System.getProperty("java.vm.version") + "\n";
        info += "java spec. version : " + System.getProperty("java.specification.version") + "\n";
        info += "java version       : " + System.getProperty("java.version") + "\n";

        return info;
    }

    /**
     * Maps the os.name prefix and sun.arch.data.model to one flag; for example, "Windows 10" with
     * "64" gives WINDOWS_64, which is 16. Linux or Windows with any other data model, and any
     * other OS name, throw an unsupported-platform IMFatalException.
     */
    private static int getCurrentPlatform() {
        String os = System.getProperty("os.name");
        String dataModel = System.getProperty("sun.arch.data.model");

        // For Linux
        if (os.startsWith("Linux")) {
            if (dataModel.equals(DATA_MODEL_32)) {
                return LINUX_32;
            }
            if (dataModel.equals(DATA_MODEL_64)) {
                return LINUX_64;
            }
            throw new IMFatalException(ErrorController.ErrorCode.UNSUPPORTED_PLATFORM);
        }

        // For Windows
        if (os.startsWith("Windows")) {
            if (dataModel.equals(DATA_MODEL_32)) {
                return WINDOWS_32;
            }
            if (dataModel.equals(DATA_MODEL_64)) {
                return WINDOWS_64;
            }
            throw new IMFatalException(ErrorController.ErrorCode.UNSUPPORTED_PLATFORM);
        }
        // For Mac OS
        if (os.startsWith("Mac OS")) {
            // Any Mac OS name yields MACOS_64, whatever the data model is.
            return MACOS_64;
        }

        throw new IMFatalException(ErrorController.ErrorCode.UNSUPPORTED_PLATFORM);
    }

    public static boolean isLinux() {
        // Worked example: on LINUX_64 the flag is 4, and 4 & 389 is 4, so the result is true; on
        // WINDOWS_64, 16 & 389 is 0, so it is false.
        return (CURRENT_PLATFORM & (GENERIC_LINUX | GENERIC_UBUNTU)) > 0;
    }

    public static boolean isMacOS() {
        return (CURRENT_PLATFORM & GENERIC_MACOS) > 0;
    }

    public static boolean isWindows() {
        return (CURRENT_PLATFORM & GENERIC_WINDOWS) > 0;
    }

    /**
     * Returns the DISTRIB_RELEASE value with quotes removed; for example, DISTRIB_RELEASE=16.04
     * gives "16.04". It returns null off Linux, when the pipeline prints nothing, or when starting
     * or reading the process fails.
     */
    public static String getUbuntuVersion() {
        if (isLinux()) {
            // The command uses pipes, so it must run through /bin/sh -c rather than as separate
            // process arguments.
            String cmd = "cat /etc/lsb-release | grep DISTRIB_RELEASE | sed 's/\"//g' | awk -F= '{print $2}'";
            ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd);
            BufferedReader read;
            Process proc = null;

            try {
                proc = pb.start();
                read = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                String line = null;

                // Only the first output line is used and is returned at once; the finally block
                // still destroys the process on that early return.
                if ((line = read.readLine()) != null) {
                    return line.trim();
                }

                proc.waitFor();

                proc.destroy();
            } catch (IOException e) {
                return null;
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers, then falls through to return null.
                Thread.currentThread().interrupt();
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }

        return null;
    }

    /**
     * True when the running Java is an OpenJDK build, by its runtime or VM name.
     */
    public static boolean isInstalledOpenJDK() {
        return JRE_NAME.contains("openjdk") || JVM_NAME.contains("openjdk");
    }

    /**
     * OpenJDK is supported on Linux, not on Windows or macOS.
     */
    public static boolean isAvailOpenJDK() {
        return isLinux();
    }

    /**
     * Parses the specification version as a double: "1.7" gives true, "1.8" gives false, and "11"
     * gives 11.0, so false. An unparsable version is logged and treated as too old.
     */
    public static boolean isUnderJava8(Logger logger) {
        try {
            double currentJava = Double.parseDouble(JAVA_VERSION);
            double target = Double.parseDouble(SUPPORT_JAVA_VERSION);

            return currentJava < target;
        } catch (Exception e) {
            logger.throwing(e);
            logger.warn("Java version format is not correct");
            return true;
        }
    }

    /**
     * True for "9", "11" and later, since each is at least 9.0, and false for "1.8"; a parse
     * failure also returns true.
     */
    public static boolean isJava9(Logger logger) {
        try {
            double currentJava = Double.parseDouble(JAVA_VERSION);

            return currentJava >= 9.0;
        } catch (Exception e) {
            logger.throwing(e);
            logger.warn("Java version format is not correct");
            return true;
        }
    }

    /**
     * On Windows only, runs java -version through cmd to see which java the PATH resolves to, and
     * returns a formatted warning when it is below SUPPORT_JAVA_VERSION. In every other case,
     * including other systems and any failure, it returns an empty string.
     */
    public static String isCorrectJavaSystemPath(Logger logger) {
        String returnMessage = "";
        String specificationVersion = SUPPORT_JAVA_VERSION;
        // %s receives the three-character version that was found, and %n gives the platform line
        // separator.
        String message = "The environment variables for your default Java Development Kit (JDK, %s) are not properly set to run Tizen Studio.%nPlease, change the PATH or the symlink of the default JDK for running proper Java.%n";

        if (isWindows()) {
            String[] cmd = {"cmd", "/c", "java", "-version"};

            ProcessBuilder pb = new ProcessBuilder(cmd);
            BufferedReader read;
            Process proc = null;

            try {
                String line = null;

                pb.redirectError();

                proc = pb.start();

                read = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                // Get STDOUT
                while ((line = read.readLine()) != null) {
                    // java version "1.8.0_151"
                    if (line.toLowerCase().startsWith(JAVA_VERSION_MSG)) {
                        String version = line.toLowerCase().replace(JAVA_VERSION_MSG, "").replace("\"", "").trim();
                        // Keeps the first three characters and compares them as strings:
                        // "1.7.0_80" gives "1.7", which sorts before "1.8", so the warning is set.
                        // "11.0.2" gives "11.", which sorts after "1.8" because '1' is greater
                        // than '.'. A version shorter than three characters, such as "9", throws
                        // here and is only logged by the last catch.
                        String majorVersion = version.substring(0, 3);

                        // Only versions below the target set the message, and a later matching
                        // line overwrites an earlier one.
                        if (majorVersion.compareTo(specificationVersion) < 0) {
                            returnMessage = String.format(message, majorVersion);
                        }
                    }
                }

                // Get STDERR
                read = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

                while ((line = read.readLine()) != null) {
                    // java version "1.8.0_151"
                    if (line.toLowerCase().startsWith(JAVA_VERSION_MSG)) {
                        String version = line.toLowerCase().replace(JAVA_VERSION_MSG, "").replace("\"", "").trim();
                        String majorVersion = version.substring(0, 3);

                        if (majorVersion.compareTo(specificationVersion) < 0) {
                            returnMessage = String.format(message, majorVersion);
                        }
                    }
                }
                // Waits only after both streams are drained, then destroys the process; the
                // finally block destroys it again if an exception skipped this.
                proc.waitFor();
                proc.destroy();
            } catch (IOException e) {
                logger.error(e.getMessage());
                System.out.println(e.getMessage());
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.error(e.getMessage());
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }

        return returnMessage;
    }

}
