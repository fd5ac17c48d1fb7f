/*
 * Loads the image frames for a resource path, frame index and mirror mode.
 */
import javax.microedition.lcdui.Image;

public interface ImageSource {
	Image[] loadImage(String resourcePath, int frameIndex, int mirrorMode);
}
