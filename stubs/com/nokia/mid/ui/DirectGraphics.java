package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only drawImage is
 * offered, for the manipulations the game passes: 0, 8192 (flip horizontally) and 90, 180 and 270
 * (rotations counter-clockwise). They are drawn through MIDP 2.0 Graphics.drawRegion with the
 * matching Sprite transform.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
            // Other values, vertical flips and combined flags included, draw untransformed here,
            // unlike Nokia's API.
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        // The game always passes anchor 0, the top left corner.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
