/*
 * Paces the applet's game loop against wall-clock time. When enabled and the game is running, each
 * pass steps one frame, wrapped in setPhase(1) and setPhase(0). It then yields immediately until
 * the frame count reaches the count due since start, and after that sleeps one interval.
 */
package app.game;

class RateMonitorThread extends Thread {

  private JegConsoleApplet applet;

  private long startTime;
  private long interval;
  private long frameCount;
  private boolean enabled;

  RateMonitorThread(JegConsoleApplet applet, long interval, boolean enabled) {
    this.applet = applet;
    this.interval = interval;
    this.enabled = enabled;
    startTime = System.currentTimeMillis();
  }

  public void run() {
    while (true) {
      // When disabled, each pass only sleeps one interval and never steps a frame.
      long delay = enabled ? 1 : interval;
      if (enabled && applet.isGameRunning()) {
        ++frameCount;
        // frames that should have run since the start time
        long expected = Math.max(0, System.currentTimeMillis() - startTime) / interval;
        boolean caughtUp = frameCount >= expected;
        // The status bar shows frames run, frames due, the shortfall and the caught-up flag.
        applet.showStatus("" + frameCount +" / " + expected +" / " + (expected - frameCount) +" / " + caughtUp);
        applet.setPhase(1);
        applet.stepFrame(caughtUp);
        applet.setPhase(0);
        if (caughtUp)
          delay = interval;
        }

      try {
        // a delay of 1 only yields so the loop can catch up
        if (delay != 1)
          Thread.sleep(delay);
        else
          Thread.yield();
        }
      catch (Exception e) {}
      }
    }

  }
