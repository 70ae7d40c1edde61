/*
 * Interface for components that can report whether they are disposed.
 */
package nortania;

public interface TreeComponent {
  boolean isDisposed();
}
