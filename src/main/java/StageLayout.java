/**
 * Maps stage numbers 1 to 8 to a fixed screen position and a default kind, then picks a kind from
 * a step and range pair, falling back to the stage default. setStage must run before kindFor can
 * return a stage's default.
 */
public final class StageLayout {

	private byte defaultKind;
	public int x;
	public int y;
	public boolean dirty;

	public final void setStage(int stage) {
		// Stage 0, or any stage not listed, leaves x, y and defaultKind unchanged, yet dirty is
		// still cleared.
		switch ( stage ) {
			case 0:
				break;
			case 1:
				x = 35;
				y = 45;
				defaultKind = 3;
				break;
			case 2:
				x = 165;
				y = 45;
				defaultKind = 4;
				break;
			case 3:
				x = 20;
				y = 120;
				defaultKind = 5;
				break;
			case 4:
				x = 165;
				y = 100;
				defaultKind = 6;
				break;
			case 5:
				x = 50;
				y = 200;
				defaultKind = 11;
				break;
			case 6:
				x = 175;
				y = 165;
				defaultKind = 9;
				break;
			case 7:
				x = 30;
				y = 275;
				defaultKind = 10;
				break;
			case 8:
				x = 185;
				y = 250;
				defaultKind = 13;
				break;
		}
		dirty = false;
	}

	public final byte kindFor(int firstStep, int range) {
		byte kind = defaultKind;
		// Steps 0 to 4 and step 8 give the default, and step 5 always gives 2. Step 6 maps range
		// 17 to 11, 21 to 12 and 25 to 9, with anything else giving 12. Step 7 gives 9 for 33 and
		// 10 otherwise. Example: kindFor(6, 21) returns 12.
		switch ( firstStep ) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				kind = defaultKind;
				break;
			case 5:
				if ( 41 == range ) {
					kind = 2;
				} else {
					System.out.println( "Nothing was returned !! " );
					kind = 2;
				}

				break;
			case 6:
				if ( 17 == range ) {
					kind = 11;
				} else if ( 21 == range ) {
					kind = 12;
				} else if ( 25 == range ) {
					kind = 9;
				} else {
					System.out.println( "Nothing was returned !! " );
					kind = 12;
				}
				break;
			case 7:
				if ( 33 == range ) {
					kind = 9;
				} else if ( 37 == range ) {
					kind = 10;
				} else {
					kind = 10;
				}
				break;
			case 8:
				kind = defaultKind;
		}
		return kind;
	}

}
