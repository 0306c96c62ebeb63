import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen3 implements Screen {
	public static ItemTable itemTable;
	public static String[] menuItems = null;
	public static String[] btnLabels = null;
	public static Random random = new Random();

	final int stateSplash = 0;
	final int statePayPrompt = 1;
	final int stateShare = 2;
	final int stateSlideH = 6;
	final int stateSlideV = 7;
	final int stateSending = 3;
	final int stateSent = 4;
	final int stateFailed = 5;
	final int stateFlash = 8;
	int pendingKey = -99;
	public static GameScreen canvas;
	int state = stateSplash;
	static GameScreen3 instance = null;
	static String[] logoNames = null;

	int stateTimer = 0;

	Image[] frames;
	String gameName, promoText;
	String promptPrefix = "一次性付费，永久畅玩超级经典大作，绝对超值，还等什么，还不赶快行动！";

	String[] textLines = null;

	static String aboutText = null;
	int maxCount = 3;
	int paidCount = 0;
	Image buttons;

	int slideDir = 0;
	int slideTimer = 0;
	int slideX = 0, slideY = 0;
	// width of the visible band in the sliding reveal, used for both directions
	int bandWidth = 30;
	int slideSpeed = 4;
	int slideDelay = 0;
	int frameTick = 0;
	Image background = null;
	int frameIndex = 0;

	String message = "";

	void startFlash() {
		stateTimer = 0;
		state = stateFlash;
	}

	void updateFlash() {
		++stateTimer;
		if (stateTimer > 20) {
			showShare();
		}
	}

	void drawFlash(Graphics g) {
		if (randomInt(random, 2) == 0) {
			g.setColor(0, 0, 0);
		} else {
			g.setColor(255, 255, 255);
		}
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	void updateSlide() {
		++stateTimer;
		if (stateTimer > 80) {
			if (state == stateSlideH) {
				startSlide(stateSlideV);
			} else {
				startFlash();
			}
		}

		++slideTimer;
		switch (state) {
		case stateSlideH:
			if (slideDir == 0) {
				slideX += slideSpeed;
				if (slideX > (canvas.getWidth() - bandWidth)) {
					slideDelay = randomInt(random, 30) + 20;
					slideTimer = 0;
					slideDir = 1;
				}
			} else {
				slideX -= slideSpeed;
				if (slideX < 0) {
					slideDelay = randomInt(random, 30) + 20;
					slideTimer = 0;
					slideDir = 0;
				}
			}
			if (slideTimer > slideDelay) {
				slideDelay = randomInt(random, 30) + 20;
				slideTimer = 0;
				slideDir = slideDir == 1 ? 0 : 1;
			}
			break;

		case stateSlideV:
			if (slideDir == 0) {
				slideY += slideSpeed;
				if (slideY > (canvas.getHeight() - bandWidth)) {
					slideTimer = 0;
					slideDir = 1;
					slideDelay = randomInt(random, 30) + 20;
				}
			} else {
				slideY -= slideSpeed;
				if (slideY < 0) {
					slideTimer = 0;
					slideDir = 0;
					slideDelay = randomInt(random, 30) + 20;
				}
			}
			if (slideTimer > slideDelay) {
				slideTimer = 0;
				slideDelay = randomInt(random, 30) + 20;
				slideDir = slideDir == 1 ? 0 : 1;
			}
			break;
		}
	}

	void startSlide(int type) {
		stateTimer = 0;
		slideDir = randomInt(random, 2);
		if (type == stateSlideH) {
			slideX = randomInt(random, canvas.getWidth());
			slideY = 0;
		} else {
			slideY = randomInt(random, canvas.getHeight());
		}
		slideDelay = randomInt(random, 30) + 20;

		state = type;
	}

	void drawSlide(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		g.drawImage(background,
				(this.canvas.getWidth() - background.getWidth()) >> 1,
				(this.canvas.getHeight() - background.getHeight()) >> 1, 0);

		if (state == stateSlideH) {
			g.fillRect(0, 0, slideX, this.canvas.getHeight());
			g.fillRect(slideX + bandWidth, 0, this.canvas.getWidth()
					- (slideX + bandWidth), this.canvas.getHeight());
		} else {
			g.fillRect(0, 0, this.canvas.getWidth(), slideY);
			g.fillRect(0, slideY + bandWidth, this.canvas.getWidth(),
					this.canvas.getHeight() - (slideY + bandWidth));
		}
	}

	public static GameScreen3 getInstance(GameScreen canvas) {
		if (instance == null) {
			instance = new GameScreen3(canvas);
		}
		return instance;
	}

	public GameScreen3(final GameScreen canvas) {
		this.canvas = canvas;
	}

	public void releaseResources() {
		frames = null;
		background = null;
		buttons = null;

		instance = null;
		logoNames = null;
		System.gc();
	}

	public void onEnter() {
		aboutText = readUtf8Resource("/about");

		parseConfig();

		String r = readRecord(gameName + "buy");
		if (r != null) {
			paidCount = Integer.parseInt(r);
		}

		buttons = GameMidlet.loadImage(buttons, "/buttons.png");

		frames = new Image[logoNames.length];
		for (int i = 0; i < frames.length; ++i) {
			frames[i] = GameMidlet.loadImage(frames[i], "/" + logoNames[i]);
		}
		background = GameMidlet.loadImage(background, "/showbg.png");

		state = stateSplash;

		PaymentScreen.cornerPiece = GameMidlet.loadResourceImage(PaymentScreen.cornerPiece, "0.png");
		PaymentScreen.cursorArrow = GameMidlet.loadResourceImage(PaymentScreen.cursorArrow, "/2.png");
		PaymentScreen.moneyIcon = GameMidlet.loadResourceImage(PaymentScreen.moneyIcon, "/3.png");
		PaymentScreen.digitStrip = GameMidlet.loadResourceImage(PaymentScreen.digitStrip, "/num.png");
		PaymentScreen.softKeyIcons = GameMidlet.loadResourceImage(PaymentScreen.softKeyIcons, "/5.png");
		PaymentScreen.upArrow = GameMidlet.loadResourceImage(PaymentScreen.upArrow, "/upArrow.png");
		PaymentScreen.signStrip = GameMidlet.loadResourceImage(PaymentScreen.signStrip, "/sign.png");
		PaymentScreen.equipMarker = GameMidlet.loadResourceImage(PaymentScreen.equipMarker, "/7.png");
	}

	void showShare() {
		state = stateShare;
	}

	void onIntroDone() {
	}

	void onPaySuccess() {
		message = "发送成功！请继续！";
		state = stateSent;
		stateTimer = 0;
		++paidCount;
		writeRecord(gameName + "buy", "" + paidCount);
		if (paidCount >= maxCount) {
			initGameData();
			canvas.inputText = aboutText;
			canvas.pendingAction = 7;
			GameScreen.screenWidth = canvas.getWidth();
			GameScreen.screenHeight = canvas.getHeight();
		}
	}

	void onPayFailed() {
		message = "发送失败！";
		state = stateFailed;
		stateTimer = 0;
	}

	public void update() {
		++frameTick;
		if (frameTick > 1000) {
			frameTick = 0;
		}

		if (pendingKey != -99) {
			onKeyAction(pendingKey);
			pendingKey = -99;
		}

		switch (state) {
		case stateSplash:
			++stateTimer;
			if (frames.length == 0) {
				onIntroDone();
				if (paidCount >= maxCount) {
					initGameData();
					canvas.inputText = aboutText;
					canvas.pendingAction = 7;
					GameScreen.screenWidth = canvas.getWidth();
					GameScreen.screenHeight = canvas.getHeight();
				} else {
					startSlide(stateSlideH);
				}
			}

			if (stateTimer >= 65) {
				++frameIndex;
				stateTimer = 0;

				if (frameIndex >= frames.length) {
					onIntroDone();
					if (paidCount >= maxCount) {
						initGameData();
						canvas.inputText = aboutText;
						canvas.pendingAction = 7;
						GameScreen.screenWidth = canvas.getWidth();
						GameScreen.screenHeight = canvas.getHeight();
					} else {
						startSlide(stateSlideH);
					}
				}
			}
			break;

		case stateSent:
		case stateFailed:
			++stateTimer;
			if (stateTimer > 60) {
				showPayPrompt();
			}

			break;

		case stateSlideH:
		case stateSlideV:
			updateSlide();
			break;

		case stateFlash:
			updateFlash();
			break;
		}
	}

	void drawIntro(Graphics g) {
		int height = this.canvas.getHeight();
		int width = this.canvas.getWidth();
		if (frameIndex >= frames.length) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);
		} else {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);
			g.drawImage(frames[frameIndex],
					(width - frames[frameIndex].getWidth()) >> 1,
					(height - frames[frameIndex].getHeight()) >> 1, 0);
		}
	}

	public void drawScreen(Graphics g) {
		switch (state) {
		case stateSplash:
			drawIntro(g);
			break;
		case statePayPrompt:
			drawPayPrompt(g);
			break;

		case stateShare:
			drawShare(g);
			break;

		case stateSent:
		case stateFailed:
		case stateSending:
			drawMessage(g);
			break;

		case stateSlideH:
		case stateSlideV:
			drawSlide(g);
			break;

		case stateFlash:
			drawFlash(g);
			break;
		}
	}

	void drawMessage(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

		int lineHeight = GameScreen.font.getHeight();
		int messageWidth = GameScreen.font.stringWidth(message);

		g.setColor(255, 255, 255);
		g.drawString(message,
				(this.canvas.getWidth() - messageWidth) >> 1,
				(this.canvas.getHeight() - lineHeight) >> 1,
				0);

		drawArrows(g, true, true);
	}

	void drawPayPrompt(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		g.setColor(255, 255, 255);

		int lineHeight = GameScreen.font.getHeight();
		int offsetX = 5;
		int offsetY = 5;

		for (int i = 0; i < textLines.length; ++i) {
			g.drawString(textLines[i], offsetX, offsetY, 0);
			offsetY += lineHeight;
		}

		g.setColor(0, 255, 0);
		String paidInfo = "已经支付了 " + paidCount + " 条";
		offsetX = (this.canvas.getWidth() - GameScreen.font.stringWidth(paidInfo)) >> 1;
		offsetY = this.canvas.getHeight() - lineHeight * 2 - 10;
		g.drawString(paidInfo, offsetX, offsetY, 0);

		String nextPayInfo = "还要支付 " + (maxCount - paidCount) + " 条";
		offsetX = (this.canvas.getWidth() - GameScreen.font.stringWidth(nextPayInfo)) >> 1;
		offsetY = this.canvas.getHeight() - lineHeight - 10;
		g.drawString(nextPayInfo, offsetX, offsetY, 0);

		drawArrows(g, true, true);
	}

	public static int randomInt(Random rand, int range) {
		if (rand != null) {
			return (rand.nextInt() & 0x7FFFFFFF) % range;
		}
		return -1;
	}

	public static boolean isEmulator() {
		try {
			if (Class.forName("emulator.Emulator") != null)
				return true;
		} catch (ClassNotFoundException ex) {
		}

		try {
			if (Class.forName("java.applet.Applet") != null)
				return true;
		} catch (ClassNotFoundException ex) {
		}

		try {
			if (Class.forName("XConnection") != null)
				return true;
		} catch (ClassNotFoundException ex) {
		}

		if (java.lang.Runtime.getRuntime().totalMemory() == 8000000L)
			return true;

		if (System.getProperty("microedition.platform").equals("SunMicrosystems_wtk"))
			return true;

		if (System.getProperty("microedition.platform").equals("j2me"))
			return true;

		return false;
	}

	public boolean canPay() {
		boolean success = GameScene.sendSms(GameScreen.playerName, GameScreen.saveName);

		return success;
	}

	void drawArrows(Graphics g, boolean showLeft, boolean showRight) {
		final int arrowWidth = 12;
		final int arrowHeight = 12;

		if (showLeft) {
			GameMidlet.drawSpriteFrame(g, buttons, 0, this.canvas.getHeight() - arrowHeight, arrowWidth, arrowHeight, 1);
		}

		if (showRight) {
			GameMidlet.drawSpriteFrame(g, buttons, this.canvas.getWidth() - arrowWidth, this.canvas.getHeight() - arrowHeight, arrowWidth, arrowHeight, 0);
		}
	}

	void drawShare(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		g.drawImage(background,
				(this.canvas.getWidth() - background.getWidth()) >> 1,
				(this.canvas.getHeight() - background.getHeight()) >> 1, 0);

		String shareText = "分享游戏";
		g.setColor(255, 255, 255);
		int lineHeight = GameScreen.font.getHeight();
		int textWidth = GameScreen.font.stringWidth(shareText);
		if ((frameTick / 3) % 2 == 0) {
			g.drawString(shareText, (this.canvas.getWidth() - textWidth) >> 1, this.canvas.getHeight() - lineHeight - 10, 0);
		}
	}

	void showPayPrompt() {
		String fullText = promptPrefix + promoText;

		textLines = wrapText(fullText, canvas.getWidth() - 10, canvas);

		state = statePayPrompt;
	}

	public void render(Graphics g, Image sprite, int x, int y, int srcX, int srcY, int w, int h) {
		g.setClip(x, y, w, h);
		g.drawImage(sprite, x - srcX, y - srcY, 0);

		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	void onKeyAction(int keyCode) {
		switch (state) {
		case statePayPrompt:
			handleCommand(keyCode);

			break;
		case stateShare:
			if (Runtime.getRuntime().totalMemory() >= 8000000L)
				break;
			showPayPrompt();
			break;
		case stateSplash:
			if (frames != null) {
				stateTimer = 999;
			}
			break;

		case stateSent:
		case stateFailed:
			stateTimer = 99;
			break;
		}
	}

	public void onKeyPressed(int key) {
		pendingKey = key;
	}

	void showSending(String msisdn) {
		String sendingText = "发送中，请稍等！";
		state = stateSending;
	}

	void handleCommand(final int cmd) {
		switch (cmd) {
		case -7:
			startSlide(stateSlideH);
			break;

		case -6:
		case -5:
		case 53:
			showPayPrompt();
			this.canvas.repaint();
			this.canvas.serviceRepaints();

			if (canPay()) {
				onPaySuccess();
			} else {
				onPayFailed();
			}

			break;

		default:
			break;
		}
	}

	public void onKeyReleased(int keyCode) {
		pendingKey = -99;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	void parseConfig() {
		int s = 0, e = 0;
		int rcPos = -1;
		String cfg = readUtf8Resource("/tt");

		s = cfg.indexOf("@gamename=", 0);
		s = cfg.indexOf("=", s);
		rcPos = cfg.indexOf("\r\n", s);
		gameName = cfg.substring(s + 1, rcPos);

		s = cfg.indexOf("@s=", rcPos);
		s = cfg.indexOf("=", s);

		String menuBuf = cfg.substring(s + 1, cfg.indexOf("\r\n", s));

		Vector<String> v = new Vector<String>();
		int i = 0;
		int from = 0;

		while ((i = menuBuf.indexOf("&&", from)) != -1) {
			v.addElement(menuBuf.substring(from, i));
			from = i + "&&".length();
		}
		v.addElement(menuBuf.substring(from, menuBuf.length()));

		int size = v.size();
		String[] items = new String[size];
		for (int m = 0; m < size; ++m) {
			items[m] = (String) v.elementAt(m);
		}
		v.removeAllElements();
		v = null;

		i = 0;
		from = 0;

		s = cfg.indexOf("@c=", 0);
		s = cfg.indexOf("=", s);

		menuBuf = cfg.substring(s + 1, cfg.indexOf("\r\n", s));

		v = new Vector<String>();

		while ((i = menuBuf.indexOf("&&", from)) != -1) {
			v.addElement(menuBuf.substring(from, i));
			from = i + "&&".length();
		}
		v.addElement(menuBuf.substring(from, menuBuf.length()));

		size = v.size();
		String[] codes = new String[size];
		for (int m = 0; m < size; ++m) {
			codes[m] = (String) v.elementAt(m);
		}
		v.removeAllElements();
		v = null;

		menuItems = items;
		btnLabels = codes;
		GameScreen.playerName = items[0];
		GameScreen.saveName = codes[0];

		s = cfg.indexOf("@pp=", 0);
		s = cfg.indexOf("=", s);
		String promo = cfg.substring(s + 1, cfg.indexOf("\r\n", s));

		s = cfg.indexOf("@maxcount=", 0);
		if (s != -1) {
			s = cfg.indexOf("=", s);
			maxCount = Integer.parseInt(cfg.substring(s + 1, cfg.indexOf("\r\n", s)));
		}

		s = cfg.indexOf("@logo=", 0);
		s = cfg.indexOf("=", s);
		String logos = cfg.substring(s + 1, cfg.indexOf("\r\n", s));
		
		s = cfg.indexOf("@needmore=", 0);
		s = cfg.indexOf("=", s);
		GameScreen.statusText = cfg.substring(s + 1, cfg.indexOf("\r\n", s));

		promoText = promo;
		i = 0;
		from = 0;

		v = new Vector<String>();

		if ((logos != null) && (!logos.equals(""))) {
			while ((i = logos.indexOf("&&", from)) != -1) {
				String logo = logos.substring(from, i);
				from = i + "&&".length();
				v.addElement(logo);
			}
			v.addElement(logos.substring(from, logos.length()));
		}

		logoNames = new String[v.size()];
		v.copyInto(logoNames);
		v.removeAllElements();
		v = null;
	}

	public String readUtf8Resource(final String path) {
		String result = "";
		InputStream reader = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(os);
		byte[] buffer = new byte[1024];
		try {
			reader = getClass().getResourceAsStream(path);

			if (reader != null) {
				int len = 0;
				while ((len = reader.read(buffer)) > 0) {
					dataOut.write(buffer, 0, len);
				}
				buffer = os.toByteArray();
				result = new String(buffer, "UTF-8");
				reader.close();
			}
			dataOut.close();
			dataOut = null;
			os.close();
			os = null;
			buffer = null;
			reader = null;
		} catch (Exception e) {
			System.out.println("getTextByUTF Error:" + e.toString());
		}
		System.gc();
		return result;
	}

	String[] wrapText(String fullText, int lineWidthInPixels, GameScreen screen) {
		int width = 0;
		Vector<String> result = new Vector<String>();
		// marker character ('#', '$' or '*') carried over to following lines
		String marker = null;
		String firstChar = null;
		String line = null, ch = null;
		if (fullText.length() > 0) {
			firstChar = fullText.substring(0, 1);
			if (!firstChar.equals("#") && !firstChar.equals("$") && !firstChar.equals("*")) {
				firstChar = null;
			}
		}
		do {
			line = "";
			width = 0;
			if ((marker != null) && (firstChar == null)) {
				line = marker + line;
			}
			while (fullText.length() > 0) {
				String previousLine = line;
				ch = fullText.substring(0, 1);
				if (ch.equals("#")) {
					marker = ch;
				} else if (ch.equals("$")) {
					marker = ch;
				} else if (ch.equals("*")) {
					marker = ch;
				} else if (ch.equals("/")) {
					marker = null;
				} else if (ch.equals("&")) {
					// '&' forces a line break
					fullText = fullText.substring(1, fullText.length());
					if (!line.equals("")) {
						result.addElement(line);

						line = "";
						width = 0;
					}
					continue;
				}
				ch = fullText.substring(0, 1);
				line = line + ch;
				width += GameScreen.font.stringWidth(ch);

				if (width > lineWidthInPixels) {
					line = previousLine;
					break;
				}

				fullText = fullText.substring(1, fullText.length());
			}

			if (!line.equals("")) {
				result.addElement(line);
			}
		} while (fullText.length() > 0);
		int arrayLen = result.size();
		String[] lines = null;
		if (arrayLen > 0) {
			lines = new String[arrayLen];
			result.copyInto(lines);
		}
		result = null;
		ch = null;
		line = null;
		return lines;
	}

	String readRecord(String key) {
		try {
			String value = null;
			RecordStore r = RecordStore.openRecordStore(key, true);
			if (r.getNumRecords() > 0) {
				value = null;

				byte[] temp = r.getRecord(1);
				ByteArrayInputStream cin = new ByteArrayInputStream(temp);
				DataInputStream din = new DataInputStream(cin);
				value = din.readUTF();

				cin.close();
				din.close();
				cin = null;
				din = null;
				r.closeRecordStore();
				r = null;
				temp = null;
				return value;
			}
			r.closeRecordStore();
			r = null;
		} catch (Exception e) {
		}
		return null;
	}

	void writeRecord(String key, String value) {
		try {
			RecordStore rs = RecordStore.openRecordStore(key, true);
			int recordNum = rs.getNumRecords();

			ByteArrayOutputStream cout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(cout);
			dout.writeUTF(value);
			byte[] temp = cout.toByteArray();
			dout.close();
			cout.close();
			cout = null;
			dout = null;

			if (recordNum == 0) {
				rs.addRecord(temp, 0, temp.length);
			} else {
				rs.setRecord(1, temp, 0, temp.length);
			}

			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Allocates the stash, the fallen list, the party and the scene's flag lists afresh.
	 */
	void initGameData() {

		int i, j;
		
		GameState.stash = new Cell[10][20];
		for (i = 0; i < 10; i++)
			for (j = 0; j < 20; j++)
				GameState.stash[i][j] = new Cell();

		GameState.fallen = new Fighter[10];
		for (i = 0; i < 10; i++)
			GameState.fallen[i] = new Fighter();

		GameState.fallenCount = 0;
		
		GameState.party = new Fighter[6 * 5];
		for (i = 0; i < (6 * 5); i++)
			GameState.party[i] = new Fighter();
		
		GameScene.progressFlags = new Vector();
		GameScene.eventFlags = new Vector();
	}
	
	// Sets up the two fighters of the fixed opening battle.
	static public void resetGame() 
    {
        GameScene.progressFlags.removeAllElements();
        GameScene.eventFlags.removeAllElements();
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 20; j++)
                GameState.stash[i][j] = new Cell();
        GameState.fallenCount = 0;

        GameState.party[0] = null;
        GameState.party[1] = null;
        
        GameState.party[0] = new Fighter();
        GameState.party[1] = new Fighter();

        itemTable = new ItemTable();

        GameState.party[0].bodySprite = 2;
        GameState.party[0].headgearSlot = 0;
        GameState.party[0].bootsSlot = 1;
        GameState.party[0].clothesSlot = 2;
        GameState.party[0].weaponSlot = 3;
        GameState.party[0].name = "独孤凡";
        GameState.party[0].weaponKind = 1;
        GameState.party[0].headSprite = 2;
        GameState.party[0].hp = 30;
        
        GameState.party[1].bodySprite = 2;
        GameState.party[1].headSprite = 4;
        GameState.party[1].hp = 22;   
        GameState.party[1].name = "段誉";

        GameState.party[1].sex = 1;
        GameState.party[0].sex = 1;
        
        GameState.partyCount = 2;
        GameScreen.silver = 3000;

        GameState.party[0].state = 0;
        GameState.party[1].state = 0;

        GameState.initStats(GameState.party, (byte)0, (byte)0);

        // the leader's sword, headgear, clothes and boots
        int leaderSword = itemTable.rollItem(2, 0, GameState.party[0].sex);
        GameState.party[0].items[0].itemId = leaderSword;
        GameState.party[0].items[0].amount = (byte)itemTable.getAmount(leaderSword);
        GameState.party[0].items[0].state = 2;
        GameState.party[0].weaponSlot = 0;
        updateWeaponKind(GameState.party, 0, 0);

        int leaderHeadgear = itemTable.rollItem(5, 0, GameState.party[0].sex);
        GameState.party[0].items[1].itemId = leaderHeadgear;
        GameState.party[0].items[1].amount = (byte)itemTable.getAmount(leaderHeadgear);
        GameState.party[0].items[1].state = 2;
        GameState.party[0].headgearSlot = 1;

        int leaderClothes = itemTable.rollItem(6, 0, GameState.party[0].sex);
        GameState.party[0].items[2].itemId = leaderClothes;
        GameState.party[0].items[2].amount = (byte)itemTable.getAmount(leaderClothes);
        GameState.party[0].items[2].state = 2;
        GameState.party[0].clothesSlot = 2;

        int leaderBoots = itemTable.rollItem(7, 0, GameState.party[0].sex);
        GameState.party[0].items[3].itemId = leaderBoots;
        GameState.party[0].items[3].amount = (byte)itemTable.getAmount(leaderBoots);
        GameState.party[0].items[3].state = 2;
        GameState.party[0].bootsSlot = 3;

        // the second member
        GameState.party[1].sect = 5;
        GameState.initStats(GameState.party, (byte)1, (byte)4);
        GameState.initSkills(GameState.party, (byte)1, (byte)4);
        GameState.party[0].sect = 0;
        GameState.initStats(GameState.party, (byte)0, (byte)0);

        int memberGauntlets = itemTable.rollItem(4, 1, GameState.party[0].sex);
        GameState.party[1].items[0].itemId = memberGauntlets;
        GameState.party[1].items[0].amount = 10;
        GameState.party[1].items[0].state = 2;
        GameState.party[1].weaponSlot = 0;
        updateWeaponKind(GameState.party, 1, 0);

        int memberHeadgear = itemTable.rollItem(5, 1, GameState.party[0].sex);
        GameState.party[1].items[1].itemId = memberHeadgear;
        GameState.party[1].items[1].amount = 10;
        GameState.party[1].items[1].state = 2;
        GameState.party[1].headgearSlot = 1;

        int memberClothes = itemTable.rollItem(6, 1, GameState.party[0].sex);
        GameState.party[1].items[2].itemId = memberClothes;
        GameState.party[1].items[2].amount = 10;
        GameState.party[1].items[2].state = 2;
        GameState.party[1].clothesSlot = 2;

        int memberBoots = itemTable.rollItem(7, 1, GameState.party[0].sex);
        GameState.party[1].items[3].itemId = memberBoots;
        GameState.party[1].items[3].amount = 10;
        GameState.party[1].items[3].state = 2;
        GameState.party[1].bootsSlot = 3;

        GameState.party[0].direction = 1;
        GameState.party[0].trainPoints = 5;
        GameState.party[1].trainPoints = 10;
        GameState.party[0].direction = 4;
        
        GameScene.battleId = 0;
        GameScene.deployedCount = 2;
        itemTable = null;
        
        if (GameState.party[0].maxHp < 40) {
            GameState.party[0].maxHp = 40;
        }
    }

    public static void updateWeaponKind(Fighter[] fighters, int index, int slot)
    {
        if (slot != -1 && itemTable.getCategory(fighters[index].items[slot].itemId) == 0)
        {
            fighters[index].weaponKind = -1;
        }
        else if (slot != -1 && itemTable.getCategory(fighters[index].items[slot].itemId) == 4)
        { 
            fighters[index].weaponKind = -1;
        }
        else if (slot == -1) 
        {
            fighters[index].weaponKind = -1;
        }
        else if (itemTable.getCategory(fighters[index].items[slot].itemId) == 1)
        {
            fighters[index].weaponKind = 0;
        }
        else if (itemTable.getCategory(fighters[index].items[slot].itemId) == 2)
        {
            fighters[index].weaponKind = 1;
        }
        else if (itemTable.getCategory(fighters[index].items[slot].itemId) == 3)
        {
            fighters[index].weaponKind = 2;
        }
    }
}
