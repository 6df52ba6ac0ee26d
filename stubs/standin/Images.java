// Stand-in for the site, its config/API hosts and the resolver API, serving a small catalogue on
// loopback. This file draws the captcha and the placeholder pictures as real PNGs (headless AWT).
package standin;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

/** PNG pictures drawn with shapes only (no fonts needed): captcha digits and catalogue placeholders. */
final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Seven-segment masks for 0-9; bits a,b,c,d,e,f,g = 1,2,4,8,16,32,64. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Images() {}

    /** The captcha: the digits drawn as slanted seven-segment glyphs over noise lines. */
    static byte[] captcha(String digits) {
        int cw = 30, h = 60, w = 20 + cw * digits.length();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 242, 230));
        g.fillRect(0, 0, w, h);
        Random r = new Random(digits.hashCode());
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
            g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
        }
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < digits.length(); i++) {
            g.setColor(new Color(20 + r.nextInt(60), 30 + r.nextInt(60), 90 + r.nextInt(100)));
            int x = 14 + i * cw + r.nextInt(4), y = 10 + r.nextInt(6);
            digit(g, digits.charAt(i) - '0', x, y, 16, 18);
        }
        g.dispose();
        return png(img);
    }

    private static void digit(Graphics2D g, int d, int x, int y, int sw, int sh) {
        int m = SEGMENTS[d];
        int s = 3; // slant in pixels per half height
        // corner points (slanted): top-left/right, middle-left/right, bottom-left/right
        int[][] p = {{x + 2 * s, y}, {x + sw + 2 * s, y}, {x + s, y + sh}, {x + sw + s, y + sh}, {x, y + 2 * sh}, {x + sw, y + 2 * sh}};
        int[][] seg = {{0, 1}, {1, 3}, {3, 5}, {4, 5}, {2, 4}, {0, 2}, {2, 3}};
        for (int i = 0; i < 7; i++) {
            if ((m & (1 << i)) != 0) g.drawLine(p[seg[i][0]][0], p[seg[i][0]][1], p[seg[i][1]][0], p[seg[i][1]][1]);
        }
    }

    /** A placeholder picture: a colour chosen from the seed, with a few bands so it is not flat. */
    static byte[] placeholder(int w, int h, String seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(seed.hashCode());
        Color base = Color.getHSBColor(r.nextFloat(), 0.45f, 0.75f);
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.darker());
        for (int i = 0; i < 4; i++) g.fillRect(0, h * i / 4 + h / 16, w, Math.max(1, h / 20));
        g.setColor(base.brighter());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
