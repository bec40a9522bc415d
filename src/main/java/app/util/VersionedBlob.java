/*
 * Immutable holder of a payload byte array with its version number and a compressed flag; it keeps
 * the array reference as given.
 */
package app.util;

public final class VersionedBlob {
    public final int version;
    public final boolean compressed;
    public final byte[] payload;

    public VersionedBlob(int version, boolean compressed, byte[] payload) {
        this.version = version;
        this.payload = payload;
        this.compressed = compressed;
    }
}
