package com.alterel.security.util;

import java.text.DecimalFormat;

public final class NumberFormatter {
  /**
   * "1234567" becomes "1,234,567" and "-1234" becomes "-1,234". "1234.5" is unchanged, because the
   * digit groups must run to the end. Null input throws.
   */
  public final static String formatWithCommas(String number) {
    number = number.replaceAll("(?<=\\d)(?=(?:\\d\\d\\d)+$)", ",");
    return number;
  }

  /**
   * The inverse of formatWithCommas: "1,234" gives 1234. Text that is no whole number gives 0.
   */
  public static int parseInteger(String number) {
    try {
      return Integer.parseInt(number.replace(",", "").trim());
    } catch (NumberFormatException | NullPointerException e) {
      return 0;
    }
  }

  /**
   * Formats numerator / denominator with two decimals and a yuan suffix.
   * @return e.g. 10.00元, or null when the denominator is not positive or the value is below 0.01
   */
  public static String formatYuan(int numerator, int denominator) {
    if (denominator > 0) {
      // 1000/100 gives "10.00元". 1/200 is 0.005, below the cutoff, so it returns null.
      double rate = ((double) numerator) / ((double) denominator);
      if (rate >= 0.01) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(rate) + "元";
      }
    }

    return null;
  }
}
