package b.f.d.t;

// Stands in for the component library's library version value (obfuscated b.f.d.t.b).
public class b_2 extends e_2 {
    public final String name;
    public final String version;

    public b_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String a() {
        return name;
    }

    public String b() {
        return version;
    }
}
