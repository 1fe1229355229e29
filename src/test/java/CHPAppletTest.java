/*
 * Drives CHPApplet through AppletBrowser, which reads a host page, starts the applet, loads pages
 * into named frames and evaluates their scripts with Rhino. Each test opens a host page and calls
 * the applet as a page script would. It then checks the loads recorded per frame, the text printed
 * for a frame, or the applet's fields. The browser field is set by open or openTestSite and closed
 * after each test, so every test opens a page first. Timer work is advanced with
 * CHPTimerTest.wake, and then the no-op script "0" is run so the loads the timer queued can
 * finish.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The applet hosted by the stand-in browser, on the built site or on the test pages beside it.
public class CHPAppletTest {

   /**
    * Each open or openTestSite replaces this field, so a test that opens twice must close the
    * first browser itself.
    */
   AppletBrowser browser;

   @AfterEach
   public void close() throws Exception {
      browser.close();
   }

   // opens a host page of the built site
   void open(String host) throws Exception {
      browser = new AppletBrowser(Path.of("target/site", host).toUri().toURL());
   }

   // opens a host page of a copy of the built site, with the test pages laid over it
   void openTestSite(String host) throws Exception {
      // The built site is copied first and the test pages second, so with REPLACE_EXISTING a test
      // page of the same name wins; only the top level of each directory is copied.
      Path dir = Files.createTempDirectory("chp");
      for (String from : new String[] {"target/site", "src/test/resources/site"})
         try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of(from))) {
            for (Path file : files)
               Files.copy(file, dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
         }
      browser = new AppletBrowser(dir.resolve(host).toUri().toURL());
   }

   // a call on the applet, as a page makes it
   String call(String method) throws Exception {
      // The script runs in the top scope, where the host page's applet sits under its name; the
      // result comes back as a string, or null when it is undefined.
      return browser.run("top.document.CHPApplet." + method);
   }

   CHPApplet applet() {
      return (CHPApplet)browser.applet;
   }

   // the loads since load number from, each as "frame file"
   List<String> since(int from) {
      return browser.history.subList(from, browser.history.size()).stream().map(l -> l.replaceAll(" .*/", " ")).
         collect(Collectors.toList());
   }

   // the files loaded into a frame since load number from
   List<String> loads(String frame, int from) {
      // Matching the frame name plus a space keeps a frame from matching another whose name only
      // starts with it.
      return since(from).stream().filter(l -> l.startsWith(frame + " ")).map(l -> l.substring(frame.length() + 1)).
         collect(Collectors.toList());
   }

   @Test
   public void startLoadsRootAndHomeThenShowsHeaderAndData() throws Exception {
      // The browser's constructor returns only once no load is queued, so the whole start-up
      // history is already recorded here.
      open("CHP.htm");
      assertEquals(List.of("CHPBlank.htm", "CHPtree.htm", "HomeNav.htm", "StorageNav.htm", "CHPBlank.htm"),
                   loads("HiddenFrame", 0));
      // The query numbers come from the applet's page load count, which gives each data load a
      // fresh URL.
      assertEquals(List.of("CHPLoad.htm", "CHPLoad.htm?1", "CHPData.htm?2"), loads("DataFrame", 0));
      assertTrue(browser.shown.get("HeaderFrame").contains("[1] Home [2] Settings [3] Logs"));
      assertTrue(browser.shown.get("DataFrame").contains("[1] Storage status 4\nItems\n[2] Uptime status 0"));
   }

   @Test
   public void parametersTakeDefaultsAndClamps() throws Exception {
      openTestSite("Bare.htm");
      CHPApplet bare = applet();
      // Both host pages come from src/test/resources/site; Bare.htm yields the defaults and
      // Odd.htm the clamped values asserted here.
      assertTrue(bare.refreshEnabled && !bare.debugOn);
      assertEquals(5, bare.refreshInterval);
      assertEquals(20, bare.timeoutInterval);
      // Closes the first browser before openTestSite replaces it; the second one is closed after
      // the test.
      close();
      openTestSite("Odd.htm");
      assertTrue(!applet().refreshEnabled && applet().debugOn);
      assertEquals(60, applet().refreshInterval);
      assertEquals(20, applet().timeoutInterval);
   }

   @Test
   public void entriesAreAddedRelativeOrAbsoluteAndBadOnesRefused() throws Exception {
      open("CHP.htm");
      String tree = call("DumpTree()");
      assertTrue(tree.contains("node root::Home ----------\nData:    uptime--Uptime    load--Load"));
      assertTrue(tree.contains("node root::Settings ----------\nData:    timezone--TimeZone"));
      // The applet's boolean result reaches the test through Context.toString as "true" or
      // "false"; a tab outside the allowed ones, such as Bogus, is refused.
      assertEquals("true", call("AddNavEntry('x', 'Tools::Disk', 0, 'Disk.htm')"));
      assertEquals("false", call("AddNavEntry('x', 'Bogus::Disk', 0, 'Disk.htm')"));
      assertEquals("false", call("AddDataEntry('x', 'Home::Disk', 0, 'nope:Disk.htm', '')"));
   }

   @Test
   public void aTabLinkRebuildsTheTreeAlongItsPath() throws Exception {
      open("CHP.htm");
      browser.run("HeaderFrame 2");
      assertEquals("Settings", call("LoadedPath()"));
      assertTrue(browser.shown.get("DataFrame").contains("[1] Network status 0"));
      assertFalse(call("DumpTree()").contains("Storage"));
   }

   @Test
   public void aPathChunkWithoutAMatchLoadsNoOtherNode() throws Exception {
      open("CHP.htm");
      int from = browser.history.size();
      call("ShowThisPath('Home::Bogus', '')");
      // Home's nav page loads, but no nav page loads for the unmatched Bogus chunk before the
      // blank page.
      assertEquals(List.of("CHPtree.htm", "HomeNav.htm", "CHPBlank.htm"), loads("HiddenFrame", from));
      from = browser.history.size();
      call("ShowThisPath('Home::Storage', '')");
      assertEquals(List.of("CHPtree.htm", "HomeNav.htm", "StorageNav.htm", "CHPBlank.htm"),
                   loads("HiddenFrame", from));
   }

   @Test
   public void aNewPathDropsWhatTheEarlierLoadLeftPending() throws Exception {
      openTestSite("Bare.htm");
      call("ShowThisPath('Tasks', '')");
      int from = browser.history.size();
      call("ShowThisPath('Home', '')");
      // After the second call, only the Home path's pages load into the hidden frame; nothing left
      // pending by Tasks follows them.
      assertEquals(List.of("CHPtree.htm", "Many.htm", "CHPBlank.htm"), loads("HiddenFrame", from));
   }

   @Test
   public void anItemLinkShowsItsPageAndTheSamePathOnlyReloadsTheDataPage() throws Exception {
      open("CHP.htm");
      // Follows "[2] Uptime" among the data frame's printed links.
      browser.run("DataFrame 2");
      assertEquals("Uptime", call("LoadedPage()"));
      assertTrue(browser.shown.get("DataFrame").endsWith("Uptime.htm\nUptime: 12 days"));
      int from = browser.history.size();
      call("ShowThisPath('ROOT::Home', 'Load')");
      // The path is already loaded, so nothing loads into the hidden frame: only the header and
      // the named data page reload.
      assertEquals(List.of("HeaderFrame CHPHead.htm", "DataFrame Load.htm"), since(from));
   }

   @Test
   public void headerInformationDescribesTheLoadedTree() throws Exception {
      open("CHP.htm");
      assertEquals("Home::Settings::Logs", call("TabList()"));
      assertEquals("home", call("LoadedPath()"));
      assertEquals("", call("LoadedPage()"));
      assertEquals("4", call("SystemStatus()"));
   }

   @Test
   public void childrenDataItemsAndBadItemsComeTwentyAtATime() throws Exception {
      openTestSite("Odd.htm");
      // The count comes back first, and the pages then split it into chunks of at most 20, so 45
      // gives 20, 20, 5 and 50 gives 20, 20, 10.
      assertEquals("45", call("InitGetChildrenContext()"));
      assertPages("GetNextChildren()", 20, 20, 5);
      assertEquals("50", call("InitGetDataItemsContext('Home')"));
      assertPages("GetNextDataItems()", 20, 20, 10);
      assertEquals("45", call("InitGetBadItemsContext()"));
      assertPages("GetNextBadItems()", 20, 20, 5);
      assertEquals("-1", call("InitGetChildrenContext('Nowhere')"));
      call("ShowThisPath('Home::Node1', '')");
      assertEquals("0", call("InitGetBadItemsContext()"));
   }

   /**
    * Each page is split on the literal "||"; the end is checked as the empty string, because
    * splitting "" gives one element rather than none.
    */
   void assertPages(String next, int... sizes) throws Exception {
      for (int size : sizes)
         assertEquals(size, call(next).split("\\|\\|").length);
      assertEquals("", call(next));
   }

   @Test
   public void autorefreshReshowsThePathAndKeepsAPageThatDisabledIt() throws Exception {
      open("CHP.htm");
      call("ShowThisPath('Logs', 'Live')");
      assertEquals("2", call("AutorefreshStatus()"));
      call("SetAutorefreshInterval(5)");
      int from = browser.history.size();
      // Thirty-one wakes, each one handled tick, let the refresh fire; wake returns only after the
      // timer thread has waited again.
      for (int i = 0; i <= 30; i++)
         CHPTimerTest.wake(applet().timerThread, applet().timerThread::notify);
      // Running "0" waits until the loads that the refresh queued have run.
      browser.run("0");
      // The refresh reloads the tree, the Logs nav page and the header but not the data frame, so
      // the Live page stays.
      assertEquals(List.of("HiddenFrame CHPtree.htm", "HiddenFrame LogsNav.htm", "HeaderFrame CHPHead.htm"), since(from));
      call("TurnOffAutorefresh()");
      assertEquals("0", call("AutorefreshStatus()"));
      call("SetAutorefreshInterval(90)");
      assertEquals("60", call("AutorefreshInterval()"));
   }

   @Test
   public void aPageWithoutPageDoneIsGivenUp() throws Exception {
      openTestSite("Bare.htm");
      call("ShowThisPath('Tasks', '')");
      List<String> hidden = loads("HiddenFrame", 0);
      assertEquals("Stuck.htm", hidden.get(hidden.size() - 1));
      // At most ten ticks bound the wait for the stuck load to be given up and the data page to
      // appear.
      for (int i = 0; i < 10 && !browser.shown.get("DataFrame").contains("CHPData.htm"); i++) {
         CHPTimerTest.wake(applet().timerThread, applet().timerThread::notify);
         browser.run("0");
      }
      assertTrue(browser.shown.get("DataFrame").contains("[1] Job status 0"));
   }

   @Test
   public void dumpTreePrintsEachNodeAfterItsParent() throws Exception {
      open("CHP.htm");
      assertTrue(call("DumpTree()").contains("---------- end node root::Home ----------\n" +
         "---------- start node root::Home::Storage ----------\n" +
         "Data:    disk1--Disk1    disk2--Disk2    \nChildren:    \nNav:    storage--Storage    \n" +
         "---------- end node root::Home::Storage ----------\n---------- start node root::Settings"));
   }

   @Test
   public void pageLoadCountMakesFreshUrlsAndWrapsAt32000() throws Exception {
      open("CHP.htm");
      // Start-up made two numbered loads, CHPLoad.htm?1 and CHPData.htm?2.
      assertEquals("2", call("GetPageLoadCount()"));
      applet().lastPageLoadCount = 31999;
      int from = browser.history.size();
      call("ShowThisPath('Settings', '')");
      // From 31999 the next two numbers are 0 and 1, so the count wraps to 0 where it would reach
      // 32000.
      assertEquals(List.of("CHPLoad.htm?0", "CHPData.htm?1"), loads("DataFrame", from));
   }

   @Test
   public void destroyEndsTheTimerThread() throws Exception {
      open("CHP.htm");
      browser.close();
      // join waits at most five seconds, so a timer thread that never ends fails the assertion
      // instead of hanging the test.
      applet().timerThread.join(5000);
      assertFalse(applet().timerThread.isAlive());
   }

   @Test
   public void simpleCallAndTheDebugTracePrint() throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Autoflush is on, and the finally restores the old stream even when opening fails, so later
      // tests print as usual.
      System.setOut(new PrintStream(printed, true));
      try {
         openTestSite("Odd.htm");
         call("SimpleCall()");
      } finally {
         System.setOut(out);
      }
      // Odd.htm turns debug on, and debug is what prints the parameter dump and the call trace
      // checked here.
      assertTrue(printed.toString().contains("\trefreshInterval = 60\n"));
      assertTrue(printed.toString().contains("ShowThisInfo( root::home ) call"));
      assertTrue(printed.toString().contains("called SimpleCall"));
   }

}
