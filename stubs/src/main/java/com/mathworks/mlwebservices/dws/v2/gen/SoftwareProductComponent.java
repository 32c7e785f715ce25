/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductComponent (not served by any registry):
   a data bean for one downloadable archive of a product: file, path on the server, checksum, sizes, key.
   Sizes on disk and architectures are kept as plain arrays and can also be set from their array beans,
   as the installer's callers do both. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class SoftwareProductComponent {
    private String fUniqueId;
    private String fName;
    private String fType;
    private String fFileName;
    private String fFilePath;
    private String fComponentPath;
    private String fMd5CheckSum;
    private int fSize;
    private int[] fSizeOnDisk;
    private String[] fArchitectureIds;
    private int fKey;

    public String getUniqueId() {
        return fUniqueId;
    }

    public void setUniqueId(String uniqueId) {
        fUniqueId = uniqueId;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public String getType() {
        return fType;
    }

    public void setType(String type) {
        fType = type;
    }

    public String getFileName() {
        return fFileName;
    }

    public void setFileName(String fileName) {
        fFileName = fileName;
    }

    public String getFilePath() {
        return fFilePath;
    }

    public void setFilePath(String filePath) {
        fFilePath = filePath;
    }

    public String getComponentPath() {
        return fComponentPath;
    }

    public void setComponentPath(String componentPath) {
        fComponentPath = componentPath;
    }

    public String getMd5CheckSum() {
        return fMd5CheckSum;
    }

    public void setMd5CheckSum(String md5CheckSum) {
        fMd5CheckSum = md5CheckSum;
    }

    public int getSize() {
        return fSize;
    }

    public void setSize(int size) {
        fSize = size;
    }

    public int[] getSizeOnDisk() {
        return fSizeOnDisk;
    }

    public void setSizeOnDisk(int[] sizeOnDisk) {
        fSizeOnDisk = sizeOnDisk;
    }

    public void setSizeOnDisk(ArrayOfInteger sizeOnDisk) {
        fSizeOnDisk = sizeOnDisk == null ? null : sizeOnDisk.getItem();
    }

    public String[] getArchitectureIds() {
        return fArchitectureIds;
    }

    public void setArchitectureIds(String[] architectureIds) {
        fArchitectureIds = architectureIds;
    }

    public void setArchitectureIds(ArrayOfString architectureIds) {
        fArchitectureIds = architectureIds == null ? null : architectureIds.getItem();
    }

    public int getKey() {
        return fKey;
    }

    public void setKey(int key) {
        fKey = key;
    }
}
