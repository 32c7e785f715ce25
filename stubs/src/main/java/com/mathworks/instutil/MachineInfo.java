/*
 * Stand-in for the maker's com.mathworks.instutil.MachineInfo (not served by any registry):
 * describes this machine (architecture name, network addresses, user name) from Java's system properties
 * and network interfaces.
 */
package com.mathworks.instutil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class MachineInfo implements Machine {
    private final String fEthernetAddress;
    private final String fIpAddress;
    private final String fHostName;

    /**
     * Reads this machine's addresses.
     *
     * @param libDirPath the folder of the maker's native library; this stand-in reads the machine
     *                   through Java and does not load it
     * @throws JNIException if this machine's network interfaces cannot be read
     */
    public MachineInfo(String libDirPath) throws JNIException {
        StringBuilder ethernet = new StringBuilder();
        String ip = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback()) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    if (ethernet.length() > 0) {
                        ethernet.append(' ');
                    }
                    for (byte b : mac) {
                        ethernet.append(String.format("%02x", b & 0xff));
                    }
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ip == null && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            throw new JNIException("Could not read this machine's network interfaces", e);
        }
        fEthernetAddress = ethernet.toString();
        fIpAddress = ip != null ? ip : InetAddress.getLoopbackAddress().getHostAddress();
        fHostName = hostName();
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostName();
        }
    }

    /**
     * @return the maker's name for this machine's architecture, named as util.getArch() names it:
     *         win64 for a 64-bit x86 Java (os.arch amd64), win32 otherwise
     */
    public static String getArch() {
        return "amd64".equalsIgnoreCase(System.getProperty("os.arch")) ? "win64" : "win32";
    }

    public String getLockingString() {
        int space = fEthernetAddress.indexOf(' ');
        return space < 0 ? fEthernetAddress : fEthernetAddress.substring(0, space);
    }

    public String getUName() {
        return System.getProperty("user.name");
    }

    public String getHostName() {
        return fHostName;
    }

    public String getEthernetAddress() {
        return fEthernetAddress;
    }

    public String getIpAddress() {
        return fIpAddress;
    }
}
