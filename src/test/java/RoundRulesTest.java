/*
 * Plays parts of a free-play round with items off and checks the rules around them. A round with
 * no bid deals again, a bid of 3 ends bidding, settlement moves gold by bet times multiplier times
 * a stake, and computer seats choose their plays. step ticks until cmd reaches a given step and
 * fails after 300 frames. bid steers the computer seats through their stepA strength and seat 0
 * through cycle and the fire key. Many checks call changeState, decideAction or play directly,
 * after hand and lord have set the cards and the landlord.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A round's rules at the free-play table: dealing again, bidding, settlement, computer play. */
public class RoundRulesTest extends RulesBase {
    /** Hand strengths (stepA) that make a computer seat bid 0, 1, 2 or 3. */
    private static final byte[] STRENGTH = {0, 5, 7, 9};

    public RoundRulesTest() throws Exception {
    }

    /** The table with items off, so no item dialog or computer item stops the round. */
    private void table() throws Exception {
        toTable();
        game.active = false;
    }

    private void step(int cmd) {
        for (int i = 0; i < 300 && game.cmd != cmd; i++) {
            tick();
        }
        assertEquals("step", cmd, game.cmd);
    }

    /** One bidding step; bids[k] is the k-th bid, by fire for seat 0, by strength for the others. */
    private void bid(int[] bids) {
        step(3);
        int first = game.current;
        for (int t = 0; t < 300 && game.cmd == 3; t++) {
            for (int p = 1; p < 3; p++) {
                // bids is in turn order from the first bidder, so seat p bids k-th for k = (p -
                // first + 3) % 3. For example, with first = 2, seat 1 is k = 2 and seat 2 is k =
                // 0. The strengths are written again on every frame of the loop.
                game.players[p].stepA = STRENGTH[bids[(p - first + 3) % 3]];
            }
            if (game.current == 0 && !game.bidMade) {
                // Seat 0 is k = (3 - first) % 3: 0 when it bids first, 2 when seat 1 does, and 1
                // when seat 2 does. bidMade keeps it from firing again in the same turn.
                game.cycle = bids[(3 - first) % 3];
                press(-5);
            } else {
                tick();
            }
        }
    }

    private void assertDealt() {
        boolean[] seen = new boolean[55];
        for (int p = 0; p < 3; p++) {
            assertEquals(17, game.players[p].length);
            // Seat by seat, the 17 cards are checked against the ids already seen, and the bottom
            // three are checked too, so no id appears twice across the whole deal.
            assertEquals("dealt to the screen", 17, game.players[p].phase);
            for (int i = 0; i < 17; i++) {
                assertFalse("card twice", seen[game.players[p].buffer[i]]);
                seen[game.players[p].buffer[i]] = true;
            }
        }
        for (int i = 0; i < 3; i++) {
            assertFalse("card twice", seen[game.hand[i]]);
            seen[game.hand[i]] = true;
        }
    }

    private void gold(int a, int b, int c) {
        game.players[0].gold = a;
        game.players[1].gold = b;
        game.players[2].gold = c;
        for (int p = 0; p < 3; p++) {
            // Counters are zeroed with the gold, so the settlement checks read only that round's
            // change.
            game.players[p].counter = 0;
        }
    }

    private void assertGold(int a, int b, int c) {
        assertEquals(a, game.players[0].gold);
        assertEquals(b, game.players[1].gold);
        assertEquals(c, game.players[2].gold);
    }

    @Test
    public void biddingRedealsOnNoBidEndsOnThreeAndLastBidderTakesBottom() throws Exception {
        table();
        step(2);
        byte[] before = (byte[]) game.players[0].buffer.clone();
        bid(new int[] {0, 0, 0});
        assertEquals("no bid deals again", 1, game.cmd);
        assertEquals(-1, game.lordIndex);
        step(2);
        assertDealt();
        // Comparing seat 0's cards before and after shows they were dealt again and not just kept.
        assertFalse("a new deal", java.util.Arrays.equals(before, game.players[0].buffer));

        step(3);
        // rotateIndex gives the seat after current. With bids {1, 1, 0}, this second bidder bids 1
        // on a bet of 1, which raises it to 2, and it becomes landlord.
        int second = Battle.rotateIndex(game.current);
        assertTrue("a computer seat bids second", second != 0);
        bid(new int[] {1, 1, 0});
        assertEquals("a computer seat bidding the bet raises it", 2, game.bet);
        assertEquals(4, game.cmd);
        assertEquals(second, game.lordIndex);

        // changeState(0) restarts the round, so bidding runs again.
        game.changeState((byte) 0);
        step(3);
        int first = game.current;
        byte[] own = (byte[]) game.players[first].buffer.clone();
        byte[] bottom = (byte[]) game.hand.clone();
        bid(new int[] {3, 3, 3});
        assertEquals("a bid of 3 ends bidding before anyone else bids 3", first, game.lordIndex);
        assertEquals(3, game.bet);
        assertEquals(20, game.players[first].length);
        // ISO-8859-1 maps each byte to one char, so indexOf can look up a single card id in the
        // string.
        String cards = new String(game.players[first].buffer, 0, 20, "ISO-8859-1");
        for (int i = 0; i < 17; i++) {
            assertTrue(cards.indexOf(own[i]) >= 0);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue("bottom card", cards.indexOf(bottom[i]) >= 0);
        }
    }

    @Test
    public void fireWhileAComputerSeatBidsDoesNotBid() throws Exception {
        table();
        step(3);
        int seat = game.current;
        assertTrue("a computer seat bids first", seat != 0);
        // The fire key is pressed during a computer seat's turn. actionCount stays at 1 from that
        // seat's own bid, and the turn does not move.
        press(-5);
        assertEquals("only the computer seat has bid", 1, game.actionCount);
        assertEquals(seat, game.current);
    }

    @Test
    public void settlementMovesBetTimesMultiplierTimesStake() throws Exception {
        table();
        step(3);
        game.lordIndex = 1;
        game.bet = 2;
        game.multiplier = 4;
        gold(10000, 10000, 10000);
        game.lastPlay = 1;
        game.changeState((byte) 7);
        // The stake here is 100 gold per unit. Bet 2 times multiplier 4 is 8 units, so each other
        // seat pays 800 and landlord seat 1, the winner, gains 1600. Its counter reads 16 against
        // -8 for the others.
        assertGold(9200, 11600, 9200);
        assertEquals(16, game.players[1].counter);
        assertEquals(-8, game.players[0].counter);
        // savedGold and savedGold1 hold the settled gold of seats 0 and 1.
        assertEquals(9200, ((Integer) field(game, "savedGold")).intValue());
        assertEquals(11600, ((Integer) field(game, "savedGold1")).intValue());
        assertFalse(game.matchOver);

        gold(10000, 10000, 10000);
        game.lastPlay = 2;
        game.changeState((byte) 7);
        assertGold(10800, 8400, 10800);
        assertEquals(-16, game.players[1].counter);

        gold(10000, 10000, 10000);
        set(game, "scoreVoid", Boolean.TRUE);
        game.changeState((byte) 7);
        assertGold(10000, 10000, 10000);
        assertFalse("running shoes last one settlement", ((Boolean) field(game, "scoreVoid")).booleanValue());

        game.lordIndex = 0;
        game.bet = 3;
        game.multiplier = 1;
        // lastPlay is still 2 from above, so landlord seat 0 loses. It pays 3 to each of two seats
        // and drops from 500 to -100. A seat below zero ends the match, and because that seat is
        // seat 0 the match is lost.
        gold(500, 10000, 10000);
        game.changeState((byte) 7);
        assertGold(-100, 10300, 10300);
        assertTrue(game.matchOver);
        assertFalse("seat 0 has lost its gold", game.matchWon);

        game.lordIndex = 1;
        gold(10000, 500, 10000);
        // With seat 1 as landlord and seat 0 the winner, seat 1 pays 600 and drops from 500 to
        // -100, so seat 0 wins the match.
        game.lastPlay = 0;
        game.changeState((byte) 7);
        assertGold(10300, -100, 10300);
        assertTrue("an opponent has lost its gold", game.matchWon && game.matchOver);
    }

    private byte[] played() {
        // The played cards are copied, so a later play cannot change what the test compares.
        return game.hand2 == null ? null : (byte[]) game.hand2.clone();
    }

    private void decide(int seat) throws Exception {
        call(game, "decideAction", Byte.valueOf((byte) seat));
    }

    private void play0(byte card) throws Exception {
        call(game, "play", Byte.valueOf((byte) 0), new byte[] {card}, Byte.valueOf((byte) 1));
    }

    @Test
    public void computerFollowsHigherPassesLeadsLowAndBombs() throws Exception {
        table();
        step(3);
        lord(0);
        byte[] mine = cards(5, 6, 8, 14, 15, 15);
        byte[] single = cards(3, 7, 9, 11, 13);
        byte[] bomb = cards(10, 10, 10, 10, 4);
        hand(0, mine);
        hand(1, single);
        hand(2, bomb);
        // play0 makes seat 0 play one card as a single (type 1), and decideAction then runs the
        // given computer seat's turn.
        play0(mine[0]);
        decide(1);
        // single holds ranks 3, 7, 9, 11 and 13, so single[1], the 7, is the lowest rank above the
        // 5.
        assertArrayEquals("the lowest single that beats the 5", new byte[] {single[1]}, played());
        assertEquals(1, game.attacker);

        play0(mine[3]);
        decide(1);
        // Seat 1's highest card is 13, below the ace's 14. It keeps its 4 cards, attacker stays 0,
        // and selectedTarget becomes 1.
        assertEquals("nothing beats the ace: pass", 0, game.attacker);
        assertEquals(4, game.players[1].length);
        assertEquals(1, game.selectedTarget);

        // Clearing the table's cards with null leaves seat 1 to lead.
        call(game, "setLastCards", (Object) null);
        decide(1);
        assertArrayEquals("a lead with the lowest single", new byte[] {single[0]}, played());

        play0(mine[4]);
        decide(2);
        // mine[4] is a 2 (rank 15). Seat 2 holds four 10s and a 4, which is two plays, so it
        // answers with the bomb: action 13 and four cards out.
        assertEquals("a bomb over the 2 when two plays are left", 2, game.attacker);
        assertEquals(13, ((Byte) field(game, "action")).byteValue());
        assertEquals(4, game.hand2.length);
        assertEquals("the bomb doubles the multiplier", 2, game.multiplier);
    }

    @Test
    public void computerLeadsItsLowestSingleToAPartnerWithOneCard() throws Exception {
        table();
        step(3);
        lord(0);
        hand(0, cards(3, 4, 5, 6, 8, 10, 12));
        byte[] own = cards(7, 9, 9, 11, 13);
        hand(1, own);
        hand(2, cards(14));
        // Seat 0 is landlord, and its opponent seat 2 holds a single card, so seat 1 leads the 7.
        // That is its lowest single, not the pair of 9s or a higher card.
        decide(1);
        assertArrayEquals(new byte[] {own[0]}, played());
    }

    /** The hand's strength and play estimate count a straight that reaches the ace as a run. */
    @Test
    public void aStraightUpToTheAceIsARun() throws Exception {
        table();
        step(3);
        hand(1, cards(10, 11, 12, 13, 14));
        // hand sets seat 1's five cards, ranks 10 to 14, and counts[0] is expected to be 1 for
        // them.
        assertEquals(1, game.players[1].counts[0]);
    }
}
