package com.ralvaria.gc;

/**
 * It holds the position and direction of a motion point.
 */
public class Motion {

	/**
	 * These are tan(22.5°) and tan(67.5°), the slope limits that split the plane into eight 45°
	 * sectors.
	 */
	private static final float TAN_22_5 = 0.4142F;
	private static final float TAN_67_5 = 2.4142F;
	private float x;
	private float y;
	private Direction direction;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean hasDirection() {
		return direction!=null;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		return "Motion [x=" + x + ", y=" + y + ", direction=" + direction + "]";
	}

	/**
	 * Negative dY means up. When dX is 0 the result is UP or DOWN, and a zero vector gives DOWN.
	 * For example, dX=10 and dY=-5 give a tan of 0.5, between both limits, so the result is
	 * UP_RIGHT.
	 */
	public static Direction calculateDirection(float dX, float dY) {
		Direction direction;
		if (dX==0) {
			direction = (dY<0)?Direction.UP:Direction.DOWN;
		}
		else {
			float tan = Math.abs(dY / dX);
			if (tan < TAN_22_5) {
				direction = (dX>0)?Direction.RIGHT:Direction.LEFT;
			}
			else if (tan > TAN_67_5) {
				direction = (dY<0)?Direction.UP:Direction.DOWN;
			}
			else {
				direction = (dX>0)?((dY<0)?Direction.UP_RIGHT:Direction.DOWN_RIGHT):((dY<0)?Direction.UP_LEFT:Direction.DOWN_LEFT);
			}
		}
		return direction;
	}
	
	/**
	 * The bit is a mask: L=1, R=2, U=4, D=8. Each diagonal is the OR of two of these (UL=5=4|1),
	 * and non-directional entries use 0.
	 */
	public enum Direction {
		LEFT ("L" , 1, true),
		RIGHT ("R", 2, true),
		UP ("U", 4, true),
		DOWN ("D", 8, true),
		UP_LEFT("UL", 5, false),
		UP_RIGHT("UR", 6, false),
		DOWN_LEFT("DL", 9, false),
		DOWN_RIGHT("DR", 10, false),
		PINCH ("P", 0, false),
		EXPAND ("E", 0, false),
		TAP ("T", 0, false),
		HOLD ("H", 0, false),
		CW ("CW", 0, false),
		CCW ("CCW", 0, false);
		
		int bit;
		private String abreviation;
		boolean perpendicular;
		
		private Direction(String abreviation, int bit, boolean perpendicular) {
			this.abreviation = abreviation;
			this.bit = bit;
			this.perpendicular = perpendicular;
		}

		public String getAbreviation() {
			return abreviation;
		}

		public int getBit() {
			return bit;
		}
		
		/**
		 * Two directions are similar when they are equal, or when one is cardinal and one diagonal
		 * and they share a bit, like UP (4) and UP_LEFT (5). Two different cardinals never match,
		 * and bit-0 entries match only themselves.
		 */
		public boolean isSimilarDirection (Direction direction) {
			return this == direction ||
					(this.perpendicular != direction.perpendicular && (this.getBit() & direction.getBit())>0);
		}
		
	}
	
}
