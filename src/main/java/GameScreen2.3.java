import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 implements Screen {
    GameScreen game; // 引用主游戏屏幕
    Image[] buttonImages; // 物品图标图片
    Image backdrop; // 物品槽背景图
    byte headIndex, baseIndex, gender; // 当前头部、身体、性别
    public static byte menuState; // 菜单状态
    int headerHeight, listY, contentHeight, contentHeight3, footerHeight, bottomBarHeight; // 各面板区域高度
    int panelHeight; // 面板高度
    int listRowHeight; // 列表行间距
    byte cursorIndex; // 光标索引
    byte cellCol; // 列表中选中的行
    byte scrollOffset; // 滚动偏移
    public static byte assistIndex; // 对话框光标索引
    byte animTick; // 动画帧
    ItemTable itemTable; // 物品表
    String message; // 消息
    Vector lines; // 聊天行列表
    int chatScroll; // 聊天滚动
    int fillLevel; // 填充级别
    public static String title; // 标题
    int byteUpperHeight, byteLowerHeight, contentTop, contentHeight2; // 上/下面板高度、内容顶高度、内容高度2
    byte pageSize; // 页面大小
    /**
     * Only pageSize rows are drawn, starting at scrollOffset, and rows at or past characterCount
     * are left empty.
     */
    private void drawRoleList(Graphics var1) {
        this.drawMainBackground(var1);
        var1.drawString("复活人物", 10, 5, 0);

        for(byte var2 = 0; var2 < this.pageSize; ++var2) {
            if (var2 + this.scrollOffset < GameState.characterCount) {
                // A dark copy is drawn first and the white name 2 px left and up on top of it,
                // which gives a drop shadow. Reversing the order would hide the white text.
                var1.setColor(3429430);
                var1.drawString(
                        GameState.characters[var2 + this.scrollOffset].name, // 角色名字
                        10 + GameScreen.charWidth, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * var2, // 绘制 y 坐标
                        0
                );

                var1.setColor(16777215);
                var1.drawString(
                        GameState.characters[var2 + this.scrollOffset].name, // 角色名字
                        8 + GameScreen.charWidth, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * var2 - 2, // 绘制 y 坐标
                        0
                );

                var1.setColor(3429430);
                var1.drawString(
                        "等级 " + GameState.characters[var2 + this.scrollOffset].level, // 显示等级
                        GameScreen.screenWidth / 2, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * var2, // 绘制 y 坐标
                        0
                );
            }
        }

        // The scrollbar position is the absolute selected index, cellCol + scrollOffset, out of
        // characterCount. A count of 0 throws inside drawScrollBar.
        this.drawScrollBar(
                var1,
                GameScreen.screenWidth - 10,
                this.headerHeight + this.listRowHeight,
                GameScreen.charWidth * this.pageSize + this.listRowHeight * (this.pageSize - 1),
                this.cellCol + this.scrollOffset,
                GameState.characterCount
        );
        var1.drawString("右键返回菜单", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        // In menuState 0 the list cursor is shown; in menuState 1 a centred message box is drawn
        // over the list instead.
        if (menuState == 0) {
            if (this.animTick % 6 < 3) {
                GameMidlet.drawRotatedImage(var1,
                        PaymentScreen.imageSlot3,
                        2,
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol,
                        (byte)0);
            } else {
                GameMidlet.drawRotatedImage(var1,
                        PaymentScreen.imageSlot3,
                        4,
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol,
                        (byte)0);
            }
        }

        if (menuState == 1) {
            GameMidlet.drawCornerFrame(var1,
                    0,
                    (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2,
                    GameScreen.screenWidth - 1,
                    GameScreen.fontHeight + 20,
                    (byte)0);
            // 绘制字符串居中
            int width = GameScreen.screenWidth; // 屏幕宽度
            String message = this.message; // 消息内容
            int x = (width - GameScreen.font.stringWidth(message)) / 2; // 计算居中位置
            int y = (GameScreen.screenHeight - GameScreen.fontHeight) / 2; // 计算垂直居中位置

            // 绘制字符串
            var1.drawString(this.message, x, y, 0); // 使用计算出的 x 和 y 坐标
        }

    }

    /**
     * Prices repeat every 16 indices. For example, index 21 gives 21 % 16 = 5, which is 500. A
     * negative index gives a negative remainder, matches no case, and returns 0.
     */
    private int priceForIndex(int var1) {
        int var2 = 0;
        switch(var1 % 16) {
            case 0:
            case 5:
            case 11:
                var2 = 500;
                break;
            case 1:
            case 6:
            case 12:
                var2 = 750;
                break;
            case 2:
            case 7:
            case 13:
                var2 = 1000;
                break;
            case 3:
            case 8:
            case 14:
                var2 = 1250;
                break;
            case 4:
            case 9:
            case 15:
                var2 = 1500;
                break;
            case 10:
                var2 = 250;
        }

        return var2;
    }
    /**
     * var4 is treated as a value out of 120 across half the screen width. The multiply comes
     * before the divide so integer division does not zero small values. For example, screenWidth
     * 240 and var4 60 give 120 * 60 / 120 = 60 px.
     */
    private void drawBar(Graphics var1, int var2, int var3, int var4, int var5) {
        var1.setColor(6710886);
        var1.fillRoundRect(var2 + 2, var3 + 2, GameScreen.screenWidth / 2, 4, 6, 6);
        // var5 0 selects one fill colour; any other value selects the second.
        if (var5 == 0) {
            var1.setColor(16724736);
        } else {
            var1.setColor(3381759);
        }

        // Any fillLevel below 10 scales the bar to fillLevel tenths. With the numbers above,
        // fillLevel 5 gives 30 px.
        if (this.fillLevel == 10) {
            var1.fillRoundRect(var2, var3, GameScreen.screenWidth / 2 * var4 / 120, 4, 6, 6);
        } else {
            var1.fillRoundRect(var2, var3, GameScreen.screenWidth / 2 * var4 * this.fillLevel / 10 / 120, 4, 6, 6);
        }

    }
    /**
     * The bar spans a third of the screen width at var4 / var5. var4 is clamped to var5 so the
     * fill never exceeds the track. var5 of 0 throws on the division.
     */
    private void drawRatioBar(Graphics var1, int var2, int var3, int var4, int var5, int var6) {
        if (var4 > var5) {
            var4 = var5;
        }

        var1.setColor(6710886);
        var1.fillRoundRect(var2 + 2, var3 + 2, GameScreen.screenWidth / 3, 4, 6, 6);
        if (var6 == 0) {
            var1.setColor(16724736);
        } else {
            var1.setColor(3381759);
        }

        if (this.fillLevel == 10) {
            var1.fillRoundRect(var2, var3, GameScreen.screenWidth / 3 * var4 / var5, 4, 6, 6);
        } else {
            var1.fillRoundRect(var2, var3, GameScreen.screenWidth / 3 * var4 * this.fillLevel / 10 / var5, 4, 6, 6);
        }

    }
    /**
     * Only indices 0 to 6 are valid; any other value throws ArrayIndexOutOfBounds.
     */
    private String getSectName(byte var1) {
        return new String[]{"武当派", "少林派", "峨嵋派", "丐帮", "华山派", "天龙寺", "唐门"}[var1];
    }
    private void drawHeadBodyDialog(Graphics var1) {
        int var2 = 20 + GameScreen.charWidth * 4 + 20;
        int var3 = 63 + GameScreen.fontHeight * 5;
        int var4 = (GameScreen.screenWidth - var2) / 2;
        int var5 = (GameScreen.screenHeight - var3) / 2;
        String var6 = "";
        String var7 = "";
        String var9;
        String var10;
        // When gender is not 1, the head and body numbers are shown with 13 and 2 subtracted, so
        // the values on screen differ from the stored indices.
        if (this.gender == 1) {
            var9 = var6 + this.headIndex;
            var10 = var7 + this.baseIndex;
        } else {
            var9 = var6 + (this.headIndex - 13);
            var10 = var7 + (this.baseIndex - 2);
        }

        GameMidlet.drawCornerFrame(var1, var4, var5, var2, var3, (byte)0);
        var1.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + var5, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        this.drawCharacter(
                var1,
                (GameScreen.screenWidth - 16) / 2, // 计算水平居中位置
                var5 + 45 // 对话框顶部下方 45 像素
        );
        // The two arrows on each row point opposite ways (rotation 1 and 0) and bracket the value
        // text.
        var1.drawString("头部", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 47 + var5 + GameScreen.fontHeight, 0);
        var1.drawString(var9, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 47 + var5 + GameScreen.fontHeight, 0);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 47 + var5 + GameScreen.fontHeight, (byte)1);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 47 + var5 + GameScreen.fontHeight, (byte)0);
        var1.drawString("身体", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 49 + var5 + GameScreen.fontHeight * 2, 0);
        var1.drawString(var10, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 49 + var5 + GameScreen.fontHeight * 2, 0);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 49 + var5 + GameScreen.fontHeight * 2, (byte)1);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 49 + var5 + GameScreen.fontHeight * 2, (byte)0);
        var1.drawString("确定", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, 51 + var5 + GameScreen.fontHeight * 3, 0);
        // The cursor alternates between two x positions 2 px apart every 3 ticks, which makes it
        // blink sideways. The row step of fontHeight + 2 matches the 2 px gaps between the 47, 49
        // and 51 row offsets.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, var4 + 3, 47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex, (byte)0);
        } else {
            GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, var4 + 5, 47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex, (byte)0);
        }

    }
    private void drawGenderDialog(Graphics var1) {
        int var2 = 20 + GameScreen.charWidth * 4 + 20;
        int var3 = 63 + GameScreen.fontHeight * 5;
        int var4 = (GameScreen.screenWidth - var2) / 2;
        int var5 = (GameScreen.screenHeight - var3) / 2;
        String var6 = "";
        String var7 = null;
        if (this.gender == 0) {
            var7 = "男";
        } else {
            var7 = "女";
        }

        GameMidlet.drawCornerFrame(var1, var4, var5, var2, var3, (byte)0);
        var1.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + var5, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        this.drawCharacter(var1, (GameScreen.screenWidth - 16) / 2, var5 + 45);
        var1.drawString("性别", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 49 + var5 + GameScreen.fontHeight * 2, 0);
        var1.drawString(var7, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 49 + var5 + GameScreen.fontHeight * 2, 0);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 49 + var5 + GameScreen.fontHeight * 2, (byte)1);
        GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 49 + var5 + GameScreen.fontHeight * 2, (byte)0);
        var1.drawString("确定", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, 53 + var5 + GameScreen.fontHeight * 4, 0);
        // The cursor row is assistIndex * 2 + 1. Index 0 lands on the gender row at 49 + 2 *
        // fontHeight, and index 1 lands on the confirm row at 53 + 4 * fontHeight.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, var4 + 3, 47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * (assistIndex * 2 + 1), (byte)0);
        } else {
            GameMidlet.drawRotatedImage(var1, PaymentScreen.imageSlot3, var4 + 5, 47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * (assistIndex * 2 + 1), (byte)0);
        }

    }
    private void drawEditMenu(Graphics var1) {
        int var2 = 20 + GameScreen.charWidth * 4 + 20;
        int var3 = 63 + GameScreen.fontHeight * 5;
        int var4 = (GameScreen.screenWidth - var2) / 2;
        int var5 = (GameScreen.screenHeight - var3) / 2;
        GameMidlet.drawCornerFrame(var1, var4, var5, var2, var3, (byte)0);
        var1.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + var5, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        this.drawCharacter(var1,
                (GameScreen.screenWidth - 16) / 2,
                var5 + 45);
        var1.drawString("更改名字",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                47 + var5 + GameScreen.fontHeight,
                0);
        var1.drawString("更改性别",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                49 + var5 + GameScreen.fontHeight * 2,
                0);
        var1.drawString("更改外形",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                51 + var5 + GameScreen.fontHeight * 3,
                0);
        var1.drawString("确定",
                (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2,
                53 + var5 + GameScreen.fontHeight * 4,
                0);
        // assistIndex 0 to 3 maps onto the four rows, which are spaced fontHeight + 2 apart
        // starting from the first row's y.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(var1,
                    PaymentScreen.imageSlot3,
                    var4 + 3,
                    47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex,
                    (byte)0);
        } else {
            GameMidlet.drawRotatedImage(var1,
                    PaymentScreen.imageSlot3,
                    var4 + 5,
                    47 + var5 + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex,
                    (byte)0);
        }

    }
    private void drawRecruitMenu(Graphics var1) {
        int var2 = 10 + GameScreen.charWidth * 4 + 10;
        int var3 = 26 + GameScreen.fontHeight * 4;
        int var4 = (GameScreen.screenWidth - var2) / 2;
        int var5 = (GameScreen.screenHeight - var3) / 2;
        GameMidlet.drawCornerFrame(var1, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 1, (byte)0);
        GameMidlet.drawCornerFrame(var1, var4, var5, var2, var3, (byte)1);
        var1.drawString("招兵买马", var4 + 10, var5 + 10, 0);
        var1.drawString("精兵简政", var4 + 10, var5 + 12 + GameScreen.fontHeight, 0);
        var1.drawString("起死回生", var4 + 10, var5 + 14 + GameScreen.fontHeight * 2, 0);
        var1.drawString("返回地图", var4 + 10, var5 + 16 + GameScreen.fontHeight * 3, 0);
        // The cursor y uses the same fontHeight + 2 step as the four option rows, so cursorIndex
        // must stay within 0 to 3.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(var1,
                    PaymentScreen.imageSlot3,
                    3 + var4,
                    this.cursorIndex * (GameScreen.fontHeight + 2) + var5 + 10,
                    (byte)0);
        } else {
            GameMidlet.drawRotatedImage(var1,
                    PaymentScreen.imageSlot3,
                    5 + var4,
                    this.cursorIndex * (GameScreen.fontHeight + 2) + var5 + 10,
                    (byte)0);
        }

    }
    /**
     * The score is drawn 13 px to the right of the icon.
     */
    public static void drawIconAt(Graphics var0, int var1, int var2) {
        var0.drawImage(PaymentScreen.imageSlot5, var1, var2, 0);
        GameMidlet.drawNumber(var0, var1 + 13, var2, GameScreen.score);
    }
    /**
     * When var5 is false the name is drawn grey regardless of quality. A quality outside 0 to 2
     * keeps whatever colour was set last.
     */
    private void drawColoredText(Graphics var1, int var2, int var3, int var4, boolean var5) {
        if (!var5) {
            var1.setColor(6710886);
        } else if (this.itemTable.getQuality(var2) == 0) {
            var1.setColor(3429430);
        } else if (this.itemTable.getQuality(var2) == 1) {
            var1.setColor(204);
        } else if (this.itemTable.getQuality(var2) == 2) {
            var1.setColor(10027161);
        }

        var1.drawString(this.itemTable.getName(var2), var3, var4, 0);
    }
    /**
     * var5 is the total count and var4 the current position; var5 of 0 throws. The thumb is var3 /
     * var5 tall but at least 1 px. For example, a track of 100 with 20 entries gives a 5 px thumb,
     * placed 50 px down for position 10.
     */
    public static void drawScrollBar(Graphics var0, int var1, int var2, int var3, int var4, int var5) {
        int var6 = var3 / var5;
        if (var6 <= 0) {
            var6 = 1;
        }

        var0.setColor(3429430);
        var0.drawLine(var1, var2, var1, var2 + var3);
        var0.fillRect(var1 - 1, var2 + var3 * var4 / var5, 3, var6);
    }
    /**
     * var4 of -1 means an empty slot, so only the backdrop is drawn. Other values index into the
     * item table and pick a 16x16 frame inset 2 px.
     */
    private void drawItemSlot(Graphics var1, int var2, int var3, int var4) {
        var1.drawImage(this.backdrop, var2, var3, 0);
        if (var4 != -1) {
            GameMidlet.drawSpriteFrame(var1, this.buttonImages[this.itemTable.getImageIndex(var4)], var2 + 2, var3 + 2, 16, 16, this.itemTable.getFrame(var4));
        }

    }
    private void drawTwoTonePanel(Graphics var1) {
        GameMidlet.drawCornerFrame(var1,0,0,GameScreen.screenWidth - 1, this.contentTop, (byte)0);
        GameMidlet.drawCornerFrame(var1,0, this.contentTop, GameScreen.screenWidth - 1, this.contentHeight2, (byte)1);
    }
    private void drawTwoToneBox(Graphics var1) {
        GameMidlet.drawCornerFrame(var1,0,0,GameScreen.screenWidth - 1, this.byteUpperHeight, (byte)0);
        GameMidlet.drawCornerFrame(var1,0, this.byteUpperHeight, GameScreen.screenWidth - 1, this.byteLowerHeight, (byte)1);
    }
    /**
     * The three frames are stacked: header, then content, then footer. Each one starts where the
     * previous one ends.
     */
    private void drawMainBackground(Graphics var1) {
        GameMidlet.drawCornerFrame(var1,0,0,GameScreen.screenWidth - 1, this.headerHeight, (byte)0);
        GameMidlet.drawCornerFrame(var1,0,this.headerHeight,GameScreen.screenWidth - 1, this.contentHeight, (byte)1);
        GameMidlet.drawCornerFrame(var1,0,this.headerHeight + this.contentHeight,GameScreen.screenWidth - 1, this.footerHeight, (byte)0);
    }

    private void drawMenuBackground(Graphics var1) {
        GameMidlet.drawCornerFrame(var1,0,0,GameScreen.screenWidth - 1, listY, (byte)0);
        GameMidlet.drawCornerFrame(var1,0,listY,GameScreen.screenWidth - 1, contentHeight3, (byte)1);
        GameMidlet.drawCornerFrame(var1,0,listY + contentHeight3,GameScreen.screenWidth - 1, bottomBarHeight, (byte)0);
    }
    /**
     * Chat lines are drawn inside the bottom bar only; the clip is set to that bar, 4 px short of
     * its bottom, and is restored to the full screen at the end, so any later drawing in the same
     * frame is not cut off.
     */
    private void drawChatLines(Graphics var1) {
        var1.setClip(0, GameScreen.screenHeight - this.bottomBarHeight, GameScreen.screenWidth, this.bottomBarHeight - 4);
        int var2 = GameScreen.screenHeight - this.bottomBarHeight + 5;
        int var4 = 0;
        int var5 = 0;
        String var6 = "";
        String var7 = "";

        String var10;
        // At most 10 lines are drawn, starting at chatScroll; lines past the end of the list are
        // skipped. Lines that fall below the clip are drawn but not visible.
        for(int var3 = 0; var3 < 10; ++var3) {
            if (this.chatScroll + var3 < this.lines.size()) {
                int var8 = 0;
                var4 = 0;
                var5 = 0;
                var10 = (String)((String)this.lines.elementAt(this.chatScroll + var3));
                if (var10.indexOf("@") == -1) {
                    // Every line is read by its first character, so an empty string in lines would
                    // throw here. A line with no "@" is drawn in one colour: a leading "g" or "w"
                    // selects that colour, anything else is drawn in green.
                    if (!var10.substring(0, 1).equals("g") && !var10.substring(0, 1).equals("w")) {
                        var1.setColor(65280);
                        var1.drawString(var10, 15, var2, 0);
                    } else {
                        this.setColorByCode(var1, var10.substring(0, 1));
                        String var17 = this.stripColorTags(var10);
                        var1.drawString(var17, 15, var2, 0);
                    }
                } else {
                    // 以 @ 结尾的各片段首字母为颜色代码，依次横向绘制
                    for(var5 = var10.indexOf("@", var5); var5 != -1; var5 = var10.indexOf("@", var5 + 1)) {
                        // var4 starts at 0 for the first segment and then points at the "@" that
                        // ended the previous one. That "@" is removed on the next line, so it
                        // never becomes the colour code.
                        String var9 = var10.substring(var4, var5);
                        var9 = GameMidlet.removeAllOccurrences(var9, "@");
                        String var16 = var9.substring(0, 1);
                        this.setColorByCode(var1, var16);
                        var9 = this.stripColorTags(var9);
                        var1.drawString(var9, 15 + var8, var2, 0);
                        // The next segment starts at the end of this one plus a 7 px gap. It is
                        // measured with the same font used to draw it.
                        var8 += this.game.font.stringWidth(var9) + 7;
                        var4 = var5;
                        if (var5 == var10.length()) {
                            break;
                        }
                    }
                }

                var2 += GameScreen.fontHeight + 1;
            }
        }

        var1.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
    /**
     * Every "r", "g", "y" and "@" is removed from the whole string, not only the leading code. Any
     * of those letters inside the text also disappears from what is drawn.
     */
    String stripColorTags(String var1) {
        String var2 = "";
        var2 = GameMidlet.removeAllOccurrences(var1, "r");
        var2 = GameMidlet.removeAllOccurrences(var2, "g");
        var2 = GameMidlet.removeAllOccurrences(var2, "y");
        var2 = GameMidlet.removeAllOccurrences(var2, "@");
        return var2;
    }
    /**
     * Codes other than r, y, g and w leave the current colour unchanged, so the segment takes
     * whatever colour was set last.
     */
    private void setColorByCode(Graphics var1, String var2) {
        if (var2.equals("r")) {
            var1.setColor(16711680);
        } else if (var2.equals("y")) {
            var1.setColor(16776960);
        } else if (var2.equals("g")) {
            var1.setColor(65280);
        } else if (var2.equals("w")) {
            var1.setColor(16777215);
        }

    }

}
