/*
 * Parses a product-description XML stream with SAX into product objects, and registers their
 * dependencies and components in the installer's shared containers. The handler is stateful.
 * startElement creates the current product, component or dependency, or raises a reading flag.
 * characters appends text while a flag is up, and endElement consumes that text, resets it and
 * lowers the flag. Component IDs become "Local::" unique IDs, shared across products through
 * compIDMap. A component's data is stored only when its closing tag arrives, and only into
 * products already listing its ID. products and compIDMap are only ever filled, so a second read
 * on one instance also returns the earlier products.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.mlwebservices.productversions.Relationship;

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

final class XMLParser extends DefaultHandler {
    private MWProduct currentProduct;
    private Component currentComponent;
    private Relationship currentDependency;
    /**
     * Text buffers for the element being read. SAX may deliver one element's text in several
     * chunks, so chunks are appended here and reset to "" in endElement.
     */
    private String currentArch = "";
    private String currentSize = "";
    private String currentID = "";
    /**
     * Set only when a size element carries a cluster attribute and never reset. A size without the
     * attribute reuses the previous value, which is 0 before any is seen.
     */
    private int clusterSize = 0;
    /**
     * characters checks these flags in the order arch, size, ID, so only one buffer receives a
     * given chunk.
     */
    private boolean readingID = false;
    private boolean readingArch = false;
    private boolean readingSize = false;
    private ArrayList<MWProduct> products;
    private final static String PRODUCT = "product";
    private final static String COMPONENT = "Component";
    private final static String COMPONENTID = "componentID";
    private final static String ARCH = "arch";
    private final static String SIZE = "size";
    private final static String CLUSTER = "cluster";
    private final static String DEPENDENCY = "dependency";
    /**
     * Maps raw componentID text to the unique ID made the first time it was seen. For example, raw
     * "abc" first met under a product whose filtered legal name is "X" becomes "Local::abcX", and
     * every later product listing "abc" gets "Local::abcX" too.
     */
    private Map<String, String> compIDMap;

    XMLParser() {
        super();
        products = new ArrayList<MWProduct>(128);
        compIDMap = new HashMap<String, String>();
    }

    /**
     * Any failure, including malformed XML or a bad number, is reported and swallowed. The
     * returned iterator then holds only the products whose closing tags were reached before the
     * failure.
     */
    Iterator<MWProduct> read(InputStream inputStream) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);

            SAXParser sax = factory.newSAXParser();
            XMLReader reader = sax.getXMLReader();
            try {
                // external entities are not resolved
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored) {
                // parser does not support these features
            }
            reader.setContentHandler(this);
            // DefaultHandler ignores warnings and recoverable errors but rethrows fatal errors,
            // which end parse and land in the outer catch.
            reader.setErrorHandler(this);
            reader.parse(new InputSource(inputStream));
        }
        catch (Throwable ex) {
            Installer.getInstance().exception(ex, false);
        }

        // The iterator is over the live list, so a later read on this instance would change what
        // it walks.
        return products.iterator();
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attribs) {
        // Elements are matched by their qualified name, ignoring case. The namespace URI and local
        // name are not used.
        if (name.equalsIgnoreCase(PRODUCT)) {
            currentProduct = MWProductFactory.createProduct(attribs);
        }
        else if (name.equalsIgnoreCase(COMPONENT)) {
            currentComponent = new Component(attribs);
        }
        else if (name.equalsIgnoreCase(COMPONENTID)) {
            readingID = true;
        }
        else if (name.equalsIgnoreCase(ARCH)) {
            readingArch = true;
        }
        else if (name.equalsIgnoreCase(SIZE)) {
            readingSize = true;

            for (int index=0; index<attribs.getLength(); index++) {
                String attribName = attribs.getQName(index);
                if (attribName.equalsIgnoreCase(CLUSTER)) {
                    // A non-numeric cluster value throws NumberFormatException out of the handler,
                    // which aborts the whole parse.
                    clusterSize = Integer.parseInt(attribs.getValue(index));
                }
            }
        }
        else if (name.equalsIgnoreCase(DEPENDENCY)) {
            // Built when the element opens, so endElement can register the finished dependency and
            // attach it to the current product.
            currentDependency = getDependency(attribs);
        }
    }


    /**
     * Builds a required-relationship record from a dependency element's name, bit and version
     * attributes. For name=matlab, bit=64, version=7.5 the related product is
     * "Local::64::matlab::7.5" and the unique ID is "Local::REQ::64::7.5". A missing bit stays -1
     * and a missing string stays "". The unique ID omits the name, so dependencies with equal bit
     * and version share one ID.
     */
    private static Relationship getDependency(Attributes attribs) {
        String mspName = ""; // e.g. matlab
        int arch = -1;       // e.g. 64
        String mspVersion = "";
        String attributeName;

        for (int index=0; index<attribs.getLength(); index++) {
            attributeName = attribs.getQName(index);
            if ("name".equalsIgnoreCase(attributeName)) {
                mspName = attribs.getValue(index);
            }
            else if ("bit".equalsIgnoreCase(attributeName)) {
                arch = Integer.parseInt(attribs.getValue(index));
            }
            else if ("version".equalsIgnoreCase(attributeName)) {
                mspVersion = attribs.getValue(index);
            }
        }

        Relationship dependency = new Relationship();
        dependency.setRelatedSoftwareProduct("Local::" + arch + "::" + mspName + "::" + mspVersion);
        dependency.setRelationshipType("REQ");
        dependency.setUniqueId("Local::REQ::" + arch + "::" + mspVersion);

        return dependency;
    }


    @Override
    public void characters(char[] chars, int start, int length) {
        // Text outside arch, size and componentID elements is ignored because no flag is set then.
        if (readingArch) {
            currentArch = currentArch.concat(new String(chars, start, length));
        }
        else if (readingSize) {
            currentSize = currentSize.concat(new String(chars, start, length));
        }
        else if (readingID) {
            currentID = currentID.concat(new String(chars, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (name.equalsIgnoreCase(PRODUCT)) {
            products.add(currentProduct);
        }
        else if (name.equalsIgnoreCase(COMPONENT)) {
            // Runs at the closing tag, after the nested arch and size elements have filled the
            // component's lists.
            currentComponent.storeData();
        }
        else if (name.equalsIgnoreCase(ARCH)) {
            currentComponent.addArch(currentArch);
            currentArch = "";
            readingArch = false;
        }
        else if (name.equalsIgnoreCase(SIZE)) {
            // The whole collected size text must parse as an int. Surrounding whitespace or empty
            // text throws NumberFormatException and stops the parse.
            currentComponent.addSize(clusterSize, Integer.parseInt(currentSize));
            currentSize = "";
            readingSize = false;
        }
        else if (name.equalsIgnoreCase(COMPONENTID)) {
            final String uniqueID;

            if (compIDMap.containsKey(currentID)) {
                uniqueID = compIDMap.get(currentID);
            }
            else {
                // Uses currentProduct, so a componentID element must appear inside a product.
                uniqueID = "Local::" + currentID + currentProduct.getLegalNameFiltered();
                compIDMap.put(currentID, uniqueID);
            }

            currentProduct.addComponentID(uniqueID);
            currentID = "";
            readingID = false;
        }
        else if (name.equalsIgnoreCase(DEPENDENCY)) {
            // The dependency goes into the global relationship container, and the product keeps
            // only its unique ID.
            Installer.getRelationshipContainer().addRelationship(currentDependency);
            currentProduct.addRelationshipID(currentDependency.getUniqueId());
        }
    }


    /**
     * Holds one Component element's data. name, type, key, id and cd attributes are read from the
     * start tag, and architectures and sizes are added from child elements. Only a type of 0 marks
     * the component as a patch. diskNum defaults to 1.
     */
    private final class Component {
        private String name = "";
        private boolean patch = false;
        private int key = 0;
        private String idString = "";
        private int diskNum = 1;
        private final ArrayList<String> archArray;
        private final HashMap<Integer, Integer> sizeMap;

        Component(Attributes attribs) {
            int i;

            archArray = new ArrayList<String>();
            sizeMap = new HashMap<Integer, Integer>(16);

            try {
                for (i=0; i<attribs.getLength(); i++) {
                    String attribName = attribs.getQName(i);

                    if ("name".equalsIgnoreCase(attribName)) {
                        name = attribs.getValue(i);
                    }
                    else if ("type".equalsIgnoreCase(attribName)) {
                        int typeNum = Integer.parseInt(attribs.getValue(i));
                        if (typeNum == 0) {
                            patch = true;
                        }
                    }
                    else if ("key".equalsIgnoreCase(attribName)) {
                        key = Integer.parseInt(attribs.getValue(i));
                    }
                    else if ("id".equalsIgnoreCase(attribName)) {
                        idString = attribs.getValue(i);
                    }
                    else if ("cd".equalsIgnoreCase(attribName)) {
                        diskNum = Integer.parseInt(attribs.getValue(i));
                    }
                }
            }
            catch (Throwable t) {
                // malformed attributes stop reading; the rest keep their defaults
                System.out.println("");
            }
        }

        private void addArch(String arch) {
            archArray.add(arch);
        }

        /**
         * Returns the architectures in the order their elements closed.
         */
        private String[] getArchitectures() {
            String[] strings;

            Object[] objects = archArray.toArray();
            strings = new String[objects.length];

            for (int i = 0; i < objects.length; i++) {
                strings[i] = (String)objects[i];
            }

            return strings;
        }

        private void addSize(int archKey, int size) {
            sizeMap.put(archKey, size);
        }

        /**
         * Looks up the component's unique ID by its id attribute. That lookup works only if a
         * componentID with that text already closed inside some product; otherwise uniqueID is
         * null. A component on disk 1, by default or through cd="1", returns without storing
         * anything.
         */
        private void storeData() {
            String uniqueID = compIDMap.get(idString);

            if (diskNum == 1) {
                return;
            }

            for (MWProduct mwProduct : products) {
                // Iteration stops at the first null product, so products after it are not matched.
                if (mwProduct == null) {
                    return;
                }

                if (mwProduct.hasComponentID(uniqueID)) {
                    // Every matching product receives the same patch flag, key, disk number and
                    // size array.
                    mwProduct.setPatch(patch);
                    mwProduct.setEncryptionKey(key);
                    mwProduct.setDiskNumber(diskNum);
                    // Nine slots filled in ascending cluster-size order, with the rest left 0. For
                    // example, sizes {4096:120, 512:300} give sizes[0]=300 and sizes[1]=120. Ten
                    // or more distinct cluster keys would throw ArrayIndexOutOfBoundsException.
                    int[] sizes = new int[9];

                    ArrayList<Integer> bitnessKeys = new ArrayList<Integer>(sizeMap.keySet());
                    Collections.sort(bitnessKeys);

                    for (int i=0; i<bitnessKeys.size(); i++) {
                        sizes[i] = sizeMap.get(bitnessKeys.get(i));
                    }

                    mwProduct.setSizes(sizes);

                    // One InstallerComponent is added per matching product, so a component shared
                    // by two products is added to the container twice.
                    final InstallerComponent installerComponent = new InstallerComponent();
                    installerComponent.setKey(key);
                    installerComponent.setSizeOnDisk(sizes);
                    installerComponent.setFileName(name);
                    installerComponent.setArchitectureIds(getArchitectures());
                    installerComponent.setUniqueId(uniqueID);

                    Installer.getComponentContainer().addComponent(installerComponent);
                }
            }
        }
    }
}
