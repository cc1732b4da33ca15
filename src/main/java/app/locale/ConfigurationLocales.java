package app.locale;

import android.content.res.Configuration;

public abstract class ConfigurationLocales {

    /**
     * Returns a {@link LocaleListCompat} for the given {@link Configuration}.
     *
     * @param configuration The {@link Configuration} to get a locale list for.
     * @return The wrapped {@link android.os.LocaleList} of the given configuration.
     */
    public static LocaleListCompat fromConfiguration(Configuration configuration) {
        // This always wraps configuration.getLocales(), so it needs a platform that has LocaleList
        // (API 24 and up).
        return LocaleListCompat.wrap(configuration.getLocales());
    }
}
