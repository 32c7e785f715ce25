/*
 * Picks the architecture GUI object: Windows systems get the installer's own Windows variant, and
 * every other platform uses the inherited factory behaviour.
 */
package com.mathworks.installer.arch;

import com.mathworks.instwiz.arch.ArchDeterminer;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ArchGuiFactoryImpl;

public class ArchGuiFactoryInstaller extends ArchGuiFactoryImpl {
	
    @Override
    public ArchGui create(final ArchDeterminer archDeterminer) {
        return archDeterminer.isWindows() ? new ArchGuiInstallerWindows() : super.create(archDeterminer);
    }
}
