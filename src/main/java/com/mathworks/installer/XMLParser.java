/*
 * Parses product XML with SAX into a list of MWProduct objects, which read returns as an iterator.
 * Start and end events share the current product, component, dependency and text buffers, and the
 * reading flags send character data to the element being read. A componentID element creates a
 * local ID inside its product and records it in compIDMap. A Component element later looks up its
 * id attribute there and copies disk, key and size data onto every product already closed that
 * carries that ID, also registering an InstallerComponent. Dependencies go both to the global
 * relationship container and to the current product.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
XMLParser - XML Parser for products
*/
final class XMLParser extends DefaultHandler {

    private MWProduct currentProduct;
    private Component currentComponent;
    private ProductRelationship currentDependency;
    /**
     * Text buffers that grow across characters calls and are reset to "" when their element
     * closes.
     */
    private String currentArch =  "", currentSize = "", currentID = "";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    /**
     * Keeps the last cluster attribute seen, so a size element without one reuses the previous
     * value.
     */
    private int clusterSize = 0;
    private boolean readingID = false, readingArch = false,
            readingSize = false;
    private ArrayList<MWProduct> products = new ArrayList<MWProduct>(
            128);
    // Define XML tags
    private static final String PRODUCT = "product"; //$NON-NLS-1$
    private static final String COMPONENT = "Component"; //$NON-NLS-1$
    private static final String COMPONENTID = "componentID"; //$NON-NLS-1$
    private static final String ARCH = "arch"; //$NON-NLS-1$
    private static final String SIZE = "size"; //$NON-NLS-1$
    private static final String CLUSTER = "cluster";//$NON-NLS-1$
    private static final String DEPENDENCY = "dependency";//$NON-NLS-1$
    /**
     * Maps raw componentID text to its local ID, and the first product to name an ID fixes it. For
     * example, "42" seen first in a product whose filtered legal name is "Foo" gives
     * "Local::42Foo", and later products naming "42" reuse that string.
     */
    private Map<String, String> compIDMap = new HashMap<String, String>();
    
    /**
     * Read XML and parse data into MWProduct objects.
     * 
     * @param inputStream
     * @return Iterator over all stored products 
     */
    Iterator<MWProduct> read(InputStream inputStream) {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Turns off DTD validation, and external general and parameter entities are not
            // resolved.
            parserFactory.setValidating(false);
            // Do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(this);
            // As error handler, DefaultHandler ignores recoverable errors and throws on fatal
            // ones, which land in the catch below.
            xmlReader.setErrorHandler(this);
            xmlReader.parse(new InputSource(inputStream));

        } catch (Throwable ex) {
            final Installer app = Installer.getInstance();
            app.exception(ex, false);
        }
        return products.iterator();
    }
    
    /**
      * Event Handler
      * 
      * @param namespaceURI
      * @param lName
      * @param qName
      * @param attrs
      */
    @Override
    public void startElement(
        String namespaceURI,
            String lName,
            String qName,
            Attributes attrs) {
        // Tags are matched by qualified name, ignoring case, and unknown tags are skipped.
        if (qName.equalsIgnoreCase(PRODUCT)) {
            currentProduct = MWProductFactory.createProduct(attrs);
        } else if (qName.equalsIgnoreCase(COMPONENT)) {
            currentComponent = new Component(attrs);
        } else if (qName.equalsIgnoreCase(COMPONENTID)) {
            readingID = true;
        } else if (qName.equalsIgnoreCase(ARCH)) {
            readingArch = true;
        } else if (qName.equalsIgnoreCase(SIZE)) {
            readingSize = true;
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getQName(i).equalsIgnoreCase(CLUSTER)) {
                    // A non-numeric cluster value throws NumberFormatException, which ends the
                    // parse in read.
                    clusterSize = Integer.parseInt(attrs.getValue(i));
                }
            }
        } else if (qName.equalsIgnoreCase(DEPENDENCY)) {
            currentDependency = getDependency(attrs);
        }        
    }
    
    /**
     * getDependency - create a new ProductRelationship (dependency) object and populate it
     * from the attributes.  Missing attributes keep their default values.
     * @param attrs
     * @return the new "requires" relationship
     */
    private static ProductRelationship getDependency(Attributes attrs) {
        // Missing attributes keep these defaults: empty name and version, and bit -1. A
        // non-numeric bit value throws out of the parse.
        String name = ""; //$NON-NLS-1$
        int bitNumber = -1;
        String version = ""; //$NON-NLS-1$
        for (int i = 0; i < attrs.getLength(); i++) {
            String qName = attrs.getQName(i);
            if ("name".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                name = attrs.getValue(i);
            } else if ("bit".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                bitNumber = Integer.parseInt(attrs.getValue(i));
            } else if ("version".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                version = attrs.getValue(i);
            }
        }
        ProductRelationship dep = new ProductRelationship();
        // For example, bit 3, name Foo and version 1.0 give "Local::3::Foo::1.0" and the unique ID
        // "Local::REQ::3::1.0". The name is not part of the unique ID, so dependencies with the
        // same bit and version share it.
        dep.setRelatedSoftwareProduct("Local::"+bitNumber+"::"+name+"::"+version);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
        dep.setRelationshipType("REQ"); //$NON-NLS-1$
        dep.setUniqueId("Local::REQ::"+bitNumber+"::"+version);  //$NON-NLS-1$  //$NON-NLS-2$

        return dep;
    }
    
    /**
      * Event Handler
      * 
      * @param ch
      * @param start
      * @param length
      */
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver an element's text in several chunks, so each chunk is appended. Arch
        // takes precedence, then size, then ID.
        if (readingArch)
            currentArch = currentArch.concat(new String(ch, start, length));
        else if (readingSize)
            currentSize = currentSize.concat(new String(ch, start, length));
        else if (readingID)
            currentID = currentID.concat(new String(ch, start, length));
    }
    
    /**
      * Event Handler
      * 
      * @param namespaceURI
      * @param sName
      * @param qName
      */
    @Override
    public void endElement(String namespaceURI, String sName, String qName) {
        if (qName.equalsIgnoreCase(PRODUCT)) {
            // A product joins the list only when it closes, so Component data can only reach
            // products that closed earlier.
            products.add(currentProduct);
        } else if (qName.equalsIgnoreCase(COMPONENT)) {
            currentComponent.storeData();
        } else if (qName.equalsIgnoreCase(ARCH)) {
            currentComponent.addArch(currentArch);
            currentArch = ""; //$NON-NLS-1$
            readingArch = false;
        } else if (qName.equalsIgnoreCase(SIZE)) {
            // The size text is parsed as an int and stored under the current cluster. A
            // non-numeric value ends the parse.
            currentComponent.addSize(clusterSize, Integer
                    .parseInt(currentSize));
            currentSize = ""; //$NON-NLS-1$
            readingSize = false;
        } else if (qName.equalsIgnoreCase(COMPONENTID)) {
            String id;
            // componentID needs a current product, since a new ID is built from that product's
            // filtered name.
            if (compIDMap.containsKey(currentID))
                id = compIDMap.get(currentID);
            else {
                id = "Local::" + currentID + currentProduct.getLegalNameFiltered();  //$NON-NLS-1$
                compIDMap.put(currentID, id);
            }
            currentProduct.addComponentID(id);
            currentID = ""; //$NON-NLS-1$
            readingID = false;
          } else if (qName.equalsIgnoreCase(DEPENDENCY)) {
              // The global container and the current product share the same relationship object.
              Installer.getRelationshipContainer().addRelationship(
            		  currentDependency);
              currentProduct.addRelationship(currentDependency);
        }

    }

    /**
     * Collects one Component element's attributes, architectures and per-cluster sizes until
     * storeData runs at its end tag.
     */
    private final class Component {

        private String name = ""; //$NON-NLS-1$
        private int key = 0;
        private String idString = ""; //$NON-NLS-1$
        /**
         * Disk defaults to 1, so a Component without a cd attribute is never stored.
         */
        private int diskNum = 1;
        private final ArrayList<String> archArray = new ArrayList<String>();
        private final HashMap<Integer, Integer> sizeMap = new HashMap<Integer, Integer>(
                16);

        Component(Attributes attrs) {
            // A bad number aborts the loop, so any attributes after it keep their defaults.
            try {
                for (int i = 0; i < attrs.getLength(); i++) {
                    String qName = attrs.getQName(i);
                    if ("name".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                        name = attrs.getValue(i);
                    } else if ("key".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                        key = Integer.parseInt(attrs.getValue(i));
                    } else if ("id".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                        idString = attrs.getValue(i);
                    } else if ("cd".equalsIgnoreCase(qName)) { //$NON-NLS-1$
                        diskNum = Integer.parseInt(attrs.getValue(i));
                    }
                }
            } catch (Throwable t) {
                // ignore malformed attributes
            }

        }

        private void addArch(String s) {
            archArray.add(s);
        }

        private String[] getArchitectures() {
            String[] archs;
            Object[] strings = archArray.toArray();
            archs = new String[strings.length];
            for (int i = 0; i < strings.length; i++)
                archs[i] = (String) strings[i];
            return archs;
        }

        private void addSize(int cluster, int size) {

            // A repeated cluster overwrites the earlier size.
            sizeMap.put(cluster, size);
        }

        private void storeData() {
            // The id attribute is resolved through compIDMap to the local ID created by the
            // componentID elements.
            String id = compIDMap.get(idString);
            // Don't store data for first-disk components
            if (diskNum == 1)
                return;
            // Every closed product carrying the ID is updated and gets its own InstallerComponent.
            // A null entry ends the scan.
            for (MWProduct prod:products) {
                //Problem with XML file; fail silently
                if (prod == null)
                    return;
                if (prod.hasComponentID(id)) {
                    prod.setEncryptionKey(key);
                    prod.setDiskNumber(diskNum);
                    int j;
                    // Sizes go into nine slots in ascending cluster order, and unused slots stay
                    // 0. For example, clusters 4096→10 and 512→30 give [30, 10, 0, ...].
                    int[] sizeArray = new int[9];
                    ArrayList<Integer> keys =
                        new ArrayList<Integer>(sizeMap.keySet());
                    Collections.sort(keys);
                    for (j = 0; j < keys.size(); j++)
                        sizeArray[j] =
                            sizeMap.get(keys.get(j));
                    prod.setSizes(sizeArray);

                    // Create new Installer Component
                    InstallerComponent myComp = new InstallerComponent();
                    myComp.setKey(key);
                    myComp.setSizeOnDisk(sizeArray);
                    myComp.setFileName(name);
                    myComp.setArchitectureIds(getArchitectures());
                    myComp.setUniqueId(id);
                    Installer.getComponentContainer().addComponent(myComp);
                }

            }
        }
    }


}
