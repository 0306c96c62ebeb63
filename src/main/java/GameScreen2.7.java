import javax.microedition.lcdui.Graphics;

/**
 * Party screen: roster listing, the per-fighter popup menus, and the equipment and stat arithmetic
 * behind them. Fighter data lives in GameData, not here.
 */
public class GameScreen2 implements Screen {
    GameScreen game;
    public static byte menuState;
    int headerHeight;
    int bottomBarHeight;
    int slotH;
    int spH;
    ItemTable itemTable;
    SkillEffects skillEffects;
    String message;
    int visibleRows;
    public static String title;
    byte pageSize;
    byte menuRow;
    byte subMenuRow;
    byte cellCol;
    byte scrollOffset;
    byte cursorTick;

    // Moves a stash item into the fighter's first free slot and equips it when the matching slot is still empty.
    private boolean placeUnit(int idx, int row, int col) {
        // A slot counts as free when its itemId is -1. The first free slot wins, so the bag fills
        // front to back.
        for(byte i = 0; i < 10; ++i) {
            if (GameData.party[idx].items[i].itemId == -1) {
                GameData.party[idx].items[i].itemId = GameData.stash[row][col].itemId;
                GameData.party[idx].items[i].amount = GameData.stash[row][col].amount;
                // State 0 from checkSlotFit means usable, 1 means not usable. Only usable items
                // are considered for auto-equipping below.
                GameData.party[idx].items[i].state = this.checkSlotFit((byte)idx, GameData.stash[row][col].itemId);
                if (GameData.party[idx].items[i].state == 0) {
                    // Categories 0 to 4 share the weapon slot, and 5, 6 and 7 map to armor, head
                    // and accessory. An item is auto-equipped only when that slot is empty, so it
                    // never displaces gear already worn.
                    switch(this.itemTable.getCategory(GameData.stash[row][col].itemId)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (GameData.party[idx].weaponSlot == -1) {
                                GameData.party[idx].weaponSlot = i;
                                GameData.party[idx].items[i].state = 2;
                                // The weapon kind depends on the category of whatever sits in the
                                // weapon slot, so it is refreshed here right after the slot
                                // changes.
                                this.updateSlotState(GameData.party, idx, i);
                            }
                            break;
                        default:
                            break;
                        case 5:
                            if (GameData.party[idx].armorSlot == -1) {
                                GameData.party[idx].armorSlot = i;
                                GameData.party[idx].items[i].state = 2;
                            }
                            break;
                        case 6:
                            if (GameData.party[idx].headSlot == -1) {
                                GameData.party[idx].headSlot = i;
                                GameData.party[idx].items[i].state = 2;
                            }
                            break;
                        case 7:
                            if (GameData.party[idx].accessorySlot == -1) {
                                GameData.party[idx].accessorySlot = i;
                                GameData.party[idx].items[i].state = 2;
                            }
                    }
                }

                // This runs only after the bag slot is filled, so the item is never lost between
                // the stash and the bag.
                this.removeStashItem((byte)row, (byte)col);
                return true;
            }
        }

        return false;
    }

    // Returns 0 when the fighter can use the item, 1 when it cannot.
    private byte checkSlotFit(byte unitIdx, int itemId) {
        switch(GameData.party[unitIdx].job) {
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

        // Non-weapon gear (category above 4) with school -1 fits anyone. Any item whose school
        // equals the fighter's school also fits, whatever its category.
        if (this.itemTable.getSchool(itemId) == -1 && this.itemTable.getCategory(itemId) > 4 || this.itemTable.getSchool(itemId) == GameData.party[unitIdx].school) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Attack = (base + gear + passive flat) * (100 + passive pct) / 100, with integer division.
     * Example: base 20, gear 10, flat 5, pct 20 gives 35 + 35*20/100 = 42.
     */
    int calcAttack(Fighter[] party, byte idx) {
        int weaponPow = 0;
        int passiveFlat = 0;
        int passivePct = 0;
        if (party[idx].weaponSlot != -1) {
            weaponPow += this.itemTable.getAttack(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            weaponPow += this.itemTable.getAttack(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            weaponPow += this.itemTable.getAttack(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            weaponPow += this.itemTable.getAttack(party[idx].items[party[idx].armorSlot].itemId);
        }

        // Skill rows 10 to 15 are the ones read as passives here. Column 0 is the skill id (-1
        // means empty) and column 1 is its level, which multiplies each bonus.
        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                passiveFlat += this.skillEffects.attackBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
                passivePct += this.skillEffects.attackPercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        // The percent applies to the summed flat total, not to the base alone, so gear also scales
        // with passives.
        return party[idx].baseAttack + weaponPow + passiveFlat + (party[idx].baseAttack + weaponPow + passiveFlat) * passivePct / 100;
    }

    /**
     * Same formula as attack, using defense values. Example: 30 total with 10% gives 30 + 3 = 33.
     */
    int calcDefense(Fighter[] party, byte idx) {
        int armorVal = 0;
        int passiveFlat = 0;
        int passivePct = 0;
        if (party[idx].weaponSlot != -1) {
            armorVal += this.itemTable.getDefense(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            armorVal += this.itemTable.getDefense(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            armorVal += this.itemTable.getDefense(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            armorVal += this.itemTable.getDefense(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                passiveFlat += this.skillEffects.defenseBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
                passivePct += this.skillEffects.defensePercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        return party[idx].baseDefense + armorVal + passiveFlat + (party[idx].baseDefense + armorVal + passiveFlat) * passivePct / 100;
    }

    /**
     * Max HP adds each worn item's health and base-health values, then calcBaseHealth, which adds
     * item base-health a second time along with the weight total. Passive percent is applied last.
     */
    int calcHealth(Fighter[] party, byte idx) {
        int maxHpFlat = 0;
        int passivePct = 0;
        if (party[idx].weaponSlot != -1) {
            maxHpFlat += this.itemTable.getHealth(party[idx].items[party[idx].weaponSlot].itemId);
            maxHpFlat += this.itemTable.getBaseHealth(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            maxHpFlat += this.itemTable.getHealth(party[idx].items[party[idx].headSlot].itemId);
            maxHpFlat += this.itemTable.getBaseHealth(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            maxHpFlat += this.itemTable.getHealth(party[idx].items[party[idx].accessorySlot].itemId);
            maxHpFlat += this.itemTable.getBaseHealth(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            maxHpFlat += this.itemTable.getHealth(party[idx].items[party[idx].armorSlot].itemId);
            maxHpFlat += this.itemTable.getBaseHealth(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                passivePct += this.skillEffects.healthPercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        // Integer scaling means that with 99 HP and 5%, the bonus is 99*5/100 = 4, not 4.95.
        maxHpFlat += this.calcBaseHealth(party, idx) + this.calcWeight(party, idx);
        return maxHpFlat + maxHpFlat * passivePct / 100;
    }

    /**
     * Speed = gear speed + magic + weight/20, then scaled by passive speed percent. Example: gear
     * 4, magic 10, weight 45 gives 4+10+2 = 16, and at 25% that becomes 20.
     */
    int calcSpeed(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getSpeed(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getSpeed(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getSpeed(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getSpeed(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.speedPercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        base += this.calcMagic(party, idx) + this.calcWeight(party, idx) / 20;
        return base + base * mastery / 100;
    }

    /**
     * Base health = fighter base + item base-health + skill bonus times level. No percent is
     * applied here; percents are left to callers such as calcHealth.
     */
    int calcBaseHealth(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getBaseHealth(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getBaseHealth(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getBaseHealth(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getBaseHealth(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.baseHealthBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        return party[idx].baseHealth + base + mastery;
    }

    /**
     * Magic comes only from the fighter's base and passive skills. Worn items are not read.
     */
    int calcMagic(Fighter[] party, byte idx) {
        int mastery = 0;

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.magicBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        return party[idx].baseMagic + mastery;
    }

    /**
     * Range = fighter base + item range + skill range bonus times level, all flat.
     */
    int calcRange(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.rangeBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        return party[idx].baseRange + base + mastery;
    }

    /**
     * Weight is a flat sum like range. Health, speed, power and upkeep all read it, so changing an
     * item's weight shifts several stats at once.
     */
    int calcWeight(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getWeight(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getWeight(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getWeight(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getWeight(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.weightBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        return party[idx].baseWeight + base + mastery;
    }

    /**
     * Power calls calcRange twice, adding 2x and then x/2, each rounded down separately. Example:
     * range 7 gives 14 + 3 = 17, plus base health/5 and weight/5, then the percent is applied.
     */
    int calcPower(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        int pct = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getPower(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getPower(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getPower(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getPower(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.rangeBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
                pct += this.skillEffects.powerPercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        base += this.calcRange(party, idx) * 2 + this.calcRange(party, idx) / 2 + this.calcBaseHealth(party, idx) / 5 + this.calcWeight(party, idx) / 5 + mastery;
        return base + base * pct / 100;
    }

    /**
     * Critical adds half of calcRange on top of the summed item and skill values, then scales by
     * the passive critical percent.
     */
    int calcCritical(Fighter[] party, byte idx) {
        int base = 0;
        int mastery = 0;
        int pct = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getRange(party[idx].items[party[idx].armorSlot].itemId);
        }

        for(byte i = 10; i <= 15; ++i) {
            if (party[idx].skills[i][0] != -1) {
                mastery += this.skillEffects.rangeBonus(party[idx].skills[i][0]) * party[idx].skills[i][1];
                pct += this.skillEffects.criticalPercent(party[idx].skills[i][0]) * party[idx].skills[i][1];
            }
        }

        base += this.calcRange(party, idx) / 2 + mastery;
        return base + base * pct / 100;
    }

    /**
     * Upkeep = item upkeep + weight/10. Example: item upkeep 3 and weight 25 give 3 + 2 = 5. No
     * skills affect it.
     */
    int calcUpkeep(Fighter[] party, byte idx) {
        int base = 0;
        if (party[idx].weaponSlot != -1) {
            base += this.itemTable.getUpkeep(party[idx].items[party[idx].weaponSlot].itemId);
        }

        if (party[idx].headSlot != -1) {
            base += this.itemTable.getUpkeep(party[idx].items[party[idx].headSlot].itemId);
        }

        if (party[idx].accessorySlot != -1) {
            base += this.itemTable.getUpkeep(party[idx].items[party[idx].accessorySlot].itemId);
        }

        if (party[idx].armorSlot != -1) {
            base += this.itemTable.getUpkeep(party[idx].items[party[idx].armorSlot].itemId);
        }

        base += this.calcWeight(party, idx) / 10;
        return base;
    }

    /**
     * Adjusts the running current attack and defense instead of recomputing them. Only positive
     * item values are subtracted, matching equipItem, which only adds positives.
     */
    boolean unequipItem(Fighter[] party, byte unitIdx, byte slotIdx) {
        if (this.itemTable.getAttack(party[unitIdx].items[slotIdx].itemId) > 0) {
            party[unitIdx].currentAttack -= this.itemTable.getAttack(party[unitIdx].items[slotIdx].itemId);
        }

        if (this.itemTable.getDefense(party[unitIdx].items[slotIdx].itemId) > 0) {
            party[unitIdx].currentDefense -= this.itemTable.getDefense(party[unitIdx].items[slotIdx].itemId);
        }

        // Both stats are floored at 1, so they never reach zero or go negative after removal.
        if (party[unitIdx].currentAttack <= 0) {
            party[unitIdx].currentAttack = 1;
        }

        if (party[unitIdx].currentDefense <= 0) {
            party[unitIdx].currentDefense = 1;
        }

        party[unitIdx].items[slotIdx].state = 0;
        // The category decides which slot pointer is released. Anything not 5, 6 or 7 is treated
        // as the weapon.
        if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 5) {
            party[unitIdx].armorSlot = -1;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 6) {
            party[unitIdx].headSlot = -1;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 7) {
            party[unitIdx].accessorySlot = -1;
        } else {
            party[unitIdx].weaponSlot = -1;
            this.updateSlotState(party, unitIdx, party[unitIdx].weaponSlot);
        }

        return true;
    }

    /**
     * Marks the item worn (state 2) and points the matching slot at it. Any item previously in
     * that slot is set back to state 0 first, so each slot holds at most one worn item.
     */
    boolean equipItem(Fighter[] party, byte unitIdx, byte slotIdx) {
        party[unitIdx].items[slotIdx].state = 2;
        if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 5) {
            if (party[unitIdx].armorSlot != -1) {
                party[unitIdx].items[party[unitIdx].armorSlot].state = 0;
            }

            party[unitIdx].armorSlot = slotIdx;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 6) {
            if (party[unitIdx].headSlot != -1) {
                party[unitIdx].items[party[unitIdx].headSlot].state = 0;
            }

            party[unitIdx].headSlot = slotIdx;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 7) {
            if (party[unitIdx].accessorySlot != -1) {
                party[unitIdx].items[party[unitIdx].accessorySlot].state = 0;
            }

            party[unitIdx].accessorySlot = slotIdx;
        } else {
            if (party[unitIdx].weaponSlot != -1) {
                party[unitIdx].items[party[unitIdx].weaponSlot].state = 0;
            }

            party[unitIdx].weaponSlot = slotIdx;
            this.updateSlotState(party, unitIdx, party[unitIdx].weaponSlot);
        }

        // Only positive attack and defense are added, mirroring unequipItem so the pair cancels
        // out.
        if (this.itemTable.getAttack(party[unitIdx].items[slotIdx].itemId) > 0) {
            party[unitIdx].currentAttack += this.itemTable.getAttack(party[unitIdx].items[slotIdx].itemId);
        }

        if (this.itemTable.getDefense(party[unitIdx].items[slotIdx].itemId) > 0) {
            party[unitIdx].currentDefense += this.itemTable.getDefense(party[unitIdx].items[slotIdx].itemId);
        }

        return true;
    }

    /**
     * Weapon kind -1 covers an empty slot and categories 0 and 4. Categories 1, 2 and 3 map to
     * kinds 0, 1 and 2. Any other category leaves weaponKind unchanged.
     */
    void updateSlotState(Fighter[] party, int unitIdx, int slotIdx) {
        // The check for -1 comes before any array access, so an empty slot never indexes items.
        if (slotIdx != -1 && this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 0 || slotIdx != -1 && this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 4 || slotIdx == -1) {
            party[unitIdx].weaponKind = -1;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 1) {
            party[unitIdx].weaponKind = 0;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 2) {
            party[unitIdx].weaponKind = 1;
        } else if (this.itemTable.getCategory(party[unitIdx].items[slotIdx].itemId) == 3) {
            party[unitIdx].weaponKind = 2;
        }

    }

    /**
     * Caps visible rows at the party size so a short roster does not draw past its last entry.
     */
    void clampVisibleRowsToTeam() {
        if (GameData.partyCount < this.pageSize) {
            this.visibleRows = GameData.partyCount;
        } else {
            this.visibleRows = this.pageSize;
        }

    }

    void clampRowsShort() {
        // Compares against pageSize - 1 but caps at 14, so pageSize 15 yields 15 and pageSize 16
        // yields 14.
        if (14 < this.pageSize - 1) {
            this.visibleRows = 14;
        } else {
            this.visibleRows = this.pageSize;
        }

    }

    /**
     * Same capping as clampVisibleRowsToTeam, but against listCount.
     */
    void clampRowsToLimit() {
        if (GameData.listCount < this.pageSize) {
            this.visibleRows = GameData.listCount;
        } else {
            this.visibleRows = this.pageSize;
        }

    }

    void drawTeamScreen(Graphics g) {
        this.drawMainBackground(g);
        // Selection 3 is the battle-lineup view. It shows the deployed count over the maximum,
        // marks deployed fighters with "*", and the right key starts combat. Otherwise the header
        // shows the party count over 30.
        if (this.game.selection == 3) {
            g.drawString("出战人数", 10, 5, 0);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5, 7, GameScene.startMode);
            GameMidlet.drawSmallDigits(g, 10 + GameScreen.charWidth * 5 + 14, 7, 2);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5 + 21, 7, GameScene.maxParty);
            for(byte i = 0; i < this.pageSize; ++i) {
                // Rows past the end of the party are skipped, so a partial last page draws blank
                // lines.
                if (i + this.scrollOffset < GameData.partyCount) {
                    if (GameData.party[i + this.scrollOffset].benchState == 0) {
                        g.setColor(3429430);
                        // The name is drawn twice: first in the first color at an offset of 2
                        // pixels, then in the second color, which gives a drop-shadow effect.
                        g.drawString(GameData.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i, 0);
                        g.setColor(16777215);
                        g.drawString("*", 8, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i - 2, 0);
                        g.drawString(GameData.party[i + this.scrollOffset].name, 8 + GameScreen.charWidth, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i - 2, 0);
                    } else {
                        g.setColor(3429430);
                        g.drawString(GameData.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i, 0);
                    }

                    g.setColor(3429430);
                    g.drawString("等级 " + GameData.party[i + this.scrollOffset].level, GameScreen.screenWidth / 2, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i, 0);
                }
            }

            // The scroll position passed in is the absolute index (cursor row + scroll offset)
            // over the party count.
            drawScrollBar(g, GameScreen.screenWidth - 10, this.slotH + this.spH, GameScreen.fontHeight * this.pageSize + this.spH * (this.pageSize - 1), this.cellCol + this.scrollOffset, GameData.partyCount);
            g.drawString("右键开始战斗", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        } else {
            g.drawString("队伍整理", 10, 5, 0);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5, 7, GameData.partyCount);
            GameMidlet.drawSmallDigits(g, 10 + GameScreen.charWidth * 5 + 14, 7, 2);
            GameMidlet.drawNumber(g, 10 + GameScreen.charWidth * 5 + 21, 7, 30);
            for(byte i = 0; i < this.pageSize; ++i) {
                if (i + this.scrollOffset < GameData.partyCount) {
                    g.setColor(3429430);
                    g.drawString(GameData.party[i + this.scrollOffset].name, 10 + GameScreen.charWidth, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i, 0);
                    g.setColor(16777215);
                    g.drawString(GameData.party[i + this.scrollOffset].name, 8 + GameScreen.charWidth, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i - 2, 0);
                    g.setColor(3429430);
                    g.drawString("等级 " + GameData.party[i + this.scrollOffset].level, GameScreen.screenWidth / 2, this.slotH + this.spH + (this.spH + GameScreen.fontHeight) * i, 0);
                }
            }

            drawScrollBar(g, GameScreen.screenWidth - 10, this.slotH + this.spH, GameScreen.fontHeight * this.pageSize + this.spH * (this.pageSize - 1), this.cellCol + this.scrollOffset, GameData.partyCount);
            g.drawString("右键返回大地图", 15, GameScreen.screenHeight - this.bottomBarHeight + 5, 0);
        }

        if (menuState == 0) {
            // The cursor alternates between x 2 and x 4 every 3 ticks, a 6-tick cycle, which makes
            // it bob.
            if (this.cursorTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 2, this.slotH + this.spH + 2 + (this.spH + GameScreen.fontHeight) * this.cellCol, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 4, this.slotH + this.spH + 2 + (this.spH + GameScreen.fontHeight) * this.cellCol, (byte)0);
            }
        }

        if (menuState == 1) {
            int frameWidth = 20 + GameScreen.charWidth * 2;
            int frameHeight = 25 + GameScreen.fontHeight * 6;
            GameMidlet.drawCornerFrame(g, 0, this.headerHeight, frameWidth, frameHeight, (byte)0);
            if (this.game.selection == 3) {
                // The first entry toggles between deploy and withdraw depending on benchState,
                // where 0 means deployed. Outside lineup mode it offers dismissal instead.
                if (GameData.party[this.scrollOffset + this.cellCol].benchState != 0) {
                    g.drawString("出战", 10, this.headerHeight + 10, 0);
                } else if (GameData.party[this.cellCol + this.scrollOffset].benchState == 0) {
                    g.drawString("撤下", 10, this.headerHeight + 10, 0);
                }
            } else {
                g.drawString("解雇", 10, this.headerHeight + 10, 0);
            }

            // Each menu line steps by fontHeight + 1. The cursor uses the same step, so menuRow
            // lines up with the text.
            g.drawString("状态", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            g.drawString("物品", 10, this.headerHeight + 12 + GameScreen.fontHeight * 2, 0);
            g.drawString("武学", 10, this.headerHeight + 13 + GameScreen.fontHeight * 3, 0);
            g.drawString("商店", 10, this.headerHeight + 14 + GameScreen.fontHeight * 4, 0);
            g.drawString("秘籍", 10, this.headerHeight + 15 + GameScreen.fontHeight * 5, 0);
            if (this.cursorTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 2, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.menuRow, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 4, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.menuRow, (byte)0);
            }
        }

        if (menuState == 2) {
            int frameWidth = 20 + GameScreen.charWidth * 2;
            int frameHeight = 21 + GameScreen.fontHeight * 2;
            GameMidlet.drawCornerFrame(g, 0, this.headerHeight, frameWidth, frameHeight, (byte)0);
            // The submenu contents depend on the parent row: row 2 (items) offers bag or
            // warehouse, and row 3 (skills) offers upgrade or learn.
            if (this.menuRow == 2) {
                g.drawString("行囊", 10, this.headerHeight + 10, 0);
                g.drawString("仓库", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            }

            if (this.menuRow == 3) {
                g.drawString("提升", 10, this.headerHeight + 10, 0);
                g.drawString("学习", 10, this.headerHeight + 11 + GameScreen.fontHeight, 0);
            }

            if (this.cursorTick % 6 < 3) {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 2, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.subMenuRow, (byte)0);
            } else {
                GameMidlet.drawRotatedImage(g, PaymentScreen.imageSlot3, 4, this.headerHeight + 10 + (GameScreen.fontHeight + 1) * this.subMenuRow, (byte)0);
            }
        }

        if (menuState == 3) {
            // The message box is centered vertically. The text is centered horizontally using the
            // current font's width.
            GameMidlet.drawCornerFrame(g, 0, (GameScreen.screenHeight - 20 - GameScreen.fontHeight) / 2, GameScreen.screenWidth - 1, 20 + GameScreen.fontHeight, (byte)0);
            g.drawString(this.message, (GameScreen.screenWidth - this.game.font.stringWidth(this.message)) / 2, (GameScreen.screenHeight - GameScreen.fontHeight) / 2, 0);
        }

    }
}
