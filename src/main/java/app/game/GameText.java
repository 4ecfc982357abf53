/*
 * Holds fixed game UI strings, a static Frame reference and a pass-through for JVM system
 * properties. The private constructor stops anyone from creating an instance.
 */
package app.game;

import java.awt.Frame;
import java.util.Vector;

public final class GameText {

  public static Frame frame = null;

  public static final String[] TEXTS = new String[]
      {
        "LOADING", "PREPARING","SOUND EFFECTS", "MUSIC", "ON", "OFF", "CONGRATULATIONS!", "You have a new high score"
        , "Please enter your name", "RANK", "SCORE", "NAME", "PLAYER","Click to visit :)Acme Games !", "SAVING SCORE", "CHECKING SCORE",
        "PRESS SPACE", "TO PLAY", "HIGH SCORES", "TODAY'S BEST", "HISCORE", "LIVES", "PAUSED", "GAME OVER", "Initialising Game", "Loading High Scores"
      };

  private static final Vector entries = new Vector();

  private GameText() {}

  /**
   * Returns null for an unset property, since it simply delegates to System.getProperty.
   */
  public static String getProperty(String s) {
    return System.getProperty(s);
  }

}
