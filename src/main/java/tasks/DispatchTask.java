/*
 * Holds a step id and payload for an AssetFileLoader so they can be delivered later on whichever
 * thread runs it; run passes both to the loader callback's onResult.
 */
package tasks;

import app.util.AssetFileLoader;

import java.io.Serializable;

/**
 * Delivers one step result of an AssetFileLoader to its callback.
 */
public final class DispatchTask implements Runnable {
    public final AssetFileLoader loader;
    public final int step;
    public final Serializable payload;
    public final int kind;

    public DispatchTask(AssetFileLoader loader, int step, Serializable payload, int kind) {
        this.loader = loader;
        this.step = step;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        loader.callback.onResult(step, payload);
    }
}
