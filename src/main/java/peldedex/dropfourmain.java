/*
 * Runs a Drop-Four applet for two players taking turns, red as 1 and yellow as 2, on a 7 by 6
 * grid. run() must finish first: it sets up the frame, language, buffers and board, then loads the
 * sounds and images and slices the font strip into glyphs before it sets resourcesLoaded and
 * licensed. The mouse handlers share hoverTarget, dragging, board and the move history, and each
 * change repaints through paintGame. A drag starts on the current player's pile, and a drop above
 * a column settles the counter and runs the win scan. The loop then sleeps until interrupted.
 */
package peldedex;

import app.game.JegConsoleApplet;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.StringTokenizer;

public class dropfourmain extends JegConsoleApplet {
	private final String emptyText="";
	Frame frame;
	/**
	 * Control under the mouse as set by updateHover: -1 for none, otherwise one of the four codes
	 * below.
	 */
	private int hoverTarget=-1;
	private int hoverReset=0;
	private int hoverUndo=1;
	private int hoverRed=2;
	private int hoverYellow=3;
	private boolean musicPlaying=false, sfxMuted=false;
	private AudioClip redWinSound=null,yellowWinSound=null;
	private AudioClip	dropSound=null,musicClip=null,clickSound=null;
	private Image	redWonImage=null,musicPlayImage=null,musicMuteImage=null,sfxPlayImage=null,sfxMuteImage=null;
	/**
	 * Language ids that readLanguage may return and that the switches in paintGame, run and
	 * setLanguageStrings test.
	 */
	private final int 
		langDefault=0,
		langOne=1,
		langTwo=2,
		langNorwegian=3;
	private final int defaultLanguage=langDefault;   
	/**
	 * readLanguage accepts only ids found in this list, so with "0" every LANGUAGE parameter falls
	 * back to langDefault.
	 */
	private final String languageList ="0"; /* Comma-separated list of supported languages */
	/**
	 * Comma-separated host list passed to licence.checkHosts at the end of resource loading in
	 * run.
	 */
	private final String allowedHosts ="192.168.0.163,e:/source/,studio.example,studiogames.example";
	private int     language=langDefault;
	private String  imagePrefix="";
	private String loadingText="";
	private String statusText="";
	private boolean licensed=false;
	
	/**
	 * Option bits tested by hasOption: 1 logs image load failures, 4 forces the yellow win screen,
	 * 8 outlines the pile hit boxes.
	 */
	public int flags=1;

	String appTitle = "Drop-Four";

	/**
	 * Loading progress: progressTotal is the number of loadImage calls expected, and
	 * progressPercent is recomputed from progressDone after each one.
	 */
	int	progressTotal=0,progressDone=0,progressPercent=0;
	public int width=320, height=320;
	/**
	 * Buffer for the loading screen and the unlicensed notice; it stays null until run starts
	 * loading, and paintGame skips the loading screen while it is null.
	 */
	Image bufferImage=null;
	Graphics bufferGraphics;

	// Users messages
	public String statusMessage;

	// Game states and variables
	private boolean gameOver = false;
	private Image logoImage;
	private boolean showLogo=false;
	private final int   fontGlyphCount    = 44;
	private final int   glyphWidth        = 16;
	private final int   glyphHeight       = 16;
	private Image fontImage;
	
	/**
	 * One image per character of fontCharset, same index, cut from the font strip in run.
	 */
	private Image glyphImages[]=new Image[fontGlyphCount];
	private String      fontCharset    = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<>-?*.:!";
	private Image       redPileImage, yellowPileImage;
	/**
	 * Player who moves first after the next reset; it alternates only after a finished game.
	 */
	private int           startingPlayer = 1;
    private Thread gameThread;
    private Graphics offscreenGraphics, screenGraphics;
    private Image offscreenImage, backgroundImage,
        redCounterImage, yellowCounterImage, overlayImage;

	/**
	 * Indexed as board[column][row], columns 0..6 and rows 0..5, row 0 drawn at the top; 0 marks
	 * an empty cell and otherwise the cell holds the player number.
	 */
	private int board[][], moveCount;
	private boolean resourcesLoaded;

	private int           mouseX        = 0;
	private int           mouseY        = 0;
	private boolean        dragging      = false;
	/**
	 * Column and row of each move in order, for undo; a move fills one of 42 cells and full
	 * columns are rejected, so moveCount stays within the 100 slots.
	 */
	private int [] moveCols, moveRows;
	boolean redWon, yellowWon;
  /**
   * Top-left pixel of column 0, row 0; with 26-pixel cells the grid spans x 69..251.
   */
  int boardX = 69, boardY = 68;
  int cellWidth = 26, cellHeight = 26;

	int resetWidth=66, resetHeight=32;
	/**
	 * Evaluated when the object is created from width 320, giving resetX 246.
	 */
	int resetX=(width/2)+86, resetY=5;
  int undoX=7, undoY=5, undoWidth=52, undoHeight=39;

  int currentPlayer = 1;
  int redPileX=0, redPileY=257, redPileWidth=83, redPileHeight=54;
  int yellowPileX=226, yellowPileY=259, yellowPileWidth=91, yellowPileHeight=55;

  int dropLimitY=58; // maximum Y bar at which players must drop counters

	
  	public void log(String text) {
    		System.out.println(text);
  	}
	/**
	 * True when any bit of flag is set in test, for example test 12 and flag 4.
	 */
	public boolean hasFlag(int test, int flag) { return ( (test&flag) !=0);}
  public boolean hasOption(int option) {
	  return hasFlag(flags,option);
  }
	/**
	 * Copies the region sw by sh at (sx,sy) of source into a pixel array and builds a new image
	 * from it; returns null if the grab fails or is interrupted.
	 */
	private Image grabImage(Image source, int sx, int sy, int sw, int sh) {
    		int []data = new int[sw * sh];
    		PixelGrabber pg;

    		// Set up the PixelGrabber to copy the
    		// requested region into data.
    		pg=new PixelGrabber(source, sx, sy, sw, sh, data, 0, sw);
    		try {
			// Do the transfer
			if(!pg.grabPixels())
        			return null;
    		} catch (InterruptedException e) {
    			return null;
    		}
    		source=createImage(new MemoryImageSource(sw, sh, data, 0, sw));
    		return source;
    		
  	}
	/**
	 * Draws text with the bitmap glyphs, 16 pixels per character; an optional black box with a
	 * white border is drawn first, reaching 5 pixels past the text on every side.
	 */
	public void drawText(Graphics g, String text, int x, int y, boolean _box) {
		// Draw a string of characters
		int txtX=x;
		int txtLen=text.length();
		char current;
		// Draw boxes before text
		if (_box) {
			// Black box
			g.setColor(Color.black);
			// Box width uses the character count, so "WON" gives 3*16+10 = 58 pixels.
			g.fillRect(x-5, y-5, ((txtLen * glyphWidth) + 10), glyphHeight + 10);
			// White border
			g.setColor(Color.white);
			g.drawRect(x-5, y-5, ((txtLen * glyphWidth) + 10), glyphHeight + 10);
		} 
		// Draw text		
		text=text.toUpperCase();
		for(int i=0; i < txtLen; i++) {
			current=text.charAt(i);
			if (current != ' ') {
                int glyphRef = fontCharset.indexOf(current);
                // Characters missing from fontCharset, like spaces, draw nothing but still advance
                // the pen by one glyph width.
                if(glyphRef != -1) // Check the character exists
					g.drawImage(glyphImages[glyphRef],txtX,y,null);
			}
			txtX += glyphWidth;
		}
	}
  private void drawCenteredText(Graphics g, String text, int areaWidth, int y, boolean _boxed) {
    // Centres on the width field, not on areaWidth; "Red won!" is 8 glyphs = 128 pixels, so x =
    // (320-128)/2 = 96.
    int x=(width - (text.length() * glyphWidth)) / 2;
    drawText(g, text, x, y, _boxed);
  }
	
	
  public void stop() {
    // setMusic only stops the clip when musicPlaying is true, and that becomes true only after the
    // clip started looping.
    setMusic(false);
    if(gameThread != null) {
      gameThread.stop();
      gameThread = null;
    }
  }

  public boolean mouseEnter(Event e, int x, int y) {
    updateHover(x,y);
    return true;
  }

  /**
   * Clears all 42 cells and the move history, cancels any drag and clears both win flags, then
   * repaints.
   */
  public synchronized void resetBoard() {
    // Reset the board
    int i,j;
    j=0;
    do {
	    i=0;
	    do {
		    board[j][i]=0;
		    i++;
		} while(i<6);
		j++;
	} while(j<7);
    moveCount=0;
    dragging = false;
    redWon = false;
    yellowWon = false;
    
    // After a finished game the starting player alternates (2 becomes 3 and wraps to 1); a reset
    // during a game keeps the same starter.
    if(gameOver) { // Swap the starting player
      gameOver = false;
      startingPlayer++;
      if(startingPlayer == 3) { startingPlayer = 1; }
      currentPlayer = startingPlayer;
    } else {
      currentPlayer = startingPlayer;
    }
    
    paintGame(getGraphics());
  }
  
  public boolean mouseExit(Event e, int x, int y) {
    hoverTarget = -1;
    return true;
  }

  /**
   * Takes back the last move by clearing its cell and handing the turn back one player; with no
   * moves recorded it resets instead.
   */
  public void undoMove() {
    if(moveCount<0) {
	// There is a negative number of undo moves (should be impossible)
    } else if(moveCount==0) {
      	// There are no undo moves
      	resetBoard(); // Start the game again
    } else {
		moveCount--;
   		board[moveCols[moveCount]][moveRows[moveCount]]=0;
   		currentPlayer--;
      	// Stepping back from player 1 gives 0, which wraps to 2 so the turn stays red or yellow.
      	if(currentPlayer == 0) { currentPlayer = 2; } // Disallow player 0
      	paintGame(getGraphics()); // Repaint the display
    }
  }
  
  public void paint(Graphics g) {
    paintGame(g);
  }
  
  /**
   * Hit-tests the controls in a fixed order with strict bounds, so a point on an edge hits
   * nothing; a pile counts only for the player whose turn it is, and nothing is hit before
   * resources load.
   */
  private void updateHover(int x, int y) {
    hoverTarget = -1;
    if(resourcesLoaded) {
    // Find the control under the mouse
      if((x > resetX) && (x < resetX + resetWidth) && (y > resetY) && (y < resetY + resetHeight)) {
        hoverTarget = hoverReset;
      } else if((x > undoX) && (x < undoX + undoWidth) && (y > undoY) && (y < undoY + undoHeight)) {
        	hoverTarget = hoverUndo;
      } else if((currentPlayer == 1) && x > redPileX && x < (redPileX + redPileWidth) &&
	  y > redPileY && y < (redPileY + redPileHeight)) {
        hoverTarget = hoverRed;
      } else if((currentPlayer == 2) && x > yellowPileX && x < (yellowPileX + yellowPileWidth) &&
	  y > yellowPileY && y < (yellowPileY + yellowPileHeight)) {
        hoverTarget = hoverYellow;
      }
    if(frame != null) {
      // The hand cursor marks any active control; frame is null when no enclosing Frame was found
      // in run.
      frame.setCursor(hoverTarget == -1 ? Frame.DEFAULT_CURSOR : Frame.HAND_CURSOR);
    }
    }
  }

  /**
   * The reset button works even after a game is over; undo does not. A drag starts only on the
   * current player's pile, only when no game is over and the resources are loaded.
   */
  public synchronized boolean mouseDown(Event e, int x, int y) {
    // Recomputed here so a click works even without an earlier mouseMove over the same point.
    updateHover(x,y); // Update the hover detection
    if(hoverTarget == hoverReset) {
      // Reset button
      playSound(clickSound);
      resetBoard();
      return true;
    } else if(hoverTarget == hoverUndo) {
      // Undo button
      playSound(clickSound);
      if(!gameOver) {
		undoMove();
      }
      return true;
    } else if((!dragging) && (!gameOver) && resourcesLoaded) {
      // Same pile bounds as updateHover; the drag begins here, and mouseDrag then moves the
      // counter with the pointer.
      if((currentPlayer == 1) && (x > redPileX) && (x < redPileX+redPileWidth) && (y > redPileY) && (y < redPileY+redPileHeight)) {
	   	// The mouse is over the red pile
	   	dragging = true; // A drag is about to begin
      }
      if((currentPlayer == 2) && (x > yellowPileX) && (x < yellowPileX+yellowPileWidth) && (y > yellowPileY) && (y < yellowPileY+yellowPileHeight)) {
	   	// The mouse is over the yellow pile
	   	dragging = true; // A drag is about to begin
      }
    }
    paintGame(screenGraphics); // Repaint the display
    return true;
  }

  /**
   * Ends a drag: finds the column under the pointer, drops the counter to the lowest free row,
   * records the move, checks for four in a row and passes the turn on.
   */
  public synchronized boolean mouseUp(Event e, int x, int y) {
    updateHover(x,y); // Update the hover detection
    if(dragging) { // A dragging operation is underway
      playSound(dropSound);
      dragging = false;
      // 100 is a marker for no column found; destRow always gets set because a full column is
      // rejected first.
      int destCol=100, destRow=100;
	  {
		  int i=0;
		  do {
			  // Column i covers x strictly between boardX+26i and boardX+26(i+1); x=100 falls in
			  // column 1 (95..121).
			  if(x>(boardX+(i*cellWidth)) && x<((boardX+((i+1)*cellWidth)))) {
				  destCol=i;
			  }
			  i++;
		  } while(i<7);
      }


      // A drop counts only at or above dropLimitY, which lies above the board's top at y 68.
      if((destCol == 100) | (y > dropLimitY)) {
	    // The counter was not dropped above a column
             
        paintGame(screenGraphics); // Repaint the display
        return true; // Ignore the drop
      }
      // Check for items already on the board
      if(board[destCol][0] != 0) {
        // The column is already full
        paintGame(screenGraphics); // Repaint the display
        return true; // Ignore the drop
      }
      { // Find the lowest empty row in the column
	  int i;
	  i=0;
	  // Keeps the last empty index found, which is the lowest empty cell on screen because higher
	  // indexes are drawn lower.
	  do {
		  if(board[destCol][i] == 0) {
			  destRow=i;
		  }
		  i++;
	  } while(i<=5);
  }

    
      // The player has completed the drag and dropped on a column
      board[destCol][destRow]=currentPlayer; // Put the checker into the board
      moveCols[moveCount] = destCol;
      moveRows[moveCount] = destRow;
      moveCount++; // Increment the number of moves made

      // Calculate the number of matches
      int above=0, below=0, left=0, right=0;
      int diagUL=0, diagUR=0, diagLL=0, diagLR=0;

      // Each scan ends at the first cell that is not the current player's by pushing i past its
      // bound.
      for(int i=destCol;i<7;i++) {
        if(board[i][destRow] == currentPlayer) {
          right++;
        } else {
          i=7;
        }
      }
      for(int i=destCol;i>=0;i--) {
        if(board[i][destRow] == currentPlayer) {
          left++;
        } else {
          i=-1;
        }
      }
      for(int i=destRow;i<=5;i++) {
        if(board[destCol][i] == currentPlayer) {
          above++;
        } else {
          i=6;
        }
      }
      for(int i=destRow;i>=0;i--) {
        if(board[destCol][i] == currentPlayer) {
          below++;
        } else {
          i=-1;
        }
      }
      for(int i=1;(destCol+i<7) && (destRow-i>=0);i++) { // Lower diag towards the right
        if(board[destCol+i][destRow-i] == currentPlayer) {
          diagLR++;
        } else {
          i=100;
        }
      }
      for(int i=1;(destCol-i>=0) && (destRow-i>=0);i++) { // Lower diag towards the left
        if(board[destCol-i][destRow-i] == currentPlayer) {
          diagLL++;
        } else {
          i=100;
        }
      }
      for(int i=1;(destCol+i<7) && (destRow+i<6);i++) { // Upper diag towards the right
        if(board[destCol+i][destRow+i] == currentPlayer) {
          diagUR++;
        } else {
          i=100;
        }
      }
      // Upper diagonal to the left
      for(int i=1;(destCol-i>=0) && (destRow+i<6);i++) {
        if(board[destCol-i][destRow+i] == currentPlayer) {
          diagUL++;
        } else {
          i=100;
        }
      }

      // Calculate if it is a win
      if(((above + below) > 4) && (currentPlayer == 1)) { redWon = true; }
      if(((above + below) > 4) && (currentPlayer == 2)) { yellowWon = true; }
      if(((left + right) > 4) && (currentPlayer == 1)) { redWon = true; }
      if(((left + right) > 4) && (currentPlayer == 2)) { yellowWon = true; }
      // Diagonal sums leave the dropped cell out, so above 2 means three more plus the dropped
      // one.
      if(((diagUL + diagLR) > 2) && (currentPlayer == 1)) { redWon = true; }
      if(((diagUL + diagLR) > 2) && (currentPlayer == 2)) { yellowWon = true; }
      if(((diagUR + diagLL) > 2) && (currentPlayer == 1)) { redWon = true; }
      if(((diagUR + diagLL) > 2) && (currentPlayer == 2)) { yellowWon = true; }

      // Only one player moves per drop, so at most one of the two flags can be newly set here.
      if(redWon || yellowWon) {
        if(redWon) {
          playSound(redWinSound);
        } else {
          playSound(yellowWinSound);
        }
      	gameOver = true; // A win - freeze the game
      }
      // The turn advances even after a win; resetBoard later sets the player from startingPlayer.
      currentPlayer++;
      if(currentPlayer == 3) { currentPlayer = 1; }
      paintGame(screenGraphics);
      return true;
    }
    return true;
  }

	public void destroy() {
  }

  /**
   * Draws one of three screens: a loading screen with percent while resources load, a notice when
   * unlicensed, or the game composed on offscreenImage and copied to screen in one step.
   */
  private void paintGame(Graphics screen) { 
	  // Paint the game
    if(resourcesLoaded) {
      if(!licensed) {
        bufferGraphics.setColor(Color.black);
        bufferGraphics.fillRect( 0,0, width, height );
        
        int txt_y=100;
        drawFontText(bufferGraphics, "This is an unlicensed",25, Color.white, txt_y );
        drawFontText(bufferGraphics, "installation of",25, Color.white, txt_y + 25 );
        drawFontText(bufferGraphics, "'"+appTitle+"'",25, Color.white, txt_y + 50 );
        drawFontText(bufferGraphics, "Please contact :",15, Color.white, txt_y + 80);
        drawFontText(bufferGraphics, "licensing@studio.example",15, Color.white, txt_y + 100);
        screen.drawImage(bufferImage,0,0,null);
      } else {
        // Layer order: background, the current player's pile unless the game is over, counters,
        // overlay, dragged counter, end-of-game text, sound buttons.
        offscreenGraphics.drawImage(backgroundImage, 0, 0, null);
        if(!gameOver) {
          if(currentPlayer == 1) {
            offscreenGraphics.drawImage(redPileImage, redPileX, redPileY, null);
          } else {
            offscreenGraphics.drawImage(yellowPileImage, yellowPileX, yellowPileY, null);
          }
        }

        if(hasOption(8)) {
          offscreenGraphics.setColor(Color.red);
          offscreenGraphics.drawRect(redPileX, redPileY, redPileWidth, redPileHeight);
          offscreenGraphics.drawRect(yellowPileX, yellowPileY, yellowPileWidth, yellowPileHeight);
        }
{
	int i,j;
	i=0;
	do {
		j=0;
		do {
			if(board[i][j] == 1) {
  				// Cell (i,j) is drawn at boardX+26i, boardY+26j.
  				offscreenGraphics.drawImage(redCounterImage, boardX+(i*cellWidth), boardY+(j*cellHeight), null);
			}
			if(board[i][j] == 2) {
				offscreenGraphics.drawImage(yellowCounterImage, boardX+(i*cellWidth), boardY+(j*cellHeight), null);
			}
			j++;
		} while(j<6);
		i++;
	} while(i<7);
}
          offscreenGraphics.drawImage(overlayImage, 0, 0, null);
        if(dragging && (currentPlayer == 1) ) {
          // Offset so the pointer sits over the dragged counter image rather than at its corner.
          offscreenGraphics.drawImage(redCounterImage, mouseX-9, mouseY-12, null);
        }
        if(dragging && (currentPlayer == 2) ) {
          offscreenGraphics.drawImage(yellowCounterImage, mouseX-9, mouseY-12, null);
        }
        // Option 4 forces the game-over state on every paint.
        if(hasOption(4)) { // Skip to yellow win screen
          yellowWon = true;
          gameOver = true;
        }
        if(gameOver) {
          String txt_redname="";
          String txt_yellowname="";
          String txt_winner="";
          String txt_reset1="";
          String txt_reset2="";
          // Language options
          switch(language) {
          case langNorwegian:
            txt_redname="Rod";
            txt_yellowname="Gul";
            txt_winner=" vant!";
            txt_reset1="Klikk ny for \u00e5";
            txt_reset2="spille igjen...";
            break;
          default: // English
            txt_redname="Red";
            txt_yellowname="Yellow";
            txt_winner=" won!";
            txt_reset1="Click reset button";
            txt_reset2="to play again...";
            break;
          }
          // Draw the game over winner and reset button information...
          if(redWon) {
			  statusMessage=txt_redname;
          } else {
			  statusMessage=txt_yellowname;
          }
          statusMessage += txt_winner;
          // The Norwegian red win uses a prepared image instead of glyph text.
          if(redWon && (language == langNorwegian)) {
            offscreenGraphics.drawImage(redWonImage, (width-redWonImage.getWidth(null))/2, 25, null);
          } else {
            drawCenteredText(offscreenGraphics,statusMessage,width,30,true);
          }
          // Replay notice
          statusMessage=txt_reset1;
          drawCenteredText(offscreenGraphics, statusMessage, width, 260, true);
          statusMessage=txt_reset2;
          drawCenteredText(offscreenGraphics, statusMessage, width, 295, true);
        }

	// draw sound buttons
	drawSoundButtons(offscreenGraphics);
	
        screen.drawImage(offscreenImage,0,0,null);
      }
    } else {
      if(bufferImage != null) {
        bufferGraphics.setColor(Color.black);
        bufferGraphics.setPaintMode();
        bufferGraphics.fillRect( 0,0, width, height );
        if(showLogo)
          bufferGraphics.drawImage(logoImage,(width-logoImage.getWidth(null))/2,(height-logoImage.getHeight(null))/3,this);
        bufferGraphics.setColor(Color.white);

        Font fontUsed=new Font("Helvetica", Font.BOLD, 16);
        FontMetrics fontMetrics = getFontMetrics( fontUsed );
        bufferGraphics.setFont(fontUsed);

        // The loading line reads loadingText, title and percent, e.g. "Loading Drop Four : 50%"
        // after 6 of 12 images.
        statusText=loadingText+" "+appTitle+" : "+ progressPercent+"%";

        bufferGraphics.drawString( statusText, (width-fontMetrics.stringWidth(statusText))/2, height-fontMetrics.getHeight() );
        screen.drawImage(bufferImage,0,0,null);
      }
    }
  }
  
  public dropfourmain() {
    // Initialize the peldedex class
  }

  public void start() {
    if(gameThread == null) {
        gameThread = new Thread(this);
        gameThread.start();
    }
  }

  public String getAppletInfo() {
	  return "Applet  : "+ appTitle +"\r\n" +
		"Author  : Sam Porter, Lee Hart\r\n" +
		"Contact : lee.hart@studio.example / www.studio.example\r\n" +
		"Copyright (C) 2000 :) Example Studio. All Rights Reserved\r\n";  
  }
  
  public void init() {
  }
  
  /**
   * Integer percent of loaded images; progressTotal must be non-zero, which run ensures by setting
   * it to 12 before the first loadImage call.
   */
  private void updateProgress() {
	  progressDone++;
    progressPercent=(progressDone*100)/progressTotal;
    paint(getGraphics());
  }
  /**
   * Blocks until the image finishes loading through a MediaTracker under id 999, then advances
   * progress whether or not loading threw.
   */
  private Image loadImage(String Filename) {
    MediaTracker ImageTracker = new MediaTracker( this );
	  Image resource=getImage(getCodeBase(), Filename);

    ImageTracker.addImage( resource, 999 );

    try {
      // Wait until the image is loaded
      ImageTracker.waitForID( 999 );
	} catch (Exception e) {
        if(hasOption(1)) {
          log("[lh]\tLoadImage() : Exception loading images");
          log("\t\tException   : "+e.toString());
          log("\t\tImage\t\t: "+Filename);
        }
    }
    	updateProgress();
    return resource;
  }


  /**
   * Thread body started by start(); it must set up everything before resourcesLoaded becomes true,
   * after which the loop only sleeps.
   */
  public void run() {
	  // Applet is running...
	  // Get the frame this applet lives in
	  {
		  // Walks up the parent chain to the enclosing Frame, which updateHover uses to set the
		  // cursor.
		  Component f=this.getParent();
		  while (f != null && !(f instanceof Frame)) {
			  f = f.getParent();
		  }
		  frame=(Frame)f;
	  }
	  
	  // Set up licensing for this applet
	  licence=licenceFactory.createInstance(this, 100, 100, 20, appTitle, 25L, gameThread);
	  
	  requestFocus();
      language=readLanguage();
      setLanguageStrings();
	  // Language is read before loading because setLanguageStrings sets imagePrefix, which is part
	  // of the background file name.
	  resize(width,height);
	  // Set up the back buffer...
	  offscreenImage=createImage(width, height);
	  offscreenGraphics=offscreenImage.getGraphics();
	  screenGraphics=getGraphics();
	  
	// Set up the board
    board=new int[7][6];
    moveCols=new int[100];
    moveRows=new int[100];
    resetBoard();
    
	  if(!resourcesLoaded) {
		  bufferImage=createImage(width, height);
		  bufferGraphics=bufferImage.getGraphics();
		  // Matches the twelve loadImage calls below; sounds do not count toward progress.
		  progressTotal=12;
          logoImage=loadImage("images/smilielogo.jpg");
          showLogo=true;
          musicClip=loadSound("music.au");
          // Called right after musicClip is loaded because setMusic uses the clip directly.
          setMusic(true);
          dropSound=loadSound("drop.au");
	  redWinSound=loadSound("gameover1.au");
	  yellowWinSound=loadSound("gameover2.au");
	  clickSound=loadSound("click.au");
	  redCounterImage=loadImage("images/redcounter.gif");
	  yellowCounterImage=loadImage("images/yellowcounter.gif");
	  backgroundImage=loadImage("images/"+imagePrefix+"newbg.jpg");
	  redPileImage=loadImage("images/redpile.gif");
	  yellowPileImage=loadImage("images/yellowpile.gif");
	  overlayImage=loadImage("images/overlay.gif");
	  fontImage=loadImage("images/font.gif");
	  musicPlayImage=loadImage("images/musicplay.gif");
	  musicMuteImage=loadImage("images/musicmute.gif");
	  sfxPlayImage=loadImage("images/sfxplay.gif");
	  sfxMuteImage=loadImage("images/sfxmute.gif");
	  // Load language dependent images...
	  switch(language) {
	  case langNorwegian:
		  redWonImage=loadImage("images/"+imagePrefix+"red_won.gif");
		  break;
	  }
	  {
		  int sx=0;
		  // Glyph k is cut from x = 16k of the font strip, in fontCharset order.
		  for(int i=0; i < fontGlyphCount; i++) {
			  glyphImages[i]=grabImage(fontImage, sx, 0, glyphWidth, glyphHeight);
			  sx += glyphWidth;
		  }
		  fontImage.flush(); // release memory
		  // finished loading images
	  }
	  // Set only after the glyphs exist, so paintGame and the mouse handlers never work with
	  // missing images.
	  resourcesLoaded=true; 
	  // Check licenced hosts :
	  licence.checkHosts("dropfourmain.java",allowedHosts);
	    licensed=licence.isLicensed();
  } // Resources loaded
    repaint();
    int sleepTime=50;
    // Nothing is done per tick; an interrupt calls stop().
    while (true) { // Application event loop
      try {
        Thread.sleep(sleepTime);
	  } catch (InterruptedException e) {
		  stop();
	  }
    }
  }
   
   /**
    * Records the pointer and repaints so the dragged counter follows it; mouseMove records without
    * repainting.
    */
   public boolean mouseDrag(Event e, int x, int y) {
     updateHover(x,y);
     mouseX = x;
     mouseY = y;
     paintGame(screenGraphics);
     return true;
   }
   public boolean mouseMove(Event e, int x, int y) {
     updateHover(x,y);
     mouseX = x;
     mouseY = y;
     return true;
   }
   
   // * String and language functions
   private int readLanguage() {  
	// Read language indicator from language applet parameter
	// Look through languageList for match
	// If no match, default to default language...
    String val;                               // Language identifier
    int lang=defaultLanguage; // Language with default applied
    val=this.getParameter("LANGUAGE");
    
    if(val != null)
      try {
	  lang = Integer.parseInt(val);
	} catch (Exception e) {
	    lang = defaultLanguage;
	}
    
    if(!isLanguageSupported(lang))
      lang = defaultLanguage;

    return lang;
  }
  // ************************************************************************
  private boolean isLanguageSupported(int lang) {
    StringTokenizer tokens;            // Tokenizer to parse the list
    int langListLength;             // How many languages in list
    int langID;                         // Number being examined
    // Create a tokenizer from the language list
    tokens=new StringTokenizer(languageList, ",");
    // Retrieve list length
    langListLength=tokens.countTokens();
    // Search through list for match
    boolean retVal;
    retVal = false;
    for(int i = 0; i < langListLength; i++) {
      langID = Integer.parseInt(tokens.nextToken(","));
      if(lang == langID) { retVal = true; break; } // Match - stop searching
    }
    return retVal;
  }
  // ************************************************************************
private void setLanguageStrings() {
    // Select file language strings according to language ID
    switch(language) {
    case langNorwegian:
      appTitle="Fire P\u00e5 Rad";
      imagePrefix="n_";
      loadingText="Laster";
      break;
    default: // English
      appTitle="Drop Four";
      imagePrefix="";
      loadingText="Loading";
      break;
    }
  }
  /**
   * Draws text centred across the applet width with a bold system font; it restores the colour but
   * leaves the new font set on gr.
   */
  private void drawFontText(Graphics gr, String text, int sizeFont, Color colourText, int y) {
    // Draw text normally with a particular font as graphics
    Color oldColour;
    oldColour = gr.getColor();
    gr.setFont(new Font("", Font.BOLD, sizeFont));
    gr.setColor(colourText);
    FontMetrics fm = getFontMetrics(gr.getFont());
    int x = (width - fm.stringWidth(text))/2;
    gr.drawString(text,x,y);
    gr.setColor(oldColour);
  }

  /**
   * Starts the clip looping or stops it, only when the state actually changes, so repeated calls
   * do not restart it.
   */
  private void setMusic(boolean _on)
  {
    if(_on)
    {
      if(!musicPlaying)
      {
        musicClip.loop();
        musicPlaying=true;
      }
    }
    else
    {
      if(musicPlaying)
      {
        musicClip.stop();
        musicPlaying=false;
      }
    }
  }

  /**
   * Builds the clip URL under sounds/ relative to the code base; if the URL cannot be built the
   * error is logged and audioURL stays null.
   */
  private AudioClip loadSound(String _filename)
  {
    URL    audioURL    =null;
    try
    {
      audioURL=new URL(this.getCodeBase(),"sounds/"+_filename);
    }
    catch (Exception e)
    {
      log("LoadSound("+_filename+") "+"threw : "+e.toString());
    }
    return getAudioClip(audioURL);
  }
  

  /**
   * 'm' toggles music and 's' toggles sound effects, then repaints so the button icons show the
   * new state.
   */
  public boolean keyUp(Event e, int key)
  {
    if((key=='m') || (key=='M')) // 'm' or 'M' for music
    {
      setMusic(!musicPlaying);
      paint(screenGraphics);
    }
    if((key=='s') || (key=='S')) // 's' or 'S' for sound effects
    {
      sfxMuted=!sfxMuted;
      paint(screenGraphics);
    }
    return true;
  }
  public void playSound(AudioClip clip)
  {
    // Effects are skipped while muted; music is handled separately by setMusic.
    if(!sfxMuted)clip.play();
  }
  /**
   * Draws the music icon at (5,50) and the effects icon at (5,70), showing the current state of
   * each.
   */
  private void drawSoundButtons(Graphics _gfx)
  {
    // Returns before loading completes, when unlicensed, or when any of the four icons is missing.
    if((musicPlayImage==null)||(musicMuteImage==null)||(sfxPlayImage==null)||(sfxMuteImage==null)||(!resourcesLoaded)||(!licensed))
    {
      return;
    }
    Image mPic=!musicPlaying?musicMuteImage:musicPlayImage;
    Image sPic=sfxMuted?sfxMuteImage:sfxPlayImage;
    _gfx.drawImage(mPic,5,50,null);
    _gfx.drawImage(sPic,5,70,null);
  }
}
