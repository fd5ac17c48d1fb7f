/*
 * Checks three card rules of Battle by calling its private methods through reflection. rankOf maps
 * card ids to ranks. classify turns a set of cards into a combination type code. canPlayOver
 * decides whether a follow beats the play held on the table. The constructor runs initArrays once
 * for each test instance, before any rule is called. table records a play as play() leaves it, and
 * beats chains classify into canPlayOver the way a fire at the table does.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Card ranks, the combination types of Battle.classify and the follow rule of canPlayOver. */
public class CardRulesTest extends RulesBase {
    public CardRulesTest() throws Exception {
        call(game, "initArrays");
    }

    private int type(byte[] ids) throws Exception {
        // classify returns a Byte whose value is the type code, with 0 for a set that is no
        // combination. For example, set 3, {16, 15}, gives 0 in the table below.
        return ((Byte) call(game, "classify", ids)).byteValue();
    }

    /** The play on the table, as play() leaves it: its type, then the kept copy and key rank. */
    private void table(byte[] ids) throws Exception {
        set(game, "action", Byte.valueOf((byte) type(ids)));
        // action gets the table's type first, as play() sets it, so setLastCards runs with that
        // type already in place.
        call(game, "setLastCards", ids);
    }

    /** Whether the cards may be played now, as a fire at the table decides it. */
    private boolean beats(byte[] ids) throws Exception {
        int type = type(ids);
        // A type of 0 short-circuits, so canPlayOver is only asked about real combinations, and it
        // receives the type boxed as a Byte.
        return type != 0 && ((Boolean) call(game, "canPlayOver", ids, Byte.valueOf((byte) type))).booleanValue();
    }

    @Test
    public void ranksRunFromThreeToTwoThenJokers() throws Exception {
        // The expected ranks fit (id - 1) / 4 + 3 for ids 1 to 52. For example, id 44 gives 43 / 4
        // + 3 = 13 and id 45 gives 14. Ids 53 and 54 take the joker ranks 16 and 17. The ids sit
        // in pairs on each rank boundary, so both ends of a group of four are checked.
        int[] ids = {1, 4, 5, 8, 44, 45, 48, 49, 52, 53, 54};
        int[] ranks = {3, 3, 4, 4, 13, 14, 14, 15, 15, 16, 17};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("card " + ids[i], ranks[i], ((Byte) call(game, "rankOf", Integer.valueOf(ids[i]))).byteValue());
        }
    }

    @Test
    public void classifyNamesEachCombination() throws Exception {
        int[][] sets = {
            {9}, {9, 9}, {17, 16}, {16, 15}, {9, 9, 9}, {9, 9, 9, 4}, {9, 9, 4, 4}, {9, 9, 9, 4, 4},
            {9, 9, 9, 9, 4}, {3, 4, 5, 6, 7}, {10, 11, 12, 13, 14}, {11, 12, 13, 14, 15},
            {3, 4, 5, 6, 8}, {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {5, 5, 6, 6, 7, 7},
            {5, 5, 6, 6}, {13, 13, 14, 14, 15, 15}, {5, 5, 5, 6, 6, 6}, {5, 5, 5, 7, 7, 7},
            {5, 5, 5, 6, 6, 6, 7, 7, 7}, {9, 9, 9, 9}, {9, 9, 9, 9, 3, 4}, {9, 9, 9, 9, 3, 3},
            {9, 9, 9, 9, 3, 3, 4, 4}, {5, 5, 5, 6, 6, 6, 9, 10}, {5, 5, 5, 6, 6, 6, 9, 9},
            {5, 5, 5, 6, 6, 6, 9, 9, 10, 10}, {5, 5, 5, 6, 6, 6, 7, 7, 7, 3, 10, 10},
            {5, 5, 5, 6, 6, 6, 7, 7, 7, 3, 3, 3},
            {5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 3, 4, 9, 10}};
        // types[i] is the code expected for sets[i]. Set 10, ranks 10 to 14, is a straight (6),
        // but set 11, which reaches rank 15, gives 0. The two pairs of set 6 also give 0. Each
        // mismatch is appended to wrong instead of failing at once, so a single run reports every
        // wrong set.
        int[] types = {1, 2, 14, 0, 3, 4, 0, 5, 0, 6, 6, 0, 0, 6, 7, 0, 0, 8, 0, 8, 13, 11, 11, 12, 9, 9, 10, 9, 9, 9};
        String wrong = "";
        for (int i = 0; i < sets.length; i++) {
            byte[] ids = cards(sets[i]);
            if (type(ids) != types[i]) {
                wrong += " set " + i + " gives " + type(ids) + " not " + types[i] + ";";
            }
        }
        assertEquals("", wrong);
    }

    @Test
    public void canPlayOverFollowsBeatsAndBombs() throws Exception {
        assertTrue("a lead takes any combination", beats(cards(3, 4, 5, 6, 7)));
        table(cards(9));
        assertTrue(beats(cards(10)));
        assertFalse("same rank", beats(cards(9)));
        assertFalse("lower", beats(cards(8)));
        assertFalse("other type", beats(cards(12, 12)));
        assertTrue("bomb over a single", beats(cards(4, 4, 4, 4)));
        assertTrue("rocket over a single", beats(cards(17, 16)));
        // With a triple and a kicker on the table, only the triple's rank is compared. Triple 11
        // beats triple 10, while triple 8 loses even with a kicker of rank 14.
        table(cards(10, 10, 10, 3));
        assertTrue("keyed on the triple", beats(cards(11, 11, 11, 4)));
        assertFalse("a higher kicker does not count", beats(cards(8, 8, 8, 14)));
        table(cards(3, 4, 5, 6, 7));
        assertTrue(beats(cards(4, 5, 6, 7, 8)));
        assertFalse("other length", beats(cards(4, 5, 6, 7, 8, 9)));
        // A bomb on the table is beaten only by a higher bomb or the rocket.
        table(cards(12, 12, 12, 12));
        assertTrue("higher bomb", beats(cards(13, 13, 13, 13)));
        assertFalse("lower bomb", beats(cards(5, 5, 5, 5)));
        assertFalse("no plain play over a bomb", beats(cards(15)));
        assertTrue("rocket over a bomb", beats(cards(17, 16)));
        table(cards(17, 16));
        assertFalse("nothing over the rocket", beats(cards(14, 14, 14, 14)));
    }
}
