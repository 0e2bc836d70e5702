/*
 * Adjusts the default Metal theme by returning black as the primary1 color and one plain 11-point
 * font for all six text font roles. It also publishes a small set of color constants for other
 * code to use.
 */
package com.cisco.aesop.mediamaster.ui.laf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * <br><strong>Class Description</strong>
 *
 * Metal theme with black primary text and a uniform 11pt default font.
 */
public class CiscoTheme extends DefaultMetalTheme
{
   
   /**
    * Indices into BLAF_COLORS, so BLAF_COLORS[BORDER_COLOR] is CISCO_GREEN and
    * BLAF_COLORS[BODY_FG_COLOR] is CISCO_BLACK; the array order must stay matched to these
    * numbers.
    */
   public static final int HEADER_BG_COLOR = 0;
   public static final int HEADER_FG_COLOR = 1;
   public static final int BODY_BG_COLOR   = 2;
   public static final int BODY_FG_COLOR   = 3;
   public static final int BORDER_COLOR    = 4;

   // some handy pre-set UI requirements
   public static final int CISCO_SRGB_CORPOR_BLUE  = 0x003333;
   public static final int CISCO_SRGB_FOREST_GREEN = 0x316563;
   /**
    * Color(int) reads the low 24 bits of the value as red, green and blue bytes, with full
    * opacity.
    */
   public static final Color CISCO_BLUE  = new Color(CISCO_SRGB_CORPOR_BLUE);
   public static final Color CISCO_GREEN = new Color(CISCO_SRGB_FOREST_GREEN);
   public static final Color CISCO_WHITE = Color.white;
   public static final Color CISCO_BLACK = Color.black;

   // basic cisco colors
   public static final Color[] BLAF_COLORS = new Color[]
      {CISCO_GREEN, CISCO_WHITE, CISCO_WHITE, CISCO_BLACK, CISCO_GREEN };

   // primary text color
   protected ColorUIResource getPrimary1() {
      // A new resource object is returned on each call, unlike the shared font below.
      return new ColorUIResource(CISCO_BLACK);
   }


   // plain 11pt default font for all text
   private static final FontUIResource DEFAULT_FONT =
      new FontUIResource(null, Font.PLAIN, 11);

   /**
    * Every font getter returns the same instance, so control, menu, title and user text all share
    * family, style and size.
    */
   public FontUIResource getControlTextFont() {
      return DEFAULT_FONT;
   }

   public FontUIResource getMenuTextFont() {
      return DEFAULT_FONT;
   }

   public FontUIResource getSubTextFont() {
      return DEFAULT_FONT;
   }

   public FontUIResource getSystemTextFont() {
      return DEFAULT_FONT;
   }

   public FontUIResource getUserTextFont() {
      return DEFAULT_FONT;
   }

   public FontUIResource getWindowTitleFont() {
      return DEFAULT_FONT;
   }

}
