package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the product files from the installer.
 */
public class UnzipThread extends StatusThread
{

	/**
	 * The product whose files we are going to extract from the archive.
	 */
	private MWProduct product;

	/**
	 * The archive component that corresponds to the file we want to extract.
	 */
	private InstallerComponent component;

	/**
	 * The return value.
	 */
	private int retVal;

	/**
	* Constructs the unzip thread.
	*/
	UnzipThread(MWProduct product, InstallerComponent component)
	{
		this.product = product;
		this.component = component;
		setName("UnzipThread " + component.getFileName());
	}

	/**
	 * Run method.
	 */
	public void run()
	{
		retVal = unzip();
	}

	/**
	 * Performs the actual unzip of the file.
	 */
	private int unzip()
	{
		// global information
		WIResourceBundle rb = Installer.getInstance().getResources();
		StatusPanelImpl panel = StatusPanelImpl.getInstance();
		boolean foundGoodEntry = false;

		MWProduct product = this.product;
		InstallerComponent component = this.component;
		ZipInputStream zipFile = null;
		DecodeInputStream decodeStream = null;
		ZipInputStream bufferedZipStream = null;
		FileOutputStream fos = null;
		File archive = component.getArchiveFile();

		try {
			String name;
			ZipEntry entry;
			byte[] copyBuffer;
			int numBytes;
			File outFile;
			String destDir;

			destDir = util.getDestinationPath();

			// some initial product information
			Installer.getInstalledList().addProductToList(product);

			int key = component.getKey();
			if (key == 0)
			{
				key = product.getEncryptionKey();
				component.setKey(key);
			}

			while (!component.isLocal())
				sleep(1000);

			// open a zip file and look in each entry
			zipFile = new ZipInputStream(new FileInputStream(archive));
			decodeStream = new DecodeInputStream(zipFile,
											component.getKeyBuffer(), key);
			bufferedZipStream = new ZipInputStream(
									new BufferedInputStream(decodeStream));

			while ((entry = zipFile.getNextEntry()) != null)
			{
				// skip the product information file
				name = entry.getName();
				if ("prodinfo.enc".equals(name))
				{
					// if the panel has been cancelled, get out of here
					if (panel.cancelled())
						break;
					continue;
				}

				while ((entry = bufferedZipStream.getNextEntry()) != null)
				{
					foundGoodEntry = true;
					String fileName = entry.getName();
					String outputFileName = util.fixSlashes(destDir + fileName);
					if (outputFileName.length() >= 260)
					{
						String msgTitle = rb.getString("extract.title");
						String msg = rb.getString("extract.nametoolong");
						WIOptionPane.show(Installer.getInstance(), msg,
						msgTitle, 0, -1);
						return 0;
					}

					outFile = new File(outputFileName);
					if (!isInsideFolder(new File(destDir), outFile))
						throw new IOException("Invalid entry name: " + fileName);

					// make sure the parent directories exist
					createDirectory(outFile.getParentFile());

					// get the progress updater
					ProgressUpdater updater = panel.getProgressUpdater();
					updater.setFileLabel(outputFileName);

					// allocate a buffer. you can't use a statically defined
					// buffer because there may be multiple threads which will
					// attempt to access it
					util.setFileWriteable(outFile, true);

					fos = new FileOutputStream(outFile);
					copyBuffer = new byte[2048];
					while ((numBytes = bufferedZipStream.read(copyBuffer, 0, 2048)) != -1)
					{
						// if the status panel is suspended, tell the updater to
						// pause until it's time to continue
						if (panel.isSuspended())
						{
							synchronized (panel) {
								updater.pause();
								panel.wait();
								// if the panel was cancelled while suspended,
								// break out of here
								if (panel.cancelled())
								  break;
							  updater.unpause();
							}

						}

						fos.write(copyBuffer, 0, numBytes);
						panel.updateBytes(numBytes);
					}
					fos.close();

					// set the time stamp
					outFile.setLastModified(entry.getTime());

					// update the uninstall information
					Installer.getInstalledList().addFileToList(outputFileName,
										product.getProductNumber());

					// if the panel has been cancelled, get out of here
					if (panel.cancelled())
						break;
				}

				// if the panel has been cancelled, get out of here
				if (panel.cancelled())
					break;
			}

		} catch (Throwable ex) {
			InstWizard app = Installer.getInstance();
			WIResourceBundle resources = app.getResources();
			String logFile = silent.getLogFile();

			if (logFile == null || "none".equalsIgnoreCase(logFile))
				logFile = silent.getEmergencyLogFile();

            Object[] msgFormat = { product.getLegalName(), ex.getMessage(),
								   logFile };
			String msgTitle = resources.getString("exception.title");
			String temp = resources.getString("exception.retry");
			MessageFormat msgFormatter = new MessageFormat(temp);
			temp = msgFormatter.format(msgFormat);
            int answer = WIOptionPane.show(app, temp, msgTitle,
										   3,
										   0);

			// displays a return button to try the unzip again
			if (app.isInteractive() && answer == 0)
				return 1;

			// otherwise, it's a fatal exception!
			return 0;

		} finally {
			try {
				if (bufferedZipStream != null)
					bufferedZipStream.close();
			} catch (IOException e) {
				Installer.getInstance().exception(e, false);
			}

			try {
				if (decodeStream != null)
					decodeStream.close();
			} catch (IOException e) {
				Installer.getInstance().exception(e, false);
			}

			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
				Installer.getInstance().exception(e, false);
			}

			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Installer.getInstance().exception(e, false);
			}
		}

		// we've reached the end so return the result
		if (!foundGoodEntry)
		{
			String errorPattern = rb.getString("extract.error1");
			MessageFormat errorFormatter = new MessageFormat(errorPattern);

			Object[] params = { product.getLegalName(),
								archive.getAbsolutePath() };

			String errorMessage = errorFormatter.format(params);
			String errorTitle = rb.getString("extract.title");

			WIOptionPane.show(Installer.getInstance(), errorMessage, errorTitle,
				0, -1);

			return 0;
		}
		else
			return 2;
	}

	/**
	 * Returns whether the file lies within the given folder.
	 */
	private static boolean isInsideFolder(File folder, File file)
		throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * This method ensures the directory exists.
	 */
	private static void createDirectory(File outFolder)
	{
		// even if this directory exists, check to see if it is in the uninstall
		// list, and add it if it is not. an example of where this can come into
		// play is when a user manually deletes files but not the directories
		// themselves.
		String folderAbsName = outFolder.getAbsolutePath();
		File destination = new File(util.getDestinationPath());
		String temp = destination.getAbsolutePath();

		// now if the output folder name is equal to the destination then just
		// return
		if (folderAbsName.equalsIgnoreCase(temp))
			return;

		// get the parent and check if it needs updating
		createDirectory(outFolder.getParentFile());

		// make this directory and add it to the list
		outFolder.mkdir();
		Installer.getInstalledList().addDirToList(folderAbsName);
	}

	/**
	 * Returns the return value of the thread. Blocks until the thread has
	 * finished.
	 *
	 * @return the result of the unzip
	 */
	int getReturnValue()
	{
		try {
			join();
		} catch (InterruptedException e) {
			Installer.getInstance().exception(e, false);
		}
		return retVal;
	}

}
