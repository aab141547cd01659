/*
 * Provides a static layer for drawing 2D sprites with OpenGL ES 2.0 in a logical space of 320x480
 * (portrait) or 480x320 (landscape), converted to and from device pixels. init and setScreenSize
 * record the device size and derive scale, the ratio of the screen diagonal to the 320x480
 * diagonal. The loader methods decode bitmaps into TextureHolders kept in static maps under
 * integer ids, and loadAtlas adds a frame table under the same id as its texture. The draw methods
 * look those ids up and pass geometry to the shared batch, to per-id batches or to framebuffer
 * render targets. logicalWidth and logicalHeight are set only by setScreenSize, so every
 * logical/device conversion depends on it having run.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import b8.AtlasFrame;
import b8.AtlasLoader;
import font.text.FontText;
import font.text.GlState;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state and static methods; every caller shares the maps, sizes, flags and the
 * one default batch below.
 */
public class SpriteRenderer {
    /**
     * Shared batch built in init, used by drawTexture, drawTextureWithLevel, drawSpriteTracked,
     * drawSpriteTinted and the rotated draw methods; those methods need init to have run first.
     */
    public static BatchRenderer batch;

    /**
     * Device size in pixels, set by init (when both values are positive) and by setScreenSize,
     * which truncates to whole pixels.
     */
    private static float screenHeight;
    /**
     * Int array filled in by allocateBuffer during init.
     */
    static int[] pixelBuffer;
    /**
     * logicalWidth is 320 in portrait or 480 in landscape, set only by setScreenSize.
     */
    private static float screenWidth, logicalWidth;

    private static float logicalHeight;

    /**
     * Ratio of the device diagonal to the 320x480 diagonal: 640x960 gives exactly 2, and 1080x1920
     * gives about 3.82. It stays 0 until init or setScreenSize computes it, and while it is 0
     * every scaled size comes out 0.
     */
    public static float scale = 0;

    /**
     * While true, the draw methods turn their first four arguments into device units before the
     * pivot step and back to logical units afterwards. beginCameraFrame sets it and
     * restoreDefaultView clears it.
     */
    public static boolean mirrored = false;

    /**
     * Keeps the most recent bitmap produced by loadTextureFromResource, loadTextureFromAssetAlt or
     * loadTextureFromAsset; each later load replaces it.
     */
    private static Bitmap decodedBitmap;

    /**
     * Framebuffer-backed batches keyed by caller id. createRenderTarget and createRenderTargetEx
     * fill this map, the bind and clear methods redirect drawing into them, and drawBatch draws
     * their content.
     */
    public static final ConcurrentHashMap< Integer, BatchRenderer > renderTargets =
        new ConcurrentHashMap<>( new HashMap < Integer, BatchRenderer>() );

    private static final RectF screen = new RectF( 0, 0, 320, 480 );

    /**
     * Takes a size in reference units to logical units: it multiplies by scale to get device
     * pixels, then converts them to logical. On 640x960 portrait, y = 10 gives 20 pixels and then
     * 20 * 480 / 960 = 10, so a screen with the reference aspect leaves sizes unchanged.
     */
    public static float scaleY( float y ) {
        float result = toLogicalY( 1f * scale * y );

        return result;
    }

    /**
     * Same as scaleY on the horizontal axis. On 1080x1920 portrait, x = 30 becomes about 114.6
     * pixels, which is about 33.9 logical units.
     */
    public static float scaleX( float x ) {
        
        float result = toLogicalX( 1f * scale * x );

        return result;
    }

    /**
     * Returns exactly what scaleX(w) and scaleY(h) would, packed as { w, h }; the values are
     * logical units.
     */
    public static float[] scaleToPixels( float w, float h ) {
        return new float[] { toLogicalX( scale * w ), toLogicalY( scale * h ) };
    }

    // Converts logical coordinates back to unscaled device-independent ones
    public static float[] screenToCanvas( float x, float y ) {
        float[] result = new float[ 2 ];

        // This divides by the same factor scaleX multiplies by, so screenToCanvas(scaleX(a),
        // scaleY(b)) returns about { a, b }. It divides by zero until both scale and the logical
        // size are set.
        result[ 0 ] = x * screenWidth / ( logicalWidth * scale );
        result[ 1 ] = y * screenHeight / ( logicalHeight * scale );

        return result;
    }

    /**
     * Scratch reference to the frame table of the atlas looked up most recently; getFrameUv,
     * getFrameSize, drawFrame and drawFrameRotated each overwrite it.
     */
    private static HashMap< String, AtlasFrame > fMap;

    /**
     * Main texture table keyed by lookup index, such as a resource id or a caller-chosen number.
     * Every loader skips an id that is already present, so deleteTexture has to run before an id
     * can be loaded again.
     */
    private static final ConcurrentHashMap< Integer, TextureHolder > textures =
        new ConcurrentHashMap< Integer, TextureHolder >( new HashMap < Integer, TextureHolder >() );

    private static final ConcurrentHashMap< Bitmap, TextureHolder > srcTextures =
        new ConcurrentHashMap<>( new HashMap < Bitmap, TextureHolder >() );

    /**
     * Holders loaded through TextureHolder.load by loadStreamTexture. The draw and batch methods
     * fall back to this map when an id is not in textures.
     */
    private static final ConcurrentHashMap< Integer, TextureHolder > streamTextures =
        new ConcurrentHashMap< Integer, TextureHolder >( new HashMap < Integer, TextureHolder >() );

    /**
     * Sprite batches keyed by caller id, filled by createBatches. The drawSprite family hands
     * sprites to them, and setBatchScale, setBatchTint and setBatchAlpha draw them with a chosen
     * texture.
     */
    private static final ConcurrentHashMap< Integer, BatchRenderer > batches =
        new ConcurrentHashMap< Integer, BatchRenderer >( new HashMap < Integer, BatchRenderer >() );

    /**
     * Atlas frame tables keyed by the same lookup index as the atlas texture, so drawFrame can
     * find the frame data and the texture with one id.
     */
    private static final ConcurrentHashMap< Integer, HashMap< String, AtlasFrame > > quadPool =
        new ConcurrentHashMap< Integer,HashMap< String, AtlasFrame > >( new HashMap < Integer, HashMap< String, AtlasFrame > >() );

    /**
     * Shared decode settings created in init: no density scaling and ARGB_8888. After each decode,
     * outWidth and outHeight hold the size of the last image decoded with these options, and
     * loadTextureScaled reads them.
     */
    private static BitmapFactory.Options decodeOptions;

    /**
     * Paint with filtering, antialiasing and dither, created in init and used when
     * decodeScaledBitmapFromSdCard draws a bitmap into a resized one.
     */
    private static Paint paint;

    /**
     * Uploads holders that keep a bitmap but are not yet loaded. Putting the same holder back
     * under its key during iteration is allowed by ConcurrentHashMap. streamTextures is not visited.
     */
    public static void reloadTextures( ) {
        for ( Map.Entry< Integer, TextureHolder > entry : textures.entrySet( ) ) {
            TextureHolder texture = entry.getValue( );
            if ( texture != null && texture.bitmap != null && !texture.loaded ) {
                texture.upload( );
                textures.put( entry.getKey( ), texture );
            }
        }
    }

    /**
     * Returns { left, top, w, h } for a box anchored at (targetX, targetY) by the pivot fractions
     * pX and pY. forFrame picks whether w and h go through the scale conversion first. Unscaled
     * with w = 40, h = 20, pX = 0.5 and pY = 1, a target of (100, 50) gives (80, 30).
     */
    public static float[] scaleCoords( boolean forFrame, float targetX, float targetY, float w, float h, float pX, float pY ) {
        float[] coords = new float[] { targetX, targetY, w, h };

        if ( forFrame ) {
            coords[ 2 ] = toLogicalX( scale * w );
            coords[ 3 ] = toLogicalY( scale * h );
        } else {
            coords[ 2 ] = w;
            coords[ 3 ] = h;
        }

        coords[ 0 ] = targetX - coords[ 2 ] * pX;
        coords[ 1 ] = targetY - coords[ 3 ] * pY;

        return coords;

    }

    /**
     * Same as the boolean overload with forFrame true: the size is always scaled before the pivot
     * shift.
     */
    public static float[] scaleCoords( float targetX, float targetY, float w, float h, float pX, float pY ) {
        float[] coords = new float[] { targetX, targetY, w, h };

        coords[ 2 ] = toLogicalX( scale * w );
        coords[ 3 ] = toLogicalY( scale * h );

        coords[ 0 ] = targetX - coords[ 2 ] * pX;
        coords[ 1 ] = targetY - coords[ 3 ] * pY;

        return coords;
    }

    /**
     * Returns atlas UVs as { u1, v1, u2, v2 }, normalised by the atlas size. A frame at x = 64, y
     * = 0, 32x16 in a 256x128 atlas gives { 0.25, 0, 0.375, 0.125 }. p is the same id passed to
     * loadAtlas.
     */
    public static float[] getFrameUv( int p, String f ) {
        AtlasFrame frameInfo = null;

        fMap = quadPool.get( p );
        frameInfo = fMap.get( f );

        float[] fC = { frameInfo.x / frameInfo.atlasWidth,
            frameInfo.y / frameInfo.atlasHeight,
            ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
            ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight };

        return fC;
    }

    /**
     * Returns the frame's source size as { sourceWidth, sourceHeight }. It gives { 0, 0 } when no
     * atlas is stored under c or the frame name is absent.
     */
    public static float[] getFrameSize( int c, String d ) {
        HashMap< String, AtlasFrame > frames = quadPool.get( c );

        fMap = frames;

        AtlasFrame ret = null;
        if ( fMap != null ) ret = fMap.get( d );

        float[] kr = new float[ 2 ];

        if ( ret != null ) {
            kr[ 0 ] = ret.sourceWidth;
            kr[ 1 ] = ret.sourceHeight;
        }

        return kr;
    }

    /**
     * Turns a requested size into a texture size in device pixels, with each side multiplied by
     * scale, truncated and made even. A zero side returns 4x4 at once.
     */
    public static int[] getTextureMapSize( int w, int h ) {
        int[] ex = new int[] { w, h };

        if ( w == 0 || h == 0 ) {
            ex[ 0 ] = 4;
            ex[ 1 ] = 4;
            return ex;
        }

        // Example at scale 1.5 with w = 101 and h = 51: the sizes become 151.5 and 76.5. The ratio
        // is above 1, so d_h is recomputed as d_w / ratio, about 76.5, and truncated to 76. Then
        // 151 is odd and becomes 150, giving { 150, 76 }.
        float d_w = ex[ 0 ] * scale;
        float d_h = ex[ 1 ] * scale;

        float d_ratio = d_w / d_h;

        if ( d_ratio > 1 ) {
            d_h = d_w / d_ratio;
            d_h = ( int )d_h;
        } else {
            d_w = d_h * d_ratio;
            d_w = ( int )d_w;
        }

        int old_w = ex[ 0 ], old_h = ex[ 1 ];

        ex[ 0 ] = ( int )d_w;
        ex[ 1 ] = ( int )d_h;

        // Odd sides drop by one, so a side of 1 becomes 0. loadTextureScaled then stores nothing,
        // because it requires both sides to be positive.
        if ( ex[ 0 ] % 2 != 0 ) {
            ex[ 0 ] = ( ex[ 0 ] - 1 );
        }
        if ( ex[ 1 ] % 2 != 0 ) {
            ex[ 1 ] = ( ex[ 1 ] - 1 );
        }

        return ex;
    }

    /**
     * Decodes resource resId, subsampled by a power of two, then redraws it into a new bitmap of
     * exactly boundW x boundH when the size or pixel config differs. width and height must be the
     * source's full size, because they drive the sample size.
     */
    public static Bitmap decodeScaledBitmapFromSdCard(Context context, int resId, int width, int height, int boundW, int boundH, boolean flag ) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inDensity = 0;

        // The sample size aims at twice the bound, so the final redraw still shrinks from more
        // pixels than it keeps. A 2048x2048 source with a 256x256 bound asks for 512x512 and gets
        // sample size 2, so it is decoded at 1024x1024 and then drawn down to 256x256.
        options.inSampleSize = calculateInSampleSize( width, height, boundW * 2, boundH * 2 );
        Bitmap unscaledBitmap = BitmapFactory.decodeResource( context.getResources( ), resId, options );

        // Images with alpha keep 8888; opaque ones go to the 16-bit RGB_565 format. A decoded
        // bitmap whose config differs is redrawn even if its size already matches.
        Bitmap.Config ARGB_ = unscaledBitmap.hasAlpha( ) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        if ( unscaledBitmap.getWidth( ) != boundW || unscaledBitmap.getHeight( ) != boundH
            || !unscaledBitmap.getConfig( ).equals( ARGB_ ) ) {
            Bitmap bitmap = Bitmap.createBitmap( boundW, boundH, ARGB_ );
            // Density 0 keeps Canvas from rescaling by screen density, so the draw maps the whole
            // source rect exactly onto the boundW x boundH destination.
            bitmap.setDensity( 0 );
            Canvas canvas2 = new Canvas( bitmap );
            Rect s_ = new Rect( 0, 0, unscaledBitmap.getWidth( ), unscaledBitmap.getHeight( ) );

            RectF d_ = new RectF( ( 0 ), ( 0 ), boundW, boundH );

            canvas2.drawBitmap( unscaledBitmap, s_, d_, paint );

            unscaledBitmap =bitmap;
        }

        return unscaledBitmap;
    }

    // Moves x/y by the pivot fraction of the size, depending on the argument layout
    public static float[] applyPivot( int id, boolean scale, float... coords ) {
        int length = coords.length;

        // The size is converted along with the position so that the pivot shift (a fraction of w
        // or h) is taken in the same units as x and y.
        if ( mirrored ) {
            coords[0] = toDeviceX( coords[0] );
            coords[1] = toDeviceY( coords[1] );
            coords[2] = toDeviceX( coords[2] );
            coords[3] = toDeviceY( coords[3] );
        }

        // The boolean parameter shadows the field, so the field is reached as SpriteRenderer.scale
        // here.
        if ( scale ) {
            coords[2] = toLogicalX( SpriteRenderer.scale * coords[2] );
            coords[3] = toLogicalY( SpriteRenderer.scale * coords[3] );
        }

        // The argument count decides where the pivot fractions sit, matching the layouts
        // drawTexture accepts. With length 6, x = 100, w = 40 and pX = 0.5, x becomes 80. Lengths
        // 4, 5, 8 and 9 leave the position unshifted.
        switch ( length ) {
            case 6:
                coords[0] -= coords[4] * coords[2];
                coords[1] -= coords[5] * coords[3];
                break;
            case 7:
                coords[0] -= coords[5] * coords[2];
                coords[1] -= coords[6] * coords[3];
                break;
            case 10:
                coords[0] -= coords[8] * coords[2];
                coords[1] -= coords[9] * coords[3];
                break;
            case 11:
                coords[0] -= coords[9] * coords[2];
                coords[1] -= coords[10] * coords[3];
                break;
        }

        // Returns the first four values to logical units, so with mirrored set the caller gets
        // logical values back in the same array it passed in.
        if ( mirrored ) {
            coords[0] = toLogicalX( coords[0] );
            coords[1] = toLogicalY( coords[1] );
            coords[2] = toLogicalX( coords[2] );
            coords[3] = toLogicalY( coords[3] );
        }

        return coords;
    }

    /**
     * Device pixels to logical units. On 1080x1920 portrait, y = 960 gives 960 * 480 / 1920 = 240.
     */
    public static float toLogicalY( float y ) {
        return y * logicalHeight / screenHeight;
    }

    /**
     * Logical units to whole device pixels for glScissor, rounded to nearest. Logical 100 on a
     * 1080-pixel-wide portrait screen is 337.5, which rounds to 338.
     */
    public static int toScissorX( float scale )
    {
        return Math.round( scale / logicalWidth * screenWidth );
    }

    public static int toScissorY( float scale )
    {
        return Math.round( scale / logicalHeight * screenHeight );
    }

    public static float toLogicalX( float x ) {
        return x * logicalWidth / screenWidth;
    }

    /**
     * Inverse of toLogicalX: logical 160 on a 1080-pixel-wide portrait screen gives 540.
     */
    public static float toDeviceX( float x ) {
        return x / logicalWidth * screenWidth;
    }

    public static float toDeviceY( float y ) {
        return y / logicalHeight * screenHeight;
    }

    /**
     * Prepares to draw into render target id at a pixel size: viewport and projection are set to
     * width x height and the target's first framebuffer is bound. The clear to transparent black
     * runs even when id is unknown, and then it hits whatever framebuffer is already bound.
     */
    public static void setRenderTargetSize( int id, int width, int height ) {
        BatchRenderer target = renderTargets.get( id );

        GLES20.glViewport( 0, 0, width, height );
        BatchRenderer.setupProjection( width, height );
        if ( target != null ) GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, target.frameBuffers[ 0 ]);

        GLES20.glClearColor( 0, 0, 0, 0 );
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
    }

    /**
     * Shortcut for drawTexture without the scale step; the argument layouts are the same.
     */
    public static void drawSpriteNoFlip( int id, float... coords ) {
        drawTexture( id, false, coords );
    }

    /**
     * Passes a pivoted sprite to the batch created for id by createBatches. An unknown id drops
     * the call silently, as do drawSpriteRotated and drawSprite.
     */
    public static void drawSpritePivoted( int id, boolean scaled, float x, float y, float w, float h, float u, float v, float region_w, float region_h, float pX, float pY ) {
        BatchRenderer b = batches.get( id );

        if ( b != null ) b.addSprite( scaled, x, y, w, h, u, v, region_w, region_h, pX, pY );
    }

    public static void drawSpriteRotated( int id, boolean scaled, float x, float y, float w, float h, float u, float v, float region_w, float region_h, float pX, float pY, float rot ) {
        BatchRenderer b = batches.get( id );

        if ( b != null ) b.addRotatedSprite( scaled, x, y, w, h, u, v, region_w, region_h, pX, pY, rot );
    }

    /**
     * type selects a batch from batches, not from renderTargets or textures.
     */
    public static void drawSprite( int type, boolean labelled, float x, float y, float w, float h, float u1, float v1, float u2, float v2, float opacity ) {
        BatchRenderer batch = batches.get( type );
        if ( batch != null ) {
            batch.addMaskedSprite( labelled, x, y, w, h, u1, v1, u2, v2, opacity );
        }
    }

    /**
     * Looks the id up in textures first, then streamTextures. An id in neither draws nothing, but args
     * is still converted and returned. Compressed holders go through the masked path. The array is
     * changed in place, so x and y come back pivot-adjusted.
     */
    public static float[] drawTexture( int target, boolean scale, float... args ) {
        final int source = target;

        TextureHolder d = null;

        if ( textures.containsKey( source ) ) {
            d = textures.get( source );
        } else if ( streamTextures.containsKey( source ) ) {
            d = streamTextures.get( source );
        }

        // Order of steps: convert to device units when mirrored, scale the size, apply the pivot
        // by argument count, then convert back. Any length other than 4 to 11 skips drawing, but
        // the conversions still change the array.
        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        // Example with scale true on 1080x1920 portrait: w = 30 becomes about 33.9 logical units,
        // so the drawn sprite keeps its size relative to the screen diagonal.
        if ( scale ) {
            args[2] = toLogicalX( SpriteRenderer.scale * args[2] );
            args[3] = toLogicalY( SpriteRenderer.scale * args[3] );
        }

        // From length 8 up, values 4 to 7 are u1, v1, u2, v2, but the batch receives u1, v1 and
        // the spans u2 - u1 and v2 - v1. For example, u1 = 0.25 and u2 = 0.75 reach the batch as
        // 0.25 and 0.5.
        switch ( args.length ) {
            case 4:
                if ( d != null ) {
                    // x, y, w, h
                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    }
                }
                break;
            case 5:
                if ( d != null ) {
                    // x, y, w, h, alpha
                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    }
                }
                break;
            case 6:
                if ( d != null ) {
                    // x, y, w, h, pX, pY
                    args[0] = args[0] - args[4] * args[2];
                    args[1] = args[1] - args[5] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    }
                }
                break;
            case 7:
                if ( d != null ) {
                    // x, y, w, h, alpha, pX, pY
                    args[0] = args[0] - args[5] * args[2];
                    args[1] = args[1] - args[6] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    }
                }
                break;
            case 8:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    }
                }
                break;
            case 9:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2, alpha
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    }
                }
                break;
            case 10:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2, pX, pY
                    args[0] = args[0] - args[8] * args[2];
                    args[1] = args[1] - args[9] * args[3];

                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    }
                }
                break;
            case 11:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2, alpha, pX, pY
                    args[0] -= args[9] * args[2];
                    args[1] -= args[10] * args[3];

                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    }
                }
                break;
        }

        if ( mirrored ) {

            args[0] = toLogicalX( args[0] );
            args[1] = toLogicalY( args[1] );
            args[2] = toLogicalX( args[2] );
            args[3] = toLogicalY( args[3] );
        }

        return args;
    }

    /**
     * Same lookup, conversions, pivot rules and return as drawTexture. The level value reaches the
     * batch only for lengths 6 and 7 on uncompressed holders, through drawTextureLevel; every
     * other case draws as drawTexture does.
     */
    public static float[] drawTextureWithLevel( int target, boolean scale, float level, float... args ) {
        final int source = target;

        TextureHolder d = null;

        if ( textures.containsKey( source ) ) {
            d = textures.get( source );
        } else if ( streamTextures.containsKey( source ) ) {
            d = streamTextures.get( source );
        }

        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        if ( scale ) {
            args[2] = toLogicalX( SpriteRenderer.scale * args[2] );
            args[3] = toLogicalY( SpriteRenderer.scale * args[3] );
        }

        switch ( args.length ) {
            case 4:
                if ( d != null ) {
                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    } else {
                        // Length 4 on an uncompressed holder goes through drawTextureLevel with
                        // both trailing values set to 1, not through drawTexture.
                        batch.drawTextureLevel( d.textureId, args[0], args[1], args[2], args[3], 1, 1 );
                    }
                }
                break;
            case 5:
                if ( d != null ) {
                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    }
                }
                break;
            case 6:
                if ( d != null ) {
                    args[0] = args[0] - args[4] * args[2];
                    args[1] = args[1] - args[5] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, 1 );
                    } else {
                        batch.drawTextureLevel( d.textureId, args[0], args[1], args[2], args[3], 1, level );
                    }
                }
                break;
            case 7:
                if ( d != null ) {
                    args[0] = args[0] - args[5] * args[2];
                    args[1] = args[1] - args[6] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, args[4] );
                    } else {
                        batch.drawTextureLevel( d.textureId, args[0], args[1], args[2], args[3], args[4], level );
                    }
                }
                break;
            case 8:
                if ( d != null ) {
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    }
                }
                break;
            case 9:
                if ( d != null ) {
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    }
                }
                break;
            case 10:
                if ( d != null ) {
                    args[0] = args[0] - args[8] * args[2];
                    args[1] = args[1] - args[9] * args[3];

                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, 1 );
                    }
                }
                break;
            case 11:
                if ( d != null ) {
                    args[0] -= args[9] * args[2];
                    args[1] -= args[10] * args[3];

                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    if ( d.compressed ) {
                        batch.drawMaskedTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawTexture( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, args[8] );
                    }
                }
                break;
        }

        if ( mirrored ) {

            args[0] = toLogicalX( args[0] );
            args[1] = toLogicalY( args[1] );
            args[2] = toLogicalX( args[2] );
            args[3] = toLogicalY( args[3] );
        }

        return args;
    }

    static float[] scr = new float[ 4 ];
    static float defaultPadding = 4;

    /**
     * Looks the id up in textures only. It scales and pivots one sprite and draws it with
     * drawQuadMirrored, passing the span region_w - u and region_h - v as the UV size.
     */
    public static float[] drawSpriteTracked( int id, boolean scaled, float x, float y, float w, float h, float u, float v, float region_w, float region_h, float pX, float pY ) {
        TextureHolder d = textures.get( id );

        if ( scaled ) {
            w = toLogicalX( scale * w );
            h = toLogicalY( scale * h );
        }

        x = x - w * pX;
        y = y - h * pY;

        float dd = region_w - u, rh = region_h - v;

        // A missing texture skips the draw, but the computed rectangle is still written to scr and
        // returned.
        if ( d != null ) {
            batch.drawQuadMirrored( d.textureId, x, y, w, h, u, v, dd, rh, 1 );
        }

        // scr is a single static array, so each call overwrites what the previous caller received;
        // copy it to keep the values.
        SpriteRenderer.scr[ 0 ] = x;
        SpriteRenderer.scr[ 1 ] = y;
        SpriteRenderer.scr[ 2 ] = w;
        SpriteRenderer.scr[ 3 ] = h;

        return SpriteRenderer.scr;
    }

    /**
     * Tinted version of drawTexture that searches textures only and accepts lengths 4, 6, 8 and 10
     * (no alpha slot). Pivot and UV-span rules match drawTexture, and color goes to
     * drawTextureTinted unchanged.
     */
    public static void drawSpriteTinted( int id, boolean scale, int color, float... args ) {
        TextureHolder d = textures.get( id );

        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        if ( scale ) {
            args[2] = toLogicalX( SpriteRenderer.scale * args[2] );
            args[3] = toLogicalY( SpriteRenderer.scale * args[3] );
        }

        switch ( args.length ) {
            case 4:
                if ( d != null ) {
                    batch.drawTextureTinted( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, color );
                }
                break;
            case 6:
                if ( d != null ) {
                    args[0] -= args[4] * args[2];
                    args[1] -= args[5] * args[3];

                    batch.drawTextureTinted( d.textureId, args[0], args[1], args[2], args[3], 0, 0, 1, 1, color );
                }
                break;
            case 8:
                if ( d != null ) {
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    batch.drawTextureTinted( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, color );
                }
                break;
            case 10:
                if ( d != null ) {
                    args[0] -= args[8] * args[2];
                    args[1] -= args[9] * args[3];

                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    batch.drawTextureTinted( d.textureId, args[0], args[1], args[2], args[3], args[4], args[5], u, v, color );
                }
                break;
        }
    }

    // Frames stored rotated in the atlas are drawn turned by 270 degrees around their centre
    public static float[] drawFrame( int j, String frame, float rot, boolean mask, float... coords ) {
        float[] result = coords;

        // j indexes quadPool and the texture maps together, as loadAtlas stores both under one id.
        // With no frame table under j, nothing is drawn and coords comes back untouched.
        fMap = quadPool.get( j );

        if ( fMap == null ) return coords;

        AtlasFrame frameInfo = fMap.get( frame );

        float x = coords[0], y = coords[1];
        float w = coords[2], h = coords[3];

        // Unrotated frames are drawn through drawTextureRotated, which handles only the 11-value
        // layout. So every case below pads to 11 values, with alpha 1 and pivot (0, 0) where the
        // caller gave none. mask is forwarded as that method's boolean.
        if ( !frameInfo.rotated ) {

            // Trim offsets as fractions of the full sprite size, so they scale with the drawn
            // size. offsetX = 4 on a 40-wide sprite gives 0.1, and at w = 80 that moves x by 8.
            float r2 = frameInfo.offsetX / frameInfo.spriteWidth;
            float r3 = frameInfo.offsetY / frameInfo.spriteHeight;

            switch ( coords.length ) {
                case 4:
                    float[] values4 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, 1f, 0f, 0f
                    };

                    result = drawTextureRotated( j, rot, mask, values4 );
                    break;
                case 5:
                    float[] arr = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, coords[ 4 ], 0f, 0f };

                    result = drawTextureRotated( j, rot, mask, arr );
                    break;
                case 6:
                    float[] arr1 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, 1f, coords[ 4 ], coords[ 5 ] };

                    result = drawTextureRotated( j, rot, mask, arr1 );
                    break;
                case 7:
                    float[] arr2 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ], coords[ 6 ] };

                    result = drawTextureRotated( j, rot, mask, arr2 );
                    break;
                case 10: {
                    // With 10 or 11 values, slots 4 to 7 select a sub-rectangle of the frame as
                    // fractions of its size. Example: frame x = 100, width = 50, atlas width 256,
                    // u1 = 0.2, u2 = 0.6 gives u1 = 110 pixels, du = 0.4 and u2 = 130 pixels,
                    // passed on as 110/256 and 130/256.
                    float u1 = frameInfo.x + coords[ 4 ] * frameInfo.width;
                    float v1 = frameInfo.y + coords[ 5 ] * frameInfo.height;
                    float du = coords[ 6 ] - coords[ 4 ];
                    float dv = coords[ 7 ] - coords[ 5 ];

                    result = drawTextureRotated( j, rot, mask, x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        u1 / frameInfo.atlasWidth, v1 / frameInfo.atlasHeight,
                        ( u1 + frameInfo.width * du ) / frameInfo.atlasWidth,
                        ( v1 + frameInfo.height * dv ) / frameInfo.atlasHeight, 1f, coords[ 8 ], coords[ 9 ] );
                    break;
                }
                case 11: {
                    float u1 = frameInfo.x + coords[ 4 ] * frameInfo.width;
                    float v1 = frameInfo.y + coords[ 5 ] * frameInfo.height;
                    float du = coords[ 6 ] - coords[ 4 ];
                    float dv = coords[ 7 ] - coords[ 5 ];

                    result = drawTextureRotated( j, rot, mask, x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        u1 / frameInfo.atlasWidth, v1 / frameInfo.atlasHeight,
                        ( u1 + frameInfo.width * du ) / frameInfo.atlasWidth,
                        ( v1 + frameInfo.height * dv ) / frameInfo.atlasHeight, coords[ 8 ], coords[ 9 ], coords[ 10 ] );
                    break;
                }
            }
        } else {
            // Rotated frames are turned 270 degrees about the z axis around the centre of the
            // requested box, using the saved matrix, so the pair of matrix calls must stay
            // together around the draw. Width and height, and the trim offsets, trade places
            // before drawing.
            BatchRenderer.saveMatrix( );
            BatchRenderer.rotateAround( x + ( w / 2f ), y + ( h / 2f ), 0, 270f, 0, 0, 1f );

            float r2 = frameInfo.offsetX / frameInfo.spriteWidth;
            float r3 = frameInfo.offsetY / frameInfo.spriteHeight;

            switch ( coords.length ) {
                case 4:
                    // The atlas stores rotated frames with width and height swapped, so frame
                    // height is added on the u axis and frame width on the v axis. This branch
                    // handles only 4 to 7 values; other lengths draw nothing and return coords.
                    float[] values4 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w,
                        frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight
                    };

                    result = drawTexture( j, mask, values4 );
                    break;
                case 5:
                    float[] arr = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ] };

                    result = drawTexture( j, mask, arr );
                    break;
                case 6:
                    float[] arr1 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ] };

                    result = drawTexture( j, mask, arr1 );
                    break;
                case 7:
                    float[] arr2 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ], coords[ 6 ] };

                    result = drawTexture( j, mask, arr2 );
                    break;
            }

            BatchRenderer.restoreMatrix( );
        }

        return result;
    }

    /**
     * Like drawFrame, but unrotated frames go straight to drawTexture. Each case builds exactly
     * the drawTexture layout of its length plus four: 4 values become x, y, w, h with UVs (8), 5
     * adds alpha (9), 6 adds the pivot (10) and 7 adds both (11).
     */
    public static float[] drawFrameRotated( int j, String frame, boolean mask, float... coords ) {
        float[] result = coords;

        fMap = quadPool.get( j );

        // Unlike drawFrame, this does not check for a missing frame table, so j must have been
        // loaded with loadAtlas.
        AtlasFrame frameInfo = fMap.get( frame );

        float x = coords[ 0 ], y = coords[ 1 ];
        float w = coords[ 2 ], h = coords[ 3 ];

        if ( !frameInfo.rotated ) {

            float r2 = frameInfo.offsetX / frameInfo.spriteWidth;
            float r3 = frameInfo.offsetY / frameInfo.spriteHeight;

            switch ( coords.length ) {
                case 4:
                    float[] values4 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight
                    };

                    result = drawTexture( j, mask, values4 );
                    break;
                case 5:
                    float[] arr = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, coords[ 4 ] };

                    result = drawTexture( j, mask, arr );
                    break;
                case 6:
                    float[] arr1 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ] };

                    result = drawTexture( j, mask, arr1 );
                    break;
                case 7:
                    float[] arr2 = { x + r2 * w, y + r3 * h, 1 * w, 1 * h, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.width ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.height ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ], coords[ 6 ] };

                    result = drawTexture( j, mask, arr2 );
                    break;
                case 10: {
                    float u1 = frameInfo.x + coords[ 4 ] * frameInfo.width;
                    float v1 = frameInfo.y + coords[ 5 ] * frameInfo.height;
                    float du = coords[ 6 ] - coords[ 4 ];
                    float dv = coords[ 7 ] - coords[ 5 ];

                    result = drawTexture( j, mask, x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        u1 / frameInfo.atlasWidth, v1 / frameInfo.atlasHeight,
                        ( u1 + frameInfo.width * du ) / frameInfo.atlasWidth,
                        ( v1 + frameInfo.height * dv ) / frameInfo.atlasHeight, 1f, coords[ 8 ], coords[ 9 ] );
                    break;
                }
                case 11: {
                    float u1 = frameInfo.x + coords[ 4 ] * frameInfo.width;
                    float v1 = frameInfo.y + coords[ 5 ] * frameInfo.height;
                    float du = coords[ 6 ] - coords[ 4 ];
                    float dv = coords[ 7 ] - coords[ 5 ];

                    result = drawTexture( j, mask, x + r2 * w, y + r3 * h, 1 * w, 1 * h,
                        u1 / frameInfo.atlasWidth, v1 / frameInfo.atlasHeight,
                        ( u1 + frameInfo.width * du ) / frameInfo.atlasWidth,
                        ( v1 + frameInfo.height * dv ) / frameInfo.atlasHeight, coords[ 8 ], coords[ 9 ], coords[ 10 ] );
                    break;
                }
            }
        } else {
            // Same 270-degree treatment as in drawFrame: sizes, trim offsets and the frame's atlas
            // extent are swapped inside the saved matrix.
            BatchRenderer.saveMatrix( );
            BatchRenderer.rotateAround( x + ( w / 2f ), y + ( h / 2f ), 0, 270f, 0, 0, 1f );

            float r2 = frameInfo.offsetX / frameInfo.spriteWidth;
            float r3 = frameInfo.offsetY / frameInfo.spriteHeight;

            switch ( coords.length ) {
                case 4:
                    float[] values4 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w,
                        frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight
                    };

                    result = drawTexture( j, mask, values4 );
                    break;
                case 5:
                    float[] arr = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ] };

                    result = drawTexture( j, mask, arr );
                    break;
                case 6:
                    float[] arr1 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ] };

                    result = drawTexture( j, mask, arr1 );
                    break;
                case 7:
                    float[] arr2 = { x + r3 * h, y + r2 * w, 1 * h, 1 * w, frameInfo.x / frameInfo.atlasWidth,
                        frameInfo.y / frameInfo.atlasHeight,
                        ( frameInfo.x + frameInfo.height ) / frameInfo.atlasWidth,
                        ( frameInfo.y + frameInfo.width ) / frameInfo.atlasHeight, coords[ 4 ], coords[ 5 ], coords[ 6 ] };

                    result = drawTexture( j, mask, arr2 );
                    break;
            }
            BatchRenderer.restoreMatrix( );
        }

        return result;
    }

    /**
     * Accepts only the 11-value layout; other lengths draw nothing. No scale step is applied.
     * Compressed holders are given UV spans (u2 - u1, v2 - v1), while the uncompressed path
     * through drawRotatedAroundPivot is given the end coordinates u2 and v2 themselves.
     */
    public static float[] lockAndDrawTexture( int target, float rot, float pivotX, float pivotY, boolean mask, float... args ) {
        final int source = target;

        TextureHolder d = null;

        if ( textures.containsKey( source ) ) {
            d = textures.get( source );
        } else if ( streamTextures.containsKey( source ) ) {
            d = streamTextures.get( source );
        }

        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        switch ( args.length ) {
            case 11:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2, alpha, pX, pY
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    // The pivot shift is taken from the original x and y. Example: x = 100, w = 40
                    // and pX = 0.25 give 90.
                    float x = args[0] - args[9] * args[2], y = args[1] - args[10] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedRotatedRect( d.textureId, rot, mask, x, y, args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawRotatedAroundPivot( d.textureId, rot, pivotX, pivotY, mask, x, y, args[2], args[3], args[4], args[5], args[6], args[7], args[8] );
                    }

                    // The pivot-adjusted position is written back only when a holder was found;
                    // otherwise x and y return unchanged apart from the mirrored conversion.
                    args[0] = x;
                    args[1] = y;
                }
                break;
        }

        if ( mirrored ) {

            args[0] = toLogicalX( args[0] );
            args[1] = toLogicalY( args[1] );
            args[2] = toLogicalX( args[2] );
            args[3] = toLogicalY( args[3] );
        }

        return args;
    }

    /**
     * Matches lockAndDrawTexture step for step; the only difference is that uncompressed holders
     * go to drawRotatedAroundPivotMirrored.
     */
    public static float[] drawTextureVariant( int target, float rot, float pivotX, float pivotY, boolean mask, float... args ) {
        final int source = target;

        TextureHolder d = null;

        if ( textures.containsKey( source ) ) {
            d = textures.get( source );
        } else if ( streamTextures.containsKey( source ) ) {
            d = streamTextures.get( source );
        }

        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        switch ( args.length ) {
            case 11:
                if ( d != null ) {
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];
                    float x = args[0] - args[9] * args[2], y = args[1] - args[10] * args[3];

                    if ( d.compressed ) {
                        batch.drawMaskedRotatedRect( d.textureId, rot, mask, x, y, args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {
                        batch.drawRotatedAroundPivotMirrored( d.textureId, rot, pivotX, pivotY, mask, x, y, args[2], args[3], args[4], args[5], args[6], args[7], args[8] );
                    }

                    args[0] = x;
                    args[1] = y;
                }
                break;
        }

        if ( mirrored ) {

            args[0] = toLogicalX( args[0] );
            args[1] = toLogicalY( args[1] );
            args[2] = toLogicalX( args[2] );
            args[3] = toLogicalY( args[3] );
        }

        return args;
    }

    /**
     * Also limited to the 11-value layout. Here the boolean is not a scale step: it is handed
     * straight to drawMaskedRotatedRect or drawRotated. As in lockAndDrawTexture, compressed
     * holders get UV spans and uncompressed ones get end coordinates.
     */
    public static float[] drawTextureRotated( int target, float rot, boolean scale, float... args ) {
        final int source = target;

        TextureHolder d = null;

        if ( textures.containsKey( source ) ) {
            d = textures.get( source );
        } else if ( streamTextures.containsKey( source ) ) {
            d = streamTextures.get( source );
        }

        if ( mirrored ) {

            args[0] = toDeviceX( args[0] );
            args[1] = toDeviceY( args[1] );
            args[2] = toDeviceX( args[2] );
            args[3] = toDeviceY( args[3] );
        }

        switch ( args.length ) {
            case 11:
                if ( d != null ) {
                    // x, y, w, h, u1, v1, u2, v2, alpha, pX, pY
                    float u = args[6] - args[4];
                    float v = args[7] - args[5];

                    float x = args[0] - args[9] * args[2], y = args[1] - args[10] * args[3];

                    if ( d.compressed ) {

                        batch.drawMaskedRotatedRect( d.textureId, rot, scale, x, y, args[2], args[3], args[4], args[5], u, v, args[8] );
                    } else {

                        batch.drawRotated( d.textureId, rot, scale, x, y, args[2], args[3], args[4], args[5], args[6], args[7], args[8] );
                    }

                    args[0] = x;
                    args[1] = y;
                }
                break;
        }

        if ( mirrored ) {

            args[0] = toLogicalX( args[0] );
            args[1] = toLogicalY( args[1] );
            args[2] = toLogicalX( args[2] );
            args[3] = toLogicalY( args[3] );
        }

        return args;
    }

    /**
     * Saves the current matrix, switches to a projection in device pixels and rotates by rot about
     * the axis (rx, ry, rz) through the point (x, y), given in logical units and converted to
     * device units. Setting mirrored makes later draw calls convert their coordinates to match
     * this projection until restoreDefaultView.
     */
    public static void beginCameraFrame( float rot, float x, float y, float z, float rx, float ry, float rz ) {
        resetState( );
        setProjection( screenWidth, screenHeight );
        BatchRenderer.rotateAround( toDeviceX( x ), toDeviceY( y ), z, rot, rx, ry, rz );

        mirrored = true;
    }

    /**
     * Clears the device-unit mode and returns to the logical-size projection; it leaves the matrix
     * saved by beginCameraFrame untouched.
     */
    public static void restoreDefaultView( ) {
        mirrored = false;
        setProjection( logicalWidth, logicalHeight );
    }

    /**
     * Blends with source factor ONE, the usual setting for colours already multiplied by alpha;
     * setBlendNormal switches to straight SRC_ALPHA blending.
     */
    public static void enableBlending( ) {
        GLES20.glEnable( GLES20.GL_BLEND );
        GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    }

    /**
     * Initialises QuadRenderer at the device pixel size and resets GlState, with FontText flushed
     * both before and after.
     */
    public static void initRenderer( ) {
        FontText.flush( );

        QuadRenderer.init( screenWidth, screenHeight );
        GlState.reset( );

        FontText.flush( );

    }

    private static void resetState( ) {
        BatchRenderer.saveMatrix( );
    }

    /**
     * Returns drawing to the default framebuffer over the full device viewport. The projection is
     * fixed at 320x480, whatever the orientation.
     */
    public static void restoreViewport( ) {
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
        GLES20.glViewport( 0, 0, ( int )screenWidth, ( int )screenHeight );
        BatchRenderer.setupProjectionFlipped( 320, 480 );
    }

    /**
     * GL scissor boxes start at the bottom-left, while logical y runs down from the top, so y is
     * flipped against the logical height. At 640x960 portrait, y = 100 and h = 50 give 480 - 50 - 100 = 330
     * logical, which is 660 pixels.
     */
    public static void setScissor( float x, float y, float screenW, float screenH ) {
        float screenH_ = 1 * logicalHeight - screenH - y;

        GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
        GLES20.glScissor( toScissorX( x ), toScissorY( screenH_ ), toScissorX( screenW ), toScissorY( screenH ) );
    }

    /**
     * Unbinds the texture and framebuffer and restores the logical projection without changing the
     * viewport. unbindToLogical2 and unbindToLogical do the same.
     */
    public static void unbindToLogicalThird( ) {
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
        BatchRenderer.setupProjectionFlipped( logicalWidth, logicalHeight );
    }

    /**
     * Returns BatchRenderer's matrix array itself, not a copy, so writing into the result changes
     * the shared matrix.
     */
    public static float[] getProjectionMatrix( ) {
        return BatchRenderer.mvpMatrix;
    }

    public static void unbindToLogical2( ) {
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
        BatchRenderer.setupProjectionFlipped( logicalWidth, logicalHeight );
    }

    public static void unbindToLogical( ) {
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
        BatchRenderer.setupProjectionFlipped( logicalWidth, logicalHeight );
    }

    /**
     * Loads a streamed texture from an asset file once per index; an index already present, or an
     * asset that cannot be opened, leaves the map unchanged. video is passed to TextureHolder.load
     * unchanged.
     */
    public static void loadStreamTexture( Context context, int lookupIndex, String file, boolean video ) {
        if ( streamTextures.containsKey( lookupIndex ) ) return;

        InputStream is = getStream( context, file );

        if ( is != null ) {
            TextureHolder texture = new TextureHolder( );
            texture.load( is, video );
            streamTextures.put( lookupIndex, texture );
        }
    }

    /**
     * Binds render target i, sets the logical projection and clears it to transparent black.
     * Unlike clearRenderTarget, an unknown id does nothing at all.
     */
    public static void beginRenderTargetLogical( int i ) {
        BatchRenderer b = renderTargets.get( i );
        if ( b != null ) {
            BatchRenderer.setupProjection( logicalWidth, logicalHeight );
            GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, b.frameBuffers[ 0 ] );
            GLES20.glClearColor( 0, 0, 0, 0 );
            GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
        }
    }

    /**
     * Sets the logical projection even when i is unknown, but binds a framebuffer only when the
     * target exists, and never clears.
     */
    public static void bindRenderTarget( int i ) {
        BatchRenderer b = renderTargets.get( i );
        BatchRenderer.setupProjection( logicalWidth, logicalHeight );
        if ( b != null ) {
            GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, b.frameBuffers[ 0 ] );
        }
    }

    public static void disableScissor( ) {
        GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
    }

    /**
     * The clear always runs; with an unknown id it clears the framebuffer that is already bound.
     */
    public static void clearRenderTarget( int i ) {
        BatchRenderer b = renderTargets.get( i );
        BatchRenderer.setupProjection( logicalWidth, logicalHeight );
        if ( b != null ) GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, b.frameBuffers[ 0 ] );

        GLES20.glClearColor( 0, 0, 0, 0 );
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
    }

    // flags: 0 = portrait, 1 = landscape
    public static void setScreenSize( float w, float h, float flags  ) {
        // Any other flags value keeps the previous logical size, so the first call must pass 0 or
        // 1 for the conversions to work.
        if ( flags == 0 ) {
            logicalWidth = 320; logicalHeight = 480;
        }

        if ( flags == 1 ) {
            logicalWidth = 480; logicalHeight = 320;
        }

        SpriteRenderer.screenWidth = ( int )w;
        SpriteRenderer.screenHeight = ( int )h;
        float diag = 320 * 320 + 480 * 480;
        float mineDiag = ( screenWidth * screenWidth ) + ( screenHeight * screenHeight );
        // Same formula as init: 640x960 gives sqrt(409600 + 921600) / sqrt(102400 + 230400) =
        // sqrt(4) = 2.
        scale = 1 / ( float )Math.sqrt( diag ) * ( float )Math.sqrt( mineDiag );
    }

    public static void setProjection( float width, float height ) {
        BatchRenderer.setupProjectionFlipped( width, height );
    }

    /**
     * The GL names are deleted before the map entry is dropped. Only textures is searched, so ids
     * held in streamTextures are not freed here.
     */
    public static void deleteTexture( int l ) {
        if ( textures.containsKey( l ) ) {
            GLES20.glDeleteTextures( 1, textures.get( l ).textureIds, 0 );
            textures.remove( l );
        }
    }

    /**
     * Loads resource d once, aiming for the device-scaled size that getTextureMapSize gives for n
     * x m. The full image is decoded first so decodeOptions holds its real size; if the target is
     * smaller on both sides, the image is decoded again through decodeScaledBitmapFromSdCard at
     * the target size.
     */
    public static void loadTextureScaled( Context context, int d, int n, int m ) {
        if ( textures.containsKey( d ) ) return;

        TextureHolder q = new TextureHolder( false, false, false );
        q.bitmap = BitmapFactory.decodeResource( context.getResources( ), d, decodeOptions );

        int[] size = getTextureMapSize( n, m );

        // When the target is smaller on both sides but one side rounded to 0, the method returns
        // without storing anything, and the bitmap decoded first is not kept.
        if ( size[ 0 ] < decodeOptions.outWidth && size[ 1 ] < decodeOptions.outHeight ) {
            if ( size[ 0 ] > 0 && size[ 1 ] > 0 ) {
                q.bitmap = decodeScaledBitmapFromSdCard(
                    context,
                    d,
                    decodeOptions.outWidth,
                    decodeOptions.outHeight,
                    size[ 0 ],
                    size[ 1 ],
                    false
                );

                if ( q.bitmap != null ) {
                    System.out.println( "====Texture load final W = " + q.bitmap.getWidth( ) + " " + q.bitmap.getHeight( ) );
                    textures.put( d, q );
                }
            }

            return;
        }

        size[ 0 ] = decodeOptions.outWidth;
        size[ 1 ] = decodeOptions.outHeight;

        if ( q.bitmap != null ) {
            // A target at least as large as the source on either side keeps the full-size decode,
            // copied through createScaledBitmap at its own size with filtering.
            q.bitmap = Bitmap.createScaledBitmap( q.bitmap, q.bitmap.getWidth( ), q.bitmap.getHeight( ), true );

            if ( q.bitmap != null ) {
                textures.put( d, q );
            }
        }
    }

    /**
     * Loads resource d at its decoded size with no target size. It stores nothing when decoding
     * returns null.
     */
    public static void loadTextureResourceScaled( Context context, int d ) {
        if ( textures.containsKey( d ) ) return;

        TextureHolder q = new TextureHolder( false, false, false );
        q.bitmap = BitmapFactory.decodeResource( context.getResources( ), d, decodeOptions );

        if ( q.bitmap != null ) {
            q.bitmap = Bitmap.createScaledBitmap( q.bitmap, q.bitmap.getWidth( ), q.bitmap.getHeight( ), true );
            textures.put( d, q );
        }
    }

    /**
     * Creates a framebuffer-backed batch and stores it under id only when createFramebuffer
     * reports success; a stored target replaces any earlier one with the same id. nearest is
     * passed on unchanged, and createRenderTarget always passes false.
     */
    public static void createRenderTargetEx( int id, int width, int height, boolean withAlpha, boolean nearest ) {
        BatchRenderer rt = new BatchRenderer( );

        if ( rt.createFramebuffer( width, height, withAlpha, nearest ) ) {
            renderTargets.put( id, rt );
        }
    }

    public static void createRenderTarget( int id, int width, int height, boolean withAlpha ) {
        BatchRenderer rt = new BatchRenderer( );

        if ( rt.createFramebuffer( width, height, withAlpha, false ) ) {
            renderTargets.put( id, rt );
        }
    }

    /**
     * Loads resource lookupIndex once under its own id, with the same decode-and-copy steps as the
     * asset loaders.
     */
    public static void loadTextureFromResource( Context context, int lookupIndex ) {
        if ( textures.containsKey( lookupIndex ) ) return;

        Bitmap bitmap = decodedBitmap = BitmapFactory.decodeResource( context.getResources(), lookupIndex, decodeOptions );
        bitmap = decodedBitmap = Bitmap.createScaledBitmap( bitmap, bitmap.getWidth( ), decodedBitmap.getHeight( ), true );

        TextureHolder texture = new TextureHolder( bitmap, false, false, false );
        textures.put( lookupIndex, texture );
    }

    /**
     * Returns null when the asset cannot be opened, after printing the stack trace; every caller
     * in this class checks for null before decoding.
     */
    private static InputStream getStream( Context context, String file ) {
        InputStream is = null;

        try {
            is = context.getAssets( ).open( file );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return is;
    }

    private static void closeStream( InputStream is ) {
        try {
            is.close( );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any loader or draw call: it builds the shaders, the decode options, the
     * shared batch, the pixel buffer and the paint. Non-positive sizes keep the previous screen
     * size, and scale is then left as it was.
     */
    public static void init( int x, int y ) {
        BatchRenderer.initShaders( );

        decodeOptions = new BitmapFactory.Options( );
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = 0;

        // Decoded images come in as 32-bit ARGB_8888, and density scaling is off, so bitmap sizes
        // match the file's pixels.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        batch = new BatchRenderer();

        if ( x > 0 && y > 0 ) {
            screenWidth = x;
            screenHeight = y;

        float diag = 320 * 320 + 480 * 480;
        float mineDiag = ( screenWidth * screenWidth ) + ( screenHeight * screenHeight );
        scale = 1 / ( float )Math.sqrt( diag ) * ( float )Math.sqrt( mineDiag );

        }

        allocateBuffer( );
        paint = new Paint( );
        paint.setFilterBitmap( true );
        paint.setAntiAlias( true );
        paint.setDither( true );
    }

    /**
     * Returns the largest power of two that still leaves the halved source above the requested
     * size on both sides. A 2048x1024 source asked for 512x256 halves to 1024x512; 1024 / 2 is not
     * above 512, so the loop stops at 2. Sources already within the request return 1.
     */
    private static int calculateInSampleSize(
        int srcWidth, int srcHeight,
        int reqWidth, int reqHeight ) {
        int inSampleSize = 1;

        if ( srcHeight > reqHeight || srcWidth > reqWidth ) {

            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ( ( halfHeight / inSampleSize ) > reqHeight
                && ( halfWidth / inSampleSize ) > reqWidth ) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Same as loadTextureFromAsset except that the holder's second flag is true; nomip is not
     * read.
     */
    public static void loadTextureFromAssetAlt( final Context context, final int lookupIndex, final String file, final boolean nofilter, final boolean nomip ) {
        if ( textures.containsKey( lookupIndex ) ) return;

        InputStream is = getStream( context, file );

        if ( is == null ) return;

        // The stream is closed right after decoding, before checking whether a bitmap came back,
        // so a failed decode still releases the asset.
        Bitmap bitmap = decodedBitmap = BitmapFactory.decodeStream( is, null, decodeOptions );
        closeStream( is );

        if ( bitmap == null ) return;

        bitmap = decodedBitmap = Bitmap.createScaledBitmap( bitmap, bitmap.getWidth( ), decodedBitmap.getHeight( ), true );

        TextureHolder texture;

        texture = new TextureHolder( bitmap, false, true, nofilter );

        textures.put( lookupIndex, texture );
    }

    /**
     * Loads an asset image once per index and stores the holder with the bitmap attached. nofilter
     * goes to the holder's fourth constructor flag.
     */
    public static void loadTextureFromAsset( final Context context, final int lookupIndex, final String file, final boolean nofilter ) {
        if ( textures.containsKey( lookupIndex ) ) return;

        InputStream is = getStream( context, file );

        if ( is == null ) return;

        Bitmap bitmap = decodedBitmap = BitmapFactory.decodeStream( is, null, decodeOptions );
        closeStream( is );

        if ( bitmap == null ) return;

        bitmap = decodedBitmap = Bitmap.createScaledBitmap( bitmap, bitmap.getWidth( ), decodedBitmap.getHeight( ), true );

        TextureHolder texture;

        texture = new TextureHolder( bitmap, false, false, nofilter );

        textures.put( lookupIndex, texture );
    }

    private static void allocateBuffer( ) {
        // 256 * 256 * 10 * 4 = 2,621,440 ints, about 10 MB, replaced on every init call.
        pixelBuffer = new int[ 256 * 256 * 10 * 4 ];
    }

    /**
     * Builds the holder first, with ablend as its first flag, and then attaches the decoded
     * bitmap. Nothing is stored if the asset cannot be opened or decoded. reloadTextures later
     * uploads any of these holders whose loaded flag is still false.
     */
    public static void loadTextureFromStream( final Context context, final int lookupIndex, final String file, final boolean ablend ) {
        if ( textures.containsKey( lookupIndex ) ) return;

        TextureHolder texture;

        texture = new TextureHolder( ablend, false, false );

        InputStream is = getStream( context, file );

        if ( is == null ) return;

        Bitmap bitmap = BitmapFactory.decodeStream( is, null, decodeOptions );
        closeStream( is );

        texture.bitmap = bitmap;

        if ( texture.bitmap != null ) {
            texture.bitmap = Bitmap.createScaledBitmap( texture.bitmap, texture.bitmap.getWidth( ), texture.bitmap.getHeight( ), true );
            textures.put( lookupIndex, texture );
        }
    }

    /**
     * Registers an atlas: the parsed frame table, read using name, goes into quadPool under
     * lookupIndex, and the atlas image from file goes into textures under the same index. The
     * frame table is replaced even when the texture was loaded before, because only the texture
     * step skips existing ids.
     */
    public static void loadAtlas( final Context context, final int lookupIndex, final String file, final String name ) {
        HashMap< String, AtlasFrame > frames = AtlasLoader.parseAtlas( context, name );

        quadPool.put( lookupIndex, frames );

        loadTextureFromStream( context, lookupIndex, file, false );
    }

    /**
     * Draws the content of render target type as a textured quad. It applies no mirrored
     * conversion and no scaling; the pivot and UV-span rules follow drawTexture, except for the 7-
     * and 9-value forms.
     */
    public static void drawBatch( int type, float... args ) {


        BatchRenderer target = SpriteRenderer.renderTargets.get( type );

        switch ( args.length ) {
            case 4:
                if ( target != null ) target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], 0, 0, 1, 1, 1 );
                break;
            case 5:
                if ( target != null ) target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], 0, 0, 1, 1, args[ 4 ] );
                break;
            case 6:
                if ( target != null ) {
                    args[ 0 ] = args[ 0 ] - args[ 4 ] * args[ 2 ];
                    args[ 1 ] = args[ 1 ] - args[ 5 ] * args[ 3 ];

                    target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], 0, 0, 1, 1, 1 );
                }
                break;
            case 7:
                if ( target != null ) {
                    args[ 0 ] = args[ 0 ] - args[ 5 ] * args[ 2 ];
                    args[ 1 ] = args[ 1 ] - args[ 6 ] * args[ 3 ];

                    // The 7-value form is the only one that draws through drawFrameBufferFull,
                    // using the pivot-adjusted box and alpha.
                    target.drawFrameBufferFull( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], args[ 4 ] );
                }
                break;
            case 8:
                if ( target != null ) {

                    float u = args[ 6 ] - args[ 4 ];
                    float v = args[ 7 ] - args[ 5 ];

                    target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], args[ 4 ], args[ 5 ], u, v, 1 );
                }
                break;
            // The 9-value form places alpha before the UV end point, unlike drawTexture, where
            // alpha is last.
            case 9:
                if ( target != null ) {
                    // x, y, w, h, u1, v1, alpha, u2, v2
                    float u = args[ 7 ] - args[ 4 ];
                    float v = args[ 8 ] - args[ 5 ];

                    target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], args[ 4 ], args[ 5 ], u, v, args[ 6 ] );

                }
                break;
            case 10:
                if ( target != null ) {

                    args[ 0 ] = args[ 0 ] - args[ 8 ] * args[ 2 ];
                    args[ 1 ] = args[ 1 ] - args[ 9 ] * args[ 3 ];

                    float u = args[ 6 ] - args[ 4 ];
                    float v = args[ 7 ] - args[ 5 ];

                    target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], args[ 4 ], args[ 5 ], u, v, 1 );
                }
                break;
            case 11:
                if ( target != null ) {


                    args[ 0 ] = args[ 0 ] - args[ 9 ] * args[ 2 ];
                    args[ 1 ] = args[ 1 ] - args[ 10 ] * args[ 3 ];

                    float u = args[ 6 ] - args[ 4 ];
                    float v = args[ 7 ] - args[ 5 ];

                    target.drawTextureRegion( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ], args[ 4 ], args[ 5 ], u, v, args[ 8 ] );
                }
                break;
        }

    }

    /**
     * Calls uploadMaskedBatch with the flag on batch i, and setBatchFlipX calls uploadBatch; an
     * unknown batch id does nothing.
     */
    public static void setBatchFlipY( int i, boolean flip ) {
        BatchRenderer b = batches.get( i );
        if ( b != null ) b.uploadMaskedBatch( flip );
    }

    public static void setBlendNormal() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
    }

    public static void setBatchFlipX( int i, boolean flip ) {
        BatchRenderer b = batches.get( i );
        if ( b != null ) b.uploadBatch( flip );
    }

    /**
     * Creates one new batch per id in k and stores it in batches, replacing any batch already
     * stored under that id. The local array is sized by length but filled for k.length entries.
     */
    public static void createBatches( int length, int[] k ) {
        BatchRenderer[] buffers = new BatchRenderer[ length ];

        for ( int i = 0; i < k.length; i++ ) {
            buffers[ i ] = new BatchRenderer( );
            batches.put( k[ i ], buffers[ i ] );
        }
    }

    /**
     * b must already have a batch from createBatches, because the lookup result is used without a
     * null check.
     */
    public static void setBatchTexture( int b, int id, boolean horizontalFlip ) {
        BatchRenderer batch = batches.get( b );

        batch.resetBatch( id, horizontalFlip );
    }

    /**
     * The texture is looked up in textures, then streamTextures. A missing batch or texture skips the
     * draw silently; setBatchTint and setBatchAlpha do the same.
     */
    public static void setBatchScale( int b, int id, float level ) {
        BatchRenderer batch = batches.get( b );
        TextureHolder holder = textures.containsKey( id ) ? textures.get( id ) : streamTextures.containsKey( id ) ? streamTextures.get( id ) : null;

        if ( batch != null && holder != null ) batch.drawBatchMasked( holder.textureId, level );
    }

    public static void setBatchTint( int b, int id, float level, int color ) {
        BatchRenderer batch = batches.get( b );
        TextureHolder holder = textures.containsKey( id ) ? textures.get( id ) : streamTextures.containsKey( id ) ? streamTextures.get( id ) : null;

        if ( batch != null && holder != null ) batch.drawBatchTinted( holder.textureId, level, color );
    }

    /**
     * Draws batch b with texture id through drawBatch, passing alpha unchanged.
     */
    public static void setBatchAlpha( int b, int id, float alpha ) {
        BatchRenderer batch = batches.get( b );
        TextureHolder holder = textures.containsKey( id ) ? textures.get( id ) : streamTextures.containsKey( id ) ? streamTextures.get( id ) : null;

        if ( batch != null && holder != null ) batch.drawBatch( holder.textureId, alpha );
    }
}
