/*
 * Plays frame animations stored in the flat arrays of a LevelData and draws the current frame's
 * sprite as a list of image clips and shapes. play looks up an animation's first and last frame
 * indices, which are stored as a pair, and setFrame resolves a frame to its sprite. advance holds
 * each frame for its tick duration, then steps forward, either looping back to loopFrame or
 * staying on the last frame, and passes each new frame's movement to the subclass. paint walks the
 * sprite's part records. Subclasses supply the screen origin and an orientation (1 mirrors
 * horizontally, 2 vertically), and every offset and drawing call follows that orientation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 播放器基类。
 */
public abstract class AnimationPlayer {
    // Anu object
    private LevelData data;

    // Current animation index
    private int animIndex;
    // Current frame index
    private int frameIndex;
    // Number of frames in current animation
    private int frameCount;
    // Looping frame index
    private int loopFrame;
    // Time counter for frame updates
    private int tickCounter;
    // Current sprite index
    private int spriteIndex;

    /**
     * Constructor.
     */
    public AnimationPlayer(LevelData anu) {
        // Every frame, sprite, part, clip and shape lookup in this class reads the flat arrays of
        // this one object.
        data = anu;
    }

    /**
     * Starts playing a specific animation.
     */
    public final void play(int animIndex) {
        // The frame count comes from the stored first and last frame indices. For example,
        // animations[6]=10 and animations[7]=13 give animation 3 four frames, 10 through 13. play
        // does not touch loopFrame.
        this.animIndex = animIndex;

        // Computes the number of frames inside this animation
        frameCount = data.animations[this.animIndex * 2 + 1] - data.animations[this.animIndex * 2] + 1;

        // Initializes the player
        setFrame(0);
    }

    /**
     * Returns the number of frames in current animation.
     */
    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * Returns the index of current frame.
     */
    public final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Sets the index of current frame.
     */
    public final void setFrame(int frameIndex) {
        // The frame index is added straight to the animation's first frame, so callers keep it
        // within 0..frameCount-1. Each frame has four values: sprite, duration, x step and y step.
        // The tick count restarts so the new frame is timed from zero.
        this.frameIndex = frameIndex;
        tickCounter = 0;
        int frameIdx = data.animations[animIndex * 2] + frameIndex;
        spriteIndex = data.frames[frameIdx * 4];
    }

    /**
     * Sets the loop frame index.
     */
    public final void setLoopFrame(int index) {
        // loopFrame starts at 0, so an animation loops back to its first frame unless a negative
        // value is set here.
        loopFrame = index;
    }

    /**
     * Moves to next frame.
     */
    public final void advance() {
        // Stays on current frame until its duration has passed
        int frameIdx = data.animations[animIndex * 2] + frameIndex;
        // The frame's duration is compared with the tick count. With duration 2, the frame set by
        // play steps on the third call: two calls raise the count to 2, and the third passes this
        // check.
        if (tickCounter < data.frames[frameIdx * 4 + 1]) {
            tickCounter++;
            return;
        }

        // If last frame has been reached, then remains on last frame if no looping frame
        // Else repeats loop sequence from looping frame
        if (frameIndex >= frameCount - 1) {
            // A negative loop frame leaves the player on its last frame for good, and the tick
            // count stops changing.
            if (loopFrame < 0) {
                return;
            } else {
                // This is set one below the loop frame so that setFrame(frameIndex + 1) lands on
                // it. For example, loopFrame 0 gives -1 and then frame 0.
                frameIndex = loopFrame - 1;
            }
        }

        // Sets current frame to next frame data
        setFrame(frameIndex + 1);

        // Then updates position according to next frame offset
        short nextOffsetX = data.frames[(data.animations[animIndex * 2] + frameIndex) * 4 + 2];
        short nextOffsetY = data.frames[(data.animations[animIndex * 2] + frameIndex) * 4 + 3];
        // The offsets are read after setFrame, so they are the step of the frame just entered.
        // Orientation 1 negates the x step and orientation 2 the y step, so a mirrored animation
        // moves the other way.
        applyOffset(
                getOrientation() == 1 ? -nextOffsetX : nextOffsetX,
                getOrientation() == 2 ? -nextOffsetY : nextOffsetY);
        // The stepping call counts as the new frame's first tick. After a step, a frame with
        // duration 2 therefore steps again on the second following call instead of the third.
        tickCounter++;
    }

    /**
     * Renders current frame.
     */
    public final void paint(Graphics g) {
        // Gets current sprite's bounds
        int startPart = data.sprites[spriteIndex * 2];
        // A sprite owns the parts from start up to end, excluding end. Each part takes four
        // values: clip or shape index, x offset, y offset and type.
        int endPart = data.sprites[spriteIndex * 2 + 1];

        // Gets current clip
        int oldClipX = g.getClipX();
        // The clip is saved once and restored after each part, because clip drawing narrows it
        // with clipRect.
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        // Renders all parts of current sprite
        while (startPart < endPart) {
            short partIndex = data.parts[startPart++];
            int partOffsetX = data.parts[startPart++];
            int partOffsetY = data.parts[startPart++];
            byte partType = (byte)data.parts[startPart++];

            // An even type draws an image clip: bits 3-7 pick the image and bits 1-2 give the
            // clip's own orientation, so type 0x0A uses image 1 with orientation 1. Odd types are
            // shapes: 1/3 arc outline/fill, 5 line, 7/9 rectangle outline/fill, 11/13 rounded
            // rectangle outline/fill. Any other odd type draws nothing.
            if ((partType & 0x01) == 0) {
                drawClip(g, partOffsetX, partOffsetY, (byte)((partType & 0xF8) >> 3), partIndex, (byte)((partType & 0x07) >> 1));
            } else {
                switch (partType) {
                case 1:
                case 3:
                    int arcWidth = data.arcs[partIndex * 5];
                    int arcHeight = data.arcs[partIndex * 5 + 1];
                    int arcStartAngle = data.arcs[partIndex * 5 + 2];
                    int arcArcAngle = data.arcs[partIndex * 5 + 3];
                    int arcColor = data.arcs[partIndex * 5 + 4];
                    boolean arcFill = partType == 3;

                    byte arcOrient = getOrientation();
                    if (arcOrient == 1) { // FLIP_H
                        // A mirrored box negates its offset and subtracts its size so that it
                        // covers the mirrored span. For example, x 4 with width 10 spans 4..14 and
                        // becomes -14..-4. Only the position changes; the arc angles are passed
                        // unchanged.
                        partOffsetX = -partOffsetX - arcWidth;
                    } else if (arcOrient == 2) { // FLIP_V
                        partOffsetY = -partOffsetY - arcHeight;
                    }
                    int arcRenderX = partOffsetX + getOffsetX();
                    int arcRenderY = partOffsetY + getOffsetY();
                    g.setColor(arcColor);
                    if (arcFill) {
                        g.fillArc(arcRenderX, arcRenderY, arcWidth, arcHeight, arcStartAngle, arcArcAngle);
                    } else {
                        g.drawArc(arcRenderX, arcRenderY, arcWidth, arcHeight, arcStartAngle, arcArcAngle);
                    }
                    break;
                case 5:
                    // Line from the part position to the stored end point
                    int lineIndex = partIndex * 3;
                    int lineEndX = data.lines[lineIndex];
                    int lineEndY = data.lines[lineIndex + 1];
                    int lineColor = data.lines[lineIndex + 2];
                    int lineStartX = partOffsetX;
                    int lineStartY = partOffsetY;
                    byte lineOrient = getOrientation();
                    if (lineOrient == 1) { // FLIP_H
                        // A line has no size to subtract, so on the flipped axis both endpoints
                        // are simply negated.
                        lineStartX = -lineStartX;
                        lineEndX = -lineEndX;
                    } else if (lineOrient == 2) { // FLIP_V
                        lineStartY = -lineStartY;
                        lineEndY = -lineEndY;
                    }
                    int lineRenderX1 = lineStartX + getOffsetX();
                    int lineRenderX2 = lineEndX + getOffsetX();
                    int lineRenderY1 = lineStartY + getOffsetY();
                    int lineRenderY2 = lineEndY + getOffsetY();
                    g.setColor(lineColor);
                    g.drawLine(lineRenderX1, lineRenderY1, lineRenderX2, lineRenderY2);
                    break;
                case 7:
                case 9:
                    int rectIndex = partIndex * 3;
                    int rectWidth = data.rects[rectIndex];
                    int rectHeight = data.rects[rectIndex + 1];
                    int rectColor = data.rects[rectIndex + 2];
                    boolean rectFill = partType == 9;

                    g.setColor(rectColor);
                    byte rectOrient = getOrientation();
                    if (rectOrient == 1) { // FLIP_H
                        // Rectangles follow the same negate-and-subtract rule as arcs.
                        partOffsetX = -partOffsetX - rectWidth;
                    } else if (rectOrient == 2) { // FLIP_V
                        partOffsetY = -partOffsetY - rectHeight;
                    }
                    int rectRenderX = partOffsetX + getOffsetX();
                    int rectRenderY = partOffsetY + getOffsetY();
                    if (rectFill) {
                        g.fillRect(rectRenderX, rectRenderY, rectWidth, rectHeight);
                    } else {
                        g.drawRect(rectRenderX, rectRenderY, rectWidth, rectHeight);
                    }
                    break;
                case 11:
                case 13:
                    int roundRectIndex = partIndex * 5;
                    int roundRectWidth = data.roundRects[roundRectIndex];
                    int roundRectHeight = data.roundRects[roundRectIndex + 1];
                    int roundRectArcWidth = data.roundRects[roundRectIndex + 2];
                    int roundRectArcHeight = data.roundRects[roundRectIndex + 3];
                    int roundRectColor = data.roundRects[roundRectIndex + 4];
                    boolean roundRectFill = partType == 13;

                    byte roundRectOrient = getOrientation();
                    if (roundRectOrient == 1) { // FLIP_H
                        partOffsetX = -partOffsetX - roundRectWidth;
                    } else if (roundRectOrient == 2) { // FLIP_V
                        partOffsetY = -partOffsetY - roundRectHeight;
                    }
                    int roundRectRenderX = partOffsetX + getOffsetX();
                    int roundRectRenderY = partOffsetY + getOffsetY();
                    g.setColor(roundRectColor);
                    if (roundRectFill) {
                        g.fillRoundRect(roundRectRenderX, roundRectRenderY, roundRectWidth, roundRectHeight, roundRectArcWidth, roundRectArcHeight);
                    } else {
                        g.drawRoundRect(roundRectRenderX, roundRectRenderY, roundRectWidth, roundRectHeight, roundRectArcWidth, roundRectArcHeight);
                    }
                    break;
                }
            }

            // Restores clip state
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    /**
     * Renders a clip tile.
     */
    private void drawClip(Graphics g, int drawX, int drawY, byte image, int clip, byte orientation) {
        // Computes the clip rectangle
        int clipIdx = clip * 4;
        // Each clip has four values describing its rectangle in the source sheet: x, y, width and
        // height.
        int rectX = data.clips[clipIdx++];
        int rectY = data.clips[clipIdx++];
        short rectW = data.clips[clipIdx++];
        short rectH = data.clips[clipIdx];

        // Combines orientation
        byte newOrient = 0;
        byte parentOrient = getOrientation();
        // Equal orientations cancel and give 0. If one side is 0, the sum gives the other side's
        // flip. For example, clip 1 with player 0 gives 1, and clip 1 with player 1 gives 0. Clip
        // 1 with player 2 prints a message and the tile is skipped.
        if (orientation == parentOrient) {
            newOrient = 0;
        } else if (orientation != 0 && parentOrient != 0) {
            System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
            return;
        } else {
            newOrient = (byte)(orientation + parentOrient);
        }

        // Mirrors the tile position for the player's orientation
        if (parentOrient == 1) { // FLIP_H
            // The tile's position is mirrored by the player's orientation alone, using the shape
            // rule. The combined orientation only chooses which flipped image to draw from.
            drawX = -drawX - rectW;

        } else if (parentOrient == 2) { // FLIP_V
            drawY = -drawY - rectH;
        }

        // With split clips, each image entry is a table of pre-cut tiles. A tile is indexed by its
        // clip number minus the image's first clip index, then by orientation. Any failure is
        // printed and that tile is skipped.
        if (data.splitClips) {
            try {
                g.drawImage(
                        ((Image[][])data.images.elementAt(image))[clip - data.firstClipIndices[image]][newOrient],
                        drawX + getOffsetX(),
                        drawY + getOffsetY(),
                        Graphics.LEFT | Graphics.TOP);
            } catch (Exception e) {
                System.out.println("Error rendering clips " + e + "  orientation" + newOrient + " " + image);
            }
        } else {
            // Here the entry holds the whole sheet once per orientation, and the tile is cut out
            // by clipping.
            Image[] transImages = ((Image[])data.images.elementAt(image));
            // Mirrors the source rectangle inside the flipped image
            if (newOrient == 1) { // FLIP_H
                // In a flipped sheet the source rectangle sits at the mirrored spot. For example,
                // a sheet of width 100 with clip x 10 and width 20 gives x 70.
                rectX = transImages[0].getWidth() - rectW - rectX;
            } else if (newOrient == 2) { // FLIP_V
                rectY = transImages[0].getHeight() - rectH - rectY;
            }
            // Converts to screen position
            drawX += getOffsetX();
            drawY += getOffsetY();
            // Renders clip
            g.clipRect(drawX, drawY, rectW, rectH);
            // clipRect intersects the current clip with the tile, and the sheet is shifted by the
            // source position so that the tile lands on the draw point. paint restores the clip
            // afterwards.
            g.drawImage(transImages[newOrient], drawX - rectX, drawY - rectY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Abstract methods for offset and orientation.
     */
    protected abstract int getOffsetX();
    /**
     * getOffsetX and getOffsetY give the screen point that every part offset and line endpoint is
     * added to.
     */
    protected abstract int getOffsetY();
    /**
     * This receives each new frame's step, already negated on the mirrored axis.
     */
    protected abstract void applyOffset(int offsetX, int offsetY);
    /**
     * Orientation is read on every shape, clip and step, so a change takes effect on the next
     * paint or advance.
     */
    protected abstract byte getOrientation();
}
