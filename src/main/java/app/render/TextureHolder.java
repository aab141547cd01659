/*
 * Holds one GL texture id and the flags that pick which TextureLoader routine uploads it. One
 * constructor uploads a bitmap at once. Another stores the flags so upload() can send the bitmap
 * field later and set loaded. load() uploads from a stream instead. Mipmap takes precedence over
 * nearest, and otherwise the plain bitmap loader is used.
 */
package app.render;

import android.graphics.Bitmap;

import java.io.InputStream;

 class TextureHolder {
    public boolean loaded;
    public boolean compressed;
    public boolean mipmap;
    public boolean nearest;
    public int textureId;
    public Bitmap bitmap;
    /**
     * One-slot array handed to TextureLoader, which writes the generated id into it.
     */
    int[] textureIds;

    public TextureHolder() {
    }

    /**
     * The mipmap and nearest arguments choose the loader but are not stored, the bitmap is not
     * kept in the field, and loaded stays false.
     */
    public TextureHolder(Bitmap bitmap, boolean mipmap, boolean nearest, boolean compressed) {
        this.textureIds = new int[1];
        this.compressed = compressed;
        if(mipmap) {
            this.textureId = TextureLoader.loadMipmapTexture(bitmap, this.textureIds);
        } else if(nearest) {
            this.textureId = TextureLoader.loadNearestTexture(bitmap, this.textureIds);
        } else {
            this.textureId = TextureLoader.loadBitmapTexture(bitmap, this.textureIds);
        }
    }

    /**
     * bitmap must be set before this call; every loader recycles it after upload.
     */
    public void upload() {
        this.textureIds = new int[1];
        if(this.mipmap) {
            this.textureId = TextureLoader.loadMipmapTexture(this.bitmap, this.textureIds);
        } else if(this.nearest) {
            this.textureId = TextureLoader.loadNearestTexture(this.bitmap, this.textureIds);
        } else {
            this.textureId = TextureLoader.loadBitmapTexture(this.bitmap, this.textureIds);
        }

        this.loaded = true;
    }

    public TextureHolder(boolean compressed, boolean mipmap, boolean nearest) {
        this.compressed = compressed;
        this.nearest = nearest;
        this.mipmap = mipmap;
        this.loaded = false;
    }

    /**
     * Stream upload; loaded is left unchanged.
     */
    public void load(InputStream stream, boolean compressed) {
        this.textureIds = new int[1];
        this.textureId = TextureLoader.loadStreamTexture(this.textureIds, stream);
        this.compressed = compressed;
    }
}
