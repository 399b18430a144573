/*
 * Builds JFreeChart charts from chart XML, which ChartXMLReader parses, and renders them to
 * temporary PNG files for servlet responses. getChart resolves the chart type and calls
 * generateChart, which builds a dataset suited to the chart type and the X data type and creates
 * the chart through ChartFactory. It then applies the shared style constants and per-series
 * colours through helpers that branch on CategoryPlot versus XYPlot. For date or time X data,
 * generateChart temporarily replaces the JVM default Locale and restores it in a finally block.
 * sendAndDeleteChart streams a rendered file and then removes it.
 */
package com.branerix.gwtui.server.chart;

import com.branerix.gwtui.server.util.FileUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.UnitType;

/**
 *
 * Class that generates the chart based on the chart XML
 *
 */
public class ChartGenerator {

	  /**
	   * Style constants shared by the apply* helpers below, so that every chart type uses the same
	   * fonts, paints, strokes and insets.
	   */
	  public static final Font DEFAULT_AXIS_LABEL_FONT =
	            new Font("SansSerif", Font.BOLD, 10);

	  public static final Paint DEFAULT_AXIS_LABEL_PAINT = new Color(51, 102, 153);
	  public static final RectangleInsets DEFAULT_AXIS_LABEL_INSETS = new RectangleInsets(3, 3, 3, 3);
	  public static final Font DEFAULT_TICK_LABEL_FONT =
	            new Font("SansSerif", Font.PLAIN, 10);
	  public static final Paint DEFAULT_TICK_LABEL_PAINT = Color.black;
	  public static final RectangleInsets DEFAULT_TICK_LABEL_INSETS = new RectangleInsets(2, 2, 2, 2);
	  public static final Stroke DEFAULT_TICK_STROKE = new BasicStroke(1.0f);
	  public static final Paint DEFAULT_TICK_PAINT = new Color(51, 102, 153);
	  /**
	   * The dashes have zero length and round caps, so grid lines are drawn as dots spaced two
	   * units apart.
	   */
	  public static final Stroke DEFAULT_GRID_LINE_STROKE = new BasicStroke(1.0f,
	            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
	            new float[]{0.0f, 2.0f, 0.0f, 2.0f}, 0.0f);
	  public static final RectangleInsets DEFAULT_PLOT_INSETS = new RectangleInsets(2, 2, 2, 10);
	  public static final RectangleInsets DEFAULT_PIE_PLOT_INSETS = new RectangleInsets(2, 2, 2, 2);
	  public static final Stroke DEFAULT_LINE_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
	  /**
	   * Fallback palette for getSeriesPaint when the reader supplies no colours; series indices
	   * wrap modulo its ten entries.
	   */
	  private static final Paint[] DEFAULT_DARK_COLORS =
	        {
	            new Color(153, 51, 51),
	            new Color(102, 153, 102),
	            new Color(153, 102, 153),
	            new Color(51, 102, 153),
	            new Color(51, 51, 153),
	            new Color(153, 153, 51),
	            new Color(255, 51, 51),
	            new Color(153, 153, 255),
	            new Color(255, 204, 51),
	            new Color(92, 129, 170)
	        };
	  public static final double DEFAULT_3D_EFFECT = 10;



    /**
     * generateChart maps each constant to a dataset builder and a ChartFactory call; getChart
     * matches names after upper-casing them.
     */
    public enum ChartType { PIE, BAR, HORIZONTALBAR, STACKEDBAR, AREA, LINE, LINESTAIR, LINESCATTER, LINESPLINE, SPLINE, XY }
    public enum DataType { DATE, STRING, LONG, TIME, DOUBLE }
    /**
     * Filters series by their show-as-line flag: NORMAL keeps unflagged series, LINE keeps only
     * flagged ones, ALL keeps every series.
     */
    public enum SeriesType { NORMAL, LINE, ALL }

    /**
     * Matches type case-insensitively against the constants of one of the three enums; for
     * example, ChartType.class with "line" gives true. Any other class gives false, and type must
     * not be null for the three enums.
     */
    public static boolean enumContains (Class<?> clazz, final String type) {
      if ( clazz.equals(ChartType.class) ) {
        for (ChartType val : ChartType.values()) {
          if ( val.toString().toUpperCase().equals(type.toUpperCase()) ) {
            return true;
          }
        }
      }

      if ( clazz.equals(SeriesType.class) ) {
          for ( SeriesType val : SeriesType.values()) {
            if ( val.toString().toUpperCase().equals(type.toUpperCase()) ) {
              return true;
            }
          }
        }

      if ( clazz.equals(DataType.class) ) {
          for ( DataType val : DataType.values()) {
            if ( val.toString().toUpperCase().equals(type.toUpperCase()) ) {
              return true;
            }
          }
        }
      return false;
    }

    /**
     * Bar renderer whose 3D depth is fixed at 10 in both directions, whatever offsets are set on
     * it.
     */
    static class CustomBarRenderer3D extends BarRenderer3D {

      private static final long serialVersionUID = -7806678298594668020L;

      public double getXOffset () {
        return 10;
      }

      public double getYOffset() {
        return 10;
      }

      public CustomBarRenderer3D() {}
    }


    /**
     * Streams the PNG to the response and then deletes the file, ignoring any failure to delete;
     * if sending throws, the exception propagates before the delete line is reached.
     */
    public static void sendAndDeleteChart (File chart, HttpServletResponse aResponse) throws IOException {
      ServletUtilities.sendTempFile(chart, aResponse);
      FileUtils.deleteQuietly(chart);
    }

    /**
     * The caller's a_type overrides the type in the XML. An unknown name makes valueOf throw
     * IllegalArgumentException. When a_out has at least one slot, slot 0 receives the rendering
     * info, whose entity collection is filled while the PNG is saved. The caller owns the returned
     * file, for example passing it to sendAndDeleteChart.
     */
    public static File getChart(String chartXML, String a_type,  int a_width, int a_height, Object[] a_out, Locale locale, boolean inBiDiMode) throws IOException {

        JFreeChart chart = generateChart(chartXML, ChartType.valueOf ( a_type.toUpperCase() ), locale, inBiDiMode);
        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        if (a_out != null && a_out.length > 0)
        {
          a_out[0] = info;
        }
        File file = FileUtil.createTempFile("chart-", "png");
        ChartUtilities.saveChartAsPNG(file, chart, a_width, a_height, info);
        return file;
    }

    /**
     * Returns a fully styled chart. When a_type is null, the type stated in the XML is used. It is
     * synchronized because it changes the process-wide default Locale, although this only
     * serialises callers that go through this method.
     */
    public static synchronized JFreeChart generateChart(String a_chartXML, ChartType a_type, Locale locale, boolean inBiDiMode) throws IOException {
      // load the chart data
      final Color bgColor = getBgColor();

      ChartXMLReader reader = new ChartXMLReader(a_chartXML, locale, inBiDiMode);

      // get the chart type. If it was overridden by user, use the override one
      ChartType type = a_type == null ? reader.getType() : a_type;

      JFreeChart chart = null;

      Locale currentDefaultLocale = null;

      // Date axes and the Second periods built in createTimeSeriesDataset read
      // Locale.getDefault(), so the reader's locale is made the default while the chart is built;
      // currentDefaultLocale stays null unless this swap happens.
      if ( reader.getXTypeIsDateOrTime() ) {
        currentDefaultLocale = Locale.getDefault();
        Locale.setDefault(reader.getLocale());
      }
      try {


      switch (type) {
          // A pie chart uses only the first series: each point's label becomes a slice key and its
          // value becomes the slice size.
          case PIE: {
              PieDataset dataset = createPieDataset(reader);

              chart = ChartFactory.createPieChart(reader.getTitle(), dataset, false, false, false);
              PiePlot piePlot = (PiePlot) chart.getPlot();
              piePlot.setLabelLinksVisible(false);
              piePlot.setInsets(DEFAULT_PIE_PLOT_INSETS);
              piePlot.setOutlineStroke(new BasicStroke(0));
              piePlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
              piePlot.setLabelFont(DEFAULT_TICK_LABEL_FONT);
              piePlot.setLabelPaint(DEFAULT_TICK_LABEL_PAINT);
              piePlot.setLabelBackgroundPaint(bgColor);
              piePlot.setLabelOutlinePaint(bgColor);
              piePlot.setLabelShadowPaint(bgColor);
              // Zero offsets remove the slice shadow; the label paints equal the transparent
              // background, so labels have no visible box.
              piePlot.setShadowXOffset(0);
              piePlot.setShadowYOffset(0);

              // Apply the colors to the dataset
              for (int i = 0; i < dataset.getItemCount(); i++)
              {
                // Slice colours follow the order of dataset keys, so the first slice gets palette
                // entry 0.
                piePlot.setSectionPaint(dataset.getKey(i), getSeriesPaint(reader,i));
              }

              break;
          }

          case BAR:
          case HORIZONTALBAR: {
              // Only series that are not flagged as lines become bars; flagged series are overlaid
              // below as separate datasets.
              org.jfree.data.category.CategoryDataset barData = createCategoryDataset(reader, SeriesType.NORMAL);

              chart = ChartFactory.createBarChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
                                                  barData, type == ChartType.HORIZONTALBAR ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL, true, false, false);

              CategoryPlot categoryPlot = (CategoryPlot) chart.getPlot();
              BarRenderer barRenderer = (BarRenderer) categoryPlot.getRenderer();
              barRenderer.setBarPainter(new StandardBarPainter());
              barRenderer.setShadowVisible(false);

              // Overlay Line series data
              final CategoryDataset[] lineData = createCategoryDatasetArray(reader, SeriesType.LINE);
              for (int i = 0; i < lineData.length; i++)
              {
                // Line datasets go after the bar rows. For example, with two bar series the first
                // line uses dataset and renderer index 2 and palette colour 2. If there are no bar
                // series, the first line replaces the bar dataset and renderer at index 0.
                int seriesIndex = i + barData.getRowCount();

                // Lines are drawn without point shapes; each overlay dataset holds one series, so
                // one paint and stroke per renderer is enough.
                AbstractCategoryItemRenderer itemRenderer = new LineAndShapeRenderer(true, false);
                categoryPlot.setDataset(seriesIndex, lineData[i]);
                itemRenderer.setPaint(getSeriesPaint(reader, seriesIndex));
                itemRenderer.setStroke(DEFAULT_LINE_STROKE);
                categoryPlot.setRenderer(seriesIndex, itemRenderer);
              }

              // Colours the primary renderer's series by row index; the overlay renderers were
              // already coloured above.
              applySeriesPaint(reader, categoryPlot);

              // FORWARD draws dataset 0, the bars, first, so the overlaid lines appear on top of
              // them.
              categoryPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);


              // Rotate the category labels
              CategoryAxis domainAxis = categoryPlot.getDomainAxis();
              domainAxis.setMaximumCategoryLabelWidthRatio(1);
              applyDefaultAxisStyle(domainAxis);
              // Vertical bar charts rotate category labels by 90 degrees so that long labels fit;
              // horizontal charts keep them upright.
              domainAxis.setCategoryLabelPositions(type == ChartType.HORIZONTALBAR ? CategoryLabelPositions.STANDARD : CategoryLabelPositions.UP_90);
              applyDefaultAxisStyle(categoryPlot.getRangeAxis());

              applyDefaultPlotStyle(categoryPlot);
              break;
          }

          case STACKEDBAR: {
            // Stacks every series, including those flagged as lines.
            Dataset data = createCategoryDataset(reader);

            chart =
                ChartFactory.createStackedBarChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
                                                   (CategoryDataset) data, PlotOrientation.VERTICAL, true, false,
                                                   false);

            CategoryPlot categoryPlot = (CategoryPlot) chart.getPlot();

            BarRenderer barRenderer = (BarRenderer) categoryPlot.getRenderer();
            barRenderer.setBarPainter(new StandardBarPainter());
            barRenderer.setShadowVisible(false); // get rid of the drop shadow
            applySeriesPaint(reader, categoryPlot);

            CategoryAxis domainAxis = categoryPlot.getDomainAxis();
            applyDefaultAxisStyle(domainAxis);
            domainAxis.setMaximumCategoryLabelWidthRatio(1);
            domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

            applyDefaultAxisStyle(categoryPlot.getRangeAxis());
            applyDefaultPlotStyle(categoryPlot);
            break;
          }

          case LINE:
          case LINESTAIR:
          case LINESCATTER:
          case LINESPLINE:
          case SPLINE:
          case XY:
        	  // Date or time X values give a time series dataset, string X values give a category
        	  // dataset, and anything else gives a numeric XY dataset. Of these chart types, only
        	  // LINESTAIR changes the data, by adding stair points.
        	  Object o = reader.getXTypeIsDateOrTime() ? createTimeSeriesDataset(reader, type == ChartType.LINESTAIR) :
            			  		reader.getXType() == DataType.STRING ? createCategoryDataset(reader) :
            			  			createXYSeriesDataset(reader, type == ChartType.LINESTAIR);
        	  // A category dataset needs a category line chart; both the time series and XY
        	  // collections are XYDatasets and get an XY line chart.
        	  chart = o instanceof CategoryDataset ? ChartFactory.createLineChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
        				  (CategoryDataset) o, PlotOrientation.VERTICAL, true, false, false) :
              	  ChartFactory.createXYLineChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
        				  (XYDataset) o, PlotOrientation.VERTICAL, true, false, false);

           	  applyChartTheme(reader, chart.getPlot());
              break;

          case AREA:
        	  // Date or time X values give an XY area chart; any other X type, numbers included,
        	  // is plotted as category labels.
        	  Object o2 = reader.getXTypeIsDateOrTime() ? createTimeSeriesDataset(reader, false) : createCategoryDataset(reader);
        	  chart = reader.getXTypeIsDateOrTime() ? ChartFactory.createXYAreaChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
       				  (XYDataset) o2, PlotOrientation.VERTICAL, true, false, false) :
            	  ChartFactory.createAreaChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(),
       				  (CategoryDataset) o2, PlotOrientation.VERTICAL, true, false, false);

        	  applyChartTheme(reader, chart.getPlot());
              break;

      }


      if (chart == null)
        return chart;

      // Only when a legend exists; pie charts are created without one.
      if (chart.getLegend() != null)
        applyLegendStyle(chart.getLegend(), bgColor);

      Plot plot = chart.getPlot();
      // The background colour is fully transparent, so the PNG shows whatever lies behind the
      // image.
      plot.setBackgroundPaint(bgColor);
      chart.setBackgroundPaint(bgColor);

      // Make the title smaller
      TextTitle title = new TextTitle(reader.getTitle(), DEFAULT_TICK_LABEL_FONT);
      title.setPadding(new RectangleInsets(UnitType.RELATIVE, 0, 0, 0, 0));
      chart.setTitle(title);
      if (reader.getSubtitle() != null) {
          // The subtitle text is trimmed and drawn in a 12-point plain font.
          TextTitle subTitle = new TextTitle(reader.getSubtitle().trim(), new Font("SansSerif", Font.PLAIN, 12));
          subTitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0, 0, 0, 0));

          chart.addSubtitle(subTitle);
      }
      } finally {
      // The condition is checked again here; this relies on the reader returning the same answer
      // as before the swap.
      if ( reader.getXTypeIsDateOrTime() ) {
        Locale.setDefault( currentDefaultLocale );
      }
      }

      return chart;
  }

   /**
    * Style the plot
    */

  private static void applyChartTheme(ChartXMLReader reader, Plot plot) {

      // The date axis is installed before the axis styling so that the new DateAxis also receives
      // the default style. Any plot that is not a CategoryPlot is cast to XYPlot.
      applySeriesPaint(reader, plot);

      setDateAxis(reader, plot);

      applyDefaultAxisStyle(plot instanceof CategoryPlot ? ((CategoryPlot) plot).getDomainAxis() : ((XYPlot)plot).getDomainAxis());
      applyDefaultAxisStyle(plot instanceof CategoryPlot ? ((CategoryPlot) plot).getRangeAxis() : ((XYPlot)plot).getRangeAxis());
      applyDefaultPlotStyle(plot);


  }

  /**
   * Swaps in a DateAxis so that millisecond X values appear as dates. The XYPlot cast holds
   * because date or time data always produces an XY chart in generateChart.
   */
  private static void setDateAxis(ChartXMLReader reader, Plot plot) {
		if ( reader.getXTypeIsDateOrTime() ) {
			DateAxis dateaxis = new DateAxis(reader.getXTitle() );
			dateaxis.setAutoTickUnitSelection(true);
			((XYPlot)plot).setDomainAxis(dateaxis);
		}
  }

  private static void applySeriesPaint(ChartXMLReader reader, Plot plot) {
      // The count comes from the reader rather than the plot, so it covers every series index a
      // dataset built here can hold. Only the primary renderer, index 0, is coloured.
      int seriesCount = reader.getSeriesSize();
      for (int i = 0; i < seriesCount; i++)
      {
        if ( plot instanceof CategoryPlot )
          ((CategoryPlot)plot).getRenderer().setSeriesPaint(i, getSeriesPaint(reader, i));
        if ( plot instanceof XYPlot)
        	((XYPlot)plot).getRenderer().setSeriesPaint(i, getSeriesPaint(reader, i));
      }
  }

  /**
   * Gives label and tick fonts, paints, insets and tick marks from the shared constants to any
   * axis, whether category, value or date.
   */
  private static void applyDefaultAxisStyle(Axis axis) {
	  axis.setLabelFont(DEFAULT_AXIS_LABEL_FONT);
	  axis.setLabelPaint(DEFAULT_AXIS_LABEL_PAINT);
	  axis.setLabelInsets(DEFAULT_AXIS_LABEL_INSETS);
	  axis.setTickLabelFont(DEFAULT_TICK_LABEL_FONT);
	  axis.setTickLabelPaint(DEFAULT_TICK_LABEL_PAINT);
	  axis.setTickLabelInsets(DEFAULT_TICK_LABEL_INSETS);
	  axis.setTickMarkPaint(DEFAULT_TICK_PAINT);
	  axis.setTickMarkStroke(DEFAULT_TICK_STROKE);
  }


  @SuppressWarnings("deprecation")
  private static void applyDefaultPlotStyle(Plot plot) {
      // Keeps series fully opaque.
      plot.setForegroundAlpha(1f);

      if ( plot instanceof XYPlot ) {
    	  XYPlot xyPlot = (XYPlot) plot;
          // Keeps the value axis on the left of vertical charts.
          xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
          xyPlot.setRangeGridlinePaint(DEFAULT_TICK_PAINT);
          xyPlot.setRangeGridlineStroke(DEFAULT_GRID_LINE_STROKE);
          xyPlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
          xyPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
          // Sets a 2-pixel round-capped line for all series at once through the renderer-wide
          // setter, which is deprecated and explains the suppression above.
          xyPlot.getRenderer().setStroke(DEFAULT_LINE_STROKE);
      }

      if ( plot instanceof CategoryPlot ) {
          CategoryPlot catPlot = (CategoryPlot) plot;
          catPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
          catPlot.setRangeGridlinePaint(DEFAULT_TICK_PAINT);
          catPlot.setRangeGridlineStroke(DEFAULT_GRID_LINE_STROKE);
          catPlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
          catPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
          catPlot.getRenderer().setStroke(DEFAULT_LINE_STROKE);
          CategoryItemRenderer categoryitemrenderer = catPlot.getRenderer();
          // Leaves a gap of 10 percent of the category width between the bars within one category.
          if (catPlot.getRenderer() instanceof BarRenderer)
          {
            ((BarRenderer) categoryitemrenderer).setItemMargin(0.1D);
          }
        }
  }

  private static Color getBgColor() {
    // White with alpha 0, meaning fully transparent; a new instance is made on each call.
    return new Color(255, 255, 255, 0);
  }

  private static void applyLegendStyle(LegendTitle legend, Color a_bgPaint) {

    legend.setItemFont(DEFAULT_TICK_LABEL_FONT);
    legend.setItemPaint(DEFAULT_TICK_LABEL_PAINT);
    legend.setPadding(0, 0, 0, 0);

    legend.setBackgroundPaint(a_bgPaint);
  }

  /**
   * Includes every series regardless of its line flag.
   */
  private static Dataset createCategoryDataset(ChartXMLReader reader) {
      return createCategoryDataset(reader, SeriesType.ALL);
  }


  /**
   * Builds one row per selected series, with column keys taken from the X labels of the first
   * selected series. Every series is assumed to have as many points as series 0. Duplicate labels
   * are made unique with leading spaces, for example "A","A","A" becomes "A"," A","  A", because
   * the dataset keys columns by label.
   */
  private static org.jfree.data.category.CategoryDataset createCategoryDataset(ChartXMLReader reader, SeriesType seriesType) {

      int nSeries = reader.getSeriesSize();
      // The point count comes from series 0 even when series 0 itself is filtered out.
      int nXPoints = reader.getChartData(0).size();

      List<double[]> dataList = new ArrayList<double []> ();

      // Rows for skipped series stay zero and are never added to dataList, so the final row order
      // matches legend.
      double[][] data = new double[nSeries][nXPoints];
      String[] cats = new String[nXPoints];

      List<String> legend = new ArrayList<String>();

      boolean catInitDone = false;

      Hashtable<String, String> uniqueCats = new Hashtable<String, String>();
      for (int i = 0; i < nSeries; i++) {

          if ( !reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.LINE) {
              continue;
          }

          if ( reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.NORMAL) {
              continue;
          }

          legend.add(reader.getChartData(i).m_title);
          for (int x = 0; x < nXPoints; x++) {
              String[] elem = reader.getChartData(i).getData(x);

              if (!catInitDone) {
                String cat = elem[0];
                while (uniqueCats.containsKey(cat)) {
                  cat = " " + cat;
                }
                cats[x] = cat;
                uniqueCats.put(cat, cat);
              }

              // The value must parse as a double, or NumberFormatException is thrown.
              data[i][x] = Double.valueOf(elem[1]);
          }
          // Categories are fixed by the first selected series; later series contribute only
          // values.
          catInitDone = true;

          dataList.add(data[i]);
      }

      final CategoryDataset dataset = DatasetUtilities.createCategoryDataset(
          legend.toArray(new String[0]),
          cats,
          dataList.toArray(new double [0][0]));

      return dataset;

  }

  /**
   * Returns one single-series dataset per selected series, in series order, or an empty array if
   * none match. Each dataset has its own category keys.
   */
  private static org.jfree.data.category.CategoryDataset[] createCategoryDatasetArray(ChartXMLReader reader, SeriesType seriesType) {
    int nSeries = reader.getSeriesSize();
    int nXPoints = reader.getChartData(0).size();

    Hashtable<String, String> uniqueCats = new Hashtable<String, String>();
    List<CategoryDataset> datasetArray = new ArrayList<CategoryDataset>();


    for (int i = 0; i < nSeries; i++) {
      if ( !reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.LINE) {
        continue;
      }

      if ( reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.NORMAL) {
        continue;
      }

      DefaultKeyedValues values = new DefaultKeyedValues();
      // De-duplication restarts for each series, so "A","A" within one series becomes "A"," A",
      // matching createCategoryDataset's labels for that series.
      uniqueCats.clear();

        for (int x = 0; x < nXPoints; x++)
        {
          String[] elem = reader.getChartData(i).getData(x);
          String cat = elem[0];

          while (uniqueCats.containsKey(cat)) {
            cat = " " + cat;
          }

          uniqueCats.put(cat, cat);
          values.addValue(cat, Double.valueOf(elem[1]));
          }

        datasetArray.add(DatasetUtilities.createCategoryDataset(reader.getChartData(i).m_title, values));
    }

    return datasetArray.toArray(new CategoryDataset[datasetArray.size()]);
  }

  /**
   * Date-only X values are placed in UTC, while time values use the JVM default zone. The locale
   * is the default that generateChart set from the reader.
   */
  private static TimeSeriesCollection createTimeSeriesDataset (ChartXMLReader reader, boolean stair) {
	  TimeSeriesCollection dataset = new TimeSeriesCollection();
	  TimeZone timeZone;

	  if ( reader.getXTypeIsDate() ) {
		  timeZone = java.util.TimeZone.getTimeZone("UTC");
	  } else {
		  timeZone = java.util.TimeZone.getDefault();
	  }

	  Locale locale = Locale.getDefault();

	  for (int i = 0; i < reader.getSeriesSize(); i++) {
		  TimeSeries s = new TimeSeries(reader.getChartData(i).m_title);
		  for ( int j = 0; j < reader.getChartData(i).size(); j++) {
			  // For a stair line, the previous value is repeated one second before each point. For
			  // example, (10:00:00, 5) and (10:05:00, 8) gain (10:04:59, 5), which gives a flat
			  // step followed by a rise. Points must therefore be at least two seconds apart,
			  // because TimeSeries rejects a second added twice.
			  if ( stair && j > 0) {
				  // Add in the "stair" version of the dataset if needed
				  String oldValue = reader.getChartData(i).getData(j-1)[1];
				  Date newDate = reader.getChartData(i).getDateOrTime(j);
				  newDate = new Date(newDate.getTime()-1000);
				  s.add(new Second(newDate, timeZone, locale), Double.valueOf(oldValue));
			  }
			  String[] data = reader.getChartData(i).getData(j);
			  Date date = reader.getChartData(i).getDateOrTime(j);
			  // Points are bucketed to one-second periods, so two points within the same second
			  // are rejected as duplicates.
			  s.add(new Second(date, timeZone, locale), Double.valueOf(data[1]));
		  }
		  dataset.addSeries(s);
	  }

	  return dataset;
  }

  /**
   * Both X and Y must parse as doubles.
   */
  private static XYSeriesCollection createXYSeriesDataset (ChartXMLReader reader, boolean stair) {
	  XYSeriesCollection dataset = new XYSeriesCollection();

	  for (int i = 0; i < reader.getSeriesSize(); i++) {
		  XYSeries s = new XYSeries(reader.getChartData(i).m_title);
		  for ( int j = 0; j < reader.getChartData(i).size(); j++) {
			  // The stair point sits 0.00001 before each X value with the previous Y. For example,
			  // (1, 5) and (3, 8) gain (2.99999, 5).
			  if ( stair && j > 0) {
				  // Add in the "stair" version of the dataset if needed
				  String oldValue = reader.getChartData(i).getData(j-1)[1];
				  String[] newData = reader.getChartData(i).getData(j);
				  double newX = Double.valueOf(newData[0]) - 0.00001;
				  double newY = Double.valueOf(oldValue);

				  s.add(newX, newY);
			  }
			  String[] data = reader.getChartData(i).getData(j);
			  double x = Double.valueOf(data[0]);
			  double y = Double.valueOf(data[1]);
			  s.add(x, y);
		  }
		  dataset.addSeries(s);
	  }

	  return dataset;
  }


  /**
   * Only series 0 is used, and setValue replaces an earlier slice with the same label, so the last
   * duplicate label wins.
   */
  private static PieDataset createPieDataset(ChartXMLReader reader) {
      DefaultPieDataset data = new DefaultPieDataset();

      int nXPoints = reader.getChartData(0).size();
      for (int x = 0; x < nXPoints; x++) {
          String[] elem = reader.getChartData(0).getData(x);
          data.setValue(elem[0], Double.valueOf(elem[1]));
      }

      return data;

  }

  /**
   * Indices wrap around the palette. For example, with three reader colours, index 4 gives colour
   * 1. A null or empty reader palette falls back to DEFAULT_DARK_COLORS.
   */
  private static Paint getSeriesPaint(ChartXMLReader a_reader, int seriesIndex)
  {
    Paint[] data = a_reader.getSeriesPaint();

    if (data == null || data.length == 0)
    {
      data = DEFAULT_DARK_COLORS;
    }

    return data[seriesIndex % data.length];
  }
}
