/*
 * After installation, passes three files from the distcomp bin folder for the machine architecture
 * to caspolCreateMWSubGroup, each under its file name without the extension. It then runs the
 * inherited post-install steps and returns true.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DotNetUtility;
import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;

import java.io.File;

/**
 * Setup code for the MATLAB Distributed Computing Engine on win64 platform
 * These are the actions:
 * 1. Register mw assemblies in .NET Framework Configuration tool
 *
 */
public final class MATLABDistributedComputingEngineWin64 extends MATLABDistributedComputingEngine {

    private static final long serialVersionUID = 1L;

    private static final String[] AssemblyFiles =
    {
        "DotnetUtilities.dll",
        "PctIpcDotnet.dll",
        "MdcsService.dll",
    };

	@Override
	public boolean postInstall() {
		Installer installer = Installer.getInstance();
		// The architecture comes from MachineInfo.getArch rather than util.getArch.
		String arch = MachineInfo.getArch();
		// One try surrounds the loop, so a JNIException leaves the remaining files unprocessed.
		// The error is reported, and super.postInstall() still runs.
		try {
			DotNetUtility dotnetUtl = util.getDotNetUtility();
			String toolboxlocation = util.getDestinationPath() + "toolbox"
				+ File.separator + "distcomp" + File.separator + "bin"
				+ File.separator + arch;
			for (String aFile : AssemblyFiles) {
				dotnetUtl.caspolCreateMWSubGroup(installer, toolboxlocation
					+ File.separator + aFile, aFile.substring(0, aFile
					.lastIndexOf('.')));
			}
		} catch (JNIException e) {
			installer.exception(e, true);
		}
		super.postInstall();
		return true;
	}
}
