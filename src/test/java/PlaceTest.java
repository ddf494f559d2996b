/*
 * Tests the places on the map: opening hours and weather at the door, the work, training, shop and
 * gambling menus, and the dialog box. Each test walks to a place by its code and sets the clock
 * and weather. It enters with FIRE and reads each dialog to its end, so the next key reaches the
 * menu. subState 3 is the dialog, and placeScreen tells which menu is shown.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class PlaceTest extends GameTest {

	@Test
	public void aClosedPlaceSaysSoAndAnOpenOneLetsTheHeroIn() {
		newGame();
		walkToPlace(8);
		setHour(0);
		press(FIRE, () -> game.subState == 3);
		assertMessage(0);
		assertEquals(0, game.placePhase);
		setHour(12);
		press(FIRE, () -> game.placePhase == 1);
	}

	@Test
	public void openingHoursIncludeBothEndsAndBadWeatherCloses() {
		newGame();
		walkToPlace(8);
		// Each row gives hour, weather and the expected placePhase. Hours 10 and 21 are open and 9
		// and 22 closed, and weather 1 closes the place even at noon.
		int[][] hourWeatherOpen = { { 9, 0, 0 }, { 10, 0, 1 }, { 21, 0, 1 }, { 22, 0, 0 }, { 12, 1, 0 } };
		for (int[] c : hourWeatherOpen) {
			setHour(c[0]);
			game.weatherType = (byte) c[1];
			press(FIRE, () -> game.subState == 3 || game.placePhase == 1);
			assertEquals(c[2], game.placePhase);
			if (c[2] == 0) {
				assertMessage(0);
			} else {
				// Row 0 leaves the place, so the next case fires at the door again.
				choose(0, () -> game.placePhase == 0);
			}
		}
	}

	@Test
	public void aJobPaysRaisesStatsAndTakesItsHours() {
		newGame();
		enterPlace(8, 12);
		openLine(1, 2);
		assertEquals(2, game.dialogSelect[0]);
		readDialog();
		assertEquals(2, game.placeScreen);
		press(FIRE, () -> game.placeScreen == 4);
		// From the new game's 10 money and 100 stamina, the job pays 1 and costs 5 stamina, and
		// entered at 12 it ends three hours later.
		assertEquals(11, game.money);
		assertEquals(1, game.heroAttack);
		assertEquals(95, game.heroStamina);
		waitFor("the work to end", () -> game.placeScreen == 0);
		assertEquals(15, game.gameHour);
	}

	@Test
	public void trainingLearnsTheSkillForItsPrice() {
		newGame();
		game.money = 50;
		enterPlace(12, 12);
		openLine(2, 1);
		assertEquals(3, game.dialogSelect[4]);
		readDialog();
		press(FIRE, () -> game.placeScreen == 4);
		// The skill costs 30 of the 50 money and 10 stamina, and four hours pass.
		assertEquals(20, game.money);
		assertEquals(90, game.heroStamina);
		assertEquals(1, game.learnedSkills[4][1][0]);
		waitFor("the training to end", () -> game.placeScreen == 0);
		assertEquals(16, game.gameHour);
	}

	@Test
	public void confirmRefusesForStaminaBeforeMoneyThenForASkillAlreadyLearned() {
		newGame();
		enterPlace(12, 12);
		openLine(2, 2);
		readDialog();
		// Each row gives money, stamina and the expected message. Low stamina gives message 2
		// whatever the money, and with stamina 100 no money gives message 1.
		int[][] moneyStaminaMessage = { { 0, 5, 2 }, { 0, 100, 1 }, { 40, 5, 2 } };
		for (int[] c : moneyStaminaMessage) {
			game.money = c[0];
			game.heroStamina = (short) c[1];
			press(FIRE, () -> game.subState == 3);
			assertMessage(c[2]);
			assertEquals(2, game.placeScreen);
		}
		// Even with enough of both, a skill already learned meets message 3, and no money is
		// taken.
		game.learnedSkills[4][2][0] = 1;
		game.heroStamina = 100;
		press(FIRE, () -> game.subState == 3);
		assertMessage(3);
		assertEquals(40, game.money);
		press(DOWN);
		press(FIRE, () -> game.placeScreen == 1);
	}

	@Test
	public void weaponShopTabsWrapAndBuyingTakesMoneyForStats() {
		newGame();
		enterPlace(10, 12);
		choose(3, () -> game.subState == 3);
		readDialog();
		assertEquals(3, game.placeScreen);
		// LEFT from tab 0 wraps to 2 and RIGHT from 2 goes back to 0, so there are three tabs.
		press(LEFT);
		assertEquals(2, game.shopTab);
		press(RIGHT);
		assertEquals(0, game.shopTab);
		choose(1, () -> game.subState == 3);
		assertMessage(1);
		assertEquals(10, game.money);
		game.money = 100;
		choose(2, () -> game.money != 100);
		// The item costs 50 and leaves heroInner at 2.
		assertEquals(50, game.money);
		assertEquals(2, game.heroInner);
		choose(0, () -> game.placeScreen == 0);
	}

	@Test
	public void medicineAndArmourShopsSellTheirOwnGoods() {
		newGame();
		game.money = 100;
		game.heroHp = 50;
		enterPlace(12, 12);
		choose(3, () -> game.subState == 3);
		readDialog();
		choose(2, () -> game.money != 100);
		// Medicine turns 30 money into 20 hit points.
		assertEquals(70, game.money);
		assertEquals(70, game.heroHp);
		choose(0, () -> game.placeScreen == 0);
		choose(0, () -> game.placePhase == 0);
		// The next place up-right sells armour at 50 money for 1 defense.
		step(UP);
		press(FIRE, () -> game.placePhase == 1);
		choose(3, () -> game.subState == 3);
		readDialog();
		choose(1, () -> game.money != 70);
		assertEquals(20, game.money);
		assertEquals(1, game.heroDefense);
	}

	@Test
	public void gamblingWinsOrLosesHalfTheMoneyAndNeedsSome() {
		newGame();
		// nextInt gives 0 while money is 10 and 1 otherwise, so the first gamble goes from 10 to
		// 15 and the second from 15 to 7.
		game.random = new Random() {
			public int nextInt() {
				return game.money == 10 ? 0 : 1;
			}
		};
		enterPlace(9, 12);
		choose(2, () -> game.placeScreen == 5);
		waitFor("the result", () -> game.gambleStep == 1);
		assertEquals(15, game.money);
		press(FIRE, () -> game.placeScreen == 0);
		choose(2, () -> game.placeScreen == 5);
		waitFor("the result", () -> game.gambleStep == 1);
		assertEquals(7, game.money);
		press(FIRE, () -> game.placeScreen == 0);
		game.money = 0;
		// With no money the gamble is refused with message 1, and the screen stays on the menu.
		choose(2, () -> game.subState == 3);
		assertMessage(1);
		assertEquals(0, game.placeScreen);
	}

	@Test
	public void dialogBoxPagesTwoLinesAtATimeAndReturnsWhereItOpened() {
		newGame();
		enterPlace(12, 12);
		openLine(1, 2);
		press(FIRE);
		press(FIVE);
		// FIRE and FIVE each turn a page forward, and UP turns one back.
		assertEquals(2, game.textScroll);
		press(UP);
		assertEquals(1, game.textScroll);
		press(DOWN);
		readDialog();
		assertEquals(0, game.subState);
		assertEquals(2, game.placeScreen);
	}

	@Test
	public void aDialogLeftPartWayDoesNotCarryItsPageIntoTheNext() {
		newGame();
		enterPlace(12, 12);
		openLine(1, 2);
		press(FIRE);
		// A hide during the dialog opens the pause menu. Resuming with FIVE returns to subState 0,
		// not to the dialog, and the next dialog starts at page 0.
		callComesIn();
		press(FIVE, () -> game.subState == 0);
		press(DOWN);
		press(FIRE, () -> game.placeScreen == 1);
		choose(2, () -> game.subState == 3);
		assertEquals(0, game.textScroll);
	}

	/** Takes a place's menu entry, reads its opening line, then opens the line of an option. */
	private void openLine(int entry, int option) {
		choose(entry, () -> game.subState == 3);
		readDialog();
		choose(option, () -> game.subState == 3);
	}
}
