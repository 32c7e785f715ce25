/*
 * Stand-in for the maker's com.mathworks.instutil.args.ArgumentsUtilityFactory (not served by any registry):
 * makes the reader of the extra-arguments file: a text file named installer_args.txt, one argument a line,
 * blank lines skipped.
 */
package com.mathworks.instutil.args;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WILogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public final class ArgumentsUtilityFactory {
    /** The name of the extra-arguments file. */
    public static final String ARGUMENTS_FILE_NAME = "installer_args.txt";

    private ArgumentsUtilityFactory() {
    }

    /**
     * @param logger    the installer's log, told which arguments were read; may be null
     * @param resources the installer's messages (not needed by this stand-in)
     */
    public static ArgumentsUtility createArgumentsUtility(WILogger logger, InstUtilResourceBundle resources) {
        return new ArgumentsUtility() {
            public List<String> read(String folder) throws IOException {
                List<String> args = new ArrayList<String>();
                File file = new File(folder, ARGUMENTS_FILE_NAME);
                if (!file.isFile()) {
                    return args;
                }
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String arg = line.trim();
                    if (!arg.isEmpty()) {
                        args.add(arg);
                    }
                }
                if (logger != null) {
                    // The installer reads these before it has set up its log.
                    logger.log(Level.INFO, "Extra arguments from " + file + ": " + args);
                }
                return args;
            }
        };
    }
}
