package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

final class silent 
{

    private static final InstUtilResourceBundle myRes = Installer.getInstance().getResources();

    // The path to the input file; by default, none.
    private static String inputFile = "";

    // The length of the products arrays.
    private static final int SIZE = 128;

    // Limit product list to SIZE products.
    private static String[] productList = new String[SIZE];
    // Flag to check if the product list is null or not.
    private static boolean pListEmpty = true;
    // The list of Archives which correspond to each Product name
    static final String[] altArchiveArray = new String[SIZE];
    // Flag to install all the products available; by default, true
    private static boolean allProducts = true;
    
    // All we do is provide some static methods.
    private silent() { } 



    // Return the output(log) file.
    static String getLogFile()
    {
        return Installer.getInstance().getLogger().getLogPath();
    }
    // Returns the log-file to which we log errors if we're running from
    // the command-line and can't open the normal file; *always* returns
    // something.
    static String getEmergencyLogFile()
    {
        String log = getLogFile();
        if ((log != null) && (!"".equals(log)))
        
            return log;
        // The log has not been set; get a reasonable default.
        String tempdir = System.getProperty("java.io.tmpdir");
        if (!tempdir.endsWith(File.separator))
            tempdir = tempdir.concat(File.separator);
        return tempdir.concat("mathworks_installer.log");
    }
    // ------------------------------
    // Set the output (log) file.
    // ------------------------------     
    static void setLogFile(String logfile)
    {
        
        Installer.getInstance().getLogger().setLogPath(logfile);
    }

    // Return the input file as set by the user.
    private static String getInputFile()
    {
        return inputFile;
    }

    // Set the input file as set by the user; the caller should have done any
    // translations required first.
    static void setInputFile(String infile) { inputFile = infile; }

    // Confirm that the input file, if one was given, exists.
    // ------------------------------
    // Note: may go modal on error.
    // Returns:
    // false: an input file was given but does not exist
    // true: no input file, or the input file exists
    // ------------------------------
    static boolean checkforInputFile()
    {
        String infile = getInputFile();
        if ("".equals(infile))
        
            return true;
        if (!(new File(infile).isFile()))
        {
            // We were given an input file, but it doesn't exist.
            String title = myRes.getString("silent.input.title");
            String msg = myRes.getString("silent.input.text");
            WIOptionPane.show(Installer.getInstance(), msg,
                              title, 
                              0, 
                              -1);
            return false;
        }
        return true;
    }


    // Dump out the input file data;  we have to do it at the top since the destination
    // directory path may be specified in the input file.  
    // ------------------------------
    // Errors while reading the file are caught; for safety's sake, catch
    // everything.
    // ------------------------------
    private static void dumpInputFile()
    {
        String eol = System.getProperty("line.separator");
        Installer installer = Installer.getInstance();
        WILogger logger = installer.getLogger();

        if ("".equals(inputFile))
        
            // No input file.
            logger.log(Level.INFO, "NO INPUT FILE." + eol + eol);
        else
        {
            BufferedReader in = null;
            try
            {
                in = new BufferedReader(new FileReader(inputFile));
                String inputLine;
                String output = "";
                while ((inputLine = in.readLine()) != null)
                {
                    if ("".equals(inputLine))
                    {
                        // Preserve blank lines, using the system line separator.
                        output = output.concat(eol);
                    }
                    else
                    {
                        output = output.concat(inputLine + eol);
                    }
                }
                logger.log(Level.INFO, output);
            }
            catch (Throwable t)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    String title = myRes.getString("installalert.title");
                    WIOptionPane.show(installer,
                                      myRes.getString("installalert.dumpfile") +
                                      eol + 
                                      t.toString(),
                                      title,
                                      2,
                                      -1);
                }
            }
            finally
            {
                // Close the input stream; this is done
                // here to ensure the file is always closed.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    // If we had a BufferedReader open, then we had a FileReader open also.
                    catch (IOException e)
                    {
                        installer.exception(e, /* fatal */ false);
                    }
                }
            }
        }
    } // end dumpInputFile

    // Returns:
    // false - we had an error writing the output/log file.
    // true - output init done.
    static boolean initializeOutputFile(String[] argArray)
    {
        Installer installer = Installer.getInstance();
        WILogger logger = installer.getLogger();
        try
        {
            String logpath = getLogFile();

            if ((logpath != null) && (!"".equals(logpath)))
            {
                File logfile = new File(logpath);

                // Make sure that the parent directory exists.  If not, we won't
                // be able to create our follow-up logs.
                logfile.getAbsoluteFile().getParentFile().mkdirs();

                // Make sure it's read/write.  If it's read-only, we won't be
                // able to log to it later!
                util.setFileWriteable(logfile, true);
            }

            String timestamp = (new Date()).toString();

            InstUtilResourceBundle bundle = installer.getResources();

            logger.start(bundle.getString("log.start"));
            String argString = bundle.getString("log.args");
            for (String arg : argArray)
                argString = argString.concat(' ' + arg);
            logger.log(Level.FINE, argString);

            logger.log(Level.INFO, "##################################################################");
            logger.log(Level.INFO, "#");
            logger.log(Level.INFO, "#");
            logger.log(Level.INFO, "# Today's Date: ");
            logger.log(Level.INFO, timestamp);
            logger.log(Level.INFO, "");

            String hostname = util.getMachineInfo().getHostName();
            logger.log(Level.INFO, "System Info");
            logger.log(Level.INFO, "Hostname: " + hostname);
            String os = System.getProperty("os.name");
            String osversion = System.getProperty("os.version");
            logger.log(Level.INFO, "OS: " + os + ' ' + osversion);
            String vendor = System.getProperty("java.vendor");
            logger.log(Level.INFO, "Java Vendor: " + vendor);
            String javahome = System.getProperty("java.home");
            logger.log(Level.INFO, "Java Home: " + javahome);
            String javaversion = System.getProperty("java.version");
            logger.log(Level.INFO, "Java Version: " + javaversion);
            String javavmname = System.getProperty("java.vm.name");
            logger.log(Level.INFO, "Java VM Name: " + javavmname);
            String javaclassversion = System.getProperty("java.class.version");
            logger.log(Level.INFO, "Java Class Version: " + javaclassversion);
            String javaclasspath = System.getProperty("java.class.path");
            logger.log(Level.INFO, "Java Class Path: " + javaclasspath);
            String whoisme = System.getProperty("user.name");
            logger.log(Level.INFO, "User Name: " + whoisme);
            String curdir = System.getProperty("user.dir");
            logger.log(Level.INFO, "Current Directory: " + curdir);

            logger.log(Level.INFO, "START Input Data:");
            logger.log(Level.INFO, "-----------------");          
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, "");

            dumpInputFile();
            
            logger.log(Level.INFO, "END Input Data:");
            logger.log(Level.INFO, "---------------");
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, "START Output Data:");
            logger.log(Level.INFO, "------------------");
            logger.log(Level.INFO, "");
        }
        catch (Throwable t)
        {
            // Either we got an uncaught exception, or there was an error in creating
            // the logfile, or both.
            String formatString = myRes.getString("logerror.writeerror");
            MessageFormat msgFormat = new MessageFormat(formatString);
            Object[] args = {getLogFile()};
            // Null out the log file so we don't come back here.
            setLogFile("");
            String title = myRes.getString("logerror.title");
            WIOptionPane.show(installer,
                              msgFormat.format(args),
                              title, 
                              0,
                              -1);
            return false;
        }
        return true;
    }

    /*
     * Open the input file specified on the command line.  If none was
     * specified, there is nothing to do.
     *
     * Return true unless there's an error reading the input file.
     */
    static boolean openArgInputFile()
    {
        int j = 0;
        boolean all = false;
        String infile = inputFile;
        if (("".equals(infile)) || ("".equals(infile)))
            return true;

        BufferedReader bGin = null;

        try
        {
            Installer installer = Installer.getInstance();
            bGin = new BufferedReader(new FileReader(infile));

            // Handle the case of a normal smartinstaller.
            if (!util.isUninstaller())
            {
                String inputLine;
                while ((inputLine = bGin.readLine()) != null)
                {
                    // If input line is comment or blank line, go to next line
                    if ((inputLine.startsWith("#")) || "".equals(inputLine))
                    {
                        continue;
                    }

                    // Tokenize the string as if it had two columns separated by
                    // "="
                    int tempIndex = inputLine.indexOf("=");
                    // If there is a syntax error with the input file (ex: no '='
                    // given for given command), we want to go to the next input
                    // line
                    if (tempIndex == -1)
                        continue;

                    String token = inputLine.substring(0, tempIndex).trim();
                    // Expand environment variables in the value.
                    String value = WIUtilities.replaceEnvVarsWithValues(inputLine.substring(tempIndex + 1,
                        inputLine.length()).
                        trim());
                
                    // Both plp and fileInstallationKey set the file installation key.
                    if ("plp".equals(token))
                        licenseUtil.setFIKstr(value);
                    else if ("fileInstallationKey".equals(token))
                        licenseUtil.setFIKstr(value);
                    else if ("destination".equals(token))
                    {
                        if ((value.length() > 2) && (value.charAt(1) == ':') &&
                            (value.charAt(2) != '\\') && 
                            (value.charAt(2) != '/'))
                        {
                            value = value.substring(0, 2) + '\\' + value.substring(2);
                        }
                        util.cleanAndSetDestinationPath(util.fixSlashes(value));
                    }
                    else if ("license_path".equals(token))
                    {
                        // If there is a license path, then set it.
                        if (!value.equals(""))
                        {
                            value = util.fixSlashes(value);
                            util.setLicenseFileName(value);
                        }
                    }
                    else if ("lmgr_files".equals(token))
                    {
                        if ("true".equalsIgnoreCase(value))
                        {
                            util.setInstallLmFiles(true);
                        }
                        else
                        {
                            util.setInstallLmFiles(false);
                        }
                    }
                    else if ("lmgr_service".equals(token))
                    {
                        if ("true".equalsIgnoreCase(value))
                        {
                            licenseUtil.setInstallLmFlag(true);
                        }
                        else
                        {
                            licenseUtil.setInstallLmFlag(false);
                        }
                    }
                    else if ("outlog".equals(token))
                    {
                        setLogFile(util.fixSlashes(value));
                    }
                    else if ("timeout".equals(token))
                    {
                        installer.setTimeout(value);
                    }
                    else if ("readonly".equals(token))
                    {
                        if ("true".equalsIgnoreCase(value))
                        {
                            util.setReadOnly(true);
                        }
                        else
                        {
                            util.setReadOnly(false);
                        }
                    }
                    else if ("license".equals(token))
                    {
                        if ("yes".equalsIgnoreCase(value))
                        {
                            util.setAgreeToLicense(true);
                        }
                        else
                        {
                            util.setAgreeToLicense(false);
                        }
                    }
                    else if ("product".equals(token) && !"".equals(value))
                    {
                        // If product is present and is not empty, add it to the list
                        if (value != null)
                        {
                            // read the list of Archive names corresponding to each Product names
                            int eIndex = value.indexOf(";");
                            if (eIndex != -1)
                            {
                                String altArchiveName = value.substring(eIndex + 1, value.length()).trim();
                                value = value.substring(0, eIndex);
                                util.setArchive(j, altArchiveName);
                            }
                            productList[j] = value;
                            j++;
                            if ("all".equalsIgnoreCase(value))
                            {
                                all = true;
                            }
                        }
                    }
                    else if (token.indexOf("CD") == 0)
                    {
                        // Get the CD path
                        util.setCDPath(Integer.parseInt(token.substring(2)), value);
                    }
                    else if ("visible".equals(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            installer.setVisibleFlag(false);
                        }
                        else
                        {
                            installer.setVisibleFlag(true);
                        }
                    }
                    else if ("wait".equalsIgnoreCase(token))
                    {
                        if ("true".equalsIgnoreCase(value))
                        {
                            util.setWait(true);
                        }
                        else
                        {
                            util.setWait(false);
                        }
                    }
                    else if ("web".equalsIgnoreCase(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            Installer.enableWebServices(false);
                        }
                        else
                        {
                            Installer.enableWebServices(true);
                        }
                    }
                    // Check for desktop shortcut flags
                    else if ("desktop_shortcut".equalsIgnoreCase(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            util.setDesktopShortcut(false);
                        }
                        else
                        {
                            util.setDesktopShortcut(true);
                        }
                    }
                    // Check for start menu shortcut flags.
                    else if ("start_menu_shortcut".equalsIgnoreCase(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            util.setStartMenuShortcuts(false);
                        }
                        else
                        {
                            util.setStartMenuShortcuts(true);
                        }
                    }
                    // Check for the Web service timeout.
                    else if ("wstimeout".equals(token))
                    {
                        installer.setServiceTimeout(value);
                    }
                    else if ("createActivateShortcut".equals(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            util.setCreateActivateShortcut(false);
                        }
                        else
                        {
                            util.setCreateActivateShortcut(true);

                        }
                    }
                    else if ("createDeactivateShortcut".equals(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            util.setCreateDeactivateShortcut(false);
                        }
                        else
                        {
                            util.setCreateDeactivateShortcut(true);

                        }
                    }
                    else if ("activationPropertiesFile".equalsIgnoreCase(token))
                    {
                        util.setActivationPropertiesFile(value);
                    }
                }
            }
            else
            {
                // Handle the case of the uninstaller.
                String inputLine;
                while ((inputLine = bGin.readLine()) != null)
                {
                    // If input line is comment or blank line, go to next line
                    if ((inputLine.startsWith("#")) || "".equals(inputLine))
                    {
                        continue;
                    }

                    int tempIndex = inputLine.indexOf("=");

                    if (tempIndex == -1)
                        continue;

                    String token = inputLine.substring(0, tempIndex);

                    String value = inputLine.substring(tempIndex + 1,
                        inputLine.length()).trim();

                    if ("prefs".equals(token) && !"".equals(value))
                    {
                      // If uninstall preferences is true, we will
                      // set it to do a full uninstall
                      if ("true".equalsIgnoreCase(value))
                      {
                          uninstallUtil.setPrefsUninstall(true);
                      }
                      else
                      {
                          uninstallUtil.setPrefsUninstall(false);
                      }
                    }
                    else if ("directory".equals(token))
                    {
                        // If directory is present
                        // Set it as the destination path
                        util.cleanAndSetDestinationPath(util.fixSlashes(value));
                    }
                    else if ("outlog".equals(token) && !"".equals(value))
                    {
                            setLogFile(util.fixSlashes(value));
                    }
                    else if ("timeout".equals(token) && !"".equals(value))
                    {
                            installer.setTimeout(value);
                    }
                    else if ("product".equals(token) && !"".equals(value))
                    {
                        // If product is present and is not empty, add it to the list
                        if (value != null)
                        {
                            productList[j] = value;
                            j++;
                            if ("all".equalsIgnoreCase(value))
                            {
                                all = true;
                            }
                        }
                    }
                    else if ("visible".equals(token))
                    {
                        if ("false".equalsIgnoreCase(value))
                        {
                            installer.setVisibleFlag(false);
                        }
                        else
                        {
                            installer.setVisibleFlag(true);
                        }
                    }
                    else if ("wait".equalsIgnoreCase(token))
                    {
                        if ("true".equalsIgnoreCase(value))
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

            if (all)
            {
                allProducts = true;
            }
            else
            {
                allProducts = false;
            }
        }
        catch (Throwable t)
        {
            // Most errors here will come about from IOExceptions during
            // BufferedReader.readLine or similar; however, we catch everything
            // just in case.

            String localTitle = myRes.getString("silent.inputerror.title");
            String localFormat = myRes.getString("silent.inputerror.message");
            String localMessage = new MessageFormat(localFormat).format(new Object[] {t.getMessage()});            

            WIOptionPane.show(Installer.getInstance(), localMessage, localTitle,
                              0, -1);
            return false;
        }
        finally
        {
            // Close the input stream; this is done
            // here to ensure the file is always closed.
            if (bGin != null)
            {
                try
                {
                    bGin.close();
                }
                // If we had a BufferedReader open, then we had a FileReader
                // open also.
                catch (IOException e)
                {
                    Installer.getInstance().exception(e, /* fatal */ false);
                }
            }
        }
        return true;
    }
   /**
     * Idea here is to determine whether the input products entered 
     * in the input file are in fact on the installation CD.  If
     * they aren't then it would be a good idea to remove them
     * from the list (our global productList) so that 
     * our list of products will be accurate.
     * @param list - a product container containing all the products
     * available on this installation CD.
     */
    static void validateProducts(ProductContainer list)
    {
        String[] oldpl = productList;
        String[] newpl = new String[SIZE];
        int j = 0;
        boolean forAllStyle = false;
        // Check to see if forAllStyle is installed
        // and if it is then don't do any validation
        for(String product : oldpl)
        {
            if(product != null && "all".equalsIgnoreCase(product))
            {
                forAllStyle = true;
                break;
            }
        }
        List<MWProduct> prods = list.getSoftwareProducts();
        for(MWProduct currentProd : prods)
        {
            String prodName = currentProd.getLegalName();
            if(forAllStyle)
            {
                newpl[j] = prodName;
                j++;
            }
            else
            {
              if(prodName != null)
              {
                for(int i = 0; i < oldpl.length; i++)
                {
                  String ourProduct = oldpl[i];
                  if(ourProduct != null && 
                     (prodName.equalsIgnoreCase(ourProduct) || 
                      ourProduct.equalsIgnoreCase(myRes.getString("productname.flexlm"))))
                  {
                      newpl[i] = prodName.equalsIgnoreCase(ourProduct) ? prodName : ourProduct;
                      pListEmpty = false;
                  }
                }
              }
            }
        }
        // At this point if FORALL style is
        // not present let the user know whether
        // any of the product names they specified
        // in the automated input file are 
        // in fact on the installation CD
        if(!forAllStyle)
        {
            for(int j2 = 0; j2 < oldpl.length; j2++)
            {
                if((oldpl[j2] != null) && 
                   ((newpl[j2] == null) || !oldpl[j2].equals(newpl[j2])))
                {
                    String uAlertTitle = myRes.getString("uninstall.error.title1");

                    String msgFormat = myRes.getString("uninstall.error.msg2");
                    String uAlertMessage = new MessageFormat(msgFormat).format(new Object[] {oldpl[j2]});

                    WIOptionPane.show(Installer.getInstance(), uAlertMessage, uAlertTitle,
                                      2, -1);
                }
            }
        }
        productList = newpl;
    }
    /**
     *  Utility routine to validate the user specified products,
     *  i.e. toolboxes such as matlab, simulink.
     */
    static void validateProducts()
    {
        String[] oldpl = productList;
        InstalledListIntf localInsList = Installer.getInstalledList();

        boolean forAllStyle = false;

        // Check to see if forAllStyle is installed
        // and if it is then don't do any validation
        for (String product : oldpl)
        {
            if (product != null)
            {
                if ("all".equalsIgnoreCase(product))
                {
                    forAllStyle = true;
                    break;
                }
            }
        }

        // Fill up the validProductList with valid products
        String[] validProductList = new String[SIZE];
        int i = 0;
        while (oldpl[i] != null)
        {
            // The FLEXlm product name from the resources
            String MATLABString = myRes.getString("productname.flexlm");
            MWProduct currentProd = localInsList.getProductByName(oldpl[i]);

            if (forAllStyle)
            {
                validProductList[i] = oldpl[i];
                pListEmpty = false;
            }
            else if ((currentProd != null) && localInsList.isInProductList(currentProd.getProductNumber()))
            {
                validProductList[i] = oldpl[i];
                pListEmpty = false;
            }
            // FLEXlm is always valid if selected.
            else if (oldpl[i].equalsIgnoreCase(MATLABString))
            {
                validProductList[i] = oldpl[i];
                pListEmpty = false;
            }
            i++;
        }

        // Let the user know about any product names they specified
        // in the automated input file that were not validated
        for (int j = 0; j < oldpl.length; j++)
        {
            if ((oldpl[j] != null) &&
                ((validProductList[j] == null) || !oldpl[j].equals(validProductList[j])))
            {
                String uAlertTitle = myRes.getString("uninstall.error.title1");
                String msgFormat = myRes.getString("uninstall.error.msg2");
                String uAlertMessage =
                    new MessageFormat(msgFormat).format(new Object[] {oldpl[j]});
                WIOptionPane.show(Installer.getInstance(), uAlertMessage, uAlertTitle,
                                  2, -1);
            }
        }
        productList = validProductList;
    }
    
    /**
     *  Need to know whether productList is null or not
     *
     *  @return true, if pListEmpty = true 
     */
    static boolean productListIsEmpty()
    {
         return pListEmpty;
    }
    
   /**
    *  Returns the product list array.
    *
    *  @return String[] of product names.
    */
    public static String[] getProductList()
    {
        return productList;
    }
    /**
     *  Set the productList array
     *
     *  @param inList, the new array
     */
    public static void setProductList(String[] inList)
    {
        productList = inList;
    }
    /**
     *  Are we going to be installing all products on the 
     *  installation CD or not?
     *
     *  @return true, if we are installing all products
     */
    public static boolean isAllProducts()
    {
      return allProducts;
    }
    /**
     *  Set the all product flag
     *
     *  @param inFlag, true or false depending on choice
     *  of installing all products
     */
    public static void setAllProducts(boolean inFlag)
    {
      allProducts = inFlag;
    }
    /**
     *  Checks whether inProduct is in current list of products
     *  that user wants to install
     *
     *  @param inProduct, the name to test
     *  @return true if valid, false otherwise
     */
    public static boolean isValid(String inProduct)
    {
      String[] current;
      boolean result = false;
      if(allProducts == true)
      {
          result = true;
      }
      else
      {
          current = productList;
          for(String product : current)
          {
            if(inProduct.equalsIgnoreCase(product))
            {
              result = true;
            }
          }
      }
      return result;
   }

} // end silent

/* end silent.java */
