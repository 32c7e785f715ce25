/*
 * Keeps one process-wide list of product entries shown to the user and answers questions about
 * which entries are selected, marked for overwrite, or need disk space. AddPLPProduct and
 * addLicenseManager append entries built from product records, sortArray reorders them, and the
 * other methods scan the list. Every field is static and the singleton instance holds nothing of
 * its own, so instance and static methods read and write the same array and counter.
 * getSpaceRequired fills the totals that getSize and getFinalSpace return, so it must run before
 * those two.
 */
package com.mathworks.installer;

import java.io.File;
import java.util.ResourceBundle;

// Array of products to be listed
final class displayArray {
    private static displayArray ourInstance = null;

    /**
     * Fixed capacity of 250 entries. Entries are packed from index 0 and slots at size or above
     * stay null, which is why methods that scan items.length check for null.
     */
    private static final displayItem[] items = new displayItem[250];
    /**
     * Number of filled slots. Methods bounded by size assume items[0] to items[size-1] are all
     * non-null.
     */
    static int size = 0;
    /**
     * Scratch buffer for sortArray and putInPlace, rebuilt with exactly size slots on each sort.
     */
    private static displayItem[] temp;
    /**
     * Running space total and summed product size. Each getSpaceRequired call resets and refills
     * both.
     */
    private static long theFinalSpace = 0;
    private static long theSize = 0;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    static displayArray getInstance() {
        if (ourInstance == null)
           ourInstance = new displayArray();

        return ourInstance;
    }

    private displayArray() {
    }

    /**
     * Appends one entry for each product record that has the given number and a set display flag.
     * It walks the records with the first/next cursor until the cursor returns null. Any Throwable
     * is reported through MessageBox and ends the walk, and entries already added are kept.
     */
    void AddPLPProduct(int nbrNeeded) {
        try {
            productItem item;
            
            // The return value is discarded; only the call itself is made.
            productArray.getInstance();
            
            for (item = productArray.FindProductByNumber(nbrNeeded,
        	    "first"); item != null; item = productArray.
        	    FindProductByNumber(nbrNeeded, "next")) {
                if (item.display) {
                    // Outside a web install, a product on CD 1 is listed only when it has an
                    // archive file, and products on other CDs are always listed. A web install
                    // lists every displayed product. For example, a CD 1 record with a null
                    // archive file is skipped unless the install is from the web.
                    if (!util.isWebInstall() && (item.getCDNum() == 1) && (item.getArchiveFile() != null))
                        items[size++] = new displayItem(item);
                    else if (!util.isWebInstall() && (item.getCDNum() != 1))
                        items[size++] = new displayItem(item);
                    else if (util.isWebInstall())
                        items[size++] = new displayItem(item);
                }
            }
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }

    /**
     * Sorts by insertion into temp. MATLAB and Simulink entries (case ignored) stay where they
     * fall, an entry right after one of them is appended, and other entries are placed by
     * case-sensitive name order. With [MATLAB, B, A]: MATLAB is copied, B follows MATLAB so it is
     * appended, and A sorts before B, so putInPlace shifts B right and stops at MATLAB, giving
     * [MATLAB, A, B]. Requires size of at least 1, because the first entry is copied
     * unconditionally.
     */
    static void sortArray() {
        temp = new displayItem[size];
        int tempIb = 0;
        int selectIb = 0;

        temp[tempIb++] = items[selectIb++];

        while (selectIb < size) {
            if (items[selectIb].getName().equalsIgnoreCase("matlab") ||
                    items[selectIb].getName().equalsIgnoreCase("simulink")) {
                temp[tempIb++] = items[selectIb++];
            } else if (temp[tempIb -1].getName().equalsIgnoreCase("matlab") ||
                    temp[tempIb -1].getName().equalsIgnoreCase("simulink")) {
                temp[tempIb++] = items[selectIb++];
            } else if (items[selectIb].getName().compareTo(temp[tempIb -1].getName()) >= 0) {
                temp[tempIb++] = items[selectIb++];
            } else if (items[selectIb].getName().compareTo(temp[tempIb -1].getName()) < 0) {
                putInPlace(selectIb, tempIb -1);
                selectIb++;
                tempIb++;
            } else {
                tempIb++;
                selectIb++;
            }
        }

        // Copies the sorted order back so that every other method sees it.
        for (int j = 0; j < size; j++) {
            items[j] = temp[j];
        }
    }
    
    // Un-select a product when the same product appears later in the list
    // with the same or a newer version.
    void unSelectDuplicates() {
        int i, j;
        // Compares pairs over the full capacity. Entry i is cleared when a later entry has the
        // same name (case ignored) and compareVersionNumbers returns 0 or less. Of two equal
        // entries only the earlier one is cleared, and the last one is left as it was.
        for (i = 0; i < items.length; i++) {
            displayItem di1 = items[i];
            if (di1 != null) {
                String name1 = di1.getName();
                String version1 = di1.getVersion();
                for (j = i; j < items.length; j++) {
                    displayItem di2 = items[j];
                    if (di2 != null && di1 != di2) {
                        String name2 = di2.getName();
                        String version2 = di2.getVersion();
                        if (name1.equalsIgnoreCase(name2)
                                && util.compareVersionNumbers(version1, version2) < 1) {
                            di1.setSelection(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shifts temp entries one slot right, starting at begin and moving down, while their name is
     * greater than the new entry's and they are not MATLAB or Simulink. The new entry then goes
     * into the gap. The walk stops at the first smaller-or-equal or pinned entry, or at index 0.
     * Slot begin+1 is free because begin is the last filled index.
     */
    private static void putInPlace(int selectIb, int begin) {
        int pos = begin;
        int finish = 0;
        while (finish == 0) {
            if (temp[pos].getName().compareTo(items[selectIb].getName()) > 0 &&
                    !temp[pos].getName().equalsIgnoreCase("matlab") &&
                    !temp[pos].getName().equalsIgnoreCase("simulink")) {
                temp[pos + 1] = temp[pos];

                pos--;
                // The walk went past the start of temp, so the new entry becomes the first one.
                if (pos < 0) {
                    pos++;
                    finish = 1;
                    temp[pos] = items[selectIb];
                }
            } else {
                pos++;
                finish = 1;
                temp[pos] = items[selectIb];
            }
        }
    }

    /**
     * Appends the license manager entry only under concurrent licensing and only when its archive
     * file exists on disk. It lands after any sorted entries unless sortArray runs again.
     */
    static void addLicenseManager() {
        //this should be invoked only once.
        if (licenseUtil.isConcurrent()) {
            productArray.getInstance();
            productItem pItem = productArray.FindLicenseManagerProductItem();
            if (pItem != null) {
                File file = pItem.getArchiveFile();
                if (file != null && file.exists()) {
                    items[size] = new displayItem(pItem);
                    size++;
                }
            }
        }
    }

    static int length() {
        return size;
    }

    static InstallerTable FillList() {
        InstallerTable myTable = new InstallerTable();
        return myTable;
    }

    /**
     * Returns 0 for an update. Otherwise it returns the peak disk need over the selected entries
     * marked for overwrite. For each such entry, its space is added to a running total, and that
     * total plus the entry's archive size is compared with the best so far. With spaces 100 and 50
     * and archive sizes 30 and 80, the candidates are 130 and 230, so 230 is returned. theSize
     * sums product sizes over the same entries.
     */
    static long getSpaceRequired() {
        displayItem item;
        InstalledList instIb = Installer.getInstalledList();
        long findMax = 0;
        boolean symbolicThere = false;
        // The totals are reset before the update check, so after an update both read 0.
        theSize = 0;
        theFinalSpace = 0;

        if (util.getUpdate()) {
            // Nothing is counted for an update.
            return findMax;
        }

        for (int j = 0; j < size; j++) {
            try {
        		item = items[j];
        		if (item.isSelected() && (item.getOverwrite())) {
        		    // findMax is the maximum  big enough to hold the
        		    // extracted archives that overflow onto the
        		    // installDir drive.
        		    long findMaxTmp = 0;
        		    boolean symbolicToolbox = false;
        		    String name = item.getName();
        		    // Space is counted only for products not already installed; installed products
        		    // add their size only. The two symbolic math names share one slot: whichever
        		    // comes first adds its space and size, and the other adds nothing.
        		    if (instIb == null || !instIb.isInProductList(name)) {
        			    if (name.equalsIgnoreCase("Symbolic Math Toolbox") ||
        			    	name.equalsIgnoreCase("Extended Symbolic Math")) {
        			        if (symbolicThere == false) {
        				        findMaxTmp = item.getSpace();
        				        theSize += item.getSize();
        				    }
        				    symbolicToolbox = true;
        				    symbolicThere = true;
        				} else
        				    findMaxTmp = item.getSpace();

        				// MATLAB gets 47 extra space only when it is not already installed.
        				if (item.getName().equalsIgnoreCase("MATLAB"))
        				    findMaxTmp += 47;  // A little  padding.
	                }
	                else if (instIb.isInProductList(name)) {
	                    if (instIb.isInProductList(name) &&
	                        (name.equalsIgnoreCase("Symbolic Math Toolbox") ||
	            		    name.equalsIgnoreCase("Extended Symbolic Math"))) {
	                        if (symbolicThere == false) {
	                            theSize += item.getSize();
	                        }
	                        symbolicToolbox = true;
	                        symbolicThere = true;
	                    }
	            	}
                    if (symbolicToolbox == false)
                        theSize += item.getSize();

                    long archiveSize = item.getArchiveSize();

                    // this is a rough estimation of total size
                    theFinalSpace += findMaxTmp;
                    findMaxTmp = theFinalSpace + archiveSize;
                    if (findMaxTmp > findMax) {
                        findMax = findMaxTmp;
                    }
        	    }
            } catch (Throwable e) {
                // Any failure is reported, and the peak found so far is returned with the totals
                // only partly summed.
                MessageBox.exception(e);
                return findMax;
            }
        }
        return findMax;
    }

    static long getSize() {
        return theSize;
    }

    static long getFinalSpace() {
        return theFinalSpace;
    }

    /**
     * Runs an optional hook for each selected entry. Spaces and hyphens in the name become
     * underscores, the class of that name in this package is loaded reflectively, and its
     * preInstall is called. For example, "Foo-Bar Baz" loads Foo_Bar_Baz. Any failure to load,
     * create or run a hook is ignored. Every hook runs, and the result is false if any hook
     * returned false.
     */
    static boolean preInstall() {
        String f;
        boolean status = true;

        for (int j = 0; j < size; j++) {
            if (items[j].isSelected()) {
                f = items[j].getName().replace(' ', '_').replace('-', '_');

                if (f != null){
                    try {
                        MathworksProduct c1 = (MathworksProduct)
                                Class.forName("com.mathworks.installer." + f).newInstance();
                        if (!c1.preInstall()) status = false;
                    } catch(Throwable t) {

                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns the n-th selected entry, counting from 0 over the full capacity and skipping null
     * slots, or null when fewer entries are selected. With selected entries in slots 0, 2 and 5, n
     * = 1 gives slot 2 and n = 3 gives null. Callers step n upward until null.
     */
    static displayItem getSelectedIndex(int nbrNeeded) {
        int nbrItems = 0;
        for (int i=0; i< items.length; i++) {
            if (items[i] != null && items[i].isSelected()) {
                if (nbrItems == nbrNeeded) {
                    return items[i];
                }
                nbrItems++;
            }
        }
        return null;
    }

    /**
     * Only the first entry named MATLAB decides, and it must be both selected and marked for
     * overwrite.
     */
    static boolean isMatlabSelected() {
		for (int ia = 0; ia < size; ia++) {
			if (items[ia].getName().equalsIgnoreCase("matlab")) {
			    return items[ia].isSelected() && items[ia].getOverwrite();
			}
		}
		return false;
    }

    private static int nbrSelected() {
        int nbr = 0;
        for (int i = 0; i < size; i++) {
            if (items[i].isSelected()) {
                nbr++;
            }
        }
        return nbr;
    }

    /**
     * Counts the same set of entries that getSpaceRequired sums: selected and marked for
     * overwrite.
     */
    static int nbrToOverwrite() {
        int nbr = 0;
        for (int i = 0; i < size; i++) {
            if (items[i].isSelected() && items[i].getOverwrite()) {
                nbr++;
            }
        }
        return nbr;
    }

    /**
     * True when the license manager, found by its name in the resource bundle, is the only
     * selected entry.
     */
    static boolean onlyLicenseManager() {
        return isLicenseManagerSelected() && (nbrSelected() == 1);
    }

    static boolean isLicenseManagerSelected() {
        ResourceBundle resources = Installer.getResources();
        return isProductSelected(resources.getString("productname.flexlm"));
    }

    static boolean isProductSelected(String productName) {
        displayItem item;
        int i = 0;
        while ( (item=getSelectedIndex(i)) != null) {
            if(item.getName().equalsIgnoreCase(productName) && item.isSelected()){
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Lists the selected entries that are already installed, comma separated, between the top and
     * bottom resource texts. At the sixth such entry it stops and appends the etc text, so at most
     * five names appear. Returns null when none is installed. Unlike getSpaceRequired, this method
     * does not check the installed list for null before using it.
     */
    static String getOverwriteMessage() {
        int nbr = 0;
        ResourceBundle resources = Installer.getResources();
        String message = resources.getString("overwrite.top").concat(" ");
        InstalledList instIb = Installer.getInstalledList();
        int i = 0;
        displayItem item;
        while ( (item=getSelectedIndex(i)) != null  ) {
            if (instIb.isInProductList(item.getName())) {
                nbr++;
                if (nbr > 5) break;
                if (nbr != 1) {
                    message = message.concat(", ");
                }
                message = message.concat(item.getName());
            }
            i++;
        }

        if (nbr > 5) {
            message = message.concat(resources.getString("overwrite.etc"));
        }

        message = message.concat(resources.getString("overwrite.bottom1")).concat(" ");
        return nbr == 0 ? null : message;
    }

    /**
     * Returns the backing array itself, including the null slots past size, so changes made
     * through it affect this list.
     */
    static displayItem[] getItems() {
        return items;
    }

    // Get all the itmes for a particular CD.
    static displayItem[] getItemsForCD(int cdNum) {
        // Packs the matching entries (selected, marked for overwrite, and on that CD) into a new
        // 250-slot array from index 0. The remaining slots are null.
        displayItem[] itemsArray = new displayItem[250];
        int nbr = 0;
        int i = 0;
        displayItem item;

        while ( (item=getSelectedIndex(i)) != null  ) {
            int curCDNumber = item.getProductItem().getCDNum();
            if (curCDNumber == cdNum && item.isSelected() && item.getOverwrite()) {
                itemsArray[nbr++] = item;
            }
            i++;
        }

        return itemsArray;
    }

    /**
     * Returns the first entry with that row. Rows start at 0, so row 0 also matches entries never
     * given a row.
     */
    displayItem getItemAtRow(int row) {
        for (int i=0; i<items.length; i++) {
            if (items[i] != null && items[i].getRow() == row) {
               return items[i];
            }
        }
        return null;
    }

    /**
     * Returns the version of the first selected MATLAB entry, else the installed version, else
     * "7.0".
     */
    String getSelectedMatlabVersion() {
        int nbrItems = 0;
        displayItem item;
        // nbrItems is incremented after being passed, so indices run 0, 1, 2 and so on.
        while ( (item=getSelectedIndex(nbrItems++)) != null) {
            if(item.getName().equalsIgnoreCase("matlab")) {
                return item.getVersion();
            }
        }
        // Could it have been installed already? Use the installed version then.
        InstalledList installedList = Installer.getInstalledList();
        String installedVersion = installedList.getVersionOfProduct("matlab");
        if (installedVersion != null) {
            return installedVersion;
        }
        else {
            return "7.0";
        }
    }
}
