import java.applet.Applet;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Main applet driving the CHP display.
 */
public class CHPApplet extends Applet
{
    /** Name of the hidden frame in the HTML document */
    String hiddenFrameName;
    /** Name of the header frame in the HTML document */
    String headerFrameName;
    /** Name of the data frame in the HTML document */
    String dataFrameName;
    /** Autorefresh flag */
    boolean refreshEnabled;
    /** Refresh Interval requested by applet parameter RefreshInterval */
    int refreshInterval;
    /** Timeout Interval requested by applet parameter TimeoutInterval */
    int timeoutInterval;
    
    /** Debugging info goes to Java console if true */
    boolean debugOn;
    
    /** Version of Applet - for debugging */
    static final String appletVersion = "1.0";
    
    /** URL page of the CHP root node */
    static final String treeRootString = "CHPtree.htm";
    /** URL page of the generic CHP header page */
    static final String headerPageString = "CHPHead.htm";
    /** URL page of the generic CHP data page */
    static final String dataPageString = "CHPData.htm";
    /** URL page of the generic "Loading..." page */
    static final String loadingString = "CHPLoad.htm";
    /** URL page of the generic blank page */
    static final String blankPageString = "CHPBlank.htm";
    /** Separator String between items in path */
    static final String separator = "::";
    /** Secondary Separator String - used by routines that deal with lists */
    static final String otherSeparator = "||";
    /** The string for the Home Page const */
    static final String homePage = "Home";
    /** Maximum number of items returned per get() call */
    static final int itemsPerGet = 20;
    
    /** Pointer to main applet context  - that is, to our container */
    AppletContext myContext;
    /** Pointer to generic root - user-perspective root of display */
    URL treeRoot;
    /** Pointer to generic "Loading..." page */
    URL loading;
    /** Pointer to generic blank page */
    URL blank;
    /** Pointer to generic header page */
    URL headerPage;
    /** Pointer to generic data page */
    URL dataPage;
    
    /** Root of the internal tree data structure for the CHP display */
    CHPNodeTree nodeTree;
    
    /** Path we are going to, or already there */
    String requestedPath;
    /** Page name we are going to, or already there */
    String requestedPage;
    /** Flag if we're autorefreshing current requestedPage */
    boolean requestedPageRefreshFlag;
    
    /** Flag for beginning or end of loading process */
    boolean lastChunk;
    
    /** Context into path traversal and parsing */
    CHPNode nodeContext;
    String pathContext;
    Vector navURLStack;
    Vector nodesToExpand;
    
    /** Flag and Vector(list) for working with "bad" items */
    boolean findAllBadItems;
    Vector badItems;
    
    /** Context for get() */
    CHPNode getNextChildContext;
    int nextChildToGet;
    
    CHPNode getNextDataItemsContext;
    int nextDataItemToGet;
    int nextBadItemToGet;
    
    /** Timer/Alarm daemon thread */
    CHPTimer timerThread;
    /** Flag to signal if loading a page */
    boolean loadingAPage;
    /** Variable to append to the Loading page URL so that the browser won't just cache it, and always load a fresh copy.  */
    int     lastPageLoadCount;
    
    
    /**
     * First-run init() method.
     *
     * Sets up the class variables and internal structures, reads the applet
     * parameters, creates the timer thread and the URLs of the generic pages,
     * and starts the display at the home path.
     * The parameters are dumped to the Java console if debugging is enabled.
     */
    public void init()
        {
        /* initialize class variables */
        requestedPage = "";
        requestedPageRefreshFlag = true;
        
        nodeContext = null;
        pathContext = "";
        navURLStack = new Vector();
        nodesToExpand = new Vector();
        
        findAllBadItems = false;
        badItems = new Vector();
        
        getNextChildContext = null;
        nextChildToGet = 0;
        getNextDataItemsContext = null;
        nextDataItemToGet = 0;
        
        synchronized(this) {
            loadingAPage = false;
        }
        
        lastPageLoadCount = 0;
        
        /* read CHPApplet parameters in */
            hiddenFrameName = getParameter("HiddenFrame");
            headerFrameName = getParameter("HeaderFrame");
            dataFrameName   = getParameter("DataFrame");

            // A missing parameter leaves refresh on; any value other than "true", in any letter
            // case, turns it off.
            if( getParameter("RefreshEnabled") == null )
                refreshEnabled = true;
            else refreshEnabled = getParameter("RefreshEnabled").equalsIgnoreCase("true");

            if( getParameter("RefreshInterval") == null )
                refreshInterval = 5;    // default to 5 minutes
            else    {
                refreshInterval = Integer.parseInt( getParameter("RefreshInterval") );
                // Clamped to 5..60 minutes; for example, 2 becomes 5 and 90 becomes 60.
                if( refreshInterval < 5 )
                    refreshInterval = 5;
                if( refreshInterval > 60 )
                    refreshInterval = 60;
                }
        
            if( getParameter("DebugAppletConsole") == null )
                debugOn = false;
            else debugOn = getParameter("DebugAppletConsole").equalsIgnoreCase("true");

        /*    Read in the applet Timeout parameter.  If no parameter is specified in the HTML, or if it
         * is shorter than 20 seconds, 20 seconds are used.
         */
            if( getParameter("TimeoutInterval") == null )
                timeoutInterval = 0;
            else timeoutInterval = Integer.parseInt( getParameter("TimeoutInterval") );
            // A missing parameter is stored as 0 here so the clamp below gives it the 20-second
            // floor as well.
            if( timeoutInterval < 20 )
                timeoutInterval = 20;
        
        /*  create the Timer thread for refreshing main data display  */
        timerThread = new CHPTimer( this, timeoutInterval, refreshEnabled, refreshInterval, debugOn );

        if( debugOn )   {
            System.out.println("CHPApplet version: " + appletVersion + "\n");

            System.out.println("CHPApplet parameters:");
            System.out.println("\thiddenFrameName = " + hiddenFrameName);
            System.out.println("\theaderFrameName = " + headerFrameName);
            System.out.println("\tdataFrameName = " + dataFrameName);
            System.out.println("\trefreshInterval = " + refreshInterval);
            System.out.println("\ttimeoutInterval = " + timeoutInterval);
            System.out.println("\tdebugEnabled = " + debugOn);
        }

        /* Configure applet context and do all URL initialization. */
            myContext = getAppletContext();
            // All generic page URLs resolve against the page holding the applet. Starting the
            // display inside the try means nothing loads if URL creation fails.
            try {
                System.out.println("\ndocument base: " + getDocumentBase() );
                treeRoot = new URL(getDocumentBase(), treeRootString );
                loading = new URL(getDocumentBase(), loadingString );
                blank = new URL(getDocumentBase(), blankPageString);
                headerPage = new URL(getDocumentBase(), headerPageString );
                dataPage = new URL(getDocumentBase(), dataPageString );
                /* Start the CHP display */
                ShowThisInfo("root" + separator + "home");
                }
            catch (MalformedURLException e)
                {
                if( debugOn )
                    System.out.println("Malformed URL Exception during initial URL creation for '" + treeRootString + "'");
                }
        }

    /**
      * destroy() - automatically called by Browser to get applet to stop.
     */
    public void destroy()
        {
        if( debugOn )
            System.out.println("destroying CHPApplet");
        // Stops the timer thread so it does not keep running after the applet is destroyed.
        timerThread.shutdownTimer();
        if( debugOn )
            System.out.println("shutting down timer thread");
        }

    /**
     * AddNavEntry - Add a navigation item to our tree.
     *
     * Gets the URL and path info for one of the navigation entries.
     * This method adds this navigation data to the internal tree structures for future
     * reference.  Later, when we are being told to actually drive loading of the things at
     * a specific node or level, this information will be used to actually go get the files.
     * A path containing the separator is treated as absolute, otherwise it is relative to the current node.
     * @return  Boolean based on whether or not we were able to insert the data into our structs
     * @param   id          id of the navigation item
     * @param   path        path of the navigation item
     * @param   status      status of the navigation item
     * @param   urlString   URL of the navigation item, relative to the document base
     */
    public boolean AddNavEntry(String id, String path, int status, String urlString )
        {
        boolean successFlag = true;
        CHPNavItem navItem;
        CHPNode workNode;
        URL workURL = null;
        
        if( debugOn )
            System.out.println("AddNavEntry( " + id + ", " + path + ", " + status + ", " + urlString +")  ");

        // Every reported entry resets the timer's wait on the current load.
        timerThread.resetWaitTimer();

        try {   /* Catch for url = new URL(); */
            workURL = new URL(getDocumentBase(), urlString);

            // A path containing "::" is placed from the tree root. Otherwise the item becomes a
            // child of nodeContext, the node whose page is currently loading.
            if( path.indexOf(separator) != -1 )
                workNode = nodeTree.addAbsoluteNavItem(id, path, status, workURL, separator);
            else {
                navItem = new CHPNavItem(id, path, status, workURL);
                workNode = nodeContext.addChildNavItem(navItem);
                }
            successFlag = successFlag && (workNode != null);
            
            // Only while loading Home: nav nodes of status 3 or more, other than the root itself,
            // are queued so that LoadNextThing also loads their pages.
            if( findAllBadItems && successFlag && nodeTree != workNode && status >= 3 ) {
                nodesToExpand.addElement(workNode);
                if( debugOn )
                    System.out.println("AddNavEntry: adding node " + workNode.name + " to nodesToExpand list");
                }
            }
        catch( MalformedURLException e ) {
            System.out.println("AddNavEntry: Malformed URL exception with " + urlString );
            successFlag = false;
            }
        
        return( successFlag );
        }
        
    /**
     * AddDataEntry - Add a data item to our tree.
     *
     * Gets the id, path, status, URL and get() value for one of the data entry items.
     * This method adds this data to the internal tree structures for future reference.
     * Later, when we are being told to actually drive loading of the things at
     * a specific node or level, this information will be used to actually go get the files.
     * A path containing the separator is treated as absolute, otherwise it is relative to the current node.
     * @return  Boolean based on whether or not we were able to insert the data into our structs
     * @param   id          id of the data item
     * @param   path        path of the data item
     * @param   status      status of the data item
     * @param   urlString   URL of the data item, relative to the document base
     * @param   dataValue   get() value of the data item
     */
    public boolean AddDataEntry(String id, String path, int status, String urlString, String dataValue)
        {
        /*  Function Vars  */
            boolean successFlag = true;
            CHPDataItem dataItem;
            CHPNode workNode;
            URL workURL = null;
        
        if( debugOn )
            System.out.println("AddDataEntry( " + id + ", " + path+ ", " + status + ", " + urlString + ", " + dataValue + ")  ");
        
        timerThread.resetWaitTimer();
        
        try {   /* Catch for url = new URL(); */
            workURL = new URL(getDocumentBase(), urlString);
            if( path.indexOf(separator) != -1 ) {
                dataItem = nodeTree.addAbsoluteDataItem(id, path, status, workURL, dataValue, separator);
                successFlag = (dataItem != null);
                }
            else {
                dataItem = new CHPDataItem(id, path, status, workURL, dataValue);
                successFlag = nodeContext.addDataItem(dataItem);
                }

            // Checking dataItem keeps nulls out of the list on the absolute path branch. Only
            // successfully added items of status 3 or more, collected while loading Home, feed
            // GetNextBadItems.
            if( successFlag && findAllBadItems && dataItem != null && status >= 3 ) {
                badItems.addElement(dataItem);
                if( debugOn )
                    System.out.println("AddDataEntry:  adding item " + dataItem.name + " to badItems list");
                }
            }
        catch( MalformedURLException e )  {
            System.out.println("AddDataEntry: Malformed URL exception with " + urlString );
            successFlag = false;
            }
        
        return( successFlag );
        }
        
    /**
     * PageDone - called by various navigational pages to indicate they have been loaded
     */
    public void PageDone()
        {
        boolean tmpFlag;

        if( debugOn )
            System.out.println("PageDone()");
        
        // Read and clear happen under one lock, so for each hidden-frame load only one PageDone
        // call goes on to LoadNextThing. A call that arrives when no load is pending is ignored.
        synchronized(this) {
            tmpFlag = loadingAPage;
            loadingAPage = false;
            if( !tmpFlag && debugOn )
                System.out.println("PageDone -- called when !loadingAPage");
            }
        
        if( tmpFlag )   {
            // The timer is taken out of autorefresh before the next load starts. It goes back to
            // autorefresh only in the display branch of LoadNextThing.
            timerThread.idleMode();         // make sure the timer daemon isn't watching for autorefresh...
            LoadNextThing();
            }
        }
        
    /** 
     * Simple test call; prints a message to the console.
     */
    public void SimpleCall()
        {
        System.out.println("called SimpleCall");
        }
        
    /////////////  Functions called by HTML interface below this line /////////////

    /**
     * Takes a requested path string and the name of a desired data page to display
     */
    public void ShowThisPath(String requestString, String requestedPage)
        {
        String requestPath = requestString;

        if( debugOn )
            System.out.println("ShowThisPath( " + requestString + ", " + requestedPage + " ) call");

        /* fix request path if necessary by removing "root::" from beginning  */
        if( requestPath.toLowerCase().startsWith("root") )  {
            // Strips "root" plus the separator, in any letter case. For example,
            // "root::Home::Status" becomes "Home::Status".
            requestPath = requestPath.substring("root".length() + separator.length());
            if( debugOn )
                System.out.println("removed root from requestString to give " + requestPath );
            }

        // A new request always turns page refresh back on, undoing any earlier
        // PageDisableAutorefresh.
        this.requestedPage = requestedPage;
        requestedPageRefreshFlag = true;

        // Same path (case-insensitive) with a named page: the tree already holds the item, so only
        // the data page is reloaded. An empty page name always rebuilds.
        if( requestPath.equalsIgnoreCase(requestedPath) && requestedPage.length() > 0 )    {
            /* we're already here, just need a different page, no reload of tabs required  */
            LoadDataPage();
            }
        else ShowThisInfo( requestPath );
        }

    /**
     * Takes a requested path string and drives all of the internal CHPNode structs and CHPItems
     * obtained in/loaded/found from it.
     * This routine sets up the necessary system so that AddNav/DataEntry have a context and start in the desired place.
     * It then dumps the Loading... page out to the 'Data' field of the browser and begins
     * loading it with the specified files.
     */
    synchronized void ShowThisInfo(String pathString)
        {
        String path = pathString;

        if( debugOn )
            System.out.println("ShowThisInfo( " + pathString + " ) call");
        
        /*  fix path if necessary by removing "root::" from beginning  */
        if( path.toLowerCase().startsWith("root") ) {
            path = path.substring( "root".length() + separator.length() );
            if( debugOn )
                System.out.println("removed root from requestString to give " + path );
            }
        
        /* do we consider this to be the home page?  if so should we load in outlying pages? */
        findAllBadItems = path.equalsIgnoreCase(homePage );
        badItems.removeAllElements();
        
        /* if we are going to refresh (as opposed to just tab switching), send up the loading... page  */
        if( requestedPageRefreshFlag ) {
            /* nuke the previous data page and replace it with a Loading... message */
            URL     loadingURL;
            // The count goes on the query string so the browser fetches the Loading page again
            // instead of reusing a cached copy. For example, a count of 7 gives "CHPLoad.htm?7".
            // If that URL cannot be built, the plain cached URL is used.
            IncrementPageLoadCount();
            try    {
                loadingURL = new URL(getDocumentBase(), loadingString + "?" + lastPageLoadCount );
                }
            catch (MalformedURLException e) {
                loadingURL = loading;
                }
            myContext.showDocument(loadingURL, dataFrameName);
            }

        // Every call builds a new tree, dropping all nodes, loaded flags and pending loads from the
        // previous display. nodeContext starts at the root so relative entries from the root page
        // attach there.
        nodeTree = new CHPNodeTree();
        nodeContext = nodeTree;
        navURLStack.removeAllElements();
        nodesToExpand.removeAllElements();
        lastChunk = false;
        pathContext = path;
        requestedPath = path;
        
        if( debugOn )
            System.out.println("generating root of the tree");
        // The root page's entries attach to the new tree through nodeContext. Its PageDone then
        // starts LoadNextThing, which walks pathContext one chunk at a time.
        LoadInHiddenFrame( treeRoot );
        }

    /**
     * Access next path chunk.
     *
     * This routine looks up the next chunk in pathContext and returns it, but leaves pathContext unchanged.
     */
    public String PeekNextChunk()
        {
         String result;
         
         // For example, "Home::Status" gives "Home". A path with no separator is returned whole,
         // and a leading separator gives "". pathContext is never changed.
         int j = pathContext.indexOf(separator);
            if( j == -1 )
                result = pathContext;
            else if( j == 0 )    {
                if( debugOn )
                    System.out.println("PeekNextChunk: bad pathContext string: '" + pathContext + "', halting processing of it");
                result = "";
                }
            else try    {
                result = pathContext.substring(0, j);
                }
            catch(StringIndexOutOfBoundsException e)    {
                System.out.println("PeekNextChunk: Index " + j + " out of bounds in string " + pathContext);
                result = pathContext;
                }
            
            return( result );
        }
        
    /**
     * Load next level of tree using pathContext string.
     *
     * This routine reads in and trims the next text chunk from PathContext and uses it to
     * consider the next level of expansion (considering more files to display).  It will
     * usually load in NavItems at this node, then continues the loading via LoadNextThing().
     * @return  always false
     */
    public boolean LoadNextChunk()
        {
        /*  Function Vars  */
            int         i;
            boolean     keepGoing = false;
            String      chunk = "";
            CHPNode     nextNode = null;
            CHPNavItem  tmpNavItem;
        
        /*  check for exception cases  */
        if( pathContext.length() == 0 || nodeContext == null )  {
            if( debugOn )
                System.out.println("Bad input to function LoadNextChunk");
            return( false );
            }
        
        /*  look up the first text chunk in pathContext  */
        i = pathContext.indexOf(separator);
        // For example, "Home::Status" gives the chunk "Home" and leaves "Status". A path with no
        // separator is consumed whole.
        if( i == -1 )    {    // no more :: seperators, only one chunk left
            chunk = pathContext;
            pathContext = "";
            }
        else    {
            // A leading separator leaves an empty chunk, so the rest of the path is dropped and
            // loading stops here, with no LoadNextThing call.
            if( i == 0 )    {
                if( debugOn )
                    System.out.println("bad pathContext string: '" + pathContext + "', halting processing of it");
                pathContext = "";
                return( false );    
                }
            else try    {
                chunk = pathContext.substring(0, i);
                pathContext = pathContext.substring(i + separator.length() );
                }
            catch(StringIndexOutOfBoundsException e)    {
                System.out.println("Index " + i + " out of bounds in string " + pathContext );
                chunk = pathContext;
                pathContext = "";
                }
            }
        
        if( debugOn )
            System.out.println("\tpath chunk is " + chunk + ", remaining pathContext is " + pathContext);

        /* look for matching node in children list  */
        try   {
            for( i = 0; i < nodeContext.children.size(); i++ )    {
                nextNode = (CHPNode) nodeContext.children.elementAt(i);
                if( nextNode.name.equalsIgnoreCase(chunk) )     {
                    nodeContext = nextNode;
                    keepGoing = true;
                    if( debugOn )
                        System.out.println("LoadNextChunk: found child " + nextNode + " to expand");
                    break;
                    }
                }
            }
        catch( ArrayIndexOutOfBoundsException e )   {
            if( debugOn )
                System.out.println("LoadNextChunk:  ArrayIndexOutOfBoundsException in child search");
            keepGoing = false;
            }

        /* if we couldn't find the node specified in the chunk in the children list...  */
        if( keepGoing == false )    {
            if( debugOn )
                System.out.println("requested path chunk " + chunk + " not found, ending loading");
            pathContext = "";
            nextNode = null;
            lastChunk = false;
            }
 
         /* add the corresponding navItems at the next node to navURLStack to be loaded up */
        if( nextNode != null && nodeContext != null )   {
            nodeContext = nextNode;
            if( debugOn )
                System.out.println("LoadNextChunk: updating nodeContext to be " + nodeContext );
            // The stack is replaced with all of this node's nav items, whatever their loaded flag.
            navURLStack.removeAllElements();
            try {
                for( i = 0; i < nodeContext.navItemList.size(); i++ )   {
                    tmpNavItem = (CHPNavItem) nodeContext.navItemList.elementAt(i);
                    navURLStack.addElement( tmpNavItem );
                    if( debugOn )
                        System.out.println("LoadNextChunk:  adding " + tmpNavItem.id + "  " + tmpNavItem.name + " to navURLStack" );
                    }
                }
            catch( ArrayIndexOutOfBoundsException e )    {
                if( debugOn )
                    System.out.println( "LoadNextChunk:  ArrayIndexOutOfBoundsException in navURLStack loading" );
                }
            }
        
        LoadNextThing();    // rather conveniently, this will load things up as we need 'em, and also display...
        
        return( false );
        }
    
    /**
     * Drive loading of the various pages.
     *
     * Once the users call for a fresh display with a given path, this routine
     * actually drives the running of the URLs one-by-one to display the appropriate info.
     */
    void LoadNextThing()
        {
        // The branches below run in a fixed order: pending nav URLs first, then the next path
        // chunk, then queuing the last node's children, then expanding queued nodes, and only when
        // all are empty, display. The recursive calls step to the next branch straight away, with
        // no page load in between.
        CHPNavItem  navItem;
        CHPNode     node;
        int         i;
        boolean     fetchNavItemsAtNodeFlag;
    
        if( debugOn )
            System.out.println("LoadNextThing()");
        
        if( !navURLStack.isEmpty() ) {
            try {
                /*  pick off the 1st URL from the stack, remove it from the stack  */
                navItem = (CHPNavItem)navURLStack.elementAt(0);
                if( debugOn )
                    System.out.println("should be loading for " + navItem.id + " " + navItem.name + " -- url " + navItem.targetURL);

                // Only one URL is loaded per call; the state machine resumes when that page calls
                // PageDone, which calls LoadNextThing again. Loading the whole stack here would
                // overwrite the hidden frame before each page could report its entries.
                LoadInHiddenFrame(  navItem.targetURL );
                // The item is marked loaded as soon as its load is issued, not when the page
                // arrives. The scan of children and the node expansion below both skip items
                // marked this way.
                navItem.loaded = true;
                navURLStack.removeElement(navItem);
                }
            catch(StringIndexOutOfBoundsException e)    {
                if( debugOn )
                    System.out.println("LoadNextThing: StringIndexOutOfBounds exception getting 0th element from navURLStack, empty it");
                navURLStack.removeAllElements();
                }
            }
        else if( pathContext.length() != 0 )   {  // continue with Next Path Chunk only
            // The remaining path has no separator, so it is the final chunk. The flag makes the
            // branch below scan that node's children once loading of this chunk drains.
            if( pathContext.indexOf(separator) == -1 )  { /* no more :: seperators, this chunk must (should?) be the last one */
                lastChunk = true;
                if( debugOn )
                    System.out.println("LoadNextThing: this is the last chunk (" + pathContext + "), setting flag");
                }
            LoadNextChunk();    // call LoadNextChunk again
            }
        /* if we've just finished loading the last chunk, but have more to do, create nodesToExpand list */
        else if( lastChunk )    {
            lastChunk = false;
            try {
                // nodeContext is the node reached by the last chunk. A child is queued when at
                // least one of its nav items has not been loaded.
                for( i = 0; i < nodeContext.children.size(); i++ )   {
                    node = (CHPNode)nodeContext.children.elementAt(i);
                    fetchNavItemsAtNodeFlag = false;
                    /* expand the child if any of its navItems has not been loaded yet */
                    for( int j = 0; j < node.navItemList.size() && fetchNavItemsAtNodeFlag == false; j++ )   {
                        navItem = (CHPNavItem)node.navItemList.elementAt(j);
                        if( !navItem.loaded )
                            fetchNavItemsAtNodeFlag = true;
                        }
                    if( fetchNavItemsAtNodeFlag ) {
                        nodesToExpand.addElement(node);
                        if( debugOn )
                            System.out.println("LoadNextThing: adding node " + node.name + " to nodesToExpand list");
                        }
                    }
                }
            catch(StringIndexOutOfBoundsException e)    {
                if( debugOn )
                    System.out.println("LoadNextThing: StringIndexOutOfBounds exception trying to load up nodesToExpand vector");
                }
            LoadNextThing();
            }
        /*  Process the nodesToExpand list, and push
         *  the node's navitems on the stack for later loading */
        else if( !nodesToExpand.isEmpty() ) {
            try {
                node = (CHPNode)nodesToExpand.elementAt(0);
                if( debugOn )
                    System.out.println("LoadNextThing: expanding node " + node.name );
    
                nodesToExpand.removeElement(node);
    
                // Switching nodeContext makes relative entries from this node's pages attach to
                // this node rather than to the path node.
                nodeContext = node;
                for( i = 0; i < node.navItemList.size(); i++ )  {
                    navItem = (CHPNavItem) node.navItemList.elementAt(i);
                    if( !navItem.loaded )   {
                        navURLStack.addElement(navItem);
                        if( debugOn )
                            System.out.println("LoadNextThing:  adding navItem " + navItem.id + "::" + navItem.name + " to navURLStack");
                        }
                    }
                }
            catch(StringIndexOutOfBoundsException e)    {
                if( debugOn )
                    System.out.println("LoadNextThing: StringIndexOutOfBounds exception loading navURLStack for node expansion");
                }
            LoadNextThing();
            }
        /*    If we've loaded all navigation items, display the loaded info */
        else {  // ready to display info!! -- or at least we think that
            /*    update already-displaying or new requested data page.  If no page was requested,
             *  load in the default frames...
             */

            if( debugOn )
                System.out.println("LoadNextThing:  ready to display info, at least we think that");
            
            // With no page name the default three frames are shown; otherwise only the named data
            // page is shown.
            if( requestedPage.length() == 0 )
                LoadCHPFrames();
            else LoadDataPage();
            // Autorefresh is re-armed only here, after every pending nav page has been loaded.
            timerThread.autorefreshMode();
            }
        }

    /**
     * Reloads the three different frames with the three default pages.
     */
    public void LoadCHPFrames()
        {
        URL     newDataURL;
        IncrementPageLoadCount();
        // Loading the blank page sets loadingAPage and makes the timer wait, like any other
        // hidden-frame load.
        LoadInHiddenFrame(blank);
        try {
            // The count on the query string makes the browser fetch the data page fresh, for
            // example "CHPData.htm?12". The header page URL is not varied this way.
            newDataURL = new URL(getDocumentBase(), dataPageString + "?" + lastPageLoadCount );
            }
        catch(MalformedURLException e)  {
            newDataURL = dataPage;
            }
        myContext.showDocument( headerPage, headerFrameName );
        myContext.showDocument( newDataURL, dataFrameName );
}

    /**
     * Reloads the data frame with the currently requested data page.
     */
    public void LoadDataPage()
        {
        CHPItem requestedItem;
        
        requestedItem = nodeTree.findItem(requestedPath, requestedPage, separator);
        if( debugOn )
            System.out.println( "LoadDataPage:  " + requestedPath + ", " + requestedPage + ", " + (requestedItem == null ? "NOT FOUND" : "found") );
        // If the named item is not in the tree, the page name is cleared, so the next refresh
        // shows the default frames instead.
        if( requestedItem != null ) {
            IncrementPageLoadCount();
            myContext.showDocument(headerPage, headerFrameName);
            // The header frame is always reloaded. The data frame is reloaded only while page
            // refresh is on for this page.
            if( requestedPageRefreshFlag )
                myContext.showDocument(requestedItem.targetURL, dataFrameName);
            else if( debugOn )
                System.out.println( "loadDataPage:  " + requestedItem.targetURL + " not loaded because flag turned off" );
            }
        else requestedPage = "";
        }
        
    /**
     * Refreshes the display.
     *
     * Entry is simple -- it just calls 'ShowThisInfo' with the path currently heading to
     * or stopped at.
     */
    public void AutorefreshPages() {
        // Rebuilds the whole tree for the current path. requestedPage is kept, so the same data
        // page is shown again at the end.
        ShowThisInfo(requestedPath);
        }
    
    /**
     * returns the path currently displayed or heading to
     */
    public String LoadedPath()  {
        if( debugOn )
            System.out.println("LoadedPath():  returning " + requestedPath);
        return( requestedPath );
        }
    
    /**
     * returns the name of the page currently displayed or heading to
     */
    public String LoadedPage()  {
        if( debugOn )
            System.out.println("LoadedPage():  returning " + requestedPage );
        return( requestedPage );
        }
    
    /**
     * Returns the status of the current node tree, or 0 if there is no tree.
     */
    public int SystemStatus()  {
        int     status = 0;

        if( nodeTree != null )
            status = nodeTree.status();
        if( debugOn )
            System.out.println("SystemStatus(): returning " + status );
        return( status );
        }
        
    /**
     * Returns a list of the navigation tab pages of the current tree.
     */
    public String  TabList()   {
        return( nodeTree.existingTabs() );
        }
        
    /** Walks the tree along the given path; returns the node reached, or null if that is the root. */
    CHPNode FindThisNode( String path )    {
        /*    Function Vars  */
            CHPNode     returnNode;
            CHPNode     workNode = null;
            String      currentLevel;
        
        // StringTokenizer treats each character of "::" as a delimiter and skips empty tokens, so
        // a single ':' also splits the path.
        StringTokenizer pathChk = new StringTokenizer(path, separator, false);
        currentLevel = null;
        returnNode = nodeTree;
        /* run through the pathChk string */
        try {
            while( pathChk.hasMoreTokens() ) {
                currentLevel = pathChk.nextToken();
                // A token with no matching child leaves returnNode where it was, and the next
                // token is searched among the same children.
                for( int j = 0; j < returnNode.children.size(); j++ ) {
                    workNode = (CHPNode) returnNode.children.elementAt(j);
                    if( workNode.name.equalsIgnoreCase(currentLevel) )  {
                        returnNode = workNode;
                        break;
                        }
                    }
                }
            }
        catch(ArrayIndexOutOfBoundsException e) {
            returnNode = nodeTree;
            }

        // The root maps to null, so an empty or unmatched path makes the Init...Context methods
        // return -1.
        if( returnNode == nodeTree )
            returnNode = null;
        return( returnNode );
        }

    /** initializes the get() Context at the requestedPath */
    public int InitGetChildrenContext() {
        return( InitGetChildrenContext(requestedPath));
        }
        
    /** Finds the path or node provided and puts the get() 'next children' context on it */
    public int InitGetChildrenContext(String path)   {
        // The result is the number of children at the node, or -1 when the path reaches only the
        // root. The cursor restarts at 0 either way.
        int         returnValue = -1;

        /* initialize the nextChildToGet variable */
        nextChildToGet = 0;
        
        getNextChildContext = FindThisNode(path);
        if( getNextChildContext != null )
            returnValue = getNextChildContext.children.size();

        return( returnValue );
        }
        
    /** Takes the next 'n' children of getNextChildContext (as set in InitGetChildrenContext)
     * and returns them packed in a string.  Doesn't return any children prior to nextChildToGet,
     * and updates nextChildToGet accordingly.
     */
    public String GetNextChildren()    {
        String      returnString = "";
        try {
            int     i = 0;
            if( getNextChildContext != null )   {
                // Returns at most itemsPerGet entries per call, joined by "||". For example, 45
                // children come back as 20, 20, 5, then "" on later calls.
                while( i < itemsPerGet && nextChildToGet < getNextChildContext.children.size() ) {
                    /* for each loop iteration other than the first, put a separator on the front of this string */
                    if( returnString.length() > 0 )
                        returnString += otherSeparator;
                    returnString += ((CHPNode)getNextChildContext.children.elementAt(nextChildToGet)).packedString(separator);
                    i++;
                    nextChildToGet++;
                    };
                }
            }
        catch(ArrayIndexOutOfBoundsException e)    {}
            
        return( returnString );
        }
        
    /** initializes the dataItem get() context at the requestedPath */
    public int InitGetDataItemsContext()   {
        return( InitGetDataItemsContext(requestedPath));
        }
        
    /** Finds the path or node provided and puts the get() 'next dataItems' context on it */
    public int InitGetDataItemsContext(String path)   {
        int         returnValue = -1;
        
        /* initialize the nextDataItemToGet variable */
        nextDataItemToGet = 0;
        
        getNextDataItemsContext = FindThisNode(path);
        if( getNextDataItemsContext != null )
            returnValue = getNextDataItemsContext.dataItemList.size();

        return( returnValue );
        }

    /** Takes the next 'n' dataItems of getNextDataItemsContext (as set in InitGetDataItemsContext),
     * and returns them packed in a string.
     * Doesn't return items before nextDataItemToGet, and updates it accordingly.
     */
    public String GetNextDataItems()    {
        String      returnString = "";
        int         i = 0;

        if( debugOn )
            System.out.println("GetNextDataItems: " + getNextDataItemsContext);
        
        try {
            /* check for end conditions/nothing to return case */
            if( getNextDataItemsContext != null ) {
                if( debugOn )
                    System.out.println("GetNextDataItems:  " + getNextDataItemsContext.name + "  " + nextDataItemToGet );
                
                /* walk down the dataItems, picking up to itemsPerGet of them at a time to put in the return string.
                 * For each loop iteration other than the first, put a separator on the front of this string
                 */
                while( i < itemsPerGet && nextDataItemToGet < getNextDataItemsContext.dataItemList.size() ) {
                    if( returnString.length() > 0 )
                        returnString += otherSeparator;
                    returnString +=
                        ((CHPItem)getNextDataItemsContext.dataItemList.elementAt(nextDataItemToGet)).packedString(separator);
                    i++;
                    nextDataItemToGet++;
                    };
                }
            }
        catch(ArrayIndexOutOfBoundsException e) {}
        return( returnString );
        }

    /** CHPBadItem Context functions  */
        /** Sets up context for retrieving the badItems list. Returns the number of bad items present.  */
        public int InitGetBadItemsContext() {
            // Restarts paging over the bad item list built by the latest ShowThisInfo; returns its
            // current size.
            nextBadItemToGet = 0;
            return( badItems.size() );
            }

        /** Take the next 'n' # of badItems up to the end of the list and pack them in a string.
         * badItems list built out of dataItems of status 3 or greater added while loading the Home path.
         */
        public String GetNextBadItems() {
            String      returnString = "";
            int         i = 0;

            if( debugOn )
                System.out.println("GetNextBadItems: " + nextBadItemToGet );
            
            try {
                // Pages 20 at a time from nextBadItemToGet. The list is emptied on every
                // ShowThisInfo, so the cursor should be reset with InitGetBadItemsContext after a
                // rebuild.
                while( i < itemsPerGet && nextBadItemToGet < badItems.size() )  {
                    if( returnString.length() > 0 )
                        returnString += otherSeparator;
                    returnString += ((CHPItem)badItems.elementAt(nextBadItemToGet)).packedString(separator);
                    i++;
                    nextBadItemToGet++;
                    }
                }
            catch(ArrayIndexOutOfBoundsException e) {}
            return( returnString );
            }
        
    /** Builds a printed version of the tree from a starting node onward and returns it as a String.
     * Lists in order input node, Data Items at that node, children of that node and Navigation
     * Items at that node.  DumpTree then calls itself with each of the children nodes.
     * @param       startPointer    Starting Node pointer where tree printout begins (most often the root node)
     */
    public String DumpTree( CHPNode startPointer )    {
        /*  Function Vars  */
            CHPNode     tmpNode;
            CHPDataItem tmpDataItem;
            CHPNavItem  tmpNavItem;
            String      cnStr = "";        // currentNodeString
            String      cnTypeString;
        
            /* Build String showing the full path name of our current node */
            tmpNode = startPointer;
            // Builds the node's full path by walking parent links, giving parent names joined with
            // "::", root first.
            while( tmpNode != null) {
                if( cnStr.length() > 0 )
                    cnStr = separator + cnStr;
                cnStr  = tmpNode.name + cnStr;
                tmpNode = tmpNode.parent;
                };
        
            cnTypeString  = "---------- start node " + cnStr + " ----------\n";
        
            /*    Go through our current CHPNode's lists, appending their contents as we go.  */
            cnTypeString += "Data:    ";
            for( int i = 0; i < startPointer.dataItemList.size(); i++ )    {
                tmpDataItem = (CHPDataItem) startPointer.dataItemList.elementAt(i);
                cnTypeString +=     tmpDataItem.id + "--" + tmpDataItem.name + "    ";
                }
            
            cnTypeString += "\nChildren:    ";
            for( int i = 0; i < startPointer.children.size(); i++ )    {
                tmpNode = (CHPNode) startPointer.children.elementAt(i);
                cnTypeString +=     tmpNode.name + "    ";
                }
            
            cnTypeString += "\nNav:    ";
            for( int i = 0; i < startPointer.navItemList.size(); i++ ) {
                tmpNavItem = (CHPNavItem) startPointer.navItemList.elementAt(i);
                cnTypeString +=     tmpNavItem.id + "--" + tmpNavItem.name + "    ";
                }
            
            cnTypeString += "\n";
        
            cnTypeString += "---------- end node " + cnStr + " ----------\n";
                 
            // Children are dumped after the node's own block, so the output is depth-first with
            // each parent before its subtree.
            for( int i = 0; i < startPointer.children.size(); i++ )
                cnTypeString += DumpTree( (CHPNode) startPointer.children.elementAt(i) );

            return( cnTypeString );
        }
        
    public String DumpTree()    {
        return( DumpTree(nodeTree) );
        }

    /**
     * Load in our hidden frame with the specified URL "newURL"
     *
     * Sets loadingAPage flag so that PageDone knows we're here and returns.
     * Then tells the CHPTimer daemon thread to wait on the load.
     */
    void LoadInHiddenFrame( URL newURL )
        {
        if( debugOn )
            System.out.println("LoadInHiddenFrame -- loading page " + newURL);

        synchronized(this) {
            loadingAPage = true;
            }
        
        myContext.showDocument( newURL, hiddenFrameName );
        
        /* set up the timer to wait on the load  */
        timerThread.waitOnLoad();
        }
        
        
        
    /* Maintenance Functions for the Java Environment below this line to support refresh and timeouts  */

    /**
     * Disables autorefresh for the given page currently loaded.
     */
    public void PageDisableAutorefresh()  {
        requestedPageRefreshFlag = false;
        }
    
    /** returns the status of our autorefresh flag for the menu bar.  Returns three states:
     * <p>REFRESH_DISABLED    (0)
     * <p>AUTOREFRESH_ENABLED (1)
     * <p>PAGE_REFRESH_DISABLED (2)     -- this page is not supposed to autorefresh
     */
    public int AutorefreshStatus()    {
        int returnValue = 1;    // AUTOREFRESH_ENABLED
        
        if( !refreshEnabled )
            returnValue = 0;    // REFRESH_DISABLED
        else if( !requestedPageRefreshFlag )
            returnValue = 2;    // PAGE_REFRESH_DISABLED
        
        return( returnValue );
        }
        
    /**
     * Turns autorefresh on.
     */
    public void TurnOnAutorefresh() {
        // Both changes happen under the applet lock, so other synchronized sections see the timer
        // state and the flag change together.
        synchronized(this) {
            timerThread.enableAutorefresh();
            refreshEnabled = true;
            }
        if( debugOn )
            System.out.println("TurnOnAutorefresh");
        }
        
    /**
     * Turns autorefresh off.
     */
    public void TurnOffAutorefresh()    {
        synchronized(this) {
            timerThread.disableAutorefresh();
            refreshEnabled = false;
            }
        if( debugOn )
            System.out.println("TurnOffAutorefresh");
        }
        
    /**
     * Returns the autorefresh interval.
     */
    public int AutorefreshInterval() {
        return( refreshInterval );
        }
        
    /**
     * Sets the autorefresh interval, clamped to 5..60.
     */
    public void SetAutorefreshInterval(int newInterval) {
        // The clamped value, not the raw argument, goes to the timer; for example, 0 becomes 5.
        synchronized(this) {
            refreshInterval = newInterval;
            if( refreshInterval < 5 )
                refreshInterval = 5;
            if( refreshInterval > 60 )
                refreshInterval = 60;
            timerThread.setAutorefreshInterval(refreshInterval);
            }
        }
        
    /**
     * Increments page fetching count so that the browser will believe that new pages are requested.
     * The count is appended as a parameter after the file name, turning it into 'CHPData.htm?5'
     * or similar, so that each page acts new.
     * The count wraps back to 0 when it reaches 32000.
     */
    void IncrementPageLoadCount() {
        lastPageLoadCount++;
        // Values stay within 0..31999: after 31999 the next increment gives 32000, which resets to
        // 0. The first load after init uses 1.
        if( lastPageLoadCount < 0 || lastPageLoadCount >= 32000 )
            lastPageLoadCount = 0;
        }
        
    /**
     * Returns current page load count.
     */
    public int GetPageLoadCount() {
        return( lastPageLoadCount );
        }
    }
