/*
 * Extends NodeTree with a painter that sizes and draws each node's name as plain text, loads a
 * whole directory tree into NamedNodes before showing it, and prints the selected paths each time
 * the selection is opened. With a pattern, it walks the model breadth-first and adds every match,
 * the root included, to the selection.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Example: shows the files and folders under DIR; with PATTERN, selects every node whose name
 * starts with it (ignoring case) and prints the selected paths. Runs until the window is closed.
 */
public final class TreeExample extends NodeTree {
  private TreeExample(final @NotNull Composite parent) {
    super(parent, false, null);
    setPainter(new TreePainter() {
      public void measure(final TreeNode node, final Event event) {
        final Point size = event.gc.textExtent(node.toString());
        event.width = size.x;
        // Keeps the row at least as tall as the text, never shrinking the height the event arrived
        // with.
        event.height = Math.max(event.height, size.y);
      }

      public void paint(final TreeNode node, final Event event) {
        final Point size = event.gc.textExtent(node.toString());
        // Centres the text vertically, e.g. a 20-pixel row and 14-pixel text start 3 pixels down;
        // the true flag draws without filling the background.
        event.gc.drawText(node.toString(), event.x, event.y + (event.height - size.y) / 2, true);
      }

      public void update(final TreeNode node, final TreeItem item) {
        item.setText(node.toString());
      }

      public void dispose(final NodeTree tree) {
      }
    });
  }

  protected void onUpdateStart() {
  }

  protected void onUpdateEnd() {
  }

  protected Integer measureItemWidth(final TreeNode node) {
    return null;
  }

  private static @NotNull NamedNode load(final @NotNull File file) {
    final NamedNode node = new NamedNode(file.getName());
    // listFiles returns null for plain files and unreadable folders, so these load as leaves;
    // children are sorted by name first.
    final File[] children = file.listFiles();
    if (children != null) {
      Arrays.sort(children, Comparator.comparing(File::getName));
      for (File child : children)
        node.append(load(child));
    }
    return node;
  }

  private static void printSelection(final @NotNull NodeTree view) {
    for (Object path : view.getSelectedKeys())
      System.out.println(path);
  }

  public static void main(final String[] args) throws IOException {
    if (args.length < 1 || args.length > 2) {
      System.out.println("usage: TreeExample DIR [PATTERN]");
      return;
    }
    final Display display = new Display();
    final Shell shell = new Shell(display);
    shell.setText("TreeExample " + args[0]);
    shell.setLayout(new FillLayout());
    shell.setSize(400, 500);
    final TreeExample view = new TreeExample(shell);
    // The canonical file gives the root a real folder name even when DIR is "." or ends in "..".
    final NamedNode root = load(new File(args[0]).getCanonicalFile());
    view.setRoot(root);
    view.setSelectionListener(() -> printSelection(view));
    shell.open();
    if (args.length == 2) {
      // Plain, ignore-case mode: each name is tested as a prefix, case folded.
      final Predicate pattern = PatternBuilder.create(false, true).createPattern(args[1]);
      for (Iterator iterator = new BreadthFirstIterator(root); iterator.hasNext();) {
        final TreeNode node = (TreeNode)iterator.next();
        if (pattern.test(node.toString()))
          view.addSelection(node);
      }
      printSelection(view);
    }
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    display.dispose();
  }
}
