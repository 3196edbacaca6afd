package b.f.b.b.a.a;

// Stands in for the play-core library's runtime component (obfuscated b.f.b.b.a.a.t0): built once
// over its context module.
public class t0 {
    public final l3 module;

    public t0(l3 module) {
        this.module = module;
    }
}
