/*
 * Serves three display modes picked by game.screenId: 2 shows a random tip over a loading bar, 3 a
 * ten-row name and score table, and 5 a scrollable wrapped copy of game.inputText. Each of
 * onEnter, drawScreen, onKeyPressed and releaseResources switches on that same id, so the id must
 * still name a mode while it is being entered, painted and released. Modes 2 and 5 share lines and
 * scrollOffset. Keys never change screens here; they only set game.pendingAction to 1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoScreen implements Screen
{
	GameScreen game;
	/**
	 * Created on the first getInstance call and reused after that, so later calls ignore their
	 * game argument.
	 */
	static InfoScreen instance = null;

	String names[];
	int scores[];
	Vector lines;
	/**
	 * Index of the first wrapped line drawn; reset to 0 whenever lines is rebuilt.
	 */
	int scrollOffset = 0;

	Image loadingImage;

	public static InfoScreen getInstance(GameScreen game)
	{
		if (instance == null)
		{
			instance = new InfoScreen(game);
		}
		return instance;
	}

	public InfoScreen(GameScreen game)
	{
		this.game = game;
	}

	public void releaseResources()
	{
		// Must run while screenId still names the mode being left, because the switch picks what
		// to drop from it.
		switch (game.screenId)
		{
			case 2:
				releaseLoadingAssets();
				break;
			case 3:
				clearTableData();
				break;
			case 5:
				clearTextState();
				break;
		}
	}

	private void releaseLoadingAssets()
	{
		// Assets are dropped only when loadProgress is exactly 0x7c, so releasing at any other value
		// keeps the image and lines.
		if (game.loadProgress == 0x7c)
		{
			loadingImage = null;
			lines = null;
		}
	}

	void clearTextState()
	{
		lines = null;
		// Clearing inputText too means a later mode 5 entry wraps empty text unless it is set
		// again first.
		game.inputText = "";
	}

	void clearTableData()
	{
		names = null;
		scores = null;
	}

	public void onEnter()
	{
		switch (game.screenId)
		{
			case 2:
				loadTips();
				break;
			case 3:
				prepareTable();
				break;
			case 5:
				loadMessage();
				break;
		}
	}

	void loadTips()
	{
		// Tips load only when loadProgress is exactly 2; at any other value loadingImage stays as it
		// was and paintTips reads it unchanged.
		if (game.loadProgress == 2)
		{
			loadingImage = game.midlet.loadResourceImage(loadingImage, "/loading.png");
			String tip = getTip();
			// Wraps to 30 pixels less than the screen width; since text is drawn from x = 18, a
			// 176 wide screen leaves 12 pixels on the right.
			lines = game.midlet.wrapText(tip, GameScreen.screenWidth - 30, game.font);
			scrollOffset = 0;
		}
	}

	String getTip()
	{
		String tips[] =
		{
			"复活人物功能可以复活最近死亡的十名队员", "接到任务进入战斗后可以选择撤退来取消当前任务", "内功的效果可以叠加", "购买好的装备需要放在行囊里面装备才可以发挥效果", "当身上没有装备物品时购买装备系统会自动装备", "在地图上可以招募队员扩充自己的实力！", "武功的效果不可以叠加", "挑战各大门派阵法将有机会获得极品装备", "", ""
		};
		// The returned index is used directly, so it must fall within 0 to tips.length - 1, here 0
		// to 9.
		int index = GameState.rollValue(0, tips.length - 1, 0);
		return tips[index];
	}

	/**
	 * Leaves names and scores as they are; both must already hold at least ten entries before
	 * paintTable runs.
	 */
	void prepareTable()
	{
	}

	void loadMessage()
	{
		lines = game.midlet.wrapText(game.inputText, GameScreen.screenWidth - 30, game.font);
		scrollOffset = 0;
	}

	public void update()
	{
	}

	public void drawScreen(Graphics g)
	{
		switch (game.screenId)
		{
			case 2:
				paintTips(g);
				break;
			case 3:
				paintTable(g);
				break;
			case 5:
				paintMessage(g);
				break;
		}
	}

	void paintMessage(Graphics g)
	{
		int oldColor = g.getColor();
		game.midlet.drawCornerFrame(g, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 1, (byte) 0);
		if (lines != null)
		{
			int drawY = 20;
			int maxVisible = 10;
			// Draws at most ten lines from scrollOffset and stops early at the end of lines; with
			// fontHeight 12 the rows land at y = 20, 34, 48 and so on.
			for (int line = 0; line < maxVisible && (scrollOffset + line) < lines.size(); line++)
			{
				g.drawString((String) lines.elementAt(scrollOffset + line), 18, drawY, 0);
				drawY += GameScreen.fontHeight + 2;
			}
		}
		g.setColor(oldColor);
		// Frames 0 and 1 of PaymentScreen.softKeyIcons go 14 by 14 into the bottom left and bottom
		// right corners.
		game.midlet.drawSpriteFrame(g, PaymentScreen.softKeyIcons, 0, GameScreen.screenHeight - 14, 14, 14, 0);
		game.midlet.drawSpriteFrame(g, PaymentScreen.softKeyIcons, GameScreen.screenWidth - 14, GameScreen.screenHeight - 14, 14, 14, 1);
	}

	void paintTable(Graphics g)
	{
		g.getColor();
		g.setColor(0, 0, 0);
		// Clears a fixed 176 by 208 area rather than using the screen size fields.
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffcc00);
		int drawY = 10;
		// Ten rows from y = 10 in steps of 18 end at y = 172, above the button panel at y = 185.
		for (int row = 0; row < 10; row++)
		{
			game.midlet.drawShadowText(g, "" + (row + 1) + " .", 0xffcc00, 5, drawY);
			game.midlet.drawShadowText(g, names[row], 0xffcc00, 30, drawY);
			game.midlet.drawShadowText(g, String.valueOf(scores[row]), 0xffcc00, 110, drawY);
			drawY += 18;
		}
		game.midlet.drawRoundPanel(g, 0, 185, 40, 20, 0x944242, 0xffab2d);
		game.midlet.drawShadowText(g, "确定", 0x33cc, 10, 190);
	}

	void paintTips(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0xffffff);
		if (lines != null)
		{
			int drawY = 20;
			int maxVisible = 10;
			for (int line = 0; line < maxVisible && (scrollOffset + line) < lines.size(); line++)
			{
				g.drawString((String) lines.elementAt(scrollOffset + line), 18, drawY, 0);
				drawY += GameScreen.fontHeight + 2;
			}
		}
		g.setColor(0xff3300);
		// The bar width is taken straight from loadProgress, so the bar grows with it under the image
		// drawn over it.
		g.fillRect((GameScreen.screenWidth - loadingImage.getWidth()) / 2, (GameScreen.screenHeight * 2) / 3, game.loadProgress, loadingImage.getHeight());
		g.drawImage(loadingImage, (GameScreen.screenWidth - loadingImage.getWidth()) / 2, (GameScreen.screenHeight * 2) / 3, 0);
	}

	public void onKeyPressed(int keyCode)
	{
		// Mode 2 takes no keys.
		switch (game.screenId)
		{
			case 3:
				handleExitKey(keyCode);
				break;
			case 5:
				handleMessageKey(keyCode);
				break;
		}
	}

	void handleMessageKey(int keyCode)
	{
		switch (keyCode)
		{
			case -2:
				if (lines != null)
				{
					scrollOffset++;
					// Wraps forward: with three lines, offset 2 becomes 3 and resets to 0.
					if (scrollOffset >= lines.size())
					{
						scrollOffset = 0;
					}
				}
				break;
			case -1:
				if (lines != null)
				{
					scrollOffset--;
					if (scrollOffset < 0)
					{
						// Wraps back to the last line, so offset 0 with three lines becomes 2.
						scrollOffset = lines.size() - 1;
					}
				}
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// Keys -6, -5 and 5 all set pendingAction to 1.
				game.pendingAction = 1;
				break;
		}
	}

	void handleExitKey(int keyCode)
	{
		switch (keyCode)
		{
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				game.pendingAction = 1;
				break;
		}
	}

	public void onKeyReleased(int keyCode)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}
}
