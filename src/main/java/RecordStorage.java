/*
 * Saves and restores game state in MIDP record stores through one shared 10000-byte buffer. The
 * "player" store holds the stash, party and fallen units, event and progress flags, city and
 * silver. The "enemy" store holds enemy units plus battle scroll, cursor and turn state, and the
 * small "type", "exp", "stage" and "message" stores hold a few bytes each. syncPlayer and
 * syncEnemy either encode static fields of GameState, GameScene and GameScreen at a running offset
 * p and write record 1, or read record 1 and decode the same layout in the same order, so both
 * branches must change together. readUnit and writeUnit handle one Fighter and return its byte
 * size, which the callers add to p. Every method reuses buffer and store, so calls must not
 * overlap, and record store errors are caught and dropped.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStorage
{
    /**
     * Scratch area shared by every method. Each save or load overwrites it from offset 0, so
     * nothing in it survives from one call to the next.
     */
    public byte buffer[];
    /**
     * Holds whichever store the last method opened. Each method reassigns it before use.
     */
    public RecordStore store;
    public RecordStore backupStore;

    public RecordStorage()
    {
        // 10000 bytes must hold the slot table, both unit lists, the flag lists and the trailing
        // fields. A load copies the record into it, so it keeps that size.
        buffer = new byte[10000];
        store = null;
        backupStore = null;
    } 

    // write == true writes the current state, otherwise the stored record is loaded (if any)
    public void syncPlayer(boolean write)
    {
        try
        {
            // Running offset into buffer. In the write branch it ends as the record length passed
            // to addRecord or setRecord.
            int p = 0;
            // Passing true creates the store when it is missing. A load on a fresh install
            // therefore finds zero records.
            store = RecordStore.openRecordStore("player", true);
            // A load with zero records falls into the else branch, so loadPlayer on an empty store
            // writes the current in-memory state instead of reading anything.
            if(store.getNumRecords() != 0 && !write)
            {
                // Copies record 1 into buffer from offset 0. Bytes past the record's length keep
                // whatever the buffer held before.
                store.getRecord(1, buffer, 0);
                for(byte row = 0; row < 9; row++)
                {
                    for(byte col = 0; col < 20; col++)
                    {
                        GameState.stash[row][col].itemId = 0;
                        // The top byte is masked with 0xf, so only 28 bits of magnitude come back.
                        // For example, itemId -5 was stored as sign 0 and bytes 05 00 00 00, which
                        // rebuild to 5 and are then negated below.
                        GameState.stash[row][col].itemId = GameState.stash[row][col].itemId | buffer[4 + row * 140 + col * 7] & 0xf;
                        GameState.stash[row][col].itemId <<= 8;
                        GameState.stash[row][col].itemId = GameState.stash[row][col].itemId | buffer[3 + row * 140 + col * 7] & 0xff;
                        GameState.stash[row][col].itemId <<= 8;
                        GameState.stash[row][col].itemId = GameState.stash[row][col].itemId | buffer[2 + row * 140 + col * 7] & 0xff;
                        GameState.stash[row][col].itemId <<= 8;
                        GameState.stash[row][col].itemId = GameState.stash[row][col].itemId | buffer[1 + row * 140 + col * 7] & 0xff;
                        // sign byte: 0 means negative
                        if(buffer[0 + row * 140 + col * 7] == 0)
                            GameState.stash[row][col].itemId = 0 - GameState.stash[row][col].itemId;
                        // Each slot starts with a sign byte, then a 4-byte magnitude, then amount
                        // and state. Slot (row, col) starts at row * 140 + col * 7.
                        GameState.stash[row][col].amount = buffer[5 + row * 140 + col * 7];
                        GameState.stash[row][col].state = buffer[6 + row * 140 + col * 7];
                    }

                }

                // The part after the slot table starts at fixed offset 1260, its full size.
                p += 1260;
                // partyCount is a single signed byte, read just past the 1260-byte slot table.
                GameState.partyCount = buffer[0 + p];
                p++;
                // Party units are decoded into the existing party entries. The array must
                // already hold at least partyCount Fighter objects.
                for(byte k = 0; k < GameState.partyCount; k++)
                    p += readUnit(p, k, GameState.party);

                // Fallen units use the same unit layout and count byte as the party, and come
                // right after the last party unit.
                GameState.fallenCount = buffer[0 + p];
                p++;
                for(byte k = 0; k < GameState.fallenCount; k++)
                    p += readUnit(p, k, GameState.fallen);

                // The vectors are cleared before refilling, so a load replaces the flags rather
                // than appending to them.
                GameScene.eventFlags.removeAllElements();
                // A stored count above 127 reads back as a negative byte, and then the loop below
                // does not run.
                byte eventCount = buffer[p];
                p++;
                for(byte k = 0; k < eventCount; k++)
                {
                    int flag = 0;
                    flag = flag | buffer[p + 3] & 0xf;
                    flag <<= 8;
                    flag = flag | buffer[p + 2] & 0xff;
                    flag <<= 8;
                    flag = flag | buffer[p + 1] & 0xff;
                    flag <<= 8;
                    flag = flag | buffer[p] & 0xff;
                    // Only 0..300 and -1 survive the round trip. -1 is written as FF FF FF FF and
                    // rebuilds to 0x0FFFFFFF, which is over 300 and maps back to -1.
                    if(flag > 300)
                        flag = -1;
                    // Flags are kept as decimal strings, matching the Integer.parseInt call in the
                    // write branch.
                    GameScene.eventFlags.addElement(flag + "");
                    p += 4;
                }

                // Progress flags use the same count byte and 4-byte encoding as the event flags,
                // placed right after them.
                byte progressCount = buffer[p];
                p++;
                GameScene.progressFlags.removeAllElements();
                for(byte k = 0; k < progressCount; k++)
                {
                    int flag = 0;
                    flag = flag | buffer[p + 3] & 0xf;
                    flag <<= 8;
                    flag = flag | buffer[p + 2] & 0xff;
                    flag <<= 8;
                    flag = flag | buffer[p + 1] & 0xff;
                    flag <<= 8;
                    flag = flag | buffer[p] & 0xff;
                    if(flag > 300)
                        flag = -1;
                    GameScene.progressFlags.addElement(flag + "");
                    p += 4;
                }

                GameScene.cityId = buffer[p];
                p++;
                // silver has no sign byte, so it reads back correctly only in 0..0x0FFFFFFF.
                GameScreen.silver = 0;
                GameScreen.silver = GameScreen.silver | buffer[p + 3] & 0xf;
                GameScreen.silver <<= 8;
                GameScreen.silver = GameScreen.silver | buffer[p + 2] & 0xff;
                GameScreen.silver <<= 8;
                GameScreen.silver = GameScreen.silver | buffer[p + 1] & 0xff;
                GameScreen.silver <<= 8;
                GameScreen.silver = GameScreen.silver | buffer[p] & 0xff;
                p += 4;
            } else
            {
                // Runs both for an explicit save and for a load that found no record.
                for(byte row = 0; row < 9; row++)
                {
                    for(byte col = 0; col < 20; col++)
                    {
                        // Zero counts as non-negative. For example, itemId 0 is stored as sign 1
                        // and bytes 00 00 00 00, and itemId -7 as sign 0 and bytes 07 00 00 00.
                        if(GameState.stash[row][col].itemId >= 0)
                        {
                            buffer[0 + row * 140 + col * 7] = 1;
                            writeInt(1 + row * 140 + col * 7, GameState.stash[row][col].itemId);
                        } else
                        {
                            buffer[0 + row * 140 + col * 7] = 0;
                            writeInt(1 + row * 140 + col * 7, 0 - GameState.stash[row][col].itemId);
                        }
                        buffer[5 + row * 140 + col * 7] = GameState.stash[row][col].amount;
                        buffer[6 + row * 140 + col * 7] = GameState.stash[row][col].state;
                    }

                }

                p += 1260;
                // The count goes before the units, so the reader knows how many readUnit calls to
                // make.
                buffer[0 + p] = GameState.partyCount;
                p++;
                for(byte k = 0; k < GameState.partyCount; k++)
                    p += writeUnit(p, k, GameState.party);

                buffer[0 + p] = GameState.fallenCount;
                p++;
                for(byte k = 0; k < GameState.fallenCount; k++)
                    p += writeUnit(p, k, GameState.fallen);

                // The size is cast to a byte, so more than 127 flags would be stored as a negative
                // count.
                buffer[p] = (byte)GameScene.eventFlags.size();
                p++;
                for(byte k = 0; k < GameScene.eventFlags.size(); k++)
                {
                    // A non-numeric entry makes Integer.parseInt throw NumberFormatException,
                    // which the catch blocks here do not handle.
                    int flag = Integer.parseInt(GameScene.eventFlags.elementAt(k).toString());
                    writeInt(p, flag);
                    p += 4;
                }

                buffer[p] = (byte)GameScene.progressFlags.size();
                p++;
                for(byte k = 0; k < GameScene.progressFlags.size(); k++)
                {
                    int flag = Integer.parseInt(GameScene.progressFlags.elementAt(k).toString());
                    writeInt(p, flag);
                    p += 4;
                }

                buffer[p] = GameScene.cityId;
                p++;
                writeInt(p, GameScreen.silver);
                p += 4;
                // In an empty store, addRecord gives ID 1, which every later getRecord and
                // setRecord call here addresses.
                if(store.getNumRecords() == 0)
                    store.addRecord(buffer, 0, p);
                else
                    store.setRecord(1, buffer, 0, p);
            }
            // closeRecordStore is reached only when no exception was thrown in the try block.
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    // Reads one unit starting at offset and returns the number of bytes consumed
    private int readUnit(int offset, byte index, Fighter fighters[])
    {
        // Unit layout: hp, maxHp, mp and maxMp (4 bytes each) at 0..15, then single bytes and exp,
        // skills at 41..72, 10 items of 6 bytes at 75..134, weaponKind 141, clothesSlot 142, name length
        // 143..146, and the name from 147. The size is 147 + name bytes.
        int p = 0;
        // Each 4-byte field is rebuilt from its highest byte down. For example, hp 250 is stored
        // as FA 00 00 00 and comes back as 250.
        fighters[index].hp = 0;
        fighters[index].hp = fighters[index].hp | buffer[3 + offset] & 0xf;
        fighters[index].hp <<= 8;
        fighters[index].hp = fighters[index].hp | buffer[2 + offset] & 0xff;
        fighters[index].hp <<= 8;
        fighters[index].hp = fighters[index].hp | buffer[1 + offset] & 0xff;
        fighters[index].hp <<= 8;
        fighters[index].hp = fighters[index].hp | buffer[0 + offset] & 0xff;
        fighters[index].maxHp = 0;
        fighters[index].maxHp = fighters[index].maxHp | buffer[7 + offset] & 0xf;
        fighters[index].maxHp <<= 8;
        fighters[index].maxHp = fighters[index].maxHp | buffer[6 + offset] & 0xff;
        fighters[index].maxHp <<= 8;
        fighters[index].maxHp = fighters[index].maxHp | buffer[5 + offset] & 0xff;
        fighters[index].maxHp <<= 8;
        fighters[index].maxHp = fighters[index].maxHp | buffer[4 + offset] & 0xff;
        fighters[index].mp = 0;
        fighters[index].mp = fighters[index].mp | buffer[11 + offset] & 0xf;
        fighters[index].mp <<= 8;
        fighters[index].mp = fighters[index].mp | buffer[10 + offset] & 0xff;
        fighters[index].mp <<= 8;
        fighters[index].mp = fighters[index].mp | buffer[9 + offset] & 0xff;
        fighters[index].mp <<= 8;
        fighters[index].mp = fighters[index].mp | buffer[8 + offset] & 0xff;
        fighters[index].maxMp = 0;
        fighters[index].maxMp = fighters[index].maxMp | buffer[15 + offset] & 0xf;
        fighters[index].maxMp <<= 8;
        fighters[index].maxMp = fighters[index].maxMp | buffer[14 + offset] & 0xff;
        fighters[index].maxMp <<= 8;
        fighters[index].maxMp = fighters[index].maxMp | buffer[13 + offset] & 0xff;
        fighters[index].maxMp <<= 8;
        fighters[index].maxMp = fighters[index].maxMp | buffer[12 + offset] & 0xff;
        fighters[index].level = buffer[16 + offset];
        fighters[index].sect = buffer[17 + offset];
        fighters[index].strength = buffer[18 + offset];
        fighters[index].constitution = buffer[19 + offset];
        fighters[index].agility = buffer[20 + offset];
        fighters[index].exp = 0;
        fighters[index].exp = fighters[index].exp | buffer[24 + offset] & 0xf;
        fighters[index].exp <<= 8;
        fighters[index].exp = fighters[index].exp | buffer[23 + offset] & 0xff;
        fighters[index].exp <<= 8;
        fighters[index].exp = fighters[index].exp | buffer[22 + offset] & 0xff;
        fighters[index].exp <<= 8;
        fighters[index].exp = fighters[index].exp | buffer[21 + offset] & 0xff;
        fighters[index].wisdom = buffer[25 + offset];
        fighters[index].lightness = buffer[26 + offset];
        fighters[index].posX = buffer[27 + offset];
        fighters[index].posY = buffer[28 + offset];
        fighters[index].direction = buffer[29 + offset];
        fighters[index].state = buffer[30 + offset];
        fighters[index].sex = buffer[31 + offset];
        fighters[index].status = buffer[32 + offset];
        fighters[index].headSprite = buffer[33 + offset];
        fighters[index].weaponSlot = buffer[34 + offset];
        fighters[index].headgearSlot = buffer[35 + offset];
        fighters[index].bootsSlot = buffer[36 + offset];
        fighters[index].trainPoints = buffer[37 + offset];
        fighters[index].aiType = buffer[38 + offset];
        fighters[index].actionFlag = buffer[39 + offset];
        fighters[index].bodySprite = buffer[40 + offset];
        // Sixteen skill pairs of two bytes each fill offsets 41..72.
        for(byte i = 0; i < 16; i++)
        {
            fighters[index].skills[i][0] = buffer[41 + offset + i * 2];
            fighters[index].skills[i][1] = buffer[42 + offset + i * 2];
        }

        // After this step, item and tail offsets are written relative to offset + p. For example,
        // the first item's id at 43 + 32 lands on byte 75 of the unit.
        p += 16 * 2;
        for(byte i = 0; i < 10; i++)
        {
            fighters[index].items[i].itemId = 0;
            // Item i has its id at 75 + 6i .. 78 + 6i, then amount and state. Item 2, for example,
            // spans bytes 87..92.
            fighters[index].items[i].itemId = fighters[index].items[i].itemId | buffer[46 + i * 6 + offset + p] & 0xf;
            fighters[index].items[i].itemId <<= 8;
            fighters[index].items[i].itemId = fighters[index].items[i].itemId | buffer[45 + i * 6 + offset + p] & 0xff;
            fighters[index].items[i].itemId <<= 8;
            fighters[index].items[i].itemId = fighters[index].items[i].itemId | buffer[44 + i * 6 + offset + p] & 0xff;
            fighters[index].items[i].itemId <<= 8;
            fighters[index].items[i].itemId = fighters[index].items[i].itemId | buffer[43 + i * 6 + offset + p] & 0xff;
            // Ids above 500 become -1. An empty slot written as -1 (FF FF FF FF) decodes to
            // 0x0FFFFFFF and lands here.
            if(fighters[index].items[i].itemId > 500)
                fighters[index].items[i].itemId = -1;
            fighters[index].items[i].amount = buffer[47 + i * 6 + offset + p];
            fighters[index].items[i].state = buffer[48 + i * 6 + offset + p];
        }

        // p is now 92, so 49 + p gives byte 141 for weaponKind.
        p += 10 * 6;
        fighters[index].weaponKind = buffer[49 + offset + p];
        fighters[index].clothesSlot = buffer[50 + offset + p];
        int len = 0;
        len = len | buffer[54 + offset + p] & 0xf;
        len <<= 8;
        len = len | buffer[53 + offset + p] & 0xff;
        len <<= 8;
        len = len | buffer[52 + offset + p] & 0xff;
        len <<= 8;
        len = len | buffer[51 + offset + p] & 0xff;
        // The copied bytes include the 2-byte length prefix that writeUTF put in front of the
        // text, so readUTF can parse them directly.
        byte nameBytes[] = new byte[len];
        for(int i = 0; i < len; i++)
        {
            nameBytes[i] = buffer[55 + offset + p];
            p++;
        }

        ByteArrayInputStream bin = new ByteArrayInputStream(nameBytes);
        DataInputStream din = new DataInputStream(bin);
        try
        {
            // If readUTF fails, the exception is printed and name keeps its previous value. The
            // byte count returned is unaffected.
            fighters[index].name = din.readUTF();
        }
        catch(Exception ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
        // p held 92 + len; adding the 55 fixed bytes before the name gives 147 + len. A 4-byte
        // name record, for example, gives 151.
        p += 55;
        return p;
    }

    // Writes one unit starting at offset and returns the number of bytes written
    private int writeUnit(int offset, byte index, Fighter fighters[])
    {
        // p mirrors readUnit exactly. Every offset and step here must stay in the same order as
        // there, or loads will misalign every field after the change.
        int p = 0;
        // hp, maxHp, mp and maxMp go through writeInt with no sign byte, so negative values do not
        // read back as they were.
        writeInt(0 + offset, fighters[index].hp);
        writeInt(4 + offset, fighters[index].maxHp);
        writeInt(8 + offset, fighters[index].mp);
        writeInt(12 + offset, fighters[index].maxMp);
        buffer[16 + offset] = fighters[index].level;
        buffer[17 + offset] = fighters[index].sect;
        buffer[18 + offset] = fighters[index].strength;
        buffer[19 + offset] = fighters[index].constitution;
        buffer[20 + offset] = fighters[index].agility;
        writeInt(21 + offset, fighters[index].exp);
        buffer[25 + offset] = fighters[index].wisdom;
        buffer[26 + offset] = fighters[index].lightness;
        buffer[27 + offset] = fighters[index].posX;
        buffer[28 + offset] = fighters[index].posY;
        buffer[29 + offset] = fighters[index].direction;
        buffer[30 + offset] = fighters[index].state;
        buffer[31 + offset] = fighters[index].sex;
        // only statuses 14 and 50 are kept, anything else is stored as 0
        if(fighters[index].status == 14 || fighters[index].status == 50)
            buffer[32 + offset] = fighters[index].status;
        else
            buffer[32 + offset] = 0;
        // All single-byte fields sit at the same offsets that readUnit reads.
        buffer[33 + offset] = fighters[index].headSprite;
        buffer[34 + offset] = fighters[index].weaponSlot;
        buffer[35 + offset] = fighters[index].headgearSlot;
        buffer[36 + offset] = fighters[index].bootsSlot;
        buffer[37 + offset] = fighters[index].trainPoints;
        buffer[38 + offset] = fighters[index].aiType;
        buffer[39 + offset] = fighters[index].actionFlag;
        buffer[40 + offset] = fighters[index].bodySprite;
        for(byte i = 0; i < 16; i++)
        {
            buffer[41 + offset + i * 2] = fighters[index].skills[i][0];
            buffer[42 + offset + i * 2] = fighters[index].skills[i][1];
        }

        p += 16 * 2;
        for(byte i = 0; i < 10; i++)
        {
            // writeInt stores -1 as FF FF FF FF, which readUnit turns back into -1 through its
            // over-500 rule.
            writeInt(43 + i * 6 + offset + p, fighters[index].items[i].itemId);
            buffer[47 + i * 6 + offset + p] = fighters[index].items[i].amount;
            buffer[48 + i * 6 + offset + p] = fighters[index].items[i].state;
        }

        p += 10 * 6;
        buffer[49 + offset + p] = fighters[index].weaponKind;
        buffer[50 + offset + p] = fighters[index].clothesSlot;
        // writeUTF emits a 2-byte big-endian length and then modified UTF-8. For "Li" that is 00
        // 02 4C 69, four bytes in all.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try
        {
            dout.writeUTF(fighters[index].name);
        }
        catch(IOException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
        byte nameBytes[] = bout.toByteArray();
        // The byte length, prefix included, is stored at 143..146 so readUnit knows how many bytes
        // to copy.
        writeInt(51 + offset + p, nameBytes.length);
        for(byte i = 0; i < nameBytes.length; i++)
        {
            buffer[55 + offset + p] = nameBytes[i];
            p++;
        }

        // Returns 147 plus the name's byte count, the same figure readUnit returns for this unit.
        p += 55;
        return p;
    }

    /**
     * Records save kind 1 in the "type" store, then writes the player record.
     */
    public void saveGame()
    {
        try
        {
            store = RecordStore.openRecordStore("type", true);
            // Only byte 0 means anything to readType. The other 49 stored bytes are leftover
            // buffer contents.
            buffer[0] = 1;
            if(store.getNumRecords() == 0)
                store.addRecord(buffer, 0, 50);
            else
                store.setRecord(1, buffer, 0, 50);
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
        // Runs even when the type write failed. It rewrites buffer from offset 0 with the player
        // layout.
        syncPlayer(true);
    }

    /**
     * Writes only the player record and leaves the "type" store as it was.
     */
    public void savePlayer()
    {
        syncPlayer(true);
    }

    /**
     * On an empty "player" store this saves the current state instead of loading, as syncPlayer's
     * read condition requires a record.
     */
    public void loadPlayer()
    {
        syncPlayer(false);
    }

    public void saveBattle()
    {
        try
        {
            store = RecordStore.openRecordStore("type", true);
            // Type 2 is written here, versus 1 for saveGame and 0 when no record exists.
            buffer[0] = 2;
            if(store.getNumRecords() == 0)
            {
                store.addRecord(buffer, 0, 50);
            } else
            {
                store.setRecord(1, buffer, 0, 50);
            }

            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
        // syncPlayer reassigns store when it opens. If that open throws, store stays null rather
        // than referring to the closed "type" store.
        store = null;
        // A battle save writes both the player and the enemy records from the current in-memory
        // state.
        syncPlayer(true);
        store = null;
        // Written after the player record, in the same order loadGame reads them back.
        syncEnemy(true);
    }

    public void loadGame()
    {
        // Player data is loaded before enemy data. Each sync opens and closes its own store.
        store = null;
        syncPlayer(false);
        store = null;
        syncEnemy(false);
        // Frame and tick counters restart from zero after a load, since they are not part of
        // either record.
        GameState.frameCount = 0;
        GameState.tickCount = 0;
    }

    // write == true writes the current state, otherwise the stored record is loaded (if any)
    public void syncEnemy(boolean write)
    {
        try
        {
            // Same running offset scheme as syncPlayer, with no fixed-size table first. Units
            // start at byte 1.
            int p = 0;
            store = RecordStore.openRecordStore("enemy", true);
            // As in syncPlayer, a load with no record falls through to writing the current state.
            if(store.getNumRecords() != 0 && !write)
            {
                store.getRecord(1, buffer, 0);
                GameState.enemyCount = buffer[p];
                // Unlike the party, enemies get a new array of fresh Fighter objects sized to the
                // stored count, so readUnit always has targets.
                GameState.enemyUnits = new Fighter[GameState.enemyCount];
                for(byte k = 0; k < GameState.enemyCount; k++)
                    GameState.enemyUnits[k] = new Fighter();

                p++;
                for(byte k = 0; k < GameState.enemyCount; k++)
                    p += readUnit(p, k, GameState.enemyUnits);

                // A sign byte of 1 means negative here, the opposite of the stash encoding.
                byte signX = buffer[p];
                p++;
                GameState.scrollX = 0;
                GameState.scrollX = GameState.scrollX | buffer[p + 3] & 0xf;
                GameState.scrollX <<= 8;
                GameState.scrollX = GameState.scrollX | buffer[p + 2] & 0xff;
                GameState.scrollX <<= 8;
                GameState.scrollX = GameState.scrollX | buffer[p + 1] & 0xff;
                GameState.scrollX <<= 8;
                GameState.scrollX = GameState.scrollX | buffer[p] & 0xff;
                // For example, scrollX -40 was stored as sign 1 and bytes 28 00 00 00, so the
                // decoded 40 is negated.
                if(signX == 1)
                    GameState.scrollX = 0 - GameState.scrollX;
                p += 4;
                byte signY = buffer[p];
                p++;
                GameState.scrollY = 0;
                GameState.scrollY = GameState.scrollY | buffer[p + 3] & 0xf;
                GameState.scrollY <<= 8;
                GameState.scrollY = GameState.scrollY | buffer[p + 2] & 0xff;
                GameState.scrollY <<= 8;
                GameState.scrollY = GameState.scrollY | buffer[p + 1] & 0xff;
                GameState.scrollY <<= 8;
                GameState.scrollY = GameState.scrollY | buffer[p] & 0xff;
                if(signY == 1)
                    GameState.scrollY = 0 - GameState.scrollY;
                p += 4;
                // cursorX and cursorY have no sign byte, so they decode correctly only in
                // 0..0x0FFFFFFF.
                GameState.cursorX = 0;
                GameState.cursorX = GameState.cursorX | buffer[p + 3] & 0xf;
                GameState.cursorX <<= 8;
                GameState.cursorX = GameState.cursorX | buffer[p + 2] & 0xff;
                GameState.cursorX <<= 8;
                GameState.cursorX = GameState.cursorX | buffer[p + 1] & 0xff;
                GameState.cursorX <<= 8;
                GameState.cursorX = GameState.cursorX | buffer[p] & 0xff;
                p += 4;
                GameState.cursorY = 0;
                GameState.cursorY = GameState.cursorY | buffer[p + 3] & 0xf;
                GameState.cursorY <<= 8;
                GameState.cursorY = GameState.cursorY | buffer[p + 2] & 0xff;
                GameState.cursorY <<= 8;
                GameState.cursorY = GameState.cursorY | buffer[p + 1] & 0xff;
                GameState.cursorY <<= 8;
                GameState.cursorY = GameState.cursorY | buffer[p] & 0xff;
                p += 4;
                // turnPhase, actingMember and turnStep are single bytes stored in this order.
                GameState.turnPhase = buffer[p];
                p++;
                GameState.actingMember = buffer[p];
                p++;
                GameState.turnStep = buffer[p];
                p++;
                // nextStage, turnNumber and mapLoad have no sign byte either. They are
                // limited to 0..0x0FFFFFFF.
                GameScene.nextStage = 0;
                GameScene.nextStage = GameScene.nextStage | buffer[p + 3] & 0xf;
                GameScene.nextStage <<= 8;
                GameScene.nextStage = GameScene.nextStage | buffer[p + 2] & 0xff;
                GameScene.nextStage <<= 8;
                GameScene.nextStage = GameScene.nextStage | buffer[p + 1] & 0xff;
                GameScene.nextStage <<= 8;
                GameScene.nextStage = GameScene.nextStage | buffer[p] & 0xff;
                // -1 (back to the world map) decodes as 0x0FFFFFFF, as the flags do.
                if(GameScene.nextStage > 300)
                    GameScene.nextStage = -1;
                p += 4;
                GameState.battleMode = buffer[p];
                p++;
                GameState.battleSide = buffer[p];
                p++;
                GameState.battleStep = buffer[p];
                p++;
                // turnNumber uses the same unsigned 28-bit decode as the cursor values.
                GameState.turnNumber = 0;
                GameState.turnNumber = GameState.turnNumber | buffer[p + 3] & 0xf;
                GameState.turnNumber <<= 8;
                GameState.turnNumber = GameState.turnNumber | buffer[p + 2] & 0xff;
                GameState.turnNumber <<= 8;
                GameState.turnNumber = GameState.turnNumber | buffer[p + 1] & 0xff;
                GameState.turnNumber <<= 8;
                GameState.turnNumber = GameState.turnNumber | buffer[p] & 0xff;
                p += 4;
                GameScene.mapLoad = 0;
                GameScene.mapLoad = GameScene.mapLoad | buffer[p + 3] & 0xf;
                GameScene.mapLoad <<= 8;
                GameScene.mapLoad = GameScene.mapLoad | buffer[p + 2] & 0xff;
                GameScene.mapLoad <<= 8;
                GameScene.mapLoad = GameScene.mapLoad | buffer[p + 1] & 0xff;
                GameScene.mapLoad <<= 8;
                GameScene.mapLoad = GameScene.mapLoad | buffer[p] & 0xff;
                p += 4;
                // battleId is the last field. The write branch's p after it is the record length.
                GameScene.battleId = buffer[p];
                p++;
            } else
            {
                // The count goes first so the reader can size the enemy array before decoding
                // units.
                buffer[0 + p] = GameState.enemyCount;
                p++;
                for(byte k = 0; k < GameState.enemyCount; k++)
                    p += writeUnit(p, k, GameState.enemyUnits);

                // sign byte: 1 means negative
                if(GameState.scrollX >= 0)
                {
                    // The sign byte is written first and p moves past it. The shared p += 4 after
                    // the branch then skips the magnitude.
                    buffer[p] = 0;
                    p++;
                    writeInt(p, GameState.scrollX);
                } else
                {
                    buffer[p] = 1;
                    p++;
                    writeInt(p, 0 - GameState.scrollX);
                }
                // Together with the p++ inside each branch, every scroll value takes 5 bytes.
                p += 4;
                if(GameState.scrollY >= 0)
                {
                    buffer[p] = 0;
                    p++;
                    writeInt(p, GameState.scrollY);
                } else
                {
                    buffer[p] = 1;
                    p++;
                    writeInt(p, 0 - GameState.scrollY);
                }
                p += 4;
                writeInt(p, GameState.cursorX);
                p += 4;
                writeInt(p, GameState.cursorY);
                p += 4;
                buffer[p] = GameState.turnPhase;
                p++;
                buffer[p] = GameState.actingMember;
                p++;
                buffer[p] = GameState.turnStep;
                p++;
                // -1 is stored as FF FF FF FF and read back as -1 through the over-300 rule.
                writeInt(p, GameScene.nextStage);
                p += 4;
                buffer[p] = GameState.battleMode;
                p++;
                buffer[p] = GameState.battleSide;
                p++;
                buffer[p] = GameState.battleStep;
                p++;
                writeInt(p, GameState.turnNumber);
                p += 4;
                writeInt(p, GameScene.mapLoad);
                p += 4;
                buffer[p] = GameScene.battleId;
                p++;
                // The first addRecord in an empty store gives ID 1, the record the read branch
                // fetches.
                if(store.getNumRecords() == 0)
                    store.addRecord(buffer, 0, p);
                else
                    store.setRecord(1, buffer, 0, p);
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    public int readType()
    {
        // Stays 0 when the store is empty or any record store exception occurs.
        byte type = 0;
        try
        {
            store = RecordStore.openRecordStore("type", true);
            if(store.getNumRecords() == 0)
                type = 0;
            else
            {
                store.getRecord(1, buffer, 0);
                // Byte 0 is 1 after saveGame and 2 after saveBattle.
                type = buffer[0];
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
        // The byte is widened to int, so the values are 0, 1 or 2 as written here.
        return type;
    }

    // Stores an int as 4 little-endian bytes
    private void writeInt(int offset, int value)
    {
        // Little-endian order. For example, 300 (0x12C) becomes 2C 01 00 00 at offset .. offset +
        // 3.
        for(int k = offset; k < offset + 4; k++)
            buffer[k] = (byte)(value >> 8 * (k - offset) & 0xff);

    }

    public void setExpFlag()
    {
        try
        {
            store = RecordStore.openRecordStore("exp", true);
            // Only byte 0 matters. It is set to 1, and 50 bytes are stored with the rest being
            // leftover buffer contents.
            buffer[0] = 1;
            if(store.getNumRecords() == 0)
                store.addRecord(buffer, 0, 50);
            else
                store.setRecord(1, buffer, 0, 50);
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    public int readExp()
    {
        // Returns 0 when no "exp" record exists or an error occurs, otherwise the stored byte 0,
        // which setExpFlag sets to 1.
        byte exp = 0;
        try
        {
            store = RecordStore.openRecordStore("exp", true);
            if(store.getNumRecords() == 0)
                exp = 0;
            else
            {
                store.getRecord(1, buffer, 0);
                // getRecord overwrites the shared buffer from 0, so anything a caller had staged
                // there is lost.
                exp = buffer[0];
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
        return exp;
    }

    public void loadStage()
    {
        try
        {
            store = RecordStore.openRecordStore("stage", true);
            if(store.getNumRecords() != 0)
            {
                store.getRecord(1, buffer, 0);
                // Copies the first 7 bytes into GameScreen.buffer. With no record,
                // GameScreen.buffer keeps its current contents.
                GameScreen.buffer[0] = buffer[0];
                GameScreen.buffer[1] = buffer[1];
                GameScreen.buffer[2] = buffer[2];
                GameScreen.buffer[3] = buffer[3];
                GameScreen.buffer[4] = buffer[4];
                GameScreen.buffer[5] = buffer[5];
                GameScreen.buffer[6] = buffer[6];
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    public void saveStage()
    {
        try
        {
            store = RecordStore.openRecordStore("stage", true);
            // The same 7 bytes loadStage reads are staged, and 50 bytes are stored, with bytes
            // 7..49 being leftover buffer contents.
            buffer[0] = GameScreen.buffer[0];
            buffer[1] = GameScreen.buffer[1];
            buffer[2] = GameScreen.buffer[2];
            buffer[3] = GameScreen.buffer[3];
            buffer[4] = GameScreen.buffer[4];
            buffer[5] = GameScreen.buffer[5];
            buffer[6] = GameScreen.buffer[6];
            if(store.getNumRecords() == 0)
                store.addRecord(buffer, 0, 50);
            else
                store.setRecord(1, buffer, 0, 50);
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    public void loadMessage()
    {
        try
        {
            store = RecordStore.openRecordStore("message", true);
            if(store.getNumRecords() != 0)
            {
                store.getRecord(1, buffer, 0);
                // Byte 0 restores previousScreen and byte 1 restores nextScreen. With no record,
                // both keep their current values.
                GameScreen.previousScreen = buffer[0];
                GameScreen.nextScreen = buffer[1];
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }

    public void saveMessage()
    {
        try
        {
            store = RecordStore.openRecordStore("message", true);
            // Stored in the same two-byte order loadMessage reads, followed by 48 leftover buffer
            // bytes.
            buffer[0] = GameScreen.previousScreen;
            buffer[1] = GameScreen.nextScreen;
            if(store.getNumRecords() == 0)
                store.addRecord(buffer, 0, 50);
            else
                store.setRecord(1, buffer, 0, 50);
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
    }
}
