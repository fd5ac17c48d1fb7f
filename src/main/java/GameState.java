/*
 * Holds the mutable state of one play sequence in public fields that other code reads and writes
 * directly. allocate must run before setData, because setData clears history, rows and counts in
 * place. setData copies the given bytes into buffer and resets the counters, and removeBytes then
 * shrinks the active part of that buffer. setMode and paint reach the SpriteSequence view only
 * while visible is set.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
	public byte mode;
	public SpriteSequence view;
	public int gold;
	public byte phase;
	public byte subPhase;
	public int counter;
	public String[] labels;
	public byte[] fromData;
	public byte[] toData;
	public byte index;
	public byte speed;
	public boolean paused;
	public int pos;
	public byte[] buffer;
	public int length;
	public byte[] flags;
	public byte[] queue;
	public byte[] history;
	public byte[][] rows;
	public byte[][] pairs;
	public byte[][] groups;
	public byte[] counts;
	public boolean done;
	public int cursor;
	public boolean active;
	public byte level;
	public byte lives;
	public byte bonus;
	public byte delay;
	public byte hits;
	public byte wait;
	public byte stepA;
	public byte stepB;
	public byte stepC;
	public byte stepD =  0;
	public byte stepE;
	public boolean visible;
	public int drawX;
	public int drawY;

	public GameState() {
		this.speed = 3;
	}

	public final void allocate() {
		labels = new String[2];
		history = new byte[15];
		// Each of the three rows gets twelve bytes, but groups and pairs get only their outer
		// arrays, so their entries stay null.
		rows = new byte[3][];
		for ( int i = 0; i < rows.length; i++ ) {
			rows[i] = new byte[12];
		}
		groups = new byte[4][];
		pairs = new byte[2][];
		counts = new byte[3];
	}

	public final void setTables(byte[] from, byte[] to) {
		fromData = from;
		toData  = to;
	}

	public final void setData(byte[] data) {
		buffer = null;
		// Copies the input so that removeBytes can reorder buffer without touching the caller's
		// array.
		buffer = new byte[data.length];
		System.arraycopy(data, 0, buffer, 0, data.length);
		length = buffer.length;
		cursor = 0;
		phase = 0;
		counter = 0;
		subPhase = 0;
		level = 0;
		lives = 0;
		bonus = 0;
		delay = 0;
		hits = 0;
		wait = 0;
		stepB = 0;
		stepC = 17;
		for ( int i = 0; i < history.length; i++ ) {
			history[i] = 0;
		}
		for ( int i = 0; i < rows.length; i++ ) {
			for ( int j = 0; j < rows[i].length; j++ ) {
				rows[i][j] = 0;
			}
		}
		for ( int i = 0; i < counts.length; i++ ) {
			counts[i] = 0;
		}
		done = false;
		paused = false;
		pos = 0;
	}

	// swaps each matching byte to the end of the active part of the buffer and shrinks it
	public final void removeBytes(byte[] data) {
		// Each byte in data removes at most one match, and removed bytes collect past length.
		// Example: buffer {1,2,3} with data {1} swaps 1 with 3, leaving {3,2,1} with length 2.
		for ( int i = 0; i < data.length; i++ ) {
			for ( int j = 0; j < length; j++ ) {
				if ( data[i] == buffer[j] ) {
					byte tmp = buffer[j];
					buffer[j] = buffer[length - 1];
					buffer[length - 1] = tmp;
					length--;
					break;
				}
			}
		}
	}

	public final void setMode(byte mode) {
		this.stepD = mode;
		this.stepE = 0;
		if ( visible ) {
			view.setAnimation( this.stepD );
		}
	}

	public final void paint(Graphics g) {
		int x = drawX, y = drawY;
		if ( this.visible ) {
			view.draw(g, x, y);
		}
	}
}
