/*
 * After installation, passes each of three files from the toolbox's distcomp bin folder for the
 * machine architecture to caspolCreateMWSubGroup, then runs the inherited post-install steps. The
 * no-argument hook gathers the real installer, .NET helper, architecture and destination, and the
 * overload does the work.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DotNetUtility;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizardIntf;

import java.io.File;

/**
 * Setup code for the Distributed Computing Toolbox on win64 platform
 * These are the actions:
 * 1. Register mw assemblies in .NET Framework Configuration tool
 *
 */
public final class DistributedComputingToolboxWin64 extends DistributedComputingToolbox {

    private static final long serialVersionUID = 1L;
    private static final String[] AssemblyFiles =
    {
        "DotnetUtilities.dll",
        "HpcServerSoaClient.dll",
        "RegisterAssembly.exe",
    };

	@Override
	public boolean postInstall() {
		return postInstall(Installer.getInstance(), util.getDotNetUtility(),
				MachineInfo.getArch(), util.getDestinationPath());
	}
	
    public boolean postInstall(InstWizardIntf app, 
    			DotNetUtility dotnetUtlity, String arch, String destDir) {
		try {
			String bindir = destDir + "toolbox"
					+ File.separator + "distcomp" + File.separator + "bin"
					+ File.separator + arch;
			for (String aFile : AssemblyFiles) {
				// The group name is the file name cut at its last dot, so RegisterAssembly.exe
				// becomes RegisterAssembly. Every entry must contain a dot, since lastIndexOf
				// would return -1 and substring would throw.
				dotnetUtlity.caspolCreateMWSubGroup(app, bindir
						+ File.separator + aFile, aFile.substring(0, aFile
						.lastIndexOf('.')));
			}
		} catch (JNIException e) {
			app.exception(e, true);
		}
		super.postInstall();
		return true;
    }
}
