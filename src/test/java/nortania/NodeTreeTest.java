/*
 * Drives NodeTree on a real SWT Display: each test gets a new shell holding a TestTree over the
 * same model, root with a (a1, a2) and b (b1). Tests act through NodeTree's methods, through model
 * edits, or by sending synthetic SWT events straight to the tree widget, and dispatch drains the
 * queue afterwards. Widget state is read back through items(), a compact string of the item
 * hierarchy, while painter calls and update hooks are logged in calls. JUnit makes a new instance
 * per test, so nodes and lists start fresh each time.
 */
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

  /**
   * Logs measure, paint and dispose painter calls and the onUpdateStart/onUpdateEnd hooks in
   * order; update calls are not logged.
   */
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
          // This text is what item.getText returns, which items() and several checks rely on.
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
    // readAndDispatch returns false once nothing is pending, so this drains queued events and
    // asyncExec runnables without ever sleeping.
    while (display.readAndDispatch()) {
    }
  }

  /**
   * The widget's items: the text, "+" when expanded, children in brackets, "~" for a placeholder.
   */
  private String items() {
    // For example root+[a[~],b[~]] is an expanded root holding a and b, each with one placeholder
    // item.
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
    // Searches depth-first from each top-level item and returns the first item whose data is this
    // very node; a node whose parent was never expanded has no item and fails.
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
    // notifyListeners calls the tree's listeners directly, moving no real input and changing no
    // item state; dispatch then runs what they posted.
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
    dispatch();
    final Event event = new Event();
    // A MouseDown with button 1 and count 2 is SWT's second press of a double-click; the point
    // sits two pixels inside the item's top-left corner so it hits that item.
    event.button = 1;
    event.count = 2;
    event.x = item(node).getBounds().x + 2;
    event.y = item(node).getBounds().y + 2;
    send(SWT.MouseDown, event);
  }

  @Test
  void showsTheModelLazilyAndFollowsIt() {
    // At first only the root item exists, holding one placeholder, so children are made on expand.
    assertEquals("root[~]", items());
    sendItem(SWT.Expand, root);
    assertEquals("root+[a[~],b[~]]", items());
    // Changes under the expanded root show at once; b2 goes to collapsed b, whose single
    // placeholder stays.
    root.insertChild(1, new NamedNode("c"));
    b.append(new NamedNode("b2"));
    assertEquals("root+[a[~],c,b[~]]", items());
    root.removeChild(a);
    b.name = "B";
    b.fireNodeChanged();
    assertEquals("root+[c,B[~]]", items());
    // With the root hidden its children become top-level items, and later appends still follow.
    view.setRootVisible(false);
    root.append(new NamedNode("d"));
    assertEquals("c,B[~],d", items());
  }

  @Test
  void selection() {
    view.setSelection(a1);
    assertTrue(view.isExpanded(a));
    assertEquals(List.of(a1), view.getSelection());
    assertEquals(a1, view.getSingleSelection());
    view.setSelection(b1);
    view.addSelection(a2);
    // Keys are slash-joined paths in tree order: a2 comes before b1 although it was added later.
    assertEquals("[root/a/a2, root/b/b1]", view.getSelectedKeys().toString());
    assertNull(view.getSingleSelection());
    assertEquals(2, view.getTree().getSelectionCount());
    // selectDefault picks the root while visible, and the first top-level node, a, once it is
    // hidden.
    view.selectDefault();
    assertEquals(List.of(root), view.getSelection());
    view.setRootVisible(false);
    view.selectDefault();
    assertEquals(List.of(a), view.getSelection());
    view.setSelection(root);
    assertEquals(List.of(), view.getSelection());
    assertEquals(0, view.getTree().getSelectionCount());
    view.reveal(b1);
    // Drained here so any work reveal left for the event loop has run.
    dispatch();
    assertTrue(view.isExpanded(b));
    assertEquals("b1", item(b1).getText());
  }

  @Test
  void expandAndCollapse() {
    final List<String> events = new ArrayList<>();
    // The last check shows setExpanded produced no notifications; only the Expand and Collapse
    // events sent for b did.
    view.addListener(new NodeListener() {
      public void onExpanded(final TreeNode node) {
        events.add("expanded " + node);
      }

      public void onCollapsed(final TreeNode node) {
        events.add("collapsed " + node);
      }
    });
    view.setExpanded(a, true);
    assertTrue(view.isExpanded(root));
    assertTrue(view.isExpanded(a));
    view.setExpanded(a, false);
    assertFalse(view.isExpanded(a));
    assertEquals("root+[a[~],b[~]]", items());
    sendItem(SWT.Expand, b);
    view.setSelection(b1);
    sendItem(SWT.Collapse, b);
    // notifyListeners left the item expanded, so it is collapsed by hand to match a real collapse.
    item(b).setExpanded(false);
    assertEquals(List.of(), view.getSelection());
    assertEquals("root+[a[~],b[~]]", items());
    assertEquals(List.of("expanded b", "collapsed b"), events);
  }

  @Test
  void keys() {
    final List<String> opened = new ArrayList<>();
    view.setSelectionListener(() -> opened.add(view.getSelectedKeys().toString()));
    view.setSelection(root);
    // MOD1 (Ctrl, or Command on macOS) with Right expands the whole subtree under the selected
    // root.
    key(SWT.MOD1, SWT.ARROW_RIGHT);
    assertEquals("root+[a+[a1,a2],b+[b1]]", items());
    key(SWT.MOD1, 'a');
    assertEquals(List.of(root, a, a1, a2, b, b1), view.getSelection());
    view.setSelection(a);
    key(SWT.MOD1, SWT.ARROW_LEFT);
    assertEquals("root+[a+[a1,a2],b[~]]", items());
    key(0, SWT.CR);
    assertEquals(List.of("[root/a]"), opened);
  }

  @Test
  void mouse() {
    final List<String> clicks = new ArrayList<>();
    // clicks.add returns true, so the handler returns false and leaves each double-click
    // unconsumed; the tree's own toggling then expands a, and then collapses it.
    view.setDoubleClickHandler(() -> !clicks.add("double-click"));
    view.setContextMenu(menu -> clicks.add("menu " + menu.getItemCount()));
    view.setSelection(a);
    doubleClick(a);
    assertEquals("root+[a+[a1,a2],b[~]]", items());
    doubleClick(a);
    assertEquals("root+[a[~],b[~]]", items());
    // This double-click leaves b collapsed and never reaches the handler, as the two logged
    // entries show.
    doubleClick(b);
    assertEquals("root+[a[~],b[~]]", items());
    assertEquals(List.of("double-click", "double-click"), clicks);
    final Point center = new Point(item(b).getBounds().x + 2, item(b).getBounds().y + 2);
    assertEquals(b, view.getNodeAt(center).getNode());
    final Event event = new Event();
    send(SWT.MenuDetect, event);
    assertEquals("menu 0", clicks.getLast());
  }

  @Test
  void paintsOwnerDrawnItems() {
    view.setExpanded(a, true);
    // Painting comes from the platform on its own schedule, so unlike dispatch this loop sleeps
    // while idle, waiting up to five seconds.
    for (long end = System.currentTimeMillis() + 5000; !calls.contains("paint a1") && System.currentTimeMillis() < end;)
      if (!display.readAndDispatch())
        display.sleep();
    assertTrue(calls.contains("measure a1"), calls::toString);
    assertTrue(calls.contains("paint a1"), calls::toString);
    assertEquals("a1", item(a1).getText());
    shell.dispose();
    assertEquals("dispose", calls.getLast());
  }

  @Test
  void batchedUpdates() {
    final List<String> tasks = new ArrayList<>();
    view.setExpanded(a, true);
    view.addPostUpdateTask(() -> tasks.add("task"));
    // Updates nest: the start and end hooks fire once for both begins, and the task queued above
    // runs only when the outer endUpdate closes the batch.
    view.beginUpdate();
    view.beginUpdate();
    a.removeChild(a1);
    a.removeChild(a2);
    view.setSelection(b);
    view.endUpdate();
    assertEquals(List.of(), tasks);
    view.endUpdate();
    assertEquals(List.of("start", "end"), calls.stream().filter(c -> c.equals("start") || c.equals("end")).toList());
    assertEquals(List.of("task"), tasks);
    // Losing both children inside the batch leaves a collapsed with no placeholder, a bare "a".
    assertFalse(view.isExpanded(a));
    assertEquals("root+[a,b[~]]", items());
  }

  @Test
  void modelChangesKeepItemsAndSelectionInStep() {
    view.setExpanded(a, true);
    view.setSelection(a1);
    a.removeChild(a1);
    assertEquals(List.of(), view.getSelection());
    b.removeChild(b1);
    assertEquals("root+[a+[a2],b]", items());
    // Appending a2 to b moves it out of a, so a becomes a bare leaf and collapsed b gains a
    // placeholder.
    b.append(a2);
    assertEquals("root+[a,b[~]]", items());
    view.setExpanded(b, true);
    assertEquals("root+[a,b+[a2]]", items());
  }

  @Test
  void keysNeedTheirModifiersAndEnterASelection() {
    final List<String> opened = new ArrayList<>();
    view.setSelectionListener(() -> opened.add("opened"));
    // Enter with nothing selected opens nothing, and select-all needs exactly MOD1: extra Shift or
    // no modifier leaves the selection empty.
    key(0, SWT.CR);
    key(SWT.MOD1 | SWT.SHIFT, 'a');
    key(0, 'a');
    assertEquals(List.of(), view.getSelection());
    assertEquals(List.of(), opened);
  }
}
