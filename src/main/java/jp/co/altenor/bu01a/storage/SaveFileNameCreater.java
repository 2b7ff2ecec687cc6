/*
 * Builds the save-file name from the accessor's style. For style 1 it defers to the app
 * environment's style, choosing between the old-world name and the new-world load name. For style
 * 2 it uses the new-world load name when opening and the save name when creating. An unhandled
 * style, or an extension the helper rejects, yields null and an error log.
 */
package jp.co.altenor.bu01a.storage;

import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.util.MethodLog;

/** セーブファイル用ファイル名生成器 <br>
 *
 */
public class SaveFileNameCreater extends FileNameCreater {

// override IStorageFileNameCreater ////////////////////////////////////////////////////////////

	@Override
	public String createFileNameForOpen(StorageAccessor accessor,String fileName,String extension,String mimeType){
		String r = null;

		int style = accessor.getStyle();
		switch (style){
		case 1 : {
			//アプリ環境のスタイルで判断する
			style = AppEnvironment.getDefault().getStorageAccessorStyle();
			switch (style){
			case 1 : r = createOldWorldFileName(fileName,extension); break;
			case 2 : r = createNewWorldLoadFileName(fileName,extension); break;
			}
			} break;
		case 2 :
			r = createNewWorldLoadFileName(fileName,extension);
			break;
		}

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
		case 1 : {
			//アプリ環境のスタイルで判断する
			style = AppEnvironment.getDefault().getStorageAccessorStyle();
			switch (style){
			case 1 : r = createOldWorldFileName(fileName,extension); break;
			// Under accessor style 1, creation uses the same load-form name as open. Example:
			// environment style 2 with "dat" gives "name_dat" both ways.
			case 2 : r = createNewWorldLoadFileName(fileName,extension); break;
			}
			} break;
		case 2 :
			r = createNewWorldSaveFileName(fileName,extension);
			break;
		}

		if (r == null){
			MethodLog.e("StorageAccessorスタイル%dに未対応",style);
		}

		return r;
	}

}
