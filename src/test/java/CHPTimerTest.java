import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import org.junit.jupiter.api.Test;

public class CHPTimerTest {

   static {
      System.setProperty("java.awt.headless", "false");
   }

   // an applet that only counts what the timer calls
   static class CountingApplet extends CHPApplet {
      int pageDones, refreshes;
      public void PageDone() { pageDones++; }
      public void AutorefreshPages() { refreshes++; }
   }

   // runs call while the timer thread waits (call may notify it; a plain wake is timer::notify),
   // then waits until the thread has handled that wake and waits again
   static void wake(CHPTimer timer, Runnable call) throws InterruptedException {
      ThreadMXBean threads = ManagementFactory.getThreadMXBean();
      long waits = -1;
      while (waits < 0) {
         synchronized (timer) {
            if (timer.getState() == Thread.State.TIMED_WAITING) {
               waits = threads.getThreadInfo(timer.getId()).getWaitedCount();
               call.run();
            }
         }
         Thread.sleep(1);
      }
      while (timer.isAlive() && threads.getThreadInfo(timer.getId()).getWaitedCount() == waits)
         Thread.sleep(1);
   }

   @Test
   public void pageLoadIsGivenUpAfterTheTimeout() throws Exception {
      CountingApplet applet = new CountingApplet();
      CHPTimer timer = new CHPTimer(applet, 25, true, 5, false);
      // 25 s gives 2 ticks, plus one that the wake of waitOnLoad uses up
      wake(timer, timer::waitOnLoad);
      wake(timer, timer::notify);
      wake(timer, timer::notify);
      assertEquals(0, applet.pageDones);
      wake(timer, timer::notify);
      assertEquals(1, applet.pageDones);
      timer.shutdownTimer();
   }

   @Test
   public void autorefreshFiresOnceAndItsCountFreezesWhileOff() throws Exception {
      CountingApplet applet = new CountingApplet();
      CHPTimer timer = new CHPTimer(applet, 20, false, 5, false);
      // 5 minutes are 30 ticks, plus one for the wake of autorefreshMode
      wake(timer, timer::autorefreshMode);
      wake(timer, timer::notify);
      assertEquals(31, timer.autorefreshTicksLeft);
      timer.enableAutorefresh();
      for (int i = 0; i < 30; i++)
         wake(timer, timer::notify);
      assertEquals(0, applet.refreshes);
      wake(timer, timer::notify);
      wake(timer, timer::notify);
      assertEquals(1, applet.refreshes);
      timer.shutdownTimer();
   }

}
