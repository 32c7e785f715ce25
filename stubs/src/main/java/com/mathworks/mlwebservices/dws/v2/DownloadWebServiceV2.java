/*
 * Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2 (not served by any registry):
 * a download service that answers from a local folder, or from a folder served at a loopback address, instead
 * of the maker's servers.
 *
 * The service address (the installer's -dws setting) names the folder, as a path or as a file: URL, or names
 * a loopback address (http://127.0.0.1:<port>/<path>, http://localhost:..., http://[::1]:...) that serves
 * the folder's files; any other address is refused, so nothing outside this machine is ever asked. Without
 * an address the service is not connected; a folder is connected while it has its listing, an address once
 * its listing was read (connect()). The folder holds the product archives and one listing beside them,
 * dws.properties (java.util.Properties format). <p>, <c> and <l> are ids of your choosing (letters, digits,
 * '_' and '-'):
 *
 *   product.<p>.number=<product number>            one entry per product release
 *   product.<p>.name=<legal name>
 *   product.<p>.version=<version number>
 *   product.<p>.components=<c>[,<c>...]            the archives that make up the product
 *   product.<p>.feature=<licence feature name>     (optional)
 *   product.<p>.type=<software type>               (optional)
 *   product.<p>.entitlement=<status>               (optional; 0 leaves the product out for an individual licence)
 *   product.<p>.requires=<number>:<name>:<version>[;...]   required products, '_' for spaces in names (optional)
 *   component.<c>.file=<archive path relative to the folder, '/' between names>
 *   component.<c>.arch=<arch>[,<arch>...]          architectures the archive serves (optional; absent = all)
 *   component.<c>.sizes=<size>[,<size>...]         the nine sizes on disk in bytes, as in an archive's
 *                                                  prodinfo (optional; absent = 0)
 *   component.<c>.key=<key number>                 the archive's key (optional; absent = 0, the product's key)
 *   license.<l>.number=<licence number>            licences the folder knows (optional); a product data
 *   license.<l>.type=<licence type>                request answers the one it names (type GP = group licence)
 *
 * A product data request answers the products that have an archive for one of the asked architectures, with
 * those archives; an update request answers those products whose number the installer lacks or whose version
 * is newer than its own. An archive's download size and MD5 checksum are those of its file; it is downloaded
 * from the folder itself (a file: URL) or from the address. A request's security token, release and language
 * are not checked: the folder answers what it holds. A listing or archive that is missing or malformed, an
 * address where nothing answers, and an address that does not answer in time end the request in an
 * IOException. The time allowed to connect to an address and to wait for each read is the JDK's network
 * time-out, the system properties sun.net.client.defaultConnectTimeout and sun.net.client.defaultReadTimeout
 * (milliseconds; 60000 when not set), which the installer's own archive downloads follow as well.
 */
package com.mathworks.mlwebservices.dws.v2;

import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfRelationship;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfServer;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareLicense;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareProduct;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareProductComponent;
import com.mathworks.mlwebservices.dws.v2.gen.ArrayOfString;
import com.mathworks.mlwebservices.dws.v2.gen.BitVer;
import com.mathworks.mlwebservices.dws.v2.gen.GetSoftwareProductInfoByLicenseAndArchitecturesReturn;
import com.mathworks.mlwebservices.dws.v2.gen.Relationship;
import com.mathworks.mlwebservices.dws.v2.gen.Server;
import com.mathworks.mlwebservices.dws.v2.gen.Software;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareLicense;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProduct;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductComponent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class DownloadWebServiceV2 implements Service {
    /** The listing of the served folder. */
    public static final String LISTING = "dws.properties";

    private static final String REQUIRED = "REQ";
    private static final int SIZE_COUNT = 9;
    private static final int DEFAULT_TIMEOUT = 60000;

    private String fEndpointURL;
    private volatile boolean fListingRead;

    /**
     * @param endpointURL the served folder, as a path or a file: URL, or a loopback http: address; null when
     *                    none was named
     */
    public DownloadWebServiceV2(String endpointURL) {
        fEndpointURL = endpointURL;
    }

    public String getEndpointURL() {
        return fEndpointURL;
    }

    public void setEndpointURL(String endpointURL) {
        fEndpointURL = endpointURL;
        fListingRead = false;
    }

    public void setTrack(String track) {
        // a folder has no tracks
    }

    public void setProtocol(String protocol) {
        // the folder is read as a file: URL
    }

    /** A folder: connected while it has its listing; an address: once its listing was read. */
    public boolean isConnected() {
        if (isAddress()) {
            return fListingRead;
        }
        File folder = getFolder();
        return folder != null && new File(folder, LISTING).isFile();
    }

    public void connect() throws IOException {
        readListing();
    }

    /**
     * Answers the products, archives and relationships the folder holds for the architectures, the licence
     * named by number (if the folder lists it) and the server the archives download from.
     */
    public GetSoftwareProductInfoByLicenseAndArchitecturesReturn getSoftwareFromLicenseandArch(
            String securityToken, String release, String licenseNumber, String[] architectures, String clientString)
            throws IOException {
        Properties listing = readListing();
        URI base = getBase();
        List<String> archs = Arrays.asList(architectures);

        Map<String, SoftwareProductComponent> components = new LinkedHashMap<String, SoftwareProductComponent>();
        List<SoftwareProduct> products = new ArrayList<SoftwareProduct>();
        List<Relationship> relationships = new ArrayList<Relationship>();
        for (String p : ids(listing, "product")) {
            List<String> componentIds = new ArrayList<String>();
            for (String c : split(listing.getProperty("product." + p + ".components"), ",")) {
                if (servesArch(listing, c, archs)) {
                    if (!components.containsKey(c)) {
                        components.put(c, createComponent(listing, base, c));
                    }
                    componentIds.add(components.get(c).getUniqueId());
                }
            }
            if (componentIds.isEmpty()) {
                continue;
            }
            SoftwareProduct product = new SoftwareProduct();
            product.setProductNumber(number(listing, "product." + p + ".number"));
            product.setLegalName(required(listing, "product." + p + ".name"));
            product.setVersionNumber(required(listing, "product." + p + ".version"));
            product.setFeatureName(listing.getProperty("product." + p + ".feature", ""));
            product.setSoftwareType(listing.getProperty("product." + p + ".type", ""));
            product.setEntitlementStatus(listing.getProperty("product." + p + ".entitlement", ""));
            product.setUniqueId(productId(product.getProductNumber(), product.getLegalName(),
                    product.getVersionNumber()));
            product.setComponentIds(strings(componentIds));

            List<String> relationshipIds = new ArrayList<String>();
            for (String requirement : split(listing.getProperty("product." + p + ".requires"), ";")) {
                String[] parts = requirement.split(":");
                if (parts.length != 3) {
                    throw new IOException(LISTING + ": product." + p + ".requires: not number:name:version: "
                            + requirement);
                }
                Relationship relationship = new Relationship();
                relationship.setUniqueId("DWS::" + REQUIRED + "::" + p + "::" + parts[0] + "::" + parts[2]);
                relationship.setRelationshipType(REQUIRED);
                relationship.setRelatedSoftwareProduct(productId(toNumber(parts[0], requirement),
                        parts[1].replace('_', ' '), parts[2]));
                relationships.add(relationship);
                relationshipIds.add(relationship.getUniqueId());
            }
            product.setRelationshipIds(strings(relationshipIds));
            products.add(product);
        }

        List<SoftwareLicense> licenses = new ArrayList<SoftwareLicense>();
        for (String l : ids(listing, "license")) {
            String number = listing.getProperty("license." + l + ".number");
            if (number != null && number.equals(licenseNumber)) {
                SoftwareLicense license = new SoftwareLicense();
                license.setLicenseType(listing.getProperty("license." + l + ".type", ""));
                licenses.add(license);
            }
        }

        GetSoftwareProductInfoByLicenseAndArchitecturesReturn answer =
                new GetSoftwareProductInfoByLicenseAndArchitecturesReturn();
        ArrayOfSoftwareProduct productArray = new ArrayOfSoftwareProduct();
        productArray.setItem(products.toArray(new SoftwareProduct[0]));
        answer.setAllSoftwareProducts(productArray);
        ArrayOfSoftwareProductComponent componentArray = new ArrayOfSoftwareProductComponent();
        componentArray.setItem(components.values().toArray(new SoftwareProductComponent[0]));
        answer.setAllComponents(componentArray);
        ArrayOfRelationship relationshipArray = new ArrayOfRelationship();
        relationshipArray.setItem(relationships.toArray(new Relationship[0]));
        answer.setAllRelationships(relationshipArray);
        ArrayOfSoftwareLicense licenseArray = new ArrayOfSoftwareLicense();
        licenseArray.setItem(licenses.toArray(new SoftwareLicense[0]));
        answer.setLicenses(licenseArray);
        ArrayOfServer serverArray = new ArrayOfServer();
        serverArray.setItem(new Server[]{createServer(base)});
        answer.setServers(serverArray);
        return answer;
    }

    /**
     * Answers the products in the folder, with an archive for the architecture, that are not among the
     * installer's products or are newer than its version of them.
     */
    public List<Software> getUpdatedSoftwareFromListandArch(BitVer[] bitVers, String arch, String language)
            throws IOException {
        Properties listing = readListing();
        List<String> archs = Arrays.asList(arch);
        List<Software> updates = new ArrayList<Software>();
        for (String p : ids(listing, "product")) {
            boolean served = false;
            for (String c : split(listing.getProperty("product." + p + ".components"), ",")) {
                served = served || servesArch(listing, c, archs);
            }
            int number = number(listing, "product." + p + ".number");
            String version = required(listing, "product." + p + ".version");
            if (served && isNewOrUpdated(bitVers, number, version)) {
                Software software = new Software();
                software.setBitNumber(number);
                software.setLegalName(required(listing, "product." + p + ".name"));
                software.setVersion(version);
                software.setFlexName(listing.getProperty("product." + p + ".feature", ""));
                software.setSoftwareType(listing.getProperty("product." + p + ".type", ""));
                updates.add(software);
            }
        }
        return updates;
    }

    private static boolean isNewOrUpdated(BitVer[] bitVers, int number, String version) {
        for (BitVer bitVer : bitVers) {
            if (bitVer.getBitNumber() == number && compareVersions(version, bitVer.getVersion()) <= 0) {
                return false;
            }
        }
        return true;
    }

    /** Compares versions such as 7.5.0 number by number; parts that are not numbers compare as text. */
    private static int compareVersions(String first, String second) {
        String[] a = first.trim().split("[.\\s]+");
        String[] b = (second == null ? "" : second).trim().split("[.\\s]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int cmp;
            try {
                cmp = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                cmp = x.compareToIgnoreCase(y);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private File getFolder() {
        if (fEndpointURL == null || fEndpointURL.trim().length() == 0) {
            return null;
        }
        String location = fEndpointURL.trim();
        if (location.regionMatches(true, 0, "file:", 0, 5)) {
            try {
                return new File(new URI(location));
            } catch (Exception e) {
                return null;
            }
        }
        return new File(location);
    }

    private boolean isAddress() {
        String location = fEndpointURL == null ? "" : fEndpointURL.trim().toLowerCase();
        return location.startsWith("http:") || location.startsWith("https:");
    }

    /** The served place, ending in '/': the folder's file: URI or the loopback address. */
    private URI getBase() throws IOException {
        if (!isAddress()) {
            File folder = getFolder();
            if (folder == null) {
                throw new IOException("No download folder was named (-dws).");
            }
            String uri = folder.getAbsoluteFile().toURI().normalize().toString();
            return URI.create(uri.endsWith("/") ? uri : uri + "/");
        }
        URI address;
        try {
            address = new URI(fEndpointURL.trim()).normalize();
        } catch (URISyntaxException e) {
            throw new IOException("Not a download service address: " + fEndpointURL, e);
        }
        if (!isLoopback(address.getHost())) {
            throw new IOException("The download service address is not a loopback address: " + fEndpointURL);
        }
        String uri = address.toString();
        return URI.create(uri.endsWith("/") ? uri : uri + "/");
    }

    /** Whether the host is localhost or a loopback IP address; names are not looked up. */
    private static boolean isLoopback(String host) throws IOException {
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        String literal = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (!literal.matches("[0-9.]+|[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*")) {
            return false;
        }
        return InetAddress.getByName(literal).isLoopbackAddress();
    }

    /** Opens a file of the served place, with the JDK's network time-outs. */
    private static InputStream open(URI file) throws IOException {
        URLConnection connection = file.toURL().openConnection();
        connection.setConnectTimeout(timeout("sun.net.client.defaultConnectTimeout"));
        connection.setReadTimeout(timeout("sun.net.client.defaultReadTimeout"));
        return connection.getInputStream();
    }

    private static int timeout(String property) {
        Integer milliseconds = Integer.getInteger(property);
        return milliseconds != null && milliseconds > 0 ? milliseconds : DEFAULT_TIMEOUT;
    }

    private Properties readListing() throws IOException {
        URI base = getBase();
        if (!isAddress() && !new File(getFolder(), LISTING).isFile()) {
            throw new IOException("The download folder has no " + LISTING + ": " + getFolder());
        }
        Properties listing = new Properties();
        InputStream in = open(base.resolve(LISTING));
        try {
            listing.load(in);
        } finally {
            in.close();
        }
        fListingRead = true;
        return listing;
    }

    /** The ids <i> of the listing's keys kind.<i>.*, in order. */
    private static TreeSet<String> ids(Properties listing, String kind) {
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : listing.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length == 3 && parts[0].equals(kind)) {
                ids.add(parts[1]);
            }
        }
        return ids;
    }

    private static List<String> split(String value, String separator) {
        List<String> items = new ArrayList<String>();
        if (value != null) {
            for (String item : value.split(separator)) {
                if (item.trim().length() > 0) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static String required(Properties listing, String key) throws IOException {
        String value = listing.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            throw new IOException(LISTING + ": " + key + " is missing");
        }
        return value.trim();
    }

    private static int number(Properties listing, String key) throws IOException {
        return toNumber(required(listing, key), key);
    }

    private static int toNumber(String value, String where) throws IOException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException(LISTING + ": " + where + ": not a number: " + value);
        }
    }

    private static String productId(int number, String name, String version) {
        return "DWS::" + number + "::" + name + "::" + version;
    }

    private static ArrayOfString strings(List<String> items) {
        ArrayOfString array = new ArrayOfString();
        array.setItem(items.toArray(new String[0]));
        return array;
    }

    private static boolean servesArch(Properties listing, String c, List<String> archs) {
        List<String> served = split(listing.getProperty("component." + c + ".arch"), ",");
        if (served.isEmpty()) {
            return true;
        }
        for (String arch : archs) {
            if (served.contains(arch)) {
                return true;
            }
        }
        return false;
    }

    private static SoftwareProductComponent createComponent(Properties listing, URI base, String c)
            throws IOException {
        String path = required(listing, "component." + c + ".file");
        URI archive;
        try {
            archive = base.resolve(new URI(null, null, path, null)).normalize();
        } catch (URISyntaxException e) {
            throw new IOException(LISTING + ": component." + c + ".file: not a path: " + path, e);
        }
        String baseURI = base.toString();
        String archiveURI = archive.toString();
        if (!archiveURI.startsWith(baseURI) || archiveURI.endsWith("/")) {
            throw new IOException(LISTING + ": component." + c + ".file: outside the folder: " + path);
        }
        long[] size = new long[1];
        String md5;
        try {
            md5 = md5(archive, size);
        } catch (IOException e) {
            throw new IOException(LISTING + ": component." + c + ".file: no such archive: " + archive, e);
        }
        SoftwareProductComponent component = new SoftwareProductComponent();
        component.setUniqueId("DWS::" + c);
        component.setName(c);
        component.setFileName(path.substring(path.lastIndexOf('/') + 1));
        component.setFilePath(path);
        component.setComponentPath("/" + archiveURI.substring(baseURI.length()));
        component.setMd5CheckSum(md5);
        component.setSize((int) Math.min(size[0], Integer.MAX_VALUE));

        int[] sizes = new int[SIZE_COUNT];
        List<String> listed = split(listing.getProperty("component." + c + ".sizes"), ",");
        for (int i = 0; i < sizes.length && i < listed.size(); i++) {
            sizes[i] = toNumber(listed.get(i), "component." + c + ".sizes");
        }
        component.setSizeOnDisk(sizes);
        component.setArchitectureIds(split(listing.getProperty("component." + c + ".arch"), ",")
                .toArray(new String[0]));
        component.setKey(toNumber(listing.getProperty("component." + c + ".key", "0"), "component." + c + ".key"));
        return component;
    }

    /** The server part the archives' component paths are appended to: the served place, split after its scheme. */
    private static Server createServer(URI base) {
        String baseURI = base.toString();
        int colon = baseURI.indexOf(':');
        Server server = new Server();
        server.setTransport(baseURI.substring(0, colon + 1));
        server.setServer(baseURI.substring(colon + 1, baseURI.length() - 1));
        return server;
    }

    /** The MD5 checksum of the file; its length goes to size[0]. */
    private static String md5(URI file, long[] size) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = open(file);
        try {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
                size[0] += count;
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
