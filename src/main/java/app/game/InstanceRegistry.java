/*
 * Creates ConsoleInstance objects and keeps each one in a list. Only the first instance ever
 * created is activated, by passing its own handle to setActive. The shorter overload passes a null
 * rectangle.
 */
package app.game;

import java.awt.Rectangle;
import java.util.Vector;

public class InstanceRegistry {

  private boolean firstInstance;
  private Vector instances;

  public ConsoleInstance createInstance(JegConsoleApplet applet, int id, int width, int height, String title, long delay, Thread thread, Rectangle rectangle) {
    ConsoleInstance console = new ConsoleInstance(applet, id, width, height, title, delay, thread, rectangle);
    instances.addElement(console);
    // only the first instance created gets activated
    if (firstInstance) {
      console.setActive(console.getHandle());
      firstInstance = false;
      }
    return console;
    }


  public ConsoleInstance createInstance(JegConsoleApplet applet, int id, int width, int height, String title, long delay, Thread thread){
    return createInstance(applet, id, width, height, title, delay, thread, null);
    }

  public InstanceRegistry() {
    firstInstance = true;
    // The list starts with capacity 1 and grows by one slot at a time.
    instances = new Vector(1, 1);
    }
}
