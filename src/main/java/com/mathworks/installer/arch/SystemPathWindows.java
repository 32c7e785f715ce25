/*
 * Edits the machine-wide Windows Path value stored in the registry under HKEY_LOCAL_MACHINE.
 * Removal cuts out every case-insensitive occurrence of an element followed by a semicolon and
 * writes the result back, keeping whatever trailing-semicolon style the stored value had. Adding
 * scans the path for bin directories whose executable reports a version, and inserts the new
 * element just before the first one that is not newer than the install version, or appends it.
 * Each operation reads the registry value afresh, so no path text is held between calls.
 */
package com.mathworks.installer.arch;

import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.arch.ProductVersionFinder;
import com.mathworks.util.VersionUtils;

import java.io.File;
import java.text.MessageFormat;

public class SystemPathWindows implements SystemPath {

    private InstWizardIntf app;

    private RegKey pathRegKey;
    
    private ProductVersionFinder productVersionFinder;
    
    private final String PATH_SEPARATOR = ";";
    
    public SystemPathWindows(InstWizardIntf app, ProductVersionFinder productVersionFinder) {
        this.app = app;
        // Every read and write in this class goes through this one key, the system-wide Path
        // value.
        this.pathRegKey = new RegKeyImpl(app,"HKEY_LOCAL_MACHINE",
                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment","Path");
        this.productVersionFinder = productVersionFinder;
    }

    public String getValue() {
        return pathRegKey.getValue();
    }
    
    /**
     * The rebuilt value is written even when nothing matched; in that case it equals the stored
     * value.
     */
    public void removeElement(String elementToRemove) {
        String newPathValue = rmDirFromPathStr(elementToRemove);
        pathRegKey.setValue(newPathValue);
    }
    
    /**
     * A guaranteed trailing separator lets the last element be matched as "dir;" just like the
     * others.
     */
    private String getValueWithSemicolon() {
        String path = getValue();
        if (path.endsWith(PATH_SEPARATOR)) 
            return path;
        return path + PATH_SEPARATOR;
    }

    private String rmDirFromPathStr(String installDir) {
        String pathStr = getValueWithSemicolon();
        // The target is matched together with its separator; removing C:\a from "C:\b;C:\A;" finds
        // "c:\a;" at the end and leaves "C:\b;".
        installDir = installDir + PATH_SEPARATOR;
        
        String pathStrLc = pathStr.toLowerCase();
        String targetStrLc = installDir.toLowerCase();
        
        // remove all instances of installDir from pathStr
        while (pathStrLc.indexOf(targetStrLc) > -1 ){
            // Each pass removes one match, because the loop condition guarantees one exists, so
            // the string shrinks until no lowercase match is left.
            pathStr = removeOneInstanceOfElement(pathStr, installDir);
            pathStrLc = pathStr.toLowerCase();
        }
        
        String result = trimTrailingSemiColonIfNecessary(pathStr);
        
        // An empty path, such as one whose only element was removed, is turned into null before it
        // is written.
        if (result.equalsIgnoreCase("")) {
            result = null;
        }
        
        return result;
    }

    private String trimTrailingSemiColonIfNecessary(String pathStr) {
        // The registry value is read again here, so a trailing separator survives only if the
        // stored path had one.
        if (startedWithTrailingSemiColon()) 
            return pathStr;
        return trimTrailingSemiColon(pathStr);
    }
    
    private boolean startedWithTrailingSemiColon() {
        return getValue().endsWith(PATH_SEPARATOR);
    }
    
    private String trimTrailingSemiColon(String pathStr) {
        if (pathStr.endsWith(PATH_SEPARATOR)) {
            return pathStr.substring(0, pathStr.length() - 1);
        }
        return pathStr;
    }
    
    private String removeOneInstanceOfElement(String path, String element) {
        String resultPath = path;
        String pathLowerCase = resultPath.toLowerCase();
        String elementLowerCase = element.toLowerCase();

        // A match at the very end is cut with lastIndexOf; otherwise the first occurrence and its
        // separator are spliced out of the middle.
        if (pathLowerCase.endsWith(elementLowerCase)) {
            // case when the pathElement is x in a;b;x
            int index = pathLowerCase.lastIndexOf(elementLowerCase);
            resultPath = resultPath.substring(0, index);
        } else {
            // case when the pathElement is x in path;x;path2, path;x;,
            // path;path2
            int index = pathLowerCase.indexOf(elementLowerCase); 
            if (index > -1) {
                String pathPartBefore = resultPath.substring(0, index);
                String pathPartAtAndAfter = resultPath.substring(index + element.length());
                resultPath = pathPartBefore + pathPartAtAndAfter;
            }
        }

        return resultPath;
    }

    /**
     * The result is always written back; when the element is already present this rewrites the
     * unchanged value.
     */
    public void addElementBeforeOlderAndSameProductVersions(String elementToAdd, String installVersion) {
        String pathStrWithElementAdded = addElementBeforeOlderAndSameProductVersionsWithoutSetting(elementToAdd, installVersion);
        pathRegKey.setValue(pathStrWithElementAdded);
    }

    private String addElementBeforeOlderAndSameProductVersionsWithoutSetting(String elementToAdd, String installVersion) {
        String pathStr = getValue();
        String elementWithSemiColon = elementToAdd.toLowerCase() + PATH_SEPARATOR;
        // The presence test is case-insensitive and needs the separator after the element.
        if (pathStr.toLowerCase().contains(elementWithSemiColon)) {
            return pathStr;
        }
        
        StringBuilder builder = new StringBuilder();
        boolean addedNewPath = false;
        // Elements are copied in order, and the new element is inserted at most once. For install
        // version 8.0 and the path "C:\x;D:\app\bin", where D:\app\bin reports 7.5, the comparison
        // is positive, so the builder yields "C:\x;NEW;D:\app\bin;".
        for (String pathElement : pathStr.split(PATH_SEPARATOR)) {
            if (addedNewPath == false) {
                // Elements that are not bin directories give "" and are skipped without logging.
                String productVersion = getVersionOnPath(pathElement, util.getArch());
                if (!"".equalsIgnoreCase(productVersion)) {
                    logPathMessage(productVersion, pathElement);
                    // A result of zero or more means the install version is the same as or newer
                    // than the one found on the path.
                    if (VersionUtils.compareVersionNumbers(installVersion, productVersion) > -1) {
                        builder.append(elementToAdd);
                        builder.append(PATH_SEPARATOR);
                        addedNewPath = true;
                    }
                }
            }
            builder.append(pathElement);
            builder.append(PATH_SEPARATOR);
        }
        // No older or equal version was found, so the element goes at the end, after the separator
        // already left by the last copied element.
        if (addedNewPath == false) {
            builder.append(elementToAdd);
        }
        // Drops the separator that follows the last appended item.
        return trimTrailingSemiColon(builder.toString());
    }

    /**
     * Logs the version and element at finer level, using the "path.log" resource pattern with
     * arguments {0} and {1}.
     */
    private void logPathMessage(String productVersion, String pathElement) {
        InstUtilResourceBundle res = app.getResources();
        MessageFormat msgFormat = new MessageFormat(res
                .getString("path.log"));
        Object[] msgArgs = { productVersion, pathElement };

        app.logFiner(msgFormat.format(msgArgs));
    }
    
    /**
     * Only elements ending in bin are probed. For "D:\app\bin" with arch "win64", the finder reads
     * the executable in "D:\app\bin\win64\"; any other element gives "".
     */
    private String getVersionOnPath(String elementOnPath, String arch) {
        elementOnPath = appendFileSeparatorIfNecessary(elementOnPath);
        String version = "";
        if(elementOnPath.endsWith("bin"+File.separator)) {
            String installDir = elementOnPath + arch +  File.separator;
            version = productVersionFinder.getVerResource(installDir + "MATLAB.exe");
        }
        return version;
    }

    private String appendFileSeparatorIfNecessary(String path) {
        if (path.endsWith(File.separator)) return path;
        return path + File.separator;
    }

}
