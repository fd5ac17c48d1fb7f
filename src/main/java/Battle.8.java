/**
 * Chapter state for one run: the chapter counter (0 to 45), each chapter's setup, and the dialog
 * lines of the current dialog chapter.
 */
public final class Battle {

    private GameView controller;

    public int frame;

    public byte kind;

    public boolean ready;

    public String[][] labels2;

    public int level;

    public byte level2;

    public boolean busy;

    public byte actionSteps;

    public byte actionFrame;

    public String[] labels;

    /**
     * Chapters 3 to 39 mark fixed slots up to index 7 as dirty, so this array needs at least 8
     * entries. Chapter 43 marks every entry whatever the length.
     */
    public StageLayout[] groups;

    public byte currentLevel;

    private int delay3;

    /**
     * Chapter setup writes slots up to index 15 (chapter 39), so this array needs at least 16
     * entries.
     */
    public int[] bonusScores;

    public byte itemKind2;

    /**
     * Set only by dialog chapters, always to chapter / 2, giving 0 to 22. For example, chapter 10
     * sets 5. It picks the dialog file and the line table in configureChapter.
     */
    private byte chapterIndex;

    public byte chapterStep;

    /**
     * Runs from 0 to 45. advanceChapter never raises it past 45.
     */
    public byte chapter;

    /**
     * Replaced only when a dialog chapter loads. Non-dialog chapters keep the previous array, and
     * hideDialogFlags reads it to unload the faces that showDialogFlags loaded.
     */
    public DialogInfo[] chapters;

    public boolean chapterOpen;

    public int dialogIndexTotal;

    // Sets up the current chapter; chapters with a dialog load its lines from the matching info_dialog file.
    private void configureChapter() {
        // Acted on only at the end of the method, after any dialog has been set up.
        boolean fadeAfter = false;
        // These two are reset first, so a chapter value outside 0 to 45 ends with step 0,
        // currentLevel 0 and no dialog.
        this.chapterStep = 0;
        this.chapterOpen = false;
        // Even chapters open a dialog and odd chapters do not. From chapter 3 on, the cases repeat
        // in fours: 4k+3 marks groups dirty, 4k+4 opens a dialog, 4k+5 reloads record 4 and fades,
        // 4k+6 saves and opens a dialog. For example, 43, 44 and 45 are the last setup, dialog and
        // fade.
        switch (this.chapter) {
            case 0:
                this.itemKind2 = 1;
                this.chapterStep = 5;
                this.chapterOpen = true;
                this.chapterIndex = 0;
                // Record 4 is loaded, two bonusScores slots are set, then record 4 is saved. The
                // bonus-setting cases below keep the same load, set, save order.
                this.loadRecord((byte) 4);
                this.bonusScores[6] = 4;
                this.bonusScores[1] = 4;
                this.saveRecord((byte) 4);
                break;
            case 1:
                this.loadRecord((byte) 4);
                this.groups[4].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 5;
                fadeAfter = true;
                break;
            case 2:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                // Records 2 and 1 are always saved here. Record 4 is saved only when
                // GameView.pendingMode is 0. The dialog-save cases below follow the same rule,
                // with the order of the calls varying.
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 5;
                this.chapterOpen = true;
                this.chapterIndex = 1;
                // Only this chapter sets delay3.
                this.delay3 = 1000;
                break;
            case 3:
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 1;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[0] = 4;
                this.bonusScores[1] = 4;
                this.saveRecord((byte) 4);
                break;
            case 4:
                this.itemKind2 = 1;
                this.chapterStep = 1;
                this.chapterOpen = true;
                this.chapterIndex = 2;
                break;
            case 5:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 1;
                fadeAfter = true;
                break;
            case 6:
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.itemKind2 = 1;
                this.chapterStep = 1;
                this.chapterOpen = true;
                this.chapterIndex = 3;
                break;
            case 7:
                this.loadRecord((byte) 4);
                this.groups[7].dirty = true;
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 8;
                this.startAction((byte) 14);
                this.bonusScores[5] = 4;
                this.bonusScores[2] = 4;
                this.saveRecord((byte) 4);
                break;
            case 8:
                this.loadRecord((byte) 4);
                this.itemKind2 = 1;
                this.chapterStep = 8;
                this.chapterOpen = true;
                this.chapterIndex = 4;
                break;
            case 9:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 8;
                fadeAfter = true;
                break;
            case 10:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.itemKind2 = 1;
                this.chapterStep = 8;
                this.chapterOpen = true;
                this.chapterIndex = 5;
                break;
            case 11:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 3;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[3] = 3;
                this.bonusScores[4] = 3;
                this.saveRecord((byte) 4);
                break;
            case 12:
                this.itemKind2 = 1;
                this.chapterStep = 3;
                this.chapterOpen = true;
                this.chapterIndex = 6;
                break;
            case 13:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 3;
                fadeAfter = true;
                break;
            case 14:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.itemKind2 = 1;
                this.chapterStep = 8;
                this.chapterOpen = true;
                this.chapterIndex = 7;
                break;
            case 15:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 6;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[6] = 2;
                this.bonusScores[7] = 2;
                this.saveRecord((byte) 4);
                break;
            case 16:
                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 8;
                break;
            case 17:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 6;
                fadeAfter = true;
                break;
            case 18:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 9;
                break;
            case 19:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 6;
                break;
            case 20:
                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 10;
                break;
            case 21:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 6;
                fadeAfter = true;
                break;
            case 22:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 11;
                break;
            case 23:
                this.groups[2].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 6;
                break;
            case 24:
                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 12;
                break;
            case 25:
                this.loadRecord((byte) 4);
                this.itemKind2 = 1;
                this.chapterStep = 6;
                fadeAfter = true;
                break;
            case 26:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 6;
                this.chapterOpen = true;
                this.chapterIndex = 13;
                break;
            case 27:
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 2;
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[9] = 2;
                this.bonusScores[13] = 1;
                this.saveRecord((byte) 4);
                break;
            case 28:
                this.itemKind2 = 1;
                this.chapterStep = 2;
                this.chapterOpen = true;
                this.chapterIndex = 14;
                break;
            case 29:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 2;
                fadeAfter = true;
                break;
            case 30:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 2;
                this.chapterOpen = true;
                this.chapterIndex = 15;
                break;
            case 31:
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[12] = 1;
                this.bonusScores[11] = 2;
                this.saveRecord((byte) 4);
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 7;
                break;
            case 32:
                this.itemKind2 = 1;
                this.chapterStep = 7;
                this.chapterOpen = true;
                this.chapterIndex = 16;
                break;
            case 33:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 7;
                fadeAfter = true;
                break;
            case 34:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 7;
                this.chapterOpen = true;
                this.chapterIndex = 17;
                break;
            case 35:
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 7;
                break;
            case 36:
                this.itemKind2 = 1;
                this.chapterStep = 7;
                this.chapterOpen = true;
                this.chapterIndex = 18;
                break;
            case 37:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 7;
                fadeAfter = true;
                break;
            case 38:
                this.saveRecord((byte) 2);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.saveRecord((byte) 1);
                this.itemKind2 = 1;
                this.chapterStep = 7;
                this.chapterOpen = true;
                this.chapterIndex = 19;
                break;
            case 39:
                this.startAction((byte) 14);
                this.loadRecord((byte) 4);
                this.bonusScores[12] = 1;
                this.bonusScores[8] = 2;
                this.bonusScores[14] = 1;
                this.bonusScores[15] = 1;
                this.groups[2].dirty = true;
                this.groups[1].dirty = true;
                this.groups[0].dirty = true;
                this.groups[5].dirty = true;
                this.groups[4].dirty = true;
                this.groups[6].dirty = true;
                this.groups[7].dirty = true;
                this.itemKind2 = 2;
                this.chapterStep = 5;
                this.saveRecord((byte) 4);
                break;
            case 40:
                this.itemKind2 = 1;
                this.chapterStep = 5;
                this.chapterOpen = true;
                this.chapterIndex = 20;
                break;
            case 41:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 5;
                fadeAfter = true;
                break;
            case 42:
                this.saveRecord((byte) 2);
                this.saveRecord((byte) 1);
                if (GameView.pendingMode == 0) {
                    this.saveRecord((byte) 4);
                }

                this.itemKind2 = 1;
                this.chapterStep = 5;
                this.chapterOpen = true;
                this.chapterIndex = 21;
                break;
            case 43:
                // This is the only case that marks every group rather than fixed slots.
                for (int groupIndex = 0; groupIndex < this.groups.length; ++groupIndex) {
                    this.groups[groupIndex].dirty = true;
                }

                this.itemKind2 = 2;
                this.chapterStep = 4;
                break;
            case 44:
                this.itemKind2 = 1;
                this.chapterStep = 4;
                this.chapterOpen = true;
                this.chapterIndex = 22;
                break;
            case 45:
                this.loadRecord((byte) 4);
                this.itemKind2 = 2;
                this.chapterStep = 4;
                fadeAfter = true;
        }

        // Copied after the switch, so it is 0 for a chapter value with no case.
        this.currentLevel = this.chapterStep;
        if (this.chapterOpen) {
            Battle self = this;
            // chapterIndex + 1 is an int, so it is appended as digits, not as a char. For example,
            // chapterIndex 5 reads "info_dialog6.bmt" and chapterIndex 0 reads "info_dialog1.bmt".
            String dialogText = GameUtil.readText((new StringBuffer()).append("info_dialog").append(self.chapterIndex + 1).append(".bmt").toString());
            // Counts the entries built before a failure. The catch block prints it to show which
            // line of the file broke the load.
            int loadedCount = 0;

            try {
                // Each case sizes the array to its table and fills entry i with line i of the
                // file, with i also passed as the first argument. A dialog file needs at least as
                // many lines as its case reads. In every table here the third argument stays
                // within 1 to 13.
                switch (self.chapterIndex) {
                    case 0:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 1:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 2:
                        self.chapters = new DialogInfo[9];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        break;
                    case 3:
                        self.chapters = new DialogInfo[8];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        break;
                    case 4:
                        self.chapters = new DialogInfo[3];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        break;
                    case 5:
                        self.chapters = new DialogInfo[13];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 3, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        self.chapters[11] = new DialogInfo(11, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 11));
                        ++loadedCount;
                        self.chapters[12] = new DialogInfo(12, self.chapterIndex, (byte) 13, true, (byte) 4, self.readLine(dialogText, 12));
                        ++loadedCount;
                        break;
                    case 6:
                        self.chapters = new DialogInfo[4];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        break;
                    case 7:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 8:
                        self.chapters = new DialogInfo[5];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 8, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 9:
                        self.chapters = new DialogInfo[2];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 11, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 10:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 12, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 11:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 12, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 12:
                        self.chapters = new DialogInfo[2];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 13:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 14:
                        self.chapters = new DialogInfo[11];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 10));
                        ++loadedCount;
                        break;
                    case 15:
                        self.chapters = new DialogInfo[14];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 4, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        self.chapters[7] = new DialogInfo(7, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 7));
                        ++loadedCount;
                        self.chapters[8] = new DialogInfo(8, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 8));
                        ++loadedCount;
                        self.chapters[9] = new DialogInfo(9, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 9));
                        ++loadedCount;
                        self.chapters[10] = new DialogInfo(10, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 10));
                        ++loadedCount;
                        self.chapters[11] = new DialogInfo(11, self.chapterIndex, (byte) 4, true, (byte) 4, self.readLine(dialogText, 11));
                        ++loadedCount;
                        self.chapters[12] = new DialogInfo(12, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 12));
                        ++loadedCount;
                        self.chapters[13] = new DialogInfo(13, self.chapterIndex, (byte) 5, true, (byte) 4, self.readLine(dialogText, 13));
                        ++loadedCount;
                        break;
                    case 16:
                        self.chapters = new DialogInfo[5];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 17:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 9, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        break;
                    case 18:
                        self.chapters = new DialogInfo[2];
                        loadedCount = 0;
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        break;
                    case 19:
                        self.chapters = new DialogInfo[5];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 10, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        break;
                    case 20:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 21:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        break;
                    case 22:
                        self.chapters = new DialogInfo[7];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                        ++loadedCount;
                        self.chapters[6] = new DialogInfo(6, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 6));
                        ++loadedCount;
                        break;
                    case 23:
                        self.chapters = new DialogInfo[6];
                        self.chapters[0] = new DialogInfo(0, self.chapterIndex, (byte) 6, true, (byte) 4, self.readLine(dialogText, 0));
                        ++loadedCount;
                        self.chapters[1] = new DialogInfo(1, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 1));
                        ++loadedCount;
                        self.chapters[2] = new DialogInfo(2, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 2));
                        ++loadedCount;
                        self.chapters[3] = new DialogInfo(3, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 3));
                        ++loadedCount;
                        self.chapters[4] = new DialogInfo(4, self.chapterIndex, (byte) 2, true, (byte) 4, self.readLine(dialogText, 4));
                        ++loadedCount;
                        self.chapters[5] = new DialogInfo(5, self.chapterIndex, (byte) 1, true, (byte) 3, self.readLine(dialogText, 5));
                }
            } catch (Exception ex) {
                System.out.println("Exception in Dialog");
                System.out.println((new StringBuffer()).append("n : ").append(loadedCount).toString());
                System.out.println((new StringBuffer()).append("chaptersDialogIndex : ").append(self.chapterIndex).toString());
                System.out.println((new StringBuffer()).append("bufferItem : ").append(dialogText).toString());
            }

            // Reset before the faces are loaded and page 5 is opened, so the new dialog starts
            // from its first entry.
            this.dialogIndexTotal = 0;
            // The faces must be loaded before loadPage opens the dialog page that shows them.
            this.showDialogFlags();
            this.loadPage((byte) 5);
        } else {
            // A non-dialog chapter unloads the faces of the previous dialog chapter, using the
            // chapters array left by that load.
            this.hideDialogFlags();
        }

        // The fade starts last, after the chapter state and any dialog resources are in place.
        if (fadeAfter) {
            // Chapters 1, 5, 9 and so on up to 45 set fadeAfter. They switch the controller to
            // state 10 with a random second argument.
            this.controller.setStateAndFade((byte) 10, GameUtil.randomInt(5) + 1);
        }

    }

    /**
     * Chapter 45 is the last one. Instead of moving on, it switches the controller to state 12
     * with a fade and leaves chapter at 45. Any other chapter is incremented and configured at
     * once.
     */
    public final void advanceChapter() {
        if (this.chapter == 45) {
            System.out.println("==========================");
            this.controller.setStateAndFade((byte) 12, GameUtil.randomInt(5) + 1);
        } else {
            ++this.chapter;
            this.configureChapter();
        }

        // Printed after both branches, so at the end it still shows 45.
        System.out.println((new StringBuffer()).append("CharpterNext : ").append(this.chapter).toString());
    }

    /**
     * Loads the face resource for each type used in the current dialog. It releases game resources
     * first.
     */
    private void showDialogFlags() {
        this.controller.releaseGame();
        // The 13 slots cover types 1 to 13, with type t at index t - 1. Each type is loaded once,
        // however many lines use it. For example, chapterIndex 4 has types 1, 13 and 1, so only
        // faces 1 and 13 are loaded.
        boolean[] usedTypes = new boolean[13];

        for (int dialogIndex = 0; dialogIndex < this.chapters.length; ++dialogIndex) {
            try {
                // A null entry left by a failed read, or a type outside 1 to 13, lands in the
                // catch. The entry is logged and skipped, so the other faces still load.
                usedTypes[this.chapters[dialogIndex].type - 1] = true;
            } catch (Exception ex) {
                System.out.println((new StringBuffer()).append("isDialog[").append(dialogIndex).append("] == null : ").append(this.chapters[dialogIndex] == null).toString());
            }
        }

        // Resource ids are type numbers, so slot index + 1 is passed back.
        for (int type = 0; type < usedTypes.length; ++type) {
            if (usedTypes[type]) {
                this.controller.loadFaceRes(type + 1);
            }
        }

    }

    /**
     * The unload counterpart of showDialogFlags, with the same 13-slot type mapping. chapters must
     * be non-null here. Nothing is caught in this method, so a null entry or a type outside 1 to
     * 13 stops configureChapter with an exception.
     */
    private void hideDialogFlags() {
        this.controller.unloadDialogRes();
        boolean[] usedTypes = new boolean[13];

        for (int dialogIndex = 0; dialogIndex < this.chapters.length; ++dialogIndex) {
            usedTypes[this.chapters[dialogIndex].type - 1] = true;
        }

        for (int type = 0; type < usedTypes.length; ++type) {
            if (usedTypes[type]) {
                this.controller.unloadFaceRes(type + 1);
            }
        }

    }
}
