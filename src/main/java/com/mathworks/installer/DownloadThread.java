/*
 * Downloads one installer component archive into an "archives" folder under the destination path
 * and checks it against the component's expected MD5 checksum. download walks the server list and
 * opens a connection for each attempt. downloadFile copies the bytes to disk while feeding the
 * digest and the progress updater, and it honours suspend and cancel on the shared status object.
 * When an attempt fails, askUserIfTheyWantToRetry shows a dialog. In interactive mode the user can
 * restart from the first server; otherwise the installer is marked fatally failed and cancelled.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.dws.v2.gen.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.text.MessageFormat;

public class DownloadThread {

    /**
     * Downloads the file specified by {@code InstallerComponent}
     * @param installer  Instance of Installer
     * @param ic         InstallerComponent to download
     * @param status     {@code StatusPanelImpl} to provide download status updates
     * @return boolean   Whether or not download was successful.
     */
    boolean download(Installer installer, InstallerComponent ic, StatusPanelImpl status) {
        // bDone ends the server loop once an attempt finishes either way, bSuccess is the value
        // returned, and bRetry makes the outer do-while start again from the first server.
        boolean bDone = false;
        boolean bSuccess = false;
        boolean bRetry = false;
        Server[] servers = DownloadServiceWrapper.getServerArray();
        String strOutIC = ic.getFileName();
        ProgressUpdater pu = status.getProgressUpdater();
        do {
            bRetry = false;
            bDone = false;
            // Every attempt, passed, cancelled or failed, sets bDone, so the for loop ends after
            // the first server it reaches; a retry starts again at index 0, not at the next
            // server.
            for (int i = 0; bDone == false && i < servers.length; i++) {
                Server server = servers[i];
                // The URL is the plain concatenation of transport, server and component path, with
                // no separator added between them.
                String strURL = server.getTransport()
                        + server.getServer()
                        + ic.getComponentPath();
                FileOutputStream writer = null;
                FileChannel outChannel = null;
                try {
                    URL downloadURL = new URL(strURL);
                    URLConnection urlC = downloadURL.openConnection();
                    urlC.connect();
                    ReadableByteChannel rbc = Channels.newChannel(urlC.getInputStream());
                    String destPath = util.getDestinationPath() + "archives";
                    File downloadDir = new File(destPath);
                    // The mkdirs result is not checked, so a folder that can't be made surfaces as
                    // the FileOutputStream failure below and goes to the retry prompt.
                    downloadDir.mkdirs();
                    File outIC = new File(destPath + File.separator + strOutIC);
                    // The archive file is set on the component before any byte is written, so it
                    // names the file even when this attempt later fails.
                    ic.setArchiveFile(outIC);
                    // Opened with append false, so each attempt truncates whatever a previous
                    // attempt left in the file.
                    writer = new FileOutputStream(outIC, false);
                    outChannel = writer.getChannel();
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    downloadFile(status, rbc, outChannel, md5Digest);
                    // After a cancel the digest is not compared and bSuccess stays false, but
                    // bDone still ends the loop without showing an error dialog.
                    if (!status.cancelled()) {
                        String hashStr = WIUtilities.toHex(md5Digest.digest());
                        String filemd5 = ic.getMd5CheckSum();
                        // The comparison ignores case, so an expected checksum written in upper-
                        // or lower-case hex both match the toHex output.
                        if (!hashStr.equalsIgnoreCase(filemd5)) {
                            // Thrown into the catch below, so a checksum mismatch takes the same
                            // retry-or-abort path as a network or disk error, and its getMessage
                            // text appears in the dialog.
                            throw new BadCheckSumException(ic.getFileName());
                        }
                        bDone = true;
                        bSuccess = true;
                    } else {
                        bDone = true;
                    }
                }
                catch (Throwable t) {
                    // The dialog is shown whatever the mode; its answer only decides anything when
                    // the installer is interactive.
                    int answer = askUserIfTheyWantToRetry(installer, ic, t);
                    // 0 means the user chose to retry
                    if (installer.isInteractive() && answer == 0) {
                        bDone = true;
                        // goBackToConfirmed is paired with the confirm call after the loop; it
                        // runs before the retry starts over.
                        pu.goBackToConfirmed();
                        bRetry = true;
                        // continue re-tests the for condition, which fails because bDone is true,
                        // so control drops to the do-while and retries from the first server.
                        continue;
                    }
                    bDone = true;
                    bSuccess = false;
                    // Set before cancel, and download returns false.
                    installer.setFatalError(true);
                    installer.cancel();
                }
                finally {
                    // Stream and channel are closed one after the other; close errors are reported
                    // non-fatally and do not change the result.
                    if (writer != null) {
                        try {
                            writer.close();
                        }
                        catch (IOException e) {
                            installer.exception(e, false);
                        }
                    }
                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        }
                        catch (IOException e) {
                            installer.exception(e, false);
                        }
                    }
                }
            }
        }
        while (bRetry);
        // Runs once, after all attempts, whether the download succeeded, was cancelled or failed.
        pu.confirm();
        return bSuccess;
    }

    /**
     * Builds the message from the "exception.download.retry" resource with arguments file name,
     * the error's message and a log file path. That path falls back to the emergency log file when
     * no log file is set or it is "none".
     */
    private int askUserIfTheyWantToRetry(InstWizardIntf util,
                                         InstallerComponent ic,
                                         Throwable t) {
        String logFile = silent.getLogFile();
        if (logFile == null || "none".equalsIgnoreCase(logFile)) {
           logFile = silent.getEmergencyLogFile();
        }
        InstUtilResourceBundle bundle = util.getResources();            
        Object[] msgArgs = {ic.getFileName(), t.getMessage(), logFile};
        String title = bundle.getString("exception.title");
        String message = bundle.getString("exception.download.retry");
        String msg = new MessageFormat(message).format(msgArgs);
        // Returns the index chosen in the pane; download treats 0 as retry.
        return WIOptionPane.show(util, msg, title, 3, 0);
    }
    
    /* copy from input to output and update digest.  */
    private void downloadFile(StatusPanelImpl status,
                              ReadableByteChannel input, FileChannel output, 
                              MessageDigest digest) 
                                    throws IOException, InterruptedException {

        ProgressUpdater pu = status.getProgressUpdater();
        int numbytes;
        int buffsize = 1048576; // 1 MB

        // One buffer is reused for every chunk; each read takes at most 1 MB, so a 2.5 MB archive
        // needs at least three reads.
        ByteBuffer buffer = ByteBuffer.allocate(buffsize);

        // read returns -1 at end of stream; a zero-byte read still passes through write and digest
        // with nothing to add.
        while ((numbytes = input.read(buffer)) != -1) {
            
            // wait while suspended
            if (status.isSuspended()) {
                // The check comes after a chunk is read and before it is written. The thread then
                // blocks in wait on the status object, so resume and cancel must notify on that
                // same object.
                synchronized (status) {
                    pu.pause();
                    status.wait();
                    
                    // resumed
                    if (status.cancelled()) {
                        // Breaking here drops the chunk just read; download then sees the cancel
                        // and skips the checksum.
                        break; 
                    }
                    else {
                        pu.unpause();
                    }
                }
            }
            
            // The first flip exposes bytes 0 to numbytes for writing. The second sets the limit to
            // where the write stopped and the position back to 0, so the digest sees exactly the
            // bytes written.
            buffer.flip();
            output.write(buffer);
            buffer.flip();
            digest.update(buffer);
            status.updateBytes(numbytes);
            pu.incrementBytesDownloaded(numbytes);
            // clear resets position and limit so the next read fills the buffer from the start.
            buffer.clear();
        }
    }

    /**
     * Unchecked, so it can be thrown inside the try without a throws clause. getMessage formats
     * the "exception.checksum" resource each time it is called, with the file name as argument
     * {0}.
     */
    private static class BadCheckSumException extends RuntimeException {

        BadCheckSumException(String fn) {
            fileName = fn;
        }

        @Override
        public String getMessage() {   
            Installer util = Installer.getInstance();
            InstUtilResourceBundle bundle = util.getResources();
            String strResourceName = "exception.checksum";
            String msg = bundle.getString(strResourceName);
            MessageFormat formatter = new MessageFormat(msg);
            Object[] arguments = {fileName};
            return formatter.format(arguments);
        }

        private String fileName = "";

    }
}
