import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameScene implements Screen
{

    /**
     * Only clears menuOpen and keeps the host; all other setup waits for onEnter, which allocates
     * the arrays and back buffer the rest of the class uses.
     */
    public GameScene(GameScreen gameScreen)
    {
        menuOpen = false;
        this.gameScreen = gameScreen;
    }

    /**
     * Lazily creates one shared scene. Once it exists, later calls return it unchanged and ignore
     * their gameScreen argument.
     */
    public static GameScene getInstance(GameScreen gameScreen)
    {
        if(instance == null)
            instance = new GameScene(gameScreen);
        return instance;
    }

    /**
     * Resets the cutscene state and picks the screen to show. A pending resume (GameScreen.resumePending)
     * returns to the world map at cityId. Returning from the party, recruit, shop or revive screens
     * keeps the map. Otherwise a script starts at node 8, or the map returns at cityId when
     * screenState is 4.
     */
    public void onEnter()
    {
        infoOpen = false;
        needsMapLoad = true;
        // Layout for the member-select screen: a header one text line plus 10 px tall, a footer
        // two lines plus 10 px, and the body in between. rowGap splits the body's spare height
        // into seven gaps around six text rows; for example screenHeight 320 and fontHeight 16
        // give header 26, footer 42, body 252 and rowGap (252 - 96) / 7 = 22.
        headerHeight = GameScreen.fontHeight + 10;
        footerHeight = GameScreen.fontHeight * 2 + 10;
        bodyHeight = GameScreen.screenHeight - headerHeight - footerHeight;
        rowGap = (bodyHeight - GameScreen.fontHeight * 6) / 7;
        messageShown = false;
        lastStage = "";
        scriptPhase = 0;
        parsePos = 0;
        parseEnd = 0;
        // The key array is replaced with a zeroed one on each entry. A slot of 0 counts as not
        // pressed, because every handler tests for a value above 0.
        KEY_LIST = new byte[20];
        // tileImages and tileSheetFlags have one slot per map sheet 0 to 18, the range loadMapData
        // reads flags for and loadMapImages loads.
        tileImages = new Image[19];//地图
        tileSheetFlags = new byte[19];
        scriptText = "";
        fadeState = 0;
        wipeProgress = 0;
        // -1 means no choice box; runScript phase 7 sets 0 to start its wipe-in.
        choiceBoxState = -1;
        savedFace = 0;
        viewY = 0;
        viewX = 0;
        // Half the screen in whole 16-pixel tiles, not counting the centre tile; for a 240-pixel
        // width this is (15 - 1) / 2 = 7. drawMapTiles subtracts it from viewX and viewY to find
        // the map tile shown at the top left of the back buffer.
        halfCols = (byte)((GameScreen.screenWidth / 16 - 1) / 2);//画面半宽的图块数
        halfRows = (byte)((GameScreen.screenHeight / 16 - 1) / 2);
        // The back buffer is rebuilt on each entry because releaseResources drops it.
        createBackBuffer();
        changeyJing = 0;
        // -20 is the collapsed height the message box grows from in update; it is set back to -20
        // each time a message closes.
        messageHeight = -20;
        // Pixel positions on the world-map image for cities 0 to 14, in the same order as
        // getCityName and stageForCity. setTarget, placeAt and the hint pointer in paintWorldMap
        // all index this table by city number.
        nodePositions = new int[][] {
            {
                190, 0
            }, {
                15, 1
            }, {
                185, 44
            }, {
                161, 84
            }, {
                93, 76
            }, {
                6, 66
            }, {
                0, 90
            }, {
                63, 101
            }, {
                123, 106
            }, {
                194, 103
            }, {
                190, 167
            }, {
                137, 185
            }, {
                77, 216
            }, {
                121, 263
            }, {
                81, 43
            }
        };
        if(GameScreen.resumePending)
        {
            // A resumed battle save starts with no pending battle. The map art is loaded here
            // because screenState is forced straight to 0, so no update pass through state 4 will
            // load it.
            battleId = -1;
            worldMap = GameMidlet.loadResourceImage(worldMap, "/wordmap.png");//大地图背景
            selectIcon = GameMidlet.loadResourceImage(selectIcon, "/wordselect.png");//城市选中框
            pointerIcon = GameMidlet.loadResourceImage(pointerIcon, "/8.png");//城市指向标
            GameScreen.resumePending = false;
            screenState = 0;
            placeAt(cityId);
            menuOpen = false;
        }
        else
        if(screenState == 0 && (gameScreen.selection == 0 || gameScreen.selection == 10 || gameScreen.selection == 11 || gameScreen.selection == 13))
        {
            // Selection values 0, 10, 13 and 11 are the ones handleMenuKey sets for menu rows 1,
            // 2, 3 and 5 before pendingAction 11 leaves the scene. releaseResources dropped the
            // map art meanwhile, so it is reloaded here, while the cursor fields are left as they
            // were and the same city stays selected.
            worldMap = GameMidlet.loadResourceImage(worldMap, "/wordmap.png");
            selectIcon = GameMidlet.loadResourceImage(selectIcon, "/wordselect.png");
            pointerIcon = GameMidlet.loadResourceImage(pointerIcon, "/8.png");
        }
        else
        if(screenState != 3)
        {
            // A new script starts with one deployed member, a party limit of 0 and no battle
            // queued; a later /role= or /battle= line fills these in.
            deployedCount = 1;
            maxParty = 0;
            battleId = -1;
            if(screenState != 4)
            {
                // State 2 makes update call runScript, which begins at phase 0 (set above) by
                // reading the script named by mapLoad. placeAt(8) gives the cursor a node for when
                // the map is next shown.
                screenState = 2;
                placeAt(8);
            } else
            {
                // Screen state 4 keeps its value; update then loads the map art and switches to
                // state 0 on its next call.
                placeAt(cityId);
            }
        }
        // 9 marks the cursor move as finished, which lets paintWorldMap draw the city name and the
        // blinking offset of the select box.
        moveFrame = 9;
        menuState = 0;
        // Portrait caches sized to the highest part index each paint method handles, plus one:
        // hats 0 to 2, backs 0 to 1, eyes 0 to 30, noses 0 to 29, hair 0 to 31, accessories 0 to
        // 11, clothes 0 to 34 and beards 0 to 6. A part byte beyond these ranges in an .hd file
        // would index past its array in loadActorParts.
        hatImages = new Image[3];
        backImages = new Image[2];
        eyeImages = new Image[31];
        noseImages = new Image[30];
        hairImages = new Image[32];
        accessoryImages = new Image[12];
        clothImages = new Image[35];
        beardImages = new Image[7];
    }

    /**
     * Marks a key as held by setting its slot to 1. Codes -1 to -7 fill slots 2, 3, 4, 5, 18, 0
     * and 1. Every handler reads slots 2 to 5 as up, down, left and right, each paired with number
     * keys 2, 8, 4 and 6 (slots 8, 14, 10 and 12). Slots 0, 18 and 11 act together as confirm, and
     * slot 1 as back. Codes not listed are ignored.
     */
    public void onKeyPressed(int key)
    {
        switch(key)
        {
        case -7:
            KEY_LIST[1] = 1;
            break;

        case -6:
            KEY_LIST[0] = 1;
            break;

        case -5:
            KEY_LIST[18] = 1;
            break;

        case -4:
            KEY_LIST[5] = 1;
            break;

        case -3:
            KEY_LIST[4] = 1;
            break;

        case -2:
            KEY_LIST[3] = 1;
            break;

        case -1:
            KEY_LIST[2] = 1;
            break;

        case Canvas.KEY_POUND:
            KEY_LIST[17] = 1;
            break;

        case Canvas.KEY_STAR:
            KEY_LIST[16] = 1;
            break;

        case Canvas.KEY_NUM0:
            KEY_LIST[6] = 1;
            break;

        case Canvas.KEY_NUM1:
            KEY_LIST[7] = 1;
            break;

        case Canvas.KEY_NUM2:
            KEY_LIST[8] = 1;
            break;

        case Canvas.KEY_NUM3:
            KEY_LIST[9] = 1;
            break;

        case Canvas.KEY_NUM4:
            KEY_LIST[10] = 1;
            break;

        case Canvas.KEY_NUM5:
            KEY_LIST[11] = 1;
            break;

        case Canvas.KEY_NUM6:
            KEY_LIST[12] = 1;
            break;

        case Canvas.KEY_NUM7:
            KEY_LIST[13] = 1;
            break;

        case Canvas.KEY_NUM8:
            KEY_LIST[14] = 1;
            break;

        case Canvas.KEY_NUM9:
            KEY_LIST[15] = 1;
            break;
        }
    }

    /**
     * Sets the slot back to -1 on release. A slot stays at 1 while the key is held until this
     * method or clearKeys runs, so handlers call clearKeys after acting to make one press act only
     * once.
     */
    public void onKeyReleased(int key)
    {
        switch(key)
        {
        case -7:
            KEY_LIST[1] = -1;
            break;

        case -6:
            KEY_LIST[0] = -1;
            break;

        case -5:
            KEY_LIST[18] = -1;
            break;

        case -4:
            KEY_LIST[5] = -1;
            break;

        case -3:
            KEY_LIST[4] = -1;
            break;

        case -2:
            KEY_LIST[3] = -1;
            break;

        case -1:
            KEY_LIST[2] = -1;
            break;

        case Canvas.KEY_POUND:
            KEY_LIST[17] = -1;
            break;

        case Canvas.KEY_STAR:
            KEY_LIST[16] = -1;
            break;

        case Canvas.KEY_NUM0:
            KEY_LIST[6] = -1;
            break;

        case Canvas.KEY_NUM1:
            KEY_LIST[7] = -1;
            break;

        case Canvas.KEY_NUM2:
            KEY_LIST[8] = -1;
            break;

        case Canvas.KEY_NUM3:
            KEY_LIST[9] = -1;
            break;

        case Canvas.KEY_NUM4:
            KEY_LIST[10] = -1;
            break;

        case Canvas.KEY_NUM5:
            KEY_LIST[11] = -1;
            break;

        case Canvas.KEY_NUM6:
            KEY_LIST[12] = -1;
            break;

        case Canvas.KEY_NUM7:
            KEY_LIST[13] = -1;
            break;

        case Canvas.KEY_NUM8:
            KEY_LIST[14] = -1;
            break;

        case Canvas.KEY_NUM9:
            KEY_LIST[15] = -1;
            break;
        }
    }

    /**
     * Replaces scriptText with the whole resource; runScript phase 0 calls it with a path built
     * from mapLoad before it starts parsing.
     */
    public void loadScript(String path)
    {
        scriptText = readResourceText(path);
    }
    /**
     * Reads a bundled resource fully, 1024 bytes at a time, and decodes it as UTF-8. A missing
     * resource leaves the result as the empty string. An exception while reading is printed and
     * the text assigned so far is returned, which is still empty unless decoding had already
     * finished.
     */
    public String readResourceText(String res)
    {
        String text = "";
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] chunk = new byte[1024];
        int len;
        try
        {
            is = this.getClass().getResourceAsStream(res);
            if (is != null)
            {
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = is.read(chunk)) > 0) {
                    dos.write(chunk, 0, len);
                }
                byte[] data = baos.toByteArray();
                text = new String(data, "UTF-8");
                is.close();
            }
            dos.close();
            baos.close();
            dos = null;
            baos = null;
            is = null;
        }catch(Exception e){
            System.out.println("getTextByUTF Error:"+e.toString());
            dos = null;
            baos = null;
            is = null;
        }finally{
            dos = null;
            baos = null;
            is = null;
        }
        return text;
    }
    /**
     * Paints the view for screenState. States 1, 4 and 5 draw nothing here because they last only
     * while loading or switching views. The prompt and the message box are painted after the view,
     * so they sit on top of it.
     */
    public void drawScreen(Graphics graphics)//绘制
    {
        switch(screenState)
        {
        case 0:
            paintWorldMap(graphics);
            if(menuOpen)
                paintMenu(graphics);
            if(infoOpen)//信息面板
                paintExpMenu(graphics);
            // Soft key icons come from PaymentScreen's sheet: frame 0 at the bottom left and frame
            // 1 at the bottom right. The right icon is hidden while a message is open.
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 0, GameScreen.screenHeight - 14, 14, 14, 0);
            if(!messageShown)
                GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, GameScreen.screenWidth - 14, GameScreen.screenHeight - 14, 14, 14, 1);
            break;

        case 2:
            // Phases 0 and 1 parse and load, so nothing is drawn until the back buffer and the
            // actors exist.
            if(scriptPhase != 0 && scriptPhase != 1)
            {
                paintIntroFade(graphics);
                paintActors(graphics);
                paintSpeechBox(graphics);
                paintChoices(graphics);
            }
            break;

        case 3:
            paintMemberSelect(graphics);
            break;
        }
        if(promptOpen)
            paintChoiceBox(graphics);
        if(messageShown)
        {
            // The frame is centred vertically on a height of messageHeight + 10, so it grows from
            // the middle as update raises messageHeight. The text waits for messageReady so it
            // never shows in a half-open box.
            GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - (messageHeight + 10)) / 2, GameScreen.screenWidth - 1, messageHeight + 10, (byte)0);
            if(messageReady)
                graphics.drawString(dialogText, (GameScreen.screenWidth - GameScreen.font.stringWidth(dialogText)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
        }
    }

    /**
     * Paints the game menu. menuState 5 is the full-screen help page; every other state shows a
     * five-row window over 12 labels, with the sound selector (state 4) or a confirmation line
     * (states 1 to 3) drawn over it.
     */
    private void paintMenu(Graphics graphics)
    {
        if(menuState == 5)
        {
            GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight, (byte)0);
            if(GameScreen.textLines != null)
            {
                int lineY = 20;
                // Shows up to 10 wrapped help lines starting at menuPos, each fontHeight + 1 below
                // the last, and stops at the end of the list.
                for(int i = 0; i < 10 && menuPos + i < GameScreen.textLines.size(); i++)
                {
                    graphics.drawString((String)GameScreen.textLines.elementAt(menuPos + i), 18, lineY, 0);
                    lineY += GameScreen.fontHeight + 1;
                }

            }
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 0, GameScreen.screenHeight - 14, 14, 14, 0);
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, GameScreen.screenWidth - 14, GameScreen.screenHeight - 14, 14, 14, 1);
        } else
        {
            String[] labels = {
                "\u8FDB\u5165\u573A\u666F", "\u6574\u7406\u961F\u4F0D", "\u62DB\u52DF\u65B0\u4EBA", "\u590D\u6D3B\u4EBA\u7269", "\u6E38\u620F\u79D8\u7C4D", "\u7269\u54C1\u5546\u5E97", "\u4FDD\u5B58\u8FDB\u5EA6", "\u8BFB\u53D6\u8FDB\u5EA6", "\u6E38\u620F\u58F0\u97F3", "\u6E38\u620F\u5E2E\u52A9",
                "\u8FD4\u56DE\u6807\u9898", "\u66F4\u591A\u6E38\u620F"
            };
            // The panel is four characters wide plus 28 px of margin and five rows tall, which
            // fits labels of four characters.
            int width = 28 + GameScreen.charWidth * 4;
            int height = 19 + GameScreen.fontHeight * 5;
            int x = 0;
            byte y = 0;
            GameMidlet.drawCornerFrame(graphics, x, y, width, height, (byte)0);
            for(byte row = 0; row < 5; row++)
            {
                // Row changeyJing is the highlighted row, and the label index is row + menuOffset,
                // so menuOffset 7 with row 4 shows label 11, the last one. The highlighted label
                // gets a green copy shifted 2 px right and 1 px down, then white text over it; the
                // other rows are green.
                if(row == changeyJing)
                {
                    graphics.setColor(0x345436);
                    graphics.drawString(labels[row + menuOffset], x + (width - GameScreen.font.stringWidth(labels[row + menuOffset])) / 2 + 2, y + 8 + (GameScreen.fontHeight + 1) * row, 0);
                    graphics.setColor(0xffffff);
                    graphics.drawString(labels[row + menuOffset], x + (width - GameScreen.font.stringWidth(labels[row + menuOffset])) / 2, y + 7 + (GameScreen.fontHeight + 1) * row, 0);
                } else
                {
                    graphics.setColor(0x345436);
                }
                graphics.drawString(labels[row + menuOffset], x + (width - GameScreen.font.stringWidth(labels[row + menuOffset])) / 2, y + 7 + (GameScreen.fontHeight + 1) * row, 0);
            }

            // The scroll bar shows position changeyJing + menuOffset out of 12 labels.
            GameScreen2.drawScrollBar(graphics, (x + width) - 8, y + 10, height - 20, changeyJing + menuOffset, 12);
            if(menuState == 4)
                paintSoundOption(graphics);
            if(menuState == 1 || menuState == 2 || menuState == 3)
            {
                // State 1 is set by menu index 10, state 2 by the save row when a save exists, and
                // state 3 by the load row. Each shows dialogText in a one-line box centred on the
                // screen.
                GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte)0);
                graphics.drawString(dialogText, (GameScreen.screenWidth - GameScreen.font.stringWidth(dialogText)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
            }
        }
    }

    /**
     * A centred box holding a heading and two options, on above off. The current soundChoice is
     * drawn again in white, 2 px left and 2 px up from its plain copy.
     */
    private void paintSoundOption(Graphics graphics)
    {
        int width = 20 + GameScreen.charWidth * 4;
        int height = 22 + GameScreen.fontHeight * 3;
        int x = (GameScreen.screenWidth - width) / 2;
        int y = (GameScreen.screenHeight - height) / 2;
        GameMidlet.drawCornerFrame(graphics, x, y, width, height, (byte)0);
        graphics.drawString("\u5F00", (GameScreen.screenWidth - GameScreen.charWidth) / 2 + 1, y + 11 + (GameScreen.fontHeight + 1), 0);
        graphics.drawString("\u5173", (GameScreen.screenWidth - GameScreen.charWidth) / 2 + 1, y + 11 + (GameScreen.fontHeight + 1) * 2, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("\u58F0\u97F3", (GameScreen.screenWidth - GameScreen.charWidth * 2) / 2, y + 10, 0);
        if(soundChoice == 0)
            graphics.drawString("\u5F00", (GameScreen.screenWidth - GameScreen.charWidth) / 2 - 1, (y + 9) + (GameScreen.fontHeight + 1), 0);
        else
            graphics.drawString("\u5173", (GameScreen.screenWidth - GameScreen.charWidth) / 2 - 1, (y + 9) + (GameScreen.fontHeight + 1) * 2, 0);
    }

    /**
     * Handles keys while the game menu is open, by menuState: 0 moves through and activates the 12
     * rows, 1 to 3 wait for confirm or back, 4 toggles sound and 5 scrolls help. Back in any
     * sub-state returns to state 0; back in state 0 closes the menu.
     */
    private void handleMenuKey()
    {
        switch(menuState)
        {
        case 0:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                // Up on the top row scrolls the window instead; up on label 0 wraps to the last
                // label by setting menuOffset 7 and row 4.
                if(changeyJing == 0)
                    if(menuOffset == 0)
                    {
                        menuOffset = 7;
                        changeyJing = 4;
                    } else
                    {
                        menuOffset--;
                    }
                else
                    changeyJing--;
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                // Down mirrors up: moving past label 11 wraps to offset 0 and row 0.
                if(changeyJing == 4)
                    if(menuOffset == 7)
                    {
                        menuOffset = 0;
                        changeyJing = 0;
                    } else
                    {
                        menuOffset++;
                    }
                else
                    changeyJing++;
                clearKeys();
            }
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                // The label index picks the action. Rows that leave the scene set
                // gameScreen.selection and pendingAction 11, and onEnter tests the same selection
                // values to decide whether to keep the map.
                switch(changeyJing + menuOffset)
                {
                case 0:
                    // Picks the stage for the current city. Example: with the cursor on city 8,
                    // stageForCity gives 3, and resolveStage turns it into 15 if eventFlags holds
                    // "12" (removing that flag) or keeps 3 otherwise. State 5 then drops the map
                    // art and starts runScript at phase 0 with fresh parse positions.
                    screenState = 5;
                    mapLoad = resolveStage(stageForCity(cursorCity));
                    parsePos = 0;
                    parseEnd = 0;
                    menuOpen = false;
                    break;

                case 1:
                    gameScreen.selection = 0;
                    gameScreen.pendingAction = 11;
                    break;

                case 2:
                    gameScreen.selection = 10;
                    gameScreen.pendingAction = 11;
                    break;

                case 3:
                    // Reviving needs at least one fallen member; otherwise only a message is
                    // shown.
                    if(GameState.fallenCount == 0)
                    {
                        dialogText = "\u6CA1\u6709\u53EF\u4EE5\u590D\u6D3B\u7684\u4EBA\u7269";
                        messageShown = true;
                    } else
                    {
                        gameScreen.selection = 13;
                        gameScreen.pendingAction = 11;
                    }
                    break;

                case 4:
                    // Closes the menu and opens the info panel with its first row selected;
                    // updateMap sends keys there while infoOpen is set.
                    menuOpen = false;
                    menuState = 0;
                    infoOpen = true;
                    changeyJing = 0;
                    break;

                case 5:
                    gameScreen.selection = 11;
                    gameScreen.pendingAction = 11;
                    break;

                case 6:
                    // readType 0 means no save exists, so the game is saved at once. Any other
                    // type asks first through menuState 2, which saves on confirm.
                    store = new RecordStorage();
                    if(store.readType() == 0)
                    {
                        store.saveGame();
                        menuState = 0;
                        dialogText = "\u5B58\u50A8\u5B8C\u6BD5";
                        messageShown = true;
                    } else
                    {
                        menuState = 2;
                        dialogText = "\u5B58\u50A8\u5C06\u8986\u76D6\u4EE5\u524D\u7684\u7EAA\u5F55";
                    }
                    store = null;
                    break;

                case 7:
                    store = new RecordStorage();
                    // The save type is kept because menuState 3 needs it to choose between a
                    // map-only load and a battle resume.
                    saveType = (byte)store.readType();
                    if(saveType == 0)
                    {
                        dialogText = "\u6CA1\u6709\u7EAA\u5F55";
                        messageShown = true;
                    } else
                    {
                        menuState = 3;
                        dialogText = "\u662F\u5426\u8BFB\u53D6\u8FDB\u5EA6\uFF1F";
                    }
                    store = null;
                    break;

                case 8:
                    // The selector starts on the current setting: 0 for on, 1 for off.
                    menuState = 4;
                    if(gameScreen.midlet.soundOn)
                        soundChoice = 0;
                    else
                        soundChoice = 1;
                    break;

                case 9:
                    // The help text is wrapped at 146 px into GameScreen.textLines, a list also
                    // used by the prompt box, and shown from its first line.
                    menuPos = 0;
                    gameScreen.inputText = "\u6E38\u620F\u63A7\u5236:&\u4E0A\u952E 2\u952E:\u65B9\u5411\u4E0A&\u4E0B\u952E 8\u952E:\u65B9\u5411\u4E0B&\u5DE6\u952E 4\u952E:\u65B9\u5411\u5DE6&\u53F3\u952E 6\u952E:\u65B9\u5411\u53F3&\u4E2D\u952E 5\u952E:\u786E\u5B9A&\u53F3\u8F6F\u952E:\u53D6\u6D88/\u8D2D\u4E70\u83DC\u5355&* \u952E:\u5207\u6362\u672A\u79FB\u52A8\u7684\u89D2\u8272";
                    GameScreen.textLines = GameMidlet.wrapText(gameScreen.inputText, 146, GameScreen.font);
                    menuState = 5;
                    break;

                case 10:
                    // State 1 asks first; confirming there sets pendingAction 1 for the host to
                    // act on.
                    menuState = 1;
                    dialogText = "\u662F\u5426\u8FD4\u56DE\u6807\u9898\uFF1F";
                    break;

                case 11:
                    try {
                        // If the platform refuses the request, nothing happens and the menu stays
                        // open.
                        gameScreen.midlet.platformRequest("http://wap.example");
                        break;
                    } catch (ConnectionNotFoundException e) {
                        break;
                    }

                }
                clearKeys();
            }
            // Back closes the menu without changing menuOffset or changeyJing; updateMap resets
            // both when the menu is next opened.
            if(KEY_LIST[1] > 0)
            {
                menuOpen = false;
                clearKeys();
            }
            break;

        case 1:
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                // Confirm passes the choice to the host through pendingAction 1; this class does
                // not leave the menu itself.
                gameScreen.pendingAction = 1;
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                menuState = 0;
                clearKeys();
            }
            break;

        case 2:
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                // Overwrite confirmed: the game is saved and the completion message is shown, and
                // that message takes input until it is dismissed.
                store = new RecordStorage();
                store.saveGame();
                store = null;
                menuState = 0;
                dialogText = "\u5B58\u50A8\u5B8C\u6BD5";
                messageShown = true;
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                menuState = 0;
                clearKeys();
            }
            break;

        case 3:
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                store = new RecordStorage();
                // Save type 1 restores map progress only. Any other type resumes a battle, so
                // resumePending and loadedFromSave are set before loadGame and pendingAction 10 switches
                // screens.
                if(saveType == 1)
                {
                    // A map-only load reads the player data and then moves the cursor straight to
                    // cityId, with no animation.
                    store.loadPlayer();
                    placeAt(cityId);//普通读取
                    store = null;
                    dialogText = "\u8BFB\u53D6\u5B8C\u6BD5";
                    messageShown = true;
                    menuState = 0;
                } else
                {
                    GameScreen.resumePending = true;
                    GameState.loadedFromSave = true;//战斗读取
                    store.loadGame();
                    gameScreen.pendingAction = 10;
                    menuOpen = false;
                }
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                menuState = 0;
                clearKeys();
            }
            break;

        case 4:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                // There are only two options, so up and down both just toggle.
                if(soundChoice == 0)
                    soundChoice = 1;
                else
                    soundChoice = 0;
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                if(soundChoice == 0)
                    soundChoice = 1;
                else
                    soundChoice = 0;
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                menuState = 0;
                clearKeys();
            }
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                // Confirm writes the choice into the midlet's soundOn flag and returns to the
                // menu; back returns without writing it.
                switch(soundChoice)
                {
                case 0:
                    gameScreen.midlet.soundOn = true;
                    break;

                case 1:
                    gameScreen.midlet.soundOn = false;
                    break;
                }
                menuState = 0;
                clearKeys();
            }
            break;

        case 5:
            // Down steps one line and wraps from the last line to the first, so the window can
            // start on any line, even when fewer than 10 lines are left to show.
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                if(GameScreen.textLines != null)
                {
                    menuPos++;
                    if(menuPos >= GameScreen.textLines.size())
                        menuPos = 0;
                }
                clearKeys();
            }
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                if(GameScreen.textLines != null)
                {
                    menuPos--;
                    if(menuPos < 0)
                        menuPos = GameScreen.textLines.size() - 1;
                }
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                // Closing help clears the shared text list and the input text before returning to
                // the menu.
                menuState = 0;
                GameScreen.textLines = null;
                gameScreen.inputText = "";
                clearKeys();
            }
            // Confirm on the help page scrolls back one line, the same as the up keys.
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                if(GameScreen.textLines != null)
                {
                    menuPos--;
                    if(menuPos < 0)
                        menuPos = GameScreen.textLines.size() - 1;
                }
                clearKeys();
            }
            break;
        }
    }

    /**
     * Drops all image caches, the back buffer and the node table, then asks the VM to collect
     * them. onEnter rebuilds the arrays and the buffer, but the map art comes back only on the
     * onEnter and update paths that load it.
     */
    public void releaseResources()//释放
    {
        hatImages = null;
        backImages = null;
        eyeImages = null;
        noseImages = null;
        hairImages = null;
        accessoryImages = null;
        clothImages = null;
        beardImages = null;
        backBuffer = null;
        tileImages = null;
        tileSheetFlags = null;
        nodePositions = null;
        worldMap = null;
        selectIcon = null;
        pointerIcon = null;
        System.gc();
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    /**
     * frameCounter cycles 0 to 24 and drives all blinking (%6 or %8) and the typing pace. An open
     * message takes all input first, then the prompt, then the current screen state.
     */
    public void update()
    {
        // frameCounter is a byte, and wrapping it at 24 keeps it well inside that range.
        if(frameCounter < 24)
            frameCounter++;
        else
            frameCounter = 0;
        if(messageShown)
            if(messageHeight >= GameScreen.fontHeight + 10)
            {
                messageReady = true;
                // Confirm and back both close the message. Because an open message takes every
                // update, anything queued behind it, such as the next promptState, runs only after
                // the player closes it.
                if(KEY_LIST[18] > 0 || KEY_LIST[0] > 0 || KEY_LIST[11] > 0)
                {
                    messageShown = false;
                    messageReady = false;
                    messageHeight = -20;
                    clearKeys();
                }
                if(KEY_LIST[1] > 0)
                {
                    messageShown = false;
                    messageReady = false;
                    messageHeight = -20;
                    clearKeys();
                }
            } else
            {
                // The box grows 7 px per frame and clamps at full height. With fontHeight 16 the
                // steps are -13, -6, 1, 8, 15, 22, then 29 clamped to 26, so the box opens in
                // seven frames and accepts keys from then on.
                messageHeight += 7;
                if(messageHeight >= GameScreen.fontHeight + 10)
                    messageHeight = GameScreen.fontHeight + 10;
            }
        else
        if(promptOpen)
        {
            updatePrompt();
        } else
        {
            switch(screenState)
            {
            case 0:
                updateMap();
                break;

            case 1:
            case 2:
                runScript();
                break;

            case 4:
                // State 4, set by onEnter or by nextStage -1, reloads the map art here before the
                // map is drawn again.
                worldMap = GameMidlet.loadResourceImage(worldMap, "/wordmap.png");
                selectIcon = GameMidlet.loadResourceImage(selectIcon, "/wordselect.png");
                pointerIcon = GameMidlet.loadResourceImage(pointerIcon, "/8.png");
                screenState = 0;
                break;

            case 5:
                // State 5 frees the map art before a script loads its own tiles and portraits;
                // state 1 then sends the next update to runScript.
                worldMap = null;
                selectIcon = null;
                pointerIcon = null;
                screenState = 1;
                break;
            }
        }
    }

    /**
     * Marks all 20 slots as released. Handlers call this right after acting so a held key does not
     * repeat the action on the next frame, and it also discards any other key pressed in the same
     * frame.
     */
    public void clearKeys()
    {
        for(byte i = 0; i <= 19; i++)
            KEY_LIST[i] = -1;

    }

    /**
     * fadeState 0 (from /stageout) wipes the baked map in and then holds it with the stage title
     * at state 2. fadeState 1 (from /stagefade) wipes the map out and ends at -1, where nothing is
     * drawn. Each finished wipe clears busy, so runScript phase 3 can read the next line.
     */
    void paintIntroFade(Graphics graphics)
    {
        switch(fadeState)
        {
        case 0:
            if(paintImageWipe(graphics, backBuffer, 20, 0, 0, true, (byte)10))
            {
                fadeState = 2;
                wipeProgress = 0;
                busy = false;
            }
            break;

        case 1:
            if(paintImageWipe(graphics, backBuffer, 20, 0, 0, false, (byte)10))
            {
                fadeState = -1;
                wipeProgress = 0;
                busy = false;
            }
            break;

        case 2:
            graphics.drawImage(backBuffer, 0, 0, 0);
            // The title box fits the title: its width is the title's pixel width plus 20.
            GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.font.stringWidth(stageTitle) + 20, GameScreen.fontHeight + 20, (byte)2);
            graphics.setColor(0x345436);
            graphics.drawString(stageTitle, 10, 10, 0);
            break;
        }
    }

    /**
     * Draws the back layers first: the outer loop runs from actorMax + 1 down to 0, so layer 0 is
     * painted last. Portraits sit above the speech box at the actor's xPercent of the screen width
     * plus offsetX; on a 320-pixel-high screen with fontHeight 16 the top is 106 * 2 - 66 - 16 =
     * 130. State 0 wipes a portrait in to state 2, state 1 wipes it out to -1, and -1 is not
     * drawn.
     */
    void paintActors(Graphics graphics)//人物绘制
    {
        // 每一层只画第一个处于该层的人物
        for(byte layer = (byte)(actorMax + 1); layer >= 0; layer--)
        {
            for(byte i = 0; i <= actorMax; i++)
            {
                if(actors[i].layer != layer)
                    continue;
                switch(actors[i].state)
                {
                case 0:
                    // All wipes step the one wipeProgress field. Finishing a wipe resets it to 0
                    // and clears busy for runScript phase 3.
                    if(paintActorWipe(graphics, i, 10, (GameScreen.screenWidth * actors[i].xPercent) / 100 + actors[i].offsetX, (GameScreen.screenHeight / 3) * 2 - 66 - GameScreen.fontHeight, true, (byte)5))
                    {
                        actors[i].state = 2;
                        wipeProgress = 0;
                        busy = false;
                    }
                    break;

                case 1:
                    if(paintActorWipe(graphics, i, 10, (GameScreen.screenWidth * actors[i].xPercent) / 100 + actors[i].offsetX, (GameScreen.screenHeight / 3) * 2 - 66 - GameScreen.fontHeight, false, (byte)5))
                    {
                        actors[i].state = -1;
                        wipeProgress = 0;
                        busy = false;
                    }
                    break;

                case 2:
                    // Only a fully shown portrait uses offsetY; offsetX, which shaking changes,
                    // applies in every state.
                    paintActor(graphics, i, (GameScreen.screenWidth * actors[i].xPercent) / 100 + actors[i].offsetX, ((GameScreen.screenHeight / 3) * 2 - 66 - GameScreen.fontHeight) + actors[i].offsetY);
                    break;
                }
                break;
            }

        }

    }

    /**
     * The choice box is three quarters of the screen wide and fontHeight + 1 per option plus 20 px
     * tall, placed 35 px from the top; on a 240-pixel-wide screen it is 180 wide at x 30. It is
     * drawn only in phases 3 and 8, and only while choiceBoxState is not -1.
     */
    void paintChoices(Graphics graphics)
    {
        if((scriptPhase == 8 || scriptPhase == 3) && choiceBoxState != -1)
        {
            int width = GameScreen.screenWidth - GameScreen.screenWidth / 4;
            int height = (menuMax + 1) * (GameScreen.fontHeight + 1) + 20;
            int x = (GameScreen.screenWidth - width) / 2;
            int y = 35;
            switch(choiceBoxState)
            {
            case 0:
                if(paintWipeRect(graphics, width, height, 20, x, y, true, (byte)10))
                {
                    // Finishing the wipe-in leaves busy alone, because phase 8 reads keys without
                    // waiting on it.
                    choiceBoxState = 2;
                    wipeProgress = 0;
                }
                break;

            case 1:
                if(paintWipeRect(graphics, width, height, 20, x, y, false, (byte)10))
                {
                    // The wipe-out removes the box and clears busy, which lets phase 3 go on to
                    // the next script line.
                    choiceBoxState = -1;
                    busy = false;
                    wipeProgress = 0;
                }
                break;

            case 2:
                GameMidlet.drawCornerFrame(graphics, x, y, width, height, (byte)0);
                for(byte row = 0; row <= menuMax; row++)
                    if(row == menuOffset)
                    {
                        graphics.setColor(0x345436);
                        graphics.drawString(menuTitles[row], x + 22, (y + 12) + row * (GameScreen.fontHeight + 1), 0);
                        graphics.setColor(0xffffff);
                        graphics.drawString(menuTitles[row], x + 20, (y + 10) + row * (GameScreen.fontHeight + 1), 0);
                    } else
                    {
                        graphics.setColor(0x345436);
                        graphics.drawString(menuTitles[row], x + 20, (y + 10) + row * (GameScreen.fontHeight + 1), 0);
                    }

                // The cursor arrow shifts 2 px right for 3 of every 6 frames, which makes it
                // blink.
                if(frameCounter % 6 < 3)
                    GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, x + 2, (y + 10) + menuOffset * (GameScreen.fontHeight + 1), (byte)0);
                else
                    GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, x + 4, (y + 10) + menuOffset * (GameScreen.fontHeight + 1), (byte)0);
                break;
            }
        }
    }

    /**
     * The speech frame covers the bottom third of the screen, 5 px in from each side. During phase
     * 5 a name tag sits above it at the speaker's xPercent; with a 240-pixel width and xPercent 50
     * the tag box starts at x = 5 + 120 - 3 = 122, 3 px left of the name text.
     */
    void paintSpeechBox(Graphics graphics)
    {
        GameMidlet.drawCornerFrame(graphics, 5, ((GameScreen.screenHeight / 3) * 2) - 5, GameScreen.screenWidth - 10, GameScreen.screenHeight / 3, (byte)2);
        if(scriptPhase == 5)
        {
            int tagX = 5 + (GameScreen.screenWidth * actors[currentActor].xPercent) / 100 - 3;
            int tagY = ((GameScreen.screenHeight / 3) * 2) - 11 - GameScreen.fontHeight;
            GameMidlet.drawPlainBox(graphics, tagX, tagY, GameScreen.font.stringWidth(actors[currentActor].label) + 6, GameScreen.fontHeight + 6);
            graphics.setColor(0);
            graphics.drawString(actors[currentActor].label, 5 + (GameScreen.screenWidth * actors[currentActor].xPercent) / 100, ((GameScreen.screenHeight / 3) * 2) - 8 - GameScreen.fontHeight, 0);
            paintSpeechText(graphics, (GameScreen.screenHeight / 3) * 2 + 2);
        }
    }

    /**
     * Wipes a frame in (wipeIn true) or out in vertical strips stripWidth pixels wide. Each frame
     * wipeProgress grows by stripWidth / steps, so stripWidth 20 and steps 10 take 10 frames at 2
     * pixels each. The method returns true once the strip is full, and the caller must reset
     * wipeProgress. direction is always 0, so only the vertical-strip branches run.
     */
    boolean paintWipeRect(Graphics graphics, int width, int height, int stripWidth, int x, int y, boolean wipeIn, byte steps)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int direction = 0;
        int stripCount;
        // The strips cover the width, with one more for the remainder: width 180 with strip width
        // 20 gives 10, and the inclusive loop below makes 11 passes.
        if(direction == 0)
            stripCount = width / stripWidth + 1;
        else
            stripCount = height / stripWidth + 1;
        for(byte strip = 0; strip <= stripCount; strip++)
        {
            // A wipe-in shows the first wipeProgress pixels of each strip. A wipe-out hides them
            // and shows only the last stripWidth - wipeProgress pixels, which shrink to nothing.
            if(wipeIn)
            {
                if(direction == 0)
                    graphics.setClip(x + strip * stripWidth, y, wipeProgress, height);
                else
                    graphics.setClip(x, y + strip * stripWidth, width, wipeProgress);
            } else
            if(direction == 0)
                graphics.setClip((x + strip * stripWidth) + wipeProgress, y, stripWidth - wipeProgress, height);
            else
                graphics.setClip(x, (y + strip * stripWidth) + wipeProgress, width, stripWidth - wipeProgress);
            // The whole frame is drawn again for each strip, each time clipped to that strip.
            GameMidlet.drawCornerFrame(graphics, x, y, width, height, (byte)0);
        }

        wipeProgress += stripWidth / steps;
        // The progress is clamped so it ends exactly at stripWidth, which makes the equality check in the
        // return reliable.
        if(wipeProgress > stripWidth)
            wipeProgress = (byte)stripWidth;
        // Restores the caller's clip, so the strip clips do not cut off later drawing.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return wipeProgress == stripWidth;
    }

    /**
     * Same strip wipe as paintWipeRect, but it draws an image at (x, y).
     */
    boolean paintImageWipe(Graphics graphics, Image image, int stripWidth, int x, int y, boolean wipeIn, byte steps)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The strip count follows the image width: a 240-pixel back buffer with strip width 20
        // gives 13, plus the extra pass.
        int width = image.getWidth();
        int height = image.getHeight();
        int direction = 0;
        int stripCount;
        if(direction == 0)
            stripCount = width / stripWidth + 1;
        else
            stripCount = height / stripWidth + 1;
        for(byte strip = 0; strip <= stripCount; strip++)
        {
            if(wipeIn)
            {
                if(direction == 0)
                    graphics.setClip(x + strip * stripWidth, y, wipeProgress, height);
                else
                    graphics.setClip(x, y + strip * stripWidth, width, wipeProgress);
            } else
            if(direction == 0)
                graphics.setClip((x + strip * stripWidth) + wipeProgress, y, stripWidth - wipeProgress, height);
            else
                graphics.setClip(x, (y + strip * stripWidth) + wipeProgress, width, stripWidth - wipeProgress);
            graphics.drawImage(image, x, y, 0);
        }

        wipeProgress += stripWidth / steps;
        if(wipeProgress > stripWidth)
            wipeProgress = (byte)stripWidth;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return wipeProgress == stripWidth;
    }

    /**
     * Strip wipe over a fixed 51 by 58 portrait box. paintActors calls it with strip width 10 and
     * 5 steps, so each frame adds 2 px and a wipe takes 5 frames, each with 6 + 1 strip passes.
     */
    boolean paintActorWipe(Graphics graphics, byte actor, int stripWidth, int x, int y, boolean wipeIn, byte steps)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int width = 51;
        int height = 58;
        int direction = 0;
        int stripCount;
        if(direction == 0)
            stripCount = width / stripWidth + 1;
        else
            stripCount = height / stripWidth + 1;
        for(byte strip = 0; strip <= stripCount; strip++)
        {
            if(wipeIn)
            {
                if(direction == 0)
                    graphics.setClip(x + strip * stripWidth, y, wipeProgress, height);
                else
                    graphics.setClip(x, y + strip * stripWidth, width, wipeProgress);
            } else
            if(direction == 0)
                graphics.setClip((x + strip * stripWidth) + wipeProgress, y, stripWidth - wipeProgress, height);
            else
                graphics.setClip(x, (y + strip * stripWidth) + wipeProgress, width, stripWidth - wipeProgress);
            paintActor(graphics, actor, x, y);
        }

        wipeProgress += stripWidth / steps;
        if(wipeProgress > stripWidth)
            wipeProgress = (byte)stripWidth;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return wipeProgress == stripWidth;
    }

    /**
     * Drives the cutscene as a state machine over scriptPhase: 0 parses the script header, 1 loads
     * map and actor art, 2 runs one script line, 3 waits until busy is cleared, 4 steps move and
     * shake timers, 5 types out speech, 6 tears down and picks the next stage, 7 parses a choice
     * menu, and 8 waits for a choice. It is called once per frame from update().
     */
    void runScript()//执行剧情脚本
    {
        String line;
        switch(scriptPhase)
        {
        case 0:
            // Phase 0 loads "/s/<mapLoad>.spr" and reads the header fields in a fixed order, each
            // value ending where the next tag begins: /stagefile= with /x= and /y= on one line,
            // then /stage=, /total=, and one /man= line per actor. The numbers added to parsePos
            // are the tag lengths, such as 11 for "/stagefile=" and 3 for "/x=", so every tag must
            // be present and in this order.
            loadScript("/s/" + mapLoad + ".spr");
            parsePos = scriptText.indexOf("/stagefile=", parsePos);
            parseEnd = scriptText.indexOf("/x=", parsePos);
            stageFile = scriptText.substring(parsePos + 11, parseEnd);
            parsePos = parseEnd;
            parseEnd = scriptText.indexOf("/y=", parsePos);
            // viewX and viewY are the map tile the cutscene view centres on. They are stored as
            // bytes, so they must stay below 128.
            viewX = (byte)Integer.parseInt(scriptText.substring(parsePos + 3, parseEnd));
            parsePos = parseEnd;
            parseEnd = scriptText.indexOf("\r\n", parsePos);
            viewY = (byte)Integer.parseInt(scriptText.substring(parsePos + 3, parseEnd));
            parsePos = parseEnd;
            parsePos = scriptText.indexOf("/stage=", parsePos);
            parseEnd = scriptText.indexOf("\r\n", parsePos);
            stageTitle = scriptText.substring(parsePos + 7, parseEnd);
            parsePos = parseEnd;
            parsePos = scriptText.indexOf("/total=", parsePos);//过场人物的最大序号
            parseEnd = scriptText.indexOf("\r\n", parsePos);
            actorMax = (byte)Integer.parseInt(scriptText.substring(parsePos + 7, parseEnd));
            parsePos = parseEnd;
            // /total= holds the highest actor index, not the count: /total=2 makes three actors.
            actors = new Actor[actorMax + 1];
            for(byte i = 0; i <= actorMax; i++)
            {
                actors[i] = new Actor();
                parsePos = scriptText.indexOf("/man=", parsePos);
                parseEnd = scriptText.indexOf("/dir=", parsePos);
                actors[i].spriteId = (byte)Integer.parseInt(scriptText.substring(parsePos + 5, parseEnd));
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("/name=", parsePos);
                // Only a /dir= value ending in "right" changes facing, setting it to 0; any other
                // value leaves the Actor's default.
                if(scriptText.substring(parsePos + 5, parseEnd).endsWith("right"))
                    actors[i].facing = 0;
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("/pos=", parsePos);
                actors[i].label = scriptText.substring(parsePos + 6, parseEnd);
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("/posHight=", parsePos);
                actors[i].xPercent = (byte)Integer.parseInt(scriptText.substring(parsePos + 5, parseEnd));
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("/layer=", parsePos);
                // Script commands in phase 2 set these fields too.
                actors[i].posHeight = (byte)Integer.parseInt(scriptText.substring(parsePos + 10, parseEnd));
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("/face=", parsePos);
                // layer is the draw layer paintActors sorts on. Layer 0 is drawn last, so it
                // appears on top.
                actors[i].layer = (byte)Integer.parseInt(scriptText.substring(parsePos + 7, parseEnd));
                parsePos = parseEnd;
                parseEnd = scriptText.indexOf("\r\n", parsePos);
                actors[i].face = (byte)Integer.parseInt(scriptText.substring(parsePos + 6, parseEnd));
                parsePos = parseEnd;
            }

            scriptPhase++;
            // Skips past "/start\r\n" (8 characters), so parsePos points at the first command line
            // for phase 2.
            parsePos = scriptText.indexOf("/start\r\n", parsePos) + 8;
            break;

        case 1:
            // Phase 1 loads art between progress updates. When needsMapLoad is set, it reads the
            // map from "/m" + stageFile, loads the flagged tile sheets, bakes the view into
            // backBuffer and frees sheets 0 to 17, since later drawing uses only the buffer.
            // Portraits load every time. needsMapLoad is then cleared, so later scripts in the
            // same visit reuse the baked map until resolveStage, phase 6 or onEnter set it again.
            requestLoadStep(2);
            if(needsMapLoad)
                loadMapData("/m" + stageFile);
            requestLoadStep(4);
            if(needsMapLoad)
                loadMapImages();
            requestLoadStep(6);
            if(needsMapLoad)
                drawMapTiles();
            requestLoadStep(8);
            if(needsMapLoad)
            {
                for(byte i = 0; i < 18; i++)
                    if(tileSheetFlags[i] != -1)
                        tileImages[i] = null;
            }
            requestLoadStep(10);
            loadActorParts();
            requestLoadStep(12);
            // Steps 14 to 124 only advance the loading display; nothing is loaded between them.
            for(byte step = 14; step <= 124; step += 2)
                requestLoadStep(step);

            if(needsMapLoad)
                gameScreen.returnToScene();
            needsMapLoad = false;
            scriptPhase++;
            // State 2 lets drawScreen paint the cutscene from the next frame on.
            screenState = 2;
            break;

        case 2: //逐行执行脚本命令
            // The search starts at parsePos + 1, so a line that begins with "\r\n" is not treated
            // as empty. line includes the trailing "\r\n", which the exact equals checks below rely
            // on.
            parseEnd = scriptText.indexOf("\r\n", parsePos + 1);
            line = scriptText.substring(parsePos, parseEnd + 2);
            // /end moves to phase 6, which tears down and picks what follows. /stageout and
            // /stagefade start the map wipe and wait in phase 3 until paintIntroFade clears busy.
            if(line.equals("/end\r\n"))
                scriptPhase = 6;
            else
            if(line.equals("/stageout\r\n"))
            {
                fadeState = 0;
                scriptPhase = 3;
                busy = true;
            } else
            if(line.equals("/stagefade\r\n"))
            {
                fadeState = 1;
                scriptPhase = 3;
                busy = true;
            } else
            if(line.substring(0, 5).equals("/man="))
            {
                int end;
                // One line may hold several "/man=" groups. Each sets currentActor, and the inner loop
                // applies the flags that follow to that actor.
                for(int manFrom = 0; line.indexOf("/man=", manFrom) != -1; manFrom = end)
                {
                    int manPos = line.indexOf("/man=", manFrom);
                    end = line.indexOf("/", manPos + 2);
                    // The actor index runs from just after "/man=" to the next slash, so
                    // "/man=1/say=..." sets currentActor to 1. It must lie between 0 and actorMax.
                    currentActor = (byte)Integer.parseInt(line.substring(manPos + 5, end));
                    for(int flagFrom = end; line.indexOf("/", flagFrom + 2) != -1 || line.indexOf("/", flagFrom + 2) == -1 && line.indexOf("\r\n", flagFrom + 2) != -1; flagFrom = end)
                    {
                        // These checks look for the first flag anywhere from flagFrom onward, in fixed
                        // priority order rather than line order, and each branch moves end past the
                        // flag it handled.
                        if(line.indexOf("/out", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/out", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            // /out sets state 0, which paintActors wipes in until the portrait is
                            // fully shown; /fade sets state 1, which wipes the portrait out and
                            // hides it. Both wait in phase 3.
                            actors[currentActor].state = 0;
                            scriptPhase = 3;
                        } else
                        if(line.indexOf("/fade", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/fade", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].state = 1;
                            scriptPhase = 3;
                        } else
                        if(line.indexOf("/say=", flagFrom) != -1)
                        {
                            // "/say=" is searched from the start of the line, not from flagFrom, so only
                            // the first speech on a line is used. Its text runs to the line end.
                            int flagPos = line.indexOf("/say=");
                            end = line.indexOf("\r\n", flagPos + 2);
                            // Speech starts phase 5 with an empty page. The speaker's layer is
                            // swapped with savedFace, which is 0 between speeches, so the speaker
                            // moves to layer 0 and is drawn on top; phase 5 swaps it back.
                            // Example: a speaker on layer 3 becomes layer 0 with savedFace 3, and
                            // returns to layer 3 when the speech is dismissed.
                            actors[currentActor].speech = line.substring(flagPos + 5, end);
                            dialogLines = GameMidlet.wrapText(actors[currentActor].speech, GameScreen.contentWidth, GameScreen.font);
                            scriptPhase = 5;
                            pageStart = 0;
                            shownChars = 0;
                            byte face = actors[currentActor].layer;
                            actors[currentActor].layer = savedFace;
                            savedFace = face;
                        } else
                        if(line.indexOf("/pos=", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/pos=", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].xPercent = (byte)Integer.parseInt(line.substring(flagPos + 5, end));
                        } else
                        if(line.indexOf("/shake", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/shake", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            // A shake lasts 10 frames of phase 4.
                            actors[currentActor].shakeTimer = 10;
                            scriptPhase = 4;
                        } else
                        if(line.indexOf("/movel=", flagFrom) != -1)
                        {//左右移动
                            int flagPos = line.indexOf("/movel=", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            // /movel=N moves the actor left by 2 percent of the screen width per
                            // frame for N frames, so /movel=5 lowers xPercent by 10; /mover= moves
                            // right the same way.
                            actors[currentActor].moveLeftTimer = (byte)Integer.parseInt(line.substring(flagPos + 7, end));
                            scriptPhase = 4;
                        } else
                        if(line.indexOf("/mover=", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/mover=", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].moveRightTimer = (byte)Integer.parseInt(line.substring(flagPos + 7, end));
                            scriptPhase = 4;
                        } else
                        if(line.indexOf("/posHight=", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/posHight=", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].posHeight = (byte)Integer.parseInt(line.substring(flagPos + 10, end));
                        } else
                        if(line.indexOf("/face=", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/face=", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].face = (byte)Integer.parseInt(line.substring(flagPos + 6, end));
                        } else
                        if(line.indexOf("/name=", flagFrom) != -1)
                        {
                            int flagPos = line.indexOf("/name", flagFrom);
                            end = line.indexOf("/", flagPos + 2);
                            if(end == -1)
                                end = line.indexOf("\r\n", flagPos);
                            actors[currentActor].label = line.substring(flagPos + 6, end);
                        }
                    }

                }

                // busy is raised for every /man= line. Wipes, phase 4 and phase 5 each clear it
                // when their work is done.
                busy = true;
            } else
            if(line.substring(0, 6).equals("/goto="))
                nextStage = Integer.parseInt(line.substring(line.indexOf("/goto=", 0) + 6, line.indexOf("\r\n", 0)));//下一段剧情
            else
            if(line.substring(0, 6).equals("/role="))
                maxParty = (byte)Integer.parseInt(line.substring(line.indexOf("/role=", 0) + 6, line.indexOf("\r\n", 0)));
            else
            if(line.substring(0, 8).equals("/cityId="))
                cityId = (byte)Integer.parseInt(line.substring(line.indexOf("/cityId=", 0) + 8, line.indexOf("\r\n", 0)));
            else
            if(line.substring(0, 11).equals("/menuTotal="))
            {
                // The whole /menuTotal= line is kept for phase 7 to parse.
                menuLine = line;
                scriptPhase = 7;
            } else
            if(line.substring(0, 8).equals("/battle="))//战斗标识
                battleId = (byte)Integer.parseInt(line.substring(line.indexOf("/battle=", 0) + 8, line.indexOf("\r\n", 0)));
            // Moves past this line's "\r\n" to the next line. Each one-value command above reads
            // from its tag to the line end: /goto= sets nextStage for phase 6, /role= sets the
            // party limit shown on the member-select screen, /cityId= sets the node the map
            // returns to, and /battle= sets the battle phase 6 starts. Lines that match no command
            // are skipped.
            parsePos = parseEnd + 2;
            break;

        case 3:
            // Phase 3 idles until a wipe or the closing choice box clears busy, then reads the
            // next line.
            if(!busy)
                scriptPhase = 2;
            break;

        case 4:
            // busy starts false, and any timer still running raises it again, so phase 4 ends on
            // the first frame in which all move and shake timers are 0.
            busy = false;
            for(byte i = 0; i <= actorMax; i++)
            {
                if(actors[i].moveLeftTimer > 0)
                {
                    actors[i].moveLeftTimer--;
                    actors[i].xPercent = (byte)(actors[i].xPercent - 2);
                    busy = true;
                }
                if(actors[i].moveRightTimer > 0)
                {
                    actors[i].moveRightTimer--;
                    actors[i].xPercent = (byte)(actors[i].xPercent + 2);
                    busy = true;
                }
                if(actors[i].shakeTimer > 0)
                {
                    actors[i].shakeTimer--;
                    if(actors[i].shakeTimer == 0)
                        actors[i].offsetX = 0;
                    else
                        actors[i].offsetX = (byte)~(frameCounter % 2 * 2);
                    busy = true;
                }
            }

            if(!busy)
                scriptPhase = 2;
            break;

        case 5:
            // Speech pages hold 3 * charsPerLine characters, and typing stops at each full page
            // and at the end. With charsPerLine 12, a 50-character speech pauses at 36; a key then
            // moves pageStart to 36 and shows character 37, and at 50 a key ends the speech.
            if(shownChars == actors[currentActor].speech.length())
            {
                // At the end, any confirm, back or direction key restores the speaker's layer,
                // resets savedFace to 0 and clears busy, so the check below returns to phase 2.
                if(KEY_LIST[18] > 0 || KEY_LIST[1] > 0 || KEY_LIST[0] > 0 || KEY_LIST[11] > 0 || KEY_LIST[2] > 0 || KEY_LIST[3] > 0 || KEY_LIST[4] > 0 || KEY_LIST[5] > 0)
                {
                    actors[currentActor].layer = savedFace;
                    savedFace = 0;
                    busy = false;
                    clearKeys();
                }
            } else
            if(shownChars % (3 * GameScreen.charsPerLine) == 0 && shownChars != 0)
            {
                if(KEY_LIST[18] > 0 || KEY_LIST[1] > 0 || KEY_LIST[0] > 0 || KEY_LIST[11] > 0 || KEY_LIST[2] > 0 || KEY_LIST[3] > 0 || KEY_LIST[4] > 0 || KEY_LIST[5] > 0)
                {
                    pageStart = shownChars;
                    shownChars++;
                    clearKeys();
                }
            } else
            {
                // Typing adds one character every other frame, because frameCounter advances by one per
                // frame.
                if(frameCounter % 2 == 0)//逐字显示
                    shownChars++;
                if(KEY_LIST[18] > 0 || KEY_LIST[1] > 0 || KEY_LIST[0] > 0 || KEY_LIST[11] > 0 || KEY_LIST[2] > 0 || KEY_LIST[3] > 0 || KEY_LIST[4] > 0 || KEY_LIST[5] > 0)
                {
                    // A key while typing jumps to the end of the page, or to the end of the speech
                    // if the page reaches past it. With charsPerLine 12 and a 50-character speech:
                    // 10 shown gives 10 + 36 - 10 = 36; 40 shown gives 40 + 36 - 4 = 72, which is
                    // not below 50, so 50.
                    if(shownChars + 3 * GameScreen.charsPerLine - shownChars % (3 * GameScreen.charsPerLine) < actors[currentActor].speech.length())
                        shownChars += 3 * GameScreen.charsPerLine - shownChars % (3 * GameScreen.charsPerLine);
                    else
                        shownChars = actors[currentActor].speech.length();
                    clearKeys();
                }
            }
            if(!busy)
                scriptPhase = 2;
            break;

        case 6:
            // Phase 6 releases the portrait images this script loaded and the actors, resets
            // parsing, and sets screenState 1 so the next update starts phase 0 again on whatever
            // mapLoad then holds. Images are released by index, so a part two actors share is
            // simply set to null again.
            lastStage = stageFile;
            for(byte i = 0; i <= actorMax; i++)
            {
                if(actors[i].backIdx != -1)
                    backImages[actors[i].backIdx] = null;
                if(actors[i].hatIdx != -1)
                    hatImages[actors[i].hatIdx] = null;
                if(actors[i].eyeIdx != -1)
                    eyeImages[actors[i].eyeIdx] = null;
                if(actors[i].noseIdx != -1)
                    noseImages[actors[i].noseIdx] = null;
                if(actors[i].hairIdx != -1)
                    hairImages[actors[i].hairIdx] = null;
                if(actors[i].clothIdx != -1)
                    clothImages[actors[i].clothIdx] = null;
                if(actors[i].beardIdx != -1)
                    beardImages[actors[i].beardIdx] = null;
                if(actors[i].accIdx != -1)
                    accessoryImages[actors[i].accIdx] = null;
                actors[i] = null;
            }

            actors = null;
            scriptText = null;
            scriptPhase = 0;
            screenState = 1;
            menuOffset = 0;
            parseEnd = 0;
            parsePos = 0;
            // A battle id hands control to the battle screen through openBattleLineup, and the nextStage
            // handling below still runs.
            if(battleId != -1)
                openBattleLineup();
            // -2 returns to the map node cityId and opens GameScreen2 state 20. scriptPhase -1 keeps
            // runScript idle until it is reset.
            if(nextStage == -2)
            {
                needsMapLoad = true;
                placeAt(cityId);
                GameScreen2.screenState = 20;
                scriptPhase = -1;
                gameScreen.selection = 3;
                gameScreen.pendingAction = 11;
            } else
            if(nextStage == -1)
            {
                // -1 shows the map again through screenState 4 at node cityId; needsMapLoad makes
                // the next cutscene read its map again.
                needsMapLoad = true;
                screenState = 4;
                placeAt(cityId);
            } else
            {
                // Any other value is a stage id, which is resolved here and played from phase 0 on
                // the next frame. nextStage is not cleared, so a script with no /goto= and no
                // choice reuses the last value.
                mapLoad = resolveStage(nextStage);
            }
            // May open a yes/no prompt. update serves the prompt before runScript, so phase 0 for
            // mapLoad waits until the prompt closes, and updatePrompt can still replace mapLoad.
            checkStagePrompt();
            break;

        case 7:
        {
            int from = 0;
            // The menu line has the form /menuTotal=N followed by N + 1 pairs of /title= and
            // /goto=, the last goto ending at the line end. N is the highest option index, so
            // /menuTotal=1 gives two options. Each title runs up to its /goto=, and each goto runs
            // up to the next /title=.
            int totalPos = menuLine.indexOf("/menuTotal=", from);
            int titlePos = menuLine.indexOf("/title=", totalPos);
            menuMax = Integer.parseInt(menuLine.substring(totalPos + 11, titlePos));
            menuTitles = new String[menuMax + 2];
            menuGotos = new int[menuMax + 2];
            for(byte i = 0; i <= menuMax; i++)
            {
                int gotoPos = menuLine.indexOf("/goto=", titlePos);
                menuTitles[i] = menuLine.substring(titlePos + 7, gotoPos);
                if(i == menuMax)
                    titlePos = menuLine.indexOf("\r\n", gotoPos);
                else
                    titlePos = menuLine.indexOf("/title=", gotoPos);
                menuGotos[i] = Integer.parseInt(menuLine.substring(gotoPos + 6, titlePos));
            }

            menuOffset = 0;
            scriptPhase = 8;
            // choiceBoxState 0 starts the wipe-in of the choice box drawn by paintChoices.
            choiceBoxState = 0;
            break;
        }

        case 8:
            // Up and down wrap between option 0 and menuMax.
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                if(menuOffset == 0)
                    menuOffset = (byte)menuMax;
                else
                    menuOffset--;
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                if(menuOffset == menuMax)
                    menuOffset = 0;
                else
                    menuOffset++;
                clearKeys();
            }
            // Back also counts as choosing the highlighted option, so the menu cannot be skipped.
            if(KEY_LIST[18] > 0 || KEY_LIST[11] > 0 || KEY_LIST[0] > 0 || KEY_LIST[1] > 0)
            {
                // The chosen goto becomes nextStage, and phase 3 waits for the box wipe-out to clear
                // busy before the script continues.
                nextStage = menuGotos[menuOffset];
                busy = true;
                choiceBoxState = 1;
                scriptPhase = 3;
                for(byte i = 0; i <= menuMax; i++)
                    menuTitles[i] = null;

                menuTitles = null;
                menuGotos = null;
                clearKeys();
            }
            break;
        }
    }

    //到达挑战阵剧情时询问是否永久开启
    private void checkStagePrompt()
    {
        // Runs after phase 6 picks a stage. Stage ids 139 to 151 in steps of 2 each map to one
        // unlock slot, (mapLoad - 139) / 2, of GameScreen.buffer and to prompt id changeyJing 3 to
        // 9; 145 uses buffer[3] and id 6. The prompt opens only while that slot is not 1, and
        // updatePrompt sets the slot to 1 after a successful send, so the prompt stops appearing.
        switch(mapLoad)
        {
        case 139:
            if(GameScreen.buffer[0] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u771F\u6B66\u4E03\u622A\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 3;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 141:
            if(GameScreen.buffer[1] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u4E24\u4EEA\u56DB\u8C61\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 4;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 143:
            if(GameScreen.buffer[2] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u7F57\u6C49\u5927\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 5;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 145:
            if(GameScreen.buffer[3] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u6253\u72D7\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 6;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 147:
            if(GameScreen.buffer[4] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u534E\u5C71\u5251\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 7;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 149:
            if(GameScreen.buffer[5] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u516D\u8109\u5251\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 8;
                promptState = -1;
                promptOpen = true;
            }
            break;

        case 151:
            if(GameScreen.buffer[6] != 1)
            {
                dialogText = (new StringBuffer("\u662F\u5426\u6C38\u4E45\u5F00\u542F\u6311\u6218\u6EE1\u5929\u82B1\u96E8\u9635\uFF0C")).append(GameScreen.statusText).toString();
                changeyJing = 9;
                promptState = -1;
                promptOpen = true;
            }
            break;
        }
    }

    /**
     * Shows the loading screen at a progress step, but only while a map load is due; cutscenes
     * that reuse the map skip the loading screen entirely.
     */
    void requestLoadStep(int step)
    {
        if(needsMapLoad)
        {
            gameScreen.loadProgress = step;
            gameScreen.showLoadingScreen();
        }
    }

    void updateMap()
    {
        // Input is read only while the cursor rests on its target node. During a move the frame
        // only animates, so keys pressed then stay set and act once the cursor arrives.
        if(cursorX == targetX && cursorY == targetY)
        {
            if(infoOpen)
                handleExpMenu();
            else
            if(menuOpen)
            {
                handleMenuKey();
            } else
            {
                navigateNode();
                // Confirm opens the game menu at its first row and window position; back opens the
                // info panel.
                if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)//开启菜单
                {
                    menuOpen = true;
                    menuState = 0;
                    menuOffset = 0;
                    changeyJing = 0;
                    clearKeys();
                }
                if(KEY_LIST[1] > 0)
                {
                    menuState = 0;//功能选择面板开启
                    infoOpen = true;
                    changeyJing = 0;
                    clearKeys();
                }
            }
        } else
        {
            animateMove();
        }
    }

    /**
     * Maps a city to the base stage id for the menu's enter row; resolveStage then picks the
     * script that actually plays. Cities 0 to 14 are all listed, and any other value gives 0.
     */
    int stageForCity(byte city)
    {
        int stage = 0;
        switch(city)
        {
        case 0:
            stage = 46;
            break;

        case 1:
            stage = 32;
            break;

        case 2:
            stage = 19;
            break;

        case 3:
            stage = 20;
            break;

        case 4:
            stage = 34;
            break;

        case 5:
            stage = 17;
            break;

        case 6:
            stage = 18;
            break;

        case 7:
            stage = 23;
            break;

        case 8:
            stage = 3;
            break;

        case 9:
            stage = 36;
            break;

        case 10:
            stage = 38;
            break;

        case 11:
            stage = 40;
            break;

        case 12:
            stage = 42;
            break;

        case 13:
            stage = 22;
            break;

        case 14:
            stage = 21;
            break;
        }
        return stage;
    }

    /**
     * Shows the current page, from pageStart to shownChars, as up to three lines of charsPerLine
     * characters spaced fontHeight + 2 apart. Example: charsPerLine 12, pageStart 0 and 20 shown
     * put characters 0 to 11 on line one and 12 to 19 on line two. The arrow bobs while typing is
     * paused for a key.
     */
    void paintSpeechText(Graphics graphics, int y)
    {
        graphics.setColor(0);
        if(shownChars - pageStart <= GameScreen.charsPerLine)
        {
            graphics.drawString(actors[currentActor].speech.substring(pageStart, shownChars), 10, y, 0);
        } else
        if(shownChars - pageStart <= GameScreen.charsPerLine * 2)
        {
            graphics.drawString(actors[currentActor].speech.substring(pageStart, pageStart + GameScreen.charsPerLine), 10, y, 0);
            graphics.drawString(actors[currentActor].speech.substring(pageStart + GameScreen.charsPerLine, shownChars), 10, y + 2 + GameScreen.fontHeight, 0);
        } else
        {
            graphics.drawString(actors[currentActor].speech.substring(pageStart, pageStart + GameScreen.charsPerLine), 10, y, 0);
            graphics.drawString(actors[currentActor].speech.substring(pageStart + GameScreen.charsPerLine, pageStart + GameScreen.charsPerLine * 2), 10, y + 2 + GameScreen.fontHeight, 0);
            graphics.drawString(actors[currentActor].speech.substring(pageStart + GameScreen.charsPerLine * 2, shownChars), 10, y + (2 + GameScreen.fontHeight) * 2, 0);
        }
        if(shownChars % (3 * GameScreen.charsPerLine) == 0 && shownChars != 0 || shownChars == actors[currentActor].speech.length())
            if(frameCounter % 6 < 3)
                GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, (GameScreen.screenWidth - PaymentScreen.cursorArrow.getWidth()) - 10, (GameScreen.screenHeight - PaymentScreen.cursorArrow.getHeight()) - 5, (byte)2);
            else
                GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, (GameScreen.screenWidth - PaymentScreen.cursorArrow.getWidth()) - 10, (GameScreen.screenHeight - PaymentScreen.cursorArrow.getHeight()) - 7, (byte)2);
    }

    /**
     * A mutable image the size of the tile grid, 16 px per column and per row; drawMapTiles paints
     * into it through backGraphics.
     */
    private void createBackBuffer()
    {
        backBuffer = Image.createImage(16 * GameScreen.columnCount, 16 * GameScreen.rowCount);
        backGraphics = backBuffer.getGraphics();
    }

    void drawMapTiles()
    {//把剧情地图画进背景缓冲
        // Bakes columnCount by rowCount tiles centred on viewX, viewY, so the top-left map tile is
        // (viewX - halfCols, viewY - halfRows); with viewX 10 and halfCols 7, buffer column 0
        // shows map column 3. The window must lie inside the map arrays: viewX must be at least
        // halfCols, and the last column and row must exist.
        backGraphics.setClip(0, 0, 16 * GameScreen.columnCount, 16 * GameScreen.rowCount);
        for(byte col = 0; col < GameScreen.columnCount; col++)
        {
            for(byte row = 0; row < GameScreen.rowCount; row++)
            {
                // In each cell the front tile is painted after the base tile, so it covers it.
                paintBaseTile(backGraphics, 16 * col, 16 * row, baseTiles[viewX - halfCols + col][viewY - halfRows + row], viewX - halfCols + col, viewY - halfRows + row);
                paintFrontTile(backGraphics, 16 * col, 16 * row, frontTiles[viewX - halfCols + col][viewY - halfRows + row], viewX - halfCols + col, viewY - halfRows + row);
                // The clip is set again to the whole buffer after each tile.
                backGraphics.setClip(0, 0, 16 * GameScreen.columnCount, 16 * GameScreen.rowCount);
            }

        }

    }

    void loadActorParts()//载入过场角色
    {
        // Each actor's "/h/<spriteId>.hd" file holds eight part indices in the order back, hat,
        // eye, nose, hair, cloth, beard, accessory. A byte of 255 casts to -1, meaning the actor
        // has no such part. A part image is loaded from its own file only when its cache slot is
        // empty, so actors that share a part load it once. If reading the .hd file fails, the
        // message is printed and loading goes on with the indices read before the failure.
        for(byte i = 0; i <= actorMax; i++)
        {
            try
            {
                InputStream in = getClass().getResourceAsStream((new StringBuffer("/h/")).append(actors[i].spriteId).append(".hd").toString());
                actors[i].backIdx = (byte)in.read();
                actors[i].hatIdx = (byte)in.read();
                actors[i].eyeIdx = (byte)in.read();
                actors[i].noseIdx = (byte)in.read();
                actors[i].hairIdx = (byte)in.read();
                actors[i].clothIdx = (byte)in.read();
                actors[i].beardIdx = (byte)in.read();
                actors[i].accIdx = (byte)in.read();
                in.close();
                in = null;
            }
            catch(Exception exp)
            {
                System.out.println("io exception");
            }
            if(actors[i].backIdx != -1 && backImages[actors[i].backIdx] == null)
                backImages[actors[i].backIdx] = GameMidlet.loadResourceImage(backImages[actors[i].backIdx], (new StringBuffer("/h/b")).append(actors[i].backIdx).append(".png").toString());
            if(actors[i].hatIdx != -1 && hatImages[actors[i].hatIdx] == null)
                hatImages[actors[i].hatIdx] = GameMidlet.loadResourceImage(hatImages[actors[i].hatIdx], (new StringBuffer("/h/h")).append(actors[i].hatIdx).append(".png").toString());
            if(actors[i].eyeIdx != -1 && eyeImages[actors[i].eyeIdx] == null)
                eyeImages[actors[i].eyeIdx] = GameMidlet.loadResourceImage(eyeImages[actors[i].eyeIdx], (new StringBuffer("/h/e")).append(actors[i].eyeIdx).append(".png").toString());
            if(actors[i].noseIdx != -1 && noseImages[actors[i].noseIdx] == null)
                noseImages[actors[i].noseIdx] = GameMidlet.loadResourceImage(noseImages[actors[i].noseIdx], (new StringBuffer("/h/no")).append(actors[i].noseIdx).append(".png").toString());
            if(actors[i].hairIdx != -1 && hairImages[actors[i].hairIdx] == null)
                hairImages[actors[i].hairIdx] = GameMidlet.loadResourceImage(hairImages[actors[i].hairIdx], (new StringBuffer("/h/hair")).append(actors[i].hairIdx).append(".png").toString());
            if(actors[i].clothIdx != -1 && clothImages[actors[i].clothIdx] == null)
                clothImages[actors[i].clothIdx] = GameMidlet.loadResourceImage(clothImages[actors[i].clothIdx], (new StringBuffer("/h/clo")).append(actors[i].clothIdx).append(".png").toString());
            if(actors[i].beardIdx != -1 && beardImages[actors[i].beardIdx] == null)
                beardImages[actors[i].beardIdx] = GameMidlet.loadResourceImage(beardImages[actors[i].beardIdx], (new StringBuffer("/h/be")).append(actors[i].beardIdx).append(".png").toString());
            if(actors[i].accIdx != -1 && accessoryImages[actors[i].accIdx] == null)
                accessoryImages[actors[i].accIdx] = GameMidlet.loadResourceImage(accessoryImages[actors[i].accIdx], (new StringBuffer("/h/ad")).append(actors[i].accIdx).append(".png").toString());
        }

    }

    /**
     * Layers the parts in a fixed order, back first and accessory last, so later parts cover
     * earlier ones. Each paint method adds a per-index offset inside the 51 by 58 portrait box; an
     * index with no case listed uses offset 0, 0, and -1 draws nothing.
     */
    private void paintActor(Graphics graphics, byte actor, int x, int y)
    {
        paintBack(graphics, actors[actor].backIdx, x, y);
        paintHat(graphics, actors[actor].hatIdx, x, y);
        paintEye(graphics, actors[actor].eyeIdx, x, y);
        paintNose(graphics, actors[actor].noseIdx, x, y);
        paintHair(graphics, actors[actor].hairIdx, x, y);
        paintCloth(graphics, actors[actor].clothIdx, x, y);
        paintBeard(graphics, actors[actor].beardIdx, x, y);
        paintAccessory(graphics, actors[actor].accIdx, x, y);
    }

    /**
     * Both backs sit 38 px down, at x offset 6 for index 0 and 3 for index 1.
     */
    void paintBack(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dx = 6;
            dy = 38;
            break;

        case 1:
            dx = 3;
            dy = 38;
            break;
        }
        if(index != -1)
            graphics.drawImage(backImages[index], x + dx, y + dy, 0);
    }

    void paintHat(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dx = 13;
            dy = 12;
            break;

        case 1:
            dx = 13;
            dy = 13;
            break;

        case 2:
            dx = 13;
            dy = 13;
            break;
        }
        if(index != -1)
            graphics.drawImage(hatImages[index], x + dx, y + dy, 0);
    }

    /**
     * Most eye images share offset 18, 23; the other groups differ from it by one pixel.
     */
    void paintEye(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 20:
        case 22:
        case 23:
        case 24:
        case 26:
        case 28:
            dx = 18;
            dy = 23;
            break;

        case 5:
        case 19:
        case 21:
            dx = 19;
            dy = 23;
            break;

        case 9:
        case 29:
            dx = 17;
            dy = 23;
            break;

        case 10:
        case 11:
        case 16:
        case 25:
        case 30:
            dx = 18;
            dy = 22;
            break;

        case 18:
            dx = 17;
            dy = 22;
            break;

        case 27:
            dx = 18;
            dy = 24;
            break;
        }
        if(index != -1)
            graphics.drawImage(eyeImages[index], x + dx, y + dy, 0);
    }

    void paintNose(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
        case 21:
            dx = 22;
            dy = 28;
            break;

        case 1:
            dx = 23;
            dy = 27;
            break;

        case 2:
            dx = 23;
            dy = 31;
            break;

        case 3:
        case 29:
            dx = 23;
            dy = 28;
            break;

        case 4:
        case 19:
            dx = 22;
            dy = 29;
            break;

        case 5:
        case 16:
        case 22:
        case 24:
        case 27:
            dx = 23;
            dy = 29;
            break;

        case 6:
        case 8:
        case 10:
        case 11:
            dx = 23;
            dy = 31;
            break;

        case 7:
            dx = 23;
            dy = 32;
            break;

        case 9:
        case 12:
        case 14:
        case 26:
            dx = 23;
            dy = 30;
            break;

        case 13:
        case 20:
            dx = 22;
            dy = 27;
            break;

        case 15:
            dx = 22;
            dy = 31;
            break;

        case 17:
        case 28:
            dx = 22;
            dy = 32;
            break;

        case 18:
        case 23:
            dx = 22;
            dy = 30;
            break;

        case 25:
            dx = 22;
            dy = 28;
            break;
        }
        if(index != -1)
            graphics.drawImage(noseImages[index], x + dx, y + dy, 0);
    }

    void paintHair(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dy = 4;
            dx = 4;
            break;

        case 1:
            dx = 8;
            dy = 3;
            break;

        case 2:
            dy = 9;
            dx = 9;
            break;

        case 3:
            dx = 13;
            dy = 4;
            break;

        case 4:
            dx = 14;
            dy = 10;
            break;

        case 5:
            dx = 13;
            dy = 8;
            break;

        case 6:
            dx = 7;
            dy = 4;
            break;

        case 7:
            dx = 12;
            dy = 8;
            break;

        case 8:
            dx = 12;
            dy = 3;
            break;

        case 9:
            dx = 8;
            dy = 7;
            break;

        case 10:
            dx = 12;
            dy = 0;
            break;

        case 11:
            dx = 6;
            dy = 9;
            break;

        case 12:
            dx = 10;
            dy = 8;
            break;

        case 13:
            dx = 14;
            dy = 7;
            break;

        case 14:
            dx = 13;
            dy = 5;
            break;

        case 15:
            dx = 14;
            dy = 6;
            break;

        case 16:
            dx = 13;
            dy = 2;
            break;

        case 17:
            dx = 14;
            dy = 6;
            break;

        case 18:
            dx = 14;
            dy = 8;
            break;

        case 19:
            dx = 13;
            dy = 4;
            break;

        case 20:
            dy = 11;
            dx = 11;
            break;

        case 21:
            dx = 11;
            dy = 9;
            break;

        case 22:
            dx = 9;
            dy = 8;
            break;

        case 23:
            dx = 14;
            dy = 12;
            break;

        case 24:
            dx = 9;
            dy = 7;
            break;

        case 25:
            dx = 3;
            dy = 7;
            break;

        case 26:
            dy = 11;
            dx = 11;
            break;

        case 27:
            dx = 9;
            dy = 13;
            break;

        case 28:
            dx = 2;
            dy = 6;
            break;

        case 29:
            dx = 12;
            dy = 7;
            break;

        case 30:
            dx = 9;
            dy = 8;
            break;

        case 31:
            dx = 13;
            dy = 3;
            break;
        }
        if(index != -1)
            graphics.drawImage(hairImages[index], x + dx, y + dy, 0);
    }

    /**
     * Clothes sit low in the box, 34 to 44 px down, since they are painted below the face parts.
     */
    void paintCloth(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dx = 4;
            dy = 37;
            break;

        case 1:
            dx = 4;
            dy = 44;
            break;

        case 2:
            dx = 4;
            dy = 39;
            break;

        case 3:
            dx = 4;
            dy = 43;
            break;

        case 4:
            dx = 4;
            dy = 40;
            break;

        case 5:
            dx = 4;
            dy = 39;
            break;

        case 6:
            dx = 3;
            dy = 36;
            break;

        case 7:
            dx = 5;
            dy = 39;
            break;

        case 8:
            dx = 5;
            dy = 40;
            break;

        case 9:
            dx = 5;
            dy = 41;
            break;

        case 10:
            dx = 4;
            dy = 43;
            break;

        case 11:
            dx = 5;
            dy = 42;
            break;

        case 12:
        case 13:
        case 14:
        case 15:
            dx = 2;
            dy = 40;
            break;

        case 16:
            dx = 17;
            dy = 40;
            break;

        case 17:
            dx = 1;
            dy = 34;
            break;

        case 18:
        case 20:
        case 21:
        case 27:
        case 34:
            dx = 2;
            dy = 40;
            break;

        case 19:
        case 22:
        case 28:
            dx = 2;
            dy = 41;
            break;

        case 23:
            dx = 2;
            dy = 42;
            break;

        case 24:
            dx = 10;
            dy = 39;
            break;

        case 25:
            dx = 1;
            dy = 36;
            break;

        case 26:
            dx = 9;
            dy = 42;
            break;

        case 29:
            dx = 1;
            dy = 39;
            break;

        case 30:
            dx = 3;
            dy = 40;
            break;

        case 31:
        case 33:
            dx = 2;
            dy = 41;
            break;

        case 32:
            dx = 3;
            dy = 41;
            break;
        }
        if(index != -1)
            graphics.drawImage(clothImages[index], x + dx, y + dy, 0);
    }

    void paintBeard(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dx = 15;
            dy = 31;
            break;

        case 1:
            dx = 22;
            dy = 34;
            break;

        case 2:
            dx = 20;
            dy = 34;
            break;

        case 3:
            dx = 19;
            dy = 34;
            break;

        case 4:
            dx = 17;
            dy = 34;
            break;

        case 5:
            dx = 10;
            dy = 30;
            break;

        case 6:
            dx = 19;
            dy = 33;
            break;
        }
        if(index != -1)
            graphics.drawImage(beardImages[index], x + dx, y + dy, 0);
    }

    void paintAccessory(Graphics graphics, byte index, int x, int y)
    {
        int dx = 0;
        int dy = 0;
        switch(index)
        {
        case 0:
            dx = 10;
            dy = 41;
            break;

        case 1:
            dx = 15;
            dy = 20;
            break;

        case 2:
            dx = 8;
            dy = 0;
            break;

        case 3:
            dx = 14;
            dy = 9;
            break;

        case 4:
            dx = 6;
            dy = 8;
            break;

        case 5:
            dx = 9;
            dy = 2;
            break;

        case 6:
            dx = 13;
            dy = 2;
            break;

        case 7:
            dx = 12;
            dy = 0;
            break;

        case 8:
            dx = 14;
            dy = 0;
            break;

        case 9:
            dx = 11;
            dy = 2;
            break;

        case 10:
            dy = 8;
            dx = 8;
            break;

        case 11:
            dx = 0;
            dy = 7;
            break;
        }
        if(index != -1)
            graphics.drawImage(accessoryImages[index], x + dx, y + dy, 0);
    }

    /**
     * Map file layout: a width byte and a height byte, then four width-by-height grids stored
     * column by column (x outer, y inner) for base tile frames, base sheet ids, front tile frames
     * and front sheet ids, then 19 sheet flags. A 40 by 30 map takes 2 + 4 * 1200 + 19 = 4821
     * bytes. Sides are read as bytes, so a side above 127 turns negative. A failure is printed and
     * not rethrown.
     */
    public void loadMapData(String path)
    {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            mapWidth = (byte)in.read();
            mapHeight = (byte)in.read();
            // The old grids are released before the new ones are allocated, so they can be
            // collected first.
            if(baseTiles != null)
                baseTiles = null;
            if(frontTiles != null)
                frontTiles = null;
            if(baseTileSheets != null)
                baseTileSheets = null;
            if(frontTileSheets != null)
                frontTileSheets = null;
            baseTiles = new byte[mapWidth][mapHeight];
            frontTiles = new byte[mapWidth][mapHeight];
            baseTileSheets = new byte[mapWidth][mapHeight];
            frontTileSheets = new byte[mapWidth][mapHeight];
            for(int x = 0; x < mapWidth; x++)
            {
                for(int y = 0; y < mapHeight; y++)
                    baseTiles[x][y] = (byte)in.read();

            }

            for(int x = 0; x < mapWidth; x++)
            {
                for(int y = 0; y < mapHeight; y++)
                    baseTileSheets[x][y] = (byte)in.read();

            }

            for(int x = 0; x < mapWidth; x++)
            {
                for(int y = 0; y < mapHeight; y++)
                    frontTiles[x][y] = (byte)in.read();

            }

            for(int x = 0; x < mapWidth; x++)
            {
                for(int y = 0; y < mapHeight; y++)
                    frontTileSheets[x][y] = (byte)in.read();

            }

            for(byte i = 0; i <= 18; i++)
            {
                // At end of stream read() returns -1, which also means "sheet unused".
                tileSheetFlags[i] = (byte)in.read();
            }

            in.close();
        }
        catch(Exception exp)
        {
            System.out.println("io exception");
        }
    }

    /**
     * Sheet i comes from "/map<i>.png" and is loaded only when its flag is not -1, so a map loads
     * just the sheets it uses.
     */
    void loadMapImages()//载入地图素材
    {
        for(byte i = 0; i <= 18; i++)
            if(tileSheetFlags[i] != -1)
                tileImages[i] = GameMidlet.loadResourceImage(tileImages[i], (new StringBuffer("/map")).append(i).append(".png").toString());

    }

    /**
     * 99 marks an empty cell. Otherwise the cell's sheet id picks the image, and tile is the 16 by
     * 16 frame within it.
     */
    private void paintBaseTile(Graphics graphics, int x, int y, int tile, int mapCol, int mapRow)
    {
        if(tile != 99)
            GameMidlet.drawSpriteFrame(graphics, tileImages[baseTileSheets[mapCol][mapRow]], x, y, 16, 16, tile);
    }

    private void paintFrontTile(Graphics graphics, int x, int y, int tile, int mapCol, int mapRow)
    {
        if(tile != 99)
            GameMidlet.drawSpriteFrame(graphics, tileImages[frontTileSheets[mapCol][mapRow]], x, y, 16, 16, tile);
    }

    /**
     * Turns a requested stage id into the script actually played, based on the quest flags in
     * progressFlags and the pending event flags in eventFlags. Some branches also add or remove flags, so
     * calling it has side effects. Ids not listed return 0.
     */
    int resolveStage(int stage)
    {
        int result = 0;
        switch(stage)
        {
        case 0:
        case 1:
        case 2:
        case 30:
        case 44:
        case 45:
        case 48:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 58:
        case 61:
        case 64:
        case 68:
        case 71:
        case 72:
        case 74:
        case 75:
        case 77:
        case 78:
        case 82:
        case 83:
        case 84:
        case 86:
        case 87:
        case 89:
        case 90:
        case 94:
        case 96:
        case 97:
        case 99:
        case 100:
        case 102:
        case 103:
        case 107:
        case 109:
        case 110:
        case 112:
        case 113:
        case 115:
        case 116:
        case 119:
        case 122:
        case 123:
        case 125:
        case 126:
        case 128:
        case 129:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
            // Stages in this group play as given; 0 and 2 also make the next cutscene reload its
            // map.
            if(stage == 2 || stage == 0)
                needsMapLoad = true;
            result = stage;
            break;

        case 3:
            if(hasFlag(eventFlags, "12"))
            {
                removeFlag(eventFlags, "12");
                result = 15;
            } else
            {
                result = 3;
            }
            break;

        case 4:
            // The first visit plays stage 4, records "4" so that later visits play 7, and writes
            // two skill entries for the leader.
            if(hasFlag(progressFlags, "4"))
            {
                result = 7;
            } else
            {
                result = 4;
                addFlag(progressFlags, "4");
                GameState.party[0].skills[0][0] = 0;
                GameState.party[0].skills[0][1] = 5;
                GameState.party[0].skills[10][0] = 10;
                GameState.party[0].skills[10][1] = 1;
            }
            break;

        case 5:
            // Any pending event flag switches 5 to 10. The same rule pairs 49 with 66, 69 with 79,
            // 81 with 91, 93 with 104, 106 with 117 and 120 with 130.
            if(eventFlags.isEmpty())
                result = 5;
            else
                result = 10;
            break;

        case 6:
            // Progress flag "6" is set here at level 5 or above, giving stage 8. paintWorldMap
            // then points at node 2, whose base stage 19 turns "6" into "8" and plays 46. Once "8"
            // is held, 6 plays 132; below level 5 it plays itself.
            if(GameState.party[0].level >= 5 && !hasFlag(progressFlags, "6") && !hasFlag(progressFlags, "8"))
            {
                addFlag(progressFlags, "6");
                result = 8;
            } else
            if(GameState.party[0].level >= 5 && hasFlag(progressFlags, "8"))
                result = 132;
            else
                result = stage;
            break;

        case 11:
        case 12:
        case 13:
        case 56:
        case 59:
        case 62:
        case 70:
        case 73:
        case 76:
        case 85:
        case 88:
        case 95:
        case 98:
        case 101:
        case 108:
        case 111:
        case 114:
        case 121:
        case 124:
        case 127:
        case 131:
            // Reaching one of these stages records its id in eventFlags. A later visit to the
            // matching node consumes the flag (for example "12" at stage 3 gives 15), and
            // paintWorldMap points at the node for the first pending id.
            if(!hasFlag(eventFlags, (new StringBuffer()).append("").append(stage).toString()))
                addFlag(eventFlags, (new StringBuffer()).append("").append(stage).toString());
            result = stage;
            break;

        // Pending events are checked in a fixed order and the first match is consumed: "124" gives
        // 125, then "73" gives 74, then "11" gives 14; with none pending, 17 plays. Node 5 is
        // where paintWorldMap points for all three ids.
        case 17:
            if(hasFlag(eventFlags, "124"))
            {
                removeFlag(eventFlags, "124");
                result = 125;
            } else
            if(hasFlag(eventFlags, "73"))
            {
                removeFlag(eventFlags, "73");
                result = 74;
            } else
            if(hasFlag(eventFlags, "11"))
            {
                removeFlag(eventFlags, "11");
                result = 14;
            } else
            {
                result = 17;
            }
            break;

        case 18:
            // Without "8" a node plays its other variant: 18 becomes 24, and 19 to 23 likewise
            // become 25 to 29.
            if(hasFlag(eventFlags, "70"))
            {
                removeFlag(eventFlags, "70");
                result = 71;
            } else
            if(hasFlag(eventFlags, "13"))
            {
                removeFlag(eventFlags, "13");
                result = 16;
            } else
            if(hasFlag(progressFlags, "8"))
                result = 18;
            else
                result = 24;
            break;

        case 19:
            if(hasFlag(eventFlags, "56"))
            {
                removeFlag(eventFlags, "56");
                result = 57;
            } else
            if(hasFlag(progressFlags, "6"))
            {
                result = 46;
                removeFlag(progressFlags, "6");
                addFlag(progressFlags, "8");
            } else
            if(hasFlag(progressFlags, "8"))
                result = 19;
            else
                result = 25;
            break;

        case 20:
            if(hasFlag(progressFlags, "8"))
                result = 20;
            else
                result = 26;
            break;

        case 21:
            if(hasFlag(eventFlags, "101"))
            {
                removeFlag(eventFlags, "101");
                result = 102;
            } else
            if(hasFlag(eventFlags, "98"))
            {
                removeFlag(eventFlags, "98");
                result = 99;
            } else
            if(hasFlag(progressFlags, "8"))
                result = 21;
            else
                result = 27;
            break;

        case 22:
            if(hasFlag(progressFlags, "8"))
                result = 22;
            else
                result = 28;
            break;

        case 23:
            if(hasFlag(progressFlags, "8"))
                result = 23;
            else
                result = 29;
            break;

        // Node 1's base stage 32 never plays as itself: with no matching event it becomes 33.
        // Nodes with bases 34, 36, 38, 40 and 42 likewise fall back to 35, 37, 39, 41 and 43.
        case 32:
            if(hasFlag(eventFlags, "127"))
            {
                removeFlag(eventFlags, "127");
                result = 128;
            } else
            if(hasFlag(eventFlags, "88"))
            {
                removeFlag(eventFlags, "88");
                result = 89;
            } else
            if(hasFlag(eventFlags, "62"))
            {
                removeFlag(eventFlags, "62");
                result = 63;
            } else
            {
                result = 33;
            }
            break;

        case 34:
            if(hasFlag(eventFlags, "76"))
            {
                removeFlag(eventFlags, "76");
                result = 77;
            } else
            {
                result = 35;
            }
            break;

        case 36:
            if(hasFlag(eventFlags, "121"))
            {
                removeFlag(eventFlags, "121");
                result = 122;
            } else
            {
                result = 37;
            }
            break;

        case 38:
            // "95" gives 96 and "131" gives 83; the result comes from this table, not from a fixed
            // offset.
            if(hasFlag(eventFlags, "95"))
            {
                removeFlag(eventFlags, "95");
                result = 96;
            } else
            if(hasFlag(eventFlags, "131"))
            {
                removeFlag(eventFlags, "131");
                result = 83;
            } else
            {
                result = 39;
            }
            break;

        case 40:
            if(hasFlag(eventFlags, "59"))
            {
                removeFlag(eventFlags, "59");
                result = 60;
            } else
            {
                result = 41;
            }
            break;

        case 42:
            if(hasFlag(eventFlags, "108"))
            {
                removeFlag(eventFlags, "108");
                result = 109;
            } else
            if(hasFlag(eventFlags, "111"))
            {
                removeFlag(eventFlags, "111");
                result = 112;
            } else
            if(hasFlag(eventFlags, "114"))
            {
                removeFlag(eventFlags, "114");
                result = 115;
            } else
            {
                result = 43;
            }
            break;

        case 46:
            // City 0's base stage; with "85" pending it plays 86, and with nothing pending it
            // plays 31.
            if(hasFlag(eventFlags, "85"))
            {
                removeFlag(eventFlags, "85");
                result = 86;
            } else
            {
                result = 31;
            }
            break;

        case 47:
            // Level gates: 47, 67 and 80 switch to 134, 133 and 135 at level 5; 92, 105 and 118
            // switch to 136, 137 and 138 at level 10.
            if(GameState.party[0].level >= 5)
                result = 134;
            else
                result = stage;
            break;

        case 49:
            if(eventFlags.isEmpty())
                result = 49;
            else
                result = 66;
            break;

        case 67:
            if(GameState.party[0].level >= 5)
                result = 133;
            else
                result = stage;
            break;

        case 69:
            if(eventFlags.isEmpty())
                result = 69;
            else
                result = 79;
            break;

        case 80:
            if(GameState.party[0].level >= 5)
                result = 135;
            else
                result = stage;
            break;

        case 81:
            if(eventFlags.isEmpty())
                result = 81;
            else
                result = 91;
            break;

        case 92:
            if(GameState.party[0].level >= 10)
                result = 136;
            else
                result = stage;
            break;

        case 93:
            if(eventFlags.isEmpty())
                result = 93;
            else
                result = 104;
            break;

        case 105:
            if(GameState.party[0].level >= 10)
                result = 137;
            else
                result = stage;
            break;

        case 106:
            if(eventFlags.isEmpty())
                result = 106;
            else
                result = 117;
            break;

        case 118:
            if(GameState.party[0].level >= 10)
                result = 138;
            else
                result = stage;
            break;

        case 120:
            if(eventFlags.isEmpty())
                result = 120;
            else
                result = 130;
            break;
        }
        return result;
    }

    /**
     * Removes the first equal string and reports whether one was found. Because the loop index is
     * a byte, the lists must stay under 128 entries.
     */
    boolean removeFlag(Vector flags, String flag)
    {
        for(byte i = 0; i < flags.size(); i++)
            if(flags.elementAt(i).equals(flag))
            {
                flags.removeElementAt(i);
                return true;
            }

        return false;
    }

    /**
     * Adds the flag only if it is absent, so each flag appears at most once; a duplicate returns
     * false.
     */
    boolean addFlag(Vector flags, String flag)
    {
        if(hasFlag(flags, flag))
            return false;
        flags.addElement(flag);
        return true;
    }

    /**
     * Linear search by equals. Flags are stage ids stored as decimal strings, such as "12".
     */
    boolean hasFlag(Vector flags, String flag)
    {
        for(byte i = 0; i < flags.size(); i++)
            if(flags.elementAt(i).equals(flag))
                return true;

        return false;
    }

    /**
     * battleId 0 sets deployedCount 2, and any other battle sets 1. Unless nextStage is 1, every
     * member except the leader is benched (state 99) before the battle screen opens.
     */
    void openBattleLineup()
    {
        if(battleId == 0)
            deployedCount = 2;
        else
            deployedCount = 1;
        if(nextStage != 1)
        {
            for(byte i = 1; i < GameState.partyCount; i++)
                GameState.party[i].state = 99;

        }
        // The battle screen is entered through GameScreen2 state 25 with its menu reset and
        // resumeFlag raised, using the same selection 3 and pendingAction 11 hand-off as nextStage
        // -2.
        GameScreen2.screenState = 25;
        GameScreen2.menuState = 0;
        gameScreen.selection = 3;
        GameScreen2.resumeFlag = true;
        gameScreen.pendingAction = 11;
    }

    void paintMemberSelect(Graphics graphics)//绘制选择人物界面
    {
        GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.screenWidth - 1, headerHeight, (byte)0);
        GameMidlet.drawCornerFrame(graphics, 0, headerHeight, GameScreen.screenWidth - 1, bodyHeight, (byte)1);
        GameMidlet.drawCornerFrame(graphics, 0, headerHeight + bodyHeight, GameScreen.screenWidth - 1, footerHeight, (byte)0);
        graphics.setColor(0x345436);
        graphics.drawString("\u9009\u62E9\u4EBA\u7269 *\u4EE3\u8868\u9009\u4E2D", 9, 7, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("\u9009\u62E9\u4EBA\u7269 *\u4EE3\u8868\u9009\u4E2D", 7, 5, 0);
        // Lists up to seven members starting at menuOffset. Each row's y is headerHeight + row *
        // fontHeight + (row + 1) * rowGap + 9, so with header 26, fontHeight 16 and rowGap 22, row
        // 0 is at 57 and row 1 at 95. Members whose state is 0 get a white star, and their name
        // and level are also white; the others are green.
        for(byte row = 0; row <= 6; row++)
            if(row + menuOffset < GameState.partyCount)
            {
                if(GameState.party[row + menuOffset].state == 0)
                {
                    graphics.setColor(0xffffff);
                    graphics.drawString("*", GameScreen.screenWidth / 8 - 7, headerHeight + row * GameScreen.fontHeight + (row + 1) * rowGap + 9, 0);
                } else
                {
                    graphics.setColor(0x345436);
                }
                graphics.drawString(GameState.party[row + menuOffset].name, GameScreen.screenWidth / 8, headerHeight + row * GameScreen.fontHeight + (row + 1) * rowGap + 9, 0);
                graphics.drawString((new StringBuffer("\u7B49\u7EA7")).append(GameState.party[row + menuOffset].level).toString(), GameScreen.screenWidth / 2, headerHeight + row * GameScreen.fontHeight + (row + 1) * rowGap + 9, 0);
            }

        graphics.setColor(0x345436);
        graphics.drawString("\u5DE6\u952E\u6574\u7406\u88C5\u5907", 10, headerHeight + bodyHeight + 5, 0);
        // The footer shows maxParty, which the script's /role= line sets.
        graphics.drawString((new StringBuffer("\u53F3\u952E\u8FDB\u5165\u6218\u6597 \u6700\u591A\u51FA\u6218 ")).append(maxParty).append(" \u4EBA").toString(), 10, headerHeight + bodyHeight + 6 + GameScreen.fontHeight, 0);
        GameScreen2.drawScrollBar(graphics, GameScreen.screenWidth - 10, rowGap * 2 + headerHeight, bodyHeight - rowGap * 2 - GameScreen.charWidth, changeyJing + menuOffset, GameState.partyCount);
        // menuState 0 shows the blinking cursor on row changeyJing; any other state shows
        // dialogText in a centred box instead.
        if(menuState == 0)
        {
            if(frameCounter % 6 < 3)
                GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 3, (changeyJing + 1) * rowGap + changeyJing * GameScreen.fontHeight + headerHeight + 7, (byte)0);
            else
                GameMidlet.drawRotatedImage(graphics, PaymentScreen.cursorArrow, 5, (changeyJing + 1) * rowGap + changeyJing * GameScreen.fontHeight + headerHeight + 7, (byte)0);
        } else
        {
            GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte)0);
            graphics.drawString(dialogText, (GameScreen.screenWidth - GameScreen.font.stringWidth(dialogText)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
        }
        GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, 0, GameScreen.screenHeight - 14, 14, 14, 0);
        if(!messageShown)
            GameMidlet.drawSpriteFrame(graphics, PaymentScreen.softKeyIcons, GameScreen.screenWidth - 14, GameScreen.screenHeight - 14, 14, 14, 1);
    }

    /**
     * Walks the city graph: each node maps some of the four directions (arrow or number keys) to a
     * neighbour, several directions may lead to the same neighbour, and unlisted directions do
     * nothing. For example, node 3 goes up to 2, down to 8, left to 4 and right to 9, while every
     * direction from node 0 goes to 2. A move calls setTarget and clears the keys, so the later
     * tests in the same case see no key.
     */
    void navigateNode()
    {
        switch(cursorCity)
        {
        case 0:
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 2;
                setTarget();
                clearKeys();
            }
            break;

        case 1:
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 5;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0 || KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 14;
                setTarget();
                clearKeys();
            }
            break;

        case 2:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 0;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 3;
                setTarget();
                clearKeys();
            }
            break;

        case 3:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 2;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 8;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 4;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 9;
                setTarget();
                clearKeys();
            }
            break;

        case 4:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 14;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0 || KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 7;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 3;
                setTarget();
                clearKeys();
            }
            break;

        case 5:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 1;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 6;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 7;
                setTarget();
                clearKeys();
            }
            break;

        case 6:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 5;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 12;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 7;
                setTarget();
                clearKeys();
            }
            break;

        case 7:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 5;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 8;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 6;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 4;
                setTarget();
                clearKeys();
            }
            break;

        case 8:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 3;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 11;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 7;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 9;
                setTarget();
                clearKeys();
            }
            break;

        case 9:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 3;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 10;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 8;
                setTarget();
                clearKeys();
            }
            break;

        case 10:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 9;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0 || KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 11;
                setTarget();
                clearKeys();
            }
            break;

        case 11:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 8;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 13;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 10;
                setTarget();
                clearKeys();
            }
            break;

        case 12:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[4] > 0 || KEY_LIST[10] > 0)
            {
                cursorCity = 6;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[5] > 0 || KEY_LIST[12] > 0 || KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 13;
                setTarget();
                clearKeys();
            }
            break;

        case 13:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 11;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0 || KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                cursorCity = 12;
                setTarget();
                clearKeys();
            }
            break;

        case 14:
            if(KEY_LIST[4] > 0 || KEY_LIST[10] > 0 || KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                cursorCity = 1;
                setTarget();
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0 || KEY_LIST[5] > 0 || KEY_LIST[12] > 0)
            {
                cursorCity = 4;
                setTarget();
                clearKeys();
            }
            break;

        }
    }

    void setTarget()
    {//设置动画目标
        // The step is a tenth of the distance, truncated toward zero. From node 8 (123, 106) to
        // node 3 (161, 84) it is (3, -2); animateMove applies it nine times to reach (150, 88) and
        // then snaps to the target on the tenth frame.
        targetX = nodePositions[cursorCity][0];
        targetY = nodePositions[cursorCity][1];
        stepX = (targetX - cursorX) / 10;
        stepY = (targetY - cursorY) / 10;
        moveFrame = 0;
    }

    void placeAt(int city)
    {
        // Jumps to the node at once, with no animation. city must be 0 to 14.
        cursorCity = (byte)city;
        cursorX = targetX = nodePositions[city][0];
        cursorY = targetY = nodePositions[city][1];
    }

    /**
     * Nine step frames, then one snap frame that absorbs the rounding and ends the move; updateMap
     * stops calling this once the cursor equals the target.
     */
    void animateMove()
    {
        if(moveFrame < 9)
        {//移动城市选择框
            moveFrame++;
            cursorX += stepX;
            cursorY += stepY;
        } else
        {
            moveFrame = 9;
            cursorX = targetX;
            cursorY = targetY;
        }
    }

    void paintWorldMap(Graphics graphics)
    {
        int mapX = 0;
        int mapY = 0;
        int pointerX = -1;
        int pointerY = -1;
        int boxX;
        // Centres the map on the cursor (offset by 22, 26 to the box centre) but clamps at the map
        // edges. When clamped, the box position boxX and boxY moves off-centre instead. For example,
        // with screenWidth 240 and cursorX 0, the map stays at 0 and boxX = 120 - 22 - 98 = 0.
        if(cursorX + 22 - GameScreen.screenWidth / 2 < 0)
        {
            boxX = GameScreen.screenWidth / 2 - 22 + (cursorX + 22 - GameScreen.screenWidth / 2);
        } else
        if(worldMap.getWidth() - cursorX - 22 < GameScreen.screenWidth / 2)
        {
            // Near the right or bottom edge the map is pinned to the screen edge, and the box
            // moves toward that edge by the shortfall.
            mapX = GameScreen.screenWidth - worldMap.getWidth();
            boxX = GameScreen.screenWidth / 2 - 22 + (GameScreen.screenWidth / 2 - (worldMap.getWidth() - cursorX - 22));
        } else
        {
            mapX = GameScreen.screenWidth / 2 - cursorX - 22;
            boxX = GameScreen.screenWidth / 2 - 22;
        }
        int boxY;
        if(cursorY + 26 - GameScreen.screenHeight / 2 < 0)
        {
            boxY = GameScreen.screenHeight / 2 - 26 + (cursorY + 26 - GameScreen.screenHeight / 2);
        } else
        if(worldMap.getHeight() - cursorY - 26 < GameScreen.screenHeight / 2)
        {
            mapY = GameScreen.screenHeight - worldMap.getHeight();
            boxY = GameScreen.screenHeight / 2 - 26 + (GameScreen.screenHeight / 2 - (worldMap.getHeight() - cursorY - 26));
        } else
        {
            mapY = GameScreen.screenHeight / 2 - cursorY - 26;
            boxY = GameScreen.screenHeight / 2 - 26;
        }
        graphics.drawImage(worldMap, mapX, mapY, 0);
        // The pointer marks the node for the first pending item flag. Flag "6" in progressFlags overrides
        // it with node 2.
        if(!eventFlags.isEmpty())
            switch(Integer.parseInt(eventFlags.elementAt(0).toString()))
            {
            case 11:
            case 73:
            case 124:
                pointerX = nodePositions[5][0];
                pointerY = nodePositions[5][1];
                break;

            case 12:
                pointerX = nodePositions[8][0];
                pointerY = nodePositions[8][1];
                break;

            case 13:
            case 70:
                pointerX = nodePositions[6][0];
                pointerY = nodePositions[6][1];
                break;

            case 56:
                pointerX = nodePositions[2][0];
                pointerY = nodePositions[2][1];
                break;

            case 59:
                pointerX = nodePositions[11][0];
                pointerY = nodePositions[11][1];
                break;

            case 62:
            case 88:
            case 127:
                pointerX = nodePositions[1][0];
                pointerY = nodePositions[1][1];
                break;

            case 76:
                pointerX = nodePositions[4][0];
                pointerY = nodePositions[4][1];
                break;

            case 85:
                pointerX = nodePositions[0][0] + 8;
                pointerY = nodePositions[0][1] + 15;
                break;

            case 95:
            case 131:
                pointerX = nodePositions[10][0];
                pointerY = nodePositions[10][1];
                break;

            case 98:
            case 101:
                pointerX = nodePositions[14][0];
                pointerY = nodePositions[14][1];
                break;

            case 108:
            case 111:
            case 114:
                pointerX = nodePositions[12][0];
                pointerY = nodePositions[12][1];
                break;

            case 121:
                pointerX = nodePositions[9][0];
                pointerY = nodePositions[9][1];
                break;
            }
        if(!progressFlags.isEmpty() && hasFlag(progressFlags, "6"))
        {
            pointerX = nodePositions[2][0];
            pointerY = nodePositions[2][1];
        }
        // The pointer is drawn 20 px right of the node and bobs between 13 and 10 px above it on
        // an 8-frame cycle.
        if(pointerX != -1 && pointerY != -1)
        {
            if(frameCounter % 8 < 4)
                graphics.drawImage(pointerIcon, mapX + pointerX + 20, (mapY + pointerY) - 13, 0);
            else
                graphics.drawImage(pointerIcon, mapX + pointerX + 20, (mapY + pointerY) - 10, 0);
        }
        if(!menuOpen)//主菜单关闭
        {//大地图城市选择框绘制
            // The select box jiggles 5 px right and down for half of every 6-frame cycle, but only
            // when no move is running; the city name appears once the move ends.
            if(frameCounter % 6 < 3)
                graphics.drawImage(selectIcon, boxX, boxY, 0);
            else
            if(moveFrame < 9)
                graphics.drawImage(selectIcon, boxX, boxY, 0);
            else
                graphics.drawImage(selectIcon, boxX + 5, boxY + 5, 0);
            if(moveFrame >= 9)
            {
                int nameShiftX;
                // The name box is three characters wide plus 8 px and sits 36 px below the select
                // box, shifted back on screen when it would run past the right or bottom edge.
                // With screenWidth 240, boxX 200 and charWidth 12 it would end at 244, so it moves
                // 4 px left.
                if(boxX + GameScreen.charWidth * 3 + 8 > GameScreen.screenWidth)
                    nameShiftX = GameScreen.screenWidth - (boxX + GameScreen.charWidth * 3 + 8);
                else
                    nameShiftX = 0;
                int nameShiftY;
                if(boxY + 36 + GameScreen.fontHeight + 8 > GameScreen.screenHeight)
                    nameShiftY = GameScreen.screenHeight - (boxY + 36 + GameScreen.fontHeight + 8);
                else
                    nameShiftY = 0;
                //城市名称
                GameMidlet.drawPlainBox(graphics, boxX + nameShiftX, boxY + 36 + nameShiftY, GameScreen.charWidth * 3 + 8, GameScreen.fontHeight + 8);
                graphics.drawString(getCityName(cursorCity), boxX + nameShiftX + ((GameScreen.charWidth * 3 + 8) - GameScreen.font.stringWidth(getCityName(cursorCity))) / 2, (boxY + 40) + nameShiftY, 0);
            }
        }
    }

    /**
     * Names for nodes 0 to 14 in nodePositions order; any other index throws.
     */
    String getCityName(int city)
    {
        String names[] = {
            "\u5927\u540D\u5E9C", "\u957F\u5B89", "\u5C11\u6797\u5BFA", "\u4E10\u5E2E", "\u805A\u8D24\u5E84", "\u6210\u90FD", "\u5CE8\u5D4B\u5C71", "\u5510\u95E8", "\u6B66\u5F53\u5C71", "\u6CF0\u5C71",
            "\u82CF\u5DDE", "\u79E6\u5BB6\u5BE8", "\u5927\u7406", "\u5929\u9F99\u5BFA", "\u534E\u5C71"
        };
        return names[city];
    }

    public static boolean sendSms(String s, String s1)
    {
        boolean flag = true;
        MessageConnection messageconnection = null;
        try {
            String s2;
            s2 = "sms://" + s;
            messageconnection = (MessageConnection)Connector.open(s2);
            if (messageconnection.newMessage("text") == null) {
                return sendSms(s, s1);
            }
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setAddress(s2);
            textmessage.setPayloadText("" + s1);
            messageconnection.send(textmessage);
        }catch (IOException e) {
            return sendSms(s, s1);
        }catch (Throwable e) {
            flag = false;
        }
        if (messageconnection != null) {
            try {
                messageconnection.close();
                return flag;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Static painter for the yes/no prompt. It draws only after updatePrompt has wrapped
     * dialogText into GameScreen.textLines, that is, once promptState is no longer -1. The box
     * holds the text lines plus one row for the two options, at left and right. In state 1 a
     * one-line box over it shows the sending notice while update sends.
     */
    public static void paintChoiceBox(Graphics graphics)
    {
        if(promptState != -1)
        {
            int boxHeight = 20 + GameScreen.fontHeight * (GameScreen.textLines.size() + 1);
            int boxTop = (GameScreen.screenHeight - boxHeight) / 2;
            GameMidlet.drawCornerFrame(graphics, 0, boxTop, GameScreen.screenWidth - 1, boxHeight, (byte)1);
            graphics.setColor(0);
            if(GameScreen.textLines != null)
            {
                int lineY = boxTop + 10;
                for(int i = 0; i < GameScreen.textLines.size(); i++)
                {
                    graphics.drawString((String)GameScreen.textLines.elementAt(i), 15, lineY, 0);
                    lineY += GameScreen.fontHeight;
                }

            }
            graphics.drawString("\u662F", 5, (boxTop + 12) + GameScreen.fontHeight * GameScreen.textLines.size(), 0);
            graphics.drawString("\u5426", (GameScreen.screenWidth - 5) - GameScreen.charWidth, (boxTop + 12) + GameScreen.fontHeight * GameScreen.textLines.size(), 0);
            if(promptState == 1)
            {
                GameMidlet.drawCornerFrame(graphics, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, GameScreen.fontHeight + 20, (byte)0);
                graphics.drawString("\u53D1\u9001\u4E2D...", (GameScreen.screenWidth - GameScreen.charWidth * 5) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
            }
        }
    }

    /**
     * Steps promptState: -1 wraps the question, 0 waits for an answer, 1 sends, 2 grants the
     * reward chosen by changeyJing, and 3 gives a bonus roll, saves and closes. Because update
     * serves an open message first, states 2 and 3 run only after the player dismisses the message
     * shown just before each of them.
     */
    private void updatePrompt()
    {
        switch(promptState)
        {
        case -1:
            GameScreen.textLines = GameMidlet.wrapText(dialogText, GameScreen.screenWidth - 30, GameScreen.font);
            promptState = 0;
            break;

        case 0:
            // Back declines. For the challenge prompts, ids 3 to 9, the stage about to play is
            // replaced by mapLoad 3, 18, 19, 20, 21, 22 or 23 in order, so declining at stage 145
            // (id 6) plays stage 20 instead. The info-panel prompts, ids 0 to 2, only close.
            if(KEY_LIST[1] > 0)
            {
                promptOpen = false;
                smsSent = false;
                switch(changeyJing)
                {
                case 3:
                    mapLoad = 3;
                    break;

                case 4:
                    mapLoad = 18;
                    break;

                case 5:
                    mapLoad = 19;
                    break;

                case 6:
                    mapLoad = 20;
                    break;

                case 7:
                    mapLoad = 21;
                    break;

                case 8:
                    mapLoad = 22;
                    break;

                case 9:
                    mapLoad = 23;
                    break;
                }
                clearKeys();
            }
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                // Confirm moves to state 1. paintChoiceBox shows the sending notice for one frame
                // before the send in the next update.
                promptState = 1;
                clearKeys();
            }
            break;

        case 1:
            smsSent = false;
            // The send blocks update until it returns. Failure closes the prompt and applies the
            // same stage replacement as declining.
            smsSent = sendSms(GameScreen.playerName, GameScreen.saveName);
            if(smsSent)
                dialogText = "\u53D1\u9001\u6210\u529F";
            else
                dialogText = "\u53D1\u9001\u5931\u8D25";
            messageShown = true;
            if(smsSent)
            {
                promptState = 2;
            } else
            {
                promptOpen = false;
                promptState = -1;
                switch(changeyJing)
                {
                case 3:
                    mapLoad = 3;
                    break;

                case 4:
                    mapLoad = 18;
                    break;

                case 5:
                    mapLoad = 19;
                    break;

                case 6:
                    mapLoad = 20;
                    break;

                case 7:
                    mapLoad = 21;
                    break;

                case 8:
                    mapLoad = 22;
                    break;

                case 9:
                    mapLoad = 23;
                    break;
                }
            }
            break;

        case 2:
            switch(changeyJing)
            {
            // Rewards by prompt id: 0 turns on the flag that setExpFlag saves, 1 adds bonusSilver,
            // 2 rolls one item into the stash, and 3 to 9 set unlock slot id - 3 in
            // GameScreen.buffer and save it, which stops checkStagePrompt from asking again.
            case 0:
                GameScreen.fullVersion = true;
                store = new RecordStorage();
                store.setExpFlag();
                store = null;
                dialogText = "\u5F00\u542F\u7ECF\u9A8C\u52A0\u500D";
                break;

            case 1:
                GameScreen.silver += GameScreen.bonusSilver;
                dialogText = (new StringBuffer("\u94F6\u4E24+ ")).append(GameScreen.bonusSilver).toString();
                break;

            case 2:
                itemTable = new ItemTable();
                // The rolled item is announced only when addItemToStash accepts it; the info panel
                // refuses this prompt unless index 19 of every stash row is empty.
                int itemId = itemTable.rollItem(GameState.rollValue(0, 7, 0), 2, GameState.rollValue(0, 1, 0));
                if(GameScreen2.addItemToStash(itemTable, itemId))
                {
                    dialogText = (new StringBuffer("\u83B7\u5F97\u6781\u54C1\u88C5\u5907 ")).append(itemTable.getName(itemId)).toString();
                    messageShown = true;
                }
                itemTable = null;
                break;

            case 3:
                GameScreen.buffer[0] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u771F\u6B66\u4E03\u622A\u9635";
                break;

            case 4:
                GameScreen.buffer[1] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u4E24\u4EEA\u56DB\u8C61\u9635";
                break;

            case 5:
                GameScreen.buffer[2] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u7F57\u6C49\u5927\u9635";
                break;

            case 6:
                GameScreen.buffer[3] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u6253\u72D7\u9635";
                break;

            case 7:
                GameScreen.buffer[4] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u534E\u5C71\u5251\u9635";
                break;

            case 8:
                GameScreen.buffer[5] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u516D\u8109\u5251\u9635";
                break;

            case 9:
                GameScreen.buffer[6] = 1;
                store = new RecordStorage();
                store.saveStage();
                store = null;
                dialogText = "\u5F00\u542F\u6311\u6218\u6EE1\u5929\u82B1\u96E8\u9635";
                break;
            }
            messageShown = true;
            promptState = 3;
            break;

        case 3:
            itemTable = new ItemTable();
            // Every granted reward is followed by one more random item roll, and the player record
            // is saved whether or not that item fits.
            int itemId = itemTable.rollItem(GameState.rollValue(0, 7, 0), GameState.rollValue(0, 1, 0), GameState.rollValue(0, 1, 0));
            if(GameScreen2.addItemToStash(itemTable, itemId))
            {
                dialogText = (new StringBuffer("\u8FD0\u6C14\u4E0D\u9519\u83B7\u5F97 ")).append(itemTable.getName(itemId)).toString();
                messageShown = true;
            }
            promptOpen = false;
            promptState = -1;
            itemTable = null;
            store = new RecordStorage();
            store.savePlayer();
            store = null;
            break;
        }
    }

    /**
     * Full-screen panel with three rows, centred as four-character labels and one text line plus 1
     * px apart; the selected row, changeyJing, is white and the others black.
     */
    private void paintExpMenu(Graphics graphics)//功能菜单
    {
        GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight, (byte)0);
        int top = (GameScreen.screenHeight - (GameScreen.fontHeight * 3 + 2)) / 2;
        GameScreen2.drawIconAt(graphics, 5, 5);
        if(changeyJing == 0)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0);
        graphics.drawString("\u7ECF\u9A8C\u7FFB\u500D", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, top, 0);
        if(changeyJing == 1)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0);
        graphics.drawString("\u5151\u6362\u94F6\u4E24", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, top + 1 + GameScreen.fontHeight, 0);
        if(changeyJing == 2)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0);
        graphics.drawString("\u5E78\u8FD0\u5B9D\u7BB1", (GameScreen.screenWidth - GameScreen.charWidth * 4) / 2, top + 2 + GameScreen.fontHeight * 2, 0);
    }

    /**
     * Only menuState 0 is handled, and rows 0 to 2 wrap. Each activated row either shows a message
     * or opens the yes/no prompt with its row number left in changeyJing, which updatePrompt then
     * reads as the prompt id.
     */
    private void handleExpMenu()//功能面板
    {
        switch(menuState)
        {
        case 0:
            if(KEY_LIST[2] > 0 || KEY_LIST[8] > 0)
            {
                if(changeyJing == 0)
                    changeyJing = 2;
                else
                    changeyJing--;
                clearKeys();
            }
            if(KEY_LIST[3] > 0 || KEY_LIST[14] > 0)
            {
                if(changeyJing == 2)
                    changeyJing = 0;
                else
                    changeyJing++;
                clearKeys();
            }
            if(KEY_LIST[0] > 0 || KEY_LIST[18] > 0 || KEY_LIST[11] > 0)
            {
                switch(changeyJing)
                {
                case 0:
                    // Row 0 shows a message instead of a prompt once fullVersion is set.
                    if(GameScreen.fullVersion)
                    {
                        dialogText = "\u53CC\u500D\u7ECF\u9A8C\u5DF2\u5F00\u542F";
                        messageShown = true;
                    } else
                    {
                        dialogText = (new StringBuffer("\u6240\u6709\u961F\u5458\u6C38\u4E45\u83B7\u5F97\u53CC\u500D\u7ECF\u9A8C\uFF0C")).append(GameScreen.statusText).toString();
                        promptState = -1;
                        promptOpen = true;
                    }
                    break;

                case 1:
                    dialogText = (new StringBuffer("\u5151\u63622000\u94F6\u4E24\uFF0C")).append(GameScreen.statusText).toString();
                    promptState = -1;
                    promptOpen = true;
                    break;

                case 2:
                    // Row 2 needs index 19 free (itemId -1) in each of stash[0] to stash[7] before
                    // it will prompt.
                    if(GameState.stash[0][19].itemId != -1 || GameState.stash[1][19].itemId != -1 || GameState.stash[2][19].itemId != -1 || GameState.stash[3][19].itemId != -1 || GameState.stash[4][19].itemId != -1 || GameState.stash[5][19].itemId != -1 || GameState.stash[6][19].itemId != -1 || GameState.stash[7][19].itemId != -1)
                    {
                        dialogText = "\u8BF7\u5728\u6BCF\u4E2A\u4ED3\u5E93\u7559\u7A7A\u4F4D";
                        messageShown = true;
                    } else
                    {
                        dialogText = (new StringBuffer("\u968F\u673A\u83B7\u5F97\u4E00\u4EF6\u6781\u54C1\u88C5\u5907\uFF0C")).append(GameScreen.statusText).toString();
                        promptState = -1;
                        promptOpen = true;
                    }
                    break;
                }
                clearKeys();
            }
            if(KEY_LIST[1] > 0)
            {
                // Back closes the panel without resetting changeyJing; the code that opens the
                // panel sets it to 0.
                infoOpen = false;
                clearKeys();
            }
            break;
        }
    }

    GameScreen gameScreen;
    static GameScene instance = null;
    RecordStorage store;
    /**
     * Cycles 0 to 24 in update; blinking and the typing pace read it.
     */
    byte frameCounter;//帧计数
    String scriptText;
    /**
     * 0 wipes the map in, 2 holds it with the title, 1 wipes it out, -1 shows nothing.
     */
    byte fadeState;
    String stageFile;
    String stageTitle;
    /**
     * Highest index in actors, read from /total=.
     */
    byte actorMax;
    Actor actors[];
    // Kept between visits, because a key may arrive while the scene is being left or entered.
    public static byte KEY_LIST[] = new byte[20];//按键状态
    /**
     * runScript phase, 0 to 8, or -1 to stay idle after nextStage -2.
     */
    public static byte scriptPhase;
    /**
     * 0 world map, 1 script running before the cutscene is drawn, 2 cutscene, 3 member select, 4
     * reload the map art, 5 free the map art before a script.
     */
    public static byte screenState;
    /**
     * Character offsets into scriptText: parsePos is the start of the current tag or line, and
     * parseEnd is where it ends.
     */
    int parsePos;
    int parseEnd;
    byte currentActor;
    /**
     * Speech typing: pageStart is the first character of the shown page, and shownChars is how
     * many characters are typed so far.
     */
    int pageStart;
    int shownChars;
    Vector dialogLines;//对话分割
    /**
     * Holds the speaker's layer during a speech and 0 otherwise.
     */
    byte savedFace;
    /**
     * Shared cursor: the game menu's window offset, the choice index in phase 8, and the list
     * scroll on member select.
     */
    byte menuOffset;
    /**
     * Shared selection: the menu row, the info panel row, the member row, and the prompt id 0 to 9
     * that updatePrompt reads.
     */
    byte changeyJing;
    /**
     * How many pixels of each strip the current wipe has covered; whatever ends a wipe resets it
     * to 0.
     */
    byte wipeProgress;
    /**
     * Raised while a cutscene step waits for an animation or a key; phases 3 to 5 go on only once
     * it is false.
     */
    boolean busy;
    int extraCount;
    /**
     * Where phase 6 goes next: -1 back to the map, -2 to the map with GameScreen2 state 20,
     * otherwise a stage id.
     */
    public static int nextStage;//下一段剧情
    /**
     * Battle to start when the script ends, or -1 for none.
     */
    public static byte battleId;
    public static int deployedCount;
    String menuLine;
    String menuTitles[];
    int menuGotos[];
    int menuMax;
    /**
     * -1 hidden, 0 wiping in, 2 shown, 1 wiping out.
     */
    byte choiceBoxState;
    Image backBuffer;
    Graphics backGraphics;
    /**
     * Map tile the baked cutscene view centres on, from the script header.
     */
    byte viewX;
    byte viewY;
    /**
     * Map grids indexed [x][y]. The tile grids hold frame numbers, with 99 for empty, and the
     * sheet grids say which tileImages entry each frame comes from.
     */
    public static byte baseTiles[][];
    public static byte baseTileSheets[][];
    public static byte frontTiles[][];
    public static byte frontTileSheets[][];
    public static byte extraLayer[][];
    public byte extraGrid[][];
    /**
     * One flag per sheet 0 to 18; -1 means the map does not use that sheet.
     */
    byte tileSheetFlags[];
    public static byte mapHeight;
    public static byte mapWidth;
    Image tileImages[];
    byte halfCols;
    byte halfRows;
    byte extraFlag;
    /**
     * Quest state as lists of decimal stage-id strings: progressFlags holds long-term marks such
     * as "4", "6" and "8", and eventFlags holds pending events that a node visit consumes.
     */
    public static Vector progressFlags;
    public static Vector eventFlags;
    /**
     * Stage id of the script that phase 0 loads next.
     */
    public static int mapLoad;
    String lastStage;
    /**
     * Game menu sub-state: 0 list, 1 to 3 confirmations, 4 sound, 5 help.
     */
    public static byte menuState;
    String dialogText;
    boolean messageShown;
    boolean messageReady;
    int headerHeight;
    int bodyHeight;
    int footerHeight;
    int rowGap;
    /**
     * Current height of the growing message box; -20 when closed.
     */
    int messageHeight;
    public static byte maxParty;
    /**
     * cityId is the node the map returns to after a script; cursorCity is the node currently
     * selected.
     */
    public static byte cityId;
    public static byte cursorCity;//地图节点
    int nodePositions[][];//城市选择框坐标
    /**
     * Select box position on the map image, moving toward targetX and targetY by stepX and stepY
     * each frame.
     */
    int cursorX;
    int cursorY;
    int targetX;
    int targetY;
    int stepX;
    int stepY;
    /**
     * Frame of the cursor move, 0 to 9; 9 means at rest.
     */
    byte moveFrame;
    Image worldMap;
    Image selectIcon;
    Image pointerIcon;
    /**
     * When true, the next phase 1 reloads and bakes the cutscene map and shows the loading screen.
     */
    boolean needsMapLoad;
    Image hatImages[];
    Image backImages[];
    Image eyeImages[];
    Image noseImages[];
    Image hairImages[];
    Image accessoryImages[];
    Image clothImages[];
    Image beardImages[];
    boolean menuOpen;
    private byte saveType;
    private byte soundChoice;
    private boolean smsSent;
    /**
     * -1 text not wrapped yet, 0 waiting, 1 sending, 2 granting, 3 bonus roll and close.
     */
    public static byte promptState;
    private boolean promptOpen;
    ItemTable itemTable;
    private boolean infoOpen;
    /**
     * First help line shown in menuState 5.
     */
    private int menuPos;

}
