package nortania;

/**
 * The shared notifier state: a count of starts not yet stopped.
 */
final class NotifierSupport {
  private static int started;

  private NotifierSupport() {}

  static synchronized void start() {
    started++;
  }

  static synchronized void stop() {
    // A stop without a matching start throws and leaves the count at zero.
    Assert.check(started > 0);
    started--;
  }
}
