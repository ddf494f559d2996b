/*
 * Choosing main menu row 4 must clear KungfuLand.instance, stop the game loop and end the MIDlet
 * in the emulator.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {

	@Test
	public void exitFromTheMainMenuEndsTheLoopAndDestroysTheMidlet() {
		toMainMenu();
		choose(4, () -> KungfuLand.instance == null);
		assertFalse(GameCanvas.running);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
