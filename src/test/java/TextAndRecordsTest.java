/*
 * Checks the text pages and the record stores, through menu keys and direct calls of loadPage,
 * saveRecord and loadRecord. Help and about are opened from the main menu, and each page's screen
 * count is checked against its lines split into screens of level2 lines. The item and hint pages
 * are compared with the text files they are read from. The record test deletes the chapter store
 * and reloads it, then restarts the story and reloads all four records to see which ones the
 * restart cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Text pages (help, about, item texts, hints), a new record store and the cleared save. */
public class TextAndRecordsTest extends RulesBase {
    public TextAndRecordsTest() throws Exception {
    }

    /** The screen count of the shown page is the number of down-key stops; up returns to the top. */
    private void assertScreens(String name) {
        int lines = game.labels2[game.drawCount].length;
        // Ceiling division: with 23 lines and a level2 of 10, (23 + 9) / 10 gives 3 screens.
        assertEquals(name, (lines + game.level2 - 1) / game.level2, game.screenCount);
        for (int i = 0; i < lines; i++) {
            // One down press per line is enough to reach the last screen, and the extra presses
            // must leave it there.
            press(-2);
        }
        assertEquals(name + " last screen", game.screenCount - 1, game.screenIndex);
        assertTrue(name + " shows the last line", game.cursor + game.level2 >= lines);
        for (int i = 0; i < lines; i++) {
            press(-1);
        }
        assertEquals(0, game.cursor);
        assertEquals(0, game.screenIndex);
    }

    /**
     * Joins with no separator, so callers drop spaces before comparing wrapped text.
     */
    private static String joined(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void pagesAndScreensOfHelpAboutItemsAndHints() throws Exception {
        toMenu(-7);
        pressTimes(-4, 4);
        press(-5);
        assertEquals(8, Battle.currentState);
        // level2 is the number of lines that fit in 170 pixels at the font height.
        assertEquals(170 / GameScreen.fontHeight, game.level2);
        for (int section = 0; section < 4; section++) {
            assertEquals(section, game.drawCount);
            assertScreens("help section " + section);
            // Right moves to the next section; the fourth press, after the last section, must
            // leave drawCount at 3.
            press(-4);
        }
        assertEquals("no wrap past the last section", 3, game.drawCount);
        // Back to the main menu; one step right of help, then fire, opens the about page (state
        // 9).
        press(-7);
        press(-4);
        press(-5);
        assertEquals(9, Battle.currentState);
        assertEquals(1, game.groupCount);
        assertScreens("about");

        String[] itemLines = GameUtil.readText("info_item.bmt").split("\n");
        game.loadPage((byte) 4);
        assertEquals(25, game.groupCount);
        for (int k = 0; k < 25; k++) {
            // Page lines are wrapped, so both sides drop spaces before line k of info_item.bmt is
            // compared with item k.
            assertEquals("item " + (k + 1), itemLines[k].trim().replace(" ", ""), joined(game.labels2[k]).replace(" ", ""));
        }
        String hints = GameUtil.readText("info_clew.bmt");
        game.loadPage((byte) 3);
        assertEquals(1, game.groupCount);
        String hint = joined(game.labels2[0]);
        // Only one hint is loaded, so it is only checked to be a non-empty piece of info_clew.bmt.
        assertTrue(hint.length() > 0 && hints.indexOf(hint) >= 0);
    }

    @Test
    public void aNewStoreKeepsValuesAndTheStoryRestartClearsTheSave() throws Exception {
        toMenu(-7);
        game.chapter = 17;
        set(game, "mapScroll", Integer.valueOf(1004));
        // Record 3 holds mapScroll and record 2 the chapter, as the asserts below show.
        game.saveRecord((byte) 3);
        game.saveRecord((byte) 2);
        javax.microedition.rms.RecordStore.deleteRecordStore("dataGame");
        // With the store deleted, loadRecord(2) opens a new empty store; it must return true and
        // leave the chapter in memory untouched.
        assertTrue("a new store opens", game.loadRecord((byte) 2));
        assertEquals("and keeps the chapter", 17, game.chapter);
        // Writes 17 back so that the menu finds a saved story.
        game.saveRecord((byte) 2);

        press(-5);
        assertEquals("a saved story asks first", 13, Battle.currentState);
        press(-5);
        assertEquals(15, game.actionType);
        press(56);
        press(50);
        tap(25, 300);
        assertEquals("a tap on the confirm label starts the story over", 1, Battle.currentState);
        set(game, "savedGold", Integer.valueOf(5));
        set(game, "savedGold1", Integer.valueOf(5));
        // These fields are set to nonzero values so that the loads below show the restart wrote
        // cleared records.
        game.ready = true;
        game.chapter = 5;
        game.itemCounts[3] = 5;
        set(game, "mapScroll", Integer.valueOf(0));
        for (byte r = 1; r <= 4; r++) {
            game.loadRecord(r);
        }
        assertEquals(0, game.chapter);
        assertEquals(0, ((Integer) field(game, "savedGold")).intValue());
        assertEquals(0, ((Integer) field(game, "savedGold1")).intValue());
        assertFalse(game.ready);
        for (int i = 0; i < 25; i++) {
            assertEquals("item " + (i + 1), 0, game.itemCounts[i]);
        }
        // mapScroll was set to 0 above, so 1004 can come only from record 3, which the restart
        // kept.
        assertEquals("the map record is kept", 1004, ((Integer) field(game, "mapScroll")).intValue());
    }
}
