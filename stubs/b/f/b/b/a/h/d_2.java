package b.f.b.b.a.h;

import java.util.concurrent.Executor;

// Stands in for the play-core library's task executors (obfuscated b.f.b.b.a.h.d): b runs a
// listener at once on the thread that completes the task.
public class d_2 {
    public static final Executor b = Runnable::run;
}
