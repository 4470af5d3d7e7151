/*
 * Prepares an installation when the object is constructed, then performs two later file-writing
 * steps. The constructor runs init once. In order, init checks the Java runtime, pulls the
 * installed-package list out of the image archive on Linux, opens the image as a ZipMultiLibrary,
 * sizes the install, resolves and validates the target directory, checks free disk space, and
 * reads VERSION and TITLE files from the working directory. The results land in fields and in the
 * shared Config. makeSdkInfoFile and loadAndSavePostInstallPackages read them later. Fatal checks
 * raise IMFatalException out of the constructor, while softer problems only mark the install
 * directory unavailable in Config or record an ErrorController message.
 */
package org.ixvanix.installer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.model.SDKImageInfo;
import org.ixvanix.installer.ui.wizard.UiInitializeUtil;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.PlatformUtil;

public class InstallController {
        private static final Logger logger = Log.getLogger(InstallController.class);

		/**
		 * Chooses console output over dialogs in the Java checks, decides whether a bad explicit
		 * path is fatal, and selects which "cli"/"ui" post-install entries apply.
		 */
		private boolean isCli = false;
        private SDKImageInfo sdkImageInfo;
        private ZipMultiLibrary zipLibrary;
        private Config config;
        private CLIOptions options;
        private long initializeTime = 0;
        private String version = "";
        /**
         * Created with the object and handed to extraction work through getExtractThread. It stays
         * usable until shutdownExtractThread stops it, and no new pool is made afterwards.
         */
        private ExecutorService extractThread = Executors.newFixedThreadPool(4);
        /**
         * Archive-relative path of the package list, set only when extraction is attempted on
         * Linux.
         */
        private String installedPackageListPath;
        /**
         * Stays null unless the Linux extraction reached its last step. Callers of
         * getInstalledFile must handle null on other platforms and after a failed extraction.
         */
        private File   installedFile = null;
        /**
         * Built-in title used until a non-empty INSTALLER_TITLE entry in a TITLE file replaces it.
         */
        private String customTitle = "Tizen Studio";
        private boolean isCustomTitle = false;
        private boolean isMBCSCheck = false;
        /**
         * Set only by loadAndSavePostInstallPackages, once it finds at least one missing
         * post-install package.
         */
        private boolean existPostinstallPackage = false;
        
        /**
         * Any IMFatalException from init propagates, so a constructed instance always has its zip
         * library, image info and install directory set.
         */
        public InstallController(boolean isCli, Config config,
                        CLIOptions options) throws IMFatalException {
                logger.trace(this.getClass().getName() + " constructor start.");

                this.isCli = isCli;
                this.config = config;
                this.options = options;

                // The timing wraps only init, so initializeTime is the wall-clock milliseconds of
                // all startup checks and loading.
                long startTime = System.currentTimeMillis();
                init();
                long endTime = System.currentTimeMillis();

                initializeTime = endTime - startTime;
                logger.trace("Total initialize Time : " + initializeTime);

                logger.trace(this.getClass().getName() + " constructor end.");
        }

        public SDKImageInfo getSdkImageInfo() {
                return sdkImageInfo;
        }

        public ZipMultiLibrary getZipLibrary() {
                return zipLibrary;
        }

        public Config getConfig() {
                return config;
        }

        public long getInitializeTime() {
                return initializeTime;
        }

        public ExecutorService getExtractThread() {
                return extractThread;
        }

        public void shutdownExtractThread() {
                // isTerminated implies isShutdown, so the loop ends only once the pool has
                // terminated. Each pass repeats shutdown and shutdownNow, and shutdownNow
                // interrupts running tasks, so queued extraction work is dropped rather than
                // awaited.
                while (!extractThread.isShutdown() || !extractThread.isTerminated()) {
                        extractThread.shutdown();
                        extractThread.shutdownNow();
                }
        }

        public long getTotalUnzipTime() {
                // zipLibrary is assigned during construction, so this is non-null for any
                // constructed instance.
                return this.zipLibrary.getTotalUnzipTime();
        }

        public CLIOptions getOption() {
                return options;
        }

        /**
         * The order matters. The Java check runs first so an unusable runtime fails before the
         * archive is opened. initZipLibrary must precede initSDKImageInfo, which reads its unzip
         * size. checkAndSetDirectory must precede checkDiskSpace, which measures the directory it
         * stores in Config.
         */
        private void init() throws IMFatalException {
                if ( !options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.NO_JAVA_CHECK) ) {
                        this.checkInstalledJava();    
                } 
                
                if ( PlatformUtil.isLinux() ) {
                    // Extraction failure is swallowed here, so installedFile simply stays null and
                    // startup continues.
                    try {
                            extractInstalledPackageListFile();
                    } catch ( IMFatalException e ) {
                    }
                }
                
                if ( options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.MBCS_CHECK) ) {
                    isMBCSCheck = true; 
                }
                
                initZipLibrary(config.getConfigValue(Config.ConfigOptions.TARGET_IMAGE_FILE_NAME));                
                initSDKImageInfo();
                checkAndSetDirectory();
                checkDiskSpace();
                loadVersion();
                loadCustomTitle();
        }
        
        /**
         * Unzips only .info/installedpackage.list from the image into the image's own directory
         * and records where it landed. Every failure inside the try, including a file name with no
         * parent directory, is rethrown as the same "Fail to extract" IMFatalException. The
         * temporary ZipMultiLibrary is closed in every case.
         */
        private void extractInstalledPackageListFile() throws IMFatalException {
            ZipMultiLibrary zml = null;
            
            try {
                String fileName = config.getConfigValue(Config.ConfigOptions.TARGET_IMAGE_FILE_NAME);

                File zipfile = new File(fileName);
                installedPackageListPath = ".info" + File.separator + "installedpackage.list";
                zml = new ZipMultiLibrary(fileName);
                
                ArrayList<String> fileNames = new ArrayList<String>();
                fileNames.add(".info" + File.separator + "installedpackage.list");
                zml.unzipSelectedList(zipfile.getParent(), fileNames);
                
                File parentFile = zipfile.getParentFile();
                
                if (parentFile == null) {
                    installedFile = null;
                    throw new IMFatalException("Fail to extract");
                } else {
                    // This runs last in the try, so installedFile is only non-null when the unzip
                    // call returned normally.
                    installedFile = new File(parentFile.getAbsolutePath(), installedPackageListPath);
                }
            } catch (Exception e) {
                throw new IMFatalException("Fail to extract");
            } finally {
                if (zml != null) {
                    zml.close();
                }
            }
        }
        
        public File getInstalledFile() {
            return installedFile;
        }
        
        public boolean isMBCSCheck() {
            return isMBCSCheck;
        }
        
        public String getVersion() {
                return version;
        }

        public boolean isExistPostinstallPackage() {
            return existPostinstallPackage;
        }

        /**
         * VERSION is resolved against the working directory. "0.0.1" is used only when the file is
         * missing. A file with no "Version:" line yields an empty version.
         */
        private void loadVersion() {
                File readFile = new File("VERSION");

                if (readFile == null || !readFile.exists()) {
                        logger.trace("Sorry. There is no version file. set default version.");
                        version = "0.0.1";
                } else {
                        version = loadVersionFromFile(readFile);
                }
        }

        /**
         * An empty or absent INSTALLER_TITLE entry leaves both the default title and
         * isCustomTitle=false untouched.
         */
        private void loadCustomTitle() {
                File readFile = new File("TITLE");

                if (readFile != null && readFile.exists()) {
                        String loadCustomTitleFromFile = loadCustomTitleFromFile(readFile);
                        if (loadCustomTitleFromFile != null && !loadCustomTitleFromFile.isEmpty()) {
                                customTitle = loadCustomTitleFromFile;
                                isCustomTitle = true;
                        }
                }
        }

        public String getCustomTitle() {
                return customTitle;
        }

        public boolean isCustomTitle() {
                return isCustomTitle;
        }

        /**
         * Returns the first line starting with "Version:" with every occurrence of that prefix
         * removed and the result trimmed. For example, "Version: 2.1 " gives "2.1". Read errors
         * are printed and yield whatever was found so far, usually "".
         */
        private String loadVersionFromFile(File readFile) {
                String versionText = "";
                String read = "";
                BufferedReader bufferedReader = null;

                try {
                        bufferedReader = new BufferedReader(new FileReader(readFile));
                        while ((read = bufferedReader.readLine()) != null) {
                                if (read.startsWith("Version:")) {
                                        versionText = read.replace("Version:", "").trim();
                                        break;
                                }
                        }
                } catch (FileNotFoundException fe) {
                        System.out.println(fe);
                } catch (IOException ie) {
                        System.out.println(ie);
                } finally {
                        if (bufferedReader != null) {
                                try {
                                        bufferedReader.close();
                                } catch (IOException e) {
                                        System.out.println(e);
                                }
                        }
                }

                return versionText;
        }

        /**
         * Takes the first line starting with INSTALLER_TITLE=, removes the key, trims, and deletes
         * every double quote. For example, INSTALLER_TITLE="My Kit" becomes My Kit. It returns ""
         * when no such line exists or reading fails.
         */
        private String loadCustomTitleFromFile(File readFile) {
                String titleText = "";
                String read = "";
                BufferedReader bufferedReader = null;

                try {
                        bufferedReader = new BufferedReader(new FileReader(readFile));
                        while ((read = bufferedReader.readLine()) != null) {
                                if (read.startsWith("INSTALLER_TITLE=")) {
                                        titleText = read.replace("INSTALLER_TITLE=", "").trim().replace("\"", "");
                                        break;
                                }
                        }
                } catch (FileNotFoundException fe) {
                        System.out.println(fe);
                } catch (IOException ie) {
                        System.out.println(ie);
                } finally {
                        if (bufferedReader != null) {
                                try {
                                        bufferedReader.close();
                                } catch (IOException e) {
                                        System.out.println(e);
                                }
                        }
                }

                return titleText;
        }

        /**
         * This does not throw. It only records the outcome in Config, leaving the caller to act on
         * the unavailable directory.
         */
        private void checkDiskSpace() throws IMFatalException {
                logger.trace("checkDiskSpace start");

                long availableSpaceSize = PathUtil.getAvailableSpaceSize(this.config
                                .getInstallDirectory());
                // Equality counts as too little space. For example, 500 bytes free with a 500-byte
                // install size marks the directory unavailable.
                if (availableSpaceSize <= this.sdkImageInfo.getInstallSizeInLong()) {
                        logger.error(String
                                        .format("\tRequired disk space : %d, Remain disk space : %d",
                                                        this.sdkImageInfo.getInstallSizeInLong(),
                                                        availableSpaceSize));

                        this.config.setAvaliableInstallDirectory(false);
                } else {
                        logger.trace("\tDisk space is enough.");
                        logger.trace(String
                                        .format("\tRequired disk space : %d, Remain disk space : %d",
                                                        this.sdkImageInfo.getInstallSizeInLong(),
                                                        availableSpaceSize));
                }

                logger.trace("checkDiskSpace end");
        }

        /**
         * Resolves the target from the path option or the default, validates it, and stores it in
         * Config even when invalid. An invalid target only throws in CLI mode with an explicit
         * path option. Otherwise it marks Config unavailable.
         */
        private void checkAndSetDirectory() {
                logger.trace("checkAndSetDirectory start");

                String installDirectory = PathUtil.getDefaultInstallDirectory(options.getPathOption(), config);

                if (PlatformUtil.isLinux() || PlatformUtil.isMacOS() ) {
                        // Expand a leading "~" to the home directory.
                        if (installDirectory.startsWith("~")) {
                                // For example, "~/sdk" and "~sdk" both become "sdk" before being
                                // resolved under the home directory.
                                String replace = installDirectory.replaceFirst("~", "");
                                if (replace.startsWith("/")) {
                                        replace = replace.replaceFirst("/", "");
                                }
                                installDirectory = PathUtil.getFromHome(replace);
                        }

                        //  Check param directory is valid.
                        String property = System.getProperty("user.home");
                        // On Linux and macOS the target must lie under user.home, compared by whole
                        // path segments once "." and ".." are resolved.
                        if (!Paths.get(installDirectory).normalize().startsWith(property)) {
                                logger.trace("\tInstall target is not valid. => " + installDirectory);
                                ErrorController.setErrorMessage("Invalid the destination directory  => " + installDirectory);
                                config.setAvaliableInstallDirectory(false);
                                if (isCli && this.options.getPathOption() != null) {
                                    throw new IMFatalException("Invalid the destination directory  => " + installDirectory);
                                }
                        }
                }

                // The data location is derived from the unverified path, so it is stored alongside
                // it whatever the checks decide.
                String dataDirectory = PathUtil.getDataDirectory(new File(installDirectory));

                // Check installDirectory is valid.
                logger.trace("Verify install directory start");
                File checkInstallDirectoryFile = new File(installDirectory);
                // This is captured before mkdirs so that it names the highest directory that does
                // not exist yet. Deleting it later removes only what this check created.
                File createdDirectory = FileUtil.getFirstMissingDirectory(checkInstallDirectoryFile);
                logger.trace("\tInstall target is valid. => " + installDirectory);
                // A path that exists as a regular file fails this test. mkdirs then returns false
                // for it, so it ends in the final invalid branch.
                if (checkInstallDirectoryFile.exists()
                                && checkInstallDirectoryFile.isDirectory()) {
                        if (PathUtil.isAvaliableInstallDirectory(checkInstallDirectoryFile,
                                        installDirectory, this) != PathUtil.AvaliableDirectory.NO_ERROR) {
                                logger.trace("\tInstall target is not valid. => "
                                                + installDirectory);
                                this.config.setAvaliableInstallDirectory(false);
                                if (isCli && this.options.getPathOption() != null) {
                                    throw new IMFatalException("Invalid the destination directory  => " + installDirectory);
                                }
                        }
                } else if (checkInstallDirectoryFile.mkdirs()) {
                        if (PathUtil.isAvaliableInstallDirectory(checkInstallDirectoryFile,
                                        installDirectory, this) != PathUtil.AvaliableDirectory.NO_ERROR) {
                                logger.trace("\tInstall target is not valid. => "
                                                + installDirectory);
                                this.config.setAvaliableInstallDirectory(false);
                                if (isCli && this.options.getPathOption() != null) {
                                    throw new IMFatalException("Invalid the destination directory  => " + installDirectory);
                                }
                        }

                        // Parents that mkdirs created go too.
                        FileUtil.deleteDirectory(InstallController.class, null, createdDirectory);
                } else {
                        logger.trace("\tInstall target is not valid. => " + installDirectory);
                        this.config.setAvaliableInstallDirectory(false);
                        if (isCli && this.options.getPathOption() != null) {
                            throw new IMFatalException("Invalid the destination directory  => " + installDirectory);
                        }
                }

                logger.trace("Verify install directory end");

                this.config.setInstallDirectory(installDirectory);
                this.config.setDataLocation(dataDirectory);

                logger.trace("\tSDK installation directory : " + installDirectory);
                logger.trace("\tSDK data directory : " + dataDirectory);

                logger.trace("checkAndSetDirectory end");
        }

        /**
         * Opening the archive is fatal on failure. The failure is recorded in ErrorController as
         * an unsuccessful installation with the exception's message before being rethrown.
         */
        private void initZipLibrary(String fileName) throws IMFatalException {
                logger.trace("init zip library start.");
                try {
                        zipLibrary = new ZipMultiLibrary(fileName);
                } catch (Exception e) {
                        logger.error("initZipLibrary => " + e.getMessage());
                        ErrorController.setInstallationSuccess(false);
                        ErrorController.setErrorMessage(e.getMessage());
                        throw new IMFatalException(e.getMessage());
                }
                logger.trace("init zip library end.");
        }

        private void initSDKImageInfo() {
                this.sdkImageInfo = new SDKImageInfo();
                this.initInstallSize();
        }

		/**
		 * Throws with the UNSUPPORTED_JAVA message when checkingJava rejects the runtime. This is
		 * the only way that check can stop the installer.
		 */
		private void checkInstalledJava() {
				logger.trace("checkPrerequisites() start");
				boolean checkingJava = checkingJava(isCli);
				logger.trace("Return from checkingJava() => " + checkingJava);
				if ( !checkingJava ) {
					ErrorController.setInstallationSuccess(checkingJava);
					ErrorController.setError(ErrorController.ErrorCode.UNSUPPORTED_JAVA);
					logger.trace("checkPrerequisites() end with error => " + ErrorController.getErrorMessage());
	                throw new IMFatalException(ErrorController.getErrorMessage());
				} else {
					logger.trace("checkPrerequisites() end");
				}
        }

		/**
		 * Applies three gates in order: the Java system path, OpenJDK support on this OS, and a
		 * version of at least 8. Each failing gate prints a message and returns false in CLI mode.
		 * In UI mode it shows a dialog, and its answer decides whether to continue. For example,
		 * in UI mode a path warning accepted by the user moves on to the OpenJDK gate.
		 */
		private boolean checkingJava(boolean isCli) {
				logger.trace("Checking java");
                boolean result = false;

                // Check that the java system path settings are correct.
                String correctJavaSystemPath = PlatformUtil.isCorrectJavaSystemPath(logger);
                // An empty string from isCorrectJavaSystemPath means the path settings raised no
                // problem, so this gate is skipped.
                if ( !correctJavaSystemPath.isEmpty() ) {
                    if (isCli) {
                        System.out.print(correctJavaSystemPath);
                        result = false;
                    } else {
                        result = UiInitializeUtil.displayJavaPathIncorrectWarningMsgBox(correctJavaSystemPath + "\nDo you want to continue?", logger);
                    }

                    //if OK button is not clicked.
                    if ( !result ) {
                        return result;
                    }
                }

                // check that the current java is working java on this OS version
                // if you chose open JDK.
                if ( PlatformUtil.isInstalledOpenJDK()) {
                    logger.trace("OpenJDK is installed.");
                    if ( PlatformUtil.isAvailOpenJDK() ) {
                            logger.trace("OpenJDK available.");
                            result = true;
                    } else {
                            logger.trace("Do not using OpenJDK.");
                            if (!isCli) {
                                    result = UiInitializeUtil.displayOpenJDKWarningMsgBox(logger);
                            } else {
                                    System.out.print("OpenJDK is installed.\nThe Installer and Tizen Studio do not support the OpenJDK on current OS version.\n\nYou must install the Oracle JDK 8 or later.\nPlease go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n");
                                    result = false;
                            }
                    }
                } else {
                    logger.trace("Current java is working java - not open jdk");
                    result = true;
                }

                //if OK button is not clicked.
                if (!result) {
                    return result;
                }

                // check that the current java is working java version
                if ( PlatformUtil.isUnderJava8(logger) ) {
                        logger.trace("Installed java version is under 1.8.");
                        if (!isCli) {
                                result = UiInitializeUtil.displayJavaVersionWarningMsgBox(logger);
                        } else {
                                System.out.println("Java Development Kit (JDK) is not installed on your computer"
                                    + ", or the environment variables related to it are incorrect.\n\n"
                                    + "To use the Tizen Studio, you need to install the JDK 8 or later.\n"
                                    + "Please go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n");
                                result = false;
                        }
                } else {
                        logger.trace("Current java is working java version - not java 1.8");
                        result = true;
                }

                return result;
        }

        /**
         * Stores the raw byte count and a two-decimal display string. The unit is chosen by
         * comparison with ISDKInstallerConstants. For example, 1.5 × ONE_GIGABYTE prints "1.50
         * GB". A size of exactly ONE_MEGABYTE fails the strict > test and prints in Bytes.
         */
        private void initInstallSize() {
                long totalUnzipSize = this.zipLibrary.getTotalUnzipSize();
                this.sdkImageInfo.setInstallSizeInLong(totalUnzipSize);

                try {
                        if (totalUnzipSize >= ISDKInstallerConstants.ONE_GIGABYTE) {
                                this.sdkImageInfo.setInstallSize(String.format("%.2f GB",
                                                (float) totalUnzipSize / ISDKInstallerConstants.ONE_GIGABYTE));
                        } else if (totalUnzipSize < ISDKInstallerConstants.ONE_GIGABYTE
                                        && totalUnzipSize > ISDKInstallerConstants.ONE_MEGABYTE) {
                                this.sdkImageInfo.setInstallSize(String.format("%.2f MB",
                                                (float) totalUnzipSize / ISDKInstallerConstants.ONE_MEGABYTE));
                        } else {
                                this.sdkImageInfo.setInstallSize(String.format("%.2f Bytes",
                                                (float) totalUnzipSize));
                        }
                } catch (Exception e) {
                        logger.throwing(e);
                        throw new IMFatalException(ErrorController.ErrorCode.INVALID_INSTALL_SIZE);
                }
        }

        /**
         * Rewrites the SDK info file in the install directory as two label=path lines, for the
         * install path and the data location. An IOException is only logged, so the caller gets no
         * signal, and the file may be left partial.
         */
        public void makeSdkInfoFile() {
                File sdkInfo = new File(config.getInstallDirectory(),
                                config.getConfigValue(Config.ConfigOptions.SDK_INFO_FILE_NAME));

                if (sdkInfo.exists()) {
                        sdkInfo.delete();
                }
                
                BufferedWriter fw = null;
                FileOutputStream fos = null;
                OutputStreamWriter osw = null;
                try {
                    fos = new FileOutputStream(sdkInfo);
                    
                    // With MBCS checking on, the platform default charset is used. Otherwise the
                    // text is always UTF-8.
                    if ( isMBCSCheck ) {
                        osw = new OutputStreamWriter(fos);    
                        fw = new BufferedWriter(osw);
                    } else {
                        osw = new OutputStreamWriter(fos,"UTF-8");
                        fw = new BufferedWriter(osw);
                    }

                    fw.write(String.format("%s=%s",
                            config.getConfigValue(Config.ConfigOptions.SDK_INFO_LABEL_INSTALLED_PATH),
                            config.getInstallDirectory()));
                    fw.write(ISDKInstallerConstants.NEW_LINE);

                    fw.write(String.format("%s=%s",
                            config.getConfigValue(Config.ConfigOptions.SDK_INFO_LABEL_DATA_PATH),
                            config.getDataLocation()));
                    fw.write(ISDKInstallerConstants.NEW_LINE);
                    
                } catch (IOException e) {
                        logger.throwing(e);
                } finally {
                    try {
                        if (fw != null) {
                            fw.close();
                        }
                        
                        if (osw != null) {
                            osw.close();
                        }
                        
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        logger.throwing(e);
                    }
                }
        }
        
        /**
         * Reads .info/installedpackage.list under the install directory, collects post-install
         * packages that apply to this mode, drops those already installed, and writes the
         * remainder comma-separated to .info/postinstallpkg.list. If the list file is absent,
         * nothing happens and existPostinstallPackage stays false. Lines are matched by substring
         * anywhere in the line, not by line start.
         */
        public void loadAndSavePostInstallPackages() {
            Set<String> postInstallPackageSet = new HashSet<String>();
            Set<String> installedPackageSet = new HashSet<String>();
            Set<String> returnSet = new HashSet<String>();
            String fileName = PathUtil.get(getConfig().getInstallDirectory(), ".info","installedpackage.list");
            File installedpkg = new File(fileName);

            if (installedpkg.exists()) {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(installedpkg)));

                    String read = "";
                    while ((read = reader.readLine()) != null) {
                        // For example, "C-postinstall: a (cli), b, c (ui)" yields a and b in CLI
                        // mode, and b and c in UI mode. An entry with no target or target "all"
                        // applies to both modes.
                        if ( read.contains("C-postinstall:") || read.contains("C-postinstall :")) {
                            read = read.replace("C-postinstall:", "").replace("C-postinstall :", "").trim();
                            String[] packageArray = read.split(",");
                            if ( packageArray != null && packageArray.length > 0 ) {
                                for ( String data : packageArray) {
                                    // "a (cli)" becomes "a  cli", and the split on whitespace
                                    // gives name "a" and target "cli".
                                    data = data.replace("(", " ").replace(")", "").trim();
                                    String[] splitData = data.split("\\s+");
                                    String packageName = splitData[0];
                                    String supportTarget = (splitData.length > 1) ? splitData[1] : null;
                                    if ( supportTarget != null && !supportTarget.toLowerCase().equals("all") ) {
                                        if ( isCli && supportTarget.toLowerCase().equals("cli") ) {
                                            postInstallPackageSet.add(packageName);
                                        } else if ( !isCli && supportTarget.toLowerCase().equals("ui") ) {
                                            postInstallPackageSet.add(packageName);
                                        }
                                    } else {
                                        postInstallPackageSet.add(packageName);
                                    }
                                }
                            }
                        } else if ( read.contains("Package: ") || read.contains("Package : ") ) {
                            read = read.replace("Package: ", "").replace("Package : ", "").trim();
                            installedPackageSet.add(read);
                        }
                    }

                    // The iterator's remove is used so the set can shrink while it is being
                    // walked.
                    Iterator<String> postIterator = postInstallPackageSet.iterator();
                    while ( postIterator.hasNext() ) {
                        if( installedPackageSet.contains(postIterator.next()) ) {
                            postIterator.remove();
                        }
                    }
                    
                    // remove empty value
                    for ( String postPkgName : postInstallPackageSet ) {
                        if ( postPkgName != null && !postPkgName.isEmpty() ) {
                            returnSet.add(postPkgName);
                        }
                    }

                    if ( returnSet.size() > 0 ) {
                        File postinstallFile = new File(PathUtil.get(getConfig().getInstallDirectory(), ".info","postinstallpkg.list"));
                        if (postinstallFile.exists()) {
                            postinstallFile.delete();
                        }
                        
                        // The flag is set before writing, so it stays true even if the write below
                        // fails.
                        existPostinstallPackage = true;

                        BufferedWriter fw = null;
                        OutputStreamWriter osw = null;
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(postinstallFile);
                            
                            if ( isMBCSCheck ) {
                                osw = new OutputStreamWriter(fos);    
                                fw = new BufferedWriter(osw);
                            } else {
                                osw = new OutputStreamWriter(fos,"UTF-8");
                                fw = new BufferedWriter(osw);
                            }

                            // returnSet is known to be non-empty here, so the first next() cannot
                            // fail. The joined order follows HashSet iteration and is not fixed.
                            Iterator<String> iterator = returnSet.iterator();
                            fw.write(iterator.next());
                            
                            while(iterator.hasNext()) {
                                fw.write(",");
                                fw.write(iterator.next());
                            }

                            fw.write(ISDKInstallerConstants.NEW_LINE);
                            
                        } catch (IOException e) {
                            logger.throwing(e);
                        } catch (Exception e) {
                            logger.throwing(e);
                        } finally {
                            // An IOException from these closes escapes to the outer catch, where
                            // it is logged like a read error.
                            if (fw != null) {
                                fw.close();
                            }
                            
                            if (osw != null) {
                                osw.close();
                            }
                            
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                } catch (FileNotFoundException fe) {
                    logger.throwing(fe);
                } catch (IOException ie) {
                    logger.throwing(ie);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            logger.throwing(e);
                        }
                    }
                }
            }
        }
}
