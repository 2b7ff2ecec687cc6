package jp.co.altenor.bu01a;

import android.content.res.Resources;

/**
 * The outcome of a storage operation. Codes: 0 success, 3 read error, 4 write error, 7 the
 * storage or stream could not be opened, 8 the export of the named file failed, 9 a wrong object
 * or an unknown type.
 */
public class ExecutingResult
{
	/** The last exception of this thread; createResult takes it over. */
	private static final ThreadLocal<Exception> _lastException = new ThreadLocal<Exception>();

	private int _result;
	private String _fileName;
	private Exception _exception;
	private Object _value;

	private ExecutingResult(int result, String fileName, Exception exception)
	{
		_result = result;
		_fileName = fileName;
		_exception = exception;
	}

	public static void setException(Exception e)
	{
		_lastException.set(e);
	}

	public static ExecutingResult createSucceedResult()
	{
		return new ExecutingResult(0, null, null);
	}

	public static ExecutingResult createSucceedResult(Object value)
	{
		ExecutingResult result = createSucceedResult();
		result._value = value;
		return result;
	}

	public static ExecutingResult createResult(int code, String fileName)
	{
		Exception e = _lastException.get();
		_lastException.remove();
		return new ExecutingResult(code, fileName, e);
	}

	public static ExecutingResult createFailedResult(Exception e, int code, String fileName)
	{
		return new ExecutingResult(code, fileName, e);
	}

	/** Returns the non-zero state that a failed save hands back; the exception goes to setException. */
	public static int createFailedResultState(String message, int code)
	{
		return (code != 0) ? code : 4;
	}

	public boolean isSucceed()
	{
		return _result == 0;
	}

	public int getResult()
	{
		return _result;
	}

	public Object getValue()
	{
		return _value;
	}

	/**
	 * The payload of a succeeded file operation, typed by the caller: the FileInfo of a save, the
	 * FileInfoList of a list load, the FileContentResolver of a file load.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getFileInfo()
	{
		return (T)_value;
	}

	public <T> T getFileInfoList()
	{
		return getFileInfo();
	}

	public <T> T getFileContentResolver()
	{
		return getFileInfo();
	}

	public String createFailedMessage(Resources res)
	{
		String[] messages = res.getStringArray(R.array.ExecutingResultMessages);
		String message = String.format(
			messages[(_result >= 0 && _result < messages.length) ? _result : 1],
			(_fileName == null) ? "" : _fileName);

		if (_exception != null && _exception.getMessage() != null)
		{
			message += "\n" + _exception.getMessage();
		}
		return message;
	}
}
