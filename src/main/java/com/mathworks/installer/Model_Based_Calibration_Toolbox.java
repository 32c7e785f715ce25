/*
 * Installs and removes the .dll and .ocx files found in two fixed directories under the
 * destination path, by calling the native mwinstall routines one file at a time. The directory
 * lists are built once, when the class loads, from util.getDestinationPath(). postInstall copies
 * from the system subdirectory first and then from its parent. uninstall walks the same two
 * directories in the opposite order. Each file that fails produces a warning dialog.
 */
package com.mathworks.installer;

public final class Model_Based_Calibration_Toolbox implements MathworksProduct {
	final static private String destPath = util.getDestinationPath();
    final static private String[] listofdirs = 
    	    {
    	        destPath + "toolbox\\mbc\\mbcguitools\\ocx\\system\\",
    	        destPath + "toolbox\\mbc\\mbcguitools\\ocx\\"
    	     };
    /**
     * This list holds the same two directories as listofdirs, in reverse order, so uninstall
     * handles the parent ocx directory before its system subdirectory.
     */
    final static private String[] listofuninstalldirs = 
	    {
	        destPath + "toolbox\\mbc\\mbcguitools\\ocx\\",
	        destPath + "toolbox\\mbc\\mbcguitools\\ocx\\system\\"
	     };

    public boolean preInstall(String destinationPath) {
	        return true;
	    }


        /**
         * Stops at the first directory whose copy reports a failure, so a failure in the system
         * subdirectory means the parent directory is never processed.
         */
        public boolean postInstall(String destinationPath) {
            final String[] mbcFilePath = listofdirs;
            boolean status = true;
            for(int k=0; k<mbcFilePath.length; k++) {
                String mbcSrcPath = mbcFilePath[k];
                int IsToWinSystem,IsToMatlabVer,IsfromSystem;
                IsfromSystem =1;
                IsToWinSystem =1;
                IsToMatlabVer =1;
                // A path without "ocx\system\" clears the from-system and to-Windows-system flags
                // and keeps only the MATLAB-version flag. The system subdirectory keeps all three
                // flags set to 1.
                if (!(mbcSrcPath.indexOf("ocx\\system\\") != -1))
                    {
                        IsfromSystem = 0;
                        IsToWinSystem = 0;
                    }
                status = copyVersionedFiletoSystemDir(mbcSrcPath, IsfromSystem, IsToMatlabVer, IsToWinSystem);
                if(!status) //if there is a failure in copying the files, then bail out.
                    return false;
            }
            return status;
        }

    /**
     * Every matching file is attempted even after one fails. A native return value of 0 marks a
     * failure, shows the error text collected in errStrMsg, and makes the method return false.
     */
    private static boolean copyVersionedFiletoSystemDir(String mbcSrcPath, int IsfromSystem, int IsToMatlabVer,int IsToWinSystem ) {
        boolean status = true;
        StringBuffer errStrMsg = new StringBuffer();
        util.FileEnumerator[] enumSrc = {new util.FileEnumerator(mbcSrcPath + "*.dll"),
                new util.FileEnumerator(mbcSrcPath + "*.ocx")};
    	for(int k=0; k< enumSrc.length; k++){
            for(int i=0; i<enumSrc[k].length(); i++){
                String filename = enumSrc[k].getName(i);
                int IsFromSystem = IsfromSystem;
                String fromPath = mbcSrcPath+filename;
                if(mwinstall.installMBCSystemFiles(fromPath, IsFromSystem, IsToMatlabVer,IsToWinSystem,errStrMsg) == 0) {  
	                status = false;
	                MessageBox.warningAlert(Installer.getInstance().getResources().getString("mbc.title"), errStrMsg.toString(), MessageBox.JUST_OK_OPTION);
	            }
            }
        }
    	return status;
    }

    /**
     * Unlike postInstall, uninstall never stops early. Each failed file gets its own warning, and
     * every file in both directories is still attempted.
     */
    public void uninstall(String destinationPath) {
        final String[] mbcSrcPath = listofuninstalldirs;
        StringBuffer errStrMsg = new StringBuffer();
        for(int k=0; k<mbcSrcPath.length; k++) {


            String mbcPath = mbcSrcPath[k];
            int IsToWinSystem,IsToMatlabVer,IsfromSystem;
            IsToMatlabVer =1;
            IsfromSystem =1;
            IsToWinSystem =1;
            util.FileEnumerator[] enumSrc = {new util.FileEnumerator(mbcPath + "*.dll"),
                    new util.FileEnumerator(mbcPath + "*.ocx")};
            if (!(mbcPath.indexOf("ocx\\system\\") != -1)) {
                IsfromSystem = 0;
                IsToWinSystem =0;
            }
        	for(int p=0; p< enumSrc.length; p++){
                for (int j =0; j<enumSrc[p].length(); j++){
                    String toUninstallFiles = enumSrc[p].getName(j);
                    String uninstallfrom = mbcPath + toUninstallFiles;
                    //Uninstall the files that were copied at install time.
                    if(mwinstall.uninstallMBCSystemFiles(uninstallfrom, IsfromSystem, IsToMatlabVer, IsToWinSystem, errStrMsg) == 0) {
                        MessageBox.warningAlert(Installer.getInstance().getResources().getString("ocx.title"), errStrMsg.toString(), MessageBox.JUST_OK_OPTION);
                    }
                }
            }
        }
    }     
}
