package b.f.b.b.a.h;

import java.util.concurrent.CountDownLatch;

// Stands in for the play-core library's task waiter (obfuscated b.f.b.b.a.h.r): a is released
// when the task succeeds or fails.
public class r {
    public final CountDownLatch a = new CountDownLatch(1);
}
