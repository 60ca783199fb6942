/*
 * Draws the loaded measurement data as curves against time inside a framed rectangle with labelled
 * axes. Callers set the options and data, then the x range and grid, and for each y axis either an
 * automatic or a fixed range followed by a grid step. The grid must be set after the range,
 * because grid() rounds only automatic ranges outward to whole steps. onDraw recomputes the plot
 * rectangle from the view size, draws the axes, clips to the rectangle for events, histograms and
 * curves, and then draws the legend. Axis indexes 0, 1 and 2 select y1, y2 and y3 and their
 * colours.
 */
package com.lorrelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Diagramm der Messdaten über der Zeit: y1 Temperatur (rot, links), y2 Feuchte (grün, rechts),
 * y3 Druck oder Wassergehalt (blau, dritte Achse) und der Taupunkt auf der y1-Achse
 */
public class PlotView extends View
{
	/**
	 * Durations in milliseconds, the unit of the x values.
	 */
	private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/** Runde Zeitschritte für die x-Achse */
	private static final long[] TIMESTEPS = { MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
			HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY };
	private static final int[] COLORS = { Color.RED, Color.rgb(0, 150, 0), Color.BLUE };
	private static final int COLOR_TP = Color.MAGENTA;
	private static final int COLOR_EVENT = Color.rgb(255, 140, 0);

	DataContent data;
	private boolean timex, histenable, gridenable, eventenable, labelenable, tpenable;
	private float textsize = 12;

	/**
	 * The x range and step share the unit of data.x; the defaults give a span of 1, so px() has a
	 * non-zero divisor before any range is set.
	 */
	double xmin = 0, xmax = 1, xstep = 1;
	// Achsen 0: y1 (links), 1: y2 (rechts), 2: y3
	double[] ymin = { 0, 0, 0 }, ymax = { 1, 1, 1 }, ystep = { 1, 1, 1 };
	/**
	 * True while an axis follows the data range, which lets grid() round it to whole steps;
	 * fixRange clears it.
	 */
	private boolean[] yauto = { true, true, true };

	/**
	 * Pixel bounds recomputed at the start of each onDraw and used by px, py and every drawing
	 * helper.
	 */
	private float left, right, top, bottom; //Zeichenfläche
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTimeX(boolean timex)
	{
		this.timex = timex;
	}

	public void setTextsize(float textsize)
	{
		this.textsize = textsize;
	}

	public void setHistEnable(boolean enable)
	{
		histenable = enable;
	}

	public void setGridEnable(boolean enable)
	{
		gridenable = enable;
	}

	public void setEventEnable(boolean enable)
	{
		eventenable = enable;
	}

	public void setLabelEnable(boolean enable)
	{
		labelenable = enable;
	}

	public void setTPenable(boolean enable)
	{
		tpenable = enable;
	}

	public void setData(DataContent data)
	{
		this.data = data;
	}

	private boolean hasData()
	{
		return data != null && data.anzdata > 0;
	}

	private boolean showTP()
	{
		return tpenable && hasData() && data.tpvalid;
	}

	public void setAutoRangeX()
	{
		xmin = hasData() ? data.x[0] : 0;
		xmax = hasData() ? data.x[data.anzdata - 1] : 1;
		// One record, or equal first and last times, widens the span to one minute so the x scale
		// never has zero width.
		if (xmax <= xmin)
			xmax = xmin + MINUTE;
	}

	public void setAutoGridX()
	{
		double span = xmax - xmin;
		if (!timex)
		{
			xstep = nicestep(span);
			return;
		}
		// Fallback for spans that would need more than 10 lines even with a 7-day step: a round
		// number of days, e.g. a 90-day span gives nicestep(90) = 10 days.
		xstep = nicestep(span / DAY) * DAY;
		for (long step : TIMESTEPS)
		{
			// Takes the smallest step with at most 10 intervals, e.g. a 3-hour span needs 36 lines
			// at 5 minutes and 12 at 15 minutes, so 30 minutes (6 intervals) is chosen.
			if (span / step <= 10)
			{
				xstep = step;
				break;
			}
		}
	}

	/** Runde Schrittweite (1, 2 oder 5 * 10^n) für höchstens etwa 10 Linien */
	static double nicestep(double span)
	{
		// The negated test also catches NaN. Example: span 9.5 gives raw 0.95, p 0.1 and m 9.5, so
		// the step is 1; span 23 gives raw 2.3, so the step is 5.
		if (!(span > 0))
			return 1;
		double raw = span / 10;
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double m = raw / p;
		return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10) * p;
	}

	private void autoRange(int axis)
	{
		double lo = 0, hi = 0;
		if (hasData())
		{
			lo = (axis == 0) ? data.y1min : (axis == 1) ? data.y2min : data.y3min;
			hi = (axis == 0) ? data.y1max : (axis == 1) ? data.y2max : data.y3max;
			// The dew point can lie below the temperature minimum, so axis 0 is widened to include
			// it; NaN dew points are skipped.
			if (axis == 0 && showTP())
			{
				for (int i = 0; i < data.anzdata; i++)
				{
					if (!Float.isNaN(data.tp[i]))
					{
						lo = Math.min(lo, data.tp[i]);
						hi = Math.max(hi, data.tp[i]);
					}
				}
			}
		}
		// A constant signal or no data gets a span of 2, e.g. 20..20 becomes 19..21, so py() never
		// divides by zero.
		if (hi <= lo)
		{
			lo -= 1;
			hi += 1;
		}
		ymin[axis] = lo;
		ymax[axis] = hi;
		yauto[axis] = true;
	}

	/** Feste Skala; ist max nicht größer als min, wird automatisch skaliert */
	private void fixRange(int axis, float min, float max)
	{
		// The stored default of 0 for both min and max also lands here and falls back to the
		// automatic range.
		if (max <= min)
		{
			autoRange(axis);
			return;
		}
		ymin[axis] = min;
		ymax[axis] = max;
		yauto[axis] = false;
	}

	/** Schrittweite; 0 oder weniger ergibt eine automatische. Eine automatische Skala wird auf den Schritt gerundet */
	private void grid(int axis, double step)
	{
		// Example: automatic range 17.3..26.8 with step 0 takes nicestep(9.5) = 1 and widens to
		// 17..27; a fixed range keeps its bounds even if they are not multiples of the step.
		ystep[axis] = (step > 0) ? step : nicestep(ymax[axis] - ymin[axis]);
		if (yauto[axis])
		{
			ymin[axis] = Math.floor(ymin[axis] / ystep[axis]) * ystep[axis];
			ymax[axis] = Math.ceil(ymax[axis] / ystep[axis]) * ystep[axis];
		}
	}

	public void setYRange(float min, float max)
	{
		fixRange(0, min, max);
	}

	public void setAutoRangeY()
	{
		autoRange(0);
	}

	public void setY2Range(float min, float max)
	{
		fixRange(1, min, max);
	}

	public void setAutoRangeY2()
	{
		autoRange(1);
	}

	public void setY3Range(float min, float max)
	{
		fixRange(2, min, max);
	}

	public void setAutoRangeY3()
	{
		autoRange(2);
	}

	public void setYGrid(float step)
	{
		grid(0, step);
	}

	public void setAutoGridY()
	{
		grid(0, 0);
	}

	public void setY2Grid(float step)
	{
		grid(1, step);
	}

	public void setAutoGridY2()
	{
		grid(1, 0);
	}

	public void setY3Grid(float step)
	{
		grid(2, step);
	}

	public void setAutoGridY3()
	{
		grid(2, 0);
	}

	private float px(double t)
	{
		// Linear map from a time to pixels, xmin at left and xmax at right.
		return (float) (left + (t - xmin) / (xmax - xmin) * (right - left));
	}

	private float py(double v, int axis)
	{
		// Screen y grows downward, so ymin lands on bottom and ymax on top.
		return (float) (bottom - (v - ymin[axis]) / (ymax[axis] - ymin[axis]) * (bottom - top));
	}

	private static String format(double v, double step)
	{
		// Decimals follow the step: 0.5 gives 1 and 0.01 gives 2; the 1e-9 stops a result slightly
		// above 1 for step 0.1 from rounding up to 2 digits.
		int digits = (step >= 1) ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);
		return String.format(Locale.US, "%." + digits + "f", v);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		boolean y3 = hasData() && data.y3enabled;
		left = 4 * textsize;
		// A third axis needs room for a second column of labels, so 7 text heights are reserved on
		// the right instead of 3.5; the bottom margin holds two label lines.
		right = getWidth() - (y3 ? 7 : 3.5f) * textsize;
		top = textsize;
		bottom = getHeight() - 2.8f * textsize;

		canvas.drawColor(Color.WHITE);
		paint.setTextSize(textsize);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawRect(left, top, right, bottom, paint); //Achsen
		paint.setStyle(Paint.Style.FILL);
		// Without records only the frame and a centred message are drawn.
		if (!hasData())
		{
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(getResources().getString(R.string.message_nodata), (left + right) / 2, (top + bottom) / 2, paint);
			return;
		}

		drawXAxis(canvas);
		drawYAxis(canvas, 0, Paint.Align.RIGHT, left - textsize / 4);
		drawYAxis(canvas, 1, Paint.Align.LEFT, right + textsize / 4);
		if (y3)
			drawYAxis(canvas, 2, Paint.Align.LEFT, right + 3.5f * textsize);

		// save/restore limits the clip to the curves, so the legend and labels drawn later are not
		// cut off.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		if (eventenable)
		{
			paint.setColor(COLOR_EVENT);
			for (int i = 0; i < data.anzdata; i++)
				if (data.event[i])
					canvas.drawLine(px(data.x[i]), top, px(data.x[i]), bottom, paint);
		}
		if (histenable)
		{
			drawHistogram(canvas, data.y1, 0);
			drawHistogram(canvas, data.y2, 1);
		}
		drawCurve(canvas, data.y1, 0, COLORS[0]);
		drawCurve(canvas, data.y2, 1, COLORS[1]);
		if (y3)
			drawCurve(canvas, data.y3, 2, COLORS[2]);
		if (showTP())
			drawCurve(canvas, data.tp, 0, COLOR_TP);
		canvas.restore();

		if (labelenable)
		{
			paint.setTextAlign(Paint.Align.LEFT);
			float y = top + 1.2f * textsize;
			y = drawLabel(canvas, "T [°C]", COLORS[0], y);
			y = drawLabel(canvas, "RH [%]", COLORS[1], y);
			if (y3)
				y = drawLabel(canvas, data.y3water ? "H2O [g/m³]" : "p [hPa]", COLORS[2], y);
			if (showTP())
				drawLabel(canvas, "TP [°C]", COLOR_TP, y);
		}
	}

	private float drawLabel(Canvas canvas, String text, int color, float y)
	{
		paint.setColor(color);
		canvas.drawText(text, left + textsize / 2, y, paint);
		return y + 1.2f * textsize;
	}

	private void drawXAxis(Canvas canvas)
	{
		SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
		// In time mode ticks are aligned in local time: the zone offset at xmin is added before
		// rounding up to a multiple of xstep and subtracted again, so a 6-hour step falls on local
		// 00:00, 06:00 and so on.
		double offset = timex ? TimeZone.getDefault().getOffset((long) xmin) : 0;
		double lastlabel = -Double.MAX_VALUE;
		paint.setTextAlign(Paint.Align.CENTER);
		for (double t = Math.ceil((xmin + offset) / xstep) * xstep - offset; t <= xmax; t += xstep)
		{
			float x = px(t);
			if (gridenable)
			{
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			String line1 = timex ? day.format((long) t) : format(t, xstep);
			String line2 = timex ? time.format((long) t) : "";
			float width = paint.measureText(line1 + "  ");
			// A label is skipped when it would start closer than its own width plus two spaces to
			// the last drawn label; its grid line is still drawn.
			if (x - lastlabel < width) //Beschriftungen überlappen nicht
				continue;
			lastlabel = x;
			paint.setColor(Color.BLACK);
			canvas.drawText(line1, x, bottom + 1.2f * textsize, paint);
			canvas.drawText(line2, x, bottom + 2.4f * textsize, paint);
		}
	}

	private void drawYAxis(Canvas canvas, int axis, Paint.Align align, float x)
	{
		paint.setTextAlign(align);
		// The 1e-9 and 1e-6 tolerances keep ticks that lie exactly on ymin or ymax despite
		// rounding error in the division and the repeated additions.
		for (double v = Math.ceil(ymin[axis] / ystep[axis] - 1e-9) * ystep[axis]; v <= ymax[axis] + ystep[axis] * 1e-6; v += ystep[axis])
		{
			float y = py(v, axis);
			// Horizontal grid lines follow axis 0 only, so the other axes' ticks may not meet a
			// line.
			if (gridenable && axis == 0)
			{
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(COLORS[axis]);
			canvas.drawText(format(v, ystep[axis]), x, y + textsize / 3, paint);
		}
	}

	/** Histogramm: Anzahl der Werte je Gitterintervall als Balken vom rechten Rand */
	private void drawHistogram(Canvas canvas, float[] y, int axis)
	{
		// One bin per grid interval and at least one, e.g. 17..27 with step 1 gives 10 bins.
		int nbins = Math.max(1, (int) Math.ceil((ymax[axis] - ymin[axis]) / ystep[axis] - 1e-9));
		int[] count = new int[nbins];
		// Starting at 1 keeps the bar length division defined when no value falls into any bin.
		int maxcount = 1;
		for (int i = 0; i < data.anzdata; i++)
		{
			int bin = (int) Math.floor((y[i] - ymin[axis]) / ystep[axis]);
			// Values outside the axis range, e.g. outside a fixed scale, are not counted.
			if (bin >= 0 && bin < nbins)
				maxcount = Math.max(maxcount, ++count[bin]);
		}
		paint.setColor(COLORS[axis]);
		// setAlpha comes after setColor, which takes the alpha from the colour; it is set back to
		// opaque for the curves drawn next.
		paint.setAlpha(80);
		for (int b = 0; b < nbins; b++)
		{
			// The fullest bin reaches a quarter of the plot width in from the right edge.
			float len = (right - left) / 4 * count[b] / maxcount;
			canvas.drawRect(right - len, py(ymin[axis] + (b + 1) * ystep[axis], axis), right,
					py(ymin[axis] + b * ystep[axis], axis), paint);
		}
		paint.setAlpha(255);
	}

	private void drawCurve(Canvas canvas, float[] y, int axis, int color)
	{
		Path path = new Path();
		boolean pen = false;
		for (int i = 0; i < data.anzdata; i++)
		{
			// NaN lifts the pen, so missing pressure values leave a gap instead of joining their
			// neighbours.
			if (Float.isNaN(y[i]))
			{
				pen = false;
				continue;
			}
			if (pen)
				path.lineTo(px(data.x[i]), py(y[i], axis));
			else
				path.moveTo(px(data.x[i]), py(y[i], axis));
			pen = true;
		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawPath(path, paint);
		// Restores the width and fill style that the text drawing expects.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
	}
}
