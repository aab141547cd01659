/*
 * Runs a word-collecting board mode. Letters with countdowns appear in board cells, and letters
 * that match a target word fly into a word bar at the top. init builds the 21 level records, the
 * 9x9 counters and the 32 letter tiles, then loadLevelFile parses the level asset and, on first
 * run, writes default level rows into progress storage. loadLevel reads the stored row for the
 * selected level, picks the word from the built-in lists by length and index, lays out the word
 * tiles and calls fillBoard. During play tickTimers either starts letter flights through
 * placeLetters or counts down the visible letters; updateFlyingLetters and drawFlyingLetters
 * animate the bar, and updateState sets the level mode from completion. Nearly all state is static
 * and shared with Board, whose cells hold a pending letter in stepB and a visible one in stepA.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.SwipeGameState;
import game.board.LevelPowerManager;
import game.board.Slot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class WordManiaGame
{
	/**
	 * Length of the current word, set by loadLevel. tiles below this index are the word bar slots;
	 * tiles at or above it are spare slots that carry letters not needed by the word.
	 */
	public static int tileCount = 0;
	/**
	 * One record per level in file order, 21 in all after init; exportLevel indexes it with the
	 * 1-based level number minus one.
	 */
	public static LevelData[] levels;
	private static final LevelSetup loader = new LevelSetup();
	private static final int[] slotTimes = {
		30, 30, 30, 40, 40, 45, 50, 50, 55, 55,
		60, 60, 30, 40, 65, 70, 70, 70, 70, 40,
		70, 70, 40, 60, 60
	};
	private static final int[] slotDelays = {
		35, 35, 35, 35, 35, 35, 35, 35, 35, 35,
		35, 35, 35, 35, 35, 35, 35, 35, 35, 35,
		35, 35, 35, 35, 35
	};

	/**
	 * Set only by loadLevel from getWord(tileCount, wordIndex).
	 */
	public static String currentWord = "";
	/**
	 * Text scale for the word bar. loadLevel starts it at 0.55 and lowers it in 0.01 steps until
	 * the word fits.
	 */
	private static float letterScale = 0.0F;
	/**
	 * Index of the word inside its length list; -1 until loadLevel picks a word.
	 */
	private static int wordIndex = -1;
	/**
	 * Percent chance that pickLetter hands out an already collected letter instead of a still
	 * needed one; set per level by setDecoyChance.
	 */
	private static int decoyChance;
	/**
	 * Set by updateState the first time the word is complete on an idle board, so lockFilledCells
	 * runs only once per level.
	 */
	public static boolean levelFinished = false;
	public static boolean pendingReveal = false;
	/**
	 * True while any tile is in flight. placeLetters sets it and updateFlyingLetters clears it on
	 * a frame where nothing flew; updateState waits for it to be false.
	 */
	public static boolean animating = false;
	/**
	 * The word's letters in order, so allLetters.get(i) is the letter of tiles[i].
	 */
	private static final ArrayList<Character> allLetters = new ArrayList<Character>();
	/**
	 * Scratch list that pickLetter refills with A to Z on each call.
	 */
	private static final ArrayList<Character> shuffleBuffer = new ArrayList<Character>();
	/**
	 * Word letters already sent flying; placeLetters moves one copy here from letterPool per
	 * match, and pickLetter draws decoys from it.
	 */
	private static final ArrayList<Character> bonusLetters = new ArrayList<Character>();
	/**
	 * Word letters not yet sent flying. It starts as a copy of allLetters and shrinks by one entry
	 * per matched letter.
	 */
	private static final ArrayList<Character> letterPool = new ArrayList<Character>();
	private static final Counter[][] grid = new Counter[9][9];
	/**
	 * The first tileCount entries are the word bar; the rest act as flight slots for letters the
	 * word does not need. init fills all 32.
	 */
	public static final LetterTile[] tiles = new LetterTile[32];
	/**
	 * One Tween per word letter, added in loadLevel in tile order, so animators.get(i) belongs to
	 * tiles[i]. Only indexes below tileCount are read.
	 */
	public static final ArrayList<Tween> animators = new ArrayList<Tween>();
	/**
	 * When true, the next countdown pass in tickTimers decrements each visible letter. tickTimers
	 * sets it back to false after every countdown pass, so each activation costs one tick.
	 */
	public static boolean countdownActive = false;

	/**
	 * Maps the level's GameProgress.getLevelY row to a decoy percent: row 0 gives 20, row 2 gives
	 * 40, rows 4 and 5 give 50, and any other value gives 45.
	 */
	private static void setDecoyChance(int levelIndex)
	{
		switch (GameProgress.getLevelY(levelIndex))
		{
		case 0:
			decoyChance = 20;
			break;
		case 1:
			decoyChance = 30;
			break;
		case 2:
			decoyChance = 40;
			break;
		case 3:
			decoyChance = 45;
			break;
		case 4:
			decoyChance = 50;
			break;
		case 5:
			decoyChance = 50;
			break;
		default:
			decoyChance = 45;
			break;
		}
	}

	/**
	 * Moves a cell's pending letter into view. It does nothing when the cell has no pending letter
	 * (occupied false).
	 */
	public static void revealCell(int col, int row)
	{
		if (Board.cells[col][row].occupied)
		{
			Board.cells[col][row].occupied = false;
			// The pending letter moves from stepB to the visible stepA with flagged set, which
			// makes tickTimers skip one countdown for it. Type 13 is what drawCells requires
			// before drawing it.
			Board.cells[col][row].stepA.set(Board.cells[col][row].stepB.symbol, Board.cells[col][row].stepB.count, true);
			// cellState 1 marks the letter as visible in stepA; findMismatch then reads stepA
			// instead of stepB.
			Board.cells[col][row].cellState = 1;
			// Empties the pending stage, so a later expiry in tickTimers sets cellState 0 instead
			// of 2.
			Board.cells[col][row].stepB.set(' ', 0, false);
			Board.cells[col][row].type = 13;
		}
	}

	/**
	 * Word lists by length, 3 to 9 letters. getWord selects a list by length and returns the entry
	 * at the index, and getListSize gives the list length, which encodeLevel uses as the modulus
	 * when it picks an index.
	 */
	private static final String[] wordsLen3 = {
		"SUM", "BOY", "BET", "ALL", "LOT", "HAY", "JET", "ASH", "LIE", "SUN",
		"POT", "ADD", "ACT", "TIP", "DRY", "LEG", "TIE", "JAR", "NOW", "ATE",
		"MAN", "BAG", "DON", "SIR", "DAY", "FUN", "SIX", "ASK", "MIX", "HAT",
		"DOG", "BED", "SKY", "BAY", "DIG", "ART", "HUT", "BUY", "PIE", "BAD",
		"COW", "SON", "AND", "MET", "LOW", "CAP", "WAR", "PER", "RAW", "GOD",
		"OIL", "BAG", "TIN", "LEE", "AXE", "AIR", "MUD", "LAW", "MAY", "BOB",
		"AGE", "OAR", "PAN", "GOD"
	};

	private static final String[] wordsLen4 = {
		"CLUB", "EARN", "ALSO", "ASIA", "LEAD", "BELT", "BAND", "BARE", "LOST", "ROCK",
		"COOL", "GAIN", "PAIR", "BORN", "AUNT", "BEAN", "ONTO", "HEAT", "BLOW", "EYES",
		"NICE", "POEM", "KIDS", "WEAK", "THAT", "ROAR", "SLIP", "PARK", "SOAP", "SOLD",
		"HOPE", "THIN", "DUCK", "SANG", "SAND", "TANK", "CENT", "PUSH", "GRAY", "SNOW",
		"BLUE", "SING", "JUNE", "PIKE", "SURF", "BUSH", "BOAT", "NEWS", "BACK", "ROOT",
		"BEND", "TAPE", "RAIN", "ROPE", "SOON", "TURN", "MOSS", "FELL", "WORE", "FAIR",
		"FEAR", "ROOF", "HAIL", "BOWL", "ABLE", "DROP", "PALE", "HUGE", "TREE", "BANK",
		"JOIN", "RAFT", "JUMP", "MILE", "IRON", "LIFT", "MIND", "COAT", "CARD", "FUEL",
		"BELL", "PAID", "BURN", "MAMA", "MINE", "SEAT", "POST", "AUNT", "PONY", "BUSY",
		"TALK", "SONG", "ANTS", "MARY", "WISH", "EDGE", "TORN", "EASY", "RULE", "PAPA",
		"COLD", "NOON", "FACE", "TERM", "CAKE", "FAME", "MOON", "WOLF", "FORT", "SHUT",
		"SLOW", "CLAY", "BEER", "TAIL", "FEED", "MEAL", "SPIT", "TRIP", "WIRE", "UPON",
		"SEED", "NOTE", "CAGE", "WIDE", "TYPE", "LACK", "WING", "LONG", "DREW", "ATOM",
		"WOOL", "MEAT", "WEAR", "DUTY", "VAST", "GREW", "BEAN", "SELL", "REAR", "FIRM",
		"LION", "TINY", "FILM", "ROOM", "NUTS", "PINE", "FINE", "SEEN", "MARS", "THUS",
		"MICE", "POUR", "DEAR", "SURE", "PAST", "DAWN", "FIRE", "LATE", "TILL", "VOTE",
		"WILD", "LEAF", "SINK", "TEST", "MAIN", "VIEW", "PAIN", "PLUS", "JACK", "PILE",
		"YEAR", "WASH", "SENT", "MEET", "FLAG", "HURT", "SICK", "DIRT", "DEEP", "POLE",
		"WARM", "SPIN", "LOUD", "NOUN", "POOL", "RICE", "DULL", "CASE", "BARN", "BENT",
		"TOLD", "POND", "CAST", "KING", "FOOD", "LADY", "PLAY", "CAVE", "GLAD", "UNIT",
		"SHOT", "PASS", "DEAL", "ARMY", "BILL", "WANT", "FULL", "WIFE", "MOOD", "HERD",
		"TRAP", "MAIL", "NONE", "LUCK", "FOOT", "PACK", "TAKE", "EAST", "CROP", "BARK",
		"WALK", "FALL", "CALM", "SWIM", "NECK", "DESK", "HEAD", "GIVE", "BANK", "PATH",
		"BALL", "REST", "LAMP", "FELT", "WARN", "PULL", "PURE", "LEAN", "FROG", "GAME",
		"MARK", "LOAD", "TUNE", "TIDE", "FEET", "FLAT", "HIGH", "FLOW", "PORT", "SWAM",
		"TUBE", "VERB", "BABY", "ROSE", "SUIT", "SHOP", "HILL", "TASK", "COAL", "GIFT",
		"PEAK", "POET", "FILL", "SALE", "BASE", "GIRL", "FAST", "LIPS", "TOWN", "MILL",
		"SHOE", "CORN", "MANY", "DARK", "SAIL", "GOOD", "OHIO", "SORT", "SAFE", "BLEW",
		"STAR", "BITE", "WALL", "RUSH", "HUNT", "LAKE", "GULF", "MISS", "FREE", "ROLL",
		"TOOK", "HOLE", "TOOL", "DOLL", "EDDY", "NOSE", "COOK", "DEER", "MASS", "LAND"
	};

	private static final String[] wordsLen5 = {
		"SENSE", "COUNT", "SPELL", "STONE", "LINEN", "SPAIN", "SHELF", "TRADE", "AFTER", "PIECE",
		"SHORE", "TIRED", "RULER", "BURST", "AHEAD", "STORY", "ADORE", "CATCH", "CLEAN", "OUTER",
		"GRAIN", "ACRES", "POUND", "PLATE", "NAILS", "SINCE", "MARSH", "COACH", "CHOSE", "QUICK",
		"EARTH", "CHAIR", "BROAD", "COMET", "WATER", "MODEL", "WHALE", "TODAY", "GOOSE", "UNTIL",
		"LUCKY", "STEAM", "EXTRA", "WOMEN", "DRESS", "SEVEN", "EAGER", "NORTH", "SOLVE", "CABIN",
		"MAGIC", "BASIC", "EIGHT", "GRAPH", "MAJOR", "STEEP", "SMILE", "TRIED", "ROMAN", "PROVE",
		"FIFTY", "APPLE", "LABOR", "ENJOY", "LABEL", "BRAIN", "FIGHT", "EXIST", "FORTY", "GUEST",
		"THIRD", "DOING", "BRIEF", "SLAVE", "BLIND", "SILLY", "DRIVE", "BEACH", "PRIZE", "MUSIC",
		"DELTA", "BELLY", "CLOTH", "VAPOR", "FRANK", "MOUTH", "SOLID", "CANOE", "TASTE", "OFFER",
		"GRANT", "STORE", "BRAVE", "FLIES", "BEGUN", "WATCH", "STARS", "GLOBE", "CLIFF", "CHEST",
		"BROKE", "FLOOR", "BRIDE", "STOVE", "SPITE", "SHIRT", "LATIN", "STRAW", "SWEET", "ARROW",
		"THUMB", "SHAKE", "SHORT", "BREAD", "JAPAN", "THROW", "SPENT", "CLAWS", "TAKEN", "STILL",
		"ALONE", "PEACE", "HAPPY", "SOLAR", "TRAIN", "COAST", "LUNCH", "OLDER", "COALS", "LOWER",
		"BRICK", "ADULT", "COUGH", "GUESS", "ABOVE", "ROUTE", "INNER", "MOVIE", "BEARD", "DROVE",
		"EMPTY", "QUIET", "FOLKS", "QUEEN", "PARTS", "REFER", "SCALE", "SWING", "SPORT", "TALES",
		"REACH", "DIRTY", "WHOLE", "BOUND", "VALUE", "APRIL", "SPLIT", "MONTH", "CLIMB", "SMELT",
		"ALLOW", "TRIBE", "RHYME", "CRACK", "GUIDE", "EXACT", "HABIT", "FULLY", "LATER", "THICK",
		"SHOUT", "LAUGH", "AVOID", "FIFTH", "EVENT", "DANCE", "SCORE", "PRICE", "CAUSE", "TRUTH",
		"SERVE", "DOZEN", "SKILL", "ANGLE", "ALOUD", "CHAIN", "GUARD", "ALLOW", "DAILY", "ACTOR",
		"WHEEL", "BLOOD", "THREW", "BLANK", "HURRY", "HUMAN", "TRICK", "SLOPE", "RANCH", "WHITE",
		"NOISE", "BRUSH", "CANAL", "ROUGH", "NIGHT", "METAL", "READY", "IMAGE", "FIELD", "THIEF",
		"PLANE", "MOTOR", "AGREE", "SWEPT", "OUGHT", "DREAD", "KNIFE", "TRUNK", "SHEET", "TRACE",
		"LEVEL", "NEEDS", "KNEES", "SLEEP", "BREAK", "NOTED", "SHINE", "MEANT", "USUAL", "OWNER",
		"TEETH", "JUDGE", "HONOR", "RIVER", "PILOT", "CROSS", "ALIVE", "PAPER", "STIFF", "SNIFF",
		"WASTE", "VOICE", "UPPER", "SHARP", "CLEAR", "TOWER", "BRING", "PITCH", "FORCE", "ENTER",
		"BLOCK", "BIRCH", "FEWER", "ALIKE", "STORM", "BOARD", "LYING", "MAYBE", "SHOOT", "BOOTS",
		"CLOCK", "BROOK", "WAGON", "BASIS", "AGREE", "BEARD", "FRAME", "FROST", "SIDES", "SIGHT",
		"BIRTH", "STAGE", "FLAME", "CLOUD", "EQUAL", "FRESH", "SPEND", "TRACK", "APRIL", "STICK",
		"AFTER", "RADIO", "CHIEF", "DEATH", "GROWN", "SEEMS", "SNAKE", "ABOUT", "SNOUT", "ORBIT",
		"ENEMY", "CREAM", "PLANT", "SPINE", "MOUNT", "SOUTH", "EATEN", "DRIED", "HELLO", "COURT"
	};

	private static final String[] wordsLen6 = {
		"OFFICE", "SHADOW", "MOVING", "BECOME", "THROWN", "FOURTH", "SPIRIT", "EUROPE", "PALACE", "NATION",
		"STREAM", "CHEESE", "CAUGHT", "NATURE", "CIRCUS", "CASTLE", "ENTIRE", "PLURAL", "OBTAIN", "VOLUME",
		"HEIGHT", "WOODEN", "LONGER", "BEAUTY", "INCOME", "CHOICE", "COMMON", "REPEAT", "CLOSER", "BORING",
		"STRUCK", "PUBLIC", "ANYONE", "SOURCE", "ATTACK", "POWDER", "ANIMAL", "SAFETY", "PERSON", "HARDER",
		"DOUBLE", "NATIVE", "BRIGHT", "ALMOST", "YELLOW", "OLDEST", "FACING", "PLENTY", "CREATE", "MATTER",
		"CALLED", "SUDDEN", "POCKET", "ALWAYS", "AUGUST", "POETRY", "ABOARD", "TAUGHT", "SERIES", "RUBBER",
		"REASON", "AUTHOR", "NOTICE", "LONELY", "BRIDGE", "DIVIDE", "DECIDE", "RESULT", "MARKET", "HARDLY",
		"WILLOW", "DESIGN", "RUBBED", "DEEPLY", "THEORY", "PRETTY", "BANANA", "STREET", "SUPPLY", "DRIVER",
		"SPRUCE", "BRANCH", "ANYONE", "CIRCLE", "WITHIN", "SUMMER", "ADVERB", "HAPPEN", "POPLAR", "THIRTY",
		"COFFEE", "CHANCE", "SLIGHT", "FINEST", "MOTHER", "TONGUE", "ACTION", "BREATH", "VALLEY", "ATOMIC",
		"MELTED", "FAIRLY", "SEARCH", "AVENUE", "ROBERT", "SPEECH", "NEARBY", "SOCIAL", "CHOSEN", "FINGER",
		"GIVING", "PENCIL", "EFFECT", "CHURCH", "STARED", "NEARER", "STRIKE", "JACKET", "PHRASE", "ASSIST",
		"OLDMAN", "FAMOUS", "FACTOR", "REGION", "FRIEND", "SCREEN", "UNITED", "LEADER", "JOINED", "KETTLE",
		"UPWARD", "MIRROR", "POLICE", "EITHER", "DESERT", "REPORT", "COUPLE", "NEARLY", "USEFUL", "PARTLY",
		"RECORD", "ORANGE", "MANNER", "FOLLOW", "ACCEPT", "HEALTH", "AFRICA", "DIRECT", "BEHIND", "DETAIL",
		"RABBIT", "ORIGIN", "WRITER", "PERMIT", "PADDLE", "MOMENT", "SCARED", "MAINLY", "MOTION", "STRAIT",
		"SALMON", "AFRICA", "UNLESS", "TROOPS", "DINNER", "CRAFTY", "ACTUAL", "FOUGHT", "SINGLE", "PERIOD",
		"LIVING", "ARMOUR", "AUTUMN", "DEPEND", "FELLOW", "MASTER", "SISTER", "REVIEW", "RHYTHM", "BELONG",
		"TWELVE", "MAGNET", "SILENT", "ELEVEN", "EFFORT", "BREEZE", "FIERCE", "HEADED", "HOLLOW", "MONKEY",
		"LISTEN", "BEYOND", "HEAVEN", "SECOND", "PLEASE", "RIDING", "RECALL", "ASLEEP", "BOTTLE", "WEALTH",
		"SHELLS", "NODDED", "GROWTH", "AFFECT", "THOUGH", "BORDER", "RISING", "EASILY", "HANDLE", "COTTON",
		"READER", "FASTER", "SUPPER", "SPRING", "ISLAND", "PURPLE", "BESIDE", "BEFORE", "HARBOR", "AUGUST",
		"ANSWER", "SYSTEM", "MYSELF", "OBJECT", "MUSCLE", "GARDEN", "ESCAPE", "DIFFER", "COLUMN", "SYMBOL",
		"WEIGHT", "HIDDEN", "WINTER", "LARGER", "THROAT", "DANGER", "BITTER", "CHOOSE", "BURIED", "FROZEN",
		"LENGTH", "SPIDER", "MIDDAY", "LOVELY", "SELDOM", "PEOPLE", "ROCKET", "ACTIVE", "STAIRS", "WIDELY",
		"FORGOT", "AFRAID", "DOCTOR", "WONDER", "MUSSEL", "STREAM", "VESSEL", "SELECT", "VOYAGE", "MEMBER",
		"ARRIVE", "STEADY", "NEEDLE", "CAMERA", "BIGGER", "ACCEPT", "BUTTER", "APPEAR", "FRENCH", "ATTEND",
		"MENTAL", "ANYWAY", "BATTLE", "REMAIN", "SETTLE", "LESSON", "NOBODY", "PLATES", "ADVICE", "FARMER",
		"GENTLE", "GENTLY", "CHARGE", "EXPECT", "BROKEN", "LAYERS", "SILVER", "RECENT", "TRAVEL", "MINUTE",
		"FLIGHT", "HUNTER", "NEEDED", "GERMAN", "COPPER", "MIGHTY", "FIGURE", "DAMAGE", "SADDLE", "CATTLE"
	};

	private static final String[] wordsLen7 = {
		"DISEASE", "SLIPPED", "STRANGE", "ALLERGY", "CENTURY", "TREATED", "SEVERAL", "PRIVATE", "PERFECT", "BECAUSE",
		"HEADING", "UNKNOWN", "CUNNING", "ANOTHER", "REPLIED", "EQUALLY", "SERIOUS", "LIMITED", "COLLEGE", "RESPECT",
		"WHISTLE", "QUICKLY", "HISTORY", "FORWARD", "FURTHER", "HURRIED", "STUDENT", "CAREFUL", "REGULAR", "SEAWEED",
		"CURRENT", "STUDIED", "SECTION", "TONIGHT", "COMPASS", "INCLUDE", "SOCIETY", "BALANCE", "WEATHER", "LEATHER",
		"MORNING", "MACHINE", "UNHAPPY", "PRODUCT", "REFUSED", "AGAINST", "FARTHER", "USUALLY", "FACTORY", "YOUNGER",
		"EQUATOR", "GRABBED", "REQUIRE", "PROCESS", "ATTEMPT", "RUNNING", "WESTERN", "VICTORY", "RELATED", "HUSBAND",
		"PATTERN", "REPLACE", "BREATHE", "PUTTING", "CONTROL", "IMAGINE", "ARRANGE", "POPULAR", "PACIFIC", "FEATURE",
		"CAPITAL", "CAPTAIN", "PROGRAM", "BENEATH", "MISSING", "MARRIED", "PERHAPS", "CUSTOMS", "MISTAKE", "OPINION",
		"OUTLINE", "THUNDER", "WORRIED", "PICTURE", "SCIENCE", "PLANNED", "TRAFFIC", "MIXTURE", "VILLAGE", "PREPARE",
		"PACKAGE", "TYPICAL", "CLOTHES", "BALLOON", "SITTING", "COOKIES", "PRODUCE", "COMPARE", "ACCOUNT", "NATURAL",
		"SUPPOSE", "CENTRAL", "ARTICLE", "DIAGRAM", "HIGHWAY", "CONSIST", "FINALLY", "PERCENT", "OFFICER", "ADDRESS",
		"COURAGE", "WILLING", "SHELTER", "CLOSELY", "PLASTIC", "QUARTER", "CHINESE", "COMBINE", "EVENING", "TROUBLE",
		"RUSSIAN", "ANYTIME", "NERVOUS", "ANCIENT", "VESSELS", "STOMACH", "BLANKET", "FIFTEEN", "ELEMENT", "CURIOUS",
		"HEARING", "TOBACCO", "OUTSIDE", "QUIETLY", "SURFACE", "WITHOUT", "EXPLORE", "FLORIDA", "PRINTED", "INSTANT",
		"CHAPTER", "COMPLEX", "EXAMINE", "SPECIES", "PASSAGE", "PREVENT", "PROVIDE", "MEASURE", "HERSELF", "DRIVING",
		"VEHICLE", "PRESENT", "HAPPILY", "SETTING", "ANYBODY", "SHALLOW", "LEAVING", "JOURNEY", "COMPANY", "SMALLER",
		"COMMAND", "KITCHEN", "MASSAGE", "HELPFUL", "BIGGEST", "ALRIGHT", "OBSERVE", "STATION", "CLEARLY", "TIGHTLY",
		"PROBLEM", "SUGGEST", "EXACTLY", "IMPROVE", "BUTTONS", "SHORTER", "HALFWAY", "BUFFALO", "LARGEST", "BATTERY",
		"FOREIGN", "BROTHER", "BERRIES", "CUTTING", "BLADDER", "BRITISH", "CONTAIN", "LIBRARY", "GERMANY", "STEPPED",
		"EARLIER", "AVERAGE", "SOMEHOW", "EXCITED", "SHAKING", "ENGLAND", "RAPIDLY", "AMERICA", "NUMERAL", "WETLAND",
		"GRAVITY", "WELCOME", "VISITOR", "CORRECT", "GENERAL", "CITIZEN", "GREATLY", "TEACHER", "WARRIOR", "WRITING",
		"SUCCESS", "HIGHEST", "BEDROOM", "MANAGED", "PURPOSE", "VARIETY", "COLLECT", "SIMILAR", "SERVICE", "WHETHER",
		"DISCUSS", "DROPPED", "CLIMATE", "MISSION", "SUPPORT", "DISTANT", "WRITTEN", "ALREADY", "OCTOBER", "REALIZE",
		"DEVELOP", "RECEIVE", "GREATER", "VARIOUS", "WRAPPED", "SUBJECT"
	};

	private static final String[] wordsLen8 = {
		"MEDICINE", "SCISSORS", "POSITION", "WHEREVER", "TROPICAL", "FAVORITE", "ELEPHANT", "PRACTICE", "TRIANGLE", "POWERFUL",
		"PREVIOUS", "EXCHANGE", "NEIGHBOR", "PROPERTY", "RAILROAD", "THOUSAND", "OFFICIAL", "HANDSOME", "PROGRESS", "QUESTION",
		"SUNLIGHT", "STRONGER", "SIMPLEST", "FRIENDLY", "FAMILIAR", "SYLLABLE", "FASTENED", "IDENTITY", "ANYTHING", "FOOTBALL",
		"DIVISION", "GASOLINE", "PLANNING", "PROPERLY", "STANDARD", "BATHROOM", "VALUABLE", "AUDIENCE", "PROBABLY", "PRESSURE",
		"ACCURATE", "ORDINARY", "EVERYONE", "BECOMING", "ENTIRELY", "MILITARY", "TOMORROW", "ADDITION", "ATLANTIC", "SOMEBODY",
		"MATERIAL", "SENTENCE", "CHEMICAL", "MIDNIGHT", "DISCOVER", "MOUNTAIN", "ENGINEER", "NATIONAL", "CONGRESS", "AIRPLANE",
		"MINERALS", "SOLUTION", "YOURSELF", "INSTANCE", "SOMETIME", "WHENEVER", "CONSIDER", "AMERICAN", "BUSINESS", "FUNCTION",
		"PARALLEL", "CHANGING", "ATTACHED", "INVOLVED", "INTERIOR", "INTEREST", "REMEMBER", "FEATHERS", "EARRINGS", "EXERCISE",
		"RESEARCH", "POSSIBLY", "RECENTLY", "POSSIBLE", "MOVEMENT", "EYEBROWS", "POSITIVE", "SUDDENLY", "BIRTHDAY", "GREATEST",
		"WHATEVER", "INCREASE", "OLDWOMAN", "DARKNESS", "FIGHTING", "DECLARED", "ORIGINAL", "HOSPITAL", "SOUTHERN", "CAPTURED",
		"FLOATING", "DAUGHTER", "CLOTHING", "PLEASURE", "EVIDENCE", "SHOULDER", "BASEBALL", "INVENTED", "PROMISED", "FRIGHTEN",
		"SMALLEST", "TERRIBLE", "STUDYING", "STRANGER", "PHYSICAL", "CREATURE", "COMPOSED", "DESCRIBE", "LOCATION", "STRENGTH",
		"DIRECTLY", "NORTHERN", "ACTUALLY", "FOREHEAD", "ALPHABET", "ANYWHERE", "DISTANCE", "ACTIVITY", "NEGATIVE", "AIRPLANE",
		"STRUGGLE", "ACCIDENT", "SURPRISE", "SLIGHTLY", "BEHAVIOR", "PLEASANT", "FREQUENT", "ACTUALLY", "SATURDAY", "COMPLETE",
		"UNIVERSE", "POTATOES", "OPPOSITE", "COMPOUND", "SETTLERS", "GRANDSON", "STRAIGHT", "INDICATE", "INDUSTRY"
	};

	private static final String[] wordsLen9 = {
		"SITUATION", "EDUCATION", "DISAPPEAR", "AVAILABLE", "CLASSROOM", "ADJECTIVE", "RELIGIOUS", "EVERYBODY", "INTESTINE",
		 "BREATHING", "OPERATION", "PRACTICAL", "POLICEMAN", "DISCOVERY", "YESTERDAY", "FURNITURE", "CONDITION", "WHISPERED",
		 "INFLUENCE", "COMMUNITY", "CONCERNED", "NATURALLY", "EXCLAIMED", "ACCORDING", "PARTICLES", "NECESSARY", "ATTENTION",
		 "BREAKFAST", "AUSTRALIA", "DIFFICULT", "SATISFIED", "ESSENTIAL", "WONDERFUL", "ANNOUNCED", "ORGANIZED", "INCLUDING",
		 "AUSTRALIA", "APARTMENT", "SUBSTANCE", "VEGETABLE", "CONNECTED", "EXCELLENT", "AFTERNOON", "PRINCIPAL", "GENERALLY",
		 "PRINCIPLE", "ESTABLISH", "TELEPHONE", "MACHINERY", "CHARACTER", "SELECTION", "PRESIDENT", "ADVENTURE", "OURSELVES",
		 "FIREPLACE", "DIRECTION", "BEAUTIFUL", "REPRESENT", "AFTERNOON", "THEREFORE", "FORBIDDEN", "APARTMENT", "PARAGRAPH",
		 "CONSONANT", "PERFECTLY", "GRADUALLY", "CONTINENT", "POLITICAL", "FORGOTTEN", "DANGEROUS", "NEWSPAPER", "ADJECTIVE",
		 "STRUCTURE", "CONTINUED", "SOMEWHERE"
	};

	/**
	 * Shared generator. seededRandom reseeds it, which restarts its sequence for every other user
	 * of this field.
	 */
	public static final Random random = new Random();
	/**
	 * Column and row of the cell most recently found by findMismatch.
	 */
	private static final int[] lastCell = new int[2];

	/**
	 * Copies the tile state from one cell to another.
	 */	
	public static void copyCell(SwipeGameState source, SwipeGameState target)
	{
		// Only the visible stage is copied; stepB, cellState and the other fields of target keep
		// their values.
		target.stepA.set(source.stepA.symbol, source.stepA.count, source.stepA.flagged);
	}

	/**
	 * Displays target panel with requirements.
	 */	
	public static void sendWord(LevelStats stats, String[] lines)
	{
    	// Positions follow the stored level row: 23 is the word length, 25 the index within that
    	// length, 26 the moves, 16 the power type, 13 and 14 the slot flag and slot mode.
    	int lineIndex = Integer.parseInt(lines[23]);
		int wordIndex = Integer.parseInt(lines[25]);
		String targetWord = getWord(lineIndex, wordIndex);
    	GameScreen.drawTargetPanel(4, 0, Integer.parseInt(lines[26]), Integer.parseInt(lines[16]), Integer.parseInt(lines[13]), Integer.parseInt(lines[14]), targetWord);
	}

	/**
	 * Draws the letters of the target word with a bobbing offset.
	 */	
	public static void drawFlyingLetters()
	{
		// Each word letter bobs: its tween gives an angle from 0 to 180, and sine times 8 lifts it
		// by 0 to 8 units; at 90 degrees the lift is the full 8. Found letters are yellow, the
		// rest gray.
		for (int i = 0; i < tileCount; i++)
		{
			float f1 = animators.get(i).tweenByTypeRealtime(500, 1, 0, 180, 1, 4);
			f1 = ((float)Math.sin(Math.toRadians(f1))) * 8f;

			if (tiles[i].found)
			{
				FontStyles.alfaBlank.drawDoubleRow(5, String.valueOf(tiles[i].letter), tiles[i].x, tiles[i].y - f1, 50f, 50f, letterScale, -2f, Color.rgb(253, 238, 95), 255f, 2);
			}
			else
			{
				FontStyles.alfaBlank.drawDoubleRow(5, String.valueOf(tiles[i].letter), tiles[i].x, tiles[i].y - f1, 50f, 50f, letterScale, -2f, Color.GRAY, 255f, 2);
			}
		}
	}

	/**
	 * Animate letters flying to target.
	 */	
	public static void updateFlyingLetters()
	{
		// Frame gap scaled into a step factor; a gap of 125 gives f1 = 1, so progress grows by 0.1
		// and a flight takes ten such frames. Scaling by the gap keeps flight speed independent of
		// frame rate.
		float f1 = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) * 0.008f;
		boolean hasFalling = false;

		int slot = 0;
		while (slot < tiles.length)
		{
			// Spare slots carry letters the word did not need. They arc over and end at their
			// start x with y 480 instead of on the word bar.
			if (slot >= tileCount)
			{
				if (tiles[slot].flying)
				{
					// Later spare slots get a lower middle control point: 30 per slot past the
					// word, capped at 100. Slot tileCount+2 gives 60, so the y is 180; from
					// tileCount+4 on it stays at 140.
					int i2 = slot - tileCount;
					i2 *= 30;
					if (i2 > 100)
					{
						i2 = 100;
					}

					PointF point = Board.cubicBezier(tiles[slot].progress, tiles[slot].startX, tiles[slot].startY, 160, 260, 160, 240 - i2, tiles[slot].startX,  480);
					FontStyles.alfaBlank.drawDoubleRow(5, String.valueOf(tiles[slot].letter), point.x, point.y, 32f, 32f, 0.6f, -2f, -1, 255f, 0);
					tiles[slot].progress += 0.1f * f1;
					// wobble rises during the first half of the flight and falls during the
					// second, returning toward its start value.
					if (tiles[slot].progress < 0.5f)
					{
						tiles[slot].wobble += 10f * f1;
					}
					else
					{
						tiles[slot].wobble -= 10f * f1;
					}

					if (tiles[slot].progress >= 1f)
					{
						// The spare slot becomes free for reuse by placeLetters; found stays
						// false, so it never counts toward completion.
						tiles[slot].flying = false;
					}

					hasFalling = true;
				}
			}
			else
			{
				if (tiles[slot].flying)
				{
					// A word slot flies from the board cell to its own bar position, with a middle
					// control point at y 220.
					PointF point = Board.cubicBezier(tiles[slot].progress, tiles[slot].startX, tiles[slot].startY, 160, 260, 160, 220, tiles[slot].x, tiles[slot].y);
					FontStyles.alfaBlank.drawDoubleRow(5, String.valueOf(tiles[slot].letter), point.x, point.y, 50f, 50f, letterScale, -2f, Color.rgb(253, 238, 95), 255f, 2);
					tiles[slot].progress += 0.1f * f1;
					if (tiles[slot].progress < 0.5f)
					{
						tiles[slot].wobble += 10f * f1;
					}
					else
					{
						tiles[slot].wobble -= 10f * f1;
					}

					if (tiles[slot].progress >= 1f)
					{
						// On arrival the letter counts as found, and its tween restarts so the
						// bobbing begins from zero.
						tiles[slot].flying = false;
						tiles[slot].found = true;
						animators.get(slot).resetState();
					}

					hasFalling = true;
				}
			}

			slot++;
		}

		// animating is cleared only on a frame with no slot in flight, which releases updateState.
		if (hasFalling == false)
		{
			animating = false;
		}
	}

	/**
	 * Draws the paper tile under an occupied cell.
	 */	
	public static void drawPaperTile(int col, int row)
	{
		if (Board.cells[col][row].occupied)
		{
            // The first index maps to y (boardY + col * cellHeight) and the second to x, so col
            // here runs down the board.
            SpriteRenderer.drawFrameRotated(-1770283475, "paper_tile.png", false,
            		Board.boardX + (row * Board.cellWidth), Board.boardY + (col * Board.cellHeight), Board.cellWidth, Board.cellHeight,
            		0, 0, 1, 1, 0, 0f);
		}
	}

	/**
	 * Renders letter cells on the board with their counters.
	 */	
	public static void drawCells()
	{
		for (int col = 0; col < 9; col++)
		{
			for (int row = 0; row < 9; row++)
			{
				// In GameMode, highlighted cells stay blank while hints are off.
				if (GameMode.enabled && Board.cells[col][row].highlighted && !Board.showHints)
				{
					continue;
				}

				// Type 13 is set by revealCell. Hidden or locked cells, and cells whose letter is
				// still pending in stepB, are not drawn.
				if (Board.cells[col][row].playable && Board.cells[col][row].type == 13 && !Board.cells[col][row].hidden && !Board.cells[col][row].locked)
				{
					drawCell(col, row, Board.cells[col][row].stepA.symbol, Board.cells[col][row].stepA.count);
				}
			}
		}
	}

	/**
	 * Draws a cell's letter and its countdown.
	 */	
	public static void drawCell(int col, int row, char letter, int count)
	{
		FontStyles.alfaBlank.drawDoubleRow(5, "" + letter, Board.cells[col][row].cellX, Board.cells[col][row].cellY, 32f, 32f, 0.6f, -2f, -1, 255f, 0);
		// Countdowns of 3 or less are drawn in red; higher ones use -1, which as an Android color
		// int is opaque white.
		if (count <= 3)
		{
			FontStyles.alfaBlank.drawDoubleRow(5, "" + count, Board.cells[col][row].cellX + (Board.cellWidth * 0.35f), Board.cells[col][row].cellY + (Board.cellHeight * 0.30f), 32f, 32f, 0.4f, -2f, Color.rgb(253, 0, 64), 255f, 0);
		}
		else
		{
			FontStyles.alfaBlank.drawDoubleRow(5, "" + count, Board.cells[col][row].cellX + (Board.cellWidth * 0.35f), Board.cells[col][row].cellY + (Board.cellHeight * 0.30f), 32f, 32f, 0.4f, -2f, -1, 255f, 0);
		}
	}

	/**
	 * Populates the board with initial letter cells at random locations
	 * from the level string.
	 */	
	public static void fillBoard()
	{
		// GameMode uses fixed pending letters S, U and M with countdown 4. loadLevel pairs this
		// with tileCount 3 and wordIndex 0, which select "SUM" from the 3-letter list.
		if (GameMode.enabled)
		{
			Board.cells[5][3].occupied = true;
			Board.cells[5][3].stepB.set('S', 4, false);
    		Board.cells[5][3].cellState = 2;
			
			Board.cells[4][5].occupied = true;
			Board.cells[4][5].stepB.set('U', 4, false);
    		Board.cells[4][5].cellState = 2;

			Board.cells[5][6].occupied = true;
			Board.cells[5][6].stepB.set('M', 4, false);
    		Board.cells[5][6].cellState = 2;
		}
		else
		{
			// Room for 162 coordinate pairs. The layout string alternates first and second cell
			// index separated by '-', so "2-3-4-5" yields pairs (2,3) and (4,5). It must hold an
			// even number of numbers.
			int[][] coordinates = new int[162][2];
			String levelStr = Board.levelStrings.get(Board.layoutIndex - 1);
			String[] levelCols = levelStr.split("-");
			// The board is filled to 18 percent of Board.letterTileCount, truncated; 50 gives 9
			// letters.
			int targetTileCount = (int)(Board.letterTileCount * 0.18f);
	
			int idx = 0;
			while (idx < levelCols.length)
			{
				coordinates[idx / 2][0] = Integer.parseInt(levelCols[idx]);
				coordinates[idx / 2][1] = Integer.parseInt(levelCols[idx + 1]);
				idx += 2;
			}
			
			// Local count that shadows the field. It starts as the number of playable cells that
			// already hold a visible or pending letter, so a refill only tops the board up.
			int tileCount = 0;
			int attempts = 0;
			int col = 0;
			while (col < 9)
			{
				int row = 0;
				while (row < 9)
				{
					if (Board.cells[col][row].playable)
					{
						if (Board.cells[col][row].stepA.symbol != ' ' || Board.cells[col][row].occupied)
						{
							tileCount++;
						}
					}
	
					row++;
				}
	
				col++;
			}
	
			boolean filled = false;
			attempts = 0;
	
			// Random placement over the layout pairs: up to 201 tries, each picking a pair by
			// randomInt(15000) modulo the pair count. A try lands only on a playable, empty,
			// unblocked cell.
			while (filled == false && attempts <= 200 && tileCount < targetTileCount)
			{
				idx = Board.randomInt(15000);
				idx = idx % (levelCols.length / 2);
				col = coordinates[idx][0];
				int row = coordinates[idx][1];
				attempts += 1;
				if (Board.cells[col][row].playable && !Board.cells[col][row].occupied && Board.cells[col][row].stepA.symbol == ' ')
				{
					if (!Board.cells[col][row].blocked)
					{
						Board.cells[col][row].occupied = true;
						fillCell(targetTileCount, col, row);
						tileCount++;
						if (tileCount >= targetTileCount)
						{
							filled = true;
						}
					}
				}
			}
	
			// Runs only when the random tries ran out. It walks the pairs in layout order and
			// fills free cells until the target count is reached or the list ends.
			if (attempts > 200 && tileCount < targetTileCount)
			{
				for (int n = 0; n < levelCols.length / 2; n++)
				{
					int[] i = coordinates[n];
					col = i[0];
					int row = i[1];
					if (Board.cells[col][row].playable && !Board.cells[col][row].occupied && Board.cells[col][row].stepA.symbol == ' ')
					{
						if (!Board.cells[col][row].blocked)
						{
							Board.cells[col][row].occupied = true;
							fillCell(targetTileCount, col, row);
							tileCount++;
							if (tileCount >= targetTileCount)
							{
								break;
							}
						}
					}
				}
			}
		}

		// The result is not used here; the call refreshes lastCell from the new board before the
		// board is refreshed and saved.
		findMismatch();
		Board.refreshCells();
		Board.saveProgress();
	}

	/**
	 * Looks for a cell holding a letter of the target word that is not found yet
	 * and remembers its position.
	 */	
	private static boolean findMismatch()
	{
		// Scans the board with the first index outer and stops at the first playable, non-empty
		// cell whose letter matches a word tile that is not yet found. It returns false when there
		// is no such cell, which includes tileCount 0.
		for (int col = 0; col < 9; col++)
		{
			for (int row = 0; row < 9; row++)
			{
				if (Board.cells[col][row].playable)
				{
					if (Board.cells[col][row].cellState != 0)
					{
						char letter;
						// cellState 2 means the letter is still pending in stepB; any other
						// non-zero state reads the visible stepA.
						if (Board.cells[col][row].cellState == 2)
						{
        					letter = Board.cells[col][row].stepB.symbol;
						}
						else
						{
        					letter = Board.cells[col][row].stepA.symbol;
						}

						for (int tile = 0; tile < tileCount; tile++)
						{
							if (tiles[tile].letter == letter)
							{
								if (tiles[tile].found == false)
								{
									lastCell[0] = col;
									lastCell[1] = row;
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Picks a letter for a new cell: from the word's remaining letters (with
	 * decoyChance percent an already collected one), or any letter A-Z.
	 */	
	private static char pickLetter(boolean fromPool)
	{
		// With fromPool, a still needed letter is usual; without it, any of A to Z is equally
		// likely.
		if (fromPool)
		{
			char letter;
			if (letterPool.isEmpty() == false)
			{
				int idx = Board.randomInt(letterPool.size());
				letter = Character.valueOf(letterPool.get(idx));
				// Remainders 0 through decoyChance pass, so decoyChance 20 accepts 21 of the 100
				// remainders. A decoy is possible only after at least one letter has been
				// collected.
				if (!bonusLetters.isEmpty() && Board.randomInt(30000) % 100 <= decoyChance)
				{
					idx = Board.randomInt(bonusLetters.size());
					letter = Character.valueOf(bonusLetters.get(idx));
				}
			}
			else
			{
				// Once every word letter has been sent, any letter of the word is chosen, repeats
				// included.
				int idx = Board.randomInt(allLetters.size());
				letter = Character.valueOf(allLetters.get(idx));
			}

			return letter;
		}
		else
		{
			shuffleBuffer.clear();
			char c = 'A';
			for (int i = 0; i < 26; i++)
			{
				shuffleBuffer.add(i, c);
				c += 1;
			}

			return shuffleBuffer.get(Board.randomInt(shuffleBuffer.size()));
		}
	}

	/**
	 * Returns the word of the given length at the given index.
	 */	
	public static String getWord(int lineIndex, int wordIndex)
	{
		// lineIndex is the word length. Lengths outside 3 to 9 give an empty string, and an index
		// past the list end throws.
		switch (lineIndex)
		{
		case 3:
			return wordsLen3[wordIndex];
		case 4:
			return wordsLen4[wordIndex];
		case 5:
			return wordsLen5[wordIndex];
		case 6:
			return wordsLen6[wordIndex];
		case 7:
			return wordsLen7[wordIndex];
		case 8:
			return wordsLen8[wordIndex];
		case 9:
			return wordsLen9[wordIndex];
		}
		
		return "";
	}

	/**
	 * Picks a random letter of the target word that has not been found yet.
	 */	
	private static char pickMissingLetter()
	{
		// Redraws word letters at random until one matches a tile that is not yet found. For "BOB"
		// with only the first B found, a drawn B still succeeds through the second B tile.
		boolean searching = true;
		char letter;
		do
		{
			letter = allLetters.get(Board.randomInt(allLetters.size()));
			for (int tile = 0; tile < tileCount; tile++)
			{
				if (tiles[tile].letter == letter && !tiles[tile].found)
				{
					searching = false;
					break;
				}
			}
		}
		while (searching);

		return letter;
	}

	/**
	 * Returns the share of found letters in percent.
	 */	
	public static int getFoundPercent()
	{
		int found = 0;
		for (int tile = 0; tile < tileCount; tile++)
		{
			if (tiles[tile].found)
			{
				found++;
			}
		}

		// Integer division truncates: 2 of 3 found gives 66. tileCount must be positive, so this
		// is meant for use after loadLevel.
		return found * 100 / tileCount;
	}

	/**
	 * Takes the letter from each column's marked cell and starts its flight
	 * to the word bar.
	 */	
	private static boolean placeLetters()
	{
		// Board.columnRows[col] names the marked cell in each column, addressed as
		// cells[columnRows[col]][col]. Columns with a value outside 0 to 8 are skipped.
		boolean hasPlaced = false;

		for (int col = 0; col < 9; col++)
		{
			if (Board.columnRows[col] >= 0 && Board.columnRows[col] < 9)
			{
				// Only a cell with a visible letter is taken; a cell with only a pending letter is
				// ignored.
				if (Board.cells[Board.columnRows[col]][col].stepA.symbol != ' ')
				{
					int i = 0;
					while (i < tiles.length)
					{
						// Word slots are tried first. The first tile with this letter that is
						// neither found nor flying takes the flight, so for "PAPA" two A cells in
						// one pass go to tiles 1 and 3.
						if (i < tileCount)
						{
							char c = allLetters.get(i);
							if (c == Board.cells[Board.columnRows[col]][col].stepA.symbol)
							{
								if (tiles[i].found == false)
								{
									if (tiles[i].flying == false)
									{
										// Moves one copy of the letter from the pool to
										// bonusLetters, which lowers its chance in pickLetter and
										// enables it as a decoy.
										for (int j = 0; j < letterPool.size(); j++)
										{
											if (c == letterPool.get(j))
											{
												letterPool.remove(j);
												bonusLetters.add(c);
												break;
											}
										}
	
										tiles[i].flying = true;
										tiles[i].startX = Board.cells[Board.columnRows[col]][col].cellX;
										tiles[i].startY = Board.cells[Board.columnRows[col]][col].cellY;
										tiles[i].progress = 0f;
										animating = true;
										break;
									}
								}
							}

							i++;
							continue;
						}

						// No word slot matched, so the letter goes to the first free spare slot at
						// or above tileCount. If all slots are busy the letter is dropped without
						// a flight, but the cell is still cleared below.
						if (tiles[i].flying)
						{
							i++;
							continue;
						}

						tiles[i].letter = Board.cells[Board.columnRows[col]][col].stepA.symbol;
						tiles[i].flying = true;
						tiles[i].startX = Board.cells[Board.columnRows[col]][col].cellX;
						tiles[i].startY = Board.cells[Board.columnRows[col]][col].cellY;
						tiles[i].progress = 0f;
						animating = true;
						break;
					}

					// The cell is emptied whatever happened to its letter. occupied stays true
					// while a pending letter waits in stepB, so fillBoard and revealCell still see
					// it.
					Board.cells[Board.columnRows[col]][col].type = -1;
					Board.cells[Board.columnRows[col]][col].justCleared = true;
					Board.cells[Board.columnRows[col]][col].stepA.set(' ', 0, false);
					
					if (Board.cells[Board.columnRows[col]][col].stepB.symbol == ' ')
					{
						Board.cells[Board.columnRows[col]][col].occupied = false;
					}
					
					Board.cells[Board.columnRows[col]][col].moveIndex = -1;
					hasPlaced = true;
				}
			}
		}

		return hasPlaced;
	}

	/**
	 * Detects victory word completion.
	 */	
	public static boolean allWordsSolved()
	{
		for (int tile = 0; tile < tileCount; tile++)
		{
			if (!tiles[tile].found)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Sends collected letters to the word bar; otherwise counts down the
	 * letters on the board and clears expired ones. Returns true if the
	 * board changed.
	 */
	public static boolean tickTimers()
	{
		// Collecting has priority: a tick that sends any letter does no countdown.
		if (placeLetters() == true)
		{
			Board.checkState();
			return true;
		}

		boolean expired = false;
		for (int col = 0; col < 9; col++)
		{
			for (int row = 0; row < 9; row++)
			{
				// Letters revealed since the last tick are skipped once through their flag. The
				// expiry check runs even when countdownActive is false, so a count already at 0
				// clears without a decrement.
				if (Board.cells[col][row].stepA.symbol != ' ' && !Board.cells[col][row].stepA.flagged)
				{
					if (countdownActive)
					{
						Board.cells[col][row].stepA.count--;
					}

					if (Board.cells[col][row].stepA.count <= 0)
					{
						Board.cells[col][row].type = -1;
						Board.cells[col][row].justCleared = true;
						Board.cells[col][row].stepA.set(' ', 0, false);
						// An expired letter with a pending successor leaves cellState 2 for
						// findMismatch to read; otherwise the cell returns to state 0.
						if (Board.cells[col][row].stepB.symbol != ' ')
						{
							Board.cells[col][row].cellState = 2;
						}
						else
						{
							Board.cells[col][row].cellState = 0;
						}

						expired = true;
					}
				}

				if (Board.cells[col][row].stepA.flagged)
				{
					Board.cells[col][row].stepA.flagged = false;
				}
			}
		}

		// Each countdown request is used up by one pass, whether or not anything expired.
		countdownActive = false;
		if (expired == true)
		{
			Board.checkState();
			return true;
		}

		return false;
	}

	/**
	 * Activates every occupied playable cell once the word is complete.
	 */	
	public static void lockFilledCells()
	{
		// Called once by updateState when the word is complete; every playable cell that still
		// holds a pending letter goes through Board.activateCell.
		pendingReveal = false;

		for (int col = 0; col < 9; col++)
		{
			for (int row = 0; row < 9; row++)
			{				
				if (Board.cells[col][row].playable && Board.cells[col][row].occupied)
				{
					Board.activateCell(col, row);						
				}
			}
		}
	}

	/**
	 * Puts a letter with a random countdown into the given cell.
	 */	
	private static void fillCell(int maxCells, int col, int row)
	{
		// randVal decides between pool and alphabet at a 50 percent threshold. The countdown is
		// randomInt(5) + 4, so a draw of 2 gives 6 ticks.
		int randVal = Board.randomInt(10000) % 100;
		int letterCount = Board.randomInt(5) + 4;
		char letter;

		// findMismatch also sees cells filled earlier in the same fillBoard pass, because they
		// already carry cellState 2. On an empty board the first filled cell therefore gets a
		// needed letter from pickMissingLetter; later cells then mix pool letters and random ones.
		if (findMismatch() == true)
		{
			if (randVal >= 50)
			{
				letter = pickLetter(true);
			}
			else
			{
				letter = pickLetter(false);
			}
		}
		else
		{
			letter = pickMissingLetter();
		}

		// The letter waits in the pending stage until revealCell shows it.
		Board.cells[col][row].stepB.set(letter, letterCount, false);
		Board.cells[col][row].cellState = 2;
	}

	/**
	 * Loads the selected level: picks the word, lays out its letters
	 * and fills the board.
	 */	
    public void loadLevel()
    {
    	// Order matters: the tween list is cleared before new tweens are added below,
    	// Board.resetBoard runs before fillBoard, and tileCount and wordIndex must be set before
    	// getWord.
    	int modeIndex = MapRenderer.getSelectedMode();
    	String[] lines = GameProgress.getPointsArray(modeIndex, true);
    	animators.clear();
        loader.loadLevel(modeIndex, lines);
		setDecoyChance(modeIndex);
		countdownActive = false;
		levelFinished = false;
		animating = false;
		wordIndex = -1;

        Board.movesLeft = Integer.parseInt(lines[26]);
		Board.totalMoves = Integer.parseInt(lines[26]);
		Board.layoutIndex = Integer.parseInt(lines[15]);
        Board.resetBoard();
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        LevelPowerManager.powerType = Integer.parseInt(lines[16]);
        Slot.mode = -1;
        Slot.running = false;
        
        // The slot is enabled only when position 13 equals 1; otherwise it stays off with mode -1.
        if (Integer.parseInt(lines[13]) == 1)
        {
        	Slot.running = true;
        	Slot.mode = Integer.parseInt(lines[14]);
        	Slot.setLevel(Integer.parseInt(lines[13]), Integer.parseInt(lines[14]));
        }

        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled)
        {
        	GameMode.modeIndex = 0;
        	GameMode.setMode(0);
        	tileCount = 3;
        	wordIndex = 0;
        }
        else
        {
	        // tileCount doubles as the word length here, so position 23 both selects the word list
	        // and sizes the word bar.
	        tileCount = Integer.parseInt(lines[23]);
	        wordIndex = Integer.parseInt(lines[25]);
        }

        currentWord = getWord(tileCount, wordIndex);

        allLetters.clear();
        bonusLetters.clear();
    	letterPool.clear();

    	// Width fitting. Spacing starts at 4 and drops by 1 each pass, giving 3, 2 and 1 at scale
    	// 0.55. From the fourth pass spacing stays 0 and the scale drops by 0.01 per pass (0.54,
    	// 0.53, ...) until the measured text plus gaps is under 115.
    	letterScale = 0.55f;
    	char[] letters = currentWord.toCharArray();
    	float fSpacing = 4f;
    	float totalWidth = 0f;

    	// Shrink spacing first, then the scale, until the word fits
    	while (true)
    	{
    		fSpacing -= 1f;
    		if (fSpacing <= 0f)
    		{
    			fSpacing = 0f;
    			letterScale -= 0.01f;
    		}

    		totalWidth = FontStyles.alfaBlank.measureWidth(currentWord, letterScale, -2f, 2) + ((tileCount - 1) * fSpacing);
        	if (totalWidth < 115)
        	{
        		break;
        	}
    	};

    	// Centers the word on x 130: a total width of 100 gives startX 80, so the word spans about
    	// 80 to 180.
    	float startX = 130 - (totalWidth / 2f);
    	float currentX = 0f;
        for (int i = 0; i < tileCount; i++)
		{
        	// Each word slot is reset and placed left to right. Its x advances by the letter's own
        	// measured width plus the chosen spacing, and every tile sits at y 14.
        	tiles[i].release();
        	tiles[i].found = false;
        	tiles[i].letter = letters[i];
        	tiles[i].flying = false;
			tiles[i].x = startX + currentX;
        	tiles[i].y = 14;
        	
			// allLetters, letterPool, animators and tiles share index order, which placeLetters
			// and the drawing code rely on.
			allLetters.add(i, Character.valueOf(letters[i]));
			letterPool.add(i, Character.valueOf(letters[i]));
			animators.add(new Tween());
        	currentX += FontStyles.alfaBlank.measureWidth(String.valueOf(letters[i]), letterScale, -2f, 2) + fSpacing;
		}

        fillBoard();
        pendingReveal = false;
    }

    public void updateState()
    {
    	// processed is true when every word tile is found.
    	boolean processed = allWordsSolved();
    	if (Board.hintCount > 0)
    	{
    		// With hints left, a complete word on an idle board with no flights finishes the level
    		// once (lockFilledCells) and sets levelMode 1 while the reward is unclaimed. Otherwise
    		// levelMode is held at 0.
    		if (processed && Board.isIdle() && !animating)
    		{
    			if (levelFinished == false)
    			{
    				lockFilledCells();
    				levelFinished = true;
    			}
    			
    			if (!Board.rewardClaimed && levelFinished)
    			{
    				Board.levelMode = 1;
    			}
    		}
    		else
    		{
    			Board.levelMode = 0;
    		}
    	}
    	
    	// Nothing more is decided while moves remain and Board reports a group of size 2.
    	if (Board.movesLeft > 0 && Board.hasGroupOfSize(2))
    	{
    		return;
    	}

    	if (processed == false && Board.isIdle() && !animating)
    	{
    		// An incomplete word on an idle board with neither a claimed reward nor a finished
    		// level sets hintCount 0 and levelMode 2. A finished level with an unclaimed reward
    		// raises event 7 instead.
    		if (Board.rewardClaimed || levelFinished)
    		{
    			if (!Board.rewardClaimed && levelFinished)
    			{
    				Board.triggerEvent(7);
    			}
    		}
    		else
    		{
        		Board.hintCount = 0;
    			Board.levelMode = 2;
    		}
    	}
    }

	/**
	 * Builds the level string for the given level, with the word index
	 * derived from the entry's point id.
	 */	
    public String encodeLevel(int levelNum, LevelStats levelData)
    {
        // Reads the default row for mode 4. The row is handled from position 13 onward, in the
        // layout described in loadLevelFile.
        String[] lines = GameProgress.getDefaultLevelPoints(4, levelNum);
        boolean hasSlot = false;
        hasSlot = Integer.parseInt(lines[13]) >= 1;
    	Integer.parseInt(lines[14]);
    	levelData.bonusEnabled = hasSlot;
    	int target = Integer.parseInt(lines[26]);
    	int wordLength = Integer.parseInt(lines[23]);
    	Integer.parseInt(lines[25]);

    	// The word index comes from the level id instead of the stored position 25. The same id
    	// always gives the same index: a draw of 1234 with a list of 300 words gives 34. The word
    	// length must be 3 to 9, since getListSize returns 0 otherwise.
    	int modIndex = getListSize(wordLength);
        int baseVal = seededRandom(levelData.levelId);
        baseVal = baseVal % modIndex;
        baseVal = baseVal % modIndex;
       
        levelData.target = target;
        levelData.stars = 0;
        levelData.wordCount = wordLength;
        levelData.wordIndex = baseVal;
        levelData.progress = 0;
    	
        StringBuilder sb = new StringBuilder();
        // Rebuilds positions 13 to the end joined by '~', with position 25 replaced by the derived
        // index and no '~' after the last field.
        for (int i = 13; i < lines.length; i++)
        {
            if (i < lines.length - 1)
            {
                if (i == 25)
                {
                    sb.append("").append(baseVal).append("~");
                }
                else
                {
                    sb.append("").append(lines[i]).append("~");
                }
            }
            else
            {
            	sb.append("").append(lines[i]);
            }
        }

        return sb.toString();
    }

	/**
	 * Returns the number of words of the given length.
	 */	
    private static int getListSize(int option)
    {
        // Lengths outside 3 to 9 give 0.
        switch (option)
        {
    	case 3:
            return wordsLen3.length;
    	case 4:
            return wordsLen4.length;
    	case 5:
            return wordsLen5.length;
    	case 6:
            return wordsLen6.length;
    	case 7:
            return wordsLen7.length;
    	case 8:
            return wordsLen8.length;
    	case 9:
            return wordsLen9.length;
        }
        
        return 0;
    }

	/**
	 * Returns a non-negative pseudo-random number below 10000 for the given seed.
	 */	
    public int seededRandom(int seed)
    {
    	// Reseeding makes the result depend only on seed: nextInt(10000) is then deterministic and
    	// lies in 0 to 9999.
    	random.setSeed(seed);
    	int idx = random.nextInt(10000);
        if (idx < 0)
        {
            idx = -idx;
        }

        return idx;
    }

	/**
	 * Serializes a level's data; for a non-zero index also resets that
	 * entry's stats to the level's values.
	 */	
    public String exportLevel(int index, int level)
    {
        // Joins 18 fields of the 1-based level with '~', from slotEnabled to rewardC. Appended to
        // the 13 leading fields built in loadLevelFile, these land at positions 13 to 30.
        String data = levels[level-1].slotEnabled + "~" +
                levels[level-1].slotMode + "~" +
                levels[level-1].rows + "~" +
                levels[level-1].powerType + "~" +
                levels[level-1].letterCounts[0] + "~" +
                levels[level-1].letterCounts[1] + "~" +
                levels[level-1].letterCounts[2] + "~" +
                levels[level-1].letterCounts[3] + "~" +
                levels[level-1].letterCounts[4] + "~" +
                levels[level-1].letterCounts[5] + "~" +
                levels[level-1].wordLengthType + "~" +
                levels[level-1].extraCount + "~" +
                levels[level-1].indexInType + "~" +
                levels[level-1].moves + "~" +
                levels[level-1].gridSize + "~" +
                levels[level-1].levelNumber + "~" +
                levels[level-1].rewardB + "~" +
                levels[level-1].rewardC;

        // Index 0 only serializes. A non-zero index also overwrites that entry's stats with the
        // level's moves, word length and word index, and zeroes its stars and progress.
        if (index != 0)
        {
        	LevelStats data2 = GameProgress.getEntry(index);
        	data2.target = levels[level-1].moves;
            data2.stars = 0; 
            data2.wordCount = levels[level-1].wordLengthType; 
            data2.wordIndex = levels[level-1].indexInType;
            data2.progress = 0;
            GameProgress.putLevel(index, data2);
        }

        return data;
    }

    public void init(Context context)
    {
        // Must run before loadLevel, which uses tiles, and before exportLevel, which reads levels.
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++)
        {
            levels[i] = new LevelData();
        }

        for (int col = 0; col < 9; col++)
        {
            for (int row = 0; row < 9; row++)
            {
                grid[col][row] = new Counter();
            }
        }

        for (int i = 0; i < tiles.length; i++)
		{
        	tiles[i] = new LetterTile();
		}

        loadLevelFile(context);
    }

    public void loadLevelFile(Context context)
    {
        AssetManager assets = context.getAssets();
        BufferedReader reader;
        InputStream stream;
        InputStreamReader inputReader;

        // Per-length counters for lengths 3 to 9 at index length minus 3. They give each level its
        // index within its word list and are stored on first run.
        int[] lengthCounts = new int[7];
        int levelIdx = 0;

        try
        {
            stream = assets.open("Game/Mode_LevelFiles/WordMania.txt");
            inputReader = new InputStreamReader(stream);
            reader = new BufferedReader(inputReader);

            String line;
            do
            {
                line = reader.readLine();
                if (line != null)
                {
                    // Lines starting with // and blank lines are skipped and do not use up a level
                    // record.
                    if (line.startsWith("//") || line.trim().length() == 0)
                    {
                        /*Do nothing*/
                    }
                    else
                    {
                    	// Fields 0 to 14 of each data line. Field 14 is read only when the slot
                    	// flag is 1, so other levels keep their default slotMode.
                    	String[] parts = line.split("~");
                    	
                    	levels[levelIdx].levelId = Integer.parseInt(parts[0]);
                        levels[levelIdx].rows = Integer.parseInt(parts[1]);
                        levels[levelIdx].powerType = Integer.parseInt(parts[2]);
                        levels[levelIdx].letterCounts[0] = Integer.parseInt(parts[3]);
                        levels[levelIdx].letterCounts[1] = Integer.parseInt(parts[4]);
                        levels[levelIdx].letterCounts[2] = Integer.parseInt(parts[5]);
                        levels[levelIdx].letterCounts[3] = Integer.parseInt(parts[6]);
                        levels[levelIdx].letterCounts[4] = Integer.parseInt(parts[7]);
                        levels[levelIdx].letterCounts[5] = Integer.parseInt(parts[8]);
                        levels[levelIdx].wordLengthType = Integer.parseInt(parts[9]);
                        levels[levelIdx].extraCount = Integer.parseInt(parts[10]);
                        levels[levelIdx].moves = Integer.parseInt(parts[11]);
                        levels[levelIdx].gridSize = Integer.parseInt(parts[12]);
                        levels[levelIdx].slotEnabled = Integer.parseInt(parts[13]);
                        if (levels[levelIdx].slotEnabled == 1)
                        {
                            levels[levelIdx].slotMode = Integer.parseInt(parts[14]);
                        }

                        levels[levelIdx].levelNumber = levels[levelIdx].levelId;

                    	// Levels are numbered within their length in file order: the first
                    	// 5-letter level gets index 0, the next 1. Level 21 takes index 0 without
                    	// advancing the counter.
                    	for (int m = 0; m < 7; m++)
                        {
                            if (levels[levelIdx].wordLengthType == m + 3)
                            {
                            	// Level 21 always uses the first word of its length
                                if (levels[levelIdx].levelId == 21)
                                {
                                    levels[levelIdx].indexInType = 0;
                                }
                                else
                                {
                                    levels[levelIdx].indexInType = lengthCounts[m];
                                    lengthCounts[m]++;
                                }
                            }
                        }
                    	
                        levelIdx++;
                    }
                }
            }
            while (line != null);

            stream.close();
            inputReader.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.err.println(ex.toString());
        }

        // Runs only until the "DefModes4" flag is stored. It writes 21 default rows for mode 4
        // into both the pre-generated and the default points, then sets the flag and commits the
        // points.
        if (IGT_GameActivity.progress.getBoolean("DefModes4", false, false) == false)
        {
            for (int i = 0; i < 21; i++)
            {
                int level = i + 1;
            	// These 13 fields are positions 0 to 12, and exportLevel continues at 13. The
            	// stored row therefore reads: 13 slotEnabled, 14 slotMode, 15 rows, 16 powerType, 17
            	// to 22 letterCounts, 23 wordLengthType, 24 extraCount, 25 indexInType, 26 moves,
            	// 27 gridSize, 28 levelNumber, 29 rewardB, 30 rewardC.
            	String initData = "0~0~" + 4 + "~" + level + "~" + false + "~" + false + "~" + false + "~0~0~" + false + "~-1~-1~0~";
                String rowData = initData + exportLevel(0, level);
                GameProgress.setPreGenPoints(4, level, rowData, false);
                GameProgress.setDefaultLevelPoints(4, level, rowData, false);
            }
            
            IGT_GameActivity.progress.setBoolean("DefModes4", true, true);
            GameProgress.commitPointsAlt();

            // Stores for each length the number of levels that use it (level 21 excluded) under
            // both key families, then commits the editor once.
            for (int m = 0; m < 7; m++)
            {
                IGT_GameActivity.progress.setInt("wordDefindex" + (m + 3), lengthCounts[m], false);
                IGT_GameActivity.progress.setInt("wordindex" + (m + 3), lengthCounts[m], false);
            }

            IGT_GameActivity.progress.commitEditor();
        }
    }

    public void unload(Context context)
    {

    }
}
