/*
 * Checks TreeNode on a fixed model, root with a (a1, a2) and b (b1): change events seen by a
 * listener on the root, misuse that throws, traversal orders, and path sorting.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TreeNodeTest {
  private final NamedNode a1 = new NamedNode("a1");
  private final NamedNode a2 = new NamedNode("a2");
  private final NamedNode a = new NamedNode("a", a1, a2);
  private final NamedNode b1 = new NamedNode("b1");
  private final NamedNode b = new NamedNode("b", b1);
  private final NamedNode root = new NamedNode("root", a, b);
  private final List<String> events = new ArrayList<>();
  private final TreeChangeListener recorder = new TreeChangeListener() {
    public void onInserted(final TreeNode element, final int position) {
      events.add("inserted " + element + " at " + position);
    }

    public void onRemoved(final TreeNode parent, final TreeNode child) {
      events.add("removed " + child + " from " + parent);
    }

    public void onChanged(final TreeNode node) {
      events.add("changed " + node);
    }
  };

  @Test
  void rootListenerSeesEveryChange() {
    root.addListener(recorder);
    final NamedNode c = new NamedNode("c");
    // Positions count among the parent's current children: b2 lands at 1 after b1; appending a1
    // first removes it from a, and re-appending b1 removes it then adds it at the end.
    a.insertChild(1, c);
    b.append(new NamedNode("b2"));
    a.removeChild(a2);
    b1.fireNodeChanged();
    b.append(a1);
    b.append(b1);
    assertEquals(List.of("inserted c at 1", "inserted b2 at 1", "removed a2 from a", "changed b1", "removed a1 from a",
        "inserted a1 at 2", "removed b1 from b", "inserted b1 at 2"), events);
    assertEquals(List.of(c), a.getChildren());
    // b.getChild(0) is b2, the only child never moved.
    assertEquals(List.of(b.getChild(0), a1, b1), b.getChildren());
  }

  @Test
  void misuseFails() {
    // Adding a listener to a node with a parent fails.
    assertThrows(IllegalStateException.class, () -> a.addListener(recorder));
    assertThrows(MissingChildException.class, () -> a1.getChild(0));
  }

  @Test
  void traversalOrders() {
    // Descendants come in pre-order without the node itself; the breadth-first walk below includes
    // the start node.
    assertEquals(List.of(a, a1, a2, b, b1), root.getDescendants());
    final List<TreeNode> levels = new ArrayList<>();
    for (Iterator iterator = new BreadthFirstIterator(root); iterator.hasNext();)
      levels.add((TreeNode)iterator.next());
    assertEquals(List.of(root, a, b, a1, a2, b1), levels);
    // Ancestors are added once each, so root appears only once.
    assertEquals(Set.of(a1, a, root, b1, b), TreeNode.collectWithAncestors(List.of(a1, b1)));
  }

  @Test
  void pathsSortInPreOrderAndJoinWithSlashes() {
    final List<TreePath> paths = new ArrayList<>(List.of(b1.toPath(), a2.toPath(), b.toPath(), a1.toPath(), root.toPath()));
    // comparePaths puts a parent before its children and siblings in child order.
    paths.sort(TreeNode::comparePaths);
    assertEquals("[root, root/a/a1, root/a/a2, root/b, root/b/b1]", paths.toString());
    assertEquals(a2, a2.toPath().getLeaf());
  }
}
