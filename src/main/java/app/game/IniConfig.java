/*
 * Loads a line-based config from a URL into a table keyed by section header plus either a number
 * or a named key. load reads every line, hands them to parseLines and notifies the console. On
 * failure it clears the table through reset and leaves a message in error. The stored section is
 * the whole header line upper-cased, brackets included, so callers of getValue must pass names
 * such as "[GAME]".
 */
package app.game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class IniConfig {

  private Hashtable entries = null;
  public String error = null;

  private ConsoleInstance console;

  public IniConfig(ConsoleInstance console) {
    entries = null;
    this.console = console;
  }

  /**
   * Returns early when nothing is loaded, so onConfigChanged fires only when a table existed.
   */
  public void reset() {
    if (entries == null) {
      return;
    }
    entries.clear();
    entries = null;
    console.onConfigChanged();
  }

  /**
   * getValue("[GAME]", 2) looks up "[GAME]_2". It returns null when nothing is loaded or the key
   * is absent.
   */
  public String getValue(String name, int index) {
    if (entries == null) {
      return null;
    }
    return (String)entries.get(name + "_" + index);
  }

  /**
   * Returns true on failure, the opposite of load's result. Entries stored before the failing line
   * stay until load calls reset.
   */
  private boolean parseLines(String[] lines) {
    String section = null;
    // The table is created only once, so a second load adds to the earlier entries instead of
    // replacing them.
    if (entries == null) {
      entries = new Hashtable(8, 0.75f);
    }
    for (int i = 0; i < lines.length; ++i) {
      String line = lines[i].trim();
      if (!line.equals("")) {
        if (line.startsWith("//")) {
          continue;
        }
        // A repeated header continues numbering after the entries already under it.
        if ((line.startsWith("[")) && (line.endsWith("]"))) {
          section = line.toUpperCase();
          continue;
        }
        // Any content line before the first header fails the whole parse.
        if (null == section) {
          error = "Missing section header on : " + line;
          return true;
        }
        String entryKey = null;
        String value = line;
        // "#name,value" stores the value under a named key instead of a numbered one
        if ((line.startsWith("#")) && line.length() > 1 && !line.substring(1, 2).equals("#")) {
          // The comma needs at least one name character before it and one value character after
          // it. "#speed,5" stores "5" under key "speed", while "#,5" or "#speed," is stored whole
          // under a number.
          int pos = line.indexOf(",");
          if (pos > 1 && pos < line.length() - 1) {
            String key = line.substring(1, pos);
            if (console.isValidKey(key)) {
              entryKey = section + "_" + key;
              // An existing named key is not overwritten; the line then falls back to numbering
              // and is stored whole, leading # included.
              if (null != entries.get(entryKey)) {
                entryKey = null;
              } else {
                value = line.substring(pos + 1);
              }
            }
          }
        }
        // The search starts at 0 and takes the first free slot. With [A]_0 and [A]_1 taken, the
        // next line goes to [A]_2.
        if (null == entryKey) {
          int id = 0;
          do {
            entryKey = section + "_" + id++;
          } while (null != entries.get(entryKey));
        }
        entries.put(entryKey, value);
      }
    }
    return false;
  }

  /**
   * Resolves name against base and parses every line; returns true on success, and on any failure
   * resets the entries and sets error.
   */
  public boolean load(URL base, String name) {
    boolean failed = false;
    Vector vector = new Vector();
    try {
      int pos = 0;
      // A relative name is resolved against base.
      URL iniUrl = new URL(base, name);
      InputStream is = iniUrl.openStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line = "";
      try {
        while (line != null) {
          line = reader.readLine();
          if (line != null) {
            vector.addElement(line);
          }
        }
      }
      finally {
        // Both streams are closed even if readLine throws.
        reader.close();
        is.close();
      }
      String[] strings = new String[vector.size()];
      while (pos < vector.size()) {
        strings[pos] = (String) vector.elementAt(pos);
        pos = pos + 1;
      }
      failed = parseLines(strings);
      // After a failed parse the console is notified twice, here and again in reset.
      console.onConfigChanged();
    }
    catch (Exception e) {
      console.logError(this, "load", e);
      error = e.toString();
      failed = true;
    }
    if (failed) {
      reset();
    }
    return failed == false;
  }

}
