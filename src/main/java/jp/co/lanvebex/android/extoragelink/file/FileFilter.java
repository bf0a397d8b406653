package jp.co.lanvebex.android.extoragelink.file;

import java.util.Comparator;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;

/**
 * FileResolver.query filters and sorts only when the filter is of this class.
 */
public class FileFilter<T extends Comparator<ContentItem>> extends DocumentFilter {

    public FileFilter(String match, Long time, Class comparator) {
        super(match, time, comparator);
    }
}
