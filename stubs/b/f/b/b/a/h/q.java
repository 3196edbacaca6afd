package b.f.b.b.a.h;

// Stands in for the play-core library's task (obfuscated b.f.b.b.a.h.q): completes once with a
// result, b(result), or a failure, a(exception); then its listeners in b run. c() complete,
// d() successful, b() result, a() failure, e() runs the listeners of a complete task.
public class q<ResultT> {
    public final Object lock = new Object();
    public final m<ResultT> b = new m<>();
    public boolean complete;
    public ResultT result;
    public Exception exception;

    public boolean c() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean d() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * In this stub the stored value is returned as is; the library throws IllegalStateException
     * before completion and RuntimeExecutionException after a failure.
     */
    public ResultT b() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception a() {
        synchronized (lock) {
            return exception;
        }
    }

    public void b(ResultT result) {
        synchronized (lock) {
            this.result = result;
            complete = true;
        }
        b.a(this);
    }

    public void a(Exception exception) {
        synchronized (lock) {
            this.exception = exception;
            complete = true;
        }
        b.a(this);
    }

    public void e() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        b.a(this);
    }
}
