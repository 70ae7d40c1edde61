/*
 * Walks a tree breadth-first from a start node, using a list as a FIFO queue of nodes still to
 * visit. Each call to next removes the head of the queue and adds that node's children at the
 * tail, so a whole level is returned before the level below.
 */
package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BreadthFirstIterator implements Iterator {
  private final List queue;

  public BreadthFirstIterator(final @NotNull TreeNode node) {
    queue = new ArrayList();
    queue.add(node);
  }

  public boolean hasNext() {
    return queue.size() > 0;
  }

  public TreeNode nextNode() {
    // get this node
    TreeNode node = (TreeNode)queue.removeFirst();

    // get its children
    List childNodes = node.getChildren();

    // put all children AFTER last node (FIFO -> BFS)
    queue.addAll(childNodes);

    return node;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public Object next() {
    return nextNode();
  }
}
