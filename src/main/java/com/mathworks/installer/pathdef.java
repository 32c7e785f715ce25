/*
 * Rebuilds pathdef.m under toolbox/local in the install destination from an existing copy, the
 * .phl files in toolbox/local/path and a template. generatePathdef gives up early if the template
 * is missing or no .phl files are listed. Otherwise it reads the old entries between the BEGIN and
 * END ENTRIES markers, keeping only those whose directories still exist. It then turns each .phl
 * line naming an existing directory into a matlabroot entry and merges both lists, dropping
 * case-insensitive duplicates with old entries first. Finally it writes the template head, the
 * entries and the template tail. readPathdef reports failure only through the static
 * readPathdefFailed flag, which generatePathdef checks right after the call.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static members, and the private constructor blocks instances.
 */
final class pathdef {
    /**
     * Resolved once when the class initializes; every log message in this class goes through it.
     */
    private static final InstWizard app = Installer.getInstance();
    
    // Set when reading the existing pathdef file ended in an error
    private static boolean readPathdefFailed = false;
    
    private pathdef() {
    }
    
    /**
     * Returns true only when the final write succeeds. Paths are built by appending "toolbox"
     * straight onto util.getDestinationPath(), so that value must already end in a separator.
     */
    static boolean generatePathdef() {
        String localPhlPath = util.getDestinationPath() + "toolbox" + File.separator + "local" + File.separator + "path";
        String pathdefTemplatePath = util.getDestinationPath() + "toolbox" + File.separator + "local" + File.separator + "template" + File.separator + "pathdef.m";
        String pathdefOutPath = util.getDestinationPath() + "toolbox" + File.separator + "local" + File.separator + "pathdef.m";
        
        ArrayList<String>  pathdefArrayOld = null,
                phlFilesArray = null,
                combinedArray = null;
        
        // Do we have template file?
        if (new File(pathdefTemplatePath).isFile() != true) {
            app.logFiner("Templatefile file " + pathdefTemplatePath + "not found");
            return false;
        }
        
        // get a list of phl files. Exit nicely if we don't have any
        String[] phlFileList = new File(localPhlPath).list();
        // File.list returns null when the path is not a directory or cannot be read, and either
        // case is treated like an empty directory.
        if (phlFileList == null || phlFileList.length == 0) {
            app.logFiner("No phl files found");
            return false;
        }
        
        // get a copy of the existing pathdef.m file into pathdefArray
        File pathdefFile = new File (pathdefOutPath);
        final InstUtilResourceBundle resources = Installer.getInstance().getResources();
        final MessageFormat pathdefFormat;
        final Object[] msgArgs = {pathdefOutPath};
        // With no existing pathdef.m, pathdefArrayOld stays null, and combineArrayLists accepts
        // null as an empty list.
        if (pathdefFile.isFile()) {
            String[] defMsg = {resources.getString("pathdef.log1")};
            pathdefFormat = new MessageFormat(defMsg[0]);
            String logMsg = pathdefFormat.format(msgArgs);
            app.logFiner(logMsg);
            pathdefArrayOld = readPathdef(pathdefOutPath);
            // readPathdef also returns null without setting the flag when a marker is missing, and
            // in that case generation carries on using only the .phl entries.
            if (readPathdefFailed) {
                return false;
            }
        }

        
        // read phl files and put all directories into array
        app.logFiner(resources.getString("pathdef.log2")); //$NON-NLS-1$
        // Read errors on .phl files are logged but not returned, so whatever was read before an
        // error is still written out.
        phlFilesArray = readPhlFilesToArray(phlFileList, localPhlPath);
        app.logFiner(resources.getString("pathdef.log3"));  //$NON-NLS-1$

        // merge all into one list
        combinedArray = combineArrayLists(pathdefArrayOld, phlFilesArray);
        
  
        // Write  new pathdef.m out
        String[] writeMsg = { resources.getString("pathdef.log4") }; //$NON-NLS-1$
        // msgArgs is reused, so this message names the same output path as the earlier log line.
        final MessageFormat writeFormat = new MessageFormat(writeMsg[0]);
        final String writeString = writeFormat.format(msgArgs);
        app.logFiner(writeString);
        
        return writePathdef(pathdefTemplatePath, pathdefOutPath, combinedArray);
    }
  
  
    //----------------------------------------------------------------------
    // Read in an existing pathdef file and return it as an array
    //----------------------------------------------------------------------
    private static ArrayList<String> readPathdef(String pathdefPath) {
        
        // Allocate variables and pre-size array for speed
        final int initialSize = 256;
        ArrayList<String>  pathdefArray = new ArrayList(initialSize);
        // Reset on every call so that a failure from an earlier run does not stop this one.
        readPathdefFailed = false;
        
        BufferedReader bufferedFileReader = null;
        try {
            // open the file
            FileReader fileReader = new FileReader(pathdefPath);
            bufferedFileReader = new BufferedReader(fileReader);
            
            // Advance to relavant lines
            String currentLine;
            boolean beforeEntries = true;
            // Header lines up to and including the BEGIN marker are discarded.
            while(beforeEntries) {
                // Read line from the file
                if ((currentLine = bufferedFileReader.readLine()) == null) {
                    // Reaching end of file before the BEGIN marker yields null without setting the
                    // failure flag.
                    return null;
                }
                // Look for the comment string that indicates where to put entries
                if (currentLine.indexOf("%%% BEGIN ENTRIES %%%") != -1) {
                    beforeEntries = false;
                }
            }
            
            // Add all of the entires into pathdefArray
            boolean afterEntries = false;
            while (!afterEntries) {
                // Read the line and normalize it
                if ((currentLine = bufferedFileReader.readLine()) == null) {
                    // Reaching end of file before the END marker also returns null, discarding the
                    // entries already collected.
                    return null;
                }
                // Entries are normalized so they compare equal to the lines readPhlFile builds,
                // which lets combineArrayLists drop duplicates.
                currentLine = currentLine.trim();
                // Convert forward slashes to backslashes
                currentLine = currentLine.replace('/', '\\');
                // Did we get a line with "...", fix it.
                StringBuffer currentLineSB = new StringBuffer(currentLine);
                // Only the last ",..." gets a space. For example "matlabroot,'\toolbox\foo;',..."
                // becomes "matlabroot,'\toolbox\foo;', ...", while a line already containing ",
                // ..." has no match and stays unchanged.
                int elipsCount = currentLineSB.lastIndexOf(",...");
                if (elipsCount != -1) {
                    currentLineSB.insert(elipsCount+1, ' ');
                    currentLine = currentLineSB.toString();
                }
                
                // Keep the entry only if its directory still exists
                if (currentLine.indexOf("%%% END ENTRIES %%%") != -1) {
                    // The END marker line itself is not kept.
                    afterEntries = true;
                } else if (entryExists(currentLine)){
                    pathdefArray.add(currentLine);
                } else {
                    // An entry in Pathdef.m has been removed as it appears the path
                    // no longer exists.
                    final InstUtilResourceBundle resources = Installer.getInstance().getResources();
                    final MessageFormat logFormat = new MessageFormat(resources.getString("log.path"));
                    final Object[] msgArgs = {currentLine};
                    final String logString = logFormat.format(msgArgs);
                    app.logFiner(logString);
                }
            }
        }
        catch (Throwable e) {
            // Any Throwable, including one thrown while entryExists parses a line, sets the flag,
            // and generatePathdef then returns false.
            readPathdefFailed = true;
            Installer.getInstance().exception(e, false);
            return null;
        }
        finally {
            if (bufferedFileReader != null) {
                try {
                    bufferedFileReader.close();
                }
                catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        pathdefArray.trimToSize();
        return pathdefArray;
    }
    
    //----------------------------------------------------------------------
    // Read phl files and put items into array
    //----------------------------------------------------------------------
    private static ArrayList<String> readPhlFilesToArray(String[] phlFileList, String localPhlPath) {
        // Allocate variables and pre-size array for speed
        final int initialSize = 128;
        // Separate buckets fix the output order as matlab, simulink, stateflow, rtw and then all
        // other files, whatever order the directory listing has. Within a bucket, entries follow
        // the listing order.
        ArrayList<String>  matlabArray = new ArrayList(initialSize),
                simulinkArray = new ArrayList(initialSize / 4),
                stateflowArray = new ArrayList(initialSize / 4),
                rtwArray = new ArrayList(initialSize / 4),
                otherArray = new ArrayList(initialSize);
        
        for (int ii = 0; ii < phlFileList.length; ++ii) {
            
            // The suffix test is case-sensitive, so a name ending ".PHL" is skipped.
            if (!phlFileList[ii].endsWith(".phl")) { continue; } //filter to .phl
            
            BufferedReader bufferedFileReader = null;
            try {
                String filePath = localPhlPath + File.separator + phlFileList[ii];
                
                // open the file
                FileReader fileReader = new FileReader(filePath);
                bufferedFileReader = new BufferedReader(fileReader);
                
                // Bucket choice goes by file-name prefix, so "simulink_extra.phl" goes to
                // simulinkArray and "foo.phl" goes to otherArray.
                if (phlFileList[ii].startsWith("matlab")) {
                    readPhlFile(bufferedFileReader, matlabArray);
                } else if (phlFileList[ii].startsWith("simulink")) {
                    readPhlFile(bufferedFileReader, simulinkArray);
                } else if (phlFileList[ii].startsWith("stateflow")) {
                    readPhlFile(bufferedFileReader, stateflowArray);
                } else if (phlFileList[ii].startsWith("rtw")) {
                    readPhlFile(bufferedFileReader, rtwArray);
                } else {
                    readPhlFile(bufferedFileReader, otherArray);
                }
            }
            catch (Throwable e) {
                Installer.getInstance().exception(e, false);
                // One file that fails to open or read stops the loop, so later .phl files are
                // skipped, but entries already collected are kept.
                break;
            }
            finally {
                if (bufferedFileReader != null) {
                    try {
                        bufferedFileReader.close();
                    }
                    catch (IOException ioe) {
                        Installer.getInstance().exception(ioe, false);
                    }
                }
            }
        }

        // Concatenates the buckets into matlabArray in their fixed order and returns it.
        matlabArray.ensureCapacity(matlabArray.size() + simulinkArray.size() +
                stateflowArray.size() + rtwArray.size() + otherArray.size());
        matlabArray.addAll(simulinkArray);
        matlabArray.addAll(stateflowArray);
        matlabArray.addAll(rtwArray);
        matlabArray.addAll(otherArray);

        return matlabArray;
    }
    
    //----------------------------------------------------------------------
    // Read in one phl file
    //----------------------------------------------------------------------
    private static void readPhlFile(BufferedReader bufferedFileReader, ArrayList<String> array) {
        String currentLine;
        try {
            // A failure on the first read leaves the list unchanged.
            currentLine = bufferedFileReader.readLine();
        }
        catch (Throwable e) {
            Installer.getInstance().exception(e, false);
            return;
        }
        while (currentLine != null) {
            currentLine = currentLine.trim();
            currentLine = currentLine.replace('/', '\\');
            
            // Only keep entries that are existing directories
            File checkMe = new File( util.getDestinationPath() + currentLine.replace('\\', File.separatorChar));
            // An empty line would test the destination root itself, which is a directory, so the
            // empty check is needed to exclude it.
            if (checkMe.isDirectory() && !"".equals(currentLine)) {
                // The stored form matches a normalized pathdef line and the matlabroot form that
                // entryExists parses. For example "toolbox\foo" becomes
                // "matlabroot,'\toolbox\foo;', ...".
                array.add("matlabroot,'\\" + currentLine + ";', ...");
            }
            
            try {
                currentLine = bufferedFileReader.readLine();
            }
            catch (Throwable e) {
                Installer.getInstance().exception(e, false);
                // A read error ends only this file; the caller still gets everything added so far.
                break;
            }
        }
    }
  
  
    //----------------------------------------------------------------------------
    // Combine two arrays maintaining order 
    // and rejecting duplictaes (ignoring case).
    //----------------------------------------------------------------------------
    private static ArrayList<String> combineArrayLists(ArrayList<String> array1, ArrayList<String> array2) {
        // alloc variables and pre-size array for speed
        int array1Size = 0;
        int array2Size = 0;
        if (array1 != null) {
            array1Size = array1.size();
        }
        if (array2 != null) {
            array2Size = array2.size();
        }
        // existArray holds lowercased copies for case-insensitive matching. Both contains checks
        // are linear scans, so merging costs time quadratic in the entry count.
        ArrayList<String> outArray = new ArrayList(array1Size + array2Size);
        ArrayList<String> existArray = new ArrayList(array1Size + array2Size);
        
        // add each element of array1 to outarray
        String currentEntry;
        if (array1 != null) {
            // array1 goes first, so when two entries differ only in case, the copy from the old
            // pathdef.m keeps its position and spelling.
            Iterator iterator = array1.iterator();
            while (iterator.hasNext()) {
                try {
                    currentEntry = (String)iterator.next();
                    String currentEntryLC = currentEntry.toLowerCase();
                    if (!existArray.contains(currentEntryLC) && !outArray.contains(currentEntry)) {
                        outArray.add(currentEntry);
                        existArray.add(currentEntryLC);
                    }
                }
                catch (Throwable e) {
                    // A failure on one element is logged and the loop moves on to the next.
                    Installer.getInstance().exception(e, false);
                }
            }
        }
        
        // move items from array2 if they aren't already there
        if (array2 != null) {
            Iterator<String> iterator = array2.iterator();
            while (iterator.hasNext()) {
                try {
                    currentEntry = iterator.next();
                    String currentEntryLC = currentEntry.toLowerCase();
                    
                    // A .phl entry such as "matlabroot,'\toolbox\FOO;', ..." is dropped if the old
                    // file already has "matlabroot,'\toolbox\foo;', ...".
                    if (!existArray.contains(currentEntryLC) && !outArray.contains(currentEntry)) {
                        outArray.add(currentEntry);
                        existArray.add(currentEntryLC);
                    }
                }
                catch (Throwable e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
        
        // Shrink array and out we go
        outArray.trimToSize();
        return outArray;
    }
    
    //----------------------------------------------------------------------
    // Write out pathdef.m
    //----------------------------------------------------------------------
    private static boolean writePathdef(String pathdefTemplate, String pathdefOutPath, ArrayList<String> writeArray) {
        StringBuffer  startOfOutFile  = new StringBuffer();
        StringBuffer  endOfOutFile    = new StringBuffer();
        BufferedWriter bufferedFileWriter = null;
        
        // readTemplate logs its own errors and returns nothing, so a template that cannot be read
        // leaves the buffers partial or empty and the write still goes ahead.
        readTemplate(pathdefTemplate, startOfOutFile, endOfOutFile);
        
        // Make old pathdef writable
        util.setFileWriteable(new File(pathdefOutPath), true);
        
        try {
            // open out file
            bufferedFileWriter = new BufferedWriter(new FileWriter(pathdefOutPath));
            
            // Write the first part of the template to file
            bufferedFileWriter.write(startOfOutFile.toString(), 0, startOfOutFile.length());
            // Entries end with the same platform separator that readTemplate appends to template
            // lines, so the output uses one line ending throughout.
            String lineSep = System.getProperty("line.separator");
            for (int ii = 0; ii < writeArray.size(); ++ii) {
                String currentEntry = writeArray.get(ii);
                bufferedFileWriter.write(currentEntry + lineSep);
            }
            
            // Write the rest of the template
            bufferedFileWriter.write(endOfOutFile.toString(), 0, endOfOutFile.length());
        }
        catch (Throwable e) {
            Installer.getInstance().exception(e, false);
            // FileWriter has already truncated the output by this point, so a failure can leave
            // pathdef.m partly written.
            return false;
        }
        finally {
            if (bufferedFileWriter != null) {
                try {
                    bufferedFileWriter.close();
                }
                catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        return true;
    }
    
    //----------------------------------------------------------------------
    // Read in Template for pathdef.m
    //----------------------------------------------------------------------
    private static void readTemplate(String pathdefTemplate, StringBuffer  template, StringBuffer  endOfLine) {
        // Lines before the first one containing the placeholder text go into template, the
        // placeholder line is dropped, and every later line goes into endOfLine.
        String lineSep = System.getProperty("line.separator");
        BufferedReader bufferedFileReader = null;
        
        try {
            // open the file
            FileReader fileReader = new FileReader(pathdefTemplate);
            bufferedFileReader = new BufferedReader(fileReader);
            
            // read first part of template into SB (minus the comment)
            String currentLine = bufferedFileReader.readLine();
            while (currentLine != null) {
                // Without the placeholder the whole file ends up in template and the tail stays
                // empty, because readLine keeps returning null at end of file.
                if (currentLine.indexOf("PLEASE FILL IN ONE DIRECTORY") != -1) {
                    break;
                }
                template.append(currentLine);
                template.append(lineSep);
                currentLine = bufferedFileReader.readLine();
            }
            
            // read the rest of the template into SB
            currentLine = bufferedFileReader.readLine();
            while (currentLine != null) {
                endOfLine.append(currentLine);
                endOfLine.append(lineSep);
                currentLine = bufferedFileReader.readLine();
            }
        }
        catch (Throwable e) {
            // Errors are only logged, and the caller cannot tell that the buffers are incomplete.
            Installer.getInstance().exception(e, false);
        }
        finally {
            if (bufferedFileReader != null) {
                try {
                    bufferedFileReader.close();
                }
                catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        return;
    }

    //----------------------------------------------------------------------
    // verify that existing path still exists
    //----------------------------------------------------------------------
    private static boolean entryExists(String currentLine) {
        // Current Line comes in from the pathdef.m in the form of:
        //  matlabroot,'\server\atlas_toolbox;', ...  or whatever
        // we want "\server\atlas_toolbox".
        
        // If this starts with matlabroot then replace it with the destination path
        String tmpStr = null;
        // For "matlabroot,'\toolbox\foo;', ..." the ",'" is found at index 10. Index 12 is then
        // the backslash, so the substring from index 13 up to ";'," is "toolbox\foo", which is
        // appended to the destination path.
        if (currentLine.startsWith("matlabroot,")) {
            int beginQuestion = currentLine.indexOf(",'");
            int endQuestion = currentLine.indexOf(";',", beginQuestion);
            String currentFileName;
            // Just lop them off " ;"
            if (currentLine.charAt(beginQuestion+2) == ';') {
                currentFileName = "";
            } else {
                currentFileName = currentLine.substring(beginQuestion + 3, endQuestion);
            }
            tmpStr = util.getDestinationPath() + currentFileName;
        } else if (currentLine.startsWith(":\\", 2) || currentLine.startsWith("'\\\\")) {
            int beginQuestion = 1;
            int endQuestion = currentLine.indexOf(";',", beginQuestion);
            tmpStr = currentLine.substring(beginQuestion, endQuestion);   
        }
        // See if this directory exists
        boolean isDir = true;
        if (tmpStr != null) {
            // Doubled single quotes, as MATLAB escapes them inside strings, are collapsed so the
            // name matches the real directory on disk.
            tmpStr = tmpStr.replaceAll("''","'");
            isDir = (new File(tmpStr.replace('\\', File.separatorChar)).isDirectory());
        }
        return isDir;
    }
    
}
