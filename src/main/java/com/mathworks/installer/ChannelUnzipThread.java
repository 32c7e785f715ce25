/*
 * Extracts one installer component's archive into the destination directory on its own thread and
 * reports the outcome as 0 (fatal), 1 (retry) or 2 (next archive). run stores the result of unzip,
 * and a caller reads it through getReturnValue, which joins the thread first. unzip waits until
 * the archive is local, decodes the outer zip with the component's key and reads the decoded bytes
 * as an inner zip. Each inner entry is copied through NIO channels while progress, pause and
 * cancellation are checked against the shared status panel. Every extracted file and created
 * directory is recorded in the installed list.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.ChannelUser;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A version of UnzipThread that extracts archive contents using NIO channels.
 * 
 */

public class ChannelUnzipThread extends StatusThread implements ChannelUser {

    private MWProduct product;
    private InstallerComponent component;
    /**
     * Stays 0 until run has finished, so reading it before the thread ends looks like a fatal
     * result.
     */
    private int retVal; // return value

    /**
     * Compared against the full target path, destination included, after slashes are fixed.
     */
    private static final int MAXNAMELEN = 260; // maximum filename length

    ChannelUnzipThread(MWProduct product, InstallerComponent component) {
        this.product = product;
        this.component = component;

        String filename = component.getFileName();
        // The archive file name in the thread name tells concurrent unzip threads apart.
        setName("ChannelUnzipThread " + filename);
    }

    public void run() {
        retVal = unzip();
    }

    private int unzip() {
        StatusPanel panel = StatusPanelImpl.getInstance();
        boolean success = false;
        String destination = util.getDestinationPath();
        File archive = component.getArchiveFile();
        InstalledListIntf il = Installer.getInstalledList();

        // Fall back to the product's key if the component has none.
        int key = component.getKey();
        // A key of 0 means the component has none; the product key is written back so later reads
        // of the component see the key actually used.
        if (key==0) {
            key = product.getEncryptionKey();
            component.setKey(key);
        }
        
        ZipInputStream zipStream = null;
        DecodeInputStream decodeInputStream;
        ZipInputStream zis = null; // Archive content (Readable)
        ReadableByteChannel inputChannel; // (already decoded)
        FileOutputStream fos = null;
        FileChannel outputChannel = null;
        ZipEntry currentEntry; // current entry in the decoder archive

        try {

            // are we downloading this archive?
            while (!component.isLocal()) {
                // Polls once a second while the component is not yet local; the thread blocks here
                // until that changes.
                sleep(1000);
            }

            FileInputStream fis = new FileInputStream(archive);
            zipStream = new ZipInputStream(fis);

            // Set the encryption key. We have to make sure it is the right one
            StringBuffer keyBuf = component.getKeyBuffer();
            // The decoder reads from zipStream, so it yields the decoded bytes of whatever outer
            // entry zipStream is currently positioned on.
            decodeInputStream = new DecodeInputStream(zipStream, keyBuf, key);

            // zis is built once, before any outer entry is opened, and all inner entries are read
            // through this single stream.
            zis = new ZipInputStream(new BufferedInputStream(decodeInputStream));
            inputChannel = Channels.newChannel(zis);

            while ((currentEntry = zipStream.getNextEntry()) != null) {
                // skip the prodinfo.enc entry of the outer archive.
                if (!"prodinfo.enc".equals(currentEntry.getName())) {

                    // success becomes true as soon as one inner entry is found; it stays false
                    // only if no entry at all was extracted.
                    while ((currentEntry = zis.getNextEntry()) != null) {
                        success = true;
                        String filename = currentEntry.getName();
                        filename = destination + filename;

                        // Use windows path separators if run on Windows.
                        filename = util.fixSlashes(filename);

                        // Returning here still runs the finally block, so the open streams are
                        // closed.
                        if (filename.length() >= MAXNAMELEN) {
                            Installer installer = Installer.getInstance();
                            WIResourceBundle res = installer.getResources();
                            String title = res.getString("extract.title");
                            String text = res.getString("extract.nametoolong");

                            WIOptionPane.show(installer, text, title, 0, -1);
                            return 0; // result in fatal error.
                        }
                        File outFile = new File(filename);

                        // Rejects entries whose names, such as ones containing "..", resolve to a
                        // path outside the destination; the IOException goes to the catch below
                        // and its retry prompt.
                        if (!isInsideDirectory(new File(destination), outFile)) {
                            throw new IOException("Archive entry outside destination folder: " + currentEntry.getName());
                        }

                        // create directory structure if needed.
                        createDirectory(outFile.getParentFile());
                        
                        // update the status for this file.
                        ProgressUpdater updater = panel.getProgressUpdater();
                        // The label is set before the copy so the panel shows the file while its
                        // bytes are counted.
                        updater.setFileLabel(filename);

                        // set write permissions flags
                        if (!outFile.canWrite()) {
                            // Only write permission is changed here; the file may already exist
                            // from an earlier install.
                            util.setFileWriteable(outFile, true);
                        }

                        // update the list of installed files.
                        il.addFileToList(filename, product.getProductNumber());

                        // perform the transfer
                        fos = new FileOutputStream(outFile);
                        outputChannel = fos.getChannel();

                        // copy in 1 MB chunks until a short chunk marks the end of the entry.
                        long offset = 0L;
                        long trans_bytes = 1048576L;
                        // A chunk shorter than 1 MB ends the entry. For 2.5 MB the loop copies 1
                        // MB, 1 MB, then 0.5 MB and stops; for exactly 1 MB a second call returns
                        // 0 and stops it.
                        while (trans_bytes == 1048576L) {

                            trans_bytes = outputChannel.transferFrom(inputChannel, offset, 1048576L);
                            offset += trans_bytes;

                            // The cast to int is safe because one transfer is never more than
                            // 1048576 bytes.
                            updater.incrementBytes(Long.valueOf(trans_bytes).intValue());

                            if (panel.isSuspended()) {
                                // The wait must hold the panel's monitor; the thread sleeps until
                                // the panel is notified, then resumes or leaves the copy loop if
                                // the run was cancelled.
                                synchronized (panel) {
                                    updater.pause();
                                    panel.wait();
                                    if (!panel.cancelled()) {
                                        updater.unpause();
                                    }
                                    else {
                                        // Leaves only the copy loop; the file is still closed,
                                        // timestamped and its entry closed before the cancel
                                        // checks below end the entry loops.
                                        break;
                                    }
                                }
                            }

                        }

                        // The channel and stream are closed per entry so the next entry can reuse
                        // the fields; a close failure is logged without stopping extraction.
                        try {
                            outputChannel.close();
                            fos.close();
                        }
                        catch (IOException ioe) {
                            Installer.getInstance().exception(ioe, false);
                        }

                        // set the time to that in the archive.
                        outFile.setLastModified(currentEntry.getTime());

                        // clean up the memory in the zip file.
                        zis.closeEntry();

                        if (panel.cancelled()) {
                            break;
                        }
                    }
                }
                
                // Checked after each outer entry too, so a cancel during an inner entry ends both
                // loops.
                if (panel.cancelled()) {
                    break;
                }
            }

        }

        catch(Throwable error) {
            Installer installer = Installer.getInstance();
            WIResourceBundle res = installer.getResources();

            // The message names a log file; without one, or when it is "none", the emergency log
            // file is named instead.
            String flog = silent.getLogFile();
            if (flog == null || "none".equalsIgnoreCase(flog)) {
                flog = silent.getEmergencyLogFile();
            }
            Object[] args = {product.getLegalName(), error.getMessage(), flog};

            String title = res.getString("exception.title");
            String bracket = res.getString("exception.install.retry");
            MessageFormat form = new MessageFormat(bracket);
            String text = form.format(args);

            int choice = WIOptionPane.show(installer, text, title, 3, 0);
            // Only an interactive run whose user picks the first option is retried; any other
            // choice, or any silent run, marks a fatal error and cancels the installer.
            if (installer.isInteractive() && choice == 0) {
                return 1; // retry this archive
            }
            else {
                installer.setFatalError(true);
                installer.cancel();
                return 0;
            }
        }
        finally {
            // Each stream is closed in its own try so that one failing close does not keep the
            // others open.
            if (zis != null) {
                try {
                    zis.close();
                }
                catch(IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                }
                catch(IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch(IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                }
                catch(IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }

        // if the archive was not extracted
        if (success == false) {
            // Reached when the archive opened but yielded no inner entry, which is reported as an
            // extraction error and ends as fatal.
            Installer installer = Installer.getInstance();
            WIResourceBundle res = installer.getResources();

            String errorPattern = res.getString("extract.error1");
            MessageFormat form = new MessageFormat(errorPattern);
            Object[] args = {product.getLegalName(), archive.getAbsolutePath()};
            String text = form.format(args);

            String title = res.getString("extract.title");
            WIOptionPane.show(installer, text, title, 0, -1);
            return 0;
        }

        // Also returned after a cancel, once at least one entry was extracted.
        return 2; // move to next archive

    }

    /**
     * Creates the given directory and any missing parents below the destination directory, and adds
     * each of them to the InstalledList.
     * 
     * @param dir
     *            directory name
     */
    private static void createDirectory(File dir) {
    	
        // Recursion ends when dir equals the destination, compared without regard to case, so the
        // call relies on dir lying below the destination.
        String dirName = dir.getAbsolutePath();
        String destDir = util.getDestinationPath();
        destDir = new File(destDir).getAbsolutePath();

        if (!dirName.equalsIgnoreCase(destDir)) {
            // this is not the destination directory, so
            // first recursively create the directory's parent
            createDirectory(dir.getParentFile());

            // The return value is ignored; mkdir fails if
            // the directory already exists.
            dir.mkdir();

            // Every directory on the path is added, including ones that existed before, since
            // mkdir's result is not checked.
            InstalledListIntf il = Installer.getInstalledList();
            il.addDirToList(dirName);
        }
    }

    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as /opt/appx from matching the base
        // /opt/app.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Canonical paths resolve "." and ".." before the prefix test.
        return file.getCanonicalPath().startsWith(basePath);
    }

    int getReturnValue() {
        try {
            // Blocks until run finishes, so the result is final; if the wait is interrupted, the
            // interruption is only logged and retVal may still hold 0.
            this.join();
        }
        catch(InterruptedException ie) {
            Installer.getInstance().exception(ie, false);
        }
        return retVal;
    }

}
