/*
 * Reads a product's description out of its install archive and installs that product. The File
 * constructor pulls the encoded prodinfo.enc entry out of the archive, decodes it through
 * mwinstall and hands the text to setUpData, which fills the fields and records success in ret for
 * Successful(). installProduct first removes any installed product with the same display name,
 * then installZipFile checks free space, decodes the payload to a temporary file, and unzip writes
 * each entry under the destination path while recording it in InstalledList. A static timer,
 * shared by all instances, nudges the progress bar while the payload is decoded.
 */
package com.mathworks.installer;

import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//-------------------------------------------------------------------------------------------------
final class productItem
{
  private final ResourceBundle myRes = Installer.getResources();
   private final int BUFSIZE = 4096;
   /**
    * Integer part of the first prodinfo token, which may be written as a decimal.
    */
   private int CDnumber;
       int bitNo;
   private String FlexName;
       String displayName, archiveName;
   /**
    * Set by the File constructor; otherwise found on first call to getArchiveFile from
    * archiveName.
    */
   private File archiveFile;
       String version;
   /**
    * Index 0 holds the product size; indexes 1 to 8 hold sizes for cluster sizes 512 through 65536
    * bytes, chosen in getSpace.
    */
   private final int size[] = new int[9];
       boolean display;
       /**
        * Cleared by any parse failure in setUpData and reported by Successful.
        */
       private boolean ret = true;
   /**
    * Passed to mwinstall.DecodeArchive when the payload is decoded.
    */
   private int Key;
   /**
    * Shared by every instance, so each product's install reuses one timer and changes only its
    * delay.
    */
   private static Timer statusTimer = null;
   private int  archiveSize;
   /**
    * Makes only the first startStatusTimer call use the shorter interval.
    */
   private static boolean first = true;

  productItem()
  {
  }

  /**
   * Opens pd as a zip, decodes its first entry named prodinfo.enc (any case), then parses it. If
   * no such entry exists, licInfo stays empty and setUpData fails on its first token, leaving ret
   * false. An exception is reported and setUpData is skipped.
   */
  productItem(final File pd)
  {
      byte [] buf;
      String tempZipFile;
      StringBuffer licInfo = new StringBuffer();
      int bytesRead;

      archiveFile = pd.getAbsoluteFile();
      // Look for prodinfo.enc file
      String tmpDir = System.getProperty("java.io.tmpdir");
      if (tmpDir == null)
    tmpDir = "C:\\temp\\";
      ZipInputStream zipIn;
      ZipEntry zipEntry;
      FileOutputStream fTempEnc;
      FileInputStream fIn;
      File encFile;
      (new File(tmpDir)).mkdirs();
      try
      {
    fIn = new FileInputStream(pd);
    zipIn = new ZipInputStream(fIn);
    while ( (zipEntry = zipIn.getNextEntry()) != null)
    {
        if (zipEntry.getName().equalsIgnoreCase("prodinfo.enc"))
        {
      buf = new byte[BUFSIZE];
      tempZipFile = tmpDir + "prodinfo.enc";
      encFile = new File(tempZipFile);
      // Removes any earlier copy so the decoded data comes only from this archive.
      encFile.delete();
      fTempEnc = new FileOutputStream(tempZipFile);
      while ( (bytesRead = zipIn.read(buf, 0, BUFSIZE)) != -1)
      {
          fTempEnc.write(buf, 0, bytesRead);
      }
      // Closed before decoding so every byte is on disk when DecodeBuffer reads the file.
      fTempEnc.close();
      mwinstall.DecodeBuffer(tempZipFile, licInfo);
      encFile = new File(tempZipFile);
      encFile.delete();
      break;
        } // if end
    } // while end
    zipIn.close();
    setUpData(licInfo.toString());
    return;
      } // try end
      catch (Throwable t)
      {
    MessageBox.exception(t);
      } // catch end
  } // productItem constructor end

  /**
   * Reads whitespace-separated tokens in a fixed order: CD number, bit number, one ignored token,
   * display name, FlexName, version, Key, nine comma-separated sizes, archive size in bytes,
   * archive name and display flag. A missing or unparsable token sets ret false, reports it and
   * stops, except in the size list.
   */
  void setUpData(String pl)
  {
      ret = true;
      StringTokenizer dataTokenizer = new StringTokenizer(pl);
      try
    { CDnumber = new Double (dataTokenizer.nextToken()).intValue(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
    { bitNo = new Integer (dataTokenizer.nextToken()).intValue(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
    { dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      String temp1;
      int temp2;
      try
    { temp1 = dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }
      if (( (temp2 = temp1.indexOf("&")) > -1 ) )
      {
    // Put the spaces back in the name around the ampersand
    displayName =  temp1.substring(0, temp2 - 2) + " & " + temp1.substring(temp2+2);
      }
      // Underscores encode spaces in the name, so "Signal_Toolbox" becomes "Signal Toolbox".
      displayName = temp1.replace('_', ' ');

      try
    { FlexName = dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
    { temp1 = dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }
      version = temp1.replace('_', ' ');

      try
    { Key = new Integer (dataTokenizer.nextToken()).intValue(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
    { temp1 = dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      StringTokenizer sizeTokenizer = new StringTokenizer(temp1, ",");
      // A bad size entry ends only this loop; parsing goes on with the archive size.
      for (int i = 0; i < 9; i++)
      {
    try
    {
        Integer sizeTemp = new Integer(sizeTokenizer.nextToken());
        size[i] = sizeTemp.intValue();
    }
    catch (Exception e)
    {
        ret = false;
        MessageBox.exception(e);
        break;
    }
      }

      try
    { archiveSize = new Integer (dataTokenizer.nextToken()).intValue() / (1024 * 1024); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
    { archiveName = dataTokenizer.nextToken(); }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }

      try
      {
    // Only the exact token "1" turns display on.
    if ((dataTokenizer.nextToken()).equals("1"))
        display = true;
    else
        display = false;
      }
      catch (Exception e)
      {
    ret = false;
    MessageBox.exception(e);
    return;
      }
  } // setUpData() end

  //---------------------------------------------------------------------------------------------
  File getArchiveFile()
  {
      // A .zip archive is preferred over a .enc one with the same name; if neither exists, null is
      // returned.
      if(archiveFile == null)
      {
    File zipFile = new File(util.getArchivePath() + archiveName + ".zip");
    File encFile = new File(util.getArchivePath() + archiveName + ".enc");
    if(zipFile.exists())
        archiveFile = zipFile;
    else if(encFile.exists())
        archiveFile = encFile;
      }
      return archiveFile;
  } // getArchiveFile() end


  //---------------------------------------------------------------------------------------------
  boolean Successful()
  {
      return ret;
  } // Successful end


  //---------------------------------------------------------------------------------------------
  int installProduct()
  {
      try
      {
    Installer.getInstalledList();
    // A product already listed under this display name is uninstalled before the new copy goes in.
    if (InstalledList.isInProductList(displayName))
    {
        StatusPanel.getInstance();
        StatusPanel.setProductLabel(Installer.getResources().getString("uninstall.previous") + " " + displayName);
        uninstallUtil.uninstallProduct(displayName, false);
    }
    StatusPanel.getInstance();
    StatusPanel.setProductLabel(myRes.getString("plabel.header") + " " + displayName);
      }
      catch (Throwable t)
      {
    MessageBox.exception(t);
      }

      util.debugLevelZero(myRes.getString("silent.product") + displayName);
      return installZipFile();
  } // installProduct() end


  //---------------------------------------------------------------------------------------------
  private int installZipFile()
  {
      int ret = 0;
      try
      {
    if (archiveFile == null || !archiveFile.exists())
    {
        MessageBox.errorAlert(myRes.getString("extract.title"),
      myRes.getString("extract.message") + " " + displayName +
      ".\nCannot find archive file " + archiveName + ".", 99);
        return 3;
    }

    String tempDestinationPath = util.getTempDir();
    String fileName = tempDestinationPath + archiveName + ".gz";
    StringBuffer msg = new StringBuffer(2048);
    byte[] buf;
    String name;
    boolean didUnzip = true;
        String newFile = "";
    long freeSpace = util.getFreeSpace(util.getDestinationPath());
    // Compares the archive length in whole megabytes plus getSpace() against the free space
    // reported for the destination.
    if ((((archiveFile.length() / 1024) / 1024) + getSpace()) >= freeSpace)
    {
        MessageBox.errorAlert(myRes.getString("extract.title"),
            myRes.getString("extract.message") + " " + displayName +
            ".\nNot enough space to continue installing.", 99);
        return 1;
    }
    startStatusTimer();
    StatusPanel.getInstance();
    StatusPanel.setFileLabel(myRes.getString("extract.preparing"));
    // A .zip archive holds the encoded payload as an entry that must first be copied out; any
    // other archive is decoded directly.
    if (archiveFile.getName().endsWith(".zip"))
    {
        ZipInputStream zipI;
        ZipEntry zipE;
        FileInputStream inFile = new FileInputStream(archiveFile);
        zipI = new ZipInputStream(inFile);
        while ( (zipE = zipI.getNextEntry()) != null)
        {
      name = zipE.getName();
      if (!name.equals("prodinfo.enc"))
      {
          newFile = tempDestinationPath + name;
          // Entry names could contain ".." or absolute parts, so the resolved path must stay under
          // the temp directory.
          if (!isWithin(tempDestinationPath, new File(newFile)))
              throw new IOException("Archive entry outside destination: " + name);
          FileOutputStream fTempEnc = new FileOutputStream(newFile);
          buf = new byte[BUFSIZE];
          int bytesRead;
          while ( (bytesRead = zipI.read(buf, 0, BUFSIZE)) != -1)
          {
            fTempEnc.write(buf, 0, bytesRead);
          }
          fTempEnc.close();
          // Only the first entry other than prodinfo.enc is extracted and decoded.
          break;
      }
        }
        zipI.close();
    }
    else
        newFile = archiveFile.getAbsolutePath();

    // Decodes into fileName, which unzip later reads as a zip; failure text goes into msg.
    ret = mwinstall.DecodeArchive(newFile, fileName, Key, msg);
    if (archiveFile.getName().endsWith(".zip"))
    {
        (new File(newFile)).delete();
    }

    if (ret != 0)
    {
        MessageBox.errorAlert(myRes.getString("extract.title"),
      myRes.getString("extract.message") + " " + displayName +
      ".\n" + msg.toString(), 99);
        return ret;
    }
    // Stopped before unzip, which advances the progress bar itself for each entry.
    stopStatusTimer();
    didUnzip = unzip(fileName);
    (new File(fileName)).delete();
    if (!didUnzip)
        return 4;

    return ret;
      }
      catch (Throwable t)
      {
    MessageBox.exception(t);
    // Keeps a nonzero decode code if one was set, otherwise reports 4.
    if (ret == 0)
        ret = 4;
      }

      return ret;
  } // installZipFile() end


  //---------------------------------------------------------------------------------------------
  // The statusListener ActionListener serves to bump up the progress bar
  // while a product is being prepared for installation
  //---------------------------------------------------------------------------------------------
  private static final class StatusListener implements ActionListener
  {
     /**
      * Adds one percent per tick but never moves the bar past 95, leaving the rest for the real
      * file copy.
      */
     public final void actionPerformed(ActionEvent evt)
     {
       int stat;
       StatusPanel.getInstance();
       stat = StatusPanel.getPercentDone();
       if (stat < 95)
          StatusPanel.updateProgress(stat + 1);
     } // actionPerformed end
  } // statusListener class end


  //-------------------------------------------------------------------------------------------------
  static void pauseStatusTimer()
  {
      if (statusTimer != null)
          statusTimer.hold();
  } // pauseStatusTimer() end

  //-------------------------------------------------------------------------------------------------
  static void startStatusTimer()
  {
      // Later products tick every 15 seconds; the first tick cycle uses 8 seconds so progress
      // shows early.
      int interval = 15000;

      if (first)
      { // quickly show some progress
    interval = 8000;
    first = false;
      }
      // Created once and reused; later calls only change the delay before restarting.
      if (statusTimer == null)
    statusTimer = new Timer(interval, new StatusListener(), 1,
            "statusTimer");
      else
    statusTimer.setDelay(interval);
      statusTimer.start();
  } // startStatusTimer() end

  //-------------------------------------------------------------------------------------------------
  static void stopStatusTimer()
  {
      try
      {
    if (statusTimer != null)
        statusTimer.stop();
      }
      catch (Throwable t)
      {
    MessageBox.exception(t);
      }
  } // stopStatusTimer() end

    //  This size is the size of the product as stored in the prodinfo
    int getSize()
    {
  int size_kb = size[0] / 1024;
  if (size_kb == 0)
      size_kb = 1;
  return size_kb;
    }

    //  Size of the product for the cluster size of the destination drive
    int getSpace()
    {
  int ind;
  // Maps the destination's cluster size to an index into size, e.g. 2048 selects size[3]; 0 and
  // any unlisted size fall back to the 4096 entry.
  switch (util.getClusterSize())
  {
      case 0: ind = 4; break;
      case 16384: ind = 6; break;
      case 1024: ind = 2; break;
      case 2048: ind = 3; break;
      case 32768: ind = 7; break;
      case 4096: ind = 4; break;
      case 512: ind = 1; break;
      case 65536: ind = 8; break;
      case 8192: ind = 5; break;
      default: ind = 4; break;
  }

  int size_kb = size[ind] / 1024;
  if (size_kb == 0)
      size_kb = 1;
  return size_kb;
    }


  //---------------------------------------------------------------------------------------------
  // unzip() - Extract the files from the archive and copy them to the appropriate directories.
  //---------------------------------------------------------------------------------------------
  private boolean unzip(String dn)
  {
    try
    {
      String dest = util.getDestinationPath();
      Installer.getInstalledList();
      StatusPanel statusPanelInstance = StatusPanel.getInstance();
      FileOutputStream export;
      int count;
      long fileSize;
      // When bitNo is 15 and util.isbothSyms() holds, entries are only recorded in InstalledList
      // and reported with zero size, not written.
      boolean didExtract = !(bitNo == 15 && util.isbothSyms());

      InstalledList.addProductToList(displayName, version);

      byte[] buf = new byte[BUFSIZE];
      File outputFile;
      ZipInputStream zip = new ZipInputStream(new FileInputStream(dn));
      ZipEntry ze;
      while ((ze = zip.getNextEntry()) != null) {
        // While the panel is suspended, the stream is closed and the thread waits on the panel; on
        // resume the archive is reopened and skipped forward to the entry with the same name,
        // which is then written from its start.
        if (statusPanelInstance.isSuspended())
        {
            // wait requires holding the panel's monitor, else it throws
            // IllegalMonitorStateException.
            synchronized (statusPanelInstance)
            {
                zip.close();
                statusPanelInstance.wait();
                zip = new ZipInputStream(new FileInputStream(dn));
                ZipEntry cur;
                while ((cur = zip.getNextEntry()) != null && !cur.getName().equals(ze.getName()))
                    ;
                if (cur == null)
                    throw new IOException("Archive entry not found on resume: " + ze.getName());
                ze = cur;
            }
        }
        String file = dest + ze.getName();
        file = util.fixSlashes(file);
        outputFile = new File(file);
        if (!isWithin(dest, outputFile))
            throw new IOException("Archive entry outside destination: " + ze.getName());

        // Creates missing parent folders; a failed mkdirs stops the whole install.
        File par = new File(outputFile.getParent());
        if(!par.exists())
        {
            boolean results = par.mkdirs();
            if(results == false)
            {
                MessageBox.errorAlert(myRes.getString("install.copy.title"),
                        myRes.getString("directory.failed") + " " + par.toString(), 99);
                return false;
            }
        }

        StatusPanel.getInstance();
        StatusPanel.setFileLabel(file);
        fileSize = 0;
        if (didExtract)
        {
            // Removes an existing file before writing its replacement.
            outputFile.delete();
            export = new FileOutputStream(file);
            while ((count = zip.read(buf, 0, BUFSIZE)) != -1)
            {
                export.write(buf, 0, count);
            }
            export.close();
            // to set lastModified date
            outputFile.setLastModified(ze.getTime());
            fileSize = ze.getSize();
        }
        InstalledList.addFileToList(file, displayName);
        StatusPanel.getInstance();
    StatusPanel.updateProgress(fileSize);
      }
      zip.close();
      return true;
    }
    catch (Throwable t)
    {
      MessageBox.exception(t);
      return false;
    }
  } // unzip() end


  //---------------------------------------------------------------------------------------------
  private static boolean isWithin(String base, File target) throws IOException
  {
      String basePath = new File(base).getCanonicalPath();
      if (!basePath.endsWith(File.separator))
          basePath += File.separator;
      return target.getCanonicalPath().startsWith(basePath);
  } // isWithin() end


  //---------------------------------------------------------------------------------------------
  String getDisplayName()
  {
      return displayName;
  } // getDisplayName() end


  //---------------------------------------------------------------------------------------------
  String getVersion()
  {
      return version;
  } // getVersion() end


  //---------------------------------------------------------------------------------------------
  int getCDNum()
  {
      return CDnumber;
  } // getCDNum() end


  //---------------------------------------------------------------------------------------------
  int getArchiveSize()
  {
      return archiveSize;
  } // getArchiveSize() end


  //---------------------------------------------------------------------------------------------
  String getFlexName()
  {
      return FlexName;
  } // getFlexName() end

} // class productItem end
