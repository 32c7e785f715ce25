/*
 * Declares the operations an installer uses to select file-type associations by product group,
 * apply them before installing, remove them on uninstall and supply one checkbox per file type.
 */
package com.mathworks.installer.extensions;

import java.util.List;

import javax.swing.JCheckBox;

public interface FileExtensionHandler {

    public void setAllMatlabFileAssociations(final boolean selected);

    public void setAllSimulinkFileAssociations(final boolean selected);

    public void setAllSimscapeFileAssociations(final boolean selected);

    public void setAllSymbolicFileAssociations(final boolean selected);

    public void preUpdateFileAssociations();

    public boolean removeFileExtensions();

    public List<JCheckBox> getCheckBoxes();
}
