/*
 * Stand-in for the maker's com.mathworks.instutil.args.ArgumentsUtility (not served by any registry):
 * reads the extra command-line arguments kept in a file in a folder.
 */
package com.mathworks.instutil.args;

import java.io.IOException;
import java.util.List;

public interface ArgumentsUtility {
    /**
     * Reads the arguments file in folder.
     *
     * @return the arguments in the file's order; empty if the folder holds no arguments file
     * @throws IOException            if the file cannot be read
     * @throws ClassNotFoundException not thrown by this stand-in's reader; declared because the callers catch it
     * @throws InterruptedException   not thrown by this stand-in's reader; declared because the callers catch it
     */
    List<String> read(String folder) throws IOException, ClassNotFoundException, InterruptedException;
}
