package b.f.d.k;

import java.util.List;

// Stands in for the component library's dependency cycle exception (obfuscated b.f.d.k.x): the
// components a that lie on a cycle.
public class x extends RuntimeException {
    public final List<n<?>> a;

    public x(List<n<?>> components) {
        super("Dependency cycle detected: " + components);
        this.a = components;
    }
}
