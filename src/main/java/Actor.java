/**
 * One actor of a story scene. GameScene reads its spriteId, name tag, position and layers from the
 * script header and its paper-doll part indices from /h/<spriteId>.hd. It stays hidden (state -1)
 * and without parts (index -1) until the script shows it.
 */
public class Actor {
    public byte spriteId;
    // 0 when the script's /dir= ends in "right"
    public byte facing = 1;
    public String label = "";
    // x position in percent of the screen width
    public byte xPercent;
    // the script's /posHight= value, which nothing draws
    public byte posHeight;
    // draw layer; 0 is drawn on top
    public byte layer;
    // the script's /face= value, which nothing draws
    public byte face;
    // 0 wiping in, 1 wiping out, 2 shown, -1 hidden
    public byte state = -1;
    /**
     * The offsets are bytes, each holding -128 to 127.
     */
    public byte offsetX;
    public byte offsetY;
    public String speech = "";
    public byte shakeTimer;
    public byte moveLeftTimer;
    public byte moveRightTimer;
    public byte backIdx = -1;
    public byte hatIdx = -1;
    public byte eyeIdx = -1;
    public byte noseIdx = -1;
    public byte hairIdx = -1;
    public byte clothIdx = -1;
    public byte beardIdx = -1;
    public byte accIdx = -1;
}
