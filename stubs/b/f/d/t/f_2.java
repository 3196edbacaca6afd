package b.f.d.t;

// Stands in for the component library's version extractor (obfuscated b.f.d.t.f): reads a
// library's version from an instance, such as a context.
public interface f_2<T> {
    String a(T instance);
}
