//----------------------------------------------------------------------------
// CHPTimer
//
// Class to provide timer thread for the CHP Applet
//----------------------------------------------------------------------------
class CHPTimer extends Thread
{
   //------------------------------------------------------------------------ 
   // data members
   protected CHPApplet appletRef;
   protected int timeoutInterval;
   protected boolean autorefreshEnabled; 
   protected int autorefreshInterval;
   protected boolean debugOn;
   protected int timeoutTicksLeft;
   protected int autorefreshTicksLeft;
   protected int state;
   static final int idleState = 0;
   static final int autorefreshState = 1;
   static final int pageLoadState = 2;
   static final int exitState = 3;
   static String stateNames[ ] = { "idle",
				   "autorefresh",
				   "pageload",
				   "exit" };
   /**
    * Ticks are in seconds. timeoutInterval and autorefreshInterval are seconds too and are divided
    * by this value with truncation, so a 25-second timeout gives 2 ticks.
    */
   static final int tickLength = 10; // 10 seconds per tick

   // --------------------------------------------------------------------------
   // Constructor 

   protected CHPTimer( CHPApplet p_ref, int timeout_interval, 
		       boolean enable_autorefresh, int autorefresh_interval,
		       boolean debug_on )
   {
      appletRef = p_ref;
      timeoutInterval = timeout_interval;
      autorefreshEnabled = enable_autorefresh;
      // Example: 5 minutes becomes 300 seconds, which autorefreshMode turns into 31 ticks.
      autorefreshInterval = autorefresh_interval*60; // convert from min to sec
      debugOn = debug_on;
      timeoutTicksLeft = 0;
      autorefreshTicksLeft = 0;
      state = idleState;

      // start this thread of execution
      start( );

   } // end constructor CHPTimer( CHPApplet,int,boolean,int,boolean )

   //----------------------------------------------------------------------------
   // run()
   //
   // thread to time out a request for a page load

   public synchronized void run( )
   {
      if (debugOn)
	 System.out.println("CHPTimer::run -- starting to run!" );
   
      while ( state != exitState )
      {
         try {
            // wait releases the monitor, so the other synchronized methods can only run while the
            // thread sits here.
            this.wait( tickLength*1000 );
         } catch ( InterruptedException e ) {
         }

         // Every wake counts as a tick, including those from notify or an interrupt, so countdowns
         // can finish sooner than ticks times tickLength.
         if ( state == pageLoadState )
         {
            // State is not changed here, so PageDone is called again on every later tick until
            // something leaves pageLoadState.
            if ( timeoutTicksLeft == 0 )
            {
	       if (debugOn)
		  System.out.println("CHPTimer::run -- timed out on file load, calling PageDone" );

	       // timed out waiting for page load, force it to be done
               appletRef.PageDone( );
            }
            else 
            {
               timeoutTicksLeft--;
            }
         }
         else if ( state == autorefreshState && autorefreshEnabled )
         {
            // With autorefresh disabled in this state, the count stays frozen.
            if ( autorefreshTicksLeft == 0 )
            {
	       if (debugOn)
		  System.out.println("CHPTimer::run -- autorefresh initiated" );

	       // it is time to initiate an autorefresh
               state = idleState;
               // State goes idle first so this fires once. The call runs while holding the timer's
               // monitor.
               appletRef.AutorefreshPages( );
            }
            else 
            {
               autorefreshTicksLeft--;
            }
         }
      }

      if (debugOn)
	 System.out.println("CHPTimer::run -- exiting" );

   }

   //----------------------------------------------------------------------------
   // shutdownTimer()
   // 
   // Method to wake up the timer thread and tell it to kill itself

   public synchronized void shutdownTimer( )
   {
      state = exitState;
      // The wake ends the loop at once instead of after up to one tick.
      notify( );
   }

   //----------------------------------------------------------------------------
   // resetWaitTimer()
   //
   // Method to reset the wait timer to its original value, preparing 
   // for a new page or the reload of the same page

   public synchronized void resetWaitTimer( )
   {
      timeoutTicksLeft = timeoutInterval/tickLength;
      if (debugOn)
	 System.out.println("CHPTimer::resetWaitTimer -- resetting wait timer" );
   }

   //----------------------------------------------------------------------------
   // waitOnLoad()
   //
   // Method to set the timer to page-load state and reset the
   // wait timer

   public synchronized void waitOnLoad( )
   {
      state = pageLoadState;
      // The +1 covers the tick used up by the wake that the notify below causes.
      timeoutTicksLeft = (timeoutInterval/tickLength) + 1;
      notify( );
      if (debugOn)
	 System.out.println("CHPTimer::waitOnLoad -- starting a wait-on-load" );
   }

   //----------------------------------------------------------------------------
   // autorefreshMode()
   //
   // Method to set the timer to autorefresh mode

   public synchronized void autorefreshMode( )
   {
      state = autorefreshState;
      autorefreshTicksLeft = (autorefreshInterval/tickLength) + 1;
      notify( );
      if (debugOn)
	 System.out.println("CHPTimer::autorefreshMode -- setting autorefresh state" );
   }

   //----------------------------------------------------------------------------
   // idleMode()
   //
   // Method to set the timer to idle mode

   public synchronized void idleMode( )
   {
      state = idleState;
      notify( );
      if (debugOn)
	 System.out.println("CHPTimer::idleMode -- setting idle state" );
   }

   //----------------------------------------------------------------------------
   // autorefreshEnabled( )
   //
   // Routine to return the current state of the autorefresh flag

   public synchronized boolean autorefreshEnabled( )
   {
      return( autorefreshEnabled );
   }

   //----------------------------------------------------------------------------
   // enableAutorefresh( )
   //
   // Routine to enable autorefresh mode

   public synchronized void enableAutorefresh( )
   {
      // reset the autorefresh ticks
      autorefreshEnabled = true;
      // There is no +1 and no notify here. The count matters only once autorefreshMode or the
      // state machine puts the thread in autorefreshState.
      autorefreshTicksLeft = autorefreshInterval/tickLength;
      if (debugOn)
	 System.out.println("CHPTimer::enabledAutorefresh -- enabling autorefresh" );
   }

   //----------------------------------------------------------------------------
   // disableAutorefresh( )
   //
   // Routine to disable autorefresh mode

   public synchronized void disableAutorefresh( )
   {
      autorefreshEnabled = false;
      if (debugOn)
	 System.out.println("CHPTimer::disableAutorefresh -- disabling autorefresh" );
   }

   //-----------------------------------------------------------------------------
   // setAutorefreshInterval( )
   //
   // Routine to reset the autorefresh interval to the given value

   public synchronized void setAutorefreshInterval( int autorefresh_interval_minutes )
   {

      // Converts minutes to seconds. The tick count is reset but the state is left as it is.
      autorefreshInterval = autorefresh_interval_minutes*60;

      // reset autorefresh ticks left
      autorefreshTicksLeft = autorefreshInterval/tickLength;

   } // end CHPTimer::setAutorefreshInterval( int )

} // end class CHPTimer
