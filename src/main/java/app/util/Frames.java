/*
 * Schedules a Runnable to run once on the next frame of the calling thread's Choreographer, which
 * needs a Looper.
 */
package app.util;

import android.view.Choreographer;

public abstract class Frames {
    public static void postOnFrame(Runnable runnable) {
        Choreographer.getInstance().postFrameCallback(new FrameRunnable(runnable));
    }
}
