/*
 * Checks CHPNodeTree and CHPNode without a browser: which tabs the root takes, items added by a
 * relative name or a "::" path, lookups by path, status raised to ancestors, and packed strings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CHPNodeTest {

   @Test
   public void theRootHoldsOnlyAllowedTabsAndNoDataItems() {
      CHPNodeTree tree = new CHPNodeTree();
      // Adding "logs" and finding "Logs" give the same node, so tab names match without regard to
      // case.
      assertSame(tree.addChild("logs"), tree.findOrAddChild("Logs"));
      assertNull(tree.addChild("Bogus"));
      assertFalse(tree.addNavItem(new CHPNavItem("x", "Bogus", 0, null)));
      // The root takes no data items, neither under a bare name nor under a tab that is not
      // allowed.
      assertNull(tree.addAbsoluteDataItem("x", "Item", 0, null, "", "::"));
      assertNull(tree.addAbsoluteDataItem("x", "Bogus::Item", 0, null, "", "::"));
      // Home is listed though only Logs was added here.
      assertEquals("Home::Logs", tree.existingTabs());
   }

   @Test
   public void itemsAddedRelativeOrAbsoluteAreFoundByPathAndRaiseStatus() {
      CHPNodeTree tree = new CHPNodeTree();
      CHPNode home = tree.addChildNavItem(new CHPNavItem("home", "Home", 0, null));
      CHPNode storage = home.addChildNavItem(new CHPNavItem("storage", "Storage", 3, null));
      CHPDataItem disk = tree.addAbsoluteDataItem("disk1", "Home::Storage::Disk1", 4, null, "failed", "::");
      storage.addDataItem("disk2", "Disk2", 0, null, "ok");
      // Disk1's status of 4 is the highest, and it raises both Home and the root.
      assertEquals(4, tree.status());
      assertEquals(4, home.status());
      assertSame(disk, tree.findItem("home::STORAGE", "disk1", "::"));
      // Path case is ignored, but Disk1 sits under Storage, not Home, so a lookup one level short
      // finds nothing.
      assertNull(tree.findItem("Home", "Disk1", "::"));
      assertNull(tree.findItem("Home::Nowhere", "Disk1", "::"));
      CHPNode tools = tree.addAbsoluteNavItem("usage", "Tools::Usage", 1, null, "::");
      assertSame(tree.findChild("Tools"), tools);
      assertEquals("Usage", ((CHPItem)tools.navItemList.elementAt(0)).name);

      assertEquals("Disk1::disk1::4::null::Home->Storage", disk.packedString("::"));
      assertEquals("Storage::disk::3::null::", new CHPNavItem("disk", "Storage", 3, null).packedString("::"));
      assertEquals("Storage::Home::4::2::0", storage.packedString("::"));
   }

}
