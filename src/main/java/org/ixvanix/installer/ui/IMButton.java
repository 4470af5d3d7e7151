/*
 * Draws one of two images at the top left of a canvas. The mouse-track listener flips isHover on
 * enter and exit and redraws. The paint listener asks getCurrentImage which image to draw, and
 * subclasses override that method to add more states.
 */
package org.ixvanix.installer.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Image button drawn on a canvas. The hover image shows while the mouse is over it.
 */
public class IMButton extends Canvas {
	private Image normalImage;
	private Image hoverImage;
	private boolean isHover = false;

	public IMButton(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Image image = getCurrentImage();
				if (image != null) {
					e.gc.drawImage(image, 0, 0);
				}
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				isHover = true;
				redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				isHover = false;
				redraw();
			}
		});
	}

	public void setImage(Image image) {
		// The same image is used for both states, so hovering shows no change.
		setImage(image, image);
	}

	public void setImage(Image normalImage, Image hoverImage) {
		this.normalImage = normalImage;
		this.hoverImage = hoverImage;
		redraw();
	}

	protected Image getCurrentImage() {
		// A null image is simply not drawn, so the button stays blank until setImage is called.
		return isHover ? hoverImage : normalImage;
	}
}
