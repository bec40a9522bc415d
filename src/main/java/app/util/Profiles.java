package app.util;

import android.util.Log;

import androidx.profileinstaller.ProfileInstaller;

import java.io.Serializable;

/**
 * ART profile format versions, each a three-digit ASCII version followed by a NUL, and the
 * default logging callback.
 */
public final class Profiles {
    /**
     * These arrays are public and mutable, and every user shares the same instance, so callers
     * must only read them.
     */
    public static final byte[] VERSION_S = {'0', '1', '5', 0};
    public static final byte[] VERSION_P = {'0', '1', '0', 0};
    public static final byte[] VERSION_O_MR1 = {'0', '0', '9', 0};
    public static final byte[] VERSION_O = {'0', '0', '5', 0};
    public static final byte[] VERSION_N = {'0', '0', '1', 0};

    /**
     * One shared instance serves both as the installer's diagnostics callback and as a load
     * callback.
     */
    public static final LogCallback DEFAULT_CALLBACK = new LogCallback();

    private Profiles() {
    }

    /**
     * Only logs what it receives, both as a profile installer callback and as a load callback.
     */
    public static final class LogCallback implements ProfileInstaller.DiagnosticsCallback, LoadCallback {
        private static final String TAG = "ProfileInstaller";

        @Override
        public void onDiagnosticReceived(int code, Object data) {
            // A null payload logs only the code, for example "diagnostic 3".
            Log.d(TAG, "diagnostic " + code + (data == null ? "" : ": " + data));
        }

        @Override
        public void onResultReceived(int code, Object data) {
            // Exception results carry the Throwable as data, so it is logged with its trace.
            Log.d(TAG, "result " + code, data instanceof Throwable ? (Throwable) data : null);
        }

        @Override
        public void onError() {
            Log.e(TAG, "profile asset could not be loaded");
        }

        @Override
        public void onResult(int id, Serializable data) {
            // A null payload logs only the step, for example "load step 2".
            Log.d(TAG, "load step " + id + (data == null ? "" : ": " + data));
        }
    }
}
