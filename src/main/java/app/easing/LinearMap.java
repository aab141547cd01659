package app.easing;

/**
 * Linear mapping helpers: a value x in [x0, x1] maps to [y0, y1] (not clamped), and a
 * three-point form that maps [x0, x1] to [y0, y1] and [x1, x2] to [y1, y2].
 */
public class LinearMap
{
	public static float mapRange(float x0, float x1, float y0, float y1, float x)
	{
		return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
	}

	public static float map(float x0, float x1, float y0, float y1, float x) { return mapRange(x0, x1, y0, y1, x); }
	public static float remap(float x0, float x1, float y0, float y1, float x) { return mapRange(x0, x1, y0, y1, x); }
	public static float interpolate(float x0, float x1, float y0, float y1, float x) { return mapRange(x0, x1, y0, y1, x); }
	public static float ease(float x0, float x1, float y0, float y1, float x) { return mapRange(x0, x1, y0, y1, x); }

	public static float mapRangePiecewise(float x0, float x1, float x2, float y0, float y1, float y2, float x)
	{
		return x <= x1 ? mapRange(x0, x1, y0, y1, x) : mapRange(x1, x2, y1, y2, x);
	}

	public static float pingPong(float x0, float x1, float x2, float y0, float y1, float y2, float x) { return mapRangePiecewise(x0, x1, x2, y0, y1, y2, x); }
	public static float interpolateSegments(float x0, float x1, float x2, float y0, float y1, float y2, float x) { return mapRangePiecewise(x0, x1, x2, y0, y1, y2, x); }
}
