package org.ixvanix.installer.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * This code implements the graphical representation method for the generic
 * value/max data There are two types of representation 1. Percent 2. Custom
 */
public class IMCircularGraph2 extends Composite {
	/**
	 * The base field to display the digits of percentage
	 */
	private Font valueFont = this.getShell().getDisplay().getSystemFont();
	/**
	 * The base field to display the single digit of measure text ex) %, MB,
	 * etc..
	 */
	private Font measureFont = this.getShell().getDisplay().getSystemFont();
	/**
	 * The default angle of graph
	 */
	private static final int DEFAULT_ANGLE = 90;
	/**
	 * The base field of maximum value for the this data
	 */
	private long max = 100;
	/**
	 * The base field of current value for the this data
	 */
	private long value = 0;
	/**
	 * The base field to indicate the percent graph
	 */
	public static final int TYPE_PERCENT = 0;
	/**
	 * The base field to indicate the custom graph
	 */
	public static final int TYPE_CUSTOM = 1;
	/**
	 * The canvas of gauge graph for rendering
	 */
	private Canvas canvas;

	/**
	 * The base field of the light blue color for displayed graph
	 */
	public Color COLOR_LIGHT_BLUE = new Color(null, new RGB(131, 196, 218));
	/**
	 * The base field of the light gray color for background of graph
	 */
	public Color COLOR_LIGHT_GRAY = new Color(null, new RGB(189, 189, 189));
	/**
	 * The base field of the white color for center of graph
	 */
	public Color COLOR_WHITE = new Color(null, new RGB(255, 255, 255));
	/**
	 * The base field of the color of the graph
	 */
	private Color graphColor = COLOR_LIGHT_BLUE;
	/**
	 * The base field of the color of the background
	 */
	private Color bgColor = COLOR_LIGHT_GRAY;
	/**
	 * The base field of the color of the center circle of graph
	 */
	private Color centerColor = COLOR_WHITE;
	/**
	 * The base field of measured unit
	 */
	private String measure;
	/**
	 * The base field of indication the graph type
	 */
	private int type = TYPE_PERCENT;
	/**
	 * The base field to display the image at the center of the graph if
	 * type==TYPE_CUSTOM
	 */
	private Image centerImage;
	/**
	 * The base field to display the image at the background of the graph
	 */
	private Image backgroundImage;
	/**
	 * The base field to display the image at the center point of the graph
	 */
	private Point centerImageLeftTop;
	/**
	 * The base field to set the size of circle at the center of graph
	 */
	private int centerSize;

	public IMCircularGraph2(Composite parent, int style, int type, Rectangle bounds, int centerSize) {
		super(parent, style);
		setLayout(new FormLayout());
		this.type = type;

		// Only TYPE_PERCENT gets a unit. Any other type starts with an empty one.
		if (type == TYPE_PERCENT) {
			this.measure = "%";
		} else {
			this.measure = "";
		}

		this.centerSize = centerSize;

		canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(paintListener);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		// Only the size of the rectangle is used. Its x and y are ignored.
		data.height = bounds.height;
		data.width = bounds.width;
		canvas.setLayoutData(data);

	}

	/**
	 * The base field to implement paint interface
	 */
	private PaintListener paintListener = new PaintListener() {

		@Override
		public void paintControl(PaintEvent e) {
			Rectangle rect = canvas.getBounds();
			// Bounds are in parent coordinates. They match the canvas' own origin only because the
			// canvas is attached at 0,0 of this composite.
			int x = rect.x, y = rect.y, width = rect.width, height = rect.height;
			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);
			// base graph
			e.gc.setBackground(bgColor);

			if (null != backgroundImage) {
				e.gc.drawImage(backgroundImage, x, y);
			} else {
				e.gc.fillOval(x, y, width, height);
			}

			// Graph bar
			e.gc.setBackground(graphColor);
			// Drawn after the base disc and before the center oval, so the oval covers the middle
			// and leaves the arc as a ring.
			e.gc.fillArc(x, y, width, height, DEFAULT_ANGLE, calculateAngle());

			// Center oval
			e.gc.setBackground(centerColor);
			e.gc.fillOval(x + width / 2 - centerSize / 2, y + height / 2 - centerSize / 2, centerSize, centerSize);

			if (type == TYPE_PERCENT) {
				String centerText = getCenterText();

				e.gc.setFont(valueFont);
				Point textSize = e.gc.textExtent(centerText, SWT.DRAW_MNEMONIC);

				e.gc.setFont(measureFont);
				Point measureSize = e.gc.textExtent(measure, SWT.DRAW_MNEMONIC);

				// Centers the digits and the unit together as one run. With a 40-pixel number and
				// a 10-pixel unit on a 100-pixel canvas, posX is 25.
				int posX = rect.width / 2 - (textSize.x + measureSize.x) / 2;
				e.gc.setFont(valueFont);
				e.gc.setForeground(graphColor);
				e.gc.drawText(centerText, posX, height / 2 - textSize.y / 2, true);

				e.gc.setFont(measureFont);
				e.gc.setForeground(graphColor);
				// The unit starts where the digits end and is pushed down by half its own height,
				// so a smaller unit font sits lower beside the digits.
				e.gc.drawText(measure, posX + textSize.x, height / 2 - textSize.y / 2 + measureSize.y / 2, true);
			}
			else if (type == TYPE_CUSTOM) {
				if (null != centerImageLeftTop) {
					// centerImage must be set for TYPE_CUSTOM, because both branches draw it
					// unchecked.
					e.gc.drawImage(centerImage, centerImageLeftTop.x, centerImageLeftTop.y);
				} else {
					e.gc.drawImage(centerImage, 45, 41);
				}
			} else {
				System.out.println("Error");
			}
		}
	};

	/**
	 * The method to set the maximum value of the gauge graph
	 * 
	 * @param max
	 */
	public void setMax(long max) {
		this.max = max;
		canvas.redraw();
	}

	public void update(long max, long value) {
		this.max = max;
		this.value = value;
		canvas.redraw();
		// Unlike update(long), this paints at once instead of waiting for the next paint event.
		canvas.update();
	}

	/**
	 * The base method of update the gauge graph This is for interface,
	 * 
	 * @param value
	 */
	public void update(long value) {
		this.value = value;
		canvas.redraw();
	}

	/**
	 * The base method to calculate the angle of graph
	 * 
	 * @return graph angle
	 */
	private int calculateAngle() {
		// SWT arcs turn counter-clockwise for positive angles, so the sign is flipped to fill
		// clockwise from DEFAULT_ANGLE (12 o'clock). For example, value 25 of max 100 gives 360 *
		// 0.25 = 90, returned as -90, a quarter turn. A value above max gives more than a full
		// turn.
		return (int) (360 * ((float) value / max)) * -1;
	}

	/**
	 * The method to set the font of digit
	 * 
	 * @param font
	 */
	public void setValueFont(Font font) {
		this.valueFont = font;
	}

	/**
	 * The method to set the font of measured unit
	 * 
	 * @param font
	 */
	public void setMeasureFont(Font font) {
		this.measureFont = font;
	}

	/**
	 * The method to get the text of value/max for the this graph
	 * 
	 * @return text for graph
	 */
	private String getCenterText() {
		String text = null;

		if (type == TYPE_PERCENT) {
			// Truncates rather than rounds, so 2 of 3 shows 66.
			int percent = (int) ((float) value / max * 100);
			text = Integer.toString(percent);
		} else {
			// Each step divides by 1024 and switches the unit as a side effect. For example, 1536
			// becomes 1.5 KB and 5242880 becomes 5.0 MB. Below 1024 the value is shown as is, and
			// the unit is left as it was.
			if (value >= 1024) {
				double dValue = value / 1024.0;
				if (dValue >= 1024 * 1024) {
					dValue = (dValue / 1024);
					dValue = dValue / 1024;
					setMeasure("GB");

				} else if (dValue >= 1024) {
					dValue = (dValue / 1024);
					setMeasure("MB");
				} else {
					setMeasure("KB");
				}
				text = toDoubleFormat1(Double.toString(dValue));
			} else {
				text = Long.toString(value);
			}
		}
		return text;
	}

	/**
	 * The method to set the unit
	 * 
	 * @param measure
	 */
	public void setMeasure(String measure) {
		this.measure = measure;
	}

	/**
	 * The method to set the color of graph
	 * 
	 * @param color
	 */
	public void setGraphColor(Color color) {
		// Color and font setters do not redraw, so the change shows on the next paint.
		this.graphColor = color;
	}

	/**
	 * The method to set the color of background
	 * 
	 * @param color
	 */
	public void setGraphBgColor(Color color) {
		this.bgColor = color;
	}

	/**
	 * The method to set the color of center circle of graph
	 * 
	 * @param color
	 */
	public void setCenterColor(Color color) {
		this.centerColor = color;
	}

	/**
	 * The method to set the color of canvas
	 * 
	 * @param color
	 */
	public void setCanvasColor(Color color) {
		this.canvas.setBackground(color);
	}

	/**
	 * The method to set the image at the center of graph
	 */
	public void setCenterImage(Image centerImage) {
		this.centerImage = centerImage;
	}

	/**
	 * The method to set the image at the background of graph
	 */
	@Override
	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/**
	 * The method for change the format to double type for the input data
	 * 
	 * @param str
	 *            input string
	 * @return double format for input string
	 */
	public static String toDoubleFormat1(String str) {
		if (null != str && !str.isEmpty()) {
			double data;
			try {
				data = Double.parseDouble(str);
				// Uses the default locale, so the decimal separator may be a comma. Null or empty
				// input returns null, and unparsable input is returned unchanged.
				return String.format("%.1f", data);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return str;
			}
		}
		return null;
	}

	/**
	 * The method to set the position of center image
	 * 
	 * @param p
	 */
	public void setCenterPoint(Point p) {
		centerImageLeftTop = p;
	}
}
