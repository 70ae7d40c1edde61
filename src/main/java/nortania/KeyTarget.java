package nortania;

/**
 * The action a key runs.
 */
interface KeyTarget {
  /**
   * Called from a KeyDown listener on the UI thread; see KeyBinder.bind.
   */
  void run();
}
