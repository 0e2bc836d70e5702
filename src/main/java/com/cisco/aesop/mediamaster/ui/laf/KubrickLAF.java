/*
 * Paints a slider track that doubles as a progress bar. On top of the Metal-style track border it
 * fills a bar whose length follows a completion percentage set from outside, and it can also draw
 * the usual filled section up to the thumb. createUI gives each slider its own delegate, and
 * installUI reads track and thumb metrics from UIManager. paintTrack works out the track box from
 * trackRect, the thumb overhang and the track width, then draws in coordinates shifted to the
 * track.
 */
package com.cisco.aesop.mediamaster.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalSliderUI;

/**
* Description: This is a UI delegate for the JSlider for a fill bar.
*/

public class KubrickLAF extends MetalSliderUI {

  /**
   * These fields are static, so every slider using this delegate shares them. installUI on any
   * slider overwrites them. The completion value below is kept per delegate.
   */
  protected static int trackWidth;
  protected static int tickLength;
  protected static Icon horizThumbIcon;
  protected static Icon vertThumbIcon;

  /**
   * Stored on a 0 to 100 scale; paintTrack multiplies the track span by this value divided by 100.
   */
  protected float percentComplete = 0;

  // Creates the UI delegate
  public static ComponentUI createUI( JComponent c ) {
    // A new delegate per component keeps each slider's completion value separate.
    return new KubrickLAF();
  }

  // Installs the UI delegate
  public void installUI( JComponent c ) {
    // The superclass installs its defaults first; the metrics are then read from UIManager and the
    // track height is forced to the track width.
    super.installUI( c );

    // Now get some of the components
    trackWidth = ( ( Integer )UIManager.get( "Slider.trackWidth" ) ).intValue();
    tickLength = ( ( Integer )UIManager.get( "Slider.majorTickLength" ) ).intValue();
    horizThumbIcon = UIManager.getIcon( "Slider.horizontalThumbIcon" );
    vertThumbIcon = UIManager.getIcon( "Slider.verticalThumbIcon" );

    trackRect.height = trackWidth;
  }

  private Rectangle getPaintTrackRect() {
    int trackLeft = 0;
    int trackTop = 0;
    int trackRight = 0;
    int trackBottom = 0;

    // Use the ThumbOverhang to make up for not having the knob on the
    // track.
    if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
      trackBottom = ( trackRect.height - 1 ) - getThumbOverhang();
      trackTop = trackBottom - ( getTrackWidth() - 1 );
      trackRight = trackRect.width - 1;
    }
    else {
      if ( isLeftToRight( slider ) ) {
        trackLeft = ( trackRect.width - getThumbOverhang() ) - getTrackWidth();
        trackRight = ( trackRect.width - getThumbOverhang() ) - 1;
      }
      else {
        trackLeft = getThumbOverhang();
        trackRight = ( getThumbOverhang() + getTrackWidth() ) - 1;
      }
      trackBottom = trackRect.height - 1;
    }
    return new Rectangle( trackRect.x + trackLeft, trackRect.y + trackTop, trackRight - trackLeft, trackBottom - trackTop );
  }

  // Render the slider track
  public void paintTrack( Graphics g ) {
    Color trackColor = !slider.isEnabled() ? MetalLookAndFeel.getControlShadow() :
      slider.getForeground();
    boolean leftToRight = isLeftToRight( slider );

    // From here on coordinates are relative to the track's top-left corner; the matching negative
    // translate at the end must stay, or later painting with the same Graphics would be shifted.
    g.translate( trackRect.x, trackRect.y );

    int trackLeft = 0;
    int trackTop = 0;
    int trackRight = 0;
    int trackBottom = 0;

    // Use the ThumbOverhang to make up for not having the knob on the
    // track.
    if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
      // Example for a horizontal track 20 high with overhang 4 and track width 7: trackBottom is
      // 19 - 4 = 15 and trackTop is 15 - 6 = 9, giving rows 9 to 15.
      trackBottom = ( trackRect.height - 1 ) - getThumbOverhang();
      trackTop = trackBottom - ( getTrackWidth() - 1 );
      trackRight = trackRect.width - 1;
    }
    else {
      if ( leftToRight ) {
        trackLeft = ( trackRect.width - getThumbOverhang() ) - getTrackWidth();
        trackRight = ( trackRect.width - getThumbOverhang() ) - 1;
      }
      else {
        trackLeft = getThumbOverhang();
        trackRight = ( getThumbOverhang() + getTrackWidth() ) - 1;
      }
      trackBottom = trackRect.height - 1;
    }
    //// added border and background for embedded progress bar
    if ( slider.isEnabled() ) {
      g.setColor( new Color( 8690082 ) );
      g.drawRect( trackLeft, trackTop, ( trackRight - trackLeft ) - 1, ( trackBottom - trackTop ) - 1 );
      g.setColor( new Color( 14279657 ) );
      g.drawLine( trackLeft + 1, trackBottom, trackRight, trackBottom );
      g.drawLine( trackRight, trackTop + 1, trackRight, trackBottom );

      g.setColor( new Color( 10664393 ) );
      g.drawLine( trackLeft + 1, trackTop + 1, trackRight - 2, trackTop + 1 );
      g.drawLine( trackLeft + 1, trackTop + 1, trackLeft + 1, trackBottom - 2 );
    }
    else {
      g.setColor( MetalLookAndFeel.getControlShadow() );
      g.drawRect( trackLeft, trackTop, ( trackRight - trackLeft ) - 1, ( trackBottom - trackTop ) - 1 );
    }

    // add custom fill bar to panel
    g.setColor( new Color( 12967013 ) );
    // Example: a track span of 100 at 50 percent gives (100 - 2) * 0.5 = 49, minus 1 is 48 pixels,
    // drawn 2 pixels in from the left and top; at 0 percent the width comes out as -1.
    int barWidth = ( int )( ( ( trackRight - trackLeft ) - 2 ) * ( percentComplete / 100 ) );
    barWidth--;
    // Three rows shorter than the track span, leaving space for the 2-pixel top inset and the
    // bottom edge.
    int barHeight = ( trackBottom - trackTop ) - 3;
    g.fillRect( trackLeft + 2, trackTop + 2, barWidth, barHeight );

    // fill out the filled slider, if needed
    if ( filledSlider ) {
      int x = 0;
      int y = 0;
      int w = 0;
      int h = 0;
      if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
        // Thumb centre in track-relative coordinates, since the graphics origin was moved to the
        // track; e.g. thumb x 50, width 10 and track x 5 give 50.
        int fillLeft = thumbRect.x + ( thumbRect.width / 2 ) - trackRect.x;
        y = slider.isEnabled() ? trackTop + 1 : trackTop;
        h = slider.isEnabled() ? ( trackBottom - 2 ) - y : ( trackBottom - 1 ) - y;

        // The normal direction fills from the left edge to the thumb centre, the inverted one from
        // the thumb centre to the right edge.
        if ( !drawInverted() ) {
          x = slider.isEnabled() ? trackLeft + 1 : trackLeft;
          w = fillLeft - x;
        }
        else {
          x = fillLeft;
          w = ( slider.isEnabled() ? trackRight - 2 : trackRight - 1 ) - x;
        }
      }
      else {
        int fillTop = thumbRect.y + ( thumbRect.height / 2 ) - trackRect.y;
        x = slider.isEnabled() ? trackLeft + 1 : trackLeft;
        w = ( slider.isEnabled() ? trackRight - 2 : trackRight - 1 ) - x;

        // The normal vertical fill runs from the thumb centre down to the bottom edge, the
        // inverted one from the top edge down to the thumb centre.
        if ( !drawInverted() ) {
          y = fillTop;
          h = slider.isEnabled() ? ( trackBottom - 2 ) - y : ( trackBottom - 1 ) - y;
        }
        else {
          y = slider.isEnabled() ? trackTop + 1 : trackTop;
          h = fillTop - y;
        }
      }

      // Enabled fills draw background-colored lines along the top and left of the fill area, then
      // the fill itself shifted one pixel in; disabled fills use the shadow color over the full
      // track height.
      if ( slider.isEnabled() ) {
        g.setColor( slider.getBackground() );
        g.drawLine( x, y, x + w, y );
        g.drawLine( x, y, x, y + h );
        g.setColor( new Color( 9287455 ) );
        g.fillRect( x + 1, y + 1, w, h );
      }
      else {
        g.setColor( MetalLookAndFeel.getControlShadow() );
        g.fillRect( x, y, w, trackBottom - trackTop );
      }
    }

    // restore translation
    g.translate( -trackRect.x, -trackRect.y );
  }

  static boolean isLeftToRight( Component c ) {
    return ( c.getComponentOrientation().isLeftToRight() );
  }

  public void setCompletionPct( float pct ) {
    // Takes a value on a 0 to 1000 scale: 550 becomes 55.0, and anything above 1000 is capped at
    // 100; only the upper end is capped.
    percentComplete = pct / 10;
    if ( percentComplete > 100 )
      percentComplete = 100;
  }

  /**
   * Returns the scaled value, so after setCompletionPct(500) this gives 50.
   */
  public float getCompletionPct() {
    return percentComplete;
  }

}
