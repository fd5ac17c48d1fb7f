/*
 * Draws every screen of a card game on a 240 by 320 canvas, turns key presses and taps into calls
 * on a shared Battle object, and advances per-tick timers and screen transitions. Screen changes
 * go through changeState, which drops the images of the state being left before it loads those of
 * the new one; the table's own images are loaded and dropped separately, by the loading screen and
 * releaseGame. setStateAndFade does not change the state at once: it stores Battle.fadeTarget and
 * starts a transition, and updateFrame calls changeState when the closing half ends, then plays
 * the pattern in reverse. Input stored by setKeyCode, setKeyReleaseCode and setTouchPoint is
 * consumed and cleared by handleInput, which maps taps to key codes and then dispatches by state.
 * attachGame must run first, since it sets game and allocates the face and item arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing uses absolute pixels for a 240 by 320 screen, and screens are told apart only by the
 * byte in Battle.currentState: 5 is drawn by drawGameTable, 6 by drawMenu, 7 by drawSettings, 8 by
 * drawHelp, 9 by drawAbout, 10 by drawLoading, 12 by drawCredits and 13 by drawRestartPrompt,
 * while 0 to 4 and 11 are drawn inline in paint.
 */
public final class GameView {
    /**
     * Set by paint from its argument before anything is drawn; every private draw helper reads
     * this field, so those helpers must only be reached from paint.
     */
    private Graphics graphics;
    /**
     * The shared game model; nearly all values that drive drawing and input, such as cursors,
     * flags, the current command and the player arrays, live there and are read and written
     * directly.
     */
    private Battle game;
    /**
     * Page of the free-play setup screen, state 4: 1 while one of 13 characters is chosen, 2 while
     * one of 5 places is chosen. The cover sets it to 1 on entry and handleInput switches between
     * the two.
     */
    private byte subState;

    /**
     * Mode chosen on the cover: 0 after cover option 0, 1 after option 1, -1 before either. It is
     * read when a match ends to decide whether record 4 is saved and where the game returns, and
     * by the loading screen to decide whether setupFreePlay runs.
     */
    public static byte pendingMode = (byte) -1;
    private Image coverArrow;
    private Image coverBackground;
    private Image coverText;
    private Image numberDigits;
    private Image optionWord1;
    private Image optionWord2;
    private Image titleImage;
    private Image dialogBoard1;
    private Image dialogBoard2;
    private Image buttonIn;
    private Image buttonOut;
    private Image buttonWord2;
    private Image arrowImage;
    private Image frameImage;
    private Image menuWord;
    private Image numberImage1;
    private Image xImage;
    private Image tableImage;
    private Image mapArrow;
    private Image mapBackground;
    private Image mapText;
    private Image placeImage;
    private Image deskImage;
    private Image cardBack;
    private Image cardBody;
    private Image cardDeal;
    private Image cardNpc;
    private Image cardValue;
    private Image uiBoard1;
    private Image uiBoard2;
    private Image uiBoard3;
    private Image uiBoard4;
    private Image uiButtonWord1;
    private Image uiButtonWord2;
    private Image uiButtonWord3;
    private Image uiLord;
    private Image uiNumber;
    private Image uiPoint;
    private Image uiWord1;
    private Image uiWord2;
    private Image uiWord3;
    private Image uiItemBan;
    private Image uiItemBoard;
    private Image uiItemPoint;
    private Image uiItemText;
    private Image uiItemWord;
    private Image scoreResult;
    private Image scoreWord;
    private Image speakTop;
    private Image speakBottom;
    private Image speakArrow;
    private Image nameRole;
    /**
     * Item images indexed by item number minus 1; attachGame allocates 25 slots in each array and
     * loadItemRes and unloadItemRes fill or clear one slot at a time.
     */
    private Image[] itemIcons;
    private Image[] itemNames;
    /**
     * One sprite definition shared by all entries of flipSequences; states 5 and 6 build it from
     * the same button sheet.
     */
    private SpriteAnimation flipSprite;
    /**
     * Button animations: in state 5 the single entry is the score panel button, in state 6 there
     * is one per menu row. Animation 0 plays first and updateFrame switches an entry to animation
     * 1 when 0 has ended; labels are drawn only during animation 1.
     */
    public SpriteSequence[] flipSequences;
    public SpriteSequence effectBomb;
    public SpriteSequence effectItem;
    /**
     * Face sprites for 13 characters, slot = face number minus 1, filled by loadFaceRes and
     * cleared by unloadFaceRes; faceRenderers wraps each in a SpriteSequence that drawStoryDialog
     * draws.
     */
    private SpriteAnimation[] faceAnims;
    public SpriteSequence[] faceRenderers;
    private CgScene openingScene;
    private Game introScreen;
    private Image sideArrow = null;
    private LevelData logoAnimation;
    private Entity logoPlayer;
    private Image logoImage;
    private Image coverLogo;
    private Image soundAskImage;
    private Image exitBack;
    /**
     * Logo screen step: 0 shows the sound prompt, 1 plays the logo animation one frame per paint,
     * and 2 starts music if it is on and moves to state 11.
     */
    private int logoStep;
    /**
     * Cover sub-screens: confirmExit shows the exit question, and showingMoreGames, set from that
     * question with -6, replaces the cover with a closing page. Both paint and handleInput check
     * showingMoreGames first.
     */
    private boolean showingMoreGames;
    private boolean confirmExit;
    private String endInfoText;
    private String[] endInfoLines;
    /**
     * Credits scroll: endInfoGap is pixels per frame, endInfoMaxScroll the frame at which
     * updateFrame leaves the credits, and endInfoScroll the current offset worked out in
     * drawCredits.
     */
    private int endInfoGap;
    private int endInfoMaxScroll;
    private int endInfoScroll;
    private Image freePlayImage = null;
    private String playerInfoText = null;
    private String[] playerInfoLines = null;
    private Image[] placeImages = null;
    private Image restartPrompt = null;
    private Image startLabel = null;
    /**
     * transitionType selects the pattern drawTransition draws, transitionCount is the tick at
     * which one half is complete, and transitionReverse marks the opening half that uncovers the
     * new screen.
     */
    private byte transitionType;
    private boolean transitioning;
    private boolean transitionReverse;
    private int transitionCount;
    /**
     * Cell size in pixels of the stripe or grid pattern; stripeA and stripeB are how many pixels a
     * vertical or horizontal stripe grows per tick.
     */
    private int cellW;
    private int cellH;
    private int stripeA;
    private int stripeB;
    private int transitionSpare;
    private int transitionTick;
    /**
     * Pending input written by the setters and consumed by handleInput; 0 means nothing pending,
     * so every input path resets these to 0 once it has acted.
     */
    private int keyCode;
    private int keyReleaseCode;
    private int touchX;
    private int touchY;
    /**
     * Ticks a direction key has been held on the table; updateFrame repeats the card cursor move
     * once it passes 4, and a key release sets it back to 0.
     */
    private byte scrollDelay;
    /**
     * Counts ticks once the score panel button has started; drawGameTable moves the side arrows 4
     * pixels whenever it is a multiple of 5.
     */
    private byte flipTimer;
    /**
     * Ticks since the last chance of table chatter; updateFrame resets it every 51 ticks.
     */
    private int eventTimer;
    /**
     * Set by pauseGame; while set, paint shows only the resume line, updateFrame returns at once
     * and handleInput waits for a select key or a tap.
     */
    private boolean interrupted;
    /**
     * Set once the score panel has fully slid in; from then on the select key acts on the panel
     * rows in handleGameKeys instead of on the match.
     */
    private boolean flipStarted;
    private Image[] previewImages;
    /**
     * Opened through Battle.openUrl from the showingMoreGames page and from cover option 2, each
     * time followed by a quit.
     */
    private String officialUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Ticks the human seat has had the turn to play with no target chosen; after 100 an opponent
     * says a line and it restarts at 0.
     */
    public int idleTimer;
    /**
     * Deal counter, counted down once per tick by updateFrame while game.cmd is 1; drawGameTable
     * draws stepCount / 10 + 1 cards in the pile, so the pile shrinks as dealing goes on.
     */
    public int stepCount;
    /**
     * Seat that receives the next dealt card, rotated by Battle.rotateIndex on each deal tick;
     * drawGameTable also uses it to place the card in flight.
     */
    public int spinIndex;
    /**
     * Ticks the current speech bubble has been shown; updateFrame hides it after 21.
     */
    public int speakTimer;
    /**
     * Score panel animation: panelDelay waits 10 ticks, then panelSlide grows by 24 per tick up to
     * 240. The panel is drawn at x = 240 - panelSlide, so it slides in from the right edge.
     */
    public int panelSlide;
    public int panelDelay;

    /**
     * Must run before any other method, since every path reads game. It allocates 13 face slots
     * and 25 item slots, then enters state 0 through changeState, which first releases whatever
     * state Battle.currentState names at that moment.
     */
    public final void attachGame(Battle battle) {
        game = battle;
        faceAnims = new SpriteAnimation[13];
        faceRenderers = new SpriteSequence[13];
        itemIcons = new Image[25];
        itemNames = new Image[25];
        // Entering state 0 loads the logo assets and resets game.frame and logoStep to 0.
        changeState((byte) 0);
        game.direction = 3;
    }

    /**
     * Tears down a match: place images, each player's labels and face sprite, the players array,
     * speech bubble images, the card and board images loaded by the loading screen, both effects,
     * and sounds 1 and 2. changeState calls it whenever state 3 is entered, so it must cope with
     * no match having been played; the null check on players covers that.
     */
    public final void releaseGame() {
        unloadPlaceRes();
        if (game.players != null) {
            for (int i = 0; i < game.playerCount; i++) {
                GameState player;
                // Labels are cleared entry by entry and the player's view detached before the
                // player slot itself is set to null.
                if ((player = game.players[i]).labels != null) {
                    for (int j = 0; j < player.labels.length; j++) {
                        player.labels[j] = null;
                    }
                    player.labels = null;
                }
                player.view = null;
                // The player's mode is used as the 1-based face slot, so each player needs a mode
                // from 1 to 13 here; mode 0 would index slot -1.
                unloadFaceRes((int) game.players[i].mode);
                game.players[i] = null;
            }
            game.players = null;
        }
        GameView view = this;
        speakArrow = null;
        view.speakBottom = null;
        view.speakTop = null;
        // Collection runs between the speech images and the larger card and board set, and again
        // after the second batch.
        System.gc();
        GameView view1 = this;
        cardBack = null;
        view1.cardBody = null;
        view1.cardDeal = null;
        view1.cardNpc = null;
        view1.cardValue = null;
        view1.uiBoard1 = null;
        view1.uiBoard2 = null;
        view1.uiBoard3 = null;
        view1.uiBoard4 = null;
        view1.uiButtonWord1 = null;
        view1.uiButtonWord2 = null;
        view1.uiButtonWord3 = null;
        view1.uiItemBan = null;
        view1.uiItemText = null;
        view1.uiLord = null;
        view1.uiNumber = null;
        view1.uiPoint = null;
        view1.uiWord1 = null;
        view1.uiWord2 = null;
        view1.uiWord3 = null;
        view1.buttonIn = null;
        view1.numberImage1 = null;
        view1.effectBomb = null;
        view1.effectItem = null;
        System.gc();
        // Clearing confirmFlag matters because drawGameTable draws effectItem whenever that flag
        // is set, and effectItem has just been set to null.
        game.hideSpeech();
        game.confirmFlag = false;
        game.releaseSound((byte) 1);
        game.releaseSound((byte) 2);
        // The score images are released here only while the score panel is up; unloadScoreRes also
        // clears nameRole.
        if (game.playerLocked) {
            unloadScoreRes();
        }
        game.endAction();
    }

    /**
     * Despite its name, delay is the pattern number stored as transitionType, and callers pass
     * GameUtil.randomInt(5) + 1 or 6. No state changes here: updateFrame calls changeState with
     * Battle.fadeTarget once the closing half has run, then plays the same pattern in reverse.
     */
    public final void setStateAndFade(byte state, int delay) {
        Battle.fadeTarget = state;
        startTransition(delay, false);
        System.out.println(new StringBuffer("SetStateAndFadeOn : ").append(state).toString());
    }

    /**
     * Switches screens. First it frees the resources of the state in Battle.currentState, then loads
     * those of newState, then hands newState to game.setState. Release comes first and runs
     * System.gc(), so the old images can be collected before the new ones load.
     */
    public final void changeState(byte newState) {
        // Leaving state 8, 9 or 10 clears the text pages that game.loadPage set up when that state
        // was entered.
        switch (Battle.currentState) {
            case 8:
                game.clearPages();
                break;
            case 9:
                game.clearPages();
                break;
            case 10:
                game.clearPages();
                break;
        }
        // The old state is released before anything is loaded, so its images can be collected
        // before the new screen's images are created.
        releaseState(Battle.currentState);
        // Entering state 3 also ends any match through releaseGame; entering 8, 9 or 10 loads text
        // page 1, 2 or 3 into the game model before the images below.
        switch (newState) {
            case 3:
                releaseGame();
                break;
            case 8:
                game.loadPage((byte) 1);
                break;
            case 9:
                game.loadPage((byte) 2);
                break;
            case 10:
                game.loadPage((byte) 3);
                break;
        }
        byte state = newState;
        GameView view = this;
        System.gc();
        switch (state) {
            case 0:
                // A failure in any of these four loads is caught and ignored, so fields after the
                // failing load keep their old value; the Entity is built either way.
                try {
                    view.coverLogo = GameUtil.loadImage("logo/cover");
                    view.logoImage = GameUtil.loadImage("logo/453543123");
                    view.logoAnimation = LevelData.load("/logo/logo.anu", false, ImageLoader.getInstance());
                    view.soundAskImage = GameUtil.loadImage("logo/soundAsk");
                } catch (Exception ex) {
                }
                view.logoPlayer = new Entity(view.logoAnimation, 120, 160);
                view.logoPlayer.setLoopFrame(-1);
                view.logoPlayer.play(0);
                // frame is reset so the logo screen's tick count starts from 0.
                view.game.frame = 0;
                view.logoStep = 0;
                break;
            case 1:
                view.introScreen = new Game();
                break;
            case 2:
                view.coverArrow = GameUtil.loadImage("cover_arrow");
                view.coverBackground = GameUtil.loadImage("cover_background");
                view.coverText = GameUtil.loadImage("cover_text");
                view.exitBack = GameUtil.loadImage("logo/exit_back");
                break;
            case 3:
                view.mapArrow = GameUtil.loadImage("select_map_arrow");
                view.mapBackground = GameUtil.loadImage("select_map_background");
                view.mapText = GameUtil.loadImage("select_map_text");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.buttonWord2 = GameUtil.loadImage("button_word2");
                view.uiItemBan = GameUtil.loadImage("ui_item_ban");
                break;
            // State 4 needs 13 character previews and descriptions, matching direction 0 to 12 on
            // the character page, and 5 place images, matching direction 0 to 4 on the place page.
            case 4: {
                view.mapText = GameUtil.loadImage("select_map_text");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.buttonWord2 = GameUtil.loadImage("button_word2");
                view.frameImage = GameUtil.loadImage("else_frame1");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.tableImage = GameUtil.loadImage("table");
                view.freePlayImage = GameUtil.loadImage("choose_freeplay");
                view.loadNameRes();
                GameView view1 = view;
                view.previewImages = new Image[13];
                for (int i = 0; i < 13; i++) {
                    view1.previewImages[i] = GameUtil.loadImage(new StringBuffer("preview").append(i + 1).toString());
                }
                // Description i is what GameUtil.between returns for the markers "[i+1]{" and "}";
                // for i = 0 the opening marker is "[1]{".
                view.playerInfoText = GameUtil.readText("info_player.bmt");
                view.playerInfoLines = new String[13];
                for (int i = 0; i < 13; i++) {
                    view.playerInfoLines[i] = GameUtil.between(view.playerInfoText,
                            new StringBuffer("[").append(i + 1).append("]{").toString(), "}", 0);
                }
                view.sideArrow = GameUtil.loadImage("else_arrow");
                view.placeImages = new Image[5];
                view.placeImages[0] = GameUtil.loadImage("liuligong");
                view.placeImages[1] = GameUtil.loadImage("house");
                view.placeImages[2] = GameUtil.loadImage("duchang");
                view.placeImages[3] = GameUtil.loadImage("office");
                view.placeImages[4] = GameUtil.loadImage("feizhai");
                break;
            }
            // State 5 builds only the single flip sequence for the score panel button; the table
            // images themselves are loaded by the loading screen in updateFrame.
            case 5:
                view.arrowImage = GameUtil.loadImage("else_arrow");
                view.frameImage = GameUtil.loadImage("else_frame1");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.flipSprite = new SpriteAnimation("ani_button_flip.sprite", GameUtil.loadImage("button_flip"));
                view.flipSequences = new SpriteSequence[1];
                view.flipSequences[0] = new SpriteSequence(view.flipSprite);
                break;
            // Five sequences, one per menu row; drawMenu draws game.menuCount of them, so
            // menuCount must not exceed 5.
            case 6:
                view.arrowImage = GameUtil.loadImage("else_arrow");
                view.frameImage = GameUtil.loadImage("else_frame1");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.buttonWord2 = GameUtil.loadImage("button_word2");
                view.menuWord = GameUtil.loadImage("menu_word");
                view.flipSprite = new SpriteAnimation("ani_button_flip.sprite", GameUtil.loadImage("button_flip"));
                view.flipSequences = new SpriteSequence[5];
                for (int i = 0; i < view.flipSequences.length; i++) {
                    view.flipSequences[i] = new SpriteSequence(view.flipSprite);
                }
                break;
            // States 7 to 9 share one image set. State 10 has no case, because updateFrame loads
            // its images step by step while the loading screen runs.
            case 7:
            case 8:
            case 9:
                view.frameImage = GameUtil.loadImage("else_frame1");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.buttonWord2 = GameUtil.loadImage("button_word2");
                view.numberDigits = GameUtil.loadImage("number");
                view.optionWord1 = GameUtil.loadImage("option_word1");
                view.optionWord2 = GameUtil.loadImage("option_word2");
                view.tableImage = GameUtil.loadImage("table");
                view.titleImage = GameUtil.loadImage("title");
                view.sideArrow = GameUtil.loadImage("else_arrow");
                break;
            case 11:
                view.openingScene = new CgScene();
                break;
            // Credits text is wrapped to 200 pixels, and endInfoMaxScroll is the frame at which
            // the last line has left the top. With 30 lines, a font height of 16 and a gap of 2
            // that is (480 + 320) / 2 = 400 frames.
            case 12:
                view.endInfoText = GameUtil.readText("info_end.bmt");
                view.endInfoLines = GameUtil.wrapText(view.endInfoText, GameScreen.font, 200);
                view.endInfoGap = 2;
                view.endInfoMaxScroll = (view.endInfoLines.length * GameScreen.fontHeight + 320) / view.endInfoGap;
                break;
            case 13:
                view.frameImage = GameUtil.loadImage("else_frame1");
                view.buttonOut = GameUtil.loadImage("button_out");
                view.buttonWord2 = GameUtil.loadImage("button_word2");
                view.numberDigits = GameUtil.loadImage("number");
                view.optionWord1 = GameUtil.loadImage("option_word1");
                view.optionWord2 = GameUtil.loadImage("option_word2");
                view.tableImage = GameUtil.loadImage("table");
                view.titleImage = GameUtil.loadImage("title");
                view.sideArrow = GameUtil.loadImage("else_arrow");
                view.restartPrompt = GameUtil.loadImage("restart_or_not");
                view.startLabel = GameUtil.loadImage("startgame");
                break;
        }
        // The game model is told the new state only after its images have been loaded.
        game.setState(newState);
    }

    /**
     * Drops the references changeState loaded for the same state, then runs the collector. It must
     * get the state being left: cases 1, 5, 6 and 11 dereference introScreen, flipSequences or
     * openingScene, which exist only while that state is active.
     */
    private void releaseState(byte state) {
        switch (state) {
            case 0:
                logoPlayer = null;
                logoAnimation = null;
                coverLogo = null;
                logoImage = null;
                soundAskImage = null;
                break;
            // The intro's player and animation are cleared before the screen object itself is
            // dropped.
            case 1: {
                Game screen;
                (screen = this.introScreen).player = null;
                screen.animation = null;
                this.introScreen = null;
                break;
            }
            case 2:
                coverArrow = null;
                coverBackground = null;
                coverText = null;
                exitBack = null;
                break;
            case 3:
                mapArrow = null;
                mapBackground = null;
                mapText = null;
                buttonOut = null;
                buttonWord2 = null;
                uiItemBan = null;
                break;
            case 4: {
                frameImage = null;
                buttonOut = null;
                buttonWord2 = null;
                numberDigits = null;
                optionWord1 = null;
                optionWord2 = null;
                tableImage = null;
                titleImage = null;
                freePlayImage = null;
                sideArrow = null;
                unloadNameRes();
                previewImages = null;
                placeImages = null;
                mapText = null;
                break;
            }
            // State 5 builds a single sequence, so only entry 0 is cleared; state 6 clears all
            // five.
            case 5:
                arrowImage = null;
                frameImage = null;
                buttonOut = null;
                flipSprite = null;
                flipSequences[0] = null;
                flipSequences = null;
                break;
            case 6:
                arrowImage = null;
                frameImage = null;
                buttonOut = null;
                buttonWord2 = null;
                menuWord = null;
                flipSprite = null;
                for (int i = 0; i < flipSequences.length; i++) {
                    flipSequences[i] = null;
                }
                flipSequences = null;
                break;
            case 7:
            case 8:
            case 9:
                frameImage = null;
                buttonOut = null;
                buttonWord2 = null;
                numberDigits = null;
                optionWord1 = null;
                optionWord2 = null;
                tableImage = null;
                titleImage = null;
                sideArrow = null;
                break;
            case 11:
                // The scene's own release runs before the reference is dropped.
                openingScene.release();
                openingScene = null;
                break;
            case 12:
                endInfoText = null;
                endInfoLines = null;
                break;
            case 13:
                frameImage = null;
                buttonOut = null;
                buttonWord2 = null;
                numberDigits = null;
                optionWord1 = null;
                optionWord2 = null;
                tableImage = null;
                titleImage = null;
                sideArrow = null;
                restartPrompt = null;
                startLabel = null;
                break;
        }
        System.gc();
    }

    /**
     * index is 1-based, 1 to 13, and picks both the file names and slot index - 1. A failure in
     * either constructor is printed and swallowed, so faceAnims can end up set while faceRenderers
     * keeps its previous entry.
     */
    public final void loadFaceRes(int index) {
        System.gc();
        try {
            faceAnims[index - 1] = new SpriteAnimation(new StringBuffer("ani_face").append(index).append(".sprite").toString(),
                    GameUtil.loadImage(new StringBuffer("face").append(index).toString()));
            faceRenderers[index - 1] = new SpriteSequence(faceAnims[index - 1]);
            return;
        } catch (Exception ex) {
            System.out.println("Exception in createFaceRes : ");
            System.out.println(new StringBuffer("n : ").append(index).toString());
            return;
        }
    }

    /**
     * Clears slot index - 1 in both arrays; releaseGame calls it with each player's mode.
     */
    public final void unloadFaceRes(int index) {
        faceAnims[index - 1] = null;
        faceRenderers[index - 1] = null;
        System.gc();
    }

    /**
     * place and desk pick image names by number, for example place 3 and desk 2 load "place3" and
     * "desk2". On failure only place is printed, and placeImage may already be replaced while
     * deskImage keeps its old image.
     */
    public final void loadPlaceRes(int place, int desk) {
        System.gc();
        try {
            placeImage = GameUtil.loadImage(new StringBuffer("place").append(place).toString());
            deskImage = GameUtil.loadImage(new StringBuffer("desk").append(desk).toString());
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("i : ").append(place).toString());
            return;
        }
    }

    public final void unloadPlaceRes() {
        placeImage = null;
        deskImage = null;
        System.gc();
    }

    /**
     * Score panel images plus nameRole, which the panel uses for the player names.
     */
    public final void loadScoreRes() {
        System.gc();
        scoreResult = GameUtil.loadImage("score_result");
        scoreWord = GameUtil.loadImage("score_word");
        loadNameRes();
    }

    /**
     * nameRole is one field shared by the free-play screen, the score panel and the item board, so
     * unloadScoreRes, unloadItemBoardRes and releaseState(4) each clear it for all three.
     */
    public final void unloadScoreRes() {
        scoreResult = null;
        scoreWord = null;
        unloadNameRes();
        System.gc();
    }

    private void loadNameRes() {
        System.gc();
        nameRole = GameUtil.loadImage("name_role");
    }

    private void unloadNameRes() {
        nameRole = null;
        System.gc();
    }

    /**
     * buttonWord2 is the same field drawButtons uses for the soft-key labels, so
     * unloadItemBoardRes clears it as well.
     */
    public final void loadItemBoardRes() {
        System.gc();
        buttonWord2 = GameUtil.loadImage("button_word2");
        xImage = GameUtil.loadImage("else_x");
        uiItemBoard = GameUtil.loadImage("ui_item_board");
        uiItemPoint = GameUtil.loadImage("ui_item_point");
        uiItemWord = GameUtil.loadImage("ui_item_word");
        loadNameRes();
    }

    public final void unloadItemBoardRes() {
        unloadNameRes();
        buttonWord2 = null;
        xImage = null;
        uiItemBoard = null;
        uiItemPoint = null;
        uiItemWord = null;
        System.gc();
    }

    /**
     * index is the 1-based item number, up to 25; for example 3 loads "item_icon3" and
     * "item_name3" into slot 2.
     */
    public final void loadItemRes(byte index) {
        System.gc();
        itemIcons[index - 1] = GameUtil.loadImage(new StringBuffer("item_icon").append(index).toString());
        itemNames[index - 1] = GameUtil.loadImage(new StringBuffer("item_name").append(index).toString());
    }

    public final void unloadItemRes(byte index) {
        System.gc();
        itemIcons[index - 1] = null;
        itemNames[index - 1] = null;
    }

    /**
     * Board images for drawStoryDialog.
     */
    public final void loadDialogRes() {
        System.gc();
        dialogBoard1 = GameUtil.loadImage("dialog_board1");
        dialogBoard2 = GameUtil.loadImage("dialog_board2");
    }

    public final void unloadDialogRes() {
        dialogBoard1 = null;
        dialogBoard2 = null;
        System.gc();
    }

    /**
     * Draws one page of the list game.labels2[game.drawCount]: at most game.level2 lines from
     * game.cursor on, one font height apart. align chooses how the block is offset from (x, y)
     * using game.listWidth and the page height; align values with no case leave it at (x, y).
     */
    private void drawTextPage(int x, int y, int align) {
        int offsetX = 0;
        int offsetY = 0;

        // visibleCount is min(level2, list length), counted over the whole list and not from
        // cursor, so a short last page is still offset as if it were full. With level2 3 and font
        // height 16, align 6 moves the block up by 24.
        int visibleCount;
        if (game.labels2[game.drawCount].length > game.level2) {
            visibleCount = game.level2;
        } else {
            visibleCount = game.labels2[game.drawCount].length;
        }

        // Each align value shifts by 0, half or all of listWidth across and by 0, half or all of
        // the page height down; for example 3 centres the block on (x, y) and 40 puts its right
        // and bottom edges there.
        switch (align) {
            case 17:
                offsetX = 0 - (game.listWidth >> 1);
                break;
            case 24:
                offsetX = 0 - game.listWidth;
                break;
            case 10:
                offsetX = 0 - game.listWidth;
                offsetY = 0 - ((visibleCount * GameScreen.fontHeight) >> 1);
                break;
            case 40:
                offsetX = 0 - game.listWidth;
                offsetY = 0 - (visibleCount * GameScreen.fontHeight);
                break;
            case 3:
                offsetX = 0 - (game.listWidth >> 1);
                offsetY = 0 - ((visibleCount * GameScreen.fontHeight) >> 1);
                break;
            case 36:
                offsetY = 0 - (visibleCount * GameScreen.fontHeight);
                break;
            case 6:
                offsetY = 0 - ((visibleCount * GameScreen.fontHeight) >> 1);
                break;
            case 33:
                offsetX = 0 - (game.listWidth >> 1);
                offsetY = 0 - (visibleCount * GameScreen.fontHeight);
                break;
        }

        for (int i = game.cursor;
                i < game.cursor + game.level2 && i < game.labels2[game.drawCount].length;
                i++) {
            DrawUtil.drawText(
                    graphics,
                    game.labels2[game.drawCount][i],
                    x + offsetX,
                    y + offsetY + (i - game.cursor) * GameScreen.fontHeight,
                    0,
                    0);
        }
    }

    /**
     * Soft-key labels at the bottom corners: the button image is drawn with transform code 4 on
     * the left and plainly on the right, each with one 28 by 14 cell of a word strip. State 0 uses
     * two text labels instead, and states with no case draw nothing.
     */
    private void drawButtons() {
        switch (Battle.currentState) {
            case 0:
                DrawUtil.drawOutlinedText(graphics, "\u5f00\u542f", 2, 318 - GameScreen.fontHeight, 15856442, 8599592, 0);
                DrawUtil.drawOutlinedText(graphics, "\u5173\u95ed", 238, 318 - GameScreen.fontHeight, 15856442, 8599592, 24);
                break;
            // buttonWord2 cells are chosen by source x: 0 for the left label, 28 for the right
            // label and 56 for the centre label drawn in state 5.
            case 3:
                DrawUtil.drawImageTransformed(graphics, buttonOut, 2, 318 - buttonOut.getHeight(), (byte) 4, 20);
                DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 6, 319 - buttonOut.getHeight(), 0, 0, 28, 14, 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 207, 319 - buttonOut.getHeight(), 28, 0, 28, 14, 20);
                break;
            case 4:
                DrawUtil.drawImageTransformed(graphics, buttonOut, 2, 318 - buttonOut.getHeight(), (byte) 4, 20);
                DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 6, 319 - buttonOut.getHeight(), 0, 0, 28, 14, 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 207, 319 - buttonOut.getHeight(), 28, 0, 28, 14, 20);
                break;
            // State 5 has three layouts: the item board, the player's turn to play (cmd 5), and
            // seat 0's bid turn with active set (cmd 3), which shows only the right button.
            case 5:
                if (game.itemBoardOpen) {
                    DrawUtil.drawImageTransformed(graphics, buttonOut, 2, 318 - buttonOut.getHeight(), (byte) 4, 20);
                    DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                    // The centre button appears only while more text pages remain; with 7 lines
                    // and level2 3 it shows for cursor 0 and 3 and is hidden at 6.
                    if (game.cursor < game.labels2[game.drawCount].length - game.level2) {
                        DrawUtil.drawImage(graphics, buttonIn, 120, 318 - buttonIn.getHeight(), 17);
                    }
                    DrawUtil.drawImageAnchored(graphics, buttonWord2, 6, 319 - buttonOut.getHeight(), 0, 0, 28, 14, 20);
                    DrawUtil.drawImageAnchored(graphics, buttonWord2, 207, 319 - buttonOut.getHeight(), 28, 0, 28, 14, 20);
                    if (game.cursor < game.labels2[game.drawCount].length - game.level2) {
                        DrawUtil.drawImageAnchored(graphics, buttonWord2, 120, 319 - buttonIn.getHeight(), 56, 0, 28, 14, 17);
                    }
                } else if (game.cmd == 5) {
                    DrawUtil.drawImageTransformed(graphics, buttonOut, 2, 318 - buttonOut.getHeight(), (byte) 4, 20);
                    DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                    DrawUtil.drawImage(graphics, buttonIn, 120, 318 - buttonIn.getHeight(), 17);
                    // Scans the first players[0].length entries of game.selected; if any card is
                    // chosen the centre label uses the cell at x 0 of uiButtonWord2, otherwise the
                    // one at x 28.
                    boolean anySelected = false;
                    for (int i = 0; i < game.players[0].length; i++) {
                        if (game.selected[i]) {
                            anySelected = true;
                            break;
                        }
                    }
                    if (anySelected) {
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord3, 6, 319 - buttonOut.getHeight(), 29, 13, 27, 14, 20);
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord2, 120, 319 - buttonIn.getHeight(), 0, 0, 28, 14, 17);
                    } else {
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord3, 6, 319 - buttonOut.getHeight(), 29, 13, 27, 14, 20);
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord2, 120, 319 - buttonIn.getHeight(), 28, 0, 28, 14, 17);
                    }
                    // The right label cell depends on game.active: x 54 when set, x 81 when clear.
                    if (game.active) {
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord1, 207, 319 - buttonOut.getHeight(), 54, 0, 27, 14, 20);
                    } else {
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord1, 207, 319 - buttonOut.getHeight(), 81, 0, 27, 14, 20);
                    }
                } else if (game.cmd == 3 && game.current == 0 && game.active) {
                    DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                    DrawUtil.drawImageAnchored(graphics, uiButtonWord1, 207, 319 - buttonOut.getHeight(), 54, 0, 27, 14, 20);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
                DrawUtil.drawImageTransformed(graphics, buttonOut, 2, 318 - buttonOut.getHeight(), (byte) 4, 20);
                DrawUtil.drawImage(graphics, buttonOut, 238 - buttonOut.getWidth(), 318 - buttonOut.getHeight(), 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 6, 319 - buttonOut.getHeight(), 0, 0, 28, 14, 20);
                DrawUtil.drawImageAnchored(graphics, buttonWord2, 207, 319 - buttonOut.getHeight(), 28, 0, 28, 14, 20);
                break;
        }
    }

    /**
     * Panel with a decorated border: the interior is filled with color, frameImage is drawn at the
     * four corners with transform codes 0, 4, 6 and 2, and fixed-colour stripes run along the
     * edges between the corners. If frameImage is null the corner size counts as 0 and only the
     * fills are drawn.
     */
    private void drawFrame(int x, int y, int width, int height, int color) {
        int frameW;
        int frameH;
        if (frameImage != null) {
            frameW = frameImage.getWidth();
            frameH = frameImage.getHeight();
        } else {
            frameW = 0;
            frameH = 0;
        }
        // A panel too small to fit two corners across or down draws nothing at all; with a 30 by
        // 20 corner image, a width of 50 fails because 50 < 60.
        if (width < (frameW << 1) || height < (frameH << 1)) {
            return;
        }
        // The interior fill is inset by fixed amounts, 27 across and 13 down, whatever the corner
        // image's size.
        DrawUtil.fillRect(graphics, x + 27, y + 13, width - 54, height - 26, color);
        if (frameImage != null) {
            DrawUtil.drawImage(graphics, frameImage, x, y, 20);
            DrawUtil.drawImageTransformed(graphics, frameImage, x + width - frameW, y, (byte) 4, 20);
            DrawUtil.drawImageTransformed(graphics, frameImage, x, y + height - frameH, (byte) 6, 20);
            DrawUtil.drawImageTransformed(graphics, frameImage, x + width - frameW, y + height - frameH, (byte) 2, 20);
        }
        // Top and bottom get 2-pixel rows at 0, 2, 4 and 6 pixels in and then a 5-pixel row at 8;
        // left and right get 2-pixel columns at 8, 10, 12 and 14 pixels in and then an 11-pixel
        // column at 16. The colours repeat in the same order on every edge.
        DrawUtil.fillRect(graphics, x + frameW, y, width - (frameW << 1), 2, 7841941);
        DrawUtil.fillRect(graphics, x + frameW, y + height - 2, width - (frameW << 1), 2, 7841941);
        DrawUtil.fillRect(graphics, x + 8, y + frameH, 2, height - (frameH << 1), 7841941);
        DrawUtil.fillRect(graphics, x + width - 10, y + frameH, 2, height - (frameH << 1), 7841941);
        DrawUtil.fillRect(graphics, x + frameW, y + 2, width - (frameW << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameW, y + height - 4, width - (frameW << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameW, y + 6, width - (frameW << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameW, y + height - 8, width - (frameW << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + 10, y + frameH, 2, height - (frameH << 1), 3606092);
        DrawUtil.fillRect(graphics, x + width - 12, y + frameH, 2, height - (frameH << 1), 3606092);
        DrawUtil.fillRect(graphics, x + 14, y + frameH, 2, height - (frameH << 1), 3606092);
        DrawUtil.fillRect(graphics, x + width - 16, y + frameH, 2, height - (frameH << 1), 3606092);
        DrawUtil.fillRect(graphics, x + frameW, y + 4, width - (frameW << 1), 2, 16050763);
        DrawUtil.fillRect(graphics, x + frameW, y + height - 6, width - (frameW << 1), 2, 16050763);
        DrawUtil.fillRect(graphics, x + 12, y + frameH, 2, height - (frameH << 1), 16050763);
        DrawUtil.fillRect(graphics, x + width - 14, y + frameH, 2, height - (frameH << 1), 16050763);
        DrawUtil.fillRect(graphics, x + frameW, y + 8, width - (frameW << 1), 5, 4507051);
        DrawUtil.fillRect(graphics, x + frameW, y + height - 13, width - (frameW << 1), 5, 4507051);
        DrawUtil.fillRect(graphics, x + 16, y + frameH, 11, height - (frameH << 1), 4507051);
        DrawUtil.fillRect(graphics, x + width - 27, y + frameH, 11, height - (frameH << 1), 4507051);
    }

    /**
     * The same panel turned a quarter: the corner image's height is used across and its width
     * down, the corners use transform codes 7, 1, 3 and 5, and drawFrame's stripe offsets are
     * swapped between the horizontal and vertical edges. frameImage must be loaded, since it is
     * read without a null check.
     */
    private void drawFrameAlt(int x, int y, int width, int height, int color) {
        int frameW = frameImage.getWidth();
        int frameH = frameImage.getHeight();
        if (width < (frameH << 1) || height < (frameW << 1)) {
            return;
        }
        // The insets are drawFrame's swapped: 13 across and 27 down.
        DrawUtil.fillRect(graphics, x + 13, y + 27, width - 26, height - 54, 15983790);
        DrawUtil.drawImageTransformed(graphics, frameImage, x, y, (byte) 7, 20);
        DrawUtil.drawImageTransformed(graphics, frameImage, x + width - frameH, y, (byte) 1, 20);
        DrawUtil.drawImageTransformed(graphics, frameImage, x, y + height - frameW, (byte) 3, 20);
        DrawUtil.drawImageTransformed(graphics, frameImage, x + width - frameH, y + height - frameW, (byte) 5, 20);
        DrawUtil.fillRect(graphics, x + frameH, y + 8, width - (frameH << 1), 2, 7841941);
        DrawUtil.fillRect(graphics, x + frameH, y + height - 10, width - (frameH << 1), 2, 7841941);
        DrawUtil.fillRect(graphics, x, y + frameW, 2, height - (frameW << 1), 7841941);
        DrawUtil.fillRect(graphics, x + width - 2, y + frameW, 2, height - (frameW << 1), 7841941);
        DrawUtil.fillRect(graphics, x + frameH, y + 10, width - (frameH << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameH, y + height - 12, width - (frameH << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameH, y + 14, width - (frameH << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + frameH, y + height - 16, width - (frameH << 1), 2, 3606092);
        DrawUtil.fillRect(graphics, x + 2, y + frameW, 2, height - (frameW << 1), 3606092);
        DrawUtil.fillRect(graphics, x + width - 4, y + frameW, 2, height - (frameW << 1), 3606092);
        DrawUtil.fillRect(graphics, x + 6, y + frameW, 2, height - (frameW << 1), 3606092);
        DrawUtil.fillRect(graphics, x + width - 8, y + frameW, 2, height - (frameW << 1), 3606092);
        DrawUtil.fillRect(graphics, x + frameH, y + 12, width - (frameH << 1), 2, 16050763);
        DrawUtil.fillRect(graphics, x + frameH, y + height - 14, width - (frameH << 1), 2, 16050763);
        DrawUtil.fillRect(graphics, x + 4, y + frameW, 2, height - (frameW << 1), 16050763);
        DrawUtil.fillRect(graphics, x + width - 6, y + frameW, 2, height - (frameW << 1), 16050763);
        DrawUtil.fillRect(graphics, x + frameH, y + 16, width - (frameH << 1), 11, 4507051);
        DrawUtil.fillRect(graphics, x + frameH, y + height - 27, width - (frameH << 1), 11, 4507051);
        DrawUtil.fillRect(graphics, x + 8, y + frameW, 5, height - (frameW << 1), 4507051);
        DrawUtil.fillRect(graphics, x + width - 13, y + frameW, 5, height - (frameW << 1), 4507051);
    }

    /**
     * Common backdrop of the menu screens: a full-screen fill, 22-pixel bars at top and bottom,
     * and lines at y 1, 21, 23 and 297.
     */
    private void drawBackground() {
        DrawUtil.fillRect(graphics, 0, 0, 240, 320, 15895808);
        DrawUtil.fillRect(graphics, 0, 0, 240, 22, 12868875);
        DrawUtil.fillRect(graphics, 0, 298, 240, 22, 12868875);
        DrawUtil.drawLine(graphics, 0, 1, 240, 1, 8985091);
        DrawUtil.drawLine(graphics, 0, 21, 240, 21, 8985091);
        DrawUtil.drawLine(graphics, 0, 23, 240, 23, 8985091);
        DrawUtil.drawLine(graphics, 0, 297, 240, 297, 0);
    }

    /**
     * Draws tableImage four times as a 2 by 2 block from (0, 45): plain at top left and with
     * transform codes 4, 6 and 2 in the other three quadrants, so one quarter image covers the
     * whole table.
     */
    private void drawTable(int x, int y) {
        int width = tableImage.getWidth();
        int height = tableImage.getHeight();
        DrawUtil.drawImage(graphics, tableImage, 0, 45, 20);
        DrawUtil.drawImageTransformed(graphics, tableImage, width + 0, 45, (byte) 4, 20);
        DrawUtil.drawImageTransformed(graphics, tableImage, 0, height + 45, (byte) 6, 20);
        DrawUtil.drawImageTransformed(graphics, tableImage, width + 0, height + 45, (byte) 2, 20);
    }

    // Screen transition overlay; the type picks the stripe or fade pattern.
    private void drawTransition() {
        if (!transitioning) {
            return;
        }
        switch (transitionType) {
            // Horizontal blinds: 320 / 16 = 20 bands, each tick * 2 pixels tall from the top of
            // its 16-pixel cell, so they close up at tick 8; in reverse each is 16 - tick * 2 tall
            // and they open again.
            case 0x01:
                {
                    Graphics screen = graphics;
                    int cellH = this.cellH;
                    int stripeB = this.stripeB;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;
                    int tick = transitionTick;
                    int color = 0;
                    int stripe = stripeB;
                    Graphics graphics = screen;
                    int count = 320 / cellH;
                    int offset;
                    if (reverse) {
                        offset = cellH - (tick * stripe);
                    } else {
                        offset = tick * stripe;
                    }
                    for (int i = 0; i < count; i++) {
                        DrawUtil.fillRect(graphics, 0, i * cellH, 240, offset, color);
                    }
                    return;
                }
            // Vertical blinds: 240 / 16 = 15 columns, each tick * 2 pixels wide from the left of
            // its 16-pixel cell, closed at tick 8.
            case 0x02:
                {
                    Graphics screen = graphics;
                    int cellW = this.cellW;
                    int stripeA = this.stripeA;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;

                    int tick = transitionTick;
                    int color = 0;
                    int stripe = stripeA;

                    Graphics graphics = screen;
                    int count = 240 / cellW;
                    int offset;
                    if (reverse) {
                        offset = cellW - (tick * stripe);
                    } else {
                        offset = tick * stripe;
                    }
                    for (int i = 0; i < count; i++) {
                        DrawUtil.fillRect(graphics, i * cellW, 0, offset, 320, color);
                    }
                    return;
                }
            // Bands that grow from their centres one after another: 320 / 32 = 10 bands, band i
            // sized (tick - i) * 8, so each starts one tick after the last; while the size is zero
            // or less nothing is drawn for it.
            case 0x03:
                {
                    Graphics screen = graphics;
                    int cellH = this.cellH;
                    int stripeB = this.stripeB;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;

                    int tick = transitionTick;
                    int color = 0;
                    int stripe = stripeB;

                    Graphics graphics = screen;
                    int count = 320 / cellH;
                    // In reverse the order runs from the top, band i centred at 16 + 32i and
                    // shrinking by 8 pixels per tick after it starts; at tick 0 the bands are
                    // larger than their cells and overlap.
                    if (reverse) {
                        int half = cellH / 2;
                        for (int i = 0; i < count; i++) {
                            int size = cellH - (tick - i) * stripe;
                            DrawUtil.fillRect(graphics, 0, half + i * cellH - size / 2, 240, size, color);
                        }
                        return;
                    } else {
                        // Forward, band i is centred at 304 - 32i, so the bottom band grows first;
                        // band i fills its 32-pixel cell at tick i + 4, and the top band at tick
                        // 13, the transitionCount of this type.
                        int half = 320 - cellH / 2;
                        for (int i = 0; i < count; i++) {
                            int size = (tick - i) * stripe;
                            DrawUtil.fillRect(graphics, 0, half - i * cellH - size / 2, 240, size, color);
                        }
                        return;
                    }
                }
            // Column form of pattern 3: 240 / 30 = 8 columns growing by 6 pixels per tick. Forward
            // starts at the right column centred on x 225, and column i is full at tick i + 5, the
            // last one at tick 12.
            case 0x04:
                {
                    Graphics screen = graphics;
                    int cellW = this.cellW;
                    int stripeA = this.stripeA;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;

                    int tick = transitionTick;
                    int color = 0;
                    int stripe = stripeA;

                    Graphics graphics = screen;
                    int count = 240 / cellW;
                    if (reverse) {
                        int half = cellW / 2;
                        for (int i = 0; i < count; i++) {
                            int size = cellW - (tick - i) * stripe;
                            DrawUtil.fillRect(graphics, half + i * cellW - size / 2, 0, size, 320, color);
                        }
                        return;
                    } else {
                        int half = 240 - cellW / 2;
                        for (int i = 0; i < count; i++) {
                            int size = (tick - i) * stripe;
                            DrawUtil.fillRect(graphics, half - i * cellW - size / 2, 0, size, 320, color);
                        }
                        return;
                    }
                }
            // Grid: 240 / 24 = 10 columns and 320 / 32 = 10 rows, with one extra bar each way to
            // cover the far edge. Vertical bars on every 24th pixel grow by 3 per tick and
            // horizontal bars on every 32nd by 4, so both reach a full cell at tick 8, before
            // transitionCount 10.
            case 0x05:
                {
                    Graphics screen = graphics;
                    int cellW = this.cellW;
                    int stripeA = this.stripeA;
                    int cellH = this.cellH;
                    int stripeB = this.stripeB;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;

                    int tick = transitionTick;
                    int color = 0;
                    int stripeBValue = stripeB;
                    int stripeAValue = stripeA;
                    int cellWValue = cellW;

                    Graphics graphics = screen;
                    int countX = 240 / cellWValue;
                    int countY = 320 / cellH;
                    int sizeX;
                    int sizeY;
                    if (reverse) {
                        sizeX = cellWValue - tick * stripeAValue;
                        sizeY = cellH - tick * stripeBValue;
                    } else {
                        sizeX = tick * stripeAValue;
                        sizeY = tick * stripeBValue;
                    }
                    for (int i = 0; i < countX + 1; i++) {
                        DrawUtil.fillRect(graphics, -1 + i * cellWValue - sizeX / 2, 0, sizeX, 320, color);
                    }
                    for (int i = 0; i < countY + 1; i++) {
                        DrawUtil.fillRect(graphics, 0, -1 + i * cellH - sizeY / 2, 240, sizeY, color);
                    }
                    return;
                }
            // Whole-screen fade: alpha changes by 255 / 15 = 17 per tick, so tick 15 gives 255
            // forward and 0 in reverse. The clamps hold the extra tick past transitionCount within
            // range: tick 16 gives 272 forward and -17 in reverse. Alpha goes in the top byte of
            // the colour passed to DrawUtil.fillBackground.
            case 0x06:
                {
                    Graphics screen = graphics;
                    int transitionTick = this.transitionTick;
                    boolean reverse = this.transitionReverse;

                    int tick = transitionTick;
                    int color = 0;

                    Graphics graphics = screen;
                    GameView view = this;
                    int alpha;
                    if (reverse) {
                        alpha = (view.transitionCount - tick) * (255 / view.transitionCount);
                    } else {
                        alpha = tick * (255 / view.transitionCount);
                    }
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    DrawUtil.fillBackground(graphics, 0, 0, 240, 320, color | (alpha << 24), tick);
                    return;
                }
        }
    }

    /**
     * Draws one card from its code. Codes below Battle.smallJoker are split into a body cell, (count
     * - 1) % Battle.maxCount, and a value glyph. The glyph column is (count - 1) / Battle.maxCount
     * and its row is (count - 1) % 2. Codes from Battle.smallJoker up use body cells counted on from
     * Battle.maxCount and get no value glyph; count == Battle.smallJoker gives slot Battle.maxCount.
     * Code 1 gives body cell 0 and the glyph at (0, 0).
     */
    private void drawCardCount(int count, int x, int y) {
        int row = 0;
        int half = 0;

        int slot;
        if (count < Battle.smallJoker) {
            slot = (count - 1) % Battle.maxCount;
            row = (count - 1) / Battle.maxCount;
            half = (count - 1) % 2;
        } else {
            // Codes from Battle.smallJoker up count their body cell on from maxCount; a code 2
            // above smallJoker uses cell maxCount + 2.
            slot = count - (Battle.smallJoker - Battle.maxCount);
        }
        // Body cells are 26 by 37 pixels side by side in cardBody, so slot s starts at source x
        // 26s; the glyph is an 8 by 16 cell of cardValue, 8 pixels per column and 16 per row,
        // drawn 2 pixels in from the card's top-left corner.
        DrawUtil.drawImageAnchored(graphics, cardBody, x, y, slot * 26, 0, 26, 37, 20);
        if (count < Battle.smallJoker) {
            DrawUtil.drawImageAnchored(graphics, cardValue, x + 2, y + 2, row << 3, half << 4, 8, 16, 20);
        }
    }

    /**
     * Bubble over a seat, drawn only while game.showBubble or game.animating is set. seat picks
     * the spot: 0 at (95, 230), 1 at (139, 88) with its pointer drawn with transform code 4, 2 at
     * (53, 88); any other seat value draws at (0, 0).
     */
    private void drawEventBubble(int seat, int flag) {
        if (game.showBubble || game.animating) {
            int x = 0;
            int y = 0;
            int arrowX = 0;
            int arrowFrame = 0;

            switch (seat) {
                case 0:
                    x = 95;
                    y = 230;
                    arrowX = 82;
                    break;
                case 1:
                    x = 139;
                    y = 88;
                    arrowX = 177;
                    arrowFrame = 4;
                    break;
                case 2:
                    x = 53;
                    y = 88;
                    arrowX = 40;
                    break;
            }

            drawBubbleBox(x, y, 48, 35);

            // flag 0 draws one fixed text line centred vertically in the 35-pixel box. Otherwise
            // the bid word comes from uiWord2 using the subPhase of game.current, not of seat:
            // subPhase 2 picks the 13-pixel cell at x 13 plus the cell at x 65, and subPhase 0 the
            // 26-pixel cell at x 39, the same cells as the bid row in drawGameTable.
            if (flag == 0) {
                DrawUtil.drawText(graphics, "\u8fc7", x + 24, y + ((35 - GameScreen.fontHeight) >> 1), 0, 17);
            } else if (game.players[game.current].subPhase > 0) {
                DrawUtil.drawImageAnchored(graphics, uiWord2, x + 10, y + 11, (game.players[game.current].subPhase - 1) * 13, 0, 13, 13, 20);
                DrawUtil.drawImageAnchored(graphics, uiWord2, x + 24, y + 11, 65, 0, 13, 13, 20);
            } else {
                DrawUtil.drawImageAnchored(graphics, uiWord2, x + 11, y + 11, 39, 0, 26, 13, 20);
            }

            // Seat 0 gets no pointer; the others get one 6 pixels above the box's bottom edge.
            if (seat != 0) {
                DrawUtil.drawImageTransformed(graphics, speakArrow, arrowX, y + 35 - 6, (byte) arrowFrame, 20);
            }
        }
    }

    /**
     * Box from four corner images taken to be 12 by 12, speakTop and speakBottom plain on the left
     * and with transform code 4 on the right, joined by two-colour edge lines and five fills.
     * innerX and innerY are the size minus two corners: a 48 by 35 box has a 24 by 11 middle and
     * its right corners at x + 36. Sizes under 24 make the inner sizes negative.
     */
    private void drawBubbleBox(int x, int y, int width, int height) {
        int innerX = width - 24;
        int innerY = height - 24;

        DrawUtil.drawImage(graphics, speakTop, x, y, 20);
        DrawUtil.drawImage(graphics, speakBottom, x, y + 12 + innerY, 20);
        DrawUtil.drawImageTransformed(graphics, speakTop, x + 12 + innerX, y, (byte) 4, 20);
        DrawUtil.drawImageTransformed(graphics, speakBottom, x + 12 + innerX, y + 12 + innerY, (byte) 4, 20);

        DrawUtil.drawLine(graphics, x, y + 12, x, y + 12 + innerY - 1, 1969408);
        DrawUtil.drawLine(graphics, x + 1, y + 12, x + 1, y + 12 + innerY - 1, 16634979);
        DrawUtil.drawLine(graphics, x + 12 + innerX + 12 - 1, y + 12, x + 12 + innerX + 12 - 1, y + 12 + innerY - 1, 1969408);
        DrawUtil.drawLine(graphics, x + 12 + innerX + 12 - 2, y + 12, x + 12 + innerX + 12 - 2, y + 12 + innerY - 1, 16634979);
        DrawUtil.drawLine(graphics, x + 12, y, x + 12 + innerX - 1, y, 1969408);
        DrawUtil.drawLine(graphics, x + 12, y + 1, x + 12 + innerX - 1, y + 1, 16634979);
        DrawUtil.drawLine(graphics, x + 12, y + 12 + innerY + 12 - 1, x + 12 + innerX - 1, y + 12 + innerY + 12 - 1, 1969408);
        DrawUtil.drawLine(graphics, x + 12, y + 12 + innerY + 12 - 2, x + 12 + innerX - 1, y + 12 + innerY + 12 - 2, 16634979);
        DrawUtil.fillRect(graphics, x + 12, y + 12, innerX, innerY, 16314554);
        DrawUtil.fillRect(graphics, x + 12, y + 2, innerX, 10, 16314554);
        DrawUtil.fillRect(graphics, x + 12, y + 12 + innerY, innerX, 10, 16314554);
        DrawUtil.fillRect(graphics, x + 2, y + 12, 10, innerY, 16314554);
        DrawUtil.fillRect(graphics, x + 12 + innerX, y + 12, 10, innerY, 16314554);
    }

    /**
     * Box for the active game action, sized by game.actionType in the first switch and filled by
     * the second; nothing is drawn unless game.declared is set. y is the top edge and the caller
     * chooses it; most types centre the box on their text width plus 16.
     */
    private void drawDialog(int y) {
        if (!game.declared) {
            return;
        }
        int width = 0;
        int height = 0;
        int x = 0;
        String text = "";
        switch (game.actionType) {
            case 0x01:
                text = "\u662f\u5426\u8fc7\u724c\uff1f";
                width = GameScreen.font.stringWidth(text) + 16;
                // Two-answer types add one row per answer: 6 + fontHeight + (fontHeight + 6) *
                // actionSteps + 6, so font height 16 with 2 steps gives 6 + 16 + 44 + 6 = 72.
                // Shift binds looser than minus, so x is (240 - width) >> 1: width 100 gives 70.
                height = 6 + GameScreen.fontHeight + (4 + GameScreen.fontHeight + 2) * game.actionSteps + 6;
                x = 240 - width >> 1;
                break;
            case 0x02:
                // game.level serves as the content width, and the height takes one font height per
                // line of labels2[0] plus 12.
                width = game.level + 16;
                height = 12 + game.labels2[0].length * GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x03:
                // If chosenCard is out of range the exception is swallowed and width and height
                // stay 0.
                try {
                    text = new StringBuffer("\u4f7f\u7528\u9053\u5177").append(
                                    game.items[game.chosenCard - 1].name).append("\uff1f").toString();
                    width = GameScreen.font.stringWidth(text) + 16;
                    height = 6 + GameScreen.fontHeight + (4 + GameScreen.fontHeight + 2) * game.actionSteps + 6;
                    x = 240 - width >> 1;
                } catch (Exception ex) {
                }
                break;
            case 0x04:
                // Target lists use 17-pixel rows, one per opponent, in a fixed 71-pixel box at x
                // 84.
                width = 71;
                height = 12 + (game.playerCount - 1) * 17;
                x = 84;
                break;
            case 0x05:
                width = 71;
                height = 12 + (game.playerCount - 1) * 17;
                x = 84;
                break;
            case 0x06:
                switch (game.dialogLine) {
                    case 0x01:
                        text = new StringBuffer(String.valueOf(game.labels[game.players[game.actor].mode - 1])).append("\u62a2\u5148\u53eb\u5206").toString();
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x02:
                    case 0x06:
                    case 0x07:
                        // Card boxes have fixed sizes at x 72: 96 by 74 for one row of cards, 96
                        // by 125 or 128 for two rows.
                        width = 96;
                        height = 74;
                        x = 72;
                        break;
                    case 0x03:
                        text = "\u672c\u5c40\u5206\u6570\u65e0\u6548";
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x04:
                        text = new StringBuffer(String.valueOf(game.labels[game.players[game.actor].mode - 1])).append("\u67e5\u770b\u5e95\u724c").toString();
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x05:
                        text = "\u500d\u6570\u5df2\u88ab\u6539\u53d8";
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x08:
                        text = new StringBuffer(String.valueOf(game.labels[game.players[game.actor].mode - 1])).append("\u7684\u5bf9\u624b\u5fc5\u987b\u8fc7\u724c").toString();
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x09:
                    case 0x0e:
                        width = 96;
                        height = 125;
                        x = 72;
                        break;
                    case 0x0a:
                        width = 96;
                        height = 128;
                        x = 72;
                        break;
                    case 0x0b:
                        text = "\u91cd\u65b0\u5f00\u59cb\u672c\u5c40";
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x0c:
                        text = "\u91cd\u65b0\u6d17\u724c";
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x0d:
                        text = new StringBuffer(String.valueOf(game.labels[game.players[game.actor].mode - 1])).append("\u83b7\u5f97\u684c\u9762\u4e0a\u7684\u724c").toString();
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x0f:
                        text = new StringBuffer(String.valueOf(game.labels[game.players[game.itemTarget].mode - 1])).append("\u5fc5\u9700\u8fc7\u724c\u4e24\u6b21").toString();
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                    case 0x10:
                        text = "\u6c14\u529b\u5df2\u8865\u6ee1";
                        width = GameScreen.font.stringWidth(text) + 16;
                        height = 12 + GameScreen.fontHeight;
                        x = 240 - width >> 1;
                        break;
                }
                break;
            case 0x07:
                text = "\u6ca1\u6709\u4efb\u4f55\u9053\u5177";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x08:
                width = 200;
                height = 100;
                x = 20;
                break;
            case 0x09:
                text = "\u8fd8\u4e0d\u80fd\u8fdb\u5165";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0a:
                text = "\u5206\u6570\u589e\u52a0\u52301000";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0b:
                text = "\u73b0\u5728\u4e0d\u80fd\u8fd4\u56de";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0c:
                text = "\u8bf7\u5148\u5b8c\u6210\u5267\u60c5\u6a21\u5f0f";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0d:
                text = "\u73b0\u5728\u4e0d\u80fd\u4fdd\u5b58";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0e:
                text = "\u83b7\u5f97\u65b0\u9053\u5177";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 12 + GameScreen.fontHeight;
                x = 240 - width >> 1;
                break;
            case 0x0f:
                text = "\u91cd\u65b0\u5f00\u59cb\u5c06\u8986\u76d6\u539f\u6709\u8bb0\u5f55!";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 6 + GameScreen.fontHeight + (4 + GameScreen.fontHeight + 2) * game.actionSteps + 6;
                x = 240 - width >> 1;
                break;
            case 0x10:
                text = "\u662f\u5426\u786e\u8ba4\u9000\u51fa?";
                width = GameScreen.font.stringWidth(text) + 16;
                height = 6 + GameScreen.fontHeight + (4 + GameScreen.fontHeight + 2) * game.actionSteps + 6;
                x = 240 - width >> 1;
                break;
        }
        // Frame shared by every type: an outer border, a fill, an inner border 3 pixels in and the
        // inner fill, each in a fixed colour.
        DrawUtil.drawRect(graphics, x, y, width, height, 4668981);
        DrawUtil.fillRect(graphics, x + 1, y + 1, width - 1, height - 1, 12769075);
        DrawUtil.drawRect(graphics, x + 3, y + 3, width - 6, height - 6, 4507051);
        DrawUtil.fillRect(graphics, x + 4, y + 4, width - 7, height - 7, 15983790);
        switch (game.actionType) {
            case 0x01:
            case 0x03:
            case 0x0f:
            case 0x10: {
                DrawUtil.drawOutlinedText(graphics, text, 120, y + 6, 15856442, 8599592, 17);
                // The highlight sits behind answer actionFrame; its step of fontHeight + 6 equals
                // the gap between the two answers, so with font height 16 the second answer and
                // the highlight for frame 1 both sit 22 pixels lower. The highlight's width is the
                // first answer's width plus 10.
                int textWidth = GameScreen.font.stringWidth("\u662f");
                int boxX = (240 - textWidth >> 1) - 5;
                int boxY = y + 6 + GameScreen.fontHeight + 2;
                int boxOffset = game.actionFrame * (2 + GameScreen.fontHeight + 2 + 2);
                DrawUtil.drawRect(graphics, boxX, boxY + boxOffset, textWidth + 10, GameScreen.fontHeight + 4, 15650671);
                DrawUtil.fillRect(graphics, boxX + 1, boxY + 1 + boxOffset, textWidth + 10 - 1, GameScreen.fontHeight + 4 - 1, 8599592);
                DrawUtil.drawOutlinedText(graphics, "\u662f", 120, boxY + 2, 16777215, 8599592, 17);
                DrawUtil.drawOutlinedText(graphics, "\u5426", 120, boxY + 2 + GameScreen.fontHeight + 2 + 2 + 2, 16777215, 8599592, 17);
                break;
            }
            case 0x02:
                for (int i = 0; i < game.labels2[0].length; i++) {
                    DrawUtil.drawOutlinedText(graphics, game.labels2[0][i], 120, y + 6 + i * GameScreen.fontHeight, 15856442, 8599592, 17);
                }
                break;
            case 0x04:
                // Highlight on row actionFrame of the opponent list; opponent b from 1 up goes on
                // row b - 1 from the nameRole strip, 13 pixels per character, after
                // game.checkTarget is called with the item selected on the board and that
                // opponent.
                DrawUtil.drawRect(graphics, x + 6 + 3, y + 6 + game.actionFrame * 17, 53, 17, 15650671);
                DrawUtil.fillRect(graphics, x + 6 + 3 + 1, y + 6 + game.actionFrame * 17 + 1, 52, 16, 8599592);
                for (byte b = 1; b < game.playerCount; b++) {
                    game.checkTarget(game.players[0].fromData[game.pauseKind], b);
                    DrawUtil.drawImageAnchored(graphics, nameRole, x + 8 + 3, y + 6 + 2 + (b - 1) * 17, 0, (game.players[b].mode - 1) * 13, 49, 13, 20);
                }
                break;
            case 0x05:
                DrawUtil.drawRect(graphics, x + 6 + 3, y + 6 + game.actionFrame * 17, 53, 17, 15650671);
                DrawUtil.fillRect(graphics, x + 6 + 3 + 1, y + 6 + game.actionFrame * 17 + 1, 52, 16, 8599592);
                // The two-choice box always lists rows 0 and 1 of uiItemText.
                for (int i = 0; i < 2; i++) {
                    DrawUtil.drawImageAnchored(graphics, uiItemText, x + 8 + 3, y + 6 + 2 + i * 17, 0, i * 13, 49, 13, 20);
                }
                break;
            case 0x06:
                switch (game.dialogLine) {
                    case 0x02: {
                        int frameRow;
                        if (game.itemTarget == 0) {
                            frameRow = 4;
                        } else {
                            frameRow = 2;
                        }
                        DrawUtil.drawImageAnchored(graphics, uiItemText, 95, y + 5, 0, frameRow * 13, 49, 13, 20);
                        break;
                    }
                    case 0x06:
                    case 0x07: {
                        int frameRow;
                        if (game.actor == 0) {
                            frameRow = 4;
                        } else {
                            frameRow = 2;
                        }
                        DrawUtil.drawImageAnchored(graphics, uiItemText, 95, y + 5, 0, frameRow * 13, 49, 13, 20);
                        break;
                    }
                    case 0x09:
                    case 0x0a:
                    case 0x0e: {
                        int rowA;
                        int rowB;
                        if (game.actor == 0) {
                            rowA = 3;
                            rowB = 4;
                        } else {
                            rowA = 5;
                            rowB = 2;
                        }
                        DrawUtil.drawImageAnchored(graphics, uiItemText, 95, y + 5, 0, rowA * 13, 49, 13, 20);
                        DrawUtil.drawImageAnchored(graphics, uiItemText, 95, y + 68, 0, rowB * 13, 49, 13, 20);
                        break;
                    }
                }

                switch (game.dialogLine) {
                    case 0x01:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x08:
                    case 0x0b:
                    case 0x0c:
                    case 0x0d:
                    case 0x0f:
                    case 0x10:
                        DrawUtil.drawOutlinedText(graphics, text, 120, y + 6, 15856442, 8599592, 17);
                        break;
                    case 0x02:
                    case 0x06:
                    case 0x07: {
                        // Cards are 26 wide with 3-pixel gaps and centred: 3 cards give 3 * 26 + 2
                        // * 3 = 84 pixels, starting at (240 - 84) >> 1 = 78, then 107 and 136.
                        int totalW = game.shownCards.length * 26 + (game.shownCards.length - 1) * 3;

                        for (int i = 0; i < game.shownCards.length; i++) {
                            drawCardCount(game.shownCards[i], (240 - totalW >> 1) + i * 29, y + 28);
                        }
                        break;
                    }
                    case 0x09:
                    case 0x0e: {
                        // Two rows, otherCards on top and shownCards below, both laid out by
                        // otherCards.length, so shownCards needs at least that many entries.
                        int totalW = game.otherCards.length * 26 + (game.otherCards.length - 1) * 3;

                        for (int i = 0; i < game.otherCards.length; i++) {
                            drawCardCount(game.otherCards[i], (240 - totalW >> 1) + i * 29, y + 20);
                            drawCardCount(game.shownCards[i], (240 - totalW >> 1) + i * 29, y + 83);
                        }
                        break;
                    }
                    case 0x0a: {
                        // Width and loop bound come from hand.length and both rows are read that
                        // far, so otherCards must be at least as long as hand.
                        int totalW = game.hand.length * 26 + (game.hand.length - 1) * 3;

                        for (int i = 0; i < game.hand.length; i++) {
                            drawCardCount(game.otherCards[i], (240 - totalW >> 1) + i * 29, y + 20);
                            drawCardCount(game.hand[i], (240 - totalW >> 1) + i * 29, y + 83);
                        }
                        break;
                    }
                }
                break;
            case 0x07:
            case 0x0b:
            case 0x0c:
            case 0x0d:
            case 0x0e:
                DrawUtil.drawOutlinedText(graphics, text, 120, y + 6, 15856442, 8599592, 17);
                break;
            case 0x08:
                // Type 8's text page is drawn at a fixed position, not relative to y.
                drawTextPage(31, 125, 20);
                break;
            case 0x09:
            case 0x0a:
                DrawUtil.drawOutlinedText(graphics, text, 120, y + 6, 15856442, 8599592, 17);
                break;
        }
    }

    /**
     * Story dialog on the map: the bottom board drawn plainly and with transform code 4, a name
     * board above it, the speaker's face and one page of text. The chapter step's level places
     * them: 3 puts the name board on the right, the face at x 40 and the text at 95, and 4 swaps
     * the sides; any other level leaves all three at x 0 and the face orientation as it was.
     */
    private void drawStoryDialog() {
        DrawUtil.drawImage(graphics, dialogBoard2, 0, 320 - dialogBoard2.getHeight(), 20);
        DrawUtil.drawImageTransformed(graphics, dialogBoard2, 240, 320 - dialogBoard2.getHeight(), (byte) 4, 24);

        int listX = 0;
        int faceX = 0;
        int boardX = 0;
        if (game.chapters[game.chapterStep].level == 3) {
            listX = 95;
            faceX = 40;
            // The name board is two copies side by side, so at level 3 its right edge is at 230.
            boardX = 230 - (dialogBoard1.getWidth() << 1);
            faceRenderers[game.chapters[game.chapterStep].type - 1].setOrientation((byte) 0);
        } else if (game.chapters[game.chapterStep].level == 4) {
            listX = 5;
            faceX = 200;
            boardX = 10;
            faceRenderers[game.chapters[game.chapterStep].type - 1].setOrientation((byte) 4);
        }
        DrawUtil.drawImage(graphics, dialogBoard1, boardX, 320 - dialogBoard2.getHeight() - dialogBoard1.getHeight(), 20);
        DrawUtil.drawImageTransformed(graphics, dialogBoard1, boardX + dialogBoard1.getWidth(), 320 - dialogBoard2.getHeight() - dialogBoard1.getHeight(), (byte) 4, 20);
        // type is the 1-based speaker index into labels and faceRenderers. For levels 3 and 4 the
        // face slot must be loaded, since its orientation is set even when the step's active flag
        // leaves the face undrawn.
        DrawUtil.drawOutlinedText(graphics, game.labels[game.chapters[game.chapterStep].type - 1], boardX + 39,
                320 - dialogBoard2.getHeight() - dialogBoard1.getHeight() + 13 - (GameScreen.fontHeight >> 1), 16774899, 8463108, 17);
        if (game.chapters[game.chapterStep].active) {
            faceRenderers[game.chapters[game.chapterStep].type - 1].draw(graphics, faceX, 320);
        }
        drawTextPage(listX, 292, 6);
    }

    /**
     * State 4 screen. Page 1 shows the top half of freePlayImage and the preview, name and
     * scrolling description of character game.direction between two arrows; page 2 shows the
     * bottom half, the place image and the name of place game.direction.
     */
    private void drawFreePlaySelect() {
        drawBackground();
        drawTable(0, 45);
        drawFrame(22, 5, 196, 55, 15983790);
        drawButtons();

        switch (subState) {
            case 0x01: {
                DrawUtil.drawImageAnchored(graphics, freePlayImage, 120, 32, 0, 0, freePlayImage.getWidth(), freePlayImage.getHeight() >> 1, 3);
                DrawUtil.fillRect(graphics, 37, 191, 162, 63, 4507051);
                DrawUtil.fillRect(graphics, 77, 158, 84, 22, 4507051);
                String text = playerInfoLines[game.direction];
                Graphics screen = graphics;
                // game.frame is advanced here in paint as well as in updateFrame, and drives the
                // description scroll; handleInput resets it to 0 when the character changes so the
                // text starts again at the top.
                int frame = game.frame++;
                int zero = 0;
                int tickValue = frame;
                Graphics graphics = screen;
                int lineH = 53;
                int lineW = 152;
                int lineY = 196;
                int lineX = 42;
                String sourceText = text;
                int visibleLines = 53 / GameScreen.fontHeight;
                String[] wrapped = GameUtil.wrapText(sourceText, GameScreen.font, 147);
                // Long descriptions go down and back: scrollRange = content height - 53 + 20, the
                // first 10 ticks of each cycle hold at the top, ticks past range - 10 hold at the
                // bottom, and the rest scroll one pixel per tick. With font height 16 and 6 lines,
                // content is 96, overflow 43 and range 63: ticks 0 to 9 show 0, 10 to 53 scroll 0
                // to 43, 54 to 62 hold at 43.
                int scrollRange = GameScreen.fontHeight * wrapped.length - 53 + 20;

                // The clip keeps the text inside its 152 by 53 box and is reset to the full screen
                // afterwards so later draws are not cut.
                graphics.setClip(42, 196, 152, 53);
                if (wrapped.length <= visibleLines) {
                    for (int i = 0; i < wrapped.length; i++) {
                        DrawUtil.drawText(graphics, wrapped[i], 42, 196 + i * GameScreen.fontHeight, 0, 20);
                    }
                } else {
                    int scroll;
                    if (tickValue % scrollRange < 10) {
                        scroll = 0;
                    } else if (tickValue % scrollRange > scrollRange - 10) {
                        scroll = GameScreen.fontHeight * wrapped.length - 53;
                    } else {
                        scroll = tickValue % scrollRange - 10;
                    }
                    for (int i = 0; i < wrapped.length; i++) {
                        DrawUtil.drawText(graphics, wrapped[i], 42, 196 - scroll + i * GameScreen.fontHeight, 0, 20);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                DrawUtil.drawImage(this.graphics, previewImages[game.direction], 118, 120, 3);
                DrawUtil.drawImageAnchored(this.graphics, nameRole, 120, 168, 0, game.direction * 13, 49, 13, 3);
                DrawUtil.drawImageTransformed(this.graphics, sideArrow, 60, 127, (byte) 5, 3);
                DrawUtil.drawImageTransformed(this.graphics, sideArrow, 180, 127, (byte) 7, 3);
                break;
            }
            case 0x02:
                DrawUtil.drawImage(graphics, placeImages[game.direction], 120, 137, 3);
                DrawUtil.drawImageAnchored(graphics, freePlayImage, 120, 32, 0, freePlayImage.getHeight() >> 1, freePlayImage.getWidth(), freePlayImage.getHeight() >> 1, 3);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 40, 137, (byte) 5, 3);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 200, 137, (byte) 7, 3);
                // mapText rows are 27 pixels tall: places 0 to 4 use rows 0, 4, 5, 6 and 7, which
                // matches the levels 1, 5, 6, 7 and 8 that handleInput assigns and the map
                // screen's row currentLevel - 1.
                switch (game.direction) {
                    case 0x00:
                        DrawUtil.drawImageAnchored(graphics, mapText, 120, 218, 0, 0, 75, 27, 17);
                        break;
                    case 0x01:
                        DrawUtil.drawImageAnchored(graphics, mapText, 120, 218, 0, 108, 75, 27, 17);
                        break;
                    case 0x02:
                        DrawUtil.drawImageAnchored(graphics, mapText, 120, 218, 0, 135, 75, 27, 17);
                        break;
                    case 0x03:
                        DrawUtil.drawImageAnchored(graphics, mapText, 120, 218, 0, 162, 75, 27, 17);
                        break;
                    case 0x04:
                        DrawUtil.drawImageAnchored(graphics, mapText, 120, 218, 0, 189, 75, 27, 17);
                        break;
                }
                break;
        }
    }

    private void drawGameTable() {
        // game.itemBoardOpen is the item board state, which replaces the table picture entirely.
        if (game.itemBoardOpen) {
            drawFrameAlt(0, 0, 240, 193, 15983790);
            drawFrame(11, 218, 218, 76, 4507051);
            DrawUtil.drawImage(graphics, uiItemBoard, 120, 146, 17);
            for (int i = 0; i < 4; i++) {
                DrawUtil.fillRect(graphics, 20 + i * 50, 40, 38, 40, 4507051);
                DrawUtil.fillRect(graphics, 20 + i * 50, 93, 38, 40, 4507051);
            }
            // Eight slots show at once, 4 across in two rows 53 pixels apart. The highlight goes
            // to column pauseKind % 4 and row (pauseKind / 4) % 2, and the page starts at
            // (pauseKind / 8) * 8; pauseKind 10 gives column 2, row 0, and a page starting at item
            // 8.
            DrawUtil.fillRect(graphics, 22 + game.pauseKind % 4 * 50, 42 + game.pauseKind / 4 % 2 * 53, 34, 36, 15901952);
            int first = game.pauseKind / 8 << 3;
            // Icons stop at the end of fromData, so the last page can have empty slots; each entry
            // is a 1-based item number into itemIcons, and a ban mark covers items that canUseCard
            // rejects.
            for (int slot = 0; first < game.players[0].fromData.length && slot < 8; slot++, first++) {
                DrawUtil.drawImage(graphics, itemIcons[game.players[0].fromData[first] - 1], 39 + slot % 4 * 50, 60 + slot / 4 * 53, 3);
                if (!game.canUseCard((byte) 0, (byte) first)) {
                    DrawUtil.drawImage(graphics, uiItemBan, 39 + slot % 4 * 50, 60 + slot / 4 * 53, 3);
                }
            }
            // The selected item's name, xImage, its count from toData, and its category as a row
            // of dots 13 pixels apart centred on x 159.
            DrawUtil.drawImage(graphics, itemNames[game.players[0].fromData[game.pauseKind] - 1], 81, 158, 17);
            DrawUtil.drawImage(graphics, xImage, 135, 162, 17);
            DrawUtil.drawNumber(graphics, numberImage1, game.players[0].toData[game.pauseKind], 159, 160, 14, 13, 1, false, 17);
            DrawUtil.drawImage(graphics, uiItemWord, 81, 185, 17);
            byte cost = game.items[game.players[0].fromData[game.pauseKind] - 1].category;
            int labelWidth = uiItemPoint.getWidth() + (cost - 1) * 13;
            for (int i = 0; i < cost; i++) {
                DrawUtil.drawImage(graphics, uiItemPoint, 159 - (labelWidth >> 1) + i * 13, 188, 20);
            }
            // Scroll bar pages are itemStock / 8 rounded up: 10 items give 2 pages of 93 / 2 = 46
            // pixels. itemStock must be positive, or the division by pages fails.
            int pages;
            if (game.itemStock % 8 == 0) {
                pages = game.itemStock / 8;
            } else {
                pages = (game.itemStock / 8) + 1;
            }
            int pageHeight = 93 / pages;
            DrawUtil.fillRect(graphics, 215, 40, 5, 93, 9213899);
            DrawUtil.fillRect(graphics, 215, 40 + game.pauseKind / 8 * pageHeight, 5, pageHeight, 30121);
            drawTextPage(35, 254, 6);
            drawDialog(150);
        } else {
            // Table view, drawn back to front: place, opponents through their own paint, desk, bet
            // and multiplier, the bottom cards, seat boards and counts, the player's hand,
            // markers, bubbles, dialog, effects and the score panel.
            DrawUtil.drawImage(graphics, placeImage, 0, 0, 20);
            // For level 7 the place image is drawn a second time with transform code 4 against the
            // right edge.
            if (game.currentLevel == 7) {
                DrawUtil.drawImageTransformed(graphics, placeImage, 240, 0, (byte) 4, 24);
            }
            for (int i = 1; i < game.playerCount; i++) {
                game.players[i].paint(graphics);
            }
            DrawUtil.drawImage(graphics, deskImage, 0, 160, 20);
            DrawUtil.drawImage(graphics, uiBoard1, 62, 0, 20);
            DrawUtil.drawImage(graphics, uiBoard1, 67, 20, 20);
            DrawUtil.drawImage(graphics, uiWord3, 137, 3, 20);
            DrawUtil.drawNumber(graphics, numberImage1, game.bet, 180, 4, 14, 13, 1, false, 20);
            DrawUtil.drawNumber(graphics, numberImage1, game.multiplier, 186, 24, 14, 13, 1, false, 20);
            // With cmd 1 to 3 and game.bottomShown clear, face-down backs are drawn. Once bottomShown is
            // set, these cases fall through into the face-up branch below.
            switch (game.cmd) {
                case 1:
                case 2:
                case 3:
                    if (!game.bottomShown) {
                        for (int i = 0; i < game.hand.length; i++) {
                            DrawUtil.drawImage(graphics, cardBack, 50 + i * 26, 1, 20);
                        }
                        // This break sits inside the if, so cases 1 to 3 fall through to case 4
                        // only when bottomShown is set.
                        break;
                    }
                case 4:
                case 5:
                case 6:
                case 7:
                    for (int i = 0; i < game.hand.length; i++) {
                        drawCardCount(game.hand[i], 50 + i * 26, 1);
                    }
                    break;
            }
            int count1;
            int count2;
            int count3;
            // While dealing (cmd 1) counts come from phase, which updateFrame raises card by card,
            // so the counts grow during the deal; otherwise they are each hand's length.
            if (game.cmd == 1) {
                count1 = game.players[0].phase;
                count2 = game.players[1].phase;
                count3 = game.players[2].phase;
            } else {
                count1 = game.players[0].length;
                count2 = game.players[1].length;
                count3 = game.players[2].length;
            }
            // Seat anchors: 0 at (0, 230), 1 at (203, 50), 2 at (0, 50); players must have at
            // least 3 entries.
            int[] xs = new int[game.players.length];
            int[] ys = new int[game.players.length];
            xs[0] = 0;
            ys[0] = 230;
            xs[1] = 203;
            ys[1] = 50;
            xs[2] = 0;
            ys[2] = 50;
            // While active is set each seat gets a status board with a bar of index * 3 pixels and
            // up to three marks for speed 1 to 3; seat 1's board uses transform code 4, so its bar
            // grows leftward from x + 42 and its marks run right to left.
            if (game.active) {
                int[] dxs = new int[game.players.length];
                int[] dys = new int[game.players.length];
                dxs[0] = 0;
                dys[0] = 0;
                dxs[1] = -6;
                dys[1] = 14;
                dxs[2] = -17;
                dys[2] = 14;
                DrawUtil.drawImageTransformed(graphics, uiBoard4, xs[1] + dxs[1], ys[1] + dys[1], (byte) 4, 20);
                DrawUtil.drawImage(graphics, uiBoard4, xs[2] + dxs[2], ys[2] + dys[2], 20);
                DrawUtil.drawImage(graphics, uiBoard4, xs[0] + dxs[0], ys[0] + dys[0], 20);
                for (int i = 0; i < game.players.length; i++) {
                    if (i == 1) {
                        DrawUtil.drawLine(graphics, xs[i] + dxs[i] + 42, ys[i] + dys[i] + 6, xs[i] + dxs[i] + 42 - game.players[i].index * 3, ys[i] + dys[i] + 6, 8182008);
                        DrawUtil.drawLine(graphics, xs[i] + dxs[i] + 42, ys[i] + dys[i] + 7, xs[i] + dxs[i] + 42 - game.players[i].index * 3, ys[i] + dys[i] + 7, 2385383);
                        if (game.players[i].speed > 0) {
                            DrawUtil.drawImageRegion(graphics, uiPoint, xs[i] + dxs[i] + 24, ys[i] + dys[i] + 10, 0, 5, 17, 7, (byte) 4, 20);
                        }
                        if (game.players[i].speed > 1) {
                            DrawUtil.drawImageRegion(graphics, uiPoint, xs[i] + dxs[i] + 12, ys[i] + dys[i] + 10, 17, 5, 18, 7, (byte) 4, 20);
                        }
                        if (game.players[i].speed > 2) {
                            DrawUtil.drawImageRegion(graphics, uiPoint, xs[i] + dxs[i] + 4, ys[i] + dys[i] + 5, 35, 0, 15, 12, (byte) 4, 20);
                        }
                    } else {
                        DrawUtil.drawLine(graphics, xs[i] + dxs[i] + 17, ys[i] + dys[i] + 6, xs[i] + dxs[i] + 17 + game.players[i].index * 3, ys[i] + dys[i] + 6, 8182008);
                        DrawUtil.drawLine(graphics, xs[i] + dxs[i] + 17, ys[i] + dys[i] + 7, xs[i] + dxs[i] + 17 + game.players[i].index * 3, ys[i] + dys[i] + 7, 2385383);
                        if (game.players[i].speed > 0) {
                            DrawUtil.drawImageAnchored(graphics, uiPoint, xs[i] + dxs[i] + 19, ys[i] + dys[i] + 10, 0, 5, 17, 7, 20);
                        }
                        if (game.players[i].speed > 1) {
                            DrawUtil.drawImageAnchored(graphics, uiPoint, xs[i] + dxs[i] + 30, ys[i] + dys[i] + 10, 17, 5, 18, 7, 20);
                        }
                        if (game.players[i].speed > 2) {
                            DrawUtil.drawImageAnchored(graphics, uiPoint, xs[i] + dxs[i] + 41, ys[i] + dys[i] + 5, 35, 0, 15, 12, 20);
                        }
                    }
                }
            }
            // Count boards: seat 1's uses transform code 4 with its number at x + 17, seat 2's has
            // its number at x + 9, each followed by uiWord1.
            DrawUtil.drawImageTransformed(graphics, uiBoard2, xs[1], ys[1], (byte) 4, 20);
            DrawUtil.drawNumber(graphics, uiNumber, count2, xs[1] + 17, ys[1] + 6, 7, 9, 1, false, 17);
            DrawUtil.drawImage(graphics, uiWord1, xs[1] + 25, ys[1] + 6, 20);
            DrawUtil.drawImage(graphics, uiBoard2, xs[2], ys[2], 20);
            DrawUtil.drawNumber(graphics, uiNumber, count3, xs[2] + 9, ys[2] + 6, 7, 9, 1, false, 17);
            DrawUtil.drawImage(graphics, uiWord1, xs[2] + 17, ys[2] + 6, 20);

            // Opponent stacks show at most 20 cards. The slice of cardNpc starts 2 pixels lower
            // for each card fewer than 20 and is 7 + 2 * (count - 1) tall, so count 5 gives source
            // y 30 and height 15, and the stack moves 15 pixels from its 20-card position.
            if (count2 > 20) {
                count2 = 20;
            }
            if (count3 > 20) {
                count3 = 20;
            }
            if (count2 > 0) {
                if (count2 > 20) {
                    count2 = 20;
                }
                DrawUtil.drawImageRegion(graphics, cardNpc, 144 - (20 - count2), 195 - ((count2 << 1) + 5 >> 1), 0, 20 - count2 << 1, 78, 7 + (count2 - 1 << 1), (byte) 4, 20);
            }
            if (count3 > 0) {
                if (count3 > 20) {
                    count3 = 20;
                }
                DrawUtil.drawImageAnchored(graphics, cardNpc, 18 + (20 - count3), 195 - ((count3 << 1) + 7 >> 1), 0, 20 - count3 << 1, 78, 7 + (count3 - 1 << 1), 20);
            }
            // Over 20 cards, cards 20 and up form a second row 18 pixels higher, right-aligned at
            // x 237 with 11-pixel steps; 23 cards give a span of 15 + 3 * 11 = 48 and place the
            // extra cards at 189, 200 and 211. The first 20 always start at x 2.
            if (count1 > 20) {
                int handSpan = 15 + (count1 - 20) * 11;
                for (int i = 20; i < count1; i++) {
                    int cardY;
                    // Selected cards are raised 5 pixels, to 250 instead of 255.
                    if (game.selected != null && game.selected[i]) {
                        cardY = 250;
                    } else {
                        cardY = 255;
                    }
                    drawCardCount(game.players[0].buffer[i], 237 - handSpan + (i - 20) * 11, cardY - 18);
                }
                for (int i = 0; i < 20; i++) {
                    int cardY;
                    if (game.selected != null && game.selected[i]) {
                        cardY = 250;
                    } else {
                        cardY = 255;
                    }
                    drawCardCount(game.players[0].buffer[i], 2 + i * 11, cardY);
                }
                // The cursor arrow rises with its card and shows only when the player may play:
                // cmd 5, seat 0's turn, no animation and no score panel. A cycle above 19 points
                // into the upper row.
                int lift = 0;
                if (game.selected != null && game.selected[game.cycle]) {
                    lift = -5;
                }
                if (!game.animating && game.current == 0 && game.cmd == 5 && !game.playerLocked) {
                    if (game.cycle > 19) {
                        DrawUtil.drawImage(graphics, arrowImage, 237 - handSpan + (game.cycle - 20) * 11 - 2, lift + 255 - 31, 20);
                    } else {
                        DrawUtil.drawImage(graphics, arrowImage, 2 + game.cycle * 11 - 2, lift + 255 - 13, 20);
                    }
                }
            } else {
                // Up to 20 cards are centred: span = 15 + count * 11, so 17 cards give 202 pixels
                // starting at (240 - 202) >> 1 = 19.
                int handSpan = 15 + count1 * 11;
                for (int i = 0; i < count1; i++) {
                    int cardY;
                    if (game.selected != null && game.selected[i]) {
                        cardY = 250;
                    } else {
                        cardY = 255;
                    }
                    drawCardCount(game.players[0].buffer[i], (240 - handSpan >> 1) + i * 11, cardY);
                }
                int lift = 0;
                if (game.selected != null && game.selected[game.cycle]) {
                    lift = -5;
                }
                if (!game.animating && game.current == 0 && game.cmd == 5 && !game.playerLocked) {
                    DrawUtil.drawImage(graphics, arrowImage, (240 - handSpan >> 1) + game.cycle * 11 - 2, lift + 255 - 13, 20);
                }
            }
            // The uiLord marker sits by seat lordIndex and is hidden in cmd 6 and 7.
            if (game.cmd != 6 && game.cmd != 7) {
                switch (game.lordIndex) {
                    case 0x00:
                        DrawUtil.drawImage(graphics, uiLord, 120, 277, 17);
                        break;
                    case 0x01:
                        DrawUtil.drawImage(graphics, uiLord, 183, 52, 20);
                        break;
                    case 0x02:
                        DrawUtil.drawImage(graphics, uiLord, 38, 52, 20);
                        break;
                }
            }
            switch (game.cmd) {
                // Deal animation: a pile of stepCount / 10 + 1 cards stacked 2 pixels apart at
                // (104, 185), plus one card moved toward seat spinIndex, 30 down for seat 0, 45
                // right for 1 and 45 left for 2. stepCount 35 gives 4 cards in the pile.
                case 1: {
                    GameView view = this;
                    int offsetX = 0;
                    int offsetY = 0;
                    int spins = view.stepCount / 10;
                    switch (view.spinIndex) {
                        case 0x00:
                            offsetY = 30;
                            break;
                        case 0x01:
                            offsetX = 45;
                            break;
                        case 0x02:
                            offsetX = -45;
                            break;
                    }
                    DrawUtil.drawImage(view.graphics, view.cardDeal, offsetX + 104, offsetY + 185, 20);
                    for (int i = 0; i < spins + 1; i++) {
                        DrawUtil.drawImage(view.graphics, view.cardDeal, 104, 185 - (i << 1), 20);
                    }
                    break;
                }
                case 3: {
                    GameView view = this;
                    if (game.confirmFlag) {
                        break;
                    }
                    // When a bid has been made or another seat has the turn, only that seat's
                    // bubble shows, and only while game.dirty is set; the bid buttons appear on
                    // seat 0's own turn.
                    if (view.game.bidMade || view.game.current != 0) {
                        if (view.game.dirty) {
                            view.drawEventBubble(view.game.current, 1);
                        }
                        break;
                    }
                    // Bid options are 0 and each value above game.bet up to 3; game.delay is the
                    // slot count used to centre them, 37 pixels apart around x 158. rowWidth is
                    // delay * 38 - (delay - 1): with bet 1 and delay 3 it is 112, and options 0, 2
                    // and 3 start at 102, 139 and 176.
                    int rowWidth = view.game.delay * 38 + (-(view.game.delay - 1));
                    int slotIndex = 0;
                    for (int i = 0; i < 4; i++) {
                        if (i == 0 || i > view.game.bet) {
                            int slotX = 158 - (rowWidth >> 1) + slotIndex * 37;
                            DrawUtil.drawImage(view.graphics, view.uiBoard3, slotX, 214, 20);
                            if (i > 0) {
                                DrawUtil.drawImageAnchored(view.graphics, view.uiWord2, slotX + 6, 220, (i - 1) * 13, 0, 13, 13, 20);
                                DrawUtil.drawImageAnchored(view.graphics, view.uiWord2, slotX + 20, 220, 65, 0, 13, 13, 20);
                            } else {
                                DrawUtil.drawImageAnchored(view.graphics, view.uiWord2, slotX + 6, 220, 39, 0, 26, 13, 20);
                            }
                            // cycle holds the option value, not the slot position, which is why
                            // handleGameKeys moves it only to values that pass the same test.
                            if (view.game.cycle == i) {
                                DrawUtil.drawImage(view.graphics, view.arrowImage, slotX + 10, 201, 20);
                            }
                            slotIndex++;
                        }
                    }
                    break;
                }
                case 5:
                    if (game.selectedTarget != -1) {
                        drawEventBubble(game.selectedTarget, 0);
                    }
                    break;
            }
            // A ban mark covers each paused seat, and while bonusActive is set, every seat except
            // game.bonus.
            if (game.active) {
                if (game.players[0].paused || game.bonusActive && game.bonus != 0) {
                    DrawUtil.drawImage(graphics, uiItemBan, 112, 235, 20);
                }
                if (game.players[1].paused || game.bonusActive && game.bonus != 1) {
                    DrawUtil.drawImage(graphics, uiItemBan, 180, 185, 20);
                }
                if (game.players[2].paused || game.bonusActive && game.bonus != 2) {
                    DrawUtil.drawImage(graphics, uiItemBan, 45, 185, 20);
                }
            }
            GameView view = this;
            // Cards just played by attacker, 11 pixels apart: centred for seat 0, starting at x 30
            // for seat 2, and for seat 1 placed so the last 26-pixel card ends at x 210 whatever
            // the count.
            if (game.attacker != -1 && view.game.hand2 != null) {
                int textWidth = 15 + view.game.hand2.length * 11;
                int x = 0;
                int y = 0;
                switch (view.game.attacker) {
                    case 0:
                        x = 240 - textWidth >> 1;
                        y = 185;
                        break;
                    case 1:
                        x = 210 - textWidth;
                        y = 150;
                        break;
                    case 2:
                        x = 30;
                        y = 150;
                        break;
                }
                for (int i = 0; i < view.game.hand2.length; i++) {
                    view.drawCardCount(view.game.hand2[i], x + i * 11, y);
                }
            }
            // Opponent speech: bubbleH = lines * fontHeight + 20 and top = bubbleY - (bubbleH -
            // 35), so the bubble grows upward while its bottom stays at bubbleY + 35. Three lines
            // at font height 16 give height 68 and top 55 for bubbleY 88. shopKind 1 or 2 picks
            // the position; other values draw at x 0.
            if (game.advanceFlag && game.speakFlag) {
                String[] lines = game.menuNames;
                byte bubbleType = game.shopKind;
                String[] wrapLines = lines;
                GameView view1 = this;
                if (game.advanceFlag && view1.game.speakFlag) {
                    int bubbleX = 0;
                    int bubbleY = 0;
                    int bubbleH = wrapLines.length * GameScreen.fontHeight + 20;
                    int arrowX = 0;
                    int arrowFrame = 0;
                    switch (bubbleType) {
                        case 1:
                            bubbleX = 95;
                            bubbleY = 88;
                            arrowX = 177;
                            arrowFrame = 4;
                            break;
                        case 2:
                            bubbleX = 53;
                            bubbleY = 88;
                            arrowX = 40;
                            break;
                    }
                    int top = bubbleY - (bubbleH - 35);
                    view1.drawBubbleBox(bubbleX, top, 92, bubbleH);
                    for (int i = 0; i < wrapLines.length; i++) {
                        DrawUtil.drawText(view1.graphics, wrapLines[i], bubbleX + 10, top + 10 + i * GameScreen.fontHeight, 0, 0);
                    }
                    DrawUtil.drawImageTransformed(view1.graphics, view1.speakArrow, arrowX, top + bubbleH - 6, (byte) arrowFrame, 20);
                }
            }
            // Action 6 notices open at y 97, everything else at 150.
            if (game.actionType == 6) {
                drawDialog(97);
            } else {
                drawDialog(150);
            }
            GameView view1 = this;
            // Both effects play at fixed spots; updateFrame ends them when their sequences end.
            if (game.bombShowing) {
                view1.effectBomb.draw(view1.graphics, 120, 180);
            }
            GameView view2 = this;
            if (game.confirmFlag) {
                view2.effectItem.draw(view2.graphics, 120, 160);
            }
            if (game.playerLocked) {
                int panelX = 240 - panelSlide;
                int panelY = 110;
                int x = panelX;
                GameView view3 = this;
                drawFrame(x, 110, 240, 132, 15983790);
                if (view3.game.cmd == 7) {
                    // cmd 7 picks one of two cells of scoreResult: the lower one when lastPlay is
                    // nonzero and either equals lordIndex or lordIndex is 0, the upper one
                    // otherwise.
                    if (view3.game.lastPlay != 0 && (view3.game.lastPlay == view3.game.lordIndex || view3.game.lordIndex == 0)) {
                        DrawUtil.drawImageAnchored(view3.graphics, view3.scoreResult, x + 83, 85, 0, 39, 74, 38, 20);
                    } else {
                        DrawUtil.drawImageAnchored(view3.graphics, view3.scoreResult, x + 83, 85, 0, 0, 74, 39, 20);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    DrawUtil.fillRect(view3.graphics, x + 26 + i * 62, 123, 2, 84, 15666713);
                }
                for (int i = 0; i < 4; i++) {
                    DrawUtil.fillRect(view3.graphics, x + 26, 138 + i * 23, 188, 2, 15666713);
                }
                DrawUtil.fillRect(view3.graphics, x + 119, 209, 2, 20, 15666713);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 46, 124, 0, 0, 24, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 107, 124, 24, 0, 25, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 170, 124, 49, 0, 25, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 32, 212, 74, 0, 25, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 80, 212, 99, 0, 13, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 169, 212, 49, 0, 13, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 182, 212, 112, 0, 14, 13, 20);
                DrawUtil.drawImageAnchored(view3.graphics, view3.scoreWord, x + 196, 212, 37, 0, 12, 13, 20);
                for (int i = 0; i < view3.game.playerCount; i++) {
                    DrawUtil.drawImageAnchored(view3.graphics, view3.nameRole, x + 34, 144 + i * 23, 0, (view3.game.players[i].mode - 1) * 13, 49, 13, 20);
                    // The boolean passed to drawNumber is set for a nonzero counter and for
                    // negative gold.
                    if (view3.game.players[i].counter != 0) {
                        DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.players[i].counter, x + 120, 147 + i * 23, 7, 9, 0, true, 17);
                    } else {
                        DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.players[i].counter, x + 120, 147 + i * 23, 7, 9, 0, false, 17);
                    }
                    if (view3.game.players[i].gold >= 0) {
                        DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.players[i].gold, x + 183, 147 + i * 23, 7, 9, 0, false, 17);
                    } else {
                        DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.players[i].gold, x + 183, 147 + i * 23, 7, 9, 0, true, 17);
                    }
                    if (i == view3.game.lordIndex) {
                        DrawUtil.drawImage(view3.graphics, view3.uiLord, x + 17, 142 + i * 23, 20);
                    }
                }
                DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.rounds, x + 68, 214, 7, 9, 0, false, 17);
                DrawUtil.drawNumber(view3.graphics, view3.uiNumber, view3.game.playerScore, x + 145, 214, 7, 9, 0, false, 17);
                // Once the button is in animation 1, label row cursorRow is drawn on it and the
                // two side arrows move 4 pixels outward on every fifth flipTimer tick.
                if (flipStarted) {
                    flipSequences[0].draw(graphics, 120, 255);
                    if (flipSequences[0].getAnimIndex() == 1) {
                        int offset = 0;
                        if (flipTimer % 5 == 0) {
                            offset = 4;
                        }
                        DrawUtil.drawImageTransformed(graphics, arrowImage, 68 - offset, 246, (byte) 1, 20);
                        DrawUtil.drawImageTransformed(graphics, arrowImage, offset + 160, 246, (byte) 3, 20);
                        DrawUtil.drawImageAnchored(graphics, uiButtonWord3, 120, 255, 0, game.cursorRow * 13, 56, 13, 3);
                    }
                }
            }
        }
        // Soft keys are drawn after either view, so they stay on top.
        drawButtons();
        // A text line naming the "0" key, which calls showHint in handleGameKeys when no card is
        // selected, shows while the player may play and no dialog or item board is open.
        if (!game.declared && game.cmd == 5 && !game.itemBoardOpen) {
            DrawUtil.drawOutlinedText(graphics, "\"0\"\u952e\u63d0\u793a", 4, 225, 0, 16777215, 36);
        }
    }

    /**
     * In-game menu: menuCount buttons 30 pixels apart from y 100, each label drawn only once its
     * button is in animation 1, with arrows both sides of row game.direction.
     */
    private void drawMenu() {
        drawBackground();
        drawFrameAlt(32, 56, 176, 208, 15983790);
        for (int i = 0; i < game.menuCount; i++) {
            flipSequences[i].draw(graphics, 120, 100 + i * 30);
            if (flipSequences[i].getAnimIndex() == 1) {
                DrawUtil.drawImageAnchored(graphics, menuWord, 120, 100 + i * 30, 0, i * 13, 56, 13, 3);
            }
        }
        DrawUtil.drawImageTransformed(graphics, arrowImage, 66, 100 + game.direction * 30 - 9, (byte) 3, 20);
        DrawUtil.drawImageTransformed(graphics, arrowImage, 162, 100 + game.direction * 30 - 9, (byte) 1, 20);
        drawDialog(100);
        drawButtons();
    }

    /**
     * Settings: one option line whose value cell is x 0 of optionWord2 when musicOn is set and x
     * 22 when clear, between two side arrows.
     */
    private void drawSettings() {
        drawBackground();
        drawTable(0, 45);
        drawFrame(22, 5, 196, 55, 15983790);
        DrawUtil.drawImageAnchored(graphics, titleImage, 120, 21, 0, 0, 96, 22, 17);
        DrawUtil.drawImage(graphics, optionWord1, 45, 160, 6);
        if (game.musicOn) {
            DrawUtil.drawImageAnchored(graphics, optionWord2, 163, 150, 0, 0, 22, 22, 20);
        } else {
            DrawUtil.drawImageAnchored(graphics, optionWord2, 163, 150, 22, 0, 22, 22, 20);
        }
        DrawUtil.drawImageTransformed(graphics, sideArrow, 150, 160, (byte) 1, 3);
        DrawUtil.drawImageTransformed(graphics, sideArrow, 200, 160, (byte) 3, 3);
        drawButtons();
    }

    private void drawHelp() {
        drawBackground();
        drawTable(0, 45);
        drawFrame(22, 5, 196, 55, 15983790);
        DrawUtil.drawImageAnchored(graphics, titleImage, 120, 21, 0, 44, 96, 22, 17);
        drawTextPage(40, 85, 20);
        // barH = 170 / screenCount, and the bar is centred in the 170 px track starting at y 85.
        // Example: screenCount 3 gives 56 px steps and a 168 px track at y 86. screenCount must
        // not be 0.
        int barH = 170 / game.screenCount;
        int barY = (170 - barH * game.screenCount >> 1) + 85;
        int barTotal = barH * game.screenCount;
        DrawUtil.fillRect(graphics, 192, barY, 10, barTotal, 9213899);
        DrawUtil.fillRect(graphics, 192, barY + game.screenIndex * barH, 10, barH, 30121);
        // Page indicator: drawCount + 1 anchored at x 115, a glyph from x 60 of the digit strip at
        // 120, and groupCount from x 125.
        DrawUtil.fillRect(graphics, 95, 250, 50, 15, 14125079);
        DrawUtil.drawImageAnchored(graphics, numberDigits, 120, 253, 60, 0, 6, 8, 17);
        DrawUtil.drawNumber(graphics, numberDigits, game.drawCount + 1, 115, 253, 6, 8, 1, false, 24);
        DrawUtil.drawNumber(graphics, numberDigits, game.groupCount, 125, 253, 6, 8, 1, false, 20);
        drawButtons();
    }

    /**
     * Same layout as drawHelp with the title cell at y 66, but the bar is drawn before the text
     * and there is no page indicator; screenCount must not be 0 here either.
     */
    private void drawAbout() {
        drawBackground();
        drawTable(0, 45);
        drawFrame(22, 5, 196, 55, 15983790);
        DrawUtil.drawImageAnchored(graphics, titleImage, 120, 21, 0, 66, 96, 22, 17);
        int barH = 170 / game.screenCount;
        int barY = (170 - barH * game.screenCount >> 1) + 85;
        int barTotal = barH * game.screenCount;
        DrawUtil.fillRect(graphics, 192, barY, 10, barTotal, 9213899);
        DrawUtil.fillRect(graphics, 192, barY + game.screenIndex * barH, 10, barH, 30121);
        drawTextPage(40, 85, 20);
        drawButtons();
    }

    private void drawCredits() {
        endInfoScroll = game.frame * endInfoGap - 320;
        for (int i = 0; i < endInfoLines.length; i++) {
            DrawUtil.drawText(graphics, endInfoLines[i], 120, i * GameScreen.fontHeight - endInfoScroll, 16777215, 17);
        }
    }

    /**
     * The percentage is game.frame * 5, and updateFrame stops raising frame at 20, so it shows 0
     * to 100 percent.
     */
    private void drawLoading() {
        drawDialog(100);
        DrawUtil.drawText(graphics, new StringBuffer("\u8f7d\u5165\u4e2d...").append(game.frame * 5).append("%").toString(), 120, 320 - GameScreen.fontHeight - 10, 16777215, 17);
    }

    /**
     * Restart prompt: two halves of restartPrompt at y 125 and 190, with a highlight box and side
     * arrows on row cursorRow 0 or 1, and the dialog when one is open.
     */
    private void drawRestartPrompt() {
        drawBackground();
        drawTable(0, 45);
        drawFrame(22, 5, 196, 55, 15983790);
        switch (game.cursorRow) {
            case 0x00:
                DrawUtil.fillRect(graphics, 120 - (restartPrompt.getWidth() >> 1) - 5, 120 - (restartPrompt.getHeight() >> 2), restartPrompt.getWidth() + 10, (restartPrompt.getHeight() >> 1) + 10, 4507051);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 55, 125, (byte) 1, 3);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 185, 125, (byte) 3, 3);
                break;
            case 0x01:
                DrawUtil.fillRect(graphics, 120 - (restartPrompt.getWidth() >> 1) - 5, 175 - (restartPrompt.getHeight() >> 2), restartPrompt.getWidth() + 10, (restartPrompt.getHeight() >> 1) + 10, 4507051);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 55, 180, (byte) 1, 3);
                DrawUtil.drawImageTransformed(graphics, sideArrow, 185, 180, (byte) 3, 3);
                break;
        }
        DrawUtil.drawImageAnchored(graphics, restartPrompt, 120, 125, 0, 0, restartPrompt.getWidth(), restartPrompt.getHeight() >> 1, 3);
        DrawUtil.drawImageAnchored(graphics, restartPrompt, 120, 190, 0, restartPrompt.getHeight() >> 1, restartPrompt.getWidth(), restartPrompt.getHeight(), 3);
        DrawUtil.drawImage(graphics, startLabel, 120, 30, 3);
        drawButtons();
        if (game.declared) {
            drawDialog(100);
        }
    }

    /**
     * Starts one half of a transition at tick 0 and sets the pattern's cell sizes and
     * transitionCount by type. A type with no case keeps the old values, and drawTransition draws
     * nothing for it.
     */
    private void startTransition(int type, boolean reverse) {
        transitionType = (byte) type;
        transitionReverse = reverse;
        transitioning = true;
        transitionTick = 0;
        switch (type) {
            case 0x01:
                // updateFrame keeps counting until the tick exceeds transitionCount, so one half
                // lasts transitionCount + 2 updates, 10 for types 1 and 2.
                transitionCount = 8;
                cellH = 16;
                stripeB = 2;
                transitionSpare = 0;
                break;
            case 0x02:
                transitionCount = 8;
                cellW = 16;
                stripeA = 2;
                transitionSpare = 0;
                break;
            case 0x03:
                transitionCount = 13;
                cellH = 32;
                stripeB = 8;
                transitionSpare = 0;
                break;
            case 0x04:
                transitionCount = 12;
                cellW = 30;
                stripeA = 6;
                transitionSpare = 0;
                break;
            case 0x05:
                transitionCount = 10;
                cellW = 24;
                stripeA = 3;
                cellH = 32;
                stripeB = 4;
                transitionSpare = 0;
                break;
            case 0x06:
                transitionCount = 15;
                transitionSpare = 0;
                break;
        }
    }

    /**
     * Clears to black, draws the screen for Battle.currentState and then the transition overlay
     * over it; the font is set only when it differs from GameScreen.font.
     */
    public final void paint(Graphics graphicsArg) {
        graphics = graphicsArg;
        if (graphics.getFont() != GameScreen.font) {
            graphics.setFont(GameScreen.font);
        }
        DrawUtil.fillRect(graphics, 0, 0, 240, 320, 0);
        // While interrupted only the resume line is drawn and the transition overlay is skipped.
        if (interrupted) {
            GameView view1 = this;
            DrawUtil.fillRect(graphics, 0, 0, 240, 320, 0);
            DrawUtil.drawTitleText(view1.graphics, "5\u952e\u7ee7\u7eed\u6e38\u620f", 120, 320 - GameScreen.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
            return;
        }
        switch (Battle.currentState) {
            case 0: {
                GameView view1 = this;
                // Step 1 advances the logo Entity once per paint, not per update, until its last
                // frame, then step 2 runs once.
                switch (logoStep) {
                    case 0:
                        DrawUtil.drawImage(view1.graphics, view1.coverLogo, 120, 50, 17);
                        DrawUtil.drawImage(view1.graphics, view1.logoImage, 240 - view1.logoImage.getWidth() >> 1, 210, 0);
                        DrawUtil.drawImage(view1.graphics, view1.soundAskImage, 120, 320, 33);
                        break;
                    case 1:
                        view1.logoPlayer.paint(view1.graphics);
                        if (view1.logoPlayer.getFrameIndex() < view1.logoPlayer.getFrameCount() - 1) {
                            view1.logoPlayer.advance();
                        } else {
                            view1.logoStep = 2;
                        }
                        break;
                    case 2:
                        // Music 1 starts only if game.musicOn was set at the sound prompt. Then
                        // the logo is freed and state 11 entered.
                        if (view1.game.musicOn) {
                            view1.game.releaseMusic();
                            view1.game.loadMusic((byte) 1);
                            view1.game.resumeMusic();
                        }
                        // releaseState(0) runs here and again inside changeState, which first
                        // releases the current state; clearing the same fields a second time
                        // changes nothing.
                        view1.releaseState((byte) 0);
                        view1.changeState((byte) 11);
                        break;
                }
                break;
            }
            case 1: {
                GameView view1 = this;
                // The intro is updated in updateFrame and drawn here with a label at the bottom
                // right, which the tap area and key -7 in handleInput answer.
                introScreen.render(view1.graphics);
                DrawUtil.drawOutlinedText(view1.graphics, "\u8df3\u8fc7", 238, 320 - GameScreen.fontHeight - 2, 15856442, 8599592, 24);
                break;
            }
            case 2: {
                GameView view1 = this;
                // The cover has three views, checked in this order: the showingMoreGames page, the
                // exit question, and the menu with text row game.direction, 11 pixels per option,
                // between arrows that move 2 pixels outward every fifth frame.
                if (showingMoreGames) {
                    DrawUtil.fillRect(view1.graphics, 0, 0, 240, 320, 0);
                    DrawUtil.drawImage(view1.graphics, view1.exitBack, 120, 160, 3);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 160 - GameScreen.fontHeight, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "wap.portal.example", 120, 160 + GameScreen.fontHeight, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u786e\u5b9a", 30, 290, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u9000\u51fa", 210, 290, 15856442, 8599592, 17);
                } else if (view1.confirmExit) {
                    DrawUtil.drawOutlinedText(view1.graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 160 - GameScreen.fontHeight, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u786e\u5b9a", 30, 290, 15856442, 8599592, 17);
                    DrawUtil.drawOutlinedText(view1.graphics, "\u8fd4\u56de", 210, 290, 15856442, 8599592, 17);
                } else {
                    DrawUtil.drawImage(view1.graphics, view1.coverBackground, 0, 0, 20);
                    DrawUtil.drawImageAnchored(view1.graphics, view1.coverText, 120, 290, 0, view1.game.direction * 11, 48, 11, 3);
                    int bounce = 0;
                    if (view1.game.frame % 5 == 0) {
                        bounce = 2;
                    }
                    DrawUtil.drawImage(view1.graphics, view1.coverArrow, bounce + 175, 290, 3);
                    DrawUtil.drawImageTransformed(view1.graphics, view1.coverArrow, 65 - bounce, 290, (byte) 4, 3);
                    view1.drawDialog(100);
                }
                break;
            }
            case 3: {
                GameView view1 = this;
                // Map screen: place name row currentLevel - 1, a ban mark while that place's group
                // has dirty clear, and either the story dialog or the blinking marker at the
                // group's x and y.
                DrawUtil.drawImage(graphics, view1.mapBackground, 0, 0, 20);
                DrawUtil.drawImageAnchored(view1.graphics, view1.mapText, 120, 280, 0, (view1.game.currentLevel - 1) * 27, 75, 27, 17);
                // An out-of-range currentLevel is caught here and printed.
                try {
                    if (!view1.game.groups[view1.game.currentLevel - 1].dirty) {
                        DrawUtil.drawImage(view1.graphics, view1.uiItemBan, 120, 305, 17);
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("placeIndex : ").append(view1.game.currentLevel).toString());
                }
                if (view1.game.chapterOpen) {
                    view1.drawStoryDialog();
                } else {
                    int mapX = view1.game.groups[view1.game.currentLevel - 1].x;
                    int mapY = view1.game.groups[view1.game.currentLevel - 1].y;
                    // The marker runs on a 4-frame cycle: frames 0 and 1 draw it at the spot,
                    // frames 2 and 3 draw an offset version in two pieces.
                    if (view1.game.frame % 4 != 0 && view1.game.frame % 4 != 1) {
                        DrawUtil.drawImageAnchored(view1.graphics, view1.mapArrow, mapX + 18, mapY - 3, 22, 0, 10, 10, 20);
                        DrawUtil.drawImageAnchored(view1.graphics, view1.mapArrow, mapX + 3, mapY - 2, 0, 0, 22, 21, 20);
                    } else {
                        DrawUtil.drawImageAnchored(view1.graphics, view1.mapArrow, mapX, mapY, 0, 0, 22, 21, 20);
                    }
                    view1.drawButtons();
                }
                view1.drawDialog(100);
                break;
            }
            case 4:
                drawFreePlaySelect();
                break;
            case 5:
                drawGameTable();
                break;
            case 6:
                drawMenu();
                break;
            case 7:
                drawSettings();
                break;
            case 8:
                drawHelp();
                break;
            case 9:
                drawAbout();
                break;
            case 10:
                drawLoading();
                break;
            case 11:
                // openingScene exists only while state 11 is current; changeState builds it on
                // entry and releaseState frees it.
                openingScene.draw(graphics);
                break;
            case 12:
                drawCredits();
                break;
            case 13:
                drawRestartPrompt();
                break;
        }
        // Drawn last so the overlay covers the whole screen.
        drawTransition();
    }

    /**
     * Keys on the table, state 5. While game.busy is set only the select key acts, and only on an
     * open dialog; with the item board open, the keys move through items instead.
     */
    private void handleGameKeys() {
        if (!game.busy) {
            if (!game.itemBoardOpen) {
                switch (Battle.currentState) {
                    case 5:
                        switch (keyCode) {
                            case -7:
                                if (!game.declared && game.cmd != 7) {
                                    // With game.active set, -7 calls openItemBoard if any
                                    // itemCounts entry is positive and startAction(7) if none
                                    // is. Otherwise it calls toggleHandLayout.
                                    if (game.active) {
                                        boolean anySelected = false;
                                        for (int i = 0; i < game.itemCounts.length; i++) {
                                            if (game.itemCounts[i] > 0) {
                                                anySelected = true;
                                                break;
                                            }
                                        }
                                        if (anySelected) {
                                            if (!game.itemBoardOpen && !game.confirmFlag && game.cmd != 0 && game.cmd != 1) {
                                                game.openItemBoard();
                                            }
                                            return;
                                        }
                                        game.startAction((byte) 7);
                                        return;
                                    }
                                    game.toggleHandLayout();
                                }
                                return;
                            // The in-game menu opens only on the player's turn to play (cmd 5)
                            // with no dialog open.
                            case -6:
                                if (!game.declared && game.cmd == 5) {
                                    changeState((byte) 6);
                                }
                                return;
                            case -5:
                            case 53:
                                // Before the score panel button appears, select runs game.update
                                // or, with a dialog open, game.updateAction. After it, cursorRow
                                // decides what follows the match: row 0 goes on, row 1 saves and
                                // opens the menu, row 2 saves and fades to the map.
                                if (!flipStarted) {
                                    if (!game.declared) {
                                        game.update();
                                        return;
                                    }
                                    game.updateAction();
                                    return;
                                }
                                switch (game.cursorRow) {
                                    case 0x00:
                                        // With game.matchOver clear, row 0 only calls
                                        // game.changeState(0). Otherwise, when game.matchWon is
                                        // clear past chapter 1, it fades to state 2 and loads
                                        // record 2.
                                        if (!game.matchOver) {
                                            game.changeState((byte) 0);
                                            break;
                                        }
                                        if (!game.matchWon && game.chapter > 1) {
                                            setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                                            game.loadRecord((byte) 2);
                                            break;
                                        }
                                        // With pendingMode 0, finishing the match at
                                        // game.storyPlace advances the chapter. Then, unless the
                                        // chapter is 45, pendingMode 0 fades to the map and any
                                        // other mode to the cover; at chapter 45 no state change
                                        // happens here.
                                        if (game.storyPlace == game.currentLevel && pendingMode == 0) {
                                            game.advanceChapter();
                                            game.ready = false;
                                        }
                                        if (game.chapter != 45) {
                                            if (pendingMode == 0) {
                                                setStateAndFade((byte) 3, GameUtil.randomInt(5) + 1);
                                                game.ready = false;
                                                break;
                                            }
                                            setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                                        }
                                        break;
                                    case 0x01:
                                        changeState((byte) 6);
                                        // Record 1 is always saved, record 4 only when pendingMode
                                        // is 0, and ready is set after saving.
                                        game.saveRecord((byte) 1);
                                        if (pendingMode == 0) {
                                            game.saveRecord((byte) 4);
                                        }
                                        game.ready = true;
                                        break;
                                    case 0x02:
                                        setStateAndFade((byte) 3, GameUtil.randomInt(5) + 1);
                                        game.saveRecord((byte) 1);
                                        if (pendingMode == 0) {
                                            game.saveRecord((byte) 4);
                                        }
                                        game.ready = true;
                                        break;
                                }
                                flipStarted = false;
                                return;
                            case -4:
                            case 54:
                                if (!game.declared) {
                                    if (!flipStarted) {
                                        switch (game.cmd) {
                                            // Bidding moves right to the next option that is 0 or
                                            // above game.bet; with bet 1 and cycle 0 that is 2. If
                                            // none remains, cycle stays.
                                            case 3:
                                                for (int i = game.cycle + 1; i < 4; i++) {
                                                    if (i == 0 || i > game.bet) {
                                                        game.cycle = i;
                                                        return;
                                                    }
                                                }
                                                break;
                                            // menuMode 4 moves the card cursor right once now;
                                            // updateFrame repeats the move while the key is held,
                                            // until the release clears menuMode.
                                            case 5:
                                                game.menuMode = 4;
                                                scrollCardSelection();
                                                return;
                                        }
                                        return;
                                    }
                                    // On the score panel the row cursor stops at menuCount - 1
                                    // instead of wrapping.
                                    if (game.cursorRow < game.menuCount - 1) {
                                        game.cursorRow++;
                                        return;
                                    }
                                    game.cursorRow = (byte) (game.menuCount - 1);
                                }
                                return;
                            case -3:
                            case 52:
                                if (!game.declared) {
                                    if (!flipStarted) {
                                        switch (game.cmd) {
                                            case 3:
                                                for (int i = game.cycle - 1; i >= 0; i--) {
                                                    if (i == 0 || i > game.bet) {
                                                        game.cycle = i;
                                                        return;
                                                    }
                                                }
                                                break;
                                            case 5:
                                                game.menuMode = 3;
                                                scrollCardSelection();
                                                return;
                                        }
                                        return;
                                    }
                                    if (game.cursorRow > 0) {
                                        game.cursorRow--;
                                        return;
                                    }
                                    game.cursorRow = 0;
                                }
                                return;
                            case -2:
                            case 56:
                                // Without a dialog, down clears and up sets the selection of the
                                // card under the cursor; with one, they move the answer highlight
                                // within 0 to actionSteps - 1 without wrapping.
                                if (!game.declared) {
                                    if (game.cmd == 5) {
                                        game.selected[game.cycle] = false;
                                    }
                                    return;
                                }
                                if (game.actionFrame < game.actionSteps - 1) {
                                    game.actionFrame++;
                                }
                                return;
                            case -1:
                            case 50:
                                if (!game.declared) {
                                    if (game.cmd == 5) {
                                        game.selected[game.cycle] = true;
                                    }
                                    return;
                                }
                                if (game.actionFrame > 0) {
                                    game.actionFrame--;
                                }
                                return;
                            // 48 is the 0 key in MIDP: it clears the selection if any card is
                            // chosen and otherwise asks for a hint.
                            case 48: {
                                boolean anySelected = false;
                                for (int i = 0; i < game.players[0].length; i++) {
                                    if (game.selected[i]) {
                                        anySelected = true;
                                        break;
                                    }
                                }
                                if (anySelected) {
                                    game.markSelected((byte[]) null);
                                    return;
                                }
                                game.showHint();
                                return;
                            }
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
            // Item board is open.
            int cursorMove = 0;
            boolean pressed = false;
            switch (keyCode) {
                case -7:
                    if (!game.declared) {
                        game.closeItemBoard();
                    } else {
                        game.endAction();
                    }
                    break;
                case -6:
                    if (!game.declared) {
                        pressed = true;
                    } else {
                        game.updateAction();
                    }
                    break;
                case -5:
                case 53:
                    if (!game.declared) {
                        // Select pages the item's description by level2 lines, with the same bound
                        // drawButtons uses for the centre button.
                        if (game.cursor < game.labels2[game.drawCount].length - game.level2) {
                            game.cursor += game.level2;
                            game.screenIndex++;
                        }
                    } else {
                        game.updateAction();
                    }
                    break;
                case -4:
                case 54:
                    if (!game.declared) {
                        if (game.pauseKind < game.itemStock - 1) {
                            game.pauseKind++;
                        } else {
                            game.pauseKind = 0;
                        }
                        cursorMove = 1;
                    } else if (game.actionFrame < game.actionSteps - 1) {
                        game.actionFrame++;
                    }
                    break;
                case -3:
                case 52:
                    if (!game.declared) {
                        if (game.pauseKind > 0) {
                            game.pauseKind--;
                        } else {
                            game.pauseKind = (byte) (game.itemStock - 1);
                        }
                        cursorMove = 1;
                    } else if (game.actionFrame > 0) {
                        game.actionFrame--;
                    }
                    break;
                case -2:
                case 56:
                    if (!game.declared) {
                        if (game.pauseKind + 4 <= game.itemStock - 1) {
                            game.pauseKind += 4;
                        } else {
                            game.pauseKind = 0;
                        }
                        cursorMove = 1;
                    } else if (game.actionFrame < game.actionSteps - 1) {
                        game.actionFrame++;
                    }
                    break;
                case -1:
                case 50:
                    if (!game.declared) {
                        if (game.pauseKind - 4 >= 0) {
                            game.pauseKind -= 4;
                        } else {
                            game.pauseKind = (byte) (game.itemStock - 1);
                        }
                        cursorMove = 1;
                    } else if (game.actionFrame > 0) {
                        game.actionFrame--;
                    }
                    break;
            }

            // After any move the description follows the selected item: drawCount becomes its
            // 1-based item number minus 1 and the page goes back to the start.
            if (cursorMove != 0) {
                game.drawCount = game.players[0].fromData[game.pauseKind] - 1;
                game.cursor = 0;
            }

            // Items 2 and 15 first open the opponent list (action 4) and item 5 the two-choice box
            // (action 5); any other usable item closes the board and is used at once through
            // selectItem.
            if (pressed && game.canUseCard((byte) 0, game.pauseKind)) {
                if (game.players[0].fromData[game.pauseKind] != 2 && game.players[0].fromData[game.pauseKind] != 15) {
                    if (game.players[0].fromData[game.pauseKind] == 5) {
                        game.startAction((byte) 5);
                        return;
                    }
                    game.closeItemBoard();
                    game.selectItem((byte) 0, game.pauseKind);
                    return;
                }
                game.startAction((byte) 4);
                return;
            }
        } else {
            switch (keyCode) {
                case -5:
                case 53:
                    if (game.declared) {
                        game.updateAction();
                    }
                    break;
            }
        }
    }

    /**
     * In-game menu, state 6. Without a dialog, -7 returns to the table and select acts on row
     * game.direction, copied to cursorRow so settings and help can restore it when they return;
     * rows 1 and 4 open dialogs 13 and 16 instead of changing state.
     */
    private void handleMenuKeys() {
        if (!game.declared) {
            switch (keyCode) {
                case -7:
                    changeState((byte) 5);
                    break;
                case -6:
                case -5:
                case 53:
                    if (!game.declared) {
                        game.cursorRow = game.direction;
                        switch (game.direction) {
                            case 0x00:
                                changeState((byte) 5);
                                return;
                            case 0x01:
                                game.startAction((byte) 13);
                                return;
                            case 0x02:
                                changeState((byte) 7);
                                return;
                            case 0x03:
                                changeState((byte) 8);
                                return;
                            case 0x04:
                                if (!game.declared) {
                                    game.startAction((byte) 16);
                                }
                                break;
                        }
                        return;
                    }
                    game.updateAction();
                    return;
                case -2:
                case 56:
                    // Menu rows wrap both ways over menuCount.
                    if (game.direction < game.menuCount - 1) {
                        game.direction++;
                    } else {
                        game.direction = 0;
                    }
                    break;
                case -1:
                case 50:
                    if (game.direction > 0) {
                        game.direction--;
                    } else {
                        game.direction = (byte) (game.menuCount - 1);
                    }
                    break;
            }
        } else {
            switch (keyCode) {
                case -7:
                    if (game.declared) {
                        game.endAction();
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // actionFrame 0 confirms through updateAction and 1 closes the dialog; up and
                    // down wrap over actionSteps.
                    switch (game.actionFrame) {
                        case 0x00:
                            game.updateAction();
                            break;
                        case 0x01:
                            if (game.declared) {
                                game.endAction();
                            }
                            break;
                    }
                    break;
                case -2:
                case 56:
                    if (game.actionFrame < game.actionSteps - 1) {
                        game.actionFrame++;
                    } else {
                        game.actionFrame = 0;
                    }
                    break;
                case -1:
                case 50:
                    if (game.actionFrame > 0) {
                        game.actionFrame--;
                    } else {
                        game.actionFrame = (byte) (game.actionSteps - 1);
                    }
                    break;
            }
        }
    }

    /**
     * Any select key toggles game.musicOn and game.soundOn together. What reacts depends on the
     * state to return to, Battle.previousState. From state 2, music follows musicOn; from state 6,
     * the two sounds follow soundOn.
     */
    private void handleSettingKeys() {
        switch (keyCode) {
            case -7:
                // Returns to Battle.previousState and restores that screen's row from cursorRow.
                changeState(Battle.previousState);
                game.direction = game.cursorRow;
                break;
            case -6:
            case -5:
            case -4:
            case 54:
            case -3:
            case 52:
            case 53:
                // Both flags flip together, so they stay equal only if they were equal before; the
                // logo prompt sets them to the same value.
                game.musicOn = !game.musicOn;
                game.soundOn = !game.soundOn;
                if (Battle.previousState == 2) {
                    if (game.musicOn) {
                        game.loadMusic((byte) 1);
                        game.resumeMusic();
                    } else {
                        game.releaseMusic();
                    }
                } else if (Battle.previousState == 6) {
                    if (game.soundOn) {
                        game.loadSound((byte) 1);
                        game.loadSound((byte) 2);
                    } else {
                        game.releaseSound((byte) 1);
                        game.releaseSound((byte) 2);
                    }
                }
                break;
        }
    }

    /**
     * Left and right switch between game.groupCount lists. Up and down page through the current
     * list by game.level2 lines, with game.screenIndex as the page index.
     */
    private void handleHelpKeys() {
        boolean moved = false;
        switch (keyCode) {
            case -7:
            case -6:
                // Either soft key returns to the screen that opened help.
                changeState(Battle.previousState);
                game.direction = game.cursorRow;
                break;
            case -4:
            case 54:
                if (game.drawCount < game.groupCount - 1) {
                    game.drawCount++;
                    moved = true;
                }
                break;
            case -3:
            case 52:
                if (game.drawCount > 0) {
                    game.drawCount--;
                    moved = true;
                }
                break;
            case -2:
            case 56:
                // Down pages forward while a full page remains after cursor: with 7 lines and
                // level2 3, cursor goes 0, 3, 6 and stops. Up steps back by level2 while cursor is
                // above 0.
                if (game.cursor < game.labels2[game.drawCount].length - game.level2) {
                    game.cursor += game.level2;
                    game.screenIndex++;
                }
                break;
            case -1:
            case 50:
                if (game.cursor > 0) {
                    game.cursor -= game.level2;
                    game.screenIndex--;
                }
                break;
        }
        if (moved) {
            // screenCount = ceil(lines / level2); for example, 7 lines with level2 3 give 3 pages.
            // Switching lists restarts at page 0.
            if (game.labels2[game.drawCount].length % game.level2 != 0) {
                game.screenCount = game.labels2[game.drawCount].length / game.level2 + 1;
            } else {
                game.screenCount = game.labels2[game.drawCount].length / game.level2;
            }
            game.cursor = 0;
            game.screenIndex = 0;
        }
    }

    /**
     * Same keys as handleHelpKeys, but switching lists keeps cursor, screenIndex and screenCount.
     */
    private void handleAboutKeys() {
        switch (keyCode) {
            case -7:
            case -6:
                changeState(Battle.previousState);
                game.direction = game.cursorRow;
                break;
            case -4:
            case 54:
                if (game.drawCount < game.groupCount - 1) {
                    game.drawCount++;
                }
                break;
            case -3:
            case 52:
                if (game.drawCount > 0) {
                    game.drawCount--;
                }
                break;
            case -2:
            case 56:
                if (game.cursor < game.labels2[game.drawCount].length - game.level2) {
                    game.cursor += game.level2;
                    game.screenIndex++;
                }
                break;
            case -1:
            case 50:
                if (game.cursor > 0) {
                    game.cursor -= game.level2;
                    game.screenIndex--;
                }
                break;
        }
    }

    /**
     * Restart prompt, state 13. Without a dialog, -7 fades to the cover and select acts on
     * cursorRow: row 0 opens dialog 15, row 1 goes to the intro at chapter 0 and to the map
     * otherwise.
     */
    private void handleRestartKeys() {
        if (!game.declared) {
            switch (keyCode) {
                case -7:
                    setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                    break;
                case -6:
                case -5:
                case 53:
                    switch (game.cursorRow) {
                        case 0x00:
                            if (!game.declared) {
                                game.startAction((byte) 15);
                            }
                            return;
                        case 0x01:
                            if (game.chapter == 0) {
                                changeState((byte) 1);
                                return;
                            }
                            setStateAndFade((byte) 3, GameUtil.randomInt(5) + 1);
                            break;
                    }
                    return;
                case -2:
                case 56:
                    if (game.cursorRow < game.menuCount - 1) {
                        game.cursorRow++;
                    } else {
                        game.cursorRow = 0;
                    }
                    break;
                case -1:
                case 50:
                    if (game.cursorRow > 0) {
                        game.cursorRow--;
                    } else {
                        game.cursorRow = (byte) (game.menuCount - 1);
                    }
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -7:
                if (game.declared) {
                    game.endAction();
                }
                break;
            case -6:
            case -5:
            case 53:
                // Answer 0 runs updateAction and then closes the dialog if it is still open;
                // answer 1 just closes it.
                switch (game.actionFrame) {
                    case 0x00:
                        game.updateAction();
                        if (game.declared) {
                            game.endAction();
                        }
                        break;
                    case 0x01:
                        if (game.declared) {
                            game.endAction();
                        }
                        break;
                }
                break;
            case -2:
            case 56:
                if (game.actionFrame < game.actionSteps - 1) {
                    game.actionFrame++;
                } else {
                    game.actionFrame = 0;
                }
                break;
            case -1:
            case 50:
                if (game.actionFrame > 0) {
                    game.actionFrame--;
                } else {
                    game.actionFrame = (byte) (game.actionSteps - 1);
                }
                break;
        }
    }

    /**
     * Moves the card cursor one step with wrap-around over the hand, only in cmd 5: with 17 cards,
     * cycle 16 moved right becomes 0 and cycle 0 moved left becomes 16. menuMode 3 moves left, 4
     * right, and other values do nothing.
     */
    private void scrollCardSelection() {
        if (game.cmd == 5) {
            switch (game.menuMode) {
                case 3:
                    if (game.cycle > 0) {
                        game.cycle--;
                    } else {
                        game.cycle = game.players[0].length - 1;
                    }
                    break;
                case 4:
                    if (game.cycle < game.players[0].length - 1) {
                        game.cycle++;
                    } else {
                        game.cycle = 0;
                    }
                    break;
            }
        }
    }

    /**
     * The code waits for handleInput; a second call before then replaces the first key.
     */
    public final void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public final void setKeyReleaseCode(int keyReleaseCode) {
        this.keyReleaseCode = keyReleaseCode;
    }

    /**
     * The tap is turned into a key code by handleInput; the coordinates are also printed.
     */
    public final void setTouchPoint(int touchX, int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        System.out.println(new StringBuffer("\u89e6\u6478X\uff1a").append(this.touchX).append("\u89e6\u6478Y\uff1a").append(this.touchY).toString());
    }

    /**
     * Consumes pending input once. During a transition, unless interrupted, everything pending is
     * dropped. While interrupted, a tap counts as -5 and -5, -6 or 53 resume. Otherwise taps
     * become key codes for the current state, the key is dispatched by state and cleared, and a
     * key release stops held card scrolling.
     */
    public final void handleInput() {
        if (transitioning && !interrupted) {
            keyCode = 0;
            keyReleaseCode = 0;
            touchX = 0;
            touchY = 0;
            return;
        }
        if (interrupted) {
            // A tap is recognised only when both coordinates are nonzero.
            if (touchX != 0 && touchY != 0) {
                GameView view = this;
                if (GameUtil.inRect(touchX, view.touchY, 0, 0, 240, 320)) {
                    view.keyCode = -5;
                }
                touchX = 0;
                touchY = 0;
            }
            // Any other key while interrupted is discarded.
            if (keyCode != 0) {
                GameView view = this;
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        view.interrupted = false;
                        view.game.resumeMusic();
                        break;
                }
                keyCode = 0;
                return;
            }
        } else {
            if (touchX != 0 && touchY != 0) {
                // Tap areas per state become key codes. -6 is the bottom-left area and -7 the
                // bottom-right one. On the cover, -3 and -4 are the two arrows and -5 the centre
                // button, unless a prompt is up.
                switch (Battle.currentState) {
                    case 0: {
                        GameView view = this;
                        if (GameUtil.inRect(touchX, view.touchY, 0, 295, 40, 35)) {
                            view.keyCode = -6;
                        } else if (GameUtil.inRect(view.touchX, view.touchY, 200, 295, 40, 35)) {
                            view.keyCode = -7;
                        }
                        break;
                    }
                    case 1: {
                        GameView view = this;
                        if (GameUtil.inRect(touchX, view.touchY, 180, 270, 60, 50)) {
                            view.keyCode = -7;
                        }
                        break;
                    }
                    case 2: {
                        GameView view = this;
                        // The exit prompt and the more-games screen answer the soft-key areas.
                        if (view.showingMoreGames || view.confirmExit) {
                            if (GameUtil.inRect(touchX, view.touchY, 0, 290, 50, 30)) {
                                view.keyCode = -6;
                            } else if (GameUtil.inRect(view.touchX, view.touchY, 190, 290, 50, 30)) {
                                view.keyCode = -7;
                            }
                        } else if (GameUtil.inRect(touchX, view.touchY, 33, 265, 45, 45)) {
                            view.keyCode = -3;
                        } else if (GameUtil.inRect(view.touchX, view.touchY, 162, 265, 45, 45)) {
                            view.keyCode = -4;
                        } else if (GameUtil.inRect(view.touchX, view.touchY, 80, 273, 80, 30)) {
                            view.keyCode = -5;
                        }
                        break;
                    }
                    case 3: {
                        GameView view = this;
                        if (GameUtil.inRect(touchX, view.touchY, 0, 0, 240, 320)) {
                            view.keyCode = -5;
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 13: {
                        GameView view = this;
                        if (GameUtil.inRect(touchX, view.touchY, 0, 290, 50, 30)) {
                            view.keyCode = -6;
                        } else if (GameUtil.inRect(view.touchX, view.touchY, 190, 290, 50, 30)) {
                            view.keyCode = -7;
                        }
                        break;
                    }
                }
                touchX = 0;
                touchY = 0;
            }
            // Keys are dispatched by state; states 10, 11 and 12 have no case, so keys there are
            // dropped.
            if (keyCode != 0) {
                switch (Battle.currentState) {
                    case 0: {
                        GameView view = this;
                        // At the sound prompt, -7 clears game.musicOn and game.soundOn, while -6
                        // sets both and starts music 3. Both then fade the alpha overlay out from
                        // black.
                        if (logoStep == 0) {
                            switch (view.keyCode) {
                                case -7:
                                    view.logoStep = 1;
                                    view.game.musicOn = false;
                                    view.game.soundOn = false;
                                    view.startTransition(6, true);
                                    break;
                                case -6:
                                    view.logoStep = 1;
                                    view.game.musicOn = true;
                                    view.game.soundOn = true;
                                    view.game.releaseMusic();
                                    view.game.loadMusic((byte) 3);
                                    view.game.resumeMusic();
                                    view.startTransition(6, true);
                                    break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        GameView view = this;
                        switch (keyCode) {
                            case -7:
                                // Skipping the intro fades to the map with pattern 6.
                                view.setStateAndFade((byte) 3, 6);
                                break;
                        }
                        break;
                    }
                    case 2: {
                        GameView view = this;
                        // From the showingMoreGames page, -7 quits and -6 opens officialUrl, then
                        // quits.
                        if (showingMoreGames) {
                            switch (view.keyCode) {
                                case -7:
                                    _Project.instance.quit();
                                    break;
                                case -6:
                                    Battle.openUrl(view.officialUrl);
                                    _Project.instance.quit();
                                    break;
                            }
                        } else if (!view.confirmExit) {
                            switch (view.keyCode) {
                                case -6:
                                case -5:
                                case 53:
                                    if (view.game.declared) {
                                        view.game.updateAction();
                                    } else {
                                        // Cover options by direction: 0 goes to the intro at
                                        // chapter 0 and to the restart prompt otherwise, 1 to the
                                        // free-play character page, 2 opens officialUrl and quits,
                                        // 3 settings, 4 help, 5 about, 6 the exit question. Only
                                        // options 0 and 1 set pendingMode.
                                        view.game.cursorRow = view.game.direction;
                                        switch (view.game.direction) {
                                            case 0x00:
                                                if (view.game.chapter == 0) {
                                                    view.changeState((byte) 1);
                                                } else {
                                                    view.changeState((byte) 13);
                                                }
                                                pendingMode = 0;
                                                break;
                                            case 0x01:
                                                view.changeState((byte) 4);
                                                view.subState = 1;
                                                pendingMode = 1;
                                                break;
                                            case 0x02:
                                                Battle.openUrl(view.officialUrl);
                                                _Project.instance.quit();
                                                break;
                                            case 0x03:
                                                view.changeState((byte) 7);
                                                break;
                                            case 0x04:
                                                view.changeState((byte) 8);
                                                break;
                                            case 0x05:
                                                view.changeState((byte) 9);
                                                break;
                                            case 0x06:
                                                view.confirmExit = true;
                                                break;
                                        }
                                    }
                                    break;
                                case -4:
                                case 54:
                                    if (view.game.direction < view.game.menuCount - 1) {
                                        view.game.direction++;
                                    } else {
                                        view.game.direction = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (view.game.direction > 0) {
                                        view.game.direction--;
                                    } else {
                                        view.game.direction = (byte) (view.game.menuCount - 1);
                                    }
                                    break;
                            }
                        } else {
                            // At the exit question, -7 returns to the cover menu and -6 shows the
                            // showingMoreGames page instead of quitting.
                            switch (view.keyCode) {
                                case -7:
                                    view.confirmExit = false;
                                    break;
                                case -6:
                                    view.showingMoreGames = true;
                                    break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        GameView view = this;
                        System.out.println(new StringBuffer("isBoardOn : ").append(view.game.declared).toString());
                        // With a dialog on the map, select closes type 14 and answers type 16;
                        // down stops at the last answer while up wraps to it.
                        if (view.game.declared) {
                            switch (view.keyCode) {
                                case -7:
                                    if (view.game.declared) {
                                        view.game.endAction();
                                    }
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    if (view.game.actionType == 14) {
                                        view.game.endAction();
                                    } else if (view.game.actionType == 16) {
                                        switch (view.game.actionFrame) {
                                            case 0x00:
                                                view.game.updateAction();
                                                break;
                                            case 0x01:
                                                view.game.endAction();
                                                break;
                                        }
                                    }
                                    break;
                                case -2:
                                case 56:
                                    if (view.game.actionType == 16) {
                                        if (view.game.actionFrame < view.game.actionSteps - 1) {
                                            view.game.actionFrame++;
                                        } else {
                                            view.game.actionFrame = (byte) (view.game.actionSteps - 1);
                                        }
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (view.game.actionType == 16) {
                                        if (view.game.actionFrame > 0) {
                                            view.game.actionFrame--;
                                        } else {
                                            view.game.actionFrame = (byte) (view.game.actionSteps - 1);
                                        }
                                    }
                                    break;
                            }
                        } else {
                            switch (view.keyCode) {
                                case -7:
                                    // On the map with mapMode 2, -7 opens dialog 16 and -6 enters
                                    // the selected place if its group's dirty flag is set.
                                    if (view.game.mapMode == 2 && !view.game.declared) {
                                        view.game.startAction((byte) 16);
                                    }
                                    break;
                                case -6:
                                    if (!view.game.declared && view.game.mapMode == 2 && view.game.groups[view.game.currentLevel - 1].dirty) {
                                        // Story chapters that start on this map spot.
                                        if (view.game.chapter == 3 && view.game.currentLevel == 1 || view.game.chapter == 7 && view.game.currentLevel == 8
                                                || view.game.chapter == 11 && view.game.currentLevel == 3 || view.game.chapter == 15 && view.game.currentLevel == 6
                                                || view.game.chapter == 19 && view.game.currentLevel == 6 || view.game.chapter == 23 && view.game.currentLevel == 6
                                                || view.game.chapter == 27 && view.game.currentLevel == 2 || view.game.chapter == 31 && view.game.currentLevel == 7
                                                || view.game.chapter == 35 && view.game.currentLevel == 7 || view.game.chapter == 39 && view.game.currentLevel == 5
                                                || view.game.chapter == 43 && view.game.currentLevel == 4) {
                                            view.game.advanceChapter();
                                            view.game.cursor = 0;
                                        } else if (view.game.chapter == 45) {
                                            view.setStateAndFade((byte) 12, GameUtil.randomInt(5) + 1);
                                        } else {
                                            view.setStateAndFade((byte) 10, GameUtil.randomInt(5) + 1);
                                        }
                                    }
                                    break;
                                // Select pages the chapter text: first by level2 lines within the
                                // current step, then to the next step with drawCount following
                                // chapterStep, and after the last step the chapter advances.
                                case -5:
                                case 53:
                                    if (view.game.chapterOpen) {
                                        if (view.game.cursor < view.game.labels2[view.game.drawCount].length - view.game.level2) {
                                            view.game.cursor += view.game.level2;
                                            view.game.screenIndex++;
                                        } else if (view.game.chapterStep < view.game.chapters.length - 1) {
                                            view.game.chapterStep++;
                                            view.game.drawCount = view.game.chapterStep;
                                            view.game.cursor = 0;
                                        } else {
                                            view.game.advanceChapter();
                                        }
                                    }
                                    break;
                                // Places 1 to 8: left and right step by 1 with wrap, up and down
                                // by 2 with a jump of 6, so 7 down goes to 1, 8 down to 2, 1 up to
                                // 7 and 2 up to 8.
                                case -4:
                                case 54:
                                    if (view.game.currentLevel < 8) {
                                        view.game.currentLevel++;
                                    } else {
                                        view.game.currentLevel = 1;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (view.game.currentLevel > 1) {
                                        view.game.currentLevel--;
                                    } else {
                                        view.game.currentLevel = 8;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    if (view.game.currentLevel < 7) {
                                        view.game.currentLevel += 2;
                                    } else {
                                        view.game.currentLevel -= 6;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (view.game.currentLevel > 2) {
                                        view.game.currentLevel -= 2;
                                    } else {
                                        view.game.currentLevel += 6;
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        GameView view = this;
                        switch (subState) {
                            case 0x01:
                                switch (view.keyCode) {
                                    case -7:
                                        view.setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                                        break;
                                    case -6:
                                    case -5:
                                    case 53:
                                        view.subState = 2;
                                        // freePlayCharacter keeps the chosen character 1-based, and
                                        // direction is reused for the place choice.
                                        view.game.freePlayCharacter = view.game.direction + 1;
                                        view.game.direction = 0;
                                        break;
                                    case -4:
                                    case 54:
                                        // 13 characters, direction 0 to 12, wrapping both ways;
                                        // frame is reset so the new description starts at the top.
                                        if (view.game.direction < 12) {
                                            view.game.direction++;
                                        } else {
                                            view.game.direction = 0;
                                        }
                                        view.game.frame = 0;
                                        break;
                                    case -3:
                                    case 52:
                                        if (view.game.direction > 0) {
                                            view.game.direction--;
                                        } else {
                                            view.game.direction = 12;
                                        }
                                        view.game.frame = 0;
                                        break;
                                }
                                break;
                            case 0x02:
                                switch (view.keyCode) {
                                    case -7:
                                        view.subState = 1;
                                        view.game.direction = 0;
                                        break;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Place choices 0 to 4 map to levels 1, 5, 6, 7 and 8,
                                        // then the loading screen starts the match.
                                        switch (view.game.direction) {
                                            case 0x00:
                                                view.game.currentLevel = 1;
                                                break;
                                            case 0x01:
                                                view.game.currentLevel = 5;
                                                break;
                                            case 0x02:
                                                view.game.currentLevel = 6;
                                                break;
                                            case 0x03:
                                                view.game.currentLevel = 7;
                                                break;
                                            case 0x04:
                                                view.game.currentLevel = 8;
                                                break;
                                        }
                                        view.setStateAndFade((byte) 10, GameUtil.randomInt(5) + 1);
                                        break;
                                    case -4:
                                    case 54:
                                        if (view.game.direction < 4) {
                                            view.game.direction++;
                                        } else {
                                            view.game.direction = 0;
                                        }
                                        break;
                                    case -3:
                                    case 52:
                                        if (view.game.direction > 0) {
                                            view.game.direction--;
                                        } else {
                                            view.game.direction = 4;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    }
                    case 5:
                        handleGameKeys();
                        break;
                    case 6:
                        handleMenuKeys();
                        break;
                    case 7:
                        handleSettingKeys();
                        break;
                    case 8:
                        handleHelpKeys();
                        break;
                    case 9:
                        handleAboutKeys();
                        break;
                    case 13:
                        handleRestartKeys();
                        break;
                }
                keyCode = 0;
            }
            // Releasing any key on the table stops held card scrolling and resets its delay.
            if (keyReleaseCode != 0) {
                switch (Battle.currentState) {
                    case 5:
                        if (game.menuMode != 0) {
                            game.menuMode = 0;
                            scrollDelay = (byte) 0;
                        }
                        break;
                }
                keyReleaseCode = 0;
            }
        }
    }

    /**
     * Per-tick update. The first call only sets Battle.initialized. While interrupted nothing
     * changes; during a transition the state logic pauses and only the transition tick moves, so
     * each screen resumes where it stopped once the fade is over.
     */
    public final void updateFrame() {
        if (Battle.initialized) {
            if (interrupted) {
                return;
            }
            if (!transitioning) {
                switch (Battle.currentState) {
                    case 0: {
                        game.frame++;
                        break;
                    }
                    case 1: {
                        introScreen.update();
                        break;
                    }
                    case 2: {
                        game.frame++;
                        break;
                    }
                    case 3: {
                        game.frame++;
                        break;
                    }
                    case 4: {
                        game.frame++;
                        break;
                    }
                    case 5: {
                        GameView view = this;
                        if (!game.itemBoardOpen) {
                            for (int i = 0; i < view.game.playerCount; i++) {
                                GameState player;
                                // Idle animation: in step 0, every 11 ticks the player switches to
                                // mode 1 if GameUtil.randomInt(10) is below 5; in steps 1 to 3 it
                                // returns to mode 0 once its view sequence has ended.
                                if ((player = view.game.players[i]).visible) {
                                    switch (player.stepD) {
                                        case 0x00:
                                            if (player.stepE > 10) {
                                                int roll;
                                                if ((roll = GameUtil.randomInt(10)) < 5) {
                                                    player.setMode((byte) 1);
                                                }
                                                player.stepE = 0;
                                            }
                                            break;
                                        case 0x01:
                                        case 0x02:
                                        case 0x03:
                                            if (player.view.isEnded()) {
                                                player.setMode((byte) 0);
                                            }
                                            break;
                                    }
                                    player.stepE++;
                                }
                            }
                            view.game.pollItemUse();
                            switch (view.game.cmd) {
                                // cmd 0 calls game.changeState(1) once no dialog is open.
                                case 0x00:
                                    if (!view.transitioning && !view.game.declared) {
                                        view.game.changeState((byte) 1);
                                    }
                                    break;
                                // Deal: one card per tick to seat spinIndex until stepCount
                                // reaches 0, with phase capped at that player's hand length; then
                                // game.changeState(2).
                                case 0x01:
                                    if (view.stepCount > 0) {
                                        view.stepCount--;
                                        view.spinIndex = Battle.rotateIndex(view.spinIndex);
                                        if (view.game.players[view.spinIndex].phase < view.game.players[view.spinIndex].length) {
                                            view.game.players[view.spinIndex].phase++;
                                        }
                                        break;
                                    }
                                    view.game.changeState((byte) 2);
                                    break;
                                // Steps 2, 4 and 6 call advanceState once per tick for playerCount
                                // ticks: with 3 players actionCount goes 0, 1, 2, and the third
                                // call moves to 3, 5 or 7 and resets actionCount.
                                case 0x02:
                                case 0x04:
                                case 0x06:
                                    if (!view.game.declared && !view.game.confirmFlag) {
                                        view.game.advanceState();
                                        if (view.game.actionCount < view.game.playerCount - 1) {
                                            view.game.actionCount++;
                                            break;
                                        }
                                        if (view.game.cmd == 2) {
                                            view.game.changeState((byte) 3);
                                        } else if (view.game.cmd == 4) {
                                            view.game.changeState((byte) 5);
                                        } else if (view.game.cmd == 6) {
                                            view.game.changeState((byte) 7);
                                        }
                                        view.game.actionCount = 0;
                                    }
                                    break;
                                // Steps 3, 5 and 7 run the computer move, menu and animation
                                // updates every tick unless a dialog or item effect is showing.
                                case 0x03:
                                case 0x05:
                                case 0x07:
                                    if (!view.game.declared && !view.game.confirmFlag) {
                                        view.game.applyComputerMove();
                                        view.game.updateMenu();
                                        view.game.updateAnimation();
                                    }
                                    break;
                            }
                            // Held scrolling: the first 5 ticks only count, then the card cursor
                            // moves every tick until the key is released.
                            if (view.game.menuMode != 0) {
                                if (view.scrollDelay > 4) {
                                    view.scrollCardSelection();
                                } else {
                                    view.scrollDelay++;
                                }
                            }
                            // Chatter on the player's turn to play: after 101 ticks a random
                            // opponent says a type 3 line, and separately every 51 ticks a random
                            // seat may say a type 4 line.
                            if (view.game.cmd == 5 && view.game.selectedTarget == -1) {
                                if (view.game.current == 0) {
                                    if (view.idleTimer <= 100) {
                                        view.idleTimer++;
                                    } else {
                                        view.game.showText((byte) (GameUtil.randomInt(view.game.playerCount - 1) + 1), 3);
                                        view.idleTimer = 0;
                                    }
                                }
                                if (view.eventTimer <= 50) {
                                    view.eventTimer++;
                                } else {
                                    int roll;
                                    if ((roll = GameUtil.randomInt(10)) < 5) {
                                        view.game.showText((byte) GameUtil.randomInt(view.game.playerCount), 4);
                                    }
                                    view.eventTimer = 0;
                                }
                            }
                            if (view.game.speakFlag) {
                                // A speech bubble stays up 21 ticks before game.hideSpeech runs.
                                if (view.speakTimer <= 20) {
                                    view.speakTimer++;
                                } else {
                                    view.game.hideSpeech();
                                    view.speakTimer = 0;
                                }
                            }
                            // When the bomb effect ends, endBombEffect clears it; when the item
                            // effect ends, applyItem applies the item.
                            if (view.game.bombShowing && view.effectBomb.isEnded()) {
                                view.game.endBombEffect();
                            }
                            // pendingFlag stays set for 10 ticks counted in pendingCount, then
                            // clears; pendingCount itself is not reset here.
                            if (view.game.pendingFlag) {
                                if (view.game.pendingCount < 10) {
                                    view.game.pendingCount++;
                                } else {
                                    view.game.pendingFlag = false;
                                }
                            }
                            if (view.game.confirmFlag && view.effectItem.isEnded()) {
                                view.game.applyItem();
                            }
                            // Score panel: 10 ticks of delay, then 24 pixels per tick, so 10 ticks
                            // to reach 240. At 240 the button starts once and busy is cleared on
                            // every tick, which lets handleGameKeys act on the panel.
                            if (view.game.playerLocked) {
                                if (view.panelDelay < 10) {
                                    view.panelDelay++;
                                } else if (view.panelSlide < 240) {
                                    view.panelSlide += 24;
                                } else {
                                    view.panelSlide = 240;
                                    if (!view.flipStarted) {
                                        view.flipStarted = true;
                                        view.flipSequences[0].setAnimation(0);
                                    }
                                    view.game.busy = false;
                                }

                                if (view.flipStarted) {
                                    if (view.flipSequences[0].getAnimIndex() == 0 && view.flipSequences[0].isEnded()) {
                                        view.flipSequences[0].setAnimation(1);
                                    }
                                    view.flipTimer++;
                                }
                            }
                        } else {
                            view.game.frame++;
                        }
                        break;
                    }
                    case 6: {
                        GameView view = this;
                        // Menu buttons start one every two frames: frames 0 and 1 start button 0,
                        // frames 2 and 3 button 1, up to frame 9 for 5 buttons; each switches to
                        // animation 1 when animation 0 ends.
                        if (game.frame < view.flipSequences.length << 1) {
                            view.flipSequences[view.game.frame / 2].setVisible(true);
                            view.flipSequences[view.game.frame / 2].setAnimation(0);
                        }
                        for (int i = 0; i < view.flipSequences.length; i++) {
                            if (view.flipSequences[i].getAnimIndex() == 0 && view.flipSequences[i].isEnded()) {
                                view.flipSequences[i].setAnimation(1);
                            }
                        }
                        view.game.frame++;
                        break;
                    }
                    case 10: {
                        GameView view = this;
                        // Loading runs over 20 frames: images at frame 4, the place at 8, sounds
                        // at 12 and the round at 16; once frame is 20 a fade to the table starts.
                        if (game.frame < 20) {
                            switch (view.game.frame) {
                                // These are the images releaseGame drops, so each match loads them
                                // again here.
                                case 4: {
                                    GameView view1 = view;
                                    System.gc();
                                    view1.speakArrow = GameUtil.loadImage("speak_arrow");
                                    view1.speakBottom = GameUtil.loadImage("speak_bottom");
                                    view1.speakTop = GameUtil.loadImage("speak_top");
                                    GameView view2 = view;
                                    System.gc();
                                    view2.cardBack = GameUtil.loadImage("card_back");
                                    view2.cardBody = GameUtil.loadImage("card_body");
                                    view2.cardDeal = GameUtil.loadImage("card_deal");
                                    view2.cardNpc = GameUtil.loadImage("card_npc");
                                    view2.cardValue = GameUtil.loadImage("card_value");
                                    view2.uiBoard1 = GameUtil.loadImage("ui_board1");
                                    view2.uiBoard2 = GameUtil.loadImage("ui_board2");
                                    view2.uiBoard3 = GameUtil.loadImage("ui_board3");
                                    view2.uiBoard4 = GameUtil.loadImage("ui_board4");
                                    view2.uiButtonWord1 = GameUtil.loadImage("ui_button_word1");
                                    view2.uiButtonWord2 = GameUtil.loadImage("ui_button_word2");
                                    view2.uiButtonWord3 = GameUtil.loadImage("ui_button_word3");
                                    view2.uiItemBan = GameUtil.loadImage("ui_item_ban");
                                    view2.uiItemText = GameUtil.loadImage("ui_item_text");
                                    view2.uiLord = GameUtil.loadImage("ui_lord");
                                    view2.uiNumber = GameUtil.loadImage("ui_number");
                                    view2.uiPoint = GameUtil.loadImage("ui_point");
                                    view2.uiWord1 = GameUtil.loadImage("ui_word1");
                                    view2.uiWord2 = GameUtil.loadImage("ui_word2");
                                    view2.uiWord3 = GameUtil.loadImage("ui_word3");
                                    view2.buttonIn = GameUtil.loadImage("button_in");
                                    view2.numberImage1 = GameUtil.loadImage("else_number1");
                                    view2.effectBomb = new SpriteSequence(new SpriteAnimation("ani_effect_bomb.sprite", GameUtil.loadImage("effect_bomb")));
                                    view2.effectItem = new SpriteSequence(new SpriteAnimation("ani_effect_item.sprite", GameUtil.loadImage("effect_item")));
                                    view.loadScoreRes();
                                    break;
                                }
                                case 8:
                                    // The desk number is GameUtil.randomInt(4) + 1.
                                    view.game.setPlace(view.game.currentLevel, GameUtil.randomInt(4) + 1);
                                    break;
                                case 12:
                                    // Sounds are reloaded only when game.soundOn is set.
                                    if (view.game.soundOn) {
                                        view.game.releaseSound((byte) 1);
                                        view.game.releaseSound((byte) 2);
                                        view.game.loadSound((byte) 1);
                                        view.game.loadSound((byte) 2);
                                    }
                                    break;
                                case 16:
                                    view.game.startRound();
                                    if (pendingMode == 1) {
                                        view.game.setupFreePlay();
                                    }
                                    break;
                            }
                            view.game.frame++;
                            break;
                        }
                        // Once frame reaches 20 it stops growing and the fade to the table starts;
                        // the state logic then pauses until the transition has run.
                        if (!view.transitioning) {
                            view.setStateAndFade((byte) 5, GameUtil.randomInt(5) + 1);
                        }
                        break;
                    }
                    case 11: {
                        openingScene.update();
                        break;
                    }
                    case 12: {
                        GameView view = this;
                        // The credits end exactly at frame endInfoMaxScroll; frame rises by 1 each
                        // tick, so that value is reached.
                        if (game.frame == view.endInfoMaxScroll) {
                            view.setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                        }
                        view.game.frame++;
                        break;
                    }
                }
            }
            GameView view = this;
            if (transitioning) {
                // Tick counts up while it is at most transitionCount. When it passes, the opening
                // half (reverse) resets all transition fields, and the closing half changes state
                // and starts the same type reversed.
                if (view.transitionTick <= view.transitionCount) {
                    view.transitionTick++;
                    return;
                }
                if (view.transitionReverse) {
                    GameView view1 = view;
                    view.transitioning = false;
                    view1.transitionTick = 0;
                    view1.transitionCount = 0;
                    view1.cellW = 0;
                    view1.cellH = 0;
                    view1.stripeA = 0;
                    view1.stripeB = 0;
                    view1.transitionSpare = 0;
                    return;
                }
                // Battle.fadeTarget holds the target written by setStateAndFade. A value of -1
                // means no state change, so the same pattern just plays back in reverse.
                if (Battle.fadeTarget != -1) {
                    view.changeState(Battle.fadeTarget);
                }
                view.startTransition(view.transitionType, true);
            }
        } else {
            // Updates begin on the following call.
            Battle.initialized = true;
        }
    }

    /**
     * Shows the resume screen and stops updates until a select key or tap in handleInput clears
     * interrupted and resumes music.
     */
    public final void pauseGame() {
        System.gc();
        interrupted = true;
        // Music stops here, and handleInput resumes it when the player continues.
        game.stopMusic();
    }
}
