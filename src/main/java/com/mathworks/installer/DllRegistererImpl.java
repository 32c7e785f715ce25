package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instwiz.InstWizardIntf;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * This class provides methods to register and unregister ocx files
 */
public class DllRegistererImpl implements DllRegisterer {

    /**
     * REGISTER_FILES and UNREGISTER_FILES are passed as the installing argument of callRegsvr,
     * where false adds the /u switch. USE_WOW64 and USE_NATIVE are passed as wow64, which picks
     * the system directory that regsvr32.exe is run from.
     */
    private static final boolean REGISTER_FILES = true; //to make it clear what a boolean value means when read by a human
    private static final boolean UNREGISTER_FILES = false; //to make it clear what a boolean value means when read by a human
    private static final boolean USE_WOW64 = true; //to make it clear what a boolean value means when read by a human
    private static final boolean USE_NATIVE = false; //to make it clear what a boolean value means when read by a human
    private static final String WILDCARD_CHAR = "*";

    private final InstWizardIntf app;
    private final InstUtilResourceBundle resourceBundle;
    private ProcessExecutor fProcessExecutor;
    
    //Use these constants to control how often we retry the register, and for how long.
    //"register" and "retry" actually mean "register or unregister" in the code below
    static final long REGISTER_TIMEOUT = 60000L;
    /**
     * Each time a run times out and the user chooses to keep waiting, the next wait grows by this
     * amount. The waits go 60000, 65000, 70000 ms and so on.
     */
    static final long REGISTER_RETRY_INCREMENT = 5000L;
    
    public DllRegistererImpl(final InstWizardIntf app, final InstUtilResourceBundle resourceBundle) {
        this(app, resourceBundle, new ProcessExecutorImpl());
    }

    /**
     * The public constructor always uses a ProcessExecutorImpl. This one takes any
     * ProcessExecutor, and all register and unregister commands run through it.
     */
    DllRegistererImpl(final InstWizardIntf app, final InstUtilResourceBundle resourceBundle, ProcessExecutor processExecutor) {
        this.app = app;
        this.resourceBundle = resourceBundle;
        fProcessExecutor = processExecutor;
    }
    
    /**
     * <p>
     * This method registers the OCX file on the system.
     *
     * @param ocxFileName String that gives the path and the name of the OCX file. 
     * When the file name is "*.extension", all files with that extension in the directory will be registered
     * @return <code>true</code> if the DLL was successfully registered, otherwise <code>false</code>
     * @see Win32#GetSystemDirectory()
     */
    public boolean registerOcxs(String ocxFileName){
        return callRegsvr(ocxFileName, REGISTER_FILES, USE_NATIVE);
    }
    
    /**
     * <p>
     * This method registers the 32 bit OCX file on a 64 bit system.
     *
     * @param ocxFileName String that gives the path and the name of the OCX file. 
     * When the file name is "*.extension", all files with that extension in the directory will be registered
     * @return <code>true</code> if the DLL was successfully registered, otherwise <code>false</code>
     * @see Win32#GetSystemWow64Directory()
     */
    public boolean register32bitOcxsOn64(String ocxFileName){
        // On any architecture other than "win64" (case ignored), nothing is run and false is
        // returned.
        boolean success = false;
        if(util.getArch().equalsIgnoreCase("win64"))
            success = callRegsvr(ocxFileName, REGISTER_FILES, USE_WOW64);
        return success;
    }

    /**
     * <p>
     * This method unregisters the OCX file on the system.
     *
     * @param ocxFileName String that gives the path and the name of the OCX file. 
     * When the file name is "*.extension", all files with that extension in the directory will be unregistered
     */
    public void unRegisterOcxs(String ocxFileName) {
        callRegsvr(ocxFileName, UNREGISTER_FILES, USE_NATIVE);
    }

    /**
     * <p>
     * This method unregisters the 32 bit OCX file on the 64 bit system.
     *
     * @param ocxFileName String that gives the path and the name of the OCX file. 
     * When the file name is "*.extension", all files with that extension in the directory will be unregistered
     */
    public void unRegister32bitOcxsOn64(String ocxFileName){
        // On any architecture other than "win64", this call does nothing.
        if(util.getArch().equalsIgnoreCase("win64"))
            callRegsvr(ocxFileName, UNREGISTER_FILES, USE_WOW64);
    }

    /**
     * Builds the base command, for example "<system dir>\regsvr32.exe /s /u" when unregistering.
     * The file path is added later, once for each file.
     */
    private boolean callRegsvr(String ocxFileName, boolean installing, boolean wow64){
        String regDirPath;
        String regDir;
        if (wow64)
            regDir = Win32.GetSystemWow64Directory();
        else
            regDir = Win32.GetSystemDirectory();

        final Collection<String> commandArgs = new ArrayList<String>();
        commandArgs.add(regDir + File.separator + "regsvr32.exe");
        // Don't display any message boxes.
        commandArgs.add("/s");
        
        if (!installing) {
            // Use /u if we are uninstalling.
            commandArgs.add("/u");
        }

        // The destination path is joined directly to "bin". It must end with a separator to give
        // <destination>bin\<arch>.
        regDirPath = util.getDestinationPath() + "bin" + File.separator + util.getArch();

        return callRegsvrCmd(ocxFileName, installing, commandArgs, regDirPath);
    }
    
    /**
     * Register an OCX file.
     *
     * @param ocxFileName String that gives the path and the name of the OCX file. 
     * When the file name is "*.extension", all files with that extension in the directory will be registered
     * @param installing <code>true</code> if command is registration else the command is unregistration.
     * @param commandArgs Command line options for registering the dll
     * @param regDirPath The directory set as "user.dir" while the commands run
     * @return <code>true</code> if the DLL was successfully registered, otherwise <code>false</code>
     */
    boolean callRegsvrCmd(final String ocxFileName, final boolean installing, Collection<String> commandArgs, final String regDirPath) {
        // Accepts one file name or "<dir>\*.ext". Returns false when the name is rejected, when
        // listing fails, or when any single command fails.
        final File file = new File(ocxFileName);

        // A rejected name shows a message and returns false before anything runs. The resource
        // keys depend on whether this is a register or an unregister.
        if (!checkOCXFile(file)) {
            final String message = resourceBundle.getString(installing ? "ocx.errormsg" : "ocx.unreg.errormsg");
            final String infoString = resourceBundle.getString(installing ? "ocx.title" : "ocx.unreg.title");
            app.showPanel(message, infoString, 0x0, -1);
            return false;
        }

        File[] files;
        boolean allFilesRegistered = true;
        boolean multipleFiles = false;
        final String extension = getExtension(ocxFileName);
        // Only a name that is exactly "*.ext", such as "C:\dir\*.ocx", expands to every file with
        // that extension in the parent directory. checkOCXFile has already rejected other wildcard
        // forms.
        if (file.getName().equals(WILDCARD_CHAR + "." + extension))
            multipleFiles = true;
        try {
            if (multipleFiles) {
                final File dir = file.getParentFile();
                final ExtensionFileFilter fileFilter = new ExtensionFileFilter(extension);
                files = dir.listFiles(fileFilter);
            } else { // not multipleFiles
                files = new File[]{file};
            }
        } catch (Throwable e) {
            // Any failure while listing, such as a bare "*.ocx" with no parent directory, is
            // reported and returns false.
            Installer.getInstance().exception(e, false);
            return false;
        }

        if (files != null) {
            // user.dir is a JVM-wide property. It stays set to regDirPath for the whole loop, so
            // other threads see the change, and it is restored after the loop. If no files match,
            // nothing runs and true is returned.
            final String originalUserDir = System.getProperty("user.dir");
            System.setProperty("user.dir", regDirPath);
            for (int i = 0; i < files.length; i++) {
                if (checkOCXFile(file)) {
                    Collection<String> addInOptions = new ArrayList<String>(commandArgs);
                    // Each file gets its own copy of the base arguments, with its absolute path
                    // added in double quotes.
                    addInOptions.add('\"' + files[i].getAbsolutePath() + '\"');
                    
                    if (installing) {
                        app.logFiner(util.getSkippedInBatDebugMsg("Registering: " + files[i].getAbsolutePath()));
                    } else { // not installing
                        app.logFiner(util.getSkippedInBatDebugMsg("Unregistering: " + files[i].getAbsolutePath()));
                    }
                    
                    // When util.getBat() is true, the file is only logged and never run, and it
                    // cannot make the result false.
                    if (!util.getBat()) {
                        // One failure makes the whole call return false, but the remaining files
                        // are still processed.
                        if (!runRegisterCmd(addInOptions.toArray(new String[0]))) {
                            //remember if we did not complete each registration successfully
                            allFilesRegistered = false;
                        }
                    }
                }
            }
            System.setProperty("user.dir", originalUserDir);
        }
        return allFilesRegistered;
    }

    /**
     * Checks only the form of the name, not whether the file exists. It throws for null or an
     * existing directory. "a.ocx" and "*.ocx" pass, while ".ocx", "a.", "a.js", "a*.ocx" and
     * "a.o*x" fail.
     */
    boolean checkOCXFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Argument file cannot be null");
        }
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Argument file cannot be a directory");
        }
        // Name must have an extension.
        if (file.getName().indexOf(".") <= 0) {
            return false;
        }
        if (file.getName().lastIndexOf(".") == file.getName().length() - 1) {
            return false;
        }
        final String extension = getExtension(file.getAbsolutePath());
        // Only three-character extensions pass: "a.ocx" does, "a.js" and "a.html" do not.
        if (extension.length() != 3) {
            return false;
        }
        //we can't support general wildcards
        if (extension.contains(WILDCARD_CHAR)) {
            return false;
        }
        //we can't support wildcards in the name as well. Only "*.extension" is supported
        if (file.getName().contains(WILDCARD_CHAR)) {
            // A '*' is allowed only as the whole body of the name, so "*.ocx" passes and "a*.ocx"
            // fails.
            if (!file.getName().equals(WILDCARD_CHAR + "." + extension)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the extension portion of a file name. Any directory portion of
     * the name is ignored. A blank string is returned if the file name has
     * no period character that separates the body from the extension, or the file name ends in a period.
     *
     * @param filePath the file name to extract an extension from. It cannot be <code>null</code>.
     * @return the extension portion of the file name. It is never <code>null</code>.
     */
    static String getExtension(String filePath) {
        // Uses the last dot, so "a.b.ocx" gives "ocx", while "a" and "a." give "". The comparison
        // is case-sensitive for callers, so "A.OCX" gives "OCX".
        if (filePath == null) {
            throw new IllegalArgumentException("Argument filePath cannot be null");
        }
        final File file = new File(filePath);
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Argument filePath cannot be a directory");
        }
        final String fileName = file.getName();
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1, fileName.length());
    }
    
    /**
     * Runs the registration command and waits for execution to complete.
     * If execution does not finish before a timeout expires,
     * the user is asked whether to wait longer or abandon the task. If the user indicates
     * to wait longer, the method continues to wait but, each time the timeout expires, it will give
     * the user another chance to abandon the task.
     *
     * @param commands The registration command to run and its arguments.
     * @return <code>true</code> if the registration completed with success status,
     * otherwise <code>false</code>.
     */
    boolean runRegisterCmd(final String[] commands) {
        
        // success becomes true only on exit code 0. Interrupts and other exceptions are reported
        // and end the loop with false. The loop repeats only while the user chooses to keep
        // waiting after a timeout.
        boolean success = false;
        final MutableBoolean retry = new MutableBoolean();
        long timeout = REGISTER_TIMEOUT;
        do {
            retry.setValue(false);
            try {
                if (fProcessExecutor.runtimeExecWithTimeout(commands, timeout, app.getExecutor()) == 0)
                    success = true;
            } catch (TimeoutException e) {
                // The dialog has to run on the Swing event thread. invokeAndWait called from that
                // thread itself throws an Error, so the dialog is shown directly there. From any
                // other thread, invokeAndWait blocks until the user answers.
                if (SwingUtilities.isEventDispatchThread()) {
                    retry.setValue(handleTimeout(commands));
                } else {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                retry.setValue(handleTimeout(commands));
                            }
                        });
                    } catch (InterruptedException e1) {
                        // If asking the user fails, retry stays false and the loop ends with
                        // success false.
                        app.exception(e1, true);
                    } catch (Exception e1) { 
                        app.exception(e1, false);
                    }
                }
                timeout += REGISTER_RETRY_INCREMENT;
            } catch (InterruptedException e) {
                app.exception(e, true);
            } catch (Exception e) { 
                app.exception(e, false);
            }
        } while (retry.booleanValue());
        
        return success;
    }
    
    /**
     * Asks the user whether to wait longer or abandon the task, and returns true
     * if the user elects to continue waiting, otherwise false.
     *
     * @param commands The registration command and its arguments.
     * @return <code>true</code> if the user wants to continue waiting,
     *         otherwise <code>false</code>.
     */
    boolean handleTimeout(String[] commands) {
        // The resource text is a MessageFormat pattern that takes the command line as {0}.
        // Arguments are quoted as needed and joined with single spaces. Null commands give an
        // empty command line.
        String text = resourceBundle.getString("registration.timeout.msg");
        MessageFormat format = new MessageFormat(text);
        String cmdLine = "";
        if (commands != null) {
            for (String argument: commands) {
                if (cmdLine.length() > 0) {
                    cmdLine = cmdLine.concat(" ");
                }
                cmdLine = cmdLine.concat(quoteArgument(argument));
            }
        }
        String message = format.format(new Object[] {cmdLine});
        String title = resourceBundle.getString("registration.timeout.title");
        
        int response = app.showPanel(message, title, 2, 87, 92);
        
        // Only a response of 92 keeps waiting; any other value abandons the command.
        return response == 92;
    }

    /**
     * Trims the argument and adds quotes only if it contains a space. "C:\Program Files\a.ocx"
     * becomes "\"C:\Program Files\a.ocx\"", an already quoted value is left as is, and "a.ocx" is
     * unchanged.
     */
    static String quoteArgument(String str) {
        String result = str.trim();
        if (result.contains(" ")) {
            if (!result.startsWith("\"")) {
                result = "\"".concat(result);
            }
            if (!result.endsWith("\"")) {
                result = result.concat("\"");
            }
        }
        return result;
    }


    /**
     * An implementation of <code>java.io.FileFilter</code> that checks for files
     * with a specified file extension.
     */
    static final class ExtensionFileFilter implements FileFilter {

        private final String fExt;

        /**
         * Constructs this extension file filter with a specified extension. The string
         * is case sensitive.
         *
         * @param extension the extension whose files this filter tests for.
         *                  It cannot be <code>null</code> or empty string.
         */
        ExtensionFileFilter(final String extension) {
            // An empty extension is rejected because getExtension returns "" for names with no
            // extension. With an empty extension, the filter would match those names.
            if (extension == null) {
                throw new IllegalArgumentException("Argument extension cannot be null");
            }
            if (extension.length() == 0) {
                throw new IllegalArgumentException("Argument extension cannot be an empty string");
            }
            fExt = extension;
        }

        /**
         * Tests whether or not the specified abstract pathname is not a directory and
         * its file extension is the same as this object's.
         *
         * @param file the abstract pathname to be tested
         * @return <code>true</code> if and only if <code>file</code> should be
         *         included in the file list; otherwise <code>false</code>.
         */
        public boolean accept(final File file) {
            // Matching is case-sensitive, so a filter for "ocx" skips "A.OCX". Directories never
            // match.
            return file != null &&
                   !file.isDirectory() &&
                   DllRegistererImpl.getExtension(file.getName()).equals(fExt);
        }
    }
}
