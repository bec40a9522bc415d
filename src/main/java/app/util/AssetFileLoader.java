/*
 * Holds what an asset load needs and picks a byte profile for the running Android release once, at
 * construction. openStream opens an asset through its file descriptor and reports a compression
 * failure to the LoadCallback. dispatch hands a step and payload to a DispatchTask that runs on
 * the given executor. Outside API levels 24 to 34 the key stays null.
 */
package app.util;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import tasks.DispatchTask;

public final class AssetFileLoader {

    public final Executor executor;
    public final LoadCallback callback;
    public final String assetPath;
    public final File cacheDir;
    public AssetEntry[] entries;
    public byte[] fallbackKey;
    public boolean ready = false;

    public final byte[] key;

    public AssetFileLoader(AssetManager assetManager, Executor executor, LoadCallback callback,
                   String assetPath, File cacheDir) {
        this.executor = executor;
        this.callback = callback;
        this.assetPath = assetPath;
        this.cacheDir = cacheDir;

        byte[] selected = null;
        // Releases map to arrays as 24–25 N, 26 O, 27 O_MR1, 28–30 P and 31–34 S; for example, API
        // 29 gets VERSION_P.
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT <= 34) {
            switch (Build.VERSION.SDK_INT) {
                case 31:
                case 32:
                case 33:
                case 34:
                    selected = Profiles.VERSION_S;
                    break;
                case 28:
                case 29:
                case 30:
                    selected = Profiles.VERSION_P;
                    break;
                case 27:
                    selected = Profiles.VERSION_O_MR1;
                    break;
                case 26:
                    selected = Profiles.VERSION_O;
                    break;
                case 24:
                case 25:
                    selected = Profiles.VERSION_N;
                    break;
            }
        }
        this.key = selected;
    }

    public final FileInputStream openStream(AssetManager assetManager, String assetPath) throws IOException {
        FileInputStream result = null;
        try {
            // openFd only works for assets stored uncompressed, so a FileNotFoundException whose
            // message mentions compression tells that case apart from a missing asset.
            result = assetManager.openFd(assetPath).createInputStream();
        } catch (FileNotFoundException e) {
            // Any FileNotFoundException leaves the result null, and only the compression case also
            // fires onError; other IOExceptions propagate to the caller.
            String msg = e.getMessage();
            if (msg != null && msg.contains("compressed")) {
                callback.onError();
            }
        }
        return result;
    }

    public final void dispatch(int step, Serializable payload) {
        // The task receives this loader, so it can reach the callback and fields; the executor
        // decides which thread runs it.
        DispatchTask task = new DispatchTask(this, step, payload, 2);
        executor.execute(task);
    }

}
