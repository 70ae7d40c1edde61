/*
 * Declares start and stop operations for implementers to provide.
 */
package nortania;

interface Notifier {
  void start();

  void stop();
}
