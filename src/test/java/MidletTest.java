/*
 * Calls KungfuLand's lifecycle methods straight from the test and checks which screen each one
 * leaves shown.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MidletTest extends GameTest {

	@Test
	public void afterTheSplashTheMidletShowsAFreshGameCanvas() throws Exception {
		// finishSplash works on the static midlet field. instance is cleared first, so the
		// assertion shows that finishSplash sets it.
		setStatic("midlet", midlet);
		KungfuLand.instance = null;
		game.finishSplash();
		assertSame(midlet, KungfuLand.instance);
		waitFor("the new canvas", () -> shown() instanceof GameCanvas && shown() != game);
	}

	@Test
	public void pauseKeepsTheScreenThatALaterStartShowsAgain() {
		midlet.pauseApp();
		// The call screen replaces the game while paused, and startApp must bring back the game
		// canvas kept by pauseApp.
		Display.getDisplay(midlet).setCurrent(new Form("call"));
		waitFor("the call", () -> shown() instanceof Form);
		midlet.startApp();
		waitFor("the game again", () -> shown() == game);
	}

	@Test
	public void resumeShowsTheSavedScreenUntilRestartDropsIt() {
		midlet.pauseApp();
		midlet.resume();
		assertSame(game, shown());
		// Once restart has dropped the saved screen, resumeScreen has to build a new canvas.
		midlet.restart();
		midlet.resumeScreen();
		waitFor("a new canvas", () -> shown() instanceof GameCanvas && shown() != game);
	}

	@Test
	public void exitDestroysTheMidlet() {
		KungfuLand.exit();
		assertNull(KungfuLand.instance);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
