package b.f.b.b.a.h;

import java.util.ArrayDeque;

// Stands in for the play-core library's listener queue (obfuscated b.f.b.b.a.h.m): a(entry)
// registers, a(task) hands a complete task to each waiting entry once.
public class m<ResultT> {
    public final ArrayDeque<l<ResultT>> entries = new ArrayDeque<>();

    public synchronized void a(l<ResultT> entry) {
        entries.add(entry);
    }

    /**
     * The library lets only one caller drain the queue at a time; this stub has no such guard.
     */
    public void a(q<ResultT> task) {
        while (true) {
            l<ResultT> entry;
            synchronized (this) {
                entry = entries.poll();
            }
            if (entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
