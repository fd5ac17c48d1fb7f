/*
 * Static drawing helpers over MIDP Graphics for a 240 by 320 screen: text, shapes, image cells cut
 * out by clipping, transformed regions, numbers drawn from a digit strip, and a full-screen fill
 * that may be translucent. Anchor values are sums of Graphics flags, e.g. 3 is HCENTER|VCENTER and
 * 20 is TOP|LEFT. The image helpers do nothing for a null image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	public static void drawRect(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		// Graphics.drawRect covers width + 1 by height + 1 pixels, so subtracting one gives an
		// outline exactly width by height.
		g.drawRect(x, y, width - 1, height - 1);
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	public static void drawText(Graphics g, String text, int x, int y, int color, int alignMode) {
		g.setColor(color);
		g.drawString(text, x, y, alignMode);
	}

	// Draws the text horizontally centered at x 120 in fixed colours; the colour arguments are not used.
	public static void drawTitleText(Graphics g, String text, int width, int y, int topColor, int fillColorTop, int fillColorBottom, int outlineColor, int fontSize) {
		int xCoord = 120;

		g.setColor(8599592);
		g.drawString(text, xCoord, y, 17);
		g.setColor(15856442);
		g.drawString(text, xCoord, y, 17);
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor, int alignMode) {
		// Four copies in outlineColor, each shifted one pixel, form the outline before the text is
		// drawn on top in textColor.
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y, alignMode);
		g.drawString(text, x - 1, y, alignMode);
		g.drawString(text, x, y + 1, alignMode);
		g.drawString(text, x, y - 1, alignMode);
		g.setColor(textColor);
		g.drawString(text, x, y, alignMode);
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if(image != null) {
			g.drawImage(image, x, y, anchor);
		}

	}



	/**
	 * Shows only the w by h cell at (ox, oy) of image, placed at (x, y) as if the cell alone had
	 * this anchor. Example with anchor 3, a 64x16 image, a 16x16 cell and ox 32: the clip is (x-8,
	 * y-8, 16, 16), and the image is centred at (x-8, y), so its left edge is x-40 and the cell
	 * starts at x-8.
	 */
	public static void drawImageAnchored(Graphics g, Image image, int x, int y, int ox, int oy, int w, int h, int anchor) {
		if(image != null && w > 0 && h > 0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int imgW = image.getWidth();
			int imgH = image.getHeight();
			int tx = 0;
			int ty = 0;
			// tx and ty undo the offset Graphics applies to the whole image for this anchor;
			// unlisted anchors leave both zero and act as top-left.
			switch(anchor) {
			case 3:
				tx = imgW >> 1;
				ty = imgH >> 1;
				break;
			case 6:
				ty = imgH >> 1;
				break;
			case 10:
				tx = imgW;
				ty = imgH >> 1;
				break;
			case 17:
				tx = imgW >> 1;
				break;
			case 24:
				tx = imgW;
				break;
			case 33:
				tx = imgW >> 1;
				ty = imgH;
				break;
			case 36:
				ty = imgH;
				break;
			case 40:
				tx = imgW;
				ty = imgH;
			}

			int stx = 0;
			int sty = 0;
			switch(anchor) {
			case 3:
				stx = w >> 1;
				sty = h >> 1;
				break;
			case 6:
				sty = h >> 1;
				break;
			case 10:
				stx = w;
				sty = h >> 1;
				break;
			case 17:
				stx = w >> 1;
				break;
			case 24:
				stx = w;
				break;
			case 33:
				stx = w >> 1;
				sty = h;
				break;
			case 36:
				sty = h;
				break;
			case 40:
				stx = w;
				sty = h;
			}

			g.setClip(x - stx, y - sty, w, h);
			g.drawImage(image, x - ox - stx + tx, y - oy - sty + ty, anchor);
			// Restoring the clip keeps later draws from being cut to this cell.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	// Maps the game's transform index to a Sprite transform constant.
	private static int mapIndex(int trans) {
    // Results are Sprite transforms: 1 to 3 rotate by 90, 180 and 270, 4 mirrors, and 5 to 7
    // mirror with those same rotations; any other value gives TRANS_NONE.
    switch (trans) {
        case 1: return 5;
        case 2: return 3;
        case 3: return 6;
        case 4: return 2;
        case 5: return 7;
        case 6: return 1;
        case 7: return 4;
        default: return 0;
    }
}

	// Lookup table indexed by two transform indices.
	public static final byte[][] rotationTable = new byte[][]{
			{0, 1, 2, 3, 4, 5, 6, 7},
			{1, 2, 3, 0, 7, 4, 5, 6},
			{2, 3, 0, 1, 6, 7, 4, 5},
			{3, 0, 1, 2, 5, 6, 7, 4},
			{4, 5, 6, 7, 0, 1, 2, 3},
			{5, 6, 7, 4, 3, 0, 1, 2},
			{6, 7, 4, 5, 2, 3, 0, 1},
			{7, 4, 5, 6, 1, 2, 3, 0}
	};



	public static void drawImageTransformed(Graphics g, Image image, int x, int y, byte transform, int anchor) {
		if(image != null) {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mapIndex(transform), x, y, anchor);
		}

	}

	public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int regionX, int regionY, int regionWidth, int regionHeight, byte transform, int anchor) {
		if(image != null && regionWidth > 0 && regionHeight > 0) {
			// The transformed region's top-left corner lands at (sx, sy), since anchor 20 is
			// passed.
			g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, mapIndex(transform), sx, sy, 20);
		}
	}

	/**
	 * Digit d is cell d of a strip of width-wide cells; with letterSpacing, cell 10 comes before a
	 * positive number and cell 11 before a negative one, and zero gets a blank slot. Example: -42,
	 * width 8, spacing 1, anchor 17 gives three 9 px slots starting at x-13, with the digits at
	 * x-4 and x+5.
	 */
	public static void drawNumber(Graphics g, Image image, int number, int x, int y, int width, int height, int spacing, boolean letterSpacing, int anchor) {
		String numStr = Integer.toString(Math.abs(number));
		int xOffset = x;
		int len = numStr.length();
		if(letterSpacing) {
			++len;
		}

		switch(anchor) {
		case 3:
			xOffset -= len * (width + spacing) >> 1;
			y -= height >> 1;
			break;
		case 6:
			y -= height >> 1;
			break;
		case 10:
			xOffset -= len * (width + spacing);
			y -= height >> 1;
			break;
		case 17:
			xOffset -= len * (width + spacing) >> 1;
			break;
		case 24:
			xOffset -= len * (width + spacing);
			break;
		case 33:
			y -= height;
			xOffset -= len * (width + spacing) >> 1;
			break;
		case 36:
			y -= height;
			break;
		case 40:
			y -= height;
			xOffset -= len * (width + spacing);
		}

		if(letterSpacing) {
			if(number < 0) {
				drawImageAnchored(g, image, xOffset, y, width * 11, 0, width, height, 20);
			} else if(number > 0) {
				drawImageAnchored(g, image, xOffset, y, width * 10, 0, width, height, 20);
			}

			xOffset += width + spacing;
		}

		for(int i = 0; i < numStr.length(); ++i) {
			drawImageAnchored(g, image, xOffset, y, (numStr.charAt(i) - 48) * width, 0, width, height, 20);
			xOffset += width + spacing;
		}

	}

	public static void fillBackground(Graphics g, int x, int y, int width, int height, int color, int alpha) {
		color |= alpha << 24;
		// With alpha ORed into the top byte, 0xFF gives an opaque fillRect over the screen and 0
		// draws nothing. Any other value fills a 240x320 pixel buffer that drawRGB blends over the
		// screen.
		if((color & -16777216) == -16777216) {
			fillRect(g, 0, 0, 240, 320, color);
		} else if((color & -16777216) != 0) {
			int[] buf = new int[76800];

			for(int i = 0; i < buf.length; ++i) {
				buf[i] = color;
			}
			g.drawRGB(buf, 0, 240, 0, 0, 240, 320, true);
		}

	}
}
