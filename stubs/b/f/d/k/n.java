package b.f.d.k;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Stands in for the component library's component (obfuscated b.f.d.k.n): the interfaces a it
// provides, its dependencies b_4, its type c (0 a single value, 1 a contribution to a set) and
// the factory d of its instance. Built by n.a(type) and the builder b_2.
public class n<T> {
    public final Set<Class<? super T>> a;
    public final Set<w> b_4;
    public final int c;
    public final p<T> d;

    public n(Set<Class<? super T>> provided, Set<w> dependencies, int type, p<T> factory) {
        this.a = Collections.unmodifiableSet(provided);
        this.b_4 = Collections.unmodifiableSet(dependencies);
        this.c = type;
        this.d = factory;
    }

    public boolean a() {
        return c == 0;
    }

    public static <T> b_2<T> a(Class<T> anInterface) {
        return new b_2<>(anInterface);
    }

    public String toString() {
        return "Component<" + a + ">(type=" + c + ", deps=" + b_4.size() + ")";
    }

    public static class b_2<T> {
        public final Set<Class<? super T>> a = new HashSet<>();
        public final Set<w> b = new HashSet<>();
        public int d;
        public p<T> e;

        public b_2(Class<T> anInterface) {
            a.add(anInterface);
        }

        public b_2<T> a(w dependency) {
            b.add(dependency);
            return this;
        }

        public b_2<T> a(p<T> factory) {
            e = factory;
            return this;
        }

        /**
         * This stub builds a component without a factory; the library's build() throws
         * IllegalStateException when none was set.
         */
        public n<T> a() {
            return new n<>(a, b, d, e);
        }
    }
}
