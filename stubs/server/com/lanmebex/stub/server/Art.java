/*
 * Placeholder art for the stand-in server: small solid PNG and GIF images (a plain circle or
 * square in one colour) and the zip of an expression pack, all made in memory at start.
 */
package com.lanmebex.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Art {
    private Art() {
    }

    /** A 48x48 image in one colour: a circle on transparency, or a filled square. */
    static byte[] png(String color, boolean circle) {
        return image(color, circle, "png", BufferedImage.TYPE_INT_ARGB);
    }

    static byte[] gif(String color) {
        return image(color, true, "gif", BufferedImage.TYPE_INT_RGB);
    }

    private static byte[] image(String color, boolean circle, String format, int type) {
        BufferedImage img = new BufferedImage(48, 48, type);
        Graphics2D g = img.createGraphics();
        if (type == BufferedImage.TYPE_INT_RGB) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 48, 48);
        }
        g.setColor(Color.decode(color));
        if (circle) {
            g.fillOval(4, 4, 40, 40);
        } else {
            g.fillRect(0, 0, 48, 48);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
