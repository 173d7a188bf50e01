/*
 * Mutable data holder: four float values, an image resource id, topic strings that default to
 * empty rather than null, and ids.
 */
package so.shanku.lidemall.info;

public class IndexInfo {
	public float x;
	public float y;
	public float w;
	public float h;
	
	public int imageResource;
	public String topicName = "";
	public String topicUrl = "";
	public String topicId;
	public String plateInfoId;
	public int checkIntent;
}
