/*
 * Builds the game's styled text renderers and Android Paint objects and holds them all in static
 * fields. loadFonts builds each TextRenderer from a font asset and style arguments, using
 * GameHolder.getContext(), and passes it to LoadingScreen.sprites.add. It then makes three Paint
 * objects from asset typefaces and copies references into the alias fields. Every field starts
 * null, so loadFonts must run, with a context available, before other code reads any of them.
 */
package app.coin;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.LoadingScreen;
import font.text.TextRenderer;

public class FontStyles {
	/**
	 * Each of these stays null until loadFonts assigns it; a second call to loadFonts replaces it
	 * with a newly built object.
	 */
	public static TextRenderer wendyGreenLabel;
	public static TextRenderer carterRedLabel;
	public static TextRenderer carterMiniLabel;
	public static TextRenderer scoreDigits;
	public static TextRenderer wendyLabel;
	public static TextRenderer wendyShadowLabel;
	public static TextRenderer wendyBlank;
	public static TextRenderer wendyEmptyLabel;
	public static TextRenderer wendyDigitsLabel;
	public static TextRenderer wendyPlainLabel;
	public static TextRenderer daysLabel;
	public static TextRenderer carterSymbols;
	public static TextRenderer readyGoLabel;
	public static TextRenderer carterAlphabet;
	public static TextRenderer ralewayLabel;
	public static TextRenderer wrongDirectLabel;
	public static TextRenderer lemonBlank;
	public static TextRenderer storeLabel;
	/**
	 * Only the array reference is final; its five slots, indexes 0 to 4, hold null until loadFonts
	 * fills each one.
	 */
	public static final TextRenderer bannerLabels[] = new TextRenderer[5];
	
	public static TextRenderer ralewayAlphabet;
	public static TextRenderer redDigits;
	public static TextRenderer grayLabel;
	public static TextRenderer alphabetYellow;
	public static TextRenderer symbolsLabel;
	public static TextRenderer smallDigits;
	public static TextRenderer alfaBlank;
	public static TextRenderer digitSymbols;
	public static TextRenderer titanDigits;
	
	public static Paint purpleShadowPaint;
	public static Paint plainPoetsenPaint;
	public static Paint carterPaint;
	// Names other files give the renderers and paints above.
	public static TextRenderer rankLabel, nameLabel, labelFont, pointFont, titleFont, rankFont, panelDigits, popupFont, scoreFont, livesFont, rewardFont;
	/**
	 * leaderboardTypeface and messagesTypeface both end up pointing to plainPoetsenPaint, so
	 * changing text size or colour through either changes both.
	 */
	public static Paint leaderboardTypeface, messagesTypeface;

	
	
	/**
	 * Every buildFont call and every Typeface.createFromAsset call reads the context from
	 * GameHolder.getContext(), so a context must be set before this runs. The steps run in a fixed
	 * order: build the renderers, then the paints, then the aliases. Each call creates new objects
	 * and passes them to LoadingScreen.sprites.add again.
	 */
	public static void loadFonts(){
		
		long startLoad=System.currentTimeMillis();
		
		wendyGreenLabel = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,'*=");
		// buildFont is called only after the constructor, so the renderer's string is already set
		// when the font is built from the asset path.
		wendyGreenLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.rgb(168, 251, 94), true, 4, Color.BLACK, 1, 1, 1, Color.DKGRAY);
		// Every renderer built below is passed to LoadingScreen.sprites the same way, right after
		// its buildFont call.
		LoadingScreen.sprites.add(wendyGreenLabel);
		
		
		carterMiniLabel = new TextRenderer("ABCEHIKLMNOPRSTWYZ x1350");
		carterMiniLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 20, 
				Color.rgb(242, 201, 139), true, 7, Color.rgb(84, 43, 20), 2, 1, 1, Color.rgb(84, 43, 20));
		LoadingScreen.sprites.add(carterMiniLabel);
		

		scoreDigits = new TextRenderer("-0123456789");
		scoreDigits.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 40, 
				Color.rgb(255,255,255), true, 4, Color.rgb(148, 54, 44), 1, 1, 1, Color.rgb(148, 54, 44));
		LoadingScreen.sprites.add(scoreDigits);

		wendyLabel = new TextRenderer("f aceGhHikKLlmnruWy");
		wendyLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.rgb(236, 250, 19), true, 5, Color.rgb(128, 0, 18), 1, 1, 1, Color.rgb(128, 0, 18));
		LoadingScreen.sprites.add(wendyLabel);
		
		wendyShadowLabel = new TextRenderer("a!CcdDe&FhilmMnoprSstu ");
		wendyShadowLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.WHITE, true, 4, Color.rgb(37, 86, 14), 3, -1, -1, Color.rgb(37, 86, 14));
		LoadingScreen.sprites.add(wendyShadowLabel);
		
		// The no-argument constructor is used here and for wendyEmptyLabel, alfaBlank and
		// lemonBlank. These four get whatever default the TextRenderer constructor sets up instead
		// of an explicit string.
		wendyBlank = new TextRenderer();
		wendyBlank.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.WHITE, true, 4, Color.rgb(122, 41, 35), 3, -1, -1, Color.rgb(122, 41, 35));
		LoadingScreen.sprites.add(wendyBlank);
		
		wendyEmptyLabel = new TextRenderer();
		wendyEmptyLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.WHITE, true, 4, Color.rgb(37, 86, 14), 3, -1, -1, Color.rgb(37, 86, 14));
		LoadingScreen.sprites.add(wendyEmptyLabel);
		
		wendyDigitsLabel= new TextRenderer("1234567890aDd%-sxy ");
		wendyDigitsLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(18, 60, 2), 3, 1,1,Color.rgb(18, 60, 2));
		LoadingScreen.sprites.add(wendyDigitsLabel);
		
		wendyPlainLabel = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 *%.-&$+!:?/,''");
		wendyPlainLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(55, 10, 10), 1,1,1,Color.DKGRAY);
		LoadingScreen.sprites.add(wendyPlainLabel);
		
		
		daysLabel = new TextRenderer("RefilDays0123456789 ");
		daysLabel.buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 30, 
				Color.rgb(255,255,255), true, 5, Color.rgb(153, 11, 61), 1,1,1,Color.rgb(153, 11, 61));
		LoadingScreen.sprites.add(daysLabel);
	

		// From here the CarterOne asset is used in place of WendyOne. Raleway, AlfaSlab,
		// PoetsenOne, TitanOne and Lemon assets follow later.
		carterSymbols= new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 *%.-&$+!:?/,''#");
		carterSymbols.buildFont(GameHolder.getContext(), "Font/CarterOne.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(33,109,3),1,1,1,Color.rgb(33,109,3));
		LoadingScreen.sprites.add(carterSymbols);
		
		readyGoLabel= new TextRenderer("ReadyGo.");
		readyGoLabel.buildFont(GameHolder.getContext(), "Font/CarterOne.ttf", 54, 
				Color.WHITE, true, 4, Color.BLACK,2,1,2,Color.BLACK);
		LoadingScreen.sprites.add(readyGoLabel);
		
		carterRedLabel= new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 *%.-&$+!:?/,''#");
		// carterRedLabel is given the same string as carterSymbols but is a separate object with
		// different Color arguments, so the two can be changed independently.
		carterRedLabel.buildFont(GameHolder.getContext(), "Font/CarterOne.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(122,41,35), 2,1,1,Color.rgb(122,43,35));
		LoadingScreen.sprites.add(carterRedLabel);
		
		carterAlphabet= new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXY.oabcedfghijkmln:qrstuvwxyz1234567890 'p-%&$+!?/,*=#");
		carterAlphabet.buildFont(GameHolder.getContext(), "Font/CarterOne.ttf", 30, 
				Color.WHITE, true, 2, Color.BLACK,2,1,1,Color.DKGRAY);
		LoadingScreen.sprites.add(carterAlphabet);
		
		ralewayLabel = new TextRenderer("esESYCLOTRtart");
		ralewayLabel.buildFont(GameHolder.getContext(), "Font/Raleway-Black.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(58, 89, 26), 1,1,1,Color.rgb(58, 89, 26));
		LoadingScreen.sprites.add(ralewayLabel);
		
		storeLabel = new TextRenderer("oNSTORE0123456789 ");
		storeLabel.buildFont(GameHolder.getContext(), "Font/Raleway-Black.ttf", 30, 
				Color.WHITE, true, 5, Color.rgb(122, 41, 35), 1,1,1,Color.rgb(122, 41, 35));
		LoadingScreen.sprites.add(storeLabel);
		
		
		// The five banner renderers share almost one string: slot 1 adds a leading minus, slot 3
		// drops the final s, and slot 4 drops its. Each slot pairs a font asset with its own Color
		// arguments.
		bannerLabels[0] = new TextRenderer("1234567890ACDEFGHIJLMNOPRSTUVWY !.noruits");
		bannerLabels[0].buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 56, 
				Color.YELLOW, true, 4, Color.BLACK,2,1,2,Color.BLACK);
		LoadingScreen.sprites.add(bannerLabels[0]);
		
		
		bannerLabels[1] = new TextRenderer("-1234567890ACDEFGHIJLMNOPRSTUVWY !.noruits");
		bannerLabels[1].buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 56, 
				Color.rgb(248,242,218), true, 5, Color.DKGRAY,2,1,2,Color.BLACK);
		LoadingScreen.sprites.add(bannerLabels[1]);
		
		
		bannerLabels[2] = new TextRenderer("1234567890ACDEFGHIJLMNOPRSTUVWY !.noruits");
		bannerLabels[2].buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 56, 
				Color.rgb(0, 128, 0), true, 4, Color.WHITE,2,1,2,Color.WHITE);
		LoadingScreen.sprites.add(bannerLabels[2]);
		
		
		bannerLabels[3] = new TextRenderer("1234567890ACDEFGHIJLMNOPRSTUVWY !.noruit");
		bannerLabels[3].buildFont(GameHolder.getContext(), "Font/WendyOne-Regular.ttf", 56, 
				Color.rgb(200, 80, 255), true, 4, Color.WHITE,2,1,2,Color.WHITE);
		LoadingScreen.sprites.add(bannerLabels[3]);
		

		bannerLabels[4] = new TextRenderer("1234567890ACDEFGHIJLMNOPRSTUVWY !.noru");
		bannerLabels[4].buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 56, 
				Color.rgb(70, 50, 255), true, 4, Color.WHITE,2,1,2,Color.WHITE);
		LoadingScreen.sprites.add(bannerLabels[4]);
		


		ralewayAlphabet = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUWY 0123456789");
		ralewayAlphabet.buildFont(GameHolder.getContext(), "Font/Raleway-Black.ttf", 28, 
				Color.WHITE, true, 3, Color.rgb(55, 62, 0), 2, 2, 2, Color.DKGRAY);
		LoadingScreen.sprites.add(ralewayAlphabet);
		
		redDigits = new TextRenderer("0123456789");
		redDigits.buildFont(GameHolder.getContext(), "Font/PoetsenOne.ttf", 30, 
				Color.WHITE, true, 5,  Color.rgb(122, 41, 35), 2, 2, 2, Color.rgb(122, 41, 35));
		LoadingScreen.sprites.add(redDigits);
		
		
		grayLabel = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,'*=#");
		grayLabel.buildFont(GameHolder.getContext(), "Font/PoetsenOne.ttf", 30, 
				Color.WHITE, true, 4,  Color.rgb(50, 50, 50), 2, 2, 2, Color.DKGRAY);
		LoadingScreen.sprites.add(grayLabel);
		
		alphabetYellow = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ");
		alphabetYellow.buildFont(GameHolder.getContext(), "Font/PoetsenOne.ttf", 30, 
				Color.rgb(248, 228, 40), true, 5,  Color.rgb(100,38,30), 2, 1, 1, Color.rgb(122, 43, 35));
		LoadingScreen.sprites.add(alphabetYellow);
		
		symbolsLabel = new TextRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 %.-&$+!:?/,'*=");
		symbolsLabel.buildFont(GameHolder.getContext(), "Font/PoetsenOne.ttf", 30, 
				Color.WHITE, true, 1,  Color.rgb(255,255,255), 0, 0, 0, Color.WHITE);
		LoadingScreen.sprites.add(symbolsLabel);
		
		
		smallDigits = new TextRenderer("0123456789 ");
		smallDigits.buildFont(GameHolder.getContext(), "Font/PoetsenOne.ttf", 25, 
				Color.WHITE, true, 1,  Color.WHITE, 2, 2, 2, Color.DKGRAY);
		LoadingScreen.sprites.add(smallDigits);
		
		titanDigits = new TextRenderer("0123456789 ");
		titanDigits.buildFont(GameHolder.getContext(), "Font/TitanOne.ttf", 36, 
				Color.WHITE, true, 3,  Color.BLACK, 2, 2, 2, Color.DKGRAY);
		LoadingScreen.sprites.add(titanDigits);
		
		
		alfaBlank = new TextRenderer();
		alfaBlank.buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 30, 
				Color.WHITE, true, 3, Color.BLACK, 2, 1, 1, Color.DKGRAY);
		LoadingScreen.sprites.add(alfaBlank);
		
		
		digitSymbols = new TextRenderer("0123456789 %-");
		digitSymbols.buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 30, 
				Color.WHITE, true, 2, Color.BLACK, 0, 0, 0, Color.DKGRAY);
		LoadingScreen.sprites.add(digitSymbols);
		
		wrongDirectLabel = new TextRenderer("02-Wrong Diect!Slw");
		wrongDirectLabel.buildFont(GameHolder.getContext(), "Font/AlfaSlabOne-Regular.ttf", 30, 
				Color.rgb(230, 29, 71), true, 5, Color.WHITE,2,1,2,Color.WHITE);
		LoadingScreen.sprites.add(wrongDirectLabel);
		
	
		lemonBlank = new TextRenderer();
		lemonBlank.buildFont(GameHolder.getContext(), "Font/Lemon_Regular.ttf", 30, 
				Color.WHITE, true, 2, Color.BLACK, 0, 0, 0, Color.GRAY);
		LoadingScreen.sprites.add(lemonBlank);
		
	
		//a plain white label with purple shadow
		Typeface tf = Typeface.createFromAsset(GameHolder.getContext().getAssets(), "Font/PoetsenOne.ttf");
		// A Paint is built directly, without a TextRenderer. It is not added to
		// LoadingScreen.sprites and is drawn with the typeface loaded on the line above.
		purpleShadowPaint  = new Paint();
		purpleShadowPaint.setAntiAlias(true);
		// Anti-aliasing smooths glyph edges. Bitmap filtering only affects bitmaps drawn with this
		// Paint, not the text itself.
		purpleShadowPaint.setFilterBitmap(true);
		purpleShadowPaint.setTextSize(30);
		purpleShadowPaint.setTypeface(tf);
		purpleShadowPaint.setColor(Color.WHITE);
		// In setShadowLayer the arguments are blur radius, x offset, y offset and colour. Here the
		// shadow is blurred by 2 and shifted 2 pixels right and 2 down, in purple rgb(126, 0,
		// 255).
		purpleShadowPaint.setShadowLayer(2, 2, 2, Color.rgb(126, 0, 255));
		
		
		
		//a plain white label with shadow
		tf = Typeface.createFromAsset(GameHolder.getContext().getAssets(), "Font/PoetsenOne.ttf");
		// The same PoetsenOne asset path is loaded again into tf on the line above. The call
		// returns a typeface object that is then set on this Paint.
		plainPoetsenPaint  = new Paint();
		plainPoetsenPaint.setAntiAlias(true);
		plainPoetsenPaint.setFilterBitmap(true);
		plainPoetsenPaint.setTextSize(30);
		plainPoetsenPaint.setTypeface(tf);
		plainPoetsenPaint.setColor(Color.rgb(255,255,255));
		// The shadow uses the same blur and offset as purpleShadowPaint, 2, 2, 2, but in
		// Color.DKGRAY, so the two paints differ only in shadow colour.
		plainPoetsenPaint.setShadowLayer(2, 2, 2, Color.DKGRAY);
		
		
		
		//a plain white label with shadow
		tf = Typeface.createFromAsset(GameHolder.getContext().getAssets(), "Font/CarterOne.ttf");
		carterPaint  = new Paint();
		carterPaint.setAntiAlias(true);
		carterPaint.setFilterBitmap(true);
		carterPaint.setTextSize(30);
		carterPaint.setTypeface(tf);
		carterPaint.setColor(Color.rgb(255,255,255));
		// The shadow is lighter than on the two Poetsen paints: blur 1 and a 1-pixel right and
		// down offset. Its colour, rgb(18, 60, 2), matches the Color argument given to
		// wendyDigitsLabel.
		carterPaint.setShadowLayer(1, 1, 1, Color.rgb(18, 60, 2));
	
		// The aliases must be set after every source field has been built, because each assignment
		// copies the reference the source holds at that moment. Moving this block above the
		// renderers would leave every alias null.
		rankLabel = smallDigits;
		nameLabel = grayLabel;
		labelFont = wendyPlainLabel;
		pointFont = carterSymbols;
		titleFont = wendyBlank;
		rankFont = carterRedLabel;
		panelDigits = symbolsLabel;
		// Chained assignment works right to left: scoreFont receives digitSymbols, and popupFont
		// then receives that same reference.
		popupFont = scoreFont = digitSymbols;
		livesFont = titanDigits;
		rewardFont = alfaBlank;
		// plainPoetsenPaint is copied into messagesTypeface first and then into
		// leaderboardTypeface, so both names point to one Paint.
		leaderboardTypeface = messagesTypeface = plainPoetsenPaint;
	}
}
