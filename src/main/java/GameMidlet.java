/*
 * Runs the MIDlet lifecycle and holds a set of static drawing, loading and text helpers used
 * across the game's screens. The constructor builds the GameScreen canvas, which starts its own
 * loop thread and registers itself in GameState.gameScreen. startApp then puts that canvas on the
 * display. The image loaders return an already loaded image unchanged, so a caller can pass a
 * cached field and assign the result back. The box and number painters read shared images held as
 * statics on PaymentScreen, so those images must be loaded before these painters run.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
   public GameScreen gameScreen;
   public Display display;
   public boolean soundOn = true;
   
    /**
     * Building GameScreen here runs its whole constructor before startApp is called, including
     * starting the loop thread and reading saved records.
     */
    public GameMidlet() {
        display = Display.getDisplay(this);
        gameScreen = new GameScreen(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(gameScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Ends the MIDlet whatever the value of unconditional.
        notifyDestroyed();
    }
    
    /**
     * Returns img unchanged when it is already loaded. Otherwise it resolves path through the
     * class of GameState.gameScreen, so it works only once a GameScreen has been constructed. Any
     * exception, including one from a missing resource, is printed and null is returned.
     */
    public static Image loadResourceImage(Image img, String path) {
        if (img != null) {
            return img;
        }

        try {
            InputStream is = GameState.gameScreen.getClass().getResourceAsStream(path);
            // Discards the first byte of the resource, so the image is decoded from the second
            // byte on.
            is.read();
            img = Image.createImage(is);
            is.close();
            is = null;
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return img;
    }

    /**
     * Follows the same caching rule as loadResourceImage, but loads the path directly with
     * Image.createImage and returns null silently on any failure.
     */
    public static Image loadImage(Image img, String path) {
        if (img != null) {
            return img;
        }

        try {
            img = Image.createImage(path);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * An id of -1 maps to the empty string. Any other id indexes the table, so an id below -1 or
     * past its last entry throws ArrayIndexOutOfBoundsException. The numbers in the table's
     * comments give the index of the first name on each row.
     */
    public static String getSkillName(byte skillId) {
    	if(skillId == -1){
    		return "";
    	}
        String[] skillNames = {
/*0*/	"柔云剑", "九宫八卦剑", "绕指柔剑", "玄虚剑", "太极剑",
/*5*/	"武当长拳", "形意拳.虎", "形意拳.鹤", "八卦游龙拳", "太极拳",
/*10*/ "武当心法", "太极功", "无极玄功", "玄虚功", "纯阳无极功", "九阳神功",
/*16*/  "菩提棍", "韦陀棍", "普门杖法", "伏魔杖", "大文殊棍", 
/*21*/	"罗汉拳", "大摔碑手", "狮子吼", "千手如来掌", "般若禅手", "罗汉心经", 
/*27*/	"降龙伏象功", "心意混元功", "金刚不坏功", "菩提心法",
/*31*/	"易筋经", "飘雪穿云剑", "玉女素心剑", "峨嵋剑.绝", "峨嵋剑.灭", "金顶九式", "莲花滴露功", "我佛慈悲", 
/*39*/	"养生术", "佛光普照", "九阴白骨爪", "峨嵋心法", "望月心法", "玉女心经", "峨嵋九阳功",
/*46*/	"万相神功", "九阴真经",
/*48*/	"太祖棍法", "大力金钢棍", "疯魔棍法", "翠竹棍法", "打狗棍法", 
/*53*/	"铜锤手", "莲花掌", "劈空掌", "逍遥游", "降龙十八掌", "金刚功", "叫花内功", "吐纳气功", "降龙伏虎功", "混天功", "武穆遗功", 
/*64*/	"两仪剑法", "希夷剑法", "君子剑法", "夺命三仙剑", "独孤九剑", 
/*69*/	"伏虎掌", "鹰蛇生死搏", "虎爪手", "劈石破玉掌", "混元掌", "华山心法",
/*75*/	"太岳三清功", "正气决", "抱元功", "三光神功", "紫霞神功",
/*80*/	"拈花指", "多罗叶指", "摩诃指","一阳指", "六脉神剑",
/*85*/	"无相刀", "大罗汉刀", "慈悲刀法", "燃木刀法", "火焰刀", 
/*90*/	"段家心法", "小无相功", "苦禅功", "大无相功", "一阳神功",
		"枯荣禅功", "追心剑", "含沙射影", "子母连环", "满天花雨", "梅花霹雳",
		"碎尸指", "探囊手", "千蛛手", "摧心指", "天蝉指", "唐门心经", "七刹决",
		"万毒浊天功", "夺魂心法", "神木王鼎功", "唐门天书",
/*112*/	"日月同辉", "修罗阴功", "百蛊心经", "天斩功", "日月神功",
		"葵花宝典"
        };
        return skillNames[skillId];
    }

    /**
     * Frames are numbered row by row across a grid of cellWidth by cellHeight cells. With a 20
     * px wide image, 5 px cells and index 7 there are 4 columns, so the frame is at column 3, row
     * 1.
     */
    public static void drawSpriteFrame(Graphics g, Image img, int x, int y, int cellWidth, int cellHeight, int index) {
        // Frames per row; integer division drops any partial cell at the right edge of the sheet.
        int cols = img.getWidth() / cellWidth;
        // The caller's clip is saved so the single-cell clip below can be undone afterwards.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        g.setClip(x, y, cellWidth, cellHeight);
        // Shifts the whole sheet left and up so the wanted cell lands at x, y. In the documented
        // example the sheet is drawn at x - 15, y - cellHeight, and the clip hides every other
        // cell.
        g.drawImage(img, x - index % cols * cellWidth, y - index / cols * cellHeight, 0);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public static int randomInt(Random r, int range) {
        if (r != null) {
            int n = r.nextInt();
            n = n & 0x7fffffff;
            return n % range;
        }
        return -1;
    }

    /**
     * Paints in layers: a light rounded base, a borderColor rounded fill inset by 2, a square
     * fillColor area over that inset, and blue outlines on both rounded rectangles. The previous
     * graphics color is restored at the end.
     */
    public static void drawRoundPanel(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor) {
        int oldColor = g.getColor();
        g.setColor(0xBDEAEE);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(borderColor);
        g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 8, 8);
        g.setColor(fillColor);
        g.fillRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x3157E1);
        g.drawRoundRect(x, y, w, h, 8, 8);
        g.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 8, 8);
        g.setColor(oldColor);
    }

    /**
     * Fills and outlines a box inset by 3, draws three more outlines stepping out to the edge,
     * then stamps PaymentScreen.cornerPiece in each corner. The orientation codes are 2, 3, 0 and
     * 1 for top-left, top-right, bottom-left and bottom-right. Types 0 and 2 give the same fill.
     */
    public static void drawCornerFrame(Graphics g, int x, int y, int w, int h, byte type) {
    	
    	
        // unknown types keep the current color
        int fillColor = g.getColor();
        switch (type) {
            case 0:
                fillColor = 0x748F96;
                break;
            case 1:
                fillColor = 0x7E9B87;
                break;
            case 2:
                fillColor = 0x748F96;
                break;
        }
        g.setColor(fillColor);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(0x4D7B50);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(0x1E4024);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0x1A3A20);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x345436);
        g.drawRect(x, y, w, h);

        drawRotatedImage(g, PaymentScreen.cornerPiece, x, y, (byte) 2);
        // drawRect with width w covers x through x + w, so a piece placed at x + w - width + 1
        // ends on the outer outline. For a 6 px piece with x 10 and w 40, it starts at 45 and ends
        // at 50.
        drawRotatedImage(g, PaymentScreen.cornerPiece, x + w - PaymentScreen.cornerPiece.getWidth() + 1, y, (byte) 3);
        drawRotatedImage(g, PaymentScreen.cornerPiece, x, y + h - PaymentScreen.cornerPiece.getHeight() + 1, (byte) 0);
        drawRotatedImage(g, PaymentScreen.cornerPiece, x + w - PaymentScreen.cornerPiece.getWidth() + 1, y + h - PaymentScreen.cornerPiece.getHeight() + 1, (byte) 1);
    }

    /**
     * Uses the same rings as drawCornerFrame with one fewer ring and no corner pieces. The fill is
     * inset by 2, and the innermost outline covers its border.
     */
    public static void drawPlainBox(Graphics g, int x, int y, int w, int h) {
        // Background color
        g.setColor(0x748F96);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);

        // Border colors
        g.setColor(0x4D7B50);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0x1E4024);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x345436);
        g.drawRect(x, y, w, h);
    }

    /**
     * Matches drawCornerFrame's four rings with a fixed fill. The top corners use
     * PaymentScreen.topCornerPiece, drawn as is on the left and flipped on the right; the bottom
     * corners use cornerPiece in the same way.
     */
    public static void drawTrimmedBox(Graphics g, int x, int y, int w, int h) {
        int fillColor = 0x738E95;
        g.setColor(fillColor);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(0x4D7B50);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(0x1E4024);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0x1A3A20);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x345436);
        g.drawRect(x, y, w, h);

        drawRotatedImage(g, PaymentScreen.topCornerPiece, x, y, (byte) 0);
        drawRotatedImage(g, PaymentScreen.topCornerPiece, x + w - PaymentScreen.topCornerPiece.getWidth() + 1, y, (byte) 1);
        drawRotatedImage(g, PaymentScreen.cornerPiece, x, y + h - PaymentScreen.cornerPiece.getHeight() + 1, (byte) 0);
        drawRotatedImage(g, PaymentScreen.cornerPiece, x + w - PaymentScreen.cornerPiece.getWidth() + 1, y + h - PaymentScreen.cornerPiece.getHeight() + 1, (byte) 1);
    }

    /**
     * Draws a white copy one pixel up and to the left, then the text in color on top, which leaves
     * a light edge around the glyphs.
     */
    public static void drawShadowText(Graphics g, String str, int color, int x, int y) {
        int oldColor = g.getColor();
        g.setColor(0xFFFFFF);
        g.drawString(str, x - 1, y - 1, 0);
        g.setColor(color);
        g.drawString(str, x, y, 0);
    }

    /**
     * Codes: 0 draws the image as is, 1 flips it horizontally
     * (DirectGraphics.FLIP_HORIZONTAL), and 2, 3 and 4 rotate it by 270, 180 and 90 degrees. Any
     * other code draws nothing.
     */
    public static void drawRotatedImage(Graphics g, Image img, int x, int y, byte rotation) {
        // DirectGraphics is needed for the flip and rotation cases; case 0 draws through the plain
        // Graphics.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (rotation) {
            case 0:
                g.drawImage(img, x, y, 0);
                break;
            case 1:
                dg.drawImage(img, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 2:
                dg.drawImage(img, x, y, 0, 270);
                break;
            case 3:
                dg.drawImage(img, x, y, 0, 180);
                break;
            case 4:
                dg.drawImage(img, x, y, 0, 90);
                break;
        }
    }

    /**
     * Draws each decimal digit as a 5 by 8 frame of PaymentScreen.digitStrip, advancing 7 px per
     * digit. For 305 the frames sit at x, x + 7 and x + 14, and the last one ends at x + 19. Every
     * character must parse as a digit, so num is expected to be non-negative.
     */
    public static void drawNumber(Graphics g, int x, int y, int num) {
        String numStr = String.valueOf(num);
        byte digit = 0;

        for (byte i = 0; i < numStr.length(); i++) {
            digit = (byte) Integer.parseInt(numStr.substring(i, i + 1));
            drawSpriteFrame(g, PaymentScreen.digitStrip, x + i * 7, y, 5, 8, digit);
        }
    }

    /**
     * Uses the same 5 by 8 frame size as drawNumber, taken from PaymentScreen.signStrip.
     */
    public static void drawSign(Graphics g, int x, int y, int index) {
        drawSpriteFrame(g, PaymentScreen.signStrip, x, y, 5, 8, index);
    }

    /**
     * Measures text as it would look with every r, y, @ and g removed. Any occurrence counts,
     * including one inside an ordinary word. wrapText uses this method, so these characters take
     * no width when lines are filled.
     */
    public static int measureMarkupWidth(String text, Font f) {
        String stripped = removeAllOccurrences(text, "r");
        stripped = removeAllOccurrences(stripped, "y");
        stripped = removeAllOccurrences(stripped, "@");
        stripped = removeAllOccurrences(stripped, "g");
        return f.stringWidth(stripped);
    }

    /**
     * Splices out the first occurrence and searches again until none is left, so "a@b@" with token
     * "@" becomes "ab".
     */
    public static String removeAllOccurrences(String text, String token) {
        String result = text;
        while (result.indexOf(token) != -1) {
            result = (new StringBuffer()).append(result.substring(0, result.indexOf(token))).append(result.substring(result.indexOf(token) + token.length(), result.length())).toString();
        }
        return result;
    }

    /**
     * Breaks text into lines no wider than maxWidth by adding one character at a time and
     * measuring the line so far with measureMarkupWidth. It returns null when text is the same
     * object as the "" literal.
     */
    public static Vector wrapText(String text, int maxWidth, Font f) {
        if (text == "") {
            return null;
        }

        Vector lines = new Vector();
        String currentLine = "";
        int len = text.length();

        for (int i = 0; i < len; i++) {
            // The candidate character is measured with plain stringWidth, while the line so far is
            // measured with markup characters removed.
            if (measureMarkupWidth(currentLine, f) + f.stringWidth(text.substring(i, i + 1)) <= maxWidth) {
                // The & character ends the line without being stored. Only a stored final
                // character flushes the last line, so text that ends in & adds no trailing empty
                // line.
                if (text.substring(i, i + 1).equals("&")) {
                    // forced line break
                    lines.addElement(currentLine);
                    currentLine = "";
                } else {
                    currentLine = (new StringBuffer()).append(currentLine).append(text.substring(i, i + 1)).toString();
                    // The final character flushes the line in progress, because the loop has no
                    // step after it.
                    if (i == len - 1) {
                        lines.addElement(currentLine);
                    }
                }
            } else {
                // end of line - backtrack past markup
                if (currentLine.substring(currentLine.length() - 2, currentLine.length()).equals("/:")) {
                    // A line that would end in "/:" or "/" gives those characters back by stepping
                    // i back, so they start the next line instead of being split from what
                    // follows.
                    currentLine = currentLine.substring(0, currentLine.length() - 2);
                    i -= 2;
                } else if (currentLine.substring(currentLine.length() - 1, currentLine.length()).equals("/")) {
                    currentLine = currentLine.substring(0, currentLine.length() - 1);
                    i -= 1;
                }
                lines.addElement(currentLine);
                // Steps back so the character that overflowed is retried on an empty line. With 6
                // px characters and maxWidth 20, "abcd" fills "abc" (18 px); d would make 24, so
                // "abc" is stored, and d is then stored as the last character.
                i--;
                currentLine = "";
            }
        }
        return lines;
    }

    /**
     * Reads one image packed inside a larger resource: it skips offset bytes, reads a 4-byte
     * length, then reads exactly that many bytes. Length bytes 00 00 01 00 give a 256-byte image.
     * Any read failure, including a missing file, prints the trace and returns null.
     */
    public Image loadImageAtOffset(String filename, int offset) {
        byte data[];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + filename));
            in.skipBytes(offset);
            // 4-byte big-endian length prefix, then the image data
            data = new byte[(in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | in.read() & 0xFF];
            in.readFully(data);
            in.close();
            in = null;
            // Collects garbage after the stream is closed so its memory can be reclaimed before
            // the image is decoded.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }

        return Image.createImage(data, 0, data.length);
    }

    /**
     * Returns the empty string for every i.
     */
    public static String getBlankText(byte i) {
        return "";
    }
}
