package com.mathworks.installer.product;

import com.mathworks.installer.DecodeInputStream;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.RelationshipContainer;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfInteger;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfString;
import com.mathworks.mlwebservices.dws.v2.gen.Software;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProduct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;

/**
 * MWProductFactory.
 * 
 * This singleton class creates {@link com.mathworks.installer.product.MWProduct}
 * 
 * MWProductFactory controls the instantiation of products and is meant to be the 
 * <em>only</em> place in which this occurs 
 * (save for the i_createProduct() overrides within this package).
 *
 * 
 */
public abstract class MWProductFactory
{
    /** Filename of the *.enc file in each archive that holds product details needed for the installer. */
    public static final String PRODINFO_ENC = "prodinfo.enc";
    
    /* 
     * Static methods for creating MWProducts. 
     * Each one should call the i_createProduct method declared below. 
     * See also the comment before i_createProduct.
     */
    
    /** Create an MWProduct from the data in a SoftwareProduct. */
    public static MWProduct createProduct(final SoftwareProduct sp) {
        MWProduct product = createProduct(sp.getProductNumber());
        
        String[] componentIdString = sp.getComponentIds().getItem();
        List componentIds = new ArrayList();
        if (componentIdString != null) {
            for (String id : componentIdString)
                componentIds.add(id);
        }
        
        final String[] relationshipIds = sp.getRelationshipIds().getItem();
        List<String> relIds = new ArrayList<String>();
        if (relationshipIds != null) {
            for (String id : relationshipIds) {
                relIds.add(id);
            }
        }
        
        
        product.setComponentIds(componentIds);
        product.setFlexNetFeatureName(sp.getFeatureName());
        product.setLegalName(sp.getLegalName());
        product.setSoftwareType(sp.getSoftwareType());
        product.setUniqueId(sp.getUniqueId());
        product.setVersionNumber(sp.getVersionNumber());
        product.setEntitlementStatus(sp.getEntitlementStatus());
        
        return product;
    }
    
    /** Create an MWProduct from the data in a Software object. */
    public static final MWProduct createProduct(final Software sw) {
        final MWProduct product = MWProductFactory.createProduct(sw.getBitNumber());
        
        product.setFlexNetFeatureName(sw.getFlexName());
        product.setLegalName(sw.getLegalName());
        product.setSoftwareType(sw.getSoftwareType());
        product.setVersionNumber(sw.getVersion());
        
        return product;
    }
    
    /** 
     * 
     * Create an MWProduct from the data in a sax Attributes object, then add it to the container. 
     * 
     * Only the name, version, bit, flexName and release attributes are used.
     * 
     * */
    public static final MWProduct createProduct(final Attributes attributes) {
        int bit = 0;
        String name = "";
        String version = "";
        String flexName = "";
        String release = "";
        
        for (int i = 0; i < attributes.getLength(); i++) {
            String value = attributes.getValue(i);
            String qName = attributes.getQName(i);
            
            if ("name".equalsIgnoreCase(qName)) {
                name = value;
            } else if ("version".equalsIgnoreCase(qName)) {
                version = value;
            } else if ("bit".equalsIgnoreCase(qName)) {
                bit = Integer.parseInt(value);
            } else if ("flexName".equalsIgnoreCase(qName)) {
                flexName = value;
            } else if ("release".equalsIgnoreCase(qName)) {
                release = value;
            }
        }
        
        MWProduct product = getInstance().i_createProduct(bit);
        product.setLegalName(name);
        product.setVersionNumber(version);
        product.setFlexNetFeatureName(flexName);
        product.setRelease(release);
        product.setUniqueIdDefault();
        
        Installer.getProductContainer().addProduct(product);
        
        return product;
    }
    
    /** Create an MWProduct from a comma-separated line of installed product data. */
    public static final MWProduct createProduct(final String prodInfo) {
        int productDataIndex = -1;
        int productNumber = -1;
        String legalName = null;
        String versionNumber = null;
        String installDate = null;
        String release = null;
        int previousSizeMb = -1;
        int displayInUninstaller = 0;
        
        String remainingStr = prodInfo;
        int count = 0;
        
        while (!"".equals(remainingStr)) {
            String tmpStr;
            if (remainingStr.indexOf(",") == -1) {
                tmpStr = remainingStr;
                remainingStr = "";
            } else {
                tmpStr = remainingStr.substring(0, remainingStr.indexOf(","));
                remainingStr = remainingStr.substring(remainingStr.indexOf(",") + 1);
            }
            
            // Fields 4 (install path) and 8 (unique id) are not used
            if (count == 0) {
                productDataIndex = Integer.parseInt(tmpStr);
            } else if (count == 1) {
                legalName = tmpStr;
            } else if (count == 2) {
                versionNumber = tmpStr;
            } else if (count == 3) {
                installDate = tmpStr;
            } else if (count == 5) {
                displayInUninstaller = Integer.parseInt(tmpStr);
            } else if (count == 6) {
                productNumber = Integer.parseInt(tmpStr);
            } else if (count == 7) {
                release = tmpStr;
            } else if (count == 9) {
                previousSizeMb = Integer.parseInt(tmpStr);
            }
            
            count++;
        }
        
        MWProduct product = getInstance().i_createProduct(productNumber);
        product.setProductDataIndex(productDataIndex);
        product.setLegalName(legalName);
        product.setVersionNumber(versionNumber);
        product.setInstallDate(installDate);
        product.setPreviousInstalledByteSize(previousSizeMb * 1024 * 1024);
        product.setRelease(release);
        product.setDisplayInUninstaller(displayInUninstaller);
        product.setUniqueIdDefault();
        
        return product;
    }
    
    /** 
     * Create an MWProduct from the data in a prodinfo.enc text file.
     * 
     * If the file provided is not an archive with a prodinfo.enc file in it, 
     * or if the prodinfo.enc file is corrupt, this method returns null;
     *
     */
    public static MWProduct createProduct(final File archive) {
        
        String tmpdir = System.getProperty("java.io.tmpdir");
        if (tmpdir == null) {
            tmpdir = "C:\\temp\\";
        }
        if (!tmpdir.endsWith(File.separator)) {
            tmpdir += File.separator;
        }

        File tmpFile = new File(tmpdir);
        tmpFile.mkdirs();

        StringBuffer fileNameBuffer = new StringBuffer();
        FileOutputStream os = null;
        ZipFile zFile = null;
        long tmpCount = (new Date()).getTime();
        String tmpString = tmpdir + tmpCount + PRODINFO_ENC ;
        File temp = new File(tmpString);
        FileChannel fileChannel = null;
        
        try {
            zFile = new ZipFile(archive);
            ZipEntry rootEntry = zFile.getEntry(PRODINFO_ENC);


            if (rootEntry != null) {
                while (temp.exists()) {
                    tmpCount ++;
                    tmpString = tmpdir + tmpCount + PRODINFO_ENC;
                    temp = new File(tmpString);
                }

                InputStream is = zFile.getInputStream(rootEntry);
                ReadableByteChannel channel = Channels.newChannel(is);
                os = new FileOutputStream(tmpString);
                fileChannel = os.getChannel();
                long transfered;
                long position = 0;
                while ((transfered = fileChannel.transferFrom(channel, position, 1048576)) > 0) {
                    position += transfered;
                }

                is.close();
            }

        } catch (Throwable t) {
            //do nothing
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }            
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    Installer.getInstance().exception(e, false);
                }
            }
        }
        
        StringBuffer keyBuff = new StringBuffer(16);
        mwinstall.getKey(4, keyBuff);

        FileInputStream fis = null;
        DecodeInputStream dis = null;
        int amountRead;
        ByteArrayOutputStream baos = null;
        byte[] buf; 
        try {
            fis = new FileInputStream(tmpString);
            dis = new DecodeInputStream(fis, keyBuff, 4);
            baos = new ByteArrayOutputStream();
            buf = new byte[2048];
            while ((amountRead = dis.read(buf, 0, 2048)) != -1) {
                baos.write(buf, 0, amountRead);
            }
            fileNameBuffer.append(baos.toString());
            fis.close();
            dis.close();
        } catch (Throwable t) {
            return null;
        }              
        
        temp.delete(); // delete the temp file now that nothing is using it anymore
        return setUpProdinfoData(fileNameBuffer.toString(), archive);
        
    }
    
    /** Parse the string in the prodinfo.enc file, creating a corresponding product. */
    private static MWProduct setUpProdinfoData(final String prodData, final File archiveFile) {
        InstallerComponent component = new InstallerComponent();
        component.setArchiveFile(archiveFile);
        
        MWProduct product;
        int productNumber;
        String legalName;
        String version;
        int diskNum = -1;
        String flexName;
        String dependencies;
        int depNumber;
        String release;

        if ("".equals(prodData)) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(prodData);

        // Disk number could be anything so verify it's not a decimal (that won't have any meaning)
        try {
            String pDiskNum = st.nextToken();
            if (pDiskNum.indexOf('.') > -1) {
                return null;
            }
            diskNum = Integer.parseInt(pDiskNum);
        } catch (Throwable t) {
            return null;
        }

        // Now check product number
        try {
            productNumber = new Integer(st.nextToken()).intValue();
            product = getInstance().i_createProduct(productNumber);
            product.setDiskNumber(diskNum);
        } catch (Throwable t) {
            return null;
        }

        // Skip the product group identifier
        try {
            st.nextToken();
        } catch (Throwable t) {
            return null;
        }
        
        // Now verify product name
        try {
            legalName = st.nextToken();
        } catch (Throwable t) {
            return null;
        }
        
        // The '&' replacement is computed but not applied to the legal name
        int ampPos;
        if ((ampPos = legalName.indexOf('&')) > -1) {
            String ampName = legalName.substring(0, ampPos - 2) + " & " + legalName.substring(ampPos + 2);
        }
        product.setLegalName(legalName.replace('_', ' '));

        // Check that flex name exists
        try {
            flexName = st.nextToken();
        } catch (Throwable t) {
            return null;
        }
        product.setFlexNetFeatureName(flexName);
        
        // We need a version
        try {
            version = st.nextToken();
        } catch (Throwable t) {
            return null;
        }
        product.setVersionNumber(version.replace('_', ' '));
        
        // Key
        try {
            component.setKey(new Integer(st.nextToken()));
        } catch (Throwable t) {
            return null;
        }
        
        // Check sizes
        String sizes = "";
        int[] sizeArray;
        
        try {
            sizes = st.nextToken();
        } catch (Throwable t) {
            return null;
        }
        
        StringTokenizer subSt = new StringTokenizer(sizes, ",");
        sizeArray = product.getSizes();
        for (int i = 0; i < 9; i++) {
            try {
                sizeArray[i] = (new Integer(subSt.nextToken())).intValue();
            } catch (Throwable t2) {
                // Do nothing
                break;
            }
        }

        product.setSizes(sizeArray);
        ArrayOfInteger soDisk = new ArrayOfInteger();
        soDisk.setItem(sizeArray);
        component.setSizeOnDisk(soDisk);

        try {
            // Support package flag is read but not used
            st.nextToken();
            
            component.setFileName(st.nextToken());
            
            // Skip display order
            st.nextToken();
            
            // Release
            release = st.nextToken();
            product.setRelease(release);
        } catch (Throwable t) {
            return null;
        }

	if (st.hasMoreTokens()) { // dep list token is optional
            try {
		dependencies = st.nextToken();
		}
		catch (Throwable t) {
            	return null;
       		}

		String[] depStrings = dependencies.split(";");

		RelationshipContainer relationshipContainer = Installer.getRelationshipContainer();
		for (final String s : depStrings) {
			String[] depInfo = s.split(":");
			depNumber = Integer.parseInt(depInfo[0]);
			String name = depInfo[1].replace('_', ' ');
			String recVersion = depInfo[2];
			ProductRelationship rel = new ProductRelationship();
			rel.setUniqueId("Local::REQ::" + depNumber + "::" + recVersion);
			rel.setRelationshipType("REQ");
			rel.setRelatedSoftwareProduct("Local::" + depNumber + "::" + name + "::" + recVersion);
			relationshipContainer.addRelationship(rel);
			product.addRelationship(rel);
		}
	}

        ArrayOfString arr = new ArrayOfString();
        String[] anArray = new String[1];
        anArray[0] = util.getArch();
        arr.setItem(anArray);
        component.setArchitectureIds(arr);
        String componentID = "Local::" + product.getProductNumber() + "::" + product.getVersionNumber() + "::" + System.currentTimeMillis();
        component.setUniqueId(componentID);
        product.addComponentID(componentID);
        Installer.getComponentContainer().addComponent(component);
        product.setUniqueIdDefault();
        return product;
    }
             
    /** Create an MWProduct with the specified product number. */
    public static MWProduct createProduct(final int productNumber) {
        return getInstance().i_createProduct(productNumber);
    }

    /**
     * This method is only to be used by the static "creator" methods
     * above. Products that vary among OS's or between 32/64-bit archs are handled by the
     * MWProductFactoryWin.i_createProduct() method, and the corresponding subclass overrides.
     */
    protected abstract MWProduct i_createProduct(final int productNumber);

    /** Getter method for the MWProductFactory. */
    public static MWProductFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /** Singleton setup. */
    private static class SingletonHolder {
        public static final MWProductFactory INSTANCE = createMWProductFactory();
        
        private static MWProductFactory createMWProductFactory() {
            String arch = util.getArch();
            
            if ("win32".equalsIgnoreCase(arch)) {
                return new MWProductFactoryWin32();
            } else if ("win64".equalsIgnoreCase(arch)) {
                return new MWProductFactoryWin64();
            } else {
                throw new Error("Unsupported architecture!");
            }
        }
    }
    
    /** Hide constructor for singleton use. */
    protected MWProductFactory() {
        // Do nothing.
    }
}
