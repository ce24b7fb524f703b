/*
 * Declares a public class with no members, so it has no behavior of its own.
 */
package net.beldelix;

public class ConversionUtils {
}
