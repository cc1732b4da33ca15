/*
 * Wraps a platform LocaleList behind LocaleListImpl. Both factories end in wrap, which installs a
 * PlatformLocaleList, and getLocale, equals, hashCode and toString all delegate to that
 * implementation.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/**
 * 平台 {@link android.os.LocaleList} 的包装。
 */
public final class LocaleListCompat {

    private static final LocaleListCompat EMPTY = forLocales();
    private LocaleListImpl impl;

    private LocaleListCompat(LocaleListImpl impl) {
        this.impl = impl;
    }

    public static LocaleListCompat forLocales(Locale... list) {
        // With no arguments this wraps an empty list, which is how EMPTY is built.
        return wrap(new LocaleList(list));
    }

    /** 用给定的 <code>LocaleList</code> 构造一个 LocaleListCompat。 */
    public static LocaleListCompat wrap(LocaleList locales) {
        return new LocaleListCompat(new PlatformLocaleList(locales));
    }

    /** 取出列表里给定索引处的 <code>Locale</code> 条目。 */
    public Locale getLocale(int index) {
        return impl.getLocale(index);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // Only another LocaleListCompat whose implementation compares equal yields true; null or
        // any other type yields false.
        if (other instanceof LocaleListCompat) {
            LocaleListCompat otherLocaleList = (LocaleListCompat) other;
            result = impl.equals(otherLocaleList.impl);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
