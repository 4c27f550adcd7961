import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image holder - includes width/height.
 * 
 */
public class ImageHolder {

	// Image.
	public Image image = null;

	// Width.
	public int width = 0;

	// Height.
	public int height = 0;

	/**
	 * Constructor.
	 */
	public ImageHolder() {
	}

	/**
	 * Constructor.
	 * 
	 * @param path Path of Image.
	 */
	public ImageHolder(String path) {
		load(path);
	}

	/**
	 * Load Image.
	 * 
	 * @param path Path of Image.
	 * @return Error code.
	 */
	public int load(String path) {
		try {
			// If loading fails, the fields keep their earlier values and -1 is returned.
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
		} catch (IOException e) { 
			return -1;
		}
		return 0;
	}

	/**
	 * Clear Image.
	 */
	public void clear() {
		// drawSprite skips a holder with a null image, so a cleared slot draws nothing.
		image = null;
		width = height = 0;
	}

	/**
	 * Get Width.
	 *  
	 * @return Width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Get Height.
	 *  
	 * @return Height.
	 */
	public int getHeight() {
		return height;
	}
}
