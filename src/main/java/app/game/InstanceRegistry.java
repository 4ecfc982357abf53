package app.game;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Keeps every created console and activates the first one only.
 */
public class InstanceRegistry {

  private boolean flag;
  private Vector instances;

  public ConsoleInstance createInstance(JegConsoleApplet applet, int id, int width, int height, String s, long delay, Thread thread, Rectangle rectangle) {
    ConsoleInstance console = new ConsoleInstance(applet, id, width, height, s, delay, thread, rectangle);
    // Every instance is kept, active or not.
    instances.addElement(console);
    // only the first instance created gets activated
    if (flag) {
      console.setActive(console.getHandle());
      flag = false;
      }
    return console;
    }


  /**
   * Same as the full overload with no rectangle.
   */
  public ConsoleInstance createInstance(JegConsoleApplet applet, int id, int width, int height, String s, long delay, Thread thread){
    return createInstance(applet, id, width, height, s, delay, thread, null);
    }

  public InstanceRegistry() {
    flag = true;
    instances = new Vector(1, 1);
    }
}
