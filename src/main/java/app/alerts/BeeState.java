/*
 * Holds one bee's curve points, animation frame, stage progress, loop timer, loop shape and stage
 * number.
 */
package app.alerts;

public class BeeState {
	float startX = 100;
	float startY = 100;
	float controlX = 100;
	float controlY = 100;
	float endX = 700;
	float endY = 100;

	public boolean active = false;

	float frame = 0;
	int frameCount = 8;

	float progress = 0;

	long startTime = 0;
	int pathType = 0;
	int step = 0;
}
