/*
 * ContentFilter built from an optional MIME-type regex, an optional time bound and an optional
 * comparator class. Each override hands its stored value to the base class helper of the same
 * name. The regex is compiled once here, so an invalid pattern throws PatternSyntaxException from
 * the constructor.
 */
package jp.co.lanvebex.android.extoragelink.document;

import androidx.annotation.Nullable;

import java.util.Comparator;
import java.util.regex.Pattern;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;

public class DocumentFilter<T extends Comparator<ContentItem>>
    extends ContentFilter
{
    private final Pattern _type;
    private final Long _after;
    private final Class<T> _comparator;

    public DocumentFilter(@Nullable String type, @Nullable Long after, @Nullable Class<T> comparator)
    {
        // A null type keeps _type null, and that null is what isType and isEqualPattern pass on.
        _type = (type != null ? Pattern.compile(type) : null);
        _after = after;
        _comparator = comparator;
    }

    @Nullable
    @Override
    public Comparator<ContentItem> comparator()
    {
        return comparator(_comparator);
    }

    @Override
    public boolean isType(@Nullable String type)
    {
        return isType(type, _type);
    }

    @Override
    public boolean isTime(long time)
    {
        // Passes _after as the second argument and null as the third; _after may itself be null.
        return isTime(time, _after, null);
    }

    @Override
    public boolean isEqualPattern(@Nullable String type)
    {
        return isEqualPattern(type, _type);
    }
}
