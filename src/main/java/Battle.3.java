public final class Battle {
  private GameView controller;
  public int frame;
  public byte kind;
  public int selectedIndex = -1;
  public boolean dirty2;
  public String[][] labels2;
  public byte level2;
  public byte stage;
  public int delay4;
  public int count;
  public int total;
  public boolean enabled;
  public static byte NO_CARD = -1;
  public static byte baseWinValue;
  public boolean busy;
  public boolean[] selected;
  public int cycle;
  public boolean ready;
  public byte actionType;
  public Player[] players;
  private byte[] placedIds;
  public byte currentLevel;
  private byte cursorY;
  public byte cmd;
  public boolean fadeOut;
  public boolean fadeIn;
  private byte[] buffer;
  private int deckRemaining;
  private byte handSize;
  public byte playerCount;
  public byte[] hand;
  public byte rounds;
  public int delay;
  private byte pendingPlayer;
  private boolean allDone;
  public boolean dirty;
  public byte leader;
  public byte lastPlay;
  public int actionCount;
  public byte[] hand2;
  private byte action;
  private byte discard;
  public byte attacker;
  private byte[] bitmap;
  private byte defaultValue;
  public byte selectedTarget;
  public boolean inMenu;
  private int menuTimer;
  public boolean animating;
  private int animTimer;
  public byte current;
  private byte pairSlot;
  public byte bet;
  public byte multiplier;
  public boolean playerLocked;
  private int bestGold;
  public int playerScore;
  private int delay3;
  private int enemyTimer;
  private int bonusTimer;
  private int bonusCount;
  private byte bonusKind;
  public boolean bonusActive;
  private int effectTimer;
  private byte confirmKind;
  private byte confirmLevel;
  public byte actor;
  public byte cursorCol;
  public boolean hasSaved;
  private boolean hasted;
  private boolean blessed;
  public boolean autoMode;
  public byte autoPlayer;
  public byte dialogLine;
  private byte counter;
  private boolean dialogDirty;
  public byte[] dialogBytes;
  public byte[] backup;
  public byte chosenCard;
  public int[] bonusScores;
  private boolean itemDirty;

  /**
   * Seats other than 0 load a face and take sprites[type - 1], so type counts from 1. Type must be
   * 1 to 13, or buffer stays null and buffer.length below throws.
   */
  private void setPlayer(byte id, byte type) {

    if ( id != 0 ) {
      System.out.println(new StringBuffer("t in setPlayer : ").append(type).toString());
      this.controller.loadFaceRes(type);
      try {
         this.players[id].mode = type;
         this.players[id].view = this.controller.sprites[type - 1];
         this.players[id].visible = true;
      }
      catch(Exception e){
        System.out.println(new StringBuffer("Exception in setPlayer id : ").append(id).toString());
      }
    }

    this.players[id].mode = type;

    int i = 0;
    int j = 0;
    byte[] buffer = null;
    switch(id) {
      // Seat 1 is drawn at (210, 210) and turned to orientation 4. Seat 2 is at (30, 210). Seat 0
      // keeps (0, 0).
      case 1:
        j = i = 210;
        players[id].view.setOrientation((byte)4);
        break;
      case 2:
        j = 210;
        i = 30;
        break;
    }

      // starting table entries for each player type
      switch (type)
      {
        case 1: {
          buffer = new byte [1];
          buffer[0] = 1;
          break;
        }
        case 2: {
          buffer = new byte [1];
          buffer[0] = 9;
          break;
        }

        case 3: {
          buffer = new byte [1];
          buffer[0] = 11;
          break;
        }
        case 4: {
          buffer = new byte [1];
          buffer[0] = 6;
          break;
        }
  case 5:{
    buffer = new byte [1];
    buffer[0] = 15;
    break;
  }
  case 6: {
          buffer = new byte [1];
          buffer[0] = 13;
          break;
        }

        case 7: {
          buffer = new byte [1];
          buffer[0] = 5;
          break;
        }
        case 8: {
          buffer = new byte [1];
          buffer[0] = 14;
          break;
        }


        case 9: {
          buffer = new byte [1];
          buffer[0] = 12;
          break;
        }

        case 10: {
          buffer = new byte [2];
          buffer[0] = 7;
          buffer[1] = 8;
          break;
        }

        case 11: {
          buffer = new byte [1];
          buffer[0] = 2;
          break;
        }

        case 12 : {
          buffer = new byte [1];
          buffer[0] = 3;
          break;
        }

        case 13: {
          buffer = new byte [1];
          buffer[0] = 10;
        }
      }

      // Scores start zeroed and match buffer in length. Only seat 0 replaces both arrays below.
      byte[] buffer3 = new byte[ buffer.length ];


      if(GameView.pendingMode == 1 ){

        if(id == 0){

          // This save runs only while itemDirty is false. The flag is set just after, so later
          // calls skip it.
          if(!itemDirty)saveRecord((byte)4);

          System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
       
          // the entries of this type are marked with 99
          for( int ii = 0; ii < buffer.length; ii++ ){
            // Entries are counted from 1, so entry 1 marks bonusScores[0].
            bonusScores[ buffer[ii]-1 ] = 99;
            
          }
          
          itemDirty = true;

        int ojcount = 0;

        // bonusScores must hold at least 16 slots. Seat 0's tables become every slot with a
        // positive score. For example, slot 0 = 99 and slot 5 = 3 give buffer {1, 6} and buffer3
        // {99, 3}.
        for(int ii=0; ii<16; ii++){
          if(bonusScores[ii] > 0)ojcount++;
        }

          buffer = new byte[ojcount];
          buffer3 = new byte[ojcount];

          int count1 = 0;

          for(int ii=0; ii<16; ii++){
            if(bonusScores[ii] > 0 ){
              buffer[count1] = (byte)(ii+1);
              buffer3[count1] = (byte)bonusScores[ii];
              count1++;

              
            }
          }


        }

      }else{

        if(id == 0){

        int ojcount = 0;

        for(int ii=0; ii<16; ii++){
          if(bonusScores[ii] > 0)ojcount++;
        }

          buffer = new byte[ojcount];
          buffer3 = new byte[ojcount];

          int count1 = 0;

          for(int ii=0; ii<16; ii++){
            if(bonusScores[ii] > 0 ){
              buffer[count1] = (byte)(ii+1);
              buffer3[count1] = (byte)bonusScores[ii];
              count1++;             
            }
          }


        }
      }
      


    // allocate must run before setTables, and the player starts in mode 0.
    this.players[id].drawX = i;
    this.players[id].drawY = j;
    this.players[id].allocate();
    this.players[id].setTables(buffer,buffer3);
    this.players[id].setMode((byte)0);
  }

  public final void setCursor(int i, int j) {
    int k = i;
    // Levels below 5 share place resource 1. Higher ones shift down by 3, so 5 gives 2 and 7 gives
    // 4.
    if(k < 5) {
      k = 1;
    } else {
      k = i-3;
    }
    this.controller.loadPlaceRes(k,j);

    this.currentLevel = (byte) i;
    this.cursorY = (byte)j;
  }

  /**
   * cmd is set only at the end, so code run from inside this switch still sees the previous state.
   */
  public final void changeState(byte state) {
    this.kind = 0;
    this.controller.unloadScoreRes();
    this.playerLocked = false;
    this.controller.stepTimer = 0;
    this.controller.stepIndex = 0;
    this.busy = false;
    this.dialogDirty = true;

    int i;
    byte chosen;
    byte p;
    

    switch(state) {
      case 0:
        this.bonusActive = false;
        this.animating = false;
        this.inMenu = false;
        for(i = 0; i < this.hand.length; i++)
          this.hand[i] = 0;
        for(i = 0; i < this.bitmap.length; i++)
          this.bitmap[i] = 0;
        this.defaultValue = 17;
        this.hand2 = null;
        this.action = 0;
        this.attacker = -1;
        this.selectedTarget = -1;
        this.lastPlay = -1;
        this.bet = 0;
        this.multiplier = 1;
        this.rounds = 0;
        this.cycle = 0;
        this.bonusKind = 1;
        this.effectTimer = 0;
        // Leader -1 means no previous round, so a random seat opens. Otherwise the turn moves one
        // seat on and the leader is cleared.
        if(this.leader == -1) {
          this.current = (byte) GameUtil.randomInt((int) this.playerCount);
        } else {
          this.current = rotateIndex((int) this.current);
          this.leader = -1;
        }
        this.confirmLevel = 0;
        this.actor = 0;
        this.cursorCol = 0;
        this.hasSaved = false;
        this.hasted = false;
        this.autoMode = false;
        this.autoPlayer = 0;
        this.counter = 0;
        this.blessed = false;
        this.dialogDirty = false;
        this.dialogLine = 0;
        this.dialogBytes = null;
        this.backup = null;
        this.chosenCard = 0;
        for(i = 0; i < this.playerCount; i++) {
          this.players[i].paused = false;
          this.players[i].pos = 0;
        }
        break;
      case 1:
        // Cards left after the players' hands and the hand are dealt.
        this.controller.cardTotal = this.buffer.length - this.hand.length;
        this.controller.cardIndex = 0;
        shuffleDeck();
        break;
      case 2 :
      case 4 :
      case 6 :
        for(i = 0; i < this.playerCount; i++){

          buildHistogram((byte) i );
          buildShapeTables((byte) i );
        }
        this.actionCount = 0;
        if(state == 4) {
               
          // The last bidder becomes both leader and current player.
          chosen = this.pendingPlayer;
          this.dirty = false;
          this.pendingPlayer = -1;
          this.delay = 0;
          this.leader = chosen;
          this.current = chosen;
          // the chosen player takes the remaining hand cards
          byte[] hand3 = new byte[this.players[chosen].buffer.length + this.hand.length];
          System.arraycopy(this.players[chosen].buffer, 0, hand3, 0, this.players[chosen].buffer.length);
          // The leader's own cards come first, then the hand cards. For example, 17 own cards plus
          // 3 give 20, and indices 17 to 19 come from hand[0] to hand[2].
          for(i = this.players[chosen].buffer.length; i < hand3.length; i++)
            hand3[i] = this.hand[ i - this.players[chosen].buffer.length ];
          this.players[chosen].setData(hand3);
          buildHistogram( (byte)chosen);
          for(p = 0;  p < this.playerCount;  p++) {
            buildShapeTables( (byte)p );
            this.players[p].queue = null;
            this.players[p].flags = null;
            byte[] list;

            // The leader's queue lists every other seat. Every other seat's queue holds only the
            // leader.
            if( (byte) p == this.leader){

              int count1 = 0;
              int myleader = this.leader;
              int pcount = this.playerCount-1;

              list = new byte[pcount];

              int active = 0;
              for(active = 0; active<this.playerCount; active++){
                if( (byte)active != (byte)myleader){
                  list[count1] = (byte)active;
                  count1++;
                }
              }

            }else{

              list = new byte[1];
              
              list[0] =  this.leader;

            }

            this.players[p].queue = list;



            byte[] list1;

            // Non-leaders get flags listing every non-leader, themselves included. The leader gets
            // null, so isTargetable and hasTargetBelow are false for it.
            if( (byte) p != this.leader){

              int other = 0;
              int active = 0;
              int invite = this.playerCount-1;

              list1 = new byte[invite];

              for(other = 0; other<this.playerCount; other++){
                if( (byte)other != (byte)this.leader){
                  list1[active] = (byte)other;
                  active++;
                }
              }

            }else{

              list1 = null;

            } 

            this.players[p].flags = list1;

          }

          // Seat 0 needs a selection array sized to its new card count. Other seats start their
          // timed menu.
          if(chosen == 0) {
            this.selected = null;
            this.selected = new boolean[this.players[0].buffer.length];
            this.cycle = 0;
          } else {
            beginMenu();
          }
          this.players[chosen].setMode((byte)2);
        }
        break;
      case 3:
        if(this.blessed) {
          // Only confirmKind 1 passes the turn to actor.
          switch(this.confirmKind){
            case 1: 
                this.current = this.actor;
                break;
          }
          this.actor = -1;
          this.blessed = false;
        }
        this.allDone = false;
        this.delay = 4;
        if(this.current != 0) {
          beginMenu();
        }
        break;
      case 7:
        // This path sets modes for seats 1 and up only, and no stake is settled.
        if(this.hasted == true ) {
          for(p = 1;  p < this.playerCount;  p++) {
            if( (byte)p != this.lastPlay && !isTargetable((byte)p, (byte)this.lastPlay)) {
              this.players[p].setMode((byte)2);
            } else {
              this.players[p].setMode((byte)3);
            }
          }

          this.hasted = false;
        } else {
          if(this.lastPlay == this.leader) {
            for(i = 0; i < this.playerCount; i++) {
              if(this.lastPlay == (byte)i) {
                this.players[i].setMode((byte)2);
              } else {
                this.players[i].setMode((byte)3);
              }
            }

          } else {
            for(i = 0; i < this.playerCount; i++) {
              if( i != (byte) this.leader) {
                this.players[i].setMode((byte)2);
              } else {
                this.players[i].setMode((byte)3);
              }
            }

          }
  
          chosen = this.lastPlay ;

          int i1;
          int total;

          // Each non-leader stakes bet * multiplier, and the leader stakes that times the other
          // seats. With bet 2, multiplier 2 and 3 players, this is 4 and 8. The sum is always
          // zero. The timer is scaled by playerScore, but counter is not.
          i1=(((this.bet*this.multiplier)));
          total=((this.bet *this.multiplier))*(this.playerCount-1);


          // the leader settles the stake against every other player
          if(chosen == this.leader) {

            for(int j = 0; j < this.playerCount; j++)
            {


              if( j != (byte) this.leader ){
              
                this.players[j].timer -= (i1)*this.playerScore;
                this.players[j].counter -= (i1);
              }

            }
            this.players[this.leader].timer += (total)*this.playerScore;
            this.players[this.leader].counter += (total);

          } else {


            this.players[this.leader].timer -= (total)*this.playerScore;
            this.players[this.leader].counter -= (total);

            for(i = 0; i < this.playerCount; i++)
            {

              if( i != (byte) this.leader ){
              
                this.players[i].timer += (i1)*this.playerScore;
                this.players[i].counter += (i1);
              }

            }

          }
  

          // These reads need at least three players and a placedIds of two or more.
          this.delay3 = this.players[0].timer;
          this.enemyTimer = this.players[1].timer;
          this.bonusTimer = this.players[2].timer;
          this.bonusCount = this.placedIds[1];


          System.out.println(new StringBuffer("Gold : ").append(this.delay3).toString());
          System.out.println(new StringBuffer("Enemy1Gold : ").append(this.enemyTimer).toString());
          System.out.println(new StringBuffer("Enemy2Gold : ").append(this.bonusTimer).toString());
          System.out.println(new StringBuffer("enemy2 : ").append(this.bonusCount).toString());

          if( this.lastPlay != this.leader ){
          }

        }
        this.kind = 0;
        this.controller.loadScoreRes();
        this.playerLocked = true;

        this.controller.stepTimer = 0;
        this.controller.stepIndex = 0;

        fadeOut = false;

        // If seat 0 is at or below zero, only fadeOut is set. If seat 0 is positive and some
        // opponent is at or below zero, both are set. Otherwise fadeIn keeps its earlier value.
        if(this.players[0].timer > 0){

           for(i = 1;  i < this.playerCount;  i++) {

            if(this.players[i].timer <= 0){


              fadeIn = true;
              fadeOut = true;

              break;

            }

          }

        }else{


          fadeIn = false;
          fadeOut = true;

        }

        if(this.players[0].timer > bestGold){

          bestGold = this.players[0].timer;

        }

        break;
    }

    this.cmd = state;
  }

  private void shuffleDeck() {
    // Cards are numbered from 1 and stored as bytes, so the deck can hold at most 127.
    for(byte card = 1; card < this.buffer.length + 1; card += 1) {
      this.buffer[card - 1] = card;
    }
    this.deckRemaining = this.buffer.length;
    byte[][] info = new byte[this.playerCount][this.handSize];
    // One card goes to each player per pass. A random pick is replaced by the last undealt card,
    // so undealt cards always sit in slots 0 to deckRemaining - 1.
    for(int i = 0; i < this.handSize; i++) {
      for(int j = 0; j < this.playerCount; j++) {
        int k = GameUtil.randomInt(this.deckRemaining);
        info[j][i] = this.buffer[k];
        this.buffer[k] = this.buffer[this.deckRemaining - 1];
        this.deckRemaining -= 1;
      }
    }

    for(byte p = 0; p < this.playerCount; p += 1) {
      this.players[p].setData(info[p]);
    }
    // The hand takes the first undealt slots. This needs buffer.length >= playerCount * handSize +
    // hand.length.
    for(int i = 0; i < this.hand.length; i ++) {
      this.hand[i] = this.buffer[i];
      this.deckRemaining -= 1;
    }
    this.selected = new boolean[this.players[0].buffer.length];
    groupCards(( byte) 1, this.hand, 0, this.hand.length);
  }

  private void recordAction(byte playerIndex, int action) {
    this.players[ playerIndex ].subPhase = (byte)action;
    // Action 0 passes and leaves the bet as it was. A higher bid waits less: bet 1 gives delay 3
    // and bet 3 gives delay 1.
    if(action > 0) {
      this.bet = (byte)action;
      this.pendingPlayer = playerIndex;
      this.delay =  (4 - this.bet);
    }
    // A bid of 3 ends bidding at once.
    if(action == 3) {
      this.allDone = true;
    }
    // The check runs before the increment, so with 3 players the third action ends bidding.
    if(this.allDone == false && this.actionCount == this.playerCount - 1) {
      this.allDone = true;
    }
    this.actionCount += 1;
    this.dirty = true;
  }

  private void startAnimation() {
    this.busy = true;
    this.animating = true;
    this.animTimer = 0;
  }

  public final void updateAnimation() {
    if(this.animating) {
      // The check runs before the increment, so the animation ends on the 12th update.
      if(this.animTimer > 10) {
        this.animating = false;
        this.selectedTarget = -1;
        advanceState();
      }

      this.animTimer += 1;
    }
  }

  public final void advanceState() {
    this.dialogDirty = true;
    // pairSlot keeps the seat that just acted.
    this.pairSlot = this.current;
    this.current = rotateIndex((int) this.current);
    // In states 2, 4 and 6 only the turn moves, and no menu or play reset follows.
    if( this.cmd != 2 && this.cmd != 4 && this.cmd != 6) {
      // The turn is back with the attacker, so setLastCards is called with null.
      if(this.current == this.attacker) {
        setLastCards((byte[])null);
      }
      if(this.current != 0) {
        this.busy = true;
        beginMenu();
      }else{
        this.busy = false;
        this.effectTimer = 0;
      }
    }
    if(this.cmd == 3 ) {
      this.dirty = false;
    }
  }

  private void beginMenu() {
    this.inMenu = true;
    this.bonusActive = true;
    this.menuTimer = 0;
  }

  private void endMenu() {
    this.inMenu = false;
    this.selectedTarget = -1;
    // Seat 0 waits for input. Only the other seats advance on their own.
    if(this.current != 0) {
      advanceState();
    }
  }

  public final void updateMenu() {
    if(this.inMenu) {
      // Like the animation, the menu ends on its 12th update.
      if(this.menuTimer > 10) {
        if(this.cmd == 3) {
          if(this.allDone == true) {

            // Bidding ended with no bid, so the cards are dealt again through state 1.
            if(this.bet == 0){

            changeState((byte)1);

            }else{

            changeState((byte)4);
              
            }
            
          } else {
            endMenu();
          }
        } else {
          endMenu();
        }
      }

      this.menuTimer += 1;
    }
  }

  // next of the three seats, in turn order
  public static byte rotateIndex(int index) {
    byte next = 0;
    switch(index) {
      case 0:
        next = 1;
        break;
      case 1:
        next = 2;
        break;
      case 2:
        next = 0;
    }
    return next;
  }

  private boolean isTargetable(byte player, byte target) {
    boolean found = false;
    if(this.players[ player ].flags != null) {
      for(int i = 0; i < this.players[ player ].flags.length; i++) {
        if(target == this.players[ player ].flags[i]) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  private boolean hasTargetBelow(byte player, int limit) {
    boolean found = false;
    if(this.players[ player ].flags != null) {
      for(int i = 0; i < this.players[ player ].flags.length; i++) {
        // This compares each listed seat's length field with limit.
        if(this.players[ this.players[ player ].flags[i] ].length < limit) {
          found = true;
          break;
        }
      }
    }

    return found;
  }

  private boolean isInOwnList(byte player, byte target) {
    boolean found = false;
    if(this.players[ player ].queue != null) {
      for(int i = 0; i < this.players[ player ].queue.length; i++) {
        if(target == this.players[player].queue[i]) {
          found = true;
          break;
        }
      }
    }
    
    return found;
  }

  private boolean hasAllyBelow(byte player, int limit) {
    boolean found = false;
    if(this.players[ player ].queue != null) {
      for(int i = 0; i < this.players[ player ].queue.length; i++) {
        if(this.players[ this.players[player].queue[i] ].length < limit) {
          found = true;
          break;
        }
      }
    } 
    return found;
  }

  private void selectPlayer(byte target) { 
    this.selectedTarget = target;
    this.players[target].stepB = this.action;
    this.players[target].stepC = this.discard;


    // A paused target with pos at or below 0 gains 2 and stays paused. Otherwise it resumes.
    // Either way, auto-mode counting is skipped.
    if( this.players[target].paused ){

      if(this.players[target].pos <= 0){
        this.players[target].pos++;
        this.players[target].pos++;

      }else
      {
        this.players[target].paused = false;
      }

      
            return;
    }


    if(this.autoMode) {
      // Auto mode ends on the (playerCount - 1)th counted pick. With 3 players, that is the
      // second.
      if(this.counter >= this.playerCount - 2) {
        this.counter = 0;
        this.autoPlayer = 0;
        this.autoMode = false;
      } else {
        this.counter += 1;
      }
    }
  }
}
