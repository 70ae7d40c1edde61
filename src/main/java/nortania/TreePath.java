/*
 * Holds a chain of nodes made of ancestors followed by a terminal node, built by TreeNode.toPath.
 * It offers indexed access, the size, the last node, and a slash-separated text form in which each
 * node is rendered by NodeFormatter.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TreePath {
  private final List nodes;

  TreePath(final @NotNull List nodes, final @NotNull TreeNode terminal) {
    // The given list is copied, so later changes to it do not affect this path; the capacity
    // leaves one extra slot for the terminal node.
    this.nodes = new ArrayList(nodes.size() + 1);
    this.nodes.addAll(nodes);
    this.nodes.add(terminal);
  }

  public String toString() {
    StringBuilder result = new StringBuilder();
    for (Object node1 : nodes) {
      TreeNode node = (TreeNode)node1;
      // A slash goes only between nodes, so the text has no leading or trailing slash.
      if (result.length() > 0)
        result.append('/');
      result.append(NodeFormatter.format(node));
    }
    return result.toString();
  }
  
  public int size() {
    return this.nodes.size();
  }
  
  public @NotNull TreeNode getNode(final int index) {
    return (TreeNode)this.nodes.get(index);
  }

  public @NotNull TreeNode getLeaf() {
    // The list is never empty because the constructor always adds the terminal node, so getLast
    // returns that node.
    return (TreeNode)this.nodes.getLast();
  }
}
