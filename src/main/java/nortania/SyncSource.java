/*
 * Declares a SyncModel that is read by integer key, element, or index.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SyncSource extends SyncModel {
  int getCount(int key);

  int getOffset(int key);

  SyncEntry getEntry(int key);

  int indexOf(SyncElement key);

  @NotNull
  List getEntries();

  /**
   * Callers must handle a null result.
   */
  @Nullable
  SyncNode findEntry(int index);
}
