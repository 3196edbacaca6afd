package b.e.a.a.a.a.f;

// Stands in for the ping library's ping options (obfuscated b.e.a.a.a.a.f.k): a is the timeout
// in ms, b the time to live.
public class k {
    public int a = 1000;
    public int b = 128;
}
