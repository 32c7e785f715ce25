/*
 * Contract for managing file-type associations. Group setters mark extensions as selected,
 * preUpdateFileAssociations applies the selected ones, removeFileExtensions undoes them, and
 * getCheckBoxes exposes the per-extension selection controls.
 */
package com.mathworks.installer.extensions;

import java.util.List;

import javax.swing.JCheckBox;

public interface FileExtensionHandler {

    static final String M = ".m";
    static final String MAT = ".mat";
    static final String P = ".p";
    static final String MDL = ".mdl";
    static final String FIG = ".fig";
    static final String SSC = ".ssc";
    static final String MU = ".mu";
    static final String MN = ".mn";
    static final String MUPHLP = ".muphlp";
    static final String XVC = ".xvc";
    static final String XVZ = ".xvz";
    static final String MDLP = ".mdlp";

    void setAllMatlabFileAssociations(boolean selected);

    void setAllSimulinkFileAssociations(boolean selected);

    void setAllSimscapeFileAssociations(boolean selected);

    void setAllSymbolicFileAssociations(boolean selected);

    void preUpdateFileAssociations();

    boolean removeFileExtensions();

    List<JCheckBox> getCheckBoxes();

    /**
     * The mex suffix depends on the architecture, so it is provided by a method instead of a
     * constant.
     */
    String getMexExtension();
}
