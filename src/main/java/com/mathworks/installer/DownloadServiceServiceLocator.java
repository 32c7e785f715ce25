/*
 * Builds client proxies for the download web service on top of the Axis client Service. Callers
 * get a port through getDownloadService, using either the fixed HTTPS address or their own URL, or
 * through the JAX-RPC getPort methods. Each path creates a new DownloadServiceSoapBindingStub that
 * takes the current WSDD service name as its port name.
 */
package com.mathworks.installer;

public class DownloadServiceServiceLocator extends org.apache.axis.client.Service implements com.mathworks.installer.DownloadServiceService {

    // Use to get a proxy class for DownloadService
    private final java.lang.String DownloadService_address = "https://services.vendor.example/dws/services/DownloadService";

    public String getDownloadServiceAddress() {
        return DownloadService_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String DownloadServiceWSDDServiceName = "DownloadService";

    public String getDownloadServiceWSDDServiceName() {
        return DownloadServiceWSDDServiceName;
    }

    /**
     * Affects only stubs created after the change; existing stubs keep their port name.
     */
    public void setDownloadServiceWSDDServiceName(String name) {
        DownloadServiceWSDDServiceName = name;
    }

    public DownloadServicePortType getDownloadService() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(DownloadService_address);
        }
        catch (java.net.MalformedURLException e) {
            // A malformed fixed address surfaces as a ServiceException wrapping the
            // MalformedURLException.
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getDownloadService(endpoint);
    }

    public DownloadServicePortType getDownloadService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
	DownloadServiceSoapBindingStub stub;
        try {
            stub = new DownloadServiceSoapBindingStub(portAddress, this);
            stub.setPortName(getDownloadServiceWSDDServiceName());
            return stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is swallowed, so the caller gets null instead
            // of an exception.
            return null;
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches DownloadServicePortType and any interface it extends, such as Remote. A null
            // argument raises NullPointerException here, which, like a bad URL, is rethrown as
            // ServiceException.
            if (com.mathworks.installer.DownloadServicePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                DownloadServiceSoapBindingStub stub = new DownloadServiceSoapBindingStub(new java.net.URL(DownloadService_address), this);
                stub.setPortName(getDownloadServiceWSDDServiceName());
                return stub;
            }
        }
        catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // This name ignores serviceEndpointInterface and goes through getDownloadService, so it
        // can return null. Other names build the stub by interface, then set the full QName as its
        // port name.
        if ("DownloadService".equals(inputPortName)) {
            return getDownloadService();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://server.dws.internal.vendor.example", "DownloadServiceService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built once on first call and reused, so every iterator walks the same single-entry set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("DownloadService"));
        }
        return ports.iterator();
    }
}
