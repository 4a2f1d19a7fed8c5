package com.evsaro.novel.features;

import com.evsaro.novel.features.utils.VersionListener;

/**
 * Turns version check results 256 to 259 into page messages 772, 773, 774 and 771; only 257 and
 * 258 pass on the text.
 */
final class SettingsCallback
	implements VersionListener
{
	final SettingsFragment settings;

	SettingsCallback(SettingsFragment paramSettingsFragment)
	{
		settings = paramSettingsFragment;
	}

	public final void onResult(int arg1, String arg2)
	{
		if (259 == arg1)
                settings.sendMessage(771, "");
            else if (256 == arg1)
                settings.sendMessage(772, "");
            else if (258 == arg1)
                settings.sendMessage(774, arg2);
            else if (257 == arg1)
                settings.sendMessage(773, arg2);
	}
}
