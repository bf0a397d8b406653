/*
 * Holds three byte counts for a storage area: used, free and total. Its constructor is
 * package-private, so only classes in this package can build one.
 */
package jp.co.lanvebex.android.extoragelink.storage;

public class StorageCapacity {
    //region メンバ
    public final Long used;
    public final Long free;
    public final Long total;
    //endregion

    //region Construct
    StorageCapacity(Long used, Long free, Long total) {
        this.used = used;
        this.free = free;
        this.total = total;
    }
    //endregion
}
