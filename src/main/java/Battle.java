import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds game state for menus, text pages, audio players and the record store. The audio players
 * and text pages are created lazily and must be released through the matching close and clear
 * methods.
 */
public final class Battle {
    private GameView view;
    public int state;
    public byte subState;
    public byte menuIndex;
    public int selectedIndex = -1;
    public boolean paused;
    public String[][] textPages;
    public byte pageCount;
    public int textWidth;
    private int textHeight;
    public byte linesPerPage;
    public int pageIndex;
    public int lineIndex;
    public int maxLineWidth;
    public int screenCount;
    public int screenIndex;
    private byte musicId;
    public boolean musicEnabled;
    public boolean soundEnabled;
    private Player musicPlayer;
    private Player[] soundPlayers;
    private boolean recordLoaded;
    private RecordStore recordStore;
    public static byte currentChapter = -1;
    public static byte currentStage;
    public static byte unlockedStage;
    public static boolean registered;
    public byte difficulty;
    private int score;
    private byte turnCount;
    private int frameCount;
    public boolean inBattle;
    public byte playerIndex;
    public boolean[] playerActive;
    public int gold;
    public boolean autoPlay;
    public byte roundIndex;
    public byte dealerIndex;
    public byte turnIndex;
    public String[] characterNames;
    public Opponent[] opponents;
    private byte[] cardOrder;
    private boolean[] cardUsed;
    public Venue[] venues;
    public byte venueIndex;
    private byte selectedVenue;
    public byte opponentIndex;
    public static byte lastStage;
    public static byte lastOpponent;
    public boolean showTip;
    public boolean showResult;
    private byte[] deck;
    private int deckSize;
    private byte dealCount;
    public byte handCount;
    public byte[] hand;
    public byte selectedCard;
    public int bet;
    private byte passCount;
    private boolean dealing;
    public boolean gameOver;
    public byte winner;
    public byte loser;
    public int winnings;
    public byte[] playedCards;
    private byte playedCount;
    private byte lastPlayer;
    public byte cardType;
    private byte[] lastCards;
    private byte lastCardCount;
    public byte itemTarget;
    public boolean itemActive;
    private int itemTimer;
    public boolean frozen;
    private int frozenTimer;
    public byte effectType;
    private byte effectFrame;
    public byte hintIndex;
    public byte hintCount;
    public boolean hinting;
    private int timer;
    public int timeLeft;
    private int animX;
    private int animY;
    private int animTargetX;
    private int animTargetY;
    private byte animStep;
    private byte animCard;
    public boolean animating;
    private int delay;
    public boolean waiting;
    private boolean skipTurn;
    public boolean confirm;
    public byte confirmIndex;
    public boolean shopOpen;
    private byte shopIndex;
    private byte shopPage;
    public byte itemIndex;
    public byte itemPage;
    public boolean bagOpen;
    private boolean smokeActive;
    private boolean fanActive;
    public boolean bonusActive;
    public byte bonusType;
    public byte bonusCount;
    private byte dialogSpeaker;
    private boolean dialogShown;
    public byte[] equippedItems;
    public byte[] ownedItems;
    public byte equippedCount;
    public boolean saved;
    public byte saveSlot;
    public boolean newGame;
    public boolean dialogActive;
    public boolean tipShown;
    public byte tipIndex;
    private String[] tipLines;
    private String[] dialogLines;
    private String[] speakerNames;
    public String[] menuLabels;
    public Item[] items;
    public int[] itemCounts;
    public byte flowerIndex;
    private boolean dataDirty;
    public byte chapterIndex;
    private byte chaptersDialogIndex;
    public byte dialogCount;
    public byte questIndex;
    public Quest[] quests;
    public boolean questDone;
    public int dialogIndex;

    public Battle() {
        String[] mainMenu = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\u6e38\u620f\u5173\u4e8e", "\u66f4\u591a\u7cbe\u5f69", "\u9000\u51fa\u6e38\u620f"};
        String[] pauseMenu = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\u56de\u4e3b\u83dc\u5355"};
        String[] activationMenu = {"\u6b63\u7248\u6fc0\u6d3b", "\u5f00\u901a\u5173\u5361"};
        String[] soundMenu = {"\u97f3\u4e50", "\u97f3\u6548"};
        characterNames = new String[]{"\u90ed\u5fb7\u7eb2", "\u949f\u65e0\u8273", "\u897f\u65bd", "\u7f8e\u5948\u5b50",
                "\u59b2\u5df1", "\u96c5\u5178\u5a1c", "\u6c88\u4e07\u4e09", "\u59dc\u592a\u516c", "\u897f\u95e8\u5e86",
                "\u8bf8\u845b\u4eae", "\u79c0\u624d", "\u8d4c\u5ba2", "\u6251\u532a"};
        String[] venueNames = {"\u7409\u7483\u5bab", "\u5927\u548c\u6bbf", "\u67d4\u7136\u5c45", "\u5723\u5973\u5802",
                "\u68cb\u724c\u5ba4", "\u805a\u5b9d\u658b", "\u8bf8\u845b\u5e9c", "\u6251\u532a\u5df7"};
        // items and itemCounts are parallel arrays of 25, indexed by item ID minus one. The
        // entries of items stay null until init fills them.
        items = new Item[25];
        itemCounts = new int[25];
        dataDirty = false;
    }

    /**
     * Must run once after construction and before anything reads items or soundPlayers. This is
     * where the Item objects and the three-slot sound array are created.
     */
    public final void init(GameView view) {
        this.view = view;
        for (byte index = 0; index < items.length; index++) {
            items[index] = new Item();
            // Item IDs are 1-based, so slot 0 holds item 1 and slot 24 holds item 25. An ID
            // outside 1..25 falls to the default branch and gets an empty name and grade 0.
            byte itemId = (byte) (index + 1);
            String name = "";
            String description = "";
            int grade = 0;
            int price = 0;
            switch (itemId) {
                case 1:
                    name = "\u7070\u673a";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 1;
                    price = 500;
                    break;
                case 2:
                    name = "\u9999\u8549\u76ae";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 1;
                    price = 1000;
                    break;
                case 3:
                    name = "\u8dd1\u978b";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 2000;
                    break;
                case 4:
                    name = "\u65f6\u5149\u6c99\u6f0f";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 1;
                    price = 500;
                    break;
                case 5:
                    name = "\u805a\u5b9d\u76c6";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 2000;
                    break;
                case 6:
                    name = "\u70df\u5e55\u5f39";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 1;
                    price = 1000;
                    break;
                case 7:
                    name = "\u7535\u6e90";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 2500;
                    break;
                case 8:
                    name = "\u5b9a\u8eab\u7b26";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 1500;
                    break;
                case 9:
                    name = "\u4e8c\u9505\u5934";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 2500;
                    break;
                case 10:
                    name = "\u532a\u5f92\u9762\u7f69";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 1500;
                    break;
                case 11:
                    name = "\u6708\u5149\u5b9d\u76d2";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 2000;
                    break;
                case 12:
                    name = "\u7535\u98ce\u6247";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 1;
                    price = 500;
                    break;
                case 13:
                    name = "\u9b54\u672f\u6251\u514b";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 3;
                    price = 3000;
                    break;
                case 14:
                    name = "\u5c1a\u65b9\u5b9d\u5251";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 3;
                    price = 4000;
                    break;
                case 15:
                    name = "\u8ff7\u9b42\u836f";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 2;
                    price = 3000;
                    break;
                case 16:
                    name = "\u5370\u5ea6\u795e\u6cb9";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 50000;
                    break;
                case 17:
                    name = "\u73ab\u7470";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 18:
                    name = "\u767d\u73ab\u7470";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 19:
                    name = "\u6a31\u82b1";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 20:
                    name = "\u7261\u4e39";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 21:
                    name = "\u82a6\u835f";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 22:
                    name = "\u5927\u529b\u4e38";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 5000;
                    break;
                case 23:
                    name = "\u7089\u77f3";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 500;
                    break;
                case 24:
                    name = "\u65f6\u5149\u673a";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                case 25:
                    name = "\u9b54\u76d2";
                    description = "\u8bfb\u53d6\u6587\u4ef6";
                    grade = 0;
                    price = 3000;
                    break;
                default:
                    break;
            }
            // Only the name and the grade are stored on the item.
            items[index].name = name;
            items[index].grade = (byte) grade;
        }
        soundPlayers = new Player[3];
        setupResource((byte) 1);
        setupResource((byte) 2);
        loadRecord((byte) 1);
        loadRecord((byte) 4);
        loadRecord((byte) 3);
        loadRecord((byte) 2);
    }

    // Returns the trimmed line at the given index of a newline-separated text.
    private String getLine(String source, int index) {
        boolean found = false;
        String text = source;
        int start = 0;
        int end = 0;
        int count = 0;
        // For index n, start stays on the newline before line n. The slice keeps that newline and
        // trim removes it. Example: "a\nb\nc\n" with index 2 slices "\nc" and returns "c".
        if (index != 0) {
            while (!found) {
                start = end;
                // Searching from start + 1 steps past the newline the previous slice ended on.
                if ((end = text.indexOf(10, start + 1)) < 0) {
                    found = true;
                    // Past the last newline, the slice stops at length - 1, so the text's final
                    // character is left out. An index beyond the last line returns the last line.
                    end = text.length() - 1;
                    continue;
                }
                if (count == index) {
                    found = true;
                    continue;
                }
                count++;
            }
        } else {
            start = 0;
            end = text.indexOf(10);
        }
        try {
            text = text.substring(start, end);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("end : ").append(end).toString());
            System.out.println(new StringBuffer("start : ").append(start).toString());
            System.out.println(new StringBuffer("dialogIndex : ").append(dialogIndex).toString());
            System.out.println(new StringBuffer("chaptersDialogIndex : ").append(chaptersDialogIndex).toString());
            System.out.println(new StringBuffer("String : ").append(source).toString());
        }
        return text.trim();
    }

    /**
     * Type selects the source and layout: 1 help (4 sections), 2 about, 3 one hint, 4 item texts,
     * 5 quest texts. Any other type leaves textPages as it was, so it must already be non-null.
     * Always resets the page and screen position.
     */
    public final void loadText(byte type) {
        switch (type) {
            case 1:
                {
                    textWidth = 145;
                    textHeight = 170;
                    pageCount = 4;
                    // TextStyle.lineHeight must not exceed textHeight. Otherwise linesPerPage is 0
                    // and the modulo at the end divides by zero.
                    linesPerPage = (byte) (textHeight / TextStyle.lineHeight);
                    String text = Tools.loadText("info_help.bmt");
                    textPages = new String[pageCount][];
                    // Each section runs from its bracketed tag up to the "!!" marker and is
                    // wrapped to textWidth pixels.
                    textPages[0] = Tools.wrap(Tools.getSection(text, "[Control]", "!!", 0), TextStyle.font, textWidth);
                    textPages[1] = Tools.wrap(Tools.getSection(text, "[Explain]", "!!", 0), TextStyle.font, textWidth);
                    textPages[2] = Tools.wrap(Tools.getSection(text, "[Rules]", "!!", 0), TextStyle.font, textWidth);
                    textPages[3] = Tools.wrap(Tools.getSection(text, "[Item]", "!!", 0), TextStyle.font, textWidth);
                    break;
                }
            case 2:
                textWidth = 145;
                textHeight = 170;
                pageCount = 1;
                linesPerPage = (byte) (textHeight / TextStyle.lineHeight);
                textPages = new String[pageCount][];
                textPages[0] = Tools.wrap(Tools.loadText("info_about.bmt"), TextStyle.font, textWidth);
                break;
            case 3:
                {
                    textWidth = 200;
                    textHeight = 30;
                    pageCount = 1;
                    linesPerPage = (byte) (textHeight / TextStyle.lineHeight);
                    String text = Tools.loadText("info_clew.bmt");
                    textPages = new String[pageCount][];
                    // one randomly chosen hint line
                    for (int page = 0; page < pageCount; page++) {
                        // The hint file is read line by line, and Tools.random(4) picks which line
                        // is shown.
                        textPages[page] = Tools.wrap(getLine(text, Tools.random(4)), TextStyle.font, textWidth);
                    }
                    break;
                }
            case 4:
                {
                    textWidth = 170;
                    textHeight = 46;
                    // One page per line of the item file, matching the 25 entries of items, so
                    // page k describes item k + 1.
                    pageCount = 25;
                    linesPerPage = (byte) (textHeight / TextStyle.lineHeight);
                    String text = Tools.loadText("info_item.bmt");
                    textPages = new String[pageCount][];
                    for (int page = 0; page < pageCount; page++) {
                        textPages[page] = Tools.wrap(getLine(text, page), TextStyle.font, textWidth);
                    }
                    break;
                }
            case 5:
                textWidth = 140;
                textHeight = 46;
                // Needs quests to be set. More than 127 quests would overflow the byte count.
                pageCount = (byte) quests.length;
                linesPerPage = (byte) (textHeight / TextStyle.lineHeight);
                textPages = new String[pageCount][];
                for (int page = 0; page < pageCount; page++) {
                    textPages[page] = Tools.wrap(quests[page].text, TextStyle.font, textWidth);
                }
                break;
            default:
                break;
        }
        pageIndex = 0;
        maxLineWidth = 0;
        // Only page 0 is measured. maxLineWidth does not cover the other pages.
        for (int line = 0; line < textPages[0].length; line++) {
            if (TextStyle.font.stringWidth(textPages[0][line]) > maxLineWidth) {
                maxLineWidth = TextStyle.font.stringWidth(textPages[0][line]);
            }
        }
        // Ceiling division of lines by lines per page for the current page. Example: 11 lines at 5
        // per page give 3 screens, and 10 lines give 2.
        if (textPages[pageIndex].length % linesPerPage != 0) {
            screenCount = textPages[pageIndex].length / linesPerPage + 1;
        } else {
            screenCount = textPages[pageIndex].length / linesPerPage;
        }
        screenIndex = 0;
    }

    /**
     * Nulls every line and the page array so the strings can be collected. All layout counters
     * return to 0, and the next loadText must supply new pages.
     */
    public final void clearText() {
        textWidth = 0;
        textHeight = 0;
        pageCount = 0;
        pageIndex = 0;
        linesPerPage = 0;
        lineIndex = 0;
        maxLineWidth = 0;
        screenCount = 0;
        screenIndex = 0;
        if (textPages != null) {
            for (int page = 0; page < textPages.length; page++) {
                if (textPages[page] != null) {
                    for (int line = 0; line < textPages[page].length; line++) {
                        textPages[page][line] = null;
                    }
                }
            }
            textPages = null;
        }
    }

    /**
     * IDs are 1-based into soundPlayers: only 1 and 2 have a file, and slot 3 has none. A loaded
     * slot is kept, so repeated calls do no work until closeSound empties it.
     */
    public final void loadSound(byte id) {
        try {
            if (soundPlayers[id - 1] != null) {
                return;
            }
            String path = null;
            switch (id) {
                case 1:
                    path = "/sound_attack.wav";
                    break;
                case 2:
                    path = "/sound_bomb.wav";
                    break;
                default:
                    break;
            }
            // Any failure is printed and leaves the slot null. playSound then skips that ID.
            soundPlayers[id - 1] = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/x-wav");
            // Prefetching here moves the loading cost off the moment the sound is played.
            soundPlayers[id - 1].prefetch();
            soundPlayers[id - 1].setLoopCount(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playSound(byte id) {
        // Does nothing while sound is off or the slot is not loaded.
        if (soundEnabled && soundPlayers[id - 1] != null) {
            try {
                soundPlayers[id - 1].start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void closeSound(byte id) {
        if (soundPlayers[id - 1] != null) {
            soundPlayers[id - 1].close();
            soundPlayers[id - 1] = null;
        }
    }

    /**
     * The id is recorded even when a player already exists and the method returns early. To switch
     * tracks, call closeMusic first, or the old track keeps playing under the new id.
     */
    public final void loadMusic(byte musicId) {
        this.musicId = musicId;
        try {
            if (musicPlayer != null) {
                return;
            }
            String path = null;
            switch (musicId) {
                case 1:
                    path = "/music_title.mid";
                    break;
                case 2:
                    path = "/music_main.mid";
                    break;
                case 3:
                    path = "/logo/logo.mid";
                    break;
                default:
                    break;
            }
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            musicPlayer.prefetch();
            // the logo tune plays once, the others loop
            if (this.musicId == 3) {
                musicPlayer.setLoopCount(1);
                return;
            }
            musicPlayer.setLoopCount(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void playMusic() {
        // Does nothing while music is off or no player is loaded.
        if (musicEnabled && musicPlayer != null) {
            try {
                musicPlayer.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void stopMusic() {
        // While musicEnabled is false, a playing player is left running. closeMusic closes it
        // regardless of that flag.
        if (musicEnabled && musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Releases the player and clears musicId to 0, so the next loadMusic creates a fresh player.
     */
    public final void closeMusic() {
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
        musicId = 0;
    }

    // Opens or creates the record store; a new store gets one placeholder record.
    private static RecordStore openRecordStore(String name) {
        if (name.length() > 32) {
            return null;
        }
        try {
            RecordStore store;
            // A newly created store is empty. Adding one record gives it record ID 1, so later
            // reads and updates of that record find it.
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                byte[] data = {-1};
                store.addRecord(data, 0, data.length);
            }
            return store;
        } catch (Exception ex) {
            return null;
        }
    }
}
