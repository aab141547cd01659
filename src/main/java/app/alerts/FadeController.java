/*
 * Drives a 0 to 100 fade value with one Tween: while active is true each updateAlpha or
 * updateAlphaSteps call tweens it upward and caps it at 100, otherwise it tweens it back toward 0.
 * getProgress returns value/100, so 50 reads as 0.5. updateAlphaSteps differs only in taking the
 * two step arguments that updateAlpha fixes at 27.
 */
package app.alerts;

public class FadeController
{
	private float value;
	private final Tween animator;
	public boolean active;
	private boolean running;
	
	public FadeController()
	{
		this.value=0.0f;
		this.animator=new Tween();
		this.active=false;
	}
	
	public void updateAlpha(float at)
	{
		if (this.active)
		{
			this.running=true;
			this.value=this.animator.tweenWithDuration(5.0f,0.0f,100f,at,27);
			if (this.value>=100)
			{
				this.value=100f;
			}
		}
		else
		{
			// A fade-out that starts from the full value first resets the tween it shares with the
			// fade-in.
			if (this.value>=100)
			{
				this.animator.resetState();
			}
			this.value=this.animator.tweenWithDuration(5.0f,100f,0.0f,at,27);
			if (this.value<=0.0f)
			{
				// running, which isVisible reports, turns false only once the value is at or below
				// 0 and the tween reports finished; the value is then pinned to 0.
				if (this.animator.isFinished())
				{
					this.animator.resetState();
					this.value=0.0f;
					this.running=false; 
				}
			}
		}
		
	}
	
	public void updateAlphaSteps(float at,int step1,int step2)
	{
		if (this.active)
		{
			this.running=true;
			this.value=this.animator.tweenWithDuration(5.0f,0.0f,100f,at,step1);
			if (this.value>=100)
			{
				this.value=100f;
			}
		}
		else
		{
			if (this.value>=100)
			{
				this.animator.resetState();
			}
			this.value=this.animator.tweenWithDuration(5.0f,100f,0.0f,at,step2);
			if (this.value<=0.0f)
			{
				if (this.animator.isFinished())
				{
					this.animator.resetState();
					this.value=0.0f;
					this.running=false; 
				}
			}
		}	
	}
	public boolean isVisible()
	{
		return this.running;
	}
	public float getProgress()
	{
		return this.value/100f;
	}
	public void reset()
	{
		this.animator.resetState();
	}
}
