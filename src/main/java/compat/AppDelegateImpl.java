package compat;

import android.content.Context;

/**
 * A delegate bound to a context; the context may be null.
 */
public class AppDelegateImpl extends AppDelegate {
    /**
     * Public and mutable; check it for null before each use.
     */
    public Context context;
}
