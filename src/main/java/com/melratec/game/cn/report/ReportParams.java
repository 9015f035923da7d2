/*
 * Holds one mutable static string, name, which starts empty and is shared through the class.
 */
package com.melratec.game.cn.report;

public final class ReportParams {
    public static String name = "";

}
