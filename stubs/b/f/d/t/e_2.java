package b.f.d.t;

// Stands in for the component library's library version (obfuscated b.f.d.t.e): a library's
// name a() and version b(), the interface that version components provide.
public abstract class e_2 {
    public abstract String a();

    public abstract String b();
}
