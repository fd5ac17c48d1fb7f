/*
 * Plays actions from a SpriteAnimation. Each action is a list of frames, and each frame is a list
 * of module placements. setAnimation chooses an action and resets it to its first frame. Each
 * visible draw renders the current frame's parts at (x, y), translating stored transform codes and
 * applying the sequence's orientation, then moves to the action's next frame, wrapping at the end.
 * isEnded is true only from the draw that wraps back to frame 0 until the next draw.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteSequence {
    private SpriteAnimation spriteData;
    private boolean visible;
    private int animIndex;
    private int partIndex;
    private int frameCounter;
    private boolean ended;
    private byte orientation;

    public SpriteSequence(SpriteAnimation animation) {
        this.spriteData = animation;
        visible = true;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setAnimation(int animIndex) {
        // An index out of range prints a message and keeps the previous action and frame.
        if (animIndex >= 0 && animIndex < spriteData.actionCount) {
            this.animIndex = animIndex;
            frameCounter = 0;
            // The action's frame indices start at slot 4, so slot 0 of the action is read here.
            setPart(getPartData(frameCounter));
            ended = false;
        } else {
            System.out.println("设置动作索引越界");
        }
    }

    public final int getAnimIndex() {
        return animIndex;
    }

    private void setPart(int partIndex) {
        // An invalid frame index is printed and the previous frame stays current.
        if (partIndex >= 0 && partIndex < spriteData.frameCount) {
            this.partIndex = partIndex;
        } else {
            System.out.println("设置单帧索引越界");
        }
    }

    private int getPartData(int i) {
        return spriteData.actions[animIndex][i + 4];
    }

    private int getPartCount() {
        // Slot 1 of an action holds its frame count, which draw uses for wrapping.
        return spriteData.actions[animIndex][1];
    }

    public final boolean isEnded() {
        return ended;
    }

    public final void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public final void draw(Graphics g, int x, int y) {
        // A hidden sequence neither draws nor advances its frame.
        if (!visible)
            return;

        byte orientation = this.orientation;
        int partIndex = this.partIndex;
        int curIndex = 8; // first part entry; each part takes four values
        int j = 0;

        // Slot 1 of a frame holds its part count. The parts start at slot 8, with four values
        // each: module, x offset, y offset and transform code.
        while (j < spriteData.frames[partIndex][1]) {
            int animOffset = spriteData.frames[partIndex][curIndex];
            int xOffset = spriteData.frames[partIndex][curIndex + 1];
            int yOffset = spriteData.frames[partIndex][curIndex + 2];
            int transType = 0;

            // Stored codes 1 to 7 become transform values 6, 4, 2, 7, 1, 3 and 5. Code 0 or any
            // other code stays 0.
            switch (spriteData.frames[partIndex][curIndex + 3]) {
            case 1:
                transType = 6;
                break;
            case 2:
                transType = 4;
                break;
            case 3:
                transType = 2;
                break;
            case 4:
                transType = 7;
                break;
            case 5:
                transType = 1;
                break;
            case 6:
                transType = 3;
                break;
            case 7:
                transType = 5;
                break;
            }

            // Each module gives its source rectangle in the sheet: x, y, width and height.
            int sx = spriteData.modules[animOffset][0];
            int sy = spriteData.modules[animOffset][1];
            int width = spriteData.modules[animOffset][2];
            int height = spriteData.modules[animOffset][3];
            int drawX = x + xOffset;
            int drawY = y + yOffset;

            if (orientation != 0) {
                int w = width;
                int h = height;
                // Rotated transforms swap the drawn size
                switch (transType) {
                case 1:
                case 3:
                case 5:
                case 7:
                    // For these values transformRect gets the size swapped, while drawImageRegion
                    // still receives the module's own width and height.
                    w = height;
                    h = width;
                    break;
                }
                // The part's transform is combined with the orientation through rotationTable. The
                // part's box, relative to (x, y), is transformed to place it.
                transType = (byte) DrawUtil.rotationTable[transType][orientation];
                int[] transformed = GameUtil.transformRect(new int[] {
                        xOffset, yOffset, w, h
                }, orientation);
                drawX = x + transformed[0];
                drawY = y + transformed[1];
            }

            DrawUtil.drawImageRegion(g, spriteData.image, drawX, drawY, sx, sy, width, height, (byte) transType, (Graphics.LEFT | Graphics.TOP));

            curIndex += 4;
            j++;
        }

        // The frame advances after drawing, so the next draw shows the next frame. With 3 frames
        // the counter runs 1, 2, 0.
        frameCounter = (frameCounter + 1) % getPartCount();
        setPart(getPartData(frameCounter));

        if (!ended) {
            // The wrap to 0 sets ended, and the following draw clears it. With a single frame,
            // ended therefore alternates on every draw.
            if (frameCounter == 0)
                ended = true;
        } else {
            ended = false;
        }
    }
}
