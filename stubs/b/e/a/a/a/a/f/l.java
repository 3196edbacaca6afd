package b.e.a.a.a.a.f;

import java.net.InetAddress;

// Stands in for the ping library's ping result (obfuscated b.e.a.a.a.a.f.l) for address a:
// b_4 reachable, c the error, d the average time in ms, e the ping output, f its
// "min/avg/max/mdev" figures.
public class l {
    public final InetAddress a;
    public boolean b_4;
    public String c;
    public float d;
    public String e;
    public String f;

    public l(InetAddress address) {
        this.a = address;
    }
}
