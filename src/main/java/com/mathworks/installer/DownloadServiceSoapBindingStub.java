package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.gen.Software;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis client stub of the download service (its SOAP binding, rpc/encoded): each operation sends the
 * bit numbers and versions of the products to the service and returns the software it offers.
 */
public class DownloadServiceSoapBindingStub extends Stub implements DownloadServicePortType {

    private static final String NAMESPACE = "http://server.dws.internal.vendor.example";
    private static final QName BIT_VER = new QName(NAMESPACE, "BitVer");
    private static final QName SOFTWARE = new QName(NAMESPACE, "Software");
    private static final QName ARRAY_OF_BIT_VER = new QName(NAMESPACE, "ArrayOfBitVer");
    private static final QName ARRAY_OF_SOFTWARE = new QName(NAMESPACE, "ArrayOfSoftware");
    private static final QName BIT_VERS_PARAMETER = new QName("", "arrRequestBitVerReleaseObjects");

    public DownloadServiceSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    public Software[] getUpdatedSoftwareWithinRelease(BitVer[] arrRequestBitVerReleaseObjects) throws RemoteException {
        return invoke("getUpdatedSoftwareWithinRelease", new Object[] {arrRequestBitVerReleaseObjects});
    }

    public Software[] getUpdatedSoftwareWithinPasscode(BitVer[] arrRequestBitVerReleaseObjects) throws RemoteException {
        return invoke("getUpdatedSoftwareWithinPasscode", new Object[] {arrRequestBitVerReleaseObjects});
    }

    public Software[] getUpdatedSoftware(BitVer[] arrRequestBitVerReleaseObjects) throws RemoteException {
        return invoke("getUpdatedSoftware", new Object[] {arrRequestBitVerReleaseObjects});
    }

    public Software[] getAllUpdatedSoftware() throws RemoteException {
        return invoke("getAllUpdatedSoftware", new Object[0]);
    }

    /** Calls the operation; its arguments are none or the BitVer array. */
    private Software[] invoke(String operation, Object[] arguments) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        final Call call;
        try {
            call = _createCall();
        } catch (ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(super.cachedEndpoint);
        if (super.cachedTimeout != null) {
            call.setTimeout(super.cachedTimeout);
        }
        if (super.cachedPortName != null) {
            call.setPortName(super.cachedPortName);
        }
        call.setOperationStyle(Style.RPC);
        call.setOperationUse(Use.ENCODED);
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(NAMESPACE, operation));
        call.registerTypeMapping(BitVer.class, BIT_VER,
                new BeanSerializerFactory(BitVer.class, BIT_VER), new BeanDeserializerFactory(BitVer.class, BIT_VER));
        call.registerTypeMapping(Software.class, SOFTWARE,
                new BeanSerializerFactory(Software.class, SOFTWARE), new BeanDeserializerFactory(Software.class, SOFTWARE));
        call.registerTypeMapping(BitVer[].class, ARRAY_OF_BIT_VER,
                new ArraySerializerFactory(BIT_VER, null), new ArrayDeserializerFactory());
        call.registerTypeMapping(Software[].class, ARRAY_OF_SOFTWARE,
                new ArraySerializerFactory(SOFTWARE, null), new ArrayDeserializerFactory());
        if (arguments.length == 1) {
            call.addParameter(BIT_VERS_PARAMETER, ARRAY_OF_BIT_VER, BitVer[].class, ParameterMode.IN);
        }
        call.setReturnType(ARRAY_OF_SOFTWARE, Software[].class);

        final Object response = call.invoke(arguments);
        if (response instanceof RemoteException) {
            throw (RemoteException) response;
        }
        return (Software[]) JavaUtils.convert(response, Software[].class);
    }
}
