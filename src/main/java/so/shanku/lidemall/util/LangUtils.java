/*
 * Holds one mutable static double ratio, shared app-wide.
 */
package so.shanku.lidemall.util;

public class LangUtils {
	public static double imageHeightScale = 0.9803921568627452;
	
}
