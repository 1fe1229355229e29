import java.net.URL;

/**
 * Navigation entry. Its name picks the child node in addChildNavItem, and CHPNode never sets its
 * context.
 */
public class CHPNavItem extends CHPItem {

   // constructor of the CHP navigation item class
   public CHPNavItem(String id, String item, int status, URL targetURL) {
      
      // invoke superclass constructor
      super(id, item, status, targetURL);

   } // end CHPNavItem constructor

   // whether this item has been loaded
   boolean loaded = false;


   // destroys a CHP navigation item
   public void destroy() {

      // nothing to do
      return;

   } // end CHPNavItem.destroy()


} // end CHPNavItem class definition
