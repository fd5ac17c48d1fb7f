public final class Battle {
    private GameView controller;
    public int frame;
    public byte kind;
    public int discardIndex = -1;
    public boolean ready;

    public String[][] labels2;

    public int level;

    public byte level2;

    public int drawCount;

    public int bonus;
    public int delay4;
    public int count;
    public boolean dirty2;
    public static byte NO_CARD = -1;

    public static byte baseWinValue;
    public static byte altWinValue;

    public static boolean initialized;
    public byte phase2;

    public byte menuMode;
    public boolean[] selected;
    public int cycle;
    public boolean declared;
    public byte actionType;
    public byte actionFrame;
    public GameState[] players;
    public StageLayout[] groups;
    public byte currentLevel;
    private byte cursorY;
    public byte cmd;
    public byte playerCount;
    public byte[] hand;
    public byte lordIndex;
    public byte lastPlay;
    public byte[] hand2;
    private byte action;
    private byte discard;
    public byte attacker;
    private byte defaultValue;
    public byte current;
    public byte multiplier;
    public boolean bonusActive;
    public boolean active;
    private boolean effectLatch;
    public boolean pauseFlag;
    public byte pauseKind;
    public boolean confirmFlag;
    private byte confirmKind;
    private byte confirmLevel;
    public byte actor;
    public byte cursorCol;
    public boolean hasSaved;
    private boolean blessed;
    private boolean hasted;
    public boolean autoMode;
    public byte autoPlayer;
    public byte dialogLine;
    private byte counter;
    private boolean dialogDirty;
    public byte[] dialogBytes;
    public byte[] backup;
    public byte chosenCard;
    public boolean endgame;
    public boolean canShowText;
    public boolean shopReady;
    public byte shopKind;
    private String[] infoLines;
    private String[] infoLinesB;
    private String[] infoLinesC;
    public String[] menuNames;
    public Item[] items;
    public int[] bonusScores;
    public byte itemStock;

    /**
     * With a live attacker and action 13, the discard value and the player's active flag are
     * passed on. Otherwise 0 and false are used.
     */
    private byte[] buildBlock(byte player) {
        if (attacker == -1 || action != 13) {
            return pickTiles(player, 4, 4, 0, false);
        } else {
            return pickTiles(player, 4, 4, discard, players[player].active);
        }
    }

    /**
     * Returns the first two buffer bytes only once the player is done, and null before that.
     */
    private byte[] copyNames(byte player) {
        byte[] copy = null;
        if (players[player].done) {
            copy = new byte[2];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = players[player].buffer[i];
            }
        }
        return copy;
    }

    /**
     * Swaps place resources for item-board resources and loads resources only for items with a
     * positive score.
     */
    public final void startTurn() {
        pauseFlag = true;
        controller.unloadPlaceRes();
        controller.loadItemBoardRes();
        itemStock = 0;
        int itemCount = bonusScores.length;
        // When NO_CARD is 5, resources are loaded for the first 16 entries only. The first-item
        // search below still scans the whole array.
        if (NO_CARD == 5) {
            itemCount = 16;
        }
        for (int i = 0; i < itemCount; i++) {
            if (bonusScores[i] > 0) {
                controller.loadItemRes((byte) (i + 1));
                itemStock++;
            }
        }
        loadPage((byte) 4);
        // drawCount starts on the first item with a positive score, or on 0 when no item has one.
        int first = 0;
        for (int i = 0; i < bonusScores.length; i++) {
            if (bonusScores[i] > 0) {
                first = i;
                break;
            }
        }
        drawCount = (byte) first;
        pauseKind = 0;
    }

    public final void endTurn() {
        // Levels 1 to 4, and any level outside 1 to 8, map to page 1. Levels 5 to 8 map to pages 2
        // to 5.
        int page = 1;
        switch (currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4: 
                page = 1;
                break;
            case 5: 
                page = 2;
                break;
            case 6: 
                page = 3;
                break;
            case 7: 
                page = 4;
                break;
            case 8: 
                page = 5;
                break;
        }
        pauseFlag = false;
        controller.unloadItemBoardRes();
        controller.loadPlaceRes(page, cursorY);
        // Every item resource is unloaded, including ones startTurn never loaded.
        for (int i = 0; i < bonusScores.length; i++) {
            controller.unloadItemRes((byte) (i + 1));
        }
        resetState();
    }

    /**
     * confirmLevel keeps the slot index so applyItem can charge and spend that slot. confirmKind
     * is the item kind stored in the slot.
     */
    public final void selectItem(byte actorIndex, byte choice) {
        actor = actorIndex;
        confirmLevel = choice;
        confirmKind = players[actorIndex].fromData[choice];
        confirmFlag = true;
        controller.loadItemRes(confirmKind);
        controller.sequence.setFrame(0);
        showText(actor, 5);
    }

    /**
     * Applies the confirmed item, rebuilds every player's tables, charges its cost, and removes
     * the slot once its uses reach zero.
     */
    public final void applyItem() {
        confirmFlag = false;
        controller.unloadItemRes(confirmKind);
        controller.sequence.setFrame(0);
        boolean resort = false;
        switch (confirmKind) {
            case 1: 
                hasted = true;
                break;

            // Removes the first tile of the targeted player, cursorCol.
            case 2: 
                dialogBytes = null;
                dialogBytes = new byte[1];
                dialogBytes[0] = players[cursorCol].buffer[0];
                players[cursorCol].removeBytes(dialogBytes);
                break;

            case 3: 
                blessed = true;
                break;

            case 4: 
                hasSaved = true;
                break;

            case 5: 
                if (actionFrame == 0) {
                    multiplier <<= 1;
                } else if (actionFrame == 1) {
                    multiplier = 1;
                }
                break;

            // Removes the actor's last tile.
            case 6: 
                dialogBytes = null;
                dialogBytes = new byte[1];
                dialogBytes[0] = players[actor].buffer[players[actor].length - 1];
                players[actor].removeBytes(dialogBytes);
                break;

            // Draws three buffer positions and redraws a position while it matches an earlier
            // pick. canUseCard requires more than 3 tiles for this kind.
            case 7: 
                dialogBytes = null;
                dialogBytes = new byte[3];
                int[] order = new int[3];
                for (int i = 0; i < dialogBytes.length; i++) {
                    order[i] = GameUtil.randomInt(players[actor].length);
                    for (int j = 0; j < i; j++) {
                        while (order[i] == order[j]) {
                            order[i] = GameUtil.randomInt(players[actor].length);
                            j = 0;
                        }
                    }
                    dialogBytes[i] = players[actor].buffer[order[i]];
                }
                players[actor].removeBytes(dialogBytes);
                break;

            case 8: 
                autoMode = true;
                autoPlayer = actor;
                counter = 0;
                break;

            // Each other player trades a random tile for one taken from the actor's tail: last,
            // second to last, and so on. backup holds what the actor received and dialogBytes what
            // it gave. canUseCard requires more than playerCount - 1 tiles so every trade gets its
            // own tail slot.
            case 9: 
                dialogBytes = null;
                backup = null;
                dialogBytes = new byte[playerCount - 1];
                backup = new byte[playerCount - 1];
                int where = 0;
                for (int i = 0; i < playerCount; i++) {
                    if (i != actor) {
                        int pick = GameUtil.randomInt(players[i].length);
                        backup[where] = players[i].buffer[pick];
                        players[i].buffer[pick] = players[actor].buffer[players[actor].length - 1 - where];
                        dialogBytes[where] = players[i].buffer[pick];
                        players[actor].buffer[players[actor].length - 1 - where] = backup[where];
                        where++;
                    }
                }
                break;

            // Each hand tile found in the lord's buffer is swapped with the actor's i-th tile from
            // the end. hand[i] then becomes the tile the lord received.
            case 10: 
                cursorCol = lordIndex;
                backup = null;
                backup = new byte[hand.length];
                for (int i = 0; i < hand.length; i++) {
                    for (int j = 0; j < players[cursorCol].buffer.length; j++) {
                        try {
                            if (players[cursorCol].buffer[j] == hand[i]) {
                                byte temp = players[cursorCol].buffer[j];
                                players[cursorCol].buffer[j] = players[actor].buffer[players[actor].length - 1 - i];
                                players[actor].buffer[players[actor].length - 1 - i] = temp;
                                hand[i] = players[cursorCol].buffer[j];
                                backup[i] = temp;
                                break;
                            }
                        } catch (Exception e) {
                            // A failed swap is only logged, and the search moves on to the next
                            // position.
                            System.out.println("Exception in Game.itemUseGo -- \u532a\u5f92\u9762\u7f69 : ");
                            System.out.println(new StringBuffer().append("itemTargetId : ").append(cursorCol).toString());
                            System.out.println(new StringBuffer().append("i, j : ").append(i).append(", ").append(j).toString());
                        }
                    }
                }
                break;

            case 11: 
                resort = true;
                break;

            case 12: 
                shuffleDeck();
                break;

            // Only player 0 starts the animation. A computer actor just clears bonusActive.
            case 13: 
                attacker = actor;
                current = actor;
                if (actor == 0) {
                    startAnimation();
                } else {
                    bonusActive = false;
                }
                break;

            // The actor gives playerCount - 1 of its tiles, one to each other player, and takes
            // that player's first tile in exchange.
            case 14: 
                dialogBytes = null;
                backup = null;
                dialogBytes = new byte[playerCount - 1];
                backup = new byte[playerCount - 1];
                int[] pool = new int[dialogBytes.length];
                int at = 0;
                for (int i = 0; i < dialogBytes.length; i++) {
                    pool[i] = GameUtil.randomInt(players[actor].length);
                    for (int j = 0; j < i; j++) {
                        while (pool[i] == pool[j]) {
                            pool[i] = GameUtil.randomInt(players[actor].length);
                            j = 0;
                        }
                    }
                    dialogBytes[i] = players[actor].buffer[pool[i]];
                }
                // at advances only for non-actors, so it runs from 0 to playerCount - 2, matching
                // the pool size.
                for (int i = 0; i < playerCount; i++) {
                    if (i != actor) {
                        byte temp = players[i].buffer[0];
                        players[i].buffer[0] = dialogBytes[at];
                        players[actor].buffer[pool[at]] = temp;
                        backup[at] = temp;
                        at++;
                    }
                }
                dialogLine = 14;
                startAction((byte) 6);
                break;

            case 15: 
                players[cursorCol].paused = true;
                players[cursorCol].pos = 0;
                break;

            case 16:
                GameState state = players[0];
                state.index = 10;
                state.speed = 3;
                break;
        }
        // Items can move tiles between any players, so every player's histogram and shape tables
        // are rebuilt.
        for (byte i = 0; i < playerCount; i++) {
            buildHistogram(i);
            buildShapeTables(i);
        }
        GameState self = players[actor];
        // The slot is read here, before it may be dropped below. confirmLevel stays valid only
        // until setTables runs.
        self.speed -= items[players[actor].fromData[confirmLevel] - 1].category;
        // Speed is clamped at zero and never goes negative.
        if (self.speed < 0) {
            self.speed = 0;
        }
        players[actor].toData[confirmLevel]--;
        if (actor == 0) {
            // Only the human player's shared item scores are decremented, indexed by kind - 1.
            bonusScores[players[actor].fromData[confirmLevel] - 1]--;
        }
        // Drop the item slot once its last use is spent
        if (players[actor].toData[confirmLevel] <= 0) {
            // Compacts both tables without the spent slot. For example, 4 slots with confirmLevel
            // 1 become 3 slots holding old entries 0, 2 and 3.
            int count = players[actor].fromData.length - 1;
            byte[] fd = new byte[count];
            byte[] td = new byte[count];
            int k = 0;
            for (int i = 0; i < count + 1; i++) {
                if (i != confirmLevel) {
                    fd[k] = players[actor].fromData[i];
                    td[k] = players[actor].toData[i];
                    k++;
                }
            }
            players[actor].setTables(fd, td);
        }
        // Kind 11 is handled last, after the use has been charged and the slot removed.
        if (resort) {
            switch (confirmKind) {
                case 11: 
                    lordIndex = -1;
                    changeState((byte) 0);
                    break;
                default: 
                    break;
            }
        }
        dialogLine = confirmKind;
        startAction((byte) 6);
    }

    /**
     * A slot is usable only while active, only with speed at least the item's category, and only
     * at the cmd value its kind expects. Some kinds also record chosenCard.
     */
    public final boolean canUseCard(byte player, byte index) {
        if (active && players[player].speed >= items[players[player].fromData[index] - 1].category) {
            boolean allowed = false;
            switch (players[player].fromData[index]) {
                case 1: 
                    if (cmd == 2) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 2: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 3: 
                    if (cmd == 6 && lastPlay != player && !isTargetable(player, lastPlay)) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 4: 
                    if (cmd == 3 && player == 0) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 5: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 6: 
                    if (cmd == 5 && players[player].length > 1) {
                        allowed = true;
                    }
                    break;

                case 7: 
                    if (cmd == 5 && players[player].length > 3) {
                        allowed = true;
                    }
                    break;

                case 8: 
                    if (cmd == 5 && attacker == -1 && players[player].cursor > 1) {
                        allowed = true;
                    }
                    break;

                case 9: 
                    if (cmd == 5 && players[player].length > playerCount - 1) {
                        allowed = true;
                    }
                    break;

                case 10: 
                    if (cmd == 4 && player != lordIndex) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 11: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 12: 
                    if (cmd == 3) {
                        chosenCard = players[player].fromData[index];
                        allowed = true;
                    }
                    break;

                case 13: 
                    if (cmd == 5 && attacker != -1 && !autoMode) {
                        allowed = true;
                    }
                    break;

                case 14: 
                    if (cmd == 5 && players[player].length > playerCount - 1) {
                        allowed = true;
                    }
                    break;

                case 15: 
                    if (cmd == 5) {
                        allowed = true;
                    }
                    break;

                case 16: 
                    allowed = true;
                    break;
            }
            // Computer players use an item only when it looks worthwhile, and then only one time in three
            if (allowed && player != 0) {
                Battle game = this;
                int index2 = index;
                byte player2 = player;
                boolean ok = false;
                switch (game.players[player2].fromData[index2]) {
                    case 1: 
                        if (game.players[player2].stepA > 8) {
                            ok = true;
                        }
                        break;

                    // The target is the lord unless this player is the lord, in which case it is a
                    // random queue entry. cursorCol keeps this value even if the item is then
                    // rejected.
                    case 2: 
                        if (player2 != game.lordIndex) {
                            game.cursorCol = game.lordIndex;
                        } else {
                            game.cursorCol = game.players[player2].queue[GameUtil.randomInt(game.players[player2].queue.length)];
                        }
                        if (game.defaultValue > 13 && ((game.players[player2].cursor < 3 && game.players[game.cursorCol].length > 1) || game.players[game.cursorCol].length > 10)) {
                            ok = true;
                        }
                        break;

                    case 3: 
                        if (game.lastPlay != player2 && !game.isTargetable(player2, game.lastPlay)) {
                            ok = true;
                        }
                        break;

                    // A computer player never uses kind 4. The check above already limits it to
                    // player 0.
                    case 4: 
                        break;

                    // actionFrame tells applyItem what to do. With 0 it doubles multiplier, and
                    // with 1 it resets multiplier to 1.
                    case 5: 
                        if (game.attacker == -1) {
                            if (game.players[player2].cursor == 1) {
                                ok = true;
                                game.actionFrame = 0;
                            }
                        } else if (game.multiplier > 1 && game.players[player2].cursor > 2 && !game.hasTargetBelow(player2, 3) && game.hasAllyBelow(player2, 3)) {
                            ok = true;
                            game.actionFrame = 1;
                        }
                        break;

                    case 6: 
                        if (game.players[player2].groups[0] != null && game.players[player2].lives == rankOf(game.players[player2].groups[0][game.players[player2].groups[0].length - 1])) {
                            ok = true;
                        }
                        break;

                    case 7: 
                        if ((game.attacker == -1 && game.players[player2].length == 4) || (game.players[player2].groups[0] != null && game.players[player2].groups[0].length > 3 && game.players[player2].length > 3 && game.players[player2].length < 6)) {
                            ok = true;
                        }
                        break;

                    case 8: 
                        if (game.players[player2].cursor < 5 || game.players[player2].cursor == 2) {
                            ok = true;
                        }
                        break;

                    case 9: 
                        if (game.players[player2].lives < 7 && !game.hasAllyBelow(player2, 10)) {
                            ok = true;
                        }
                        break;

                    case 10: 
                        for (int i = 0; i < game.hand.length; i++) {
                            if (rankOf(game.hand[i]) > 13) {
                                ok = true;
                                break;
                            }
                        }
                        break;

                    case 11: 
                        if (game.players[player2].cursor > 2 && !game.hasTargetBelow(player2, 3) && game.hasAllyBelow(player2, 3)) {
                            ok = true;
                        }
                        break;

                    case 12: 
                        if (game.players[player2].stepA < 6) {
                            ok = true;
                        }
                        break;

                    case 13: 
                        if (game.isInOwnList(player2, game.attacker) && (game.bestRank(game.hand2, game.action) > 14 || game.action > 6)) {
                            ok = true;
                        }
                        break;

                    // Any one of these conditions rejects the item.
                    case 14: 
                        if ((game.hasAllyBelow(player2, 6) || game.defaultValue <= 14 || game.players[player2].done || game.players[player2].history[12] >= 2)) {
                            break;
                        } else {
                            ok = true;
                            break;
                        }

                    // As with kind 2, cursorCol is set before the check and stays set on
                    // rejection.
                    case 15: 
                        if (player2 != game.lordIndex) {
                            game.cursorCol = game.lordIndex;
                        } else {
                            game.cursorCol = game.players[player2].queue[GameUtil.randomInt(game.players[player2].queue.length)];
                        }
                        if (game.cursorCol != game.attacker && !game.players[game.cursorCol].paused) {
                            ok = true;
                        }
                        break;
                }
                if (ok && GameUtil.randomInt(3) != 0) {
                    ok = false;
                }
                if (!ok) {
                    allowed = false;
                }
            }
            return allowed;
        }
        return false;
    }

    /**
     * Kind 2 needs a target with more than one tile. Kind 15 cannot target the attacker. cursorCol
     * is updated even when the target is refused.
     */
    public final boolean checkTarget(byte kind, byte col) {
        boolean ok = false;
        switch (kind) {
            case 2: 
                cursorCol = col;
                if (players[cursorCol].length <= 1) {
                    break;
                }
                ok = true;
                break;

            case 15: 
                cursorCol = col;
                if (cursorCol == attacker) {
                    break;
                }
                ok = true;
                break;

            default: 
                ok = true;
                break;
        }
        return ok;
    }

    /**
     * Uses at most one item per pending check: the first slot canUseCard accepts. For computer
     * players that check includes a random roll.
     */
    public final void processPending() {
        if (dialogDirty) {
            byte index = 0;
            while (index < players[current].fromData.length) {
                if (!canUseCard(current, index)) {
                    index++;
                    continue;
                }
                // For the human player, only kinds 1, 3 and 10 start action 3 automatically. Other
                // kinds wait for input.
                if (current == 0) {
                    switch (players[0].fromData[index]) {
                        case 1: 
                        case 3: 
                        case 10: 
                            effectLatch = true;
                            confirmLevel = index;
                            break;
                    }
                } else {
                    selectItem(current, index);
                }
                break;
            }
            dialogDirty = false;
        }
        if (effectLatch) {
            startAction((byte) 3);
            effectLatch = false;
        }
    }
    public final void endTextPhase() {
        endgame = false;
        controller.ticker.setFrame(0);
    }
    /**
     * Shows a line for computer players only. A new line is not shown while one is already
     * showing.
     */
    public final void showText(byte player, int option) {
        if (!canShowText || shopReady || player == 0) {
            return;
        }
        shopReady = true;
        shopKind = player;
        controller.inputState = 0;
        int pick = 0;
        switch (option) {
            case 1: 
                pick = GameUtil.randomInt(5);
                menuNames = GameUtil.wrapText(infoLines[pick], GameScreen.font, 72);
                break;

            case 2: 
                pick = GameUtil.randomInt(5);
                menuNames = GameUtil.wrapText(infoLinesB[pick], GameScreen.font, 72);
                break;

            case 3: 
                pick = GameUtil.randomInt(2);
                menuNames = GameUtil.wrapText(infoLinesC[pick], GameScreen.font, 72);
                break;

            case 4: 
                pick = GameUtil.randomInt(2);
                menuNames = GameUtil.wrapText(players[player].labels[pick], GameScreen.font, 72);
                break;

            case 5: 
                // Names the item being used, taken from confirmKind.
                menuNames = GameUtil.wrapText(new StringBuffer().append("\u770b\u6211\u7684").append(items[confirmKind - 1].name).toString(), GameScreen.font, 72);
                break;
        }
    }
    /**
     * Each line is cleared before the array itself is dropped.
     */
    public final void clearText() {
        shopReady = false;
        shopKind = -1;
        controller.inputState = 0;
        if (menuNames != null) {
            for (int i = 0; i < menuNames.length; i++) {
                menuNames[i] = null;
            }
            menuNames = null;
        }
    }
}
