import java.net.URL;

/**
 * Leaf item held in a node's dataItemList; adding it through CHPNode.addDataItem sets its context,
 * so its packed form includes a path.
 */
public class CHPDataItem extends CHPItem {

   String value;

   // constructor of the CHP data item class 
   public CHPDataItem(String id, String item, int status, URL targetURL,
		      String value) {
      // invoke superclass constructor
      super(id, item, status, targetURL);

      // fill in subclass fields
      this.value = value;

   } // end CHPDataItem constructor


   // destroys a CHP data item
   public void destroy() {
      
      // nothing
      return;

   } // end CHPDataItem.destroy()

} // end CHPDataItem class definition
