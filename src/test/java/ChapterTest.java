/*
 * Walks the story from chapter 0 to 45 by calling endAction and then advanceChapter, and checks
 * each chapter by its remainder mod 4. Even chapters open a dialog with one page per line, and
 * those at 2 mod 4 must leave the saved chapter equal to themselves. Chapters at 1 mod 4 fade to
 * the table (target 10). Chapters at 3 mod 4 open their map place and may give items, which must
 * also be announced and saved. A final call past 45 must stay at 45 and fade to the credits.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The story's chapters, 0 to 45, as advanceChapter moves through them. */
public class ChapterTest extends RulesBase {
    /** The place of chapter 4k + 3, as the map (GameView, state 3) advances the story on it. */
    private static final int[] PLACE = {1, 8, 3, 6, 6, 6, 2, 7, 7, 5, 4};

    public ChapterTest() throws Exception {
    }

    private static int savedChapter() throws Exception {
        // The store is opened without creating it, so it must already exist, and the saved chapter
        // is the first byte of record 1.
        RecordStore store = RecordStore.openRecordStore("dataGame", false);
        byte chapter = store.getRecord(1)[0];
        store.closeRecordStore();
        return chapter;
    }

    @Test
    public void chaptersOpenPlacesGiveItemsAndSaveTheStory() throws Exception {
        toMenu(-7);
        GameView.pendingMode = 0;
        for (int i = 0; i < 25; i++) {
            game.itemCounts[i] = 0;
        }
        // Zeroing all 25 item counts and saving them to slot 4 sets a baseline, so any count that
        // rises during a chapter is an item that chapter gave.
        game.saveRecord((byte) 4);
        game.chapter = 0;
        call(game, "configureChapter");
        String unsaved = "";
        for (int c = 1; c <= 45; c++) {
            int[] before = (int[]) game.itemCounts.clone();
            // fadeTarget is reset to -1 before each step, so a value found afterwards was set by
            // this chapter alone.
            Battle.fadeTarget = -1;
            game.endAction();
            game.advanceChapter();
            assertEquals(c, game.chapter);
            if (c > 2) {
                // Four chapters share each PLACE entry. For example, chapter 9 gives (9 - 3) / 4 =
                // 1, which is place 8, and chapters 3 to 6 use PLACE[0].
                assertEquals("chapter " + c + " stays on its group's place", PLACE[(c - 3) / 4], game.storyPlace);
            }
            boolean given = false;
            for (int i = 0; i < 25; i++) {
                given |= game.itemCounts[i] > before[i];
            }
            if (c % 2 == 0) {
                assertTrue("dialog " + c, game.chapterOpen && game.mapMode == 1);
                assertEquals("a page per dialog line", game.chapters.length, game.groupCount);
                for (int i = 0; i < game.chapters.length; i++) {
                    assertTrue(game.chapters[i].text.length() > 0);
                }
                // Failing chapters are collected in unsaved and reported once at the end, so one
                // run lists them all.
                if (c % 4 == 2 && savedChapter() != c) {
                    unsaved += " " + c;
                }
            } else if (c % 4 == 1) {
                assertEquals("chapter " + c + " goes to the table", 10, Battle.fadeTarget);
            } else {
                assertEquals(2, game.mapMode);
                assertTrue("the chapter's place is open", game.groups[game.storyPlace - 1].dirty);
                assertEquals("new items are announced", given, game.declared && game.actionType == 14);
                if (given) {
                    int[] now = (int[]) game.itemCounts.clone();
                    // Loading slot 4 back over itemCounts and comparing it with the copy shows the
                    // new items reached the store.
                    game.loadRecord((byte) 4);
                    assertArrayEquals("and saved", now, game.itemCounts);
                }
            }
            assertFalse("items come only with the places", given && c % 4 != 3);
        }
        // advanceChapter is called once more at the last chapter.
        game.advanceChapter();
        assertEquals(45, game.chapter);
        assertEquals("the end goes to the credits", 12, Battle.fadeTarget);
        assertEquals("dialog chapters that left the saved chapter behind", "", unsaved);
    }
}
