/*
 * Covers walking on the map, the clock and calendar, saving, and reading map files. The first
 * tests drive the running game by keys. Later ones idle the loop and call advanceTime,
 * updateCalendar and loadMap directly. They set the clock by hand: gameMinute counts tens of
 * minutes, so 5 is the last before the hour, and tickCounter 31 is the last frame before a tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WalkTest extends GameTest {

	@Test
	public void newGameStartsWithItsStatsOnMapZero() {
		newGame();
		assertEquals(10, game.money);
		assertEquals(100, game.heroHp);
		assertEquals(100, game.heroStamina);
		assertEquals(20, game.playerTileX);
		assertEquals(46, game.playerTileY);
		assertEquals(46, game.mapWidth);
		assertNotNull(game.bloodBarImage);
		int places = 0;
		// Each activeSprites slot other than -1 is in use, and a new game fills 11.
		for (short slot : game.activeSprites) {
			places += slot == -1 ? 0 : 1;
		}
		assertEquals(11, places);
	}

	@Test
	public void walkingStepsDiagonallyScrollsAndTheClockRuns() {
		newGame();
		// RIGHT raises both x and y by one; DOWN lowers x and raises y.
		step(RIGHT);
		assertEquals(21, game.playerTileX);
		assertEquals(47, game.playerTileY);
		assertEquals(144, game.cameraX);
		assertEquals(120, game.viewY);
		step(DOWN);
		assertEquals(20, game.playerTileX);
		assertEquals(48, game.playerTileY);
		game.gameDay = 1;
		game.gameHour = 23;
		game.gameMinute = 5;
		// With tickCounter at 30 the tick comes within two frames and carries 23:50 into day 2,
		// and the hour costs stamina 100 to 98.
		game.tickCounter = 30;
		waitFor("midnight", () -> game.gameDay == 2 && game.gameHour == 0);
		assertEquals(98, game.heroStamina);
	}

	@Test
	public void heightZeroFlagOneAndStepsOfMoreThanTwoBlock() {
		newGame();
		// On the tile the first RIGHT step lands on, type 0, flag 1 and type 4 each refuse the
		// step, while type 3 allows it.
		game.logTypes[21][47] = 0;
		assertBlocked(RIGHT);
		game.logTypes[21][47] = 1;
		game.logFlags[21][47] = 1;
		assertBlocked(RIGHT);
		game.logFlags[21][47] = 0;
		game.logTypes[21][47] = 4;
		assertBlocked(RIGHT);
		game.logTypes[21][47] = 3;
		step(RIGHT);
		assertEquals(21, game.playerTileX);
	}

	/** Holds the key for three frames of walking on the spot. */
	private void assertBlocked(int key) {
		// Waiting for animFrame 0 first means that reaching frame 3 shows the walk animation ran
		// while the hero stayed put.
		waitFor("the hero to stand", () -> game.animFrame == 0);
		press(key, () -> game.animFrame == 3);
		assertEquals(20, game.playerTileX);
		assertEquals(46, game.playerTileY);
	}

	@Test
	public void statusScreenOpensAndGoesBack() {
		newGame();
		press(BACK, () -> game.subState == 2);
		press(BACK, () -> game.subState == 0);
	}

	@Test
	public void pauseMenuFromTheKeyOrAHideGoesBackHelpsAndQuits() {
		newGame();
		callComesIn();
		press(FIVE, () -> game.subState == 0);
		press(PAUSE, () -> game.subState == 1);
		// One UP then FIVE opens help, subState 4; after BACK, a further UP then FIVE quits to the
		// title menu.
		pressTimes(UP, 1);
		press(FIVE, () -> game.subState == 4);
		press(BACK, () -> game.subState == 1);
		press(UP);
		press(FIVE, () -> game.sceneId == 1 && game.subState == 0);
	}

	@Test
	public void saveThenContinueRestoresTheHero() throws Exception {
		newGame();
		game.money = 77;
		game.winCount = 3;
		game.heroAttack = 5;
		game.gameYear = 2030;
		game.learnedSkills[4][2][0] = 1;
		press(PAUSE, () -> game.subState == 1);
		// DOWN then FIVE saves and leaves to the title menu, and the record holds 154 bytes.
		press(DOWN);
		press(FIVE, () -> game.sceneId == 1);
		RecordStore store = RecordStore.openRecordStore("kwing_Kungfu", false);
		assertEquals(154, store.getRecordSize(1));
		store.closeRecordStore();
		// Changing fields after the save shows that continuing reads them back from the record.
		game.money = 0;
		game.learnedSkills[4][2][0] = 0;
		press(DOWN);
		press(FIRE, () -> game.sceneId == 2 && game.subState == 0);
		assertEquals(77, game.money);
		assertEquals(3, game.winCount);
		assertEquals(5, game.heroAttack);
		assertEquals(2030, game.gameYear);
		assertEquals(1, game.learnedSkills[4][2][0]);
		assertEquals(20, game.playerTileX);
	}

	@Test
	public void continueWithoutASaveStartsANewGame() throws Exception {
		// With the store deleted, continue finds no save, and the 500 money set before is replaced
		// by the new game's 10.
		if (RecordStore.listRecordStores() != null) {
			RecordStore.deleteRecordStore("kwing_Kungfu");
		}
		toMainMenu();
		game.money = 500;
		choose(1, () -> game.sceneId == 2 && game.subState == 0);
		assertEquals(10, game.money);
	}

	@Test
	public void calendarCarriesDaysIntoMonthsAndYearsWithGregorianLeapDays() {
		newGame();
		idle();
		// 2024 is a leap year, 2100 is not, being a century, and 2000 is, being a multiple of 400;
		// the last two rows carry over a month and a year.
		assertEquals("2024-2-29", nextDay(2024, 2, 28));
		assertEquals("2024-3-1", nextDay(2024, 2, 29));
		assertEquals("2100-3-1", nextDay(2100, 2, 28));
		assertEquals("2000-2-29", nextDay(2000, 2, 28));
		assertEquals("2025-5-1", nextDay(2025, 4, 30));
		assertEquals("2026-1-1", nextDay(2025, 12, 31));
	}

	private String nextDay(int year, int month, int day) {
		game.gameYear = (short) year;
		game.gameMonth = (short) month;
		game.gameDay = (short) day;
		game.gameHour = 23;
		game.gameMinute = 5;
		// 23:50 with the tick due, so one updateCalendar call reaches midnight.
		game.tickCounter = 31;
		call("updateCalendar");
		return game.gameYear + "-" + game.gameMonth + "-" + game.gameDay;
	}

	@Test
	public void clockTicksTenMinutesEveryThirtyTwoFramesAndDrainsStaminaHourly() {
		newGame();
		idle();
		game.tickCounter = 0;
		game.gameMinute = 0;
		for (int frame = 0; frame < 31; frame++) {
			// For 31 frames advanceTime returns false and leaves the minute alone; the 32nd frame
			// raises it by one.
			assertFalse(game.advanceTime());
		}
		assertEquals(0, game.gameMinute);
		game.advanceTime();
		assertEquals(1, game.gameMinute);
		game.heroStamina = 4;
		// One hour takes stamina from 4 to 2, and the next leaves it at 2.
		assertEquals(2, hourLater());
		assertEquals(2, hourLater());
	}

	private int hourLater() {
		game.gameHour = 5;
		game.gameMinute = 5;
		game.tickCounter = 31;
		game.advanceTime();
		assertEquals(6, game.gameHour);
		return game.heroStamina;
	}

	@Test
	public void nightRollsTheWeatherAndWinterTurnsRainToSnow() {
		newGame();
		idle();
		game.random = new Random() {
			public int nextInt() {
				return 1;
			}
		};
		// With nextInt always 1, the weather is 1 in June and 2 in December and January.
		assertEquals(1, weatherAfterMidnight(6));
		assertEquals(2, weatherAfterMidnight(12));
		assertEquals(2, weatherAfterMidnight(1));
	}

	private int weatherAfterMidnight(int month) {
		game.gameMonth = (short) month;
		game.gameHour = 23;
		game.gameMinute = 5;
		game.tickCounter = 31;
		// advanceTime returns true on the call that passes midnight.
		assertTrue(game.advanceTime());
		return game.weatherType;
	}

	@Test
	public void mapFilesRepeatTheLastCellForARunAcrossColumns() {
		newGame();
		idle();
		call("resetObjects");
		call("loadMap", 1);
		// Map 1 is two columns wide, and the expected columns show a run of 5s carrying on from
		// column 0 into column 1.
		assertEquals(2, game.mapWidth);
		assertEquals("[5, 5, 5][5, 5, 7]", java.util.Arrays.toString(game.tileTypes[0])
				+ java.util.Arrays.toString(game.tileTypes[1]));
		assertEquals(1, game.tileFlags[1][2]);
		// logExtra -1 marks a tile with no place, and 8 is the first place code, whose object the
		// first sprite slot holds.
		assertEquals(-1, game.logExtra[1][0]);
		assertEquals(8, game.logExtra[1][1]);
		assertEquals(8, game.mapObjects[game.activeSprites[0]][1]);
	}
}
