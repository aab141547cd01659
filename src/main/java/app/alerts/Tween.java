/*
 * Turns the renderer's frame timing into animated values. The tween methods add a scaled frame
 * delta from GameRenderer to elapsed, clamp it at the duration, set finished and pass elapsed to
 * an easing curve chosen by index; all of them share elapsed and finished. A separate wave state
 * produces decaying bounces. updateAndDraw keeps its own angle, startY and offsetY to bob a shape
 * that it submits through FruitRegistry.
 */
package app.alerts;

import android.content.Context;

import java.util.Random;

import app.easing.LinearMap;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameRenderer;

// Easing curves take (time, start value, end value, duration).
public class Tween 
{
	private float amplitude = 80;
	private float frequency = (float) 0.5;
	private float decay = (float) 0.2;
	/**
	 * Current bob amplitude for updateAndDraw; -9999 means seed it from base_x on the next call.
	 * The no-arg constructor leaves it at 0, so that path skips seeding and first counts down to
	 * -2*base_x before snapping to base_x.
	 */
	private float startY;
	/**
	 * Recomputed only while startY is positive, so it keeps its last value during the negative
	 * stretch.
	 */
	private float offsetY = 0;
	
	/**
	 * System.currentTimeMillis value before which updateWaveWithDelay returns 0; at 0 the first
	 * call runs at once.
	 */
	public long nextTime = 0;
	
	public float elapsed;
    public boolean finished;

    /**
     * Loop flag returned by isLooping and set by restart and resetWithLoop; the tween methods
     * never read it.
     */
    public boolean enabled;
    private float angle = 0;
    /**
     * Sets the startY sentinel so the first updateAndDraw seeds it; elapsed, finished and enabled
     * keep their defaults of 0 and false.
     */
    public Tween(Context context)
    {
		startY = -9999;
    }
	
    public Tween()
    {
    	resetState();
    }
    
    private static float easeInSine(float t,float b , float c, float d) {
		// sinusoidal easing in - accelerating from zero velocity
		float change = c - b;
		return -change * (float) Math.cos(t/d * (Math.PI/2)) + change + b;
	}
	private static float easeInOutSine(float t,float b , float c, float d) {
		// sinusoidal easing in/out - accelerating until halfway, then decelerating
		return -(c - b)/2 * ((float) Math.cos(Math.PI*t/d) - 1) + b;
	}
	private static float easeOutSine(float t,float b , float c, float d) {
		// sinusoidal easing out - decelerating to zero velocity
		return (c - b) * (float) Math.sin(t/d * (Math.PI/2)) + b;
	} 
    
    /**
     * The tween methods clamp elapsed at duration, which keeps 1 - t*t from going negative; past
     * d, Math.sqrt would give NaN.
     */
    private static float easeInCirc(float t, float b, float c, float d)
    {
        t /= d;
        return -(c - b) * ((float) Math.sqrt(1 - t * t) - 1) + b;
    }
    private static float easeInOutCirc(float t, float b, float c, float d)
    {
        t /= d / 2;
        if (t < 1) {
            return -(c - b) / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
        }
        t -= 2;
        return (c - b) / 2 * ((float) Math.sqrt(1 - t * t) + 1) + b;
    }
    private static float easeOutCirc(float t, float b, float c, float d)
    {
        t /= d;
        t--;
        return (c - b) * (float) Math.sqrt(1 - t * t) + b;
    }
    private float easeInCubic(float t, float b, float c, float d)
    {
        t /= d;
        return (c - b) * t * t * t + b;
    }
    public static float easeInOutCubic(float t, float b, float c, float d)
    {
        t /= d / 2;
        if (t < 1) {
            return (c - b) / 2 * t * t * t + b;
        }
        t -= 2;
        return (c - b) / 2 * (t * t * t + 2) + b;
    }
    private float easeOutCubic(float t, float b, float c, float d)
    {
        t /= d;
        t--;
        return (c - b) * (t * t * t + 1) + b;
    }
    /**
     * Returns b and c exactly at the ends. Between them the period p is 0.3*d, and the t -= 1
     * inside pow runs before the sin argument is evaluated, so sin sees the shifted t. At t = d/2
     * the envelope 2^-5 limits the swing to about 0.03 of the change.
     */
    private static float easeInElastic(float t, float b, float c, float d)
    {
        if (t == 0)
            return b;
        if ((t /= d) == 1)
            return b + (c - b);
        float p = d * 0.3f;
        float a = c - b;
        float s = p / 4;
        return -(a * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - s) * 6.2831855f / p)) + b;
    }

    private static float easeOutElastic(float t, float b, float c, float d)
    {
        if (t == 0)
            return b;
        if ((t /= d) == 1)
            return b + (c - b);
        float p = d * 0.3f;
        float a = c - b;
        float s = p / 4;
        return (a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * 6.2831855f / p) + a + b);
    }
    
    /**
     * The t == d check returns c exactly; the formula alone would stop at b + (c-b)*(1 - 2^-10),
     * about 0.999 of the way.
     */
    private static float easeOutExpo(float t, float b, float c, float d)
    {
        if (t == d)
            return b + (c - b);
        return (c - b) * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
    }
    
    /**
     * 2.70158 is 1.70158 + 1, matching easeInBackWithOvershoot with s = 1.70158. The curve dips
     * below b first: at t = d/2 it gives b - 0.0877*(c - b).
     */
    private static float easeInBack(float t, float b, float c, float d)
    {
        t /= d;
        return (c - b) * t * t * (2.70158f * t - 1.70158f) + b;
    }
	/**
	 * s sets the dip; s = 0 reduces to a cubic, and larger s dips further below b before reaching
	 * c at t = d.
	 */
	private static float easeInBackWithOvershoot(float t, float b, float c, float d, float s)
    {
        t /= d;
        return (c - b) * t * t * ((s + 1) * t - s) + b;
    }
    private static float easeInOutBack(float t, float b, float c, float d)
    {
        t /= d / 2;
        if ((t) < 1)
        {
            return (c - b) / 2 * (t * t * (3.5949094f * t - 2.5949094f)) + b;
        }
        t -= 2;
        return (c - b) / 2 * (t * t * (3.5949094f * t + 2.5949094f) + 2) + b;
    }
    private static float easeOutBack(float t, float b, float c, float d)
    {
        t /= d;
        t--;
        return (c - b) * (t * t * (2.70158f * t + 1.70158f) + 1) + b;
    }

    /**
     * t is rescaled to 0..2, so the early exit compares against 2, and the period is 0.45*d. At t
     * = d/2 the second branch sees t = 0 after t -= 1 and gives b + (c-b)/2.
     */
    private static float easeInOutElastic(float t, float b, float c, float d)
    {
        if (t == 0)
            return b;
        if ((t /= d / 2) == 2)
            return b + (c - b);
        float p = d * (.3f * 1.5f);
        float a = c - b;
        float s = p / 4;

        if (t < 1)
            return a * (float) Math.pow(2, 10 * (t -= 1)) *
                    (float) Math.sin((t * d - s) * 6.2831855f / p) * -.5f + b;
        return a * (float) Math.pow(2, -10 * (t -= 1)) *
                (float) Math.sin((t * d - s) * 6.2831855f / p) * .5f + a + b;
    }

    private static float easeInExpo(float t, float b, float c, float d)
    {
        return (t != 0) ? (c - b) * (float) Math.pow(2, 10 * (t / d - 1)) + b : b;
    }

    /**
     * Both ends are special-cased. In the second half --t shifts the doubled time to 0..1 before
     * the power, so at t = d/2 the result is (c-b)/2*(-1+2)+b, the midpoint.
     */
    private static float easeInOutExpo(float t, float b, float c, float d)
    {
        if (t == 0)
            return b;
        if (t == d)
            return b + (c - b);
        if ((t /= d / 2) < 1)
            return (c - b) / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
        return (c - b) / 2 * (-(float) Math.pow(2, -10 * --t) + 2) + b;
    }
    private static float easeInQuad(float t, float b, float c, float d)
    {
        t /= d;
        return (c - b) * t * t + b;
    }
    /**
     * At t = d/2 the first branch is skipped and --t gives 0, so the result is b + (c-b)/2. At t =
     * d, t becomes 1 and -(c-b)/2*(-2)+b gives c.
     */
    private static float easeInOutQuad(float t, float b, float c, float d)
    {
        t /= d / 2;
        if (t < 1) return (c - b) / 2 * t * t + b;
        --t;
        return -(c - b) / 2 * (t * (t - 2) - 1) + b;
    }
    private static float easeOutQuad(float t, float b, float c, float d)
    {
        t /= d;
        return -(c - b) * t * (t - 2) + b;
    }
    private static float easeInQuart(float t, float b, float c, float d)
    {
        t /= d;
        return (c - b) * t * t * t * t + b;
    }

    private static float easeInOutQuart(float t, float b, float c, float d)
    {
        t /= d / 2;
        if (t < 1) return (c - b) / 2 * t * t * t * t + b;
        t -= 2;
        return -(c - b) / 2 * (t * t * t * t - 2) + b;
    }
    private static float easeOutQuart(float t, float b, float c, float d)
    {
        t /= d;
        --t;
        return -(c - b) * (t * t * t * t - 1) + b;
    }
    private static float easeInQuint(float t, float b, float c, float d)
    {
        t /= d;
        return (c - b) * t * t * t * t * t + b;
    }
    private static float easeInOutQuint(float t, float b, float c, float d)
    {
        t /= d / 2;
        if (t < 1) return (c - b) / 2 * t * t * t * t * t + b;
        t -= 2;
        return (c - b) / 2 * (t * t * t * t * t + 2) + b;
    }
    private static float easeOutQuint(float t, float b, float c, float d)
    {
        t /= d;
        --t;
        return (c - b) * (t * t * t * t * t + 1) + b;
    }

    /**
     * Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75 of the duration. The later arcs are
     * lifted by 0.75, 0.9375 and 0.984375, so the bounces shrink. At t = d the last arc gives
     * 7.5625*(1 - 2.625/2.75)^2 + 0.984375 = 0.015625 + 0.984375 = 1, landing exactly on c.
     */
    public static float easeOutBounce(float t, float b, float c, float d)
    {
        float postFix;
        if ((t /= d) < (1 / 2.75f))
        {
            return (c - b) * (7.5625f * t * t) + b;
        }
        else if (t < (2 / 2.75f))
        {
            postFix = t - (1.5f / 2.75f);
            return (c - b) * (7.5625f * postFix * postFix + .75f) + b;
        }
        else if (t < (2.5 / 2.75))
        {
            postFix = t - (2.25f / 2.75f);
            return (c - b) * (7.5625f * postFix * postFix + .9375f) + b;
        }
        else
        {
            postFix = t - (2.625f / 2.75f);
            return (c - b) * (7.5625f * postFix * postFix + .984375f) + b;
        }
    }
    
    /**
     * Bobs a shape along y with a sine whose amplitude, startY, shrinks steadily, then draws it.
     * With base_x = 10, speed = 1 and delta = 1 per call, startY falls from 10 to 0 over ten calls
     * while offsetY swings in a shrinking range. It then drops to -20 over twenty more calls with
     * offsetY frozen, and snaps back to 10 with angle 0.
     */
    public void updateAndDraw(int aVertColor, float x, float y, float width, float height, float scaleX, float rotY, float rotZ, float alpha, float base_x, float frequency_modulator, float speed)
    {
        float delta =  (0.1f*(GameRenderer.currentFrameTime - GameRenderer.previousFrameTime));
    	angle += delta*frequency_modulator;
 
    	if(startY == -9999) startY = base_x;
        // 57.2959 is 180/π, turning the degree angle into radians.
        if(startY > 0) offsetY = (float) (startY*Math.sin(angle/57.2959));
        startY -= delta*(speed);
        if(startY <= -base_x*2)
        {
        	startY = base_x;
        	angle = 0;
        }
		
		// LinearMap.mapRange is given the ranges 0..base_x and 1.0..1.1 along with offsetY.
		float scale = LinearMap.mapRange(0,base_x,1.0f,1.1f,offsetY);
		
        // A positive offset moves the shape toward smaller y; width and height are multiplied by
        // scale.
        FruitRegistry.buildFruitVertices(aVertColor, x, y-offsetY, width*scale,height*scale);

    }
    
    /**
     * Adds getAverageFrameTime()/maxFlowSpeed*maxFlowSize to elapsed and maps index 0-29 to a
     * curve; 30 and any other value use linear. An average of 16 with maxFlowSpeed 1000,
     * maxFlowSize 1 and duration 1 adds 0.016 per call and finishes after 63 calls. Later calls
     * return the curve's value at duration until a reset.
     */
    public float tweenByType(float maxFlowSpeed, float maxFlowSize, float s, float e, float duration, int index)
    {

    	float delta =  GameRenderer.getAverageFrameTime()/maxFlowSpeed;
     	
    	elapsed += delta*maxFlowSize;

        // Clamping pins t at d, so every curve is evaluated at its end point and never beyond it.
        if (elapsed >= duration)
        {
            elapsed = duration;
            finished = true;
        }
        float val;
        switch(index)
        {
        	case 0: val = easeInBack(elapsed, s, e, duration); break;
        	case 1: val = easeOutBack(elapsed, s, e, duration); break;
        	case 2: val = easeInOutBack(elapsed, s, e, duration); break;
        	case 3: val = easeInBounce(elapsed, s, e, duration); break;
        	case 4: val = easeOutBounce(elapsed, s, e, duration); break;
        	case 5: val = easeInOutBounce(elapsed, s, e, duration); break;
        	case 6: val = easeInCirc(elapsed, s, e, duration); break;
        	case 7: val = easeOutCirc(elapsed, s, e, duration); break;
        	case 8: val = easeInOutCirc(elapsed, s, e, duration); break;
        	case 9: val = easeInCubic(elapsed, s, e, duration); break;
        	case 10: val = easeOutCubic(elapsed, s, e, duration); break;
        	case 11: val = easeInOutCubic(elapsed, s, e, duration); break;
        	case 12: val = easeInElastic(elapsed, s, e, duration); break;
        	case 13: val = easeOutElastic(elapsed, s, e, duration); break;
        	case 14: val = easeInOutElastic(elapsed, s, e, duration); break;
        	case 15: val = easeInExpo(elapsed, s, e, duration); break;
        	case 16: val = easeOutExpo(elapsed, s, e, duration); break;
        	case 17: val = easeInOutExpo(elapsed, s, e, duration); break;
        	case 18: val = easeInQuad(elapsed, s, e, duration); break;
        	case 19: val = easeOutQuad(elapsed, s, e, duration); break;
        	case 20: val = easeInOutQuad(elapsed, s, e, duration); break;
        	case 21: val = easeInQuart(elapsed, s, e, duration); break;
        	case 22: val = easeOutQuart(elapsed, s, e, duration); break;
        	case 23: val = easeInOutQuart(elapsed, s, e, duration); break;
        	case 24: val = easeInQuint(elapsed, s, e, duration); break;
        	case 25: val = easeOutQuint(elapsed, s, e, duration); break;
        	case 26: val = easeInOutQuint(elapsed, s, e, duration); break;
        	case 27: val = easeInSine(elapsed, s, e, duration); break;
        	case 28: val = easeOutSine(elapsed, s, e, duration); break;
        	case 29: val = easeInOutSine(elapsed, s, e, duration); break;
        	case 30: val = linear(elapsed, s, e, duration); break;
        	default: val = linear(elapsed, s, e, duration); break;
        }
        return val;
    }
    /**
     * Same curve table as tweenByType, but the step is
     * GameRenderer.getFrameDelta()/maxFlowSpeed*maxFlowSize.
     */
    public float tweenByTypeRealtime(float maxFlowSpeed, float maxFlowSize, float s, float e, float duration, int index)
    {
    	elapsed += GameRenderer.getFrameDelta()/maxFlowSpeed*maxFlowSize;

        if (elapsed >= duration)
        {
            elapsed = duration;
            finished = true;
        }
        float val;
        switch(index)
        {
        	case 0: val = easeInBack(elapsed, s, e, duration); break;
        	case 1: val = easeOutBack(elapsed, s, e, duration); break;
        	case 2: val = easeInOutBack(elapsed, s, e, duration); break;
        	case 3: val = easeInBounce(elapsed, s, e, duration); break;
        	case 4: val = easeOutBounce(elapsed, s, e, duration); break;
        	case 5: val = easeInOutBounce(elapsed, s, e, duration); break;
        	case 6: val = easeInCirc(elapsed, s, e, duration); break;
        	case 7: val = easeOutCirc(elapsed, s, e, duration); break;
        	case 8: val = easeInOutCirc(elapsed, s, e, duration); break;
        	case 9: val = easeInCubic(elapsed, s, e, duration); break;
        	case 10: val = easeOutCubic(elapsed, s, e, duration); break;
        	case 11: val = easeInOutCubic(elapsed, s, e, duration); break;
        	case 12: val = easeInElastic(elapsed, s, e, duration); break;
        	case 13: val = easeOutElastic(elapsed, s, e, duration); break;
        	case 14: val = easeInOutElastic(elapsed, s, e, duration); break;
        	case 15: val = easeInExpo(elapsed, s, e, duration); break;
        	case 16: val = easeOutExpo(elapsed, s, e, duration); break;
        	case 17: val = easeInOutExpo(elapsed, s, e, duration); break;
        	case 18: val = easeInQuad(elapsed, s, e, duration); break;
        	case 19: val = easeOutQuad(elapsed, s, e, duration); break;
        	case 20: val = easeInOutQuad(elapsed, s, e, duration); break;
        	case 21: val = easeInQuart(elapsed, s, e, duration); break;
        	case 22: val = easeOutQuart(elapsed, s, e, duration); break;
        	case 23: val = easeInOutQuart(elapsed, s, e, duration); break;
        	case 24: val = easeInQuint(elapsed, s, e, duration); break;
        	case 25: val = easeOutQuint(elapsed, s, e, duration); break;
        	case 26: val = easeInOutQuint(elapsed, s, e, duration); break;
        	case 27: val = easeInSine(elapsed, s, e, duration); break;
        	case 28: val = easeOutSine(elapsed, s, e, duration); break;
        	case 29: val = easeInOutSine(elapsed, s, e, duration); break;
        	case 30: val = linear(elapsed, s, e, duration); break;
        	default: val = linear(elapsed, s, e, duration); break;
        }
        return val;
    }
    /**
     * maxFlowSpeed is fixed at 1000, so each call adds getFrameDelta()/1000*maxFlowSize.
     */
    public float tweenWithDuration(float maxFlowSize, float s, float e, float duration, int index)
    {
    	return tweenByTypeRealtime(1000, maxFlowSize, s, e, duration, index);
    }
    /**
     * Only 27-29 select the sine curves; every other index, including 0-26, uses linear.
     */
    public float tweenSubset(float maxFlowSpeed, float maxFlowSize, float s, float e, float duration, int index)
    {
    	elapsed += GameRenderer.getFrameDelta()/maxFlowSpeed*maxFlowSize;

        if (elapsed >= duration)
        {
            elapsed = duration;
            finished = true;
        }
        float val;
        switch(index)
        {
        	case 27: val = easeInSine(elapsed, s, e, duration); break;
        	case 28: val = easeOutSine(elapsed, s, e, duration); break;
        	case 29: val = easeInOutSine(elapsed, s, e, duration); break;
        	default: val = linear(elapsed, s, e, duration); break;
        }
        return val;
    }
    
    /**
     * Mirrors easeOutBounce in time. At t = 0, easeOutBounce(d) equals the change, so the result
     * is b; at t = d, easeOutBounce(0) is 0, giving c.
     */
    private static float easeInBounce(float t,float b , float c, float d) {
		float change = c - b;
		return change - easeOutBounce(d-t, 0, change, d) + b;
	}

	/**
	 * Steps by the raw currentFrameTime - previousFrameTime difference. Index 0 passes chango as
	 * the overshoot s, 1 and 2 ignore it, and any other index returns 0 while still advancing
	 * elapsed.
	 */
	public float tweenWithParam(float maxFlowSpeed, float maxFlowSize, float s, float e, float duration, int index, float chango)
    {
        elapsed += (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)/maxFlowSpeed*maxFlowSize;

        if (elapsed >= duration)
        {
            elapsed = duration;
            finished = true;
        }
        float val = 0;
        switch(index)
        {
        	case 0: val = easeInBackWithOvershoot(elapsed, s, e, duration, chango); break;
        	case 1: val = easeOutBack(elapsed, s, e, duration); break;
        	case 2: val = easeInOutBack(elapsed, s, e, duration); break;
        }
        return val;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean isLooping()
    {
        return enabled;
    }

    public void resetState()
    {
        elapsed = 0;
        finished = false;
        enabled = false;
    }

    public void restart(boolean loop)
    {
        elapsed = 0;
        finished = false;
        enabled = loop;
    }
    
    /**
     * Also clears finished, which the tween methods share; elapsed is left untouched.
     */
    public void resetWaveState()
    {
        myWaveTime = amplitude = frequency = decay = 0;
        finished = false;
    }
    
    public void resetWithLoop(boolean loop)
    {
        resetState();
        enabled = loop;
    }
    
    /**
     * Returns amplitude*|sin(2π·frequency·time)|/e^(decay·time), a row of bumps that shrink over
     * time. Amplitude 10, frequency 1 and decay 1 at time 0.25 give 10/e^0.25 ≈ 7.79. Once time
     * reaches 4, the value already computed is returned and the cycle restarts from 0.
     */
    public float updateWave(float speed, float amplitude, float frequency, float decay)
    {
        myWaveTime += speed;
        this.amplitude = amplitude;
        this.frequency = frequency;
        this.decay = decay;
        float wave = (float) (amplitude * Math.abs( Math.sin(myWaveTime * frequency * Math.PI * 2.0) ) / Math.exp(myWaveTime * this.decay));
        if (myWaveTime >= 4.0f)
        {
        	myWaveTime = 0.0f;
        	resetWaveState();
        }
        return wave;
    }
    
    /**
     * Instead of wrapping, clamps time at duration and sets finished. The wave is computed before
     * the clamp, so a call that steps past duration uses the overshooting time.
     */
    public float updateWaveUntil(float speed, float amplitude, float frequency, float decay, float duration)
    {
        myWaveTime += speed;
        this.amplitude = amplitude;
        this.frequency = frequency;
        this.decay = decay;
        float wave = (float) (amplitude * Math.abs( Math.sin(myWaveTime * frequency * Math.PI * 2.0) ) / Math.exp(myWaveTime * this.decay));
        if (myWaveTime >= duration)
        {
        	myWaveTime = duration;
            finished = true;
        }
        return wave;
    }
    
    /**
     * Returns 0 while the clock is before nextTime. After each 4-unit cycle it waits 2000 ms plus
     * a random 0 to delay-1 ms. delay must be positive, because Random.nextInt throws
     * IllegalArgumentException otherwise.
     */
    public float updateWaveWithDelay(float speed, float amplitude, float frequency, float decay, int delay)
    {
    	float wave = 0;
    	if(System.currentTimeMillis() >= nextTime)
    	{
    		myWaveTime += speed;
    		this.amplitude = amplitude;
            this.frequency = frequency;
            this.decay = decay;
            wave = (float) (amplitude * Math.abs( Math.sin(myWaveTime * frequency * Math.PI * 2.0) ) / Math.exp(myWaveTime * this.decay));
            if (myWaveTime >= 4.0f)
            {
            	myWaveTime = 0.0f;
            	nextTime = System.currentTimeMillis() + (randomInt(delay) + 2000);
            	resetWaveState();
            }
    	}
        return wave;
    }
    /**
     * Builds a new Random on each call; the result lies in 0..aMax-1.
     */
    private int randomInt(int aMax){
	    return new Random().nextInt(aMax);
	}
    private float myWaveTime = (float) 0.0;
    public float getWaveTime()
    {
    	return myWaveTime;
    }

    /**
     * With t = d/2, b = 2 and c = 6 the result is 4*0.5+2 = 4. A d of 0 gives NaN or infinity in
     * float arithmetic.
     */
    public static float linear(float t, float b, float c, float d) 
    { 
            return (c - b) * t / d + b;
    } 
    
        
    /**
     * The first half runs easeInBounce on doubled time, halved. At t = d/2 the second branch takes
     * easeOutBounce(0) = 0, giving b + (c-b)/2; at t = d it reaches c.
     */
    private static float easeInOutBounce(float t,float b , float c, float d) {
		return t < d/2 ? easeInBounce(t*2, 0, c - b, d) * .5f + b : easeOutBounce(t*2-d, 0, c - b, d) * .5f + (c - b)*.5f + b;
	}
}
