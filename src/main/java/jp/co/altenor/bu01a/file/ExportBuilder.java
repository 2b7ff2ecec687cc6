/*
 * Cells are written into whichever builder setSubEnabled chose, and a per-line cell counter
 * decides when a separator goes before a cell. appendText opens a line on its own when none is
 * open, and endLine closes it and marks the builder as outside a line. toString joins the main
 * text and then the sub text, while clearString empties both and points writing back at main. The
 * string and char buffers are made lazily and only handed out.
 */
package jp.co.altenor.bu01a.file;

import android.content.res.Resources;

import java.text.SimpleDateFormat;

/**
 * エクスポート(CSV)文字列を組み立てるクラスです。<br>
 * セルはカンマ区切り、行は'\n'で終わります。<br>
 * 本体の後にサブ(時系列データ)が続きます。サブはリザルトのエクスポート時のみ指定されます。<br>
 */
public class ExportBuilder {
	//======================================================
	// 定数
	//======================================================
	/** セルの区切り */
	private static final char SEPARATOR = ',';
	/** 行の区切り */
	private static final char LINE_SEPARATOR = '\n';

	//======================================================
	// 変数
	//======================================================
	private Resources _resources;
	/** 本体 */
	private StringBuilder _mainBuilder;
	/** サブ(nullあり) */
	private StringBuilder _subBuilder;
	/** 書き込み先 */
	private StringBuilder _builder;
	private SimpleDateFormat _dateFormat;
	private SimpleDateFormat _timeFormat;
	/** 区画の列数 */
	private int _columnCount;
	/** 現在行のセル数(-1で行外) */
	private int _cellCount = -1;
	/** TextWriterに渡すバッファ */
	private StringBuffer _stringBuffer;
	private char[] _charBuffer;

	//======================================================
	// コンストラクタ
	//======================================================
	/**
	 * @param resources リソース
	 * @param mainBuilder 本体の書き込み先
	 * @param subBuilder サブの書き込み先(不要ならnull)
	 * @param dateFormat 日付書式(nullあり)
	 * @param timeFormat 時刻書式(nullあり)
	 */
	public ExportBuilder(Resources resources, StringBuilder mainBuilder, StringBuilder subBuilder, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
		_resources = resources;
		_mainBuilder = mainBuilder;
		_subBuilder = subBuilder;
		_builder = mainBuilder;
		_dateFormat = dateFormat;
		_timeFormat = timeFormat;
	}

	//======================================================
	// 関数
	//======================================================
	public Resources getResources() { return _resources; }

	/**
	 * 書き込み先のStringBuilderを取得します。
	 * @return 書き込み先
	 */
	public StringBuilder getStringBuilder() { return _builder; }

	/**
	 * 書き込み先をサブに切り替えます。サブがなければ本体のままです。
	 * @param isSub trueでサブ、falseで本体
	 */
	public void setSubEnabled(boolean isSub) {
		// Without a sub builder, a request for the sub keeps writing into the main body.
		_builder = (isSub && _subBuilder != null) ? _subBuilder : _mainBuilder;
	}

	public StringBuffer getStringBuffer() {
		// Created on first use and the same instance is returned afterwards, so successive callers
		// share its contents.
		if (_stringBuffer == null) _stringBuffer = new StringBuffer(1024);
		return _stringBuffer;
	}

	public char[] getCharBuffer() {
		// A fixed array of 1024 chars, created once; unlike the StringBuffer it never grows.
		if (_charBuffer == null) _charBuffer = new char[1024];
		return _charBuffer;
	}

	public void setColumnCount(int columnCount) {
		_columnCount = columnCount;
	}

	/**
	 * 区切りを追加します。
	 * @param builder 追加先
	 * @param count 区切りの数
	 */
	public void appendSeparators(StringBuilder builder, int count) {
		while (--count >= 0) builder.append(SEPARATOR);
	}

	/**
	 * 列数分の空欄を追加します。
	 * @param builder 追加先
	 */
	public void appendLineSeparators(StringBuilder builder) {
		// Writes one separator fewer than the column count, which makes an empty row: with 4
		// columns, three commas give four blank cells; a count of 0 or 1 writes nothing.
		appendSeparators(builder, _columnCount - 1);
	}

	public void beginLine() {
		// Writes nothing itself; it only resets the counter so the next cell gets no leading
		// separator.
		_cellCount = 0;
	}

	public void endLine() {
		// Writes the line end even when the line has no cells, then marks the builder as outside a
		// line.
		_builder.append(LINE_SEPARATOR);
		_cellCount = -1;
	}

	/**
	 * セルを追加します。区切り文字を含む文字列は""で囲みます。
	 * @param text 文字列(nullは空欄)
	 */
	public void appendText(String text) {
		if (_cellCount < 0) beginLine();
		// The counter decides the separator: appendText("a") then appendText("b") gives "a,b",
		// because the first cell sees 0 and the second sees 1.
		if (_cellCount++ > 0) _builder.append(SEPARATOR);
		// A null still counts as a cell after its separator, so "a", null, "c" gives "a,,c".
		if (text == null) return;

		if (text.indexOf(SEPARATOR) >= 0 || text.indexOf('"') >= 0 || text.indexOf(LINE_SEPARATOR) >= 0) {
			// Inner quotes are doubled and the cell is wrapped in quotes: 5"x becomes "5""x", and
			// 1,2 becomes "1,2".
			_builder.append('"').append(text.replace("\"", "\"\"")).append('"');
		} else {
			_builder.append(text);
		}
	}

	public void appendText(int resId) {
		appendText(_resources.getString(resId));
	}

	public void appendInt(int value) {
		appendText(Integer.toString(value));
	}

	/**
	 * タイトル、値、単位の1行を追加します。
	 */
	public void appendParameter1Line(String title, String value, String unit) {
		beginLine();
		appendText(title);
		appendText(value);
		// A null unit leaves the line with two cells and no trailing separator.
		if (unit != null) appendText(unit);
		endLine();
	}

	public void appendParameter1Line(int titleResId, String value, int unitResId) {
		appendParameter1Line(_resources.getString(titleResId), value, _resources.getString(unitResId));
	}

	public void appendParameter1Line(int titleResId, String value) {
		appendParameter1Line(_resources.getString(titleResId), value, null);
	}

	public void appendText3Line(String text0, String text1, String text2) {
		// The three texts go through the parameter path, so a null third text also yields a
		// two-cell line.
		appendParameter1Line(text0, text1, text2);
	}

	/**
	 * 本体とサブの文字列を返します。
	 */
	@Override
	public String toString() {
		// Returns the main text alone when there is no sub or it is empty, which skips the
		// concatenation.
		if (_subBuilder == null || _subBuilder.length() == 0) return _mainBuilder.toString();
		return _mainBuilder.toString() + _subBuilder.toString();
	}

	public void clearString() {
		// setLength(0) empties the caller's builders in place, so any other holder of those
		// builders sees them cleared too.
		_mainBuilder.setLength(0);
		if (_subBuilder != null) _subBuilder.setLength(0);
		_builder = _mainBuilder;
		// Also drops any open line, so the next cell starts a new line without a leading
		// separator.
		_cellCount = -1;
	}
}
