package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.AvailableProductsService;
import com.mathworks.mlwebservices.productversions.BitVer;
import com.mathworks.mlwebservices.productversions.Software;
import com.mathworks.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Starts a thread that gets the updated products from the web service.
 * If it fails to get the proper connection, the installer continues
 * without interruption
 */
final class UpdateCheckThread extends WebServiceThread
{
	
	/*
	 * Defines if our ArrayList is valid or not	 
	 */
	private boolean isValid = true;
	
	private String updatedProductSetupNote = "";
	
	private String newProductSetupNote = "";
	
	private String webUpdateScreenText = "";
	
	private boolean noWebButNewProds = false;	
	
	/* Defines the ArrayList size */
	private static final int INITIAL_CAPACITY = 128;
	
	/*
	 * An ArrayList of all MWProduct objects found from the web 
	 * service.
	 */
	private ArrayList<MWProduct> softwareArrayList = new ArrayList<MWProduct>(INITIAL_CAPACITY);
	
	/*
	 * Keeps track of what products and their corresponding PLPs have been 
	 * passed into the getUpdatedSoftwareFromListandArch function
	 */	
	private BitVer[] bitVers;	
	
	/*
	 * To keep track of new or updated software available on the web.
	 */
	private boolean newOrUpdatedProductsAvailable = false;

	/**
	 * Constructor
	 */
	UpdateCheckThread()
	{
		super(Installer.getInstance(), "dws.title", "dws.check");
		setName("UpdateCheckThread");
	}
	
	/**
	 * Starts the check and waits for it to finish.
	 */
	void checkForUpdates()
	{
		startAndWait();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		super.run();
		
		// bitVers must be filled before getWebData runs, because it is the list of entitled
		// products and versions sent to the service.
		setUpBitVers();
		
		AvailableProductsService service = DownloadServiceWrapper.getBinding();
		
		// No connection, no updateScreenText
		if (service.isConnected())
		{
			getWebData(service);
			createLists();
			createMessage();
		}
		
		finish();
	}
	
	/**
	 * Converts the updated software list to MWProducts 
	 * and stores it in the softwareArrayList variable
	 * @param service the web service to ask for updates
	 */
	private void getWebData(AvailableProductsService service)
	{	
		// Any Throwable here, from the service or from building products, marks the data invalid.
		// softwareArrayList then keeps its earlier, initially empty, contents.
		try {	
			// Sending the bitVers array gives the upgrades for these products only
			ArrayList updatedSoftwareAList = null;
			int updatedSoftwareSize = 0;
		
			// Safety check - if there is no service, don't go to the web
			if (service != null)
				updatedSoftwareAList = service.getUpdatedSoftwareFromListandArch(bitVers, util.getArch());
		
			if (updatedSoftwareAList != null)
				updatedSoftwareSize = updatedSoftwareAList.size();
						     
			// The capacity is 0 when the service returned null.
			ArrayList<MWProduct> mwpArrayList = new ArrayList<MWProduct>(updatedSoftwareSize);
			if (updatedSoftwareAList != null && updatedSoftwareSize > 0)
			{
				/* If there are products listed, set a global boolean */
				newOrUpdatedProductsAvailable = true;
				Iterator swIterator = updatedSoftwareAList.iterator();
				while (swIterator.hasNext())
				{
					Software s = (Software) swIterator.next();
					MWProduct mwP = MWProductFactory.createProduct(s);
					mwpArrayList.add(mwP);
				}
			} else
			{
				// A null or empty answer from the service still offers MATLAB (product 1) at the
				// installer's own MATLAB version when the container has no MATLAB installer
				// product.
				ProductContainer pc = Installer.getProductContainer();
				boolean hasMatlab = (pc.getLatestMatlabInstallerProduct() != null);
				if (!hasMatlab)
				{
					/* If there are no MATLABs listed, set a global boolean and add MATLAB */
					newOrUpdatedProductsAvailable = true;
					MWProduct mp = MWProductFactory.createProduct(1);
					mp.setLegalName("MATLAB");		// hard coded name
					mp.setVersionNumber(util.getMATLABVersionString());
				
					mwpArrayList.add(mp);
				}
			}
			// The sort uses MWProduct's natural ordering, and that order is the order the names
			// appear in the messages. The field is replaced only after the whole list is built, so
			// a failure never leaves a partial list behind.
			Collections.sort(mwpArrayList);	
			softwareArrayList = mwpArrayList;
		} catch (Throwable t)
		{
			// We either are unable to connect or we are offline
			// So if we are unable to connect, no need for online updates
			isValid = false;
		}
		
	}
	
	/***********************************************************************
	 * Compares each web software item with the product stored on the CD
	 * and builds the lists of products to update and new products to install
	 ***********************************************************************/
	private void createLists()
	{	
		MWProduct webPrd;
		StringBuffer newProds = new StringBuffer(INITIAL_CAPACITY);
		StringBuffer updatedProductList = new StringBuffer(INITIAL_CAPACITY);
		boolean newProduct;
		Iterator it = softwareArrayList.iterator();		
		while (it.hasNext())
		{
			webPrd = (MWProduct)it.next();			

			// Finds the matching product on the CD
			MWProduct cdPrd = getCDItem(webPrd.getProductNumber());
			newProduct = (cdPrd == null);
			
			// Don't create list if there's no internet connection
			if (isValid)
			{
				String lineSep = System.getProperty("line.separator");
				String nextSelectedProduct = webPrd.getLegalName();
				
				if (newProduct)
				{
					// create a list of new products that the user is entitled to
					newProds = newProds.append(nextSelectedProduct).append(lineSep);
				}
				else
				{
					// if we've found a selected version on the CD,
					// then compare the two versions. If the webPrd version is not newer then 
					// dont add it to the update list.
					String currentProductVersion = webPrd.getVersionNumber(); 
					String oldProductVersion = cdPrd.getVersionNumber();
					// A web version that is equal or older is dropped. For example, web 3.1
					// against CD 3.0 is listed as an update, and 3.0 against 3.0 is not.
					int result = VersionUtils.compareVersionNumbers(currentProductVersion,oldProductVersion);
					if (result > 0)
						updatedProductList = updatedProductList.append(nextSelectedProduct).append(lineSep);
				}
			}
			// If there's no internet connection, do we need to tell the user about a new product?						
			else if (newProduct)
			{
				noWebButNewProds = true;
				break;
			}			
		}
		
		// Set the list of new and updated products with the appropriate values
		util.setNewProds(newProds.toString());
		util.setUpdatedProds(updatedProductList.toString());		
	}
	
	/**
	 * Returns the first product with this number that is both selected and in the PLP, or null
	 * when none qualifies.
	 */
	private static MWProduct getCDItem(int databaseNumber)
	{					
		ProductContainer pc = Installer.getProductContainer();
		
		ArrayList<MWProduct> cdPrdList = pc.getProductsByProductNumber(databaseNumber);
		
		MWProduct cdItem = null;

		// Find a good product
		Iterator it = cdPrdList.iterator();
		while (it.hasNext())
		{
			MWProduct tempItem = (MWProduct)it.next();
			// first check if the product is selected
			if (tempItem.isSelected())		
			{
				// then check if the user is entitled to this product
				if (licenseUtil.isInPLP(tempItem.getProductNumber()))
				{
					cdItem = tempItem;
					break;
				}				
			}
		} 
		return cdItem ;
	}
		
	// Create update message
	private void createMessage()
	{
		// Get the resource bundle to use during msg creation
		WIResourceBundle rb = Installer.getInstance().getResources();		
		
		String newProds = util.getNewProds();
		boolean addNewProd = (newProds.length() > 0);
		String updatedProductList = util.getUpdatedProds();
		boolean addCurProd = (updatedProductList.length() > 0);		
		
		String updateMsg = "";
		
		if (addNewProd)
		{
			// New products text for the update screen
			updateMsg = updateMsg.concat(rb.getString("web.message.bottom1"));
			updateMsg = updateMsg.concat(newProds);
			webUpdateScreenText = updateMsg;			
			
			// The new products setup note
			String tempMsg = rb.getString("web.message.text1");
			tempMsg = tempMsg.concat(newProds);
			
			// The {0} and {1} placeholders are left unfilled here.
			newProductSetupNote = "{0}. " + tempMsg + "{1}";			
		}
		
		// If there are no updated products, we don't care about any of the following
		if (addCurProd && !licenseUtil.isDemo())
		{			
			String upMsg = rb.getString("web.message.text3");			
			String curProd = upMsg.concat(updatedProductList);
			updatedProductSetupNote = "{0}. " + curProd + "{1}";
		}			
	}
	
	
	/**
	 * Returns true if the web data could not be retrieved
	 */	
	boolean couldNotConnect()
	{
		return !isValid;
	}
	
	/* Returns the text to show on the web update screen */
	String getWebUpdateScreenText()
	{
		return webUpdateScreenText;
	}
	
	/* Returns the note for updated products */	 
	String getUpdatedProductSetupNote()
	{
		return updatedProductSetupNote;
	}
	
	/* Returns the note for new products */	 
	String getNewProductSetupNote()
	{
		return newProductSetupNote;
	}
	
	// Loops through the PLP array and finds which numbers are active
	private void setUpBitVers()
	{
		List<BitVer> bitVerArray = new ArrayList<BitVer>(INITIAL_CAPACITY);		
		ProductContainer pc = Installer.getProductContainer();
		
		int[] plpArray = licenseUtil.getPLPList();				
			
		for (int i = 0; i < plpArray.length; i++)
		{
			BitVer bitVer = new BitVer();
			int plpBitNumber = plpArray[i];
			// Zero entries in the PLP list are skipped.
			if (plpBitNumber != 0)
			{
				bitVer.setBitNumber(plpBitNumber);
				
				// Need to set the bitver version to the highest version of that product so
				// web service will find all updates to that version
				String version = "0";
				
				// Find the latest version of the product
				ArrayList<MWProduct> prods = pc.getProductsByProductNumber(plpBitNumber);
				
				// Check if the arraylist is null or if the arraylist is empty and is product 1
				if ((prods == null) || (prods.isEmpty() && plpBitNumber == 1))
				{
					// If we haven't gotten any products, just use
					// the MATLAB version
					version = util.getMATLABVersionString();
				}
				else
				{					
					// Find the highest version of the product
					Iterator it = prods.iterator();
					while (it.hasNext())
					{
						MWProduct tempItem = (MWProduct)it.next();
						String tempVersion = tempItem.getVersionNumber();
						
						int comparison = VersionUtils.compareVersionNumbers(tempVersion, version);
						if (comparison > 0)
							version = tempVersion;
					}
				}
				
				// Set the highest version we've found so far to be the version in the bitVer
				bitVer.setVersion(version);
				bitVerArray.add(bitVer);
			}
		}	
		
		// Create the return array
		bitVers = (BitVer[])bitVerArray.toArray(new BitVer[bitVerArray.size()]);
	}
	
	/*
	 * If we could not connect at all, but there are new products to install
	 */
	boolean noWebButNewProds()
	{
		return noWebButNewProds;
	}
	
	/**
	 * To keep track of new or updated software available on the web.
	 */
	boolean newOrUpdatedProductsAvailable()
	{
		return this.newOrUpdatedProductsAvailable;
	}	
}
