/**
 * One member of the party, of the fallen list or of a battle's enemies. hp and mp are the current
 * life (生命) and inner power (内力); maxHp and maxMp their base maxima, to which GameScreen2's calc
 * methods add worn gear and inner arts. The four slot fields index the worn weapon (兵器), headgear
 * (头饰), clothes (衣服) and boots (靴子) in items, -1 when nothing is worn.
 */
public class Fighter {
    public String name = "";
    public int hp;
    /**
     * GameState.levelUp caps maxHp and maxMp at 999.
     */
    public int maxHp;
    public int mp;
    public int maxMp;
    public int exp;
    // experience at which the next level is reached
    public int nextExp;
    public byte level;
    // 0 武当, 1 少林, 2 峨嵋, 3 丐帮, 4 华山, 5 天龙寺, 6 唐门, 7 enemies only
    public byte sect;
    // 1 male, 2 female
    public byte sex;
    public byte headSprite;
    public byte bodySprite;
    /**
     * GameState.levelUp caps 力道 at 120 and the other four stats at 100, within the byte range.
     */
    public byte strength;
    public byte constitution;
    public byte agility;
    public byte wisdom;
    public byte lightness;
    /**
     * GameState.levelUp adds one point per level.
     */
    public byte trainPoints;
    public byte weaponSlot = -1;
    public byte headgearSlot = -1;
    public byte clothesSlot = -1;
    public byte bootsSlot = -1;
    // weapon pose: -1 none, hidden weapon or gauntlets, 0 sabre, 1 sword, 2 staff
    public byte weaponKind = -1;
    // 0 deployed in battle, 99 benched
    public byte state;
    // battle condition: 12 an item is queued for the battle, 13 may not use items
    public byte status;
    public byte statusTimer;
    public byte posX;
    public byte posY;
    public byte direction;
    public byte aiType;
    // 1 once the member has acted in the current turn
    public byte actionFlag;
    public byte attack;
    public byte defense;
    public byte luck;
    public byte growth;
    public byte bonusAttack;
    public byte bonusDefense;
    // [slot][0] skill id, -1 when not learned; [slot][1] its level. Slots 0-9 are moves, 10-15
    // inner arts.
    public byte[][] skills = new byte[16][2];
    public Cell[] items = new Cell[10];

    public Fighter() {
        // Every skill slot starts unlearned at level 0.
        for (int i = 0; i < 16; i++) {
            skills[i][0] = -1;
        }
        // Every bag slot gets its own empty Cell, so a new fighter's items hold no null.
        for (int i = 0; i < 10; i++) {
            items[i] = new Cell();
        }
    }
}
