/*
 * Holds the information for a user file kept as <identifier>.json and <identifier>.dat, rebuilt
 * from one list.txt entry. isStatic() is false, so the list writes, renames and deletes these
 * entries.
 */
package jp.co.altenor.bu01a.file.info;

import org.json.JSONObject;

/**************************************************************************
 * 
 * EntityFileInfo
 *
 * ストレージに実体（<識別子>.jsonと<識別子>.dat）を持つファイルの情報
 *
**************************************************************************/

public class EntityFileInfo extends FileInfo
{
	protected EntityFileInfo(int identifier, String name, String label, long creation, int statusBits)
	{
		super(identifier, name, label, creation, statusBits);
	}



	/**
	 * createJSON()で作ったJSONから生成する
	 */
	static EntityFileInfo create(int identifier, JSONObject json)
	{
		// Missing keys fall back to the org.json opt defaults: an empty string for name and label,
		// and 0 for creation and status bits.
		return new EntityFileInfo(identifier, json.optString(JSON_KEY_NAME), json.optString(JSON_KEY_LABEL),
			json.optLong(JSON_KEY_CREATION), json.optInt("statusBits"));
	}



	@Override
	public boolean isStatic()
	{
		return false;
	}
}
