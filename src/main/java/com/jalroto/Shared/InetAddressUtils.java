package com.jalroto.Shared;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Looks at the IPv4 addresses of this machine.
 */
public class InetAddressUtils {
    /**
     * Returns this machine's IPv4 addresses, the loopback ones only when includeLoopback is true.
     */
    public static ArrayList<Inet4Address> getIpv4Addresses(boolean includeLoopback) {
        ArrayList<Inet4Address> result=new ArrayList<>();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address&&(includeLoopback||!address.isLoopbackAddress())) {
                        result.add((Inet4Address)address);
                    }
                }
            }
        } catch (SocketException se) {
            // A failure to list the interfaces is only logged, and the caller gets whatever was
            // gathered before it, possibly an empty list.
            System.err.println("InetAddressUtils.getIpv4Addresses(): "+se);
        }
        return result;
    }

    /**
     * Returns false for private, link-local and loopback addresses, which the Internet does not
     * route.
     */
    public static boolean isRoutable(Inet4Address address) {
        // Private means 10/8, 172.16/12 and 192.168/16, link-local means 169.254/16, and loopback
        // means 127/8.
        return !(address.isSiteLocalAddress()||address.isLinkLocalAddress()||address.isLoopbackAddress());
    }
}
