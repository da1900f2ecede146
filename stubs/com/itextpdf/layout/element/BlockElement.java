// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// the text and spacing properties shared by Paragraph, Cell and Table. Text properties not set
// on an element are taken from the element that holds it.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;

import java.util.List;
import java.util.function.Function;

public abstract class BlockElement<T extends BlockElement<T>> implements IBlockElement {
    BlockElement<?> parent;
    PdfFont font;
    Float fontSize;
    Color fontColor;
    Color backgroundColor;
    TextAlignment textAlignment;
    Boolean bold;
    Float marginTop;
    Float marginBottom;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setFont(PdfFont font) {
        this.font = font;
        return self();
    }

    public T setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return self();
    }

    public T setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        return self();
    }

    public T setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return self();
    }

    public T setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return self();
    }

    public T setBold() {
        this.bold = true;
        return self();
    }

    public T setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return self();
    }

    public T setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        return self();
    }

    <V> V inherited(Function<BlockElement<?>, V> property) {
        for (BlockElement<?> e = this; e != null; e = e.parent) {
            V value = property.apply(e);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    Font openPdfFont() {
        PdfFont f = inherited(e -> e.font);
        Float size = inherited(e -> e.fontSize);
        Color color = inherited(e -> e.fontColor);
        int style = Boolean.TRUE.equals(inherited(e -> e.bold)) ? Font.BOLD : Font.NORMAL;
        java.awt.Color awt = color == null ? java.awt.Color.BLACK : color.toAwt();
        float points = size == null ? 12f : size;
        return f == null ? new Font(Font.HELVETICA, points, style, awt) : new Font(f.toOpenPdf(), points, style, awt);
    }

    int openPdfAlignment() {
        return inherited(e -> e.textAlignment) == TextAlignment.CENTER ? Element.ALIGN_CENTER : Element.ALIGN_LEFT;
    }

    /** The narrowest width the content fits in without breaking a word. */
    float minWidth() {
        return 0;
    }

    /** The OpenPDF element for this block; images placed at a fixed position go to fixed. */
    public abstract Element toOpenPdf(List<Element> fixed);
}
