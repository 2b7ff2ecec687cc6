/*
 * Rearranges text already written into an export buffer, in which each program step's rows follow
 * one another, into rows that show the steps side by side. begin sizes a list of per-step records
 * to the program's step count. On the first call for a step, summaryStep records the buffer length
 * as that step's end offset. finish turns those offsets into ranges and emits one combined line
 * per row; a step whose offset was never set ends the valid range, together with every step after
 * it.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * RunnerのStepごとのデータをCSVに出力する機能<br>
 * <br>
 * 各ステップのデータを横に並べて出力する<br>
 * ステップごとに行数が異なる場合、足りない部分は区切りのみで埋められる<br>
 * 
 */
public class StepExportBuilder {


	/**
	 * 各区画のデータ<br>
	 */
	private static class StepData {

		/**
		 * _size is the step's end offset in the shared buffer and _index is the read position; -1
		 * in _index means no lines remain.
		 */
		private int _size;
		private int _index;


		public void init(){
			_size = -1;
			_index = -1;
		}


		public int getSize() {return _size;}
		public void setSize(final int size) {_size = size;}


		public void setIndex(final int index) {_index = index;}



		public boolean isAppendable() {return(_index >= 0);}

		public void appendLine(final StringBuilder elementBuilder, final StringBuilder buffer) {

			if(_index<0) return;

			while(true){

				// Copies characters up to the next newline, which is consumed but not copied;
				// reaching _size also ends the step.
				char c = elementBuilder.charAt(_index++);
				if(c=='\n'){
					if(_index>=_size) _index = -1;
					break;
				}
				buffer.append(c);

				if(_index>=_size) {
					_index = -1;
					break;
				}

			}

		}

	}




	/** ステップのデータ */
	private List<StepData> _stepDataList;

	/** デフォルトの列数 */
	private int _defaultColumnCount;

	/** 各Listの数 */
	private int _listColumnCount;

	/** 有効なステップ数 */
	private int _validStepCount;


	/**
	 * コンストラクタ<br>
	 * 
	 * @param defaultColumnCount デフォルトの列数
	 * @param listColumnCount 各区画のList(ステップ)の列数
	 */
	public StepExportBuilder(final int defaultColumnCount, final int listColumnCount) {
		_defaultColumnCount = defaultColumnCount;
		_listColumnCount = listColumnCount;
	}


	/**
	 * 有効なステップ数を取得する<br>
	 * 
	 * @return 有効なステップ数
	 */
	public int getValidStepCount() {
		return _validStepCount;
	}


	/**
	 * エクスポート準備処理<br>
	 * 
	 * @param progList プログラムリスト
	 */
	public void begin(final ProgramDataList progList) {

		final int totalStepCount = progList.getStepCount();

		if (_stepDataList == null) _stepDataList = new ArrayList<>(totalStepCount);

		int addStep = totalStepCount - _stepDataList.size();
		if(addStep > 0){
			// Grows or shrinks the list to the step count and reuses the records that already
			// exist.
			while(--addStep >= 0){
				_stepDataList.add(new StepData());
			}
		} else
		if (addStep < 0) {
			while(++addStep <= 0) {
				_stepDataList.remove(_stepDataList.size() - 1);
			}
		}

		for (StepData stepData : _stepDataList) {
			stepData.init();
		}


		_validStepCount = 0;
	}


	/**
	 * プログラムステップ要素のまとめを行う<br>
	 * ステップが範囲外のときは何もしない<br>
	 * 
	 * @param builder ExportBuilder
	 * @param progList プログラムリスト
	 * @param index プログラムのデータインデックス
	 */
	public void summaryStep(final ExportBuilder builder, final ProgramDataList progList, final int index) {

		int stepIndex = progList.getStepWithIndex(index);
		if (stepIndex < 0 || stepIndex >= _stepDataList.size()) return;

		StepData stepData = _stepDataList.get(stepIndex);

		if (stepData.getSize() < 0) {
			// 未設定の場合のみ設定する
			stepData.setSize(builder.getStringBuilder().length());
		}

	}


	/**
	 * エクスポート終了処理<br>
	 * builderに含まれるStringBuilderの内容を、ステップごとに横に並べてadditionalBuilderに追加する<br>
	 * 
	 * @param builder ExportBuilder
	 * @param additionalBuilder 追加先のStringBuilder(nullの場合は、新しくnewされる)
	 * @return 追加先のStringBuilder
	 */
	public StringBuilder finish(final ExportBuilder				builder,
								      StringBuilder additionalBuilder) {

		if(additionalBuilder==null) additionalBuilder = new StringBuilder();


		// 各ステップの開始位置をセットする
		int startIndex = 0;
		int validStepCount = 0;
		for (StepData stepData : _stepDataList) {
			// Each step starts where the previous one ended, and step 0 starts at 0; counting
			// stops at the first step whose end was never set.
			stepData.setIndex(startIndex);
			startIndex = stepData.getSize();
			if (startIndex < 0) break;
			validStepCount++;
		}
		_validStepCount = validStepCount;



		// 項目列数
		final int validItemColumnCount = (_listColumnCount * validStepCount);
		// Pads each row to at least the default column count. Example: 3 columns per step, 2 valid
		// steps and a default of 10 give 6 item columns and 4 padding separators.
		final int essentialItemColumnCount = (validItemColumnCount >= _defaultColumnCount)? validItemColumnCount : _defaultColumnCount;
		final int appendableColumnCount = essentialItemColumnCount - validItemColumnCount;

		builder.setColumnCount(_listColumnCount);
		final StringBuilder elementBuilder = builder.getStringBuilder();


		while (true) {

			int createdStepCount = 0;
			int latestStepIndex = -1;

			// Each pass builds one output row from every step that still has lines, filling blank
			// cells for any exhausted steps between them.
			for (int i = 0; i < validStepCount; i++) {

				final StepData stepData = _stepDataList.get(i);
				if (stepData.isAppendable()) {

					appendBlankStepLineIfNeeded(builder, additionalBuilder, i, latestStepIndex);
					if (i != 0) additionalBuilder.append(',');
					stepData.appendLine(elementBuilder, additionalBuilder);
					latestStepIndex = i;

					createdStepCount++;

				}

			} // for


			if (createdStepCount == 0) break;	// 完全終了

			// 行の残りの区切りをつける

			appendBlankStepLineIfNeeded(builder, additionalBuilder, validStepCount, latestStepIndex);
			builder.appendSeparators(additionalBuilder, appendableColumnCount);
			additionalBuilder.append('\n');

		} // while




		// Leaves the builder's column count at the full row width.
		builder.setColumnCount(essentialItemColumnCount);

		return additionalBuilder;
	}


	/**
	 * 書き込みのないステップ分の空欄を追加する<br>
	 * 
	 * @param builder ExportBuilder
	 * @param buffer 追加先のStringBuilder
	 * @param nextIndex 次に書き込むステップのインデックス
	 * @param latestIndex 最後に書き込んだステップのインデックス
	 */
	private static void appendBlankStepLineIfNeeded(final ExportBuilder builder, final StringBuilder buffer, int nextIndex, int latestIndex) {

		// The difference minus one is the number of skipped steps. Example: latest 0 and next 3
		// write blanks for steps 1 and 2; latest -1 and next 2 write blanks for steps 0 and 1,
		// with no leading separator before step 0.
		int blankStepCount = nextIndex - latestIndex;
		if(blankStepCount<=0) return;

		while(--blankStepCount>0){
			if(++latestIndex!=0) builder.appendSeparators(buffer, 1);
			builder.appendLineSeparators(buffer);
		}

	}

}
