/*
 * Wraps one product record as a table entry. The name, archive name and version are copied at
 * construction, and the initial selection is decided there; size, space and archive queries go to
 * the record each time. CheckOverwrite asks about products already installed and stores the answer
 * in the overwrite flag. displayArray reads that flag when counting space, overwrites and CD
 * contents. An answer about the extended symbolic entry is copied onto the selected symbolic
 * toolbox entries.
 */
package com.mathworks.installer;

import java.io.File;
import java.util.ResourceBundle;

// Data for table entries
final class displayItem {
    private final String name;
    private final String archiveName;
    private boolean selected;
    private final String version;
    /**
     * Starts true, so an entry counts as to be written until CheckOverwrite says otherwise.
     */
    private boolean overwrite = true;
    private final productItem thisProductItem;
    /**
     * Stays 0 until setRow is called.
     */
    private int row = 0;

    /**
     * The license manager entry follows util.getInstallLmFiles(). Any other entry is selected when
     * silent.allProducts is set. Otherwise it is selected only when its name matches an entry of
     * silent.productList (case ignored); with no match, selected keeps its default of false.
     */
    displayItem(productItem xx) {
        thisProductItem = xx;
        name = new String(xx.displayName);
        archiveName = new String(xx.archiveName);
        version = new String (xx.version);

        if (name.equalsIgnoreCase("License Manager")) {
            selected = util.getInstallLmFiles();
        }
        else {
			if (!silent.allProducts) {
			    // not all products are installed in silent mode, only the listed ones
			    for (int i = 0; i < silent.productList.length; i++) {
			        if (silent.productList[i] != null && silent.productList[i].equalsIgnoreCase(name)) {
			            selected = true;
                        break;
			        }
			    }
			}
	        else {
	            selected = true;
	        }
        }
    }

    boolean isSelected() {
        return selected;
    }

    void setSelection(boolean select) {
        selected = select;
    }

    long getSize() {
        return thisProductItem.getSize();
    }

    long getSpace() {
        return thisProductItem.getSpace();
    }

    long getArchiveSize() {
        return thisProductItem.getArchiveSize();
    }

    /**
     * Returns false only when the user answers 2 to either dialog, and true otherwise. The
     * overwrite flag is first reset to true, so an earlier answer never carries over. Nothing is
     * asked for products that are not in the installed list.
     */
    boolean CheckOverwrite(String pad) {
        boolean toCont = true;

        setOverwrite(true);
        Installer.getInstalledList();

        if (InstalledList.isInProductList(name)) {
            int buttonPressed;
            ResourceBundle resources = Installer.getResources();

            // Once overwrite-all is set, by a reply of 98 here, later calls skip this question and
            // keep overwrite true.
            if (!util.getOverwriteAll()) {
                String message = pad.concat(name)
                                        .concat(resources.getString("overwrite.bottom2"));
                MessageBox Request = MessageBox.questionAlert(resources.getString("overwrite.title"),
                                                                           message,
                                                                           98);
                buttonPressed = Request.getReply();
                if (buttonPressed == 0) {
                    setOverwrite(true);
                    if (getName().equalsIgnoreCase("Extended Symbolic Math")) {
                        displayArray simp = displayArray.getInstance();
                        int ith=0;
                        displayItem xxxx;
						// Walks the selected entries through displayArray and marks each symbolic
						// toolbox entry for overwrite as well.
						while ( (xxxx=simp.getSelectedIndex(ith)) != null){
                            if (xxxx.getName().equalsIgnoreCase("Symbolic Math Toolbox")) {
                                xxxx.setOverwrite(true);
                            }
                            ith++;
                        }
                    }

                } else if (buttonPressed == 98) {
                    setOverwrite(true);
                    util.setOverwriteAll(true);
                } else if (buttonPressed == 1) {
                    setOverwrite(false);
                    if (getName().equalsIgnoreCase("Extended Symbolic Math")) {
						displayArray simp = displayArray.getInstance();
						int ith=0;
						displayItem xxxx;
						while ( (xxxx = simp.getSelectedIndex(ith)) != null ) {
	                        if (xxxx.getName().equalsIgnoreCase("Symbolic Math Toolbox")) {
	                            xxxx.setOverwrite(false);
	                        }
	                        ith++;
	                    }
                    }

                } else if (buttonPressed == 2) {
                    // A reply of 2 leaves overwrite true, so the version check below still runs.
                    toCont = false;
                }
            }

            // When the installed version compares higher than this entry's version, a warning is
            // shown. Reply 1 drops the overwrite, mirrored onto the symbolic toolbox for the
            // extended entry, and reply 2 ends with false.
            if (getOverwrite()) {
                Installer.getInstalledList();
                if (InstalledList.compareVersion(name, version) > 0) {
                    MessageBox Request = MessageBox.warningAlert(resources.getString("overwrite.warning.title"),
                                                resources.getString("overwrite.warning1")
                                                .concat(" ")
                                                .concat(name)
                                                .concat(" ")
                                                .concat(resources.getString("overwrite.warning2")),
                                                1);
                    buttonPressed = Request.getReply();

                    if (buttonPressed == 1) {
                        setOverwrite(false);
                        if (getName().equalsIgnoreCase("Extended Symbolic Math")) {
                            displayArray simp = displayArray.getInstance();
                            int ith = 0;
                            displayItem xxxx;
                            while ( (xxxx=simp.getSelectedIndex(ith)) != null  ) {
                                if (xxxx.getName().equalsIgnoreCase("Symbolic Math Toolbox")) {
                                    xxxx.setOverwrite(false);
                                }
                                ith++;
                            }
                        }
                    } else if (buttonPressed == 2) {
                        toCont = false;
                    }
                }
            }
        }
        return toCont;
    }

    /**
     * Private, so only code in this class changes the flag, including CheckOverwrite updating
     * other entries.
     */
    private void setOverwrite(boolean in) {
        overwrite = in;
    }

    boolean getOverwrite() {
        return overwrite;
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }

    String getArchiveName() {
        return archiveName;
    }

    File getArchiveFile() {
        return thisProductItem.getArchiveFile();
    }

    void setRow(int index) {
        row = index;
    }

    int getRow() {
        return row;
    }

    productItem getProductItem() {
        return thisProductItem;
    }
}
