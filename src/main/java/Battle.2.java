import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Battle {

    private GameView controller;          // Main game class

    public int frame;
    public byte direction;
    public byte kind;
    public int discardIndex = -1;
    public boolean ready;
    public String[][] labels2; //Parsed screen strings
    public byte level2;
    public int bonus;
    public byte menuMode;
    public int count;
    public int startX;
    public int startY;
    public int delay;
    public boolean dirty2; // Music is enabled
    public boolean paused;
    private boolean mapFlag;
    private RecordStore recordStore;

    public static byte NO_CARD = -1;           // Current game state
    public static byte baseWinValue;           // Previous game state
    public static byte altWinValue;
    public static boolean initialized;

    public byte phase2;
    private int mapScroll;
    private byte mapIndex;
    private int mapOffset;
    public byte pageIndex;
    public boolean[] selected; // Selection flags of the first player's cards
    public int cycle;
    public boolean declared; // Has initialized action
    public byte actionType;    //Action type
    public byte actionSteps;      //Action steps
    public byte actionFrame;      //Action frame
    public GameState[] players;         //Data of each player
    private byte[] placedIds;        //Ids of the other players
    private boolean[] recordFlags;       //Ids already in use
    public StageLayout[] groups;
    public byte currentLevel;
    public byte cmd;           //Navigation command
    public static byte bgmTrack;
    public static byte maxCount;
    private byte[] buffer;
    private byte handSize; // Num of hand
    public byte playerCount; // Number of players
    public byte[] hand;
    private boolean allDone;
    public byte lead;
    public byte attacker;
    private byte[] bitmap;
    public byte current;  // Current turn player
    public byte bet;
    public int playerScore;
    private int delay3;
    private int enemyTimer;
    private int bonusTimer;
    private int bonusCount;
    private byte bonusLevel;
    private int effectTimer;
    public boolean active;
    public byte pauseKind;
    public boolean confirmFlag;
    private byte confirmLevel;
    private boolean hasted;
    public boolean autoMode;
    public byte autoPlayer;
    public boolean canShowText;
    private String[] infoLines;
    private String[] infoLinesB;
    private String[] infoLinesC;
    public int[] bonusScores;
    public byte chapter;

    public final void saveRecord(byte index) {
        switch (index) {
            case 1:
                recordStore = openStore("baseDataAlways");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        // Field order and types must match loadRecord case 1 exactly: four ints
                        // then a boolean, 17 bytes in all.
                        dos.writeInt(delay3);
                        dos.writeInt(enemyTimer);
                        dos.writeInt(bonusTimer);
                        dos.writeInt(bonusCount);
                        dos.writeBoolean(ready);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        // Overwrites record id 1, so that record must already exist in the store.
                        // Any failure is swallowed and nothing is saved.
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 2:
                recordStore = openStore("dataGame");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        // Writes a single byte holding the chapter.
                        System.out.println("======     Saving RMS_DATA_GAME     ======");
                        dos.writeByte(chapter);
                        System.out.println("Saving chaptersIndex : " + chapter);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 3:
                recordStore = openStore("dataMap");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        // Same order as loadRecord case 3: int, byte, int, boolean, 10 bytes in
                        // all.
                        dos.writeInt(mapScroll);
                        dos.writeByte(mapIndex);
                        dos.writeInt(mapOffset);
                        dos.writeBoolean(mapFlag);
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 4:
                recordStore = openStore("dataItems");
                if (recordStore != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    try {
                        System.out.println("======     Saving RMS_DATA_ITEMS     ======");
                        System.out.println("gameFuckingMode : " + GameView.pendingMode);
                        // Writes 4 bytes per entry. loadRecord reads bonusScores.length ints, so
                        // the array length must be the same when loading as when saving.
                        for (int i = 0; i < bonusScores.length; i++) {
                            dos.writeInt(bonusScores[i]);
                            System.out.println("Saving itemNumber[" + i + "] : " + bonusScores[i]);
                        }
                        dos.close();

                        byte[] bData = bos.toByteArray();
                        recordStore.setRecord(1, bData, 0, bData.length);
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            default:
                break;
        } // end switch
    }             // end Method   

    public final boolean loadRecord(byte index) {
        System.out.println("Game.loadData");
        switch (index) {
            case 1:
                recordStore = openStore("baseDataAlways");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        // A first byte of -1 means the record holds no saved data yet, and the
                        // fields keep their current values. Here that byte is the high byte of
                        // delay3, so any negative delay3 written by saveRecord reads back as
                        // unsaved.
                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            delay3 = dis.readInt();
                            enemyTimer = dis.readInt();
                            bonusTimer = dis.readInt();
                            bonusCount = dis.readInt();
                            ready = dis.readBoolean();
                            dis.close();
                            recordStore.closeRecordStore();
                        } // end if                  
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 2:
                recordStore = openStore("dataGame");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            System.out.println("=====     Loading RMS_DATA_GAME     =====");
                            chapter = dis.readByte();
                            System.out.println("Loading chaptersIndex : " + chapter);
                            dis.close();
                            recordStore.closeRecordStore();
                        } // end if                  
                    } catch (Exception e) {
                    } // end try catch
                } else {
                    // This is the only path that returns false: the game store could not be
                    // opened. Read errors in every case still return true.
                    return false;
                } // end if
                break;
            //--------------------------
            case 3:
                recordStore = openStore("dataMap");
                if (recordStore != null) {
                    try {
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            mapScroll = dis.readInt();
                            mapIndex = dis.readByte();
                            mapOffset = dis.readInt();
                            mapFlag = dis.readBoolean();
                            dis.close();
                            recordStore.closeRecordStore();
                        } // end if                  
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            case 4:
                recordStore = openStore("dataItems");
                if (recordStore != null) {
                    try {
                        // Reads as many ints as bonusScores holds. A shorter record throws, and
                        // the catch leaves the entries read so far in place.
                        System.out.println("=====     Loading Data Items     =====");
                        byte[] buffer;
                        buffer = recordStore.getRecord(1);

                        if (buffer[0] != -1) {
                            DataInputStream dis = new DataInputStream(
                                    new ByteArrayInputStream(buffer));

                            for (int i = 0; i < bonusScores.length; i++) {
                                bonusScores[i] = dis.readInt();
                                System.out.println("Loading itemNumber[" + i + "]" + bonusScores[i]);
                            }
                            dis.close();
                            recordStore.closeRecordStore();
                        } // end if                  
                    } catch (Exception e) {
                    } // end try catch
                } // end if
                break;
            //--------------------------
            default:
                break;
        } // end switch
        return true;
    }             // end Method   

    public static void openUrl(String url) {
        //Open the URL
        try {
            ((MIDlet) _Project.instance).platformRequest(url);
            // Close the app
            _Project.instance.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Change between game's states
    public final void setState(byte id) {
        // baseWinValue takes the state being left, because NO_CARD is only overwritten with the
        // new id at the end.
        baseWinValue = NO_CARD;
        altWinValue = -1;
        phase2 = 0;
        direction = 0;
        frame = 0;
        switch (id) {
            case 0:
                direction = 0;
                break;
            case 2:
                phase2 = 7;
                // Music is swapped only while it is enabled. The old track is released before
                // loading the new one.
                if (dirty2) {
                    releaseMusic();
                    loadMusic((byte) 1);
                    resumeMusic();
                }
                break;
            case 3:
                if (dirty2) {
                    releaseMusic();
                    loadMusic((byte) 2);
                    resumeMusic();
                }
                currentLevel = 1;
                configureChapter();
                break;
            case 4:
                direction = 0;
                break;
            case 5:
                // Phase 2 is used in chapter 1 or when pendingMode is 1, and phase 3 otherwise.
                if (chapter != 1 && GameView.pendingMode != 1) {
                    phase2 = 3;
                } else {
                    phase2 = 2;
                }
                endAction();
                break;
            case 6:
                phase2 = 5;
                kind = 0;
                // All sprites are hidden on entering this state.
                for (int i = 0; i < controller.sprites.length; i++) {
                    controller.sprites[i].setVisible(false);
                }
                break;
            case 7:
                phase2 = 2;
                break;
            case 10:
                if (dirty2) {
                    releaseMusic();
                }
                startAction((byte) 2);
                break;
            case 13:
                phase2 = 2;
                kind = 0;
                break;
            default:
                break;
        }
        NO_CARD = id;
        // Cleared so the new state runs its one-time setup on the next pass.
        initialized = false;
    }

    /* Initializes the flags (1) or the stage layouts (2) */
    private void initData(byte index) {
        switch (index) {
            case 1:
                canShowText = true;
                active = true;
                canShowText = true;
                dirty2 = true;
                paused = true;
                return;
            case 2:
                groups = new StageLayout[8];
                System.out.println("chaptersIndex in initData : " + chapter);
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = new StageLayout();
                    // Stage numbers run 1..8, one past the array index.
                    groups[i].setStage(i + 1);
                }
                break;
            default:
                break;
        }
    }

    /* Main engine game components */
    private void initArrays() {
        buffer = null;
        hand = null;
        players = null;
        // 54 = 3 players × 17 cards + 3, matching playerCount, handSize and the length of hand.
        buffer = new byte[54];
        hand = new byte[3];
        playerCount = 3; // Max number of players
        handSize = 17; // Number of cards into a hand
        bgmTrack = 53;
        maxCount = 4;
        bonusLevel = 3;
        players = new GameState[playerCount];
        // Foreach player...
        for (int i = 0; i < playerCount; i++) {
            players[i] = new GameState();
        }

        // One slot per opponent. -1 marks a slot with no id assigned yet.
        placedIds = new byte[playerCount - 1];
        for (int i = 0; i < placedIds.length; i++) 
            placedIds[i] = -1; // No id is set

        bitmap = new byte[15];
    } // end Method

    /* Setup script game */
    public final void setupLevel() {
        switch (GameView.pendingMode) {
            case 0:
                // One flag per id, indexed by id - 1.
                recordFlags = new boolean[13];
                for (int i = 0; i < recordFlags.length; i++) {
                    recordFlags[i] = false;
                }
                initArrays();

                playerScore = 100;
                if (chapter == 1) {
                    placedIds[0] = 8;
                    placedIds[1] = 2;
                    for (int i = 0; i < playerCount; i++) players[i].timer = 0;
                } else {
                    try {
                        placedIds[0] = groups[currentLevel - 1].kindFor(currentLevel, chapter);
                        // Ids start at 1. An id of 0 or below throws here, and the catch only
                        // logs, leaving the remaining placedIds entries at -1.
                        recordFlags[placedIds[0] - 1] = true;
                        placedIds[1] = pickUnusedId((byte) 1);
                        recordFlags[placedIds[1] - 1] = true;
                    } catch (Exception e) {
                        System.out.println("ID_NPC1 : 1");
                        System.out.println("ID_NPC2 : 2");
                        System.out.println("placeIndex : " + currentLevel);
                    }
                    
                    //Set enemies data by level and chapter
                    try {
                        for (int i = 1; i < playerCount; i++) {
                            int timer;
                            switch (currentLevel) {
                                case 1:
                                    timer = 2000;
                                    break;
                                case 2:
                                    timer = 10000;
                                    break;
                                case 3:
                                    timer = 7000;
                                    break;
                                case 4:
                                    timer = 100000;
                                    break;
                                case 5:
                                    if (chapter == 41) {
                                        timer = 50000;
                                        break;
                                    }
                                    if (chapter == 1) {
                                        timer = 600;
                                        break;
                                    }
                                // Level 5 falls through here when chapter is neither 41 nor 1, and
                                // this case falls through to case 8. So level 5 or 7 in any
                                // chapter other than 33 or 37 gets 4000; for example, level 5 in
                                // chapter 33 gets 25000.
                                case 7:
                                    if (chapter == 33) {
                                        timer = 25000;
                                        break;
                                    }
                                    if (chapter == 37) {
                                        timer = 50000;
                                        break;
                                    }
                                case 8:
                                    timer = 4000;
                                    break;
                                case 6:
                                    // Chapters 17, 21 and 25 get 10000, 15000 and 20000; any other
                                    // chapter gets 15000.
                                    timer = chapter == 17 ? 10000 : chapter == 21 ? 15000 : chapter == 25 ? 20000 : 15000;
                                    break;
                                default:
                                    timer = 0;
                                    break;
                            }
                            // Timers for players 1 and 2 are set before setPlayer runs for them.
                            players[i].timer = timer;
                        }
                    } catch (Exception e) {
                        System.out.println("ID_NPC11");
                    }
                }
                setPlayer((byte) 0, (byte) 1);
                // Player's keys got
                players[0].timer = delay3;

                // A saved game overrides the generated second opponent id and both opponent
                // timers. recordFlags is not updated for the restored id.
                if (ready) {
                    placedIds[1] = (byte) bonusCount;
                    players[2].timer = bonusTimer;
                    players[1].timer = enemyTimer;
                }

                // Called again after players[0].timer is assigned.
                setPlayer((byte) 0, (byte) 1);

                // Foreach other player...
                for (byte i = 1; i < playerCount; i++) {
                    // Player i takes placedIds[i - 1], because player 0 is the local player.
                    setPlayer(i, placedIds[i - 1]);
                }
                break;
            case 1:
                recordFlags = new boolean[13];
                for (int i = 0; i < recordFlags.length; i++) {
                    recordFlags[i] = false;
                }

                initArrays();

                playerScore = 100;
                try {
                    // discardIndex is both the local player's id and the id excluded from both
                    // picks. It must be 1..12 before this mode starts, since -1 is its unset
                    // value.
                    placedIds[0] = pickUnusedId((byte) discardIndex);
                    recordFlags[placedIds[0] - 1] = true;

                    placedIds[1] = pickUnusedId((byte) discardIndex);
                    recordFlags[placedIds[1] - 1] = true;
                } catch (Exception e) {
                    System.out.println("ID_NPC1 : 1");
                    System.out.println("ID_NPC2 : 2");
                    System.out.println("placeIndex : " + currentLevel);
                }

                try {
                    // Foreach other player...
                    for (int i = 1; i < playerCount; i++) {
                        // In this mode all players share the same 100000 timer, whatever the
                        // level.
                        players[i].timer = 100000;
                    }
                } catch (Exception e) {
                    System.out.println("placeIndex" + currentLevel);
                }

                setPlayer((byte) 0, (byte) discardIndex);
                // Player's keys got
                players[0].timer = 100000;

                setPlayer((byte) 0, (byte) discardIndex);

                // Foreach other player...
                for (byte i = 1; i < playerCount; i++) {
                    setPlayer(i, placedIds[i - 1]);
                }
                break;
            default:
                break;
        }
        // Get file data
        String tempFile = GameUtil.readText("info_speak.bmt");
        infoLines = new String[5];
        for (int i = 0; i < infoLines.length; i++)
        {
            // Keys "[0-1]".."[0-5]" fill infoLines, "[0-6]".."[0-10]" fill infoLinesB, and
            // "[0-11]", "[0-12]" fill infoLinesC.
            infoLines[i] = GameUtil.between(tempFile, "[0-" + (i + 1) + "]", "\n", 1);
        }
        infoLinesB = new String[5];
        for (int i = 0; i < infoLinesB.length; i++)
        {
            infoLinesB[i] = GameUtil.between(tempFile, "[0-" + (i + 6) + "]", "\n", 1);
        }
        infoLinesC = new String[2];
        for (int i = 0; i < infoLinesC.length; i++)
        {
            infoLinesC[i] = GameUtil.between(tempFile, "[0-" + (i + 11) + "]", "\n", 1);
        }
        // Foreach player, read its two labels
        for (byte i = 0; i < playerCount; i++)
        {
            for (byte j = 0; j < 2; j++)
            {
                // Each player reads keys "[mode-1]" and "[mode-2]" from the same file, so the file
                // needs both keys for every mode in use.
                players[i].labels[j] = GameUtil.between(tempFile, "[" + players[i].mode + "-" + (j + 1) + "]", "\n", 1);
            }
        }

        // -1 means no player holds the lead or the turn yet.
        lead = -1;
        current = -1;
        changeState((byte) 0);
    }

    /* Marks only the current discard id as used */
    public final void resetUsedIds() {
        for (int i = 0; i < recordFlags.length; i++) 
            recordFlags[i] = false;
        
        // discardIndex must be at least 1, or this index is out of range.
        recordFlags[discardIndex - 1] = true;
    }

    /* Set new action */
    public final void startAction(byte id) {
        declared = true;
        actionType = id;
        actionFrame = 0;

        switch (actionType) {
            case 1:
            case 3:
            case 5:
            case 15:
            case 16:
                actionSteps = 2;
                return;
            case 4:
                // One step per opponent, which is 2 with three players.
                actionSteps = (byte) (playerCount - 1);
                return;
            default: // Process that only happens once
                actionSteps = 1;
                return;
        }
    }

    /* Clear action */
    public final void endAction() {
        declared = false;
        actionSteps = 0;
    }

    /* Perform the current action */
    public final void updateAction() {
        switch (actionType) {
            case 1:
                if (actionFrame == 0) {
                    selectPlayer((byte) 0);
                    startAnimation();
                }
                break;
            case 3:
                if (actionFrame == 0) {
                    selectItem((byte) 0, confirmLevel);
                }
                break;
            case 4:
                // Compares the choice against actionFrame + 1, so the first frame checks against
                // 1.
                if (isAllowed(players[0].choices[pauseKind], (byte) (actionFrame + 1))) {
                    endTurn();
                    selectItem((byte) 0, pauseKind);
                }
                break;
            case 5:
                endTurn();
                selectItem((byte) 0, pauseKind);
                break;
            case 15: // Clear all data
                if (actionFrame == 0) {
                    // Only the game, base and item records are rewritten. The map record keeps its
                    // saved values.
                    for (int i = 0; i < bonusScores.length; i++) {
                        bonusScores[i] = 0;
                    }
                    delay3 = 0;
                    chapter = 0;
                    enemyTimer = 0;
                    bonusTimer = 0;
                    // A cleared save restores 2 here, not 0. setupLevel copies this value into
                    // placedIds[1] when ready is set.
                    bonusCount = 2;
                    ready = false;

                    // The fields must be reset before these saves, or the old values are written
                    // back.
                    saveRecord((byte) 2);
                    saveRecord((byte) 1);
                    saveRecord((byte) 4);

                    chapter = 0;
                    controller.changeState((byte) 1);
                }
                break;
            case 16:
                if (actionFrame == 0) {
                    controller.releaseGame();
                    controller.changeState((byte) 2, GameUtil.randomInt(5) + 1);
                    // Saved after the state change, so record 1 holds the values as they were when
                    // this action fired.
                    saveRecord((byte) 1);
                }
                break;
            default:
                break;
        }

        // Runs on every call, so each action body runs once and then the action is cleared.
        endAction();
    }

    /* Mark selected */
    public final void markSelected(byte[] player) {
        // Clears every slot first, so passing null only deselects.
        for (int i = 0; i < players[0].length; i++) {
            selected[i] = false;
        }
        if (player != null) // Foreach given card...
        {
            for (int i = 0; i < player.length; i++)
            {
                for (int j = 0; j < players[0].length; j++) // Foreach card of the first player...
                {
                    // Each given card marks only the first matching slot in player 0's hand. Cards
                    // not in the hand are ignored.
                    if (player[i] == players[0].buffer[j])
                    {
                        selected[j] = true;
                        break;
                    }
                }
            }
        }
    }

    /* Perform update events */
    public final void update() {
        // Input is ignored while a confirmation is pending.
        if (confirmFlag) return;
        switch (cmd) {
            case 1:
                changeState((byte) 2);
                return;
            case 3:
                recordAction((byte) 0, cycle);
                if (allDone) {
                    // A zero bet leads to state 1 and any other bet to state 4.
                    if (bet == 0) changeState((byte) 1);
                    else changeState((byte) 4);
                } else advanceState();
                return;

            case 5:
                //Check for first player
                if (current == 0) {
                    boolean hasCards = false;
                    for (int i = 0; i < players[0].length; i++) {
                        if (selected[i]) hasCards = true;
                    }
                    if (hasCards) {
                        // Blocked while player 0 is paused, or while auto mode drives another
                        // player.
                        if ((!autoMode || autoPlayer == 0) && !players[0].paused) {
                            int discardSize = 0;
                            for (int i = 0; i < players[0].length; i++) {
                                if (selected[i]) discardSize++;
                            }
                            byte[] discardData = new byte[discardSize];
                            int discardCount = 0;
                            // Collect the selected cards
                            for (int i = 0; i < players[0].length; i++) {
                                if (selected[i]) {
                                    discardData[discardCount] = players[0].buffer[i];
                                    discardCount++;
                                }
                            }
                            byte type;
                            // A type of 0 is treated as not playable, and canPlay is never
                            // reached. On a rejected set the selection is kept.
                            if ((type = classify(discardData)) != 0 && canPlay(discardData, type)) {
                                play((byte) 0, discardData, type);
                                effectTimer = 0;
                                cycle = 0;
                                markSelected(null);
                                startAnimation();
                            }
                        }
                    }
                    else if (attacker != 0 && attacker != -1)
                    {
                        startAction((byte) 1);
                    }
                    // Reset whether or not a play was made.
                    controller.fadeTimer = 0;
                }
                break;
            default:
                break;
        }
    }

    /* Remembers the first selected card */
    public final void selectFirstTarget() {
        if (cmd == 5) {
            decideAction((byte) 0);
            effectTimer++;

            for (int i = 0; i < players[0].length; i++) {
                if (selected[i]) {
                    // Keeps the index of the first selected card. cycle is left unchanged when
                    // nothing is selected.
                    cycle = i;
                    return;
                }
            }
        }
    }

    /* Picks a random unused id in 1..12 other than the excluded one */
    private byte pickUnusedId(byte excludedId) {
        // Loops until it draws an index whose flag is clear and that is not the excluded id. At
        // least one such id must remain, or this never returns. Ids are index + 1, so flag i
        // stands for id i + 1.
        int ran;
        do {
            ran = GameUtil.randomInt(12);
        } while (recordFlags[ran]
                || ran == excludedId - 1);
        // Flags the id as taken. The callers set the same flag again.
        recordFlags[ran] = true;
        return (byte) (ran + 1);
    }
}
