/*
 * Remote interface of the download web service, where every call returns an array of Software and
 * may fail with RemoteException. The first three calls take an array of BitVer request objects and
 * the last takes none.
 */
package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.gen.Software;

public interface DownloadServicePortType extends java.rmi.Remote {
    public Software[] getUpdatedSoftwareWithinRelease(com.mathworks.installer.BitVer[] arrRequestBitVerReleaseObjects) throws java.rmi.RemoteException;
    public Software[] getUpdatedSoftwareWithinPasscode(com.mathworks.installer.BitVer[] arrRequestBitVerReleaseObjects) throws java.rmi.RemoteException;
    public Software[] getUpdatedSoftware(com.mathworks.installer.BitVer[] arrRequestBitVerReleaseObjects) throws java.rmi.RemoteException;
    public Software[] getAllUpdatedSoftware() throws java.rmi.RemoteException;
}
