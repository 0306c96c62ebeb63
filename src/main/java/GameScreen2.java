/*
 * Runs the in-game menu pages for the party: team list, member attributes and equipment, bag,
 * stash, skills, shops, recruiting, dismissal, revival, options and a bonus prompt. onEnter works
 * out the layout from font and screen size, loads images and sprite position tables according to
 * game.selection, and applyStateAction then picks the page that opens. Key events only set slots
 * in keyStates; update reads those slots once per tick, switches on the static screenState and
 * menuState, and calls clearKeys after each key it handles. drawScreen paints the same pair of
 * states, and both read the shared cursor fields, the wrapped detail lines and the message box
 * fields. Party, fallen and stash data live in GameState; this class reads them and rewrites them
 * in place.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One shared instance is reused through getInstance, so every cursor and flag below survives
 * between visits unless onEnter or applyStateAction resets it. Many byte fields change meaning
 * with the page. listBaseIndex, pointLimit, pageIndex, scrollOffset and assistIndex each act as a
 * cursor on one page and as a range bound on another. Read them together with screenState and
 * menuState before changing any of them.
 */
public class GameScreen2 implements Screen {
    /**
     * Owning screen. This class reads its selection to decide how pages open and close. It writes
     * pendingAction and loadProgress to ask the owner to leave or reload, and it uses the owner's
     * font, midlet and music fields for text width and sound.
     */
    GameScreen game;
    /**
     * Set by the first getInstance call and not cleared anywhere in this class, so the same object
     * serves every later visit.
     */
    static GameScreen2 instance = null;
    
    /**
     * Nine item sprite sheets, loaded from /w0.png to /w8.png. drawItemSlot indexes this array
     * with itemTable.getImageIndex, so that value must be 0..8. For selections 10 and 21 every
     * entry stays null.
     */
    Image[] itemIcons;
    /**
     * Square backdrop drawn under each item icon, and drawn alone for an empty equipment slot.
     * drawItemSlot draws it even when the item id is -1, so the bag and shop rows always show a
     * frame.
     */
    Image slotFrame;
    /**
     * Sheet of 10x10 tab icons. The stash and shop tab rows draw frames 0..8, one per tab, and the
     * skill shop draws frame 9 as its single tab.
     */
    Image categoryIcons;
    /**
     * Small overlay drawn on a bag row whose item state is 2. It is placed 13 px right of the
     * row's icon and 8 px below the row's text top.
     */
    Image equipMarker;
    /**
     * Head sheet of the recruit preview, reloaded by loadImages from headIndex. drawHead draws
     * nothing while it is null, so a missing image hides the head without failing.
     */
    Image headImage;
    /**
     * Body sheet of the recruit preview, reloaded by loadImages from bodyIndex. drawBody draws
     * nothing while it is null.
     */
    Image bodyImage;
    
    /**
     * Head sprite number of the recruit being built. It names the /b/h<n>.png file, selects the
     * row of headFrames and headOffsets, and is copied into headSprite by createMember, so it must
     * stay below 33.
     */
    byte headIndex;
    /**
     * Body sprite number of the recruit being built. It names the /b/b<n>.png file and is copied
     * into bodySprite by createMember.
     */
    byte bodyIndex;
    /**
     * Recruit gender choice, 0 or 1. createMember stores 0 as sex 1 and 1 as sex 2, and the look
     * dialog takes its head and body ranges from it.
     */
    byte gender;
    // Kept between visits, because a key may arrive while the page is being left or entered.
    byte[] keyStates = new byte[20];
    /**
     * Page shown and handled, shared by drawScreen and update: 0 main menu, 1 attributes, 2
     * equipment and bag, 3 stash, 4 skills, 5 options, 10 shop tabs, 11 shop item list, 12 skill
     * shop, 20 hiring menu, 21 recruit list, 22 dismiss list, 24 revive list, 25 team list. Any
     * other value draws nothing but the overlays and handles no keys.
     */
    public static byte screenState;
    /**
     * Menu shown in {@link #updateTeamScreen()}:
     * <ul>
     * <li>{@code 0}: member list.</li>
     * <li>{@code 1}: action menu for the selected member.</li>
     * <li>{@code 2}: two-option sub menu.</li>
     * <li>{@code 3}: start battle prompt.</li>
     * <li>{@code 4}: dismiss prompt.</li>
     * <li>{@code 5}: equipment moved to storage notice.</li>
     * </ul>
     */
    public static byte menuState;
    
    /**
     * Height of the top band on list pages: one font row plus 10 px. List rows, the action menu
     * box and the scrollbars on those pages are all placed relative to it.
     */
    int headerHeight;
    /**
     * Fixed 33 px top band used by pages drawn with drawMenuBackground. List rows on the recruit
     * and dismiss pages start below it.
     */
    int listY;
    /**
     * Space between header and footer. pageSize and listRowHeight are derived from it, and the
     * list scrollbars take their track length from it.
     */
    int contentHeight;
    /**
     * Middle band of drawMenuBackground pages, between the 33 px top band and the bottom bar. The
     * shop pages centre their second arrow in the bar that follows this band.
     */
    int menuContentHeight;
    /**
     * Bottom band of drawMainBackground pages: two font rows plus 10 px.
     */
    int footerHeight;
    /**
     * Bottom band of drawMenuBackground pages and the area drawDetailLines clips to. At two font
     * rows plus 10 px it fits about two lines of detail text.
     */
    int bottomBarHeight;
    /**
     * Gap between the seven text rows of the attribute panel, computed in onEnter so that the rows
     * fill the panel evenly.
     */
    int attrRowHeight;
    /**
     * Gap between the five text rows of the equipment panel, computed in onEnter the same way as
     * attrRowHeight.
     */
    int equipRowHeight;
    /**
     * Gap between list rows: the height left after pageSize font rows, split into pageSize + 1
     * gaps. Row n of most lists has its top at (n + 2) gaps plus (n + 1) font rows below
     * headerHeight, because row 0 holds the column headings.
     */
    int listRowHeight;
    /**
     * Gap for five rows with six gaps inside menuContentHeight, set in onEnter.
     */
    int rowSpacing;
    
    /**
     * Cursor in the six-entry team action menu (0..5). The two-option sub menu reads it to know
     * whether it offers bag and stash (2) or skill upgrade and learning (3), and the bag page
     * reads it when going back.
     */
    byte cursorRow;
    /**
     * General cursor whose meaning depends on the page: main menu entry, stash or shop tab, item
     * action line, options line, hiring menu line, or the first class shown on the recruit list.
     */
    byte cursorIndex;
    /**
     * Cursor row inside the visible part of a list. The selected entry is listOffset + pageIndex,
     * and the arrow's y position comes from listOffset alone.
     */
    byte listOffset;
    /**
     * Index of the first visible list entry. The recruit look dialog reuses it as the highest
     * sprite number of the range being cycled, with listBaseIndex as the lowest.
     */
    byte pageIndex;
    /** Cursor of the two-option sub menu. */
    byte actionCursor;
    /** Cursor row inside the visible part of the member list. */
    byte cellCol;
    /**
     * On the team and revive lists, the index of the first visible entry; on the dismiss list, the
     * cursor row. In all three the selected member is cellCol + scrollOffset.
     */
    byte scrollOffset;
    /**
     * Index of the first party member listed in the give-to picker box. It ranges from 0 to
     * pointLimit.
     */
    byte pickerTop;
    /**
     * Cursor row in the give-to picker box, from 0 to listBaseIndex. The receiving member is
     * pickerTop + pickerRow.
     */
    byte pickerRow;
    /** Option cursor in the bonus menu. */
    byte bonusIndex;
    
    /** Currently-selected team slot (= cellCol + scrollOffset). */
    public static byte assistIndex;
    byte menuLevel;
    /**
     * Frame counter that counts 0..24 and then wraps to 0 in update. Blinking arrows use animTick
     * % 6 < 3, the raised tab uses % 6 < 2, and the recruit preview pose uses % 8.
     */
    byte animTick;
    
    /**
     * Item data lookups: name, price, category, stats, quality and icon. Created on each onEnter
     * and set to null by releaseResources; the draw and stat code use it without a null check, so
     * it must be present while the page runs.
     */
    ItemTable itemTable;
    /**
     * Skill effect lookups used by buildEffectText and by the stat totals. It has the same
     * lifetime as itemTable.
     */
    SkillEffects skillEffects;
    
    /**
     * While true, update only animates and closes the message box, so no page input is handled.
     * drawScreen then hides the right soft-key icon and draws the box above everything else.
     */
    boolean messageShown;
    /**
     * Becomes true once boxHeight reaches full size. The text inside the message box is drawn only
     * then, so it never overflows a box that is still opening.
     */
    boolean boxHasText;
    /**
     * Shared text for prompts, confirm boxes and the message box. buildStatText, buildEffectText
     * and applyItemBonus also build into it, so any text meant for a box must be set after those
     * calls or saved around them.
     */
    String message;
    /**
     * Current height of the message box. -20 means closed; update grows it by 7 per tick up to
     * fontHeight + 10.
     */
    int boxHeight;

    /**
     * Upper bound of the current list's scroll. It is the last item offset of a shop tab or the
     * skill shop, and the last value of pickerTop or cellCol on the picker and dismiss lists.
     */
    byte pointLimit;
    
    
    /**
     * Multi-use bound: the first item id of the selected shop tab, the number of visible rows on
     * the team, revive and recruit lists, the last cursor row on the picker and dismiss lists, or
     * the lowest sprite number in the look dialog.
     */
    int listBaseIndex;
    /**
     * Wrapped detail text drawn in the bottom bar. It is rebuilt with GameMidlet.wrapText whenever
     * the selected item or skill changes. drawDetailLines reads it without a null check, so any
     * page that draws detail text must build it first.
     */
    Vector lines;
    /**
     * Index of the first detail line shown. The left and right keys, or star and pound on the
     * skill page, wrap it between 0 and lines.size() - 1, and every new selection resets it to 0.
     */
    int detailScroll;
    
    /**
     * Ten category labels. The shop tab page shows the label at cursorIndex in its bottom bar, so
     * cursorIndex must stay below 10 there.
     */
    String[] categoryNames = {
        "\u6697\u5668", "\u5200", "\u5251", "\u68cd", "\u62f3\u5957",
        "\u5934\u9970", "\u8863\u670d", "\u9774\u5b50", "\u836f\u54c1", "\u6b66\u529f\u79d8\u7c4d"
    };
    /**
     * Fourteen recruitable classes. Indices 0..6 cost 2000 silver and 7..13 cost 5000.
     * createMember uses index % 7 as the sect and index > 6 to pick the second starting set.
     */
    String[] classNames = {
        "\u6b66\u5f53\u5f1f\u5b50", "\u5c11\u6797\u5f1f\u5b50", "\u5ce8\u5d4b\u5f1f\u5b50", "\u4e10\u5e2e\u5f1f\u5b50",
        "\u534e\u5c71\u5f1f\u5b50", "\u5929\u9f99\u5f1f\u5b50", "\u5510\u95e8\u5f1f\u5b50", "\u6b66\u5f53\u9ad8\u624b",
        "\u5c11\u6797\u9ad8\u624b", "\u5ce8\u5d4b\u9ad8\u624b", "\u4e10\u5e2e\u9ad8\u624b", "\u534e\u5c71\u9ad8\u624b",
        "\u5929\u9f99\u9ad8\u624b", "\u5510\u95e8\u9ad8\u624b"
    };
    
    /**
     * Per head sprite, four source regions of 4 bytes each, one per head frame 0..3. They are
     * loaded from /b/h<n>.pos for heads 0..32.
     */
    byte[][] headFrames;
    /**
     * Five bytes per body pose, 100 in all, loaded from /b/b.pos. drawBody reads from pose * 5
     * onward, so the pose must be 0..19.
     */
    byte[] bodyFrames;
    /**
     * Per head sprite, the per-pose placement bytes read by drawFigure. They are loaded from
     * /b/hh<n>.pos for heads 0..32.
     */
    byte[][] headOffsets;
    
    /**
     * Bar growth step, 0..10. Page changes set it to 0 and update raises it by one per tick, so
     * drawBar and drawRatioBar widen their fill over ten ticks.
     */
    int fillLevel;
    /**
     * Label of the chosen class, set by selectClass. It is the title of the recruit dialogs and
     * becomes the new member's name in createMember.
     */
    public static String title;
    /**
     * Top of the attribute panel, below a header of three font rows plus 10 px that holds the hp,
     * mp and level lines.
     */
    int attrTop;
    /**
     * Height of the attribute panel, from attrTop to the bottom of the screen.
     */
    int attrHeight;
    /**
     * Top of the equipment panel, below a header of five font rows plus 10 px that holds the five
     * combat stat lines.
     */
    int equipTop;
    /**
     * Height of the equipment panel, from equipTop to the bottom of the screen.
     */
    int equipHeight;
    /**
     * Number of 23 px rows that fit in contentHeight. Most lists draw pageSize - 1 entries and
     * wrap their arrow at row pageSize - 2; the team and revive lists draw pageSize entries.
     */
    byte pageSize;
    /**
     * Static flag read by reportProgress and cleared at the end of onEnter. While it is set,
     * onEnter reports each step and ends by calling game.returnToPages.
     */
    public static boolean resumeFlag;
    /**
     * While true, update passes every tick to updateResponse and drawScreen paints
     * GameScene.paintChoiceBox over the page.
     */
    private boolean effectActive;
    /**
     * While true, drawScreen paints the bonus menu over the page and update sends input to
     * updateBonusMenu instead of the page handler.
     */
    private boolean busyFlag;
    // Bonus prompt: "message sent" flag, set and read by updateResponse.
    private boolean paused;
    
    /**
     * Storage object that exists only around a single setExpFlag or savePlayer call in
     * updateResponse, and is set back to null right after.
     */
    private RecordStorage store;
    
    /**
     * Only stores the owner. Layout, images and tables are all set up later, in onEnter.
     */
    public GameScreen2(GameScreen gameScreen) {
        this.game = gameScreen;
    }
    
    /**
     * A later call with a different GameScreen still returns the first instance, which keeps its
     * original game reference.
     */
    public static GameScreen2 getInstance(GameScreen gameScreen) {
        if (instance == null) {
            instance = new GameScreen2(gameScreen);
        }
        return instance;
    }
    
    /**
     * All setup happens in onEnter, so there is nothing to do when the page is shown.
     */
    public void onShow() {
    }
    
    // Reports loading progress to the game screen while resumeFlag is set
    void reportProgress(int percent) {
        // Writes loadProgress and then calls showLoadingScreen, once per step reported by onEnter.
        if (GameScreen2.resumeFlag) {
            this.game.loadProgress = percent;
            this.game.showLoadingScreen();
        }
    }
    
    /**
     * Runs on each entry and rebuilds layout, tables and the starting page. The clamp calls need
     * pageSize, so they come after the layout code, and applyStateAction comes last so its list
     * settings win where it sets them.
     */
    public void onEnter() {
        // The bonus menu is closed on every entry, whatever state the last visit ended in.
        this.busyFlag = false;
        reportProgress(2);
        
        // Bars start at full width. Page changes inside the screen set this to 0 to replay the
        // growth.
        this.fillLevel = 10;
        reportProgress(4);
        
        // A new array has every slot 0, which is neither pressed (above 0) nor the -1 that
        // clearKeys writes, so no key counts as pressed on entry.
        this.keyStates = new byte[20];
        reportProgress(8);
        
        // Example: fontHeight 14 gives a header of 24 px.
        this.headerHeight = GameScreen.fontHeight + 10;
        reportProgress(10);
        
        // Menu pages use a fixed 33 px top band rather than one derived from the font.
        this.listY = 33;
        reportProgress(12);
        
        // Two font rows plus 10 px; fontHeight 14 gives 38 px.
        this.footerHeight = (GameScreen.fontHeight * 2) + 10;
        reportProgress(14);
        
        // Example: screenHeight 208 with header 24 and footer 38 leaves 146 px.
        this.contentHeight = (GameScreen.screenHeight - this.headerHeight) - this.footerHeight;
        reportProgress(16);
        
        // Wraps to a byte, so a partyCount above 128 or of 0 gives a negative menuLevel.
        this.menuLevel = (byte)(GameState.partyCount - 1);
        reportProgress(18);
        
        // Example: 146 / 23 gives 6 rows. When contentHeight is under 23 this gives 0, and the
        // listRowHeight division below then divides by 1.
        this.pageSize = (byte)(this.contentHeight / 23);
        reportProgress(20);
        
        // Example: contentHeight 146, fontHeight 14 and pageSize 6 give (146 - 84) / 7 = 8 px per
        // gap.
        this.listRowHeight = (this.contentHeight - (GameScreen.fontHeight * this.pageSize)) / (this.pageSize + 1);
        reportProgress(22);
        
        // Example: fontHeight 14 puts the attribute panel at 52 px.
        this.attrTop = (GameScreen.fontHeight * 3) + 10;
        reportProgress(24);
        
        // Example: screenHeight 208 and attrTop 52 give a panel of 156 px.
        this.attrHeight = GameScreen.screenHeight - this.attrTop;
        reportProgress(28);
        
        // Example: fontHeight 14 puts the equipment panel at 80 px.
        this.equipTop = (GameScreen.fontHeight * 5) + 10;
        reportProgress(30);
        
        // Example: screenHeight 208 and equipTop 80 give a panel of 128 px.
        this.equipHeight = GameScreen.screenHeight - this.equipTop;
        reportProgress(32);
        
        // Five text rows with six equal gaps fill the area below equipTop; integer division
        // drops up to five pixels at the bottom.
        this.equipRowHeight = (this.equipHeight - (GameScreen.fontHeight * 5)) / 6;
        reportProgress(34);
        
        // Seven text rows with eight gaps fill the area below attrTop.
        this.attrRowHeight = (this.attrHeight - (GameScreen.fontHeight * 7)) / 8;
        reportProgress(36);
        
        // The array always gets nine slots, so releaseResources can clear them even when the loads
        // below are skipped.
        this.itemIcons = new Image[9];
        reportProgress(38);
        
        // Selections 10 and 21 skip loading the item, slotFrame and equipMarker images, so those fields
        // stay null for them and any drawing code must not rely on them.
        if (this.game.selection != 10 && this.game.selection != 21) {
            reportProgress(40);
            
            // Sheet i comes from /w<i>.png; loadResourceImage gets the slot's current value as its
            // first argument.
            for (byte i = 0; i < 9; i++) {
                this.itemIcons[i] = GameMidlet.loadResourceImage(this.itemIcons[i], "/w" + i + ".png");
            }
            reportProgress(42);
            
            // The slot frame, tab strip and equip marker are loaded in the same block as the item
            // sheets, so the two skipped selections get none of them.
            this.slotFrame = GameMidlet.loadResourceImage(this.slotFrame, "/4.png");
            reportProgress(44);
            
            this.categoryIcons = GameMidlet.loadResourceImage(this.categoryIcons, "/6.png");
            reportProgress(46);
            
            this.equipMarker = GameMidlet.loadResourceImage(this.equipMarker, "/7.png");
            reportProgress(48);
        }
        
        // Both tables are built on every entry, whatever the selection.
        this.itemTable = new ItemTable();
        reportProgress(50);
        
        this.skillEffects = new SkillEffects();
        reportProgress(52);
        
        // Any message box left open by the last visit is closed before the first tick.
        this.messageShown = false;
        reportProgress(54);
        
        this.boxHasText = false;
        reportProgress(56);
        
        // -20 is the closed height; update grows the box from here once messageShown is set.
        this.boxHeight = -20;
        reportProgress(58);
        
        // Menu pages use a bottom bar of the same height as the footer. Example: screenHeight 208
        // and fontHeight 14 give a bar of 38, a middle band of 208 - 33 - 38 = 137, and rowSpacing
        // (137 - 70) / 6 = 11.
        this.bottomBarHeight = (GameScreen.fontHeight * 2) + 10;
        this.menuContentHeight = ((GameScreen.screenHeight - this.listY) - this.bottomBarHeight);
        this.rowSpacing = (this.menuContentHeight - (GameScreen.fontHeight * 5)) / 6;
        reportProgress(60);
        
        // The position tables are read only for selection 10; other selections leave bodyFrames,
        // headFrames and headOffsets null.
        if (this.game.selection == 10) {
            loadBodyPositions();
            reportProgress(62);
            
            loadHeadPositions();
            reportProgress(64);
            
            loadHeadOffsets();
            reportProgress(66);
            
            // With the tables loaded, the recruit list bound is set from pageSize.
            clampVisibleRowsToClasses();
        } else if (this.game.selection == 13) {
            // Selection 13 opens the revive list, so its visible row count follows fallenCount.
            clampVisibleRowsToFallen();
        } else {
            // Every other selection sizes the team list from partyCount.
            clampVisibleRowsToTeam();
        }
        
        // Runs after the clamps, so the selections that open a shop, 9 and 11, overwrite
        // listBaseIndex with 0, the first item id of tab 0.
        applyStateAction();
        
        // Only reports progress values 68, 70 ... 124; no other work happens in this loop.
        for (int t = 68; t <= 124; t += 2) {
            reportProgress(t);
        }
        
        // The flag is cleared only after returnToPages, so reportProgress keeps forwarding
        // progress for the whole layout pass.
        if (resumeFlag) {
            this.game.returnToPages();
        }
        
        // Cleared on every exit, so a later entry that does not set it reports no progress.
        resumeFlag = false;
    }
    
    /**
     * Marks a key as pressed (1) in its keyStates slot. update reads the slots as follows: 2 and 8
     * step back in a list, 3 and 14 step forward, 4 and 10 go left, 5 and 12 go right, 0, 18 and
     * 11 confirm, 1 goes back, 16 and 17 scroll skill detail text. Codes not listed are ignored.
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
            case Canvas.KEY_POUND: keyStates[17] = 1; break;
            case Canvas.KEY_STAR: keyStates[16] = 1; break;
            case Canvas.KEY_NUM0: keyStates[6] = 1; break;
            case Canvas.KEY_NUM1: keyStates[7] = 1; break;
            case Canvas.KEY_NUM2: keyStates[8] = 1; break;
            case Canvas.KEY_NUM3: keyStates[9] = 1; break;
            case Canvas.KEY_NUM4: keyStates[10] = 1; break;
            case Canvas.KEY_NUM5: keyStates[11] = 1; break;
            case Canvas.KEY_NUM6: keyStates[12] = 1; break;
            case Canvas.KEY_NUM7: keyStates[13] = 1; break;
            case Canvas.KEY_NUM8: keyStates[14] = 1; break;
            case Canvas.KEY_NUM9: keyStates[15] = 1; break;
        }
    }
    
    /**
     * Marks the same slot -1 on release, the value clearKeys writes, so a slot counts as pressed
     * only between press and release, or until a handler clears it.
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
            case Canvas.KEY_POUND: keyStates[17] = -1; break;
            case Canvas.KEY_STAR: keyStates[16] = -1; break;
            case Canvas.KEY_NUM0: keyStates[6] = -1; break;
            case Canvas.KEY_NUM1: keyStates[7] = -1; break;
            case Canvas.KEY_NUM2: keyStates[8] = -1; break;
            case Canvas.KEY_NUM3: keyStates[9] = -1; break;
            case Canvas.KEY_NUM4: keyStates[10] = -1; break;
            case Canvas.KEY_NUM5: keyStates[11] = -1; break;
            case Canvas.KEY_NUM6: keyStates[12] = -1; break;
            case Canvas.KEY_NUM7: keyStates[13] = -1; break;
            case Canvas.KEY_NUM8: keyStates[14] = -1; break;
            case Canvas.KEY_NUM9: keyStates[15] = -1; break;
        }
    }
    
    /**
     * Reads 100 bytes from /b/b.pos, five per pose. A missing file makes getResourceAsStream
     * return null, the read then throws, and the catch prints a line and leaves the array as
     * zeros. A short file stores -1 for each byte past its end, because read returns -1 there.
     */
    void loadBodyPositions() {
        this.bodyFrames = new byte[100];
        try {
            InputStream is = getClass().getResourceAsStream("/b/b.pos");
            for (byte i = 0; i < 100; i++) {
                this.bodyFrames[i] = (byte)is.read();
            }
            is.close();
        } catch (Exception e) {
            System.out.println("io exception");
        }
    }
    
    /**
     * Reads 16 bytes per head for heads 0..32 from /b/h<i>.pos. Each file is read inside its own
     * try, so one missing file leaves only that row as zeros while the others still load.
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
    
    /**
     * Reads 60 bytes per head from /b/hh<i>.pos into rows of 61, so the last byte of each row
     * stays 0. Each file has its own try, as in loadHeadPositions.
     */
    void loadHeadOffsets() {
        this.headOffsets = new byte[33][61];
        for (byte i = 0; i < 33; i++) {
            try {
                InputStream is = getClass().getResourceAsStream("/b/hh" + i + ".pos");
                for (byte j = 0; j < 60; j++) {
                    this.headOffsets[i][j] = (byte)is.read();
                }
                is.close();
            } catch (Exception e) {
                System.out.println("io exception");
            }
        }
    }

   // Paints the current screen, then the shared overlays and soft-key icons.
   public void drawScreen(Graphics graphics) {
      // Each case paints its whole page. After the switch the overlays follow in a fixed order:
      // bonus menu, choice box, soft-key icons, then the message box, which therefore sits on top
      // of everything.
      switch (screenState) {
         case 0:
            drawMainBackground(graphics);
            // Main menu arrow: six positions 25 px apart starting at x 20, picked by cursorIndex
            // 0..5.
            GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 20 + cursorIndex * 25, 19, (byte) 4);
            break;
         case 1:
            drawAttrBackground(graphics);
            if (menuState == 0) {
               // The two edge arrows move 1 px every three ticks to blink. In update, the left and
               // right keys swap this page with the equipment page.
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 6, GameScreen.screenHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth - 14, GameScreen.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 7, GameScreen.screenHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth - 15, GameScreen.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
               }
            }

            // The name is drawn twice, first in the dark colour 2 px down and right, then in
            // white, which gives a shadow. The sect line is drawn only in the dark colour.
            graphics.setColor(3429430);
            graphics.drawString(GameState.party[assistIndex].name, 7, 7, Graphics.TOP | Graphics.LEFT);
            // getSectName indexes a seven-name array, so the member's sect must be 0..6 here.
            graphics.drawString(getSectName(GameState.party[assistIndex].sect), 5, 8 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameState.party[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            graphics.drawString("生命", GameScreen.screenWidth / 3, 5, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("内力", GameScreen.screenWidth / 3, 6 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("等级", GameScreen.screenWidth / 3, 7 + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
            // The bar shows the current value against the maximum from calcMaxHp. The number pair
            // beside it is written as current, glyph 2, maximum, at +0, +21 and +28 px.
            drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 9, GameState.party[assistIndex].hp, calcMaxHp(GameState.party, assistIndex), 0);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 7, GameState.party[assistIndex].hp);
            GameMidlet.drawSign(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3 + 21, 7, 2);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3 + 28, 7, calcMaxHp(GameState.party, assistIndex));
            // The mp row uses style 1, the second fill colour, with calcMaxMp as its maximum. Its
            // numbers follow the same +0, +21 and +28 layout as the hp row.
            drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 10 + GameScreen.fontHeight, GameState.party[assistIndex].mp, calcMaxMp(GameState.party, assistIndex), 1);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 8 + GameScreen.fontHeight, GameState.party[assistIndex].mp);
            GameMidlet.drawSign(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3 + 21, 8 + GameScreen.fontHeight, 2);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3 + 28, 8 + GameScreen.fontHeight, calcMaxMp(GameState.party, assistIndex));
            // Level is shown as a number only, with no bar.
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 9 + GameScreen.fontHeight * 2, GameState.party[assistIndex].level);
            graphics.setColor(3429430);
            // The panel title is centred by assuming four characters of charWidth each, and is
            // drawn once as a shadow 2 px off and once in white.
            graphics.drawString("基本属性", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2 + 2, attrRowHeight + attrTop + 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("基本属性", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, attrRowHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            // Attribute row n is at n * attrRowHeight + (n - 1) * fontHeight + attrTop.
            // Each row adds one row gap and one font height. With attrRowHeight 3, fontHeight 14
            // and attrTop 60, row 2 is at 6 + 14 + 60 = 80.
            graphics.drawString("力道", 10, 2 * attrRowHeight + GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("体质", 10, 3 * attrRowHeight + 2 * GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("身法", 10, 4 * attrRowHeight + 3 * GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("慧根", 10, 5 * attrRowHeight + 4 * GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("轻功", 10, 6 * attrRowHeight + 5 * GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("修炼", 10, 7 * attrRowHeight + 6 * GameScreen.fontHeight + attrTop, Graphics.TOP | Graphics.LEFT);
            // Each bar starts 4 px below its label and three characters right of x 10. drawBar
            // treats 120 as a full bar spanning half the screen width.
            drawBar(graphics, 10 + GameScreen.charWidth * 3, 4 + 2 * attrRowHeight + GameScreen.fontHeight + attrTop, calcStrength(GameState.party, assistIndex), 0);
            drawBar(graphics, 10 + GameScreen.charWidth * 3, 4 + 3 * attrRowHeight + 2 * GameScreen.fontHeight + attrTop, calcConstitution(GameState.party, assistIndex), 0);
            drawBar(graphics, 10 + GameScreen.charWidth * 3, 4 + 4 * attrRowHeight + 3 * GameScreen.fontHeight + attrTop, calcAgility(GameState.party, assistIndex), 0);
            drawBar(graphics, 10 + GameScreen.charWidth * 3, 4 + 5 * attrRowHeight + 4 * GameScreen.fontHeight + attrTop, calcWisdom(GameState.party, assistIndex), 0);
            // Lightness is read straight from the field; no gear or skill bonus is added to it.
            drawBar(graphics, 10 + GameScreen.charWidth * 3, 4 + 6 * attrRowHeight + 5 * GameScreen.fontHeight + attrTop, GameState.party[assistIndex].lightness, 0);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 2 * attrRowHeight + GameScreen.fontHeight + attrTop + 2, calcStrength(GameState.party, assistIndex));
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 3 * attrRowHeight + 2 * GameScreen.fontHeight + attrTop + 2, calcConstitution(GameState.party, assistIndex));
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 4 * attrRowHeight + 3 * GameScreen.fontHeight + attrTop + 2, calcAgility(GameState.party, assistIndex));
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 5 * attrRowHeight + 4 * GameScreen.fontHeight + attrTop + 2, calcWisdom(GameState.party, assistIndex));
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 6 * attrRowHeight + 5 * GameScreen.fontHeight + attrTop + 2, GameState.party[assistIndex].lightness);
            // Training points are shown as a number only, with no bar.
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 7 * attrRowHeight + 6 * GameScreen.fontHeight + attrTop + 2, GameState.party[assistIndex].trainPoints);
            break;
         case 2:
            // menuState 0 shows the combat stats and the four worn slots. Any other state draws
            // the bag list over the main background instead.
            if (menuState == 0) {
               drawEquipBackground(graphics);
               if (animTick % 6 < 3) {
                  // On this page the arrows sit halfway down the equipment panel rather than
                  // halfway down the screen.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 6, equipTop + equipHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth - 14, equipTop + equipHeight / 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 7, equipTop + equipHeight / 2, (byte) 1);
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth - 15, equipTop + equipHeight / 2, Graphics.TOP | Graphics.LEFT);
               }

               graphics.setColor(3429430);
               graphics.drawString(GameState.party[assistIndex].name, 7, 7, Graphics.TOP | Graphics.LEFT);
               graphics.drawString(getSectName(GameState.party[assistIndex].sect), 5, 8 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString(GameState.party[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);
               graphics.drawString("攻击", GameScreen.screenWidth / 3, 5, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("防御", GameScreen.screenWidth / 3, 6 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("命中", GameScreen.screenWidth / 3, 7 + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("躲闪", GameScreen.screenWidth / 3, 8 + GameScreen.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("怒击", GameScreen.screenWidth / 3, 9 + GameScreen.fontHeight * 4, Graphics.TOP | Graphics.LEFT);
               // All four combat bars use 700 as their maximum; drawRatioBar clamps any larger
               // value to a full bar.
               drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 9, calcAttack(GameState.party, assistIndex), 700, 0);
               drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 10 + GameScreen.fontHeight, calcDefense(GameState.party, assistIndex), 700, 0);
               drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 11 + GameScreen.fontHeight * 2, calcHit(GameState.party, assistIndex), 700, 0);
               drawRatioBar(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 2 + GameScreen.charWidth / 2, 12 + GameScreen.fontHeight * 3, calcDodge(GameState.party, assistIndex), 700, 0);
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 7, calcAttack(GameState.party, assistIndex));
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 8 + GameScreen.fontHeight, calcDefense(GameState.party, assistIndex));
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 9 + GameScreen.fontHeight * 2, calcHit(GameState.party, assistIndex));
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 10 + GameScreen.fontHeight * 3, calcDodge(GameState.party, assistIndex));
               // The fifth row shows calcCritical as a number only, with no bar.
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 3 + GameScreen.charWidth * 3, 11 + GameScreen.fontHeight * 4, calcCritical(GameState.party, assistIndex));
            } else {
               // The bag view has no stat header; the member's name and a label, drawn with a
               // shadow, form its title.
               drawMainBackground(graphics);
               graphics.setColor(3429430);
               graphics.drawString(GameState.party[assistIndex].name + " 行囊", 7, 7, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString(GameState.party[assistIndex].name + " 行囊", 5, 5, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setColor(3429430);
            if (menuState == 0) {
               graphics.drawString("人物装备", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2 + 2, equipRowHeight + equipTop + 2, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString("人物装备", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, equipRowHeight + equipTop, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);
               // Slot labels start at an eighth of the screen width. Icons sit 35 px further right
               // and 3 px above the text top; names sit 60 px right.
               graphics.drawString("头饰", GameScreen.screenWidth / 8, 2 * equipRowHeight + GameScreen.fontHeight + equipTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("衣服", GameScreen.screenWidth / 8, 3 * equipRowHeight + 2 * GameScreen.fontHeight + equipTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("靴子", GameScreen.screenWidth / 8, 4 * equipRowHeight + 3 * GameScreen.fontHeight + equipTop, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("兵器", GameScreen.screenWidth / 8, 5 * equipRowHeight + 4 * GameScreen.fontHeight + equipTop, Graphics.TOP | Graphics.LEFT);
               // A slot index of -1 means the slot is empty and the slotFrame image is drawn there.
               // Any other value must be a valid index into items, because it is dereferenced for
               // the icon and the name.
               if (GameState.party[assistIndex].headgearSlot != -1) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 8 + 35, 2 * equipRowHeight + GameScreen.fontHeight + equipTop - 3, GameState.party[assistIndex].items[GameState.party[assistIndex].headgearSlot].itemId);
                  drawItemName(graphics, GameState.party[assistIndex].items[GameState.party[assistIndex].headgearSlot].itemId, GameScreen.screenWidth / 8 + 60, 2 * equipRowHeight + GameScreen.fontHeight + equipTop, true);
               } else {
                  graphics.drawImage(slotFrame, GameScreen.screenWidth / 8 + 35, 2 * equipRowHeight + GameScreen.fontHeight + equipTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.party[assistIndex].clothesSlot != -1) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 8 + 35, 3 * equipRowHeight + 2 * GameScreen.fontHeight + equipTop - 3, GameState.party[assistIndex].items[GameState.party[assistIndex].clothesSlot].itemId);
                  drawItemName(graphics, GameState.party[assistIndex].items[GameState.party[assistIndex].clothesSlot].itemId, GameScreen.screenWidth / 8 + 60, 3 * equipRowHeight + 2 * GameScreen.fontHeight + equipTop, true);
               } else {
                  graphics.drawImage(slotFrame, GameScreen.screenWidth / 8 + 35, 3 * equipRowHeight + 2 * GameScreen.fontHeight + equipTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.party[assistIndex].bootsSlot != -1) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 8 + 35, 4 * equipRowHeight + 3 * GameScreen.fontHeight + equipTop - 3, GameState.party[assistIndex].items[GameState.party[assistIndex].bootsSlot].itemId);
                  drawItemName(graphics, GameState.party[assistIndex].items[GameState.party[assistIndex].bootsSlot].itemId, GameScreen.screenWidth / 8 + 60, 4 * equipRowHeight + 3 * GameScreen.fontHeight + equipTop, true);
               } else {
                  graphics.drawImage(slotFrame, GameScreen.screenWidth / 8 + 35, 4 * equipRowHeight + 3 * GameScreen.fontHeight + equipTop - 3, Graphics.TOP | Graphics.LEFT);
               }

               if (GameState.party[assistIndex].weaponSlot != -1) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 8 + 35, 5 * equipRowHeight + 4 * GameScreen.fontHeight + equipTop - 3, GameState.party[assistIndex].items[GameState.party[assistIndex].weaponSlot].itemId);
                  drawItemName(graphics, GameState.party[assistIndex].items[GameState.party[assistIndex].weaponSlot].itemId, GameScreen.screenWidth / 8 + 60, 5 * equipRowHeight + 4 * GameScreen.fontHeight + equipTop, true);
               } else {
                  graphics.drawImage(slotFrame, GameScreen.screenWidth / 8 + 35, 5 * equipRowHeight + 4 * GameScreen.fontHeight + equipTop - 3, Graphics.TOP | Graphics.LEFT);
               }
            }

            // States 1, 2 and 3 all draw the bag list, so the action box and the confirm prompt
            // appear over it.
            if (menuState == 1 || menuState == 2 || menuState == 3) {
               graphics.drawString("名称", GameScreen.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("耐久", GameScreen.screenWidth / 5 * 4 - 10, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);

               // Shows pageSize - 1 slots starting at pageIndex. The bag has ten slots, and update
               // wraps pageIndex at 11 - pageSize with listOffset at most pageSize - 2, so the
               // last index drawn is 9.
               for (byte row = 0; row < pageSize - 1; row++) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, GameState.party[assistIndex].items[row + pageIndex].itemId);
                  // state 2 marks an equipped item. The marker icon is drawn over its slot
                  // even when the entry is empty.
                  if (GameState.party[assistIndex].items[row + pageIndex].state == 2) {
                     graphics.drawImage(equipMarker, GameScreen.screenWidth / 10 + 13, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight + 8, Graphics.TOP | Graphics.LEFT);
                  }

                  // Empty slots get only the frame, with no name and no count.
                  if (GameState.party[assistIndex].items[row + pageIndex].itemId != -1) {
                     drawItemName(graphics, GameState.party[assistIndex].items[row + pageIndex].itemId, GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, true);
                     GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, GameState.party[assistIndex].items[row + pageIndex].amount);
                  }
               }

               // The list arrow shows only while choosing a slot, not while the action box or the
               // prompt is open.
               if (menuState == 1) {
                  if (animTick % 6 < 3) {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  }
               }

               // Bag scrollbar: position listOffset + pageIndex out of ten slots.
               drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, 10);
               if (menuState == 2) {
                  // Action box for the selected slot: four lines, each fontHeight + 1 apart, with
                  // cursorIndex 0..3 as its cursor.
                  GameMidlet.drawCornerFrame(graphics, 0, 0, 20 + GameScreen.charWidth * 2, 23 + GameScreen.fontHeight * 4, (byte) 0);
                  // Category 8 items offer "use", in grey when status is 13. Other items offer
                  // unequip or equip by state. state 1 draws equip in grey. Any other
                  // state leaves the first line blank.
                  if (itemTable.getCategory(GameState.party[assistIndex].items[pageIndex + listOffset].itemId) == 8) {
                     if (GameState.party[assistIndex].status == 13) {
                        graphics.setColor(6710886);
                     } else {
                        graphics.setColor(3429430);
                     }

                     graphics.drawString("使用", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.party[assistIndex].items[pageIndex + listOffset].state == 2) {
                     graphics.drawString("卸下", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.party[assistIndex].items[pageIndex + listOffset].state == 0) {
                     graphics.drawString("装备", 10, 10, Graphics.TOP | Graphics.LEFT);
                  } else if (GameState.party[assistIndex].items[pageIndex + listOffset].state == 1) {
                     graphics.setColor(6710886);
                     graphics.drawString("装备", 10, 10, Graphics.TOP | Graphics.LEFT);
                  }

                  // Storage and discard are greyed for an equipped item (state 2). The colour
                  // is reset before "back" so it is never greyed.
                  if (GameState.party[assistIndex].items[pageIndex + listOffset].state == 2) {
                     graphics.setColor(6710886);
                  } else {
                     graphics.setColor(3429430);
                  }

                  graphics.drawString("仓库", 10, 11 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString("丢弃", 10, 12 + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
                  graphics.setColor(3429430);
                  graphics.drawString("返回", 10, 13 + GameScreen.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
                  if (animTick % 6 < 3) {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 2, 10 + (GameScreen.fontHeight + 1) * cursorIndex, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 4, 10 + (GameScreen.fontHeight + 1) * cursorIndex, (byte) 0);
                  }
               }

               // Confirm prompt, with its text built by update when an action is chosen.
               if (menuState == 3) {
                  GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
                  graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
               }

               // Detail text for the selected slot is drawn in the bottom bar under every state of
               // the bag list.
               drawDetailLines(graphics);
            }
            break;
         case 3:
            // Stash page: nine category tabs across the top, then the rows of the selected
            // category.
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            // Tabs are 14 px apart from x 19. The selected tab rises 2 px on the first two of
            // every six ticks, but only while menuState is 0, that is while a tab is being chosen.
            for (byte row = 0; row < 9; row++) {
               if (cursorIndex == row && animTick % 6 < 2 && menuState == 0) {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19 + row * 14, 15, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21 + row * 14, 17, 10, 10, row);
               } else {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19 + row * 14, 17, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21 + row * 14, 19, 10, 10, row);
               }
            }

            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               // Stash rows read stash[cursorIndex], so cursorIndex, the category button, also
               // picks the stash row. Each row must hold at least pageIndex + pageSize - 1
               // entries.
               drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, GameState.stash[cursorIndex][row + pageIndex].itemId);
               if (GameState.stash[cursorIndex][row + pageIndex].itemId != -1) {
                  drawItemName(graphics, GameState.stash[cursorIndex][row + pageIndex].itemId, GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, true);
                  GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, GameState.stash[cursorIndex][row + pageIndex].amount);
               }
            }

            // Position is given out of 20 entries for the stash list.
            drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, 20);
            // The row arrow shows only while browsing the stash list.
            if (menuState == 1) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
               }
            }

            // Stash action box: give, sell, discard and back, with actionCursor 0..3 as its
            // cursor.
            if (menuState == 2) {
               GameMidlet.drawCornerFrame(graphics, 0, 0, 20 + GameScreen.charWidth * 2, 23 + GameScreen.fontHeight * 4, (byte) 0);
               graphics.drawString("给予", 10, 10, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("出售", 10, 11 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("丢弃", 10, 12 + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("返回", 10, 13 + GameScreen.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 2, 10 + (GameScreen.fontHeight + 1) * actionCursor, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 4, 10 + (GameScreen.fontHeight + 1) * actionCursor, (byte) 0);
               }
            }

            if (menuState == 3) {
               // Picker box: 20 px plus seven characters wide and 28 px plus five font rows tall,
               // centred on the screen. Its title uses the same shadow as other labels.
               int boxW = 20 + GameScreen.charWidth * 7;
               int boxH = 28 + GameScreen.fontHeight * 5;
               int boxX = (GameScreen.screenWidth - boxW) / 2;
               int boxY = (GameScreen.screenHeight - boxH) / 2;
               GameMidlet.drawCornerFrame(graphics, boxX, boxY, boxW, boxH, (byte) 0);
               graphics.drawString("选择给予人物", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2 + 2, boxY + 12, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(0xFFFFFF);
               graphics.drawString("选择给予人物", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2, boxY + 10, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(3429430);

               // Lists up to four members from pickerTop. Rows past partyCount are left blank, so a
               // small party never indexes past the end.
               for (byte row = 0; row < 4; row++) {
                  if (row + pickerTop < GameState.partyCount) {
                     graphics.drawString(GameState.party[row + pickerTop].name, boxX + 10 + GameScreen.charWidth, 12 + boxY + (GameScreen.fontHeight + 1) * (row + 1), Graphics.TOP | Graphics.LEFT);
                  }
               }

               if (animTick % 6 < 3) {
                  // The cursor is on row pickerRow + 1, because line 0 of the box holds the title.
                  // The bar position is pickerRow + pickerTop out of partyCount.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, boxX + 2, boxY + 10 + (GameScreen.fontHeight + 1) * (pickerRow + 1), (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, boxX + 4, boxY + 10 + (GameScreen.fontHeight + 1) * (pickerRow + 1), (byte) 0);
               }

               drawScrollBar(graphics, boxX + boxW - 8, boxY + 10 + (GameScreen.fontHeight + 1), GameScreen.fontHeight * 4 + 3, pickerRow + pickerTop, GameState.partyCount);
            }

            // menuState 4 confirms selling or discarding the selected stash entry.
            if (menuState == 4) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            // In menuState 0 no detail lines are drawn.
            if (menuState != 0) {
               drawDetailLines(graphics);
            }
            break;
         case 4:
            // Skill page: menuState 1 lists the skills stored at 0..9, and 2 lists the inner
            // skills stored at 10..15. States 3 and 4 are their training prompts, and 6 is drawn
            // with the inner list.
            drawMainBackground(graphics);
            graphics.setColor(3429430);
            // The header shows name, sect and remaining training points; the name alone is then
            // redrawn in white over the shadow text.
            graphics.drawString(GameState.party[assistIndex].name + " " + getSectName(GameState.party[assistIndex].sect) + " 修炼 " + GameState.party[assistIndex].trainPoints, 7, 7, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameState.party[assistIndex].name, 5, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(3429430);
            if (menuState == 2 || menuState == 4 || menuState == 6) {
               graphics.drawString("内功心法", GameScreen.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawString("武功招式", GameScreen.screenWidth / 10 + 25, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawString("层", GameScreen.screenWidth / 5 * 4 - 10, listRowHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
            if (menuState == 2 || menuState == 4 || menuState == 6) {
               // Inner rows read skills[10 + row + pageIndex]; the row check keeps that index
               // below 16.
               for (byte row = 0; row < pageSize - 1; row++) {
                  if (row + pageIndex < 6) {
                     if (GameState.party[assistIndex].skills[10 + row + pageIndex][0] != -1) {
                        // Learned inner skills get item icon 229 and their level from the second
                        // byte of the skill slot; unlearned ones get only a label.
                        drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, 229);
                        graphics.drawString(GameMidlet.getSkillName(GameState.party[assistIndex].skills[10 + row + pageIndex][0]), GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                        GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, GameState.party[assistIndex].skills[10 + row + pageIndex][1]);
                     } else {
                        graphics.drawString("未习得", GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                     }
                  }
               }

               // The inner list always shows its arrow, in states 2, 4 and 6 alike.
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
               }

               // The inner scrollbar counts six entries.
               drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, 6);
            } else {
               for (byte row = 0; row < pageSize - 1; row++) {
                  // Outer rows read skills[row + pageIndex] and rely on pageIndex staying within
                  // 11 - pageSize, so the index stays below 10.
                  if (GameState.party[assistIndex].skills[row + pageIndex][0] != -1) {
                     drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, 227);
                     graphics.drawString(GameMidlet.getSkillName(GameState.party[assistIndex].skills[row + pageIndex][0]), GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                     GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 5 * 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, GameState.party[assistIndex].skills[row + pageIndex][1]);
                  } else {
                     graphics.drawString("未习得", GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
                  }
               }

               // The outer scrollbar counts ten entries; its arrow shows only in state 1.
               drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, 10);
               if (menuState == 1) {
                  if (animTick % 6 < 3) {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  } else {
                     GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  }
               }
            }

            // The arrows beside the list heading blink every three ticks; in update, left and
            // right switch between the two lists.
            if (animTick % 6 < 3) {
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 23, listRowHeight + headerHeight, (byte) 0);
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 15, listRowHeight + headerHeight, (byte) 1);
            } else {
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 25, listRowHeight + headerHeight, (byte) 0);
               GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 17, listRowHeight + headerHeight, (byte) 1);
            }

            // States 3 and 4 show the training prompt built in update.
            if (menuState == 3 || menuState == 4) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            // Detail text shows in the two list states and the two prompt states, but not in
            // states 5..8, which each last a single tick.
            if (menuState == 1 || menuState == 2 || menuState == 3 || menuState == 4) {
               drawDetailLines(graphics);
            }
            break;
         case 5:
            drawMainBackground(graphics);
            // Options page: four entries one font row apart, each centred by assuming four
            // characters.
            graphics.drawString("返回游戏", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, headerHeight + attrRowHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("游戏设置", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, headerHeight + attrRowHeight + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("游戏帮助", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, headerHeight + attrRowHeight + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("回主菜单", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, headerHeight + attrRowHeight + GameScreen.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
            // The arrow shows only on the options list, not under its prompt or the sound box.
            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth / 5, headerHeight + attrRowHeight + GameScreen.fontHeight * cursorIndex, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(PaymentScreen.cursorArrow, GameScreen.screenWidth / 5 + 2, headerHeight + attrRowHeight + GameScreen.fontHeight * cursorIndex, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }

            if (menuState == 2) {
               // Sound box: a title and two choices. The arrow steps fontHeight + 2 per row using
               // cursorIndex + 1, so cursor 0 lands on the first choice below the title.
               GameMidlet.drawCornerFrame(graphics, (GameScreen.screenWidth - 20 - GameScreen.charWidth * 4) / 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2, GameScreen.charWidth * 4 + 20, GameScreen.fontHeight * 3 + 24, (byte) 0);
               graphics.drawString("声音", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2 + 10, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("开", (GameScreen.screenWidth - GameScreen.charWidth) / 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2 + 12 + GameScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawString("关", (GameScreen.screenWidth - GameScreen.charWidth) / 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2 + 14 + GameScreen.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
               if (animTick % 6 < 3) {
                  graphics.drawImage(PaymentScreen.cursorArrow, (GameScreen.screenWidth - 20 - GameScreen.charWidth * 4) / 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2 + 10 + (GameScreen.fontHeight + 2) * (cursorIndex + 1), Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(PaymentScreen.cursorArrow, (GameScreen.screenWidth - 20 - GameScreen.charWidth * 4) / 2 + 2, (GameScreen.screenHeight - 24 - GameScreen.fontHeight * 3) / 2 + 10 + (GameScreen.fontHeight + 2) * (cursorIndex + 1), Graphics.TOP | Graphics.LEFT);
               }
            }
            break;
         case 10:
            // Shop tab page: nine tabs and the first rows of the selected tab, with no row arrow.
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            for (byte row = 0; row < 9; row++) {
               // Here the tab highlight does not depend on menuState.
               if (cursorIndex == row && animTick % 6 < 2) {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19 + row * 14, 15, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21 + row * 14, 17, 10, 10, row);
               } else {
                  GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19 + row * 14, 17, 14, 14, 2);
                  GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21 + row * 14, 19, 10, 10, row);
               }
            }

            graphics.setColor(3429430);

            // Row item id = listBaseIndex + pageIndex + row, so each tab is a run of consecutive
            // item ids beginning at listBaseIndex.
            for (byte row = 0; row < pageSize - 1; row++) {
               drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, row + pageIndex + listBaseIndex);
               drawItemName(graphics, row + pageIndex + listBaseIndex, GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, true);
               graphics.drawImage(PaymentScreen.moneyIcon, GameScreen.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, itemTable.getPrice(row + pageIndex + listBaseIndex));
            }

            // The greeting in the bottom bar names the tab at cursorIndex.
            graphics.setColor(0xFFFFFF);
            String text = "欢迎购买 " + categoryNames[cursorIndex];
            graphics.drawString(text, (GameScreen.screenWidth - GameScreen.font.stringWidth(text)) / 2, GameScreen.screenHeight - bottomBarHeight + 7, Graphics.TOP | Graphics.LEFT);
            break;
         case 11:
            // Shop list page: the tabs are drawn flat, since one is already chosen, and the rows
            // now scroll under a cursor.
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);

            for (byte row = 0; row < 9; row++) {
               GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19 + row * 14, 17, 14, 14, 2);
               GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21 + row * 14, 19, 10, 10, row);
            }

            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, row + pageIndex + listBaseIndex);
               drawItemName(graphics, row + pageIndex + listBaseIndex, GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, true);
               graphics.drawImage(PaymentScreen.moneyIcon, GameScreen.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, itemTable.getPrice(row + pageIndex + listBaseIndex));
            }

            if (menuState == 0 && !messageShown) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  // The second arrow is centred in the bottom bar: (bottomBarHeight - 15) / 2 +
                  // listY + menuContentHeight. Both arrows hide while the message box is up.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 20, (bottomBarHeight - 15) / 2 + listY + menuContentHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 18, (bottomBarHeight - 15) / 2 + listY + menuContentHeight, (byte) 0);
               }
            }

            // The scrollbar counts pointLimit + 1 items. Example: tab 1 has listBaseIndex 15 and
            // pointLimit 17, so it holds ids 15..32.
            drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, pointLimit + 1);
            drawDetailLines(graphics);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 12:
            // Skill shop: one tab, and the sixteen skills of the member's sect.
            drawMenuBackground(graphics);
            drawIconAt(graphics, 10, 7);
            // Only one button is drawn, showing frame 9 of categoryIcons.
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 19, 17, 14, 14, 2);
            GameMidlet.drawSpriteFrame(graphics, categoryIcons, 21, 19, 10, 10, 9);
            graphics.setColor(3429430);

            for (byte row = 0; row < pageSize - 1; row++) {
               // Icon by position in the sect's 16-id block: positions 0..4 use item 227, 5..9 use
               // item 228 and 10..15 use item 229.
               if ((row + pageIndex) % 16 < 5) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, 227);
               } else if ((row + pageIndex) % 16 < 10) {
                  drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, 228);
               } else {
                  drawItemSlot(graphics, GameScreen.screenWidth / 10, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight - 3, 229);
               }

               // Skill id = index + 16 * sect, cast to byte. For example sect 2, pageIndex 3, row
               // 0 gives 35. Ids past 127 wrap to negative values in the cast, but getSkillPrice
               // gets the int.
               graphics.drawString(GameMidlet.getSkillName((byte) (row + pageIndex + 16 * GameState.party[assistIndex].sect)), GameScreen.screenWidth / 10 + 25, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(PaymentScreen.moneyIcon, GameScreen.screenWidth * 3 / 4 - 13, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, Graphics.TOP | Graphics.LEFT);
               GameMidlet.drawNumber(graphics, GameScreen.screenWidth * 3 / 4, (row + 2) * listRowHeight + (row + 1) * GameScreen.fontHeight + headerHeight, getSkillPrice(row + pageIndex + 16 * GameState.party[assistIndex].sect));
            }

            if (menuState == 0 && !messageShown) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 20, (bottomBarHeight - 15) / 2 + listY + menuContentHeight, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 2) * listRowHeight + (listOffset + 1) * GameScreen.fontHeight + headerHeight, (byte) 0);
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, GameScreen.screenWidth - 18, (bottomBarHeight - 15) / 2 + listY + menuContentHeight, (byte) 0);
               }
            }

            drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight * 2 + GameScreen.charWidth + headerHeight, contentHeight - listRowHeight * 3 - GameScreen.charWidth, listOffset + pageIndex, pointLimit + 1);
            drawDetailLines(graphics);
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 20:
            // Hiring menu: drawRecruitMenu draws its own frames and cursor.
            drawRecruitMenu(graphics);
            break;
         case 21:
            drawMenuBackground(graphics);
            // Recruit list: the party size against the cap of 30, then the class names with their
            // prices.
            drawIconAt(graphics, 10, 4);
            graphics.drawString("队伍人数", 12, 13, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("队伍人数", 10, 13, Graphics.TOP | Graphics.LEFT);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 15, GameState.partyCount);
            GameMidlet.drawSign(graphics, GameScreen.screenWidth / 2 + 14, 15, 2);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2 + 21, 15, 30);

            // Rows show classNames from cursorIndex, and the arrow row is listOffset, so the class
            // under the arrow is cursorIndex + listOffset. update limits cursorIndex to 15 -
            // listBaseIndex, which keeps the last row at index 13 when listBaseIndex equals
            // pageSize.
            for (byte row = 0; row < pageSize - 1; row++) {
               graphics.drawString(classNames[cursorIndex + row], GameScreen.screenWidth / 10, (row + 1) * listRowHeight + row * GameScreen.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
               // Classes 0..6 are listed at 2000 and 7..13 at 5000, the same split update charges.
               if (cursorIndex + row < 7) {
                  GameMidlet.drawNumber(graphics, GameScreen.screenWidth * 3 / 4, (row + 1) * listRowHeight + row * GameScreen.fontHeight + listY + 9, 2000);
               } else {
                  GameMidlet.drawNumber(graphics, GameScreen.screenWidth * 3 / 4, (row + 1) * listRowHeight + row * GameScreen.fontHeight + listY + 9, 5000);
               }
            }

            // The bottom bar names the class under the arrow.
            graphics.drawString("雇佣" + classNames[cursorIndex + listOffset], 5, listY + menuContentHeight + 5, Graphics.TOP | Graphics.LEFT);
            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (listOffset + 1) * listRowHeight + listOffset * GameScreen.fontHeight + listY + 7, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (listOffset + 1) * listRowHeight + listOffset * GameScreen.fontHeight + listY + 7, (byte) 0);
               }
            }

            // Scrollbar: position cursorIndex + listOffset out of 14 classes.
            drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight + listY, contentHeight - listRowHeight * 3 - GameScreen.charWidth + 7, listOffset + cursorIndex, 14);
            // Overlays by menuState: 1 confirm prompt, 2 edit menu, 3 gender dialog, 4 look
            // dialog.
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - GameScreen.fontHeight - 20) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            } else if (menuState == 2) {
               drawEditMenu(graphics);
            } else if (menuState == 3) {
               drawGenderDialog(graphics);
            } else if (menuState == 4) {
               drawHeadBodyDialog(graphics);
            }
            break;
         case 22:
            // Dismiss list: up to five members from cellCol, each with its level.
            drawMenuBackground(graphics);
            graphics.drawString("队伍人数", 10, 5, Graphics.TOP | Graphics.LEFT);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2, 7, GameState.partyCount);
            GameMidlet.drawSign(graphics, GameScreen.screenWidth / 2 + 14, 7, 2);
            GameMidlet.drawNumber(graphics, GameScreen.screenWidth / 2 + 21, 7, 30);

            // Five rows from cellCol. Members past partyCount are skipped.
            for (byte row = 0; row < 5; row++) {
               if (row + cellCol < GameState.partyCount) {
                  graphics.drawString(GameState.party[row + cellCol].name, GameScreen.screenWidth / 10, (row + 1) * listRowHeight + row * GameScreen.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString("等级 " + GameState.party[row + cellCol].level, GameScreen.screenWidth / 2, (row + 1) * listRowHeight + row * GameScreen.fontHeight + listY + 4, Graphics.TOP | Graphics.LEFT);
               }
            }

            // The arrow shows only while browsing, not under the confirm prompt.
            if (menuState == 0) {
               if (animTick % 6 < 3) {
                  // The cursor row is scrollOffset, both for the row gap and the font height.
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (scrollOffset + 1) * listRowHeight + scrollOffset * GameScreen.fontHeight + listY + 7, (byte) 0);
               } else {
                  GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (scrollOffset + 1) * listRowHeight + scrollOffset * GameScreen.fontHeight + listY + 7, (byte) 0);
               }
            }

            // Position is cellCol + scrollOffset out of partyCount.
            drawScrollBar(graphics, GameScreen.screenWidth - 10, listRowHeight + listY, contentHeight - listRowHeight * 3 - GameScreen.charWidth + 7, cellCol + scrollOffset, GameState.partyCount);
            // menuState 1 shows the dismiss prompt.
            if (menuState == 1) {
               GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - GameScreen.fontHeight - 20) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte) 0);
               graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 24:
            // The revive and team lists have their own draw methods.
            drawReviveScreen(graphics);
            break;
         case 25:
            drawTeamScreen(graphics);
      }

      // The bonus menu covers the page and is drawn before the choice box, so a prompt opened from
      // it appears on top.
      if (busyFlag) {
         drawBonusMenu(graphics);
      }

      // The choice box belongs to the bonus prompt that updateResponse drives.
      if (effectActive) {
         GameScene.paintChoiceBox(graphics);
      }

      // The left soft-key icon is frame 0 of softKeyIcons in the bottom-left 14 px corner. It is
      // always drawn.
      GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 0, GameScreen.screenHeight - 14, 14, 14, 0);
      // The right soft-key icon is hidden while a message box is open.
      if (!messageShown) {
         GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, GameScreen.screenWidth - 14, GameScreen.screenHeight - 14, 14, 14, 1);
      }

      // The box is centred on boxHeight + 10, so it grows out from the middle of the screen as
      // update raises boxHeight.
      if (messageShown) {
         GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - (boxHeight + 10)) / 2, GameScreen.screenWidth - 1, boxHeight + 10, (byte) 0);
         if (boxHasText) {
            graphics.drawString(message, (GameScreen.screenWidth - GameScreen.font.stringWidth(message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

    /**
     * Only pageSize rows are drawn, starting at scrollOffset, and rows at or past fallenCount
     * are left empty.
     */
    private void drawReviveScreen(Graphics g) {
        this.drawMainBackground(g);
        g.drawString("复活人物", 10, 5, 0);

        // Rows step listRowHeight + fontHeight down from headerHeight + listRowHeight, the same
        // layout as the team list, so the two lists line up.
        for(byte row = 0; row < this.pageSize; ++row) {
            if (row + this.scrollOffset < GameState.fallenCount) {
                g.setColor(3429430);
                g.drawString(
                        GameState.fallen[row + this.scrollOffset].name, // 角色名字
                        10 + GameScreen.charWidth, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * row, // 绘制 y 坐标
                        0
                );

                // The white copy is drawn 2 px up and left of the dark one, which gives the
                // shadow.
                g.setColor(16777215);
                g.drawString(
                        GameState.fallen[row + this.scrollOffset].name, // 角色名字
                        8 + GameScreen.charWidth, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * row - 2, // 绘制 y 坐标
                        0
                );

                // The level is drawn only in the dark colour, at half the screen width.
                g.setColor(3429430);
                g.drawString(
                        "等级 " + GameState.fallen[row + this.scrollOffset].level, // 显示等级
                        GameScreen.screenWidth / 2, // 绘制起始 x 坐标
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * row, // 绘制 y 坐标
                        0
                );
            }
        }

        // The scrollbar position is the absolute selected index, cellCol + scrollOffset, out of
        // fallenCount. An empty list, as after the last revive, draws no bar.
        if (GameState.fallenCount > 0) this.drawScrollBar(
                g,
                GameScreen.screenWidth - 10,
                this.headerHeight + this.listRowHeight,
                GameScreen.fontHeight * this.pageSize + this.listRowHeight * (this.pageSize - 1),
                this.cellCol + this.scrollOffset,
                GameState.fallenCount
        );
        // The bottom bar hint is drawn 5 px into the bar, at x 15.
        g.drawString("右键返回菜单", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        // The arrow row is cellCol, the cursor within the visible rows.
        if (menuState == 0) {
            if (this.animTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g,
                        PaymentScreen.cursorArrow,
                        2,
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol,
                        (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g,
                        PaymentScreen.cursorArrow,
                        4,
                        this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol,
                        (byte)0);
            }
        }

        // menuState 1 shows the revive prompt that updateReviveScreen builds.
        if (menuState == 1) {
            GameMidlet.drawCornerFrame(g,
                    0,
                    (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2,
                    GameScreen.screenWidth - 1,
                    GameScreen.fontHeight + 20,
                    (byte)0);
            // 绘制字符串居中
            int x = (GameScreen.screenWidth - GameScreen.font.stringWidth(this.message)) / 2; // 计算居中位置
            int y = (GameScreen.screenHeight - GameScreen.fontHeight) / 2; // 计算垂直居中位置

            // 绘制字符串
            g.drawString(this.message, x, y, 0); // 使用计算出的 x 和 y 坐标
        }

    }

    /**
     * The price depends only on skillId % 16, the position within a sect's 16-id block: 0..4 cost
     * 500 to 1500 in steps of 250, 5..9 repeat that, 10 costs 250, and 11..15 again run from 500
     * to 1500. Example: id 37 is position 5 and costs 500. A negative id has a negative remainder,
     * matches no case and costs 0.
     */
    private int getSkillPrice(int skillId) {
        int price = 0;
        switch(skillId % 16) {
            case 0:
            case 5:
            case 11:
                price = 500;
                break;
            case 1:
            case 6:
            case 12:
                price = 750;
                break;
            case 2:
            case 7:
            case 13:
                price = 1000;
                break;
            case 3:
            case 8:
            case 14:
                price = 1250;
                break;
            case 4:
            case 9:
            case 15:
                price = 1500;
                break;
            case 10:
                price = 250;
        }

        return price;
    }
    /**
     * value is treated as a value out of 120 across half the screen width. The multiply comes
     * before the divide so integer division does not zero small values. For example, screenWidth
     * 240 and value 60 give 120 * 60 / 120 = 60 px.
     */
    private void drawBar(Graphics g, int x, int y, int value, int style) {
        // The grey track is half the screen wide and sits 2 px down and right of the fill, so it
        // shows as a shadow.
        g.setColor(6710886);
        g.fillRoundRect(x + 2, y + 2, GameScreen.screenWidth / 2, 4, 6, 6);
        // style 0 selects one fill colour; any other value selects the second.
        if (style == 0) {
            g.setColor(16724736);
        } else {
            g.setColor(3381759);
        }

        // Example with screenWidth 240, value 120 and fillLevel 5: 120 * 120 * 5 / 10 / 120 = 60
        // px, half of the full 120.
        if (this.fillLevel == 10) {
            g.fillRoundRect(x, y, GameScreen.screenWidth / 2 * value / 120, 4, 6, 6);
        } else {
            g.fillRoundRect(x, y, GameScreen.screenWidth / 2 * value * this.fillLevel / 10 / 120, 4, 6, 6);
        }

    }
    /**
     * The bar spans a third of the screen width at value / max. value is clamped to max so the
     * fill never exceeds the track. max of 0 throws on the division.
     */
    private void drawRatioBar(Graphics g, int x, int y, int value, int max, int style) {
        // Values above max are drawn as a full bar; values below 0 are not clamped.
        if (value > max) {
            value = max;
        }

        g.setColor(6710886);
        // The track is a third of the screen wide, with the same 2 px shadow offset as in drawBar.
        g.fillRoundRect(x + 2, y + 2, GameScreen.screenWidth / 3, 4, 6, 6);
        if (style == 0) {
            g.setColor(16724736);
        } else {
            g.setColor(3381759);
        }

        // Example: screenWidth 240, value 50 and max 200 give 80 * 50 / 200 = 20 px.
        if (this.fillLevel == 10) {
            g.fillRoundRect(x, y, GameScreen.screenWidth / 3 * value / max, 4, 6, 6);
        } else {
            g.fillRoundRect(x, y, GameScreen.screenWidth / 3 * value * this.fillLevel / 10 / max, 4, 6, 6);
        }

    }
    /**
     * Builds the seven-name array on every call and indexes it with sect, so sect must be 0..6.
     */
    private String getSectName(byte sect) {
        return new String[]{"武当派", "少林派", "峨嵋派", "丐帮", "华山派", "天龙寺", "唐门"}[sect];
    }
    private void drawHeadBodyDialog(Graphics g) {
        // Same box size as drawGenderDialog and drawEditMenu: 40 px plus four characters wide, 63
        // px plus five font rows tall, centred.
        int boxW = 20 + GameScreen.charWidth * 4 + 20;
        int boxH = 63 + GameScreen.fontHeight * 5;
        int boxX = (GameScreen.screenWidth - boxW) / 2;
        int boxY = (GameScreen.screenHeight - boxH) / 2;
        String headText;
        String bodyText;
        // The numbers count from the low end of the gender's range. Gender 1 ranges start at 0, so
        // the raw index is shown; gender 0 heads start at 13 and bodies at 2, the values update
        // loads into listBaseIndex.
        if (this.gender == 1) {
            headText = "" + this.headIndex;
            bodyText = "" + this.bodyIndex;
        } else {
            headText = "" + (this.headIndex - 13);
            bodyText = "" + (this.bodyIndex - 2);
        }

        GameMidlet.drawCornerFrame(g, boxX, boxY, boxW, boxH, (byte)0);
        g.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + boxY, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        // The preview figure is centred horizontally, 45 px below the box top.
        this.drawCharacter(
                g,
                (GameScreen.screenWidth - 16) / 2, // 计算水平居中位置
                boxY + 45 // 对话框顶部下方 45 像素
        );
        g.drawString("头部", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 47 + boxY + GameScreen.fontHeight, 0);
        g.drawString(headText, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 47 + boxY + GameScreen.fontHeight, 0);
        // Arrows on both sides of each number show that left and right change it.
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 47 + boxY + GameScreen.fontHeight, (byte)1);
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 47 + boxY + GameScreen.fontHeight, (byte)0);
        g.drawString("身体", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 49 + boxY + GameScreen.fontHeight * 2, 0);
        g.drawString(bodyText, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 49 + boxY + GameScreen.fontHeight * 2, 0);
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 49 + boxY + GameScreen.fontHeight * 2, (byte)1);
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 49 + boxY + GameScreen.fontHeight * 2, (byte)0);
        g.drawString("确定", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, 51 + boxY + GameScreen.fontHeight * 3, 0);
        // Cursor rows step fontHeight + 2: assistIndex 0 is the head line, 1 the body line and 2
        // the confirm line.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, boxX + 3, 47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex, (byte)0);
        } else {
            GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, boxX + 5, 47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex, (byte)0);
        }

    }
    private void drawGenderDialog(Graphics g) {
        // Same box as the other recruit dialogs.
        int boxW = 20 + GameScreen.charWidth * 4 + 20;
        int boxH = 63 + GameScreen.fontHeight * 5;
        int boxX = (GameScreen.screenWidth - boxW) / 2;
        int boxY = (GameScreen.screenHeight - boxH) / 2;
        String genderText;
        // gender 0 shows the first label and 1 the second.
        if (this.gender == 0) {
            genderText = "男";
        } else {
            genderText = "女";
        }

        GameMidlet.drawCornerFrame(g, boxX, boxY, boxW, boxH, (byte)0);
        g.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + boxY, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        this.drawCharacter(g, (GameScreen.screenWidth - 16) / 2, boxY + 45);
        g.drawString("性别", (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2, 49 + boxY + GameScreen.fontHeight * 2, 0);
        g.drawString(genderText, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 12 + GameScreen.charWidth * 2, 49 + boxY + GameScreen.fontHeight * 2, 0);
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 2 + GameScreen.charWidth * 2, 49 + boxY + GameScreen.fontHeight * 2, (byte)1);
        GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, (GameScreen.screenWidth - GameScreen.charWidth * 3 - 22) / 2 + 14 + GameScreen.charWidth * 3, 49 + boxY + GameScreen.fontHeight * 2, (byte)0);
        g.drawString("确定", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, 53 + boxY + GameScreen.fontHeight * 4, 0);
        // The gender dialog has two cursor stops, so assistIndex * 2 + 1 maps 0 to the gender line
        // and 1 to the confirm line two rows lower.
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, boxX + 3, 47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * (assistIndex * 2 + 1), (byte)0);
        } else {
            GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, boxX + 5, 47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * (assistIndex * 2 + 1), (byte)0);
        }

    }
    private void drawEditMenu(Graphics g) {
        // Edit menu: the class title, the preview, and four entries stepping fontHeight + 2, with
        // assistIndex 0..3 as the cursor.
        int boxW = 20 + GameScreen.charWidth * 4 + 20;
        int boxH = 63 + GameScreen.fontHeight * 5;
        int boxX = (GameScreen.screenWidth - boxW) / 2;
        int boxY = (GameScreen.screenHeight - boxH) / 2;
        GameMidlet.drawCornerFrame(g, boxX, boxY, boxW, boxH, (byte)0);
        g.drawString(
                title, // 要绘制的字符串
                (GameScreen.screenWidth - GameScreen.font.stringWidth(title)) / 2, // 计算水平居中位置，(屏幕宽度 - 字符串宽度) / 2
                10 + boxY, // 计算垂直位置，距离对话框顶部 10 像素
                0 // 默认锚点
        );
        this.drawCharacter(g,
                (GameScreen.screenWidth - 16) / 2,
                boxY + 45);
        g.drawString("更改名字",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                47 + boxY + GameScreen.fontHeight,
                0);
        g.drawString("更改性别",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                49 + boxY + GameScreen.fontHeight * 2,
                0);
        g.drawString("更改外形",
                (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2,
                51 + boxY + GameScreen.fontHeight * 3,
                0);
        g.drawString("确定",
                (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2,
                53 + boxY + GameScreen.fontHeight * 4,
                0);
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(g,
                    PaymentScreen.cursorArrow,
                    boxX + 3,
                    47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex,
                    (byte)0);
        } else {
            GameMidlet.drawRotatedImage(g,
                    PaymentScreen.cursorArrow,
                    boxX + 5,
                    47 + boxY + GameScreen.fontHeight + (2 + GameScreen.fontHeight) * assistIndex,
                    (byte)0);
        }

    }
    private void drawRecruitMenu(Graphics g) {
        // A full-screen frame, then a smaller centred box of four entries; cursorIndex 0..3 is the
        // cursor, stepping fontHeight + 2.
        int boxW = 10 + GameScreen.charWidth * 4 + 10;
        int boxH = 26 + GameScreen.fontHeight * 4;
        int boxX = (GameScreen.screenWidth - boxW) / 2;
        int boxY = (GameScreen.screenHeight - boxH) / 2;
        GameMidlet.drawCornerFrame(g, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 1, (byte)0);
        GameMidlet.drawCornerFrame(g, boxX, boxY, boxW, boxH, (byte)1);
        g.drawString("招兵买马", boxX + 10, boxY + 10, 0);
        g.drawString("精兵简政", boxX + 10, boxY + 12 + GameScreen.fontHeight, 0);
        g.drawString("起死回生", boxX + 10, boxY + 14 + GameScreen.fontHeight * 2, 0);
        g.drawString("返回地图", boxX + 10, boxY + 16 + GameScreen.fontHeight * 3, 0);
        if (this.animTick % 6 < 3) {
            GameMidlet.drawRotatedImage(g,
                    PaymentScreen.cursorArrow,
                    3 + boxX,
                    this.cursorIndex * (GameScreen.fontHeight + 2) + boxY + 10,
                    (byte)0);
        } else {
            GameMidlet.drawRotatedImage(g,
                    PaymentScreen.cursorArrow,
                    5 + boxX,
                    this.cursorIndex * (GameScreen.fontHeight + 2) + boxY + 10,
                    (byte)0);
        }

    }
    /**
     * The silver total is drawn 13 px to the right of the icon.
     */
    public static void drawIconAt(Graphics g, int x, int y) {
        g.drawImage(PaymentScreen.moneyIcon, x, y, 0);
        GameMidlet.drawNumber(g, x + 13, y, GameScreen.silver);
    }
    /**
     * When enabled is false the name is drawn grey regardless of quality. A quality outside 0 to 2
     * keeps whatever colour was set last.
     */
    private void drawItemName(Graphics g, int itemId, int x, int y, boolean enabled) {
        // The colour is chosen before the name is looked up, so a disabled name skips the quality
        // lookups entirely.
        if (!enabled) {
            g.setColor(6710886);
        } else if (this.itemTable.getQuality(itemId) == 0) {
            g.setColor(3429430);
        } else if (this.itemTable.getQuality(itemId) == 1) {
            g.setColor(204);
        } else if (this.itemTable.getQuality(itemId) == 2) {
            g.setColor(10027161);
        }

        g.drawString(this.itemTable.getName(itemId), x, y, 0);
    }
    /**
     * total is the total count, above 0, and position the current position. The thumb is length /
     * total tall but at least 1 px. For example, a track of 100 with 20 entries gives a 5 px thumb,
     * placed 50 px down for position 10.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int length, int position, int total) {
        // Example: on a 100 px track with 20 entries, the last position, 19, puts the 5 px thumb
        // at 95, so it ends on the track's end.
        int thumb = length / total;
        if (thumb <= 0) {
            thumb = 1;
        }

        g.setColor(3429430);
        g.drawLine(x, y, x, y + length);
        g.fillRect(x - 1, y + length * position / total, 3, thumb);
    }
    /**
     * itemId of -1 means an empty slot, so only the backdrop is drawn. Other values index into the
     * item table and pick a 16x16 frame inset 2 px.
     */
    private void drawItemSlot(Graphics g, int x, int y, int itemId) {
        // The frame is drawn first so that the icon lands on top of it, inset 2 px.
        g.drawImage(this.slotFrame, x, y, 0);
        if (itemId != -1) {
            GameMidlet.drawSpriteFrame(g, this.itemIcons[this.itemTable.getImageIndex(itemId)], x + 2, y + 2, 16, 16, this.itemTable.getFrame(itemId));
        }

    }
    private void drawEquipBackground(Graphics g) {
        // Two frames: style 0 from the top down to equipTop for the stat header, style 1 for the
        // slot panel below.
        GameMidlet.drawCornerFrame(g,0,0,GameScreen.screenWidth - 1, this.equipTop, (byte)0);
        GameMidlet.drawCornerFrame(g,0, this.equipTop, GameScreen.screenWidth - 1, this.equipHeight, (byte)1);
    }
    private void drawAttrBackground(Graphics g) {
        // Same split as drawEquipBackground, made at attrTop.
        GameMidlet.drawCornerFrame(g,0,0,GameScreen.screenWidth - 1, this.attrTop, (byte)0);
        GameMidlet.drawCornerFrame(g,0, this.attrTop, GameScreen.screenWidth - 1, this.attrHeight, (byte)1);
    }
    private void drawMainBackground(Graphics g) {
        // Header, content and footer bands are stacked with no gap between them; style 1 marks the
        // content band.
        GameMidlet.drawCornerFrame(g,0,0,GameScreen.screenWidth - 1, this.headerHeight, (byte)0);
        GameMidlet.drawCornerFrame(g,0,this.headerHeight,GameScreen.screenWidth - 1, this.contentHeight, (byte)1);
        GameMidlet.drawCornerFrame(g,0,this.headerHeight + this.contentHeight,GameScreen.screenWidth - 1, this.footerHeight, (byte)0);
    }

    private void drawMenuBackground(Graphics g) {
        // The same three bands for menu pages, using the fixed 33 px top band.
        GameMidlet.drawCornerFrame(g,0,0,GameScreen.screenWidth - 1, listY, (byte)0);
        GameMidlet.drawCornerFrame(g,0,listY,GameScreen.screenWidth - 1, menuContentHeight, (byte)1);
        GameMidlet.drawCornerFrame(g,0,listY + menuContentHeight,GameScreen.screenWidth - 1, bottomBarHeight, (byte)0);
    }
    /**
     * Detail lines are drawn inside the bottom bar only; the clip is set to that bar, 4 px short of
     * its bottom, and is restored to the full screen at the end, so any later drawing in the same
     * frame is not cut off.
     */
    private void drawDetailLines(Graphics g) {
        g.setClip(0, GameScreen.screenHeight - this.bottomBarHeight, GameScreen.screenWidth, this.bottomBarHeight - 4);
        // Text starts 5 px into the bar, and each drawn line moves down fontHeight + 1.
        int y = GameScreen.screenHeight - this.bottomBarHeight + 5;
        int start = 0;
        int end = 0;

        String line;
        // At most 10 lines are drawn, starting at detailScroll; lines past the end of the list are
        // skipped. Lines that fall below the clip are drawn but not visible.
        for(int i = 0; i < 10; ++i) {
            // Lines come in three forms. Without @ the line is drawn whole, green unless it starts
            // with g or w; with @ it is split into segments, each with its own leading colour
            // letter.
            if (this.detailScroll + i < this.lines.size()) {
                int x = 0;
                start = 0;
                end = 0;
                line = (String)this.lines.elementAt(this.detailScroll + i);
                if (line.indexOf("@") == -1) {
                    // substring(0, 1) needs at least one character, so wrapText must not return
                    // empty lines.
                    if (!line.substring(0, 1).equals("g") && !line.substring(0, 1).equals("w")) {
                        g.setColor(65280);
                        g.drawString(line, 15, y, 0);
                    } else {
                        // stripColorTags removes every r, g, y and @ in the line, not only the
                        // leading code, while a leading w stays in the text.
                        this.setColorByCode(g, line.substring(0, 1));
                        String text = this.stripColorTags(line);
                        g.drawString(text, 15, y, 0);
                    }
                } else {
                    // 以 @ 结尾的各片段首字母为颜色代码，依次横向绘制
                    for(end = line.indexOf("@", end); end != -1; end = line.indexOf("@", end + 1)) {
                        // start starts at 0 for the first segment and then points at the "@" that
                        // ended the previous one. That "@" is removed on the next line, so it
                        // never becomes the colour code.
                        String segment = line.substring(start, end);
                        segment = GameMidlet.removeAllOccurrences(segment, "@");
                        String code = segment.substring(0, 1);
                        this.setColorByCode(g, code);
                        segment = this.stripColorTags(segment);
                        g.drawString(segment, 15 + x, y, 0);
                        // Each segment starts 7 px after the previous one ends, measured with the
                        // game's font.
                        x += this.game.font.stringWidth(segment) + 7;
                        start = end;
                        if (end == line.length()) {
                            break;
                        }
                    }
                }

                // Only lines that exist move y down, so skipped indexes leave no gaps.
                y += GameScreen.fontHeight + 1;
            }
        }

        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
    String stripColorTags(String text) {
        // Removes every r, g, y and @ wherever they appear in the text; a w code is left in place.
        String result = GameMidlet.removeAllOccurrences(text, "r");
        result = GameMidlet.removeAllOccurrences(result, "g");
        result = GameMidlet.removeAllOccurrences(result, "y");
        result = GameMidlet.removeAllOccurrences(result, "@");
        return result;
    }
    private void setColorByCode(Graphics g, String code) {
        // Codes r, y, g and w set red, yellow, green and white; any other code leaves the current
        // colour unchanged.
        if (code.equals("r")) {
            g.setColor(16711680);
        } else if (code.equals("y")) {
            g.setColor(16776960);
        } else if (code.equals("g")) {
            g.setColor(65280);
        } else if (code.equals("w")) {
            g.setColor(16777215);
        }

    }

    // Builds the markup text listing an item's bonuses and who may use it.
    String buildStatText(int itemId) {
        // An empty slot returns a fixed label without touching message.
        if (itemId == -1) {
            return "空";
        }
        // secondOnLine flips after each entry, so entries alternate between ending in "@" and "@&"; with
        // attack, defense and hit all set, the text is "r攻击@y+a@r防御@y+d@&r命中@y+h@".
        boolean secondOnLine = false;
        // message is reset here and used as the builder, so a caller that still needs the previous
        // message must save it first, as the use-item path in update does.
        this.message = "";
        // Each stat with a positive value adds a red label, a yellow +value, and an @ or @& ending
        // as secondOnLine alternates; zero and negative values add nothing.
        if (this.itemTable.getAttack(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r攻击@y+").append(this.itemTable.getAttack(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getDefense(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r防御@y+").append(this.itemTable.getDefense(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getCritical(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r怒击@y+").append(this.itemTable.getCritical(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getHit(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.itemTable.getHit(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getLife(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.itemTable.getLife(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getInnerPower(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.itemTable.getInnerPower(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getStrength(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.itemTable.getStrength(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getAgility(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.itemTable.getAgility(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getWisdom(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.itemTable.getWisdom(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        // The bonus getters come after the base stats, and several use the same labels, so an item
        // with both a stat and its matching bonus shows two entries under one label.
        if (this.itemTable.getHpBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.itemTable.getHpBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getMpBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.itemTable.getMpBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getStrengthBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.itemTable.getStrengthBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getConBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r体质@y+").append(this.itemTable.getConBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getAgilityBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.itemTable.getAgilityBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getWisdomBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.itemTable.getWisdomBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getMaxHpBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命上限@y+").append(this.itemTable.getMaxHpBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getMaxMpBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力上限@y+").append(this.itemTable.getMaxMpBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.itemTable.getTrainBonus(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r修炼@y+").append(this.itemTable.getTrainBonus(itemId)).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        // Durability has no plus sign and always ends with @&.
        if (this.itemTable.getAmount(itemId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r耐久@y").append(this.itemTable.getAmount(itemId)).toString();
            this.message = new StringBuffer().append(this.message).append("@&").toString();
            secondOnLine = !secondOnLine;
        }
        // Sect codes 0..4 each add one usage line. Gender is checked only when none of them
        // matches, so an item with a sect code shows no gender line, and an item matching neither
        // gets no usage line.
        if (this.itemTable.getSect(itemId) == 0) {
            this.message = new StringBuffer().append(this.message).append("g唐门可使用").toString();
        } else if (this.itemTable.getSect(itemId) == 1) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺可使用").toString();
        } else if (this.itemTable.getSect(itemId) == 2) {
            this.message = new StringBuffer().append(this.message).append("g武当派、峨嵋派、华山派可使用").toString();
        } else if (this.itemTable.getSect(itemId) == 3) {
            this.message = new StringBuffer().append(this.message).append("g少林派、丐帮可使用。").toString();
        } else if (this.itemTable.getSect(itemId) == 4) {
            this.message = new StringBuffer().append(this.message).append("g武当派、少林派、峨嵋派、丐帮、华山派、唐门、天龙寺可使用").toString();
        } else if (this.itemTable.getGender(itemId) == 2) {
            this.message = new StringBuffer().append(this.message).append("g女性角色使用").toString();
        } else if (this.itemTable.getGender(itemId) == 1) {
            this.message = new StringBuffer().append(this.message).append("g男性角色使用").toString();
        } else if (this.itemTable.getGender(itemId) == -1) {
            this.message = new StringBuffer().append(this.message).append("g适合所有角色").toString();
        }
        return this.message;
    }

    // Builds the markup text listing a skill's effects scaled by the given level, followed by its school.
    String buildEffectText(int skillId, int level) {
        // An unlearned slot returns a fixed label without touching message.
        if (skillId == -1) {
            return "未习得";
        }
        boolean secondOnLine = false;
        // Every shown value is the table value times level, so a damage of 12 at level 3 reads "+36",
        // and a level of 0 turns every entry into "+0".
        this.message = "";
        // Skill 40's heal is written as a percent, so the plain and percent forms are split on
        // that id; every other skill uses the plain form.
        if (this.skillEffects.getHeal(skillId) > 0 && skillId != 40) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.skillEffects.getHeal(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getHeal(skillId) > 0 && skillId == 40) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.skillEffects.getHeal(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getDamage(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r伤害@y+").append(this.skillEffects.getDamage(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getHit(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.skillEffects.getHit(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        // Inner cost is the only entry written with a minus sign; its value is scaled by level the
        // same way as the bonuses.
        if (this.skillEffects.getInnerCost(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y-").append(this.skillEffects.getInnerCost(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getLifeBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.skillEffects.getLifeBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getInnerBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.skillEffects.getInnerBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getStrengthBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.skillEffects.getStrengthBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getConstitutionBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r体质@y+").append(this.skillEffects.getConstitutionBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getAgilityBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.skillEffects.getAgilityBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getWisdomBonus(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.skillEffects.getWisdomBonus(skillId) * level).toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        // Percentage entries append "%" after the scaled number, so a life percent of 5 at level 4
        // reads "+20%".
        if (this.skillEffects.getLifePercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.skillEffects.getLifePercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getInnerPercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.skillEffects.getInnerPercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getAttackPercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r攻击@y+").append(this.skillEffects.getAttackPercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getDefensePercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r防御@y+").append(this.skillEffects.getDefensePercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getHitPercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.skillEffects.getHitPercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        if (this.skillEffects.getDodgePercent(skillId) > 0) {
            this.message = new StringBuffer().append(this.message).append("r躲闪@y+").append(this.skillEffects.getDodgePercent(skillId) * level).append("%").toString();
            if (!secondOnLine) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            secondOnLine = !secondOnLine;
        }
        // An odd number of entries leaves secondOnLine set, so one trailing "&" is added here; an even
        // count ends with "@&" already, and an empty list adds nothing, so the school line always
        // starts after the same closing mark.
        if (secondOnLine) {
            this.message = new StringBuffer().append(this.message).append("&").toString();
        }
        // The school line is picked from id ranges of five or six ids; ids beyond every range get
        // no school line but still get the closing phrase.
        if (skillId >= 0 && skillId <= 4) {
            this.message = new StringBuffer().append(this.message).append("g武当派剑法招式").toString();
        } else if (skillId >= 5 && skillId <= 9) {
            this.message = new StringBuffer().append(this.message).append("g武当派拳法招式").toString();
        } else if (skillId >= 10 && skillId <= 15) {
            this.message = new StringBuffer().append(this.message).append("g武当派内功心法").toString();
        } else if (skillId >= 16 && skillId <= 20) {
            this.message = new StringBuffer().append(this.message).append("g少林派棍法招式").toString();
        } else if (skillId >= 21 && skillId <= 25) {
            this.message = new StringBuffer().append(this.message).append("g少林派掌法招式").toString();
        } else if (skillId >= 26 && skillId <= 31) {
            this.message = new StringBuffer().append(this.message).append("g少林派内功心法").toString();
        } else if (skillId >= 32 && skillId <= 36) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派剑法招式").toString();
        } else if (skillId >= 37 && skillId <= 41) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派玄功").toString();
        } else if (skillId >= 42 && skillId <= 47) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派内功心法").toString();
        } else if (skillId >= 48 && skillId <= 52) {
            this.message = new StringBuffer().append(this.message).append("g丐帮棒法招式").toString();
        } else if (skillId >= 53 && skillId <= 57) {
            this.message = new StringBuffer().append(this.message).append("g丐帮掌法招式").toString();
        } else if (skillId >= 58 && skillId <= 63) {
            this.message = new StringBuffer().append(this.message).append("g丐帮内功心法").toString();
        } else if (skillId >= 64 && skillId <= 68) {
            this.message = new StringBuffer().append(this.message).append("g华山派剑法招式").toString();
        } else if (skillId >= 69 && skillId <= 73) {
            this.message = new StringBuffer().append(this.message).append("g华山派掌法招式").toString();
        } else if (skillId >= 74 && skillId <= 79) {
            this.message = new StringBuffer().append(this.message).append("g华山派内功心法").toString();
        } else if (skillId >= 80 && skillId <= 84) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺指法招式").toString();
        } else if (skillId >= 84 && skillId <= 89) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺刀法招式").toString();
        } else if (skillId >= 90 && skillId <= 95) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺内功心法").toString();
        } else if (skillId >= 96 && skillId <= 100) {
            this.message = new StringBuffer().append(this.message).append("g唐门暗器招式").toString();
        } else if (skillId >= 101 && skillId <= 105) {
            this.message = new StringBuffer().append(this.message).append("g唐门指法招式").toString();
        } else if (skillId >= 101 && skillId <= 111) {
            this.message = new StringBuffer().append(this.message).append("g唐门内功心法").toString();
        }
        // The closing phrase is appended for every learned skill, after the school line.
        this.message = new StringBuffer().append(this.message).append("，威力、效果随着等级而提升").toString();
        return this.message;
    }

    /**
     * Drops images and tables so they can be collected. The position tables are kept for selection
     * 12: onEnter reloads them only for selection 10, and selection 12 returns to the recruit edit
     * menu, whose preview reads them.
     */
    public void releaseResources() {
        // The loop clears the first nine slots, so itemIcons must have at least nine entries
        // when this runs.
        for (byte index = 0; index < 9; index++) {
            this.itemIcons[index] = null;
        }
        this.itemIcons = null;
        this.slotFrame = null;
        this.categoryIcons = null;
        this.equipMarker = null;
        this.itemTable = null;
        this.skillEffects = null;
        if (this.game.selection != 12) {
            this.headFrames = null;
            this.bodyFrames = null;
            this.headOffsets = null;
        }
        // Asks for a collection right after the references are dropped.
        System.gc();
    }

    public void onHide() {
    }

   /**
    * One tick: advance animTick and fillLevel, then give input to exactly one handler, in priority
    * order: message box, bonus prompt, bonus menu, then the page chosen by screenState. Each
    * handled key ends with clearKeys, so one press acts once.
    */
   public void update() {
      if (this.animTick < 24) {
         ++this.animTick;
      } else {
         this.animTick = 0;
      }

      // Bars finish growing ten ticks after a page change sets fillLevel to 0.
      if (this.fillLevel < 10) {
         ++this.fillLevel;
      }

      if (this.messageShown) {
         if (this.boxHeight >= GameScreen.fontHeight + 10) {
            this.boxHasText = true;
            // Keys pressed while the box is still growing are not cleared, so such a press closes
            // the box as soon as it reaches full size.
            if (this.keyStates[18] > 0 || this.keyStates[0] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
               this.messageShown = false;
               this.boxHasText = false;
               this.boxHeight = -20;
               this.clearKeys();
            }
         } else {
            // Example with fontHeight 14: -20, -13, -6, 1, 8, 15, 22, then 29 is cut to 24, and
            // the text appears on the next tick.
            this.boxHeight += 7;
            if (this.boxHeight >= GameScreen.fontHeight + 10) {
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
               // Left and right wrap the cursor over the six main entries.
               if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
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

               if (this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[0] > 0) {
                  switch (this.cursorIndex) {
                     case 0:
                        // Member pages opened from the main menu start on member 0.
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
                        this.listBaseIndex = 0;
                        break;
                     case 4:
                        assistIndex = 0;
                        screenState = 4;
                        menuState = 1;
                        this.listOffset = 0;
                        this.pageIndex = 0;
                        this.detailScroll = 0;
                        // The skill page opens on the first outer skill slot of member 0.
                        this.lines = GameMidlet.wrapText(this.buildEffectText(GameState.party[assistIndex].skills[0][0], GameState.party[assistIndex].skills[0][1]), GameScreen.screenWidth - 30, GameScreen.font);
                        break;
                     case 5:
                        this.cursorIndex = 0;
                        screenState = 5;
                  }

                  this.clearKeys();
               }

               // Back leaves through game.pendingAction, whose value and GameScene.screenState
               // depend on the selection; other selections leave the key without effect.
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
            case 1:
               // Since screenState is 1 in this case, left moves to the equipment page; each
               // switch restarts the bar growth.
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

               // Selections 0 and 3 return to the team action menu and fall through into the
               // break; selection 2 returns to the main menu with the cursor on this page's entry.
               if (this.keyStates[1] > 0) {
                  switch (this.game.selection) {
                     case 0:
                     case 3:
                        screenState = 25;
                        menuState = 1;
                     case 1:
                     default:
                        break;
                     case 2:
                        screenState = 0;
                        this.cursorIndex = 0;
                        break;
                     case 4:
                        this.game.pendingAction = 10;
                  }

                  this.clearKeys();
               }
               break;
            case 2:
               switch (menuState) {
               case 0:
                  // The same left and right page swap as on the attribute page.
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
                        default:
                           break;
                        case 2:
                           screenState = 0;
                           this.cursorIndex = 1;
                           break;
                        case 4:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  // Confirm opens the bag list at slot 0 in menuState 1.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.listOffset = 0;
                     this.pageIndex = 0;
                     this.detailScroll = 0;
                     // Entering the list shows slot 0 at once. The detail text is wrapped to
                     // screenWidth - 30 and detailScroll starts at its first line.
                     String text = this.buildStatText(GameState.party[assistIndex].items[0].itemId);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     // Up from the first visible row scrolls; from the very top it wraps to the
                     // bottom. Example with pageSize 6: listOffset 4 and pageIndex 5, which is
                     // slot 9.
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

                     // Every cursor move rebuilds the detail text for the newly selected slot and
                     // shows its first line.
                     this.detailScroll = 0;
                     String text = this.buildStatText(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     // Down mirrors up: from the last row of the last page it wraps to slot 0.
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

                     this.detailScroll = 0;
                     String text = this.buildStatText(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  // Left and right scroll the detail text by one line, wrapping at both ends.
                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.detailScroll == 0) {
                        this.detailScroll = this.lines.size() - 1;
                     } else {
                        --this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  // Back depends on the selection and, for the team list, on cursorRow: row 1 goes
                  // to the equipment view, row 2 to the bag and stash choice with its cursor on
                  // the bag. Those cases fall through into the break.
                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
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
                        default:
                           break;
                        case 2:
                        case 4:
                           screenState = 2;
                           menuState = 0;
                           break;
                        case 5:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  // The action box opens only for an occupied slot.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId != -1) {
                        menuState = 2;
                        this.cursorIndex = 0;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  // Up and down wrap over the four action lines.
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
                           // 13 cannot use them. For other items, state 2 offers unequip and
                           // 0 offers equip. Any other state sets no prompt.
                           if (this.itemTable.getCategory(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId) == 8) {
                              if (GameState.party[assistIndex].status != 13) {
                                 this.message = "是否使用 " + this.itemTable.getName(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                                 menuState = 3;
                              }
                           } else if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state == 2) {
                              this.message = "是否卸下 " + this.itemTable.getName(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                              menuState = 3;
                           } else if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state == 0) {
                              this.message = "是否装备 " + this.itemTable.getName(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                              menuState = 3;
                           }
                           break;
                        case 1:
                           // A slot with state 2 cannot be stored or discarded, so no
                           // confirmation is raised for it.
                           if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state != 2) {
                              this.message = this.itemTable.getName(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId) + " 是否放入仓库";
                              menuState = 3;
                           }
                           break;
                        // Discard is also refused for a worn item.
                        case 2:
                           if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state != 2) {
                              this.message = "是否丢弃 " + this.itemTable.getName(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                              menuState = 3;
                           }
                           break;
                        // The back line returns to the list.
                        case 3:
                           menuState = 1;
                     }

                     this.clearKeys();
                  }

                  // The back key closes the box too.
                  if (this.keyStates[1] > 0) {
                     menuState = 1;
                     this.clearKeys();
                  }
                  break;
               case 3:
                  // Confirm carries out the action that cursorIndex chose in the box.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                           if (this.itemTable.getCategory(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId) == 8) {
                              // Outside a battle a type 8 item is applied at once and its count
                              // drops by one. On pages reached from a battle (selection 4 or 5)
                              // it is queued in GameState.pendingItem, the member gets status 12
                              // with its timer reset, and the screen is left through pendingAction
                              // 10.
                              if (this.game.selection != 5 && this.game.selection != 4) {
                                 menuState = 1;
                                 this.applyItemBonus(GameState.party, assistIndex, GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                                 // The count is reduced only after applyItemBonus, so that applyItemBonus still
                                 // sees the slot populated.
                                 --GameState.party[assistIndex].items[this.listOffset + this.pageIndex].amount;
                                 if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].amount == 0) {
                                    // When the stack runs out, the slot is removed. The detail
                                    // text is then rebuilt for whatever removeMemberItem leaves at
                                    // the same index. buildStatText writes message, so the
                                    // bonus text is kept for the message box.
                                    String shown = this.message;
                                    this.removeMemberItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                                    this.detailScroll = 0;
                                    String text = this.buildStatText(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                                    this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                                    this.message = shown;
                                 }
                              } else {
                                 // outside the menu screens the item is applied later by the battle or map logic
                                 GameState.pendingItem = GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId;
                                 GameState.party[assistIndex].status = 12;
                                 GameState.party[assistIndex].statusTimer = 0;
                                 --GameState.party[assistIndex].items[this.listOffset + this.pageIndex].amount;
                                 if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].amount == 0) {
                                    this.removeMemberItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                                 }

                                 this.game.pendingAction = 10;
                              }
                           } else if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state == 2) {
                              // Unequipping clears the slot pointer and takes the item's life and
                              // inner power off the current values.
                              this.unequipItem(GameState.party, assistIndex, (byte)(this.listOffset + this.pageIndex));
                              menuState = 1;
                           } else if (GameState.party[assistIndex].items[this.listOffset + this.pageIndex].state == 0) {
                              // Equipping an item with state 0 takes off whatever was worn in the
                              // same slot.
                              this.equipItem(GameState.party, assistIndex, (byte)(this.listOffset + this.pageIndex));
                              menuState = 1;
                           }
                           break;
                        case 1:
                           // moveItemToStash returns false when the stash has no room. In that case the
                           // message box is raised and the action menu stays open.
                           if (this.moveItemToStash(assistIndex, (byte)(this.listOffset + this.pageIndex))) {
                              menuState = 1;
                              this.detailScroll = 0;
                              String text = this.buildStatText(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                              this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           } else {
                              this.message = "仓库已满";
                              this.messageShown = true;
                              this.boxHasText = false;
                              menuState = 2;
                           }
                           break;
                        // Discard removes the slot, shifting later items up, and then shows the
                        // item that now sits at the same index.
                        case 2: {
                           this.removeMemberItem(assistIndex, (byte)(this.listOffset + this.pageIndex));
                           menuState = 1;
                           this.detailScroll = 0;
                           String text = this.buildStatText(GameState.party[assistIndex].items[this.listOffset + this.pageIndex].itemId);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           break;
                        }
                     }

                     this.clearKeys();
                  }

                  // Back returns to the action box without acting.
                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
               }
               break;
            case 3:
               switch (menuState) {
               case 0:
                  // Left and right wrap over the nine stash tabs.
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

                  // Back from the tabs depends on the selection: the team action menu with the
                  // stash choice under the cursor, the main menu, or leaving through pendingAction
                  // 10.
                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 1;
                           break;
                        case 1:
                        case 4:
                        case 5:
                        default:
                           break;
                        case 2:
                           screenState = 0;
                           this.cursorIndex = 2;
                           break;
                        case 6:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  // Confirm opens the selected tab's list at its first entry.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.pageIndex = 0;
                     this.listOffset = 0;
                     this.detailScroll = 0;
                     String text = this.buildStatText(GameState.stash[this.cursorIndex][0].itemId);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     // Stash rows hold 20 entries, so the wrap uses 21 - pageSize. Example with
                     // pageSize 6: listOffset 4 and pageIndex 15, which is entry 19.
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

                     this.detailScroll = 0;
                     String text = this.buildStatText(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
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

                     this.detailScroll = 0;
                     String text = this.buildStatText(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.detailScroll == 0) {
                        this.detailScroll = this.lines.size() - 1;
                     } else {
                        --this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  // Back returns to the tab row.
                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }

                  // The action box opens only for an occupied entry.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     if (GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId != -1) {
                        menuState = 2;
                        this.actionCursor = 0;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     // Up and down wrap over the four stash actions.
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
                           this.pickerRow = 0;
                           this.pickerTop = 0;
                           menuState = 3;
                           // Picker bounds: listBaseIndex is the last cursor row, at most 3 for
                           // four visible names, and pointLimit the last value of pickerTop.
                           // Example with partyCount 6: rows 0..3 and tops 0..2.
                           if (GameState.partyCount < 4) {
                              this.listBaseIndex = (byte)(GameState.partyCount - 1);
                              this.pointLimit = 0;
                           } else {
                              this.pointLimit = (byte)(GameState.partyCount - 4);
                              this.listBaseIndex = 3;
                           }
                           break;
                        case 1:
                           menuState = 4;
                           this.message = "是否出售 " + this.itemTable.getName(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
                           break;
                        case 2:
                           menuState = 4;
                           this.message = "是否丢弃 " + this.itemTable.getName(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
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
                  // Up from row 0 scrolls; from the very top it wraps to the last member.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.pickerRow == 0) {
                        if (this.pickerTop == 0) {
                           this.pickerRow = (byte)this.listBaseIndex;
                           this.pickerTop = this.pointLimit;
                        } else {
                           --this.pickerTop;
                        }
                     } else {
                        --this.pickerRow;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     if (this.pickerRow == this.listBaseIndex) {
                        if (this.pickerTop == this.pointLimit) {
                           this.pickerRow = 0;
                           this.pickerTop = 0;
                        } else {
                           ++this.pickerTop;
                        }
                     } else {
                        ++this.pickerRow;
                     }

                     this.clearKeys();
                  }

                  // Only the give action uses the picker, so only actionCursor 0 is handled.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.actionCursor) {
                        case 0:
                           // The member index is the sum of the scroll and the visible row.
                           // moveItemToMember returns false when that member's bag is full.
                           if (this.moveItemToMember(this.pickerTop + this.pickerRow, this.cursorIndex, this.listOffset + this.pageIndex)) {
                              this.detailScroll = 0;
                              String text = this.buildStatText(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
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
                        case 1: {
                           // items sell for half of their price
                           int gain = this.itemTable.getPrice(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId)
                              * GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].amount
                              / this.itemTable.getAmount(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId)
                              / 2;
                           // Example: price 300 and 4 left of a full amount of 6 give 300 * 4 / 6
                           // / 2 = 100 silver. An item whose table amount is 0 would divide by
                           // zero here.
                           GameScreen.silver += gain;
                           // The entry is removed before the detail text is rebuilt, so the text
                           // shows the entry that moved into its place.
                           this.removeStashItem(this.cursorIndex, (byte)(this.listOffset + this.pageIndex));
                           this.detailScroll = 0;
                           String text = this.buildStatText(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           this.message = "获得 " + gain + " 两";
                           this.messageShown = true;
                           menuState = 1;
                           break;
                        }
                        case 2: {
                           // Discard removes the entry without any payment.
                           this.removeStashItem(this.cursorIndex, (byte)(this.listOffset + this.pageIndex));
                           this.detailScroll = 0;
                           String text = this.buildStatText(GameState.stash[this.cursorIndex][this.listOffset + this.pageIndex].itemId);
                           this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                           menuState = 1;
                           break;
                        }
                     }

                     this.clearKeys();
                  }

                  // Back returns to the action box.
                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
               }
               break;
            case 4:
               switch (menuState) {
               case 1:
                  // Outer skills have ten slots, so this uses the same 11 - pageSize wrap as the
                  // bag.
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

                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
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

                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     // menuState is 1 in this case, so left switches to the inner list, resets the
                     // cursor and builds the text for skills[10].
                     if (menuState == 1) {
                        menuState = 2;
                     } else {
                        menuState = 1;
                     }

                     this.listOffset = 0;
                     this.pageIndex = 0;
                     if (menuState == 1) {
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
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
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  // Star and pound scroll the skill text forward only, wrapping back to the first
                  // line.
                  if (this.keyStates[16] > 0 || this.keyStates[17] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  // Back depends on the selection; selection 7 leaves through pendingAction 10.
                  if (this.keyStates[1] > 0) {
                     switch (this.game.selection) {
                        case 0:
                        case 3:
                           screenState = 25;
                           menuState = 2;
                           this.actionCursor = 0;
                           break;
                        case 2:
                           screenState = 0;
                           this.cursorIndex = 4;
                           break;
                        case 7:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     if (GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0] != -1) {
                        // With no points left, state 5 raises the training-point bonus once the
                        // message closes; a skill at level 10 only shows a message and stays in
                        // the list.
                        if (GameState.party[assistIndex].trainPoints == 0) {
                           this.message = "修炼点数不足";
                           this.messageShown = true;
                           menuState = 5;
                        } else if (GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1] == 10) {
                           this.message = "已修炼至顶";
                           this.messageShown = true;
                        } else {
                           menuState = 3;
                           this.message = "是否修炼 " + GameMidlet.getSkillName(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0]);
                        }
                     } else {
                        // An unlearned slot leads to state 7, the prompt for learning every
                        // missing skill.
                        menuState = 7;
                     }

                     this.clearKeys();
                  }
                  break;
               case 2:
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0) {
                     if (this.listOffset == 0) {
                        if (this.pageIndex == 0) {
                           // The inner list has six entries. With pageSize 7 or more all six fit,
                           // so the wrap lands on row 5 with no scroll; otherwise it lands on
                           // listOffset pageSize - 2 and pageIndex 7 - pageSize, which is entry 5.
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

                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0) {
                     int lastRow;
                     // lastRow is the last cursor row: 5 when all six fit, otherwise pageSize - 2.
                     // The last page then starts at 5 - lastRow.
                     if (this.pageSize > 6) {
                        lastRow = 5;
                     } else {
                        lastRow = this.pageSize - 2;
                     }

                     if (this.listOffset == lastRow) {
                        if (this.pageIndex == 5 - lastRow) {
                           this.listOffset = 0;
                           this.pageIndex = 0;
                        } else {
                           ++this.pageIndex;
                        }
                     } else {
                        ++this.listOffset;
                     }

                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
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
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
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
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     } else {
                        this.detailScroll = 0;
                        String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                        this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[16] > 0 || this.keyStates[17] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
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
                        case 2:
                           screenState = 0;
                           this.cursorIndex = 4;
                           break;
                        case 7:
                           this.game.pendingAction = 10;
                     }

                     this.clearKeys();
                  }

                  // Same checks as in the outer list, with the index offset by 10 and states 6, 4
                  // and 8 in place of 5, 3 and 7.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     if (GameState.party[assistIndex].skills[10 + this.listOffset + this.pageIndex][0] != -1) {
                        if (GameState.party[assistIndex].trainPoints == 0) {
                           this.message = "修炼点数不足";
                           this.messageShown = true;
                           menuState = 6;
                        } else if (GameState.party[assistIndex].skills[10 + this.listOffset + this.pageIndex][1] == 10) {
                           this.message = "已修炼至顶";
                           this.messageShown = true;
                        } else {
                           menuState = 4;
                           this.message = "是否修炼 " + GameMidlet.getSkillName(GameState.party[assistIndex].skills[10 + this.listOffset + this.pageIndex][0]);
                        }
                     } else {
                        menuState = 8;
                     }

                     this.clearKeys();
                  }
                  break;
               case 3:
                  // Confirmed: one training point becomes one level of the selected outer skill,
                  // and the detail text is rebuilt to show the new level.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     --GameState.party[assistIndex].trainPoints;
                     ++GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1];
                     menuState = 1;
                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 1;
                     this.clearKeys();
                  }
                  break;
               case 4:
                  // Same as state 3, for the inner skill at index + 10.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     --GameState.party[assistIndex].trainPoints;
                     ++GameState.party[assistIndex].skills[10 + this.listOffset + this.pageIndex][1];
                     menuState = 2;
                     this.detailScroll = 0;
                     String text = this.buildEffectText(GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][0], GameState.party[assistIndex].skills[this.listOffset + this.pageIndex + 10][1]);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 2;
                     this.clearKeys();
                  }
                  break;
               // States 5..8 take no input. They run on the next tick the page gets, which for 5
               // and 6 is after the message box closes, and raise the bonus prompt with a fixed
               // bonusIndex before returning to the list.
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
               switch (menuState) {
               case 0:
                  // Up and down wrap over the four options.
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

                  // Entry 0 leaves the pages, 1 opens the sound box with its cursor on the first
                  // choice, 2 does nothing, and 3 asks to confirm returning to the main menu.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                           this.game.pendingAction = 10;
                           break;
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

                  // Back returns to the main menu with the cursor on its first entry.
                  if (this.keyStates[1] > 0) {
                     screenState = 0;
                     this.cursorIndex = 0;
                     this.clearKeys();
                  }
                  break;
               case 1:
                  // Only entry 3 reaches this prompt, so the other cursor values do nothing.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     switch (this.cursorIndex) {
                        case 0:
                        case 1:
                        case 2:
                        default:
                           break;
                        case 3:
                           screenState = 0;
                           // The return goes through pendingAction 1, with this page reset to the
                           // main menu.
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
                  // Up and down wrap over the two sound choices.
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
                           // The music choice is stored in midlet.soundOn. Playback only changes
                           // at once on pages with selection 2.
                           this.game.midlet.soundOn = true;
                           if (this.game.selection == 2) {
                              this.game.music.play((byte)1);
                           }
                           break;
                        case 1:
                           this.game.midlet.soundOn = false;
                           if (this.game.selection == 2) {
                              this.game.music.stop((byte)1);
                           }
                     }

                     // After a choice, the cursor returns to the settings entry, index 1.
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
            case 10:
               // Changing tab resets the list and loads that tab's range: listBaseIndex is its
               // first item id and pointLimit its item count minus one. Here cursorIndex wraps
               // over 0..8.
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
                     case 9:
                        this.pointLimit = 111;
                        screenState = 12;
                  }

                  this.clearKeys();
               }

               // Right uses the same tab table as left.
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

               // Back depends on the selection: the team action menu with its row bound
               // recomputed, the main menu, or leaving through pendingAction 10 or 9.
               if (this.keyStates[1] > 0) {
                  switch (this.game.selection) {
                     case 0:
                     case 3:
                        screenState = 25;
                        menuState = 1;
                        this.clampVisibleRowsToTeam();
                        break;
                     case 1:
                     case 10:
                     default:
                        break;
                     case 2:
                        screenState = 0;
                        this.cursorIndex = 3;
                        break;
                     case 9:
                        this.game.pendingAction = 10;
                        break;
                     case 11:
                        this.game.pendingAction = 9;
                  }

                  this.clearKeys();
               }

               // Confirm enters the tab's item list at its first row and shows that item's detail.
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
                  this.detailScroll = 0;
                  if (screenState == 12) {
                     String text = this.buildEffectText(this.listOffset + this.pageIndex, 1);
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
                  // Example for tab 0 with pageSize 6: the wrap gives pageIndex 14 + 2 - 6 = 10
                  // and listOffset 4, so the last row is item 14.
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

                     this.detailScroll = 0;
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

                     this.detailScroll = 0;
                     String text = this.buildStatText(this.listBaseIndex + this.listOffset + this.pageIndex);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.detailScroll == 0) {
                        this.detailScroll = this.lines.size() - 1;
                     } else {
                        --this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     // The purchase is refused when the silver is below the price. In that case the
                     // step moves to 2, which offers the silver bonus once the message closes.
                     if (GameScreen.silver < this.itemTable.getPrice(this.listBaseIndex + this.listOffset + this.pageIndex)) {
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

                  // Back returns to the tab row and keeps the tab.
                  if (this.keyStates[1] > 0) {
                     screenState = 10;
                     this.clearKeys();
                  }
                  break;
               case 1:
                  // Confirm buys; the message box then reports where the item went.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 0;
                     // buyItem returns 0 when the item went into the member's bag, 1 when it went
                     // to the stash, and 2 when both were full.
                     switch (this.buyItem(this.listBaseIndex + this.listOffset + this.pageIndex)) {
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

                  // Back cancels the purchase prompt.
                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               // Reached after the not-enough-silver box closes; it raises the silver bonus prompt
               // and returns to the list.
               case 2:
                  this.message = "兑换2000银两，" + GameScreen.statusText;
                  GameScene.promptState = -1;
                  this.effectActive = true;
                  this.bonusIndex = 1;
                  menuState = 0;
               default:
               }
               break;
            case 12:
               switch (menuState) {
               case 0:
                  // Same wrap as the shop list with pointLimit 15, so the sixteen skills of the
                  // sect fill the list.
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

                     this.detailScroll = 0;
                     // The skill id is position + 16 * sect, previewed at level 1.
                     String text = this.buildEffectText(this.listOffset + this.pageIndex + 16 * GameState.party[assistIndex].sect, 1);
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

                     this.detailScroll = 0;
                     String text = this.buildEffectText(this.listOffset + this.pageIndex + 16 * GameState.party[assistIndex].sect, 1);
                     this.lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                     this.clearKeys();
                  }

                  if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (this.detailScroll == 0) {
                        this.detailScroll = this.lines.size() - 1;
                     } else {
                        --this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[5] > 0 || this.keyStates[12] > 0) {
                     if (this.detailScroll == this.lines.size() - 1) {
                        this.detailScroll = 0;
                     } else {
                        ++this.detailScroll;
                     }

                     this.clearKeys();
                  }

                  // Back for selections 0 and 3 returns to the team action menu with the learn
                  // choice under the cursor; selection 8 leaves.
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

                  // Confirm asks whether to learn the skill under the cursor.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     menuState = 1;
                     this.message = "是否学习 "
                        + GameMidlet.getSkillName((byte)(this.listOffset + this.pageIndex + 16 * GameState.party[assistIndex].sect));
                     this.clearKeys();
                  }
                  break;
               case 1:
                  // learnSkill sets message, menuState and messageShown itself.
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     this.learnSkill(assistIndex, this.listOffset + this.pageIndex + 16 * GameState.party[assistIndex].sect);
                     this.clearKeys();
                  }

                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
                  break;
               // Reached after the silver message closes; it raises the silver bonus prompt and
               // returns to state 1.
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
               // Up and down wrap over the four hiring entries.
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
                        // The town menu is opened with selection 3, for which onEnter loaded
                        // neither the position tables nor the class list bound.
                        this.loadBodyPositions();
                        this.loadHeadPositions();
                        this.loadHeadOffsets();
                        this.clampVisibleRowsToClasses();
                        break;
                     // Dismiss list bounds: listBaseIndex is the last cursor row, at most 3, and
                     // pointLimit the last first-visible index.
                     case 1:
                        screenState = 22;
                        menuState = 0;
                        this.scrollOffset = 0;
                        this.cellCol = 0;
                        if (GameState.partyCount < 4) {
                           this.listBaseIndex = (byte)(GameState.partyCount - 1);
                           this.pointLimit = 0;
                        } else {
                           this.pointLimit = (byte)(GameState.partyCount - 4);
                           this.listBaseIndex = 3;
                        }
                        break;
                     case 2:
                        // With no fallen members only a message is shown; otherwise the revive
                        // list opens, and the case falls through into the default break.
                        if (GameState.fallenCount == 0) {
                           this.message = "没有可以复活的人物";
                           this.messageShown = true;
                        } else {
                           screenState = 24;
                           menuState = 0;
                           this.scrollOffset = 0;
                           this.cellCol = 0;
                           this.clampVisibleRowsToFallen();
                        }
                     default:
                        break;
                     case 3:
                        // Leaving goes through pendingAction 9, with GameScene's page and script
                        // phase set first.
                        this.game.pendingAction = 9;
                        GameScene.screenState = 4;
                        GameScene.scriptPhase = -1;
                  }

                  // assistIndex is reset to 0 after every choice here.
                  assistIndex = 0;
                  this.clearKeys();
               }
               break;
            case 21:
               switch (menuState) {
               case 0:
                  // Up and left both step back through the classes. The wrap puts cursorIndex at
                  // 15 - listBaseIndex and the arrow on row pageSize - 2; with listBaseIndex equal
                  // to pageSize that is class 13.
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

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0 || this.keyStates[5] > 0 || this.keyStates[12] > 0) {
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
                     // 30 is the party cap, the same number shown on this page.
                     if (GameState.partyCount + 1 > 30) {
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
                     } else if (this.game.selection == 3) {
                        screenState = 20;
                        this.cursorIndex = 0;
                     }

                     this.clearKeys();
                  }
                  break;
               case 1:
                  if (this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0) {
                     int cost;
                     // Classes above 6 cost 5000 and the rest 2000. Silver is only checked here;
                     // it is taken when the recruit is confirmed in state 2.
                     if (this.cursorIndex + this.listOffset > 6) {
                        cost = 5000;
                     } else {
                        cost = 2000;
                     }

                     if (GameScreen.silver - cost >= 0) {
                        // Enough silver opens the edit menu with its cursor on the first entry and
                        // the class's default look loaded.
                        menuState = 2;
                        assistIndex = 0;
                        this.selectClass(this.cursorIndex + this.listOffset);
                     } else {
                        this.messageShown = true;
                        this.message = "银两不足";
                        // State 6 raises the silver bonus prompt once the message closes.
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
                  // Up or left, and down or right, wrap over the four edit entries.
                  if (this.keyStates[2] > 0 || this.keyStates[8] > 0 || this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                     if (assistIndex == 0) {
                        assistIndex = 3;
                     } else {
                        --assistIndex;
                     }

                     this.clearKeys();
                  }

                  if (this.keyStates[3] > 0 || this.keyStates[14] > 0 || this.keyStates[5] > 0 || this.keyStates[12] > 0) {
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
                           // Entry 0 leads to state 5, which hands off through pendingAction 6.
                           menuState = 5;
                           break;
                        case 1:
                           menuState = 3;
                           assistIndex = 0;
                           break;
                        case 2:
                           menuState = 4;
                           // Look dialog ranges: gender 1 uses heads 0..12, gender 0 heads 13..32.
                           // listBaseIndex holds the low end and pageIndex the high end.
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
                           // The message is built from title before createMember, which also reads
                           // title for the name.
                           this.message = title + " 加入";
                           this.messageShown = true;
                           this.createMember(this.cursorIndex + this.listOffset);
                           // With selection 10, back from the recruit list sets pendingAction 9.
                           this.game.selection = 10;
                           // The charge uses the same split as the price check.
                           if (this.cursorIndex + this.listOffset < 7) {
                              GameScreen.silver -= 2000;
                           } else {
                              GameScreen.silver -= 5000;
                           }

                           this.listOffset = 0;
                           this.cursorIndex = 0;
                           menuState = 0;
                           // The list goes back to the top and its bound is recomputed for the
                           // next recruit.
                           this.clampVisibleRowsToClasses();
                           // Preview images are dropped; selectClass loads new ones for the next
                           // recruit.
                           this.bodyImage = null;
                           this.headImage = null;
                     }

                     this.clearKeys();
                  }
                  break;
               case 3:
                  // Up and down toggle between the gender line (0) and the confirm line (1).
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

                  if (assistIndex == 0) {
                     if (this.keyStates[4] > 0
                           || this.keyStates[10] > 0
                           || this.keyStates[5] > 0
                           || this.keyStates[12] > 0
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
                           // Classes 2 and 9 are set to gender 1, and classes 1, 5, 8 and 12 to
                           // gender 0, whatever the toggle gave.
                           if (this.cursorIndex + this.listOffset == 2 || this.cursorIndex + this.listOffset == 9) {
                              this.gender = 1;
                           }
                        } else {
                           this.gender = 0;
                        }

                        // setDefaultLook runs after the override so the preview matches the final
                        // gender.
                        this.setDefaultLook();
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
                     // Up wraps over three lines: head (0), body (1) and confirm (2). Moving onto
                     // a line loads its range into listBaseIndex and pageIndex.
                     if (assistIndex == 0) {
                        assistIndex = 2;
                     } else {
                        --assistIndex;
                     }

                     // Body ranges: gender 1 uses bodies 0..2, gender 0 uses 2..7.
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
                     if (this.keyStates[5] > 0 || this.keyStates[12] > 0 || this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                        // Right or confirm steps the head forward, wrapping from the high end to
                        // the low end; each change reloads the preview images.
                        if (this.headIndex == this.pageIndex) {
                           this.headIndex = (byte)this.listBaseIndex;
                        } else {
                           ++this.headIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }

                     // Left steps back, wrapping from the low end to the high end.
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
                     if (this.keyStates[5] > 0 || this.keyStates[12] > 0 || this.keyStates[0] > 0 || this.keyStates[18] > 0 || this.keyStates[11] > 0 || this.keyStates[1] > 0) {
                        // The same cycling, for the body number.
                        if (this.bodyIndex == this.pageIndex) {
                           this.bodyIndex = (byte)this.listBaseIndex;
                        } else {
                           ++this.bodyIndex;
                        }

                        this.loadImages();
                        this.clearKeys();
                     }

                     if (this.keyStates[4] > 0 || this.keyStates[10] > 0) {
                        if (this.bodyIndex == this.listBaseIndex) {
                           this.bodyIndex = this.pageIndex;
                        } else {
                           --this.bodyIndex;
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
                  // Hands off with pendingAction 6 and selection 12, then waits in state 2;
                  // applyStateAction case 12 reopens this page in state 2 on the next entry.
                  this.game.selection = 12;
                  this.game.pendingAction = 6;
                  menuState = 2;
                  break;
               case 6:
                  // Raises the silver bonus prompt once the not-enough-silver message closes.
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
                     // On this page scrollOffset is the cursor row and cellCol the first visible
                     // member. Up from the top wraps to row listBaseIndex with cellCol pointLimit,
                     // the last member.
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
                     // Member 0 cannot be dismissed; confirm on it does nothing.
                     if (this.scrollOffset + this.cellCol != 0) {
                        menuState = 1;
                        this.message = "是否解雇 " + GameState.party[this.cellCol + this.scrollOffset].name;
                     }

                     this.clearKeys();
                  }

                  // Back returns to the hiring menu.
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
                     // for the smaller team, as when the page was opened.
                     this.removeMember((byte)(this.cellCol + this.scrollOffset));
                     this.scrollOffset = 0;
                     this.cellCol = 0;
                     this.listBaseIndex = Math.min(GameState.partyCount - 1, 3);
                     this.pointLimit = (byte)Math.max(GameState.partyCount - 4, 0);
                     this.clearKeys();
                  }

                  // Back cancels the prompt.
                  if (this.keyStates[1] > 0) {
                     menuState = 0;
                     this.clearKeys();
                  }
               }
               break;
            case 24:
               // The revive and team lists have their own handlers.
               this.updateReviveScreen();
               break;
            case 25:
               this.updateTeamScreen();
               break;
            default:
               break;
         }
      }
   }

    private void updateReviveScreen() {
        // menuState 0 browses the fallen list, 1 confirms a revive, and 2 raises the silver bonus
        // prompt once its message closes.
        switch (menuState) {
            case 0:
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    // cellCol is the cursor row and scrollOffset the first visible entry. Up from
                    // the top wraps to row listBaseIndex - 1 and top fallenCount - listBaseIndex.
                    // Example: 8 fallen and 6 rows give top 2 and row 5, which is entry 7.
                    if (cellCol == 0) {
                        if (scrollOffset == 0) {
                            scrollOffset = (byte) (GameState.fallenCount - listBaseIndex);
                            cellCol = (byte) (listBaseIndex - 1);
                        } else {
                            scrollOffset--;
                        }
                    } else {
                        cellCol--;
                    }
                    clearKeys();
                }
                if (keyStates[3] > 0 || keyStates[14] > 0) {
                    if (cellCol == listBaseIndex - 1) {
                        if (scrollOffset == GameState.fallenCount - listBaseIndex) {
                            scrollOffset = 0;
                            cellCol = 0;
                        } else {
                            scrollOffset++;
                        }
                    } else {
                        cellCol++;
                    }
                    clearKeys();
                }
                // Back leaves the revive list through pendingAction 9.
                if (keyStates[1] > 0) {
                    game.pendingAction = 9;
                    clearKeys();
                }
                if (keyStates[0] > 0 || keyStates[18] > 0 || keyStates[11] > 0) {
                    menuState = 1; // revive confirmation
                    message = new StringBuffer().append("是否复活 ").append(GameState.fallen[cellCol + scrollOffset].name).append("？").toString();
                    clearKeys();
                }
                break;
                
            case 1: // revive confirmed
                if (keyStates[0] > 0 || keyStates[18] > 0 || keyStates[11] > 0) {
                    // Checks run in order: silver first, then party space against the cap of 30.
                    if (GameScreen.silver < getReviveCost(cellCol + scrollOffset)) {
                        message = "银两不足";
                        messageShown = true;
                        menuState = 2;
                    } else if (GameState.partyCount >= 30) {
                        message = "队伍人数已满";
                        messageShown = true;
                        menuState = 0;
                    } else {
                        if (reviveMember((byte) (cellCol + scrollOffset))) {
                            message = "人物复活成功";
                            messageShown = true;
                            // Reviving removes the entry from the fallen list. When the list
                            // empties, the screen asks to close, because a selection index would
                            // no longer be valid.
                            if (GameState.fallenCount == 0) {
                                game.pendingAction = 9;
                            } else {
                                clampVisibleRowsToFallen();
                                scrollOffset = 0;
                                cellCol = 0;
                                menuState = 0;
                            }
                        }  else {
                            menuState = 0;
                        }
                    }
                    clearKeys();
                }
                if (keyStates[1] > 0) {
                    menuState = 0;
                    clearKeys();
                }
                break;
                
            case 2:
                // Raises the silver bonus prompt and returns to the list.
                message = new StringBuffer().append("兑换2000银两，").append(GameScreen.statusText).toString();
                GameScene.promptState = -1;
                effectActive = true;
                bonusIndex = 1;
                menuState = 0;
                break;
        }
    }
    
    /**
     * Copies every field of fallen[index] into the next party slot, charges the revive cost and
     * drops the entry from the fallen list. The skills and items arrays are assigned by reference,
     * not copied.
     */
    private boolean reviveMember(byte index) {
        // Writes into party[partyCount], so partyCount must be below the party array length;
        // updateReviveScreen checks 30 first. Fields are copied one at a time into the Fighter
        // already in that slot.
        GameState.party[GameState.partyCount].strength = GameState.fallen[index].strength;
        GameState.party[GameState.partyCount].hp = GameState.fallen[index].hp;
        GameState.party[GameState.partyCount].mp = GameState.fallen[index].mp;
        GameState.party[GameState.partyCount].exp = GameState.fallen[index].exp;
        GameState.party[GameState.partyCount].attack = GameState.fallen[index].attack;
        GameState.party[GameState.partyCount].defense = GameState.fallen[index].defense;
        GameState.party[GameState.partyCount].nextExp = GameState.fallen[index].nextExp;
        GameState.party[GameState.partyCount].maxMp = GameState.fallen[index].maxMp;
        GameState.party[GameState.partyCount].agility = GameState.fallen[index].agility;
        GameState.party[GameState.partyCount].constitution = GameState.fallen[index].constitution;
        GameState.party[GameState.partyCount].wisdom = GameState.fallen[index].wisdom;
        GameState.party[GameState.partyCount].trainPoints = GameState.fallen[index].trainPoints;
        GameState.party[GameState.partyCount].posY = GameState.fallen[index].posY;
        GameState.party[GameState.partyCount].status = GameState.fallen[index].status;
        GameState.party[GameState.partyCount].level = GameState.fallen[index].level;
        GameState.party[GameState.partyCount].luck = GameState.fallen[index].luck;
        GameState.party[GameState.partyCount].posX = GameState.fallen[index].posX;
        GameState.party[GameState.partyCount].headgearSlot = GameState.fallen[index].headgearSlot;
        GameState.party[GameState.partyCount].bootsSlot = GameState.fallen[index].bootsSlot;
        GameState.party[GameState.partyCount].clothesSlot = GameState.fallen[index].clothesSlot;
        GameState.party[GameState.partyCount].weaponSlot = GameState.fallen[index].weaponSlot;
        GameState.party[GameState.partyCount].state = GameState.fallen[index].state;
        GameState.party[GameState.partyCount].maxHp = GameState.fallen[index].maxHp;
        GameState.party[GameState.partyCount].growth = GameState.fallen[index].growth;
        GameState.party[GameState.partyCount].bonusAttack = GameState.fallen[index].bonusAttack;
        GameState.party[GameState.partyCount].bonusDefense = GameState.fallen[index].bonusDefense;
        GameState.party[GameState.partyCount].lightness = GameState.fallen[index].lightness;
        GameState.party[GameState.partyCount].bodySprite = GameState.fallen[index].bodySprite;
        GameState.party[GameState.partyCount].headSprite = GameState.fallen[index].headSprite;
        GameState.party[GameState.partyCount].weaponKind = GameState.fallen[index].weaponKind;
        GameState.party[GameState.partyCount].skills = GameState.fallen[index].skills;
        GameState.party[GameState.partyCount].items = GameState.fallen[index].items;
        GameState.party[GameState.partyCount].name = GameState.fallen[index].name;
        GameState.party[GameState.partyCount].sex = GameState.fallen[index].sex;
        GameState.party[GameState.partyCount].sect = GameState.fallen[index].sect;
        // The count is raised before the charge, but getReviveCost still reads fallen[index], which
        // is not removed until the next line. Moving removeFallen above the charge would bill
        // for the wrong entry.
        GameState.partyCount++;
        GameScreen.silver -= getReviveCost(index);
        removeFallen(index);
        return true;
    }

    // Removes a fallen entry and shifts the following ones down
    boolean removeFallen(byte index) {
        // With one entry left, slot 0 gets a fresh Fighter, as the vacated last slot does on every
        // other path, so it shares no arrays with the revived member.
        if (GameState.fallenCount == 1) {
            GameState.fallen[0] = new Fighter();
            GameState.fallenCount = 0;
            return true;
        }
        // Shifts each later entry down one place, field by field; the skills and items arrays move
        // by reference too.
        byte i = index;
        while (i < GameState.fallenCount - 1) {
            GameState.fallen[i].strength = GameState.fallen[i + 1].strength;
            GameState.fallen[i].hp = GameState.fallen[i + 1].hp;
            GameState.fallen[i].mp = GameState.fallen[i + 1].mp;
            GameState.fallen[i].exp = GameState.fallen[i + 1].exp;
            GameState.fallen[i].attack = GameState.fallen[i + 1].attack;
            GameState.fallen[i].defense = GameState.fallen[i + 1].defense;
            GameState.fallen[i].nextExp = GameState.fallen[i + 1].nextExp;
            GameState.fallen[i].maxMp = GameState.fallen[i + 1].maxMp;
            GameState.fallen[i].agility = GameState.fallen[i + 1].agility;
            GameState.fallen[i].constitution = GameState.fallen[i + 1].constitution;
            GameState.fallen[i].wisdom = GameState.fallen[i + 1].wisdom;
            GameState.fallen[i].trainPoints = GameState.fallen[i + 1].trainPoints;
            GameState.fallen[i].posY = GameState.fallen[i + 1].posY;
            GameState.fallen[i].status = GameState.fallen[i + 1].status;
            GameState.fallen[i].level = GameState.fallen[i + 1].level;
            GameState.fallen[i].luck = GameState.fallen[i + 1].luck;
            GameState.fallen[i].posX = GameState.fallen[i + 1].posX;
            GameState.fallen[i].headgearSlot = GameState.fallen[i + 1].headgearSlot;
            GameState.fallen[i].bootsSlot = GameState.fallen[i + 1].bootsSlot;
            GameState.fallen[i].clothesSlot = GameState.fallen[i + 1].clothesSlot;
            GameState.fallen[i].weaponSlot = GameState.fallen[i + 1].weaponSlot;
            GameState.fallen[i].state = GameState.fallen[i + 1].state;
            GameState.fallen[i].maxHp = GameState.fallen[i + 1].maxHp;
            GameState.fallen[i].growth = GameState.fallen[i + 1].growth;
            GameState.fallen[i].bonusAttack = GameState.fallen[i + 1].bonusAttack;
            GameState.fallen[i].bonusDefense = GameState.fallen[i + 1].bonusDefense;
            GameState.fallen[i].lightness = GameState.fallen[i + 1].lightness;
            GameState.fallen[i].bodySprite = GameState.fallen[i + 1].bodySprite;
            GameState.fallen[i].headSprite = GameState.fallen[i + 1].headSprite;
            GameState.fallen[i].weaponKind = GameState.fallen[i + 1].weaponKind;
            GameState.fallen[i].skills = GameState.fallen[i + 1].skills;
            GameState.fallen[i].items = GameState.fallen[i + 1].items;
            GameState.fallen[i].name = GameState.fallen[i + 1].name;
            GameState.fallen[i].sex = GameState.fallen[i + 1].sex;
            GameState.fallen[i].sect = GameState.fallen[i + 1].sect;
            i = (byte) (i + 1);
        }
        // The old last slot gets a fresh Fighter, so it shares nothing with the entry shifted out
        // of it.
        GameState.fallen[GameState.fallenCount - 1] = new Fighter();
        GameState.fallenCount--;
        return true;
    }

    /**
     * Levels 0..9 cost a flat 1000; from level 10 the cost is level * 100, so level 10 also costs
     * 1000 and level 25 costs 2500.
     */
    private int getReviveCost(int index) {
        if (GameState.fallen[index].level / 10 < 1) {
            return 1000;
        } else {
            return GameState.fallen[index].level * 100;
        }
    }

    /**
     * skillId encodes sect * 16 + slot. For example, 37 is sect 2, slot 5. A slot holds
     * [skillId, level], and -1 in [0] means not learned.
     */
    private void learnSkill(int member, int skillId) {
        // Checks run in order: silver, sect, already learned, prerequisite. Lack of silver goes to
        // state 2, the silver bonus prompt; the other refusals return to the list.
        if (GameScreen.silver < getSkillPrice(skillId)) {
            message = "银两不够";
            menuState = 2;
        } else if (GameState.party[member].sect != skillId / 16) {
            message = "门派不同无法学习";
            menuState = 0;
        } else if (GameState.party[member].skills[skillId % 16][0] != -1) {
            message = "已学会";
            menuState = 0;
        } else {
            // Positions 0, 5 and 10 start a chain and need nothing before them; any other position
            // needs the slot before it above level 7. Example: id 33 needs the member's slot 0 at
            // level 8 or more.
            if (skillId % 16 == 0 || skillId % 16 == 5 || skillId % 16 == 10) {
                GameState.party[member].skills[skillId % 16][0] = (byte) skillId;
                GameState.party[member].skills[skillId % 16][1] = 1;
                GameScreen.silver -= getSkillPrice(skillId);
                message = new StringBuffer().append("习得 ").append(GameMidlet.getSkillName((byte) skillId)).toString();
            } else {
                if (GameState.party[member].skills[skillId % 16 - 1][1] > 7) {
                    GameState.party[member].skills[skillId % 16][0] = (byte) skillId;
                    GameState.party[member].skills[skillId % 16][1] = 1;
                    GameScreen.silver -= getSkillPrice(skillId);
                    message = new StringBuffer().append("习得 ").append(GameMidlet.getSkillName((byte) skillId)).toString();
                } else {
                    // The refusal names skillId - 1, the skill in the slot before.
                    message = new StringBuffer().append("需要 ").append(GameMidlet.getSkillName((byte) (skillId - 1))).append(" 八级以上").toString();
                }
            }
            // A failed prerequisite also lands here, so the state returns to the list with the
            // message shown. Silver is taken only when the skill is learned.
            menuState = 0;
        }
        // Every path ends with the message box open.
        messageShown = true;
    }


    /**
     * Shifts later members down by copying fields, then shrinks the count. The old last slot gets a
     * fresh Fighter, so it shares no arrays with the new last member.
     */
    public static void removeMember(byte index) {
        // index must be below partyCount. The worn-slot indices move with their items, so no slot
        // pointer needs adjusting.
        byte i = index;
        while (i < GameState.partyCount - 1) {
            GameState.party[i].strength = GameState.party[i + 1].strength;
            GameState.party[i].hp = GameState.party[i + 1].hp;
            GameState.party[i].mp = GameState.party[i + 1].mp;
            GameState.party[i].exp = GameState.party[i + 1].exp;
            GameState.party[i].attack = GameState.party[i + 1].attack;
            GameState.party[i].defense = GameState.party[i + 1].defense;
            GameState.party[i].nextExp = GameState.party[i + 1].nextExp;
            GameState.party[i].maxMp = GameState.party[i + 1].maxMp;
            GameState.party[i].agility = GameState.party[i + 1].agility;
            GameState.party[i].constitution = GameState.party[i + 1].constitution;
            GameState.party[i].wisdom = GameState.party[i + 1].wisdom;
            GameState.party[i].trainPoints = GameState.party[i + 1].trainPoints;
            GameState.party[i].posY = GameState.party[i + 1].posY;
            GameState.party[i].status = GameState.party[i + 1].status;
            GameState.party[i].level = GameState.party[i + 1].level;
            GameState.party[i].luck = GameState.party[i + 1].luck;
            GameState.party[i].posX = GameState.party[i + 1].posX;
            GameState.party[i].headgearSlot = GameState.party[i + 1].headgearSlot;
            GameState.party[i].bootsSlot = GameState.party[i + 1].bootsSlot;
            GameState.party[i].clothesSlot = GameState.party[i + 1].clothesSlot;
            GameState.party[i].weaponSlot = GameState.party[i + 1].weaponSlot;
            GameState.party[i].state = GameState.party[i + 1].state;
            GameState.party[i].maxHp = GameState.party[i + 1].maxHp;
            GameState.party[i].growth = GameState.party[i + 1].growth;
            GameState.party[i].bonusAttack = GameState.party[i + 1].bonusAttack;
            GameState.party[i].bonusDefense = GameState.party[i + 1].bonusDefense;
            GameState.party[i].lightness = GameState.party[i + 1].lightness;
            GameState.party[i].bodySprite = GameState.party[i + 1].bodySprite;
            GameState.party[i].headSprite = GameState.party[i + 1].headSprite;
            GameState.party[i].weaponKind = GameState.party[i + 1].weaponKind;
            GameState.party[i].skills = GameState.party[i + 1].skills;
            GameState.party[i].items = GameState.party[i + 1].items;
            GameState.party[i].name = GameState.party[i + 1].name;
            GameState.party[i].sex = GameState.party[i + 1].sex;
            GameState.party[i].sect = GameState.party[i + 1].sect;
            i = (byte) (i + 1);
        }
        // partyCount must be at least 1 here, or the index is -1.
        GameState.party[GameState.partyCount - 1] = new Fighter();
        GameState.partyCount--;
    }

    /**
     * classIndex selects sect as classIndex % 7. Indices 0..6 use stat/skill set 0 and indices 7
     * and up use set 2. The name is taken from the static title, so selectClass must run first.
     */
    private void createMember(int classIndex) {
        // A fresh Fighter replaces whatever was in slot partyCount, so no arrays are shared with
        // an earlier member; partyCount must be below the array length.
        GameState.party[GameState.partyCount] = new Fighter();
        GameState.party[GameState.partyCount].state = 99;
        GameState.party[GameState.partyCount].headSprite = headIndex;
        GameState.party[GameState.partyCount].bodySprite = bodyIndex;
        if (gender == 0) {
            GameState.party[GameState.partyCount].sex = 1;
        } else {
            GameState.party[GameState.partyCount].sex = 2;
        }
        // Example: classIndex 9 gives sect 2 and starting set 2.
        GameState.party[GameState.partyCount].sect = (byte) (classIndex % 7);
        GameState.party[GameState.partyCount].name = title;
        if (classIndex <= 6) {
            GameState.initStats(GameState.party, GameState.partyCount, (byte) 0);
            GameState.initSkills(GameState.party, GameState.partyCount, (byte) 0);
        } else {
            GameState.initStats(GameState.party, GameState.partyCount, (byte) 2);
            GameState.initSkills(GameState.party, GameState.partyCount, (byte) 2);
        }

        // state is set again after initStats and initSkills, which may overwrite it.
        GameState.party[GameState.partyCount].weaponKind = -1;
        GameState.party[GameState.partyCount].state = 99;

        // The new member appears in the lists once partyCount is raised.
        GameState.partyCount++;
    }

    private void setDefaultLook() {
        // Resets the look for the current gender: gender 0 gets head 13 and body 2, gender 1 gets
        // head 0 and body 1.
        if (gender == 0) {
            gender = 0;
            headIndex = 13;
            bodyIndex = 2;
        } else {
            gender = 1;
            headIndex = 0;
            bodyIndex = 1;
        }
        loadImages();
    }

    private void selectClass(int classIndex) {
        // Sets the class's default gender, head and body before the edit menu opens.
        switch (classIndex) {
            case 0:
                gender = 0;
                headIndex = 13;
                bodyIndex = 2;
                break;
            case 1:
                gender = 0;
                headIndex = 31;
                bodyIndex = 3;
                break;
            case 2:
                gender = 1;
                headIndex = 6;
                bodyIndex = 0;
                break;
            case 3:
                gender = 0;
                headIndex = 19;
                bodyIndex = 7;
                break;
            case 4:
                gender = 0;
                headIndex = 17;
                bodyIndex = 2;
                break;
            case 5:
                gender = 0;
                headIndex = 31;
                bodyIndex = 3;
                break;
            case 6:
                gender = 0;
                headIndex = 22;
                bodyIndex = 4;
                break;
            case 7:
                gender = 0;
                headIndex = 14;
                bodyIndex = 2;
                break;
            case 8:
                gender = 0;
                headIndex = 32;
                bodyIndex = 6;
                break;
            case 9:
                gender = 1;
                headIndex = 3;
                bodyIndex = 1;
                break;
            case 10:
                gender = 0;
                headIndex = 25;
                bodyIndex = 7;
                break;
            case 11:
                gender = 0;
                headIndex = 24;
                bodyIndex = 2;
                break;
            case 12:
                gender = 0;
                headIndex = 32;
                bodyIndex = 6;
                break;
            case 13:
                gender = 0;
                headIndex = 29;
                bodyIndex = 5;
                break;
        }
        // classNames is indexed by the same value as the switch, so classIndex must lie within both
        // the 0..13 cases and the array. A value with no case keeps the previous sprite indices.
        title = classNames[classIndex];

        loadImages();
    }

    void loadImages() {
        // Both fields are set to null before loading, so the old images can be collected first.
        headImage = null;
        bodyImage = null;
        headImage = GameMidlet.loadResourceImage(headImage, new StringBuffer().append("/b/h").append(headIndex).append(".png").toString());
        bodyImage = GameMidlet.loadResourceImage(bodyImage, new StringBuffer().append("/b/b").append(bodyIndex).append(".png").toString());
    }

    void drawCharacter(Graphics graphics, int x, int y) {
        int pose;
        // The pose cycles over eight ticks: 2..3 give pose 1, 4..5 pose 0, and all others pose 2.
        if (animTick % 8 == 2 || animTick % 8 == 3) {
            pose = 1;
        } else if (animTick % 8 == 4 || animTick % 8 == 5) {
            pose = 0;
        } else {
            pose = 2;
        }
        // The figure is drawn 2 px left of and 20 px above the given point.
        drawFigure(graphics, x - 2, y - 20, bodyIndex, (byte) pose, headIndex);
    }

    void drawFigure(Graphics g, int x, int y, byte body, byte pose, byte head) {
        // Pose 13 puts the body 1 px right of x, other poses 3 px; both sit 15 px down.
        if (pose == 13) {
            drawBody(g, x + 1, y + 15, pose);
        } else {
            drawBody(g, x + 3, y + 15, pose);
        }
        // headOffsets[head] stores three bytes per pose: x offset, y offset and head frame. For
        // example, pose 2 reads indexes 6, 7 and 8. The head frame must be 0..3 or nothing is
        // drawn.
        drawHead(g, x + headOffsets[head][pose * 3], y + headOffsets[head][pose * 3 + 1], head, headOffsets[head][pose * 3 + 2]);
    }

    void drawBody(Graphics g, int x, int y, byte pose) {
        // Nothing is drawn until bodyImage is loaded.
        if (bodyImage != null) {
            switch (pose) {
                case 9:
                case 10:
                case 11:
                case 18:
                case 19:
                    // These poses are drawn with FLIP_HORIZONTAL instead of plainly. bodyFrames
                    // holds five bytes per pose, and the width is the sum of the third and fourth.
                    GameState.drawRegionTransformed(g, bodyImage, x, y, bodyFrames[pose * 5], bodyFrames[pose * 5 + 1], bodyFrames[pose * 5 + 2] + bodyFrames[pose * 5 + 3], bodyFrames[pose * 5 + 4], DirectGraphics.FLIP_HORIZONTAL);
                    break;
                default:
                    GameState.drawRegion(g, bodyImage, x, y, bodyFrames[pose * 5], bodyFrames[pose * 5 + 1], bodyFrames[pose * 5 + 2] + bodyFrames[pose * 5 + 3], bodyFrames[pose * 5 + 4]);
                    break;
            }
        }
    }

    /**
     * headFrames[head] holds four 4-byte source regions, one per frame 0..3. Frame 3 is drawn with
     * FLIP_HORIZONTAL.
     */
    void drawHead(Graphics g, int x, int y, byte head, byte frame) {
        if (headImage != null) {
            // Frames 0..2 read bytes 0..11 four at a time; a frame outside 0..3 draws nothing.
            switch (frame) {
                case 0:
                    GameState.drawRegion(g, headImage, x, y, headFrames[head][0], headFrames[head][1], headFrames[head][2], headFrames[head][3]);
                    break;
                case 1:
                    GameState.drawRegion(g, headImage, x, y, headFrames[head][4], headFrames[head][5], headFrames[head][6], headFrames[head][7]);
                    break;
                case 2:
                    GameState.drawRegion(g, headImage, x, y, headFrames[head][8], headFrames[head][9], headFrames[head][10], headFrames[head][11]);
                    break;
                case 3:
                    GameState.drawRegionTransformed(g, headImage, x, y, headFrames[head][12], headFrames[head][13], headFrames[head][14], headFrames[head][15], DirectGraphics.FLIP_HORIZONTAL);
                    break;
            }
        }
    }

    public void clearKeys() {
        // All 20 slots become -1 after a handled key, so a held key has to be pressed again to
        // act.
        for (byte i = 0; i <= 19; i++) {
            keyStates[i] = -1;
        }
    }

    /**
     * Puts the item in the first empty bag slot with the table's full amount and a fit state from
     * checkSlotFit. A fitting item goes into its empty equipment slot; the method returns false
     * only when all ten slots are taken.
     */
    private boolean addItemToSlot(int member, int itemId) {
        int i = 0;
        while (i < 10) {
            if (GameState.party[member].items[i].itemId != -1) {
                i++;
            } else {
                GameState.party[member].items[i].itemId = itemId;
                GameState.party[member].items[i].amount = (byte)itemTable.getAmount(itemId);
                GameState.party[member].items[i].state = checkSlotFit((byte)member, itemId);
                // An item that does not fit stays in the bag with state 1.
                if (GameState.party[member].items[i].state != 0) {
                    return true;
                }
                // auto-equip into the matching empty equipment slot
                switch (itemTable.getCategory(itemId)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (GameState.party[member].weaponSlot == -1) {
                            equipItem(GameState.party, (byte)member, (byte)i);
                            break;
                        }
                        break;
                    case 5:
                        if (GameState.party[member].headgearSlot == -1) {
                            equipItem(GameState.party, (byte)member, (byte)i);
                            break;
                        }
                        break;
                    case 6:
                        if (GameState.party[member].clothesSlot == -1) {
                            equipItem(GameState.party, (byte)member, (byte)i);
                            break;
                        }
                        break;
                    case 7:
                        if (GameState.party[member].bootsSlot == -1) {
                            equipItem(GameState.party, (byte)member, (byte)i);
                            break;
                        }
                        break;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Static version for callers outside this page: no fit check and no auto-equip, so the item
     * gets state 0.
     */
    public static boolean addItemToMember(ItemTable itemTable, int itemId, byte member) {
        int i = 0;
        // This reports failure when both the inventory and the stash row are full, and the item
        // is not stored.
        while (i < 10) {
            if (GameState.party[member].items[i].itemId != -1) {
                i++;
            } else {
                GameState.party[member].items[i].itemId = itemId;
                GameState.party[member].items[i].amount = (byte)itemTable.getAmount(itemId);
                GameState.party[member].items[i].state = 0;
                return true;
            }
        }
        
        // inventory full: put the item into the stash instead
        for (i = 0; i < 20; i++) {
            // The stash row is the item's category, so the category must be a valid row index.
            if (GameState.stash[itemTable.getCategory(itemId)][i].itemId == -1) {
                GameState.stash[itemTable.getCategory(itemId)][i].itemId = itemId;
                GameState.stash[itemTable.getCategory(itemId)][i].amount = (byte)itemTable.getAmount(itemId);
                GameState.stash[itemTable.getCategory(itemId)][i].state = 0;
                return true;
            }
        }
        return false;
    }
    
    public static boolean addItemToStash(ItemTable itemTable, int itemId) {
        // A taken last entry is treated as a full row.
        if (GameState.stash[itemTable.getCategory(itemId)][19].itemId != -1) {
            return false;
        }
        int i = 0;
        // Finds the first empty entry; the check above makes sure one exists at index 19 or
        // before.
        while (i < 20 && GameState.stash[itemTable.getCategory(itemId)][i].itemId != -1) {
            i++;
        }
        if (i == 19 || GameState.stash[itemTable.getCategory(itemId)][i].itemId == -1) {
            GameState.stash[itemTable.getCategory(itemId)][i].itemId = itemId;
            GameState.stash[itemTable.getCategory(itemId)][i].amount = (byte)itemTable.getAmount(itemId);
            GameState.stash[itemTable.getCategory(itemId)][i].state = 0;
        }
        return true;
    }

    private byte buyItem(int itemId) {
        // This goes to the member's inventory only when its last slot is empty. Otherwise the item
        // falls through to the stash. Return codes: 0 for inventory, 1 for stash, 2 for stash
        // full.
        if (assistIndex != -1 && GameState.party[assistIndex].items[9].itemId == -1 && addItemToSlot(assistIndex, itemId)) {
            // Silver is charged only once the item is placed.
            GameScreen.silver -= itemTable.getPrice(itemId);
            return 0;
        }
        // The stash row is the item's category; a taken last entry means no space.
        if (GameState.stash[itemTable.getCategory(itemId)][19].itemId != -1) {
            return 2;
        }
        byte i = 0;
        while (i < 20 && GameState.stash[itemTable.getCategory(itemId)][i].itemId != -1) {
            i = (byte) (i + 1);
        }
        if (i == 19 || GameState.stash[itemTable.getCategory(itemId)][i].itemId == -1) {
            // Charges the price and stores the item in the first empty entry of the row.
            GameScreen.silver -= itemTable.getPrice(itemId);
            GameState.stash[itemTable.getCategory(itemId)][i].itemId = itemId;
            GameState.stash[itemTable.getCategory(itemId)][i].amount = (byte)itemTable.getAmount(itemId);
            GameState.stash[itemTable.getCategory(itemId)][i].state = 0;
        }
        return 1;
    }

    private boolean moveItemToStash(byte member, byte slot) {
        // Finds the first empty entry of the item's category row.
        byte i = 0;
        while (i < 20 && GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].itemId != -1) {
            i = (byte) (i + 1);
        }
        // The amount is copied and the state reset to 0, then the bag slot is removed, shifting
        // later items up.
        if (i < 20) {
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].itemId = GameState.party[member].items[slot].itemId;
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].amount = GameState.party[member].items[slot].amount;
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].state = 0;
            removeMemberItem(member, slot);
            return true;
        }
        return false;
    }
    
    private boolean removeStashItem(byte category, byte slot) {
        byte i = slot;
        // Entries are pulled down until an empty entry is copied. At slot 18, slot 19 is reset to
        // -1 so the row stays packed. Slot 19 itself has nothing to pull down and is just emptied.
        if (slot == 19) {
            GameState.stash[category][19].itemId = -1;
        }
        // Each entry takes the next one's values; the copy stops after moving an empty entry.
        while (i < 19) {
            GameState.stash[category][i].itemId = GameState.stash[category][i + 1].itemId;
            GameState.stash[category][i].amount = GameState.stash[category][i + 1].amount;
            GameState.stash[category][i].state = GameState.stash[category][i + 1].state;
            if (GameState.stash[category][i].itemId != -1) {
                if (i == 18) {
                    GameState.stash[category][i + 1].itemId = -1;
                    GameState.stash[category][i + 1].amount = -1;
                    GameState.stash[category][i + 1].state = -1;
                }
                i = (byte) (i + 1);
            } else {
                break;
            }
        }
        return true;
    }

    private boolean removeMemberItem(byte member, byte slot) {
        // Slot 9 is the last, so it is only emptied.
        if (slot == 9) {
            GameState.party[member].items[9].itemId = -1;
            GameState.party[member].items[9].amount = 0;
            GameState.party[member].items[9].state = 0;
        } else {
            byte i = slot;
            // Later items shift up one, and any worn-slot pointer that pointed at a moved item
            // follows it. Example: removing slot 2 while weaponSlot is 5 leaves weaponSlot 4.
            while (i < 9) {
                GameState.party[member].items[i].itemId = GameState.party[member].items[i + 1].itemId;
                GameState.party[member].items[i].amount = GameState.party[member].items[i + 1].amount;
                GameState.party[member].items[i].state = GameState.party[member].items[i + 1].state;
                if (GameState.party[member].weaponSlot == i + 1) {
                    GameState.party[member].weaponSlot = i;
                } else if (GameState.party[member].clothesSlot == i + 1) {
                    GameState.party[member].clothesSlot = i;
                } else if (GameState.party[member].headgearSlot == i + 1) {
                    GameState.party[member].headgearSlot = i;
                } else if (GameState.party[member].bootsSlot == i + 1) {
                    GameState.party[member].bootsSlot = i;
                }

                // The shift stops after copying an empty entry; at slot 8 the last slot is emptied
                // because nothing follows it.
                if (GameState.party[member].items[i].itemId != -1) {
                    if (i == 8) {
                        GameState.party[member].items[9].itemId = -1;
                        GameState.party[member].items[9].amount = 0;
                        GameState.party[member].items[9].state = 0;
                    }
                    i = (byte) (i + 1);
                } else {
                    break;
                }
            }
        }
        return true;
    }

    /*
     * Party screen: roster listing, the per-fighter popup menus, and the equipment and stat arithmetic
     * behind them. Fighter data lives in GameState, not here.
     */

    // Moves a stash item into the fighter's first free slot and equips it when the matching slot is still empty.
    private boolean moveItemToMember(int member, int category, int slot) {
        // Finds the first empty bag slot of the member; the method returns false when all ten are
        // taken.
        for(byte i = 0; i < 10; ++i) {
            if (GameState.party[member].items[i].itemId == -1) {
                GameState.party[member].items[i].itemId = GameState.stash[category][slot].itemId;
                GameState.party[member].items[i].amount = GameState.stash[category][slot].amount;
                // The fit check decides the state: 0 fits and may be worn, 1 is shown greyed in
                // the action box.
                GameState.party[member].items[i].state = this.checkSlotFit((byte)member, GameState.stash[category][slot].itemId);
                if (GameState.party[member].items[i].state == 0) {
                    // Categories 0 to 4 share the weapon slot, and 5, 6 and 7 map to headgear, clothes
                    // and boots. An item is auto-equipped only when that slot is empty, so it
                    // never displaces gear already worn.
                    switch(this.itemTable.getCategory(GameState.stash[category][slot].itemId)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (GameState.party[member].weaponSlot == -1) {
                                this.equipItem(GameState.party, (byte)member, i);
                            }
                            break;
                        default:
                            break;
                        case 5:
                            if (GameState.party[member].headgearSlot == -1) {
                                this.equipItem(GameState.party, (byte)member, i);
                            }
                            break;
                        case 6:
                            if (GameState.party[member].clothesSlot == -1) {
                                this.equipItem(GameState.party, (byte)member, i);
                            }
                            break;
                        case 7:
                            if (GameState.party[member].bootsSlot == -1) {
                                this.equipItem(GameState.party, (byte)member, i);
                            }
                    }
                }

                // The stash entry is removed only after it has been copied into the bag.
                this.removeStashItem((byte)category, (byte)slot);
                return true;
            }
        }

        return false;
    }

    // Returns 0 when the fighter can use the item, 1 when it cannot.
    private byte checkSlotFit(byte member, int itemId) {
        // Each sect allows two weapon categories: sects 0, 2 and 4 use 2 and 4; sects 1 and 3 use
        // 3 and 4; sect 5 uses 1 and 4; sect 6 uses 0 and 4; sect 7 uses 0 and 1. A match returns
        // 0 at once.
        switch(GameState.party[member].sect) {
            case 0:
            case 2:
            case 4:
                if (this.itemTable.getCategory(itemId) == 2 || this.itemTable.getCategory(itemId) == 4) {
                    return 0;
                }
                break;
            case 1:
            case 3:
                if (this.itemTable.getCategory(itemId) == 3 || this.itemTable.getCategory(itemId) == 4) {
                    return 0;
                }
                break;
            default:
                break;
            case 5:
                if (this.itemTable.getCategory(itemId) == 1 || this.itemTable.getCategory(itemId) == 4) {
                    return 0;
                }
                break;
            case 6:
                if (this.itemTable.getCategory(itemId) == 0 || this.itemTable.getCategory(itemId) == 4) {
                    return 0;
                }
                break;
            case 7:
                if (this.itemTable.getCategory(itemId) == 0 || this.itemTable.getCategory(itemId) == 1) {
                    return 0;
                }
        }

        // Non-weapon gear (category above 4) with gender -1 fits anyone. Any item whose gender
        // equals the fighter's sex also fits, whatever its category.
        if (this.itemTable.getGender(itemId) == -1 && this.itemTable.getCategory(itemId) > 4 || this.itemTable.getGender(itemId) == GameState.party[member].sex) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * MaxHp = (base + gear + passive flat) * (100 + passive pct) / 100, with integer division.
     * Example: base 20, gear 10, flat 5, pct 20 gives 35 + 35*20/100 = 42.
     */
    int calcMaxHp(Fighter[] party, byte member) {
        // Each worn slot adds its item's life value; a slot of -1 adds nothing.
        int gearBonus = 0;
        int passiveFlat = 0;
        int passivePct = 0;
        if (party[member].weaponSlot != -1) {
            gearBonus += this.itemTable.getLife(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            gearBonus += this.itemTable.getLife(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            gearBonus += this.itemTable.getLife(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            gearBonus += this.itemTable.getLife(party[member].items[party[member].headgearSlot].itemId);
        }

        // Slots 10..15 hold the passive skills, each adding its bonus times its level.
        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                passiveFlat += this.skillEffects.getLifeBonus(party[member].skills[i][0]) * party[member].skills[i][1];
                passivePct += this.skillEffects.getLifePercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        return party[member].maxHp + gearBonus + passiveFlat + (party[member].maxHp + gearBonus + passiveFlat) * passivePct / 100;
    }

    /**
     * Same formula as calcMaxHp, using maxMp values. Example: 30 total with 10% gives 30 + 3 = 33.
     */
    int calcMaxMp(Fighter[] party, byte member) {
        // Worn items add inner power here instead of life.
        int gearBonus = 0;
        int passiveFlat = 0;
        int passivePct = 0;
        if (party[member].weaponSlot != -1) {
            gearBonus += this.itemTable.getInnerPower(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            gearBonus += this.itemTable.getInnerPower(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            gearBonus += this.itemTable.getInnerPower(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            gearBonus += this.itemTable.getInnerPower(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                passiveFlat += this.skillEffects.getInnerBonus(party[member].skills[i][0]) * party[member].skills[i][1];
                passivePct += this.skillEffects.getInnerPercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        return party[member].maxMp + gearBonus + passiveFlat + (party[member].maxMp + gearBonus + passiveFlat) * passivePct / 100;
    }

    /**
     * Attack total adds each worn item's attack and strength values, then calcStrength, which adds the
     * items' strength a second time, and calcWisdom. Passive percent is applied last.
     */
    int calcAttack(Fighter[] party, byte member) {
        // Each worn item adds both its attack and its strength value.
        int attack = 0;
        int passivePct = 0;
        if (party[member].weaponSlot != -1) {
            attack += this.itemTable.getAttack(party[member].items[party[member].weaponSlot].itemId);
            attack += this.itemTable.getStrength(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            attack += this.itemTable.getAttack(party[member].items[party[member].clothesSlot].itemId);
            attack += this.itemTable.getStrength(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            attack += this.itemTable.getAttack(party[member].items[party[member].bootsSlot].itemId);
            attack += this.itemTable.getStrength(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            attack += this.itemTable.getAttack(party[member].items[party[member].headgearSlot].itemId);
            attack += this.itemTable.getStrength(party[member].items[party[member].headgearSlot].itemId);
        }

        // Only the passive attack percent is summed in this loop.
        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                passivePct += this.skillEffects.getAttackPercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        attack += this.calcStrength(party, member) + this.calcWisdom(party, member);
        // Example: a total of 50 with 20% gives 50 + 10 = 60.
        return attack + attack * passivePct / 100;
    }

    /**
     * Defense = gear defense + constitution + wisdom/20, then scaled by passive defense percent. Example: gear
     * 4, constitution 10, wisdom 45 gives 4+10+2 = 16, and at 25% that becomes 20.
     */
    int calcDefense(Fighter[] party, byte member) {
        // Each worn item adds its defense value.
        int base = 0;
        int pct = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getDefense(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getDefense(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getDefense(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getDefense(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                pct += this.skillEffects.getDefensePercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        // Constitution is added in full and wisdom at one twentieth.
        base += this.calcConstitution(party, member) + this.calcWisdom(party, member) / 20;
        return base + base * pct / 100;
    }

    /**
     * Total strength = fighter base + item strength-bonus + skill bonus times level. No percent is
     * applied here; percents are left to callers such as calcAttack.
     */
    int calcStrength(Fighter[] party, byte member) {
        // Each worn item adds its strength value.
        int base = 0;
        int mastery = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getStrength(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getStrength(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getStrength(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getStrength(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                mastery += this.skillEffects.getStrengthBonus(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        // Example: base 30, items 5 and a passive bonus of 2 at level 3 give 41.
        return party[member].strength + base + mastery;
    }

    /**
     * Constitution comes only from the fighter's base and passive skills. Worn items are not read.
     */
    int calcConstitution(Fighter[] party, byte member) {
        int mastery = 0;

        // Passive constitution bonus times level, from slots 10..15.
        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                mastery += this.skillEffects.getConstitutionBonus(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        return party[member].constitution + mastery;
    }

    /**
     * Agility = fighter base + item agility + skill agility bonus times level, all flat.
     */
    int calcAgility(Fighter[] party, byte member) {
        // Each worn item adds its agility value.
        int base = 0;
        int mastery = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                mastery += this.skillEffects.getAgilityBonus(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        return party[member].agility + base + mastery;
    }

    /**
     * Wisdom is a flat sum like agility. Attack, defense, hit and critical all read it, so changing an
     * item's wisdom shifts several stats at once.
     */
    int calcWisdom(Fighter[] party, byte member) {
        // Each worn item adds its wisdom value.
        int base = 0;
        int mastery = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getWisdom(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getWisdom(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getWisdom(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getWisdom(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                mastery += this.skillEffects.getWisdomBonus(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        return party[member].wisdom + base + mastery;
    }

    /**
     * Hit calls calcAgility twice, adding 2x and then x/2, each rounded down separately. Example:
     * agility 7 gives 14 + 3 = 17, plus total strength/5 and wisdom/5, then the percent is applied.
     */
    int calcHit(Fighter[] party, byte member) {
        // Each worn item adds its hit value.
        int base = 0;
        int mastery = 0;
        int pct = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getHit(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getHit(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getHit(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getHit(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                // The passive agility bonus is summed here as well as inside calcAgility, so it
                // counts in both terms.
                mastery += this.skillEffects.getAgilityBonus(party[member].skills[i][0]) * party[member].skills[i][1];
                pct += this.skillEffects.getHitPercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        base += this.calcAgility(party, member) * 2 + this.calcAgility(party, member) / 2 + this.calcStrength(party, member) / 5 + this.calcWisdom(party, member) / 5 + mastery;
        return base + base * pct / 100;
    }

    /**
     * Dodge adds half of calcAgility on top of the summed item and skill values, then scales by
     * the passive dodge percent.
     */
    int calcDodge(Fighter[] party, byte member) {
        // Each worn item adds its agility value here directly, and again inside calcAgility / 2.
        int base = 0;
        int mastery = 0;
        int pct = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getAgility(party[member].items[party[member].headgearSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[member].skills[i][0] != -1) {
                mastery += this.skillEffects.getAgilityBonus(party[member].skills[i][0]) * party[member].skills[i][1];
                pct += this.skillEffects.getDodgePercent(party[member].skills[i][0]) * party[member].skills[i][1];
            }
        }

        base += this.calcAgility(party, member) / 2 + mastery;
        return base + base * pct / 100;
    }

    /**
     * Critical = item critical + wisdom/10. Example: item critical 3 and wisdom 25 give 3 + 2 = 5. No
     * skills affect it.
     */
    int calcCritical(Fighter[] party, byte member) {
        // Each worn item adds its critical value.
        int base = 0;
        if (party[member].weaponSlot != -1) {
            base += this.itemTable.getCritical(party[member].items[party[member].weaponSlot].itemId);
        }

        if (party[member].clothesSlot != -1) {
            base += this.itemTable.getCritical(party[member].items[party[member].clothesSlot].itemId);
        }

        if (party[member].bootsSlot != -1) {
            base += this.itemTable.getCritical(party[member].items[party[member].bootsSlot].itemId);
        }

        if (party[member].headgearSlot != -1) {
            base += this.itemTable.getCritical(party[member].items[party[member].headgearSlot].itemId);
        }

        base += this.calcWisdom(party, member) / 10;
        return base;
    }

    /**
     * Adjusts the running current hp and mp instead of recomputing them. Only positive
     * item values are subtracted, matching equipItem, which only adds positives.
     */
    boolean unequipItem(Fighter[] party, byte member, byte slot) {
        // Positive life and inner power come off the current values, which then stay at least 1.
        if (this.itemTable.getLife(party[member].items[slot].itemId) > 0) {
            party[member].hp -= this.itemTable.getLife(party[member].items[slot].itemId);
        }

        if (this.itemTable.getInnerPower(party[member].items[slot].itemId) > 0) {
            party[member].mp -= this.itemTable.getInnerPower(party[member].items[slot].itemId);
        }

        if (party[member].hp <= 0) {
            party[member].hp = 1;
        }

        if (party[member].mp <= 0) {
            party[member].mp = 1;
        }

        // The item goes back to the unworn state.
        party[member].items[slot].state = 0;
        // Categories 5, 6 and 7 clear headgear, clothes and boots; any other category clears the
        // weapon slot and resets weaponKind.
        if (this.itemTable.getCategory(party[member].items[slot].itemId) == 5) {
            party[member].headgearSlot = -1;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 6) {
            party[member].clothesSlot = -1;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 7) {
            party[member].bootsSlot = -1;
        } else {
            party[member].weaponSlot = -1;
            this.updateWeaponKind(party, member, party[member].weaponSlot);
        }

        return true;
    }

    /**
     * Marks the item worn (state 2) and points the matching slot at it. Any item previously in
     * that slot is unequipped first, its life and inner power taken off again, so each slot holds
     * at most one worn item.
     */
    boolean equipItem(Fighter[] party, byte member, byte slot) {
        // The item is marked worn before any earlier item is taken off, so the unequip call below
        // acts on the old slot.
        party[member].items[slot].state = 2;
        if (this.itemTable.getCategory(party[member].items[slot].itemId) == 5) {
            if (party[member].headgearSlot != -1) {
                this.unequipItem(party, member, party[member].headgearSlot);
            }

            party[member].headgearSlot = slot;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 6) {
            if (party[member].clothesSlot != -1) {
                this.unequipItem(party, member, party[member].clothesSlot);
            }

            party[member].clothesSlot = slot;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 7) {
            if (party[member].bootsSlot != -1) {
                this.unequipItem(party, member, party[member].bootsSlot);
            }

            party[member].bootsSlot = slot;
        } else {
            if (party[member].weaponSlot != -1) {
                this.unequipItem(party, member, party[member].weaponSlot);
            }

            party[member].weaponSlot = slot;
            this.updateWeaponKind(party, member, party[member].weaponSlot);
        }

        // Only positive hp and mp are added, mirroring unequipItem so the pair cancels
        // out.
        if (this.itemTable.getLife(party[member].items[slot].itemId) > 0) {
            party[member].hp += this.itemTable.getLife(party[member].items[slot].itemId);
        }

        if (this.itemTable.getInnerPower(party[member].items[slot].itemId) > 0) {
            party[member].mp += this.itemTable.getInnerPower(party[member].items[slot].itemId);
        }

        return true;
    }

    void updateWeaponKind(Fighter[] party, int member, int slot) {
        // Maps the weapon: no weapon, or category 0 or 4, gives -1; category 1 gives 0, 2 gives 1
        // and 3 gives 2; other categories leave weaponKind as it was.
        if (slot != -1 && this.itemTable.getCategory(party[member].items[slot].itemId) == 0 || slot != -1 && this.itemTable.getCategory(party[member].items[slot].itemId) == 4 || slot == -1) {
            party[member].weaponKind = -1;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 1) {
            party[member].weaponKind = 0;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 2) {
            party[member].weaponKind = 1;
        } else if (this.itemTable.getCategory(party[member].items[slot].itemId) == 3) {
            party[member].weaponKind = 2;
        }

    }

    void clampVisibleRowsToTeam() {
        // listBaseIndex becomes the number of visible team rows, partyCount capped at pageSize.
        // Example: 3 members and pageSize 6 give 3.
        if (GameState.partyCount < this.pageSize) {
            this.listBaseIndex = GameState.partyCount;
        } else {
            this.listBaseIndex = this.pageSize;
        }

    }

    void clampVisibleRowsToClasses() {
        // With pageSize 16 or more all 14 classes fit and the bound is 14; otherwise it is
        // pageSize, and the recruit list wraps at cursorIndex 15 - listBaseIndex.
        if (14 < this.pageSize - 1) {
            this.listBaseIndex = 14;
        } else {
            this.listBaseIndex = this.pageSize;
        }

    }

    /**
     * Same capping as clampVisibleRowsToTeam, but against fallenCount.
     */
    void clampVisibleRowsToFallen() {
        // Example: 2 fallen and pageSize 6 give 2 rows.
        if (GameState.fallenCount < this.pageSize) {
            this.listBaseIndex = GameState.fallenCount;
        } else {
            this.listBaseIndex = this.pageSize;
        }

    }

    void drawTeamScreen(Graphics g) {
        // Selection 3 is the lineup view: it shows the deployed count against the limit and marks
        // deployed members (state 0) with a white star. Other selections show the plain team list
        // against 30.
        this.drawMainBackground(g);
        if (this.game.selection == 3) {
            g.drawString("出战人数", 10, 5, 0);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5, 7, GameScene.deployedCount);
            GameMidlet.drawSign(g, 10 + GameScreen.charWidth * 5 + 14, 7, 2);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5 + 21, 7, GameScene.maxParty);
            // Shows up to pageSize members from scrollOffset; rows past partyCount stay empty.
            for(byte i = 0; i < this.pageSize; ++i) {
                if (i + this.scrollOffset < GameState.partyCount) {
                    if (GameState.party[i + this.scrollOffset].state == 0) {
                        g.setColor(3429430);
                        g.drawString(GameState.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i, 0);
                        g.setColor(16777215);
                        g.drawString("*", 8, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i - 2, 0);
                        g.drawString(GameState.party[i + this.scrollOffset].name, 8 + GameScreen.charWidth, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i - 2, 0);
                    } else {
                        g.setColor(3429430);
                        g.drawString(GameState.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i, 0);
                    }

                    g.setColor(3429430);
                    g.drawString("等级 " + GameState.party[i + this.scrollOffset].level, GameScreen.screenWidth / 2, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i, 0);
                }
            }

            // The scrollbar position is the selected member out of partyCount.
            drawScrollBar(g, GameScreen.screenWidth - 10, this.headerHeight + this.listRowHeight, GameScreen.fontHeight * this.pageSize + this.listRowHeight * (this.pageSize - 1), this.cellCol + this.scrollOffset, GameState.partyCount);
            g.drawString("右键开始战斗", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        } else {
            g.drawString("队伍整理", 10, 5, 0);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5, 7, GameState.partyCount);
            GameMidlet.drawSign(g, 10 + GameScreen.charWidth * 5 + 14, 7, 2);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5 + 21, 7, 30);
            for(byte i = 0; i < this.pageSize; ++i) {
                if (i + this.scrollOffset < GameState.partyCount) {
                    g.setColor(3429430);
                    g.drawString(GameState.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i, 0);
                    g.setColor(16777215);
                    g.drawString(GameState.party[i + this.scrollOffset].name, 8 + GameScreen.charWidth, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i - 2, 0);
                    g.setColor(3429430);
                    g.drawString("等级 " + GameState.party[i + this.scrollOffset].level, GameScreen.screenWidth / 2, this.headerHeight + this.listRowHeight + (this.listRowHeight + GameScreen.fontHeight) * i, 0);
                }
            }

            drawScrollBar(g, GameScreen.screenWidth - 10, this.headerHeight + this.listRowHeight, GameScreen.fontHeight * this.pageSize + this.listRowHeight * (this.pageSize - 1), this.cellCol + this.scrollOffset, GameState.partyCount);
            g.drawString("右键返回大地图", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        }

        // The arrow sits on row cellCol, 2 px below the row's text top.
        if (menuState == 0) {
            if (this.animTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 2, this.headerHeight + this.listRowHeight + 2 + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 4, this.headerHeight + this.listRowHeight + 2 + (this.listRowHeight + GameScreen.fontHeight) * this.cellCol, (byte)0);
            }
        }

        if (menuState == 1) {
            // Action menu: six entries from headerHeight + 10, each fontHeight + 1 apart.
            int frameWidth = 20 + GameScreen.charWidth * 2;
            int frameHeight = 25 + GameScreen.fontHeight * 6;
            GameMidlet.drawCornerFrame(g, 0, this.headerHeight, frameWidth, frameHeight, (byte)0);
            if (this.game.selection == 3) {
                // The first entry toggles between deploy and withdraw depending on state,
                // where 0 means deployed. Outside lineup mode it offers dismissal instead.
                if (GameState.party[this.scrollOffset + this.cellCol].state != 0) {
                    g.drawString("出战", 10, this.headerHeight + 10, 0);
                } else if (GameState.party[this.cellCol + this.scrollOffset].state == 0) {
                    g.drawString("撤下", 10, this.headerHeight + 10, 0);
                }
            } else {
                g.drawString("解雇", 10, this.headerHeight + 10, 0);
            }

            // Each menu line steps by fontHeight + 1. The cursor uses the same step, so cursorRow
            // lines up with the text.
            g.drawString("状态", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            g.drawString("物品", 10, this.headerHeight + 12 + GameScreen.fontHeight * 2, 0);
            g.drawString("武学", 10, this.headerHeight + 13 + GameScreen.fontHeight * 3, 0);
            g.drawString("商店", 10, this.headerHeight + 14 + GameScreen.fontHeight * 4, 0);
            g.drawString("秘籍", 10, this.headerHeight + 15 + GameScreen.fontHeight * 5, 0);
            if (this.animTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 2, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.cursorRow, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 4, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.cursorRow, (byte)0);
            }
        }

        // Two-option sub menu: bag and stash for cursorRow 2, upgrade and learn for cursorRow 3.
        if (menuState == 2) {
            int frameWidth = 20 + GameScreen.charWidth * 2;
            int frameHeight = 21 + GameScreen.fontHeight * 2;
            GameMidlet.drawCornerFrame(g, 0, this.headerHeight, frameWidth, frameHeight, (byte)0);
            if (this.cursorRow == 2) {
                g.drawString("行囊", 10, this.headerHeight + 10, 0);
                g.drawString("仓库", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            }

            if (this.cursorRow == 3) {
                g.drawString("提升", 10, this.headerHeight + 10, 0);
                g.drawString("学习", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            }

            if (this.animTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 2, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.actionCursor, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.cursorArrow, 4, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.actionCursor, (byte)0);
            }
        }

        // Start-battle prompt.
        if (menuState == 3) {
            GameMidlet.drawCornerFrame(g, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, 20 + GameScreen.fontHeight, (byte)0);
            g.drawString(this.message, (GameScreen.screenWidth - this.game.font.stringWidth(this.message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
        }

    }

    /*
     * Team status screen: member list, action menu, confirmation prompts and the
     * bonus menu.
     */

    /**
     * Handles key input for the member list and its menus.
     */
    void updateTeamScreen() {
        switch (menuState) {
            case 0:
                // cellCol is the cursor row and scrollOffset the first visible member. Up from the
                // top wraps to the last member. Example: 9 members and 6 rows give top 3 and row
                // 5, which is member 8.
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    if (cellCol == 0) {
                        if (scrollOffset == 0) {
                            scrollOffset = (byte) (GameState.partyCount - listBaseIndex);
                            cellCol = (byte) (listBaseIndex - 1);
                        } else {
                            scrollOffset--;
                        }
                    } else {
                        cellCol--;
                    }
                    clearKeys();
                }
                // Down from the last row scrolls; from the last member it wraps to the top.
                if (keyStates[3] > 0 || keyStates[14] > 0) {
                    if (cellCol == listBaseIndex - 1) {
                        if (scrollOffset == GameState.partyCount - listBaseIndex) {
                            scrollOffset = 0;
                            cellCol = 0;
                        } else {
                            scrollOffset++;
                        }
                    } else {
                        cellCol++;
                    }
                    clearKeys();
                }
                // Back in the lineup view asks to start the battle; in team mode it marks every
                // member whose state is not 0 as 99 and leaves.
                if (keyStates[1] > 0) {
                    if (game.selection == 3) {
                        menuState = 3;
                        message = "是否开始战斗？";
                    } else if (game.selection == 0) {
                        for (byte i = 0; i < GameState.partyCount; i++) {
                            if (GameState.party[i].state != 0) {
                                GameState.party[i].state = 99;
                            }
                        }
                        game.pendingAction = 9;
                    }
                    clearKeys();
                }
                // Confirm opens the action menu on its first entry.
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                menuState = 1;
                cursorRow = 0;
                clearKeys();
                break;
            case 1:
                // Up and down wrap over the six entries.
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    if (cursorRow == 0) {
                        cursorRow = 5;
                    } else {
                        cursorRow--;
                    }
                    clearKeys();
                }
                if (keyStates[3] > 0 || keyStates[14] > 0) {
                    if (cursorRow == 5) {
                        cursorRow = 0;
                    } else {
                        cursorRow++;
                    }
                    clearKeys();
                }
                // Back closes the menu and recomputes the row bound from partyCount.
                if (keyStates[1] > 0) {
                    menuState = 0;
                    clampVisibleRowsToTeam();
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                switch (cursorRow) {
                    case 0:
                        if (game.selection == 3) {
                            // Deploy toggle: state 99 deploys while below maxParty, and state 0
                            // withdraws unless it is member 0; each change keeps deployedCount in
                            // step.
                            assistIndex = (byte) (cellCol + scrollOffset);
                            if (GameState.party[assistIndex].state == 99) {
                                if (GameScene.deployedCount < GameScene.maxParty) {
                                    GameState.party[assistIndex].state = 0;
                                    GameScene.deployedCount++;
                                } else {
                                    message = "可出战人数已满";
                                    messageShown = true;
                                }
                            } else if (GameState.party[assistIndex].state == 0) {
                                if (assistIndex == 0) {
                                    message = "主角必须出战";
                                    messageShown = true;
                                } else {
                                    GameState.party[assistIndex].state = 99;
                                    GameScene.deployedCount--;
                                }
                            }
                            menuState = 0;
                        } else if (game.selection == 0) {
                            // Member 0 cannot be dismissed. For any other, the question is first
                            // shown in the message box, then state 4 waits for confirm or back.
                            assistIndex = (byte) (cellCol + scrollOffset);
                            if (assistIndex == 0) {
                                message = "不能解雇主角";
                                messageShown = true;
                            } else {
                                menuState = 4;
                                message = "是否解雇 " + GameState.party[assistIndex].name + "？";
                                messageShown = true;
                            }
                        }
                        break;
                    case 1:
                        // Status opens the attribute page for the selected member.
                        assistIndex = (byte) (cellCol + scrollOffset);
                        screenState = 1;
                        menuState = 0;
                        fillLevel = 0;
                        break;
                    case 2:
                        // The bag/stash row and the skill row both open the two-option sub menu;
                        // cursorRow tells it which pair to offer.
                        assistIndex = (byte) (cellCol + scrollOffset);
                        menuState = 2;
                        actionCursor = 0;
                        break;
                    case 3:
                        assistIndex = (byte) (cellCol + scrollOffset);
                        menuState = 2;
                        actionCursor = 0;
                        break;
                    case 4:
                        // Shop opens the first tab with the selected member as the buyer.
                        screenState = 10;
                        cursorIndex = 0;
                        pageIndex = 0;
                        listBaseIndex = 0;
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                    case 5:
                        assistIndex = (byte) (cellCol + scrollOffset);
                        // Bonus opens the bonus menu for the selected member.
                        busyFlag = true;
                        break;
                }
                clearKeys();
                break;
            case 2:
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    // Up and down toggle between the two options.
                    if (actionCursor == 0) {
                        actionCursor = 1;
                    } else {
                        actionCursor = 0;
                    }
                    clearKeys();
                }
                if (keyStates[3] > 0 || keyStates[14] > 0) {
                    if (actionCursor == 1) {
                        actionCursor = 0;
                    } else {
                        actionCursor = 1;
                    }
                    clearKeys();
                }
                // Back returns to the action menu.
                if (keyStates[1] > 0) {
                    menuState = 1;
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                switch (cursorRow) {
                    case 2:
                        // Bag opens the bag list at slot 0; stash opens the tab row.
                        if (actionCursor == 0) {
                            screenState = 2;
                            menuState = 1;
                            listOffset = 0;
                            pageIndex = 0;
                            detailScroll = 0;
                            String text = buildStatText(GameState.party[assistIndex].items[0].itemId);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        } else {
                            pageIndex = 0;
                            listOffset = 0;
                            cursorIndex = 0;
                            screenState = 3;
                            menuState = 0;
                        }
                        // assistIndex is set again here; it already holds the same member from the
                        // action menu, so the detail text above matches.
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                    case 3:
                        // Upgrade opens the outer skill list; learn opens the skill shop with
                        // sixteen entries.
                        if (actionCursor == 0) {
                            screenState = 4;
                            menuState = 1;
                            listOffset = 0;
                            pageIndex = 0;
                            detailScroll = 0;
                            String text = buildEffectText(GameState.party[assistIndex].skills[0][0],
                                    GameState.party[assistIndex].skills[0][1]);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        } else {
                            screenState = 12;
                            menuState = 0;
                            pointLimit = 15;
                            detailScroll = 0;
                            pageIndex = 0;
                            listOffset = 0;
                            String text = buildEffectText(
                                    listOffset + pageIndex + 16 * GameState.party[assistIndex].sect, 1);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        }
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                }
                clearKeys();
                break;
            case 3:
                // Back cancels the battle prompt.
                if (keyStates[1] > 0) {
                    menuState = 0;
                    clearKeys();
                }
                if (keyStates[18] <= 0 && keyStates[11] <= 0 && keyStates[0] <= 0) {
                    break;
                }
                // Confirm starts the battle through pendingAction 10, with progress reset to 0.
                game.pendingAction = 10;
                game.loadProgress = 0;
                GameState.battleStarted = true;
                clearKeys();
                break;
            case 4:
                if (keyStates[1] > 0) {
                    menuState = 0;
                    clearKeys();
                }
                if (keyStates[18] <= 0 && keyStates[11] <= 0 && keyStates[0] <= 0) {
                    break;
                }
                // The message box opens first; the member's items then go to storage.
                message = GameState.party[assistIndex].name + " 被解雇";
                messageShown = true;
                // Items move before removeMember shifts the party, so they are read from the right
                // member.
                if (moveEquipToStorage(assistIndex)) {
                    menuState = 5;
                } else {
                    menuState = 0;
                }
                // The list is reset to the top after the removal.
                removeMember(assistIndex);
                clampVisibleRowsToTeam();
                scrollOffset = 0;
                cellCol = 0;
                clearKeys();
                break;
            case 5:
                // State 5 shows the storage notice once the dismissal message closes, then returns
                // to the list.
                message = "身上装备放入仓库";
                messageShown = true;
                menuState = 0;
                break;
        }
    }

    /**
     * Tries to move the member's equipment into storage; returns true if any was moved.
     */
    private boolean moveEquipToStorage(byte member) {
        // Repeatedly moves bag slot 0, since each move shifts the next item into it; ten passes
        // cover the ten slots. If slot 0 cannot be stored, the later passes retry that same item,
        // so the rest stay in the bag.
        boolean moved = false;
        for (byte i = 0; i < 10; i++) {
            if (GameState.party[member].items[0].itemId != -1 && moveItemToStash(member, (byte) 0)) {
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Restores the screen and menu state that belongs to the current game selection.
     */
    void applyStateAction() {
        switch (game.selection) {
            // Selection 0 opens the team list; 3 keeps the current screenState with the list at
            // the top; 4..8 open a member page without resetting assistIndex.
            case 0:
                screenState = 25;
                menuState = 0;
                scrollOffset = 0;
                cellCol = 0;
                break;
            case 3:
                scrollOffset = 0;
                cellCol = 0;
                break;
            case 4:
                screenState = 1;
                menuState = 0;
                fillLevel = 0;
                scrollOffset = 0;
                cellCol = 0;
                break;
            // Opens the bag for assistIndex as it stands, since it is not reset here.
            case 5: {
                screenState = 2;
                menuState = 1;
                listOffset = 0;
                pageIndex = 0;
                detailScroll = 0;
                String text = buildStatText(GameState.party[assistIndex].items[0].itemId);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            case 6:
                pageIndex = 0;
                listOffset = 0;
                cursorIndex = 0;
                screenState = 3;
                menuState = 0;
                break;
            case 7: {
                screenState = 4;
                menuState = 1;
                listOffset = 0;
                pageIndex = 0;
                detailScroll = 0;
                String text = buildEffectText(GameState.party[assistIndex].skills[0][0],
                        GameState.party[assistIndex].skills[0][1]);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            // Opens the skill shop; pointLimit 15 gives sixteen entries.
            case 8: {
                screenState = 12;
                menuState = 0;
                pointLimit = 15;
                detailScroll = 0;
                pageIndex = 0;
                listOffset = 0;
                String text = buildEffectText(listOffset + pageIndex + 16 * GameState.party[assistIndex].sect, 1);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            case 9:
                pageIndex = 0;
                listOffset = 0;
                listBaseIndex = 0;
                screenState = 10;
                cursorIndex = 0;
                break;
            case 10:
                screenState = 21;
                menuState = 0;
                cursorIndex = 0;
                listOffset = 0;
                break;
            case 11:
                // assistIndex -1 marks a shop visit with no member; buyItem then skips the bag.
                assistIndex = -1;
                pageIndex = 0;
                listOffset = 0;
                listBaseIndex = 0;
                screenState = 10;
                cursorIndex = 0;
                break;
            case 12:
                // Returns to the recruit edit menu after the hand-off made in its state 5.
                screenState = 21;
                menuState = 2;
                break;
            case 13:
                screenState = 24;
                menuState = 0;
                scrollOffset = 0;
                cellCol = 0;
                break;
        }
    }

    void applyItemBonus(Fighter[] fighters, byte member, int itemId) {
        // message is rebuilt from empty, with one part per effect, and then shown in the message
        // box.
        message = "";
        if (itemId != -1) {
            if (itemTable.getHpBonus(itemId) > 0) {
                // Hp rises up to the current maximum, and the reported gain is the real change.
                // Example: hp 50 of 80 with a +40 item sets hp to 80 and reports +30.
                if (fighters[member].hp + itemTable.getHpBonus(itemId) >= calcMaxHp(fighters, member)) {
                    message = message + " 生命+" + (calcMaxHp(fighters, member) - fighters[member].hp);
                    fighters[member].hp = calcMaxHp(fighters, member);
                } else {
                    message = message + " 生命+" + itemTable.getHpBonus(itemId);
                    fighters[member].hp += itemTable.getHpBonus(itemId);
                }
            }
            if (itemTable.getMaxHpBonus(itemId) > 0) {
                // A maximum bonus is refused in full when the new total would reach 999.
                if (calcMaxHp(fighters, member) + itemTable.getMaxHpBonus(itemId) >= 999) {
                    message = message + "生命上限已满";
                } else {
                    fighters[member].maxHp += itemTable.getMaxHpBonus(itemId);
                    message = message + " 生命上限+" + itemTable.getMaxHpBonus(itemId);
                }
            }
            if (itemTable.getMpBonus(itemId) > 0) {
                if (fighters[member].mp + itemTable.getMpBonus(itemId) >= calcMaxMp(fighters, member)) {
                    message = message + " 内力+" + (calcMaxMp(fighters, member) - fighters[member].mp);
                    fighters[member].mp = calcMaxMp(fighters, member);
                } else {
                    message = message + " 内力+" + itemTable.getMpBonus(itemId);
                    fighters[member].mp += itemTable.getMpBonus(itemId);
                }
            }
            if (itemTable.getMaxMpBonus(itemId) > 0) {
                if (calcMaxMp(fighters, member) + itemTable.getMaxMpBonus(itemId) >= 999) {
                    message = message + "内力上限已满";
                } else {
                    message = message + " 内力上限+" + itemTable.getMaxMpBonus(itemId);
                    fighters[member].maxMp += itemTable.getMaxMpBonus(itemId);
                }
            }
            if (itemTable.getConBonus(itemId) > 0) {
                // Constitution, agility and wisdom cap at 100 and strength at 120, measured on
                // totals with gear and skills; the base field gets only the gap. Example: a total
                // of 95 with +10 adds 5.
                if (calcConstitution(fighters, member) + itemTable.getConBonus(itemId) >= 100) {
                    message = message + " 体格+" + (100 - calcConstitution(fighters, member));
                    fighters[member].constitution += 100 - calcConstitution(fighters, member);
                } else {
                    message = message + " 体格+" + itemTable.getConBonus(itemId);
                    fighters[member].constitution += itemTable.getConBonus(itemId);
                }
            }
            // Training points have no cap.
            if (itemTable.getTrainBonus(itemId) > 0) {
                message = message + " 修炼+" + itemTable.getTrainBonus(itemId);
                fighters[member].trainPoints += itemTable.getTrainBonus(itemId);
            }
            if (itemTable.getAgilityBonus(itemId) > 0) {
                if (calcAgility(fighters, member) + itemTable.getAgilityBonus(itemId) >= 100) {
                    message = message + " 身法+" + (100 - calcAgility(fighters, member));
                    fighters[member].agility += 100 - calcAgility(fighters, member);
                } else {
                    message = message + " 身法+" + itemTable.getAgilityBonus(itemId);
                    fighters[member].agility += itemTable.getAgilityBonus(itemId);
                }
            }
            if (itemTable.getStrengthBonus(itemId) > 0) {
                if (calcStrength(fighters, member) + itemTable.getStrengthBonus(itemId) >= 120) {
                    message = message + "力道+" + (120 - calcStrength(fighters, member));
                    fighters[member].strength += 120 - calcStrength(fighters, member);
                } else {
                    message = message + " 力道+" + itemTable.getStrengthBonus(itemId);
                    fighters[member].strength += itemTable.getStrengthBonus(itemId);
                }
            }
            if (itemTable.getWisdomBonus(itemId) > 0) {
                if (calcWisdom(fighters, member) + itemTable.getWisdomBonus(itemId) >= 100) {
                    message = message + " 慧根+" + (100 - calcWisdom(fighters, member));
                    fighters[member].wisdom += 100 - calcWisdom(fighters, member);
                } else {
                    message = message + " 慧根+" + itemTable.getWisdomBonus(itemId);
                    fighters[member].wisdom += itemTable.getWisdomBonus(itemId);
                }
            }
        }
        messageShown = true;
    }

    private void drawBonusMenu(Graphics graphics) {
        // Full-screen frame with the silver total in the corner.
        GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight, (byte) 0);
        // Six entries of one font row plus 1 px each are centred vertically.
        int top = (GameScreen.screenHeight - (GameScreen.fontHeight * 6 + 5)) / 2;
        drawIconAt(graphics, 5, 5);
        // The entry at bonusIndex is drawn white, the others black.
        if (bonusIndex == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("经验翻倍", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, top, 0);
        if (bonusIndex == 1) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("兑换银两", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, top + 1 + GameScreen.fontHeight, 0);
        if (bonusIndex == 2) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("专用极品装备", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2, top + 2 + GameScreen.fontHeight * 2, 0);
        if (bonusIndex == 3) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("增加修炼点数", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2, top + 3 + GameScreen.fontHeight * 3, 0);
        if (bonusIndex == 4) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("获得所有武功", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2, top + 4 + GameScreen.fontHeight * 4, 0);
        if (bonusIndex == 5) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("获得所有内功", (GameScreen.screenWidth - GameScreen.charWidth * 6) / 2, top + 5 + GameScreen.fontHeight * 5, 0);
    }

    private void updateBonusMenu() {
        // Up and down wrap over the six bonuses.
        if (keyStates[2] > 0 || keyStates[8] > 0) {
            if (bonusIndex == 0) {
                bonusIndex = 5;
            } else {
                bonusIndex--;
            }
            clearKeys();
        }
        if (keyStates[3] > 0 || keyStates[14] > 0) {
            if (bonusIndex == 5) {
                bonusIndex = 0;
            } else {
                bonusIndex++;
            }
            clearKeys();
        }
        // A bonus that can still apply sets effectActive with promptState -1, so updateResponse
        // takes over on the next tick; one that cannot only shows a message.
        if (keyStates[0] > 0 || keyStates[18] > 0 || keyStates[11] > 0) {
            switch (bonusIndex) {
                case 0:
                    if (GameScreen.fullVersion) {
                        message = "双倍经验已开启";
                        messageShown = true;
                    } else {
                        message = "所有队员永久获得双倍经验，" + GameScreen.statusText;
                        GameScene.promptState = -1;
                        effectActive = true;
                    }
                    break;
                case 1:
                    message = "兑换2000银两，" + GameScreen.statusText;
                    GameScene.promptState = -1;
                    effectActive = true;
                    break;
                case 2:
                    // The item bonus needs the last entry of each of stash rows 0..7 free.
                    if (GameState.stash[0][19].itemId == -1 && GameState.stash[1][19].itemId == -1
                            && GameState.stash[2][19].itemId == -1 && GameState.stash[3][19].itemId == -1
                            && GameState.stash[4][19].itemId == -1 && GameState.stash[5][19].itemId == -1
                            && GameState.stash[6][19].itemId == -1 && GameState.stash[7][19].itemId == -1) {
                        message = "随机获得一件 " + GameState.party[assistIndex].name + " 专用极品装备，" + GameScreen.statusText;
                        GameScene.promptState = -1;
                        effectActive = true;
                    } else {
                        message = "请在每个仓库留空位";
                        messageShown = true;
                    }
                    break;
                case 3:
                    message = "增加2点修炼点数，" + GameScreen.statusText;
                    GameScene.promptState = -1;
                    effectActive = true;
                    break;
                case 4:
                    // The skill bonus is refused when slots 4 and 9, the ends of the two outer
                    // chains, are both learned.
                    if (GameState.party[assistIndex].skills[4][0] != -1
                            && GameState.party[assistIndex].skills[9][0] != -1) {
                        message = "所有武功已学会";
                        messageShown = true;
                    } else {
                        message = "学会所有本门派未学会的武功，" + GameScreen.statusText;
                        GameScene.promptState = -1;
                        effectActive = true;
                    }
                    break;
                case 5:
                    // The inner bonus is refused when slot 15, the last inner slot, is learned.
                    if (GameState.party[assistIndex].skills[15][0] != -1) {
                        message = "所有内功已学会";
                        messageShown = true;
                    } else {
                        message = "学会所有本门派未学会的内功，" + GameScreen.statusText;
                        GameScene.promptState = -1;
                        effectActive = true;
                    }
                    break;
            }
            clearKeys();
        }
        // Back closes the bonus menu.
        if (keyStates[1] > 0) {
            busyFlag = false;
            clearKeys();
        }
    }

    /**
     * Steps through the bonus confirmation prompt and applies the chosen bonus.
     */
    private void updateResponse() {
        switch (GameScene.promptState) {
            // -1 wraps message into GameScreen.textLines for the choice box, then waits for input.
            case -1:
                GameScreen.textLines = GameMidlet.wrapText(message, GameScreen.screenWidth - 30, GameScreen.font);
                GameScene.promptState = 0;
                break;
            case 0:
                // Back cancels the prompt and clears the sent flag.
                if (keyStates[1] > 0) {
                    effectActive = false;
                    paused = false;
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                // Confirm moves to sending on the next tick.
                GameScene.promptState = 1;
                clearKeys();
                break;
            case 1:
                // The sendSms result decides the outcome; a failure closes the prompt and resets
                // it to -1.
                paused = GameScene.sendSms(GameScreen.playerName, GameScreen.saveName);
                if (paused) {
                    message = "感谢使用";
                } else {
                    message = "发送失败";
                }
                messageShown = true;
                if (paused) {
                    GameScene.promptState = 2;
                } else {
                    effectActive = false;
                    GameScene.promptState = -1;
                }
                break;
            case 2:
                // Applies the bonus picked by bonusIndex, then moves to state 3 on the next tick.
                switch (bonusIndex) {
                    case 0:
                        // Sets the full-version flag and stores it with setExpFlag.
                        GameScreen.fullVersion = true;
                        store = new RecordStorage();
                        store.setExpFlag();
                        store = null;
                        message = "开启经验加倍";
                        break;
                    case 1:
                        GameScreen.silver += GameScreen.bonusSilver;
                        message = "银两+ " + GameScreen.bonusSilver;
                        break;
                    case 2: {
                        // Rolls an item for the member's sex and adds it through the static
                        // addItemToMember.
                        int itemId = itemTable.rollItem(GameState.rollValue(5, 7, 0), 2, GameState.party[assistIndex].sex);
                        if (addItemToMember(itemTable, itemId, assistIndex)) {
                            message = "获得极品装备 " + itemTable.getName(itemId);
                            messageShown = true;
                        }
                        break;
                    }
                    case 3:
                        GameState.party[assistIndex].trainPoints += 2;
                        message = GameState.party[assistIndex].name + " 修炼 +2";
                        break;
                    case 4:
                        // Fills each empty slot 0..9 with the sect's skill at that position, at
                        // level 1; learned slots keep their level.
                        for (byte i = 0; i < 10; i++) {
                            if (GameState.party[assistIndex].skills[i][0] == -1) {
                                GameState.party[assistIndex].skills[i][0] = (byte) (i + GameState.party[assistIndex].sect * 16);
                                GameState.party[assistIndex].skills[i][1] = 1;
                            }
                        }
                        message = "所有武功已学会";
                        messageShown = true;
                        break;
                    case 5:
                        // The same for the inner slots 10..15.
                        for (byte i = 10; i < 16; i++) {
                            if (GameState.party[assistIndex].skills[i][0] == -1) {
                                GameState.party[assistIndex].skills[i][0] = (byte) (i + GameState.party[assistIndex].sect * 16);
                                GameState.party[assistIndex].skills[i][1] = 1;
                            }
                        }
                        message = "所有内功已学会";
                        messageShown = true;
                        break;
                }
                messageShown = true;
                GameScene.promptState = 3;
                break;
            case 3: {
                // An extra random item goes to the stash, the game is saved, and the prompt
                // closes.
                int itemId = itemTable.rollItem(GameState.rollValue(0, 7, 0), GameState.rollValue(0, 1, 0), GameState.rollValue(0, 1, 0));
                if (addItemToStash(itemTable, itemId)) {
                    message = "运气不错获得 " + itemTable.getName(itemId);
                    messageShown = true;
                }
                effectActive = false;
                GameScene.promptState = -1;
                store = new RecordStorage();
                store.savePlayer();
                store = null;
                break;
            }
        }
    }
}
