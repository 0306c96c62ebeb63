import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Screen that drives the menu pages through input and per-tick state. The static screenState picks
 * the page and menuState picks the step within it. Other classes read and write both statics, so a
 * value set here takes effect on the next tick, wherever it was written.
 */
public class GameScreen2 implements Screen {
   GameScreen game;
   Image bannerImage;
   Image baseImage;
   byte headIndex;
   byte baseIndex;
   byte gender;
   byte[] keyStates;
   public static byte screenState;
   public static byte menuState;
   int contentHeight3;
   int footerHeight;
   int attrRowHeight;
   byte cursorRow;
   byte cursorIndex;
   byte listOffset;
   byte pageIndex;
   byte actionCursor;
   byte cellCol;
   byte scrollOffset;
   byte gridCol;
   byte gridRow;
   byte bonusIndex;
   public static byte assistIndex;
   byte menuLevel;
   byte animTick;
   ItemTable itemTable;
   boolean messageShown;
   boolean boxHasText;
   String message;
   int boxHeight;
   byte pointLimit;
   int listBaseIndex;
   Vector lines;
   int chatScroll;
   byte[][] headFrames;
   byte[] baseFrames;
   int fillLevel;
   public static String title;
   byte pageSize;
   private boolean effectActive;
   private boolean busyFlag;

   /**
    * Runs once per tick. A pending message box takes all input first, then the effect response,
    * then the bonus menu, and only after those the active page. While any of them is active, page
    * input is ignored.
    */
   public void updateState() {
      // animTick cycles through 0..24, which is 25 distinct values, before wrapping back to 0.
      if (this.animTick < 24) {
         ++this.animTick;
      } else {
         this.animTick = 0;
      }

      // fillLevel counts up to 10 and stops there. Page changes reset it to 0 so the fill
      // animation replays.
      if (this.fillLevel < 10) {
         ++this.fillLevel;
      }

      // The message box grows by 7 per tick until it reaches fontHeight + 10. Only at full height
      // does it mark its text shown and accept a dismiss key.
      if (this.messageShown) {
         if (this.boxHeight >= GameScreen.fontHeight + 10) {
            this.boxHasText = true;
            if (this.keyStates[18] > 0 || this.keyStates[0] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
               // Dismissing sets the height to -20, so the next message starts its growth from
               // below zero. clearKeys stops the same press from also acting on the page.
               this.messageShown = false;
               this.boxHasText = false;
               this.boxHeight = -20;
               this.clearKeys();
            }
         } else {
            this.boxHeight += 7;
            if (this.boxHeight >= GameScreen.fontHeight + 10) {
               // Clamp the height, because the last step of 7 can overshoot fontHeight + 10.
               this.boxHeight = GameScreen.fontHeight + 10;
            }
         }
      } else if (this.effectActive) {
         this.updateResponse();
      } else if (this.busyFlag) {
         this.updateBonusMenu();
      } else {
         switch (screenState) {
            case 0:
               // Every handled key ends with clearKeys. Without it, one press would also trigger
               // the checks that follow within the same tick.
               if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                  // The main menu has six entries, 0..5. The cursor wraps at both ends.
                  if (this.cursorIndex == 0) {
                     this.cursorIndex = 5;
                  } else {
                     --this.cursorIndex;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                  if (this.cursorIndex == 5) {
                     this.cursorIndex = 0;
                  } else {
                     ++this.cursorIndex;
                  }

                  this.clearKeys();
               }

               // Each entry resets the cursor, list and assistIndex state that its target page
               // expects before switching screenState.
               if (this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[0] > 0) {
                  switch (this.cursorIndex) {
                     case 0:
                        assistIndex = 0;
                        screenState = 1;
                        menuState = 0;
                        this.fillLevel = 0;
                        break;
                     case 1:
                        assistIndex = 0;
                        screenState = 2;
                        this.fillLevel = 0;
                        break;
                     case 2:
                        assistIndex = 0;
                        this.cursorIndex = 0;
                        screenState = 3;
                        this.pageIndex = 0;
                        this.listOffset = 0;
                        menuState = 0;
                        break;
                     case 3:
                        menuState = 0;
                        screenState = 10;
                        this.pageIndex = 0;
                        this.listOffset = 0;
                        break;
                     case 4:
                        assistIndex = 0;
                        screenState = 4;
                        menuState = 0;
                        break;
                     case 5:
                        this.cursorIndex = 0;
                        screenState = 5;
                  }

                  this.clearKeys();
               }

               // How the back key leaves this screen depends on game.selection. Values 0 and 1
               // return to different GameScene states, and value 2 requests a different pending
               // action.
               if (this.keyStates[1] > 0) {
                  switch (this.game.selection) {
                     case 0:
                        this.game.pendingAction = 9;
                        GameScene.screenState = 0;
                        break;
                     case 1:
                        this.game.pendingAction = 9;
                        GameScene.screenState = 3;
                        break;
                     case 2:
                        this.game.pendingAction = 10;
                  }

                  this.clearKeys();
               }
               break;
            // Page 1 shares its key handling with page 2 when menuState is 0. Left and right swap
            // between the two pages and restart the fill animation.
            case 1:
               if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                  if (screenState == 1) {
                     screenState = 2;
                  } else {
                     screenState = 1;
                  }

                  this.fillLevel = 0;
                  this.clearKeys();
               }

               if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                  if (screenState == 2) {
                     screenState = 1;
                  } else {
                     screenState = 2;
                  }

                  this.fillLevel = 0;
                  this.clearKeys();
               }

               if (this.keyStates[1] > 0) {
                  switch (this.game.selection) {
                     // Cases 0 and 3 fall through into the break on purpose, after routing to
                     // screen 25 with menuState 1.
                     case 0:
                     case 3:
                        screenState = 25;
                        menuState = 1;
                     case 1:
                     case 2:
                     default:
                        break;
                     case 4:
                        this.game.pendingAction = 10;
                  }

                  this.clearKeys();
               }
               break;
            case 2:
               // Bag page steps: 0 is the member view, 1 is the item list, 2 is the action menu,
               // and 3 is the confirmation.
               switch (menuState) {
               case 0:
                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (screenState == 1) {
                        screenState = 2;
                     } else {
                        screenState = 1;
                     }

                     this.fillLevel = 0;
                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (screenState == 2) {
                        screenState = 1;
                     } else {
                        screenState = 2;
                     }

                     this.fillLevel = 0;
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 1;
                        case 1:
                        case 2:
                        default:
                           break;
                        case 4:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.listOffset = 0;
                     this.pageIndex = 0;
                     this.chatScroll = 0;
                     // Entering the list shows slot 0 at once. The detail text is wrapped to
                     // screenWidth - 30 and chatScroll starts at its first line.
                     String text = this.buildStatText(TheStates.members[assistIndex].items[0].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }
                  break;
               case 1:
                  // The list scrolls with listOffset as the visible row in 0..pageSize-2 and
                  // pageIndex as the scroll position in 0..11-pageSize. Their sum reaches at most
                  // 9, which gives bag slots 0..9. Moving up from slot 0 wraps to slot 9. Example:
                  // with pageSize 6, the last position is offset 4 plus page 5.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           this.listOffset = (byte)(this.pageSize - 2);
                           this.pageIndex = (byte)(11 - this.pageSize);
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     // Each move rebuilds the detail text for the newly selected slot and scrolls
                     // it back to the top.
                     this.chatScroll = 0;
                     String text = this.buildStatText(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.listOffset == this.pageSize - 2) {
                        if (this.pageIndex == 11 - this.pageSize) {
                           this.pageIndex = 0;
                           this.listOffset = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildStatText(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  // Left and right scroll the wrapped detail text one line at a time, wrapping
                  // between the first and last line. This depends on lines having been built by an
                  // earlier selection.
                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.chatScroll == 0) {
                        this.chatScroll = this.lines.size() - 1;
                     } else {
                        --this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           // The back key's effect depends on cursorRow. The switch falls into the
                           // shared break after it.
                           switch (this.cursorRow) {
                              case 1:
                                 screenState = 2;
                                 menuState = 0;
                                 break;
                              case 2:
                                 screenState = 25;
                                 menuState = 2;
                                 this.actionCursor = 0;
                           }
                        case 1:
                        case 2:
                        default:
                           break;
                        case 4:
                           screenState = 2;
                           menuState = 0;
                           break;
                        case 5:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // Empty slots have id -1 and do not open the action menu.
                     if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id != -1) {
                        menuState = 2;
                        this.cursorIndex = 0;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  // The action menu has four entries, 0..3. Entry 3 returns to the list.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.cursorIndex == 0) {
                        this.cursorIndex = 3;
                     } else {
                        --this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.cursorIndex == 3) {
                        this.cursorIndex = 0;
                     } else {
                        ++this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                           // Type 8 items are used rather than equipped, and a member with status
                           // 13 cannot use them. For other items, equipState 2 offers unequip and
                           // 0 offers equip. Any other equipState sets no prompt.
                           if (this.itemTable.getType(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id) == 8) {
                              if (TheStates.members[assistIndex].status != 13) {
                                 this.message = "是否使用 " + this.itemTable.getName(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                                 menuState = 3;
                              }
                           } else if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState == 2) {
                              this.message = "是否卸下 " + this.itemTable.getName(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                              menuState = 3;
                           } else if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState == 0) {
                              this.message = "是否装备 " + this.itemTable.getName(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                              menuState = 3;
                           }
                           break;
                        case 1:
                           // A slot with equipState 2 cannot be stored or discarded, so no
                           // confirmation is raised for it.
                           if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState != 2) {
                              this.message = this.itemTable.getName(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id) + " 是否放入仓库";
                              menuState = 3;
                           }
                           break;
                        case 2:
                           if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState != 2) {
                              this.message = "是否丢弃 " + this.itemTable.getName(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                              menuState = 3;
                           }
                           break;
                        case 3:
                           menuState = 1;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 1;
                     this.clearKeys();
                  }
                  break;
               case 3:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                           if (this.itemTable.getType(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id) == 8) {
                              // On pages reached with selection 4 or 5, a type 8 item is applied
                              // at once and its count drops by one. On the others, it is queued in
                              // TheStates.pendingItem, the member gets status 12 with its timer
                              // reset, and the screen is left through pendingAction 10.
                              if (this.game.selection != 5 && this.game.selection != 4) {
                                 menuState = 1;
                                 this.useItem(TheStates.members, assistIndex, TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                                 // The count is reduced only after useItem, so that useItem still
                                 // sees the slot populated.
                                 --TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].count;
                                 if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].count == 0) {
                                    // When the stack runs out, the slot is removed. The detail
                                    // text is then rebuilt for whatever removeBagItem leaves at
                                    // the same index.
                                    this.removeBagItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                                    this.chatScroll = 0;
                                    String text = this.buildStatText(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                                    this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                                 }
                              } else {
                                 // outside the menu screens the item is applied later by the battle or map logic
                                 TheStates.pendingItem = TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id;
                                 TheStates.members[assistIndex].status = 12;
                                 TheStates.members[assistIndex].statusTimer = 0;
                                 --TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].count;
                                 if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].count == 0) {
                                    this.removeBagItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                                 }

                                 this.game.pendingAction = 10;
                              }
                           } else if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState == 2) {
                              this.unequipItem(TheStates.members, assistIndex, (byte)(this.listOffset + this.pageIndex));
                              menuState = 1;
                           } else if (TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].equipState == 0) {
                              this.equipItem(TheStates.members, assistIndex, (byte)(this.listOffset + this.pageIndex));
                              menuState = 1;
                           }
                           break;
                        case 1:
                           // storeItem returns false when the stash has no room. In that case the
                           // message box is raised and the action menu stays open.
                           if (this.storeItem(assistIndex, (byte)(this.listOffset + this.pageIndex))) {
                              menuState = 1;
                              this.chatScroll = 0;
                              String text = this.buildStatText(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                              this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           } else {
                              this.message = "仓库已满";
                              this.messageShown = true;
                              this.boxHasText = false;
                              menuState = 2;
                           }
                           break;
                        case 2: {
                           this.removeBagItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                           menuState = 1;
                           this.chatScroll = 0;
                           String text = this.buildStatText(TheStates.members[assistIndex].items[this.listOffset + this.pageIndex].id);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           break;
                        }
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
               }
               break;
            case 3:
               // Stash page: menuState 0 picks one of nine stash groups (cursorIndex 0..8), 1 is
               // the list, 2 the action menu, 3 the member picker, and 4 the confirmation.
               switch (menuState) {
               case 0:
                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.cursorIndex == 0) {
                        this.cursorIndex = 8;
                     } else {
                        --this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.cursorIndex == 8) {
                        this.cursorIndex = 0;
                     } else {
                        ++this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 1;
                           break;
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        default:
                           break;
                        case 6:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.pageIndex = 0;
                     this.listOffset = 0;
                     this.chatScroll = 0;
                     String text = this.buildStatText(TheStates.stash[this.cursorIndex][0].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }
                  break;
               case 1:
                  // A stash group holds 20 slots. listOffset runs over 0..pageSize-2 and pageIndex
                  // over 0..21-pageSize, so the highest index is 19.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           this.listOffset = (byte)(this.pageSize - 2);
                           this.pageIndex = (byte)(21 - this.pageSize);
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildStatText(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.listOffset == this.pageSize - 2) {
                        if (this.pageIndex == 21 - this.pageSize) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildStatText(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.chatScroll == 0) {
                        this.chatScroll = this.lines.size() - 1;
                     } else {
                        --this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // Empty slots have id -1 and do not open the action menu.
                     if (TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id != -1) {
                        menuState = 2;
                        this.actionCursor = 0;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.actionCursor == 0) {
                        this.actionCursor = 3;
                     } else {
                        --this.actionCursor;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.actionCursor == 3) {
                        this.actionCursor = 0;
                     } else {
                        ++this.actionCursor;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.actionCursor) {
                        case 0:
                           this.gridRow = 0;
                           this.gridCol = 0;
                           menuState = 3;
                           // Member picker bounds: listBaseIndex is the last visible row (at most
                           // 3) and pointLimit is how far the view can scroll. Example: with 6
                           // members, rows 0..3 and scroll 0..2 give members 0..5. With 2 members,
                           // rows 0..1 and no scroll.
                           if (TheStates.memberCount < 4) {
                              this.listBaseIndex = (byte)(TheStates.memberCount - 1);
                              this.pointLimit = 0;
                           } else {
                              this.pointLimit = (byte)(TheStates.memberCount - 4);
                              this.listBaseIndex = 3;
                           }
                           break;
                        case 1:
                           menuState = 4;
                           this.message = "是否出售 " + this.itemTable.getName(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                           break;
                        case 2:
                           menuState = 4;
                           this.message = "是否丢弃 " + this.itemTable.getName(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                           break;
                        case 3:
                           menuState = 1;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 1;
                     this.clearKeys();
                  }
                  break;
               case 3:
                  // Up moves the row first and scrolls only at row 0. From the first member it
                  // wraps to the last.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.gridRow == 0) {
                        if (this.gridCol == 0) {
                           this.gridRow = (byte)this.listBaseIndex;
                           this.gridCol = this.pointLimit;
                        } else {
                           --this.gridCol;
                        }
                     } else {
                        --this.gridRow;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.gridRow == this.listBaseIndex) {
                        if (this.gridCol == this.pointLimit) {
                           this.gridRow = 0;
                           this.gridCol = 0;
                        } else {
                           ++this.gridCol;
                        }
                     } else {
                        ++this.gridRow;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.actionCursor) {
                        case 0:
                           // The member index is the sum of the scroll and the visible row.
                           // placeUnit returns false when that member's bag is full.
                           if (this.placeUnit(this.gridCol + this.gridRow, this.cursorIndex, this.listOffset + this.pageIndex)) {
                              this.chatScroll = 0;
                              String text = this.buildStatText(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                              this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                              menuState = 1;
                           } else {
                              this.message = "人物行囊已满";
                              this.messageShown = true;
                              menuState = 2;
                           }
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
                  break;
               case 4:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.actionCursor) {
                        // The sale value is computed before the item is removed, because it reads
                        // price, count and stack size from the slot.
                        case 1: {
                           // items sell for half of their price
                           int gain = this.itemTable.getPrice(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id)
                              * TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].count
                              / this.itemTable.getStackSize(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id)
                              / 2;
                           // The value is price × count ÷ stack size ÷ 2, with integer division
                           // from left to right. Example: price 100, count 3, stack size 1 gives
                           // 150, and price 100, count 1, stack size 4 gives 12.
                           GameScreen.score += gain;
                           this.removeStashItem(this.cursorIndex, (byte)(this.listOffset + this.pageIndex));
                           this.chatScroll = 0;
                           String text = this.buildStatText(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           this.message = "获得 " + gain + " 两";
                           this.messageShown = true;
                           menuState = 1;
                           break;
                        }
                        case 2: {
                           this.removeStashItem(this.cursorIndex, (byte)(this.listOffset + this.pageIndex));
                           this.chatScroll = 0;
                           String text = this.buildStatText(TheStates.stash[this.cursorIndex][this.listOffset + this.pageIndex].id);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           menuState = 1;
                           break;
                        }
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
               }
               break;
            case 4:
               // Skill page: menuState 1 is the list at skills 0..9, and 2 is the list at skills
               // 10 onward. 3 and 4 confirm training for each list, and 5..8 open the bonus
               // offers. Left and right switch between the two lists and reset the cursor.
               switch (menuState) {
               case 1:
                  // The first list covers skills 0..9, with the same paging as the bag.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           this.listOffset = (byte)(this.pageSize - 2);
                           this.pageIndex = (byte)(11 - this.pageSize);
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.listOffset == (byte)(this.pageSize - 2)) {
                        if (this.pageIndex == (byte)(11 - this.pageSize)) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (menuState == 1) {
                        menuState = 2;
                     } else {
                        menuState = 1;
                     }

                     this.listOffset = 0;
                     this.pageIndex = 0;
                     if (menuState == 1) {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (menuState == 1) {
                        menuState = 2;
                     } else {
                        menuState = 1;
                     }

                     this.listOffset = 0;
                     this.pageIndex = 0;
                     if (menuState == 1) {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  // Keys 16 and 17 scroll the description forward only, wrapping at its end.
                  if (this.keyStates[16] > 0 || this.keyStates[17] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 0;
                           break;
                        case 7:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // A skill id of -1 means an empty slot and offers the bonus that teaches
                     // missing skills (menuState 7). Training needs at least one point, and level
                     // 10 is the cap.
                     if (TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0] != -1) {
                        if (TheStates.members[assistIndex].trainPoints == 0) {
                           this.message = "修炼点数不足";
                           this.messageShown = true;
                           menuState = 5;
                        } else if (TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1] == 10) {
                           this.message = "已修炼至顶";
                           this.messageShown = true;
                        } else {
                           menuState = 3;
                           this.message = "是否修炼 " + GameMidlet.getSkillName(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0]);
                        }
                     } else {
                        menuState = 7;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           // The second list has six entries, skills 10..15. With a page of 7 rows
                           // or more, the offset alone covers them, so the last row is 5 and
                           // pageIndex stays 0. With pageSize 5, offset 0..3 plus page 0..2 gives
                           // the same six.
                           if (this.pageSize < 7) {
                              this.listOffset = (byte)(this.pageSize - 2);
                              this.pageIndex = (byte)(7 - this.pageSize);
                           } else {
                              this.pageIndex = 0;
                              this.listOffset = 5;
                           }
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     int lastRow;
                     if (this.pageSize > 6) {
                        lastRow = 5;
                     } else {
                        lastRow = this.pageSize - 2;
                     }

                     if (this.listOffset == lastRow) {
                        // The last entry comes when offset plus page reaches 5, which is skill 15.
                        if (this.pageIndex == 5 - lastRow) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (menuState == 1) {
                        menuState = 2;
                     } else {
                        menuState = 1;
                     }

                     this.listOffset = 0;
                     this.pageIndex = 0;
                     if (menuState == 1) {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (menuState == 1) {
                        menuState = 2;
                     } else {
                        menuState = 1;
                     }

                     this.listOffset = 0;
                     this.pageIndex = 0;
                     if (menuState == 1) {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.chatScroll = 0;
                        String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[16] > 0 || this.keyStates[17] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 0;
                           break;
                        case 7:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // Entries in the second list are offset by 10 into the skills array.
                     if (TheStates.members[assistIndex].skills[10 + this.listOffset + this.pageIndex][0] != -1) {
                        if (TheStates.members[assistIndex].trainPoints == 0) {
                           this.message = "修炼点数不足";
                           this.messageShown = true;
                           menuState = 6;
                        } else if (TheStates.members[assistIndex].skills[10 + this.listOffset + this.pageIndex][1] == 10) {
                           this.message = "已修炼至顶";
                           this.messageShown = true;
                        } else {
                           menuState = 4;
                           this.message = "是否修炼 " + GameMidlet.getSkillName(TheStates.members[assistIndex].skills[10 + this.listOffset + this.pageIndex][0]);
                        }
                     } else {
                        menuState = 8;
                     }

                     this.clearKeys();
                  }
                  break;
               case 3:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // Training spends one point and raises the skill level by one. Both the
                     // zero-point check and the level-10 check happen before this step is reached.
                     --TheStates.members[assistIndex].trainPoints;
                     ++TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1];
                     menuState = 1;
                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 1;
                     this.clearKeys();
                  }
                  break;
               case 4:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     --TheStates.members[assistIndex].trainPoints;
                     ++TheStates.members[assistIndex].skills[10 + this.listOffset + this.pageIndex][1];
                     menuState = 2;
                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], TheStates.members[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
                  break;
               // Steps 5..8 run without input. They set the offer text, start the effect response,
               // and reset menuState to the list to return to. bonusIndex selects the offer, and
               // updateResponse handles it.
               case 5:
                  this.message = "增加2点修炼点数，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 3;
                  menuState = 1;
                  break;
               case 6:
                  this.message = "增加2点修炼点数，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 3;
                  menuState = 2;
                  break;
               case 7:
                  this.message = "学会所有本门派未学会的武功，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 4;
                  menuState = 1;
                  break;
               case 8:
                  this.message = "学会所有本门派未学会的内功，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 5;
                  menuState = 2;
               }
               break;
            case 5:
               // Settings page: entry 1 opens the music toggle, and entry 3 asks before leaving to
               // the main menu.
               switch (menuState) {
               case 0:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.cursorIndex == 0) {
                        this.cursorIndex = 3;
                     } else {
                        --this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.cursorIndex == 3) {
                        this.cursorIndex = 0;
                     } else {
                        ++this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 1:
                           menuState = 2;
                           this.cursorIndex = 0;
                           break;
                        case 2:
                        default:
                           break;
                        case 3:
                           this.message = "是否返回主菜单";
                           menuState = 1;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     screenState = 0;
                     this.cursorIndex = 0;
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                        case 1:
                        case 2:
                        default:
                           break;
                        case 3:
                           screenState = 0;
                           this.game.pendingAction = 1;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               case 2:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.cursorIndex == 0) {
                        this.cursorIndex = 1;
                     } else {
                        --this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.cursorIndex == 1) {
                        this.cursorIndex = 0;
                     } else {
                        ++this.cursorIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                           // The music choice is stored in midlet.running. Playback only changes
                           // at once on pages with selection 2.
                           this.game.midlet.running = true;
                           if (this.game.selection == 2) {
                              this.game.assets.playMusic((byte)1);
                           }
                           break;
                        case 1:
                           this.game.midlet.running = false;
                           if (this.game.selection == 2) {
                              this.game.assets.stopMusic((byte)1);
                           }
                     }

                     // After either choice the cursor returns to entry 1, the one that opened this
                     // toggle.
                     this.cursorIndex = 1;
                     menuState = 0;
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     this.cursorIndex = 1;
                     menuState = 0;
                     this.clearKeys();
                  }
               }
               break;
            // Shop page: nine categories. listBaseIndex is the first item id in the category and
            // pointLimit is its last offset. Example: category 1 covers ids 15..32 and the next
            // starts at 33. All three tables below must agree.
            case 10:
               if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                  if (this.cursorIndex == 0) {
                     this.cursorIndex = 8;
                  } else {
                     --this.cursorIndex;
                  }

                  this.pageIndex = 0;
                  this.listOffset = 0;
                  switch (this.cursorIndex) {
                     case 0:
                        this.pointLimit = 14;
                        this.listBaseIndex = 0;
                        break;
                     case 1:
                        this.pointLimit = 17;
                        this.listBaseIndex = 15;
                        break;
                     case 2:
                        this.pointLimit = 29;
                        this.listBaseIndex = 33;
                        break;
                     case 3:
                        this.pointLimit = 29;
                        this.listBaseIndex = 63;
                        break;
                     case 4:
                        this.pointLimit = 29;
                        this.listBaseIndex = 93;
                        break;
                     case 5:
                        this.pointLimit = 26;
                        this.listBaseIndex = 123;
                        break;
                     case 6:
                        this.pointLimit = 29;
                        this.listBaseIndex = 150;
                        break;
                     case 7:
                        this.pointLimit = 23;
                        this.listBaseIndex = 180;
                        break;
                     case 8:
                        this.pointLimit = 22;
                        this.listBaseIndex = 204;
                        break;
                     // cursorIndex never reaches 9 here, because it wraps within 0..8.
                     case 9:
                        this.pointLimit = 111;
                        screenState = 12;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                  if (this.cursorIndex == 8) {
                     this.cursorIndex = 0;
                  } else {
                     ++this.cursorIndex;
                  }

                  this.pageIndex = 0;
                  this.listOffset = 0;
                  switch (this.cursorIndex) {
                     case 0:
                        this.pointLimit = 14;
                        this.listBaseIndex = 0;
                        break;
                     case 1:
                        this.pointLimit = 17;
                        this.listBaseIndex = 15;
                        break;
                     case 2:
                        this.pointLimit = 29;
                        this.listBaseIndex = 33;
                        break;
                     case 3:
                        this.pointLimit = 29;
                        this.listBaseIndex = 63;
                        break;
                     case 4:
                        this.pointLimit = 29;
                        this.listBaseIndex = 93;
                        break;
                     case 5:
                        this.pointLimit = 26;
                        this.listBaseIndex = 123;
                        break;
                     case 6:
                        this.pointLimit = 29;
                        this.listBaseIndex = 150;
                        break;
                     case 7:
                        this.pointLimit = 23;
                        this.listBaseIndex = 180;
                        break;
                     case 8:
                        this.pointLimit = 22;
                        this.listBaseIndex = 204;
                        break;
                     case 9:
                        this.pointLimit = 111;
                        screenState = 12;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[1] > 0) {
                  switch (this.game.selection) {
                     case 0:
                     case 3:
                        screenState = 25;
                        menuState = 1;
                        this.clampVisibleRowsToTeam();
                        break;
                     case 1:
                     case 2:
                     case 10:
                     default:
                        break;
                     case 9:
                        this.game.pendingAction = 10;
                        break;
                     case 11:
                        this.game.pendingAction = 9;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[0] > 0) {
                  screenState = 11;
                  this.pageIndex = 0;
                  this.listOffset = 0;
                  switch (this.cursorIndex) {
                     case 0:
                        this.pointLimit = 14;
                        this.listBaseIndex = 0;
                        break;
                     case 1:
                        this.pointLimit = 17;
                        this.listBaseIndex = 15;
                        break;
                     case 2:
                        this.pointLimit = 29;
                        this.listBaseIndex = 33;
                        break;
                     case 3:
                        this.pointLimit = 29;
                        this.listBaseIndex = 63;
                        break;
                     case 4:
                        this.pointLimit = 29;
                        this.listBaseIndex = 93;
                        break;
                     case 5:
                        this.pointLimit = 26;
                        this.listBaseIndex = 123;
                        break;
                     case 6:
                        this.pointLimit = 29;
                        this.listBaseIndex = 150;
                        break;
                     case 7:
                        this.pointLimit = 23;
                        this.listBaseIndex = 180;
                        break;
                     case 8:
                        this.pointLimit = 22;
                        this.listBaseIndex = 204;
                        break;
                     case 9:
                        this.pointLimit = 111;
                        screenState = 12;
                  }

                  menuState = 0;
                  this.chatScroll = 0;
                  // Category lists show item stats, while screen 12 shows skill effects from index
                  // 0.
                  if (screenState == 12) {
                     String text = this.buildEffectTextFor(this.listOffset + this.pageIndex, 1);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                  } else {
                     String text = this.buildStatText(this.listBaseIndex + this.listOffset + this.pageIndex);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                  }

                  this.clearKeys();
               }
               break;
            case 11:
               switch (menuState) {
               case 0:
                  // Paging keeps offset plus page within 0..pointLimit. Example: pointLimit 14
                  // with pageSize 6 gives page 0..10 and offset 0..4.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           this.listOffset = (byte)(this.pageSize - 2);
                           this.pageIndex = (byte)(this.pointLimit + 2 - this.pageSize);
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildStatText(this.listBaseIndex + this.listOffset + this.pageIndex);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.listOffset == this.pageSize - 2) {
                        if (this.pageIndex == this.pointLimit + 2 - this.pageSize) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildStatText(this.listBaseIndex + this.listOffset + this.pageIndex);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.chatScroll == 0) {
                        this.chatScroll = this.lines.size() - 1;
                     } else {
                        --this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // The purchase is refused when the score is below the price. In that case the
                     // step moves to 2, which offers the silver bonus once the message closes.
                     if (GameScreen.score < this.itemTable.getPrice(this.listBaseIndex + this.listOffset + this.pageIndex)) {
                        this.message = "银两不足";
                        this.messageShown = true;
                        menuState = 2;
                     } else {
                        menuState = 1;
                        this.actionCursor = 0;
                        this.message = "是否购买 " + this.itemTable.getName(this.listBaseIndex + this.listOffset + this.pageIndex);
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     screenState = 10;
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 0;
                     // gainItem returns 0 when the item went into the member's bag, 1 when it went
                     // to the stash, and 2 when both were full.
                     switch (this.gainItem(this.listBaseIndex + this.listOffset + this.pageIndex)) {
                        case 0:
                           this.message = "购买成功 放入人物行囊";
                           break;
                        case 1:
                           this.message = "购买成功 放入仓库";
                           break;
                        case 2:
                           this.message = "人物行囊、仓库已满";
                     }

                     this.messageShown = true;
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               case 2:
                  this.message = "兑换2000银两，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 1;
                  menuState = 0;
               // Step 2 resets to 0 and falls into the empty default.
               default:
               }
               break;
            case 12:
               switch (menuState) {
               case 0:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           this.listOffset = (byte)(this.pageSize - 2);
                           this.pageIndex = (byte)(this.pointLimit + 2 - this.pageSize);
                        } else {
                           --this.pageIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.chatScroll = 0;
                     // Learnable skills are indexed by the member's sect at 16 per sect. Example:
                     // sect 2, page 1 and offset 3 give skill 36.
                     String text = this.buildEffectTextFor(this.listOffset + this.pageIndex + 16 * TheStates.members[assistIndex].sect, 1);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.listOffset == this.pageSize - 2) {
                        if (this.pageIndex == this.pointLimit + 2 - this.pageSize) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.chatScroll = 0;
                     String text = this.buildEffectTextFor(this.listOffset + this.pageIndex + 16 * TheStates.members[assistIndex].sect, 1);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.chatScroll == 0) {
                        this.chatScroll = this.lines.size() - 1;
                     } else {
                        --this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.chatScroll == this.lines.size() - 1) {
                        this.chatScroll = 0;
                     } else {
                        ++this.chatScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 1;
                           break;
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        default:
                           break;
                        case 8:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.message = "是否学习 "
                        + GameMidlet.getSkillName((byte)(this.listOffset + this.pageIndex + 16 * TheStates.members[assistIndex].sect));
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     this.learnSkill(assistIndex, this.listOffset + this.pageIndex + 16 * TheStates.members[assistIndex].sect);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               case 2:
                  this.message = "兑换2000银两，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 1;
                  menuState = 1;
               default:
               }
               break;
            case 20:
               if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                  if (this.cursorIndex == 0) {
                     this.cursorIndex = 3;
                  } else {
                     --this.cursorIndex;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                  if (this.cursorIndex == 3) {
                     this.cursorIndex = 0;
                  } else {
                     ++this.cursorIndex;
                  }

                  this.clearKeys();
               }

               if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                  switch (this.cursorIndex) {
                     case 0:
                        screenState = 21;
                        menuState = 0;
                        this.cursorIndex = 0;
                        this.listOffset = 0;
                        break;
                     case 1:
                        screenState = 22;
                        menuState = 0;
                        this.scrollOffset = 0;
                        this.cellCol = 0;
                        // Same visible row and scroll bounds as the stash member picker.
                        if (TheStates.memberCount < 4) {
                           this.listBaseIndex = (byte)(TheStates.memberCount - 1);
                           this.pointLimit = 0;
                        } else {
                           this.pointLimit = (byte)(TheStates.memberCount - 4);
                           this.listBaseIndex = 3;
                        }
                        break;
                     case 2:
                     default:
                        break;
                     case 3:
                        this.game.pendingAction = 9;
                        GameScene.screenState = 4;
                        GameScene.loadPhase = -1;
                  }

                  // assistIndex is cleared whichever entry was chosen.
                  assistIndex = 0;
                  this.clearKeys();
               }
               break;
            case 21:
               switch (menuState) {
               case 0:
                  // On recruiting, left and right move like up and down. The list ends when the
                  // cursor reaches 15 - listBaseIndex at the last row.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0 || this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.listOffset == 0) {
                        if (this.cursorIndex == 0) {
                           this.cursorIndex = (byte)(15 - this.listBaseIndex);
                           this.listOffset = (byte)(this.pageSize - 2);
                        } else {
                           --this.cursorIndex;
                        }
                     } else {
                        --this.listOffset;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0 || this.keyStates[5] > 0 || this.keyStates[10] > 0) {
                     if (this.listOffset == this.pageSize - 2) {
                        if (this.cursorIndex == 15 - this.listBaseIndex) {
                           this.cursorIndex = 0;
                           this.listOffset = 0;
                        } else {
                           ++this.cursorIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // The team holds at most 30 members.
                     if (TheStates.memberCount + 1 > 30) {
                        this.messageShown = true;
                        this.message = "队伍已满";
                     } else {
                        this.message = "是否招募 " + classNames[this.cursorIndex + this.listOffset] + "？";
                        menuState = 1;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     if (this.game.selection == 10) {
                        this.game.pendingAction = 9;
                     }

                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     int cost;
                     // Classes past index 6 cost 5000 and the rest 2000. Once the member is
                     // created, the amount is charged with the same split, at index 7.
                     if (this.cursorIndex + this.listOffset > 6) {
                        cost = 5000;
                     } else {
                        cost = 2000;
                     }

                     // The cost is only checked here. The charge is made when the recruit is
                     // confirmed in step 2.
                     if (GameScreen.score - cost >= 0) {
                        menuState = 2;
                        assistIndex = 0;
                        this.selectSprite(this.cursorIndex + this.listOffset);
                     } else {
                        this.messageShown = true;
                        this.message = "银两不足";
                        menuState = 6;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               case 2:
                  // Character creation step 2 has four entries: 0 for name, 1 for gender, 2 for
                  // appearance and 3 to confirm.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0 || this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (assistIndex == 0) {
                        assistIndex = 3;
                     } else {
                        --assistIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0 || this.keyStates[5] > 0 || this.keyStates[10] > 0) {
                     if (assistIndex == 3) {
                        assistIndex = 0;
                     } else {
                        ++assistIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (assistIndex) {
                        case 0:
                           menuState = 5;
                           break;
                        case 1:
                           menuState = 3;
                           assistIndex = 0;
                           break;
                        case 2:
                           menuState = 4;
                           // Each gender has its own range of head images, from listBaseIndex up
                           // to pageIndex as the last value. Example: gender 1 uses 0..12 and the
                           // other uses 13..32.
                           if (this.gender == 1) {
                              this.listBaseIndex = 0;
                              this.pageIndex = 12;
                           } else {
                              this.listBaseIndex = 13;
                              this.pageIndex = 32;
                           }

                           assistIndex = 0;
                           break;
                        case 3:
                           this.message = title + " 加入";
                           this.messageShown = true;
                           this.createMember(this.cursorIndex + this.listOffset);
                           this.game.selection = 10;
                           if (this.cursorIndex + this.listOffset < 7) {
                              GameScreen.score -= 2000;
                           } else {
                              GameScreen.score -= 5000;
                           }

                           this.listOffset = 0;
                           this.cursorIndex = 0;
                           menuState = 0;
                           // The preview images are dropped once the member is created.
                           this.baseImage = null;
                           this.bannerImage = null;
                     }

                     this.clearKeys();
                  }
                  break;
               case 3:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (assistIndex == 0) {
                        assistIndex = 1;
                     } else {
                        --assistIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (assistIndex == 1) {
                        assistIndex = 0;
                     } else {
                        ++assistIndex;
                     }

                     this.clearKeys();
                  }

                  // In the gender row any key flips gender. The class checks that follow then
                  // override it: classes 1, 5, 8 and 12 force 0, and classes 2 and 9 force 1.
                  if (assistIndex == 0) {
                     if (this.keyStates[4] > 0
                           || this.keyStates[10] > 0
                           || this.keyStates[5] > 0
                           || this.keyStates[10] > 0
                           || this.keyStates[0] > 0
                           || this.keyStates[18] > 0
                           || this.keyStates[11] > 0
                           || this.keyStates[1] > 0) {
                        if (this.gender == 0) {
                           this.gender = 1;
                        } else {
                           this.gender = 0;
                        }

                        // some classes only come in one gender
                        if (this.cursorIndex + this.listOffset != 1 && this.cursorIndex + this.listOffset != 5 && this.cursorIndex + this.listOffset != 8 && this.cursorIndex + this.listOffset != 12) {
                           if (this.cursorIndex + this.listOffset == 2 || this.cursorIndex + this.listOffset == 9) {
                              this.gender = 1;
                           }
                        } else {
                           this.gender = 0;
                        }

                        // toggleGender runs after the override so the preview matches the final
                        // gender.
                        this.toggleGender();
                        this.clearKeys();
                     }
                  } else if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                     menuState = 2;
                     assistIndex = 1;
                     this.clearKeys();
                  }
                  break;
               case 4:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (assistIndex == 0) {
                        assistIndex = 2;
                     } else {
                        --assistIndex;
                     }

                     // Row 0 picks the head and row 1 the base, each with its own range per
                     // gender. Row 2 leaves the ranges as they are.
                     if (assistIndex == 0) {
                        if (this.gender == 1) {
                           this.listBaseIndex = 0;
                           this.pageIndex = 12;
                        } else {
                           this.listBaseIndex = 13;
                           this.pageIndex = 32;
                        }
                     } else if (assistIndex == 1) {
                        if (this.gender == 1) {
                           this.listBaseIndex = 0;
                           this.pageIndex = 2;
                        } else {
                           this.listBaseIndex = 2;
                           this.pageIndex = 7;
                        }
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (assistIndex == 2) {
                        assistIndex = 0;
                     } else {
                        ++assistIndex;
                     }

                     if (assistIndex == 0) {
                        if (this.gender == 1) {
                           this.listBaseIndex = 0;
                           this.pageIndex = 12;
                        } else {
                           this.listBaseIndex = 13;
                           this.pageIndex = 32;
                        }
                     } else if (assistIndex == 1) {
                        if (this.gender == 1) {
                           this.listBaseIndex = 0;
                           this.pageIndex = 2;
                        } else {
                           this.listBaseIndex = 2;
                           this.pageIndex = 7;
                        }
                     }

                     this.clearKeys();
                  }

                  if (assistIndex == 0) {
                     if (this.keyStates[5] > 0 || this.keyStates[10] > 0 || this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                        // The head index wraps within listBaseIndex..pageIndex. The images are
                        // reloaded after each change.
                        if (this.headIndex == this.pageIndex) {
                           this.headIndex = (byte)this.listBaseIndex;
                        } else {
                           ++this.headIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }

                     if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                        if (this.headIndex == this.listBaseIndex) {
                           this.headIndex = this.pageIndex;
                        } else {
                           --this.headIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }
                  }

                  if (assistIndex == 1) {
                     if (this.keyStates[5] > 0 || this.keyStates[10] > 0 || this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                        if (this.baseIndex == this.pageIndex) {
                           this.baseIndex = (byte)this.listBaseIndex;
                        } else {
                           ++this.baseIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }

                     if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                        if (this.baseIndex == this.listBaseIndex) {
                           this.baseIndex = this.pageIndex;
                        } else {
                           --this.baseIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }
                  } else if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                     menuState = 2;
                     assistIndex = 2;
                     this.clearKeys();
                  }
                  break;
               case 5:
                  // Step 5 hands naming to another screen through pendingAction 6 and returns to
                  // step 2.
                  this.game.selection = 12;
                  this.game.pendingAction = 6;
                  menuState = 2;
                  break;
               case 6:
                  this.message = "兑换2000银两，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 1;
                  menuState = 0;
               }
               break;
            case 22:
               switch (menuState) {
               case 0:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.scrollOffset == 0) {
                        if (this.cellCol == 0) {
                           this.scrollOffset = (byte)this.listBaseIndex;
                           this.cellCol = this.pointLimit;
                        } else {
                           --this.cellCol;
                        }
                     } else {
                        --this.scrollOffset;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.scrollOffset == this.listBaseIndex) {
                        if (this.cellCol == this.pointLimit) {
                           this.scrollOffset = 0;
                           this.cellCol = 0;
                        } else {
                           ++this.cellCol;
                        }
                     } else {
                        ++this.scrollOffset;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // Member 0 cannot be dismissed, so the prompt only appears for other rows.
                     if (this.scrollOffset + this.cellCol != 0) {
                        menuState = 1;
                        this.message = "是否解雇 " + TheStates.members[this.cellCol + this.scrollOffset].name;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     screenState = 20;
                     this.cursorIndex = 0;
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 0;
                     // After removal, the view goes back to the top and its bounds are recomputed
                     // for the smaller team.
                     this.removeMember((byte)(this.cellCol + this.scrollOffset));
                     this.scrollOffset = 0;
                     this.cellCol = 0;
                     this.clampVisibleRowsToTeam();
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
               }
               break;
            case 24:
               this.updateSubScreen();
               break;
            case 25:
               this.updateReturnScreen();
               break;
            default:
               break;
         }
      }
   }

}
