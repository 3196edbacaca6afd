package b.f.b.b.a.h;

import java.util.concurrent.Executor;

// Stands in for the play-core library's success listener entry (obfuscated b.f.b.b.a.h.j):
// releases the waiter on the executor when the task succeeded.
public class j<ResultT> implements l<ResultT> {
    public final Executor executor;
    public final r waiter;

    public j(Executor executor, r waiter) {
        this.executor = executor;
        this.waiter = waiter;
    }

    public void a(q<ResultT> task) {
        if (task.d()) {
            executor.execute(waiter.a::countDown);
        }
    }
}
