package app.locale;

import java.util.Locale;

/**
 * LocaleListCompat 的实现接口。
 */
interface LocaleListImpl {

    /** 取出列表里给定索引处的 {@link Locale} 条目。 */
    Locale getLocale(int index);

    /** 返回底层的列表对象。 */
    Object unwrap();

}
