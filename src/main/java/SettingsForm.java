/*
 * Builds an LCDUI form for either sound settings or the player's name, chosen by game.screenId,
 * and applies the user's command back to the game. show must run first to build the form and
 * commands; commandAction then dispatches on the same screenId, so it must not change while the
 * form is up. Closing either form clears its fields, drops the shared instance and returns the
 * display to the game canvas with a pendingAction.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SettingsForm implements CommandListener {
    GameScreen game;
    static SettingsForm instance = null;
    public Form form;
    Command backCommand;
    Command okCommand;
    ChoiceGroup soundChoice = null;
    TextField nameField;

    public SettingsForm(GameScreen game) {
        this.game = game;
    }
    public static SettingsForm getInstance(GameScreen game){
        if(instance == null){
            instance = new SettingsForm(game);
        }
        return instance;
    }

    /**
     * backCommand is recreated on each call; only screenId 4 and 6 build a form, so any other
     * value leaves form as it was before the commands are added.
     */
    public void show() {
        backCommand = new Command("返回", Command.SCREEN, 1);
        switch (game.screenId) {
            case 4:
                showSettingsForm();
                break;
            case 6:
                showNameForm();
                break;
        }
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    void showNameForm() {
        form = new Form("请输入名字");
        okCommand = new Command("确定", Command.SCREEN, 1);
        // The name is limited to 4 characters.
        nameField = new TextField("姓名", GameScreen2.title, 4, TextField.INITIAL_CAPS_WORD);
        form.append(nameField);
        form.addCommand(okCommand);
    }

    void showSettingsForm() {
        form = new Form("游戏设置");
        okCommand = new Command("确定", Command.SCREEN, 1);
        // Index 0 means sound on and index 1 means off, so it mirrors midlet.soundOn.
        soundChoice = new ChoiceGroup("声音开关", Choice.EXCLUSIVE);
        soundChoice.append("开", null);
        soundChoice.append("关", null);
        if (game.midlet.soundOn) {
            soundChoice.setSelectedIndex(0, true);
        }
        else {
            soundChoice.setSelectedIndex(1, true);
        }

        form.append(soundChoice);
        form.addCommand(okCommand);
    }
    public void commandAction(Command command, Displayable displayable) {
        switch (game.screenId) {
            case 4:
                handleSettingsCommand(command, displayable);
                break;
            case 6:
                handleNameCommand(command, displayable);
                break;
        }
    }

    /**
     * Any command closes the form, but only OK stores the text, trimmed, into GameScreen2.title;
     * back keeps the old name. The game then resumes with pendingAction 11 and the menu state
     * values set below.
     */
    void handleNameCommand(Command command, Displayable displayable) {
        if(command.equals(okCommand)){
            GameScreen2.title =  nameField.getString().trim();
        }
        dismiss();
        game.midlet.display.setCurrent(game);
        game.pendingAction = 11;
        GameScreen2.screenState = 21;
        GameScreen2.menuState = 2;
    }
    /**
     * OK maps index 0 to sound on and any other index to off; back discards the choice. Both
     * return with pendingAction 1, and any other command is ignored.
     */
    void handleSettingsCommand(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            if (soundChoice.getSelectedIndex() == 0) {
                game.midlet.soundOn = true;
            }
            else {
                game.midlet.soundOn = false;
            }
            dismiss();
            game.midlet.display.setCurrent(game);
            game.pendingAction = 1;
        }
        else if (command.equals(backCommand)) {
            dismiss();
            game.midlet.display.setCurrent(game);
            game.pendingAction = 1;
        }
    }

    /**
     * Clearing instance makes the next getInstance build a new handler with no leftover commands
     * or fields.
     */
    private void dismiss() {
        switch (game.screenId) {
            case 4:
                clearSettingsForm();
                break;
            case 6:
                clearNameForm();
                break;
        }
        instance = null;
    }

    private void clearNameForm() {
        okCommand = null;
        nameField = null;
    }

    private void clearSettingsForm() {
        okCommand = null;
        soundChoice = null;
    }
}
