package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * PNGs the stub backend draws (headless java.awt): the image code and the agreement page.
 * Part of the test-side stand-in for the app's backend, not app code.
 */
class Pictures {

    private static final String[] CJK_FONTS = {"Noto Sans CJK SC", "Noto Sans SC", "WenQuanYi Micro Hei",
            "WenQuanYi Zen Hei", "AR PL UMing CN", "Droid Sans Fallback"};

    /** The code's characters in turn colours and angles over a few noise lines, 120x44. */
    static byte[] code(String code, Random random) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(236, 242, 248));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
            double angle = (random.nextInt(41) - 20) * Math.PI / 180;
            int x = 10 + i * 26, y = 33;
            g.rotate(angle, x + 9, y - 10);
            g.drawString(String.valueOf(code.charAt(i)), x, y);
            g.rotate(-angle, x + 9, y - 10);
        }
        g.dispose();
        return png(img);
    }

    /** The agreement page: the title, then each line wrapped to the page width. */
    static byte[] agreement(String title, List<String> lines) throws IOException {
        int width = 1000, margin = 50, lineHeight = 40;
        String family = fontFor(title + String.join("", lines));
        Font titleFont = new Font(family, Font.BOLD, 34);
        Font textFont = new Font(family, Font.PLAIN, 24);

        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(textFont);
        List<String> rows = new ArrayList<>();
        for (String line : lines) {
            rows.addAll(wrap(line, fm, width - 2 * margin));
        }
        pg.dispose();

        int height = 140 + rows.size() * lineHeight + 60;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(titleFont);
        g.drawString(title, (width - g.getFontMetrics().stringWidth(title)) / 2, 80);
        g.setFont(textFont);
        int y = 140;
        for (String row : rows) {
            g.drawString(row, margin, y);
            y += lineHeight;
        }
        g.setColor(new Color(200, 30, 30));
        g.drawRect(20, 20, width - 40, height - 40);
        g.dispose();
        return png(img);
    }

    /** Breaks a line by characters (the text is mostly Chinese, without spaces). */
    private static List<String> wrap(String line, FontMetrics fm, int max) {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            row.append(line.charAt(i));
            if (fm.stringWidth(row.toString()) > max) {
                row.setLength(row.length() - 1);
                rows.add(row.toString());
                row.setLength(0);
                row.append(line.charAt(i));
            }
        }
        rows.add(row.toString());
        return rows;
    }

    /** A font family that shows Chinese when the machine has one; else the logical sans serif (boxes for Chinese). */
    private static String fontFor(String text) {
        List<String> installed = java.util.Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        for (String name : CJK_FONTS) {
            if (installed.contains(name) && new Font(name, Font.PLAIN, 12).canDisplayUpTo(text) < 0) return name;
        }
        return Font.SANS_SERIF;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
