package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.ArrayList;

/**
 * <B>Summary:</B>  Class to represent Uninstaller panel.  This panel contains a list of installed products to uninstall.
 * By default all products are checked which means they will be uninstalled.
 */

public final class UninstallerPanel extends InstallerPanel
{
	//singleton
	private static UninstallerPanel ourInstance;

	/**
	 * The constructor runs once, here. If filling the list fails, the constructor returns early
	 * but the half-built panel is still cached, so callers must check nothingToUninstall() after
	 * this call.
	 */
	public static synchronized UninstallerPanel getInstance()
	{
		if( ourInstance == null )
		{
			ourInstance = new UninstallerPanel();
		}
		return(ourInstance);
	}

	//  an ArrayList of MJCheckBox objects, each with the name of a product (including MATLAB)
	//  that is installed expressed as text, e.g. "Control System Toolbox"
	private ArrayList fProductVector;

	//  the checkboxes will be shown in a scrollable area
	private UninstallerTable fProductList;

	//  a button to start the actual uninstall
	private final static MJButton uninstallButton = new MJButton(myRes.getString("button.uninstall"));

	//  a checkbox controlling whether the MATLAB preferences get uninstalled
	private MJCheckBox fPrefsCheckBox;
	
	//  set to true if the list of products to uninstall could not be filled
	private static boolean nothingToUninstall = false;	

	static boolean nothingToUninstall()
	{
		return(nothingToUninstall);
	}


	private static void setNothingToUninstall()
	{
		nothingToUninstall = true;
	}

	/**
	 * <B>Summary:</B>  Get the nextButton.
	 */

	public MJButton getNextButton()
	{
		return(uninstallButton);
	}


	/**
	 * <B>Summary:</B>  Set the layout, get the list of installed products and lay them out with names. Setup button listeners
	 */

	private UninstallerPanel()
	{
		super(myRes.getString("uninstall"));
		setLayout(new BorderLayout());
		
		// On failure the panel gets no components or listeners. Only the error box and the static
		// flag show that it failed.
		if(! fillList())
		{
			//  display error
			MessageBox.errorAlert(myRes.getString("uninstall.error.title1"), myRes.getString("uninstall.error.msg1"), 99);
			setNothingToUninstall();
			return;
		}

		//  monitor the user's interaction with the buttons
		ButtonListener bl = new ButtonListener();

		//  the label at the top of the page, followed by the destination path
		InstallerTextLabel text = new InstallerTextLabel(myRes.getString("uninstall.text") + " " + util.getDestinationPath());

		//  the big Installer icon next to the text description
		MJLabel image = createImage();

		//  preferences checkbox, checked below if requested on the command line
		fPrefsCheckBox = new MJCheckBox(myRes.getString("uninstall.pref"));
		fPrefsCheckBox.setActionCommand("prefs");
		fPrefsCheckBox.addActionListener(bl);

		uninstallButton.setName(myRes.getString("uninstall.next"));
		uninstallButton.setActionCommand("uninstall");
		// uninstallButton is static and shared. Its listener is added here, so it is attached
		// exactly once only because the private constructor runs once through getInstance().
		uninstallButton.addActionListener(bl);

		MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
		cancelButton.setName(myRes.getString("uninstall.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(bl);

		//  the list of products contains a JTable with two columns and an arbitrary number of rows, for each product found
		//  column 0 is a checkbox and defaults to checked
		//  column 1 is the product name

		UninstallerTable.setupData(fProductVector);
		fProductList = new UninstallerTable();
		UninstallerTable.setupData(fProductVector);

		fProductList.addKeyListener( new ProductKeyListener() );

		fProductList.addMouseListener( new ProductMouseListener() );

		//  put it into a scrollable area so that it won't take up too much screen real estate
		InstallerScrollPane scroll = new InstallerScrollPane(fProductList);
		scroll.getViewport().setBackground(Color.white);
		scroll.setBackground(Color.white);

		//  Installer's modifications of the scroll wheel should not be applied to the Uninstaller table
		MouseWheelListener [] mwl = scroll.getMouseWheelListeners();
		// All existing wheel listeners are removed first, so only ProductTableMouseWheelListener
		// handles the wheel.
		for(int i = 0; i < mwl.length; ++i)
			scroll.removeMouseWheelListener(mwl[i]);
		scroll.addMouseWheelListener(new ProductTableMouseWheelListener()); 


		//  attach accessible names to components
		getAccessibleContext().setAccessibleName(myRes.getString("uninstall.accessible") + text.getText());
		uninstallButton.getAccessibleContext().setAccessibleName(myRes.getString("button.uninstall.accessible"));

		MJPanel holder = new MJPanel(null);
		holder.add(image);
		holder.add(text);
		holder.add(scroll);
		holder.add(fPrefsCheckBox);

		add(holder, BorderLayout.CENTER);

		MJPanel buttonPanel = new MJPanel(new GridBagLayout());
		add(buttonPanel, BorderLayout.SOUTH);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(SPACE,0,SPACE,SPACE);

		buttonPanel.add(uninstallButton, gbc);

		gbc.gridx = 1;
		gbc.weightx = 0;
		gbc.insets = new Insets(SPACE,sizeConverter.getSize(35),SPACE,SPACE);

		buttonPanel.add(cancelButton, gbc);

		// The holder uses a null layout, so these are absolute bounds scaled by sizeConverter. For
		// example, the image spans x 10..240 and the text and list start at 250. The text spans y
		// 10..110 and the list starts at 120.
		image.setBounds(sizeConverter.getSize(10),sizeConverter.getSize(10),sizeConverter.getSize(230),sizeConverter.getSize(238));
		text.setBounds(sizeConverter.getSize(250),sizeConverter.getSize(10),sizeConverter.getSize(283),sizeConverter.getSize(100));
		scroll.setBounds(sizeConverter.getSize(250),sizeConverter.getSize(120),sizeConverter.getSize(283),sizeConverter.getSize(128));

		// y 258 places the checkbox 10 below the image, which ends at 10 + 238 = 248.
		fPrefsCheckBox.setBounds(sizeConverter.getSize(10),sizeConverter.getSize(258),sizeConverter.getSize(625),sizeConverter.getSize(17));

		// setSelected fires no ActionEvent, so the prefs flag is not set again here. It already
		// came from the command line.
		if(uninstallUtil.isPrefsUninstall())
		{
			//set the checkbox to checked if the user set it that way with the commandline option
			fPrefsCheckBox.setSelected(true);
		}

		focusTraversalPolicy.setComponentAfter(uninstallButton, cancelButton);
		// ProductKeyListener relies on this pairing to leave the table after its last row.
		focusTraversalPolicy.setComponentAfter(fProductList, fPrefsCheckBox);

		//  default action when <enter> is pressed or <tab> traversal on some platforms
		setDefaults(uninstallButton, uninstallButton, myRes.getString("uninstall.title"));
	}

	/**
	 * <B>Summary:</B>  make the Uninstaller panel show.
	 */

	void activatePanel()
	{
		InstallerCardPanel.getInstance().selectPanel(this);
	}

	/**
	 * <B>Summary:</B>  Fill the list of products to uninstall from an installed list file.
	 */

	private boolean fillList()
	{
		//  default case is that all products are to be uninstalled

		//  Initialize the product vector
		fProductVector = new ArrayList();

		//	read the installed list
		ArrayList installedList = Installer.getInstalledList().getProductNames();

		//	If FlexLM is in the list of installed products but its license manager
		//	service (lmgrd.exe) does not exist, drop it from the list.
		int matchLocation = installedList.indexOf(myRes.getString("productname.flexlm"));
		// FlexLM is dropped from the list unless FlexServiceExists reports 1 for lmgrd.exe under
		// the flex path.
		if( matchLocation != -1 )
		{
			StringBuffer sb = new StringBuffer(260);
			if(mwinstall.FlexServiceExists(util.getFlexPath() + "lmgrd.exe", sb) != 1)
				installedList.remove(matchLocation);
		}
		
		int nProducts = installedList.size();

		// An empty list gets a MATLAB checkbox as a fallback only if the destination holds
		// something other than uninstall or flexlm. Otherwise there is nothing to remove.
		if( nProducts == 0 )
		{
			//	Handle an empty list:
			//	1) Empty list, but products are installed, default to MATLAB
			//	2) Empty list, no products installed (no point in uninstalling).

			if( !productsExist() )
				return false;

			//	warn about the empty list and default to MATLAB
			String title = myRes.getString("list.error.title");
			String message = myRes.getString("list.warning.nolist1") + " " + Installer.getInstalledList().getFilePath() + myRes.getString("list.warning.nolist2");
			MessageBox.warningAlert(title, message, 99);
			addCheckbox("MATLAB");
		}
		else
		{
			//	Handle a list containing products.
			for(int i = 0; i < nProducts; ++i)
			{
				String name = (String)installedList.get(i);

				//  if the user did not specify a list of products OR if they did and the product under consideration is in that list, include it
				if(   silent.productListIsEmpty() || silent.allProducts )
				{
					
					addCheckbox(name);
				}
				else
				{
					if(! silent.productListIsEmpty())
					{
						for(int i2 = 0; i2 < silent.productList.length; ++i2)
						{
							if (name.equalsIgnoreCase(silent.productList[i2]))
							{
								addCheckbox(name);
								// The break stops a product from getting a second checkbox when
								// the silent list names it twice.
								break;
							}
						}
					}
				}
			}
		}

		// False also when products are installed but the silent list matched none of them.
		if( fProductVector.isEmpty() )
			return(false);
		else
			return(true);
	}

	/**
	 * <B>Summary:</B>  Return <code>true</code> if all products are selected.
	 */

	private boolean getAllProductsChecked()
	{
		// A row that throws is reported and then skipped, so it never makes the result false.
		for(int i = 0; i < fProductList.getModel().getRowCount(); ++i)
		{
			try
			{
				if(! (((Boolean) fProductList.getModel().getValueAt(i, 0)).booleanValue()))
				{
					return false;
				}
			}
			catch(Exception ex)
			{
				MessageBox.exception(ex);
			}
		}

		return true;
	}

	/**
	 * <B>Summary:</B>  Get the state of the MATLAB checkbox.
	 */

	private boolean getMatlabChecked()
	{
		// Reads row 0. Whichever product the installed list puts first is treated as MATLAB.
		return( ((Boolean) fProductList.getModel().getValueAt(0, 0)).booleanValue());
	}

	/**
	 * <B>Summary:</B>  Return <code>true</code> if any products exist
	 */

	private static boolean productsExist()
	{
		File dir = new File(util.getDestinationPath());
		File [] fileList = dir.listFiles();
		// listFiles returns null when the path is not a readable directory. That counts as no
		// products.
		if(fileList == null)
			return(false);
		for(int i = 0; i < fileList.length; ++i)
		{
			//  any file that exists that isn't uninstall or flexlm indicates we have a product
			File f = fileList[i];
			if(   !f.getName().equalsIgnoreCase("uninstall")
			   && !f.getName().equalsIgnoreCase("flexlm"))
			{
				return(true);
			}
		}
		
		return(false);
	}

	/**
	 * <B>Summary:</B>  Add a toplevel product name, and check it by default.
	 */

	private void addCheckbox(String text)
	{
		fProductVector.add(new MJCheckBox(text, true));
	}

	/**
	 * <B>Summary:</B>  Contains methods for handling component interactions.
	 */

	private final class ButtonListener implements ActionListener
	{
		/**
		 * <B>Summary:</B>  Handle user actions involving buttons/checkboxes.
		 */

		public void actionPerformed(ActionEvent ae)
		{
			// Buttons and checkboxes share one listener. The source type is tested first, then the
			// action command.
			if(ae.getSource() instanceof MJButton)
			{
				//  Run uninstall
				String command = ae.getActionCommand();

				if(command.equals("uninstall"))
				{
					//  validate fields and request user acknowledgement
					uninstallButton();
				}

				//  Quit Installation program
				else if(command.equals("cancel"))
				{
					Uninstaller.getInstance().doQuit();
				}
			}
			else if(ae.getSource() instanceof MJCheckBox)
			{
				if(ae.getActionCommand().equals("prefs"))
				{
					//set the prefs uninstall flag based on whether or not the checkbox is selected
					uninstallUtil.setPrefsUninstall(fPrefsCheckBox.isSelected());
				}
			}
		}

		/**
		 * <B>Summary:</B>  Ask for confirmation if the user has not selected all products.
		 */

		private void uninstallButton()
		{
			// The reply starts at 0 and is only read when interactive. A non-interactive run
			// therefore takes the accept branch: every box gets checked and the uninstall
			// proceeds.
			int reply = 0;
			if(UninstallerPanel.this.getCheckedProducts().isEmpty())
			{
					String title = myRes.getString("uninstall.error.title1");
					String message = myRes.getString("uninstall.error.msg3");
					MessageBox.errorAlert(title, message, 99);
			}
			else if(   UninstallerPanel.this.getMatlabChecked()
					&& !UninstallerPanel.this.getAllProductsChecked())
			{
				// ask if they really want MATLAB and all toolboxes to be uninstalled
				String title = myRes.getString("uninstall.message");
				String message = myRes.getString("uninstall.all");
				MessageBox mb = MessageBox.warningAlert(title, message, 2);

				if (util.isInteractive())
				{
					//	only read the user's reply when running interactively
					reply = mb.getReply();
				}
				
				// Only reply 0 proceeds. Any other reply leaves the user on this panel with their
				// selection unchanged.
				if(reply == 0)
				{
					//  change state of checkboxes so that the user sees that everything is checked and
					//  navigate forward
					UninstallerPanel.this.fProductList.selectAllCheckboxes();
					UninstallerStatusPanel.getInstance().activatePanel();
				}
			}
			else
			{
				UninstallerStatusPanel.getInstance().activatePanel();
			}
		}
	}

	//
	//	Return a list of checked products, or an empty list.
	//
	ArrayList getCheckedProducts()
	{
		//	Build a list of marked products, or return an empty list
		ArrayList pList = new ArrayList();
		// The loop is bounded by fProductVector. This assumes the table has one row per checkbox,
		// in the same order.
		int nProducts = fProductVector.size();

		//	Get list of marked products
		for(int i = 0; i < nProducts; ++i)
		{
			Boolean b = (Boolean)fProductList.getValueAt(i, 0);
			String id = (String)fProductList.getValueAt(i, 1);
			if(b.booleanValue())
			{
				pList.add(id);
			}
		}

		return(pList);
	}

	//
	//	Keyboard handler for JTable.					   
	//
	private static final class ProductKeyListener extends KeyAdapter
	{
		/**
		 * While true, the next Tab selects row 0 whatever the current selection is. It is reset
		 * when focus leaves the table.
		 */
		boolean first = true;

		public void keyPressed(KeyEvent e)
		{
			int keycode = e.getKeyCode();
			UninstallerTable t = (UninstallerTable)e.getSource();

			// The row is -1 when nothing is selected. Errors from the toggle below are reported
			// rather than thrown.
			int row = t.getSelectedRow();

			if( keycode == KeyEvent.VK_SPACE )
			{
				Boolean b = null;
				try
				{
					b = (Boolean)t.getValueAt(row, 0);
					t.setValueAt(new Boolean(!b.booleanValue()), row, 0);
				}
				catch( Exception ex )
				{
					MessageBox.exception( ex );
				}
				// The key is consumed so the table does not also act on it.
				e.consume();
			}
			else if( keycode == KeyEvent.VK_TAB )
			{
				//  When an Installer JTable which is provided the focus by Tab/Shift-Tab, it will properly
				//  move forward through the rows, but Shift-Tab will hop immediately to the previous
				//  component in the traversal order.  But if the Tab/Shift-Tab navigation mechanism is rows
				//  within the table, the user feels more comfortable, and we can intercept these keys here.

				e.consume();

				if(first)
				{
					t.setRowSelectionInterval(0,0);
					first = false;
				}
				else if( row < (t.getRowCount() - 1) )
				{
					t.setRowSelectionInterval(row + 1, row + 1);
				}
				else
				{
					// After the last row, focus moves to the component registered after the table,
					// and the next entry starts again at row 0.
					Component tab = UninstallerPanel.getInstance().focusTraversalPolicy.getComponentAfter( new Container(), t );
					tab.requestFocus();
					first = true;
				}
			}

			//  swallow left and right arrows
			else if( (keycode == KeyEvent.VK_LEFT) || (keycode == KeyEvent.VK_RIGHT) )
			{
				e.consume();
			}

			//  Enter presses the uninstall button
			else if( keycode == KeyEvent.VK_ENTER )
			{
				e.consume();
				// doClick routes Enter through ButtonListener, so the same empty-selection and
				// MATLAB checks apply.
				uninstallButton.doClick();
			}
		}
	}

	//
	//	Mouse handler for JTable.  This provides a toggle function for checking
	//	and unchecking the boxes.
	//
	private static final class ProductMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
		   UninstallerTable t = (UninstallerTable) e.getSource();
		   Point p = new Point(e.getX(), e.getY());
		   int row = t.rowAtPoint(p);
		   
			//  The column is ignored below.  Even if the user clicks on the product description, we
			//  know what they meant and honour their desire to have that checkbox toggled.
			
			if( ((Boolean)t.getValueAt(row, 0)).booleanValue())
				t.setValueAt(new Boolean(false), row, 0);
			else
				t.setValueAt(new Boolean(true), row, 0);
		}
	}

}  // UninstallerPanel
