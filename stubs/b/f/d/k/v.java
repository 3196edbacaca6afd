package b.f.d.k;

// Stands in for the component library's graph key (obfuscated b.f.d.k.v): an interface a and
// whether it is provided into a set, b. Equal keys name the same slot of the graph. The third
// constructor argument is the compiler's access marker, always null.
public class v {
    public final Class<?> a;
    public final boolean b;

    public v(Class<?> anInterface, boolean set, Object unused) {
        this.a = anInterface;
        this.b = set;
    }

    public boolean equals(Object other) {
        return other instanceof v && ((v) other).a.equals(a) && ((v) other).b == b;
    }

    public int hashCode() {
        return a.hashCode() * 31 + (b ? 1 : 0);
    }
}
