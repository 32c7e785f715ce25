/*
 * Rebuilds the path-definition file toolbox/local/pathdef.m under the destination folder. It
 * merges entries kept from an existing file with entries generated from the .phl list files in
 * toolbox/local/path, then writes them between the two halves of a template. generatePathdef
 * drives the sequence: check the template and list files, read existing entries, read the list
 * files in a fixed group order, drop duplicates, then write. Each entry is one text line of the
 * form matlabroot,'\dir;', ... and entries naming directories that do not exist are left out. Most
 * I/O errors are reported through the installer's exception handler instead of being thrown.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.WIResourceBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

final class pathdef {
    // prevent instantiation
    private pathdef() {}

    /**
     * Returns false when the template is missing, or when the path folder is missing, unreadable
     * or empty; otherwise it returns the result of writing. A folder with files but no .phl files
     * still proceeds.
     */
    static boolean generatePathdef() {
        // Concatenated without a separator, so the destination path must already end in one. For
        // example, C:\inst\ gives C:\inst\toolbox\local\path.
        String toolbox = util.getDestinationPath();
        String pathDir = toolbox + "toolbox" + File.separator +
                                   "local" + File.separator + "path";
        String templateFile = toolbox + "toolbox" + File.separator +
                                        "local" + File.separator + "template" +
                                        File.separator + "pathdef.m";
        String newPathDefFile = toolbox + "toolbox" + File.separator +
                                          "local" + File.separator + "pathdef.m";
        // Stays null when there is no existing pathdef.m. combineArrayLists treats null as an
        // empty list.
        ArrayList existingPathdef = null;
        Object[] args;

        if (!(new File(templateFile)).isFile()) {
            util.debugLevelTwo("Templatefile file " + templateFile + "not found");
            return false;
        }

        // File.list returns null when pathDir is not a readable directory, which the next check
        // treats like an empty folder.
        String[] fileList = (new File(pathDir)).list();   // example 'matlab.phl'

        if ((fileList == null) || (fileList.length == 0)) {
            util.debugLevelTwo("No phl files found");
            return false;
        }

        File pathdefFile = new File(newPathDefFile);
        WIResourceBundle resources = Installer.getInstance().getResources();
        args = new Object[] { newPathDefFile };

        if (pathdefFile.isFile()) {
            String template = resources.getString("pathdef.log1");
            MessageFormat format = new MessageFormat(template);
            util.debugLevelTwo(format.format(args));
            existingPathdef = readPathdef(newPathDefFile);
        }

        util.debugLevelTwo(resources.getString("pathdef.log2"));
        ArrayList newArray = readPhlFilesToArray(fileList, pathDir);
        util.debugLevelTwo(resources.getString("pathdef.log3"));
        // Existing entries go first, so they keep their order and win over generated duplicates.
        newArray = combineArrayLists(existingPathdef, newArray);

        String template = resources.getString("pathdef.log4");
        MessageFormat format = new MessageFormat(template);
        util.debugLevelTwo(format.format(args));

        return writePathdef(templateFile, newPathDefFile, newArray);
    }


    /**
     * Collects the lines between the BEGIN ENTRIES and END ENTRIES markers, normalized to the
     * generated form and filtered by entryExists. It returns null if the file ends before either
     * marker, which discards all existing entries. Other read errors are swallowed and the lines
     * gathered so far are returned.
     */
    private static ArrayList readPathdef(String newPathDefFile) {
        boolean foundStartOfEntries = false;
        boolean foundEndOfEntries = false;
        ArrayList<String> resultArrayList = new ArrayList<String>(256);
        BufferedReader br = null;

        try {
            FileReader fr = new FileReader(newPathDefFile);
            br = new BufferedReader(fr);

            while (!foundStartOfEntries) {
                String currentLine = br.readLine();

                if (currentLine == null) {
                    return null;
                }
                else if (currentLine.indexOf("%%% BEGIN ENTRIES %%%") != -1) {
                    foundStartOfEntries = true;
                }
            }

            while (!foundEndOfEntries) {
                String currentLine = br.readLine();

                if (currentLine == null) {
                    return null;
                }

                currentLine = currentLine.trim();
                // Normalizes an entry like matlabroot,'/toolbox/foo;',... into
                // matlabroot,'\toolbox\foo;', ... so it compares equal to the lines readPhlFile
                // generates. A line already ending ", ..." contains no ",..." and is left as is.
                currentLine = currentLine.replace('/', '\\');
                StringBuffer stringBuf = new StringBuffer(currentLine);
                int lastComma = stringBuf.lastIndexOf(",...");

                if (lastComma != -1) {
                    stringBuf.insert((lastComma + 1), ' ');
                    currentLine = stringBuf.toString();
                }

                // The END marker line itself is not kept.
                if (currentLine.indexOf("%%% END ENTRIES %%%") == -1) { // if we havent reached the end
                    // Lines naming a missing directory are logged and dropped. Lines that are not
                    // path entries pass through unchanged.
                    if (entryExists(currentLine)) {
                        resultArrayList.add(currentLine);
                    }
                    else {
                        Installer i = Installer.getInstance();
                        WIResourceBundle resources = i.getResources();
                        MessageFormat formatMsg = new MessageFormat(resources.getString("log.path"));
                        Object[] args = { currentLine };

                        util.debugLevelTwo(formatMsg.format(args));
                    }
                }
                else {
                    foundEndOfEntries = true;
                }
            }
        }
        catch(Throwable t) {
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch(IOException e) {
                Installer.getInstance().exception(e, false);
            }
        }

        // Also reached after a swallowed read error. The null returns above still run the finally
        // block, so the reader is closed on every path.
        resultArrayList.trimToSize();
        return resultArrayList;
    }


    /**
     * Groups entries by list-file prefix and concatenates the groups in the order matlab,
     * simulink, stateflow, rtw, then everything else. Within a group the order follows File.list,
     * which has no guaranteed order. Names not ending in .phl are skipped. A failure opening a
     * file stops processing the remaining files but keeps what was already read.
     */
    private static ArrayList readPhlFilesToArray(String[] fileList, String pathDir) {
        ArrayList<String> finalArrayArrayList = new ArrayList<String>(128);
        ArrayList<String> matlabFileArrayList = new ArrayList<String>(32);
        ArrayList<String> simulinkFileArrayList = new ArrayList<String>(32);
        ArrayList<String> stateflowFileArrayList = new ArrayList<String>(32);
        ArrayList<String> rtwFileArrayList = new ArrayList<String>(32);
        ArrayList<String> otherFileArrayList = new ArrayList<String>(128);

        for (int i = 0; i < fileList.length; i++) {
            if (!fileList[i].endsWith(".phl")) {
                continue;
            }

            BufferedReader br = null;

            try {
                FileReader fr = new FileReader(pathDir + File.separator + fileList[i]);
                br = new BufferedReader(fr);

                if (fileList[i].startsWith("matlab")) {
                    readPhlFile(br, matlabFileArrayList);
                }
                else if (fileList[i].startsWith("simulink")) {
                    readPhlFile(br, simulinkFileArrayList);
                }
                else if (fileList[i].startsWith("stateflow")) {
                    readPhlFile(br, stateflowFileArrayList);
                }
                else if (fileList[i].startsWith("rtw")) {
                    readPhlFile(br, rtwFileArrayList);
                }
                else {
                    readPhlFile(br, otherFileArrayList);
                }
            }
            catch (Throwable ex) {
                Installer.getInstance().exception(ex, false);
                break;
            }
            finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                }
                catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }

        if (new File(util.getDestinationPath() + "work").isDirectory()) {
            // Added after all list-file entries whenever a work folder exists under the
            // destination path, even if no .phl file named it.
            otherFileArrayList.add("matlabroot,'\\work;', ...");
        }

        finalArrayArrayList.ensureCapacity(finalArrayArrayList.size() + matlabFileArrayList.size() +
                                           simulinkFileArrayList.size() +
                                           stateflowFileArrayList.size() +
                                           rtwFileArrayList.size() +
                                           otherFileArrayList.size());

        finalArrayArrayList.addAll(matlabFileArrayList);
        finalArrayArrayList.addAll(simulinkFileArrayList);
        finalArrayArrayList.addAll(stateflowFileArrayList);
        finalArrayArrayList.addAll(rtwFileArrayList);
        finalArrayArrayList.addAll(otherFileArrayList);

        return finalArrayArrayList;
    }


    /**
     * Turns each line of one list file into an entry relative to the destination path. For
     * example, toolbox/signal becomes matlabroot,'\toolbox\signal;', ... if that directory exists.
     * A read error stops this file but keeps the entries already added.
     */
    private static void readPhlFile(BufferedReader br, ArrayList<String> fileArrayList) {
        String currentLine;

        try {
            currentLine = br.readLine();
        }
        catch (Throwable ex) {
            Installer.getInstance().exception(ex, false);
            return;
        }

        while (currentLine != null) {
            currentLine = currentLine.trim();
            currentLine = currentLine.replace('/', '\\');

            if (((new File(util.getDestinationPath() + currentLine)).isDirectory()) &&
               (!"".equals(currentLine))) {
                fileArrayList.add("matlabroot,'\\" + currentLine + ";', ...");
            }

            try {
                currentLine = br.readLine();
            }
            catch (Throwable ex) {
                Installer.getInstance().exception(ex, false);
                break;
            }
        }
    }


    /**
     * Merges the two lists, dropping any entry whose lowercase text was already seen. The first
     * occurrence wins, so an existing entry shadows a generated one that differs only in case.
     * Each contains check is linear, so the merge takes time quadratic in the entry count.
     */
    private static ArrayList combineArrayLists(ArrayList existingPathdef, ArrayList newArray) {
        int oldPathDefArrayListSize = 0;
        int newArrayListSize = 0;

        if (existingPathdef != null) {
            oldPathDefArrayListSize = existingPathdef.size();
        }

        if (newArray != null) {
            newArrayListSize = newArray.size();
        }

        // A null list counts as size 0, so both inputs may be null and an empty list is returned.
        ArrayList unionArrayList = new ArrayList(oldPathDefArrayListSize + newArrayListSize);
        ArrayList<String> pathArrayList = new ArrayList<String>(oldPathDefArrayListSize + newArrayListSize);

        if (existingPathdef != null) {
            Iterator iterator = existingPathdef.iterator();
            
            while (iterator.hasNext()) {
                try {
                    Object entry = iterator.next();
                    String entryString = entry.toString().toLowerCase();

                    if (!pathArrayList.contains(entryString) &&
                       (!unionArrayList.contains(entry))) {
                        unionArrayList.add(entry);
                        pathArrayList.add(entryString);
                    }
                }
                catch (Throwable ex) {
                    Installer.getInstance().exception(ex, false);
                }
            }
        }

        if (newArray != null) {
            Iterator iterator = newArray.iterator();

            while (iterator.hasNext()) {
                try {
                    Object entry = iterator.next();
                    String entryString = entry.toString().toLowerCase();

                    if (!pathArrayList.contains(entryString) &&
                       (!unionArrayList.contains(entry))) {
                        unionArrayList.add(entry);
                        pathArrayList.add(entryString);
                    }
                }
                catch (Throwable ex) {
                    Installer.getInstance().exception(ex, false);
                }
            }
        }

        unionArrayList.trimToSize();
        return unionArrayList;
    }


    /**
     * Writes the template preamble, then each entry on its own line using the platform line
     * separator, then the postamble. If readTemplate failed partway, the buffers hold only what
     * was read. A write failure returns false and may leave a partly written file.
     */
    private static boolean writePathdef(String templateFile, String newPathDefFile, ArrayList pathDefArray) {
        StringBuffer preambleSB = new StringBuffer();
        StringBuffer postambleSB = new StringBuffer();
        BufferedWriter bw = null;

        readTemplate(templateFile, preambleSB, postambleSB);
        // The target is made writable before it is overwritten.
        util.setFileWriteable(new File(newPathDefFile), true);

        try {
            bw = new BufferedWriter(new FileWriter(newPathDefFile));
            bw.write(preambleSB.toString(), 0, preambleSB.length());

            String newLine = System.getProperty("line.separator");

            for (int i = 0; i < pathDefArray.size(); i++) {
                Object currentObj = pathDefArray.get(i);
                bw.write(currentObj.toString() + newLine);
            }

            bw.write(postambleSB.toString(), 0, postambleSB.length());
        }
        catch (Throwable ex) {
            Installer.getInstance().exception(ex, false);
            return false;
        }
        finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            }
            catch(IOException e) {
                Installer.getInstance().exception(e, false);
            }
        }

        return true;
    }


    /**
     * Splits the template at the first line containing the placeholder text. Lines before it go to
     * prologSB and lines after it go to epilogSB, each ending with the platform line separator.
     * With no placeholder the whole template lands in prologSB. The readLine after end of file
     * then just returns null, and epilogSB stays empty.
     */
    private static void readTemplate(String templateFile, StringBuffer prologSB, StringBuffer epilogSB) {
        String newLine = System.getProperty("line.separator");
        BufferedReader br = null;
        String currentLine;

        try {
            FileReader fr = new FileReader(templateFile);
            br = new BufferedReader(fr);
            currentLine = br.readLine();

            while ((currentLine != null) && (currentLine.indexOf("PLEASE FILL IN ONE DIRECTORY") == -1)) {
                prologSB.append(currentLine);
                prologSB.append(newLine);
                currentLine = br.readLine();
            }

            currentLine = br.readLine(); // the placeholder line itself is dropped

            while (currentLine != null) {
                epilogSB.append(currentLine);
                epilogSB.append(newLine);
                currentLine = br.readLine();
            }
        }
        catch (Throwable ex) {
            Installer.getInstance().exception(ex, false);
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch(IOException e) {
                Installer.getInstance().exception(e, false);
            }
        }
    }


    /**
     * Returns whether a path entry names an existing directory. It recognizes three forms:
     * matlabroot entries relative to the destination path, quoted drive paths such as 'C:\dir;',
     * ... where a colon and backslash start at index 2, and quoted UNC paths starting '\\. Any
     * other line is kept by returning true.
     */
    private static boolean entryExists(String pathEntry) {
        boolean retVal;
        StringBuffer fileString = null;

        if (pathEntry.startsWith("matlabroot,")) {
            int startIndex = pathEntry.indexOf(",'");
            int endIndex = pathEntry.indexOf(";',", startIndex);
            String path;

            // A ';' right after the opening quote means the root entry matlabroot,';', ... which
            // maps to the destination folder itself.
            if (pathEntry.charAt(startIndex + 2) == ';') {
                path = "";
            }
            else {
                // Skips the comma, quote and backslash. In matlabroot,'\toolbox\foo;', ...
                // startIndex is 10, so the path taken is toolbox\foo. A line without the closing
                // text ";'," gives endIndex -1 and throws, which ends readPathdef's reading loop.
                path = pathEntry.substring(startIndex + 3, endIndex);
            }

            fileString = new StringBuffer(util.getDestinationPath());
            fileString.append(path);
        }
        else if (pathEntry.startsWith(":\\", 2) ||
                    pathEntry.startsWith("'\\\\")) {
            int startIndex = 1;
            int endIndex = pathEntry.indexOf(";',", startIndex);
            // Starts after the opening quote and keeps the drive letter or the leading \\.
            String path = pathEntry.substring(startIndex, endIndex);
            fileString = new StringBuffer(path);
        }

        if (fileString != null) {
            // Doubled single quotes in the entry text stand for one literal quote, so they are
            // collapsed before the directory check.
            String actualPath = fileString.toString().replaceAll("''", "'");
            retVal = (new File(actualPath)).isDirectory();
        }
        else {
            retVal = true;
            // lines that are not path entries are kept
        }

        return retVal;
    }
}
