/*
 * Stand-in for the maker's com.mathworks.instutil.FileIO (not served by any registry):
 * deletes and copies single files on this machine.
 */
package com.mathworks.instutil;

import com.mathworks.instwiz.WILogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

public final class FileIO {
    private FileIO() {
    }

    /**
     * Deletes file (a file or an empty folder).
     *
     * @param logger    the installer's log, told of the deletion
     * @param resources the installer's messages (not needed by this stand-in)
     * @throws IOException if file exists and could not be deleted
     */
    public static void deleteSingleFile(File file, WILogger logger, InstUtilResourceBundle resources)
            throws IOException {
        if (Files.deleteIfExists(file.toPath())) {
            logger.log(Level.FINE, "Deleted " + file.getPath());
        }
    }

    /**
     * Copies source over destination, making destination's folder if needed.
     *
     * @return the number of bytes copied, or -1 if the copy failed
     */
    public static long copySingleFile(File source, File destination) {
        try {
            File folder = destination.getAbsoluteFile().getParentFile();
            if (folder != null) {
                Files.createDirectories(folder.toPath());
            }
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return destination.length();
        } catch (IOException e) {
            return -1;
        }
    }
}
