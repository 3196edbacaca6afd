/*
 * Parses, compares, prints and steps IP address ranges kept as raw network-order byte arrays, 4
 * bytes for IPv4 and 16 for IPv6. The String constructor and toString read and write the same
 * three text forms, and both rely on compareAddresses and the bit helpers. Ranges of different
 * lengths never overlap or contain each other, and compareTo orders by length first, which puts
 * IPv4 ahead of IPv6. The array constructor keeps the arrays it is given, and increment and
 * decrement change an array in place, so callers share those bytes.
 */
package app.vpn.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An inclusive range of IPv4 or IPv6 addresses, low to high, as network-order bytes. IpRangeSet
 * keeps them ordered by low, then high; IPv4 ranges come before IPv6 ones.
 */
public class IpRange implements Comparable<IpRange> {
    public final byte[] low;
    public final byte[] high;

    public IpRange(byte[] low, byte[] high) {
        this.low = low;
        this.high = high;
    }

    /**
     * Reads "10.1.2.3", "10.0.0.0/8" or "10.0.0.1-10.0.0.9" (IPv6 likewise). A prefix keeps only
     * its network bits, so "10.1.2.3/8" is 10.0.0.0 to 10.255.255.255.
     */
    public IpRange(String text) throws UnknownHostException {
        // Slash wins over dash: a text holding both is read as a prefix and then fails in
        // parseAddress or parseInt.
        int slash = text.indexOf('/');
        int dash = text.indexOf('-');
        if (slash >= 0) {
            byte[] addr = parseAddress(text.substring(0, slash));
            // A prefix that is not a number throws NumberFormatException here.
            int prefix = Integer.parseInt(text.substring(slash + 1));
            // The prefix may run from 0 up to 32 for IPv4 or 128 for IPv6; /0 covers the whole
            // family.
            if (prefix < 0 || prefix > addr.length * 8) {
                throw new IllegalArgumentException("bad prefix: " + text);
            }
            low = addr.clone();
            high = addr.clone();
            for (int bit = prefix; bit < addr.length * 8; bit++) {
                int mask = 0x80 >> (bit % 8);
                low[bit / 8] &= (byte) ~mask;
                high[bit / 8] |= (byte) mask;
            }
        } else if (dash >= 0) {
            low = parseAddress(text.substring(0, dash));
            high = parseAddress(text.substring(dash + 1));
            // Mixing an IPv4 and an IPv6 end, or giving the ends in descending order, is rejected
            // rather than swapped.
            if (low.length != high.length || compareAddresses(low, high) > 0) {
                throw new IllegalArgumentException("bad range: " + text);
            }
        } else {
            low = parseAddress(text);
            // A single address is a range of one, with high a separate copy so stepping one end
            // never moves the other.
            high = low.clone();
        }
    }

    /**
     * A numeric address only: anything else would be looked up as a host name.
     */
    public static byte[] parseAddress(String text) throws UnknownHostException {
        // Only hex digits, dots and colons pass, so InetAddress.getByName parses a literal and
        // never does a DNS query; a host name fails here.
        if (!text.matches("[0-9a-fA-F.:]+")) {
            throw new UnknownHostException("not an address: " + text);
        }
        return InetAddress.getByName(text).getAddress();
    }

    /**
     * Unsigned, byte by byte; a shorter (IPv4) address is lower than a longer one.
     */
    public int compareAddresses(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return a.length < b.length ? -1 : 1;
        }
        for (int i = 0; i < a.length; i++) {
            // Masking with 0xff reads each byte unsigned, so 200 sorts above 100 instead of as a
            // negative value.
            int x = a[i] & 0xff;
            int y = b[i] & 0xff;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Adds one in place; the highest address wraps to zero.
     */
    public void increment(byte[] addr) {
        // The loop carries from the last byte leftwards while a byte wraps from 255 to 0:
        // {10,0,0,255} becomes {10,0,1,0}.
        for (int i = addr.length - 1; i >= 0; i--) {
            if (++addr[i] != 0) break;
        }
    }

    /**
     * Subtracts one in place; zero wraps to the highest address.
     */
    public void decrement(byte[] addr) {
        for (int i = addr.length - 1; i >= 0; i--) {
            // The post-decrement tests the old value, so a byte that was 0 becomes 255 and borrows
            // from the byte to its left: {10,0,1,0} becomes {10,0,0,255}.
            if (addr[i]-- != 0) break;
        }
    }

    public boolean overlaps(IpRange other) {
        // Both ends are inclusive, so ranges meeting at a single address overlap; different
        // address lengths never do.
        return low.length == other.low.length
                && compareAddresses(low, other.high) <= 0
                && compareAddresses(other.low, high) <= 0;
    }

    public boolean contains(IpRange other) {
        return low.length == other.low.length
                && compareAddresses(low, other.low) <= 0
                && compareAddresses(other.high, high) <= 0;
    }

    @Override
    public int compareTo(IpRange other) {
        int cmp = compareAddresses(low, other.low);
        // Ties on low fall to high, so the shorter of two ranges with the same start sorts first.
        return cmp != 0 ? cmp : compareAddresses(high, other.high);
    }

    @Override
    public boolean equals(Object o) {
        // Equality matches compareTo, and equal ranges have equal bytes, so hashCode agrees with
        // it.
        return o instanceof IpRange && compareTo((IpRange) o) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(low) + Arrays.hashCode(high);
    }

    /**
     * One address alone, "addr/prefix" for a whole network, else "low-high": forms the
     * String constructor reads.
     */
    @Override
    public String toString() {
        if (compareAddresses(low, high) == 0) {
            return format(low);
        }
        // A single address was handled above, so any prefix found here is shorter than the full
        // bit count.
        int prefix = prefixLength();
        if (prefix >= 0) {
            return format(low) + "/" + prefix;
        }
        return format(low) + "-" + format(high);
    }

    /**
     * The prefix length when low and high bound exactly one network, else -1.
     */
    public int prefixLength() {
        int bits = low.length * 8;
        int prefix = 0;
        // leading bits that low and high share
        while (prefix < bits && bit(low, prefix) == bit(high, prefix)) prefix++;
        for (int i = prefix; i < bits; i++) {
            if (bit(low, i) != 0 || bit(high, i) != 1) return -1;
        }
        return prefix;
    }

    public static int bit(byte[] addr, int i) {
        // Bit 0 is the most significant bit of byte 0; the sign-extended shift is harmless because
        // only the lowest bit is kept.
        return (addr[i / 8] >> (7 - i % 8)) & 1;
    }

    public static String format(byte[] addr) {
        try {
            // getByAddress throws only for a length other than 4 or 16, which then falls back to
            // the raw byte list.
            return InetAddress.getByAddress(addr).getHostAddress();
        } catch (UnknownHostException e) {
            return Arrays.toString(addr);
        }
    }
}
