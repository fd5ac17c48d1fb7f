import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/**
 * Sprite data read from a .sprite file; the layout is this project's own, big-endian shorts:
 * M, M x {x, y, w, h}; F, F x {P, P x {module, dx, dy, code}}; A, A x {S, S x {frame}}.
 */
public final class SpriteAnimation {
    int actionCount;
    int frameCount;
    short[][] actions;
    short[][] frames;
    short[][] modules;
    Image image;

    public SpriteAnimation(String spriteFile, Image image) {
        this.image = image;
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + spriteFile));
            modules = new short[dis.readShort()][4];
            for (int m = 0; m < modules.length; m++) {
                for (int k = 0; k < 4; k++) {
                    modules[m][k] = dis.readShort();
                }
            }
            frames = new short[frameCount = dis.readShort()][];
            for (int f = 0; f < frameCount; f++) {
                short n = dis.readShort();
                frames[f] = new short[8 + 4 * n];
                frames[f][1] = n;
                for (int k = 8; k < frames[f].length; k++) {
                    frames[f][k] = dis.readShort();
                }
            }
            actions = new short[actionCount = dis.readShort()][];
            for (int a = 0; a < actionCount; a++) {
                short n = dis.readShort();
                actions[a] = new short[4 + n];
                actions[a][1] = n;
                for (int k = 4; k < actions[a].length; k++) {
                    actions[a][k] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception e) {
            // Rethrown unchecked, as LevelData.load does: most callers have no try.
            throw new RuntimeException(e.toString());
        }
    }
}
