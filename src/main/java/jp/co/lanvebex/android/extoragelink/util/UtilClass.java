/*
 * Type-checked casting: cast returns the value only when it is an instance of the class, and pick
 * returns the first argument that matches.
 */
package jp.co.lanvebex.android.extoragelink.util;

@SuppressWarnings({ "unused" })
public class UtilClass {
    // クラスの型を調べて指定したクラスの型なら、そのインスタンス値に変換して返す
    public static <T> T cast(Object val, Class<T> cls) {
        return cls.isInstance(val) ? cls.cast(val) : null;
    }
    
    // 指定したクラスの型のインスタンスを優先順位で選定して抽出する
    public static <T> T pick(Class<T> cls, Object ... args) {
    	T hit = null;
    	for (Object val : args) {
    		// Nulls and non-matching values are skipped, so pick(String.class, 1, null, "a", "b")
    		// gives "a".
    		if ((hit = UtilClass.cast(val, cls)) != null) break;
    	}
    	return hit;
    }
}
