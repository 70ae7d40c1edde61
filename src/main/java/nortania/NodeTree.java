/*
 * Mirrors a model of TreeNode objects into an SWT Tree. It keeps three pieces of state in step
 * with the widget: a node-to-item map (each item's data holds its node), a set of expanded nodes,
 * and a list of selected nodes. With lazy loading on, a collapsed item that has children holds
 * only one data-less placeholder child; real child items are built on expansion and thrown away
 * again on collapse. One widget listener routes measure and paint events to a TreePainter,
 * selection events to syncSelection, and expand and collapse events to expandNode and
 * collapseNode. Callers wrap batch changes in beginUpdate and endUpdate, which defer consistency
 * checks, post-update tasks and the update callback until the outermost endUpdate.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NodeTree implements TreeComponent {

  /**
   * When true, onPaintItem replaces event.x with the item's bounds x before painting. Defaults to
   * on for GTK.
   */
  private static final boolean paintFixX = Settings.getBoolean("tree.paint.fixX", Platform.isGtk());
  /**
   * When true, reveal schedules a second asynchronous pass that shows the item again and adjusts
   * the horizontal scroll bar.
   */
  private static final boolean scrollProbe = new ScrollPolicyProbe().isRequired();
  /**
   * Controls the placeholder scheme: child items exist only under expanded items.
   */
  private static final boolean lazyLoading = Settings.getBoolean("tree.lazy", true);
  /**
   * validate does nothing unless this is true.
   */
  private static final boolean checkConsistency = Settings.getBoolean("tree.check", DebugUtil.DEBUG);

  private static final Logger log = LoggerFactory.getLogger("q.tree");

  /**
   * The tree's own data holds the root node, and each item's data holds its node.
   */
  protected final Tree tree;

  /**
   * Attached once per mapped item by mapItem. When an item is disposed, this listener drops its
   * map entry and asserts that the map pointed at that same item.
   */
  private final Listener itemDisposeListener;
  /**
   * Replaced as a whole by setSelectedNodes rather than edited in place, except in
   * removeDescendantSelection. It starts as an empty list.
   */
  @NotNull
  private List selectedNodes;
  private final TreeChangeListener rootListener;
  /**
   * Holds the nodes whose items are expanded. validate requires every ancestor of such a node,
   * except a hidden root, to be in this set too.
   */
  private final Set expandedNodes;

  /**
   * Node to item. The reverse link is the item's data, and findItem checks that both directions
   * agree.
   */
  private final Map nodeToItem;
  /**
   * Run by runPostUpdate after selection changes and at the end of the outermost update.
   */
  private final List postUpdateTasks = new ArrayList(3);
  private final List listeners = new ArrayList(3);
  private final List pendingNodes = new ArrayList(3);

  private TreePainter painter;
  private Runnable updateCallback;
  private Listener mouseListener;
  private DoubleClickHandler doubleClickHandler;

  /**
   * Nesting count of beginUpdate/endUpdate pairs. Greater than zero means an update is in
   * progress.
   */
  private int lockDepth;
  private ContextMenuProvider contextMenu;
  private Listener userEventListener;
  private boolean updatingItems;

  private boolean rootVisible = true;
  /**
   * When set, syncSelection re-runs the painter on each selected item and redraws the whole tree.
   */
  private boolean redrawOnSelect;
  /**
   * True only while showItemQuietly runs, so Expand events raised by tree.showItem are ignored by
   * the listener.
   */
  private boolean showingItem;
  /**
   * Greater than zero while this class changes expansion itself. isExpanded skips its
   * widget-versus-set check during that time, because the two may briefly differ.
   */
  private int expandDepth;

  protected abstract void onUpdateStart();

  protected abstract void onUpdateEnd();

  /**
   * Used by reveal as the row width. A null result falls back to the item's bounds width.
   */
  @Nullable
  protected abstract Integer measureItemWidth(@NotNull TreeNode node);

  /**
   * The tree is single- or multi-select with full-row selection. It gets a border unless the
   * parent's border data is Boolean.FALSE. One listener handles nine event types, and key bindings
   * are added for select-all and Mod1+arrow keys.
   */
  protected NodeTree(@NotNull Composite parent, boolean singleSelection, @Nullable Point defaultSize) {

    selectedNodes = Collections.emptyList();
    expandedNodes = new HashSet();
    nodeToItem = new HashMap();

    int style = singleSelection ? SWT.SINGLE : SWT.MULTI;
    style |= SWT.FULL_SELECTION;
    if (parent.getData("syntevo.border") != Boolean.FALSE) {
      style |= SWT.BORDER;
    }
    tree = new Tree(parent, style);
    // Non-native themes on Mac get the system font.
    if (!WidgetThemes.get().isNative(tree) && Platform.isMac()) {
      tree.setFont(parent.getDisplay().getSystemFont());
    }

    if (defaultSize != null) {
      TreeSizer.apply(tree, defaultSize);
    }

    Listener listener = event -> {
      if (event.type == SWT.MeasureItem) {
        onMeasure(event);
      }
      else if (event.type == SWT.EraseItem) {
        onEraseItem(event);
      }
      else if (event.type == SWT.PaintItem) {
        onPaintItem(event);
      }
      else if (event.type == SWT.Selection) {
        syncSelection();
      }
      else if (event.type == SWT.Expand) {
        // Expansion caused by showItem during reveal is already handled through expandAncestors,
        // so it is not recorded a second time.
        if (showingItem) {
          return;
        }
        TreeItem treeItem = (TreeItem)event.item;
        expandNode(nodeOf(treeItem), treeItem);
      }
      else if (event.type == SWT.Collapse) {
        TreeItem treeItem = (TreeItem)event.item;
        collapseNode(nodeOf(treeItem), treeItem);
      }
      else if (event.type == SWT.MouseDown) {
        onDefaultSelection(event);
      }
      else if (event.type == SWT.MenuDetect) {
        // The user listener may veto the menu by clearing doit. The selection is synced before
        // showing the menu, so the menu sees the clicked rows. doit is cleared at the end so the
        // native menu does not appear as well.
        EventHelper.markHandled(event);
        if (userEventListener != null) {
          userEventListener.handleEvent(event);
          if (!event.doit) {
            return;
          }
        }
        syncSelection();
        if (contextMenu != null) {
          MenuHelper.show(contextMenu, new Point(event.x, event.y), tree);
        }
        event.doit = false;
      }
      else if (event.type == SWT.Dispose) {
        // Detaches the model listener from the current root.
        unregisterRoot();
        if (painter != null) {
          painter.dispose(this);
        }
      }
    };
    tree.addListener(SWT.MeasureItem, listener);
    tree.addListener(SWT.EraseItem, listener);
    tree.addListener(SWT.PaintItem, listener);
    tree.addListener(SWT.Selection, listener);
    tree.addListener(SWT.Expand, listener);
    tree.addListener(SWT.Collapse, listener);
    tree.addListener(SWT.MouseDown, listener);
    tree.addListener(SWT.MenuDetect, listener);
    tree.addListener(SWT.Dispose, listener);

    // getNode may not be null here, because only mapped items get this listener.
    itemDisposeListener = event -> {
      TreeItem item = (TreeItem)event.widget;
      TreeNode node = getNode(item);
      Assert.check(item == nodeToItem.remove(node));
    };

    // MOD1 is the platform's primary modifier. Select-all makes sense only with multi-selection.
    if (!singleSelection) {
      KeyBinder.bind(new SelectAllKeyHandler(this), KeyStroke.of(SWT.MOD1, 'A'), tree);
    }
    KeyBinder.bind(new RightArrowHandler(this), KeyStroke.of(SWT.MOD1, SWT.ARROW_RIGHT), tree);
    KeyBinder.bind(new LeftArrowHandler(this), KeyStroke.of(SWT.MOD1, SWT.ARROW_LEFT), tree);

    // Registered with a root only in setRoot.
    rootListener = new RootChangeListener(this);
  }

  @Override
  public final boolean isDisposed() {
    return tree != null && tree.isDisposed();
  }

  /**
   * Runs from the widget's Expand event. It records the node (asserting it was not expanded yet)
   * and, with lazy loading, swaps the placeholder for real child items. It forces the item's
   * expanded state if the widget has not set it yet. expandDepth stays raised throughout, so
   * isExpanded tolerates the brief mismatch. Listeners are notified last.
   */
  protected void expandNode(@NotNull TreeNode node, @NotNull TreeItem item) {
    Assert.check(expandedNodes.add(node));
    if (updatingItems) {
      updateItem(node, item);
    }
    expandDepth++;
    try {
      if (lazyLoading) {
        removeDummyChild(item);
        addChildItems(node, item);
      }
      if (!item.getExpanded()) {
        item.setExpanded(true);
        Assert.check(item.getExpanded());
      }
    }
    finally {
      expandDepth--;
    }
    fireExpanded(node);
  }

  /**
   * Runs from the widget's Collapse event. Selection and expansion state of descendants are
   * cleared while their items still exist. After that, resetChildItems disposes those items and
   * puts back a placeholder.
   */
  protected void collapseNode(@NotNull TreeNode node, @NotNull TreeItem item) {
    Assert.check(expandedNodes.remove(node));
    removeDescendantSelection(node);
    deselectDescendants(node, false);

    if (updatingItems) {
      updateItem(node, item);
    }
    if (lazyLoading) {
      expandDepth++;
      try {
        resetChildItems(node, item);
      }
      finally {
        expandDepth--;
      }
    }
    fireCollapsed(node);
  }

  /**
   * Only the outermost call validates and calls onUpdateStart. Nested calls just increase the
   * count. The assert guards against the count overflowing.
   */
  public final void beginUpdate() {
    WidgetThemes.checkThread();
    Assert.check(lockDepth < Integer.MAX_VALUE);
    lockDepth++;
    if (lockDepth != 1) {
      return;
    }
    validate();
    onUpdateStart();
  }

  /**
   * The selection is synced on every call, but only the outermost call finishes the update.
   * collapseAllItems drops expanded entries that lost their item or their children, so the
   * validate that follows sees a consistent set. Deferred callbacks and post-update tasks run
   * last.
   */
  public final void endUpdate() {
    WidgetThemes.checkThread();
    syncSelection();
    Assert.check(lockDepth > 0);
    lockDepth--;
    if (lockDepth != 0) {
      return;
    }
    collapseAllItems();
    validate();
    onUpdateEnd();
    tree.redraw();
    runUpdateCallback();
    runPostUpdate();
  }

  protected final boolean isUpdating() {
    return lockDepth > 0;
  }

  protected void setPainter(@NotNull TreePainter painter) {
    this.painter = painter;
  }

  /**
   * Can be set only once; a second call fails the assert.
   */
  public final void setMouseListener(Listener mouseListener) {
    Assert.check(this.mouseListener == null);
    this.mouseListener = mouseListener;
  }

  /**
   * Can be set only once. Enter is bound to the same handler, so the keyboard and a double-click
   * act the same way.
   */
  public final void setDoubleClickHandler(@NotNull DoubleClickHandler doubleClickHandler) {
    Assert.check(this.doubleClickHandler == null);
    this.doubleClickHandler = doubleClickHandler;
    bindAction(new EnterKeyHandler(this, doubleClickHandler), KeyStroke.of(0, SWT.CR));
  }

  /**
   * Each registered callback runs on every FocusIn of the tree.
   */
  public final void addCallback(@NotNull final Runnable updateCallback) {
    tree.addListener(SWT.FocusIn, event -> updateCallback.run());
  }

  public final void addListener(@NotNull NodeListener listener) {
    listeners.add(listener);
  }

  public final void addPostUpdateTask(@NotNull Runnable task) {
    postUpdateTasks.add(task);
  }

  @NotNull
  public final Tree getTree() {
    return tree;
  }

  @NotNull
  public final Control getControl() {
    return tree;
  }

  /**
   * unregisterRoot reads the old root from the tree's data before it is overwritten. The items are
   * then rebuilt for the new root and the selection is cleared.
   */
  public void setRoot(@Nullable TreeNode root) {
    unregisterRoot();
    if (root != null) {
      root.addListener(rootListener);
    }
    tree.setData(root);
    refresh();
    setSelectedNodes(Collections.emptyList());
    runUpdateCallback();
  }

  public final boolean isRootVisible() {
    return rootVisible;
  }

  /**
   * Any change rebuilds every item, because the hidden root changes which nodes are top-level
   * items.
   */
  public void setRootVisible(boolean rootVisible) {
    if (this.rootVisible == rootVisible) {
      return;
    }
    this.rootVisible = rootVisible;
    refresh();
  }

  /**
   * @return The node mapped to the root tree item
   */
  @Nullable
  public final TreeNode getRoot() {
    WidgetThemes.checkThread();
    return (TreeNode)tree.getData();
  }

  @NotNull
  public final TreeNode requireRoot() {
    return Assert.check(getRoot());
  }

  public final void focus() {
    tree.setFocus();
  }

  /**
   * Throws away all items, mappings and expansion, then rebuilds. A visible root becomes the
   * single top item. A hidden root's children become the top-level items instead. Redraw is off
   * while this runs.
   */
  public final void refresh() {
    setRedraw(false);
    try {
      tree.removeAll();
      nodeToItem.clear();
      expandedNodes.clear();
      TreeNode root = getRoot();
      if (root != null) {
        if (rootVisible) {
          createItem(root, null, 0);
        }
        else {
          addChildItems(root, null);
        }
      }
      syncSelection();
    }
    finally {
      setRedraw(true);
    }
  }

  public final void setAutoReveal(boolean autoReveal) {
    this.autoReveal = autoReveal;
  }

  public final boolean isEnabled() {
    return tree.getEnabled();
  }

  /**
   * getItemFor throws TreeStateException if the selected node no longer has a live mapped item;
   * its result is ignored. It serves only as that check.
   */
  @Nullable
  public final TreeNode getSingleSelection() {
    if (selectedNodes.size() != 1) {
      return null;
    }
    TreeNode node = (TreeNode)selectedNodes.getFirst();
    getItemFor(node);
    return node;
  }

  /**
   * Returns a copy. Each entry is checked as in getSingleSelection.
   */
  @NotNull
  public final List getSelection() {
    List selection = new ArrayList(selectedNodes);
    for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
      TreeNode node = (TreeNode)iterator.next();
      getItemFor(node);
    }
    return selection;
  }

  public final boolean isSelected(@NotNull TreeNode o) {
    return selectedNodes.contains(o);
  }

  /**
   * Converts each node to its path and sorts with TreeNode.comparePaths, so the order does not
   * depend on the order of selection.
   */
  @NotNull
  public final List getSelectedKeys() {
    List selection = new ArrayList(selectedNodes.size());
    for (Iterator iterator = selectedNodes.iterator(); iterator.hasNext();) {
      TreeNode node = (TreeNode)iterator.next();
      selection.add(node.toPath());
    }
    Collections.sort(selection, (Comparator<TreePath>)(path, path1) -> TreeNode.comparePaths(path, path1));
    return selection;
  }

  public final int getSelectionCount() {
    return selectedNodes.size();
  }

  /**
   * Selects the root if it is visible, otherwise the root's first child. Nothing happens for an
   * empty tree.
   */
  public final void selectDefault() {
    TreeNode root = getRoot();
    if (root == null) {
      return;
    }
    TreeNode node;
    if (rootVisible) {
      node = root;
    }
    else if (root.getChildCount() == 0) {
      return;
    }
    else {
      node = root.getChild(0);
    }
    setSelection(node);
  }

  /**
   * A hidden root counts as null. Clearing with null does nothing if the widget has no selection.
   * If the node is already the single selection, the method returns before expanding anything or
   * running post-update tasks. Otherwise, ancestors are expanded so that, under lazy loading, the
   * node's item exists before ensureItem looks it up.
   */
  public final void setSelection(@Nullable TreeNode node) {
    if (node != null && isHiddenRoot(node)) {
      node = null;
    }
    if (node == null) {
      if (tree.getSelectionCount() == 0) {
        return;
      }
      tree.deselectAll();
      setSelectedNodes(Collections.emptyList());
      runPostUpdate();
      return;
    }
    if (tree.getSelectionCount() == 1) {
      TreeItem[] items = tree.getSelection();
      Assert.check(items.length == 1);
      if (getNode(items[0]) == node) {
        return;
      }
    }
    expandAncestors(node);
    TreeItem item = ensureItem(node);
    tree.setSelection(item);
    List list = new ArrayList(1);
    list.add(node);
    setSelectedNodes(list);
    runPostUpdate();
  }

  /**
   * Does nothing if the item is already selected. Ancestors are expanded only with lazy loading,
   * because without it every item already exists.
   */
  public final void addSelection(@NotNull TreeNode node) {
    if (isHiddenRoot(node)) {
      return;
    }
    if (lazyLoading) {
      expandAncestors(node);
    }
    TreeItem item = ensureItem(node);
    TreeItem[] selection = tree.getSelection();
    for (int i = 0; i < selection.length; i++) {
      if (selection[i] == item) {
        return;
      }
    }
    tree.select(item);
    List list = new ArrayList(selectedNodes.size() + 1);
    list.addAll(selectedNodes);
    list.add(node);
    setSelectedNodes(list);
    runPostUpdate();
  }

  /**
   * A hidden root always counts as expanded, and a node without an item counts as collapsed.
   * Outside internal transitions (expandDepth 0), the widget state and expandedNodes must agree,
   * or TreeStateException is thrown.
   */
  public final boolean isExpanded(@NotNull TreeNode node) {
    if (isHiddenRoot(node)) {
      return true;
    }
    TreeItem item = findItem(node);
    if (item == null) {
      return false;
    }
    boolean expanded = expandedNodes.contains(node);
    if (expandDepth == 0 && item.getExpanded() != expanded) {
      String message = DebugUtil.describe(node);
      if (expanded) {
        throw new TreeStateException("should be expanded: " + message);
      }
      throw new TreeStateException("should be collapsed: " + message);
    }
    return expanded;
  }

  /**
   * Expanding a leaf does nothing. Expanding first recurses up the parents, so outer items exist
   * before ensureItem runs. For A/B/C under a hidden root, setExpanded(C) expands A, then B, then
   * C. Collapsing leaves the ancestors alone. Listeners are not notified here; only the
   * onExpandChanged hook runs.
   */
  public final void setExpanded(@NotNull TreeNode node, boolean expanded) {
    if (isHiddenRoot(node)) {
      return;
    }
    if (expanded) {
      if (node.getChildCount() == 0) {
        return;
      }
      TreeNode parent = node.getParent();
      if (parent != null && !isHiddenRoot(parent)) {
        setExpanded(parent, true);
      }
    }
    expandOrCollapse(node, expanded);
    onExpandChanged(node, expanded);
  }

  /**
   * Changes expansion without notifying NodeListeners. Expanding builds the item chain via
   * ensureItem and then loads the children. Collapsing first moves the selection off descendants
   * onto the node itself, then collapses the item, resets its children and clears descendant
   * state.
   */
  protected final void expandOrCollapse(@NotNull TreeNode node, boolean expanded) {
    validate();
    if (isHiddenRoot(node)) {
      return;
    }
    if (expanded) {
      TreeItem item = ensureItem(node);
      if (item.getExpanded()) {
        Assert.check(expandedNodes.contains(node));
        return;
      }
      if (node.getChildCount() == 0) {
        return;
      }
      expandDepth++;
      try {
        Assert.check(expandedNodes.add(node));
        if (lazyLoading) {
          removeDummyChild(item);
          addChildItems(node, item);
        }
        item.setExpanded(true);
      }
      finally {
        expandDepth--;
      }

      validate();
      return;
    }
    else {
      // A node without an item can be neither expanded nor selected.
      TreeItem item = findItem(node);
      if (item != null) {
        expandDepth++;
        try {
          if (!item.getExpanded()) {
            Assert.check(!expandedNodes.contains(node));
            return;
          }
          deselectDescendants(node, true);
          item.setExpanded(false);
          Assert.check(expandedNodes.remove(node));
          if (lazyLoading) {
            resetChildItems(node, item);
          }
          removeDescendantSelection(node);
        }
        finally {
          expandDepth--;
        }
      }
      else {
        Assert.check(!expandedNodes.contains(node));
        Assert.check(!selectedNodes.contains(node));
      }
    }
    validate();
  }

  protected void onExpandChanged(@NotNull TreeNode node, boolean expanded) {
  }

  /**
   * Depth-first over the model. Every node with children is expanded, and only nodes that were not
   * expanded yet fire onExpanded. Leaves end the recursion straight away.
   */
  protected void expandRecursively(@NotNull TreeNode node) {
    List children = node.getChildren();
    if (children.isEmpty()) {
      return;
    }
    validate();
    TreeItem item = ensureItem(node);
    if (item.getExpanded()) {
      Assert.check(expandedNodes.contains(node));
    }
    else {
      expandDepth++;
      try {
        Assert.check(expandedNodes.add(node));
        if (lazyLoading) {
          removeDummyChild(item);
          addChildItems(node, item);
        }
        item.setExpanded(true);
      }
      finally {
        expandDepth--;
      }

      fireExpanded(node);
    }
    for (Iterator iterator = children.iterator(); iterator.hasNext();) {
      TreeNode child = (TreeNode)iterator.next();
      expandRecursively(child);
    }
  }

  /**
   * Expands the ancestors, makes sure the item exists, and scrolls it into view without the Expand
   * handler reacting.
   */
  public final void reveal(@NotNull TreeNode node) {
    if (isHiddenRoot(node)) {
      return;
    }
    expandAncestors(node);
    TreeItem item = ensureItem(node);
    showItemQuietly(item);
    onNodeShown(node);
    if (!scrollProbe) {
      return;
    }
    // Runs after the current event loop turn. By then the item may have been disposed, for example
    // by a collapse or a refresh.
    tree.getDisplay().asyncExec(() -> {
      if (item.isDisposed()) {
        return;
      }
        showItemQuietly(item);
      onNodeShown(node);
      ScrollBar horizontalBar = tree.getHorizontalBar();
      if (horizontalBar == null) {
        return;
      }
      // Shifting left by 5 and widening by 5 leaves a margin. For example, bounds x 400 and width
      // 100 with thumb 300 and scroll 0 give x 395 and width 105. The right edge 500 exceeds 300,
      // so the scroll becomes 395 + 105 − 300 = 200.
      Rectangle bounds = item.getBounds();
      int x = bounds.x;
      x -= 5;
      Integer cachedPixelWidth = measureItemWidth(node);
      int width = cachedPixelWidth == null ? bounds.width : cachedPixelWidth.intValue();
      width += 5;
      int visibleWidth = horizontalBar.getThumb();
      // A row at least as wide as the visible area is aligned at its left edge.
      if (width >= visibleWidth) {
        horizontalBar.setSelection(x);
        return;
      }

      int hScroll = horizontalBar.getSelection();
      boolean leftOutside = x < hScroll;
      boolean rightOutside = x + width > hScroll + visibleWidth;
      if (leftOutside) {
        horizontalBar.setSelection(x);
      }
      else if (rightOutside) {
        horizontalBar.setSelection(x + width - visibleWidth);
      }
    });
  }

  protected void onNodeShown(@NotNull TreeNode node) {
  }

  protected final void fireExpanded(@NotNull TreeNode node) {
    for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
      NodeListener listener = (NodeListener)iterator.next();
      listener.onExpanded(node);
    }
  }

  void setRedrawOnSelect(boolean on) {
    redrawOnSelect = on;
  }

  /**
   * Returns null for empty space and for placeholder items, which have no node.
   */
  @Nullable
  public NodeHit getNodeAt(@NotNull Point point) {
    TreeItem item = tree.getItem(point);
    if (item == null) {
      return null;
    }
    TreeNode node = getNode(item);
    if (node == null) {
      return null;
    }
    return new NodeHit(node, item.getBounds());
  }

  /**
   * Pre-order walk of the widget items, descending only into expanded items.
   */
  @NotNull
  public List getVisibleNodes() {
    ArrayList nodes = new ArrayList();
    collectVisible(tree.getItems(), nodes);
    return nodes;
  }

  /**
   * Expects newNode to be attached to its parent in the model already. If the parent has no item
   * under lazy loading, nothing needs doing, because the item will be built on expansion. Without
   * lazy loading a missing parent item is a state error. createItem may add only a placeholder if
   * the parent is collapsed.
   */
  protected void insertNodeAt(@NotNull TreeNode newNode, int index) {
    validate();
    TreeNode parent = Assert.check(newNode.getParent());
    TreeItem parentItem;
    if (isHiddenRoot(parent)) {
      parentItem = null;
    }
    else {
      parentItem = findItem(parent);
      if (parentItem == null) {
        if (lazyLoading) {
          validate();
          return;
        }
        throw new TreeStateException();
      }
    }
    createItem(newNode, parentItem, index);
    validate();
  }

  /**
   * Expects the node to be gone from parent already, since parent's child count is read. If the
   * node has no item and the parent now has no children, the parent's placeholder is removed.
   * Otherwise, expansion and descendant selection are cleared, an emptied parent is collapsed
   * outside updates (collapseAllItems covers it during updates), and the item is disposed and
   * unmapped.
   */
  protected void removeChild(@NotNull TreeNode parent, @NotNull TreeNode node) {
    TreeItem item = findItem(node);
    if (item == null) {
      Assert.check(!expandedNodes.contains(node));
      if (lazyLoading && parent.getChildCount() == 0) {
        TreeItem treeItem = findItem(parent);
        if (treeItem != null) {
          removeDummyChild(treeItem);
        }
      }
      validate();

      return;
    }
    if (expandedNodes.remove(node)) {
      removeDescendantSelection(node);
    }
    if (!isUpdating() && parent.getChildCount() == 0 && expandedNodes.remove(parent)) {
      TreeItem parentItem = getItemFor(parent);
      parentItem.setExpanded(false);
    }
    if (selectedNodes.contains(node)) {
      tree.deselect(item);
    }
    item.dispose();
    unmapNode(node);
    validate();
  }

  /**
   * Outside updates, only this row is redrawn, from the item's x to the tree's right edge and at
   * least 1 pixel wide. For example, a tree 500 wide with bounds x 40 gives width 460. During
   * updates, endUpdate redraws the whole tree instead.
   */
  protected void onNodeChanged(@NotNull TreeNode node) {
    if (isHiddenRoot(node)) {
      return;
    }
    TreeItem item = findItem(node);
    if (item == null) {
      return;
    }
    if (item.isDisposed()) {
      return;
    }
    updateItem(node, item);
    if (isUpdating()) {
      return;
    }
    Rectangle bounds = item.getBounds();
    bounds.width = Math.max(tree.getSize().x - bounds.x, 1);
    tree.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
  }

  /**
   * Returns null for placeholder items.
   */
  @Nullable
  public final TreeNode getNode(@NotNull TreeItem item) {
    return (TreeNode)item.getData();
  }

  public final void setRedraw(boolean redraw) {
    tree.setRedraw(redraw);
  }

  /**
   * Re-runs the painter on every mapped item, skipping placeholders.
   */
  public void refreshAll() {
    tree.setRedraw(false);
    try {
      refreshItems(tree.getItems());
    }
    finally {
      tree.setRedraw(true);
    }
  }

  /**
   * The widget's selection is the source, and selectedNodes is rebuilt from it. nodeOf asserts
   * that every selected item has a node.
   */
  public void syncSelection() {
    TreeItem[] items = tree.getSelection();
    List list = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++) {
      TreeNode node = nodeOf(items[i]);
      if (redrawOnSelect) {
        updateItem(node, items[i]);
      }
      list.add(node);
    }
    setSelectedNodes(list);
    if (redrawOnSelect) {
      tree.redraw();
    }
    runPostUpdate();
  }

  /**
   * Goes through setDoubleClickHandler, so it also can be called only once.
   */
  public void setSelectionListener(@NotNull SelectionPainter listener) {
    setDoubleClickHandler(new LabelAdapter(listener));
  }

  public void setContextMenu(@NotNull ContextMenuProvider contextMenu) {
    this.contextMenu = contextMenu;
  }

  private void bindAction(@NotNull KeyTarget action, @NotNull KeyStroke keyStroke) {
    KeyBinder.bind(action, keyStroke, tree);
  }

  /**
   * Each selected node is expanded fully, with redraw suspended for the batch.
   */
  final void expandSelected() {
    List selection = getSelection();
    tree.setRedraw(false);
    try {
      for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
        TreeNode node = (TreeNode)iterator.next();
        expandRecursively(node);
      }
    }
    finally {
      tree.setRedraw(true);
    }
    }

  /**
   * Collapses every visible node that is neither selected nor on the path of a selected node.
   */
  final void collapseOthers() {
    List nodes = getVisibleNodes();
    Set toKeep = new HashSet();
    for (Iterator iterator = getSelection().iterator(); iterator.hasNext();) {
      TreeNode node = (TreeNode)iterator.next();
      toKeep.add(node);
      toKeep.addAll(node.getPath());
    }
    for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
      TreeNode node = (TreeNode)iterator.next();
      if (toKeep.contains(node)) {
        iterator.remove();
      }
    }

    // from bottom to top
    Collections.reverse(nodes);
    tree.setRedraw(false);
    try {
      for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
        TreeNode node = (TreeNode)iterator.next();
        setExpanded(node, false);
      }
    }
    finally {
      tree.setRedraw(true);
    }
  }

  private void fireCollapsed(@NotNull TreeNode node) {
    for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
      NodeListener listener = (NodeListener)iterator.next();
      listener.onCollapsed(node);
    }
  }

  /**
   * Skipped while an update is in progress. endUpdate calls it at the end of the outermost update.
   */
  final void runUpdateCallback() {
    if (isUpdating()) {
      return;
    }

    if (updateCallback != null) {
      updateCallback.run();
    }
  }

  /**
   * Like findItem, but a missing item is an error.
   */
  @NotNull
  private TreeItem getItemFor(@NotNull TreeNode node) {
    TreeItem item = findItem(node);
    if (item == null) {
      throw new TreeStateException();
    }
    return Assert.check(item);
  }

  /**
   * Returns null only when the node is unmapped. A mapped item that is disposed, or whose data
   * names another node, throws TreeStateException.
   */
  @Nullable
  private TreeItem findItem(@NotNull TreeNode node) {
    TreeItem item = (TreeItem)nodeToItem.get(node);
    if (item == null) {
      return null;
    }
    if (item.isDisposed()) {
      throw new TreeStateException("Item disposed for " + node);
    }
    TreeNode otherNode = getNode(item);
    if (otherNode != node) {
      throw new TreeStateException("Invalid node mapping: " + node + " vs. " + otherNode);
    }
    return item;
  }

  @NotNull
  private TreeNode nodeOf(@NotNull TreeItem item) {
    return Assert.check((TreeNode)item.getData());
  }

  /**
   * True only for the current root while the root is hidden.
   */
  private boolean isHiddenRoot(TreeNode node) {
    return node == getRoot() && !rootVisible;
  }

  /**
   * Returns the mapped item if there is one. Otherwise it finds the widget item by position: the
   * root is top item 0, and any other node is child parent.indexOf(node) of its parent's item,
   * which is found recursively. The parent's widget child count must equal its model child count,
   * which holds once the parent is expanded. For example, the third child of a hidden root is
   * tree.getItem(2). The item is mapped if it has no node yet.
   */
  @NotNull
  private TreeItem ensureItem(@NotNull TreeNode node) {
    TreeItem itemFor = findItem(node);
    if (itemFor != null) {
      return itemFor;
    }
    // This setting turns the lookup-by-position into an error.
    if (Settings.getBoolean("tree.autoCreate", false)) {
      throw new TreeStateException("no item for node " + node);
    }
    if (node == requireRoot()) {
      if (!rootVisible) {
        throw new TreeStateException();
      }
      TreeItem item = tree.getItem(0);
      ensureNodeMapped(item, 0);
      return item;
    }
    TreeNode parent = Assert.check(node.getParent());
    TreeItem parentItem;
    int index;
    if (isHiddenRoot(parent)) {
      Assert.check(tree.getItemCount() == parent.getChildCount());
      index = parent.indexOf(node);
      parentItem = tree.getItem(index);
    }
    else {
      TreeItem parentTreeItem = ensureItem(parent);
      Assert.check(parentTreeItem.getItemCount() == parent.getChildCount());
      index = parent.indexOf(node);
      parentItem = parentTreeItem.getItem(index);
    }
    ensureNodeMapped(parentItem, index);
    return parentItem;
  }

  /**
   * Keeps entries whose item still exists and has child nodes. An item whose node has no children
   * left is collapsed in the widget, and every other entry is removed from the set.
   */
  private void collapseAllItems() {
    Iterator iterator = expandedNodes.iterator();
    while (iterator.hasNext()) {
      TreeNode node = (TreeNode)iterator.next();
      TreeItem item = findItem(node);
      if (item != null) {
        if (node.getChildCount() > 0) {
          continue;
        }
        Assert.check(item.getItemCount() == 0);
        item.setExpanded(false);
        // if still expanded, collapse again with a temporary child item
        if (item.getExpanded()) {
          TreeItem dummy = new TreeItem(item, SWT.NONE);
          item.setExpanded(false);
          dummy.dispose();
          Assert.check(!item.getExpanded());
        }
      }
      iterator.remove();
    }
  }

  /**
   * Checks run only when enabled and outside updates. Every expanded node must have an expanded
   * item and expanded ancestors. The widget's expanded state must match the set. Every selected
   * node must have an item.
   */
  private void validate() {
    if (!checkConsistency || isUpdating()) {
      return;
    }
    for (Iterator iterator = expandedNodes.iterator(); iterator.hasNext();) {
      TreeNode treeNode = (TreeNode)iterator.next();
      TreeItem item = findItem(treeNode);

      if (item == null) {
        throw new TreeStateException("No item found for: " + DebugUtil.describe(treeNode));
      }
      if (!item.getExpanded()) {
        throw new TreeStateException("Should be expanded: " + DebugUtil.describe(treeNode));
      }
      List path = treeNode.getPath();
      for (Iterator iterator1 = path.iterator(); iterator1.hasNext();) {
        TreeNode ancestor = (TreeNode)iterator1.next();
        if (!isHiddenRoot(ancestor) && !expandedNodes.contains(ancestor)) {
          throw new TreeStateException("Parent not expanded: " + DebugUtil.describe(treeNode) + "\n" + DebugUtil
              .describe(ancestor));
        }
      }
    }
    // Breadth-first over widget items. Under lazy loading a collapsed item may have no children or
    // exactly one placeholder, and it is not descended into.
    List queue = new LinkedList(Arrays.asList(tree.getItems()));
    while (!queue.isEmpty()) {
      TreeItem treeItem = (TreeItem)queue.removeFirst();
      TreeNode node = nodeOf(treeItem);
      boolean expanded = treeItem.getExpanded();
      boolean shouldBeExpanded = expandedNodes.contains(node);
      if (expanded != shouldBeExpanded) {
        throw new TreeStateException("Node should be expanded:" + shouldBeExpanded + " " + DebugUtil.describe(node));
      }
      TreeItem[] items = treeItem.getItems();
      if (lazyLoading && !shouldBeExpanded) {
        if (items.length == 0) {
          continue;
        }
        if (items.length != 1) {
          throw new TreeStateException("One dummy node expected: " + items.length + " " + DebugUtil.describe(node));
        }
        if (getNode(items[0]) != null) {
          throw new TreeStateException("Dummy node expected: " + DebugUtil.describe(node));
        }
        continue;
      }
      queue.addAll(Arrays.asList(items));
    }
    for (Iterator iterator1 = selectedNodes.iterator(); iterator1.hasNext();) {
      TreeNode node = (TreeNode)iterator1.next();
      if (findItem(node) == null) {
        throw new TreeStateException("Selection node " + node + " not valid any more");
      }
    }
  }

  protected boolean autoReveal;

  /**
   * A node outside the current root is logged and ignored. Otherwise expanding the parent through
   * setExpanded also expands every ancestor above it.
   */
  private void expandAncestors(@NotNull TreeNode node) {
    if (!isUnderRoot(node)) {
      log.error("Node " + DebugUtil.describe(node) + " is not within tree structure (root = " + DebugUtil.describe(getRoot()) + ")");
      return;
    }
    TreeNode parent = node.getParent();
    if (parent != null) {
      setExpanded(parent, true);
    }
  }

  /**
   * Breadth-first over descendants, following only the children of nodes that were expanded. Each
   * one found is removed from the selection, with its widget item deselected, and from
   * expandedNodes. Only without lazy loading are the widget items collapsed as well, since under
   * lazy loading the caller replaces those items.
   */
  private void removeDescendantSelection(@NotNull TreeNode node) {
    List childNodes = new LinkedList(node.getChildren());
    while (childNodes.size() > 0) {
      TreeNode childNode = (TreeNode)childNodes.removeFirst();
      if (selectedNodes.remove(childNode)) {
        TreeItem item = getItemFor(childNode);
        tree.deselect(item);
      }
      if (expandedNodes.remove(childNode)) {
        childNodes.addAll(childNode.getChildren());
        if (lazyLoading) {
          continue;
        }
        TreeItem item = getItemFor(childNode);
        Assert.check(item.getExpanded());
        item.setExpanded(false);
      }
    }
  }

  /**
   * Walks the parent chain up to the current root. requireRoot fails if there is no root.
   */
  private boolean isUnderRoot(@NotNull TreeNode node) {
    TreeNode root = requireRoot();
    for (TreeNode cur = node; cur != null; cur = cur.getParent()) {
      if (cur == root) {
        return true;
      }
    }
    return false;
  }

  /**
   * The flag is reset in finally, so an exception from showItem cannot leave Expand events
   * ignored.
   */
  private void showItemQuietly(TreeItem item) {
    showingItem = true;
    try {
      tree.showItem(item);
    }
    finally {
      showingItem = false;
    }
  }

  /**
   * Stores the given list itself, not a copy.
   */
  private void setSelectedNodes(@NotNull List list) {
    selectedNodes = list;
  }

  private void unmapDescendants(@NotNull TreeNode node) {
    for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext();) {
      TreeNode child = (TreeNode)iterator.next();
      unmapNode(child);
    }
  }

  /**
   * Descendants are unmapped only if node itself had a mapping.
   */
  private void unmapNode(@NotNull TreeNode node) {
    if (unmapItem(node)) {
      unmapDescendants(node);
    }
  }

  /**
   * An entry that points to an item holding another node throws. A selected node triggers a resync
   * from the widget, after which the node must be gone from the selection.
   */
  private boolean unmapItem(@NotNull TreeNode node) {
    TreeItem item = (TreeItem)nodeToItem.remove(node);
    if (item != null) {
      TreeNode otherNode = getNode(item);
      if (otherNode != node) {
        throw new TreeStateException("Invalid item mapping for " + node + " vs. " + otherNode);
      }
      logMapSize();
    }
    if (selectedNodes.contains(node)) {
      syncSelection();
      Assert.check(!selectedNodes.contains(node));
    }

    return item != null;
  }

  private void logMapSize() {
    if (log.isDebugEnabled()) {
      log.debug("nodeToItem.size() = " + nodeToItem.size());
    }
  }

  /**
   * Items that have no node yet get the model node at the same position.
   */
  private void ensureNodeMapped(TreeItem item, int index) {
    if (getNode(item) == null) {
      mapNewItem(item, index);
    }
  }

  /**
   * Measure events are ignored for an empty tree, for placeholders, for nodes under a different
   * root and for a hidden root. Only the placeholder case is silent, and only under lazy loading.
   */
  private void onMeasure(Event event) {
    TreeNode root = getRoot();
    if (root == null) {
      logInvalid("measure for empty tree");
      return;
    }

    TreeNode node = getNode((TreeItem)event.item);
    if (node == null) {
      if (!lazyLoading) {
        logInvalid("invalid/null node ignored");
      }
      return;
    }

    if (root != node.getRoot()) {
      logInvalid("invalid node ignored");
      return;
    }

    if (isHiddenRoot(node)) {
      logInvalid("invisible root ignored");
      return;
    }

    painter.measure(node, event);
  }

  private void logInvalid(String message) {
    log.error(message, new TreeStateException());
  }

  /**
   * Runs once per event, because a handled event returns early. A selected row is filled across
   * the full client width. Outside GTK, clipping is cleared first so the fill can reach past the
   * cell. Clearing the detail bits stops SWT from drawing its own selection, hot, foreground and
   * background, which leaves the painter to draw them.
   */
  private void onEraseItem(Event event) {
    if (EventHelper.isHandled(event)) {
      return;
    }
    EventHelper.begin(event);
    boolean selected = Bits.has(event.detail, SWT.SELECTED);
    if (selected) {
      Rectangle bounds = tree.getClientArea();
      if (!Platform.isGtk()) {
        event.gc.setClipping((Rectangle)null);
      }
      event.gc.fillRectangle(bounds.x, event.y, bounds.width, event.height);
    }

    if (Platform.isGtk()) {
      EventHelper.end(event);
    }

    event.detail &= ~(SWT.SELECTED | SWT.FOREGROUND | SWT.BACKGROUND | SWT.HOT);
  }

  /**
   * Placeholders are skipped, silently under lazy loading.
   */
  private void onPaintItem(Event event) {
    EventHelper.end(event);

    TreeItem treeItem = (TreeItem)event.item;
    TreeNode node = getNode(treeItem);
    if (node == null) {
      if (!lazyLoading) {
        logInvalid("invalid/null node ignored");
      }
      return;
    }

    if (paintFixX) {
      Rectangle bounds = treeItem.getBounds();
      event.x = bounds.x;
    }

    painter.paint(node, event);
  }

  /**
   * The node comes from the item's position: child index of the parent item's node, the root for a
   * top item when the root is visible, or the root's child index otherwise.
   */
  private void mapNewItem(@NotNull TreeItem item, int index) {
    TreeNode node;
    TreeItem parentItem = item.getParentItem();
    if (parentItem != null) {
      TreeNode parentNode = nodeOf(parentItem);
      Assert.check(index < parentNode.getChildCount());
      node = parentNode.getChild(index);
    }
    else {
      if (rootVisible) {
        node = requireRoot();
      }
      else {
        TreeNode root = requireRoot();
        Assert.check(index < root.getChildCount());
        node = root.getChild(index);
      }
    }
    mapItem(node, item);
  }

  /**
   * The mouse listener runs first and can veto by clearing doit. Only a plain left double-click
   * (no modifier keys) on an already selected row counts.
   */
  private void onDefaultSelection(Event event) {
    if (mouseListener != null) {
      mouseListener.handleEvent(event);
    }

    if (event.doit && event.count == 2 && event.button == 1 && event.stateMask == 0) {
      TreeItem item = tree.getItem(new Point(event.x, event.y));
      log.info("Double-clicked " + item);
      if (item != null && selectedNodes.contains(getNode(item))) {
        handleDoubleClick();
      }
    }
  }

  /**
   * A handler that returns true consumes the double-click. Otherwise, outside Mac, the single
   * selected node with children toggles its expansion. Listeners are notified here explicitly,
   * because setExpanded does not notify them.
   */
  private void handleDoubleClick() {
    if (doubleClickHandler != null) {
      if (doubleClickHandler.doubleClick()) {
        return;
      }
    }
    if (Platform.isMac()) {
      return;
    }
    if (selectedNodes.size() != 1) {
      return;
    }
    TreeNode node = (TreeNode)selectedNodes.iterator().next();
    if (node.getChildCount() <= 0) {
      return;
    }
    if (isExpanded(node)) {
      setExpanded(node, false);
      fireCollapsed(node);
    }
    else {
      setExpanded(node, true);
      fireExpanded(node);
    }
  }

  /**
   * Runs over an array copy, so a task that adds tasks does not disturb the iteration. Skipped
   * during updates.
   */
  private void runPostUpdate() {
    if (isUpdating()) {
      return;
    }
    Runnable[] updates = (Runnable[])postUpdateTasks.toArray(new Runnable[0]);
    for (int i = 0; i < updates.length; i++) {
      updates[i].run();
    }
  }

  /**
   * Inserts from the last child down at index 0, so the final order matches the model. Children a,
   * b, c give [c], then [b, c], then [a, b, c].
   */
  private void addChildItems(@NotNull TreeNode node, @Nullable TreeItem item) {
    int childIndex = node.getChildCount();
    while (childIndex-- > 0) {
      createItem(node.getChild(childIndex), item, 0);
    }
  }

  /**
   * Under lazy loading, replaces all child items with one placeholder, or with none if the node
   * has no children.
   */
  private void resetChildItems(@NotNull TreeNode node, @NotNull TreeItem item) {
    if (!lazyLoading) {
      return;
    }
    tree.setRedraw(false);
    try {
      item.removeAll();
      if (node.getChildCount() > 0) {
        addDummyChild(item);
      }
    }
    finally {
      tree.setRedraw(true);
    }
  }

  /**
   * A child with no data makes the widget show the expand arrow for the parent.
   */
  private void addDummyChild(@NotNull TreeItem item) {
    new TreeItem(item, SWT.NONE, 0);
  }

  /**
   * There must be exactly one child item, and it must carry no node.
   */
  private void removeDummyChild(@NotNull TreeItem item) {
    Assert.check(item.getItemCount() == 1);
    TreeItem dummy = item.getItem(0);
    Assert.check(getNode(dummy) == null);
    dummy.dispose();
  }

  /**
   * Under lazy loading, a child of a collapsed parent gets no item; the parent just receives a
   * placeholder if it has no children yet. On Mac the text is changed and set back, so the widget
   * processes a text update. The recursion into children then stops at a placeholder, because the
   * new node is not expanded.
   */
  private void createItem(@NotNull TreeNode node, @Nullable TreeItem parentItem, int index) {
    Assert.check(index >= 0);
    if (lazyLoading && parentItem != null) {
      TreeNode parent = node.getParent();
      if (parent != null && !expandedNodes.contains(parent)) {
        if (parentItem.getItemCount() == 0) {
          addDummyChild(parentItem);
        }
        return;
      }
    }
    TreeItem item = parentItem != null ? new TreeItem(parentItem, SWT.NONE, index) : new TreeItem(tree, SWT.NONE, index);
    if (Platform.isMac()) {
      String text = item.getText();
      item.setText(text + " ");
      item.setText(text);
    }
    mapItem(node, item);
    addChildItems(node, item);
  }

  /**
   * Links both directions and then lets the painter fill the item. The dispose listener is added
   * only when the item has no data yet, so mapping the same item again does not add it twice.
   */
  private void mapItem(@NotNull TreeNode node, @NotNull TreeItem item) {
    Object oldItem = nodeToItem.put(node, item);
    Assert.check(oldItem == null || oldItem == item);
    logMapSize();
    Object oldNode = item.getData();
    if (oldNode == null) {
      item.addListener(SWT.Dispose, itemDisposeListener);
    }
    else {
      Assert.check(oldNode == node);
    }
    item.setData(node);
    updateItem(node, item);
  }

  /**
   * Placeholder items are allowed only under lazy loading.
   */
  private void refreshItems(TreeItem[] items) {
    for (int i = 0; i < items.length; i++) {
      TreeItem item = items[i];
      TreeNode node = getNode(item);
      if (node == null) {
        if (!lazyLoading) {
          throw new TreeStateException();
        }
      }
      else {
        updateItem(node, item);
        refreshItems(item.getItems());
      }
    }
  }

  private void updateItem(@NotNull TreeNode node, @NotNull TreeItem item) {
    painter.update(node, item);
  }

  private void unregisterRoot() {
    TreeNode root = getRoot();
    if (root != null) {
      root.removeListener(rootListener);
    }
  }

  private void collectVisible(@NotNull TreeItem[] items, @NotNull Collection result) {
    for (int i = 0; i < items.length; i++) {
      TreeItem item = items[i];
      result.add(getNode(item));
      if (item.getExpanded()) {
        collectVisible(item.getItems(), result);
      }
    }
  }

  /**
   * Removes selected nodes for which isDescendantOf(node) holds. A new list is built only when the
   * first match is found, by copying the entries before it, so with no match the list stays
   * unchanged. For example, [x, d, y] with d matching gives [x, y]. With updateSelection, node's
   * own item is then selected in the widget.
   */
  private void deselectDescendants(@NotNull TreeNode node, boolean updateSelection) {
    List select = null;
    for (Iterator iterator = selectedNodes.iterator(); iterator.hasNext();) {
      TreeNode selectedNode = (TreeNode)iterator.next();
      if (!selectedNode.isDescendantOf(node)) {
        if (select != null) {
          select.add(selectedNode);
        }
      }
      else if (select == null) {
        select = new ArrayList(selectedNodes.size() - 1);
        for (Iterator iterator1 = selectedNodes.iterator(); iterator1.hasNext();) {
          TreeNode node1 = (TreeNode)iterator1.next();
          if (node1 == selectedNode) {
            break;
          }
          select.add(node1);
        }
      }
    }

    if (select != null) {
      setSelectedNodes(select);
      if (updateSelection) {
        tree.select(getItemFor(node));
      }
    }
  }
}
