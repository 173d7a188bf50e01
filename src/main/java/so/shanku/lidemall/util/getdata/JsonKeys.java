/*
 * Holds the JSON field names shared by the response checks and the stored login data: Code, Msg
 * and Info for reply envelopes, plus Id and Name in both capitalized and lower-case forms, because
 * different payloads use different casing.
 */
package so.shanku.lidemall.util.getdata;

public class JsonKeys
{
	public final static String Key_ObjId = "Id";
	public final static String Key_ObjName = "Name";
	
	public final static String Key_Objid = "id";
	public final static String Key_Objname = "name";
	
	public final static String Key_Code = "Code";
	public final static String Key_Msg = "Msg";
	public final static String Key_Info = "Info";
}
