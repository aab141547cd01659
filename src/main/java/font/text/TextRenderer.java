/*
 * Builds a glyph atlas bitmap from a character set and a typeface, uploads it as a GL texture, and
 * draws strings as batches of textured quads that shrink to fit a target box. buildFont or
 * buildFontWithIcon must run first: it sets each Glyph's width and texture rect and the lineHeight
 * that the fitting and drawing methods read. uploadTexture then uploads the bitmap that build
 * made. The draw methods look up a glyph per character, fit a scale, shift x for alignment, then
 * fill a GlyphBatch taken from the entries map and draw it with textureId.
 */
package font.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.render.SpriteRenderer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextRenderer
{
    /**
     * Fill paint for the glyphs. It also carries the shadow layer and, during buildFontWithIcon,
     * the SRC_IN mode used to paint the icon.
     */
    private final Paint textPaint;
    /**
     * Outline paint, drawn under the fill when stroke is enabled; its stroke width is the rounded
     * stroke compensation.
     */
    private final Paint strokePaint;
    /**
     * Keyed by char code. Insertion order is alphabet order, and the measure, draw and rect passes
     * of buildFontWithIcon all iterate this map, so they visit glyphs in the same sequence.
     */
    private final Map<Integer, Glyph> glyphs;
    /**
     * Per-key cache of a fitted scale, width, height and GlyphBatch. Every draw method uses this
     * one map, so a key used by two of them reaches the same CacheEntry.
     */
    private final Map<Integer, CacheEntry> entries;
    private Bitmap bitmap;
    private int textureId;
    /**
     * Widest glyph width plus 6, rounded; it is the row-wrap margin in the atlas passes.
     */
    private int maxAdvance;
    /**
     * Atlas row height in pixels, set by buildFontWithIcon and 0 before it; the fitting loops
     * scale it to get the text height.
     */
    private int lineHeight;

    public TextRenderer()
    {
        textPaint = new Paint();
        strokePaint = new Paint();
        glyphs = new LinkedHashMap<Integer, Glyph>();
        entries = new HashMap<Integer, CacheEntry>();
        String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,'";
        for (int i = 0; i < alpha.length(); ++i)
        {
            Glyph glyph = new Glyph(alpha.charAt(i));
            glyphs.put((int) alpha.charAt(i), glyph);
        }
        maxAdvance = 0;
        lineHeight = 0;
    }

    public TextRenderer(final String alpha)
    {
        textPaint = new Paint();
        strokePaint = new Paint();
        glyphs = new LinkedHashMap<Integer, Glyph>();
        entries = new HashMap<Integer, CacheEntry>();
        // A repeated character replaces the earlier Glyph, but LinkedHashMap keeps the key's first
        // position, so duplicates yield a single glyph.
        for (int i = 0; i < alpha.length(); ++i)
        {
            Glyph glyph = new Glyph(alpha.charAt(i));
            glyphs.put((int) alpha.charAt(i), glyph);
        }
        maxAdvance = 0;
        lineHeight = 0;
    }

    // Falls back to the space glyph for characters that are not in the atlas.
    private Glyph getGlyph(final int ch)
    {
        Glyph glyph = glyphs.get(ch);
        if (glyph == null)
        {
            final int n = Math.round(32.0f);
            // Returns null when the space glyph is also absent; callers skip null glyphs.
            glyph = glyphs.get(n);
        }
        return glyph;
    }

    /** The width of text's first count characters at scale; characters outside the atlas take no room. */
    private float measure(final String text, final int count, final float advanceExtra, final float scale)
    {
        float width = 0.0f;
        // count must not exceed text.length(), or charAt throws.
        for (int i = 0; i < count; ++i) {
            final Glyph measured = this.getGlyph(Math.round(text.charAt(i)));
            if (measured != null) {
                // Each glyph adds its atlas width plus advanceExtra, both scaled. For example,
                // width 20, extra 3 and scale 0.5 add 11.5.
                width += (measured.width + advanceExtra) * scale;
            }
        }
        return width;
    }

    /**
     * Returns the first BucketSizes.sizes entry strictly greater than n, scanning in array order,
     * or 0 when none is. An n equal to a size moves on to the next size.
     */
    public static int roundUpSize(final int n)
    {
        for (int i = 0; i < BucketSizes.sizes.length; ++i)
        {
            if (n < BucketSizes.sizes[i])
                return BucketSizes.sizes[i];
        }
        return 0;
    }

    /**
     * Draws text with a fit computed once per bucket. The first call, or any call whose entry has
     * scale 0, shrinks the scale to fit targetW by targetH and stores the scale, width and height.
     * Later calls with that bucket reuse those values whatever the text, and only rebuild the
     * quads.
     */
    public void drawCached(final int bucket, final String text, float x, final float y, final float targetW, final float targetH, final float nativeSize, final float spacing, final int rgb, final float alpha, final int hAlign)
    {
        // The starting scale is half of nativeSize and the extra advance per glyph is 1.5 times
        // spacing. For example, nativeSize 20 and spacing 2 give 10 and 3.
        float scale = 0.5f * nativeSize;
        final float advanceExtra = 1.5f * spacing;
        CacheEntry entry = entries.get(bucket);
        final int length = text.length();
        if (entry == null || entry.scale == 0.0f) {
            if (entry == null) {
                entry = new CacheEntry();
            }
            float currentScale = scale;
            int attempts = 0;
            float totalWidth = 0.0f;
            float totalHeight = 0.0f;
            boolean needShrink;
            // Shrink the scale until the text fits the target box, at most five times.
            do {
                ++attempts;
                // Height is checked first, and width is measured only when the height fits. A line
                // that is too tall therefore keeps totalWidth from the previous pass, or 0 on the
                // first.
                totalHeight = SpriteRenderer.toLogicalY(this.lineHeight * currentScale * SpriteRenderer.scale);
                needShrink = totalHeight > targetH;
                if (!needShrink) {
                    final String safeText = (text != null) ? text : "null";
                    totalWidth = measure(safeText, length, advanceExtra, currentScale);
                    if (totalWidth > targetW) {
                        needShrink = true;
                    }
                }
                if (needShrink) {
                    // Each cut removes one more tenth of the starting scale than the last, so from
                    // 10 the scales tried are 10, 9, 7, 4 and 0.
                    currentScale -= scale / 10.0f * attempts;
                }
            } while (needShrink && attempts < 5);
            scale = currentScale;
            entry.scale = scale;
            entry.width = totalWidth;
            entry.height = totalHeight;
            // The batch's capacity is reserved only once, from the length of the first text drawn
            // under this bucket.
            if (entry.batch == null) {
                entry.batch = new GlyphBatch();
                entry.batch.reserve(length);
            }
            entries.put(bucket, entry);
        }
        // Alignment 0 centres the text on x and 1 puts its right end at x; other values leave x as
        // the left edge.
        switch (hAlign) {
            case 0: {
                x -= SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale) / 2.0f;
                break;
            }
            case 1: {
                x -= SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale);
                break;
            }
            case 2: {
                SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale);
                break;
            }
        }
        final float baseY = y - entry.height / 2.0f;
        float cursorX = x;
        // begin is sized to the current text. Characters with no glyph add no quad and no advance.
        entry.batch.begin(length);
        for (int j = 0; j < length; ++j) {
            final Glyph glyph = this.getGlyph(Math.round(text.charAt(j)));
            if (glyph != null) {
                entry.batch.addGlyph(false, cursorX, baseY, glyph, entry.scale, entry.height);
                // The advance goes through SpriteRenderer.scale and toLogicalX, which puts it in
                // the same units as x.
                cursorX += SpriteRenderer.toLogicalX((glyph.width + advanceExtra) * entry.scale * SpriteRenderer.scale);
            }
        }
        entry.batch.finish(false);
        // alpha arrives on a 0-255 scale and is passed to the batch as 0-1, so 128 becomes about
        // 0.5.
        entry.batch.draw(this.textureId, rgb, alpha / 255.0f);
    }

    /**
     * Fits the text afresh on every call, draws it, and returns the cursor x after the last
     * character, or 0 for empty text. Only the batch is cached, under the bucket key, with
     * capacity reserved for that bucket.
     */
    public float drawAndMeasure(final int requestedBucket, final String text, float x, final float y, final float targetW, final float targetH, final float nativeSize, final float spacing, final int rgb, final float alpha, final int hAlign) {
        final float initialScale = 0.5f * nativeSize;
        final float advanceExtra = 1.5f * spacing;
        final int length = text.length();
        // For example, requestedBucket 16 with a 20-character text uses roundUpSize(20); a
        // 10-character text stays at 16.
        final int bucket = (length > requestedBucket) ? roundUpSize(length) : requestedBucket;
        CacheEntry entry = entries.get(bucket);
        if (entry == null) {
            entry = new CacheEntry();
            entry.batch = new GlyphBatch();
            entry.batch.reserve(bucket);
            entries.put(bucket, entry);
        }
        float scale = initialScale;
        String renderText = text;
        int renderLength = length;
        float totalWidth = 0.0f;
        float totalHeight = 0.0f;
        int attempts = 0;
        // Each pass re-measures. continue repeats while the text does not fit and fewer than five
        // passes have run, and the first pass that falls through draws and returns.
        do {
            ++attempts;
            totalHeight = SpriteRenderer.toLogicalY(this.lineHeight * scale * SpriteRenderer.scale);
            float baseY = y;
            boolean tooBig = totalHeight > targetH;
            if (!tooBig) {
                // The line is centred on y only when its height fits; otherwise baseY stays at y.
                baseY = y - totalHeight / 2.0f;
                final String printable = (renderText != null) ? renderText : "null";
                totalWidth = measure(printable, renderLength, advanceExtra, scale);
                if (totalWidth > targetW) {
                    tooBig = true;
                }
            }
            if (tooBig) {
                scale -= initialScale / 10.0f * attempts;
            }
            if (tooBig && attempts < 5) {
                continue;
            }
            // Uses the same alignment rule as drawCached, with the width measured on this call.
            switch (hAlign) {
                case 0: {
                    x -= SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale) / 2.0f;
                    break;
                }
                case 1: {
                    x -= SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                    break;
                }
                case 2: {
                    SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                    break;
                }
            }
            entry.batch.begin(bucket);
            float cursorX = x;
            float trailingX = 0.0f;
            for (int j = 0; j < renderLength; ++j) {
                final Glyph glyph = this.getGlyph(Math.round(renderText.charAt(j)));
                if (glyph != null) {
                    entry.batch.addGlyph(false, cursorX, baseY, glyph, scale, totalHeight);
                    cursorX += SpriteRenderer.toLogicalX((glyph.width + advanceExtra) * scale * SpriteRenderer.scale);
                }
                // Records the cursor after the last character, whether or not that character had a
                // glyph.
                if (j == renderLength - 1) {
                    trailingX = cursorX;
                }
            }
            entry.batch.finish(false);
            entry.batch.draw(this.textureId, rgb, alpha / 255.0f);
            return trailingX;
        } while (true);
    }

    /**
     * Draws the text twice into one batch, with the fit redone on every call as in drawAndMeasure.
     */
    public void drawDoubleRow(final int requestedBucket, final String text, final float anchorX, final float anchorY, final float targetW, final float targetH, final float nativeSize, final float spacing, final int rgb, final float alpha, final int hAlign)
    {
        final float baseScale = 0.5f * nativeSize;
        final float advanceExtra = 1.5f * spacing;
        final int length = text.length();
        final int bucket = (length > requestedBucket) ? roundUpSize(length) : requestedBucket;
        // The entry is keyed and reserved at twice the bucket because each character yields two
        // quads.
        CacheEntry entry = entries.get(2 * bucket);
        if (entry == null) {
            entry = new CacheEntry();
            entry.batch = new GlyphBatch();
            entry.batch.reserve(2 * bucket);
            entries.put(2 * bucket, entry);
        }
        float scale = baseScale;
        String renderText = text;
        int renderLength = length;
        float totalWidth = 0.0f;
        float totalHeight = 0.0f;
        int attempts = 0;
        do {
            ++attempts;
            totalHeight = SpriteRenderer.toLogicalY(this.lineHeight * scale * SpriteRenderer.scale);
            float baseY = anchorY;
            boolean tooBig = totalHeight > targetH;
            if (!tooBig) {
                baseY = anchorY - totalHeight / 2.0f;
                final String printable = (renderText != null) ? renderText : "null";
                renderLength = printable.length();
                totalWidth = measure(printable, renderLength, advanceExtra, scale);
                if (totalWidth > targetW) {
                    tooBig = true;
                }
            }
            if (tooBig) {
                scale -= baseScale / 10.0f * attempts;
            }
            if (tooBig && attempts < 5) {
                continue;
            }
            float startX = anchorX;
            switch (hAlign) {
                case 0: {
                    startX -= SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale) / 2.0f;
                    break;
                }
                case 1: {
                    startX -= SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                    break;
                }
                case 2: {
                    SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                    break;
                }
            }
            entry.batch.begin(2 * bucket);
            // The first pass is drawn slightly lower, the second on the base line.
            for (int row = 0; row < 2; ++row) {
                // The offset grows with scale: at scale 10, the first copy sits 10 units from
                // baseY.
                final float y = (row == 0) ? (baseY + 1.0f * scale) : baseY;
                float cursorX = startX;
                for (int i = 0; i < renderLength; ++i) {
                    final Glyph glyph = this.getGlyph(Math.round(renderText.charAt(i)));
                    if (glyph != null) {
                        entry.batch.addGlyph(false, cursorX, y, glyph, scale, totalHeight);
                        cursorX += SpriteRenderer.toLogicalX((glyph.width + advanceExtra) * scale * SpriteRenderer.scale);
                    }
                }
            }
            entry.batch.finish(false);
            entry.batch.draw(this.textureId, rgb, alpha / 255.0f);
            return;
        } while (true);
    }

    /**
     * Draws two copies like drawDoubleRow, but caches the fit per requestedBucket as drawCached
     * does. The first call fits and stores the scale, width and height; later calls reuse them for
     * any text. No bucket rounding is done.
     */
    public void drawDoubleColumn(final int requestedBucket, final String text, final float anchorX, final float anchorY, final float targetW, final float targetH, final float nativeSize, final float spacing, final int rgb, final float alpha, final int hAlign)
    {
        float scale = 0.5f * nativeSize;
        final float advanceExtra = 1.5f * spacing;
        final int length = text.length();
        CacheEntry entry = entries.get(requestedBucket);
        float totalWidth;
        float totalHeight;
        String renderText;
        float baseY;
        if (entry == null) {
            entry = new CacheEntry();
            float currentScale = scale;
            int attempts = 0;
            totalWidth = 0.0f;
            totalHeight = 0.0f;
            renderText = text;
            baseY = anchorY;
            int renderLength = length;
            do {
                ++attempts;
                totalHeight = SpriteRenderer.toLogicalY(this.lineHeight * currentScale * SpriteRenderer.scale);
                float centeredY = anchorY;
                boolean needShrink = totalHeight > targetH;
                if (!needShrink) {
                    centeredY = anchorY - totalHeight / 2.0f;
                    renderText = (text != null) ? text : "null";
                    renderLength = renderText.length();
                    totalWidth = measure(renderText, renderLength, advanceExtra, currentScale);
                    if (totalWidth > targetW) {
                        needShrink = true;
                    }
                }
                // baseY tracks the last pass and is centred only when that pass's height fit.
                baseY = centeredY;
                if (needShrink) {
                    currentScale -= scale / 10.0f * attempts;
                }
                if (needShrink && attempts < 5) {
                    continue;
                }
                break;
            } while (true);
            entry.scale = currentScale;
            entry.width = totalWidth;
            entry.height = totalHeight;
            entry.batch = new GlyphBatch();
            // Capacity is reserved for two quads per character of the first text drawn under this
            // key.
            entry.batch.reserve(2 * renderLength);
            entries.put(requestedBucket, entry);
            scale = currentScale;
        }else {
            renderText = text;
            // The cached path recentres on anchorY from the stored height and draws the new text
            // with the stored scale.
            baseY = anchorY - entry.height / 2.0f;
            scale = entry.scale;
        }
        final float currentScale = scale;
        // From here on, totalWidth holds the aligned start x and totalHeight the base y; the
        // stored entry.width drives the alignment.
        totalWidth = anchorX;
        switch (hAlign) {
            case 0: {
                totalWidth -= SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale) / 2.0f;
                break;
            }
            case 1: {
                totalWidth -= SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale);
                break;
            }
            case 2: {
                SpriteRenderer.toLogicalX(entry.width * SpriteRenderer.scale);
                break;
            }
        }
        totalHeight = baseY;
        // begin is sized for two quads per character of the current text.
        entry.batch.begin(length * 2);
        for (int row = 0; row < 2; ++row) {
            final float y = (row == 0) ? (totalHeight + 1.0f * currentScale) : totalHeight;
            float cursorX = totalWidth;
            for (int i = 0; i < length; ++i) {
                final Glyph glyph = this.getGlyph(Math.round(renderText.charAt(i)));
                if (glyph != null) {
                    entry.batch.addGlyph(false, cursorX, y, glyph, currentScale, entry.height);
                    cursorX += SpriteRenderer.toLogicalX((glyph.width + advanceExtra) * currentScale * SpriteRenderer.scale);
                }
            }
        }
        entry.batch.finish(false);
        entry.batch.draw(this.textureId, rgb, alpha / 255.0f);
    }

    /**
     * Returns the logical width the text would take when fitted into a fixed 320 by 200 box using
     * the shrink rule of the draw methods. Nothing is drawn or cached.
     */
    public float measureWidth(final String text, final float nativeSize, final float spacing, final int hAlign)
    {
        final float scale = 0.5f * nativeSize;
        final float advanceExtra = 1.5f * spacing;
        float currentScale = scale;
        String renderText = text;
        int renderLength = 0;
        int attempts = 0;
        float totalWidth = 0.0f;
        do {
            ++attempts;
            final float height = SpriteRenderer.toLogicalY(this.lineHeight * currentScale * SpriteRenderer.scale);
            boolean needShrink = height > 200.0f;
            if (!needShrink) {
                renderText = (text != null) ? text : "null";
                renderLength = renderText.length();
                totalWidth = measure(renderText, renderLength, advanceExtra, currentScale);
                if (totalWidth > 320.0f) {
                    needShrink = true;
                }
            }
            if (needShrink) {
                currentScale -= scale / 10.0f * attempts;
            }
            if (needShrink && attempts < 5) {
                continue;
            }
            break;
        } while (true);
        // Every branch applies the same conversion, so the result is the same for any hAlign.
        switch (hAlign) {
            case 0: {
                totalWidth = SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                break;
            }
            case 1: {
                totalWidth = SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                break;
            }
            case 2:
            default: {
                totalWidth = SpriteRenderer.toLogicalX(totalWidth * SpriteRenderer.scale);
                break;
            }
        }
        return totalWidth;
    }

    /**
     * Needs a current GL context. Uploads the atlas as an RGBA 2D texture on unit 0 with linear
     * filtering and edge clamping. The bitmap is kept, so the loader's reload uploads it again.
     * Errors are printed and leave textureId unchanged.
     */
    public void uploadTexture() {
        try {
            final int[] array = new int[1];
            // Each call generates a new texture name, and textureId then points the draw calls at
            // it.
            GLES20.glGenTextures(1, array, 0);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, array[0]);
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, 6408, this.bitmap, 0);
            this.textureId = array[0];
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as buildFontWithIcon with iconResId 0, which skips decoding and drawing an icon.
     */
    public void buildFont(final Context context, final String typefacePath, final float nativeSizePx, final int fillRgb, final boolean strokeEnabled, final float strokeWidthPx, final int strokeArgb, final float shadowRadius, final float shadowDx, final float shadowDy, final int shadowArgb) {
        this.buildFontWithIcon(context, typefacePath, nativeSizePx, fillRgb, strokeEnabled, strokeWidthPx, strokeArgb, shadowRadius, shadowDx, shadowDy, shadowArgb, 0);
    }

    /**
     * Rasterises every glyph of the character set into a new atlas bitmap and sets each Glyph's
     * width and texture rect, plus lineHeight and maxAdvance. Text is drawn at twice nativeSizePx.
     * Passes over the glyphs measure them to pick the atlas size, draw stroke then fill for each,
     * and compute the rects. A nonzero iconResId also paints the decoded bitmap into the glyph
     * shapes. Call this before drawing, then call uploadTexture.
     */
    public void buildFontWithIcon(final Context context, final String typefacePath, final float nativeSizePx, final int fillRgb, final boolean strokeEnabled, final float strokeWidthPx, final int strokeArgb, final float shadowRadius, final float shadowDx, final float shadowDy, final int shadowArgb, final int iconResId) {
        // The stroke width is scaled through SpriteRenderer, widened by 1.2 and rounded; it also
        // pads the width of each glyph.
        final float strokeCompensationPx = Math.round(SpriteRenderer.toLogicalY(1.2f * strokeWidthPx * SpriteRenderer.scale));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setFilterBitmap(true);
        this.strokePaint.setTextSize(nativeSizePx * 2.0f);
        this.strokePaint.setColor(strokeArgb);
        this.strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.strokePaint.setStrokeWidth(strokeCompensationPx);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(nativeSizePx * 2.0f);
        this.textPaint.setColor(fillRgb);
        this.textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb);
        this.textPaint.setFilterBitmap(true);
        // A null or empty path, or one that fails to load, keeps the paint's current typeface; a
        // load failure is swallowed.
        if (typefacePath != null && typefacePath.length() > 0) {
            try {
                final Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
                this.strokePaint.setTypeface(typeface);
                this.textPaint.setTypeface(typeface);
            } catch (Exception ex) {
            }
        }
        final Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // For example, top -30 and bottom 8 give a row of round(43) = 43 pixels.
        final float baseLineHeight = Math.round(Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top) + 5.0f);
        final float fontDescent = Math.round(Math.abs(fontMetrics.descent));
        final char[] charBuffer = new char[1];
        final float[] widthBuffer = new float[1];
        final Canvas atlasCanvas = new Canvas();
        boolean overflowed = false;
        int atlasW = 0;
        float widestAdvance = 0.0f;
        float rowOffset = 0.0f;
        float rowX = 0.0f;
        // Measure every glyph and work out the atlas size; rows wrap at 1024 pixels.
        for (final Map.Entry<Integer, Glyph> entry : glyphs.entrySet()) {
            final Glyph glyph = entry.getValue();
            charBuffer[0] = glyph.character;
            this.textPaint.getTextWidths(charBuffer, 0, 1, widthBuffer);
            // Width is the advance plus the stroke padding plus 4. j and J get the stroke plus 6
            // more to match their shifted drawing position, and f gets 6 more. For example,
            // advance 20 with stroke 2 gives 26, and 34 for j.
            glyph.width = widthBuffer[0] + (1.0f * strokeCompensationPx + 4.0f);
            if (charBuffer[0] == 'j' || charBuffer[0] == 'J') {
                glyph.width += strokeCompensationPx + 6.0f;
            }
            if (charBuffer[0] == 'f') {
                glyph.width += 6.0f;
            }
            if (glyph.width > widestAdvance) {
                widestAdvance = glyph.width;
            }
            rowX += glyph.width;
            // A wrapping glyph does not update atlasW, and once any wrap occurs the width is
            // forced to 1024 below.
            if (rowX + glyph.width >= 1024)
            {
                rowOffset += baseLineHeight;
                rowX = 3;
                overflowed = true;
                continue;
            }
            // Without a wrap, the atlas is as wide as the row plus one line height. For example, a
            // row of 600 and a line of 43 give 643.
            atlasW = Math.round(rowX + baseLineHeight);
        }
        if (overflowed) {
            atlasW = 1024;
        }
        this.strokePaint.getTextWidths(charBuffer, 0, 1, widthBuffer);
        // This value is reused as the wrap margin by the counting, drawing and rect passes.
        maxAdvance = Math.round(widestAdvance + 6);
        // Count the rows with the same wrap test as the drawing and rect passes below.
        rowOffset = 0.0f;
        rowX = 0.0f;
        for (final Glyph counted : glyphs.values()) {
            rowX += counted.width;
            if (rowX + this.maxAdvance > atlasW) {
                rowOffset += baseLineHeight;
                rowX = 0.0f;
            }
        }
        // The height covers every counted row. For example, two wraps with a 43-pixel line give 86
        // + 43 = 129.
        final int atlasH = Math.round(rowOffset + baseLineHeight);
        this.lineHeight = Math.round(baseLineHeight + 0.0f);
        final float wantedPadding = 3.0f;
        Bitmap iconBitmap = null;
        if (iconResId != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // inScaled false keeps the icon at its stored pixel size rather than scaling it for
            // density.
            options.inScaled = false;
            options.inDensity = 0;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconResId, options);
        }
        // The atlas bitmap is replaced on each build, so uploadTexture must run again afterwards.
        this.bitmap = Bitmap.createBitmap(atlasW, atlasH, Bitmap.Config.ARGB_8888);
        atlasCanvas.setBitmap(this.bitmap);
        float cursorX = wantedPadding;
        float penY = this.lineHeight - 1 - fontDescent - 0.0f;
        for (final Map.Entry<Integer, Glyph> entry2 : glyphs.entrySet()) {
            final Glyph glyph2 = entry2.getValue();
            charBuffer[0] = glyph2.character;
            if ('j' != charBuffer[0] && 'J' != charBuffer[0]) {
                if ('f' == charBuffer[0]) {
                    if (strokeEnabled) {
                        // f is drawn 2 pixels left of its slot, inside its widened width.
                        atlasCanvas.drawText(charBuffer, 0, 1, cursorX - 2.0f, penY, this.strokePaint);
                    }
                    atlasCanvas.drawText(charBuffer, 0, 1, cursorX - 2.0f, penY, this.textPaint);
                    cursorX += glyph2.width;
                }
                else {
                    if (strokeEnabled) {
                        // The stroke goes down first so the fill lands on top and the outline
                        // shows only around it.
                        atlasCanvas.drawText(charBuffer, 0, 1, cursorX, penY, this.strokePaint);
                    }
                    atlasCanvas.drawText(charBuffer, 0, 1, cursorX, penY, this.textPaint);
                    cursorX += glyph2.width;
                }
            }
            else {
                if (strokeEnabled) {
                    // j and J shift right by the same stroke plus 6 that was added to their width.
                    atlasCanvas.drawText(charBuffer, 0, 1, cursorX + 1.0f * strokeCompensationPx + 6.0f, penY, this.strokePaint);
                }
                atlasCanvas.drawText(charBuffer, 0, 1, cursorX + 1.0f * strokeCompensationPx + 6.0f, penY, this.textPaint);
                if (iconResId != 0) {
                    // The icon is also drawn at the atlas origin after each j or J.
                    atlasCanvas.drawBitmap(iconBitmap, 0.0f, 0.0f, this.textPaint);
                }
                cursorX += glyph2.width;
            }
            // The drawing pass wraps when less than maxAdvance minus the padding is left. The row
            // then moves down by lineHeight and x returns to the padding.
            if (cursorX + this.maxAdvance - wantedPadding > atlasW) {
                penY += this.lineHeight;
                cursorX = wantedPadding;
            }
        }
        if (iconResId != 0) {
            // SRC_IN keeps the icon only where the atlas already has alpha, which colours the
            // drawn glyphs. The mode is then reset so that textPaint draws normally afterwards.
            this.textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            atlasCanvas.drawBitmap(iconBitmap, 0.0f, 0.0f, this.textPaint);
            this.textPaint.setXfermode(null);
        }
        float rectX = 0.0f;
        float rectY = 0.0f;
        for (final Map.Entry<Integer, Glyph> entry3 : glyphs.entrySet()) {
            final Glyph glyph3 = entry3.getValue();
            // Each rect starts 1 pixel right of and 3 pixels below the running slot, is
            // glyph.width wide and lineHeight - 2 tall. Rows wrap on the same test as the counting
            // pass.
            glyph3.rect.set(atlasW, atlasH, rectX + 1.0f, rectY + wantedPadding, glyph3.width, this.lineHeight - 2);
            rectX += glyph3.width;
            if (rectX + this.maxAdvance > atlasW) {
                rectY += this.lineHeight;
                rectX = 0.0f;
            }
        }
    }
}
