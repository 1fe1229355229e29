/**
 * Root of the tree. Only the names in allowedTabs may become top-level children or root nav items,
 * and data items are never held here.
 */
public class CHPNodeTree extends CHPNode {

   // list of the top-level tab panes allowable
   public static String allowedTabs[] = {"Home", 
					 "Settings", 
					 "Tasks", 
					 "Tools", 
					 "Logs"};

   // constructs the root node of the CHP tree (i.e., "CHPNodeTree")
   public CHPNodeTree() {

      // call superclasss constructor
      super("root", null);

   } // end CHPNodeTree constructor


   // destroys a CHP tree root node
   public void destroy() {

      // nothing to do (we don't need to call the super method)
      return;

   } // end CHPNodeTree.destroy()


   // utility function to make sure set of allowed top-level tabs is obeyed
   public boolean nameAllowed(String name) {

      boolean allowed;
      int i;

      // assume we're not allowed to have this name
      allowed = false;

      // see if this name is in the list of allowable names
      for (i = 0; i < allowedTabs.length; i++) {
	 // see if this name is equal to this one
	 if (allowed = name.equalsIgnoreCase(allowedTabs[i]))
	    break;
      }

      // allowed holds the last comparison made, which is true only when the loop broke on a match.
      // A null name throws.
      return(allowed);

   } // end CHPNodeTree.nameAllowed(String)


   // method to add a navigation item to a node
   public boolean addNavItem(CHPNavItem item) {

      boolean added;
	 
      // assume we don't need to add it
      added = false;
      
      // The check ignores case. A nav item named outside allowedTabs is dropped and false
      // returned, and status is left untouched.
      if (nameAllowed(item.name)) {
	 // add the item to the navigation item list
	 added = super.addNavItem(item);
      }
      
      return(added);

   } // end CHPNodeTree.addNavItem(CHPNavItem)


   // method to add a data item to a node
   public boolean addDataItem(CHPDataItem item) {

      // do nothing
      return(false);

   } // end CHPNodeTree.addDataItem(CHPDataItem)


   // method to add a child node to the current node
   public CHPNode addChild(String item) {

      CHPNode newNode;

      // assume we're not going to add this child
      newNode = null;

      // see if this child is allowed
      if (nameAllowed(item)) {
	 // call superclass method
	 newNode = super.addChild(item);
      }

      // Null for a disallowed name. findOrAddChild and the absolute add methods pass this null on.
      return(newNode);

   } // end CHPNode.addChild(String)


   // method to return the full path of this node (the root has none)
   public String fullPath() {

      // return a null string
      return("");

   } // end CHPNodeTree.fullPath()


   // method to return list of existing tabs
   public String existingTabs() {

      String tabs;

      tabs = "";
      // Order follows allowedTabs, not insertion order. "Home" is listed even if no such child
      // exists. Example: children "tasks" and "Logs" give "Home::Tasks::Logs".
      for (int i = 0; i < allowedTabs.length; i++) {
	 // always add the "home" tab, and put the other ones
	 // in only if they appear in our list of children
	 if ((findChild(allowedTabs[i]) != null) || (i == 0)) {
	    if (tabs.length() > 0)
	       tabs = new StringBuffer(tabs).append("::").toString();
	    // The spelling comes from allowedTabs, not from the child's stored name.
	    tabs = new StringBuffer(tabs).append(allowedTabs[i]).toString();
	 }
      }

      return(tabs);

   } // end CHPNodeTree.existingTabs()


} // end definition of the node tree root class
