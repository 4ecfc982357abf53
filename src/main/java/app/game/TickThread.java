package app.game;

class TickThread extends Thread {

  private long interval;
  private ConsoleInstance console;

  /**
   * Ticks the console forever; an exception skips that sleep only.
   */
  public void run() {
    while (true) {
      try {
        console.tick();
        Thread.sleep(interval);
      }
      catch (Exception e) {}
    }
  }

}
