/*
 * Wraps the JSON object a VIM host answered; toString gives that object's JSON text.
 */
package slice.vim;

import us.monoid.json.JSONObject;

public class VimInfo
{
	JSONObject info;	// what the VIM host answered

	public VimInfo(JSONObject info)
	{
		this.info = info;
	}

	public JSONObject getInfo() {return info;}

	@Override
	public String toString()
	{
		return info.toString();
	}
}
