/*
 * Parses a binary level resource into flat arrays of shorts and ints that animation code indexes
 * by fixed strides. load reads the sections strictly in stream order: a header, layout pairs,
 * four-field bounds, blocks grouped by layer, clips grouped by state layer, and then tables of
 * records. For each state layer it asks the ImageSource for an image and appends it to images, so
 * images is indexed by layer number. Any failure, including an I/O error, is rethrown unchecked.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class LevelData {

	// level info
	public short[] animations;  
	public short[] frames;
	public short[] parts;
	// states
	public short[] clips;
	public short[] firstClipIndices;
	// shapes
	public int[] arcs;
	public int[] lines;
	public int[] rects;
	public int[] roundRects;
	short[] sprites;
	boolean splitClips;
	Vector images;

	protected LevelData(boolean splitClips) {
		images = new Vector();
		this.splitClips = splitClips;
	}

	/**
	 * Leaves images null, so only instances built by load can collect layer images.
	 */
	public LevelData() {
	}

	/**
	 * Reads a level resource and asks the image loader for the image of each state layer.
	 */
	public static LevelData load(String pathName, boolean fromFile, ImageSource imgLoader) {
		try {
			if ( imgLoader == null )  {
				throw new IllegalArgumentException("Image Loader cannot be null");
			} 
			LevelData level = new LevelData(false);
			DataInputStream dis = new DataInputStream( new String().getClass().getResourceAsStream( pathName ) );
			try {
				// Skips the header short and the UTF string that follows it.
				dis.readShort();
				short nFrames;
				dis.readUTF();
				// nFrames is reused as the count for each section. Here the count is a single
				// byte, and each layout entry takes two shorts.
				short[] layout= new short[ (nFrames = dis.readByte() ) <<1];
				for ( int j = 0 ; j < nFrames; j++ ) {
					layout[ j*2 ] = dis.readShort();
					layout[ j*2 + 1] = dis.readShort();
				}
				short[] bounds = new short[( nFrames = dis.readShort() )<<2];
				for ( int i = 0 ; i < nFrames; i++ ) {
					bounds[ i*4 ] = dis.readShort();
					// The second bounds field is stored as a byte, while the other three fields of
					// each four-short record are shorts.
					bounds[ i*4 + 1] = dis.readByte();
					bounds[ i*4 + 2] = dis.readShort();
					bounds[ i*4 + 3] = dis.readShort();
				}
				// This count is the number of short slots, and each block uses four, so 12 slots
				// give 3 blocks. The per-layer counts must fit within those slots, or the load
				// fails with an index error.
				int nBlocks = ( nFrames = dis.readShort()) >> 2; 
				short[] blocks = new short[ nFrames ];
				short nLayers = dis.readShort();
				short idx = 0;
				short[] ranges = new short[ nLayers << 1];
				for ( int i = 0 ;i < nLayers; i++ )	{
					// For each layer, ranges keeps the first and the last (inclusive) slot in
					// blocks. An empty layer gets a last slot one below its first.
					ranges[i*2] = idx;
					int nLayerBlocks = dis.readShort();
					for ( int j = 0; j < nLayerBlocks; j++ ) {
						blocks[ idx++ ] = dis.readShort();
						blocks[ idx++ ] = dis.readShort();
						blocks[ idx++ ] = dis.readShort();
						blocks[ idx++ ] = dis.readByte();
					}
					ranges[i*2+1] = (short)(idx-1);
				}
				// states
				nFrames = dis.readShort();
				nLayers = dis.readByte();
				short[] states = new short[ (nFrames)<<2 ];
				idx = 0;
				short[] states_indexes = new short[ nLayers];
				short si = 0;
				for ( int i = 0 ;i < nLayers; i++ )	{
					// states_indexes holds each layer's first clip number as a running sum of the
					// per-layer counts. Example: counts 2 and 3 give 0 and 2.
					states_indexes[i] = si;
					int n = dis.readShort();
					for ( int j = 0; j < n; j++ ) {
							states[ idx++ ] = dis.readShort();
							states[ idx++ ] = dis.readShort();
							states[ idx++ ] = dis.readShort();
							states[ idx++ ] = dis.readShort();
					}
					si += n;
					// collect the low bits of every block that belongs to this layer
					byte flags = 0;
					// Scans every block, not only this layer's, and skips any with bit 0 set. Bits
					// 3 to 7 name a layer, and the bits 0 to 2 of matching blocks are ORed
					// together. Example: 0x16 names layer 2 and adds 6, and shifting right by one
					// passes 3 to the loader.
					for ( int k = 0 ; k < nBlocks; k++ ) {
						if ( (blocks[ (k<<2) + 3 ] & 0x01 ) !=0 ) 
							continue;
						byte frame_id = (byte)((blocks[ (k<<2) + 3 ] & 0xF8) >>3);
						if ( frame_id == i) flags |= (blocks[(k<<2) + 3 ] & 0x07 );
					}
					level.images.addElement( imgLoader.loadImage( pathName, i, (byte)(flags>>1) ) );
				}
				// anims
				nFrames = dis.readShort();
				idx = 0; 
				// Each anim record has five slots: four shorts followed by an int.
				int[] anims = new int[ (nFrames *5) ];
				for ( int i = 0 ;i < nFrames; i++ )	{	
					anims[ idx++ ] = ( dis.readShort() );
					anims[ idx++ ] = ( dis.readShort() );
					anims[ idx++ ] = ( dis.readShort() );
					anims[ idx++ ] = ( dis.readShort() );
					anims[ idx++ ] = ( dis.readInt() );
				}
				nFrames = dis.readShort();
				idx = 0;
				// Each record has three slots: two shorts and an int.
				int [] mTmrEvents = new int[ nFrames * 3];
				for ( int i = 0 ;i < nFrames; i++ )	{	
					mTmrEvents[ idx++ ] = ( ( dis.readShort() ) );
					mTmrEvents[ idx++ ] = ( (dis.readShort() ) );
					mTmrEvents[ idx++ ] = ( (dis.readInt() ) );
				}
				nFrames = dis.readShort();
				int[] events = new int[ nFrames * 3];
				for ( int i = 0 ;i < nFrames; i++ )	{	
					events[ i*3 ] = ( ( dis.readShort() ) );
					events[ i*3 + 1 ] = ( dis.readShort() );
					events[ i*3 + 2 ] = ( dis.readInt() );
				}
				nFrames = dis.readShort();
				idx = 0; 
				int[] sound_anims = new int[ (nFrames *5) ];
				for ( int i = 0 ;i < nFrames; i++ )	{	
					sound_anims[ idx++ ] = ( dis.readShort() );
					sound_anims[ idx++ ] = ( dis.readShort() );
					sound_anims[ idx++ ] = ( dis.readShort() );
					sound_anims[ idx++ ] = ( dis.readShort() );
					sound_anims[ idx++ ] = ( dis.readInt() );
				}
				short[] mTmrEvents2 = new short[ (nFrames = dis.readShort()) << 1];
				for ( int i = 0 ;i < nFrames; i++ )	{	
					mTmrEvents2[ i*2 ] = ( dis.readShort() );
					mTmrEvents2[ i*2 + 1] = ( dis.readShort() );
				}
				// The fields are set only after every section has parsed, so a failure never
				// returns a half-filled level.
				level.animations = layout;
				level.frames = bounds;
				level.sprites = ranges;
				level.parts = blocks;
				level.clips = states;
				// anims info:
				level.arcs = anims;
				level.lines = mTmrEvents;
				level.rects = events;
				level.roundRects = sound_anims;
				level.firstClipIndices = states_indexes;

			} catch ( Exception e) {
				// The exception is rethrown so that finally still closes the stream before it
				// escapes.
				throw e;
			} finally {
				dis.close();
			}
			return level;
		} catch ( Throwable t ) {
			// Lets checked exceptions leave load without a throws clause.
			throw rethrowUnchecked( t );
		}
	}

	// rethrows any throwable without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable is thrown unchanged. The RuntimeException
		// return type lets callers write throw.
		throw (T) thrown;
	}

}
