package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.productversions.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Class for downloading a component and verifying its md5 checksum.
 */
public class DownloadThread extends StatusThread
{

    // The component to download.
    private InstallerComponent component;

    // Return code.
    private int retVal;

    /**
     * Constructor.
     */
    DownloadThread(InstallerComponent component)
    {
        super();
        this.component = component;
        String name = "DownloadThread " + this.component.getFileName();
        setName(name);
    }

    /** {@inheritDoc} */
    public void run()
    {
        // retVal is meaningful only after the thread ends, so read it through getReturnValue.
        retVal = download();
    }

    /**
     * Downloads the file and verifies its MD5 checksum.
     *
     * @return 2 if the download succeeded, 1 if the user asked to retry
     *         after an error, 0 otherwise.
     */
    private int download()
    {

        boolean downloadComplete = false;
        // retry doubles as the return code: 2 for success, 1 when a retry is requested, 0 for
        // cancel, error or an empty server list.
        int retry = 0;

        Server[] serverArray = DownloadServiceWrapper.getServerArray();
        
        InstallerComponent ic = component;
        String name = ic.getFileName();

        // Try the listed servers until a download succeeds or fails, or we
        // run out of servers.
        for (int i = 0; (!downloadComplete) && (i < serverArray.length); ++i)
        {
            Server server = serverArray[i];

            // the url to the component
            String transport = server.getTransport();
            String hostname = server.getServer();
            String path = ic.getComponentPath();
            // The parts are joined with no separators, so each must carry its own delimiters.
            String fullURL = transport + hostname + path;

            FileOutputStream out = null;

            try
            {
                // Get the file from the given URL.
                byte[] buffer = new byte[4096];
                URL url = new URL(fullURL);

                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream in = connection.getInputStream();

                // Open a file for writing
                String archivesDir = new StringBuilder().append(util.getDestinationPath()).append("archives").toString();
                File tempDir = new File(archivesDir);
                // The mkdirs result is ignored. If the directory cannot be made, the
                // FileOutputStream constructor fails and the catch below handles it.
                tempDir.mkdirs();
                File archiveFile = new File(new StringBuilder().append(archivesDir).append(File.separator).append(name).toString());
                ic.setArchiveFile(archiveFile);
                // Any existing archive file is overwritten, not appended to.
                out = new FileOutputStream(archiveFile, false);

                MessageDigest digester = MessageDigest.getInstance("MD5");

                int len;

                StatusPanel panel = StatusPanel.getInstance();
                ProgressUpdater downloadProgress = panel.getProgressUpdater();

                // Each chunk is written, hashed and counted together, so the digest covers exactly
                // the bytes on disk.
                while ((len = in.read(buffer, 0, 4096)) != -1)
                {
                    if (panel.isSuspended())
                    {
                        // wait needs the panel's monitor, and the thread sleeps until another
                        // thread notifies on panel. After a cancel, the pending chunk is dropped
                        // and progress stays paused.
                        synchronized (panel)
                        {
                            downloadProgress.pause();
                            panel.wait();
                            if (panel.cancelled())
                            {
                                break;
                            }
                            downloadProgress.unpause();
                        }
                    }
                    out.write(buffer, 0, len);
                    digester.update(buffer, 0, len);
                    panel.updateBytes(len);
                    downloadProgress.incrementBytesDownloaded(len);
                }

                // Check the MD5 checksum against the value from the product
                // manifest, unless the operation was cancelled.
                if (!panel.cancelled())
                {
                    String digest = WIUtilities.toHex(digester.digest());
                    // The hex digest is compared ignoring case, so the manifest may use either
                    // case.
                    if (digest.equalsIgnoreCase(ic.getMd5CheckSum()))
                    {
                        retry = 2;
                        downloadComplete = true;
                    }
                    else
                    {
                        // Thrown inside the try, so a mismatch reaches the retry prompt below like
                        // any other failure.
                        throw new BadCheckSumException(ic.getFileName());
                    }
                }
                else
                {
                    // A cancelled download ends the loop with retry still 0.
                    downloadComplete = true;
                }
            }
            catch (Throwable exception)
            {
                // Falls back to the emergency log when logging is unset or set to "none".
                String log = silent.getLogFile();
                if (log == null || "none".equalsIgnoreCase(log))
                {
                    log = silent.getEmergencyLogFile();
                }
                InstWizard app = Installer.getInstance();
                WIResourceBundle res = app.getResources();
                String msg = exception.getMessage();
                Object[] args = {ic.getFileName(), msg, log};
                String name2 = res.getString("exception.title");

                String message = res.getString("exception.retry");
                message = new MessageFormat(message).format(args);
                retry =
                WIOptionPane.show(app, message, name2,
                                  JOptionPane.QUESTION_MESSAGE,
                                  JOptionPane.YES_NO_OPTION);

                // The dialog is shown in both modes, but only an interactive YES yields 1.
                // Non-interactive runs always get 0.
                if (app.isInteractive())
                {
                    if (retry == JOptionPane.YES_OPTION)
                        retry = 1;
                    else
                        retry = 0;
                }
                else
                    retry = 0;
                // Any failure also ends the loop.
                downloadComplete = true;
            }
            finally
            {
                // Close the file.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException exception)
                    {
                        Installer.getInstance().exception(exception, false);
                    }
                }
            }
        }
        return retry;
    }

    /**
     * Thrown if the MD5 checksum for the downloaded file did not match the MD5
     * checksum specified in the download manifest.
     */
    private static class BadCheckSumException extends RuntimeException
    {

        private String fileName = "";

        /**
         * Constructor.
         *
         * @param name The name of the file in question.
         */
        BadCheckSumException(String name)
        {

            super();

            fileName = name;
        }

        /**
         * Returns the exception's message.
         *
         * @return The exception's message.
         */
        public String getMessage()
        {

            // The text is resolved from the installer resources each time the message is read.
            InstWizard app = Installer.getInstance();
            WIResourceBundle res = app.getResources();
            String message = res.getString("exception.checksum");

            return new MessageFormat(message).format(new Object[]{fileName});
        }
    }

    /**
     * Waits for this thread to die and returns its return value.
     *
     * @return this thread's return value.
     */
    public int getReturnValue()
    {

        try
        {
            // Blocks until run finishes. If interrupted, the value returned may still be the
            // initial 0.
            join();
        }
        catch (InterruptedException exception)
        {
            Installer.getInstance().exception(exception, false);
        }

        return retVal;
    }
}
