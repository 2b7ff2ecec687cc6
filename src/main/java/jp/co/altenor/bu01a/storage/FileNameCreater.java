package jp.co.altenor.bu01a.storage;

import jp.co.altenor.lib.io.storage.IStorageFileNameCreater;
import jp.co.altenor.lib.util.MethodLog;

/** ファイル名生成器 <br>
 *
 */
public abstract class FileNameCreater implements IStorageFileNameCreater {

// protected method ////////////////////////////////////////////////////////////////////////////

	/** 旧世代用ファイル名 <br>
	 * [group].[name]
	 * 
	 * @param group
	 * @param name
	 * @return
	 */
	protected String createOldWorldFileName(String group,String name){
		// Example: group "data" and name "csv" give "data.csv". Every name is accepted.
		return group + "." + name;
	}

	/** 新世代用ファイル名生成（読み込み用） <br>
	 * 
	 * 旧仕様と互換できる物と、根本的に変えたファイルとは変換方式が異なる。 <br>
	 * 
	 * @param group
	 * @param name
	 * @return
	 */
	protected String createNewWorldLoadFileName(String group,String name){
		String r = null;

		int type = -1;
		// Switching on a String throws NullPointerException when name is null. An unlisted
		// extension leaves type at -1 and hits the default branch.
		switch (name){
		case "apk"  : type = 0; break;
		case "csv"  : type = 1; break;
		case "txt"  : type = 2; break;
		case "dat"  : type = 3; break;
		case "json" : type = 4; break;
		}

		switch (type){
		case 0 : //旧仕様と互換を保つ物
		case 1 :
		case 2 :
			// Example: "data.csv", the same as the old-world form.
			r = group + "." + name;
			break;
		case 3 : //最初から新仕様になっている物
		case 4 :
			// Example: "data_json", with an underscore instead of a dot.
			r = group + "_" + name;
			break;
		default :
			MethodLog.e("拡張子%sには対応していない",name);
			break;
		}

		return r;
	}

	/** 新世代用ファイル名生成（書き込み用） <br>
	 * 
	 * @param group
	 * @param name
	 * @return
	 */
	protected String createNewWorldSaveFileName(String group,String name){
		String r = group;

		// The type numbers here are not the ones used in createNewWorldLoadFileName, and "apk" has
		// none, so it yields null.
		int type = -1;
		switch (name){
		case "csv"  : type = 1; break;
		case "txt"  : type = 0; break;
		case "dat"  : type = 3; break;
		case "json" : type = 2; break;
		}

		switch (type){
		// Example: group "data" with "txt" or "csv" gives just "data".
		case 0: //groupをそのまま使用
		case 1:
			break;
		case 2: //[group]_[name]
		case 3:
			r = group + "_" + name;
			break;
		default :
			// Needed because r starts out as group.
			r = null;
			MethodLog.e("拡張子%sには対応していない",name);
			break;
		}

		return r;
	}

}
