/*
 * Maps positions and sizes from a fixed 1280x800 design layout onto the real landscape screen.
 * init must run first to set the screen fields and the uniform scale. getX and getY stretch each
 * axis on its own. getWidth and getHeight use one uniform scale, so shapes keep their proportions.
 */
package com.lanveria.util;

public class ConfigUtil {
	public static int screenWidth;
	public static int screenHeight;
	public static int source_width = 1280;
	public static int source_height = 800;
	private static float scale;

	public static void init(int width, int height) {
		// Portrait sizes are swapped, so a 1080x1920 report is stored as 1920x1080.
		if (width < height) {
			int back = height;
			height = width;
			width = back;

		}
		screenWidth = width;
		screenHeight = height;
		float sWidth = (float) width / source_width;
		float eHeight = (float) height / source_height;
		// The smaller ratio wins, so 1920x1080 gives 1.5 against 1.35 and takes 1.35, which keeps
		// scaled content inside both axes.
		scale = sWidth < eHeight ? sWidth : eHeight;
	}

	public static int getX(int x) {
		int once;
		if (x >= 0) {
			float xx = (float) screenWidth / source_width * x;
			// This rounds half up. The negative branch mirrors it, so getX(-x) always equals
			// -getX(x).
			once = (int) (xx + 0.5);
		} else {
			float xx = (float) screenWidth / source_width * (-x);
			once = -(int) (xx + 0.5);
		}
		return once;
	}
	public static float getScale(){
		return scale;
	}
	 public static float getScaleX() {
		return (float) screenWidth / source_width;
	}
	public static int getY(int y) {
		int ey = 0;
		if (y >= 0) {
			float yy = (float) screenHeight / source_height * y;
			ey = (int) (yy + 0.5);
		} else {
			float yy = (float) screenHeight / source_height * (-y);
			ey = -(int) (yy + 0.5);
		}
		return ey;
	}

	public static int getHeight(int height) {
		if (screenWidth == source_width && screenHeight == source_height) {
			return height;
		}
		if (height >= 0) {
			float sheight = scale * height;
			height = Math.round(sheight);
		} else {
			float sheight = scale * (-height);
			height = -Math.round(sheight);
		}
		return height;
	}

	public static int getWidth(int width) {
		// Widths use the same uniform scale as heights, not the horizontal ratio from getScaleX.
		return getHeight(width);
	}

	public static int getMidX(int width) {
		// This is the left offset that centres a scaled width, for example (1920 - 270) / 2 = 825
		// for width 200 at scale 1.35.
		return (screenWidth - getWidth(width)) / 2;
	}

	public static int getMidY(int height) {
		return (screenHeight - getHeight(height)) / 2;
	}
}
