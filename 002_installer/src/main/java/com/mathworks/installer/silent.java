package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.ResourceBundle;

/* ******************************************************************
 The silent class contains methods that can be invoked by the installer
 which act as an interface to a silent input file and silent output file.

 InputFile : a String variable that indicates from whence input is coming.
 An input file allows an end user to enter installation information once
 in a file accessible by the installer that the installer reads and basically
 simulates the user's input. Each line has the form key=value; lines that
 start with # and blank lines are ignored.

 OutputFile : a string variable that indicates where to write silent output. A
 silent output file allows an end user to capture information about what happened
 during an install, warnings or errors and echoing needed data from the user
 such as destination path.

 TIME_OUT : a time value in milliseconds that signals how long a message box
 should exist before disappearing with a default action if the end user does
 not indicate a choice.
 ****************************************************************** */

final class silent
{
    private static final ResourceBundle myRes = Installer.getResources();

    /**
     * The value "none" means no input file was given. Callers test for this value rather than for
     * null or an empty path.
     */
    private static String InputFile = new String("none");
    /**
     * The value "none" means no output log. OutputData checks only the last name part, so a path
     * such as "logs\none" also turns logging off.
     */
    private static String OutputFile = new String("none");


    // A good default value is 5 seconds
    static int TIME_OUT = 5000;

    // define a high threshold for now -
    // hopefully no one will ever be remote
    // enough to enter this many legal products
    private static final int numNameArray = 128;
    /**
     * OpenArgInputFile fills this from index 0 with no gaps, so the first null ends the list.
     * validateProducts replaces the whole array, and kept names stay at their original index.
     */
    static String[] productList = new String[numNameArray];
    /**
     * Only validateProducts clears this, when it keeps at least one requested name. Nothing sets
     * it back to true.
     */
    private static boolean pListEmpty = true;
    static final String[] altArchiveArray = new String[numNameArray];
    /**
     * Starts true, so every product is selected when no input file is read. OpenArgInputFile sets
     * it false unless an "all" product line was seen.
     */
    static boolean allProducts = true;
    /**
     * Set when the log already existed but could not be written at CreateOutputFile time.
     * OutputData then makes the log read-only again after each write.
     */
    private static boolean logWasReadonly = false;

    /*
     * Get method for the time out value
     */
    static int getTimeOut()
    {
        return TIME_OUT;

    } // end getTimeOut()

    /*
     * Set method for the time out value
     */
    static void setTimeOut(String TimeOut)
    {
        // The value is in milliseconds, so "10000" means 10 seconds. Non-numeric text such as "5s"
        // or "" throws NumberFormatException. In OpenArgInputFile, that exception ends parsing
        // with the input error alert.
        TIME_OUT = new Integer(TimeOut);

    } // end setTimeOut()

    /*
     * Get method for the Output File
     */
    private static String getOutputFile()
    {
        return OutputFile;

    } // end getOutputFile()

    /*
     * Set method for the Output File
     */
    static void setOutputFile(String OutputFileIn)
    {
        OutputFile = OutputFileIn;

    } // end setOutputFile()

    /*
    * Get method for the Input File
    */
    private static String getInputFile()
    {
        return InputFile;

    } // end getInputFile()

    /*
     * Set method for the Input File
     */
    static void setInputFile(String InputFileIn)
    {
        InputFile = InputFileIn;

    } // end setInputFile()

    /*
     * checkforInputFile() check for an inputfile, checks if the file exists
     * returns true or false.
     *
     */
    static boolean checkforInputFile()
    {
        // Returns true when no input file was given, so only a named path fails. A path that names
        // a directory also fails, because isFile is false for it.
        String temp = getInputFile();
        File tempFile;

        // Did the user even specify an inputfile?
        if (temp.equalsIgnoreCase("none"))
        {
            return true;

        } // end if ()

        // Now check if the file is really there
        tempFile = new File(temp);

        // Check if the file is legit
        if (tempFile.isFile())
        {
            // It is
            return true;

        } // end if ()
        else
        {
            // File does not exist, alert and return false
            MessageBox.errorAlert(myRes.getString("silent.input.title"),
                                  myRes.getString("silent.input.text"),
                                  99);
            return false;

        } // end else ()

    } // end checkforInputFile()

    /*
     * DumpInputFile(RandomAccessFile) will copy the current
     * input file to the output log file, line by line.
     */
    private static void DumpInputFile(RandomAccessFile InputFile)
    {
        // The parameter InputFile hides the static field of the same name. Writes go to the log
        // handle, while getInputFile() still reads the field.
        BufferedReader bufIn;
        String temp;

        try
        {
            // Were we even given an input file slated for the output log?
            if (!(getInputFile()).equals("none"))
            {
                bufIn = new BufferedReader(new FileReader(getInputFile()));

                // read a line at a time until there is nothing read
                while ((temp = bufIn.readLine()) != null)
                {
                    // blank lines are written as a bare line break
                    if (temp.equals(""))
                    {
                        // writeBytes keeps only the low eight bits of each char, so the copy
                        // matches the input only for ASCII text.
                        InputFile.writeBytes("\r\n");
                    } // end if ()
                    else
                    {
                        // Every line is written with \r\n, whatever line ends the input file used.
                        InputFile.writeBytes(temp + "\r\n");

                    } // end else ()

                } // end while ()

                // Dont forget to close and exit
                bufIn.close();

            } // end if ()
            else
            {
                // oh oh, no input file
                InputFile.writeBytes("NO INPUT FILE.\r\n\r\n");

            } // end else ()

        } // end try ()
        catch (Exception e)
        {
            // Error copying file...
            // if we are in debug mode, spit out error message
            if (util.getDebugMode() >= 1)
            {
                // The error is shown only in debug mode. Otherwise the copy just stops, and
                // CreateOutputFile still writes the END marker after it.
                MessageBox.warningAlert(myRes.getString("installalert.title"),
                                        myRes.getString("installalert.dumpfile")
                                        + "\n" + e.toString(),
                                        99);
            } // end if ()

        } // end catch ()

    } // end private static void DumpInputFile(RandomAccessFile InputFile)

    /*
     * OutputData(String) writes the silent output info into the
     * log file. Basically it assumes things have been error checked
     * so no funny stuff here, after the log file has been checked
     * and opened
     */
    static void OutputData(String OutLine)
    {
        // Open the output file and write out the info
        File temp = new File(getOutputFile());

        // Should we even be writing to the output file
        if (!(temp.getName()).equals("none"))
        {
            // ok, still going, try to open it and say things
            try
            {
                // Only an existing regular file is appended to. If CreateOutputFile has not
                // created the log, nothing is written and no alert is shown.
                if (temp.isFile())
                {
                    // The log may have been left read-only, so it is made writable before it is
                    // opened with "rw".
                    util.setFileWriteable(temp, true);
                    RandomAccessFile Output = new RandomAccessFile(temp, "rw");
                    // we want to write at the end of the file
                    Output.seek(temp.length());

                    // An empty OutLine writes nothing, but the read-only step below still runs.
                    if (!OutLine.equals(""))
                    {
                        // lines end with \r\n
                        Output.writeBytes(OutLine + "\r\n");

                        // Have an output file, clean up
                        Output.close();
                    } // end if ()

                    // Set the file to be read only if indicated
                    if (util.getReadOnly() || logWasReadonly)
                    {
                        // Puts the read-only state back, either because the log started read-only
                        // or because the input file set readonly=true.
                        util.setFileWriteable(temp, false);
                    } // end if ()

                } // end if ()

                // else - If its a directory, nothing is written

            } // end try ()
            catch (Exception e)
            {
                // there was an error opening and writing the output log file
                String temp1;

                // turn off the output file
                temp1 = getOutputFile();
                // Logging is off only while this alert is shown. The old path is restored
                // afterwards, so later lines are still attempted.
                setOutputFile("none");

                // Warn the user
                MessageBox.errorAlert(myRes.getString("installalert.error"),
                                      myRes.getString("output.text"),
                                      99);

                setOutputFile(temp1);

            } // end catch ()

        } // end if()

    } // end OutputData(String)


    /*
      * CreateOutputFile() prepares for the, and opens the outputlog file,
      * the log file becomes our silent output file for the entire
      * installation! Returns false if the log file could not be prepared.
      */
    static boolean CreateOutputFile()
    {
        RandomAccessFile Output;
        // Returns true when no log was asked for ("" or "none"). On every failure path the output
        // is set to "none", so later OutputData calls write nothing. It then alerts and returns
        // false.
        String OutFile = getOutputFile();
        File temp1;

        try
        {

            // Was an outlog file even given
            if (OutFile.equals("") || OutFile.equals("none"))
            {
                return true;
            } // end if ()

            // ok, still going, does the file exist?
            temp1 = new File(OutFile);

            // An existing file is appended to and never truncated.
            if (temp1.isFile())
            {
                // if it is readable but not writable, this is fine, as long
                // as when we are done, we set it readonly again
                if (temp1.canWrite() == false)
                {
                    // cant write to file, tell the world
                    logWasReadonly = true;
                } // end if ()

            } // end if ()

            else
            {
                // name is something, but not a file, it must be a directory
                if (temp1.isDirectory())
                {
                    setOutputFile("none");
                    // Hey, its a directory
                    MessageBox.errorAlert(myRes.getString("logerror.title"),
                                          myRes.getString("logerror.reallyisdir"),
                                          99);

                    return false;

                } // end if ()

                else
                {
                    // name is something, but not a file, it must not have
                    // existed, so we have to go up a directory and see
                    // if directory that should be in OutFile exists
                    File parentDir = temp1.getAbsoluteFile().getParentFile();
                    // getAbsoluteFile resolves a bare name such as "install.log" against the
                    // working directory, so the parent is a real path.
                    if (!parentDir.exists())
                    {
                        // Out Directory (path) does not exist, try to create
                        // it here, if fail, set outlog to none
                        if (!parentDir.mkdirs())
                        {
                            // Failed to make directory
                            setOutputFile("none");
                            MessageBox.errorAlert(myRes.getString("logerror.title"),
                                                  myRes.getString("logerror.createdir") + parentDir.toString(),
                                                  99);
                            return false;
                        } // end if ()

                    } // end if ()

                    else
                    {
                        // Path exists, check that it is not a file!!
                        if (parentDir.isFile())
                        {
                            // whoops, found same file
                            setOutputFile("none");
                            // The parent path exists but is a regular file, so the log cannot be
                            // created under it.
                            MessageBox.errorAlert(myRes.getString("logerror.title"),
                                                  parentDir.toString() + myRes.getString("logerror.alreadyexists"),
                                                  99);

                            return false;

                        } // end if ()

                    } // end else ()

                } // end else ()

            } // end else ()

/* **************************************************************************
 ** File is now in good state to open, should have a good directory path,
  ** lets make sure we can open it!
  *************************************************************************** */

            util.setFileWriteable(temp1, true);
            // Mode "rw" creates the file when it is missing. The seek to its length means each run
            // appends after earlier runs.
            Output = new RandomAccessFile(temp1, "rw");
            // we want to write at the end of the file
            Output.seek(temp1.length());

            // Have an output file, copy the input file over
            String mydate = new Date().toString();
            // This \r\n plus the one added when writing gives a blank line after the date.
            mydate = mydate.concat("\r\n");

            // Checked again after setFileWriteable. A read-only log that could not be made
            // writable fails here.
            if (temp1.canWrite())
            {
                // This banner marks the start of each run, since one log collects several runs.
                Output.writeBytes("\r\n##################################################################\r\n");
                Output.writeBytes("#\r\n");
                Output.writeBytes("#\r\n");
                Output.writeBytes("# Todays Date: ");
                Output.writeBytes(mydate + "\r\n");

                // write out some system / java info
                Output.writeBytes("System Info\r\n");
                // A missing system property is written as "null" by string concatenation.
                String OS = System.getProperty("os.name");
                String OSVer = System.getProperty("os.version");
                Output.writeBytes("OS: " + OS + " " + OSVer + "\r\n");
                String JavaV = System.getProperty("java.vendor");
                Output.writeBytes("Java Vendor: " + JavaV + "\r\n");
                String JavaH = System.getProperty("java.home");
                Output.writeBytes("Java Home: " + JavaH + "\r\n");
                String JavaVer = System.getProperty("java.version");
                Output.writeBytes("Java Version: " + JavaVer + "\r\n");
                String JVMName = System.getProperty("java.vm.name");
                Output.writeBytes("Java VM Name: " + JVMName + "\r\n");
                String JavaCVer = System.getProperty("java.class.version");
                Output.writeBytes("Java Class Version: " + JavaCVer + "\r\n");
                String JavaCPath = System.getProperty("java.class.path");
                Output.writeBytes("Java Class Path: " + JavaCPath + "\r\n");
                String UserName = System.getProperty("user.name");
                Output.writeBytes("User Name: " + UserName + "\r\n");
                String UserDir = System.getProperty("user.dir");
                Output.writeBytes("Current Directory: " + UserDir + "\r\n");

                Output.writeBytes("\r\nSTART Input Data:\r\n");
                Output.writeBytes("-----------------\r\n");
                Output.writeBytes("\r\n");
                Output.writeBytes("\r\n");
                // Writes through this same handle at the current position, so the input copy lands
                // between the START and END markers.
                DumpInputFile(Output);
                Output.writeBytes("END Input Data:\r\n");
                Output.writeBytes("-----------------\r\n");
                Output.writeBytes("\r\n");
                Output.writeBytes("\r\n");

                // This section is left open. OutputData appends the run's lines after it.
                Output.writeBytes("START Output Data\r\n");
                Output.writeBytes("-----------------\r\n");
                Output.writeBytes("\r\n");
                Output.close();
            } // end if ()

            else
            {
                // cant write to file, set back to none and return
                setOutputFile("none");
                MessageBox.errorAlert(myRes.getString("logerror.title"),
                                      myRes.getString("logerror.cantwrite"),
                                      99);

                return false;
            } // end else ()

            return true;

        } // end try ()
        catch (Exception e)
        {
            // Error opening file!
            setOutputFile("none");

            // Also reached when writing the header fails, so a half-written banner can remain in
            // the log.
            MessageBox.errorAlert(myRes.getString("logerror.title"),
                                  myRes.getString("logerror.writeerror"),
                                  99);

            return false;

        } // end catch()

    } // end CreateOutputFile()


    /*
     * OpenArgInputFile() goes through and tries to set any earlier
     * defined variables, as designated by the input file.
     */
    static boolean OpenArgInputFile()
    {
        // Index shared by productList and util.setArchive. It gives each product line the next
        // free slot.
        int productCount = 0;
        boolean boolProduct = false;

        // First lets make sure we even have an input file given
        if (InputFile.equals(""))
        {
            // An empty or "none" input file means there is nothing to read, which counts as
            // success.
            return true;
        } // end if ()

        if (InputFile.equalsIgnoreCase("none"))
        {
            return true;

        } // end if ()

        // Any exception ends parsing with the alert and false, for example a missing file, a bad
        // timeout or a bad CD number. Settings from earlier lines stay applied.
        try
        {
            // We need to open the input file to read it
            BufferedReader InFile = new BufferedReader(new FileReader(InputFile));
            String Line;

            // add another call to see if there is an uninstaller running
            if (!util.isUninstaller())
            {
                // Installer keys are matched exactly and are case-sensitive. The key is not
                // trimmed, so "name = x" gives the key "name " and is ignored, like any unknown
                // key.
                while ((Line = InFile.readLine()) != null)
                {
		    // skip if Line begins with #
                    if (!Line.startsWith("#"))
                    {
			    // ignore any blank lines
			    if(Line.equals(""))
			    {
			        continue;
			    }

                        // The line is split at the first '=' only, so "destination=C:\a=b" gives
                        // the value "C:\a=b".
                        int index = Line.indexOf("=");

			// ignore lines without an = in them
			if (index == -1)
			{
			    continue;
			}

			String key = Line.substring(0, index);
                        // Only the value is trimmed, not the key.
                        String value = (Line.substring(index + 1, Line.length())).trim();

                        if (key.equals("plp"))
                        {
                            licenseUtil.setPLP(value);
                        } // end if ()
                        else if (key.equals("name"))
                        {
                            util.setName(value);
                        } // end else()
                        else if (key.equals("company"))
                        {
                            util.setCompany(value);
                        } // end else()
                        else if (key.equals("destination"))
                        {
                            //---------------------On Windows, add \ if have X: (no \)
                            if ((value.length() > 2) && ((value.charAt(1)) == ':'))
                            {
                                if ((value.charAt(2) != '\\') && (value.charAt(2) != '/'))
                                {
                                    String temp = value.substring(0, 2) + '\\' + value.substring(2);
                                    value = temp;

                                } // end if ()

                            } // end if ()

                            util.setDestinationPath(util.fixSlashes(value));
                        } // end else if()
                        else if (key.equals("license_path"))
                        {
                            util.setLicenseFileName(util.fixSlashes(value));

                        } // end else if ()
                        else if (key.equals("lmgr_files"))
                        {
                            // Any value other than "true", in any case, sets false, including
                            // typos and an empty value.
                            if (value.equalsIgnoreCase("true"))
                            {
                                util.setInstallLmFiles(true);
                            } // end if ()
                            else
                            {
                                util.setInstallLmFiles(false);
                            } // end else ()
                        } // end else if ()
                        else if (key.equals("lmgr_service"))
                        {
                            if (value.equalsIgnoreCase("true"))
                            {
                                licenseUtil.setInstallLmFlag(true);
                            } // end if ()
                            else
                            {
                                licenseUtil.setInstallLmFlag(false);
                            } // end else ()
                        } // end else if ()
                        else if (key.equals("outlog"))
                        {
                            // Only the path is recorded here; nothing is opened.
                            String TmpFile = util.fixSlashes(value);

                            setOutputFile(TmpFile);
                        } // end else if()
                        else if (key.equals("timeout"))
                        {
                            // A non-numeric value throws, and no later lines are read.
                            setTimeOut(value);
                        } // end else if()
                        else if (key.equals("update"))
                        {
                            if (value.equalsIgnoreCase("true"))
                            {
                                util.setUpdate(true);
                            } // end if ()
                            else
                            {
                                util.setUpdate(false);
                            } // end else ()
                        } // end else if ()
                        else if (key.equals("readonly"))
                        {
                            if (value.equalsIgnoreCase("true"))
                            {
                                util.setReadOnly(true);
                            } // end if ()
                            else
                            {
                                util.setReadOnly(false);
                            } // end else ()
                        } // end else if ()
                        else if (key.equals("license"))
                        {
                            // This key takes "yes", not "true". Any other value sets false.
                            if (value.equalsIgnoreCase("yes"))
                            {
                                util.setAgreeToLicense(true);

                            } // end if ()
                            else
                            {
                                util.setAgreeToLicense(false);

                            } // end else ()
                        } // end else if ()
                        else if (key.equals("product")) // put prod in array
                        {
                            if (!value.equals(""))
                            {
                                if (!value.equals(null))
                                { // just in case

                                    // get the archive (if it exists)
                                    // isolate the product name (left of ;)
                                    // and the archive (to right of ;)
                                    int indexOfSemi = value.indexOf(";");

                                    if (indexOfSemi != -1)
                                    { // if ; is in Line
                                        String tempArchive =
                                                (value.substring(indexOfSemi + 1,
                                                                 value.length())).trim();
                                        value = value.substring(0, indexOfSemi);
                                        // The archive is stored under the same index as its
                                        // product, so the two stay paired.
                                        util.setArchive(productCount,
                                                        tempArchive);
                                    } // end if()

                                    productList[productCount] = value;
                                    productCount++;

                                    // "all" overrides all
                                    if (value.equalsIgnoreCase("all"))
                                    {
                                        // allProducts already starts true. The effect that matters
                                        // is boolProduct, which stops the reset after the loop.
                                        allProducts = true;
                                        boolProduct = true;

                                    } // end if ()

                                } // end if ( != null)

                            } // end if ( != "")

                        } // end else if (= product)
                        else if (key.indexOf("CD") == 0)
                        {
                            // keys of the form CD<number>=path give the
                            // location of that CD
                            util.setCDPath(new Integer(key.substring(2)), value);
                        } // end else if ()
                        else if (key.equals("visible"))
                        {
                            // Only "false", in any case, hides. Any other value, including an
                            // empty one, means visible.
                            if (value.equalsIgnoreCase("false"))
                            {
                                util.setVisible(false);

                            } // end if ()
                            else
                            {
                                util.setVisible(true);
                            } // end else ()
                        } // end else if ()
                    }  // if not #
                }      // end while ()
            } // end if ()
            else
            {
                // Uninstall mode accepts its own set of keys. Installer keys such as name or
                // destination are ignored here.
                while ((Line = InFile.readLine()) != null)
                {
                    if (!Line.startsWith("#"))
                    {
                        if(Line.equals("")){
                            continue;
                        }
			// Ok, we are in the uninstall situation
                        int index = Line.indexOf("=");

			// ignore lines without an = in them
			if (index == -1)
			{
			    continue;
			}

                        String key = Line.substring(0, index);
			String value = (Line.substring(index + 1, Line.length())).trim();

			// An empty prefs value leaves the flag unchanged. Any other value that is not "true"
			// sets it false.
			if (key.equals("prefs"))
			{
			    if(!value.equals(""))
				{
				    if (value.equalsIgnoreCase("true"))
				    {
					uninstallUtil.setPrefsUninstall(true);
				    } // end if()
				    else
				    {
					uninstallUtil.setPrefsUninstall(false);
				    } // end else()
				} // end if()
			} // end if()
		        else if (key.equals("directory"))
		        {
                         String TmpFile = util.fixSlashes(value);
                         util.setDestinationPath(TmpFile);

                         File chkfile = new File(TmpFile);

                         if (!chkfile.isDirectory())
                         {
                         } // end if ()

	               } // end if ()
			else if (key.equals("outlog"))
			{
			    // An empty outlog value keeps the current output setting.
			    if(!value.equals(""))
				{
				    String TmpFile = util.fixSlashes(value);
				            setOutputFile(TmpFile);
				} // end if()
			} // end if()
			else if (key.equals("timeout"))
			{
			    if(!value.equals(""))
				{
				    setTimeOut(value);
			    } // end if()
			} // end if()
			else if (key.equals("product"))
			{
			    if(!value.equals(""))
				{
				    if (!value.equals(null))
					{ // just in case

					    productList[productCount] = value;

					    productCount++;
					    // Here "matlab" also selects all, but only for allProducts.
					    // validateProducts treats only "all" as everything.
					    if (value.equalsIgnoreCase("all") || value.equalsIgnoreCase("matlab"))
					    {
						allProducts = true;
						boolProduct = true;
					    } // end if ()
					} // end if ()
				} // end if()
			} // end if()
			else if (key.equals("visible"))
			{
				if (value.equalsIgnoreCase("false"))
				{
					util.setVisible(false);
				} // end if ()
				else
				{
					util.setVisible(true);
				} // end else
			} // end else if()
                    } // end if not starting with #
                } // end while ()
            } // end else ()

	    // allProducts ends false unless a select-all product line was seen, including when the
	    // file has no product lines at all.
	    if ( !boolProduct )
	    {
		allProducts = false;
	    } // end if()

	    // close the inputfile
	    InFile.close();
	} // end try
	catch (Exception e)
	{
	    MessageBox.errorAlert(myRes.getString("silent.inputerror.title"),
				  myRes.getString("silent.inputerror.message") +
				  e.getMessage(),
				  99);
	    return false;
	} // end catch
        return true;
    } // end OpenArgInputFile()


    /**
     * Keeps each requested name that matches a display name in InProducts (case-insensitive), the
     * FLEXlm product name, or any name when one entry is "all". Kept names keep their index, so
     * util.setArchive slots still pair with them. A warning is shown for each dropped name, and
     * productList is then replaced.
     */
    static void validateProducts(productArray InProducts)
    {
        productItem Current;
        String[] temp = productList;
        String[] tempArray = new String[numNameArray];
        boolean boolAll = false;

        //first let's find out if user wants to uninstall all.
        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i] != null)
            {
                if (temp[i].equalsIgnoreCase("all"))
                {
                    boolAll = true;
                    break;
                } // end if()
            } // end if()
        } // end for (i)

        //now, check the productList against
        //user input list and see if any match.
        //If there is a match, do not change the order. If
        //item in our list is not found in the user request,
        //set this item to blank. We will create a new list
        //of the items that were found.
        for (int i = 0; temp[i] != null; i++)
        {
            // The outer loop stops at the first null entry. For each name, products are checked
            // until one matches.
            for (Current = InProducts.FindNextProduct("first");
                 ((Current != null)); Current = InProducts.FindNextProduct("next"))
            {
                if (Current.getDisplayName().equalsIgnoreCase(temp[i]) ||
                    (temp[i].equalsIgnoreCase((myRes.getString("productname.flexlm")))) ||
                    boolAll)
                {
                    tempArray[i] = temp[i];
                    pListEmpty = false;
                    break;

                } // end if ()

            } // end for ()

        } // end for (i)

        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i] != null)
            {
                // A warning is shown once for each requested name that was not kept. When "all"
                // was requested, nothing is warned.
                if (tempArray[i] == null || !(temp[i]).equals(tempArray[i]))
                {
                    MessageBox.warningAlert(myRes.getString("uninstall.error.title1"),
                                            myRes.getString("uninstall.error.msg2") + " " + temp[i],
                                            99);

                } // end if()
            } // end if()
        } // end for

        // now copy a pointer to our list of products to the found products list
        productList = tempArray;

    } // end valiteProducts

    /**
     * Same rules as the version above, but names are checked against the installed list instead of
     * a given product array.
     */
    static void validateProducts()
    {
        String[] temp = productList;
        String[] tempArray = new String[numNameArray];
        boolean boolAll = false;

        //first let's find out if user wants to uninstall all.
        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i] != null)
            {
                if (temp[i].equalsIgnoreCase("all"))
                {
                    boolAll = true;
                    break;
                } // end if()
            } // end if()
        } // end for (i)

        //now, check the productList against
        //the installed products and see if any match.
        //If there is a match, do not change the order. If
        //item in our list is not installed,
        //set this item to blank. We will create a new list
        //of the items that will require uninstalling, if we have
        //any (or items which are located on this system).
        for (int i = 0; temp[i] != null; i++)
        {
            if (Installer.getInstalledList().isInProductList(temp[i]) ||
                (temp[i].equalsIgnoreCase((myRes.getString("productname.flexlm")))) ||
                boolAll)
            {
                tempArray[i] = temp[i];
                pListEmpty = false;

            } // end if ()

        } // end for (i)

        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i] != null)
            {
                if (tempArray[i] == null || !(temp[i]).equals(tempArray[i]))
                {
                    MessageBox.warningAlert(myRes.getString("uninstall.error.title1"),
                                            myRes.getString("uninstall.error.msg2") + " " + temp[i],
                                            99);

                } // end if()
            } // end if()
        } // end for

        // now copy a pointer to our list of products to the found products list
        productList = tempArray;

    } // end valiteProducts

    /**
     * True until validateProducts keeps at least one name.
     */
    static boolean productListIsEmpty()
    {
        return pListEmpty;
    }

} // end class
