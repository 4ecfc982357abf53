package app.game;

import java.awt.Rectangle;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A console bound to one applet: its parameters, logging, repaints and the licence check against
 * the hosts the applet may run from.
 */
public class ConsoleInstance {

  private JegConsoleApplet applet;
  private int id;
  private boolean active = false;
  private boolean licensed = false;

  public ConsoleInstance(JegConsoleApplet applet, int id, int width, int height, String title, long delay, Thread thread, Rectangle rectangle) {
    this.applet = applet;
    this.id = id;
  }

  public int getHandle() {
    return id;
  }

  public void setActive(int handle) {
    // Another handle leaves the flag as it is; nothing here clears it once set.
    if (handle == id) {
      active = true;
    }
  }

  /**
   * A missing parameter equals nothing.
   */
  public boolean paramEquals(String name, String value) {
    String param = applet.getParameter(name);
    return param != null && param.equals(value);
  }

  /**
   * A named key holds letters, digits and '_' only.
   */
  public boolean isValidKey(String key) {
    // An empty key passes, and Character.isLetterOrDigit also accepts letters and digits outside
    // ASCII.
    for (int i = 0; i < key.length(); ++i) {
      char c = key.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') {
        return false;
      }
    }
    return true;
  }

  public void logError(Object source, String method, Exception e) {
    System.out.println(source.getClass().getName() + "." + method + "() : " + e.toString());
  }

  public void onConfigChanged() {
    applet.repaint();
  }

  public void tick() {
    applet.repaint();
  }

  /**
   * Licenses the applet when its document base is on one of the comma-separated hosts, by host
   * name (ignoring case) or by a path that holds the entry, as a local copy does.
   */
  public void checkHosts(String name, String hosts) {
    URL base = applet.getDocumentBase();
    StringTokenizer tokens = new StringTokenizer(hosts, ",");
    while (tokens.hasMoreTokens()) {
      String entry = tokens.nextToken().trim();
      // The path test matches a substring: entry "e:/source/" licenses base
      // "file:/e:/source/dropfour/", whose path is "/e:/source/dropfour/". The first match wins.
      if (entry.equalsIgnoreCase(base.getHost()) || base.getPath().indexOf(entry) >= 0) {
        licensed = true;
        return;
      }
    }
    // A failed check only prints; it never clears a licence given earlier.
    System.out.println(name + " : not licensed for " + base);
  }

  public boolean isLicensed() {
    return licensed;
  }
}
