package co.ellazo.junkyard;

import java.util.Random;

/**
 * Static Pascal-style helpers. Positions are 0-based, like the Pos/Delete/Copy/Random helpers of
 * imMap and imObject. Number parsing is lenient: decimal text such as "125.0" (as EvalExpr
 * returns it) is truncated, and null, "" or other non-numeric text reads as 0.
 */
public class P {
	private static Random rg = new Random();

	/**
	 * 0-based index of sub in s, -1 when absent.
	 */
	public static int Pos(String sub, String s) {
		return s.indexOf(sub);
	}

	public static int Pos(char c, String s) {
		return s.indexOf(c);
	}

	/**
	 * Removes count characters from the 0-based index, cut back at the end of s. An index outside
	 * s leaves s unchanged.
	 */
	public static String Delete(String s, int index, int count) {
		if (index < 0 || index >= s.length() || count <= 0)
			return s;
		return s.substring(0, index) + s.substring(Math.min(s.length(), index + count));
	}

	public static int Length(String s) {
		return s.length();
	}

	/**
	 * Uniform in 0..n-1; 0 when n is 0 or less.
	 */
	public static int Random(int n) {
		if (n <= 0)
			return 0;
		return rg.nextInt(n);
	}

	public static double StrToFloat(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double StrToDouble(String s) {
		return StrToFloat(s);
	}

	public static int StrToInt(String s) {
		return (int) StrToFloat(s);
	}

	public static long StrToLong(String s) {
		return (long) StrToFloat(s);
	}

	/**
	 * Case-insensitive. Only y, yes, true and 1 count as true; null is false.
	 */
	public static boolean StrToBoolean(String s) {
		if (s == null)
			return false;
		s = s.toLowerCase();
		return s.equals("y") || s.equals("yes") || s.equals("true") || s.equals("1");
	}

	public static String IntToStr(int i) {
		return Integer.toString(i);
	}

	public static String FloatToStr(float f) {
		return Float.toString(f);
	}

	/**
	 * Truncates toward zero.
	 */
	public static int Trunc(double x) {
		return (int) x;
	}

	public static int Round(double x) {
		return (int) Math.round(x);
	}

	public static double Sqrt(double x) {
		return Math.sqrt(x);
	}

	public static double abs(double x) {
		return Math.abs(x);
	}

	public static void writeln(String s) {
		System.out.println(s);
	}
}
