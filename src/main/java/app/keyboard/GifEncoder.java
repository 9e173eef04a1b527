/*
 * Encodes Android bitmaps as GIF89a frames written straight to a caller's stream. start fixes the
 * canvas size and re-arms the header. The first addFrame writes the header, the colour table and,
 * if looping, the repeat block. Each addFrame then maps pixels to palette indexes and writes a
 * control block, an image descriptor and LZW data. finish ends the file and closes the stream, so
 * the calls must run as start, addFrame one or more times, then finish.
 */
package app.keyboard;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF frame by frame. Colours are mapped to a fixed palette of 216 colours (six
 * steps per channel); pixels with alpha below 128 use the transparent index 216. Each frame shows
 * for frameDelay hundredths of a second and is cleared to transparent before the next one.
 */
public class GifEncoder {
    private static final int TRANSPARENT_INDEX = 216;
    private final boolean loop;
    private int width;
    private int height;
    /**
     * Until setFrameDelay is called, each frame shows for 4 hundredths, or 40 ms.
     */
    private int frameDelay = 4;
    private boolean headerWritten = false;

    /**
     * loop makes viewers repeat the animation endlessly.
     */
    public GifEncoder(boolean loop) {
        this.loop = loop;
    }

    public void setFrameDelay(int hundredths) {
        this.frameDelay = hundredths;
    }

    /**
     * A width or height of -1 takes the size of the first frame.
     */
    public void start(OutputStream out, int width, int height) {
        this.width = width;
        this.height = height;
        // Clearing the flag makes the next addFrame write a new header, so start must come before
        // the first frame.
        this.headerWritten = false;
    }

    public void addFrame(OutputStream out, Bitmap bitmap) throws IOException {
        if (!this.headerWritten) {
            // Only the first frame can set the size; every later frame is cropped or padded to it.
            if (this.width < 0) {
                this.width = bitmap.getWidth();
            }
            if (this.height < 0) {
                this.height = bitmap.getHeight();
            }
            this.writeHeader(out);
            this.headerWritten = true;
        }
        // The buffer has the encoder's size, with a stride of this.width. A smaller bitmap leaves
        // the rest zero, whose alpha is 0, so those pixels become transparent. A larger one is cut
        // to its top-left corner.
        int[] pixels = new int[this.width * this.height];
        int copyWidth = Math.min(this.width, bitmap.getWidth());
        int copyHeight = Math.min(this.height, bitmap.getHeight());
        bitmap.getPixels(pixels, 0, this.width, 0, 0, copyWidth, copyHeight);
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; ++i) {
            indexes[i] = (byte) paletteIndex(pixels[i]);
        }

        // Graphic control extension: restore to background, transparent colour set.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // 0x09 is disposal method 2 in bits 2 to 4 plus the transparency flag in bit 0.
        out.write(0x09);
        writeShort(out, this.frameDelay);
        out.write(TRANSPARENT_INDEX);
        out.write(0);

        // Image descriptor without a local colour table.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, this.width);
        writeShort(out, this.height);
        out.write(0);

        // A minimum code size of 8 covers palette indexes 0 to 255.
        out.write(8);
        writeLzw(out, indexes);
    }

    public void finish(OutputStream out) throws IOException {
        out.write(0x3B);
        out.flush();
        out.close();
    }

    private void writeHeader(OutputStream out) throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(out, this.width);
        writeShort(out, this.height);
        // Global colour table of 256 entries.
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; ++i) {
            if (i < 216) {
                // Entry i splits as red*36 + green*6 + blue. For i = 100, that is 2*51 = 102 red,
                // (16 % 6)*51 = 204 green and 4*51 = 204 blue.
                out.write((i / 36) * 51);
                out.write((i / 6 % 6) * 51);
                out.write((i % 6) * 51);
            } else {
                // Entries 216 to 255 are black filler, and 216 is the transparent index.
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        if (this.loop) {
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
            out.write(3);
            out.write(1);
            // A loop count of 0 makes viewers repeat without end.
            writeShort(out, 0);
            out.write(0);
        }
    }

    private static int paletteIndex(int color) {
        // The unsigned shift gives alpha as 0 to 255.
        if ((color >>> 24) < 128) {
            return TRANSPARENT_INDEX;
        }
        // Each channel is scaled down to a step from 0 to 5, and only 255 reaches 5. For example,
        // 200*5/255 = 3.
        int red = ((color >> 16) & 0xFF) * 5 / 255;
        int green = ((color >> 8) & 0xFF) * 5 / 255;
        int blue = (color & 0xFF) * 5 / 255;
        return red * 36 + green * 6 + blue;
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Values are written low byte first, as GIF requires.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Variable-length LZW with a minimum code size of 8, written in sub-blocks of at most 255
     * bytes. The table is cleared when it reaches 4096 codes.
     */
    private static void writeLzw(OutputStream out, byte[] indexes) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        int bitBuffer = 0;
        int bitCount = 0;

        // The clear code is queued so that it leads the data stream.
        int[] pending = new int[]{clearCode};
        int prefix = -1;
        // The extra pass at i == length flushes the last prefix and then the end code.
        for (int i = 0; i <= indexes.length; ++i) {
            int[] codes;
            if (i == indexes.length) {
                codes = prefix < 0 ? new int[]{endCode} : new int[]{prefix, endCode};
                prefix = -1;
            } else {
                int symbol = indexes[i] & 0xFF;
                if (prefix < 0) {
                    prefix = symbol;
                    codes = new int[0];
                } else {
                    // The key joins a prefix code below 4096 with an 8-bit symbol, so each pair
                    // gets its own key.
                    Integer known = table.get((prefix << 8) | symbol);
                    if (known != null) {
                        prefix = known;
                        codes = new int[0];
                    } else {
                        codes = new int[]{prefix};
                        if (nextCode < 4096) {
                            table.put((prefix << 8) | symbol, nextCode++);
                        }
                        prefix = symbol;
                    }
                }
            }
            // Negative c walks the pending codes first; pending holds a code only on the first
            // pass.
            for (int c = -pending.length; c < codes.length; ++c) {
                int code = c < 0 ? pending[pending.length + c] : codes[c];
                // Codes are packed from the least significant bit up.
                bitBuffer |= code << bitCount;
                bitCount += codeSize;
                while (bitCount >= 8) {
                    data.write(bitBuffer & 0xFF);
                    bitBuffer >>>= 8;
                    bitCount -= 8;
                }
                if (code == clearCode) {
                    codeSize = 9;
                } else if (c >= 0 && code != endCode) {
                    // The decoder adds an entry after every code but the first after a clear, so
                    // the width grows once the last added code needs more bits.
                    if (nextCode - 1 >= (1 << codeSize) && codeSize < 12) {
                        // At width 9, nextCode 513 means code 512 was added, so later codes use 10
                        // bits.
                        codeSize++;
                    }
                    if (nextCode >= 4096) {
                        // The clear code goes out at the current width before the table and width
                        // reset.
                        bitBuffer |= clearCode << bitCount;
                        bitCount += codeSize;
                        while (bitCount >= 8) {
                            data.write(bitBuffer & 0xFF);
                            bitBuffer >>>= 8;
                            bitCount -= 8;
                        }
                        table.clear();
                        nextCode = 258;
                        codeSize = 9;
                    }
                }
            }
            pending = new int[0];
        }
        if (bitCount > 0) {
            // Leftover bits are padded into one last byte.
            data.write(bitBuffer & 0xFF);
        }

        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            // Each sub-block is preceded by its length, and the zero byte after the loop ends the
            // image data.
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }
}
