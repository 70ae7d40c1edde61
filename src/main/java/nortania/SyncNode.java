/*
 * Declares a public interface that adds no methods to implement.
 */
package nortania;

public interface SyncNode {
}
