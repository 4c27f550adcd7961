import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Loading scene.
 *
 */
public class LoadingScene extends BaseScreen {
	
  // Width of screen.
  public int screenWidth;
  // Height of screen.
  public int screenHeight;
  
  // Previous scene.
  public BaseScreen fromScene;
  // Target scene.
  public BaseScreen toScene;

  // Total Images to load.
  public int total;
  
  /**
   * Constructor.
   */
  public LoadingScene() {
  }

  /**
   * @see BaseScreen#bindGame(GameCanvas)
   */
  public void bindGame(GameCanvas canvas) {
    game = canvas;
    screenWidth = GameCanvas.screenWidth;
    screenHeight = GameCanvas.screenHeight;
  }
  
  /**
   * Start new loading.
   * @param from Source scene. 
   * @param to Next scene.
   * @return TRUE = start successs.
   */
  public boolean begin(BaseScreen from, BaseScreen to) {
  	if (to == null) {
  		return false;
  	}
  	fromScene = from;
  	toScene = to;
  	
  	if (fromScene != null) {
  		fromScene.release();
  	}
  	
  	// A scene with no images is switched to at once. Otherwise this scene takes over and exitCode
  	// becomes the index of the next image.
  	if ((total = toScene.imagePaths.size()) <= 0) {
  		goNext();
  	}
  	else {
    	game.currentScene = this;
    	exitCode = 0;
  	}
  	return true;
  }
  
  /**
   * Load next Image.
   * @return TRUE = loaded.
   */
  private boolean loadNext() {
  	// Only one image loads per frame, so the progress bar can be redrawn between loads.
  	if (exitCode < total) {
  		game.loadSprite((String)toScene.imagePaths.elementAt(exitCode));
  		++exitCode;
  		return true;
  	}
  	return false;
  }
  
  /**
   * @see BaseScreen#render()
   */
  public void render() {
  	// Render loading progress.
  	if (fromScene != null) {
  	  // No bar is drawn for a load with no source scene, such as the first load at startup.
  	  drawProgress(exitCode, total);
  	}
  	
  	// Load one Image.
  	if (!loadNext()) {
  		goNext();
  	}
  }

  /**
   * @see BaseScreen#release()
   */  
  public void release() {
  }
  
  /**
   * @see BaseScreen#handleKey(int)
   */  
  public void handleKey(int code) { 
  }

  /**
   * @see BaseScreen#keyReleased(int)
   */  
  public void keyReleased(int code) {
  }
  
  /**
   * Draw progress meter.
   * @param loaded Number of images loaded.
   * @param total Number of images to load.
   */
  private void drawProgress(int loaded, int total) {
  	// Clear previous screen.
  	game.drawSprite(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, GameCanvas.backgroundImage);
  	
  	// Render display.
  	game.currentGraphics.setColor(200, 200, 200);
  	game.currentGraphics.setFont(Font.getDefaultFont());
  	game.currentGraphics.drawString("读取中...", screenWidth / 5, screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.LEFT);
  	game.currentGraphics.drawRoundRect(screenWidth / 5, 
  			screenHeight / 2 + 10, screenWidth * 3 / 5, 20, 8, 8);
  	// The inner width scales with progress. For example, a 176-pixel screen gives an outline 105
  	// wide, and 2 of 4 loaded fills (105 - 3) * 2 / 4 = 51. total is above 0 whenever this scene
  	// is current.
  	game.currentGraphics.fillRoundRect(screenWidth / 5 + 2, 
  			screenHeight / 2 + 10 + 2, 
  			(screenWidth * 3 / 5 - 3) * loaded / total, 
  			20 - 3, 8, 8);
  }

  /**
   * Switch to next scene.
   */  
  private void goNext() {
  	// Switch next scene.
  	if (toScene != null) {
    	// The scene is bound only after all its images are loaded, because bindGame takes sprites
    	// from the filled slots.
    	toScene.bindGame(game);
    	game.currentScene = toScene;
  	}
  }
}
