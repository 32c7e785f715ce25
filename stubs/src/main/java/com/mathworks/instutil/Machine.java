/*
 * Stand-in for the maker's com.mathworks.instutil.Machine (not served by any registry):
 * what identifies this machine: its locking string, uname, host name, ethernet and IP addresses.
 */
package com.mathworks.instutil;

public interface Machine {
    /** @return the host ID a licence file names this machine by (its first ethernet address) */
    String getLockingString();

    /** @return the operating system name, host name, OS version and architecture */
    String getUName();

    /** @return this machine's host name */
    String getHostName();

    /** @return this machine's ethernet addresses, 12 hex digits each, separated by spaces */
    String getEthernetAddress();

    /** @return this machine's IP address */
    String getIpAddress();
}
