/*
 * Builds product objects from several sources: service records, added-software entries, XML
 * attributes, comma-separated prodinfo.txt lines, and an encrypted prodinfo.enc inside an archive.
 * Every path goes through the abstract i_createProduct, which the lazily created singleton
 * resolves to a per-architecture subclass that maps product numbers to concrete product types.
 * Each overload then copies its fields onto that object. The XML and archive paths also register
 * the product in the installer's shared containers; the archive path also registers a component
 * and requirement relationships. The other overloads do not register anything.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DecodeInputStream;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.RelationshipContainer;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.mlwebservices.productversions.Relationship;
import com.mathworks.mlwebservices.productversions.Software;
import com.mathworks.mlwebservices.productversions.SoftwareProduct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;

/**
 * MWProductFactory exposes public constructors for product classes and
 * performs product construction by number.
 *
 */
public abstract class MWProductFactory
{
	/**
	 * Creates a product by using the software product information from the prodinfo file.
	 *
	 * @param newProduct Software product used to create the product.
	 * @return Product created.
	 */
	public static final MWProduct createProduct(SoftwareProduct newProduct)
	{
		// The product number picks the concrete subclass, and the record's fields are set
		// afterwards. For example, a feature name that a subclass sets in its constructor is
		// replaced by the record's value.
		MWProduct aProd = createProduct(newProduct.getProductNumber());
		// Both ID arrays are copied element by element into new lists because the setters take
		// ArrayList. A null array from the record throws NullPointerException at its length check.
		String[] IDs = newProduct.getComponentIds();
		ArrayList<String> newIDs = new ArrayList<String>();
		for (int i = 0; i < IDs.length; i++)
		{
			newIDs.add(IDs[i]);

		}
		String[] relationshipIds = newProduct.getRelationshipIds();
		ArrayList<String> newRelationshipIds = new ArrayList<String>();
		for (int i = 0; i < relationshipIds.length; i++)
		{
			newRelationshipIds.add(relationshipIds[i]);

		}
		aProd.setComponentIds(newIDs);
		aProd.setFlexNetFeatureName(newProduct.getFeatureName());
		aProd.setLegalName(newProduct.getLegalName());
		aProd.setRelationshipIds(newRelationshipIds);
		aProd.setSoftwareType(newProduct.getSoftwareType());
		aProd.setUniqueId(newProduct.getUniqueId());
		aProd.setVersionNumber(newProduct.getVersionNumber());
		aProd.setEntitlementStatus(newProduct.getEntitlementStatus());
		return aProd;
	}

	/**
	 *  Creates a product using the AddedSoftwareTool information
	 * @param newSWProduct of type Software
	 * @return MWProduct
	 */
	public static final MWProduct createProduct(Software newSWProduct)
	{
		// The bit number serves as the product number. Only four fields are copied, so component
		// IDs, relationships and the unique ID are not set here.
		MWProduct aProd = createProduct(newSWProduct.getBitNumber());
		aProd.setFlexNetFeatureName(newSWProduct.getFlexName());
		aProd.setLegalName(newSWProduct.getLegalName());
		aProd.setSoftwareType(newSWProduct.getSoftwareType());
		aProd.setVersionNumber(newSWProduct.getVersion());
		return aProd;
	}

	/**
	 *  Creates a product using the given XML attributes
	 * @param productAttributes of type Attributes
	 * @return MWProduct
	 */
	public static final MWProduct createProduct(Attributes productAttributes)
	{
		// Fields absent from the element keep these defaults. With no bit attribute the product
		// number stays 0.
		String name = "", version = "", flexname = "", release = "";
		int bit = 0;
		// Attribute names match case-insensitively and unrecognised names are ignored. If a name
		// repeats, the last value wins.
		for (int i = 0; i < productAttributes.getLength(); i++)
		{
			String value = productAttributes.getValue(i);
			String attrName = productAttributes.getQName(i);
			if ("name".equalsIgnoreCase(attrName))
			{
				name = value;
			}
			else if ("version".equalsIgnoreCase(attrName))
			{
				version = value;
			}
			else if ("bit".equalsIgnoreCase(attrName))
			{
				// A non-numeric bit value throws NumberFormatException out of this method before
				// any product is created.
				bit = Integer.parseInt(value);
			}
			else if ("flexName".equalsIgnoreCase(attrName))
			{
				flexname = value;
			}
			else if ("release".equalsIgnoreCase(attrName))
			{
				release = value;
			}
		}
		MWProduct aProd = MWProductFactory.getInstance().i_createProduct(bit);
		aProd.setLegalName(name);
		aProd.setVersionNumber(version);
		aProd.setFlexNetFeatureName(flexname);
		aProd.setRelease(release);
		aProd.setUniqueIdDefault();
		// Unlike the int and String overloads, this overload registers the new product in the
		// shared product container.
		Installer.getProductContainer().addProduct(aProd);
		return aProd;
	}

    /**
     * Creates a product given a line from prodinfo.txt.
     *
     * @param productData Line in prodinfo.txt for a particular product.
     * @return Product created.
     */
    public static final MWProduct createProduct(String productData)
    {
        String oldProductData = productData;
        int pI = 0;
        // Fields are taken by position from the comma-separated line, one per pass. For example,
        // "3,Name,1.0,date,lic,1,15,R1,dep,200" yields data index 3, display flag 1, product
        // number 15 and a previous install size of 200 MB.
        int productDataIndex = -1, productNumber = -1, previousInstallSizeMB = -1, displayInUninstaller = 0;
        String legalName = null, versionNumber = null, installDate = null, licenseNumber = null, release = null, dependencyString = null, currentProductData = null;
        while (!"".equals(oldProductData))
        {
            // Without a further comma, the remainder is the last field. A trailing comma leaves an
            // empty remainder and ends the loop without adding a field.
            if (oldProductData.indexOf(",") == -1)
            {
                currentProductData = oldProductData;
                oldProductData = "";
            }
            else
            {
                int commaIndex = oldProductData.indexOf(",");
                currentProductData = oldProductData.substring(0, commaIndex);
                oldProductData = oldProductData.substring(commaIndex + 1);
            }
            if (pI == 0)
            { // index is 0, so productDataIndex
                // Positions 0, 5, 6 and 9 go through Integer.parseInt, so an empty numeric field,
                // such as one between ",,", throws NumberFormatException.
                productDataIndex = Integer.parseInt(currentProductData);
            }
            else if (pI == 1)
            { // index is 1, so legalName
                legalName = currentProductData;
            }
            else if (pI == 2)
            { // index is 2, so versionNumber
                versionNumber = currentProductData;
            }
            else if (pI == 3)
            { // index is 3, so installDate
                installDate = currentProductData;
            }
            else if (pI == 4)
            { // index is 4, so licenseNumber
                licenseNumber = currentProductData;
            }
            else if (pI == 5)
            { // index is 5, so displayInUninstaller
                displayInUninstaller = Integer.parseInt(currentProductData);
            }
            else if (pI == 6)
            { // index is 6, so bitNumber
                productNumber = Integer.parseInt(currentProductData);
            }
            else if (pI == 7)
            { // index is 7, so release
                release = currentProductData;
            }
            else if (pI == 8)
            { // index is 8, so dependencyString
                dependencyString = currentProductData;
            }
            else if (pI == 9)
            { // index is 9, so previousInstallSizeMB
                previousInstallSizeMB = Integer.parseInt(currentProductData);
            }
            // Fields past position 9 still advance pI but match no branch, so they are dropped.
            pI++;
        }

        // A short line leaves later fields at their initial values, so a line with fewer than
        // seven fields builds product number -1.
        MWProduct aProd = MWProductFactory.getInstance().i_createProduct(productNumber);
        aProd.setProductDataIndex(productDataIndex);
        aProd.setLegalName(legalName);
        aProd.setVersionNumber(versionNumber);
        aProd.setInstallDate(installDate);
        aProd.setLicenseNumber(licenseNumber);
        aProd.setPreviousInstallSizeMB(previousInstallSizeMB);
        aProd.setRelease(release);
        aProd.setDependencyString(dependencyString);
        aProd.setDisplayInUninstaller(displayInUninstaller);
        aProd.setUniqueIdDefault();
        return aProd;
    }

    /**
     * Creates a product from a given Archive file
     *
     * @param currentArchive File to be parsed for creation of product
     * @return MWProduct object representing the product in the Archive
     */
    public static MWProduct createProduct(File currentArchive)
    {
        File tempDirPath;
        ZipFile archiveToParse = null;
        String prodinfoEnc;
        // Uses the JVM temporary directory and falls back to a fixed Windows path when the
        // property is absent.
        String temp = System.getProperty("java.io.tmpdir");
        if (temp == null)
        {
            temp = "C:\\temp\\";
        }
        tempDirPath = new File(temp);
        tempDirPath.mkdirs(); // if necessary

        FileOutputStream fos = null;
        StringBuffer passphrase;
        StringBuffer prodinfoContents = new StringBuffer();

        long time = new Date().getTime();
        // The temp file name is the current time in milliseconds followed by prodinfo.enc,
        // appended to the temp path exactly as that path stands.
        prodinfoEnc = temp + time + "prodinfo.enc";
        File file = new File(prodinfoEnc);
        try
        {
            // Unzip the prodinfo.enc file from the Archive to the temp directory
            archiveToParse = new ZipFile(currentArchive);
            ZipEntry prodinfo_enc = archiveToParse.getEntry("prodinfo.enc");
            // When the archive has no prodinfo.enc entry, nothing is written. The FileInputStream
            // below then fails to open the file and the method returns null.
            if (prodinfo_enc != null)
            {
                // ensure that prodinfo.enc file does not exist already in this directory
                file = new File(prodinfoEnc);

                // Bumps the millisecond stamp until the name is unused, so an existing file is not
                // overwritten. For example, if 1000prodinfo.enc is taken, the next try is
                // 1001prodinfo.enc.
                while (file.exists())
                {
                    time += 1;
                    prodinfoEnc = temp + time + "prodinfo.enc";
                    file = new File(prodinfoEnc);
                }
                InputStream prodinfoEncStream = archiveToParse.getInputStream(prodinfo_enc);
                fos = new FileOutputStream(prodinfoEnc);
                byte[] buf = new byte[4096];
                int numRead;
                // Copies the zip entry to the temp file in 4096-byte chunks.
                while ((numRead = prodinfoEncStream.read(buf, 0, buf.length)) != -1)
                {
                    fos.write(buf, 0, numRead);
                }
                prodinfoEncStream.close();
            }
        }
        catch (Throwable e)
        { /* better not happen */
        }
        finally
        {
            // Both the output stream and the zip file are closed here even after a failure. Close
            // errors are reported through the installer and do not stop the method.
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    Installer.getInstance().exception(e, false);
                }
            }

            if (archiveToParse != null)
            {
                try
                {
                    archiveToParse.close();
                }
                catch (IOException e)
                {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
        // now parse the prodinfo file here.
        passphrase = new StringBuffer(16);
        // mwinstall.getKey fills the passphrase buffer, and DecodeInputStream uses that buffer
        // together with the same selector value 4.
        mwinstall.getKey(4, passphrase);

        FileInputStream in;
        DecodeInputStream din;
        try
        {
            in = new FileInputStream(prodinfoEnc);
            din = new DecodeInputStream(in, passphrase, 4);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // Reads the decoded bytes into memory in 2048-byte chunks.
            // ByteArrayOutputStream.toString then converts them with the platform default charset.
            while ((len = din.read(buffer, 0, buffer.length)) != -1)
            {
                out.write(buffer, 0, len);
            }
            prodinfoContents.append(out.toString());

            in.close();
            din.close();
        }
        catch (Throwable e)
        { /* better not happen */
            // Any failure while opening or decoding the extracted file returns null.
            return null;
        }
        // delete the prodinfo.enc file
        file.delete();
        // now parse the decrypted prodinfo string.
        return setUpProdinfoData(prodinfoContents.toString(), currentArchive);
    }

    /**
     * Parses the decoded text as whitespace-separated tokens in this order: disc number, product
     * number, a skipped token, legal name, feature name, version, component key, sizes list, patch
     * flag, file name, another skipped token, release, and an optional relationship list. A
     * missing or malformed required token is reported through the installer and returns null. On
     * success, the product and its archive component are registered in the shared containers.
     */
    private static MWProduct setUpProdinfoData(String contents, File currentArchive)
    {
        // This component stands for the archive itself. Its key, sizes, file name and ID are
        // filled in as the tokens are read.
        InstallerComponent ic = new InstallerComponent(); //The Archive in which this product resides.
        ic.setArchiveFile(currentArchive); //Archive file is set for product created from Archive.

        MWProduct newMWProduct = null;

        // Empty decoded text yields null before any token is read.
        if ("".equals(contents))
        {
            return null;
        }
        StringTokenizer t = new StringTokenizer(contents);
        int discNumber;

        try
        {
            String token = t.nextToken();
            // A first token containing a dot returns null without an error report. A token that is
            // not an integer is reported and also returns null.
            if (token.indexOf(".") > -1)
            {
                return null;
            }
            discNumber = Integer.parseInt(token);
        }
        catch (Throwable e)
        {
            Installer.getInstance().exception(e, false);
            return null;
        }

        int productNumber;
        try
        {
            productNumber = new Integer(t.nextToken()).intValue();
            // The product is created here but registered only at the end, so each null return
            // below leaves it unregistered.
            newMWProduct = MWProductFactory.getInstance().i_createProduct(productNumber);
            newMWProduct.setDiskNumber(discNumber);
        }
        catch (Throwable e)
        {
            Installer.getInstance().exception(e, false);
            return null;
        }
        String token;
        try
        {
            // The third token is read only to step past it; the next read replaces it.
            token = t.nextToken();
        }
        catch (Throwable e1)
        {
            Installer.getInstance().exception(e1, false);
            return null;
        }

        try
        {
            token = t.nextToken();
        }
        catch (Throwable e1)
        {
            Installer.getInstance().exception(e1, false);
            return null;
        }
        int andIdx;
        if ((andIdx = token.indexOf("&")) > -1)
        {
            String spacedToken = token.substring(0, andIdx - 2) + " & " + token.substring(andIdx + 2);
        }
        // Underscores in the legal name token are turned into spaces, so Some_Name becomes Some
        // Name.
        newMWProduct.setLegalName(token.replace('_', ' '));

        try
        {
            token = t.nextToken();
            newMWProduct.setFlexNetFeatureName(token);
        }
        catch (Throwable e1)
        {
            Installer.getInstance().exception(e1, false);
            return null;
        }

        try
        {
            token = t.nextToken();
        }
        catch (Throwable e1)
        {
            Installer.getInstance().exception(e1, false);
            return null;
        }
        // The version token gets the same underscore-to-space replacement.
        newMWProduct.setVersionNumber(token.replace('_', ' '));
        try
        {
            token = t.nextToken();
            // The component key must be an integer token; anything else returns null.
            ic.setKey(new Integer(token));
        }
        catch (Throwable e)
        {
            Installer.getInstance().exception(e, false);
            return null;
        }
        int idx = 0;
        try
        {
            token = t.nextToken();
        }
        catch (Throwable e)
        {
            Installer.getInstance().exception(e, false);
            return null;
        }
        // Fills up to nine size entries, in order, from the comma-separated token into the array
        // taken from the product.
        StringTokenizer stParse = new StringTokenizer(token, ",");
        int sizes[] = newMWProduct.getSizes();
        while (9 > idx)
        {
            try
            {
                // With fewer than nine values, such as "100,200,50", the fourth nextToken throws.
                // The error is reported and the loop stops with entries 0 to 2 filled and the rest
                // unchanged. A non-integer value stops the loop the same way.
                int sizeMB = new Integer(stParse.nextToken()).intValue();
                sizes[idx++] = sizeMB;
            }
            catch (Throwable e)
            {
                Installer.getInstance().exception(e, false);
                break;
            }
        }
        // The same size array is handed to both the product and the component.
        newMWProduct.setSizes(sizes);
        ic.setSizeOnDisk(sizes);

        try
        {
            token = t.nextToken();
            // Only the exact token "1" marks a patch; any other value leaves the flag as it was.
            if ("1".equals(token))
            { // we have a patch
                newMWProduct.setPatch(true);
            }
            token = t.nextToken();
            ic.setFileName(token);
            // The eleventh token is skipped, and the twelfth is taken as the release.
            token = t.nextToken();
            token = t.nextToken();
            newMWProduct.setRelease(token);
        }
        catch (Throwable e)
        {
            Installer.getInstance().exception(e, false);
            return null;
        }

        // The relationship list, if present, is the thirteenth token. Any tokens after it are
        // ignored.
        if (t.hasMoreTokens())
        {
            // parsing relationship info
            try
            {
                token = t.nextToken();
            }
            catch (Throwable e)
            {
                Installer.getInstance().exception(e, false);
                return null;
            }

            // Entries are separated by ";" and each has the form number:name:version. Parse errors
            // in these entries are not caught here, so they propagate to the caller.
            String[] parsedInfo = token.split(";");
            RelationshipContainer rc = Installer.getRelationshipContainer();
            for (int i = 0; i < parsedInfo.length; i++)
            {
                String[] tempString = parsedInfo[i].split(":");
                int tempProdNum = Integer.parseInt(tempString[0]);
                String tempLegalName = tempString[1].replace('_', ' ');
                String tempVersion = tempString[2];
                Relationship relationship = new Relationship();
                // For the entry "15:Some_Name:2.0", this builds the ID "Local::REQ::15::2.0" and
                // the related product "Local::15::Some Name::2.0". It then registers the
                // relationship and records the ID on the product.
                relationship.setUniqueId("Local" + "::" + "REQ" + "::" + tempProdNum + "::" + tempVersion);
                relationship.setRelationshipType("REQ");
                relationship.setRelatedSoftwareProduct("Local" + "::" + tempProdNum + "::" + tempLegalName + "::" + tempVersion);
                rc.addRelationship(relationship);
                newMWProduct.addRelationshipID(relationship.getUniqueId());
            }
        }

        // The component is tagged with the current architecture only.
        ic.setArchitectureIds(new String[]{util.getArch()});
        // The millisecond suffix distinguishes components built at different times from the same
        // product number and version.
        String uniqueId = "Local" + "::" + newMWProduct.getProductNumber() + "::" +
            newMWProduct.getVersionNumber() + "::" + System.currentTimeMillis();
        ic.setUniqueId(uniqueId);
        newMWProduct.addComponentID(uniqueId);
        // The component and the product are added to the shared containers only at this point.
        Installer.getComponentContainer().addComponent(ic);
        newMWProduct.setUniqueIdDefault();
        Installer.getProductContainer().addProduct(newMWProduct);
        return newMWProduct;
    }

	/**
	 * Creates a product based on the product number given.
	 *
	 * @param productNumber Number of product to create.
	 * @return Product created, whose type depends on its product number.
	 */
	public static final MWProduct createProduct(int productNumber)
	{
		// Delegates to the singleton, so the first call fixes which architecture-specific subclass
		// is used.
		return MWProductFactory.getInstance().i_createProduct(productNumber);
	}

	/**
	 * Creates a product based on the product number given.
	 *
	 * @param productNumber Number of product to create.
	 * @return Product created, whose type depends on its product number.
	 */
	protected abstract MWProduct i_createProduct(int productNumber);

	// <<Singleton Pattern>> Implementation follows

	private static class SingletonHolder
	{
		/**
		 * Runs when SingletonHolder is first touched, which is the first getInstance call. JVM
		 * class initialisation runs it once even with concurrent callers.
		 */
		public static final MWProductFactory instance = createMWProductFactory();

		/**
		 * Creates an instance of the appropriate subtype of MWProductFactory,
		 * depending on the architecture.
		 *
		 * @return The factory instance to use.
		 */
		private static MWProductFactory createMWProductFactory()
		{
			String arch = util.getArch();
			// Architecture names are compared case-insensitively, and only win32 and win64 are
			// accepted.
			if ("win32".equalsIgnoreCase(arch))
			{
				return new MWProductFactoryWin32();
			}
			if ("win64".equalsIgnoreCase(arch))
			{
				return new MWProductFactoryWin64();
			}
			// On any other architecture, this Error escapes the first getInstance call. Later
			// calls then fail with NoClassDefFoundError because the holder class failed to
			// initialise.
			throw new Error("Unsupported architecture!");
		}
	}

	/**
	 * Gets the singleton instance of this class.
	 *
	 * @return The factory instance.
	 */
	public static MWProductFactory getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * Hidden constructor for singleton.
	 */
	protected MWProductFactory()
	{
	}
}
