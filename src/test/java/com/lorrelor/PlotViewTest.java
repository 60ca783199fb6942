/*
 * Tests PlotView's axis scaling on a two-record series built by plotOf: temperatures tmin and
 * tmax, constant humidity of 50, and times from 0 to the given minutes, analyzed and set as the
 * plot's data with a time x axis. The tests cover automatic ranges rounded out to a step, fixed
 * ranges and steps that fall back when invalid, and the dew point widening the temperature axis.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlotViewTest
{
	private static PlotView plotOf(float tmin, float tmax, long minutes)
	{
		DataContent data = new DataContent(2);
		// minutes is a long, so the product stays in long arithmetic.
		data.x[1] = minutes * 60000;
		data.y1[0] = tmin;
		data.y1[1] = tmax;
		data.y2[0] = data.y2[1] = 50;
		data.anzdata = 2;
		data.analyze();
		PlotView plot = new PlotView(RuntimeEnvironment.getApplication(), null);
		plot.setTimeX(true);
		plot.setData(data);
		return plot;
	}

	/**
	 * Axis 0 is temperature (y1) and axis 1 is humidity (y2).
	 */
	private static void assertAxis(PlotView plot, int axis, double min, double max, double step)
	{
		assertEquals(min, plot.ymin[axis], 1e-9);
		assertEquals(max, plot.ymax[axis], 1e-9);
		assertEquals(step, plot.ystep[axis], 1e-9);
	}

	@Test
	public void autoRangeIsRoundedOutToARoundStep()
	{
		// With a range of 20.3 to 27.9, the automatic range rounds out to whole steps of 1, giving
		// 20 and 28.
		PlotView plot = plotOf(20.3f, 27.9f, 180);
		plot.setAutoRangeY();
		plot.setAutoGridY();
		assertAxis(plot, 0, 20, 28, 1);
		plot.setAutoRangeY2(); // constant humidity: widened around its value
		plot.setAutoGridY2();
		assertAxis(plot, 1, 49, 51, 0.2);
		plot.setAutoRangeX();
		plot.setAutoGridX();
		assertEquals(30 * 60000, plot.xstep, 0); // 3 hours in round half hours
	}

	@Test
	public void fixedRangeAndStepFallBackToAutoWhenInvalid()
	{
		PlotView plot = plotOf(20.3f, 27.9f, 180);
		plot.setYRange(10, 30);
		plot.setYGrid(5);
		assertAxis(plot, 0, 10, 30, 5);
		plot.setYRange(10, 30);
		plot.setYGrid(0); // stepscale left at 0: automatic step, the range stays
		// Over the fixed range of 10 to 30, the automatic step is 2.
		assertAxis(plot, 0, 10, 30, 2);
		plot.setYRange(30, 30); // max not above min: automatic range
		plot.setYGrid(5);
		// With a step of 5, the automatic range rounds 20.3 down to 20 and 27.9 up to 30.
		assertAxis(plot, 0, 20, 30, 5);
	}

	@Test
	public void dewPointWidensTheTemperatureAxisOnlyWhenShown()
	{
		PlotView plot = plotOf(20, 25, 10);
		DataContent data = plot.data;
		data.tpwater(); // dew points near 9.3 °C
		plot.setAutoRangeY();
		plot.setAutoGridY();
		assertAxis(plot, 0, 20, 25, 0.5);
		plot.setTPenable(true);
		plot.setAutoRangeY();
		plot.setAutoGridY();
		// Once shown, the dew point of about 9.3 pulls the minimum down. Rounding out to steps of
		// 2 gives 8 at the bottom and 26 at the top, from 25.
		assertAxis(plot, 0, 8, 26, 2);
	}
}
