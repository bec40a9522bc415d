/*
 * Receives the outcome of an asset load: onError on failure, or onResult with an id and a payload.
 */
package app.util;

import java.io.Serializable;

public interface LoadCallback {
    void onError();

    void onResult(int id, Serializable data);
}
