/*
 * Factory contract for the download service that exposes its endpoint address and returns port
 * proxies, either for the default address or for a given URL.
 */
package com.mathworks.installer;

public interface DownloadServiceService extends javax.xml.rpc.Service {
    public String getDownloadServiceAddress();

    public DownloadServicePortType getDownloadService() throws javax.xml.rpc.ServiceException;

    public DownloadServicePortType getDownloadService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
