package b.f.b.b.a.h;

import java.util.concurrent.Executor;

// Stands in for the play-core library's failure listener entry (obfuscated b.f.b.b.a.h.h):
// releases the waiter on the executor when the task failed.
public class h<ResultT> implements l<ResultT> {
    public final Executor executor;
    public final r waiter;

    public h(Executor executor, r waiter) {
        this.executor = executor;
        this.waiter = waiter;
    }

    public void a(q<ResultT> task) {
        if (!task.d()) {
            executor.execute(waiter.a::countDown);
        }
    }
}
