/*
 * Mutable tree in which each node keeps its parent and a lazily created child list, while change
 * listeners live only on the root. insertChild, removeChild and fireNodeChanged notify the root's
 * listeners, which they find by climbing parent links. Static helpers gather ancestors and order
 * paths in pre-order. Instance methods give read-only child views, ancestor paths and descendant
 * lists.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeNode {
  private @Nullable TreeNode parent;
  /**
   * Null whenever the node has no children: the list is created on the first insert and dropped
   * when the last child is removed.
   */
  private @Nullable List children;
  /**
   * Used only on a root node; null while no listener is registered.
   */
  private @Nullable List listeners;

  /**
   * Returns every node in source together with all of its ancestors up to the root; because the
   * result is a HashSet, a shared ancestor appears only once.
   */
  public static @NotNull Set collectWithAncestors(final @NotNull Collection source) {
    Set resultSet = new HashSet();
    for (Object aSource : source) {
      TreeNode node = (TreeNode)aSource;
      while (node != null) {
        resultSet.add(node);
        node = node.getParent();
      }
    }
    return resultSet;
  }

  /**
   * Walks both paths from the root in step until they differ. If one path ends first, it is an
   * ancestor and sorts earlier: [r,a] against [r,a,c] returns -1. Otherwise the two differing
   * nodes are ordered by their positions in the child list of their shared parent.
   */
  public static int comparePaths(final @NotNull TreePath path1, final @NotNull TreePath path2) {
    // Pre-order traversal order.
    final int count1 = path1.size();
    final int count2 = path2.size();
    for (int idx = 0; ; idx++) {
      if (idx >= count1 && idx >= count2)
        return 0;
      // path1 is a prefix of path2, so its last node is an ancestor and comes first in pre-order.
      if (idx == count1)
        return -1;
      if (idx == count2)
        return 1;
      TreeNode node1 = path1.getNode(idx);
      TreeNode node2 = path2.getNode(idx);
      if (node1 == node2)
        continue;

      // The first difference can never be at index 0, because both paths must share a root; the
      // nodes before it are equal, so both differing nodes are children of the same parent.
      Assert.check(idx > 0);
      final TreeNode parent1 = path1.getNode(idx - 1);
      Assert.check(parent1 == path2.getNode(idx - 1));
      final List children = parent1.getChildren();
      final int position1 = children.indexOf(node1);
      final int position2 = children.indexOf(node2);
      Assert.check(position1 >= 0);
      Assert.check(position2 >= 0);
      return Comparisons.compare(position1, position2);
    }
  }

  protected TreeNode() {
  }

  public final @NotNull List getChildren() {
    return this.children == null ? Collections.emptyList() : Collections.unmodifiableList(this.children);
  }

  /**
   * Throws MissingChildException when the node has no children; an index outside the list fails
   * inside the list's get.
   */
  public final @NotNull TreeNode getChild(final int index) {
    if (this.children == null)
      throw new MissingChildException();

    return (TreeNode)this.children.get(index);
  }

  public final int getChildCount() {
    return this.children == null ? 0 : this.children.size();
  }

  /**
   * Depth-first pre-order list of all nodes below this one, excluding the node itself.
   */
  public final @NotNull List getDescendants() {
    return collectNodes(true);
  }
  
  public final int indexOf(final @Nullable TreeNode child) {
    if (child == null || this.children == null)
      return -1;
    return this.children.indexOf(child);
  }
  
  public final @Nullable TreeNode getParent() {
    return this.parent;
  }

  /**
   * Ancestors ordered from the root down to the parent, excluding this node; a root returns an
   * empty list. Each ancestor is inserted at the front while climbing.
   */
  public final @NotNull List getPath() {
    final List path = new LinkedList();
    TreeNode node = this.parent; // Exclude current.
    while (node != null) {
      path.add(0, node);
      node = node.parent;
    }
    return path;
  }

  /**
   * Path made of this node's ancestors followed by this node.
   */
  public final @NotNull TreePath toPath() {
    return new TreePath(getPath(), this);
  }

  /**
   * Adding a listener is allowed only on a root, checked by Assert.check.
   */
  void addListener(final @NotNull TreeChangeListener listener) {
    Assert.check(this.parent == null); // Enable only on root.
    if (this.listeners == null)
      this.listeners = new ArrayList();

    this.listeners.add(listener);
  }

  void removeListener(final @NotNull TreeChangeListener listener) {
    Assert.check(this.parent == null); // Enable only on root.
    if (this.listeners == null)
      return;

    this.listeners.remove(listener);
    // Dropping the emptied list keeps the rule that listeners is null when none are registered.
    if (this.listeners.isEmpty())
      this.listeners = null;
  }
  
  /**
   * Example: with children [a,b,c], append(a) picks position 2; once a is detached the list is
   * [b,c], and inserting at 2 gives [b,c,a], whereas position 3 would be out of range.
   */
  public final void append(final @NotNull TreeNode child) {
    // A child of this node is detached first, which leaves one place fewer at the end.
    insertChild(child.parent == this ? getChildCount() - 1 : getChildCount(), child);
  }

  /**
   * Detaches the child from its old parent first, which fires a removal there, and then inserts it
   * here. The position is therefore counted against the child list after that detachment and must
   * lie between 0 and the current child count.
   */
  public final void insertChild(final int position, final @NotNull TreeNode child) {
    final TreeNode parent = child.parent;
    if (parent != null)
      parent.removeChild(child);

    if (this.children == null)
      this.children = new ArrayList();

    child.parent = this;
    this.children.add(position, child);

    // Listeners are told only after the child is in place, together with the position it was
    // given.
    fireInserted(child, position);
  }

  /**
   * Returns false for a null child, a node without children or a child not in the list. Only on
   * success is the child's parent cleared, an emptied list dropped and a removal fired.
   */
  public final boolean removeChild(final @Nullable TreeNode child) {
    if (this.children == null)
      return false;

    if (child == null)
      return false;

    final boolean removed = this.children.remove(child);
    if (removed) {
      child.parent = null;
      if (this.children.isEmpty())
        this.children = null;
      fireRemoved(this, child);
    }

    return removed;
  }

  /**
   * Tells the root's listeners that this node changed; nothing happens when the root has none.
   */
  public final void fireNodeChanged() {
    final TreeNode root = getRoot();

    if (root.listeners != null) {
      for (Object aListener : root.listeners) {
        TreeChangeListener treeChangeListener = (TreeChangeListener)aListener;
        treeChangeListener.onChanged(this);        
      }
    }
  }

  public final @NotNull TreeNode getRoot() {
    // Recurses up the parent chain, so the recursion depth equals the node's depth.
    return this.parent != null ? this.parent.getRoot() : this;
  }

  /**
   * Checks strict ancestors only: a node is never a descendant of itself.
   */
  public boolean isDescendantOf(final @NotNull TreeNode ancestor) {
    TreeNode node = this.parent; // The ancestor does not include self.
    while (node != null) {
      if (node == ancestor)
        return true;
      node = node.parent;
    }
    return false;
  }

  /**
   * Only getDescendants calls this, always with true. The false branch builds a breadth-first
   * list: index -1 stands for this node, then each collected node's children are appended in turn.
   * Example: for r with children a and b, where a has child c, the steps give [a,b], then [a,b,c];
   * b and c add nothing, and the loop stops when the index reaches size 3.
   */
  private @NotNull List collectNodes(final boolean depthFirst) {
    if (this.children == null)
      return new ArrayList(0);
    List result = new ArrayList();
    if (depthFirst) {
      addDescendants(this, result);
    } else {
      int index = -1;
      while (index < result.size()) {
        TreeNode parent = index >= 0 ? (TreeNode)result.get(index) : this;
        result.addAll(parent.getChildren());
        index++;
      }
    }
    return result;
  }

  /**
   * Pre-order: each child is added before its own descendants, and the recursion depth equals the
   * height of the subtree.
   */
  private void addDescendants(final @NotNull TreeNode node, final @NotNull Collection result) {
    for (Object o : node.getChildren()) {
      TreeNode child = (TreeNode)o;
      result.add(child);
      addDescendants(child, result);
    }
  }
  
  private void fireInserted(final @NotNull TreeNode child, final int position) {
    final TreeNode root = getRoot();
    if (root.listeners != null) {
      for (Object aListener : root.listeners) {
        TreeChangeListener treeChangeListener = (TreeChangeListener)aListener;
        treeChangeListener.onInserted(child, position);
      }
    }
  }
  
  private void fireRemoved(final @NotNull TreeNode parent, final @NotNull TreeNode child) {
    final TreeNode root = getRoot();
    if (root.listeners != null) {
      for (Object aListener : root.listeners) {
        TreeChangeListener treeChangeListener = (TreeChangeListener)aListener;
        treeChangeListener.onRemoved(parent, child);
      }
    }
  }
}
