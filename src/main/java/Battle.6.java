public final class Battle {
    public int frame;
    public byte kind;
    public boolean ready;
    public byte phase;
    public int level;
    public byte level2;
    public int cycle;
    public int drawCount;
    public int delay4;
    public int bonus;
    public boolean dirty2;

    /**
     * As a signed byte this is -1.
     */
    public static byte NO_CARD = (byte)0xFF;
    public static byte baseWinValue;
    public static byte altWinValue;

    public boolean busy;
    public byte menuMode;
    public boolean[] selected;
    public int stepCount;
    public boolean declared;

    public byte actionType;
    public byte actionSteps;
    public byte actionFrame;

    public String[] labels;
    // State of each player
    public GameState[] players;
    public byte currentLevel;
    public byte cmd;
    public byte playerCount;
    public byte leader;
    // Cards of the play currently on the table
    public byte[] hand2;

    private byte action;
    private byte discard;
    public byte attacker;
    private byte defaultValue;
    private byte bonusLevel;
    private int effectTimer;
    private boolean hasted;
    public boolean autoMode;
    public byte autoPlayer;

    private void decideAction(byte player) {
        // active is recomputed for every decision; the search steps below may set it again.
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

            // Fall back only when nothing follows the current play, the attacker is not
            // targetable, and the play type is not 14.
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
                        // Index 0 is never examined. A history entry larger than vAction means a
                        // bigger group at order i+3 that can be split. Its order must also beat
                        // the discard.
                        for (int i = players[target].history.length - 1; i > 0; i --) {
                            if ((players[target].history[i] > vAction) && (i + 1 + 2 > discard) &&
                                    (players[target].hits + players[target].wait >= players[target].cursor >> 1 ||
                                            players[target].counts[0] + players[target].counts[1] >=
                                            players[target].cursor-1 || players[target].active)) {
                                moved = new byte[vAction];
                                for (int j = 0; j < moved.length; j ++) {
                                    // Take vAction cards of order i+3 out of the larger group.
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

                    if (player != leader && hasTargetBelow(player, bonusLevel)) {
                        byte target = rotateIndex(player);
                        if (isTargetable(player, target) && players[player].lives < 13) {
                            // Lead the last buffer card alone when the target's stepC is above it.
                            if (players[target].length == 1) {
                                if ((players[target].stepB != 1 || players[target].stepC > players[player].lives) &&
                                        players[target].stepC > players[player].buffer[players[player].length - 1]) {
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

                    // Only the first other player below bonusLevel is considered, because the loop
                    // ends after it in every branch. One card left leads a pair and two leads a
                    // single. If neither is held, the player becomes active.
                    if (player == leader) {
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
                        if (players[leader].length < bonusLevel) {
                            if (players[leader].length == 1) {
                                bestCards = findSameTiles(player, (byte)2);
                                if (bestCards != null) {
                                    break search;
                                }
                                players[player].active = true;
                            } else if (players[leader].length == 2) {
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
                        // Try runs of pairs before runs of singles.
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
                                // Lead a small group only when the three of a kind behind it ranks
                                // 13 or higher. With no triple, require delay to equal bonus and
                                // level to exceed 13.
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

                // Fixed fallback order; the first non-null wins. Reordering these calls changes
                // which play is led.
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
            // Player 0 only gets the choice marked, not played.
            if (player == 0) {
                markSelected(bestCards);
                return;
            }

            // The chosen cards are not played; selectPlayer is called instead.
            if ((autoMode && (autoPlayer != player)) || players[player].paused) {
                // If in auto mode, or the player is paused, don't play
                selectPlayer(player);
                return;
            }

            if (!canUseCard(bestCards, playType)) {
                selectPlayer(player);
                return;
            }
            play(player, bestCards, playType);
            return;
        }

        // Nothing playable: every player but 0 goes to selectPlayer.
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

            // Player 0 skips effectTimer blocks back from originLocation, so repeated calls can
            // step through the candidates. For example, with meldType 2, originLocation 5 and
            // effectTimer 2, the scan starts at index 1 and returns indices 1 and 0.
            for (hitTotal = originLocation - offset * meldType;
                    hitTotal >= units - 1; hitTotal -= meldType) {
                if ((cardRank = rankOf(players[player].groups[meldType - 1][hitTotal])) > minOrder) {
                    bestCards = new byte[meldType];  // Allocate the array size for hand
                    for (int i = 0; i < bestCards.length; i ++) {
                        // The block is copied downward from hitTotal, so bestCards[0] is its last
                        // stored card.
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

            // A run must be longer than allowSkip orders before a gap ends the search: at least 5
            // for singles, 3 for pairs, 2 for triples. A shorter stretch is discarded and counting
            // restarts after the gap.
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
                        // endPos marks the lowest index of the current stretch, not its end.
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
            // Row index j holds order j+3, so this is the index of the first order above minOrder.
            // For example, minOrder 7 starts at index 5, which is order 8.
            startPos = minOrder - 3 + 1;
            for (int i = startPos; i < 12; i ++) {
                runCount = 0;
                if (players[player].rows[suit - 1][i] > 0) {
                    endPos = i;
                    runCount += 1;
                    // Count the present orders among the totalCards/suit indices ending at i. The
                    // run matches only if every one of them is present. For example, with
                    // totalCards 6 and suit 2, indices i-2..i must all be non-zero.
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
                        // Cards are taken from the top order of the run downward.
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
            // An attacker of -1 means a free lead, so any rank is accepted. Otherwise the tiles
            // must beat the discard.
            if (attacker == -1) {
                bestCards = pickTiles(player, meldType, meldType, 0, players[player].active);
            } else {
                bestCards = pickTiles(player, meldType, meldType, discard, players[player].active);

                // Unless the player is active with at least 3 cursor, hold back singles of rank 16
                // or 17 once done. Also hold back pairs of rank 15 while the discard is below 13
                // and hits exceed half of cursor.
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

        // 6 gives runs of singles, 7 runs of pairs, 8 runs of triples.
        suit = meldType - 5;

        if (attacker == -1) {
            bestCards = findRunOfSuit(player, suit, 0, 0);
        } else {
            // When following, the run must be exactly as long as the play on the table and must
            // top the discard.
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

        // Reset so player 0's stepping offset in pickTiles does not shift these picks.
        effectTimer = 0;
        if (attacker == -1) {
            triple = pickTiles(player, 3, 3, 0, false);
            if (triple != null) {
                byte[] extra1;
                byte[] extra2;
                extra1 = pickTiles(player, 1, 1, 0, false);
                extra2 = pickTiles(player, 2, 2, 0, false);
                if ((extra1 != null) && (extra2 != null)) {
                    // Attach the lower-ranked of a single or a pair. A tie goes to the single.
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
                // 4 attaches a single and 5 attaches a pair.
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

                // Group i holds blocks of i+1 cards. The last setSize blocks are taken from the
                // tail, one block per order of the triple run.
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
                    // Prefer whichever attachment ranks lower. A tie goes to the singles.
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

            // 9 attaches singles and 10 attaches pairs.
            int suit = meldType - 8;
            int doubleCount = 0;

            // Counts positions where a card shares its rank with the card two places later. If
            // hand2 holds two triples in positions 0-5 followed by two singles, doubleCount is 2
            // and the triple run must cover 8 - 2*1 = 6 cards.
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
                    // Group i supplies (i+1)<<1 cards: two singles or two pairs, taken from the
                    // tail of the group backwards.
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
            // 11 attaches two singles and 12 attaches two pairs.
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

}
