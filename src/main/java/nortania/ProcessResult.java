/*
 * Declares a public interface with no members of its own.
 */
package nortania;

public interface ProcessResult {
}
