// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** An ARGB pixel buffer. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    /**
     * clear is ignored; the array starts zeroed, where Minecraft leaves uncleared memory unset.
     */
    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }
    public static NativeImage read(byte[] bytes) throws IOException { return read(new ByteArrayInputStream(bytes)); }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Format format() { return Format.RGBA; }
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int argb) { pixels[y * width + x] = argb; }
    public void writeToFile(Path file) throws IOException { writeToFile(file.toFile()); }
    public void writeToFile(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(img, "png", file);
    }
    /**
     * Frees nothing, unlike Minecraft's NativeImage, which releases native memory and then fails
     * on use.
     */
    @Override public void close() { }

    public enum Format { RGBA }
}
