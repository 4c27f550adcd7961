/*
 * Plays a timed splash sequence, advancing one frame per render call: an optional slogan reveal,
 * an optional publisher credits fade, then a sliding logo followed by fading credits, after which
 * it hands over to the menu scene through the loading scene. The constructor lists the images the
 * loading scene must load, and bindGame takes them back from the canvas sprite slots in the same
 * order. The state field picks the phase, and exitCode counts frames within it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen showing the publisher and studio logos.
 *
 */
public class SplashScene extends BaseScreen {
  
  // Mockup background.
  private ImageHolder bboxImage = null;
  // Logo image.
  private ImageHolder logoImage = null;

  // Slogan.
  public String slogan = null;
  // Studio name.
  public String studioName = null;
  // Studio credits.
  public String[] studioLines = null;
  // Credits.
  public String[] creditLines = {
      "示例工作室",
      "示例出品",
      "版 权 所 有",
      "www.studio.example"};
  
  // Text width.
  public int textWidth = 0;
  /**
   * Constructor.
   */
  public SplashScene() {
		// Order matters: bindGame claims sprites with nextSprite in this same order, so the logo
		// takes the first slot and the box image the second.
		imagePaths = new Vector();
  	imagePaths.addElement("/LOGO_S40.png");
  	
  	// The publisher flag is read here, at construction, so the box image and the publisher texts
  	// exist only in that edition; phases 0 and 1 rely on them.
  	if (GameCanvas.publisherEdition) {
    	imagePaths.addElement("/bbox50.png");
    	
  	  slogan = "移 动 互 连  无 限 可 能";
    	studioName = "PlayHouse";
    	studioLines = new String[]{
    			"游乐屋",
    			"精品发行",
    			"www.playhouse.example"};
  	}  	
  }
  
  /**
   * @see BaseScreen#bindGame(GameCanvas)
   */
  public void bindGame(GameCanvas canvas) {
    game = canvas;
    screenWidth = GameCanvas.screenWidth;
    screenHeight = GameCanvas.screenHeight;
    
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;

    // Get Sprite.
    logoImage = game.nextSprite();

  	if (GameCanvas.publisherEdition) {
    	bboxImage = game.nextSprite();
  	}
  }

  /**
   * @see BaseScreen#release()
   */  
  public void release() {
  	if (game != null) {
  		game.resetSprites();
  	}
  }
  
  /**
   * Set Phase.
   * @param phase Phase mode.
   * <ul>
   * <li> 0 - intro
   * <li> 1 - credits
   * <li> 2 - logo image
   * </ul> 
   */
  public void setPhase(byte phase) {
    // Any value other than 2, including 1, starts at the intro phase.
    switch (phase) {
    case 2:
      // Starting at -8 gives eight frames of logo slide-in before the counter reaches zero.
      exitCode = -8;
      state = 2;
      break;
      
    default:
    	exitCode = 0;
    	state = 0;
    	break;
    }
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
   * Render splash.
   */
  public void render() {
    int i, c;

    switch (state) {
    case 0:
      // Intro.
      graphics.setColor(0x00FFFFFF);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      
      graphics.setColor(0x00FF0000);

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      textWidth = graphics.getFont().stringWidth(slogan);
      // The clip widens by a 25th of the text each frame, so with textWidth 100 at exitCode 10 it
      // reveals 40 pixels; the slogan is fully shown at 25 and then holds until 35.
      graphics.setClip(centerX - textWidth / 2, 0, exitCode * textWidth / 25, screenHeight);
      graphics.drawString(slogan, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      
      if (++exitCode == 35) {
        slogan = null;
        
        // Next scene.
        exitCode = -25;
        state = 1;
      }      
      break;

    case 1:
      // Credits.      
      graphics.setColor(0x00FFFFFF);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      
      game.drawSprite(0, 0, bboxImage.width, bboxImage.height, 0, 0, bboxImage);

      // Gray follows the counter's distance from zero: 250 at -25, black at 0 and 240 at 24, so
      // the text fades in from the white background and out again.
      c = Math.min(255, Math.abs(exitCode) * 10);
      graphics.setColor(c, c, c);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.drawString(studioName, centerX, 60, Graphics.TOP | Graphics.HCENTER);

      for (i = studioLines.length - 1; i >= 0; i--) {
        graphics.drawString(studioLines[i], centerX, 82 + i * 14, Graphics.TOP | Graphics.HCENTER);
      }
      
      if (++exitCode == 25) {
        studioLines = null;
        
        // Next scene.
        exitCode = -8;
        state = 2;
      }      
      break;
      
    case 2:
      // Logo.
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      
      if (exitCode < 0) {
        // Draw Moving image.
        for (i = logoImage.height - 1; i >= 0; i--) {
          if (i % 2 == 0) {
            // Even rows are shifted left and odd rows right by exitCode times an eighth of
            // centerX; with centerX 64 at -8 they sit 64 pixels either way and meet at 0.
            game.drawSprite(centerX - logoImage.getWidth() / 2 + exitCode * centerX / 8, 30 + i,
                logoImage.width, 1, 0, i, logoImage);            
          }
          else {
            game.drawSprite(centerX - logoImage.getWidth() / 2 - exitCode * centerX / 8, 30 + i,
                logoImage.width, 1, 0, i, logoImage);
          }
        }
      }
      else {
      	// Draw credits.
        c = Math.min(255, Math.abs(exitCode) * 10);
        game.drawSprite(centerX - logoImage.getWidth() / 2, 30, 
            logoImage.getWidth(), logoImage.getHeight(), 0, 0, logoImage);

        // Here the counter runs from 0 to 41, so the credits brighten from the black background
        // and reach full white by 26.
        game.currentGraphics.setColor(c, c, c);
        game.currentGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (i = creditLines.length - 1; i >= 0; i--) {
          game.currentGraphics.drawString(creditLines[i], centerX, 70 + i * 14, Graphics.TOP | Graphics.HCENTER);
        }
      }
      
      if (++exitCode == 42) {
        creditLines = null;
        
        // Next scene.
        game.menuScene.reset();
        // begin releases this scene, which resets the shared sprite slots before the menu's images
        // are loaded.
        game.loadingScene.begin(this, game.menuScene);
      }
      break;
      
    }
  }
}
