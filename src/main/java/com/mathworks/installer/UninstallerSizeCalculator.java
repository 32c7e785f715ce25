package com.mathworks.installer;

import java.io.File;

/**
 * Totals accumulate into fields across run, so each instance should run once. Read the getters
 * only after run has finished.
 */
public class UninstallerSizeCalculator extends Thread
{
    private long fUninstallerSizeWithoutClusterSize;
    private long fUninstallerSizeWithClusterSize;

    @Override
    public void run()
    {
        String installSource = util.getSourcePath();
        String tempSource = util.getTempSource();

        // installSource is concatenated without a separator, so it must already end with one.
        final File[] files = {
            new File(installSource + "uninstall"),
            new File(tempSource + File.separator + "bin"),
            new File(tempSource + File.separator + "java"),
        };

        for (final File file : files)
        {
            fUninstallerSizeWithClusterSize += getSizeOfDir(file, true);
            fUninstallerSizeWithoutClusterSize += getSizeOfDir(file, false);
        }
    }

    public long getUninstallerSizeWithClusterSize()
    {
        return fUninstallerSizeWithClusterSize;
    }

    public long getUninstallerSizeWithoutClusterSize()
    {
        return fUninstallerSizeWithoutClusterSize;
    }

    /**
     * Get size of all files in a directory.
     *
     * @param dir source directory
     * @param adjustForClusterSize whether the calculated size should be aligned
     * on a cluster boundary
     *
     * @return size of all files in the <code>dir</code> directory.
     */
    private static long getSizeOfDir(File dir, boolean adjustForClusterSize)
    {
        if (dir.isDirectory())
        {
            long result = 0;
            // Get list of files and directories and calculate space
            final File[] files = dir.listFiles();
            for (final File file : files)
            {
                if (file.isDirectory())
                {
                    // Use a recursive call to getSizeOfDir to find size of
                    // subdirectories
                    result += getSizeOfDir(file, adjustForClusterSize);
                }
                else
                {
                    long size = file.length();
                    if (adjustForClusterSize)
                    {
                        // Each file size is rounded up to a whole number of clusters. With a
                        // cluster of 4096, 5000 bytes becomes 8192 and 4096 stays 4096. A cluster
                        // size of 0 disables rounding.
                        int clusterSize = util.getClusterSize();
                        if (clusterSize != 0)
                        {
                            long s = (size / clusterSize) * clusterSize;
                            if (size != s)
                            {
                                s += clusterSize;
                            }
                            size = s;
                        }
                    }
                    result += size;
                }
            }
            return result;
        }
        else
        {
            // A plain file's length is returned without cluster rounding. A missing path counts as
            // 0.
            return dir.length();
        }
    }

}
