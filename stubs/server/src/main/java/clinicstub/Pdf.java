// Stand-in for the clinic's API server (not the real server): writes its PDFs (PDFBox) and the placeholder logo.
package clinicstub;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

final class Pdf {

    private static final PDFont FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final PDFont BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);

    private PDDocument doc;
    private PDPageContentStream cs;
    private float y;

    private Pdf() {
    }

    /** Writes an A4 PDF: the title, the lines (wrapped, new pages as needed), then each image under its label. */
    static void write(File out, String title, List<String> lines, Map<String, File> images) throws IOException {
        out.getParentFile().mkdirs();
        Pdf pdf = new Pdf();
        try (PDDocument doc = new PDDocument()) {
            pdf.doc = doc;
            pdf.text(BOLD, 16, title);
            for (String line : lines) {
                String rest = line.replaceAll("[\\r\\n\\t]+", " ");
                do {
                    int cut = rest.length() <= 95 ? rest.length() : Math.max(rest.lastIndexOf(' ', 95), 40);
                    pdf.text(FONT, 11, rest.substring(0, cut));
                    rest = rest.substring(cut).trim();
                } while (!rest.isEmpty());
            }
            for (Map.Entry<String, File> image : images.entrySet()) {
                pdf.text(FONT, 11, image.getKey() + ": " + image.getValue().getName());
                try {
                    pdf.image(PDImageXObject.createFromByteArray(doc, Files.readAllBytes(image.getValue().toPath()), image.getValue().getName()));
                } catch (IOException | RuntimeException e) {
                    pdf.text(FONT, 11, "(not a readable image: " + e.getMessage() + ")");
                }
            }
            pdf.cs.close();
            doc.save(out);
        }
    }

    private void room(float height) throws IOException {
        if (cs == null || y - height < 50) {
            if (cs != null) {
                cs.close();
            }
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            y = 790;
        }
    }

    private void text(PDFont font, float size, String s) throws IOException {
        room(size + 6);
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset(50, y - size);
        cs.showText(encodable(font, s));
        cs.endText();
        y -= size + 6;
    }

    private void image(PDImageXObject img) throws IOException {
        float scale = Math.min(1f, Math.min(300f / img.getWidth(), 150f / img.getHeight()));
        float w = img.getWidth() * scale;
        float h = img.getHeight() * scale;
        room(h + 10);
        cs.drawImage(img, 50, y - h, w, h);
        y -= h + 10;
    }

    /** The standard fonts have no ő/ű (WinAnsi): those become ö/ü, any other missing character '?'. */
    private static String encodable(PDFont font, String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.replace('ő', 'ö').replace('Ő', 'Ö').replace('ű', 'ü').replace('Ű', 'Ü').toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                b.append(c);
            } catch (IOException | IllegalArgumentException e) {
                b.append('?');
            }
        }
        return b.toString();
    }

    /** The clinic logo placeholder: one solid circle on white. */
    static void logo(File out) throws IOException {
        out.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0, 128, 128));
        g.fillOval(28, 28, 200, 200);
        g.dispose();
        ImageIO.write(img, "png", out);
    }
}
