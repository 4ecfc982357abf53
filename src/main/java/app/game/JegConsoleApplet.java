package app.game;

import java.applet.Applet;

/**
 * Base of every game applet: holds the licence console and its factory, and the per-frame hook
 * that a game overrides. The applet itself is the Runnable that the game's thread runs.
 */
public abstract class JegConsoleApplet extends Applet implements Runnable {

  protected ConsoleInstance licence = null;
  protected InstanceRegistry licenceFactory = new InstanceRegistry();

  private int phase;

  public boolean isGameRunning() {
    // Applet.isActive asks the stub; with no stub set it gives false.
    return isActive();
  }

  public void setPhase(int phase) {
    this.phase = phase;
  }

  /**
   * Steps one frame; onSchedule is false while frames are behind. Empty here, for the game to
   * override.
   */
  public void stepFrame(boolean onSchedule) {
  }
}
