/*
 * Shows the uninstall step: a table of installed products with checkboxes, a preferences option,
 * and Uninstall and Cancel buttons. The constructor fills fProductVector from the installed
 * product list, preselecting entries from the silent product list. If nothing is listed, it shows
 * an error, sets a static flag read by Uninstaller and stops before building any controls.
 * UninstallAction refuses while instances are running, stores the preferences choice and collects
 * checked names through getCheckedProducts. When dependency checking is on, it asks for
 * confirmation before handing off to UninstallerStatusPanel.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.productversions.Relationship;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class UninstallerPanel extends InstallerPanel
{
    /**
     * Enabled only while the product tracked by PreferencesListener is checked; its value counts
     * only when both selected and enabled.
     */
    private JCheckBox fPrefsCheckBox;
    private UninstallerTable fProductList;
    /**
     * One checkbox per listed product, in display order. getCheckedProducts relies on its size
     * matching the table's row count.
     */
    private final ArrayList<JCheckBox> fProductVector = 
        new ArrayList<JCheckBox>();

    /**
     * Static so the key listener can click it on Enter; stays unset if the constructor stopped
     * early.
     */
    private static WIButton uninstallButton;
    /**
     * Set by the constructor when no product could be listed, and never cleared.
     */
    private static boolean nothingToUninstall = false;
    
    //Initialization on demand holder idiom
    private static class LazyHolder
    {
	static final UninstallerPanel instance = 
	    new UninstallerPanel(Installer.getInstance());
    }
    
    public static synchronized UninstallerPanel getInstance()
    {
	return LazyHolder.instance;
    }
    
    static synchronized boolean nothingToUninstall()
    {
	return nothingToUninstall;
    }
    
    private static void setNothingToUninstall()
    {
	nothingToUninstall = true;
    }
    
    private class UninstallAction extends AbstractAction
    {
	public void actionPerformed(ActionEvent e)
	{	
            WIResourceBundle resources = getResources();
            
	    if ( Win32.AnyMatlabsRunning() ) {
		String title = resources.getString("uninstall.error.title3");
		String msg = resources.getString("openmatlab.uninstalltext");
		WIOptionPane.show(getApp(), msg, title, 0, -1);
                       
                // In a non-interactive run that is not waiting, the warning ends the wizard
                // instead of leaving it on this step.
                if (!getApp().isInteractive() && !util.getWait()) {
                    getApp().cancel();
                }
                return;
	    }
	    
	    boolean prefsState = UninstallerPanel.this.fPrefsCheckBox.isSelected();
            boolean prefsEnabled = UninstallerPanel.this.fPrefsCheckBox.isEnabled();
	    // Preferences are removed only if the box is both ticked and enabled.
	    uninstallUtil.setPrefsUninstall(prefsState && prefsEnabled);
            
            ArrayList products = getCheckedProducts();
            
            UninstallerStatusPanel usp = UninstallerStatusPanel.getInstance();
            
	    if ( products.isEmpty() ) {
		String title = resources.getString("uninstall.error.title1");
		String msg = resources.getString("uninstall.error.msg3");
		WIOptionPane.show(getApp(), msg, title, 0, -1);
	    } else if (util.checkDependencies()) {
                if (UninstallerPanel.this.checkDependencies()) {
	            usp.activatePanel();
                } else if (!getApp().isInteractive() && !util.getWait()) {
                    getApp().cancel();
                }
            } else {
                usp.activatePanel();
            }
	}
    }
    
    private final class PreferencesListener implements TableModelListener
    {
	public void tableChanged(TableModelEvent e)
	{
	    // Only edits to the checkbox column matter, and only the event's first row is examined.
	    if (e.getColumn() != 0) {
                return;
            }
            
	    int row = e.getFirstRow();
	    
	    Boolean state = (Boolean)
		UninstallerPanel.this.fProductList.getValueAt(row, 0);
            
	    String name = (String)
		UninstallerPanel.this.fProductList.getValueAt(row, 1);
	    MWProduct product = InstalledList.getProductByName(name);
	    
	    // Only the product whose data index is 1 drives the preferences box: checking it enables
	    // the box, unchecking it disables it.
	    if (product.getProductDataIndex() == 1) {
		UninstallerPanel.this.fPrefsCheckBox.setEnabled(state.booleanValue());
	    }
	}
    }
    
    private final class ProductKeyListener extends KeyAdapter
    {
	@Override
	public void keyPressed(KeyEvent e)
	{
	    int keycode = e.getKeyCode();
            
	    UninstallerTable uninstallerTable = (UninstallerTable)e.getSource();
	    int selectedRow = uninstallerTable.getSelectedRow();
            
            // Space toggles the selected row's checkbox. Any Throwable from the toggle is reported
            // to the installer instead of escaping the key handler.
            if (keycode == KeyEvent.VK_SPACE) {
                try {
		    uninstallerTable.setValueAt(!(Boolean)
						uninstallerTable.getValueAt(selectedRow, 0),
						selectedRow, 0);
                } catch (Throwable t) {
                    Installer.getInstance().exception(t, false);
                }
		e.consume();
            } else if (keycode == KeyEvent.VK_TAB) {
		// Tab is consumed so the table does not move between cells. Focus instead leaves the table
		// through the panel's traversal policy, going backwards with Shift.
		e.consume();
                
                FocusTraversalPolicy ftp = 
                    UninstallerPanel.getInstance().getFocusTraversalPolicy();
                
                Component comp = null;
                if (e.isShiftDown()) {
                    comp = ftp.getComponentBefore(getApp(), uninstallerTable);
                } else {
                    comp = ftp.getComponentAfter(getApp(), uninstallerTable);
                }
                
                comp.requestFocus();
            } else if (keycode == KeyEvent.VK_LEFT || 
                       keycode == KeyEvent.VK_RIGHT) {
		// Left and Right are swallowed so they have no effect inside the table.
		e.consume();
            } else if (keycode == KeyEvent.VK_ENTER) {
                e.consume();
                // Enter acts as a click on Uninstall.
                UninstallerPanel.uninstallButton.doClick(); 
	    } else if (keycode == KeyEvent.VK_A && e.isControlDown() ) {
		// Ctrl+A checks every row when the rows are mixed, and inverts every row when they all
		// agree. For example, on, off, on becomes all on, and on, on becomes all off. The first
		// pass stops once both values have been seen.
		int numRows = uninstallerTable.getRowCount();
		boolean trueExists = false;
		boolean falseExists = false;
                
		for (int i = 0; i < numRows; i++) {
		    if (trueExists && falseExists) {
                        break;
                    }
                    
		    boolean selected = ((Boolean) 
					uninstallerTable.getValueAt(i, 0)).booleanValue();
                    
		    if (!trueExists && selected) {
                        trueExists = true;
                    } else if (!falseExists && !selected) {
                        falseExists = true;
                    }
		}
                
		for (int i = 0; i < numRows; i++) {
		    Boolean selected = (Boolean)
			uninstallerTable.getValueAt(i,0);
		    if (trueExists && falseExists) {
			uninstallerTable.setValueAt(true, i, 0);
                    } else {
			uninstallerTable.setValueAt(!selected, i, 0);
                    }
		}
	    }
	}
    }
    
    private UninstallerPanel(InstWizard app)
    {
	super(app, app.getResources().getString("uninstall"));
        
	WIResourceBundle resources = getResources();
	
	// The message tells whether the installed list failed to load or simply held nothing. The
	// constructor then returns, leaving the table, buttons and preferences box unbuilt.
	if ( !fillList() ) {
	    String title;
	    String msg;
	    
	    if ( Installer.getInstalledList().failed()) {
		title = resources.getString("list.error.title");
		msg = resources.getString("list.error.msg1");
	    } else {
		title = resources.getString("uninstall.error.title1");
		msg = resources.getString("uninstall.error.msg1");
	    }
            
	    WIOptionPane.show(getApp(), msg, title, 0, -1);
	    
	    setNothingToUninstall(); 
	    return; 
	}
        
        String dest = util.getDestinationPath();
        // The destination path fills the {0} placeholder of the introductory text.
        String text = new MessageFormat( resources.getString("uninstall.text") ).
            format( new Object[] { dest } );
	WILabel wiLabel = new WILabel(text);
        
        JLabel icon = createImage();
        
	String prefs = resources.getString("uninstall.pref");
	fPrefsCheckBox = new JCheckBox(prefs);
	fPrefsCheckBox.setActionCommand("prefs");

        WIButtonFactory factory = app.getButtonFactory();
        
        uninstallButton = 
            factory.createButton( resources.getString("button.uninstall"),
                                  resources.getString("button.uninstall.mnemonic").hashCode(),
                                  resources.getString("button.uninstall.accessible"),
                                  new UninstallAction() );
        
        String quitText = resources.getString("uninstall.quit.title");
        String checkCancellationText = 
                resources.getString("cancel.uninstall.text");
        
        // Cancel asks for confirmation using the uninstall-specific title and text.
        WIButton cancelButton = 
                factory.createCancelButton( 
                                new DefaultCancelAction( app, quitText, 
                                                         checkCancellationText ));

	// The table is created only after its data has been set up from fProductVector.
	UninstallerTable.setupData(fProductVector);
	fProductList = new UninstallerTable();
	
	fProductList.addKeyListener( new ProductKeyListener() );
        
	fProductList.getModel().addTableModelListener( new PreferencesListener() );
	
	InstallerScrollPane productListPane = new InstallerScrollPane(fProductList);
	
	productListPane.getViewport().setBackground(Color.white);
        productListPane.setBackground(Color.white);
	
	// All existing wheel listeners are removed from the scroll pane, so only
	// ProductTableMouseWheelListener handles wheel scrolling over the list.
	MouseWheelListener[] oldMWListeners = 
            productListPane.getMouseWheelListeners();
	
	for (int i = 0, listeners = oldMWListeners.length; i < listeners; i++) {
	    productListPane.removeMouseWheelListener(oldMWListeners[i]);
	}
	productListPane.addMouseWheelListener(new ProductTableMouseWheelListener() );

	JPanel topPanel = new JPanel( new GridBagLayout() );
	GridBagConstraints c = new GridBagConstraints();
	
	c.anchor = GridBagConstraints.NORTHWEST;
	// The icon spans three rows of column 0; column 1 holds the text, the list and the preferences
	// box.
	c.gridheight = 3;
        c.insets = new Insets(10, 10, 0, 10);
	topPanel.add(icon, c);
	
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridheight = 1;
	c.gridx = 1;
        c.insets = new Insets(10, 0, 10, 10);
	c.weightx = 1;
	topPanel.add(wiLabel, c);
	
	c.fill = GridBagConstraints.BOTH;
	c.gridy = 1;
        c.insets = new Insets(0, 0, 10, 10);
	// Only the list row has vertical weight, so the list absorbs extra height.
	c.weighty = 1;
	topPanel.add(productListPane, c);
	
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = 2;
	c.gridx = 1;
	c.gridy = 2;
        c.insets = new Insets(0, 0, 0, 10);
	c.weighty = 0;
	topPanel.add(fPrefsCheckBox, c);

	add(topPanel, BorderLayout.CENTER);
        
	JPanel bottomPanel = new JPanel( new GridBagLayout() );
	add(bottomPanel, BorderLayout.SOUTH);
	
	GridBagConstraints gbc = new GridBagConstraints();
	// Weight 1 with an east anchor pushes Uninstall to the right, next to Cancel.
	gbc.weightx = 1;
	gbc.anchor = GridBagConstraints.EAST;
        
        int space = getSpace();
        
        gbc.insets = new Insets(space, 0, space, space);
	bottomPanel.add(uninstallButton, gbc);
	
	gbc.gridx = 1;
	gbc.weightx = 0;

        // The gap before Cancel is scaled by the font converter from a base size of 35.
        int marginWidth = app.getFontConverter().getSize(35);
        
        gbc.insets = new Insets(space, marginWidth, space, space);
	bottomPanel.add(cancelButton, gbc);

	// The box starts ticked when uninstallUtil already has preference removal set.
	if ( uninstallUtil.isPrefsUninstall() ) {
	    fPrefsCheckBox.setSelected(true);
        }
        
        setFocusOrder( new Component[] { uninstallButton, cancelButton, 
                                         fProductList, fPrefsCheckBox } );
        
        String title = resources.getString("uninstall.title");
	setDefaults(uninstallButton, uninstallButton, title);
    }
    
    @Override
    public void activatePanel()
    {
        getApp().getCardPanel().selectPanel(this);
        
        AccessibleContext JiC = getApp().getAccessibleContext();
        WIResourceBundle resources = getResources();
        // Joins the accessible label and the introductory text, then fills the destination path
        // into {0}.
        MessageFormat mes = new MessageFormat( resources.getString("uninstall.accessible") + 
                                               ". " + resources.getString("uninstall.text") );
        String acc = mes.format( new Object[] { util.getDestinationPath() } );
        JiC.setAccessibleName(acc);
        
    }
    
    private boolean fillList()
    {   	
        List productList = InstalledList.getProductList();
        
	// Sorted in place, using the products' natural ordering, before anything is added to
	// fProductVector.
	Collections.sort(productList);
        
        MWProduct sFlexProduct = null;
        // Only the first license manager product is examined. It is dropped from the list when
        // FlexServiceExists returns any status other than 1 for lmgrd.exe under the flex path.
        for (Iterator iter = productList.iterator(); iter.hasNext(); ) {
            MWProduct product = (MWProduct) iter.next();
	    if (!product.isLicenseManager()) {
                continue;
            }
	    
            StringBuffer infoString = new StringBuffer(260);
	    
	    String strLmgrdPath = util.getFlexPath() + "lmgrd.exe";
	    
	    int lmgrdStatus = mwinstall.FlexServiceExists(strLmgrdPath, infoString);
	    
	    if (lmgrdStatus != 1) {
		sFlexProduct = product;
            }
	    
	    break;
        }

        if (sFlexProduct != null) {
            productList.remove(sFlexProduct);
        }
        
        for (Iterator iter = productList.iterator(); iter.hasNext(); ) {
            MWProduct product = (MWProduct) iter.next();	    
	    
	    // Every product starts checked when the silent list is empty or covers all products.
	    // Otherwise only products whose legal name matches a silent entry, ignoring case, start
	    // checked.
	    if ( silent.productListIsEmpty() || silent.isAllProducts() ) {
                addCheckbox(product.getLegalName(), true);
            }
	    else {
		if ( !silent.productListIsEmpty() ) {
		    boolean legacy = true;
		    
		    for (int i = 0; i < silent.getProductList().length; i++) {
			if ( product.getLegalName().equalsIgnoreCase( silent.getProductList()[i] ) ) {
			    addCheckbox(product.getLegalName(), true);
			    legacy = false;
			    break;
			}
		    }
		    if (legacy) {
                        addCheckbox(product.getLegalName(), false);
                    }
		} else {
                    addCheckbox(product.getLegalName(), false);
                }
	    }
	}
	
	// True when at least one product made it into the list; the constructor treats false as
	// nothing to uninstall.
	return !fProductVector.isEmpty();
    }
    
    private void sortArray()
    {
	JCheckBox[] sortedProductVector = new JCheckBox[fProductVector.size()];
	    
	int nInsertionIndex = 0;
        
	//1st branch: Initially insert the first element
	sortedProductVector[nInsertionIndex++] = fProductVector.get(0);
        
	for (int nCurIndex = 1; nCurIndex < sortedProductVector.length; ) {
	    String curProd = fProductVector.get(nCurIndex).getText();
            
	    int curId = InstalledList.getProductByName(curProd).getProductNumber();
	    
	    String prevProd = sortedProductVector[nInsertionIndex - 1].getText();
            
	    int prevId = InstalledList.getProductByName(prevProd).getProductNumber();
	    
	    //2nd branch: Don't insert, keep traversing, can't sort this element
	    if (curId < 3) {
		sortedProductVector[nInsertionIndex++] = fProductVector.get(nCurIndex);
		nCurIndex++;
	    }
	    //3rd branch: Don't insert, keep traversing, can't sort because at least one previous element is not SORTABLE
	    else if (prevId < 3) {
		sortedProductVector[nInsertionIndex++] = fProductVector.get(nCurIndex);
		nCurIndex++;
	    }
	    //4th branch: If string is >, direct insert and continue linear traversal
	    else if (curProd.compareTo(prevProd) >= 0) {
		sortedProductVector[nInsertionIndex++] = fProductVector.get(nCurIndex);
		nCurIndex++;
	    }
	    //5th branch: Begin shifting array elements
	    else if (curProd.compareTo(prevProd) < 0) {
		int nPrevHoleIndex = nInsertionIndex - 1;
		String nextProd = sortedProductVector[nPrevHoleIndex].getText();
		
		while ( ( nextProd.compareTo(fProductVector.get(nCurIndex).getText()) ) > 0 && 
			InstalledList.getProductByName(nextProd).getProductNumber() > 2 ) {
		    sortedProductVector[nPrevHoleIndex + 1] = sortedProductVector[nPrevHoleIndex];
		    if (--nPrevHoleIndex < 0) {
                        break;
                    }
                    nextProd = sortedProductVector[nPrevHoleIndex].getText();
                }

		sortedProductVector[++nPrevHoleIndex] = fProductVector.get(nCurIndex++);
		nInsertionIndex++;
	    } 
	    //6th branch: not reachable, advance both indices
	    else {
                nInsertionIndex++;
		nCurIndex++;
	    }
	}
	
	for (int i = 0; i < fProductVector.size(); i++) {
	    fProductVector.set(i, sortedProductVector[i]);
        }
    }   
    
    //Adds a checkbox for the product, replacing the trademark character with (TM)
    private void addCheckbox(String legalName, boolean state)
    {
        fProductVector.add(new JCheckBox(legalName.replaceAll("\u0099", "(TM)"), 
                                         state));
    }
    
    ArrayList<String> getCheckedProducts()
    {
	ArrayList<String> products = new ArrayList<String>(8);
        String matlabProduct = "";
        
	int size = fProductVector.size();
	
	for (int i = 0; i < size; i++)
        {
	    // Column 0 holds the checked state and column 1 the product name, read for each row up to
	    // fProductVector's size.
	    Boolean state = (Boolean) fProductList.getValueAt(i, 0);
            
            String productName = (String) fProductList.getValueAt(i, 1);
            int prodID = 
                InstalledList.getProductByName(productName).getProductNumber();
            
	    if (state) {
               // Product number 1 is held back and appended after all others. For example, checked
               // rows A, M (number 1) and B give A, B, M.
               if (prodID == 1) {
                    matlabProduct = productName;
               } else {
                    products.add(productName);
               }
	    }
	}
        
        //ensure MATLAB is added last
        if (!"".equals(matlabProduct)) {
            products.add(matlabProduct);
        }
        
	return products;
    } 
    
    private boolean checkDependencies()
    {
	List productList = InstalledList.getProductList();
	
	ArrayList userProductList = getCheckedProducts();
	ArrayList<String> depsProductList = 
            new ArrayList<String>(8);
	
	// Finds installed products the user left unchecked that depend on a checked one. The break
	// lists each such product only once.
	for (Iterator iter = productList.iterator(); iter.hasNext();) {
            MWProduct product = (MWProduct) iter.next();
	    String prodName = product.getLegalName();
	    
	    if ( userProductList.contains(prodName) ) {
		continue;
            }
	    
	    List<Relationship> depsList = 
                InstalledList.getDependenciesByProductID( product.getProductDataIndex() );
	    
	    for (Iterator iter2 = depsList.iterator(); iter2.hasNext();) {
		Relationship dep = (Relationship) iter2.next();
		
		MWProduct depProd = 
                    InstalledList.getProductByID( dep.getRelatedSoftwareProduct() );
                
		String depProdName = depProd.getLegalName();
                
		if ( userProductList.contains(depProdName) ) {
		    depsProductList.add(prodName);
		    break;
		}
	    }
	}
	
	// Returns true without asking when no unchecked product depends on the selection.
	if ( depsProductList.isEmpty() ) { //no more deps left
	    return true;
        }
	
	String depsError = "";
        
	for (Iterator iter = depsProductList.iterator(); iter.hasNext();) {
	    String prodName = (String) iter.next();
	    // Each name is prefixed with <br>, so Y and Z give "<br>Y<br>Z", which fills {0} of the
	    // error message.
	    depsError = depsError.concat("<br>" + prodName);
	}
	
	WIResourceBundle resources = getResources();
        
	Object[] args = new Object [] {depsError};
        
	String title = resources.getString("deps.error.title");
	String msg = resources.getString("deps.error.uninstall.text");
	String message = new MessageFormat(msg).format(args);
        
	int answer = 
            WIOptionPane.show(getApp(), message, title, 2, 2);
	
        // Only a dialog result of 0 lets the uninstall go on.
        return (answer == 0);
    }
    
    public WIButton getNextButton()
    {
        // Uninstall serves as this panel's next button.
        return uninstallButton;
    }
}
