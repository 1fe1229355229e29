//----------------------------------------------------------------------------
// AppletBrowser
//
// Stand-in for a web browser with the Java plug-in, the applet's host. It
// reads the page that holds the applet, starts the applet, loads pages into
// named frames and runs their scripts with Rhino. Pages get no more than
// top.document.<applet name>, document.write and javascript: links.
//----------------------------------------------------------------------------
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

@SuppressWarnings("removal")
public class AppletBrowser implements AppletStub, AppletContext, Runnable {

   // Applet's constructor refuses a headless JVM; the applet draws nothing
   static {
      System.setProperty("java.awt.headless", "false");
   }

   static final Pattern tag = Pattern.compile("(?is)<(applet|param|iframe)\\b([^>]*)>");
   static final Pattern attribute = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
   static final Pattern script = Pattern.compile("(?is)<script[^>]*>(.*?)</script>");
   static final Pattern link = Pattern.compile("(?is)<a\\s+href=\"javascript:([^\"]*)\"[^>]*>(.*?)</a>");
   static final Pattern follow = Pattern.compile("(\\S+)\\s+(\\d+)");

   URL page, codeBase;
   Applet applet;
   String appletName;
   Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
   boolean active;

   // the browser thread's work: page loads first, then typed lines
   LinkedList<Runnable> loads = new LinkedList<Runnable>();
   LinkedList<Runnable> lines = new LinkedList<Runnable>();
   boolean busy = true;

   Context cx;
   Scriptable topScope;
   // per frame: the scope of its page, its links' scripts and the text printed for it
   Map<String, Scriptable> frameScopes = new HashMap<String, Scriptable>();
   Map<String, List<String>> frameLinks = new HashMap<String, List<String>>();
   Map<String, String> shown = new HashMap<String, String>();
   // "frame url" of every load, in order
   List<String> history = Collections.synchronizedList(new ArrayList<String>());


   // opens the page that holds the applet, starts the applet and waits for its first display
   public AppletBrowser(URL page) throws Exception {

      String code = null;
      List<String[]> frames = new ArrayList<String[]>();

      this.page = page;
      codeBase = new URL(page, ".");
      Matcher m = tag.matcher(read(page));
      while (m.find()) {
	 Map<String, String> a = new HashMap<String, String>();
	 Matcher am = attribute.matcher(m.group(2));
	 while (am.find())
	    a.put(am.group(1).toLowerCase(), am.group(2));
	 if (m.group(1).equalsIgnoreCase("applet")) {
	    code = a.get("code");
	    appletName = a.get("name");
	 } else if (m.group(1).equalsIgnoreCase("param"))
	    params.put(a.get("name"), a.get("value"));
	 else
	    frames.add(new String[] {a.get("name"), a.get("src")});
      }

      applet = (Applet)Class.forName(code.replaceFirst("\\.class$", "")).getDeclaredConstructor().newInstance();
      applet.setStub(this);

      Thread thread = new Thread(this, "browser");
      thread.setDaemon(true);
      thread.start();

      call(() -> {
	 for (String[] frame : frames)
	    showDocument(new URL(page, frame[1]), frame[0]);
	 applet.init();
	 applet.start();
	 active = true;
	 return null;
      });

   } // end AppletBrowser constructor


   // the browser thread: runs page loads in order, and typed lines once no load is queued
   public void run() {

      Runnable job;

      cx = Context.enter();
      cx.getWrapFactory().setJavaPrimitiveWrap(false);
      topScope = cx.initStandardObjects();
      Document document = new Document(topScope);
      document.put(appletName, document, Context.javaToJS(applet, topScope));
      topScope.put("document", topScope, document);
      topScope.put("top", topScope, topScope);

      try {
	 while (true) {
	    synchronized (this) {
	       busy = false;
	       notifyAll();
	       while (loads.isEmpty() && lines.isEmpty())
		  wait();
	       job = loads.isEmpty() ? lines.removeFirst() : loads.removeFirst();
	       busy = true;
	    }
	    job.run();
	 }
      } catch (InterruptedException e) {
      }

   } // end AppletBrowser.run()


   // runs a job on the browser thread once no load is queued, and waits until none is again
   synchronized Object call(Callable<Object> job) throws Exception {

      Object result[] = new Object[2];

      lines.add(() -> {
	 try {
	    result[0] = job.call();
	 } catch (Exception e) {
	    result[1] = e;
	 }
      });
      notifyAll();
      while (!lines.isEmpty() || !loads.isEmpty() || busy)
	 wait();
      if (result[1] != null)
	 throw (Exception)result[1];
      return(result[0]);

   } // end AppletBrowser.call(Callable)


   // a typed line: "FRAME N" follows link N of that frame, anything else is a script for the top
   // page; returns the script's value, or null
   public String run(String line) throws Exception {

      return((String)call(() -> {
	 Object value;
	 Matcher m = follow.matcher(line.trim());
	 if (m.matches() && frameLinks.containsKey(m.group(1)))
	    value = cx.evaluateString(frameScopes.get(m.group(1)),
				      frameLinks.get(m.group(1)).get(Integer.parseInt(m.group(2)) - 1),
				      "link", 1, null);
	 else
	    value = cx.evaluateString(topScope, line, "input", 1, null);
	 return(value instanceof Undefined ? null : Context.toString(value));
      }));

   } // end AppletBrowser.run(String)


   // stops and destroys the applet
   public void close() throws Exception {

      call(() -> {
	 active = false;
	 applet.stop();
	 applet.destroy();
	 return null;
      });

   } // end AppletBrowser.close()


   // loads a page into a frame: runs its scripts, each writing where it stood, and prints the
   // frame unless it is the hidden one
   void load(URL url, String frame) {

      String html;
      StringBuilder out = new StringBuilder();
      int end = 0;

      history.add(frame + " " + url);
      Scriptable scope = cx.initStandardObjects();
      Document document = new Document(scope);
      document.out = out;
      scope.put("document", scope, document);
      scope.put("top", scope, topScope);
      frameScopes.put(frame, scope);
      try {
	 html = read(url);
      } catch (IOException e) {
	 html = "cannot load " + url + ": " + e;
      }

      Matcher m = script.matcher(html);
      while (m.find()) {
	 out.append(html, end, m.start());
	 try {
	    cx.evaluateString(scope, m.group(1), url.toString(), 1, null);
	 } catch (RhinoException e) {
	    out.append(e.getMessage());
	 }
	 end = m.end();
      }
      out.append(html.substring(end));

      if (!Objects.equals(frame, params.get("HiddenFrame")))
	 print(frame, url, out);

   } // end AppletBrowser.load(URL, String)


   // prints a frame's text with its tags removed and each javascript link as "[n] label"
   void print(String frame, URL url, CharSequence html) {

      List<String> scripts = new ArrayList<String>();
      StringBuilder text = new StringBuilder();

      Matcher m = link.matcher(html);
      while (m.find()) {
	 scripts.add(m.group(1));
	 m.appendReplacement(text, Matcher.quoteReplacement("[" + scripts.size() + "] " + m.group(2)));
      }
      m.appendTail(text);
      frameLinks.put(frame, scripts);
      shown.put(frame, (frame + " " + url + "\n" +
			text.toString().replaceAll("(?i)<(br|p|tr|li|h\\d)\\b[^>]*>", "\n").
			replaceAll("<[^>]*>", "")).replaceAll("\\s*\n\\s*", "\n").trim());
      System.out.println(shown.get(frame) + "\n");

   } // end AppletBrowser.print(String, URL, CharSequence)


   static String read(URL url) throws IOException {

      try (InputStream in = url.openStream()) {
	 return(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }

   } // end AppletBrowser.read(URL)


   // a page's document: write puts its text into the page where the script stood
   public static class Document extends ScriptableObject {

      StringBuilder out = new StringBuilder();

      Document(Scriptable scope) {
	 setParentScope(scope);
	 defineFunctionProperties(new String[] {"write"}, Document.class, READONLY);
      }

      public String getClassName() {
	 return("Document");
      }

      public static void write(Context cx, Scriptable document, Object args[], Function f) {
	 for (Object arg : args)
	    ((Document)document).out.append(Context.toString(arg));
      }

   } // end AppletBrowser.Document


   // AppletStub

   public boolean isActive() { return(active); }
   public URL getDocumentBase() { return(page); }
   public URL getCodeBase() { return(codeBase); }
   public String getParameter(String name) { return(params.get(name)); }
   public AppletContext getAppletContext() { return(this); }
   public void appletResize(int width, int height) { }

   // AppletContext

   // queues the load and returns at once, as a browser does
   public synchronized void showDocument(URL url, String target) {
      loads.add(() -> load(url, target));
      notifyAll();
   }

   public Applet getApplet(String name) {
      return(name.equalsIgnoreCase(appletName) ? applet : null);
   }

   public Enumeration<Applet> getApplets() {
      return(Collections.enumeration(Collections.singletonList(applet)));
   }

   public void showStatus(String status) { System.out.println("status: " + status); }
   public void showDocument(URL url) { }
   public AudioClip getAudioClip(URL url) { return(null); }
   public Image getImage(URL url) { return(null); }
   public void setStream(String key, InputStream stream) { }
   public InputStream getStream(String key) { return(null); }
   public Iterator<String> getStreamKeys() { return(null); }


   // java AppletBrowser <page holding the applet, a file or URL>; then a line at a time:
   // "FRAME N" follows a link, "quit" ends, anything else runs as a script
   public static void main(String args[]) throws Exception {

      String line;

      File file = new File(args[0]);
      AppletBrowser browser = new AppletBrowser(file.exists() ? file.toURI().toURL() : new URL(args[0]));
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
	 try {
	    String value = browser.run(line);
	    if (value != null)
	       System.out.println(value);
	 } catch (Exception e) {
	    System.out.println(e);
	 }
      }
      browser.close();
      System.exit(0);

   } // end AppletBrowser.main(String[])


} // end AppletBrowser class definition
