/*
 * Turns a JSON reply string into a true-or-false answer for the caller and, on the failing side,
 * shows the server's Msg text as a short toast. The helpers differ only in which Code value counts
 * as failure: -1 for isOK and isError, 1 for isCodeIsNot1, and anything but 0 for
 * isOkAndCodeIsNot1. showNetError is the matching message for when no reply arrived at all.
 */
package so.shanku.lidemall.util.getdata;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.toast.Toast;

import so.shanku.lidemall.R;

public class ShowGetDataError
{
	private static final String TAG = ShowGetDataError.class.getSimpleName();

	public static void showNetError(Context context)
	{
		Toast.makeText(context, context.getString(R.string.neterror), android.widget.Toast.LENGTH_SHORT).show();
	}

	public static boolean isOK(Context context, String info)
	{
		boolean isok = false;
		JsonMap<String, Object> infomap = JsonParseHelper.getJsonMap(info);
		// Any Code other than -1 counts as success here, so both 0 and 1 return true.
		if(infomap.getInt(JsonKeys.Key_Code) != -1)
		{
			isok = true;
		}
		else
		{
			Toast.makeText(context, infomap.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		return isok;
	}
	
	public static boolean isError(Context context, String info)
	{
		boolean isok = false;
		JsonMap<String, Object> infomap = JsonParseHelper.getJsonMap(info);
		// The inverse of isOK: true means it failed and the message has been shown.
		if(infomap.getInt(JsonKeys.Key_Code) == -1)
		{
			Toast.makeText(context, infomap.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
			isok = true;
		}
		return isok;
	}
	
	public static boolean isCodeIsNot1(Context context, String info)
	{
		boolean isok = false;
		JsonMap<String, Object> infomap = JsonParseHelper.getJsonMap(info);
		// Code 1 alone is treated as the failure; every other value, including -1, returns true
		// with no toast.
		if(infomap.getInt(JsonKeys.Key_Code) == 1)
		{
			Toast.makeText(context, infomap.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		else
		{
			isok = true;
		}
		return isok;
	}
	
	public static boolean isOkAndCodeIsNot1(Context context, String dataJson)
	{
		boolean ret = false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(dataJson);
		// A reply with no Code defaults to -1 and falls into the silent branch below, returning
		// false with no toast.
		int code = data.getInt(JsonKeys.Key_Code, -1);
		if(-1 == code)
		{
			;
		}
		else if(0 == code)
		{
			ret = true;
		}
		else
		{
			// Example: Code 2 shows Msg and returns false, Code 0 returns true, and Code -1
			// returns false without a message.
			Toast.makeText(context, data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		return ret;
	}
}
