/*
 * Describes one installable product and carries it from its description to files on disk. The
 * description comes either from XML attributes or from an archive's "prodinfo.enc" entry, which is
 * decoded into a whitespace-separated record and parsed by setUpData. Parsing fills the key, a
 * table of nine sizes, the archive name and the dependencies, and sets ret, which Successful
 * reports. installProduct removes an earlier install, then installZipFile checks free space and
 * unzip writes the decoded entries under the destination path. Throughout, the product, its
 * directories and its files are registered with InstalledList.
 */
package com.mathworks.installer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.Attributes;

/**
 * <p> A productItem represents a single product to be installed.
 */

final class productItem
{
    private final ResourceBundle myRes = Installer.getResources();
    /**
     * Chunk length for each write of an extracted file, and so the largest single step of the
     * progress bar.
     */
    private final int BUFSIZE = 2048;
    private int CDnumber;
    private int bitNo;
    private String FlexName;
    private String displayName;
    private String archiveName;
    private File archiveFile;
    private String version;
    /**
     * Filled from the record's comma list: index 0 feeds getSize and indexes 1 to 8 are picked by
     * cluster size in getSpace; both divide by 1024 to give megabytes.
     */
    private int[] size = new int[9];
    private boolean display = true;
    /**
     * Set false by setUpData when the record is empty or a field is missing or malformed.
     */
    private boolean ret = true;
    private int Key;
    /**
     * Filled by mwinstall.getKey from Key, and handed with Key to DecodeInputStream in unzip.
     */
    private final StringBuffer keyBuffer = new StringBuffer();
    private boolean patch = false;
    private final ArrayList componentIDs = new ArrayList();
    private final ArrayList dependencies = new ArrayList();
    /**
     * Semicolon-separated "bit:name:version" items; starting empty lets addDependency skip the
     * separator before the first item.
     */
    private String dependencyString = "";
    private String release;

    /**
     * Section of constructors
     */
    productItem(){}

    /**
     * Attribute names are matched case-insensitively and unknown ones are ignored; fields with no
     * attribute keep their defaults, and a non-numeric "bit" throws to the caller.
     */
    productItem(Attributes atts)
    {
        for(int i=0; i< atts.getLength(); i++)
        {
            String fieldName = atts.getQName(i);
            if(fieldName.equalsIgnoreCase("name"))
                displayName = atts.getValue(i);
            else if(fieldName.equalsIgnoreCase("version"))
                version = atts.getValue(i);
            else if(fieldName.equalsIgnoreCase("bit"))
                bitNo = new Integer(atts.getValue(i)).intValue();
            else if(fieldName.equalsIgnoreCase("flexName"))
                FlexName = atts.getValue(i);
            else if(fieldName.equalsIgnoreCase("release"))
                release = atts.getValue(i);
        }
    }

    /**
     * Uses the first entry named "prodinfo.enc" in any letter case. If there is none, data stays
     * empty and setUpData sets ret false. archiveFile is set before anything can fail. Any
     * Throwable is shown in a message box and swallowed, so the object may be left partly filled.
     */
    productItem(File archiveFile)
    {
        this.archiveFile = archiveFile.getAbsoluteFile();
        String tempDirPath = System.getProperty("java.io.tmpdir");
        // Fallback used only when the JVM reports no temporary directory.
        if(tempDirPath == null) tempDirPath = "C:\\temp\\";
        new File(tempDirPath).mkdirs();
        StringBuffer data = new StringBuffer();
        try
        {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(archiveFile));
            ZipEntry ze;
            while((ze = zis.getNextEntry()) != null)
            {
                if(ze.getName().equalsIgnoreCase("prodinfo.enc"))
                {
                    // write prodinfo.enc to a temporary directory and then decrypt
                    // just the prodinfo file

                    String tempFileName = tempDirPath + "prodinfo.enc";
                    // Clears any copy left by an earlier run before the entry is written out.
                    new File(tempFileName).delete();
                    FileOutputStream os = new FileOutputStream(tempFileName);

                    byte[] buf = new byte[4096];
                    int n;
                    while((n = zis.read(buf, 0, buf.length)) != -1) os.write(buf, 0, n);
                    os.close();

                    mwinstall.DecodeBuffer(tempFileName, data);
                    new File(tempFileName).delete();
                    // Stops at the first match, so later entries are never read.
                    break;
                }
            }
            zis.close();
            setUpData(data.toString());
        }
        catch(Throwable t) { MessageBox.exception(t); }
    }

    /**
     * Token order: CD number, bit number, one skipped token, display name, flex name, version,
     * key, nine comma-separated sizes, patch flag, archive name, display flag, release, then an
     * optional dependency list. A missing or bad token sets ret false, shows the exception and
     * returns, so fields read before it stay set.
     */
    void setUpData(String data)
    {
        if(data.equals("")) { ret = false; return; }
     StringTokenizer st = new StringTokenizer(data);
        try
        {
            String cd = st.nextToken();
            // A CD token containing a dot is rejected with no message, unlike the other failures.
            if (cd.indexOf(".") > -1) { ret = false; return;}
            CDnumber = new Integer(cd).intValue();
        }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        try { bitNo = new Integer(st.nextToken()).intValue(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        try { st.nextToken(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        String dispName;
        try { dispName = st.nextToken(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }
        int temp = -1;
        if ((temp = dispName.indexOf("&"))>-1)
            displayName = dispName.substring(0, temp-2) + " & " + dispName.substring(temp+2);
        // Underscores stand for spaces, so "Signal_Tools" becomes "Signal Tools".
        displayName = dispName.replace('_', ' ');

        try { FlexName = st.nextToken(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        try { version = st.nextToken(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }
        version = version.replace( '_', ' ' );

        // The key is expanded into keyBuffer at once, so decoding can start later without another
        // step.
        try { Key = new Integer(st.nextToken()).intValue(); mwinstall.getKey(Key, keyBuffer); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        StringTokenizer sizeStrings = null;

        try { sizeStrings = new StringTokenizer(st.nextToken(), ","); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        // A short or non-numeric list sets ret false and ends the loop, but unlike the other
        // fields, parsing goes on to the remaining tokens.
        for(int i=0; i < 9; i++)
        {
            Integer size_i = null;
            try { size_i = new Integer(sizeStrings.nextToken());}
            catch(Exception ex) { ret = false;  MessageBox.exception(ex); break;}
            size[i] = size_i.intValue();
        }

        try
        {
            // Only "1" marks a patch; any other value leaves the current setting.
            if(st.nextToken().equals("1")) patch = true;
        }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        try { archiveName = st.nextToken(); }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        try
        {
            // Only "0" hides the product; any other value leaves display true.
            if(st.nextToken().equals("0")) display = false;
            release = st.nextToken();
        }
        catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

        // Each ";"-separated item is "bit:name:version"; the name's underscores become spaces and
        // the item is resolved through DependencyArray. These parses have no catch, so a malformed
        // item throws out of setUpData.
        if(st.hasMoreTokens())
        {
            try { dependencyString = st.nextToken(); }
            catch(Exception ex) { ret = false;  MessageBox.exception(ex); return; }

            String[] dependenciesArray = dependencyString.split(";");
            for(int i=0; i<dependenciesArray.length; i++)
            {
                String[] dependencyInfo = dependenciesArray[i].split(":");
                int bit = new Integer(dependencyInfo[0]).intValue();
                String name = dependencyInfo[1].replace('_',' ');
                String version = dependencyInfo[2];
                addDependency(DependencyArray.getInstance().getDependency(name, bit, version));
            }
        }
    }

    /**
     * Resolved lazily under util.getArchivePath(), preferring ".zip" over ".enc". If neither
     * exists, the field stays null and the next call looks again; once set, it is never looked up
     * again.
     */
    File getArchiveFile()
    {
        if(archiveFile == null)
        {
            File zip = new File(util.getArchivePath() + archiveName + ".zip");
            File enc = new File(util.getArchivePath() + archiveName + ".enc");
            if(zip.exists())
            {
                archiveFile = zip;
            }
            else if(enc.exists())
            {
                archiveFile = enc;
            }
        }
        return archiveFile;
    }

    // whether the product data was read successfully
    boolean Successful() { return ret; }

    /**
     * A product already installed and not a patch is removed first. For one particular display
     * name whose installed version compares lower than this one, every product is uninstalled;
     * otherwise only this one is. Errors here are shown and installation continues. installZipFile
     * reads archiveFile directly, so getArchiveFile or the archive constructor must have set it
     * beforehand.
     */
    boolean installProduct()
    {
        try
        {
            Installer.getInstalledList();
            if ((displayName.equalsIgnoreCase("MATLAB")) && (InstalledList.isInProductList(displayName))
                                                     && (patch==false)
                                                     && (InstalledList.compareVersion("MATLAB", this.getVersion()) < 0))
        {
                uninstallUtil.uninstallAllProducts();
            }
            else if(InstalledList.isInProductList(displayName) && patch==false)
            {
                StatusPanel.getInstance().setProductLabel(Installer.getResources().getString("uninstall.previous") + " " + displayName);
            uninstallUtil.uninstallProduct(displayName, false);
            }
            StatusPanel.getInstance().setProductLabel(myRes.getString("plabel.header") + " " + displayName);
        }
        catch(Throwable t) { MessageBox.exception(t); }

        util.debugLevelZero(myRes.getString("silent.product") + displayName);
        return installZipFile();
    }

    /**
     * Needs the archive length in MB plus getSpace() to be strictly below util.getFreeSpace's
     * value. For example, a 50 MB archive with getSpace 120 needs 170: free space of 170 stops the
     * install and 171 lets it continue.
     */
    private boolean installZipFile()
    {
        try
        {
            if(archiveFile != null && archiveFile.exists())
            {
                // check to make sure we're not running out of space before continuing
                long quotaFreeSpace = util.getFreeSpace(util.getDestinationPath());
                // Integer division means an archive under 1 MB adds 0 here.
                long sizeFreeSpace = (archiveFile.length()/1024/1024) + getSpace();
                if (sizeFreeSpace >= quotaFreeSpace)
                {
                    MessageBox.errorAlert(myRes.getString("extract.title"),  myRes.getString("extract.message") + " " + displayName + ".\nNot enough space to continue installing.", 99);
                    return false;
                }
                else
                {
                    if(!unzip()) return false;
                }
            }
            else
            {
                MessageBox.errorAlert(myRes.getString("extract.title"),  myRes.getString("extract.message") + " " + displayName + ".\nCannot find archive file " + archiveName + ".", 99);
                return false;
            }
        }
        catch(Throwable t) { MessageBox.exception(t); return false; }

        return true;
    }

    /**
     * Rounds down to whole megabytes with a floor of 1: 3000 gives 2, and 500 gives 0, which is
     * raised to 1.
     */
    int getSize()
    {
        int sizeInMB = size[0]/1024;
        if(sizeInMB == 0) sizeInMB = 1;
        return sizeInMB;
    }

    /**
     * Cluster sizes 512 through 65536 map to indexes 1 through 8; 0 and any unlisted value use
     * index 4, the same as 4096. For example, 8192 reads size[5], so 10240 gives 10 MB and
     * anything under 1024 gives 1.
     */
    int getSpace()
    {
        int clusterSize = util.getClusterSize();
        int spaceInMB;
        // pick the size entry that matches the cluster size
        switch(clusterSize)
        {
            case 0:
                spaceInMB = 4;
                break;
            case 512:
                spaceInMB = 1;
                break;
            case 1024:
                spaceInMB = 2;
                break;
            case 2048:
                spaceInMB = 3;
                break;
            case 4096:
                spaceInMB = 4;
                break;
            case 8192:
                spaceInMB = 5;
                break;
            case 16384:
                spaceInMB = 6;
                break;
            case 32768:
                spaceInMB = 7;
                break;
            case 65536:
                spaceInMB = 8;
                break;
            default :
                spaceInMB = 4;
                break;
        }
        int sizeInMB = size[spaceInMB]/1024;
        if(sizeInMB == 0) sizeInMB = 1;
        return sizeInMB;
    }

    /**
     * The outer loop walks the raw archive entries and skips "prodinfo.enc"; the entries actually
     * written come from encis, a zip stream read through DecodeInputStream over the raw stream. On
     * any failure the user may retry: reply 0 restores the progress bar and runs unzip again from
     * the start, and any other reply returns false.
     */
    private boolean unzip()
    {
        InstalledList installList = Installer.getInstalledList();
        StatusPanel statusPanel = StatusPanel.getInstance();
        // Saved so that a retry can reset the bar to where this product began.
        int progress = statusPanel.getProgress();

        try
        {
            String prefix = util.getDestinationPath();

            // bit 15 with both syms set: files are only registered, not written
            boolean osCheck = true;
            if(bitNo == 15 && util.isbothSyms()){
                osCheck = false;
            }

            InstalledList.addProductToList(this);
            ZipInputStream noenczis = new ZipInputStream(new FileInputStream(archiveFile));
            ZipInputStream encis = new ZipInputStream(new BufferedInputStream(new DecodeInputStream(noenczis, keyBuffer, Key)));
            ZipEntry encze;
            ZipEntry noencze;
            while((noencze = noenczis.getNextEntry()) != null)
            {
                if(noencze.getName().equals("prodinfo.enc")) continue;
                while((encze = encis.getNextEntry()) != null)
                {
                    // Entry names are joined to the destination prefix and passed through
                    // util.fixSlashes before any checks.
                    String outFileName = util.fixSlashes(prefix + encze.getName());
                    File outFile = new File(outFileName);
                    // only entries that resolve inside the destination folder are extracted
                    if(!isInsideDirectory(new File(prefix), outFile)) continue;
                    // create any necessary directories
                    createDirectory(new File(outFile.getParent()), installList);

                    // status panel information
                    StatusPanel.setFileLabel(outFileName);

                    // write the file
                    if (osCheck==true){
                    util.setFileWriteable(outFile, true);
                    FileOutputStream os = new FileOutputStream(outFile);
                    byte[] buf = new byte[BUFSIZE];
                    int n;
                    while((n = encis.read(buf, 0, BUFSIZE)) != -1)
                    {
                    // check if this thread has been suspended by the Installer
                        if(statusPanel.isSuspended()) synchronized(statusPanel) { statusPanel.wait(); }
                        os.write(buf, 0, n);
                                  // Advances the bar by the bytes just written.
                                  StatusPanel.updateProgress(new Long(n).longValue());
                    }

                    os.close();

                    // set the modified time of the file
                    outFile.setLastModified(encze.getTime());
                }
                    // Registered even when osCheck is false and nothing was written.
                    InstalledList.addFileToList(outFileName, displayName);
                }
            }
            noenczis.close();
            encis.close();
        }
        catch(Throwable t)
        {
            if(MessageBox.retryException(displayName, t).getReply() == 0)
            {
                StatusPanel.updateProgress(progress);
                return unzip();
            }
            else return false;
        }
        // The labels are cleared only on success; a failed or declined retry leaves them showing.
        StatusPanel.getInstance().setProductLabel("");
        StatusPanel.getInstance().setFileLabel("");
        return true;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a base
     * of "/opt/app" from matching "/opt/app2/x".
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        if(!basePath.endsWith(File.separator)) basePath += File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Recurses up to the destination root first, so parents are made before children. The root
     * itself is not created or registered. Every directory on the path is passed to addDirToList
     * on each call, whether or not mkdir created it.
     */
    private static void createDirectory(File outDir, InstalledList installList)
    {
        if (!outDir.getAbsolutePath().equalsIgnoreCase(new File(util.getDestinationPath()).getAbsolutePath()))
        {
            createDirectory(outDir.getParentFile(), installList);
            outDir.mkdir();
            InstalledList.addDirToList(outDir.getAbsolutePath());
        }
    }

    //Accessor methods
    String getDisplayName() { return displayName; }
    String getVersion() { return version; }
    int getCDNum() { return CDnumber; }
    String getFlexName() { return FlexName; }
    void addComponentID(int componentID) { componentIDs.add(new Integer(componentID)); }

    /**
     * Linear scan over the boxed IDs; false when none have been added.
     */
    boolean hasComponentID(int componentID)
    {
        for(Iterator components = componentIDs.iterator(); components.hasNext(); )
            if(((Integer)components.next()).intValue()==componentID) return true;

        return false;
    }

    void setPatch(boolean patch) { this.patch = patch; }
    /**
     * Refreshes keyBuffer as well, so the key and its expansion stay matched for decoding.
     */
    void setKey(int key) { this.Key = key; mwinstall.getKey(Key, keyBuffer); }
    void setCD(int i) { this.CDnumber = i; }
    /**
     * Keeps the caller's array itself; getSpace reads up to index 8, so the array needs nine
     * entries.
     */
    void setSizes(int[] arr) { this.size = arr; }
    /**
     * Adds the dependency and appends its "bit:name:version" form, with ";" before every item but
     * the first.
     */
    void addDependency(Dependency dependency)
    {
        dependencies.add(dependency);
        if(dependencyString != "") dependencyString += ";";
        String string = dependency.getBit() + ":" +
                        dependency.getName() + ":" +
                        dependency.getVersion();
        dependencyString += string;
    }

    ArrayList getDependencies() { return dependencies; }
    int getBitNumber() { return bitNo; }
    boolean display() { return display; }
    void setArchiveName(String archiveName) { this.archiveName = archiveName; }
    String getRelease(){ return release; }
    String getDependencyString() { return dependencyString; }
}
