/*
 * Tests items at the card table on a started game. The first test asks which of the 16 item kinds
 * canUseCard allows for seat 0 at each round step (cmd). The second applies several items and
 * checks their effect on hands, targets, pauses and settlement. table deals and bids with items
 * off, so no computer item or dialog interrupts the setup, then fixes seat 1 as landlord and turns
 * items on. Seat 0's slots are given through setTables as a kinds array and a uses array, and use
 * finds a kind's slot, selects it and applies it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Items at the table: which step allows which item, and what some of them do. */
public class ItemRulesTest extends RulesBase {
    public ItemRulesTest() throws Exception {
    }

    /** Dealt and bid out with items off, seat 1 the landlord, then items on again. */
    private void table() throws Exception {
        toTable();
        game.active = false;
        // The loop ticks to step 3 and gives up after 300 frames without failing here.
        for (int i = 0; i < 300 && game.cmd != 3; i++) {
            tick();
        }
        lord(1);
        game.active = true;
    }

    /** The kinds seat 0 may use now, from a slot of every kind 1 to 16. */
    private String allowed(int cmd) {
        // The step is written directly, so any step can be asked about without playing the round
        // up to it.
        game.cmd = (byte) cmd;
        String kinds = "";
        // Slot i is checked for each of 16 slots, and the result lists i + 1 separated by spaces,
        // for example "1 16". This matches the kinds only when slot i holds kind i + 1, as the
        // setup in eachItemWaitsForItsStep arranges.
        for (byte i = 0; i < 16; i++) {
            if (game.canUseCard((byte) 0, i)) {
                kinds += " " + (i + 1);
            }
        }
        return kinds.trim();
    }

    @Test
    public void eachItemWaitsForItsStep() throws Exception {
        table();
        byte[] kinds = new byte[16];
        byte[] uses = new byte[16];
        for (int i = 0; i < 16; i++) {
            kinds[i] = (byte) (i + 1);
            uses[i] = 1;
        }
        // Sixteen slots hold one kind each with one use, so allowed reports kinds directly.
        game.players[0].setTables(kinds, uses);
        assertEquals("before bidding", "1 16", allowed(2));
        assertEquals("bidding", "4 12 16", allowed(3));
        assertEquals("a seat that is not the landlord", "10 16", allowed(4));
        assertEquals("a lead", "2 5 6 7 8 9 11 14 15 16", allowed(5));
        // With attacker on a seat other than 0 the lead becomes a follow. Kind 8 drops out of the
        // list and kind 13 comes in.
        game.attacker = 1;
        assertEquals("a follow", "2 5 6 7 9 11 13 14 15 16", allowed(5));
        game.lastPlay = 1;
        assertEquals("lost to the landlord", "3 16", allowed(6));
        game.lastPlay = 2;
        assertEquals("the partner went out", "16", allowed(6));
        hand(0, cards(3, 4));
        assertEquals("two cards left", "2 5 6 11 13 15 16", allowed(5));
        // Lowering speed shrinks the two-cards-left list "2 5 6 11 13 15 16" to kinds 2, 6 and 16.
        game.players[0].speed = 1;
        assertEquals("speed 1 covers grade 1 items", "2 6 16", allowed(5));
        game.active = false;
        assertEquals("items off", "", allowed(5));
    }

    private void use(int kind) {
        // Each use first sets speed to 3, which is why speed reads 2 after kind 2 is used, even
        // though kind 10 was used before it.
        game.players[0].speed = 3;
        for (byte i = 0; i < game.players[0].fromData.length; i++) {
            if (game.players[0].fromData[i] == kind) {
                game.selectItem((byte) 0, i);
                game.applyItem();
                return;
            }
        }
        fail("no slot for item " + kind);
    }

    private static boolean holds(GameState seat, byte card) {
        // Only the first length entries of the buffer count as held cards.
        for (int i = 0; i < seat.length; i++) {
            if (seat.buffer[i] == card) {
                return true;
            }
        }
        return false;
    }

    private String all() {
        // One counter per card id, with 55 entries so ids up to 54 fit. As text, two snapshots
        // taken over all three seats can be compared with assertEquals.
        byte[] ids = new byte[55];
        for (int p = 0; p < 3; p++) {
            for (int i = 0; i < game.players[p].length; i++) {
                ids[game.players[p].buffer[i]]++;
            }
        }
        return java.util.Arrays.toString(ids);
    }

    @Test
    public void itemsMoveCardsAndStopSeats() throws Exception {
        table();
        // Six slots, where kind 9 has two uses and every other kind has one. itemCounts[1] is set
        // to 1 and is expected to read 0 once kind 2 is spent.
        game.players[0].setTables(new byte[] {10, 2, 9, 15, 8, 3}, new byte[] {1, 1, 2, 1, 1, 1});
        game.itemCounts[1] = 1;
        byte[] bottom = (byte[]) game.hand.clone();
        GameState me = game.players[0];
        // The last three of seat 0's 17 cards are taken as its lowest.
        byte[] lowest = {me.buffer[16], me.buffer[15], me.buffer[14]};
        use(10);
        for (int i = 0; i < 3; i++) {
            assertTrue("mask: the bottom card comes to seat 0", holds(me, bottom[i]));
            assertFalse(holds(game.players[1], bottom[i]));
            assertTrue("mask: the landlord gets seat 0's lowest", holds(game.players[1], lowest[i]));
        }
        // Seat 1 still holds 20 cards, because the mask item swaps three cards each way.
        assertEquals(20, game.players[1].length);

        byte top = game.players[2].buffer[0];
        assertTrue(game.checkTarget((byte) 2, (byte) 2));
        use(2);
        assertEquals("banana peel: the target drops its top card", 16, game.players[2].length);
        assertFalse(holds(game.players[2], top));
        // Kinds 10 and 2 each had a single use, so both slots go and six become four.
        assertEquals("the spent slot is dropped", 4, me.fromData.length);
        assertEquals(0, game.itemCounts[1]);
        assertEquals("grade 1 spent", 2, me.speed);

        String cards = all();
        use(9);
        assertEquals("swap: no card lost or doubled", cards, all());
        assertEquals(17, me.length);
        for (int i = 0; i < 2; i++) {
            assertTrue("swap: seat 0 holds what it took", holds(me, game.otherCards[i]));
        }
        // The swap item's slot, which had two uses, moves to the front with one use left.
        assertEquals(9, me.fromData[0]);
        assertEquals("one of two uses left", 1, me.toData[0]);

        assertTrue(game.checkTarget((byte) 15, (byte) 2));
        use(15);
        // decideAction is called directly to run seat 2's turn, and the sleeping seat passes
        // without playing, so it keeps 16 cards.
        call(game, "decideAction", Byte.valueOf((byte) 2));
        assertTrue("sleeping draught: the first pass keeps it asleep", game.players[2].paused);
        call(game, "decideAction", Byte.valueOf((byte) 2));
        assertFalse("awake after the second pass", game.players[2].paused);
        assertEquals(16, game.players[2].length);

        use(8);
        assertTrue(game.bonusActive);
        // With kind 8 active, the turns of seats 1 and 2 both end in a pass, and their card counts
        // stay at 20 and 16.
        call(game, "decideAction", Byte.valueOf((byte) 1));
        call(game, "decideAction", Byte.valueOf((byte) 2));
        assertEquals("freeze: both opponents passed", 20, game.players[1].length);
        assertEquals(16, game.players[2].length);
        assertFalse("and the freeze is over", game.bonusActive);

        int gold = me.gold;
        use(3);
        game.lastPlay = 1;
        game.bet = 2;
        // The settlement is forced with seat 1 landlord and winner at bet 2. In RoundRulesTest
        // such a settlement takes gold from seat 0.
        game.changeState((byte) 7);
        assertEquals("running shoes: this round's score is void", gold, me.gold);
    }
}
