package com.pelnelio.na.ui.timeline;

import com.pelnelio.capture.timeline.ITimelineCache;
import com.pelnelio.capture.timeline.ITimelineListener;
import com.pelnelio.capture.timeline.TimelinePoint;
import com.pelnelio.capture.timeline.TimelinePointType;
import com.pelnelio.core.ui.Menus;
import com.pelnelio.core.util.IntSampler;
import com.pelnelio.java.utils.Time;
import com.pelnelio.na.ui.NaUiActivator;
import com.pelnelio.na.ui.NaUiPreference;
import com.pelnelio.ss.platform.api.rcp.ui.ColorPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The timeline
 * 
 */
public class Timeline extends FigureCanvas implements ControlListener, MouseMoveListener, MouseTrackListener, MouseListener, KeyListener, ITimelineListener {
  // timeline and zoom bounds
  private long startTime=Long.MAX_VALUE, endTime=Long.MIN_VALUE, zoomStartTime=Long.MIN_VALUE, zoomEndTime=Long.MAX_VALUE;

  private final Panel panel;
  private Menu menu;
  private final Label startTimeLabel;
  private final Label endTimeLabel;
  private final Label annotationText;
  private final Label flagText;
  private final Label currentTimeText;
  private final Label draggingTextAbove;
  private final Label draggingTextBelow;

  // color variables
  private Color bg;
  private Color chartFg;
  private Color timeFg;
  private Color annotation;
  private Color intervalCol;
  private Color intervalSelectorCol;
  private Color timelineSamplesCol;
  private Color timelineRateCol;
  private Color textBgCol;

  // figure variables
  private final Polyline annotationLine;
  private final Polyline currentTimeLine; // the current time marker
  private final Polyline draggingArrow;
  private TimelineFlag currentlyEnteredFlag=null; // the timeline point currently entered by the mouse indicator
  private final RectangleFigure interval;
  private final RectangleFigure bottomMarginBox;
  private final Polyline intervalStartLine;
  private final Polyline intervalEndLine;
  private static final int ZOOM_INDICATOR_WIDTH = 1;
  private Polyline zoomIndicatorLeft = null;
  private Polyline zoomIndicatorRight = null;
  private static int MARGIN=1;

  // listener  
  private final ITimelineWidgetListener widgetListener;
  private final ITimelineDragListener dragListener;

  // parent
  private final Composite parent;
  
  // timeline variables
  private long intervalStart=Long.MIN_VALUE, intervalEnd=Long.MAX_VALUE;
  private final List<Sampler> samplers = new ArrayList<Sampler>();
  private final List<TimelineFlag> flags = new ArrayList<TimelineFlag>();
  /**
   * Last pointer x seen; -1 until the first move.
   */
  private int draggingX=-1;
  /**
   * MIN_VALUE means the cursor is not over the timeline. Otherwise zoomIn and zoomOut centre on
   * this time.
   */
  private long annotationTime=Long.MIN_VALUE;
  /**
   * MIN_VALUE means no current time; the marker stays hidden.
   */
  private long time=Long.MIN_VALUE;
  private long duration=0L;
  private long anchorTime=0;

  private Time.Format timeFormat = Time.Format.MICROSECOND_SHORT;
  private long realTimeStart = 0l;
  private boolean showMaxSampleValue=true;
  private boolean showAverageLine=true;
  private boolean showSamples=true;
  private boolean showSamplesAnnotation=true;
  private boolean showTimeAnnotation =true;
  private boolean showStartEndTime=true;
  private final boolean startEndLabelsOpaque=true;

  private final List<TimelinePointType> timelinePointsDisabled = new ArrayList<TimelinePointType>();

  /**
   * Width of the rate window in microseconds; the default is one second.
   */
  private long uSecSampleInterval=1000000;

  /**
   * Measured in pixels of horizontal movement from the press point.
   */
  private static final int DRAG_THRESHOLD=10;

  private boolean mouseDown;
  private int mouseDownX;
  private boolean aDrag;
private final int bottomMargin;

  /** Create a new timeline
   * @param parent
   * @param widgetListener if you want feedback when the user selected a particular interval or point of interest
   * @param dragListener 
   */
  public Timeline(Composite parent,ITimelineWidgetListener widgetListener,ITimelineDragListener dragListener, int bottomMargin) {
    super(parent);
    this.parent = parent;
    this.widgetListener=widgetListener;
    this.dragListener=dragListener;
    this.bottomMargin=bottomMargin;

    // a panel to contain the shapes
    panel = new Panel();
    panel.setLayoutManager(new XYLayout());
    setContents(panel);

    // configure colors
    try {
      super.setFont(NaUiPreference.timeline_font.font());
      bg = NaUiPreference.timeline_bg.color();
      chartFg = NaUiPreference.timeline_chartForeground.color();
      timeFg = NaUiPreference.timeline_timeForeground.color();
      annotation = NaUiPreference.timeline_annotation.color();
      intervalCol = NaUiPreference.timeline_interval.color();
      intervalSelectorCol = NaUiPreference.timeline_intervalSelector.color();
      timelineSamplesCol = NaUiPreference.timeline_samplesColor.color();
      timelineRateCol = NaUiPreference.timeline_rateColor.color();
      textBgCol = NaUiPreference.timeline_textBackground.color();
      uSecSampleInterval = NaUiPreference.timeline_rateMicroseconds.intValue();
    } catch (Exception e) { // fall back onto safe defaults
      super.setFont(parent.getDisplay().getSystemFont());
      bg = ColorPool.DARK_GRAY.color();
      chartFg = ColorPool.GRAY.color();
      timeFg =  ColorPool.WHITE.color();
      annotation = ColorPool.YELLOW.color();
      intervalCol = ColorPool.BLACK.color();
      intervalSelectorCol = ColorPool.RED.color();
      timelineSamplesCol = ColorPool.GREEN.color();
      timelineRateCol = ColorPool.ORANGE.color();
      textBgCol = ColorPool.BLACK.color();
    }
    
    // If the preference store cannot be read, all point types stay enabled.
    try {
      final IPreferenceStore ps = NaUiActivator.instance().getPreferenceStore();
      for (final TimelinePointType tpt : TimelinePointType.values()) {
        boolean disable = ps.getBoolean(tpt.disablePreferenceName());
        if (disable)  timelinePointsDisabled.add(tpt);
      }
    } catch (final Exception e) {
      // noop
    }

    // create all elements
    // the annotation text is the text that indicates the time where the cursor hovers
    annotationText = new Label();
    annotationText.setForegroundColor(annotation);

    // the annotation line keeps track of the selection of time in the x
    annotationLine = new Polyline();
    annotationLine.setForegroundColor(annotation);
    annotationLine.setLineWidth(2);
    annotationLine.setLineStyle(SWT.LINE_DASHDOT);

    // the dragging arrow is the element that is drawn when the user clicks on the timeline and drags to create an interval
    draggingArrow = new Polyline();
    draggingArrow.setForegroundColor(intervalSelectorCol);
    draggingArrow.setLineWidth(2);
    draggingArrow.setVisible(false);

    // the dragging text is the text that appears either above or below the interval, when clicking on the timeline
    draggingTextAbove = new Label();
    draggingTextAbove.setForegroundColor(intervalSelectorCol);
    draggingTextBelow = new Label();
    draggingTextBelow.setForegroundColor(intervalSelectorCol);

    // the flag text is a label that indicates the name of a point of interest in the timeline which is being hovered over
    flagText = new Label();
    flagText.setOpaque(true);
    flagText.setBackgroundColor(textBgCol);
    flagText.setBorder(new LineBorder(1));

    // the current time text is the label that indicates the current time in the timeline, for specific events
    currentTimeText = new Label();
    currentTimeText.setForegroundColor(timeFg);
    
    // the current time line keeps track of the current time in the timeline, for specific events
    currentTimeLine = new Polyline();
    currentTimeLine.setForegroundColor(timeFg);
    currentTimeLine.setLineWidth(2);
    
    // the interval indicates the selection of an interval by the user
    interval = new RectangleFigure();
    interval.setFill(true);
    interval.setForegroundColor(intervalCol);
    interval.setBackgroundColor(intervalCol);

    // the bottom margin box fills the reserved area at the bottom of the timeline
    bottomMarginBox = new RectangleFigure();
    bottomMarginBox.setFill(true);
    bottomMarginBox.setBackgroundColor(textBgCol);

    // the interval start time and the interval end time indicate the start and end of the interval, respectively
    intervalStartLine = new Polyline();
    intervalStartLine.setForegroundColor(intervalSelectorCol);
    intervalStartLine.setLineWidth(1);
    intervalEndLine = new Polyline();
    intervalEndLine.setForegroundColor(intervalSelectorCol);
    intervalEndLine.setLineWidth(1);

    // the zoom indicators indicate that the timeline is zoomed in when visible, and allows a user to move to another time in the
    // zoomed timeline by clicking on the arrows of the indicator
    zoomIndicatorRight = new Polyline();
    zoomIndicatorRight.setForegroundColor(intervalSelectorCol);
    zoomIndicatorRight.setLineWidth(1);
    zoomIndicatorRight.setVisible(false);
    zoomIndicatorRight.addMouseListener(new org.eclipse.draw2d.MouseListener() {
      @Override
      public void mousePressed(MouseEvent me) {
        zoomMove(5);
      }
      @Override
      public void mouseReleased(MouseEvent me) { /* noop */ }
      @Override
      public void mouseDoubleClicked(MouseEvent me) { /* noop */ }
    });
    zoomIndicatorLeft = new Polyline();
    zoomIndicatorLeft.setForegroundColor(intervalSelectorCol);
    zoomIndicatorLeft.setLineWidth(1);
    zoomIndicatorLeft.setVisible(false);
    zoomIndicatorLeft.addMouseListener(new org.eclipse.draw2d.MouseListener() {
      @Override
      public void mousePressed(MouseEvent me) {
        zoomMove(-5);
      }
      @Override
      public void mouseReleased(MouseEvent me) { /* noop */ }
      @Override
      public void mouseDoubleClicked(MouseEvent me) { /* noop */ }
    });

    // the time labels at both the start and end of the timeline allows a user to determine quickly the time scope of the timeline
    startTimeLabel = new Label();
    endTimeLabel = new Label();
    startTimeLabel.setOpaque(startEndLabelsOpaque);
    startTimeLabel.setBackgroundColor(textBgCol);
    endTimeLabel.setOpaque(startEndLabelsOpaque);
    endTimeLabel.setBackgroundColor(textBgCol);

    // create layer order (lowest first)
    panel.add(interval,0); // the interval should be under all others, if it exists
    panel.add(bottomMarginBox); // the margin
    panel.add(startTimeLabel);
    panel.add(endTimeLabel);
    panel.add(intervalStartLine);
    panel.add(intervalEndLine);
    panel.add(annotationLine);
    panel.add(annotationText);
    panel.add(draggingArrow);
    panel.add(draggingTextBelow);
    panel.add(draggingTextAbove);
    panel.add(currentTimeLine); // the current time is drawn above the annotation and dragging figures
    panel.add(currentTimeText);
    panel.add(zoomIndicatorRight);
    panel.add(zoomIndicatorLeft);
    panel.add(flagText);

    // color the text in the foreground
    startTimeLabel.setForegroundColor(chartFg);
    endTimeLabel.setForegroundColor(chartFg);

    // color panel background
    panel.setBackgroundColor(bg);

    // never show scrollbars; moving around while zoomed is done with the arrow indicators
    setScrollBarVisibility(FigureCanvas.NEVER);

    // change the default timeline font
    setFont(getFont());

    // and make sure this is what is intended
    completelyRedraw();

    // add mouse movements listeners
    addMouseTrackListener(this);
    addMouseMoveListener(this);
    addMouseListener(this);

    // redraw when the control is resized
    addControlListener(this);

    // add menu
    setMenu(menu=createMenu());
    
    // add keyboard listener
    addKeyListener(this);
  }

  @Override
  public void setFont(final Font f) {
    super.setFont(f);
    // new font, all labels concerned should have their fonts changed, even when this probably means they need to be resized again...
    annotationText.setFont(f);
    endTimeLabel.setFont(f);
    draggingTextBelow.setFont(f);
    draggingTextAbove.setFont(f);
    flagText.setFont(f);
    currentTimeText.setFont(f);
    startTimeLabel.setFont(f);

    for (final Sampler s : samplers) {
      s.maxLabel().setFont(f);
      s.annotation().setFont(f);
    }
  }
  
  @Override
  public void keyPressed(KeyEvent e) {
    // Keys move the zoom window by 5% of its width or zoom by a factor of two.
    switch (e.character) {
    case '<':
    case ',':
      zoomMove(-5);
      break;
    case '>':
    case '.':
      zoomMove(5);
      break;
    case '-':
    case 'x':
      zoomOut();
      break;      
    case '+':
    case 'z':
      zoomIn();
      break;
    }
  }

  @Override
  public void keyReleased(KeyEvent e) { /* noop */ }

  public void setAnchorTime(final long t) {
    anchorTime=t;
    refreshCurrentTime();
    // Start/end labels are formatted relative to the anchor, so they must be rebuilt too.
    refreshTimeLabels(startTime,endTime);
  }
  
  public void setTimeFormat(Time.Format format) {
    this.timeFormat = format;
    refreshCurrentTime();
    refreshTimeLabels(startTime,endTime);
  }

  public void setRealTimeStart(long t) {
    // Takes effect on the next redraw; nothing is refreshed here.
    this.realTimeStart = t;
  }
  
  /** Format the duration given in microsecond to a string 
   * @param duration a duration in us
   * @return a string
   */
  private String durationFormat(final long duration) {
    return Time.formatMicrosecondDuration(duration);
  }

  /** Format the time given in microsecond to a string (wrt. the anchor time, or as real time)
   * @param t a time in us
   * @return a string
   */
  private String timeFormat(final long t) {
    // In real-time mode the microsecond offset from startTime is divided by 1000 before
    // realTimeStart is added, so realTimeStart must be in those coarser units. Example: 2,500,000
    // us after the start adds 2500.
    if (timeFormat.isRealTime())
      return Time.format((t - startTime)/ 1000 + realTimeStart, timeFormat);
    else
      return Time.format(t - anchorTime, timeFormat) + "s";
  }
  
  /** Check if a particular time is contained in the current interval
   * @param t a time (us)
   * @return true if it was found inside, false if otherwise
   */
  private boolean isInInterval(final long t) {
    // Both ends are inclusive. With the cleared sentinels every time counts as inside.
    if (t>=intervalStart && t<=intervalEnd) return true;
    return false;
  }

  /** Set the current interval time and notify the widget listener
   * @param start a start time, may be Long.MIN_VALUE for the entire time (cleared interval)
   * @param end the end time, may be Long.MAX_VALUE (cleared interval)
   */
  public void setInterval(final long start,final long end) {
    // Setting the same interval again neither redraws nor notifies the listener.
    if (intervalStart==start && intervalEnd==end) return;
    intervalStart=start;
    intervalEnd=end;
    redrawInterval();
    // The listener also receives startTime, so it can relate the bounds to the timeline start.
    widgetListener.timelineSelectInterval(startTime,start,end);
  }

  public void addToMenu(String text, final Runnable runnable) {
    MenuItem mi = new MenuItem(menu,SWT.PUSH);
    mi.setText(text);
    mi.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        runnable.run();
      }
    });
  }
  
  // move the zoomed window by a percentage of its width, staying within the timeline
  public void zoomMove(final int percentage) {
    // The window is the zoom range, or the whole timeline when not zoomed. Example: zoom
    // 1000..2000 and +5 give 1050..2050. If endTime is 2030, the window is clamped to 1030..2030
    // and keeps its width. A timeline without data has no window to move.
    if (endTime <= startTime) return;
    long start; if (zoomStartTime==Long.MIN_VALUE) start = startTime; else start = zoomStartTime;
    long end; if (zoomEndTime==Long.MAX_VALUE) end = endTime; else end = zoomEndTime;
    final long w = end - start;
    start += percentage * w / 100; // shift by the percentage of the width
    end = start + w;
    if (percentage < 0 && start < startTime) {
      start = startTime;
      end = start + w;
    }
    if (percentage > 0 && end > endTime) {
      end = endTime;
      start = end - w;
    }
    // When not zoomed, the clamps bring the window back to startTime..endTime. That differs from
    // the sentinels, so setZoom still runs and stores explicit bounds.
    if (start != zoomStartTime || end != zoomEndTime) setZoom(start, end);
  }
  public void zoomIn() {
    // A timeline without data keeps no zoom, so it shows the data that arrives later.
    if (endTime <= startTime) return;
    long start; if (zoomStartTime==Long.MIN_VALUE) start = startTime; else start = zoomStartTime;
    long end; if (zoomEndTime==Long.MAX_VALUE) end = endTime; else end = zoomEndTime;
    long centerTime;
    if (annotationTime != Long.MIN_VALUE) centerTime = annotationTime;
    else centerTime = (start + end) / 2;
    // Halves the distances from the centre, so the time at the centre keeps its relative position.
    // Example: 0..1000 centred on 200 gives 100..600.
    setZoom(centerTime - (centerTime - start)/2, centerTime + (end - centerTime)/2);
  }
  public void zoomOut() {
    boolean workNeeded = false;
    long start; if (zoomStartTime==Long.MIN_VALUE) start = startTime; else { start = zoomStartTime; workNeeded = true; }
    long end; if (zoomEndTime==Long.MAX_VALUE) end = endTime; else { end = zoomEndTime; workNeeded= true; }
    // Zooming out does nothing unless at least one zoom bound is set.
    if (!workNeeded) return;
    long centerTime;
    if (annotationTime != Long.MIN_VALUE) centerTime = annotationTime;
    else centerTime = (start + end) / 2;
    // Doubles the distances from the centre. Any side that would pass the timeline edge goes back
    // to its sentinel, which means no zoom on that side.
    start = centerTime - (centerTime - start) * 2;
    end = centerTime + (end - centerTime) * 2;
    if (start < startTime) start = Long.MIN_VALUE;
    if (end > endTime) end = Long.MAX_VALUE;
    setZoom(start, end);
  }
  /**
   * If no interval is selected, both bounds are sentinels and this acts like zoomClear.
   */
  public void zoomFit() { setZoom(intervalStart, intervalEnd); }
  
  // set the current zoom
  public void setZoom(long start, long end) {
    // A zero-length window would make end-start zero in the division in xAtTime.
    if (end == start)
      end = start + 1; // avoid error
    zoomEndTime = end;
    zoomStartTime = start;
    completelyRedraw();
  }
  
  public void zoomClear() {
    zoomEndTime = Long.MAX_VALUE;
    zoomStartTime = Long.MIN_VALUE;
    completelyRedraw();
  }

  /** Creates the menu for the timeline
   * @return the menu with all the items
   */
  private Menu createMenu() {
    final Menu m = new Menu(this);

    Menus.addPushItem     (m,"Clear interval"           , () -> setInterval(Long.MIN_VALUE,Long.MAX_VALUE));
    Menus.addPushItem     (m, "Zoom in"               , () -> zoomIn());
    Menus.addPushItem     (m, "Zoom out"              , () -> zoomOut());
    Menus.addPushItem     (m, "Zoom reset"            , () -> zoomClear());

    // annotations
    Menus.addSeparator(m);

    MenuItem mi = new MenuItem(m,SWT.CASCADE); 
    mi.setText("Layers");
    Menu layerMenu=new Menu(mi); 
    createLayersMenu (layerMenu);
    mi.setMenu(layerMenu);

    // flags
    mi = new MenuItem(m,SWT.CASCADE); 
    mi.setText("Flags");
    Menu flagMenu = new Menu(mi);
    createFlagsMenu(flagMenu);
    mi.setMenu(flagMenu);
    
    // sampling rate
    Menus.addSeparator(m);

    mi = new MenuItem(m,SWT.CASCADE); mi.setText("Rate interval");
    Menu samplingSubmenu=new Menu(mi); 
    createSamplingIntervalMenu(samplingSubmenu);
    mi.setMenu(samplingSubmenu);

    Menus.addSeparator(m);
    
    return m;
  }

  private void createFlagsMenu (Menu parent) {
    // which timeline points should be visualized
    final SelectionListener listener = new SelectionAdapter() {
      @Override public void widgetSelected(final SelectionEvent e) {
        final MenuItem mi=(MenuItem)e.widget;
        final TimelinePointType type=(TimelinePointType)mi.getData();
        final IPreferenceStore ps=NaUiActivator.instance().getPreferenceStore();
        final String pref=type.disablePreferenceName();
        // The preference stores the disabled state, the inverse of the check mark.
        ps.setValue(pref,!mi.getSelection());

        if (mi.getSelection()) {
          timelinePointsDisabled.remove(type); // enabled
        } else {
          // The contains check keeps the list free of duplicates.
          if (!timelinePointsDisabled.contains(type)) timelinePointsDisabled.add(type); // disabled
        }
        redrawFlags();
      }
    };

    for (final TimelinePointType type : TimelinePointType.values()) {
      final MenuItem tp=new MenuItem(parent,SWT.CHECK); 
      tp.setData(type);
      tp.setText("Flag: "+type.description());
      tp.setSelection(!timelinePointsDisabled.contains(type));
      tp.addSelectionListener(listener);
    }
  }
  
  private void createLayersMenu(Menu parent) {
    final MenuItem ss = new MenuItem(parent,SWT.CHECK);
    ss.setText("Show samples");
    ss.setSelection(showSamples);
    ss.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        showSamples = ss.getSelection();
        redrawSamplers();
      }
    });
    final MenuItem sa = new MenuItem(parent,SWT.CHECK);
    sa.setText("Show rate");
    sa.setSelection(showAverageLine);
    sa.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        showAverageLine = sa.getSelection();
        redrawSamplers();
      }
    });
    final MenuItem sm = new MenuItem(parent,SWT.CHECK);
    sm.setText("Show max rate");
    sm.setSelection(showMaxSampleValue);
    sm.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        showMaxSampleValue = sm.getSelection();
        redrawSamplers();
      }
    });
    final MenuItem srate = new MenuItem(parent,SWT.CHECK);
    srate.setText("Show rate annotation");
    srate.setSelection(showSamplesAnnotation);
    srate.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // No redraw here; the change shows on the next mouse move.
        showSamplesAnnotation = srate.getSelection();
      }
    });
    final MenuItem sta = new MenuItem(parent,SWT.CHECK);
    sta.setText("Show time annotation");
    sta.setSelection(showTimeAnnotation);
    sta.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // Like the rate annotation, this applies from the next mouse move.
        showTimeAnnotation = sta.getSelection();
      }
    });
    final MenuItem stse = new MenuItem(parent,SWT.CHECK);
    stse.setText("Show start/end time labels");
    stse.setSelection(showStartEndTime);
    stse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        showStartEndTime = stse.getSelection();
        refreshTimeLabels(startTime, endTime);
      }
    });
  }
  
  private void createSamplingIntervalMenu(final Menu parent) {
    // values and labels are parallel arrays; the same index gives the microseconds and its label.
    final long[] values={100000L,500000L,1000000L,5000000L,10000000L,60000000L};
    final String[] labels={"1/10 s","1/2 s","1 s","5 s","10 s","60 s"};
    final SelectionListener theListener = new SelectionAdapter() {
      @Override public void widgetSelected(final SelectionEvent e) {
        final Object o=e.widget.getData();
        if (o instanceof Long) {
          uSecSampleInterval=(Long)o;

          // Every menu value, up to 60,000,000, fits in an int.
          NaUiPreference.timeline_rateMicroseconds.intSet((int)uSecSampleInterval);

          redrawSamplers();
        }
      }
    };
    for (int i=0;i<values.length;i++) {
      // If the stored interval matches none of the values, no radio item starts selected.
      final MenuItem mi=new MenuItem(parent,SWT.RADIO); mi.setText(labels[i]); mi.setSelection(uSecSampleInterval==values[i]);
      mi.setData(Long.valueOf(values[i]));
      mi.addSelectionListener(theListener);
    }
  }

  // panel utils
  /** Completely redraws the timeline. It resets everything. */
  private void completelyRedraw() {
    hideAnnotation();
    // startTime <= endTime only after timelineAdjusted has supplied real bounds. The constructor
    // and clear leave MAX/MIN, which means an empty timeline.
    if (startTime <= endTime)
      timelineAdjusted(startTime,endTime);
    else {
      // redraw only image
      redrawZoomIndicators();
      redrawSamplers();
      redrawFlags();
      redrawInterval();
    }}

  private void redrawZoomIndicator(boolean isRight) {
    final int w = getSize().x;
    
    Polyline toRedraw;
    if (isRight)
      toRedraw = zoomIndicatorRight;
    else
      toRedraw = zoomIndicatorLeft;
    
    toRedraw.removeAllPoints();
    if (isRight) {
      // Right arrow: a 20-px shaft ending 2 px from the right edge at y=25, with head strokes 5 px
      // long.
      toRedraw.addPoint(new Point(w - 22                             ,25));
      toRedraw.addPoint(new Point(w - 22 + ZOOM_INDICATOR_WIDTH * 20 ,25));
      toRedraw.addPoint(new Point(w - 22 + ZOOM_INDICATOR_WIDTH * 20 - 5, 20));
      toRedraw.addPoint(new Point(w - 22 + ZOOM_INDICATOR_WIDTH * 20,25));
      toRedraw.addPoint(new Point(w - 22 + ZOOM_INDICATOR_WIDTH * 20 - 5, 30));
    } else {
      toRedraw.addPoint(new Point(22,25));
      toRedraw.addPoint(new Point(2,25));
      toRedraw.addPoint(new Point(7, 20));
      toRedraw.addPoint(new Point(2,25));
      toRedraw.addPoint(new Point(7, 30));
    }
  }

  private void redrawZoomIndicators() {
    // The right arrow shows only while the zoom window ends before endTime, so there is timeline
    // to move to. The sentinel MAX_VALUE hides it.
    if (zoomEndTime >= endTime)
      zoomIndicatorRight.setVisible(false);
    else {
      redrawZoomIndicator(true);
      zoomIndicatorRight.setVisible(true);
    }
    // The left arrow shows only while the zoom window starts after startTime.
    if (zoomStartTime <= startTime)
      zoomIndicatorLeft.setVisible(false);
    else {
      redrawZoomIndicator(false);
      zoomIndicatorLeft.setVisible(true);
    }
  }

  @Override
  public void listenerStarted(final ITimelineCache cache) {
    // intercept sniffer packet rate and all important timeline points as
    // samplers
    addSampler(timelineRateCol, timelineSamplesCol, cache.packetRate());
    newPointsOfInterest(cache.pointsOfInterest());
  }

  @Override
  public void deletePointOfInterest(final TimelinePoint e)  {
    // Runs on the display thread, so flags and panel are changed there. The callback itself may
    // arrive from elsewhere.
    parent.getDisplay().asyncExec(() -> {
        for (TimelineFlag f:flags)
          if (f.point()==e) {
            panel.remove(f);
            // The loop must stop right after removing from flags; continuing the for-each over a
            // modified list would throw ConcurrentModificationException.
            flags.remove(f);
            if (!isDisposed()) {
              redrawFlags();
            }
            break;
          }
    });
  }

  @Override
  public void newPointsOfInterest(final Collection<TimelinePoint> tps) {
    parent.getDisplay().asyncExec(() -> {
        for (TimelinePoint tp : tps) {
          final TimelineFlag f=new TimelineFlag(tp,this);
          if (f.isBehind()) {
            // Index 0 is the interval rectangle, so behind flags sit just above it and below
            // everything else. The other flags go just below the last child, flagText, which keeps
            // the hover text on top.
            panel.add(f,1);
          } else {
            panel.add(f,panel.getChildren().size()-1);
          }
          flags.add(f);
        }
        if (!isDisposed()) {
          redrawFlags();
        }
    });
  }
  
  @Override
  public void newPointsOfInterest(final TimelinePoint[] tps) {
    newPointsOfInterest(Arrays.asList(tps));
  }


  @Override
  public void newPointOfInterest(final TimelinePoint tp) {
    newPointsOfInterest(new TimelinePoint[]{tp});
  }
  
  @Override
  public void deletePointsOfInterest(final TimelinePointType type) {
    parent.getDisplay().asyncExec(() -> {
        boolean mustRedraw=false;
        for (int i=0;i<flags.size();i++) {
          final TimelineFlag f=flags.get(i);
          if (f.point().type()==type) {
            flags.remove(i);
            panel.remove(f);
            // Step back one index so the element that moved into slot i after the removal is still
            // checked.
            i--; mustRedraw=true;
          }
        }
        if (mustRedraw && !isDisposed()) redrawFlags();
    });
  }
  
  Label flagTextLabel() {
    return flagText;
  }

  void setCurrentlyEnteredFlag(final TimelineFlag f) {
    this.currentlyEnteredFlag = f;
  }

  Panel panel() { return panel; }

  @Override
  public void controlMoved(final ControlEvent e) {  /* noop */  }
  @Override
  public void controlResized(final ControlEvent e) {
    completelyRedraw();
  }

  /** Adds a sampler to the timeline, drawn as a samples polygon and a rate line.
   * @param lineCol the color of the rate line
   * @param polyCol the color of the samples polygon
   * @param sampler the sampler to draw
   */
  public void addSampler(final Color lineCol,final Color polyCol,final IntSampler sampler) {
    final Sampler s = new Sampler(sampler,lineCol,polyCol,textBgCol,getFont());

    // Each part is inserted at index 1, so they stack in reverse order: the samples polygon ends
    // up lowest, just above the interval, and the rate annotation highest of the four.
    panel.add(s.annotation(),1);
    panel.add(s.averageLine(),1);
    panel.add(s.maxLabel(),1);
    panel.add(s.samplesPolygon(),1);

    samplers.add(s);
    redrawSamplers();
  }

  /** Returns the start time of the interval that the user selected. */
  public long intervalStartTime() {   return intervalStart;  }
  /** Returns the end time of the interval that the user selected */
  public long intervalEndTime() {  return intervalEnd;  }

  /** Returns the absolute start time of the timeline. */
  public long startTime() { return startTime; } 
  /** Returns the absolute end time of the timeline */
  public long endTime() {  return endTime;  }

  /** Sets the current time and duration of the current time and displays it in the timeline.
   * @param time the absolute microseconds time
   * @param duration the duration where this time is active
   */
  public void setTime(final long time, final long duration) {
    this.time=time;
    this.duration = duration;
    refreshCurrentTime();
  }

  /** Clear all of the widget. */
  public void clear() {
    // The empty sentinels are set at once; the widget refresh is posted to the display thread and
    // skipped if the widget is gone.
    startTime=Long.MAX_VALUE;
    endTime=Long.MIN_VALUE;
    parent.getDisplay().asyncExec(() -> {
      if (isDisposed()) return;
      setInterval(Long.MIN_VALUE,Long.MAX_VALUE);
      refreshTimeLabels(startTime,endTime);
      redrawSamplers();
    });
  }

  /** Called by listener when timeline is adjusted.
   * @param startTime
   * @param endTime
   */
  @Override
  public void timelineAdjusted(final long startTime,final long endTime) {
    // The fields are set at once. The lambda uses the parameters, so a later call's values cannot
    // leak into this redraw.
    this.startTime=startTime;
    this.endTime=endTime;

    parent.getDisplay().asyncExec(() -> {

      if (isDisposed()) return;
      refreshTimeLabels(startTime,endTime);
      refreshCurrentTime();
      redrawSamplers();
      redrawFlags();
      redrawInterval();
      redrawZoomIndicators();
    });
  }

  /** Return the time of the current time display
   * @return a time in microseconds
   */
  public long currentUSecTime() {
    return time;
  }
  
  // panel logic:
  // there are several elements to this panel, and they must be treated accordingly
  // re-drawing is based on the related support by the element
  // - annotations: annotationPolyline can be redrawn on the fly
  // - samplers: samplers are transcribed on demand
  // - intervals: intervalPolyline can also be redrawn on the fly

  /** Re-draws the current time on this time line */
  private void refreshCurrentTime() {
    // MIN_VALUE means no current time is set.
    if (time==Long.MIN_VALUE) {
      currentTimeLine.setVisible(false);
      currentTimeText.setVisible(false);
      return;
    }

    // get size of canvas
    final int h=getSize().y;
    final int w=getSize().x;
    final int x=xAtTime(time,w);
    final int x1=xAtTime(time + duration, w);

    // compute the polyline from the x positions of the time and its end
    final PointList pl=new PointList();
    pl.addPoint(x,0);
    pl.addPoint(x,h);
    // A duration is drawn as a bracket at two thirds of the height from x to x1.
    if (x1 != x) { // if there is a duration
      // draw a small line representing the duration on top of the vertical line
      pl.addPoint(x, 2*h/3);
      pl.addPoint(x1, 2*h/3);
      pl.addPoint(x1, h);
      pl.addPoint(x1, 0);
    }
    currentTimeLine.setPoints(pl);

    // move the text next to the line, at the top or in the bottom margin
    final String t=timeFormat(time);
    currentTimeText.setText(t);
    Dimension d=FigureUtilities.getTextExtents(t,getFont());
    Rectangle rect;
    // With no bottom margin the text goes at the top. Otherwise it goes in the margin strip. It
    // sits left of the line on the right half so it stays inside the canvas.
    if (this.bottomMargin < 1)
      if (x>w/2)  rect=new Rectangle(x-MARGIN-1-d.width,MARGIN,d.width,d.height);
      else        rect=new Rectangle(x+MARGIN+2,        MARGIN,d.width,d.height);
    else
      if (x>w/2)  rect=new Rectangle(x-MARGIN-1-d.width,h-bottomMargin+MARGIN,d.width,d.height);
      else        rect=new Rectangle(x+MARGIN+2,        h-bottomMargin+MARGIN,d.width,d.height);
    panel.setConstraint(currentTimeText,rect);
    currentTimeLine.setVisible(true);
    currentTimeText.setVisible(true);
  }

  /** Refreshes the annotations given an x location of the cursor
   * @param x the x location, from mainly the arguments of {@link #mouseMove}
   */
  private void refreshAnnotation(final int x) {
    final int h=getSize().y;
    final int w=getSize().x;
    annotationTime=timeAtX(x,w);

    // vertical line at the cursor position
    final PointList pl=new PointList();
    pl.addPoint(x,11);
    pl.addPoint(x,h);
    this.annotationLine.setPoints(pl);
    // Hidden while a flag is hovered, so the flag text is not covered.
    annotationLine.setVisible(currentlyEnteredFlag==null);

    // move the text next to the line, at the top or in the bottom margin
    int minH = Integer.MIN_VALUE;
    if (showTimeAnnotation) {
      final String t=timeFormat(annotationTime);
      annotationText.setText(t);
      Dimension d=FigureUtilities.getTextExtents(t,getFont());
      Rectangle rect;
      if (this.bottomMargin < 1) {
        if (x>w/2)  rect=new Rectangle(x-MARGIN-1-d.width,MARGIN,d.width,d.height);
        else        rect=new Rectangle(x+MARGIN+2,        MARGIN,d.width,d.height);
        minH = (MARGIN + d.height);
      } else {
        if (x>w/2)  rect=new Rectangle(x-MARGIN-1-d.width,h-bottomMargin+MARGIN,d.width,d.height);
        else        rect=new Rectangle(x+MARGIN+2,        h-bottomMargin+MARGIN,d.width,d.height);
      }
      panel.setConstraint(annotationText,rect);
      annotationText.setVisible(currentlyEnteredFlag==null);
    }

    // rate annotations, placed below the time annotation when that is at the top
    if (showSamplesAnnotation) for (final Sampler s : samplers) {
      // Counts samples in a window of uSecSampleInterval centred on the cursor and scales the
      // count to per second. Example: 30 samples in a 100,000 us window give 300 per second.
      final double rate=1.0e6*s.value(annotationTime-uSecSampleInterval/2,annotationTime+uSecSampleInterval/2)/uSecSampleInterval;
      final String str=Time.formatPacketRate(rate);
      final Dimension d=FigureUtilities.getTextExtents(str,getFont());
      int yAdd = 0;
      // minH is only set when the time text is at the top. It pushes the rate labels below that
      // text. Example: MARGIN 1 and text height 14 give minH 15, so the rate text lands at y=16.
      if (MARGIN <  minH) yAdd = minH - MARGIN + 1;
      if (x>w/2)  panel.setConstraint(s.annotation(),new Rectangle(x-MARGIN-1-d.width,MARGIN+yAdd,d.width,d.height));
      else        panel.setConstraint(s.annotation(),new Rectangle(x+MARGIN+2,        MARGIN+yAdd,d.width,d.height));
      s.annotation().setText(str);
      s.annotation().setVisible(currentlyEnteredFlag==null);
    }
  }

  /** Compute the t at a given x in the panel and the parent widget
   * @param x
   * @return a time t in microseconds
   */
  private long timeAtX(final int x, final int width) {
    // With no width or no timeline data, every x maps to 0.
    if (width<2) return 0;
    if (endTime <= startTime) return 0;

    // map x linearly onto the visible (zoomed) time range
    long end;
    if (zoomEndTime < endTime) end = zoomEndTime;
    else end = endTime; 

    long start;
    if (zoomStartTime > startTime) start = zoomStartTime;
    else start = startTime;
    
    // Dividing by width-1 maps the last pixel exactly onto the window end. Example: width 101,
    // window 0..1000, x=50 gives 500.
    return start+(end-start)*x/(width-1);
  }

  /** Returns the x location of the given time in the timeline, and based on the timeline's start and end time
   * @param time a time in microseconds
   * @param width the width to use
   * @return a x location
   */
  private int xAtTime(final long time,final int width) {
    // With no width or no timeline data, every time maps to x=0.
    if (width==0) return 0;

    // given no annotation, put at the start of the timeline
    if (endTime <= startTime)
      return 0;
    
    long end;
    if (zoomEndTime < endTime) end = zoomEndTime;
    else end = endTime; 

    long start;
    if (zoomStartTime > startTime) start = zoomStartTime;
    else start = startTime;
    
    // Times outside the visible window give x below 0 or at or above width. Example: width 200,
    // window 0..1000, time 250 gives x=50.
    return (int) (width* (time-start)/(end-start));
  }

  /** Hide the dragging arrow feature until further notice. */
  private void hideDraggingArrow() {
    draggingArrow.setVisible(false);
    draggingTextAbove.setVisible(false);
    draggingTextBelow.setVisible(false);
  }

  /** Settings for the dragging arrow picture. */
  private void refreshDraggingArrow(final int x0,final int x1) {
    final int h=getSize().y;
    final int w=getSize().x;

    // create the polyline of the dragging arrow
    draggingArrow.removeAllPoints();
    draggingArrow.addPoint(new Point(x0,h/2-5));
    draggingArrow.addPoint(new Point(x0,h/2+5));
    draggingArrow.addPoint(new Point(x0,h/2));
    draggingArrow.addPoint(new Point(x1,h/2));
    draggingArrow.addPoint(new Point(x1,h/2-5));
    draggingArrow.addPoint(new Point(x1,h/2+5));
    draggingArrow.setVisible(true);

    // add the text on top and below, in the middle of the arrow
    // meaning the average of x0 and x1
    // it takes all samplers into account
    long t0=timeAtX(x0,w);
    long t1=timeAtX(x1,w);
    final long dt=Math.abs(t1-t0);
    // Both texts are centred on the midpoint of the arrow, one above and one below its shaft.
    final int half=(x1+x0)/2;
    final int n=totalCount(t0,t1);
    // With a zero-length span the rate is NaN, which is passed to formatPacketRate as is.
    final double pps= (dt==0) ? Double.NaN : 1e6*n/dt;

    String aboveText=n+"p / "+durationFormat(dt)+"s";
    String belowText="= "+Time.formatPacketRate(pps);

    Dimension d=FigureUtilities.getStringExtents(belowText,getFont());
    draggingTextBelow.setText(belowText);
    panel.setConstraint(draggingTextBelow,new Rectangle(half-d.width/2,h/2+1,d.width,d.height));

    d=FigureUtilities.getStringExtents(aboveText,getFont());
    draggingTextAbove.setText(aboveText);
    panel.setConstraint(draggingTextAbove,new Rectangle(half-d.width/2,h/2-d.height-1,d.width,d.height));
    
    draggingTextBelow.setVisible(true);
    draggingTextAbove.setVisible(true);

    // change interval while dragging
    if (dragListener!=null) {
      // times outside the timeline become open ends
      if (t0 < startTime) t0 = Long.MIN_VALUE;
      if (t0 > endTime) t0 = Long.MAX_VALUE;
      if (t1 > endTime) t1 = Long.MAX_VALUE;
      if (t1 < startTime) t1 = Long.MIN_VALUE;
      if (t1>t0) {
        dragListener.timelineIntervalDrag(startTime,t0,t1);
      } else {
        dragListener.timelineIntervalDrag(startTime,t1,t0);
      }
    }
  }
  /** Returns the total amount of samples found between t0 and t1, on all samplers. */
  private int totalCount(final long t0,final long t1) {
    int n=0;
    for (final Sampler s : samplers) n+=s.value(t0,t1);
    if (n>0) return n;
    else return -n;
  }


  
  /** Hide the annotation line and text until further notice. */
  private void hideAnnotation() {
    annotationTime=Long.MIN_VALUE;
    annotationLine.setVisible(false);
    annotationText.setVisible(false);
    for (final Sampler s:samplers) s.annotation().setVisible(false);
  }

  /** Re-draw the interval based on the current interval start and end. */
  private void redrawInterval() {
    // get size of panel, because of easier calculation (and width not known by parent)
    final int w=getSize().x;
    final int h=getSize().y;

    // test for interval start/end
    final int x0,x1;
    // A cleared start fills from x=0 with no start line; a cleared end fills to the right edge.
    if (intervalStart==Long.MIN_VALUE) {
      x0=0;
      intervalStartLine.setVisible(false);
    } else {
      x0=xAtTime(intervalStart,w);
      intervalStartLine.removeAllPoints();
      intervalStartLine.addPoint(new Point(x0,0));
      intervalStartLine.addPoint(new Point(x0,h));
      intervalStartLine.setVisible(true);
    }
    if (intervalEnd==Long.MAX_VALUE) {
      x1=w;
      intervalEndLine.setVisible(false);
    } else {
      x1=xAtTime(intervalEnd,w);
      intervalEndLine.removeAllPoints();
      intervalEndLine.addPoint(new Point(x1,0));
      intervalEndLine.addPoint(new Point(x1,h));
      intervalEndLine.setVisible(true);
    }

    // change location of the rectangle
    panel.setConstraint(interval,new Rectangle(x0,0,x1-x0,h));
    
    // The margin box is laid out only when a bottom margin is reserved.
    if (this.bottomMargin > 0)
      panel.setConstraint(bottomMarginBox,new Rectangle(0,h-bottomMargin,w,bottomMargin));
  }

  /** Move all the flags to the x position of their time. */
  private void redrawFlags() {
    final int w=getSize().x;
    // Height excludes the bottom margin, so flags stay above the reserved strip.
    final int h=getSize().y - this.bottomMargin;

    // testing for min width of timeline
    if (w<1) return;

    // don't really have to agglomerate/pile up, just draw them all overlapping one another.
    for (final TimelineFlag f:flags) {
      // A flag without a point ends the pass; later flags are not moved.
      if (f.point()==null) return;
      if (timelinePointsDisabled.contains(f.point().type())) {
        f.setVisible(false);
        continue;
      }
      final int x=xAtTime(f.point().time(),w);

      f.drawAt(x,w,h);
      f.setVisible(true);
    }
  }

  /** Re-draw the samplers (samples and rate) for the given width.
   * <p>It returns early if the panel has no width.*/
  private void redrawSamplers() {
    // Local copies keep the layer flags fixed for the whole pass even if a menu toggles them.
    final boolean showAverageLine=this.showAverageLine,showSamples=this.showSamples,showMaxSampleValue=this.showMaxSampleValue;

    final int w=getSize().x;
    // Charts are scaled to the height above the bottom margin.
    final int h=getSize().y - this.bottomMargin;
    // testing for min width of timeline
    if (w<1) return;

    long end;
    if (zoomEndTime < endTime) end = zoomEndTime;
    else end = endTime; 

    long start;
    if (zoomStartTime > startTime) start = zoomStartTime;
    else start = startTime;
    
    // deltas in t per pixel
    long delta = (end - start) / w;
    if (delta == 0) delta = 1;
    
    // Iterates over a snapshot, so samplers added during the pass are not visited.
    for (final Sampler s : samplers.toArray(new Sampler[0])) {
      s.samplesPolygon().setVisible(false);
      s.maxLabel().setVisible(false);
      s.averageLine().setVisible(false);
      if (showSamples) s.samplesPolygon().removeAllPoints();
      if (showAverageLine) s.averageLine().removeAllPoints();
      // Sentinel bounds mean an empty timeline: the cleared shapes are shown with no points.
      if (start==Long.MAX_VALUE || end==Long.MIN_VALUE) {
        if (showSamples) s.samplesPolygon().setVisible(true);
        if (showAverageLine) s.averageLine().setVisible(true);
        continue;
      }

      int k,maxY=Integer.MIN_VALUE;
      int maxPPS=Integer.MIN_VALUE;
      int[] ys=new int[w],ls=new int[w];
      for (int x=0;x<w;x++) {
        final long t=timeAtX(x,w);
        int d;
        d=s.value(t-delta,t+delta);
        if (d>maxY) maxY=d;
        ys[x]=d;

        // compute rates
        d=s.value(t-uSecSampleInterval/2,t+uSecSampleInterval/2);
        if (d>maxPPS) maxPPS=d;
        ls[x]=d;
      }
      // without data the points are left unchanged
      if (showSamples) {
        final PointList pl=new PointList();
        // The two bottom corners go in first, so the polygon closes along the baseline under the
        // sample curve.
        pl.addPoint(new Point(w-1,h-1));
        pl.addPoint(new Point(0,h-1));
        if (maxY!=0) {
          for (k=0;k<w;k++) {
            // Scale so the largest column reaches the top, with y measured down from h-1. Example:
            // h=100, maxY=40, ys=10 gives y=99-25=74.
            final Point p=new Point(k,h-1-ys[k]*h/maxY);
            pl.addPoint(p);
          }
          s.samplesPolygon().setPoints(pl);
        }
        s.samplesPolygon().setVisible(true);
      }
      if (showAverageLine) {
        final PointList pl2=new PointList();
        if (maxPPS!=0) {
          for (k=0;k<w;k++) {
            final Point p=new Point(k,h-1-ls[k]*h/maxPPS);
            pl2.addPoint(p);
          }
          s.averageLine().setPoints(pl2);
        }
        s.averageLine().setVisible(true);
      }

      // Peak windowed count converted to per second. Example: 500 samples in a 500,000 us window
      // give 1000 per second.
      final double pps=1e6*maxPPS/uSecSampleInterval;
      s.setMaxRate(pps);
      if (showMaxSampleValue) {
        final String text=Time.formatPacketRate(pps);
        final Dimension d=FigureUtilities.getTextExtents(text,getFont());
        panel.setConstraint(s.maxLabel(),new Rectangle(MARGIN,MARGIN,d.width,d.height));
        s.maxLabel().setText(text);
        s.maxLabel().setVisible(true);
      }
    }
  }

  /** Hide or show the start and end time labels. */
  private void refreshTimeLabels(final long startTime,final long endTime) {
    if (showStartEndTime) {
      final int w = getSize().x;
      final int h = getSize().y;

      long end;
      if (zoomEndTime < endTime) end = zoomEndTime;
      else end = endTime; 

      long start;
      if (zoomStartTime > startTime) start = zoomStartTime;
      else start = startTime;

      // The extents are measured before the empty case blanks the texts.
      String t0=timeFormat(start);
      String t1=timeFormat(end);
      Dimension d0=FigureUtilities.getTextExtents(t0,getFont());
      Dimension d1=FigureUtilities.getTextExtents(t1,getFont());
      
      if (start==Long.MAX_VALUE) t0 = "";
      if (end==Long.MIN_VALUE) t1 = "";
      
      // simple x range
      startTimeLabel.setText(t0);
      // Start and end labels sit in the bottom-left and bottom-right corners.
      panel.setConstraint(startTimeLabel,new Rectangle(MARGIN,h-MARGIN-d0.height,d0.width,d0.height));
      endTimeLabel.setText(t1);
      panel.setConstraint(endTimeLabel,new Rectangle(w-MARGIN-d1.width,h-MARGIN-d1.height,d1.width,d1.height));
      startTimeLabel.setVisible(true);
      endTimeLabel.setVisible(true);
    } else {
      startTimeLabel.setVisible(false);
      endTimeLabel.setVisible(false);
    }}

  
  @Override
  public void mouseMove(final org.eclipse.swt.events.MouseEvent e) {
    // Moves that keep the same x are ignored, so redraws happen only on horizontal change.
    if (draggingX!=e.x) {
      draggingX=e.x;
      // A press becomes a drag once the pointer is more than DRAG_THRESHOLD px from the press
      // point. Comparing squares avoids Math.abs. With 10, a move of 10 px is not enough and 11 px
      // is. Once set, aDrag stays true until the next press or release.
      if (aDrag || (mouseDown && ((e.x-mouseDownX)*(e.x-mouseDownX))>(DRAG_THRESHOLD*DRAG_THRESHOLD))) {
        refreshDraggingArrow(mouseDownX,e.x);
        aDrag = true;
      }
      refreshAnnotation(draggingX);
    }
  }

  @Override
  public void mouseEnter(final org.eclipse.swt.events.MouseEvent e) {
    if (draggingX!=e.x) {
      draggingX=e.x;
      refreshAnnotation(draggingX);
    }
  }
  @Override
  public void mouseExit(final org.eclipse.swt.events.MouseEvent e) {
    hideAnnotation();
    hideDraggingArrow();
    // Leaving the canvas cancels the pending press, so a later move cannot start a drag from it.
    mouseDown=false;
  }

  @Override
  public void mouseHover(final org.eclipse.swt.events.MouseEvent e) {  /* noop */  }

  @Override
  public void mouseDown(final org.eclipse.swt.events.MouseEvent e) {
    if (e.button==1) {
      aDrag=false;
      mouseDown=true;
      mouseDownX=e.x;
    }
  }

  @Override
  public void mouseDoubleClick(final org.eclipse.swt.events.MouseEvent e) { /* noop */  }

  @Override
  public void mouseUp(final org.eclipse.swt.events.MouseEvent e) {
    final int w=getSize().x;

    if (widgetListener==null) return;

    if (e.button==1) {
      if (aDrag) {
        hideDraggingArrow();
        // make sure values right and left are OK
        long t0=timeAtX(mouseDownX,w);
        long t1=timeAtX(draggingX,w);

        // Same mapping as during the drag. Past either end the bound becomes a sentinel, and the
        // bounds are swapped when the drag went leftwards.
        if (t0 > endTime) t0 = Long.MAX_VALUE;
        if (t1 > endTime) t1 = Long.MAX_VALUE;
        if (t0 < startTime) t0 = Long.MIN_VALUE;
        if (t1 < startTime) t1 = Long.MIN_VALUE;
        if (t0 > t1) setInterval(t1, t0);
        else setInterval(t0, t1);
        aDrag = false;
      } else {
        // notify a time or point selection event?
        if (currentlyEnteredFlag != null) { // point of interest
          // The listener learns whether the clicked flag's time lies in the current interval.
          this.widgetListener.timelineSelectPoint(startTime,currentlyEnteredFlag.point(),isInInterval(currentlyEnteredFlag.point().time()));
        } else { // normal click
          long t=timeAtX(draggingX,getSize().x);
          this.widgetListener.timelineSelectTime(startTime,t,isInInterval(t));
        }
      }
    }
    mouseDown=false;
  }
}
