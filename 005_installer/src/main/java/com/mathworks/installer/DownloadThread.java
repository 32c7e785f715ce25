/*
 * Downloads one component archive on its own thread from DownloadServiceWrapper's cached server
 * list. Bytes are copied in 1 MB chunks into the destination's archives folder while an MD5 digest
 * is computed. The status panel's suspend and cancel state is honoured between chunks.
 * getReturnValue joins the thread and reports 2 when the checksum matched, 1 when the user chose
 * to retry, and 0 when cancelled or failed, or when there were no servers.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.ChannelUser;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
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

import javax.swing.JOptionPane;

public class DownloadThread extends StatusThread implements ChannelUser {
	private int retVal;
	private InstallerComponent comp;

	DownloadThread(InstallerComponent comp) {
		this.comp = comp;
		setName("DownloadThread " + this.comp.getFileName());
	}

	@Override
	public void run() {
		// Written only by this thread. The join in getReturnValue makes the value visible to the
		// caller.
		retVal = download();
	}

	private int download() {
		int retval = 0;
		boolean done = false;
		Server[] servers = DownloadServiceWrapper.getServerArray();
		InstallerComponent comp = this.comp;
		String fileName = comp.getFileName();
		// Every outcome of the loop body sets done, so the loop stops after the first server it
		// tries.
		for (int i = 0; !done && i < servers.length; i++) {
			Server server = servers[i];
			// The URL is transport, host and component path concatenated directly.
			String url = server.getTransport() + server.getServer() + comp.getComponentPath();
			FileOutputStream fos = null;
			FileChannel outChannel = null;

			try {
				// open connection
				URL myURL = new URL(url);
				URLConnection myConnection = myURL.openConnection();
				myConnection.connect();

				// open the channel
				ReadableByteChannel fromChannel = Channels.newChannel(myConnection.getInputStream());

				String destPath = util.getDestinationPath() + "archives";
				// The mkdirs result is ignored. If the folder is missing, opening the stream
				// throws into the retry handler.
				new File(destPath).mkdirs();
				File archiveFile = new File(destPath + File.separator + fileName);
				// The archive file is recorded on the component before any bytes arrive, so it is
				// set even when the download then fails.
				comp.setArchiveFile(archiveFile);
				// false truncates any earlier partial file.
				fos = new FileOutputStream(archiveFile, false);
				outChannel = fos.getChannel();
				MessageDigest digest = MessageDigest.getInstance("MD5");

				// read from input channel, writing to output channel;
				// compute md5 checksum

				StatusPanel statusPanel = StatusPanel.getInstance();
				ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();

				final int ByteBufferSize = 1024 * 1024; // 1 MB
				ByteBuffer buffer = ByteBuffer.allocate(ByteBufferSize);

				int numRead;
				while ((numRead = fromChannel.read(buffer)) != -1) {

					// While suspended, wait releases the panel's monitor until another thread
					// notifies it. On waking to a cancel, the pending chunk is dropped.
					if (statusPanel.isSuspended()) {
						synchronized (statusPanel) {
							progressUpdater.pause();
							statusPanel.wait(); // when resumed, leave the synch block
							if (statusPanel.cancelled())
								break;

							progressUpdater.unpause();
						}
					}

					// The first flip exposes the bytes just read for writing. The second rewinds
					// the same bytes for the digest. For 4096 bytes read, both the write and the
					// digest see positions 0 to 4096.
					buffer.flip();
					outChannel.write(buffer);
					buffer.flip();
					digest.update(buffer);

					statusPanel.updateBytes(numRead);
					progressUpdater.incrementBytesDownloaded(numRead);
					// Resets position to 0 and limit to capacity before the next read.
					buffer.clear(); // make the buffer empty, ready for next read
				}

				// finished downloads, move on.
				if (!statusPanel.cancelled()) {
					// check md5Sum
					String sum = WIUtilities.toHex(digest.digest());
					// A case-insensitive hex compare. A mismatch throws into the catch below, so
					// the user gets the same retry prompt as for a network error.
					if (!sum.equalsIgnoreCase(comp.getMd5CheckSum())) {
						throw new BadCheckSumException(comp.getFileName());
					}

					done = true;
					retval = 2;
				} else {
					done = true;
				}
			} catch (Throwable t) {
				// Falls back to the emergency log when no log file is set or it is "none".
				String logFile = silent.getLogFile();
				if (logFile == null || "none".equalsIgnoreCase(logFile)) {
					logFile = silent.getEmergencyLogFile();
				}
				Installer installer = Installer.getInstance();
				WIResourceBundle resources = installer.getResources();
				Object[] args = new Object[] { comp.getFileName(), t.getMessage(), logFile, };

				String title = resources.getString("exception.title");
				String msg = resources.getString("exception.download.retry");
				String localizedMessage = new MessageFormat(msg).format(args);
				// The prompt is shown in every mode, but its answer only counts in interactive
				// runs.
				int answer = WIOptionPane.show(installer, localizedMessage, title, JOptionPane.QUESTION_MESSAGE,
						JOptionPane.YES_NO_OPTION);

				// Retry returns 1 to the caller of getReturnValue instead of moving on to another
				// server.
				if (installer.isInteractive() && answer == JOptionPane.YES_OPTION) {
					done = true;
					retval = 1;
					continue;
				}
				done = true;
				retval = 0;
				// Any other outcome is fatal and cancels the whole installer.
				installer.fatalError();
				installer.cancel();
			} finally {
				// Both the stream and its channel are closed. Closing a channel that is already
				// closed has no effect.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
						Installer.getInstance().exception(ioe, false);
					}
				}
				if (outChannel != null) {
					try {
						outChannel.close();
					} catch (IOException ioe) {
						Installer.getInstance().exception(ioe, false);
					}
				}
			}
		}
		return retval;
	}

	/**
	 * The message is built from resources when getMessage is called, and the catch block places it
	 * in the retry dialog.
	 */
	private static class BadCheckSumException extends RuntimeException {
		private String fileName = "";

		BadCheckSumException(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public String getMessage() {
			WIResourceBundle resources = Installer.getInstance().getResources();
			return new MessageFormat(resources.getString("exception.checksum")).format(new Object[] { fileName });
		}
	}

	/**
	 * Blocks until run finishes. If interrupted, the error is logged and the current retVal is
	 * returned, which is 0 if run has not yet set it.
	 */
	public int getReturnValue() {
		try {
			join();
		} // wait for thread
		catch (InterruptedException e) {
			Installer.getInstance().exception(e, false);
		}
		return retVal; // return value
	}
}
