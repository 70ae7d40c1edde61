/*
 * Implements Notifier by passing start and stop to the static NotifierSupport methods.
 */
package nortania;

class DelegatingNotifier implements Notifier {
  @Override
  public void start() {
    NotifierSupport.start();
  }

  @Override
  public void stop() {
    NotifierSupport.stop();
  }
}
