package app.alerts;

import app.render.SpriteRenderer;

/**
 * A panel laid out on the 320x480 logical screen. Its texture is designed at baseWidth x
 * baseHeight; the map methods take a point or length in those design units and return it in
 * logical units on the panel as currently placed and sized.
 */
public class Viewport
{
	public final int textureId;

	/** Design size of the panel texture (the units of every map method). */
	public final float baseWidth, baseHeight, designWidth, designHeight;

	/** Nominal size, scaled by the screen scale when the panel is placed. */
	public float fullWidth, fullHeight;

	private final float maxWidth, maxHeight;

	/** True keeps the nominal size unscaled (full-screen backgrounds). */
	private final boolean fixed;

	/** Placed anchor point, placed size and the resulting corner and center. */
	public float x, y, width, height, left, top, centerX, centerY;

	/** The same placed values under the names the panels read. */
	public float drawX, drawY, drawWidth, drawHeight, scaledWidth, scaledHeight, screenWidth, screenHeight, offsetX, offsetY;

	public Viewport(int textureId, float baseWidth, float baseHeight, float x, float y, float w, float h, float maxWidth, float maxHeight)
	{
		this(textureId, baseWidth, baseHeight, x, y, w, h, maxWidth, maxHeight, false);
	}

	public Viewport(int textureId, float baseWidth, float baseHeight, float x, float y, float w, float h, float maxWidth, float maxHeight, boolean fixed)
	{
		this.textureId = textureId;
		this.baseWidth = designWidth = baseWidth;
		this.baseHeight = designHeight = baseHeight;
		fullWidth = w;
		fullHeight = h;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.fixed = fixed;
		setPosition(x, y, 0.5f, 0.5f);
	}

	/** Places the panel at its nominal size with the anchor fraction (ax, ay) at (x, y). */
	public void setPosition(float x, float y, float ax, float ay)
	{
		resize(!fixed, x, y, fullWidth, fullHeight, ax, ay);
	}

	/**
	 * Places the panel with the given size. When scale is set the size is taken through the screen
	 * scale and kept within the maximum size, aspect preserved.
	 */
	public void resize(boolean scale, float x, float y, float w, float h, float ax, float ay)
	{
		if (scale)
		{
			float sw = SpriteRenderer.scaleX(w), sh = SpriteRenderer.scaleY(h);
			float f = Math.min(1, Math.min(maxWidth / sw, maxHeight / sh));
			w = sw * f;
			h = sh * f;
		}
		width = w;
		height = h;
		this.x = x;
		this.y = y;
		left = x - w * ax;
		top = y - h * ay;
		centerX = left + w * 0.5f;
		centerY = top + h * 0.5f;
		drawX = x;
		drawY = y;
		drawWidth = scaledWidth = screenWidth = offsetX = w;
		drawHeight = scaledHeight = screenHeight = offsetY = h;
	}

	public void setSize(float w, float h)
	{
		width = drawWidth = scaledWidth = screenWidth = offsetX = w;
		height = drawHeight = scaledHeight = screenHeight = offsetY = h;
	}

	public void fitTo(float x, float y, float w, float h, float ax, float ay)
	{
		resize(false, x, y, w, h, ax, ay);
	}

	public void placeFrame(boolean scale, float x, float y, float w, float h, float ax, float ay)
	{
		resize(scale, x, y, w, h, ax, ay);
	}

	public void moveTo(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void placeAt(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void setTransform(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void setOffset(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void setOffsetwithDimensions(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void drawAt(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }
	public void setCenter(float x, float y, float ax, float ay) { setPosition(x, y, ax, ay); }

	/** Design x to logical x. */
	public float scaleX(float lx) { return left + lx * width / baseWidth; }
	public float toScreenX(float lx) { return scaleX(lx); }
	public float localX(float lx) { return scaleX(lx); }
	public float xAt(float lx) { return scaleX(lx); }
	public float toX(float lx) { return scaleX(lx); }
	public float screenX(float lx) { return scaleX(lx); }
	public float mapX(float lx) { return scaleX(lx); }
	public float designX(float lx) { return scaleX(lx); }

	/** Design y to logical y. */
	public float scaleY(float ly) { return top + ly * height / baseHeight; }
	public float toScreenY(float ly) { return scaleY(ly); }
	public float localY(float ly) { return scaleY(ly); }
	public float yAt(float ly) { return scaleY(ly); }
	public float toY(float ly) { return scaleY(ly); }
	public float screenY(float ly) { return scaleY(ly); }
	public float mapY(float ly) { return scaleY(ly); }
	public float designY(float ly) { return scaleY(ly); }

	/** Design width to logical width. */
	public float scaleWidth(float lw) { return lw * width / baseWidth; }
	public float scaleW(float lw) { return scaleWidth(lw); }
	public float widthOf(float lw) { return scaleWidth(lw); }
	public float toScreenWidth(float lw) { return scaleWidth(lw); }
	public float toWidth(float lw) { return scaleWidth(lw); }
	public float scaledWidth(float lw) { return scaleWidth(lw); }
	public float mapWidth(float lw) { return scaleWidth(lw); }
	public float designWidth(float lw) { return scaleWidth(lw); }

	/** Design height to logical height. */
	public float scaleHeight(float lh) { return lh * height / baseHeight; }
	public float scaleH(float lh) { return scaleHeight(lh); }
	public float heightOf(float lh) { return scaleHeight(lh); }
	public float toScreenHeight(float lh) { return scaleHeight(lh); }
	public float toHeight(float lh) { return scaleHeight(lh); }
	public float scaledHeight(float lh) { return scaleHeight(lh); }
	public float mapHeight(float lh) { return scaleHeight(lh); }
	public float designHeight(float lh) { return scaleHeight(lh); }

	/** Text scale designed for the panel's design size, for the placed size. */
	public float scaleText(float s) { return s * width / baseWidth; }
	public float scaleFont(float s) { return scaleText(s); }
	public float toScreenScale(float s) { return scaleText(s); }
	public float scaled(float s) { return scaleText(s); }
	public float scaledFont(float s) { return scaleText(s); }
	public float toTextScale(float s) { return scaleText(s); }
	public float scale(float s) { return scaleText(s); }
	public float scaleSize(float s) { return scaleText(s); }
	public float fontScale(float s) { return scaleText(s); }
	public float textScale(float s) { return scaleText(s); }
	public float mapScale(float s) { return scaleText(s); }
}
