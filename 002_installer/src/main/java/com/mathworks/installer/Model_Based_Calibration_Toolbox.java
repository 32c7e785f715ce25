/*
 * Registers and unregisters this product's component files in two folders under the destination
 * path. For each folder it lists the *.dll and *.ocx files and hands each one to a mwinstall
 * helper, with flags set by whether the folder path contains "ocx\system\". postInstall stops at
 * the first folder that has a failure. uninstall goes through every folder and only warns.
 * Failures show a warning MessageBox whose text comes from a StringBuffer passed to the helper.
 * preInstall does nothing.
 */
package com.mathworks.installer;

public final class Model_Based_Calibration_Toolbox implements MathworksProduct
{
	
  private final static String destPath = util.getDestinationPath();	
	/**
	 * Both lists hold the same two folders in opposite order: install visits system\ first, and
	 * uninstall visits it last.
	 */
	private final static String[] listofdirs = { destPath + "toolbox\\mbc\\mbcguitools\\ocx\\system\\", destPath + "toolbox\\mbc\\mbcguitools\\ocx\\" };

private final static String[] listofuninstalldirs = { destPath + "toolbox\\mbc\\mbcguitools\\ocx\\", destPath + "toolbox\\mbc\\mbcguitools\\ocx\\system\\" };

	/** Default constructor */
	public Model_Based_Calibration_Toolbox()
	{
	}

    /**
     * Intended for product-specific actions to be performed  in background prior
     * to product installation.
     * @return boolean - false if fatal error. 
     */
    public boolean preInstall() {
	
	return true;
	
    }
  	
	/**
         * Intended for product-specific actions to be performed
         * in background after product installation.
         * @return boolean - false if fatal error.
         */
 public boolean postInstall()
 {
     boolean isSucess = true;
 
     for (int i=0; i<listofdirs.length; i++)
	 {
	
	    String currentDir = listofdirs[i];
	    // The defaults of 1 apply only to the system\ folder; the plain ocx\ path gets 0 for both
	    // flags, while overwrite stays 1.
	    int copyOCXtoSystemDir = 1;
	    int regServerisSupposedtobeCalled = 1;
	    if (currentDir.indexOf("ocx\\system\\") == -1) 
	    {
	     copyOCXtoSystemDir = 0;
	     regServerisSupposedtobeCalled = 0;
	    }
		isSucess = copyVersionedFiletoSystemDir(currentDir,copyOCXtoSystemDir,1,regServerisSupposedtobeCalled);
		// If a file in system\ fails, the loop stops here and the ocx\ folder is never processed.
		if(!isSucess) return false;
		     
	 }
	
	return isSucess;
 }
 
 private static boolean copyVersionedFiletoSystemDir(String dir, int copyOCXtoSystemDir, int overWriteDLL, int regServerisSupposedtobeCalled)
 {
 		boolean isSucess = true;
 		// The same buffer is passed for every file and is never cleared here, so each warning
 		// shows whatever the helper has built up in it.
 		StringBuffer message = new StringBuffer();
     	
     	 String[] extns = new String[2];
 			extns[0] = "*.dll";
 			extns[1] = "*.ocx";
 	
 			final util.FileEnumerator[] files = new util.FileEnumerator[extns.length];
 			for (int i = 0; i < files.length; i++)
 			{
	    			files[i] = new util.FileEnumerator(dir + extns[i]);
 			}
 			for (int i = 0; i < files.length; i++)
 			{ 
	    			for (int j = 0; j < files[i].length(); j++)
	    			{
	    				   String fileName = files[i].getName(j);
						   String fullFileName  = dir + fileName;
						 
								int retVal = mwinstall.installMBCSystemFiles(fullFileName,copyOCXtoSystemDir,overWriteDLL, regServerisSupposedtobeCalled, message);
								// A return of 0 marks a failure, but the loop still goes on to the
								// remaining files, showing one warning per failing file, and the
								// folder's result ends up false.
								if(retVal == 0) {
									isSucess = false;
					     					MessageBox.warningAlert(Installer.getResources().getString("mbc.title"), message.toString(), MessageBox.JUST_OK_OPTION);
								}
	    			}//End for for each file
       	 }//End for for each file type
 return isSucess;
 
 }
 
	/**
	 * Intended for product-specific actions to perform uninstallation tasks.
	 */
	public void uninstall()
	{
		StringBuffer message = new StringBuffer();
   		int retVal;
		
        for (int i=0; i<listofuninstalldirs.length; i++)
	 	{
	 	
	 		
			String currentDir = listofuninstalldirs[i];
	    	int copyOCXtoSystemDir = 1;
	    	int unregServerisSupposedtobeCalled = 1;
	    
 		    String[] extns = new String[2];
 			extns[0] = "*.dll";
 			extns[1] = "*.ocx";
 	
 			final util.FileEnumerator[] files = new util.FileEnumerator[extns.length];
 			for (int k = 0; k < files.length; k++)
 			{
	    	files[k] = new util.FileEnumerator(currentDir + extns[k]);
 			}
 			
		    
	    if (currentDir.indexOf("ocx\\system\\") == -1) 
	    {
	     copyOCXtoSystemDir = 0;
	     unregServerisSupposedtobeCalled = 0;
	    }
	    
	    	for (int k = 0; k < files.length; k++)
 			{
 	       		for (int j = 0; j < files[k].length(); j++)
 	   			{
		  				String fileName = files[k].getName(j);
		  				
		  				  
		  				String fullFileName = currentDir + fileName;
					    retVal = mwinstall.uninstallMBCSystemFiles(fullFileName,copyOCXtoSystemDir,1,unregServerisSupposedtobeCalled, message);
			  			// Failures only warn, and nothing is returned, so uninstall always
			  			// processes every file in both folders.
			  			if (retVal == 0)
			   			{
			   					MessageBox.warningAlert(Installer.getResources().getString("mbc.title"), message.toString(), MessageBox.JUST_OK_OPTION);
			   			}
						 							
			   		}
        	 }
        	 
 		}//End for entire dir

	}

}
