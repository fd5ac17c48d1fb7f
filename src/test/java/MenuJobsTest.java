import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 1, 2, 10, 11 and 13: start, main menu, settings, help and about, interruption. */
public class MenuJobsTest extends GameTest {
    public MenuJobsTest() throws Exception {
    }

    private int musicState() throws Exception {
        Player player = (Player) field(game, "musicPlayer");
        return player == null ? -1 : player.getState();
    }

    /** Job 1: sound on starts the logo tune; logo, cg1, cg2, then the menu with the title music. */
    @Test
    public void soundOnPlaysLogoThenOpeningSceneThenMenu() throws Exception {
        assertEquals(0, Battle.currentState);
        press(-6);
        assertTrue(game.musicOn);
        assertTrue(game.soundOn);
        assertEquals(3, ((Byte) field(game, "musicId")).byteValue());
        assertEquals(Player.STARTED, musicState());
        runTo(11, 400);
        Object scene = field(view, "openingScene");
        assertNotNull(field(scene, "background"));
        for (int i = 0; i < 600 && ((Integer) field(scene, "stage")).intValue() == 0; i++) {
            tick();
        }
        assertEquals(1, ((Integer) field(scene, "stage")).intValue());
        runTo(2, 800);
        assertEquals(1, ((Byte) field(game, "musicId")).byteValue());
        assertEquals(Player.STARTED, musicState());
    }

    /** Job 2: left/right cycle the 7 entries; exit asks, right soft goes back; more games quits. */
    @Test
    public void mainMenuCyclesEntriesAndExitAsks() throws Exception {
        toMenu(-7);
        pressTimes(-4, 7);
        assertEquals(0, game.direction);
        press(-3);
        assertEquals(6, game.direction);
        press(-5);
        assertTrue(((Boolean) field(view, "confirmExit")).booleanValue());
        press(-7);
        assertFalse(((Boolean) field(view, "confirmExit")).booleanValue());
        press(-5);
        tap(210, 300);
        assertFalse("a tap on the prompt's back label", ((Boolean) field(view, "confirmExit")).booleanValue());
        press(-5);
        tap(25, 300);
        assertTrue(((Boolean) field(view, "showingMoreGames")).booleanValue());
        press(-7);
        assertNull(_Project.instance);
        assertFalse(_Project.running);
    }

    /** Job 10: from the main menu a select key toggles music and sound and the title music. */
    @Test
    public void settingsToggleMusicAtOnce() throws Exception {
        toMenu(-6);
        pressTimes(-4, 3);
        press(-5);
        assertEquals(7, Battle.currentState);
        press(-5);
        assertFalse(game.musicOn);
        assertFalse(game.soundOn);
        assertEquals(-1, musicState());
        press(-5);
        assertTrue(game.musicOn);
        assertTrue(game.soundOn);
        assertEquals(Player.STARTED, musicState());
        press(-7);
        assertEquals(2, Battle.currentState);
        assertEquals(3, game.direction);
    }

    /** Job 11: help has four sections to switch and pages to scroll; about shows its text. */
    @Test
    public void helpAndAboutShowTheirPages() throws Exception {
        toMenu(-7);
        pressTimes(-4, 4);
        press(-5);
        assertEquals(8, Battle.currentState);
        assertEquals(4, game.groupCount);
        for (int i = 0; i < 4; i++) {
            assertTrue(game.labels2[i].length > 0);
        }
        assertTrue(game.labels2[0].length > game.level2);
        press(-2);
        assertEquals(game.level2, game.cursor);
        assertEquals(1, game.screenIndex);
        press(-4);
        assertEquals(1, game.drawCount);
        assertEquals(0, game.cursor);
        assertEquals(0, game.screenIndex);
        press(-7);
        assertEquals(2, Battle.currentState);
        press(-4);
        press(-5);
        assertEquals(9, Battle.currentState);
        assertEquals(1, game.groupCount);
        assertTrue(game.labels2[0].length > 0);
        press(-6);
        assertEquals(2, Battle.currentState);
        assertEquals(5, game.direction);
    }

    /** Job 13: a paused MIDlet shows the resume screen and stops; key 5 resumes it and the music. */
    @Test
    public void pauseStopsUntilKeyFive() throws Exception {
        toMenu(-6);
        _Project.instance.pauseApp();
        assertTrue(((Boolean) field(view, "interrupted")).booleanValue());
        assertTrue(Player.STARTED != musicState());
        int frame = game.frame;
        press(-4);
        ticks(5);
        assertEquals(frame, game.frame);
        assertEquals(0, game.direction);
        press(53);
        assertFalse(((Boolean) field(view, "interrupted")).booleanValue());
        assertEquals(Player.STARTED, musicState());
        tick();
        assertTrue(game.frame > frame);
    }
}
