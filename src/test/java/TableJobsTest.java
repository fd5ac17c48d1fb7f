import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 5 to 9: free play, loading, a round at the table, items, the in-game menu. */
public class TableJobsTest extends GameTest {
    public TableJobsTest() throws Exception {
    }

    /** Sound question, main menu entry 1, the character and the place; leaves the fade to loading. */
    private void pickFreePlay(int soundKey, int character, int place) throws Exception {
        toMenu(soundKey);
        press(-4);
        press(-5);
        pressTimes(-4, character);
        press(-5);
        pressTimes(-4, place);
        press(-5);
    }

    private void toTable(int character) throws Exception {
        pickFreePlay(-7, character, 0);
        runTo(10, 100);
        runTo(5, 200);
        settle();
    }

    private boolean anySelected() {
        for (int i = 0; i < game.players[0].length; i++) {
            if (game.selected[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays seat 0 as a player would: bids 3, takes the hint and fires it, or passes with the
     * confirm; closes the info dialogs. The computer seats act by ticking. Stops on seat 0's first
     * free play turn when asked, else when the result panel is up.
     */
    private void drive(boolean untilMyPlay) throws Exception {
        for (int t = 0; t < 3000; t++) {
            boolean myTurn = game.current == 0 && !game.busy && !game.confirmFlag;
            if (game.playerLocked && flag(view, "flipStarted")) {
                return;
            } else if (game.declared) {
                press(-5);
            } else if (game.cmd == 3 && myTurn) {
                pressTimes(-4, 3);
                press(-5);
            } else if (game.cmd == 5 && myTurn && untilMyPlay) {
                return;
            } else if (game.cmd == 5 && myTurn) {
                if (!anySelected()) {
                    press(48);
                }
                press(-5);
            } else {
                tick();
            }
        }
        fail("round did not end");
    }

    /** Job 5: characters and places cycle, right soft steps back, fire goes to loading. */
    @Test
    public void freePlayPicksCharacterAndPlace() throws Exception {
        toMenu(-7);
        press(-4);
        press(-5);
        assertEquals(4, Battle.currentState);
        assertEquals(1, ((Byte) field(view, "subState")).byteValue());
        assertEquals(13, ((String[]) field(view, "playerInfoLines")).length);
        press(-3);
        assertEquals(12, game.direction);
        assertTrue(((String[]) field(view, "playerInfoLines"))[12].length() > 0);
        press(-4);
        press(-4);
        press(-5);
        assertEquals(2, ((Byte) field(view, "subState")).byteValue());
        assertEquals(2, game.freePlayCharacter);
        press(-7);
        assertEquals(1, ((Byte) field(view, "subState")).byteValue());
        press(-4);
        press(-5);
        pressTimes(-4, 4);
        press(-5);
        assertEquals(2, game.freePlayCharacter);
        assertEquals(8, game.currentLevel);
        runTo(10, 100);
    }

    /**
     * Job 6: loading sets place, desk and the free-play seats, then fades to the table. Sound is on,
     * so the sound step runs; its players cannot open an audio line headless, so are not checked.
     */
    @Test
    public void loadingSetsUpFreePlayTable() throws Exception {
        pickFreePlay(-6, 3, 1);
        runTo(10, 100);
        settle();
        ticks(20);
        assertEquals(20, game.frame);
        assertNotNull(field(view, "placeImage"));
        assertNotNull(field(view, "deskImage"));
        assertEquals(5, game.currentLevel);
        assertEquals(4, game.players[0].mode);
        assertTrue(game.players[1].mode != 4 && game.players[2].mode != 4);
        assertTrue(game.players[1].mode != game.players[2].mode);
        for (int i = 0; i < 3; i++) {
            assertEquals(100000, game.players[i].gold);
        }
        runTo(5, 100);
    }

    /** Job 7: 17 cards a seat and 3 bottom cards; a bid of 3 takes them; gold moves at the end. */
    @Test
    public void roundDealsBidsPlaysAndSettles() throws Exception {
        toTable(0);
        for (int i = 0; i < 200 && game.cmd < 2; i++) {
            tick();
        }
        boolean[] seen = new boolean[55];
        for (int p = 0; p < 3; p++) {
            assertEquals(17, game.players[p].length);
            for (int i = 0; i < 17; i++) {
                seen[game.players[p].buffer[i]] = true;
            }
        }
        assertEquals(3, game.hand.length);
        for (int i = 0; i < 3; i++) {
            seen[game.hand[i]] = true;
        }
        for (int c = 1; c <= 54; c++) {
            assertTrue("card " + c, seen[c]);
        }
        drive(true);
        assertEquals(0, game.lordIndex);
        assertEquals(3, game.bet);
        assertEquals(20, game.players[0].length);
        drive(false);
        int stake = game.bet * game.multiplier * game.playerScore;
        int sign = game.players[0].length == 0 ? 1 : -1;
        assertEquals(100000 + sign * 2 * stake, game.players[0].gold);
        assertEquals(100000 - sign * stake, game.players[1].gold);
        assertEquals(100000 - sign * stake, game.players[2].gold);
    }

    /** Job 8: item 5 from the board asks double-or-reset; double doubles the multiplier. */
    @Test
    public void itemBoardUsesDoubleItem() throws Exception {
        toTable(6);
        drive(true);
        assertEquals(1, game.multiplier);
        press(-7);
        assertTrue(game.itemBoardOpen);
        while (game.players[0].fromData[game.pauseKind] != 5) {
            press(-4);
        }
        press(-6);
        assertTrue(game.declared);
        assertEquals(5, game.actionType);
        press(-5);
        assertFalse(game.itemBoardOpen);
        for (int i = 0; i < 50 && game.confirmFlag; i++) {
            tick();
        }
        assertEquals(2, game.multiplier);
        assertEquals(98, game.itemCounts[4]);
    }

    /** Job 9: left soft opens the menu; save answers it cannot; back to the main menu leaves. */
    @Test
    public void inGameMenuReturnsOrLeaves() throws Exception {
        toTable(0);
        drive(true);
        int cards = game.players[0].length;
        press(-6);
        assertEquals(6, Battle.currentState);
        press(-2);
        press(-5);
        assertTrue(game.declared);
        assertEquals(13, game.actionType);
        press(-5);
        assertFalse(game.declared);
        press(-7);
        assertEquals(5, Battle.currentState);
        assertEquals(cards, game.players[0].length);
        press(-6);
        pressTimes(-2, 4);
        press(-5);
        assertEquals(16, game.actionType);
        press(-5);
        runTo(2, 100);
        assertNull(game.players);
    }
}
