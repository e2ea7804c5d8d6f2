package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity SCAR adapter, which no package registry serves to this build: a dispatch
 * group. Each a() enters it, each b() leaves it, and the runnable given to c() runs once, as soon
 * as everyone who entered has left (at once if nobody is inside).
 */
public class a_2 {

    private int entered;
    private Runnable onEmpty;

    public synchronized void a() {
        entered++;
    }

    public void b() {
        Runnable ready;
        synchronized (this) {
            entered--;
            ready = takeIfEmpty();
        }
        if (ready != null) {
            ready.run();
        }
    }

    public void c(Runnable runnable) {
        Runnable ready;
        synchronized (this) {
            onEmpty = runnable;
            ready = takeIfEmpty();
        }
        if (ready != null) {
            ready.run();
        }
    }

    /** Returns the waiting runnable and forgets it when nobody is inside, so it runs only once. */
    private Runnable takeIfEmpty() {
        Runnable ready = entered <= 0 ? onEmpty : null;
        if (ready != null) {
            onEmpty = null;
        }
        return ready;
    }
}
