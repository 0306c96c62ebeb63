/*
 * Plays two scrolling text screens chosen by game.screenId: 7 shows the intro and 8 the
 * congratulations, each with its own image and wrapped copy of game.inputText. Each update call
 * moves the text up one pixel by raising scrollOffset. The paint methods work out which lines are
 * visible and set scrollOffset to -1 once the last line has passed, and the next update then sets
 * game.pendingAction to 1. Both modes share scrollOffset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryScreen implements Screen
{
	GameScreen game;
	static StoryScreen instance = null;

	Image introImage;
	Vector introLines;
	/**
	 * Pixels scrolled so far, or -1 once the text has run out; loading either mode resets it to 0.
	 */
	int scrollOffset = 0;

	Image congratsImage;
	Vector congratsLines;

	public static StoryScreen getInstance(GameScreen game)
	{
		if (instance == null)
		{
			instance = new StoryScreen(game);
		}
		return instance;
	}

	public StoryScreen(GameScreen game)
	{
		this.game = game;
	}

	public void releaseResources()
	{
		switch (game.screenId)
		{
			case 7:
				clearIntroAssets();
				break;
			case 8:
				clearCongratsAssets();
				break;
		}
	}

	void clearCongratsAssets()
	{
		congratsImage = null;
		congratsLines = null;
	}

	void clearIntroAssets()
	{
		introImage = null;
		introLines = null;
	}

	public void onEnter()
	{
		switch (game.screenId)
		{
			case 7:
				loadIntro();
				break;
			case 8:
				loadCongrats();
				break;
		}
	}

	void loadCongrats()
	{
		congratsImage = game.midlet.loadResourceImage(congratsImage, "/congratuation.png");
		// Wraps to 140 pixels, which from x = 18 ends at 158 inside the 176 wide area.
		congratsLines = game.midlet.wrapText(game.inputText, 140, game.font);
		scrollOffset = 0;
	}

	void loadIntro()
	{
		introImage = game.midlet.loadResourceImage(introImage, "/gameintro.png");
		introLines = game.midlet.wrapText(game.inputText, 140, game.font);
		scrollOffset = 0;
	}

	public void update()
	{
		switch (game.screenId)
		{
			case 7:
				updateIntro();
				break;
			case 8:
				updateCongrats();
				break;
		}
	}

	/**
	 * Scrolls and ends like the intro: once paint or a key sets -1, the title menu opens.
	 */
	void updateCongrats()
	{
		updateIntro();
	}

	void updateIntro()
	{
		// Until paint or a key marks the end with -1, each call scrolls one pixel.
		if (scrollOffset != -1)
		{
			scrollOffset++;
		}
		else
		{
			game.pendingAction = 1;
		}
	}

	public void drawScreen(Graphics g)
	{
		switch (game.screenId)
		{
			case 7:
				paintIntro(g);
				break;
			case 8:
				paintCongrats(g);
				break;
		}
	}

	void paintCongrats(Graphics g)
	{
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(congratsImage, 35, 30, 0);
		g.setColor(0xffffff);
		// Only y 90 to 189 shows, so lines placed between 70 and 90 are drawn but clipped out.
		g.setClip(0, 90, 176, 100);
		int totalLines = congratsLines.size();
		// Text starts at the bottom of the window, y = 190, and rises as scrollOffset grows.
		int drawY = 190 - scrollOffset;
		for (int line = 0; line < totalLines; line++)
		{
			// Lines above y = 70 are skipped, and skipping the last one ends the text: with three
			// lines at offset 151 they fall at 39, 54 and 69, so scrollOffset becomes -1.
			if (drawY < 70)
			{
				drawY += 15;
				if (line == totalLines - 1)
				{
					scrollOffset = -1;
				}
			}
			else
			{
				g.drawString((String) congratsLines.elementAt(line), 18, drawY, 0);
				drawY += 15;
				// Stops once the next line would start below the window; at offset 0 only the
				// first line, at 190, is drawn.
				if (drawY > 190)
				{
					break;
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(oldColor);
	}

	void paintIntro(Graphics g)
	{
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(introImage, 35, 30, 0);
		g.setColor(0xffffff);
		g.setClip(0, 90, 176, 100);
		int totalLines = introLines.size();
		// Same layout and end test as paintCongrats, applied to the intro image and lines.
		int drawY = 190 - scrollOffset;
		for (int line = 0; line < totalLines; line++)
		{
			if (drawY < 70)
			{
				drawY += 15;
				if (line == totalLines - 1)
				{
					scrollOffset = -1;
				}
			}
			else
			{
				g.drawString((String) introLines.elementAt(line), 18, drawY, 0);
				drawY += 15;
				if (drawY > 190)
				{
					break;
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(oldColor);
	}

	public void onKeyPressed(int keyCode)
	{
		switch (game.screenId)
		{
			case 7:
				skipIntro(keyCode);
				break;
			case 8:
				endCongratsScroll(keyCode);
				break;
		}
	}

	void endCongratsScroll(int keyCode)
	{
		// A key here only marks the end; the next update then sets pendingAction.
		scrollOffset = -1;
	}

	void skipIntro(int keyCode)
	{
		// Any key ends the intro at once, without waiting for the scroll to finish.
		game.pendingAction = 1;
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
