/*
 * Runs a fixed pool of MaterialState particles. The emit methods claim the first invisible slots,
 * give each a random direction, life and size, and set active; one of animateBlast, updateFalling
 * or updateFloating is then called per frame to move, draw and retire them. emitSprite fills the
 * timing fields animateBlast reads. The other three emitters set the offsetX countdown and
 * rotation that updateFalling and updateFloating drain. When either of those two updates finds no
 * visible slot, it clears active and the shared flag TargetSequence.sequenceActive, and also
 * clears GiftGame.blastPlayed when this instance is GiftGame.burst.
 */
package app.alerts;

import java.lang.reflect.Array;
import java.util.Random;

import app.achievements.GiftGame;
import app.board.TargetSequence;
import app.render.SpriteRenderer;
import app.easing.LinearMap;
import com.ralrozo.swipedgeo.GameRenderer;

public class ParticleSystem
{
	/**
	 * Set true by the emit methods; animateBlast recomputes it each frame, and updateFalling and
	 * updateFloating clear it once nothing is visible.
	 */
	public boolean active;
	private final Random random;
	/**
	 * Created once in the constructor and reused; visible marks a slot as in use.
	 */
	private final MaterialState[] particles;
	private int count;
	/**
	 * One [x, y] direction per pass of an emit loop, indexed by the pass number rather than by the
	 * slot that receives it.
	 */
	private final float[][] directions;
	/**
	 * Last random angle in degrees picked by emitSprite or emitFountain, in -179..179.
	 */
	private int angle;
	/**
	 * Values compared against directionFlag in emitDirected and emitSpray.
	 */
	public static int HORIZONTAL=1;
	public static int VERTICAL=2;
	public static int ALL_DIRECTIONS=0;
	public ParticleSystem(int numberParticles)
	{
		this.count=numberParticles;
		// Array.newInstance builds a count-by-2 float array, zero-filled like any new Java float
		// array, so a direction entry that is never written stays 0.
		directions=(float[][])Array.newInstance(float.class, count, 2);
		angle=0;
		random=new Random();
		particles=new MaterialState[count];
		// Every slot gets its MaterialState up front, so the update loops can use any index
		// directly.
		for (int i=0;i<count;i++)
		{
			particles[i]=new MaterialState();
		}
	}
	
	/**
	 * Update and draw for each visible particle. Phase one (flipped false) moves it by a realtime
	 * tween speed until that tween finishes. Phase two (flipped true) tweens offsetX toward
	 * offsetY and hides the particle when it gets there. active is cleared first and set again by
	 * any particle still visible afterwards.
	 */
	public void animateBlast(boolean isHighlighted)
	{
		GameRenderer.getAverageFrameTime();
		active=false;
		for (int i=0;i<count;i++)
		{
			if (particles[i].visible==true)
			{
				 // ambientBlue is reset to 0 once it passes 360; emitSprite starts it at 5..364,
				 // so a few particles begin above the limit and reset on their first frame.
				 if (particles[i].ambientBlue>360.0f)
                 {
                         particles[i].ambientBlue=0.0f;
                 }
                 if (particles[i].flipped==false)
                 {
                         float speed=0.0f;
                         // frameCount 0 marks a particle emitted with isFlat: only those pass 0.4
                         // rather than 0.5 to the tween and mapRange, and also derive rotation
                         // from the speed, while the others keep the rotation of 1 set at emit.
                         if (particles[i].frameCount==0)
                         {
                        	 speed=particles[i].transform.tweenByTypeRealtime(600.0f,12f,0.0f,0.4f,5.0f,20);
                        	 particles[i].speed=LinearMap.mapRange(0.0f, 0.4f, particles[i].duration, particles[i].elapsed, speed);
                        	 particles[i].rotation=LinearMap.mapRange(0.0f, 0.4f, 1.0f, 0.0f, speed);
                         }
                         else
                         {
                        	 speed=particles[i].transform.tweenByTypeRealtime(600.0f, 12f,0f, 0.5f,5f, 20);
                        	 particles[i].speed=LinearMap.mapRange(0.0f, 0.5f, particles[i].duration, particles[i].elapsed, speed);
                         }
                         // The step is diffuseColor times speed times opacity, passed through
                         // SpriteRenderer.scaleX or scaleY before being added to the x/y pair in
                         // ambientColor.
                         particles[i].ambientColor[0]+=SpriteRenderer.scaleX(particles[i].diffuseColor[0]*speed * particles[i].opacity);
                         particles[i].ambientColor[1]+=SpriteRenderer.scaleY(particles[i].diffuseColor[1]*speed * particles[i].opacity);
                         
                         // The finished tween is reset and reused for phase two, so each particle
                         // drives both phases with its own transform.
                         if (particles[i].transform.isFinished())
                         {
                                 particles[i].transform.resetState();
                                 particles[i].flipped=true;
                         }
                 }
                 else if (particles[i].flipped)
                 {
                         // offsetY, drawn at emit as minLife plus a random part, is both the tween
                         // target and the end of the range given to mapRange, so this phase lasts
                         // until offsetX reaches it.
                         particles[i].offsetX=particles[i].transform.tweenWithDuration(10.0f, 0.0f,particles[i].offsetY,7f,19);
                         particles[i].rotation=LinearMap.mapRange(0.0f, particles[i].offsetY, 1.0f, 0.0f, particles[i].offsetX);
                         float ft=LinearMap.mapRange(0.0f, particles[i].offsetY, 2.0f, 0.0f, particles[i].offsetX);
                         float tt=LinearMap.mapRange(0.0f, particles[i].offsetY, 2.0f, 0.2f, particles[i].offsetX);
                         // For the first 30% of offsetY the vertical step is half of tt times the
                         // signed direction; after that it uses the magnitude of diffuseColor[1]
                         // at full tt, so its sign no longer follows the emit direction. The
                         // horizontal step is the same in both branches.
                         if (particles[i].offsetX<(particles[i].offsetY*0.30f))
                         {
                                 particles[i].ambientColor[0]+=SpriteRenderer.scaleX(particles[i].diffuseColor[0]*(ft/2f));
                                 particles[i].ambientColor[1]+=SpriteRenderer.scaleY(particles[i].diffuseColor[1]*(tt/2f)*particles[i].opacity);
                         }
                         else
                         {
                                 particles[i].ambientColor[0]+=SpriteRenderer.scaleX(particles[i].diffuseColor[0]*(ft/2f));
                                 particles[i].ambientColor[1]+=SpriteRenderer.scaleY(Math.abs(particles[i].diffuseColor[1])*tt*particles[i].opacity);
                         }
                 }
                 // Both branches compute the same texture slice; they differ only in the sprite id
                 // passed to drawSpriteRotated.
                 if (isHighlighted)
                 {
                         float ff = 1f;
                         float g = 0f;
                         float t3 = 7f;
                         float sf = LinearMap.mapRange(ff, g, 0.0f, t3, particles[i].rotation);
                         // pick one of the eight frames of the sprite strip
                         if (sf >= 0.0f && sf < 8) 
                         {
                                 // If sf comes out as 2.6 it rounds to 3, giving startY 0.375 and
                                 // endX 0.5; an sf outside 0 to just under 8 leaves startY and
                                 // endX as they were, first the texMap values set by emitSprite.
                                 sf = Math.round(sf);
                                 particles[i].startY = sf / 8;
                                 particles[i].endX = particles[i].startY + 0.125f;
                         }
                         SpriteRenderer.drawSpriteRotated(8004, true, particles[i].ambientColor[0], particles[i].ambientColor[1], particles[i].speed, particles[i].speed, particles[i].startY, particles[i].ambientRed, particles[i].endX, particles[i].ambientGreen, 0.5f, 0.5f, particles[i].ambientBlue); 
                 }
                 else
                 {
                         float ff = 1f;
                         float g = 0f;
                         float t3 = 7f;
                         float sf = LinearMap.mapRange(ff, g, 0.0f, t3, particles[i].rotation);
                         if (sf >= 0) 
                         {
                                 if (sf <8)
                                 {
                                         sf = Math.round(sf);
                                         particles[i].startY = sf / 8.0f;
                                         particles[i].endX = particles[i].startY + 0.125f;
                                 }
                         }
                         SpriteRenderer.drawSpriteRotated(8005, true, particles[i].ambientColor[0], particles[i].ambientColor[1], particles[i].speed, particles[i].speed, particles[i].startY, particles[i].ambientRed, particles[i].endX, particles[i].ambientGreen, 0.5f, 0.5f, particles[i].ambientBlue);
                 }
                 if (particles[i].flipped==true)
                 {
                         // Visibility ends only in phase two, once offsetX has reached offsetY.
                         if (particles[i].offsetX>=particles[i].offsetY)
                         {
                                 particles[i].visible=false;
                         }
                 }
                 if (particles[i].visible) active=true;
			}
		}
	}
	
	
	/**
	 * Ages, moves and draws every slot, hidden or not, then retires finished ones. Counters use
	 * elapsedTime = deltaTime/18, while movement uses deltaTime directly; for example, deltaTime
	 * 36 gives elapsedTime 2, so offsetX loses 2 per call.
	 */
	public void updateFalling(float deltaTime)
	{
		System.currentTimeMillis();
		float elapsedTime=deltaTime/18.0f;
		float maxTime=0.0f;
		boolean allFinished=true;
		for (int i=0;i<count;i++)
		{
			// The integer part of shadowSoftness picks an eighth-wide slice: 3.7 truncates to 3,
			// so startY is 0.375 and endX 0.5.
			float sign=(int)particles[i].shadowSoftness;
			particles[i].startY=sign/8f;
			particles[i].endX=particles[i].startY+0.125f;
			// sideways wobble while falling
			if (particles[i].flipped==true && particles[i].dirty==false)
			{
				// maxTime is reused here as a horizontal offset within ±15 that is subtracted from
				// x at draw time; it applies only to flipped particles that are not dirty.
				maxTime=(float)(Math.sin(particles[i].shadowDepth)*15.0);
			}
			else
			{
				maxTime=0f;
			}
			// Only unlabelled particles are drawn here; labelled ones still move and age.
			if (particles[i].visible && particles[i].label.equals("")==true)
			{
				SpriteRenderer.drawTextureRotated(particles[i].frameIndex, particles[i].ambientBlue, true, particles[i].ambientColor[0]-maxTime, particles[i].ambientColor[1], particles[i].progress, particles[i].startX,0f,0f,1f,1f,1f,0.5f,0.5f);
			}
			
			// Before the flip each call adds diffuseColor times zoom times deltaTime/20 times
			// opacity; direction -0.5, zoom 2, deltaTime 20 and opacity 3 move y by -3.
			if (particles[i].flipped==false)
			{
				particles[i].ambientColor[0]+=particles[i].diffuseColor[0]*(particles[i].zoom*(deltaTime/20f)) * particles[i].opacity;
				particles[i].ambientColor[1]+=particles[i].diffuseColor[1]*(particles[i].zoom*(deltaTime/20f)) * particles[i].opacity;
			}
			else
			{
				// After the flip rotation drops by a fixed 0.01 per call regardless of deltaTime,
				// so a particle starting at 255 stays visible for about 25500 more calls.
				particles[i].rotation-=0.01f;
				// ambientColor[1] is capped at 480. There the particle stops, its shadow updates
				// end, and progress and startX shrink by deltaTime/200 per call until set to 0.
				if (particles[i].ambientColor[1]>=480f)
				{
					particles[i].ambientColor[1]=480f;
					particles[i].hasShadow=false;
					if (particles[i].progress>0f)
					{
						particles[i].progress-=deltaTime/200f;
					}
					else
					{
						particles[i].progress=0f;
					}
					if (particles[i].startX>0f)
					{
						particles[i].startX-=deltaTime/200f;
					}
					else
					{
						particles[i].startX=0f;
					}
				}
				else
				{
					// Below the cap the descent per call comes from mapRange between deltaTime/8
					// and deltaTime/15, keyed on the current ambientColor[1].
					particles[i].ambientColor[1]+=LinearMap.mapRange(0.0f,480f,deltaTime/8f,deltaTime/15f,particles[i].ambientColor[1]);
					particles[i].shadowDepth+=(elapsedTime/300f)*particles[i].zoom;
				}
			}
			// emitDirected sets hasShadow false, so its particles keep their shadowSoftness, and
			// therefore their slice, unchanged.
			if (particles[i].hasShadow)
			{
				particles[i].ambientBlue+=LinearMap.mapRange(0.0f,480f,particles[i].ambientAlpha,0.0f,particles[i].ambientColor[1]);
				// At deltaTime 18 shadowSoftness gains 0.125 per call, so each slice lasts 8 calls
				// before the value wraps to 0 at 8.
				particles[i].shadowSoftness+=elapsedTime/8f;
			}
			if (particles[i].ambientBlue>360.0f)
			{
				particles[i].ambientBlue=0.0f;
			}
			// offsetX is the remaining life; once it drops below 0 the particle switches to its
			// flipped phase, which nothing here undoes.
			particles[i].offsetX-=elapsedTime;
			if (particles[i].offsetX<0)
			{
				particles[i].flipped=true;
			}
			if (particles[i].rotation<=0f)
			{
				particles[i].visible=false;
			}
			if (particles[i].shadowSoftness>=8f)
			{
				particles[i].shadowSoftness=0f;
			}
			if (particles[i].visible)
			{
				allFinished=false;
			}
		}
		// Runs on every call in which no slot is visible, not just the first, so the shared flags
		// are cleared again until the next emit.
		if (allFinished)
		{
			if (this==GiftGame.burst) GiftGame.blastPlayed=false;
			TargetSequence.sequenceActive=false;
			active=false;
		}
	}
	
	/**
	 * Uses the same aging, wobble, cap and slice logic as updateFalling. The differences: descent
	 * is a fixed deltaTime/10, rotation falls by deltaTime/12, and a particle with a shadow adds
	 * its full ambientAlpha to ambientBlue each call. At the 480 cap scaleY shrinks twice as fast
	 * per call as scaleX. Drawing chooses among four paths by dirty, frame id and label.
	 */
	public void updateFloating(float deltaTime)
	{
		System.currentTimeMillis();
		float elapsedTime=deltaTime/18.0f;
		boolean allFinished=true;
		float maxTime=0f;
		for (int i=0;i<count;i++)
		{
			float sign=(int)particles[i].shadowSoftness;
			particles[i].startY=sign/8f;
			particles[i].endX=particles[i].startY+0.125f;
			if (particles[i].flipped==true && particles[i].dirty==false)
			{
				maxTime=(float)(Math.sin(particles[i].shadowDepth)*15.0);
			}
			else
			{
				maxTime=0f;
			}
			// emitDirected, emitFountain and emitSpray all clear dirty and emitSprite leaves it
			// unchanged; dirty particles are drawn from lastFrame at their own scaleX and scaleY.
			if (particles[i].visible && particles[i].dirty)
            {
                    SpriteRenderer.drawSpriteNoFlip(particles[i].lastFrame, particles[i].ambientColor[0], particles[i].ambientColor[1], particles[i].scaleX, particles[i].scaleY, particles[i].startY, particles[i].ambientRed, particles[i].endX, particles[i].ambientGreen, 0.5f, 0.5f);
            }
			else if (particles[i].visible)
			{
                    // these frames are drawn by the particle's own renderer
                    if (particles[i].frameIndex == 1801816891 || particles[i].frameIndex == 1434391340 || particles[i].frameIndex == 135261503)
                    {
                    	particles[i].camera.drawRepeating(particles[i].frameIndex, particles[i].ambientColor[0]-maxTime, particles[i].ambientColor[1], particles[i].progress, particles[i].startX,1f,10f);
                    }
                    else
                    {
                            // A non-empty label switches to drawFrame, which also receives the
                            // label, ambientBlue and the texture slice.
                            if (particles[i].label.equals("")==true)
                            {
                            	SpriteRenderer.drawTexture(particles[i].frameIndex, true, particles[i].ambientColor[0]-maxTime, particles[i].ambientColor[1], particles[i].progress, particles[i].startX,0f,0f,1f,1f,1f,0.5f,0.5f);
                            }
                            else
                            {
                            	SpriteRenderer.drawFrame(particles[i].frameIndex, particles[i].label, particles[i].ambientBlue, true, particles[i].ambientColor[0]-maxTime, particles[i].ambientColor[1], particles[i].progress, particles[i].startX,particles[i].startY,particles[i].ambientRed,particles[i].endX,particles[i].ambientGreen,1f,0.5f,0.5f);
                            }
                    }
			}
			if (particles[i].flipped==false)
			{
				particles[i].ambientColor[0]+=particles[i].diffuseColor[0]*(particles[i].zoom*(deltaTime/20f)) * particles[i].opacity;
				particles[i].ambientColor[1]+=particles[i].diffuseColor[1]*(particles[i].zoom*(deltaTime/20f)) * particles[i].opacity;
			}
			else
			{
				// At deltaTime 16 rotation loses about 1.33 per call, so a particle started at 255
				// lasts about 192 calls after the flip.
				particles[i].rotation-=deltaTime/12f;
				if (particles[i].ambientColor[1]>=480f)
				{
					particles[i].ambientColor[1]=480f;
					particles[i].hasShadow=false;
					if (particles[i].progress>0f)
					{
						particles[i].progress-=deltaTime/200f;
					}
					else
					{
						particles[i].progress=0f;
					}
					if (particles[i].startX>0f)
					{
						particles[i].startX-=deltaTime/200f;
					}
					else
					{
						particles[i].startX=0f;
					}
					if (particles[i].scaleX>0f)
					{
						particles[i].scaleX-=deltaTime/100f;
					}
					else
					{
						particles[i].scaleX=0f;
					}
					if (particles[i].scaleY>0f)
					{
						particles[i].scaleY-=deltaTime/50f;
					}
					else
					{
						particles[i].scaleY=0f;
					}
				}
				else
				{
					particles[i].ambientColor[1]+=deltaTime/10f;
					particles[i].shadowDepth+=(elapsedTime/300f)*particles[i].zoom;
				}
			}
			if (particles[i].hasShadow)
			{
				// Unlike updateFalling, the full ambientAlpha is added every call regardless of
				// height.
				particles[i].ambientBlue+=particles[i].ambientAlpha;
				particles[i].shadowSoftness+=elapsedTime/8f;
			}
			if (particles[i].ambientBlue>360.0f)
			{
				particles[i].ambientBlue=0.0f;
			}
			particles[i].offsetX-=elapsedTime;
			if (particles[i].offsetX<0)
			{
				particles[i].flipped=true;
			}
			if (particles[i].rotation<=0f)
			{
				particles[i].visible=false;
			}
			if (particles[i].shadowSoftness>=8f)
			{
				particles[i].shadowSoftness=0f;
			}
			if (particles[i].visible)
			{
				allFinished=false;
			}
		}
		if (allFinished)
		{
			if (this==GiftGame.burst) GiftGame.blastPlayed=false;
			TargetSequence.sequenceActive=false;
			active=false;
		}
	}
	
	/**
	 * Only hides the slots; transforms and active are left as they are, whereas reset also resets
	 * each transform.
	 */
	public void deactivateAll()
	{
		for (int i=0;i<count;i++)
		{
			particles[i].visible=false;
		}
	}
	public void reset()
	{
            for (int i = 0; i < count; i++)
            {   
                    particles[i].visible = false;
                    particles[i].transform.resetState();
            }
	}
	
	/**
	 * Fills up to this.count free slots. The count parameter hides the field and only chooses the
	 * frame id, as slot index modulo count, so it must be between 1 and particleIds.length.
	 * aliveDelta, stepWidth and stepHeight must be positive, since Random.nextInt(bound) throws
	 * otherwise.
	 */
	public void emitDirected(float x,float y,int minLife,int aliveDelta,float minWidth,float minHeight,int stepWidth,int stepHeight,int directionFlag,int count,int... particleIds)
	{
		for (int i=0;i<this.count;i++)
		{
			// random.nextInt() can be negative and % keeps that sign, so abs folds angle2 to 0..44
			// degrees and angle3 to 0..89.
			float angle2=Math.abs(random.nextInt()%45);
			float angle3=Math.abs(random.nextInt()%90);
			// ALL_DIRECTIONS gives a non-negative x and VERTICAL a non-positive x; HORIZONTAL
			// gives any x as the cos of 0..179 degrees. Any other flag leaves the x written for
			// this pass by an earlier emit, or 0.
			if (directionFlag==ParticleSystem.ALL_DIRECTIONS)
			{
				directions[i][0]=(float)Math.abs(Math.sin(Math.toRadians(angle2)));
			}
			else if (directionFlag==ParticleSystem.VERTICAL)
			{
				directions[i][0]=-(float)Math.abs(Math.sin(Math.toRadians(angle2)));
			}
			else if (directionFlag==ParticleSystem.HORIZONTAL)
			{
				float angle4=Math.abs(random.nextInt()%180);
				directions[i][0]=(float)Math.cos(Math.toRadians(angle4));
			}
			// y is -|cos| of 0..89 degrees, so it is always negative and never 0.
			directions[i][1]=-(float)Math.abs(Math.cos(Math.toRadians(angle3)));
			// Set before the free-slot search, so it becomes true even when the pool is full.
			active=true;
			
			int index=-1;
			for (int j=0;j<this.count;j++)
			{
				if (particles[j].visible==false)
				{
					index=j;
					break;
				}
			}
			if (index<0)
			{
				// With no hidden slot left the whole emit stops, dropping the remaining passes.
				break;
			}
                        particles[index].visible = true;
                        // With ids {a, b} and count 2, slots 0, 1 and 2 get a, b and a.
                        particles[index].frameIndex = particleIds[index % count];
                        particles[index].label = "";
                        int opacity = random.nextInt(5);
                        if (opacity < 0)
                        {
                                opacity = -opacity;
                        }
                        particles[index].opacity = 2 + opacity;
			// Particles start 20 units out from (x, y) along their direction.
			particles[index].ambientColor[0]=x+directions[i][0]*20.0f;
                        particles[index].ambientColor[1] = y + directions[i][1] * 20.0f;
                        particles[index].ambientColor[2] = 0.0f;
                        particles[index].diffuseColor[0] = directions[i][0];
                        particles[index].diffuseColor[1] = directions[i][1];
                        particles[index].diffuseColor[2] = 0.0f;
                        particles[index].shadowDepth = 0.0f;
                        particles[index].specularColor[0] = 0.0f;
                        particles[index].specularColor[1] = 1.0f;
                        particles[index].specularColor[2] = 0.2f;
                        particles[index].specularColor[3] = 1.0f;
                        // offsetX is the life countdown and offsetY keeps its start; minLife 30
                        // and aliveDelta 20 give 30..49.
                        particles[index].offsetX = minLife + random.nextInt(aliveDelta);
                        particles[index].offsetY = particles[index].offsetX;
                        // The update methods drain this 255 only after the flip.
                        particles[index].rotation = 255.0f;
                        particles[index].progress = minWidth + random.nextInt(stepWidth);
                        particles[index].startX = minHeight + random.nextInt(stepHeight);
                        particles[index].flipped = false;
                        particles[index].startY = 0;
                        particles[index].endX = 1;
                        particles[index].ambientRed = 0.0f;
                        particles[index].ambientGreen = 1.0f;
                        // nextInt() % 10 spans -9..9, so ambientAlpha ranges from -4 to 14.
                        particles[index].ambientAlpha = (float)(random.nextInt() % 10) + 5f;
                        particles[index].hasShadow = false;
                        particles[index].zoom = random.nextInt(5) + 1;
                        particles[index].scaleX = random.nextInt(6) + 8;
                        particles[index].scaleY = random.nextInt(10) + 16;
                        particles[index].dirty = false;
		}
	}
	
	/**
	 * Sets up particles for animateBlast. Each gets the same frame id, label and texture slice
	 * from texMap, which needs at least four entries. Each also gets a direction from a random
	 * angle and timing fields chosen by isFlat.
	 */
	public void emitSprite(int splitID,String text,float x, float y,int minLife,int aliveDelta,float minWidth,int stepWidth,boolean isFlat, float[] texMap)
	{
		for (int i = 0; i < count; i++)
		{
			// nextInt() % 180 gives -179..179 degrees and the constant converts degrees to
			// radians, so the unit vector covers nearly the full circle.
			angle=(int)(random.nextInt() % 180);
			directions[i][0] = (float)Math.cos(angle*0.017453292519943295);
            directions[i][1] = (float)Math.sin(angle*0.017453292519943295);

			active=true;
			int index=-1;
			for (int j=0;j<this.count;j++)
			{
				if (particles[j].visible==false)
				{
					index=j;
					break;
				}
			}
			if (index<0)
			{
				break;
			}
			particles[index].visible=true;
			particles[index].frameIndex=splitID;
			particles[index].label=text;
			// animateBlast drives both phases with this transform, so it starts each emit from a
			// reset state.
			particles[index].transform.resetState();
			// The 1.0f makes the fraction a float division: nextInt(3)=2 and nextInt(80)=3 give 2
			// + 1/4 = 2.25.
			float opacity=random.nextInt(3)+1.0f/(random.nextInt(80)+1);
			if (opacity<0.0f)
			{
				opacity=-opacity;
			}
			particles[index].ambientColor[0]=x;
			particles[index].ambientColor[1]=y;
			particles[index].ambientColor[2]=0.0f;
			particles[index].diffuseColor[0]=directions[i][0];
			particles[index].diffuseColor[1]=directions[i][1];
			particles[index].diffuseColor[2]=0.0f;
			particles[index].specularColor[0] = 0.0f;
            particles[index].specularColor[1] = 1.0f;
            particles[index].specularColor[2] = 0.2f;
            particles[index].specularColor[3] = 1.0f;
            particles[index].offsetY=minLife+random.nextInt(aliveDelta);
            // Same pattern: 3 + 1/4 = 3.25, so a flat particle gets elapsed 8.25 and duration
            // 2.625, and a non-flat one gets elapsed 6.25 and duration 2.125.
            float speed=random.nextInt(7)+1.0f/(random.nextInt(10)+1);
            if (speed<0.0f)
            {
                    speed=-speed;
            }
			// animateBlast switches its tween arguments and rotation handling on the frameCount
			// stored here.
			if (isFlat==true)
			{
				particles[index].frameCount=0;
				particles[index].offsetX=0f;
				particles[index].opacity = 2.0f + opacity;
				particles[index].elapsed=5.0f+speed;
				particles[index].duration=0.5f*(2.0f+speed);
				particles[index].speed=0.0f;
			}
			else
			{
				particles[index].frameCount = 1;
				particles[index].opacity = 2.5f + opacity;
	            particles[index].offsetX=particles[index].offsetY;
	            particles[index].elapsed=3.0f+speed;
	            particles[index].duration=0.5f*(speed+1.0f);
	            particles[index].speed=0.0f;
			}
			particles[index].rotation = 1.0f;
            particles[index].flipped = false;
            // texMap[0], [2], [1] and [3] go to startY, endX, ambientRed and ambientGreen, so
            // drawSpriteRotated receives texMap[0..3] in order.
            particles[index].startY=texMap[0];
			particles[index].endX=texMap[2];
			particles[index].ambientRed=texMap[1];
            particles[index].ambientGreen=texMap[3];
            particles[index].ambientBlue = random.nextInt(360)+5;
            particles[index].zoom=0.3f; 
		}
	}
	
	/**
	 * Works like emitDirected, with the same count precondition. The differences: direction comes
	 * from an angle of -179..179 degrees, hasShadow is on, and ambientAlpha is nextInt()%5, so
	 * -4..4. Opacity, zoom, scaleX and scaleY take the ranges 1..3, 1..7, 8..16 and 16..32.
	 */
	public void emitFountain(float x,float y,int minLife,int aliveDelta,float minWidth,float minHeight,int stepWidth,int stepHeight,int count,int... particleIds)
	{
		for (int i=0;i<this.count;i++)
		{
			angle=(int)(random.nextInt() % 180);
			directions[i][0] = (float)Math.cos(angle*0.017453292519943295);
            // -|sin| keeps y at or below 0, and y is exactly 0 when the angle is 0.
            directions[i][1] = -(float)Math.abs(Math.sin(angle*0.017453292519943295));
			active=true;
			int index=-1;
			for (int j=0;j<this.count;j++)
			{
				if (particles[j].visible==false)
				{
					index=j;
					break;
				}
			}
			if (index<0)
			{
				break;
			}
			particles[index].visible=true;
			particles[index].frameIndex=particleIds[index%count];
			particles[index].label="";
			int opacity=random.nextInt(3);
			if (opacity<0)
			{
				opacity=-opacity;
			}
			particles[index].opacity=1+opacity;
			particles[index].ambientColor[0]=x+directions[i][0]*20.0f;
			particles[index].ambientColor[1] = y+directions[i][1] * 20.0f;
            particles[index].ambientColor[2] = 0.0f;
            particles[index].diffuseColor[0]=directions[i][0];
			particles[index].diffuseColor[1]=directions[i][1];
			particles[index].diffuseColor[2]=0.0f;
			particles[index].shadowDepth=0.0f;
			particles[index].specularColor[0] = 0.0f;
            particles[index].specularColor[1] = 1.0f;
            particles[index].specularColor[2] = 0.2f;
            particles[index].specularColor[3] = 1.0f;
            particles[index].offsetX=random.nextInt(aliveDelta)+minLife;
            particles[index].offsetY=particles[index].offsetX;
            particles[index].rotation=255.0f;
            particles[index].progress=minWidth+random.nextInt(stepWidth);
            particles[index].startX=minHeight+random.nextInt(stepHeight);
            particles[index].flipped=false;
            particles[index].startY=0;
            particles[index].endX=1;
            particles[index].ambientRed=0.0f;
            particles[index].ambientGreen=1.0f;
            particles[index].ambientAlpha=(float)(random.nextInt() % 5);
            particles[index].hasShadow=true;
            particles[index].zoom=random.nextInt(7)+1;
            particles[index].scaleX=random.nextInt(9)+8;
            particles[index].scaleY=random.nextInt(17)+16;
            particles[index].dirty=false;
		}
	}
	
	/**
	 * Uses particleIds.length as the local count, so particleIds must be non-empty; minWidth must
	 * be non-zero and stepWidth positive. Size drives the other values: progress is minWidth plus
	 * nextInt(stepWidth). ambientAlpha and zoom come from where progress falls between minWidth
	 * and minWidth+stepWidth.
	 */
	public void emitSpray(float x,float y,int minLife, int aliveDelta,float minWidth,float minHeight,int stepWidth,int directionFlag, int... particleIds)
	{
		float maxWidth=0.0f;
		float maxScale=0.0f;
		int count=particleIds.length;
		for (int i=0;i<this.count;i++)
		{
			float angle2=Math.abs(random.nextInt()%45);
			float angle3=Math.abs(random.nextInt()%90);
			if (directionFlag==ParticleSystem.ALL_DIRECTIONS)
			{
				directions[i][0]=(float)Math.abs(Math.sin(Math.toRadians(angle2)));
			}
			else if (directionFlag==ParticleSystem.VERTICAL)
			{
				directions[i][0]=-(float)Math.abs(Math.sin(Math.toRadians(angle2)));
			}
			else if (directionFlag==ParticleSystem.HORIZONTAL)
			{
				float angle4=Math.abs(random.nextInt()%180);
				directions[i][0]=(float)Math.cos(Math.toRadians(angle4));
			}
			directions[i][1]=-(float)Math.abs(Math.cos(Math.toRadians(angle3)));
			active=true;
			
			int index=-1;
			for (int j=0;j<this.count;j++)
			{
				if (particles[j].visible==false)
				{
					index=j;
					break;
				}
			}
			if (index<0)
			{
				break;
			}
			particles[index].visible=true;
			particles[index].frameIndex=particleIds[index%count];
			particles[index].label="";
			int opacity=random.nextInt(10);
			if (opacity<0)
			{
				opacity=-opacity;
			}
			// nextInt(10) gives 0..9, so opacity is 4..13.
			particles[index].opacity=4+opacity;
			particles[index].ambientColor[0]=x+directions[i][0]*20.0f;
			particles[index].ambientColor[1] = y+directions[i][1] * 20.0f;
            particles[index].ambientColor[2] = 0.0f;
            particles[index].diffuseColor[0]=directions[i][0];
			particles[index].diffuseColor[1]=directions[i][1];
			particles[index].diffuseColor[2]=0.0f;
			particles[index].shadowDepth=0.0f;
            // Starting at rotation 1, a particle in updateFloating is hidden on its first call
            // after the flip whenever deltaTime is at least 12.
            particles[index].rotation=1.0f;
            particles[index].progress=random.nextInt(stepWidth)+minWidth;
            // Keeps the minHeight/minWidth ratio: minWidth 10, minHeight 5 and progress 24 give
            // startX 12.
            particles[index].startX=particles[index].progress*minHeight/minWidth;
            // Life is minLife plus 0..79.
            particles[index].offsetX=minLife+random.nextInt(80);
            particles[index].offsetY=particles[index].offsetX;
            // progress lies in [minWidth, maxWidth), the input range handed to mapRange for both
            // ambientAlpha and zoom.
            maxWidth=minWidth+stepWidth;
            // larger particles spin faster and move slower
            float newAlpha=LinearMap.mapRange(minWidth, maxWidth, 10.0f, 5.0f, particles[index].progress);
            maxScale=LinearMap.mapRange(minWidth, maxWidth, 1.0f, 3.0f, particles[index].progress);
            particles[index].ambientAlpha=newAlpha;
            particles[index].hasShadow=true;
            particles[index].zoom=maxScale;
            particles[index].flipped=false;
			particles[index].startY=0;
			particles[index].endX=1;
			particles[index].ambientRed=0.0f;
			particles[index].ambientGreen=1.0f;
		}
	}

}
