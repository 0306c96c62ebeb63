import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Team status screen: member list, action menu, confirmation prompts and the
 * bonus menu.
 */
public class GameScreen2 implements Screen {
    GameScreen game;
    Image backdrop;

    byte[] keyStates;

    public static byte screenState;
    /**
     * Menu shown in {@link #updateMenu()}:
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
    byte cursorRow;
    byte cursorIndex;
    byte listOffset;
    byte pageIndex;
    /** Cursor of the two-option sub menu. */
    byte actionCursor;
    /** Cursor row inside the visible part of the member list. */
    byte cellCol;
    byte scrollOffset;
    /** Option cursor in the bonus menu. */
    byte bonusIndex;
    /** Currently-selected team slot (= cellCol + scrollOffset). */
    public static byte assistIndex;
    ItemTable itemTable;
    boolean messageShown;
    String message;
    byte pointLimit;
    int listBaseIndex;
    Vector lines;
    int chatScroll;
    int fillLevel;
    public static String title;
    private boolean effectActive;
    private boolean busyFlag;
    private boolean repaintPending;
    private RecordStorage listener;

    /**
     * Handles key input for the member list and its menus.
     */
    void updateMenu() {
        switch (menuState) {
            case 0:
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    if (cellCol == 0) {
                        if (scrollOffset == 0) {
                            scrollOffset = (byte) (GameState.memberCount - listBaseIndex);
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
                        if (scrollOffset == GameState.memberCount - listBaseIndex) {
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
                if (keyStates[1] > 0) {
                    if (game.selection == 3) {
                        menuState = 3;
                        message = "是否开始战斗？";
                    } else if (game.selection == 0) {
                        for (byte i = 0; i < GameState.memberCount; i++) {
                            if (GameState.actors[i].state != 0) {
                                GameState.actors[i].state = 99;
                            }
                        }
                        game.pendingAction = 9;
                    }
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                menuState = 1;
                cursorRow = 0;
                clearKeys();
                break;
            case 1:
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
                            assistIndex = (byte) (cellCol + scrollOffset);
                            if (GameState.actors[assistIndex].state == 99) {
                                if (GameScene.startMode < GameScene.maxParty) {
                                    GameState.actors[assistIndex].state = 0;
                                    GameScene.startMode++;
                                } else {
                                    message = "可出战人数已满";
                                    messageShown = true;
                                }
                            } else if (GameState.actors[assistIndex].state == 0) {
                                if (assistIndex == 0) {
                                    message = "主角必须出战";
                                    messageShown = true;
                                } else {
                                    GameState.actors[assistIndex].state = 99;
                                    GameScene.startMode--;
                                }
                            }
                            menuState = 0;
                        } else if (game.selection == 0) {
                            assistIndex = (byte) (cellCol + scrollOffset);
                            if (assistIndex == 0) {
                                message = "不能解雇主角";
                                messageShown = true;
                            } else {
                                menuState = 4;
                                message = "是否解雇 " + GameState.actors[assistIndex].name + "？";
                                messageShown = true;
                            }
                        }
                        break;
                    case 1:
                        assistIndex = (byte) (cellCol + scrollOffset);
                        screenState = 1;
                        menuState = 0;
                        fillLevel = 0;
                        break;
                    case 2:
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
                        screenState = 10;
                        cursorIndex = 0;
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                    case 5:
                        assistIndex = (byte) (cellCol + scrollOffset);
                        busyFlag = true;
                        break;
                }
                clearKeys();
                break;
            case 2:
                if (keyStates[2] > 0 || keyStates[8] > 0) {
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
                if (keyStates[1] > 0) {
                    menuState = 1;
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                switch (cursorRow) {
                    case 2:
                        if (actionCursor == 0) {
                            screenState = 2;
                            menuState = 1;
                            listOffset = 0;
                            pageIndex = 0;
                            chatScroll = 0;
                            String text = buildStatText(GameState.actors[assistIndex].equipSlots[0].id);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        } else {
                            pageIndex = 0;
                            listOffset = 0;
                            screenState = 3;
                            menuState = 0;
                        }
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                    case 3:
                        if (actionCursor == 0) {
                            screenState = 4;
                            menuState = 1;
                            listOffset = 0;
                            pageIndex = 0;
                            chatScroll = 0;
                            String text = buildEffectText(GameState.actors[assistIndex].skills[0][0],
                                    GameState.actors[assistIndex].skills[0][1]);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        } else {
                            screenState = 12;
                            menuState = 0;
                            pointLimit = 15;
                            chatScroll = 0;
                            pageIndex = 0;
                            listOffset = 0;
                            String text = buildEffectText(
                                    listOffset + pageIndex + 16 * GameState.actors[assistIndex].schoolId, 1);
                            lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                        }
                        assistIndex = (byte) (cellCol + scrollOffset);
                        break;
                }
                clearKeys();
                break;
            case 3:
                if (keyStates[1] > 0) {
                    menuState = 0;
                    clearKeys();
                }
                if (keyStates[18] <= 0 && keyStates[11] <= 0 && keyStates[0] <= 0) {
                    break;
                }
                game.pendingAction = 10;
                game.xOffset = 0;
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
                message = GameState.actors[assistIndex].name + " 被解雇";
                messageShown = true;
                if (moveEquipToStorage(assistIndex)) {
                    menuState = 5;
                } else {
                    menuState = 0;
                }
                removeMember(assistIndex);
                clampVisibleRowsToTeam();
                scrollOffset = 0;
                cellCol = 0;
                clearKeys();
                break;
            case 5:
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
        boolean moved = false;
        for (byte i = 0; i < 10; i++) {
            if (GameState.actors[member].equipSlots[0].id != -1 && moveItemToStash(member, (byte) 0)) {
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
            case 5: {
                screenState = 2;
                menuState = 1;
                listOffset = 0;
                pageIndex = 0;
                chatScroll = 0;
                String text = buildStatText(GameState.actors[assistIndex].equipSlots[0].id);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            case 6:
                pageIndex = 0;
                listOffset = 0;
                screenState = 3;
                menuState = 0;
                break;
            case 7: {
                screenState = 4;
                menuState = 1;
                listOffset = 0;
                pageIndex = 0;
                chatScroll = 0;
                String text = buildEffectText(GameState.actors[assistIndex].skills[0][0],
                        GameState.actors[assistIndex].skills[0][1]);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            case 8: {
                screenState = 12;
                menuState = 0;
                pointLimit = 15;
                chatScroll = 0;
                pageIndex = 0;
                listOffset = 0;
                String text = buildEffectText(listOffset + pageIndex + 16 * GameState.actors[assistIndex].schoolId, 1);
                lines = GameMidlet.wrapText(text, GameScreen.screenWidth - 30, GameScreen.font);
                break;
            }
            case 9:
                pageIndex = 0;
                listOffset = 0;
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
                assistIndex = -1;
                pageIndex = 0;
                listOffset = 0;
                screenState = 10;
                cursorIndex = 0;
                break;
            case 12:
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

    private void applyItemBonus(Fighter[] fighters, byte member, int itemId) {
        message = "";
        if (itemId != -1) {
            if (itemTable.getHpBonus(itemId) > 0) {
                if (fighters[member].hp + itemTable.getHpBonus(itemId) >= calcAttack(fighters, member)) {
                    message = message + " 生命+" + (calcAttack(fighters, member) - fighters[member].hp);
                    fighters[member].hp = calcAttack(fighters, member);
                } else {
                    message = message + " 生命+" + itemTable.getHpBonus(itemId);
                    fighters[member].hp += itemTable.getHpBonus(itemId);
                }
            }
            if (itemTable.getMaxHpBonus(itemId) > 0) {
                if (calcAttack(fighters, member) + itemTable.getMaxHpBonus(itemId) >= 999) {
                    message = message + "生命上限已满";
                } else {
                    fighters[member].maxHp += itemTable.getMaxHpBonus(itemId);
                    message = message + " 生命上限+" + itemTable.getMaxHpBonus(itemId);
                }
            }
            if (itemTable.getMpBonus(itemId) > 0) {
                if (fighters[member].mp + itemTable.getMpBonus(itemId) >= calcDefense(fighters, member)) {
                    message = message + " 内力+" + (calcDefense(fighters, member) - fighters[member].mp);
                    fighters[member].mp = calcDefense(fighters, member);
                } else {
                    message = message + " 内力+" + itemTable.getMpBonus(itemId);
                    fighters[member].mp += itemTable.getMpBonus(itemId);
                }
            }
            if (itemTable.getMaxMpBonus(itemId) > 0) {
                if (calcDefense(fighters, member) + itemTable.getMaxMpBonus(itemId) >= 999) {
                    message = message + "内力上限已满";
                } else {
                    message = message + " 内力上限+" + itemTable.getMaxMpBonus(itemId);
                    fighters[member].maxMp += itemTable.getMaxMpBonus(itemId);
                }
            }
            if (itemTable.getConBonus(itemId) > 0) {
                if (calcMagic(fighters, member) + itemTable.getConBonus(itemId) >= 100) {
                    message = message + " 体格+" + (100 - fighters[member].constitution);
                    fighters[member].constitution += 100 - calcMagic(fighters, member);
                } else {
                    message = message + " 体格+" + itemTable.getConBonus(itemId);
                    fighters[member].constitution += itemTable.getConBonus(itemId);
                }
            }
            if (itemTable.getTrainBonus(itemId) > 0) {
                message = message + " 修炼+" + itemTable.getTrainBonus(itemId);
                fighters[member].training += itemTable.getTrainBonus(itemId);
            }
            if (itemTable.getAgilityBonus(itemId) > 0) {
                if (calcRange(fighters, member) + itemTable.getAgilityBonus(itemId) >= 100) {
                    message = message + " 身法+" + (100 - fighters[member].agility);
                    fighters[member].agility += 100 - calcRange(fighters, member);
                } else {
                    message = message + " 身法+" + itemTable.getAgilityBonus(itemId);
                    fighters[member].agility += itemTable.getAgilityBonus(itemId);
                }
            }
            if (itemTable.getStrengthBonus(itemId) > 0) {
                if (calcBaseHealth(fighters, member) + itemTable.getStrengthBonus(itemId) >= 120) {
                    message = message + "力道+" + (120 - calcBaseHealth(fighters, member));
                    fighters[member].strength += 120 - calcBaseHealth(fighters, member);
                } else {
                    message = message + " 力道+" + itemTable.getStrengthBonus(itemId);
                    fighters[member].strength += itemTable.getStrengthBonus(itemId);
                }
            }
            if (itemTable.getWisdomBonus(itemId) > 0) {
                if (calcWeight(fighters, member) + itemTable.getWisdomBonus(itemId) >= 100) {
                    message = message + " 慧根+" + (100 - fighters[member].wisdom);
                    fighters[member].wisdom += 100 - calcWeight(fighters, member);
                } else {
                    message = message + " 慧根+" + itemTable.getWisdomBonus(itemId);
                    fighters[member].wisdom += itemTable.getWisdomBonus(itemId);
                }
            }
        }
        messageShown = true;
    }

    private void drawBonusMenu(Graphics graphics) {
        GameMidlet.drawCornerFrame(graphics, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight, (byte) 0);
        int top = (GameScreen.screenHeight - (GameScreen.fontHeight * 6 + 5)) / 2;
        drawIconAt(graphics, 5, 5);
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
                    if (GameState.itemSlots[0][19].id == -1 && GameState.itemSlots[1][19].id == -1
                            && GameState.itemSlots[2][19].id == -1 && GameState.itemSlots[3][19].id == -1
                            && GameState.itemSlots[4][19].id == -1 && GameState.itemSlots[5][19].id == -1
                            && GameState.itemSlots[6][19].id == -1 && GameState.itemSlots[7][19].id == -1) {
                        message = "随机获得一件 " + GameState.actors[assistIndex].name + " 专用极品装备，" + GameScreen.statusText;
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
                    if (GameState.actors[assistIndex].skills[4][0] != -1
                            || GameState.actors[assistIndex].skills[9][0] != -1) {
                        message = "所有武功已学会";
                        messageShown = true;
                    } else {
                        message = "学会所有本门派未学会的武功，" + GameScreen.statusText;
                        GameScene.promptState = -1;
                        effectActive = true;
                    }
                    break;
                case 5:
                    if (GameState.actors[assistIndex].skills[15][0] != -1) {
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
            case -1:
                GameScreen.characterList = GameMidlet.wrapText(message, GameScreen.screenWidth - 30, GameScreen.font);
                GameScene.promptState = 0;
                break;
            case 0:
                if (keyStates[1] > 0) {
                    effectActive = false;
                    repaintPending = false;
                    clearKeys();
                }
                if (keyStates[0] <= 0 && keyStates[18] <= 0 && keyStates[11] <= 0) {
                    break;
                }
                GameScene.promptState = 1;
                clearKeys();
                break;
            case 1:
                repaintPending = true;
                if (repaintPending) {
                    message = "感谢使用";
                } else {
                    message = "发送失败";
                }
                messageShown = true;
                if (repaintPending) {
                    GameScene.promptState = 2;
                } else {
                    effectActive = false;
                    GameScene.promptState = -1;
                }
                break;
            case 2:
                switch (bonusIndex) {
                    case 0:
                        GameScreen.fullVersion = true;
                        listener = new RecordStorage();
                        listener.setExpFlag();
                        listener = null;
                        message = "开启经验加倍";
                        break;
                    case 1:
                        GameScreen.score += GameScreen.maxCount;
                        message = "银两+ " + GameScreen.maxCount;
                        break;
                    case 2: {
                        int itemId = itemTable.pickItem(GameState.randomRange(5, 7, 0), 2, GameState.actors[assistIndex].grade);
                        if (addItemToMember(itemTable, itemId, assistIndex)) {
                            message = "获得极品装备 " + itemTable.getItemName(itemId);
                            messageShown = true;
                        }
                        break;
                    }
                    case 3:
                        GameState.actors[assistIndex].training += 2;
                        message = GameState.actors[assistIndex].name + " 修炼 +2";
                        break;
                    case 4:
                        for (byte i = 0; i < 10; i++) {
                            if (GameState.actors[assistIndex].skills[i][0] == -1) {
                                GameState.actors[assistIndex].skills[i][0] = (byte) (i + GameState.actors[cellCol + scrollOffset].schoolId * 16);
                                GameState.actors[assistIndex].skills[i][1] = 1;
                            }
                        }
                        message = "所有武功已学会";
                        messageShown = true;
                        break;
                    case 5:
                        for (byte i = 10; i < 16; i++) {
                            if (GameState.actors[assistIndex].skills[i][0] == -1) {
                                GameState.actors[assistIndex].skills[i][0] = (byte) (i + GameState.actors[assistIndex].schoolId * 16);
                                GameState.actors[assistIndex].skills[i][1] = 1;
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
                int itemId = itemTable.pickItem(GameState.randomRange(0, 7, 0), GameState.randomRange(0, 1, 0), GameState.randomRange(0, 1, 0));
                if (addItemToStash(itemTable, itemId)) {
                    message = "运气不错获得 " + itemTable.getItemName(itemId);
                    messageShown = true;
                }
                effectActive = false;
                GameScene.promptState = -1;
                listener = new RecordStorage();
                listener.savePlayer();
                listener = null;
                break;
            }
        }
    }
}
