import javax.microedition.lcdui.Image;

public class GameScreen2 implements Screen {
    GameScreen game;
    Image[] buttonImages;
    Image backdrop;
    Image buttonImage;
    Image icon;
    byte[] keyStates;
    ItemTable itemTable;
    SkillTable menuLayout;
    String message;
    byte[][] headFrames;
    byte[] baseFrames;
    byte[][] blocks;

    // Builds the markup text listing an item's bonuses and who may use it.
    String buildStatText(int object) {
        // -1 marks an empty slot and returns the fixed placeholder at once, leaving message
        // unchanged.
        if (object == -1) {
            return "空";
        }
        // flag flips after each entry, so entries alternate between ending in "@" and "@&"; with
        // attack, defense and hit all set, the text is "r攻击@y+a@r防御@y+d@&r命中@y+h@".
        boolean flag = false;
        // message is a shared field reset on each call, so the returned string is overwritten by
        // the next call to this method or to buildEffectText.
        this.message = "";
        // Only stats above zero are listed; zero and negative values are left out, and if every
        // stat is zero the result holds just the usage line.
        if (this.itemTable.getAttack(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r攻击@y+").append(this.itemTable.getAttack(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getDefense(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r防御@y+").append(this.itemTable.getDefense(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getCritical(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r怒击@y+").append(this.itemTable.getCritical(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getHit(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.itemTable.getHit(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getLife(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.itemTable.getLife(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getInnerPower(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.itemTable.getInnerPower(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getStrength(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.itemTable.getStrength(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getAgility(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.itemTable.getAgility(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getWisdom(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.itemTable.getWisdom(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        // The extra stats reuse the same labels as the base stats, so an item with both life and
        // extra life shows two separate 生命 entries rather than a sum.
        if (this.itemTable.getExtraLife(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.itemTable.getExtraLife(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getExtraInnerPower(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.itemTable.getExtraInnerPower(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getExtraStrength(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.itemTable.getExtraStrength(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getConstitution(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r体质@y+").append(this.itemTable.getConstitution(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getExtraAgility(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.itemTable.getExtraAgility(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getExtraWisdom(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.itemTable.getExtraWisdom(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getMaxLife(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命上限@y+").append(this.itemTable.getMaxLife(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getMaxInnerPower(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力上限@y+").append(this.itemTable.getMaxInnerPower(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.itemTable.getCultivation(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r修炼@y+").append(this.itemTable.getCultivation(object)).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        // Durability has no "+" sign and always ends with "@&", unlike the alternating separator
        // used by the other entries.
        if (this.itemTable.getDurability(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r耐久@y").append(this.itemTable.getDurability(object)).toString();
            this.message = new StringBuffer().append(this.message).append("@&").toString();
            flag = !flag;
        }
        // Sect is checked before gender, and the gender line is reached only when the sect is none
        // of 0 to 4, so an item shows at most one usage line. If no sect or gender value matches,
        // no usage line is added at all.
        if (this.itemTable.getSect(object) == 0) {
            this.message = new StringBuffer().append(this.message).append("g唐门可使用").toString();
        } else if (this.itemTable.getSect(object) == 1) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺可使用").toString();
        } else if (this.itemTable.getSect(object) == 2) {
            this.message = new StringBuffer().append(this.message).append("g武当派、峨嵋派、华山派可使用").toString();
        } else if (this.itemTable.getSect(object) == 3) {
            this.message = new StringBuffer().append(this.message).append("g少林派、丐帮可使用。").toString();
        } else if (this.itemTable.getSect(object) == 4) {
            this.message = new StringBuffer().append(this.message).append("g武当派、少林派、峨嵋派、丐帮、华山派、唐门、天龙寺可使用").toString();
        } else if (this.itemTable.getGender(object) == 2) {
            this.message = new StringBuffer().append(this.message).append("g女性角色使用").toString();
        } else if (this.itemTable.getGender(object) == 1) {
            this.message = new StringBuffer().append(this.message).append("g男性角色使用").toString();
        } else if (this.itemTable.getGender(object) == -1) {
            this.message = new StringBuffer().append(this.message).append("g适合所有角色").toString();
        }
        return this.message;
    }

    // Builds the markup text listing a skill's effects scaled by the given level, followed by its school.
    String buildEffectText(int object, int id) {
        // -1 marks a skill that has not been learned and returns the placeholder without touching
        // message.
        if (object == -1) {
            return "未习得";
        }
        boolean flag = false;
        // Every shown value is the table value times id, so a damage of 12 at id 3 reads "+36",
        // and an id of 0 turns every entry into "+0".
        this.message = "";
        // Skill 40 is the one skill whose heal value is shown as a percentage; this branch and the
        // next are exclusive on that id, so any heal value above zero yields exactly one entry.
        if (this.menuLayout.getHeal(object) > 0 && object != 40) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.menuLayout.getHeal(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getHeal(object) > 0 && object == 40) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.menuLayout.getHeal(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getDamage(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r伤害@y+").append(this.menuLayout.getDamage(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getHit(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.menuLayout.getHit(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        // Inner cost is the only entry written with a minus sign; its value is scaled by id the
        // same way as the bonuses.
        if (this.menuLayout.getInnerCost(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y-").append(this.menuLayout.getInnerCost(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getLifeBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.menuLayout.getLifeBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getInnerBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.menuLayout.getInnerBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getStrengthBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r力道@y+").append(this.menuLayout.getStrengthBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getConstitutionBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r体质@y+").append(this.menuLayout.getConstitutionBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getAgilityBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r身法@y+").append(this.menuLayout.getAgilityBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getWisdomBonus(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r慧根@y+").append(this.menuLayout.getWisdomBonus(object) * id).toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        // Percentage entries append "%" after the scaled number, so a life percent of 5 at id 4
        // reads "+20%".
        if (this.menuLayout.getLifePercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r生命@y+").append(this.menuLayout.getLifePercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getInnerPercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r内力@y+").append(this.menuLayout.getInnerPercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getAttackPercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r攻击@y+").append(this.menuLayout.getAttackPercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getDefensePercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r防御@y+").append(this.menuLayout.getDefensePercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getHitPercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r命中@y+").append(this.menuLayout.getHitPercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        if (this.menuLayout.getDodgePercent(object) > 0) {
            this.message = new StringBuffer().append(this.message).append("r躲闪@y+").append(this.menuLayout.getDodgePercent(object) * id).append("%").toString();
            if (!flag) {
                this.message = new StringBuffer().append(this.message).append("@").toString();
            } else {
                this.message = new StringBuffer().append(this.message).append("@&").toString();
            }
            flag = !flag;
        }
        // An odd number of entries leaves flag set, so one trailing "&" is added here; an even
        // count ends with "@&" already, and an empty list adds nothing, so the school line always
        // starts after the same closing mark.
        if (flag) {
            this.message = new StringBuffer().append(this.message).append("&").toString();
        }
        // The school line is chosen by the skill id range and the first matching range wins, so
        // the order of these checks decides the label wherever ranges meet.
        if (object >= 0 && object <= 4) {
            this.message = new StringBuffer().append(this.message).append("g武当派剑法招式").toString();
        } else if (object >= 5 && object <= 9) {
            this.message = new StringBuffer().append(this.message).append("g武当派拳法招式").toString();
        } else if (object >= 10 && object <= 15) {
            this.message = new StringBuffer().append(this.message).append("g武当派内功心法").toString();
        } else if (object >= 16 && object <= 20) {
            this.message = new StringBuffer().append(this.message).append("g少林派棍法招式").toString();
        } else if (object >= 21 && object <= 25) {
            this.message = new StringBuffer().append(this.message).append("g少林派掌法招式").toString();
        } else if (object >= 26 && object <= 31) {
            this.message = new StringBuffer().append(this.message).append("g少林派内功心法").toString();
        } else if (object >= 32 && object <= 36) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派剑法招式").toString();
        } else if (object >= 37 && object <= 41) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派玄功").toString();
        } else if (object >= 42 && object <= 47) {
            this.message = new StringBuffer().append(this.message).append("g峨嵋派内功心法").toString();
        } else if (object >= 48 && object <= 52) {
            this.message = new StringBuffer().append(this.message).append("g丐帮棒法招式").toString();
        } else if (object >= 53 && object <= 57) {
            this.message = new StringBuffer().append(this.message).append("g丐帮掌法招式").toString();
        } else if (object >= 58 && object <= 63) {
            this.message = new StringBuffer().append(this.message).append("g丐帮内功心法").toString();
        } else if (object >= 64 && object <= 68) {
            this.message = new StringBuffer().append(this.message).append("g华山派剑法招式").toString();
        } else if (object >= 69 && object <= 73) {
            this.message = new StringBuffer().append(this.message).append("g华山派掌法招式").toString();
        } else if (object >= 74 && object <= 79) {
            this.message = new StringBuffer().append(this.message).append("g华山派内功心法").toString();
        } else if (object >= 80 && object <= 84) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺指法招式").toString();
        } else if (object >= 84 && object <= 89) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺刀法招式").toString();
        } else if (object >= 90 && object <= 95) {
            this.message = new StringBuffer().append(this.message).append("g天龙寺内功心法").toString();
        } else if (object >= 96 && object <= 100) {
            this.message = new StringBuffer().append(this.message).append("g唐门暗器招式").toString();
        } else if (object >= 101 && object <= 105) {
            this.message = new StringBuffer().append(this.message).append("g唐门指法招式").toString();
        } else if (object >= 101 && object <= 111) {
            this.message = new StringBuffer().append(this.message).append("g唐门内功心法").toString();
        }
        // This suffix is always appended, even when no school range matched.
        this.message = new StringBuffer().append(this.message).append("，威力、效果随着等级而提升").toString();
        return this.message;
    }

    /**
     * Drops the references this screen holds so the garbage collector can reclaim images and
     * tables when the screen is left.
     */
    public void releaseResources() {
        this.keyStates = null;
        // The loop clears the first nine slots, so buttonImages must have at least nine entries
        // when this runs.
        for (byte index = 0; index < 9; index++) {
            this.buttonImages[index] = null;
        }
        this.buttonImages = null;
        this.backdrop = null;
        this.buttonImage = null;
        this.icon = null;
        this.itemTable = null;
        this.menuLayout = null;
        // The frame and block arrays are kept while game.selection is 12, so whatever reads them
        // in that state still finds them; every other state drops them here along with the rest.
        if (this.game.selection != 12) {
            this.headFrames = (byte[][])null;
            this.baseFrames = null;
            this.blocks = (byte[][])null;
        }
        // The collector is asked to run only after all references above are cleared, so the
        // released images can be reclaimed in the same pass.
        System.gc();
    }

    public void onHide() {
    }
}
