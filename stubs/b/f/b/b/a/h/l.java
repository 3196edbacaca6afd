package b.f.b.b.a.h;

// Stands in for the play-core library's task listener entry (obfuscated b.f.b.b.a.h.l): told
// once that its task completed.
public interface l<ResultT> {
    void a(q<ResultT> task);
}
