/*
 * Drives arena fights by key presses and checks what a round does to the stats. enterArena brings
 * the hero to the place with code 18 and fires into the fight (subState 5, fightState 1). attack
 * steps fightState through 2, the skill list, and 3, the round. roundEnds waits for
 * pendingDamage[0] to return to 0, so the hit points a test asserts include the blow. Tests set
 * skills and bars directly, so that one round decides what they check.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArenaTest extends GameTest {

	private void enterArena() {
		// The second fight of a test starts on the arena tile, and walking from there would step
		// off it.
		if (game.logExtra[game.playerTileX][game.playerTileY] != 18) {
			walkToPlace(18);
		}
		press(FIRE, () -> game.subState == 5);
		waitFor("the action menu", () -> game.fightState == 1);
	}

	/** Kung fu, then the highlighted skill. */
	private void attack() {
		press(FIRE, () -> game.fightState == 2);
		press(FIRE, () -> game.fightState == 3);
	}

	/** Attacks in a round that ends the fight. */
	private void attackToTheResult() {
		attack();
		waitFor("the result", () -> game.fightState == 4);
	}

	/** Waits until the round has ended and its damage has been taken off. */
	private void roundEnds() {
		waitFor("the round to end", () -> game.fightState != 3 && game.pendingDamage[0] == 0);
	}

	/** Holds the key through a whole frame of the skill list, which resets skillPlace first. */
	private void pressInSkillList(int key) {
		// A one-element array lets the lambda keep state. Its first poll sets skillPlace to -1,
		// and it holds only once a frame of the skill list has written skillPlace again, so the
		// key has been taken before the test reads the list.
		boolean[] armed = { false };
		press(key, () -> {
			if (!armed[0]) {
				armed[0] = true;
				game.skillPlace = -1;
			}
			return game.skillPlace != -1;
		});
	}

	@Test
	public void attackWithASkillDefendAndBeg() {
		newGame();
		game.learnedSkills[4][1][0] = 1;
		enterArena();
		attack();
		roundEnds();
		// From the new game's 100 stamina and 100 hit points, one round with the skill at place 4
		// costs 10 stamina, and the enemy's blow takes 10 hit points.
		assertEquals(90, game.enemyHpBar);
		assertEquals(90, game.heroStamina);
		assertEquals(90, game.heroHp);
		// The next action, defend, leaves heroHp at 90 through its round.
		press(DOWN);
		press(FIRE, () -> game.fightState == 3);
		roundEnds();
		assertEquals(90, game.heroHp);
		// The action after that, beg, ends the fight at subState 0 without a win.
		press(DOWN);
		press(FIRE, () -> game.subState == 0);
		assertEquals(0, game.winCount);
	}

	@Test
	public void aHideDuringAFightGoesBackToTheFight() {
		newGame();
		enterArena();
		callComesIn();
		press(FIVE, () -> game.subState == 5);
		assertEquals(1, game.fightState);
	}

	@Test
	public void noSkillOrNoStaminaLeavesTheListWithoutAnAttack() {
		newGame();
		enterArena();
		press(FIRE, () -> game.fightState == 2);
		pressInSkillList(FIRE);
		assertEquals(2, game.fightState);
		// A learned skill with 0 stamina also keeps fightState at 2.
		game.learnedSkills[0][1][0] = 1;
		game.heroStamina = 0;
		pressInSkillList(FIRE);
		assertEquals(2, game.fightState);
		press(BACK, () -> game.fightState == 1);
	}

	@Test
	public void skillListTurnsPagesOfSix() {
		newGame();
		// Seven skills, at places 2 to 8, fill a page of six and one row of the next.
		for (int place = 2; place <= 8; place++) {
			game.learnedSkills[place][1][0] = 1;
		}
		enterArena();
		press(FIRE, () -> game.fightState == 2);
		pressTimes(DOWN, 6);
		assertEquals(1, game.pageIndex);
		assertEquals(1, game.cursorRow);
		// The list now selects fightSelect 6, the skill at place 8, the last one set above.
		pressInSkillList(DOWN);
		assertEquals(6, game.fightSelect);
		assertEquals(8, game.skillPlace);
		// UP from the first row of page 1 goes back to the last row of page 0.
		press(UP);
		assertEquals(0, game.pageIndex);
		assertEquals(6, game.cursorRow);
	}

	@Test
	public void innerAboveTenHitsHarder() {
		newGame();
		game.learnedSkills[0][1][0] = 1;
		// With heroInner 11 the round leaves the enemy bar at 85, still for 10 stamina.
		game.heroInner = 11;
		enterArena();
		attack();
		roundEnds();
		assertEquals(85, game.enemyHpBar);
		assertEquals(90, game.heroStamina);
	}

	@Test
	public void theResultScreenCountsAWinOnlyOnAKey() {
		newGame();
		game.learnedSkills[0][1][0] = 1;
		enterArena();
		// A bar of 5 lets the hero's first blow end the fight.
		game.enemyHpBar = 5;
		attackToTheResult();
		// The result screen alone counts nothing; the key that leaves it counts the win.
		assertEquals(0, game.winCount);
		press(FIRE, () -> game.subState == 0);
		assertEquals(1, game.winCount);
		enterArena();
		waitFor("the blow left over from the last fight", () -> game.pendingDamage[0] == 0);
		// With 5 hit points the enemy's blow ends the fight, and heroHp stops at 0 rather than
		// going below.
		game.heroHp = 5;
		attackToTheResult();
		assertEquals(0, game.heroHp);
		press(FIRE, () -> game.subState == 0);
		assertEquals(1, game.winCount);
	}

	@Test
	public void theThirtiethWinShowsVictoryAndASoftKeyLeadsToTheMenu() {
		newGame();
		game.learnedSkills[0][1][0] = 1;
		// One more win makes the thirtieth, which leads to scene 6 instead of the main menu.
		game.winCount = 29;
		enterArena();
		game.enemyHpBar = 5;
		attackToTheResult();
		press(FIRE, () -> game.sceneId == 6);
		press(PAUSE, () -> game.sceneId == 1 && game.subState == 0);
	}
}
