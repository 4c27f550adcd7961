import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game Canvas.
 * 
 */
public class GameCanvas extends FullCanvas {
  // Midlet bound to.
  public GameAppBase midlet;

  // Publisher edition.
  public static boolean publisherEdition = false;
  
  // Version.
  public static String versionText = "Ver 1.0";
  
  // Off screen image.
  public Image offscreenImage = null;

  // Offscreen graphics.
  public Graphics currentGraphics = null;

  // Sprite count.
  public short spriteCount = 0;

  // Sprite cursor.
  public short spriteCursor = 0;

  // Sprite slots.
  public ImageHolder[] sprites;

  // Background image.
  public static ImageHolder backgroundImage;

  // Scene.
  public BaseScreen currentScene = null;

  // Need repaint
  public boolean needsRepaint;
  
  // Timer.
  public Timer frameTimer;

  // Screen height.
  public static int screenHeight;

  // Screen width.
  public static int screenWidth;

  // Fortune screen.
  public FortuneScreen fortuneScene = null;

  // Help shared scene.
  public HelpScreen menuScene = null;

  // Loading scene.
  public LoadingScene loadingScene = null;

  // Splash scene.
  public SplashScene introScene = null;
  
  // Paused.
  public boolean paused = false;
  
  private Random random = new Random();
  
  /**
   * Random int.
   */
  public int randomInt(int min, int max) {
  	int r = random.nextInt();
  	if (r < 0) {
  		r = -r;
  	}
  	
  	// This gives a value from min to max inclusive. For example, 1..6 gives r % 6 + 1.
  	return (r % (max + 1 - min)) + min;
  }

  // Exit Request.
  public boolean exitRequested = false;

  /**
   * Constructor.
   * 
   * @param midlet Game Midlet.
   */
  public GameCanvas(GameAppBase midlet) {
    byte n;
    String str;

    this.midlet = midlet;

    // Get Edition.
    try {
    	// A missing property throws and is caught, so only the exact value "1" turns on the
    	// publisher edition.
    	if (midlet.getAppProperty("DigitalRed-Define-1").equals("1")) {
    		publisherEdition = true;
    	}
    } catch (Exception e) {
    	publisherEdition = false;
    }

    // Get Version.
    try {
    	str = midlet.getAppProperty("MIDlet-Version");
    	if (str != null) {
    		// The first three characters are used, so "1.2.5" becomes "Ver 1.2". A shorter string
    		// throws and keeps the default.
    		versionText = "Ver " + str.substring(0, 3);
    	}
    } catch (Exception e) {
    	versionText = "Ver 1.0";
    }

    // Set screen size.
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
        
    // Initial image for start up.
    needsRepaint = true;

    // Fetch the sprite buffer.
    sprites = new ImageHolder[18];
    for (n = (byte) (sprites.length - 1); n >= 0; n--) {
      sprites[n] = new ImageHolder();
    }

    fortuneScene = new FortuneScreen();
    menuScene = new HelpScreen();
    loadingScene = new LoadingScene();
    introScene = new SplashScene();
        
    // Load background image, always stays.
    backgroundImage = new ImageHolder("/background.png");
    
    // Set initial scene.
    loadingScene.bindGame(this);
    if (publisherEdition) {
    	introScene.setPhase((byte) 0);
    }
    else {
    	introScene.setPhase((byte) 2);
    }
    loadingScene.begin(null, introScene);
  }
  
  /**
   * Reset sprite count.
   */
  public void resetSprites() {
  	int n;
  	
    // Clear all previous sprites.
    for (n = sprites.length - 1; n >= 0; n--) {
      sprites[n].clear();
    }
    spriteCount = 0;
    spriteCursor = 0;
  }
  
  /**
   * Load an Image.
   * @param path Image name.
   * @return Loaded Image holder.
   */
  public ImageHolder loadSprite(String path) {
    // Slots fill in load order. At most 18 images fit between calls to resetSprites.
    sprites[spriteCount].load(path);
    ++spriteCount;
    return sprites[spriteCount - 1];
  }

  /**
   * Next sprite, must be loaded continuously.
   * @return Next sprite.
   */
  public ImageHolder nextSprite() {

    ++spriteCursor;
    // The cursor is 1-based and counts from the first slot after a reset. Callers must ask for
    // sprites in the order they were loaded.
    if (spriteCursor > spriteCount) {
      // Start from frame 1.
      spriteCursor = 1;
    }

    return sprites[spriteCursor - 1];
  }

  /**
   * Show notification.
   */
  public void showNotify() {
  	// Clearing the flag here lets the next tick request a frame after the canvas is shown again.
  	needsRepaint = false;
  	if(paused) {
  		paused = false;
  		startTimer();  	
  	}
  }

  /**
   * Hide notification.
   */
  public void hideNotify() {
  	paused = true;
  	stopTimer();
  }

  /**
   * Paint current scene.
   * 
   * @param graphics
   *          Graphics.
   */
  public void paint(Graphics graphics) {
  	// Paints not requested by tick are ignored. tick sets the flag and then waits in
  	// serviceRepaints, so exactly one scene frame renders per tick.
  	if (!needsRepaint) {
  		return;
  	}
    currentGraphics = graphics;

    currentScene.graphics = graphics;

    // Render scene.
    currentScene.render();

    // Release.
    currentGraphics = null;
    currentScene.graphics = null;
    needsRepaint = false;
  }

  /**
   * Start timer.
   */
  public void startTimer() {
  	TimerTask task = new TimerTask() {
      public void run() {
      	tick();
      }
    };
    frameTimer = new Timer();
    // One tick every 100 ms. Scene frame counters advance once per rendered frame.
    frameTimer.schedule(task, 0, 100);
  }

  /**
   * Stop timer.
   */
  public void stopTimer() {
  	if (frameTimer == null) {
  		return;
  	}
  	// A cancelled Timer cannot be rescheduled, which is why startTimer always makes a new one.
  	frameTimer.cancel();
  	frameTimer = null;
  }

  /**
   * Timer tick.
   */
  public void tick() {
  	// Ticks are skipped while a requested frame is still pending, so frames do not pile up.
  	if(needsRepaint || currentScene == null) {
  		return;
  	}  	  	
  	needsRepaint = true;  	
  	repaint(0, 0, screenWidth, screenHeight);
  	serviceRepaints();

  	// Handle exit request.
  	if (exitRequested) {
  		stopTimer();
  		midlet.notifyDestroyed();
  	}
  }

  /**
   * Draw sprite to Canvas.
   * 
   * @param x
   *          X
   * @param y
   *          Y
   * @param w
   *          Width.
   * @param h
   *          Height.
   * @param subX
   *          Sprite X.
   * @param subY
   *          Sprite Y.
   * @param sprite
   *          Sprite.
   */
  public void drawSprite(int x, int y, int w, int h, int subX, int subY,
      ImageHolder sprite) {
    if (sprite.image == null || currentGraphics == null) {
      return;
    }
    // Clipping to w×h shows only the part of the image that starts at (subX, subY). The clip is
    // then reset to the full screen.
    currentGraphics.clipRect(x, y, w, h);
    currentGraphics.drawImage(sprite.image, x - subX, y - subY, Graphics.LEFT
        | Graphics.TOP);
    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Handle key event.
   * @param code Key code.
   */
  public void keyPressed(int code) {
    currentScene.handleKey(mapKey(code));
  }

  /**
   * Key release event.
   * @param code Key code.
   */
  public void keyReleased(int code) {
  	currentScene.keyReleased(mapKey(code));
  }

	/**
	 * Map keys; directional codes become arrow key codes.
	 * @param code Key code.
	 * @return Mapped.
	 */
	private int mapKey(int code) {
		// Game-action constants are mapped to the negative arrow codes, so scenes handle one set
		// of direction codes. The soft keys -6 and -7 pass through unchanged.
		switch (code) {
		case Canvas.UP:
			code = -1;
			break;
		case Canvas.LEFT:
			code = -3;
			break;
		case Canvas.RIGHT:
			code = -4;
			break;
		case Canvas.DOWN:
			code = -2;
			break;
		default:
			break;
		}
		return code;
	}
}
