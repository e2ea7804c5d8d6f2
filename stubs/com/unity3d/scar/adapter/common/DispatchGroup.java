package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity SCAR adapter, which no package registry serves to this build: a dispatch
 * group. Each enter() enters it, each leave() leaves it, and the runnable given to notify() runs
 * once, as soon as everyone who entered has left (at once if nobody is inside).
 */
public class DispatchGroup {

    private int entered;
    private Runnable onEmpty;

    public synchronized void enter() {
        entered++;
    }

    public void leave() {
        Runnable ready;
        synchronized (this) {
            entered--;
            ready = takeIfEmpty();
        }
        if (ready != null) {
            ready.run();
        }
    }

    public void notify(Runnable runnable) {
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
