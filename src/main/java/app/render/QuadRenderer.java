/*
 * Draws one textured four-cornered shape into screen space with perspective-correct texture
 * mapping. init must run first, with a current GL context, to build the world matrix, allocate the
 * direct vertex and index buffers and link the shader program. drawQuad then reuses that shared
 * static state on every call. It packs the four corners through buildVertices into interleaved
 * position and region floats and issues one indexed draw of two triangles. The fragment shader
 * divides the region's xy by z, which undoes the per-corner weights buildVertices multiplied in.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadRenderer {

    /**
     * One-slot output array reused by createProgram and compileShader to read link and compile
     * status.
     */
    private static final int[] scratchInt = new int[1];
    private static int program;
    private static int worldUniform;
    private static int textureUniform;
    private static int positionAttribute;
    private static int regionAttribute;
    private static FloatBuffer vertexBuffer;
    private static float[] vertexData;
    private static ShortBuffer indexBuffer;
    /**
     * Two triangles over the four vertex slots, 0-1-2 and 2-3-0; init rebuilds the same values.
     */
    private static short[] indices = new short[]{0, 1, 2, 2, 3, 0};
    /**
     * Column-major 3x3 matrix set by init and uploaded on every draw.
     */
    private static float[] worldMatrix;

    /**
     * buildVertices stores corner 2 in slot 3 and corner 3 in slot 2, so the triangles cover
     * corners 0-1-3 and 3-2-0, which share diagonal 0-3.
     */
    public static void drawQuad(int index, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float u0, float v0, float u1, float v1) {
        BatchRenderer target = SpriteRenderer.renderTargets.get(index);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture('\u84c0');
        // The target's first frame texture is the one the quad samples.
        GLES20.glBindTexture('\u0de1', target.frameTextures[0]);
        ((Buffer) indexBuffer).position(0);
        indexBuffer.put(indices);
        // If the diagonals are parallel or do not cross strictly inside both of them,
        // buildVertices returns all zeros, so every vertex sits at the origin and the triangles
        // have no area.
        vertexData = buildVertices(x0, y0, x1, y1, x2, y2, x3, y3, u0, v0, u1, v1);
        ((Buffer) vertexBuffer).position(0);
        vertexBuffer.put(vertexData);
        ((Buffer) vertexBuffer).position(0);
        // A stride of 20 bytes is five floats per vertex: x, y, then three region floats.
        GLES20.glVertexAttribPointer(positionAttribute, 2, 5126, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        ((Buffer) vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(regionAttribute, 3, 5126, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(regionAttribute);
        ((Buffer) indexBuffer).position(0);
        GLES20.glUniformMatrix3fv(worldUniform, 1, false, worldMatrix, 0);
        // Sampler reads texture unit 0, the unit activated above.
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glDrawElements(4, 6, 5123, indexBuffer);
    }

    public static void init(float width, float height) {
        // Maps (x, y) to (2x/width - 1, 2y/height - 1); with width 800, x = 0 gives -1, x = 400
        // gives 0 and x = 800 gives 1.
        worldMatrix = new float[]{2.0F / width, 0.0F, 0.0F, 0.0F, 2.0F / height, 0.0F, -1.0F, -1.0F, 1.0F};
        // 80 bytes hold 20 floats: four vertices of five floats each.
        vertexBuffer = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexData = new float[20];
        // 12 bytes hold the six short indices.
        indexBuffer = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices = new short[]{0, 1, 2, 2, 3, 0};
        ((Buffer) indexBuffer).position(0);
        indexBuffer.put(indices);
        program = createProgram("attribute vec2 a_Position;attribute vec3 a_Region;varying vec3 v_Region;uniform mat3 u_World;void main(){   v_Region = a_Region;   vec3 xyz = u_World * vec3(a_Position, 1);   gl_Position = vec4(xyz.xy, 0, 1);}", "precision mediump float;varying vec3 v_Region;uniform sampler2D u_TextureId;void main(){   gl_FragColor = texture2D(u_TextureId, v_Region.xy / v_Region.z);}");
        GLES20.glUseProgram(program);
        worldUniform = GLES20.glGetUniformLocation(program, "u_World");
        textureUniform = GLES20.glGetUniformLocation(program, "u_TextureId");
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        regionAttribute = GLES20.glGetAttribLocation(program, "a_Region");
    }

    /**
     * Throws with the link log after deleting the program if linking fails.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int programId = GLES20.glCreateProgram();
        int vertexShader = compileShader(35633, vertexSource);
        int fragmentShader = compileShader(35632, fragmentSource);
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        GLES20.glGetProgramiv(programId, 35714, scratchInt, 0);
        if(scratchInt[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(programId);
            GLES20.glDeleteProgram(programId);
            throw new RuntimeException("Shader error:" + log);
        } else {
            return programId;
        }
    }

    /**
     * Deletes the shader and throws without the compile log if compilation fails.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, 35713, scratchInt, 0);
        if(scratchInt[0] == 0) {
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader error");
        } else {
            return shader;
        }
    }

    // Builds perspective-correct texture coordinates from the intersection of the quad's diagonals.
    private static float[] buildVertices(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float u0, float v0, float u1, float v1) {
        // Diagonal A runs from corner 0 to corner 3, and diagonal B runs from corner 1 to corner
        // 2.
        float diagAX = x3 - x0;
        float diagAY = y3 - y0;
        float diagBX = x2 - x1;
        float diagBY = y2 - y1;
        float[] vertices = new float[20];
        // 2D cross product of the diagonals; zero means they are parallel or one has zero length,
        // and the all-zero array is returned.
        float denominator = diagAX * diagBY - diagAY * diagBX;
        if(denominator == 0.0F) {
            return vertices;
        } else {
            float offsetY = y0 - y1;
            float offsetX = x0 - x1;
            // s is the fraction along B from corner 1 to the crossing point, and t (below) is the
            // fraction along A from corner 0.
            float s = (diagAX * offsetY - diagAY * offsetX) / denominator;
            if(s > 0.0F && s < 1.0F) {
                float t = (diagBX * offsetY - diagBY * offsetX) / denominator;
                if(t > 0.0F && t < 1.0F) {
                    // Each weight is a diagonal's full length over the part from the crossing to
                    // the opposite corner; for a parallelogram s = t = 0.5, so every q is 2 and
                    // the z division gives plain affine mapping, while t = 0.25 gives q0 ≈ 1.33
                    // and q2 = 4.
                    float q0 = 1.0F / (1.0F - t);
                    float q1 = 1.0F / (1.0F - s);
                    float q2 = 1.0F / t;
                    float q3 = 1.0F / s;
                    // Corner 0 takes (u0, v1), corner 1 (u1, v1), corner 3 (u1, v0) and corner 2
                    // (u0, v0), each multiplied by its weight, with the weight stored as z.
                    vertices[0] = x0;
                    vertices[1] = y0;
                    vertices[2] = u0 * q0;
                    vertices[3] = v1 * q0;
                    vertices[4] = q0;
                    vertices[5] = x1;
                    vertices[6] = y1;
                    vertices[7] = u1 * q1;
                    vertices[8] = v1 * q1;
                    vertices[9] = q1;
                    vertices[10] = x3;
                    vertices[11] = y3;
                    vertices[12] = u1 * q2;
                    vertices[13] = v0 * q2;
                    vertices[14] = q2;
                    vertices[15] = x2;
                    vertices[16] = y2;
                    vertices[17] = u0 * q3;
                    vertices[18] = v0 * q3;
                    vertices[19] = q3;
                    return vertices;
                } else {
                    return vertices;
                }
            } else {
                return vertices;
            }
        }
    }
}
