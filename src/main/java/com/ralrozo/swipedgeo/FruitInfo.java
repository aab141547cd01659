/*
 * Holds one tile kind's id, frame name, frame data, packed color and drawable resource ids as
 * public mutable fields; FruitRegistry.initFruits builds these objects and its map finds them by
 * id.
 */
package com.ralrozo.swipedgeo;

class FruitInfo {
    public int id;
    public String name;
    // frame data of the image in the sprite sheet
    public float[] shape;
    public int color;
    // drawable resources for the tile and its particles
    public int tileDrawable,
            particleDrawable1,
            particleDrawable2;

    public FruitInfo(int id, String name, float[] shape,
                     int tileDrawable, int color,
                     int particleDrawable1, int particleDrawable2) {
        this.id = id;
        this.name = name;
        this.shape = shape;
        this.color = color;
        this.tileDrawable = tileDrawable;
        this.particleDrawable1 = particleDrawable1;
        this.particleDrawable2 = particleDrawable2;
    }

    /**
     * This form leaves tileDrawable and both particle drawables at 0; FruitRegistry uses it for
     * its five special entries and its paper entry.
     */
    public FruitInfo(int id,
                     String name, float[] shape, int color) {
        this.id = id;
        this.name = name;
        this.shape = shape;
        this.color = color;
    }
}
