/*
 * Walks the logos, title and main menu by keys. It also calls drawTextPage directly on an idled
 * loop to check how text longer than a page turns.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class MenuTest extends GameTest {

	@Test
	public void logosThenTitleThenAnyKeyOpensTheMenu() {
		waitFor("logo 1", () -> game.sceneId == 0 && game.subState == 0 && game.logoImage != null);
		waitFor("logo 2", () -> game.subState == 1);
		waitFor("the title", () -> game.sceneId == 1 && game.subState == -1);
		press(RIGHT, () -> game.subState == 0);
	}

	@Test
	public void menuCursorWrapsBothWaysAndSelectOpensTheEntry() {
		toMainMenu();
		// UP from row 0 wraps to row 4, so the menu has five rows.
		press(UP);
		assertEquals(4, game.mainMenuCursor);
		press(DOWN);
		assertEquals(0, game.mainMenuCursor);
		choose(3, () -> game.subState == 4);
	}

	@Test
	public void helpAndAboutPagesLeadBackToTheMenu() {
		toMainMenu();
		choose(2, () -> game.subState == 3);
		press(DOWN);
		press(UP);
		press(BACK, () -> game.subState == 0);
		// Going back keeps the cursor on row 2, so one DOWN reaches row 3, the entry that opens
		// subState 4.
		choose(1, () -> game.subState == 4);
		press(BACK, () -> game.subState == 0);
		assertEquals(0, game.dialogPage);
	}

	@Test
	public void textPagesTurnOnlyWhileTextRemainsAndLeavingStartsOver() {
		toMainMenu();
		Graphics g = idle();
		StringBuilder text = new StringBuilder();
		for (int line = 0; line < 25; line++) {
			text.append("line ").append(line).append('\n');
		}
		int[] keys = { DOWN, FIVE, PAUSE, 8888, UP };
		int[] pages = { 1, 2, 3, 2, 1 };
		for (int i = 0; i < keys.length; i++) {
			// keyCode stands for one frame's key, and 8888 is the value it holds once a key is
			// taken. The third page is not kept: the next frame, with no key, finds page 2.
			game.keyCode = keys[i];
			call("drawTextPage", g, text.toString());
			assertEquals(pages[i], game.dialogPage);
		}
		game.keyCode = BACK;
		// BACK returns 1 and starts the next text on page 0.
		assertEquals((byte) 1, call("drawTextPage", g, text.toString()));
		assertEquals(0, game.dialogPage);
	}
}
