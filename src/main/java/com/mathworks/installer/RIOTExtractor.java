/*
 * Unpacks a product archive: a zip whose entries, except prodinfo.enc, are each an encoded inner
 * zip, decoded through DecodeInputStream with the caller's key buffer and product number, and
 * whose inner entries are written under destPath. Every file written and every directory created
 * is recorded in the installed list, and copied bytes are reported to the status panel's
 * ProgressUpdater. That updater is checkpointed with confirm after a pass ends without an
 * exception and rolled back with goBackToConfirmed when the user asks to retry after an error.
 * Cancellation is checked between entries and suspension between 1 MB copy chunks; if no inner
 * entry was found and the install wasn't cancelled, an extraction error is shown.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.OptionPaneHandler;
import com.mathworks.instwiz.OptionPaneHandlerImpl;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.util.LanguageUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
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
 * Extracts the RIOT file (aka the mlzip file).  The RIOT file is an encoded zip file that holds
 * all of the entries.
 */
public class RIOTExtractor implements Extractor
{
    private final InstWizardIntf app;
    private final StatusPanel statusPanel;
    private final String destPath;
    private final InstalledListIntf installedList;
    
    /**
     * Reset at each extract call and set once any inner entry is read;
     * showExtractionErrorIfNecessary treats false as an empty or unreadable archive.
     */
    private boolean foundFileToUnzip;
    
    public RIOTExtractor(InstWizardIntf app, StatusPanel statusPanel, String destPath, InstalledListIntf installedList)
    {
        this.app = app;
        this.statusPanel = statusPanel;
        this.destPath = destPath;
        this.installedList = installedList;
    }
    

    /**
     * Returns false for a name that is too long, a declined retry or an archive with no inner
     * entries; it returns true on success and also on cancellation, which is not treated as a
     * failure.
     */
    @Override
    public boolean extract(final int numberOfProducts, String productName,
            int thisProduct, File mlzipPathname, StringBuffer keyBuffer) {

        ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();
        foundFileToUnzip = false;
        boolean tryAgain = true;

        // loop as long as the user asks to retry after an error
        while (tryAgain) {
            // Each pass reopens the archive and extracts from its first entry, which is why retry
            // rolls progress back to the checkpoint first.
            tryAgain = false;
            ZipInputStream zipInputStream = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(mlzipPathname);
                zipInputStream = new ZipInputStream(fileInputStream);
                for (ZipEntry zipEntry; (zipEntry = zipInputStream.getNextEntry()) != null;) {
                    // A false result means the too-long-name dialog was already shown, so
                    // extraction stops without a retry offer.
                    if (!extractIfNotProdinfo(zipEntry, zipInputStream, numberOfProducts, thisProduct, keyBuffer)) {
                        return false;
                    }
                    if (statusPanel.cancelled()) {
                        return true;
                    }
                }
            } catch (Throwable t) {
                // Any Throwable, including the IOException for an entry outside the destination,
                // goes to the retry dialog.
                tryAgain = retry(new OptionPaneHandlerImpl(app), progressUpdater, t, productName);
                if (!tryAgain) {
                    return false;
                }
            } finally {
                // Runs on the return paths as well, so the archive is closed however the pass
                // ends.
                close(zipInputStream, app);
            }

            // Remember the progress reached so a later retry can go back to it
            if (!tryAgain) {
                // Reached only after a pass ended without an exception and without returning
                // early.
                progressUpdater.confirm();
            }
        }

        if (!showExtractionErrorIfNecessary(mlzipPathname, productName)) {
            return false;
        }
        
        return true;
    }


    /**
     * Returns true only when the wizard is interactive and the dialog returns 0; any other case
     * marks a fatal error and cancels the whole install. The dialog shows the product name, the
     * exception message and the log file path from silent.getEmergencyLogFile.
     */
    boolean retry(OptionPaneHandler opHandler, ProgressUpdater progressUpdater, Throwable t, String productName) {
        boolean tryAgain;
        String log = silent.getEmergencyLogFile();
        int result = askUserIfTheyWantToRetry(opHandler, productName, t.getMessage(), log);
        if (app.isInteractive() && result == 0) {
            progressUpdater.goBackToConfirmed();
            tryAgain = true;
        } else {
            app.setFatalError(true);
            app.cancel();
            tryAgain = false;
        }
        return tryAgain;
    }


    /**
     * If this method finds that there were no files to unzip, and the installation wasn't cancelled,
     * then that is considered an error.  It is probably a problem with the zip file itself.
     */
    private boolean showExtractionErrorIfNecessary(File mlzipPathname, String productName) {
        if (!foundFileToUnzip && !statusPanel.cancelled()) {
            final InstUtilResourceBundle res = app.getResources();
            String extractError = res.getString("extract.error1");
            MessageFormat extErrorForm = new MessageFormat(extractError);
            String msg = extErrorForm.format(new Object[] {productName, mlzipPathname.getAbsolutePath()});
            String title = res.getString("extract.title");
            WIOptionPane.show(app, msg, title, 0, -1);
            return false;
        }
        return true;
    }


    private boolean extractIfNotProdinfo(ZipEntry zipEntry, ZipInputStream zipInputStream, int numberOfProducts, int thisProduct, StringBuffer keyBuffer) throws IOException, InterruptedException {
        // The prodinfo.enc entry is skipped without being decoded and counts as success.
        if ("prodinfo.enc".equals(zipEntry.getName())) {
            return true;
        }

        FileOutputStream fos = null;
        FileChannel outputFileChannel = null;
        try {
            ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();
            // Chain: bytes of the outer entry, then DecodeInputStream keyed by keyBuffer and
            // thisProduct, then a buffer, then a zip reader over the decoded data.
            DecodeInputStream dis = new DecodeInputStream(zipInputStream, keyBuffer, thisProduct);
            ZipInputStream encryptedZipInputStream = new ZipInputStream(new BufferedInputStream(dis));
            final boolean japaneseLocale = LanguageUtils.isJapanese();
            for (ZipEntry encryptedZipEntry; (encryptedZipEntry = encryptedZipInputStream.getNextEntry()) != null;) {
                // Set before the locale filter, so an archive holding only skipped Japanese help
                // entries still counts as non-empty.
                foundFileToUnzip = true;
                String name = encryptedZipEntry.getName();
                // Japanese help files are written only when the locale is Japanese.
                if (name.startsWith("help/ja_JP") && !japaneseLocale) {
                    continue;
                }

                String outputname = util.fixSlashes(destPath + name);
                // The limit applies to the full path including destPath: 260 characters or more
                // aborts extraction after a dialog.
                if (outputname.length() >= MAXNAMELEN) {
                    //Error that file name is too long
                    displayNameTooLongError(new OptionPaneHandlerImpl(app));
                    return false;
                }
                File file = new File(outputname);
                // Canonical paths resolve entries such as "../x" that would land outside the
                // destination; they are refused with an IOException.
                if (!isInsideDestination(file)) {
                    throw new IOException("Invalid entry name: " + name);
                }
                // Parent directories are created first and recorded in the installed list.
                createDirectory(file.getParentFile());

                progressUpdater.setFileLabel(outputname);

                // Makes an existing read-only file writable so it can be overwritten.
                if (!file.canWrite()) {
                    util.setFileWriteable(file, true);
                }

                // The file is recorded under this product before its bytes are written.
                installedList.addFileToList(outputname, thisProduct);
                
                fos = new FileOutputStream(file);
                outputFileChannel = fos.getChannel();
                ReadableByteChannel inputFileChannel = Channels.newChannel(encryptedZipInputStream);
                extractFile(inputFileChannel, outputFileChannel);
                // done, close those babies up.
                outputFileChannel.close();
                fos.close();
                // Keeps the modification time stored in the inner entry.
                file.setLastModified(encryptedZipEntry.getTime());
                encryptedZipInputStream.closeEntry();
                
                // Cancellation is checked after each file, and it returns true so extract also
                // stops without treating it as an error.
                if (statusPanel.cancelled()) {
                    return true;
                }
            } // for
            return true;
        } finally {
            close(fos, app);
            close(outputFileChannel, app);
        }
    }


    /**
     * Appending the separator stops a sibling such as /opt/app2 from matching a destination
     * /opt/app.
     */
    private boolean isInsideDestination(File file) throws IOException {
        String base = new File(util.fixSlashes(destPath)).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }


    /**
     * Skips null, and reports a failed close to the wizard without making it fatal, so cleanup
     * goes on.
     */
    void close(Closeable closable, InstWizardIntf app) {
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (IOException e) {
            app.exception(e, false);
        }
    }
    
    /**
     * This method shows an error message to the user.
     */
    void displayNameTooLongError(OptionPaneHandler opHandler) {
        InstUtilResourceBundle rb = opHandler.getResources();
        String title = rb.getString("extract.title");
        opHandler.show(rb.getString("extract.nametoolong"),
                title, 0,
                -1);
    }
    
    /**
     * Returns the index chosen in the option pane; retry treats 0 as the choice to retry.
     */
    int askUserIfTheyWantToRetry(OptionPaneHandler opHandler, String productName, String message, String log) {
        InstUtilResourceBundle rb = opHandler.getResources();
        final Object msgObject[] = {productName, message, log };
        String title = rb.getString("exception.title");
        MessageFormat messageForm = new MessageFormat(rb.getString("exception.install.retry"));
        return opHandler.show(messageForm.format(msgObject), title, 3, 0);
    }

    private static final int MAXNAMELEN  = 260;
    private static final long BUFFER_SIZE = 1024 * 1024;  // 1Meg

    /**
     * Copies in chunks of up to 1 MB and stops at the first chunk shorter than that: a 2.5 MB
     * entry copies 1 MB, 1 MB and 0.5 MB. Each chunk is reported to the progress updater.
     */
    private void extractFile(ReadableByteChannel inputFileChannel, FileChannel outputFileChannel) throws InterruptedException, IOException {
        long position = 0;
        // Starting at BUFFER_SIZE makes the loop body run at least once.
        long bytesCopied = BUFFER_SIZE;
        ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();
        while (equalsBufferSize(bytesCopied)){
            bytesCopied = outputFileChannel.transferFrom(inputFileChannel, position, BUFFER_SIZE);
            position += bytesCopied;
            // The count fits in an int because it is at most BUFFER_SIZE.
            progressUpdater.incrementBytes(Long.valueOf(bytesCopied).intValue());
            // Stops copying if the install was cancelled while suspended.
            if (shouldBreak()){
                break;
            }
        }   
    }


    boolean equalsBufferSize(long bytesCopied) {
        return bytesCopied == BUFFER_SIZE;
    }
    
    /**
     * Waits while the status panel is suspended.
     * @return true if the installation was cancelled while waiting
     * @throws InterruptedException
     */
    boolean shouldBreak() throws InterruptedException
    {
        ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();
        if(statusPanel.isSuspended())
        {
            synchronized(statusPanel)
            {
                // The timer is paused so the wait doesn't count toward the time estimate.
                progressUpdater.pause();
                statusPanel.myWait();
                // On cancellation it returns without unpausing, since the copy ends here.
                if(statusPanel.cancelled())
                {
                    return true;
                }
                else
                {
                    progressUpdater.unpause();
                }
            }
        }
        
        return false;
    }

    /**
     * Recurses up the parent chain until it reaches util.getDestinationPath() (compared
     * case-insensitively), then creates directories top-down and records each one in the installed
     * list, including ones that already existed.
     */
    private static void createDirectory(File directory)
    {
        String dirName = directory.getAbsolutePath();
        String destFolder = util.getDestinationPath();
        File dir = new File(destFolder);
        if(!dirName.equalsIgnoreCase(dir.getAbsolutePath()))
        {
            createDirectory(directory.getParentFile());
            directory.mkdir();
            Installer.getInstalledList().addDirToList(dirName);
        }
    }
    
}
