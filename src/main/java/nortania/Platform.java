/*
 * Tells which SWT windowing platform is running by its platform name.
 */
package nortania;

import org.eclipse.swt.SWT;

final class Platform {
  private Platform() {}

  static boolean isGtk() {
    return "gtk".equals(SWT.getPlatform());
  }

  static boolean isMac() {
    return "cocoa".equals(SWT.getPlatform());
  }
}
