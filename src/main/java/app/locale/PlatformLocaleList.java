/*
 * LocaleListImpl that holds an android.os.LocaleList and passes getLocale, hashCode and toString
 * straight to it; equals compares the held list with whatever the other implementation returns
 * from unwrap.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/**
 * 直接用 {@link LocaleList} 的 LocaleListCompat 实现。
 */
final class PlatformLocaleList implements LocaleListImpl {
    private final LocaleList list;

    PlatformLocaleList(LocaleList list) {
        this.list = list;
    }

    @Override
    public Object unwrap() {
        return list;
    }

    @Override
    public Locale getLocale(int index) {
        return list.get(index);
    }

    @Override
    public boolean equals(Object other) {
        LocaleListImpl otherImpl = (LocaleListImpl) other;
        return list.equals(otherImpl.unwrap());
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
