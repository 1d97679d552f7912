/*
 * Abstract route collector that also sorts IPv4 addresses into private and public. A dotted
 * address is packed into a 32-bit value held in a long, then masked against each of the three
 * private ranges in turn. Public is just the negation of private, so any address outside those
 * ranges, loopback included, counts as public.
 */
package kr.torvavik.phantom.lib.collector;

import java.util.ArrayList;

public abstract class RouteCollector extends Collector {
    /**
     * Holds one network address and its mask, both as unsigned 32-bit values in a long; the /12
     * mask is 4095 shifted left 20, which sets the top 12 bits.
     */
    private static class PrivateIpv4Network {
        private long ipv4;
        private long maskbits;

        private PrivateIpv4Network(long ipv4, long maskbits) {
            this.ipv4 = ipv4;
            this.maskbits = maskbits;
        }
    }

    // 10.0.0.0/8, 172.16.0.0/12, 192.168.0.0/16
    private static PrivateIpv4Network[] privateIpv4Networks = {
            new PrivateIpv4Network((long) 10 << 24, 255l << 24),
            new PrivateIpv4Network(((long) ((172 << 8) + 16)) << 16, 4095L << 20),
            new PrivateIpv4Network(((long) ((192 << 8) + 168)) << 16, ((long) 65535) << 16)
    };
    protected RouteCollector() {
    }
    public abstract ArrayList<String> getRoute() throws NotAvailableNowException;

    public static boolean isPrivate(String dottedIpv4) {
        // Expects four dot-separated decimal parts: fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part makes Short.valueOf throw
        // NumberFormatException.
        String[] ip = dottedIpv4.split("\\.");
        long ipv4;
        ipv4 = (long) Short.valueOf(ip[0]) << 8;
        ipv4 = ipv4 + (long) Short.valueOf(ip[1]) << 8;
        ipv4 = ipv4 + (long) Short.valueOf(ip[2]) << 8;
        ipv4 = ipv4 + (long) Short.valueOf(ip[3]);
        return isPrivate(ipv4);
    }
    public static boolean isPrivate(long ipv4) {
        boolean found = false;

        for (PrivateIpv4Network privateNetwork:privateIpv4Networks) {
            long result = ipv4 & privateNetwork.maskbits;
            if (result == privateNetwork.ipv4) {
                found = true;
                break;
            }
        }

        return found;
    }
    public static boolean isPublic(String dottedIpv4) {
        return !isPrivate(dottedIpv4);
    }
    public static boolean isPublic(long ipv4) {
        return !isPrivate(ipv4);
    }
}
