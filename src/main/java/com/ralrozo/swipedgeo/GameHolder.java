package com.ralrozo.swipedgeo;

import android.app.Activity;
import android.content.Context;

/*
 * GameHolder.java
 * Class:
 * - This is a static class that stores static instances of the game's running code
 */
public class GameHolder {
	public static GameHolder instance;
	public static IGT_GameActivity activity;
	public static Board board;


	// pass a context so we can use it and create new instance
	public GameHolder(Context mContext){
		activity=(IGT_GameActivity) mContext;
		activity.context=mContext;
		board = new Board();
	}
	public static IGT_GameActivity getActivity(){
		return activity;
	}
	public static Context getContext(){
		return activity.context;
	}
	public static GameRenderer getRenderer(){
		return activity.gameController;
	}
	public static IGT_GameActivity getGameActivity(){
		return activity;
	}
	public static Board getBoard(){
		return board;
	}

	/**
	 * Only the first call builds the holder. Later calls with a new activity keep the earlier
	 * board and switch to the new activity.
	 */
	public static void init(Context mContext){
		// if the instance doesnt exist, create it
		if(instance==null){
			instance=new GameHolder(mContext);
		}else{
			activity=(IGT_GameActivity) mContext;
			activity.context=mContext;
		}
	}
}
