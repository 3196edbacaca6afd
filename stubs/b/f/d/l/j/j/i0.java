package b.f.d.l.j.j;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

// Stands in for the crash library's named thread factory (obfuscated b.f.d.l.j.j.i0): daemon
// threads named the name followed by the next count.
public class i0 implements ThreadFactory {
    public final String name;
    public final AtomicLong count;

    public i0(String name, AtomicLong count) {
        this.name = name;
        this.count = count;
    }

    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
