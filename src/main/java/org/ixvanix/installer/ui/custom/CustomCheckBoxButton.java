/*
 * Canvas check box that keeps its own checked flag. A mouse-up flips the flag and redraws. The
 * paint listener then draws the matching image and the text, each centred vertically. For example,
 * with a client height of 30 and a 16-pixel image, the image is drawn at y 7, and the text starts
 * at the image width plus gap.
 */
package org.ixvanix.installer.ui.custom;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Check box drawn on a canvas: its image, then the text after a gap. A click toggles it.
 */
public class CustomCheckBoxButton extends Canvas {
	private boolean isChecked;

	public CustomCheckBoxButton(Composite parent, int style, boolean checked, final Image checkedImage,
			final Image uncheckedImage, final String text, final int gap, final Font font, final Color color) {
		super(parent, style);
		this.isChecked = checked;

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Image image = isChecked ? checkedImage : uncheckedImage;
				int height = getClientArea().height;
				e.gc.drawImage(image, 0, (height - image.getBounds().height) / 2);
				e.gc.setFont(font);
				e.gc.setForeground(color);
				int textHeight = e.gc.textExtent(text).y;
				e.gc.drawText(text, image.getBounds().width + gap, (height - textHeight) / 2, true);
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Toggles on every mouse-up over this control; the flag starts from the checked
				// argument.
				isChecked = !isChecked;
				redraw();
			}
		});
	}

	public boolean isChecked() {
		return isChecked;
	}
}
