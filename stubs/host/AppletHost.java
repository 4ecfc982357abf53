/*
 * Hosts the named applet class in a frame, taking NAME=VALUE arguments as parameters. The class's
 * code source location serves as both document and code base, where a browser gives the page's URL
 * as document base.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the applet viewer or browser that hosts an applet; not the real host. It shows the
 * applet in a 320x320 window, answers its AppletStub and AppletContext calls, and calls init()
 * and start(). Usage: java host.AppletHost CLASS [NAME=VALUE ...]
 */
public class AppletHost implements AppletStub, AppletContext {

  private Applet applet;
  private Frame frame;
  private URL base;
  private Hashtable params = new Hashtable();
  private Hashtable streams = new Hashtable();
  private boolean active = false;

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost();
    Class type = Class.forName(args[0]);
    host.base = type.getProtectionDomain().getCodeSource().getLocation();
    for (int i = 1; i < args.length; ++i) {
      int pos = args[i].indexOf('=');
      host.params.put(args[i].substring(0, pos).toUpperCase(), args[i].substring(pos + 1));
    }
    host.applet = (Applet) type.getDeclaredConstructor().newInstance();
    host.applet.setStub(host);
    host.frame = new Frame(args[0]);
    host.frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        host.active = false;
        host.applet.stop();
        host.applet.destroy();
        host.frame.dispose();
        System.exit(0);
      }
    });
    host.frame.add(host.applet);
    host.frame.setSize(320, 320);
    host.frame.setVisible(true);
    host.appletResize(320, 320);
    host.applet.init();
    host.active = true;
    host.applet.start();
  }

  public boolean isActive() {
    return active;
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  public String getParameter(String name) {
    return (String) params.get(name.toUpperCase());
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    Insets insets = frame.getInsets();
    frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
    frame.validate();
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  /**
   * The host gives its applet no name.
   */
  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration getApplets() {
    Vector applets = new Vector();
    applets.addElement(applet);
    return applets.elements();
  }

  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target) {
    // Only prints the request; a browser would load the URL into the target frame.
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println(status);
  }

  public void setStream(String key, InputStream stream) {
    streams.put(key, stream);
  }

  public InputStream getStream(String key) {
    return (InputStream) streams.get(key);
  }

  public Iterator getStreamKeys() {
    return streams.keySet().iterator();
  }
}
