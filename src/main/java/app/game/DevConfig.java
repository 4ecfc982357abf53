/*
 * Reads the JEG_DEVMODE parameter from the console into a devMode flag and builds a DevTools tied
 * to that same console.
 */
package app.game;

class DevConfig {

  private final String devKey = "DEV_KEY_PLACEHOLDER";
  private ConsoleInstance console;

  private boolean devMode;

  private DevTools devTools = null;

  public DevConfig(ConsoleInstance console) {
    this.console = console;
    devMode = console.paramEquals("JEG_DEVMODE", "1");
    devTools = new DevTools(console);
  }
}
