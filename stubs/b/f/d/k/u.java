package b.f.d.k;

import java.util.HashSet;
import java.util.Set;

// Stands in for the component library's graph node (obfuscated b.f.d.k.u) of component a: b the
// nodes it depends on, c the nodes that depend on it; a() when nothing depends on it.
public class u {
    public final n<?> a;
    public final Set<u> b = new HashSet<>();
    public final Set<u> c = new HashSet<>();

    public u(n<?> component) {
        this.a = component;
    }

    public boolean a() {
        return c.isEmpty();
    }
}
