package jp.co.altenor.bu01a.storage;

import jp.co.altenor.lib.io.storage.IStorageFileNameCreater;
import jp.co.altenor.lib.util.MethodLog;

/** ファイル名生成器 <br>
 *
 */
public abstract class FileNameCreater implements IStorageFileNameCreater {

// protected method ////////////////////////////////////////////////////////////////////////////

	/** 旧世代用ファイル名 <br>
	 * [fileName].[extension]
	 * 
	 * @param fileName
	 * @param extension
	 * @return
	 */
	protected String createOldWorldFileName(String fileName,String extension){
		// Example: fileName "data" and extension "csv" give "data.csv". Every extension is accepted.
		return fileName + "." + extension;
	}

	/** 新世代用ファイル名生成（読み込み用） <br>
	 * 
	 * 旧仕様と互換できる物と、根本的に変えたファイルとは変換方式が異なる。 <br>
	 * 
	 * @param fileName
	 * @param extension
	 * @return
	 */
	protected String createNewWorldLoadFileName(String fileName,String extension){
		String r = null;

		int type = -1;
		// Switching on a String throws NullPointerException when extension is null. An unlisted
		// extension leaves type at -1 and hits the default branch.
		switch (extension){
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
			r = fileName + "." + extension;
			break;
		case 3 : //最初から新仕様になっている物
		case 4 :
			// Example: "data_json", with an underscore instead of a dot.
			r = fileName + "_" + extension;
			break;
		default :
			MethodLog.e("拡張子%sには対応していない",extension);
			break;
		}

		return r;
	}

	/** 新世代用ファイル名生成（書き込み用） <br>
	 * 
	 * @param fileName
	 * @param extension
	 * @return
	 */
	protected String createNewWorldSaveFileName(String fileName,String extension){
		String r = fileName;

		// The type numbers here are not the ones used in createNewWorldLoadFileName, and "apk" has
		// none, so it yields null.
		int type = -1;
		switch (extension){
		case "csv"  : type = 1; break;
		case "txt"  : type = 0; break;
		case "dat"  : type = 3; break;
		case "json" : type = 2; break;
		}

		switch (type){
		// Example: fileName "data" with "txt" or "csv" gives just "data".
		case 0: //fileNameをそのまま使用
		case 1:
			break;
		case 2: //[fileName]_[extension]
		case 3:
			r = fileName + "_" + extension;
			break;
		default :
			// Needed because r starts out as fileName.
			r = null;
			MethodLog.e("拡張子%sには対応していない",extension);
			break;
		}

		return r;
	}

}
