/*
 * Implements Notifier with start and stop that do nothing.
 */
package nortania;

class NoOpNotifier implements Notifier {
  @Override
  public void start() {}

  @Override
  public void stop() {}
}
