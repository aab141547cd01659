/*
 * Creates and holds the Viewport objects that the alert screens use, in public static fields. Each
 * object is built from a drawable resource and integer arguments passed to the Viewport
 * constructor. The fields stay null until set. The static initSquareAlert sets only
 * squareAlertLarge. The instance method initLayouts sets most of the other fields. Code that reads
 * a field needs the matching call to have run first. Calling either method again puts new objects
 * in the fields, so references copied out earlier still point at the old objects.
 */
package app.alerts;

import com.ralrozo.swipedgeo.R;

public class AlertLayouts
{

	public static Viewport commonAlertNarrow;

	public static Viewport commonAlertStd;

	public static Viewport messagesLayout;

	public static Viewport fbAlertLow;

	public static Viewport fbAlertMedium;

	public static Viewport commonAlertMain;

	public static Viewport commonAlertPrimary;

	public static Viewport squareAlertLarge;

	public static Viewport leaderboardLayout;

	public static Viewport rateItAlert;

	public static Viewport rateItAlertAlt;

	public static Viewport viewport;

	/**
	 * Holds six ring viewports once initLayouts has run, and stays null before then.
	 */
	public static Viewport[] viewports;

	public static Viewport noMoreTapsLarge;

	public static Viewport fbAlertPlain;

	public static Viewport compactAlert;

	public static Viewport fbAlertCompact;
	public static Viewport alertCommonWide;
	
	public static Viewport rateItAlertLarge;
	public static Viewport rateItAlertMini;

	public static Viewport fbAlertMid;

	public static Viewport fbAlertShort;

	public static Viewport squareAlertWide;

	public static Viewport squareAlertTall;

	public static Viewport squareAlertMedium;

	public static Viewport squareAlertPlain;

	public static Viewport fbAlertSmall;

	public static Viewport ratePanel;

	public static Viewport fbAlertLarge;

	public static Viewport tallAlert;

	public static Viewport extraTallAlert;

	public static Viewport leaderboardBg;

	public static Viewport levelUpBg;

	public static Viewport reserveAlert;

	/**
	 * This is the only method that assigns squareAlertLarge. Because it is static, it can run
	 * without an AlertLayouts instance and separately from initLayouts.
	 */
	public static void initSquareAlert()
	{
		squareAlertLarge=new Viewport(R.drawable.alert_square, 
				 260, 260, 160, 240, 
				 260, 260, 300, 300);

	}

	/**
	 * Each call builds new objects for every field it sets, even though the method is on an
	 * instance. Fields given identical arguments are still separate objects. Examples are
	 * fbAlertLow and fbAlertMedium, or commonAlertMain, commonAlertStd and commonAlertPrimary.
	 */
	public void initLayouts()
	{
		fbAlertLow = new Viewport(R.drawable.fbalert, 180, 249, 160, 240, 
				 194, 268, 300, 350);
		
		messagesLayout = new Viewport(R.drawable.fbalert, 180, 249, 160, 260, 
				 228, 315, 300, 500);
		
		fbAlertMid = new Viewport(R.drawable.fbalert, 180, 249, 160, 260, 
				 220, 304, 300, 400);
		
		fbAlertShort = new Viewport(R.drawable.fbalert, 180, 249, 160, 260, 
				 180 , 249, 230, 270);
		
		fbAlertMedium = new Viewport(R.drawable.fbalert, 180, 249, 160, 240, 
				 194, 268, 300, 350);


		commonAlertMain = new Viewport(R.drawable.alert_common, 280 , 352, 160, 280, 
				 250, 314, 370, 400);


		//Square wide alert
		squareAlertWide = new Viewport(R.drawable.alert_square, 340, 320, 160, 260,
				314, 264, 330, 350);
		
		compactAlert = new Viewport(R.drawable.alert_simple, 196, 196, 160, 260,
				  196, 196, 600, 600);


		leaderboardLayout=new Viewport(R.drawable.fb_bar, 280, 50, 160, 260,
				  280 , 50, 280, 300);

		squareAlertTall= new Viewport(R.drawable.alert_square, 340, 290, 160, 260,
				  300 , 256, 310, 300);


		squareAlertMedium= new Viewport(R.drawable.alert_square, 340, 290, 160, 260,
				  260 , 222, 300, 300);


		noMoreTapsLarge= new Viewport(R.drawable.no_moretaps_alert, 256, 217, 160, 260,
				  267 , 200, 300, 300);
		
		// The array length fixes the slot count at six, and the loop reads viewports.length so it
		// always covers every slot.
		viewports = new Viewport[6];
		
		
		// A new Viewport is built on each pass, so the six elements share constructor arguments
		// but are six distinct objects.
		for(int gh=0;gh<viewports.length;gh++)
		{
			viewports[gh] = new Viewport(R.drawable.ring, 256, 256, 160, 240,
					  256, 256, 320, 320);
			
		}
		
		rateItAlertLarge = new Viewport(R.drawable.rateit_alert, 260, 140, 160, 240,
				  220 , 118, 320, 300);

		fbAlertSmall = new Viewport(R.drawable.fb_alert, 280, 175, 160, 240,
				  250 , 163	, 300, 300);

		tallAlert = new Viewport(264984597, 300, 350, 160, 240,
				  264 , 308, 310, 480);

		extraTallAlert = new Viewport(264984597, 256, 512, 160, 240,
				  256 , 512, 400, 700);

		ratePanel = new Viewport(R.drawable.fb_alert, 280, 175, 160, 240,
				  250  , 175, 320, 300);

		fbAlertPlain = new Viewport(R.drawable.fb_alert, 280, 175, 160, 240,
				   250 , 175, 320, 300);



		squareAlertPlain= new Viewport(R.drawable.alert_square, 260, 222, 160, 240,
				  260 , 222 , 300, 300);

		fbAlertCompact = new Viewport(R.drawable.fb_alert, 280, 175, 160, 240,
				  250  , 175, 300, 300);



		commonAlertNarrow = new Viewport(R.drawable.alert_common, 280 , 352, 160, 250, 
				  250, 314, 370, 400);



		commonAlertStd = new Viewport(R.drawable.alert_common, 280 , 352, 160, 280, 
				 250, 314, 370, 400);


		viewport = new Viewport(R.drawable.no_moretaps_alert, 256, 217, 160, 260,
				 250 , 200, 300, 300);

		alertCommonWide= new Viewport(R.drawable.alert_common, 280 , 352, 160, 250,
				  250 , 314, 380, 400);
		
		rateItAlertMini = new Viewport(R.drawable.rateit_alert, 240, 130, 160, 240,
				  240 , 130, 300, 300);

		// These arguments are identical to those of rateItAlertMini, but the two fields hold
		// separate objects.
		rateItAlert = new Viewport(R.drawable.rateit_alert, 240, 130, 160, 240,
				  240 , 130, 300, 300);

		leaderboardBg = new Viewport(R.drawable.leaderboard_bg, 315, 243, 160, 240,
				  315 , 243, 315, 230);

		// The trailing boolean selects a different Viewport constructor from the eight-integer
		// form used by the other fields.
		levelUpBg = new Viewport(R.drawable.levelup_bg, 320, 480, 160, 240,
				  320 , 480, 320, 480, true);

		rateItAlertAlt = new Viewport(R.drawable.rateit_alert, 260, 140, 160, 240,
				  220 , 118, 300, 300);

		commonAlertPrimary = new Viewport(R.drawable.alert_common, 280 , 352, 160, 280, 
				 250, 314, 370, 400);

		fbAlertLarge = new Viewport(R.drawable.fb_alert, 280, 210, 160, 240,
				  280 , 210, 320, 300);
	}

}
