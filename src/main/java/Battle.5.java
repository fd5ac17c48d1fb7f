public final class Battle {
   public int frame;
   public byte kind;
   public int selectedIndex = -1;
   public boolean ready;
   public String[][] labels2;
   public int count;
   public boolean dirty2;
   public static byte baseWinValue;
   public static byte altWinValue;
   public static boolean initialized;
   public byte phase2;
   public boolean busy;
   public byte menuMode;
   public boolean[] selected;
   public int cycle;
   public boolean declared;
   public byte actionType;
   public byte actionSteps;
   public byte actionFrame;
   public String[] labels;
   public GameState[] players;
   public StageLayout[] groups;
   public byte currentLevel;
   public byte cmd;
   public byte humanPlayer;
   private byte action;
   private byte discard;
   /**
    * shouldTakeSlot treats -1 as having no attacker.
    */
   public byte attacker;
   private byte pairSlot;
   private byte bonusLevel;
   private boolean pendingFlag;

   /**
    * Decides whether player takes the slot; the checks run in order and the first that matches
    * decides, so reordering them changes the result.
    */
   private boolean shouldTakeSlot(byte player) {
      boolean result = false;
      // With no attacker the player always takes, and marks isLastCard when fewer than 3 plays
      // remain.
      if (attacker == -1) {
         if (players[player].remaining < 3) {
            players[player].isLastCard = true;
         }

         result = true;
      } else {
         // A single remaining play is always taken, before any of the refusals below.
         if (players[player].remaining == 1) {
            players[player].isLastCard = true;
            return true;
         }

         if (isTargetable(player, attacker) && !hasAllyBelow(player, bonusLevel) && (action > 5 || (action == 5 || action == 4) && discard > 9 || players[attacker].length < bonusLevel)) {
            return false;
         }

         if (attacker == humanPlayer && isTargetable(player, rotateIndex(player)) && hasTargetBelow(player, bonusLevel) && players[attacker].length >= bonusLevel && discard < 13 && players[rotateIndex(player)].stepB == action && players[rotateIndex(player)].stepC < discard) {
            return false;
         }

         // If the attacker is in the player's own list and an ally is below bonusLevel, the player
         // takes.
         if (isInOwnList(player, attacker) && hasAllyBelow(player, bonusLevel)) {
            players[player].isLastCard = true;
            return true;
         }

         if (players[player].remaining < 3 && (isInOwnList(player, attacker) || !hasTargetBelow(player, bonusLevel))) {
            players[player].isLastCard = true;
            return true;
         }

         if (isTargetable(player, attacker) && isInOwnList(player, rotateIndex(player)) && players[rotateIndex(player)].length < bonusLevel && isTargetable(player, attacker) && discard < 13 && (action != 1 || action == 1 && players[player].hFromLeft != 17)) {
            players[player].isLastCard = true;
            return true;
         }

         if (isTargetable(player, attacker) && pairSlot == humanPlayer && (players[attacker].length < bonusLevel || discard > 9)) {
            return false;
         }

         // Fallback: take when the attacker is in the own list, when fewer than 3 plays remain, or
         // when discard is below 13.
         if (isInOwnList(player, attacker)) {
            result = true;
         } else if (players[player].remaining < 3) {
            players[player].isLastCard = true;
            result = true;
         } else if (discard < 13) {
            result = true;
         }
      }

      return result;
   }

   /**
    * history[r - 3] counts the cards of rank r, so rank 3 lands in slot 0 and rank 17 in slot 14;
    * rankOf must never return less than 3.
    */
   private void buildHistogram(byte player) {
      for(int i = 0; i < players[player].history.length; ++i) {
         players[player].history[i] = 0;
      }

      for(int i = 0; i < players[player].length; ++i) {
         ++players[player].history[rankOf(players[player].buffer[i]) - 3];
      }

   }

   /**
    * Splits the hand into runs and same-rank groups, then sets bOMBs, canUnload, counts, groups
    * and the play estimate in remaining.
    */
   private void buildShapeTables(byte player) {
      arrangeGroup(player, (byte)1);
      players[player].canUnload = false;

      // hand strength score
      int score = 0;
      for(int rank = 0; rank < players[player].history.length; ++rank) {
         if (players[player].history[rank] == 4) {
            score += 4;
         } else if (players[player].history[rank] == 3) {
            score += 2;
         }
      }

      if (players[player].history[14] > 0) {
         score += 4;
      }

      if (players[player].history[13] > 0) {
         score += 3;
      }

      if (players[player].history[12] > 0 && players[player].history[12] < 4) {
         score += players[player].history[12] << 1;
      }

      // counts[] still holds the values from the previous call here, because it is only recomputed
      // further down.
      int total = score + 2 * players[player].counts[0] + 3 * players[player].counts[1];
      players[player].bOMBs = (byte)total;
      if (players[player].history[14] == 1 && players[player].history[13] == 1) {
         players[player].canUnload = true;
      }

      for(int row = 0; row < players[player].rows.length; ++row) {
         for(int col = 0; col < players[player].rows[row].length; ++col) {
            players[player].rows[row][col] = 0;
         }
      }

      // consecutive triples
      for(int rank = 0; rank < 12; ++rank) {
         // Only runs of at least two ranks with exactly three cards each go into rows[2]; rank 11
         // is the highest rank a run can use.
         if (players[player].history[rank] == 3) {
            int start = rank;
            int end = rank;

            for(int next = rank + 1; next < 12; ++next) {
               if (players[player].history[next] != 3) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            if (end - start > 0) {
               for(int k = start; k <= end; ++k) {
                  players[player].rows[2][k] = players[player].history[k];
               }

               // Setting rank to end + 1 and then incrementing also skips end + 1, which cannot
               // start a run because its count is not 3.
               rank = end + 1;
            }
         }
      }

      // consecutive pairs
      for(int rank = 0; rank < 12; ++rank) {
         if ((players[player].history[rank] == 2 || players[player].history[rank] == 3) && players[player].rows[2][rank] == 0) {
            int start = rank;
            int end = rank;
            int trimStart = 0;
            int trimEnd = 0;

            for(int next = rank + 1; next < 12; ++next) {
               // A rank with three cards may only extend a pair run while the run spans at most
               // three ranks and next + 3 stays within 10; a rank with four cards always ends the
               // run.
               if (players[player].history[next] < 2 || players[player].history[next] == 4 || players[player].rows[2][next] > 0 || players[player].history[next] > 2 && (next - start > 2 || next + 3 > 10)) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            if (end - start > 1) {
               // A start rank holding three cards is dropped from a pair run when more than three
               // ranks would remain.
               if (rank == start && players[player].history[start] > 2 && end - start - 2 > 0) {
                  ++trimStart;
               }

               if (rank == end && players[player].history[end] > 2 && end - (start + trimStart) - 2 > 0) {
                  ++trimEnd;
               }

               for(int k = start + trimStart; k <= end - trimEnd; ++k) {
                  players[player].rows[1][k] = players[player].history[k];
               }

               rank = end - trimEnd + 1;
            }
         }
      }

      // straights
      for(int rank = 0; rank < 12; ++rank) {
         if (players[player].history[rank] > 0 && players[player].rows[1][rank] == 0 && players[player].rows[2][rank] == 0) {
            int start = rank;
            int end = rank;
            int singles = 0;
            int trimStart = 0;
            int trimEnd = 0;
            if (players[player].history[rank] == 1) {
               ++singles;
            }

            for(int next = rank + 1; next < 12; ++next) {
               if (players[player].history[next] == 1) {
                  ++singles;
               }

               if (players[player].history[next] == 0 || players[player].rows[2][next] > 0 || players[player].rows[1][next] > 0 || players[player].history[next] > 2 && next - start > 4) {
                  end = next - 1;
                  break;
               }

               if (next == 11) {
                  end = 11;
                  break;
               }
            }

            // Shift binds tighter than the comparison, so this reads singles > ((end - start) >>
            // 1); a five-rank run (end - start = 4) needs at least 3 single cards.
            if (end - start > 3 && singles > end - start >> 1) {
               // An end rank with more than one card is trimmed only if the straight would still
               // keep at least five ranks.
               if (players[player].history[start] > 1 && end - start - 4 > 0) {
                  ++trimStart;
               }

               if (players[player].history[end] > 1 && end - (start + trimStart) - 4 > 0) {
                  ++trimEnd;
               }

               for(int k = start + trimStart; k <= end - trimEnd; ++k) {
                  players[player].rows[0][k] = players[player].history[k];
               }

               rank = end - trimEnd + 1;
            }
         }
      }

      for(int row = 0; row < 3; ++row) {
         players[player].counts[row] = 0;

         // Counts each run once, at the first empty column after it.
         for(int col = 1; col < 12; ++col) {
            if (players[player].rows[row][col] == 0 && players[player].rows[row][col - 1] > 0) {
               ++players[player].counts[row];
            }
         }
      }

      // cards left over from the runs
      int singleCount = 0;
      int pairCount = 0;

      for(int rank = 0; rank < 12; ++rank) {
         // A straight rank holding 2 or 4 cards, or a pair-run rank holding 3, gives one card back
         // as a single; a straight rank holding 3 gives two cards back as a pair.
         if (players[player].rows[0][rank] == 2 || players[player].rows[0][rank] == 4 || players[player].rows[1][rank] == 3) {
            ++singleCount;
         }

         if (players[player].rows[0][rank] == 3) {
            pairCount += 2;
         }
      }

      players[player].pairs[0] = null;
      players[player].pairs[1] = null;
      if (singleCount != 0 || pairCount != 0) {
         if (singleCount > 0) {
            players[player].pairs[0] = new byte[singleCount];
         }

         if (pairCount > 0) {
            players[player].pairs[1] = new byte[pairCount];
         }

         int singleIndex = 0;
         int pairIndex = 0;

         for(int rank = 0; rank < 12; ++rank) {
            if (players[player].rows[0][rank] == 2 || players[player].rows[0][rank] == 4 || players[player].rows[1][rank] == 3) {
               players[player].pairs[0][singleIndex] = findCard(player, rank + 3, 0);
               ++singleIndex;
            }

            if (players[player].rows[0][rank] == 3) {
               players[player].pairs[1][pairIndex] = findCard(player, rank + 3, 0);
               players[player].pairs[1][pairIndex + 1] = findCard(player, rank + 3, 1);
               pairIndex += 2;
            }
         }
      }

      // group the remaining cards by equal rank
      int cardCount = players[player].length;
      byte[] collected = new byte[cardCount];
      boolean[] used = new boolean[cardCount];
      int filled = 0;
      int groupStart = 0;

      for(int i = 0; i < players[player].groups.length; ++i) {
         players[player].groups[i] = null;
      }

      for(int size = 3; size > 0; --size) {
         // size is one less than the group length: pass 3 collects fours, pass 2 threes, pass 1
         // pairs, and groups[size] stores each result.
         for(int i = 0; i < cardCount - size; ++i) {
            if (!used[i]) {
               boolean take = true;
               int rankIndex;
               // Ranks at index 12 and above are never placed in a run, so they always stay
               // eligible for a group.
               if ((rankIndex = rankOf(players[player].buffer[i]) - 3) < 12 && (players[player].rows[0][rankIndex] > 0 || players[player].rows[1][rankIndex] > 0 || players[player].rows[2][rankIndex] > 0)) {
                  take = false;
               }

               // Comparing only the two ends of the span is enough only while equal ranks sit next
               // to each other in buffer.
               if (take && rankOf(players[player].buffer[i]) != rankOf(players[player].buffer[i + size])) {
                  take = false;
               }

               if (take && players[player].history[rankIndex] > 4) {
                  take = false;
               }

               if (take) {
                  for(int k = 0; k < size + 1; ++k) {
                     collected[filled] = players[player].buffer[k + i];
                     used[k + i] = true;
                     ++filled;
                  }
               }
            }
         }

         if (filled - groupStart != 0) {
            players[player].groups[size] = new byte[filled - groupStart];
            System.arraycopy(collected, groupStart, players[player].groups[size], 0, filled - groupStart);
         }

         groupStart = filled;
      }

      for(int i = 0; i < cardCount; ++i) {
         if (!used[i]) {
            boolean take = true;
            int rankIndex;
            if ((rankIndex = rankOf(players[player].buffer[i]) - 3) < 12 && (players[player].rows[0][rankIndex] > 0 || players[player].rows[1][rankIndex] > 0 || players[player].rows[2][rankIndex] > 0)) {
               take = false;
            }

            if (take && players[player].history[rankIndex] > 4) {
               take = false;
            }

            if (take) {
               collected[filled] = players[player].buffer[i];
               ++filled;
            }
         }
      }

      if (filled - groupStart != 0) {
         players[player].groups[0] = new byte[filled - groupStart];
         System.arraycopy(collected, groupStart, players[player].groups[0], 0, filled - groupStart);
      }

      // Leftover singles join groups[0] and leftover pairs join groups[1]; groupCards is applied
      // again to the merged array.
      for(int i = 0; i < players[player].pairs.length; ++i) {
         if (players[player].pairs[i] != null) {
            if (players[player].groups[i] != null) {
               byte[] merged = new byte[players[player].groups[i].length + players[player].pairs[i].length];
               System.arraycopy(players[player].groups[i], 0, merged, 0, players[player].groups[i].length);

               for(int k = players[player].groups[i].length; k < merged.length; ++k) {
                  merged[k] = players[player].pairs[i][k - players[player].groups[i].length];
               }

               players[player].groups[i] = null;
               players[player].groups[i] = new byte[merged.length];
               System.arraycopy(merged, 0, players[player].groups[i], 0, merged.length);
               groupCards((byte)1, players[player].groups[i], 0, players[player].groups[i].length);
            } else {
               players[player].groups[i] = null;
               players[player].groups[i] = new byte[players[player].pairs[i].length];
               System.arraycopy(players[player].pairs[i], 0, players[player].groups[i], 0, players[player].pairs[i].length);
               groupCards((byte)1, players[player].groups[i], 0, players[player].groups[i].length);
            }
         }
      }

      // number of plays needed to empty the hand
      int singles = 0;
      int pairSets = 0;
      int triples = 0;
      int quads = 0;
      if (players[player].groups[0] != null) {
         singles = players[player].groups[0].length;
      }

      if (players[player].groups[1] != null) {
         pairSets = players[player].groups[1].length / 2;
      }

      if (players[player].groups[2] != null) {
         triples = players[player].groups[2].length / 3;
      }

      if (players[player].groups[3] != null) {
         quads = players[player].groups[3].length / 4;
      }

      // Each quad, triple, pair and single is one play and each straight or pair run one more;
      // triple runs are subtracted.
      players[player].remaining = quads + triples + pairSets + singles + players[player].counts[0] + players[player].counts[1] - players[player].counts[2];
      if (!players[player].canUnload && singles + pairSets > 0) {
         // Every triple can carry one single or pair, so min(triples, singles + pairSets) plays
         // are saved. For 2 singles, 1 pair and 1 triple: 4 plays, minus 1, gives 3.
         if (singles + pairSets >= triples) {
            players[player].remaining -= triples;
         } else {
            players[player].remaining -= singles + pairSets;
         }
      }

      // With canUnload both top ranks count as a single play.
      if (players[player].canUnload) {
         --players[player].remaining;
      }

      players[player].hFromLeft = 0;
      players[player].lives = 0;
      players[player].bonus = 0;
      players[player].leftTemp = 0;
      players[player].hits = 0;
      players[player].wait = 0;
      byte lastSingle = 0;
      byte firstSingle = 0;
      byte lastPair = 0;
      byte firstPair = 0;
      if (players[player].groups[0] != null) {
         lastSingle = rankOf(players[player].groups[0][players[player].groups[0].length - 1]);
         firstSingle = rankOf(players[player].groups[0][0]);
      }

      if (players[player].groups[1] != null) {
         lastPair = rankOf(players[player].groups[1][players[player].groups[1].length - 1]);
         firstPair = rankOf(players[player].groups[1][0]);
      }

      // A missing group leaves its rank at 0, so with no pairs the singles side is taken here.
      if (firstSingle >= firstPair) {
         players[player].hFromLeft = firstSingle;
         players[player].leftTemp = 1;
      } else {
         players[player].hFromLeft = firstPair;
         players[player].leftTemp = 2;
      }

      // With no singles, lastSingle stays 0, so lives becomes 0 and bonus 1.
      if (lastSingle <= lastPair) {
         players[player].lives = lastSingle;
         players[player].bonus = 1;
      } else {
         players[player].lives = lastPair;
         players[player].bonus = 2;
      }

      // hits and wait, counting the single and paired ranks from index 0 to 10, are filled only
      // for player 0.
      if (player == 0) {
         for(int rank = 0; rank <= 10; ++rank) {
            if (players[player].history[rank] == 1) {
               ++players[player].hits;
            } else if (players[player].history[rank] == 2) {
               ++players[player].wait;
            }
         }
      }
   }
}
