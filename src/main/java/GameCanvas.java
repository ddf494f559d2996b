/*
 * Runs a handset game on one full-screen canvas. A boot phase checks and decrypts a bundled
 * resource into a splash image and a string table. After that, the game thread repaints about
 * every 80 ms and paint dispatches on sceneId. Each scene's draw method both renders and reads the
 * shared keyCode, clears it to 8888 once handled, and moves sceneId, subState, placePhase or
 * fightState forward, so these fields form a nested state machine. Maps load from run-length
 * files, objects sit in fixed tables that camera scrolls shift, places run jobs, training,
 * shopping and gambling from lookup tables, and stats are saved to a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// 主游戏画布类，同时实现了游戏循环和事件处理。
public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Shared generator behind the nightly weather roll, the gamble outcome, the weather particle
	 * positions and the choice of arena opponent images.
	 */
	public Random random;

	// 是否镜像软键布局
	boolean mirrorLayout;

	// 屏幕Y轴偏移
	byte screenOffsetY;

	public static int screenWidth; // 屏幕宽度，240
	public static int screenHeight; // 屏幕高度，320
	/**
	 * Derived in the constructor from 16-pixel tiles, so a 240 by 320 screen gives 15 tiles across
	 * and 20 down.
	 */
	public static int screenTilesX; // 水平方向的图块数量。
	public static int screenTilesY; // 垂直方向的图块数量。
	public static int battleTick;
	public static int battleFlags;
	/**
	 * drawDialog uses this both to wrap lines and to count how many wrapped lines to skip for
	 * earlier pages, so the two stay in step only while they read the same value.
	 */
	public static int charsPerLine = 10; // 对话框每行的字数。

	int[] slotCounts;
	int pendingMode;

	private static final Font defaultFont = Font.getFont(0, 0, 0);
	/**
	 * Width of one CJK glyph in the default font, with 18 used when the font reports zero.
	 * drawMenu multiplies it by the longest item length, and drawScene uses it to centre place
	 * names.
	 */
	private static final int cjkCharWidth = defaultFont.charWidth('\u56fd') == 0 ? 18
			: defaultFont.charWidth('\u56fd');
	/**
	 * Row height that drawMenu uses to space items and size its panel.
	 */
	private static final int fontHeight = defaultFont.getHeight();

	/**
	 * Strip images sliced one glyph at a time by drawBitmapText; both are loaded by loadGameImages
	 * and cleared by releaseGameImages.
	 */
	public static Image fontImage;
	public static Image numberImage;

	// 主循环是否继续
	public static boolean running;

	/**
	 * Field-level loop counters reused by loadMap and drawPauseMenu instead of locals, so those
	 * loops must not run at the same time.
	 */
	int loopRow;
	int loopCol;
	/**
	 * These look like per-frame scratch values, but none of the methods here read them.
	 */
	int frameCounter;
	int scratchX;
	int scratchY;
	int scratchIndex;

	// 当前地图编号
	short currentMap;

	// 摄像机位置
	short cameraX;
	short cameraY;

	// 地图图块列数
	int mapTileColumns;

	// 地图大小。
	short mapWidth;
	short mapHeight;
	// 逻辑层大小
	short logWidth;
	short logHeight;

	/**
	 * Visible tile layer indexed [column][row]. A type byte names a cell in map0.png, with zero
	 * meaning nothing is drawn.
	 */
	byte tileTypes[][];
	byte tileFlags[][];
	byte tileExtra[][];

	/**
	 * Logical layer with the same [column][row] layout. logTypes holds a height, where zero blocks
	 * entry and steps differ by at most 2. logFlags equal to 1 also blocks. logExtra holds a place
	 * code, where 8 or more indexes placeNames after subtracting 8, or an object type, with -1
	 * meaning none.
	 */
	byte logTypes[][];
	byte logFlags[][];
	byte logExtra[][];

	/**
	 * After loadGameImages, logoImage holds the weather icon strip, titleImage the status screen
	 * art and nameImage a strip of name labels. The splash and main menu reuse the same fields for
	 * their own images.
	 */
	Image logoImage;
	Image titleImage;
	Image nameImage;

	/**
	 * Tile sheet made of 16 by 16 cells. drawMapTiles picks a cell with the high bits of the type
	 * byte as the row and the low 3 bits as the column.
	 */
	Image mapTiles; // 地图块。
	Image shadowImage;
	Image itemImage;
	Image frameImage;
	Image panelImage;
	Image iconImage;
	Image gauzeImage; // 半透明底纹。
	Image bloodEffectImage;
	/**
	 * Bar drawn 59 pixels above the bottom edge. drawStatusBar places the weather icon, name
	 * label, gauges and numbers at fixed offsets inside it.
	 */
	Image bloodBarImage; // 状态栏图片。
	Image backdropImage; // 场景背景。
	Image cursorImage;

	/**
	 * Fixed-size slots. objectImages is indexed by object type, and unitImages slot 0 is the hero
	 * sheet while slots 1 to 3 are the work animation sheets.
	 */
	Image sceneImages[];
	Image effectSprites[];
	Image unitImages[];
	Image objectImages[];
	// 战斗素材
	Image actionImages[];
	Image overlayImage;

	/**
	 * Base time for the two splash logos. It is set once in the constructor, and drawSplash
	 * compares currentTime against fixed offsets from it.
	 */
	long splashStartTime;
	/**
	 * 0 splash logos, 1 main menu, 2 gameplay, 4 game over, 5 new game setup, 6 victory;
	 * drawCurrentScene has no case for any other value.
	 */
	int sceneId; // 当前场景
	/**
	 * Meaning depends on sceneId. In gameplay, for example, -1 is scrolling intro text, 0 walking,
	 * 1 pause, 2 status, 3 dialog, 4 help, 5 arena and 6 story.
	 */
	int subState; // 场景内的步骤

	/**
	 * Saved by gotoDialog and by the pause and status key handlers, so closing those overlays
	 * restores the subState that opened them.
	 */
	int returnState; // 返回的步骤
	int swapCounter;
	// 当前按键，无输入时为8888
	int keyCode;

	/**
	 * Normalized codes that every handler compares against. keyPressed maps game actions, the raw
	 * soft and fire codes and the number keys 2, 4, 6 and 8 onto these values.
	 */
	public static final byte KEY_UP = -1;
	public static final byte KEY_DOWN = -2;
	public static final byte KEY_LEFT = -3;
	public static final byte KEY_RIGHT = -4;
	public static final byte KEY_SOFT_LEFT = -6;
	public static final byte KEY_SOFT_RIGHT = -7;
	public static final byte KEY_FIRE = -5;
	public static final byte KEY_NUM5 = Canvas.KEY_NUM5;

	// 移动步长
	byte moveStep;

	/**
	 * MIDP anchor combinations: 20 is TOP|LEFT (16+4) and 36 is BOTTOM|LEFT (32+4).
	 */
	public static final byte ANCHOR_LEFT_TOP = 20;
	public static final byte ANCHOR_LEFT_BOTTOM = 36;
	/**
	 * Of these tile kinds, drawMapTiles compares only TILE_NONE, to skip empty cells.
	 */
	static final byte TILE_NONE = 0;
	static final byte TILE_ROAD = 1;
	static final byte TILE_WALL = 2;
	static final byte TILE_WATER = 3;
	static final byte TILE_TREE = 4;
	static final byte TILE_HOUSE = 6;
	static final byte TILE_DOOR = 5;

	String rankingTitle;
	String helpText;
	String aboutText;
	String mainMenuItems[];
	/**
	 * These look like timing and progress counters, but none of the methods here read them.
	 */
	long lastTimestamp;
	int battleRound;
	int heroLevel;

	/**
	 * Loop timing. run() aims for 80 ms per frame by sleeping for the rest of the budget, and
	 * sleeps 15 ms when a frame overruns.
	 */
	long lastFrameTime;
	long sleepMs;

	// 文本翻页
	int dialogPage;

	// 字符间距
	int letterSpacing;
	// 菜单选中项
	byte menuPos;
	// 菜单滚动位置
	byte menuScroll;
	// 菜单可见的最大行号
	byte menuMaxIndex;
	// 光标所在的可见行
	byte menuCursor;
	/**
	 * When false, the next drawMenu call measures its items and resets the cursor. Callers clear
	 * it when they switch to a different item list.
	 */
	boolean menuInitialized;
	// 菜单尺寸数据
	int[] menuWidths;
	/**
	 * [0] gap between rows, [2] horizontal padding on each side, [3] vertical padding at top and
	 * bottom.
	 */
	byte[] menuPadding;

	public boolean musicOn;
	public Player musicPlayer;
	/**
	 * Index into the five main menu items. It wraps both ways, and pressing a select key turns it
	 * into subState as index+1.
	 */
	byte mainMenuCursor;

	byte frameTicker;
	/**
	 * Set by the main menu's continue entry so that drawNewGame applies the saved record after
	 * setting up a fresh game.
	 */
	byte loadRequested;
	/**
	 * Selected pause menu row out of settingItems. The key handlers that open the pause menu reset
	 * it to 0.
	 */
	byte settingCursor;

	String settingItems[];

	/**
	 * Height of the black wipe in drawStory, growing 8 pixels a frame until it passes the screen
	 * height.
	 */
	int wipeHeight;

	String storyPages[];
	byte skipFlag;

	/**
	 * y coordinate of the scrolling text in gameplay subState -1. It drops by one pixel each frame
	 * and is reset to 240 at -100 or on soft-right.
	 */
	short introTextY;
	String introTexts[];

	/**
	 * Index of the music track.
	 */
	byte currentMusic;
	/**
	 * Page of the bottom dialog box, two wrapped lines per page. drawDialog resets it to 0 when
	 * the text runs out.
	 */
	int textScroll;

	short heroHpBonus;
	short enemyHp;
	// 天气：晴0，雨1，雪2
	byte weatherType;

	/**
	 * Indexed by month-1. updateCalendar writes February's entry each frame before using it.
	 */
	byte[] daysPerMonth;
	Calendar calendar;
	/**
	 * Game clock. gameMinute counts tens of minutes from 0 to 5, shown with a trailing "0", and
	 * tickCounter counts frames toward the next ten-minute step.
	 */
	short gameYear;
	short gameMonth;
	short gameDay;
	short gameHour;
	short gameMinute;
	short tickCounter;

	/**
	 * Last decoded cell triple (type, flag, extra). It persists across cells, and that is what
	 * lets a repeat run in loadMap copy the previous cell.
	 */
	byte[] tileBuffer;

	/**
	 * Scratch values left by drawMapTiles: source column and row of the last tile, and the first
	 * tile column and row in view.
	 */
	int tileCol;
	int tileRow;
	int tileStartX;
	int tileStartY;

	int viewOffsetX;
	int viewOffsetY;
	// 地图对象：存活，类型，x，y，高度，?，?
	short mapObjects[][];
	// 按深度排序的对象索引
	short[] activeSprites;

	/**
	 * Drawing offsets {dx, dy} indexed by object type minus 8. drawScene adds them to the
	 * position, and sortSprites adds dy to the depth key.
	 */
	private short[][] spriteOffsets;

	byte unitPositions[][][][];

	/**
	 * Current shop tab. Left and right keys cycle it through the category's tab names.
	 */
	int shopTab;
	/**
	 * [category][0] lists the tab names. [category][tab+1] is the menu for that tab, with "back"
	 * at index 0 and items from index 1.
	 */
	String itemNames[][][];
	// 每件商品7个值：价格，防御，内力，生命，体力，攻击，速度
	short itemStats[][][];
	int shopIndex;
	int skillBonus;
	int bonusPoints;
	int bonusLevel;
	/**
	 * Active dialog line is dialogText[dialogNpc][dialogNode][dialogSelect[dialogNpc]]. npc 10
	 * holds the system messages, and dialogSelect keeps one chosen line per npc.
	 */
	short dialogNpc;
	short dialogNode;
	short dialogSelect[];
	String dialogText[][][];
	/**
	 * Maps a menu option to a line index in dialogText for each npc and node. gotoDialog uses it
	 * for place dialogs, so an option with no entry here cannot show a line.
	 */
	short dialogMap[][][];
	int storyChapter;

	/**
	 * Choices for the confirm menu in drawScene: index 0 accepts and index 1 returns to the option
	 * list.
	 */
	String yesNo[];

	/**
	 * Indexed by place code minus 8; [0] is the place name that drawScene shows as a banner.
	 */
	String placeNames[][];
	/**
	 * Row [2] holds jobs and row [3] training, each with 9 values: money, wins, attack, defense,
	 * speed, inner, HP, stamina and hours. [0][0] maps top menu items to action codes, where 0
	 * leaves, 1 talks, 2 trains, 3 shops, 4 refuses and 5 gambles.
	 */
	byte optionTable[][][][];
	/**
	 * [place][0] top menu, [place][1] job menu and [place][2] skill menu. The arena skill list
	 * also shows [place][2][j] for every learned entry learnedSkills[place][j].
	 */
	String placeMenus[][][];

	int money;
	/**
	 * Hero position in screen pixels, moved by moveCamera when the camera cannot scroll. drawScene
	 * compares viewY against object depth.
	 */
	int viewX; // 角色屏幕X
	int viewY; // 角色屏幕Y
	int killCount;
	int hitCount;
	int bossFlag;
	int defeatedCount;

	/**
	 * Starts at 9. drawStatusBar shows a different name label only while it is between 4 and 8,
	 * and row 0 otherwise.
	 */
	short heroFrame;
	/**
	 * drawGameplay switches to the victory scene once this reaches 30.
	 */
	short winCount; // 战斗胜利次数
	short heroAttack;
	short heroDefense;
	short heroSpeed;
	short heroInner;
	/**
	 * HP and stamina are capped at 100 whenever jobs, items or training add to them.
	 */
	short heroHp; // 生命值
	short heroStamina; // 体力值
	short heroMaxHp;
	short heroMaxStamina;

	/**
	 * Hero cell in the logical layer. One step changes both coordinates by one, which draws as a
	 * 16 by 8 pixel diagonal on screen.
	 */
	short playerTileX;
	short playerTileY;

	short moveDelay;
	short pathIndex;
	/**
	 * Walk frame from 0 to 3. It advances each frame while moving and picks the source pair in
	 * walkFrames.
	 */
	short animFrame;
	short moveFlag;

	/**
	 * 0 to 3, one per diagonal. It also selects the 33-pixel-high row of the hero sheet.
	 */
	int moveDirection;
	/**
	 * Frames left in the current step. A new step needs it to be 0, and each of the 4 frames moves
	 * 4 pixels across and 2 down or up.
	 */
	int moveTimer;
	/**
	 * 0 while walking the map and 1 inside a place. placeScreen then picks the screen inside the
	 * place.
	 */
	int placePhase;
	/**
	 * 0 top menu, 1 option list, 2 yes/no confirm, 3 shop, 4 work or training animation, 5
	 * gambling.
	 */
	int placeScreen;
	int gambleStep;
	int selectedAction;
	int selectedOption;
	int menuPick;
	/**
	 * Place index, which is the logExtra code under the hero minus 8.
	 */
	int placeIndex;
	/**
	 * Frames left in the work or gamble animation, four per game hour.
	 */
	int workTimer;
	/**
	 * Gamble result: 0 gains half the money, 1 loses half.
	 */
	int gambleResult;
	String messageLines[];
	/**
	 * [place][skill][0] is 1 once that skill is learned. It is saved and loaded with the game and
	 * lists the arena skills.
	 */
	byte learnedSkills[][][];
	int animIndex;
	/**
	 * Pairs {srcX, width} per frame for the work animation sheets; row unit-1 matches
	 * unitImages[unit].
	 */
	byte workFrames[][];
	short shakeFrame;
	short effectGrid[][];

	/**
	 * Hero walk frames as {srcX, width} pairs, so animFrame f reads entries 2f and 2f+1.
	 */
	public static final short[][] walkFrames = { { 0, 22, 22, 22, 0, 22, 44, 22 } };

	/**
	 * Opponent variant from 1 to 4, chosen in loadActionImages. It picks both the opponent image
	 * files and the attackFrames row.
	 */
	byte opponentVariant;
	/**
	 * 0 loading, 1 choosing an action and applying pending hero damage, 2 skill list, 3 attack
	 * animation, 4 result screen.
	 */
	byte fightState;
	/**
	 * Only used while fightState is 3: 0 hero attack, 1 opponent attack, 2 draining the opponent's
	 * damage.
	 */
	byte fightPhase;
	byte fightTick;
	/**
	 * Current attack frame, advanced every second paint through the fightTick toggle.
	 */
	int fightFrame;
	/**
	 * Row highlighted among attack, defend and beg; it wraps both ways over the three rows.
	 */
	byte fightCursor;
	byte fightOrder[];
	/**
	 * Absolute index of the selected learned skill across all pages of the skill list.
	 */
	short fightSelect;
	boolean fightVisible;
	int skillPlace;
	/**
	 * Place and skill of the highlighted learned skill; the attack strip index is skillPlace*2
	 * + skillSlot - 1.
	 */
	int skillSlot;
	/**
	 * Gauges drawn as red and blue bars at the top of the arena, 1 pixel per point, both starting
	 * at 100.
	 */
	int enemyHpBar;
	int playerHpBar; // 玩家体力条
	/**
	 * Damage blocked by defending: 10, or 5 when heroDefense is above 10. It is taken off the
	 * opponent's 10-point hit.
	 */
	short damageBlocked;
	/**
	 * {target, amount to drain, second amount}. Target 1 drains heroHp and playerHpBar and target
	 * 2 drains enemyHpBar and heroStamina, one point per frame each until both reach zero.
	 */
	short pendingDamage[];
	String fightOptions[];
	/**
	 * Row 0 holds hero skills as {srcX, width} pairs per frame; rows 1 to 4 hold the opponent
	 * attack for each opponentVariant value.
	 */
	short attackFrames[][][];
	int listRow;
	int cursorRow;
	int pageIndex;
	/**
	 * Paging state of the skill list: pageIndex picks the group of six, and cursorRow runs from 1
	 * to 6 within a page.
	 */
	int listTotal;
	boolean saveLoaded;

	short effectsList[][];
	/**
	 * 50 slots of {alive, type, x, y, value, frame}. Types below 4 are frame animations, 4 to 6
	 * whirlwinds, and 10 a floating number.
	 */
	short spriteEffects[][];

	public static final short effectFrameData[][] = { { 0, 0, 0, 0, 0, 0, 0 } };

	short effectTimer;
	int paletteTable[][];

	/**
	 * 20 weather particles, with spawn positions inside 240 by 240. drawWeather reuses the same
	 * arrays for rain and snow.
	 */
	int[] particleX;
	int[] particleY;
	int[] particleSpeed;

	/**
	 * Twenty strings built from the first 80 payload bytes, one per 4-byte integer. paint passes
	 * one through decodeString per frame during boot.
	 */
	private static String[] splashStrings;
	/**
	 * Raw bundled resource bytes, replaced by the decrypted payload in loadSplash and then
	 * cleared.
	 */
	private static byte[] data;
	private int decodeIndex = 0;
	/**
	 * Splash pacing: 64 ms per frame for 2048 ms, so the boot loop counts 32 frames.
	 */
	private int frameInterval;
	private long splashDuration;
	private static long splashElapsed;
	private static MIDlet midlet;
	private Image splashImage;
	private byte payloadVersion = 2;
	/**
	 * RC4 permutation and indexes. rc4Crypt continues from the saved indexes, so a stream must be
	 * processed in order after one rc4Init.
	 */
	private final byte[] rc4State = new byte[256];
	private int rc4I;
	private int rc4J;
	/**
	 * SHA-1 chaining values, processed bit count and partial-block buffer, reset by sha1Reset and
	 * cleared by sha1Final.
	 */
	private int sha1H0;
	private int sha1H1;
	private int sha1H2;
	private int sha1H3;
	private int sha1H4;
	private long sha1BitCount;
	private int sha1BufferLength;
	private byte[] sha1Buffer;
	private int[] sha1Words;
	/**
	 * 0 during the splash. While it is below 1, currentTime returns 0, openResource returns null
	 * and paint and run take the boot paths. nextBootStage and hideNotify raise it.
	 */
	private static int bootStage;
	/**
	 * Fixed values that the isModified methods compare with hashes of splashStrings.
	 */
	private static int integrityValue0 = -1334412506;
	private static long integrityValue1 = -121295522;
	private static int integrityValue2 = -588453484;
	private static long integrityValue3 = -1484669029;
	private static int integrityValue4 = -1357843586;
	private static long integrityValue5 = 57409790;
	private static int integrityValue6 = 466619625;
	private static long integrityValue7 = 2006120375;
	private static int integrityValue8 = -624049017;
	private static long integrityValue9 = 1294978629;
	private static int integrityValue10 = 19526;
	private static long integrityValue11 = -270746416;
	private static int integrityValue12 = -1757983097;
	private static long integrityValue13 = -219779607;
	private static int integrityValue14 = 129608806;
	private static long integrityValue15 = -1334412506;
	private static int integrityValue16 = -1357843586;
	private static long integrityValue17 = 163930757;
	private static int integrityValue18 = -578211494;
	private static long integrityValue19 = -1867857405;

	static {
		splashStrings = new String[20];
		// Read once from the resource "/_bb" into a 658-byte array. A missing resource leaves the
		// array zeroed, and decryptPayload then rejects it.
		data = new byte[658];
		bootStage = 0;
		byte[] buffer = new byte[658];
		try {
			InputStream in = "".getClass().getResourceAsStream("/_bb");
			in.read(data);
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Game-side constructor: sets every field to its starting value and starts the game thread at
	 * the end.
	 */
	public GameCanvas() {
		random = new Random();
		mirrorLayout = false;
		screenOffsetY = 0;
		slotCounts = new int[5];
		pendingMode = 0;
		cameraX = 0;
		cameraY = 0;
		mapWidth = 0;
		mapHeight = 0;
		logWidth = 0;
		logHeight = 0;
		tileTypes = null;
		tileFlags = null;
		tileExtra = null;
		logTypes = null;
		logFlags = null;
		logExtra = null;
		sceneImages = new Image[2];
		effectSprites = new Image[5];
		unitImages = new Image[20];
		objectImages = new Image[20];
		actionImages = new Image[21];
		sceneId = 0;
		subState = 0;
		returnState = 0;
		swapCounter = 0;
		keyCode = 0;
		moveStep = 0;
		rankingTitle = "\n                排行榜";
		helpText = "[游戏帮助]\n\n方向键/数字键\n2/4/6/8：\n人物移动\n左软健：系统菜单\n右软健：返回/人物属性\n数字键5：确定\n";
		aboutText = "[关于]\n发行商：示例游戏公司\n客服电话：\n000-00000000\n客服手机：\n00000000000\n客服邮箱：\nsupport@publisher.example\n公司网址：\nwww.publisher.example";
		mainMenuItems = new String[] {
				"新的征途",
				"继续游戏",
				"游戏帮助",
				"关于游戏",
				"退出游戏"
		};
		lastTimestamp = 0L;
		battleRound = 0;
		heroLevel = 0;
		sleepMs = 0L;
		dialogPage = 0;
		letterSpacing = 0;
		menuPos = 0;
		menuScroll = 0;
		// -1 means no visible rows until drawMenu measures its first item list.
		menuMaxIndex = -1;
		menuCursor = 0;
		menuInitialized = false;
		menuWidths = new int[10];
		menuPadding = new byte[] { 3, 10, 10, 10 };
		musicOn = true;
		mainMenuCursor = 0;
		frameTicker = 0;
		loadRequested = 0;
		settingCursor = 0;
		settingItems = new String[] {
				"返回游戏",
				"保存退出",
				"游戏帮助"
		};
		wipeHeight = 0;
		storyPages = new String[0];
		skipFlag = 0;
		// First y of the intro text in gameplay subState -1.
		introTextY = 170;
		introTexts = new String[] { "武林外传雄霸天下", "" };
		currentMusic = 0;
		heroHpBonus = 0;
		enemyHp = 0;
		weatherType = 0;
		daysPerMonth = new byte[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		tileBuffer = new byte[3];
		// One row per object slot, matching the 100-slot scans in spawnSprite, drawSprites,
		// resetObjects and scrollCamera.
		mapObjects = new short[100][7];
		activeSprites = new short[20];
		// 11 rows, covering object types 8 to 18.
		spriteOffsets = new short[][] {
				{ -5, -6 },
				{ -30, 0 },
				{ -30, 0 },
				{ 0, 10 },
				{ -30, 0 },
				{ 0, 0 },
				{ 0, 0 },
				{ 0, 0 },
				{ 0, 0 },
				{ -10, -3 },
				{ 0, 0 }
		};
		unitPositions = new byte[3][3][4][1];
		shopTab = 0;
		// Three categories of weapons, armour and medicine, each with tab names followed by one
		// item menu per tab.
		itemNames = new String[][][] { { { "\u5251", "\u6697\u5668", "\u68d2" },
				{ "\u8fd4\u56de", "\u7384\u94c1 +\u529b\u91cf1", "\u8840\u75d5 +\u529b\u91cf2",
						"\u55dc\u9b54 +\u529b\u91cf3", "\u65a9\u9b42 +\u529b\u91cf4" },
				{ "\u8fd4\u56de", "\u98de\u5200", "\u5341\u5b57\u9556", "\u7eff\u661f\u9556", "\u7384\u9634\u9488" },
				{ "\u8fd4\u56de", "\u6728\u7eb9", "\u677e\u75d5", "\u7d2b\u7af9", "\u7eff\u7389\u6253\u72d7\u68d2" } },
				{ { "\u94e0\u7532", "\u9774\u5b50" },
						{ "\u8fd4\u56de", "\u9f99\u541f\u94e0 +\u654f\u63771", "\u6731\u96c0\u94e0 +\u654f\u63772",
								"\u9752\u9f99\u94e0 +\u654f\u63773" },
						{ "\u8fd4\u56de", "\u767d\u864e\u9774", "\u5929\u7f61\u9774", "\u4e7e\u5764\u9774" } },
				{ { "\u836f\u54c1" },
						{ "\u8fd4\u56de", "\u91d1\u521b\u836f +\u751f\u547d10", "\u5927\u8865\u4e38 +\u751f\u547d20",
								"\u4eba\u53c2\u9752 +\u4f53\u529b20" } } };
		// Rows line up with itemNames tabs, 7 values per item in menu order.
		itemStats = new short[][][] {
				{
						{ 30, 0, 1, 0, 0, 0, 0, 50, 0, 2, 0, 0, 0, 0, 70, 0, 3, 0, 0, 0, 0, 90, 0, 4, 0, 0, 0, 0 },
						{ 30, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 70, 0, 0, 0, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0 },
						{ 30, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 70, 0, 0, 0, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0 }
				},
				{ { 50, 1, 0, 0, 0, 0, 0, 70, 2, 0, 0, 0, 0, 0, 90, 3, 0, 0, 0, 0, 0 },
						{ 50, 0, 0, 0, 0, 0, 0, 70, 0, 0, 0, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0 } },
				{ { 10, 0, 0, 10, 0, 0, 0, 30, 0, 0, 20, 0, 0, 0, 50, 0, 0, 0, 20, 0, 0 } }
		};
		shopIndex = 0;
		skillBonus = 0;
		bonusPoints = 0;
		bonusLevel = 0;
		dialogNpc = 0;
		dialogNode = 0;
		// Indexed by npc number, so it must cover npc 10, the system messages.
		dialogSelect = new short[18];
		// Per npc 0 to 9: [0] job lines, [1] training lines, [2] shop line; npc 10 holds the
		// shared refusal messages.
		dialogText = new String[][][] { { { "\u4f60\u8981\u505a\u4ec0\u4e48",
				"\u662f\u5426\u613f\u610f\u82b1\u8d392\u4e24\u94f6\u5b50\u5728\u672c\u836f\u5e97\u6062\u590d\u6ee1\u4f53\u529b\u5462\uff1f",
				"\u613f\u610f\u5e2e\u6211\u51c6\u5907\u70e7\u70e4\u6750\u6599\u5417\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
				"\u613f\u610f\u5e2e\u6211\u5582\u517b\u86c7\u5417\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
				{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
						"\u4f60\u8ba4\u771f\u7684\u5b8c\u6210\u4e86\u4efb\u52a1\uff0c\u4f5c\u4e3a\u5956\u52b1\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u72ec\u95e8\u6b66\u529f\u86e4\u87c6\u6bd2\u6c14\u529f\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60",
						"\u4f60\u8ba4\u771f\u7684\u5b8c\u6210\u4e86\u4efb\u52a1\uff0c\u4f5c\u4e3a\u5956\u52b1\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u72ec\u95e8\u6b66\u529f\u7075\u86c7\u62f3\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60" },
				new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u8d4c\u574a\u62db\u8058\u6536\u94f6\u5458\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f" }, new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u4f60\u80fd\u5e2e\u6211\u5230\u77ff\u6d1e\u91cc\u6316\u94c1\u77ff\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u4f60\u80fd\u5e2e\u6211\u6253\u9020\u94c1\u5251\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u770b\u4f60\u8fd9\u5c0f\u5b50\uff0c\u5929\u8d44\u4e0d\u9519\u561b\uff0c\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u7edd\u5b66\u94c1\u7802\u638c\u5427\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						{ "\u5ba2\u5b98\u9700\u8981\u4ec0\u4e48\u6b66\u5668?" } },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u6211\u4ea4\u4ee3\u7684\u4efb\u52a1\u5f88\u8f9b\u82e6\u54e6\uff0c\u6536\u62fe\u9053\u5177\u613f\u610f\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u6211\u4ea4\u4ee3\u7684\u4efb\u52a1\u5f88\u8f9b\u82e6\u54e6\uff0c\u53c2\u4e0e\u5356\u827a\uff0c\u613f\u610f\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u5e2e\u6211\u505a\u4e8b\u5f88\u8f9b\u82e6\u5427\uff0c\u4f60\u5bf9\u6211\u7684\u98de\u5200\u611f\u5174\u8da3\u554a\uff0c\u90a3\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u5bb6\u4f20\u6b66\u5b66\u98de\u5200\u4e4b\u6f2b\u5929\u98de\u96e8\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u5ba2\u5b98\u662f\u5426\u613f\u610f\u82b1\u8d3910\u4e24\u94f6\u5b50\u5728\u672c\u836f\u5e97\u6062\u590d\u6ee1\u8840",
						"\u6700\u8fd1\u4e60\u6b66\u7684\u4eba\u591a\u4e86\uff0c\u9644\u8fd1\u8fd8\u5f00\u529e\u4e86\u6253\u6597\u573a\uff0c\u6211\u7684\u836f\u5e97\u836f\u54c1\u4e0d\u8db3\uff0c\u80fd\u5e2e\u6211\u91c7\u96c6\u8349\u836f\u5417\uff1f\u8fd9\u6b21\u6211\u9700\u8981\u4eba\u53c2/\u832f\u82d3\u3002\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u4f60\u5165\u6211\u95e8\u6d3e\u5fc5\u987b\u5b66\u4e60\u914d\u836f\uff0c\u5b66\u4e60\u914d\u836f\u3002\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u4f60\u5165\u6211\u95e8\u6d3e\u5fc5\u987b\u5b66\u4e60\u70bc\u4e39\uff0c\u70bc\u5236\u4e39\u836f\u3002\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u770b\u4f60\u5e2e\u6211\u505a\u4e86\u8fd9\u4e48\u591a\u4efb\u52a1\uff0c\u505a\u4e3a\u5956\u52b1\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u843d\u82f1\u795e\u638c\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u770b\u4f60\u5e2e\u6211\u505a\u4e86\u8fd9\u4e48\u591a\u4efb\u52a1\uff0c\u505a\u4e3a\u5956\u52b1\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u843d\u82f1\u795e\u5251\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u6210\u4e3a\u6211\u7684\u5f1f\u5b50\uff0c\u5c31\u5fc5\u987b\u5b66\u4e60\u6843\u82b1\u5c9b\u7684\u6b66\u529f\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u7389\u8427\u5251\u6cd5\u5427\u4f60\u8981\u52e4\u52a0\u7ec3\u4e60\u54e6\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u6210\u4e3a\u6211\u7684\u5f1f\u5b50\uff0c\u5c31\u5fc5\u987b\u5b66\u4e60\u6843\u82b1\u5c9b\u7684\u6b66\u529f\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5288\u7a7a\u638c\u5427\u4f60\u8981\u52e4\u52a0\u7ec3\u4e60\u54e6\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u6210\u4e3a\u6211\u7684\u5f1f\u5b50\uff0c\u5c31\u5fc5\u987b\u5b66\u4e60\u6843\u82b1\u5c9b\u7684\u6b66\u529f\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5f39\u6307\u795e\u901a\u5427\u4f60\u8981\u52e4\u52a0\u7ec3\u4e60\u54e6\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u6210\u4e3a\u6211\u7684\u5f1f\u5b50\uff0c\u5c31\u5fc5\u987b\u5b66\u4e60\u6843\u82b1\u5c9b\u7684\u6b66\u529f\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u5170\u82b1\u62c2\u7a74\u624b\u5427\u4f60\u8981\u52e4\u52a0\u7ec3\u4e60\u54e6\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						{ "\u5ba2\u5b98\u9700\u8981\u4ec0\u4e48\u836f\u54c1" } },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u89d2\u8272\u5728\u5ba2\u6808\u4e2d\u6062\u590d\u8840\u548c\u4f53\u529b\uff0c\u9700\u8981\u4ea4\u7eb3 20 \u4e24\u94f6\u5b50",
						"\u6211\u7684\u5ba2\u6808\u751f\u610f\u597d\uff0c\u6211\u9700\u8981\u4f60\u5e2e\u6211\u62db\u547c\u5ba2\u4eba\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u6211\u7684\u5ba2\u6808\u751f\u610f\u597d\uff0c\u6211\u9700\u8981\u4f60\u5e2e\u6211\u6ce1\u5236\u9752\u6885\u9152\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u4f5c\u4e3a\u5f92\u5f1f\u5e94\u8be5\u5e2e\u5fd9\u7167\u987e\u5ba2\u6808\u751f\u610f\uff0c\u8bb0\u5f97\u6253\u626b\u623f\u95f4\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u4f5c\u4e3a\u5f92\u5f1f\u5e94\u8be5\u5e2e\u5fd9\u7167\u987e\u5ba2\u6808\u751f\u610f\uff0c\u8bb0\u5f97\u5582\u517b\u7389\u8702\uff0c\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u672c\u6765\u6211\u4eec\u95e8\u6d3e\u662f\u4e0d\u6536\u7537\u5f1f\u5b50\u7684\uff0c\u770b\u5728\u4f60\u75f4\u8ff7\u6b66\u5b66\uff0c\u53c8\u662f\u53ef\u9020\u4e4b\u624d\uff0c\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u95e8\u6d3e\u5165\u95e8\u62db\u5f0f\u2014\u2014\u7384\u94c1\u5251\u6cd5\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u672c\u6765\u6211\u4eec\u95e8\u6d3e\u662f\u4e0d\u6536\u7537\u5f1f\u5b50\u7684\uff0c\u770b\u5728\u4f60\u75f4\u8ff7\u6b66\u5b66\uff0c\u53c8\u662f\u53ef\u9020\u4e4b\u624d\uff0c\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u95e8\u6d3e\u5165\u95e8\u62db\u5f0f\u2014\u2014\u51b0\u9b44\u94f6\u9488\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u6ca1\u60f3\u5230\u4f60\u8fd9\u4e48\u5feb\u5c31\u80fd\u591f\u9886\u609f\u672c\u95e8\u6b66\u529f\u7cbe\u9ad3\uff0c\u65e2\u7136\u5165\u6211\u95e8\u6d3e\uff0c\u5fc5\u7136\u8981\u5b66\u4e60\u66f4\u7cbe\u6df1\u7684\u6b66\u827a\uff0c\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u7389\u5973\u7d20\u5fc3\u5251\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u6ca1\u60f3\u5230\u4f60\u8fd9\u4e48\u5feb\u5c31\u80fd\u591f\u9886\u609f\u672c\u95e8\u6b66\u529f\u7cbe\u9ad3\uff0c\u65e2\u7136\u5165\u6211\u95e8\u6d3e\uff0c\u5fc5\u7136\u8981\u5b66\u4e60\u66f4\u7cbe\u6df1\u7684\u6b66\u827a\uff0c\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u7389\u8702\u9488\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						{ "\u5ba2\u5b98\u9700\u8981\u70b9\u4ec0\u4e48\u88c5\u5907" } },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u5ba3\u626c\u4f5b\u6cd5\u6148\u60b2\u662f\u6211\u7684\u5fc3\u613f\uff0c\u5bfa\u5e99\u9700\u8981\u7ffb\u4fee\uff0c\u4f60\u80fd\u6350\u8d60\u5bfa\u5e99\u9999\u6cb9\u94b1\u5417\uff1f\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u8017\u8d441\u4e24\u3002",
						"\u5ba3\u626c\u4f5b\u6cd5\u6148\u60b2\u662f\u6211\u7684\u5fc3\u613f\uff0c\u7a77\u4eba\u9700\u8981\u6551\u52a9\uff0c\u4f60\u80fd\u5e03\u65bd\u7a77\u4eba\u5417\uff1f\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u8017\u8d39\u8d22\u5bcc1\u4e24\u3002",
						"\u6211\u6d3e\u6b66\u827a\u66b4\u623e\u4f24\u4eba\uff0c\u8981\u591a\u505a\u5584\u4e8b\u7528\u4f5b\u6cd5\u5316\u89e3\uff0c\u6b66\u529f\u624d\u80fd\u7cbe\u8fdb\u3002\u53bb\u4fee\u7f2e\u5bfa\u9662\u5c4b\u9876\u5427\u3002",
						"\u6211\u6d3e\u6b66\u827a\u66b4\u623e\u4f24\u4eba\uff0c\u8981\u591a\u505a\u5584\u4e8b\u7528\u4f5b\u6cd5\u5316\u89e3\uff0c\u6b66\u529f\u624d\u80fd\u7cbe\u8fdb\u3002\u53bb\u6574\u7406\u4f5b\u7ecf\u5427\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u542c\u8bf4\u8fc7\u5927\u7406\u6bb5\u6c0f\u7684\u638c\u6cd5\u5417\uff1f\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u4e94\u7f57\u8f7b\u70df\u638c\u4e4b\u56de\u98ce\u62c2\u67f3\u5427\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u542c\u8bf4\u8fc7\u5927\u7406\u6bb5\u6c0f\u7684\u638c\u6cd5\u5417\uff1f\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u4e94\u7f57\u8f7b\u70df\u638c\u4e4b\u56de\u98ce\u62c2\u67f3\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5927\u7406\u6bb5\u6c0f\u7edd\u5b66\u7edd\u6280\u4e00\u9633\u6307\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5927\u7406\u6bb5\u6c0f\u7edd\u5b66\u7edd\u6280\u516d\u8109\u795e\u5251\u4e4b\u5c11\u9633\u5251\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5927\u7406\u6bb5\u6c0f\u7edd\u5b66\u7edd\u6280\u516d\u8109\u795e\u5251\u4e4b\u5546\u9633\u5251\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u5927\u7406\u6bb5\u6c0f\u7edd\u5b66\u7edd\u6280\u516d\u8109\u795e\u5251\u4e4b\u5c11\u6cfd\u5251\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48",
						"\u6211\u7684\u7f8e\u5bb9\u9662\u624d\u5f00\u5f20\uff0c\u6211\u5b9e\u5728\u5fd9\u4e0d\u8fc7\u6765\uff0c\u4f60\u613f\u610f\u5e2e\u6211\u53d1\u9001\u5ba3\u4f20\u5355\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u6211\u7684\u7f8e\u5bb9\u9662\u624d\u5f00\u5f20\uff0c\u6211\u5b9e\u5728\u5fd9\u4e0d\u8fc7\u6765\uff0c\u4f60\u613f\u610f\u5e2e\u6211\u63a5\u5f85\u6765\u7f8e\u5bb9\u7684\u5ba2\u4eba\u5417\uff1f\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u6211\u4eec\u7f8e\u5bb9\u9662\u8981\u6709\u751f\u610f\uff0c\u5fc5\u987b\u6709\u4fdd\u517b\u79d8\u65b9\uff0c\u4f60\u8981\u5b66\u4e60\uff0c\u5148\u8bd5\u7740\u7814\u5236\u9752\u6625\u4fdd\u517b\u79d8\u65b9\u5427\u3002\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002",
						"\u6211\u4eec\u7f8e\u5bb9\u9662\u8981\u6709\u751f\u610f\uff0c\u5fc5\u987b\u63a8\u9500\u62a4\u80a4\u54c1\uff0c\u4f60\u8981\u5b66\u4e60\uff0c\u5148\u8bd5\u7740\u7814\u5236\u63a8\u9500\u62a4\u80a4\u4fdd\u517b\u54c1\u5427\u3002\u5de5\u4f5c\u65f6\u95f4\u4e3a2\u5c0f\u65f6\uff0c\u5de5\u8d44\u4e3a1\u4e24\u3002" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u4f60\u771f\u662f\u6b66\u5b66\u5947\u624d\u554a\uff0c\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u7edd\u5b66\u5929\u7f57\u5730\u7f51\u7ee3\u82b1\u9488\u6cd5\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u771f\u662f\u6b66\u5b66\u5947\u624d\u554a\uff0c\u6211\u5c31\u4f20\u6388\u4f60\u4e00\u62db\u6211\u7684\u7edd\u5b66\u9ed1\u8840\u9488\u6cd5\u5427\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u6211\u8981\u628a\u4f60\u57f9\u517b\u6210\u4e3a\u4e0b\u4ee3\u638c\u95e8\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u672c\u95e8\u7edd\u6280\u5438\u661f\u5927\u6cd5\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u6211\u8981\u628a\u4f60\u57f9\u517b\u6210\u4e3a\u4e0b\u4ee3\u638c\u95e8\uff0c\u4eca\u5929\u4f20\u6388\u4f60\u4e00\u62db\u672c\u95e8\u7edd\u6280\u8475\u82b1\u5b9d\u5178\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48", "\u6350\u8d60\u7ed9\u4e5e\u4e105\u4e24\u94f6\u5b50",
						"\u4e5e\u8ba8\uff0c\u635f\u5931\u667a\u61672\u70b9\uff0c\u5f97\u5230\u4f53\u529b2\u70b9\uff0c\u5f97\u52301\u4e24\u94f6\u5b50\uff0c1\u70b9\u529b\u91cf" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f",
								"\u8001\u4e5e\u4e10\u6ca1\u4ec0\u4e48\u597d\u4f20\u6388\u4f60\u7684\uff0c\u5c31\u6559\u4f60\u62db\u98de\u9f99\u5728\u5929\u3002\u9700\u89813\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u8001\u4e5e\u4e10\u6ca1\u4ec0\u4e48\u597d\u4f20\u6388\u4f60\u7684\uff0c\u5c31\u6559\u4f60\u62db\u5c60\u9f99\u638c\u5427\u3002\u9700\u89813\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u5165\u4e86\u4e10\u5e2e\uff0c\u8981\u7528\u5fc3\u5b66\u4e60\u54e6\uff0c\u6211\u6559\u4f60\u6253\u72d7\u68d2\u6cd5\u4e4b\u68d2\u6253\u72d7\u5934\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u5165\u4e86\u4e10\u5e2e\uff0c\u8981\u7528\u5fc3\u5b66\u4e60\u54e6\uff0c\u6211\u6559\u4f60\u6253\u72d7\u68d2\u6cd5\u4e4b\u5929\u4e0b\u65e0\u72d7\uff0c\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u5165\u4e86\u4e10\u5e2e\uff0c\u8981\u7528\u5fc3\u5b66\u4e60\u54e6\uff0c\u6211\u6559\u4f60\u964d\u9f99\u5341\u516b\u638c\u4e4b\u4ea2\u9f99\u6709\u6094\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f",
								"\u4f60\u5165\u4e86\u4e10\u5e2e\uff0c\u8981\u7528\u5fc3\u5b66\u4e60\u54e6\uff0c\u6211\u6559\u4f60\u964d\u9f99\u5341\u516b\u638c\u4e4b\u795e\u9f99\u6446\u5c3e\u3002\u9700\u898130\u4e24\u5c31\u80fd\u5b66\u4f1a\uff0c\u662f\u5426\u5b66\u4e60\u6b66\u827a\uff1f" },
						new String[0] },
				{ { "\u4f60\u8981\u505a\u4ec0\u4e48", "\u7761\u4e2a\u61d2\u89c9\u5417\uff1f" },
						{ "\u4f60\u60f3\u5b66\u4ec0\u4e48\u6b66\u529f\uff1f" }, new String[0] },
				{ { "\u6253\u70ca\u4e86", "\u4f60\u7684\u94f6\u5b50\u4e0d\u591f\u4e86",
						"\u5b9e\u5728\u6ca1\u7cbe\u529b\u5728\u5de5\u4f5c\u4e86\uff0c\u6211\u9700\u8981\u4f11\u606f",
						"\u4f60\u8c8c\u4f3c\u5b66\u8fc7\u8fd9\u4e2a\u6b66\u529f\u4e86",
						"\u5e74\u8f7b\u4eba\uff0c\u4f60\u8d44\u8d28\u8fd8\u4e0d\u591f\u554a" } } };
		dialogMap = new short[][][] { { { 0, 1, 2, 3 }, { 0, 1 }, { 0 } }, { { 0, 1 }, new short[0], { 0 } },
				{ { 0, 1, 2 }, { 0, 1 }, { 0 } }, { { 0, 1, 2 }, { 0, 1 }, { 0 } },
				{ { 0, 1, 2, 3, 4 }, { 0, 3, 5 }, { 0 } }, { { 0, 1, 2, 3, 4, 5 }, { 0, 2, 3 }, { 0 } },
				{ { 0, 1, 2, 3, 4 }, { 0, 4, 3 }, { 0 } }, { { 0, 1, 2, 3, 4 }, { 0, 3, 4 }, { 0 } },
				{ { 0, 1, 2 }, { 0, 3, 5 }, { 0 } }, { { 0, 1 }, { 0 }, { 0 } } };
		storyChapter = 0;
		yesNo = new String[] { "是", "否" };
		// Eleven rows for place codes 8 to 18; the last row is the arena, which drawScene handles
		// before any optionTable lookup.
		placeNames = new String[][] { { "\u70e7\u70e4\u5e97", "\u6b27\u9633\u75af", "\u65e0\u73ed\u6d3e" },
				{ "\u8d4c\u574a", "\u97e6\u7b11\u5b9d", "\u65e0\u73ed\u6d3e" },
				{ "\u94c1\u94fa", "\u88d8\u5343\u97e7", "\u65e0\u73ed\u6d3e" },
				{ "\u5356\u827a", "\u8001\u674e\u98de\u5200", "\u65e0\u73ed\u6d3e" },
				{ "\u836f\u5e97", "\u9ec4\u836f\u75f4", "\u6843\u82b1\u5c9b" },
				{ "\u5ba2\u6808", "\u5c0f\u9f99\u5973", "\u53e4\u5893\u6d3e" },
				{ "\u5bfa\u5e99", "\u6bb5\u9ec4\u7237", "\u5c11\u6797\u5bfa" },
				{ "\u7f8e\u5bb9\u9662", "\u897f\u65b9\u4e0d\u8d25", "\u65e5\u6708\u795e\u6559" },
				{ "\u4e10\u5e2e", "\u6d2a\u4e5d\u516c", "\u4e10\u5e2e\t" }, { "\u5bb6", "", "\u65e0\u73ed\u6d3e" },
				{ "\u6211\u884c\u6211\u79c0\u6b66\u6597\u573a", "", "\u65e0\u73ed\u6d3e" } };
		// 每个场景：菜单动作，营业时间与天气，工作收益，学艺花费
		optionTable = new byte[][][][] {
				{ { { 0, 1, 2 } }, { { 10, 21 }, { 0 } },
						{ { -2, 0, 0, 0, 0, 0, 0, 100, 2 }, { 1, 0, 1, 0, 0, 0, 0, -5, 3 }, { 1, 0, 0, 0, 0, 1, 0, -5, 2 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1, 5 } }, { { 10, 22 }, { 2 } }, { { 1, 0, 0, 0, 0, 1, 0, -5, 3 } } },
				{ { { 0, 1, 2, 3 } }, { { 9, 18 }, { 2 } },
						{ { 1, 0, 0, 0, 0, 1, 0, -5, 3 }, { 1, 0, 1, 1, 0, 0, 0, -5, 4 } },
						{ { 0, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1, 2 } }, { { 10, 16 }, { 0 } },
						{ { 1, 0, 0, 0, 0, 1, 0, -5, 2 }, { 1, 0, 1, 0, 0, 0, 0, -5, 4 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1, 2, 3, 4 } }, { { 9, 18 }, { 2 } },
						{ { -10, 0, 0, 0, 0, 0, 100, 0, 1 }, { 1, 0, 0, 0, 0, 0, 0, -5, 3 }, { 0, 0, 0, 1, 0, 0, 0, -5, 3 },
								{ 0, 0, 1, 0, 0, 0, 0, -5, 4 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 4 }, { -30, 0, 0, 0, 0, 0, 0, -10, 5 } } },
				{ { { 0, 1, 2, 3, 4 } }, { { 0, 24 }, { 2 } },
						{ { -20, 0, 0, 0, 0, 0, 100, 100, 6 }, { 1, 0, 0, 0, 0, 1, 0, -5, 2 }, { 1, 0, 1, 0, 0, 0, 0, -5, 2 },
								{ 1, 0, 0, 0, 0, 1, 0, -5, 3 }, { 1, 0, 0, 1, 0, 0, 0, -5, 2 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 3 }, { -30, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1, 2, 4 } }, { { 8, 17 }, { 2 } },
						{ { -1, 0, 1, 0, 1, 0, 0, 0, 1 }, { -1, 0, 1, 0, 1, 0, 0, 0, 2 }, { 0, 0, 0, 0, 1, 1, 0, -10, 3 },
								{ 1, 0, 1, 0, 0, 0, 0, -5, 4 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 3 }, { -30, 0, 0, 0, 0, 0, 0, -10, 3 } } },
				{ { { 0, 1, 2, 4 } }, { { 10, 17 }, { 2 } },
						{ { 1, 0, 1, 0, 0, 0, 0, -5, 3 }, { 1, 0, 1, 0, 0, 0, 0, -5, 3 }, { 1, 0, 1, 0, 0, 0, 0, -5, 4 },
								{ 1, 0, 0, 1, 0, 0, 0, -5, 4 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 4 }, { -30, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1, 2, 4 } }, { { 11, 22 }, { 0 } },
						{ { -1, 0, 0, 2, 0, 0, 0, 0, 1 }, { 1, 0, -2, 0, 0, 1, 0, -2, 4 } },
						{ { -30, 0, 0, 0, 0, 0, 0, -10, 3 }, { -30, 0, 0, 0, 0, 0, 0, -10, 4 } } },
				{ { { 0, 1 } }, { { 0, 24 }, { 2 } }, { { 0, 0, 0, 1, 0, 0, 20, 20, 6 } } } };
		// Menu labels per place. Index 0 of each submenu is "back", which is why option lists read
		// optionTable at option-1.
		placeMenus = new String[][][] { { { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a" },
				{ "\u8fd4\u56de", "\u5403\u70e7\u70e4", "\u51c6\u5907\u70e7\u70e4\u6750\u6599", "\u5582\u517b\u86c7" },
				{ "\u8fd4\u56de", "\u86e4\u87c6\u6bd2\u6c14\u529f" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u8d4c\u4e00\u628a" }, { "\u8fd4\u56de", "\u505a\u6536\u94f6\u5458" },
						new String[0] },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a", "\u8d2d\u4e70\u6b66\u5668" },
						{ "\u8fd4\u56de", "\u6316\u94c1\u77ff", "\u6253\u9020\u94c1\u5251" },
						{ "\u8fd4\u56de", "\u94c1\u7802\u638c" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a" },
						{ "\u8fd4\u56de", "\u6536\u62fe\u9053\u5177", "\u5356\u827a" },
						{ "\u8fd4\u56de", "\u6f2b\u5929\u98de\u96e8" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a", "\u8d2d\u4e70\u836f\u54c1" },
						{ "\u8fd4\u56de", "\u533b\u6cbb", "\u6316\u8349\u836f", "\u5b66\u4e60\u914d\u836f",
								"\u70bc\u5236\u4e39\u836f" },
						{ "\u8fd4\u56de", "\u7389\u8427\u5251\u6cd5", "\u5f39\u6307\u795e\u901a" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a", "\u8d2d\u4e70\u88c5\u5907" },
						{ "\u8fd4\u56de", "\u4f4f\u5e97", "\u5728\u5ba2\u6808\u62db\u547c\u5ba2\u4eba",
								"\u6ce1\u5236\u9752\u6885\u9152", "\u6253\u626b\u623f\u95f4", "\u5582\u517b\u7389\u8702" },
						{ "\u8fd4\u56de", "\u51b0\u9b44\u94f6\u9488", "\u7389\u5973\u7d20\u5fc3\u5251" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a" },
						{ "\u8fd4\u56de", "\u6350\u8d60", "\u5e03\u65bd\u7a77\u4eba", "\u4fee\u7f2e\u5bfa\u9662\u5c4b\u9876",
								"\u6574\u7406\u4f5b\u7ecf" },
						{ "\u8fd4\u56de", "\u5c11\u9633\u5251", "\u4e00\u9633\u6307" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a" },
						{ "\u8fd4\u56de", "\u53d1\u653e\u5ba3\u4f20\u5355", "\u63a5\u5f85\u7f8e\u5bb9\u9662\u5ba2\u4eba",
								"\u7814\u5236\u9752\u6625\u4fdd\u517b\u79d8\u65b9", "\u63a8\u9500\u62a4\u80a4\u4fdd\u517b\u54c1" },
						{ "\u8fd4\u56de", "\u5438\u661f\u5927\u6cd5", "\u8475\u82b1\u5b9d\u5178" } },
				{ { "\u79bb\u5f00", "\u5bf9\u8bdd", "\u62dc\u5e08\u5b66\u827a" },
						{ "\u8fd4\u56de", "\u65bd\u820d", "\u4e5e\u8ba8" },
						{ "\u8fd4\u56de", "\u6253\u72d7\u68d2", "\u964d\u9f99\u5341\u516b\u638c" } },
				{ { "\u79bb\u5f00", "\u884c\u4e3a" }, { "\u8fd4\u56de", "\u4f11\u606f" }, new String[0] } };
		money = 0;
		viewX = 0;
		viewY = 0;
		killCount = 0;
		hitCount = 0;
		bossFlag = 0;
		defeatedCount = 0;
		heroFrame = 9;
		playerTileX = 0;
		playerTileY = 0;
		moveDelay = 0;
		pathIndex = 0;
		animFrame = 0;
		moveFlag = 0;
		moveDirection = 0;
		moveTimer = 0;
		placePhase = 0;
		placeScreen = 0;
		gambleStep = 0;
		selectedAction = 0;
		selectedOption = 0;
		menuPick = 0;
		placeIndex = 0;
		workTimer = 0;
		gambleResult = 0;
		messageLines = new String[100];
		// 20 places by 6 skills. saveGame writes exactly these 120 bytes in place, skill order.
		learnedSkills = new byte[20][6][1];
		animIndex = 0;
		// Row 0 for ordinary work, row 1 at home, row 2 for training. Frame counts are the row
		// length halved, 4, 7 and 6.
		workFrames = new byte[][] {
				{ 0, 45, 45, 45, 0, 45, 45, 45 },
				{ 0, 26, 0, 26, 0, 26, 0, 26, 26, 26, 26, 26, 26, 26 },
				{ 0, 20, 0, 20, 0, 20, 20, 20, 20, 20, 20, 20 }
		};
		shakeFrame = 0;
		effectGrid = new short[20][26];
		opponentVariant = 0;
		fightState = 0;
		fightPhase = 0;
		fightTick = 0;
		fightFrame = 0;
		fightCursor = 0;
		fightOrder = new byte[] { 0, 1, 2 };
		fightSelect = 0;
		fightVisible = false;
		skillPlace = 0;
		skillSlot = 0;
		enemyHpBar = 0;
		playerHpBar = 0;
		damageBlocked = 0;
		pendingDamage = new short[3];
		fightOptions = new String[] { "功夫", "防御", "求饶" };
		// Empty rows sit at strip indexes that loadActionImages never fills.
		attackFrames = new short[][][] {
				{ { 0, 21, 0, 21, 21, 60, 81, 78, 0, 21, 0, 21 },
						new short[0],
						new short[0],
						new short[0],
						{ 0, 39, 0, 39, 39, 46, 39, 46, 85, 45 },
						new short[0],
						{ 0, 17, 0, 17, 0, 17, 0, 81, 81, 96 }, new short[0],
						{ 0, 40, 0, 40, 40, 57, 97, 55 }, { 0, 58, 58, 66 },
						{ 0, 52, 0, 52, 52, 66, 118, 66 }, { 0, 21, 21, 77, 98, 76 },
						{ 0, 46, 46, 73, 119, 87 },
						{ 0, 61, 61, 65, 126, 65 }, { 0, 52, 52, 90, 142, 51 },
						{ 0, 25, 25, 80, 105, 64 }, { 0, 19, 19, 71 }, { 0, 44, 44, 63, 107, 63 } },
				{ { 0, 42, 0, 42, 42, 82, 124, 79 } },
				{ { 0, 26, 0, 26, 26, 56, 82, 70 } },
				{ { 0, 46, 0, 46, 46, 67, 113, 67 } },
				{ { 0, 19, 0, 19, 19, 92, 111, 94 } }
		};
		saveLoaded = false;
		effectsList = new short[10][7];
		spriteEffects = new short[50][6];
		effectTimer = 0;
		paletteTable = new int[][] {
				{ 0x666666, 0x666666, 0x333333, 0x333333, 0x333333, 0x000000, 0x000000 },
				{ 0x3b, 0x3b, 0x3b, 0x59, 0x59, 0x59, 0x59 },
				{ 0x03, 0x03, 0x03, 0x02, 0x02, 0x02, 0x02 }
		};
		particleX = new int[20];
		particleY = new int[20];
		particleSpeed = new int[20];
		running = true;
		// 8888 means no key is pending; every handler compares against it.
		keyCode = 8888;
		// currentTime returns 0 while bootStage is below 1, so a canvas built during boot has its
		// logo timeline start from 3000.
		splashStartTime = currentTime() + 3000L;
		screenWidth = 240;
		screenHeight = 320;
		// 320/16 = 20 rows and 240/16 = 15 columns of 16-pixel tiles.
		screenTilesY = screenHeight / 16;
		screenTilesX = screenWidth / 16;
		// The thread starts before the remaining setup, so run() can already be in its loop when
		// initWeather fills the particles.
		new Thread(this).start();
		if (mirrorLayout) {
			screenOffsetY = -4;
			setFullScreenMode(true);
		}
		initWeather(); // 初始化天气数据
	}

	/**
	 * Boot-side constructor: sets the splash timing, decrypts the splash and shows this canvas.
	 * Its thread starts separately through startThread.
	 */
	public GameCanvas(MIDlet app) {
		frameInterval = 64;
		splashDuration = 2048L;
		splashElapsed = 0L;
		midlet = app;
		loadSplash();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void startThread() {
		new Thread(this).start();
	}

	/**
	 * During boot, each paint passes one more splash string through decodeString, so all 20 are
	 * converted after 20 paints. It then draws the splash image on black and skips the game
	 * scenes.
	 */
	protected void paint(Graphics g) {
		if (bootStage < 1) {
			if (decodeIndex < 20) {
				splashStrings[decodeIndex] = decodeString(splashStrings[decodeIndex]);
				decodeIndex++;
			}
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(16777215);
			if (splashImage != null) {
				g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
			}
			return;
		}
		setSmallFont(g);
		drawCurrentScene(g);
	}

	/**
	 * Boot branch: counts 64 ms per shown frame until 2048 ms have elapsed, even when a frame
	 * overruns, then advances the boot stage and hands over through finishSplash. Game branch:
	 * repaints until running is cleared.
	 */
	public void run() {
		if (bootStage < 1) {
			while (splashElapsed < splashDuration) {
				if (isShown()) {
					long l = System.currentTimeMillis();
					updateSplash();
					repaint();
					serviceRepaints();
					int i = (int) (System.currentTimeMillis() - l);
					if (i < frameInterval) {
						try {
							Thread.sleep(frameInterval - i);
						} catch (Exception exception1) {
						}
						splashElapsed += frameInterval;
					} else {
						splashElapsed += frameInterval;
					}
				}
			}
			nextBootStage();
			try {
				finishSplash();
			} catch (Exception exception2) {
			}
			return;
		}

		// Game scenes always start at the splash logos.
		sceneId = 0;
		subState = 0;

		while (running) {
			try {
				repaintLoop();
				// Sleep fills out the 80 ms budget; for example a 30 ms frame sleeps 50 ms.
				sleepMs = 80 - (System.currentTimeMillis() - lastFrameTime);
				if (sleepMs <= 0L)
					sleepMs = 15L;
				Thread.sleep(sleepMs);
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// Reached after the exit menu entry clears running; the MIDlet is destroyed only when its
		// static instance is set.
		if (KungfuLand.instance != null) {
			KungfuLand.instance.destroyApp(true);
		}
	}

	private void repaintLoop() {
		repaint(); // 触发 paint(Graphics g)
		serviceRepaints(); // 立即执行绘制
	}

	/**
	 * Scene 3 has no case, so a frame with sceneId 3 draws nothing.
	 */
	private void drawCurrentScene(Graphics g) {
		switch (sceneId) {
			case 0:
				drawSplash(g);
				break;
			case 1:
				drawMainMenu(g);
				break;
			case 2:
				drawGameplay(g);
				break;
			case 4:
				drawGameOver(g);
				break;
			case 5:
				drawNewGame(g);
				break;
			case 6:
				drawVictory(g);
				break;
			default:
				break;
		}
	}

	/**
	 * While boot stage 1 is active, the first hide raises it to 2. During gameplay, any hide drops
	 * into the pause menu; from the intro, walking or a fight it returns there, as the menu key
	 * does, and from an overlay to where that overlay returns.
	 */
	public void hideNotify() {
		if (bootStage == 1) {
			bootStage++;
		} else if (sceneId == 2) {
			if (subState <= 0 || subState == 5) {
				returnState = subState;
			}
			subState = 1;
		}
	}

	/**
	 * The game-action mapping runs first and the raw-code switch second, so a raw match wins.
	 * Codes ±20 to ±22 become soft keys and fire, and digits 2, 4, 6 and 8 (50, 52, 54, 56) become
	 * directions.
	 */
	protected void keyPressed(int keyCode) {
		this.keyCode = keyCode;
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				this.keyCode = KEY_UP;
				break;
			case Canvas.LEFT:
				this.keyCode = KEY_LEFT;
				break;
			case Canvas.RIGHT:
				this.keyCode = KEY_RIGHT;
				break;
			case Canvas.DOWN:
				this.keyCode = KEY_DOWN;
				break;
		}
		switch (keyCode) {
			case -22:
			case 22:
				this.keyCode = KEY_SOFT_RIGHT;
				break;
			case -21:
			case 21:
				this.keyCode = KEY_SOFT_LEFT;
				break;
			case -20:
			case 20:
				this.keyCode = KEY_FIRE;
				break;
			case Canvas.KEY_NUM2:
				this.keyCode = KEY_UP;
				break;
			case Canvas.KEY_NUM4:
				this.keyCode = KEY_LEFT;
				break;
			case Canvas.KEY_NUM5:
				this.keyCode = KEY_NUM5;
				break;
			case Canvas.KEY_NUM6:
				this.keyCode = KEY_RIGHT;
				break;
			case Canvas.KEY_NUM8:
				this.keyCode = KEY_DOWN;
				break;
		}
	}

	/**
	 * Any release clears the pending key, even if a different key is still held.
	 */
	protected void keyReleased(int keyCode) {
		this.keyCode = 8888;
	}

	// 分页显示整屏文字，按返回键时返回1
	private byte drawTextPage(Graphics g, String message) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);

		int linesPerPage = 10;
		int textY = 2;
		int textX = 4;

		g.setClip(0, 0, screenWidth, screenHeight);
		setSmallFont(g);

		int index = 0;
		int i;
		// 跳过之前各页的文字
		for (i = 0; i < message.length() && index / linesPerPage < dialogPage; i++) {
			if (message.charAt(i) == '\n') {
				index++;
			}
		}

		// If the page start is past the end, nothing is drawn this frame and the page steps back
		// for the next frame.
		if (i < message.length()) {
			drawWrappedText(g, message, textX, textY, i, linesPerPage, 1000);
		} else {
			dialogPage--;
		}

		// Soft-right leaves the page; soft-left, down and 5 go to the next page while text remains,
		// and up goes back one page.
		switch (keyCode) {
			case KEY_SOFT_RIGHT:
				dialogPage = 0;
				this.keyCode = 8888;
				return 1;
			case KEY_SOFT_LEFT:
			case KEY_DOWN:
			case KEY_NUM5:
				if (i < message.length()) {
					dialogPage++;
				}
				break;
			case KEY_UP:
				if (dialogPage > 0) {
					dialogPage--;
				}
				break;
		}

		this.keyCode = 8888;

		g.setColor(0xFFFFFF);
		// Compares references, so the page-turn label appears only for these two exact string
		// objects.
		if (message == helpText || message == aboutText) {
			if (mirrorLayout) {
				g.drawString("翻页", screenWidth - 40, screenHeight - 30, 20);
			} else {
				g.drawString("翻页", 8, screenHeight - 30, 20);
			}
		}

		if (mirrorLayout) {
			g.drawString("返回", 8, screenHeight - 30, 20);
		} else {
			g.drawString("返回", screenWidth - 40, screenHeight - 30, 20);
		}
		return 0;
	}

	private void setSmallFont(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	public static final int FONT_DIGIT = 1; // 数字字库
	public static final int FONT_TEXT = 0; // 文字字库

	// 用字库图片绘制文字
	private void drawBitmapText(Graphics g, int type, String text, int x, int y) {
		int col = 0;
		int w = 0;

		if (type == FONT_DIGIT) {
			w = 6;
		} else {
			w = 8;
		}
		int px = g.getClipX();
		int py = g.getClipY();
		int pw = g.getClipWidth();
		int ph = g.getClipHeight(); // 先取得原先的clip(剪切)范围
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			// The next glyph advances by the cell width plus letterSpacing, but the digit clip
			// stays 6 pixels wide.
			int cx = x + i * (w + letterSpacing), cy = y;
			col = c - 32;
			if (type == FONT_TEXT) {
				g.setClip(cx, cy, w, fontImage.getHeight()); // 只在这个字符范围内绘制
				g.drawImage(fontImage, cx - (col - 13) * w, cy, Graphics.TOP | Graphics.LEFT);
			}
			if (type == FONT_DIGIT) {
				g.setClip(cx, cy, 6, numberImage.getHeight());
				g.drawImage(numberImage, cx - (col - 16) * 6, cy, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Restores the caller's clip, which each glyph replaced with its own rectangle.
		g.setClip(px, py, pw, ph); // 设置回原始的clip(剪切)范围
	}

	// 自动换行绘制文字，从offset开始最多绘制maxLines行
	private void drawWrappedText(Graphics g, String text, int x, int y, int offset, int maxLines,
			int maxCharsPerLine) {
		String preLine = "";

		int n = 0;
		int preIndex = 0;
		for (int i = offset; i < text.length() && n < maxLines; i++) {
			if (text.charAt(i) != '\n') {
				preLine += text.charAt(i);
			}
			preIndex++;
			if (preIndex >= maxCharsPerLine || text.charAt(i) == '\n' || i >= text.length() - 1) {
				g.drawString(preLine, x, y + (n << 4) + 2, 0);
				n++;
				preIndex = 0;
				preLine = "";
			}
		}
	}

	// 按锚点裁剪绘制图片的一部分
	private void drawClippedImage(Graphics g, int x, int y, Image image, int srcX, int srcY, int width,
			int height, int anchor) {
		int[] clip = { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
		// Anchor values combine MIDP flags: 3 centre, 6 left-middle, 10 right-middle, 17
		// top-centre, 20 top-left, 24 top-right, 33 bottom-centre, 36 bottom-left, 40
		// bottom-right. Any other value draws nothing.
		switch (anchor) {
			case 3:
				g.setClip(x - width / 2, y - height / 2, width, height);
				g.drawImage(image, x - srcX - width / 2, y - srcY - height / 2, 20);
				break;
			case 6:
				g.setClip(x, y - height / 2, width, height);
				g.drawImage(image, x - srcX, y - srcY - height / 2, 20);
				break;
			case 10:
				g.setClip(x - width, y - height / 2, width, height);
				g.drawImage(image, x - srcX - width, y - srcY - height / 2, 20);
				break;
			case 17:
				g.setClip(x - width / 2, y, width, height);
				g.drawImage(image, x - srcX - width / 2, y - srcY, 20);
				break;
			case 20:
				g.setClip(x, y, width, height);
				g.drawImage(image, x - srcX, y - srcY, 20);
				break;
			case 24:
				g.setClip(x - width, y, width, height);
				g.drawImage(image, x - srcX - width, y - srcY, 20);
				break;
			case 33:
				g.setClip(x - width / 2, y - height, width, height);
				g.drawImage(image, x - srcX - width / 2, y - srcY - height, 20);
				break;
			case 36:
				g.setClip(x, y - height, width, height);
				g.drawImage(image, x - srcX, y - srcY - height, 20);
				break;
			case 40:
				g.setClip(x - width, y - height, width, height);
				g.drawImage(image, x - srcX - width, y - srcY - height, 20);
				break;
			default:
				break;
		}
		// The saved clip is restored, so callers keep their own clip region.
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	// 打印内存
	private void logMemory() {
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		System.out.println("total" + totalMemory);
		System.out.println("free" + freeMemory);
	}

	private void log(String msg) {
		System.out.println(msg);
	}

	private void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Light grey 2-pixel border with a 6 by 6 outline square at each corner, since drawRect with
	 * size 5 covers 6 pixels.
	 */
	private void drawFrame(Graphics g, int x, int y, int frameWidth, int frameHeight) {
		g.setColor(13421772);
		g.fillRect(x, y, frameWidth, 2);
		g.fillRect(x, y + frameHeight - 2, frameWidth, 2);
		g.fillRect(x, y, 2, frameHeight);
		g.fillRect(x + frameWidth - 2, y, 2, frameHeight);
		g.drawRect(x, y, 4 + 1, 4 + 1);
		g.drawRect(x + frameWidth - 4 - 1 - 1, y, 4 + 1, 4 + 1);
		g.drawRect(x, y + frameHeight - 4 - 1 - 1, 4 + 1, 4 + 1);
		g.drawRect(x + frameWidth - 4 - 1 - 1, y + frameHeight - 4 - 1 - 1, 4 + 1, 4 + 1);
	}

	/**
	 * Tiles gauzeImage on a 60 by 10 pixel grid, one extra row and column so the clipped edge is
	 * covered. It adds a red border when bordered is set and leaves the clip at full screen rather
	 * than at the caller's clip.
	 */
	private void drawTiledPanel(Graphics g, int x, int y, int panelWidth, int panelHeight,
			boolean bordered) {
		g.setClip(x, y, panelWidth, panelHeight);
		for (int i = 0; i < panelHeight / 10 + 1; i++) {
			for (int j = 0; j < panelWidth / 60 + 1; j++) {
				g.drawImage(gauzeImage, x + j * 60, y + i * 10, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (bordered) {
			g.setColor(16711680);
			g.fillRect(x, y, panelWidth, 2);
			g.fillRect(x, y + panelHeight - 2, panelWidth, 2);
			g.fillRect(x, y, 2, panelHeight);
			g.fillRect(x + panelWidth - 2, y, 2, panelHeight);
			g.drawRect(x, y, 4 + 1, 4 + 1);
			g.drawRect(x + panelWidth - 4 - 1 - 1, y, 4 + 1, 4 + 1);
			g.drawRect(x, y + panelHeight - 4 - 1 - 1, 4 + 1, 4 + 1);
			g.drawRect(x + panelWidth - 4 - 1 - 1, y + panelHeight - 4 - 1 - 1, 4 + 1, 4 + 1);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// 绘制并处理纵向菜单；返回选中项，-1为取消，-2为未选择
	byte drawMenu(boolean drawPanel, Graphics g, int count, String[] items, int maxRows, int x, int y,
			boolean softLeftSelects, boolean canCancel) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (!menuInitialized) {
			menuInitialized = true;
			menuWidths[0] = 0;
			for (int i = 0; i < count; i++) {
				if (items[i].length() > menuWidths[0]) {
					menuWidths[0] = items[i].length();
				}
			}
			menuWidths[3] = count < maxRows ? count : maxRows;
			menuWidths[4] = menuWidths[0] * cjkCharWidth + menuPadding[2] * 2;
			// Height is the rows, plus 10 of padding above and below, plus a 3-pixel gap between
			// rows; three 16-pixel rows give 48+20+6 = 74.
			menuWidths[5] = fontHeight * menuWidths[3] + menuPadding[3] * 2 + (menuWidths[3] - 1) * menuPadding[0];
			menuMaxIndex = (byte) (menuWidths[3] - 1);
			menuCursor = 0;
			menuPos = 0;
			menuScroll = 0;
		}
		byte result = -2;
		if (drawPanel) {
			drawTiledPanel(g, x, y, menuWidths[4], menuWidths[5], true);
		}
		for (int i = 0; i <= menuMaxIndex; i++) {
			g.setColor(0);
			if (i == menuCursor) {
				g.setColor(16776960);
			}
			// Drawn items are offset by menuScroll, so the visible window slides over longer
			// lists.
			g.drawString(items[i + menuScroll], x + (menuWidths[4] >> 1),
					y + menuPadding[3] + i * (fontHeight + menuPadding[0]), Graphics.HCENTER | Graphics.TOP);
		}
		// Only the keys handled here are cleared; any other key stays in keyCode for the caller to
		// read this frame.
		switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (canCancel) {
					result = -1;
					keyCode = 8888;
				}
				break;
			case KEY_SOFT_LEFT:
				if (softLeftSelects) {
					result = menuPos;
					keyCode = 8888;
				}
				break;
			case KEY_FIRE:
			case KEY_NUM5:
				result = menuPos;
				keyCode = 8888;
				break;
			case KEY_DOWN:
				// Scrolls only when the cursor is already on the last visible row and more items
				// lie below, so the highlight stays on that row.
				if (menuCursor == menuMaxIndex && menuPos < count - 1) {
					menuScroll++;
				}
				if (menuPos < count - 1) {
					menuPos++;
				}
				if (menuCursor < menuMaxIndex) {
					menuCursor++;
				}
				keyCode = 8888;
				break;
			case KEY_UP:
				if (menuCursor == 0 && menuPos > 0) {
					menuScroll--;
				}
				if (menuPos > 0) {
					menuPos--;
				}
				if (menuCursor > 0) {
					menuCursor--;
				}
				keyCode = 8888;
				break;
			default:
				break;
		}
		if (result != -2) {
			menuInitialized = false;
		}
		return result;
	}

	/**
	 * Returns {result, menuPos}, so a caller can read the absolute position even while the result
	 * is -2.
	 */
	byte[] drawMenuWithIndex(boolean drawPanel, Graphics g, int count, String[] items, int maxRows, int x, int y,
			boolean softLeftSelects, boolean canCancel, boolean unused) {
		byte result = drawMenu(drawPanel, g, count, items, maxRows, x, y, softLeftSelects, canCancel);
		return new byte[] { result, menuPos };
	}

	/**
	 * Record layout: 15 shorts (30 bytes), the money int (4 bytes), then the 120 learned-skill
	 * bytes, 154 bytes in all. The first save adds record 1 and later saves overwrite it. Any
	 * exception drops the save silently.
	 */
	public void saveGame() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(gameYear);
			out.writeShort(gameMonth);
			out.writeShort(gameDay);
			out.writeShort(gameHour);
			out.writeShort(gameMinute);
			out.writeShort(tickCounter);
			out.writeShort(winCount);
			out.writeShort(heroAttack);
			out.writeShort(heroDefense);
			out.writeShort(heroSpeed);
			out.writeShort(heroInner);
			out.writeShort(heroHp);
			out.writeShort(heroStamina);
			out.writeShort(heroMaxHp);
			out.writeShort(heroMaxStamina);
			out.writeInt(money);
			for (int i = 0; i < 20; i++) {
				for (int j = 0; j < 6; j++) {
					for (int k = 0; k < 1; k++) {
						out.writeByte(learnedSkills[i][j][k]);
					}
				}
			}
			byte[] bytes = stream.toByteArray();
			out.close();
			stream.close();
			RecordStore store = RecordStore.openRecordStore("kwing_Kungfu", true);
			try {
				if (store.getNumRecords() <= 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} finally {
				store.closeRecordStore();
			}
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the same layout in the same order as saveGame. Returns 1 after loading and 0 when no
	 * record exists; the callers shown ignore the value.
	 */
	public byte loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("kwing_Kungfu", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();
				ByteArrayInputStream stream = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(stream);
				gameYear = in.readShort();
				gameMonth = in.readShort();
				gameDay = in.readShort();
				gameHour = in.readShort();
				gameMinute = in.readShort();
				tickCounter = in.readShort();
				winCount = in.readShort();
				heroAttack = in.readShort();
				heroDefense = in.readShort();
				heroSpeed = in.readShort();
				heroInner = in.readShort();
				heroHp = in.readShort();
				heroStamina = in.readShort();
				heroMaxHp = in.readShort();
				heroMaxStamina = in.readShort();
				money = in.readInt();
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 6; j++) {
						for (int k = 0; k < 1; k++) {
							learnedSkills[i][j][k] = in.readByte();
						}
					}
				}
				in.close();
				stream.close();
				System.gc();
				return 1;
			}
			store.closeRecordStore();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Strict overlap test, so rectangles that only share an edge do not intersect. For (0,0,10,10)
	 * and (10,0,5,5), 0+10 > 10 is false.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 + w1 > x2 && x1 < x2 + w2 && y1 < y2 + h2 && y1 + h1 > y2) {
			return true;
		}
		return false;
	}

	/**
	 * Loops the MIDI track without end at volume 40. Any failure is swallowed and leaves
	 * musicPlayer as it was.
	 */
	public void playMidi(String filename) {
		try {
			musicPlayer = Manager.createPlayer(openResource(this.getClass(), filename), "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			musicPlayer.setLoopCount(-1);
			VolumeControl volume = (VolumeControl) musicPlayer.getControl("VolumeControl");
			volume.setLevel(40);
		} catch (Exception e) {
		}
	}

	/**
	 * Exceptions are swallowed, so starting or stopping before any player exists has no effect.
	 */
	public void startMusic() {
		if (musicOn) {
			try {
				musicPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	public void stopMusic() {
		try {
			musicPlayer.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * One try block covers every load, so the first missing file leaves the later images unloaded.
	 * Object images come from "/0.png" to "/18.png".
	 */
	private void loadGameImages() {
		try {
			fontImage = Image.createImage("/Font.png");
			numberImage = Image.createImage("/num.png");
			gauzeImage = Image.createImage("/gauze.png");
			bloodBarImage = Image.createImage("/bloodbar.png");
			for (int i = 0; i < 19; i++) {
				objectImages[i] = Image.createImage("/" + i + ".png");
			}
			unitImages[0] = Image.createImage("/unit0.png");
			titleImage = Image.createImage("/interface.png");
			logoImage = Image.createImage("/weather.png");
			nameImage = Image.createImage("/name.png");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * The backdrop name is the place code followed by "0", for example code 12 loads "/120.png".
	 */
	private void loadSceneImages(int scene) {
		try {
			unitImages[1] = Image.createImage("/unit1.png");
			unitImages[2] = Image.createImage("/unit2.png");
			unitImages[3] = Image.createImage("/unit3.png");
			backdropImage = Image.createImage("/" + scene + "0.png");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void releaseGameImages() {
		try {
			fontImage = null;
			numberImage = null;
			for (int i = 0; i < 18; i++) {
				objectImages[i] = null;
			}
			unitImages[0] = null;
			titleImage = null;
			logoImage = null;
			nameImage = null;
		} catch (Exception e) {
			System.out.println(e);
		}
		System.gc();
	}

	private void releaseLevelImages() {
		try {
			unitImages[1] = null;
			unitImages[2] = null;
			unitImages[3] = null;
			backdropImage = null;
		} catch (Exception e) {
			System.out.println(e);
		}
		System.gc();
	}

	/**
	 * With splashStartTime at t+3000, logo1 shows until t+4500 and logo2 until t+6000. Each image
	 * is loaded once and dropped on the step after. Step 2 then opens the main menu's title
	 * screen.
	 */
	private void drawSplash(Graphics g) {
		switch (subState) {
			case 0:
				if (currentTime() < splashStartTime + 1500L) {
					if (logoImage == null) {
						try {
							System.gc();
							logoImage = Image.createImage("/logo1.png");
						} catch (Exception e) {
						}
					}
					try {
						g.setColor(16777215);
						g.fillRect(0, 0, screenWidth, screenHeight);
						// Shift binds looser than minus, so this centres the logo: a
						// 200-pixel-wide image lands at (240-200)>>1 = 20.
						g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1, screenHeight - logoImage.getHeight() >> 1, 20);
					} catch (Exception e) {
					}
					break;
				}
				logoImage = null;
				System.gc();
				subState++;
				break;
			case 1:
				if (currentTime() < splashStartTime + 3000L) {
					if (logoImage == null) {
						try {
							System.gc();
							logoImage = Image.createImage("/logo2.png");
						} catch (Exception e) {
						}
					}
					try {
						g.setColor(16777215);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1, screenHeight - logoImage.getHeight() >> 1, 20);
					} catch (Exception e) {
					}
					break;
				}
				logoImage = null;
				System.gc();
				subState++;
				break;
			case 2:
				try {
					logoImage = null;
					System.gc();
					sceneId = 1;
					subState = -1;
					mainMenuCursor = 0;
				} catch (Exception e) {
				}
				break;
			default:
				break;
		}
	}

	/**
	 * subState -1 is the press-any-key title, 0 the menu, and 1 to 5 the chosen entries (new game,
	 * continue, help, about, exit).
	 */
	private void drawMainMenu(Graphics g) {
		int length = mainMenuItems.length;
		switch (subState) {
			case -1:
				if (titleImage == null) {
					try {
						System.gc();
						logoImage = Image.createImage("/choice.png");
						titleImage = Image.createImage("/title0.png");
						nameImage = Image.createImage("/title1.png");
					} catch (Exception e) {
					}
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(titleImage, 0, 0, 20);
				drawClippedImage(g, screenWidth - 50, 23, logoImage, 128, 0, 48, 136, 20);
				g.setColor(16777215);
				g.drawString("任意键继续", 10, screenHeight + screenOffsetY - 20, 20);
				if (keyCode != 8888) {
					moveTimer = 0;
					subState = 0;
					keyCode = 8888;
				}
				break;
			case 0:
				if (titleImage == null) {
					try {
						System.gc();
						logoImage = Image.createImage("/choice.png");
						titleImage = Image.createImage("/title0.png");
						nameImage = Image.createImage("/title1.png");
					} catch (Exception e) {
					}
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.drawImage(titleImage, 0, 0, 20);
				g.setClip(0, 0, screenWidth, screenHeight);
				setSmallFont(g);
				drawClippedImage(g, 10, 110, logoImage, 0, 0, 64, 95, 20);
				// choice.png holds the plain menu at x 0 and highlighted rows at x 64, each 19
				// pixels tall. Five items fill its 95-pixel height, and the cursor row is copied
				// over the plain menu.
				drawClippedImage(g, 10, 110 + mainMenuCursor * 19, logoImage, 64, mainMenuCursor * 19, 64, 19, 20);
				frameTicker++;
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						subState = mainMenuCursor + 1;
						if (subState == 2) {
							loadGame();
						}
						keyCode = 8888;
						break;
					case KEY_DOWN:
						// Pre-increment then modulo wraps the last item back to 0; the up case
						// adds length first so 0 wraps to 4.
						mainMenuCursor = (byte) (++mainMenuCursor % length);
						keyCode = 8888;
						break;
					case KEY_UP:
						mainMenuCursor = (byte) ((--mainMenuCursor + length) % length);
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			// Frees the title images and clears the object tables, then hands off to the new game
			// scene at map 0.
			case 1:
				stopMusic();
				moveTimer = 0;
				titleImage = null;
				nameImage = null;
				logoImage = null;
				System.gc();
				resetObjects();
				viewX = 96;
				viewY = 112;
				storyChapter = 0;
				currentMap = 0;
				sceneId = 5;
				subState = 0;
				keyCode = 8888;
				break;
			// Continue goes through the new game path with loadRequested set, so defaults are set
			// first and the saved record then overwrites them.
			case 2:
				loadRequested = 1;
				subState = 1;
				break;
			case 3:
				if (drawTextPage(g, helpText) != 0) {
					subState = 0;
				}
				break;
			case 4:
				if (drawTextPage(g, aboutText) != 0) {
					subState = 0;
				}
				break;
			case 5:
				stopMusic();
				running = false;
				break;
			case 6:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(16777215);
				setSmallFont(g);
				g.setColor(16777215);
				g.drawString("更改", 5, screenHeight - 30, 20);
				g.drawString("返回", screenWidth - 40, screenHeight - 30, 20);
				g.drawString("声音：", 46, 55, 20);
				if (musicOn) {
					g.drawString("开 ", 94, 55, 20);
				} else {
					stopMusic();
					g.drawString("关 ", 94, 55, 20);
				}
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						sceneId = 1;
						subState = 0;
						keyCode = 8888;
						break;
					case KEY_SOFT_LEFT:
						musicOn = !musicOn;
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	// 游戏内的系统菜单
	private void drawPauseMenu(Graphics g) {
		int length = settingItems.length;
		fillScreen(g, 0);
		g.setColor(156, 113, 68);
		setSmallFont(g);
		loopRow = 0;
		while (loopRow < 3) {
			g.setColor(16777215);
			if (loopRow == settingCursor) {
				g.setColor(16711680);
			}
			g.drawString(settingItems[loopRow], 88, 88 + loopRow * 25, 20);
			loopRow++;
		}
		g.setColor(16777215);
		if (mirrorLayout) {
			g.drawString("确定", screenWidth - 40, screenHeight - 30, 20);
		} else {
			g.drawString("确定", 8, screenHeight - 30, 20);
		}
		if (mirrorLayout) {
			g.drawString("返回", 8, screenHeight - 30, 20);
		} else {
			g.drawString("返回", screenWidth - 40, screenHeight - 30, 20);
		}
		switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (mirrorLayout) {
					switch (settingCursor) {
						case 0:
							subState = returnState;
							break;
						case 1:
							// Save-and-quit frees both image groups before saving; the next new
							// game or continue reloads them in drawNewGame.
							releaseGameImages();
							releaseLevelImages();
							System.gc();
							saveGame();
							sceneId = 1;
							subState = 0;
							break;
						case 2:
							subState = 4;
							break;
						case 3:
							subState = 4;
							break;
						default:
							break;
					}
					break;
				}
				subState = returnState;
				break;
			case KEY_SOFT_LEFT:
			case KEY_NUM5:
				if (mirrorLayout) {
					subState = returnState;
					break;
				}
				switch (settingCursor) {
					case 0:
						subState = returnState;
						break;
					case 1:
						releaseGameImages();
						releaseLevelImages();
						System.gc();
						saveGame();
						sceneId = 1;
						subState = 0;
						break;
					case 2:
						subState = 4;
						break;
					case 3:
						subState = 4;
						break;
					default:
						break;
				}
				break;
			case KEY_DOWN:
				settingCursor = (byte) (++settingCursor % length);
				break;
			case KEY_UP:
				settingCursor = (byte) ((--settingCursor + length) % length);
				break;
			default:
				break;
		}
		keyCode = 8888;
	}

	/**
	 * Marks every object, effect and depth slot as free. It must run before loadMap, because
	 * spawnSprite only fills free slots and looks for -1 in activeSprites.
	 */
	private void resetObjects() {
		tileCol = 0;
		tileRow = 0;
		tileStartY = 0;
		bossFlag = 0;
		defeatedCount = 0;
		for (int i = 0; i < 10; i++) {
			effectsList[i][0] = 0;
		}
		for (int i = 0; i < 20; i++) {
			spriteEffects[i][0] = 0;
			effectGrid[i][0] = 0;
			activeSprites[i] = -1;
		}
		for (int i = 0; i < 100; i++) {
			mapObjects[i][0] = 0;
		}
	}

	/**
	 * A black wipe grows 8 pixels a frame until it covers the screen. The story page and a prompt
	 * follow, and any key moves to the next chapter map or, after chapter 3, to victory.
	 */
	private void drawStory(Graphics g) {
		if (wipeHeight <= screenHeight) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, wipeHeight);
			wipeHeight += 8;
		} else {
			fillScreen(g, 0);
			g.setColor(16777215);
			drawWrappedText(g, storyPages[storyChapter], 5, 10, 0, 27, 10);
			g.setColor(0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, screenHeight + screenOffsetY - 20, screenWidth, 30);
			g.setColor(16777215);
			g.drawString("任意键继续", 10, screenHeight + screenOffsetY - 20, 20);
			if (keyCode != 8888) {
				if (storyChapter < 3) {
					wipeHeight = 0;
					storyChapter++;
					currentMap = (short) storyChapter;
					titleImage = null;
					logoImage = null;
					System.gc();
					resetObjects();
					viewX = 96;
					viewY = 112;
					sceneId = 2;
					menuPick = -1;
					subState = -1;
					keyCode = 8888;
				} else {
					sceneId = 6;
				}
			}
		}
	}

	/**
	 * Any exit from the text page returns to the main menu with the first item selected.
	 */
	private void drawGameOver(Graphics g) {
		if (drawTextPage(g, "\n\n Game Over") != 0) {
			sceneId = 1;
			subState = 0;
			mainMenuCursor = 0;
			keyCode = 8888;
		}
	}

	/**
	 * Either soft key frees the game images and returns to the main menu.
	 */
	private void drawVictory(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.drawString("游戏胜利", 56, 35, 20);
		if (mirrorLayout) {
			g.drawString("返回", 8, screenHeight - 30, 20);
		} else {
			g.drawString("返回", screenWidth - 40, screenHeight - 30, 20);
		}
		switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				releaseGameImages();
				releaseLevelImages();
				System.gc();
				sceneId = 1;
				subState = 0;
				mainMenuCursor = 0;
				keyCode = 8888;
				break;
			default:
				break;
		}
	}

	// 开始新游戏或读取存档
	private void drawNewGame(Graphics g) {
		switch (subState) {
			case 0:
				subState = 1;
				break;
			case 1:
				loadGameImages();
				calendar = Calendar.getInstance();
				gameYear = (short) calendar.get(Calendar.YEAR);
				gameMonth = (short) (calendar.get(Calendar.MONTH) + 1);
				gameDay = (short) calendar.get(Calendar.DATE);
				money = 10;
				heroHp = 100;
				heroStamina = 100;
				heroMaxHp = 100;
				heroMaxStamina = 100;
				winCount = 0;
				heroAttack = 0;
				heroDefense = 0;
				heroSpeed = 0;
				heroInner = 0;
				tileStartX = 0;
				// Camera and view are set before loadMap because object screen positions are
				// computed by subtracting the camera from map coordinates.
				cameraX = 128;
				cameraY = 400;
				viewX = 96;
				viewY = 112;
				playerTileX = 20;
				playerTileY = 46;
				shakeFrame = 0;
				menuInitialized = false;
				resetObjects();
				for (int i = 0; i <= 9; i++) {
					dialogSelect[i] = 0;
				}
				loadMap(currentMap);
				if (loadRequested == 1) {
					loadRequested = 0;
					loadGame();
					fillScreen(g, 0);
					g.setColor(16777215);
					log("load");
					g.drawString("load", 0, 0, 0);
				}
				sceneId = 2;
				subState = 0;
				placePhase = 0;
				placeScreen = 0;
				break;
			default:
				break;
		}
	}

	private void drawGameplay(Graphics g) {
		switch (subState) {
			case -1:
				fillScreen(g, 0);
				setSmallFont(g);
				g.setColor(16777215);
				// The text is drawn at y = introTextY and rises one pixel per frame.
				drawWrappedText(g, introTexts[storyChapter], 3, introTextY--, 0, 27, 10);
				// At -100 the timer restarts from 240, so the intro text keeps scrolling until a
				// key leaves it.
				if (introTextY == -100 && skipFlag == 0) {
					titleImage = null;
					System.gc();
					subState = -1;
					introTextY = 240;
				}
				g.setColor(0);
				g.fillRect(0, screenHeight + screenOffsetY - 20, screenWidth, 30);
				g.setColor(16777215);
				g.drawString("跳过", 134, screenHeight + screenOffsetY - 20, 20);
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						if (skipFlag == 0) {
							introTextY = 240;
							subState = -1;
						}
						keyCode = 8888;
						break;
					case KEY_SOFT_LEFT:
						returnState = subState;
						settingCursor = 0;
						subState = 1;
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			case 0:
				drawScene(g);
				updateEffects(g);
				drawStatusBar(g, true);
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						returnState = subState;
						settingCursor = 0;
						subState = 2;
						keyCode = 8888;
						break;
					case KEY_SOFT_LEFT:
						returnState = subState;
						settingCursor = 0;
						subState = 1;
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			case 1:
				stopMusic();
				drawPauseMenu(g);
				break;
			case 2:
				drawStatus(g);
				break;
			case 3:
				// The line shown is the current npc and node at the index stored for that npc by
				// gotoDialog.
				drawDialog(g, dialogText[dialogNpc][dialogNode][dialogSelect[dialogNpc]]);
				break;
			case 4:
				if (drawTextPage(g, helpText) != 0) {
					subState = 1;
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
				break;
			case 5:
				drawFight(g);
				switch (keyCode) {
					case KEY_SOFT_LEFT:
						returnState = subState;
						settingCursor = 0;
						subState = 1;
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			case 6:
				drawStory(g);
				break;
			default:
				break;
		}
		// 胜利30场即通关
		if (winCount >= 30) {
			sceneId = 6;
		}
	}

	// 底部对话框，每屏两行
	private void drawDialog(Graphics g, String text) {
		int linesPerBox = 2;
		int boxY = screenHeight + screenOffsetY - 50;
		int boxHeight = 50;
		int boxWidth = screenWidth;
		int textX = 4;
		g.setClip(0, 0, screenWidth, screenHeight);
		setSmallFont(g);
		g.setColor(0);
		g.fillRect(0, boxY, boxWidth, boxHeight);
		drawFrame(g, 0, boxY, boxWidth, boxHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		int lines = 0;
		int col = 0;
		int i;
		for (i = 0; i < text.length() && lines / linesPerBox < textScroll; i++) {
			col++;
			if (col >= charsPerLine || text.charAt(i) == '\n') {
				lines++;
				col = 0;
			}
		}
		g.setColor(16777215);
		if (i < text.length()) {
			drawWrappedText(g, text, textX, boxY + 2, i, linesPerBox, charsPerLine);
		} else {
			textScroll = 0;
			subState = returnState;
			onDialogEnd();
		}
		// Fire, down and 5 go to the next page and up goes back; key 5 is handled after the
		// switch.
		switch (keyCode) {
			case KEY_FIRE:
			case KEY_DOWN:
				textScroll++;
				break;
			case KEY_UP:
				if (textScroll > 0) {
					textScroll--;
				}
				break;
			default:
				break;
		}
		if (keyCode == KEY_NUM5) {
			textScroll++;
		}
		keyCode = 8888;
	}

	private void drawMap(Graphics g) {
		// 0x6699CC background shows through map cells whose type is TILE_NONE.
		fillScreen(g, 6724044);
		drawMapTiles(g);
		drawSprites(g);
	}

	/**
	 * With advance false, as in the arena, the clock does not move. HP bar width is 44*hp/max, so
	 * 50 of 100 gives 22 pixels. Stamina is a full blue bar with the missing share painted black,
	 * so 75 of 100 blacks out 11 pixels.
	 */
	private void drawStatusBar(Graphics g, boolean advance) {
		if (advance) {
			updateCalendar();
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(bloodBarImage, 0, screenHeight - 59 + screenOffsetY, 20);
		drawClippedImage(g, 42, screenHeight - 59 + screenOffsetY + 17, logoImage, 0, weatherType * 16, 16, 16, 20);
		if (heroFrame > 3 && heroFrame < 9) {
			drawClippedImage(g, 62, screenHeight - 59 + screenOffsetY + 44, nameImage, 0, (heroFrame - 3) * 11, 45, 11, 20);
		} else {
			drawClippedImage(g, 62, screenHeight - 59 + screenOffsetY + 44, nameImage, 0, 0, 45, 11, 20);
		}
		g.setColor(0);
		g.fillRect(99, screenHeight - 59 + screenOffsetY + 29, 44, 3);
		g.setColor(16711680);
		g.fillRect(99, screenHeight - 59 + screenOffsetY + 29, 44 * heroHp / heroMaxHp, 3);
		g.setColor(255);
		g.fillRect(104, screenHeight - 59 + screenOffsetY + 35, 44, 3);
		g.setColor(0);
		g.fillRect(104, screenHeight - 59 + screenOffsetY + 35, 44 - 44 * heroStamina / heroMaxStamina, 3);
		g.setColor(16777215);
		drawBitmapText(g, FONT_DIGIT, money + "", 185, screenHeight - 59 + screenOffsetY + 36);
		drawBitmapText(g, FONT_DIGIT, gameYear + " " + gameMonth, 111, screenHeight - 59 + screenOffsetY + 49);
		drawBitmapText(g, FONT_DIGIT, gameDay + "", 159, screenHeight - 59 + screenOffsetY + 49);
		drawBitmapText(g, FONT_DIGIT, gameHour + ":" + gameMinute + "0", 175, screenHeight - 59 + screenOffsetY + 49);
	}

	/**
	 * advanceTime reports midnight, which moves the day. February gets 29 days when the year is
	 * divisible by 4 but not by 100, or by 400. Day and month then carry over into month and year.
	 */
	private void updateCalendar() {
		if (advanceTime()) {
			gameDay++;
		}
		if (gameYear % 4 == 0 && gameYear % 100 != 0 || gameYear % 400 == 0) {
			daysPerMonth[1] = 29;
		} else {
			daysPerMonth[1] = 28;
		}
		if (gameDay > daysPerMonth[gameMonth - 1]) {
			gameMonth++;
			gameDay = 1;
		}
		if (gameMonth > 12) {
			gameYear++;
			gameMonth = 1;
		}
	}

	/**
	 * The post-increment test passes on the 32nd call, so ten game minutes pass every 32 frames.
	 * Six of those make an hour, 192 frames, and each hour costs 2 stamina while stamina is above
	 * 2. At hour 24 the next day rolls weather 0 or 1, turning rain into snow in December to
	 * February.
	 */
	boolean advanceTime() {
		if (tickCounter++ > 30) {
			tickCounter = 0;
			if (gameMinute++ >= 5) {
				gameMinute = 0;
				gameHour++;

				if (heroStamina > 2) {
					heroStamina -= 2;
				}
			}
		}
		if (gameHour >= 24) {
			gameHour = 0;

			weatherType = (byte) (Math.abs(random.nextInt()) % 2);

			// 冬季的雨变成雪
			if (gameMonth == 12 || gameMonth == 1 || gameMonth == 2) {
				if (weatherType == 1)
					weatherType = 2;
			}
			return true;
		}
		return false;
	}

	// 读取地图层和逻辑层，数据以-2开头表示重复前一格
	private void loadMap(int chapter) {
		if (mapTiles == null) {
			try {
				mapTiles = Image.createImage("/map0.png"); // 加载瓦片图像
			} catch (Exception exception) {
			}
			mapTileColumns = mapTiles.getWidth() / 16;
		}
		try {
			String mapFileName;
			if (chapter < 10) {
				mapFileName = "map0" + chapter;
			} else {
				mapFileName = "map" + chapter;
			}
			InputStream stream = openResource(KungfuLand.instance.getClass(), mapFileName);
			DataInputStream in = new DataInputStream(stream);
			// Sizes are stored as unsigned bytes, so a read of -56 is corrected to 200.
			mapWidth = in.readByte();
			if (mapWidth < 0) {
				mapWidth = (short) (256 + mapWidth);
			}
			mapHeight = in.readByte();
			if (mapHeight < 0) {
				mapHeight = (short) (256 + mapHeight);
			}
			tileTypes = new byte[mapWidth][mapHeight];
			tileFlags = new byte[mapWidth][mapHeight];
			tileExtra = new byte[mapWidth][mapHeight];
			short repeat = 0;
			loopRow = 0;
			while (loopRow < mapWidth) {
				loopCol = 0;
				while (loopCol < mapHeight) {
					if (repeat > 0) {
						repeat--; // 重复前一格
					} else {
						byte ch = in.readByte();
						if (ch == -2) {
							// The current cell takes tileBuffer as it stands and repeat covers the
							// following N-1 cells.
							repeat = (short) (in.readShort() - 1); // 读取要重复的次数
						} else {
							tileBuffer[0] = ch;
							tileBuffer[1] = in.readByte();
							tileBuffer[2] = in.readByte();
						}
					}
					tileTypes[loopRow][loopCol] = tileBuffer[0];
					tileFlags[loopRow][loopCol] = tileBuffer[1];
					tileExtra[loopRow][loopCol] = tileBuffer[2];
					loopCol++;
				}
				loopRow++;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String logFileName;
			if (chapter < 10) {
				logFileName = "log0" + chapter;
			} else {
				logFileName = "log" + chapter;
			}
			InputStream stream = openResource(KungfuLand.instance.getClass(), logFileName);
			DataInputStream in = new DataInputStream(stream);
			logWidth = in.readByte();
			if (logWidth < 0) {
				logWidth = (short) (256 + logWidth);
			}
			logHeight = in.readByte();
			if (logHeight < 0) {
				logHeight = (short) (256 + logHeight);
			}
			logTypes = new byte[logWidth][logHeight];
			logFlags = new byte[logWidth][logHeight];
			logExtra = new byte[logWidth][logHeight];
			short repeat = 0;
			loopRow = 0;
			while (loopRow < logWidth) {
				loopCol = 0;
				while (loopCol < logHeight) {
					if (repeat > 0) {
						repeat--;
					} else {
						byte ch = in.readByte();
						if (ch == -2) {
							repeat = (short) (in.readShort() - 1);
						} else {
							tileBuffer[0] = ch;
							tileBuffer[1] = in.readByte();
							tileBuffer[2] = in.readByte();
						}
					}
					logTypes[loopRow][loopCol] = tileBuffer[0];
					logFlags[loopRow][loopCol] = tileBuffer[1];
					logExtra[loopRow][loopCol] = tileBuffer[2];
					// Each log cell with an object spawns it at column*16 - 96 - cameraX and row*8
					// + 144 - cameraY. With the start camera (128,400), cell (20,46) lands at
					// (96,112), the hero's starting screen position.
					if (tileBuffer[2] != -1) {
						spawnSprite(tileBuffer[2], loopRow * 16 - 96 - cameraX,
								loopCol * 8 + 144 - cameraY, tileBuffer[0]);
					}
					loopCol++;
				}
				loopRow++;
			}
			in.close();
			// Sorting once after loading keeps the depth order valid, because scrollCamera moves
			// all objects by the same amount.
			sortSprites();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loops start at the tile under the camera and end at fixed limits of 46 columns and 40
	 * rows. Everything is drawn two columns left of its index.
	 */
	private void drawMapTiles(Graphics g) {
		tileStartX = cameraX / 16;
		tileStartY = cameraY / 16;
		for (int col = tileStartX; col < 46; col++) {
			for (int row = tileStartY; row < 40; row++) {
				// 图块编号：高位为行，低3位为列
				tileRow = tileTypes[col][row] >> 3;
				tileCol = tileTypes[col][row] - (tileRow << 3);
				if (tileTypes[col][row] != TILE_NONE) {
					g.setClip((col - 2) * 16 - cameraX, row * 16 - cameraY, 16, 16);
					g.drawImage(mapTiles, (col - 2) * 16 - (tileCol << 4) - cameraX,
							row * 16 - (tileRow << 4) - cameraY, 20);
				}
			}
		}
	}

	/**
	 * Converts a screen point to a tile through the camera. Flag 0 is walkable, and an
	 * out-of-range index is caught and reported as blocked.
	 */
	private boolean isWalkable(int x, int y) {
		int row, col;

		col = (x + cameraX) / 16;
		row = (y + cameraY) / 16;
		if (col > mapWidth - 2 && row > 12) {
			return false;
		}
		try {
			if (tileFlags[col][row] == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Takes the first free slot out of 100. Types 8 and above also take the first -1 entry in
	 * activeSprites so they join the depth sort. When either table is full, the object is not
	 * drawn.
	 */
	private void spawnSprite(short type, int x, int y, int height) {
		int objectIndex = 0;
		while (objectIndex < 100) {
			if (mapObjects[objectIndex][0] == 0) {
				mapObjects[objectIndex][0] = 1;
				mapObjects[objectIndex][1] = type;
				mapObjects[objectIndex][2] = (short) x;
				mapObjects[objectIndex][3] = (short) y;
				mapObjects[objectIndex][4] = (short) height;
				mapObjects[objectIndex][5] = 0;
				mapObjects[objectIndex][6] = 0;
				// 类型8以上需要参与深度排序
				if (type >= 8) {
					for (int k = 0; k < 20; k++) {
						if (activeSprites[k] == -1) {
							activeSprites[k] = (short) objectIndex;
							break;
						}
					}
					break;
				}
				break;
			}
			objectIndex++;
		}
	}

	/**
	 * Draws only live objects of types below 8 inside the visible bounds, bottom-left anchored and
	 * raised 8 pixels per height level above 1; types 8 and above are drawn by drawScene.
	 */
	private void drawSprites(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 100; i++) {
			// 只绘制屏幕内的存活对象
			if (mapObjects[i][0] != 1 || mapObjects[i][2] < -56 || mapObjects[i][3] > 214
					|| mapObjects[i][3] <= -16 || mapObjects[i][2] > 320 || mapObjects[i][1] >= 60
					|| mapObjects[i][1] >= 8) {
				continue;
			}
			g.drawImage(objectImages[mapObjects[i][1]], mapObjects[i][2],
					mapObjects[i][3] + 16 - (mapObjects[i][4] - 1) * 8, ANCHOR_LEFT_BOTTOM);
		}
	}

	// 按屏幕深度对需要排序的对象排序
	private void sortSprites() {
		int temp = 0;
		for (int i = 0; i < 19; i++) {
			for (int j = i + 1; j < 20; j++) {
				if (activeSprites[i] == -1 || activeSprites[j] == -1) {
					continue;
				}
				if (mapObjects[activeSprites[i]][3] - mapObjects[activeSprites[j]][3] +
						(mapObjects[activeSprites[i]][4] - mapObjects[activeSprites[j]][4]) *
								8 +
						spriteOffsets[mapObjects[activeSprites[i]][1] - 8][1] -
						spriteOffsets[mapObjects[activeSprites[j]][1] - 8][1] > 0) {
					temp = activeSprites[i];
					activeSprites[i] = activeSprites[j];
					activeSprites[j] = (short) temp;
				}
			}
		}
	}

	/**
	 * Adds columns 1 to 6 of the item's 7-value row to the hero, item counting from 0 in its tab.
	 * HP and stamina are capped at 100 after adding.
	 */
	private void applyItemEffect(int category, int tab, int item, int amount) {
		heroDefense += itemStats[category][tab][item * 7 + 1];
		heroInner += itemStats[category][tab][item * 7 + 2];

		heroHp += itemStats[category][tab][item * 7 + 3];
		if (heroHp > 100) {
			heroHp = 100;
		}

		heroStamina += itemStats[category][tab][item * 7 + 4];
		if (heroStamina > 100) {
			heroStamina = 100;
		}

		heroAttack += itemStats[category][tab][item * 7 + 5];
		heroSpeed += itemStats[category][tab][item * 7 + 6];
	}

	// 商店购买菜单
	private void drawShopMenu(Graphics g) {
		g.setColor(16777215);

		int shopCategory = 0;
		if (logExtra[playerTileX][playerTileY] == 10) {
			shopCategory = 0;
		}
		if (logExtra[playerTileX][playerTileY] == 13) {
			shopCategory = 1;
		}
		if (logExtra[playerTileX][playerTileY] == 12) {
			shopCategory = 2;
		}

		// The menu runs before the tab keys are checked, and it does not clear left or right, so
		// those keys reach the tab switch.
		byte menuResult = drawMenu(true, g, itemNames[shopCategory][shopTab + 1].length,
				itemNames[shopCategory][shopTab + 1], 6, 0, 0, false, false);
		switch (keyCode) {
			case KEY_RIGHT:
				shopTab = ++shopTab % itemNames[shopCategory][0].length;
				menuInitialized = false;
				keyCode = 8888;
				break;
			case KEY_LEFT:
				shopTab = (--shopTab + itemNames[shopCategory][0].length)
						% itemNames[shopCategory][0].length;
				menuInitialized = false;
				keyCode = 8888;
				break;
		}

		if (menuResult == 0) {
			shopTab = 0;
			placeScreen = 0;
		}
		if (menuResult > 0) {
			log(menuResult + "");
			// Too little money shows system message 1 instead of buying.
			if (money < itemStats[shopCategory][shopTab][(menuResult - 1) * 7]) {
				gotoDialog(1, 0, 0, 1);
			} else {
				money -= itemStats[shopCategory][shopTab][(menuResult - 1) * 7];
				applyItemEffect(shopCategory, shopTab, menuResult - 1, 1);
			}
		}
	}

	/**
	 * Shows the stats over the interface art and returns to the saved subState on soft-right.
	 */
	private void drawStatus(Graphics g) {
		fillScreen(g, 0);
		g.setColor(13421772);
		g.fillRect(30 + shopIndex * 45, 92, 26, 15);
		g.drawImage(titleImage, 0, 0, 20);

		drawBitmapText(g, FONT_DIGIT, winCount + "", 90, 34);
		drawBitmapText(g, FONT_DIGIT, money + "", 90, 56);
		drawBitmapText(g, FONT_DIGIT, heroHp + "", 42, 122);
		drawBitmapText(g, FONT_DIGIT, heroStamina + "", 118, 122);
		drawBitmapText(g, FONT_DIGIT, heroAttack + "", 42, 140);
		drawBitmapText(g, FONT_DIGIT, heroSpeed + "", 118, 140);
		drawBitmapText(g, FONT_DIGIT, heroDefense + "", 42, 158);
		drawBitmapText(g, FONT_DIGIT, heroInner + "", 118, 158);
		if (keyCode == KEY_SOFT_RIGHT) {
			subState = returnState;
			keyCode = 8888;
		}
	}

	// type 0：场景对话，type 1：系统提示
	private void gotoDialog(int type, int npc, int node, int option) {
		if (type == 0) {
			dialogNpc = (short) npc;
			dialogSelect[dialogNpc] = dialogMap[npc][node][option];
			dialogNode = (short) node;
		}
		if (type == 1) {
			dialogNpc = 10;
			dialogSelect[dialogNpc] = (short) option;
			dialogNode = 0;
		}
		textScroll = 0;
		returnState = subState;
		subState = 3;
	}

	private void onDialogEnd() {
	}

	// 地图行走与场景交互
	private void drawScene(Graphics g) {
		moveStep = 8;
		int heroPending = 1;
		switch (placePhase) {
			case 0:
				drawMap(g);
				drawWeather(g, weatherType + 2, 0, 0);
				for (int i = 0; i < 20; i++) {
					if (activeSprites[i] != -1) {
						g.drawImage(objectImages[mapObjects[activeSprites[i]][1]],
								mapObjects[activeSprites[i]][2] + spriteOffsets[mapObjects[activeSprites[i]][1] - 8][0],
								mapObjects[activeSprites[i]][3] + 16 - (mapObjects[activeSprites[i]][4] - 1) * 8
										+ spriteOffsets[mapObjects[activeSprites[i]][1] - 8][1],
								ANCHOR_LEFT_BOTTOM);
						// 主角在第一个位于其下方的对象之前绘制
						if (heroPending != 0 && mapObjects[activeSprites[i]][3]
								- objectImages[mapObjects[activeSprites[i]][1]].getHeight() / 16
								- (mapObjects[activeSprites[i]][4] - 1) * 8
								- spriteOffsets[mapObjects[activeSprites[i]][1] - 8][1] > viewY) {
							heroPending = 0;
							drawClippedImage(g, viewX + 5, viewY - 20, unitImages[0], walkFrames[0][animFrame * 2],
									moveDirection * 33, walkFrames[0][animFrame * 2 + 1], 33, 20);
						}
					}
				}
				if (heroPending != 0) {
					drawClippedImage(g, viewX + 5, viewY - 20, unitImages[0], walkFrames[0][animFrame * 2],
							moveDirection * 33, walkFrames[0][animFrame * 2 + 1], 33, 20);
				}
				handleMovement();
				// Place codes of 8 or more show the name banner and accept fire or 5 to enter.
				if (logExtra[playerTileX][playerTileY] >= 8) {
					for (int i = 0; i < 3; i++) {
						g.drawImage(gauzeImage, i * 60, 0, 20);
						g.drawImage(gauzeImage, i * 60, 10, 20);
					}
					g.setColor(16777215);
					g.drawString(placeNames[logExtra[playerTileX][playerTileY] - 8][0],
							screenWidth - placeNames[logExtra[playerTileX][playerTileY] - 8][0].length() * cjkCharWidth >> 1,
							2, 20);
					switch (keyCode) {
						case KEY_FIRE:
						case KEY_NUM5:
							// Code 18 is the arena, which opens the fight screen without any hours
							// or weather check.
							if (logExtra[playerTileX][playerTileY] == 18) {
								loadSceneImages(logExtra[playerTileX][playerTileY]);
								subState = 5;
								break;
							}
							// 营业时间和天气满足才能进入
							if (gameHour >= optionTable[logExtra[playerTileX][playerTileY] - 8][1][0][0]
									&& gameHour <= optionTable[logExtra[playerTileX][playerTileY] - 8][1][0][1]
									&& weatherType <= optionTable[logExtra[playerTileX][playerTileY] - 8][1][1][0]) {
								placePhase = 1;
								loadSceneImages(logExtra[playerTileX][playerTileY]);
							} else {
								gotoDialog(1, 0, 0, 0);
							}
							keyCode = 8888;
							break;
						default:
							break;
					}
				}
				break;
			case 1:
				fillScreen(g, 0);
				g.drawImage(backdropImage, screenWidth - titleImage.getWidth() >> 1,
						screenHeight - titleImage.getHeight() >> 1, 20);
				switch (placeScreen) {
					case 0:
						// Action codes from optionTable: 0 leaves and frees the backdrop, 1 and 2
						// open the job or skill list, 3 opens the shop, 4 shows refusal message 4,
						// and 5 starts gambling if money is above 0.
						placeIndex = logExtra[playerTileX][playerTileY] - 8;
						menuPick = drawMenu(true, g, placeMenus[placeIndex][0].length, placeMenus[placeIndex][0], 6, 0, 0,
								false, false);
						if (menuPick >= 0) {
							if (optionTable[placeIndex][0][0][menuPick] == 0) {
								placeScreen = 0;
								placePhase = 0;
								releaseLevelImages();
							} else {
								if (optionTable[placeIndex][0][0][menuPick] > 0
										&& optionTable[placeIndex][0][0][menuPick] != 4
										&& optionTable[placeIndex][0][0][menuPick] != 5) {
									placeScreen = 1;
									// Codes above 2 (only 3 reaches here) jump straight to the
									// matching placeScreen, which is the shop.
									if (optionTable[placeIndex][0][0][menuPick] > 2) {
										menuInitialized = false;
										placeScreen = optionTable[placeIndex][0][0][menuPick];
									}
									selectedAction = optionTable[placeIndex][0][0][menuPick];
									gotoDialog(0, placeIndex, selectedAction - 1, 0);
								}
								if (optionTable[placeIndex][0][0][menuPick] == 4) {
									menuInitialized = false;
									gotoDialog(1, 0, 0, 4);
								}
								if (optionTable[placeIndex][0][0][menuPick] == 5) {
									if (money <= 0) {
										gotoDialog(1, 0, 0, 1);
									} else {
										menuInitialized = false;
										workTimer = 4;
										placeScreen = 5;
										gambleStep = 0;
									}
								}
							}
						}
						break;
					case 1:
						// The list is placeMenus[place][1] for jobs or [2] for skills. Choice 0
						// returns and any other choice shows its line and asks for confirmation.
						menuPick = drawMenu(true, g, placeMenus[placeIndex][selectedAction].length,
								placeMenus[placeIndex][selectedAction], 6, 0, 0, false, false);
						if (menuPick == 0) {
							placeScreen = 0;
							break;
						}
						if (menuPick > 0) {
							selectedOption = menuPick;
							placeScreen = 2;
							gotoDialog(0, placeIndex, selectedAction - 1, menuPick);
						}
						break;
					case 2: {
						int failReason = 0;
						menuPick = drawMenu(true, g, yesNo.length, yesNo, 7, 0, 0, false, false);
						if (menuPick == 0) {
							log("" + optionTable[placeIndex][2][selectedOption - 1][0]);
							// Row selectedAction+1 of optionTable is the job row (2) or training
							// row (3). Refusal order: money would go negative, stamina would go
							// negative (except at home, place 9), or the skill is already learned.
							if (selectedAction == 1 || selectedAction == 2) {
								if (money + optionTable[placeIndex][selectedAction + 1][selectedOption - 1][0] < 0) {
									failReason = 1;
								}
								if (heroStamina + optionTable[placeIndex][selectedAction + 1][selectedOption - 1][7] < 0
										&& placeIndex != 9) {
									failReason = 2;
								}
								if (selectedAction == 2 && failReason == 0) {
									if (learnedSkills[placeIndex][selectedOption][0] == 0) {
										learnedSkills[placeIndex][selectedOption][0] = 1;
									} else {
										failReason = 3;
									}
								}
								if (failReason > 0) {
									gotoDialog(1, 0, 0, failReason);
								} else {
									// Applies all nine values. For example, place 0 option 1 costs
									// 2 money, gives 100 stamina (capped) and runs 2 hours, so
									// workTimer is 8.
									money += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][0];
									winCount += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][1];
									heroAttack += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][2];
									heroDefense += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][3];
									heroSpeed += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][4];
									heroInner += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][5];
									heroHp += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][6];
									if (heroHp > 100) {
										heroHp = 100;
									}
									heroStamina += optionTable[placeIndex][selectedAction + 1][selectedOption - 1][7];
									if (heroStamina > 100) {
										heroStamina = 100;
									}
									workTimer = optionTable[placeIndex][selectedAction + 1][selectedOption - 1][8] * 4;
									placeScreen = 4;
								}
							}
						}
						if (menuPick == 1) {
							placeScreen = 1;
						}
						break;
					}
					case 3:
						drawShopMenu(g);
						break;
					case 4: {
						// 工作或学艺的动画，每4帧过去一小时
						int unit = 1;
						if (placeIndex == 9) {
							unit = 2;
						}
						if (selectedAction == 2) {
							unit = 3;
						}
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(16777215);
						if (animIndex < workFrames[unit - 1].length / 2 - 1) {
							animIndex++;
						} else {
							animIndex = 0;
						}
						for (int i = 0; i < 7; i++) {
							g.drawImage(gauzeImage, screenWidth - gauzeImage.getWidth() >> 1, 60 + 10 * i, 20);
						}
						drawClippedImage(g, screenWidth + 35 - gauzeImage.getWidth() >> 1, 75, unitImages[unit],
								workFrames[unit - 1][animIndex * 2], 0, workFrames[unit - 1][animIndex * 2 + 1],
								unitImages[unit].getHeight(), 20);
						// An hour passes each time the timer is 1 mod 4, so a timer of 8 advances
						// at 5 and 1, two hours in all. The hour wraps to 0 here without moving
						// the day.
						if (workTimer % 4 == 1 && ++gameHour >= 24) {
							gameHour = 0;
						}
						// Post-decrement ends the animation on the frame where the timer was
						// already 0.
						if (workTimer-- <= 0) {
							workTimer = 0;
							placeScreen = 0;
						}
						break;
					}
					case 5:
						switch (gambleStep) {
							case 0: {
								int unit = 1;
								g.setClip(0, 0, screenWidth, screenHeight);
								g.setColor(16777215);
								if (animIndex < workFrames[unit - 1].length / 2 - 1) {
									animIndex++;
								} else {
									animIndex = 0;
								}
								for (int i = 0; i < 7; i++) {
									g.drawImage(gauzeImage, screenWidth - gauzeImage.getWidth() >> 1, 60 + 10 * i, 20);
								}
								drawClippedImage(g, screenWidth + 35 - gauzeImage.getWidth() >> 1, 75, unitImages[unit],
										workFrames[unit - 1][animIndex * 2], 0,
										workFrames[unit - 1][animIndex * 2 + 1], unitImages[unit].getHeight(), 20);
								if (workTimer % 4 == 1 && ++gameHour >= 24) {
									gameHour = 0;
								}
								if (workTimer-- <= 0) {
									// 赌博：一半概率赢一半，一半概率输一半
									gambleResult = Math.abs(random.nextInt()) % 2;
									if (gambleResult == 0) {
										money += money / 2;
									} else {
										money /= 2;
									}
									workTimer = 0;
									gambleStep = 1;
								}
								break;
							}
							case 1:
								fillScreen(g, 0);
								g.setColor(13421772);
								if (gambleResult == 0) {
									g.drawString("福星高照", 20, 20, 0);
									g.drawString("财运滚滚来", 20, 40, 0);
								} else {
									g.drawString("衰神缠身", 20, 20, 0);
									g.drawString("损失惨重", 20, 40, 0);
								}
								if (keyCode != 8888) {
									placeScreen = 0;
									keyCode = 8888;
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * For one axis, scrolls the camera while the hero is past the edge threshold and map remains
	 * beyond the view; otherwise the hero moves on screen inside fixed bounds. Direction 0 is
	 * right, 1 left, 2 up and 3 down.
	 */
	private void moveCamera(byte step, int direction) {
		moveStep = step;

		switch (direction) {
			case 0:
				if (viewX > 88 && (mapWidth - 1 - 2) * 16 - cameraX >= screenWidth) {
					scrollCamera(0);
				} else if (viewX < 155) {
					viewX += moveStep;
				}
				if (moveTimer == 0) {
					refresh();
				}
				break;
			case 1:
				if (viewX < 80 && cameraX > 2) {
					scrollCamera(1);
				} else if (viewX > 0) {
					viewX -= moveStep;
				}
				if (moveTimer == 0) {
					refresh();
				}
				break;
			case 2:
				if (viewY < 80 && cameraY > 2) {
					scrollCamera(2);
				} else if (viewY > 0) {
					viewY -= moveStep;
				}
				if (moveTimer == 0) {
					refresh();
				}
				break;
			case 3:
				if (viewY > 92 && mapHeight * 16 - cameraY >= screenHeight) {
					scrollCamera(3);
				} else if (viewY < screenHeight - 4) {
					viewY += moveStep;
				}
				if (moveTimer == 0) {
					refresh();
				}
				break;
			default:
				break;
		}
	}

	// 斜向45度的格子移动
	private void handleMovement() {
		switch (keyCode) {
			case KEY_RIGHT:
				if (moveTimer == 0 && logTypes[playerTileX + 1][playerTileY + 1] != 0
						&& logFlags[playerTileX + 1][playerTileY + 1] != 1
						&& canStep(logTypes[playerTileX][playerTileY], logTypes[playerTileX + 1][playerTileY + 1])) {
					moveTimer = 4;
					adjustHeight(playerTileX, playerTileY, playerTileX + 1, playerTileY + 1);
					playerTileX++;
					playerTileY++;
					moveDirection = 1;
				}
				break;
			case KEY_LEFT:
				if (moveTimer == 0 && logTypes[playerTileX - 1][playerTileY - 1] != 0
						&& logFlags[playerTileX - 1][playerTileY - 1] != 1
						&& canStep(logTypes[playerTileX][playerTileY], logTypes[playerTileX - 1][playerTileY - 1])) {
					moveTimer = 4;
					adjustHeight(playerTileX, playerTileY, playerTileX - 1, playerTileY - 1);
					playerTileX--;
					playerTileY--;
					moveDirection = 0;
				}
				break;
			case KEY_DOWN:
				if (moveTimer == 0 && logTypes[playerTileX - 1][playerTileY + 1] != 0
						&& logFlags[playerTileX - 1][playerTileY + 1] != 1
						&& canStep(logTypes[playerTileX][playerTileY], logTypes[playerTileX - 1][playerTileY + 1])) {
					moveTimer = 4;
					adjustHeight(playerTileX, playerTileY, playerTileX - 1, playerTileY + 1);
					playerTileX--;
					playerTileY++;
					moveDirection = 2;
				}
				break;
			case KEY_UP:
				if (moveTimer == 0 && logTypes[playerTileX + 1][playerTileY - 1] != 0
						&& logFlags[playerTileX + 1][playerTileY - 1] != 1
						&& canStep(logTypes[playerTileX][playerTileY], logTypes[playerTileX + 1][playerTileY - 1])) {
					moveTimer = 4;
					adjustHeight(playerTileX, playerTileY, playerTileX + 1, playerTileY - 1);
					playerTileX++;
					playerTileY--;
					moveDirection = 3;
				}
				break;
			default:
				break;
		}
		if (keyCode != 8888) {
			moveFlag = 1;
		} else {
			moveFlag = 0;
		}
		// Four frames of 4 pixels across and 2 vertically add up to 16 by 8 pixels, the same
		// spacing loadMap uses to place objects per cell.
		if (moveTimer > 0) {
			moveFlag = 1;
			moveTimer--;
			switch (moveDirection) {
				case 0:
					moveCamera((byte) 4, 1);
					moveCamera((byte) 2, 2);
					break;
				case 1:
					moveCamera((byte) 4, 0);
					moveCamera((byte) 2, 3);
					break;
				case 2:
					moveCamera((byte) 4, 1);
					moveCamera((byte) 2, 3);
					break;
				case 3:
					moveCamera((byte) 4, 0);
					moveCamera((byte) 2, 2);
					break;
				default:
					break;
			}
		}
		if (moveFlag == 1) {
			if (animFrame < 3) {
				animFrame++;
			} else {
				animFrame = 0;
			}
		} else {
			animFrame = 0;
		}
	}

	// 高度不同的格子之间移动时上下平移画面
	private void adjustHeight(int fromX, int fromY, int toX, int toY) {
		if (logTypes[fromX][fromY] > logTypes[toX][toY]) {
			byte step = moveStep;
			moveStep = (byte) ((logTypes[fromX][fromY] - logTypes[toX][toY]) * 8);
			scrollCamera(3);
			moveStep = step;
		}
		if (logTypes[fromX][fromY] < logTypes[toX][toY]) {
			byte step = moveStep;
			moveStep = (byte) ((logTypes[toX][toY] - logTypes[fromX][fromY]) * 8);
			scrollCamera(2);
			moveStep = step;
		}
	}

	// 高度差不超过2才能通过
	boolean canStep(int fromHeight, int toHeight) {
		if (Math.abs(fromHeight - toHeight) <= 2) {
			return true;
		}
		return false;
	}

	private void refresh() {
	}

	private void emptyHook(int index) {
	}

	/**
	 * opponentVariant from 1 to 4 picks opponent files such as "/acte30.png" and "/acte31.png" and
	 * the matching attackFrames row. One try block covers all loads, so a failure stops the rest.
	 */
	void loadActionImages() {
		int actionType = Math.abs(random.nextInt()) % 4;
		actionType += 1;
		opponentVariant = (byte) actionType;

		try {
			actionImages[0] = Image.createImage("/act00.png");
			actionImages[4] = Image.createImage("/act04.png");
			actionImages[6] = Image.createImage("/act06.png");
			actionImages[8] = Image.createImage("/act08.png");
			actionImages[9] = Image.createImage("/act09.png");
			actionImages[10] = Image.createImage("/act10.png");
			actionImages[11] = Image.createImage("/act11.png");
			actionImages[12] = Image.createImage("/act12.png");
			actionImages[13] = Image.createImage("/act13.png");
			actionImages[14] = Image.createImage("/act14.png");
			actionImages[15] = Image.createImage("/act15.png");
			actionImages[16] = Image.createImage("/act16.png");
			actionImages[17] = Image.createImage("/act17.png");
			actionImages[18] = Image.createImage("/acte00.png");
			actionImages[19] = Image.createImage("/acte" + actionType + "0.png");
			actionImages[20] = Image.createImage("/acte" + actionType + "1.png");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	void releaseActionImages() {
		try {
			for (int i = 0; i < 21; i++) {
				actionImages[i] = null;
			}
			System.gc();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// 比武场
	private void drawFight(Graphics g) {
		fillScreen(g, 0);
		if (fightState != 4) {
			if (fightVisible) {
				g.drawImage(backdropImage, screenWidth - titleImage.getWidth() >> 1,
						screenHeight - titleImage.getHeight() >> 1, 20);
			}
			drawStatusBar(g, false);
			g.setColor(0xFF0000);
			g.fillRect(screenWidth - 100, 10, enemyHpBar, 3);
			g.setColor(0xFF);
			g.fillRect(screenWidth - 100, 15, playerHpBar, 3);
		}

		// Drawn each frame from fightState, which moves 0 to 1, then 2 or 3, and finally 4.
		switch (fightState) {
			case 0:
				enemyHpBar = 100;
				playerHpBar = 100;
				fillScreen(g, 0);
				g.setColor(13421772);
				g.drawString("战场载入中...", 20, 100, 20);
				loadActionImages();
				fightState++;
				break;
			case 1:
				g.drawImage(actionImages[18], 50, 160, 20);
				g.drawImage(actionImages[19], 115, 125, 20);
				// While damage is pending, the action menu is hidden and one point per frame comes
				// off heroHp and playerHpBar.
				if (pendingDamage[0] != 0) {
					// 逐帧扣除主角受到的伤害
					if (pendingDamage[0] == 1) {
						if (pendingDamage[1] > 0) {
							pendingDamage[1]--;
							heroHp--;
						}
						if (pendingDamage[2] > 0) {
							pendingDamage[2]--;
							playerHpBar--;
						}
						if (pendingDamage[1] == 0 && pendingDamage[2] == 0) {
							pendingDamage[0] = 0;
						}
					}
				} else {
					fightVisible = true;
					for (int i = 0; i < 3; i++) {
						g.setColor(0xFFFFFF);
						int txtLeftOffset = 0;
						if (i == fightCursor) {
							g.setColor(0xFF0000);
							txtLeftOffset = 8;
						}
						g.drawString(fightOptions[i], 10 + txtLeftOffset, 10 + i * 20, 0);
					}
					switch (keyCode) {
						case KEY_SOFT_RIGHT:
							returnState = subState;
							settingCursor = 0;
							subState = 2;
							keyCode = 8888;
							break;
						case KEY_FIRE:
						case KEY_NUM5:
							switch (fightCursor) {
								case 0:
									listRow = 0;
									pageIndex = 0;
									cursorRow = 1;
									fightState = 2;
									fightSelect = 0;
									break;
								// Defending skips the hero's attack and goes straight to the
								// opponent's attack with damage reduced to 0 or 5.
								case 1:
									fightState = 3;
									fightSelect = 0;
									fightPhase = 1;
									damageBlocked = 10;
									if (heroDefense > 10) {
										damageBlocked = 5;
									}
									break;
								// Begging leaves the arena at once without counting a win.
								case 2:
									subState = 0;
									fightState = 0;
									releaseLevelImages();
									releaseActionImages();
									keyCode = 8888;
									break;
								default:
									break;
							}
							break;
						case KEY_DOWN:
							fightCursor = (byte) (++fightCursor % 3);
							keyCode = 8888;
							break;
						case KEY_UP:
							fightCursor = (byte) ((--fightCursor + 3) % 3);
							keyCode = 8888;
							break;
						default:
							break;
					}
				}
				if (enemyHpBar <= 0 || heroHp <= 0) {
					if (heroHp < 0) {
						heroHp = 0;
					}
					fightState = 4;
				}
				if (heroStamina <= 0) {
					heroStamina = 0;
				}
				break;
			case 2: {
				// 列出已学会的武功，每页6项
				int count = 0;
				skillPlace = 0;
				skillSlot = 0;
				g.drawImage(actionImages[18], 50, 160, 20);
				g.drawImage(actionImages[19], 115, 125, 20);
				g.setColor(0);
				g.fillRect(10, 10, screenWidth - 20, 150);
				drawFrame(g, 10, 10, screenWidth - 20, 150);
				listRow = 0;
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 6; j++) {
						if (learnedSkills[i][j][0] == 1) {
							g.setColor(0xFFFFFF);
							if (count == fightSelect) {
								g.setColor(0xFF0000);
								skillPlace = i;
								skillSlot = j;
							}
							if (count >= pageIndex * 6 && count < (pageIndex + 1) * 6) {
								g.drawString(placeMenus[i][2][j], 20, 20 + listRow++ * 20, 0);
							}
							count++;
						}
					}
				}
				if (count == 0) {
					g.drawString("你没有功夫啦", 20, 60, 0);
				}
				if (heroStamina <= 0) {
					g.setColor(0);
					g.fillRect(10, 50, screenWidth - 20, 40);
					g.setColor(0xFFFFFF);
					g.drawString("你没有体力啦", 20, 60, 0);
				}
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						fightState = 1;
						keyCode = 8888;
						break;
					case KEY_FIRE:
					case KEY_NUM5:
						// An attack needs at least one learned skill and stamina above 0.
						if (count > 0 && heroStamina > 0) {
							fightState = 3;
							fightFrame = 0;
							fightPhase = 0;
						}
						break;
					case KEY_DOWN:
						// Moving past the sixth row of a page turns to the next page with the
						// cursor at row 1; moving up from row 1 turns back with the cursor at row
						// 6.
						if (fightSelect < count - 1) {
							fightSelect++;
							cursorRow++;
							if (cursorRow >= 7) {
								cursorRow = 1;
								pageIndex++;
								listRow = 0;
							}
						}
						keyCode = 8888;
						break;
					case KEY_UP:
						if (fightSelect > 0) {
							fightSelect--;
							cursorRow--;
							if (cursorRow <= 0) {
								cursorRow = 6;
								pageIndex--;
								listRow = 0;
							}
						}
						keyCode = 8888;
						break;
					default:
						break;
				}
				break;
			}
			case 3:
				fightVisible = false;
				switch (fightPhase) {
					case 0:
						// 主角出招
						g.drawImage(actionImages[19], 115, 85, 20);
						drawClippedImage(g, 50, 90, actionImages[skillPlace * 2 + skillSlot - 1],
								attackFrames[0][skillPlace * 2 + skillSlot - 1][fightFrame * 2], 0,
								attackFrames[0][skillPlace * 2 + skillSlot - 1][fightFrame * 2 + 1],
								actionImages[skillPlace * 2 + skillSlot - 1].getHeight(), 20);
						// fightTick toggles between 0 and 1, so each frame shows on two paints: a
						// 12-value strip of 6 frames plays for 12 paints.
						if (fightTick++ > 0) {
							fightTick = 0;
							if (fightFrame++ >= attackFrames[0][skillPlace * 2 + skillSlot - 1].length / 2 - 1) {
								fightPhase = 2;
								fightFrame = 0;
								pendingDamage[0] = 2;
								pendingDamage[1] = 10;
								if (heroInner > 10) {
									pendingDamage[1] = 15;
								}
								pendingDamage[2] = 10;
							}
						}
						break;
					case 1:
						// 对手出招
						if (playerHpBar > 10) {
							g.drawImage(actionImages[18], 50, 120, 20);
							drawClippedImage(g, 150, 80, actionImages[20], attackFrames[opponentVariant][0][fightFrame * 2], 0,
									attackFrames[opponentVariant][0][fightFrame * 2 + 1], actionImages[20].getHeight(), 24);
							if (fightTick++ > 0) {
								fightTick = 0;
								if (fightFrame++ >= attackFrames[opponentVariant][0].length / 2 - 1) {
									fightState = 1;
									fightFrame = 0;
									pendingDamage[0] = 1;
									pendingDamage[1] = (short) (10 - damageBlocked);
									pendingDamage[2] = 10;
									damageBlocked = 0;
								}
							}
							break;
						}
						g.drawImage(actionImages[18], 50, 120, 20);
						drawClippedImage(g, 150, 80, actionImages[20], attackFrames[opponentVariant][0][fightFrame * 2], 0,
								attackFrames[opponentVariant][0][fightFrame * 2 + 1], actionImages[20].getHeight(), 24);
						playerHpBar += 20;
						fightState = 1;
						fightFrame = 0;
						break;
					case 2:
						// 逐帧扣除对手受到的伤害
						g.drawImage(actionImages[18], 50, 160, 20);
						g.drawImage(actionImages[19], 115, 125, 20);
						// Drains one point per frame from enemyHpBar and heroStamina, then hands
						// the turn to the opponent.
						if (pendingDamage[0] != 0) {
							if (pendingDamage[0] == 2) {
								if (pendingDamage[1] > 0) {
									pendingDamage[1]--;
									enemyHpBar--;
								}
								if (pendingDamage[2] > 0) {
									pendingDamage[2]--;
									heroStamina--;
								}
								if (pendingDamage[1] == 0 && pendingDamage[2] == 0) {
									pendingDamage[0] = 0;
								}
							}
							break;
						}
						fightPhase = 1;
						break;
					default:
						break;
				}
				break;
			case 4:
				fillScreen(g, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xFFFFFF);
				if (enemyHpBar <= 0) {
					g.drawString("比武胜利!", 20, 80, 20);
				}
				if (heroHp <= 0) {
					g.drawString("比武失败!", 20, 80, 20);
					heroHp = 0;
				}
				g.drawString("请按任意键继续!", 20, 105, 20);
				// The win is counted only when the key is pressed on the result screen.
				if (keyCode != 8888) {
					if (enemyHpBar <= 0) {
						winCount++;
					}
					subState = 0;
					fightState = 0;
					releaseLevelImages();
					releaseActionImages();
					keyCode = 8888;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the first free of 50 slots, offset by (+8,-10) from the given point, starting at frame
	 * 0.
	 */
	private void spawnEffect(short effectType, short animSpeed, short posX, short posY) {
		int effectIndex = 0;
		while (effectIndex < 50) {
			if (spriteEffects[effectIndex][0] == 0) {
				spriteEffects[effectIndex][0] = 1;
				spriteEffects[effectIndex][1] = effectType;
				spriteEffects[effectIndex][2] = (short) (posX + 8);
				spriteEffects[effectIndex][3] = (short) (posY - 10);
				spriteEffects[effectIndex][4] = animSpeed;
				spriteEffects[effectIndex][5] = 0;
				break;
			}
			effectIndex++;
		}
	}

	/**
	 * Frame animations read 4 values per frame (srcX, srcY, width, height) and, when done, spawn a
	 * type-10 number showing the negated value. Numbers rise 2 pixels per frame and are freed
	 * after 7 frames. Whirlwinds are drawn through drawWeather.
	 */
	private void updateEffects(Graphics g) {
		int i = 0;
		short effectFrameTotal = 0;
		short srcX = 0, srcY = 0, srcWidth = 0, srcHeight = 0;

		if (effectTimer > 0) {
			effectTimer--;
		}

		for (i = 0; i < 50; i++) {
			if (spriteEffects[i][0] != 1) {
				continue;
			} else {
				if (spriteEffects[i][1] < 4) {
					effectFrameTotal = (short) (effectFrameData[spriteEffects[i][1]].length >> 2);
					srcX = effectFrameData[spriteEffects[i][1]][spriteEffects[i][5] * 4];
					srcY = effectFrameData[spriteEffects[i][1]][spriteEffects[i][5] * 4 + 1];
					srcWidth = effectFrameData[spriteEffects[i][1]][spriteEffects[i][5] * 4 + 2];
					srcHeight = effectFrameData[spriteEffects[i][1]][spriteEffects[i][5] * 4 + 3];
					drawClippedImage(g, spriteEffects[i][2], spriteEffects[i][3], effectSprites[spriteEffects[i][1]],
							srcX, srcY, srcWidth, srcHeight, Graphics.LEFT | Graphics.TOP);
					// 动画结束后弹出伤害数字
					if (spriteEffects[i][5]++ == effectFrameTotal - 1) {
						spriteEffects[i][0] = 0;
						spawnEffect((short) 10, (short) -spriteEffects[i][4], (short) (spriteEffects[i][2] -
								5), (short) (spriteEffects[i][3] + 5));
					}
				}

				if (spriteEffects[i][1] >= 4 && spriteEffects[i][1] <= 6) {
					if (effectTimer < 0) {
						spriteEffects[i][0] = 0;
					}
					drawWeather(g, 1, spriteEffects[i][2], spriteEffects[i][3]);
				}

				if (spriteEffects[i][1] == 10) {
					drawBitmapText(g, FONT_TEXT, "" + spriteEffects[i][4],
							spriteEffects[i][2], spriteEffects[i][3]);
					spriteEffects[i][3] -= 2;
					if (spriteEffects[i][5]++ > 5) {
						spriteEffects[i][0] = 0;
					}
				}
			}
		}
	}

	/**
	 * Five stacked elliptical arcs, from code 1 highest and smallest to code 5 lowest and widest.
	 * Each 300-degree arc starting at 120 degrees leaves a gap, and a whirlwind frame draws two or
	 * three adjacent codes.
	 */
	private void drawSlashArc(Graphics g, int code, int baseX, int baseY) {
		switch (code) {
			case 1:
				g.setColor(216, 255, 0);
				g.drawArc(baseX + 10, baseY - 39, 10, 3, 0, 360);
				g.drawArc(baseX + 11, baseY - 39, 9, 2, 0, 360);
				break;
			case 2:
				g.setColor(132, 255, 0);
				g.drawArc(baseX + 5, baseY - 34, 20, 7, 120, 300);
				g.drawArc(baseX + 6, baseY - 34, 18, 6, 120, 300);
				g.drawArc(baseX + 7, baseY - 34, 16, 5, 120, 300);
				break;
			case 3:
				g.setColor(2, 240, 2);
				g.drawArc(baseX + 3, baseY - 26, 24, 7, 120, 300);
				g.drawArc(baseX + 4, baseY - 26, 22, 6, 120, 300);
				g.drawArc(baseX + 5, baseY - 26, 20, 5, 120, 300);
				break;
			case 4:
				g.setColor(2, 240, 2);
				g.drawArc(baseX + 1, baseY - 17, 29, 8, 120, 300);
				g.drawArc(baseX + 2, baseY - 17, 27, 7, 120, 300);
				g.drawArc(baseX + 3, baseY - 17, 25, 6, 120, 300);
				break;
			case 5:
				g.setColor(29, 152, 0);
				g.drawArc(baseX, baseY - 8, 31, 8, 120, 300);
				g.drawArc(baseX + 1, baseY - 8, 29, 7, 120, 300);
				g.drawArc(baseX + 2, baseY - 7, 27, 5, 120, 300);
				break;
			default:
				break;
		}
	}

	// type 4：雪，3：雨，1：旋风特效
	private void drawWeather(Graphics g, int type, int x, int y) {
		if (type == 4) {
			for (int i = 0; i < 20; i++) {
				g.setColor(0xFFFFFF);
				g.fillRect(particleX[i], particleY[i], particleSpeed[i], particleSpeed[i]);
				particleX[i] += random.nextInt() % 2;
				particleY[i] += 2;

				if (particleY[i] > 240) {
					particleX[i] = randomInt(240);
					particleY[i] = randomInt(240);
					particleSpeed[i] = randomInt(3) + 1;
				}
			}
		}

		if (type == 3) {
			for (int i = 0; i < 20; i++) {
				g.setColor(0xcccccc);
				g.drawLine(particleX[i], particleY[i], particleX[i] - particleSpeed[i],
						particleY[i] + 3 + particleSpeed[i]);
				particleX[i] -= particleSpeed[i];
				particleY[i] += 8;

				if (particleY[i] > 240) {
					particleX[i] = randomInt(240);
					particleY[i] = randomInt(240);
					particleSpeed[i] = randomInt(3) + 3;
				}
			}
		}

		if (type != 1) {
			return;
		}
		int offsetX = -8, offsetY = 32;
		// effectTimer selects the frame: 4 draws arcs 3, 2 and 1, and 1 draws arcs 5 and 4.
		if (effectTimer > 0) {
			switch (effectTimer) {
				case 0:
					drawSlashArc(g, 5, x + offsetX, y + offsetY);
					break;
				case 1:
					drawSlashArc(g, 5, x + offsetX, y + offsetY);
					drawSlashArc(g, 4, x + offsetX, y + offsetY);
					break;
				case 2:
					drawSlashArc(g, 5, x + offsetX, y + offsetY);
					drawSlashArc(g, 4, x + offsetX, y + offsetY);
					drawSlashArc(g, 3, x + offsetX, y + offsetY);
					break;
				case 3:
					drawSlashArc(g, 4, x + offsetX, y + offsetY);
					drawSlashArc(g, 3, x + offsetX, y + offsetY);
					drawSlashArc(g, 2, x + offsetX, y + offsetY);
					break;
				case 4:
					drawSlashArc(g, 3, x + offsetX, y + offsetY);
					drawSlashArc(g, 2, x + offsetX, y + offsetY);
					drawSlashArc(g, 1, x + offsetX, y + offsetY);
					break;
				case 5:
					drawSlashArc(g, 2, x + offsetX, y + offsetY);
					drawSlashArc(g, 1, x + offsetX, y + offsetY);
					break;
				case 6:
					drawSlashArc(g, 1, x + offsetX, y + offsetY);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Redraws until the remainder is non-negative, giving 0 to max-1. With max 3, a remainder of
	 * -2 is thrown away and a later 2 is kept.
	 */
	private int randomInt(int max) {
		int res = random.nextInt() % max;
		while (res < 0) {
			res = random.nextInt() % max;
		}
		return res;
	}

	/**
	 * Spreads the 20 particles inside 240 by 240 with sizes 1 to 3 before the first weather frame.
	 */
	private void initWeather() {
		for (int i = 0; i < 20; i++) {
			particleX[i] = randomInt(240);
			particleY[i] = randomInt(240);
			particleSpeed[i] = randomInt(3) + 1;
		}
	}

	/**
	 * Direction 0 right, 1 left, 2 up, 3 down by moveStep. Live effects and objects shift the
	 * opposite way, so a 4-pixel scroll right moves every object 4 pixels left and keeps it in
	 * place on the map.
	 */
	private void scrollCamera(int direction) {
		int dx = 0; // X偏移量
		int dy = 0; // Y偏移量

		if (direction == 0) {
			dx = moveStep;
		}
		if (direction == 1) {
			dx = -moveStep;
		}
		if (direction == 2) {
			dy = -moveStep;
		}
		if (direction == 3) {
			dy = moveStep;
		}

		cameraX += dx;
		cameraY += dy;
		// 其他对象反向平移以保持在地图上的位置
		for (int i = 0; i < 50; i++) {
			if (spriteEffects[i][0] == 1) {
				spriteEffects[i][2] -= dx;
				spriteEffects[i][3] -= dy;
			}
		}
		for (int i = 0; i < 100; i++) {
			if (mapObjects[i][0] == 1) {
				mapObjects[i][2] += -dx;
				mapObjects[i][3] += -dy;
			}
		}
	}

	/**
	 * RC4 key schedule: starts from the identity permutation and swaps each entry with one chosen
	 * by the running sum of state and key bytes, repeating the key as needed. The stream indexes
	 * then start at zero.
	 */
	private void rc4Init(byte[] key) {
		for (int i = 0; i < 256; i++) {
			rc4State[i] = (byte) i;
		}

		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = j + rc4State[i] + key[i % key.length] & 255;
			byte temp = rc4State[i];
			rc4State[i] = rc4State[j];
			rc4State[j] = temp;
		}

		rc4I = rc4J = 0;
	}

	/**
	 * Starts at 147 and, from the last byte to the first, multiplies by 147 then XORs in the byte,
	 * with int overflow wrapping. "A" gives 147*147 = 21609, and 21609 XOR 65 = 21544.
	 */
	private static final int hashString(String s) {
		byte bytes[] = s.getBytes();
		int result = 147;
		try {
			for (int k = bytes.length; k > 0; k--) {
				result *= 147;
				result ^= bytes[k - 1];
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns 0 until the boot stage advances, so splash timing based on it does not move during
	 * boot.
	 */
	public static long currentTime() {
		if (bootStage < 1) {
			return 0L;
		} else {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Yields nothing during boot. Otherwise it loads relative to the given class or, with no
	 * class, from the root, adding a leading slash when missing.
	 */
	public static InputStream openResource(Class localClass, String name) {
		if (bootStage < 1) {
			return null;
		} else {
			if (localClass != null) {
				return localClass.getResourceAsStream(name);
			} else {
				if (!name.startsWith("/"))
					name = "/" + name;
				return "".getClass().getResourceAsStream(name);
			}
		}
	}

	/**
	 * Character k becomes (c - 1) XOR k, with the subtraction done before the XOR.
	 */
	private String decodeString(String s) {
		char chars[] = new char[s.length()];
		s.getChars(0, s.length(), chars, 0);
		char mask = '\0';
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] - 1 ^ mask++);
		}
		return new String(chars);
	}

	/**
	 * XORs each input byte with the next keystream byte. The indexes are saved on exit, so
	 * splitting a buffer over several calls gives the same output as one call.
	 */
	private void rc4Crypt(byte input[], int inOffset, byte output[], int outOffset, int length) {
		int i = rc4I;
		int j = rc4J;
		for (int n = 0; n < length; n++) {
			i = i + 1 & 255;
			j = j + rc4State[i] & 255;
			byte temp = rc4State[i];
			rc4State[i] = rc4State[j];
			rc4State[j] = temp;
			output[outOffset + n] = (byte) (input[inOffset + n] ^ rc4State[rc4State[i] + rc4State[j] & 255]);
		}
		rc4I = i;
		rc4J = j;
	}

	/**
	 * Loads the SHA-1 initial chaining values and gives a fresh 64-byte block buffer and 80-word
	 * schedule. Each new digest must start here.
	 */
	private final void sha1Reset() {
		sha1H0 = 0x67452301;
		sha1H1 = 0xefcdab89;
		sha1H2 = 0x98badcfe;
		sha1H3 = 0x10325476;
		sha1H4 = 0;
		sha1BitCount = 0L;
		sha1BufferLength = 0;
		sha1H4 = 0xc3d2e1f0;
		sha1Buffer = new byte[64];
		sha1Words = new int[80];
	}

	/**
	 * Big-endian: the most significant byte goes first.
	 */
	private static void writeInt(byte bytes[], int offset, int value) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}

	/**
	 * SHA-1 compression of one 64-byte block at offset l. It expands 16 big-endian words to 80,
	 * runs four 20-round groups with their constants, adds the results into the chaining values
	 * and counts 512 more bits.
	 */
	private void sha1Transform(byte block[], int l) {
		int w[] = sha1Words;
		for (int j1 = 0; j1 < 16; j1++) {
			w[j1] = block[l++] << 24 | (block[l++] & 0xff) << 16 |
					(block[l++] & 0xff) << 8 | block[l++] & 0xff;
		}

		for (int k1 = 16; k1 < 80; k1++) {
			int k3 = w[k1 - 3] ^ w[k1 - 8] ^ w[k1 - 14] ^ w[k1 - 16];
			w[k1] = k3 << 1 | k3 >>> 31;
		}

		int a = sha1H0;
		int b = sha1H1;
		int c = sha1H2;
		int d = sha1H3;
		int e = sha1H4;
		for (int i1 = 0; i1 < 20; i1++) {
			int t = (a << 5 | a >>> 27) + ((b & c) | (~b & d)) + e + w[i1] + 0x5a827999;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for (int j1 = 20; j1 < 40; j1++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[j1] + 0x6ed9eba1;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for (int k1 = 40; k1 < 60; k1++) {
			int t = (a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e +
					w[k1] + 0x8f1bbcdc;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for (int l1 = 60; l1 < 80; l1++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[l1] + 0xca62c1d6;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		sha1H0 += a;
		sha1H1 += b;
		sha1H2 += c;
		sha1H3 += d;
		sha1H4 += e;
		sha1BitCount += 512L;
	}

	/**
	 * Pads with 0x80, zeros to byte 56 and the 64-bit big-endian bit count, using an extra block
	 * when the marker passes byte 56. The buffers are then cleared, so a repeat call only rewrites
	 * the same 20 bytes.
	 */
	private final void sha1Final(byte output[], int offset) {
		if (sha1Buffer != null) {
			int j2 = sha1BufferLength;
			long bits = sha1BitCount + (j2 << 3);
			byte buffer[] = sha1Buffer;
			buffer[j2++] = (byte) 0x80;

			if (j2 > 56) {
				for (; j2 < 64; j2++) {
					buffer[j2] = 0;
				}
				sha1Transform(buffer, 0);
				j2 = 0;
			}
			for (; j2 < 56; j2++) {
				buffer[j2] = 0;
			}
			writeInt(buffer, 56, (int) (bits >> 32));
			writeInt(buffer, 60, (int) bits);

			sha1Transform(buffer, 0);
			sha1Buffer = null;
			sha1Words = null;
		}
		writeInt(output, offset, sha1H0);
		writeInt(output, offset + 4, sha1H1);
		writeInt(output, offset + 8, sha1H2);
		writeInt(output, offset + 12, sha1H3);
		writeInt(output, offset + 16, sha1H4);
	}

	private final byte[] sha1Digest() {
		byte digest[] = new byte[20];
		sha1Final(digest, 0);
		return digest;
	}

	/**
	 * Fills any partial block first, hashes whole blocks straight from the input, then keeps the
	 * tail. The input must not overflow the 64-byte buffer when it cannot complete a block.
	 */
	private final void sha1Update(byte input[], int offset, int length) {
		if (sha1BufferLength > 0) {
			int k1 = 64 - sha1BufferLength;
			if (length >= k1) {
				System.arraycopy(input, offset, sha1Buffer, sha1BufferLength, k1);
				sha1Transform(sha1Buffer, 0);
				sha1BufferLength = 0;
				offset += k1;
				length -= k1;
			}
		}
		while (length >= 64) {
			sha1Transform(input, offset);
			offset += 64;
			length -= 64;
		}
		System.arraycopy(input, offset, sha1Buffer, sha1BufferLength, length);
		sha1BufferLength += length;
	}

	/**
	 * Reports no current screen during boot even when one is shown.
	 */
	public static Displayable currentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null :
				bootStage < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	private void nextBootStage() {
		bootStage++;
	}

	/**
	 * Big-endian, the inverse of writeInt.
	 */
	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8
				| bytes[offset + 3] & 0xff;
	}

	// 校验并解密启动资源
	private byte[] decryptPayload(byte[] key, byte[] payload) {
		int length = payload.length;
		if (length >= 36 && payload[0] == payloadVersion) {
			sha1Reset();
			sha1Update(payload, 1, 7);
			sha1Update(key, 0, key.length);
			rc4Init(sha1Digest());
			byte[] plain = new byte[length - 8];
			rc4Crypt(payload, 8, plain, 0, length - 8);
			sha1Reset();
			sha1Update(payload, 0, 8);
			sha1Update(plain, 0, length - 28);
			byte[] digest = sha1Digest();
			for (int i = 0; i < 20; i++) {
				if (digest[i] != plain[length - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}
			int size = readInt(plain, 0);
			int flag = readInt(plain, 4);
			byte[] result = new byte[size];
			if (flag == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character halves. Any failure returns null.
	 */
	private byte[] loadPayload() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("2f48bh?e").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString("g5<af>c3").getBytes(), 0, key, 8, 8);
			return decryptPayload(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first 80 bytes become the 20 splash strings, one per 4-byte big-endian int in decimal,
	 * and the rest is decoded as the splash image. Any failure ends the MIDlet.
	 */
	private void loadSplash() {
		try {
			data = loadPayload();
			int offset = 0;
			for (int i = 0; i < splashStrings.length; i++) {
				splashStrings[i] = "" + ((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
						| (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff);
				offset += 4;
			}
			splashImage = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (splashImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Draws black copies one pixel up, left, right and down, then white text on top, which gives a
	 * one-pixel outline.
	 */
	private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
		g.setColor(0);
		g.drawString(text, x, y - 1, 20);
		g.drawString(text, x - 1, y, 20);
		g.drawString(text, x + 1, y, 20);
		g.drawString(text, x, y + 1, 20);
		g.setColor(16777215);
		g.drawString(text, x, y, 20);
	}

	/**
	 * Hands control to the MIDlet, which sets up the game and then shows it.
	 */
	public void finishSplash() throws Exception {
		((KungfuLand) midlet).reset();
		((KungfuLand) midlet).resume();
	}

	private void updateSplash() {
	}

	/**
	 * Both sides are compared as longs. After the splash loop, splashElapsed is 32*64 = 2048,
	 * which shifts the hash taken from the converted splash string.
	 */
	public static boolean isModified4() {
		return integrityValue4 != hashString(splashStrings[4]) - splashElapsed;
	}

	public static boolean isModified8() {
		return integrityValue8 != hashString(splashStrings[8]) - splashElapsed;
	}

	public static boolean isModified14() {
		return integrityValue14 != hashString(splashStrings[14]) - splashElapsed;
	}
}
