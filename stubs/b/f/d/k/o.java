package b.f.d.k;

// Stands in for the component library's container (obfuscated b.f.d.k.o): a(type) gives the
// instance provided for a type.
public interface o {
    <T> T a(Class<T> anInterface);
}
