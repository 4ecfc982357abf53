/*
 * Checks the engine classes through their public calls. Covered are the INI loader, bounded random
 * numbers, console registration, the text table and the host-based licence check. Consoles are
 * built over anonymous applets, and private state is read by reflection where no getter exists.
 */
package app.game;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JegConsoleApplet is abstract, and Runnable requires run(), so an empty body is enough. No stub
   * is attached, so only licensedAt gives the applet a document base.
   */
  private static JegConsoleApplet applet() {
    return new JegConsoleApplet() {
      public void run() {}
    };
  }

  /**
   * getDeclaredField does not search superclasses, so callers must pass the class that declares
   * the field.
   */
  private static Object field(Object owner, Class type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /**
   * A directory's toURI ends in '/', so the returned base resolves a relative name such as
   * "good.ini" inside the folder.
   */
  private URL write(String name, String text) throws Exception {
    FileWriter out = new FileWriter(new File(folder.getRoot(), name));
    out.write(text);
    out.close();
    return folder.getRoot().toURI().toURL();
  }

  @Test
  public void iniConfigLoadsSectionsAndKeysAndClearsOnFailure() throws Exception {
    IniConfig ini = new IniConfig(new InstanceRegistry().createInstance(applet(), 1, 10, 10, "t", 25L, null));
    // The test expects comment and blank lines, even indented ones, to be skipped, and section
    // names to be upper-cased. "#name,value" takes no numbered slot. The duplicate "#name,dup",
    // the invalid "#bad-key,x" and the empty-keyed "#,x" stay plain lines. "#7,seven" goes to
    // index 7, so "second" still gets index 3.
    URL base = write("good.ini", "// comment\n\n[Level]\nfirst line\n#name,value\n#name,dup\n#bad-key,x\n  // inside\n#7,seven\nsecond\n[other]\n#,x\n");
    assertTrue(ini.load(base, "good.ini"));
    assertEquals("first line", ini.getValue("[LEVEL]", 0));
    assertEquals("#name,dup", ini.getValue("[LEVEL]", 1));
    assertEquals("#bad-key,x", ini.getValue("[LEVEL]", 2));
    assertEquals("seven", ini.getValue("[LEVEL]", 7));
    assertEquals("second", ini.getValue("[LEVEL]", 3));
    assertEquals("#,x", ini.getValue("[OTHER]", 0));

    // A line before any section header must fail the load.
    write("bad.ini", "orphan\n[LEVEL]\nline\n");
    assertFalse(ini.load(base, "bad.ini"));
    assertTrue(ini.error.startsWith("Missing section header"));
    // Null here shows the failed load also discarded what the earlier good load had stored.
    assertNull(ini.getValue("[LEVEL]", 0));

    assertTrue(ini.load(base, "good.ini"));
    // A file that cannot be read must also fail, name the file in the error and clear the data.
    assertFalse(ini.load(base, "missing.ini"));
    assertTrue(ini.error.indexOf("missing.ini") >= 0);
    assertNull(ini.getValue("[LEVEL]", 0));
  }

  @Test
  public void randomIntStaysWithinBoundsInEitherOrder() throws Exception {
    // The static generator is replaced by one returning Integer.MIN_VALUE, the int whose negation
    // overflows. Bounds are given high-first, so randomInt must still land in 2..4.
    Field f = MathUtil.class.getDeclaredField("random");
    f.setAccessible(true);
    Object saved = f.get(null);
    f.set(null, new Random() {
      public int nextInt() {
        return Integer.MIN_VALUE;
      }
    });
    try {
      int r = MathUtil.randomInt(4, 2);
      assertTrue(r >= 2 && r <= 4);
    } finally {
      f.set(null, saved);
    }
    for (int i = 0; i < 200; ++i) {
      // Reversed bounds spanning zero, over 200 real draws.
      int r = MathUtil.randomInt(3, -1);
      assertTrue(r >= -1 && r <= 3);
    }
  }

  @Test
  public void registryActivatesOnlyTheFirstConsole() throws Exception {
    InstanceRegistry registry = new InstanceRegistry();
    ConsoleInstance first = registry.createInstance(applet(), 1, 10, 10, "a", 25L, null);
    ConsoleInstance second = registry.createInstance(applet(), 2, 10, 10, "b", 25L, null);
    assertEquals(Boolean.TRUE, field(first, ConsoleInstance.class, "active"));
    assertEquals(Boolean.FALSE, field(second, ConsoleInstance.class, "active"));
  }

  @Test
  public void gameTextKeepsItsIndexesAndReadsProperties() {
    assertEquals("LOADING", GameText.TEXTS[0]);
    assertEquals("GAME OVER", GameText.TEXTS[23]);
    assertEquals(System.getProperty("java.version"), GameText.getProperty("java.version"));
  }

  /**
   * The stub serves the given URL as document base and no parameters, so checkHosts sees exactly
   * that URL.
   */
  private static boolean licensedAt(String documentBase) throws Exception {
    final URL base = new URL(documentBase);
    JegConsoleApplet applet = applet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    ConsoleInstance console = new InstanceRegistry().createInstance(applet, 1, 10, 10, "t", 25L, null);
    console.checkHosts("test", "studio.example,e:/source/");
    return console.isLicensed();
  }

  @Test
  public void checkHostsAcceptsOnlyListedHostsAndLocalCopies() throws Exception {
    // Against "studio.example,e:/source/": host other.example and path "/studio/" match neither
    // entry. The file URL has an empty host and no listed path. STUDIO.example matches ignoring
    // case. The path "/e:/source/dropfour/" contains "e:/source/".
    assertFalse(licensedAt("http://other.example/studio/"));
    assertFalse(licensedAt("file:/work/main/target/classes/"));
    assertTrue(licensedAt("http://STUDIO.example/games/"));
    assertTrue(licensedAt("file:/e:/source/dropfour/"));
  }
}
