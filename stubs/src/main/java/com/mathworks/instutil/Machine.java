/*
 * Stand-in for the maker's com.mathworks.instutil.Machine (not served by any registry):
 * what identifies this machine: its locking string, user name, host name, ethernet and IP addresses.
 */
package com.mathworks.instutil;

public interface Machine {
    /** @return the host ID a licence file names this machine by (its first ethernet address) */
    String getLockingString();

    /** @return the name of the user running the installer (a user-based licence names it) */
    String getUName();

    /** @return this machine's host name */
    String getHostName();

    /** @return this machine's ethernet addresses, 12 hex digits each, separated by spaces */
    String getEthernetAddress();

    /** @return this machine's IP address */
    String getIpAddress();
}
