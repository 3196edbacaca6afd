package b.f.d.k;

// Stands in for the component library's value factory (obfuscated b.f.d.k.b): always gives the
// value it was made with.
public class b_2<T> implements p<T> {
    public final T value;

    public b_2(T value) {
        this.value = value;
    }

    public T a(o container) {
        return value;
    }
}
