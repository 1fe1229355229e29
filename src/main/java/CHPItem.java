import java.net.URL;

public class CHPItem {
   String name;
   String id;
   int status;
   URL targetURL;
   /**
    * Set only by CHPNode.addDataItem. Navigation items keep null here, so their packed path stays
    * empty.
    */
   CHPNode context;

   // constructs a new CHP item
   public CHPItem(String id, String item, int status, URL targetURL) {

      this.id = id;
      name = item;
      this.status = status;
      this.targetURL = targetURL;
      context = null;

   } // end CHPItem constructor


   // destroys a CHP item
   public void destroy() {

      // nothing to do (this may be filled in in a subclass)
      return;

   } // end CHPItem.destroy()


   // method to return the packed string form of a CHP item.
   // this packed representation is used in transmitting requests
   // and responses between applet and servlet
   public String packedString(String sep) {
 
      // Stays empty when no node owns this item. A null name, id or URL is written as "null" by
      // the buffer appends.
      String path = "";

      // include the full path for this item if we can grab it
      if (context != null)
	 path = context.fullPath();

      // return the packed string form of this CHP item
      return(new StringBuffer(String.valueOf(name)).append(sep).append(id).append(sep).
	     append(status).append(sep).append(targetURL).append(sep).
	     append(path).toString());

   } // end CHPItem.packedString()


} // end CHPItem class definition
