/**
 * Helpers of the rule tests: the way to the free-play table, hands set up by rank, private
 * fields.
 */
public abstract class RulesBase extends GameTest {
    private final int[] used = new int[18];

    protected RulesBase() throws Exception {
    }

    /** Sound off, main menu, free play with the first character and place, to the table. */
    protected void toTable() throws Exception {
        toMenu(-7);
        press(-4);
        press(-5);
        press(-5);
        press(-5);
        runTo(10, 100);
        runTo(5, 200);
        settle();
    }

    /** Card ids for the ranks (3..15, 16 and 17 the jokers), taking the four ids of a rank in turn. */
    protected byte[] cards(int... ranks) {
        byte[] ids = new byte[ranks.length];
        for (int i = 0; i < ranks.length; i++) {
            int r = ranks[i];
            ids[i] = (byte) (r >= 16 ? 37 + r : (r - 3) * 4 + 1 + used[r]++ % 4);
        }
        return ids;
    }

    /** Gives the seat this hand and rebuilds its tables, as the game does after a deal. */
    protected void hand(int seat, byte[] ids) throws Exception {
        game.players[seat].setData(ids);
        call(game, "buildHistogram", Byte.valueOf((byte) seat));
        call(game, "buildShapeTables", Byte.valueOf((byte) seat));
    }

    /** The seat as landlord, as the end of bidding makes it, and the play step (cmd 5). */
    protected void lord(int seat) throws Exception {
        set(game, "pendingPlayer", Byte.valueOf((byte) seat));
        game.changeState((byte) 4);
        game.changeState((byte) 5);
    }
}
