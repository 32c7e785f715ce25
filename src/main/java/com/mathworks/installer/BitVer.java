/*
 * Holds a bit count and a version string as a bean that Apache Axis can convert to and from XML.
 * The static type metadata maps both properties to unqualified XML elements of schema types int
 * and string, and the serializer and deserializer factories both build Axis bean handlers from
 * that one metadata object.
 */
package com.mathworks.installer;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

public class BitVer  implements Serializable {
    private int bitNumber;

    private String version;

    /**
     * Guards that equals and hashCode use against reentry on the same object, such as through a
     * reference cycle.
     */
    private Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;
    /**
     * The class object is looked up once by name and cached in classBitVer; a missing class
     * surfaces as NoClassDefFoundError during class initialization.
     */
    private static TypeDesc typeDesc =
        new TypeDesc(BitVer.classBitVer == null
            ? (BitVer.classBitVer = loadClass("com.mathworks.installer.BitVer")) : BitVer.classBitVer);

    static {
        typeDesc.setXmlType(new QName("http://server.dws.internal.vendor.example", "BitVer"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("bitNumber");
        elemField.setXmlName(new QName("", "bitNumber"));
        elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(elemField);
        elemField = new ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new QName("", "version"));
        elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(elemField);
    }


    public int getBitNumber() {
        return bitNumber;
    }

    public void setBitNumber(int bitNumber) {
        this.bitNumber = bitNumber;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof BitVer)) return false;
        BitVer other = (BitVer) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A comparison already in progress on this object answers by identity with the object it
        // is comparing against, instead of recursing.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Equal when the bit numbers match and both versions are null or equal strings.
        _equals = true &&
                this.bitNumber == other.getBitNumber() &&
                ((this.version == null && other.getVersion() == null) ||
                 (this.version != null &&
                  this.version.equals(other.getVersion())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        // On reentry returns 0; otherwise the hash is 1 plus the bit number plus the version's
        // hash, e.g. bitNumber 64 with no version gives 65.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        _hashCode += getBitNumber();
        if (getVersion() != null) {
            _hashCode += getVersion().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static Serializer getSerializer(
           java.lang.String mechType,
           java.lang.Class _javaType,
           QName _xmlType) {
        // mechType is ignored; the handler uses the given Java and XML types with this class's
        // field metadata.
        return 
          new  BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static Deserializer getDeserializer(
           java.lang.String mechType,
           java.lang.Class _javaType,
           QName _xmlType) {
        // Mirrors the serializer factory, for reading XML back into a BitVer.
        return 
          new  BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

	static Class classBitVer;

	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
	 * lookup can run inside a static field initializer.
	 */
	static Class loadClass(String className) {
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }
}
