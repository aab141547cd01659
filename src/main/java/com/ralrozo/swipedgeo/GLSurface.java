package com.ralrozo.swipedgeo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * GLSurface.java
 * Class:
 * - This class is used to create the game's GLSurface view
 * - This class handles the touch events and passes the touch input to the GameRenderer
 */
public class GLSurface extends GLSurfaceView{

	public GLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// create a method to init
	public void initRenderer(IGT_GameActivity activity, Context gm){

		// The GLES 2 context version has to be set before setRenderer.
		this.setEGLContextClientVersion(2);
		// The renderer is stored on the activity, where GameHolder.getRenderer and onTouchEvent
		// read it.
		activity.gameController = new GameRenderer();
		this.setRenderer(activity.gameController);
		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// swallow IllegalArgumentException thrown while dispatching touch events
		try{
			return super.dispatchTouchEvent(event);
		}catch(IllegalArgumentException iae){
			iae.printStackTrace();
		}
		// When dispatch throws, the event is reported as unhandled.
		return false;
	}

	// pass event
	@Override
	public boolean onTouchEvent(MotionEvent event){

		if(event != null){
			// Requires GameHolder.init and initRenderer to have run first. isLoading stays true
			// only while handleTouch runs.
			GameRenderer.isLoading = true;
			boolean touchStatus;
			try{
				touchStatus = GameHolder.getGameActivity().gameController.handleTouch(event);
			}finally{
				GameRenderer.isLoading = false;
			}
			return touchStatus;
		}
		return false;
	}
}
