/*
 * Loads bundled MIDI resources into one MMAPI Player held by a shared instance, and starts, loops
 * or stops it by track id. play closes any held track and builds a fresh player, while prepare
 * goes through loadPlayer, which creates a player only when none is held. Media failures are
 * swallowed, so a missing resource leaves the game silent rather than failing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer {
  GameScreen game;
  Player player = null;
  static MidiPlayer instance = null;
  /**
   * The game argument is kept only by the first call; later calls return the existing instance and
   * ignore it.
   */
  public static MidiPlayer getInstance(GameScreen game){
    if(instance == null) {
      instance = new MidiPlayer(game);
    }
    return instance;
  }
  /**
   * If a player is already held, loadPlayer returns it unchanged, so only the loop count is reset
   * and the other resource is not loaded. Id 0 plays once (loop count 1) and id 1 loops forever
   * (-1); realize then prefetch acquire the media resources ahead of start to cut start-up delay.
   */
  public void prepare(byte id) {
    switch (id) {
      case 0:
        player = loadPlayer(player, "/sound/0.mid");
        if (player != null) {
          player.setLoopCount(1);
          try {
            player.realize();
            player.prefetch();
          }
          catch (MediaException e) {
          }
        }
        break;

      case 1:
        player = loadPlayer(player, "/sound/1.mid");
        if (player != null) {
          player.setLoopCount(-1);
          try {
            player.realize();
            player.prefetch();
          }
          catch (MediaException e) {
          }
        }
        break;
    }
  }

  /**
   * Returns the given player untouched when it is non-null; otherwise opens the resource through
   * the midlet's class and creates a MIDI player, and on any exception returns the null it was
   * given.
   */
  Player loadPlayer(Player player, String resource) {
    if (player == null) {
      try {
        InputStream is = game.midlet.getClass().getResourceAsStream(resource);
        player = Manager.createPlayer(is, "audio/midi");
        is.close();
      }
      catch (Exception e) {
      }
    }
    return player;
  }
  public MidiPlayer(GameScreen game){
    this.game = game;
  }
  public void play(byte id) {
    // The track held is closed and cleared first, so every call builds a new Player from the
    // resource. Menu (id 0) and battle (id 1) both loop forever.
    if (player != null) player.close();
    player = null;
    switch (id) {
      case 0:
        if (player == null) {
          InputStream is = game.midlet.getClass().getResourceAsStream("/sound/menu.mid");
          try {
            player = Manager.createPlayer(is, "audio/midi");
            if (player != null) {
              player.setLoopCount(-1);
              player.realize();
              player.prefetch();
            }
            is.close();
            player.start();
          }
          catch (Exception e) {
          }
        }
        else {
          try {
            player.start();
          }
          catch (MediaException e) {
          }
        }
        break;

      case 1:
        if (player == null) {
          InputStream is = game.midlet.getClass().getResourceAsStream("/sound/battle.mid");
          try {
            player = Manager.createPlayer(is, "audio/midi");
            if (player != null) {
              player.setLoopCount(-1);
              player.realize();
              player.prefetch();
            }
            is.close();
            player.start();
          }
          catch (Exception e) {
          }
        }
        else {
          try {
            player.start();
          }
          catch (MediaException e) {
          }
        }
        break;
    }
  }

  /**
   * Both ids stop the same held player, which stays prefetched so a later start can resume it.
   */
  public void stop(byte id) {
    switch (id) {
      case 0:
        if (player != null) {
          try {
            player.stop();
          }
          catch (MediaException e) {
          }
        }
        break;

      case 1:
        if (player != null) {
          try {
            player.stop();
          }
          catch (MediaException e) {
          }
        }
        break;
    }
  }

}
