/*
 * Adds pressed and disabled states to IMButton by overriding getCurrentImage. A disabled button
 * shows the disabled image first, then a pressed one shows the selected image, and otherwise the
 * hover or normal choice of IMButton applies.
 */
package org.ixvanix.installer.ui.custom;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.installer.ui.IMButton;

/**
 * Image button with its own images for hover, press and the disabled state.
 */
public class CustomImageButton extends IMButton {
	private Image selectedImage;
	private Image disabledImage;
	private boolean isPressed = false;

	public CustomImageButton(Composite parent, int style) {
		super(parent, style);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				isPressed = true;
				redraw();
			}

			@Override
			public void mouseUp(MouseEvent e) {
				isPressed = false;
				redraw();
			}
		});
	}

	/**
	 * The extra images are stored before setImage, so the redraw that setImage triggers already
	 * has them.
	 */
	public void setImage(Image normalImage, Image hoverImage, Image selectedImage, Image disabledImage) {
		this.selectedImage = selectedImage;
		this.disabledImage = disabledImage;
		setImage(normalImage, hoverImage);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Redraws at once so the disabled image shows as soon as the state changes.
		super.setEnabled(enabled);
		redraw();
	}

	@Override
	protected Image getCurrentImage() {
		if (!isEnabled()) {
			return disabledImage;
		}
		if (isPressed) {
			return selectedImage;
		}
		return super.getCurrentImage();
	}
}
