package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * Checks for products available on the web.
 *
 */

final class UpdateCheck {

private static boolean		isValid = true; // can connect to the update server?
private static StringBuffer	weblist;
private static webItem[]		webProds;

// Strings for the "web update" panel.
private static String updatedProductSetupNote;
private static String newProductSetupNote;
private static String webUpdateScreenText;

static boolean noWebButNewProds = false;


/**
 * Runs the whole check in order: fetch, parse, then build lists and messages. createLists and
 * createMessage run even when the fetch or parse failed; with isValid false, no web lists are
 * built and only noWebButNewProds can change.
 */
static void checkForUpdates()
{

	weblist = new StringBuffer("");
	// At most 500 web entries fit here. parseInfo throws beyond that, which marks the whole check
	// invalid.
	webProds = new webItem[500];

	getWebData(); // pull down the web product list
	if (isValid) {
		try {
			// A single bad line discards all web data, because any exception here marks the check
			// invalid.
			parseInfo(); // parse data from url into webProds
		} catch (Exception e) {
			isValid = false;
		}
	}

	createLists(); // create list of updated and new prods
	createMessage(); // create webUpdateScreenText, updatedProd..., newProd....
}


private static void getWebData()
{
	String urlString = getURLstr();

	try {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		int count;

		URL url = new URL(urlString);
		// Don't wait more than 5 seconds to get data from web...
		System.setProperty("sun.net.client.defaultConnectTimeout", "5000");
		// These properties are set before openStream, so both the connect and each read give up
		// after 5000 ms.
		System.setProperty("sun.net.client.defaultReadTimeout", "5000");

		//Get the stream for the web page
		InputStream is = url.openStream();
		while ((count = is.read(data)) != -1) {
			byteStream.write(data, 0, count);
			// Each chunk is converted and appended at once, then the byte stream is reset, so it
			// never holds more than one read's worth of bytes.
			weblist.append(byteStream.toString());
			byteStream.reset();
		}
		//Now we've got a filledin webList so verify if it's really there
		if (weblist.length() > 0) {
			// An empty response counts as a failure, the same as a connection error.
			isValid = true;
		} else {
			isValid = false;
		}
	} catch (Exception e) {
		// couldn't connect 
		isValid = false;
	}
}


/**
 * Reads weblist into webProds one trimmed line at a time, skipping blank lines and lines starting
 * with "#". The first invalid entry, or more lines than webProds holds, throws and leaves earlier
 * entries in place.
 */
private static void parseInfo() throws Exception
{
	StringReader strReader = new StringReader(weblist.toString());
	BufferedReader buffReader = new BufferedReader(strReader);

	int j = 0;
	String line = buffReader.readLine();
	while (line != null) {
		// trim the line before checking if it's valid
		line = line.trim();

		if (line.startsWith("#") || (line.length() == 0)) {
			// comment or blank line -- move along!
			line = buffReader.readLine();
		} else {
			// Checked before storing, so the 501st product line throws instead of going out of
			// bounds.
			if (j >= webProds.length) {
				buffReader.close();
				throw new Exception("Could not create webProds array.");
			}
			webProds[j] = new webItem(line);
			if ((webProds[j] == null) || !webProds[j].isValid) {
				// The product failed to create successfully
				// entire array is invalid
				buffReader.close();
				throw new Exception("Could not create webProds array.");
			}
			//Move the cursor along...
			line = buffReader.readLine();
			j++;
		}
	}
	buffReader.close();
}


private static void createLists()
{
	int i = 0, webNum; 
	productItem item;
	boolean inArchive, inProductArray;
	webItem web;

	String newProds = new String();
	String updProds = new String();

	// get the PLP prods from la[0], and if not archive, add to newProds
	int[] laArray = licenseUtil.getPLPList();
	// laArray must end with a value of zero or less after the last product number. A first value
	// of zero or less leaves both lists empty.
	webNum = laArray[i];

	while (webNum > 0) {
		inArchive = false;
		inProductArray = false;

		item = getCDItem(webNum);
		if (item != null) { // product is in archive
			inArchive = true;			//so we know have it!
		}

		if (isValid) {
			//Create a list of prod names that need updating for webUpdate
			web = getWebIndex(webNum);
			if (web != null) { // found it in product_info string
				inProductArray = true;
			}

			if (inProductArray == true) {
				if (inArchive == false) {
					String currentProd = web.getName();
					newProds = newProds.concat(currentProd + "\n");
				} else {
					// Only a strictly newer web version lands in the update list. Equal or older
					// versions are skipped.
					if (util.compareVersionNumbers(web.getVersion(), item.getVersion()) > 0) {
						String currentProd = web.getName();
						updProds = updProds.concat(currentProd + "\n");
					}
				}
			}

		} else {
			// Warn user we can't connect to the web
			if (inArchive == false) {
				// Set only when there is no web data and the product is not selected from the
				// archive. Nothing in this class resets it to false.
				noWebButNewProds = true;
			}
		}
		i++;
		webNum = laArray[i];
	}

	// set the lists of new and updated products
	util.setNewProds(newProds);
	util.setUpdatedProds(updProds);
}


/**
 * look in CD archive for a certain prod
 *
 * @return null if not found, an item if it is found
 */
 private static productItem getCDItem(int i)
{
	// Returns the archive item only when it is also selected in displayArray. A product that
	// exists but is unselected is treated as not in the archive.
	boolean isSelected;
	productItem item;
	productArray.getInstance();
	item = productArray.FindProductByNumber(i, "first");
	if (item != null) {
		String str = item.displayName;
		displayArray.getInstance();
		isSelected = displayArray.isProductSelected(str);
	} else {
		isSelected = false;
	}

	if (isSelected) {
		return item;
	} else {
		return null;
	}
}


// Used in creating lists of products to update and install
private static webItem getWebIndex(int i)
{
	webItem item;
	int j;

	// Stops at the first null slot, because parseInfo fills webProds from index 0 without gaps.
	// The first entry with a matching number wins.
	for (j = 0; (j < webProds.length) && ((item = webProds[j]) != null); j++) {
		if (item.getNumber() == i) {
			return item;
		}
	}

	return null;
}


// Create messages from Strings based on newProds and updateList
private static void createMessage()
{
	ResourceBundle myRes = Installer.getResources();
	boolean isNew = (util.getNewProds().length() > 0);
	boolean isUpdate = (util.getUpdatedProds().length() > 0);

	String msg = new String("");

	// With no new products, webUpdateScreenText and newProductSetupNote keep their earlier values,
	// which are null on a first run.
	if (isNew) {
		msg = msg.concat(myRes.getString("web.message.bottom1"));
		msg = msg.concat(util.getNewProds().toString());
		webUpdateScreenText = msg;
		// And for the end of the install..
		newProductSetupNote = (new String(
			myRes.getString("web.message.text1")))
			.concat(util.getNewProds().toString());
	}

	// don't auto install updated prods for demos
	if (isUpdate && !licenseUtil.isDemo()) {		
		// For demo licenses this note is never set here.
		updatedProductSetupNote = 
			(new String(myRes.getString("web.message.text3")))
			.concat(util.getUpdatedProds().toString());	
	}
}


/**
 * Create the url string to pass to the online requester
 *
 * @return "url"
 */
private static String getURLstr()
{
	String tmURL = new String("http://www.installer-updates.example/cgi-bin/get_products_by_release.cgi?14");
	// A non-empty updateTMWURL registry value replaces the built-in address.
	String s = new RegistryKey(
		"HKEY_LOCAL_MACHINE",
		"",
		"updateTMWURL").getValue();

	if ((s != null) && !s.equals("")) {
		tmURL = s.toString();
	}

	return tmURL;
}


/**
 * True after a failed fetch, an empty response or a parse failure.
 */
static boolean couldNotConnect() { return !isValid; }
static String getWebUpdateScreenText() { return webUpdateScreenText; }
static String getUpdatedProductSetupNote() { return updatedProductSetupNote; }
static String getNewProductSetupNote() { return newProductSetupNote; }

} // end UpdateCheck
