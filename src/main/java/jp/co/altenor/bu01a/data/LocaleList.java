package jp.co.altenor.bu01a.data;

import java.util.Locale;

/**
 * The languages that the app offers, one for each country code.
 */
public class LocaleList
{
	private Locale[] _locales;

	public LocaleList(String[] countryCodes)
	{
		_locales = new Locale[countryCodes.length];
		for (int i = 0; i < countryCodes.length; i++)
		{
			_locales[i] = new Locale(countryCodes[i]);
		}
	}

	public int getCount()
	{
		return _locales.length;
	}

	public String getCountryCode(int index)
	{
		return _locales[index].getLanguage();
	}

	public int indexOf(String countryCode)
	{
		for (int i = 0; i < _locales.length; i++)
		{
			if (_locales[i].getLanguage().equals(countryCode))
				return i;
		}
		return 0;
	}

	/**
	 * Each language's name in that language, for the language choice.
	 */
	public String[] createDisplayNames()
	{
		String[] names = new String[_locales.length];
		for (int i = 0; i < _locales.length; i++)
		{
			names[i] = _locales[i].getDisplayLanguage(_locales[i]);
		}
		return names;
	}
}
