/*
 * Static drawing and loading helpers: a solid rectangle drawn pixel by pixel through Nokia
 * DirectGraphics, image loading that yields null on failure, and a CRC-32 lookup table built once
 * at class load.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {
    // CRC-32 lookup table
    private static final int[] crcTable = new int[256];

    static {
        // Reflected CRC-32 table: each byte value is shifted eight times, XORing 0xEDB88320
        // whenever the low bit is set.
        for (int i = 0; i < 256; ++i) {
            int crc = i;
            for (int j = 0; j < 8; ++j) {
                if ((crc & 1) != 0) {
                    crc = 0xEDB88320 ^ (crc >>> 1);
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[ i ] = crc;
        }
    }

    /**
     * Fills a width*height buffer with color and draws it in 8888 format with transparency on, so
     * color's alpha byte counts.
     */
    public static final void fillRectPixels(Graphics graphics, int screenWidth, int screenHeight, int x, int y, int width, int height, int color) {
        int[] array = new int[ width * height ];
        for (int i = width * height - 1; i >= 0; i--) {
            array[ i ] = color;
        }
        DirectGraphics dgx = DirectUtils.getDirectGraphics( graphics );
        dgx.drawPixels( array, true, 0, width, x, y, width, height, 16384, 8888 );
    }

    /**
     * Prints the path and returns null when loading throws IOException.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (IOException e) {
            System.out.println( "Error " + path );
        }
        return image;
    }
}
