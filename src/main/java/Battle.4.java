public final class Battle
{
    private GameView controller;
    public int frame;
    public byte kind;
    public boolean ready;
    public String[][] labels2;
    public byte stateId;
    public int drawCount, count2;
    public boolean dirty2;
    public static byte NO_CARD = -1;
    public static byte setting;
    public boolean[] selected;
    public GameState[] players;
    public StageLayout[] groups;
    public byte count;
    public byte cmd;
    // Card id of the small joker; the big joker has the next id.
    public static byte Bottom1;
    // Number of card ids per rank.
    public static byte maxCount;
    public byte playerCount;
    public byte rounds;
    public byte landlord;
    public byte lastPlay;
    public byte[] hand2;
    /**
     * Combination type of the cards on the table; 0 when the table is clear.
     */
    private byte action;
    /**
     * Key rank of the cards on the table, from bestRank.
     */
    private byte discard;
    /**
     * Seat whose cards are on the table; -1 when the table is clear.
     */
    public byte attacker;
    /**
     * Count of played cards per rank, at index rank - 3.
     */
    private byte[] bitmap;
    private byte defaultValue;
    public byte current;
    public byte level;
    public byte multiplier;
    private byte bonusKind;
    public boolean bonusActive;
    public boolean active;
    private boolean activeSelect;
    public boolean helpOpen;
    public byte delay2;
    public boolean endgame;

    private void play(final byte n, final byte[] array, final byte setLastCards) {

        if (this.attacker != -1 && !this.isTargetable(n, this.attacker)) {
            final byte previous = this.attacker;
            // This only re-sorts the cards on the table; the returned rank is not used.
            this.bestRank(this.hand2, this.action);
            if (GameUtil.randomInt(2) == 0) {
                this.players[previous].setMode((byte) 3);
                this.showEmotion(previous, 2);
            }
        }
        this.attacker = n;
        // action must be set before setLastCards, because setLastCards computes discard from it.
        this.action = setLastCards;
        this.setLastCards(array);
        this.players[n].removeBytes(array);
        this.players[n].stepB = 0;
        this.players[n].stepC = 17;
        // history counts per rank at index rank - 3 and is lowered only while positive, so it
        // never drops below zero.
        for (int i = 0; i < array.length; ++i) {
            if (this.players[n].history[rankOf(array[i]) - 3] > 0) {
                final byte[] history = this.players[n].history;
                final int n2 = rankOf(array[i]) - 3;
                --history[n2];
            }
        }
        // Types 13 and 14 double multiplier and are counted in rounds.
        if (this.action == 13 || this.action == 14) {
            ++this.rounds;
            this.multiplier *= (byte)2;
        }
        // When the hand is empty, lastPlay records the seat that emptied it and the state switches
        // to 6.
        if (this.players[n].length > 0) {
            // Seat 0 uses the layout toggled by playSelected; other seats are only sorted.
            if (n == 0) {
                this.arrangeGroup(n, this.bonusKind);
            }
            else {
                this.arrangeGroup(n, (byte) 1);
            }
            this.buildShapeTables(n);
        }
        else {
            this.lastPlay = n;
            this.changeState((byte) 6);
        }
        for (int k = 0; k < array.length; ++k) {
            ++this.bitmap[rankOf(array[k]) - 3];
        }
        // defaultValue becomes the highest rank that may still be unplayed. An unplayed big joker
        // gives 17, and a played big joker with the small one unplayed gives 16. With both played,
        // it is the highest lower rank with fewer than four cards counted, e.g. 15 when only three
        // cards of rank 15 have gone. If every lower rank has four, the old value stays.
        if (this.bitmap[this.bitmap.length - 1] == 1) {
            if (this.bitmap[this.bitmap.length - 2] == 1) {
                for (int j = this.bitmap.length - 3; j >= 0; --j) {
                    if (this.bitmap[j] != 4) {
                        this.defaultValue = (byte)(j + 3);
                        break;
                    }
                }
            }
            else {
                this.defaultValue =(byte) (byte)16;
            }
        }
        else {
            this.defaultValue =(byte) (byte)17;
        }
        boolean b = false;
        if (this.action == 14 || this.action == 13) {
            b = true;
            this.endgame = true;
            this.controller.effects.play(0);
            if (n == this.landlord) {
                for (int l = 0; l < this.playerCount; ++l) {
                    if (n != l) {
                        this.players[l].setMode((byte) 3);
                    }
                }
            }
            else {
                for (int n3 = 0; n3 < this.playerCount; ++n3) {
                    if (n3 != this.landlord) {
                        this.players[n3].setMode((byte) 2);
                    }
                    else {
                        this.players[n3].setMode((byte) 3);
                    }
                }
            }
        }
        if (!b) {
            this.playSound((byte) 1);
        }
        else {
            this.playSound((byte) 2);
        }
        if (this.active) {
            final GameState gameState = this.players[n];
            // Every ten cards played raise speed by one, capped at 3, with the remainder carried.
            // Speed 1 and index 7, then 5 more cards, gives index 12, so speed 2 and index 2. Once
            // speed is 3 the count is reset.
            gameState.index += array.length;
            if (this.players[n].speed < (byte)3
                    && this.players[n].index > 9) {
                this.players[n].speed += this.players[n].index / 10;
                this.players[n].index %= 10;
                if (this.players[n].speed > (byte)3) {
                    this.players[n].speed = (byte)3;
                }
            }
            if (this.players[n].speed == (byte)3) {
                this.players[n].index = 0;
            }
            this.helpOpen = true;
            this.delay2 = 0;
        }
        // Sorts the caller's array in place, so its order changes for the caller too.
        this.bestRank(array, this.action);
        if (this.hand2 != null) {
            if (GameUtil.randomInt(3) == 0) {
                this.players[n].setMode((byte) 2);
                this.showEmotion(n, 1);
                return;
            }
        }
        else if (GameUtil.randomInt(2) == 0) {
            this.players[n].setMode((byte) 2);
            this.showEmotion(n, 1);
        }
    }

    private void setLastCards(final byte[] hand2) {
        // Null clears the table. Otherwise a copy is kept, so later sorting leaves the caller's
        // array alone. discard gets the copy's key rank, and the copy is then laid out grouped by
        // count.
        this.hand2 = null;
        if (hand2 != null) {
            System.arraycopy(hand2, 0, this.hand2 = new byte[hand2.length], 0, hand2.length);
            this.discard = this.bestRank(this.hand2, this.action);
            this.groupCards((byte)2, this.hand2, 0, this.hand2.length);
        }
        else {
            this.attacker = -1;
            this.action = 0;
            this.discard = 0;
        }
    }

    /**
     * Returns the key rank for comparing plays of type b, after sorting array in place. Types 4,
     * 5, 9 and 10 key on the first triple, 11 and 12 on the first quad, and all others on
     * array[0]. If no such group is found, array[0] is used. array must not be empty.
     */
    private byte bestRank(final byte[] array, final byte b) {
        this.groupCards((byte) 1, array, 0, array.length);
        int n = 0;
        switch (b) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 13: {
                n = 0;
                break;
            }
            case 4:
            case 5:
            case 9:
            case 10: {
                for (int i = 0; i < array.length - 2; ++i) {
                    if (rankOf(array[i]) == rankOf(array[i + 2])) {
                        n = i;
                        break;
                    }
                }
                break;
            }
            case 11:
            case 12: {
                for (int j = 0; j < array.length - 3; ++j) {
                    if (rankOf(array[j]) == rankOf(array[j + 3])) {
                        n = j;
                        break;
                    }
                }
                break;
            }
        }
        return rankOf(array[n]);
    }

    private boolean canPlayOver(final byte[] array, final byte b) {
        // Type 14 on the table cannot be beaten.
        if (this.action == 14) {
            return false;
        }
        // A lead (action 0), any type 14 play, or a type 13 over a non-13 table always passes.
        // Anything else must match the table's type.
        if (this.action != 0 && (b != 13 || this.action == 13) && b != 14) {
            // Type 13 over type 13 wins with more cards, or with equal counts and a higher key
            // rank. bestRank also sorts array in place.
            if (b == this.action && this.action == 13 && (array.length > this.hand2.length || (array.length == this.hand2.length && this.bestRank(array, b) > this.discard))) {
                return true;
            }
            // Every other matching type needs the same card count and a higher key rank.
            if (b == this.action && this.action != 13 && array.length == this.hand2.length && this.bestRank(array, b) > this.discard) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void groupCards(final byte b, final byte[] array, final int n, final int n2) {
        // Only the first n2 entries are sorted, so a buffer longer than the hand keeps its tail as
        // is.
        GameUtil.sortBytes(array, 0, n2);
        // Only layout 2 regroups; any other value leaves the plain sort.
        if (b == 2) {
            final byte[] array2 = new byte[n2];
            final boolean[] array3 = new boolean[array2.length];
            byte b2 = 0;
            // Quads are taken first, then triples, then pairs, each in sorted order, and leftovers
            // follow. Sorted ranks 9 9 7 7 7 5 become 7 7 7 9 9 5. This needs equal ranks
            // adjacent, which the sort gives.
            for (int i = 3; i > 0; --i) {
                for (int j = 0; j < n2 - i; ++j) {
                    if (!array3[j] && rankOf(array[j]) == rankOf(array[j + i])) {
                        for (int k = 0; k < i + 1; ++k) {
                            array2[b2] = array[k + j];
                            array3[k + j] = true;
                            ++b2;
                        }
                    }
                }
            }
            for (int l = 0; l < n2; ++l) {
                if (!array3[l]) {
                    array2[b2] = array[l];
                    ++b2;
                }
            }
            for (int n3 = 0; n3 < n2; ++n3) {
                array[n3] = array2[n3];
            }
            return;
        }

    }

    private void arrangeGroup(final int n, final byte b) {
        this.groupCards(b, this.players[n].buffer, 0, this.players[n].length);
    }

    public final void playSelected() {
        // Each call flips bonusKind between 1 (plain sort) and 2 (grouped by count), which picks
        // the human hand's layout.
        if (this.bonusKind == 1) {
            this.bonusKind = 2;
        }
        else {
            this.bonusKind = 1;
        }
        // Selected cards are collected before arrangeGroup reorders the buffer, since the selected
        // indexes refer to the current order.
        int n = 0;
        for (int i = 0; i < this.players[0].length; ++i) {
            if (this.selected[i]) {
                ++n;
            }
        }
        final byte[] array = new byte[n];
        int n2 = 0;
        for (int j = 0; j < this.players[0].length; ++j) {
            if (this.selected[j]) {
                array[n2] = this.players[0].buffer[j];
                ++n2;
            }
        }
        this.arrangeGroup(0, this.bonusKind);
        this.playCards(array);
    }

    // Maps a card id to its rank; the two jokers rank 16 and 17.
    private static byte rankOf(final int n) {
        byte b;
        // Ids below Bottom1 are 1-based within each rank. With maxCount 4, ids 1–4 give rank 3 and
        // 5–8 give rank 4, because an exact multiple of maxCount belongs to the rank before it.
        if (n < Bottom1) {
            final int n2 = n / maxCount;
            if (n % maxCount == 0) {
                b =(byte) (n2 + 2);
            }
            else {
                b = (byte)(n2 + 3);
            }
        }
        else if (n == Bottom1) {
            b = 16;
        }
        else {
            b = 17;
        }
        return b;
    }

    /**
     * Returns the n2-th card (counting from 0) of rank n in player b's hand, or 0 when the hand
     * has fewer.
     */
    private byte findCard(final byte b, final int n, final int n2) {
        byte b2 = 0;
        int n3 = 0;
        for (int i = 0; i < this.players[b].length; ++i) {
            if (rankOf(this.players[b].buffer[i]) == n) {
                if (n3 == n2) {
                    return this.players[b].buffer[i];
                }
                ++n3;
            }
        }
        return b2;
    }

    private boolean isStraight(final byte[] array, final byte b) {
        // Expects ranks in descending order. A top rank over 14 (15 or a joker), or fewer than
        // five cards, never forms a run.
        if (rankOf(array[0]) > 14 || array.length < 5) {
            return false;
        }
        // b sets the group size: 6 singles, 7 pairs, 8 triples (step n = 1, 2, 3). Each group's
        // first and last cards must be one rank above the next group's. With n 2, 7 7 6 6 5 5
        // compares indexes 0/2 and 1/3, then 2/4 and 3/5.
        final int n = b - 5;
        for (int i = 0; i < array.length - n; i += n) {
            if (rankOf(array[i + 0]) != rankOf(array[i + n]) + 1 || rankOf(array[i + (n - 1)]) != rankOf(array[i + n + (n - 1)]) + 1) {
                return false;
            }
        }
        return true;
    }

    private boolean isTripleRun(final byte[] array, final int n) {
        int n2 = -1;
        // In descending order the first triple found is the highest, and higher kickers sit before
        // it. From there, n triples must descend one rank every three cards, starting at rank 14
        // or lower.
        for (int i = 0; i < array.length - 2; ++i) {
            if (rankOf(array[i]) == rankOf(array[i + 2])) {
                n2 = i;
                break;
            }
        }
        if (n2 != -1 && rankOf(array[n2]) <= 14) {
            for (int j = 0; j < n - 1; ++j) {
                if (rankOf(array[n2 + j * 3]) != rankOf(array[n2 + 3 + j * 3]) + 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Returns the combination type of the given cards, 0 if they form none.
    private byte classify(final byte[] array) {
        byte b = 0;
        if (array == null) {
            return b;
        }
        this.groupCards((byte) 1, array, 0, array.length);
        int n = 1;
        int n2 = 0;
        int n3 = 1;
        for (int i = 0; i < array.length - 1; ++i) {
            if (rankOf(array[i]) != rankOf(array[i + 1])) {
                ++n;
            }
        }
        // array2 holds the size of each same-rank group. The checks below expect array2[0] to be
        // the biggest.
        final int[] array2 = new int[n];
        for (int j = 0; j < array.length - 1; ++j) {
            if (rankOf(array[j]) == rankOf(array[j + 1])) {
                ++n3;
            }
            else {
                array2[n2] = n3;
                n3 = 1;
                ++n2;
            }
        }
        array2[n2] = n3;
        GameUtil.sortDescending(array2);
        // Types are 1 single, 2 pair, 3 triple, 4 triple plus one, 5 triple plus pair, 6 run of
        // singles, 7 run of pairs, 8 run of triples, 9 triple run with one extra card per triple,
        // 10 triple run with a pair per triple, 11 four plus two cards, 12 four plus two pairs, 13
        // four to eight of one rank, and 14 the joker ids. Lengths with no case (13, 17, 19, over
        // 20) give 0.
        switch (array.length) {
            case 1: {
                b = 1;
                break;
            }
            case 2: {
                if (array2.length == 1) {
                    b = 2;
                    break;
                }
                if (array[0] == Bottom1 + 1 && array[1] == Bottom1) {
                    b = 14;
                    break;
                }
                break;
            }
            case 3: {
                if (array2.length == 1) {
                    b = 3;
                    break;
                }
                break;
            }
            case 4: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (array2[0] == 3) {
                        b = 4;
                        break;
                    }
                    if (array[0] == Bottom1 + 3 && array[1] == Bottom1 + 2 && array[2] == Bottom1 + 1 && array[3] == Bottom1) {
                        b = 14;
                        break;
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (array2[0] == 3) {
                        b = 5;
                    }
                    break;
                }
                if (array2.length == 5 && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 6: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 2) {
                    if (this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    if (array2[0] == 4) {
                        b = 11;
                    }
                    break;
                }
                else if (array2.length == 3) {
                    if (this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    if (array2[0] == 4) {
                        b = 11;
                    }
                    break;
                }
                else {
                    if (array2.length == 6 && this.isStraight(array, (byte)6)) {
                        b = 6;
                        break;
                    }
                    break;
                }
            }
            case 7: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == array.length && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 8: {
                if (array2.length == 1) {
                    b = 13;
                    break;
                }
                if (array2.length == 3) {
                    if (array2[0] == 4 && array2[1] == 2) {
                        b = 12;
                        break;
                    }
                    if (array2[0] == 3 && this.isTripleRun(array, 2)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 4) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && this.isTripleRun(array, 2)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        if (array2.length == 8 && this.isStraight(array, (byte)6)) {
                            b = 6;
                            break;
                        }
                        break;
                    }
                }
            }
            case 9: {
                if (array2.length == 3) {
                    if (this.isStraight(array, (byte)8)) {
                        b = 8;
                    }
                    break;
                }
                if (array2.length == 9 && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 10: {
                if (array2.length == 4) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 2 && this.isTripleRun(array, 2)) {
                        b = 10;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 5 && this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    if (array2.length == 10 && this.isStraight(array, (byte)6)) {
                        b = 6;
                        break;
                    }
                    break;
                }
            }
            case 11: {
                if (array2.length == array.length && this.isStraight(array, (byte)6)) {
                    b = 6;
                    break;
                }
                break;
            }
            case 12: {
                if (array2.length == 4) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3) {
                        if (this.isStraight(array, (byte)8)) {
                            b = 8;
                            break;
                        }
                        if (this.isTripleRun(array, 3)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                else if (array2.length == 5) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && this.isTripleRun(array, 3)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 6) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && this.isTripleRun(array, 3)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        if (array2.length == 12 && this.isStraight(array, (byte)6)) {
                            b = 6;
                            break;
                        }
                        break;
                    }
                }
            }
            case 14: {
                if (array2.length == 7 && this.isStraight(array, (byte)7)) {
                    b = 7;
                    break;
                }
                break;
            }
            case 15: {
                if (array2.length == 5) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    break;
                }
                else if (array2.length == 6 && array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 2 && this.isTripleRun(array, 3)) {
                    b = 10;
                    break;
                }
                break;
            }
            case 16: {
                if (array2.length == 6) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && this.isTripleRun(array, 4)) {
                        b = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 8) {
                        if (this.isStraight(array, (byte)7)) {
                            b = 7;
                            break;
                        }
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 1 && this.isTripleRun(array, 4)) {
                            b = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            case 18: {
                if (array2.length == 6) {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isStraight(array, (byte)8)) {
                        b = 8;
                        break;
                    }
                    break;
                }
                else {
                    if (array2.length == 9 && this.isStraight(array, (byte)7)) {
                        b = 7;
                        break;
                    }
                    break;
                }
            }
            case 20: {
                if (array2.length != 7 && array2.length != 9) {
                    if (array2.length == 8) {
                        if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 2) {
                            if (this.isTripleRun(array, 4)) {
                                b = 10;
                                break;
                            }
                            break;
                        }
                        else {
                            if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                                b = 9;
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        if (array2.length == 10) {
                            if (this.isStraight(array, (byte)7)) {
                                b = 7;
                                break;
                            }
                            if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                                b = 9;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                else {
                    if (array2[0] == 3 && array2[1] == 3 && array2[2] == 3 && array2[3] == 3 && array2[4] == 3 && this.isTripleRun(array, 5)) {
                        b = 9;
                        break;
                    }
                    break;
                }
            }
        }
        return b;
    }

    public final void applyPending() {
        if (this.bonusActive) {
            switch (this.cmd) {
                case 3: {
                    // stepA picks a bid: 5–6 gives 1, 7–8 gives 2, 9 and up gives 3, and lower
                    // passes with 0. A bid equal to the current level is raised by one, up to 3,
                    // and a bid below the level becomes a pass. For example, stepA 7 with level 2
                    // bids 3.
                    final byte stepA = this.players[this.current].stepA;
                    byte b = 0;
                    if (stepA > 4 && stepA < 7) {
                        b = 1;
                    }
                    else if (stepA > 6 && stepA < 9) {
                        b = 2;
                    }
                    else if (stepA > 8) {
                        b = 3;
                    }
                    if (b != 0) {
                        if (b == this.level && b < 3) {
                            b =(byte) (this.level + 1);
                        }
                        else if (b < this.level) {
                            b = 0;
                        }
                    }

                    this.recordAction(current, b);
                    break;
                }
                case 5: {
                    this.decideAction(this.current);
                    break;
                }
            }
            // Cleared so the pending command runs only once.
            this.bonusActive = false;
        }
    }

}
