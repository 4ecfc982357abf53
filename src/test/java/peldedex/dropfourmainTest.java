/*
 * Runs the game applet in a real window through AppletHost. Synthetic mouse and key events are
 * dispatched on the AWT event thread, then private fields are read by reflection. Each test opens
 * a window and waits until loading ends before acting; close stops the applet and disposes the
 * window after every test.
 */
package peldedex;

import static org.junit.Assert.*;

import host.AppletHost;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;

/**
 * Drives the applet hosted by the stand-in in a real window, with AWT events dispatched to it.
 */
public class dropfourmainTest {

  private Frame frame;
  private dropfourmain game;

  /**
   * AppletHost.main returns once start() is called. The window is then taken from the showing
   * frames, the last one found winning.
   */
  private void open(String language) throws Exception {
    AppletHost.main(new String[] {"peldedex.dropfourmain", "LANGUAGE=" + language});
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; ++i) {
      if (frames[i].isShowing()) {
        frame = frames[i];
      }
    }
    // The host adds only the applet to its frame, so it is component 0.
    game = (dropfourmain) frame.getComponent(0);
    // run() has loaded and checked the licence once its thread sleeps in the event loop
    for (int i = 0; i < 500; ++i) {
      // Polls up to 500 times, 20 ms apart, about ten seconds, before failing.
      Thread thread = (Thread) get("gameThread");
      if (Boolean.TRUE.equals(get("resourcesLoaded")) && thread.getState() == Thread.State.TIMED_WAITING) {
        return;
      }
      Thread.sleep(20);
    }
    fail("the applet did not finish loading");
  }

  @After
  public void close() {
    if (game != null) {
      game.stop();
      // dispose does not raise windowClosing, so the host's System.exit is not reached and the JVM
      // survives for the next test.
      frame.dispose();
    }
  }

  private Object get(String name) throws Exception {
    // Walks up the superclasses because fields such as licence are declared on JegConsoleApplet. A
    // name found on no class ends in an exception, not null.
    for (Class type = game.getClass(); ; type = type.getSuperclass()) {
      try {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
      } catch (NoSuchFieldException e) {
      }
    }
  }

  private int getInt(String name) throws Exception {
    return ((Integer) get(name)).intValue();
  }

  /**
   * Each column is cloned so a saved snapshot cannot change with later moves. The board is indexed
   * [column][row], with row 5 at the bottom.
   */
  private int[][] board() throws Exception {
    int[][] board = (int[][]) get("board");
    int[][] copy = new int[7][];
    for (int i = 0; i < 7; ++i) {
      copy[i] = (int[]) board[i].clone();
    }
    return copy;
  }

  private void dispatch(final java.awt.AWTEvent e) throws Exception {
    // invokeAndWait returns only after the event has been handled, so assertions see the settled
    // state.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        game.dispatchEvent(e);
      }
    });
  }

  private void mouse(int id, int x, int y) throws Exception {
    dispatch(new MouseEvent(game, id, System.currentTimeMillis(), 0, x, y, 1, false));
  }

  private void key(char c) throws Exception {
    dispatch(new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
  }

  private void click(int x, int y) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  /** Presses on the current player's pile and releases at (x, y). */
  private void drag(int x, int y) throws Exception {
    // Red (player 1) presses its pile at (40,280), yellow at (270,285).
    if (getInt("currentPlayer") == 1) {
      mouse(MouseEvent.MOUSE_PRESSED, 40, 280);
    } else {
      mouse(MouseEvent.MOUSE_PRESSED, 270, 285);
    }
    mouse(MouseEvent.MOUSE_DRAGGED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  private void play(int[] columns) throws Exception {
    for (int i = 0; i < columns.length; ++i) {
      // Column c is released at x = 82 + 26c, y = 58; column 3 gives x = 160.
      drag(82 + 26 * columns[i], 58);
    }
  }

  private void reset() throws Exception {
    click(280, 20);
  }

  private void undo() throws Exception {
    click(30, 20);
  }

  private boolean empty(int[][] board) {
    for (int i = 0; i < 7; ++i) {
      for (int j = 0; j < 6; ++j) {
        if (board[i][j] != 0) {
          return false;
        }
      }
    }
    return true;
  }

  @Test
  public void startLoadsEverythingAndStaysUnlicensed() throws Exception {
    open("0");
    // The class location, used as document base, is expected to match none of the game's licensed
    // hosts.
    assertEquals(12, getInt("progressDone"));
    assertEquals(100, getInt("progressPercent"));
    String[] sounds = {"musicClip", "dropSound", "redWinSound", "yellowWinSound", "clickSound"};
    for (int i = 0; i < sounds.length; ++i) {
      assertNotNull(sounds[i], get(sounds[i]));
    }
    assertEquals(Boolean.TRUE, get("musicPlaying"));
    assertNotNull(((Object[]) get("glyphImages"))[43]);
    assertFalse(((app.game.ConsoleInstance) get("licence")).isLicensed());
    assertEquals(Boolean.FALSE, get("licensed"));
    assertTrue(game.getAppletInfo().indexOf("Drop Four") >= 0);
  }

  @Test
  public void dropLandsInTheLowestCellAndIgnoresBadReleases() throws Exception {
    open("0");
    // Red lands in row 5 of column 3 and yellow on top in row 4, after which red is to move again.
    play(new int[] {3, 3});
    assertEquals(1, board()[3][5]);
    assertEquals(2, board()[3][4]);
    assertEquals(1, getInt("currentPlayer"));
    // Six drops fill column 0. Then come a release off the board, one at y 59 and one over full
    // column 0, and all three must change nothing.
    play(new int[] {0, 0, 0, 0, 0, 0});
    int[][] before = board();
    drag(30, 40);
    drag(82 + 26 * 2, 59);
    drag(82, 40);
    assertArrayEquals(before, board());
    assertEquals(1, getInt("currentPlayer"));
    assertEquals(8, getInt("moveCount"));
    assertEquals(Boolean.FALSE, get("dragging"));
  }

  @Test
  public void fourInARowWinsInEveryDirectionAndEndsTheGame() throws Exception {
    open("0");
    // The games cover vertical, horizontal, rising-diagonal and falling-diagonal fours in that
    // order.
    int[][] games = {
        {0, 1, 0, 1, 0, 1, 0},
        {0, 0, 1, 1, 2, 2, 3},
        {0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3},
        {6, 5, 5, 4, 4, 3, 4, 3, 3, 0, 3}};
    // Each reset after a win passes the start to the other player. Games 2 and 4 thus open with
    // yellow, whose pieces make the four.
    String[] winners = {"redWon", "yellowWon", "redWon", "yellowWon"};
    for (int g = 0; g < games.length; ++g) {
      play(games[g]);
      assertEquals(games[g].length, getInt("moveCount"));
      assertEquals(Boolean.TRUE, get(winners[g]));
      assertEquals(Boolean.TRUE, get("gameOver"));
      int[][] end = board();
      // After the game ends, a drop and an undo must both leave the board as it was.
      play(new int[] {5});
      undo();
      assertArrayEquals(end, board());
      reset();
    }
  }

  @Test
  public void undoTakesBackMovesAndResetAlternatesTheStarter() throws Exception {
    open("0");
    play(new int[] {3, 4});
    // Undo removes yellow's piece in column 4 and gives the turn back to yellow. Of the next two
    // undos, the second acts on an empty board and changes nothing.
    undo();
    assertEquals(0, board()[4][5]);
    assertEquals(1, board()[3][5]);
    assertEquals(2, getInt("currentPlayer"));
    undo();
    undo();
    assertTrue(empty(board()));
    assertEquals(1, getInt("currentPlayer"));

    play(new int[] {2, 2});
    // A reset of an unfinished game leaves red to start; the reset after red's win hands the start
    // to yellow.
    reset();
    assertTrue(empty(board()));
    assertEquals(1, getInt("currentPlayer"));
    play(new int[] {0, 1, 0, 1, 0, 1, 0});
    reset();
    assertTrue(empty(board()));
    assertEquals(Boolean.FALSE, get("gameOver"));
    assertEquals(2, getInt("currentPlayer"));
  }

  @Test
  public void keysToggleMusicAndEffects() throws Exception {
    open("0");
    key('m');
    assertEquals(Boolean.FALSE, get("musicPlaying"));
    // Upper and lower case toggle the same setting.
    key('M');
    assertEquals(Boolean.TRUE, get("musicPlaying"));
    key('s');
    assertEquals(Boolean.TRUE, get("sfxMuted"));
    key('S');
    assertEquals(Boolean.FALSE, get("sfxMuted"));
  }

  @Test
  public void handCursorOverButtonsAndTheCurrentPile() throws Exception {
    open("0");
    int[][] points = {{280, 20}, {30, 20}, {40, 280}, {270, 285}, {150, 150}};
    // While red is to move, only red's pile, undo and reset show the hand; the cursor is read from
    // the frame.
    int[] cursors = {Cursor.HAND_CURSOR, Cursor.HAND_CURSOR, Cursor.HAND_CURSOR, Cursor.DEFAULT_CURSOR, Cursor.DEFAULT_CURSOR};
    for (int i = 0; i < points.length; ++i) {
      mouse(MouseEvent.MOUSE_MOVED, points[i][0], points[i][1]);
      assertEquals(cursors[i], frame.getCursor().getType());
    }
  }

  @Test
  public void unlistedLanguageFallsBackToTheDefault() throws Exception {
    // LANGUAGE 3 is unlisted, so the game keeps language 0 and an empty image prefix.
    open("3");
    assertEquals(0, getInt("language"));
    assertEquals("", get("imagePrefix"));
  }
}
