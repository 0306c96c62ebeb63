import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 implements Screen {
   GameCanvas canvas;
   Image backdrop;
   Image buttonImage;
   Image icon;
   public static byte screenState;
   public static byte menuState;
   int headerHeight;
   int listY;
   int contentHeight;
   int contentHeight3;
   int bottomBarHeight;
   int attrRowHeight;
   int equipRowHeight;
   int listRowHeight;
   byte cursorIndex;
   byte listOffset;
   byte pageIndex;
   byte actionCursor;
   byte cellCol;
   byte scrollOffset;
   byte gridCol;
   byte gridRow;
   public static byte assistIndex;
   byte animTick;
   ItemTable itemTable;
   boolean boxVisible;
   boolean boxHasText;
   String message;
   int boxHeight;
   byte pointLimit;
   int listBaseIndex;
   String[] categoryNames = {"暗器", "刀", "剑", "棍", "拳套", "头饰", "衣服",
         "靴子", "药品", "武功秘籍"};
   public static String statusText;
   int byteUpperHeight;
   int contentTop;
   int contentHeight2;
   byte pageSize;
   private boolean effectActive;
   private boolean busyFlag;

   // Paints the current screen, then the shared overlays and soft-key icons.
   public void drawScreen(Graphics graphics) {
      switch (screenState) {
         case 0:
            drawMainBackground(graphics);
            // The top-bar cursor steps 25 px per cursorIndex, starting at x 20.
            GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 20 + cursorIndex * 25, 19, (byte) 4);
            break;
         case 1:
            drawTwoToneBox(graphics);
            if (menuState == 0) {
               // The cursor blinks by shifting 1 px every three ticks. With animTick % 6 < 3,
               // ticks 0-2 use one position and 3-5 the other, so the cycle is six ticks long.
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 6, GameCanvas.screenHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth - 14, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 7, GameCanvas.screenHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth - 15, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
               }
            }

            // Shadowed text: the name is first drawn in the dark colour 2 px right and down, then
            // in white on top. The second pass must come after the first or the shadow covers the
            // text. The sect line has no white pass.
            graphics.setColor(3429430);
            graphics.drawString(GameState.units[assistIndex].name, 7, 7, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(getSectName(GameState.units[assistIndex].sect), 5, 8 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameState.units[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            graphics.drawString("生命", GameCanvas.screenWidth / 3, 5, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("内力", GameCanvas.screenWidth / 3, 6 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("等级", GameCanvas.screenWidth / 3, 7 + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
            // The bar shows the current value against the maximum from calcAttack. The number pair
            // beside it is written as current, glyph 2, maximum, at +0, +21 and +28 px.
            drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 9, GameState.units[assistIndex].attack, calcAttack(GameState.units, assistIndex), 0);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 7, GameState.units[assistIndex].attack);
            GameMidlet.drawGlyph(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3 + 21, 7, 2);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3 + 28, 7, calcAttack(GameState.units, assistIndex));
            drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 10 + GameCanvas.fontHeight, GameState.units[assistIndex].defense, calcDefense(GameState.units, assistIndex), 1);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 8 + GameCanvas.fontHeight, GameState.units[assistIndex].defense);
            GameMidlet.drawGlyph(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3 + 21, 8 + GameCanvas.fontHeight, 2);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3 + 28, 8 + GameCanvas.fontHeight, calcDefense(GameState.units, assistIndex));
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 9 + GameCanvas.fontHeight * 2, GameState.units[assistIndex].level);
            graphics.setColor(3429430);
            // The title is centred on its four-character width. With screenWidth 176 and charWidth
            // 12, x = (176 - 48) / 2 = 64, and the dark copy sits at 66.
            graphics.drawString("基本属性", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2 + 2, attrRowHeight + byteUpperHeight + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("基本属性", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, attrRowHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            // Attribute row n is at n * attrRowHeight + (n - 1) * fontHeight + byteUpperHeight.
            // Each row adds one row gap and one font height. With attrRowHeight 3, fontHeight 14
            // and byteUpperHeight 60, row 2 is at 6 + 14 + 60 = 80.
            graphics.drawString("力道", 10, 2 * attrRowHeight + GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("体质", 10, 3 * attrRowHeight + 2 * GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("身法", 10, 4 * attrRowHeight + 3 * GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("慧根", 10, 5 * attrRowHeight + 4 * GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("轻功", 10, 6 * attrRowHeight + 5 * GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("修炼", 10, 7 * attrRowHeight + 6 * GameCanvas.fontHeight + byteUpperHeight, Graphics.TOP | Graphics.LEFT);
            // Bars sit 4 px below their labels and three characters in. The numbers below them use
            // the same rows plus 2 px, at half the screen width.
            drawBar(graphics, 10 + GameCanvas.charWidth * 3, 4 + 2 * attrRowHeight + GameCanvas.fontHeight + byteUpperHeight, calcBaseHealth(GameState.units, assistIndex), 0);
            drawBar(graphics, 10 + GameCanvas.charWidth * 3, 4 + 3 * attrRowHeight + 2 * GameCanvas.fontHeight + byteUpperHeight, calcMagic(GameState.units, assistIndex), 0);
            drawBar(graphics, 10 + GameCanvas.charWidth * 3, 4 + 4 * attrRowHeight + 3 * GameCanvas.fontHeight + byteUpperHeight, calcRange(GameState.units, assistIndex), 0);
            drawBar(graphics, 10 + GameCanvas.charWidth * 3, 4 + 5 * attrRowHeight + 4 * GameCanvas.fontHeight + byteUpperHeight, calcWeight(GameState.units, assistIndex), 0);
            drawBar(graphics, 10 + GameCanvas.charWidth * 3, 4 + 6 * attrRowHeight + 5 * GameCanvas.fontHeight + byteUpperHeight, GameState.units[assistIndex].lightness, 0);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 2 * attrRowHeight + GameCanvas.fontHeight + byteUpperHeight + 2, calcBaseHealth(GameState.units, assistIndex));
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 3 * attrRowHeight + 2 * GameCanvas.fontHeight + byteUpperHeight + 2, calcMagic(GameState.units, assistIndex));
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 4 * attrRowHeight + 3 * GameCanvas.fontHeight + byteUpperHeight + 2, calcRange(GameState.units, assistIndex));
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 5 * attrRowHeight + 4 * GameCanvas.fontHeight + byteUpperHeight + 2, calcWeight(GameState.units, assistIndex));
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 6 * attrRowHeight + 5 * GameCanvas.fontHeight + byteUpperHeight + 2, GameState.units[assistIndex].lightness);
            // The last row shows cultivation only as a number. No bar is drawn for it.
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 7 * attrRowHeight + 6 * GameCanvas.fontHeight + byteUpperHeight + 2, GameState.units[assistIndex].cultivation);
            break;
         case 2:
            // In menuState 0 this screen shows the combat stats and the four equipment slots. Any
            // other menuState shows the bag list on the plain background.
            if (menuState == 0) {
               drawTwoTonePanel(graphics);
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 6, contentTop + contentHeight2 / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth - 14, contentTop + contentHeight2 / 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 7, contentTop + contentHeight2 / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth - 15, contentTop + contentHeight2 / 2, Graphics.TOP | Graphics.LEFT);
               }

               graphics.setColor(3429430);
               graphics.drawString(GameState.units[assistIndex].name, 7, 7, Graphics.TOP | Graphics.LEFT);
               graphics.drawString(getSectName(GameState.units[assistIndex].sect), 5, 8 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString(GameState.units[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);
               graphics.drawString("攻击", GameCanvas.screenWidth / 3, 5, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("防御", GameCanvas.screenWidth / 3, 6 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("命中", GameCanvas.screenWidth / 3, 7 + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("躲闪", GameCanvas.screenWidth / 3, 8 + GameCanvas.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("怒击", GameCanvas.screenWidth / 3, 9 + GameCanvas.fontHeight * 4, Graphics.TOP | Graphics.LEFT);
               // These bars all use the fixed scale 700, not a per-unit maximum. Values above 700
               // are handed to drawRatioBar as they are.
               drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 9, calcHealth(GameState.units, assistIndex), 700, 0);
               drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 10 + GameCanvas.fontHeight, calcSpeed(GameState.units, assistIndex), 700, 0);
               drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 11 + GameCanvas.fontHeight * 2, calcPower(GameState.units, assistIndex), 700, 0);
               drawRatioBar(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 2 + GameCanvas.charWidth / 2, 12 + GameCanvas.fontHeight * 3, calcCritical(GameState.units, assistIndex), 700, 0);
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 7, calcHealth(GameState.units, assistIndex));
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 8 + GameCanvas.fontHeight, calcSpeed(GameState.units, assistIndex));
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 9 + GameCanvas.fontHeight * 2, calcPower(GameState.units, assistIndex));
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 10 + GameCanvas.fontHeight * 3, calcCritical(GameState.units, assistIndex));
               // The fifth row shows calcUpkeep as a number only, with no bar.
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 3 + GameCanvas.charWidth * 3, 11 + GameCanvas.fontHeight * 4, calcUpkeep(GameState.units, assistIndex));
            } else {
               drawMainBackground(graphics);
               graphics.setColor(3429430);
               graphics.drawString(GameState.units[assistIndex].name + " 行囊", 7, 7, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString(GameState.units[assistIndex].name + " 行囊", 5, 5, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setColor(3429430);
            if (menuState == 0) {
               graphics.drawString("人物装备", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2 + 2, equipRowHeight + contentTop + 2, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString("人物装备", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, equipRowHeight + contentTop, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);
               graphics.drawString("头饰", GameCanvas.screenWidth / 8, 2 * equipRowHeight + GameCanvas.fontHeight + contentTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("衣服", GameCanvas.screenWidth / 8, 3 * equipRowHeight + 2 * GameCanvas.fontHeight + contentTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("靴子", GameCanvas.screenWidth / 8, 4 * equipRowHeight + 3 * GameCanvas.fontHeight + contentTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("兵器", GameCanvas.screenWidth / 8, 5 * equipRowHeight + 4 * GameCanvas.fontHeight + contentTop, Graphics.TOP | Graphics.LEFT);
               // A slot index of -1 means the slot is empty and the backdrop image is drawn there.
               // Any other value must be a valid index into items, because it is dereferenced for
               // the icon and the name.
               if (GameState.units[assistIndex].weaponIndex != -1) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 8 + 35, 2 * equipRowHeight + GameCanvas.fontHeight + contentTop - 3, GameState.units[assistIndex].items[GameState.units[assistIndex].weaponIndex].itemId);
                  drawColoredText(graphics, GameState.units[assistIndex].items[GameState.units[assistIndex].weaponIndex].itemId, GameCanvas.screenWidth / 8 + 60, 2 * equipRowHeight + GameCanvas.fontHeight + contentTop, true);
               } else {
                  graphics.drawImage(backdrop, GameCanvas.screenWidth / 8 + 35, 2 * equipRowHeight + GameCanvas.fontHeight + contentTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.units[assistIndex].clothIndex != -1) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 8 + 35, 3 * equipRowHeight + 2 * GameCanvas.fontHeight + contentTop - 3, GameState.units[assistIndex].items[GameState.units[assistIndex].clothIndex].itemId);
                  drawColoredText(graphics, GameState.units[assistIndex].items[GameState.units[assistIndex].clothIndex].itemId, GameCanvas.screenWidth / 8 + 60, 3 * equipRowHeight + 2 * GameCanvas.fontHeight + contentTop, true);
               } else {
                  graphics.drawImage(backdrop, GameCanvas.screenWidth / 8 + 35, 3 * equipRowHeight + 2 * GameCanvas.fontHeight + contentTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.units[assistIndex].hatIndex != -1) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 8 + 35, 4 * equipRowHeight + 3 * GameCanvas.fontHeight + contentTop - 3, GameState.units[assistIndex].items[GameState.units[assistIndex].hatIndex].itemId);
                  drawColoredText(graphics, GameState.units[assistIndex].items[GameState.units[assistIndex].hatIndex].itemId, GameCanvas.screenWidth / 8 + 60, 4 * equipRowHeight + 3 * GameCanvas.fontHeight + contentTop, true);
               } else {
                  graphics.drawImage(backdrop, GameCanvas.screenWidth / 8 + 35, 4 * equipRowHeight + 3 * GameCanvas.fontHeight + contentTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.units[assistIndex].bootIndex != -1) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 8 + 35, 5 * equipRowHeight + 4 * GameCanvas.fontHeight + contentTop - 3, GameState.units[assistIndex].items[GameState.units[assistIndex].bootIndex].itemId);
                  drawColoredText(graphics, GameState.units[assistIndex].items[GameState.units[assistIndex].bootIndex].itemId, GameCanvas.screenWidth / 8 + 60, 5 * equipRowHeight + 4 * GameCanvas.fontHeight + contentTop, true);
               } else {
                  graphics.drawImage(backdrop, GameCanvas.screenWidth / 8 + 35, 5 * equipRowHeight + 4 * GameCanvas.fontHeight + contentTop - 3, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (menuState == 1 || menuState == 2 || menuState == 3) {
               graphics.drawString("名称", GameCanvas.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("耐久", GameCanvas.screenWidth / 5 * 4 - 10, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);

               // Shows pageSize - 1 rows starting at pageIndex. items must hold at least pageIndex
               // + pageSize - 1 entries or this indexing throws.
               for (byte row = 0; row < pageSize - 1; row++) {
                  // List row r is at (r + 2) * listRowHeight + (r + 1) * fontHeight +
                  // headerHeight; the icon is raised 3 px. With listRowHeight 4, fontHeight 14 and
                  // headerHeight 20, row 0 is at 8 + 14 + 20 = 42.
                  drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, GameState.units[assistIndex].items[row + pageIndex].itemId);
                  // equipState 2 marks an equipped item. The marker icon is drawn over its slot
                  // even when the entry is empty.
                  if (GameState.units[assistIndex].items[row + pageIndex].equipState == 2) {
                     graphics.drawImage(icon, GameCanvas.screenWidth / 10 + 13, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight + 8, Graphics.TOP | Graphics.LEFT);
                  }

                  // An itemId of -1 is an empty bag slot: its frame is drawn but no name or
                  // amount.
                  if (GameState.units[assistIndex].items[row + pageIndex].itemId != -1) {
                     drawColoredText(graphics, GameState.units[assistIndex].items[row + pageIndex].itemId, GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, true);
                     GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, GameState.units[assistIndex].items[row + pageIndex].amount);
                  }
               }

               if (menuState == 1) {
                  if (animTick % 6 < 3) {
                     // The row cursor uses listOffset, the row within the page. The selected item
                     // is items[pageIndex + listOffset].
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  }
               }

               // The scroll bar receives the absolute position, listOffset + pageIndex, out of 10
               // entries, which is the bag size this bar assumes.
               drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, 10);
               if (menuState == 2) {
                  GameMidlet.drawCornerFrame(graphics, 0, 0, 20 + GameCanvas.charWidth * 2, 23 + GameCanvas.fontHeight * 4, (byte) 0);
                  // Category 8 items offer "use", in grey when stateCode is 13. Other items offer
                  // unequip or equip by equipState. equipState 1 draws equip in grey. Any other
                  // equipState leaves the first line blank.
                  if (itemTable.getItemCategory(GameState.units[assistIndex].items[pageIndex + listOffset].itemId) == 8) {
                     if (GameState.units[assistIndex].stateCode == 13) {
                        graphics.setColor(6710886);
                     } else {
                        graphics.setColor(3429430);
                     }

                     graphics.drawString("使用", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.units[assistIndex].items[pageIndex + listOffset].equipState == 2) {
                     graphics.drawString("卸下", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.units[assistIndex].items[pageIndex + listOffset].equipState == 0) {
                     graphics.drawString("装备", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.units[assistIndex].items[pageIndex + listOffset].equipState == 1) {
                     graphics.setColor(6710886);
                     graphics.drawString("装备", 10, 10, Graphics.TOP | Graphics.LEFT);
                  }

                  // Storage and discard are greyed for an equipped item (equipState 2). The colour
                  // is reset before "back" so it is never greyed.
                  if (GameState.units[assistIndex].items[pageIndex + listOffset].equipState == 2) {
                     graphics.setColor(6710886);
                  } else {
                     graphics.setColor(3429430);
                  }

                  graphics.drawString("仓库", 10, 11 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString("丢弃", 10, 12 + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
                  graphics.setColor(3429430);
                  graphics.drawString("返回", 10, 13 + GameCanvas.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
                  if (animTick % 6 < 3) {
                     // Action cursor: each entry is fontHeight + 1 px below the one before,
                     // starting at y 10, indexed here by cursorIndex.
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 2, 10 + (GameCanvas.fontHeight + 1) * cursorIndex, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 4, 10 + (GameCanvas.fontHeight + 1) * cursorIndex, (byte) 0);
                  }
               }

               if (menuState == 3) {
                  // Message strip: full width, fontHeight + 20 px tall, centred vertically, with
                  // message centred by its measured width.
                  GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
                  graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
               }

               drawChatLines(graphics);
            }
            break;
         case 3:
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            // Nine category buttons in 14 px steps. The selected one is drawn 2 px higher for two
            // of every six ticks, and only while menuState is 0.
            for (byte row = 0; row < 9; row++) {
               if (cursorIndex == row && animTick % 6 < 2 && menuState == 0) {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19 + row * 14, 15, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, buttonImage, 21 + row * 14, 17, 10, 10, row);
               } else {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19 + row * 14, 17, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, buttonImage, 21 + row * 14, 19, 10, 10, row);
               }
            }

            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               // Shop rows read shopStock[cursorIndex], so cursorIndex, the category button, also
               // picks the stock row. Each row must hold at least pageIndex + pageSize - 1
               // entries.
               drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, GameState.shopStock[cursorIndex][row + pageIndex].itemId);
               if (GameState.shopStock[cursorIndex][row + pageIndex].itemId != -1) {
                  drawColoredText(graphics, GameState.shopStock[cursorIndex][row + pageIndex].itemId, GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, true);
                  GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, GameState.shopStock[cursorIndex][row + pageIndex].amount);
               }
            }

            // Position is given out of 20 entries for the shop list.
            drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, 20);
            if (menuState == 1) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
               }
            }

            if (menuState == 2) {
               GameMidlet.drawCornerFrame(graphics, 0, 0, 20 + GameCanvas.charWidth * 2, 23 + GameCanvas.fontHeight * 4, (byte) 0);
               graphics.drawString("给予", 10, 10, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("出售", 10, 11 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("丢弃", 10, 12 + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("返回", 10, 13 + GameCanvas.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
               if (animTick % 6 < 3) {
                  // Unlike the bag's action menu, this menu tracks actionCursor, because
                  // cursorIndex still holds the category.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 2, 10 + (GameCanvas.fontHeight + 1) * actionCursor, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 4, 10 + (GameCanvas.fontHeight + 1) * actionCursor, (byte) 0);
               }
            }

            if (menuState == 3) {
               // The give-to box is sized for seven characters and five lines. With charWidth 12
               // and screenWidth 176, boxW = 104 and boxX = 36.
               int boxW = 20 + GameCanvas.charWidth * 7;
               int boxH = 28 + GameCanvas.fontHeight * 5;
               int boxX = (GameCanvas.screenWidth - boxW) / 2;
               int boxY = (GameCanvas.screenHeight - boxH) / 2;
               GameMidlet.drawCornerFrame(graphics, boxX, boxY, boxW, boxH, (byte) 0);
               graphics.drawString("选择给予人物", (GameCanvas.screenWidth - GameCanvas.charWidth * 6) / 2 + 2, boxY + 12, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString("选择给予人物", (GameCanvas.screenWidth - GameCanvas.charWidth * 6) / 2, boxY + 10, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);

               // Lists up to four units from gridCol. Rows past unitCount are left blank, so a
               // small party never indexes past the end.
               for (byte row = 0; row < 4; row++) {
                  if (row + gridCol < GameState.unitCount) {
                     graphics.drawString(GameState.units[row + gridCol].name, boxX + 10 + GameCanvas.charWidth, 12 + boxY + (GameCanvas.fontHeight + 1) * (row + 1), Graphics.TOP | Graphics.LEFT);
                  }
               }

               if (animTick % 6 < 3) {
                  // The cursor is on row gridRow + 1, because line 0 of the box holds the title.
                  // The bar position is gridRow + gridCol out of unitCount.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, boxX + 2, boxY + 10 + (GameCanvas.fontHeight + 1) * (gridRow + 1), (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, boxX + 4, boxY + 10 + (GameCanvas.fontHeight + 1) * (gridRow + 1), (byte) 0);
               }

               drawScrollBar(graphics, boxX + boxW - 8, boxY + 10 + (GameCanvas.fontHeight + 1), GameCanvas.fontHeight * 4 + 3, gridRow + gridCol, GameState.unitCount);
            }

            if (menuState == 4) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            // In menuState 0 no chat lines are drawn.
            if (menuState != 0) {
               drawChatLines(graphics);
            }
            break;
         case 4:
            drawMainBackground(graphics);
            graphics.setColor(3429430);
            // The dark line has name, sect and cultivation. The white pass covers only the name,
            // so the rest shows in the dark colour alone.
            graphics.drawString(GameState.units[assistIndex].name + " " + getSectName(GameState.units[assistIndex].sect) + " 修炼 " + GameState.units[assistIndex].cultivation, 7, 7, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameState.units[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            // Even menuStates 2, 4 and 6 show the inner-art list; the others show the move list.
            // The header, rows and scroll bar all follow this test.
            if (menuState == 2 || menuState == 4 || menuState == 6) {
               graphics.drawString("内功心法", GameCanvas.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawString("武功招式", GameCanvas.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawString("层", GameCanvas.screenWidth / 5 * 4 - 10, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            if (menuState == 2 || menuState == 4 || menuState == 6) {
               for (byte row = 0; row < pageSize - 1; row++) {
                  // Inner arts are skills[10..15]. The row + pageIndex < 6 guard stops the page at
                  // index 15 even when pageSize - 1 rows would go further.
                  if (row + pageIndex < 6) {
                     // A skill id of -1 means not learned and shows the placeholder text. Column 1
                     // holds the layer drawn at the right.
                     if (GameState.units[assistIndex].skills[10 + row + pageIndex][0] != -1) {
                        drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, 229);
                        graphics.drawString(GameMidlet.getSkillName(GameState.units[assistIndex].skills[10 + row + pageIndex][0]), GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                        GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, GameState.units[assistIndex].skills[10 + row + pageIndex][1]);
                     } else {
                        graphics.drawString("未习得", GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                     }
                  }
               }

               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
               }

               // Position is given out of 6, the inner-art count. The cursor here is drawn
               // whatever menuState is.
               drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, 6);
            } else {
               // Moves are skills[pageIndex ..] with no upper guard, so pageIndex + pageSize - 1
               // must stay within the move rows.
               for (byte row = 0; row < pageSize - 1; row++) {
                  if (GameState.units[assistIndex].skills[row + pageIndex][0] != -1) {
                     drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, 227);
                     graphics.drawString(GameMidlet.getSkillName(GameState.units[assistIndex].skills[row + pageIndex][0]), GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                     GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, GameState.units[assistIndex].skills[row + pageIndex][1]);
                  } else {
                     graphics.drawString("未习得", GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                  }
               }

               drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, 10);
               if (menuState == 1) {
                  if (animTick % 6 < 3) {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  }
               }
            }

            // Blinking arrows on both sides of the header, pointing outward at each other, hint
            // that left and right switch lists.
            if (animTick % 6 < 3) {
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 23, listRowHeight + headerHeight, (byte) 0);
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 15, listRowHeight + headerHeight, (byte) 1);
            } else {
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 25, listRowHeight + headerHeight, (byte) 0);
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 17, listRowHeight + headerHeight, (byte) 1);
            }

            if (menuState == 3 || menuState == 4) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            if (menuState == 1 || menuState == 2 || menuState == 3 || menuState == 4) {
               drawChatLines(graphics);
            }
            break;
         case 5:
            drawMainBackground(graphics);
            // Pause menu: four entries one fontHeight apart. The cursor y is headerHeight +
            // attrRowHeight + fontHeight * cursorIndex, so cursorIndex must stay in 0..3.
            graphics.drawString("返回游戏", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, headerHeight + attrRowHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("游戏设置", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, headerHeight + attrRowHeight + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("游戏帮助", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, headerHeight + attrRowHeight + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("回主菜单", (GameCanvas.screenWidth - GameCanvas.charWidth * 4) / 2, headerHeight + attrRowHeight + GameCanvas.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth / 5, headerHeight + attrRowHeight + GameCanvas.fontHeight * cursorIndex, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(PaymentScreen.imageSlot3, GameCanvas.screenWidth / 5 + 2, headerHeight + attrRowHeight + GameCanvas.fontHeight * cursorIndex, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            if (menuState == 2) {
               // Sound box three lines tall, each line 2 px lower than the one before. The cursor
               // index 0 or 1 lands on the on or off line via cursorIndex + 1.
               GameMidlet.drawCornerFrame(graphics, (GameCanvas.screenWidth - 20 - GameCanvas.charWidth * 4) / 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2, GameCanvas.charWidth * 4 + 20, GameCanvas.fontHeight * 3 + 24, (byte) 0);
               graphics.drawString("声音", (GameCanvas.screenWidth - GameCanvas.charWidth * 2) / 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2 + 10, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("开", (GameCanvas.screenWidth - GameCanvas.charWidth) / 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2 + 12 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("关", (GameCanvas.screenWidth - GameCanvas.charWidth) / 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2 + 14 + GameCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               if (animTick % 6 < 3) {
                  graphics.drawImage(PaymentScreen.imageSlot3, (GameCanvas.screenWidth - 20 - GameCanvas.charWidth * 4) / 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2 + 10 + (GameCanvas.fontHeight + 2) * (cursorIndex + 1), Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(PaymentScreen.imageSlot3, (GameCanvas.screenWidth - 20 - GameCanvas.charWidth * 4) / 2 + 2, (GameCanvas.screenHeight - 24 - GameCanvas.fontHeight * 3) / 2 + 10 + (GameCanvas.fontHeight + 2) * (cursorIndex + 1), Graphics.TOP | Graphics.LEFT);
               }
            }
            break;
         case 10:
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            for (byte row = 0; row < 9; row++) {
               if (cursorIndex == row && animTick % 6 < 2) {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19 + row * 14, 15, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, buttonImage, 21 + row * 14, 17, 10, 10, row);
               } else {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19 + row * 14, 17, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, buttonImage, 21 + row * 14, 19, 10, 10, row);
               }
            }

            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               // Purchase rows are item ids taken straight from position: row + pageIndex +
               // listBaseIndex. Name, icon and price all come from that same id.
               drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, row + pageIndex + listBaseIndex);
               drawColoredText(graphics, row + pageIndex + listBaseIndex, GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, true);
               graphics.drawImage(PaymentScreen.imageSlot5, GameCanvas.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, itemTable.getItemPrice(row + pageIndex + listBaseIndex));
            }

            graphics.setColor(0xFFFFFF);
            // categoryNames has ten entries, so cursorIndex must be 0..9 here. The buttons above
            // go up to 8.
            String text = "欢迎购买 " + categoryNames[cursorIndex];
            graphics.drawString(text, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(text)) / 2, GameCanvas.screenHeight - bottomBarHeight + 7, Graphics.TOP | Graphics.LEFT);
            break;
         case 11:
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            // In this state every category button is drawn flat, with no highlight.
            for (byte row = 0; row < 9; row++) {
               GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19 + row * 14, 17, 14, 14, 2);
               GameMidlet.drawSpriteFrame(graphics, buttonImage, 21 + row * 14, 19, 10, 10, row);
            }

            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, row + pageIndex + listBaseIndex);
               drawColoredText(graphics, row + pageIndex + listBaseIndex, GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, true);
               graphics.drawImage(PaymentScreen.imageSlot5, GameCanvas.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, itemTable.getItemPrice(row + pageIndex + listBaseIndex));
            }

            if (menuState == 0 && !boxVisible) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  // The second arrow is centred in the bottom bar: (bottomBarHeight - 15) / 2 +
                  // listY + contentHeight3. Both arrows hide while the message box is up.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 20, (bottomBarHeight - 15) / 2 + listY + contentHeight3, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 18, (bottomBarHeight - 15) / 2 + listY + contentHeight3, (byte) 0);
               }
            }

            // The list length comes from pointLimit + 1, so pointLimit is the last valid index.
            drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, pointLimit + 1);
            drawChatLines(graphics);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 12:
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);
            // Only one button is drawn, showing frame 9 of buttonImage.
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 19, 17, 14, 14, 2);
            GameMidlet.drawSpriteFrame(graphics, buttonImage, 21, 19, 10, 10, 9);
            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               // The icon is chosen by position within each block of 16: 0-4 get 227, 5-9 get 228
               // and 10-15 get 229.
               if ((row + pageIndex) % 16 < 5) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, 227);
               } else if ((row + pageIndex) % 16 < 10) {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, 228);
               } else {
                  drawItemSlot(graphics, GameCanvas.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight - 3, 229);
               }

               // Skill id = index + 16 * sect, cast to byte. For example sect 2, pageIndex 3, row
               // 0 gives 35. Ids past 127 wrap to negative values in the cast, but priceForIndex
               // gets the int.
               graphics.drawString(GameMidlet.getSkillName((byte) (row + pageIndex + 16 * GameState.units[assistIndex].sect)), GameCanvas.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(PaymentScreen.imageSlot5, GameCanvas.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameCanvas.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameCanvas.fontHeight + headerHeight, priceForIndex(row + pageIndex + 16 * GameState.units[assistIndex].sect));
            }

            if (menuState == 0 && !boxVisible) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 20, (bottomBarHeight - 15) / 2 + listY + contentHeight3, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameCanvas.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, GameCanvas.screenWidth - 18, (bottomBarHeight - 15) / 2 + listY + contentHeight3, (byte) 0);
               }
            }

            drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight * 2 + GameCanvas.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameCanvas.charWidth, listOffset + pageIndex, pointLimit + 1);
            drawChatLines(graphics);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.fontHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 20:
            drawRecruitMenu(graphics);
            break;
         case 21:
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 4);
            graphics.drawString("队伍人数", 12, 13, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("队伍人数", 10, 13, Graphics.TOP | Graphics.LEFT);
            // Party size is shown as count / 30.
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 15, GameState.unitCount);
            GameMidlet.drawGlyph(graphics, GameCanvas.screenWidth / 2 + 14, 15, 2);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2 + 21, 15, 30);

            for (byte row = 0; row < pageSize - 1; row++) {
               // Rows read classNames[cursorIndex + row], so cursorIndex is the top of the page
               // here, not the selection. Row y is (r + 1) * listRowHeight + r * fontHeight +
               // listY + 4.
               graphics.drawString(classNames[cursorIndex + row], GameCanvas.screenWidth / 10, (row + 1) * listRowHeight + row * GameCanvas.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
               // Entries 0-6 show cost 2000 and the rest 5000, counted by absolute index.
               if (cursorIndex + row < 7) {
                  GameMidlet.drawNumber(graphics, GameCanvas.screenWidth * 3 / 4, (row + 1) * listRowHeight + row * GameCanvas.fontHeight + listY + 9, 2000);
               } else {
                  GameMidlet.drawNumber(graphics, GameCanvas.screenWidth * 3 / 4, (row + 1) * listRowHeight + row * GameCanvas.fontHeight + listY + 9, 5000);
               }
            }

            // The chosen class is classNames[cursorIndex + listOffset].
            graphics.drawString("雇佣" + classNames[cursorIndex + listOffset], 5, listY + contentHeight3 + 5, Graphics.TOP | Graphics.LEFT);
            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 1) * listRowHeight + listOffset * GameCanvas.fontHeight + listY + 7, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 1) * listRowHeight + listOffset * GameCanvas.fontHeight + listY + 7, (byte) 0);
               }
            }

            // Position is listOffset + cursorIndex out of 14 class entries.
            drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight + listY, contentHeight - listRowHeight * 3 - GameCanvas.charWidth + 7, listOffset + cursorIndex, 14);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - GameCanvas.fontHeight - 20) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            } else if (menuState == 2) {
               drawHireDialog(graphics);
            } else if (menuState == 3) {
               drawGenderDialog(graphics);
            } else if (menuState == 4) {
               drawHeadBodyDialog(graphics);
            }
            break;
         case 22:
            drawMenuBackground(graphics);
            graphics.drawString("队伍人数", 10, 5, Graphics.TOP | Graphics.LEFT);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2, 7, GameState.unitCount);
            GameMidlet.drawGlyph(graphics, GameCanvas.screenWidth / 2 + 14, 7, 2);
            GameMidlet.drawNumber(graphics, GameCanvas.screenWidth / 2 + 21, 7, 30);

            // Five rows from cellCol. Units past unitCount are skipped.
            for (byte row = 0; row < 5; row++) {
               if (row + cellCol < GameState.unitCount) {
                  graphics.drawString(GameState.units[row + cellCol].name, GameCanvas.screenWidth / 10, (row + 1) * listRowHeight + row * GameCanvas.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString("等级 " + GameState.units[row + cellCol].level, GameCanvas.screenWidth / 2, (row + 1) * listRowHeight + row * GameCanvas.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  // Here the cursor y mixes listOffset for the row gap with scrollOffset for the
                  // font height. The two values must match for the cursor to line up with a row.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 3, (listOffset + 1) * listRowHeight + scrollOffset * GameCanvas.fontHeight + listY + 7, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.imageSlot3, 5, (listOffset + 1) * listRowHeight + scrollOffset * GameCanvas.fontHeight + listY + 7, (byte) 0);
               }
            }

            // Position is cellCol + scrollOffset out of unitCount.
            drawScrollBar(graphics, GameCanvas.screenWidth - 10, listRowHeight + listY, contentHeight - listRowHeight * 3 - GameCanvas.charWidth + 7, cellCol + scrollOffset, GameState.unitCount);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - GameCanvas.fontHeight - 20) / 2, GameCanvas.screenWidth - 1, GameCanvas.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 24:
            drawRoleList(graphics);
            break;
         case 25:
            drawTeamScreen(graphics);
      }

      // Runs after the switch, whatever screenState is, so the bonus menu lies over every screen,
      // including states with no case here, which paint only these overlays.
      if (busyFlag) {
         drawBonusMenu(graphics);
      }

      // The choice box is painted after every screen body and after the bonus menu, so it covers
      // both.
      if (effectActive) {
         GameMenu.paintChoiceBox(graphics);
      }

      // The left soft-key icon is frame 0 of imageSlot6 in the bottom-left 14 px corner. It is
      // always drawn.
      GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, 0, GameCanvas.screenHeight - 14, 14, 14, 0);
      // The right soft-key icon is hidden while the message box is up, so only the left key shows
      // as available.
      if (!boxVisible) {
         GameMidlet.drawSpriteFrame(graphics, PaymentScreen.imageSlot6, GameCanvas.screenWidth - 14, GameCanvas.screenHeight - 14, 14, 14, 1);
      }

      // Painted last so the message box covers everything, including the soft-key icons. Its frame
      // is boxHeight + 10 tall and centred vertically. With screenHeight 208 and boxHeight 40 it
      // starts at y = (208 - 50) / 2 = 79.
      if (boxVisible) {
         GameMidlet.drawCornerFrame(graphics, 0, (GameCanvas.screenHeight - (boxHeight + 10)) / 2, GameCanvas.screenWidth - 1, boxHeight + 10, (byte) 0);
         // With boxHasText false only the empty frame is drawn. message is read only when this
         // flag is set.
         if (boxHasText) {
            graphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

}
