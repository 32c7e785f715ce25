/*
 * Stand-in for the maker's com.mathworks.instwiz.LicenseUtility (not served by any registry):
 * writes a network licence file the user supplied into the installation: the whole file for the
 * licence manager (<root>/flexlm/license.dat), and its SERVER lines for the products that use the
 * licence server (<root>/licenses/license.dat). It only copies text: it checks, makes and accepts no key.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.licensefiles.LicenseFileParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LicenseUtility
{
    private static final String LICENSE_FILE = "license.dat";
    private static final String SERVER_FOLDER = "flexlm";
    private static final String CLIENT_FOLDER = "licenses";

    private final LicenseFileWriter fWriter;
    private final String fLicense;

    /** @param license the text of the licence file */
    public LicenseUtility(LicenseFileWriter writer, String license)
    {
        fWriter = writer;
        fLicense = license == null ? "" : license;
    }

    public void installLicense(LicenseFileParser parser)
    {
        String root = fWriter.getRootDir();
        try
        {
            if (fWriter.isNetworkServer(parser))
            {
                write(new File(new File(root, SERVER_FOLDER), LICENSE_FILE), fLicense);
            }
            if (fWriter.isNetworkClient(parser))
            {
                StringBuilder serverLines = new StringBuilder();
                for (String line : fLicense.split("\r?\n"))
                {
                    if (parser.containsServerLine(line))
                    {
                        serverLines.append(line.trim()).append(System.lineSeparator());
                    }
                }
                if (serverLines.length() == 0)
                {
                    throw new IOException("The licence file has no SERVER line");
                }
                write(new File(new File(root, CLIENT_FOLDER), LICENSE_FILE), serverLines.toString());
            }
        }
        catch (IOException | JNIException e)
        {
            fWriter.exception(e, false);
        }
    }

    private void write(File file, String text) throws IOException, JNIException
    {
        Files.createDirectories(file.getParentFile().toPath());
        if (file.exists() && !file.canWrite())
        {
            fWriter.getFilePermissionsUtility().setFileWriteable(file, true);
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
