package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

// settings and logging for a silent installation

final class silent
{

	// retrieve the resource bundle for the Installer
	private final static ResourceBundle myRes = Installer.getResources();


	// product array to hold the list of products passed by the user
	private static final int numNameArray = 128;
	/**
	 * Entries are filled from index 0 and read up to the first null, so at most 128 products fit.
	 * A 129th product line throws inside OpenArgInputFile, which reports an input error and
	 * returns false.
	 */
	static String [] productList = new String [numNameArray];
	private static boolean pListEmpty = true;
	static final String [] altArchiveArray = new String [numNameArray];
	/**
	 * Starts true, so with no input file every product is selected. OpenArgInputFile clears it
	 * only after reading a file that names neither "all" nor, when uninstalling, "matlab".
	 */
	static boolean allProducts = true;

	// name of optional files to use for installation
	private static String InputFile = new String("none");
	/**
	 * Stays null until set. Null and "none" (any case) both mean output is collected in logString
	 * instead of a file.
	 */
	private static String LogFile;

	// timeout period in milliseconds
	static int TIME_OUT = 5000;

	// local variable to hold output if we do not have a logfile to use
	private static String logString = new String("");

	// getter and setter methods for silent() private data

	// timeout in milliseconds
	static int getTimeOut()
	{
		return TIME_OUT;
	}

	/**
	 * The value must be a whole decimal number of milliseconds. An empty or non-numeric string
	 * throws NumberFormatException and TIME_OUT keeps its old value.
	 */
	static void setTimeOut (String newTimeOut)
	{
		Integer mySecs = new Integer (newTimeOut);
		TIME_OUT = mySecs.intValue();
	}

	// log file location methods
	static String getLogFile()
	{
		return LogFile;
	}

	/**
	 * Never returns null. With no log file set it builds a name in the temp directory, e.g. "/tmp"
	 * becomes "/tmp/mathworks_installer.log".
	 */
	static String getEmergencyLogFile()
	{
		// if we have no log file then call it something that makes sense
		if (LogFile == null || LogFile.equalsIgnoreCase("none"))
		{
			// use the system temp directory
			String BackUpFile = System.getProperty("java.io.tmpdir");
			// tmpdir may or may not end with a separator; this avoids both a missing and a doubled
			// one.
			if (!BackUpFile.endsWith(File.separator))
			{
				BackUpFile = BackUpFile + File.separator;
			}
			BackUpFile = BackUpFile + "mathworks_installer.log";
			return BackUpFile;
		}
		return LogFile;
	}

	static void setLogFile(String logfile)
	{
		LogFile = logfile;
	}

	// optional input file name holder
	private static String getInputFile()
	{
		return InputFile;
	}

	static void setInputFile(String infile)
	{
		// the existence of the file is checked later in checkforInputFile

		InputFile = infile;
	}

	static boolean checkforInputFile()
	{

		// Check if an input file was specified in the command line
		String inFileName = getInputFile();
		// Compared ignoring case, so "NONE" also means no input file, and that counts as success.
		if (inFileName.equalsIgnoreCase("none"))
		{
			return (true);
		}
		else		// a file was specified on command line so verify it exists
		{
			File fTest = new File(inFileName);
			// not a program name. See if it's a filename...
			if (!fTest.isFile()) {
				MessageBox.errorAlert(myRes.getString("silent.input.title"), myRes.getString("silent.input.text"), 99);
				return (false);
			}
		}
		return (true);
	}

	// little method to do the data dump of the input file
	// to either the log file or our own internal log string
	private static void DumpInputFile(Writer OutLog)
	{
		try
		{
			String currentLine = "";
			String FileName = getInputFile();
			// Here only the exact lowercase "none" is skipped; any other spelling is opened as a
			// file, and a failure lands in the catch below.
			if (!FileName.equals("none"))
			{
				BufferedReader in = new BufferedReader(new FileReader(FileName));
				while ((currentLine = in.readLine()) != null)
				{
					// blank lines are written as an empty line
					if (!currentLine.equals(""))
					{
						// Every line is rewritten with CRLF endings whatever the input file used.
						OutLog.write(currentLine + "\r\n");
					}
					else OutLog.write("\r\n");
				}
				in.close();
			}
			else
			// message in log file saying no input file to dump
			{
				OutLog.write("NO INPUT FILE." + "\r\n" + "\r\n");
			}

		} // end of try

		catch (Exception e)
		{
			// Read errors are shown only in debug mode; otherwise the header simply continues
			// after what was already dumped.
			if (util.getDebugMode() >= 1)
			MessageBox.warningAlert(myRes.getString("installalert.title"),
									 myRes.getString("installalert.dumpfile") + "\n"+ e.toString(), 99);
		}
	} // end of DumpInputFile


	static void OutputData (String outString)
	{
		// if a log file is set, append to it; otherwise collect the output
		// in a local string that is written out later by DumpLogFile
		String TmpLog = getLogFile();
		// The file is opened, appended to and closed on each call, so nothing holds it open
		// between messages.
		if (TmpLog != null && !TmpLog.equalsIgnoreCase("none"))
		{
			try
			{
				File ReadOnly = new File(TmpLog);
				// Taken before the file is made writable so the read-only state can be put back
				// afterwards.
				boolean OriginalReadOnly = !ReadOnly.canWrite();
				util.setFileWriteable(ReadOnly, true);
				FileWriter OutLog = new FileWriter(TmpLog, true);
				if (!outString.equals(""))
				{
					OutLog.write(outString + "\r\n");
					OutLog.close();
				}
				// The file goes back to read-only if it was so before or if the readonly setting
				// is on.
				if (util.getReadOnly() || OriginalReadOnly)
				{
					util.setFileWriteable(ReadOnly, false);
				}
			}  // end of try
			// report that the log file could not be written
			catch (Exception e)
			{
				// While the alert is up LogFile reads "none", so any OutputData call in that time
				// lands in logString instead of retrying the failing file. The old name is then
				// restored and the next call tries the file again.
				String TmpFile = getLogFile();
				setLogFile("none");
        		MessageBox.errorAlert(myRes.getString("installalert.error"), myRes.getString("log.text"), 99);
				setLogFile(TmpFile);
			}
		}
		else
		{
			// no log file, so tack the data onto the local string
			logString = logString.concat(outString + "\r\n");
		}
	} // end of OutputData

	/**
	 * Writes various texts into the log file.
	 */
	static boolean InitializeOutputFile()
	{
		try
		{
			Writer OutLog;

			// write to the log file if one is set, otherwise to a local string
			// that can be written out later
			String TmpLog = getLogFile();
			// With a log file the header is appended straight to it; otherwise it goes into a
			// StringWriter that becomes logString.
			if (TmpLog != null && !TmpLog.equalsIgnoreCase("none"))
			{
				File ReadOnly = new File(TmpLog);
				util.setFileWriteable(ReadOnly, true);
				OutLog = new FileWriter(TmpLog, true);
			}
			else
			{
				// use a local STRING
				OutLog = new StringWriter();
			}

			Date TodayDate = new Date();
			String TmpDate = TodayDate.toString();

			TmpDate = TmpDate.concat("\r\n");

			// write the date to log file
			OutLog.write("\r\n" + "##################################################################" + "\r\n");
			OutLog.write("#" + "\r\n");
			OutLog.write("#" + "\r\n");
			OutLog.write ("# Todays Date: ");
			OutLog.write (TmpDate);
			OutLog.write("\r\n");

			// write system info to log file
			OutLog.write ("System Info\r\n");

			String os = System.getProperty("os.name");
			String osVersion = System.getProperty("os.version");
			OutLog.write("OS: " + os + " " + osVersion + "\r\n");

			String javaVendor = System.getProperty("java.vendor");
			OutLog.write("Java Vendor: " + javaVendor + "\r\n");

			String javaHome = System.getProperty("java.home");
			OutLog.write("Java Home: " + javaHome + "\r\n");

			String javaVersion = System.getProperty("java.version");
			OutLog.write("Java Version: " + javaVersion + "\r\n");

			String javaVmName = System.getProperty("java.vm.name");
			OutLog.write("Java VM Name: " + javaVmName + "\r\n");

			String javaClassVersion = System.getProperty("java.class.version");
			OutLog.write("Java Class Version: " + javaClassVersion + "\r\n");

			String javaClassPath = System.getProperty("java.class.path");
			OutLog.write("Java Class Path: " + javaClassPath + "\r\n");

			String userName = System.getProperty("user.name");
			OutLog.write("User Name: " + userName + "\r\n");

			String currentDir = System.getProperty("user.dir");
			OutLog.write("Current Directory: " + currentDir + "\r\n");

			OutLog.write("\r\n" + "START Input Data:" + "\r\n");
			OutLog.write("-----------------" + "\r\n");
			OutLog.write("\r\n" + "\r\n");
			DumpInputFile (OutLog);

			OutLog.write("END Input Data:" + "\r\n");
			OutLog.write("-----------------" + "\r\n");
			OutLog.write("\r\n" + "\r\n");

			OutLog.write("START Output Data" + "\r\n");
			OutLog.write("-----------------" + "\r\n");
			OutLog.write("\r\n");
			OutLog.close();

			//Put the OutLog string in the log string
			logString = OutLog.toString();

			return true;

		} // end of try

		catch (Exception e)
		{
			// After a failure all later output is collected in memory.
			setLogFile("none");
        	MessageBox.errorAlert(myRes.getString("logerror.title"), myRes.getString("logerror.writeerror"), 99);
			return false;
		}
	} // end of InitializeOutputFile

	// Writes all the output data into the log file specified on the command line. THis
	// is done in one shot so we've managed to avoid any file lock problems
	static boolean DumpLogFile (String LogFile)
	{
		// take the name and put it in an actual file object
		File PossibleFile = new File (LogFile);

		// if the name that was passed to us is not a file in the current system
		// then we will try and create a legit file from it.
		if (!PossibleFile.isFile())
		{

		 	// see if it is really a directory
		 	if (PossibleFile.isDirectory())
			{
				setLogFile("none");
        		MessageBox.errorAlert(myRes.getString("logerror.title"), myRes.getString("logerror.reallyisdir"), 99);
					return(false);
			}

			// the path may not currently exist in the filesystem so let's see if we
			// can't make a directory out of it
			else
			{
				// A bare file name has no parent and is resolved against the current directory.
				File ParentDir = PossibleFile.getParentFile();

				// a bare file name has no parent directory to check
				if (ParentDir == null)
				{
				}
				else if (!ParentDir.exists())		// directory doesn't exist so try and create it
				{
					// file will be created for us automatically when we write to it
					if (!ParentDir.mkdirs())
					{
						setLogFile("none");
        				Object[] errorCreate =  {ParentDir.toString()};
         				MessageBox.errorAlert(myRes.getString("logerror.title"),
						  MessageFormat.format(myRes.getString("logerror.createdir"), errorCreate), 99);
						return (false);
					}
				}
				else
				{
					if (ParentDir.isFile())
					{
						setLogFile("none");
						Object[] errorCreate =  {ParentDir.toString()};
         				MessageBox.errorAlert(myRes.getString("logerror.title"),
						  MessageFormat.format(myRes.getString("logerror.alreadyexists"), errorCreate), 99);
							return (false);
					}
				}
			}
		}
		// All of logString is appended in one open, write and close, so the file is held only for
		// this moment.
		try
		{
			// record the collected data into the log file
			boolean OriginalReadOnly = false;
			if (!PossibleFile.canWrite())
			{
				OriginalReadOnly = true;
				util.setFileWriteable (PossibleFile, true);
			}
			FileWriter OutLog = new FileWriter(LogFile, true);

			// write the log data
			OutLog.write(logString);
            OutLog.close();
            if (OriginalReadOnly)
            {
            	util.setFileWriteable (PossibleFile, false);
            }
            return (true);
        } // end of try

		catch (Throwable t)
		{
			// Any failure, Errors included, returns false without an alert and leaves logString
			// intact for another attempt.
			return (false);
		}
	}// end of DumpLogFile

	// read the input file, which contains the various name = value pairs
	// we expect to see
	static boolean OpenArgInputFile ()
	{

		// loop index for use in array access
		int i = 0;
		// Initialize the "all products" flag to false, so previous uses don't
		// linger over into current inst use
		boolean pAllFlag  = false;

		// With no input file nothing is read and allProducts keeps its current value.
		if (!InputFile.equals("") && !InputFile.equalsIgnoreCase("none"))
		{
			try
			{
				BufferedReader in2 = new BufferedReader(new FileReader(InputFile));

				// the uninstaller reads a different set of names
				if (!util.isUninstaller())
				{
					String currentLine = "";

					while ((currentLine = in2.readLine()) != null)
					{
						// first we skip any line that starts with a '#'
						// and then toss it entirely if it is an empty line
						if (currentLine.startsWith("#") || currentLine.equals(""))
						{
							continue;
						}
						else
						{
							// look for '=' sign in file to find where the value pair info starts
							int i2 = currentLine.indexOf("=");

							// however if we do not find an '=' then this is NOT a valid line
							// in the data file so move on to the next line, if there is one
							if (i2 == -1)
							{
								continue;
							}
							else
							{
								// The name is cut at the first '=' and not trimmed, so "plp = x"
								// yields the name "plp " and matches nothing. The value is trimmed
								// and may itself contain '='.
								String VarName = currentLine.substring(0,i2);
								// remove any trailing or leading spaces from chars
								String VarValue = currentLine.substring(i2+1, currentLine.length()).trim();

								// now once we have found the name of the line, in this case plp
								// we assign the next chars to the variable. in this case a
								// string that is the systems plp file name
								if (VarName.equals("plp"))
								{
									// Each recognised key overwrites what an earlier line with the
									// same key set, so the last one wins; unknown keys are
									// ignored.
									licenseUtil.setPLP(VarValue);
								}
								else if (VarName.equals("name"))
								{
									util.setName(VarValue);
								}
								else if (VarName.equals("company"))
								{
									util.setCompany (VarValue);
								}
								else if (VarName.equals("destination"))
								{
									// a drive letter not followed by a separator gets a
									// backslash inserted after the colon.  For example,
									// c:matlab71 becomes c:\matlab71
									if (VarValue.length() > 2 && VarValue.charAt(1) == ':' && VarValue.charAt(2) != '\\' && VarValue.charAt(2) != '/')
									{
										// Only when the value is longer than two characters; a
										// bare "c:" passes unchanged.
										VarValue = VarValue.substring(0,2) + '\\' + VarValue.substring(2);
									}
									util.setDestinationPath(util.fixSlashes(VarValue));
								}
								else if (VarName.equals("license_path"))
								{
									util.setLicenseFileName(util.fixSlashes(VarValue));
								}
								else if (VarName.equals("lmgr_files"))
								{
									// this is a boolean variable so test for valid options {true|false}
									if (VarValue.equalsIgnoreCase("true"))
									{
										// For lmgr_files, lmgr_service, update and readonly, any
										// value other than "true" (any case), even a misspelled
										// one, means false.
										util.setInstallLmFiles(true);
									}
									else
									{
										util.setInstallLmFiles(false);
									}
								}
								else if (VarName.equals("lmgr_service"))
								{
									// this is a boolean variable so test for valid options {true|false}
									if (VarValue.equalsIgnoreCase("true"))
									{
										licenseUtil.setInstallLmFlag(true);
									}
									else
									{
										licenseUtil.setInstallLmFlag(false);
									}
								}
								else if (VarName.equals("outlog"))
								{
									setLogFile(util.fixSlashes(VarValue));
								}
								else if (VarName.equals("timeout"))
								{
									setTimeOut(VarValue);
								}
								else if (VarName.equals("update"))
								{
									// this is a boolean variable so test for valid options {true|false}
									if (VarValue.equalsIgnoreCase("true"))
									{
										util.setUpdate (true);
									}
									else
									{
										util.setUpdate(false);
									}
								}
								else if (VarName.equals("readonly"))
								{
									// this is a boolean variable so test for valid options {true|false}
									if (VarValue.equalsIgnoreCase("true"))
									{
										util.setReadOnly(true);
									}
									else
									{
										util.setReadOnly(false);
									}
								}
								else if (VarName.equals("license"))
								{
									// this is a boolean variable so test for valid options {yes|no}
									if (VarValue.equalsIgnoreCase("yes"))
									{
										// Only "yes" (any case) accepts the license; "true" or
										// anything else counts as no.
										util.setAgreeToLicense(true);
									}
									else
									{
										util.setAgreeToLicense(false);
									}
								}
								else if (VarName.equals("product") && !VarValue.equals(""))
								{
									//Sanity add
									if (!VarValue.equals(null))
									{
										//get the index of the semi-colon to see if the user specified a separate archive to use to do the
										//installation, if so chop it up and insert it in a parallel array to the productlist to sort out later
										//when we install we will need to cycle thru the list of altArchives in all products
										int dexy = VarValue.indexOf(";");
										// Text after the first ';' names an archive for this
										// product, e.g. "prodA; a.zip" gives product "prodA" and
										// archive "a.zip", stored under the same index i.
										if (dexy != -1)
										{
											String theArchiveName = VarValue.substring(dexy+1, VarValue.length()).trim();
											VarValue = VarValue.substring(0,dexy);
											util.setArchive(i, theArchiveName);
										}
										// i restarts at 0 on each call, so entries past the new
										// count left from an earlier read stay in the list.
										productList[i] = VarValue;
										i++;

										// if we find the key word "all" in our productlist user defined
										// then set the special switch for this and we will blowout the entire
										// array and do the unpack on ALL of the products
										if (VarValue.equalsIgnoreCase("all"))
										{
											// pAllFlag records that "all" appeared in this read,
											// so allProducts is not cleared at the end.
											allProducts = true;
											pAllFlag = true;
										}
									}
								}
								else
								{
									// Keys starting with "CD" carry a number, e.g. "CD2" gives 2.
									// A non-numeric remainder throws NumberFormatException and
									// stops reading the file.
									if (VarName.indexOf("CD") == 0)
									{
										util.setCDPath(new Integer (VarName.substring(2)), VarValue);
									}
									else  if (VarName.equals("visible"))
									{
										// Unlike the other flags, visible defaults to true: only
										// "false" turns it off.
										if (VarValue.equalsIgnoreCase("false"))
										{
											util.setVisible(false);
										}
										else
										{
											util.setVisible(true);
										}
									}
									else  if (VarName.equalsIgnoreCase("wait"))
									{
										// The only key matched ignoring case.
										if (VarValue.equalsIgnoreCase("true"))
										{
											util.setWait(true);
										}
										else
										{
											util.setWait(false);
										}
									}
								}
							}
						}  // end of main else
					} // end of While loop
				}
				else		// we're doing some uninstalling :-)
				{
					String currentLine = "";

					while ((currentLine = in2.readLine()) != null)
					{
						// first we skip any line that starts with a '#'
						// and then toss it entirely if it is an empty line
						if (currentLine.startsWith("#") || currentLine.equals(""))
						{
							continue;
						}
						else
						{
							int i2 = currentLine.indexOf("=");
							// a line without an '=' is not a valid line so move on
							if (i2 == -1)
							{
								continue;
							}
							String VarName = currentLine.substring(0,i2);
							// remove any trailing or leading spaces from chars
							String VarValue = currentLine.substring(i2+1, currentLine.length()).trim();

							// Here prefs, outlog and timeout lines with an empty value are
							// ignored.
							if (VarName.equals("prefs") && !VarValue.equals(""))
							{
								// this is a boolean variable so test for valid options {true|false}
								if (VarValue.equalsIgnoreCase("true"))
								{
									uninstallUtil.setPrefsUninstall(true);
								}
								else
								{
									uninstallUtil.setPrefsUninstall(false);
								}
							}
							else if (VarName.equals("directory"))
							{
								String theDir = util.fixSlashes(VarValue);
								util.setDestinationPath(theDir);
								File TestDirPath = new File(theDir);

								// nothing is done here when the directory is missing
								if (!TestDirPath.isDirectory())
								{
								}
							}
							else if (VarName.equals("outlog") && !VarValue.equals(""))
							{
								setLogFile(util.fixSlashes(VarValue));
							}
							else if (VarName.equals("timeout") && !VarValue.equals(""))
							{
								setTimeOut(VarValue);
							}
							// if we find the key word "all" or "matlab"  in our productlist user defined
							// then set the special switch for this and we will blowout the entire
							// array and do the unpack on ALL of the products
							// note all and matlab are same, allows "wildcarding"
							else if (VarName.equals("product") && !VarValue.equals(""))
							{
								//Sanity add
								if (!VarValue.equals(null))
								{
									productList[i] = VarValue;
									i++;
									// For the uninstaller "matlab" selects everything just as
									// "all" does.
									if (VarValue.equalsIgnoreCase("all") || VarValue.equalsIgnoreCase("matlab"))
									{
										allProducts = true;
										pAllFlag = true;
									}
								}
							}
							else if (VarName.equals("visible"))
							{
								if (VarValue.equalsIgnoreCase("false"))
								{
									util.setVisible(false);
								}
								else
								{
									util.setVisible(true);
								}
							}
						}  // end of main else
					} // end of WHile loop
				} // end of else conditional


				// if "all" was not given, clear the all products switch
				if (pAllFlag == false)
				{
					// Reached only after the whole file was read; on an exception allProducts
					// keeps its earlier value.
					allProducts = false;
				}

				// we need to close the file now
				in2.close();


			}  // ent of TRY

			catch (Exception e)
			{
				// the input file could not be read or parsed
				MessageBox.errorAlert(myRes.getString("silent.inputerror.title"),
									myRes.getString("silent.inputerror.message") + e.getMessage(), 99);
				// Settings applied from lines before the failing one stay in effect.
				return (false);
			}
		}

		return (true);

	}     // end of OpenArgInputFile


	// at command line you can specify a list of products you would like to install
	// (perhaps you would like to skip installing a product)
	static void validateProducts (productArray dispReq)
	{
		// check the product list and compare it to the number of products
		// in the productArray for error checking redundancy
		productItem CurrProd;
		// Same array as productList, read up to its first null.
		String tmpList[] = productList;
		String pArray[] = new String[numNameArray];
		boolean allCase = false;
		// first lets see if "all" was actually defined at command line
		// if so then this blows through the product list like a hurricane.
		// by doing this, thru all is backwards compatable

		for (int j = 0; j < tmpList.length ; j++)
		{
			if (tmpList[j] != null && tmpList[j].equalsIgnoreCase("all"))
			{
				allCase = true;
				break;
			}
		}

		// outer loop see list of products from CMD arg
		for (int i = 0; tmpList[i] != null; i++)
		{
			// inner loop see if there is a matching product name
			// if so put it into our pArray list, otherwise
			// don't add it
			for (CurrProd = dispReq.FindNextProduct("first"); CurrProd != null; CurrProd = dispReq.FindNextProduct("next"))
			{
				// The FlexLM name and "all" match the first product found, so they are kept
				// without a product of that name. An empty productArray matches nothing, not even
				// these.
				if (CurrProd.getDisplayName().equalsIgnoreCase(tmpList[i]) ||
					tmpList[i].equalsIgnoreCase(myRes.getString("productname.flexlm")) ||
																		allCase == true)
				{
					// A match keeps its index, so productList stays aligned with archives set by
					// index in OpenArgInputFile; unmatched slots stay null.
					pArray[i] = tmpList[i] ;
					// Only ever set false; once any product matched it stays false.
					pListEmpty = false;
					break ;
				}
			}
		}

		// based on the matches above issue warning that not installing
		// mispelled product.  the whole product must amtch against
		// the product name
		for (int i = 0; i < tmpList.length; i ++)
		{
			if (tmpList[i] != null)
			{
				if ((pArray[i] == null) || (!tmpList[i].equals(pArray[i])))
				{
					MessageBox.warningAlert (myRes.getString("uninstall.error.title1"),
				                             myRes.getString("uninstall.error.msg2") + " " +
											 tmpList[i], 99);
				}
			}
		}

		// Unmatched slots are now null gaps, and loops that stop at the first null see only the
		// products before the first gap.
		productList = pArray ;

		return ;
	}

	// version of the above product validator used by the uninstaller; it
	// looks for matches in the installed product list instead of a productArray

	static void validateProducts ()
	{
		// check the product list against the installed product list

		String tmpList[] = productList;
		String pArray[] = new String[numNameArray];
		boolean allCase = false;

		// first lets see if "all" was actually defined at command line
		// if so then this blows through the product list like a hurricane.
		// by doing this, thru all is backwards compatable

		for (int j = 0; j < tmpList.length ; j++)
		{
			if (tmpList[j] != null && tmpList[j].equalsIgnoreCase("all"))
			{
				allCase = true;
				break;
			}
		}

		// outer loop see list of products from CMD arg
		for (int i = 0; tmpList[i] != null; i++)
		{
			// if the product is installed put it into our pArray list,
			// otherwise don't add it

			Installer.getInstalledList();
			if (InstalledList.isInProductList(tmpList[i]) ||
				tmpList[i].equalsIgnoreCase(myRes.getString("productname.flexlm")) ||
				allCase == true)
			{
				// Same matching as above, but against installed products: any installed name, the
				// FlexLM name or "all" is kept.
				pArray[i] = tmpList[i];
				pListEmpty = false;
			}
		}

		// based on the matches above issue warning that not installing
		// mispelled product.  the whole product must amtch against
		// the product name
		for (int i = 0; i < tmpList.length; i ++)
		{
			if (tmpList[i] != null)
			{
				if ((pArray[i] == null) || (!tmpList[i].equals(pArray[i])))
				{
					MessageBox.warningAlert (myRes.getString("uninstall.error.title1"),
				                             myRes.getString("uninstall.error.msg2") + " " +
											 tmpList[i], 99);
				}
			}
		}
		productList = pArray ;
		return ;
	}

	// simple return to determine if the product list was empty of in fact
	// had some valid entires.
	static boolean productListIsEmpty()
	{
		return pListEmpty;
	}

} // end of silent class
