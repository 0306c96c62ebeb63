/**
 * One slot of a member's bag (Fighter.items) or of the stash (GameState.stash): the item id, -1
 * when the slot is empty, its amount (durability of gear, count of medicines) and its state (0
 * usable, 1 not usable by its holder, 2 worn).
 */
public class Cell {
    public int itemId = -1;
    /**
     * A byte, so at most 127 uses or pieces.
     */
    public byte amount;
    public byte state;
}
