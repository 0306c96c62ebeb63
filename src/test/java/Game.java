import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the real GameMidlet headless in MicroEmulator, the way its Swing launcher
 * does, sends it keys through the display and waits for the game thread to get somewhere.
 */
public class Game {
    // key codes of the emulator's default device
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The character codes of '*' and '#'.
     */
    static final int STAR = 42, POUND = 35;

    static GameMidlet midlet;
    static GameScreen game;
    static DisplayAccess display;
    static String lastUrl;

    private static boolean booted;
    private static final Map<Field, Object> initialStatics = new HashMap<Field, Object>();
    private static final String[] CLASSES = {"GameMidlet", "GameScreen", "GameScreen2", "GameScreen3", "GameScene",
        "GameState", "PaymentScreen", "InfoScreen", "StoryScreen", "SettingsForm", "MidiPlayer", "RecordStorage",
        "ItemTable", "SkillEffects"};

    interface Condition {
        boolean holds();
    }

    private static void boot() throws Exception {
        // Set before any AWT class loads, so the emulator runs with no display.
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent screen = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Game.class.getResourceAsStream(name); }
            // Records the request for tests to read; false tells the MIDlet it need not exit to
            // let the request go through.
            public boolean platformRequest(String url) { lastUrl = url; return false; }
        };
        Common common = new Common(context);
        // Memory record stores, so nothing is left on disk between test runs.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--quiet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Every game class is initialised now, and its statics are remembered so that each start
        // begins as a fresh program would.
        for (String name : CLASSES) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final fields are left alone; they cannot be set back and hold no game state.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    initialStatics.put(f, copy(f.get(null)));
                }
            }
        }
        booted = true;
    }

    /**
     * Only byte and int arrays are cloned; any other object is kept by reference, so changes made
     * inside it carry over to the next start.
     */
    private static Object copy(Object value) {
        if (value instanceof byte[]) return ((byte[]) value).clone();
        if (value instanceof int[]) return ((int[]) value).clone();
        return value;
    }

    /**
     * Starts the game afresh: a new MIDlet, the game's statics as at launch and an empty record
     * store, holding only the purchase count paid when it is 0 or more.
     */
    static void start(int paid) throws Exception {
        // MicroEmulator's event queue can throw when startApp shows the canvas while the game
        // thread, already running, asks for a repaint; the game thread then dies. Start again.
        for (int attempt = 1; ; attempt++) {
            try {
                startOnce(paid);
                // Gives the game thread time to die from the event queue error before it is
                // checked.
                Thread.sleep(200);
                if (game.gameThread.isAlive()) return;
            } catch (NullPointerException e) {
                // The third failure is passed on rather than retried.
                if (attempt == 3) throw e;
            }
            if (attempt == 3) fail("the game thread died at the start");
        }
    }

    private static void startOnce(int paid) throws Exception {
        if (!booted) boot();
        if (game != null) {
            // The old game thread is stopped and joined before the statics are reset, so it cannot
            // write into the fresh state.
            game.stopRunning();
            game.gameThread.join(2000);
        }
        for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
            e.getKey().set(null, copy(e.getValue()));
        }
        MIDletContext context = new MIDletContext();
        // Record store calls on this thread need a MIDlet context; the finally block clears it
        // again.
        MIDletBridge.setThreadMIDletContext(context);
        try {
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                // Every store is deleted so that no save or purchase count is left from an earlier
                // start.
                RecordStore.deleteRecordStore(stores[i]);
            }
            if (paid >= 0) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The count is stored as a decimal string, e.g. "3" for toTitleMenu.
                new DataOutputStream(bytes).writeUTF("" + paid);
                RecordStore store = RecordStore.openRecordStore("wuxiabuy", true);
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
                store.closeRecordStore();
            }
            midlet = GameMidlet.class.newInstance();
            context.getMIDletAccess().startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        game = midlet.gameScreen;
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts with the purchase already paid and waits for the title menu. */
    static PaymentScreen toTitleMenu() throws Exception {
        start(3);
        // The intro story comes first and is skipped with fire.
        waitFor("the intro", new Condition() { public boolean holds() { return settled(StoryScreen.class); } });
        key(FIRE);
        waitFor("the title menu", new Condition() {
            public boolean holds() { return settled(PaymentScreen.class) && ((PaymentScreen) game.currentScreen).phase == 3; }
        });
        return (PaymentScreen) game.currentScreen;
    }

    /**
     * True once screen is the current one and its switch is over: a key pressed while a screen is
     * still being entered is dropped with the finished switch request.
     */
    static boolean settled(Class<?> screen) {
        return screen.isInstance(game.currentScreen) && game.pendingAction == -1;
    }

    /** Presses and releases a key, leaving the game thread a few frames to see it. */
    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        // The key is held for 150 ms and followed by 100 ms so the game thread sees both the press
        // and the release across several frames.
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(100);
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) key(code);
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds; a timeout prints the current screen and the page
        // state to show where it stuck.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " in " + game.currentScreen + " " + game.screenId + " " + game.pendingAction + " gs2 " + GameScreen2.screenState + "/" + GameScreen2.menuState);
            Thread.sleep(20);
        }
    }

    /** Presses a command of the form that is shown in place of the canvas. */
    static void command(String label) {
        Form form = SettingsForm.instance.form;
        // Any label other than 确定 presses the back command.
        Command command = "确定".equals(label) ? SettingsForm.instance.okCommand : SettingsForm.instance.backCommand;
        display.commandAction(command, form);
    }
}
