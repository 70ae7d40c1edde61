package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NodeTreeTest {
  private static final Display display = Display.getDefault();

  private final List<String> calls = new ArrayList<>();
  private final NamedNode a1 = new NamedNode("a1");
  private final NamedNode a2 = new NamedNode("a2");
  private final NamedNode a = new NamedNode("a", a1, a2);
  private final NamedNode b1 = new NamedNode("b1");
  private final NamedNode b = new NamedNode("b", b1);
  private final NamedNode root = new NamedNode("root", a, b);
  private Shell shell;
  private TestTree view;

  /**
   * The caller's part: update sets the item's text, and every painter call is recorded.
   */
  private final class TestTree extends NodeTree {
    TestTree(final @NotNull Composite parent) {
      super(parent, false, null);
      setPainter(new TreePainter() {
        public void measure(final TreeNode node, final Event event) {
          calls.add("measure " + node);
        }

        public void paint(final TreeNode node, final Event event) {
          calls.add("paint " + node);
        }

        public void update(final TreeNode node, final TreeItem item) {
          item.setText(node.toString());
        }

        public void dispose(final NodeTree tree) {
          calls.add("dispose");
        }
      });
    }

    protected void onUpdateStart() {
      calls.add("start");
    }

    protected void onUpdateEnd() {
      calls.add("end");
    }

    protected Integer measureItemWidth(final TreeNode node) {
      return null;
    }
  }

  @BeforeEach
  void open() {
    shell = new Shell(display);
    shell.setLayout(new FillLayout());
    shell.setSize(300, 400);
    view = new TestTree(shell);
    view.setRoot(root);
    shell.open();
    dispatch();
  }

  @AfterEach
  void close() {
    shell.dispose();
  }

  private static void dispatch() {
    while (display.readAndDispatch()) {
    }
  }

  /**
   * The widget's items: the text, "+" when expanded, children in brackets, "~" for a placeholder.
   */
  private String items() {
    return items(view.getTree().getItems());
  }

  private static String items(final TreeItem[] items) {
    final StringJoiner result = new StringJoiner(",");
    for (TreeItem item : items)
      result.add((item.getData() == null ? "~" : item.getText()) + (item.getExpanded() ? "+" : "")
          + (item.getItemCount() > 0 ? "[" + items(item.getItems()) + "]" : ""));
    return result.toString();
  }

  private TreeItem item(final TreeNode node) {
    for (TreeItem item : view.getTree().getItems())
      for (TreeItem found : find(item, node))
        return found;
    throw new AssertionError("no item for " + node);
  }

  private static List<TreeItem> find(final TreeItem item, final TreeNode node) {
    final List<TreeItem> found = new ArrayList<>();
    if (item.getData() == node)
      found.add(item);
    for (TreeItem child : item.getItems())
      found.addAll(find(child, node));
    return found;
  }

  private void send(final int type, final Event event) {
    view.getTree().notifyListeners(type, event);
    dispatch();
  }

  private void sendItem(final int type, final TreeNode node) {
    final Event event = new Event();
    event.item = item(node);
    send(type, event);
  }

  private void key(final int stateMask, final int keyCode) {
    final Event event = new Event();
    event.stateMask = stateMask;
    event.keyCode = keyCode;
    send(SWT.KeyDown, event);
  }

  private void doubleClick(final TreeNode node) {
    final Event event = new Event();
    event.button = 1;
    event.count = 2;
    event.x = item(node).getBounds().x + 2;
    event.y = item(node).getBounds().y + 2;
    send(SWT.MouseDown, event);
  }

  @Test
  void showsTheModelLazilyAndFollowsIt() {
    assertEquals("root[~]", items());
    sendItem(SWT.Expand, root);
    assertEquals("root+[a[~],b[~]]", items());
    root.insertChild(1, new NamedNode("c"));
    b.append(new NamedNode("b2"));
    assertEquals("root+[a[~],c,b[~]]", items());
    root.removeChild(a);
    a.name = "A";
    b.name = "B";
    b.fireNodeChanged();
    assertEquals("root+[c,B[~]]", items());
    view.setRootVisible(false);
    assertEquals("c,B[~]", items());
  }
}
