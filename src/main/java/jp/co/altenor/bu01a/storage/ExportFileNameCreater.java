/*
 * Builds the file name used when opening or creating an export/import file, chosen by the
 * accessor's style number and built by the inherited new-world helpers. Opening always uses the
 * load form. Creating uses the load form for style 1 and the save form for style 2. Any other
 * style returns null and logs an error.
 */
package jp.co.altenor.bu01a.storage;

import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.util.MethodLog;

/** エクスポート/インポート時のファイル名生成器 <br>
 *
 */
public class ExportFileNameCreater extends FileNameCreater {

// override IStorageFileNameCreater ////////////////////////////////////////////////////////////

	@Override
	public String createFileNameForOpen(StorageAccessor accessor,String fileName,String extension,String mimeType){
		String r = null;

		int style = accessor.getStyle();
		switch (style){
		case 1 :
		case 2 :
			r = createNewWorldLoadFileName(fileName,extension);
			break;
		}
		// r is also null when the helper rejects the extension, so this style log then fires even
		// for style 1 or 2.
		if (r == null){
			MethodLog.e("StorageAccessorスタイル%dに未対応",style);
		}

		return r;
	}

	@Override
	public String createFileNameForCreate(StorageAccessor accessor,String fileName,String extension,String mimeType){
		String r = null;

		int style = accessor.getStyle();
		switch (style){
		case 1 : r = createNewWorldLoadFileName(fileName,extension); break;
		case 2 :
			// Example: fileName "data" with "csv" gives plain "data" here, while style 1 would
			// give "data.csv".
			r = createNewWorldSaveFileName(fileName,extension);
			break;
		}
		if (r == null){
			MethodLog.e("StorageAccessorスタイル%dに未対応",style);
		}

		return r;
	}

}
