package b.f.d.k;

// Stands in for the component library's dependency (obfuscated b.f.d.k.w) on interface a:
// b is 0 optional, 1 required or 2 a set; c is 0 injected directly, 1 through a provider.
public class w {
    public final Class<?> a;
    public final int b;
    public final int c;

    public w(Class<?> anInterface, int type, int injection) {
        this.a = anInterface;
        this.b = type;
        this.c = injection;
    }

    // A required dependency injected directly.
    public static w a(Class<?> anInterface) {
        return new w(anInterface, 1, 0);
    }

    public boolean a() {
        return b == 2;
    }
}
