package jp.co.calvero.fs;

/**
 * A directory of a mounted file system, as ScsiFs.getRootDirectory returns it.
 */
public interface BaseDirectory {
}
