package app.util;

/**
 * An entry of the loaded profile asset.
 */
public final class AssetEntry {
}
