package b.f.d.k;

// Stands in for the component library's component factory (obfuscated b.f.d.k.p): builds a
// component's instance from the container.
public interface p<T> {
    T a(o container);
}
