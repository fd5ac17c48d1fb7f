import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3, 4, 12 and 14: story start, story map, credits, saved progress. */
public class StoryJobsTest extends GameTest {
    public StoryJobsTest() throws Exception {
    }

    /** Job 3: with no saved chapter the intro types its lines over cg.anu, then fades to the map. */
    @Test
    public void storyWithoutSaveRunsIntroToMap() throws Exception {
        toMenu(-7);
        press(-5);
        assertEquals(1, Battle.currentState);
        Object intro = field(view, "introScreen");
        Entity player = (Entity) field(intro, "player");
        ticks(3);
        assertTrue(flag(intro, "typing"));
        int frame = player.getFrameIndex();
        ticks(10);
        assertEquals(frame, player.getFrameIndex());
        assertNotNull(field(intro, "visibleLines"));
        runTo(3, 20000);
        assertEquals(19, ((Integer) field(intro, "chapter")).intValue());
        assertEquals(0, game.chapter);
        assertTrue(game.chapterOpen);
        assertEquals(5, game.currentLevel);
    }

    /**
     * Job 4: continuing a saved chapter 2, the dialog pages with fire and moves the story on to
     * chapter 3; the map then moves over places, refuses a closed one, asks before leaving, and
     * left soft on an open place goes to loading.
     */
    @Test
    public void storyMapPagesDialogAndEntersPlaces() throws Exception {
        game.chapter = 2; // as record dataGame gives it at the start (chapter 2 saves itself)
        toMenu(-7);
        press(-5);
        assertEquals(13, Battle.currentState);
        press(-2);
        press(-5);
        runTo(3, 100);
        settle();
        assertTrue(game.chapterOpen);
        assertEquals(11, game.chapters.length);
        assertTrue(game.chapters[0].text.length() > 0);
        assertNotNull(view.faceRenderers[game.chapters[0].type - 1]);
        assertNotNull(field(view, "dialogBoard1"));
        press(-5);
        assertTrue(game.cursor > 0 || game.chapterStep == 1);
        for (int i = 0; i < 60 && game.chapter == 2; i++) {
            press(-5);
        }
        assertEquals(3, game.chapter);
        assertEquals(14, game.actionType);
        press(-5);
        assertFalse(game.declared);
        assertEquals(1, game.currentLevel);
        press(-4);
        assertEquals(2, game.currentLevel);
        assertFalse(game.groups[1].dirty);
        press(-6);
        assertFalse(flag(view, "transitioning"));
        press(-7);
        assertEquals(16, game.actionType);
        assertTrue(game.declared);
        press(-7);
        assertFalse(game.declared);
        press(-4);
        press(-4);
        press(-4);
        assertEquals(5, game.currentLevel);
        press(-6);
        runTo(10, 100);
        assertEquals(3, game.chapter);
    }

    /** Job 12: after chapter 45 the credits of info_end.bmt scroll, then the main menu returns. */
    @Test
    public void creditsScrollThenMenu() throws Exception {
        toMenu(-7);
        game.chapter = 45; // the last chapter; its result row calls advanceChapter
        game.advanceChapter();
        runTo(12, 100);
        String[] lines = (String[]) field(view, "endInfoLines");
        assertTrue(lines.length > 0);
        int end = ((Integer) field(view, "endInfoMaxScroll")).intValue();
        assertEquals((lines.length * GameScreen.fontHeight + 320) / 2, end);
        runTo(2, end + 100);
        assertEquals(45, game.chapter);
    }

    /** Job 14: the four record stores bring chapter, gold, opponents, items and map to a new start. */
    @Test
    public void savedProgressLoadsIntoNewStart() throws Exception {
        // The emulator's record stores live only as long as one start, so the new start is a new
        // Battle given the same view, as GameScreen makes it.
        game.chapter = 6;
        game.ready = true;
        game.itemCounts[4] = 3;
        set(game, "savedGold", new Integer(-1500));
        set(game, "savedGold1", new Integer(2500));
        set(game, "savedGold2", new Integer(3500));
        set(game, "savedOpponent2", new Integer(9));
        set(game, "mapIndex", new Byte((byte) 2));
        for (int i = 1; i <= 4; i++) {
            game.saveRecord((byte) i);
        }
        Battle fresh = new Battle();
        fresh.setOwner(view);
        assertEquals(6, fresh.chapter);
        assertTrue(fresh.ready);
        assertEquals(3, fresh.itemCounts[4]);
        assertEquals("gold in debt is kept too", new Integer(-1500), field(fresh, "savedGold"));
        assertEquals(new Integer(2500), field(fresh, "savedGold1"));
        assertEquals(new Integer(3500), field(fresh, "savedGold2"));
        assertEquals(new Integer(9), field(fresh, "savedOpponent2"));
        assertEquals(new Byte((byte) 2), field(fresh, "mapIndex"));
    }
}
