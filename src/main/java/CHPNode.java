import java.net.URL;
import java.util.Vector;

/**
 * Node of the item tree. Its status is the highest status added at or below it, and a node never
 * loses children or items.
 */
public class CHPNode {
   String name;
   CHPNode parent;
   int status;
   Vector navItemList;
   Vector dataItemList;
   Vector children;

   // constructs a new node in the CHP item tree
   public CHPNode(String item, CHPNode parent) {

      // fill in instance variables
      name = item;
      this.parent = parent;
      // -1 sits below any non-negative status, so the first one added replaces it. Status only
      // ever rises; nothing here lowers it.
      status = -1;
      navItemList = new Vector();
      dataItemList = new Vector();
      children = new Vector();

   } // end CHPNode constructor


   // destroy a CHPNode
   public void destroy() {

      // nothing to do (this may be fille in in a subclass)
      return;

   } // end CHPNode.destroy()


   // method to add a navigation item to a node
   public boolean addNavItem(CHPNavItem item) {

      // add the item to the navigation item list
      navItemList.addElement(item);

      // aggregate the status of the navItem up the tree
      aggregateStatus(item.status);

      // return success
      return(true);

   } // end CHPNode.addNavItem(CHPNavItem)


   // alternate method calls to add a navigation item
   public boolean addNavItem(String id, String item, int status,
			     URL targetURL) {

      CHPNavItem newItem;

      // first construct a navigation item
      newItem = new CHPNavItem(id, item, status, targetURL);

      // now call the primary add method
      return(addNavItem(newItem));

   } // end CHPNode.addNavItem(String, String, int, URL)


   // method to add a data item to a node
   public boolean addDataItem(CHPDataItem item) {

      // add the item to the data item list
      dataItemList.addElement(item);

      // set up the item's context
      item.context = this;

      // aggregate status information
      aggregateStatus(item.status);

      // return success
      return(true);

   } // end CHPNode.addDataItem(CHPDataItem)


   // alternate method call to add a data item
   public CHPDataItem addDataItem(String id, String item, int status,
				  URL targetURL, String value) {

      // The primary addDataItem may refuse the item (the tree root always does), and then null is
      // returned.
      CHPDataItem newItem, retItem;

      // assume we'll return null
      retItem = null;

      // build a new data item
      newItem = new CHPDataItem(id, item, status, targetURL, value);

      // try to add it to the data item list
      if (addDataItem(newItem)) {  // it was added
	 // Reached only when the item was accepted; its context is now this node.
	 retItem = newItem;
      } 

      // return the new data item built (or null if we couldn't add it)
      return(retItem);

   } // end CHPNode.addDataItem(String, String, int, URL, String)


   // method to add a child node to the current node
   public CHPNode addChild(String item) {

      CHPNode newNode;

      // build the new node
      newNode = new CHPNode(item, this);

      // add it to our children list
      children.addElement(newNode);

      // return the new node
      return(newNode);

   } // end CHPNode.addChild(String)


   // method to find a child node in the children of this node
   // returns null if no child node exists with this name
   public CHPNode findChild(String item) {

      CHPNode thisNode, retNode;
      boolean found;
      int i;

      // assume we won't find this child
      retNode = null;

      found = false;
      try {
	 i = 0;
	 // Ends on the first case-insensitive match, or when elementAt runs past the end and throws.
	 // The catch turns that into a null result, which also covers an empty list.
	 while (!found) {
	    // get the current child from the list
	    thisNode = (CHPNode)children.elementAt(i);

	    // check whether its name is a match
	    if (thisNode.name.equalsIgnoreCase(item)) {
	       found = true;
	       retNode = thisNode;
	    }

	    // try the next one
	    i++;
	 }
      } catch (ArrayIndexOutOfBoundsException e) {
      }

      return(retNode);
      
   } // end CHPNode.findChild(String)


   // function to find an existing child node with a given name or
   // add a new child node with that name and return it
   public CHPNode findOrAddChild(String name) {

      CHPNode retNode;

      // see if this child already exists
      retNode = findChild(name);

      // if it doesn't, add a new node
      if (retNode == null) {
	 // May still be null, because the tree root refuses names outside its allowed tabs.
	 retNode = addChild(name);
      }
	 
      // return our output node
      return(retNode);

   } // end CHPNode.findOrAddChild(String)


   // method to add a navigation item that exists under a child of this node
   // returns the new child node
   public CHPNode addChildNavItem(CHPNavItem item) {

      CHPNode child;

      // find the child to which this is to be added
      child = findOrAddChild(item.name);

      // if it finds/adds a child, add the nav item to that child
      if (child != null) {
	 // child.addNavItem already raises this node's status through the parent chain. The call below
	 // repeats that and changes nothing, because status keeps the maximum.
	 child.addNavItem(item);
	 
	 // aggregate the navItem's status information
	 aggregateStatus(item.status);
      }

      // return the new/found child
      return(child);

   } // end addChildNavItem(CHPNavItem)


   // method to return the status of this node
   public int status() {

      // return the aggregated status of this node
      return(status);

   } // end CHPNode.status()


   // method to aggregate status information from a lower node
   public void aggregateStatus(int newStatus) {

      // see if the new status is "less ok" than our current status
      if (newStatus > status)
	 status = newStatus;

      // propagate the status up the tree
      if (parent != null)
	 parent.aggregateStatus(newStatus);

   } // end CHPNode.aggregateStatus(int)


   // method to return the packed string form of this special CHPNode
   public String packedString(String sep) {

      // parent is given by its full path, which is empty for a top-level node; a root gives "null".
      // Items appear only as counts, and nav items are left out.
      return(new StringBuffer(String.valueOf(name)).append(sep).
	     append(parent == null ? null : parent.fullPath()).append(sep).
	     append(status).append(sep).append(dataItemList.size()).
	     append(sep).append(children.size()).toString());

   } // end CHPNode.packedString(String)


   // function to add an arbitrary navigation item at the given absolute path
   public CHPNode addAbsoluteNavItem(String id, String item, int status,
				     URL targetURL, String sep) {
      
      CHPNode retNode, child;
      String restPath, childName;
      int index;

      // try to find the first occurrence of the separation string
      index = item.indexOf(sep);

      // if you can't it, add this navigation item to your navItemList and return it
      retNode = null;
      // With no separator left, the rest is the nav item's name and it is stored in this node.
      // Example: "Tools::Disk::Usage" with sep "::" finds or adds Tools, then Disk, and adds
      // "Usage" there.
      if (index == -1) {
	 addNavItem(id, item, status, targetURL);
	 // Returned even if the root's addNavItem dropped the item, since its boolean result is
	 // ignored.
	 retNode = this;
      } else {
	 // sep must be non-empty. An empty one matches at 0, so the child name is empty, the path
	 // passed down is unchanged, and the recursion never ends. A leading sep also gives an empty
	 // child name.
	 childName = item.substring(0, index);
	 restPath = item.substring(index + sep.length());
	 
	 // find or add the child with this name
	 child = findOrAddChild(childName);

	 // if you added/found a child, instruct it to add this item
	 if (child != null) {
	 // aggregate this item's status up your tree
	    child.aggregateStatus(status);

	    // Status was already raised just above. Storing the item raises it again, which is
	    // harmless.
	    retNode = child.addAbsoluteNavItem(id, restPath, status, targetURL, sep);
	 }
      }
      
      // return the found/added node that we finally added this nav item to
      return(retNode);

   } // end CHPNode.addAbsoluteNavItem(String, String, int, URL, String)


   // function to add an arbitrary data item with absolute path
   public CHPDataItem addAbsoluteDataItem(String id, String item, int status,
				  URL targetURL, String value, String sep) {

      int index;
      String restPath, childName;
      CHPNode child;
      CHPDataItem retItem;

      // try to find the first occurrence of the separation string
      index = item.indexOf(sep);

      // if you can't it, add this data item to your dataItemList and return it
      retItem = null;
      if (index == -1) {
	 // On the tree root this gives null, because CHPNodeTree refuses data items, so a data item
	 // needs at least one path segment.
	 retItem = addDataItem(id, item, status, targetURL, value);
      } else {
	 childName = item.substring(0, index);
	 // The path splits at the first sep only, with the same rules as addAbsoluteNavItem.
	 restPath = item.substring(index + sep.length());
	 
	 // find or add the child with this name
	 child = findOrAddChild(childName);

	 // if you added/found a child, instruct it to add this item
	 if (child != null) {
	 // aggregate this item's status up your tree
	    child.aggregateStatus(status);

	    retItem = child.addAbsoluteDataItem(id, restPath, status, targetURL,
						value, sep);
	 }
      }

      // return the data item we finally added
      return(retItem);

   } // end CHPNode.addAbsoluteDataItem(String, String, int, URL, String, String)


   // function to return the full path from the top of the tree to this node
   public String fullPath() {

      // The root's empty path comes from CHPNodeTree.fullPath. A plain CHPNode with no parent
      // still contributes its own name.
      String path = "";

      // don't include the root node in the path
      if (parent != null) {
	 // get the full path from your parent
	 path = parent.fullPath();
      }

      // add our component 
      if (path.length() > 0) {
	 // This is skipped when the parent path is empty, so a top-level node's path is just its name.
	 // Example: Settings, then Network gives "Settings->Network". The joiner is always "->", not
	 // the sep used when adding or finding.
	 path = new StringBuffer(path).append("->").toString();
      }
      path = new StringBuffer(path).append(name).toString();

      // return the full path
      return(path);
      
   } // end CHPNode.fullPath()


   // function to find an item given its name in this node
   // returns null if the item can't be found
   public CHPItem findItem(String itemName) {

      CHPItem retItem;

      retItem = null;
      try {
	 // Only dataItemList is searched, so nav items are never found here. The first
	 // case-insensitive match wins, and itemName must not be null.
	 for (int i = 0; i < dataItemList.size(); i++) {
	    // grab this item
	    CHPItem thisItem = (CHPItem)dataItemList.elementAt(i);
	    
	    // compare this item's name with the name sought
	    if (itemName.equalsIgnoreCase(thisItem.name)) {
	       retItem = thisItem;
	       break;
	    }
	 }
      } catch (ArrayIndexOutOfBoundsException e) {
      }
	    
      // return this item
      return(retItem);
      
   } // end CHPNode.findItem(String)


   // function to find an item given the full path in this tree
   // returns null if the item can't be found
   public CHPItem findItem(String path, String itemName, String sep) {
      
      int index;
      CHPNode child;
      CHPItem retItem;

      // see if this is a named item in this node
      if (path.length() == 0)
	 retItem = findItem(itemName);
      else {
	 // find the next occurrence of the separator in this path
	 index = path.indexOf(sep);
	 String restPath, childName;
	 // For the last segment the whole rest of the path is the child name. Example: "Logs::System"
	 // with sep "::" looks up itemName in Logs, then System. Searching never creates nodes.
	 if (index == -1) {
	    restPath = "";
	    childName = path;
	 } else {
	    restPath = path.substring(index + sep.length());
	    childName = path.substring(0, index);
	 }
	 
	 // find the correct child
	 child = findChild(childName);

	 // if you found the child, call findItem there
	 retItem = null;
	 // A missing node anywhere along the path yields null.
	 if (child != null) {
	    retItem = child.findItem(restPath, itemName, sep);
	 }
      }

      // return the found item or null if you couldn't find it
      return(retItem);

   } // end CHPNode.findItem(String, String, String)


} // end CHPNode definition
