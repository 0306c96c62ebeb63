/**
 * Per-level effect values of all 118 skills; callers multiply by the learned level (1..10).
 * <p>
 * Id layout: sect s (0 武当, 1 少林, 2 峨嵋, 3 丐帮, 4 华山, 5 天龙寺, 6 唐门) owns ids
 * s*16 .. s*16+15. Slots 0-4 and 5-9 are two families of battle moves, slots 10-15 are
 * passive inner arts (内功心法). Ids 112-117 (sect 7) are enemy-only boss moves.
 * Moves live in {@link #MOVES} (10 rows per sect, then the 6 boss moves) and inner arts
 * in {@link #ARTS} (6 rows per sect). Queries that don't apply to a skill return 0.
 */
public class SkillEffects {

    /** Per move: damage, hit, inner-power cost, heal. */
    private static final int[][] MOVES = {
        // 0 武当: sword 0-4, fist 5-9
        { 3, 3, 0, 0 }, { 5, 3, 1, 0 }, { 6, 4, 2, 0 }, { 8, 4, 3, 0 }, { 10, 5, 5, 0 },
        { 3, 2, 0, 0 }, { 5, 2, 1, 0 }, { 6, 3, 2, 0 }, { 8, 3, 3, 0 }, { 10, 4, 5, 0 },
        // 1 少林: staff 16-20, palm 21-25 (23 is a roar: lower damage, sure to hit)
        { 4, 2, 0, 0 }, { 5, 2, 1, 0 }, { 7, 3, 2, 0 }, { 9, 3, 3, 0 }, { 11, 4, 5, 0 },
        { 4, 1, 0, 0 }, { 6, 2, 1, 0 }, { 7, 5, 3, 0 }, { 9, 3, 4, 0 }, { 12, 3, 6, 0 },
        // 2 峨嵋: sword 32-36; 37-40 heal (40 heals percent of max life), 41 claw
        { 3, 3, 0, 0 }, { 4, 4, 1, 0 }, { 6, 4, 2, 0 }, { 8, 5, 3, 0 }, { 10, 5, 5, 0 },
        { 0, 3, 2, 12 }, { 2, 3, 3, 18 }, { 0, 3, 4, 25 }, { 0, 3, 6, 3 }, { 11, 4, 5, 0 },
        // 3 丐帮: staff 48-52, palm 53-57
        { 3, 3, 0, 0 }, { 5, 3, 1, 0 }, { 7, 3, 2, 0 }, { 9, 4, 3, 0 }, { 11, 4, 5, 0 },
        { 4, 2, 0, 0 }, { 6, 2, 1, 0 }, { 8, 2, 2, 0 }, { 10, 3, 4, 0 }, { 12, 3, 6, 0 },
        // 4 华山: sword 64-68, palm 69-73
        { 3, 4, 0, 0 }, { 5, 4, 1, 0 }, { 6, 5, 2, 0 }, { 8, 5, 3, 0 }, { 10, 5, 5, 0 },
        { 3, 2, 0, 0 }, { 5, 3, 1, 0 }, { 6, 3, 2, 0 }, { 8, 3, 3, 0 }, { 10, 4, 5, 0 },
        // 5 天龙寺: finger 80-84, sabre 85-89
        { 3, 3, 0, 0 }, { 5, 3, 1, 0 }, { 7, 4, 2, 0 }, { 9, 4, 4, 0 }, { 11, 5, 6, 0 },
        { 4, 2, 0, 0 }, { 6, 2, 1, 0 }, { 7, 3, 2, 0 }, { 9, 3, 3, 0 }, { 11, 3, 5, 0 },
        // 6 唐门: hidden weapons 96-100, finger 101-105
        { 3, 4, 0, 0 }, { 4, 5, 1, 0 }, { 6, 5, 2, 0 }, { 8, 5, 3, 0 }, { 10, 5, 4, 0 },
        { 3, 3, 0, 0 }, { 5, 3, 1, 0 }, { 6, 4, 2, 0 }, { 8, 4, 3, 0 }, { 10, 4, 5, 0 },
        // 7 enemy bosses 112-117
        { 12, 4, 4, 0 }, { 13, 4, 5, 0 }, { 13, 5, 5, 0 }, { 14, 4, 6, 0 }, { 15, 5, 6, 0 }, { 16, 5, 6, 0 }
    };

    /**
     * Per inner art: +max life, +max life %, +max inner, +max inner %, strength,
     * constitution, agility, wisdom, attack %, defence %, hit %, dodge %.
     */
    private static final int[][] ARTS = {
        // 0 武当 10-15
        { 5, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0 },
        { 0, 0, 8, 0, 0, 0, 0, 0, 0, 1, 0, 1 },
        { 0, 0, 10, 1, 0, 0, 0, 2, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 2, 1, 0, 0, 1, 1 },
        { 12, 2, 12, 0, 0, 2, 0, 0, 0, 0, 0, 0 },
        { 18, 3, 0, 3, 0, 0, 0, 0, 0, 2, 0, 0 },
        // 1 少林 26-31
        { 8, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 2, 1, 0, 0, 1, 0, 0, 0 },
        { 10, 0, 8, 0, 0, 0, 0, 2, 0, 0, 0, 0 },
        { 15, 2, 0, 0, 0, 3, 0, 0, 0, 2, 0, 0 },
        { 0, 0, 12, 2, 0, 0, 0, 3, 0, 0, 0, 0 },
        { 20, 3, 0, 0, 3, 3, 0, 0, 0, 0, 0, 0 },
        // 2 峨嵋 42-47
        { 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0 },
        { 0, 0, 8, 0, 0, 0, 0, 2, 0, 0, 1, 0 },
        { 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1 },
        { 12, 2, 10, 2, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 2, 2 },
        { 15, 0, 15, 0, 0, 0, 0, 0, 2, 0, 0, 2 },
        // 3 丐帮 58-63
        { 8, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0 },
        { 10, 0, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 1, 1 },
        { 14, 2, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0 },
        { 20, 3, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0 },
        // 4 华山 74-79
        { 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0 },
        { 0, 0, 8, 0, 0, 0, 2, 0, 0, 0, 1, 0 },
        { 10, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 2, 1 },
        { 12, 0, 12, 2, 0, 0, 0, 0, 1, 0, 0, 0 },
        { 0, 0, 18, 3, 0, 0, 0, 0, 2, 0, 2, 0 },
        // 5 天龙寺 90-95
        { 0, 0, 8, 0, 0, 0, 0, 1, 0, 0, 0, 0 },
        { 8, 0, 8, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 10, 1, 0, 0, 0, 2, 0, 0, 0, 0 },
        { 12, 0, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0 },
        { 0, 0, 15, 2, 0, 0, 0, 3, 0, 0, 1, 0 },
        { 18, 2, 18, 3, 0, 0, 0, 0, 0, 0, 0, 0 },
        // 6 唐门 106-111
        { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0 },
        { 0, 0, 6, 0, 0, 0, 2, 0, 0, 0, 0, 0 },
        { 8, 0, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0 },
        { 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 1, 1 },
        { 12, 0, 10, 0, 0, 0, 2, 0, 1, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 3, 3, 0, 0, 2, 2 }
    };

    /**
     * Values are per level: id 4 has damage 10, so at learned level 3 it deals 30. Only ids 0..117
     * are laid out; move queries on higher ids can index past the end of MOVES.
     */
    public int getDamage(int id) { return move(id, 0); }

    public int getHit(int id) { return move(id, 1); }

    public int getInnerCost(int id) { return move(id, 2); }

    /** Life restored per level; for 40 (佛光普照) a percentage of max life per level. */
    public int getHeal(int id) { return move(id, 3); }

    /**
     * Inner-art queries return 0 for every battle move and for the boss ids 112-117.
     */
    public int getLifeBonus(int id) { return art(id, 0); }

    public int getLifePercent(int id) { return art(id, 1); }

    public int getInnerBonus(int id) { return art(id, 2); }

    public int getInnerPercent(int id) { return art(id, 3); }

    public int getStrengthBonus(int id) { return art(id, 4); }

    public int getConstitutionBonus(int id) { return art(id, 5); }

    public int getAgilityBonus(int id) { return art(id, 6); }

    public int getWisdomBonus(int id) { return art(id, 7); }

    public int getAttackPercent(int id) { return art(id, 8); }

    public int getDefensePercent(int id) { return art(id, 9); }

    public int getHitPercent(int id) { return art(id, 10); }

    public int getDodgePercent(int id) { return art(id, 11); }

    /**
     * Maps an id to its MOVES row. Example: 37 is sect 2, slot 5, so row 2*10+5 = 25, which costs
     * 2 inner power and heals 12 per level.
     */
    private int move(int id, int column) {
        int sect = id / 16;
        int slot = id % 16;
        // The boss ids have no inner arts, so their six rows follow straight after the 7*10 = 70
        // sect rows: 117 is slot 5, row 75. A sect 7 slot of 6 or more would run past the last
        // row.
        if (sect == 7) {
            return MOVES[70 + slot][column];
        }
        // Slots 10-15 are inner arts, which have no move values, so each move column reads 0 for
        // them.
        return slot < 10 ? MOVES[sect * 10 + slot][column] : 0;
    }

    /**
     * Example: 47 is sect 2, slot 15, so row 2*6+15-10 = 17, giving +15 max life and +15 max inner
     * per level.
     */
    private int art(int id, int column) {
        int sect = id / 16;
        int slot = id % 16;
        // Sect 7 is excluded because the boss ids have no rows in ARTS.
        return sect < 7 && slot >= 10 ? ARTS[sect * 6 + slot - 10][column] : 0;
    }
}
