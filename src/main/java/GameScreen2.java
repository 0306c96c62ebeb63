import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen2 implements Screen {
    GameScreen game;
    static GameScreen2 instance = null;
    
    Image[] buttonImages;
    Image backdrop;
    Image buttonImage;
    Image icon;
    Image bannerImage;
    Image baseImage;
    
    byte headIndex;
    byte baseIndex;
    byte gender;
    byte[] keyStates;
    public static byte screenState;
    public static byte menuState;
    
    int headerHeight;
    int listY;
    int contentHeight;
    int contentHeight3;
    int footerHeight;
    int bottomBarHeight;
    int attrRowHeight;
    int equipRowHeight;
    int listRowHeight;
    int rowSpacing;
    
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
    byte layoutMode;
    
    ItemTable itemTable;
    SkillEffects skillEffects;
    
    boolean active;
    boolean ready;
    boolean boxHasText;
    String message;
    int slideOffset;

    byte pointLimit;
    
    
    int listBaseIndex;
    Vector lines;
    int chatScroll;
    
    String[] categoryNames = {
        "\u6697\u5668", "\u5200", "\u5251", "\u68cd", "\u62f3\u5957",
        "\u5934\u9970", "\u8863\u670d", "\u9774\u5b50", "\u836f\u54c1", "\u6b66\u529f\u79d8\u7c4d"
    };
    String[] classNames = {
        "\u6b66\u5f53\u5f1f\u5b50", "\u5c11\u6797\u5f1f\u5b50", "\u5ce8\u5d4b\u5f1f\u5b50", "\u4e10\u5e2e\u5f1f\u5b50",
        "\u534e\u5c71\u5f1f\u5b50", "\u5929\u9f99\u5f1f\u5b50", "\u5510\u95e8\u5f1f\u5b50", "\u6b66\u5f53\u9ad8\u624b",
        "\u5c11\u6797\u9ad8\u624b", "\u5ce8\u5d4b\u9ad8\u624b", "\u4e10\u5e2e\u9ad8\u624b", "\u534e\u5c71\u9ad8\u624b",
        "\u5929\u9f99\u9ad8\u624b", "\u5510\u95e8\u9ad8\u624b"
    };
    
    byte[][] headFrames;
    byte[] baseFrames;
    byte[][] blocks;
    
    int fillLevel;
    public static String title;
    int byteUpperHeight;
    int byteLowerHeight;
    int contentTop;
    int contentHeight2;
    byte pageSize;
    public static boolean resumeFlag;
    private boolean effectActive;
    private boolean busyFlag;
    private boolean paused;
    
    private RecordStorage listener;
    
    public GameScreen2(GameScreen gameScreen) {
        this.game = gameScreen;
    }
    
    /**
     * Lazily creates one shared screen; a later call with a different GameScreen still returns the
     * first instance bound to the first game.
     */
    public static GameScreen2 getInstance(GameScreen gameScreen) {
        if (instance == null) {
            instance = new GameScreen2(gameScreen);
        }
        return instance;
    }
    
    public void onCreate() {
    }
    
    // Reports loading progress to the game screen while resumeFlag is set
    void reportProgress(int percent) {
        if (GameScreen2.resumeFlag) {
            this.game.xOffset = percent;
            this.game.enterScreen2();
        }
    }
    
    public void initLayout() {
        this.busyFlag = false;
        reportProgress(2);
        
        this.fillLevel = 10;
        reportProgress(4);
        
        this.keyStates = new byte[20];
        reportProgress(8);
        
        this.headerHeight = GameScreen.fontHeight + 10;
        reportProgress(10);
        
        this.listY = 33;
        reportProgress(12);
        
        this.footerHeight = (GameScreen.fontHeight * 2) + 10;
        reportProgress(14);
        
        this.contentHeight = (GameScreen.screenHeight - this.headerHeight) - this.footerHeight;
        reportProgress(16);
        
        // Wraps to a byte, so a levelCount above 128 or of 0 gives a negative menuLevel.
        this.menuLevel = (byte)(GameState.levelCount - 1);
        reportProgress(18);
        
        // Assumes about 23 pixels per list row; if contentHeight is under 23 the page size is 0
        // and the row-height division still works because it divides by pageSize+1.
        this.pageSize = (byte)(this.contentHeight / 23);
        reportProgress(20);
        
        // Spreads the leftover height evenly as gaps around pageSize text rows: pageSize rows
        // leave pageSize+1 gaps. With contentHeight 230 and fontHeight 16, pageSize is 10 and each
        // gap is (230-160)/11 = 6.
        this.listRowHeight = (this.contentHeight - (GameScreen.fontHeight * this.pageSize)) / (this.pageSize + 1);
        reportProgress(22);
        
        this.byteUpperHeight = (GameScreen.fontHeight * 3) + 10;
        reportProgress(24);
        
        this.byteLowerHeight = GameScreen.screenHeight - this.byteUpperHeight;
        reportProgress(28);
        
        this.contentTop = (GameScreen.fontHeight * 5) + 10;
        reportProgress(30);
        
        this.contentHeight2 = GameScreen.screenHeight - this.contentTop;
        reportProgress(32);
        
        // Five text rows with six equal gaps fill the area below contentTop; integer division
        // drops up to five pixels at the bottom.
        this.equipRowHeight = (this.contentHeight2 - (GameScreen.fontHeight * 5)) / 6;
        reportProgress(34);
        
        // Seven text rows with eight gaps fill the area below byteUpperHeight.
        this.attrRowHeight = (this.byteLowerHeight - (GameScreen.fontHeight * 7)) / 8;
        reportProgress(36);
        
        this.buttonImages = new Image[9];
        reportProgress(38);
        
        // Selections 10 and 21 skip loading the button, backdrop and icon images, so those fields
        // stay null for them and any drawing code must not rely on them.
        if (this.game.selection != 10 && this.game.selection != 21) {
            reportProgress(40);
            
            for (byte i = 0; i < 9; i++) {
                this.buttonImages[i] = GameMidlet.loadResourceImage(this.buttonImages[i], "/w" + i + ".png");
            }
            reportProgress(42);
            
            this.backdrop = GameMidlet.loadResourceImage(this.backdrop, "/4.png");
            reportProgress(44);
            
            this.buttonImage = GameMidlet.loadResourceImage(this.buttonImage, "/6.png");
            reportProgress(46);
            
            this.icon = GameMidlet.loadResourceImage(this.icon, "/7.png");
            reportProgress(48);
        }
        
        this.itemTable = new ItemTable();
        reportProgress(50);
        
        this.skillEffects = new SkillEffects();
        reportProgress(52);
        
        this.ready = false;
        reportProgress(54);
        
        this.boxHasText = false;
        reportProgress(56);
        
        this.slideOffset = -20;
        reportProgress(58);
        
        this.bottomBarHeight = (GameScreen.fontHeight * 2) + 10;
        this.contentHeight3 = ((GameScreen.screenHeight - this.listY) - this.bottomBarHeight);
        // Same five-rows-six-gaps rule as equipRowHeight, but measured from listY down to the
        // bottom bar.
        this.rowSpacing = (this.contentHeight3 - (GameScreen.fontHeight * 5)) / 6;
        reportProgress(60);
        
        // The position tables are read only for selection 10; other selections leave baseFrames,
        // headFrames and blocks null.
        if (this.game.selection == 10) {
            loadBasePositions();
            reportProgress(62);
            
            loadHeadPositions();
            reportProgress(64);
            
            loadHeadDetailPositions();
            reportProgress(66);
            
            clampRowsShort();
        } else if (this.game.selection == 13) {
            clampRowsToLimit();
        } else {
            clampVisibleRowsToTeam();
        }
        
        finishLayout();
        
        int t;
        // Steps the progress value from 68 to 124 so the loading display keeps moving after the
        // real work is done; the values go past 100.
        for (t = 68; t <= 124; t += 2) {
            reportProgress(t);
        }
        
        // The flag is cleared only after prepareScreen11, so reportProgress keeps forwarding
        // progress for the whole layout pass.
        if (resumeFlag) {
            this.game.prepareScreen11();
        }
        
        resumeFlag = false;
    }
    
    /**
     * Maps soft keys, the navigation pad (-1 to -5), *, # and digits 0-9 to slots in keyStates: 1
     * means pressed, -1 released, 0 untouched. Slots 19 and up are never set here.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -1: keyStates[2] = 1; break;
            case -2: keyStates[3] = 1; break;
            case -3: keyStates[4] = 1; break;
            case -4: keyStates[5] = 1; break;
            case -5: keyStates[18] = 1; break;
            case -6: keyStates[0] = 1; break;
            case -7: keyStates[1] = 1; break;
            case 35: keyStates[17] = 1; break;
            case 42: keyStates[16] = 1; break;
            case 48: keyStates[6] = 1; break;
            case 49: keyStates[7] = 1; break;
            case 50: keyStates[8] = 1; break;
            case 51: keyStates[9] = 1; break;
            case 52: keyStates[10] = 1; break;
            case 53: keyStates[11] = 1; break;
            case 54: keyStates[12] = 1; break;
            case 55: keyStates[13] = 1; break;
            case 56: keyStates[14] = 1; break;
            case 57: keyStates[15] = 1; break;
        }
    }
    
    /**
     * Must use the same slot for each key as onKeyPressed, or a key would look held forever.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case -1: keyStates[2] = -1; break;
            case -2: keyStates[3] = -1; break;
            case -3: keyStates[4] = -1; break;
            case -4: keyStates[5] = -1; break;
            case -5: keyStates[18] = -1; break;
            case -6: keyStates[0] = -1; break;
            case -7: keyStates[1] = -1; break;
            case 35: keyStates[17] = -1; break;
            case 42: keyStates[16] = -1; break;
            case 48: keyStates[6] = -1; break;
            case 49: keyStates[7] = -1; break;
            case 50: keyStates[8] = -1; break;
            case 51: keyStates[9] = -1; break;
            case 52: keyStates[10] = -1; break;
            case 53: keyStates[11] = -1; break;
            case 54: keyStates[12] = -1; break;
            case 55: keyStates[13] = -1; break;
            case 56: keyStates[14] = -1; break;
            case 57: keyStates[15] = -1; break;
        }
    }
    
    /**
     * Reads a fixed 100 bytes; a short file gives -1 from read(), stored as byte -1, and a missing
     * file throws inside the try so the rest stays 0.
     */
    void loadBasePositions() {
        this.baseFrames = new byte[100];
        try {
            InputStream is = getClass().getResourceAsStream("/b/b.pos");
            for (byte i = 0; i < 100; i++) {
                this.baseFrames[i] = (byte)is.read();
            }
            is.close();
        } catch (Exception e) {
            System.out.println("io exception");
        }
    }
    
    /**
     * Each of the 33 head files is read on its own, so one missing file leaves only that row as
     * zeros.
     */
    void loadHeadPositions() {
        this.headFrames = new byte[33][16];
        for (byte i = 0; i < 33; i++) {
            try {
                InputStream is = getClass().getResourceAsStream("/b/h" + i + ".pos");
                for (byte j = 0; j < 16; j++) {
                    this.headFrames[i][j] = (byte)is.read();
                }
                is.close();
            } catch (Exception e) {
                System.out.println("io exception");
            }
        }
    }
    
    void loadHeadDetailPositions() {
        // Rows hold 61 bytes but only 60 are read, so the last byte of each row is always 0.
        this.blocks = new byte[33][61];
        for (byte i = 0; i < 33; i++) {
            try {
                InputStream is = getClass().getResourceAsStream("/b/hh" + i + ".pos");
                for (byte j = 0; j < 60; j++) {
                    this.blocks[i][j] = (byte)is.read();
                }
                is.close();
            } catch (Exception e) {
                System.out.println("io exception");
            }
        }
    }
}
