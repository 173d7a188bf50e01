/*
 * Reports whether every named permission is granted.
 */
package so.shanku.lidemall.util.getdata;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util
{
	public static boolean hasPermissions(Activity context, String... permissions)
	{
		// Before API 23 permissions are granted at install time, so the method returns true
		// without checking; with no permissions passed it is also true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (String permission : permissions)
			{
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}
		
		return true;
	}
}
