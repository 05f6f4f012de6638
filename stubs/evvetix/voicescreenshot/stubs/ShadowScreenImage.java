/*
 * Each call copies the screen bitmap row by row into a new buffer, leaving zeroed padding after
 * each row.
 */
package evvetix.voicescreenshot.stubs;

import android.graphics.Bitmap;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * Stand-in for the screen, whose pixels Robolectric's ImageReader images lack (getPlanes is
 * native): each frame's one plane holds the pixels of the bitmap set as the screen, RGBA_8888,
 * pixel stride 4, each row padded by ROW_PADDING_PIXELS past the width. Use it with
 * ShadowImageReader, whose surface delivers a frame when a canvas is locked and posted on it.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
    public static final int ROW_PADDING_PIXELS = 8;
    public static Bitmap screen;

    @Implementation
    protected Image.Plane[] getPlanes() {
        // copyPixelsToBuffer keeps the bitmap's own byte order, which copyPixelsFromBuffer reads.
        ByteBuffer pixels = ByteBuffer.allocate(screen.getByteCount());
        screen.copyPixelsToBuffer(pixels);
        final int rowBytes = screen.getWidth() * 4;
        // For a width of 100, each row holds 400 bytes and a new row starts every 432 bytes.
        final int rowStride = rowBytes + ROW_PADDING_PIXELS * 4;
        final ByteBuffer rows = ByteBuffer.allocate(rowStride * screen.getHeight());
        for (int y = 0; y < screen.getHeight(); y++) {
            rows.position(y * rowStride);
            rows.put(pixels.array(), y * rowBytes, rowBytes);
        }
        rows.rewind();
        return new Image.Plane[]{new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return rows;
            }
        }};
    }
}
