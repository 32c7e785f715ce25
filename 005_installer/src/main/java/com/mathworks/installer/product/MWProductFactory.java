/*
 * Builds product objects from five kinds of input: web-service SoftwareProduct and Software
 * records, XML Product attributes, comma-separated record strings, and archive files holding an
 * encoded prodinfo.enc entry. Every path first calls createProduct(int), which hands the product
 * number to a singleton subclass chosen once by architecture, and then fills the new object
 * through its setters. The archive path extracts the entry to a temp file, decodes it, and passes
 * the text to setUpProdinfoData. That method tokenizes the text and registers an
 * InstallerComponent and any REQ relationships in the Installer's shared containers.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DecodeInputStream;
import com.mathworks.installer.Installer;
import com.mathworks.installer.InstallerComponent;
import com.mathworks.installer.ProductRelationship;
import com.mathworks.installer.RelationshipContainer;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.ChannelUser;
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
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;

/*
 *  Interface class used as Factory to instantiate MWProductDefault-derived classes
 */
public abstract class MWProductFactory implements ChannelUser
{
    /**
     *  Method used to create a Product Instance
     *  @param softwareProduct
     */
    public static final MWProduct createProduct( SoftwareProduct softwareProduct )
    {
        // The product number alone picks the concrete class; every other field is copied in
        // afterwards by the setters below.
        MWProduct p = MWProductFactory.createProduct( softwareProduct.getProductNumber() );

        // Copies the component id array into a list, because setComponentIds takes a list.
        String[] strings = softwareProduct.getComponentIds();
        ArrayList<String> tmp = new ArrayList<String>();

        for(String id : strings)
        {
            tmp.add(id);
        }

        strings = softwareProduct.getRelationshipIds();
        ArrayList<String> a = new ArrayList<String>();

        for(String id : strings)
        {
            a.add(id);
        }

        p.setComponentIds( tmp );
        p.setFlexNetFeatureName( softwareProduct.getFeatureName() );
        p.setLegalName( softwareProduct.getLegalName() );
        p.setSoftwareType( softwareProduct.getSoftwareType() );
        p.setUniqueId( softwareProduct.getUniqueId() );
        p.setVersionNumber( softwareProduct.getVersionNumber() );
        p.setEntitlementStatus( softwareProduct.getEntitlementStatus() );

        return p;
    }

    /**
     *  Method used to create a Product Instance
     *  @param software
     */
    public static final MWProduct createProduct( Software software )
    {
        // The bit number serves as the product number here.
        MWProduct p = MWProductFactory.createProduct( software.getBitNumber() );

        p.setFlexNetFeatureName( software.getFlexName() );
        p.setLegalName( software.getLegalName() );
        p.setSoftwareType( software.getSoftwareType() );
        p.setVersionNumber( software.getVersion() );

        return p;
    }

    /**
     *  Method used to create a Product Instance
     *  @param attributes - XML-Parsed <Product> node Attributes
     */
    public static final MWProduct createProduct( Attributes attributes )
    {
        // A missing attribute keeps these defaults, so a Product node without a bit attribute
        // becomes product number 0.
        String  legalName = "", versionNumber = "", flexName = "", release = "";
        int     bitNumber = 0;

        // get the data
        for ( int x = 0; x < attributes.getLength(); ++x )
        {
            String strValue = attributes.getValue( x );
            String strName = attributes.getQName( x );

            // Attribute names are matched ignoring case, unknown names are skipped, and a repeated
            // name overwrites the earlier value.
            if ( "name".equalsIgnoreCase( strName ) )
            {
                legalName = strValue;
            }
            else if ( "version".equalsIgnoreCase( strName ) )
            {
                versionNumber = strValue;
            }
            else if ( "bit".equalsIgnoreCase( strName ) )
            {
                // A non-numeric bit throws NumberFormatException out of this method.
                bitNumber = Integer.parseInt( strValue );
            }
            else if ( "flexName".equalsIgnoreCase( strName ) )
            {
                flexName = strValue;
            }
            else if ( "release".equalsIgnoreCase( strName ) )
            {
                release = strValue;
            }
        }
        MWProduct p = MWProductFactory.createProduct( bitNumber );

        p.setLegalName( legalName );
        p.setVersionNumber( versionNumber );
        p.setFlexNetFeatureName( flexName );
        p.setRelease( release );
        p.setUniqueIdDefault();

        // Of the overloads, this is the only one that adds the product to the shared product
        // container.
        Installer.getProductContainer().addProduct(p);
        return p;
    }

    /**
     *  Method used to create a Product Instance
     *  Factory method to return Product based on input string
     *  Pattern of Input String is:
     *  (int) prodDataIndex,(String) name,(String) version,(String) installDate,(String) <unused>,(int) displayInUninstaller,(int) bit,(String) release,(String) <unused>,(int) previous size in MB
     */
    public static final MWProduct createProduct( String av )
    {
        // The loop cuts one field per comma and counts fields in i, for example "3,Foo,1.0" sets
        // prodDataIndex 3, legalName "Foo" and versionNumber "1.0", after which tmp is "" and the
        // loop stops. Fields past index 9 are ignored, and absent fields keep the null or -1
        // defaults.
        String tmp = av;

        String legalName = null, versionNumber = null, installDate = null, release = null;
        int bitNumber = -1, prodDataIndex = -1, prevInstByteSize = -1;

        //parse input "av"
        int i = 0;
        int displayInUninstaller = 0;
        while( !"".equals( tmp ) )
        {
            String subStr = null;
            // With no comma left, the rest of the string is the final field.
            if ( tmp.indexOf( "," ) == -1 )
            {
                subStr = tmp;
                tmp = "";
            }
            else
            {
                int index = (tmp.indexOf( "," ));
                subStr = tmp.substring( 0, index );
                // Two adjacent commas produce an empty field, which is accepted for text fields
                // but throws NumberFormatException for the integer fields.
                tmp = tmp.substring( index + 1 );
            }
            if ( i == 0 )
            {
                prodDataIndex = Integer.parseInt( subStr );
            }
            else if ( i == 1 )
            {
                legalName = subStr;
            }
            else if ( i == 2 )
            {
                versionNumber = subStr;
            }
            else if ( i == 3 )
            {
                installDate = subStr;
            }
            else if ( i == 4 )
            {
                // unused field
            }
            else if ( i == 5 )
            {
                displayInUninstaller = Integer.parseInt( subStr );
            }
            else if ( i == 6 )
            {
                bitNumber = Integer.parseInt( subStr );
            }
            else if ( i == 7 )
            {
                release = subStr;
            }
            else if ( i == 8 )
            {
                // unused field
            }
            else if ( i == 9 )
            {
                prevInstByteSize = Integer.parseInt( subStr );  // the previous size is assumed to be in MB
            }
            ++i;
        }

        // now based on the bitno, create the appropriate product
        MWProduct p = createProduct( bitNumber );

        // and initialize it with the prod-data
        p.setProductDataIndex( prodDataIndex );
        // If the record has fewer than seven fields, bitNumber stays -1 and is passed on as the
        // product number.
        p.setLegalName( legalName );
        p.setVersionNumber( versionNumber );
        p.setInstallDate( installDate );

        // For example, 5 MB is stored as 5 * 1024 * 1024 = 5242880 bytes; an absent tenth field
        // leaves -1, which becomes -1048576.
        p.setPreviousInstalledByteSize( prevInstByteSize * 1024 * 1024 ); // convert MB to bytes

        p.setRelease( release );
        // Stays 0 unless the sixth field is present.
        p.setDisplayInUninstaller( displayInUninstaller );
        p.setUniqueIdDefault();

        return p;
    }

    /**
     * Returns null when the archive has no prodinfo.enc entry, because no temp file is written and
     * opening it below fails. It also returns null when decoding fails or when setUpProdinfoData
     * rejects the text.
     */
    public static MWProduct createProduct(File archiveFile) {
        // The temp file name is the temp directory string, then the current time in milliseconds,
        // then "prodinfo.enc", with no separator added between them.
        String strTmp = System.getProperty("java.io.tmpdir");
        if (strTmp == null) {
            strTmp = "C:\\temp\\";
        }
        // Creates the temp directory if needed so the FileOutputStream below can open.
        new File(strTmp).mkdirs();

        StringBuffer strProdinfo = new StringBuffer();

        FileOutputStream fos = null;
        ZipFile zipFile = null;
        long lTime = (new Date()).getTime();
        String strNewFile = strTmp + lTime + "prodinfo.enc";
        File f = new File(strNewFile);
        FileChannel fci = null;

        try {
            zipFile = new ZipFile(archiveFile);
            ZipEntry entry = zipFile.getEntry("prodinfo.enc");
            if (entry != null) {
                // Raises the timestamp until the name is unused, so an existing file is never
                // overwritten; for example, a taken "1000prodinfo.enc" moves on to
                // "1001prodinfo.enc".
                while (f.exists()) {
                    ++lTime;
                    strNewFile = strTmp + lTime + "prodinfo.enc";
                    f = new File(strNewFile);
                }
                InputStream zipin = zipFile.getInputStream(entry);
                ReadableByteChannel rbc = Channels.newChannel(zipin);
                fos = new FileOutputStream(strNewFile);
                fci = fos.getChannel();
                // Copies in chunks of up to 1048576 bytes at a growing file offset, and stops when
                // transferFrom moves no bytes.
                long lOffset = 0, lCount = 1048576;
                long lAmountWritten = 0;
                while ((lAmountWritten = fci.transferFrom(rbc, lOffset, lCount)) > 0) {
                    lOffset += lAmountWritten;
                }
                zipin.close();
            }
        } catch (Throwable t) {
            // eat it as IOException rises to here.
        }

        finally {
            // Each resource is closed on its own, and a failed close is reported through
            // Installer.exception without stopping the later closes.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (fci != null) {
                try {
                    fci.close();

                } catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }

        // The key buffer is filled by mwinstall.getKey for block 4, and the same block number is
        // passed to DecodeInputStream, so the two must match.
        StringBuffer key = new StringBuffer(16);
        int block = 0x04;
        mwinstall.getKey(block, key);

        // decrypt the extracted file

        FileInputStream inputStream;
        try {
            // When the entry was missing, this open fails and the method returns null.
            inputStream = new FileInputStream(strNewFile);
            DecodeInputStream decodeInputStream = new DecodeInputStream(inputStream, key, block);
            final byte[] readBuf = new byte[2048];
            int iRead = 0;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads the decoded bytes in 2048-byte chunks, and toString converts them with the
            // platform default charset.
            while ((iRead = decodeInputStream.read((byte[]) readBuf, 0, 2048)) != -1) {
                baos.write((byte[]) readBuf, 0, iRead);
            }
            strProdinfo.append(baos.toString());

            //deinit the decoder
            inputStream.close();
            decodeInputStream.close();

        } catch (Throwable t) {
            return null;
        }

        // The temp file is removed only after it has been fully read.
        f.delete();

        // Empty decoded text makes setUpProdinfoData return null.
        return setUpProdinfoData(strProdinfo.toString(), archiveFile);
    }

    /**
     * Reads whitespace-separated tokens in a fixed order: disk number, product id, an unused
     * token, legal name, feature name, version, component key, comma-separated sizes, a flag, file
     * name, an unused token, release, and optional requirements. Any missing or non-numeric
     * required token returns null.
     */
    private static MWProduct setUpProdinfoData(String data, File archiveFile) {
        InstallerComponent c = new InstallerComponent();
        // The component is built up front but is added to the component container only at the end,
        // once every required token has parsed.
        c.setArchiveFile(archiveFile);

        if ("".equals(data)) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(data);
        int diskNumber = -1;

        try {
            String s = st.nextToken();
            // For example, "2" is accepted as the disk number and "2.1" is rejected.
            if (s.indexOf(".") > -1) {
                return null; // we do not support float disk-names, we'll force out classic numbers.
            }
            diskNumber = Integer.parseInt(s);
        } catch (Throwable t) {
            return null;
        }

        MWProduct p = null;
        String legalName;
        try {
            String key = st.nextToken();
            int prodID = new Integer(key).intValue();
            p = MWProductFactory.createProduct(prodID);

            p.setDiskNumber(diskNumber);

            st.nextToken(); // token not used

            legalName = st.nextToken();
        } catch (Throwable t) {
            return null;
        }

        int index;
        if ((index = legalName.indexOf("&")) > -1) {
            String spacedName = legalName.substring(0, index - 2) + " & " + legalName.substring(index + 2);
        }

        // Tokens cannot hold spaces, so underscores stand for them, for example "Foo_Bar" becomes
        // "Foo Bar".
        p.setLegalName(legalName.replace('_', ' '));

        String version;
        try {
            p.setFlexNetFeatureName(st.nextToken());

            version = st.nextToken();
        } catch (Throwable t) {
            return null;
        }

        p.setVersionNumber(version.replace('_', ' '));

        String size;
        try {
            // The component key must be an integer token.
            c.setKey(new Integer(st.nextToken()));

            // Prepopulate Disksize
            size = st.nextToken();
        } catch (Throwable t) {
            return null;
        }

        // Fills the product's own sizes array in place from up to nine comma-separated integers.
        // For example, "10,20" sets entries 0 and 1 and leaves the rest as they were.
        StringTokenizer sizeToken = new StringTokenizer(size, ",");
        int[] sizes = p.getSizes();

        // read up to 9 sizes, stopping at the first missing or invalid one
        for (int i = 0; i < 9; i++) {
            try {
                sizes[i] = new Integer(sizeToken.nextToken()).intValue();
            } catch (Throwable t) {
                break;
            }
        }
        p.setSizes(sizes);
        // The product and the component receive the same array object.
        c.setSizeOnDisk(sizes);

        try {
            if ("1".equals(st.nextToken())) {
            }
            // The file name is the token that follows the flag token.
            c.setFileName(st.nextToken());
            st.nextToken(); // token not used
            p.setRelease(st.nextToken());
        } catch (Throwable t) {
            return null;
        }

        // Requirements have the form number:name:version with ';' between entries. An entry that
        // is not numeric or has fewer than three parts throws out of this method instead of
        // returning null.
        if (st.hasMoreTokens()) {
            String reqs;
            try {
                reqs = st.nextToken();
            } catch (Throwable t) {
                return null;
            }
            String[] deps = reqs.split(";");

            RelationshipContainer rc = Installer.getRelationshipContainer();

            for (String s : deps) {
                String[] d = s.split(":");

                int prodnumber = Integer.parseInt(d[0]);
                String protey = d[1].replace('_', ' ');
                String depVersion = d[2];

                ProductRelationship pr = new ProductRelationship();
                // For example, "1:Foo_Bar:7.5" yields the id "Local::REQ::1::7.5" and the related
                // product "Local::1::Foo Bar::7.5".
                pr.setUniqueId("Local::REQ::" + prodnumber + "::" + depVersion);
                pr.setRelationshipType("REQ");
                pr.setRelatedSoftwareProduct("Local::" + prodnumber + "::" + protey + "::" + depVersion);

                // Each relationship is stored both in the shared container and on the product.
                rc.addRelationship(pr);

                p.addRelationship(pr);
            }
        }

        String[] archIDs = new String[1];
        // The component lists only the current architecture.
        archIDs[0] = util.getArch();
        c.setArchitectureIds(archIDs);

        // For example, product 5 with version "7.5" gives "Local::5::7.5::" followed by the
        // current milliseconds, so repeated loads of the same product get distinct component ids.
        String uniqueId = "Local::" + p.getProductNumber() + "::" + p.getVersionNumber() + "::" + System.currentTimeMillis();
        c.setUniqueId(uniqueId);
        p.addComponentID(uniqueId);

        Installer.getComponentContainer().addComponent(c);

        p.setUniqueIdDefault();
        return p;
    }

    /**
     *  Method used to create a Product Instance based on a specific
     *  product-number; used internally by the disparate creates
     *  @param prodNo - the product number
     */
    public static final MWProduct createProduct( int prodNo )
    {
        // The first call loads SingletonHolder, which builds the architecture-specific factory.
        return getInstance().i_createProduct( prodNo );
    }

    /**
     *  Interface method used by Concrete Classes of MWProductFactory to return
     *  interface-specific MWProductDefault derivations
     *
     *  @param prodNo   - the product number
     *
     *  @return         - a Concrete Class derivation of MWProductDefault unique to the platform
     */
    protected abstract MWProduct i_createProduct( int prodNo );

    /**
     *  Singleton Access method for MWProductFactory Instance
     *
     *  @return the appropriate MWProductFactory (one of
     *          {MWProductFactoryWin32, MWProductFactoryWin64})
     */
    public static MWProductFactory getInstance()
    {
        // The holder class is initialized lazily and only once by the JVM, so no locking is
        // needed.
        return SingletonHolder.instance;
    }

    /**
     *  Singleton enforcement
     */
    private static class SingletonHolder
    {
        /**
         *  The one-and-only-one Instance of the class
         */
        public static final MWProductFactory instance = createMWProductFactory();

        /**
         *  Singleton creation method
         *
         *  @return - alas one-and-only
         */
        private static MWProductFactory createMWProductFactory()
        {
            // Only "win32" and "win64", matched ignoring case, are accepted. Any other value
            // throws an Error during class initialization, which reaches the first caller as
            // ExceptionInInitializerError and later callers as NoClassDefFoundError.
            String arch = util.getArch();

            if ( "win32".equalsIgnoreCase( arch ) )
            {
                return new MWProductFactoryWin32();
            }
            else if ( "win64".equalsIgnoreCase( arch ) )
            {
                return new MWProductFactoryWin64();
            }
            throw new Error( "Unsupported architecture!" );
        }
    }

    /**
     * Only subclasses are instantiated.
     */
    protected MWProductFactory()
    {
    }
}
