import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 implements Screen {
    GameScreen game;
    Image bannerImage;
    Image baseImage;
    byte headIndex;
    byte baseIndex;
    byte gender;
    byte[] keyStates;
    public static byte menuState;
    byte cellCol;
    byte scrollOffset;
    byte bonusIndex;
    public static byte assistIndex;
    byte animTick;
    ItemTable itemTable;
    boolean messageVisible;
    String message;
    int listBaseIndex;
    byte[][] headFrames;
    byte[] baseFrames;
    byte[][] blocks;
    public static String title;
    private boolean exchangeRequested;

    private void handleInput() {
        switch (menuState) {
            case 0:
                if (keyStates[2] > 0 || keyStates[8] > 0) {
                    if (cellCol == 0) {
                        if (scrollOffset == 0) {
                            // Wrapping up from the first visible row: scrollOffset jumps to its
                            // maximum and the cursor to the last row. For example, 8 fallen and 5
                            // rows give offset 3 and cursor 4, which selects entry 7.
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
                    // Mirror of the upward wrap: past the last visible row with the list fully
                    // scrolled, both cursor and offset return to 0. The list index is always
                    // cellCol + scrollOffset.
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
                if (keyStates[1] > 0) {
                    game.pendingAction = 9;
                    clearKeys();
                }
                if (keyStates[0] > 0 || keyStates[18] > 0 || keyStates[11] > 0) {
                    menuState = 1; // revive confirmation
                    // The selected entry is cellCol + scrollOffset, so both must stay below
                    // fallenCount when this runs.
                    message = new StringBuffer().append("是否复活 ").append(GameState.fallen[cellCol + scrollOffset].name).append("？").toString();
                    clearKeys();
                }
                break;
                
            case 1: // revive confirmed
                if (keyStates[0] > 0 || keyStates[18] > 0 || keyStates[11] > 0) {
                    // Cost is checked before the party-size limit, so a player short of silver
                    // sees that message even when the party is also full.
                    if (GameScreen.silver < getHireCost(cellCol + scrollOffset)) {
                        message = "银两不足";
                        messageVisible = true;
                        menuState = 2;
                    } else if (GameState.partyCount >= 29) {
                        message = "队伍人数已满";
                        messageVisible = true;
                        menuState = 0;
                    } else {
                        if (hireCharacter((byte) (cellCol + scrollOffset))) {
                            message = "人物复活成功";
                            messageVisible = true;
                            // Hiring removes the entry from the fallen list. When the list
                            // empties, the screen asks to close, because a selection index would
                            // no longer be valid.
                            if (GameState.fallenCount == 0) {
                                game.pendingAction = 9;
                            } else {
                                // The list just shrank by one, so the row limit is reapplied and
                                // the cursor reset to the top to keep cellCol + scrollOffset in
                                // range.
                                clampRowsToLimit();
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
                // Reached after the silver check fails in case 1. This only sets a flag and
                // message, and drops straight back to the list on the next input pass.
                message = new StringBuffer().append("兑换2000银两，").append(GameScreen.statusText).toString();
                GameScene.activeIndex = -1;
                exchangeRequested = true;
                bonusIndex = 1;
                menuState = 0;
                break;
        }
    }
    
    /**
     * Copies every field of fallen[index] into the next party slot, charges the hire cost and
     * drops the entry from the fallen list. The skills and items arrays are assigned by reference,
     * not copied.
     */
    private boolean hireCharacter(byte index) {
        GameState.party[GameState.partyCount].strength = GameState.fallen[index].strength;
        GameState.party[GameState.partyCount].hp = GameState.fallen[index].hp;
        GameState.party[GameState.partyCount].mp = GameState.fallen[index].mp;
        GameState.party[GameState.partyCount].exp = GameState.fallen[index].exp;
        GameState.party[GameState.partyCount].attack = GameState.fallen[index].attack;
        GameState.party[GameState.partyCount].defense = GameState.fallen[index].defense;
        GameState.party[GameState.partyCount].nextExp = GameState.fallen[index].nextExp;
        GameState.party[GameState.partyCount].maxMp = GameState.fallen[index].maxMp;
        GameState.party[GameState.partyCount].agility = GameState.fallen[index].agility;
        GameState.party[GameState.partyCount].vitality = GameState.fallen[index].vitality;
        GameState.party[GameState.partyCount].spirit = GameState.fallen[index].spirit;
        GameState.party[GameState.partyCount].freePoints = GameState.fallen[index].freePoints;
        GameState.party[GameState.partyCount].y = GameState.fallen[index].y;
        GameState.party[GameState.partyCount].status = GameState.fallen[index].status;
        GameState.party[GameState.partyCount].level = GameState.fallen[index].level;
        GameState.party[GameState.partyCount].luck = GameState.fallen[index].luck;
        GameState.party[GameState.partyCount].x = GameState.fallen[index].x;
        GameState.party[GameState.partyCount].armorSlot = GameState.fallen[index].armorSlot;
        GameState.party[GameState.partyCount].relicSlot = GameState.fallen[index].relicSlot;
        GameState.party[GameState.partyCount].ornamentSlot = GameState.fallen[index].ornamentSlot;
        GameState.party[GameState.partyCount].weaponSlot = GameState.fallen[index].weaponSlot;
        GameState.party[GameState.partyCount].stamina = GameState.fallen[index].stamina;
        GameState.party[GameState.partyCount].maxHp = GameState.fallen[index].maxHp;
        GameState.party[GameState.partyCount].growth = GameState.fallen[index].growth;
        GameState.party[GameState.partyCount].bonusAttack = GameState.fallen[index].bonusAttack;
        GameState.party[GameState.partyCount].bonusDefense = GameState.fallen[index].bonusDefense;
        GameState.party[GameState.partyCount].bonusSpeed = GameState.fallen[index].bonusSpeed;
        GameState.party[GameState.partyCount].bodySprite = GameState.fallen[index].bodySprite;
        GameState.party[GameState.partyCount].headSprite = GameState.fallen[index].headSprite;
        GameState.party[GameState.partyCount].target = GameState.fallen[index].target;
        GameState.party[GameState.partyCount].skills = GameState.fallen[index].skills;
        GameState.party[GameState.partyCount].items = GameState.fallen[index].items;
        GameState.party[GameState.partyCount].name = GameState.fallen[index].name;
        GameState.party[GameState.partyCount].sex = GameState.fallen[index].sex;
        GameState.party[GameState.partyCount].school = GameState.fallen[index].school;
        // The count is raised before the charge, but getHireCost still reads fallen[index], which
        // is not removed until the next line. Moving removeTemplate above the charge would bill
        // for the wrong entry.
        GameState.partyCount++;
        GameScreen.silver -= getHireCost(index);
        removeTemplate(index);
        return true;
    }

    // Removes a fallen entry and shifts the following ones down
    boolean removeTemplate(byte index) {
        // With one entry left, only the count is cleared and the old Fighter stays in slot 0.
        // Every other path replaces the vacated last slot with a fresh Fighter.
        if (GameState.fallenCount == 1) {
            GameState.fallenCount = 0;
            return true;
        }
        byte i = index;
        // Fields are copied down one by one instead of shifting references. The array and
        // references, and the skills and items arrays, end up shared between neighbouring slots
        // until the last slot is replaced.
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
            GameState.fallen[i].vitality = GameState.fallen[i + 1].vitality;
            GameState.fallen[i].spirit = GameState.fallen[i + 1].spirit;
            GameState.fallen[i].freePoints = GameState.fallen[i + 1].freePoints;
            GameState.fallen[i].y = GameState.fallen[i + 1].y;
            GameState.fallen[i].status = GameState.fallen[i + 1].status;
            GameState.fallen[i].level = GameState.fallen[i + 1].level;
            GameState.fallen[i].luck = GameState.fallen[i + 1].luck;
            GameState.fallen[i].x = GameState.fallen[i + 1].x;
            GameState.fallen[i].armorSlot = GameState.fallen[i + 1].armorSlot;
            GameState.fallen[i].relicSlot = GameState.fallen[i + 1].relicSlot;
            GameState.fallen[i].ornamentSlot = GameState.fallen[i + 1].ornamentSlot;
            GameState.fallen[i].weaponSlot = GameState.fallen[i + 1].weaponSlot;
            GameState.fallen[i].stamina = GameState.fallen[i + 1].stamina;
            GameState.fallen[i].maxHp = GameState.fallen[i + 1].maxHp;
            GameState.fallen[i].growth = GameState.fallen[i + 1].growth;
            GameState.fallen[i].bonusAttack = GameState.fallen[i + 1].bonusAttack;
            GameState.fallen[i].bonusDefense = GameState.fallen[i + 1].bonusDefense;
            GameState.fallen[i].bonusSpeed = GameState.fallen[i + 1].bonusSpeed;
            GameState.fallen[i].bodySprite = GameState.fallen[i + 1].bodySprite;
            GameState.fallen[i].headSprite = GameState.fallen[i + 1].headSprite;
            GameState.fallen[i].target = GameState.fallen[i + 1].target;
            GameState.fallen[i].skills = GameState.fallen[i + 1].skills;
            GameState.fallen[i].items = GameState.fallen[i + 1].items;
            GameState.fallen[i].name = GameState.fallen[i + 1].name;
            GameState.fallen[i].sex = GameState.fallen[i + 1].sex;
            GameState.fallen[i].school = GameState.fallen[i + 1].school;
            i = (byte) (i + 1);
        }
        GameState.fallen[GameState.fallenCount - 1] = new Fighter();
        GameState.fallenCount--;
        return true;
    }

    /**
     * The price is a flat 1000 below level 10, then level * 100. For example, level 9 costs 1000,
     * level 10 costs 1000 and level 25 costs 2500.
     */
    private int getHireCost(int index) {
        if (GameState.fallen[index].level / 10 < 1) {
            return 1000;
        } else {
            return GameState.fallen[index].level * 100;
        }
    }

    /**
     * skillId encodes school * 16 + slot. For example, 37 is school 2, slot 5. A slot holds
     * [skillId, level], and -1 in [0] means not learned.
     */
    private void learnSkill(int member, int skillId) {
        if (GameScreen.silver < priceForIndex(skillId)) {
            message = "银两不够";
            menuState = 2;
        } else if (GameState.party[member].school != skillId / 16) {
            message = "门派不同无法学习";
            menuState = 0;
        } else if (GameState.party[member].skills[skillId % 16][0] != -1) {
            message = "已学会";
            menuState = 0;
        } else {
            // Slots 0, 5 and 10 start a chain and need no prerequisite. Every other slot needs the
            // previous slot above level 7, which is the "八级以上" message.
            if (skillId % 16 == 0 || skillId % 16 == 5 || skillId % 16 == 10) {
                GameState.party[member].skills[skillId % 16][0] = (byte) skillId;
                GameState.party[member].skills[skillId % 16][1] = 1;
                message = new StringBuffer().append("习得 ").append(GameMidlet.getSkillName((byte) skillId)).toString();
            } else {
                if (GameState.party[member].skills[skillId % 16 - 1][1] > 7) {
                    GameState.party[member].skills[skillId % 16][0] = (byte) skillId;
                    GameState.party[member].skills[skillId % 16][1] = 1;
                    message = new StringBuffer().append("习得 ").append(GameMidlet.getSkillName((byte) skillId)).toString();
                } else {
                    message = new StringBuffer().append("需要 ").append(GameMidlet.getSkillName((byte) (skillId - 1))).append(" 八级以上").toString();
                }
            }
            // A failed prerequisite also lands here, so the state returns to the list with the
            // message shown. No silver is taken anywhere in this method.
            menuState = 0;
        }
        messageVisible = true;
    }


    /**
     * Shifts later members down by copying fields, then shrinks the count. The old last slot keeps
     * its data and shares array references with the new last member.
     */
    public static void removeMember(byte index) {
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
            GameState.party[i].vitality = GameState.party[i + 1].vitality;
            GameState.party[i].spirit = GameState.party[i + 1].spirit;
            GameState.party[i].freePoints = GameState.party[i + 1].freePoints;
            GameState.party[i].y = GameState.party[i + 1].y;
            GameState.party[i].status = GameState.party[i + 1].status;
            GameState.party[i].level = GameState.party[i + 1].level;
            GameState.party[i].luck = GameState.party[i + 1].luck;
            GameState.party[i].x = GameState.party[i + 1].x;
            GameState.party[i].armorSlot = GameState.party[i + 1].armorSlot;
            GameState.party[i].relicSlot = GameState.party[i + 1].relicSlot;
            GameState.party[i].ornamentSlot = GameState.party[i + 1].ornamentSlot;
            GameState.party[i].weaponSlot = GameState.party[i + 1].weaponSlot;
            GameState.party[i].stamina = GameState.party[i + 1].stamina;
            GameState.party[i].maxHp = GameState.party[i + 1].maxHp;
            GameState.party[i].growth = GameState.party[i + 1].growth;
            GameState.party[i].bonusAttack = GameState.party[i + 1].bonusAttack;
            GameState.party[i].bonusDefense = GameState.party[i + 1].bonusDefense;
            GameState.party[i].bonusSpeed = GameState.party[i + 1].bonusSpeed;
            GameState.party[i].bodySprite = GameState.party[i + 1].bodySprite;
            GameState.party[i].headSprite = GameState.party[i + 1].headSprite;
            GameState.party[i].target = GameState.party[i + 1].target;
            GameState.party[i].skills = GameState.party[i + 1].skills;
            GameState.party[i].items = GameState.party[i + 1].items;
            GameState.party[i].name = GameState.party[i + 1].name;
            GameState.party[i].sex = GameState.party[i + 1].sex;
            GameState.party[i].school = GameState.party[i + 1].school;
            i = (byte) (i + 1);
        }
        GameState.partyCount--;
    }

    /**
     * position selects school as position % 7. Positions 0..6 use stat/skill set 0 and positions 7
     * and up use set 2. The name is taken from the static title, so selectSprite must run first.
     */
    private void createMember(int position) {
        GameState.party[GameState.partyCount] = new Fighter();
        GameState.party[GameState.partyCount].stamina = 99;
        GameState.party[GameState.partyCount].headSprite = headIndex;
        GameState.party[GameState.partyCount].bodySprite = baseIndex;
        if (gender == 0) {
            GameState.party[GameState.partyCount].sex = 1;
        } else {
            GameState.party[GameState.partyCount].sex = 2;
        }
        GameState.party[GameState.partyCount].school = (byte) (position % 7);
        GameState.party[GameState.partyCount].name = title;
        if (position <= 6) {
            GameState.initStats(GameState.party, GameState.partyCount, (byte) 0);
            GameState.initSkills(GameState.party, GameState.partyCount, (byte) 0);
        } else {
            GameState.initStats(GameState.party, GameState.partyCount, (byte) 2);
            GameState.initSkills(GameState.party, GameState.partyCount, (byte) 2);
        }

        // stamina is set again after initStats and initSkills, which may overwrite it.
        GameState.party[GameState.partyCount].target = -1;
        GameState.party[GameState.partyCount].stamina = 99;

        GameState.partyCount++;
    }

    private void toggleGender() {
        // Both branches keep gender unchanged, so this only reloads the default sprites for the
        // current gender and does not switch it.
        if (gender == 0) {
            gender = 0;
            headIndex = 13;
            baseIndex = 2;
        } else {
            gender = 1;
            headIndex = 0;
            baseIndex = 1;
        }
        loadImages();
    }

    private void selectSprite(int sprite) {
        switch (sprite) {
            case 0:
                gender = 0;
                headIndex = 13;
                baseIndex = 2;
                break;
            case 1:
                gender = 0;
                headIndex = 31;
                baseIndex = 3;
                break;
            case 2:
                gender = 1;
                headIndex = 6;
                baseIndex = 0;
                break;
            case 3:
                gender = 0;
                headIndex = 19;
                baseIndex = 7;
                break;
            case 4:
                gender = 0;
                headIndex = 17;
                baseIndex = 2;
                break;
            case 5:
                gender = 0;
                headIndex = 31;
                baseIndex = 3;
                break;
            case 6:
                gender = 0;
                headIndex = 22;
                baseIndex = 4;
                break;
            case 7:
                gender = 0;
                headIndex = 14;
                baseIndex = 2;
                break;
            case 8:
                gender = 0;
                headIndex = 32;
                baseIndex = 6;
                break;
            case 9:
                gender = 1;
                headIndex = 3;
                baseIndex = 1;
                break;
            case 10:
                gender = 0;
                headIndex = 25;
                baseIndex = 7;
                break;
            case 11:
                gender = 0;
                headIndex = 24;
                baseIndex = 2;
                break;
            case 12:
                gender = 0;
                headIndex = 32;
                baseIndex = 6;
                break;
            case 13:
                gender = 0;
                headIndex = 29;
                baseIndex = 5;
                break;
        }
        // classNames is indexed by the same value as the switch, so sprite must lie within both
        // the 0..13 cases and the array. A value with no case keeps the previous sprite indices.
        title = classNames[sprite];

        loadImages();
    }

    void loadImages() {
        bannerImage = null;
        baseImage = null;
        // Images are nulled first so the previous pair can be collected before the new one loads.
        // Paths are built from the indices, for example "/b/h13.png" and "/b/b2.png".
        bannerImage = GameMidlet.loadResourceImage(bannerImage, new StringBuffer().append("/b/h").append(headIndex).append(".png").toString());
        baseImage = GameMidlet.loadResourceImage(baseImage, new StringBuffer().append("/b/b").append(baseIndex).append(".png").toString());
    }

    void drawCharacter(Graphics graphics, int x, int y) {
        int v = 0;
        // An 8-tick cycle: ticks 2–3 use pose 1, ticks 4–5 use pose 0, and ticks 0, 1, 6 and 7 use
        // pose 2.
        if (animTick % 8 == 2 || animTick % 8 == 3) {
            v = 1;
        } else if (animTick % 8 == 4 || animTick % 8 == 5) {
            v = 0;
        } else {
            v = 2;
        }
        drawBody(graphics, x - 2, y - 20, baseIndex, (byte) v, headIndex);
    }

    void drawBody(Graphics g, int x, int y, byte baseSlot, byte part, byte style) {
        if (part == 13) {
            drawBase(g, x + 1, y + 15, part);
        } else {
            drawBase(g, x + 3, y + 15, part);
        }
        // blocks[style] stores three bytes per pose: x offset, y offset and head frame. For
        // example, pose 2 reads indexes 6, 7 and 8. The head frame must be 0..3 or nothing is
        // drawn.
        drawHead(g, x + blocks[style][part * 3], y + blocks[style][part * 3 + 1], style, blocks[style][part * 3 + 2]);
    }

    void drawBase(Graphics g, int x, int y, byte index) {
        if (baseImage != null) {
            switch (index) {
                case 9:
                case 10:
                case 11:
                case 18:
                case 19:
                    // These poses are drawn with transform 8192 instead of plainly. baseFrames
                    // holds five bytes per pose, and the width is the sum of the third and fourth.
                    GameState.drawRegionTransformed(g, baseImage, x, y, baseFrames[index * 5], baseFrames[index * 5 + 1], baseFrames[index * 5 + 2] + baseFrames[index * 5 + 3], baseFrames[index * 5 + 4], 8192);
                    break;
                default:
                    GameState.drawRegion(g, baseImage, x, y, baseFrames[index * 5], baseFrames[index * 5 + 1], baseFrames[index * 5 + 2] + baseFrames[index * 5 + 3], baseFrames[index * 5 + 4]);
                    break;
            }
        }
    }

    /**
     * headFrames[index] holds four 4-byte source regions, one per part 0..3. Part 3 is drawn with
     * transform 8192.
     */
    void drawHead(Graphics g, int x, int y, byte index, byte part) {
        if (bannerImage != null) {
            switch (part) {
                case 0:
                    GameState.drawRegion(g, bannerImage, x, y, headFrames[index][0], headFrames[index][1], headFrames[index][2], headFrames[index][3]);
                    break;
                case 1:
                    GameState.drawRegion(g, bannerImage, x, y, headFrames[index][4], headFrames[index][5], headFrames[index][6], headFrames[index][7]);
                    break;
                case 2:
                    GameState.drawRegion(g, bannerImage, x, y, headFrames[index][8], headFrames[index][9], headFrames[index][10], headFrames[index][11]);
                    break;
                case 3:
                    GameState.drawRegionTransformed(g, bannerImage, x, y, headFrames[index][12], headFrames[index][13], headFrames[index][14], headFrames[index][15], 8192);
                    break;
            }
        }
    }

    /**
     * Marks all 20 key slots (0..19) as released, so one press acts once. keyStates must hold at
     * least 20 entries.
     */
    public void clearKeys() {
        for (byte i = 0; i <= 19; i++) {
            keyStates[i] = -1;
        }
    }

    private boolean addItemToSlot(int member, int itemId) {
        int i = 0;
        while (i < 10) {
            // Only the first empty slot among the ten is used. The item is equipped automatically
            // only when checkSlotFit returns 0 and the matching equipment slot is empty.
            if (GameState.party[member].items[i].itemId != -1) {
                i++;
            } else {
                GameState.party[member].items[i].itemId = itemId;
                GameState.party[member].items[i].amount = (byte)itemTable.getAmount(itemId);
                GameState.party[member].items[i].state = checkSlotFit((byte)member, itemId);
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
                            GameState.party[member].weaponSlot = (byte)i;
                            GameState.party[member].items[i].state = 2;
                            // Only weapons, categories 0..4, call updateSlotState after equipping.
                            updateSlotState(GameState.party, member, (byte)i);
                            break;
                        }
                        break;
                    case 5:
                        if (GameState.party[member].armorSlot == -1) {
                            GameState.party[member].armorSlot = (byte)i;
                            GameState.party[member].items[i].state = 2;
                            break;
                        }
                        break;
                    case 6:
                        if (GameState.party[member].ornamentSlot == -1) {
                            GameState.party[member].ornamentSlot = (byte)i;
                            GameState.party[member].items[i].state = 2;
                            break;
                        }
                        break;
                    case 7:
                        if (GameState.party[member].relicSlot == -1) {
                            GameState.party[member].relicSlot = (byte)i;
                            GameState.party[member].items[i].state = 2;
                            break;
                        }
                        break;
                }
                return true;
            }
        }
        return false;
    }
    
    public static boolean addItemToMember(ItemTable itemTable, int itemId, byte member) {
        int i = 0;
        // This reports success even when both the inventory and the stash row are full, in which
        // case the item is silently not stored.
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
            if (GameState.stash[itemTable.getCategory(itemId)][i].itemId == -1) {
                GameState.stash[itemTable.getCategory(itemId)][i].itemId = itemId;
                GameState.stash[itemTable.getCategory(itemId)][i].amount = (byte)itemTable.getAmount(itemId);
                GameState.stash[itemTable.getCategory(itemId)][i].state = 0;
                break;
            }
        }
        return true;
    }
    
    public static boolean addItemToStash(ItemTable itemTable, int itemId) {
        // A filled slot 19 is treated as a full row. This relies on stash rows being kept packed
        // from the front, as removeStashItem does.
        if (GameState.stash[itemTable.getCategory(itemId)][19].itemId != -1) {
            return false;
        }
        int i = 0;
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

    private byte gainItem(int itemId) {
        // This goes to the helper's inventory only when its last slot is empty. Otherwise the item
        // falls through to the stash. Return codes: 0 for inventory, 1 for stash, 2 for stash
        // full.
        if (assistIndex != -1 && GameState.party[assistIndex].items[9].itemId == -1 && addItemToSlot(assistIndex, itemId)) {
            GameScreen.silver -= itemTable.getPrice(itemId);
            return 0;
        }
        if (GameState.stash[itemTable.getCategory(itemId)][19].itemId != -1) {
            return 2;
        }
        byte i = 0;
        while (i < 20 && GameState.stash[itemTable.getCategory(itemId)][i].itemId != -1) {
            i = (byte) (i + 1);
        }
        if (i == 19 || GameState.stash[itemTable.getCategory(itemId)][i].itemId == -1) {
            GameScreen.silver -= itemTable.getPrice(itemId);
            GameState.stash[itemTable.getCategory(itemId)][i].itemId = itemId;
            GameState.stash[itemTable.getCategory(itemId)][i].amount = (byte)itemTable.getAmount(itemId);
            GameState.stash[itemTable.getCategory(itemId)][i].state = 0;
        }
        return 1;
    }

    private boolean moveItemToStash(byte member, byte slot) {
        byte i = 0;
        // The stash row is chosen by the category of the item being moved, so the item id must be
        // valid before the member slot is cleared.
        while (i < 20 && GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].itemId != -1) {
            i = (byte) (i + 1);
        }
        if (i < 20) {
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].itemId = GameState.party[member].items[slot].itemId;
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].amount = GameState.party[member].items[slot].amount;
            GameState.stash[itemTable.getCategory(GameState.party[member].items[slot].itemId)][i].state = 0;
            removeMemberItem(member, slot);
            return true;
        }
        return false;
    }
    
    private boolean removeStashItem(byte type, byte index) {
        byte i = index;
        // Entries are pulled down until an empty entry is copied. At slot 18, slot 19 is reset to
        // -1 so the row stays packed.
        while (i < 19) {
            GameState.stash[type][i].itemId = GameState.stash[type][i + 1].itemId;
            GameState.stash[type][i].amount = GameState.stash[type][i + 1].amount;
            GameState.stash[type][i].state = GameState.stash[type][i + 1].state;
            if (GameState.stash[type][i].itemId != -1) {
                if (i == 18) {
                    GameState.stash[type][i + 1].itemId = -1;
                    GameState.stash[type][i + 1].amount = -1;
                    GameState.stash[type][i + 1].state = -1;
                }
                i = (byte) (i + 1);
            } else {
                break;
            }
        }
        return true;
    }

    private boolean removeMemberItem(byte member, byte slot) {
        // The last slot is cleared directly. Other slots shift later items down by one and
        // renumber equipment indices that pointed one place higher.
        if (slot == 9) {
            GameState.party[member].items[9].itemId = -1;
            GameState.party[member].items[9].amount = 0;
            GameState.party[member].items[9].state = 0;
        } else {
            byte i = slot;
            while (i < 9) {
                GameState.party[member].items[i].itemId = GameState.party[member].items[i + 1].itemId;
                GameState.party[member].items[i].amount = GameState.party[member].items[i + 1].amount;
                GameState.party[member].items[i].state = GameState.party[member].items[i + 1].state;
                // Only one equipment index is renumbered per step in the else-if chain, which
                // assumes no two equipment slots point at the same item.
                if (GameState.party[member].weaponSlot == i + 1) {
                    GameState.party[member].weaponSlot = i;
                } else if (GameState.party[member].ornamentSlot == i + 1) {
                    GameState.party[member].ornamentSlot = i;
                } else if (GameState.party[member].armorSlot == i + 1) {
                    GameState.party[member].armorSlot = i;
                } else if (GameState.party[member].relicSlot == i + 1) {
                    GameState.party[member].relicSlot = i;
                }

                if (GameState.party[member].items[i].itemId != -1) {
                    // Once item 9 has been copied into slot 8, slot 9 is cleared so the same item
                    // is not left in two places.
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
}
