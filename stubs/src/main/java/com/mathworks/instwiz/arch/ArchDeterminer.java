/*
 * Stand-in for the maker's com.mathworks.instwiz.arch.ArchDeterminer (not served by any registry):
 * tells the platform family from the architecture name the installer uses for this machine
 * (com.mathworks.instutil.MachineInfo.getArch(): "win32", "win64", ...).
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.MachineInfo;

public class ArchDeterminer
{
    private final String fArch;

    public ArchDeterminer()
    {
        this(MachineInfo.getArch());
    }

    public ArchDeterminer(String arch)
    {
        fArch = arch;
    }

    /** @return true if the architecture is a Windows one (its name begins with "win") */
    public boolean isWindows()
    {
        return fArch != null && fArch.toLowerCase().startsWith("win");
    }
}
