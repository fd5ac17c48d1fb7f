/*
 * Lazily created singleton that maps an animation file path and a frame index to a bundled PNG,
 * serving as the ImageSource when animations are loaded. loadImage returns a two-slot array: slot
 * 0 holds the frame image, and slot 1 holds a mirrored copy when mirrorMode asks for one. Failed
 * resource loads are printed and yield null.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoader implements ImageSource {
	private static ImageLoader instance;

	public static ImageLoader getInstance() {
		// The instance is created on the first call; later calls return the same object.
		if(instance == null) {
			instance = new ImageLoader();
		}

		return instance;
	}

	/**
	 * The private constructor leaves getInstance as the only source of an instance.
	 */
	private ImageLoader() {
	}

	public final Image[] loadImage(String resourcePath, int frameIndex, int mirrorMode) {
		// Slot 1 is filled only for mirroring; unknown paths or indices leave slot 0 null.
		Image[] images = new Image[2];

		// Each path is tested separately; here frame indices 0 to 8 select the logo images.
		if(resourcePath.equals("/logo/logo.anu")) {
			if(frameIndex == 0) {
				images[0] = loadImage("/logo/logo_00.png");
			} else if(frameIndex == 1) {
				images[0] = loadImage("/logo/453543123.png");
			} else if(frameIndex == 2) {
				images[0] = loadImage("/logo/45645321312354321.png");
			} else if(frameIndex == 3) {
				images[0] = loadImage("/logo/456876345312.png");
			} else if(frameIndex == 4) {
				images[0] = loadImage("/logo/78546323123.png");
			} else if(frameIndex == 5) {
				images[0] = loadImage("/logo/logo_05.png");
			} else if(frameIndex == 6) {
				images[0] = loadImage("/logo/123123.png");
			} else if(frameIndex == 7) {
				images[0] = loadImage("/logo/logo_06.png");
			} else if(frameIndex == 8) {
				images[0] = loadImage("/logo/logo_08.png");
			}
		}

		if(resourcePath.equals("/cg1/cg1.anu")) {
			if(frameIndex == 0) {
				images[0] = loadImage("/cg1/1.png");
			} else if(frameIndex == 1) {
				images[0] = loadImage("/cg1/2.png");
			} else if(frameIndex == 2) {
				images[0] = loadImage("/cg1/3.png");
			} else if(frameIndex == 3) {
				images[0] = loadImage("/cg1/4.png");
			} else if(frameIndex == 4) {
				images[0] = loadImage("/cg1/5.png");
			} else if(frameIndex == 5) {
				images[0] = loadImage("/cg1/6.png");
			}
		}
		// The file number is frameIndex + 1, as in the block above, e.g. index 14 loads
		// /cg2/15.png.
		if (resourcePath.equals("/cg2/cg2.anu")) {
			if (frameIndex == 0) {
				images[0] = loadImage("/cg2/1.png");
			} else if (frameIndex == 1) {
				images[0] = loadImage("/cg2/2.png");
			} else if (frameIndex == 2) {
				images[0] = loadImage("/cg2/3.png");
			} else if (frameIndex == 3) {
				images[0] = loadImage("/cg2/4.png");
			} else if (frameIndex == 4) {
				images[0] = loadImage("/cg2/5.png");
			} else if (frameIndex == 5) {
				images[0] = loadImage("/cg2/6.png");
			} else if (frameIndex == 6) {
				images[0] = loadImage("/cg2/7.png");
			} else if (frameIndex == 7) {
				images[0] = loadImage("/cg2/8.png");
			} else if (frameIndex == 8) {
				images[0] = loadImage("/cg2/9.png");
			} else if (frameIndex == 9) {
				images[0] = loadImage("/cg2/10.png");
			} else if (frameIndex == 10) {
				images[0] = loadImage("/cg2/11.png");
			} else if (frameIndex == 11) {
				images[0] = loadImage("/cg2/12.png");
			} else if (frameIndex == 12) {
				images[0] = loadImage("/cg2/13.png");
			} else if (frameIndex == 13) {
				images[0] = loadImage("/cg2/14.png");
			} else if (frameIndex == 14) {
				images[0] = loadImage("/cg2/15.png");
			}
		}
		if(resourcePath.equals("/cg/cg.anu")) {
			if(frameIndex == 0) {
				images[0] = loadImage("/cg/cg_back.png");
			} else if(frameIndex == 1) {
				images[0] = loadImage("/cg/cg_jiangtaigong.png");
			} else if(frameIndex == 2) {
				images[0] = loadImage("/cg/cg_gdg.png");
			} else if(frameIndex == 3) {
				images[0] = loadImage("/cg/cg_face.png");
			}
		}

		// Transform 2 is Sprite.TRANS_MIRROR, so modes 1 to 3 put a horizontal mirror of slot 0
		// into slot 1; if slot 0 is null here, getWidth throws NullPointerException.
		if(mirrorMode == 1 || mirrorMode == 3) {
			images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), 2);
		}

		if(mirrorMode == 2 || mirrorMode == 3) {
			images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), 2);
		}

		return images;
	}

	private static Image loadImage(String resourcePath) {
		try {
			// Loads a resource bundled with the application; any exception is printed and null is
			// returned.
			return Image.createImage(resourcePath);
		} catch (Exception e) {
			System.out.println("Error loading Image " + resourcePath);
			return null;
		}
	}
}
