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

	SettingsCallback(SettingsFragment settingsFragment)
	{
		settings = settingsFragment;
	}

	public final void onResult(int status, String info)
	{
		if (259 == status)
                settings.sendMessage(771, "");
            else if (256 == status)
                settings.sendMessage(772, "");
            else if (258 == status)
                settings.sendMessage(774, info);
            else if (257 == status)
                settings.sendMessage(773, info);
	}
}
