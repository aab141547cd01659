/*
 * Draws textured rectangles with OpenGL ES 2.0 using three shader programs. The image program
 * scales every channel by an alpha. The tint program blends each channel with a colour. The mask
 * program multiplies an image by the red channel of a second region of the same texture. The
 * static matrix methods build one shared model-view-projection matrix that every draw call
 * uploads, so a projection setup must come first, and translate, rotate and
 * saveMatrix/restoreMatrix affect all later draws. Immediate methods fill small direct buffers and
 * draw one rectangle per call, while the batch path runs resetBatch, the add methods, uploadBatch
 * or uploadMaskedBatch, then a drawBatch variant. initShaders must run with a current GL context
 * before any draw, because program handles and locations are static.
 */
package app.render;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import x7.ShaderCompiler;

/**
 * Per-instance state is the batch arrays, the offscreen frame buffers, the wave mesh and the
 * scratch buffers. Matrices, locations and program handles are static and shared by every
 * instance, so two renderers on one context share one transform.
 */
public class BatchRenderer {

    /**
     * One-element arrays because glGenTextures and glGenFramebuffers write handles into an array;
     * createFramebuffer fills slot 0, and the frame draw methods bind frameTextures[0].
     */
    public final int[] frameTextures;
    public final int[] frameBuffers;
    /**
     * Copied into frameTexCoordBuffer by createFramebuffer to size and seed it; drawTextureRegion
     * overwrites the contents on every call.
     */
    private final float[] frameTexCoords;
    /**
     * Twelve zeros, which sizes frameVertexBuffer for exactly four vertices of x, y and z.
     */
    private final float[] frameVertices;
    private final int[] spareHandles;
    private final float colorMax;
    /**
     * Null until createFramebuffer runs, so drawTextureRegion throws a NullPointerException if it
     * is called first.
     */
    private FloatBuffer frameVertexBuffer;
    private FloatBuffer frameTexCoordBuffer;
    private FloatBuffer waveVertexBuffer;
    private FloatBuffer waveTexCoordBuffer;
    /**
     * Backing byte stores for the batch float views. uploadBatch and uploadMaskedBatch allocate
     * each one lazily and again when asked to reallocate. They share the vertex and image stores.
     */
    private ByteBuffer vertexByteBuffer;
    private ByteBuffer texCoordByteBuffer;
    private ByteBuffer maskTexCoordByteBuffer;
    /**
     * Scratch buffers reused by the immediate draws. The quad ones hold four strip vertices (12
     * and 8 floats), the triangle ones six vertices (18 and 12 floats). Each call overwrites them,
     * and putting more floats than that throws BufferOverflowException.
     */
    private FloatBuffer quadVertexBuffer;
    private FloatBuffer triangleVertexBuffer;
    private FloatBuffer quadTexCoordBuffer;
    private FloatBuffer triangleTexCoordBuffer;
    private FloatBuffer quadMaskTexCoordBuffer;
    private FloatBuffer triangleMaskTexCoordBuffer;
    public float[][] signPairs;
    public float[][] rangePairs;
    public float[][] sizePairs;
    public float[] stepWeights;
    /**
     * Scratch values written by drawTextureLevel and left public. After a full draw both end at
     * (30 - 15) / 15 = 1.
     */
    public float waveRowFactor;
    public float waveColumnFactor;
    float rangeStart;
    /**
     * The single transform every draw uploads. It is all zeros until setupProjection or
     * setupProjectionFlipped runs, which maps every vertex to the zero vector.
     */
    public static final float[] mvpMatrix;
    private static final float[] projectionMatrix;
    private static final float[] viewMatrix;
    private static final float[] flippedProjectionMatrix;
    private static final float[] rotationMatrix;
    private static final float[] translationMatrix;
    /**
     * A single slot, so a second saveMatrix overwrites the first and saves do not nest.
     */
    private static final float[] savedMatrix;
    /**
     * Receives a copy of mvpMatrix before each multiply so the product is not written over one of
     * its own inputs. Android's Matrix.multiplyMM leaves the result undefined when the result
     * overlaps an operand.
     */
    private static float[] matrixBackup;
    /**
     * The constructor uses these all-zero arrays only for their lengths: 18 floats size the
     * six-vertex triangle buffer and 12 the four-vertex quad buffer.
     */
    static float[] emptyTriangleVertices;
    private static final float[] emptyQuadVertices;
    /**
     * CPU-side batch, laid out as capacity slots of 18 vertex floats (six vertices of x, y, z) and
     * 12 texture floats. These arrays are null until resetBatch creates them, so the add methods
     * need resetBatch first.
     */
    private float[] batchVertices;
    private float[] batchTexCoords;
    private float[] batchMaskTexCoords;
    /**
     * Direct copies made by the upload methods. The batch draws read only these, so sprites added
     * after the last upload are not drawn.
     */
    private FloatBuffer batchVertexBuffer;
    private FloatBuffer batchTexCoordBuffer;
    private FloatBuffer batchMaskTexCoordBuffer;
    private final int gridColumns;
    private final int gridRows;
    /**
     * With 15, (index - 15) / 15 maps grid indices 0..30 onto -1..1, the range drawTextureLevel's
     * wave factors are built on. Changing it moves and rescales the bend.
     */
    public float waveHalfSize;
    /**
     * Slot index for the next added sprite; only resetBatch sets it back to zero. Callers must add
     * at most the capacity given to resetBatch, because one more makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    private int batchCount;
    /**
     * Rebuilt on every drawTextureLevel call. Positions here are two floats per vertex, not three.
     */
    private final float[] waveVertices;
    private final float[] waveTexCoords;
    /**
     * Set from the colour argument on each tinted draw just before glUniform4f; one call's value
     * is not read by the next.
     */
    private float tintRed;
    private float tintGreen;
    private float tintBlue;
    /**
     * Looked up once by initShaders and 0 until then, so a draw made earlier would point every
     * attribute and uniform at location 0.
     */
    private static int texCoordLoc;
    private static int alphaLoc;
    private static int maskTexCoordLoc;
    private static int maskTexCoordMaskLoc;
    private static int positionLoc;
    private static int tintTexCoordLoc;
    private static int tintPositionLoc;
    private static int maskPositionLoc;
    private static int textureLoc;
    private static int mvpLoc;
    private static int tintTextureLoc;
    private static int tintColorLoc;
    private static int tintAlphaLoc;
    private static int tintMvpLoc;
    private static int maskTextureLoc;
    private static int maskMvpLoc;
    private static int etcAlphaLoc;

    /**
     * Allocates the immediate-mode direct buffers in native byte order, because GL reads client
     * arrays as raw native floats. Batch arrays, batch buffers and frame buffers are left to
     * resetBatch, the uploads and createFramebuffer. The constructor makes no GL calls, so it
     * needs no context.
     */
    public BatchRenderer() {
        this.frameTextures = new int[1];
        this.frameBuffers = new int[1];
        this.frameTexCoords = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
        this.frameVertices = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
        this.spareHandles = new int[2];
        this.colorMax = 255.0f;
        this.signPairs = new float[][] { { -1.0f, -1.0f }, { -1.0f, -1.0f }, { -1.0f, -1.0f }, { -1.0f, 1.0f }, { 1.0f, 1.0f }, { 1.0f, 1.0f }, { 1.0f, 1.0f }, { 1.0f, 1.0f }, { 1.0f, 1.0f } };
        this.rangePairs = new float[][] { { 110.0f, 130.0f }, { 130.0f, 145.0f }, { 145.0f, 155.0f }, { 155.0f, 160.0f }, { 160.0f, 165.0f }, { 165.0f, 170.0f }, { 170.0f, 180.0f }, { 180.0f, 195.0f }, { 195.0f, 215.0f } };
        this.sizePairs = new float[][] { { 40.0f, 40.0f }, { 60.0f, 60.0f }, { 80.0f, 80.0f }, { 100.0f, 100.0f }, { 120.0f, 120.0f }, { 140.0f, 140.0f }, { 160.0f, 160.0f }, { 180.0f, 180.0f }, { 200.0f, 200.0f }, { 220.0f, 220.0f }, { 240.0f, 240.0f } };
        this.stepWeights = new float[] { 5.0f, 4.0f, 3.0f, 2.0f, 1.0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f };
        this.waveRowFactor = 0.0f;
        this.waveColumnFactor = 0.0f;
        this.rangeStart = 110.0f;
        this.gridColumns = 30;
        this.gridRows = 30;
        this.waveHalfSize = 15.0f;
        this.batchCount = 0;
        this.waveVertices = new float[3720];
        this.waveTexCoords = new float[3720];
        final float[] quadTexCoords = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
        final float[] emptyTexCoords = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
        // 32 bytes is eight floats, four (u, v) pairs for a strip quad. The put leaves position 8,
        // so position(0) rewinds it for reading.
        final ByteBuffer quadTexCoordBytes = ByteBuffer.allocateDirect(32);
        quadTexCoordBytes.order(ByteOrder.nativeOrder());
        this.quadTexCoordBuffer = quadTexCoordBytes.asFloatBuffer();
        this.quadTexCoordBuffer.put(quadTexCoords);
        this.quadTexCoordBuffer.position(0);
        // 14880 bytes is 3720 floats of 4 bytes each. Both wave buffers stay unfilled until the
        // first drawTextureLevel call.
        final ByteBuffer waveVertexBytes = ByteBuffer.allocateDirect(14880);
        waveVertexBytes.order(ByteOrder.nativeOrder());
        this.waveVertexBuffer = waveVertexBytes.asFloatBuffer();
        final ByteBuffer waveTexCoordBytes = ByteBuffer.allocateDirect(14880);
        waveTexCoordBytes.order(ByteOrder.nativeOrder());
        this.waveTexCoordBuffer = waveTexCoordBytes.asFloatBuffer();
        // 48 bytes is twelve floats, six (u, v) pairs for the two-triangle draws.
        final ByteBuffer triangleTexCoordBytes = ByteBuffer.allocateDirect(48);
        triangleTexCoordBytes.order(ByteOrder.nativeOrder());
        this.triangleTexCoordBuffer = triangleTexCoordBytes.asFloatBuffer();
        this.triangleTexCoordBuffer.put(emptyTexCoords);
        this.triangleTexCoordBuffer.position(0);
        final ByteBuffer spareTexCoordBytes = ByteBuffer.allocateDirect(96);
        spareTexCoordBytes.order(ByteOrder.nativeOrder());
        final FloatBuffer spareTexCoordBuffer = spareTexCoordBytes.asFloatBuffer();
        spareTexCoordBuffer.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f });
        spareTexCoordBuffer.position(0);
        final ByteBuffer quadMaskTexCoordBytes = ByteBuffer.allocateDirect(32);
        quadMaskTexCoordBytes.order(ByteOrder.nativeOrder());
        this.quadMaskTexCoordBuffer = quadMaskTexCoordBytes.asFloatBuffer();
        this.quadMaskTexCoordBuffer.put(quadTexCoords);
        this.quadMaskTexCoordBuffer.position(0);
        final ByteBuffer triangleMaskTexCoordBytes = ByteBuffer.allocateDirect(48);
        triangleMaskTexCoordBytes.order(ByteOrder.nativeOrder());
        this.triangleMaskTexCoordBuffer = triangleMaskTexCoordBytes.asFloatBuffer();
        this.triangleMaskTexCoordBuffer.put(emptyTexCoords);
        this.triangleMaskTexCoordBuffer.position(0);
        // The static initializer has already filled this array, since class initialisation runs
        // before any constructor.
        final float[] quadVertices = BatchRenderer.emptyQuadVertices;
        final ByteBuffer quadVertexBytes = ByteBuffer.allocateDirect(quadVertices.length * 4);
        quadVertexBytes.order(ByteOrder.nativeOrder());
        this.quadVertexBuffer = quadVertexBytes.asFloatBuffer();
        this.quadVertexBuffer.put(quadVertices);
        this.quadVertexBuffer.position(0);
        final ByteBuffer triangleVertexBytes = ByteBuffer.allocateDirect(BatchRenderer.emptyTriangleVertices.length * 4);
        triangleVertexBytes.order(ByteOrder.nativeOrder());
        this.triangleVertexBuffer = triangleVertexBytes.asFloatBuffer();
        this.triangleVertexBuffer.put(BatchRenderer.emptyTriangleVertices);
        this.triangleVertexBuffer.position(0);
    }

    /**
     * Builds a y-up orthographic projection: (0, 0) is bottom-left and (width, height) is
     * top-right, with the camera at z 0.9 looking toward -z. Example: width 800 and height 480 map
     * the point (400, 240) to clip (0, 0). It overwrites mvpMatrix, so any earlier translate or
     * rotate is dropped.
     */
    public static void setupProjection(final float width, final float height) {
        Matrix.orthoM(BatchRenderer.projectionMatrix, 0, 0.0f, width, 0.0f, height, 2.0f, -2.0f);
        Matrix.setLookAtM(BatchRenderer.viewMatrix, 0, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.8f, 0.0f, 1.0f, 0.0f);
        // The view only shifts z by -0.9, so vertices at z 0 land at eye z -0.9. That is inside
        // the -2..2 range the orthographic near and far values allow.
        Matrix.multiplyMM(BatchRenderer.mvpMatrix, 0, BatchRenderer.projectionMatrix, 0, BatchRenderer.viewMatrix, 0);
    }

    /**
     * Like setupProjection, but y grows downward. Example: height 480 puts y 0 at clip +1 and y
     * 480 at clip -1. The depth range is ±100, and the result is also copied into
     * flippedProjectionMatrix.
     */
    public static void setupProjectionFlipped(final float width, final float height) {
        Matrix.orthoM(BatchRenderer.projectionMatrix, 0, 0.0f, width, height, 0.0f, 100.0f, -100.0f);
        Matrix.setLookAtM(BatchRenderer.viewMatrix, 0, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.8f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(BatchRenderer.mvpMatrix, 0, BatchRenderer.projectionMatrix, 0, BatchRenderer.viewMatrix, 0);
        System.arraycopy(BatchRenderer.mvpMatrix, 0, BatchRenderer.flippedProjectionMatrix, 0, 16);
    }

    /**
     * Post-multiplies, so the offset applies in the current model space, before the existing
     * transform. Only rotateAround calls it.
     */
    private static void translate(final float x, final float y, final float z) {
        Matrix.setIdentityM(BatchRenderer.translationMatrix, 0);
        Matrix.translateM(BatchRenderer.translationMatrix, 0, x, y, z);
        BatchRenderer.matrixBackup = BatchRenderer.mvpMatrix.clone();
        Matrix.multiplyMM(BatchRenderer.mvpMatrix, 0, BatchRenderer.matrixBackup, 0, BatchRenderer.translationMatrix, 0);
    }

    /**
     * Compiles and links the three programs, stores their handles in TextureParams fields and
     * caches every location. It needs a current GL context, and handles made in one context mean
     * nothing in another.
     */
    public static void initShaders() {
        // 35633 and 35632 are GL_VERTEX_SHADER and GL_FRAGMENT_SHADER. The image fragment shader
        // multiplies all four texel channels by x_alpha, so alpha 0.5 halves colour and coverage
        // alike.
        final int imageProgram = ShaderCompiler.linkProgram(ShaderCompiler.compileShader(35633, "uniform mat4 u_mvpMatrix;attribute vec4 a_position;attribute vec2 a_texCoord;varying   vec2 v_texCoord;void main() {  gl_Position = u_mvpMatrix * a_position;  v_texCoord  = a_texCoord;}", "vs_Image"), ShaderCompiler.compileShader(35632, "precision mediump   float;varying   vec2      v_texCoord;uniform   sampler2D u_texture;uniform   float \t   x_alpha;void main() {  vec4 tex     = texture2D(u_texture, v_texCoord);  gl_FragColor = vec4(tex.r*x_alpha,tex.g*x_alpha,tex.b*x_alpha,tex.a*x_alpha);}", "fs_Image_Alpha"), new String[] { "a_texCoord", "a_position" });
        // The image draw methods pass TextureParams.minFilter to glUseProgram, so from here on
        // this field holds the image program handle.
        TextureParams.minFilter = imageProgram;
        BatchRenderer.texCoordLoc = GLES20.glGetAttribLocation(imageProgram, "a_texCoord");
        BatchRenderer.positionLoc = GLES20.glGetAttribLocation(TextureParams.minFilter, "a_position");
        BatchRenderer.textureLoc = GLES20.glGetUniformLocation(TextureParams.minFilter, "u_texture");
        BatchRenderer.alphaLoc = GLES20.glGetUniformLocation(TextureParams.minFilter, "x_alpha");
        BatchRenderer.mvpLoc = GLES20.glGetUniformLocation(TextureParams.minFilter, "u_mvpMatrix");
        // The tint shader first scales the texel by x_alpha_Tint, then blends each channel t with
        // tint c. floor(t + 0.4) is 1 when t is at least 0.6, which selects 1 - (2 - 2t)(1 - c);
        // below 0.6 it is 0, which selects 2tc. A tint of 0.5 leaves the texel unchanged (t 0.8
        // stays 0.8, t 0.3 stays 0.3); higher tints brighten and lower ones darken. Output alpha
        // is the scaled texel alpha.
        final int tintProgram = ShaderCompiler.linkProgram(ShaderCompiler.compileShader(35633, "uniform mat4 u_mvpMatrix_Tint;attribute vec4 a_position_Tint;attribute vec2 a_texCoord_Tint;varying   vec2 v_texCoord_Tint;void main() {  gl_Position = u_mvpMatrix_Tint * a_position_Tint;  v_texCoord_Tint  = a_texCoord_Tint;}", "vs_Image_Tint"), ShaderCompiler.compileShader(35632, "precision mediump   float;varying vec2 v_texCoord_Tint;uniform vec4 u_color_Tint;uniform sampler2D u_texture_Tint;uniform   float \t   x_alpha_Tint;void main() {vec4 texel=(texture2D(u_texture_Tint, v_texCoord_Tint)) * vec4(x_alpha_Tint, x_alpha_Tint, x_alpha_Tint, x_alpha_Tint);float r=((floor((texel.r-0.1)+0.5))*(1.0-(1.0-2.0*(texel.r-0.5))*(1.0-u_color_Tint.r)))+((1.0-(floor((texel.r-0.1)+0.5)))*((2.0*texel.r)*u_color_Tint.r));float g=((floor((texel.g-0.1)+0.5))*(1.0-(1.0-2.0*(texel.g-0.5))*(1.0-u_color_Tint.g)))+((1.0-(floor((texel.g-0.1)+0.5)))*((2.0*texel.g)*u_color_Tint.g));float b=((floor((texel.b-0.1)+0.5))*(1.0-(1.0-2.0*(texel.b-0.5))*(1.0-u_color_Tint.b)))+((1.0-(floor((texel.b-0.1)+0.5)))*((2.0*texel.b)*u_color_Tint.b));gl_FragColor =vec4(r,g,b,texel.a);}", "fs_Image_Tint"), new String[] { "a_texCoord_Tint", "a_position_Tint", "a_color_Tint" });
        // The tint draws use TextureParams.magFilter as their program handle.
        TextureParams.magFilter = tintProgram;
        BatchRenderer.tintTexCoordLoc = GLES20.glGetAttribLocation(tintProgram, "a_texCoord_Tint");
        BatchRenderer.tintPositionLoc = GLES20.glGetAttribLocation(TextureParams.magFilter, "a_position_Tint");
        BatchRenderer.tintColorLoc = GLES20.glGetUniformLocation(TextureParams.magFilter, "u_color_Tint");
        BatchRenderer.tintTextureLoc = GLES20.glGetUniformLocation(TextureParams.magFilter, "u_texture_Tint");
        BatchRenderer.tintMvpLoc = GLES20.glGetUniformLocation(TextureParams.magFilter, "u_mvpMatrix_Tint");
        BatchRenderer.tintAlphaLoc = GLES20.glGetUniformLocation(TextureParams.magFilter, "x_alpha_Tint");
        // The mask shader samples the same u_texture_L at both coordinate sets and multiplies the
        // image texel by the mask texel's red channel, then by etc_alpha. Example: mask red 0.25
        // with etc_alpha 1 gives a quarter of the image texel in every channel.
        final int maskProgram = ShaderCompiler.linkProgram(ShaderCompiler.compileShader(35633, "uniform   mat4 u_mvpMatrix_L;attribute vec4 a_position_L;attribute vec2 a_texCoord_L;varying   vec2 v_texCoord_L;attribute vec2 a_texCoord_Mask_L;varying   vec2 v_texCoord_Mask_L;void main() {  gl_Position = u_mvpMatrix_L * a_position_L;  v_texCoord_L  = a_texCoord_L;  v_texCoord_Mask_L  = a_texCoord_Mask_L;}", "vs_Mask_Image"), ShaderCompiler.compileShader(35632, "precision mediump   float;uniform   sampler2D u_texture_L;varying   vec2      v_texCoord_L;varying   vec2      v_texCoord_Mask_L;uniform   float \t   etc_alpha;void main() {  vec4 tex     = texture2D( u_texture_L  ,  v_texCoord_L ) * texture2D( u_texture_L  ,  v_texCoord_Mask_L ).r;  gl_FragColor = vec4(tex.r * etc_alpha, tex.g * etc_alpha, tex.b * etc_alpha, tex.a * etc_alpha);}", "fs_Mask_Image"), new String[] { "a_texCoord_L", "a_texCoord_Mask_L" });
        // The masked draws use TextureParams.wrapMode as their program handle.
        TextureParams.wrapMode = maskProgram;
        BatchRenderer.maskTexCoordLoc = GLES20.glGetAttribLocation(maskProgram, "a_texCoord_L");
        BatchRenderer.maskTexCoordMaskLoc = GLES20.glGetAttribLocation(TextureParams.wrapMode, "a_texCoord_Mask_L");
        BatchRenderer.maskPositionLoc = GLES20.glGetAttribLocation(TextureParams.wrapMode, "a_position_L");
        BatchRenderer.maskTextureLoc = GLES20.glGetUniformLocation(TextureParams.wrapMode, "u_texture_L");
        BatchRenderer.maskMvpLoc = GLES20.glGetUniformLocation(TextureParams.wrapMode, "u_mvpMatrix_L");
        BatchRenderer.etcAlphaLoc = GLES20.glGetUniformLocation(TextureParams.wrapMode, "etc_alpha");
        // In ES 2.0, attribute-array enables are context state keyed by location number, not per
        // program. Enabling them once here covers later draws that only set pointers, such as
        // drawQuadMirrored and drawTextureRegion.
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.maskPositionLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.tintPositionLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.maskTexCoordLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.maskTexCoordMaskLoc);
        GLES20.glEnableVertexAttribArray(BatchRenderer.tintTexCoordLoc);
    }

    /**
     * Copies back the matrix last stored by saveMatrix. Before any save, it writes all zeros.
     */
    public static void restoreMatrix() {
        System.arraycopy(BatchRenderer.savedMatrix, 0, BatchRenderer.mvpMatrix, 0, 16);
    }

    /**
     * Call before translate-style changes such as rotate or rotateAround, then call restoreMatrix
     * afterwards to undo them for later draws.
     */
    public static void saveMatrix() {
        System.arraycopy(BatchRenderer.mvpMatrix, 0, BatchRenderer.savedMatrix, 0, 16);
    }

    /**
     * Post-multiplies a rotation of angle degrees about the given axis, turning geometry about the
     * current origin. Pass axis (0, 0, 1) for a turn in the screen plane. The change persists
     * until the matrix is replaced.
     */
    public static void rotate(final float angle, final float axisX, final float axisY, final float axisZ) {
        Matrix.setRotateM(BatchRenderer.rotationMatrix, 0, angle, axisX, axisY, axisZ);
        BatchRenderer.matrixBackup = BatchRenderer.mvpMatrix.clone();
        Matrix.multiplyMM(BatchRenderer.mvpMatrix, 0, BatchRenderer.matrixBackup, 0, BatchRenderer.rotationMatrix, 0);
    }

    /**
     * Composes M × T(x, y, z) × R × T(-x, -y, -z), which rotates about the point (x, y, z) instead
     * of the origin. Example: 90 degrees about z around (100, 100, 0) moves a vertex at (150, 100)
     * to (100, 150).
     */
    public static void rotateAround(final float x, final float y, final float z, final float angle, final float axisX, final float axisY, final float axisZ) {
        translate(x, y, z);
        rotate(angle, axisX, axisY, axisZ);
        translate(-x, -y, -z);
    }

    /**
     * Appends one axis-aligned rectangle to the batch as two triangles. The anchor offset uses the
     * incoming size before any SpriteRenderer scaling, while the extent uses the scaled size when
     * scaled is true. Example: x 100, width 50 and anchorX 0.5 give left 75; unscaled, the
     * rectangle spans x 75 to 125.
     */
    public void addSprite(final boolean scaled, final float x, final float y, float scaleX, float scaleY, final float texLeft, final float texTop, final float texRight, final float texBottom, final float anchorX, final float anchorY) {
        final float left = x - scaleX * anchorX;
        final float top = y - scaleY * anchorY;
        if (scaled) {
            scaleX = SpriteRenderer.scaleX(scaleX);
            scaleY = SpriteRenderer.scaleY(scaleY);
        }
        final float[] vertices = { left, scaleY + top, 0.0f, scaleX + left, top, 0.0f, left, top, 0.0f, left, scaleY + top, 0.0f, scaleX + left, scaleY + top, 0.0f, scaleX + left, top, 0.0f };
        // Each texture pair matches the vertex at the same index: texBottom goes with y = top +
        // height and texTop with y = top. The rotated variants pair them the other way round.
        final float[] texCoords = { texLeft, texBottom, texRight, texTop, texLeft, texTop, texLeft, texBottom, texRight, texBottom, texRight, texTop };
        // Slot n starts at float n × 18 and n × 12. The mask array is left untouched, so a masked
        // batch needs addMaskedSprite.
        System.arraycopy(vertices, 0, this.batchVertices, this.batchCount * 18, 18);
        System.arraycopy(texCoords, 0, this.batchTexCoords, this.batchCount * 12, 12);
        ++this.batchCount;
    }

    /**
     * The pivot is the anchor offset added back to left, which equals (x, y), so the sprite turns
     * about its anchor point. Example: x 100, width 40 and anchorX 0.25 give left 90, right 130
     * and pivotX 100.
     */
    public void addRotatedSprite(final boolean scaled, final float x, final float y, final float width, final float height, final float texLeft, final float texTop, final float texRight, final float texBottom, final float anchorX, final float anchorY, final float angle) {
        final float anchorOffsetX = width * anchorX;
        final float left = x - anchorOffsetX;
        final float anchorOffsetY = height * anchorY;
        final float top = y - anchorOffsetY;
        final float pivotX = anchorOffsetX + left;
        final float pivotY = anchorOffsetY + top;
        final float right = left + width;
        final float bottom = top + height;
        final float[] vertices = { left, top, 0.0f, right, bottom, 0.0f, left, bottom, 0.0f, left, top, 0.0f, right, top, 0.0f, right, bottom, 0.0f };
        final float[] texCoords = { texLeft, texTop, texRight, texBottom, texLeft, texBottom, texLeft, texTop, texRight, texTop, texRight, texBottom };
        float rotatedY = 0.0f;
        float rotatedX = 0.0f;
        // Rotate every vertex around the pivot by the angle in degrees
        if (scaled) {
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    // In the scaled branch, SpriteRenderer.scaleX and scaleY act on the rotated
                    // offset from the pivot, not on the absolute position. Example, unscaled:
                    // angle 90 with pivot (100, 100) moves vertex (130, 100) to (100, 130).
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - pivotY) * Math.sin(Math.toRadians(angle)))) + pivotX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - pivotY) * Math.cos(Math.toRadians(angle)))) + pivotY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - pivotY) * Math.sin(Math.toRadians(angle))) + pivotX;
                    rotatedY = (float)((vertices[j] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - pivotY) * Math.cos(Math.toRadians(angle))) + pivotY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        // Only the vertex and image arrays are written, so this slot's mask coordinates keep
        // whatever the last reset left.
        System.arraycopy(vertices, 0, this.batchVertices, this.batchCount * 18, 18);
        System.arraycopy(texCoords, 0, this.batchTexCoords, this.batchCount * 12, 12);
        ++this.batchCount;
    }

    /**
     * Appends a rectangle that turns about its own centre and carries both image and mask
     * coordinates, for drawBatchMasked after uploadMaskedBatch. There is no anchor: x and y are a
     * corner.
     */
    public void addMaskedSprite(final boolean scaled, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float angle) {
        final float centerX = x + width * 0.5f;
        final float centerY = y + 0.5f * height;
        final float bottom = y + height;
        final float right = x + width;
        final float[] vertices = { x, bottom, 0.0f, right, y, 0.0f, x, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f, right, y, 0.0f };
        // The upper half of the texture region is the image, the lower half the mask
        final float halfTexHeight = texHeight / 2.0f;
        final float texRight = texX + texWidth;
        final float maskTop = texY + halfTexHeight;
        // Example: texY 0 and texHeight 1 give image v 0 to 0.5 and mask v 0.5 to 1. Both sets
        // share the u range texX to texX + texWidth.
        final float[] texCoords = { texX, texY, texRight, maskTop, texX, maskTop, texX, texY, texRight, texY, texRight, maskTop };
        final float maskBottom = maskTop + halfTexHeight;
        final float[] maskTexCoords = { texX, maskTop, texRight, maskBottom, texX, maskBottom, texX, maskTop, texRight, maskTop, texRight, maskBottom };
        if (scaled) {
            float rotatedX = 0.0f;
            float rotatedY = 0.0f;
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    // Example: a 40 by 20 rectangle at (0, 0) has centre (20, 10), and a
                    // 180-degree turn maps corner (0, 0) to (40, 20).
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - centerY) * Math.sin(Math.toRadians(angle)))) + centerX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - centerY) * Math.cos(Math.toRadians(angle)))) + centerY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            float rotatedX = 0.0f;
            float rotatedY = 0.0f;
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - centerY) * Math.sin(Math.toRadians(angle))) + centerX;
                    rotatedY = (float)((vertices[j] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - centerY) * Math.cos(Math.toRadians(angle))) + centerY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        // All three arrays use the same slot index, which keeps vertex, image and mask data
        // aligned for drawBatchMasked.
        System.arraycopy(vertices, 0, this.batchVertices, this.batchCount * 18, 18);
        System.arraycopy(texCoords, 0, this.batchTexCoords, this.batchCount * 12, 12);
        System.arraycopy(maskTexCoords, 0, this.batchMaskTexCoords, this.batchCount * 12, 12);
        ++this.batchCount;
    }

    /**
     * Prepares the batch for a new round of adds. Arrays are created when any is missing,
     * recreated at the new capacity when reallocate is true, and otherwise zero-filled at their
     * existing size, ignoring capacity. Example: capacity 10 gives 180 vertex floats and 120
     * floats each for image and mask coordinates.
     */
    public void resetBatch(final int capacity, final boolean reallocate) {
        if (this.batchVertices != null && this.batchTexCoords != null && this.batchMaskTexCoords != null) {
            if (!reallocate) {
                // Zeroing matters because the batch draws cover every slot. Unfilled slots stay
                // all zero and form zero-area triangles that cover nothing.
                Arrays.fill(this.batchVertices, 0.0f);
                Arrays.fill(this.batchTexCoords, 0.0f);
                Arrays.fill(this.batchMaskTexCoords, 0.0f);
            }
            else {
                this.batchVertices = null;
                this.batchTexCoords = null;
                this.batchMaskTexCoords = null;
                this.batchVertices = new float[capacity * 18];
                this.batchTexCoords = new float[capacity * 12];
                this.batchMaskTexCoords = new float[capacity * 12];
            }
        }
        else {
            this.batchVertices = new float[capacity * 18];
            this.batchTexCoords = new float[capacity * 12];
            this.batchMaskTexCoords = new float[capacity * 12];
        }
        // clear only resets position and limit, so old floats stay in the direct buffers until the
        // next upload overwrites them from index 0. The buffers keep their old size after the
        // arrays are reallocated, so the next upload must pass reallocate true.
        if (this.batchVertexBuffer != null) {
            this.batchVertexBuffer.clear();
        }
        if (this.batchTexCoordBuffer != null) {
            this.batchTexCoordBuffer.clear();
        }
        if (this.batchMaskTexCoordBuffer != null) {
            this.batchMaskTexCoordBuffer.clear();
        }
        this.batchCount = 0;
    }

    /**
     * Creates an offscreen target: a framebuffer whose colour attachment is a new width × height
     * texture. It returns false after deleting both objects when the framebuffer is incomplete.
     * Each call allocates fresh frame quad buffers and new handles in frameBuffers[0] and
     * frameTextures[0].
     */
    public boolean createFramebuffer(final int width, final int height, final boolean withAlpha, final boolean nearest) {
        final ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(this.frameTexCoords.length * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        (this.frameTexCoordBuffer = texCoordBytes.asFloatBuffer()).put(this.frameTexCoords);
        this.frameTexCoordBuffer.position(0);
        final ByteBuffer vertexBytes = ByteBuffer.allocateDirect(this.frameVertices.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        (this.frameVertexBuffer = vertexBytes.asFloatBuffer()).put(this.frameVertices);
        this.frameVertexBuffer.position(0);
        // 36160 is GL_FRAMEBUFFER. The binding stays in place so the attach and the status check
        // below apply to this framebuffer.
        GLES20.glGenFramebuffers(1, this.frameBuffers, 0);
        GLES20.glBindFramebuffer(36160, this.frameBuffers[0]);
        GLES20.glGenTextures(1, this.frameTextures, 0);
        GLES20.glBindTexture(3553, this.frameTextures[0]);
        if (withAlpha) {
            // 3553 is GL_TEXTURE_2D. Null data reserves uninitialised storage, either RGBA (6408)
            // or RGB (6407), in unsigned bytes (5121).
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, (Buffer)null);
        }
        else {
            GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, (Buffer)null);
        }
        // 10241 and 10240 are the minification and magnification filters, set to GL_NEAREST (9728)
        // or GL_LINEAR (9729). No mipmaps are made, so one of these two is needed for the texture
        // to be complete.
        if (nearest) {
            GLES20.glTexParameterf(3553, 10241, 9728.0f);
            GLES20.glTexParameterf(3553, 10240, 9728.0f);
        }
        else {
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
        }
        // Clamp-to-edge (33071) on both axes is what OpenGL ES 2.0 requires for non-power-of-two
        // textures, so arbitrary sizes can be sampled.
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        // 36064 is GL_COLOR_ATTACHMENT0 and 36053 is GL_FRAMEBUFFER_COMPLETE.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.frameTextures[0], 0);
        if (GLES20.glCheckFramebufferStatus(36160) != 36053) {
            // Deleting a bound object also unbinds it, so on this path both bindings fall back to
            // 0 as well.
            GLES20.glDeleteTextures(1, this.frameTextures, 0);
            GLES20.glDeleteFramebuffers(1, this.frameBuffers, 0);
            return false;
        }
        // Restores the default framebuffer and texture bindings so later draws do not render into
        // the new target.
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return true;
    }

    /**
     * Draws one axis-aligned rectangle with the image program as a four-vertex strip. texY pairs
     * with vertex y, not y + height. Example: x 10, width 20, texX 0 and texWidth 0.5 show the
     * left half of the texture across x 10 to 30.
     */
    public void drawTexture(final int texture, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        // The corner order (x, y), (x + w, y), (x, y + h), (x + w, y + h) zig-zags, so the strip
        // forms two triangles covering the rectangle instead of a crossed shape.
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.quadVertexBuffer.clear();
        this.quadVertexBuffer.put(vertices);
        this.quadVertexBuffer.position(0);
        final float[] texCoords = { texX, texY, texX + texWidth, texY, texX, texY + texHeight, texX + texWidth, texY + texHeight };
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(texCoords);
        this.quadTexCoordBuffer.position(0);
        // 33984 is GL_TEXTURE0, matching the sampler value 0 set below.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        // 5126 is GL_FLOAT, and stride 0 means tightly packed. GL reads this client array at
        // glDrawArrays, which follows in this method before the buffer is reused.
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.quadTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws one rectangle turned angle degrees about a point given as fractions of its size: (0,
     * 0) turns about (x, y) and (0.5, 0.5) about the centre. Example: x 0, width 100 and
     * pivotFractionX 0.25 put the pivot at x 25.
     */
    public void drawRotatedAroundPivot(final int texture, final float angle, final float pivotFractionX, final float pivotFractionY, final boolean scaled, final float x, final float y, final float width, final float height, final float texLeft, final float texTop, final float texRight, final float texBottom, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float pivotX = x + width * pivotFractionX;
        final float pivotY = y + height * pivotFractionY;
        final float right = x + width;
        final float bottom = y + height;
        // The two triangles are (x, y), (right, bottom), (x, bottom) and (x, y), (right, y),
        // (right, bottom), with texTop at y and texBottom at y + height.
        final float[] vertices = { x, y, 0.0f, right, bottom, 0.0f, x, bottom, 0.0f, x, y, 0.0f, right, y, 0.0f, right, bottom, 0.0f };
        final float[] texCoords = { texLeft, texTop, texRight, texBottom, texLeft, texBottom, texLeft, texTop, texRight, texTop, texRight, texBottom };
        float rotatedX = 0.0f;
        float rotatedY = 0.0f;
        // Rotate every vertex around the pivot by the angle in degrees
        if (scaled) {
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - pivotY) * Math.sin(Math.toRadians(angle)))) + pivotX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - pivotY) * Math.cos(Math.toRadians(angle)))) + pivotY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - pivotY) * Math.sin(Math.toRadians(angle))) + pivotX;
                    rotatedY = (float)((vertices[j] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - pivotY) * Math.cos(Math.toRadians(angle))) + pivotY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        // clear sets position 0 so put writes from the start, and position(0) rewinds it so GL
        // reads from float 0.
        this.triangleVertexBuffer.clear();
        this.triangleVertexBuffer.put(vertices);
        this.triangleVertexBuffer.position(0);
        this.triangleTexCoordBuffer.clear();
        this.triangleTexCoordBuffer.put(texCoords);
        this.triangleTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.triangleVertexBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.triangleTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        // Mode 4 is GL_TRIANGLES: six vertices make two triangles.
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Same as drawRotatedAroundPivot with the pivot fixed at the rectangle centre. Example: x 10,
     * y 20, width 40 and height 60 give centre (30, 50).
     */
    public void drawRotated(final int texture, final float angle, final boolean scaled, final float x, final float y, final float width, final float height, final float texLeft, final float texTop, final float texRight, final float texBottom, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float centerX = x + width * 0.5f;
        final float centerY = y + 0.5f * height;
        final float right = x + width;
        final float bottom = y + height;
        final float[] vertices = { x, y, 0.0f, right, bottom, 0.0f, x, bottom, 0.0f, x, y, 0.0f, right, y, 0.0f, right, bottom, 0.0f };
        final float[] texCoords = { texLeft, texTop, texRight, texBottom, texLeft, texBottom, texLeft, texTop, texRight, texTop, texRight, texBottom };
        float rotatedY = 0.0f;
        float rotatedX = 0.0f;
        // Rotate every vertex around the centre by the angle in degrees
        if (scaled) {
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - centerY) * Math.sin(Math.toRadians(angle)))) + centerX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - centerY) * Math.cos(Math.toRadians(angle)))) + centerY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - centerY) * Math.sin(Math.toRadians(angle))) + centerX;
                    rotatedY = (float)((vertices[j] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - centerY) * Math.cos(Math.toRadians(angle))) + centerY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        this.triangleVertexBuffer.clear();
        this.triangleVertexBuffer.put(vertices);
        this.triangleVertexBuffer.position(0);
        this.triangleTexCoordBuffer.clear();
        this.triangleTexCoordBuffer.put(texCoords);
        this.triangleTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.triangleVertexBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.triangleTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Draws the region flipped left to right: u starts at texX + texWidth on the left edge and
     * ends at texX on the right. It sets pointers without enabling the arrays, relying on the
     * enables from initShaders or earlier draws.
     */
    public void drawQuadMirrored(final int texture, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.quadVertexBuffer.clear();
        this.quadVertexBuffer.put(vertices);
        this.quadVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        final float[] texCoords = { texX + texWidth, texY, texX, texY, texX + texWidth, texY + texHeight, texX, texY + texHeight };
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(texCoords);
        this.quadTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.quadTexCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Pivot rotation as in drawRotatedAroundPivot, but texRight and texLeft swap, so the image is
     * mirrored horizontally before it turns.
     */
    public void drawRotatedAroundPivotMirrored(final int texture, final float angle, final float pivotFractionX, final float pivotFractionY, final boolean scaled, final float x, final float y, final float width, final float height, final float texLeft, final float texTop, final float texRight, final float texBottom, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float pivotX = x + width * pivotFractionX;
        final float pivotY = y + height * pivotFractionY;
        final float right = x + width;
        final float bottom = y + height;
        final float[] vertices = { x, y, 0.0f, right, bottom, 0.0f, x, bottom, 0.0f, x, y, 0.0f, right, y, 0.0f, right, bottom, 0.0f };
        final float[] texCoords = { texRight, texTop, texLeft, texBottom, texRight, texBottom, texRight, texTop, texLeft, texTop, texLeft, texBottom };
        float rotatedX = 0.0f;
        float rotatedY = 0.0f;
        // Rotate every vertex around the pivot by the angle in degrees
        if (scaled) {
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - pivotY) * Math.sin(Math.toRadians(angle)))) + pivotX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - pivotY) * Math.cos(Math.toRadians(angle)))) + pivotY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - pivotX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - pivotY) * Math.sin(Math.toRadians(angle))) + pivotX;
                    rotatedY = (float)((vertices[j] - pivotX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - pivotY) * Math.cos(Math.toRadians(angle))) + pivotY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        this.triangleVertexBuffer.clear();
        this.triangleVertexBuffer.put(vertices);
        this.triangleVertexBuffer.position(0);
        this.triangleTexCoordBuffer.clear();
        this.triangleTexCoordBuffer.put(texCoords);
        this.triangleTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.triangleVertexBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.triangleTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Draws one unrotated rectangle with the mask program. Example: texY 0.2 and texHeight 0.4
     * give image v 0.2 to 0.4 and mask v 0.4 to 0.6.
     */
    public void drawMaskedTexture(final int texture, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float alpha) {
        GLES20.glUseProgram(TextureParams.wrapMode);
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.quadVertexBuffer.clear();
        this.quadVertexBuffer.put(vertices);
        this.quadVertexBuffer.position(0);
        // Each pointer is set as its buffer is filled; GL reads all three only at glDrawArrays.
        GLES20.glVertexAttribPointer(BatchRenderer.maskPositionLoc, 3, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        // The upper half of the texture region is the image, the lower half the mask
        final float halfTexHeight = texHeight / 2.0f;
        final float texRight = texX + texWidth;
        final float maskTop = texY + halfTexHeight;
        final float[] texCoords = { texX, texY, texRight, texY, texX, maskTop, texRight, maskTop };
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(texCoords);
        this.quadTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordLoc, 2, 5126, false, 0, (Buffer)this.quadTexCoordBuffer);
        final float maskBottom = maskTop + halfTexHeight;
        final float[] maskTexCoords = { texX, maskTop, texRight, maskTop, texX, maskBottom, texRight, maskBottom };
        this.quadMaskTexCoordBuffer.clear();
        this.quadMaskTexCoordBuffer.put(maskTexCoords);
        this.quadMaskTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordMaskLoc, 2, 5126, false, 0, (Buffer)this.quadMaskTexCoordBuffer);
        // The sampler uniform stores a unit number, not a texture, so setting it before binding
        // the texture to unit 0 still works.
        GLES20.glUniform1i(BatchRenderer.maskTextureLoc, 0);
        GLES20.glUniform1f(BatchRenderer.etcAlphaLoc, alpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glUniformMatrix4fv(BatchRenderer.maskMvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Masked draw of a rectangle turned angle degrees about its centre, using six vertices. The
     * coordinate pointers are set before the vertices are rotated, which works because GL reads
     * client arrays only when drawing.
     */
    public void drawMaskedRotatedRect(final int texture, final float angle, final boolean scaled, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float alpha) {
        GLES20.glUseProgram(TextureParams.wrapMode);
        final float centerX = x + width * 0.5f;
        final float centerY = y + 0.5f * height;
        final float right = x + width;
        final float bottom = y + height;
        final float[] vertices = { x, y, 0.0f, right, bottom, 0.0f, x, bottom, 0.0f, x, y, 0.0f, right, y, 0.0f, right, bottom, 0.0f };
        // The upper half of the texture region is the image, the lower half the mask
        final float halfTexHeight = texHeight / 2.0f;
        final float texRight = texX + texWidth;
        final float maskTop = texY + halfTexHeight;
        final float[] texCoords = { texX, texY, texRight, maskTop, texX, maskTop, texX, texY, texRight, texY, texRight, maskTop };
        this.triangleTexCoordBuffer.clear();
        this.triangleTexCoordBuffer.put(texCoords);
        this.triangleTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordLoc, 2, 5126, false, 0, (Buffer)this.triangleTexCoordBuffer);
        final float maskBottom = maskTop + halfTexHeight;
        final float[] maskTexCoords = { texX, maskTop, texRight, maskBottom, texX, maskBottom, texX, maskTop, texRight, maskTop, texRight, maskBottom };
        this.triangleMaskTexCoordBuffer.clear();
        this.triangleMaskTexCoordBuffer.put(maskTexCoords);
        this.triangleMaskTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordMaskLoc, 2, 5126, false, 0, (Buffer)this.triangleMaskTexCoordBuffer);
        // Rotate every vertex around the centre by the angle in degrees
        if (scaled) {
            float rotatedY = 0.0f;
            float rotatedX = 0.0f;
            for (int i = 0; i < 18; i += 3) {
                if ((i + 1) % 3 != 0) {
                    rotatedX = SpriteRenderer.scaleX((float)((vertices[i] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[i + 1] - centerY) * Math.sin(Math.toRadians(angle)))) + centerX;
                    rotatedY = SpriteRenderer.scaleY((float)((vertices[i] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[i + 1] - centerY) * Math.cos(Math.toRadians(angle)))) + centerY;
                }
                vertices[i] = rotatedX;
                vertices[i + 1] = rotatedY;
            }
        }
        else {
            float rotatedY = 0.0f;
            float rotatedX = 0.0f;
            for (int j = 0; j < 18; j += 3) {
                if ((j + 1) % 3 != 0) {
                    rotatedX = (float)((vertices[j] - centerX) * Math.cos(Math.toRadians(angle)) - (vertices[j + 1] - centerY) * Math.sin(Math.toRadians(angle))) + centerX;
                    rotatedY = (float)((vertices[j] - centerX) * Math.sin(Math.toRadians(angle)) + (vertices[j + 1] - centerY) * Math.cos(Math.toRadians(angle))) + centerY;
                }
                vertices[j] = rotatedX;
                vertices[j + 1] = rotatedY;
            }
        }
        this.triangleVertexBuffer.clear();
        this.triangleVertexBuffer.put(vertices);
        this.triangleVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.maskPositionLoc, 3, 5126, false, 0, (Buffer)this.triangleVertexBuffer);
        GLES20.glUniform1i(BatchRenderer.maskTextureLoc, 0);
        GLES20.glUniform1f(BatchRenderer.etcAlphaLoc, alpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glUniformMatrix4fv(BatchRenderer.maskMvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Draws one rectangle with the tint program. Colour channels are scaled to 0..1, so red 128
     * gives about 0.502, close to the blend's neutral 0.5. x_alpha_Tint is fixed at 1, so the
     * texel is not faded.
     */
    public void drawTextureTinted(final int texture, final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final int color) {
        this.tintRed = Color.red(color) / 255.0f;
        this.tintGreen = Color.green(color) / 255.0f;
        this.tintBlue = Color.blue(color) / 255.0f;
        final float tintAlpha = Color.alpha(color) / 255.0f;
        GLES20.glUseProgram(TextureParams.magFilter);
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.quadVertexBuffer.clear();
        this.quadVertexBuffer.put(vertices);
        this.quadVertexBuffer.position(0);
        // Unlike most image draws, this method enables its two attributes itself before pointing
        // them at the buffers.
        GLES20.glEnableVertexAttribArray(BatchRenderer.tintPositionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.tintPositionLoc, 3, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        final float[] texCoords = { texX, texY, texX + texWidth, texY, texX, texY + texHeight, texX + texWidth, texY + texHeight };
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(texCoords);
        this.quadTexCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(BatchRenderer.tintTexCoordLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.tintTexCoordLoc, 2, 5126, false, 0, (Buffer)this.quadTexCoordBuffer);
        GLES20.glUniform4f(BatchRenderer.tintColorLoc, this.tintRed, this.tintGreen, this.tintBlue, tintAlpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glUniform1i(BatchRenderer.tintTextureLoc, 0);
        GLES20.glUniform1f(BatchRenderer.tintAlphaLoc, 1.0f);
        GLES20.glUniformMatrix4fv(BatchRenderer.tintMvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Rebuilds a 30 × 30 grid mesh on every call and draws each row as its own triangle strip with
     * the image program. The 30 and 31 in the loops, the 3720-float arrays and the 62-vertex strips
     * must change together: 30 rows × 31 columns × 2 vertices gives 1860 vertices of 2 floats, or
     * 3720 floats.
     */
    public final void drawTextureLevel(final int texture, final float x, final float y, final float width, final float height, final float alpha, final float amplitude) {
        // Each cell is width / 30 across, so before the bend column 30 lands at x + width.
        final float cellWidth = width / 30.0f;
        final float cellHeight = height / 30.0f;
        int row = 0;
        int vertexIndex = 0;
        int texCoordIndex = 0;
        // Builds a 30x30 strip mesh whose columns are shifted horizontally by a cosine wave
        while (row < 30) {
            final float rowTop = row;
            final float halfSize = this.waveHalfSize;
            Math.cos((this.waveRowFactor = (rowTop - halfSize) / halfSize) * Math.toRadians(90.0));
            // Example, row 0: topRowFactor is (0 - 15) / 15 = -1 and waveRowFactor becomes (1 -
            // 15) / 15, about -0.933.
            final float topRowFactor = this.waveRowFactor;
            ++row;
            final float rowBottom = row;
            final float nextHalfSize = this.waveHalfSize;
            // waveRowFactor is left at (rowBottom - 15) / 15 for the column loop. The bottom
            // vertex's offset depends on rowBottom and the top vertex's on rowTop, so rows meet.
            Math.cos((this.waveRowFactor = (rowBottom - nextHalfSize) / nextHalfSize) * Math.toRadians(90.0));
            // Columns run 0..30 because a strip needs both edges of each of the 30 cells.
            for (int column = 0; column < 31; ++column) {
                final float columnPos = column;
                final float columnHalfSize = this.waveHalfSize;
                this.waveColumnFactor = (columnPos - columnHalfSize) / columnHalfSize;
                // The shift is cos(rowFactor × 90°) × columnFactor × 40 × amplitude. It is zero on
                // the top and bottom edges, largest on the middle row, and opposite on the two
                // sides of column 15. Example, amplitude 1, row 15: column 0 moves by -40 and
                // column 30 by +40, so that row is 80 units wider.
                final float offset = (float)Math.cos(this.waveRowFactor % 25.0f * Math.toRadians(90.0)) * (this.waveColumnFactor * 40.0f * amplitude);
                final float topOffset = (float)Math.cos(topRowFactor % 25.0f * Math.toRadians(90.0)) * (this.waveColumnFactor * 40.0f * amplitude);
                final float[] vertices = this.waveVertices;
                final float vertexX = x + columnPos * cellWidth + offset;
                // Each column writes its bottom-edge vertex and then its top-edge vertex, the
                // zig-zag a strip needs. That is four floats per column, 124 per row.
                vertices[vertexIndex++] = vertexX;
                vertices[vertexIndex++] = y + rowBottom * cellHeight;
                vertices[vertexIndex++] = x + columnPos * cellWidth + topOffset;
                vertices[vertexIndex++] = y + rowTop * cellHeight;
                final float[] texCoords = this.waveTexCoords;
                // 0.033333335 is 1 / 30 as a float, so u and v run 0..1 over the grid. The texture
                // follows the unbent grid, which is why the bend distorts the image.
                final float texU = columnPos * 0.033333335f;
                texCoords[texCoordIndex++] = texU;
                texCoords[texCoordIndex++] = rowBottom * 0.033333335f;
                texCoords[texCoordIndex++] = texU;
                texCoords[texCoordIndex++] = 0.033333335f * rowTop;
            }
        }
        GLES20.glUseProgram(TextureParams.minFilter);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        // Rewinds before put because these buffers are never cleared. The put fills all 3720
        // floats, and the second rewind lets GL read from the start.
        this.waveVertexBuffer.position(0);
        this.waveVertexBuffer.put(this.waveVertices);
        this.waveVertexBuffer.position(0);
        this.waveTexCoordBuffer.position(0);
        this.waveTexCoordBuffer.put(this.waveTexCoords);
        this.waveTexCoordBuffer.position(0);
        // Size 2, because the mesh has no z; GL fills z with 0 and w with 1 for the vec4
        // a_position.
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 2, 5126, false, 0, (Buffer)this.waveVertexBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.waveTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        // Each row is its own 62-vertex strip starting at row × 62. Drawing all 1860 vertices as
        // one strip would join the end of one row to the start of the next with extra triangles.
        for (int strip = 0; strip < 30; ++strip) {
            GLES20.glDrawArrays(5, strip * 62, 62);
        }
    }

    /**
     * Draws part of the offscreen texture made by createFramebuffer; without its frame buffers
     * this throws a NullPointerException. Like drawQuadMirrored, it relies on attribute enables
     * made elsewhere.
     */
    public void drawTextureRegion(final float x, final float y, final float width, final float height, final float texX, final float texY, final float texWidth, final float texHeight, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.frameVertexBuffer.clear();
        this.frameVertexBuffer.put(vertices);
        this.frameVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.frameVertexBuffer);
        final float[] texCoords = { texX, texY, texX + texWidth, texY, texX, texY + texHeight, texX + texWidth, texY + texHeight };
        this.frameTexCoordBuffer.clear();
        this.frameTexCoordBuffer.put(texCoords);
        this.frameTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.frameTexCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.frameTextures[0]);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws the whole offscreen texture, u and v 0..1, into the rectangle. It uses the shared quad
     * buffers, so before createFramebuffer it binds texture 0.
     */
    public void drawFrameBufferFull(final float x, final float y, final float width, final float height, final float alpha) {
        GLES20.glUseProgram(TextureParams.minFilter);
        final float[] vertices = { x, y, 0.0f, x + width, y, 0.0f, x, y + height, 0.0f, x + width, y + height, 0.0f };
        this.quadVertexBuffer.clear();
        this.quadVertexBuffer.put(vertices);
        this.quadVertexBuffer.position(0);
        final float[] texCoords = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(texCoords);
        this.quadTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.frameTextures[0]);
        GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.quadVertexBuffer);
        GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.quadTexCoordBuffer);
        GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
        GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
        GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws the uploaded batch with the image program, or nothing when no upload has run.
     */
    public void drawBatch(final int texture, final float alpha) {
        if (this.batchVertexBuffer != null && this.batchTexCoordBuffer != null) {
            GLES20.glUseProgram(TextureParams.minFilter);
            GLES20.glEnableVertexAttribArray(BatchRenderer.positionLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.positionLoc, 3, 5126, false, 0, (Buffer)this.batchVertexBuffer);
            GLES20.glEnableVertexAttribArray(BatchRenderer.texCoordLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.texCoordLoc, 2, 5126, false, 0, (Buffer)this.batchTexCoordBuffer);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, texture);
            GLES20.glUniform1i(BatchRenderer.textureLoc, 0);
            GLES20.glUniform1f(BatchRenderer.alphaLoc, alpha);
            GLES20.glUniformMatrix4fv(BatchRenderer.mvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
            // The count is batchVertices.length / 3, which covers every slot of the capacity, not
            // batchCount. Example: capacity 10 draws 60 vertices.
            GLES20.glDrawArrays(4, 0, this.batchVertices.length / 3);
        }
    }

    /**
     * Tinted version of drawBatch. Here alpha fades the texel through x_alpha_Tint before the
     * blend, whereas drawTextureTinted fixes it at 1.
     */
    public void drawBatchTinted(final int texture, final float alpha, final int color) {
        if (this.batchVertexBuffer != null && this.batchTexCoordBuffer != null) {
            this.tintRed = Color.red(color) / 255.0f;
            this.tintGreen = Color.green(color) / 255.0f;
            this.tintBlue = Color.blue(color) / 255.0f;
            final float tintAlpha = Color.alpha(color) / 255.0f;
            GLES20.glUseProgram(TextureParams.magFilter);
            GLES20.glEnableVertexAttribArray(BatchRenderer.tintPositionLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.tintPositionLoc, 3, 5126, false, 0, (Buffer)this.batchVertexBuffer);
            GLES20.glEnableVertexAttribArray(BatchRenderer.tintTexCoordLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.tintTexCoordLoc, 2, 5126, false, 0, (Buffer)this.batchTexCoordBuffer);
            GLES20.glUniform4f(BatchRenderer.tintColorLoc, this.tintRed, this.tintGreen, this.tintBlue, tintAlpha);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, texture);
            GLES20.glUniform1i(BatchRenderer.tintTextureLoc, 0);
            GLES20.glUniform1f(BatchRenderer.tintAlphaLoc, alpha);
            GLES20.glUniformMatrix4fv(BatchRenderer.tintMvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
            GLES20.glDrawArrays(4, 0, this.batchVertices.length / 3);
        }
    }

    /**
     * Needs uploadMaskedBatch, since only that method creates the mask coordinate buffer; without
     * it this draws nothing.
     */
    public void drawBatchMasked(final int texture, final float alpha) {
        if (this.batchVertexBuffer != null && this.batchTexCoordBuffer != null && this.batchMaskTexCoordBuffer != null) {
            GLES20.glUseProgram(TextureParams.wrapMode);
            GLES20.glEnableVertexAttribArray(BatchRenderer.maskPositionLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.maskPositionLoc, 3, 5126, false, 0, (Buffer)this.batchVertexBuffer);
            GLES20.glEnableVertexAttribArray(BatchRenderer.maskTexCoordLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordLoc, 2, 5126, false, 0, (Buffer)this.batchTexCoordBuffer);
            GLES20.glEnableVertexAttribArray(BatchRenderer.maskTexCoordMaskLoc);
            GLES20.glVertexAttribPointer(BatchRenderer.maskTexCoordMaskLoc, 2, 5126, false, 0, (Buffer)this.batchMaskTexCoordBuffer);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, texture);
            GLES20.glUniform1i(BatchRenderer.maskTextureLoc, 0);
            GLES20.glUniform1f(BatchRenderer.etcAlphaLoc, alpha);
            GLES20.glUniformMatrix4fv(BatchRenderer.maskMvpLoc, 1, false, BatchRenderer.mvpMatrix, 0);
            GLES20.glDrawArrays(4, 0, this.batchVertices.length / 3);
        }
    }

    /**
     * Copies the CPU batch into the direct buffers the batch draws read. Each buffer is allocated
     * on first use and again when reallocate is true. Pass true whenever resetBatch grew the
     * arrays, or put throws BufferOverflowException.
     */
    public void uploadBatch(final boolean reallocate) {
        if (this.vertexByteBuffer == null) {
            (this.vertexByteBuffer = ByteBuffer.allocateDirect(this.batchVertices.length * 4)).order(ByteOrder.nativeOrder());
            this.batchVertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        }
        else if (reallocate) {
            (this.vertexByteBuffer = ByteBuffer.allocateDirect(this.batchVertices.length * 4)).order(ByteOrder.nativeOrder());
            this.batchVertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        }
        // put writes from position 0, where the last upload's rewind or resetBatch's clear left
        // it; position(0) then rewinds the buffer for GL.
        this.batchVertexBuffer.put(this.batchVertices);
        this.batchVertexBuffer.position(0);
        if (this.texCoordByteBuffer == null) {
            (this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.batchTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchTexCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        }
        else if (reallocate) {
            (this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.batchTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchTexCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        }
        this.batchTexCoordBuffer.put(this.batchTexCoords);
        this.batchTexCoordBuffer.position(0);
    }

    /**
     * Same as uploadBatch plus the mask coordinates. It shares the vertex and image buffers with
     * uploadBatch, so either method keeps them current.
     */
    void uploadMaskedBatch(final boolean reallocate) {
        if (this.vertexByteBuffer == null) {
            (this.vertexByteBuffer = ByteBuffer.allocateDirect(this.batchVertices.length * 4)).order(ByteOrder.nativeOrder());
            this.batchVertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        }
        else if (reallocate) {
            (this.vertexByteBuffer = ByteBuffer.allocateDirect(this.batchVertices.length * 4)).order(ByteOrder.nativeOrder());
            this.batchVertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        }
        this.batchVertexBuffer.put(this.batchVertices);
        this.batchVertexBuffer.position(0);
        if (this.texCoordByteBuffer == null) {
            (this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.batchTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchTexCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        }
        else if (reallocate) {
            (this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.batchTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchTexCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        }
        this.batchTexCoordBuffer.put(this.batchTexCoords);
        this.batchTexCoordBuffer.position(0);
        if (this.maskTexCoordByteBuffer == null) {
            (this.maskTexCoordByteBuffer = ByteBuffer.allocateDirect(this.batchMaskTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchMaskTexCoordBuffer = this.maskTexCoordByteBuffer.asFloatBuffer();
        }
        else if (reallocate) {
            (this.maskTexCoordByteBuffer = ByteBuffer.allocateDirect(this.batchMaskTexCoords.length * 4)).order(ByteOrder.nativeOrder());
            this.batchMaskTexCoordBuffer = this.maskTexCoordByteBuffer.asFloatBuffer();
        }
        this.batchMaskTexCoordBuffer.put(this.batchMaskTexCoords);
        this.batchMaskTexCoordBuffer.position(0);
    }

    static {
        // Every matrix starts as zeros. mvpMatrix becomes usable only once a projection setup
        // fills it.
        mvpMatrix = new float[16];
        projectionMatrix = new float[16];
        viewMatrix = new float[16];
        flippedProjectionMatrix = new float[16];
        rotationMatrix = new float[16];
        translationMatrix = new float[16];
        savedMatrix = new float[16];
        BatchRenderer.matrixBackup = new float[16];
        BatchRenderer.emptyTriangleVertices = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
        emptyQuadVertices = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    }
}
