/*
 * Gathers static helpers for a MIDP game. They load PNG images and little-endian 16-bit text
 * resources, draw random numbers, sort arrays in place, wrap text to a font width, and cut text
 * out between two markers. They also test whether a point lies in a rectangle and map a rectangle
 * through one of eight transforms. The only shared state is the single Random instance.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	private static Random random = new Random();

	public static Image loadImage(String i) {
		Image img = null;
		try {
			// On an IOException the trace is printed and null is returned, so callers must handle
			// a null image.
			img = Image.createImage( "/" + i + ".png" );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return img;
	}

	public static int randomInt(int max) {
		// Masking off the sign bit keeps the result in 0 to max-1, and a max of 0 throws
		// ArithmeticException. Example: with max 6, any draw lands in 0..5.
		return ( random.nextInt() & 0x7FFFFFFF ) % max;
	}

	public static int[] sortDescending( int[] array ) {
		for ( int o1 = 0; o1 < array.length; o1++ ) {
			// This is an insertion sort that moves each element left while its neighbour is
			// smaller, so the largest values come first. Example: {1,3,2} becomes {3,2,1}. The
			// same array is returned.
			for ( int o2 = o1; o2 > 0 && array[ o2 - 1 ] < array[ o2 ]; o2-- ) {
				int temp = array[ o2 ];
				array[ o2 ] = array[ o2 - 1 ];
				array[ o2 - 1 ] = temp;
			}
		}
		return array;
	}

	public static byte[] sortBytes( byte[] array, int start, int limit ) {
		for ( int o1 = start; o1 < limit; o1++ ) {
			// Uses the same descending insertion sort, limited to indices start up to limit-1 and
			// leaving the rest of the array untouched.
			for ( int o2 = o1; o2 > start && array[ o2 - 1 ] < array[ o2 ]; o2-- ) {
				byte temp = array[ o2 ];
				array[ o2 ] = array[ o2 - 1 ];
				array[ o2 - 1 ] = temp;
			}
		}
		return array;
	}

	public static String readText(String path) {
		InputStream l = path.getClass().getResourceAsStream( "/" + path );
		StringBuffer data = new StringBuffer();
		try {
			// skip the two-byte header, then read little-endian 16-bit characters
			l.read();
			l.read();
			while ( true ) {
				int i = l.read();
				int j = l.read();
				// The loop stops as soon as either read returns -1, so an odd trailing byte is
				// dropped.
				if ( ( i | j ) < 0 ) {
					break;
				}
				// The second byte is the high half. Example: bytes 0x41 then 0x00 give the
				// character 'A'.
				data.append( (char)( j << 8 | i ) );
			}
			l.close();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return data.toString();
	}

	public static String[] wrapText( String text, Font font, int maxWidth ) {
		Vector sptText = new Vector();
		String strline = text;
		int maxtext = 1;
		// Each pass emits one line. maxtext carries over as the starting guess for the next line's
		// length, so each line is found by adjusting that guess instead of scanning from zero.
		while ( !strline.equals( "" ) ) {
			int slash;
			// The text is split at a newline only when the newline is not the first character and
			// the text before it fits the width.
			if ( ( ( slash = strline.indexOf( '\n' ) ) > 0 ) && font.stringWidth( strline.substring( 0, slash ) ) < maxWidth ) {
				sptText.addElement( strline.substring( 0, slash - 1 ) );
				strline = strline.substring( slash + 1 );
				maxtext = slash + 1;
			} else {
				// If the rest of the text is no longer than the guess, all of it is taken as the
				// last line.
				if ( maxtext >= strline.length() ) {
					maxtext = strline.length();
				} else if ( font.stringWidth( strline.substring( 0, maxtext ) ) > maxWidth ) {
					while ( maxtext < strline.length() && ( font.stringWidth( strline.substring( 0, maxtext ) ) > maxWidth ) ) {
						maxtext--;
					}
				} else {
					// Otherwise the guess grows while one more character still fits within
					// maxWidth.
					while ( maxtext < strline.length() && ( font.stringWidth( strline.substring( 0, maxtext + 1 ) ) <= maxWidth ) ) {
						maxtext++;
					}
				}
				sptText.addElement( strline.substring( 0, maxtext ) );
				strline = strline.substring( maxtext );
			}
		}
		String[] retText = new String[ sptText.size() ];
		for ( int i = 0; i < retText.length; i++ ) {
			// Each emitted line is trimmed of surrounding whitespace.
			retText[ i ] = sptText.elementAt( i ).toString().trim();
		}
		return retText;
	}

	/**
	 * An empty keyBegin means the cut starts at index 0, and an empty keyEnd means it runs to the
	 * end of the text. keyEnd is searched from the start of keyBegin. delta characters are dropped
	 * before the end, and a missing key yields "". Example: between("a[bc]d", "[", "]", 0) finds
	 * i=1 and e=4 and returns "bc".
	 */
	public static String between( String text, String keyBegin, String keyEnd, int delta ) {
		String r = "";
		int i = 0, e = text.length();
		if ( !keyBegin.equals( "" ) ) {
			i = text.indexOf( keyBegin );
		}
		if ( !keyEnd.equals( "" ) ) {
			e = text.indexOf( keyEnd, i );
		}
		if ( i != -1 && e != -1 ) {
			r = text.substring( i + keyBegin.length(), e - delta );
		}
		return r.trim();
	}

	public static boolean inRect( final int x, final int y, final int rx, final int ry, final int rw, final int rh ) {
		// The edges count as inside. Example: with rx 0 and rw 10, any x from 0 to 10 passes.
		if ( ( x >= rx ) && ( x <= rx + rw ) && ( y >= ry ) && ( y <= ry + rh ) ) {
			return true;
		}
		return false;
	}

	/**
	 * The rectangle is given as x, y, width, height. Cases 1, 3, 5 and 7 swap width and height.
	 * Example: case 2 maps {2,3,4,5} to {-6,-8,4,5}. Any other transform returns all zeros.
	 */
	public static int[] transformRect( final int[] pRect, final int pTransform ) {
		int res[] = new int[ 4 ];
		int resX = 0, resY = 0, resW = 0, resH = 0;
		int x = pRect[ 0 ];
		int y = pRect[ 1 ];
		int w = pRect[ 2 ];
		int h = pRect[ 3 ];
		switch ( pTransform ) {
			case 0:
				resX = x;
				resY = y;
				resW = w;
				resH = h;
				break;
			case 1:
				resX = -( y + h );
				resY = x;
				resW = h;
				resH = w;
				break;
			case 2:
				resX = -( x + w );
				resY = -( y + h );
				resW = w;
				resH = h;
				break;
			case 3:
				resX = y;
				resY = -( x + w );
				resW = h;
				resH = w;
				break;
			case 4:
				resX = -( x + w );
				resY = y;
				resW = w;
				resH = h;
				break;
			case 5:
				resX = -( ( y + h ) );
				resY = -( ( x + w ) );
				resW = h;
				resH = w;
				break;
			case 6:
				resX = x;
				resY = -( ( y + h ) );
				resW = w;
				resH = h;
				break;
			case 7:
				resX = y;
				resY = x;
				resW = h;
				resH = w;
				break;
		}

		res[ 0 ] = resX;
		res[ 1 ] = resY;
		res[ 2 ] = resW;
		res[ 3 ] = resH;
		return res;
	}

}
