package app.game;

/**
 * Development tools bound to a console.
 */
class DevTools {

  private ConsoleInstance console;

  public DevTools(ConsoleInstance console) {
    this.console = console;
  }
}
