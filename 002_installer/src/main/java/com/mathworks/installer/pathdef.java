package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Generates pathdef.m from the product configurations (phl files)
 * and any existing pathdef.m.
 */
final class pathdef {
    private static String MatlabRoot =  util.getDestinationPath();
    
    /**
     * Writes toolbox\local\pathdef.m from the template, the existing
     * pathdef.m and the .phl files.
     * @return true if pathdef.m was written
     */
    static boolean generatePathdef() {
        // Drops the trailing separator of the destination path, so "C:\matlab\" becomes
        // "C:\matlab" before "\toolbox\..." is appended.
        MatlabRoot = MatlabRoot.substring(0, (MatlabRoot.length()-1));
        boolean result;
        ArrayList Existing = null;
        String pathDirPath = MatlabRoot +  "\\toolbox\\local\\path";
        File pathDir = new File(pathDirPath);
        String[] phlfiles = pathDir.list();
        String template = MatlabRoot + "\\toolbox\\local\\template\\pathdef.m";
        String pathdef = MatlabRoot + "\\toolbox\\local\\pathdef.m";
        
        // If no phl files, then return unsuccessful
        if (phlfiles == null || phlfiles.length == 0) {
            return false;
        }
        
        // If there is a pathdef.m, read it in so its existing entries are kept
        // and the entries from the phl files are added after them.
        if((new File (pathdef)).isFile()){
            util.debugLevelTwo("Reading in " + pathdef);
            // Existing stays null when there is no pathdef.m or its markers are missing.
            // combineArrayLists treats null as empty, so only the phl entries are written.
            Existing = readPathdef(pathdef);
        }
        
        util.debugLevelTwo("Reading in .phl files");
        ArrayList Config = readPhlFilesToArray(phlfiles, pathDirPath);
        
        util.debugLevelTwo("Combining ArrayLists");
        ArrayList PathEntries = combineArrayLists(Existing, Config);
        
        util.debugLevelTwo("Writing out " + pathdef);
        result = writePathdef (template, pathdef, PathEntries);
        // The file is recorded only when an installed list is kept, and it is recorded even when
        // writing failed.
        if(Installer.getInstalledList() != null) {
            InstalledList.addFileToList(pathdef,"MATLAB");
        }
        return result;
    }
    
    /**
     * Read an existing pathdef.m into an array list, discarding entries
     * that no longer exist.
     * @param pathdef File to read into array
     * @return the entries, or null if the file can't be read or the
     * entry markers are missing
     */
    private static ArrayList readPathdef(String pathdef) {
        ArrayList output = new ArrayList(256);
        boolean foundBeginMark = false;
        boolean foundEndMark = false;
        FileReader fr;
        
        try {
            fr = new FileReader (pathdef);
        } catch (Throwable ex) {
            return null;
        }
        
        BufferedReader br = new BufferedReader (fr);
        
        // Everything up to and including the BEGIN marker line is skipped, because writePathdef
        // takes the header from the template instead.
        while (!foundBeginMark) {
            try {
                String line = br.readLine();
                if (!(line == null)) {
                    if (line.indexOf("%%% BEGIN ENTRIES %%%")!=-1) {
                        foundBeginMark = true;
                    }
                } else {
                    // EOF Reached
                    return null;
                }
            } catch (Throwable ex) {
                return null;
            }
        }
        
        while(!foundEndMark) {
            String line;
            try {
                line = br.readLine();
            } catch (Throwable ex) {
                return null;
            }
            if (line != null) {
                // Using backslashes here matches the form readPhlFile produces, so the same
                // directory compares equal when duplicates are removed.
                line = line.trim().replace('/','\\');
                if(line.indexOf("%%% END ENTRIES %%%") == -1) {
                    // Verify this entry still exists before adding it
                    if(entryExists(line))
                    {
                        output.add(line);
                    }
                    else
                    {
                        util.debugLevelTwo("Old path entry " + line +
                        	" does not exist.  Removing.");
                    }
                } else {
                    foundEndMark = true;
                }
            } else {
                // EOF Reached before end of entries.
                return null;
            }
        }
        
        output.trimToSize();
        return output;
    }
    
    /**
     * Reads the path entries of all .phl files.
     * @param phlfiles names of the files in the path directory
     * @param pathDirPath directory containing the .phl files
     * @return the entries ordered matlab, simulink, stateflow, rtw, others
     */
    private static ArrayList readPhlFilesToArray
    (String[] phlfiles, String pathDirPath){
        
        ArrayList lines = new ArrayList(128);
        FileReader fr;
        String DestinationDirectory = MatlabRoot + "\\work";
        ArrayList matlab_lines = new ArrayList(128);
        ArrayList simulink_lines = new ArrayList(32);
        ArrayList sf_lines = new ArrayList(32);
        ArrayList rtw_lines = new ArrayList(32);
        
        // We need to separate the product file reading to keep the ordering
        // that we enjoy currently in the path.
        for(int ii=0;ii<phlfiles.length;ii++){
            // Names not ending in .phl are skipped, and the for-loop's ii++ then moves past the
            // file just read. Example: {"a.txt","matlab.phl"} reads only matlab.phl.
            while (ii<phlfiles.length && !phlfiles[ii].endsWith(".phl"))
                ii++;
            if (ii >= phlfiles.length)
                break;
            try {
                fr = new FileReader (pathDirPath + "\\" + phlfiles[ii]);
            } catch (Throwable ex) {
                MessageBox.exception(ex);
                // A file that cannot be opened ends the whole scan, so files after it in the
                // listing are not read.
                break;
            }
            BufferedReader br = new BufferedReader (fr);
            // Files are grouped by name prefix, so any name starting with "matlab" joins the
            // matlab group. Within a group the order is that of File.list, which is unspecified.
            if (phlfiles[ii].startsWith("matlab")) {
                readPhlFile(br, matlab_lines);
            } else if (phlfiles[ii].startsWith("simulink")) {
                readPhlFile(br, simulink_lines);
            } else if (phlfiles[ii].startsWith("stateflow")) {
                readPhlFile(br, sf_lines);
            } else if (phlfiles[ii].startsWith("rtw")) {
                readPhlFile(br, rtw_lines);
            } else {
                readPhlFile(br, lines);
            }
            try {
                br.close();
            } catch (Throwable ex) {
                MessageBox.exception(ex);
            }
        }
        File f = new File (DestinationDirectory);
        if (f.isDirectory()) {
            // The work entry comes last, after the other products' entries, and is added only if
            // the work directory exists.
            lines.add("matlabroot,'\\work;',...");
        }
        
        // Append all product specific lines.  This goes in order matlab, simulink, stateflow, rtw.
        matlab_lines.ensureCapacity(matlab_lines.size()+simulink_lines.size()+sf_lines.size()+rtw_lines.size()+lines.size());
        matlab_lines.addAll(simulink_lines);
        matlab_lines.addAll(sf_lines);
        matlab_lines.addAll(rtw_lines);
        matlab_lines.addAll(lines);
        
        return matlab_lines;
    }
    /**
     *
     * @param br Buffered Reader.
     * @param lines Previous lines, if any.
     *
     * Reads in the given file adding its contents to the ArrayList in the order read.
     */
    private static void readPhlFile(BufferedReader br,  ArrayList lines){
        String line;
        try {
            line = br.readLine();
        } catch (Throwable ex) {
            MessageBox.exception(ex);
            return;
        }
        while(line != null) {
            line = line.trim().replace('/', '\\');
            // Example: "toolbox/local" under root "C:\matlab" is checked as
            // "C:\matlab\toolbox\local" and stored as matlabroot,'\toolbox\local;',...
            String entry = MatlabRoot + "\\" + line;
            // An empty line would name the root itself, which is a directory, so it is excluded
            // explicitly. Lines naming missing directories are dropped.
            if( (new File(entry)).isDirectory() && !line.equals("")) {
                entry = "matlabroot,'\\" + line + ";',...";
                lines.add(entry);
            }
            try {
                line = br.readLine();
            } catch (Throwable ex) {
                MessageBox.exception(ex);
                // A read error ends this file, but entries already added are kept.
                break;
            }
        }
    }
    
    /**
     * @param old_lines Old ArrayList
     * @param lines New ArrayList
     *
     * Construct temporary array list with old lines,
     * check for duplicates in the new lines and add the unique ones
     * The idea is to keep the pathdef order the same as in the old pathdef.
     * New entries, if not duplicates, will always be added at the end.
     */
    private static ArrayList combineArrayLists (ArrayList old_lines, ArrayList lines) {
        ArrayList all_lines = new ArrayList();
        int old_size = 0, new_size = 0;
        
        if (old_lines != null) {
            old_size = old_lines.size();
        }
        if (lines != null) {
            new_size = lines.size();
        }
        all_lines.ensureCapacity(old_size+new_size);
        // Old entries keep their order, and later repeats among them are removed. New entries
        // follow only if not already present. contains uses equals, so entries must match as exact
        // strings.
        for (int ii=0; ii<old_size; ii++) {
            try {
                Object o = old_lines.get(ii);
                if (!all_lines.contains(o)) {
                    all_lines.add(o);
                }
            } catch (Throwable ex) {
                // A failing element is reported and skipped rather than ending the merge.
                MessageBox.exception(ex);
            }
        }
        for(int ii=0;ii<new_size;ii++) {
            try {
                Object o = lines.get(ii);
                if (!all_lines.contains(o)) {
                    all_lines.add(o);
                }
            } catch (Throwable ex) {
                MessageBox.exception(ex);
            }
        }
        all_lines.trimToSize();
        
        return all_lines;
    }
    
    
    /**
     * @param template template path to read in
     * @param pathdef location to write pathdef to
     * @param lines Path entries to write between header and footer
     */
    private static boolean writePathdef(String template, String pathdef,
    ArrayList lines) {
        StringBuffer header = new StringBuffer();
        StringBuffer footer = new StringBuffer();
        
        // If the template cannot be read, header and footer stay empty and only the entries are
        // written.
        readTemplate(template, header, footer);
        
        // Set pathdef writeable
        util.setFileWriteable(new File(pathdef), true);
        
        BufferedWriter bw;
        try {
            // FileWriter truncates the existing file here, so any later failure leaves pathdef.m
            // partly written.
            bw = new BufferedWriter (new FileWriter (pathdef));
        } catch (Throwable ex) {
            MessageBox.exception(ex);
            return false;
        }
        try {
            bw.write(header.toString(), 0, header.length());
            for(int ii=0;ii<lines.size();ii++) {
                // Each entry becomes its own line, taking the place of the template's marker line.
                bw.write(lines.get(ii).toString() + "\n");
            }
            bw.write(footer.toString(), 0, footer.length());
        } catch (Exception ex) {
            try {
                bw.close();
                MessageBox.exception(ex);
            } catch (Exception ex2) {
                MessageBox.exception(ex2);
            }
            return false;
        }
        
        try {
            bw.flush();
            bw.close();
        } catch (Exception ex) {
            MessageBox.exception(ex);
            return false;
        }
        
        return true;
    }
    
    
    
    
    /**
     * @param template Pathdef template file
     * @param header Initial part of pathdef file
     * @param footer Final part of pathdef file
     */
    private static void readTemplate (String template, StringBuffer header,
    StringBuffer footer) {
        FileReader fr;
        try {
            fr = new FileReader (template);
        } catch(Exception ex) {
            MessageBox.exception(ex);
            return;
        }
        
        BufferedReader br = new BufferedReader (fr);
        
        String line;
        try {
            line = br.readLine();
        } catch (Exception ex) {
            MessageBox.exception(ex);
            return;
        }
        
        // Header
        while (line != null && line.indexOf("PLEASE FILL IN ONE DIRECTORY") == -1) {
            header.append(line + "\n");
            try {
                line = br.readLine();
            } catch (Exception ex) {
                MessageBox.exception(ex);
                break;
            }
        }
        // Footer
        try {
            // This skips the marker line. If the marker was never found, the reader is already at
            // end of file and readLine returns null. The footer then stays empty and the whole
            // template becomes header.
            line = br.readLine();
        }  catch (Exception ex) {
            line = null;
            MessageBox.exception(ex);
        }
        while (line != null) {
            footer.append(line + "\n");
            try {
                line = br.readLine();
            } catch (Exception ex) {
                MessageBox.exception(ex);
                break;
            }
        }
        try {
            br.close();
        } catch (Exception ex) {
            MessageBox.exception(ex);
        }
    }

    /**
     *
     * @param entry Line from pathdef.
     * @return boolean true if the directory named in the entry exists, else false.
     *
     * This is to prevent bad paths from being added to pathdef
     */
    private static boolean entryExists(String entry) {
        String directory = null;

        if (entry.startsWith("matlabroot,")) {
            // this is a matlabroot entry
            int start_index = entry.indexOf(",'");
            // Example: "matlabroot,'\toolbox\local;',..." yields "toolbox\local", because three
            // characters skip ,'\ after the comma. It is then checked under the destination path,
            // which ends in a separator.
            directory = entry.substring(start_index + 3, entry.indexOf(";',", start_index));
            directory = util.getDestinationPath() + directory;
        } else if (entry.startsWith(":\\", 2) || entry.startsWith("'\\\\")){
            // this is an entry with a local path or UNC
            // the start index 1 strips the leading quote
            int start_index = 1;
            directory = entry.substring(start_index, entry.indexOf(";',", start_index));
        }
        if (directory !=null) {
            // MATLAB doubles single quotes inside strings, so '' is turned back into ' before the
            // directory is checked.
            return (new File(directory.replaceAll("''", "'"))).isDirectory();
        }
        // Entries of any other form are kept
        return true;
    }
}
