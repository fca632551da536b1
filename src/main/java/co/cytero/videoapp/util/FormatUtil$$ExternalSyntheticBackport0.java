/*
 * Declares an empty final class with no members in this package.
 */
package co.cytero.videoapp.util;

public final class FormatUtil$$ExternalSyntheticBackport0 {
}
