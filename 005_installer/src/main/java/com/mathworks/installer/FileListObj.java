package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Helper for InstalledList.
 */
public class FileListObj implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Entries are product data indexes as InstalledList passes them, not product numbers.
   */
  private ArrayList<Integer> productIDs;
  
  public ArrayList<Integer> getProductIDs() {
      return productIDs;
  }

  public void setProductIDs(ArrayList<Integer> productIDs) {
      this.productIDs = productIDs;
  }

  /**
   * Used for deserialization; productIDs stays null until setProductIDs is called.
   */
  public FileListObj() {
}

  // Constructor with a single product.
  FileListObj(final int productID) {
    // We nearly always have only 1 value in the array list
    productIDs = new ArrayList<Integer>(1);
    productIDs.add(productID);
  }

  // Constructor with multiple products.
  // Passed in format: ,1,2,3
  FileListObj(final String prodIDs) {

    // Get past comma on path.
    final int comma = prodIDs.indexOf(",");
    // Text up to the first comma is skipped. Example: ",1,2,3" gives [1, 2, 3] and ",1,x,3" gives
    // [1, 3]. With a single entry, an unparseable value throws NumberFormatException.
    String trimmed = prodIDs.substring(comma + 1).trim();

    // Usually have more than 1 value in the array list (e.g. shared files)
    final ArrayList<Integer> list = new ArrayList<Integer>(4);

    int pos = trimmed.indexOf(",");

    // If there is not another comma, then there is only one entry.
    if (pos == -1) {
      list.add(new Integer(trimmed));
    } else {
      // Walk through list, plucking out values.
      while (pos != -1 && pos <= trimmed.length()) {
        final String number = trimmed.substring(0, pos).trim();
        try {
          list.add(new Integer(number));
        }
        catch (NumberFormatException nfEx) {
          // Don't add it to the list,
          // shouldn't happen, but it has and makes the InstalledList invalid.
        }
        trimmed = trimmed.substring(pos + 1).trim();
        pos = trimmed.indexOf(",");
      }

      // At the end, trimmed won't be empty, it'll be the last number
      if (trimmed.length() > 0) {
        try {
          list.add(new Integer(trimmed));
        }
        catch (NumberFormatException nfEx) {
          // Don't add it to the list,
          // shouldn't happen, but it has and makes the InstalledList invalid.
        }
      }
    }
    productIDs = list;
  }

  // ie. ",1,2,3"
  String getProds() {
    // Usually only one entry in the array list, and a comma.
    final StringBuffer sb = new StringBuffer(32);
    // Inverse of the string constructor: [1, 2] gives ",1,2"; an empty list gives "".
    for (final Integer aProductIDs : productIDs) {
      sb.append(',').append(aProductIDs.toString());
    }
    return sb.toString();
  }

  /**
   * Add a given product to this FileListObj.
   * Typically: (1) When the input to a call to addFileToList() represents an
   *            additional product that uses some already entered files,
   *            (2) and we are working on adding a new product to the list.
   * If there are ever problems w/ a product not being removed on uninstall,
   * start by looking for problems caused by this method.
   */
  void addProduct(final int productID) {
    if (!productIDs.contains(productID)) {
      productIDs.add(productID);
    }
  }

  boolean isOnlyPartOfProduct(final int productID) {
    boolean ret = false;

    // See if the product ID is the only one registered in this object.
    // Only then can it do the iffy removal.
    if (productIDs.size() == 1) {
      ret = productIDs.contains(new Integer(productID));
    }

    return ret;
  }

    boolean removeProduct(MWProduct p) {
        final InstalledList instList = Installer.getInstalledList();
        final Integer pdi = p.getProductDataIndex();
        final MWProduct prod = instList.getDataIndexToProductMap().get(pdi);

        boolean removed = false;

        // Nothing is removed when the product's data index is not in the map of
        // Installer.getInstalledList().
        if (prod != null) {
            // pdi is an Integer, so indexOf matches by value; remove(int) then removes by
            // position.
            final int index = productIDs.indexOf(pdi);
            if (index != -1) {
                productIDs.remove(index);
                removed = true;
            }
        }
        return removed;
    }
}
