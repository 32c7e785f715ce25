/*
 * Contract for unpacking an archive from a position into a destination folder.
 */
package com.mathworks.installer;

import java.io.File;

public
interface Extractor {
    boolean extract(int platform,
                    String archiveFile,
                    int archivePos,
                    File destFolder,
                    StringBuffer outBuf);
}
