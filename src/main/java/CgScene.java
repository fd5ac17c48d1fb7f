/*
 * Runs a two-stage cutscene. Stage 0 loads a background and an animation set and starts an Entity
 * on animation 0 at frame 3. update steps the Entity until its last frame, then releases stage 0
 * and loads stage 1, which plays from frame 0 with no background. On stage 1's last frame, update
 * asks the game's scene to change state with a fade.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CgScene {

    private LevelData animData;
    private Entity player;
    private Image background;
    /**
     * stage starts at 0, and update raises it to 1 when the first animation ends.
     */
    private int stage;

    public CgScene() {
        loadStage();
    }

    private void loadStage() {
        switch (stage) {
        case 0:
            background = GameUtil.loadImage("cg1/back");

            try {
                animData = LevelData.load("/cg1/cg1.anu", false, ImageLoader.getInstance());
            } catch (Exception e) {
                System.out.println("error!");
            }

            player = new Entity(animData, 120, 160);
            // The loop frame is set separately because play leaves it alone. update stops stepping
            // on the last frame, so the loop is never reached from here.
            player.setLoopFrame(0);
            player.play(0);
            // Stage 0 starts on its fourth frame, skipping frames 0-2.
            player.setFrame(3);
            break;
        case 1:
            try {
                animData = LevelData.load("/cg2/cg2.anu", false, ImageLoader.getInstance());
            } catch (Exception e) {
                System.out.println("error!");
            }

            player = new Entity(animData, 120, 160);
            player.setLoopFrame(0);
            player.play(0);
            break;
        }

    }

    /**
     * The references are dropped so the finished stage's data can be collected before the next
     * stage loads.
     */
    public final void release() {
        player = null;
        animData = null;
        if (background != null) {
            background = null;
        }

    }

    public final void draw(Graphics g) {
        try {
            // Only stage 0 has a background, since release clears it before stage 1 loads.
            if (stage == 0) {
                DrawUtil.drawImage(g, background, 0, 0, 0);
            }

            if (player == null) {
                return;
            }

            player.paint(g);
        } catch (Exception e) {
            System.out.println("Exception in drawCG : ");
            System.out.println("imgCG1Back == null : " + (background == null));
            System.out.println("animationPlayer == null : " + (player == null));
        }
    }

    public final void update() {
        if (player != null) {
            switch (stage) {
            case 0:
                // The Entity steps while it is before its last frame. Once there, stage 0 is
                // replaced in place by stage 1.
                if (player.getFrameIndex() < player.getFrameCount() - 1) {
                    player.advance();
                } else {
                    release();
                    stage++;
                    loadStage();
                }
                break;
            case 1:
                if (player.getFrameIndex() < player.getFrameCount() - 1) {
                    player.advance();
                } else {
                    // This request repeats on every update for as long as stage 1 stays on its
                    // last frame.
                    _Project.instance.gameCanvas.scene.setStateAndFade((byte) 2, 6);
                }
                break;
            }
        }

    }

}
