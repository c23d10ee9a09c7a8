/*
 * Holds one sampled touch point with its x, y and an optional gesture direction, and defines the
 * direction set: four straight moves with single bits, four diagonals combining two of those bits,
 * and six non-directional gestures with bit 0.
 */
package com.dalvodex.gesturecontrol;

public class Motion {
    //x axis
    private float x;

    //y axis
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
        return direction != null;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }


    @Override
    public String toString() {
        return "Motion [x=" + x + ", y=" + y + ", direction=" + direction
                + "]";
    }


    public static enum Direction{
        左("L",1,true),
        右("R",2,true),
        上("U",4,true),
        下("D",8,true),

        左上("UL",1|4,false),
        右上("UR",4|2,false),
        左下("DL",1|8,false),
        右下("DR",2|8,false),



        合拢("P",0,false),
        张开("E",0,false),
        触摸("T",0,false),
        触摸并按住("H",0,false),

        顺时针("CW",0,false),
        逆时针("CCW",0,false);

        private String abreviation;
        int bit;
        boolean perpendicular;

        Direction(String abreviation, int bit, boolean perpendicular){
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

        public boolean isSimilarDirection(Direction oh) {
            // Two directions are similar when identical, or when exactly one is straight and they
            // share a bit. L (1) and UL (1|4 = 5) give 1 & 5 = 1, so they are similar. L and R
            // (both straight) or UL and UR (both diagonal) are not, and bit-0 gestures match only
            // themselves.
            return this == oh || (perpendicular != oh.perpendicular && (getBit() & oh.getBit()) > 0);
        }
    }

}
