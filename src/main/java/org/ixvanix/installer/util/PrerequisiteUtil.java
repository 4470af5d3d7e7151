/*
 * Finds which system packages, required by installable packages, are missing on an Ubuntu-style
 * Linux host. parsePrerequisties turns a package-list file into (package name, prerequisite
 * string) records. checkPrerequisities reads the Ubuntu release through PlatformUtil and hands
 * each record to addNotInstalledPrerequisites, which filters entries by release and queries dpkg.
 * A shared result map and a set of already checked names carry state between records, so the order
 * of the list decides which requesters get recorded.
 */
package org.ixvanix.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.stream.FileImageInputStream;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.model.PrerequisitesInfo;

public class PrerequisiteUtil {

    private static final String C_PREREQUISITES = "C-Prerequisites";
    private static final String PACKAGE = "Package";
    private static final Logger logger = Log.getLogger(PrerequisiteUtil.class);

    /**
     * Reads the file line by line: a "Package" line sets the current name, and each
     * "C-Prerequisites" line adds one record pairing the text after its colon with the latest
     * name. For example, "Package: sdk" then "C-Prerequisites: gcc, make" gives ("sdk", "gcc,
     * make"). A null or absent file gives an empty list, and a read error is logged and returns
     * the records read so far.
     */
    public static ArrayList<PrerequisitesInfo> parsePrerequisties(File installedPackageList) {

        ArrayList<PrerequisitesInfo> listPrerequisites = new ArrayList<PrerequisitesInfo>();

        if (installedPackageList != null && installedPackageList.exists()) {

            try (FileImageInputStream fiis = new FileImageInputStream(installedPackageList)) {
                String readLine = "";
                // Starts empty, so a prerequisites line that comes before any Package line is
                // recorded under an empty name.
                String currentPackageName = "";
                String currentPrerequisites = "";

                while ((readLine = fiis.readLine()) != null) {
                    if (readLine.startsWith(PACKAGE)) {
                        currentPackageName = readLine.replaceFirst(PACKAGE, "").replaceFirst(":", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (readLine.startsWith(C_PREREQUISITES)) {
                        currentPrerequisites = readLine.replaceFirst(C_PREREQUISITES, "").replaceFirst(":", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$

                        listPrerequisites.add(new PrerequisitesInfo(currentPackageName, currentPrerequisites));
                    }
                }

            } catch (FileNotFoundException e) {
                logger.throwing(e);
            } catch (IOException e) {
                logger.throwing(e);
            }
        }

        return listPrerequisites;
    }

    /**
     * Returns null when getUbuntuVersion yields null, such as off Linux, so callers must check for
     * null. Otherwise it returns a map, empty when nothing is missing, from each missing package
     * to the names of the packages that require it.
     */
    public static Map<String, List<String>> checkPrerequisities(List<PrerequisitesInfo> prerequisitesInfoList) {
        
        Map<String, List<String>> notInstalledPrerequistiesMap = null;

        String ubuntuVersion = PlatformUtil.getUbuntuVersion();

        if (ubuntuVersion == null) {
            return notInstalledPrerequistiesMap;
        }

        notInstalledPrerequistiesMap = new HashMap<>();

        HashSet<String> alreadyCheckedSet = new HashSet<>();

        logger.info("Checking prerequisities start ..."); //$NON-NLS-1$

        // Resolve prerequisities and make a list of not installed prerequisites
        for (PrerequisitesInfo preInfo : prerequisitesInfoList) {

            addNotInstalledPrerequisites(ubuntuVersion, notInstalledPrerequistiesMap, alreadyCheckedSet, preInfo);
        }

        logger.info("Checking prerequisities end ..."); //$NON-NLS-1$

        return notInstalledPrerequistiesMap;
    }

    /**
     * Splits the prerequisite string on commas and checks each trimmed entry. An entry with a
     * bracketed version list is kept only when that list contains the exact string from
     * getUbuntuVersion, and is then cut to the text before the bracket; for example, "gcc [16.04
     * 18.04]" on "16.04" becomes "gcc", while on "14.04" it is skipped.
     */
    private static void addNotInstalledPrerequisites(String ubuntuVersion, Map<String, List<String>> notInstalledPrerequistiesMap, HashSet<String> alreadyCheckedSet,
            PrerequisitesInfo pkg) {
        String prerequisites = pkg.getPrerequisites();

        if (prerequisites != null && prerequisites.length() > 0) {

            prerequisites = prerequisites.trim();

            String[] split = prerequisites.split(","); //$NON-NLS-1$

            for (String requiredPackage : split) {
                String requiredPkg = requiredPackage.trim();

                // libc6-amd64 [ubuntu15.04 ubuntu15.10 ubuntu16.04]
                if (requiredPkg.contains("[")) { //$NON-NLS-1$
                    String requiredVersion = requiredPkg.substring(requiredPkg.indexOf("[") + 1, requiredPkg.indexOf("]")).trim(); //$NON-NLS-1$ //$NON-NLS-2$
                    String[] versionSplit = requiredVersion.split(" "); //$NON-NLS-1$
                    List<String> versionList = Arrays.asList(versionSplit);

                    // check if current ubuntu version exists in the list
                    if (versionList.contains(ubuntuVersion)) {
                        // ubuntu versions are the same
                        requiredPkg = requiredPkg.substring(0, requiredPkg.indexOf("[")).trim(); //$NON-NLS-1$
                    } else {
                        // in case of ubuntu version is not in list
                        continue;
                    }
                }

                // check if this is already checked prerequisite
                if (alreadyCheckedSet.contains(requiredPkg)) {

                    if (notInstalledPrerequistiesMap.containsKey(requiredPkg)) {

                        List<String> list = notInstalledPrerequistiesMap.get(requiredPkg);

                        if (!list.contains(pkg.getPackageName())) {
                            list.add(pkg.getPackageName());
                        }

                        notInstalledPrerequistiesMap.put(requiredPkg, list);
                    }

                } else {
                    // Marked as checked before the query, so a package whose dpkg call fails never
                    // enters the map, and later requests for it are ignored too.
                    alreadyCheckedSet.add(requiredPkg);

                    ProcessBuilder pb = new ProcessBuilder("dpkg", "-l", requiredPkg); //$NON-NLS-1$ //$NON-NLS-2$
                    BufferedReader read;
                    Process proc = null;

                    try {
                        proc = pb.start();
                        read = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                        String line = null;
                        int count = 0;
                        // Get STDOUT, counting only lines of installed packages
                        while ((line = read.readLine()) != null) {
                            // In dpkg -l output, lines beginning with "ii" are packages marked for
                            // install and installed. The name test is a substring match, so any
                            // such line containing the name counts.
                            if (line.startsWith("ii") && line.contains(requiredPkg)) { //$NON-NLS-1$
                                count++;
                            }
                        }

                        // No matching installed line means the package is missing; it is recorded
                        // with the current requester as its first dependent.
                        if (count == 0) {
                            if (notInstalledPrerequistiesMap.containsKey(requiredPkg)) {
                                List<String> list = notInstalledPrerequistiesMap.get(requiredPkg);

                                list.add(pkg.getPackageName());

                                notInstalledPrerequistiesMap.remove(requiredPkg);
                                notInstalledPrerequistiesMap.put(requiredPkg, list);
                            } else {
                                List<String> notInstalledList = new ArrayList<>();
                                notInstalledList.add(pkg.getPackageName());

                                notInstalledPrerequistiesMap.put(requiredPkg, notInstalledList);

                                // The trace shows the requester's whole prerequisite string, not
                                // only the missing entry.
                                logger.trace("\t[" + pkg.getPackageName() + "] needs these packages : " + prerequisites); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }

                        // Waits only after stdout is fully read, then destroys the process; the
                        // finally block destroys it again if an exception skipped this.
                        proc.waitFor();
                        proc.destroy();
                    } catch (IOException e) {
                        logger.error(e.getMessage());
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage());
                        Thread.currentThread().interrupt();
                    } finally {
                        if (proc != null) {
                            proc.destroy();
                        }
                    }
                }
            }
        }
    }
}
