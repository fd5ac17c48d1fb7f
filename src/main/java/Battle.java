/*
 * Runs a three-seat card game on a 54-card deck together with its menus, text pages, item cards,
 * speech, audio and saved records. setOwner must run first: it fills the item table, sound slots
 * and stage layouts, and then reads records 1, 4, 3 and 2. startRound seats the players, and
 * changeState steps each round through the phase kept in cmd: reset 0, deal 1, bid 3, bottom cards
 * 4, play 5, empty hand 6 and settlement 7. Computer turns go through beginMenu, applyComputerMove
 * and decideAction, which picks cards from the tables that buildShapeTables keeps;
 * configureChapter and advanceChapter step the story counter and its saves.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Holds game state for menus, text pages, audio players and the record store. The audio players
 * and text pages are created lazily and must be released through the matching close and clear
 * methods.
 *
 * Chapter state for one run: the chapter counter (0 to 45), each chapter's setup, and the dialog
 * lines of the current dialog chapter.
 */
public final class Battle {
    private GameView controller;          // Main game class
    public String[][] labels2; //Parsed screen strings
    /**
     * Number of pages in labels2. loadPage sets it per text type: 4 for help, 1 for about and
     * hints, 25 for item texts, and the entry count of chapters for quest texts.
     */
    public byte groupCount;
    /**
     * Wrap width in pixels that loadPage passes to GameUtil.wrapText for the current text type.
     */
    public int level;
    /**
     * Pixel height of the text area. loadPage divides it by GameScreen.fontHeight to get the
     * number of lines per screen in level2.
     */
    private int textHeight;
    /**
     * Lines that fit on one screen. screenCount is the current page's line count divided by this
     * value, rounded up.
     */
    public byte level2;
    /**
     * Index of the page of labels2 being shown. loadPage resets it to 0, and openItemBoard moves
     * it to the first owned item.
     */
    public int drawCount;
    public int cursor;
    /**
     * Widest line of page 0 in pixels, as measured at the end of loadPage.
     */
    public int listWidth;
    /**
     * Screens needed for the page loadPage measured, rounded up, so 23 lines at 10 per screen give
     * 3.
     */
    public int screenCount;
    public int screenIndex;
    /**
     * Track last requested through loadMusic: 1 for music_title.mid, 2 for music_main.mid, 3 for
     * the logo tune. releaseMusic sets it back to 0.
     */
    private byte musicId;
    /**
     * musicOn gates starting and stopping the music player and the track swaps in setState.
     * soundOn gates playSound only.
     */
    public boolean musicOn;
    public boolean soundOn;
    private Player musicPlayer;
    /**
     * Three effect slots indexed by sound id minus 1. setOwner allocates the array and loadSound
     * fills the slots that have a file.
     */
    private Player[] soundPlayers;
    /**
     * Last store opened by saveRecord or loadRecord. Each case reopens its store by name and
     * closes it after the read or write succeeds.
     */
    private RecordStore recordStore;
    public String[] labels;
    /**
     * The three bottom cards left after dealing. shuffleDeck fills them from the undealt part of
     * buffer, and state 4 appends them to the high bidder's hand.
     */
    public byte[] hand;
    public boolean animating;
    public int delay;
    /**
     * Item definitions for ids 1 to 25 at index id - 1. setOwner fills only each entry's name and
     * category.
     */
    public Item[] items;
    /**
     * Owned count per item id at index id - 1, persisted as record 4. Seat 0's item tables are
     * built from the first 16 entries.
     */
    public int[] itemCounts;
    /**
     * Set once free-play setup has written 99 into seat 0's item counts. It is private and nothing
     * here clears it, so record 4 is saved only before the first such overwrite in this object.
     */
    private boolean itemDirty;
    /**
     * Dialog number of the current chapter, equal to chapter / 2 on every even chapter. The dialog
     * file read is info_dialog followed by chapterIndex + 1.
     */
    private byte chapterIndex;
    /**
     * Dialog entries of the last chapter that had a dialog. loadPage type 5 wraps each entry's
     * text, and the face resources follow their types.
     */
    public DialogInfo[] chapters;
    /**
     * Current step of the chapter's dialog. configureChapter resets it to 0 whenever it opens a
     * dialog.
     */
    public int chapterStep;
    public int frame;
    public byte direction;
    public byte cursorRow;
    /**
     * Character id chosen for free play, 1 to 12 once set, with -1 meaning unset. startRound's
     * mode 1 and setupFreePlay index recordFlags with this value minus 1.
     */
    public int freePlayCharacter = -1;
    /**
     * Saved in record 1 together with the golds. When it is set, startRound restores both
     * opponents' gold and the second opponent's id instead of the generated ones.
     */
    public boolean ready;
    public byte menuMode;
    private boolean mapFlag;
    /**
     * Screen id last passed to setState, and -1 before the first call.
     */
    public static byte currentState = -1;
    public static byte previousState;
    public static byte fadeTarget; // State that the running fade leads to, or -1
    public static boolean initialized;
    /**
     * Entries on the current screen's menu, set per screen by setState (7, 5, 3 or 2) and 0 for
     * the rest.
     */
    public byte menuCount;
    /**
     * mapScroll, mapIndex, mapOffset and mapFlag are only read and written through record 3 in
     * this class.
     */
    private int mapScroll;
    private byte mapIndex;
    private int mapOffset;
    public boolean[] selected; // Selection flags of the first player's cards
    /**
     * Seat 0's bid value during the bid phase, which update passes to recordAction. During play,
     * showHint stores here the index of seat 0's first selected card.
     */
    public int cycle;
    public boolean declared; // Has initialized action
    public byte actionType;    //Action type
    public byte actionSteps;      //Action steps
    public byte actionFrame;      //Action frame
    public GameState[] players;         //Data of each player
    private byte[] placedIds;        //Ids of the other players
    private boolean[] recordFlags;       //Ids already in use
    /**
     * Eight stage layouts numbered 1 to 8 by setStage. startRound asks the one for currentLevel
     * which character to seat first, and odd chapters mark some of them dirty.
     */
    public StageLayout[] groups;
    /**
     * Place number 1 to 8. configureChapter copies storyPlace into it, and both startRound's gold
     * table and closeItemBoard's resource page switch on it.
     */
    public byte currentLevel;
    public byte cmd;           //Navigation command
    // Card id of the small joker; the big joker has the next id.
    public static byte smallJoker;
    // Number of card ids per rank.
    public static byte maxCount;
    /**
     * Holds the 54 card ids 1 to 54. After shuffleDeck deals, the three ids left in the first
     * slots become the bottom cards.
     */
    private byte[] buffer;
    private byte handSize; // Num of hand
    public byte playerCount; // Number of players
    /**
     * True once the bid phase is over, either through a bid of 3 or after every seat has bid once.
     */
    public boolean bidMade;
    /**
     * Seat that took the bottom cards, or -1. startRound, item 11 and changeState(0) reset it, and
     * while it is -1 changeState(0) picks a random first seat instead of rotating.
     */
    public byte lordIndex;
    /**
     * Seat whose play is on the table, or -1 when the table is clear and the seat in turn leads
     * freely.
     */
    public byte attacker;
    /**
     * How many cards of each rank 3 to 17 have been played this round, at index rank - 3. play
     * uses it to keep defaultValue.
     */
    private byte[] bitmap;
    public byte current;  // Current turn player
    /**
     * Highest bid so far, 0 to 3. Settlement stakes bet * multiplier for each seat other than
     * lordIndex.
     */
    public byte bet;
    /**
     * Gold per stake unit, set to 100 by startRound. Settlement multiplies the gold moved by it,
     * but not the counters.
     */
    public int playerScore;
    /**
     * Seat 0's gold and the two opponents' gold. They are kept across runs in record 1 and
     * refreshed after each settlement that moves gold.
     */
    private int savedGold;
    private int savedGold1;
    private int savedGold2;
    /**
     * Character id of the second opponent. It is saved in record 1 and copied into placedIds[1]
     * when ready is set.
     */
    private int savedOpponent2;
    /**
     * Card count, set to 3, below which the computer treats a seat as close to going out.
     */
    private byte bonusLevel;
    /**
     * Step counter for seat 0's hints: pickTiles skips that many candidates, showHint increments
     * it, and the lead branch of decideAction and several find helpers reset it to 0.
     */
    private int effectTimer;
    /**
     * Enables items in canUseCard and the speed gain in play. initData(1) sets it.
     */
    public boolean active;
    /**
     * Index into seat 0's item tables of the slot picked on the item board. updateAction's kinds 4
     * and 5 use it, and openItemBoard resets it to 0.
     */
    public byte pauseKind;
    /**
     * Set while an item use awaits applyItem, and update ignores input until then.
     */
    public boolean confirmFlag;
    /**
     * Slot index into the actor's item tables for the item being used. applyItem decrements that
     * slot's uses and may remove it.
     */
    private byte confirmLevel;
    /**
     * Set by item 3. The next settlement then only sets the modes of seats 1 and 2, moves no gold
     * or counters, and clears the flag.
     */
    private boolean scoreVoid;
    /**
     * Set by item 8, with bonus holding the user's seat. Other computer seats pass, and seat 0
     * cannot play unless it is the user, until selectPlayer has counted playerCount - 1 passes.
     */
    public boolean bonusActive;
    public byte bonus;
    /**
     * Gate for showText: speech bubbles appear only while it is set. initData(1) sets it.
     */
    public boolean advanceFlag;
    /**
     * Speech line pools read by startRound from info_speak.bmt: tags [0-1] to [0-5], [0-6] to
     * [0-10], and [0-11] to [0-12]. showText options 1, 2 and 3 pick from them.
     */
    private String[] infoLines;
    private String[] infoLinesB;
    private String[] infoLinesC;
    /**
     * Story counter 0 to 45, saved as the single byte of record 2. configureChapter switches on
     * it.
     */
    public byte chapter;
    /**
     * Set while a computer seat or an animation holds the turn. changeState clears it, and
     * advanceState clears it when seat 0 is next.
     */
    public boolean busy;
    /**
     * Second argument of setPlace, reused by closeItemBoard to reload the same place resources.
     */
    private byte cursorY;
    /**
     * Set by settlement: matchOver when seat 0 or an opponent has no gold left, and matchWon when
     * an opponent ran out while seat 0 still has gold.
     */
    public boolean matchOver;
    public boolean matchWon;
    /**
     * Undealt cards left in buffer. shuffleDeck counts it down from 54 to 0.
     */
    private int deckRemaining;
    /**
     * Number of plays of type 13 or 14 this round. Each such play also doubles multiplier.
     */
    public byte rounds;
    /**
     * Seat with the highest bid so far. State 4 gives the bottom cards to this seat and then sets
     * it to -1.
     */
    private byte pendingPlayer;
    /**
     * Set by recordAction after each bid, and cleared when state 4 starts or when advanceState
     * runs in the bid phase.
     */
    public boolean dirty;
    /**
     * Seat that emptied its hand. Settlement uses it to decide which side gains the stake.
     */
    public byte lastPlay;
    /**
     * Bids recorded this round. The bid that finds it at playerCount - 1 ends the bid phase.
     */
    public int actionCount;
    // Cards of the play currently on the table
    public byte[] hand2;
    /**
     * Type of the play on the table as classify returns it, or 0 when the table is clear.
     */
    private byte action;
    /**
     * Rank of the table play as bestRank returns it. A following play of the same type needs a
     * higher rank.
     */
    private byte discard;
    /**
     * Highest rank not yet fully played this round, kept by play from bitmap. It is 17 while the
     * rank-17 card is unplayed, 16 once that card is out but rank 16 is not, and otherwise the
     * highest rank below 16 with fewer than four cards played.
     */
    private byte defaultValue;
    /**
     * Seat that just passed, for display. It is cleared after the animation or the menu delay.
     */
    public byte selectedTarget;
    public boolean showBubble;
    /**
     * Frames the computer's bubble has shown. updateMenu acts on the call that finds it above 10,
     * which is the twelfth call after beginMenu.
     */
    private int menuTimer;
    /**
     * Frames of the current pass or play animation, counted the same way as menuTimer.
     */
    private int animTimer;
    /**
     * Seat that held the turn before the last advanceState. shouldTakeSlot compares it with
     * humanPlayer.
     */
    private byte pairSlot;
    /**
     * Stake multiplier. It is 1 at round start and is doubled by each type 13 or 14 play and by
     * item 5 on frame 0.
     */
    public byte multiplier;
    public boolean playerLocked;
    /**
     * Highest gold seat 0 has held after a settlement; it only rises.
     */
    private int bestGold;
    /**
     * Seat 0's hand layout: 1 sorted, 2 grouped by equal ranks. toggleHandLayout flips it, and
     * play uses it to reorder seat 0's hand.
     */
    private byte bonusKind;
    /**
     * Set by beginMenu. applyComputerMove acts once for the current seat and then clears it.
     */
    public boolean aiPending;
    /**
     * Item id being used, read from the actor's item table at confirmLevel.
     */
    private byte confirmKind;
    /**
     * Seat using the current item. It becomes -1 once item 1 has moved the next bid phase's first
     * turn to its user.
     */
    public byte actor;
    /**
     * Seat an item aims at. It is chosen through checkTarget for seat 0 or in canUseCard for
     * computer seats, and item 10 sets it to lordIndex.
     */
    public byte itemTarget;
    public boolean bottomShown;
    /**
     * Set by item 1. When the next bid phase starts, the turn goes to the item's user.
     */
    private boolean bidFirst;
    public byte dialogLine;
    /**
     * Passes counted while item 8 is active.
     */
    private byte counter;
    /**
     * Set by changeState and advanceState. pollItemUse then scans the current seat's items once
     * and clears it.
     */
    private boolean dialogDirty;
    /**
     * Cards an item removed or gave away (shownCards) and cards it delivered (otherCards), kept
     * for display.
     */
    public byte[] shownCards;
    public byte[] otherCards;
    /**
     * Item id recorded by canUseCard for ids 1, 3, 4, 10 and 12.
     */
    public byte chosenCard;
    public boolean pendingFlag;
    public byte pendingCount;
    public boolean bombShowing;
    /**
     * Seat compared with the table's owner and with the previous seat in shouldTakeSlot.
     */
    public byte humanPlayer;
    /**
     * Set by pollItemUse when seat 0 may use item 1, 3 or 10. It then starts action 3, which opens
     * that item's use through updateAction.
     */
    private boolean effectLatch;
    public boolean itemBoardOpen;
    public boolean speakFlag;
    /**
     * Seat whose speech bubble is showing, or -1 when none is.
     */
    public byte shopKind;
    /**
     * Speech text wrapped to 72 pixels for the bubble.
     */
    public String[] menuNames;
    /**
     * Count of owned items whose resources openItemBoard loaded.
     */
    public byte itemStock;
    /**
     * Set to 1 on chapters with a dialog and 2 on the others.
     */
    public byte mapMode;
    /**
     * Place 1 to 8 of the current chapter, copied into currentLevel.
     */
    public byte storyPlace;
    /**
     * Whether the current chapter has a dialog to load.
     */
    public boolean chapterOpen;


    /**
     * Sets labels and creates items and itemCounts with 25 slots each. The item slots stay null
     * until setOwner fills them, so setOwner must run before items is read.
     */
    public Battle() {
        String[] mainMenu = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\u6e38\u620f\u5173\u4e8e", "\u66f4\u591a\u7cbe\u5f69", "\u9000\u51fa\u6e38\u620f"};
        String[] pauseMenu = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\u56de\u4e3b\u83dc\u5355"};
        String[] activationMenu = {"\u6b63\u7248\u6fc0\u6d3b", "\u5f00\u901a\u5173\u5361"};
        String[] soundMenu = {"\u97f3\u4e50", "\u97f3\u6548"};
        labels = new String[]{"\u90ed\u5fb7\u7eb2", "\u949f\u65e0\u8273", "\u897f\u65bd", "\u7f8e\u5948\u5b50",
                "\u59b2\u5df1", "\u96c5\u5178\u5a1c", "\u6c88\u4e07\u4e09", "\u59dc\u592a\u516c", "\u897f\u95e8\u5e86",
                "\u8bf8\u845b\u4eae", "\u79c0\u624d", "\u8d4c\u5ba2", "\u6251\u532a"};
        String[] venueNames = {"\u7409\u7483\u5bab", "\u5927\u548c\u6bbf", "\u67d4\u7136\u5c45", "\u5723\u5973\u5802",
                "\u68cb\u724c\u5ba4", "\u805a\u5b9d\u658b", "\u8bf8\u845b\u5e9c", "\u6251\u532a\u5df7"};
        items = new Item[25];
        itemCounts = new int[25];
        itemDirty = false;
    }


    /**
     * Binds the controller and fills each item slot for ids 1 to 25, then allocates the sound
     * slots and loads saved state. Audio, items and records are not usable until this has run.
     */
    public final void setOwner(GameView controller) {
        this.controller = controller;
        for (byte index = 0; index < items.length; index++) {
            items[index] = new Item();
            byte itemId = (byte) (index + 1);
            String name = "";
            String description = "";
            int grade = 0;
            int price = 0;
            // Each id gets a name and a grade. The grade is stored as the item's category, which
            // canUseCard requires the seat's speed to reach and applyItem subtracts from it. Ids
            // 16 to 25 have grade 0 and so cost no speed.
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
            items[index].name = name;
            items[index].category = (byte) grade;
        }
        soundPlayers = new Player[3];
        // initData(1) turns music, sound, items and speech on, and initData(2) builds the eight
        // stage layouts before any record is read. Record 2 is read last, so chapter holds its
        // saved value when setOwner returns.
        initData((byte) 1);
        initData((byte) 2);
        loadRecord((byte) 1);
        loadRecord((byte) 4);
        loadRecord((byte) 3);
        loadRecord((byte) 2);
    }


    // Returns the trimmed line at the given index of a newline-separated text.
    private String readLine(String source, int index) {
        // Walks newline positions: each pass moves start to the previous newline and end to the
        // next one, until the count reaches index. For "a", newline, "b", newline, "c" and index
        // 1, the second pass gives start 1 and end 3, and the substring of a newline and "b" trims
        // to "b".
        boolean found = false;
        String text = source;
        int start = 0;
        int end = 0;
        int count = 0;
        if (index != 0) {
            while (!found) {
                start = end;
                // With no further newline the search stops and end is placed near the end of the
                // text, so an index past the last line yields the final line.
                if ((end = text.indexOf(10, start + 1)) < 0) {
                    found = true;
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
        // If the substring bounds fail, the diagnostics are printed and text keeps the whole
        // source, so the caller gets the entire trimmed text.
        try {
            text = text.substring(start, end);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("end : ").append(end).toString());
            System.out.println(new StringBuffer("start : ").append(start).toString());
            System.out.println(new StringBuffer("dialogIndex : ").append(chapterStep).toString());
            System.out.println(new StringBuffer("chaptersDialogIndex : ").append(chapterIndex).toString());
            System.out.println(new StringBuffer("String : ").append(source).toString());
        }
        return text.trim();
    }


    /**
     * Type selects the source and layout: 1 help (4 sections), 2 about, 3 one hint, 4 item texts,
     * 5 quest texts. Any other type leaves labels2 as it was, so it must already be non-null.
     * Always resets the page and screen position.
     */
    public final void loadPage(byte type) {
        // Every case sets the wrap width, the text area height, the page count and level2 before
        // building pages. The code after the switch measures and paginates page 0 from those
        // values.
        switch (type) {
            case 1:
                {
                    level = 145;
                    textHeight = 170;
                    groupCount = 4;
                    // GameScreen.fontHeight must not exceed textHeight. Otherwise level2 is 0
                    // and the modulo at the end divides by zero.
                    level2 = (byte) (textHeight / GameScreen.fontHeight);
                    String text = GameUtil.readText("info_help.bmt");
                    labels2 = new String[groupCount][];
                    // Each section runs from its bracketed tag up to the "!!" marker and is
                    // wrapped to level pixels.
                    labels2[0] = GameUtil.wrapText(GameUtil.between(text, "[Control]", "!!", 0), GameScreen.font, level);
                    labels2[1] = GameUtil.wrapText(GameUtil.between(text, "[Explain]", "!!", 0), GameScreen.font, level);
                    labels2[2] = GameUtil.wrapText(GameUtil.between(text, "[Rules]", "!!", 0), GameScreen.font, level);
                    labels2[3] = GameUtil.wrapText(GameUtil.between(text, "[Item]", "!!", 0), GameScreen.font, level);
                    break;
                }
            case 2:
                level = 145;
                textHeight = 170;
                groupCount = 1;
                level2 = (byte) (textHeight / GameScreen.fontHeight);
                labels2 = new String[groupCount][];
                labels2[0] = GameUtil.wrapText(GameUtil.readText("info_about.bmt"), GameScreen.font, level);
                break;
            case 3:
                {
                    level = 200;
                    textHeight = 30;
                    groupCount = 1;
                    level2 = (byte) (textHeight / GameScreen.fontHeight);
                    String text = GameUtil.readText("info_clew.bmt");
                    labels2 = new String[groupCount][];
                    // one randomly chosen hint line
                    for (int page = 0; page < groupCount; page++) {
                        // The hint file is read line by line, and GameUtil.randomInt(4) picks which line
                        // is shown.
                        labels2[page] = GameUtil.wrapText(readLine(text, GameUtil.randomInt(4)), GameScreen.font, level);
                    }
                    break;
                }
            case 4:
                {
                    level = 170;
                    textHeight = 46;
                    groupCount = 25;
                    level2 = (byte) (textHeight / GameScreen.fontHeight);
                    String text = GameUtil.readText("info_item.bmt");
                    labels2 = new String[groupCount][];
                    // Line n of info_item.bmt becomes page n, so the page index equals item id -
                    // 1. openItemBoard relies on this when it sets drawCount.
                    for (int page = 0; page < groupCount; page++) {
                        labels2[page] = GameUtil.wrapText(readLine(text, page), GameScreen.font, level);
                    }
                    break;
                }
            case 5:
                level = 140;
                textHeight = 46;
                // Needs chapters to be set. More than 127 entries would overflow the byte count.
                groupCount = (byte) chapters.length;
                level2 = (byte) (textHeight / GameScreen.fontHeight);
                labels2 = new String[groupCount][];
                for (int page = 0; page < groupCount; page++) {
                    // Each dialog entry's text becomes one page, so page n shows entry n of
                    // chapters.
                    labels2[page] = GameUtil.wrapText(chapters[page].text, GameScreen.font, level);
                }
                break;
            default:
                break;
        }
        // Shows page 0 from its first screen. openItemBoard moves drawCount afterwards, but
        // screenCount stays computed for page 0.
        drawCount = 0;
        listWidth = 0;
        // Only page 0 is measured. listWidth does not cover the other pages.
        for (int line = 0; line < labels2[0].length; line++) {
            if (GameScreen.font.stringWidth(labels2[0][line]) > listWidth) {
                listWidth = GameScreen.font.stringWidth(labels2[0][line]);
            }
        }
        // Screens for the first page, rounded up. With a font height of 17, level2 is 10, and a
        // 23-line page gives 23 / 10 + 1 = 3 screens.
        if (labels2[drawCount].length % level2 != 0) {
            screenCount = labels2[drawCount].length / level2 + 1;
        } else {
            screenCount = labels2[drawCount].length / level2;
        }
        screenIndex = 0;
    }


    /**
     * Nulls every line and the page array so the strings can be collected. All layout counters
     * return to 0, and the next loadPage must supply new pages.
     */
    public final void clearPages() {
        level = 0;
        textHeight = 0;
        groupCount = 0;
        drawCount = 0;
        level2 = 0;
        cursor = 0;
        listWidth = 0;
        screenCount = 0;
        screenIndex = 0;
        if (labels2 != null) {
            for (int page = 0; page < labels2.length; page++) {
                if (labels2[page] != null) {
                    for (int line = 0; line < labels2[page].length; line++) {
                        labels2[page][line] = null;
                    }
                }
            }
            labels2 = null;
        }
    }


    /**
     * IDs are 1-based into soundPlayers: only 1 and 2 have a file, and slot 3 has none. A loaded
     * slot is kept, so repeated calls do no work until releaseSound empties it.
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
            // createPlayer reads the WAV resource, and prefetch acquires its resources so a later
            // start can begin at once. If a step throws, the trace is printed: the slot stays null
            // when creation failed, but keeps the player when a later step failed.
            soundPlayers[id - 1] = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/x-wav");
            soundPlayers[id - 1].prefetch();
            soundPlayers[id - 1].setLoopCount(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts the effect for a 1-based id only when effects are on and the slot is loaded. An
     * unloaded id is skipped without notice, and a start failure is only printed.
     */
    private void playSound(byte id) {
        if (soundOn && soundPlayers[id - 1] != null) {
            try {
                soundPlayers[id - 1].start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }


    public final void releaseSound(byte id) {
        // Closing frees the player's resources. The slot is then null, so loadSound will create a
        // fresh player for the id.
        if (soundPlayers[id - 1] != null) {
            soundPlayers[id - 1].close();
            soundPlayers[id - 1] = null;
        }
    }


    /**
     * The id is recorded even when a player already exists and the method returns early. To switch
     * tracks, call releaseMusic first, or the old track keeps playing under the new id.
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
            // The player is created and prefetched but not started. setState follows loadMusic
            // with resumeMusic, which starts it only when musicOn is set.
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


    /**
     * Starts or resumes the single music player. A start failure is printed, and the player is
     * kept for a later attempt.
     */
    public final void resumeMusic() {
        if (musicOn && musicPlayer != null) {
            try {
                musicPlayer.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }


    public final void stopMusic() {
        // While musicOn is false, a playing player is left running. releaseMusic closes it
        // regardless of that flag.
        if (musicOn && musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }


    public final void releaseMusic() {
        // Closes the music player and forgets the track, so the next loadMusic creates a new
        // player for whatever id it gets.
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
        musicId = 0;
    }


    // Opens or creates the record store; a new store gets one placeholder record.
    private static RecordStore openRecordStore(String name) {
        // MIDP limits record store names to 32 characters, so a longer name returns null without
        // opening anything.
        if (name.length() > 32) {
            return null;
        }
        try {
            RecordStore store;
            // A new store gets the one-byte record {-1} as record 1, so saveRecord's setRecord(1,
            // ...) finds a record to overwrite, and loadRecord reads that byte as "no saved data".
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                byte[] data = {-1};
                store.addRecord(data, 0, data.length);
            }
            return store;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Serializes one group of fields into record 1 of its store: index 1 holds golds and ready, 2
     * the chapter, 3 the map state, 4 the item counts. Each case opens, overwrites and closes its
     * store; write errors are swallowed, and any other index does nothing.
     */
    public final void saveRecord(byte index) {
        switch (index) {
            case 1:
                recordStore = openRecordStore("baseDataAlways");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        // Four ints and a boolean make 17 bytes, which loadRecord recognises
                        // because the record is longer than the 1-byte placeholder.
                        dos.writeInt(savedGold);
                        dos.writeInt(savedGold1);
                        dos.writeInt(savedGold2);
                        dos.writeInt(savedOpponent2);
                        dos.writeBoolean(ready);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 2:
                recordStore = openRecordStore("dataGame");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        System.out.println("======     Saving RMS_DATA_GAME     ======");
                        // A single byte. loadRecord tests that byte against -1 to tell saved data
                        // from the placeholder.
                        dos.writeByte(chapter);
                        System.out.println("Saving chaptersIndex : " + chapter);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 3:
                recordStore = openRecordStore("dataMap");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        dos.writeInt(mapScroll);
                        dos.writeByte(mapIndex);
                        dos.writeInt(mapOffset);
                        dos.writeBoolean(mapFlag);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 4:
                recordStore = openRecordStore("dataItems");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        System.out.println("======     Saving RMS_DATA_ITEMS     ======");
                        System.out.println("gameFuckingMode : " + GameView.pendingMode);
                        // Writes 4 bytes per entry. loadRecord reads itemCounts.length ints, so
                        // the array length must be the same when loading as when saving.
                        for (int i = 0; i < itemCounts.length; i++) {
                            dos.writeInt(itemCounts[i]);
                            System.out.println("Saving itemNumber[" + i + "] : " + itemCounts[i]);
                        }
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            default:
                break;
        } // end switch
    }

             // end Method   

    public final boolean loadRecord(byte index) {
        // Reads the fields back in the same order saveRecord wrote them. The result is false only
        // when the chapter store cannot be opened; every other path returns true, including read
        // errors, which leave the unread fields unchanged.
        System.out.println("Game.loadData");
        switch (index) {
            case 1:
                recordStore = openRecordStore("baseDataAlways");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        // The one-byte placeholder record means no saved data yet, and the
                        // fields keep their current values.
                        if (buffer.length > 1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            savedGold = dis.readInt();
                            savedGold1 = dis.readInt();
                            savedGold2 = dis.readInt();
                            savedOpponent2 = dis.readInt();
                            ready = dis.readBoolean();
                            dis.close();
                        } // end if                  
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 2:
                recordStore = openRecordStore("dataGame");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        // Records 2, 3 and 4 treat a first byte of -1 as the placeholder that
                        // openRecordStore wrote into a new store.
                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            System.out.println("=====     Loading RMS_DATA_GAME     =====");
                            chapter = dis.readByte();
                            System.out.println("Loading chaptersIndex : " + chapter);
                            dis.close();
                        } // end if                  
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } else {
                    // Only the chapter record reports a store that cannot be opened. The other
                    // cases go on to return true.
                    return false;
                } // end if
                break;
            //--------------------------
            case 3:
                recordStore = openRecordStore("dataMap");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            mapScroll = dis.readInt();
                            mapIndex = dis.readByte();
                            mapOffset = dis.readInt();
                            mapFlag = dis.readBoolean();
                            dis.close();
                        } // end if                  
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 4:
                recordStore = openRecordStore("dataItems");
                if (recordStore != null) {
                    try {
                        // Reads as many ints as itemCounts holds. A shorter record throws, and
                        // the catch leaves the entries read so far in place.
                        System.out.println("=====     Loading Data Items     =====");
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            for (int i = 0; i < itemCounts.length; i++) {
                                itemCounts[i] = dis.readInt();
                                System.out.println("Loading itemNumber[" + i + "]" + itemCounts[i]);
                            }
                            dis.close();
                        } // end if                  
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            default:
                break;
        } // end switch
        return true;
    }

             // end Method   

    public static void openUrl(String url) {
        //Open the URL
        try {
            ((MIDlet) _Project.instance).platformRequest(url);
            // Close the app
            _Project.instance.quit();
        } catch (Exception e) {
            // Reached when the platform request or quit throws. The app then stays open. When the
            // request succeeds, quit runs whatever platformRequest returned.
            e.printStackTrace();
        }
    }


    //Change between game's states
    public final void setState(byte id) {
        // previousState takes the state being left, because currentState is only overwritten with the
        // new id at the end.
        previousState = currentState;
        // Records the state being left and resets the fade target, the menu count and the
        // animation counters before the per-screen setup. currentState takes the new id only after
        // that setup.
        fadeTarget = -1;
        menuCount = 0;
        direction = 0;
        frame = 0;
        switch (id) {
            case 0:
                direction = 0;
                break;
            case 2:
                // The screen-2 menu gets seven entries, and when music is on the title track
                // restarts from a new player.
                menuCount = 7;
                if (musicOn) {
                    releaseMusic();
                    loadMusic((byte) 1);
                    resumeMusic();
                }
                break;
            case 3:
                if (musicOn) {
                    releaseMusic();
                    loadMusic((byte) 2);
                    resumeMusic();
                }
                // currentLevel 1 is overwritten at the end of configureChapter with the chapter's
                // storyPlace.
                currentLevel = 1;
                configureChapter();
                break;
            case 4:
                direction = 0;
                break;
            case 5:
                // Three entries, except in chapter 1 or in mode 1, the mode startRound sets up
                // with freePlayCharacter; those get two. endAction then drops any pending action.
                if (chapter != 1 && GameView.pendingMode != 1) {
                    menuCount = 3;
                } else {
                    menuCount = 2;
                }
                endAction();
                break;
            case 6:
                menuCount = 5;
                cursorRow = 0;
                for (int i = 0; i < controller.flipSequences.length; i++) {
                    controller.flipSequences[i].setVisible(false);
                }
                break;
            case 7:
                menuCount = 2;
                break;
            case 10:
                if (musicOn) {
                    releaseMusic();
                }
                // Action 2 has no case in updateAction, so running it only clears declared.
                startAction((byte) 2);
                break;
            case 13:
                menuCount = 2;
                cursorRow = 0;
                break;
            default:
                break;
        }
        currentState = id;
        initialized = false;
    }


    /* Initializes the flags (1) or the stage layouts (2) */
    private void initData(byte index) {
        switch (index) {
            case 1:
                advanceFlag = true;
                active = true;
                advanceFlag = true;
                musicOn = true;
                soundOn = true;
                return;
            case 2:
                // Layouts are numbered from 1, so groups[i] holds stage i + 1 and startRound reads
                // groups[currentLevel - 1].
                groups = new StageLayout[8];
                System.out.println("chaptersIndex in initData : " + chapter);
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = new StageLayout();
                    groups[i].setStage(i + 1);
                }
                break;
            default:
                break;
        }
    }


    /* Main engine game components */
    private void initArrays() {
        // Three seats of 17 cards plus three bottom cards use all 54 ids exactly.
        buffer = null;
        hand = null;
        players = null;
        buffer = new byte[54];
        hand = new byte[3];
        playerCount = 3; // Max number of players
        handSize = 17; // Number of cards into a hand
        // With smallJoker 53 and maxCount 4, ids 1 to 52 map to ranks 3 to 15 at four ids per
        // rank, 53 to 16 and 54 to 17.
        smallJoker = 53;
        maxCount = 4;
        bonusLevel = 3;
        players = new GameState[playerCount];
        // Foreach player...
        for (int i = 0; i < playerCount; i++) {
            players[i] = new GameState();
        }

        // One opponent id per seat other than 0, at index seat - 1, so placedIds[0] is seat 1's
        // character.
        placedIds = new byte[playerCount - 1];
        for (int i = 0; i < placedIds.length; i++) 
            placedIds[i] = -1; // No id is set

        // Fifteen counters, one per rank from 3 to 17.
        bitmap = new byte[15];
    }

 // end Method

    /* Setup script game */
    public final void startRound() {
        // Seats three players for the mode in GameView.pendingMode. In story mode 0 the first
        // opponent comes from the place's layout and the second is random; in mode 1 both are
        // random and differ from freePlayCharacter. It then reads speech lines for every seat and
        // resets the round through changeState(0).
        switch (GameView.pendingMode) {
            case 0:
                recordFlags = new boolean[13];
                for (int i = 0; i < recordFlags.length; i++) {
                    recordFlags[i] = false;
                }
                initArrays();

                playerScore = 100;
                // Chapter 1 seats characters 8 and 2 and zeroes every seat's gold; seat 0's gold
                // and, with ready set, the opponents' are replaced below.
                if (chapter == 1) {
                    placedIds[0] = 8;
                    placedIds[1] = 2;
                    for (int i = 0; i < playerCount; i++) players[i].gold = 0;
                } else {
                    try {
                        // The layout of the current place chooses the first opponent for this
                        // place and chapter. Its flag is marked so pickUnusedId cannot return it
                        // for the second seat.
                        placedIds[0] = groups[currentLevel - 1].kindFor(currentLevel, chapter);
                        recordFlags[placedIds[0] - 1] = true;
                        placedIds[1] = pickUnusedId((byte) 1);
                        recordFlags[placedIds[1] - 1] = true;
                    } catch (Exception e) {
                        // If the layout call or a flag index fails, only diagnostics are printed,
                        // and the ids keep whatever was written before the failure.
                        System.out.println("ID_NPC1 : 1");
                        System.out.println("ID_NPC2 : 2");
                        System.out.println("placeIndex : " + currentLevel);
                    }
                    
                    //Set enemies data by level and chapter
                    try {
                        for (int i = 1; i < playerCount; i++) {
                            int timer;
                            // Opponent gold by place. Place 5 gives 50000 in chapter 41 and 600 in
                            // chapter 1; otherwise it falls into place 7's checks, which give
                            // 25000 in chapter 33 and 50000 in chapter 37, and otherwise fall into
                            // place 8's 4000. So place 5 in chapter 9 yields 4000.
                            switch (currentLevel) {
                                case 1:
                                    timer = 2000;
                                    break;
                                case 2:
                                    timer = 10000;
                                    break;
                                case 3:
                                    timer = 7000;
                                    break;
                                case 4:
                                    timer = 100000;
                                    break;
                                case 5:
                                    if (chapter == 41) {
                                        timer = 50000;
                                        break;
                                    }
                                    if (chapter == 1) {
                                        timer = 600;
                                        break;
                                    }
                                case 7:
                                    if (chapter == 33) {
                                        timer = 25000;
                                        break;
                                    }
                                    if (chapter == 37) {
                                        timer = 50000;
                                        break;
                                    }
                                case 8:
                                    timer = 4000;
                                    break;
                                case 6:
                                    // Place 6: 10000 in chapter 17, 20000 in chapter 25, and 15000
                                    // in chapter 21 or any other chapter.
                                    timer = chapter == 17 ? 10000 : chapter == 21 ? 15000 : chapter == 25 ? 20000 : 15000;
                                    break;
                                default:
                                    timer = 0;
                                    break;
                            }
                            players[i].gold = timer;
                        }
                    } catch (Exception e) {
                        System.out.println("ID_NPC11");
                    }
                }
                // Story mode seats seat 0 as character 1.
                setPlayer((byte) 0, (byte) 1);
                // Player's gold
                players[0].gold = savedGold;

                // A saved game overrides the generated second opponent id and both opponent
                // golds. recordFlags is not updated for the restored id.
                if (ready) {
                    placedIds[1] = (byte) savedOpponent2;
                    players[2].gold = savedGold2;
                    players[1].gold = savedGold1;
                }

                // Called again after players[0].gold is assigned.
                setPlayer((byte) 0, (byte) 1);

                // Foreach other player...
                for (byte i = 1; i < playerCount; i++) {
                    // Seats 1 and 2 take placedIds[0] and placedIds[1]. setPlayer loads each one's
                    // face resources and starting item table.
                    setPlayer(i, placedIds[i - 1]);
                }
                break;
            case 1:
                recordFlags = new boolean[13];
                for (int i = 0; i < recordFlags.length; i++) {
                    recordFlags[i] = false;
                }

                initArrays();

                playerScore = 100;
                try {
                    // freePlayCharacter is both the local player's id and the id excluded from both
                    // picks. It must be 1..12 before this mode starts, since -1 is its unset
                    // value.
                    placedIds[0] = pickUnusedId((byte) freePlayCharacter);
                    // Each picked id is marked so the second pick and later setup see it as taken.
                    recordFlags[placedIds[0] - 1] = true;

                    placedIds[1] = pickUnusedId((byte) freePlayCharacter);
                    recordFlags[placedIds[1] - 1] = true;
                } catch (Exception e) {
                    System.out.println("ID_NPC1 : 1");
                    System.out.println("ID_NPC2 : 2");
                    System.out.println("placeIndex : " + currentLevel);
                }

                try {
                    // Foreach other player...
                    for (int i = 1; i < playerCount; i++) {
                        // In this mode all players share the same 100000 gold, whatever the
                        // level.
                        players[i].gold = 100000;
                    }
                } catch (Exception e) {
                    System.out.println("placeIndex" + currentLevel);
                }

                // Seat 0 plays as the chosen free-play character, which also sets its item counts
                // through setPlayer.
                setPlayer((byte) 0, (byte) freePlayCharacter);
                // Player's gold
                players[0].gold = 100000;

                setPlayer((byte) 0, (byte) freePlayCharacter);

                // Foreach other player...
                for (byte i = 1; i < playerCount; i++) {
                    setPlayer(i, placedIds[i - 1]);
                }
                break;
            default:
                break;
        }
        // Get file data
        String tempFile = GameUtil.readText("info_speak.bmt");
        // Each pool entry is the text after its tag up to the newline. Loop index i maps to tag
        // [0-(i + 1)], so infoLines[4] reads [0-5].
        infoLines = new String[5];
        for (int i = 0; i < infoLines.length; i++)
        {
            infoLines[i] = GameUtil.between(tempFile, "[0-" + (i + 1) + "]", "\n", 1);
        }
        infoLinesB = new String[5];
        for (int i = 0; i < infoLinesB.length; i++)
        {
            infoLinesB[i] = GameUtil.between(tempFile, "[0-" + (i + 6) + "]", "\n", 1);
        }
        infoLinesC = new String[2];
        for (int i = 0; i < infoLinesC.length; i++)
        {
            infoLinesC[i] = GameUtil.between(tempFile, "[0-" + (i + 11) + "]", "\n", 1);
        }
        // Foreach player, read its two labels
        for (byte i = 0; i < playerCount; i++)
        {
            // Each seat's two personal lines come from tags built from its character: mode 8 reads
            // [8-1] and [8-2]. showText option 4 picks one of them.
            for (byte j = 0; j < 2; j++)
            {
                players[i].labels[j] = GameUtil.between(tempFile, "[" + players[i].mode + "-" + (j + 1) + "]", "\n", 1);
            }
        }

        // lordIndex -1 makes changeState(0) pick the first seat at random, and current is replaced
        // there as well.
        lordIndex = -1;
        current = -1;
        changeState((byte) 0);
    }


    /* Marks only the free-play character's id as used */
    public final void setupFreePlay() {
        for (int i = 0; i < recordFlags.length; i++) 
            recordFlags[i] = false;
        
        // freePlayCharacter must be at least 1, or this index is out of range.
        recordFlags[freePlayCharacter - 1] = true;
    }


    /* Set new action */
    public final void startAction(byte id) {
        // Marks an action pending and sets its step count: kinds 1, 3, 5, 15 and 16 take 2, kind 4
        // takes one per other seat (2 with three seats), and anything else takes 1.
        declared = true;
        actionType = id;
        actionFrame = 0;

        switch (actionType) {
            case 1:
            case 3:
            case 5:
            case 15:
            case 16:
                actionSteps = 2;
                return;
            case 4:
                actionSteps = (byte) (playerCount - 1);
                return;
            default: // Process that only happens once
                actionSteps = 1;
                return;
        }
    }


    /* Clear action */
    public final void endAction() {
        declared = false;
        actionSteps = 0;
    }


    /* Perform the current action */
    public final void updateAction() {
        // Runs the pending action's work for frame 0 and then calls endAction, so one call
        // finishes any action whatever actionSteps says.
        switch (actionType) {
            case 1:
                // Seat 0 passes: selectPlayer records the pass, and the animation hands the turn
                // on when it ends.
                if (actionFrame == 0) {
                    selectPlayer((byte) 0);
                    startAnimation();
                }
                break;
            case 3:
                if (actionFrame == 0) {
                    // Opens the item whose slot pollItemUse latched in confirmLevel for seat 0.
                    selectItem((byte) 0, confirmLevel);
                }
                break;
            case 4:
                // The target tried is seat actionFrame + 1, so frame 0 aims at seat 1. Only an
                // accepted target closes the board and starts the item.
                if (checkTarget(players[0].fromData[pauseKind], (byte) (actionFrame + 1))) {
                    closeItemBoard();
                    selectItem((byte) 0, pauseKind);
                }
                break;
            case 5:
                // An item picked on the board that needs no target: the board closes and the item
                // starts.
                closeItemBoard();
                selectItem((byte) 0, pauseKind);
                break;
            case 15: // Clear all data
                if (actionFrame == 0) {
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    savedGold = 0;
                    chapter = 0;
                    savedGold1 = 0;
                    savedGold2 = 0;
                    // A cleared save restores 2 here, not 0. startRound copies this value into
                    // placedIds[1] when ready is set.
                    savedOpponent2 = 2;
                    ready = false;

                    // Chapter, then golds and ready, then items are written back with their
                    // cleared values. Record 3 keeps its stored map state.
                    saveRecord((byte) 2);
                    saveRecord((byte) 1);
                    saveRecord((byte) 4);

                    chapter = 0;
                    controller.changeState((byte) 1);
                }
                break;
            case 16:
                if (actionFrame == 0) {
                    // Leaves the game for screen 2 with a random fade kind, then saves golds and
                    // ready.
                    controller.releaseGame();
                    controller.setStateAndFade((byte) 2, GameUtil.randomInt(5) + 1);
                    saveRecord((byte) 1);
                }
                break;
            default:
                break;
        }

        endAction();
    }


    /* Mark selected */
    public final void markSelected(byte[] player) {
        // Clears seat 0's selection, then marks the position of every given card id found in seat
        // 0's hand. Ids not in the hand are ignored, and null just clears. selected must cover at
        // least players[0].length entries.
        for (int i = 0; i < players[0].length; i++) {
            selected[i] = false;
        }
        if (player != null) // Foreach given card...
        {
            for (int i = 0; i < player.length; i++)
            {
                for (int j = 0; j < players[0].length; j++) // Foreach card of the first player...
                {
                    if (player[i] == players[0].buffer[j])
                    {
                        selected[j] = true;
                        break;
                    }
                }
            }
        }
    }


    /* Perform update events */
    public final void update() {
        // Applies seat 0's command for the phase in cmd, unless an item effect is pending. Phase 1
        // moves on to 2; phase 3 records seat 0's bid from cycle; phase 5 plays or passes for seat
        // 0 when it holds the turn.
        if (confirmFlag) return;
        switch (cmd) {
            case 1:
                changeState((byte) 2);
                return;
            case 3:
                recordAction((byte) 0, cycle);
                if (bidMade) {
                    // A round without any bid redeals through state 1; otherwise the high bidder
                    // takes the bottom cards in state 4. An unfinished bid phase hands the turn
                    // on.
                    if (bet == 0) changeState((byte) 1);
                    else changeState((byte) 4);
                } else advanceState();
                return;

            case 5:
                //Check for first player
                if (current == 0) {
                    boolean hasCards = false;
                    for (int i = 0; i < players[0].length; i++) {
                        if (selected[i]) hasCards = true;
                    }
                    if (hasCards) {
                        // Seat 0 may play only when item 8 is inactive or seat 0 used it itself,
                        // and when seat 0 is not paused.
                        if ((!bonusActive || bonus == 0) && !players[0].paused) {
                            int discardSize = 0;
                            for (int i = 0; i < players[0].length; i++) {
                                if (selected[i]) discardSize++;
                            }
                            // Selected cards are copied in hand order before they are classified.
                            byte[] discardData = new byte[discardSize];
                            int discardCount = 0;
                            // Collect the selected cards
                            for (int i = 0; i < players[0].length; i++) {
                                if (selected[i]) {
                                    discardData[discardCount] = players[0].buffer[i];
                                    discardCount++;
                                }
                            }
                            byte type;
                            // A type of 0 is treated as not playable, and canPlayOver is never
                            // reached. On a rejected set the selection is kept.
                            if ((type = classify(discardData)) != 0 && canPlayOver(discardData, type)) {
                                play((byte) 0, discardData, type);
                                // A successful play resets hint stepping and the selection, and
                                // starts the turn animation.
                                effectTimer = 0;
                                cycle = 0;
                                markSelected(null);
                                startAnimation();
                            }
                        }
                    }
                    else if (attacker != 0 && attacker != -1)
                    {
                        // With nothing selected, seat 0 passes, but only while another seat's play
                        // is on the table. With a clear table, or with its own play standing,
                        // nothing happens.
                        startAction((byte) 1);
                    }
                    // Any command from seat 0 in phase 5 on its turn resets the controller's idle
                    // timer.
                    controller.idleTimer = 0;
                }
                break;
            default:
                break;
        }
    }


    /* Remembers the first selected card */
    public final void showHint() {
        // Lets decideAction choose for seat 0, which only marks the chosen cards. effectTimer then
        // advances, so the next call offers the next candidate in pickTiles. cycle ends at the
        // first selected card, or keeps its value when nothing is selected.
        if (cmd == 5) {
            decideAction((byte) 0);
            effectTimer++;

            for (int i = 0; i < players[0].length; i++) {
                if (selected[i]) {
                    cycle = i;
                    return;
                }
            }
        }
    }


    /* Picks a random unused id in 1..12 other than the excluded one */
    private byte pickUnusedId(byte excludedId) {
        // Draws slots until one is neither taken nor the excluded id's slot; slot s means id s +
        // 1. With excludedId 5 and ids 8 and 2 taken, draws of slots 4, 7 and 1 are repeated. The
        // chosen slot is marked taken before returning.
        int ran;
        do {
            ran = GameUtil.randomInt(12);
        } while (recordFlags[ran]
                || ran == excludedId - 1);
        recordFlags[ran] = true;
        return (byte) (ran + 1);
    }


  /**
   * Gives a seat its character and starting item tables. Seats 1 and 2 first load the character's
   * face resources and renderer, and every seat records the type in mode. The type selects one
   * item id (two for type 10); type must be 1 to 13, since the table size is taken from that
   * array.
   */
  private void setPlayer(byte id, byte type) {

    if ( id != 0 ) {
      System.out.println(new StringBuffer("t in setPlayer : ").append(type).toString());
      this.controller.loadFaceRes(type);
      try {
         this.players[id].mode = type;
         // faceRenderers is indexed by type - 1. A failure here is printed, and the seat keeps its
         // previous view.
         this.players[id].view = this.controller.faceRenderers[type - 1];
         this.players[id].visible = true;
      }
      catch(Exception e){
        System.out.println(new StringBuffer("Exception in setPlayer id : ").append(id).toString());
      }
    }

    this.players[id].mode = type;

    int i = 0;
    int j = 0;
    byte[] buffer = null;
    switch(id) {
      case 1:
        // Seat 1 draws at (210, 210) with orientation 4, seat 2 at (30, 210), and seat 0 at (0,
        // 0).
        j = i = 210;
        players[id].view.setOrientation((byte)4);
        break;
      case 2:
        j = 210;
        i = 30;
        break;
    }

      // starting table entries for each player type
      switch (type)
      {
        case 1: {
          buffer = new byte [1];
          buffer[0] = 1;
          break;
        }
        case 2: {
          buffer = new byte [1];
          buffer[0] = 9;
          break;
        }

        case 3: {
          buffer = new byte [1];
          buffer[0] = 11;
          break;
        }
        case 4: {
          buffer = new byte [1];
          buffer[0] = 6;
          break;
        }
  case 5:{
    buffer = new byte [1];
    buffer[0] = 15;
    break;
  }
  case 6: {
          buffer = new byte [1];
          buffer[0] = 13;
          break;
        }

        case 7: {
          buffer = new byte [1];
          buffer[0] = 5;
          break;
        }
        case 8: {
          buffer = new byte [1];
          buffer[0] = 14;
          break;
        }


        case 9: {
          buffer = new byte [1];
          buffer[0] = 12;
          break;
        }

        case 10: {
          buffer = new byte [2];
          buffer[0] = 7;
          buffer[1] = 8;
          break;
        }

        case 11: {
          buffer = new byte [1];
          buffer[0] = 2;
          break;
        }

        case 12 : {
          buffer = new byte [1];
          buffer[0] = 3;
          break;
        }

        case 13: {
          buffer = new byte [1];
          buffer[0] = 10;
        }
      }

      // Uses per table entry, all 0 for computer seats. Seat 0's arrays are replaced below.
      byte[] buffer3 = new byte[ buffer.length ];


      if(GameView.pendingMode == 1 ){

        if(id == 0){

          // Saves the owned counts before the 99s overwrite them, but only while itemDirty is
          // clear.
          if(!itemDirty)saveRecord((byte)4);

          System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
       
          // the entries of this type are marked with 99
          for( int ii = 0; ii < buffer.length; ii++ ){
            // Entries are counted from 1, so entry 1 marks itemCounts[0].
            itemCounts[ buffer[ii]-1 ] = 99;
            
          }
          
          itemDirty = true;

        int ojcount = 0;

        // itemCounts must hold at least 16 slots. Seat 0's tables become every slot with a
        // positive score. For example, slot 0 = 99 and slot 5 = 3 give buffer {1, 6} and buffer3
        // {99, 3}.
        for(int ii=0; ii<16; ii++){
          if(itemCounts[ii] > 0)ojcount++;
        }

          buffer = new byte[ojcount];
          buffer3 = new byte[ojcount];

          int count1 = 0;

          for(int ii=0; ii<16; ii++){
            if(itemCounts[ii] > 0 ){
              buffer[count1] = (byte)(ii+1);
              buffer3[count1] = (byte)itemCounts[ii];
              count1++;

              
            }
          }


        }

      }else{

        if(id == 0){

        int ojcount = 0;

        // Outside mode 1, seat 0's table is every one of the first 16 item ids it owns, with the
        // owned count as the number of uses.
        for(int ii=0; ii<16; ii++){
          if(itemCounts[ii] > 0)ojcount++;
        }

          buffer = new byte[ojcount];
          buffer3 = new byte[ojcount];

          int count1 = 0;

          for(int ii=0; ii<16; ii++){
            if(itemCounts[ii] > 0 ){
              buffer[count1] = (byte)(ii+1);
              buffer3[count1] = (byte)itemCounts[ii];
              count1++;             
            }
          }


        }
      }
      


    // Position, allocation and tables are applied in this order for every seat, and the seat's
    // mode is then set to 0.
    this.players[id].drawX = i;
    this.players[id].drawY = j;
    this.players[id].allocate();
    this.players[id].setTables(buffer,buffer3);
    this.players[id].setMode((byte)0);
  }


  /**
   * Maps place i to the resource page it loads: places 1 to 4 share page 1, and places 5 to 8 use
   * pages 2 to 5 (i - 3). closeItemBoard repeats this mapping to reload the same page. The place
   * and its second value j are kept in currentLevel and cursorY.
   */
  public final void setPlace(int i, int j) {
    int k = i;
    if(k < 5) {
      k = 1;
    } else {
      k = i-3;
    }
    this.controller.loadPlaceRes(k,j);

    this.currentLevel = (byte) i;
    this.cursorY = (byte)j;
  }


  /**
   * Switches the round phase and records it in cmd at the end. The common resets come first: score
   * resources are unloaded, panel timers and busy are cleared, and dialogDirty is set so
   * pollItemUse rescans items in the new phase.
   */
  public final void changeState(byte state) {
    this.cursorRow = 0;
    this.controller.unloadScoreRes();
    this.playerLocked = false;
    this.controller.panelDelay = 0;
    this.controller.panelSlide = 0;
    this.busy = false;
    this.dialogDirty = true;

    int i;
    byte chosen;
    byte p;
    

    switch(state) {
      case 0:
        this.aiPending = false;
        this.animating = false;
        this.showBubble = false;
        for(i = 0; i < this.hand.length; i++)
          this.hand[i] = 0;
        for(i = 0; i < this.bitmap.length; i++)
          this.bitmap[i] = 0;
        // defaultValue starts at 17, the highest rank, since no card has been played yet.
        this.defaultValue = 17;
        this.hand2 = null;
        this.action = 0;
        this.attacker = -1;
        this.selectedTarget = -1;
        this.lastPlay = -1;
        this.bet = 0;
        this.multiplier = 1;
        this.rounds = 0;
        this.cycle = 0;
        this.bonusKind = 1;
        this.effectTimer = 0;
        // A new match picks a random first seat. After a round, the seat after the previous
        // current leads, and lordIndex returns to -1.
        if(this.lordIndex == -1) {
          this.current = (byte) GameUtil.randomInt((int) this.playerCount);
        } else {
          this.current = rotateIndex((int) this.current);
          this.lordIndex = -1;
        }
        this.confirmLevel = 0;
        this.actor = 0;
        this.itemTarget = 0;
        this.bottomShown = false;
        this.scoreVoid = false;
        this.bonusActive = false;
        this.bonus = 0;
        this.counter = 0;
        this.bidFirst = false;
        this.dialogDirty = false;
        this.dialogLine = 0;
        this.shownCards = null;
        this.otherCards = null;
        this.chosenCard = 0;
        for(i = 0; i < this.playerCount; i++) {
          this.players[i].paused = false;
          this.players[i].pos = 0;
        }
        break;
      case 1:
        // Cards to deal to the seats: the deck less the bottom cards in hand.
        this.controller.stepCount = this.buffer.length - this.hand.length;
        this.controller.spinIndex = 0;
        shuffleDeck();
        break;
      case 2 :
      case 4 :
      case 6 :
        for(i = 0; i < this.playerCount; i++){

          // Each seat's rank histogram and play tables are rebuilt whenever phase 2, 4 or 6
          // starts.
          buildHistogram((byte) i );
          buildShapeTables((byte) i );
        }
        this.actionCount = 0;
        if(state == 4) {
               
          // The high bidder becomes lordIndex and leads. Its hand grows by the three bottom cards,
          // from 17 to 20, and its histogram is rebuilt before every seat's tables.
          chosen = this.pendingPlayer;
          this.dirty = false;
          this.pendingPlayer = -1;
          this.delay = 0;
          this.lordIndex = chosen;
          this.current = chosen;
          // the chosen player takes the remaining hand cards
          byte[] hand3 = new byte[this.players[chosen].buffer.length + this.hand.length];
          System.arraycopy(this.players[chosen].buffer, 0, hand3, 0, this.players[chosen].buffer.length);
          for(i = this.players[chosen].buffer.length; i < hand3.length; i++)
            hand3[i] = this.hand[ i - this.players[chosen].buffer.length ];
          this.players[chosen].setData(hand3);
          buildHistogram( (byte)chosen);
          for(p = 0;  p < this.playerCount;  p++) {
            buildShapeTables( (byte)p );
            this.players[p].queue = null;
            this.players[p].flags = null;
            byte[] list;

            if( (byte) p == this.lordIndex){

              // queue holds the two other seats for lordIndex and lordIndex alone for each other
              // seat. With lordIndex 1, seat 1 gets {0, 2}, and seats 0 and 2 get {1}.
              int count1 = 0;
              int myleader = this.lordIndex;
              int pcount = this.playerCount-1;

              list = new byte[pcount];

              int active = 0;
              for(active = 0; active<this.playerCount; active++){
                if( (byte)active != (byte)myleader){
                  list[count1] = (byte)active;
                  count1++;
                }
              }

            }else{

              list = new byte[1];
              
              list[0] =  this.lordIndex;

            }

            this.players[p].queue = list;



            byte[] list1;

            // flags is null for lordIndex, and every other seat gets all seats but lordIndex,
            // itself included. With lordIndex 1, seats 0 and 2 both get {0, 2}. isTargetable and
            // hasTargetBelow read this list; isInOwnList and hasAllyBelow read queue.
            if( (byte) p != this.lordIndex){

              int other = 0;
              int active = 0;
              int invite = this.playerCount-1;

              list1 = new byte[invite];

              for(other = 0; other<this.playerCount; other++){
                if( (byte)other != (byte)this.lordIndex){
                  list1[active] = (byte)other;
                  active++;
                }
              }

            }else{

              list1 = null;

            } 

            this.players[p].flags = list1;

          }

          // When seat 0 is lordIndex it gets a new selection array sized to its 20 cards; a
          // computer lordIndex starts its turn at once through beginMenu.
          if(chosen == 0) {
            this.selected = null;
            this.selected = new boolean[this.players[0].buffer.length];
            this.cycle = 0;
          } else {
            beginMenu();
          }
          this.players[chosen].setMode((byte)2);
        }
        break;
      case 3:
        // Item 1 used earlier moves the first turn of this bid phase to its user.
        if(this.bidFirst) {
          switch(this.confirmKind){
            case 1: 
                this.current = this.actor;
                break;
          }
          this.actor = -1;
          this.bidFirst = false;
        }
        this.bidMade = false;
        this.delay = 4;
        // A computer seat to act starts its bubble and move; seat 0 waits for input.
        if(this.current != 0) {
          this.busy = true;
          beginMenu();
        }
        break;
      case 7:
        // With item 3 in effect, seats 1 and 2 only get modes: 2 when the seat is not lastPlay and
        // lastPlay is not in its flags, 3 otherwise. Seat 0 is left as it was.
        if(this.scoreVoid == true ) {
          for(p = 1;  p < this.playerCount;  p++) {
            if( (byte)p != this.lastPlay && !isTargetable((byte)p, (byte)this.lastPlay)) {
              this.players[p].setMode((byte)2);
            } else {
              this.players[p].setMode((byte)3);
            }
          }

          this.scoreVoid = false;
        } else {
          // When lordIndex emptied its hand, it gets mode 2 and the others 3; otherwise every seat
          // but lordIndex gets 2 and lordIndex gets 3.
          if(this.lastPlay == this.lordIndex) {
            for(i = 0; i < this.playerCount; i++) {
              if(this.lastPlay == (byte)i) {
                this.players[i].setMode((byte)2);
              } else {
                this.players[i].setMode((byte)3);
              }
            }

          } else {
            for(i = 0; i < this.playerCount; i++) {
              if( i != (byte) this.lordIndex) {
                this.players[i].setMode((byte)2);
              } else {
                this.players[i].setMode((byte)3);
              }
            }

          }
  
          chosen = this.lastPlay ;

          int i1;
          int total;

          // Each non-leader stakes bet * multiplier, and the leader stakes that times the other
          // seats. With bet 2, multiplier 2 and 3 players, this is 4 and 8. The sum is always
          // zero. The gold is scaled by playerScore, but counter is not.
          i1=(((this.bet*this.multiplier)));
          total=((this.bet *this.multiplier))*(this.playerCount-1);


          // the leader settles the stake against every other player
          if(chosen == this.lordIndex) {

            for(int j = 0; j < this.playerCount; j++)
            {


              if( j != (byte) this.lordIndex ){
              
                this.players[j].gold -= (i1)*this.playerScore;
                this.players[j].counter -= (i1);
              }

            }
            this.players[this.lordIndex].gold += (total)*this.playerScore;
            this.players[this.lordIndex].counter += (total);

          } else {


            this.players[this.lordIndex].gold -= (total)*this.playerScore;
            this.players[this.lordIndex].counter -= (total);

            for(i = 0; i < this.playerCount; i++)
            {

              if( i != (byte) this.lordIndex ){
              
                this.players[i].gold += (i1)*this.playerScore;
                this.players[i].counter += (i1);
              }

            }

          }
  

          // The new golds and the second opponent's id are kept for saveRecord(1). They are not
          // written to the store here.
          this.savedGold = this.players[0].gold;
          this.savedGold1 = this.players[1].gold;
          this.savedGold2 = this.players[2].gold;
          this.savedOpponent2 = this.placedIds[1];


          System.out.println(new StringBuffer("Gold : ").append(this.savedGold).toString());
          System.out.println(new StringBuffer("Enemy1Gold : ").append(this.savedGold1).toString());
          System.out.println(new StringBuffer("Enemy2Gold : ").append(this.savedGold2).toString());
          System.out.println(new StringBuffer("enemy2 : ").append(this.savedOpponent2).toString());

          if( this.lastPlay != this.lordIndex ){
          }

        }
        this.cursorRow = 0;
        this.controller.loadScoreRes();
        this.playerLocked = true;

        this.controller.panelDelay = 0;
        this.controller.panelSlide = 0;

        matchOver = false;

        // If seat 0 is at or below zero, only matchOver is set. If seat 0 is positive and some
        // opponent is at or below zero, both are set. Otherwise matchWon keeps its earlier value.
        if(this.players[0].gold > 0){

           for(i = 1;  i < this.playerCount;  i++) {

            if(this.players[i].gold <= 0){


              matchWon = true;
              matchOver = true;

              break;

            }

          }

        }else{


          matchWon = false;
          matchOver = true;

        }

        // bestGold only rises.
        if(this.players[0].gold > bestGold){

          bestGold = this.players[0].gold;

        }

        break;
    }

    this.cmd = state;
  }


  /**
   * Refills ids 1 to 54, then deals 17 rounds of one card per seat. Each draw takes a random
   * undealt slot and moves the last undealt id into it, so the undealt ids stay in buffer[0 ..
   * deckRemaining - 1]. After 51 draws, the three undealt ids sit in buffer[0..2] and become the
   * bottom cards.
   */
  private void shuffleDeck() {
    for(byte card = 1; card < this.buffer.length + 1; card += 1) {
      this.buffer[card - 1] = card;
    }
    this.deckRemaining = this.buffer.length;
    // info[seat][round] collects each seat's cards in deal order before setData hands them over.
    byte[][] info = new byte[this.playerCount][this.handSize];
    for(int i = 0; i < this.handSize; i++) {
      for(int j = 0; j < this.playerCount; j++) {
        int k = GameUtil.randomInt(this.deckRemaining);
        info[j][i] = this.buffer[k];
        this.buffer[k] = this.buffer[this.deckRemaining - 1];
        this.deckRemaining -= 1;
      }
    }

    for(byte p = 0; p < this.playerCount; p += 1) {
      this.players[p].setData(info[p]);
    }
    for(int i = 0; i < this.hand.length; i ++) {
      this.hand[i] = this.buffer[i];
      this.deckRemaining -= 1;
    }
    // selected is resized to seat 0's 17 cards, and the bottom cards are sorted for display.
    this.selected = new boolean[this.players[0].buffer.length];
    groupCards(( byte) 1, this.hand, 0, this.hand.length);
  }


  /**
   * Stores a seat's bid. Any value above 0 becomes the standing bet, with that seat as
   * pendingPlayer, and delay becomes 4 - bet. A bid of 3, or the bid recorded when actionCount
   * already equals playerCount - 1, ends the phase. Bids 1, 0, 2 thus end with bet 2 held by the
   * third bidder.
   */
  private void recordAction(byte playerIndex, int action) {
    this.players[ playerIndex ].subPhase = (byte)action;
    if(action > 0) {
      this.bet = (byte)action;
      this.pendingPlayer = playerIndex;
      this.delay =  (4 - this.bet);
    }
    if(action == 3) {
      this.bidMade = true;
    }
    if(this.bidMade == false && this.actionCount == this.playerCount - 1) {
      this.bidMade = true;
    }
    this.actionCount += 1;
    this.dirty = true;
  }


  /**
   * Holds the turn for the pass or play animation; updateAnimation hands it on after the delay.
   */
  private void startAnimation() {
    this.busy = true;
    this.animating = true;
    this.animTimer = 0;
  }


  /**
   * Counts frames while animating. The twelfth call, which finds animTimer at 11, ends the
   * animation, clears the passed seat and moves the turn with advanceState.
   */
  public final void updateAnimation() {
    if(this.animating) {
      if(this.animTimer > 10) {
        this.animating = false;
        this.selectedTarget = -1;
        advanceState();
      }

      this.animTimer += 1;
    }
  }


  /**
   * Moves the turn to the next seat and remembers the previous one in pairSlot. Outside phases 2,
   * 4 and 6, a turn that returns to the seat whose play is on the table clears the table so that
   * seat leads anew. A computer seat then starts its bubble, and seat 0 gets the turn with hint
   * stepping reset.
   */
  public final void advanceState() {
    this.dialogDirty = true;
    this.pairSlot = this.current;
    this.current = rotateIndex((int) this.current);
    if( this.cmd != 2 && this.cmd != 4 && this.cmd != 6) {
      if(this.current == this.attacker) {
        setLastCards((byte[])null);
      }
      if(this.current != 0) {
        this.busy = true;
        beginMenu();
      }else{
        this.busy = false;
        this.effectTimer = 0;
      }
    }
    // During bids, dirty is cleared once the turn moves on.
    if(this.cmd == 3 ) {
      this.dirty = false;
    }
  }


  /**
   * Starts a computer turn: the bubble shows, applyComputerMove will act once, and updateMenu ends
   * the turn after its delay.
   */
  private void beginMenu() {
    this.showBubble = true;
    this.aiPending = true;
    this.menuTimer = 0;
  }


  /**
   * Hides the bubble and, unless seat 0 holds the turn, moves the turn on.
   */
  private void endMenu() {
    this.showBubble = false;
    this.selectedTarget = -1;
    if(this.current != 0) {
      advanceState();
    }
  }


  /**
   * Ends a computer turn on the twelfth frame of its bubble. In the bid phase, a finished bid
   * round goes straight to a redeal (bet 0) or to state 4; otherwise endMenu passes the turn on.
   */
  public final void updateMenu() {
    if(this.showBubble) {
      if(this.menuTimer > 10) {
        if(this.cmd == 3) {
          if(this.bidMade == true) {

            if(this.bet == 0){

            changeState((byte)1);

            }else{

            changeState((byte)4);
              
            }
            
          } else {
            endMenu();
          }
        } else {
          endMenu();
        }
      }

      this.menuTimer += 1;
    }
  }


  // next of the three seats, in turn order
  public static byte rotateIndex(int index) {
    // Any index other than 0, 1 or 2, such as -1, yields seat 0.
    byte next = 0;
    switch(index) {
      case 0:
        next = 1;
        break;
      case 1:
        next = 2;
        break;
      case 2:
        next = 0;
    }
    return next;
  }


  /**
   * True when target appears in player's flags list. After state 4 that list is null for lordIndex
   * and holds all seats but lordIndex for the others, so the test is true exactly when neither
   * seat is lordIndex.
   */
  private boolean isTargetable(byte player, byte target) {
    boolean found = false;
    if(this.players[ player ].flags != null) {
      for(int i = 0; i < this.players[ player ].flags.length; i++) {
        if(target == this.players[ player ].flags[i]) {
          found = true;
          break;
        }
      }
    }
    return found;
  }


  /**
   * True when some seat in player's flags holds fewer than limit cards. For a seat other than
   * lordIndex, that covers itself and the other seat that is not lordIndex.
   */
  private boolean hasTargetBelow(byte player, int limit) {
    boolean found = false;
    if(this.players[ player ].flags != null) {
      for(int i = 0; i < this.players[ player ].flags.length; i++) {
        if(this.players[ this.players[ player ].flags[i] ].length < limit) {
          found = true;
          break;
        }
      }
    }

    return found;
  }


  /**
   * True when target is in player's queue. After state 4, lordIndex's queue is the other two
   * seats, and each other seat's queue is lordIndex alone.
   */
  private boolean isInOwnList(byte player, byte target) {
    boolean found = false;
    if(this.players[ player ].queue != null) {
      for(int i = 0; i < this.players[ player ].queue.length; i++) {
        if(target == this.players[player].queue[i]) {
          found = true;
          break;
        }
      }
    }
    
    return found;
  }


  /**
   * True when some seat in player's queue holds fewer than limit cards. For a seat other than
   * lordIndex this checks lordIndex's count; for lordIndex it checks both others.
   */
  private boolean hasAllyBelow(byte player, int limit) {
    boolean found = false;
    if(this.players[ player ].queue != null) {
      for(int i = 0; i < this.players[ player ].queue.length; i++) {
        if(this.players[ this.players[player].queue[i] ].length < limit) {
          found = true;
          break;
        }
      }
    } 
    return found;
  }


  /**
   * Records a pass by target: stepB and stepC keep the type and rank it declined, which
   * shouldTakeSlot and decideAction read for other seats. A paused seat spends two passes on its
   * pause: the first moves pos from 0 to 2, the second clears paused.
   */
  private void selectPlayer(byte target) { 
    this.selectedTarget = target;
    this.players[target].stepB = this.action;
    this.players[target].stepC = this.discard;


    if( this.players[target].paused ){

      if(this.players[target].pos <= 0){
        this.players[target].pos++;
        this.players[target].pos++;

      }else
      {
        this.players[target].paused = false;
      }

      
            return;
    }


    // While item 8 is active, counter tracks passes, and the effect ends on the pass that finds
    // counter at playerCount - 2, the second pass with three seats.
    if(this.bonusActive) {
      if(this.counter >= this.playerCount - 2) {
        this.counter = 0;
        this.bonus = 0;
        this.bonusActive = false;
      } else {
        this.counter += 1;
      }
    }
  }


    /**
     * Puts seat n's cards on the table as type setLastCards, the parameter that carries the
     * classify result. It removes the cards from the hand, updates history and the played-rank
     * counts, then reorders and rebuilds the hand tables, or enters state 6 when the hand is
     * empty. A sound, a speed gain and a possible speech line follow.
     */
    private void play(final byte n, final byte[] array, final byte setLastCards) {

        // When n beats a play whose owner is not in n's flags, that owner shows its beaten line on
        // half the draws, with mode 3 and speech option 2.
        if (this.attacker != -1 && !this.isTargetable(n, this.attacker)) {
            final byte previous = this.attacker;
            this.bestRank(this.hand2, this.action);
            if (GameUtil.randomInt(2) == 0) {
                this.players[previous].setMode((byte) 3);
                this.showText(previous, 2);
            }
        }
        this.attacker = n;
        this.action = setLastCards;
        this.setLastCards(array);
        this.players[n].removeBytes(array);
        // Resets n's pass record; stepC is set to the top rank, 17.
        this.players[n].stepB = 0;
        this.players[n].stepC = 17;
        // history counts fall by one per card played, never below 0, at index rank - 3.
        for (int i = 0; i < array.length; ++i) {
            if (this.players[n].history[rankOf(array[i]) - 3] > 0) {
                final byte[] history = this.players[n].history;
                final int n2 = rankOf(array[i]) - 3;
                --history[n2];
            }
        }
        if (this.action == 13 || this.action == 14) {
            ++this.rounds;
            // Each type 13 or 14 play doubles the stake, so two of them in a round give multiplier
            // 4.
            this.multiplier *= (byte)2;
        }
        if (this.players[n].length > 0) {
            // Seat 0 uses the layout toggled by toggleHandLayout; other seats are only sorted.
            if (n == 0) {
                this.arrangeGroup(n, this.bonusKind);
            }
            else {
                this.arrangeGroup(n, (byte) 1);
            }
            this.buildShapeTables(n);
        }
        else {
            // An empty hand ends the play: lastPlay records the seat and state 6 starts, which
            // rebuilds every seat's tables.
            this.lastPlay = n;
            this.changeState((byte) 6);
        }
        for (int k = 0; k < array.length; ++k) {
            ++this.bitmap[rankOf(array[k]) - 3];
        }
        // Example: after both jokers and all four rank-15 cards are out, the scan stops at rank 14
        // unless all four of its cards are out too.
        if (this.bitmap[this.bitmap.length - 1] == 1) {
            if (this.bitmap[this.bitmap.length - 2] == 1) {
                for (int j = this.bitmap.length - 3; j >= 0; --j) {
                    if (this.bitmap[j] != 4) {
                        this.defaultValue = (byte)(j + 3);
                        break;
                    }
                }
            }
            else {
                this.defaultValue =(byte) (byte)16;
            }
        }
        else {
            this.defaultValue =(byte) (byte)17;
        }
        boolean b = false;
        // Types 13 and 14 start the controller's effectBomb. If n is lordIndex the other seats get
        // mode 3; otherwise the seats other than lordIndex get mode 2 and lordIndex gets 3.
        if (this.action == 14 || this.action == 13) {
            b = true;
            this.bombShowing = true;
            this.controller.effectBomb.setAnimation(0);
            if (n == this.lordIndex) {
                for (int l = 0; l < this.playerCount; ++l) {
                    if (n != l) {
                        this.players[l].setMode((byte) 3);
                    }
                }
            }
            else {
                for (int n3 = 0; n3 < this.playerCount; ++n3) {
                    if (n3 != this.lordIndex) {
                        this.players[n3].setMode((byte) 2);
                    }
                    else {
                        this.players[n3].setMode((byte) 3);
                    }
                }
            }
        }
        // Sound 1 plays for ordinary plays and sound 2 for types 13 and 14; either plays only if
        // loadSound filled its slot.
        if (!b) {
            this.playSound((byte) 1);
        }
        else {
            this.playSound((byte) 2);
        }
        // With items enabled, every 10 cards played add one speed point, up to 3. Example: index 7
        // plus a 5-card play gives 12, so speed rises by 1 and index keeps 2. At speed 3, index
        // stays 0.
        if (this.active) {
            final GameState gameState = this.players[n];
            gameState.index += array.length;
            if (this.players[n].speed < (byte)3
                    && this.players[n].index > 9) {
                this.players[n].speed += this.players[n].index / 10;
                this.players[n].index %= 10;
                if (this.players[n].speed > (byte)3) {
                    this.players[n].speed = (byte)3;
                }
            }
            if (this.players[n].speed == (byte)3) {
                this.players[n].index = 0;
            }
            this.pendingFlag = true;
            this.pendingCount = 0;
        }
        this.bestRank(array, this.action);
        // hand2 was just set by setLastCards, so n shows an option-1 line with mode 2 on one draw
        // in three.
        if (this.hand2 != null) {
            if (GameUtil.randomInt(3) == 0) {
                this.players[n].setMode((byte) 2);
                this.showText(n, 1);
                return;
            }
        }
        else if (GameUtil.randomInt(2) == 0) {
            this.players[n].setMode((byte) 2);
            this.showText(n, 1);
        }
    }


    /**
     * Stores a copy of the new table play, its rank in discard, and a grouped layout for display.
     * play assigns action before this call, since bestRank reads it here. null clears the table to
     * attacker -1, action 0 and discard 0, so the next seat leads freely.
     */
    private void setLastCards(final byte[] hand2) {
        this.hand2 = null;
        if (hand2 != null) {
            System.arraycopy(hand2, 0, this.hand2 = new byte[hand2.length], 0, hand2.length);
            this.discard = this.bestRank(this.hand2, this.action);
            this.groupCards((byte)2, this.hand2, 0, this.hand2.length);
        }
        else {
            this.attacker = -1;
            this.action = 0;
            this.discard = 0;
        }
    }


    /**
     * Returns the rank that decides a play of type b. The cards are first sorted in place in the
     * descending id order the tests here rely on, so plain types take the first card's rank. Types
     * 4, 5, 9 and 10 use the first three-card rank, and types 11 and 12 the first four-card rank:
     * ranks 8, 8, 8, 13 give 8.
     */
    private byte bestRank(final byte[] array, final byte b) {
        this.groupCards((byte) 1, array, 0, array.length);
        int n = 0;
        switch (b) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 13: {
                n = 0;
                break;
            }
            case 4:
            case 5:
            case 9:
            case 10: {
                // The first index whose card matches the card two places later starts a three-card
                // rank.
                for (int i = 0; i < array.length - 2; ++i) {
                    if (rankOf(array[i]) == rankOf(array[i + 2])) {
                        n = i;
                        break;
                    }
                }
                break;
            }
            case 11:
            case 12: {
                for (int j = 0; j < array.length - 3; ++j) {
                    if (rankOf(array[j]) == rankOf(array[j + 3])) {
                        n = j;
                        break;
                    }
                }
                break;
            }
        }
        return rankOf(array[n]);
    }


    /**
     * Checks a candidate of type b against the table. Nothing beats a type-14 table play; a clear
     * table accepts anything; type 14 beats any other play, and type 13 beats any other type.
     * Otherwise the types must match: two type-13 plays compare card count and then rank, and
     * other types need the same count and a higher rank. On a pair of 9s, a pair of 10s passes and
     * three 10s do not.
     */
    private boolean canPlayOver(final byte[] array, final byte b) {
        if (this.action == 14) {
            return false;
        }
        if (this.action != 0 && (b != 13 || this.action == 13) && b != 14) {
            if (b == this.action && this.action == 13 && (array.length > this.hand2.length || (array.length == this.hand2.length && this.bestRank(array, b) > this.discard))) {
                return true;
            }
            if (b == this.action && this.action != 13 && array.length == this.hand2.length && this.bestRank(array, b) > this.discard) {
                return true;
            }
            return false;
        }
        return true;
    }


    /**
     * Sorts the first n2 cards. With b 2, it then moves equal-rank groups to the front, four-card
     * groups first, then threes, then pairs, and leaves singles last in sorted order. Sorted ranks
     * 13, 13, 9, 9, 9, 5 become 9, 9, 9, 13, 13, 5. Any other b only sorts.
     */
    private void groupCards(final byte b, final byte[] array, final int n, final int n2) {
        GameUtil.sortBytes(array, 0, n2);
        if (b == 2) {
            final byte[] array2 = new byte[n2];
            final boolean[] array3 = new boolean[array2.length];
            byte b2 = 0;
            for (int i = 3; i > 0; --i) {
                for (int j = 0; j < n2 - i; ++j) {
                    // array3 marks cards already moved, so a triple's cards are not taken again as
                    // part of a pair.
                    if (!array3[j] && rankOf(array[j]) == rankOf(array[j + i])) {
                        for (int k = 0; k < i + 1; ++k) {
                            array2[b2] = array[k + j];
                            array3[k + j] = true;
                            ++b2;
                        }
                    }
                }
            }
            for (int l = 0; l < n2; ++l) {
                if (!array3[l]) {
                    array2[b2] = array[l];
                    ++b2;
                }
            }
            for (int n3 = 0; n3 < n2; ++n3) {
                array[n3] = array2[n3];
            }
            return;
        }

    }


    private void arrangeGroup(final int n, final byte b) {
        this.groupCards(b, this.players[n].buffer, 0, this.players[n].length);
    }


    /**
     * Flips seat 0's layout and keeps the selection on the same cards: the selected ids are
     * collected before the reorder and marked again by id afterwards.
     */
    public final void toggleHandLayout() {
        if (this.bonusKind == 1) {
            this.bonusKind = 2;
        }
        else {
            this.bonusKind = 1;
        }
        int n = 0;
        for (int i = 0; i < this.players[0].length; ++i) {
            if (this.selected[i]) {
                ++n;
            }
        }
        final byte[] array = new byte[n];
        int n2 = 0;
        for (int j = 0; j < this.players[0].length; ++j) {
            if (this.selected[j]) {
                array[n2] = this.players[0].buffer[j];
                ++n2;
            }
        }
        this.arrangeGroup(0, this.bonusKind);
        this.markSelected(array);
    }


    // Maps a card id to its rank; the two jokers rank 16 and 17.
    private static byte rankOf(final int n) {
        byte b;
        // Ids below smallJoker are 1-based within each rank. With maxCount 4, ids 1–4 give rank 3 and
        // 5–8 give rank 4, because an exact multiple of maxCount belongs to the rank before it.
        if (n < smallJoker) {
            final int n2 = n / maxCount;
            if (n % maxCount == 0) {
                b =(byte) (n2 + 2);
            }
            else {
                b = (byte)(n2 + 3);
            }
        }
        else if (n == smallJoker) {
            b = 16;
        }
        else {
            b = 17;
        }
        return b;
    }


    /**
     * Returns the n2-th card, counted from 0, of rank n in player's hand, scanning in hand order.
     * It returns 0 when the hand holds fewer such cards. Callers pass rank = column + 3.
     */
    private byte findCard(final byte b, final int n, final int n2) {
        byte b2 = 0;
        int n3 = 0;
        for (int i = 0; i < this.players[b].length; ++i) {
            if (rankOf(this.players[b].buffer[i]) == n) {
                if (n3 == n2) {
                    return this.players[b].buffer[i];
                }
                ++n3;
            }
        }
        return b2;
    }


    /**
     * b - 5 is the group width: 6 checks single runs, 7 pair runs and 8 triple runs. The first
     * card must rank 14 or lower and there must be at least 5 cards. For 7, 7, 6, 6, 5, 5 with
     * width 2, the check finds 7 = 6 + 1 at both positions and then 6 = 5 + 1, so it passes.
     */
    private boolean isStraight(final byte[] array, final byte b) {
        if (rankOf(array[0]) > 14 || array.length < 5) {
            return false;
        }
        final int n = b - 5;
        for (int i = 0; i < array.length - n; i += n) {
            if (rankOf(array[i + 0]) != rankOf(array[i + n]) + 1 || rankOf(array[i + (n - 1)]) != rankOf(array[i + n + (n - 1)]) + 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Finds the first three-card rank and requires n triples stepping down by one rank from it,
     * each three cards apart; only the first triple's rank must be 14 or lower. Sorted ranks 13,
     * 9, 9, 9, 8, 8, 8, 3 with n 2 find the triple at index 1 and compare 9 with 8 + 1, so they
     * pass.
     */
    private boolean isTripleRun(final byte[] array, final int n) {
        int n2 = -1;
        for (int i = 0; i < array.length - 2; ++i) {
            if (rankOf(array[i]) == rankOf(array[i + 2])) {
                n2 = i;
                break;
            }
        }
        if (n2 != -1 && rankOf(array[n2]) <= 14) {
            for (int j = 0; j < n - 1; ++j) {
                if (rankOf(array[n2 + j * 3]) != rankOf(array[n2 + 3 + j * 3]) + 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    // Returns the combination type of the given cards, 0 if they form none.
    private byte classify(final byte[] array) {
        // Sorts the cards, counts the distinct ranks and collects each rank's card count into
        // array2, which the tests read largest first. Example: ranks 8, 8, 8, 5 give two ranks
        // with counts {3, 1}, and the 4-card case returns type 4.
        byte b = 0;
        if (array == null) {
            return b;
        }
        this.groupCards((byte) 1, array, 0, array.length);
        int n = 1;
        int n2 = 0;
        int n3 = 1;
        for (int i = 0; i < array.length - 1; ++i) {
            if (rankOf(array[i]) != rankOf(array[i + 1])) {
                ++n;
            }
        }
        final int[] array2 = new int[n];
        for (int j = 0; j < array.length - 1; ++j) {
            if (rankOf(array[j]) == rankOf(array[j + 1])) {
                ++n3;
            }
            else {
                array2[n2] = n3;
                n3 = 1;
                ++n2;
            }
        }
        array2[n2] = n3;
        GameUtil.sortDescending(array2);
        // Types by shape: 1 single, 2 pair, 3 three, 4 three plus one, 5 three plus a pair, 6
        // single run, 7 pair run, 8 triple run, 9 triple run with attachments, 10 triple run with
        // pairs, 11 four plus two, 12 four plus two pairs, 13 four of a kind. Card counts without
        // a case (13, 17, 19 and above 20) give 0.
        switch (array.length) {
            case 1: {
                b = 1;
                break;
            }
            case 2: {
                if (array2.length == 1) {
                    b = 2;
                    break;
                }
                // Two different ranks form type 14 only as ids 54 then 53, the order the
                // descending sort produces.
                if (array[0] == smallJoker + 1 && array[1] == smallJoker) {
                    b = 14;
                    break;
                }
                break;
            }
            case 3: {
                if (array2.length == 1) {
                    b = 3;
                    break;
                }
                break;
            }
            case 4: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (array2[0] == 3) {
                        b = 4;
                        break;
                    }
                    if (array[0] == smallJoker + 3 && array[1] == smallJoker + 2 && array[2] == smallJoker + 1 && array[3] == smallJoker) {
                        b = 14;
                        break;
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (array2[0] == 3) {
                        b = 5;
                    }
                    break;
                }
                if (array2.length == 5 && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 6: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    if (array2[0] == 4) {
                        b = 11;
                    }
                    break;
                }
                else if (array2.length == 3) {
                    if (this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    if (array2[0] == 4) {
                        b = 11;
                    }
                    break;
                }
                else {
                    if (array2.length == 6 && this.isStraight(array, (byte)6)) {
                        b = 6;
                        break;
                    }
                    break;
                }
            }
            case 7: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == array.length && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 8: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 3) {
                    if (array2[0] == 4 && array2[1] == 2) {
                        b = 12;
                        break;
                    }
                    if (array2[0] == 3 && this.isTripleRun(array, 2)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 4) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && this.isTripleRun(array, 2)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        if (array2.length == 8 && this.isStraight(array, (byte)6)) {
                            b = 6;
                            break;
                        }
                        break;
                    }
                }
            }
            case 9: {
                if (array2.length == 3) {
                    if (this.isStraight(array, (byte)8)) {
                        b = 8;
                    }
                    break;
                }
                if (array2.length == 9 && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 10: {
                if (array2.length == 4) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 2 && this.isTripleRun(array, 2)) {
                        b = 10;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 5 && this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    if (array2.length == 10 && this.isStraight(array, (byte)6)) {
                        b = 6;
                        break;
                    }
                    break;
                }
            }
            case 11: {
                if (array2.length == array.length && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 12: {
                if (array2.length == 4) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3) {
                        if (this.isStraight(array, (byte)8)) {
                            b = 8;
                            break;
                        }
                        if (this.isTripleRun(array, 3)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                else if (array2.length == 5) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && this.isTripleRun(array, 3)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 6) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && this.isTripleRun(array, 3)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        if (array2.length == 12 && this.isStraight(array, (byte)6)) {
                            b = 6;
                            break;
                        }
                        break;
                    }
                }
            }
            case 14: {
                if (array2.length == 7 && this.isStraight(array, (byte)7)) {
                    b = 7;
                    break;
                }
                break;
            }
            case 15: {
                if (array2.length == 5) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    break;
                }
                else if (array2.length == 6 && array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 2 && this.isTripleRun(array, 3)) {
                    b = 10;
                    break;
                }
                break;
            }
            case 16: {
                if (array2.length == 6) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && this.isTripleRun(array, 4)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 8) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 1 && this.isTripleRun(array, 4)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            case 18: {
                if (array2.length == 6) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 9 && this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    break;
                }
            }
            case 20: {
                if (array2.length != 7 && array2.length != 9) {
                    if (array2.length == 8) {
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 2) {
                            if (this.isTripleRun(array, 4)) {
                                b = 10;
                                break;
                            }
                            break;
                        }
                        else {
                            if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                                b = 9;
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        if (array2.length == 10) {
                            if (this.isStraight(array, (byte)7)) {
                                b = 7;
                                break;
                            }
                            if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                                b = 9;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                else {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                        b = 9;
                        break;
                    }
                    break;
                }
            }
        }
        return b;
    }


    public final void applyComputerMove() {
        if (this.aiPending) {
            switch (this.cmd) {
                case 3: {
                    final byte stepA = this.players[this.current].stepA;
                    byte b = 0;
                    if (stepA > 4 && stepA < 7) {
                        b = 1;
                    }
                    else if (stepA > 6 && stepA < 9) {
                        b = 2;
                    }
                    else if (stepA > 8) {
                        b = 3;
                    }
                    if (b != 0) {
                        if (b == this.bet && b < 3) {
                            b =(byte) (this.bet + 1);
                        }
                        else if (b < this.bet) {
                            b = 0;
                        }
                    }

                    this.recordAction(current, b);
                    break;
                }
                case 5: {
                    this.decideAction(this.current);
                    break;
                }
            }
            this.aiPending = false;
        }
    }


   private boolean shouldTakeSlot(byte player) {
      boolean result = false;
      if (attacker == -1) {
         if (players[player].cursor < 3) {
            players[player].active = true;
         }

         result = true;
      } else {
         if (players[player].cursor == 1) {
            players[player].active = true;
            return true;
         }

         if (isTargetable(player, attacker) && !hasAllyBelow(player, bonusLevel) && (action > 5 || (action == 5 || action == 4) && discard > 9 || players[attacker].length < bonusLevel)) {
            return false;
         }

         if (attacker == humanPlayer && isTargetable(player, rotateIndex(player)) && hasTargetBelow(player, bonusLevel) && players[attacker].length >= bonusLevel && discard < 13 && players[rotateIndex(player)].stepB == action && players[rotateIndex(player)].stepC < discard) {
            return false;
         }

         if (isInOwnList(player, attacker) && hasAllyBelow(player, bonusLevel)) {
            players[player].active = true;
            return true;
         }

         if (players[player].cursor < 3 && (isInOwnList(player, attacker) || !hasTargetBelow(player, bonusLevel))) {
            players[player].active = true;
            return true;
         }

         if (isTargetable(player, attacker) && isInOwnList(player, rotateIndex(player)) && players[rotateIndex(player)].length < bonusLevel && isTargetable(player, attacker) && discard < 13 && (action != 1 || action == 1 && players[player].level != 17)) {
            players[player].active = true;
            return true;
         }

         if (isTargetable(player, attacker) && pairSlot == humanPlayer && (players[attacker].length < bonusLevel || discard > 9)) {
            return false;
         }

         if (isInOwnList(player, attacker)) {
            result = true;
         } else if (players[player].cursor < 3) {
            players[player].active = true;
            result = true;
         } else if (discard < 13) {
            result = true;
         }
      }

      return result;
   }


   private void buildHistogram(byte player) {
      for(int i = 0; i < players[player].history.length; ++i) {
         players[player].history[i] = 0;
      }

      for(int i = 0; i < players[player].length; ++i) {
         ++players[player].history[rankOf(players[player].buffer[i]) - 3];
      }

   }


   private void buildShapeTables(byte player) {
      arrangeGroup(player, (byte)1);
      players[player].done = false;

      // hand strength score
      int score = 0;
      for(int rank = 0; rank < players[player].history.length; ++rank) {
         if (players[player].history[rank] == 4) {
            score += 4;
         } else if (players[player].history[rank] == 3) {
            score += 2;
         }
      }

      if (players[player].history[14] > 0) {
         score += 4;
      }

      if (players[player].history[13] > 0) {
         score += 3;
      }

      if (players[player].history[12] > 0 && players[player].history[12] < 4) {
         score += players[player].history[12] << 1;
      }

      if (players[player].history[14] == 1 && players[player].history[13] == 1) {
         players[player].done = true;
      }

      for(int row = 0; row < players[player].rows.length; ++row) {
         for(int col = 0; col < players[player].rows[row].length; ++col) {
            players[player].rows[row][col] = 0;
         }
      }

      // consecutive triples
      for(int rank = 0; rank < 12; ++rank) {
         if (players[player].history[rank] == 3) {
            int start = rank;
            int end = rank;

            for(int next = rank + 1; next < 12; ++next) {
               if (players[player].history[next] != 3) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            if (end - start > 0) {
               for(int k = start; k <= end; ++k) {
                  players[player].rows[2][k] = players[player].history[k];
               }

               rank = end + 1;
            }
         }
      }

      // consecutive pairs
      for(int rank = 0; rank < 12; ++rank) {
         if ((players[player].history[rank] == 2 || players[player].history[rank] == 3) && players[player].rows[2][rank] == 0) {
            int start = rank;
            int end = rank;
            int trimStart = 0;
            int trimEnd = 0;

            for(int next = rank + 1; next < 12; ++next) {
               if (players[player].history[next] < 2 || players[player].history[next] == 4 || players[player].rows[2][next] > 0 || players[player].history[next] > 2 && (next - start > 2 || next + 3 > 10)) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            if (end - start > 1) {
               if (rank == start && players[player].history[start] > 2 && end - start - 2 > 0) {
                  ++trimStart;
               }

               if (rank == end && players[player].history[end] > 2 && end - (start + trimStart) - 2 > 0) {
                  ++trimEnd;
               }

               for(int k = start + trimStart; k <= end - trimEnd; ++k) {
                  players[player].rows[1][k] = players[player].history[k];
               }

               rank = end - trimEnd + 1;
            }
         }
      }

      // straights
      for(int rank = 0; rank < 12; ++rank) {
         if (players[player].history[rank] > 0 && players[player].rows[1][rank] == 0 && players[player].rows[2][rank] == 0) {
            int start = rank;
            int end = rank;
            int singles = 0;
            int trimStart = 0;
            int trimEnd = 0;
            if (players[player].history[rank] == 1) {
               ++singles;
            }

            for(int next = rank + 1; next < 12; ++next) {
               if (players[player].history[next] == 1) {
                  ++singles;
               }

               if (players[player].history[next] == 0 || players[player].rows[2][next] > 0 || players[player].rows[1][next] > 0 || players[player].history[next] > 2 && next - start > 4) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            if (end - start > 3 && singles > end - start >> 1) {
               if (players[player].history[start] > 1 && end - start - 4 > 0) {
                  ++trimStart;
               }

               if (players[player].history[end] > 1 && end - (start + trimStart) - 4 > 0) {
                  ++trimEnd;
               }

               for(int k = start + trimStart; k <= end - trimEnd; ++k) {
                  players[player].rows[0][k] = players[player].history[k];
               }

               rank = end - trimEnd + 1;
            }
         }
      }

      for(int row = 0; row < 3; ++row) {
         players[player].counts[row] = 0;

         // Counts each run once, at the first empty column after it or past the last column.
         for(int col = 1; col <= 12; ++col) {
            if ((col == 12 || players[player].rows[row][col] == 0) && players[player].rows[row][col - 1] > 0) {
               ++players[player].counts[row];
            }
         }
      }

      int total = score + 2 * players[player].counts[0] + 3 * players[player].counts[1];
      players[player].stepA = (byte)total;

      // cards left over from the runs
      int singleCount = 0;
      int pairCount = 0;

      for(int rank = 0; rank < 12; ++rank) {
         if (players[player].rows[0][rank] == 2 || players[player].rows[0][rank] == 4 || players[player].rows[1][rank] == 3) {
            ++singleCount;
         }

         if (players[player].rows[0][rank] == 3) {
            pairCount += 2;
         }
      }

      players[player].pairs[0] = null;
      players[player].pairs[1] = null;
      if (singleCount != 0 || pairCount != 0) {
         if (singleCount > 0) {
            players[player].pairs[0] = new byte[singleCount];
         }

         if (pairCount > 0) {
            players[player].pairs[1] = new byte[pairCount];
         }

         int singleIndex = 0;
         int pairIndex = 0;

         for(int rank = 0; rank < 12; ++rank) {
            if (players[player].rows[0][rank] == 2 || players[player].rows[0][rank] == 4 || players[player].rows[1][rank] == 3) {
               players[player].pairs[0][singleIndex] = findCard(player, rank + 3, 0);
               ++singleIndex;
            }

            if (players[player].rows[0][rank] == 3) {
               players[player].pairs[1][pairIndex] = findCard(player, rank + 3, 0);
               players[player].pairs[1][pairIndex + 1] = findCard(player, rank + 3, 1);
               pairIndex += 2;
            }
         }
      }

      // group the remaining cards by equal rank
      int cardCount = players[player].length;
      byte[] collected = new byte[cardCount];
      boolean[] used = new boolean[cardCount];
      int filled = 0;
      int groupStart = 0;

      for(int i = 0; i < players[player].groups.length; ++i) {
         players[player].groups[i] = null;
      }

      for(int size = 3; size > 0; --size) {
         for(int i = 0; i < cardCount - size; ++i) {
            if (!used[i]) {
               boolean take = true;
               int rankIndex;
               if ((rankIndex = rankOf(players[player].buffer[i]) - 3) < 12 && (players[player].rows[0][rankIndex] > 0 || players[player].rows[1][rankIndex] > 0 || players[player].rows[2][rankIndex] > 0)) {
                  take = false;
               }

               if (take && rankOf(players[player].buffer[i]) != rankOf(players[player].buffer[i + size])) {
                  take = false;
               }

               if (take && players[player].history[rankIndex] > 4) {
                  take = false;
               }

               if (take) {
                  for(int k = 0; k < size + 1; ++k) {
                     collected[filled] = players[player].buffer[k + i];
                     used[k + i] = true;
                     ++filled;
                  }
               }
            }
         }

         if (filled - groupStart != 0) {
            players[player].groups[size] = new byte[filled - groupStart];
            System.arraycopy(collected, groupStart, players[player].groups[size], 0, filled - groupStart);
         }

         groupStart = filled;
      }

      for(int i = 0; i < cardCount; ++i) {
         if (!used[i]) {
            boolean take = true;
            int rankIndex;
            if ((rankIndex = rankOf(players[player].buffer[i]) - 3) < 12 && (players[player].rows[0][rankIndex] > 0 || players[player].rows[1][rankIndex] > 0 || players[player].rows[2][rankIndex] > 0)) {
               take = false;
            }

            if (take && players[player].history[rankIndex] > 4) {
               take = false;
            }

            if (take) {
               collected[filled] = players[player].buffer[i];
               ++filled;
            }
         }
      }

      if (filled - groupStart != 0) {
         players[player].groups[0] = new byte[filled - groupStart];
         System.arraycopy(collected, groupStart, players[player].groups[0], 0, filled - groupStart);
      }

      for(int i = 0; i < players[player].pairs.length; ++i) {
         if (players[player].pairs[i] != null) {
            if (players[player].groups[i] != null) {
               byte[] merged = new byte[players[player].groups[i].length + players[player].pairs[i].length];
               System.arraycopy(players[player].groups[i], 0, merged, 0, players[player].groups[i].length);

               for(int k = players[player].groups[i].length; k < merged.length; ++k) {
                  merged[k] = players[player].pairs[i][k - players[player].groups[i].length];
               }

               players[player].groups[i] = null;
               players[player].groups[i] = new byte[merged.length];
               System.arraycopy(merged, 0, players[player].groups[i], 0, merged.length);
               groupCards((byte)1, players[player].groups[i], 0, players[player].groups[i].length);
            } else {
               players[player].groups[i] = null;
               players[player].groups[i] = new byte[players[player].pairs[i].length];
               System.arraycopy(players[player].pairs[i], 0, players[player].groups[i], 0, players[player].pairs[i].length);
               groupCards((byte)1, players[player].groups[i], 0, players[player].groups[i].length);
            }
         }
      }

      // number of plays needed to empty the hand
      int singles = 0;
      int pairSets = 0;
      int triples = 0;
      int quads = 0;
      if (players[player].groups[0] != null) {
         singles = players[player].groups[0].length;
      }

      if (players[player].groups[1] != null) {
         pairSets = players[player].groups[1].length / 2;
      }

      if (players[player].groups[2] != null) {
         triples = players[player].groups[2].length / 3;
      }

      if (players[player].groups[3] != null) {
         quads = players[player].groups[3].length / 4;
      }

      players[player].cursor = quads + triples + pairSets + singles + players[player].counts[0] + players[player].counts[1] - players[player].counts[2];
      if (!players[player].done && singles + pairSets > 0) {
         if (singles + pairSets >= triples) {
            players[player].cursor -= triples;
         } else {
            players[player].cursor -= singles + pairSets;
         }
      }

      if (players[player].done) {
         --players[player].cursor;
      }

      players[player].level = 0;
      players[player].lives = 0;
      players[player].bonus = 0;
      players[player].delay = 0;
      players[player].hits = 0;
      players[player].wait = 0;
      byte lastSingle = 0;
      byte firstSingle = 0;
      byte lastPair = 0;
      byte firstPair = 0;
      if (players[player].groups[0] != null) {
         lastSingle = rankOf(players[player].groups[0][players[player].groups[0].length - 1]);
         firstSingle = rankOf(players[player].groups[0][0]);
      }

      if (players[player].groups[1] != null) {
         lastPair = rankOf(players[player].groups[1][players[player].groups[1].length - 1]);
         firstPair = rankOf(players[player].groups[1][0]);
      }

      if (firstSingle >= firstPair) {
         players[player].level = firstSingle;
         players[player].delay = 1;
      } else {
         players[player].level = firstPair;
         players[player].delay = 2;
      }

      if (lastSingle <= lastPair) {
         players[player].lives = lastSingle;
         players[player].bonus = 1;
      } else {
         players[player].lives = lastPair;
         players[player].bonus = 2;
      }

      if (player == 0) {
         for(int rank = 0; rank <= 10; ++rank) {
            if (players[player].history[rank] == 1) {
               ++players[player].hits;
            } else if (players[player].history[rank] == 2) {
               ++players[player].wait;
            }
         }
      }
   }


    private void decideAction(byte player) {
        players[player].active = false;
        byte[] bestCards = null;
        byte playType;
        if ((playType = action) != 0) {
            // Follow the play type currently on the table
            switch (action) {
            case 1:
            case 2:
            case 3:
                bestCards = findSameTiles(player, action);
                break;
            case 4:
            case 5:
                bestCards = findMixedMeld(player, action);
                break;
            case 6:
            case 7:
            case 8:
                bestCards = findRunMeld(player, action);
                break;
            case 9:
            case 10:
                bestCards = findPatternMeld(player, action);
                break;
            case 11:
            case 12:
                bestCards = findSetMeld(player, action);
                break;
            default:
                break;
            }

            if (bestCards == null &&
                    !isTargetable(player, attacker) &&
                    (action != 14)) {
                if (players[player].active || (players[player].cursor < 3) ||
                        (players[player].counts[0] + players[player].counts[1] >=
                        players[player].cursor-1)) {
                    if (bestCards == null) {
                        bestCards = buildBlock(player);
                        playType = classify(bestCards);
                    }
                    if (bestCards == null) {
                        bestCards = copyNames(player);
                        playType = classify(bestCards);
                    }
                }

                // Break up a larger group to follow the current play
                if (bestCards == null && players[player].active) {
                    byte vAction = action;
                    byte target = player;
                    byte[] moved = null;
                    switch (vAction) {
                    case 1:
                    case 2:
                        for (int i = players[target].history.length - 1; i > 0; i --) {
                            if ((players[target].history[i] > vAction) && (i + 1 + 2 > discard) &&
                                    (players[target].hits + players[target].wait >= players[target].cursor >> 1 ||
                                            players[target].counts[0] + players[target].counts[1] >=
                                            players[target].cursor-1 || players[target].active)) {
                                moved = new byte[vAction];
                                for (int j = 0; j < moved.length; j ++) {
                                    moved[j] = findCard(target, i + 2 + 1, j);
                                }
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    bestCards = moved;
                }
            }
        } else {
            // Free play: choose what to lead with
            effectTimer = 0;
            search: {
                if (players[player].cursor > 1) {
                    if (players[player].cursor == 2) {
                        if (players[player].done) {
                            bestCards = copyNames(player);
                            break search;
                        }
                        if (players[player].level == defaultValue) {
                            players[player].active = true;
                        }
                    }

                    if (player != lordIndex && hasTargetBelow(player, bonusLevel)) {
                        byte target = rotateIndex(player);
                        if (isTargetable(player, target) && players[player].lives < 13) {
                            if (players[target].length == 1) {
                                if ((players[target].stepB != 1 || players[target].stepC > players[player].lives) &&
                                        players[target].stepC > rankOf(players[player].buffer[players[player].length - 1])) {
                                    bestCards = new byte[1];
                                    bestCards[0] = players[player].buffer[players[player].length - 1];
                                    break search;
                                }
                            } else if (players[target].length == 2) {
                                if ((players[target].stepB != 2 || players[target].stepC > players[player].lives)) {
                                    bestCards = findMixedMeld(player, (byte)0);
                                    if (bestCards != null) {
                                        break search;
                                    }
                                }
                            }
                        }
                    }

                    if (player == lordIndex) {
                        // Look for another player holding fewer than bonusLevel cards
                        for (byte i = 0; i < playerCount; i ++) {
                            if ((i != player) && (players[i].length < bonusLevel)) {
                                if (players[i].length == 1) {
                                    bestCards = findSameTiles(player, (byte)2);
                                    if (bestCards == null) {
                                        players[player].active = true;
                                        break;
                                    }
                                    break search;
                                }
                                if (players[i].length == 2) {
                                    bestCards = findSameTiles(player, (byte)1);
                                    if (bestCards == null) {
                                        players[player].active = true;
                                        break;
                                    }
                                    break search;
                                }
                                break;
                            }
                        }
                    } else {
                        // Other players only check the leader
                        if (players[lordIndex].length < bonusLevel) {
                            if (players[lordIndex].length == 1) {
                                bestCards = findSameTiles(player, (byte)2);
                                if (bestCards != null) {
                                    break search;
                                }
                                players[player].active = true;
                            } else if (players[lordIndex].length == 2) {
                                bestCards = findSameTiles(player, (byte)1);
                                if (bestCards != null) {
                                    break search;
                                }
                                players[player].active = true;
                            }
                        }
                    }

                    // Check for runs
                    if (players[player].counts[0] + players[player].counts[1] > 0) {
                        if (players[player].counts[0] + players[player].counts[1] >= players[player].cursor - 1) {
                            bestCards = findRunMeld(player, (byte)7);
                            if (bestCards == null) {
                                bestCards = findRunMeld(player, (byte)6);
                            }
                            if (bestCards != null) {
                                break search;
                            }
                        }
                    }

                    // Fishing
                    if (!players[player].active) {
                        if (players[player].cursor > 3 && players[player].lives <= 9) {
                            switch (players[player].bonus) {
                            case 1:
                            case 2:
                                byte[] c2;
                                c2 = findSameTiles(player, (byte)3);
                                if (c2 != null) {
                                    if (bestRank(c2, (byte)3) >= 13) {
                                        // Fish only when the three of a kind is high
                                        bestCards = findSameTiles(player, players[player].bonus);
                                    }
                                } else if (players[player].delay == players[player].bonus &&
                                        players[player].level > 13) {
                                    bestCards = findSameTiles(player, players[player].bonus);
                                }
                                if (bestCards != null) {
                                    break search;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }

                if (bestCards == null) {
                    bestCards = findRunMeld(player, (byte)6);
                }
                if (bestCards == null) {
                    bestCards = findPatternMeld(player, (byte)0);
                }
                if (bestCards == null) {
                    bestCards = findMixedMeld(player, (byte)0);
                }
                if (bestCards == null) {
                    bestCards = findRunMeld(player, (byte)7);
                }
                if (bestCards == null) {
                    bestCards = findRunMeld(player, (byte)8);
                }
                if (bestCards == null) {
                    bestCards = findSameTiles(player, (byte)2);
                }
                if (bestCards == null) {
                    bestCards = findSameTiles(player, (byte)3);
                }
                if (bestCards == null) {
                    bestCards = findSameTiles(player, (byte)1);
                }
                if (bestCards == null) {
                    bestCards = findSetMeld(player, (byte)0);
                }
                if (bestCards == null) {
                    bestCards = copyNames(player);
                }
                if (bestCards == null) {
                    bestCards = buildBlock(player);
                }
            }
            playType = classify(bestCards);
        }

        if (bestCards != null) {
            if (player == 0) {
                markSelected(bestCards);
                return;
            }

            if ((bonusActive && (bonus != player)) || players[player].paused) {
                // If in auto mode, or the player is paused, don't play
                selectPlayer(player);
                return;
            }

            if (!canPlayOver(bestCards, playType)) {
                selectPlayer(player);
                return;
            }
            play(player, bestCards, playType);
            return;
        }

        if (player != 0) {
            selectPlayer(player);
        }
    }


    private byte[] pickTiles(byte player, int meldType, int units, int minOrder, boolean boosted) {
        byte[] bestCards = null;
        byte cardRank = 0;

        if (players[player].groups[meldType - 1] != null) {
            int hitTotal;

            if (boosted) {
                // Boosted: only the first group is considered
                if ((cardRank = rankOf(players[player].groups[meldType - 1][0])) > minOrder) {
                    bestCards = new byte[meldType];
                    for (int i = 0; i < bestCards.length; i ++) {
                        bestCards[i] = players[player].groups[meldType - 1][i];
                    }
                    return bestCards;
                }
                return bestCards;
            }

            int offset = 0;
            int originLocation = players[player].groups[meldType - 1].length - 1;
            // First find the largest available
            for (hitTotal = originLocation;
                    hitTotal >= units - 1; hitTotal -= meldType) {
                if ((cardRank = rankOf(players[player].groups[meldType - 1][hitTotal])) > minOrder) {
                    originLocation = hitTotal;
                    break;
                }
            }
            if (player == 0) {
                // Player 0 steps through the candidates; wrap around past the end
                if (effectTimer * meldType + units - 1 > originLocation) {
                    effectTimer = 0;
                }
                offset = effectTimer;
            }

            for (hitTotal = originLocation - offset * meldType;
                    hitTotal >= units - 1; hitTotal -= meldType) {
                if ((cardRank = rankOf(players[player].groups[meldType - 1][hitTotal])) > minOrder) {
                    bestCards = new byte[meldType];  // Allocate the array size for hand
                    for (int i = 0; i < bestCards.length; i ++) {
                        bestCards[i] = players[player].groups[meldType - 1][hitTotal - i];
                    }
                    return bestCards;
                }
            }
            return bestCards;
        }
        return bestCards;
    }


    private byte[] findRunOfSuit(byte player, int suit, int totalCards, int minOrder) {
        byte[] bestCards = null;

        if (totalCards == 0) {
            // No size given: take the first long enough run
            int allowSkip = 0;
            int runCount = 0;
            int endPos = 0;

            switch (suit) {
            case 1:
                allowSkip = 4;
                break;
            case 2:
                allowSkip = 2;
                break;
            case 3:
                allowSkip = 1;
                break;
            }
            for (int j = 0; j < 12; j ++) {
                if (players[player].rows[suit - 1][j] > 0) {
                    if (runCount == 0) {
                        endPos = j;
                    }
                    runCount += 1;
                } else {
                    if (runCount > allowSkip) {
                        break;
                    }
                    runCount = 0;
                    endPos = 0;
                }
            }

            if (runCount > 1) {
                bestCards = new byte[runCount * suit]; // Allocate the array size for hand

                for (int j = endPos; j < (endPos + runCount); j ++) {
                    for (int i = 0; i < suit; i ++) {
                        bestCards[(j - endPos) * suit + i] = findCard(player, j + 3, i);
                    }
                }
                return bestCards;
            }
            return bestCards;
        }

        int endPos = 0;
        int runCount = 0;
        int startPos;
        boolean foundRun = false;
        // Order starts at 3
        if (minOrder < 14) {
            startPos = minOrder - 3 + 1;
            for (int i = startPos; i < 12; i ++) {
                runCount = 0;
                if (players[player].rows[suit - 1][i] > 0) {
                    endPos = i;
                    runCount += 1;
                    for (int j = totalCards / suit - 1; j > 0; j --) {
                        if (players[player].rows[suit - 1][i - j] > 0) {
                            runCount += 1;
                        }
                    }
                    if (runCount * suit == totalCards) {
                        foundRun = true;
                        break;
                    }
                }
            }
            if (foundRun == true) {
                bestCards = new byte[totalCards]; // Allocate the array size for hand
                for (int i = 0; i < totalCards / suit; i ++) {
                    for (int j = 0; j < suit; j ++) {
                        bestCards[i * suit + j] = findCard(player, (endPos + 3) - i, j);
                    }
                }
                return bestCards;
            }

            return bestCards;
        }
        return bestCards;
    }


    private byte[] findSameTiles(byte player, byte meldType) {
        byte[] bestCards = null;

        if (shouldTakeSlot(player) == false) {
            return bestCards;
        }

        if (players[player].groups[meldType - 1] != null) {
            if (attacker == -1) {
                bestCards = pickTiles(player, meldType, meldType, 0, players[player].active);
            } else {
                bestCards = pickTiles(player, meldType, meldType, discard, players[player].active);

                if (players[player].active == false || players[player].cursor < 3) {
                    if (players[player].done && (meldType == 1) && (bestCards != null)) {
                        if (rankOf(bestCards[0]) == 16 || rankOf(bestCards[0]) == 17) {
                            bestCards = null;
                        }
                    }

                    if (bestCards != null && meldType == 2 && rankOf(bestCards[0]) == 15 &&
                             discard < 13 && players[player].hits > (players[player].cursor >> 1)) {
                        bestCards = null;
                    }
                }
            }
        }
        return bestCards;
    }


    private byte[] findRunMeld(byte player, byte meldType) {
        byte[] bestCards = null;
        int suit;

        if (shouldTakeSlot(player) == false) {
            return bestCards;
        }

        suit = meldType - 5;

        if (attacker == -1) {
            bestCards = findRunOfSuit(player, suit, 0, 0);
        } else {
            bestCards = findRunOfSuit(player, suit, hand2.length, discard);
        }
        return bestCards;
    }


    private byte[] findMixedMeld(byte player, byte meldType) {
        byte[] bestCards = null;
        byte[] triple = null;
        byte[] extra = null;

        if (shouldTakeSlot(player) == false) {
            return bestCards;
        }

        effectTimer = 0;
        if (attacker == -1) {
            triple = pickTiles(player, 3, 3, 0, false);
            if (triple != null) {
                byte[] extra1;
                byte[] extra2;
                extra1 = pickTiles(player, 1, 1, 0, false);
                extra2 = pickTiles(player, 2, 2, 0, false);
                if ((extra1 != null) && (extra2 != null)) {
                    if (bestRank(extra1, (byte)1) <= bestRank(extra2, (byte)2)) {
                        extra = extra1;
                    } else {
                        extra = extra2;
                    }
                } else if (extra1 != null) {
                    extra = extra1;
                } else if (extra2 != null) {
                    extra = extra2;
                }
            }
        } else {
            // check 3 tiles first
            triple = pickTiles(player, 3, 3, discard, players[player].active);
            if (triple != null) {
                int extrasize = meldType - 3;
                extra = pickTiles(player, extrasize, extrasize, 0, false);
            }
        }

        // Combine the two arrays
        if (extra != null) {
            bestCards = new byte[triple.length + extra.length]; // Allocate the array size for hand
            for (int i = 0; i < bestCards.length; i ++) {
                if (i < triple.length) {
                    bestCards[i] = triple[i];
                } else {
                    bestCards[i] = extra[i - triple.length];
                }
            }
            // Hold back high cards while the discard is still low
            if ((players[player].active == false) && discard < 13) {
                if (rankOf(bestCards[0]) >= 15) {
                    bestCards = null;
                } else if (rankOf(bestCards[0]) >= 14 && discard < 9) {
                    bestCards = null;
                }
            }
            return bestCards;
        }
        return bestCards;
    }


    private byte[] findPatternMeld(byte player, byte meldType) {
        byte[] bestCards = null;
        byte[] sets = null;
        byte[] cards = null;

        if (shouldTakeSlot(player) == false) {
            return bestCards;
        }

        effectTimer = 0;
        if (attacker == -1) {
            sets = findRunOfSuit(player, 3, 0, 0);
            if (sets != null) {
                int setSize = sets.length / 3 ;
                byte[][] cards2 = new byte[2][];
                int tailCard = 0;

                for (int i = 0; i < cards2.length; i ++) {
                    if (players[player].groups[i] != null &&
                            players[player].groups[i].length >= setSize * (i + 1)) {
                        cards2[i] = new byte[setSize * (i + 1)];
                        for (int j = 0; j < cards2[i].length; j ++) {
                            tailCard = players[player].groups[i].length - setSize * (i + 1) + j;
                            cards2[i][j] = players[player].groups[i][tailCard];
                        }
                    }
                }

                if (cards2[0] != null && cards2[1] != null) {
                    if (bestRank(cards2[0], (byte)0) <= bestRank(cards2[1], (byte)0)) {
                        cards = cards2[0];
                    } else {
                        cards = cards2[1];
                    }
                } else if (cards2[0] != null) {
                    cards = cards2[0];
                } else if (cards2[1] != null) {
                    cards = cards2[1];
                }
            }

        } else {

            int suit = meldType - 8;
            int doubleCount = 0;

            for (int i = 0; i < hand2.length - 2; i ++) {
                if (rankOf(hand2[i]) == rankOf(hand2[i+2])) {
                    doubleCount += 1;
                }
            }
            sets = findRunOfSuit(player, 3, hand2.length - doubleCount * suit, discard);

            if (sets != null) {
                int setSize = sets.length / 3;
                if (players[player].groups[suit - 1] != null &&
                        players[player].groups[suit - 1].length >= setSize * suit) {
                    cards = new byte[setSize * suit];
                    for (int i = 0; i < cards.length; i ++) {
                        int tailCard = players[player].groups[suit - 1].length -
                                setSize * suit + i;
                        cards[i] = players[player].groups[suit -1][tailCard];
                    }
                }
            }
        }

        // Combine the two arrays
        if (cards != null) {
            bestCards = new byte[sets.length + cards.length]; // Allocate the array size for hand
            for (int i = 0; i < bestCards.length; i ++) {
                if (i < sets.length) {
                    bestCards[i] = sets[i];
                } else {
                    bestCards[i] = cards[i - sets.length];
                }
            }
        }
        return bestCards;
    }


    private byte[] findSetMeld(byte player, byte meldType) {
        byte[] bestCards = null;
        int suit = meldType;
        byte[] sets = null;
        byte[] cards = null;

        if (shouldTakeSlot(player) == false) {
            return bestCards;
        }

        effectTimer = 0;
        if (attacker == -1) {
            sets = pickTiles(player, 4, 4, 0, false);
            if (sets != null) {
                byte[][] cards2 = new byte[2][];
                int tailCard = 0;

                for (int i = 0; i < cards2.length; i ++) {
                    if (players[player].groups[i] != null &&
                            players[player].groups[i].length >= (i + 1)<<1) {
                        cards2[i] = new byte[(i + 1)<<1];
                        for (int j = 0; j < cards2[i].length; j ++) {
                            tailCard = players[player].groups[i].length - 1 - j;
                            cards2[i][j] = players[player].groups[i][tailCard];
                        }
                    }
                }

                if (cards2[0] != null && cards2[1] != null) {
                    if (cards2[0][0] + cards2[0][1] <= cards2[1][0] + cards2[1][2]) {
                        cards = cards2[0];
                    } else {
                        cards = cards2[1];
                    }
                } else if (cards2[0] != null) {
                    cards = cards2[0];
                } else if (cards2[1] != null) {
                    cards = cards2[1];
                }
            }
        } else {
            suit = meldType - 10;
            sets = pickTiles(player, 4, 4, discard, players[player].active);

            if (sets != null) {
                if (players[player].groups[suit - 1] != null &&
                        players[player].groups[suit - 1].length >= suit<<1) {
                    cards = new byte[suit<<1];
                    int tailCard = 0;

                    for (int i = 0; i < cards.length; i ++) {
                        tailCard = players[player].groups[suit - 1].length - 1 - i;
                        cards[i] = players[player].groups[suit -1][tailCard];
                    }
                }
            }
        }

        // Combine the two arrays
        if (cards != null) {
            bestCards = new byte[sets.length + cards.length];
            for (int i = 0; i < bestCards.length; i ++) {
                if (i < sets.length) {
                    bestCards[i] = sets[i];
                } else {
                    bestCards[i] = cards[i - sets.length];
                }
            }
            // Hold back high cards while the discard is still low
            if ((players[player].active == false) && discard < 13) {
                if (rankOf(bestCards[0]) >= 15) {
                    bestCards = null;
                } else if (rankOf(bestCards[0]) >= 14 && discard < 9) {
                    bestCards = null;
                }
            }
            return bestCards;
        }
        return bestCards;
    }


    private byte[] buildBlock(byte player) {
        if (attacker == -1 || action != 13) {
            return pickTiles(player, 4, 4, 0, false);
        } else {
            return pickTiles(player, 4, 4, discard, players[player].active);
        }
    }


    private byte[] copyNames(byte player) {
        byte[] copy = null;
        if (players[player].done) {
            copy = new byte[2];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = players[player].buffer[i];
            }
        }
        return copy;
    }


    public final void openItemBoard() {
        itemBoardOpen = true;
        controller.unloadPlaceRes();
        controller.loadItemBoardRes();
        itemStock = 0;
        int itemCount = itemCounts.length;
        // When currentState is 5, resources are loaded for the first 16 entries only. The first-item
        // search below still scans the whole array.
        if (currentState == 5) {
            itemCount = 16;
        }
        for (int i = 0; i < itemCount; i++) {
            if (itemCounts[i] > 0) {
                controller.loadItemRes((byte) (i + 1));
                itemStock++;
            }
        }
        loadPage((byte) 4);
        int first = 0;
        for (int i = 0; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0) {
                first = i;
                break;
            }
        }
        drawCount = (byte) first;
        pauseKind = 0;
    }


    public final void closeItemBoard() {
        int page = 1;
        switch (currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4: 
                page = 1;
                break;
            case 5: 
                page = 2;
                break;
            case 6: 
                page = 3;
                break;
            case 7: 
                page = 4;
                break;
            case 8: 
                page = 5;
                break;
        }
        itemBoardOpen = false;
        controller.unloadItemBoardRes();
        controller.loadPlaceRes(page, cursorY);
        // Every item resource is unloaded, including ones openItemBoard never loaded.
        for (int i = 0; i < itemCounts.length; i++) {
            controller.unloadItemRes((byte) (i + 1));
        }
        clearPages();
    }


    public final void selectItem(byte actorIndex, byte choice) {
        actor = actorIndex;
        confirmLevel = choice;
        confirmKind = players[actorIndex].fromData[choice];
        confirmFlag = true;
        controller.loadItemRes(confirmKind);
        controller.effectItem.setAnimation(0);
        showText(actor, 5);
    }


    public final void applyItem() {
        confirmFlag = false;
        controller.unloadItemRes(confirmKind);
        controller.effectItem.setAnimation(0);
        boolean resort = false;
        switch (confirmKind) {
            case 1: 
                bidFirst = true;
                break;

            // Removes the first tile of the targeted player, itemTarget.
            case 2: 
                shownCards = null;
                shownCards = new byte[1];
                shownCards[0] = players[itemTarget].buffer[0];
                players[itemTarget].removeBytes(shownCards);
                break;

            case 3: 
                scoreVoid = true;
                break;

            case 4: 
                bottomShown = true;
                break;

            case 5: 
                if (actionFrame == 0) {
                    multiplier <<= 1;
                } else if (actionFrame == 1) {
                    multiplier = 1;
                }
                break;

            case 6: 
                shownCards = null;
                shownCards = new byte[1];
                shownCards[0] = players[actor].buffer[players[actor].length - 1];
                players[actor].removeBytes(shownCards);
                break;

            case 7: 
                shownCards = null;
                shownCards = new byte[3];
                int[] order = new int[3];
                for (int i = 0; i < shownCards.length; i++) {
                    order[i] = GameUtil.randomInt(players[actor].length);
                    for (int j = 0; j < i; j++) {
                        while (order[i] == order[j]) {
                            order[i] = GameUtil.randomInt(players[actor].length);
                            j = 0;
                        }
                    }
                    shownCards[i] = players[actor].buffer[order[i]];
                }
                players[actor].removeBytes(shownCards);
                break;

            case 8: 
                bonusActive = true;
                bonus = actor;
                counter = 0;
                break;

            // Each other player trades a random tile for one taken from the actor's tail: last,
            // second to last, and so on. backup holds what the actor received and shownCards what
            // it gave. canUseCard requires more than playerCount - 1 tiles so every trade gets its
            // own tail slot.
            case 9: 
                shownCards = null;
                otherCards = null;
                shownCards = new byte[playerCount - 1];
                otherCards = new byte[playerCount - 1];
                int where = 0;
                for (int i = 0; i < playerCount; i++) {
                    if (i != actor) {
                        int pick = GameUtil.randomInt(players[i].length);
                        otherCards[where] = players[i].buffer[pick];
                        players[i].buffer[pick] = players[actor].buffer[players[actor].length - 1 - where];
                        shownCards[where] = players[i].buffer[pick];
                        players[actor].buffer[players[actor].length - 1 - where] = otherCards[where];
                        where++;
                    }
                }
                break;

            case 10: 
                itemTarget = lordIndex;
                otherCards = null;
                otherCards = new byte[hand.length];
                for (int i = 0; i < hand.length; i++) {
                    for (int j = 0; j < players[itemTarget].buffer.length; j++) {
                        try {
                            if (players[itemTarget].buffer[j] == hand[i]) {
                                byte temp = players[itemTarget].buffer[j];
                                players[itemTarget].buffer[j] = players[actor].buffer[players[actor].length - 1 - i];
                                players[actor].buffer[players[actor].length - 1 - i] = temp;
                                hand[i] = players[itemTarget].buffer[j];
                                otherCards[i] = temp;
                                break;
                            }
                        } catch (Exception e) {
                            System.out.println("Exception in Game.itemUseGo -- \u532a\u5f92\u9762\u7f69 : ");
                            System.out.println(new StringBuffer().append("itemTargetId : ").append(itemTarget).toString());
                            System.out.println(new StringBuffer().append("i, j : ").append(i).append(", ").append(j).toString());
                        }
                    }
                }
                break;

            case 11: 
                resort = true;
                break;

            case 12: 
                shuffleDeck();
                break;

            // Only player 0 starts the animation. A computer actor just clears aiPending.
            case 13: 
                attacker = actor;
                current = actor;
                if (actor == 0) {
                    startAnimation();
                } else {
                    aiPending = false;
                }
                break;

            case 14: 
                shownCards = null;
                otherCards = null;
                shownCards = new byte[playerCount - 1];
                otherCards = new byte[playerCount - 1];
                int[] pool = new int[shownCards.length];
                int at = 0;
                for (int i = 0; i < shownCards.length; i++) {
                    pool[i] = GameUtil.randomInt(players[actor].length);
                    for (int j = 0; j < i; j++) {
                        while (pool[i] == pool[j]) {
                            pool[i] = GameUtil.randomInt(players[actor].length);
                            j = 0;
                        }
                    }
                    shownCards[i] = players[actor].buffer[pool[i]];
                }
                for (int i = 0; i < playerCount; i++) {
                    if (i != actor) {
                        byte temp = players[i].buffer[0];
                        players[i].buffer[0] = shownCards[at];
                        players[actor].buffer[pool[at]] = temp;
                        otherCards[at] = temp;
                        at++;
                    }
                }
                dialogLine = 14;
                startAction((byte) 6);
                break;

            case 15: 
                players[itemTarget].paused = true;
                players[itemTarget].pos = 0;
                break;

            case 16:
                GameState state = players[0];
                state.index = 10;
                state.speed = 3;
                break;
        }
        for (byte i = 0; i < playerCount; i++) {
            buildHistogram(i);
            buildShapeTables(i);
        }
        GameState self = players[actor];
        self.speed -= items[players[actor].fromData[confirmLevel] - 1].category;
        if (self.speed < 0) {
            self.speed = 0;
        }
        players[actor].toData[confirmLevel]--;
        if (actor == 0) {
            itemCounts[players[actor].fromData[confirmLevel] - 1]--;
        }
        // Drop the item slot once its last use is spent
        if (players[actor].toData[confirmLevel] <= 0) {
            int count = players[actor].fromData.length - 1;
            byte[] fd = new byte[count];
            byte[] td = new byte[count];
            int k = 0;
            for (int i = 0; i < count + 1; i++) {
                if (i != confirmLevel) {
                    fd[k] = players[actor].fromData[i];
                    td[k] = players[actor].toData[i];
                    k++;
                }
            }
            players[actor].setTables(fd, td);
        }
        if (resort) {
            switch (confirmKind) {
                case 11: 
                    lordIndex = -1;
                    changeState((byte) 0);
                    break;
                default: 
                    break;
            }
        }
        dialogLine = confirmKind;
        startAction((byte) 6);
    }


    public final boolean canUseCard(byte player, byte index) {
        if (active && players[player].speed >= items[players[player].fromData[index] - 1].category) {
            boolean allowed = false;
            switch (players[player].fromData[index]) {
                case 1: 
                    if (cmd == 2) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 2: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 3: 
                    if (cmd == 6 && lastPlay != player && !isTargetable(player, lastPlay)) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 4: 
                    if (cmd == 3 && player == 0) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 5: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 6: 
                    if (cmd == 5 && players[player].length > 1) {
                        allowed = true;
                    }
                    break;

                case 7: 
                    if (cmd == 5 && players[player].length > 3) {
                        allowed = true;
                    }
                    break;

                case 8: 
                    if (cmd == 5 && attacker == -1 && players[player].cursor > 1) {
                        allowed = true;
                    }
                    break;

                case 9: 
                    if (cmd == 5 && players[player].length > playerCount - 1) {
                        allowed = true;
                    }
                    break;

                case 10: 
                    if (cmd == 4 && player != lordIndex) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 11: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 12: 
                    if (cmd == 3) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 13: 
                    if (cmd == 5 && attacker != -1 && !bonusActive) {
                        allowed = true;
                    }
                    break;

                case 14: 
                    if (cmd == 5 && players[player].length > playerCount - 1) {
                        allowed = true;
                    }
                    break;

                case 15: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 16: 
                    allowed = true;
                    break;
            }
            // Computer players use an item only when it looks worthwhile, and then only one time in three
            if (allowed && player != 0) {
                Battle game = this;
                int index2 = index;
                byte player2 = player;
                boolean ok = false;
                switch (game.players[player2].fromData[index2]) {
                    case 1: 
                        if (game.players[player2].stepA > 8) {
                            ok = true;
                        }
                        break;

                    // The target is the lord unless this player is the lord, in which case it is a
                    // random queue entry. itemTarget keeps this value even if the item is then
                    // rejected.
                    case 2: 
                        if (player2 != game.lordIndex) {
                            game.itemTarget = game.lordIndex;
                        } else {
                            game.itemTarget = game.players[player2].queue[GameUtil.randomInt(game.players[player2].queue.length)];
                        }
                        if (game.defaultValue > 13 && ((game.players[player2].cursor < 3 && game.players[game.itemTarget].length > 1) || game.players[game.itemTarget].length > 10)) {
                            ok = true;
                        }
                        break;

                    case 3: 
                        if (game.lastPlay != player2 && !game.isTargetable(player2, game.lastPlay)) {
                            ok = true;
                        }
                        break;

                    case 4: 
                        break;

                    case 5: 
                        if (game.attacker == -1) {
                            if (game.players[player2].cursor == 1) {
                                ok = true;
                                game.actionFrame = 0;
                            }
                        } else if (game.multiplier > 1 && game.players[player2].cursor > 2 && !game.hasTargetBelow(player2, 3) && game.hasAllyBelow(player2, 3)) {
                            ok = true;
                            game.actionFrame = 1;
                        }
                        break;

                    case 6: 
                        if (game.players[player2].groups[0] != null && game.players[player2].lives == rankOf(game.players[player2].groups[0][game.players[player2].groups[0].length - 1])) {
                            ok = true;
                        }
                        break;

                    case 7: 
                        if ((game.attacker == -1 && game.players[player2].length == 4) || (game.players[player2].groups[0] != null && game.players[player2].groups[0].length > 3 && game.players[player2].length > 3 && game.players[player2].length < 6)) {
                            ok = true;
                        }
                        break;

                    case 8: 
                        if (game.players[player2].cursor < 5 || game.players[player2].cursor == 2) {
                            ok = true;
                        }
                        break;

                    case 9: 
                        if (game.players[player2].lives < 7 && !game.hasAllyBelow(player2, 10)) {
                            ok = true;
                        }
                        break;

                    case 10: 
                        for (int i = 0; i < game.hand.length; i++) {
                            if (rankOf(game.hand[i]) > 13) {
                                ok = true;
                                break;
                            }
                        }
                        break;

                    case 11: 
                        if (game.players[player2].cursor > 2 && !game.hasTargetBelow(player2, 3) && game.hasAllyBelow(player2, 3)) {
                            ok = true;
                        }
                        break;

                    case 12: 
                        if (game.players[player2].stepA < 6) {
                            ok = true;
                        }
                        break;

                    case 13: 
                        if (game.isInOwnList(player2, game.attacker) && (game.bestRank(game.hand2, game.action) > 14 || game.action > 6)) {
                            ok = true;
                        }
                        break;

                    case 14: 
                        if ((game.hasAllyBelow(player2, 6) || game.defaultValue <= 14 || game.players[player2].done || game.players[player2].history[12] >= 2)) {
                            break;
                        } else {
                            ok = true;
                            break;
                        }

                    // As with kind 2, itemTarget is set before the check and stays set on
                    // rejection.
                    case 15: 
                        if (player2 != game.lordIndex) {
                            game.itemTarget = game.lordIndex;
                        } else {
                            game.itemTarget = game.players[player2].queue[GameUtil.randomInt(game.players[player2].queue.length)];
                        }
                        if (game.itemTarget != game.attacker && !game.players[game.itemTarget].paused) {
                            ok = true;
                        }
                        break;
                }
                if (ok && GameUtil.randomInt(3) != 0) {
                    ok = false;
                }
                if (!ok) {
                    allowed = false;
                }
            }
            return allowed;
        }
        return false;
    }


    /**
     * Kind 2 needs a target with more than one tile. Kind 15 cannot target the attacker. itemTarget
     * is updated even when the target is refused.
     */
    public final boolean checkTarget(byte cursorRow, byte col) {
        boolean ok = false;
        switch (cursorRow) {
            case 2: 
                itemTarget = col;
                if (players[itemTarget].length <= 1) {
                    break;
                }
                ok = true;
                break;

            case 15: 
                itemTarget = col;
                if (itemTarget == attacker) {
                    break;
                }
                ok = true;
                break;

            default: 
                ok = true;
                break;
        }
        return ok;
    }


    public final void pollItemUse() {
        if (dialogDirty) {
            byte index = 0;
            while (index < players[current].fromData.length) {
                if (!canUseCard(current, index)) {
                    index++;
                    continue;
                }
                if (current == 0) {
                    switch (players[0].fromData[index]) {
                        case 1: 
                        case 3: 
                        case 10: 
                            effectLatch = true;
                            confirmLevel = index;
                            break;
                    }
                } else {
                    selectItem(current, index);
                }
                break;
            }
            dialogDirty = false;
        }
        if (effectLatch) {
            startAction((byte) 3);
            effectLatch = false;
        }
    }

    public final void endBombEffect() {
        bombShowing = false;
        controller.effectBomb.setAnimation(0);
    }

    public final void showText(byte player, int option) {
        if (!advanceFlag || speakFlag || player == 0) {
            return;
        }
        speakFlag = true;
        shopKind = player;
        controller.speakTimer = 0;
        int pick = 0;
        switch (option) {
            case 1: 
                pick = GameUtil.randomInt(5);
                menuNames = GameUtil.wrapText(infoLines[pick], GameScreen.font, 72);
                break;

            case 2: 
                pick = GameUtil.randomInt(5);
                menuNames = GameUtil.wrapText(infoLinesB[pick], GameScreen.font, 72);
                break;

            case 3: 
                pick = GameUtil.randomInt(2);
                menuNames = GameUtil.wrapText(infoLinesC[pick], GameScreen.font, 72);
                break;

            case 4: 
                pick = GameUtil.randomInt(2);
                menuNames = GameUtil.wrapText(players[player].labels[pick], GameScreen.font, 72);
                break;

            case 5: 
                menuNames = GameUtil.wrapText(new StringBuffer().append("\u770b\u6211\u7684").append(items[confirmKind - 1].name).toString(), GameScreen.font, 72);
                break;
        }
    }

    public final void hideSpeech() {
        speakFlag = false;
        shopKind = -1;
        controller.speakTimer = 0;
        if (menuNames != null) {
            for (int i = 0; i < menuNames.length; i++) {
                menuNames[i] = null;
            }
            menuNames = null;
        }
    }


    // Sets up the current chapter; chapters with a dialog load its lines from the matching info_dialog file.
    private void configureChapter() {
        boolean fadeAfter = false;
        this.storyPlace = 0;
        this.chapterOpen = false;
        switch (this.chapter) {
            case 0:
                this.mapMode = 1;
                this.storyPlace = 5;
                this.chapterOpen = true;
                this.chapterIndex = 0;
                // Record 4 is loaded, two itemCounts slots are set, then record 4 is saved. The
                // bonus-setting cases below keep the same load, set, save order.
                this.loadRecord((byte) 4);
                this.itemCounts[6] = 4;
                this.itemCounts[1] = 4;
                this.saveRecord((byte) 4);
                break;
            case 1:
                this.loadRecord((byte) 4);
                this.groups[4].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 5;
                fadeAfter = true;
                break;
            case 2:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 5;
                this.chapterOpen = true;
                this.chapterIndex = 1;
                // Only this chapter sets savedGold.
                this.savedGold = 1000;
                break;
            case 3:
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 1;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[0] = 4;
                this.itemCounts[1] = 4;
                this.saveRecord((byte) 4);
                break;
            case 4:
                this.mapMode = 1;
                this.storyPlace = 1;
                this.chapterOpen = true;
                this.chapterIndex = 2;
                break;
            case 5:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 1;
                fadeAfter = true;
                break;
            case 6:
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                this.mapMode = 1;
                this.storyPlace = 1;
                this.chapterOpen = true;
                this.chapterIndex = 3;
                break;
            case 7:
                this.loadRecord((byte) 4);
                this.groups[7].dirty = true;
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 8;
                this.startAction((byte) 14);
                this.itemCounts[5] = 4;
                this.itemCounts[2] = 4;
                this.saveRecord((byte) 4);
                break;
            case 8:
                this.loadRecord((byte) 4);
                this.mapMode = 1;
                this.storyPlace = 8;
                this.chapterOpen = true;
                this.chapterIndex = 4;
                break;
            case 9:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 8;
                fadeAfter = true;
                break;
            case 10:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.mapMode = 1;
                this.storyPlace = 8;
                this.chapterOpen = true;
                this.chapterIndex = 5;
                break;
            case 11:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 3;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[3] = 3;
                this.itemCounts[4] = 3;
                this.saveRecord((byte) 4);
                break;
            case 12:
                this.mapMode = 1;
                this.storyPlace = 3;
                this.chapterOpen = true;
                this.chapterIndex = 6;
                break;
            case 13:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 3;
                fadeAfter = true;
                break;
            case 14:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.mapMode = 1;
                this.storyPlace = 3;
                this.chapterOpen = true;
                this.chapterIndex = 7;
                break;
            case 15:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 6;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[6] = 2;
                this.itemCounts[7] = 2;
                this.saveRecord((byte) 4);
                break;
            case 16:
                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 8;
                break;
            case 17:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 6;
                fadeAfter = true;
                break;
            case 18:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 9;
                break;
            case 19:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 6;
                break;
            case 20:
                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 10;
                break;
            case 21:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 6;
                fadeAfter = true;
                break;
            case 22:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 11;
                break;
            case 23:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 6;
                break;
            case 24:
                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 12;
                break;
            case 25:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 6;
                fadeAfter = true;
                break;
            case 26:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 6;
                this.chapterOpen = true;
                this.chapterIndex = 13;
                break;
            case 27:
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 2;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[9] = 2;
                this.itemCounts[13] = 1;
                this.saveRecord((byte) 4);
                break;
            case 28:
                this.mapMode = 1;
                this.storyPlace = 2;
                this.chapterOpen = true;
                this.chapterIndex = 14;
                break;
            case 29:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 2;
                fadeAfter = true;
                break;
            case 30:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 2;
                this.chapterOpen = true;
                this.chapterIndex = 15;
                break;
            case 31:
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[12] = 1;
                this.itemCounts[11] = 2;
                this.saveRecord((byte) 4);
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 7;
                break;
            case 32:
                this.mapMode = 1;
                this.storyPlace = 7;
                this.chapterOpen = true;
                this.chapterIndex = 16;
                break;
            case 33:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 7;
                fadeAfter = true;
                break;
            case 34:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 7;
                this.chapterOpen = true;
                this.chapterIndex = 17;
                break;
            case 35:
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 7;
                break;
            case 36:
                this.mapMode = 1;
                this.storyPlace = 7;
                this.chapterOpen = true;
                this.chapterIndex = 18;
                break;
            case 37:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 7;
                fadeAfter = true;
                break;
            case 38:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.mapMode = 1;
                this.storyPlace = 7;
                this.chapterOpen = true;
                this.chapterIndex = 19;
                break;
            case 39:
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.itemCounts[12] = 1;
                this.itemCounts[8] = 2;
                this.itemCounts[14] = 1;
                this.itemCounts[15] = 1;
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.mapMode = 2;
                this.storyPlace = 5;
                this.saveRecord((byte) 4);
                break;
            case 40:
                this.mapMode = 1;
                this.storyPlace = 5;
                this.chapterOpen = true;
                this.chapterIndex = 20;
                break;
            case 41:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 5;
                fadeAfter = true;
                break;
            case 42:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.mapMode = 1;
                this.storyPlace = 5;
                this.chapterOpen = true;
                this.chapterIndex = 21;
                break;
            case 43:
                for (int groupIndex = 0; groupIndex < this.groups.length; ++groupIndex) {
                    this.groups[groupIndex].dirty = true;
                }

                this.mapMode = 2;
                this.storyPlace = 4;
                break;
            case 44:
                this.mapMode = 1;
                this.storyPlace = 4;
                this.chapterOpen = true;
                this.chapterIndex = 22;
                break;
            case 45:
                this.loadRecord((byte) 4);
                this.mapMode = 2;
                this.storyPlace = 4;
                fadeAfter = true;
        }

        this.currentLevel = this.storyPlace;
        if (this.chapterOpen) {
            Battle self = this;
            String dialogText = GameUtil.readText((new StringBuffer()).append("info_dialog").append(self.chapterIndex + 1).append(".bmt").toString());
            int loadedCount = 0;

            try {
                switch (self.chapterIndex) {
                    case 0:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 1:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 2:
                        self.chapters = new DialogInfo[9];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        break;
                    case 3:
                        self.chapters = new DialogInfo[8];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        break;
                    case 4:
                        self.chapters = new DialogInfo[3];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        break;
                    case 5:
                        self.chapters = new DialogInfo[13];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        self.chapters[11] = new DialogInfo(11, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 11));
                        ++loadedCount;
                        self.chapters[12] = new DialogInfo(12, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 12));
                        ++loadedCount;
                        break;
                    case 6:
                        self.chapters = new DialogInfo[4];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        break;
                    case 7:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 8:
                        self.chapters = new DialogInfo[5];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 9:
                        self.chapters = new DialogInfo[2];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 10:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 12, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 11:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 12, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 12:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 13:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 14:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 15:
                        self.chapters = new DialogInfo[14];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 4, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        self.chapters[11] = new DialogInfo(11, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 11));
                        ++loadedCount;
                        self.chapters[12] = new DialogInfo(12, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 12));
                        ++loadedCount;
                        self.chapters[13] = new DialogInfo(13, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 13));
                        ++loadedCount;
                        break;
                    case 16:
                        self.chapters = new DialogInfo[5];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 17:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        break;
                    case 18:
                        self.chapters = new DialogInfo[2];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 19:
                        self.chapters = new DialogInfo[5];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 20:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 21:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        break;
                    case 22:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 23:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                }
            } catch (Exception ex) {
                System.out.println("Exception in Dialog");
                System.out.println((new StringBuffer()).append("n : ").append(loadedCount).toString());
                System.out.println((new StringBuffer()).append("chaptersDialogIndex : ").append(self.chapterIndex).toString());
                System.out.println((new StringBuffer()).append("bufferItem : ").append(dialogText).toString());
            }

            this.chapterStep = 0;
            this.showDialogFlags();
            this.loadPage((byte) 5);
        } else {
            this.hideDialogFlags();
        }

        if (fadeAfter) {
            this.controller.setStateAndFade((byte) 10, GameUtil.randomInt(5) + 1);
        }

    }


    public final void advanceChapter() {
        if (this.chapter == 45) {
            System.out.println("==========================");
            this.controller.setStateAndFade((byte) 12, GameUtil.randomInt(5) + 1);
        } else {
            ++this.chapter;
            this.configureChapter();
        }

        System.out.println((new StringBuffer()).append("CharpterNext : ").append(this.chapter).toString());
    }


    private void showDialogFlags() {
        this.controller.releaseGame();
        this.controller.loadDialogRes();
        boolean[] usedTypes = new boolean[13];

        for (int dialogIndex = 0; dialogIndex < this.chapters.length; ++dialogIndex) {
            try {
                usedTypes[this.chapters[dialogIndex].type - 1] = true;
            } catch (Exception ex) {
                System.out.println((new StringBuffer()).append("isDialog[").append(dialogIndex).append("] == null : ").append(this.chapters[dialogIndex] == null).toString());
            }
        }

        for (int type = 0; type < usedTypes.length; ++type) {
            if (usedTypes[type]) {
                this.controller.loadFaceRes(type + 1);
            }
        }

    }


    private void hideDialogFlags() {
        this.controller.unloadDialogRes();
        boolean[] usedTypes = new boolean[13];

        for (int dialogIndex = 0; dialogIndex < this.chapters.length; ++dialogIndex) {
            usedTypes[this.chapters[dialogIndex].type - 1] = true;
        }

        for (int type = 0; type < usedTypes.length; ++type) {
            if (usedTypes[type]) {
                this.controller.unloadFaceRes(type + 1);
            }
        }

    }
}
