/*
 * Calls console.tick() and then sleeps for the interval, forever. Any exception from either call
 * is swallowed and the loop goes on.
 */
package app.game;

class TickThread extends Thread {

  private long interval;
  private ConsoleInstance console;

  TickThread(ConsoleInstance console, long interval) {
    this.console = console;
    this.interval = interval;
  }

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
