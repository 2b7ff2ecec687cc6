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
}
