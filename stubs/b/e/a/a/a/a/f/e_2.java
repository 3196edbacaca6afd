package b.e.a.a.a.a.f;

import java.util.regex.Pattern;

// Stands in for the ping library's IP address patterns (obfuscated b.e.a.a.a.a.f.e): a is an
// IPv4 address; a(address) tells an IPv6 address, full or with "::".
public class e_2 {
    public static final Pattern a = Pattern.compile("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");
    public static final Pattern IPV6_FULL = Pattern.compile("^[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){7}$");
    public static final Pattern IPV6_COMPRESSED = Pattern.compile("^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4})*)?)::(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4})*)?)$");

    public static boolean a(String address) {
        return IPV6_FULL.matcher(address).matches() || IPV6_COMPRESSED.matcher(address).matches();
    }
}
